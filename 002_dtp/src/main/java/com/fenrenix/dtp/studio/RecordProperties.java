/*
 * Side panel that shows and edits properties of the records selected in a record table. The
 * constructor listens to the table's selection and to its RecordTableModel. A selection change
 * fills the read-only file field and the editable package field. Typing in the package field
 * writes the text at once to every selected record, through the document listener. The file row
 * appears only for a single selection, the package row only when the selected records share one
 * package, and the select/clear buttons only while the table has rows.
 */
package com.fenrenix.dtp.studio;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class RecordProperties extends JPanel
  implements ActionListener, ListSelectionListener, TableModelListener, DocumentListener
{
  JTextField fileName;
  JTextField packageName;
  JButton selectAllButton;
  JButton clearSelectionButton;
  JPanel packPanel;
  JPanel namePanel;
  JPanel buttonPanel;
  JTable recordTable;
  /**
   * Model of recordTable, cast on construction; it supplies the selection status and the selected
   * records.
   */
  RecordTableModel rtModel;

  public RecordProperties(JTable rt)
  {
    recordTable = rt;
    recordTable.getSelectionModel().addListSelectionListener(this);
    rtModel = (RecordTableModel)recordTable.getModel();
    rtModel.addTableModelListener(this);
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    JLabel nLabel = new JLabel(" " + Resource.string("File") + " ", SwingConstants.TRAILING);
    fileName = new JTextField(8);
    fileName.setEditable(false);
    namePanel = new JPanel(new BorderLayout());
    namePanel.add(nLabel, BorderLayout.WEST);
    namePanel.add(fileName, BorderLayout.CENTER);
    // Both rows start hidden; valueChanged shows them once a selection is made.
    namePanel.setVisible(false);
    add(namePanel);
    JLabel pLabel = new JLabel(" " + Resource.string("Package") + " ", SwingConstants.TRAILING);
    packageName = new JTextField(8);
    packageName.getDocument().addDocumentListener(this);
    packPanel = new JPanel(new BorderLayout());
    packPanel.add(pLabel, BorderLayout.WEST);
    packPanel.add(packageName, BorderLayout.CENTER);
    packPanel.setVisible(false);
    add(packPanel);
    // Gives both labels the same preferred width, so the two text fields start at the same
    // horizontal position after BorderLayout.WEST.
    resizeToMatchingWidth(nLabel, pLabel);
    selectAllButton = new JButton(Resource.string("Select_All"));
    selectAllButton.addActionListener(this);
    clearSelectionButton = new JButton(Resource.string("Clear_Selection"));
    clearSelectionButton.addActionListener(this);
    buttonPanel = new JPanel(new BorderLayout());
    buttonPanel.add(selectAllButton, BorderLayout.WEST);
    buttonPanel.add(clearSelectionButton, BorderLayout.EAST);
    add(buttonPanel);
  }

  public void actionPerformed(ActionEvent e)
  {
    Trace.enterMethod(this, "actionPerformed");

    if (e.getSource() == selectAllButton) {
      recordTable.selectAll();
      recordTable.requestFocus();
    }
    else if (e.getSource() == clearSelectionButton) {
      recordTable.clearSelection();
    }

    Trace.exitMethod();
  }

  public void valueChanged(ListSelectionEvent e)
  {
    Trace.enterMethod(this, "valueChanged", "" + e);
    int selectionStatus=rtModel.selectionStatus();

    // exactly one row selected
    if (selectionStatus==AbstractTableModelExtension.SINGLE) {
      Record theRecord = (Record)rtModel.records.get(recordTable.getSelectedRow());
      fileName.setText(theRecord.getDefinition());
      fileName.setToolTipText(theRecord.getFullFileName());
      // setText fires this panel's document listener, so updatePackage writes the displayed name
      // back to the records from getSelectedRecords(); the value written is the one just read.
      packageName.setText(theRecord.getCustomRecordPackageName());
      namePanel.setVisible(true);
      packPanel.setVisible(true);
    }
    else {
      fileName.setText("");
      fileName.setToolTipText("");
      namePanel.setVisible(false);
      // With no selected row or several, the package row is shown only when sharedPackage finds
      // one common name. For example, three records all in a.b show a.b, while a.b, a.b, c hide
      // the row.
      Record[] records = rtModel.getSelectedRecords();

      if (sharedPackage(records)) {
        packageName.setText(records[0].getCustomRecordPackageName());
        packPanel.setVisible(true);
      }
      else {
        packPanel.setVisible(false);
      }
    }

    Trace.exitMethod();
  }

  public void tableChanged(TableModelEvent e)
  {
    Trace.println("In RecordProperties.tableChanged");

    // Hides the select/clear buttons when there is nothing to select; validate() then lays out the
    // panel again for the change in visibility.
    if (recordTable.getRowCount() == 0) {
      buttonPanel.setVisible(false);
    }
    else {
      buttonPanel.setVisible(true);
    }

    Trace.println("Calling validate()");
    validate();
    Trace.println("returning from validate()");
  }

  // Implementations of the DocumentListener methods
  // -----------------------------------------------

  public void changedUpdate(DocumentEvent e)
  {
    // All three document events route to updatePackage, so every edit of the package field is
    // copied to the selected records, including setText calls from valueChanged.
    updatePackage();
  }

  public void insertUpdate(DocumentEvent e)
  {
    updatePackage();
  }

  public void removeUpdate(DocumentEvent e)
  {
    updatePackage();
  }


  /**
   * Sets the narrower component's preferred width to the wider one's: widths 40 and 55 leave both
   * at 55. On a tie, comp1 is set to the same width.
   */
  private static void resizeToMatchingWidth(JComponent comp1, JComponent comp2)
  {
    Dimension dim1 = comp1.getPreferredSize();
    Dimension dim2 = comp2.getPreferredSize();

    if (dim1.width > dim2.width) {
      dim2.width = dim1.width;
      comp2.setPreferredSize(dim2);
    }
    else {
      dim1.width = dim2.width;
      comp1.setPreferredSize(dim1);
    }
  }

  /**
   * Returns false for no records and true for one. Otherwise it returns true only when each
   * record's package name equals the first record's by String.equals.
   */
  private boolean sharedPackage(Record[] records)
  {
    Trace.enterMethod(this, "sharedPackage", "Record[" + records.length + "]");

    if (records.length == 0) {
      Trace.exitMethod(false);
      return false;
    }
    if (records.length == 1) {
      Trace.exitMethod(true);
      return true;
    }

    String packageName = records[0].getCustomRecordPackageName();

    for (int i = 1; i < records.length; i++) {
      if (!records[i].getCustomRecordPackageName().equals(packageName)) {
        Trace.exitMethod(false);
        return false;
      }
    }

    Trace.exitMethod(true);

    return true;
  }

  private void updatePackage()
  {
    Record[] records = rtModel.getSelectedRecords();
    String packName = packageName.getText();

    // With an empty selection nothing runs, so typing with no rows selected changes no record.
    for (int i = 0; i < records.length; i++) {
      Trace.println("set package for " + records[i].getTraceID() + " to '" + packName + "'");
      records[i].setCustomRecordPackageName(packName);
    }
  }
}
