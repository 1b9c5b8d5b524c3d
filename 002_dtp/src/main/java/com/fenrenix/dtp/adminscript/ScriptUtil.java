package com.fenrenix.dtp.adminscript;

import com.fenrenix.dtp.connector.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;

/**
 * Utilities used by the OpenTP Resource Adapter Administration Utility for
 * script manipulation.
 */
public class ScriptUtil
{
    /**
     * The class name.
     */
    private static final String className = "ScriptUtil";

    /**
     * Private constructor to avoid instantiating utility class.
     */
    private ScriptUtil()
    {
    }

    /**
     * Execute the specified operating system command. The return value will
     * be -1 if there was an exception launching the command.
     * <p>
     * @param commandString operating system command to be executed
     * @param outLinePrinter to log output to
     * <p>
     * @return the script exit code
     */
    public static int executeCommand(String commandString,
                                     LinePrintable outLinePrinter)
    {
        int exitCode;

        try
        {
            //
            // Lock guarding the printing of script output lines.
            //
            final Object outputLock = new Object();

            outLinePrinter.debugln("Executing the following command:");
            outLinePrinter.debugln("    " + commandString);

            //
            // A stderr to stdout redirect is appended to the command line.
            //
            final Process p = Runtime.getRuntime().exec(commandString + " 2>&1");

            //
            // This thread reads the script command line output. Each line of
            // output is written to the supplied printer. The thread returns
            // when the script issues the "Operation finished." message or
            // the output ends.
            //
            Thread thread = new Thread()
            {
                @Override
                public void run()
                {
                    //
                    // Read the script output and display it to the user
                    // until the operation is finished.
                    //
                    BufferedReader out = null;

                    try
                    {
                        out = new BufferedReader(new InputStreamReader(p.getInputStream()));

                        String line;
                        while ((line = out.readLine()) != null)
                        {
                            //
                            // Only one thread at a time.
                            //
                            synchronized (outputLock)
                            {
                                outLinePrinter.println(line);
                            }

                            //
                            // The operation is finished.
                            //
                            if (line.toUpperCase().startsWith("OPERATION FINISHED"))
                            {
                                return;
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        outLinePrinter.println(StringUtil.getMessage("ADM_COMMAND_EXEC_FAILED"));
                        outLinePrinter.println("    " + commandString);
                        outLinePrinter.println(ex.toString());
                    }
                    finally
                    {
                        if (out != null)
                        {
                            try
                            {
                                out.close();
                            }
                            catch (IOException ignored)
                            {
                            }
                        }
                    }
                }
            };
            thread.start();

            //
            // Wait for the output reader thread to finish.
            //
            thread.join();

            //
            // Wait for the process to exit and get its exit code.
            //
            exitCode = p.waitFor();
        }
        catch (Exception e)
        {
            outLinePrinter.println(StringUtil.getMessage("ADM_COMMAND_EXEC_FAILED"));
            outLinePrinter.println("    " + commandString);
            outLinePrinter.println(e.toString());
            exitCode = -1;
        }

        outLinePrinter.debugln("Exit code: " + exitCode);
        outLinePrinter.outputCompleted();

        return exitCode;
    }

    /**
     * Get the name of the script to execute on the current platform. With
     * the extension added (".cmd" for Windows, ".sh" for UNIX), the script
     * must exist in the "scripts" directory.
     * <p>
     * The script name is returned ready to be used to execute the script
     * (on each platform).
     * <p>
     * @param baseScriptName name of the script without the extension (e.g.,
     *                       "jb-deploy-ra")
     * <p>
     * @return the script command (e.g., ".\scripts\jb-deploy-ra.cmd" on
     *         Windows, or "./scripts/jb-deploy-ra.sh" prefixed with
     *         "./scripts/redirect-stderr.sh " on UNIX)
     * <p>
     * @throws ResourceException if the script cannot be found
     */
    public static String getScript(String baseScriptName)
        throws ResourceException
    {
        String script;
        if (StringUtil.isWindowsSystem())
        {
            script = ".\\scripts\\" + baseScriptName + ".cmd";
        }
        else
        {
            script = "./scripts/" + baseScriptName + ".sh";
        }

        File scriptFile = new File(script);
        if (!scriptFile.isFile())
        {
            String message = StringUtil.getMessage("ADM_SCRIPT_NOT_FOUND",
                                                   scriptFile.getAbsolutePath());
            throw new ResourceException(message, "ADM_SCRIPT_NOT_FOUND");
        }

        if (StringUtil.isWindowsSystem())
        {
            return script;
        }
        else
        {
            //
            // On UNIX the script is run through the stderr redirect wrapper.
            //
            return "./scripts/redirect-stderr.sh " + script;
        }
    }

    /**
     * @return the delimiter placed around file paths ("\"" on Windows, "" on
     *         UNIX), ready for use on the command line
     */
    public static String getFileDelimiter()
    {
        return StringUtil.isWindowsSystem() ? "\"" : "";
    }

    /**
     * Open the specified URL using a Web browser.
     * <p>
     * @param url URL to be opened using a Web browser (e.g.,
     *            "http://hostname:7001/dtpraAdmin/help/faq_1.html")
     * <p>
     * @throws ResourceException if opening URLs is not supported, the script
     *                           cannot be found, or the script produced output
     */
    public static void openUrl(String url)
        throws ResourceException
    {
        if (!StringUtil.isOpenUrlSupported())
        {
            throw new NotSupportedException("NO_OPEN_URL");
        }

        String script = getScript("openurl");
        String urlDelimiter = getFileDelimiter();

        String command = script + " " + urlDelimiter + url + urlDelimiter;

        CommandOutputCapture commandOutputCapture =
            new CommandOutputCapture();
        executeCommand(command, commandOutputCapture);

        String commandOutput = commandOutputCapture.toString();
        if (commandOutput.length() > 0)
        {
            throw new ResourceException(commandOutput);
        }
    }
}
