package com.fenrenix.dtp.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedList;

import org.junit.Before;
import org.junit.Test;

/**
 * Import, view export and CobolParser without a display: the studio's classes as the plug-in
 * drives them (Resource.initialize(false)), on the samples the README names.
 */
public class StudioImportTest {

    static final File SAMPLES = new File("../install/samples/studio");

    @Before
    public void plugInMode() {
        Resource.initialize(false);
        Utils.initialize();
    }

    static LinkedList<com.fenrenix.dtp.studio.Record> importFile(String name, int type) throws Exception {
        Importer importer = new Importer(new File(SAMPLES, name), type);
        importer.importRecords();
        return importer.getImportedRecordList();
    }

    static LinkedList<com.fenrenix.dtp.studio.Record> importText(String text, int type) throws Exception {
        Importer importer = new Importer(new File("inline.cpy"), new BufferedReader(new StringReader(text)), type);
        importer.importRecords();
        return importer.getImportedRecordList();
    }

    static String viewOf(com.fenrenix.dtp.studio.Record record) throws Exception {
        return new String(Exporter.exportViewFile(record, StandardCharsets.UTF_8).readAllBytes(), StandardCharsets.UTF_8);
    }

    static String sample(String name) throws Exception {
        return new String(Files.readAllBytes(new File(SAMPLES, name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void nonMcpCopybookGivesTheSampleView() throws Exception {
        LinkedList<com.fenrenix.dtp.studio.Record> records = importFile("customer.cpy", 0);
        assertEquals(2, records.size());
        com.fenrenix.dtp.studio.Record customer = records.get(0);
        assertEquals("CustomerRecord", customer.getName());
        assertFalse(customer.getRecordSourceListing(), customer.isInErrorState());
        assertEquals(sample("customer.v"), viewOf(customer));
        // Under the plug-in a REDEFINES puts the record in error, with the reason in its listing.
        assertTrue(records.get(1).isInErrorState());
        assertTrue(records.get(1).getRecordSourceListing().contains("REDEFINES"));
    }

    @Test
    public void mcpCopybookUsesMcpSizes() throws Exception {
        Resource.setBooleanOption("MCP", true);
        com.fenrenix.dtp.studio.Record account = importFile("mcp-account.cpy", 0).get(0);
        assertFalse(account.getRecordSourceListing(), account.isInErrorState());
        String view = viewOf(account);
        assertTrue(view, view.contains("float   acctRate "));
        assertTrue(view, view.contains("carray  acctBalance                      -          1  -       12  -"));
        assertTrue(view, view.contains("carray  acctPacked                       -          1  -        4  -"));
        assertTrue(view, view.contains("Total size of COBOL data is 71 bytes."));
    }

    @Test
    public void unsupportedSyntaxPutsTheRecordInError() throws Exception {
        String[] bad = {
            "05 A PIC S9(5).",                  // signed DISPLAY is MCP only
            "05 A PIC ZZZ9.",                   // editing symbols
            "05 A PIC X OCCURS 1 TO 5 TIMES.",  // varying OCCURS
            "05 CLASS PIC X.",                  // Java reserved word
            "05 A REAL.",                       // MCP usage
            "05 A PIC S9(5) COMP-5.",           // COMP-5 needs S9(4) or S9(9)
        };
        for (String line : bad) {
            com.fenrenix.dtp.studio.Record record = importText("01 R.\n 05 OK PIC X.\n " + line + "\n", 0).get(0);
            assertTrue(line, record.isInErrorState());
            assertTrue(record.getRecordSourceListing(), record.getRecordSourceListing().contains("*** ERROR: "));
        }
        assertFalse(importText("01 R.\n 05 OK PIC X.\n", 0).get(0).isInErrorState());
    }

    @Test
    public void viewFileRoundTrips() throws Exception {
        com.fenrenix.dtp.studio.Record view = importFile("customer.v", 1).get(0);
        assertFalse(view.getRecordSourceListing(), view.isInErrorState());
        assertTrue(view instanceof ViewRecord);
        // The size note is written for COBOL records only.
        assertEquals(sample("customer.v").replaceAll("# NOTE: .*\n", ""), viewOf(view));

        com.fenrenix.dtp.studio.Record bad = importText("VIEW V\nlong n - x - - -\nEND\n", 1).get(0);
        assertTrue(bad.getRecordSourceListing(), bad.isInErrorState());
    }

    @Test
    public void cobolParserListsTheRecordsOrTheError() throws Exception {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream listing = new ByteArrayOutputStream(), error = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(listing, true));
            System.setErr(new PrintStream(error, true));
            CobolParser.main(new String[] { new File(SAMPLES, "customer.cpy").getPath() });
            CobolParser.main(new String[] { "no-such.cpy" });
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        assertTrue(listing.toString(), listing.toString().contains("01 CUSTOMER-RECORD."));
        assertTrue(listing.toString(), listing.toString().contains("01 ORDER-RECORD."));
        assertTrue(error.toString(), error.toString().matches("File not found: \\S*no-such.cpy[^\n]*\\s*"));
    }
}
