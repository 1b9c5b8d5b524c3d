/*
 * Stand-in for the EJB project wizard of the Eclipse Web Tools (org.eclipse.jst.ejb.ui), which no
 * registry here serves; see the class comment.
 */
package org.eclipse.jst.ejb.ui.project.facet;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * STAND-IN for the EJB project wizard of the Eclipse Web Tools, which no registry here serves.
 * It asks for a project name and an EJB version, and creates a Java project whose source
 * folder is ejbModule (with META-INF) and which has the EJB module facet (jst.ejb) of that
 * version. It makes no deployment descriptor, no EJB client project and no server runtime.
 */
public class EjbProjectWizard extends Wizard implements INewWizard {

    public static final String EJB_FACET_ID = "jst.ejb";
    public static final String MODULE_FOLDER = "ejbModule";
    /**
     * The stub offers only these four versions and preselects 3.0 by index 2, while the Web Tools
     * wizard takes its version list from the jst.ejb facet, which defines further versions.
     */
    private static final String[] VERSIONS = { "2.0", "2.1", "3.0", "3.1" };
    private static final int DEFAULT_VERSION_INDEX = 2;

    private IFacetedProject facetedProject;
    private Text nameText;
    private Combo versionCombo;

    public EjbProjectWizard() {
        setWindowTitle("New EJB Project");
        setNeedsProgressMonitor(true);
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    @Override
    public void addPages() {
        // The stub has this one page with only a name and a version, while the Web Tools wizard
        // also asks for a location, a target runtime, an enterprise application to join, and the
        // EJB module settings such as the client project and the deployment descriptor.
        addPage(new WizardPage("EjbProjectPage", "EJB Project", null) {
            public void createControl(Composite parent) {
                Composite composite = new Composite(parent, SWT.NONE);
                composite.setLayout(new GridLayout(2, false));
                new Label(composite, SWT.NONE).setText("Project name:");
                nameText = new Text(composite, SWT.BORDER);
                nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
                nameText.addModifyListener(e -> validate());
                new Label(composite, SWT.NONE).setText("EJB module version:");
                versionCombo = new Combo(composite, SWT.READ_ONLY);
                versionCombo.setItems(VERSIONS);
                versionCombo.select(DEFAULT_VERSION_INDEX);
                setControl(composite);
                setDescription("Create a Java project with an EJB module facet.");
                validate();
            }

            private void validate() {
                String name = nameText.getText().trim();
                IStatus status = ResourcesPlugin.getWorkspace().validateName(name, org.eclipse.core.resources.IResource.PROJECT);
                String error = null;
                if (name.length() == 0) {
                    error = "Enter a project name.";
                } else if (!status.isOK()) {
                    error = status.getMessage();
                } else if (ResourcesPlugin.getWorkspace().getRoot().getProject(name).exists()) {
                    error = "A project with this name already exists.";
                }
                setErrorMessage(error);
                setPageComplete(error == null);
            }
        });
    }

    @Override
    public boolean performFinish() {
        final String name = nameText.getText().trim();
        final String version = versionCombo.getText();
        try {
            getContainer().run(false, false, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException {
                    try {
                        facetedProject = createProject(name, version, monitor);
                    } catch (CoreException e) {
                        throw new InvocationTargetException(e);
                    }
                }
            });
            return true;
        } catch (InvocationTargetException e) {
            MessageDialog.openError(getShell(), getWindowTitle(), e.getTargetException().getMessage());
        } catch (InterruptedException e) {
            // not cancelable
        }
        return false;
    }

    /**
     * Creates the Java project with the EJB module facet of the given version.
     */
    public static IFacetedProject createProject(String name, String version, IProgressMonitor monitor)
            throws CoreException {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        project.create(monitor);
        project.open(monitor);
        IProjectDescription description = project.getDescription();
        description.setNatureIds(new String[] { JavaCore.NATURE_ID });
        project.setDescription(description, monitor);
        IFolder moduleFolder = project.getFolder(MODULE_FOLDER);
        moduleFolder.create(true, true, monitor);
        IClasspathEntry[] classpath = {
            JavaCore.newSourceEntry(moduleFolder.getFullPath()),
            JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER")) };
        JavaCore.create(project).setRawClasspath(classpath, project.getFullPath().append("bin"), monitor);
        IFacetedProject faceted = ProjectFacetsManager.create(project, true, monitor);
        faceted.installProjectFacet(ProjectFacetsManager.getProjectFacet(EJB_FACET_ID).getVersion(version), null,
                monitor);
        return faceted;
    }

    /**
     * The project the wizard created, or null.
     */
    public IFacetedProject getFacetedProject() {
        return facetedProject;
    }
}
