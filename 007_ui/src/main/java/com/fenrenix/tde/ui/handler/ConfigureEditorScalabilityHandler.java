/*
 * Command handler that opens the editor scalability dialog over the active shell.
 */
package com.fenrenix.tde.ui.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Opens the editor scalability dialog.
 */
public class ConfigureEditorScalabilityHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// getActiveShellChecked throws ExecutionException when the event has no active shell, so
		// the dialog never gets a null parent.
		new ConfigureEditorScalabilityDialog(HandlerUtil.getActiveShellChecked(event)).open();
		return null;
	}
}
