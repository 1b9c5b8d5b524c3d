/*
 * Describes the DtpResourceAdapter class to JavaBeans introspection with explicit descriptors
 * instead of leaving the Introspector to work them out by reflection. getPropertyDescriptors and
 * getMethodDescriptors each build a fresh array on every call, covering the same 49 configuration
 * properties. The first gives one bound, hidden PropertyDescriptor per property; the second gives
 * a hidden setter descriptor and a hidden getter descriptor per property, each with display names
 * for a builder tool. Both are all-or-nothing: if any accessor lookup fails, the method writes a
 * diagnostic and returns null instead of a partial array. getEventSetDescriptors reports no
 * events, and getIcon lazily loads icon images into static fields shared by all instances. The
 * descriptor methods share no state, so they may be called in any order.
 */
package com.fenrenix.dtp.connector;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

/**
 * Bean info describing the properties and accessor methods of DtpResourceAdapter.
 *
 */
public class DtpResourceAdapterBeanInfo extends SimpleBeanInfo {

	// Bean descriptor information will be obtained from superclass,
	// java.beans.SimpleBeanInfo.

	// Property identification is done by interface
	// getPropertyDescriptors

	// Method identification is done by interface
	// getMethodDescriptors

	// Event set identification is done by interface
	// getEventSetDescriptors

    // Cached icon images and their resource names
    private static Image iconColor16 = null;
    /**
     * With iconColor16 above, these static slots hold the four icon flavors getIcon can return;
     * each starts null, is filled by getIcon the first time its flavor is requested while a name
     * is set, and is shared by every instance of this bean info.
     */
    private static Image iconColor32 = null;
    private static Image iconMono16 = null;
    private static Image iconMono32 = null;
    /**
     * Resource names for the four flavors, read by getIcon: a null name makes getIcon return null
     * for that flavor without touching the image slot, while a non-null name is passed to
     * SimpleBeanInfo.loadImage, which resolves it as a resource relative to this class.
     */
    private static String iconNameC16 = null;
    private static String iconNameC32 = null;
    private static String iconNameM16 = null;
    private static String iconNameM32 = null;

	// Empty parameter array
	private final static Class[] emptyArray = new Class[] { };

	/**
	   *
	   * DtpResourceAdapterBeanInfo constructor, for instance:
	   * <pre>
	   *   new DtpResourceAdapterBeanInfo()
	   * </pre>
	   *
	   */
	public	DtpResourceAdapterBeanInfo ()
	{
		// Writes a trace line to standard output on every construction; nothing else is
		// initialised, because the descriptor methods build their results anew on each call and
		// the icon cache is static.
		System.out.println( "--> DtpResourceAdapterBeanInfo constructor" );
	}


	/**
	   * Returns resource adapter property information.
	   *
	   * @return An array of PropertyDescriptors describing the editable
	   * 	properties supported by this bean, or null if a descriptor
	   * 	could not be created.
	   *
	   */
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		// The whole array is built inside one try. Each PropertyDescriptor constructor searches
		// DtpResourceAdapter for a reader named is or get followed by the property name and a
		// writer named set followed by it, and throws IntrospectionException if they are not
		// there. One missing or misnamed accessor among the 49 therefore sends control to the
		// catch, and no partial array is returned.
		try
		{
			Class clss;
			// getMethodDescriptors resolves accessors against this same class on its own, so a
			// property added to or removed from this list needs matching setter, getter and
			// descriptor entries there as well.
			clss = com.fenrenix.dtp.connector.DtpResourceAdapter.class;
			// Each name is written with its first letter already upper case, so the accessors
			// searched for are simply is, get or set followed by it. For example, "2200Direct"
			// needs get2200Direct or is2200Direct plus set2200Direct, because a leading digit is
			// left unchanged when the name is capitalised.
			PropertyDescriptor[] pds = {
				new PropertyDescriptor( "ServerName", clss ),
				new PropertyDescriptor( "PortNumber", clss ),
				new PropertyDescriptor( "AeTitle", clss ),
				new PropertyDescriptor( "ServerLinkPwEncrypted", clss ),
				new PropertyDescriptor( "UserName", clss ),
				new PropertyDescriptor( "EncodingType", clss ),
				new PropertyDescriptor( "TraceLevel", clss ),
				new PropertyDescriptor( "ExecutionTimeout", clss ),
				new PropertyDescriptor( "McpCharacterEncoding", clss ),
				new PropertyDescriptor( "Compression", clss ),
				new PropertyDescriptor( "ClusterDeployment", clss ),
				new PropertyDescriptor( "ClusterServerNames", clss ),
				new PropertyDescriptor( "LocalServerName", clss ),
				new PropertyDescriptor( "LocalPortNumber", clss ),
				new PropertyDescriptor( "LocalAeTitle", clss ),
				new PropertyDescriptor( "LocalLinkPwEncrypted", clss ),
				new PropertyDescriptor( "UseSecureSocketConnection", clss ),
				new PropertyDescriptor( "KeystoreFilePath", clss ),
				new PropertyDescriptor( "KeystoreFilePwEncrypted", clss ),
				new PropertyDescriptor( "KeyPwEncrypted", clss ),
				new PropertyDescriptor( "TruststoreFilePath", clss ),
				new PropertyDescriptor( "TruststoreFilePwEncrypted", clss ),
				new PropertyDescriptor( "LocalAdminName", clss ),
				new PropertyDescriptor( "KeepAliveCheck", clss ),
				new PropertyDescriptor( "KeepAliveTimeout", clss ),
				new PropertyDescriptor( "TcpSocketsLinger", clss ),
				new PropertyDescriptor( "TcpSocketsSendBufSize", clss ),
				new PropertyDescriptor( "TcpSocketsReceiveBufSize", clss ),
				new PropertyDescriptor( "TcpSocketsListenQueueDepth", clss ),
				new PropertyDescriptor( "TcpSocketsNoDelay", clss ),
				new PropertyDescriptor( "2200Direct", clss ),
				new PropertyDescriptor( "2200DirectInboundThreads", clss ),
				new PropertyDescriptor( "BufferTrace", clss ),
				new PropertyDescriptor( "HeurKeepTime", clss ),
				new PropertyDescriptor( "TctTableInitialSize", clss ),
				new PropertyDescriptor( "TctTableAllocIncrement", clss ),
				new PropertyDescriptor( "TctTableMaximumSize", clss ),
				new PropertyDescriptor( "XbranchTableInitialSize", clss ),
				new PropertyDescriptor( "XbranchTableAllocIncrement", clss ),
				new PropertyDescriptor( "XbranchTableMaximumSize", clss ),
				new PropertyDescriptor( "InstallDir", clss ),
				new PropertyDescriptor( "DefaultDumpDir", clss ),
				new PropertyDescriptor( "TransLogFilePath", clss ),
				new PropertyDescriptor( "TransLogBlockSize", clss ),
				new PropertyDescriptor( "TransLogFileSize", clss ),
				new PropertyDescriptor( "LogFilePath", clss ),
				new PropertyDescriptor( "LogFileCycles", clss ),
				new PropertyDescriptor( "LogFileCycleSize", clss ),
				new PropertyDescriptor( "LogFileCycleAppend", clss ),
			};
			// This pass runs only after every constructor above has succeeded, because any failure
			// has already left the try for the catch.
			for (int i = 0; i < pds.length; i++)
			{
				// Mark each property bound and hidden
				pds[i].setBound(true);
				// setBound(true) declares that the bean fires a PropertyChange event when this
				// property changes, and setHidden(true) keeps the property off ordinary tool
				// property sheets. Both are flags on the descriptor only and change nothing in
				// DtpResourceAdapter itself.
				pds[i].setHidden(true);
			}
			// A new array and new descriptors are made on every call, so a caller that edits the
			// returned descriptors does not affect what later calls return.
			return pds;
		}
		catch (IntrospectionException ie)
		{
			// The stack trace goes to standard error and is the only record of which lookup
			// failed; the exception is not rethrown, so the caller sees only the null below.
			ie.printStackTrace();
			// Returning null rather than an array tells the Introspector that this BeanInfo offers
			// no property information. It then analyses DtpResourceAdapter by reflection instead,
			// and none of the bound or hidden flags set above apply.
			return null;
		}
	}

	/**
	   * Returns event sets of the resource adapter.
	   *
	   * @return An empty array; this bean fires no events.
	   *
	   */
	public EventSetDescriptor[] getEventSetDescriptors()
	{
		// An empty array, unlike null, states explicitly that the bean has no event sets, so the
		// Introspector does not go looking in DtpResourceAdapter for listener registration
		// methods.
		EventSetDescriptor esds[] = { };
		return esds;
	}

	/**
	   * Returns method descriptors.
	   *
	   * @return An array of MethodDescriptors describing the externally
	   * 	visible methods supported by this bean, or null if a method
	   * 	could not be looked up.
	   *
	   */
	public MethodDescriptor[] getMethodDescriptors()
	{
		// Both phases below use getMethod on this class, which finds only public methods,
		// inherited ones included.
		Class klass = com.fenrenix.dtp.connector.DtpResourceAdapter.class;
		// Every setter is looked up with exactly one String parameter. Each set method listed
		// below, including those for ports, sizes, timeouts and flags, must therefore be declared
		// to take a String. An overload taking only an int or a boolean would not be found and
		// would make this whole method return null.
		Class[] paramTypes = new Class[] {String.class};
		// One try covers all 98 lookups and every descriptor construction. A NoSuchMethodException
		// or SecurityException from any getMethod call jumps to the catch and discards every
		// descriptor built so far.
		try
		{
			// Save these to simplify code
			Method serverName              = klass.getMethod( "setServerName"           , paramTypes );
			Method portNumber              = klass.getMethod( "setPortNumber"           , paramTypes );
			Method aeTitle                 = klass.getMethod( "setAeTitle"              , paramTypes );
			Method serverLinkPwEncrypted   = klass.getMethod( "setServerLinkPwEncrypted", paramTypes );
			Method userName                = klass.getMethod( "setUserName"             , paramTypes );
			Method encodingType            = klass.getMethod( "setEncodingType"         , paramTypes );
			Method traceLevel              = klass.getMethod( "setTraceLevel"           , paramTypes );
			Method executionTimeout        = klass.getMethod( "setExecutionTimeout"     , paramTypes );
			Method mcpCharacterEncoding    = klass.getMethod( "setMcpCharacterEncoding" , paramTypes );
			Method compression             = klass.getMethod( "setCompression"          , paramTypes );
			Method clusterDeployment       = klass.getMethod( "setClusterDeployment"    , paramTypes );
			Method clusterServerNames      = klass.getMethod( "setClusterServerNames"   , paramTypes );
			Method localServerName         = klass.getMethod( "setLocalServerName"      , paramTypes );
			Method localPortNumber         = klass.getMethod( "setLocalPortNumber"      , paramTypes );
			Method localAeTitle            = klass.getMethod( "setLocalAeTitle"         , paramTypes );
			Method localLinkPwEncrypted    = klass.getMethod( "setLocalLinkPwEncrypted" , paramTypes );
			// The column alignment is only for reading; getMethod matches the exact name string,
			// so spacing never matters but case and spelling do.
			Method useSecureSocketConnection = klass.getMethod( "setUseSecureSocketConnection" , paramTypes );
			Method keystoreFilePath        = klass.getMethod( "setKeystoreFilePath"     , paramTypes );
			Method keystoreFilePwEncrypted = klass.getMethod( "setKeystoreFilePwEncrypted", paramTypes );
			Method keyPwEncrypted          = klass.getMethod( "setKeyPwEncrypted"       , paramTypes );
			Method truststoreFilePath      = klass.getMethod( "setTruststoreFilePath"   , paramTypes );
			Method truststoreFilePwEncrypted= klass.getMethod("setTruststoreFilePwEncrypted", paramTypes );
			Method localAdminName          = klass.getMethod( "setLocalAdminName"       , paramTypes );
			Method keepAliveCheck          = klass.getMethod( "setKeepAliveCheck"       , paramTypes );
			Method keepAliveTimeout        = klass.getMethod( "setKeepAliveTimeout"     , paramTypes );
			Method tcpSocketsLinger        = klass.getMethod( "setTcpSocketsLinger"     , paramTypes );
			Method tcpSocketsSendBufSize   = klass.getMethod( "setTcpSocketsSendBufSize", paramTypes );
			Method tcpSocketsReceiveBufSize= klass.getMethod( "setTcpSocketsReceiveBufSize", paramTypes );
			Method tcpSocketsListenQueueDepth= klass.getMethod( "setTcpSocketsListenQueueDepth", paramTypes );
			Method tcpSocketsNoDelay       = klass.getMethod( "setTcpSocketsNoDelay"    , paramTypes );
			// Java identifiers cannot begin with a digit, so the local variable carries a prefix,
			// while the method looked up is set2200Direct, matching the 2200Direct property in
			// getPropertyDescriptors.
			Method os2200Direct            = klass.getMethod( "set2200Direct"           , paramTypes );
			Method os2200DirectInboundThreads = klass.getMethod( "set2200DirectInboundThreads", paramTypes );
			Method bufferTrace             = klass.getMethod( "setBufferTrace"          , paramTypes );
			Method heurKeepTime            = klass.getMethod( "setHeurKeepTime"         , paramTypes );
			Method tctTableInitialSize     = klass.getMethod( "setTctTableInitialSize"  , paramTypes );
			Method tctTableAllocIncrement  = klass.getMethod( "setTctTableAllocIncrement",paramTypes );
			Method tctTableMaximumSize     = klass.getMethod( "setTctTableMaximumSize"  , paramTypes );
			Method xbranchTableInitialSize = klass.getMethod( "setXbranchTableInitialSize", paramTypes );
			Method xbranchTableAllocIncrement = klass.getMethod( "setXbranchTableAllocIncrement", paramTypes );
			Method xbranchTableMaximumSize = klass.getMethod( "setXbranchTableMaximumSize", paramTypes );
			Method installDir              = klass.getMethod( "setInstallDir"           , paramTypes );
			Method defaultDumpDir          = klass.getMethod( "setDefaultDumpDir"       , paramTypes );
			Method transLogFilePath        = klass.getMethod( "setTransLogFilePath"     , paramTypes );
			Method transLogBlockSize       = klass.getMethod( "setTransLogBlockSize"    , paramTypes );
			Method transLogFileSize        = klass.getMethod( "setTransLogFileSize"     , paramTypes );
			Method logFilePath             = klass.getMethod( "setLogFilePath"          , paramTypes );
			Method logFileCycles           = klass.getMethod( "setLogFileCycles"        , paramTypes );
			Method logFileCycleSize        = klass.getMethod( "setLogFileCycleSize"     , paramTypes );
			// The variable names, not the order of these lines, tie each setter to its descriptor
			// and later to its getter. Adding a property means a line here, a lookup in the getter
			// block, two descriptors and one pair in the final array.
			Method logFileCycleAppend      = klass.getMethod( "setLogFileCycleAppend"   , paramTypes );

			// Build method descriptors for each method
			ParameterDescriptor pds[];

			// MethodDescriptor with parameter descriptors expects one entry per parameter of the
			// method, and every setter here has exactly one String parameter, hence the
			// one-element array.
			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			// pds[0] receives a display name but is never given a programmatic name here, so its
			// name stays unset and only its display label describes the argument.
			pds[0].setDisplayName( "Remote Server Name" );
			// The descriptor takes its programmatic name from the Method, here setServerName; the
			// text given next is only its display name.
			MethodDescriptor serverNameMD = new MethodDescriptor( serverName, pds );
			// Every one of the 98 method descriptors built here is hidden, so a tool that honours
			// the flag lists none of these setters or getters in its normal view.
			serverNameMD.setHidden(true);
			serverNameMD.setDisplayName( "Sets the Server Name(s) for remote DTP host" );

			// A new array and a new ParameterDescriptor are made for every setter, so no array or
			// parameter object is shared between two method descriptors.
			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Remote Port Number" );
			MethodDescriptor portNumberMD = new MethodDescriptor( portNumber, pds );
			portNumberMD.setHidden(true);
			portNumberMD.setDisplayName( "Sets the Port number(s) for the remote DTP host" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Remote AE Title" );
			MethodDescriptor aeTitleMD = new MethodDescriptor( aeTitle, pds );
			aeTitleMD.setHidden(true);
			aeTitleMD.setDisplayName( "Sets the AE TITLE for the remote DTP host" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Remote Link Encrypted Password" );
			MethodDescriptor serverLinkPwEncryptedMD = new MethodDescriptor( serverLinkPwEncrypted, pds );
			serverLinkPwEncryptedMD.setHidden(true);
			// Only a label: this class neither encrypts nor decodes the value and only describes
			// the setter that receives it.
			serverLinkPwEncryptedMD.setDisplayName( "Sets the encrypted link password for the remote DTP host" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName("DTP User name");
			MethodDescriptor userNameMD = new MethodDescriptor( userName, pds );
			userNameMD.setHidden(true);
			userNameMD.setDisplayName( "Sets the DTP user name to validate on remote host" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName("XATMI encoding Type");
			MethodDescriptor encodingTypeMD = new MethodDescriptor( encodingType, pds );
			encodingTypeMD.setHidden(true);
			encodingTypeMD.setDisplayName("Sets the XATMI encoding Type");

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName("DtpLogger Trace Level");
			MethodDescriptor traceLevelMD = new MethodDescriptor( traceLevel, pds );
			traceLevelMD.setHidden(true);
			traceLevelMD.setDisplayName( "Sets the connection's DtpLogger Trace Level" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName("DTP Execution Timeout");
			MethodDescriptor executionTimeoutMD = new MethodDescriptor( executionTimeout, pds );
			executionTimeoutMD.setHidden(true);
			// The millisecond unit appears only in display text, here and in the matching getter
			// text; the setter itself receives the value as a String.
			executionTimeoutMD.setDisplayName("Sets the DTP execution timeout value (milliseconds)");

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName("MCP Character Encoding");
			MethodDescriptor mcpCharacterEncodingMD = new MethodDescriptor( mcpCharacterEncoding, pds );
			mcpCharacterEncodingMD.setHidden(true);
			mcpCharacterEncodingMD.setDisplayName( "Sets MCP's Character Encoding" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Compression flag" );
			MethodDescriptor compressionMD = new MethodDescriptor( compression, pds );
			compressionMD.setHidden(true);
			compressionMD.setDisplayName("Sets compression flag");

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Cluster Deployment" );
			MethodDescriptor clusterDeploymentMD = new MethodDescriptor( clusterDeployment, pds );
			clusterDeploymentMD.setHidden(true);
			// Flag-like settings such as this one are still passed as a String, because the lookup
			// above required a String parameter; which spellings are accepted is decided by the
			// setter, not here.
			clusterDeploymentMD.setDisplayName("Sets the Cluster Deployment flag");

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Cluster Server Names" );
			MethodDescriptor clusterServerNamesMD = new MethodDescriptor( clusterServerNames, pds );
			clusterServerNamesMD.setHidden(true);
			// The display text allows several names in one String; how they are separated is up to
			// the setter, not this descriptor.
			clusterServerNamesMD.setDisplayName("Sets the Server Name(s) comprising the cluster to which this instance is deployed");

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Local Server Name" );
			MethodDescriptor localServerNameMD = new MethodDescriptor( localServerName, pds );
			localServerNameMD.setHidden(true);
			localServerNameMD.setDisplayName("Sets the Server Name(s) for local DTP host");

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Local Port Number" );
			MethodDescriptor localPortNumberMD = new MethodDescriptor( localPortNumber, pds );
			localPortNumberMD.setHidden(true);
			localPortNumberMD.setDisplayName( "Sets the Port Number(s) for local DTP host" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Local AE Title" );
			MethodDescriptor localAeTitleMD = new MethodDescriptor( localAeTitle, pds );
			localAeTitleMD.setHidden(true);
			localAeTitleMD.setDisplayName( "Sets the AE TITLE for the local DTP host" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Local Encrypted Link Password" );
			MethodDescriptor localLinkPwEncryptedMD = new MethodDescriptor( localLinkPwEncrypted, pds );
			localLinkPwEncryptedMD.setHidden(true);
			localLinkPwEncryptedMD.setDisplayName( "Sets the encrypted link password for the local DTP host" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Use an SSL/TLS socket connection with the remote peer" );
			MethodDescriptor useSecureSocketConnectionMD = new MethodDescriptor( useSecureSocketConnection, pds );
			useSecureSocketConnectionMD.setHidden(true);
			useSecureSocketConnectionMD.setDisplayName( "Sets use an SSL/TLS socket connection with the remote peer flag" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Keystore File Path" );
			MethodDescriptor keystoreFilePathMD = new MethodDescriptor( keystoreFilePath, pds );
			keystoreFilePathMD.setHidden(true);
			keystoreFilePathMD.setDisplayName( "Sets the Keystore file path" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Encrypted Keystore File Password" );
			MethodDescriptor keystoreFilePwEncryptedMD = new MethodDescriptor( keystoreFilePwEncrypted, pds );
			keystoreFilePwEncryptedMD.setHidden(true);
			keystoreFilePwEncryptedMD.setDisplayName( "Sets the encrypted Keystore file password" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Encrypted Key Password" );
			MethodDescriptor keyPwEncryptedMD = new MethodDescriptor( keyPwEncrypted, pds );
			keyPwEncryptedMD.setHidden(true);
			keyPwEncryptedMD.setDisplayName( "Sets the encrypted Key password" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Truststore File Path" );
			MethodDescriptor truststoreFilePathMD = new MethodDescriptor( truststoreFilePath, pds );
			truststoreFilePathMD.setHidden(true);
			truststoreFilePathMD.setDisplayName( "Sets the Truststore file path" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Encrypted Truststore File Password" );
			MethodDescriptor truststoreFilePwEncryptedMD = new MethodDescriptor( truststoreFilePwEncrypted, pds );
			truststoreFilePwEncryptedMD.setHidden(true);
			truststoreFilePwEncryptedMD.setDisplayName( "Sets the encrypted Truststore file password" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Local Admin Name" );
			MethodDescriptor localAdminNameMD = new MethodDescriptor( localAdminName, pds );
			localAdminNameMD.setHidden(true);
			localAdminNameMD.setDisplayName( "Sets the Admin connect name for the local DTP host" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Keep Alive Check" );
			MethodDescriptor keepAliveCheckMD = new MethodDescriptor( keepAliveCheck, pds );
			keepAliveCheckMD.setHidden( true );
			keepAliveCheckMD.setDisplayName( "Sets the time (seconds) between keep alive checks" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Keep Alive Timeout" );
			MethodDescriptor keepAliveTimeoutMD = new MethodDescriptor( keepAliveTimeout, pds );
			keepAliveTimeoutMD.setHidden( true );
			keepAliveTimeoutMD.setDisplayName( "Sets the time (seconds) to wait for keep alive response" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "TCP Sockets Linger" );
			MethodDescriptor tcpSocketsLingerMD = new MethodDescriptor( tcpSocketsLinger, pds );
			tcpSocketsLingerMD.setHidden( true );
			// SO_LINGER here, and SO_SNDBUF, SO_RCVBUF and TCP_NODELAY below, are the standard
			// socket option names; this class only labels the setters and applies none of these
			// options itself.
			tcpSocketsLingerMD.setDisplayName( "Sets the SO_LINGER time (seconds) for TCP sockets" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "TCP Sockets Send Buffer Size" );
			MethodDescriptor tcpSocketsSendBufSizeMD = new MethodDescriptor( tcpSocketsSendBufSize, pds );
			tcpSocketsSendBufSizeMD.setHidden( true );
			tcpSocketsSendBufSizeMD.setDisplayName( "Sets the SO_SNDBUF size (bytes) for TCP sockets" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "TCP Sockets Receive Buffer Size" );
			MethodDescriptor tcpSocketsReceiveBufSizeMD = new MethodDescriptor( tcpSocketsReceiveBufSize, pds );
			tcpSocketsReceiveBufSizeMD.setHidden( true );
			tcpSocketsReceiveBufSizeMD.setDisplayName( "Sets the SO_RCVBUF size (bytes) for TCP sockets" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "TCP Sockets Listen Queue Depth" );
			MethodDescriptor tcpSocketsListenQueueDepthMD = new MethodDescriptor( tcpSocketsListenQueueDepth, pds );
			tcpSocketsListenQueueDepthMD.setHidden( true );
			tcpSocketsListenQueueDepthMD.setDisplayName( "Sets the queue depth for a TCP socket listener" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "TCP Sockets No Delay" );
			MethodDescriptor tcpSocketsNoDelayMD = new MethodDescriptor( tcpSocketsNoDelay, pds );
			tcpSocketsNoDelayMD.setHidden( true );
			tcpSocketsNoDelayMD.setDisplayName( "Sets the TCP_NODELAY flag for TCP sockets" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "2200 Direct" );
			MethodDescriptor os2200DirectMD = new MethodDescriptor( os2200Direct, pds );
			os2200DirectMD.setHidden( true );
			// The descriptor variable keeps the os2200 prefix of its Method local, while the
			// descriptor's own name comes from the Method, set2200Direct.
			os2200DirectMD.setDisplayName( "Sets the OS 2200 platform optimization flag for Open DTP communications" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "2200 Direct Inbound Threads" );
			MethodDescriptor os2200DirectInboundThreadsMD = new MethodDescriptor ( os2200DirectInboundThreads, pds );
			os2200DirectInboundThreadsMD.setHidden( true );
			// The thread count, described here as work items, still reaches
			// set2200DirectInboundThreads as a String.
			os2200DirectInboundThreadsMD.setDisplayName( "Sets the number of inbound threads (work items) for 2200 Direct" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Buffer Trace" );
			MethodDescriptor bufferTraceMD = new MethodDescriptor( bufferTrace, pds );
			bufferTraceMD.setHidden( true );
			bufferTraceMD.setDisplayName( "Sets the BUFFER_TRACE flag for buffer tracing" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Heuristic Keep Time" );
			MethodDescriptor heurKeepTimeMD = new MethodDescriptor( heurKeepTime, pds );
			heurKeepTimeMD.setHidden( true );
			heurKeepTimeMD.setDisplayName( "Sets the time (seconds) that heuristic records are kept" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "TCT Table Initial Size" );
			MethodDescriptor tctTableInitialSizeMD = new MethodDescriptor( tctTableInitialSize, pds );
			tctTableInitialSizeMD.setHidden( true );
			// Three separate setters describe the TCT table: initial size, allocation increment
			// and maximum size. This class neither relates nor checks the three values against one
			// another, and the XBRANCH table below follows the same layout.
			tctTableInitialSizeMD.setDisplayName( "Sets the initial size of the TCT table" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "TCT Table Allocation Increment" );
			MethodDescriptor tctTableAllocIncrementMD = new MethodDescriptor( tctTableAllocIncrement, pds );
			tctTableAllocIncrementMD.setHidden( true );
			tctTableAllocIncrementMD.setDisplayName( "Sets the number of TCT entries to add when expanding the table" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "TCT Table Maximum Size" );
			MethodDescriptor tctTableMaximumSizeMD = new MethodDescriptor( tctTableMaximumSize, pds );
			tctTableMaximumSizeMD.setHidden( true );
			tctTableMaximumSizeMD.setDisplayName( "Sets the maximum size of the TCT table" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "XBRANCH Table Initial Size" );
			MethodDescriptor xbranchTableInitialSizeMD = new MethodDescriptor( xbranchTableInitialSize, pds );
			xbranchTableInitialSizeMD.setHidden( true );
			xbranchTableInitialSizeMD.setDisplayName( "Sets the initial size of the XBRANCH table" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "XBRANCH Table Allocation Increment" );
			MethodDescriptor xbranchTableAllocIncrementMD = new MethodDescriptor( xbranchTableAllocIncrement, pds );
			xbranchTableAllocIncrementMD.setHidden( true );
			xbranchTableAllocIncrementMD.setDisplayName( "Sets the number of XBRANCH entries to add when expanding the table" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "XBRANCH Table Maximum Size" );
			MethodDescriptor xbranchTableMaximumSizeMD = new MethodDescriptor( xbranchTableMaximumSize, pds );
			xbranchTableMaximumSizeMD.setHidden( true );
			xbranchTableMaximumSizeMD.setDisplayName( "Sets the maximum size of the XBRANCH table" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Installation Directory" );
			MethodDescriptor installDirMD = new MethodDescriptor( installDir, pds );
			installDirMD.setHidden( true );
			// The directory and file-path settings from here on are passed as plain String paths,
			// and this class neither resolves nor checks any of them.
			installDirMD.setDisplayName( "Sets the installation directory" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Default directory to hold dumps" );
			MethodDescriptor defaultDumpDirMD = new MethodDescriptor( defaultDumpDir, pds );
			defaultDumpDirMD.setHidden( true );
			defaultDumpDirMD.setDisplayName( "Sets the default directory to hold dump files" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Transaction Log File Path" );
			MethodDescriptor transLogFilePathMD = new MethodDescriptor( transLogFilePath, pds );
			transLogFilePathMD.setHidden( true );
			transLogFilePathMD.setDisplayName( "Sets the transaction log file path" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Transaction Log Block Size" );
			MethodDescriptor transLogBlockSizeMD = new MethodDescriptor( transLogBlockSize, pds );
			transLogBlockSizeMD.setHidden( true );
			// The block size is labelled in kilobytes, and the next setter labels the file size in
			// blocks.
			transLogBlockSizeMD.setDisplayName( "Sets the transaction log block size (in kilobytes)" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Transaction Log File Size" );
			MethodDescriptor transLogFileSizeMD = new MethodDescriptor( transLogFileSize, pds );
			transLogFileSizeMD.setHidden( true );
			// Taken together, these two labels describe a file size equal to the block count times
			// the block size; for example, 1000 blocks of 4 kilobytes is 4000 kilobytes. No check
			// of either value happens in this class.
			transLogFileSizeMD.setDisplayName( "Sets the transaction log file size (in blocks)" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Message Log File Path" );
			MethodDescriptor logFilePathMD = new MethodDescriptor( logFilePath, pds );
			logFilePathMD.setHidden( true );
			logFilePathMD.setDisplayName( "Sets the message log file path" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Number of message log file cycles" );
			MethodDescriptor logFileCyclesMD = new MethodDescriptor( logFileCycles, pds );
			logFileCyclesMD.setHidden( true );
			// The cycle count, the size per cycle and the append flag are independent settings,
			// each with its own setter and getter pair.
			logFileCyclesMD.setDisplayName( "Sets the number of message log file cycles" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Maximum size of message log file cycle" );
			MethodDescriptor logFileCycleSizeMD = new MethodDescriptor( logFileCycleSize, pds );
			logFileCycleSizeMD.setHidden( true );
			logFileCycleSizeMD.setDisplayName( "Sets the maximum size of a message log file cycle" );

			pds = new ParameterDescriptor[1]; pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName( "Log File Cycle Append" );
			MethodDescriptor logFileCycleAppendMD = new MethodDescriptor( logFileCycleAppend, pds );
			logFileCycleAppendMD.setHidden( true );
			// This is the last setter descriptor. All 49 are now built and each holds its setter
			// Method, so the locals can be reused for the getters from here on.
			logFileCycleAppendMD.setDisplayName( "Sets Log File Cycle Append flag" );


			// For the getter methods
			serverName              = klass.getMethod( "getServerName"           , emptyArray );
			portNumber              = klass.getMethod( "getPortNumber"           , emptyArray );
			aeTitle                 = klass.getMethod( "getAeTitle"              , emptyArray );
			serverLinkPwEncrypted   = klass.getMethod( "getServerLinkPwEncrypted", emptyArray );
			userName                = klass.getMethod( "getUserName"             , emptyArray );
			encodingType            = klass.getMethod( "getEncodingType"         , emptyArray );
			traceLevel              = klass.getMethod( "getTraceLevel"           , emptyArray );
			executionTimeout        = klass.getMethod( "getExecutionTimeout"     , emptyArray );
			mcpCharacterEncoding    = klass.getMethod( "getMcpCharacterEncoding" , emptyArray );
			compression             = klass.getMethod( "getCompression"          , emptyArray );
			clusterDeployment       = klass.getMethod( "getClusterDeployment"    , emptyArray );
			clusterServerNames      = klass.getMethod( "getClusterServerNames"   , emptyArray );
			localServerName         = klass.getMethod( "getLocalServerName"      , emptyArray );
			localPortNumber         = klass.getMethod( "getLocalPortNumber"      , emptyArray );
			localAeTitle            = klass.getMethod( "getLocalAeTitle"         , emptyArray );
			localLinkPwEncrypted    = klass.getMethod( "getLocalLinkPwEncrypted" , emptyArray );
			// Getter names mirror the setters exactly, with get in place of set; getMethod is
			// asked only for get-prefixed names, so an is-prefixed reader would not be found here.
			useSecureSocketConnection = klass.getMethod( "getUseSecureSocketConnection" , emptyArray );
			keystoreFilePath        = klass.getMethod( "getKeystoreFilePath"     , emptyArray );
			keystoreFilePwEncrypted = klass.getMethod( "getKeystoreFilePwEncrypted", emptyArray );
			keyPwEncrypted          = klass.getMethod( "getKeyPwEncrypted"       , emptyArray );
			truststoreFilePath      = klass.getMethod( "getTruststoreFilePath"   , emptyArray );
			truststoreFilePwEncrypted= klass.getMethod("getTruststoreFilePwEncrypted", emptyArray );
			localAdminName          = klass.getMethod( "getLocalAdminName"       , emptyArray );
			keepAliveCheck          = klass.getMethod( "getKeepAliveCheck"       , emptyArray );
			keepAliveTimeout        = klass.getMethod( "getKeepAliveTimeout"     , emptyArray );
			tcpSocketsLinger        = klass.getMethod( "getTcpSocketsLinger"     , emptyArray );
			tcpSocketsSendBufSize   = klass.getMethod( "getTcpSocketsSendBufSize", emptyArray );
			tcpSocketsReceiveBufSize= klass.getMethod( "getTcpSocketsReceiveBufSize", emptyArray );
			tcpSocketsListenQueueDepth= klass.getMethod( "getTcpSocketsListenQueueDepth", emptyArray );
			tcpSocketsNoDelay       = klass.getMethod( "getTcpSocketsNoDelay"    , emptyArray );
			// As with set2200Direct, the method name has a digit right after the get prefix.
			os2200Direct            = klass.getMethod( "get2200Direct"           , emptyArray );
			os2200DirectInboundThreads = klass.getMethod( "get2200DirectInboundThreads", emptyArray );
			bufferTrace             = klass.getMethod( "getBufferTrace"          , emptyArray );
			heurKeepTime            = klass.getMethod( "getHeurKeepTime"         , emptyArray );
			tctTableInitialSize     = klass.getMethod( "getTctTableInitialSize"  , emptyArray );
			tctTableAllocIncrement  = klass.getMethod( "getTctTableAllocIncrement",emptyArray );
			tctTableMaximumSize     = klass.getMethod( "getTctTableMaximumSize"  , emptyArray );
			xbranchTableInitialSize = klass.getMethod( "getXbranchTableInitialSize", emptyArray );
			xbranchTableAllocIncrement = klass.getMethod("getXbranchTableAllocIncrement", emptyArray );
			xbranchTableMaximumSize = klass.getMethod( "getXbranchTableMaximumSize", emptyArray );
			installDir              = klass.getMethod( "getInstallDir"           , emptyArray );
			defaultDumpDir          = klass.getMethod( "getDefaultDumpDir"       , emptyArray );
			transLogFilePath        = klass.getMethod( "getTransLogFilePath"     , emptyArray );
			transLogBlockSize       = klass.getMethod( "getTransLogBlockSize"    , emptyArray );
			transLogFileSize        = klass.getMethod( "getTransLogFileSize"     , emptyArray );
			logFilePath             = klass.getMethod( "getLogFilePath"          , emptyArray );
			logFileCycles           = klass.getMethod( "getLogFileCycles"        , emptyArray );
			logFileCycleSize        = klass.getMethod( "getLogFileCycleSize"     , emptyArray );
			// From here the 49 locals refer to getters only; the setter Method objects remain
			// reachable through the setter descriptors built earlier.
			logFileCycleAppend      = klass.getMethod( "getLogFileCycleAppend"   , emptyArray );

			//
			// Make a MethodDescriptor for the get method
			//
			MethodDescriptor serverNameMD2 = new MethodDescriptor( serverName );
			// Getters take no arguments, so the single-argument MethodDescriptor constructor is
			// used with no ParameterDescriptor array, and each getter descriptor is hidden just
			// like its setter.
			serverNameMD2.setHidden(true);
			// The getter display texts mirror the setter texts with Gets in place of Sets; they
			// are labels only and play no part in any lookup.
			serverNameMD2.setDisplayName("Gets the Server Name(s) for remote DTP host");

			MethodDescriptor portNumberMD2 = new MethodDescriptor( portNumber );
			portNumberMD2.setHidden(true);
			portNumberMD2.setDisplayName("Gets the Port number(s) for the remote DTP host");

			MethodDescriptor aeTitleMD2 = new MethodDescriptor( aeTitle );
			aeTitleMD2.setHidden(true);
			aeTitleMD2.setDisplayName("Gets the AE TITLE for the remote DTP host");

			MethodDescriptor serverLinkPwEncryptedMD2 = new MethodDescriptor( serverLinkPwEncrypted );
			serverLinkPwEncryptedMD2.setHidden(true);
			serverLinkPwEncryptedMD2.setDisplayName("Gets the encrypted link password for the remote DTP host");

			MethodDescriptor userNameMD2 = new MethodDescriptor( userName );
			userNameMD2.setHidden(true);
			userNameMD2.setDisplayName("Gets the DTP user name to validate on remote host");

			MethodDescriptor encodingTypeMD2 = new MethodDescriptor( encodingType );
			encodingTypeMD2.setHidden(true);
			encodingTypeMD2.setDisplayName("Gets the XATMI encoding Type");

			MethodDescriptor traceLevelMD2 = new MethodDescriptor( traceLevel );
			traceLevelMD2.setHidden(true);
			traceLevelMD2.setDisplayName("Gets the connection's DtpLogger Trace Level");

			MethodDescriptor executionTimeoutMD2 = new MethodDescriptor( executionTimeout );
			executionTimeoutMD2.setHidden(true);
			executionTimeoutMD2.setDisplayName("Gets the DTP execution timeout value (milliseconds)");

			MethodDescriptor mcpCharacterEncodingMD2 = new MethodDescriptor( mcpCharacterEncoding );
			mcpCharacterEncodingMD2.setHidden(true);
			mcpCharacterEncodingMD2.setDisplayName("Gets MCP's Character Encoding");

			MethodDescriptor compressionMD2 = new MethodDescriptor( compression );
			compressionMD2.setHidden(true);
			compressionMD2.setDisplayName("Gets the compression flag for the remote DTP host");

			MethodDescriptor clusterDeploymentMD2 = new MethodDescriptor( clusterDeployment );
			clusterDeploymentMD2.setHidden(true);
			clusterDeploymentMD2.setDisplayName("Gets the Cluster Deployment flag");

			MethodDescriptor clusterServerNamesMD2 = new MethodDescriptor( clusterServerNames );
			clusterServerNamesMD2.setHidden(true);
			clusterServerNamesMD2.setDisplayName("Gets the Server Name(s) comprising the cluster to which this instance is deployed");

			MethodDescriptor localServerNameMD2 = new MethodDescriptor( localServerName );
			localServerNameMD2.setHidden(true);
			localServerNameMD2.setDisplayName("Gets the Server Name(s) for local DTP host");

			MethodDescriptor localPortNumberMD2 = new MethodDescriptor( localPortNumber );
			localPortNumberMD2.setHidden(true);
			localPortNumberMD2.setDisplayName("Gets the Port Number(s) for local DTP host");

			MethodDescriptor localAeTitleMD2 = new MethodDescriptor( localAeTitle );
			localAeTitleMD2.setHidden(true);
			localAeTitleMD2.setDisplayName("Gets the AE TITLE for the local DTP host");

			MethodDescriptor localLinkPwEncryptedMD2 = new MethodDescriptor( localLinkPwEncrypted );
			localLinkPwEncryptedMD2.setHidden(true);
			localLinkPwEncryptedMD2.setDisplayName("Gets the encrypted link password for the local DTP host");

			MethodDescriptor useSecureSocketConnectionMD2 = new MethodDescriptor( useSecureSocketConnection );
			useSecureSocketConnectionMD2.setHidden(true);
			useSecureSocketConnectionMD2.setDisplayName("Gets the use an SSL/TLS socket connection with the remote peer flag");

			MethodDescriptor keystoreFilePathMD2 = new MethodDescriptor( keystoreFilePath );
			keystoreFilePathMD2.setHidden(true);
			keystoreFilePathMD2.setDisplayName("Gets the Keystore file path");

			MethodDescriptor keystoreFilePwEncryptedMD2 = new MethodDescriptor( keystoreFilePwEncrypted );
			keystoreFilePwEncryptedMD2.setHidden(true);
			keystoreFilePwEncryptedMD2.setDisplayName("Gets the encrypted Keystore file password");

			MethodDescriptor keyPwEncryptedMD2 = new MethodDescriptor( keyPwEncrypted );
			keyPwEncryptedMD2.setHidden(true);
			keyPwEncryptedMD2.setDisplayName("Gets the encrypted Key password");

			MethodDescriptor truststoreFilePathMD2 = new MethodDescriptor( truststoreFilePath );
			truststoreFilePathMD2.setHidden(true);
			truststoreFilePathMD2.setDisplayName("Gets the Truststore file path");

			MethodDescriptor truststoreFilePwEncryptedMD2 = new MethodDescriptor( truststoreFilePwEncrypted );
			truststoreFilePwEncryptedMD2.setHidden(true);
			truststoreFilePwEncryptedMD2.setDisplayName("Gets the encrypted Truststore file password");

			MethodDescriptor localAdminNameMD2 = new MethodDescriptor( localAdminName );
			localAdminNameMD2.setHidden(true);
			localAdminNameMD2.setDisplayName( "Gets the Admin connect name for the local DTP host" );

			MethodDescriptor keepAliveCheckMD2 = new MethodDescriptor( keepAliveCheck );
			keepAliveCheckMD2.setHidden(true);
			keepAliveCheckMD2.setDisplayName("Gets the time (seconds) between keep alive checks");

			MethodDescriptor keepAliveTimeoutMD2 = new MethodDescriptor( keepAliveTimeout );
			keepAliveTimeoutMD2.setHidden(true);
			keepAliveTimeoutMD2.setDisplayName("Gets the time (seconds) to wait for keep alive response");

			MethodDescriptor tcpSocketsLingerMD2 = new MethodDescriptor( tcpSocketsLinger );
			tcpSocketsLingerMD2.setHidden(true);
			tcpSocketsLingerMD2.setDisplayName("Gets the SO_LINGER time (seconds) for TCP sockets");

			MethodDescriptor tcpSocketsSendBufSizeMD2 = new MethodDescriptor( tcpSocketsSendBufSize );
			tcpSocketsSendBufSizeMD2.setHidden(true);
			tcpSocketsSendBufSizeMD2.setDisplayName("Gets the SO_SNDBUF size (bytes) for TCP sockets");

			MethodDescriptor tcpSocketsReceiveBufSizeMD2 = new MethodDescriptor( tcpSocketsReceiveBufSize );
			tcpSocketsReceiveBufSizeMD2.setHidden(true);
			tcpSocketsReceiveBufSizeMD2.setDisplayName("Gets the SO_RCVBUF size (bytes) for TCP sockets");

			MethodDescriptor tcpSocketsListenQueueDepthMD2 = new MethodDescriptor( tcpSocketsListenQueueDepth );
			tcpSocketsListenQueueDepthMD2.setHidden(true);
			tcpSocketsListenQueueDepthMD2.setDisplayName("Gets the queue depth for a TCP socket listener");

			MethodDescriptor tcpSocketsNoDelayMD2 = new MethodDescriptor( tcpSocketsNoDelay );
			tcpSocketsNoDelayMD2.setHidden(true);
			tcpSocketsNoDelayMD2.setDisplayName("Gets the TCP_NODELAY flag for TCP sockets");

			MethodDescriptor os2200DirectMD2 = new MethodDescriptor( os2200Direct );
			os2200DirectMD2.setHidden( true );
			os2200DirectMD2.setDisplayName( "Gets the OS 2200 platform optimization flag for Open DTP communications" );

			MethodDescriptor os2200DirectInboundThreadsMD2 = new MethodDescriptor ( os2200DirectInboundThreads );
			os2200DirectInboundThreadsMD2.setHidden( true );
			os2200DirectInboundThreadsMD2.setDisplayName( "Gets the number of inbound threads (work items) for 2200 Direct" );

			MethodDescriptor bufferTraceMD2 = new MethodDescriptor( bufferTrace );
			bufferTraceMD2.setHidden(true);
			bufferTraceMD2.setDisplayName("Gets the BUFFER_TRACE for buffer tracing");

			MethodDescriptor heurKeepTimeMD2 = new MethodDescriptor( heurKeepTime );
			heurKeepTimeMD2.setHidden(true);
			heurKeepTimeMD2.setDisplayName("Gets the time (seconds) that heuristic records are kept");

			MethodDescriptor tctTableInitialSizeMD2 = new MethodDescriptor( tctTableInitialSize );
			tctTableInitialSizeMD2.setHidden(true);
			tctTableInitialSizeMD2.setDisplayName("Gets the initial size of the TCT table");

			MethodDescriptor tctTableAllocIncrementMD2 = new MethodDescriptor( tctTableAllocIncrement );
			tctTableAllocIncrementMD2.setHidden(true);
			tctTableAllocIncrementMD2.setDisplayName("Gets the number of TCT entries to add when expanding the table");

			MethodDescriptor tctTableMaximumSizeMD2 = new MethodDescriptor( tctTableMaximumSize );
			tctTableMaximumSizeMD2.setHidden(true);
			tctTableMaximumSizeMD2.setDisplayName("Gets the maximum size of the TCT table");

			MethodDescriptor xbranchTableInitialSizeMD2 = new MethodDescriptor( xbranchTableInitialSize );
			xbranchTableInitialSizeMD2.setHidden(true);
			xbranchTableInitialSizeMD2.setDisplayName("Gets the initial size of the XBRANCH table");

			MethodDescriptor xbranchTableAllocIncrementMD2 = new MethodDescriptor( xbranchTableAllocIncrement );
			xbranchTableAllocIncrementMD2.setHidden(true);
			xbranchTableAllocIncrementMD2.setDisplayName("Gets the number of XBRANCH entries to add when expanding the table");

			MethodDescriptor xbranchTableMaximumSizeMD2 = new MethodDescriptor( xbranchTableMaximumSize );
			xbranchTableMaximumSizeMD2.setHidden(true);
			xbranchTableMaximumSizeMD2.setDisplayName("Gets the maximum size of the XBRANCH table");

			MethodDescriptor installDirMD2 = new MethodDescriptor( installDir );
			installDirMD2.setHidden(true);
			installDirMD2.setDisplayName("Gets the installation directory");

			MethodDescriptor defaultDumpDirMD2 = new MethodDescriptor( defaultDumpDir );
			defaultDumpDirMD2.setHidden(true);
			defaultDumpDirMD2.setDisplayName("Gets the default directory to hold dump files");

			MethodDescriptor transLogFilePathMD2 = new MethodDescriptor( transLogFilePath );
			transLogFilePathMD2.setHidden(true);
			transLogFilePathMD2.setDisplayName("Gets the transaction log file path");

			MethodDescriptor transLogBlockSizeMD2 = new MethodDescriptor( transLogBlockSize );
			transLogBlockSizeMD2.setHidden(true);
			transLogBlockSizeMD2.setDisplayName("Gets the transaction log block size (in kilobytes)");

			MethodDescriptor transLogFileSizeMD2 = new MethodDescriptor( transLogFileSize );
			transLogFileSizeMD2.setHidden(true);
			transLogFileSizeMD2.setDisplayName("Gets the transaction log file size (in blocks)");

			MethodDescriptor logFilePathMD2 = new MethodDescriptor( logFilePath );
			logFilePathMD2.setHidden(true);
			logFilePathMD2.setDisplayName("Gets the message log file path");

			MethodDescriptor logFileCyclesMD2 = new MethodDescriptor( logFileCycles );
			logFileCyclesMD2.setHidden(true);
			logFileCyclesMD2.setDisplayName("Gets the number of log file cycles");

			MethodDescriptor logFileCycleSizeMD2 = new MethodDescriptor( logFileCycleSize );
			logFileCycleSizeMD2.setHidden(true);
			logFileCycleSizeMD2.setDisplayName("Gets the maximum size of a message log file cycle (in kilobytes)");

			MethodDescriptor logFileCycleAppendMD2 = new MethodDescriptor( logFileCycleAppend );
			logFileCycleAppendMD2.setHidden(true);
			// This is the last getter descriptor. The 2 suffix marks getter descriptors, and the
			// unsuffixed names are the setter ones.
			logFileCycleAppendMD2.setDisplayName("Gets Log File Cycle Append flag");

			// And return the data
			MethodDescriptor[] mds = new MethodDescriptor[] {
				serverNameMD, serverNameMD2,
				portNumberMD, portNumberMD2,
				aeTitleMD, aeTitleMD2,
				serverLinkPwEncryptedMD, serverLinkPwEncryptedMD2,
				userNameMD, userNameMD2,
				encodingTypeMD, encodingTypeMD2,
				traceLevelMD, traceLevelMD2,
				executionTimeoutMD, executionTimeoutMD2,
				mcpCharacterEncodingMD, mcpCharacterEncodingMD2,
				compressionMD, compressionMD2,
				clusterDeploymentMD, clusterDeploymentMD2,
				clusterServerNamesMD, clusterServerNamesMD2,
				localServerNameMD, localServerNameMD2,
				localPortNumberMD, localPortNumberMD2,
				localAeTitleMD, localAeTitleMD2,
				localLinkPwEncryptedMD, localLinkPwEncryptedMD2,
				useSecureSocketConnectionMD, useSecureSocketConnectionMD2,
				keystoreFilePathMD, keystoreFilePathMD2,
				keystoreFilePwEncryptedMD, keystoreFilePwEncryptedMD2,
				keyPwEncryptedMD, keyPwEncryptedMD2,
				truststoreFilePathMD, truststoreFilePathMD2,
				truststoreFilePwEncryptedMD, truststoreFilePwEncryptedMD2,
				localAdminNameMD, localAdminNameMD2,
				keepAliveCheckMD, keepAliveCheckMD2,
				keepAliveTimeoutMD, keepAliveTimeoutMD2,
				tcpSocketsLingerMD, tcpSocketsLingerMD2,
				tcpSocketsSendBufSizeMD, tcpSocketsSendBufSizeMD2,
				tcpSocketsReceiveBufSizeMD, tcpSocketsReceiveBufSizeMD2,
				tcpSocketsListenQueueDepthMD, tcpSocketsListenQueueDepthMD2,
				tcpSocketsNoDelayMD, tcpSocketsNoDelayMD2,
				os2200DirectMD, os2200DirectMD2,
				os2200DirectInboundThreadsMD, os2200DirectInboundThreadsMD2,
				bufferTraceMD, bufferTraceMD2,
				heurKeepTimeMD, heurKeepTimeMD2,
				tctTableInitialSizeMD, tctTableInitialSizeMD2,
				tctTableAllocIncrementMD, tctTableAllocIncrementMD2,
				tctTableMaximumSizeMD, tctTableMaximumSizeMD2,
				xbranchTableInitialSizeMD, xbranchTableInitialSizeMD2,
				xbranchTableAllocIncrementMD, xbranchTableAllocIncrementMD2,
				xbranchTableMaximumSizeMD, xbranchTableMaximumSizeMD2,
				installDirMD, installDirMD2,
				defaultDumpDirMD, defaultDumpDirMD2,
				transLogFilePathMD, transLogFilePathMD2,
				transLogBlockSizeMD, transLogBlockSizeMD2,
				transLogFileSizeMD, transLogFileSizeMD2,
				logFilePathMD, logFilePathMD2,
				logFileCyclesMD, logFileCyclesMD2,
				logFileCycleSizeMD, logFileCycleSizeMD2,
				logFileCycleAppendMD, logFileCycleAppendMD2
			};
			// Setter descriptors sit at even indices, each followed by its getter, in property
			// order. With ServerName as pair 0, PortNumber's setter is mds[2] and its getter
			// mds[3], and LogFileCycleAppend, pair 48, fills mds[96] and mds[97] of the 98
			// entries.
			return mds;
		}
		catch ( Exception ex )
		{
			// Unlike getPropertyDescriptors, this handler writes only the exception message, to
			// standard output and without a stack trace, so the failing lookup must be identified
			// from that text alone.
			System.out.println( "DtpResourceAdapterBeanInfo: Exception = " + ex.getMessage() );
			// Null makes the Introspector derive DtpResourceAdapter's methods by reflection
			// instead, so the hidden flags and display names above are all lost if a single
			// accessor is missing.
			return null;
		}
	}

	/**
	   * This method returns an image object that can be used to
	   * represent the bean in toolboxes, toolbars, etc.
	   * <p>
	   * There are four possible flavors of icons (16x16 color,
	   * 32x32 color, 16x16 mono, 32x32 mono). An image is loaded and
	   * cached only when an icon name has been set for that flavor.
	   *
	   * @param  iconKind  The kind of icon requested.  This should be
	   *    one of the constant values ICON_COLOR_16x16, ICON_COLOR_32x32,
	   *    ICON_MONO_16x16, or ICON_MONO_32x32.
	   * @return  An image object representing the requested icon.  May
	   *    return null if no suitable icon is available.
	   *
	   */
	public Image getIcon(int iconKind)
	{
		// Dispatches on the four BeanInfo icon constants; each case returns from its own block, so
		// control never falls from one case into the next.
		switch (iconKind)
		{
			case BeanInfo.ICON_COLOR_16x16 :
			{
				// No resource name for this flavor means no icon, and no load is attempted.
				if (iconNameC16 == null)
				{
					return null;
				}
				else
				{
					// Lazy load on first request: once a load has produced an image, later calls
					// for this flavor return the cached static image without loading again.
					if (iconColor16 == null)
					{
						// SimpleBeanInfo.loadImage returns null when the resource cannot be found
						// or read. In that case the slot stays null, and the next call for this
						// flavor tries again.
						iconColor16 = loadImage(iconNameC16);
					}
					// This is the cached image, which is still null if the load above failed.
					return iconColor16;
				}
			}

			// Same pattern as the 16x16 color case, using the 32x32 color name and cache slot.
			case BeanInfo.ICON_COLOR_32x32 :
			{
				if (iconNameC32 == null)
				{
					return null;
				}
				else
				{
					if (iconColor32 == null)
					{
						// Fills the 32x32 color slot only while it is empty, so this load runs at
						// most once per successful image.
						iconColor32 = loadImage(iconNameC32);
					}
					return iconColor32;
				}
			}

			// Same pattern again, for the 16x16 monochrome name and slot.
			case BeanInfo.ICON_MONO_16x16 :
			{
				if (iconNameM16 == null)
				{
					return null;
				}
				else
				{
					if (iconMono16 == null)
					{
						// Loads the 16x16 monochrome image the first time it is asked for; a
						// failed load leaves the slot null and is retried on the next call.
						iconMono16 = loadImage(iconNameM16);
					}
					return iconMono16;
				}
			}

			// The last of the four flavors, the 32x32 monochrome icon, with its own name and slot.
			case BeanInfo.ICON_MONO_32x32 :
			{
				if (iconNameM32 == null)
				{
					return null;
				}
				else
				{
					if (iconMono32 == null)
					{
						// Loads the 32x32 monochrome image on first request; a failed load leaves
						// the slot null, to be retried later.
						iconMono32 = loadImage(iconNameM32);
					}
					return iconMono32;
				}
			}
		}
		// Reached only for an iconKind other than the four constants, 1 to 4, so a request with 0
		// or 5 returns null here without reading any icon field.
		return null;
	}

}
