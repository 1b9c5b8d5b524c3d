/*
 * Sets up a two-page wizard for creating a client EJB and, on finish, drives the primary page
 * through the creation steps. init creates both pages, registers them and links each page to the
 * other. finishProcessingWithProgressMonitor then runs addDtpraJarToClasspath, createInterfaces,
 * setInterfaces, createType and createDD on page 1, in that order, under one progress monitor.
 */
package com.fenrenix.dtp.plugin.internal.wizards;

import com.fenrenix.dtp.plugin.internal.DtpraPluginImages;
import com.fenrenix.dtp.plugin.internal.Messages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

public class NewDtpraClientEjbWizard extends DtpraWizard
{
	/**
	 * Set in init and returned by getWizardPage2; null before init runs.
	 */
	private NewDtpraClientEjbWizardPage2 fPage2;

	//-------------------------------------------------------------------------
	public NewDtpraClientEjbWizard()
	{
	}

	//-------------------------------------------------------------------------
	@Override
	public void init(IWorkbench workbench, IStructuredSelection currentSelection)
	{
		super.init(workbench, currentSelection);

		setDefaultPageImageDescriptor(DtpraPluginImages.DESC_WIZBAN_NEW_CLIENT_EJB);
		setWindowTitle(Messages.NewDtpraClientEjbWizard_wizard_title);

		NewDtpraClientEjbWizardPage1 newPage1 = new NewDtpraClientEjbWizardPage1();

		setPrimaryWizardPage(newPage1);
		newPage1.init(currentSelection);

		fPage2 = new NewDtpraClientEjbWizardPage2();
		addPage(fPage2);
		fPage2.init(currentSelection);

		// The pages are cross-linked only after both have been initialized with the selection.
		newPage1.setPage2(fPage2);

		fPage2.setPage1(newPage1);
	}

	//-------------------------------------------------------------------------
	@Override
	public boolean performCancel()
	{
		return super.performCancel();
	}

	//-------------------------------------------------------------------------
	public NewDtpraClientEjbWizardPage2 getWizardPage2()
	{
		return fPage2;
	}

	//-------------------------------------------------------------------------
	@Override
	protected void finishProcessingWithProgressMonitor(IProgressMonitor progressMonitor) throws CoreException, InterruptedException
	{
		// The 100 ticks are split as 10, 20, 30 and 40 across the four monitored steps;
		// setInterfaces gets no share of the progress.
		SubMonitor subMonitor =
			SubMonitor.convert(progressMonitor, Messages.NewDtpraClientEjbWizard_Creating_EJB_progress, 100);

		NewDtpraClientEjbWizardPage1 page1 = (NewDtpraClientEjbWizardPage1) getPrimaryWizardPage();

		page1.addDtpraJarToClasspath(subMonitor.newChild(10, SubMonitor.SUPPRESS_NONE));
		page1.createInterfaces(subMonitor.newChild(20, SubMonitor.SUPPRESS_NONE));
		// Runs after createInterfaces and before createType, so the interfaces are set by the time
		// the type is created.
		page1.setInterfaces();
		page1.createType(subMonitor.newChild(30, SubMonitor.SUPPRESS_NONE));
		page1.createDD(subMonitor.newChild(40, SubMonitor.SUPPRESS_NONE));
	}
}
