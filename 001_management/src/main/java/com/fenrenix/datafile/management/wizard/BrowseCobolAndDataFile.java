/*
 * Builds a wizard page where the user picks a COBOL source file and a data file, by typing a path
 * or using a file-system browse dialog, or for the COBOL file by picking a workspace resource.
 * Each change to either text box fires its Modify listener. That listener re-checks the box's
 * extension, writes a per-field message into the shared red error label and then calls
 * enableFinish, which decides page completion from both paths and the label. The strings
 * cobolFileErrMsg and dataFileErrMsg are shared state: each handler updates its own and rewrites
 * the label as both joined by a newline, so one field's message never erases the other's.
 * Workspace picks are shown in a ${workspace_loc:...} form, while getCOBOLFilePath returns the
 * resource's real location.
 */
package com.fenrenix.datafile.management.wizard;

import com.fenrenix.datafile.management.ui.DownLoadUninitializedElement;
import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.DialogDimension;
import com.fenrenix.os2200.util.Resolution;
import com.fenrenix.tde.core.OS2200CorePlugin;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The page stays incomplete until both paths are non-empty and the error label is blank; the
 * chosen paths are read through getCOBOLFilePath and getDataFilePath.
 */
public class BrowseCobolAndDataFile extends WizardPage {
	private Composite container;
	/**
	 * Last result of the COBOL file-system dialog; null after a cancelled dialog.
	 */
	private String cobolFilePath;
	/**
	 * Last result of the data-file dialog; null after a cancelled dialog.
	 */
	private String dataFilePath;
	private Text browsedCobolPath;
	private Text BrowsedPathForDataFile;
	private Label errMsg=null;

	/**
	 * Per-field messages, where an empty string means no error for that field; the label is always
	 * rebuilt from both.
	 */
	String cobolFileErrMsg="";
	String dataFileErrMsg="";

	/**
	 * Red label that this page only ever clears, whenever a new COBOL file is chosen; it is
	 * exposed through getParseErrMsg.
	 */
	private Label ParseErrMsg=null;

	// Workspace-referenced paths are shown as ${workspace_loc:<path>}
	private static final String WORKSPACE_PATH_PREFIX = "${workspace_loc:";
	private static final String WORKSPACE_PATH_SUFFIX = "}";
	Object file;
	/**
	 * Real file-system location of the COBOL file, returned by getCOBOLFilePath instead of the box
	 * text when the box holds the workspace form.
	 */
	private String selectedCOBOLFilePath = "";

	/**
	 * Width hints for both path groups are computed through this instance.
	 */
	DialogDimension dialogDim = new DialogDimension(new Resolution(1920, 1080));
	public Label getParseErrMsg() {
		return ParseErrMsg;
	}
	/**
	 * Page name and title come from message keys, and the page starts incomplete.
	 */
	public BrowseCobolAndDataFile() {
		super(Messages.getString("Data.File.Management.Utility.Wizard"));
		setTitle(Messages.getString("Data.File.Management.Utility.Wizard.Title")); //$NON-NLS-1$
		setPageComplete(false);
	} 


	/**
	 * Lays out both groups, then the error label, a filler and the parse-error label in a
	 * two-column grid, and registers the page control.
	 */
	public void createControl(Composite parent) {
		// Create the root composite for this wizard page
		container = new Composite(parent, SWT.NONE);

		// Set the layout for the root composite
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 2;

		// Set the help context id for this wizard page as parent
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "com.fenrenix.tde.ui.DMU_Tool");

		// create 2 group in root composite
		createRecordLocationGroup(container, 2);
		createDataFileLocationGroup(container, 2);
		// errMsg takes one grid cell and the empty filler label takes the second, so ParseErrMsg
		// starts on a new row.
		errMsg = new Label(container, SWT.WRAP);
		errMsg.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_RED));
		GridData errMsgLayoutData = new GridData();
		DialogDimension errMsgDimension = new DialogDimension(
				new Resolution(1366.0, 768.0));
		errMsgLayoutData.widthHint = errMsgDimension.getWidth(400);
		errMsgLayoutData.heightHint = errMsgDimension.getHeight(40);
		errMsg.setLayoutData(errMsgLayoutData);
		Label filler = new Label(container, SWT.NONE);
		filler.setText("");

		ParseErrMsg = new Label(container, SWT.WRAP);
		ParseErrMsg.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
		GridData parseErrMsgLayoutData = new GridData();
		DialogDimension parseErrMsgDimension = new DialogDimension(
				new Resolution(1366.0, 768.0));
		parseErrMsgLayoutData.widthHint= parseErrMsgDimension.getWidth(500);
		parseErrMsgLayoutData.heightHint = parseErrMsgDimension.getHeight(150);
		ParseErrMsg.setLayoutData(parseErrMsgLayoutData);

		setControl(container);

		// Unlike enableFinish, this check needs only one of the two paths to be non-empty, plus a
		// blank error label; with nothing entered the page stays incomplete.
		if((getCOBOLFilePath() != null && getCOBOLFilePath().length() != 0) ||
				((getDataFilePath() != null && getDataFilePath().length() != 0))){	
			if (errMsg.getText().trim().length() == 0)
				setPageComplete(true);

		} else{
			setPageComplete(false);
		}
	}

	/**
	 * Text box and file-system browse button for the data file.
	 */
	private void createDataFileLocationGroup(Composite parent, int columns) {
		// Create a group for data file group
		Group dataFileLocationGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
		dataFileLocationGroup.setText(Messages.getString("Data.File.Location"));
		GridData gddataFile = new GridData(SWT.NONE,SWT.TOP, true, false);
		gddataFile.horizontalSpan = 2;
		dataFileLocationGroup.setLayoutData(gddataFile);
		dataFileLocationGroup.setLayout(new GridLayout(4, false));

		// Data File location text box
		BrowsedPathForDataFile = new Text(dataFileLocationGroup, SWT.BORDER);
		GridData gridDataFile = new GridData(GridData.FILL_HORIZONTAL);
		gridDataFile.widthHint = dialogDim.getWidth(620);
		BrowsedPathForDataFile.setLayoutData(gridDataFile);

		// Runs on every change, including setText from the browse handler: validates the
		// extension, then lets enableFinish settle completion.
		BrowsedPathForDataFile.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event e) {
				handleDataFileValidExtension(BrowsedPathForDataFile.getText());
				enableFinish();
			}
		});

		// Data File location browse button
		Button dataFileBrowseButton = new Button(dataFileLocationGroup,SWT.PUSH);
		dataFileBrowseButton.setText(Messages.getString("ImportTIPraRecordsWizardPage1_Browse_file_system_button"));

		dataFileBrowseButton.addSelectionListener(new SelectionListener() {		
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}

			public void widgetSelected(SelectionEvent e) {
				// The dialog opens with the current data-file text as its filter path.
				FileDialog fileDialog = new FileDialog(parent.getShell(), SWT.OPEN);			
				fileDialog.setText(Messages.getString("Select.Data.File"));
				if (getDataFilePath() != null || getDataFilePath().length() != 0) {
					fileDialog.setFilterPath(getDataFilePath());
				}
				// open returns null on cancel, which leaves the box and messages untouched.
				dataFilePath = fileDialog.open();

				OS2200CorePlugin.logger.debug("Data File Path through browse window"+dataFilePath);
				if(dataFilePath != null){
					File selectedDataFile = new File(dataFilePath);
					String selectedDataFileName = selectedDataFile.getName();

					// The extension is the text after the last dot, upper-cased: 'cust.dat' gives
					// DAT and 'a.b.cob74' gives COB74, both accepted, while 'cust.csv' gives CSV
					// and sets the data-file error.
					if(selectedDataFileName.contains(".")){
						String selectedDataFileExtension = selectedDataFileName.substring(selectedDataFileName.lastIndexOf('.')+1);

						selectedDataFileExtension = selectedDataFileExtension.toUpperCase();

						if (selectedDataFileExtension.startsWith("COB") || selectedDataFileExtension.equals("ELT") || selectedDataFileExtension.equalsIgnoreCase("TXT")
								|| selectedDataFileExtension.equalsIgnoreCase("DAT") ){			
							
							// setText fires the Modify listener, which repeats this check and
							// calls enableFinish before the lines below run.
							BrowsedPathForDataFile.setText(dataFilePath);
							dataFileErrMsg ="";
							errMsg.setText(cobolFileErrMsg+"\n"+dataFileErrMsg);
							if (getCOBOLFilePath().length() != 0 && errMsg.getText().trim().length() == 0) {
								setPageComplete(true);

							}
						}else{
							// The message is set before setText, so both the Modify listener and
							// the final label rewrite show it.
							dataFileErrMsg = Messages.getString("SelectionErrorDataFile");		
							BrowsedPathForDataFile.setText(dataFilePath);
							setPageComplete(false);
						}
					}else{ 
						// A name without a dot counts as a valid data file.
						BrowsedPathForDataFile.setText(dataFilePath);

						dataFileErrMsg ="";
						errMsg.setText(cobolFileErrMsg+"\n"+dataFileErrMsg);
						if (getCOBOLFilePath().length() != 0 && errMsg.getText().trim().length() == 0) {
							setPageComplete(true);

						}
					}

					// With both messages empty the label holds just a newline, which trims to
					// empty and so counts as no error.
					errMsg.setText(cobolFileErrMsg+"\n"+dataFileErrMsg);


				}
			}
		});
	}

	/**
	 * Applies the same extension rule as the browse handler to whatever text is in the box, so
	 * typed paths are checked too; it does not test that the file exists.
	 */
	protected void handleDataFileValidExtension(String fileName) {
		if(fileName != null){
			File selectedDataFile = new File(fileName);
			String selectedDataFileName = selectedDataFile.getName();

			if(selectedDataFileName.contains(".")){
				String selectedDataFileExtension = selectedDataFileName.substring(selectedDataFileName.lastIndexOf('.')+1);
				selectedDataFileExtension = selectedDataFileExtension.toUpperCase();
				if (selectedDataFileExtension.startsWith("COB") || selectedDataFileExtension.equals("ELT") || selectedDataFileExtension.equalsIgnoreCase("TXT")
						|| selectedDataFileExtension.equalsIgnoreCase("DAT") ){			
					
					dataFileErrMsg ="";
					errMsg.setText(cobolFileErrMsg+"\n"+dataFileErrMsg);
					// This also needs a non-empty COBOL path; enableFinish, called right after by
					// the listener, makes the final decision.
					if (getCOBOLFilePath().length() != 0 && errMsg.getText().trim().length() == 0) {
						setPageComplete(true);

					}
				}else{
					// The label picks up this message in the rewrite at the end of the method.
					dataFileErrMsg = Messages.getString("SelectionErrorDataFile");
					setPageComplete(false);
				}
			}else{ 

				dataFileErrMsg ="";
				errMsg.setText(cobolFileErrMsg+"\n"+dataFileErrMsg);
				if (getCOBOLFilePath().length() != 0 && errMsg.getText().trim().length() == 0) {
					setPageComplete(true);

				}
			}

			errMsg.setText(cobolFileErrMsg+"\n"+dataFileErrMsg);


		}
	}


	
	 /**
	  * Text box plus file-system and workspace browse buttons for the COBOL file; COBOL picks
	  * accept extensions starting with COB, plus ELT or TXT, but not DAT.
	  */
	 private void createRecordLocationGroup(Composite parent, int columns) {
			// Create a group for cobol file group
			Group recordLocationGroup = new Group(parent, SWT.SHADOW_NONE);
			recordLocationGroup.setText(Messages.getString("Browse.COBOL.File"));
			GridData gdrecord = new GridData(SWT.FILL,SWT.TOP, true, false);
			gdrecord.horizontalSpan = 2;
			int minWidth=1000;

			gdrecord.widthHint= dialogDim.getWidth(minWidth);
			recordLocationGroup.setLayoutData(gdrecord);
			recordLocationGroup.setLayout(new GridLayout(4, false));


			// COBOL file location text box
			browsedCobolPath = new Text(recordLocationGroup, SWT.BORDER);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			browsedCobolPath.setLayoutData(gd);
			browsedCobolPath.addListener(SWT.Modify, new Listener() {
				public void handleEvent(Event e) {
					handleCOBOLFileExtension(browsedCobolPath.getText());
					enableFinish();
				}

				// Acts only when the text names an existing file; otherwise cobolFileErrMsg and
				// selectedCOBOLFilePath keep their earlier values. A ${workspace_loc:...} text
				// normally names no file on disk, so after a workspace pick this is skipped and
				// the workspace handler's messages stand.
				private void handleCOBOLFileExtension(String fileName) {
					File selectedCOBOLFile = new File(fileName);
					String selectedCOBOLname = selectedCOBOLFile.getName();
					if(selectedCOBOLFile.exists() ){
					// A newly chosen existing file clears any earlier parse-error text.
					ParseErrMsg.setText("");
					if(selectedCOBOLname.contains(".")){
						String selectedCOBOLExtension = selectedCOBOLname.substring(selectedCOBOLname.lastIndexOf('.')+1);
						selectedCOBOLExtension = selectedCOBOLExtension.toUpperCase();
						if (selectedCOBOLExtension.startsWith("COB") || selectedCOBOLExtension.equals("ELT") || selectedCOBOLExtension.equalsIgnoreCase("TXT") ){			

							selectedCOBOLFilePath = fileName;
							cobolFileErrMsg ="";
							errMsg.setText(cobolFileErrMsg+"\n"+dataFileErrMsg);
							if (getDataFilePath().length() != 0 && errMsg.getText().trim().length() == 0) {
								setPageComplete(true);
							}
						}else{
							// For an invalid extension the path is still kept, but the page is
							// made incomplete.
							cobolFileErrMsg = Messages.getString("SelectionErrorCobolFile");		
							selectedCOBOLFilePath  =  fileName;
							setPageComplete(false);
						}
					}else{ 
						selectedCOBOLFilePath = fileName;
						cobolFileErrMsg ="";
						errMsg.setText(cobolFileErrMsg+"\n"+dataFileErrMsg);
						if (getDataFilePath().length() != 0 && errMsg.getText().trim().length() == 0) {
							setPageComplete(true);

						}
					}

					errMsg.setText(cobolFileErrMsg+"\n"+dataFileErrMsg);


				}
			}
			});
			// COBOL file location browse button
			Button browseButton = new Button(recordLocationGroup, SWT.PUSH);
			browseButton.setText(Messages.getString("ImportTIPraRecordsWizardPage1_Browse_file_system_button")); 
			browseButton.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent arg0) {
				}

				// The dialog starts at the current text of the COBOL box.
				public void widgetSelected(SelectionEvent e) {
					FileDialog fileDialog = new FileDialog(parent.getShell(), SWT.OPEN);			
					fileDialog.setText(Messages.getString("Browse.COBOL.File"));
					if (browsedCobolPath.getText() != null) {
						fileDialog.setFilterPath(browsedCobolPath.getText());
					} else if((getCOBOLFilePath() != null || getCOBOLFilePath().length() != 0)){
						fileDialog.setFilterPath(getCOBOLFilePath());
					}
					// Null on cancel, which leaves everything as it was.
					cobolFilePath = fileDialog.open();
					OS2200CorePlugin.logger.debug("Cobol File Path through browse window "+cobolFilePath);
					if(cobolFilePath != null){
						File selectedCOBOLFile = new File(cobolFilePath);
						String selectedCOBOLname = selectedCOBOLFile.getName();
						ParseErrMsg.setText("");
						if(selectedCOBOLname.contains(".")){
							String selectedCOBOLExtension = selectedCOBOLname.substring(selectedCOBOLname.lastIndexOf('.')+1);

							selectedCOBOLExtension = selectedCOBOLExtension.toUpperCase();

							// Same rule as for typed paths: 'pay.cob' gives COB and passes, while
							// 'pay.dat' gives DAT and fails for a COBOL file.
							if (selectedCOBOLExtension.startsWith("COB") || selectedCOBOLExtension.equals("ELT") || selectedCOBOLExtension.equalsIgnoreCase("TXT") ){			
								
								// setText triggers the Modify listener, which re-validates the new
								// path and calls enableFinish.
								browsedCobolPath.setText(cobolFilePath);
								selectedCOBOLFilePath  =  cobolFilePath;
								cobolFileErrMsg ="";
								errMsg.setText(cobolFileErrMsg+"\n"+dataFileErrMsg);
								if (getDataFilePath().length() != 0 && errMsg.getText().trim().length() == 0) {
									setPageComplete(true);

								}
							}else{
							cobolFileErrMsg = Messages.getString("SelectionErrorCobolFile");		
							browsedCobolPath.setText(cobolFilePath);
							selectedCOBOLFilePath  =  cobolFilePath;
							setPageComplete(false);
						}
						}
						else{ 
							browsedCobolPath.setText(cobolFilePath);
							selectedCOBOLFilePath  =  cobolFilePath;
							cobolFileErrMsg ="";
							errMsg.setText(cobolFileErrMsg+"\n"+dataFileErrMsg);
							if (getDataFilePath().length() != 0 && errMsg.getText().trim().length() == 0) {
								setPageComplete(true);

							}
						}
						errMsg.setText(cobolFileErrMsg+"\n"+dataFileErrMsg);

					}
				}
			});
			// Add COBOL file location browse workspace button			
			Button browseCOBOLWorkspaceButton = new Button(recordLocationGroup, SWT.PUSH);
			browseCOBOLWorkspaceButton.setText(Messages.getString("ImportTIPraRecordsWizardPage1_Browse_workspace_button"));			
			browseCOBOLWorkspaceButton.addSelectionListener(new SelectionListener() {
				// Only an IFile result is handled; any other result, including none, leaves the
				// page as it was.
				public void widgetSelected(SelectionEvent e) {
					ResourceFileSelectionDialog dialog = new ResourceFileSelectionDialog(
							Messages.getString("ImportTIPraRecordsWizardPage1_Select_record_source_from_workspace_dialog_title"), 
							Messages.getString("ImportTIPraRecordsWizardPage1_Select_record_source_from_workspace_dialog_msg"), 
							new String[0]);	
					dialog.open();
					Object file = dialog.getFirstResult();

					if(file instanceof IFile){
						boolean isExtensionValid = isValidCobolExtensions((IFile)file);
						if(isExtensionValid){		
							// The path is set before the error is cleared, so the enableFinish
							// fired by setText still sees the old label; the lines below recompute
							// completion afterwards.
							setWorkspaceCobolBrowsedPath((IFile)file);
							cobolFileErrMsg = "";
							errMsg.setText(cobolFileErrMsg+"\n"+dataFileErrMsg);
							// A valid file must also be downloaded; if it is not, an
							// uninitialized-element message replaces the empty COBOL error and the
							// page becomes incomplete.
							DownLoadUninitializedElement downloadUninitializedElement= new DownLoadUninitializedElement();
							boolean elementdownloaded = downloadUninitializedElement.isElementDownloaded((IFile)file);
							if(elementdownloaded) {
								OS2200CorePlugin.logger.info("Element is downloaded");
							} else {
								cobolFileErrMsg = Messages.getString("Element.uninitialized");
								errMsg.setText(cobolFileErrMsg+"\n"+dataFileErrMsg);
								OS2200CorePlugin.logger.error("Element is not downloaded");
								setPageComplete(false);
							}
							
							// Needs both paths and a blank label; after a failed download check
							// the label is not blank, so this cannot undo the
							// setPageComplete(false) above.
							if (getCOBOLFilePath().length() != 0 && getDataFilePath().length() != 0
									&& errMsg.getText().trim().length() == 0) {
								setPageComplete(true);

							}

						}
						else{
							cobolFileErrMsg = Messages.getString("SelectionErrorCobolFile");		
							// An invalid extension still shows the chosen file in the box.
							setWorkspaceCobolBrowsedPath((IFile)file);
							errMsg.setText(cobolFileErrMsg+"\n"+dataFileErrMsg);
							setPageComplete(false);
						}

					}

				}
				// Shows the workspace-relative path and keeps the file's real location
				private void setWorkspaceCobolBrowsedPath(IFile file) {

					// Example: a resource at /proj/src/pay.cob is shown as
					// ${workspace_loc:/proj/src/pay.cob}.
					StringBuilder expression = new StringBuilder();
					expression.append(WORKSPACE_PATH_PREFIX);
					expression.append(file.getFullPath().toString());
					expression.append(WORKSPACE_PATH_SUFFIX);
					// Set first: setText fires the Modify listener, whose enableFinish reads it
					// through getCOBOLFilePath.
					selectedCOBOLFilePath = file.getRawLocation().toOSString();
					browsedCobolPath.setText(expression.toString());
					OS2200CorePlugin.logger.info("Cobol file path browsed "+expression.toString());
				}
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});

		}

	/**
	 * A file without an extension counts as valid, matching the no-dot rule for typed paths. No
	 * upper-casing is done here, so COB and ELT match only in upper case, while TXT matches in any
	 * case.
	 */
	private boolean isValidCobolExtensions(IFile file) {
		String iFileExtension = file.getFileExtension();
		OS2200CorePlugin.logger.info("Selected IFile Extenstion from browse Workspace"+iFileExtension);
		if(iFileExtension==null) {
			return true;
		} else if(iFileExtension.startsWith("COB") || iFileExtension.equals("ELT") || iFileExtension.equalsIgnoreCase("TXT")) {
			return true;
		} else {
			return false;
		}
	}


	public Label getErrMsg() {
		return errMsg;
	}

	/**
	 * Replaces the label that every handler writes to; createControl assigns a new label, so one
	 * set earlier is replaced there.
	 */
	public void setErrMsg(Label errMsg) {
		this.errMsg = errMsg;
	}

	/**
	 * Has the final say after every text change. It needs non-empty text in the COBOL box,
	 * non-empty resolved COBOL and data paths, and a blank error label. Any failure makes the page
	 * incomplete, undoing a setPageComplete(true) from the validation step.
	 */
	private void enableFinish() {
		if (browsedCobolPath.getText() != null && browsedCobolPath.getText().length() != 0 &&
				 (getDataFilePath().length() != 0 && getCOBOLFilePath().length() != 0) &&
				 errMsg.getText().trim().length() == 0) {
			setPageComplete(true);

		}
		else
			setPageComplete(false);
	}
	
	/**
	 * Example: with text ${workspace_loc:/proj/src/pay.cob} this returns the location stored when
	 * that resource was picked, not the text; any other text, including an empty box, is returned
	 * as typed.
	 */
	public String getCOBOLFilePath() {
		// Workspace-referenced paths resolve to the selected file's real location
		if(browsedCobolPath.getText().startsWith(WORKSPACE_PATH_PREFIX)){
			return selectedCOBOLFilePath;
		}
		return browsedCobolPath.getText();

	}
	/**
	 * Returns the box text as is, since the data path has no workspace form.
	 */
	public String getDataFilePath() {
		return BrowsedPathForDataFile.getText();

	}
}
