/*
 * Command-line tool that opens the transaction log file named by its first argument and dumps its
 * contents to standard output, exiting with status 99 if the argument is missing or the file
 * cannot be opened.
 */
package com.fenrenix.dtp.connector;

import java.io.PrintWriter;

public class DumpTransLog
{

    public static void main(final String[] args)
    {
        if (args.length < 1)
        {
            final String message = StringUtil.getMessage("LOG_MISSING_ARG");
            System.out.println(message);
            System.out.flush();
            System.exit(99);
        }

        // Only args[0] is used; any further arguments are ignored.
        final DtpTransactionLogFile dumpDtpTransactionLogFile = new DtpTransactionLogFile(null, args[0], null);

        if (dumpDtpTransactionLogFile.open() == false)
        {
            System.exit(99);
        }

        final PrintWriter pw = new PrintWriter(System.out);

        dumpDtpTransactionLogFile.dump(pw);
    }
}
