/*
 * Renders table cells by letting FieldTableCellRenderer build the component, then centering its
 * contents horizontally when that component is a JLabel; any other component comes back exactly as
 * the superclass made it.
 */
package com.fenrenix.dtp.studio;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * The CenteredTableCellRenderer is used to display the contents
 * of table cells centered.
 */
@SuppressWarnings("serial")
public class CenteredTableCellRenderer extends FieldTableCellRenderer {

    public CenteredTableCellRenderer(JTable table) {
        super(table);
    }

    /** {@inheritDoc} */
    public Component getTableCellRendererComponent(JTable table,
                                               Object value,
                                               boolean isSelected,
                                               boolean cellHasFocus,
                                               int row,
                                               int col) {
        // The superclass sets the value, selection and focus state first, so centering changes
        // only the alignment and keeps its other settings.
        Component component = super.getTableCellRendererComponent(table, value, isSelected, cellHasFocus, row, col);
        if (component instanceof JLabel) {
            // Center the contents of the cell
            ((JLabel)component).setHorizontalAlignment(SwingConstants.CENTER);
        }
        return component;
    }
}
