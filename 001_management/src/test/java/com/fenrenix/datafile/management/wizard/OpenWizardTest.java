package com.fenrenix.datafile.management.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The Open COBOL and data file wizard opens in a WizardDialog of the running workbench, on its
 * one page, which cannot finish before a COBOL file and a data file are chosen.
 */
public class OpenWizardTest {

	@Test
	public void wizardOpensInWizardDialog() {
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				new OpenCobolAndDataFileWizard());
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			assertTrue(dialog.getCurrentPage() instanceof BrowseCobolAndDataFile);
			assertEquals(Messages.getString("Data.Management.Utility.Tool"), dialog.getShell().getText()); //$NON-NLS-1$
			assertFalse(dialog.getCurrentPage().isPageComplete());
		} finally {
			dialog.close();
		}
	}
}
