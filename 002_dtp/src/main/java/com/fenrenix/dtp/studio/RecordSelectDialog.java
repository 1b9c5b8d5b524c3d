/*
 * Modal dialog that lists record names, each with a check box, and shows the tokens of the
 * highlighted record in a read-only monospaced area. On Import it passes each checked record's
 * token list to the Importer. recordNames, importFlag and records are parallel by index: the table
 * model reads names and flags, the check-box editor writes flags back, and the import loop pairs
 * flags with token lists. The constructor builds the layout, sizes it through resizeDialog and
 * then shows the dialog, which blocks until Import or Cancel disposes it.
 */
package com.fenrenix.dtp.studio;

import com.fenrenix.dtp.xatmi.DtpDataConstants;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A modal dialog used to select records for importing.
 */
public class RecordSelectDialog extends JDialog implements ActionListener, ListSelectionListener, DtpDataConstants {
    public static final int SELECT_COLUMN = 0;
    public static final int NAME_COLUMN = 1;

    /**
     * Column headers; the select column has no title.
     */
    public static final String[] names = {"", "Name"};

    /**
     * Only the check-box column can be edited; the name column is for display only.
     */
    public static final boolean[] editable = {true, false};

    AppMain main;
    JButton importButton;
    JButton cancelButton;
    JButton helpButton;

    JButton selectAllButton;
    JButton clearSelectionButton;

    JPanel buttonPanel;
    JPanel mainPanel;
    JPanel leftPanel;

    JLabel header;

    JTable importTable;
    JTextArea displayArea;

    ImportTableModel itModel;

    String[] recordNames;
    /**
     * Import choice for each row, indexed like recordNames; all false until the user checks rows
     * or presses Select All.
     */
    boolean[] importFlag;

    /* Each element is a LinkedList of record tokens */
    LinkedList records;

    Importer importer;

    /**
     * Table model showing a check box and the name of each record.
     */
    class ImportTableModel extends AbstractTableModelExtension implements DtpDataConstants {
        /**
         * The initial viewport height of 25 + 17 per row is replaced later by resizeDialog.
         */
        public ImportTableModel() {
            super(importTable, names, editable);
            setColumnWidth(SELECT_COLUMN, 25, true);
            setColumnWidth(NAME_COLUMN, 150, false);
            setEditor(SELECT_COLUMN, new CheckBoxCellEditor(myTable));
            myTable.setPreferredScrollableViewportSize(new Dimension(175,
                    25 + 17 * getRowCount()));
        }

        /**
         * The table sizes itself from recordNames, while the import loop runs over records.size()
         * and indexes importFlag, so the three are expected to have equal length.
         */
        public int getRowCount() {
            return recordNames.length;
        }

        public Object getValueAt(final int row, final int column) {
            if (column == SELECT_COLUMN) {
                // The flag is boxed for the check-box renderer and editor.
                return new Boolean(importFlag[row]);
            }

            return recordNames[row];
        }

        /* Stores the edited check box value for the selected row. */
        public void editingStopped(ChangeEvent e) {
            DefaultCellEditor source = (DefaultCellEditor) e.getSource();
            // The edited row is taken from the table's selection, which single-selection mode
            // keeps to at most one row.
            int row = importTable.getSelectedRow();

            importFlag[row] = ((Boolean) source.getCellEditorValue()).booleanValue();
        }
    }

    public RecordSelectDialog(AppMain m, Importer imp, String[] names, LinkedList recs) {
        super(m, Resource.string("Record_Selection"), true);
        main = m;
        importer = imp;
        recordNames = names;
        records = recs;
        importFlag = new boolean[recordNames.length];

        // New boolean arrays already hold false; the loop sets the same unchecked start
        // explicitly.
        for (int i = 0; i < importFlag.length; i++) {
            importFlag[i] = false;
        }

        // Content Pane: Header panel north, main panel center, button panel south.
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        // Header.
        header = new JLabel(Resource.string("SelectRecords", importer.getBaseFileName()));
        contentPane.add(header, BorderLayout.NORTH);

        // Main panel.
        mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));

        // The table must exist before ImportTableModel is built, because that constructor passes
        // importTable to its superclass.
        importTable = new JTable();
        itModel = new ImportTableModel();
        importTable.setModel(itModel);
        // With single selection, one highlighted row drives displayArea, apart from the check
        // boxes.
        importTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        importTable.getSelectionModel().addListSelectionListener(this);
        importTable.getTableHeader().setReorderingAllowed(false);

        JScrollPane itScrollPane = new JScrollPane(importTable);

        // selectPanel is placed below itScrollPane
        JPanel selectPanel = new JPanel(new GridLayout(2, 1));
        selectAllButton = new JButton(Resource.string("Select_All"));
        selectAllButton.addActionListener(this);
        selectPanel.add(selectAllButton);
        clearSelectionButton = new JButton(Resource.string("Clear_Selection"));
        clearSelectionButton.addActionListener(this);
        selectPanel.add(clearSelectionButton);

        leftPanel = new JPanel(new BorderLayout());
        leftPanel.add(itScrollPane, BorderLayout.CENTER);
        leftPanel.add(selectPanel, BorderLayout.SOUTH);
        mainPanel.add(leftPanel);
        mainPanel.add(Box.createHorizontalStrut(5));

        // displayArea shows the tokens of the selected record, read-only
        displayArea = new JTextArea();
        displayArea.setColumns(80);
        displayArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        displayArea.setEditable(false);

        JScrollPane daScrollPane = new JScrollPane(displayArea);
        mainPanel.add(daScrollPane);
        contentPane.add(mainPanel, BorderLayout.CENTER);

        // Button panel with three buttons: import, cancel, help.
        buttonPanel = new JPanel(new GridLayout(1, 3, 0, 5));
        importButton = new JButton(Resource.string("Import"));
        importButton.addActionListener(this);
        buttonPanel.add(importButton);
        cancelButton = new JButton(Resource.string("Cancel"));
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        helpButton = new JButton(Resource.string("Help"));
        helpButton.addActionListener(this);
        buttonPanel.add(helpButton);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);

        // pack() computes the preferred sizes that resizeDialog reads; show() comes last and,
        // since the dialog is modal, returns only after the dialog is disposed.
        pack();
        resizeDialog();
        setLocationRelativeTo(main);
        show();
    }

    public void resizeDialog() {
        importTable.getPreferredSize();
        int rowHeight = importTable.getRowHeight();
        int rowCount = importTable.getRowCount();

        // Clamps the visible rows to 10..20. With 16-pixel rows, 5 records give a viewport 15 +
        // 10*16 = 175 high, and 30 records give 15 + 20*16 = 335.
        if (rowCount > 20) {
            rowCount = 20;
        } else if (rowCount < 10) {
            rowCount = 10;
        }

        importTable.setPreferredScrollableViewportSize(new Dimension(175,
                15 + rowCount * rowHeight));

        // Header.
        Dimension hdrSize = header.getPreferredSize();

        // Main panel.
        Dimension mainSize = mainPanel.getPreferredSize();
        Dimension leftSize = leftPanel.getPreferredSize();

        // Buttons.
        Dimension buttonSize = buttonPanel.getPreferredSize();

        // Width is the widest of header, main panel and buttons, plus 10. Height stacks the
        // header, the left panel (table and select buttons) and the buttons, plus 25. The text
        // area's own preferred height is therefore not counted.
        int width = 10 + Math.max(hdrSize.width, Math.max(mainSize.width,
                buttonSize.width));
        int height = hdrSize.height + leftSize.height + buttonSize.height + 25;

        setSize(width, height);
    }

    public void actionPerformed(ActionEvent e) {
        // Every action source here is a JButton; any source not matched below is taken to be Help.
        JButton source = (JButton) e.getSource();
        source.getText();
        int recordCount = 0;

        if (source == selectAllButton) {
            for (int i = 0; i < importFlag.length; i++) {
                importFlag[i]=true;
            }

            // fireTableDataChanged makes the table redraw every check box from importFlag.
            itModel.fireTableDataChanged();
        }
        else if (source == clearSelectionButton) {
            for (int i = 0; i < importFlag.length; i++) {
                importFlag[i]=false;
            }

            itModel.fireTableDataChanged();
        }
        else if (source == importButton) {
            // Only checked rows are offered to importer.addNewRecord, and only those for which it
            // returns true are counted. The status line is shown only when more than one record
            // was added.
            for (int i=0; i<records.size(); i++) {
                if (importFlag[i]) {
                    if (importer.addNewRecord((LinkedList) records.get(i))) {
                        recordCount++;
                    }
                }
            }

            if (recordCount > 1) {
                AppMain.showStatus(Resource.string("RecordsImported", "" + recordCount, importer.getBaseFileName()));
            }

            dispose();
        }
        else if (source == cancelButton) {
            dispose();
        }
        else {  // Help was selected
            Utils.showHelp("record_selection_dialog_box.htm");
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        int row = importTable.getSelectedRow();

        // row is -1 when the selection is cleared; the text area then keeps the last record shown.
        if (row != -1) {
            LinkedList record = (LinkedList) records.get(row);
            // The flag is true only when the importer's record type is COBOL.
            displayArea.setText(Utils.recordTokensToString(record, importer.getRecType() == Record.COBOL, "\n"));
            // Collapses the selection to position 0, which puts the caret at the start of the
            // text.
            displayArea.select(0, 0);
        }
    }

}
