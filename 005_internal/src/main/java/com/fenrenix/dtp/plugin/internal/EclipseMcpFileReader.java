package com.fenrenix.dtp.plugin.internal;

import com.fenrenix.dtp.plugin.internal.dialogfields.StatusInfo;
import com.fenrenix.tde.core.MCPFileInterface;
import com.fenrenix.udt.backend.FileInfo;

import java.io.IOException;
import java.io.Reader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Reader that delivers the records of a workspace MCP file as text. Each record becomes one line
 * of fixed width followed by '\n'. Records are fetched on demand, starting at fNextStartRec.
 */
public class EclipseMcpFileReader extends Reader {

    public static final String MCP_NATURE_ID = "com.fenrenix.tde.core.MCP";

    private IFile fMcpFile;
    private final int fRecDataStartIndex;
    private final int fRecDataLengthWithoutNewline;
    private final int fRecDataLength;
    private final int fNumRecsInFile;
    private int fNextStartRec = 0;
    /**
     * Holds the unread tail of a record (including its '\n') that did not fit in the caller's last
     * buffer. It is drained first on the next read.
     */
    private String fRecBuffer = "";

    /**
     * Constructor.
     * 
     * @param mcpFile
     *            The workspace MCP file.
     * @param readTextOnly
     *            Whether only the text data should be read from each record in the MCP file.
     * @throws CoreException
     *             If the MCP file cannot be opened for reading.
     */
    public EclipseMcpFileReader( IFile mcpFile, boolean readTextOnly ) throws CoreException {

        IProject project = mcpFile.getProject();

        // The project is opened first because the nature lookup needs an open project.
        project.open( null );
        IProjectNature projectNature = project.getNature( MCP_NATURE_ID );
        if( projectNature == null ) {
            StatusInfo status = new StatusInfo( IStatus.ERROR, "Project '" + project.getName()
                    + "' is not an MCP project." );
            throw new CoreException( status );
        }

        if( !mcpFile.isAccessible() ) {
            StatusInfo status = new StatusInfo( IResourceStatus.ERROR, "File '" + mcpFile.getFullPath().toString()
                    + "' was not found in workspace." );
            throw new CoreException( status );
        }

        fMcpFile = mcpFile;

        FileInfo mcpFileInfo = MCPFileInterface.getFileInfo( mcpFile );
        fNumRecsInFile = mcpFileInfo.getNumRecs();
        // Text-only reads take TLen characters starting at TStart in each record. Otherwise the
        // whole record is taken, from index 0.
        if( readTextOnly ) {
            fRecDataLengthWithoutNewline = mcpFileInfo.getTLen();
            fRecDataStartIndex = mcpFileInfo.getTStart();
        }
        else {
            fRecDataLengthWithoutNewline = mcpFileInfo.getRecordSize();
            fRecDataStartIndex = 0;
        }
        // Plus one for the '\n' appended after each record. For example, an 80-character record
        // takes 81 chars in the output.
        fRecDataLength = fRecDataLengthWithoutNewline + 1;
    }

    /**
     * Read characters into a portion of an array. This method will block until some input is available, an I/O error occurs, or the end of the stream is reached.
     * 
     * @param cbuf
     *            Destination buffer
     * @param offset
     *            Offset at which to start storing characters
     * @param length
     *            Maximum number of characters to read
     * 
     * @return The number of characters read, or <tt>-1</tt> if the end of the stream has been reached
     * 
     * @exception IOException
     *                If an I/O error occurs
     */
    @Override
    public int read( char cbuf[], int offset, int length ) throws IOException {

        if( (offset < 0) || (offset > cbuf.length) || (length < 0) || ((offset + length) < 0) )
            throw new IllegalArgumentException();

        synchronized( lock ) {
            ensureOpen();
            int originalLength = length;
            int originalOffset = offset;

            // First copy as much as we can from the current record buffer;
            // this may result in leftover data that we must keep if we don't have enough room in the user's char
            // array for the whole record.
            int charsToCopyFromRecBuffer = Math.min( fRecBuffer.length(), length );
            if( charsToCopyFromRecBuffer > 0 ) {
                fRecBuffer.getChars( 0, charsToCopyFromRecBuffer, cbuf, offset );

                // Update the remaining length and current offset
                length -= charsToCopyFromRecBuffer;
                offset += charsToCopyFromRecBuffer;

                // Update current record buffer
                fRecBuffer = fRecBuffer.substring( charsToCopyFromRecBuffer );
            }

            // Read in as many records as could fit in the user's char array, or all remaining records if less than that
            int numRecsToReadFromNetwork = 0;
            if( length > 0 ) {
                // Ceiling division, so a partly fitting record is fetched too. For example, length
                // 200 with 81 chars per record gives 2 remainder 38, so 3 records.
                numRecsToReadFromNetwork = length / fRecDataLength;
                if( (length % fRecDataLength) > 0 ) {
                    numRecsToReadFromNetwork++;
                }

                // In case not all those records are in the file
                int numRecsLeftInFile = fNumRecsInFile - fNextStartRec;
                // Capped at the records left, so this is 0 at end of file and nothing is fetched.
                if( numRecsToReadFromNetwork > numRecsLeftInFile ) {
                    numRecsToReadFromNetwork = numRecsLeftInFile;
                }
            }

            // Read in the number of records we calculated we need
            if( numRecsToReadFromNetwork > 0 ) {
                String rawDataReadFromNetwork = MCPFileInterface.getMCPFileContent( fMcpFile, fNextStartRec, // starting record
                        numRecsToReadFromNetwork ); // number of records to read

                String[] linesReadFromNetwork;
                if( rawDataReadFromNetwork == null )
                    linesReadFromNetwork = new String[0];
                else
                    linesReadFromNetwork = rawDataReadFromNetwork.split( "\n" );

                // Each fetched record must come back as exactly one line; any other count is
                // treated as a read failure.
                if( linesReadFromNetwork.length != numRecsToReadFromNetwork ) {
                    throw new IOException( "Unknown error reading from MCP file." );
                }

                int dataLength = 0; // variable is reused after the loop
                for( String line : linesReadFromNetwork ) {
                    assert (length > 0) : "Length expected to be greater than 0, actual value is " + length;
                    // May be shorter than the record when the caller's buffer runs out partway
                    // through it.
                    dataLength = Math.min( length, fRecDataLengthWithoutNewline );
                    line.getChars( fRecDataStartIndex, fRecDataStartIndex + dataLength, cbuf, offset );
                    offset += dataLength;
                    length -= dataLength;
                    // The '\n' is written only if room remains. Otherwise it ends up in fRecBuffer
                    // through the check below.
                    if( length > 0 ) {
                        // Write new line
                        cbuf[offset++] = '\n';
                        length--;
                    }
                }

                // We have read in more records
                fNextStartRec += numRecsToReadFromNetwork;

                // If the record data did not end with a newline, it means that we did not have enough room in the
                // user's char array for the whole record. So save it in the record buffer.
                if( cbuf[offset - 1] != '\n' ) {
                    String lastLine = linesReadFromNetwork[numRecsToReadFromNetwork - 1];
                    // The rest of the last record's data plus its newline, returned first by the
                    // next read.
                    fRecBuffer = lastLine.substring( fRecDataStartIndex + dataLength, fRecDataStartIndex
                            + fRecDataLengthWithoutNewline )
                            + "\n";
                }
            }

            int charsRead = (offset - originalOffset);
            // -1 is returned only when nothing was copied although the caller asked for
            // characters; a request for 0 returns 0.
            if( charsRead == 0 && originalLength > 0 ) {
                return -1;
            }

            return charsRead;
        }
    }

    /**
     * Tell whether this stream is ready to be read.
     * 
     * @throws IOException
     *             If an I/O error occurs
     */
    @Override
    public boolean ready() throws IOException {
        ensureOpen();
        return true;
    }

    /**
     * Close the stream
     * 
     * @exception IOException
     *                If an I/O error occurs
     */
    @Override
    public void close() throws IOException {
        synchronized( lock ) {
            if( fMcpFile == null ) {
                return;
            }

            // Closing only drops the file reference. Later reads throw "Stream closed", and a
            // second close does nothing.
            fMcpFile = null;
        }
    }

    private void ensureOpen() throws IOException {
        if( fMcpFile == null ) {
            throw new IOException( "Stream closed" );
        }
    }
}
