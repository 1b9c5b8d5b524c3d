package com.fenrenix.tde.ui.handler;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.ui.views.COBOLErrorsView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Opens or refreshes the COBOL errors view unless the syntax rules preference is NONE.
 */
public class COBOLErrorsHandler extends AbstractHandler {
	
	public static final String COBOLErrorsViewID = "com.fenrenix.tde.ui.views.COBOLErrorsView";

	/*
	 * This method checks if the preference store has any syntax rules set.
	 * If it does not, it displays an information message and returns null;
	 * otherwise it shows the COBOL errors view.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// Get the IP Store instance
		IPreferenceStore store = PlatformUI
				.getPreferenceStore();

		// Only the exact value "NONE" blocks the view. An unset preference reads as an empty
		// string and passes.
		if (store.getString("COBOLSYNTAXRULES").equals("NONE")) {

			MessageDialog.openInformation(Display.getDefault()
								.getActiveShell(), Messages.getString("information"), Messages.getString("COBOLErrorsHandler.storeEmpty"));
			OS2200CorePlugin.logger.info("No rules are set to be checked");
			return null;
		}

		// Create and show view. If there is already a view created then we just
		// remove all the elements from the tree and then
		// start putting elements in the tree.
		getViewObject();
		// The view returned by getViewObject is not used here. The handler always returns null.
		return null;
	}

	/**
	 * provides the access to methods and variables in COBOLErrorsView class
	 */
	public static COBOLErrorsView getViewObject() {
		COBOLErrorsView cView = null;

		// Get an array of all the Workbench Windows
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		// Get the first workbench window
		IWorkbenchPage page = windows[0].getActivePage();
		// With no active page, an error is shown and null is returned.
		if (page == null) {
				OS2200CorePlugin.logger.error("Page is null");
				MessageDialog.openError(Display.getDefault().getActiveShell(),
						Messages.getString("msg.error"), Messages.getString("COBOLErrorsHandler.viewError"));
			return null;
		}
		try {
			// ask to see if the view is already created
			cView = (COBOLErrorsView) page.findView(COBOLErrorsViewID);
			// An existing view is cleared and reloaded in place instead of being opened again.
			if (cView == null) {
				// no view was found, so create one
				cView = (COBOLErrorsView) page.showView(COBOLErrorsViewID);
			} else {
				// reusing a view, remove the old content
				cView.cleanview();
				// load the new content
				cView.loadTree();
				page.activate(cView);
			}
		} catch (PartInitException e) {
			// The error is logged and shown. cView is returned as it stands and may be null.
			OS2200CorePlugin.logger.error(e.getMessage(), e);
			MessageDialog.openError(Display.getDefault().getActiveShell(),
					Messages.getString("msg.error"), e.getMessage());
		}
		
		return cView;
		
	}
}
