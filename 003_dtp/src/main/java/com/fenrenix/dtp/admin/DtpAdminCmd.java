package com.fenrenix.dtp.admin;

import com.fenrenix.dtp.connector.StringUtil;

import java.util.Hashtable;

import javax.naming.CommunicationException;
import javax.naming.ConfigurationException;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

/**
 * The main class and method for the DtpAdminCmd command-line utility.
 */
public class DtpAdminCmd {

    /**
     * This method drives the DtpAdminCmd utility. Pass in a variable number of
     * arguments: First argument: the naming service URL OR the String "-" if
     * not specified. Second argument: the unique name assigned to this RA.
     * Third argument: the command to execute (such as "getTraceLevel").
     * 
     * Return code from this program: 0 if success, 99 if an error occurred. When
     * an error occurs, a message is printed to stderr.
     */
    public static void main(String[] args) {
        String tabString = StringUtil.lineSeparator + "    ";
        String msgText;
        String jndiName;

        // Extract the arguments or diagnose a missing argument.

        if (args.length < 3) {
            msgText = StringUtil.getMessage("ADM_CMD_MISSING_ARG");
            System.err.println(msgText);
            msgText = StringUtil.getMessage("ADM_CMD_USAGE");
            System.err.println(msgText);
            System.err.flush();
            System.exit(99);
        }
        String namingServiceUrl = args[0];
        String uniqueName = args[1];
        String command = args[2];

        // Establish JNDI connection with the RA.

        DtpAdmin dna = null;

        try {
            Hashtable env = new Hashtable();
            if (!namingServiceUrl.equals("-")) {
                env.put(javax.naming.Context.PROVIDER_URL, namingServiceUrl);
            }

            // Get a JNDI context and lookup the administration interface for
            // this RA.

            InitialContext jndiCtx = new InitialContext(env);
            jndiName = DtpAdminImpl.getAdminBindName(uniqueName);
            dna = (DtpAdmin) jndiCtx.lookup(jndiName);
        } catch (CommunicationException ex) {
            msgText = StringUtil.getMessage("ADM_CMD_ERROR_JNDI_COMM", tabString, namingServiceUrl);
            System.err.println(msgText);
            System.err.flush();
            System.exit(99);
        } catch (ConfigurationException ex) {
            msgText = StringUtil.getMessage("ADM_CMD_ERROR_JNDI_CONFIG", tabString, namingServiceUrl);
            System.err.println(msgText);
            System.err.flush();
            System.exit(99);
        } catch (NameNotFoundException ex) {
            msgText = StringUtil.getMessage("ADM_CMD_ERROR_JNDI_NAME", tabString, uniqueName);
            System.err.println(msgText);
            System.err.flush();
            System.exit(99);
        } catch (Exception ex) {
            msgText = StringUtil.getMessage("ADM_CMD_ERROR_JNDI", tabString, ex.toString());
            System.err.println(msgText);
            System.err.flush();
            System.exit(99);
        }

        // Invoke the user-specified command to operate on the connector.

        try {
            if (command.equalsIgnoreCase("getTraceLevel")) {
                System.out.println(dna.getTraceLevel());
                System.out.flush();
            } else if (command.equalsIgnoreCase("setTraceLevel")) {
                if (args.length < 4) {
                    msgText = StringUtil.getMessage("ADM_CMD_MISSING_ARG");
                    System.err.println(msgText);
                    msgText = StringUtil.getMessage("ADM_CMD_USAGE_SETTRACELEVEL");
                    System.err.println(msgText);
                    System.err.flush();
                    System.exit(99);
                }
                String newLevel = args[3];
                dna.setTraceLevel(newLevel);
                msgText = StringUtil.getMessage("ADM_CMD_SETTRACELEVEL_SUCCESS", newLevel);
                System.out.println(msgText);
                System.out.flush();
            } else if (command.equalsIgnoreCase("getBufferTrace")) {
                System.out.println(dna.getBufferTrace());
                System.out.flush();
            } else if (command.equalsIgnoreCase("setBufferTrace")) {
                if (args.length < 4) {
                    msgText = StringUtil.getMessage("ADM_CMD_MISSING_ARG");
                    System.err.println(msgText);
                    msgText = StringUtil.getMessage("ADM_CMD_USAGE_SETBUFFERTRACE");
                    System.err.println(msgText);
                    System.err.flush();
                    System.exit(99);
                }
                boolean newSetting = args[3].equalsIgnoreCase("true");
                dna.setBufferTrace(newSetting);
                msgText = StringUtil.getMessage("ADM_CMD_SETBUFFERTRACE_SUCCESS", new Boolean(newSetting));
                System.out.println(msgText);
                System.out.flush();
            } else if (command.equalsIgnoreCase("performDump")) {
                if (args.length < 4) {
                    msgText = StringUtil.getMessage("ADM_CMD_MISSING_ARG");
                    System.err.println(msgText);
                    msgText = StringUtil.getMessage("ADM_CMD_USAGE_PERFORMDUMP");
                    System.err.println(msgText);
                    System.err.flush();
                    System.exit(99);
                }
                String dumpFileName = args[3];
                int dumpRefId = dna.performDump(dumpFileName);
                dna.closeDebugFile(dumpRefId);
                msgText = StringUtil.getMessage("ADM_CMD_PERFORMDUMP_SUCCESS", dumpFileName);
                System.out.println(msgText);
                System.out.flush();
            } else if (command.equalsIgnoreCase("cycleLogFile")) {
                dna.rotateLogFileCycles();
                System.out.println("New log file cycle created");
                System.out.flush();
            } else {
                msgText = StringUtil.getMessage("ADM_CMD_UNKNOWN_CMD", tabString, command);
                System.err.println(msgText);
                System.err.flush();
                System.exit(99);
            }
        } catch (Exception ex) {
            msgText = StringUtil.getMessage("ADM_CMD_EXECUTE_FAILED", tabString, command, ex.toString());
            System.err.println(msgText);
            System.err.flush();
            System.exit(99);
        }

        // Command was successfully executed; return a success to the system.

        System.exit(0);
    }
}
