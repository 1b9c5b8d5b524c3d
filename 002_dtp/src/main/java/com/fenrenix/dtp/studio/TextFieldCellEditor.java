package com.fenrenix.dtp.studio;

import java.awt.event.FocusEvent;

import javax.swing.JTable;
import javax.swing.JTextField;

/** This is an extension of our StudioCellEditor class. It automatically creates the text field editor for us with any desired alignment.
 * On focus gain it selects all of the text in the field.
 */
public class TextFieldCellEditor extends StudioCellEditor
{

   JTextField textField;


   public TextFieldCellEditor(JTable table)
   {
      // -1 keeps the text field's default alignment.
      this(table, -1);
   }


   public TextFieldCellEditor(JTable table, int alignment)
   {

      // Simply tell parent what text field to use!
      super(table, new JTextField());

      // Also keep reference to the textfield!
      textField = (JTextField) getComponent();

      // Maybe set text alignment!
      if (alignment != -1)
         textField.setHorizontalAlignment(alignment);

      // Require a double click to start the edit
      setClickCountToStart(2);
   }


   public void setHorizontalAlignment(int alignment)
   {
      textField.setHorizontalAlignment(alignment);
   }


   // Select all on text field
   public void focusGained(FocusEvent e)
   {
      // Replaces the parent's focus handling without calling it, so the row height is set only
      // when editing starts.
      textField.selectAll();
   }
}
