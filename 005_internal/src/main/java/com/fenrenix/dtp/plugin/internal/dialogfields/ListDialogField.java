/*
 * Shows a list of elements in a table next to a column, or row, of push buttons, and keeps those
 * elements in fElements. The table viewer reads fElements through an array content provider. The
 * controls are created lazily when doFillIntoGrid builds the label, table and button box, so the
 * column, selection-mode and size-hint setters only take effect if called before that. Adding,
 * setting or removing elements goes through refresh, which redraws the table, recomputes which
 * buttons are enabled and notifies the field listener. Selection changes, double clicks and
 * presses of any button other than the remove index are passed to the IListAdapter.
 */
package com.fenrenix.dtp.plugin.internal.dialogfields;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A label, a list of elements shown in a table, and a column of buttons beside it. A null button
 * label leaves a gap. The remove button removes the selected elements; every other button is
 * handed to the list adapter.
 */
public class ListDialogField extends DialogField {

    /**
     * The columns of the table: their number and whether grid lines are drawn.
     */
    public static class ColumnsDescription {
        /**
         * Number of TableColumn objects created for the table; the table width is split evenly
         * among them.
         */
        private final int fNumColumns;
        /**
         * Passed to setLinesVisible when the table is created.
         */
        private final boolean fDrawLines;

        public ColumnsDescription( int nColumns, boolean drawLines ) {
            fNumColumns = nColumns;
            fDrawLines = drawLines;
        }
    }

    protected final IListAdapter fListAdapter;
    protected final ILabelProvider fLabelProvider;
    /**
     * The model of the list, handed to the viewer as its input, so changes show up once refresh
     * runs; it holds the elements even before the table exists.
     */
    protected final List<Object> fElements = new ArrayList<Object>();
    /**
     * Null until getListControl runs, so many methods below check for null and can be called
     * before the controls exist.
     */
    protected TableViewer fTable;

    private final String[] fButtonLabels;
    private final String[] fButtonToolTips;
    /**
     * One slot per button label; the slot for a null label stays null because no button is made
     * there.
     */
    private Button[] fButtonControls;
    /**
     * Per-button flags set through enableButton; a button is actually enabled only if the field is
     * enabled too, and the remove button also needs a selection.
     */
    private boolean[] fButtonsEnabled;
    /**
     * -1 matches no button index, so by default no button removes elements.
     */
    private int fRemoveButtonIndex = -1;
    private ColumnsDescription fTableColumns;
    private boolean fMultiSelect = true;
    /**
     * Zero or less leaves the width to the layout; see doFillIntoGrid.
     */
    private int fWidthHintInChars;
    private int fHeightHintInChars;
    private boolean fGrabExcessHorizontalSpace = true;
    private boolean fGrabExcessVerticalSpace = true;
    private Composite fButtonsControl;

    /**
     * @param adapter
     *            told of button presses, selection changes and double clicks
     * @param buttonLabels
     *            the button texts; null for a gap
     * @param buttonToolTips
     *            the button tool tips, or null
     * @param labelProvider
     *            gives each element's text and image
     */
    public ListDialogField( IListAdapter adapter, String[] buttonLabels, String[] buttonToolTips,
            ILabelProvider labelProvider ) {
        fListAdapter = adapter;
        fLabelProvider = labelProvider;
        // A null label array becomes an empty one, so the button loops and array sizes below never
        // see null.
        fButtonLabels = (buttonLabels == null) ? new String[0] : buttonLabels;
        fButtonToolTips = buttonToolTips;
        // Every button starts enabled, and the length matches the labels so indexes line up with
        // fButtonControls.
        fButtonsEnabled = new boolean[fButtonLabels.length];
        for( int i = 0; i < fButtonsEnabled.length; i++ ) {
            fButtonsEnabled[i] = true;
        }
    }

    public void setTableColumns( ColumnsDescription columns ) {
        fTableColumns = columns;
    }

    public void setRemoveButtonIndex( int removeButtonIndex ) {
        fRemoveButtonIndex = removeButtonIndex;
    }

    public void setMultiSelect( boolean multiSelect ) {
        fMultiSelect = multiSelect;
    }

    public void setWidthHintInChars( int widthHintInChars ) {
        fWidthHintInChars = widthHintInChars;
    }

    public void setHeightHintInChars( int heightHintInChars ) {
        fHeightHintInChars = heightHintInChars;
    }

    public void setGrabExcessHorizontalSpace( boolean grab ) {
        fGrabExcessHorizontalSpace = grab;
    }

    public void setGrabExcessVerticalSpace( boolean grab ) {
        fGrabExcessVerticalSpace = grab;
    }

    /**
     * With three or more columns the label takes the first column, the list the middle ones and
     * the buttons the last; with fewer, the label, the list and the buttons each take a row.
     */
    @Override
    public Control[] doFillIntoGrid( Composite parent, int nColumns ) {
        Label label = getLabelControl( parent );
        Control list = getListControl( parent );
        Composite buttons = getButtonBox( parent, nColumns < 3 );
        GridData labelGd = gridDataForLabel( (nColumns < 3) ? nColumns : 1 );
        labelGd.verticalAlignment = SWT.TOP;
        label.setLayoutData( labelGd );
        GridData listGd = new GridData( SWT.FILL, SWT.FILL, fGrabExcessHorizontalSpace, fGrabExcessVerticalSpace );
        // Example: with nColumns 4 the label spans 1, the list 2 and the buttons the remaining 1;
        // with nColumns 2 the label and the list each span both columns.
        listGd.horizontalSpan = (nColumns < 3) ? nColumns : nColumns - 2;
        FontMetrics fontMetrics = getFontMetrics( list );
        if( fWidthHintInChars > 0 ) {
            // Example: 40 chars at an average width of 7.5 pixels gives ceil(300.0) = 300 pixels;
            // ceil keeps a fractional width from being cut short.
            listGd.widthHint = (int)Math.ceil( fWidthHintInChars * fontMetrics.getAverageCharacterWidth() );
        }
        if( fHeightHintInChars > 0 ) {
            // The height is whole lines, e.g. 10 lines of 15 pixels gives 150.
            listGd.heightHint = fHeightHintInChars * fontMetrics.getHeight();
        }
        list.setLayoutData( listGd );
        GridData buttonsGd = new GridData( SWT.FILL, SWT.TOP, false, false );
        buttons.setLayoutData( buttonsGd );
        return new Control[] { label, list, buttons };
    }

    private static FontMetrics getFontMetrics( Control control ) {
        // A GC holds a native resource, so it is disposed in the finally block even if reading the
        // metrics throws.
        GC gc = new GC( control );
        try {
            gc.setFont( control.getFont() );
            return gc.getFontMetrics();
        }
        finally {
            gc.dispose();
        }
    }

    /**
     * Returns the table of the list, creating it in the parent when it does not exist yet.
     */
    public Control getListControl( Composite parent ) {
        if( fTable == null ) {
            // Single or multi selection is fixed here from fMultiSelect, so calling setMultiSelect
            // after creation has no effect.
            int style = SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION
                    | (fMultiSelect ? SWT.MULTI : SWT.SINGLE);
            fTable = createTableViewer( parent, style );
            final Table table = fTable.getTable();
            table.setFont( parent.getFont() );
            // Without a description the table gets one column and no grid lines.
            int nColumns = (fTableColumns == null) ? 1 : fTableColumns.fNumColumns;
            table.setLinesVisible( (fTableColumns != null) && fTableColumns.fDrawLines );
            for( int i = 0; i < nColumns; i++ ) {
                new TableColumn( table, SWT.NONE );
            }
            // The columns share the width of the table.
            table.addListener( SWT.Resize, new Listener() {
                @Override
                public void handleEvent( Event event ) {
                    TableColumn[] columns = table.getColumns();
                    // Example: a client area 300 pixels wide with 3 columns gives 100 each; each
                    // column keeps at least 20 pixels even when the table is narrower.
                    int width = table.getClientArea().width / columns.length;
                    for( TableColumn column : columns ) {
                        column.setWidth( Math.max( width, 20 ) );
                    }
                }
            } );
            fTable.setContentProvider( ArrayContentProvider.getInstance() );
            fTable.setLabelProvider( fLabelProvider );
            // The viewer reads the live list, not a copy.
            fTable.setInput( fElements );
            fTable.addSelectionChangedListener( new ISelectionChangedListener() {
                @Override
                public void selectionChanged( SelectionChangedEvent event ) {
                    // Button state is updated before the adapter is told, so the remove button
                    // already reflects the new selection when the adapter runs.
                    updateButtonState();
                    fListAdapter.selectionChanged( ListDialogField.this );
                }
            } );
            fTable.addDoubleClickListener( new IDoubleClickListener() {
                @Override
                public void doubleClick( DoubleClickEvent event ) {
                    fListAdapter.doubleClicked( ListDialogField.this );
                }
            } );
            // A field disabled before its controls exist starts with a disabled table.
            table.setEnabled( isEnabled() );
        }
        return fTable.getControl();
    }

    /**
     * Creates the viewer of the list; subclasses may create a different one.
     */
    protected TableViewer createTableViewer( Composite parent, int style ) {
        return new TableViewer( parent, style );
    }

    private Composite getButtonBox( Composite parent, boolean horizontal ) {
        if( fButtonsControl == null ) {
            fButtonsControl = new Composite( parent, SWT.NONE );
            // A horizontal box puts all buttons in one row, with one column per label, gaps
            // included; Math.max keeps at least one column when there are no labels.
            GridLayout layout = new GridLayout( horizontal ? Math.max( 1, fButtonLabels.length ) : 1, false );
            layout.marginWidth = 0;
            layout.marginHeight = 0;
            fButtonsControl.setLayout( layout );
            fButtonControls = new Button[fButtonLabels.length];
            for( int i = 0; i < fButtonLabels.length; i++ ) {
                if( fButtonLabels[i] == null ) {
                    // The gap is an empty label sized 1 by 4 pixels through the GridData width and
                    // height hints; no button is stored for it.
                    new Label( fButtonsControl, SWT.NONE ).setLayoutData( new GridData( 1, 4 ) );
                    continue;
                }
                // Copied into a final local so that each listener keeps its own index.
                final int index = i;
                Button button = new Button( fButtonsControl, SWT.PUSH );
                button.setFont( parent.getFont() );
                button.setText( fButtonLabels[i] );
                // The tool tip array may be shorter than the labels; buttons past its end get no
                // tool tip.
                if( fButtonToolTips != null && i < fButtonToolTips.length ) {
                    button.setToolTipText( fButtonToolTips[i] );
                }
                button.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
                button.addSelectionListener( new SelectionAdapter() {
                    @Override
                    public void widgetSelected( SelectionEvent e ) {
                        buttonPressed( index );
                    }
                } );
                fButtonControls[i] = button;
            }
            // Sets the initial enabled state, so the remove button starts disabled while nothing
            // is selected.
            updateButtonState();
        }
        return fButtonsControl;
    }

    /**
     * Handles a press of the button at the given index.
     */
    protected void buttonPressed( int index ) {
        // The remove index is checked first, so the adapter is never told of that button.
        if( index == fRemoveButtonIndex ) {
            // removeAll drops every element equal to a selected one.
            fElements.removeAll( getSelectedElements() );
            refresh();
        }
        else {
            fListAdapter.customButtonPressed( this, index );
        }
    }

    public void enableButton( int index, boolean enable ) {
        // Indexes outside the label range are ignored.
        if( index >= 0 && index < fButtonsEnabled.length ) {
            fButtonsEnabled[index] = enable;
            updateButtonState();
        }
    }

    protected void updateButtonState() {
        // Before the button box is created there is nothing to update; the flags in
        // fButtonsEnabled still apply once it exists.
        if( fButtonControls == null ) {
            return;
        }
        boolean hasSelection = !getSelectedElements().isEmpty();
        for( int i = 0; i < fButtonControls.length; i++ ) {
            if( isOkToUse( fButtonControls[i] ) ) {
                boolean enabled = isEnabled() && fButtonsEnabled[i];
                if( i == fRemoveButtonIndex ) {
                    enabled &= hasSelection;
                }
                fButtonControls[i].setEnabled( enabled );
            }
        }
    }

    /**
     * Adds an element that is not yet in the list.
     * 
     * @return whether the element was added
     */
    public boolean addElement( Object element ) {
        // contains uses equals, so an element equal to one already in the list is refused and the
        // listener is not told.
        if( fElements.contains( element ) ) {
            return false;
        }
        fElements.add( element );
        refresh();
        return true;
    }

    public List getElements() {
        // Returns a copy, so callers can't change the list without going through refresh.
        return new ArrayList<Object>( fElements );
    }

    public void setElements( Collection elements ) {
        fElements.clear();
        // Unlike addElement, this keeps duplicates as given.
        fElements.addAll( elements );
        refresh();
    }

    /**
     * Shows the element anew and selects it.
     */
    public void editElement( Object element ) {
        if( fTable != null ) {
            // A null property array makes the viewer refresh the element's label; the selection
            // call then reveals it.
            fTable.update( element, null );
            fTable.setSelection( new StructuredSelection( element ), true );
        }
    }

    public void selectElements( ISelection selection ) {
        if( fTable != null ) {
            fTable.setSelection( selection, true );
        }
    }

    public List getSelectedElements() {
        List<Object> selected = new ArrayList<Object>();
        // Before the table exists the selection is empty.
        if( fTable != null ) {
            selected.addAll( ((IStructuredSelection)fTable.getSelection()).toList() );
        }
        return selected;
    }

    /**
     * Shows the current elements and tells the listener of the change.
     */
    protected void refresh() {
        // The listener is told even without a usable table, so changes to the model are still
        // reported.
        if( fTable != null && isOkToUse( fTable.getControl() ) ) {
            fTable.refresh();
        }
        updateButtonState();
        dialogFieldChanged();
    }

    @Override
    public boolean setFocus() {
        if( fTable != null && isOkToUse( fTable.getControl() ) ) {
            return fTable.getControl().setFocus();
        }
        return false;
    }

    @Override
    protected void updateEnableState() {
        super.updateEnableState();
        if( fTable != null && isOkToUse( fTable.getControl() ) ) {
            fTable.getControl().setEnabled( isEnabled() );
        }
        updateButtonState();
    }

    @Override
    protected List<Control> getControls() {
        List<Control> controls = super.getControls();
        if( fTable != null ) {
            controls.add( fTable.getControl() );
        }
        if( fButtonsControl != null ) {
            controls.add( fButtonsControl );
        }
        return controls;
    }
}
