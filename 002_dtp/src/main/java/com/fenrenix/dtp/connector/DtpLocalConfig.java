package com.fenrenix.dtp.connector;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.resource.ResourceException;

/**
 * Local configuration of the connector, read and written as String property values. Int properties
 * use Integer.MIN_VALUE as an unset marker, and yes/no properties hold 0 or 1. Any other yes/no
 * value is the unset marker, which only a failed setter with an adapter present stores. The String
 * getters report the marker as null.
 */
public class DtpLocalConfig implements Serializable {
  /**
   * Class name passed to the adapter's trace and log calls.
   */
  private static final String className = "DtpLocalConfig";

  /**
   * Default value (0) for propery: clusterDeployment.
   */
  public static final int DEFAULT_CLUSTER_DEPLOYMENT = 0;

  /**
   * Default value (2476) for propery: localPortNumber
   */
  public static final int DEFAULT_PORT_NUMBER = 2476;

  /**
   * Default value ("dtpra") for propery: localAdminName
   */
  public static final String DEFAULT_LOCAL_ADMIN_NAME = "dtpra";

  /**
   * Default value (0) for propery: useSecureSocketConnection.
   */
  public static final int DEFAULT_USE_SECURE_SOCKET_CONNECTION = 0;

  /**
   * Default value (60) for propery: keepAliveCheck.
   */
  public static final int DEFAULT_KEEP_ALIVE_CHECK = 60;

  /**
   * Default value (10) for propery: keepAliveTimeout.
   */
  public static final int DEFAULT_KEEP_ALIVE_TIMEOUT = 10;

  /**
   * Default value (-1) for propery: tcpSocketsLinger.
   */
  public static final int DEFAULT_TCP_SOCKETS_LINGER = -1;

  /**
   * Default value (32768) for propery: tcpSocketsSendBufSize.
   */
  public static final int DEFAULT_TCP_SOCKETS_SEND_BUF_SIZE = 32768;

  /**
   * Default value (32768) for propery: tcpSocketsReceiveBufSize.
   */
  public static final int DEFAULT_TCP_SOCKETS_RECEIVE_BUF_SIZE = 32768;

  /**
   * Default value (5) for propery: tcpSocketsListenQueueDepth.
   */
  public static final int DEFAULT_TCP_SOCKETS_LISTEN_QUEUE_DEPTH = 5;

  /**
   * Default value (0) for propery: bufferTrace.
   */
  public static final int DEFAULT_BUFFER_TRACE = 0;

  /**
   * Default value (0) for propery: tcpSocketsNoDelay.
   */
  public static final int DEFAULT_TCP_SOCKETS_NO_DELAY = 0;

  /**
   * Default value (7200) for propery: heurKeepTime.
   */
  public static final int DEFAULT_HEUR_KEEP_TIME = 7200;

  /**
   * Default value (500) for propery: tctTableInitialSize.
   */
  public static final int DEFAULT_TCT_TABLE_INITIAL_SIZE = 500;

  /**
   * Default value (100) for propery: tctTableAllocIncrement.
   */
  public static final int DEFAULT_TCT_TABLE_ALLOC_INCREMENT = 100;

  /**
   * Default value (10000) for propery: tctTableMaximumSize.
   */
  public static final int DEFAULT_TCT_TABLE_MAXIMUM_SIZE = 10000;

  /**
   * Default value (1000) for propery: xbranchTableInitialSize.
   */
  public static final int DEFAULT_XBRANCH_TABLE_INITIAL_SIZE = 1000;

  /**
   * Default value (500) for propery: xbranchTableAllocIncrement.
   */
  public static final int DEFAULT_XBRANCH_TABLE_ALLOC_INCREMENT = 500;

  /**
   * Default value (20000) for propery: xbranchTableMaximumSize.
   */
  public static final int DEFAULT_XBRANCH_TABLE_MAXIMUM_SIZE = 20000;

  /**
   * Default value (null) for property: installDir.
   */
  public static final String DEFAULT_INSTALL_DIR = null;

  /**
   * Default value ("dump") for property: defaultDumpDir.
   */
  public static final String DEFAULT_DEFAULT_DUMP_DIR = "dump";

  /**
   * Default value (null) for property: transLogFilePath.
   */
  public static final String DEFAULT_TRANS_LOG_FILE_PATH = null;

  /**
   * Default value (null) for property: logFilePath.
   */
  public static final String DEFAULT_LOG_FILE_PATH = null;

  /**
   * Default value (0) for property: logFileCycleAppend.
   */
  public static final int DEFAULT_LOG_FILE_CYCLE_APPEND = 0;

  /**
   * Default value (4) for propery: transLogBlockSize.
   */
  public static final int DEFAULT_TRANS_LOG_BLOCK_SIZE = 4;

  /**
   * Minimum transLogBlockSize.
   */
  public static final int MIN_TRANS_LOG_BLOCK_SIZE = 1;

  /**
   * Maximum transLogBlockSize.
   */
  public static final int MAX_TRANS_LOG_BLOCK_SIZE = 1024;

  /**
   * Default value (2000) for propery: transLogFileSize.
   */
  public static final int DEFAULT_TRANS_LOG_FILE_SIZE = 2000;

  /**
   * Minimum transLogFileSize.
   */
  public static final int MIN_TRANS_LOG_FILE_SIZE = 100;

  /**
   * Maximum transLogFileSize.
   */
  public static final int MAX_TRANS_LOG_FILE_SIZE = 2147483647;

  /**
   * Default value (5) for propery: logFileCycles.
   */
  public static final int DEFAULT_LOG_FILE_CYCLES = 5;

  /**
   * Minimum logFileCycles.
   */
  public static final int MIN_LOG_FILE_CYCLES = 1;

  /**
   * Maximum logFileCycles.
   */
  public static final int MAX_LOG_FILE_CYCLES = 2147483647;

  /**
   * Default value (5000) for propery: logFileCycleSize.
   */
  public static final int DEFAULT_LOG_FILE_CYCLE_SIZE = 5000;

  /**
   * Minimum logFileCycleSize.
   */
  public static final int MIN_LOG_FILE_CYCLE_SIZE = 1;

  /**
   * Maximum logFileCycleSize.
   */
  public static final int MAX_LOG_FILE_CYCLE_SIZE = 2097151;

 /**
   * Default value (0) for propery: os2200Direct.
   */
  public static final int DEFAULT_2200_DIRECT = 0;

  /**
   * Default value (1) for propery: inboundDirectThreads.
   */
  public static final int DEFAULT_2200_DIRECT_INBOUND_THREADS = 1;

  // Cluster properties
  private int clusterDeployment = DEFAULT_CLUSTER_DEPLOYMENT;
  /**
   * Kept sorted by setClusterServerNames.
   */
  private String[] clusterServerNames = null;                    // array of String
  
  // Local properties
  private String[] localServerNames = null;                      // array of String
  /**
   * Starts as one port, so getLocalPortNumber returns "2476" until it is set.
   */
  private int[] localPortNumbers = { DEFAULT_PORT_NUMBER };      // array of int
  private String localAeTitle = null;
  private String localLinkPwEncrypted = null;

  // Secure socket properties
  private int useSecureSocketConnection = DEFAULT_USE_SECURE_SOCKET_CONNECTION;
  private String keystoreFilePath = null;
  private String keystoreFilePwEncrypted = null;
  private String keyPwEncrypted = null;
  private String truststoreFilePath = null;
  private String truststoreFilePwEncrypted = null;
  
  // Socket properties
  private String localAdminName = DEFAULT_LOCAL_ADMIN_NAME;
  /**
   * Each int property in the groups below starts at its default. It holds Integer.MIN_VALUE only
   * after a failed setter with an adapter present.
   */
  private int keepAliveCheck = DEFAULT_KEEP_ALIVE_CHECK;
  private int keepAliveTimeout = DEFAULT_KEEP_ALIVE_TIMEOUT;
  private int tcpSocketsLinger = DEFAULT_TCP_SOCKETS_LINGER;
  private int tcpSocketsSendBufSize = DEFAULT_TCP_SOCKETS_SEND_BUF_SIZE;
  private int tcpSocketsReceiveBufSize = DEFAULT_TCP_SOCKETS_RECEIVE_BUF_SIZE;
  private int tcpSocketsListenQueueDepth = DEFAULT_TCP_SOCKETS_LISTEN_QUEUE_DEPTH;
  private int tcpSocketsNoDelay = DEFAULT_TCP_SOCKETS_NO_DELAY;

  // Miscellaneous properties
  private int bufferTrace = DEFAULT_BUFFER_TRACE;
  private int heurKeepTime = DEFAULT_HEUR_KEEP_TIME;
  private int tctTableInitialSize = DEFAULT_TCT_TABLE_INITIAL_SIZE;
  private int tctTableAllocIncrement = DEFAULT_TCT_TABLE_ALLOC_INCREMENT;
  private int tctTableMaximumSize = DEFAULT_TCT_TABLE_MAXIMUM_SIZE;
  private int xbranchTableInitialSize = DEFAULT_XBRANCH_TABLE_INITIAL_SIZE;
  private int xbranchTableAllocIncrement = DEFAULT_XBRANCH_TABLE_ALLOC_INCREMENT;
  private int xbranchTableMaximumSize = DEFAULT_XBRANCH_TABLE_MAXIMUM_SIZE;
  private String installDir = DEFAULT_INSTALL_DIR;
  private String defaultDumpDir = DEFAULT_DEFAULT_DUMP_DIR;

  // Log properties
  private String transLogFilePath = DEFAULT_TRANS_LOG_FILE_PATH;
  /**
   * Held as a count of 1024-byte blocks; getTransLogBlockSize_int converts it to bytes.
   */
  private int transLogBlockSize = DEFAULT_TRANS_LOG_BLOCK_SIZE;
  private int transLogFileSize = DEFAULT_TRANS_LOG_FILE_SIZE;
  private String logFilePath = DEFAULT_LOG_FILE_PATH;
  private int logFileCycles = DEFAULT_LOG_FILE_CYCLES;
  /**
   * Held in units of 1024 bytes; getLogFileCycleSize_int converts it to bytes.
   */
  private int logFileCycleSize = DEFAULT_LOG_FILE_CYCLE_SIZE;
  private int logFileCycleAppend = DEFAULT_LOG_FILE_CYCLE_APPEND;

  // OS2200 direct properties
  private int os2200Direct = DEFAULT_2200_DIRECT;
  private int inboundDirectThreads = DEFAULT_2200_DIRECT_INBOUND_THREADS;

  /**
   * Transient, so a deserialized config has no adapter and logs nothing. setValueOnErrorToNull is
   * not transient and keeps the value it had when serialized.
   */
  private transient DtpResourceAdapter ra; // DtpResourceAdapter
  private boolean setValueOnErrorToNull;   // If true and there is a problem setting a value, the value is set to null
  // Otherwise when there is a problem setting a value, the existing value remains unchanged.
  
  /**
   * Constructor. Construct an object with all default values.
   * @param ra the ResourceAdapter for the ManagedConnectionFactory. If null, run-time
   *           error messages will not be logged and a bad property value leaves the
   *           existing value unchanged; otherwise a bad property value is set to null
   *           before the exception is raised.
   */
  public DtpLocalConfig(DtpResourceAdapter ra) {
    // setRa runs first because it also sets setValueOnErrorToNull, which every setter reads.
    setRa(ra);
    if (ra != null) {
      ra.traceFinest(className, "DtpLocalConfig", "Entering method");
    }

    this.ra = ra;
  }

  /**
   * Constructor. Construct an object with all default values.
   */
  public DtpLocalConfig() {
    this(null);
  }

  /**
   * Return a map of the DtpLocalConfig properties. The key and
   * values for all properties in map are type String (even numeric values).
   * @return a map of the properties.
   */
  public Map getConfigProperties() {
    // LinkedHashMap keeps insertion order, which fixes the order in which dump prints. Every value
    // is a String or null. Some keys differ from the field names, for example "2200Direct" for
    // os2200Direct and "LocalServerName" for the localServerNames array.
    LinkedHashMap map = new LinkedHashMap(50);
    
    map.put("ClusterDeployment",           getClusterDeployment());
    map.put("ClusterServerNames",          getClusterServerNames());
    map.put("LocalServerName",             getLocalServerName());
    map.put("LocalPortNumber",             getLocalPortNumber());
    map.put("LocalAeTitle",                getLocalAeTitle());
    
    map.put("LocalAdminName",              getLocalAdminName());
    map.put("LocalLinkPwEncrypted",        getLocalLinkPwEncrypted());

    map.put("UseSecureSocketConnection",   getUseSecureSocketConnection());
    map.put("KeystoreFilePath",            getKeystoreFilePath());
    map.put("KeystoreFilePwEncrypted",     getKeystoreFilePwEncrypted());
    map.put("KeyPwEncrypted",              getKeyPwEncrypted());
    map.put("TruststoreFilePath",          getTruststoreFilePath());
    map.put("TruststoreFilePwEncrypted",   getTruststoreFilePwEncrypted());
    
    map.put("InstallDir",                  getInstallDir());
    map.put("DefaultDumpDir",              getDefaultDumpDir());
    map.put("TransLogFilePath" ,           getTransLogFilePath());
    map.put("LogFilePath",                 getLogFilePath());
    map.put("BufferTrace",                 getBufferTrace());
    
    map.put("KeepAliveCheck",              getKeepAliveCheck());
    map.put("KeepAliveTimeout",            getKeepAliveTimeout());
    map.put("TcpSocketsLinger",            getTcpSocketsLinger());
    map.put("TcpSocketsSendBufSize",       getTcpSocketsSendBufSize());
    map.put("TcpSocketsReceiveBufSize",    getTcpSocketsReceiveBufSize());
    map.put("TcpSocketsListenQueueDepth",  getTcpSocketsListenQueueDepth());
    map.put("TcpSocketsNoDelay",           getTcpSocketsNoDelay());
    map.put("2200Direct",                  get2200Direct());
    map.put("2200DirectInboundThreads",      get2200DirectInboundThreads());
    
    map.put("HeurKeepTime",                getHeurKeepTime());
    map.put("TctTableInitialSize",         getTctTableInitialSize());
    map.put("TctTableAllocIncrement",      getTctTableAllocIncrement());
    map.put("TctTableMaximumSize",         getTctTableMaximumSize());
    map.put("XbranchTableInitialSize",     getXbranchTableInitialSize());
    map.put("XbranchTableAllocIncrement",  getXbranchTableAllocIncrement());
    map.put("XbranchTableMaximumSize",     getXbranchTableMaximumSize());
    
    map.put("TransLogBlockSize",           getTransLogBlockSize());
    map.put("TransLogFileSize",            getTransLogFileSize());
    map.put("LogFileCycles",               getLogFileCycles());
    map.put("LogFileCycleSize",            getLogFileCycleSize());
    map.put("LogFileCycleAppend",          getLogFileCycleAppend());

    return map;
  }

  /**
   * Clone this object.
   * @return a clone of this object.
   */
  public Object clone() throws CloneNotSupportedException {
    // The copy is built by feeding each String getter value back through its setter, with the same
    // adapter, so it also gets the same failure mode. When a setter throws, the exception is
    // swallowed and the copy keeps whatever that setter left: the default, or the unset marker
    // when an adapter is present.
    DtpLocalConfig lConfig = new DtpLocalConfig(ra);

    // A null from a yes/no getter makes toUpperCase throw before any field changes, so the copy
    // keeps that setter's default.
    try {lConfig.setClusterDeployment(getClusterDeployment());} catch (Exception ex) {}
    // Round-trips because the getter joins with ';', which the setter splits on, and the names
    // come back in the same sorted order.
    try {lConfig.setClusterServerNames(getClusterServerNames());} catch (Exception ex) {}
    try {lConfig.setLocalServerName(getLocalServerName());} catch (Exception ex) {}
    try {lConfig.setLocalPortNumber(getLocalPortNumber());} catch (Exception ex) {}
    try {lConfig.setLocalAeTitle(getLocalAeTitle());} catch (Exception ex) {}
    
    try {lConfig.setLocalAdminName(getLocalAdminName());} catch (Exception ex) {}
    try {lConfig.setLocalLinkPwEncrypted(getLocalLinkPwEncrypted());} catch (Exception ex) {}

    try {lConfig.setUseSecureSocketConnection(getUseSecureSocketConnection());} catch (Exception ex) {}
    // The keystore and truststore getters turn null into "", so the copy holds "" where the source
    // held null. The getters, the property map and equals see no difference.
    try {lConfig.setKeystoreFilePath(getKeystoreFilePath());} catch (Exception ex) {}
    try {lConfig.setKeystoreFilePwEncrypted(getKeystoreFilePwEncrypted());} catch (Exception ex) {}
    try {lConfig.setKeyPwEncrypted(getKeyPwEncrypted());} catch (Exception ex) {}
    try {lConfig.setTruststoreFilePath(getTruststoreFilePath());} catch (Exception ex) {}
    try {lConfig.setTruststoreFilePwEncrypted(getTruststoreFilePwEncrypted());} catch (Exception ex) {}

    // setInstallDir checks the file system again. If the mappings file is no longer there, or the
    // value is null, the copy does not receive this directory.
    try {lConfig.setInstallDir(getInstallDir());} catch (Exception ex) {}
    try {lConfig.setDefaultDumpDir(getDefaultDumpDir());} catch (Exception ex) {}
    // This runs after setLocalAdminName, and getTransLogFilePath returns a derived name when no
    // path is set. The copy therefore stores that name explicitly, and its path no longer follows
    // later admin name changes.
    try {lConfig.setTransLogFilePath(getTransLogFilePath());} catch (Exception ex) {}
    // Same as the line above: a derived log file name becomes an explicit value in the copy.
    try {lConfig.setLogFilePath(getLogFilePath());} catch (Exception ex) {}
    try {lConfig.setBufferTrace(getBufferTrace());} catch (Exception ex) {}

    try {lConfig.setKeepAliveCheck(getKeepAliveCheck());} catch (Exception ex) {}
    try {lConfig.setKeepAliveTimeout(getKeepAliveTimeout());} catch (Exception ex) {}
    try {lConfig.setTcpSocketsLinger(getTcpSocketsLinger());} catch (Exception ex) {}
    try {lConfig.setTcpSocketsSendBufSize(getTcpSocketsSendBufSize());} catch (Exception ex) {}
    try {lConfig.setTcpSocketsReceiveBufSize(getTcpSocketsReceiveBufSize());} catch (Exception ex) {}
    try {lConfig.setTcpSocketsListenQueueDepth(getTcpSocketsListenQueueDepth());} catch (Exception ex) {}
    try {lConfig.setTcpSocketsNoDelay(getTcpSocketsNoDelay());} catch (Exception ex) {}

    try {lConfig.set2200Direct(get2200Direct());} catch (Exception ex) {}
    try {lConfig.set2200DirectInboundThreads(get2200DirectInboundThreads());} catch (Exception ex) {}

    try {lConfig.setHeurKeepTime(getHeurKeepTime());} catch (Exception ex) {}
    try {lConfig.setTctTableInitialSize(getTctTableInitialSize());} catch (Exception ex) {}
    try {lConfig.setTctTableAllocIncrement(getTctTableAllocIncrement());} catch (Exception ex) {}
    try {lConfig.setTctTableMaximumSize(getTctTableMaximumSize());} catch (Exception ex) {}
    try {lConfig.setXbranchTableInitialSize(getXbranchTableInitialSize());} catch (Exception ex) {}
    try {lConfig.setXbranchTableAllocIncrement(getXbranchTableAllocIncrement());} catch (Exception ex) {}
    try {lConfig.setXbranchTableMaximumSize(getXbranchTableMaximumSize());} catch (Exception ex) {}

    try {lConfig.setTransLogBlockSize(getTransLogBlockSize());} catch (Exception ex) {}
    try {lConfig.setTransLogFileSize(getTransLogFileSize());} catch (Exception ex) {}
    try {lConfig.setLogFileCycles(getLogFileCycles());} catch (Exception ex) {}
    try {lConfig.setLogFileCycleSize(getLogFileCycleSize());} catch (Exception ex) {}
    try {lConfig.setLogFileCycleAppend(getLogFileCycleAppend());} catch (Exception ex) {}

    return lConfig;
  }

  /**
   * Return true if the object is a DtpLocalConfig object with all the same
   * property values.
   * @return true if the object is a DtpLocalConfig object with all the same
   * property values.
   */
  public boolean equals(Object obj) {
    if (obj instanceof DtpLocalConfig) {
      DtpLocalConfig lConfig = (DtpLocalConfig) obj;
      // Equality compares only the String property map. So ra and setValueOnErrorToNull are
      // ignored, and a null keystore path equals "". An unset log path equals its derived name,
      // and cluster names compare after sorting.
      return lConfig.getConfigProperties().equals(this.getConfigProperties());
    }
    return false;
  }

  /**
   * Return the hash code value based on the properties.
   * @return the hash code value based on the properties.
   */
  public int hashCode() {
    // Built from the same map as equals, so equal objects hash alike. The map is rebuilt on every
    // call, and any setter call can change the result; a config held as a hash key must not be
    // changed.
    return getConfigProperties().hashCode();
  }

  /**
   * Dump the property values to the PrintWriter.
   * @param pw the PrintWriter.
   */
  public void dump(PrintWriter pw) {
    Map props = getConfigProperties();
    Iterator it = props.keySet().iterator();

    while (it.hasNext()) {
      String key = (String) it.next();
      // The cast holds because getConfigProperties stores only Strings or null; a null value
      // prints as "null".
      String value = (String) props.get(key);

      pw.println(key + " = " + value);
    }
  }

  
  /**
   * Get the clusterDeployment property value if set. The
   * clusterDeployment property indicates whether all the servers in the cluster are
   * being deployed. This ensures that inbound transactions that cannot be associated
   * with a recovery manager can be considered to belong to the local recovery
   * manager.
   * @return the clusterDeployment property value if set.
   */
  public String getClusterDeployment() {
    // 0 and 1 are the only set values. Anything else is the unset marker and is reported as null.
    if (clusterDeployment == 0) {
      return "N";
    } else if (clusterDeployment == 1) {
      return "Y";
    } else {
      return null;
    }
  }

  /**
   * Get the clusterDeployment property value if set. The
   * clusterDeployment property indicates whether all the servers in the cluster are
   * being deployed. This ensures that inbound transactions that cannot be associated
   * with a recovery manager can be considered to belong to the local recovery
   * manager.
   * @return the clusterDeployment property value if set.
   */
  public boolean getClusterDeployment_boolean() {
    // Only 1 is true, so the unset marker reads as false.
    return clusterDeployment == 1;
  }

  
  /**
   * Get the clusterServerNames property value if set. This property applies
   * when the clusterDeployment property is set to Y and indicates the list of automatic
   * server names where the links to the respective servers will be initiated. Any values
   * that are not in the list will not create an independent link and therefore messages
   * must be routed through the servers which are specified on this property.
   * @return the clusterServerNames property value if set.
   */
  public String getClusterServerNames() {
    // An empty array is treated like null.
    if (clusterServerNames == null || clusterServerNames.length == 0) {
      return null;
    } else {
      StringBuffer sb = new StringBuffer(100);
      for (int i = 0; i < clusterServerNames.length; i++) {
        sb.append(clusterServerNames[i]);
        sb.append(';');
      }
      // Drops the trailing ';' added in the loop: {"A","B"} gives "A;B".
      sb.setLength(sb.length() - 1);
      return sb.toString();
    }
  }

  /**
   * Get the clusterServerNames property value if set. This property applies
   * when the clusterDeployment property is set to Y and indicates the list of automatic
   * server names where the links to the respective servers will be initiated. Any values
   * that are not in the list will not create an independent link and therefore messages
   * must be routed through the servers which are specified on this property.
   * @return the clusterServerNames property value if set.
   */
  public String[] getClusterServerNames_array() {
    // Returns the internal array itself; changing its elements changes this config and its
    // equality.
    return clusterServerNames;
  }

  
  /**
   * Get the localServerName property value if set. This property is an optional
   * identifier (example: an IPv4 address or a DNS hostname) that can be used to identify
   * a specific local Network Interface Card (NIC) to use if the server is multi-homed.
   * Generally, one address type is all that is required to specify the local TCP/IP
   * NIC address.
   * @return the localServerName property value if set.
   */
  public String getLocalServerName() {
    if (localServerNames == null || localServerNames.length == 0) {
      return null;
    } else {
      StringBuffer sb = new StringBuffer(100);
      for (int i = 0; i < localServerNames.length; i++) {
        sb.append(localServerNames[i]);
        sb.append(';');
      }
      sb.setLength(sb.length() - 1);
      return sb.toString();
    }
  }

  /**
   * Get the localServerName property value if set. This property is an optional
   * identifier (example: an IPv4 address or a DNS hostname) that can be used to identify
   * a specific local Network Interface Card (NIC) to use if the server is multi-homed.
   * Generally, one address type is all that is required to specify the local TCP/IP
   * NIC address.
   * @return the localServerName property value if set.
   */
  public String[] getLocalServerName_array() {
    // Returns the internal array itself; order matches getLocalPortNumber_array entry by entry.
    return localServerNames;
  }

  
  /**
   * Get the localPortNumber property value if set. This property specifies a link
   * number by which a specific TCP/IP Network Interface Card (NIC) is to be identified.
   * This value accepts a semi-colon separated value which lists possible port
   * numbers. Each value listed maps sequentially to a localServerName value.
   * @return the localPortNumber property value if set.
   */
  public String getLocalPortNumber() {
    if (localPortNumbers == null || localPortNumbers.length == 0) {
      return null;
    } else {
      StringBuffer sb = new StringBuffer(100);
      // Ports are joined in stored order: {2476, 2477} gives "2476;2477".
      for (int i = 0; i < localPortNumbers.length; i++) {
        sb.append(localPortNumbers[i]);
        sb.append(';');
      }
      sb.setLength(sb.length() - 1);
      return sb.toString();
    }
  }

  /**
   * Get the localPortNumber property value if set. This property specifies a link
   * number by which a specific TCP/IP Network Interface Card (NIC) is to be identified.
   * This value accepts a semi-colon separated value which lists possible port
   * numbers. Each value listed maps sequentially to a localServerName value.
   * @return the localPortNumber property value if set.
   */
  public int[] getLocalPortNumber_array() {
    // Returns the internal array itself; changing its elements changes this config.
    return localPortNumbers;
  }

  
  /**
   * Get the localAeTitle property value if set. The property starts out by
   * stating a descriptive name that identifies the host on which the server resides
   * followed by a text string identifying the application entity on that server.
   * @return the localAeTitle property value if set.
   */
  public String getLocalAeTitle() {
    return localAeTitle;
  }

  
  /**
   * Get the localLinkPwEncrypted property value if set. This property specifies
   * the encrypted password used by the server as login credentials when establishing a
   * connection to a remote server.
   * @return the localLinkPwEncrypted property value if set.
   */
  public String getLocalLinkPwEncrypted() {
    return localLinkPwEncrypted;
  }

  
  /**
   * Get the useSecureSocketConnection property value if set. This property
   * provides the ability to ensure that the RALM Secure Socket Layer (SSL) technology is
   * used to make the connections.
   * @return the useSecureSocketConnection property value if set.
   */
  public String getUseSecureSocketConnection() {
    if (useSecureSocketConnection == 0) {
      return "N";
    } else if (useSecureSocketConnection == 1) {
      return "Y";
    } else {
      return null;
    }
  }

  /**
   * Get the useSecureSocketConnection property value if set. This property
   * provides the ability to ensure that the RALM Secure Socket Layer (SSL) technology is
   * used to make the connections.
   * @return the useSecureSocketConnection property value if set.
   */
  public boolean getUseSecureSocketConnection_boolean() {
    return useSecureSocketConnection == 1;
  }

  
  /**
   * Get the keystoreFilePath property value if set. The property specifies the
   * fully qualified filename path to the JKS formatted keystore file. The keystore file
   * contains the server's public key and certificate.
   * @return the keystoreFilePath property value if set.
   */
  public String getKeystoreFilePath() {
    // Null is reported as "", so getConfigProperties, dump and equals never see null for this
    // property.
    if (keystoreFilePath == null) {
      return "";
    } else {
      return keystoreFilePath;
    }
  }

  
  /**
   * Get the keystoreFilePwEncrypted property value if set. This property
   * specifies the encrypted keystore password for the JKS formatted keystore file.
   * @return the keystoreFilePwEncrypted property value if set.
   */
  public String getKeystoreFilePwEncrypted() {
    // Null is reported as "", as for the keystore path.
    if (keystoreFilePwEncrypted == null) {
      return "";
    } else {
      return keystoreFilePwEncrypted;
    }
  }

  
  /**
   * Get the keyPwEncrypted property value if set. This property specifies the
   * encrypted key password for the JKS formatted keystore file.
   * @return the keyPwEncrypted property value if set.
   */
  public String getKeyPwEncrypted() {
    if (keyPwEncrypted == null) {
      return "";
    } else {
      return keyPwEncrypted;
    }
  }

  
  /**
   * Get the truststoreFilePath property value if set. This property specifies
   * the fully qualified filename path to the JKS formatted truststore file. The truststore
   * file contains the server's trusted/public certificates.
   * @return the truststoreFilePath property value if set.
   */
  public String getTruststoreFilePath() {
    if (truststoreFilePath == null) {
      return "";
    } else {
      return truststoreFilePath;
    }
  }

  
  /**
   * Get the truststoreFilePwEncrypted property value if set. This property
   * specifies the encrypted truststore password for the JKS formatted truststore file.
   * @return the truststoreFilePwEncrypted property value if set.
   */
  public String getTruststoreFilePwEncrypted() {
    if (truststoreFilePwEncrypted == null) {
      return "";
    } else {
      return truststoreFilePwEncrypted;
    }
  }

  
  /**
   * Get the localAdminName property value if set. This property is established
   * when DTP is configured, and provides the administration name by which the local DTP
   * server will identify CONNECT messages and their associated RESPONSE messages.
   * @return the localAdminName property value if set.
   */
  public String getLocalAdminName() {
    return localAdminName;
  }

  
  /**
   * Get the keepAliveCheck property value if set. This property is the number of
   * seconds between CHECK requests to prospective remote servers.
   * @return the keepAliveCheck property value if set.
   */
  public String getKeepAliveCheck() {
    // Integer.MIN_VALUE is the unset marker. Any other value, including the -1 allowed for linger,
    // is returned as its decimal text.
    if (keepAliveCheck == Integer.MIN_VALUE) {
      return null;
    } else {
      return keepAliveCheck+"";
    }
  }

  /**
   * Get the keepAliveCheck property value if set. This property is the number of
   * seconds between CHECK requests to prospective remote servers.
   * @return the keepAliveCheck property value if set, in milliseconds.
   */
  public long getKeepAliveCheck_milliseconds() {
    // 1000L makes the product long, so large values do not wrap. The default 60 gives 60000, and
    // even Integer.MAX_VALUE seconds fits. The unset marker gives -2147483648000.
    return keepAliveCheck * 1000L;
  }

  
  /**
   * Get the keepAliveTimeout property value if set. This property is the number
   * of seconds to wait for CHECK acknowledgement.
   * @return the keepAliveTimeout property value if set.
   */
  public String getKeepAliveTimeout() {
    if (keepAliveTimeout == Integer.MIN_VALUE) {
      return null;
    } else {
      return keepAliveTimeout+"";
    }
  }

  /**
   * Get the keepAliveTimeout property value if set. This property is the number
   * of seconds to wait for CHECK acknowledgement.
   * @return the keepAliveTimeout property value if set, in milliseconds.
   */
  public long getKeepAliveTimeout_milliseconds() {
    // Same long arithmetic as getKeepAliveCheck_milliseconds: the default 10 gives 10000.
    return keepAliveTimeout * 1000L;
  }

  
  /**
   * Get the tcpSocketsLinger property value if set. This property is the number
   * of seconds for which data can linger in system buffers and not lost if there is
   * enough time to send it. If the socket is closed before the timeout period expires,
   * you could lose any outstanding data. If linger time has not elapsed after making a
   * call to the close() method, the close() method does not return until either the data
   * has been transmitted successfully, or the timeout has expired. Setting the value to
   * 0 close the socket immediately and any data waiting in system buffers is lost.
   * @return the tcpSocketsLinger property value if set.
   */
  public String getTcpSocketsLinger() {
    if (tcpSocketsLinger == Integer.MIN_VALUE) {
      return null;
    } else {
      return tcpSocketsLinger+"";
    }
  }

  /**
   * Get the tcpSocketsLinger property value if set. This property is the number
   * of seconds for which data can linger in system buffers and not lost if there is
   * enough time to send it. If the socket is closed before the timeout period expires,
   * you could lose any outstanding data. If linger time has not elapsed after making a
   * call to the close() method, the close() method does not return until either the data
   * has been transmitted successfully, or the timeout has expired. Setting the value to
   * 0 close the socket immediately and any data waiting in system buffers is lost.
   * @return the tcpSocketsLinger property value if set.
   */
  public int getTcpSocketsLinger_int() {
    // Returns the raw value, including the unset marker Integer.MIN_VALUE if a failed setter left
    // it.
    return tcpSocketsLinger;
  }

  
  /**
   * Get the tcpSocketsSendBufSize property value if set. This property is the
   * number of bytes that comprise a TCP send buffer. Changing the default can increase
   * the data transfer rate for large buffers.
   * @return the tcpSocketsSendBufSize property value if set.
   */
  public String getTcpSocketsSendBufSize() {
    if (tcpSocketsSendBufSize == Integer.MIN_VALUE) {
      return null;
    } else {
      return tcpSocketsSendBufSize+"";
    }
  }

  /**
   * Get the tcpSocketsSendBufSize property value if set. This property is the
   * number of bytes that comprise a TCP send buffer. Changing the default can increase
   * the data transfer rate for large buffers.
   * @return the tcpSocketsSendBufSize property value if set.
   */
  public int getTcpSocketsSendBufSize_int() {
    return tcpSocketsSendBufSize;
  }

  
  /**
   * Get the tcpSocketsReceiveBufSize property value if set. This property is
   * the number of bytes that comprise a TCP receive buffer. Changing the default can
   * increase the data transfer rate for large buffers.
   * @return the tcpSocketsReceiveBufSize property value if set.
   */
  public String getTcpSocketsReceiveBufSize() {
    if (tcpSocketsReceiveBufSize == Integer.MIN_VALUE) {
      return null;
    } else {
      return tcpSocketsReceiveBufSize+"";
    }
  }

  /**
   * Get the tcpSocketsReceiveBufSize property value if set. This property is
   * the number of bytes that comprise a TCP receive buffer. Changing the default can
   * increase the data transfer rate for large buffers.
   * @return the tcpSocketsReceiveBufSize property value if set.
   */
  public int getTcpSocketsReceiveBufSize_int() {
    return tcpSocketsReceiveBufSize;
  }

  
  /**
   * Get the tcpSocketsListenQueueDepth property value if set. This property is
   * the length to which the queue for pending incoming connections can grow. If a
   * connection request arrives while the queue is full, the connection is refused. The
   * listen queue depth cannot be smaller than 5.
   * @return the tcpSocketsListenQueueDepth property value if set.
   */
  public String getTcpSocketsListenQueueDepth() {
    if (tcpSocketsListenQueueDepth == Integer.MIN_VALUE) {
      return null;
    } else {
      return tcpSocketsListenQueueDepth+"";
    }
  }

  /**
   * Get the tcpSocketsListenQueueDepth property value if set. This property is
   * the length to which the queue for pending incoming connections can grow. If a
   * connection request arrives while the queue is full, the connection is refused. The
   * listen queue depth cannot be smaller than 5.
   * @return the tcpSocketsListenQueueDepth property value if set.
   */
  public int getTcpSocketsListenQueueDepth_int() {
    // Returns the raw value; a failed setter with an adapter present leaves Integer.MIN_VALUE
    // here.
    return tcpSocketsListenQueueDepth;
  }

  
  /**
   * Get the tcpSocketsNoDelay property value if set. This property provides the
   * ability to use the TCP_NODELAY option. This option disables the Nagle buffering
   * algorithm. Data is sent over the network as soon as it is written. The application is
   * already buffering the data, thereby alleviating any communication performance
   * problems. When enabling this property, the application must ensure that data is sent
   * to the operating system in sufficiently large chunks to ensure that network
   * performance is acceptable.
   * @return the tcpSocketsNoDelay property value if set.
   */
  public String getTcpSocketsNoDelay() {
    if (tcpSocketsNoDelay == 0) {
      return "N";
    } else if (tcpSocketsNoDelay == 1) {
      return "Y";
    } else {
      return null;
    }
  }

  /**
   * Get the tcpSocketsNoDelay property value if set. This property provides the
   * ability to use the TCP_NODELAY option. This option disables the Nagle buffering
   * algorithm. Data is sent over the network as soon as it is written. The application is
   * already buffering the data, thereby alleviating any communication performance
   * problems. When enabling this property, the application must ensure that data is sent
   * to the operating system in sufficiently large chunks to ensure that network
   * performance is acceptable.
   * @return the tcpSocketsNoDelay property value if set.
   */
  public boolean getTcpSocketsNoDelay_boolean() {
    return tcpSocketsNoDelay == 1;
  }

  
  /**
   * Get the get2200Direct property value if set. This property is used to enable support
   * for ATMP direct messaging.
   * @return the get2200Direct property value if set.
   */
  public String get2200Direct() {
    if (os2200Direct == 0) {
      return "N";
    } else if (os2200Direct == 1) {
      return "Y";
    } else {
      return null;
    }
  }

  /**
   * Get the get2200Direct property value if set. This property is used to enable support
   * for ATMP direct messaging.
   * @return the get2200Direct property value if set, as a boolean value.
   */
  public boolean get2200Direct_boolean() {
    return os2200Direct == 1;
  }

  
  /**
   * Get the get2200DirectInboundThreads property value if set. This property controls
   * the number of direct threads invoked when DTP's ATMP connector establishes a link to
   * DTP 64 over the OS2200 system.
   * @return the get2200DirectInboundThreads property value if set.
   */
  public String get2200DirectInboundThreads() {
    if (inboundDirectThreads == Integer.MIN_VALUE) {
      return null;
    } else {
      return inboundDirectThreads+"";
    }
  }

  /**
   * Get the get2200DirectInboundThreads property value if set. This property controls
   * the number of direct threads invoked when DTP's ATMP connector establishes a link to
   * DTP 64 over the OS2200 system.
   * @return the get2200DirectInboundThreads property value if set, as an int value.
   */
  public int get2200DirectInboundThreads_int() {
    return inboundDirectThreads;
  }

  
  /**
   * Get the bufferTrace property value if set. This property provides a trace
   * mechanism which enables byte image dumps of all data exchanged between systems.
   * This trace setting works in conjunction with the global trace key name contained in
   * the local system properties file. When enabled, it writes information to the default
   * message log.
   * @return the bufferTrace property value if set.
   */
  public String getBufferTrace() {
    if (bufferTrace == 0) {
      return "N";
    } else if (bufferTrace == 1) {
      return "Y";
    } else {
      return null;
    }
  }

  /**
   * Get the bufferTrace property value if set. This property provides a trace
   * mechanism which enables byte image dumps of all data exchanged between systems.
   * This trace setting works in conjunction with the global trace key name contained in
   * the local system properties file. When enabled, it writes information to the default
   * message log.
   * @return the bufferTrace property value if set.
   */
  public boolean getBufferTrace_boolean() {
    return bufferTrace == 1;
  }

  
  /**
   * Get the heurKeepTime property value if set. This property specifies the
   * maximum time (in seconds) that informational and error messages pertaining to
   * distributed transactions which have arrived at a heuristic state will be kept in the
   * ../SYSTEM/RAMSG file for later query by clients.
   * @return the heurKeepTime property value if set.
   */
  public String getHeurKeepTime() {
    if (heurKeepTime == Integer.MIN_VALUE) {
      return null;
    } else {
      return heurKeepTime+"";
    }
  }

  /**
   * Get the heurKeepTime property value if set. This property specifies the
   * maximum time (in seconds) that informational and error messages pertaining to
   * distributed transactions which have arrived at a heuristic state will be kept in the
   * ../SYSTEM/RAMSG file for later query by clients.
   * @return the heurKeepTime property value if set.
   */
  public int getHeurKeepTime_int() {
    return heurKeepTime;
  }

  
  /**
   * Get the tctTableInitialSize property value if set. This property is the
   * initial size of the DtpServer tct table, which is used to associate distributed
   * transactions with their physical database transactions.
   * @return the tctTableInitialSize property value if set.
   */
  public String getTctTableInitialSize() {
    if (tctTableInitialSize == Integer.MIN_VALUE) {
      return null;
    } else {
      return tctTableInitialSize+"";
    }
  }

  /**
   * Get the tctTableInitialSize property value if set. This property is the
   * initial size of the DtpServer tct table, which is used to associate distributed
   * transactions with their physical database transactions.
   * @return the tctTableInitialSize property value if set.
   */
  public int getTctTableInitialSize_int() {
    return tctTableInitialSize;
  }

  
  /**
   * Get the tctTableAllocIncrement property value if set. This property is the number
   * of filentries to allocate each time the DtpServer tct table is extended.
   * @return the tctTableAllocIncrement property value if set.
   */
  public String getTctTableAllocIncrement() {
    if (tctTableAllocIncrement == Integer.MIN_VALUE) {
      return null;
    } else {
      return tctTableAllocIncrement+"";
    }
  }

  /**
   * Get the tctTableAllocIncrement property value if set. This property is the number
   * of filentries to allocate each time the DtpServer tct table is extended.
   * @return the tctTableAllocIncrement property value if set.
   */
  public int getTctTableAllocIncrement_int() {
    return tctTableAllocIncrement;
  }

  
  /**
   * Get the tctTableMaximumSize property value if set. This property is the maximum
   * size that the DtpServer tct table can grow to.
   * @return the tctTableMaximumSize property value if set.
   */
  public String getTctTableMaximumSize() {
    if (tctTableMaximumSize == Integer.MIN_VALUE) {
      return null;
    } else {
      return tctTableMaximumSize+"";
    }
  }

  /**
   * Get the tctTableMaximumSize property value if set. This property is the maximum
   * size that the DtpServer tct table can grow to.
   * @return the tctTableMaximumSize property value if set.
   */
  public int getTctTableMaximumSize_int() {
    return tctTableMaximumSize;
  }

  
  /**
   * Get the xbranchTableInitialSize property value if set. This property is the
   * initial size of the DtpServer xbranch table, which is used to associate multiple xa
   * branches with their distributed transactions.
   * @return the xbranchTableInitialSize property value if set.
   */
  public String getXbranchTableInitialSize() {
    if (xbranchTableInitialSize == Integer.MIN_VALUE) {
      return null;
    } else {
      return xbranchTableInitialSize+"";
    }
  }

  /**
   * Get the xbranchTableInitialSize property value if set. This property is the
   * initial size of the DtpServer xbranch table, which is used to associate multiple xa
   * branches with their distributed transactions.
   * @return the xbranchTableInitialSize property value if set.
   */
  public int getXbranchTableInitialSize_int() {
    return xbranchTableInitialSize;
  }

  
  /**
   * Get the xbranchTableAllocIncrement property value if set. This property is
   * the number of xa entries to allocate each time the DtpServer xbranch table is extended.
   * @return the xbranchTableAllocIncrement property value if set.
   */
  public String getXbranchTableAllocIncrement() {
    if (xbranchTableAllocIncrement == Integer.MIN_VALUE) {
      return null;
    } else {
      return xbranchTableAllocIncrement+"";
    }
  }

  /**
   * Get the xbranchTableAllocIncrement property value if set. This property is
   * the number of xa entries to allocate each time the DtpServer xbranch table is extended.
   * @return the xbranchTableAllocIncrement property value if set.
   */
  public int getXbranchTableAllocIncrement_int() {
    return xbranchTableAllocIncrement;
  }

  
  /**
   * Get the xbranchTableMaximumSize property value if set. This property is the
   * maximum size that the DtpServer xbranch table can grow to.
   * @return the xbranchTableMaximumSize property value if set.
   */
  public String getXbranchTableMaximumSize() {
    if (xbranchTableMaximumSize == Integer.MIN_VALUE) {
      return null;
    } else {
      return xbranchTableMaximumSize+"";
    }
  }

  /**
   * Get the xbranchTableMaximumSize property value if set. This property is the
   * maximum size that the DtpServer xbranch table can grow to.
   * @return the xbranchTableMaximumSize property value if set.
   */
  public int getXbranchTableMaximumSize_int() {
    return xbranchTableMaximumSize;
  }

  
  /**
   * Get the installDir property value if set. This property is the full path to
   * the directory that directly contains the mappings directory.
   * @return the installDir property value if set.
   */
  public String getInstallDir() {
    return installDir;
  }

  
  /**
   * Get the defaultDumpDir property value if set. This property is the default
   * drectory to use for dump files.
   * @return the defaultDumpDir property value if set.
   */
  public String getDefaultDumpDir() {
    return defaultDumpDir;
  }

  
  /**
   * Get the transLogFilePath property value if set. This property is the file
   * name that will be used for transaction log files.
   * @return the transLogFilePath property value if set.
   */
  public String getTransLogFilePath() {
    // With no path set, the name is derived from localAdminName at read time: the default admin
    // name gives "dtpra-trans.log", and a later admin name change is followed. It is null only
    // when a failed setLocalAdminName has cleared the admin name.
    if (transLogFilePath == null) {
      if (getLocalAdminName() == null) {
        return null;
      } else {
        return getLocalAdminName() + "-trans.log";
      }
    } else {
      return transLogFilePath;
    }
  }

  
  /**
   * Get the transLogBlockSize property value if set. This property is the number
   * of disk block transfers to buffer before flushing output to the disk.
   * @return the transLogBlockSize property value if set.
   */
  public String getTransLogBlockSize() {
    if (transLogBlockSize == Integer.MIN_VALUE) {
      return null;
    } else {
      return transLogBlockSize+"";
    }
  }

  /**
   * Get the transLogBlockSize property value if set. This property is the number
   * of disk block transfers to buffer before flushing output to the disk. The return
   * value is scaled to a number of bytes based on the disk block size of 1024 bytes. For
   * example, if transLogBlockSize is 4, then this method will return 4096 (which is
   * 4 * 1024).
   * @return the transLogBlockSize property value if set, scaled to a number of
   * bytes.
   */
  public int getTransLogBlockSize_int() {
    // 4 gives 4096, and the maximum 1024 gives 1048576, well inside int range. The unset marker
    // Integer.MIN_VALUE times 1024 wraps to 0 in int arithmetic.
    return transLogBlockSize * 1024;
  }

 
  /**
   * Get the transLogFileSize property value if set. This property is the number
   * of 1024 byte message blocks that a transaction log file may hold before switching to
   * a second log file.
   * @return the transLogFileSize property value if set.
   */
  public String getTransLogFileSize() {
    if (transLogFileSize == Integer.MIN_VALUE) {
      return null;
    } else {
      return transLogFileSize+"";
    }
  }

  /**
   * Get the transLogFileSize property value if set. This property is the number
   * of 1024 byte message blocks that a transaction log file may hold before switching to
   * a second log file.
   * @return the transLogFileSize property value if set.
   */
  public int getTransLogFileSize_int() {
    // Returned as a raw block count, unlike getTransLogBlockSize_int and getLogFileCycleSize_int,
    // which scale by 1024.
    return transLogFileSize;
  }

  
  /**
   * Get the logFilePath property value if set. The default log filename,
   * including a full path, if neccessary, to which error log messages will be written.
   * @return the logFilePath property value if set.
   */
  public String getLogFilePath() {
    // With no path set, the name is derived from localAdminName at read time: the default gives
    // "dtpra.log". It is null only when a failed setLocalAdminName has cleared the admin name.
    if (logFilePath == null) {
      if (getLocalAdminName() == null) {
        return null;
      } else {
        return getLocalAdminName() + ".log";
      }
    } else {
      return logFilePath;
    }
  }

  
  /**
   * Get the logFileCycles property value if set. The number of log file cycles to
   * keep.
   * @return the logFileCycles property value if set.
   */
  public String getLogFileCycles() {
    if (logFileCycles == Integer.MIN_VALUE) {
      return null;
    } else {
      return logFileCycles+"";
    }
  }

  /**
   * Get the logFileCycles property value if set. The number of log file cycles to
   * keep.
   * @return the logFileCycles property value if set.
   */
  public int getLogFileCycles_int() {
    return logFileCycles;
  }

  
  /**
   * Get the logFileCycleSize property value if set. The size of each log file. At
   * each cycle boundary, there is a switch to the next log file in the circular buffer and
   * the new file is truncated unless logFileCycleAppend is set to Y.
   * @return the logFileCycleSize property value if set.
   */
  public String getLogFileCycleSize() {
    if (logFileCycleSize == Integer.MIN_VALUE) {
      return null;
    } else {
      return logFileCycleSize+"";
    }
  }

  /**
   * Get the logFileCycleSize property value if set. The size of each log file. At
   * each cycle boundary, there is a switch to the next log file in the circular buffer and
   * the new file is truncated unless logFileCycleAppend is set to Y. The return value is
   * scaled to a number of bytes. For example, if logFileCycleSize is 5000, then this
   * method will return 5120000 (which is (5000 * 1024)).
   * @return the logFileCycleSize property value if set, scaled to a number of
   * bytes.
   */
  public int getLogFileCycleSize_int() {
    // Scaled by 1024, so the default 5000 gives 5120000. MAX_LOG_FILE_CYCLE_SIZE is 2097151
    // because 2097151 * 1024 = 2147482624 still fits in an int, while 2097152 * 1024 would pass
    // Integer.MAX_VALUE. The unset marker Integer.MIN_VALUE times 1024 wraps to 0 in int
    // arithmetic.
    return logFileCycleSize * 1024;
  }

  
  /**
   * Get the logFileCycleAppend property value if set. Instructs the logger to
   * append log messages to an existing log file rather than truncating when switching from
   * one log to another.
   * @return the logFileCycleAppend property value if set.
   */
  public String getLogFileCycleAppend() {
    if (logFileCycleAppend == 0) {
      return "N";
    } else if (logFileCycleAppend == 1) {
      return "Y";
    } else {
      return null;
    }
  }

  /**
   * Get the logFileCycleAppend property value if set. Instructs the logger to
   * append log messages to an existing log file rather than truncating when switching from
   * one log to another.
   * @return the logFileCycleAppend property value if set.
   */
  public boolean getLogFileCycleAppend_boolean() {
    return logFileCycleAppend == 1;
  }

  
  /**
   * Set the clusterDeployment property value. The
   * clusterDeployment property indicates whether all the servers in the cluster are
   * being deployed. This ensures that inbound transactions that cannot be associated
   * with a recovery manager can be considered to belong to the local recovery
   * manager.
   * @param s the clusterDeployment property value.
   * @throws ResourceException if s is not N, NO, Y, or YES.
   */
  public void setClusterDeployment(String s) throws ResourceException {
    // Upper-cased and trimmed first, so " yes " and "No" are accepted. A null s throws
    // NullPointerException here, before any field changes, even with an adapter present.
    s = s.toUpperCase().trim();
    if (s.equals("N") || s.equals("NO")) {
      clusterDeployment = 0;
    } else if (s.equals("Y") || s.equals("YES")) {
      clusterDeployment = 1;
    } else {
      // The marker makes getClusterDeployment return null and getClusterDeployment_boolean return
      // false.
      if (setValueOnErrorToNull) {
        clusterDeployment = Integer.MIN_VALUE;
      }
      // The message carries the upper-cased, trimmed input, not the caller's original text.
      String message = StringUtil.getMessage("GEN_BAD_BOOLEAN_PROPERTY", s, "clusterDeployment");
      ResourceException re = new ResourceException(message, "GEN_BAD_BOOLEAN_PROPERTY");
      if (ra != null) {
        ra.logSevere(className, "setClusterDeployment", "GEN_THROWING_EX", re);
      }
      throw re;
    }
  }
  
  /**
   * Set the clusterServerNames property value. This property applies
   * when the clusterDeployment property is set to Y and indicates the list of automatic
   * server names where the links to the respective servers will be initiated. Any values
   * that are not in the list will not create an independent link and therefore messages
   * must be routed through the servers which are specified on this property.
   * @param s the clusterServerNames property value.
   */
  public void setClusterServerNames(String s) {
    // Might split on something other than ';', so call a different routine for this value:
    clusterServerNames = StringUtil.parseTokensToStringArray(s, ";,");
    // Sorting makes the stored order, the joined getter value and equals independent of input
    // order: "b;a" and "a,b" both end up as "a;b".
    Arrays.sort(clusterServerNames);
  }

  /**
   * Set the localServerName property value. This property is an optional
   * identifier (example: an IPv4 address or a DNS hostname) that can be used to identify
   * a specific local Network Interface Card (NIC) to use if the server is multi-homed.
   * Generally, one address type is all that is required to specify the local TCP/IP
   * NIC address.
   * @param s the localServerName property value.
   */
  public void setLocalServerName(String s) {
    // Unlike cluster names, these are not sorted; each entry pairs by position with an entry of
    // localPortNumbers.
    if (s == null) {
      localServerNames = null;
    } else {
      // Names are separated by semicolons or commas
      localServerNames = StringUtil.parseTokensToStringArray(s, ";,");
    }
  }
  
  /**
   * Set the localPortNumber property value. This property specifies a link
   * number by which a specific TCP/IP Network Interface Card (NIC) is to be identified.
   * This value accepts a semi-colon separated value which lists possible port
   * numbers. Each value listed maps sequentially to a localServerName value.
   * @param s the localPortNumber property value.
   * @throws ResourceException if a port number is not an integer between 1 and 65535.
   */
  public void setLocalPortNumber(String s) throws ResourceException {
    if (s == null) {
      localPortNumbers = null;
    } else {
      // Cleared before parsing so that, with an adapter present, a bad entry leaves the property
      // null.
      if (setValueOnErrorToNull) {
        localPortNumbers = null;
      }
      String[] localPortNumberStrings = StringUtil.parseTokensToStringArray(s, ";,");
      // Tokens are parsed into a temporary array so that a bad entry part way through, such as
      // "2476;99999", throws before localPortNumbers is assigned. The field then holds null
      // (adapter present) or the previous ports (no adapter), never a mix of old and new.
      int[] tempLocalPortNumbers = new int[localPortNumberStrings.length];
      for (int i = 0; i < tempLocalPortNumbers.length; i++) {
        tempLocalPortNumbers[i] = StringUtil.propertyValueToInt(localPortNumberStrings[i], "localPortNumber", 1, 65535, ra);
      }
      // Reached only when every token lies in 1..65535.
      localPortNumbers = tempLocalPortNumbers;
    }
  }

  /**
   * Stores the given array itself, not a copy, and applies no range check. Later changes by the
   * caller show through getLocalPortNumber and getLocalPortNumber_array.
   */
  protected void setLocalPortNumber_array(int[] localPortNumbers) {
    this.localPortNumbers = localPortNumbers;
  }

  /**
   * Set the localAeTitle property value. The property starts out by
   * stating a descriptive name that identifies the host on which the server resides
   * followed by a text string identifying the application entity on that server.
   * @param s the localAeTitle property value.
   */
  public void setLocalAeTitle(String s) {
    // A null s throws NullPointerException; localAeTitle starts out null and can only be set back
    // to null by no shown path.
    localAeTitle = s.trim();
  }
  
  /**
   * Set the localLinkPwEncrypted property value. This property specifies
   * the encrypted password used by the server as login credentials when establishing a
   * connection to a remote server.
   * @param s the localLinkPwEncrypted property value.
   */
  public void setLocalLinkPwEncrypted(String s) {
    // Null is kept as null; anything else is stored trimmed.
    if (s == null) {
      localLinkPwEncrypted = null;
    } else {
      localLinkPwEncrypted = s.trim();
    }
  }
  
  /**
   * Set the useSecureSocketConnection property value. This property
   * provides the ability to ensure that the RALM Secure Socket Layer (SSL) technology is
   * used to make the connections.
   * @param s the useSecureSocketConnection property value.
   * @throws ResourceException if s is not N, NO, Y, or YES.
   */
  public void setUseSecureSocketConnection(String s) throws ResourceException {
    // A null s throws NullPointerException here, before any field changes.
    s = s.toUpperCase().trim();
    if (s.equals("N") || s.equals("NO")) {
      useSecureSocketConnection = 0;
    } else if (s.equals("Y") || s.equals("YES")) {
      useSecureSocketConnection = 1;
    } else {
      if (setValueOnErrorToNull) {
        useSecureSocketConnection = Integer.MIN_VALUE;
      }
      String message = StringUtil.getMessage("GEN_BAD_BOOLEAN_PROPERTY", s, "useSecureSocketConnection");
      ResourceException re = new ResourceException(message, "GEN_BAD_BOOLEAN_PROPERTY");
      if (ra != null) {
        ra.logSevere(className, "setUseSecureSocketConnection", "GEN_THROWING_EX", re);
      }
      throw re;
    }
  }
  
  /**
   * Set the keystoreFilePath property value. The property specifies the
   * fully qualified filename path to the JKS formatted keystore file. The keystore file
   * contains the server's public key and certificate.
   * @param s the keystoreFilePath property value.
   */
  public void setKeystoreFilePath(String s) {
    if (s == null) {
      keystoreFilePath = null;
    } else {
      keystoreFilePath = s.trim();
    }
  }
  
  /**
   * Set the keystoreFilePwEncrypted property value. This property
   * specifies the encrypted keystore password for the JKS formatted keystore file.
   * @param s the keystoreFilePwEncrypted property value.
   */
  public void setKeystoreFilePwEncrypted(String s) {
    if (s == null) {
      keystoreFilePwEncrypted = null;
    } else {
      keystoreFilePwEncrypted = s.trim();
    }
  }
  
  /**
   * Set the keyPwEncrypted property value. This property specifies the
   * encrypted key password for the JKS formatted keystore file.
   * @param s the keyPwEncrypted property value.
   */
  public void setKeyPwEncrypted(String s) {
    if (s == null) {
      keyPwEncrypted = null;
    } else {
      keyPwEncrypted = s.trim();
    }
  }
  
  /**
   * Set the truststoreFilePath property value. This property specifies
   * the fully qualified filename path to the JKS formatted truststore file. The truststore
   * file contains the server's trusted/public certificates.
   * @param s the truststoreFilePath property value.
   */
  public void setTruststoreFilePath(String s) {
    if (s == null) {
      truststoreFilePath = null;
    } else {
      truststoreFilePath = s.trim();
    }
  }
  
  /**
   * Set the truststoreFilePwEncrypted property value. This property
   * specifies the encrypted truststore password for the JKS formatted truststore file.
   * @param s the truststoreFilePwEncrypted property value.
   */
  public void setTruststoreFilePwEncrypted(String s) {
    if (s == null) {
      truststoreFilePwEncrypted = null;
    } else {
      truststoreFilePwEncrypted = s.trim();
    }
  }
  
  /**
   * Set the localAdminName property value. This property is established
   * when DTP is configured, and provides the administration name by which the local DTP
   * server will identify CONNECT messages and their associated RESPONSE messages.
   * @param s the localAdminName property value.
   * @throws ResourceException if s contains values other than A-Z, a-z,
   *                        0-9, _ or -.
   */
  public void setLocalAdminName(String s) throws ResourceException {
    // Cleared before validation, so with an adapter present a rejected name leaves localAdminName
    // null. The derived transaction log and log file names then become null too. A null s throws
    // NullPointerException after this clearing.
    if (setValueOnErrorToNull) {
      localAdminName = null;
    }
    s = s.trim();
    // [\w-]+ admits ASCII letters, digits, underscore and hyphen, at least one of them, so an
    // empty or all-blank value is rejected.
    if (s.matches("[\\w-]+")) {
      localAdminName = s;
    } else {
      String message = StringUtil.getMessage("GEN_BAD_LOCAL_ADMIN_NAME", s);
      ResourceException re = new ResourceException(message, "GEN_BAD_LOCAL_ADMIN_NAME");
      if (ra != null) {
        ra.logSevere(className, "setLocalAdminName", "GEN_THROWING_EX", re);
      }
      throw re;
    }
  }

  /**
   * Set the keepAliveCheck property value. This property is the number of
   * seconds between CHECK requests to prospective remote servers.
   * @param s the keepAliveCheck property value.
   * @throws ResourceException if s is not a positive integer.
   */
  public void setKeepAliveCheck(String s) throws ResourceException {
    // The clearing must come before the parse. If propertyValueToInt throws, the assignment below
    // never runs, so the field keeps the marker (adapter present) or the old value (no adapter).
    if (setValueOnErrorToNull) {
      keepAliveCheck = Integer.MIN_VALUE;
    }
    // Accepts 1 up to Integer.MAX_VALUE seconds; 0 and negatives are rejected.
    keepAliveCheck = StringUtil.propertyValueToInt(s, "keepAliveCheck", 1, Integer.MAX_VALUE, ra);
  }

  /**
   * Set the keepAliveTimeout property value. This property is the number
   * of seconds to wait for CHECK acknowledgement.
   * @param s the keepAliveTimeout property value.
   * @throws ResourceException if s is not a positive integer.
   */
  public void setKeepAliveTimeout(String s) throws ResourceException {
    if (setValueOnErrorToNull) {
      keepAliveTimeout = Integer.MIN_VALUE;
    }
    // Accepts 1 up to Integer.MAX_VALUE seconds, with the same clear-then-parse order as
    // setKeepAliveCheck.
    keepAliveTimeout = StringUtil.propertyValueToInt(s, "keepAliveTimeout", 1, Integer.MAX_VALUE, ra);
  }

  /**
   * Set the tcpSocketsLinger property value. This property is the number
   * of seconds for which data can linger in system buffers and not lost if there is
   * enough time to send it. If the socket is closed before the timeout period expires,
   * you could lose any outstanding data. If linger time has not elapsed after making a
   * call to the close() method, the close() method does not return until either the data
   * has been transmitted successfully, or the timeout has expired. Setting the value to
   * 0 close the socket immediately and any data waiting in system buffers is lost.
   * @param s the tcpSocketsLinger property value.
   * @throws ResourceException if s is not an integer greater than
   * or equal to -1.
   */
  public void setTcpSocketsLinger(String s) throws ResourceException {
    if (setValueOnErrorToNull) {
      tcpSocketsLinger = Integer.MIN_VALUE;
    }
    // -1 is the lowest accepted value and is also the default.
    tcpSocketsLinger = StringUtil.propertyValueToInt(s, "tcpSocketsLinger", -1, Integer.MAX_VALUE, ra);
  }

  /**
   * Set the tcpSocketsSendBufSize property value. This property is the
   * number of bytes that comprise a TCP send buffer. Changing the default can increase
   * the data transfer rate for large buffers.
   * @param s the tcpSocketsSendBufSize property value.
   * @throws ResourceException if s is not a non-negative integer.
   */
  public void setTcpSocketsSendBufSize(String s) throws ResourceException {
    if (setValueOnErrorToNull) {
      tcpSocketsSendBufSize = Integer.MIN_VALUE;
    }
    // 0 is accepted here, unlike the keep-alive settings.
    tcpSocketsSendBufSize = StringUtil.propertyValueToInt(s, "tcpSocketsSendBufSize", 0, Integer.MAX_VALUE, ra);
  }

  /**
   * Set the tcpSocketsReceiveBufSize property value. This property is
   * the number of bytes that comprise a TCP receive buffer. Changing the default can
   * increase the data transfer rate for large buffers.
   * @param s the tcpSocketsReceiveBufSize property value.
   * @throws ResourceException if s is not a non-negative integer.
   */
  public void setTcpSocketsReceiveBufSize(String s) throws ResourceException {
    if (setValueOnErrorToNull) {
       tcpSocketsReceiveBufSize = Integer.MIN_VALUE;
    }
    // 0 is accepted, with the same clear-then-parse order as the other int setters.
    tcpSocketsReceiveBufSize = StringUtil.propertyValueToInt(s, "tcpSocketsReceiveBufSize", 0, Integer.MAX_VALUE, ra);
  }

  /**
   * Set the tcpSocketsListenQueueDepth property value. This property is
   * the length to which the queue for pending incoming connections can grow. If a
   * connection request arrives while the queue is full, the connection is refused. The
   * listen queue depth cannot be smaller than 5.
   * @param s the tcpSocketsListenQueueDepth property value.
   * @throws ResourceException if s is not an integer greater than
   * or equal to 5.
   */
  public void setTcpSocketsListenQueueDepth(String s) throws ResourceException {
    if (setValueOnErrorToNull) {
      tcpSocketsListenQueueDepth = Integer.MIN_VALUE;
    }
    // Values below 5 are rejected, matching DEFAULT_TCP_SOCKETS_LISTEN_QUEUE_DEPTH.
    tcpSocketsListenQueueDepth = StringUtil.propertyValueToInt(s, "tcpSocketsListenQueueDepth", 5, Integer.MAX_VALUE, ra);
  }

  /**
   * Set the tcpSocketsNoDelay property value. This property provides the
   * ability to use the TCP_NODELAY option. This option disables the Nagle buffering
   * algorithm. Data is sent over the network as soon as it is written. The application is
   * already buffering the data, thereby alleviating any communication performance
   * problems. When enabling this property, the application must ensure that data is sent
   * to the operating system in sufficiently large chunks to ensure that network
   * performance is acceptable.
   * @param s the tcpSocketsNoDelay property value.
   * @throws ResourceException if s is not N, NO, Y, or YES.
   */
  public void setTcpSocketsNoDelay(String s) throws ResourceException {
    // A null s throws NullPointerException here, before any field changes.
    s = s.toUpperCase().trim();
    if (s.equals("N") || s.equals("NO")) {
      tcpSocketsNoDelay = 0;
    } else if (s.equals("Y") || s.equals("YES")) {
      tcpSocketsNoDelay = 1;
    } else {
      if (setValueOnErrorToNull) {
        tcpSocketsNoDelay = Integer.MIN_VALUE;
      }
      String message = StringUtil.getMessage("GEN_BAD_BOOLEAN_PROPERTY", s, "tcpSocketsNoDelay");
      ResourceException re = new ResourceException(message, "GEN_BAD_BOOLEAN_PROPERTY");
      if (ra != null) {
        ra.logSevere(className, "setTcpSocketsNoDelay", "GEN_THROWING_EX", re);
      }
      throw re;
    }
  }


  /**
   * Set the get2200Direct property value. This property is used
   * to enable support for ATMP direct messaging.
   * @param s the get2200Direct property value.
   * @throws ResourceException if s is not N, NO, Y, or YES.
   */
  public void set2200Direct(String s) throws ResourceException {
    // A null s throws NullPointerException here, before any field changes.
    s = s.toUpperCase().trim();

    if (s.equals("N") || s.equals("NO")) {
      os2200Direct = 0;

    } else if (s.equals("Y") || s.equals("YES")) {
      os2200Direct = 1;

    } else {
      if (setValueOnErrorToNull) {
        os2200Direct = Integer.MIN_VALUE;
      }
      String message = StringUtil.getMessage("GEN_BAD_BOOLEAN_PROPERTY", s, "2200Direct");
      ResourceException re = new ResourceException(message, "GEN_BAD_BOOLEAN_PROPERTY");

      if (ra != null) {
        ra.logSevere(className, "set2200Direct", "GEN_THROWING_EX", re);
      }

      throw re;
    }
  }

  /**
   * Set the get2200DirectInboundThreads property value. This property controls
   * the number of direct threads invoked when DTP's ATMP connector establishes a link to
   * DTP 64 over the OS2200 system.
   * @param s the get2200DirectInboundThreads property value.
   * @throws ResourceException if s is not a positive integer.
   */
  public void set2200DirectInboundThreads(String s) throws ResourceException {
    if (setValueOnErrorToNull) {
      inboundDirectThreads = Integer.MIN_VALUE;
    }

    // Accepts 1 up to Integer.MAX_VALUE; messages name the property "inboundDirectThreads".
    inboundDirectThreads = StringUtil.propertyValueToInt(s, "inboundDirectThreads", 1, Integer.MAX_VALUE, ra);
  }

  /**
   * Set the bufferTrace property value. This property provides a trace
   * mechanism which enables byte image dumps of all data exchanged between systems.
   * This trace setting works in conjunction with the global trace key name contained in
   * the local system properties file. When enabled, it writes information to the default
   * message log.
   * @param s the bufferTrace property value.
   * @throws ResourceException if s is not N, NO, Y, or YES.
   */
  public void setBufferTrace(String s) throws ResourceException {
    // A null s throws NullPointerException here, before any field changes.
    s = s.toUpperCase().trim();
    if (s.equals("N") || s.equals("NO")) {
      bufferTrace = 0;
    } else if (s.equals("Y") || s.equals("YES")) {
      bufferTrace = 1;
    } else {
      if (setValueOnErrorToNull) {
        bufferTrace = Integer.MIN_VALUE;
      }
      String message = StringUtil.getMessage("GEN_BAD_BOOLEAN_PROPERTY", s, "bufferTrace");
      ResourceException re = new ResourceException(message, "GEN_BAD_BOOLEAN_PROPERTY");
      if (ra != null) {
        ra.logSevere(className, "setBufferTrace", "GEN_THROWING_EX", re);
      }
      throw re;
    }
  }
  
  /**
   * Set the heurKeepTime property value. This property specifies the
   * maximum time (in seconds) that informational and error messages pertaining to
   * distributed transactions which have arrived at a heuristic state will be kept in the
   * ../SYSTEM/RAMSG file for later query by clients.
   * @param s the heurKeepTime property value.
   * @throws ResourceException if s is not a positive integer.
   */
  public void setHeurKeepTime(String s) throws ResourceException {
    if (setValueOnErrorToNull) {
      heurKeepTime = Integer.MIN_VALUE;
    }
    heurKeepTime = StringUtil.propertyValueToInt(s, "heurKeepTime", 1, Integer.MAX_VALUE, ra);
  }

  /**
   * Set the tctTableInitialSize property value. This property is the
   * initial size of the DtpServer tct table, which is used to associate distributed
   * transactions with their physical database transactions.
   * @param s the tctTableInitialSize property value.
   * @throws ResourceException if s is not a positive integer.
   */
  public void setTctTableInitialSize(String s) throws ResourceException {
    if (setValueOnErrorToNull) {
      tctTableInitialSize = Integer.MIN_VALUE;
    }
    tctTableInitialSize = StringUtil.propertyValueToInt(s, "tctTableInitialSize", 1, Integer.MAX_VALUE, ra);
  }

  /**
   * Set the tctTableAllocIncrement property value. This property is the number
   * of filentries to allocate each time the DtpServer tct table is extended.
   * @param s the tctTableAllocIncrement property value.
   * @throws ResourceException if s is not a positive integer.
   */
  public void setTctTableAllocIncrement(String s) throws ResourceException {
    if (setValueOnErrorToNull) {
      tctTableAllocIncrement = Integer.MIN_VALUE;
    }
    tctTableAllocIncrement = StringUtil.propertyValueToInt(s, "tctTableAllocIncrement", 1, Integer.MAX_VALUE, ra);
  }

  /**
   * Set the tctTableMaximumSize property value. This property is the maximum
   * size that the DtpServer tct table can grow to.
   * @param s the tctTableMaximumSize property value.
   * @throws ResourceException if s is not a positive integer.
   */
  public void setTctTableMaximumSize(String s) throws ResourceException {
    if (setValueOnErrorToNull) {
      tctTableMaximumSize = Integer.MIN_VALUE;
    }
    tctTableMaximumSize = StringUtil.propertyValueToInt(s, "tctTableMaximumSize", 1, Integer.MAX_VALUE, ra);
  }

  /**
   * Set the xbranchTableInitialSize property value. This property is the
   * initial size of the DtpServer xbranch table, which is used to associate multiple xa
   * branches with their distributed transactions.
   * @param s the xbranchTableInitialSize property value.
   * @throws ResourceException if s is not a positive integer.
   */
  public void setXbranchTableInitialSize(String s) throws ResourceException {
    if (setValueOnErrorToNull) {
      xbranchTableInitialSize = Integer.MIN_VALUE;
    }
    xbranchTableInitialSize = StringUtil.propertyValueToInt(s, "xbranchTableInitialSize", 1, Integer.MAX_VALUE, ra);
  }

  /**
  * Set the xbranchTableAllocIncrement property value. This property is
  * the number of xa entries to allocate each time the DtpServer xbranch table is extended.
  * @param s the xbranchTableAllocIncrement property value.
  * @throws ResourceException if s is not a positive integer.
  */
  public void setXbranchTableAllocIncrement(String s) throws ResourceException {
    if (setValueOnErrorToNull) {
      xbranchTableAllocIncrement = Integer.MIN_VALUE;
    }
    xbranchTableAllocIncrement = StringUtil.propertyValueToInt(s, "xbranchTableAllocIncrement", 1, Integer.MAX_VALUE, ra);
  }

  /**
   * Set the xbranchTableMaximumSize property value. This property is the
   * maximum size that the DtpServer xbranch table can grow to.
   * @param s the xbranchTableMaximumSize property value.
   * @throws ResourceException if s is not a positive integer.
   */
  public void setXbranchTableMaximumSize(String s) throws ResourceException {
    if (setValueOnErrorToNull) {
      xbranchTableMaximumSize = Integer.MIN_VALUE;
    }
    xbranchTableMaximumSize = StringUtil.propertyValueToInt(s, "xbranchTableMaximumSize", 1, Integer.MAX_VALUE, ra);
  }

  /**
   * Set the installDir property value. This property is the full path to
   * the directory that directly contains the mappings directory.
   * @param s the installDir property value.
   * @throws ResourceException if s is not a valid installDir (does not
   * contain the &lt;install_dir&gt;/mappings/ebc2u.fld file).
   */
  public void setInstallDir(String s) throws ResourceException {
    // A null s throws NullPointerException here, before installDir is touched. A separator is
    // appended so the stored value always ends with one, for example "dir" becomes "dir/" where
    // the separator is '/'.
    s = s.trim();
    if (!s.endsWith(File.separator)) {
      s += File.separator;
    }

    // Cleared only after the string steps, so with an adapter present only a missing mappings file
    // leaves installDir null.
    if (setValueOnErrorToNull) {
      installDir = null;
    }

    File mappingsDirFile = new File(s, "mappings");
    File mappingFile = new File(mappingsDirFile, "ebc2u.fld");
    // Only a directory that holds mappings/ebc2u.fld is accepted, and the check reads the file
    // system at the moment of the call.
    if (mappingFile.exists()) {
      installDir = s;
    } else {
      String message = StringUtil.getMessage("GEN_BAD_INSTALL_DIR", s);
      throw new ResourceException(message, "GEN_BAD_INSTALL_DIR");
    }
  }

  /**
   * Set the defaultDumpDir property value. This property is the default
   * drectory to use for dump files.
   * @param s the defaultDumpDir property value.
   */
  public void setDefaultDumpDir(String s) {
    // A null s throws NullPointerException and leaves the previous directory in place.
    defaultDumpDir = s.trim();
  }

  /**
   * Set the transLogFilePath property value. This property is the file
   * name that will be used for transaction log files.
   * @param s the transLogFilePath property value.
   */
  public void setTransLogFilePath(String s) {
    if (s == null) {
      transLogFilePath = null;
    } else {
      transLogFilePath = s.trim();
    }
  }

  /**
   * Set the transLogBlockSize property value. This property is the number
   * of disk block transfers to buffer before flushing output to the disk.
   * @param s the transLogBlockSize property value.
   * @throws ResourceException if s is not an integer between 1 and 1024.
   */
  public void setTransLogBlockSize(String s) throws ResourceException {
    if (setValueOnErrorToNull) {
      transLogBlockSize = Integer.MIN_VALUE;
    }
    // Range 1..1024 blocks, so getTransLogBlockSize_int stays at most 1048576 bytes.
    transLogBlockSize = StringUtil.propertyValueToInt(s, "transLogBlockSize", MIN_TRANS_LOG_BLOCK_SIZE, MAX_TRANS_LOG_BLOCK_SIZE, ra);
  }

  /**
   * Set the transLogFileSize property value. This property is the number
   * of 1024 byte message blocks that a transaction log file may hold before switching to
   * a second log file.
   * @param s the transLogFileSize property value.
   * @throws ResourceException if s is not an integer greater than or equal to 100.
   */
  public void setTransLogFileSize(String s) throws ResourceException {
    if (setValueOnErrorToNull) {
      transLogFileSize = Integer.MIN_VALUE;
    }
    // The upper bound is Integer.MAX_VALUE. The value is kept as a block count and never scaled to
    // bytes here.
    transLogFileSize = StringUtil.propertyValueToInt(s, "transLogFileSize", MIN_TRANS_LOG_FILE_SIZE, MAX_TRANS_LOG_FILE_SIZE, ra);
  }

  /**
   * Set the logFilePath property value. The default log filename,
   * including a full path, if neccessary, to which error log messages will be written.
   * @param s the logFilePath property value.
   */
  public void setLogFilePath(String s) {
    if (s == null) {
      logFilePath = null;
    } else {
      logFilePath = s.trim();
    }
  }

  /**
   * Set the logFileCycles property value. The number of log file cycles to
   * keep.
   * @param s the logFileCycles property value.
   * @throws ResourceException if s is not a positive integer.
   */
  public void setLogFileCycles(String s) throws ResourceException {
    if (setValueOnErrorToNull) {
      logFileCycles = Integer.MIN_VALUE;
    }
    logFileCycles = StringUtil.propertyValueToInt(s, "logFileCycles", MIN_LOG_FILE_CYCLES, MAX_LOG_FILE_CYCLES, ra);
  }

  /**
   * Set the logFileCycleSize property value. The size of each log file. At
   * each cycle boundary, there is a switch to the next log file in the circular buffer and
   * the new file is truncated unless logFileCycleAppend is set to Y.
   * @param s the logFileCycleSize property value.
   * @throws ResourceException if s is not an integer between 1 and 2097151.
   */
  public void setLogFileCycleSize(String s) throws ResourceException {
    if (setValueOnErrorToNull) {
      logFileCycleSize = Integer.MIN_VALUE;
    }
    // The upper bound 2097151 keeps getLogFileCycleSize_int within int range.
    logFileCycleSize = StringUtil.propertyValueToInt(s, "logFileCycleSize", MIN_LOG_FILE_CYCLE_SIZE, MAX_LOG_FILE_CYCLE_SIZE, ra);
  }

  /**
   * Set the logFileCycleAppend property value. Instructs the logger to
   * append log messages to an existing log file rather than truncating when switching from
   * one log to another.
   * @param s the logFileCycleAppend property value.
   * @throws ResourceException if s is not N, NO, Y, or YES.
   */
  public void setLogFileCycleAppend(String s) throws ResourceException {
    // A null s throws NullPointerException here, before any field changes.
    s = s.toUpperCase().trim();
    if (s.equals("N") || s.equals("NO")) {
      logFileCycleAppend = 0;
    } else if (s.equals("Y") || s.equals("YES")) {
      logFileCycleAppend = 1;
    } else {
      if (setValueOnErrorToNull) {
        logFileCycleAppend = Integer.MIN_VALUE;
      }
      String message = StringUtil.getMessage("GEN_BAD_BOOLEAN_PROPERTY", s, "logFileCycleAppend");
      ResourceException re = new ResourceException(message, "GEN_BAD_BOOLEAN_PROPERTY");
      if (ra != null) {
        ra.logSevere(className, "setLogFileCycleAppend", "GEN_THROWING_EX", re);
      }
      throw re;
    }
  }
  
  /**
   * Picks the failure mode for every setter. With an adapter, a rejected value first clears the
   * property to its unset marker (null, or Integer.MIN_VALUE for int fields), then the exception
   * is thrown. Without an adapter, the old value stays. Passing a new adapter later switches the
   * mode for all later calls.
   */
  protected void setRa(DtpResourceAdapter ra) {
    this.ra = ra;
    if (ra == null) {
      setValueOnErrorToNull = false;
    } else {
      setValueOnErrorToNull = true;
    }
  }
}
