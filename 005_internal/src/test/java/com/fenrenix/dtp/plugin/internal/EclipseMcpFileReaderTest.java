package com.fenrenix.dtp.plugin.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.junit.After;
import org.junit.Test;

/**
 * The reader of an MCP project's file, whose records come from the MCP host.
 */
public class EclipseMcpFileReaderTest {

    @After
    public void deleteProjects() throws Exception {
        TestProjects.delete( "McpFiles", "NotMcp" );
    }

    /**
     * Each record is 80 columns: a 72-column text area padded with blanks, then an 8-digit
     * sequence field that the reader must drop.
     */
    private static final String RECORD_1 = String.format( "%-72s%s", "       01  ACCT-RECORD.", "00000100" );
    private static final String RECORD_2 = String.format( "%-72s%s", "           05  ACCT-NO  PIC 9(8).", "00000200" );

    @Test
    public void readsTheTextAreaOfEachHostRecordThroughASmallBuffer() throws Exception {
        IProject project = project( "McpFiles", EclipseMcpFileReader.MCP_NATURE_ID );
        // The file is empty in the workspace, so any text read can only come from the host copy.
        IFile file = TestProjects.createFile( project, "acct.c85_m", "" );
        File hostFile = new File( ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(),
                ".metadata/mcp-host/McpFiles/acct.c85_m" );
        hostFile.getParentFile().mkdirs();
        Files.write( hostFile.toPath(), (RECORD_1 + "\n" + RECORD_2 + "\n").getBytes() );

        EclipseMcpFileReader reader = new EclipseMcpFileReader( file, true );
        StringBuilder text = new StringBuilder();
        // A 50-char buffer is shorter than one 73-char output line, so the reader must carry part
        // of a record over between reads.
        char[] buffer = new char[50];
        for( int n; (n = reader.read( buffer, 0, buffer.length )) != -1; ) {
            text.append( buffer, 0, n );
        }
        reader.close();
        // Expected: each record cut to 72 columns and ended by a newline.
        assertEquals( RECORD_1.substring( 0, 72 ) + "\n" + RECORD_2.substring( 0, 72 ) + "\n", text.toString() );
    }

    @Test
    public void refusesAFileOutsideAnMcpProject() throws Exception {
        IFile file = TestProjects.createFile( project( "NotMcp" ), "acct.cbl", "" );
        try {
            new EclipseMcpFileReader( file, true );
            fail();
        }
        catch( CoreException e ) {
            // The message must name the project.
            assertEquals( "Project 'NotMcp' is not an MCP project.", e.getMessage() );
        }
    }

    private static IProject project( String name, String... natures ) throws CoreException {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject( name );
        project.create( null );
        project.open( null );
        IProjectDescription description = project.getDescription();
        description.setNatureIds( natures );
        project.setDescription( description, null );
        return project;
    }
}
