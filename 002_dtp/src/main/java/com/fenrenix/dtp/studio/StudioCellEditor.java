package com.fenrenix.dtp.studio;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableModel;

/** Our table cell editor - we just append some code that I prefer to the default editor.
 */
public class StudioCellEditor extends DefaultCellEditor implements FocusListener
{

   JTable myTable;      // For resizing to make the editor show up
   int lastRow;         // For restoring table to proper look after edit
   int lastCol;
   /**
    * -1 means no edit has started yet, so focusLost has no height to restore.
    */
   int savedHeight = -1;


   public StudioCellEditor(JTable table, JTextField textField)
   {
      super(textField);
      constructorCommon(table);
   }


   public StudioCellEditor(JTable table, JCheckBox checkBox)
   {
      super(checkBox);
      constructorCommon(table);
   }


   public StudioCellEditor(JTable table, JComboBox comboBox)
   {
      super(comboBox);
      constructorCommon(table);
   }


   public void constructorCommon(JTable table)
   {

      // Remember parent table for future resize purposes
      myTable = table;

      // Make it listen for changes for rows we edit while in edit mode
      TableModel model = myTable.getModel();
      // A model that is a CellEditorListener is told when editing stops or is cancelled.
      if (model instanceof CellEditorListener)
         addCellEditorListener((CellEditorListener) model);

      // Tell it to listen for focus
      getComponent().addFocusListener(this);
   }


   // Remembers the edited cell and sizes its row to fit the editor
   public Component getTableCellEditorComponent(JTable table, Object value,
                                                boolean isSelected, int row, int col)
   {
      // Put back the previously edited row before moving on to this one
      if (savedHeight != -1 && lastRow < myTable.getRowCount())
         myTable.setRowHeight(lastRow, savedHeight);

      // Remember where we are 
      lastRow = row;           
      lastCol = col;

      // Need to size up the row for this edit guy
      savedHeight = myTable.getRowHeight(lastRow);
      // The original height is saved before enlarging so focusLost can put it back.
      myTable.setRowHeight(lastRow, getComponent().getPreferredSize().height);

      // Tell parent to continue on this one
      return super.getTableCellEditorComponent(table, value, isSelected, row, col);
   }


   /**
    * Reapplies the editor height each time the editor regains focus; lastRow still holds the last
    * edited row.
    */
   public void focusGained(FocusEvent e)
   {

      // Need to size up the row for this edit guy
      myTable.setRowHeight(lastRow, getComponent().getPreferredSize().height);
   }


   // Get edit information
   public int getRow() {return lastRow;
   }


   public int getColumn() {return lastCol;
   }


   /**
    * Stops editing first, then restores the saved height of the last edited row.
    */
   public void focusLost(FocusEvent e)
   {

      // Normal end edit 
      stopCellEditing();

      // Restore this thing to normal height
      if (savedHeight != -1)
         myTable.setRowHeight(lastRow, savedHeight);
   }

}
