/*
 * Text, items and selection index are held in fields, so every setter works before the combo
 * exists. getComboControl builds the combo once from those fields, and its modify and selection
 * listeners copy the widget's text and selection index back into them. Each setter updates the
 * fields, then the widget if it is alive, then tells the listener.
 */
package com.fenrenix.dtp.plugin.internal.dialogfields;

import java.util.List;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A label and a combo box. Items can be set and selected before the combo exists.
 */
public class ComboDialogField extends DialogField {

    private final int fFlags;
    private String fText = ""; //$NON-NLS-1$
    private String[] fItems = new String[0];
    /**
     * -1 means the text is not one of the items.
     */
    private int fSelectionIndex = -1;
    private Combo fComboControl;

    /**
     * @param style
     *            the SWT style of the combo, e.g. SWT.READ_ONLY
     */
    public ComboDialogField( int style ) {
        fFlags = style;
    }

    @Override
    public Control[] doFillIntoGrid( Composite parent, int nColumns ) {
        return fillLabelAndControl( getLabelControl( parent ), getComboControl( parent ), nColumns );
    }

    /**
     * Returns the combo, creating it in the parent when it does not exist yet.
     */
    public Combo getComboControl( Composite parent ) {
        if( fComboControl == null ) {
            fComboControl = new Combo( parent, fFlags );
            fComboControl.setFont( parent.getFont() );
            fComboControl.setItems( fItems );
            // A stored selection wins over the stored text, since selecting an item also shows its
            // text.
            if( fSelectionIndex >= 0 ) {
                fComboControl.select( fSelectionIndex );
            }
            else {
                fComboControl.setText( fText );
            }
            fComboControl.addModifyListener( new ModifyListener() {
                @Override
                public void modifyText( ModifyEvent e ) {
                    doModifyText();
                }
            } );
            // Both listeners call doModifyText, so one user selection can tell the listener more
            // than once.
            fComboControl.addSelectionListener( new SelectionAdapter() {
                @Override
                public void widgetSelected( SelectionEvent e ) {
                    doModifyText();
                }
            } );
            // The new combo takes the enabled state set earlier through setEnabled.
            fComboControl.setEnabled( isEnabled() );
        }
        return fComboControl;
    }

    private void doModifyText() {
        // Once the combo is disposed the fields keep their last value, but the listener is still
        // told.
        if( isOkToUse( fComboControl ) ) {
            fText = fComboControl.getText();
            fSelectionIndex = fComboControl.getSelectionIndex();
        }
        dialogFieldChanged();
    }

    @Override
    public boolean setFocus() {
        if( isOkToUse( fComboControl ) ) {
            fComboControl.setFocus();
            return true;
        }
        return false;
    }

    public String getText() {
        return fText;
    }

    public void setText( String text ) {
        fText = (text == null) ? "" : text; //$NON-NLS-1$
        // With items {"A", "B"}, setText("B") gives index 1 and setText("C") gives -1.
        fSelectionIndex = indexOf( fText );
        if( isOkToUse( fComboControl ) ) {
            fComboControl.setText( fText );
        }
        dialogFieldChanged();
    }

    public String[] getItems() {
        return fItems.clone();
    }

    public void setItems( String[] items ) {
        // The array is copied so later changes to the caller's array do not reach the field.
        fItems = items.clone();
        // The index is found again in the new items: text "B" with new items {"B", "C"} gives 0.
        fSelectionIndex = indexOf( fText );
        if( isOkToUse( fComboControl ) ) {
            fComboControl.setItems( fItems );
        }
        dialogFieldChanged();
    }

    public int getSelectionIndex() {
        return fSelectionIndex;
    }

    /**
     * Selects the item at the given index; an index out of range changes nothing.
     */
    public void selectItem( int index ) {
        // Returning early also skips the listener; selectItem(String) with an unknown name gets -1
        // here and changes nothing.
        if( index < 0 || index >= fItems.length ) {
            return;
        }
        fSelectionIndex = index;
        fText = fItems[index];
        if( isOkToUse( fComboControl ) ) {
            fComboControl.select( index );
        }
        dialogFieldChanged();
    }

    public void selectItem( String name ) {
        selectItem( indexOf( name ) );
    }

    private int indexOf( String name ) {
        for( int i = 0; i < fItems.length; i++ ) {
            // The match is exact and case-sensitive; the first equal item wins.
            if( fItems[i].equals( name ) ) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void updateEnableState() {
        super.updateEnableState();
        if( isOkToUse( fComboControl ) ) {
            fComboControl.setEnabled( isEnabled() );
        }
    }

    @Override
    protected List<Control> getControls() {
        List<Control> controls = super.getControls();
        // Checked against null only, so a disposed combo is still listed; setVisible tests each
        // control itself.
        if( fComboControl != null ) {
            controls.add( fComboControl );
        }
        return controls;
    }
}
