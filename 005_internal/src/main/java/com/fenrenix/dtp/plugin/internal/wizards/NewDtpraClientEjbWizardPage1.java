/*
 * Drives the first page of a wizard that generates a stateless session EJB client for the DTP
 * connector, either in the older component/home style or in the EJB 3.0 annotated style, chosen by
 * isOldEjb(). The page builds a four-column form, checks the EJB name as it is typed and derives
 * the bean class name from it. At finish, the superclass calls createTypeMembers to add generated
 * fields and methods to the bean type, while createInterfaces and createAllDD write the interface
 * sources and deployment descriptors. Interface names, transaction mode, resource reference and
 * JNDI name all come from the linked second page, so setPage2 must be called before those steps.
 * The generators share one StringBuffer that each of them resets before writing its own text.
 */
package com.fenrenix.dtp.plugin.internal.wizards;

import com.fenrenix.dtp.plugin.internal.DtpraPlugin;
import com.fenrenix.dtp.plugin.internal.ExceptionHandler;
import com.fenrenix.dtp.plugin.internal.Messages;
import com.fenrenix.dtp.plugin.internal.dialogfields.DialogField;
import com.fenrenix.dtp.plugin.internal.dialogfields.IDialogFieldListener;
import com.fenrenix.dtp.plugin.internal.dialogfields.LayoutUtil;
import com.fenrenix.dtp.plugin.internal.dialogfields.StatusInfo;
import com.fenrenix.dtp.plugin.internal.dialogfields.StringDialogField;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Concrete first wizard page for the client EJB. It adds the EJB name field and the code and
 * descriptor generators on top of the shared primary page.
 */
public class NewDtpraClientEjbWizardPage1 extends
		NewDtpraEjbWizardPrimaryPage {

	/**
	 * Also used as the page name by the no-argument constructor.
	 */
	private static final String PAGE_NAME = "NewDtpraClientEjbWizardPage1"; //$NON-NLS-1$
	
	// Field names
	private static final String EJB_NAME_FIELD = "NewDtpraClientEjbWizardPage1.ejbName"; //$NON-NLS-1$
	
	// Page help context id
	private static final String PAGE_HELP_CONTEXT_ID = "com.fenrenix.dtp.plugin.NewDtpraClientEjbWizardPage1"; //$NON-NLS-1$
	
	// Dialog fields
	private StringDialogField fEjbNameDialogField;

	// Field status
	private IStatus fEjbNameStatus = new StatusInfo();
	
	// Link to next page
	private NewDtpraClientEjbWizardPage2 fPage2;
	
	/**
	 * Builds the page under the fixed name PAGE_NAME.
	 */
	public NewDtpraClientEjbWizardPage1() {
		this(PAGE_NAME);
	}

	/**
	 * Sets the title and description from the message bundle. No controls exist yet, because those
	 * are built later in createControl.
	 */
	public NewDtpraClientEjbWizardPage1(String pageName) {
		super(pageName);
		
		// Set the wizard page title and description
		setTitle(Messages.NewDtpraClientEjbWizardPage1_wizard_page_title);
		setDescription(Messages.NewDtpraClientEjbWizardPage1_wizard_page_description);
		
		// Turns off the comment-generation control that NewTypeWizardPage provides for this page.
		enableCommentControl(false);
	}

	/**
	 * Returns "" while the field has not been built yet. This lets validation and the generators
	 * read the name before createControl without a null check.
	 */
	@Override
	protected String getEjbName() {
		if (fEjbNameDialogField == null) {
			return "";
		}
		return fEjbNameDialogField.getText();
	}

	/**
	 * Lays out every control of the page in one grid. Each create call adds whole rows, so the
	 * order of the calls is the top-to-bottom order of the form.
	 */
	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		// Every create helper is given this count, so each row spans exactly four grid cells.
		int nColumns = 4;
		GridLayout layout = new GridLayout();
		layout.numColumns = nColumns;
		composite.setLayout(layout);
		
		// Create controls
		createContainerAndPackageControls(composite, nColumns);
		createSeparator(composite, nColumns);
		// The EJB name row sits between the service name and the type name. Typing a name fills in
		// the type name below it.
		createServiceNameControls(composite, nColumns);
		createEjbNameControls(composite, nColumns);
		createTypeNameControls(composite, nColumns);
		createProgrammingModelControls(composite, nColumns);
		createSeparator(composite, nColumns);
		createDtpRecordsControls(composite, nColumns);
		createSeparator(composite, nColumns);
		createDDControls(composite, nColumns);
		// The three empty rows are padding at the bottom of the form.
		DialogField.createEmptySpace(composite, nColumns);
		DialogField.createEmptySpace(composite, nColumns);
		DialogField.createEmptySpace(composite, nColumns);
		
		// Set the final control
		setControl(composite);

		// Set help context id
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, PAGE_HELP_CONTEXT_ID);
	}

	/**
	 * Writes the bean's interface source files into the source folder picked on the second page.
	 * The progress work is split as 4 × 25 for the old style (local, local home, remote, remote
	 * home) and 2 × 50 for EJB 3.0 (local and remote business).
	 */
	public void createInterfaces(IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor, Messages.NewDtpraClientEjbWizardPage1_Creating_EJB_interfaces_progress, 100);
		
		// Find the source folder that has been chosen for this EJB
		IFolder sourceFolder = null;
		// setSourceFolder has to run before getSourceFolder, so that the second page resolves the
		// folder from its current input.
		if (fPage2 != null) {
			fPage2.setSourceFolder();
			sourceFolder = fPage2.getSourceFolder();
		}
		// With no page link or no folder, nothing is written. The problem is logged, shown to the
		// user, and the method returns early.
		if (sourceFolder == null) {
			// Display and log error
			String message = Messages.NewDtpraClientEjbWizardPage1_source_folder_not_found_msg;
			DtpraPlugin.logErrorMessage(message);
			ExceptionHandler.displayMessageDialog(getShell(), Messages.NewDtpraClientEjbWizardPage1_source_folder_not_found_title, message);
			// Uses up the remaining work so that the caller's progress still advances on the early
			// return.
			progress.setWorkRemaining(0);
			return;
		}
		// One buffer is reused by every interface writer. Each writer resets its length to 0
		// before it appends.
		StringBuffer sb = new StringBuffer(2000);

		// Each writer skips its interface when the second page gives no name for it, so its 25 or
		// 50 units pass without creating a file.
		if (isOldEjb()) {
			// Create old EJB version interfaces
			createLocalComponentInterface(sb, progress.newChild(25, SubMonitor.SUPPRESS_NONE));
			createLocalHomeInterface(sb, progress.newChild(25, SubMonitor.SUPPRESS_NONE));
			createRemoteComponentInterface(sb, progress.newChild(25, SubMonitor.SUPPRESS_NONE));
			createRemoteHomeInterface(sb, progress.newChild(25, SubMonitor.SUPPRESS_NONE));
		} else {
			// Create EJB 3.0 and above interfaces
			createLocalBusinessInterface(sb, progress.newChild(50, SubMonitor.SUPPRESS_NONE));
			// In the EJB 3.0 path there are no home interfaces; only the business interfaces are
			// written.
			createRemoteBusinessInterface(sb, progress.newChild(50, SubMonitor.SUPPRESS_NONE));
		}
		// Marks any leftover work as done, for example when a writer returned without reporting to
		// its child monitor.
		progress.setWorkRemaining(0);
	}

	/**
	 * Get the fully qualified EJB class name.
	 * 
	 * @return the fully qualified EJB class name
	 */
	public String getFullyQualifiedEjbClassName() {
		String ejbClassName = getTypeName();
		String packageName = getPackageText();
		if ((ejbClassName != null) && (packageName != null)) {
			// Joins package and type name with a dot, for example "com.x" and "OrderBean" give
			// "com.x.OrderBean". When either is null it gives "". In the default package it gives
			// the type name alone.
			if (packageName.length() == 0) {
				return ejbClassName;
			}
			return new StringBuilder(packageName).append(".").append(ejbClassName).toString(); //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Get the simplest EJB class name. If the EJB class is in the
	 * <code>currentPackageName</code> package, then only the EJB
	 * class name needs to be returned, otherwise fully qualified
	 * EJB class name should be returned.
	 * 
	 * @param currentPackageName The package name against which to compare the EJB package
	 * 
	 * @return The simplest EJB class name
	 */
	public String getSimplestEjbClassName(String currentPackageName) {
		String ejbPackageName = getPackageText();
		// This is an exact string comparison. A bean in the default package, whose package text is
		// "", only matches a current package of "".
		if (ejbPackageName.equals(currentPackageName)) {
			// Both classes are in the same package, so return the simple class name
			return getTypeName();
		}
		else {
			// Return the fully qualified EJB class name
			return getFullyQualifiedEjbClassName();
		}
	}

	
	
	/**
	 * Set the EJB name.
	 * 
	 * @param ejbName the name of the EJB
	 */
	@Override
	public void setEjbName(String ejbName) {
		// Only valid after createControl has built the field in createEjbNameControls. Setting the
		// text fires the field listener, and that listener revalidates the name.
		fEjbNameDialogField.setText(ejbName);
	}

	/**
	 * Set a reference back to the second page of the wizard.
	 * 
	 * @param page2 the second page of the wizard
	 */
	public void setPage2(NewDtpraClientEjbWizardPage2 page2) {
		// Every later call that reads interface names, transaction settings or resource names goes
		// through this link. Those callers expect it to be set before they run.
		fPage2 = page2;
	}

	
	
	/**
	 * Writes the deployment descriptors in a fixed order, each given 25 of 100 units. The
	 * ibm-ejb-jar-bnd.xml step runs only for EJB 3.0 and above, so on the old path only 75 units
	 * are handed out.
	 */
	@Override
	protected void createAllDD(IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor, Messages.NewDtpraClientEjbWizardPage1_Creating_deployment_descriptors_progress, 100);
		StringBuffer sb = new StringBuffer(2000);

		createEjbJarXml(sb, progress.newChild(25, SubMonitor.SUPPRESS_NONE));
		// Old-style beans get no ibm-ejb-jar-bnd.xml; their binding information sits in
		// ejb-jar.xml instead.
		if (! isOldEjb()) {
			createIbmEjbJarBndXml(sb, progress.newChild(25, SubMonitor.SUPPRESS_NONE));
		}
		createJbossXml(sb, progress.newChild(25, SubMonitor.SUPPRESS_NONE));
		createWeblogicEjbJarXml(sb, progress.newChild(25, SubMonitor.SUPPRESS_NONE));
		
		// Consumes the 25 units left over when the binding file was skipped.
		progress.setWorkRemaining(0);
	}

	/**
	 * Adds the EJB name row. The label and text take three of the four columns and an empty cell
	 * fills the fourth.
	 */
	protected void createEjbNameControls(Composite composite, int nColumns) {
		// Each edit goes through ejbNameFieldChanged. That method revalidates the name, may
		// overwrite the type name, and refreshes the page status.
		IDialogFieldListener fieldListener = new IDialogFieldListener() {
			public void dialogFieldChanged(DialogField field) {
				ejbNameFieldChanged();
			}
		};
		fEjbNameDialogField = new StringDialogField();
		fEjbNameDialogField.setDialogFieldListener(fieldListener);
		fEjbNameDialogField.setLabelText(Messages.NewDtpraClientEjbWizardPage1_EJB_name_label);
		// nColumns - 1 leaves the last cell for the empty space added next. Without it the row
		// would be one cell short, and the next row would start inside it.
		fEjbNameDialogField.doFillIntoGrid(composite, nColumns - 1);
		// Fills the fourth grid cell so that the next control begins on a new row.
		DialogField.createEmptySpace(composite);
		Text text = fEjbNameDialogField.getTextControl(null);
		// Passing null to getTextControl returns the text widget that doFillIntoGrid already
		// created. The width hint keeps it aligned with the page's other fields.
		LayoutUtil.setWidthHint(text, getMaxFieldWidth());
	}

	/**
	 * Encodes contents in the project's file encoding and writes them to the file that the fully
	 * qualified interface name maps to in the second page's source folder. It returns that file
	 * only when the resource creator reports success, and returns null otherwise.
	 */
	private IFile createInterfaceFile(String interfaceName, String contents, IProgressMonitor monitor) {
		// Uses the project's encoding so that non-ASCII text in the generated comments matches
		// what the editor will expect when it reads the file.
		String fileEncoding = DtpraPlugin.getFileEncoding(getJavaProject());
		
		// Locate the interface file in the source folder
		String fileName = DtpraPlugin.getFileNameFromFullyQualifiedTypeName(interfaceName);
		// Stays null when there is no second page or no source folder. It is handed to the
		// resource creator in that state.
		IFile interfaceFile = null;
		// getSourceFolder is called twice. The second call is made only once the first has
		// returned a non-null folder.
		if ((fPage2 != null) && (fPage2.getSourceFolder() != null)) {
			interfaceFile = fPage2.getSourceFolder().getFile(fileName);
		}

		// Write the stream to the file
		InputStream contentsStream;
		try {
			// getBytes with the encoding name throws if the platform does not know that encoding,
			// which is caught below.
			contentsStream = new ByteArrayInputStream(contents.getBytes(fileEncoding));
		}
		catch (UnsupportedEncodingException e) {
			// An unknown encoding is treated as an internal error. No file is written and the
			// caller opens nothing.
			DtpraPlugin.logInternalError(e);
			return null;
		}
		// The creator keeps its success flag as state, so it must be read right after this call
		// and before any other file is created.
		getFileResourceCreator().createFileResource(interfaceFile, contentsStream, monitor);
		// Callers add the file to the set opened in the editor only when it is returned here.
		if (getFileResourceCreator().isCreatedSuccessfully()) {
			return interfaceFile;
		}
		return null;
	}

	/**
	 * Fills the new bean type after the superclass has added its own members, using 45 units for
	 * the superclass and 11 × 5 = 55 units for these generators. Each createMethod call appends to
	 * the end of the type, so the generated class follows the order of the calls below.
	 */
	@Override
	protected void createTypeMembers(IType type, ImportsManager imports, IProgressMonitor monitor) throws CoreException {
		SubMonitor progress = SubMonitor.convert(monitor, Messages.NewDtpraClientEjbWizardPage1_Creating_type_members_progress, 100);
		// The superclass members come first; the fields and helpers below are appended after them.
		super.createTypeMembers(type, imports, progress.newChild(45, SubMonitor.SUPPRESS_NONE));

		try {
			// One buffer is shared by all eleven generators, and each one clears it before use.
			StringBuffer sb = new StringBuffer(1000);
			// Fields come first so that every method below refers to fields already declared:
			// fConnectionFactory, fConnection, fInteraction, fInteractionSpec, fMsgSpec and the
			// fDataRecord fields.
			generateFields(type, imports, progress.newChild(5, SubMonitor.SUPPRESS_NONE), sb);
			generateBusinessMethodCode(type, imports, progress.newChild(5, SubMonitor.SUPPRESS_NONE), sb);
			generateEjbCreateCode(type, imports, progress.newChild(5, SubMonitor.SUPPRESS_NONE), sb);
			// Inherited from the primary page. Its output lands between the ejbCreate method and
			// the private helper section.
			generateSessionBeanStubs(type, imports, progress.newChild(5, SubMonitor.SUPPRESS_NONE), sb);
			generateCreateRecordsCode(type, imports, progress.newChild(5, SubMonitor.SUPPRESS_NONE), sb);
			generateGetUserTransactionCode(type, imports, progress.newChild(5, SubMonitor.SUPPRESS_NONE), sb);
			generateGetConnectionFactoryCode(type, imports, progress.newChild(5, SubMonitor.SUPPRESS_NONE), sb);
			generateGetConnectionCode(type, imports, progress.newChild(5, SubMonitor.SUPPRESS_NONE), sb);
			generateProcessCallResponseCode(type, imports, progress.newChild(5, SubMonitor.SUPPRESS_NONE), sb);
			generateProcessConversationCode(type, imports, progress.newChild(5, SubMonitor.SUPPRESS_NONE), sb);
			// closeConnection is called from the generated businessMethod, both inside it and in
			// its finally block.
			generateCloseConnectionCode(type, imports, progress.newChild(5, SubMonitor.SUPPRESS_NONE), sb);
		}
		catch (JavaModelException e) {
			// Display and log error
			String message = DtpraPlugin.format(Messages.NewDtpraClientEjbWizardPage1_Problem_creating_type_members_msg, type.getFullyQualifiedName());
			// A JavaModelException from any generator skips all later generators. The type then
			// keeps whatever members were already created, and the error is reported with the
			// type's fully qualified name.
			ExceptionHandler.handle(e, getShell(), Messages.NewDtpraClientEjbWizardPage1_Problem_creating_type_members_title, message);
		}
	}

	/**
	 * Returns the superclass status unchanged. A container that validates without error also makes
	 * the second page refresh its interface group.
	 */
	@Override
	protected IStatus containerChanged() {
		IStatus superStatus = super.containerChanged();
		if (fPage2 != null) {
			// An error container does not trigger a refresh. The second page keeps its previous
			// interface settings until a valid container is chosen.
			if (! superStatus.matches(IStatus.ERROR)) {
				fPage2.updateInterfaceGroupForEjbContainerChange();
			}
		}
		return superStatus;
	}

	/**
	 * Gathers the six field statuses that govern this page. Each one is refreshed by its own
	 * change handler before this runs.
	 */
	@Override
	protected void doStatusUpdate() {
		// Create all field states
		IStatus[] status = new IStatus[] {
			fContainerStatus,
			fPackageStatus,
			fServiceNameStatus,
			fEjbNameStatus,
			fTypeNameStatus,
			fDtpRecordsStatus,
		};
	
		// The most severe status will be displayed and the OK button enabled or disabled
		updateStatus(status);
	}

	/**
	 * Checks the current EJB name and returns an OK StatusInfo or an error. Examples: "" is an
	 * empty-name error; "1Order" and "Order-Svc" are bad-character errors; "Order_Svc2" passes.
	 */
	protected IStatus ejbNameChanged() {
		StatusInfo status = new StatusInfo();
		
		String ejbName = getEjbName();
		int ejbNameLen = ejbName.length();
	
		// Validate EJB name field
		if (ejbNameLen == 0) {
			// The empty check runs first, so an empty name reports the more specific message
			// rather than a bad-character error.
			status.setError(Messages.NewDtpraClientEjbWizardPage1_EJB_name_empty_error_status);
			return status;
		}
	
		// matches() must cover the whole string: one ASCII letter, followed by any letters, digits
		// or underscores. The leading ^ adds nothing beyond that.
		if (! ejbName.matches("^[a-zA-Z]\\w*")) { //$NON-NLS-1$
			status.setError(Messages.NewDtpraClientEjbWizardPage1_EJB_name_bad_chars_error_status);
			return status;
		}
		
		// An untouched StatusInfo is the OK status.
		return status;
	}

	/**
	 * Lets the superclass apply the version change first. The second page then adjusts its
	 * interface group, since the interfaces on offer differ between the old and EJB 3.0 styles.
	 */
	@Override
	protected void ejbVersionChanged() {
		super.ejbVersionChanged();
		if (fPage2 != null) {
			fPage2.updateInterfaceGroupForEjbVersionChange();
		}
	}

	/**
	 * Returns the "ClientJARURI" component property of the project. It is null when the project
	 * has no component properties or the key is absent, and a null result leaves ejb-client-jar
	 * out of ejb-jar.xml.
	 */
	protected String getClientJarUri() {
		String clientJarUri = null;

		Properties properties = DtpraPlugin.getComponentProperties(getJavaProject());
		if (properties != null) {
			// Properties.getProperty returns null for a missing key. For EJB 3.0, that also means
			// ejb-jar.xml is not written at all.
			clientJarUri = properties.getProperty("ClientJARURI"); //$NON-NLS-1$
		}
		return clientJarUri;
	}

	protected void generateEjbCreateCode(IType type, ImportsManager imports,
			IProgressMonitor monitor, StringBuffer sb) throws JavaModelException {
		SubMonitor progress = SubMonitor.convert(monitor, Messages.NewDtpraClientEjbWizardPage1_Creating_ejbCreate_progress, 100);
		// In the EJB 3.0 path no method is created, and the full progress is handed back at the
		// end.
		if (isOldEjb()) {
			// addImport returns the name to use in code: the simple name if the import could be
			// added, otherwise the qualified name. Generated code always uses the returned string.
			String createExceptionStr = imports.addImport("javax.ejb.CreateException"); //$NON-NLS-1$
	
			// Clears text left in the shared buffer by the previous generator.
			sb.setLength(0);
			sb.append("/**"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append(" * "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_ejbCreate_method_comment);
			sb.append(getLineDelimiter());
			sb.append(" * "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_method_called_once_at_creation_comment);
			sb.append(getLineDelimiter());
			sb.append(" */"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("public void ejbCreate() throws "); //$NON-NLS-1$
			sb.append(createExceptionStr);
			sb.append("{"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
	
			// This condition matches the one in generateGetUserTransactionCode (old style and
			// bean-managed XA), so the call always has a generated method behind it.
			if (fPage2.isBeanManagedXaTransaction()) {
				sb.append("    getUserTransaction();"); //$NON-NLS-1$
				sb.append(getLineDelimiter());
			}
			// Looks the factory up before createRecords runs. Later calls to getConnection depend
			// on fConnectionFactory being set.
			sb.append("    getConnectionFactory();"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			
			// Creates the data record objects once per bean instance, after the lookups above have
			// succeeded.
			sb.append("    createRecords();"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			
			sb.append("}"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
	
			// A null sibling means the method is added at the end of the type. false means an
			// existing method with the same signature is not replaced.
			type.createMethod(sb.toString(), null, false, progress.newChild(100, SubMonitor.SUPPRESS_NONE));
		}
		// Consumes the whole allotment when the old-style branch was skipped.
		progress.setWorkRemaining(0);
	}

	@Override
	protected String getDtpRecordsLabel() {
		return Messages.NewDtpraClientEjbWizardPage1_Data_records_label;
	}

	@Override
	protected String getTypeAnnotations() {
		// Returning null adds no annotations to the type.
		if (isOldEjb()) {
			// Old EJB version, so no annotations
			return null;
		}
		
		// Generate annotations for EJB 3.0 or above version
		StringBuffer sb = new StringBuffer();
		// Each annotation type is registered through addImportToDeferredSet, so the import exists
		// for the simple names used in the text below.
		addImportToDeferredSet("javax.ejb.Stateless"); //$NON-NLS-1$
		// The EJB name is used both as the bean name and as its mappedName. The
		// ibm-ejb-jar-bnd.xml and jboss.xml generators reuse the same name as the binding name.
		sb.append("@Stateless(name=\""); //$NON-NLS-1$
		sb.append(getEjbName());
		sb.append("\",mappedName=\""); //$NON-NLS-1$
		sb.append(getEjbName());
		sb.append("\")"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		
		// A null attribute means bean-managed transactions. Any other value selects
		// container-managed transactions with that attribute.
		String transactionAttribute = fPage2.getTransactionAttribute();
		// The same null test picks transaction-type Bean in ejb-jar.xml, so both forms of the bean
		// agree on who controls transactions.
		if (transactionAttribute == null) {
			addImportToDeferredSet("javax.ejb.TransactionManagement"); //$NON-NLS-1$
			addImportToDeferredSet("javax.ejb.TransactionManagementType"); //$NON-NLS-1$
			sb.append("@TransactionManagement(TransactionManagementType.BEAN)"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
		}
		else {
			// Container-managed transactions need no TransactionManagement annotation, because
			// container management is the EJB 3.0 default.
			addImportToDeferredSet("javax.ejb.TransactionAttribute"); //$NON-NLS-1$
			addImportToDeferredSet("javax.ejb.TransactionAttributeType"); //$NON-NLS-1$
			sb.append("@TransactionAttribute(TransactionAttributeType."); //$NON-NLS-1$
			// The value is pasted after TransactionAttributeType., so it has to be one of that
			// enum's constant names for the generated class to compile.
			sb.append(transactionAttribute);
			sb.append(")"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
		}
		
		return sb.toString();
	}

	/**
	 * Runs the superclass handling for every field except the interfaces field, then revalidates
	 * the EJB name and refreshes the page status.
	 */
	@Override
	protected void handleFieldChanged(String fieldName) {
		// Changes to the superinterfaces field return here, with no superclass handling, no name
		// check and no status update. setInterfaces sets that field from code.
		if ("NewTypeWizardPage.interfaces".equals(fieldName)) { //$NON-NLS-1$
			return;
		}

		// The superclass updates its own statuses first, and doStatusUpdate then combines them
		// with fEjbNameStatus.
		super.handleFieldChanged(fieldName);

		// Validate fields
		fEjbNameStatus = ejbNameChanged();
		// Runs after every handled field change, so the page message always shows the most severe
		// of the six statuses.
		doStatusUpdate();
	}

	/**
	 * Passes through the superclass status. A valid package makes the second page refresh its
	 * interface group, because the interface names follow the bean's package and class.
	 */
	@Override
	protected IStatus packageChanged() {
		IStatus status = super.packageChanged();

		if (! status.matches(IStatus.ERROR)) {
			if (fPage2 != null) {
				fPage2.updateInterfaceGroupForEjbClassChange();
			}
		}
		return status;
	}

	/**
	 * Sets the bean's superinterfaces from the EJB style: javax.ejb.SessionBean for old-style
	 * beans, and otherwise whichever business interfaces the second page names. An EJB 3.0 bean
	 * with neither local nor remote gets an empty list.
	 */
	@Override
	protected void setInterfaces() {
		List<String> interfacesNames = new ArrayList<String>();
		
		if (isOldEjb()) {
			// Old EJB version
			interfacesNames.add("javax.ejb.SessionBean"); //$NON-NLS-1$
		} else {
			// EJB version 3.0 or above
			String localBusinessInterface = fPage2.getLocalInterface();
			// A null name from the second page means that interface is not generated, so the bean
			// does not implement it either.
			if (localBusinessInterface != null) {
				interfacesNames.add(localBusinessInterface);
			}
			String remoteBusinessInterface = fPage2.getRemoteInterface();
			if (remoteBusinessInterface != null) {
				interfacesNames.add(remoteBusinessInterface);
			}
		}
		// false passes canBeModified to NewTypeWizardPage, so the user cannot edit this interface
		// list on the page.
		setSuperInterfaces(interfacesNames, false);
	}

	/**
	 * Same pattern as packageChanged: the status is returned unchanged, and only an error-free
	 * type name triggers the second page's refresh.
	 */
	@Override
	protected IStatus typeNameChanged() {
		IStatus status = super.typeNameChanged();
		
		if (! status.matches(IStatus.ERROR)) {
			if (fPage2 != null) {
				fPage2.updateInterfaceGroupForEjbClassChange();
			}
		}
		return status;
	}

	/**
	 * Turns a validated EJB name into a Java class name. Examples: "ORDER_SERVICE" is all upper
	 * case, becomes "order_service", then "OrderService"; "orderSvc" becomes "OrderSvc"; "ab_"
	 * drops the trailing underscore and gives "Ab"; "" gives "".
	 */
	private static String convertEjbNameToClassName(String ejbName) {
		// Null is treated as an empty name, which gives an empty class name.
		if (ejbName == null) {
			ejbName = ""; //$NON-NLS-1$
		}

		// If all characters are uppercase, convert them to lowercase
		if (ejbName.equals(ejbName.toUpperCase())) {
			// This happens only when upper-casing changes nothing. Digits and underscores are
			// unchanged by case, so "A1_B" also becomes "a1_b" and then "A1B".
			ejbName = ejbName.toLowerCase();
		}
		
		// Convert the EJB name to class name:
		//  convert first character to upper case
		//  convert characters immediately following _ to upper case
		//  remove _ characters
		int ejbNameLen = ejbName.length();
		StringBuffer sb = new StringBuffer();
		// Walks the name once, skipping each underscore and upper-casing the character after it.
		for (int i = 0; i < ejbNameLen; i++) {
			char curChar = ejbName.charAt(i);
			
			// Convert first character to upper case
			if (i == 0) {
				curChar = Character.toUpperCase(curChar);
			}
			
			// When we see a _ character, remove it and convert next character to upper case
			if (curChar == '_') {
				// The index moves past the underscore here and the for loop moves it again. A
				// trailing underscore ends the loop without appending anything.
				if (++i >= ejbNameLen) {
					break;
				}
				// If the next character is also an underscore, it is kept as it is. "a__b"
				// therefore becomes "A_b", because the second underscore is consumed as the
				// character that follows.
				curChar = ejbName.charAt(i);
				curChar = Character.toUpperCase(curChar);
			}
			
			// Build class name
			sb.append(curChar);
		}

		return sb.toString();
	}
	
	/**
	 * Writes ejb-jar.xml for old-style beans always, and for EJB 3.0 beans only when a client JAR
	 * URI is configured. The header is picked by getEjbVersion(): "1.1" and "2.0" use a DOCTYPE,
	 * "2.1" uses the j2ee schema, and anything else uses the 3.0 javaee schema.
	 */
	private void createEjbJarXml(StringBuffer sb, IProgressMonitor monitor) {
		String clientJarUri = getClientJarUri();
		// An EJB 3.0 bean without a client JAR needs no ejb-jar.xml, because its annotations carry
		// the same information.
		if (isOldEjb() || (clientJarUri != null)) {
			// Generate ejb-jar.xml
			String ejbVersion = getEjbVersion();
			// Without a version no header can be chosen. The problem is logged and no file is
			// written.
			if (ejbVersion == null) {
				DtpraPlugin.logInternalErrorMessage("ejbVersion is null in NewDtpraClientEjbWizardPage1.createEjbJarXml"); //$NON-NLS-1$
				return;
			}
			// Resets the shared buffer before this descriptor starts.
			sb.setLength(0);
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$

			// String comparisons on the version text; any value other than the three listed falls
			// through to the 3.0 header.
			if (ejbVersion.equals("1.1")) { //$NON-NLS-1$
				sb.append("<!DOCTYPE ejb-jar PUBLIC\n"); //$NON-NLS-1$
				sb.append("  \"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 1.1//EN\"\n"); //$NON-NLS-1$
				sb.append("  \"http://java.sun.com/j2ee/dtds/ejb-jar_1_1.dtd\">\n"); //$NON-NLS-1$
				sb.append("<ejb-jar>\n"); //$NON-NLS-1$
			} else if (ejbVersion.equals("2.0")) { //$NON-NLS-1$
				sb.append("<!DOCTYPE ejb-jar PUBLIC\n"); //$NON-NLS-1$
				sb.append("  \"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 2.0//EN\"\n"); //$NON-NLS-1$
				sb.append("  \"http://java.sun.com/dtd/ejb-jar_2_0.dtd\">\n"); //$NON-NLS-1$
				sb.append("<ejb-jar>\n"); //$NON-NLS-1$
			} else if (ejbVersion.equals("2.1")) { //$NON-NLS-1$
				// From 2.1 on, the root element carries a version attribute and a schema location
				// instead of a DOCTYPE.
				sb.append("<ejb-jar version=\"2.1\"\n"); //$NON-NLS-1$
				sb.append("  xmlns=\"http://java.sun.com/xml/ns/j2ee\"\n"); //$NON-NLS-1$
				sb.append("  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"); //$NON-NLS-1$
				sb.append("  xsi:schemaLocation=\"http://java.sun.com/xml/ns/j2ee\n"); //$NON-NLS-1$
				sb.append("  http://java.sun.com/xml/ns/j2ee/ejb-jar_2_1.xsd\">\n"); //$NON-NLS-1$
			} else {
				// EJB 3.0 or above
				sb.append("<ejb-jar version=\"3.0\"\n"); //$NON-NLS-1$
				sb.append("  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"); //$NON-NLS-1$
				sb.append("  xmlns=\"http://java.sun.com/xml/ns/javaee\"\n"); //$NON-NLS-1$
				sb.append("  xmlns:ejb=\"http://java.sun.com/xml/ns/javaee/ejb-jar_3_0.xsd\"\n"); //$NON-NLS-1$
				sb.append("  xsi:schemaLocation=\"http://java.sun.com/xml/ns/javaee http://java.sun.com/xml/ns/javaee/ejb-jar_3_0.xsd\" >\n"); //$NON-NLS-1$
			}

			// Add the display-name
			String projectName = null;
			// display-name is the Eclipse project name. The element is left out when no Java
			// project or project is available.
			IJavaProject javaProject = getJavaProject();
			if (javaProject != null) {
				IProject project = javaProject.getProject();
				if (project != null) {
					projectName = project.getName();
				}
			}
			// The blank lines written around each section only affect layout.
			if (projectName != null) {
				sb.append('\n');
				sb.append("    <display-name>"); //$NON-NLS-1$
				sb.append(projectName);
				sb.append("</display-name>\n"); //$NON-NLS-1$
			}
			sb.append('\n');
			
			// Add the contents of the <enterprise-beans> section (later, we'll add
			// the <assembly-descriptor> section)
			if (isOldEjb()) {
				// Only old-style beans list the session bean here. An EJB 3.0 file contains just
				// the display name and the client JAR entry.
				sb.append("    <enterprise-beans>\n"); //$NON-NLS-1$
				sb.append("        <session>\n"); //$NON-NLS-1$

				// Add the <ejb-name>
				sb.append("            <ejb-name>"); //$NON-NLS-1$
				sb.append(getEjbName());
				sb.append("</ejb-name>\n"); //$NON-NLS-1$
	
				// Add the <home> element
				String remoteHomeInterface = fPage2.getRemoteHomeInterface();
				// home, remote, local-home and local are each written only when the second page
				// names that interface, in the element order the descriptor expects.
				if (remoteHomeInterface != null) {
					sb.append("            <home>"); //$NON-NLS-1$
					sb.append(remoteHomeInterface);
					sb.append("</home>\n"); //$NON-NLS-1$
				}
				
				// Add the <remote> element
				String remoteInterface = fPage2.getRemoteInterface();
				if (remoteInterface != null) {
					sb.append("            <remote>"); //$NON-NLS-1$
					sb.append(remoteInterface);
					sb.append("</remote>\n"); //$NON-NLS-1$
				}
				
				// Add the <local-home> element
				String localHomeInterface = fPage2.getLocalHomeInterface();
				if (localHomeInterface != null) {
					sb.append("            <local-home>"); //$NON-NLS-1$
					sb.append(localHomeInterface);
					sb.append("</local-home>\n"); //$NON-NLS-1$
				}
				
				// Add the <local> element
				String localInterface = fPage2.getLocalInterface();
				if (localInterface != null) {
					sb.append("            <local>"); //$NON-NLS-1$
					sb.append(localInterface);
					sb.append("</local>\n"); //$NON-NLS-1$
				}

				// Add the <ejb-class> element
				sb.append("            <ejb-class>"); //$NON-NLS-1$
				sb.append(getFullyQualifiedEjbClassName());
				sb.append("</ejb-class>\n"); //$NON-NLS-1$
				
				sb.append("            <session-type>Stateless</session-type>\n"); //$NON-NLS-1$
				// The same null test as in getTypeAnnotations picks the transaction type: null
				// gives Bean and anything else gives Container.
				String transactionAttribute = fPage2.getTransactionAttribute();
				// The value is read once and reused below to decide whether an assembly-descriptor
				// is written.
				if (transactionAttribute == null) {
					sb.append("            <transaction-type>Bean</transaction-type>\n"); //$NON-NLS-1$
				}
				else {
					sb.append("            <transaction-type>Container</transaction-type>\n"); //$NON-NLS-1$
				}
				
				// Declares the connector ConnectionFactory under the second page's resource
				// reference name. The generated getConnectionFactory looks it up as java:comp/env/
				// followed by that same name.
				sb.append("            <resource-ref>\n"); //$NON-NLS-1$
				sb.append("                <res-ref-name>"); //$NON-NLS-1$
				sb.append(fPage2.getDtpraResRefName());
				sb.append("</res-ref-name>\n"); //$NON-NLS-1$
				sb.append("                <res-type>javax.resource.cci.ConnectionFactory</res-type>\n"); //$NON-NLS-1$
				sb.append("                <res-auth>Container</res-auth>\n"); //$NON-NLS-1$
				sb.append("                <res-sharing-scope>Shareable</res-sharing-scope>\n"); //$NON-NLS-1$
				sb.append("            </resource-ref>\n"); //$NON-NLS-1$
				
				sb.append("        </session>\n"); //$NON-NLS-1$
				sb.append("    </enterprise-beans>\n"); //$NON-NLS-1$
				
				// Add the <assembly-descriptor>
				if (transactionAttribute != null) {
					// Only written for container-managed beans. Bean-managed beans set no
					// trans-attribute.
					sb.append('\n');
					sb.append("    <assembly-descriptor>\n"); //$NON-NLS-1$
					sb.append("        <container-transaction>\n"); //$NON-NLS-1$
					sb.append("            <method>\n"); //$NON-NLS-1$
					sb.append("                <ejb-name>"); //$NON-NLS-1$
					sb.append(getEjbName());
					sb.append("</ejb-name>\n"); //$NON-NLS-1$
					// The * method name applies the attribute to every method of the bean.
					sb.append("                <method-name>*</method-name>\n"); //$NON-NLS-1$
					sb.append("            </method>\n"); //$NON-NLS-1$
					sb.append("            <trans-attribute>"); //$NON-NLS-1$
					sb.append(transactionAttribute);
					sb.append("</trans-attribute>\n"); //$NON-NLS-1$
					sb.append("        </container-transaction>\n"); //$NON-NLS-1$
					sb.append("    </assembly-descriptor>\n"); //$NON-NLS-1$
				}
				sb.append('\n');
			}
			
			// Add <ejb-client-jar> section (if defined in component properties)
			if (clientJarUri != null) {
				// Comes after enterprise-beans and assembly-descriptor, just before the closing
				// ejb-jar tag.
				sb.append("    <ejb-client-jar>"); //$NON-NLS-1$
				sb.append(clientJarUri);
				sb.append("</ejb-client-jar>\n");		 //$NON-NLS-1$
				sb.append('\n');
			}
			sb.append("</ejb-jar>\n"); //$NON-NLS-1$
			sb.append('\n');
			// createDDFile decides where the descriptor is stored.
			createDDFile("ejb-jar.xml", sb.toString(), monitor); //$NON-NLS-1$
		}
	}

	/**
	 * Writes ibm-ejb-jar-bnd.xml for EJB 3.0 beans. It binds the session to a simple binding name
	 * equal to the EJB name, and binds the resource reference to the JNDI name from the second
	 * page.
	 */
	private void createIbmEjbJarBndXml(StringBuffer sb, IProgressMonitor monitor) {
		// Generate ibm-ejb-jar-bnd.xml
		sb.setLength(0);
		
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
		sb.append("<ejb-jar-bnd\n"); //$NON-NLS-1$
		sb.append("  xmlns=\"http://websphere.ibm.com/xml/ns/javaee\"\n"); //$NON-NLS-1$
		sb.append("  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"); //$NON-NLS-1$
		sb.append("  xsi:schemaLocation=\"http://websphere.ibm.com/xml/ns/javaee\n"); //$NON-NLS-1$
		sb.append("  http://websphere.ibm.com/xml/ns/javaee/ibm-ejb-jar-bnd_1_0.xsd\" version=\"1.0\">\n"); //$NON-NLS-1$
		sb.append("    <!--\n"); //$NON-NLS-1$
		sb.append("    ** "); //$NON-NLS-1$
		sb.append(Messages.NewDtpraClientEjbWizardPage1_simple_binding_name_should_match_jndi_comment);
		sb.append("\n"); //$NON-NLS-1$
		sb.append("    -->\n"); //$NON-NLS-1$
		// The EJB name is written twice, as the session name and as the simple binding name,
		// matching the mappedName in the @Stateless annotation.
		sb.append("    <session name=\"");		 //$NON-NLS-1$
		sb.append(getEjbName());
		sb.append("\" simple-binding-name=\"");			 //$NON-NLS-1$
		sb.append(getEjbName());
		sb.append("\">\n"); //$NON-NLS-1$
		// Maps the resource reference declared in the bean to the connector's JNDI name.
		sb.append("        <resource-ref name=\"");		 //$NON-NLS-1$
		sb.append(fPage2.getDtpraResRefName());
		sb.append("\" binding-name=\"");		 //$NON-NLS-1$
		sb.append(fPage2.getDtpraJndiName());
		sb.append("\"/>\n"); //$NON-NLS-1$
		sb.append("    </session>\n"); //$NON-NLS-1$
		sb.append("</ejb-jar-bnd>\n"); //$NON-NLS-1$

		createDDFile("ibm-ejb-jar-bnd.xml", sb.toString(), monitor); //$NON-NLS-1$
	}

	/**
	 * Writes jboss.xml for both EJB styles. It names the session, gives it a jndi-name when it has
	 * a remote interface, and maps the resource reference.
	 */
	private void createJbossXml(StringBuffer sb, IProgressMonitor monitor) {
		// Generate jboss.xml
		sb.setLength(0);
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
		sb.append("<!DOCTYPE jboss PUBLIC \"-//JBoss//DTD JBOSS 4.2//EN\"\n"); //$NON-NLS-1$
		sb.append("  \"http://www.jboss.org/j2ee/dtd/jboss_4_2.dtd\">\n"); //$NON-NLS-1$
		sb.append('\n');
		sb.append("<jboss>\n"); //$NON-NLS-1$
		sb.append("    <enterprise-beans>\n"); //$NON-NLS-1$
		sb.append("        <session>\n"); //$NON-NLS-1$
		sb.append("            <ejb-name>"); //$NON-NLS-1$
		sb.append(getEjbName());
		sb.append("</ejb-name>\n"); //$NON-NLS-1$
		// The bean's own jndi-name entry is written only when the second page names a remote
		// interface.
		String remoteInterface = fPage2.getRemoteInterface();
		if (remoteInterface != null) {
			sb.append("            <!--\n"); //$NON-NLS-1$
			sb.append("            ** "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_jndi_name_should_match_jndi_comment);
			sb.append("\n"); //$NON-NLS-1$
			sb.append("            -->\n"); //$NON-NLS-1$
			sb.append("            <jndi-name>"); //$NON-NLS-1$
			sb.append(getEjbName());
			sb.append("</jndi-name>\n"); //$NON-NLS-1$
		}
		sb.append("            <resource-ref>\n"); //$NON-NLS-1$
		sb.append("                <res-ref-name>"); //$NON-NLS-1$
		sb.append(fPage2.getDtpraResRefName());
		sb.append("</res-ref-name>\n"); //$NON-NLS-1$
		// The resource JNDI name gets the prefix "java:/". For example, a JNDI name of "eis/Dtp"
		// is written as "java:/eis/Dtp".
		sb.append("                <jndi-name>java:/"); //$NON-NLS-1$
		sb.append(fPage2.getDtpraJndiName());
		sb.append("</jndi-name>\n"); //$NON-NLS-1$
		sb.append("            </resource-ref>\n"); //$NON-NLS-1$
		sb.append("        </session>\n"); //$NON-NLS-1$
		sb.append("    </enterprise-beans>\n"); //$NON-NLS-1$
		sb.append("</jboss>\n"); //$NON-NLS-1$

		createDDFile("jboss.xml", sb.toString(), monitor); //$NON-NLS-1$
	}

	private void createLocalBusinessInterface(StringBuffer sb, IProgressMonitor monitor) {
		String interfaceName = fPage2.getLocalInterface();
		if (interfaceName != null) {
			// Splits the fully qualified name, for example "com.x.OrderLocal" into package "com.x"
			// and type "OrderLocal".
			String packageName = DtpraPlugin.getPackageFromFullyQualifiedTypeName(interfaceName);
			String typeName = DtpraPlugin.getTypeFromFullyQualifiedTypeName(interfaceName);
			sb.setLength(0);
			sb.append("package "); //$NON-NLS-1$
			sb.append(packageName);
			sb.append(";\n\n"); //$NON-NLS-1$
			sb.append("import javax.ejb.Local;\n\n"); //$NON-NLS-1$
			sb.append("/**\n"); //$NON-NLS-1$
			// Wraps the bean class name in {@link}. The name is simple when the interface shares
			// the bean's package and fully qualified otherwise, so the Javadoc link resolves
			// without an import.
			String argument = new StringBuilder("{@link ").append(getSimplestEjbClassName(packageName)).append("}").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			String comment = DtpraPlugin.format(Messages.NewDtpraClientEjbWizardPage1_local_business_interface_comment, argument);
			sb.append(" * "); //$NON-NLS-1$
			sb.append(comment);
			sb.append("\n"); //$NON-NLS-1$
			sb.append(" */\n"); //$NON-NLS-1$
			sb.append("@Local\n"); //$NON-NLS-1$
			sb.append("public interface "); //$NON-NLS-1$
			sb.append(typeName);
			sb.append(" {\n\n"); //$NON-NLS-1$
			// Uses the project's configured task tag, so the comment shows up in the task list.
			String todoTaskStr = DtpraPlugin.getTodoTaskTag(getJavaProject());
			sb.append("    // "); //$NON-NLS-1$
			sb.append(todoTaskStr);
			sb.append(": "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_Define_business_methods_here_comment);
			sb.append("\n\n"); //$NON-NLS-1$
			sb.append("}\n"); //$NON-NLS-1$

			// A null file means the write failed or was skipped, and nothing is queued for the
			// editor.
			IFile interfaceFile = createInterfaceFile(interfaceName, sb.toString(), monitor);
			if (interfaceFile != null) {
				addFileToOpenInEditor(interfaceFile);
			}
		}
	}

	/**
	 * Writes the old-style local component interface, which extends EJBLocalObject. It uses the
	 * same layout and Javadoc link rules as the business interface writers.
	 */
	private void createLocalComponentInterface(StringBuffer sb, IProgressMonitor monitor) {
		String interfaceName = fPage2.getLocalInterface();
		if (interfaceName != null) {
			String packageName = DtpraPlugin.getPackageFromFullyQualifiedTypeName(interfaceName);
			String typeName = DtpraPlugin.getTypeFromFullyQualifiedTypeName(interfaceName);
			sb.setLength(0);
			sb.append("package "); //$NON-NLS-1$
			sb.append(packageName);
			sb.append(";\n\n"); //$NON-NLS-1$
			sb.append("import javax.ejb.EJBLocalObject;\n\n"); //$NON-NLS-1$
			sb.append("/**\n"); //$NON-NLS-1$
			String argument = new StringBuilder("{@link ").append(getSimplestEjbClassName(packageName)).append("}").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			String comment = DtpraPlugin.format(Messages.NewDtpraClientEjbWizardPage1_local_component_interface_comment, argument);
			sb.append(" * "); //$NON-NLS-1$
			sb.append(comment);
			sb.append("\n"); //$NON-NLS-1$
			sb.append(" */\n"); //$NON-NLS-1$
			sb.append("public interface "); //$NON-NLS-1$
			sb.append(typeName);
			sb.append(" extends EJBLocalObject {\n\n"); //$NON-NLS-1$
			String todoTaskStr = DtpraPlugin.getTodoTaskTag(getJavaProject());
			sb.append("    // "); //$NON-NLS-1$
			sb.append(todoTaskStr);
			sb.append(": "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_Define_business_methods_here_comment);
			sb.append("\n\n"); //$NON-NLS-1$
			sb.append("}\n"); //$NON-NLS-1$

			IFile interfaceFile = createInterfaceFile(interfaceName, sb.toString(), monitor);
			if (interfaceFile != null) {
				addFileToOpenInEditor(interfaceFile);
			}
		}
	}

	/**
	 * Writes the old-style local home interface, which extends EJBLocalHome and has one create()
	 * method returning the local component interface.
	 */
	private void createLocalHomeInterface(StringBuffer sb, IProgressMonitor monitor) {
		String interfaceName = fPage2.getLocalHomeInterface();
		if (interfaceName != null) {
			String packageName = DtpraPlugin.getPackageFromFullyQualifiedTypeName(interfaceName);
			String typeName = DtpraPlugin.getTypeFromFullyQualifiedTypeName(interfaceName);
			// The return type is the local interface name, made simple when it shares this home
			// interface's package.
			String simplestLocalTypeName = fPage2.getSimplestLocalInterface(packageName);
			String simplestEjbClassName = getSimplestEjbClassName(packageName);
			sb.setLength(0);
			sb.append("package "); //$NON-NLS-1$
			sb.append(packageName);
			sb.append(";\n\n"); //$NON-NLS-1$
			sb.append("import javax.ejb.CreateException;\n"); //$NON-NLS-1$
			sb.append("import javax.ejb.EJBLocalHome;\n\n"); //$NON-NLS-1$
			sb.append("/**\n"); //$NON-NLS-1$
			String argument = new StringBuilder("{@link ").append(simplestEjbClassName).append("}").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			String comment = DtpraPlugin.format(Messages.NewDtpraClientEjbWizardPage1_local_home_interface_comment, argument);
			sb.append(" * "); //$NON-NLS-1$
			sb.append(comment);
			sb.append("\n"); //$NON-NLS-1$
			sb.append(" */\n"); //$NON-NLS-1$
			sb.append("public interface "); //$NON-NLS-1$
			sb.append(typeName);
			sb.append(" extends EJBLocalHome {\n\n"); //$NON-NLS-1$
			// create() throws only CreateException, because local homes do not use
			// RemoteException.
			sb.append("    public "); //$NON-NLS-1$
			sb.append(simplestLocalTypeName);
			sb.append(" create() throws CreateException;\n\n"); //$NON-NLS-1$
			sb.append("}\n"); //$NON-NLS-1$

			IFile interfaceFile = createInterfaceFile(interfaceName, sb.toString(), monitor);
			if (interfaceFile != null) {
				addFileToOpenInEditor(interfaceFile);
			}
		}
	}


	private void createRemoteBusinessInterface(StringBuffer sb, IProgressMonitor monitor) {
		String interfaceName = fPage2.getRemoteInterface();
		if (interfaceName != null) {
			String packageName = DtpraPlugin.getPackageFromFullyQualifiedTypeName(interfaceName);
			String typeName = DtpraPlugin.getTypeFromFullyQualifiedTypeName(interfaceName);
			sb.setLength(0);
			sb.append("package "); //$NON-NLS-1$
			sb.append(packageName);
			sb.append(";\n\n"); //$NON-NLS-1$
			sb.append("import javax.ejb.Remote;\n\n"); //$NON-NLS-1$
			sb.append("/**\n"); //$NON-NLS-1$
			String argument = new StringBuilder("{@link ").append(getSimplestEjbClassName(packageName)).append("}").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			String comment = DtpraPlugin.format(Messages.NewDtpraClientEjbWizardPage1_remote_business_interface_comment, argument);
			sb.append(" * "); //$NON-NLS-1$
			sb.append(comment);
			sb.append("\n"); //$NON-NLS-1$
			sb.append(" */\n"); //$NON-NLS-1$
			// The annotation carries the remote view, so the interface extends nothing.
			sb.append("@Remote\n"); //$NON-NLS-1$
			sb.append("public interface "); //$NON-NLS-1$
			sb.append(typeName);
			sb.append(" {\n\n"); //$NON-NLS-1$
			String todoTaskStr = DtpraPlugin.getTodoTaskTag(getJavaProject());
			sb.append("    // "); //$NON-NLS-1$
			sb.append(todoTaskStr);
			sb.append(": "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_Define_business_methods_here_comment);
			sb.append("\n\n"); //$NON-NLS-1$
			sb.append("}\n"); //$NON-NLS-1$
			
			IFile interfaceFile = createInterfaceFile(interfaceName, sb.toString(), monitor);
			if (interfaceFile != null) {
				addFileToOpenInEditor(interfaceFile);
			}
		}
	}

	/**
	 * Writes the old-style remote component interface, which extends EJBObject. It is skipped when
	 * the second page names no remote interface.
	 */
	private void createRemoteComponentInterface(StringBuffer sb, IProgressMonitor monitor) {
		String interfaceName = fPage2.getRemoteInterface();
		if (interfaceName != null) {
			String packageName = DtpraPlugin.getPackageFromFullyQualifiedTypeName(interfaceName);
			String typeName = DtpraPlugin.getTypeFromFullyQualifiedTypeName(interfaceName);
			sb.setLength(0);
			sb.append("package "); //$NON-NLS-1$
			sb.append(packageName);
			sb.append(";\n\n"); //$NON-NLS-1$
			sb.append("import javax.ejb.EJBObject;\n\n"); //$NON-NLS-1$
			sb.append("/**\n"); //$NON-NLS-1$
			String argument = new StringBuilder("{@link ").append(getSimplestEjbClassName(packageName)).append("}").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			String comment = DtpraPlugin.format(Messages.NewDtpraClientEjbWizardPage1_remote_component_interface_comment, argument);
			sb.append(" * "); //$NON-NLS-1$
			sb.append(comment);
			sb.append("\n"); //$NON-NLS-1$
			sb.append(" */\n"); //$NON-NLS-1$
			sb.append("public interface "); //$NON-NLS-1$
			sb.append(typeName);
			sb.append(" extends EJBObject {\n\n"); //$NON-NLS-1$
			String todoTaskStr = DtpraPlugin.getTodoTaskTag(getJavaProject());
			sb.append("    // "); //$NON-NLS-1$
			sb.append(todoTaskStr);
			sb.append(": "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_Define_business_methods_here_comment);
			sb.append("\n\n"); //$NON-NLS-1$
			sb.append("}\n"); //$NON-NLS-1$
			
			IFile interfaceFile = createInterfaceFile(interfaceName, sb.toString(), monitor);
			if (interfaceFile != null) {
				addFileToOpenInEditor(interfaceFile);
			}
		}
	}

	/**
	 * Writes the old-style remote home interface, which extends EJBHome and has one create()
	 * method returning the remote component interface.
	 */
	private void createRemoteHomeInterface(StringBuffer sb, IProgressMonitor monitor) {
		String interfaceName = fPage2.getRemoteHomeInterface();
		if (interfaceName != null) {
			String packageName = DtpraPlugin.getPackageFromFullyQualifiedTypeName(interfaceName);
			String typeName = DtpraPlugin.getTypeFromFullyQualifiedTypeName(interfaceName);
			// Resolved against this home interface's package, as is the bean class name in the
			// Javadoc link.
			String simplestRemoteTypeName = fPage2.getSimplestRemoteInterface(packageName);
			String simplestEjbClassName = getSimplestEjbClassName(packageName);
			sb.setLength(0);
			sb.append("package "); //$NON-NLS-1$
			sb.append(packageName);
			sb.append(";\n\n"); //$NON-NLS-1$
			sb.append("import java.rmi.RemoteException;\n"); //$NON-NLS-1$
			sb.append("import javax.ejb.CreateException;\n"); //$NON-NLS-1$
			sb.append("import javax.ejb.EJBHome;\n\n"); //$NON-NLS-1$
			sb.append("/**\n"); //$NON-NLS-1$
			String argument = new StringBuilder("{@link ").append(simplestEjbClassName).append("}").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			String comment = DtpraPlugin.format(Messages.NewDtpraClientEjbWizardPage1_remote_home_interface_comment, argument);
			sb.append(" * "); //$NON-NLS-1$
			sb.append(comment);
			sb.append("\n"); //$NON-NLS-1$
			sb.append(" */\n"); //$NON-NLS-1$
			sb.append("public interface "); //$NON-NLS-1$
			sb.append(typeName);
			sb.append(" extends EJBHome {\n\n"); //$NON-NLS-1$
			sb.append("    public "); //$NON-NLS-1$
			sb.append(simplestRemoteTypeName);
			// Unlike the local home, remote create() also declares RemoteException.
			sb.append(" create() throws RemoteException, CreateException;\n\n"); //$NON-NLS-1$
			sb.append("}\n"); //$NON-NLS-1$

			IFile interfaceFile = createInterfaceFile(interfaceName, sb.toString(), monitor);
			if (interfaceFile != null) {
				addFileToOpenInEditor(interfaceFile);
			}
		}
	}
	
	/**
	 * Writes weblogic-ejb-jar.xml for both EJB styles. It maps the bean's resource reference to
	 * the JNDI name from the second page.
	 */
	private void createWeblogicEjbJarXml(StringBuffer sb, IProgressMonitor monitor) {
		// Generate weblogic-ejb-jar.xml
		sb.setLength(0);
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
		sb.append("<weblogic-ejb-jar\n"); //$NON-NLS-1$
		sb.append("  xmlns=\"http://www.bea.com/ns/weblogic/90\"\n"); //$NON-NLS-1$
		sb.append("  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"); //$NON-NLS-1$
		sb.append("  xsi:schemaLocation=\"http://www.bea.com/ns/weblogic/90\n"); //$NON-NLS-1$
		sb.append("  http://www.bea.com/ns/weblogic/90/weblogic-ejb-jar.xsd\">\n"); //$NON-NLS-1$
		sb.append('\n');
		sb.append("    <weblogic-enterprise-bean>\n"); //$NON-NLS-1$
		sb.append("        <ejb-name>"); //$NON-NLS-1$
		sb.append(getEjbName());
		sb.append("</ejb-name>\n"); //$NON-NLS-1$
		sb.append("        <resource-description>\n"); //$NON-NLS-1$
		sb.append("            <res-ref-name>"); //$NON-NLS-1$
		sb.append(fPage2.getDtpraResRefName());
		sb.append("</res-ref-name>\n"); //$NON-NLS-1$
		// The JNDI name is written with no prefix, unlike the "java:/" form used in jboss.xml.
		sb.append("            <jndi-name>"); //$NON-NLS-1$
		sb.append(fPage2.getDtpraJndiName());
		sb.append("</jndi-name>\n"); //$NON-NLS-1$
		sb.append("        </resource-description>\n"); //$NON-NLS-1$
		sb.append("    </weblogic-enterprise-bean>\n"); //$NON-NLS-1$
		sb.append('\n');
		sb.append("</weblogic-ejb-jar>\n"); //$NON-NLS-1$
		createDDFile("weblogic-ejb-jar.xml", sb.toString(), monitor); //$NON-NLS-1$
	}
	
	/**
	 * Runs on every edit of the EJB name. It validates the name, copies the derived class name
	 * into the type name field when the name is valid, and then goes through handleFieldChanged to
	 * refresh the page status.
	 */
	private void ejbNameFieldChanged() {
		fEjbNameStatus = ejbNameChanged();
		// An invalid name leaves the type name as it was, so a half-typed or bad name never
		// overwrites it.
		if ((fEjbNameStatus.getSeverity() != IStatus.ERROR) && (fEjbNameStatus.getSeverity() != IStatus.CANCEL)) {
			String ejbName = getEjbName();
			// For example, typing "ORDER_SERVICE" sets the type name to "OrderService". The true
			// argument lets the user still edit the type name afterwards.
			setTypeName(convertEjbNameToClassName(ejbName), true);
		}
		
		// handleFieldChanged validates the name again and updates the status. Setting the type
		// name above may also have triggered its own handling.
		handleFieldChanged(EJB_NAME_FIELD);
	}

	/**
	 * Generates the public businessMethod skeleton, in one of three transaction modes taken from
	 * the second page: bean-managed XA, bean-managed local, or container-managed. In each mode it
	 * opens a connection, runs one exchange and closes the connection in a finally block.
	 */
	private void generateBusinessMethodCode(IType type, ImportsManager imports, IProgressMonitor monitor, StringBuffer sb) throws JavaModelException {
		SubMonitor progress = SubMonitor.convert(monitor, Messages.NewDtpraClientEjbWizardPage1_Creating_businessMethod_progress, 100);
		
		sb.setLength(0);
		// Every mode wraps any exception in EJBException, so the import is added up front.
		String ejbExceptionStr = imports.addImport("javax.ejb.EJBException"); //$NON-NLS-1$
		String todoTaskStr = DtpraPlugin.getTodoTaskTag(getJavaProject());
		
		// Add businessMethod() method
		sb.append(getLineDelimiter());
		sb.append(getLineDelimiter());
		sb.append("// "); //$NON-NLS-1$
		sb.append(todoTaskStr);
		sb.append(": "); //$NON-NLS-1$
		sb.append(Messages.NewDtpraClientEjbWizardPage1_businessMethod_method_comment);
		sb.append(getLineDelimiter());
		sb.append("public void businessMethod() {"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		// The XA branch begins fUserTransaction before getConnection, so the connection is
		// obtained inside the running transaction.
		if (fPage2.isBeanManagedXaTransaction()) {
			// BMT XA transactions
			sb.append("    boolean transactionCompleted = false;"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("    try {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			// fUserTransaction exists only in this mode. generateFields declares it under the same
			// isBeanManagedXaTransaction test.
			sb.append("        fUserTransaction.begin();"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        // "); //$NON-NLS-1$
			sb.append(todoTaskStr);
			sb.append(": "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_two_phase_commit_comment);
			sb.append(getLineDelimiter());
			sb.append("        // "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_Access_additional_between_begin_and_commit_comment);
			sb.append(getLineDelimiter());
			sb.append("        getConnection();"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
		}
		else if (fPage2.isBeanManagedNonXaTransaction()) {
			// Local (non XA) transactions
			String localTransactionStr = imports.addImport("javax.resource.cci.LocalTransaction"); //$NON-NLS-1$
			// localTransaction starts out null. The finally block uses a non-null value to detect
			// a commit that was never reached.
			sb.append("    "); //$NON-NLS-1$
			sb.append(localTransactionStr);
			sb.append(" localTransaction = null;"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("    try {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        getConnection();"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			// The local transaction comes from the connection, so getConnection has to run first
			// in this mode.
			sb.append("        localTransaction = fConnection.getLocalTransaction();"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        localTransaction.begin();"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
		}
		else {
			// Container managed transactions
			sb.append("    try {"); //$NON-NLS-1$
			// In container-managed mode the code only opens the connection; the container begins
			// and ends the transaction.
			sb.append(getLineDelimiter());
			sb.append("        // "); //$NON-NLS-1$
			sb.append(todoTaskStr);
			sb.append(": "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_two_phase_commit_comment);
			sb.append(getLineDelimiter());
			sb.append("        // "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_Access_additional_from_this_method_comment);
			sb.append(getLineDelimiter());
			sb.append("        getConnection();"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
		}

		// Add method call specific to interaction type
		if (isConversational()) {
			// Picks the exchange helper that matches what generateProcessConversationCode or
			// generateProcessCallResponseCode emitted, because both use the same isConversational
			// test.
			sb.append("        processConversation();"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
		}
		else {
			sb.append("        processCallResponse();"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
		}

		// Complete the transaction (if transaction control is not the responsibility of the container)
		if (fPage2.isBeanManagedXaTransaction()) {
			// BMT XA transactions
			sb.append("        // "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_close_before_commit_comment);
			sb.append(getLineDelimiter());
			// In XA mode the connection is closed before commit. The finally block calls
			// closeConnection again, which is harmless because that method nulls its fields.
			sb.append("        closeConnection();"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        fUserTransaction.commit();"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			// Set only after a successful commit. The finally block rolls back whenever this flag
			// is still false.
			sb.append("        transactionCompleted = true;"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
		}
		else if (fPage2.isBeanManagedNonXaTransaction()) {
			// Local (non XA) transactions
			sb.append("        // "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_close_after_commit_comment);
			sb.append(getLineDelimiter());
			// In local mode the connection stays open through commit, and it is closed later in
			// the finally block.
			sb.append("        localTransaction.commit();"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			// Clearing the reference after commit stops the finally block from rolling back a
			// committed transaction.
			sb.append("        localTransaction = null;"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
		}
		
		// Catch all exceptions
		sb.append("    } catch (Exception e) {"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		// Any failure in the try block is rethrown as EJBException with the original cause.
		sb.append("        throw new "); //$NON-NLS-1$
		sb.append(ejbExceptionStr);
		sb.append("(e);"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		
		// Do cleanup for all transaction types
		sb.append("    } finally {"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		// Rolls back the local transaction when the commit above was not reached. A rollback
		// failure is ignored so that the connection still gets closed.
		if (fPage2.isBeanManagedNonXaTransaction()) {
			// Rollback transaction in case we had to exit prematurely before either
			// of the commit()'s above
			sb.append("        if (localTransaction != null) {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("            try {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("                localTransaction.rollback();"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("            } catch (Exception e) {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("            }"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        }"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
		}
		// Runs in every mode, so fInteraction and fConnection are released even after an
		// exception.
		sb.append("        closeConnection();"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		// XA rollback comes after the connection has been closed, and only when
		// transactionCompleted is still false.
		if (fPage2.isBeanManagedXaTransaction()) {
			// Rollback transaction in case we had to exit prematurely before
			// the commit() above
			sb.append("        if (! transactionCompleted) {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("            try {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("                fUserTransaction.rollback();"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("            } catch (Exception e) {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("            }"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        }"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
		}
		sb.append("    }"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		sb.append("}"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		// Appended after the fields and ejbCreate, before the section produced by
		// generateSessionBeanStubs.
		type.createMethod(sb.toString(), null, false, progress.newChild(100, SubMonitor.SUPPRESS_NONE));
	}

	/**
	 * Generates closeConnection, which closes the interaction and then the connection, each in its
	 * own try block. A failure closing the interaction therefore still lets the connection close.
	 */
	private void generateCloseConnectionCode(IType type, ImportsManager imports, IProgressMonitor monitor, StringBuffer sb) throws JavaModelException {
		SubMonitor progress = SubMonitor.convert(monitor, Messages.NewDtpraClientEjbWizardPage1_Creating_closeConnection_comment, 100);

		sb.setLength(0);
		
		// Add closeConnection() method
		sb.append(getLineDelimiter());
		sb.append(getLineDelimiter());
		sb.append("/**"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		sb.append(" * "); //$NON-NLS-1$
		sb.append(Messages.NewDtpraClientEjbWizardPage1_closeConnection_method_comment);
		sb.append(getLineDelimiter());
		sb.append(" * "); //$NON-NLS-1$
		sb.append(Messages.NewDtpraClientEjbWizardPage1_method_called_every_request_comment);
		sb.append(getLineDelimiter());
		sb.append(" */"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		sb.append("private void closeConnection() {"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		sb.append("    try {"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		// The null checks make a second call harmless, for example the repeated call in XA mode or
		// a call after getConnection failed part way.
		sb.append("        if (fInteraction != null) {"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		sb.append("            fInteraction.close();"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		sb.append("        }"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		sb.append("    } catch (Exception e) {"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		sb.append("    }"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		// The field is nulled even if close() threw, so the next getConnection starts from a clean
		// state.
		sb.append("    fInteraction = null;"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		// The connection is closed after the interaction, because the interaction was created from
		// it.
		sb.append("    try {"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		sb.append("        if (fConnection != null) {"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		sb.append("            fConnection.close();"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		sb.append("        }"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		sb.append("    } catch (Exception e) {"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		sb.append("    }"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		// Nulled for the same reason as fInteraction.
		sb.append("    fConnection = null;"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		sb.append("}"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		// Emitted last, so it ends the generated class.
		type.createMethod(sb.toString(), null, false, progress.newChild(100, SubMonitor.SUPPRESS_NONE));
	}

	private void generateCreateRecordsCode(IType type, ImportsManager imports, IProgressMonitor monitor, StringBuffer sb) throws JavaModelException {
		SubMonitor progress = SubMonitor.convert(monitor, Messages.NewDtpraClientEjbWizardPage1_Creating_createRecords_progress, 100);
		sb.setLength(0);
		
		// Add header for method area
		sb.append(getLineDelimiter());
		sb.append(getLineDelimiter());
		sb.append(getLineDelimiter());
		// The banner is part of the method source, so it appears just above createRecords in the
		// generated class.
		sb.append("//"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		sb.append("// ------------------------- "); //$NON-NLS-1$
		sb.append(Messages.NewDtpraClientEjbWizardPage1_Private_helper_methods_comment);
		sb.append(" -------------------------"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		sb.append("//"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		
		// Add createRecords() method
		sb.append(getLineDelimiter());
		sb.append(getLineDelimiter());
		sb.append("/**"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		sb.append(" * "); //$NON-NLS-1$
		sb.append(Messages.NewDtpraClientEjbWizardPage1_createRecords_method_comment);
		sb.append(getLineDelimiter());
		sb.append(" * "); //$NON-NLS-1$
		sb.append(Messages.NewDtpraClientEjbWizardPage1_method_called_once_at_creation_comment);
		sb.append(getLineDelimiter());
		sb.append(" */"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		// Old-style beans declare CreateException, so ejbCreate can pass a record construction
		// failure to the container.
		if (isOldEjb()) {
			// Old EJB version
			String createExceptionStr = imports.addImport("javax.ejb.CreateException"); //$NON-NLS-1$
			sb.append("private void createRecords() throws "); //$NON-NLS-1$
			sb.append(createExceptionStr);
			sb.append(" {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
		} else {
			// EJB version 3.0 or above
			sb.append("@SuppressWarnings(\"unused\")"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			// In EJB 3.0 the method is private and only the container calls it, through
			// @PostConstruct. The unused warning suppressed just above would otherwise appear in
			// the generated class.
			String postConstructStr = imports.addImport("javax.annotation.PostConstruct"); //$NON-NLS-1$
			sb.append("@"); //$NON-NLS-1$
			sb.append(postConstructStr);
			sb.append(getLineDelimiter());
			sb.append("private void createRecords() {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
		}
		sb.append("    try {"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		sb.append("        // "); //$NON-NLS-1$
		String todoTaskStr = DtpraPlugin.getTodoTaskTag(getJavaProject());
		sb.append(todoTaskStr);
		sb.append(": "); //$NON-NLS-1$
		sb.append(Messages.NewDtpraClientEjbWizardPage1_Create_data_records_comment);
		sb.append(getLineDelimiter());

		// List all data records
		List<String> dtpRecords = getDtpRecords();
		Iterator<String> it = dtpRecords.iterator();
		int recordCounter = 1;
		while (it.hasNext()) {
			// Importing each record class lets its simple name be used in the new expression
			// whenever addImport allows it.
			String dtpRecordStr = imports.addImport(it.next());
			sb.append("        fDataRecord"); //$NON-NLS-1$
			sb.append(recordCounter++);
			sb.append(" = new "); //$NON-NLS-1$
			sb.append(dtpRecordStr);
			sb.append("();"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
		}

		// Catch exceptions if they occur
		sb.append("    } catch (Exception e) {"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		
		// The old style wraps the cause in a new CreateException using initCause, because this
		// form builds it with no arguments.
		if (isOldEjb()) {
			// Old EJB version
			String createExceptionStr = imports.addImport("javax.ejb.CreateException"); //$NON-NLS-1$
			sb.append("        "); //$NON-NLS-1$
			sb.append(createExceptionStr);
			sb.append(" ce = new "); //$NON-NLS-1$
			sb.append(createExceptionStr);
			sb.append("();"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        ce.initCause(e);"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        throw (ce);"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
		} else {
			// EJB version 3.0 or above
			String ejbExceptionStr = imports.addImport("javax.ejb.EJBException"); //$NON-NLS-1$
			// EJB 3.0 prints the stack trace, then rethrows as EJBException, which an unchecked
			// callback method can throw.
			sb.append("        e.printStackTrace();"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        throw new "); //$NON-NLS-1$
			sb.append(ejbExceptionStr);
			sb.append("(e);"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
		}
		sb.append("    }"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		sb.append("}"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		// Placed directly after generateCreateRecordsCode's banner, ahead of the connection
		// helpers.
		type.createMethod(sb.toString(), null, false, progress.newChild(100, SubMonitor.SUPPRESS_NONE));
	}

	/**
	 * Emits every field declaration of the bean in one createField call. These are the connector
	 * objects, the optional user transaction and one fDataRecordN for each selected record class,
	 * and the method generators that follow refer to all of them by name.
	 */
	private void generateFields(IType type, ImportsManager imports, IProgressMonitor monitor, StringBuffer sb) throws JavaModelException {
		SubMonitor progress = SubMonitor.convert(monitor, Messages.NewDtpraClientEjbWizardPage1_Creating_fields_progress, 100);
		// Stays "" on the old path. It only gets the @Resource name in the EJB 3.0 branch, which
		// is also the only branch that uses it below.
		String resourceStr = ""; //$NON-NLS-1$
		sb.setLength(0);
		
		// Add fields for high-level connector classes
		if (isOldEjb()) {
			// Old EJB version
			sb.append("private static final long serialVersionUID = 1L;"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append(getLineDelimiter());
			// fSessionContext exists only for old-style beans. The generated getUserTransaction
			// reads it outside the isWebLogic branch, and that method is also generated only for
			// old-style beans.
			String sessionContextStr = imports.addImport("javax.ejb.SessionContext"); //$NON-NLS-1$
			sb.append("private "); //$NON-NLS-1$
			sb.append(sessionContextStr);
			sb.append(" fSessionContext;"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
		} else {
			// EJB version 3.0 or above
			resourceStr = imports.addImport("javax.annotation.Resource"); //$NON-NLS-1$
			sb.append("// "); //$NON-NLS-1$
			// In EJB 3.0 the annotation injects fConnectionFactory under the same resource
			// reference name used in the descriptors. Old-style beans look it up in
			// getConnectionFactory instead.
			sb.append(Messages.NewDtpraClientEjbWizardPage1_inject_fConnectionFactory_comment);
			sb.append(getLineDelimiter());
			sb.append("@"); //$NON-NLS-1$
			sb.append(resourceStr);
			sb.append("(name=\""); //$NON-NLS-1$
			// The name is pasted into a Java string literal exactly as the second page returns it.
			sb.append(fPage2.getDtpraResRefName());
			sb.append("\")"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
		}

		// This field is declared in both EJB styles; only how it gets filled differs.
		String connectionFactoryStr = imports.addImport("javax.resource.cci.ConnectionFactory"); //$NON-NLS-1$
		sb.append("private "); //$NON-NLS-1$
		sb.append(connectionFactoryStr);
		sb.append(" fConnectionFactory;"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		
		// The user transaction field exists only in bean-managed XA mode, which is the only mode
		// whose generated code uses it.
		if (fPage2.isBeanManagedXaTransaction()) {
			// BMT XA transactions
			if (! isOldEjb()) {
				// EJB version 3.0 or above
				sb.append("// "); //$NON-NLS-1$
				sb.append(Messages.NewDtpraClientEjbWizardPage1_inject_fUserTransaction_comment);
				sb.append(getLineDelimiter());
				// A bare @Resource lets the container inject the UserTransaction by the field's
				// type. The guard above ensures resourceStr is already set here.
				sb.append("@"); //$NON-NLS-1$
				sb.append(resourceStr);
				sb.append(getLineDelimiter());
			}
			// Old-style beans get no annotation here; the generated getUserTransaction sets this
			// field instead.
			String userTransactionStr = imports.addImport("javax.transaction.UserTransaction"); //$NON-NLS-1$
			sb.append("private "); //$NON-NLS-1$
			sb.append(userTransactionStr);
			sb.append(" fUserTransaction;"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
		}
		
		// fConnection and fInteraction start out null. getConnection sets them and closeConnection
		// clears them.
		String connectionStr = imports.addImport("javax.resource.cci.Connection"); //$NON-NLS-1$
		sb.append("private "); //$NON-NLS-1$
		sb.append(connectionStr);
		sb.append(" fConnection;"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		
		// This import is also requested by generateGetConnectionCode for its cast; requesting the
		// same import again returns the same name.
		String dtpInteractionStr = imports.addImport("com.fenrenix.dtp.connector.DtpInteraction"); //$NON-NLS-1$
		sb.append("private "); //$NON-NLS-1$
		sb.append(dtpInteractionStr);
		sb.append(" fInteraction;"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		
		// The interaction spec and message spec are created once per bean and reused on every
		// request. getConnection resets the message spec each time.
		String dtpInteractionSpecStr = imports.addImport("com.fenrenix.dtp.connector.DtpInteractionSpec"); //$NON-NLS-1$
		sb.append("private "); //$NON-NLS-1$
		sb.append(dtpInteractionSpecStr);
		sb.append(" fInteractionSpec = new "); //$NON-NLS-1$
		sb.append(dtpInteractionSpecStr);
		sb.append("();"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		String dtpMsgSpecStr = imports.addImport("com.fenrenix.dtp.connector.DtpMsgSpec"); //$NON-NLS-1$
		sb.append("private "); //$NON-NLS-1$
		sb.append(dtpMsgSpecStr);
		sb.append(" fMsgSpec = new "); //$NON-NLS-1$
		sb.append(dtpMsgSpecStr);
		sb.append("();"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		// The blank line separates the connector fields from the record fields in the generated
		// class.
		sb.append(getLineDelimiter());
		
		// List all data records
		List<String> records = getDtpRecords();
		// Record fields are numbered from 1 in list order, and createRecords must use the same
		// numbering. For example, two records give fDataRecord1 and fDataRecord2.
		Iterator<String> it = records.iterator();
		int recordCounter = 1;
		while (it.hasNext()) {
			String recordStr = imports.addImport(it.next());
			sb.append("private "); //$NON-NLS-1$
			sb.append(recordStr);
			sb.append(" fDataRecord"); //$NON-NLS-1$
			sb.append(recordCounter++);
			sb.append(";"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
		}
		// All declarations go in as one source block. A null sibling places them at the end of the
		// members created so far.
		type.createField(sb.toString(), null, false, progress.newChild(100, SubMonitor.SUPPRESS_NONE));
	}

	/**
	 * Generates getConnection, which runs once per request. It gets a connection from
	 * fConnectionFactory, creates a DtpInteraction from it, sets the service name as the function
	 * name, and resets the message spec.
	 */
	private void generateGetConnectionCode(IType type, ImportsManager imports, IProgressMonitor monitor, StringBuffer sb) throws JavaModelException {
		SubMonitor progress = SubMonitor.convert(monitor, Messages.NewDtpraClientEjbWizardPage1_Creating_getConnection_progress, 100);
		sb.setLength(0);
		String resourceExceptionStr = imports.addImport("javax.resource.ResourceException"); //$NON-NLS-1$
		String dtpInteractionStr = imports.addImport("com.fenrenix.dtp.connector.DtpInteraction"); //$NON-NLS-1$
		
		// Add getConnection() method
		sb.append(getLineDelimiter());
		sb.append(getLineDelimiter());
		sb.append("/**"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		sb.append(" * "); //$NON-NLS-1$
		sb.append(Messages.NewDtpraClientEjbWizardPage1_getConnection_method_comment);
		sb.append(getLineDelimiter());
		sb.append(" * "); //$NON-NLS-1$
		sb.append(Messages.NewDtpraClientEjbWizardPage1_method_called_every_request_comment);
		sb.append(getLineDelimiter());
		sb.append(" */"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		sb.append("private void getConnection() throws "); //$NON-NLS-1$
		sb.append(resourceExceptionStr);
		sb.append(" {"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		// Depends on fConnectionFactory having been set earlier, by injection in EJB 3.0 or by the
		// ejbCreate lookup in the old style.
		sb.append("    fConnection = fConnectionFactory.getConnection();"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		// The cast assumes the connector returns its own interaction type. The exchange helpers
		// call execute with fMsgSpec on it.
		sb.append("    fInteraction = ("); //$NON-NLS-1$
		sb.append(dtpInteractionStr);
		sb.append(")fConnection.createInteraction();"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		// The service name is written into a string literal exactly as typed on the page.
		sb.append("    fInteractionSpec.setFunctionName(\""); //$NON-NLS-1$
		sb.append(getServiceName());
		sb.append("\"); // "); //$NON-NLS-1$
		sb.append(Messages.NewDtpraClientEjbWizardPage1_Set_service_name_comment);
		sb.append(getLineDelimiter());
		// Clearing first removes state left by the previous request before the interaction spec is
		// attached again.
		sb.append("    fMsgSpec.clear();"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		sb.append("    fMsgSpec.setISpec(fInteractionSpec);"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		sb.append("}"); //$NON-NLS-1$
		sb.append(getLineDelimiter());
		type.createMethod(sb.toString(), null, false, progress.newChild(100, SubMonitor.SUPPRESS_NONE));
	}

	/**
	 * For old-style beans, generates getConnectionFactory, which looks up the ConnectionFactory by
	 * JNDI under java:comp/env/ plus the resource reference name. For example, a reference name of
	 * "eis/dtp" gives "java:comp/env/eis/dtp". EJB 3.0 beans get no method because the field is
	 * injected.
	 */
	private void generateGetConnectionFactoryCode(IType type, ImportsManager imports, IProgressMonitor monitor, StringBuffer sb) throws JavaModelException {
		SubMonitor progress = SubMonitor.convert(monitor, Messages.NewDtpraClientEjbWizardPage1_Creating_getConnectionFactory_progress, 100);
		// The test matches the one in generateEjbCreateCode, which emits the only call to this
		// method.
		if (isOldEjb()) {
			// Old EJB version
			sb.setLength(0);
			String createExceptionStr = imports.addImport("javax.ejb.CreateException"); //$NON-NLS-1$
			String initialContextStr = imports.addImport("javax.naming.InitialContext");		 //$NON-NLS-1$
			String connectionFactoryStr = imports.addImport("javax.resource.cci.ConnectionFactory");		 //$NON-NLS-1$
			
			// Add getConnectionFactory() method
			sb.append(getLineDelimiter());
			sb.append(getLineDelimiter());
			sb.append("/**"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append(" * "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_getConnectionFactory_method_comment);
			sb.append(getLineDelimiter());
			sb.append(" * "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_method_called_once_at_creation_comment);
			sb.append(getLineDelimiter());
			sb.append(" */"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("private void getConnectionFactory() throws "); //$NON-NLS-1$
			sb.append(createExceptionStr);
			sb.append(" {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("    try {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        "); //$NON-NLS-1$
			sb.append(initialContextStr);
			sb.append(" initialContext = new "); //$NON-NLS-1$
			sb.append(initialContextStr);
			sb.append("();"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			
			sb.append("        fConnectionFactory = ("); //$NON-NLS-1$
			sb.append(connectionFactoryStr);
			// The looked-up name must match the res-ref-name that createEjbJarXml writes, and both
			// come from getDtpraResRefName.
			sb.append(")initialContext.lookup(\"java:comp/env/"); //$NON-NLS-1$
			sb.append(fPage2.getDtpraResRefName());
			sb.append("\");"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
	
			// Any lookup failure becomes a CreateException with the original cause, so ejbCreate
			// fails as a whole.
			sb.append("    } catch (Exception e) {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        "); //$NON-NLS-1$
			sb.append(createExceptionStr);
			sb.append(" ce = new "); //$NON-NLS-1$
			sb.append(createExceptionStr);
			sb.append("();"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        ce.initCause(e);"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        throw (ce);"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("    }"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("}"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			type.createMethod(sb.toString(), null, false, progress.newChild(100, SubMonitor.SUPPRESS_NONE));
		}
		// Consumes the allotted work when nothing was generated.
		progress.setWorkRemaining(0);
	}

	/**
	 * For old-style beans in bean-managed XA mode only, generates getUserTransaction. At run time
	 * it picks the lookup based on DtpConnectionFactory.isWebLogic().
	 */
	private void generateGetUserTransactionCode(IType type, ImportsManager imports, IProgressMonitor monitor, StringBuffer sb) throws JavaModelException {
		SubMonitor progress = SubMonitor.convert(monitor, Messages.NewDtpraClientEjbWizardPage1_Creating_getUserTransaction_progress, 100);
		// This is the same pair of conditions that makes generateEjbCreateCode emit a call to
		// getUserTransaction.
		if (isOldEjb() && fPage2.isBeanManagedXaTransaction()) {
			// Old EJB version, and BMT XA transactions
			sb.setLength(0);
			String createExceptionStr = imports.addImport("javax.ejb.CreateException"); //$NON-NLS-1$
			String initialContextStr = imports.addImport("javax.naming.InitialContext"); //$NON-NLS-1$
			String dtpConnectionFactoryStr = imports.addImport("com.fenrenix.dtp.connector.DtpConnectionFactory"); //$NON-NLS-1$
			String userTransactionStr = imports.addImport("javax.transaction.UserTransaction"); //$NON-NLS-1$
			
			// Add getUserTransaction() method
			sb.append(getLineDelimiter());
			sb.append(getLineDelimiter());
			sb.append("/**"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append(" * "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_getUserTransaction_method_comment);
			sb.append(getLineDelimiter());
			sb.append(" * "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_method_called_once_at_creation_comment);
			sb.append(getLineDelimiter());
			sb.append(" */"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("private void getUserTransaction() throws "); //$NON-NLS-1$
			sb.append(createExceptionStr);
			sb.append(" {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("    try {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			
			// The branch is decided when the generated bean runs, not when the code is generated.
			sb.append("        if ("); //$NON-NLS-1$
			sb.append(dtpConnectionFactoryStr);
			sb.append(".isWebLogic()) {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("            // "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_WebLogic_get_UserTransaction_comment);
			sb.append(getLineDelimiter());
			
			sb.append("            "); //$NON-NLS-1$
			sb.append(initialContextStr);
			sb.append(" initialContext = new "); //$NON-NLS-1$
			sb.append(initialContextStr);
			sb.append("();"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			
			sb.append("            fUserTransaction = ("); //$NON-NLS-1$
			sb.append(userTransactionStr);
			// This path looks the transaction up through JNDI under the name
			// "javax.transaction.UserTransaction".
			sb.append(")initialContext.lookup(\"javax.transaction.UserTransaction\");"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			
			sb.append("        } else {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("            // "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_other_get_UserTransaction_comment);
			sb.append(getLineDelimiter());
			// Every other case asks the session context. fSessionContext is declared only for
			// old-style beans, which are the only beans that get this method.
			sb.append("            fUserTransaction = fSessionContext.getUserTransaction();"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        }"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			
			// A failure in either branch is reported as a CreateException that carries the cause.
			sb.append("    } catch (Exception e) {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        "); //$NON-NLS-1$
			sb.append(createExceptionStr);
			sb.append(" ce = new "); //$NON-NLS-1$
			sb.append(createExceptionStr);
			sb.append("();"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        ce.initCause(e);"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        throw (ce);"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("    }"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("}"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			type.createMethod(sb.toString(), null, false, progress.newChild(100, SubMonitor.SUPPRESS_NONE));
		}
		progress.setWorkRemaining(0);
	}

	/**
	 * For call/response beans, generates processCallResponse, which makes one synchronous
	 * send-receive exchange. It throws ResourceException when execute returns false or when the
	 * remote side reports RETVAL_DONE_FAILURE.
	 */
	private void generateProcessCallResponseCode(IType type, ImportsManager imports, IProgressMonitor monitor, StringBuffer sb) throws JavaModelException {
		SubMonitor progress = SubMonitor.convert(monitor, Messages.NewDtpraClientEjbWizardPage1_Creating_processCallResponse_progress, 100);
		// Skipped for conversational beans; businessMethod then calls processConversation instead.
		if (! isConversational()) {
			// Add processCallResponse() method for call/response EJB (i.e., not conversational)
			sb.setLength(0);
			String resourceExceptionStr = imports.addImport("javax.resource.ResourceException"); //$NON-NLS-1$
			String interactionSpecStr = imports.addImport("javax.resource.cci.InteractionSpec"); //$NON-NLS-1$
			String dtpMsgConstantsStr = imports.addImport("com.fenrenix.dtp.connector.DtpMsgConstants"); //$NON-NLS-1$
			String dtpRecordStr = imports.addImport("com.fenrenix.dtp.connector.DtpRecord"); //$NON-NLS-1$
			String todoTaskStr = DtpraPlugin.getTodoTaskTag(getJavaProject());
			
			sb.append(getLineDelimiter());
			sb.append(getLineDelimiter());
			sb.append("/**"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append(" * "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_processCallResponse_method_comment);
			sb.append(getLineDelimiter());
			sb.append(" */"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("private void processCallResponse() throws "); //$NON-NLS-1$
			sb.append(resourceExceptionStr);
			sb.append(" {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			// SYNC_SEND_RECEIVE sends and receives in one execute call, and FLAG_NOT_SET marks
			// this as an exchange outside a conversation.
			sb.append("    fInteractionSpec.setInteractionVerb("); //$NON-NLS-1$
			sb.append(interactionSpecStr);
			sb.append(".SYNC_SEND_RECEIVE);"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("    fMsgSpec.setFlag("); //$NON-NLS-1$
			sb.append(dtpMsgConstantsStr);
			sb.append(".FLAG_NOT_SET);"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("    // "); //$NON-NLS-1$
			sb.append(todoTaskStr);
			sb.append(": "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_populate_actual_send_record_for_execute_comment);
			sb.append(getLineDelimiter());
			sb.append("    "); //$NON-NLS-1$
			sb.append(dtpRecordStr);
			sb.append(" sendRec = null;"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("    // "); //$NON-NLS-1$
			sb.append(todoTaskStr);
			sb.append(": "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_pass_actual_receive_record_to_execute_comment);
			sb.append(getLineDelimiter());
			sb.append("    "); //$NON-NLS-1$
			sb.append(dtpRecordStr);
			sb.append(" receiveRec = null;"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("    if (! fInteraction.execute(fMsgSpec, sendRec, receiveRec)) {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        throw new "); //$NON-NLS-1$
			sb.append(resourceExceptionStr);
			sb.append("(\""); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_Interaction_execute_failed_msg);
			sb.append("\");"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("    }"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			// A call that executes but reports failure is treated the same way as an execute that
			// returns false.
			sb.append("    if (fMsgSpec.getReturnValue() == "); //$NON-NLS-1$
			sb.append(dtpMsgConstantsStr);
			sb.append(".RETVAL_DONE_FAILURE) {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        throw new "); //$NON-NLS-1$
			sb.append(resourceExceptionStr);
			sb.append("(\""); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_Remote_service_failed_msg);
			sb.append("\");"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("    }"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("    // "); //$NON-NLS-1$
			sb.append(todoTaskStr);
			sb.append(": "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_Process_received_comment);
			sb.append(getLineDelimiter());
			sb.append("}"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			
			type.createMethod(sb.toString(), null, false, progress.newChild(100, SubMonitor.SUPPRESS_NONE));
		}
		progress.setWorkRemaining(0);
	}

	/**
	 * For conversational beans, generates three methods: processConversation (50 units),
	 * receiveRecord (25) and sendRecord (25). processConversation takes turns sending and
	 * receiving until the remote side returns RETVAL_DONE_SUCCESS.
	 */
	private void generateProcessConversationCode(IType type, ImportsManager imports, IProgressMonitor monitor, StringBuffer sb) throws JavaModelException {
		SubMonitor progress = SubMonitor.convert(monitor, Messages.NewDtpraClientEjbWizardPage1_Creating_processConversation_progress, 100);
		// Conversational and call/response beans are mutually exclusive. Exactly one of this
		// generator and generateProcessCallResponseCode emits methods.
		if (isConversational()) {
			// Add conversational methods
			String resourceExceptionStr = imports.addImport("javax.resource.ResourceException"); //$NON-NLS-1$
			String dtpMsgConstantsStr = imports.addImport("com.fenrenix.dtp.connector.DtpMsgConstants"); //$NON-NLS-1$
			String interactionSpecStr = imports.addImport("javax.resource.cci.InteractionSpec"); //$NON-NLS-1$
			String dtpRecordStr = imports.addImport("com.fenrenix.dtp.connector.DtpRecord"); //$NON-NLS-1$
			String todoTaskStr = DtpraPlugin.getTodoTaskTag(getJavaProject());
			sb.setLength(0);
			sb.append(getLineDelimiter());
			sb.append(getLineDelimiter());
			sb.append("/**"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append(" * "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_processConversation_method_comment);
			sb.append(getLineDelimiter());
			sb.append(" */"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("private void processConversation() throws "); //$NON-NLS-1$
			sb.append(resourceExceptionStr);
			sb.append(" {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			// inControl tracks whose turn it is to send; firstSend is true only for the first send
			// so that it can open the conversation.
			sb.append("    boolean inControl = true;"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("    boolean firstSend = true;"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append(getLineDelimiter());
			sb.append("    while (true) {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        if (inControl) {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("            // "); //$NON-NLS-1$
			sb.append(todoTaskStr);
			sb.append(": "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_populate_actual_send_record_for_sendRecord_comment);
			sb.append(getLineDelimiter());
			sb.append("            "); //$NON-NLS-1$
			sb.append(dtpRecordStr);
			sb.append(" sendRec = null;"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("            // "); //$NON-NLS-1$
			sb.append(todoTaskStr);
			sb.append(": "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_Set_inControl_false_comment);
			sb.append(getLineDelimiter());
			sb.append("            sendRecord(sendRec, inControl, firstSend);"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			// Later sends continue the conversation instead of opening a new one.
			sb.append("            firstSend = false;"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        } else {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("            // "); //$NON-NLS-1$
			sb.append(todoTaskStr);
			sb.append(": "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_pass_actual_receive_record_to_receiveRecord_comment);
			sb.append(getLineDelimiter());
			sb.append("            "); //$NON-NLS-1$
			sb.append(dtpRecordStr);
			sb.append(" receiveRec = null;"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			// In the receiving branch, each pass reads one record and then checks the return value
			// to decide what to do next.
			sb.append("            receiveRecord(receiveRec);"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("            // "); //$NON-NLS-1$
			sb.append(todoTaskStr);
			sb.append(": "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_Process_received_comment);
			sb.append(getLineDelimiter());
			
			// A successful end of the conversation ends the loop. This check runs after a receive.
			sb.append("    if (fMsgSpec.getReturnValue() == "); //$NON-NLS-1$
			sb.append(dtpMsgConstantsStr);
			sb.append(".RETVAL_DONE_SUCCESS) {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        break; // "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_Exit_while_loop_comment);
			sb.append(getLineDelimiter());
			sb.append("    }"); //$NON-NLS-1$
			sb.append(getLineDelimiter());

			// The client gets control back only when the remote side reports
			// RETVAL_CONV_IN_PROGRESS_SEND. Any other return value keeps the loop receiving.
			sb.append("            inControl = (fMsgSpec.getReturnValue() == "); //$NON-NLS-1$
			sb.append(dtpMsgConstantsStr);
			sb.append(".RETVAL_CONV_IN_PROGRESS_SEND);"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        }"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("    } // while (true)"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("}"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append(getLineDelimiter());
			
			// The three methods are created in order: processConversation, then receiveRecord,
			// then sendRecord.
			type.createMethod(sb.toString(), null, false, progress.newChild(50, SubMonitor.SUPPRESS_NONE));
			
			sb.setLength(0);
			sb.append(getLineDelimiter());
			sb.append(getLineDelimiter());
			sb.append("/**"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append(" * "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_receiveRecord_method_comment);
			sb.append(getLineDelimiter());
			sb.append(" */"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			// receiveRecord makes one SYNC_RECEIVE call with a null send record, and throws on an
			// execute failure or on RETVAL_DONE_FAILURE.
			sb.append("private void receiveRecord("); //$NON-NLS-1$
			sb.append(dtpRecordStr);
			sb.append(" receiveRec) throws "); //$NON-NLS-1$
			sb.append(resourceExceptionStr);
			sb.append(" {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("    fInteractionSpec.setInteractionVerb("); //$NON-NLS-1$
			sb.append(interactionSpecStr);
			sb.append(".SYNC_RECEIVE);"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("    fMsgSpec.setFlag("); //$NON-NLS-1$
			sb.append(dtpMsgConstantsStr);
			sb.append(".FLAG_NOT_SET);"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			// A null send record makes this a receive-only execute.
			sb.append("    if (! fInteraction.execute(fMsgSpec, null, receiveRec)) {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        throw new "); //$NON-NLS-1$
			sb.append(resourceExceptionStr);
			sb.append("(\""); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_Interaction_execute_receive_failed_msg);
			sb.append("\");"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("    }"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("    if (fMsgSpec.getReturnValue() == "); //$NON-NLS-1$
			sb.append(dtpMsgConstantsStr);
			sb.append(".RETVAL_DONE_FAILURE) {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        throw new "); //$NON-NLS-1$
			sb.append(resourceExceptionStr);
			sb.append("(\""); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_Remote_service_failed_msg);
			sb.append("\");"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("    }"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("}"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			// Uses 25 of the generator's 100 units.
			type.createMethod(sb.toString(), null, false, progress.newChild(25, SubMonitor.SUPPRESS_NONE));
			
			sb.setLength(0);
			sb.append(getLineDelimiter());
			sb.append(getLineDelimiter());
			sb.append("/**"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append(" * "); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_sendRecord_method_comment);
			sb.append(getLineDelimiter());
			sb.append(" */"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			// sendRecord makes one SYNC_SEND call, with a flag chosen by the two booleans. First
			// send keeping control gives FLAG_NEW_CONV; first send handing over control gives
			// FLAG_NEW_CONV_RECV_ONLY; later send keeping control gives FLAG_CONV_SEND_ONLY; later
			// send handing over control gives FLAG_CONV_RECV_ONLY.
			sb.append("private void sendRecord("); //$NON-NLS-1$
			sb.append(dtpRecordStr);
			sb.append(" sendRec, boolean retainControl, boolean firstSend) throws "); //$NON-NLS-1$
			sb.append(resourceExceptionStr);
			sb.append(" {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("    fInteractionSpec.setInteractionVerb("); //$NON-NLS-1$
			sb.append(interactionSpecStr);
			sb.append(".SYNC_SEND);"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			// The outer test chooses between opening a new conversation and continuing one. The
			// inner test chooses whether the client keeps the right to send.
			sb.append("    if (firstSend) {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        if (retainControl) {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("            fMsgSpec.setFlag("); //$NON-NLS-1$
			sb.append(dtpMsgConstantsStr);
			sb.append(".FLAG_NEW_CONV);"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        } else {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("            fMsgSpec.setFlag("); //$NON-NLS-1$
			sb.append(dtpMsgConstantsStr);
			sb.append(".FLAG_NEW_CONV_RECV_ONLY);"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        }"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("    } else {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        if (retainControl) {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("            fMsgSpec.setFlag("); //$NON-NLS-1$
			sb.append(dtpMsgConstantsStr);
			sb.append(".FLAG_CONV_SEND_ONLY);"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        } else {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("            fMsgSpec.setFlag("); //$NON-NLS-1$
			sb.append(dtpMsgConstantsStr);
			sb.append(".FLAG_CONV_RECV_ONLY);"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        }"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("    }"); //$NON-NLS-1$
			sb.append(getLineDelimiter());

			// A null receive record makes this a send-only execute. Unlike the other helpers, it
			// does not check the return value here.
			sb.append("    if (! fInteraction.execute(fMsgSpec, sendRec, null)) {"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("        throw new "); //$NON-NLS-1$
			sb.append(resourceExceptionStr);
			sb.append("(\""); //$NON-NLS-1$
			sb.append(Messages.NewDtpraClientEjbWizardPage1_Interaction_execute_send_failed_msg);
			sb.append("\");"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("    }"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			sb.append("}"); //$NON-NLS-1$
			sb.append(getLineDelimiter());
			// The last 25 units are used here.
			type.createMethod(sb.toString(), null, false, progress.newChild(25, SubMonitor.SUPPRESS_NONE));
		}
		// When the bean is not conversational, the whole allotment is consumed at once.
		progress.setWorkRemaining(0);
	}
}
