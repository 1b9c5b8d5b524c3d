package com.fenrenix.dtp.plugin.internal.wizards;

import com.fenrenix.dtp.plugin.internal.DtpraPlugin;
import com.fenrenix.dtp.plugin.internal.Messages;
import com.fenrenix.dtp.plugin.internal.dialogfields.ComboDialogField;
import com.fenrenix.dtp.plugin.internal.dialogfields.DialogField;
import com.fenrenix.dtp.plugin.internal.dialogfields.IDialogFieldListener;
import com.fenrenix.dtp.plugin.internal.dialogfields.LayoutUtil;
import com.fenrenix.dtp.plugin.internal.dialogfields.SelectionButtonDialogField;
import com.fenrenix.dtp.plugin.internal.dialogfields.StatusInfo;
import com.fenrenix.dtp.studio.Utils;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.PlatformUI;

/**
 * This is the 1st page of the wizard used to import DTPRA record definition
 * files into a new DTPRA connection.
 * <p>
 * This page contains the fields used to import record source files to a wizard.
 * The 1st field allows the user to specify the type of record definition file they
 * are importing. The 2nd field allows the user to specify the location of the record
 * definition file.
 * 
 */
public class ImportDtpraRecordsWizardPage1 extends DtpraWizardPage {

	// Page name for this wizard page
	private static final String PAGE_NAME = "ImportDtpraRecordsWizardPage1"; //$NON-NLS-1$
	
	// Maximum number of recently used combo field entries to keep
	private static final int MAX_RECENT_FILE_LIST_SIZE = 10;

	// Main page context-sensitive help page Id.
	private static final String PAGE_HELP_CONTEXT_ID = "com.fenrenix.dtp.plugin." + PAGE_NAME; // $NON-NLS-1$

	// File filter string used for showing recognized Cobol files in the resource selection dialog for a Cobol source file
	private static final String RECORD_SOURCE_FILE_COBOL_FILTER = "*.acb;*.cbl;*.cob;*.cpy;*.c74_m;*.c85_m;*.c74_o;*.c85_o;*.ucb"; //$NON-NLS-1$
	
	// Names of control fields. 
	private static final String RECORD_SOURCE_FILE_FIELD = PAGE_NAME + ".recordSourceFile"; //$NON-NLS-1$
	
	// File filter string used for showing recognized View files in the resource selection dialog for a View source file
	private static final String RECORD_SOURCE_FILE_VIEW_FILTER = "*.elt;*.txt;*.txt_m;*.v"; //$NON-NLS-1$
	
	// Help context Id for the workspace selection dialog box
	private static final String RECORD_SOURCE_FILE_WORKSPACE_SELECTION_HELP_CONTEXT_ID = "com.fenrenix.dtp.plugin.record_source_file_workspace_selection"; //$NON-NLS-1$
	
	// Names of control fields. 
	private static final String RECORD_TYPE_FIELD = PAGE_NAME + ".recordType"; //$NON-NLS-1$
	
	// Dialog settings keys for the record types and the recently used combo field entries 
	private static final String SETTINGS_MCP_RECORD_TYPE = "mcpRecordType"; //$NON-NLS-1$
	/**
	 * An index from 0 up to MAX_RECENT_FILE_LIST_SIZE - 1 is appended to form each key.
	 */
	private static final String SETTINGS_RECORD_SOURCE_FILE = "recordSourceFile"; //$NON-NLS-1$
	private static final String SETTINGS_VIEW_RECORD_TYPE = "viewRecordType"; //$NON-NLS-1$
	
	// Prefix and suffix used on path variable that points to a workspace 
	private static final String WORKSPACE_PATH_PREFIX = "${workspace_loc:"; //$NON-NLS-1$
	/**
	 * This must match the closing brace of the variable expression built in
	 * handleFileBrowseWorkspaceButtonPressed.
	 */
	private static final String WORKSPACE_PATH_SUFFIX = "}"; //$NON-NLS-1$

	// Default setting for the MCP COBOL record type checkbox from the dialog settings
	private boolean fDefaultSettingForMcpRecordType;

	// Default setting for the View record type radio button from the dialog settings
	private boolean fDefaultSettingForViewRecordType;

	// COBOL record type radio button dialog field
	//
	// Controls whether the selected record definition file is a COBOL
	// record definition file.
	private SelectionButtonDialogField fCobolRecordTypeRadioDialogField;

	// MCP COBOL record type checkbox dialog field
	//
	// Controls whether the selected record definition file is a MCP COBOL
	// record definition file.
	private SelectionButtonDialogField fMcpRecordType;

	// List of recently used record source file text field entries.
	private String[] fRecentlyUsedRecordSourceFiles;

	// Browse for record source file within the file system button field.
	private SelectionButtonDialogField fRecordSourceBrowseFileSystemButtonField;

	// Browse for record source file within the Workspace button field.
	private SelectionButtonDialogField fRecordSourceBrowseWorkspaceButtonField;

	// Record definition file location combo field.
	private ComboDialogField fRecordSourceComboField;

	// Record source file status
	private IStatus fRecordSourceFileStatus = new StatusInfo();

	// View record type radio button dialog field
	private SelectionButtonDialogField fViewRecordTypeRadioDialogField;
	
	/**
	 * Class constructor.
	 */
	public ImportDtpraRecordsWizardPage1() {
		// The no-argument form always uses PAGE_NAME, which also prefixes the control field names
		// and the help context Id.
		this(PAGE_NAME);
	}

	/**
	 * Class constructor.
	 * 
	 * @param name The name of the page.
	 */
	public ImportDtpraRecordsWizardPage1(String name) {
		super(name);
		setTitle(Messages.ImportDtpraRecordsWizardPage1_wizard_page_title);
		setDescription(Messages.ImportDtpraRecordsWizardPage1_wizard_page_description);
	}

	/**
	 * Create the controls for this page.
	 * 
	 * @param parent composite The parent control.
	 */
	@Override
	public void createControl(Composite parent) {
		// Set up the initial layout.
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		// One column, with each group spanning the full width.
		int nColumns = 1;
		GridLayout layout = new GridLayout();
		layout.numColumns = nColumns;
		composite.setLayout(layout);
		// Add the controls for selecting the DTPRA import record type
		createRecordTypeGroup(composite, nColumns);
		// Add a separator between the two groups
		createSeparator(composite, nColumns);
		// Add the controls for the DTPRA import record definition file location
		createRecordLocationGroup(composite, nColumns);
		// We are done.
		setControl(composite);
		// The help is attached to the page composite, so it covers all of the page's controls.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, PAGE_HELP_CONTEXT_ID);
	}

	/**
	 * Returns the name of the selected record import file.
	 * 
	 * @return File The selected record import file.
	 */
	public File getRecordSourceFile() {
		// Resolve any path variables in the string
		String recordSourceFileName = resolveValue(getRecordSourceFileText());
		// An empty or unresolvable entry still yields a File object, so callers must rely on
		// recordSourceChanged for validity.
		return new File(recordSourceFileName);
	}

	/**
	 * Returns the name of the selected IFile record import source file.
	 * 
	 * @return The selected IFile record import source file.
	 *         Will be <code>null</code> if the record source file is not under a project in the workspace.
	 */
	public IFile getRecordSourceIFile() {
		String recordSourceFileText = getRecordSourceFileText();
		// Check if the path defines a workspace resource
		if (recordSourceFileText.startsWith(WORKSPACE_PATH_PREFIX) && recordSourceFileText.endsWith(WORKSPACE_PATH_SUFFIX)) {
			// Strip off the workspace variable prefix and suffix to get at the actual path	
			int beginIndex = WORKSPACE_PATH_PREFIX.length();
			// The path sits between the prefix and the closing brace. For
			// "${workspace_loc:/p/a.cbl}" (25 characters) the begin index is 16 and the end index
			// is 24, which gives "/p/a.cbl".
			int endIndex = recordSourceFileText.length() - WORKSPACE_PATH_SUFFIX.length();
			String path = recordSourceFileText.substring(beginIndex, endIndex);
			// Based on the path, get the IFile resource
			return DtpraPlugin.getIFileFromFullPath(path);
		} else {
			// Plain file system paths land here, and so does any text where the variable does not
			// wrap the whole entry, such as "x${workspace_loc:/p/a.cbl}".
			return null;
		}
	}

	/**
	 * Returns whether the 'Cobol' radio button is selected.
	 * 
	 * @return boolean <code>true</code> if 'Cobol' radio button is selected.
	 */
	public boolean isCobolRecordType() {
		// All three getters return false until createControl has built the fields, so they can be
		// called before the page is shown.
		if (fCobolRecordTypeRadioDialogField != null) {
			return fCobolRecordTypeRadioDialogField.isSelected();
		}
		else {
			return false;
		}
	}

	/**
	 * Returns whether the 'MCP' checkbox is checked.
	 * 
	 * @return boolean <code>true</code> if 'MCP' checkbox is checked.
	 */
	public boolean isMcpRecordType() {
		if (fMcpRecordType != null) {
			return fMcpRecordType.isSelected();
		}
		else {
			return false;
		}
	}

	/**
	 * Returns whether the 'View' radio button is selected.
	 * 
	 * @return boolean <code>true</code> if 'View' radio button is selected.
	 */
	public boolean isViewRecordType() {
		if (fViewRecordTypeRadioDialogField != null) {
			return fViewRecordTypeRadioDialogField.isSelected();
		}
		else {
			return false;
		}
	}

	/**
	 * Sets whether the 'Cobol' radio button is selected.
	 * 
	 * @param cobolRecordType <code>true</code> if the 'Cobol' radio button should be selected.
	 */
	public void setCobolRecordType(boolean cobolRecordType) {
		// All three setters do nothing before createControl, and the value is not kept for later.
		if (fCobolRecordTypeRadioDialogField != null) {
			fCobolRecordTypeRadioDialogField.setSelection(cobolRecordType);
		}
	}

	/**
	 * Sets whether the 'View' radio button is selected.
	 * 
	 * @param viewRecordType <code>true</code> if the 'View' radio button should be selected.
	 */
	public void setViewRecordType(boolean viewRecordType) {
		if (fViewRecordTypeRadioDialogField != null) {
			fViewRecordTypeRadioDialogField.setSelection(viewRecordType);
		}
	}

	/**
	 * Sets whether the 'MCP' checkbox is checked.
	 * 
	 * @param mcpRecordType <code>true</code> if the 'MCP' checkbox should be checked.
	 */
	public void setMcpRecordType(boolean mcpRecordType) {
		if (fMcpRecordType != null) {
			fMcpRecordType.setSelection(mcpRecordType);
		}
	}

	/**
	 * Set the record source file field text. 
	 * 
	 * @param recordSourceText The record source file text to use in the record source field.
	 */
	public void setRecordSourceText(String recordSourceText) {
		// This does nothing before createControl, and the text is not kept for later.
		if (fRecordSourceComboField != null) {
			fRecordSourceComboField.setText(recordSourceText);
		}
	}

	/**
	 * Updates the status line and the ok button according to the status.
	 */
	@Override
	protected void doStatusUpdate() {
		// Only the record source status drives the page status. The record type buttons cannot
		// make the page invalid.
		IStatus[] status = new IStatus[] { fRecordSourceFileStatus };
		// Update the page status
		updateStatus(status);
	}

	/**
	 * Returns the maximum width (in pixels) to use for the controls in this page.
	 * <p>
	 * This method converts a number in average character widths to pixels using
	 * {@link #convertWidthInCharsToPixels}.
	 * </p>
	 *
	 * @return The maximum width (in pixels) to use for controls in this page.
	 */
	protected int getMaxFieldWidth() {
		// 95 average character widths, converted with the dialog font set up by
		// initializeDialogUnits.
		return convertWidthInCharsToPixels(95);
	}

	/**
	 * Perform required fix-up when a field changes in some way.
	 * 
	 * @param fieldName The name of the field that changed.
	 */
	@Override
	protected void handleFieldChanged(String fieldName) {
		super.handleFieldChanged(fieldName);
		// Update the MCP flag on the Utils class
		Utils.setMCP(isMcpRecordType());
		// Have the record source location status updated
		fRecordSourceFileStatus = recordSourceChanged();
		// Update the page status		
		doStatusUpdate();
	}

	/**
	 * Restore the page settings.
	 * 
	 * @param section The section to get the dialog settings from.
	 */
	@Override
	protected void restoreDialogSettings(IDialogSettings section) {
		// IDialogSettings.getBoolean gives false for a key that was never stored. On a first run
		// this leaves COBOL selected and MCP unchecked.
		super.restoreDialogSettings(section);
		// Restore the View record type radio button setting		
		fDefaultSettingForViewRecordType = section.getBoolean(SETTINGS_VIEW_RECORD_TYPE);
		// Restore the MCP COBOL record type checkbox setting		
		fDefaultSettingForMcpRecordType = section.getBoolean(SETTINGS_MCP_RECORD_TYPE);
        // Restore the record source file field entries
		ArrayList<String> fileNameList = new ArrayList<String>(MAX_RECENT_FILE_LIST_SIZE);
		// Every index up to the maximum is probed. A missing key is skipped rather than ending the
		// loop, so a gap in the stored indexes does not lose the later entries.
		for (int i=0; i<MAX_RECENT_FILE_LIST_SIZE; i++) {
			String key = SETTINGS_RECORD_SOURCE_FILE + i;
			String value = section.get(key);
			// Check if the value exists
			if (value != null) {
				fileNameList.add(value);
			}
		}
		// Convert the list to a string array
		fRecentlyUsedRecordSourceFiles = new String[fileNameList.size()];
		fRecentlyUsedRecordSourceFiles = fileNameList.toArray(fRecentlyUsedRecordSourceFiles);
	}

	/**
	 * Sets the focus to the record source file field.
	 */
	@Override
	protected void setFocus() {
		// Unset the shell in the dtpra plugin that was acquired from the import wizard
		DtpraPlugin.setImportWizardShell(null);
		// setFocus can be called before the field exists, so it is guarded.
		if (fRecordSourceComboField != null) {
			fRecordSourceComboField.setFocus();
		}
	}

	/**
	 * Save the page settings
	 * 
	 * @param section The section to write the dialog settings to.
	 */
	@Override
	protected void storeDialogSettings(IDialogSettings section) {
		super.storeDialogSettings(section);
		// Store the View record type radio button setting
		section.put(SETTINGS_VIEW_RECORD_TYPE, isViewRecordType());
		// Store the MCP COBOL record type checkbox setting
		section.put(SETTINGS_MCP_RECORD_TYPE, isMcpRecordType());
		// Store the record source file field entries		
		ArrayList<String> fileNameList = new ArrayList<String>(MAX_RECENT_FILE_LIST_SIZE);
		// Place the new entry at the front of the list
		fileNameList.add(getRecordSourceFileText());
		// Add the previous entries
		String[] previousRecentlyUsedArray = fRecordSourceComboField.getItems();
		// The current text always comes first. Older combo items follow in their order, duplicates
		// are skipped, and the list stops at MAX_RECENT_FILE_LIST_SIZE entries, so the oldest ones
		// drop off.
		for (int i=0; i < previousRecentlyUsedArray.length && fileNameList.size() < MAX_RECENT_FILE_LIST_SIZE; i++) {
			if (!fileNameList.contains(previousRecentlyUsedArray[i])) {
				fileNameList.add(previousRecentlyUsedArray[i]);
			}
		}
		// Save the list of entries
		for (int i=0; i<fileNameList.size(); i++) {
			// The keys run recordSourceFile0, recordSourceFile1 and so on. restoreDialogSettings
			// reads them back in this order, which keeps the most recent entry first.
			String key = SETTINGS_RECORD_SOURCE_FILE + i;
			section.put(key, fileNameList.get(i));			
		}
	}

	/**
	 * Create the controls for this page that relate to the location of the record definition file.
	 * 
	 * @param parent composite The parent control.
	 * @param nColumns The number of columns each control will span
	 */
	private void createRecordLocationGroup(Composite parent, int nColumns) {		
		// Create the group that holds the record source location controls
		Group recordLocationGroup = new Group(parent, SWT.SHADOW_NONE);
		recordLocationGroup.setText(Messages.ImportDtpraRecordsWizardPage1_Record_source_location_group_label);
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		gd.horizontalSpan = nColumns;
		recordLocationGroup.setLayoutData(gd);
		// Four columns: the combo field takes two (label and combo), and each browse button takes
		// one.
		recordLocationGroup.setLayout(new GridLayout(4, false));
		// Create the listener for the combo field 
		IDialogFieldListener comboFieldListener = new IDialogFieldListener() {
			@Override
			public void dialogFieldChanged(DialogField field) {
				// Every edit to the combo field is reported under one field name, whether it is
				// typed or set by a browse button.
				handleFieldChanged(RECORD_SOURCE_FILE_FIELD);				
			}
		};
		// Create a label/combo field pair for entering the record source file
		fRecordSourceComboField= new ComboDialogField(SWT.DROP_DOWN | SWT.BORDER);
		// This uses two of the group's four columns.
		fRecordSourceComboField.doFillIntoGrid(recordLocationGroup, 2);
		// Set the width of the combo box
		Combo combo= fRecordSourceComboField.getComboControl(null);
		LayoutUtil.setWidthHint(combo, getMaxFieldWidth());
		// Initialize the combo items as stored in the dialog settings
		if (fRecentlyUsedRecordSourceFiles != null) {
			// The items are set before the listener is attached, so filling the drop-down does not
			// trigger validation.
			fRecordSourceComboField.setItems(fRecentlyUsedRecordSourceFiles);
		}
		// Set the record source file field listener
		fRecordSourceComboField.setDialogFieldListener(comboFieldListener);
		// Create the listener for the Browse workspace button field
		IDialogFieldListener browseWorkspaceButtonFieldListener = new IDialogFieldListener() {
			@Override
			public void dialogFieldChanged(DialogField field) {
				handleFileBrowseWorkspaceButtonPressed();
			}
		};
		fRecordSourceBrowseWorkspaceButtonField = new SelectionButtonDialogField(SWT.PUSH);
		fRecordSourceBrowseWorkspaceButtonField.setLabelText(Messages.ImportDtpraRecordsWizardPage1_Browse_workspace_button);
		// Set the 'Browse Workspace' button listener		
		fRecordSourceBrowseWorkspaceButtonField.setDialogFieldListener(browseWorkspaceButtonFieldListener);
		fRecordSourceBrowseWorkspaceButtonField.setToolTipText(Messages.ImportDtpraRecordsWizardPage1_Browse_workspace_tooltip);
		// Let it take up 1 column of 4
		fRecordSourceBrowseWorkspaceButtonField.doFillIntoGrid(recordLocationGroup, 1);
		// Create the listener for the Browse file system button field
		IDialogFieldListener browseFileSystemButtonFieldListener = new IDialogFieldListener() {
			@Override
			public void dialogFieldChanged(DialogField field) {
				handleFileBrowseFileSystemButtonPressed();
			}
		};
		fRecordSourceBrowseFileSystemButtonField = new SelectionButtonDialogField(SWT.PUSH);
		fRecordSourceBrowseFileSystemButtonField.setLabelText(Messages.ImportDtpraRecordsWizardPage1_Browse_file_system_button);
		// Set the 'Browse File System' button listener
		fRecordSourceBrowseFileSystemButtonField.setDialogFieldListener(browseFileSystemButtonFieldListener);
		fRecordSourceBrowseFileSystemButtonField.setToolTipText(Messages.ImportDtpraRecordsWizardPage1_Browse_file_system_tooltip);
		// Let it take up 1 column of 4
		fRecordSourceBrowseFileSystemButtonField.doFillIntoGrid(recordLocationGroup, 1);
	}
	
	/**
	 * Create the controls for this page that relate to the selection of the record definition file type.
	 * 
	 * @param composite The parent control.
	 * @param nColumns The number of columns each control will span.
	 */
	private void createRecordTypeGroup(Composite composite, int nColumns) {
		// Create the listener for the record type fields
		IDialogFieldListener fieldListener = new IDialogFieldListener() {
			@Override
			public void dialogFieldChanged(DialogField field) {
				handleFieldChanged(RECORD_TYPE_FIELD);
			}
		};
		// Create the group that holds the record type controls
		Group recordTypeGroup = new Group(composite, SWT.SHADOW_NONE);
		recordTypeGroup.setText(Messages.ImportDtpraRecordsWizardPage1_Record_source_type_group_label);
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		gd.horizontalSpan = nColumns;
		recordTypeGroup.setLayoutData(gd);
		// Two columns: the radio buttons span both, and the MCP checkbox sits in the second column
		// after an indent cell.
		recordTypeGroup.setLayout(new GridLayout(2, false));
		GridData labelGd = new GridData(SWT.FILL, SWT.TOP, true, false);
		labelGd.horizontalSpan = 1;
		// Create a radio button for picking COBOL as the record definition format
		fCobolRecordTypeRadioDialogField = new SelectionButtonDialogField(SWT.RADIO);
		fCobolRecordTypeRadioDialogField.setLabelText(Messages.ImportDtpraRecordsWizardPage1_COBOL_label);
		fCobolRecordTypeRadioDialogField.doFillIntoGrid(recordTypeGroup, 2);
		// Create an empty spot to indent the MCP COBOL checkbox
		DialogField spaceDialogDield = DialogField.createEmptySpace(recordTypeGroup);		
		// The blank label fills the first column so the MCP checkbox lines up indented under
		// COBOL.
		spaceDialogDield.setLabelText("    ");
		// Create a checkbox for picking MCP COBOL as the record definition format
		fMcpRecordType = new SelectionButtonDialogField(SWT.CHECK);
		fMcpRecordType.setLabelText(Messages.ImportDtpraRecordsWizardPage1_MCP_COBOL_label);
		// This default and the radio defaults below are read here. They only take effect if
		// restoreDialogSettings ran before createControl.
		fMcpRecordType.setSelection(fDefaultSettingForMcpRecordType);
		// This takes the one column left after the indent cell.
		fMcpRecordType.doFillIntoGrid(recordTypeGroup, 1);
		// This ties the MCP checkbox to the COBOL radio button it is indented under.
		fCobolRecordTypeRadioDialogField.attachDialogField(fMcpRecordType);
		// Create a radio button for picking View as the record definition format
		fViewRecordTypeRadioDialogField = new SelectionButtonDialogField(SWT.RADIO);
		fViewRecordTypeRadioDialogField.setLabelText(Messages.ImportDtpraRecordsWizardPage1_View_label);
		fViewRecordTypeRadioDialogField.doFillIntoGrid(recordTypeGroup, 2);
		// Set which of the two Cobol/View buttons will have an initial selection
		if (fDefaultSettingForViewRecordType) {
			fViewRecordTypeRadioDialogField.setSelection(true);  
		} else {
			fCobolRecordTypeRadioDialogField.setSelection(true);
		}
		// Set the listener for the Cobol/MCP/View dialog button fields.
		fCobolRecordTypeRadioDialogField.setDialogFieldListener(fieldListener);
		fMcpRecordType.setDialogFieldListener(fieldListener);
		fViewRecordTypeRadioDialogField.setDialogFieldListener(fieldListener);
	}

	/**
	 * Returns the text in the record import source file field.
	 * 
	 * @return The text in the record import source file field.
	 */
	private String getRecordSourceFileText() {
		if (fRecordSourceComboField != null) {
			// The text is trimmed, so leading or trailing blanks never reach path resolution. The
			// result is empty before the controls exist.
			return fRecordSourceComboField.getText().trim();
		}		
		else {
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * The "Browse File System" button was pressed.
	 */
	private void handleFileBrowseFileSystemButtonPressed() {
        // Show a file dialog allowing the user to pick a file	
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		// Set the list of file filter extensions based on whether a COBOL or View record source file is being imported  
		if (isCobolRecordType()) {
			// "*.*" is offered as a second choice so files with other extensions can still be
			// picked.
			dialog.setFilterExtensions(new String[] { RECORD_SOURCE_FILE_COBOL_FILTER, "*.*" }); //$NON-NLS-1$
		} else {
			dialog.setFilterExtensions(new String[] { RECORD_SOURCE_FILE_VIEW_FILTER, "*.*" }); //$NON-NLS-1$
		}
		// open returns null on cancel, and the field then keeps its current text.
		String filename = dialog.open();
		if (filename != null) {
			fRecordSourceComboField.setText(filename);
		}
    }

	/**
	 * The "Browse Workspace" button was pressed.
	 */
	private void handleFileBrowseWorkspaceButtonPressed() {
		// Show a file selection from the workspace dialog containing IFiles only	
		FilteredWorkspaceFileSelectionDialog dialog = new FilteredWorkspaceFileSelectionDialog(
				getShell()
				, DtpraPlugin.getWorkspace().getRoot()
				, Messages.ImportDtpraRecordsWizardPage1_Select_record_source_from_workspace_dialog_title
				, Messages.ImportDtpraRecordsWizardPage1_Select_record_source_from_workspace_dialog_msg
                , RECORD_SOURCE_FILE_WORKSPACE_SELECTION_HELP_CONTEXT_ID
        );
		// Set the list of file filter extensions based on whether a COBOL or View record source file is being imported  
		if (isCobolRecordType()) {
			dialog.setInitialFilter(RECORD_SOURCE_FILE_COBOL_FILTER);
		} else {
			dialog.setInitialFilter(RECORD_SOURCE_FILE_VIEW_FILTER);
		}
		dialog.open();
		// Cancelling, or picking something that is not an IFile, leaves the field unchanged.
		Object file = dialog.getFirstResult();
		if (file instanceof IFile) {
			// Build a workspace location variable expression for the selected file
			IFile recordSourceFile = (IFile) file;
			StringBuilder expression = new StringBuilder();
			// This builds the exact form that getRecordSourceIFile strips back off, so both must
			// keep using the same prefix and suffix. The full path is relative to the workspace
			// root and starts with the project name.
			expression.append(WORKSPACE_PATH_PREFIX).append(recordSourceFile.getFullPath().toString()).append(WORKSPACE_PATH_SUFFIX);
			// Set the path in the record source file field
			fRecordSourceComboField.setText(expression.toString());
		}
    }

	/**
	 * Method validates the local record definition file location.
	 * 
	 * @return IStatus
	 */
	private IStatus recordSourceChanged() {
		StatusInfo status = new StatusInfo();
		// The local file name is required. 
		if (getRecordSourceFileText().length() == 0) {
		    status.setError(Messages.ImportDtpraRecordsWizardPage1_Record_source_location_empty_error_status);
		    return status;
 		}
		File recordSourceFile = getRecordSourceFile();
		// Only an existing regular file given by an absolute path passes. A directory, or a
		// relative name that would resolve against the working directory, is rejected.
		if (!recordSourceFile.isFile() || !recordSourceFile.isAbsolute()) {
		    status.setError(Messages.ImportDtpraRecordsWizardPage1_Record_source_location_does_not_exist_error_status);
		}
		return status;
	}

	/**
	 * Returns the string value with any string variables resolved
	 * 
	 * @param expression The value to resolve
	 * @return The value with any string variables resolved.
	 */
	private String resolveValue(String expression) {
		String expanded = expression;		
		try {
			// Any exception, including one for an undefined variable, leaves the text unexpanded.
			// The unexpanded text then fails the isFile check in recordSourceChanged and shows the
			// "does not exist" error.
			IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
			expanded = manager.performStringSubstitution(expression);
		}  catch (Exception e) {
			// The expanded variable defaults to the un-expanded text
		}
		return expanded;
	}

}
