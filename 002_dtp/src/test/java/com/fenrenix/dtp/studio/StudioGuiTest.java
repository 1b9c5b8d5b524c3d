/*
 * Drives the studio's main window on the Swing event thread: importing sample copybooks and view
 * files, editing record and field cells, menu cut, copy, paste, insert and delete, property
 * panels, and export. One AppMain is created before all the tests and shared through AppMain.main,
 * and each test's @Before resets the options and empties the record table. All work on Swing state
 * goes through edt, which runs the call with invokeAndWait and returns its value; row, cell,
 * selectField and edit are built on it. The tests are skipped when the environment is headless.
 */
package com.fenrenix.dtp.studio;

import static com.fenrenix.dtp.studio.StudioImportTest.SAMPLES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fenrenix.dtp.xatmi.DtpAlphaNumericField;

/**
 * The studio's main window, driven through its tables, menus and panels as a user's clicks drive
 * them. Needs a display (run under xvfb-run); skipped without one.
 */
public class StudioGuiTest {

    /**
     * Stays null when the tests are skipped for lack of a display, which is why closeWindow checks
     * it.
     */
    static AppMain main;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void openWindow() throws Exception {
        // Assume in @BeforeClass marks every test as skipped rather than failed.
        Assume.assumeFalse("the studio needs a display", GraphicsEnvironment.isHeadless());
        // Both the studio's own AppMain.main and this class's field point to the window, so studio
        // code that reads AppMain.main sees the one under test.
        SwingUtilities.invokeAndWait(() -> AppMain.main = main = new AppMain());
    }

    @AfterClass
    public static void closeWindow() throws Exception {
        if (main != null)
            SwingUtilities.invokeAndWait(() -> main.dispose());
    }

    static <T> T edt(Callable<T> call) throws Exception {
        // A one-element array holds the result because the lambda cannot assign a local variable;
        // a checked exception is wrapped and comes out of invokeAndWait as an
        // InvocationTargetException, failing the test.
        Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /** Script mode answers every question with its default and shows no dialog. */
    @Before
    public void emptyTables() throws Exception {
        edt(() -> {
            Resource.initialize(true);
            Utils.initialize();
            Resource.setBooleanOption("ScriptMode", true);
            // With user selection off, an import brings in its records without asking; the
            // selection test switches it on to get the dialog.
            Resource.setBooleanOption("UserImportSelection", false);
            Resource.setBooleanOption("ViewExportFile", false);
            // Exports go to the per-test temporary folder, which the export test then reads.
            Resource.setOption("ExportDirectory", tmp.getRoot().getPath());
            // The clear must be followed by fireTableDataChanged, or the table keeps showing the
            // old rows.
            main.rtModel.records.clear();
            main.rtModel.fireTableDataChanged();
            return null;
        });
    }

    /**
     * Callers pass 0 with .cpy samples and 1 with .v samples.
     */
    static void importSample(String name, int type) throws Exception {
        edt(() -> {
            new Importer(new File(SAMPLES, name), type).importRecords();
            return null;
        });
    }

    static void selectRecord(int r) throws Exception {
        edt(() -> {
            main.recordTable.changeSelection(r, 0, false, false);
            return null;
        });
    }

    /** Selects the row of the field in the field table and returns it. */
    static int selectField(String fieldName) throws Exception {
        // The row is looked up before entering edt, because row itself calls invokeAndWait, and
        // invokeAndWait throws an Error when called from the event thread.
        int r = row(fieldName);
        edt(() -> {
            main.fieldTable.changeSelection(r, FieldTableModel.NAME, false, false);
            return null;
        });
        return r;
    }

    /** Types text into a cell and ends the edit, as the cell editors do. */
    static void edit(JTable table, int row, int col, String text) throws Exception {
        edt(() -> {
            table.changeSelection(row, col, false, false);
            // editCellAt returns false for a cell that cannot be edited, which fails the test
            // here.
            assertTrue("cell " + row + "," + col + " editable", table.editCellAt(row, col));
            Component c = table.getEditorComponent();
            if (c instanceof JComboBox)
                ((JComboBox) c).setSelectedItem(text);
            else
                ((JTextField) c).setText(text);
            // Stopping the editor is what commits the typed value to the table model; without it
            // the edit would stay pending.
            if (table.isEditing())
                table.getCellEditor().stopCellEditing();
            return null;
        });
    }

    static int row(String fieldName) throws Exception {
        return edt(() -> {
            for (int r = 0; r < main.ftModel.getRowCount(); r++)
                if (main.ftModel.getItem(r).getName().equals(fieldName))
                    return r;
            // -1 means no field has that name; the tests use it to check that a field was removed.
            return -1;
        });
    }

    static Object cell(String fieldName, int col) throws Exception {
        // As in selectField, the row is found outside the event-thread call.
        int r = row(fieldName);
        return edt(() -> main.ftModel.getValueAt(r, col));
    }

    /**
     * Searches depth-first in component order and returns the first match, or null if none is
     * found.
     */
    static <T> T find(Container parent, Class<T> type) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c))
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void recordSelectionImportsTheCheckedRecords() throws Exception {
        edt(() -> Resource.setBooleanOption("UserImportSelection", true));
        // The import is queued with invokeLater, so the test thread stays free to find and drive
        // the selection dialog the import opens.
        SwingUtilities.invokeLater(() -> {
            try {
                new Importer(new File(SAMPLES, "customer.cpy"), 0).importRecords();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        RecordSelectDialog dialog = null;
        // Polls up to 100 times at 100 ms intervals, about ten seconds in all, for the dialog to
        // appear.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof RecordSelectDialog && w.isShowing())
                    dialog = (RecordSelectDialog) w;
        }
        assertNotNull("record selection dialog", dialog);
        RecordSelectDialog d = dialog;
        edt(() -> {
            // Selecting row 1 shows its source in displayArea; then row 0's check box is ticked
            // and Import clicked, so only CustomerRecord is imported.
            d.importTable.changeSelection(1, 0, false, false);
            assertTrue(d.displayArea.getText().startsWith("01 ORDER-RECORD."));
            d.importTable.changeSelection(0, 0, false, false);
            d.importTable.editCellAt(0, 0);
            ((JCheckBox) d.importTable.getEditorComponent()).setSelected(true);
            d.importTable.getCellEditor().stopCellEditing();
            d.importButton.doClick();
            return null;
        });
        assertEquals(1, (int) edt(() -> main.rtModel.getRowCount()));
        assertEquals("CustomerRecord", edt(() -> main.rtModel.getValueAt(0, 0)));
    }

    @Test
    public void renameAndPackage() throws Exception {
        importSample("customer.cpy", 0);
        edit(main.recordTable, 0, 0, "Customer");
        assertEquals("Customer", edt(() -> main.rtModel.getValueAt(0, 0)));
        // Neither "int" nor "OrderRecord" is accepted as a name, so the record stays "Customer".
        edit(main.recordTable, 0, 0, "int");
        edit(main.recordTable, 0, 0, "OrderRecord");
        assertEquals("Customer", edt(() -> main.rtModel.getValueAt(0, 0)));

        selectRecord(0);
        edt(() -> {
            // The package typed into the record properties panel becomes part of the record's
            // fully qualified class name.
            find(main.getContentPane(), RecordProperties.class).packageName.setText("com.acme.records");
            return null;
        });
        com.fenrenix.dtp.studio.Record customer = edt(() -> (com.fenrenix.dtp.studio.Record) main.rtModel.records.get(0));
        assertEquals("com.acme.records.Customer", customer.getFullyQualifiedCustomRecordClassName());
    }

    @Test
    public void editsCobolFields() throws Exception {
        importSample("customer.cpy", 0);
        selectRecord(0);
        // Editing the COBOL declaration recomputes the size (40) and the array size (3) shown in
        // the other columns.
        edit(main.fieldTable, row("custName"), FieldTableModel.DECLARE, "PIC X(40) OCCURS 3 TIMES");
        assertEquals("40", cell("custName", FieldTableModel.SIZE));
        assertEquals("3", cell("custName", FieldTableModel.ARRAYSIZE));
        edit(main.fieldTable, row("custStatus"), FieldTableModel.JAVACLASS, "Character");
        int status = row("custStatus");
        assertEquals(Character.class, edt(() -> main.ftModel.getItem(status).getField().getJavaClass()));
        edit(main.fieldTable, row("custType"), FieldTableModel.DEFAULT, "R");
        assertEquals("R", cell("custType", FieldTableModel.DEFAULT));
        edit(main.fieldTable, row("custZip"), FieldTableModel.NAME, "postCode");
        assertTrue(row("postCode") >= 0);
        // A declaration that does not parse leaves the field as it was.
        edit(main.fieldTable, row("postCode"), FieldTableModel.DECLARE, "PIC ZZZ9");
        // The declaration cell's text is trimmed before comparing, so surrounding spaces do not
        // matter.
        assertEquals("PIC 9(5)", cell("postCode", FieldTableModel.DECLARE).toString().trim());
    }

    @Test
    public void editsViewFields() throws Exception {
        importSample("customer.v", 1);
        selectRecord(0);
        // For a view record the type, size and array size are edited directly in their own
        // columns.
        edit(main.fieldTable, row("custName"), FieldTableModel.DTPTYPE, "string");
        assertEquals("string", cell("custName", FieldTableModel.DTPTYPE));
        edit(main.fieldTable, row("custName"), FieldTableModel.SIZE, "40");
        assertEquals("40", cell("custName", FieldTableModel.SIZE));
        edit(main.fieldTable, row("custName"), FieldTableModel.ARRAYSIZE, "2");
        assertEquals("2", cell("custName", FieldTableModel.ARRAYSIZE));
    }

    @Test
    public void cutCopyPasteInsertDelete() throws Exception {
        importSample("customer.cpy", 0);
        selectRecord(0);
        selectField("custName");
        int rows = edt(() -> main.ftModel.getRowCount());

        // Copying custName and pasting over the selected custZip replaces custZip with
        // "CopyOfCustName".
        edt(() -> { main.menuBar.copyItem.doClick(); return null; });
        selectField("custZip");
        edt(() -> { main.menuBar.pasteItem.doClick(); return null; });
        assertEquals(-1, row("custZip"));
        assertTrue(row("CopyOfCustName") >= 0);

        selectField("custNotes");
        // Cut removes the row, and Insert with custType selected brings custNotes back.
        edt(() -> { main.menuBar.cutItem.doClick(); return null; });
        assertEquals(-1, row("custNotes"));
        assertEquals(rows - 1, (int) edt(() -> main.ftModel.getRowCount()));
        selectField("custType");
        edt(() -> { main.menuBar.insertItem.doClick(); return null; });
        assertTrue(row("custNotes") >= 0);

        selectField("custType");
        // The field table model's own Delete item removes custType, after which Insert adds a
        // field named "newrecord".
        edt(() -> { main.ftModel.deleteMenuItem.doClick(); return null; });
        assertEquals(-1, row("custType"));
        edt(() -> { main.menuBar.insertItem.doClick(); return null; });
        assertTrue(row("newrecord") >= 0);

        selectField("newrecord");
        edt(() -> {
            // The Delete item is expected at index 4 of menu 1 and must be enabled while a field
            // is selected.
            JMenuItem delete = main.menuBar.getMenu(1).getItem(4);
            assertEquals("Delete", delete.getText());
            assertTrue(delete.isEnabled());
            delete.doClick();
            return null;
        });
        assertEquals(-1, row("newrecord"));
    }

    @Test
    public void fieldPropertiesSetTheStringFlags() throws Exception {
        importSample("customer.cpy", 0);
        selectRecord(0);
        int name = selectField("custName");
        FieldProperties properties = edt(() -> find(main.getContentPane(), FieldProperties.class));
        DtpAlphaNumericField field = edt(() -> (DtpAlphaNumericField) main.ftModel.getItem(name).getField());
        edt(() -> {
            // The panels are addressed by position; the combo box choices made at indexes 1 to 3
            // must leave trim off, truncation on and white space when null on.
            Component[] panels = properties.getComponents();
            ((FieldProperties.PropertyPanel) panels[1]).comboBox.setSelectedIndex(1);
            ((FieldProperties.PropertyPanel) panels[2]).comboBox.setSelectedIndex(0);
            ((FieldProperties.PropertyPanel) panels[3]).comboBox.setSelectedIndex(0);
            // Justification follows the COBOL clause and cannot be changed here.
            assertFalse(((FieldProperties.PropertyPanel) panels[4]).comboBox.isEnabled());
            return null;
        });
        assertFalse(field.getTrimAllowed());
        assertTrue(field.getTruncationAllowed());
        assertTrue(field.getWhiteSpaceWhenNull());
    }

    @Test
    public void exportsCobolAndView() throws Exception {
        importSample("customer.cpy", 0);
        selectRecord(0);
        edt(() -> {
            // Exports the selected record as a view file (1) and as COBOL (0); the view file must
            // match the sample customer.v exactly.
            Exporter.exportToFile(1, main);
            Exporter.exportToFile(0, main);
            return null;
        });
        assertEquals(new String(Files.readAllBytes(new File(SAMPLES, "customer.v").toPath())),
                     new String(Files.readAllBytes(new File(tmp.getRoot(), "CustomerRecord.v").toPath())));
        String cobol = new String(Files.readAllBytes(new File(tmp.getRoot(), "CustomerRecord.cbl").toPath()));
        assertTrue(cobol, cobol.contains("CUSTOMER-RECORD."));
        assertTrue(cobol, cobol.contains("ADDR-LINE"));

        // COBOL and view records together cannot be exported.
        importSample("customer.v", 1);
        edt(() -> {
            // With a COBOL and a view record both selected, the export writes nothing, so the
            // folder still holds only the two earlier files.
            main.recordTable.selectAll();
            Exporter.exportToFile(0, main);
            return null;
        });
        assertEquals(2, tmp.getRoot().list().length);
    }
}
