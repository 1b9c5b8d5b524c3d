/*
 * Renders field-table cells by taking the default Swing label rendering, then applying a per-cell
 * foreground colour and tool tip from the table's FieldTableModel. When the row's item is a
 * CobolRecordItem with hidden fields, the label's existing border is wrapped in a compound border
 * whose inner part draws a grid-coloured line at the cell's bottom. The constructor casts the
 * model once, so the table must already hold a FieldTableModel.
 */
package com.fenrenix.dtp.studio;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

//
// Table cell renderer for field table
//   - foreground colour and tool tip text set by field table model
//   - draws an indicator line under records whose fields are hidden
//

public class FieldTableCellRenderer extends DefaultTableCellRenderer {

    class IndicatorBorder extends AbstractBorder  {

        public IndicatorBorder() {}

        public void paintBorder(Component c,
            Graphics g, int x, int y, int w, int h) {
            // A copy of the graphics context keeps the colour change from reaching later painting;
            // the finally block disposes of it.
            Graphics lineGraphics = g.create();
            if (lineGraphics != null) {
                try {
                    lineGraphics.setColor(fieldTable.getGridColor());
                    // With thickness 1 the line lies at y+h, and x-1 to x+w reaches one pixel past
                    // each side.
                    lineGraphics.drawLine(x-1,y+h+1-thickness,x+w,y+h+1-thickness);
                } finally {
                    lineGraphics.dispose();
                }
            }
        }
    }

    /**
     * Moves the indicator line up from the bottom edge.
     */
    public int thickness = 1;

    JTable fieldTable;
    FieldTableModel ftModel;

    public FieldTableCellRenderer(JTable fTable) {
        super();
        fieldTable = fTable;
        ftModel = (FieldTableModel)fTable.getModel();
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean cellHasFocus, int row, int col) {
        Component tblCellRendererComp = super.getTableCellRendererComponent(table, value,
                                             isSelected, cellHasFocus, row, col);

        tblCellRendererComp.setForeground(ftModel.getForegroundColor(row, col));

        if (tblCellRendererComp instanceof JComponent)
            ((JComponent)tblCellRendererComp).setToolTipText(ftModel.getToolTipText(row, col));

        DataItem item = ftModel.getItem(row);

        // for L1-record de-composition
        if (item instanceof CobolRecordItem && 
        	((CobolRecordItem)item).getHideFields()) {

            // The superclass sets the border again on every call, so wrapping here does not pile
            // up across rows.
            Border oldBorder = ((JLabel)tblCellRendererComp).getBorder();

            ((JLabel)tblCellRendererComp).setBorder(BorderFactory.createCompoundBorder(oldBorder, new IndicatorBorder()));

	}

        return tblCellRendererComp;
    }
}
