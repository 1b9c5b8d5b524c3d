/*
 * Stand-in for the Eclipse Web Tools EJB facet install action (org.eclipse.jst.ejb.ui); see the
 * class comment.
 */
package org.eclipse.jst.ejb.ui.project.facet;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * STAND-IN (see EjbProjectWizard): installs the EJB module facet by creating the module's
 * META-INF folder in its source folder ejbModule.
 */
public class EjbFacetInstallDelegate implements IDelegate {

    public void execute(IProject project, IProjectFacetVersion version, Object config, IProgressMonitor monitor)
            throws CoreException {
        IFolder moduleFolder = project.getFolder(EjbProjectWizard.MODULE_FOLDER);
        if (!moduleFolder.exists()) {
            moduleFolder.create(true, true, monitor);
        }
        IFolder metaInf = moduleFolder.getFolder("META-INF");
        if (!metaInf.exists()) {
            metaInf.create(true, true, monitor);
        }
    }
}
