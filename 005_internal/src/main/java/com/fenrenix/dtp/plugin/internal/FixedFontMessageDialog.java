package com.fenrenix.dtp.plugin.internal;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * MessageDialog with optional custom area that displays an optional text string in fixed-width font.
 */
@SuppressWarnings( "restriction" )
public class FixedFontMessageDialog extends MessageDialog {

    /**
     * A null message means no custom area; the font is used only for that message.
     */
    private final String fixedFontMessage;
    private final Font fixedFont;

    /**
     * Constructor.
     * 
     * @param parentShell
     *            I represent the parent shell of the dialog, or null if none.
     * @param dialogTitle
     *            The dialog title.
     * @param dialogTitleImage
     *            The dialog title image or null.
     * @param mainMessage
     *            The main message string.
     * @param fixedFontMessage
     *            The fixed-width font message within the custom area.
     * @param fixedFont
     *            The fixed width font used to display the fixed-width font message.
     * @param dialogImageType
     *            One of the following values: MessageDialog.NONE, ERROR, INFORMATION, QUESTION, WARNING -- these fix the message dialog image.
     * @param dialogButtonLabels
     *            An array of labels for the buttons in the button bar.
     * @param defaultIndex
     *            The index in the button label array of the default button.
     */
    protected FixedFontMessageDialog( Shell parentShell, String dialogTitle, Image dialogTitleImage,
            String mainMessage, String fixedFontMessage, Font fixedFont, int dialogImageType,
            String[] dialogButtonLabels, int defaultIndex ) {

        super( parentShell, dialogTitle, dialogTitleImage, mainMessage, dialogImageType, dialogButtonLabels,
                defaultIndex );
        this.fixedFontMessage = fixedFontMessage;
        this.fixedFont = fixedFont;
    }

    /**
     * @see MessageDialog#createCustomArea( Composite )
     */
    @Override
    protected Control createCustomArea( Composite parent ) {

        // If no fixed-width font message, no custom area.
        if( fixedFontMessage == null ) {
            // With no fixed-width text, the dialog looks like a plain MessageDialog.
            return null;
        }

        // We are ready to render custom area.
        Label fixedFontLabel = new Label( parent, SWT.WRAP );
        fixedFontLabel.setFont( fixedFont );
        fixedFontLabel.setText( fixedFontMessage );
        return fixedFontLabel;
    }

    /**
     * Creates and opens a fixed-width font error message dialog with a main message and a fixed-width font message.
     * 
     * @param parent
     *            the parent shell of the dialog, or null if none
     * @param title
     *            the dialog's title
     * @param mainMessage
     *            the message displayed using default popup dialog font
     * @param fixedFontMessage
     *            the message displayed using fixed width font
     */
    public static void openError( Shell parent, String title, String mainMessage, String fixedFontMessage ) {

        // The font is looked up by its symbolic name in the JFace font registry, which gives the
        // default font if that name is not registered.
        Font fixedFont = JFaceResources.getFont( "com.fenrenix.dtp.plugin.presentation.import.font.error" ); //$NON-NLS-1$
        FixedFontMessageDialog fixedFontMessageDialog = new FixedFontMessageDialog( parent, title, null, mainMessage,
                fixedFontMessage, fixedFont, MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL }, 0);
        // open() blocks until the dialog is closed, so this must run on the UI thread.
        // displayError and displayWarning arrange that.
        fixedFontMessageDialog.open();
    }

    /**
     * Creates and opens a fixed-width font warning message dialog with a main message and a fixed-width font message.
     * 
     * @param parent
     *            the parent shell of the dialog, or null if none
     * @param title
     *            the dialog's title
     * @param mainMessage
     *            the message displayed using default popup dialog font
     * @param fixedFontMessage
     *            the message displayed using fixed width font
     */
    public static void openWarning( Shell parent, String title, String mainMessage, String fixedFontMessage ) {

        Font fixedFont = JFaceResources.getFont( "com.fenrenix.dtp.plugin.presentation.import.font.warning" ); //$NON-NLS-1$
        FixedFontMessageDialog fixedFontMessageDialog = new FixedFontMessageDialog( parent, title, null, mainMessage,
                fixedFontMessage, fixedFont, MessageDialog.WARNING, new String[] { IDialogConstants.OK_LABEL }, 0);
        fixedFontMessageDialog.open();
    }

    /**
     * Displays a modal fixed-width font error dialog with the given title and message.
     * 
     * @param parent
     *            I represent the parent shell for the dialog.
     * @param title
     *            The title to use.
     * @param mainMessage
     *            Description on action attempted and failed.
     * @param fixedFontMessage
     */
    public static void displayError( final Shell parent, final String title, final String mainMessage,
            final String fixedFontMessage ) {

        // Unlike openError, a null parent shows nothing here, because the Display is taken from
        // the parent.
        if( parent == null ) {
            return;
        }

        Runnable messageDisplay = new Runnable() {
            @Override
            public void run() {
                FixedFontMessageDialog.openError( parent, title, mainMessage, fixedFontMessage );
            }
        };

        // syncExec runs the dialog on the UI thread and waits, so this may be called from a
        // background thread.
        parent.getDisplay().syncExec( messageDisplay );
    }

    /**
     * Displays a modal fixed-width font warning dialog with the given title and message.
     * 
     * @param parent
     *            I represent the parent shell for the dialog.
     * @param title
     *            The title to use.
     * @param mainMessage
     *            Description on action attempted and failed.
     * @param fixedFontMessage
     */
    public static void displayWarning( final Shell parent, final String title, final String mainMessage,
            final String fixedFontMessage ) {

        // As in displayError, a null parent shows nothing.
        if( parent == null ) {
            return;
        }

        Runnable messageDisplay = new Runnable() {
            @Override
            public void run() {
                FixedFontMessageDialog.openWarning( parent, title, mainMessage, fixedFontMessage );
            }
        };

        parent.getDisplay().syncExec( messageDisplay );
    }
}
