package com.fenrenix.dtp.plugin.internal;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Class used to create a single file resource in an Eclipse workspace.
 */
public class FileResourceCreator {

    private boolean fCreatedSuccessfully = false;
    private final Shell fMessageShell;
    /**
     * Null means the user is asked for each existing file. Yes to All or No to All fixes the
     * answer for later calls on this instance.
     */
    private Boolean fOverwrite;

    public FileResourceCreator( Shell messageShell ) {
        this.fMessageShell = messageShell;
        fOverwrite = null;
    }

    public FileResourceCreator( Shell messageShell, boolean overwrite ) {
        this.fMessageShell = messageShell;
        fOverwrite = new Boolean( overwrite );
    }

    /**
     * @param fileHandle
     *            The file handle for the file resource to create. If null, nothing is done.
     * @param contents
     *            The input stream delivering the contents of the file resource to create. If null, the contents are empty.
     * @param monitor
     *            A progress monitor or null if progress reporting and cancellation are not desired.
     */
    public void createFileResource( IFile fileHandle, InputStream contents, IProgressMonitor monitor ) {

        // Reset first, so isCreatedSuccessfully reflects only the most recent call, including
        // early returns.
        fCreatedSuccessfully = false;

        if( fileHandle == null ) {
            return;
        }

        IPath filePath = fileHandle.getFullPath().makeAbsolute();

        // Create the monitor
        String message = DtpraPlugin.format( Messages.FileResourceCreator_Creating_file, filePath );
        SubMonitor progress = SubMonitor.convert( monitor, message, 100 );

        if( contents == null ) {
            contents = new ByteArrayInputStream( new byte[0] );
        }

        IWorkspaceRoot root = DtpraPlugin.getWorkspace().getRoot();

        try {
            // Getting 25% of the progress monitor
            fileHandle.refreshLocal( IResource.DEPTH_ZERO, progress.newChild( 25, SubMonitor.SUPPRESS_NONE ) );

            // If the file already exists, decide whether to overwrite it.
            if( fileHandle.exists() ) {
                boolean overwrite;
                if( fOverwrite == null ) {
                    switch( checkOverwrite( filePath.toString() ) ) {
                    case IDialogConstants.YES_ID:
                        overwrite = true;
                        break;
                    case IDialogConstants.YES_TO_ALL_ID:
                        overwrite = true;
                        fOverwrite = new Boolean( true );
                        break;
                    case IDialogConstants.NO_TO_ALL_ID:
                        overwrite = false;
                        fOverwrite = new Boolean( false );
                        break;
                    case IDialogConstants.NO_ID:
                    default:
                        overwrite = false;
                        break;
                    }

                }
                else {
                    overwrite = fOverwrite.booleanValue();
                }

                if( !overwrite ) {
                    progress.setWorkRemaining( 0 );
                    return; // user does not want to overwrite
                }
                // Getting 25% of the progress monitor
                fileHandle.delete( true, progress.newChild( 25, SubMonitor.SUPPRESS_NONE ) );
            }
            // Progress budget: 25 for refresh, 25 for delete (or unused), up to 25 for folders,
            // and 25 for create.
            progress.setWorkRemaining( 50 );

            // Create file
            int numSegments = filePath.segmentCount();
            // The first segment is the project and the last is the file. For example,
            // /proj/file.txt has 2 segments and needs no folder.
            if( numSegments > 2 ) {
                if( !root.getFolder( filePath.removeLastSegments( 1 ) ).exists() ) {
                    // At least 1 level of sub folder needs to be created
                    for( int i = numSegments - 2; i > 0; i-- ) {
                        IFolder folder = root.getFolder( filePath.removeLastSegments( i ) );
                        if( !folder.exists() ) {
                            // Each folder creation operation gets the same amount of the progress monitor.
                            folder.create( false, true, progress.newChild( 1, SubMonitor.SUPPRESS_NONE ) );
                        }
                    }
                }
            }
            progress.setWorkRemaining( 25 );

            // Getting 25% of the progress monitor
            fileHandle.create( contents, false, progress.newChild( 25, SubMonitor.SUPPRESS_NONE ) );
            fCreatedSuccessfully = true;
        }
        catch( CoreException e ) {
            // The error is reported to the user through ExceptionHandler, and fCreatedSuccessfully
            // stays false.
            message = DtpraPlugin.format( Messages.FileResourceCreator_Problem_ocreating_file_msg, filePath );
            ExceptionHandler.handle( e, fMessageShell, Messages.FileResourceCreator_Problem_ocreating_file_title,
                    message );
        }
        progress.setWorkRemaining( 0 );
    }

    /**
     * @return true if the file resource was created successfully
     */
    public boolean isCreatedSuccessfully() {
        return fCreatedSuccessfully;
    }

    /**
     * Asks the user on the UI thread and returns one of the YES_ID, YES_TO_ALL_ID, NO_ID or
     * NO_TO_ALL_ID ids.
     */
    private int checkOverwrite( String filePathStr ) {

        // A one-element array carries the answer out of the Runnable, since a captured local must
        // be final.
        final int result[] = new int[1];

        Runnable query = new Runnable() {
            @Override
            public void run() {
                // Ask user if the existing file should be overwritten
                String overwriteTitle = Messages.FileResourceCreator_Overwrite_title;
                String overwriteMessage = DtpraPlugin.format( Messages.FileResourceCreator_Overwrite_msg,
                        filePathStr );
                // Must stay in the same order as the labels below, because open() returns the
                // index of the button pressed.
                final int[] resultId = { IDialogConstants.YES_ID, IDialogConstants.YES_TO_ALL_ID,
                        IDialogConstants.NO_ID, IDialogConstants.NO_TO_ALL_ID };
                String[] labels = { // Button labels
                IDialogConstants.YES_LABEL, IDialogConstants.YES_TO_ALL_LABEL,
                        IDialogConstants.NO_LABEL, IDialogConstants.NO_TO_ALL_LABEL, };

                MessageDialog dialog = new MessageDialog( fMessageShell, overwriteTitle, null, // Dialog title image
                        overwriteMessage, MessageDialog.QUESTION, labels, 0); // index of default selected button
                int returnCode = dialog.open();
                // Any code outside the button range, such as a dialog closed without a button,
                // counts as No.
                if( returnCode >= 0 && returnCode < resultId.length ) {
                    result[0] = resultId[returnCode];
                }
                else {
                    result[0] = IDialogConstants.NO_ID;
                }
            }
        };

        fMessageShell.getDisplay().syncExec( query );

        return result[0];
    }
}
