package com.fenrenix.dtp.connector;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class EditRaXml
{
    /**
     * Main routine called from the DTPRA setup utility.
     * Reads the RA XML from standard input and writes it to standard output, replacing
     * the value of the ClusterServerNames config property with args[0].
     * Exits with 99 if no argument is given, 1 if the property is not found, 2 if its
     * value was not edited, 3 on an exception and 0 on success.
     * @param       args     args[0] is the new ClusterServerNames value; further args are ignored
     */
    public static void main(final String[] args)
    {
        if (args.length < 1)
        {
            String message = StringUtil.getMessage("EDIT_RA_XML_MISSING_ARG");
            System.err.println(message);
            message = StringUtil.getMessage("EDIT_RA_XML_USAGE");
            System.err.println(message);
            System.err.flush();
            System.exit(99);
        }

        // Extract the ClusterServerNames value string
        final String clusterServerNamesValue = args[0];

        try
        {
            // Open a reader on the input file
            final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            // The output is written in UTF-8 too, the encoding that the ra.xml header declares.
            System.setOut(new PrintStream(System.out, true, "UTF-8"));
            String line;      // Current line from input file

            boolean foundClusterServerNames = false;
            boolean editedClusterServerNames = false;

            // Loop over input file lines ..
            while ((line = in.readLine()) != null)
            {
                // Look for the config property name line for clusterservernames
                if (!foundClusterServerNames)
                {
                    final String lineLower = line.toLowerCase();
                    // The name search is case-insensitive. Requiring an index above 0 works
                    // because a real tag name always follows '<'.
                    foundClusterServerNames = lineLower.indexOf("config-property-name") > 0 && lineLower.indexOf("clusterservernames") > 0;
                }

                // If found and not already replaced, edit the line and output it
                if (!editedClusterServerNames && foundClusterServerNames && line.indexOf("config-property-value") > 0)
                {
                    // Everything from the value tag to the end of the line is replaced. A '$' or
                    // '\' in args[0] is read by replaceFirst as a group reference or escape.
                    line = line.replaceFirst("<config-property-value.*$", "<config-property-value>" + clusterServerNamesValue + "</config-property-value>");
                    editedClusterServerNames = true;
                }

                // Output this line of ra xml with or without translation
                System.out.println(line);
            }

            // Standard output is flushed before any exit code is chosen, so the XML written so far
            // is complete even on failure.
            System.out.flush();

            // The XML has already been written to standard output when these failure exits run.
            if (!foundClusterServerNames)
            {
                final String message = StringUtil.getMessage("EDIT_RA_XML_PROP_NOT_FOUND", "ClusterServerNames");
                System.err.println(message);
                System.err.flush();
                System.exit(1);
            }

            if (!editedClusterServerNames)
            {
                final String message = StringUtil.getMessage("EDIT_RA_XML_PROP_NOT_EDITED", "ClusterServerNames");
                System.err.println(message);
                System.err.flush();
                System.exit(2);
            }
        }
        catch (final Exception e)
        {
            final String message = StringUtil.getMessage("EDIT_RA_XML_EXCEPTION", e.toString());
            System.err.println(message);
            System.err.flush();
            System.exit(3);
        }

        // Finish gracefully
        System.exit(0);
    }
}
