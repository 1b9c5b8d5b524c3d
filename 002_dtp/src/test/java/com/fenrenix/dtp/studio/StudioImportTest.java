/*
 * Exercises the studio's COBOL and view import, view export, Java generation and the CobolParser
 * command without a display, with options set the way the plug-in activator sets them before every
 * test. The helpers below run an Importer over a sample file or over in-memory copybook text and
 * return its record list. viewOf renders a record as a UTF-8 view file so it can be compared with
 * the sample view files. The tests pass import type 0 with copybooks and 1 with view files. The
 * Java test compiles the generated classes into a temporary folder, loads them, and round-trips a
 * transfer object through an XATMI buffer.
 */
package com.fenrenix.dtp.studio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedList;

import javax.tools.ToolProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fenrenix.dtp.connector.DtpRecord;
import com.fenrenix.dtp.connector.DtpResourceAdapter;
import com.fenrenix.dtp.xatmi.DtpCharacterConverter;
import com.fenrenix.dtp.xatmi.XatmiByteBuffer;

/**
 * Import, view export and CobolParser without a display: the studio's classes as the plug-in
 * drives them (Resource.initialize(false)), on the samples the README names.
 */
public class StudioImportTest {

    /**
     * A relative path, resolved against the JVM working directory, so the tests expect to run
     * where ../install/samples/studio exists.
     */
    static final File SAMPLES = new File("../install/samples/studio");

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so generated sources
     * and classes never leak between runs.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void plugInMode() {
        // Same calls in the same order as DtpraPlugin.start: Resource first, then Utils.
        Resource.initialize(false);
        Utils.initialize();
    }

    static LinkedList<com.fenrenix.dtp.studio.Record> importFile(String name, int type) throws Exception {
        Importer importer = new Importer(new File(SAMPLES, name), type);
        importer.importRecords();
        return importer.getImportedRecordList();
    }

    /**
     * Feeds copybook text through the reader-taking Importer constructor, paired with a File named
     * inline.cpy, so tests can build small records inline.
     */
    static LinkedList<com.fenrenix.dtp.studio.Record> importText(String text, int type) throws Exception {
        Importer importer = new Importer(new File("inline.cpy"), new BufferedReader(new StringReader(text)), type);
        importer.importRecords();
        return importer.getImportedRecordList();
    }

    static String viewOf(com.fenrenix.dtp.studio.Record record) throws Exception {
        // Exports and decodes with the same charset, and sample() also reads as UTF-8, so the
        // string comparisons are byte-for-byte.
        return new String(Exporter.exportViewFile(record, StandardCharsets.UTF_8).readAllBytes(), StandardCharsets.UTF_8);
    }

    static String sample(String name) throws Exception {
        return new String(Files.readAllBytes(new File(SAMPLES, name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void nonMcpCopybookGivesTheSampleView() throws Exception {
        LinkedList<com.fenrenix.dtp.studio.Record> records = importFile("customer.cpy", 0);
        // customer.cpy holds two level-01 records. The first, CustomerRecord, must import cleanly
        // and export exactly as customer.v; the second is checked below.
        assertEquals(2, records.size());
        com.fenrenix.dtp.studio.Record customer = records.get(0);
        assertEquals("CustomerRecord", customer.getName());
        // The source listing is the failure message, so a broken import shows the parser's own
        // error text.
        assertFalse(customer.getRecordSourceListing(), customer.isInErrorState());
        assertEquals(sample("customer.v"), viewOf(customer));
        // Under the plug-in a REDEFINES puts the record in error, with the reason in its listing.
        assertTrue(records.get(1).isInErrorState());
        assertTrue(records.get(1).getRecordSourceListing().contains("REDEFINES"));
    }

    @Test
    public void mcpCopybookUsesMcpSizes() throws Exception {
        // Set before the import so the parser sizes items by the MCP rules.
        Resource.setBooleanOption("MCP", true);
        com.fenrenix.dtp.studio.Record account = importFile("mcp-account.cpy", 0).get(0);
        assertFalse(account.getRecordSourceListing(), account.isInErrorState());
        String view = viewOf(account);
        // The expected lines carry the exact column spacing of the export, so any change to view
        // column widths breaks these checks as well.
        assertTrue(view, view.contains("float   acctRate "));
        assertTrue(view, view.contains("carray  acctBalance                      -          1  -       12  -"));
        assertTrue(view, view.contains("carray  acctPacked                       -          1  -        4  -"));
        assertTrue(view, view.contains("Total size of COBOL data is 71 bytes."));
    }

    @Test
    public void unsupportedSyntaxPutsTheRecordInError() throws Exception {
        // Each line breaks exactly one rule named in its comment. Every one is appended after a
        // valid item, so the error comes from that line alone.
        String[] bad = {
            "05 A PIC S9(5).",                  // signed DISPLAY is MCP only
            "05 A PIC ZZZ9.",                   // editing symbols
            "05 A PIC X OCCURS 1 TO 5 TIMES.",  // varying OCCURS
            "05 CLASS PIC X.",                  // Java reserved word
            "05 A REAL.",                       // MCP usage
            "05 A PIC S9(5) COMP-5.",           // COMP-5 needs S9(4) or S9(9)
            "05 A PIC S.",                      // sign with no digits
            "05 A PIC X OCCURS 3 TO.",          // OCCURS range with no end
        };
        for (String line : bad) {
            com.fenrenix.dtp.studio.Record record = importText("01 R.\n 05 OK PIC X.\n " + line + "\n", 0).get(0);
            assertTrue(line, record.isInErrorState());
            assertTrue(record.getRecordSourceListing(), record.getRecordSourceListing().contains("*** ERROR: "));
        }
        // Control case: the same record without the bad line is not in error, which shows each
        // failure above comes from the appended line.
        assertFalse(importText("01 R.\n 05 OK PIC X.\n", 0).get(0).isInErrorState());
        // With no end after TO, the caret stands after the last token, not at the line start.
        String listing = importText("01 R.\n 05 A PIC X OCCURS 3 TO.\n", 0).get(0).getRecordSourceListing();
        // The expected text fixes both the indent of the echoed source line and the caret's
        // column, so a change to the listing layout fails here.
        assertTrue(listing, listing.contains("\n   05 A PIC X OCCURS 3 TO.\n                         ^\n"));
        // A number where the record name goes: no level 01 item, so the record stays in error.
        assertTrue(importText("01 5.\n 05 A PIC X.\n", 0).get(0).isInErrorState());
    }

    @Test
    public void justifiedRightKeepsThePictureAfterIt() throws Exception {
        com.fenrenix.dtp.studio.Record record = importText("01 R.\n 05 A JUSTIFIED RIGHT PIC X(5).\n 05 B PIC X.\n", 0).get(0);
        assertFalse(record.getRecordSourceListing(), record.isInErrorState());
        String view = viewOf(record);
        // Item A must export as a 5-byte carray named a. That shows the PIC X(5) after JUSTIFIED
        // RIGHT was still applied.
        assertTrue(view, view.matches("(?s).*\\ncarray +a +- +1 +- +5 +-\\n.*"));
    }

    @Test
    public void lineNumbersAreCutAroundABlankLine() throws Exception {
        // Two layouts, with sequence numbers leading each line or trailing it. Each has an empty
        // line between items B and C.
        String[] texts = {
            "000100 01 R.\n000200 05 A PIC X.\n000300 05 B PIC X.\n\n000400 05 C PIC X.\n",
            "01 R. 00010\n05 A PIC X. 00020\n05 B PIC X. 00030\n\n05 C PIC X. 00040\n",
        };
        for (String text : texts) {
            com.fenrenix.dtp.studio.Record record = importText(text, 0).get(0);
            assertFalse(record.getRecordSourceListing(), record.isInErrorState());
            String view = viewOf(record);
            // All three items must appear, in order. So the blank line neither ends the record nor
            // upsets the cutting of the numbers on the lines after it.
            assertTrue(view, view.matches("(?s).*\\ncarray +a .*\\ncarray +b .*\\ncarray +c .*"));
        }
    }

    @Test
    public void viewFileRoundTrips() throws Exception {
        // Import type 1 reads a view file and must yield a ViewRecord.
        com.fenrenix.dtp.studio.Record view = importFile("customer.v", 1).get(0);
        assertFalse(view.getRecordSourceListing(), view.isInErrorState());
        assertTrue(view instanceof ViewRecord);
        // The size note is written for COBOL records only.
        assertEquals(sample("customer.v").replaceAll("# NOTE: .*\n", ""), viewOf(view));

        // In this field line an x stands where the sample view lines carry a number, so the import
        // must mark the record in error.
        com.fenrenix.dtp.studio.Record bad = importText("VIEW V\nlong n - x - - -\nEND\n", 1).get(0);
        assertTrue(bad.getRecordSourceListing(), bad.isInErrorState());
    }

    @Test
    public void generatedRecordCompilesAndGoesThroughXatmi() throws Exception {
        com.fenrenix.dtp.studio.Record customer = importFile("customer.cpy", 0).get(0);
        // The record type is set before generation. The generated class's getViewType() is passed
        // later to both conversion calls.
        customer.setRecordType("X_C_TYPE");
        File dir = tmp.getRoot();
        // Each source is written under its class name so javac accepts the public classes it
        // declares.
        Files.copy(ExportingJavaClass.generateCustomRecord(customer, StandardCharsets.UTF_8), dir.toPath().resolve("CustomerRecord.java"));
        Files.copy(ExportingJavaClass.generateTransferObject(customer, StandardCharsets.UTF_8), dir.toPath().resolve("CustomerRecordTransferObject.java"));
        // Compiles against the test's own classpath so the generated code resolves the connector
        // classes. null streams send javac output to the console, and 0 means success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-classpath", System.getProperty("java.class.path"),
            new File(dir, "CustomerRecord.java").getPath(), new File(dir, "CustomerRecordTransferObject.java").getPath()));

        // The parent is the test's class loader, so DtpRecord in the generated class is the same
        // type as here and the casts below hold.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL() }, getClass().getClassLoader())) {
            Class<?> recordClass = loader.loadClass("CustomerRecord");
            Class<?> toClass = loader.loadClass("CustomerRecordTransferObject");
            Object to = toClass.getConstructor().newInstance();
            // The values cover a negative int, a short, a float, a negative double, text with
            // punctuation, a BigDecimal with two decimals and a string array.
            toClass.getField("custId").set(to, -70000);
            toClass.getField("custOrderCount").set(to, (short) 12);
            toClass.getField("custRate").set(to, 1.5f);
            toClass.getField("custBalance").set(to, -2.25);
            toClass.getField("custName").set(to, "Smith, J.");
            toClass.getField("custZip").set(to, 12345);
            toClass.getField("custAmount").set(to, new BigDecimal("1234567.89"));
            toClass.getField("addrLine").set(to, new String[] { "1 Main Street", "Suite 2" });
            // Each field gets its fifth character: addrCity gets C, addrState gets S, custFlags
            // gets F and custType gets T.
            for (String text : new String[] { "addrCity", "addrState", "custFlags", "custType" })
                toClass.getField(text).set(to, text.substring(4, 5));
            DtpRecord in = (DtpRecord) recordClass.getConstructor().newInstance();
            recordClass.getMethod("setTransferObject", toClass).invoke(in, to);

            DtpResourceAdapter ra = new DtpResourceAdapter();
            ra.setEncodingType("CAE");
            DtpCharacterConverter converter = DtpCharacterConverter.getConverter("ASERIESEBCDIC", null);
            XatmiByteBuffer buf = new XatmiByteBuffer(in.getXatmiLen() + 125);
            // Marshals the record into the buffer using the CAE adapter and the converter above.
            in.toByteArray(buf, ra, in.getViewType(), converter, null, false);
            DtpRecord out = (DtpRecord) recordClass.getConstructor().newInstance();
            // Unmarshals the flipped buffer into a fresh instance with the same adapter, view type
            // and converter, so both directions use one encoding.
            out.insertToJava(new XatmiByteBuffer(XatmiByteBuffer.flipBufferWithSlop(buf)), ra, out.getViewType(), converter, null, false);

            Object back = recordClass.getMethod("getTransferObject").invoke(out);
            // Compares every public field of the transfer object. Arrays go through
            // assertArrayEquals, since equals on arrays compares identity.
            for (java.lang.reflect.Field field : toClass.getFields())
                if (field.getType().isArray())
                    assertArrayEquals(field.getName(), (Object[]) field.get(to), (Object[]) field.get(back));
                else if (!field.getName().equals("custNotes")) // all blanks: trimmed to null
                    assertEquals(field.getName(), field.get(to), field.get(back));
        }
    }

    @Test
    public void cobolParserListsTheRecordsOrTheError() throws Exception {
        // The originals are restored in the finally block, so a failing main cannot leave later
        // tests writing into these buffers.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream listing = new ByteArrayOutputStream(), error = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(listing, true));
            System.setErr(new PrintStream(error, true));
            CobolParser.main(new String[] { new File(SAMPLES, "customer.cpy").getPath() });
            // The test needs main to return for a missing file, not throw or exit, so the error is
            // checked on standard error below.
            CobolParser.main(new String[] { "no-such.cpy" });
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        assertTrue(listing.toString(), listing.toString().contains("01 CUSTOMER-RECORD."));
        assertTrue(listing.toString(), listing.toString().contains("01 ORDER-RECORD."));
        // The pattern allows one line: the prefix, a path with no spaces ending in no-such.cpy,
        // the rest of that line, and trailing whitespace only.
        assertTrue(error.toString(), error.toString().matches("File not found: \\S*no-such.cpy[^\n]*\\s*"));
    }
}
