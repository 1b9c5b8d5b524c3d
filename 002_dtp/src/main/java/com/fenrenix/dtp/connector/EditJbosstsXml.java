package com.fenrenix.dtp.connector;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * This executable class is used by the DTPRA setup script to edit the JBoss transaction
 * service XML configuration read from standard input, adding the DTPRA recovery module,
 * and writes the result to standard output.
 *
 */
public class EditJbosstsXml {
    public static void main(final String[] args) {
        try {
            // Input is decoded as UTF-8, and the output is written in UTF-8 too.
            final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            System.setOut(new PrintStream(System.out, true, "UTF-8"));
            String line;
            boolean startOfElement = false;
            while ((line = in.readLine()) != null) {
                // Every line containing name="jta" starts a search, so each such element gets its
                // own inserted block.
                if (line.indexOf("name=\"jta\"") >= 0) {
                    startOfElement = true;
                }
                // The block goes after the first line ending in '>' from the jta line on, so an
                // opening tag split over several lines is kept whole.
                if (startOfElement && line.trim().endsWith(">")) {
                    System.out.println(line);
                    startOfElement = false;
                    System.out.println();
                    // Add in the DTPRA JBoss ARJUNA recovery module
                    System.out.println("        <!-- START DTPRA ADDED LINES -->");
                    System.out.println("        <!--");
                    System.out.println("        The following XAResourceRecovery module was inserted by the DTPRA");
                    System.out.println("        deploy script.  It is required to enable recovery for DTPRA.");
                    System.out.println("      -->");
                    System.out.println("        <property name=\"com.arjuna.ats.jta.recovery.XAResourceRecoveryDtpra\"");
                    System.out.println("            value=\"com.fenrenix.dtp.connector.DtpXAResourceRecovery\"/>");
                    System.out.println("        <!-- END DTPRA ADDED LINES -->");
                    System.out.println();
                    // The current line has already been printed, so the common println below must
                    // be skipped.
                    continue;
                }
                System.out.println(line);
            }
        } catch (final Exception e) {
            final String message = StringUtil.getMessage("EDIT_EXCEPTION", e.toString());
            // Errors are only printed. main still returns normally and the process exits with
            // status 0.
            System.err.println(message);
        }
    }
}
