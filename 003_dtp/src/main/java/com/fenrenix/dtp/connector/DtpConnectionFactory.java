package com.fenrenix.dtp.connector;

import com.fenrenix.dtp.naming.DtpReference;

import java.io.Serializable;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.resource.Referenceable;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ResourceAdapterInternalException;

/**
 * Provides Factory for Connection objects. The application components uses this
 * ConnectionFactory interface to connect to EIS. This ConnectionFactory is implemented
 * by resource adapters to support the CCI (Common Client Interface). The physical
 * connection involved in this communication is represented by <CODE>Connection</CODE>.
 * <P>
 * The resource adapters can provide its own ConnectionFactory APIs. This CCI
 * specification suggests the resource adapters to provide a <CODE>getConnection()</CODE>
 * API which returns a CCI Connection instance.
 * <P>
 * Connection creation with properties uses the <CODE>DtpConnectionSpec</CODE> class.
 * 
 */
public class DtpConnectionFactory implements ConnectionFactory, Serializable,
		Referenceable {

	/** class name for use when calling trace and log methods */
	private final static String className = "DtpConnectionFactory";

	/** Managed connection factory instance related to this factory */
	private DtpManagedConnectionFactory mcf;

	/** Resource adapter instance */
	private DtpResourceAdapter ra;

	/** ConnectionManager instance */
	private ConnectionManager cm;

	/** Reference instance */
	private Reference reference;

	/*
	 *  The following booleans are initialized for that app. server that is in use.  
	 *  They are determined by checking for the existence of an app. server specific class.
	 *  The only way these values can be true for your code is if the code is running under
	 *  the indicated App. Server.
	 */ 
	private static final boolean JBoss = checkForJBoss();
	/**
	 * These are evaluated once when the class loads, by probing for server-specific classes.
	 * Several can be true at once if those classes are all loadable.
	 */
	private static final boolean WebLogic = checkForWebLogic();
	private static final boolean WebSphere = checkForWebSphere();
	private static final boolean SunAppServer = checkForSunAppServer();
	private static final boolean SunAppServer9 = checkForSunAppServer9();
	
	
    /**
     * Check JBoss usage
     * 
     * @return true if in use JBoss otherwise false
     */
   public static final boolean isJBoss() {
    	return JBoss;
    } 
   
    /**
     * Check WebLogic usage
     * 
     * @return true if in use WebLogic otherwise false
     */
   public static final boolean isWebLogic() {
    	return WebLogic;
    } 

   
    /**
     * Check WebSphere usage
     * 
     * @return true if in use WebSphere otherwise false
     */
   public static final boolean isWebSphere() {
    	return WebSphere;
    } 

   
    /**
     * Check Sun Java System App Server usage
     * 
     * @return true if in use Sun Java System App Server otherwise false
     */
   public static final boolean isSunAppServer() {
    	return SunAppServer;
    } 
   
    /**
     * Check Sun Application Server 9.0 usage (Sun Java System Application Server 9.0, Sun Glassfish V2 and Oracle Glassfish V2 Application Server)
     * 
     * @return true if in use Sun Application Server 9.0
     */
   public static final boolean isSunAppServer9() {
    	return SunAppServer9;
    } 

   /**
    * Check Sun Glassfish V2 
    * 
    * @return true if in use Sun Glassfish V2 otherwise false
    */
  public static final boolean isSunGlassFishV2() {
   	// Returns the same flag as isSunAppServer9, so it cannot tell the GlassFish variants apart.
   	return SunAppServer9;
   } 
  
  /**
   * Check Oracle Glassfish V2 
   * 
   * @return true if in use Oracle Glassfish V2 otherwise false
   */
 public static final boolean isOracleGlassFishV2() {
  	// Same flag as isSunAppServer9 and isSunGlassFishV2.
  	return SunAppServer9;
  } 

  
    /**
     * Get names of App Servers
     * 
     * @return names of App Servers
     */
  public static final String AppServerName() {

  	// When several probes succeed, the first match in this order wins. SunAppServer9 is tested
  	// before the generic Sun check.
  	if (isJBoss()) 
  		return "JBoss Application Server";
   	else
    if (isWebLogic()) 
    		return "WebLogic Server";
    	else
    		if (isWebSphere()) 
    			return "WebSphere Application Server";
    		else 
       		   if (isSunAppServer9())
    			  return "Oracle GlassFish Server v2.x";	
    		   else   
    			   if (isSunAppServer())
     				  return "Sun Java System Application Server";
     			   else 
    		         return "Unknown Application Server";
		
    } 
   
	/* ------------- private Helpers --------------------- */

	private static boolean checkForWebSphere() {
		// WebSphere-specific line
	    boolean webSphereInUse = false ;
		
		try  { 
			// Class.forName also initializes the class. Any exception, typically
			// ClassNotFoundException, leaves the flag false.
			Class.forName ("com.ibm.websphere.naming.WsnInitialContextFactory"); 
			webSphereInUse = true; 
		} 
		catch(Exception e) {/* no thanks, no error messages, please. */}  

		return webSphereInUse;	
	}


	private static boolean checkForJBoss() {
		// JBoss-specific line
	    boolean jbossInUse = false ;
		
		try  { 
			Class.forName ("org.jnp.interfaces.NamingContextFactory"); 
			jbossInUse = true; 
		} 
		catch(Exception e) {/* no thanks, no error messages, please. */}  

		// Either probe marks JBoss. A failure here does not clear a true result from the first
		// probe.
		try  { 
			Class.forName ("org.jboss.as.naming.util.NamingUtils"); 
			jbossInUse = true; 
		} 
		catch(Exception e) {/* no thanks, no error messages, please. */}  

		return jbossInUse;	
	}

	private static boolean checkForWebLogic() {
		// WebLogic-specific line
	    boolean webLogicInUse = false ;
		
		try  { 
			Class.forName ("weblogic.jndi.WLInitialContextFactory");  
			webLogicInUse = true; 
		} 
		catch(Exception e) {/* no thanks, no error messages, please. */}  

		return webLogicInUse;	
	}

	private static boolean checkForSunAppServer() {
		// SunAppServer-specific line
	    boolean sunAppServerInUse = false ;
		
		try  { 
			Class.forName ("com.sun.appserv.naming.S1ASCtxFactory");  
			sunAppServerInUse = true; 
		} 
		catch(Exception e) {/* no thanks, no error messages, please. */}  

		return sunAppServerInUse;	
	}
	
	private static boolean checkForSunAppServer9() {
		// SunAppServer9 (GlassFish V2/Oracle Glassfish V2) - specific line
	    boolean sunAppServer9InUse = false ;
		
		try  { 
		   Class.forName ("com.sun.appserv.naming.GroupInfoServiceObserverImpl");  
			sunAppServer9InUse = true; 
		} 
		catch(Exception e) {/* no thanks, no error messages, please. */}  

		return sunAppServer9InUse;	
	}
	
	/**
	 * NOT a required constructor
	 * 
	 * @param mcf
	 *            ManagedConnectionFactory instance
	 * @param cm
	 *            ConnectionManager instance
	 * @exception ResourceAdapterInternalException
	 *                if mcf is null
	 */
	public DtpConnectionFactory(DtpManagedConnectionFactory mcf, ConnectionManager cm)
			throws ResourceAdapterInternalException {

		// Only mcf is checked for null. The ra it returns is dereferenced at once, so it must be
		// non-null too.
		if (mcf == null) {
			ResourceAdapterInternalException exception = new ResourceAdapterInternalException(
					"In The DtpConnectionFactory the mcf is NULL");
			throw exception;
		}

		this.mcf = mcf;
		ra = mcf.getRa();
		ra.traceFiner(className, "DtpConnectionFactory",
				"--> Constructor Entering method");

		if (cm == null) {
			// A null cm is replaced with a DtpConnectionManager, so connections built this way
			// never reach the null-cm error in getConnection.
			this.cm = new DtpConnectionManager();
		}
		else {
			this.cm = cm;
		} // else
	}

	/**
	 * NOT a required constructor
	 */
	public DtpConnectionFactory() {
		// mcf and ra stay null here. That is why the other methods test ra for null, and why
		// allocateConnection receives a null mcf.
		cm = new DtpConnectionManager();
	}

	/**
	 * NOT a required constructor
	 * 
	 * @param mcf
	 *            ManagedConnectionFactory instance
	 */
	public DtpConnectionFactory(DtpManagedConnectionFactory mcf) {
		// No cm is given here, so a DtpConnectionManager is used, as in the other constructors.
		this.mcf = mcf;
		cm = new DtpConnectionManager();
		ra = mcf.getRa();
		ra.traceFiner(className, "DtpConnectionFactory",
				"--> Constructor Entering method");

	}

	// REQUIRED IMPLEMENTATIONS: ConnectionFactory

	/**
	 * Creates a Connection. This method generates the Resource Adapter specific
	 * connection.
	 * 
	 * @return javax.resource.cci.Connection instance
	 * @exception ResourceException
	 *                Problem obtaining connection from underlying infrastructure
	 */
	public Connection getConnection() throws ResourceException {

		if (ra != null) {
			ra.traceFiner(className, "getConnection", "Entering method");
		}

		// if cm is null creates an exception for EJB container to
		// see the exception and manage its effects
		if (cm == null) {
			String m = StringUtil.getMessage("GEN_NULL_OBJECT",
					"ConnectionManager");
			ResourceAdapterInternalException e = new ResourceAdapterInternalException(
					m, "GEN_NULL_OBJECT");
			if (ra != null) {
				ra.logSevere(className, "getConnection",
						"GEN_THROWING_EX", e);
			}
			throw e;
		}

		// No request info is passed for the no-argument form.
		Connection con = (Connection) cm.allocateConnection(mcf, null);
		return con;
	}

	/**
	 * Creates a Connection. This method generates the Resource Adapter specific
	 * connection.
	 * 
	 * @param properties
	 *            connection properties to be passed to the connection instance
	 * @return javax.resource.cci.Connection instance
	 * @exception ResourceException
	 *                Problem obtaining connection from underlying infrastructure,
	 *                connection manager absent, or properties null or of the
	 *                wrong type
	 */
	public Connection getConnection(ConnectionSpec properties)
			throws ResourceException {
		Connection conn;

		if (ra != null) {
			ra.traceFiner(className, "getConnection 2", "Entering method");
		}

		// if cm is null creates an exception for EJB container to
		// see the exception and manage its effects
		if (cm == null) {
			String m = StringUtil.getMessage("GEN_NULL_OBJECT",
					"ConnectionManager");
			ResourceAdapterInternalException e = new ResourceAdapterInternalException(
					m, "GEN_NULL_OBJECT");
			if (ra != null) {
				ra.logSevere(className, "getConnection 2",
						"GEN_THROWING_EX", e);
			}
			throw e;
		}

		// if properties is null, create an exception for EJB container to
		// see the exception and manage its effects
		if (properties == null) {
			String m = StringUtil
					.getMessage("GEN_NULL_OBJECT", "properties");
			ResourceAdapterInternalException e = new ResourceAdapterInternalException(
					m, "GEN_NULL_OBJECT");
			if (ra != null) {
				ra.logSevere(className, "getConnection 2",
						"GEN_THROWING_EX", e);
			}
			throw e;
		}

		// check for the ConnectionSpec type
		if (!(properties instanceof DtpConnectionSpec)) {
			// if wrong type, creates an exception for EJB container
			// to see the exception and manage its effects
			String m = StringUtil.getMessage("GEN_WRONG_TYPE",
					"properties");
			// Only DtpConnectionSpec is accepted, because its values are copied into a
			// DtpConnectionRequestInfo below.
			ResourceAdapterInternalException e = new ResourceAdapterInternalException(
					m, "GEN_WRONG_TYPE");
			if (ra != null) {
				ra.logSevere(className, "getConnection 2",
						"GEN_THROWING_EX", e);
			}
			throw e;
		}

		// Create the convenience object.
		DtpConnectionRequestInfo requestInfo = new DtpConnectionRequestInfo(
				(DtpConnectionSpec) properties);

		/*
		 * the allocation of the connection is done by the connection manager.
		 * the connection manager gives to the mcf the instruction of building a
		 * specific connection
		 */
		conn = (Connection) cm.allocateConnection(mcf, requestInfo);

		return conn;
	}

	/**
	 * Returns a resource adapter metadata instance.
	 * 
	 * @return ResourceAdapterMetaData instance
	 */
	public ResourceAdapterMetaData getMetaData() throws ResourceException {

		if (ra != null) {
			ra.traceFinest(className, "getMetaData", "Entering method");
		}

		// A new metadata object is returned on each call.
		return new DtpResourceAdapterMetaData();
	}

	/**
	 * Returns a RecordFactory instance.
	 * 
	 * @return javax.resource.cci.RecordFactory instance
	 */
	public RecordFactory getRecordFactory() throws ResourceException {

		// ra is null when the no-argument constructor was used.
		return new DtpRecordFactory(ra);
	}

	// REQUIRED IMPLEMENTATIONS: Referenceable

	/**
	 * Sets the Reference instance.
	 * 
	 * @param reference
	 *            Reference instance.
	 */
	public void setReference(Reference reference) {

		if (ra != null) {
			ra.traceFinest(className, "setReference", "Entering method");
		}

		// A null reference and a DtpReference are only logged; the value is stored in either case.
		if (reference == null) {
			if (ra != null) {
				ra.logInfo(className, "getReference", "GEN_NULL_OBJECT",
						"reference");
			}
		}
		else if (reference instanceof DtpReference) {
			String m = StringUtil.getMessage("GEN_INSTANCE_OF", "reference",
					reference.getClass().getName());
			if (ra != null) {
				ra.logInfo(className, "getReference", m);
			}
		} // else
		this.reference = reference;
	}

	/**
	 * Gets the Reference instance.
	 * 
	 * @return Reference instance
	 * @exception NamingException
	 *                Failed to get Reference instance
	 */
	public Reference getReference() throws NamingException {

		if (ra != null) {
			ra.traceFinest(className, "getReference", "Entering method");
		}

		// Returns null until setReference has been called.
		return reference;
	}

	/* ----------------- INTERNAL METHODS ---------------------- */

	/**
	 * get the ManagedConnectionFactory instance
	 * 
	 * @return ManagedConnectionFactory instance
	 */
	protected DtpManagedConnectionFactory getMcf() {
		return mcf;
	}

}
