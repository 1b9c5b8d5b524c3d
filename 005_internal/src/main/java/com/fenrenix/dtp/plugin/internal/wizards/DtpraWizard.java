package com.fenrenix.dtp.plugin.internal.wizards;

import com.fenrenix.dtp.plugin.internal.DtpraPlugin;
import com.fenrenix.dtp.plugin.internal.ExceptionHandler;
import com.fenrenix.dtp.plugin.internal.FileResourceCreator;
import com.fenrenix.dtp.plugin.internal.WorkbenchRunnableAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * Abstract class that defines methods and instance variables for all DTPRA wizards.
 * 
 */
public abstract class DtpraWizard extends Wizard implements INewWizard, IImportWizard {
    /**
     * Editor used when the workbench reports no default editor for a file.
     */
    public static final String DEFAULT_TEXT_EDITOR_ID = "org.eclipse.ui.DefaultTextEditor"; //$NON-NLS-1$

    /**
     * The file entry list of files to open in an editor
     */
    private List<IFile> fFilesToOpenInEditorList = new ArrayList<IFile>();

    /**
     * The file resource creator instance to use for creating files during the finish processing
     */
    private FileResourceCreator fFileResourceCreator;

    /**
     * The primary wizard page for this wizard
     */
    private DtpraWizardPage fPrimaryPage;

    /**
     * The workbench
     */
    private IWorkbench fWorkbench;
    
    /**
     * Files queued through addFileToOpenInEditor are opened after a successful finish unless this
     * is cleared.
     */
    private boolean fOpenFilesInEditor = true;

    /**
     * Overridden so that the finish button is only enabled on the last page and when the page
     * indicates that it's finished. This prevents the finish button from being prematurely enabled
     * if a client is calling canFinish() while enabling wizard page buttons.
     * 
     * @see Wizard#canFinish()
     */
    public boolean canFinish() {
        // The superclass already requires every page to be complete. This method adds the rule
        // that the last page must also be showing.
        if (!super.canFinish()) {
            return false;
        }

        IWizardPage[] pages = getPages();
        int lastPageIndex = pages.length - 1;

        // With no pages, or before the wizard has been placed in a container, there is no current
        // page to compare against.
        if ((lastPageIndex < 0) || (getContainer() == null)) {
            return false;
        }

        // When the last page is the current page, canFinish() will return true,
        // otherwise return false.
        if (pages[lastPageIndex] == getContainer().getCurrentPage()) {
            return true;
        }
        return false;
    }

    /**
     * Initializes the wizard instance.
     * 
     * @param workbench
     *            The workbench
     * @param selection
     *            Information about the initial selection
     * 
     * @see INewWizard#init(IWorkbench, IStructuredSelection)
     * @see IImportWizard#init(IWorkbench, IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        fWorkbench = workbench;
        setNeedsProgressMonitor(true);
        setDialogSettings(DtpraPlugin.getDefault().getDialogSettings());
    }

    public boolean performCancel() {
        return super.performCancel();
    }

    /**
     * @see org.eclipse.jface.wizard.Wizard#performFinish
     * 
     * @return boolean - True if the wizard finished successfully, false otherwise.
     */
    public boolean performFinish() {
        // Make sure each page saves its respective contents to the dialog settings object
        IWizardPage[] pages = getPages();
        // Settings are saved before the finish operation runs, so they are kept even if that
        // operation fails or is cancelled.
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] instanceof DtpraWizardPage) {
                // Save the contents to the dialog settings
                ((DtpraWizardPage) pages[i]).saveDialogSettings();
            }
        }

        // IWorkspaceRunnable.run can only throw CoreException or unchecked exceptions. A
        // cancellation reported by the subclass is therefore rethrown as the unchecked
        // OperationCanceledException.
        IWorkspaceRunnable op = new IWorkspaceRunnable() {
            public void run(IProgressMonitor monitor) throws CoreException,
                OperationCanceledException {
                try {
                    finishProcessingWithProgressMonitor(monitor);
                }
                catch (InterruptedException e) {
                    throw new OperationCanceledException(e.getMessage());
                }
            }
        };

        try {
            ISchedulingRule rule = null;
            // When the finish runs inside a job, that job's scheduling rule is reused. A nested
            // rule that is not contained in the rule the thread already holds would be refused by
            // the job manager.
            Job job = Job.getJobManager().currentJob();
            if (job != null)
                rule = job.getRule();
            IRunnableWithProgress runnable = null;
            if (rule != null)
                runnable = new WorkbenchRunnableAdapter(op, rule, true);
            else
                runnable = new WorkbenchRunnableAdapter(op, getDefaultSchedulingRule());
            // use the full progress monitor
            getContainer().run(canRunForked(), true, runnable);
        }
        catch (InvocationTargetException e) {
            // Returning false keeps the wizard open after the error has been reported.
            ExceptionHandler.handle(e, getShell(), null, null);
            return false;
        }
        catch (InterruptedException e1) {
            // A cancelled run also keeps the wizard open, and no files are opened.
            return false;
        }

        // Files are revealed and opened only after the operation has succeeded. Each file is
        // selected in the views before its editor is requested.
        if (fOpenFilesInEditor) {
            // open all the necessary files
            Iterator<IFile> it = fFilesToOpenInEditorList.iterator();
            while (it.hasNext()) {
                IFile file = it.next();
                selectAndReveal(file);
                openResource(file);
            }
            return true;
        }
        else {
            return true;
        }
    }

    /**
     * Add a file to the list of files that are to be opened in an editor at the end of the wizard's
     * finish processing
     * 
     * @param fileToAdd
     *            The file to be opened in an editor
     */
    protected void addFileToOpenInEditor(IFile fileToAdd) {
        // Duplicates are not filtered, so a file added twice is revealed and opened twice.
        fFilesToOpenInEditorList.add(fileToAdd);
    }

    /**
     * Method getFileResourceCreator.
     * 
     * @return FileResourceCreator
     */
    protected FileResourceCreator getFileResourceCreator() {
        // Created on first use and then shared by all pages. It is bound to the shell present at
        // that first call.
        if (fFileResourceCreator == null) {
            fFileResourceCreator = new FileResourceCreator(getShell());
        }
        return fFileResourceCreator;
    }

    /**
     * Do the actual work required to finish this wizard. Derived classes must implement this method
     * to do the processing required by the wizard.
     * 
     * @param monitor
     *            The progress monitor to use while performing this operation
     * 
     * @exception CoreException
     *                Thrown if an error occurs
     * @exception InterruptedException
     *                Thrown if a cancellation was requested
     */
    protected abstract void finishProcessingWithProgressMonitor(IProgressMonitor monitor)
            throws CoreException, InterruptedException;

    /**
     * Returns the wizard's primary wizard page
     * 
     * @return DtpraWizardPage
     */
    public DtpraWizardPage getPrimaryWizardPage() {
        return fPrimaryPage;
    }
    
    /**
     * Sets the flag to determine whether generated files get opened in an editor upon the
     * completion of this wizard.
     * 
     * @param openFilesInEditor
     *          True if generated and modified files are to be opened in an editor, false otherwise.
     */
    public void setOpenFilesInEditor(boolean openFilesInEditor) {
    	fOpenFilesInEditor = openFilesInEditor;
    }
    
    /**
     * Opens the specified file resource in an editor.
     * 
     * @param resource
     *            The file resource to open in an editor
     */
    protected void openResource(final IFile resource) {
        // With no active workbench page, the file is not opened and nothing is reported.
        final IWorkbenchPage activePage = DtpraPlugin.getActivePage();
        if (activePage != null) {
            final Display display = getShell().getDisplay();
            if (display != null) {
                // The editor opens later on the UI thread, after performFinish has returned. A
                // failure there is only logged, because the wizard can no longer report it.
                display.asyncExec(new Runnable() {
                    public void run() {
                        try {
                            openTextEditor(activePage, resource, true);
                        }
                        catch (Exception e) {
                            DtpraPlugin.log(e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Selects and reveals the newly added resource in all parts of the active workbench window's
     * active page.
     * 
     * @param newResource
     *            A newly created file resource
     */
    protected void selectAndReveal(IResource newResource) {
        // fWorkbench is set in init, so init must have run before this is called.
        BasicNewResourceWizard.selectAndReveal(newResource, fWorkbench.getActiveWorkbenchWindow());
    }

    /**
     * Adds the specified wizard page to this wizard and associates the page as the wizard's primary
     * page.
     * 
     * @param page
     *            DtpraWizardPage
     */
    protected void setPrimaryWizardPage(DtpraWizardPage page) {
        // The primary page is also added as a wizard page, in the order of the calls.
        fPrimaryPage = page;
        addPage(page);
    }

    /**
     * @see org.eclipse.jface.operation.IRunnableContext#run(boolean, boolean,
     *      org.eclipse.jface.operation.IRunnableWithProgress)
     */
    private boolean canRunForked() {
        return true;
    }

    /**
     * Return our rule
     */
    private ISchedulingRule getDefaultSchedulingRule() {
        // The workspace root conflicts with every resource rule, so no other workspace change runs
        // during the finish operation.
        return ResourcesPlugin.getWorkspace().getRoot();
    }

    /**
     * Open an editor on the specified resource. The default editor for the resource is used; if
     * there is none, the default text editor is used.
     * 
     * @param page
     *            The active page being used to open the editors
     * @param input
     *            The file resource to open in the editor
     * @param activate
     *            Indicates whether the editor should be activated
     * 
     * @exception PartInitException
     *                If we are unable to open an editor
     */
    private static void openTextEditor(IWorkbenchPage page, IFile input, boolean activate)
            throws PartInitException {
        // Determine the default editor (borrowed from the ide plugin).
        IEditorDescriptor editorDesc = IDE.getDefaultEditor(input);

        // Falls back to the default text editor when no editor is registered for the file.
        if (editorDesc == null) {
            // If there is no default editor for the given file resource, then
            // use the text editor that we use by default.
            IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
            editorDesc = editorReg.findEditor(DEFAULT_TEXT_EDITOR_ID);
        }

        // Open the editor.
        page.openEditor(new FileEditorInput(input), // input
                editorDesc.getId(), activate);
    }
}
