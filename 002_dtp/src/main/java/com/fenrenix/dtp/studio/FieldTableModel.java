/*
 * Supplies the Swing table model for the field table, which lists the data items of the record
 * selected in a separate record table, one row per item, with columns for show-fields, level,
 * name, COBOL declaration, view type, Java class, size, count and default. Selection changes in
 * the record table reach valueChanged, which calls changeRecord; that swaps theRecord and either
 * rebuilds the visible column set through updateTableStructure or only refreshes the rows.
 * getValueAt, isCellEditable and getForegroundColor read each row's DataItem, while editingStopped
 * checks a finished edit and writes it back through the item, its DtpField or Utils before firing
 * table events. Cut, copy, paste and insert, reached from the popup menu, keyReleased and the
 * application menu bar, share pastableItem, pastableDescription and pasteCount, and keep the
 * enabled state and labels of the popup and menu bar items in step with them.
 */
package com.fenrenix.dtp.studio;

import com.fenrenix.dtp.connector.StringUtil;
import com.fenrenix.dtp.xatmi.DtpField;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.DateFormat;

import javax.resource.NotSupportedException;
import javax.swing.DefaultCellEditor;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;

public class FieldTableModel
   extends AbstractTableModelExtension
   implements Traceable, ActionListener, ParserConstants
{
   // Column indices
   static final int SHOWFIELDS  = 0;
   static final int LEVEL    = 1;
   static final int NAME     = 2;
   static final int DECLARE  = 3;
   static final int DTPTYPE  = 4;
   static final int JAVACLASS  = 5;
   static final int SIZE     = 6;
   static final int ARRAYSIZE = 7;
   static final int DEFAULT  = 8;
   
   /**
    * Each array below is indexed by the column constants above, so names[NAME] is "Name" and
    * isViewEditable[DTPTYPE] is true; a new column needs an entry at the same position in every
    * one of them.
    */
   static final String[] names           = { "", "", "Name", "COBOL", "View", "Java",
                                                "Size", "Count", "Default" };
   /**
    * Editability per item kind: view items may change name, view type, Java class, count and
    * default (size is decided apart in isCellEditable); COBOL fields may change name, declaration,
    * Java class and default; COBOL group items may change only name and declaration.
    */
   static final boolean[] isViewEditable = { false, false, true, false, true, true, false, true, true };
   static final boolean[] isCOBOLEditable = { false, false, true,  true, false, true, false, false, true };
   static final boolean[] isRecordEditable= { false, false, true,  true, false, false, false, false, false };
   /**
    * The model columns shown, in order, for each record type: view records hide show-fields, level
    * and the COBOL declaration, COBOL records hide the view type; noColumnsShown is used while no
    * record is loaded.
    */
   static final int[]    viewColumns = { NAME, DTPTYPE, JAVACLASS, SIZE, ARRAYSIZE, DEFAULT };
   static final int[]    cobolColumns= { SHOWFIELDS, LEVEL, NAME, DECLARE, JAVACLASS, SIZE, ARRAYSIZE, DEFAULT };
   static final int[]    noColumnsShown = new int[0];

   /**
    * Record whose items are the rows; null when the record table has no single selection, in which
    * case getRowCount gives 0 and getItem gives null.
    */
   Record         theRecord         = null;
   RecordTableModel rtModel;
   JTable         recordTable;

   DateFormat dateFormatter = DateFormat.getInstance();

   /**
    * Item waiting to be pasted after a cut or copy. pastableDescription tells whether it came from
    * a cut or a copy of a record or field, and pasteCount counts pastes since it was set, which
    * insertItem uses to insert it only on the first Insert.
    */
   DataItem pastableItem      = null;
   String pastableDescription = null;
   int    pasteCount          = 0;

   JMenuItem cutMenuItem;
   JMenuItem pasteMenuItem;
   JMenuItem copyMenuItem;
   JMenuItem deleteMenuItem;
   JMenuItem insertMenuItem;

   /**
    **  Constructor
    **/
   public FieldTableModel(JTable fTable, JTable rTable)
   {
      // The superclass starts with the view headers, view editability and viewColumns;
      // updateTableStructure below replaces the column set according to the loaded record.
      super(fTable, names, isViewEditable, viewColumns);

      // Register for notification about selections being changed in the Record Table
      recordTable = rTable;
      // Listening to the record table's selection lets valueChanged load the chosen record;
      // rtModel is read there for the selection status and its records list.
      recordTable.getSelectionModel().addListSelectionListener(this);
      rtModel = (RecordTableModel) recordTable.getModel();

      // Set up initial column widths and so forth
      setColumnWidth(SHOWFIELDS,     15,  true);
      setColumnWidth(LEVEL,      20,  true);
      setColumnWidth(NAME,      100, false);
      setColumnWidth(DECLARE,   200, false);
      setColumnWidth(DTPTYPE,   145,  true);
      setColumnWidth(JAVACLASS,  75,  true);
      setColumnWidth(SIZE,       40,  true);
      setColumnWidth(ARRAYSIZE,  45,  true);
      setColumnWidth(DEFAULT,   150, false);

      setRenderer(SHOWFIELDS,   new CenteredTableCellRenderer(myTable));
      setRenderer(LEVEL,    new CenteredTableCellRenderer(myTable));
      setRenderer(NAME,     new FieldTableCellRenderer(myTable));
      setRenderer(DECLARE,  new FieldTableCellRenderer(myTable));
      setRenderer(DTPTYPE,  new FieldTableCellRenderer(myTable));
      setRenderer(JAVACLASS,new FieldTableCellRenderer(myTable));
      setRenderer(SIZE,     new CenteredTableCellRenderer(myTable));
      setRenderer(ARRAYSIZE, new CenteredTableCellRenderer(myTable));
      setRenderer(DEFAULT,  new FieldTableCellRenderer(myTable));

      // SHOWFIELDS and LEVEL get no editor: show-fields is toggled by mouseClicked and level is
      // shifted by the plus and minus keys in keyReleased.
      setEditor(NAME,     new TextFieldCellEditor(myTable));
      setEditor(DECLARE,  new TextFieldCellEditor(myTable));
      setEditor(DTPTYPE,  new DTPTypeCellEditor(myTable));
      setEditor(JAVACLASS,new JavaClassCellEditor(myTable));
      setEditor(SIZE,     new NumberFieldCellEditor(myTable));
      setEditor(ARRAYSIZE, new TextFieldCellEditor(myTable, 0));
      setEditor(DEFAULT,  new TextFieldCellEditor(myTable));

      // theRecord is still null here, so this installs noColumnsShown and the table starts with no
      // columns until a record is selected.
      updateTableStructure();

      popup = new JPopupMenu();
      cutMenuItem = new JMenuItem(getMenuItemText("Cut"));
      cutMenuItem.addActionListener(this);
      popup.add(cutMenuItem);

      copyMenuItem = new JMenuItem(getMenuItemText("Copy"));
      copyMenuItem.addActionListener(this);
      popup.add(copyMenuItem);

      pasteMenuItem = new JMenuItem(getMenuItemText("Paste"));
      pasteMenuItem.addActionListener(this);
      // Paste starts disabled because nothing has been cut or copied yet; valueChanged enables it
      // later only for a single selection with a pastable item.
      pasteMenuItem.setEnabled(false);
      popup.add(pasteMenuItem);

      deleteMenuItem = new JMenuItem(getMenuItemText("Delete"));
      deleteMenuItem.addActionListener(this);
      popup.add(deleteMenuItem);

      insertMenuItem = new JMenuItem(getMenuItemText("Insert"));
      insertMenuItem.addActionListener(this);
      insertMenuItem.setEnabled(true);
      popup.add(insertMenuItem);


   }
   //
   //  getMenuItemText()
   //
    String getMenuItemText(String menuSuffix)
    {
        // A missing resource key is reported before the lookup; the label is the token that
        // StringTokenizer2.getToken returns at index 1 of the resource string.
        if (!Resource.validStringKey("menuItem_" + menuSuffix))
            AppMain.reportError(Resource.string("MenuKeyNotFound", menuSuffix), true);
        return StringTokenizer2.getToken(1, Resource.string("menuItem_" + menuSuffix));
    }


   //
   // --------------------------------- For table structure ---------------------------------
   //

   /**
     * updateTableStructure
    **/
   public void updateTableStructure()
   {
      Trace.enterMethod(this, "updateTableStructure");
      if (theRecord == null)
      {
         // With no record loaded no columns are shown at all.
         super.updateTableStructure(noColumnsShown);
      }
      else if (theRecord.type == Record.VIEW)
      {
         // The array column header is "Count" for records of type VIEW and "Occurs" for all others.
         setColumnName(ARRAYSIZE, "Count");
         super.updateTableStructure(viewColumns);
      }
      else
      {
         setColumnName(ARRAYSIZE, "Occurs");
         super.updateTableStructure(cobolColumns);
      }
      Trace.exitMethod();
   }


   //
   // --------------------------------- For paste and record state ---------------------------------
   //

   //
   //  isPastable
   //
   public boolean isPastable()
   {
      return pastableItem != null;
   }

   //
   //  isEmptyRecord
   //
   public boolean isEmptyRecord()
   {
      // True only when a record is loaded and holds no items; with no record loaded it is false.
      return ((theRecord != null) && (getRowCount() == 0));
   }


   //
   // --------------------------------- For changing the table contents ---------------------------------
   //

   //
   //  changeRecord
   //  newRecord can be null if nothing is selected
   //
   public void changeRecord(Record newRecord)
   {
      Record oldRecord = theRecord;
      boolean isNull, wasNull;

      Trace.enterMethod(this, "changeRecord", ((newRecord == null) ? "null" : newRecord.getTraceID()));
      theRecord = newRecord;

      isNull  = (theRecord == null);
      wasNull = (oldRecord == null);
      // Nothing changes when the table was empty and stays empty.
      if (wasNull && isNull)
      {
         Trace.exitMethod();
         return;
      }
      
      // Each record type has its own column set, so the layout is rebuilt only when a record
      // appears, disappears or changes type; between two records of the same type a row refresh is
      // enough. Example: going from a VIEW record to a COBOL record swaps viewColumns for
      // cobolColumns and renames the count header.
      if ( ( isNull && !wasNull ) ||
           ( wasNull &&  !isNull) ||
              (oldRecord.type != newRecord.type) )
          updateTableStructure();
      else
         fireTableDataChanged();

      // After a deselect theRecord is null and this call throws; the catch absorbs that and any
      // trace failure so the table update above stands.
      try {
        theRecord.printTraceData();
      } catch (Exception e) {
      }

      myTable.validate();
      Trace.exitMethod();
   }

   //
   //  deleteItem
   //
   void deleteItem(int row)
   {
      // Refreshes and reselects the same row index only when the record reports a deletion; the
      // pastable item is then dropped, so a cut or copied item cannot be pasted after a delete.
      if ( theRecord.deleteItem(row) )
      {
         fireTableDataChanged();
         selectRow(row);
         clearPastableItem();
      }
   }

   //
   //  getItem
   //
   DataItem getItem(int row)
   {
      // Null with no record loaded; otherwise the row lookup is left to the record.
      if (theRecord == null)
         return null;
      else
         return theRecord.getItem(row);
   }

   //
   // --------------------------------- For TableModel ---------------------------------
   //

   //
   //  getToolTipText
   //
   public String getToolTipText(int row, int tableColumnIndex)
   {

      // Only the name column has a tooltip; every other column returns null.
      if (tableColumnIndex == NAME)
         return Utils.getNameToolTipText( getItem(row) );

      return null;
   }



   //
   //  getShowFields
   //
   public String getShowFields( DataItem item )
   {
      // "+" when a group's subfields are hidden, "-" when they are shown, blank for items that are
      // not groups.
      if (item instanceof CobolRecordItem)
         return ( ((CobolRecordItem) item).getHideFields() ? "+" : "-" );
      else
         return "";
   }

   //
   //  getLevel
   //
   public String getLevel( DataItem item )
   {
      if (item instanceof CobolDataItem)
      {
         // COBOL items show their tag as the level number; view items show a blank.
         return Utils.formatNumber( ((CobolDataItem) item).getTag());
      }
      else
         return "";
   }
   //
   //  getName
   //
   public String getName( DataItem item )
   {
      // Indents the name by three blanks per indent level from the record, so an item at indent 2
      // shows six leading blanks before its name.
      return StringUtil.blankString( 3 * theRecord.getItemIndent(item))
                                 + item.getName();
   }

   //
   //  getDeclaration
   //
   public String getDeclaration(DataItem item)
   {
      if (item instanceof CobolDataItem)
         return ((CobolDataItem) item).getDeclaration();
      else
         return "";
   }

   //
   //  getDTPType
   //  Returns the DTP data type of the item as readable text
   //
   public String getDTPType( DataItem item )
   {
      // Group items have no view type and show a blank; failures are returned as cell text instead
      // of thrown, so a type with no entry in the text table, say 99, shows as "Unknown(99)".
      DtpField field = item.getField();
      String typeText;
      
      if (item instanceof CobolRecordItem)
         typeText = "";
      else
      {
         int dtpType;
         try
         {
            dtpType = field.getDTPDataType();
         } catch (NotSupportedException nse) {
            return "getDTPDataType failed. " + nse.getMessage();
          }
         try
         {
            typeText = Utils.getDTPTypeText(dtpType).toLowerCase();
         } catch (ArrayIndexOutOfBoundsException oobe) {
            typeText = "Unknown(" + dtpType + ")";
         }
      }

      return typeText;
   }

   public String getFieldSize( DataItem item )
   {
      if (item instanceof CobolRecordItem)
         return "";
      else
      {
         try {
            DtpField field = item.getField();
            // No size is shown for DTP_CHAR.
            if (field.getDTPDataType() == DTP_CHAR)
               return "";

            // A NotSupportedException from either field call yields a blank cell instead of an
            // error.
            return "" + field.getFieldSize();
         } catch (NotSupportedException nse) {
            return "";
         }
      }
   }

   public Object getDefaultValue(DataItem item)
   {
      if (item instanceof CobolRecordItem)
         return "";
      else
      {
         // A null default shows as a blank; any other value is formatted by
         // Utils.defaultValueString, the same formatter editingStopped uses for tracing values.
         Object defaultValue = item.getField().getFieldValue();

         if (defaultValue == null)
            return "";
         else
            return Utils.defaultValueString( defaultValue );
      }
   }


   //
   // getValueAt
   //
   public Object getValueAt(int aRow, int aColumn)
   {
      // Maps the model column index to the helper for that column; when getItem returns null the
      // cell value is null.
      Trace.callMethod("FieldTableModel", "getValueAt", "" + aRow + "," + aColumn);

      DataItem item = getItem(aRow);

      if (item == null)
      {
         Trace.println("getValueAt(" + aRow + "," + aColumn + ")" +
                       " getItem(" + aRow + ") returned null");
         return null;
      }

      // A missing field is only logged, and only for non-group items; the switch below runs either
      // way.
      if (item.getField() == null && !(item instanceof CobolRecordItem))
         Trace.println("getValueAt(" + aRow + "," + aColumn + ")" +
            " [" + item.getName() + "]  field = null" );

      switch (aColumn)
      {
         case  SHOWFIELDS : return getShowFields(item);
         case  LEVEL      : return getLevel(item);
         case  NAME       : return getName(item);
         case  DECLARE    : return getDeclaration(item);
         case  DTPTYPE    : return getDTPType(item);
         case  JAVACLASS  : return item.getClassName();
         case  SIZE       : return getFieldSize(item);
         case  ARRAYSIZE  : return item.getArrayBounds();
         case  DEFAULT    : return getDefaultValue(item);
         default          : return "";
      } 
   }


   //
   // getRowCount
   //
   public int getRowCount()
   {
      Trace.enterMethod(this, "getRowCount");

      int result;

      if (theRecord == null)
         result = 0;   // can occur if initializing
      else
         result = theRecord.getItemCount();

      Trace.exitMethod(result);
      return result;
   }

   //
   // isCellEditable
   //
   public boolean isCellEditable(int row, int col)
   {
      // Chooses the editability array by item kind; ViewItem is tested first, then CobolRecordItem
      // before CobolDataItem, so group items get isRecordEditable. Any other item, including null
      // with no record loaded, is not editable. Example: a COBOL field's DECLARE cell reads
      // isCOBOLEditable[3], which is true.
      boolean editOK = false;

      Trace.enterMethod(this, "isCellEditable", "" + row + "," + col);

      DataItem item = getItem(row);

      if ( item instanceof ViewItem)
         if ( col == SIZE)
            editOK = Utils.allowSizeEdit((ViewItem) item);
         else
            editOK = isViewEditable[col];
      else if ( item instanceof CobolRecordItem)
         editOK = isRecordEditable[col];
      else if ( item instanceof CobolDataItem)
         editOK = isCOBOLEditable[col];

      Trace.exitMethod(editOK);
      return editOK;
   }



   //
   //  getForegroundColor
   //
   public Color getForegroundColor(int row, int col)
   {
      DataItem item = getItem(row);

      if (item == null)
         return Color.GRAY;

      // A default flagged as bad is drawn in an amber colour; level and show-fields cells are
      // black although never editable, and other cells are black when editable and gray otherwise.
      if ( (col == DEFAULT) && item.hasBadDefaultValue() )
         return new Color(244, 200, 45);
      else
         if ( (col == LEVEL) || (col == SHOWFIELDS) || isCellEditable(row, col))
            return Color.BLACK;
         else
            return Color.GRAY;
   }

   //
   //  valueChanged
   //
   public void valueChanged(ListSelectionEvent e)
   {
      String what = "";

      Trace.enterMethod(this, "valueChanged", Utils.listSelectionInfo(e));
      // Events from the record table's selection model change the loaded record; any other source
      // is handled as this table's own selection and only updates the popup items.
      if (e.getSource() == recordTable.getSelectionModel())
      {
        what = "Record Table [" + rtModel.getSelectionStatusText(rtModel.selectionStatus()) + "]";
        // Only selection status SINGLE loads a record from the record table. Any other status empties
        // this table through changeRecord(null).
        if (rtModel.selectionStatus() == SINGLE)
            changeRecord( (Record) rtModel.records.get(recordTable.getSelectedRow()));
        else
            changeRecord(null);
      }
      else
      {
        what = "Field Table [" + getSelectionStatusText(selectionStatus()) + "]";

        // Cut and copy need selection status SINGLE, and paste also needs a pastable item.
        if (selectionStatus() == SINGLE)
        {
            cutMenuItem.setEnabled(true);
            copyMenuItem.setEnabled(true);
            pasteMenuItem.setEnabled(isPastable());
        }
        else
        {
            cutMenuItem.setEnabled(false);
            copyMenuItem.setEnabled(false);
            pasteMenuItem.setEnabled(false);
        }
      }

      Trace.println("MethodCall", what);
      Trace.exitMethod();
   }

   //
   // editingStopped
   //
   // A cell edit has been completed. Determine if the new value is acceptable
   // and apply it to the item in the edited row.
   //
   boolean ignoreEditingStopped = false;

   /**
    * Codes passed to insertNew and insertObjectText to choose between inserting a field and a
    * group record.
    */
   public static final int FIELD  = 0;
   public static final int RECORD = 1;

   /**
    * The flag is set before any work so that a nested call arriving while an edit is applied
    * returns at once; each return path below clears it again.
    */
   public synchronized void editingStopped(ChangeEvent e)
   {
      if (ignoreEditingStopped)
      {
         Trace.println("** ignoreEditingStopped true **");
         return;
      }
      
      ignoreEditingStopped = true;
      Trace.enterMethod(this, "editingStopped",
                        Utils.reducedClassName(e.getSource().getClass()));

      Object  source = e.getSource();
      int     row    = ((StudioCellEditor) source).getRow();    // e.getSource() is the CellEditor
      int     col    = ((StudioCellEditor) source).getColumn(); // e.getSource() is the CellEditor
      Trace.println("row=" + row + "  col=" + col);

      // The edit is applied only while the editor's cell is still the selected cell; an edit
      // finished after the selection moved elsewhere is dropped.
      if ( (row == myTable.getSelectedRow() ) && ( col == myTable.getSelectedColumn() ) )
      {
         String colHdr;
         try {
            colHdr = " " + names[col];
         }
         catch (ArrayIndexOutOfBoundsException iobx)
         {
            colHdr = "";
         }
         Trace.println("MethodCall", getItem(row).getName() + "(" + row + ")  " + colHdr + "(" + col + ")");

         if ((row < 0) || (col < 0))
         {
            ignoreEditingStopped = false;
            Trace.exitMethod();
            return;
         }
         // The same source is cast to both StudioCellEditor and DefaultCellEditor, so every editor
         // used here must be both.
         Object value = ((DefaultCellEditor) e.getSource()).getCellEditorValue();

         // Rejects a null value, a Boolean outside the show-fields column and a String inside it.
         if ((value == null) || (value instanceof Boolean && col != SHOWFIELDS) ||
             (value instanceof String && col == SHOWFIELDS))
         {
            Trace.println("** Bad type for col **");
            ignoreEditingStopped = false;
            Trace.exitMethod();
            return;
         }

         Trace.println("MethodCall", "value = " + Utils.defaultValueString(value));
         DataItem item = getItem(row);
         DtpField field = item.getField();

         switch (col)
         {
            case SHOWFIELDS : // Nothing to do here
                              break;
            case NAME :
            {
               // The trimmed name is checked in order for duplicates, Java identifier validity,
               // reserved words and, for group items, capitalization; the first check that fails
               // reports an error and the name stays. View items are checked for uniqueness across
               // the record, COBOL items through the item, and filler in any letter case may
               // repeat.
               String newName = ((String) value).trim();
               if ( ! (item.getName().equals( newName )) )
               {
                  boolean inUse = false;

                  if ( item instanceof ViewItem )
                     inUse = theRecord.nameInUse(newName);
                  else
                     if (newName.equalsIgnoreCase("filler"))
                        inUse = false;
                     else
                        inUse = ((CobolDataItem) item).nameInUse(newName);


                  if (inUse)
                     AppMain.reportError(Resource.string("DuplicateName", newName));
                  else
                     if (!Utils.isValidJavaIdentifier(newName))
                        AppMain.reportError(Resource.string("NotValidJavaName", newName));
                     else if (Utils.isReservedWord(newName))
                        AppMain.reportError(Resource.string("InvalidNameReserved", newName));
                     else if ((item instanceof CobolRecordItem) && newName.equals(Utils.capitalize(newName)))
                        AppMain.reportError(Resource.string("GroupCannotBeCapitalized", newName));
                     else
                     {
                        item.setName(newName);
                        fireTableRowsUpdated(row, row);
                     }
               }
               break;
            }
            case DECLARE :
            {
                // A parse error is reported and ends this case without a refresh; on success the
                // whole table is refreshed, not just this row.
                if (item instanceof CobolDataItem)
                {
                    try {
                        Utils.updateCobolDeclaration((String)value, (CobolDataItem)item);
                    } catch (ParseException pe) {
                        AppMain.reportSyntaxError(pe.getDialogMessages());
                        break;
                    }
                    fireTableDataChanged();
                }
                break;
            }
            case DTPTYPE:
            {
               // If the current type cannot be read, oldType takes the new type, so the comparison
               // below sees no change and nothing is updated.
               int dtpType = Utils.getDTPTypeFromString((String) value);
               int oldType;
               try {
                oldType = field.getDTPDataType();
               } catch (NotSupportedException nse) {
                 AppMain.reportException("calling getDTPDataType() for " + field.getFieldName(), nse);
                 oldType = dtpType;
               }

               Trace.println("Changing DTP type for " + item.getName() + " from " +
                  Utils.getDTPTypeText(oldType) + "(" + field.getFieldType() + ")" +
                  " to " + Utils.getDTPTypeText(dtpType) +
                  "(" + dtpType + ")");

            if (oldType != dtpType)
            {
               Trace.println("Before call to updateItemAndField");
               try {
                  // Keeps the field's current Java class and changes only the view type; a failure
                  // is only traced.
                  updateDataItemAndField(row, col, dtpType, field.getJavaClass());
                  Trace.println(" new size is " + field.getFieldSize());
               } catch (NotSupportedException nse)
               {
                  Trace.printException(nse, " while editing DTPTYPE");
               }
            }
                  break;
            }
            case JAVACLASS :
                  try {
                     // Keeps the item's view type and updates only when the class differs; any
                     // exception, from the class lookup or the update, is only traced and the item
                     // keeps its class.
                     Class javaClass = Utils.getClassForName((String) value);
                     Trace.println("Setting Java class for "   + item.getName()
                                    + " to "   + Utils.reducedClassName(javaClass));
		                 if (!(javaClass.equals(field.getJavaClass())))
                        updateDataItemAndField(row, col, item.getDTPType(), javaClass);
                  } catch (Exception ee) {
                     Trace.printException(ee, " while editing JAVACLASS");
                  }
                  break;
            case SIZE      :
            {
               Trace.println(" size is changing");
               int newValue, oldValue;

               // Non-integer input ends the edit silently. oldValue stays -1 if the current size
               // cannot be read, and the check below then blocks the change, as it does an
               // unchanged or non-positive new size. Example: editing size 10 to 20 asks for
               // confirmation, sets 20 and marks the record changed; editing it to 0 is ignored.
               try {
                  newValue = Integer.valueOf((String) value).intValue();
                  oldValue = -1;
                 } catch (NumberFormatException nfe) {
                     break; // not an integer
                 }

               try {
                  oldValue = field.getFieldSize();
               } catch (NotSupportedException nse)
                  {
                  }

               if ( newValue == oldValue ||
                    newValue <= 0 ||
                    oldValue <= 0  )
                  break;

	 	         if (theRecord.confirmContentChange( 
	 	                          Resource.string("ChangingSize", "" + newValue) ) )
               {
                  // Failures from setFieldSize are reported, and the content is marked changed only
                  // if the size was set.
                  try { field.setFieldSize(newValue);
                        theRecord.setContentChanged(true);
                  } catch (Exception ee) {
                     AppMain.reportError("setFieldSize failed. " + ee.getMessage());
                  }
               }
               break;
            }
            case ARRAYSIZE :
            {
               // An unchanged bounds string asks nothing; after confirmation the record is marked
               // changed before Utils.updateArraySize applies the new bounds.
               String newArraySize = (String) value;
               if (!newArraySize.equals(item.getArrayBounds()))
               {
                  if (theRecord.confirmContentChange( Resource.string("ChangingArray", newArraySize)))
                  {
                     theRecord.setContentChanged(true);
                     Utils.updateArraySize(newArraySize, item); 
                  }
               }
               break;
            }
            case DEFAULT : 
               // Defaults need no confirmation and fire no table event here; the raw string goes
               // to Utils.updateDefault with the item.
               Utils.updateDefault( (String) value, item );
               break;
         }

         // Dumps the record to the trace; an IOException is ignored so the edit result stands.
         try {
            theRecord.printTraceData();
         } catch (java.io.IOException ioe) {
         }


         ignoreEditingStopped = false;
         Trace.exitMethod();
      }
      else
      {
        Trace.println("** Not selected row or column **");
        ignoreEditingStopped = false;
        Trace.exitMethod();
      }
   }

   //
   //  updateDataItemAndField
   //
   void updateDataItemAndField(int row, int col, int dtpType, Class jClass)
      throws NotSupportedException
   {
      // A NotSupportedException from Utils propagates to editingStopped, which traces it, and the
      // table refresh below is then skipped.
      Trace.enterMethod(this, "updateDataItemAndField", "" + row + "," + col +
                        "," + Utils.getDTPTypeText(dtpType) +
                        "," + Utils.reducedClassName(jClass));

      DataItem item = getItem(row);

      Utils.updateDataItemAndField(item, dtpType, jClass);

      fireTableDataChanged();
      Trace.exitMethod();
   }


   //
   // keyReleased
   //
   public void keyReleased(KeyEvent e)
   {
      // Ctrl+C copies, Ctrl+V pastes by replacing, Ctrl+X cuts, Delete removes the selected row
      // and Insert runs insertItem; plus and minus on the level column shift the tags of the
      // selected item's parent and keep the same cell selected.
      int keyCode = e.getKeyCode();

      Trace.enterMethod(this, "keyReleased", Utils.keyEventInfo(e));
      if (theRecord == null)
      {
         Trace.exitMethod();
         return;
      }

      // Detect control keys pressed
      int row     = myTable.getSelectedRow();
      int col     = myTable.getSelectedColumn();
      Trace.println("row=" + row + "  col=" + col);
      boolean controlKey = (e.getModifiers() & InputEvent.CTRL_MASK) != 0;

      switch (keyCode)
      {
         case KeyEvent.VK_C:
            if (controlKey)
                copyCurrentSelection();
            break;
         case KeyEvent.VK_V:
            if (controlKey)
                pastePastableItem();
            break;
         case KeyEvent.VK_X:
            if (controlKey)
                cutCurrentSelection();
            break;
         case KeyEvent.VK_DELETE:
            deleteItem(row);
            break;

         case KeyEvent.VK_PLUS:
         case KeyEvent.VK_ADD:
         case KeyEvent.VK_EQUALS:
            if (col != FieldTableModel.LEVEL)
                break;
            // Several key codes can arrive for plus; the key character check keeps only a real
            // '+', so an unshifted = key on the level column does nothing.
            if (e.getKeyChar() != '+')
                break;
            ((CobolDataItem)getItem(row)).getParent().incrementTags();
            fireTableDataChanged();
            selectRow(row);
            selectColumn(col);
            break;

         case KeyEvent.VK_MINUS:
         case KeyEvent.VK_SUBTRACT:
            if (col != FieldTableModel.LEVEL)
                break;
            if (e.getKeyChar() != '-')
                break;
            ((CobolDataItem)getItem(row)).getParent().decrementTags();
            fireTableDataChanged();
            selectRow(row);
            selectColumn(col);
            break;

         case KeyEvent.VK_INSERT:
            insertItem();
            break;
      }
      Trace.exitMethod();
   }

   //
   // --------------------------------- For ActionListener pop-up menu actions ---------------------------------
   //

   //
   // actionPerformed
   //
   public void actionPerformed(ActionEvent e)
   {
      JMenuItem source = (JMenuItem) e.getSource();

      if (source == cutMenuItem)
      {
         // Cut and copy go through AppMain.main.ftModel, and their result enables the menu bar's
         // paste item; the popup's paste item is enabled in both cases.
         AppMain.main.menuBar.pasteItem.setEnabled( AppMain.main.ftModel.cutCurrentSelection() );
         pasteMenuItem.setEnabled(true);
      }
      else if (source == copyMenuItem)
      {
         AppMain.main.menuBar.pasteItem.setEnabled( AppMain.main.ftModel.copyCurrentSelection() );
         pasteMenuItem.setEnabled(true);
      }
      else if (source == pasteMenuItem)
      {
         pastePastableItem();
      }
      else
      {
         // Delete and insert act on the selected row.
         int row = myTable.getSelectedRow();
         if (source == deleteMenuItem)
            deleteItem(row);
         else if (source == insertMenuItem)
            insertItem();
      }
   };

   //
   // --------------------------------- For MouseListener ---------------------------------
   //

   //
   public void mouseClicked(MouseEvent e)
   {
      // The row comes from the selection and the column from the click point; clicking the
      // show-fields cell of a group flips its hidden state, and the record's indices are updated
      // before the table refresh.
      int row = myTable.getSelectedRow();
      int col = myTable.columnAtPoint(e.getPoint());

      if (col == SHOWFIELDS)
      {
         DataItem item = getItem(row);
         if (item instanceof CobolRecordItem)
         {
            CobolRecordItem cobolRecord = (CobolRecordItem)item;
            //  toggle showing of subfields
            cobolRecord.setHideFields( ! cobolRecord.getHideFields() );
               theRecord.updateIndices();
            fireTableDataChanged();
            selectRow(row);
         }
    }
   }


   //
   // --------------------------------- Methods for inserting fields into the table ---------------------------------
   //

   public String insertObjectText(int whatToInsert)
   {
      // Gives a name for FIELD or RECORD; any other code comes back as its number text, so 5 gives
      // "5".
      switch(whatToInsert)
      {
         case FIELD  : return "INSERT_FIELD" ;
         case RECORD : return "INSERT_RECORD";
         default     : return "" + whatToInsert;
      }
   }

   //
   //  insertItem
   //
   public void insertItem()
   {
      Trace.enterMethod(this, "insertItem");
      if (theRecord == null)
      {
         Trace.exitMethod();
         return;
      }

      // A newly cut or copied item is inserted only while pasteCount is 0, so Insert places it
      // once; after any paste Insert creates a new item instead.
      if ( isPastable() && (pasteCount == 0) )
         insertPastableItem();
      else
         if ( theRecord.type == Record.VIEW)
            insertNew(FIELD);
         else
         {
            String[] buttons = { Resource.string("Record"),
                                 Resource.string("Field"),
                                 Resource.string("Cancel"),
                               };
            // Other record types ask what to insert: answer 0 inserts a record, 1 a field, any
            // other answer cancels.
            int answer = AppMain.askQuestion(Resource.string("InsertWhat"),
                                             "",
                                             buttons);
            switch(answer)
            {
             case 0: insertNew(RECORD); break;
             case 1: insertNew(FIELD);  break;
             default : return;
            }
         }
   }

   //
   //  insertNew
   //
   public void insertNew(int whatToInsert)
   {
      DataItem newItem = null;
      Token[] tokens;
      CobolDataTokens cobolTokens;

      Trace.enterMethod(this, "insertNew", "" + whatToInsert);

      // New items go in at the selected row, for both record types.
      int row = myTable.getSelectedRow();

      // Records of any type other than COBOL get a ViewItem, which is inserted further below.
      if (theRecord.type != Record.COBOL)
         newItem = new ViewItem(Resource.string("NewField"), DTP_CHAR);
      else
      {
         // COBOL items are built by parsing a level 03 entry: a bare name for a group, or a name
         // with PIC X for a field.
         if (whatToInsert == RECORD)
            tokens = Utils.getTokensFromDelimitedList("03 " + Resource.string("NewRecord"), false);
         else
            tokens = Utils.getTokensFromDelimitedList("03 " + Resource.string("NewField") + " PIC X", false);
         cobolTokens = new CobolDataTokens(tokens);
         try {
          newItem = cobolTokens.createItem();
         } catch (ParseException pe) {
            AppMain.reportSyntaxError(pe.getDialogMessages());
            Trace.exitMethod();
            return;
         }
         try {
           theRecord.insertItem(newItem, row);
         } catch (ParseException pe) {
           AppMain.reportSyntaxError(pe.getDialogMessages());
         }
         // A new group's children get a tag two above its own, so a group at 03 gets children at
         // 05.
         if (newItem instanceof CobolRecordItem)
          ((CobolRecordItem)newItem).setChildTag(((CobolRecordItem)newItem).getTag() + 2);
      }

      // Non-COBOL items are created above and inserted only here.
      if (theRecord.type != Record.COBOL)
      {
         try {
            theRecord.insertItem(newItem, row);
         } catch (ParseException pe) {
            AppMain.reportSyntaxError(pe.getDialogMessages());
         }
       }
      
      fireTableDataChanged();
      Trace.exitMethod();
   }

   //
   // --------------------------------- Methods for menu item cut, copy, paste ---------------------------------
   //

   //
   //  clearPastableItem
   //
   public void clearPastableItem()
   {
      // Resets all three paste fields, disables paste on both the popup and the menu bar, and
      // restores the plain Insert label on both.
      Trace.enterMethod(this, "clearPastableItem");
      pastableItem        = null;
      pastableDescription = null;
      pasteCount          = 0;
      pasteMenuItem.setEnabled(false);
      AppMain.main.menuBar.pasteItem.setEnabled(false);
      insertMenuItem.setText(getMenuItemText("Insert"));
      AppMain.main.menuBar.insertItem.setText(insertMenuItem.getText());
      Trace.exitMethod();
   }

   //
   //  setPastableItem
   //
   public void setPastableItem(DataItem theItem, boolean isCutAction)
   {
      // pasteCount restarts at 0 so the next Insert pastes this item. The description picks cut or
      // copied, record or field, and Insert is relabelled with it on the popup and the menu bar. A
      // null item still relabels Insert with a field description but leaves the menu bar's paste
      // disabled.
      Trace.enterMethod(this, "setPastableItem", ((theItem == null) ? "null" : theItem.getTraceID()) + "," +
                                                 isCutAction);
      pasteCount  = 0;
      pastableItem = theItem;
      if (pastableItem instanceof CobolRecordItem)
         if (isCutAction)
            pastableDescription = Resource.string("CutRecord");
         else
            pastableDescription = Resource.string("CopiedRecord");
      else
         if (isCutAction)
            pastableDescription = Resource.string("CutField");
         else
            pastableDescription = Resource.string("CopiedField");
      insertMenuItem.setText(getMenuItemText("Insert") + " " + pastableDescription);
      AppMain.main.menuBar.insertItem.setText(insertMenuItem.getText());
      AppMain.main.menuBar.pasteItem.setEnabled(isPastable());
      Trace.exitMethod();
   }

   //
   //  cutCurrentSelection
   //
   public boolean cutCurrentSelection()
   {
      // Returns whether the record gave back a cut item; only then is the table refreshed and the
      // same row index reselected.
      Trace.enterMethod(this, "cutCurrentSelection");

      int row = myTable.getSelectedRow();
      setPastableItem( theRecord.cutItem(row), true);
      if (isPastable())
      {
         fireTableDataChanged();
         selectRow(row);
         Trace.exitMethod(true);
         return true;
      }
      else
         Trace.exitMethod(false);
         return false;
   }

   //
   //  copyCurrentSelection
   //
   public boolean copyCurrentSelection()
   {
      // Copying leaves the rows unchanged, so no table event is fired; the result tells whether an
      // item is now pastable.
      Trace.enterMethod(this, "copyCurrentSelection");

      int row = myTable.getSelectedRow();
      setPastableItem( theRecord.copyItem(row), false);
      Trace.exitMethod(isPastable());
      return isPastable();
   }

   //
   //  Methods for pasting a cut or copied items.
   //  The default action "paste" replaces the item at the current row.
   //
   public void pastePastableItem()
   {
      pastePastableItem(true);
   }

   //
   //  insertPastableItem , an alternate action
   //
   public void insertPastableItem()
   {
      pastePastableItem(false);
   }

   //
   //  pastePastableItem
   //
   public void pastePastableItem(boolean replaceItem)
   {
      // Replaces or inserts at the selected row; a parse failure leaves all paste state unchanged.
      Trace.enterMethod(this, "pastePastableItem", "" + replaceItem);

      int row     = myTable.getSelectedRow();
      if (isPastable())
      {
         try {
            if (replaceItem)
              theRecord.replaceItem(pastableItem, row);
            else
              theRecord.insertItem(pastableItem, row);
         } catch (ParseException pe) {
           AppMain.reportSyntaxError(pe.getDialogMessages());
           Trace.exitMethod();
           return;
         }


         fireTableDataChanged();
         pasteCount++;
         insertMenuItem.setText(getMenuItemText("Insert"));
         AppMain.main.menuBar.insertItem.setText(insertMenuItem.getText());
         // A cut item is pasted once and then cleared, which is found by comparing the description
         // to the cut resource strings; a copied item is replaced with the result of makeCopy, so
         // the next paste uses that rather than the item just placed.
         if ( pastableDescription.equals(Resource.string("CutRecord")) ||
              pastableDescription.equals(Resource.string("CutField")  ) )
            clearPastableItem();
         else
            pastableItem = pastableItem.makeCopy();
      }

      try {
        theRecord.printTraceData();
      } catch (java.io.IOException ioe) {
      }

      Trace.exitMethod();
   }


   public String getTraceID() { return null; }
}
