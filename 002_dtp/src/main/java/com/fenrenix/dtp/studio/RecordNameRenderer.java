/*
 * Renders a record's name cell in italics when that row's record reports changed content, and in
 * plain style otherwise. It also sets a tooltip naming the record's custom package, or saying that
 * none is defined. Records are read from the RecordTableModel given at construction.
 */
package com.fenrenix.dtp.studio;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class RecordNameRenderer extends DefaultTableCellRenderer
{
  RecordTableModel rtModel;

  public RecordNameRenderer(RecordTableModel rtm)
  {
    rtModel = rtm;
  }

  public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean cellHasFocus,
                                                 int row,
                                                 int col)
  {
    Component component = super.getTableCellRendererComponent
      (table, value, isSelected, cellHasFocus, row, col);
    // The row argument is used directly as the index into rtModel.records, with no view-to-model
    // conversion.
    Record theRecord = (Record)rtModel.records.get(row);
    JLabel label = (JLabel)component;
    Font theFont = component.getFont();

    if (theRecord.getContentChanged()) {
      label.setFont(new Font(theFont.getFontName(), Font.ITALIC, theFont.getSize()));
    }
    else {
      label.setFont(new Font(theFont.getFontName(), Font.PLAIN, theFont.getSize()));
    }

    if (component instanceof JComponent) {  // Calling setToolTipText on a non JComponent causes exception
      String packageName = theRecord.getCustomRecordPackageName();

      // An empty package name gets the no-package text instead of a bare "Package" label.
      if (packageName.length() == 0) ((JComponent) component).setToolTipText(Resource.string("No_Package_Defined"));
      else ((JComponent) component).setToolTipText(Resource.string("Package") + " " + packageName);
    }

    return component;
  }
}
