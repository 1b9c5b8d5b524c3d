package com.fenrenix.dtp.plugin.internal.dialogfields;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A check box, radio button or push button; the label text is the button's text. The fields
 * attached to a check box or radio button are enabled only while it is selected. A push button
 * tells its listener of every press.
 */
public class SelectionButtonDialogField extends DialogField {

    private final int fButtonStyle;
    private Button fButton;
    private boolean fIsSelected;
    private DialogField[] fAttachedDialogFields;
    private String fToolTipText;

    /**
     * @param buttonStyle
     *            SWT.CHECK, SWT.RADIO or SWT.PUSH
     */
    public SelectionButtonDialogField( int buttonStyle ) {
        fButtonStyle = buttonStyle;
    }

    /**
     * Attaches a field whose enabled state follows the selection of this button.
     */
    public void attachDialogField( DialogField dialogField ) {
        attachDialogFields( new DialogField[] { dialogField } );
    }

    /**
     * Attaches fields whose enabled state follows the selection of this button.
     */
    public void attachDialogFields( DialogField[] dialogFields ) {
        fAttachedDialogFields = dialogFields;
        for( DialogField field : dialogFields ) {
            field.setEnabled( fIsSelected );
        }
    }

    @Override
    public Control[] doFillIntoGrid( Composite parent, int nColumns ) {
        Button button = getSelectionButton( parent );
        GridData gd = new GridData( (fButtonStyle == SWT.PUSH) ? SWT.FILL : SWT.BEGINNING, SWT.CENTER, false, false );
        gd.horizontalSpan = nColumns;
        button.setLayoutData( gd );
        return new Control[] { button };
    }

    /**
     * Returns the button, creating it in the parent when it does not exist yet.
     */
    public Button getSelectionButton( Composite parent ) {
        if( fButton == null ) {
            fButton = new Button( parent, fButtonStyle );
            fButton.setFont( parent.getFont() );
            fButton.setText( fLabelText );
            fButton.setToolTipText( fToolTipText );
            fButton.setSelection( fIsSelected );
            fButton.setEnabled( isEnabled() );
            fButton.addSelectionListener( new SelectionAdapter() {
                @Override
                public void widgetSelected( SelectionEvent e ) {
                    if( isOkToUse( fButton ) ) {
                        changeValue( fButton.getSelection() );
                    }
                }
            } );
        }
        return fButton;
    }

    private void changeValue( boolean newState ) {
        if( fIsSelected != newState ) {
            fIsSelected = newState;
            if( fAttachedDialogFields != null ) {
                for( DialogField field : fAttachedDialogFields ) {
                    field.setEnabled( fIsSelected );
                }
            }
            dialogFieldChanged();
        }
        else if( fButtonStyle == SWT.PUSH ) {
            dialogFieldChanged();
        }
    }

    @Override
    public void setLabelText( String labelText ) {
        super.setLabelText( labelText );
        if( isOkToUse( fButton ) ) {
            fButton.setText( fLabelText );
        }
    }

    public void setToolTipText( String toolTipText ) {
        fToolTipText = toolTipText;
        if( isOkToUse( fButton ) ) {
            fButton.setToolTipText( toolTipText );
        }
    }

    public boolean isSelected() {
        return fIsSelected;
    }

    /**
     * Selects or clears the button; attached fields and the listener follow as on a click.
     */
    public void setSelection( boolean selected ) {
        changeValue( selected );
        if( isOkToUse( fButton ) ) {
            fButton.setSelection( selected );
        }
    }

    @Override
    public boolean setFocus() {
        if( isOkToUse( fButton ) ) {
            fButton.setFocus();
            return true;
        }
        return false;
    }

    @Override
    protected void updateEnableState() {
        super.updateEnableState();
        if( isOkToUse( fButton ) ) {
            fButton.setEnabled( isEnabled() );
        }
    }

    @Override
    protected List<Control> getControls() {
        List<Control> controls = super.getControls();
        if( fButton != null ) {
            controls.add( fButton );
        }
        return controls;
    }
}
