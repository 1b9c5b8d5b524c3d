package com.fenrenix.dtp.plugin.internal.dialogfields;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A labelled field of a wizard page. The field keeps its value while it has no controls, creates
 * its controls in a GridLayout on doFillIntoGrid, and tells its listener when its value changes.
 * A plain DialogField is only a label, used as an empty cell of the grid.
 */
public class DialogField {

    private Label fLabel;
    protected String fLabelText = ""; //$NON-NLS-1$
    private IDialogFieldListener fDialogFieldListener;
    private boolean fEnabled = true;
    private boolean fVisible = true;

    /**
     * Creates an empty cell spanning one column of the parent's grid.
     */
    public static DialogField createEmptySpace( Composite parent ) {
        return createEmptySpace( parent, 1 );
    }

    /**
     * Creates an empty cell spanning the given number of columns of the parent's grid.
     */
    public static DialogField createEmptySpace( Composite parent, int span ) {
        DialogField emptySpace = new DialogField();
        emptySpace.doFillIntoGrid( parent, span );
        return emptySpace;
    }

    public void setLabelText( String labelText ) {
        fLabelText = (labelText == null) ? "" : labelText; //$NON-NLS-1$
        if( isOkToUse( fLabel ) ) {
            fLabel.setText( fLabelText );
        }
    }

    public final void setDialogFieldListener( IDialogFieldListener listener ) {
        fDialogFieldListener = listener;
    }

    /**
     * Tells the listener that the value of this field has changed.
     */
    public void dialogFieldChanged() {
        if( fDialogFieldListener != null ) {
            fDialogFieldListener.dialogFieldChanged( this );
        }
    }

    /**
     * Creates the controls of this field in the next cells of the parent's grid.
     * 
     * @return the controls created
     */
    public Control[] doFillIntoGrid( Composite parent, int nColumns ) {
        Label label = getLabelControl( parent );
        label.setLayoutData( gridDataForLabel( nColumns ) );
        return new Control[] { label };
    }

    /**
     * Returns the label of this field, creating it in the parent when it does not exist yet.
     */
    public Label getLabelControl( Composite parent ) {
        if( fLabel == null ) {
            fLabel = new Label( parent, SWT.LEFT | SWT.WRAP );
            fLabel.setFont( parent.getFont() );
            fLabel.setText( fLabelText );
            fLabel.setEnabled( fEnabled );
        }
        return fLabel;
    }

    /**
     * Gives this field's main control the focus.
     * 
     * @return whether the field has a control that took the focus
     */
    public boolean setFocus() {
        return false;
    }

    public final void setEnabled( boolean enabled ) {
        fEnabled = enabled;
        updateEnableState();
    }

    public boolean isEnabled() {
        return fEnabled;
    }

    /**
     * Shows or hides the controls of this field. A hidden field takes no room in the grid.
     */
    public void setVisible( boolean visible ) {
        fVisible = visible;
        for( Control control : getControls() ) {
            if( isOkToUse( control ) ) {
                control.setVisible( visible );
                Object layoutData = control.getLayoutData();
                if( layoutData instanceof GridData ) {
                    ((GridData)layoutData).exclude = !visible;
                }
            }
        }
    }

    public boolean isVisible() {
        return fVisible;
    }

    /**
     * Brings the enabled state of the controls in line with isEnabled().
     */
    protected void updateEnableState() {
        if( isOkToUse( fLabel ) ) {
            fLabel.setEnabled( fEnabled );
        }
    }

    /**
     * The controls created so far, for setVisible.
     */
    protected List<Control> getControls() {
        List<Control> controls = new ArrayList<Control>();
        if( fLabel != null ) {
            controls.add( fLabel );
        }
        return controls;
    }

    /**
     * Lays out a label in one column and a control filling the other columns of a row.
     */
    protected static Control[] fillLabelAndControl( Label label, Control control, int nColumns ) {
        label.setLayoutData( gridDataForLabel( 1 ) );
        GridData gd = new GridData( SWT.FILL, SWT.CENTER, true, false );
        gd.horizontalSpan = Math.max( 1, nColumns - 1 );
        control.setLayoutData( gd );
        return new Control[] { label, control };
    }

    protected static GridData gridDataForLabel( int span ) {
        GridData gd = new GridData( SWT.FILL, SWT.CENTER, false, false );
        gd.horizontalSpan = span;
        return gd;
    }

    protected final boolean isOkToUse( Control control ) {
        return (control != null) && !control.isDisposed();
    }
}
