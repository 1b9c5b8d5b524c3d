package com.fenrenix.dtp.plugin.internal.dialogfields;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

/**
 * A group box whose label text is its title and whose own grid has the given number of columns.
 * Enabling or disabling the field enables or disables every control inside the group.
 */
public class GroupDialogField extends DialogField {

    private final int fStyle;
    private final int fNumColumns;
    private Group fGroup;

    /**
     * @param style
     *            the SWT style of the group
     * @param nColumns
     *            the number of columns of the group's grid
     */
    public GroupDialogField( int style, int nColumns ) {
        fStyle = style;
        fNumColumns = nColumns;
    }

    @Override
    public Control[] doFillIntoGrid( Composite parent, int nColumns ) {
        Group group = getGroup( parent );
        GridData gd = new GridData( SWT.FILL, SWT.TOP, true, false );
        gd.horizontalSpan = nColumns;
        group.setLayoutData( gd );
        return new Control[] { group };
    }

    /**
     * Returns the group, creating it in the parent when it does not exist yet.
     */
    public Group getGroup( Composite parent ) {
        if( fGroup == null ) {
            fGroup = new Group( parent, fStyle );
            fGroup.setFont( parent.getFont() );
            fGroup.setText( fLabelText );
            fGroup.setLayout( new GridLayout( fNumColumns, false ) );
        }
        return fGroup;
    }

    @Override
    public void setLabelText( String labelText ) {
        super.setLabelText( labelText );
        if( isOkToUse( fGroup ) ) {
            fGroup.setText( fLabelText );
        }
    }

    @Override
    protected void updateEnableState() {
        super.updateEnableState();
        if( isOkToUse( fGroup ) ) {
            setEnabled( fGroup, isEnabled() );
        }
    }

    private static void setEnabled( Control control, boolean enabled ) {
        control.setEnabled( enabled );
        if( control instanceof Composite ) {
            for( Control child : ((Composite)control).getChildren() ) {
                setEnabled( child, enabled );
            }
        }
    }

    @Override
    protected List<Control> getControls() {
        List<Control> controls = super.getControls();
        if( fGroup != null ) {
            controls.add( fGroup );
        }
        return controls;
    }
}
