/*
 * Abstract wizard page for generating a session bean class, with controls for a list of record
 * types, a service name, a programming-model combo and a deployment-descriptor checkbox. Widget
 * listeners feed handleFieldChanged, which recomputes fDtpRecordsStatus and fServiceNameStatus,
 * while containerChanged rejects projects with no EJB version or version "1.1". During type
 * creation, constructCUContent first stores the compilation unit's line delimiter, which
 * generateSessionBeanStubs later uses, and createTypeMembers flushes the queued imports. createDD
 * resolves META-INF under the current source folder and hands descriptor creation to the
 * subclass's createAllDD, which can use createDDFile. restoreDialogSettings must run before the
 * controls are built, because the restored values only take effect when the checkbox and combo are
 * created.
 */
package com.fenrenix.dtp.plugin.internal.wizards;

import com.fenrenix.dtp.plugin.internal.DtpraClasspathContainerInitializer;
import com.fenrenix.dtp.plugin.internal.DtpraPlugin;
import com.fenrenix.dtp.plugin.internal.DtpraPluginImages;
import com.fenrenix.dtp.plugin.internal.ExceptionHandler;
import com.fenrenix.dtp.plugin.internal.Messages;
import com.fenrenix.dtp.plugin.internal.dialogfields.ComboDialogField;
import com.fenrenix.dtp.plugin.internal.dialogfields.DialogField;
import com.fenrenix.dtp.plugin.internal.dialogfields.IDialogFieldListener;
import com.fenrenix.dtp.plugin.internal.dialogfields.IListAdapter;
import com.fenrenix.dtp.plugin.internal.dialogfields.LayoutUtil;
import com.fenrenix.dtp.plugin.internal.dialogfields.ListDialogField;
import com.fenrenix.dtp.plugin.internal.dialogfields.SelectionButtonDialogField;
import com.fenrenix.dtp.plugin.internal.dialogfields.StatusInfo;
import com.fenrenix.dtp.plugin.internal.dialogfields.StringDialogField;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.dialogs.ITypeInfoFilterExtension;
import org.eclipse.jdt.ui.dialogs.ITypeInfoRequestor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jst.ejb.ui.project.facet.EjbProjectWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;

public abstract class NewDtpraEjbWizardPrimaryPage extends
	ContainerAndPackageDtpraWizardPage
{
    /**
     * Type filter for the record selection dialog: it rejects abstract types, private types and
     * any type with a non-empty enclosing name, so only top-level, non-abstract, non-private types
     * are offered.
     */
    private class DtpRecordFilterExtension implements ITypeInfoFilterExtension
    {
	@Override
	public boolean select(ITypeInfoRequestor typeInfoRequestor)
	{
	    int modifiers = typeInfoRequestor.getModifiers();
	    if (Flags.isAbstract(modifiers))
		return false;
	    if (Flags.isPrivate(modifiers))
		return false;
	    String enclosingName = typeInfoRequestor.getEnclosingName();
	    if ((enclosingName != null) && (enclosingName.length() > 0))
		return false;
	    return true;
	}
    }

    /**
     * Labels list rows with the element name that DtpraPlugin derives from the wrapped record
     * name, and gives every row the same image, which is loaded once in the constructor.
     */
    private static class RecordListLabelProvider extends LabelProvider
    {
	private final Image fRecordImage;

	public RecordListLabelProvider()
	{
	    fRecordImage = DtpraPluginImages
		    .get("com.fenrenix.dtp.plugin.ui.record_obj_java.gif"); //$NON-NLS-1$
	}

	@Override
	public String getText(Object element)
	{
	    return DtpraPlugin
		    .getJavaElementName(((RecordWrapper) element).recordName);
	}

	@Override
	public Image getImage(Object element)
	{
	    return fRecordImage;
	}
    }

    /**
     * Wraps a record name so the list holds elements that compare by value: two wrappers with the
     * same name are equal and hash alike. The name must be non-null because equals and hashCode
     * dereference it.
     */
    private static class RecordWrapper
    {
	private final String recordName;

	public RecordWrapper(String recordName)
	{
	    this.recordName = recordName;
	}

	@Override
	public boolean equals(Object obj)
	{
	    // Requires the exact same runtime class, so a subclass instance is never equal to a plain
	    // wrapper.
	    if ((obj != null) && getClass().equals(obj.getClass()))
		if (((RecordWrapper) obj).recordName.equals(recordName))
		    return true;
	    return false;
	}

	@Override
	public int hashCode()
	{
	    return recordName.hashCode();
	}
    }

    private static final String PAGE_NAME = "NewDtpraEjbWizardPrimaryPage"; //$NON-NLS-1$

    /**
     * Recomputed by handleFieldChanged and dtpRecordsDialogFieldChanged; they start as new
     * StatusInfo objects before any validation has run.
     */
    protected IStatus fDtpRecordsStatus = new StatusInfo();
    protected IStatus fServiceNameStatus = new StatusInfo();

    /**
     * Passed to the record selection dialog as its base type; openImportDtpraRecordsWizard
     * separately compares superclass names against the simple name "DtpCustomRecord".
     */
    protected static final String BASE_DTP_RECORD_QUALIFIED_NAME = "com.fenrenix.dtp.connector.DtpCustomRecord"; //$NON-NLS-1$
    protected static final String EJB21_SUPERINTERFACE = "javax.ejb.SessionBean"; //$NON-NLS-1$

    /**
     * Defaults that restoreDialogSettings may overwrite; they are read when the combo and checkbox
     * controls are created.
     */
    private boolean fDefaultSettingForConversational = false;
    private boolean fDefaultSettingForCreateDD = true;

    private SelectionButtonDialogField fCreateDDDialogField;
    /**
     * Imports requested before the type exists are queued here and added in createTypeMembers;
     * being a set, a repeated import is queued once.
     */
    private Set<String> fDeferredImportsSet = new HashSet<String>();

    private static final String DTP_RECORDS = PAGE_NAME + ".dtprecords"; //$NON-NLS-1$
    /**
     * These indices must match positions in dtpRecordButtonLabels: Add is 0, Remove is 1, index 2
     * has a null label and Import is 3.
     */
    private static final int DTP_RECORDS_ADD_BUTTON_INDEX = 0;
    private static final int DTP_RECORDS_REMOVE_BUTTON_INDEX = 1;
    private static final int DTP_RECORDS_IMPORT_RECORD_BUTTON_INDEX = 3;
    private static final String[] dtpRecordButtonLabels = {
	Messages.NewDtpraEjbWizardPrimaryPage_Add_button,
	Messages.NewDtpraEjbWizardPrimaryPage_Remove_button, null,
	Messages.NewDtpraEjbWizardPrimaryPage_Import_Record_button };
    /**
     * Only the Import button, index 3, has a tooltip; the null entries line up with the label
     * array.
     */
    private static final String[] dtpRecordButtonToolTips = { null, null, null,
	Messages.NewDtpraEjbWizardPrimaryPage_Import_Record_tooltip };
    private ListDialogField fDtpRecordsDialogField;

    private String fEjbName;
    private String fEjbVersion;

    /**
     * Platform separator until constructCUContent replaces it with the delimiter of the
     * compilation unit being built.
     */
    private String fLineDelimiter = System.getProperty("line.separator"); //$NON-NLS-1$

    /**
     * Upper bound checked in serviceNameChanged; a 16-character name is rejected.
     */
    private static final int MAX_SERVICE_NAME_LEN = 15;

    /**
     * Stays null until setMetaInfFolder finds a source folder; createDDFile reads it.
     */
    private IFolder fMetaInfFolder = null;

    /**
     * Combo indices follow the order of programmingModelValues: request/response first,
     * conversational second.
     */
    private static final int PROGRAMMING_MODEL_CONVERSATIONAL_INDEX = 1;
    private static final int PROGRAMMING_MODEL_REQUEST_RESPONSE_INDEX = 0;
    private static final String[] programmingModelValues = {
	Messages.NewDtpraEjbWizardPrimaryPage_Request_Response_choice,
	Messages.NewDtpraEjbWizardPrimaryPage_Conversational_choice };
    private ComboDialogField fProgrammingModelComboDialogField;

    private static final String SERVICE_NAME = PAGE_NAME + ".serviceName"; //$NON-NLS-1$
    private StringDialogField fServiceNameDialogField;

    /**
     * Dialog-settings keys shared by storeDialogSettings and restoreDialogSettings.
     */
    private static final String SETTINGS_CREATEDD = "create_DD"; //$NON-NLS-1$

    private static final String SETTINGS_CONVERSATIONAL = "conversational"; //$NON-NLS-1$

    /**
     * Builds only the record list field here; the service name, combo and checkbox fields are
     * created later by the create*Controls methods, so accessors such as isCreateDD,
     * isConversational and setFocus need those controls to exist. getDtpRecordsLabel is called
     * during this constructor, before any subclass field initialisers run.
     */
    public NewDtpraEjbWizardPrimaryPage(String pageName)
    {
	super(pageName);

	// Only custom button presses are handled; double clicks and selection changes are ignored.
	IListAdapter dtpRecordsListAdapter = new IListAdapter()
	{
	    @Override
	    public void customButtonPressed(ListDialogField field, int index)
	    {
		NewDtpraEjbWizardPrimaryPage.this.dtpRecordsCustomButtonPressed(
			field, index);
	    }

	    @Override
	    public void doubleClicked(ListDialogField field)
	    {
	    }

	    @Override
	    public void selectionChanged(ListDialogField field)
	    {
	    }
	};

	// Any change to the list contents re-runs record validation and notifies the page.
	IDialogFieldListener dtpRecordsDialogFieldListener = new IDialogFieldListener()
	{
	    @Override
	    public void dialogFieldChanged(DialogField field)
	    {
		NewDtpraEjbWizardPrimaryPage.this.dtpRecordsDialogFieldChanged();
	    }
	};

	fDtpRecordsDialogField = new ListDialogField(dtpRecordsListAdapter,
		dtpRecordButtonLabels, dtpRecordButtonToolTips,
		new RecordListLabelProvider());
	fDtpRecordsDialogField.setDialogFieldListener(dtpRecordsDialogFieldListener);
	fDtpRecordsDialogField
		.setTableColumns(new ListDialogField.ColumnsDescription(1, false));
	fDtpRecordsDialogField.setLabelText(getDtpRecordsLabel());
	// Marks index 1 as the list's remove button.
	fDtpRecordsDialogField.setRemoveButtonIndex(DTP_RECORDS_REMOVE_BUTTON_INDEX);

    }

    public boolean addDtpRecord(String dtpRecord)
    {
	// Wraps the name so it is compared by value against existing entries.
	return fDtpRecordsDialogField.addElement(new RecordWrapper(dtpRecord));
    }

    /**
     * Does nothing unless the checkbox is selected. META-INF is resolved again on each call; if it
     * cannot be resolved, an error is logged and shown, and no descriptors are created.
     */
    public void createDD(IProgressMonitor monitor)
    {
	// Check if we should create deployment descriptors.
	if (isCreateDD())
	{
	    setMetaInfFolder();
	    if (getMetaInfFolder() == null)
	    {
		String message = Messages.NewDtpraEjbWizardPrimaryPage_META_INF_not_found_msg;
		DtpraPlugin.logErrorMessage(message);
		ExceptionHandler.displayMessageDialog(getShell(),
			Messages.NewDtpraEjbWizardPrimaryPage_META_INF_not_found_title,
			message);
	    }
	    else
	    {
		getFileResourceCreator();
		createAllDD(monitor);
	    }
	}
    }

    /**
     * After the superclass creates the type, the modified resource is queued to open in an editor,
     * but only when it is a file.
     */
    @Override
    public void createType(IProgressMonitor monitor) throws CoreException,
	    InterruptedException
    {
	super.createType(monitor);

	// Open the created class in the editor.
	IResource ejbClassResource = getModifiedResource();
	if (ejbClassResource != null)
	{
	    if (ejbClassResource.getType() == IResource.FILE)
		addFileToOpenInEditor((IFile) ejbClassResource);
	}
    }

    /**
     * Unwraps the list elements into plain names, keeping the list's order.
     */
    public List<String> getDtpRecords()
    {
	List records = fDtpRecordsDialogField.getElements();
	List<String> result = new ArrayList<String>(records.size());
	for (Iterator iter = records.iterator(); iter.hasNext();)
	{
	    RecordWrapper wrapper = (RecordWrapper) iter.next();
	    result.add(wrapper.recordName);
	}
	return result;
    }

    public String getTypeNameLabel()
    {
	return Messages.NewDtpraEjbWizardPrimaryPage_EJB_class_name_label;
    }

    public void setDtpRecords(List<String> recordNames)
    {
	ArrayList<RecordWrapper> records = new ArrayList<RecordWrapper>();
	// A null argument clears the list. Otherwise the list is filled with a wrapper for each given name.
	if (recordNames != null)
	    for (String recordName : recordNames)
		records.add(new RecordWrapper(recordName));
	fDtpRecordsDialogField.setElements(records);
    }

    /**
     * Called from createTypeMembers; the HashSet gives no defined order, so imports are added in
     * arbitrary order.
     */
    protected void addImportsFromDeferredSet(ImportsManager imports)
    {
	Iterator<String> i = fDeferredImportsSet.iterator();
	while (i.hasNext())
	    imports.addImport(i.next());
    }

    protected void addImportToDeferredSet(String importString)
    {
	fDeferredImportsSet.add(importString);
    }

    /**
     * Returns silently when no Java project is selected. The connector jar is added to the
     * classpath before the dialog opens; the dialog is given this page and the base type name.
     */
    protected void chooseDtpRecords()
    {
	IJavaProject project = getJavaProject();
	if (project == null)
	    return;

	// Add the DTPRA connector jar to the project's classpath.
	DtpraClasspathContainerInitializer.addDtpraJarToClasspath(project, null);

	DtpRecordsSelectionDialog dialog = new DtpRecordsSelectionDialog(
		getShell(), getWizard().getContainer(), this, project,
		BASE_DTP_RECORD_QUALIFIED_NAME, new DtpRecordFilterExtension());
	dialog.setTitle(Messages.NewDtpraEjbWizardPrimaryPage_DTP_record_selection_title);
	dialog.setMessage(Messages.NewDtpraEjbWizardPrimaryPage_DTP_record_selection_msg);
	dialog.open();
    }

    @Override
    protected String constructCUContent(ICompilationUnit cu, String typeContent,
	    String lineDelimiter) throws CoreException
    {
	setLineDelimiter(lineDelimiter);

	// Add an annotation to the type declaration if so indicated by a
	// subclass.
	String typeAnnotations = getTypeAnnotations();
	if (typeAnnotations != null)
	    typeContent = new StringBuilder(typeAnnotations).append(
		    getLineDelimiter()).append(typeContent).toString();

	return super.constructCUContent(cu, typeContent, getLineDelimiter());
    }

    /**
     * A superclass error is returned unchanged. Otherwise the EJB version is read from the
     * selected project: no version gives an error, "1.1" gives an error, and any other version
     * passes the superclass status through. setEjbVersion may fire ejbVersionChanged as a side
     * effect.
     */
    @Override
    protected IStatus containerChanged()
    {
	IStatus superStatus = super.containerChanged();
	if (superStatus.matches(IStatus.ERROR))
	    return superStatus;

	IProject project = null;
	IJavaProject javaProject = getJavaProject();
	if (javaProject != null)
	{
	    project = javaProject.getProject();
	}
	setEjbVersion(project);
	if (fEjbVersion == null)
	{
	    StatusInfo status = new StatusInfo();
	    status.setError(Messages.NewDtpraEjbWizardPrimaryPage_Project_not_EJB_error_status);
	    return status;
	}
	else if (fEjbVersion.equals("1.1")) //$NON-NLS-1$
	{
	    StatusInfo status = new StatusInfo();
	    status.setError(Messages.NewDtpraEjbWizardPrimaryPage_Project_not_EJB20_or_greater_error_status);
	    return status;
	}
	return superStatus;
    }

    protected abstract void createAllDD(IProgressMonitor monitor);

    /**
     * One empty cell followed by a span of nColumns - 1 indents the checkbox past the label
     * column; its initial state comes from the restored default.
     */
    protected void createDDControls(Composite composite, int nColumns)
    {
	// The controls to specify whether or not to create the deployment
	// descriptors.
	fCreateDDDialogField = new SelectionButtonDialogField(SWT.CHECK);
	fCreateDDDialogField.setLabelText(Messages.NewDtpraEjbWizardPrimaryPage_Create_deployment_descriptors_label);
	DialogField.createEmptySpace(composite);
	fCreateDDDialogField.doFillIntoGrid(composite, nColumns - 1);
	fCreateDDDialogField.setSelection(fDefaultSettingForCreateDD);
    }

    // Create the file resource for the DD.
    protected IFile createDDFile(String name, String contents,
	    IProgressMonitor monitor)
    {
	// ddFile stays null when META-INF has not been resolved by setMetaInfFolder.
	IFile ddFile = null;
	if (getMetaInfFolder() != null)
	    ddFile = getMetaInfFolder().getFile(name);

	InputStream contentsStream = null;
	try
	{
	    // Contents are always encoded as UTF-8; the catch path returns null without creating
	    // anything.
	    contentsStream = new ByteArrayInputStream(contents.getBytes("UTF-8")); //$NON-NLS-1$
	}
	catch (UnsupportedEncodingException e)
	{
	    DtpraPlugin.logInternalError(e);
	    return null;
	}

	getFileResourceCreator().createFileResource(ddFile, contentsStream,
		monitor);
	// Returns the file only when the creator reports success, so callers must handle null.
	if (getFileResourceCreator().isCreatedSuccessfully())
	    return ddFile;
	else
	    return null;
    }

    /**
     * After filling the grid, the list's layout is adjusted to a three-line height without
     * vertical growth and to the same 50-character width as the other fields.
     */
    protected void createDtpRecordsControls(Composite composite, int nColumns)
    {
	fDtpRecordsDialogField.doFillIntoGrid(composite, nColumns);
	GridData gd = (GridData) fDtpRecordsDialogField.getListControl(null)
		.getLayoutData();
	gd.heightHint = convertHeightInCharsToPixels(3);
	gd.grabExcessVerticalSpace = false;
	gd.widthHint = getMaxFieldWidth();
    }

    /**
     * The combo is read-only, so only the two programming-model values can be chosen; the restored
     * default is selected before the control is placed.
     */
    protected void createProgrammingModelControls(Composite composite,
	    int nColumns)
    {
	fProgrammingModelComboDialogField = new ComboDialogField(
		SWT.READ_ONLY);
	fProgrammingModelComboDialogField.setLabelText(Messages.NewDtpraEjbWizardPrimaryPage_Programming_model_label);
	fProgrammingModelComboDialogField.setItems(programmingModelValues);
	setConversational(fDefaultSettingForConversational);
	fProgrammingModelComboDialogField.doFillIntoGrid(composite,
		nColumns - 1);

	// Fill in an empty space so the create dds checkbox lines up with the
	// Dtpra record list.
	DialogField.createEmptySpace(composite);
    }

    /**
     * Every text edit goes through serviceNameFieldChanged to handleFieldChanged, which
     * re-validates the name with serviceNameChanged.
     */
    protected void createServiceNameControls(Composite composite, int nColumns)
    {
	IDialogFieldListener fieldListener = new IDialogFieldListener()
	{
	    @Override
	    public void dialogFieldChanged(DialogField field)
	    {
		NewDtpraEjbWizardPrimaryPage.this.serviceNameFieldChanged();
	    }
	};
	fServiceNameDialogField = new StringDialogField();
	fServiceNameDialogField.setDialogFieldListener(fieldListener);
	fServiceNameDialogField.setLabelText(Messages.NewDtpraEjbWizardPrimaryPage_Service_name_label);
	fServiceNameDialogField.doFillIntoGrid(composite, nColumns - 1);

	// Fill in an empty space so the service name text field lines up with
	// the
	// Dtpra record list.
	DialogField.createEmptySpace(composite);

	// Uses the same width hint as the record list so the fields line up.
	Text text = fServiceNameDialogField.getTextControl(null);
	LayoutUtil.setWidthHint(text, getMaxFieldWidth());
    }

    /**
     * No members are generated here; the method only flushes the queued imports into the type's
     * import manager.
     */
    @Override
    protected void createTypeMembers(IType type, ImportsManager imports,
	    IProgressMonitor monitor) throws CoreException
    {
	addImportsFromDeferredSet(imports);
    }

    /**
     * The Add button is enabled only while the container status is not an error. The returned
     * status is always a fresh StatusInfo, so an empty record list is never reported as invalid.
     */
    protected IStatus dtpRecordsChanged()
    {
	StatusInfo status = new StatusInfo();

	if (fDtpRecordsDialogField != null)
	{
	    boolean enableAddButton = !fContainerStatus.matches(IStatus.ERROR);
	    fDtpRecordsDialogField.enableButton(
		    DTP_RECORDS_ADD_BUTTON_INDEX, enableAddButton);
	}
	return status;
    }

    protected void ejbVersionChanged()
    {
	// Do nothing (may be overridden).
    }

    /**
     * Runs only when the major EJB version is below 3; sb is cleared before each method. Each of
     * the four callbacks takes 25 of the 100 work units, and setWorkRemaining(0) completes the
     * monitor even when nothing is generated.
     */
    protected void generateSessionBeanStubs(IType type,
	    ImportsManager imports, IProgressMonitor monitor, StringBuffer sb)
	    throws JavaModelException
    {
	SubMonitor progress = SubMonitor.convert(monitor,
		Messages.NewDtpraEjbWizardPrimaryPage_Creating_SessionBean_stubs_progress,
		100);

	// Only pre-3.0 EJBs implement the SessionBean callbacks.
	if (isOldEjb())
	{
	    // addImport returns the name to write in the generated code, either simple or qualified,
	    // depending on existing imports.
	    String sessionContextStr = imports
		    .addImport("javax.ejb.SessionContext"); //$NON-NLS-1$

	    // The first stub carries a banner comment block ahead of ejbActivate.
	    sb.setLength(0);
	    sb.append(getLineDelimiter());
	    sb.append(getLineDelimiter());
	    sb.append("//"); //$NON-NLS-1$
	    sb.append(getLineDelimiter());
	    sb.append("// ------------------------- "); //$NON-NLS-1$
	    sb.append(Messages.NewDtpraEjbWizardPrimaryPage_SessionBean_stubs_comment);
	    sb.append(" -------------------------"); //$NON-NLS-1$
	    sb.append(getLineDelimiter());
	    sb.append("//"); //$NON-NLS-1$
	    sb.append(getLineDelimiter());
	    sb.append("public void ejbActivate() { } "); //$NON-NLS-1$
	    type.createMethod(sb.toString(), null, false,
		    progress.newChild(25, SubMonitor.SUPPRESS_NONE));

	    sb.setLength(0);
	    sb.append("public void ejbPassivate() { }"); //$NON-NLS-1$
	    type.createMethod(sb.toString(), null, false,
		    progress.newChild(25, SubMonitor.SUPPRESS_NONE));

	    sb.setLength(0);
	    sb.append("public void ejbRemove() { }"); //$NON-NLS-1$
	    type.createMethod(sb.toString(), null, false,
		    progress.newChild(25, SubMonitor.SUPPRESS_NONE));

	    sb.setLength(0);
	    sb.append("public void setSessionContext("); //$NON-NLS-1$
	    sb.append(sessionContextStr);
	    sb.append(" sessionContext) {"); //$NON-NLS-1$
	    sb.append(getLineDelimiter());
	    // Only store the context if the type has a field for it.
	    IField sessionContextField = type.getField("fSessionContext"); //$NON-NLS-1$
	    if (sessionContextField.exists())
	    {
		sb.append("    fSessionContext = sessionContext;"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
	    }
	    sb.append("}"); //$NON-NLS-1$
	    sb.append(getLineDelimiter());
	    type.createMethod(sb.toString(), null, false,
		    progress.newChild(25, SubMonitor.SUPPRESS_NONE));
	}
	progress.setWorkRemaining(0);
    }

    protected String getContainerLabel()
    {
	return Messages.NewDtpraEjbWizardPrimaryPage_EJB_source_folder_label;
    }

    protected abstract String getDtpRecordsLabel();

    protected String getEjbName()
    {
	return fEjbName;
    }

    protected String getEjbVersion()
    {
	return fEjbVersion;
    }

    protected String getLineDelimiter()
    {
	return fLineDelimiter;
    }

    /**
     * Defaults to 3 when no version is known or the first dot-separated part does not parse. For
     * example, "2.1" splits into "2" and "1" and gives 2, "3.0" gives 3, and "" gives 3 because
     * the parse fails and the exception is swallowed.
     */
    protected int getMajorEjbVersionNumber()
    {
	int majorVersion = 3;
	if (fEjbVersion != null)
	{
	    String[] versionParts = fEjbVersion.split("\\."); //$NON-NLS-1$
	    try
	    {
		majorVersion = Integer.parseInt(versionParts[0]);
	    }
	    catch (Exception e)
	    {
	    }
	}
	return majorVersion;
    }

    @Override
    protected int getMaxFieldWidth()
    {
	return convertWidthInCharsToPixels(50);
    }

    protected IFolder getMetaInfFolder()
    {
	return fMetaInfFolder;
    }

    @Override
    protected String getNewProjectButtonText()
    {
	return Messages.NewDtpraEjbWizardPrimaryPage_New_project_button;
    }

    @Override
    protected String getNewProjectButtonToolTipText()
    {
	return Messages.NewDtpraEjbWizardPrimaryPage_New_project_tooltip;
    }

    /**
     * Returns "" before the control exists, so validation at that point reports an empty-name
     * error.
     */
    protected String getServiceName()
    {
	if (fServiceNameDialogField == null)
	    return ""; //$NON-NLS-1$

	return fServiceNameDialogField.getText();
    }

    @Override
    protected String getSourceFolderSelectionHelpId()
    {
	return "com.fenrenix.dtp.plugin.ejb_source_folder_selection_dialog_context"; //$NON-NLS-1$
    }

    @Override
    protected String getSourceFolderSelectionMsg()
    {
	return Messages.NewDtpraEjbWizardPrimaryPage_Source_folder_selection_msg;
    }

    @Override
    protected String getSourceFolderSelectionTitle()
    {
	return Messages.NewDtpraEjbWizardPrimaryPage_Source_folder_selection_title;
    }

    /**
     * Null means no annotation line is prepended in constructCUContent.
     */
    protected String getTypeAnnotations()
    {
	return null;
    }

    /**
     * Record status is recomputed only for a container change; because == compares references,
     * that branch runs only when the caller passes the CONTAINER constant itself. The service name
     * is re-validated on every field change.
     */
    @Override
    protected void handleFieldChanged(String fieldName)
    {
	super.handleFieldChanged(fieldName);

	if (fieldName == CONTAINER)
	{
	    fDtpRecordsStatus = dtpRecordsChanged();
	}
	fServiceNameStatus = serviceNameChanged();
    }

    /**
     * Requires the combo to have been created by createProgrammingModelControls.
     */
    protected boolean isConversational()
    {
	if (fProgrammingModelComboDialogField.getSelectionIndex() == PROGRAMMING_MODEL_CONVERSATIONAL_INDEX)
	    return true;
	return false;
    }

    protected boolean isCreateDD()
    {
	return fCreateDDDialogField.isSelected();
    }

    /**
     * For example, "2.1" gives true, while a null version defaults to 3 and gives false.
     */
    protected boolean isOldEjb()
    {
	if (getMajorEjbVersionNumber() < 3)
	    return true;
	return false;
    }

    /**
     * Offers a project in the source folder dialog only when it is non-null, has an EJB version
     * other than "1.1", and DtpraPlugin reports it as 5.0 or higher.
     */
    @Override
    protected boolean isValidJavaProjectForSourceFolderSelectionDialog(
	    IJavaProject javaProject)
    {
	if (javaProject == null)
	    return false;

	// Project must be EJB 2.0 or greater.
	String ejbVersion = DtpraPlugin.getEjbVersion(javaProject.getProject());
	if (ejbVersion == null)
	    return false;
	if (ejbVersion.equals("1.1")) //$NON-NLS-1$
	    return false;

	// Project must be 5.0 or greater.
	return DtpraPlugin.is50OrHigher(javaProject);
    }

    /**
     * The wizard's initial selection is the current package if one is set, otherwise the source
     * folder root, otherwise null. After OK, each returned fully qualified name is looked up in
     * the project and added only when the type is found and its superclass name is exactly
     * "DtpCustomRecord". Any exception is reported through ExceptionHandler.
     */
    protected void openImportDtpraRecordsWizard()
    {
	Shell shell = getShell();

	try
	{
	    // Create a selection consisting of either the current package or
	    // the current source folder.
	    StructuredSelection selection = null;
	    IPackageFragment packageFragment = getPackageFragment();
	    if (packageFragment == null)
	    {
		IPackageFragmentRoot packageFragmentRoot = getPackageFragmentRoot();
		if (packageFragmentRoot != null)
		{
		    selection = new StructuredSelection(packageFragmentRoot);
		}
	    }
	    else
	    {
		selection = new StructuredSelection(packageFragment);
	    }

	    // Open the wizard dialog and import the Dtpra records specified by
	    // the elements in its selection.
	    ImportDtpraRecordsWizard wizard = new ImportDtpraRecordsWizard();
	    wizard.init(PlatformUI.getWorkbench(), selection);
	    WizardDialog dialog = new WizardDialog(shell, wizard);
	    if (dialog.open() == Window.OK)
	    {
		IJavaProject javaProject = getJavaProject();
		if (javaProject != null)
		{
		    List<String> customRecordClassNameList = wizard.getFullyQualifiedCustomRecordClassNameList();
		    for (String customRecordClassName : customRecordClassNameList)
		    {
			IType customRecordClassNameType = javaProject
				.findType(customRecordClassName);
			if ((customRecordClassNameType != null)
				&& "DtpCustomRecord".equals(customRecordClassNameType.getSuperclassName())) //$NON-NLS-1$
			    addDtpRecord(customRecordClassName);
		    }
		}
	    }
	}
	catch (Exception e)
	{
	    ExceptionHandler.handle(e, shell, null, null);
	}
    }

    /**
     * After OK, the new project is converted to a Java project and the container page is reset to
     * it; a null faceted project leaves the page unchanged.
     */
    @Override
    protected void openNewProjectWizard()
    {
	Shell shell = getShell();

	try
	{
	    // Open the EJB project creation wizard.
	    EjbProjectWizard wizard = new EjbProjectWizard();
	    wizard.init(PlatformUI.getWorkbench(), null);
	    WizardDialog dialog = new WizardDialog(shell, wizard);
	    if (dialog.open() == Window.OK)
	    {
		// Initialize the container page to the newly created project.
		IFacetedProject facetedProject = wizard.getFacetedProject();
		if (facetedProject != null)
		{
		    IProject project = facetedProject.getProject();
		    IJavaProject javaProject = JavaCore.create(project);
		    initContainerPage(javaProject);
		}
	    }
	}
	catch (Exception e)
	{
	    ExceptionHandler.handle(e, shell, null, null);
	}
    }

    @Override
    protected void restoreDialogSettings(IDialogSettings section)
    {
	super.restoreDialogSettings(section);
	// A missing create-DD key keeps its default; a missing conversational key reads as false. The
	// values are applied when the checkbox and combo controls are created.
	fDefaultSettingForCreateDD = section.get(SETTINGS_CREATEDD) == null ? fDefaultSettingForCreateDD : section.getBoolean(SETTINGS_CREATEDD);
	fDefaultSettingForConversational = section.getBoolean(SETTINGS_CONVERSATIONAL);
    }

    /**
     * Checks run in order and stop at the first failure: empty, longer than 15, then the pattern.
     * The name must start with an ASCII letter followed only by word characters; "Svc_1" passes,
     * while "1svc" and "svc-a" fail. The too-long message has the limit appended.
     */
    protected IStatus serviceNameChanged()
    {
	StatusInfo status = new StatusInfo();

	// Validate the service name.
	String serviceName = getServiceName();
	int serviceNameLen = serviceName.length();
	if (serviceNameLen == 0)
	{
	    status.setError(Messages.NewDtpraEjbWizardPrimaryPage_Service_name_empty_error_status);
	    return status;
	}
	else if (serviceNameLen > MAX_SERVICE_NAME_LEN)
	{
	    status.setError(Messages.NewDtpraEjbWizardPrimaryPage_Service_name_too_long_error_status
		    + MAX_SERVICE_NAME_LEN);
	    return status;
	}
	else if (!serviceName.matches("^[a-zA-Z]\\w*")) //$NON-NLS-1$
	{
	    status.setError(Messages.NewDtpraEjbWizardPrimaryPage_Service_name_bad_chars_error_status);
	    return status;
	}

	return status;
    }

    protected void serviceNameFieldChanged()
    {
	handleFieldChanged(SERVICE_NAME);

    }

    /**
     * Maps true to combo index 1 and false to index 0.
     */
    public void setConversational(boolean conversational)
    {
	if (conversational)
	    fProgrammingModelComboDialogField
		    .selectItem(PROGRAMMING_MODEL_CONVERSATIONAL_INDEX);
	else
	    fProgrammingModelComboDialogField
		    .selectItem(PROGRAMMING_MODEL_REQUEST_RESPONSE_INDEX);
    }

    public void setCreateDD(boolean createDD)
    {
	fCreateDDDialogField.setSelection(createDD);
    }

    public void setEjbName(String ejbName)
    {
	fEjbName = ejbName;
    }

    /**
     * ejbVersionChanged fires only when the new version is non-null and differs from the old one.
     * Switching to a non-EJB project sets the field to null without firing it.
     */
    protected void setEjbVersion(IProject project)
    {
	String oldEjbVersion = fEjbVersion;
	fEjbVersion = DtpraPlugin.getEjbVersion(project);
	if ((fEjbVersion != null)
		&& !fEjbVersion.equals(oldEjbVersion))
	    ejbVersionChanged();
    }

    /**
     * Requires the service name control to exist; focus falls back to the superclass when the
     * field is disabled.
     */
    @Override
    protected void setFocus()
    {
	if (fServiceNameDialogField.isEnabled())
	    fServiceNameDialogField.setFocus();
	else
	    super.setFocus();
    }

    protected abstract void setInterfaces();

    protected void setLineDelimiter(String lineDelimiter)
    {
	fLineDelimiter = lineDelimiter;
    }

    protected void setMetaInfFolder()
    {
	// The META-INF folder is resolved on each call, so it follows the current source folder.
	fMetaInfFolder = null;
	// The source folder is refreshed before it is read. getFolder only returns a handle, so a
	// non-null result does not mean META-INF exists.
	setSourceFolder();
	IFolder sourceFolder = getSourceFolder();
	if (sourceFolder != null)
	    fMetaInfFolder = sourceFolder.getFolder("META-INF"); //$NON-NLS-1$
    }

    public void setServiceName(String serviceName)
    {
	if (fServiceNameDialogField == null)
	    return;
	fServiceNameDialogField.setText(serviceName);
    }

    /**
     * Saves the current checkbox and combo states under the same keys that restoreDialogSettings
     * reads.
     */
    @Override
    protected void storeDialogSettings(IDialogSettings section)
    {
	super.storeDialogSettings(section);
	section.put(SETTINGS_CREATEDD, isCreateDD());
	section.put(SETTINGS_CONVERSATIONAL,
		isConversational());
    }

    /**
     * Only the Add and Import buttons are handled. After the chooser closes, the last list element
     * is put into edit mode if the list is non-empty, whether or not anything new was added.
     */
    private void dtpRecordsCustomButtonPressed(DialogField field, int index)
    {
	if (field == fDtpRecordsDialogField)
	    switch (index)
	    {
	    case DTP_RECORDS_ADD_BUTTON_INDEX:
		// Add the selected records to the list box.
		chooseDtpRecords();
		List records = fDtpRecordsDialogField.getElements();
		if (!records.isEmpty())
		{
		    Object element = records.get(records.size() - 1);
		    fDtpRecordsDialogField.editElement(element);
		}
		break;

	    case DTP_RECORDS_IMPORT_RECORD_BUTTON_INDEX:
		// Import a new record and add it to the list box.
		openImportDtpraRecordsWizard();
		break;
	    }
    }

    /**
     * Record status is recomputed first and then the page is notified under the DTP_RECORDS key,
     * which also re-validates the service name.
     */
    private void dtpRecordsDialogFieldChanged()
    {
	fDtpRecordsStatus = dtpRecordsChanged();
	handleFieldChanged(DTP_RECORDS);
    }
}
