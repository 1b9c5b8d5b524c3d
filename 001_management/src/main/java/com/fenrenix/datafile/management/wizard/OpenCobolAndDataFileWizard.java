/*
 * Runs a one-page wizard that takes a COBOL file path and a data file path, parses them together
 * into a map of records, and hands the result to the data file view. performFinish checks the
 * paths, times the parse, and reports read failures, a null map or invalid data types before
 * anything is stored. When DataFileUtil.remainder is nonzero, the user must confirm before
 * continuing. The map and both paths are then set as workspace-root session properties, and only
 * after that does displayTable reopen the view.
 */
package com.fenrenix.datafile.management.wizard;

import com.fenrenix.datafile.management.action.ParseCobolAndDataFile;
import com.fenrenix.datafile.management.composition.pattern.OS2200DataFileRecords;
import com.fenrenix.datafile.management.util.DataFileUtil;
import com.fenrenix.datafile.management.view.DataFileView;
import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.core.OS2200ProjectUpdate;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class OpenCobolAndDataFileWizard extends Wizard {
	/**
	 * This is the wizard's only page; performFinish reads both paths from it and writes its error
	 * text into the page's message labels.
	 */
	private BrowseCobolAndDataFile browsePage = new BrowseCobolAndDataFile();
	
	/**
	 * Holds the result of the most recent parse, which is also placed in the workspace session.
	 */
	private Map<String,OS2200DataFileRecords> dataFileMap;
	/**
	 * The same id is used both to find an open view and to open a new one.
	 */
	private String dataFileViewId = "com.fenrenix.datafile.management.view.DataFileView";
		
	public OpenCobolAndDataFileWizard() {
		setNeedsProgressMonitor(true);
	}

	public boolean performFinish() {
		
		String cobolFilePath = browsePage.getCOBOLFilePath();
		String dataFilePath = browsePage.getDataFilePath();
		
		if(OS2200CorePlugin.logger.isInfoEnabled()){
			OS2200CorePlugin.logger.info(new StringBuilder("COBOL and DATA File Path ").append(cobolFilePath)
					.append(" ").append(dataFilePath).toString());
			
		}
		
		// If either path is null, the method returns false with no message, so the wizard stays
		// open.
		if(cobolFilePath != null && dataFilePath != null){
			File cobolFile = new File(cobolFilePath);
			File dataFile = new File(dataFilePath);
			// Both files must exist on disk before the parser is created; otherwise an error
			// dialog is shown instead.
			if(cobolFile.exists() && dataFile.exists()){
				ParseCobolAndDataFile cobolFileParser = new ParseCobolAndDataFile();
				
				try {
					long startTime = System.currentTimeMillis();
					// Only this call is timed, and the elapsed milliseconds are logged at debug
					// level.
					cobolFileParser.parseCobolFile(cobolFilePath, dataFilePath);
					long stopTime = System.currentTimeMillis();
					long elapsedTime = stopTime - startTime;
					if(OS2200CorePlugin.logger.isDebugEnabled()){
						OS2200CorePlugin.logger.debug(new StringBuilder("Backend Parsing Time ").append(elapsedTime).toString());
					}
					
				} catch (IOException e) {
					OS2200CorePlugin.logger.error(e.getMessage(), e);
					MessageDialog.openError(
							PlatformUI.getWorkbench().getActiveWorkbenchWindow()
									.getShell(),Messages.getString("File.Error"), Messages.getString("Error.Read.File"));
					
					// Returning false keeps the wizard open so the user can choose other files.
					return false;

				}
				
				dataFileMap = cobolFileParser.getDataFileObject();
				
				// A null map is reported on the page as a bad COBOL file selection rather than in
				// a dialog.
				if (dataFileMap == null) {
					browsePage.getErrMsg().setText(
							Messages.getString("SelectionErrorCobolFile"));
					return false;
				} 
		
				if (cobolFileParser.getInvalidDataTypeList() != null
						&& !cobolFileParser.getInvalidDataTypeList().isEmpty()) {
					StringBuffer fieldSizeError = new StringBuffer();
					
					fieldSizeError
							.append(Messages.getString("Data.Management.FieldSizeError"));
					
					// At most five invalid entries are listed. With 8 entries, for example,
					// entries 0 to 4 are shown and the moreErrors message reports the other 3.
					for (int i = 0; i < cobolFileParser.getInvalidDataTypeList()
							.size() && i < 5; i++) {
						fieldSizeError.append("\n"
								+ cobolFileParser.getInvalidDataTypeList().get(
										i));
					}
					
					if (cobolFileParser.getInvalidDataTypeList().size() > 5) {
						int count = cobolFileParser.getInvalidDataTypeList()
								.size() - 5;                
						String datatypeCount = MessageFormat.format(
								Messages.getString("Data.Management.moreErrors"),
								count);
						fieldSizeError.append(" " + datatypeCount);
					}
					
					browsePage.getParseErrMsg().setText(
							fieldSizeError.toString());
					
					cobolFileParser.getInvalidDataTypeList().clear();
					return false;
				}
				
				/*
				 * If the parse left a record size remainder, ask the user
				 * whether to continue or not
				 */
				
				if (DataFileUtil.remainder != 0) {
					MessageDialog dialog = new MessageDialog(
							getShell(),
							"Information",
							null,
							Messages.getString("Data.Management.Utility.Tool.information"),
							MessageDialog.INFORMATION,
							new String[] {
									Messages.getString("Continue.button"),
									Messages.getString("Cancel.button") }, 0);

					int result = dialog.open();

					// Button index 0 is Continue and is also the default, so any other result
					// cancels the finish.
					if (result != 0) {
						return false;
					}
				}
				
				IWorkspaceRoot wsRoot = ResourcesPlugin.getWorkspace().getRoot();
				try {
					long startTime = System.currentTimeMillis();
					// Workspace session properties last only for the running session and are not
					// saved with the workspace.
					wsRoot.setSessionProperty(OS2200ProjectUpdate.dataFileMap, dataFileMap);
					wsRoot.setSessionProperty(OS2200ProjectUpdate.DATA_FILE_PATH, dataFilePath);
					wsRoot.setSessionProperty(OS2200ProjectUpdate.COBOL_FILE_PATH, cobolFilePath);
					long stopTime = System.currentTimeMillis();
					long timeTakenToSetInsession = stopTime - startTime;
					// This value is the time taken to set the three session properties.
					OS2200CorePlugin.logger.debug(new StringBuilder("Backend Parsing Time ").append(timeTakenToSetInsession).toString());
					
				} catch (CoreException e) {
					OS2200CorePlugin.logger.error(e.getMessage(), e);
					MessageDialog.openError(
							PlatformUI.getWorkbench().getActiveWorkbenchWindow()
									.getShell(),Messages.getString("Session.Error"), e.getMessage());
					return false;
				}
				
				// This runs only after the session properties are set.
				displayTable();
				return true;
				
			}else{
				MessageDialog.openError(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow()
								.getShell(),Messages.getString("msg.info"), Messages.getString("TDECoreUtil.1"));
				
				return false;
			}
		}
		
		return false;
	}

	/**
	 * This keeps the default Wizard rule, which allows Finish once every page reports that it is
	 * complete.
	 */
	public boolean canFinish(){
		return super.canFinish();
	
	}
 
	public void addPages() {
		addPage( browsePage );
	}
	
	public String getWindowTitle() { 
		return Messages.getString("Data.Management.Utility.Tool");  
	} 
	
	/**
	 * Closes any open data file view and shows it again so the view is built afresh. If that view
	 * has unsaved changes and the user declines, nothing is reopened, but performFinish still
	 * returns true.
	 */
	private void displayTable() {
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		// Uses the active page of the first workbench window, which is not necessarily the window
		// the wizard was opened from.
		IWorkbenchPage workbenchPage = windows[0].getActivePage();
		IViewReference iViewRefrence = workbenchPage
				.findViewReference(dataFileViewId);
		DataFileView dataFileView = null;

		if (iViewRefrence != null) {
			if(OS2200CorePlugin.logger.isDebugEnabled()){
				OS2200CorePlugin.logger.debug("DMU View Reference is not null");
			}
			
			
			// Passing true restores the view if needed, so that its save action can be checked.
			dataFileView = (DataFileView) iViewRefrence.getView(true);

			if (dataFileView.getSaveFileAction() != null
					&& dataFileView.getSaveFileAction().isEnabled()) {
				boolean userSelection = MessageDialog.openConfirm(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow()
								.getShell(),
						Messages.getString("DataFileView.not.saved.title"),
						Messages.getString("DataFileView.not.saved"));
				
				if(userSelection == true){
					dataFileView.getSaveFileAction().setEnabled(false);
				}else{
					
					return;
				}
				
				
			}
			
			// Hiding the view first means that showView creates a new instance instead of
			// activating the existing one.
			workbenchPage.hideView(iViewRefrence);
		}

		try {
			workbenchPage.showView(dataFileViewId);
			if(OS2200CorePlugin.logger.isDebugEnabled()){
				OS2200CorePlugin.logger.debug("DMU View showview method is called");
			}
		} catch (PartInitException e) {
			// A failure here is logged and shown, but it does not change the finish result.
			OS2200CorePlugin.logger.error(e.getMessage(), e);
			MessageDialog.openError(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getShell(),Messages.getString("File.Error"), e.getMessage());
		} 
	}
	
}
