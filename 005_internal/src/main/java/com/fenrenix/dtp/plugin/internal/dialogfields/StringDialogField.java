/*
 * Keeps a single line of text in fText and mirrors it into a Text control once getTextControl
 * creates one. Edits in the control are copied back into fText and notify the field listener. When
 * setText gets text that differs from the control, it routes the change through the control, so
 * the listener is told once either way.
 */
package com.fenrenix.dtp.plugin.internal.dialogfields;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * A label and a single line text field.
 */
public class StringDialogField extends DialogField {

    /**
     * Holds the value both before and after the control exists, so getText works without the
     * control; it is never null.
     */
    private String fText = ""; //$NON-NLS-1$
    private Text fTextControl;

    @Override
    public Control[] doFillIntoGrid( Composite parent, int nColumns ) {
        return fillLabelAndControl( getLabelControl( parent ), getTextControl( parent ), nColumns );
    }

    /**
     * Returns the text control, creating it in the parent when it does not exist yet.
     */
    public Text getTextControl( Composite parent ) {
        if( fTextControl == null ) {
            fTextControl = new Text( parent, SWT.SINGLE | SWT.BORDER );
            fTextControl.setFont( parent.getFont() );
            fTextControl.setText( fText );
            fTextControl.addModifyListener( new ModifyListener() {
                @Override
                public void modifyText( ModifyEvent e ) {
                    fText = fTextControl.getText();
                    dialogFieldChanged();
                }
            } );
            fTextControl.setEnabled( isEnabled() );
        }
        return fTextControl;
    }

    @Override
    public boolean setFocus() {
        if( isOkToUse( fTextControl ) ) {
            fTextControl.setFocus();
            // Selects the whole text so that typing replaces it.
            fTextControl.setSelection( 0, fTextControl.getText().length() );
            return true;
        }
        return false;
    }

    public String getText() {
        return fText;
    }

    /**
     * Sets the text; the listener is told of the change.
     */
    public void setText( String text ) {
        fText = (text == null) ? "" : text; //$NON-NLS-1$
        // Setting different text fires the modify listener, which copies it back and notifies;
        // otherwise, including when there is no control or the text is unchanged, the listener is
        // notified directly below.
        if( isOkToUse( fTextControl ) && !fTextControl.getText().equals( fText ) ) {
            fTextControl.setText( fText );
        }
        else {
            dialogFieldChanged();
        }
    }

    @Override
    protected void updateEnableState() {
        super.updateEnableState();
        if( isOkToUse( fTextControl ) ) {
            fTextControl.setEnabled( isEnabled() );
        }
    }

    @Override
    protected List<Control> getControls() {
        List<Control> controls = super.getControls();
        if( fTextControl != null ) {
            controls.add( fTextControl );
        }
        return controls;
    }
}
