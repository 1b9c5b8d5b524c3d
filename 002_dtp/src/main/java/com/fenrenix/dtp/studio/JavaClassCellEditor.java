package com.fenrenix.dtp.studio;

import java.awt.Component;
import java.awt.event.FocusEvent;

import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * A combo box cell editor for use by the field table to edit java class names.
 * <p>
 * If the row is an item (model is a FieldTableModel) then the possible classes
 * are retrieved by Utils.getClassesFor(DataItem dataItem). If not the row
 * represents a data type and the editor is working on the RecordTypesTab in
 * which case the possible classes are retrieved by Utils.getClassesFor(int
 * dataType).
 */
public class JavaClassCellEditor extends StudioCellEditor {

    JComboBox comboBox;           // The component created by our superclass.

    /**
     * Constructs a new instance of this editor.
     *
     * @param table	The table to be edited
     */
    public JavaClassCellEditor(JTable table) {
        super(table, new JComboBox());
        comboBox = (JComboBox)getComponent();
        // Editing starts only on a double click.
        setClickCountToStart(2);
    }

    /*
     * Implements the TableCellEditor Interface.
     */
    public Component getTableCellEditorComponent(JTable table,
        Object value,
        boolean isSelected,
        int row,
        int col) {
        // Dynamically set up the combo box
        String currentClassName = null;
        String classes[];
        // A FieldTableModel row is a data item. Otherwise the row is a data type in the record
        // types table.
        if (table.getModel() instanceof FieldTableModel) {
            DataItem item = ((FieldTableModel)table.getModel()).getItem(row);
            currentClassName = item.getClassName();
            classes = Utils.getClassesFor(item);
        } else {
            // Row 0 is DTP data type 1, row 1 is type 2, and so on. No current class is placed
            // first in this case.
            int dtpType = row + 1;
            classes = Utils.getClassesFor(dtpType);
        }
        comboBox.removeAllItems();

        // Put the current class name as a first item
        if (currentClassName != null && currentClassName.length() > 0) {
            comboBox.addItem(currentClassName);
        }
        // Now add remaining classes, not repeating the currently assigned one
        for (int i = 0; i < classes.length; i++) {
            // With no current class name this test is always true, so every class is listed.
            if (! classes[i].equals(currentClassName)) {
                comboBox.addItem(classes[i]);
            }
        }

        comboBox.setSelectedItem(value);

	return super.getTableCellEditorComponent(table, value, isSelected, row, col);
    }

    public void focusGained(FocusEvent e) {
        // Opening the list on focus lets a class be picked without a further click.
        super.focusGained(e);
        // Re-show the popup when the editor gains focus
        comboBox.hidePopup();
        comboBox.showPopup();
    }

}
