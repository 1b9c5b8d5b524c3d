package com.fenrenix.dtp.plugin.internal.wizards;

import com.fenrenix.dtp.plugin.internal.DtpraPlugin;
import com.fenrenix.dtp.plugin.internal.DtpraPluginImages;
import com.fenrenix.dtp.plugin.internal.Messages;
import com.fenrenix.dtp.plugin.internal.dialogfields.ComboDialogField;
import com.fenrenix.dtp.plugin.internal.dialogfields.DialogField;
import com.fenrenix.dtp.plugin.internal.dialogfields.IDialogFieldListener;
import com.fenrenix.dtp.plugin.internal.dialogfields.SelectionButtonDialogField;
import com.fenrenix.dtp.plugin.internal.dialogfields.StatusInfo;
import com.fenrenix.dtp.studio.COBOLRecord;
import com.fenrenix.dtp.studio.Exporter;
import com.fenrenix.dtp.studio.ExportingJavaClass;
import com.fenrenix.dtp.studio.Record;
import com.fenrenix.dtp.studio.Resource;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page 4 for the wizard used to import DTPRA COBOL and View records into a DTP project.
 * Specifies container and package name and
 * select attributes like view type, inner class generation, and generation of view file for COBOL records.
 */
public class ImportDtpraRecordsWizardPage4 extends ContainerAndPackageDtpraWizardPage {
	/** the name of this wizard page */
	private static final String PAGE_NAME = "ImportDtpraRecordsWizardPage4"; //$NON-NLS-1$
	
	/** the help context id for this wizard page */
	private static final String PAGE_HELP_CONTEXT_ID = "com.fenrenix.dtp.plugin.ImportDtpraRecordsWizardPage4"; //$NON-NLS-1$
	
	/** the dialog settings key used to store the X_COMMON view type */
	private static final String SETTINGS_X_COMMON =  "xCommon"; //$NON-NLS-1$
	
	/** the dialog settings key used to store the maximize inner classes */
	private static final String SETTINGS_MAXIMIZE_INNER_CLASSES = "maximizeInnerClasses"; //$NON-NLS-1$

	/** the dialog settings key used to store the ViewGeneration flag */
	private static final String SETTINGS_VIEW_GENERATION = "viewGeneration"; //$NON-NLS-1$

	/** the values of the inner class combo */
	private static final String[] innerClassValues = {
		Messages.ImportDtpraRecordsWizardPage4_Minimize_inner_classes_choice,		
		Messages.ImportDtpraRecordsWizardPage4_Maximize_inner_classes_choice,		
	};
	
	/** the minimize inner class values combo index */
	private static final int MINIMIZE_INNER_CLASSES_INDEX = 0;
	
	/** the maximize inner class values combo index */
	private static final int MAXIMIZE_INNER_CLASSES_INDEX = 1;
	
	/** the view type dialog field id */
	private static final String VIEW_TYPE_FIELD = "ImportDtpraRecordsWizardPage4.viewType"; //$NON-NLS-1$

	/** the values of the viewType combo, corresponding to the allowed 2 view types */
	private static final String[] viewTypes = {
		"X_C_TYPE", //$NON-NLS-1$
		"X_COMMON", //$NON-NLS-1$
	};
	
	/** the type for the C view type */
	private static final int X_C_TYPE_INDEX = 0;
	
	/** the type for the X_COMMON view type */
	private static final int X_COMMON_INDEX = 1;
	
	/** the default setting for inner class maximization, whether true or false */
	private boolean fDefaultSettingForMaximizeInnerClasses;
	
	/** the default setting for the view generation, whether true or false */
	private boolean fDefaultSettingForViewGeneration = true;
	
	/** 
	 * the default setting for XCOMMON view, whether true or false -- if we have a dialog settings instance,
	 * then read its saved value for the XCOMMON comparison, otherwise just pick the C_TYPE option
	 */
	private boolean fDefaultSettingForXCommon;

	/** dialog field representing a blank line spacer after the custom record group */
	private DialogField fBlankLineSpacerDialogField;
	
	/** field for the generate view files checkbox */
	private SelectionButtonDialogField fGenerateViewFilesCheckbox;
	
	/** dialog field representing a blank line spacer */
	private DialogField fGenerateViewFilesPreSpacerDialogField;
	
	/** dialog combo field for the inner class combo */
	private ComboDialogField fInnerClassComboDialogField;
	
	/** dialog field representing a blank line spacer */
	private DialogField fInnerClassPostSpacerDialogField;
	
	/** the combo for the view type */
	private ComboDialogField fViewTypeComboDialogField;
	
	/** reference to the wizard container for this page */
	private ImportDtpraRecordsWizard fWizard;
    
	/**
	 * Status of the view type setting
	 */
	protected IStatus fViewTypeStatus = new StatusInfo();	// default to being valid

	/**
	 * Constructor.
	 */
	public ImportDtpraRecordsWizardPage4() {
		this(PAGE_NAME);
	}

	/**
	 * Constructor with a name.
	 * @param name
	 */
	public ImportDtpraRecordsWizardPage4(String name) {
		super(name);
		setDescription(Messages.ImportDtpraRecordsWizardPage4_wizard_page_description);
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		// The cast requires this page to belong to an ImportDtpraRecordsWizard. fWizard stays null
		// until this runs.
		fWizard = (ImportDtpraRecordsWizard) getWizard();
		
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		
		int nColumns = 1;
		GridLayout layout = new GridLayout();
		layout.numColumns = nColumns;
		composite.setLayout(layout);
		
		createCustomRecordGroup(composite, nColumns);
				
		setControl(composite);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, PAGE_HELP_CONTEXT_ID);
	}
	
	/**
	 * Gets the X_COMMON view selection.
	 * @return <code>true</code> if XCOMMON was selected otherwise <code>false</code> for the C_TYPE view
	 */
	public boolean isXCommon() {
		// Compares against X_COMMON_INDEX, which must stay equal to the position of "X_COMMON" in
		// viewTypes. Before the combo exists this reports X_C_TYPE.
		if (fViewTypeComboDialogField != null)
			if (fViewTypeComboDialogField.getSelectionIndex() == X_COMMON_INDEX)
				return true;
			else
				return false;	
		else
			return false;
	}

	/**
	 * Gets the maximize inner class selection.
	 * @return <code>true</code> if maximize was selected otherwise <code>false</code>
	 */
	public boolean isMaximizeInnerClasses() {
		// MAXIMIZE_INNER_CLASSES_INDEX must match the position of the maximize entry in
		// innerClassValues. Before the combo exists this reports minimize.
		if (fInnerClassComboDialogField != null)
			if (fInnerClassComboDialogField.getSelectionIndex() == MAXIMIZE_INNER_CLASSES_INDEX)
				return true;
			else
				return false;
		else
			return false;
	}

	/**
	 * Gets the view generation flag.
	 * @return <code>true</code> if we should generate a view file, <code>false</code> otherwise
	 */
	public boolean isViewGeneration() {
		if (fGenerateViewFilesCheckbox != null)
			return fGenerateViewFilesCheckbox.isSelected();
		else
			return false;
	}
	
	/**
	 * @see com.fenrenix.dtp.plugin.internal.wizards.ContainerAndPackageDtpraWizardPage#containerChanged()
	 */
	protected IStatus containerChanged() {
		IStatus status = super.containerChanged();
		
		// Page 5 follows the container only when it is not in error and the wizard is known.
		// Before createControl sets fWizard, nothing is propagated.
		if (!status.matches(IStatus.ERROR) && fWizard != null) {
			ImportDtpraRecordsWizardPage5 wizardPage5 = fWizard.getPage5();
			if (wizardPage5 != null)
				wizardPage5.updateContainerForCustomRecordContainerChange();
		}
		
		return status;
	}

	/**
	 * Extends parent (container page) doStatusUpdate() method.
	 * Adds the fViewType status to the list of status to be updated if view changed.
	 */
	protected void doStatusUpdate() {
		// The view type status is reported alongside the container and package statuses, so an
		// X_COMMON error surfaces like theirs.
		IStatus[] status = new IStatus[] {
				fContainerStatus,
				fPackageStatus,
				fViewTypeStatus
		};		
		
		updateStatus(status);
	}

	/**
	 * Generate the custom record (e.g., FMH_R_TYPE.java).
	 * @param monitor the progress monitor to use
	 * @param record the record to use for generation
	 */
	public void generateCustomRecord(IProgressMonitor monitor, Record record) {
		// Passes the combo text, "X_C_TYPE" or "X_COMMON", straight to the record as its type.
		// This requires the combo to exist.
		record.setRecordType(fViewTypeComboDialogField.getText());
		
		String fileEncoding = DtpraPlugin.getFileEncoding(getJavaProject());
		String customRecordFileName = DtpraPlugin.getDirectoryNameFromPackageName(getPackageText()) + record.getCustomRecordFileName();
		IFile customRecordFile = getSourceFolder().getFile(customRecordFileName);
		try {
			// An unknown or illegal encoding name makes Charset.forName throw. The catch below
			// logs it, and no file is created.
			InputStream contentsStream = ExportingJavaClass.generateCustomRecord(record, Charset.forName(fileEncoding));
			getFileResourceCreator().createFileResource(customRecordFile, contentsStream, monitor); 

			// Only a file that was actually created is queued to open in an editor.
			if (getFileResourceCreator().isCreatedSuccessfully())
				addFileToOpenInEditor(customRecordFile);
		} catch (Exception e) {
			DtpraPlugin.logInternalError(e);
		}	
	}
	
	/**
	 * Generate the view file.
	 * @param monitor the progress monitor to use
	 * @param record the record to use for generation
	 */
	public void generateViewFile(IProgressMonitor monitor, Record record) {
		// View files are written only for COBOL records, and only when the checkbox is selected.
		// isViewGeneration is false before the checkbox exists.
		if (isViewGeneration() && (record instanceof COBOLRecord)) {
			String fileEncoding = DtpraPlugin.getFileEncoding(getJavaProject());
			String viewFileName = DtpraPlugin.getDirectoryNameFromPackageName(getPackageText()) + record.getExportedViewFileName();
			IFile viewFile = getSourceFolder().getFile(viewFileName);
			try {
				InputStream contentsStream = Exporter.exportViewFile(record, Charset.forName(fileEncoding));
				getFileResourceCreator().createFileResource(viewFile, contentsStream, monitor); 

				if (getFileResourceCreator().isCreatedSuccessfully())
					addFileToOpenInEditor(viewFile);
			} catch (Exception e) {
				DtpraPlugin.logInternalError(e);
			}			
		}
	}

	/* (non-Javadoc)
	 * @see com.fenrenix.dtp.plugin.internal.wizards.ContainerAndPackageDtpraWizardPage#handleFieldChanged(java.lang.String)
	 */
	protected void handleFieldChanged(String fieldName) {
		super.handleFieldChanged(fieldName);
		
		// fieldName must not be null. Only the view type field triggers the X_COMMON check.
		if (fieldName.equals(VIEW_TYPE_FIELD))
			fViewTypeStatus = viewTypeChanged();
		
		// After all of the status checks, update the status fields
		doStatusUpdate();		
	}
	
	/**
	 * Extends the parent (container page) packageChanged() method,
	 * and updates the custom record controls (if the record changes package).
	 * @return the status of the package validation
	 */
	protected IStatus packageChanged() {		
		IStatus status = super.packageChanged();
		
		// Same rule as containerChanged: an erroneous package is never pushed to page 5.
		if (!status.matches(IStatus.ERROR) && fWizard != null) {
			ImportDtpraRecordsWizardPage5 wizardPage5 = fWizard.getPage5(); 
			if (wizardPage5 != null) 
				wizardPage5.updatePackageForCustomRecordPackageChange();
		}
		
		return status;
	}
	
	/**
	 * Restores the view type, inner class and view generation settings.
	 */
	protected void restoreDialogSettings(IDialogSettings settings) {
		super.restoreDialogSettings(settings);
		
		// A key that was never stored reads as false, except view generation, which keeps its
		// default. These values only affect the page when createCustomRecordGroup later applies
		// them to the fields.
		fDefaultSettingForXCommon = settings.getBoolean(SETTINGS_X_COMMON);			
		fDefaultSettingForMaximizeInnerClasses = settings.getBoolean(SETTINGS_MAXIMIZE_INNER_CLASSES);			
		fDefaultSettingForViewGeneration = settings.get(SETTINGS_VIEW_GENERATION) == null ? fDefaultSettingForViewGeneration : settings.getBoolean(SETTINGS_VIEW_GENERATION);					
	}
	
	/**
	 * Set the package name of the custom record.
	 * @param record the record to use to set
	 */
	protected void setCustomRecordPackageName(Record record) {
		record.setCustomRecordPackageName(getPackageText());
	}
	
	/**
	 * Updates title, image and control visibility for the selected record type and revalidates the view type.
	 */
	protected void setFocus() {
		DtpraPlugin.setImportWizardShell(null);
		super.setFocus();

		// Relies on createControl having set fWizard and created all the fields below. Calling
		// this earlier would fail on a null reference.
		ImportDtpraRecordsWizardPage1 wizardPage1 = fWizard.getPage1();
		
		if (wizardPage1.isCobolRecordType()) {
			setTitle(Messages.ImportDtpraRecordsWizardPage4_COBOL_wizard_page_title);
			setImageDescriptor(DtpraPluginImages.DESC_WIZBAN_IMPORT_COBOL_RECORDS);			
			fInnerClassComboDialogField.setVisible(true);
			fInnerClassPostSpacerDialogField.setVisible(true);
			fBlankLineSpacerDialogField.setVisible(true);
			fGenerateViewFilesPreSpacerDialogField.setVisible(true);
			fGenerateViewFilesCheckbox.setVisible(true);			
		} else {
			setTitle(Messages.ImportDtpraRecordsWizardPage4_View_wizard_page_title);
			setImageDescriptor(DtpraPluginImages.DESC_WIZBAN_IMPORT_VIEW_RECORDS);			
			fInnerClassComboDialogField.setVisible(false);
			fInnerClassPostSpacerDialogField.setVisible(false);
			fBlankLineSpacerDialogField.setVisible(false);
			fGenerateViewFilesPreSpacerDialogField.setVisible(false);
			fGenerateViewFilesCheckbox.setVisible(false);
		}
		// Changing visibility does not relayout by itself. Packing and redrawing makes the shown
		// or hidden rows take effect on screen.
		Control c = getControl();
		if (c != null) {
			c.pack(true);
			c.redraw();
		}
		
		// Revalidates the view type against the records currently chosen on page 2, which may have
		// changed since this page was last shown. If X_COMMON is selected and any record rejects
		// it, the fallback below switches the combo to X_C_TYPE.
		handleFieldChanged(VIEW_TYPE_FIELD);
		
		// Fall back to the X_C_TYPE view when X_COMMON is not valid for the records to import
		if (!fViewTypeStatus.isOK()) 
			fViewTypeComboDialogField.selectItem(X_C_TYPE_INDEX);			
	}

	/**
	 * Sets the X_COMMON view value; else defaults to C_TYPE if not set to true.
	 * @param xcommon the flag for X_COMMON or C_TYPE; defaults to C if param is not set to true
	 */
	public void setXCommon(boolean xcommon) {
		// Does nothing until the combo has been created, so earlier calls are lost rather than
		// deferred.
		if (fViewTypeComboDialogField != null)
			if (xcommon)
				fViewTypeComboDialogField.selectItem(X_COMMON_INDEX);
			else
				fViewTypeComboDialogField.selectItem(X_C_TYPE_INDEX);			
	}

	/**
	 * Sets the maximize inner classes value; else defaults to minimize if not set to true.
	 * @param maximizeInnerClasses the value for maximizing inner classes; defaults to minimizing if not set to true
	 */
	public void setMaximizeInnerClasses(boolean maximizeInnerClasses) {
		if (fInnerClassComboDialogField != null)
			if (maximizeInnerClasses)
				fInnerClassComboDialogField.selectItem(MAXIMIZE_INNER_CLASSES_INDEX);
			else
				fInnerClassComboDialogField.selectItem(MINIMIZE_INNER_CLASSES_INDEX);			
	}

	/**
	 * Sets the view generation value.
	 * @param viewGeneration value for view generation
	 */
	public void setViewGeneration(boolean viewGeneration) {
		if (fGenerateViewFilesCheckbox != null)
			fGenerateViewFilesCheckbox.setSelection(viewGeneration);
	}
	
	/**
	 * Stores the view type, inner class and view generation settings and applies the inner class usage option.
	 */
	protected void storeDialogSettings(IDialogSettings settings) {
		super.storeDialogSettings(settings);
		
		// Read from the current widgets, so settings stored before createControl record X_C_TYPE,
		// minimize and no view generation.
		settings.put(SETTINGS_X_COMMON, isXCommon());
		settings.put(SETTINGS_MAXIMIZE_INNER_CLASSES, isMaximizeInnerClasses()); 

		// Besides persisting the choice, this pushes it to Resource as the static InnerClassUsage
		// option. That option is shared beyond this page.
		if (isMaximizeInnerClasses())
			Resource.setOption("InnerClassUsage", "Maximize"); //$NON-NLS-1$ //$NON-NLS-2$
		else
			Resource.setOption("InnerClassUsage", "Minimize"); //$NON-NLS-1$ //$NON-NLS-2$
		
		settings.put(SETTINGS_VIEW_GENERATION, isViewGeneration());		
	}	
	
	/** 
	 * The custom record group contains the container and package controls (invoked from the parent class),
	 * and settings for generation of the custom records themselves (e.g., DFH_R_TYPE.java for view records).
	 * @param composite the composite component
	 * @param nColumns the composite number of columns
	 */
	private void createCustomRecordGroup(Composite composite, int nColumns) {
		Group customRecordGroup;
		customRecordGroup = new Group(composite, SWT.SHADOW_NONE);
		customRecordGroup.setText(Messages.ImportDtpraRecordsWizardPage4_Custom_record_group_label);
		GridData gd = new GridData(GridData.FILL, SWT.TOP, true, false);
		gd.horizontalSpan = nColumns;		
		customRecordGroup.setLayoutData(gd);
		// Four columns in each row: the combo takes two with two empty cells, the blank spacer
		// takes four, and the checkbox takes three after its pre-spacer.
		customRecordGroup.setLayout(new GridLayout(4, false));
		
		// Create container and package controls for the custom records (e.g., DFH_R_TYPE or record definition for "view" type records)
		createContainerAndPackageControls(customRecordGroup, 4);

		// Build up the view type combo
		fViewTypeComboDialogField = new ComboDialogField(SWT.READ_ONLY);
		fViewTypeComboDialogField.setLabelText(Messages.ImportDtpraRecordsWizardPage4_View_type_label);
		fViewTypeComboDialogField.setItems(viewTypes);
		fViewTypeComboDialogField.doFillIntoGrid(customRecordGroup, 2);
		DialogField.createEmptySpace(customRecordGroup, 2);
		
		// Restore the saved view type selection
		setXCommon(fDefaultSettingForXCommon);
		
		// Add the listener for fields that need update
		fViewTypeComboDialogField.setDialogFieldListener(new IDialogFieldListener() {
			public void dialogFieldChanged(DialogField field) {
				handleFieldChanged(VIEW_TYPE_FIELD);
			}
		});

		// Build up the inner class combo
		fInnerClassComboDialogField = new ComboDialogField(SWT.READ_ONLY);
		fInnerClassComboDialogField.setLabelText(Messages.ImportDtpraRecordsWizardPage4_Inner_classes_label);
		fInnerClassComboDialogField.setItems(innerClassValues);
		fInnerClassComboDialogField.doFillIntoGrid(customRecordGroup, 2);
		fInnerClassPostSpacerDialogField = DialogField.createEmptySpace(customRecordGroup, 2);
		
		// Restore the saved inner class selection
		setMaximizeInnerClasses(fDefaultSettingForMaximizeInnerClasses);

		// This spacer, the inner class row and the view file row are hidden by setFocus for View
		// records.
		fBlankLineSpacerDialogField = DialogField.createEmptySpace(customRecordGroup, 4);
		
		// Generate view file(s) selection field
		fGenerateViewFilesPreSpacerDialogField = DialogField.createEmptySpace(customRecordGroup);
		fGenerateViewFilesCheckbox = new SelectionButtonDialogField(SWT.CHECK);
		fGenerateViewFilesCheckbox.setLabelText(Messages.ImportDtpraRecordsWizardPage4_Generate_view_label);
		// Starts from the restored or default setting. Later changes are read back through
		// isViewGeneration.
		fGenerateViewFilesCheckbox.setSelection(fDefaultSettingForViewGeneration);
		fGenerateViewFilesCheckbox.doFillIntoGrid(customRecordGroup, 3);				
	}
	
	/**
	 * Determines if X_COMMON is acceptable as an X_TYPE.
	 * @return <code>true</code> if X_COMMON is acceptable as an X_TYPE
	 */
	private boolean isXCommonValid() {
		// Any single record with a bad DTP type for X_COMMON rejects it for the whole import. With
		// no wizard or an empty record list, X_COMMON is accepted.
		if (fWizard != null) {
			ImportDtpraRecordsWizardPage2 wizardPage2 = fWizard.getPage2();
			List<Record> records = wizardPage2.getRecordsToImport();
			for (Record record : records)
				if (record.hasBadDtpTypeForXCommon())
					return false;
		}
			
		return true;
	}
	
	/**
	 * Validates the selected view type.
	 * @return the status of the view type selection
	 */
	private IStatus viewTypeChanged() {
		StatusInfo status= new StatusInfo();

		// X_C_TYPE always validates. Only an X_COMMON selection can produce an error here.
		if (isXCommon() && !isXCommonValid()) 
			status.setError(Messages.ImportDtpraRecordsWizardPage4_X_COMMON_not_allowed_error_status);
		
		return status;
	}
}
