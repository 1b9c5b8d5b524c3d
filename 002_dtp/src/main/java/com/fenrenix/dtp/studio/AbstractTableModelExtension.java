package com.fenrenix.dtp.studio;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * This class is an extension of AbstractTableModel and contains methods
 * that are common to the studio's table models
 */

public abstract class AbstractTableModelExtension extends AbstractTableModel
	implements ListSelectionListener, CellEditorListener, KeyListener, MouseListener
{
    ColumnDefinition[] columnDef;
    JTable myTable;
    JPopupMenu popup;
    /**
     * These are the values for the fixedWidth argument of setColumnWidth.
     */
    public static final boolean FIXEDWIDTH = true;
    public static final boolean RESIZABLE = false;

    public static final int NONE		= 0;
    public static final int SINGLE		= 1;
    public static final int MULTIPLE	= 2;
    public static final int ALL			= 3;

/**
 * Holds a column's settings while it is hidden, so they can be reapplied when it is shown.
 */
class ColumnDefinition
{
    String name; // resource key of the column header
    boolean isEditable;
    boolean isShown = false;
    int width = 0;
    boolean fixedWidth = false;

    TableCellRenderer renderer = null;
    TableCellEditor editor = null;

    public ColumnDefinition( String nom, boolean editable)
    {
        name = nom;
        isEditable = editable;
    }


    public void trace()
    {
        Trace.printColumn(name, 9, Component.LEFT_ALIGNMENT);
        Trace.printColumn(""+isEditable, 6, Component.LEFT_ALIGNMENT);
        Trace.printColumn(""+isShown, 6, Component.LEFT_ALIGNMENT);
        Trace.printColumn(width + " ", 6, Component.RIGHT_ALIGNMENT);
        Trace.printColumn(""+fixedWidth, 6, Component.LEFT_ALIGNMENT);

        String renderName = "null";
        if (renderer != null)
        {
            renderName = renderer.getClass().getName();
            // Keeps only the simple class name. With no dot, lastIndexOf gives -1, so the whole
            // name is kept.
            renderName = renderName.substring(renderName.lastIndexOf('.')+1);
        }
        Trace.printColumn(renderName, 26, Component.LEFT_ALIGNMENT);

        String editorName = "null";
        if (editor != null)
        {
            editorName = editor.getClass().getName();
            editorName = editorName.substring(editorName.lastIndexOf('.')+1);
        }
        Trace.printColumn(editorName, 26, Component.LEFT_ALIGNMENT);
        Trace.println();
    }
}

public AbstractTableModelExtension(JTable mT, String[] names, boolean[] editable)
{
    this(mT, names, editable, null);
}

/**
 * Primary constructor
 */
public AbstractTableModelExtension(JTable mT, String[] names, boolean[] editable, int[] columnSet)
{
    // The editable array needs at least as many entries as names, one per model column.
    myTable = mT;

    /* Build the definitions for all model columns */
    columnDef = new ColumnDefinition[names.length];
    for (int i=0; i < columnDef.length ; i++)
    {
        columnDef[i] = new ColumnDefinition( names[i], editable[i]);
    }

    // A null columnSet shows every column.
    if (columnSet == null)
    {
            /* Show all columns. */

        for (int i=0; i < columnDef.length ; i++)
            columnDef[i].isShown = true;

    }
    else
    {
        updateColumnSet( columnSet); // updates the isShown flags
    }



    // The column definitions must exist before this call, because the table builds its columns
    // from getColumnCount and getColumnName.
    myTable.setModel(this);

    // Set up selection, key and mouse (popup menu) listeners
    myTable.getSelectionModel().addListSelectionListener(this);

    myTable.addKeyListener(this);
    myTable.addMouseListener(this);
}


public void mousePressed( MouseEvent e) { maybeShowPopup(e); }
public void mouseReleased( MouseEvent e) { maybeShowPopup(e); }
public void mouseClicked( MouseEvent e) {}
public void mouseEntered( MouseEvent e) {}
public void mouseExited( MouseEvent e) {}

public void maybeShowPopup(MouseEvent e)
{
    // Checked on both press and release because platforms raise the popup trigger on different
    // events.
    if (e.isPopupTrigger())
    {
        int row = myTable.rowAtPoint(e.getPoint());

        /* If the row under the popup trigger is not selected,
         * make it the selection
         */

        boolean rowIsSelected = false;
        int selectedRows[] = myTable.getSelectedRows();
        for (int i=0; i < selectedRows.length; i++)
            if (selectedRows[i] == row) rowIsSelected = true;

        // Right-clicking inside an existing multi-row selection keeps it, so the popup acts on all
        // the selected rows.
        if (!rowIsSelected && row >= 0) selectRow(row);

        popup.show(e.getComponent(), e.getX(), e.getY());
    }
}

void updateColumnSet( int[] columnSet)
{
    // All columns are hidden first, so only the listed indices end up shown. Duplicate indices are
    // harmless, and out-of-range ones are logged and skipped.
    for (int mi = 0; mi < columnDef.length ; mi++) // for all model columns
    {
        columnDef[mi].isShown = false;
    }

    for (int i=0; i<columnSet.length; i++)
    {
        int columnIndex = columnSet[i];
        if (columnIndex >= 0 && columnIndex < columnDef.length)
        {
            columnDef[columnIndex].isShown = true;
        }
        else
            Trace.error("Bad column index = " + columnIndex + " in updateColumnSet");
    }
}



/**
 * Update the table structure so that the visibility of the columns
 * matches that passed in the columnSet array.
 */

void updateTableStructure( int[] columnSet)
{
    Trace.enterMethod( this, "updateTableStructure");

    updateColumnSet( columnSet); // updates the isShown flags

    // The structure change makes the table rebuild its columns from the model and drop their
    // widths, renderers and editors, so this loop reapplies them. It must come after
    // updateColumnSet so the new shown flags are used.
    fireTableStructureChanged();

    for (int mi = 0; mi < columnDef.length ; mi++) // for all model columns
    {
        ColumnDefinition columnDefinition = columnDef[mi];
        // Right after the rebuild, view index equals model index, so the model index can be used
        // to look up the column.
        TableColumn tableColumn = getColumn(mi); // get the equivalent TableColumn

        if (columnDefinition.isShown)
        {
            // A null or empty name gets a blank header and no resource lookup.
            if (columnDefinition.name == null || columnDefinition.name.length() == 0)
                    tableColumn.setHeaderValue(" ");
            else    tableColumn.setHeaderValue(Resource.string(columnDefinition.name));

            tableColumn.setPreferredWidth(columnDefinition.width);
            // Min width equals preferred width, so the column cannot be dragged narrower than its
            // configured width.
            tableColumn.setMinWidth(columnDefinition.width);
            tableColumn.setResizable(!columnDefinition.fixedWidth);

            if (columnDefinition.renderer != null)
                tableColumn.setCellRenderer(columnDefinition.renderer);

            if (columnDefinition.editor != null)
                tableColumn.setCellEditor(columnDefinition.editor);
        }
        else // not shown
        {
            // Hidden columns stay in the column model at zero width. A max width of 0 keeps them
            // from being dragged open.
            tableColumn.setPreferredWidth(0);
            tableColumn.setMinWidth(0);
            tableColumn.setMaxWidth(0);
            tableColumn.setResizable(false);
            tableColumn.setHeaderValue(" ");
        }
    }

    traceTable("exiting updateTableStructure");
    Trace.exitMethod();
}

/**
 * Return true if the supplied column is currently being shown
 */
 public boolean isShown( int columnIndex)
    { return columnDef[columnIndex].isShown; }

 /**
  * Return the TableColumn equivalent of the supplied model column.
  */
 public TableColumn getColumn(int columnIndex)
 {
    return myTable.getColumnModel().getColumn(myTable.convertColumnIndexToView(columnIndex));
 }

public void setRenderer( int columnIndex, TableCellRenderer renderer)
{
    // Stored even while the column is hidden, so updateTableStructure applies it when the column
    // is shown.
    columnDef[columnIndex].renderer = renderer; // updates model's pre-shown definition

    if (columnDef[columnIndex].isShown)
        getColumn(columnIndex).setCellRenderer(renderer);
}

public void setEditor( int columnIndex, TableCellEditor editor)
{
    columnDef[columnIndex].editor = editor; // updates model's pre-shown definition

    if (columnDef[columnIndex].isShown)
        getColumn(columnIndex).setCellEditor(editor);
}

public void setColumnName(int columnIndex, String newName)
{
    columnDef[columnIndex].name = newName; // updates model's pre-shown definition

    if (columnDef[columnIndex].isShown)
    {
        if (newName == null || newName.length() == 0)
                getColumn(columnIndex).setHeaderValue(" ");
        else    getColumn(columnIndex).setHeaderValue( Resource.string(newName));
    }
}

/**
 * Retrieve the column name from the model
 */
public String getColumnName(int columnIndex)
{
    // Returns the resource key, not the localized header text.
    return columnDef[columnIndex].name;
}


/**
 * Set the column width for the specified column.  Also save the width values
 * in the columnDef array in case that column is later brought into view.
 */
public void setColumnWidth(int columnIndex, int width, boolean fixedWidth)
{
    ColumnDefinition columnDefinition = columnDef[columnIndex]; // get the column definition from the model
    // Saved even when hidden, so the width is reapplied when the column is shown.
    columnDefinition.width = width; // save width info in model
    columnDefinition.fixedWidth = fixedWidth; // save resizable info in model

    if (columnDefinition.isShown)
    {
        TableColumn tableColumn = getColumn(columnIndex); // get the equivalent TableColumn
        tableColumn.setPreferredWidth(width);
        tableColumn.setMinWidth(width);
        tableColumn.setResizable(!fixedWidth);

    }
}


/////////////////////// Listener methods ////////////////////////////////


public void editingCanceled(ChangeEvent e) { }
public void editingStopped(ChangeEvent e) { }
public void keyPressed(KeyEvent e) {}
public void keyReleased(KeyEvent e) {}
public void keyTyped(KeyEvent e) {}
public void valueChanged(ListSelectionEvent e) {}

/**
 * Notify the table that a row has been deleted
 */
public void fireTableRowDeleted( int row)
{
    fireTableRowsDeleted(row, row);
}
/**
 * Notify the table that a row has been inserted
 * @param row the first row number that has been inserted.
 */
public void fireTableRowInserted( int row)
{
    fireTableRowsInserted(row, row);
}
/**
 * Notify the table that a row has been updated
 */
public void fireTableRowUpdated( int row)
{
    fireTableRowsUpdated(row, row);
}

/**
 * Select the specified row, or the last row
 * Throws an illegal argument exception if invalid
 * value is passed
 */
public void selectRow( int row) throws IllegalArgumentException
{
    int rowCount = myTable.getRowCount(); // the row may be past the end
    // A row past the end selects the last row instead. An empty table ends up with nothing
    // selected.
    if (row < rowCount)
        myTable.setRowSelectionInterval(row, row);
    else if (rowCount > 0)
        myTable.setRowSelectionInterval(rowCount-1, rowCount-1);

}

/**
 * Select the specified column
 * Throws an illegal argument exception if invalid
 * value is passed
 */
public void selectColumn( int column) throws IllegalArgumentException
{
    myTable.setColumnSelectionInterval(column, column);
}


/**
 * Search for and return selection status
 */
public int selectionStatus()
{
    int status;
    int selectCount = myTable.getSelectedRowCount();
    // A single selected row in a one-row table reports SINGLE, not ALL, because the count of 1 is
    // tested first.
    if (selectCount == 0)
        status = NONE;
    else if (selectCount == 1)
        status = SINGLE;
    else if (selectCount == myTable.getRowCount())
        status = ALL;
    else
        status = MULTIPLE;
    return status;
}

public String getSelectionStatusText( int statusValue)
{
    // These labels match the NONE, SINGLE, MULTIPLE and ALL constants. Any other value prints as
    // its number.
    switch (statusValue)
    {
        case NONE: return "NONE";
        case SINGLE: return "SINGLE";
        case MULTIPLE: return "MULTIPLE";
        case ALL: return "ALL";

        default:
            return ""+statusValue;
    }
}

/**
 * Returns the number of columns in the table model.
 */
public int getColumnCount()
{
    return columnDef.length;
}

/**
 * Returns true if the cell at <I>row</I> and <I>col</I>
 * is editable.
*/
public boolean isCellEditable(int row, int columnIndex)
{
    return columnDef[columnIndex].isEditable;
}

public void setEditable( int columnIndex, boolean isEditable)
{
    columnDef[columnIndex].isEditable = isEditable;
}

/**
 * Return the java.lang class for the cell value
 * Used to set the editor based on the contents of the cell.
 */
public Class getColumnClass(int columnIndex)
{
    // The class comes from the row 0 value. No rows or a null there yields Object.
    if (getRowCount() == 0) return Object.class;
    Object obj = getValueAt(0, columnIndex);
    if (obj == null) return Object.class;
    return obj.getClass();
}

public void traceTable()
{
    traceTable("");
}

public void traceTable(String comment)
{
    Trace.println();
    Trace.println(comment);
    Trace.println();
    Trace.println("Column info from model");
    Trace.printColumn("Name", 9,Component.LEFT_ALIGNMENT);
    Trace.printColumn("Edit", 6,Component.LEFT_ALIGNMENT);
    Trace.printColumn("Shown", 6,Component.LEFT_ALIGNMENT);
    Trace.printColumn("Width", 6,Component.LEFT_ALIGNMENT);
    Trace.printColumn("Fixed", 6,Component.LEFT_ALIGNMENT);
    Trace.printColumn("Renderer", 26,Component.LEFT_ALIGNMENT);
    Trace.printColumn("Editor", 26,Component.LEFT_ALIGNMENT);
    Trace.println();
    Trace.printColumn("----", 9,Component.LEFT_ALIGNMENT);
    Trace.printColumn("----", 6,Component.LEFT_ALIGNMENT);
    Trace.printColumn("-----", 6,Component.LEFT_ALIGNMENT);
    Trace.printColumn("-----", 6,Component.LEFT_ALIGNMENT);
    Trace.printColumn("-----", 6,Component.LEFT_ALIGNMENT);
    Trace.printColumn("--------", 26,Component.LEFT_ALIGNMENT);
    Trace.printColumn("------", 26,Component.LEFT_ALIGNMENT);
    Trace.println();

    for (int c = 0; c < columnDef.length; c++)
    {
        columnDef[c].trace();
    }


    Trace.println();
    Trace.println("Column info from table");
    Trace.printColumn("Name", 9,Component.LEFT_ALIGNMENT);
    Trace.printColumn("I", 2,Component.LEFT_ALIGNMENT);
    Trace.printColumn("Width", 6,Component.LEFT_ALIGNMENT);
    Trace.printColumn("Min", 4,Component.LEFT_ALIGNMENT);
    Trace.printColumn("Max", 4,Component.LEFT_ALIGNMENT);
    Trace.printColumn("Pref", 5,Component.LEFT_ALIGNMENT);
    Trace.printColumn("Resize", 7,Component.LEFT_ALIGNMENT);
    Trace.printColumn("Renderer", 26,Component.LEFT_ALIGNMENT);
    Trace.printColumn("Editor", 26,Component.LEFT_ALIGNMENT);
    Trace.println();
    Trace.printColumn("----", 9,Component.LEFT_ALIGNMENT);
    Trace.printColumn("-", 2,Component.LEFT_ALIGNMENT);
    Trace.printColumn("-----", 6,Component.LEFT_ALIGNMENT);
    Trace.printColumn("---", 4,Component.LEFT_ALIGNMENT);
    Trace.printColumn("---", 4,Component.LEFT_ALIGNMENT);
    Trace.printColumn("----", 5,Component.LEFT_ALIGNMENT);
    Trace.printColumn("------", 7,Component.LEFT_ALIGNMENT);
    Trace.printColumn("--------", 26,Component.LEFT_ALIGNMENT);
    Trace.printColumn("------", 26,Component.LEFT_ALIGNMENT);
    Trace.println();

    for (int c = 0; c < myTable.getColumnModel().getColumnCount(); c++)
    {
        // Exceptions for a single column are swallowed so the rest of the trace still prints.
        try
        {
            TableColumn tableColumn = myTable.getColumnModel().getColumn(c);
            Trace.printColumn(""+tableColumn.getHeaderValue(), 9,Component.LEFT_ALIGNMENT);
            Trace.printColumn(""+tableColumn.getModelIndex(), 2,Component.LEFT_ALIGNMENT);
            Trace.printColumn(tableColumn.getWidth()+" ", 6,Component.RIGHT_ALIGNMENT);
            Trace.printColumn(tableColumn.getMinWidth()+" ", 4,Component.RIGHT_ALIGNMENT);
            // Widths of 1000 or more are printed as "-" and treated as unbounded.
            if (tableColumn.getMaxWidth() >= 1000)
                        Trace.printColumn("- ", 4, Component.RIGHT_ALIGNMENT);
            else        Trace.printColumn(tableColumn.getMaxWidth()+" ", 4,Component.RIGHT_ALIGNMENT);
            Trace.printColumn(tableColumn.getPreferredWidth()+" ", 5, Component.RIGHT_ALIGNMENT);
            Trace.printColumn(""+tableColumn.getResizable(), 7,Component.LEFT_ALIGNMENT);
            Trace.printColumn(""+Utils.getClassName(tableColumn.getCellRenderer()), 26, Component.LEFT_ALIGNMENT);
            Trace.printColumn(""+Utils.getClassName(tableColumn.getCellEditor()), 26, Component.LEFT_ALIGNMENT);
            Trace.println();
        }
        catch (Exception e) {}
    }
    Trace.println();
}

}
