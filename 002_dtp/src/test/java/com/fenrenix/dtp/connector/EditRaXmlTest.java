/*
 * Runs EditRaXml in a separate JVM on the test's own class path, feeding ra.xml text on standard
 * input and capturing standard output, standard error and the exit code. The tests check that the
 * ClusterServerNames value is rewritten from the command-line argument, and which exit codes are
 * returned when the argument, the property or its value element is missing.
 */
package com.fenrenix.dtp.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class EditRaXmlTest {

    private static final String RA_XML =
        "<resourceadapter>\n"
        + "  <config-property>\n"
        + "    <config-property-name>ClusterServerNames</config-property-name>\n"
        + "    <config-property-type>java.lang.String</config-property-type>\n"
        + "    <config-property-value></config-property-value>\n"
        + "  </config-property>\n"
        + "</resourceadapter>\n";

    private String out;
    private String err;

    /**
     * The child JVM comes from the running JVM's java.home; standard input is closed right after
     * writing, so the tool sees the end of its input.
     */
    private int run(String input, String... args) throws Exception {
        String[] cmd = new String[4 + args.length];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = EditRaXml.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        Process p = new ProcessBuilder(cmd).start();
        try (OutputStream in = p.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        out = read(p.getInputStream());
        err = read(p.getErrorStream());
        return p.waitFor();
    }

    private static String read(InputStream s) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        s.transferTo(b);
        return b.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void rewritesClusterServerNamesValue() throws Exception {
        // The argument replaces the empty value in RA_XML, and the property's name line must be
        // kept in the output.
        assertEquals(0, run(RA_XML, "node1;node2"));
        assertTrue(out, out.contains("<config-property-value>node1;node2</config-property-value>"));
        assertTrue(out.contains("<config-property-name>ClusterServerNames</config-property-name>"));
    }

    @Test
    public void exitCodesForMissingArgumentPropertyAndValue() throws Exception {
        // With no argument the exit code is 99 and usage goes to standard error; input without the
        // property gives 1, and a name line with no value element gives 2.
        assertEquals(99, run(RA_XML));
        assertTrue(err, err.contains("Usage: EditRaXml"));
        assertEquals(1, run("<resourceadapter/>\n", "n1"));
        assertEquals(2, run("  <config-property-name>ClusterServerNames</config-property-name>\n", "n1"));
    }
}
