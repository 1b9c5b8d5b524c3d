/*
 * Holds an ordered list of Record objects behind a two-column table, with an editable name column
 * and a read-only type column. Table row i is always list position i, so each add or delete on the
 * list is followed by a table-change notification. The popup menu and the Delete key share the
 * same deletion logic, while "generate java" and the two export items hand off to AppMain.main and
 * Exporter. Name edits come back through editingStopped, which checks the new name before renaming
 * the record. getSelectedRecords and exportOK both read the table's current selection.
 */
package com.fenrenix.dtp.studio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.LinkedList;

import javax.swing.DefaultCellEditor;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;

/**
 * table model extension for Record objects
 */
public class RecordTableModel extends AbstractTableModelExtension implements Traceable, ActionListener
   {
      /**
       * Parallel arrays: index i gives the header and editability of column i, so only column 0
       * (the name) can be edited in place.
       */
      static final String[] names = { "Name", "Type" };
      static final boolean[] editable = { true, false };

      JMenuItem deleteMenuItem;
      JMenuItem generateMenuItem;
      JMenuItem exportCobolMenuItem;
      JMenuItem exportViewMenuItem;
      JMenu     exportMenuItem;

      /**
       * List index equals table row index; getValueAt, both delete paths and editingStopped all
       * index into it directly.
       */
      LinkedList  records = new LinkedList();
      RecordNameRenderer nameRenderer;


/***************************************************************************
* RecordTableModel public constructor
***************************************************************************/
   public RecordTableModel(JTable sourceTable)
      {
         super(sourceTable, names, editable);
         nameRenderer = new RecordNameRenderer(this);

         setRenderer(0, nameRenderer);
         setEditor(0, new TextFieldCellEditor(sourceTable));
         // The type column (1) is given a width of 35.
         setColumnWidth(1, 35, true);

         // Items are added in menu order: delete, generate java, then an export submenu holding
         // COBOL and view.
         popup = new JPopupMenu();

         deleteMenuItem = new JMenuItem("delete");
         deleteMenuItem.addActionListener(this);
         popup.add(deleteMenuItem);

         generateMenuItem = new JMenuItem("generate java");
         generateMenuItem.addActionListener(this);
         popup.add(generateMenuItem);

         exportMenuItem = new JMenu("export");
         exportCobolMenuItem = new JMenuItem("COBOL");
         exportMenuItem.add(exportCobolMenuItem);
         exportCobolMenuItem.addActionListener(this);
         exportViewMenuItem = new JMenuItem("view");
         exportMenuItem.add(exportViewMenuItem);
         exportViewMenuItem.addActionListener(this);
         popup.add(exportMenuItem);

      } //end public constructor


/***************************************************************************
* implementation of interface ActionListener
***************************************************************************/
      public void actionPerformed(ActionEvent e)
         {
            // The cast expects events only from the menu items registered in the constructor;
            // identity comparison picks the action.
            JMenuItem source = (JMenuItem)e.getSource();
            if (source == deleteMenuItem)
               {
                  Trace.println("Delete key popup");
                  // With no row selected, no case matches and nothing is deleted.
                  switch (selectionStatus())
                     {
                        case SINGLE:  // single row selected
                           Trace.println("Delete SINGLE in popup");
                           int row = myTable.getSelectedRow();
                           records.remove(row);
                           fireTableRowDeleted(row);
                           break;

                        case MULTIPLE:  // multiple rows selected
                        case ALL:  // all rows selected
                           {
                           Trace.println("Delete MULTIPLE or ALL in popup");
                           int[] rows = myTable.getSelectedRows();
                           // Rows are removed from the highest index down so earlier removals
                           // don't shift later ones: with {1, 3} selected, removing 1 first would
                           // move old row 3 to index 2, and the second removal would hit the wrong
                           // record.
                           for (int i = rows.length-1; i >= 0; i--)
                              records.remove(rows[i]);

                           // One whole-table change is fired because the removed rows need not be
                           // contiguous.
                           fireTableDataChanged();
                           }
                           break;
                     } //end switch selectionStatus
               }
            else if (source == generateMenuItem)
               {
                  AppMain.main.generateJavaFiles();
               }
            else if (source == exportCobolMenuItem) 
               {
                  Exporter.exportToFile(Record.COBOL, AppMain.main);  // COBOL export
               }
            else if (source == exportViewMenuItem) 
               {
                  Trace.println("EXPORT_VIEW");
                  Exporter.exportToFile(Record.VIEW, AppMain.main);  // view export
               }
         } // end method actionPerformed


/***************************************************************************
* public methods addRecord, getSelectedRecords, exportOK
***************************************************************************/
   public void addRecord(Record newRecord)
      {
         Trace.println("Entering RecordTableModel.addRecord");
         records.addLast(newRecord);
         Trace.println("calling fireTableRowInserted");
         // After the append the new row's index is size-1; with 3 existing records it is row 3.
         fireTableRowInserted(records.size()-1);
         Trace.println("returned from fireTableRowInserted");
         // An IllegalArgumentException from selectRow is ignored, so the record stays added and is
         // simply left unselected.
         try { selectRow(records.size()-1); }  // select the added row
         catch (IllegalArgumentException iae) { /* do nothing */ }
         Trace.println("Exiting RecordTableModel.addRecord");
      } // end method addRecord



   public Record[] getSelectedRecords()
      {
         int[] selectedRows = myTable.getSelectedRows();
         int rowCount = selectedRows.length;
         // The result keeps the order returned by getSelectedRows, one Record per selected row.
         Record[] selectedRecords = new Record[rowCount];
         for (int i = 0; i < rowCount; i++) 
            selectedRecords[i] = (Record)records.get(selectedRows[i]);

         return selectedRecords;
      }



   public boolean exportOK()
      {
         Trace.enterMethod(this, "exportOK");
         boolean isOK = true;
         // Export needs at least one selected record.
         if (selectionStatus() == NONE) isOK = false;  // nothing selected
         else // check that all selected records have same type
            {
               Record[] selectedRecords = getSelectedRecords();
               // Comparing each record with its predecessor is enough to prove all types match;
               // with one selected record the loop never runs and the result stays true.
               for (int i = 1; i < selectedRecords.length; i++) {
                  if (selectedRecords[i].type != selectedRecords[i-1].type) {
                     isOK = false;
                  }
               }
            }

         Trace.exitMethod(isOK);
         return isOK;
      } //end method exportOK


      
/***************************************************************************
* implementation of interface Traceable
***************************************************************************/
      public  String  getTraceID()
         {
            // Fixed identifier returned to the Traceable interface.
            return "RecordTableModel";

         } // end method getTraceID


/***************************************************************************
* method implementations from interface TableModel
***************************************************************************/
      public Object getValueAt(int aRow, int aColumn)
         {
            Record rec = (Record)records.get(aRow);
            switch (aColumn) 
               {
               case 0:
                  return rec.getName();

               case 1:
                  return rec.getTypeText();

               default:
                  // An out-of-range column yields a resource message string instead of throwing.
                  return Resource.string("InvalidColumn", aColumn+"");
               } //end switch

         } // end method getValueAt


      public void editingStopped(ChangeEvent e)
         {
            Trace.enterMethod(this, "editingStopped", (e.getSource().getClass().getName()));
            // The editor must be a StudioCellEditor here and a DefaultCellEditor below; a negative
            // row means there is no row to update, so the edit is dropped.
            int row = ((StudioCellEditor)e.getSource()).getRow();
            Trace.println("MethodCall", "row="+row);
            if (row < 0)
               return;

            DefaultCellEditor source = (DefaultCellEditor)e.getSource();
            Record editedRecord = (Record)records.get(row);

            String newName = (String)source.getCellEditorValue();
            // Surrounding spaces are trimmed, so " Abc " typed over "Abc" counts as unchanged and
            // nothing is checked or set.
            newName = newName.trim();
            if (!newName.equals(editedRecord.getName()))
               {
                  boolean inUse = false;
                  // Every record is scanned, including the one being edited; since newName differs
                  // from its current name, it cannot match itself.
                  for (int i = 0; i < records.size(); i++)
                     {
                        Record record = (Record)records.get(i);
                        inUse = record.getName().equals(newName);
                        if (inUse)
                           break;

                     } //end for loop

                  // Checks run in order: duplicate, Java identifier, reserved word. The first
                  // failure reports an error and returns, leaving the old name in place.
                  if (inUse)
                     {
                        AppMain.reportError(Resource.string("DuplicateName", newName));
                        return;
                     }
                  if (!Utils.isValidJavaIdentifier(newName))
                     {
                        AppMain.reportError(Resource.string("NotValidJavaName", newName));
                        return;
                     }
                  if (Utils.isReservedWord(newName))
                     {
                        AppMain.reportError(Resource.string("InvalidNameReserved", newName));
                        return;
                     }

                  // Reached only when the new name differs, is unused, is a valid identifier and
                  // is not reserved.
                  editedRecord.setName(newName);

               } //end if

            return;

         } // end method editingStopped


      public int getRowCount()
         {
            // Guards calls that arrive before the records field is initialized.
            if (records == null)
               return 0;

            return records.size();

         } // end method getRowCount


/***************************************************************************
* method implementations from interface KeyListener
***************************************************************************/
      public void keyReleased(KeyEvent e) 
         {
            Trace.println("keyReleased "+e);
            Trace.enterMethod(this, "keyReleased", ""+e);
            // Only the Delete key acts; its deletion steps match the popup's delete item.
            if (e.getKeyCode() == KeyEvent.VK_DELETE)
               {
                  Trace.println("Delete key");
                  switch (selectionStatus())
                     {
                        case SINGLE:  // single row selected
                           Trace.println("Delete SINGLE");
                           int row = myTable.getSelectedRow();
                           records.remove(row);
                           fireTableRowDeleted(row);
                           break;

                        case MULTIPLE:  // multiple rows selected
                        case ALL:  // all rows selected
                           {
                           Trace.println("Delete MULTIPLE or ALL");
                           int[] rows = myTable.getSelectedRows();
                           for (int i = rows.length-1; i >= 0; i--)
                              records.remove(rows[i]);

                           fireTableDataChanged();
                           }
                           break;
                     } //end switch selectionStatus

               } //end if 

            // Closes the trace opened by enterMethod at the start, on every path through the
            // method.
            Trace.exitMethod();

         } // end method keyReleased




   } //end class RecordTableModel
