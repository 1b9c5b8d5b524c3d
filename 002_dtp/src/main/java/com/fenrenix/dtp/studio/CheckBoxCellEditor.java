package com.fenrenix.dtp.studio;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableModel;

/**
 * The CheckBoxCellEditor class is for use with JTable cells
 * displaying data from type boolean.  The table model is registered
 * as a cell editor listener if it is one.
 */
public class CheckBoxCellEditor extends DefaultCellEditor
{
        JCheckBox checkBox;

        public CheckBoxCellEditor(JTable table) {
          super(new JCheckBox());
          checkBox = (JCheckBox)getComponent();
          TableModel model = table.getModel();
          // The model receives editingStopped and editingCanceled notifications only if it
          // implements CellEditorListener.
          if (model instanceof CellEditorListener) {
            addCellEditorListener((CellEditorListener)model);
          }
        }
}
