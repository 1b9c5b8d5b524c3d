/*
 * Sets up a one-page wizard for creating a service EJB. On finish, the page runs
 * addDtpraJarToClasspath, setInterfaces, createType and createDD, in that order, under one
 * progress monitor.
 */
package com.fenrenix.dtp.plugin.internal.wizards;

import com.fenrenix.dtp.plugin.internal.DtpraPluginImages;
import com.fenrenix.dtp.plugin.internal.Messages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

public class NewDtpraServiceEjbWizard extends DtpraWizard
{
	//-------------------------------------------------------------------------
	public NewDtpraServiceEjbWizard()
	{
	}

	//-------------------------------------------------------------------------
	@Override
	public void init(IWorkbench workbench, IStructuredSelection currentSelection)
	{
		super.init(workbench, currentSelection);

		setDefaultPageImageDescriptor(DtpraPluginImages.DESC_WIZBAN_NEW_SERVICE_EJB);
		setWindowTitle(Messages.NewDtpraServiceEjbWizard_wizard_title);

		NewDtpraServiceEjbWizardPage newPage = new NewDtpraServiceEjbWizardPage();
		setPrimaryWizardPage(newPage);
		// The page is registered as primary before it is initialized with the selection.
		newPage.init(currentSelection);
	}

	//-------------------------------------------------------------------------
	@Override
	public boolean performCancel()
	{
		return super.performCancel();
	}

	//-------------------------------------------------------------------------
	@Override
	protected void finishProcessingWithProgressMonitor(IProgressMonitor progressMonitor) throws CoreException, InterruptedException
	{
		// The 100 ticks are split 20, 40 and 40; there is no createInterfaces step here, and
		// setInterfaces takes no share of the progress.
		SubMonitor subMonitor = SubMonitor.convert(progressMonitor, Messages.NewDtpraServiceEjbWizard_Creating_EJB_progress, 100);

		NewDtpraServiceEjbWizardPage page = (NewDtpraServiceEjbWizardPage) getPrimaryWizardPage();

		page.addDtpraJarToClasspath(subMonitor.newChild(20, SubMonitor.SUPPRESS_NONE));
		page.setInterfaces();
		page.createType(subMonitor.newChild(40, SubMonitor.SUPPRESS_NONE));
		page.createDD(subMonitor.newChild(40, SubMonitor.SUPPRESS_NONE));
	}
}
