/*
 * Command handler that opens the copy-proc project dialog only when at least one login account is
 * configured; with none, an error dialog is shown instead. Either way it returns null.
 */
package com.fenrenix.tde.ui.handler;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.ui.actions.ListCopyProcProjectDialog;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Displays the COPY PROC to ENV MAPPING configuration window for a project 
 */
public class ConfigCopyProcHandler extends AbstractHandler 
{
	/**
	 * Creates and displays the COPY PROC to ENV MAPPING configuration window.
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException 
	{
		IWorkbench wb = PlatformUI.getWorkbench();		
		IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
		
		LoginAccount[] las = LoginAccount.getLoginAccounts();
		
		// A null array and an empty array both lead to the error branch.
		if (las != null && las.length > 0 )
		{
			ListCopyProcProjectDialog dialog = new ListCopyProcProjectDialog(win.getShell());
			// The title is set before create and open; the dialog's result is not read, and the
			// handler returns null after open returns.
			dialog.setTitle(Messages.getString("msg.cobol.proc"));
			dialog.create();
			dialog.open();
			return null;
		}
		else
		{
			MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.getString("msg.error"), Messages.getString("ConfiguredServerFileDialog.NoHosts"));
			return null;
		}
		
	}

}
