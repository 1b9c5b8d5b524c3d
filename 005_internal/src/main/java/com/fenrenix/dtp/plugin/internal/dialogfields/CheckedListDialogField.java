/*
 * Check and disable state live in two lists of this field, apart from the viewer. Every change to
 * them ends in refresh, which pushes both lists onto the CheckboxTableViewer when the table is
 * alive, then updates the buttons and tells the listener. A user click in the table comes back
 * through the check state listener into setChecked, so the lists stay the source of truth. Button
 * presses whose index matches the check-all or uncheck-all index are handled here; every other
 * index goes to the list field.
 */
package com.fenrenix.dtp.plugin.internal.dialogfields;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * A list dialog field whose elements have check boxes, with optional check all and uncheck all
 * buttons. Disabled elements are shown grayed and can't be checked.
 */
public class CheckedListDialogField extends ListDialogField {

    private final List<Object> fCheckedElements = new ArrayList<Object>();
    private final List<Object> fDisabledElements = new ArrayList<Object>();
    /**
     * Both indexes stay -1 until set, so buttonPressed hands each non-negative index to the
     * superclass.
     */
    private int fCheckAllButtonIndex = -1;
    private int fUncheckAllButtonIndex = -1;

    public CheckedListDialogField( IListAdapter adapter, String[] customButtonLabels, String[] customButtonToolTips,
            ILabelProvider labelProvider ) {
        super( adapter, customButtonLabels, customButtonToolTips, labelProvider );
    }

    public void setCheckAllButtonIndex( int checkAllButtonIndex ) {
        fCheckAllButtonIndex = checkAllButtonIndex;
    }

    public void setUncheckAllButtonIndex( int uncheckAllButtonIndex ) {
        fUncheckAllButtonIndex = uncheckAllButtonIndex;
    }

    @Override
    protected TableViewer createTableViewer( Composite parent, int style ) {
        // SWT.CHECK is added to the caller's style so the table rows have the check boxes
        // CheckboxTableViewer works with.
        Table table = new Table( parent, style | SWT.CHECK );
        CheckboxTableViewer viewer = new CheckboxTableViewer( table );
        viewer.addCheckStateListener( new ICheckStateListener() {
            @Override
            public void checkStateChanged( CheckStateChangedEvent event ) {
                // Going through setChecked means a click on a disabled element is undone: it is
                // not added, and refresh pushes the unchecked state back to the viewer.
                setChecked( event.getElement(), event.getChecked() );
            }
        } );
        return viewer;
    }

    @Override
    protected void buttonPressed( int index ) {
        // Check-all is tested first, so if both indexes are set to the same value that button
        // checks all.
        if( index == fCheckAllButtonIndex ) {
            checkAll( true );
        }
        else if( index == fUncheckAllButtonIndex ) {
            checkAll( false );
        }
        else {
            super.buttonPressed( index );
        }
    }

    /**
     * The checked elements, in list order.
     */
    public List getCheckedElements() {
        List<Object> checked = new ArrayList<Object>();
        // Walking the list's elements rather than fCheckedElements gives list order: with elements
        // [a, b, c] and b checked before a, the result is [a, b].
        for( Object element : fElements ) {
            if( fCheckedElements.contains( element ) ) {
                checked.add( element );
            }
        }
        return checked;
    }

    /**
     * Checks every element that is not disabled, or unchecks every element.
     */
    public void checkAll( boolean state ) {
        fCheckedElements.clear();
        if( state ) {
            for( Object element : fElements ) {
                if( !fDisabledElements.contains( element ) ) {
                    fCheckedElements.add( element );
                }
            }
        }
        refresh();
    }

    /**
     * Checks or unchecks an element; a disabled element stays unchecked.
     */
    public void setChecked( Object element, boolean state ) {
        // Removing first keeps the element in the list at most once, and adding only members of
        // the list keeps the checked elements a subset of it.
        fCheckedElements.remove( element );
        if( state && fElements.contains( element ) && !fDisabledElements.contains( element ) ) {
            fCheckedElements.add( element );
        }
        refresh();
    }

    public List getDisabledElements() {
        return new ArrayList<Object>( fDisabledElements );
    }

    public void setDisabledElements( List disabledElements ) {
        fDisabledElements.clear();
        fDisabledElements.addAll( disabledElements );
        // A newly disabled element loses its check.
        fCheckedElements.removeAll( fDisabledElements );
        refresh();
    }

    @Override
    public void setElements( Collection elements ) {
        // Both lists are trimmed to the new elements, so an element that leaves the list does not
        // come back checked or grayed if it is added again.
        fCheckedElements.retainAll( elements );
        fDisabledElements.retainAll( elements );
        super.setElements( elements );
    }

    @Override
    protected void refresh() {
        if( fTable != null && isOkToUse( fTable.getControl() ) ) {
            // The viewer is refreshed first so rows for new elements exist before their check and
            // gray state is set.
            fTable.refresh();
            // The cast relies on fTable being the viewer built by createTableViewer.
            CheckboxTableViewer viewer = (CheckboxTableViewer)fTable;
            viewer.setCheckedElements( fCheckedElements.toArray() );
            viewer.setGrayedElements( fDisabledElements.toArray() );
        }
        // Buttons and listener are updated even when there is no table yet.
        updateButtonState();
        dialogFieldChanged();
    }
}
