package com.fenrenix.dtp.plugin.internal;

import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Helper class to handle run-time exceptions.
 */
public class ExceptionHandler {

    /**
     * Static helpers only; not instantiated.
     */
    private ExceptionHandler() {
    }

    /**
     * Shows a modal dialog with the given title and message.
     * 
     * @param shell
     *            I represent the parent shell for the dialog.
     * @param title
     *            The title to use.
     * @param message
     *            The message to use.
     */
    public static void displayMessageDialog( final Shell shell, final String title, final String message ) {

        // Without a shell no dialog is shown. The callers in handle have already logged the
        // throwable.
        if( shell == null ) {
            return;
        }

        Runnable messageDisplay = new Runnable() {
            @Override
            public void run() {
                MessageDialog.openError( shell, title, message );
            }
        };

        // syncExec runs the dialog on the UI thread and waits, so this may be called from a
        // background thread. It blocks that thread until the dialog closes.
        shell.getDisplay().syncExec( messageDisplay );
    }

    /**
     * Shows an error dialog with the given title, message and status.
     * 
     * @param shell
     *            I represent the parent shell for the dialog.
     * @param title
     *            The dialog title.
     * @param message
     *            Description on action attempted and failed.
     * @param status
     *            The status from exception's getStatus call
     * @param displayMask
     */
    public static void displayErrorDialog( final Shell shell, final String title, final String message,
            final IStatus status, final int displayMask ) {

        if( shell == null ) {
            return;
        }

        Runnable messageDisplay = new Runnable() {
            @Override
            public void run() {
                ErrorDialog.openError( shell, title, message, status, displayMask );
            }
        };

        shell.getDisplay().syncExec( messageDisplay );
    }

    /**
     * Silently logs the given throwable and shows a dialog with the given title and message.
     * 
     * @param throwable
     *            The throwable to handle. Must not be <code>null</code>.
     * @param shell
     *            I represent the parent shell for the dialog.
     * @param title
     *            The dialog title.
     * @param message
     *            Description on action attemted and failed.
     */
    public static void handle( Throwable throwable, Shell shell, String title, String message ) {

        // InvocationTargetException is checked first because it may wrap a CoreException, which is
        // then shown with its own status.
        if( throwable instanceof InvocationTargetException ) {
            handleInvocationException( (InvocationTargetException)throwable, shell, title, message );
        }
        else if( throwable instanceof CoreException ) {
            handleCoreException( (CoreException)throwable, shell, title, message );
        }
        else {
            DtpraPlugin.log( throwable );
            displayExceptionInMessageDialog( throwable.getMessage(), shell, title, message );
        }
    }

    /**
     * Silently logs the given throwable and shows a dialog with the given title and message as a child of the active window's shell.
     * 
     * @param throwable
     *            The throwable to handle. Must not be <code>null</code>.
     * @param title
     *            The dialog title.
     * @param message
     *            Description on action attemted and failed.
     */
    public static void handle( Throwable throwable, String title, String message ) {

        // If no active shell is available, the throwable is logged but no dialog appears.
        Shell shell = DtpraPlugin.getActiveWorkbenchShell();
        handle( throwable, shell, title, message );
    }

    /**
     * Handles CoreExceptions, which include a status to display.
     * 
     * @param e
     * @param shell
     * @param title
     * @param message
     */
    private static void handleCoreException( CoreException e, Shell shell, String title, String message ) {

        DtpraPlugin.log( e );
        IStatus status = e.getStatus();
        // A status lets ErrorDialog show its details. Without one, only the exception message is
        // shown.
        if( status != null ) {
            displayErrorDialog( shell, title, message, status, IStatus.ERROR );
        }
        else {
            displayExceptionInMessageDialog( e.getMessage(), shell, title, message );
        }
    }

    /**
     * Handles invocation exceptions thrown e.g. from IRunnableContext.run. If an exception contains further exception details these are extracted for display.
     * 
     * @param e
     *            The exception to handle. Must not be <code>null</code>.
     * @param shell
     *            I represent the parent shell for the dialog.
     * @param title
     *            The dialog title.
     * @param message
     *            Description on action attemted and failed.
     */
    private static void handleInvocationException( InvocationTargetException e, Shell shell, String title,
            String message ) {

        Throwable target = e.getTargetException();

        // The nested CoreException is logged and shown in place of the wrapper.
        if( target instanceof CoreException ) {
            // note that IStatus.getException can also contain
            // an exception/reason causing the CoreException itself
            // but for now we show the nested CoreException only
            handleCoreException( (CoreException)target, shell, title, message );
            return;
        }
        DtpraPlugin.log( e );
        // The wrapper's own message is preferred; the target's message is the fallback when the
        // wrapper's is null or empty.
        if( e.getMessage() != null && e.getMessage().length() > 0 ) {
            displayExceptionInMessageDialog( e.getMessage(), shell, title, message );
        }
        else {
            displayExceptionInMessageDialog( target.getMessage(), shell, title, message );
        }
    }

    /**
     * Displays the given message in a modal message dialog.
     * 
     * @param exceptionMessage
     * @param shell
     * @param title
     * @param message
     */
    private static void displayExceptionInMessageDialog( String exceptionMessage, Shell shell, String title,
            String message ) {

        // Dialog text is the message, a blank line, then the exception text.
        StringWriter msg = new StringWriter();
        if( message != null ) {
            msg.write( message );
            msg.write( "\n\n" ); //$NON-NLS-1$
        }
        // A null or empty exception text is replaced by a hint to check the log.
        if( exceptionMessage == null || exceptionMessage.length() == 0 ) {
            msg.write( Messages.ExceptionHandler_See_log_for_details );
        }
        else {
            msg.write( exceptionMessage );
        }

        displayMessageDialog( shell, title, msg.toString() );
    }
}
