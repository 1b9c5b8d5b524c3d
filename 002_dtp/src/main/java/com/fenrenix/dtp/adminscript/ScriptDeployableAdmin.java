/*
 * Deploys or undeploys the admin EAR at lib/dtpraAdmin.ear by picking a platform script for the
 * server type and building its argument line from the ApplicationServerAdmin settings. Each method
 * runs the command through ScriptUtil.executeCommand and returns its exit code. Any exception is
 * turned into -1, with a message sent to the printer and outputCompleted called.
 */
package com.fenrenix.dtp.adminscript;

import com.fenrenix.dtp.connector.StringUtil;

import java.io.File;

/**
 * Scripts used by the OpenTP Resource Adapter Administration Utility to deploy
 * the OpenTP Resource Adapter admin application to a J2EE Application Server.
 */
public class ScriptDeployableAdmin
    extends ScriptDeployableModule
{
    /**
     * The class name.
     */
    private static final String className = "ScriptDeployableAdmin";

    /**
     * Constructor.
     * <p>
     * @param applicationServerAdmin meta-data about the Application Server in
     *                               which this module will be deployed
     * @param restartFlag <code>true</code> if the WebSphere domain should be
     *                    restarted
     */
    public ScriptDeployableAdmin(ApplicationServerAdmin applicationServerAdmin,
                                 boolean restartFlag)
    {
        // The module name is always given as "dtpraAdmin", so getDeployableModuleName never
        // derives one from the path. The restart flag is stored, but neither deploy nor undeploy
        // here reads it.
        super(new File("lib", "dtpraAdmin.ear"),
              "dtpraAdmin",
              applicationServerAdmin,
              true,                 // force re-deploy
              restartFlag );        // WebSphere domain restart
    }

    // See Javadoc comment in super class.
    @Override
    public int deploy(LinePrintable outLinePrinter)
    {
        // Any NullPointerException while the command is built, such as from a null
        // applicationServerAdmin, is reported as the generic "required attribute not set" message.
        try
        {
            ApplicationServerAdmin applicationServerAdmin =
                getApplicationServerAdmin();

            String command;
            // The checks run in the order WebLogic, WebSphere, Sun. Any other server type falls
            // through to the JBoss script.
            if (applicationServerAdmin.isWebLogic())
            {
                // getScript throws a ResourceException when the script file is missing, which the
                // generic catch below reports. On UNIX the returned command is already prefixed
                // with the stderr redirect wrapper.
                String script = ScriptUtil.getScript("wl-deploy-admin");
                command = script +
                          " " + applicationServerAdmin.getApplicationServerHomeDirAsArg() +
                          " " + applicationServerAdmin.getAdminHostName() +
                          " " + applicationServerAdmin.getAdminHostPort() +
                          " " + applicationServerAdmin.getAdminUserNameAsArg() +
                          " " + applicationServerAdmin.getAdminPasswordAsArg();
            }
            else if (applicationServerAdmin.isWebSphere())
            {
                String script = ScriptUtil.getScript("ws-deploy-admin");

                // WebSphere takes the profile directory instead of the home directory, plus the
                // server and a force flag. Because getForceFlag always returns true, the last
                // argument is always "Y " with a trailing space.
                command = script +
                          " " + applicationServerAdmin.getProfileDirAsArg() +
                          " " + applicationServerAdmin.getAdminHostName() +
                          " " + applicationServerAdmin.getAdminHostPort() +
                          " " + applicationServerAdmin.getAdminUserNameAsArg() +
                          " " + applicationServerAdmin.getAdminPasswordAsArg() +
                          " " + applicationServerAdmin.getServer() +
                          " " + (getForceFlag() ? "Y " : "N ");
            }
            else if (applicationServerAdmin.isSun())
            {
                String script = ScriptUtil.getScript("su-deploy-admin");

                // For Sun the server argument comes before host and port, unlike the WebLogic
                // order, so the scripts' positional parameters must match this order.
                command = script +
                          " " + applicationServerAdmin.getApplicationServerHomeDirAsArg() +
                          " " + applicationServerAdmin.getServer() +
                          " " + applicationServerAdmin.getAdminHostName() +
                          " " + applicationServerAdmin.getAdminHostPort() +
                          " " + applicationServerAdmin.getAdminUserNameAsArg() +
                          " " + applicationServerAdmin.getAdminPasswordAsArg();
            }
            else // applicationServerAdmin.isJBoss()  
            {
                String script = ScriptUtil.getScript("jb-deploy-admin");
                // JBoss gets no port or credentials, only the home directory, host name and
                // server.
                command = script +
                                " " + applicationServerAdmin.getApplicationServerHomeDirAsArg() +
                                " " + applicationServerAdmin.getAdminHostName() +
                                " " + applicationServerAdmin.getServer();
            }

            // executeCommand already calls outputCompleted and returns -1 if the launch fails, so
            // every path out of this method signals completion exactly once.
            return ScriptUtil.executeCommand(command, outLinePrinter);
        }
        catch (NullPointerException npe)
        {
            outLinePrinter.println(StringUtil.getMessage("ADM_REQ_ATTR_NOT_SET"));
            // This matches executeCommand, so a printer waiting for completion is released on the
            // error path too.
            outLinePrinter.outputCompleted();
            return -1;
        }
        catch (Exception ex)
        {
            // For a missing script this prints the ADM_SCRIPT_NOT_FOUND text carried by the
            // ResourceException from getScript.
            outLinePrinter.println(ex.getMessage());
            outLinePrinter.outputCompleted();
            return -1;
        }
    }

    // See Javadoc comment in super class.
    @Override
    public int undeploy(LinePrintable outLinePrinter)
    {
        try
        {
            ApplicationServerAdmin applicationServerAdmin =
                getApplicationServerAdmin();

            String command;
            // The same four-way dispatch as deploy, with the undeploy scripts. The admin module
            // name is not passed, so the scripts must identify the application themselves.
            if (applicationServerAdmin.isWebLogic())
            {
                String script = ScriptUtil.getScript("wl-undeploy-admin");

                command = script +
                          " " + applicationServerAdmin.getApplicationServerHomeDirAsArg() +
                          " " + applicationServerAdmin.getAdminHostName() +
                          " " + applicationServerAdmin.getAdminHostPort() +
                          " " + applicationServerAdmin.getAdminUserNameAsArg() +
                          " " + applicationServerAdmin.getAdminPasswordAsArg();
            }
            else if (applicationServerAdmin.isWebSphere())
            {
                String script = ScriptUtil.getScript("ws-undeploy-admin");

                // Unlike the WebSphere deploy, this passes no server and no force flag.
                command = script + 
                          " " + applicationServerAdmin.getProfileDirAsArg() +
                          " " + applicationServerAdmin.getAdminHostName() +
                          " " + applicationServerAdmin.getAdminHostPort() +
                          " " + applicationServerAdmin.getAdminUserNameAsArg() +
                          " " + applicationServerAdmin.getAdminPasswordAsArg();
            }
            else if (applicationServerAdmin.isSun())
            {
                String script = ScriptUtil.getScript("su-undeploy-admin");

                command = script +
                          " " + applicationServerAdmin.getApplicationServerHomeDirAsArg() +
                          " " + applicationServerAdmin.getServer() +
                          " " + applicationServerAdmin.getAdminHostName() +
                          " " + applicationServerAdmin.getAdminHostPort() +
                          " " + applicationServerAdmin.getAdminUserNameAsArg() +
                          " " + applicationServerAdmin.getAdminPasswordAsArg();
            }
            else
            {
                String script = ScriptUtil.getScript("jb-undeploy-admin");
                // JBoss undeploy passes only the home directory and server, with no host name,
                // unlike the JBoss deploy.
                command = script +
                                  " " + applicationServerAdmin.getApplicationServerHomeDirAsArg() +
                                  " " + applicationServerAdmin.getServer();
            }

            // The return value is the script's own exit code, so a non-zero value can come from
            // the script as well as from the -1 launch failure.
            return ScriptUtil.executeCommand(command, outLinePrinter);
        }
        catch (NullPointerException npe)
        {
            outLinePrinter.println(StringUtil.getMessage("ADM_REQ_ATTR_NOT_SET"));
            outLinePrinter.outputCompleted();
            return -1;
        }
        catch (Exception ex)
        {
            outLinePrinter.println(ex.getMessage());
            outLinePrinter.outputCompleted();
            return -1;
        }
    }
}
