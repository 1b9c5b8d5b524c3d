/*
 * Builds the wizard page where the user chooses whether to generate a transfer object class for an
 * imported record, where to put it, and which optional fields it includes. createControl lays out
 * one main checkbox and a group under it. The group holds the inherited container and package
 * controls, filled from page 4's project and package, plus three option checkboxes. setFocus sets
 * the title and banner image from the record type chosen on page 1, and shows the filler option
 * only for COBOL records. restoreDialogSettings and storeDialogSettings persist the checkbox
 * states, and generateTransferObject writes a record's source file when the main checkbox is
 * selected.
 */
package com.fenrenix.dtp.plugin.internal.wizards;

import com.fenrenix.dtp.plugin.internal.DtpraPlugin;
import com.fenrenix.dtp.plugin.internal.DtpraPluginImages;
import com.fenrenix.dtp.plugin.internal.Messages;
import com.fenrenix.dtp.plugin.internal.dialogfields.DialogField;
import com.fenrenix.dtp.plugin.internal.dialogfields.GroupDialogField;
import com.fenrenix.dtp.plugin.internal.dialogfields.IDialogFieldListener;
import com.fenrenix.dtp.plugin.internal.dialogfields.SelectionButtonDialogField;
import com.fenrenix.dtp.studio.ExportingJavaClass;
import com.fenrenix.dtp.studio.Record;
import com.fenrenix.dtp.studio.Resource;

import java.io.InputStream;
import java.nio.charset.Charset;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("nls")
public class ImportDtpraRecordsWizardPage5 extends ContainerAndPackageDtpraWizardPage
{
	//-------------------------------------------------------------------------
	private static final String PAGE_NAME = "ImportDtpraRecordsWizardPage5"; //$NON-NLS-1$
	/**
	 * Help context id that createControl binds to the page's composite.
	 */
	private static final String PAGE_HELP_CONTEXT_ID = "com.fenrenix.dtp.plugin.ImportDtpraRecordsWizardPage5";

	/**
	 * Keys for the four checkbox states in the dialog settings; storeDialogSettings passes
	 * different option names to Resource.setBooleanOption.
	 */
	private static final String SETTINGS_GENERATE_TRANSFER_OBJECT = "generateTransferObject";
	private static final String SETTINGS_INCLUDE_TPURCODE_FIELD = "includeTpurcodeField";
	private static final String SETTINGS_INCLUDE_SERVICE_SUCCESS_FIELD = "includeServiceSuccessField";
	private static final String SETTINGS_INCLUDE_FILLER_FIELDS = "includeFillerFields";

	/**
	 * Composed as "ImportDtpraRecordsWizardPage5.generateTransferObject" and passed to
	 * handleFieldChanged whenever the main checkbox changes.
	 */
	private static final String GENERATE_TRANSFER_OBJECT_FIELD_NAME = PAGE_NAME + '.' + SETTINGS_GENERATE_TRANSFER_OBJECT;

	//-------------------------------------------------------------------------
	private boolean fDefaultSettingForGenerateTransferObject = true;
	/**
	 * These initial states are read only when createTransferObjectGroup builds the checkboxes, so
	 * restoreDialogSettings has an effect only if it runs before that.
	 */
	private boolean fDefaultSettingForIncludeTpurcodeField = true;
	private boolean fDefaultSettingForIncludeServiceSuccessField = true;
	private boolean fDefaultSettingForIncludeFillerFields = false;

	private SelectionButtonDialogField fGenerateTransferObjectCheckbox;
	private SelectionButtonDialogField fIncludeTpurcodeFieldCheckbox;
	private SelectionButtonDialogField fIncludeServiceSuccessFieldCheckbox;
	/**
	 * Spacer cell in front of the filler checkbox, kept so setFocus can show or hide both cells of
	 * that row together.
	 */
	private DialogField fIncludeFillerFieldsPreSpacerDialogField;
	private SelectionButtonDialogField fIncludeFillerFieldsCheckbox;

	private GroupDialogField fTransferObjectGroup;

	/**
	 * Set in createControl; setFocus dereferences it without a null check, so the control must be
	 * created before the page gets focus.
	 */
	private ImportDtpraRecordsWizard fWizard;

	//-------------------------------------------------------------------------
	public ImportDtpraRecordsWizardPage5()
	{
		this(PAGE_NAME);
	}

	public ImportDtpraRecordsWizardPage5(String pageName)
	{
		super(pageName);
		setDescription(Messages.ImportDtpraRecordsWizardPage5_wizard_page_description);
	}

	//-------------------------------------------------------------------------
	@Override
	public void createControl(Composite parent)
	{
		// Cached because setFocus and the two update methods need pages 1 and 4 of the same
		// wizard.
		fWizard = (ImportDtpraRecordsWizard) getWizard();

		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		int nColumns = 1;

		GridLayout layout = new GridLayout();
		layout.numColumns = nColumns;
		composite.setLayout(layout);

		createTransferObjectGroup(composite, nColumns);

		setControl(composite);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, PAGE_HELP_CONTEXT_ID);
	}

	//-------------------------------------------------------------------------
	public boolean isGenerateTransferObject()
	{
		// Each getter reports false until createControl has built its checkbox, so
		// storeDialogSettings called before then would store false for every option.
		if (fGenerateTransferObjectCheckbox != null)
		{
			return fGenerateTransferObjectCheckbox.isSelected();
		}

		return false;
	}

	public boolean isIncludeTpurcodeField()
	{
		if (fIncludeTpurcodeFieldCheckbox != null)
		{
			return fIncludeTpurcodeFieldCheckbox.isSelected();
		}

		return false;
	}

	public boolean isIncludeServiceSuccessField()
	{
		if (fIncludeServiceSuccessFieldCheckbox != null)
		{
			return fIncludeServiceSuccessFieldCheckbox.isSelected();
		}

		return false;
	}

	public boolean isIncludeFillerFields()
	{
		if (fIncludeFillerFieldsCheckbox != null)
		{
			return fIncludeFillerFieldsCheckbox.isSelected();
		}

		return false;
	}

	//-------------------------------------------------------------------------
	public void setGenerateTransferObject(boolean generateTransferObject)
	{
		// Setters are ignored until the checkboxes exist and do not touch the fDefaultSetting
		// fields, so a value set before createControl is lost.
		if (fGenerateTransferObjectCheckbox != null)
		{
			fGenerateTransferObjectCheckbox.setSelection(generateTransferObject);
		}
	}

	public void setIncludeTpurcodeField(boolean includeTpurcodeField)
	{
		if (fIncludeTpurcodeFieldCheckbox != null)
		{
			fIncludeTpurcodeFieldCheckbox.setSelection(includeTpurcodeField);
		}
	}

	public void setIncludeServiceSuccessField(boolean includeServiceSuccessField)
	{
		if (fIncludeServiceSuccessFieldCheckbox != null)
		{
			fIncludeServiceSuccessFieldCheckbox.setSelection(includeServiceSuccessField);
		}
	}

	public void setIncludeFillerFields(boolean includeFillerFields)
	{
		if (fIncludeFillerFieldsCheckbox != null)
		{
			fIncludeFillerFieldsCheckbox.setSelection(includeFillerFields);
		}
	}

	//-------------------------------------------------------------------------
	public void generateTransferObject(IProgressMonitor monitor, Record record)
	{
		// Does nothing unless the main checkbox is selected, so it can be called for every record
		// without checking first.
		if (isGenerateTransferObject())
		{
			// The encoding is looked up outside the try block, but Charset.forName runs inside it,
			// so an unknown or illegal encoding name is logged rather than thrown.
			String fileEncoding = DtpraPlugin.getFileEncoding(getJavaProject());

			// Path relative to the source folder: the package turned into a directory by
			// DtpraPlugin, followed by the record's own transfer object file name.
			String transferObjectFileName = DtpraPlugin.getDirectoryNameFromPackageName(getPackageText()) + record.getTransferObjectFileName();
			IFile transferObjectFile = getSourceFolder().getFile(transferObjectFileName);

			try
			{
				InputStream contentsStream = ExportingJavaClass.generateTransferObject(record, Charset.forName(fileEncoding));
				getFileResourceCreator().createFileResource(transferObjectFile, contentsStream, monitor);

				// Only a file that the creator reports as created is queued to be opened in an
				// editor.
				if (getFileResourceCreator().isCreatedSuccessfully())
				{
					addFileToOpenInEditor(transferObjectFile);
				}
			}
			catch (Exception e)
			{
				// Any failure is logged here and does not reach the caller.
				DtpraPlugin.logInternalError(e);
			}
		}
	}

	//-------------------------------------------------------------------------
	@Override
	protected void handleFieldChanged(String fieldName)
	{
		// The base class handles the change first, then the page status is re-evaluated.
		super.handleFieldChanged(fieldName);

		doStatusUpdate();
	}

	//-------------------------------------------------------------------------
	@Override
	protected void restoreDialogSettings(IDialogSettings settings)
	{
		super.restoreDialogSettings(settings);

		// Overwrites the defaults used when the checkboxes are built, for keys that were stored.
		fDefaultSettingForGenerateTransferObject = settings.get(SETTINGS_GENERATE_TRANSFER_OBJECT) == null ? fDefaultSettingForGenerateTransferObject : settings.getBoolean(SETTINGS_GENERATE_TRANSFER_OBJECT);
		fDefaultSettingForIncludeTpurcodeField = settings.get(SETTINGS_INCLUDE_TPURCODE_FIELD) == null ? fDefaultSettingForIncludeTpurcodeField : settings.getBoolean(SETTINGS_INCLUDE_TPURCODE_FIELD);
		fDefaultSettingForIncludeServiceSuccessField = settings.get(SETTINGS_INCLUDE_SERVICE_SUCCESS_FIELD) == null ? fDefaultSettingForIncludeServiceSuccessField : settings.getBoolean(SETTINGS_INCLUDE_SERVICE_SUCCESS_FIELD);
		fDefaultSettingForIncludeFillerFields = settings.getBoolean(SETTINGS_INCLUDE_FILLER_FIELDS);
	}

	//-------------------------------------------------------------------------
	@Override
	protected void setFocus()
	{
		DtpraPlugin.setImportWizardShell(null);

		super.setFocus();

		ImportDtpraRecordsWizardPage1 wizardPage1 = fWizard.getPage1();

		// For non-COBOL record types both the filler spacer and the filler checkbox are hidden, so
		// the whole row disappears.
		if (wizardPage1.isCobolRecordType())
		{
			setTitle(Messages.ImportDtpraRecordsWizardPage5_COBOL_wizard_page_title);
			setImageDescriptor(DtpraPluginImages.DESC_WIZBAN_IMPORT_COBOL_RECORDS);

			fIncludeFillerFieldsPreSpacerDialogField.setVisible(true);
			fIncludeFillerFieldsCheckbox.setVisible(true);
		}
		else
		{
			setTitle(Messages.ImportDtpraRecordsWizardPage5_View_wizard_page_title);
			setImageDescriptor(DtpraPluginImages.DESC_WIZBAN_IMPORT_VIEW_RECORDS);

			fIncludeFillerFieldsPreSpacerDialogField.setVisible(false);
			fIncludeFillerFieldsCheckbox.setVisible(false);
		}

		// Repacks and redraws so the layout reflects the shown or hidden filler row; getControl is
		// null before createControl.
		Control mainControl = getControl();
		if (mainControl != null)
		{
			mainControl.pack(true);
			mainControl.redraw();

			mainControl.setFocus();
		}
	}

	//-------------------------------------------------------------------------
	protected void setTransferObjectPackageName(Record record)
	{
		// When no transfer object is generated, the record's package is left unchanged.
		if (isGenerateTransferObject())
		{
			record.setTransferObjectPackageName(getPackageText());
		}
	}

	//-------------------------------------------------------------------------
	@Override
	protected void storeDialogSettings(IDialogSettings settings)
	{
		super.storeDialogSettings(settings);

		// Each option is written to the dialog settings and also to Resource as a boolean option
		// under a separate name, so both hold the same value after this call.
		settings.put(SETTINGS_GENERATE_TRANSFER_OBJECT, isGenerateTransferObject());
		Resource.setBooleanOption("GenerateTransferObject", isGenerateTransferObject());

		settings.put(SETTINGS_INCLUDE_TPURCODE_FIELD, isIncludeTpurcodeField());
		Resource.setBooleanOption("IncludeTpurcodeField", isIncludeTpurcodeField());

		settings.put(SETTINGS_INCLUDE_SERVICE_SUCCESS_FIELD, isIncludeServiceSuccessField());
		Resource.setBooleanOption("IncludeServiceSuccessField", isIncludeServiceSuccessField());

		settings.put(SETTINGS_INCLUDE_FILLER_FIELDS, isIncludeFillerFields());
		Resource.setBooleanOption("IncludeFillerFields", isIncludeFillerFields());
	}

	//-------------------------------------------------------------------------
	protected void updateContainerForCustomRecordContainerChange()
	{
		// Both stay null if the wizard or page 4 is missing.
		IJavaProject customRecordJavaProject = null;
		IPackageFragmentRoot customRecordPackageFragmentRoot = null;

		if (fWizard != null)
		{
			ImportDtpraRecordsWizardPage4 wizardPage4 = fWizard.getPage4();

			if (wizardPage4 != null)
			{
				customRecordJavaProject = wizardPage4.getJavaProject();
				customRecordPackageFragmentRoot = wizardPage4.getPackageFragmentRoot();
			}
		}

		IJavaProject clientJavaProject = DtpraPlugin.getClientJavaProject(customRecordJavaProject);

		// Identity comparison. When the client project is the very project that holds the custom
		// record, the container starts at page 4's source folder; otherwise it starts at the
		// client project itself.
		if (clientJavaProject == customRecordJavaProject)
		{
			initContainerPage(customRecordPackageFragmentRoot);
		}
		else
		{
			initContainerPage(clientJavaProject);
		}
	}

	//-------------------------------------------------------------------------
	protected void updatePackageForCustomRecordPackageChange()
	{
		IPackageFragment customRecordPackageFragment = null;

		if (fWizard != null)
		{
			ImportDtpraRecordsWizardPage4 wizardPage4 = fWizard.getPage4();

			if (wizardPage4 != null)
			{
				customRecordPackageFragment = wizardPage4.getPackageFragment();
			}
		}

		// Defaults to enabled if the group does not exist yet. When this is called from
		// createTransferObjectGroup the group already exists, so its current enabled state is
		// passed to setPackageFragment.
		boolean enableState = true;

		if (fTransferObjectGroup != null)
		{
			enableState = fTransferObjectGroup.isEnabled();
		}

		setPackageFragment(customRecordPackageFragment, enableState);
	}

	//-------------------------------------------------------------------------
	private void createTransferObjectGroup(Composite composite, int nColumns)
	{
		Group group;

		fGenerateTransferObjectCheckbox = new SelectionButtonDialogField(SWT.CHECK);
		fGenerateTransferObjectCheckbox.setLabelText(Messages.ImportDtpraRecordsWizardPage5_Generate_Transfer_Object_label);
		fGenerateTransferObjectCheckbox.setSelection(fDefaultSettingForGenerateTransferObject);
		fGenerateTransferObjectCheckbox.doFillIntoGrid(composite, nColumns);

		// Group with 4 columns: each option row below is one spacer cell plus a checkbox spanning
		// 3 columns, filling all 4.
		fTransferObjectGroup = new GroupDialogField(SWT.SHADOW_NONE, 4);
		fTransferObjectGroup.setLabelText(Messages.ImportDtpraRecordsWizardPage5_Transfer_Object_group_label);
		fTransferObjectGroup.doFillIntoGrid(composite, nColumns);

		group = fTransferObjectGroup.getGroup(composite);

		// The container and package controls must exist before the two update calls, which fill
		// them from page 4.
		createContainerAndPackageControls(group, 4);

		updateContainerForCustomRecordContainerChange();
		updatePackageForCustomRecordPackageChange();

		// Full-width blank row separating the package controls from the option checkboxes.
		DialogField.createEmptySpace(group, 4);

		// ------------------------------------------------------------------------

		DialogField.createEmptySpace(group);

		fIncludeTpurcodeFieldCheckbox = new SelectionButtonDialogField(SWT.CHECK);
		fIncludeTpurcodeFieldCheckbox.setLabelText(Messages.ImportDtpraRecordsWizardPage5_Include_tpurcode_label);
		fIncludeTpurcodeFieldCheckbox.setSelection(fDefaultSettingForIncludeTpurcodeField);
		fIncludeTpurcodeFieldCheckbox.doFillIntoGrid(group, 3);

		DialogField.createEmptySpace(group);

		fIncludeServiceSuccessFieldCheckbox = new SelectionButtonDialogField(SWT.CHECK);
		fIncludeServiceSuccessFieldCheckbox.setLabelText(Messages.ImportDtpraRecordsWizardPage5_Include_serviceSuccess_label);
		fIncludeServiceSuccessFieldCheckbox.setSelection(fDefaultSettingForIncludeServiceSuccessField);
		fIncludeServiceSuccessFieldCheckbox.doFillIntoGrid(group, 3);

		fIncludeFillerFieldsPreSpacerDialogField = DialogField.createEmptySpace(group);

		fIncludeFillerFieldsCheckbox = new SelectionButtonDialogField(SWT.CHECK);
		fIncludeFillerFieldsCheckbox.setLabelText(Messages.ImportDtpraRecordsWizardPage5_Include_FILLER_label);
		fIncludeFillerFieldsCheckbox.setSelection(fDefaultSettingForIncludeFillerFields);
		fIncludeFillerFieldsCheckbox.doFillIntoGrid(group, 3);

		fGenerateTransferObjectCheckbox.attachDialogField(fTransferObjectGroup);

		// ------------------------------------------------------------------------

		IDialogFieldListener listener = new IDialogFieldListener()
		{
			@Override
			public void dialogFieldChanged(DialogField field)
			{
				// Every change is reported under the composed name of the main checkbox, which
				// leads to a status update.
				handleFieldChanged(GENERATE_TRANSFER_OBJECT_FIELD_NAME);
			}
		};

		// Only the main checkbox gets a listener; toggling the three option checkboxes does not
		// call handleFieldChanged.
		fGenerateTransferObjectCheckbox.setDialogFieldListener(listener);
	}
}
