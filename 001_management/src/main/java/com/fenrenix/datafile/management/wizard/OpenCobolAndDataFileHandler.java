/*
 * Opens the Open COBOL and Data File wizard in a WizardDialog over the event's active shell.
 * HandlerUtil.getActiveShellChecked throws ExecutionException when the event has no active shell.
 */
package com.fenrenix.datafile.management.wizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Opens the Open COBOL and Data File wizard.
 */
public class OpenCobolAndDataFileHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		new WizardDialog(HandlerUtil.getActiveShellChecked(event), new OpenCobolAndDataFileWizard()).open();
		return null;
	}
}
