/*
 * Static helpers the in-workbench tests use to build Java projects and files, read results
 * straight from disk, collect compile errors and flush the UI event queue. Tests create projects
 * through javaProject or by name and remove them with delete in their @After methods, so the names
 * passed to both must match.
 */
package com.fenrenix.dtp.plugin.internal;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaModelMarker;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.swt.widgets.Display;

/**
 * Projects and files for the in-workbench tests.
 */
public class TestProjects {

    /**
     * Deletes the test projects, so that the tests of other bundles see a workspace without them.
     */
    public static void delete( String... names ) throws CoreException {
        // Forces deletion and removes the contents from disk too, so a rerun creates the project
        // from scratch.
        for( String name : names ) {
            ResourcesPlugin.getWorkspace().getRoot().getProject( name ).delete( true, true, null );
        }
    }

    /**
     * A new Java project with the source folder src and the JRE.
     */
    public static IJavaProject javaProject( String name ) throws CoreException {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject( name );
        // A leftover project from an aborted run would make create fail.
        if( project.exists() ) {
            project.delete( true, true, null );
        }
        project.create( null );
        project.open( null );
        IProjectDescription description = project.getDescription();
        description.setNatureIds( new String[] { JavaCore.NATURE_ID } );
        project.setDescription( description, null );
        project.getFolder( "src" ).create( true, true, null );
        IJavaProject javaProject = JavaCore.create( project );
        // The raw classpath is exactly src and the JRE container, with output to bin; tests that
        // add a container count on these two entries.
        javaProject.setRawClasspath( new IClasspathEntry[] { JavaCore.newSourceEntry( project.getFullPath().append( "src" ) ),
                JavaCore.newContainerEntry( new Path( "org.eclipse.jdt.launching.JRE_CONTAINER" ) ) },
                project.getFullPath().append( "bin" ), null );
        return javaProject;
    }

    public static IFile createFile( IProject project, String path, String contents ) throws CoreException {
        IFile file = project.getFile( path );
        // IFile.create fails if the file exists; the force flag only concerns sync with the file
        // system.
        file.create( new ByteArrayInputStream( contents.getBytes( StandardCharsets.UTF_8 ) ), true, null );
        return file;
    }

    public static String read( IFile file ) throws Exception {
        // Reads the file's disk location directly, so content written by a generator shows even if
        // the workspace was not refreshed.
        return new String( Files.readAllBytes( file.getLocation().toFile().toPath() ), StandardCharsets.UTF_8 );
    }

    /**
     * Builds the project and returns its Java compile errors.
     */
    public static List<String> compileErrors( IProject project ) throws CoreException {
        // A full build makes sure the problem markers reflect the current sources.
        project.build( IncrementalProjectBuilder.FULL_BUILD, null );
        List<String> errors = new ArrayList<String>();
        for( IMarker marker : project.findMarkers( IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER, true, IResource.DEPTH_INFINITE ) ) {
            // A marker without a severity reads as 0 and is skipped; each error becomes
            // "File.java: message", so a clean build prints as "[]".
            if( marker.getAttribute( IMarker.SEVERITY, 0 ) == IMarker.SEVERITY_ERROR ) {
                errors.add( marker.getResource().getName() + ": " + marker.getAttribute( IMarker.MESSAGE, "" ) );
            }
        }
        return errors;
    }

    /**
     * Runs the pending UI events.
     */
    public static void processEvents() {
        // Must run on the UI thread, since getCurrent has no display elsewhere; the loop stops as
        // soon as no event is pending, without sleeping.
        Display display = Display.getCurrent();
        while( display.readAndDispatch() ) {
            // dispatch
        }
    }
}
