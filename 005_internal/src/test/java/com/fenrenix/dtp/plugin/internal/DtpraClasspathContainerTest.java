/*
 * Checks that adding the DTPRA library container to a Java project twice leaves a single container
 * entry and puts the adapter jars and their types on the build path. It then checks that the
 * container page, built in a throwaway shell, selects the container and shows the adapter version
 * and jar path. The test project is deleted after each test.
 */
package com.fenrenix.dtp.plugin.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenrenix.dtp.connector.DtpRaBuildLevel;
import com.fenrenix.dtp.plugin.internal.wizards.DtpraLibraryContainerPage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/**
 * The "DTPRA library" classpath container.
 */
public class DtpraClasspathContainerTest {

    /**
     * Runs after each test so later tests, here and in other bundles, start without the project.
     */
    @After
    public void deleteProjects() throws Exception {
        TestProjects.delete( "ContainerTest" );
    }

    @Test
    public void containerPutsTheAdapterJarsOnTheBuildPathOnceAndItsPageShowsTheVersion() throws Exception {
        IJavaProject javaProject = TestProjects.javaProject( "ContainerTest" );
        // Called twice on purpose: the raw classpath must still hold a single container entry.
        DtpraClasspathContainerInitializer.addDtpraJarToClasspath( javaProject, null );
        DtpraClasspathContainerInitializer.addDtpraJarToClasspath( javaProject, null );

        IClasspathEntry[] raw = javaProject.getRawClasspath();
        // The three entries are the src folder and JRE container from TestProjects.javaProject
        // plus the one container entry, which must come first.
        assertEquals( 3, raw.length );
        assertEquals( DtpraClasspathContainerInitializer.CONTAINER_PATH, raw[0].getPath() );
        List<String> jars = new ArrayList<String>();
        // Unresolved entries are skipped, and only library entries whose path names an existing
        // file on disk count, so a listed but missing jar fails the check below.
        for( IClasspathEntry entry : javaProject.getResolvedClasspath( true ) ) {
            if( entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY && entry.getPath().toFile().isFile() ) {
                jars.add( entry.getPath().lastSegment() );
            }
        }
        assertTrue( jars.toString(), jars.contains( "dtpra.jar" ) && jars.contains( "connector.jar" ) );
        // Finding an adapter type and the CCI Record interface shows that the jars resolve for
        // compilation, not just that they are listed.
        assertNotNull( javaProject.findType( "com.fenrenix.dtp.connector.DtpCustomRecord" ) );
        assertNotNull( javaProject.findType( "javax.resource.cci.Record" ) );

        Shell shell = new Shell();
        try {
            DtpraLibraryContainerPage page = new DtpraLibraryContainerPage();
            // With no prior entry, the page must offer the container path as its selection once
            // its controls are built.
            page.setSelection( null );
            page.createControl( shell );
            assertEquals( DtpraClasspathContainerInitializer.CONTAINER_PATH, page.getSelection().getPath() );
            List<String> texts = new ArrayList<String>();
            collectTexts( shell, texts );
            // Labels are not collected, so the version and jar path must appear in Text widgets;
            // the File round-trip puts the path in platform separator form before comparing.
            assertTrue( texts.toString(), texts.contains( DtpRaBuildLevel.getVersion() ) );
            assertTrue( texts.toString(), texts.contains(
                    new File( DtpraClasspathContainerInitializer.DTPRA_CLASSPATH_CONTAINER.getDtpraJarFullPath() ).getPath() ) );
        }
        finally {
            // Disposing the shell also disposes the page's controls, even when an assertion fails.
            shell.dispose();
        }
    }

    /**
     * Walks the widget tree depth first, collecting the text of each Text control.
     */
    private static void collectTexts( Composite composite, List<String> texts ) {
        for( Control control : composite.getChildren() ) {
            if( control instanceof Text ) {
                texts.add( ((Text)control).getText() );
            }
            else if( control instanceof Composite ) {
                collectTexts( (Composite)control, texts );
            }
        }
    }
}
