package com.fenrenix.dtp.adminscript;

import com.fenrenix.dtp.connector.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.Properties;
import java.util.TreeSet;

import javax.resource.ResourceException;

/**
 * Holds the admin connection settings for one of four application server types. Defaults are
 * filled in at construction from the local host name, a search of usual installation directories
 * and, for WebSphere, the chosen profile's wsadmin.properties.
 */
public class ApplicationServerAdmin implements Serializable 
{
    //--------------------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------------------

    // Name of this class
    private static final String className = "ApplicationServerAdmin";   
    
    /** WebLogic application server */
    private static final int WEBLOGIC_APPLICATION_SERVER = 1;

    /** WebSphere application server */
    private static final int WEBSPHERE_APPLICATION_SERVER = 2;

    /** JBoss application server */
    private static final int JBOSS_APPLICATION_SERVER = 3;
    
    /** Sun application server - glassfish */
    private static final int SUN_APPLICATION_SERVER = 4;

    //--------------------------------------------------------------------------
    // State
    //--------------------------------------------------------------------------

    /** WebLogic, WebSphere, JBoss or Sun - one of the constants above. */
    private final int applicationServerType;

    /** Application Server installation directory
     * <ul>
     *   <li>WebLogic: install dir
     *   <li>WebSphere: appserver dir (for profile, see profileName)
     *   <li>Sun: install dir
     * </ul>
     */
    private File applicationServerHomeDir;
    
    /**
     * Application server administrator will run on this host
     * 
     * <ul>
     *   <li>WebLogic: host running admin server
     *   <li>WebSphere: local host, or the host from wsadmin.properties
     *   <li>Sun: admin host
     * </ul>
     */
    private String adminHostName;
    
    /** Port for admin administrator */
    private int adminHostPort;
    
    /** Username for admin administrator */
    private String adminUserName;
    
    /** User password for admin administrator */
    private String adminPassword;
    
    /** 
     * Name of the application server (running under WebSphere, or
     * the SUN domain).
     */
    private String server;

    /** 
     * Name of the WebSphere profile, or empty (running under SUN or 
     * WebLogic).
     */
    private String profileName;

    /** 
     * Array form of profileNames
     */
    private String [] profileNameArray;

    /** Java connection pool minimum size */
    private int minConnections;
    
    /** Java connection pool maximum size */
    private int maxConnections;
    
    /** 
     * Indicates whether the returned instance of this class will
     * be used from a resource adapter deployment, as opposed to
     * from a JCA managed connection factory.
     */
    private final boolean forRaDeployment;
    
    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------

    /**
     * static factory method - creates an instance for which isWebLogic()
     * will return true.
     * 
     * @param forRaDeployment true if instance will be used for a resource
     *        adapter deployment (as opposed to a managed connection factory)
     */
    public static ApplicationServerAdmin createForWebLogic(
                boolean forRaDeployment)
    {
        return new ApplicationServerAdmin( WEBLOGIC_APPLICATION_SERVER, 
                                            forRaDeployment );
    }
    
    /**
     * static factory method - creates an instance for which isWebSphere()
     * will return true.
     * 
     * @param forRaDeployment true if instance will be used for a resource
     *        adapter deployment (as opposed to a managed connection factory)
     */
    public static ApplicationServerAdmin createForWebSphere(
                boolean forRaDeployment)
    {
        return new ApplicationServerAdmin( WEBSPHERE_APPLICATION_SERVER, 
                                            forRaDeployment );
    }    
    
    /**
     * static factory method - creates an instance for which isJboss()
     * will return true.
     * 
     * @param forRaDeployment true if instance will be used for a resource
     *        adapter deployment (as opposed to a managed connection factory)
     */
	public static ApplicationServerAdmin createForJboss(boolean forRaDeployment)
	{
		return new ApplicationServerAdmin(JBOSS_APPLICATION_SERVER, forRaDeployment);
	}
	
	   
    /**
     * static factory method - creates an instance for which isSun()
     * will return true.
     * 
     * @param forRaDeployment true if instance will be used for a resource
     *        adapter deployment (as opposed to a managed connection factory)
     */
    public static ApplicationServerAdmin createForSun(boolean forRaDeployment)
    {
        return new ApplicationServerAdmin( SUN_APPLICATION_SERVER, 
                                            forRaDeployment);
    } 

    
    /**
     * Constructs the application server administration bean.
     * 
     * @param applicationServerType one of the constants
     *                  WEBLOGIC_APPLICATION_SERVER, WEBSPHERE_APPLICATION_SERVER,
     *                  JBOSS_APPLICATION_SERVER or SUN_APPLICATION_SERVER.
     * @param forRaDeployment true if instance will be used for a resource
     *        adapter deployment (as opposed to a managed connection factory)
     */
    protected ApplicationServerAdmin( int applicationServerType,
                                       boolean forRaDeployment )
    {
        // The type and forRaDeployment must be assigned before anything below runs.
        // getDefaultApplicationServerHomeDir, isValidApplicationServerHomeDir and getProfileNames
        // all branch on them, so assigning them later would pick the wrong directory list and the
        // wrong default profile.
        this.applicationServerType = applicationServerType;
        this.forRaDeployment = forRaDeployment;

        try
        {
            InetAddress myAddress = InetAddress.getLocalHost();
            String hostName = myAddress.getHostName();
            // Only the first label of the host name is kept: "alpha.beta.gamma" becomes "alpha".
            int index = hostName.indexOf('.');
            if (index != -1)
                hostName = hostName.substring( 0, index );
            
            setAdminHostName( hostName );
        }
        catch (Exception ex)
        {
            // getLocalHost throws UnknownHostException when the local name cannot be resolved, and
            // "localhost" is used instead.
            setAdminHostName( "localhost" );
        }
        
        // This must follow the host name step and come before the switch. For WebSphere it ends in
        // setProfileName, which sets server and port and may replace the local host name with
        // com.ibm.ws.scripting.host from wsadmin.properties. For Sun, getDefaultSunAdminPort reads
        // the home directory set here.
        setApplicationServerHomeDir( getDefaultApplicationServerHomeDir() );
        
        // A type that matches no case leaves the port and both pool sizes at 0, and leaves user
        // name, password and server null, since no setter runs for them.
        switch (applicationServerType)
        {
            case WEBLOGIC_APPLICATION_SERVER:
                setAdminHostPort( 7001 );
                setAdminUserName( "weblogic" );
                setAdminPassword( "" );
                setServer( "" );
                setMinConnections( 1 );
                setMaxConnections( 50 );
                break;
                
            // Port and server are not set in this case because setProfileName already set them
            // during setApplicationServerHomeDir above. Setting them here would discard the values
            // read from the profile's wsadmin.properties.
            case WEBSPHERE_APPLICATION_SERVER:
				try {
					// System.getProperty throws SecurityException when a security manager denies
					// access. A null result is turned into "" by setAdminUserName.
					setAdminUserName( System.getProperty("user.name") );
				} catch (Exception ex ) {
					setAdminUserName( "" );
				}
                setAdminPassword( "" );
                setMinConnections( 1 );
                setMaxConnections( 10 );
                break;
                
            case JBOSS_APPLICATION_SERVER:
                setAdminHostPort( 1099 );
                try {
                    setAdminUserName( System.getProperty("user.name") );
                } catch (Exception ex ) {
                    setAdminUserName( "" );
                }
                setAdminPassword( "" );
                setServer( "default" );
                setMinConnections( 1 );
                setMaxConnections( 20 );
                break;
            
            case SUN_APPLICATION_SERVER:
                setAdminHostPort( getDefaultSunAdminPort() );
                setAdminUserName( "admin" );
                setAdminPassword( "" );
                setServer( "server" );
                setMinConnections( 8 );
                setMaxConnections( 32 );
                break;
        } 
    }

    //--------------------------------------------------------------------------
    // Getters
    //--------------------------------------------------------------------------
    
    /**
     * Returns whether application server is WebLogic
     * @return true if application server is WebLogic
     */
    public boolean isWebLogic()
    {
        return applicationServerType == WEBLOGIC_APPLICATION_SERVER;
    }
    
    /**
     * Returns whether application server is WebSphere
     * @return true if application server is WebSphere
     */
    public boolean isWebSphere()
    {
        return applicationServerType == WEBSPHERE_APPLICATION_SERVER;
    }
    
    /**
     * Returns whether application server is JBoss
     * @return true if application server is JBoss
     */
    public boolean isJboss()
    {
        return applicationServerType == JBOSS_APPLICATION_SERVER;
    }
    
    /**
     * Returns whether application server is Sun
     * @return true if application server is Sun
     */
    public boolean isSun()
    {
        return applicationServerType == SUN_APPLICATION_SERVER;
    }
        
    /**
     * Returns the Application Server installation directory
     * <ul>
     *   <li>WebLogic: install dir
     *   <li>WebSphere: appserver dir (for profile, see getProfileName())
     *   <li>SUN: install dir
     * </ul>
     * @return Application Server installation directory
     */
    public File getApplicationServerHomeDir()
    {
        return applicationServerHomeDir;
    }

    /**
     * Returns the Application Server installation directory
     * returned as a nice string (file delimiter at both ends) to make it 
     * easy to add quotation marks around it.
     * @return Application Server installation directory as nice string
     * @see #getApplicationServerHomeDir
     */
    public String getApplicationServerHomeDirAsArg()
    {
        // The absolute path is wrapped in ScriptUtil's delimiter at both ends so that callers can
        // replace the delimiter with quotation marks.
        String fileDelim = ScriptUtil.getFileDelimiter();
        return fileDelim + getApplicationServerHomeDir().getAbsolutePath() +
            fileDelim;
    }

    /**
     * Returns the host name for the application server administrator.
     * <ul>
     *   <li>WebLogic: host running admin server
     *   <li>WebSphere: local host, or the host from wsadmin.properties
     *   <li>SUN: admin host
     * </ul>
     * @return host name for the application server administrator
     */
    public String getAdminHostName()
    {
        return adminHostName;
    }

    /**
     * Returns the port number for the Application Server Admin host
     * <ul>
     *   <li>WebLogic: 7001
     *   <li>WebSphere: port from wsadmin.properties, otherwise 8880
     *   <li>JBoss: 1099
     *   <li>SUN: 4848 if the installation contains lib/javaee.jar or is
     *       not a valid installation, otherwise 4849
     * </ul>
     * @return port number for the application server administrator.
     */
    public int getAdminHostPort()
    {
        return adminHostPort;
    }

    /**
     * Returns the user name for the application server administrator.
     * <ul>
     *   <li>WebLogic: "weblogic" by default
     *   <li>WebSphere: from system property user.name
     *   <li>JBoss: from system property user.name
     *   <li>SUN: "admin" by default
     * </ul>
     * @return user name for the application server administrator
     */
    public String getAdminUserName()
    {
        return adminUserName;
    }

    /**
     * Returns user name for the application server administrator
     * returned for use as a script argument. This will be:<br>
     * - "none" if null or empty<br>
     * - enclosed in double quotes if it contains a space<br>
     * - the unmodified admin user name in all other cases.
     * @return user name for the application server administrator
     * @see #getAdminUserName
     */
    public String getAdminUserNameAsArg()
    {
        // The setters store "" for null, so null is seen only when the field was never set. "none"
        // stands in for an empty value. A name with a space is quoted: app admin becomes "app
        // admin".
        if (adminUserName == null)
        {
            return "none";
        }
        else if (adminUserName.length() == 0)
        {
            return "none";
        }
        else if (adminUserName.indexOf(' ') != -1)
        {
            return '"' + adminUserName + '"';
        }
        else
        {
            return adminUserName;
        }
    }

    /**
     * Returns the user password for the application server administrator.
     * <ul>
     *   <li>WebLogic: "" by default
     *   <li>WebSphere: "" by default
     *   <li>SUN: "" by default
     * </ul>
     * @return user password for the application server administrator
     */
    public String getAdminPassword()
    {
        return adminPassword;
    }
        
    /**
     * Returns user password for the application server administrator
     * returned for use as a script argument. This will be:<br>
     * - "none" if null or empty<br>
     * - the unmodified admin password in all other cases.
     * @return user password for the application server administrator
     * @see #getAdminPassword
     */
    public String getAdminPasswordAsArg()
    {
        // Unlike the user name, the password is returned unquoted even when it contains a space.
        if (adminPassword == null)
        {
            return "none";
        }
        else if (adminPassword.length() == 0)
        {
            return "none";
        }
        else
        {
            return adminPassword;
        }
    }

    /**
     * Returns the name of the application server (running under WebSphere)
     * @return name of the application server
     */
    public String getServer()
    {
        return server;
    }

    /**
     * Returns name of the application server for use as an argument to a
     * script.
     * @return name of the application server
     * @see #getServer
     */
    public String getServerAsArg()
    {
        // Null and empty both map to "none", as for the other script arguments.
        if (server == null)
        {
            return "none";
        }
        else if (server.length() == 0)
        {
            return "none";
        }
        else
        {
            return server;
        }
    }


    /**
     * Returns the name of the WebSphere profile that contains the server.
     * Used only with WebSphere.
     * @return name of the WebSphere profile
     */
    public String getProfileName()
    {
        return profileName;
    }

    /**
     * Returns the profile names array
     * @return the profile names array
     */
    public String [] getProfileNameArray()
    {
        return profileNameArray;
    }


    /**
     * Returns the WebSphere profile directory.
     * Used only with WebSphere.
     * @return WebSphere profile directory
     */
    public File getProfileDir()
    {
        return getProfileDirFromName( getProfileName() );
    }

    /**
     * Returns the WebSphere profile directory that contains the server
     * formatted as an argument to a script.
     * Used only with WebSphere.
     * @return WebSphere profile directory, formatted as an argument to a script
     */
    public String getProfileDirAsArg()
    {
        String fileDelim = ScriptUtil.getFileDelimiter();
        // With a null profile name this is the profiles directory, as getProfileDirFromName
        // returns for null.
        return fileDelim + getProfileDir().getAbsolutePath() +
            fileDelim;
    }

    /**
     * Returns the connection pool minimum size.
     * @return connection pool minimum size
     */
    public int getMinConnections()
    {
        return minConnections;
    }

    /**
     * Returns the connection pool maximum size.
     * @return connection pool maximum size
     */
    public int getMaxConnections()
    {
        return maxConnections;
    }


    //----------------------------------------------------------------------
    // The following methods essentially encapsulate knowledge of what does
    // and doesn't go in an application server installation home directory.
    // There are no hard and fast rules regarding whether a directory is a
    // valid one; the following is at *least* a sanity check. A boolean
    // check is provided, as well as a method that checks the directory and
    // throws a descriptive exception.
    //----------------------------------------------------------------------

    /**
     * Validates the application server installation directory
     * <ul>
     *   <li>WebLogic: server/bin/setWLSEnv.sh, .cmd or .bat exists
     *   <li>WebSphere: profiles contains at least one valid profile
     *   <li>JBoss: bin/run.sh, .bat or .cmd exists
     *   <li>SUN: bin/asadmin, asadmin.bat or asadmin.cmd exists
     * </ul>
     * @param applicationServerHomeDir installation directory 
     * @throws ResourceException if the application server installation 
     * 						directory is not valid.
     */
    public void validateApplicationServerHomeDir( File applicationServerHomeDir )
    	throws ResourceException
    {
        // Checks the directory passed in rather than the stored one, and stores nothing.
        if (!isValidApplicationServerHomeDir( applicationServerHomeDir ))
        {
            String messageId;
        	// Any type that is not WebLogic, WebSphere or Sun reports the JBoss message id.
        	if (isWebLogic())
        	    messageId = "ADM_BAD_WEBLOGIC_HOME_DIR";
        	else if (isWebSphere())
        	    messageId = "ADM_BAD_WEBSPHERE_HOME_DIR";
        	else if (isSun())
        	    messageId = "ADM_BAD_SUN_HOME_DIR";
        	else
                messageId = "ADM_BAD_JBOSS_HOME_DIR";
            
            String message = StringUtil.getMessage( messageId, 
            								applicationServerHomeDir.getAbsolutePath() );
            ResourceException re = new ResourceException( message, messageId );
            throw re;
        }
    }
    
    //--------------------------------------------------------------------------
    // Setters
    //--------------------------------------------------------------------------
    

    /**
     * Sets the Application Server installation directory
     * <ul>
     *   <li>WebLogic: install dir
     *   <li>WebSphere: appserver dir (for profile, see setProfileName()
     *   <li>SUN: install dir
     * </ul>
     * @param applicationServerHomeDir Application Server installation directory
     */
    public void setApplicationServerHomeDir( File applicationServerHomeDir )
    {
        this.applicationServerHomeDir = applicationServerHomeDir;

        TreeSet<String> profileNames = new TreeSet<>();
        String defaultProfileName = 
            getProfileNames( applicationServerHomeDir, profileNames );

        // TreeSet keeps the names unique and ascending, so the array is sorted. It is rebuilt on
        // every call for every server type, not only for WebSphere.
        profileNameArray = (String []) profileNames.toArray( new String[0] );

        // If we're running under WebSphere, set profile name to the default
        // profile name.
        if (isWebSphere())
            setProfileName( defaultProfileName );
    }

    /**
     * Sets the host name for the application server administrator.
     * <ul>
     *   <li>WebLogic: host running admin server
     *   <li>WebSphere: admin host
     *   <li>SUN: admin host
     * </ul>
     * @param adminHostName host name for the application server administrator
     */
    public void setAdminHostName( String adminHostName )
    {
        // Null becomes "", and surrounding spaces are removed before storing.
        if (adminHostName == null)
            this.adminHostName = "";
        else
            this.adminHostName = adminHostName.trim();
    }

    /**
     * Sets the port number for the application server administrator.
     * <ul>
     *   <li>WebLogic: port number for the admin server
     *   <li>WebSphere: scripting port
     *   <li>SUN: port number for the admin interface
     * </ul>
     * @param adminHostPort port number for the application server administrator
     */
    public void setAdminHostPort( int adminHostPort )
    {
        this.adminHostPort = adminHostPort;
    }

    /**
     * Sets the user name for the application server administrator.
     * <ul>
     *   <li>WebLogic:  user name for application server administrator
     *   <li>WebSphere: user name for application server administrator
     *   <li>SUN: user name for application server administrator (usually "admin")
     * </ul>
     * @param adminUserName user name for the application server administrator
     */
    public void setAdminUserName( String adminUserName )
    {
        // Null is stored as "", and surrounding spaces are removed: " admin " becomes "admin".
        if (adminUserName == null)
            this.adminUserName = "";
        else
            this.adminUserName = adminUserName.trim();
    }


    /**
     * Sets the user password for the application server administrator.
     * <ul>
     *   <li>WebLogic: user password for application server administrator
     *   <li>WebSphere: user password for application server administrator
     *   <li>SUN: user password for application server administrator (
     *        usually "")
     * </ul>
     * @param adminPassword user password for the application server administrator
     */
    public void setAdminPassword( String adminPassword )
    {
        // Leading and trailing spaces are trimmed from the password as well, so a password that
        // begins or ends with a space is stored without it.
        if (adminPassword == null)
            this.adminPassword = "";
        else
            this.adminPassword = adminPassword.trim();
    }


    /**
     * Sets the name of the application server 
     * <ul>
     *   <li>WebLogic: usually ""
     *   <li>WebSphere: dmgr or server1, depending on the profile
     *   <li>SUN: the domain name (usually "server")
     * </ul>
     * @param server the name of the application server 
     */
    public void setServer( String server )
    {
        // Null is stored as "", so getServerAsArg yields "none" for it.
        if (server == null)
            this.server = "";
        else
            this.server = server.trim();
    }


    /**
     * Validates the name of the WebSphere profile that contains the server.
     * Used only with WebSphere.
     * @param profileName the name of the WebSphere profile.
     * @throws ResourceException if the profile directory is not valid.
     */
    public void validateProfileName( String profileName )
        throws ResourceException
    {
        // Checks only that properties/server.policy exists under the profile. It neither sets the
        // profile nor touches server, port or host.
        File profileDir = 
            getProfileDirFromName( profileName );

        if (!isValidProfileDir( profileDir ))
        {
            String message = StringUtil.getMessage( "ADM_BAD_WEBSPHERE_PROFILE_DIR",
                                                     profileDir.getAbsolutePath() );
            ResourceException re =
                new ResourceException( message, "ADM_BAD_WEBSPHERE_PROFILE_DIR" );
            throw re;
        }
    }

    
    /**
     * Sets the name of the WebSphere profile that contains the server.
     * Used only with WebSphere.
     * It also sets the server (application server)
     * field to dmgr if the profile contains a Deployment Manager, or server1
     * otherwise; the server name may be edited at any time later by the user. 
     * @param profileName the name of the WebSphere profile.
     */
    public void setProfileName( String profileName )
    {
        // profileName may be null when no valid profile was found. getProfileDirFromName then
        // returns the profiles directory itself, so the checks below look in profiles/bin and
        // profiles/properties.
        this.profileName = profileName;

        File profileDir =
            getProfileDirFromName( profileName );

        // The server name is overwritten on every call, replacing any name set before. Call
        // setServer after this method to keep a custom name.
        if (isDeploymentManagerProfileDir( profileDir ))
            setServer( "dmgr" );
        else
            setServer( "server1" );

        File propertiesDir = new File( profileDir, "properties" );
        File wsadminPropertiesFile = 
            new File( propertiesDir, "wsadmin.properties" );

        // Read failures are ignored, and the steps below treat every missing key as unset.
        FileInputStream fis = null;
        Properties wsadminProperties = new Properties();
        try
        {
            fis = new FileInputStream( wsadminPropertiesFile );
            wsadminProperties.load( fis );
        }
        catch (Exception ex)
        {
            // If file does not exist or can't be read, revert to defaults.
        }        
        finally 
        {
            if (fis != null)
            {
                try
                {
                    // A failure to close is ignored because the properties have already been read.
                    fis.close();
                }
                catch (Exception e2) {}
            }
        }

        // The port is always reset here. A missing property makes parseInt(null) throw
        // NumberFormatException, and so does a non-numeric value; both give 8880. A value of
        // "8879" gives 8879.
        try
        {
            String portString = wsadminProperties.getProperty(
                "com.ibm.ws.scripting.port" );
            setAdminHostPort( Integer.parseInt( portString ) );
        }
        catch (Exception ex)
        {
            // If port is not set in the wsadmin.properties file, assume 8880.
            setAdminHostPort( 8880 );
        }

        // The host name is replaced only when the property is present. Otherwise the current value
        // stays, which may come from a previously selected profile rather than from the local
        // host.
        String hostName = wsadminProperties.getProperty(
            "com.ibm.ws.scripting.host" );
        if (hostName != null)
            setAdminHostName( hostName );
    }

    /**
     * Sets the minimum connection count for the connection pool.
     * @param minConnections the minimum connection count for the 
     *        connection pool.
     */
    public void setMinConnections( int minConnections )
    {
        this.minConnections = minConnections;
    }
    

    /**
     * Sets the maximum connection count for the connection pool.
     * @param maxConnections the maximum connection count for the 
     *        connection pool.
     */
    public void setMaxConnections( int maxConnections )
    {
        this.maxConnections = maxConnections;
    }
    
    
    //--------------------------------------------------------------------------
    // Private methods
    //--------------------------------------------------------------------------
    
    /**
     * Returns the default value for the application server installation
     * home directory.
     * @return default value for the application server home directory.
     */
    private File getDefaultApplicationServerHomeDir()
    {
        String homeDir = System.getProperty( "user.home" );
        
        String[] webLogicUnixDirsToCheck =
            new String[] 
            {
                "/usr/local/Oracle/Middleware/wlserver_10.3",
                "/usr/local/Oracle/Middleware/wlserver_10.4",
                "/usr/local/Oracle/Middleware/wlserver_10.5",
                homeDir + "/Oracle/Middleware/wlserver_10.3",
                homeDir + "/Oracle/Middleware/wlserver_10.4",
                homeDir + "/Oracle/Middleware/wlserver_10.5",
                "/usr/local/bea/wlserver_10.0",
                "/usr/local/bea/wlserver_10.1",
                "/usr/local/bea/wlserver_10.2",
                "/usr/local/bea/wlserver_10.3",
                homeDir + "/bea/wlserver_10.0",
                homeDir + "/bea/wlserver_10.1",
                homeDir + "/bea/wlserver_10.2",
                homeDir + "/bea/wlserver_10.3",
                "/opt/bea/wlserver_10.0",
                "/opt/bea/wlserver_10.1",
                "/opt/bea/wlserver_10.2",
                "/opt/bea/wlserver_10.3"
            };
        
        String[] webLogicWindowsDirsToCheck =
            new String[] 
            {
                "C:\\Oracle\\Middleware\\wlserver_10.3",
                "C:\\Oracle\\Middleware\\wlserver_10.4",
                "C:\\Oracle\\Middleware\\wlserver_10.5",
                "C:\\BEA\\wlserver_10.0",
                "C:\\BEA\\wlserver_10.1",
                "C:\\BEA\\wlserver_10.2",
                "C:\\BEA\\wlserver_10.3",
                "D:\\BEA\\wlserver_10.0",
                "D:\\BEA\\wlserver_10.1",
                "D:\\BEA\\wlserver_10.2",
                "D:\\BEA\\wlserver_10.3",
    			"D:\\Oracle\\Middleware\\wlserver_10.3",
    			"D:\\Oracle\\Middleware\\wlserver_10.4",
    			"D:\\Oracle\\Middleware\\wlserver_10.5",
                "E:\\BEA\\wlserver_10.0",
                "E:\\BEA\\wlserver_10.1",
                "E:\\BEA\\wlserver_10.2",
                "E:\\BEA\\wlserver_10.3",
				"E:\\Oracle\\Middleware\\wlserver_10.3",
				"E:\\Oracle\\Middleware\\wlserver_10.4",
				"E:\\Oracle\\Middleware\\wlserver_10.5",
            };
        
        String[] webSphereUnixDirsToCheck =
            new String[] 
            {
                "/usr/IBM/WebSphere/AppServer",
                "/usr/IBM/websphere/appserver",
                "/opt/IBM/WebSphere/AppServer",
                "/opt/IBM/websphere/appserver",
                "/usr/IBM/WebSphere/AppServer1",
                "/usr/IBM/websphere/appserver1",
                "/opt/IBM/WebSphere/AppServer1",
                "/opt/IBM/websphere/appserver1",
            };
        
        String[] webSphereWindowsDirsToCheck =
            new String[] 
            {
                "C:\\Program Files\\IBM\\WebSphere\\AppServer",
                "C:\\IBM\\WebSphere\\AppServer",
                "D:\\Program Files\\IBM\\WebSphere\\AppServer",
                "D:\\IBM\\WebSphere\\AppServer",
                "C:\\Program Files\\IBM\\WebSphere\\AppServer1",
                "C:\\IBM\\WebSphere\\AppServer1",
                "D:\\Program Files\\IBM\\WebSphere\\AppServer1",
                "D:\\IBM\\WebSphere\\AppServer1",
            };
        
        String[] jbossUnixDirsToCheck =
            new String[] 
            {
                "/opt/jboss-eap-5.0/jboss-as",
                "/opt/jboss-eap-4.3/jboss-as",
                "/usr/jboss-eap-5.0/jboss-as",
                "/usr/jboss-eap-4.3/jboss-as",
                "/jboss-eap-5.0/jboss-as",
                "/jboss-eap-4.3/jboss-as",

                homeDir + "/EnterprisePlatform-5.0.0/jboss-as",

    			"/opt/jboss-4.2.4.GA",
    			"/opt/jboss-4.2.3.GA",
    			"/opt/jboss-4.2.2.GA",
    			"/opt/jboss-4.2.1.GA",
    			"/opt/jboss-4.2.0.GA",
    			"/opt/jboss",
    			"/usr/jboss-4.2.4.GA",
    			"/usr/jboss-4.2.3.GA",
    			"/usr/jboss-4.2.2.GA",
    			"/usr/jboss-4.2.1.GA",
    			"/usr/jboss-4.2.0.GA",
    			"/usr/jboss",
    			"/jboss-4.2.4.GA",
    			"/jboss-4.2.3.GA",
    			"/jboss-4.2.2.GA",
    			"/jboss-4.2.1.GA",
    			"/jboss-4.2.0.GA",
    			"/jboss",
            };
        
        String[] jbossWindowsDirsToCheck =
            new String[] 
            {
    			"C:\\jboss-eap-5.0\\jboss-as",
    			"C:\\EnterprisePlatform-5.0.0\\jboss-as",
    			"C:\\jboss-eap-4.3\\jboss-as",
    			"C:\\jboss-4.2.4.GA",
    			"C:\\jboss-4.2.3.GA",
    			"C:\\jboss-4.2.2.GA",
    			"C:\\jboss-4.2.1.GA",
    			"C:\\jboss-4.2.0.GA",
    			"C:\\jboss",
    			"D:\\jboss-eap-5.0\\jboss-as",
    			"D:\\EnterprisePlatform-5.0.0\\jboss-as",
    			"D:\\jboss-eap-4.3\\jboss-as",
    			"D:\\jboss-4.2.4.GA",
    			"D:\\jboss-4.2.3.GA",
    			"D:\\jboss-4.2.2.GA",
    			"D:\\jboss-4.2.1.GA",
    			"D:\\jboss-4.2.0.GA",
    			"D:\\jboss",
    			
            };
        
        String[] sunUnixDirsToCheck =
            new String[] 
            {
                "/opt/SUNWappserver91",
                "/opt/SUNWappserver",
                "/opt/SUNWappserver/appserver91",
                "/opt/SUNWappserver/appserver",
                "/opt/sun/appserver91",
                "/opt/sun/appserver",
            };        
        String[] sunWindowsDirsToCheck =
            new String[] 
            {
                "C:\\Sun\\AppServer",
                "D:\\Sun\\AppServer",
                "E:\\Sun\\AppServer",
                "F:\\Sun\\AppServer",
                "C:\\Sun\\AppServer91",
            };
        
        String [] dirsToCheck;
        // Any type other than WebLogic, WebSphere or Sun falls through to the JBoss lists.
        if (StringUtil.isWindowsSystem())
        {
            if (isWebLogic())
                dirsToCheck = webLogicWindowsDirsToCheck ;
            else if (isWebSphere())
                dirsToCheck = webSphereWindowsDirsToCheck ;
            else if (isSun())
                dirsToCheck = sunWindowsDirsToCheck ;
            else
            	dirsToCheck = jbossWindowsDirsToCheck ;
        }
        else
        {
            if (isWebLogic())
                dirsToCheck = webLogicUnixDirsToCheck ;
            else if (isWebSphere())
                dirsToCheck = webSphereUnixDirsToCheck ;
            else if (isSun())
                dirsToCheck = sunUnixDirsToCheck ;
            else
            	dirsToCheck = jbossUnixDirsToCheck ;
        }
                
        // The first valid entry wins, so list order is search priority. When no entry is valid,
        // the first entry is returned anyway, so it is the default shown when nothing is
        // installed.
        for (int i=0; i<dirsToCheck.length; i++)
        {
            File dirToCheck = new File( dirsToCheck[i] );
            if (isValidApplicationServerHomeDir( dirToCheck ))
                return dirToCheck;
        }
        
        // None were found, so just return the first one
        return new File( dirsToCheck[0] );
    }
    
 
    /**
     * Returns a boolean that indicates what type of profile this is
     * @return true if profileDir is a Deployment Manager profile, false if
     *         it is an application server profile.
     */
    private static boolean isDeploymentManagerProfileDir( File profileDir )
    {
        // Any one of the three startManager scripts in bin marks a Deployment Manager profile. The
        // directory is not checked for being a valid profile.
        File profileBinDir = new File( profileDir, "bin" );
        File startManagerScriptFile = new File( profileBinDir, "startManager.bat" );
        if (startManagerScriptFile.isFile())
            return true;

        startManagerScriptFile = new File( profileBinDir, "startManager.cmd" );
        if (startManagerScriptFile.isFile())
            return true;

        startManagerScriptFile = new File( profileBinDir, "startManager.sh" );
        if (startManagerScriptFile.isFile())
            return true;

        return false;
    }
    
    
    
    /**
     * Returns whether the specified directory is a valid application server
     * installation home directory.
     * <ul>
     *   <li>WebLogic: server/bin/setWLSEnv.sh, .cmd or .bat exists
     *   <li>WebSphere: profiles contains at least one valid profile
     *   <li>SUN: bin/asadmin, asadmin.bat or asadmin.cmd exists
     *   <li>JBoss: bin/run.sh, run.bat or run.cmd exists
     * </ul>
     * @param applicationServerHomeDir application server installation directory 
     * @return true if applicationServerHomeDir is the application server home dir
     * @see #validateApplicationServerHomeDir
     */
    private boolean isValidApplicationServerHomeDir( 
    				File applicationServerHomeDir )
    {
    	// Each branch requires a regular file, since isFile() is false for directories and missing
    	// paths. An unknown type gets false.
    	if (isWebLogic())
    	{
	        File serverDir = new File( applicationServerHomeDir, "server" );
	        File serverBinDir = new File( serverDir, "bin" );
	        File setEnvScript = new File( serverBinDir, "setWLSEnv.sh" );
	        if (setEnvScript.isFile())
	            return true;
	
	        setEnvScript = new File( serverBinDir, "setWLSEnv.cmd" );
	        if (setEnvScript.isFile())
	            return true;
	
	        setEnvScript = new File( serverBinDir, "setWLSEnv.bat" );
	        if (setEnvScript.isFile())
	            return true;
    	}
    	else if (isWebSphere())
    	{
    		// run our special getProfileNames() method - if it returns
    		// non-null, then it is a valid application server install dir
    		return getProfileNames( applicationServerHomeDir, 
    								new TreeSet<String>() ) != null;
    	}
    	else if (isSun())
    	{
    		File binDir = new File( applicationServerHomeDir, "bin" );
    		File wsadminScript = new File( binDir, "asadmin" );
    		if (wsadminScript.isFile())
    			return true;
    		
    		wsadminScript = new File( binDir, "asadmin.bat" );
    		if (wsadminScript.isFile())
    			return true;
    		
            wsadminScript = new File( binDir, "asadmin.cmd" );
            if (wsadminScript.isFile())
                return true;
    	}
    	else if (isJboss())
    	{
    		File binDir = new File( applicationServerHomeDir, "bin" );
    		File twiddleScript = new File( binDir, "run.sh" );
    		if (twiddleScript.isFile())
    			return true;
    		
    		twiddleScript = new File( binDir, "run.bat" );
    		if (twiddleScript.isFile())
    			return true;
    		
    		twiddleScript = new File( binDir, "run.cmd" );
            if (twiddleScript.isFile())
                return true;
    	}
    	
        return false;
    }

    /**
     * Returns the Sun admin port. A home directory that fails validation gives 4848; a valid one
     * gives 4848 with lib/javaee.jar and 4849 without it. It must run after
     * applicationServerHomeDir is set.
     */
    private int getDefaultSunAdminPort()
    {
        int port = 4848;
        if (isValidApplicationServerHomeDir( applicationServerHomeDir ))
        {
            // If javaee.jar is present, the Java enterprise profile was
            // installed, and the default admin port will be 4848.
            File libDir = new File( applicationServerHomeDir, "lib" );
            File javaEEJar = new File( libDir, "javaee.jar" );
            if (javaEEJar.isFile())
                port = 4848;
            else
                port = 4849;
        }

        return port;
    }


    /**
     * Maps a profile name to profiles/<name> under the current home directory. A null name maps to
     * the profiles directory itself rather than failing.
     */
    private File getProfileDirFromName( String profileName )
    {
        File profilesDir = new File( getApplicationServerHomeDir(), "profiles" );
        if (profileName == null)
            return profilesDir;
        return new File( profilesDir, profileName );
    }


    /**
     * Returns whether the specified directory is a valid WebSphere
     * application server profile dir.
     * @param profileDir directory to check
     * @return true if profileDir is the profile dir
     */
    private static boolean isValidProfileDir( File profileDir )
    {
        // A profile is valid only when properties/server.policy is a regular file; a directory of
        // that name does not count.
        File propertiesDir = new File( profileDir, "properties" );
        File policyFile = new File( propertiesDir, "server.policy" );
        return policyFile.isFile();
    }


    /**
     * Fills profileNames with the names of the valid profiles under the
     * profiles directory and returns the default profile name: the first
     * application server profile for a resource adapter deployment, or the
     * first Deployment Manager profile otherwise.
     * @return default profile name, or null if no valid profile was found
     */
    private String getProfileNames(File applicationServerHomeDir, TreeSet<String> profileNames )
    {
        String defaultProfileName = null;

        File profilesDir = new File(applicationServerHomeDir, "profiles" );
        // listFiles returns null when profiles is missing or is not a directory; that yields an
        // empty set and a null default.
        File [] profileDirArray = profilesDir.listFiles();

        // The set is cleared first so that it holds only this directory's profiles, even when the
        // listing fails.
        profileNames.clear();
        
        if (profileDirArray != null)
        {
            for (File profileDir : profileDirArray)
            {
                // Entries without properties/server.policy, plain files included, are skipped and
                // never counted.
                if (isValidProfileDir( profileDir ))
                {
                    String currentProfileName = profileDir.getName();
                    profileNames.add( currentProfileName );
                    // Only the first profile of the preferred type in listing order becomes the
                    // default; later profiles are still collected but no longer considered.
                    // File.listFiles promises no order, so with several candidates the choice can
                    // differ between systems.
                    if (defaultProfileName == null)
                    {
                        boolean isDeploymentManagerProfile = 
                            isDeploymentManagerProfileDir( profileDir );

                        // A resource adapter deployment prefers an application server profile, and
                        // a managed connection factory prefers a Deployment Manager profile.
                        if (forRaDeployment)
                        {
                            if (!isDeploymentManagerProfile)
                                defaultProfileName = currentProfileName;
                        }
                        else
                        {
                            if (isDeploymentManagerProfile)
                                defaultProfileName = currentProfileName;
                        }
                    }

                }
            }
        }

        // if no profile of the preferred type was found and one or more
        // profiles were found, use the first of them.
        if (defaultProfileName == null  &&  profileNames.size() >= 1)
            defaultProfileName = profileNames.first();

        // Null is returned only when no valid profile exists, and isValidApplicationServerHomeDir
        // relies on that for WebSphere. The fallback above uses TreeSet.first(), the lowest name
        // rather than the first listed: profiles "b" then "a", neither preferred, give "a".
        return defaultProfileName;
    }

}
