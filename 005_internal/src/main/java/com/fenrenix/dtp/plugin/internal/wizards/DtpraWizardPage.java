package com.fenrenix.dtp.plugin.internal.wizards;

import com.fenrenix.dtp.plugin.internal.DtpraClasspathContainerInitializer;
import com.fenrenix.dtp.plugin.internal.DtpraPlugin;
import com.fenrenix.dtp.plugin.internal.FileResourceCreator;
import com.fenrenix.dtp.plugin.internal.Messages;
import com.fenrenix.dtp.plugin.internal.dialogfields.StatusInfo;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaElementComparator;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * Abstract class which is used as a base by all main DTPRA wizard page implementation classes.
 * 
 */
public abstract class DtpraWizardPage extends NewTypeWizardPage {
    /**
     * Cached by setSourceFolder, and looked up again when the selected container changes.
     */
    private IFolder fSourceFolder = null;

    /**
     * Standard constructor that invokes NewTypeWizardPage's constructor.
     * 
     * @param pageName
     *            A String containing the unique name of this wizard page
     */
    public DtpraWizardPage(String pageName) {
        // The first argument is NewTypeWizardPage's isClass flag, passed as true.
        super(true, pageName); // Invoke NewTypeWizardPage's constructor
    }

    /**
     * Adds a DTPRA library classpath container entry to this wizard page's Java project classpath
     * if one is not already present.
     * 
     * @param monitor
     *            The progress monitor to use while performing the classpath change
     */
    public void addDtpraJarToClasspath(IProgressMonitor monitor) {
        IJavaProject javaProject = getJavaProject();
        // Without a Java project, the classpath is left unchanged and only an internal error is
        // logged.
        if (javaProject == null) {
            DtpraPlugin
                    .logInternalErrorMessage("Unable to determine Java Project in DtpraWizardPage.addDtpraJarToClasspath."); //$NON-NLS-1$
        }
        else {
            DtpraClasspathContainerInitializer.addDtpraJarToClasspath(javaProject, monitor);
        }
    }

    /**
     * Initializes the page from the selection, updates the wizard page status and restores the
     * wizard settings.
     * 
     * @param selection
     *            The selection object that was in play when this wizard was started
     */
    public void init(IStructuredSelection selection) {
        // The container and type parts are set up from the selection before the status is
        // computed.
        IJavaElement jelem = getInitialJavaElement(selection);
        initContainerPage(jelem);
        initTypePage(jelem);

        // Invoke doStatusUpdate() to determine the initial status
        // for the wizard page.
        doStatusUpdate();

        // Restore the dialog settings
        IDialogSettings dialogSettings = getDialogSettings();
        if (dialogSettings != null) {
            // Settings are kept in a section named after the page. A missing section means nothing
            // was saved before, and nothing is restored.
            IDialogSettings section = dialogSettings.getSection(getName());
            if (section != null) {
                restoreDialogSettings(section);
            }
        }
    }

    /**
     * Saves the current state of the dialog settings for this wizard page.
     */
    public void saveDialogSettings() {
        // A page without dialog settings neither saves nor restores anything.
        IDialogSettings dialogSettings = getDialogSettings();
        if (dialogSettings != null) {
            IDialogSettings section = dialogSettings.getSection(getName());
            // The section is created the first time the page saves.
            if (section == null) {
                section = dialogSettings.addNewSection(getName());
            }
            storeDialogSettings(section);
        }
    }

    /**
     * Sets the visibility state of the wizard page. If visible, the page receives the focus.
     * 
     * @param visible
     *            true to make the page visible, false to make it invisible
     * 
     * @see org.eclipse.jface.wizard.IWizardPage#setVisible(boolean)
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            setFocus();
        }
    }

    /**
     * Add a file to the list of files that are to be opened in an editor at the end of the wizard's
     * finish processing.
     * 
     * @param fileToAdd
     *            The file to be opened in an editor
     */
    protected void addFileToOpenInEditor(IFile fileToAdd) {
        // Assumes the page belongs to a DtpraWizard; any other wizard causes a ClassCastException.
        DtpraWizard wizard = (DtpraWizard) getWizard();
        wizard.addFileToOpenInEditor(fileToAdd);
    }

    /**
     * Opens a selection dialog that allows the user to select a source folder or Java project.
     * Return the selected package fragment root.
     * 
     * @return IPackageFragmentRoot
     */
    protected IPackageFragmentRoot chooseContainer() {
        IJavaElement initElement = getPackageFragmentRoot();

        // Shows the Java model, Java projects that pass
        // isValidJavaProjectForSourceFolderSelectionDialog, and source package fragment roots. An
        // element whose kind cannot be read is hidden.
        ViewerFilter filter = new ViewerFilter() {
            public boolean select(Viewer viewer, Object parent, Object element) {
                if (element instanceof IPackageFragmentRoot) {
                    try {
                        if (((IPackageFragmentRoot) element).getKind() == IPackageFragmentRoot.K_SOURCE) {
                            return true;
                        }
                        return false;
                    }
                    catch (JavaModelException e) {
                        DtpraPlugin.log(e);
                        return false;
                    }
                }
                else if (element instanceof IJavaProject) {
                    return isValidJavaProjectForSourceFolderSelectionDialog((IJavaProject) element);
                }
                else if (element instanceof IJavaModel) {
                    return true;
                }
                return false;
            }
        };

        StandardJavaElementContentProvider provider = new StandardJavaElementContentProvider();
        ILabelProvider labelProvider = new JavaElementLabelProvider(
                JavaElementLabelProvider.SHOW_DEFAULT);

        CustomHelpElementTreeSelectionDialog dialog = new CustomHelpElementTreeSelectionDialog(
                getShell(), labelProvider, provider, getSourceFolderSelectionHelpId());

        // Exactly one element must be selected. It must be either a project that is itself a
        // package fragment root, or a source root. Anything else returns an error with an empty
        // message, which keeps OK disabled.
        ISelectionStatusValidator validator = new ISelectionStatusValidator() {
            public IStatus validate(Object[] selectedElements) {
                if (selectedElements.length == 1) {
                    Object element = selectedElements[0];
                    try {
                        if (element instanceof IJavaProject) {
                            IJavaProject javaProject = (IJavaProject) element;
                            IPath path = javaProject.getProject().getFullPath();
                            if (javaProject.findPackageFragmentRoot(path) != null) {
                                return new StatusInfo();
                            }
                        }
                        else if (element instanceof IPackageFragmentRoot) {
                            if (((IPackageFragmentRoot) element).getKind() == IPackageFragmentRoot.K_SOURCE) {
                                return new StatusInfo();
                            }
                        }
                    }
                    catch (JavaModelException e) {
                        DtpraPlugin.log(e);
                    }
                }
                return new StatusInfo(IStatus.ERROR, "");
            }
        };

        // Customize the selection dialog
        dialog.setValidator(validator);
        dialog.setComparator(new JavaElementComparator());
        dialog.setTitle(getSourceFolderSelectionTitle());
        dialog.setMessage(getSourceFolderSelectionMsg());
        dialog.addFilter(filter);
        // The tree starts at the Java model of the whole workspace.
        dialog.setInput(JavaCore.create(getWorkspaceRoot()));
        dialog.setInitialSelection(initElement);

        if (dialog.open() == Window.OK) {
            Object element = dialog.getFirstResult();
            if (element instanceof IJavaProject) {
                IJavaProject jproject = (IJavaProject) element;
                // A project selection maps to the root at the project folder itself.
                // containerChanged later rejects such a root because its resource is a project,
                // not a folder.
                return jproject.getPackageFragmentRoot(jproject.getProject());
            }
            else if (element instanceof IPackageFragmentRoot) {
                return (IPackageFragmentRoot) element;
            }
            // Null means the dialog was cancelled or the result was of another type.
            return null;
        }
        return null;
    }
    
    /**
     * @see org.eclipse.jdt.ui.wizards.NewTypeWizardPage#containerChanged()
     */
    protected IStatus containerChanged() {
        IStatus superStatus = super.containerChanged();
        // An error from the superclass takes precedence over the checks below.
        if (superStatus.matches(IStatus.ERROR)) {
            return superStatus;
        }

        // Make sure the source folder is an actual folder
        boolean validIFolder = false;
        // Any failure, including a null root or resource, counts as "not a folder". Project-level
        // roots fail here too.
        try {
            IPackageFragmentRoot root = getPackageFragmentRoot();
            IResource resource = root.getCorrespondingResource();
            if (resource.getType() == IResource.FOLDER) {
                validIFolder = true;
            }
        }
        catch (Exception e) {
            // Any failure leaves the container treated as not being a valid folder
        }
        if (!validIFolder) {
            StatusInfo status = new StatusInfo();
            String message = DtpraPlugin.format(
                    Messages.DtpraWizardPage_Folder_not_found_error_status,
                    getPackageFragmentRootText());
            status.setError(message);
            return status;
        }

        // The Java level is checked only after the folder check has passed, so the folder error is
        // reported first.
        if (!DtpraPlugin.is50OrHigher(getJavaProject())) {
            StatusInfo status = new StatusInfo();
            status
                    .setError(Messages.DtpraWizardPage_Project_not_Java50_or_greater_error_status);
            return status;
        }

        // All's well, return the valid status passed into this method.
        return superStatus;
    }
    
    /**
     * Call the subclass method that determines if the entire wizard page is complete.
     * <p>
     * This method must be invoked if any of the subclass visual control values change.
     */
    protected abstract void doStatusUpdate();

    /**
     * Method getFileResourceCreator.
     * 
     * @return FileResourceCreator
     */
    protected FileResourceCreator getFileResourceCreator() {
        DtpraWizard wizard = (DtpraWizard) getWizard();
        return wizard.getFileResourceCreator();
    }

    /**
     * @return IFolder
     */
    protected IFolder getSourceFolder() {
        return fSourceFolder;
    }

    /**
     * Returns the context-sensitive help ID to register with the source folder selection dialog.
     * 
     * @return A String containing the source folder selection dialog's help ID
     */
    protected String getSourceFolderSelectionHelpId() {
        return "com.fenrenix.dtp.plugin.java_source_folder_selection_dialog_context"; //$NON-NLS-1$
    }

    /**
     * Returns the prompt message for the source folder selection dialog.
     * 
     * @return A String containing the source folder selection dialog's prompt message
     */
    protected String getSourceFolderSelectionMsg() {
        return Messages.DtpraWizardPage_Source_folder_selection_msg;
    }

    /**
     * Returns the title for the source folder selection dialog.
     * 
     * @return A String containing the source folder selection dialog's title
     */
    protected String getSourceFolderSelectionTitle() {
        return Messages.DtpraWizardPage_Source_folder_selection_title;
    }

    /**
     * Determines whether or not the specified Java project is valid for the source folder selection
     * dialog.
     * 
     * @param javaProject
     *            The project to be tested for validity
     * 
     * @return boolean - True if the project is valid for the source folder selection dialog's list
     *         of projects to display, false otherwise.
     */
    protected boolean isValidJavaProjectForSourceFolderSelectionDialog(IJavaProject javaProject) {
        // A null project is never listed.
        if (javaProject != null) {
            return DtpraPlugin.is50OrHigher(javaProject);
        }
        return false;
    }

    /**
     * Hook for concrete wizard pages to restore any user-entered data which was saved during the
     * session. This default implementation does nothing.
     * 
     * @param section
     *            The section of dialog settings from which to restore the settings
     */
    protected void restoreDialogSettings(IDialogSettings section) {
    }

    /**
     * Sets the source folder variable to the value entered/selected in the source folder dialog
     * field.
     */
    protected void setSourceFolder() {
        // A folder that has been found is kept while it still matches the container field.
        if (fSourceFolder != null && getPackageFragmentRoot() != null
                && fSourceFolder.equals(getPackageFragmentRoot().getResource())) {
            return;
        }

        // Retrieve the source folder text field's corresponding object for this wizard page.
        fSourceFolder = null;
        IPackageFragmentRoot packageFragmentRoot = getPackageFragmentRoot();
        if (packageFragmentRoot != null) {
            try {
                IResource resource = packageFragmentRoot.getCorrespondingResource();
                // A root whose resource is not a folder, such as a project root, leaves
                // fSourceFolder null, and the next call tries again.
                if (resource.getType() == IResource.FOLDER) {
                    fSourceFolder = (IFolder) resource;
                }
            }
            catch (JavaModelException e) {
                // After a lookup failure, fSourceFolder stays null, and the next call retries.
                DtpraPlugin.log(e);
            }
        }

    }

    /**
     * Hook for concrete wizard pages to save any user-entered data for restoration at a later
     * invocation time. This default implementation does nothing.
     * 
     * @param section
     *            The section of dialog settings in which to store the settings
     */
    protected void storeDialogSettings(IDialogSettings section) {
    }

}
