/*
 * Hands one shared DTPRA library container to Java projects that request its container path, and
 * inserts the matching container entry into a project's raw classpath. The container is built
 * once, when the class loads, and every project gets that same instance. Errors from JDT are
 * logged; initialize rethrows them, while addDtpraJarToClasspath does not.
 */
package com.fenrenix.dtp.plugin.internal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Initializes the DTPRA classpath container for Java projects in the workspace.
 */
public class DtpraClasspathContainerInitializer extends ClasspathContainerInitializer {

    public static final IPath CONTAINER_PATH = new Path( "com.fenrenix.dtp.plugin.container/DTPRA_LIBRARY" ); //$NON-NLS-1$
    /**
     * The container looks up its jar paths in its own constructor, so that lookup happens only
     * once, when this class is initialized.
     */
    public static final DtpraClasspathContainer DTPRA_CLASSPATH_CONTAINER = new DtpraClasspathContainer(
            CONTAINER_PATH );
    public static final IClasspathEntry DTPRA_CLASSPATH_ENTRY = JavaCore.newContainerEntry( CONTAINER_PATH );

    /**
     * @see ClasspathContainerInitializer#initialize( IPath, IJavaProject )
     */
    @Override
    public void initialize( IPath containerPathParam, IJavaProject project ) throws CoreException {

        // Any other container path is left unresolved by this initializer.
        if( CONTAINER_PATH.equals( containerPathParam ) ) {
            try {
                JavaCore.setClasspathContainer( // set DTPRA container
                        CONTAINER_PATH, // container path
                        new IJavaProject[] { project }, // array of java projects
                        new IClasspathContainer[] { DTPRA_CLASSPATH_CONTAINER }, // array of classpath containers
                        null ); // monitor
            }
            catch( JavaModelException e ) {
                DtpraPlugin.log( e );
                // Rethrown after logging so JDT still sees the failure.
                throw e;
            }
        }
    }

    /**
     * Adds the DTPRA Java library container to classpath for the Java project.
     */
    public static void addDtpraJarToClasspath( IJavaProject javaProject, IProgressMonitor monitor ) {

        SubMonitor progress = SubMonitor.convert( monitor,
                Messages.DtpraClasspathContainerInitializer_Adding_dtpra_jar_progress, 100 );

        try {
            // Does container library already exist for classpath?
            IClasspathEntry[] currentClasspath = javaProject.getRawClasspath();
            for( int i = 0; i < currentClasspath.length; i++ ) {
                // Only kind and path are compared, so an existing entry with other attributes
                // still counts as present and no duplicate is added.
                if( DTPRA_CLASSPATH_ENTRY.getEntryKind() == currentClasspath[i].getEntryKind()
                        && DTPRA_CLASSPATH_ENTRY.getPath().equals( currentClasspath[i].getPath() ) ) {
                    // Yes, simply return
                    progress.setWorkRemaining( 0 );
                    return;
                }
            }

            // No, add DTPRA library container to classpath.
            progress.worked( 25 );
            IClasspathEntry[] updatedClasspath = new IClasspathEntry[currentClasspath.length + 1];
            // Putting the container first means it resolves ahead of the other entries; for
            // example, 3 existing entries end up at indices 1 to 3.
            updatedClasspath[0] = DTPRA_CLASSPATH_ENTRY;
            System.arraycopy( currentClasspath, 0, updatedClasspath, 1, currentClasspath.length );
            // The scan takes 25 of the 100 ticks, and setting the classpath takes the other 75.
            javaProject.setRawClasspath( updatedClasspath, progress.newChild( 75, SubMonitor.SUPPRESS_NONE ) );
        }
        catch( JavaModelException e ) {
            // The failure is only logged, so the caller cannot tell whether the entry was added.
            DtpraPlugin.log( e );
        }
        progress.setWorkRemaining( 0 );
    }
}
