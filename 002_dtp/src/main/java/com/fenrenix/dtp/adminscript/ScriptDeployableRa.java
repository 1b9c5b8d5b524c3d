package com.fenrenix.dtp.adminscript;

import com.fenrenix.dtp.connector.StringUtil;

import java.io.File;

/**
 * Scripts used by the OpenTP Resource Adapter Administration Utility to deploy
 * the OpenTP Resource Adapter resource adapter to a J2EE Application Server.
 */
public class ScriptDeployableRa
    extends ScriptDeployableModule
{
    /**
     * The class name.
     */
    private static final String className = "ScriptDeployableRa";

    /**
     * JNDI name that will be used when the resource adapter is deployed, such
     * as the JNDI name of the JOHCA connection factory. If this is not set,
     * a default will be derived from the JOHCA resource adapter module name.
     */
    private String jndiName;

    /**
     * <code>true</code> if the JOHCA resource adapter is to be deployed to
     * a WebLogic cluster; in that case the <code>deployableModulePath</code>
     * must refer to a shared JOHCA resource adapter module (.rar) file that
     * is available to the machine where the deploy script is being executed,
     * and <code>applicationServerAdmin's</code> <code>adminHostName</code>
     * should be the fully-qualified machine name associated with the LAN
     * adapter. This flag has no effect if a WebLogic application server is
     * not being used. This is a feature for WebLogic only.
     */
    private boolean clusterDeployment;

    /**
     * Constructor.
     * <p>
     * @param deployableRaPath path to the resource adapter module file (e.g.,
     *                         .rar)
     * @param deployableRaName name of the resource adapter. If this is null,
     *                         a default name will be derived from the
     *                         <code>deployableModulePath</code>.
     * @param applicationServerAdmin meta-data about the Application Server in
     *                               which this module will be deployed
     * @param forceFlag <code>true</code> if the module should be redeployed
     *                  if already deployed; <code>false</code> if the module
     *                  should not be redeployed if already deployed
     * @param jndiName JNDI name that will be used when the resource adapter is
     *                 deployed, such as the JNDI name of the JOHCA connection
     *                 factory. If this is null, a default name will be
     *                 derived from the JOHCA resource adapter module name.
     * @param restartFlag <code>true</code> if the WebSphere domain should be
     *                    restarted; this flag is used only for WebSphere.
     * @param clusterDeployment <code>true</code> if the Resource Adapter is
     *                          being deployed to multiple application servers
     *                          in a cluster. Ignored for all app servers
     *                          except WebLogic.
     * <p>
     * @see #getDeployableModulePath
     * @see #getDeployableModuleName
     * @see #getApplicationServerAdmin
     * @see #getForceFlag
     * @see #getJndiName
     * @see #isClusterDeployment
     */
    public ScriptDeployableRa(File deployableRaPath,
                              String deployableRaName,
                              ApplicationServerAdmin applicationServerAdmin,
                              boolean forceFlag,
                              String jndiName,
                              boolean restartFlag,
                              boolean clusterDeployment)
    {
        super(deployableRaPath,
              deployableRaName,
              applicationServerAdmin,
              forceFlag,
              restartFlag);

        setJndiName(jndiName);
        setClusterDeployment(clusterDeployment);
    }

    /**
     * Get the JNDI name that will be used when the resource adapter is deployed.
     * This is the same as the JNDI name of the JOHCA connection factory. By
     * default, the JNDI name will be derived from the JOHCA resource adapter
     * module name.
     * <p>
     * @return the JNDI name
     * <p>
     * @see #setJndiName
     */
    public String getJndiName()
    {
        if (jndiName == null)
        {
            setJndiName(getDeployableModuleName());
        }

        return jndiName;
    }

    /**
     * Get the flag indicating whether the JOHCA resource adapter is to be
     * deployed to a WebLogic cluster. This flag has no effect if a WebLogic
     * application server is not being used. This is a feature for WebLogic
     * only.
     * <p>
     * @return <code>true</code> if the JOHCA resource adapter is to be deployed
     *         to a WebLogic cluster
     * <p>
     * @see #setClusterDeployment
     */
    public boolean isClusterDeployment()
    {
        return clusterDeployment;
    }

    /**
     * Set the JNDI name that will be used when the resource adapter is
     * deployed. This is used by the derived subclasses.
     * <p>
     * @param jndiName JNDI name that will be used when the resource adapter is
     *                 deployed. If this is null, a default name will be
     *                 derived from the JOHCA resource adapter module name.
     * <p>
     * @see #getJndiName
     */
    public void setJndiName(String jndiName)
    {
        this.jndiName = jndiName;
    }

    /**
     * Set the flag indicating whether the JOHCA resource adapter is to be
     * deployed to a WebLogic cluster. This flag has no effect if a WebLogic
     * application server is not being used. This is a feature for WebLogic
     * only.
     * <p>
     * @param clusterDeployment <code>true</code> if the JOHCA resource adapter
     *                          is to be deployed to a WebLogic cluster; in
     *                          that case the <code>deployableModulePath</code>
     *                          must refer to a shared JOHCA resource adapter
     *                          module (.rar) file that is available to the
     *                          machine where the deploy script is being
     *                          executed, and
     *                          <code>applicationServerAdmin's</code>
     *                          <code>adminHostName</code> should be the
     *                          fully-qualified machine name associated with
     *                          the WebLogic cluster's LAN adapter.
     * <p>
     * @see #isClusterDeployment
     */
    public void setClusterDeployment(boolean clusterDeployment)
    {
        this.clusterDeployment = clusterDeployment;
    }

    // See Javadoc comment in super class.
    @Override
    public int deploy(LinePrintable outLinePrinter)
    {
        try
        {
            ApplicationServerAdmin applicationServerAdmin =
                getApplicationServerAdmin();

            String command;
            if (applicationServerAdmin.isWebLogic())
            {
                String script = ScriptUtil.getScript("wl-deploy-ra");
                command = script +
                          " " + getDeployableModulePathAsArg() +
                          " " + applicationServerAdmin.getApplicationServerHomeDirAsArg() +
                          " " + applicationServerAdmin.getAdminHostName() +
                          " " + applicationServerAdmin.getAdminHostPort() +
                          " " + applicationServerAdmin.getAdminUserNameAsArg() +
                          " " + applicationServerAdmin.getAdminPasswordAsArg() +
                          " " + (getForceFlag() ? "Y " : "N ") +
                          getDeployableModuleName() +
                          " " + getJndiName() +
                          " " + applicationServerAdmin.getMinConnections() +
                          " " + applicationServerAdmin.getMaxConnections() +
                          " " + applicationServerAdmin.getServerAsArg() +
                          " " + (isClusterDeployment() ? "Y" : "N");
            }
            else if (applicationServerAdmin.isWebSphere())
            {
                String script = ScriptUtil.getScript("ws-deploy-ra");
                command = script +
                          " " + getDeployableModulePathAsArg() +
                          " " + applicationServerAdmin.getProfileDirAsArg() +
                          " " + applicationServerAdmin.getAdminHostName() +
                          " " + applicationServerAdmin.getAdminHostPort() +
                          " " + applicationServerAdmin.getAdminUserNameAsArg() +
                          " " + applicationServerAdmin.getAdminPasswordAsArg() +
                          " " + applicationServerAdmin.getServer() +
                          " " + (getForceFlag() ? "Y " : "N ") +
                          getDeployableModuleName() +
                          " " + getJndiName() +
                          " " + (getRestartFlag() ? "Y" : "N" ) +
                          " " + applicationServerAdmin.getMinConnections() +
                          " " + applicationServerAdmin.getMaxConnections();
            }
            else if (applicationServerAdmin.isSun())
            {
                String script = ScriptUtil.getScript("su-deploy-ra");
                command = script +
                          " " + getDeployableModulePathAsArg() +
                          " " + getDeployableModuleName() +
                          " " + getJndiName() +
                          " " + applicationServerAdmin.getApplicationServerHomeDirAsArg() +
                          " " + applicationServerAdmin.getServer() +
                          " " + applicationServerAdmin.getAdminHostName() +
                          " " + applicationServerAdmin.getAdminHostPort() +
                          " " + applicationServerAdmin.getAdminUserNameAsArg() +
                          " " + applicationServerAdmin.getAdminPasswordAsArg() +
                          " " + applicationServerAdmin.getMinConnections() +
                          " " + applicationServerAdmin.getMaxConnections();
            }
            else  // applicationServerAdmin.isJBoss()  
            {
                command = ScriptUtil.getScript("jb-deploy-ra") +
                          " " + getDeployableModulePathAsArg() +
                          " " + applicationServerAdmin.getApplicationServerHomeDirAsArg() +
                          " " + applicationServerAdmin.getServer() +
                          " " + getDeployableModuleName() +
                          " " + getJndiName() +
                          " " +
                          " " + applicationServerAdmin.getMinConnections() +
                          " " + applicationServerAdmin.getMaxConnections();
            }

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

    // See Javadoc comment in super class.
    @Override
    public int undeploy(LinePrintable outLinePrinter)
    {
        try
        {
            ApplicationServerAdmin applicationServerAdmin =
                getApplicationServerAdmin();

            String command;
            if (applicationServerAdmin.isWebLogic())
            {
                String script = ScriptUtil.getScript("wl-undeploy-ra");
                command = script + 
                          " " + getDeployableModuleName() +
                          " " + applicationServerAdmin.getApplicationServerHomeDirAsArg() +
                          " " + applicationServerAdmin.getAdminHostName() +
                          " " + applicationServerAdmin.getAdminHostPort() +
                          " " + applicationServerAdmin.getAdminUserNameAsArg() +
                          " " + applicationServerAdmin.getAdminPasswordAsArg();
            }
            else if (applicationServerAdmin.isWebSphere())
            {
                String script = ScriptUtil.getScript("ws-undeploy-ra");
                command = script +
                          " " + getDeployableModuleName() +
                          " " + applicationServerAdmin.getProfileDirAsArg() +
                          " " + applicationServerAdmin.getAdminHostName() +
                          " " + applicationServerAdmin.getAdminHostPort() +
                          " " + applicationServerAdmin.getAdminUserNameAsArg() +
                          " " + applicationServerAdmin.getAdminPasswordAsArg() +
                          " " + applicationServerAdmin.getServer() +
                          " " + (getRestartFlag() ? "Y" : "N" );
            }
            else if (applicationServerAdmin.isSun())
            {
                String script = ScriptUtil.getScript("su-undeploy-ra");
                command = script +
                          " " + getDeployableModuleName() +
                          " " + applicationServerAdmin.getApplicationServerHomeDirAsArg() +
                          " " + applicationServerAdmin.getServer() +
                          " " + applicationServerAdmin.getAdminHostName() +
                          " " + applicationServerAdmin.getAdminHostPort() +
                          " " + applicationServerAdmin.getAdminUserNameAsArg() +
                          " " + applicationServerAdmin.getAdminPasswordAsArg();
            }
            else  // applicationServerAdmin.isJBoss()  
            {
                command = ScriptUtil.getScript("jb-undeploy-ra") +
                          " " + getDeployableModuleName() +
                          " " + applicationServerAdmin.getApplicationServerHomeDirAsArg() +
                          " " + applicationServerAdmin.getServer();
            }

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
