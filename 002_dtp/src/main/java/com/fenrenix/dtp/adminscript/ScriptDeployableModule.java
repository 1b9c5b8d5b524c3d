package com.fenrenix.dtp.adminscript;

import com.fenrenix.dtp.connector.StringUtil;

import java.io.File;

/**
 * Scripts used by the OpenTP Resource Adapter Administration Utility to deploy
 * an OpenTP Resource Adapter module (either the OpenTP Resource Adapter .rar
 * file or the OpenTP Resource Adapter admin .ear file) to a J2EE Application
 * Server.
 */
public abstract class ScriptDeployableModule
{
    /**
     * The class name.
     */
    private static final String className = "ScriptDeployableModule";

    /**
     * Path to the deployable module (e.g., RAR or EAR).
     */
    private File deployableModulePath;

    /**
     * Derived (e.g., from <code>deployableModulePath</code>) name of the
     * deployable module.
     */
    private String deployableModuleName;

    /**
     * Meta-data about the target Application Server where the deployable
     * module will be deployed.
     */
    private ApplicationServerAdmin applicationServerAdmin;

    /**
     * <code>true</code> if the module should be redeployed if already
     * deployed; <code>false</code> if the module should not be redeployed if
     * already deployed.
     */
    private boolean forceFlag;

    /**
     * <code>true</code> if the WebSphere domain should be restarted; this
     * flag is not passed to the WebSphere script for deploying an EAR file.
     * App server domain restart is supported only by WebSphere.
     */
    private boolean restartFlag;

    /**
     * Constructor.
     * <p>
     * @param deployableModulePath path to the deployable module file (e.g.,
     *                             .rar)
     * @param deployableModuleName name of the deployable module; if this is
     *                             null, a default name is derived from the
     *                             <code>deployableModulePath</code> when
     *                             needed.
     * @param applicationServerAdmin meta-data about the Application Server in
     *                               which this module will be deployed
     * @param forceFlag <code>true</code> if the module should be redeployed
     *                  if already deployed; <code>false</code> if the module
     *                  should not be redeployed if already deployed
     * @param restartFlag <code>true</code> if the WebSphere domain should be
     *                    restarted; this flag is used only when deploying an
     *                    resource adapter module and then only for WebSphere.
     *                    This flag is not passed to the WebSphere script for
     *                    deploying an EAR file.
     * <p>
     * @see #getDeployableModulePath
     * @see #getApplicationServerAdmin
     * @see #getForceFlag
     * @see #getRestartFlag
     */
    protected ScriptDeployableModule(File deployableModulePath,
                                     String deployableModuleName,
                                     ApplicationServerAdmin applicationServerAdmin,
                                     boolean forceFlag,
                                     boolean restartFlag)
    {
        setDeployableModulePath(deployableModulePath);
        setDeployableModuleName(deployableModuleName);
        setApplicationServerAdmin(applicationServerAdmin);
        setForceFlag(forceFlag);
        setRestartFlag(restartFlag);
    }

    /**
     * Get the path to the deployable module; in the context of an OpenTP
     * resource adapter, this is a .rar file.
     * <p>
     * @return the path to the deployable module
     * <p>
     * @see #setDeployableModulePath
     * @see #getDeployableModulePathAsArg
     */
    public File getDeployableModulePath()
    {
        return deployableModulePath;
    }

    /**
     * Shortcut for
     * <code>ScriptUtil.getFileDelimiter() + getDeployableModulePath().getAbsolutePath() + ScriptUtil.getFileDelimiter()</code>.
     * <p>
     * @return shortcut for
     *         <code>ScriptUtil.getFileDelimiter() + getDeployableModulePath().getAbsolutePath() + ScriptUtil.getFileDelimiter()</code>
     * <p>
     * @see #setDeployableModulePath
     */
    public String getDeployableModulePathAsArg()
    {
        String fileDelim = ScriptUtil.getFileDelimiter();
        return fileDelim + getDeployableModulePath().getAbsolutePath() + fileDelim;
    }

    /**
     * Get the name of the deployable module (either the OpenTP resource
     * adapter or OpenTP admin application). By default, the name will be
     * derived from the deployable module path. There are scripts that take a
     * module name argument.
     * <p>
     * @return the name of the deployable module
     * <p>
     * @see #setDeployableModuleName
     */
    public String getDeployableModuleName()
    {
        if (deployableModuleName == null)
        {
            String fullDeployableModulePath = getDeployableModulePath().getAbsolutePath();
            String lastPart = StringUtil.getLastComponent(fullDeployableModulePath, File.separatorChar );
            String baseName = lastPart.replaceAll("\\.[jJeErRwW][aA][rR]$", "");
            setDeployableModuleName(baseName);
        }

        return deployableModuleName;
    }

    /**
     * Get the meta-data about the target Application Server where this
     * deployable module will be deployed.
     * <p>
     * @return the meta-data about the target Application Server
     * <p>
     * @see #setApplicationServerAdmin
     */
    public ApplicationServerAdmin getApplicationServerAdmin()
    {
        return applicationServerAdmin;
    }

    /**
     * Get the force flag. This flag is only useful for subclasses that
     * actually perform deploys. Force means, "re-deploy if it's already
     * deployed." Re-deploy is currently always forced, regardless of the
     * flag that was set.
     * <p>
     * @return always <code>true</code>
     * <p>
     * @see #setForceFlag
     */
    public boolean getForceFlag()
    {
        return true;
    }

    /**
     * Get the restart flag. This flag is only useful for subclasses that
     * actually perform resource adapter deploys, and then only for WebSphere.
     * For all other cases it is ignored. The flag indicates whether the
     * WebSphere domain should be restarted after the resource adapter is
     * deployed.
     * <p>
     * @return <code>true</code> if the WebSphere domain should be restarted
     *         after the resource adapter is deployed
     * <p>
     * @see #setRestartFlag
     */
    public boolean getRestartFlag()
    {
        return restartFlag;
    }

    /**
     * Set the path to the deployable module. This is used by derived
     * subclasses.
     * <p>
     * @param deployableModulePath path to the deployable module (e.g., a .rar
     *                             file)
     * <p>
     * @see #getDeployableModulePath
     */
    public void setDeployableModulePath(File deployableModulePath)
    {
        this.deployableModulePath = deployableModulePath;
    }

    /**
     * Set the name of the deployable module. This is used by derived
     * subclasses.
     * <p>
     * @param deployableModuleName name of the deployable module
     * <p>
     * @see #getDeployableModuleName
     */
    public void setDeployableModuleName(String deployableModuleName)
    {
        this.deployableModuleName = deployableModuleName;
    }

    /**
     * Set the meta-data about the target Application Server where this
     * deployable module will be deployed.
     * <p>
     * @param applicationServerAdmin meta-data about the target Application
     *                               Server where this deployable module will
     *                               be deployed
     * <p>
     * @see #getApplicationServerAdmin
     */
    public void setApplicationServerAdmin(ApplicationServerAdmin
                                          applicationServerAdmin)
    {
        this.applicationServerAdmin = applicationServerAdmin;
    }

    /**
     * Set the force flag. This is used by the derived subclasses.
     * <p>
     * @param forceFlag <code>true</code> if the module should be redeployed
     *                  if already deployed; <code>false</code> if the module
     *                  should not be redeployed if already deployed
     * <p>
     * @see #getForceFlag
     */
    public void setForceFlag(boolean forceFlag)
    {
        this.forceFlag = forceFlag;
    }

    /**
     * Set the restart flag. This flag is only useful for subclasses that
     * actually perform resource adapter deploys, and then only for WebSphere.
     * For all other cases it is ignored. The flag indicates whether the
     * WebSphere domain should be restarted after the resource adapter is
     * deployed.
     * <p>
     * @param restartFlag <code>true</code> if the WebSphere domain should be
     *                    restarted after the resource adapter is deployed
     * <p>
     * @see #getRestartFlag
     */
    public void setRestartFlag(boolean restartFlag)
    {
        this.restartFlag = restartFlag;
    }

    /**
     * Deploy the application module.
     * <p>
     * @param outLinePrinter to log output to
     * <p>
     * @return the script exit code
     */
    public abstract int deploy(LinePrintable outLinePrinter);

    /**
     * Undeploy the application module.
     * <p>
     * @param outLinePrinter to log output to
     * <p>
     * @return the script exit code
     */
    public abstract int undeploy(LinePrintable outLinePrinter);
}
