package com.fenrenix.dtp.connector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.rmi.server.UnicastRemoteObject;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NoPermissionException;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ActivationSpec;
import javax.resource.spi.BootstrapContext;
import javax.resource.spi.ResourceAdapter;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.resource.spi.XATerminator;
import javax.resource.spi.endpoint.MessageEndpointFactory;
import javax.resource.spi.work.WorkException;
import javax.resource.spi.work.WorkManager;
import javax.rmi.PortableRemoteObject;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import com.fenrenix.dtp.admin.DtpAdmin;
import com.fenrenix.dtp.admin.DtpAdminImpl;
import com.fenrenix.dtp.admin.DtpAdminImplIiop;

/**
 * The resource adapter for DTP. A JavaBean whose String properties are the ones
 * DtpResourceAdapterBeanInfo names; their values are kept and checked by
 * DtpLocalConfig and DtpRemoteConfig.
 */
public class DtpResourceAdapter implements ResourceAdapter {

	private static final String className = "DtpResourceAdapter";

	// The evaluation licence: the most transaction branches in use at one time.
	private static final int EVALUATION_LICENSE_BRANCHES = 10;
	// The licence file, in InstallDir.
	private static final String LICENSE_FILE_NAME = "dtpra.lic";
	// Debug files (log cycles, dumps) the administrator may have open at one time.
	private static final int DEBUG_FILE_READERS = 10;
	private static final String KEY_STORE_TYPE = "JKS";

	// Key for the password encrypter: the 24 bytes that the admin tools' PasswordUpdater
	// encrypts with; zeroed once the encrypter is built.
	private static byte[] lookupTable = new byte[24];
	private static TextEncrypter encrypter = null;

	// Adapters started in this JVM, keyed by toString(); also used as a lock.
	public static final Map realRaMap = new HashMap();

	// Fault injection test case id, when one is set.
	static String DTPRA_TESTCASE = null;

	// Threads and timer, set by DtpMainThread.
	DtpArpThread dtpArpThread;
	DtpMioThread dtpMioThread;
	Timer dtpTimer;
	Thread dtpTimerThread;
	DtpTransactionLogger tLogger;

	HeuristicQueue heuristicQueue;
	DtpTctTable tctTable;
	DtpXbranchTable xbranchTable;
	// MCIs keyed by encoded AE title; also used as a lock.
	final Map mciList = new HashMap();
	// Inbound service objects keyed by service name; also used as a lock.
	final Map serviceEjbCache = new HashMap();
	final Class xidClass = DtpXid.class;

	// The adapter's logger: messages are DtpMessages keys or plain text. Until start it writes to
	// the console; from start to stop to the log file cycles. Declared before the configs,
	// whose constructors trace through it.
	private final Logger logger = Logger.getAnonymousLogger(StringUtil.DTP_RESOURCE_BUNDLE_NAME);
	private final DtpLogFormatter logFormatter = new DtpLogFormatter();
	private FileHandler logFileHandler;
	// Cluster node number of this server, from 1; 0 when not in a cluster; -1 until looked up.
	private int clusterNodeNumber = -1;

	private final DtpLocalConfig localConfig = new DtpLocalConfig(this);
	private final DtpRemoteConfig remoteConfig = new DtpRemoteConfig(this);

	// RaRunState of the adapter.
	private volatile int runState = RaRunState.TERMINATED;
	// RchStatus of the local recovery.
	private volatile int rchStatus = RchStatus.NOT_ACTIVE;

	private DtpMainThread mainThread;
	private WorkManager workManager;
	private XATerminator xaTerminator;
	private DtpDebugFileReaderTable debugFileReaderTable;
	private AeTitle qualifiedLocalAeTitle;
	private byte[] aaidBasePart;
	private SSLContext sslContext;
	// The MCI to the remote server.
	private DtpMci mci;
	private final List managedConnections = new LinkedList();
	private final LinkedList inDoubtXidList = new LinkedList();
	// The bound administration object and its name.
	private DtpAdmin adminObject;
	private String adminBindName;

	private long successfulTran;
	private long unsuccessfulTran;
	private long successfulNoTran;
	private long unsuccessfulNoTran;

	public DtpResourceAdapter() {
		logger.setLevel(Level.parse(remoteConfig.getTraceLevel()));
	}


	// ---- Configuration (bean properties) ----

	public String getServerName() {
		return remoteConfig.getServerName();
	}

	public void setServerName(String value) {
		remoteConfig.setServerName(value);
	}

	public String getPortNumber() {
		return remoteConfig.getPortNumber();
	}

	public void setPortNumber(String value) throws ResourceException {
		remoteConfig.setPortNumber(value);
	}

	public String getAeTitle() {
		return remoteConfig.getAeTitle();
	}

	public void setAeTitle(String value) throws ResourceException {
		remoteConfig.setAeTitle(value);
	}

	public String getServerLinkPwEncrypted() {
		return remoteConfig.getServerLinkPwEncrypted();
	}

	public void setServerLinkPwEncrypted(String value) {
		remoteConfig.setServerLinkPwEncrypted(value);
	}

	public String getUserName() {
		return remoteConfig.getUserName();
	}

	public void setUserName(String value) {
		remoteConfig.setUserName(value);
	}

	public String getEncodingType() {
		return remoteConfig.getEncodingType();
	}

	public void setEncodingType(String value) throws ResourceException {
		remoteConfig.setEncodingType(value);
	}

	public String getTraceLevel() {
		return remoteConfig.getTraceLevel();
	}

	public void setTraceLevel(String value) throws ResourceException {
		String oldLevel = remoteConfig.getTraceLevel();
		try {
			remoteConfig.setTraceLevel(value);
		} catch (ResourceException re) {
			// A running adapter keeps its level; before start the value stays unset, so start
			// refuses it.
			if (runState == RaRunState.RUNNING) {
				remoteConfig.setTraceLevel(oldLevel);
			}
			throw re;
		}
		logger.setLevel(Level.parse(remoteConfig.getTraceLevel()));
		if (runState == RaRunState.RUNNING) {
			logInfo(className, "setTraceLevel", "MCF_CHANGE_TRACE_LEVEL", new Object[] { oldLevel, remoteConfig.getTraceLevel() });
		}
	}

	public String getExecutionTimeout() {
		return remoteConfig.getExecutionTimeout();
	}

	public void setExecutionTimeout(String value) throws ResourceException {
		remoteConfig.setExecutionTimeout(value);
	}

	public String getMcpCharacterEncoding() {
		return remoteConfig.getMcpCharacterEncoding();
	}

	public void setMcpCharacterEncoding(String value) throws ResourceException {
		remoteConfig.setMcpCharacterEncoding(value);
	}

	public String getCompression() {
		return remoteConfig.getCompression();
	}

	public void setCompression(String value) throws ResourceException {
		remoteConfig.setCompression(value);
	}

	public String getClusterDeployment() {
		return localConfig.getClusterDeployment();
	}

	public void setClusterDeployment(String value) throws ResourceException {
		localConfig.setClusterDeployment(value);
	}

	public String getClusterServerNames() {
		return localConfig.getClusterServerNames();
	}

	public void setClusterServerNames(String value) {
		localConfig.setClusterServerNames(value);
	}

	public String getLocalServerName() {
		return localConfig.getLocalServerName();
	}

	public void setLocalServerName(String value) {
		localConfig.setLocalServerName(value);
	}

	public String getLocalPortNumber() {
		return localConfig.getLocalPortNumber();
	}

	public void setLocalPortNumber(String value) throws ResourceException {
		localConfig.setLocalPortNumber(value);
	}

	public String getLocalAeTitle() {
		return localConfig.getLocalAeTitle();
	}

	public void setLocalAeTitle(String value) {
		localConfig.setLocalAeTitle(value);
	}

	public String getLocalLinkPwEncrypted() {
		return localConfig.getLocalLinkPwEncrypted();
	}

	public void setLocalLinkPwEncrypted(String value) {
		localConfig.setLocalLinkPwEncrypted(value);
	}

	public String getUseSecureSocketConnection() {
		return localConfig.getUseSecureSocketConnection();
	}

	public void setUseSecureSocketConnection(String value) throws ResourceException {
		localConfig.setUseSecureSocketConnection(value);
	}

	public String getKeystoreFilePath() {
		return localConfig.getKeystoreFilePath();
	}

	public void setKeystoreFilePath(String value) {
		localConfig.setKeystoreFilePath(value);
	}

	public String getKeystoreFilePwEncrypted() {
		return localConfig.getKeystoreFilePwEncrypted();
	}

	public void setKeystoreFilePwEncrypted(String value) {
		localConfig.setKeystoreFilePwEncrypted(value);
	}

	public String getKeyPwEncrypted() {
		return localConfig.getKeyPwEncrypted();
	}

	public void setKeyPwEncrypted(String value) {
		localConfig.setKeyPwEncrypted(value);
	}

	public String getTruststoreFilePath() {
		return localConfig.getTruststoreFilePath();
	}

	public void setTruststoreFilePath(String value) {
		localConfig.setTruststoreFilePath(value);
	}

	public String getTruststoreFilePwEncrypted() {
		return localConfig.getTruststoreFilePwEncrypted();
	}

	public void setTruststoreFilePwEncrypted(String value) {
		localConfig.setTruststoreFilePwEncrypted(value);
	}

	public String getLocalAdminName() {
		return localConfig.getLocalAdminName();
	}

	public void setLocalAdminName(String value) throws ResourceException {
		localConfig.setLocalAdminName(value);
	}

	public String getKeepAliveCheck() {
		return localConfig.getKeepAliveCheck();
	}

	public void setKeepAliveCheck(String value) throws ResourceException {
		localConfig.setKeepAliveCheck(value);
	}

	public String getKeepAliveTimeout() {
		return localConfig.getKeepAliveTimeout();
	}

	public void setKeepAliveTimeout(String value) throws ResourceException {
		localConfig.setKeepAliveTimeout(value);
	}

	public String getTcpSocketsLinger() {
		return localConfig.getTcpSocketsLinger();
	}

	public void setTcpSocketsLinger(String value) throws ResourceException {
		localConfig.setTcpSocketsLinger(value);
	}

	public String getTcpSocketsSendBufSize() {
		return localConfig.getTcpSocketsSendBufSize();
	}

	public void setTcpSocketsSendBufSize(String value) throws ResourceException {
		localConfig.setTcpSocketsSendBufSize(value);
	}

	public String getTcpSocketsReceiveBufSize() {
		return localConfig.getTcpSocketsReceiveBufSize();
	}

	public void setTcpSocketsReceiveBufSize(String value) throws ResourceException {
		localConfig.setTcpSocketsReceiveBufSize(value);
	}

	public String getTcpSocketsListenQueueDepth() {
		return localConfig.getTcpSocketsListenQueueDepth();
	}

	public void setTcpSocketsListenQueueDepth(String value) throws ResourceException {
		localConfig.setTcpSocketsListenQueueDepth(value);
	}

	public String getTcpSocketsNoDelay() {
		return localConfig.getTcpSocketsNoDelay();
	}

	public void setTcpSocketsNoDelay(String value) throws ResourceException {
		localConfig.setTcpSocketsNoDelay(value);
	}

	public String get2200Direct() {
		return localConfig.get2200Direct();
	}

	public void set2200Direct(String value) throws ResourceException {
		localConfig.set2200Direct(value);
	}

	public String get2200DirectInboundThreads() {
		return localConfig.get2200DirectInboundThreads();
	}

	public void set2200DirectInboundThreads(String value) throws ResourceException {
		localConfig.set2200DirectInboundThreads(value);
	}

	public String getBufferTrace() {
		return localConfig.getBufferTrace();
	}

	public void setBufferTrace(String value) throws ResourceException {
		localConfig.setBufferTrace(value);
	}

	public String getHeurKeepTime() {
		return localConfig.getHeurKeepTime();
	}

	public void setHeurKeepTime(String value) throws ResourceException {
		localConfig.setHeurKeepTime(value);
	}

	public String getTctTableInitialSize() {
		return localConfig.getTctTableInitialSize();
	}

	public void setTctTableInitialSize(String value) throws ResourceException {
		localConfig.setTctTableInitialSize(value);
	}

	public String getTctTableAllocIncrement() {
		return localConfig.getTctTableAllocIncrement();
	}

	public void setTctTableAllocIncrement(String value) throws ResourceException {
		localConfig.setTctTableAllocIncrement(value);
	}

	public String getTctTableMaximumSize() {
		return localConfig.getTctTableMaximumSize();
	}

	public void setTctTableMaximumSize(String value) throws ResourceException {
		localConfig.setTctTableMaximumSize(value);
	}

	public String getXbranchTableInitialSize() {
		return localConfig.getXbranchTableInitialSize();
	}

	public void setXbranchTableInitialSize(String value) throws ResourceException {
		localConfig.setXbranchTableInitialSize(value);
	}

	public String getXbranchTableAllocIncrement() {
		return localConfig.getXbranchTableAllocIncrement();
	}

	public void setXbranchTableAllocIncrement(String value) throws ResourceException {
		localConfig.setXbranchTableAllocIncrement(value);
	}

	public String getXbranchTableMaximumSize() {
		return localConfig.getXbranchTableMaximumSize();
	}

	public void setXbranchTableMaximumSize(String value) throws ResourceException {
		localConfig.setXbranchTableMaximumSize(value);
	}

	public String getInstallDir() {
		return localConfig.getInstallDir();
	}

	public void setInstallDir(String value) throws ResourceException {
		localConfig.setInstallDir(value);
	}

	public String getDefaultDumpDir() {
		return localConfig.getDefaultDumpDir();
	}

	public void setDefaultDumpDir(String value) {
		localConfig.setDefaultDumpDir(value);
	}

	public String getTransLogFilePath() {
		return localConfig.getTransLogFilePath();
	}

	public void setTransLogFilePath(String value) {
		localConfig.setTransLogFilePath(value);
	}

	public String getTransLogBlockSize() {
		return localConfig.getTransLogBlockSize();
	}

	public void setTransLogBlockSize(String value) throws ResourceException {
		localConfig.setTransLogBlockSize(value);
	}

	public String getTransLogFileSize() {
		return localConfig.getTransLogFileSize();
	}

	public void setTransLogFileSize(String value) throws ResourceException {
		localConfig.setTransLogFileSize(value);
	}

	public String getLogFilePath() {
		return localConfig.getLogFilePath();
	}

	public void setLogFilePath(String value) {
		localConfig.setLogFilePath(value);
	}

	public String getLogFileCycles() {
		return localConfig.getLogFileCycles();
	}

	public void setLogFileCycles(String value) throws ResourceException {
		localConfig.setLogFileCycles(value);
	}

	public String getLogFileCycleSize() {
		return localConfig.getLogFileCycleSize();
	}

	public void setLogFileCycleSize(String value) throws ResourceException {
		localConfig.setLogFileCycleSize(value);
	}

	public String getLogFileCycleAppend() {
		return localConfig.getLogFileCycleAppend();
	}

	public void setLogFileCycleAppend(String value) throws ResourceException {
		localConfig.setLogFileCycleAppend(value);
	}

	// ---- Typed forms of the configuration ----

	public boolean getBufferTrace_boolean() {
		return localConfig.getBufferTrace_boolean();
	}

	public int getEncodingType_int() {
		return remoteConfig.getEncodingType_int();
	}

	public int getXatmiEncodingType() {
		return remoteConfig.getXatmiEncodingType();
	}

	public Integer getExecutionTimeout_Integer() {
		return remoteConfig.getExecutionTimeout_Integer();
	}

	public int getExecutionTimeout_int() {
		return remoteConfig.getExecutionTimeout_int();
	}

	public long getKeepAliveCheck_milliseconds() {
		return localConfig.getKeepAliveCheck_milliseconds();
	}

	public long getKeepAliveTimeout_milliseconds() {
		return localConfig.getKeepAliveTimeout_milliseconds();
	}

	public int[] getLocalPortNumber_array() {
		return localConfig.getLocalPortNumber_array();
	}

	public String[] getLocalServerName_array() {
		return localConfig.getLocalServerName_array();
	}

	public int getLogFileCycles_int() {
		return localConfig.getLogFileCycles_int();
	}

	public int getTcpSocketsLinger_int() {
		return localConfig.getTcpSocketsLinger_int();
	}

	public int getTcpSocketsListenQueueDepth_int() {
		return localConfig.getTcpSocketsListenQueueDepth_int();
	}

	public boolean getTcpSocketsNoDelay_boolean() {
		return localConfig.getTcpSocketsNoDelay_boolean();
	}

	public int getTcpSocketsReceiveBufSize_int() {
		return localConfig.getTcpSocketsReceiveBufSize_int();
	}

	public int getTcpSocketsSendBufSize_int() {
		return localConfig.getTcpSocketsSendBufSize_int();
	}

	public int getTransLogBlockSize_int() {
		return localConfig.getTransLogBlockSize_int();
	}

	public int getTransLogFileSize_int() {
		return localConfig.getTransLogFileSize_int();
	}

	public boolean use2200Direct() {
		return localConfig.get2200Direct_boolean();
	}

	public boolean useSslConnection() {
		return localConfig.getUseSecureSocketConnection_boolean();
	}

	// ---- Logging and tracing ----

	/**
	 * Tells whether messages of the given level reach the log, so that callers can skip
	 * building trace text that would not be written.
	 */
	public boolean checkTraceLevel(Level level) {
		return logger.isLoggable(level);
	}

	/**
	 * Logs a message, given as a DtpMessages key or as plain text, in the manner of
	 * Logger.logp.
	 */
	public void log(Level level, String sourceClass, String sourceMethod, String msg) {
		logger.logp(level, sourceClass, sourceMethod, msg);
	}

	public void log(Level level, String sourceClass, String sourceMethod, String msg, Object param) {
		logger.logp(level, sourceClass, sourceMethod, msg, param);
	}

	public void log(Level level, String sourceClass, String sourceMethod, String msg, Object[] params) {
		logger.logp(level, sourceClass, sourceMethod, msg, params);
	}

	public void log(Level level, String sourceClass, String sourceMethod, String msg, Throwable thrown) {
		logger.logp(level, sourceClass, sourceMethod, msg, thrown);
	}

	public void logInfo(String sourceClass, String sourceMethod, String msg) {
		log(Level.INFO, sourceClass, sourceMethod, msg);
	}

	public void logInfo(String sourceClass, String sourceMethod, String msg, Object param) {
		log(Level.INFO, sourceClass, sourceMethod, msg, param);
	}

	public void logInfo(String sourceClass, String sourceMethod, String msg, Object[] params) {
		log(Level.INFO, sourceClass, sourceMethod, msg, params);
	}

	public void logWarning(String sourceClass, String sourceMethod, String msg) {
		log(Level.WARNING, sourceClass, sourceMethod, msg);
	}

	public void logWarning(String sourceClass, String sourceMethod, String msg, Object param) {
		log(Level.WARNING, sourceClass, sourceMethod, msg, param);
	}

	public void logWarning(String sourceClass, String sourceMethod, String msg, Object[] params) {
		log(Level.WARNING, sourceClass, sourceMethod, msg, params);
	}

	public void logSevere(String sourceClass, String sourceMethod, String msg) {
		log(Level.SEVERE, sourceClass, sourceMethod, msg);
	}

	public void logSevere(String sourceClass, String sourceMethod, String msg, Object param) {
		log(Level.SEVERE, sourceClass, sourceMethod, msg, param);
	}

	public void logSevere(String sourceClass, String sourceMethod, String msg, Object[] params) {
		log(Level.SEVERE, sourceClass, sourceMethod, msg, params);
	}

	public void logSevere(String sourceClass, String sourceMethod, String msg, Throwable thrown) {
		log(Level.SEVERE, sourceClass, sourceMethod, msg, thrown);
	}

	public void traceFine(String sourceClass, String sourceMethod, String msg) {
		log(Level.FINE, sourceClass, sourceMethod, msg);
	}

	public void traceFiner(String sourceClass, String sourceMethod, String msg) {
		log(Level.FINER, sourceClass, sourceMethod, msg);
	}

	public void traceFinest(String sourceClass, String sourceMethod, String msg) {
		log(Level.FINEST, sourceClass, sourceMethod, msg);
	}

	public void traceFinest(String sourceClass, String sourceMethod, String msg, Throwable thrown) {
		log(Level.FINEST, sourceClass, sourceMethod, msg, thrown);
	}

	/**
	 * Writes a buffer trace when buffer tracing is on for the caller or for the adapter,
	 * whatever the trace level.
	 */
	public void traceBuffer(String sourceClass, String sourceMethod, boolean bufferTrace, String msg) {
		if (bufferTrace || getBufferTrace_boolean()) {
			LogRecord lr = new LogRecord(Level.INFO, msg);
			lr.setSourceClassName(sourceClass);
			lr.setSourceMethodName(sourceMethod);
			synchronized (logger) {
				if (logFileHandler != null) {
					logFileHandler.publish(lr);
					return;
				}
			}
			// Before start the record goes to the console like any other.
			logger.log(lr);
		}
	}

	/**
	 * Opens the log file cycles &lt;QualifiedLogFilePath&gt;.0 .. .(LogFileCycles-1), each up to
	 * LogFileCycleSize KB; cycle 0 is the current one. When append is false the cycles are
	 * first rotated, so the current cycle starts empty.
	 */
	private void openLogFile(boolean append) throws IOException {
		File logFile = new File(getQualifiedLogFilePath());
		File logDir = logFile.getAbsoluteFile().getParentFile();
		if (logDir != null) {
			logDir.mkdirs();
		}
		String pattern = logFile.getPath().replace("%", "%%") + ".%g";
		FileHandler handler = new FileHandler(pattern, localConfig.getLogFileCycleSize_int(), localConfig.getLogFileCycles_int(), append);
		logFormatter.setRaName(getQualifiedLocalAdminName());
		logFormatter.resetState();
		handler.setFormatter(logFormatter);
		handler.setLevel(Level.ALL);
		synchronized (logger) {
			logFileHandler = handler;
			logger.addHandler(handler);
			logger.setUseParentHandlers(false);
		}
	}

	/**
	 * Closes the log file; from then on messages go to the console again.
	 */
	private void closeLogFile() {
		synchronized (logger) {
			if (logFileHandler != null) {
				logger.removeHandler(logFileHandler);
				logFileHandler.close();
				logFileHandler = null;
			}
			logger.setUseParentHandlers(true);
		}
	}

	/**
	 * Moves the current log file cycle to the next one: cycle 0 becomes 1, and so on, the
	 * oldest is dropped, and logging goes on in an empty cycle 0.
	 */
	public void rotateLogFileCycles() {
		synchronized (logger) {
			if (logFileHandler == null) {
				return;
			}
			closeLogFile();
			try {
				openLogFile(false);
			} catch (IOException ex) {
				logSevere(className, "rotateLogFileCycles", "GEN_CATCHING_EX", ex);
			}
		}
		logInfo(className, "rotateLogFileCycles", getIdLine());
	}

	/**
	 * The log file path of this adapter: LogFilePath, or, when it is not set, the qualified
	 * local admin name followed by ".log".
	 */
	public String getQualifiedLogFilePath() {
		String path = localConfig.getLogFilePath();
		if (path != null && path.equals(getLocalAdminName() + ".log")) {
			path = getQualifiedLocalAdminName() + ".log";
		}
		return path;
	}

	/**
	 * The number of this server in a cluster deployment: its place, from 1, in the sorted
	 * ClusterServerNames, found by the local host name; 0 outside a cluster or when the host
	 * is not listed.
	 */
	private synchronized int getClusterNodeNumber() {
		if (clusterNodeNumber < 0) {
			clusterNodeNumber = 0;
			String[] names = localConfig.getClusterServerNames_array();
			if (localConfig.getClusterDeployment_boolean() && names != null) {
				try {
					String hostName = InetAddress.getLocalHost().getHostName();
					String shortName = StringUtil.parseTokensToStringArray(hostName, ".")[0];
					for (int i = 0; i < names.length && clusterNodeNumber == 0; i++) {
						if (names[i].equalsIgnoreCase(hostName) || names[i].equalsIgnoreCase(shortName)) {
							clusterNodeNumber = i + 1;
						}
					}
				} catch (IOException ex) {
					logWarning(className, "getClusterNodeNumber", "GEN_CATCHING_EX", ex);
				}
			}
		}
		return clusterNodeNumber;
	}

	/**
	 * The local admin name; in a cluster deployment it is the admin prefix followed by "-"
	 * and the cluster node number.
	 */
	public String getQualifiedLocalAdminName() {
		int node = getClusterNodeNumber();
		return node == 0 ? getLocalAdminName() : getLocalAdminName() + "-" + node;
	}

	/**
	 * The local AE title; in a cluster deployment LocalAeTitle is the AP title, and the AE
	 * title is the AP title followed by the cluster node number as its last arc.
	 */
	public String getQualifiedLocalAeTitle() {
		int node = getClusterNodeNumber();
		return node == 0 || getLocalAeTitle() == null ? getLocalAeTitle() : getLocalAeTitle() + "." + node;
	}

	/**
	 * The line that names this adapter, its version and build in the start and stop messages.
	 */
	public String getIdLine() {
		return StringUtil.getMessage("GEN_DTPRA_ID", new Object[] { getQualifiedLocalAdminName(),
				DtpRaBuildLevel.getVersion(), DtpRaBuildLevel.getBuildDate(), DtpRaBuildLevel.getBuildTime() });
	}

	// ---- Lifecycle ----

	/**
	 * Starts the adapter: opens the log, checks the configuration and the licence, creates
	 * the tables, starts DtpMainThread (which starts the MIO, transaction logger and ARP
	 * threads and the timer) and binds the administration object.
	 */
	public void start(BootstrapContext ctx) throws ResourceAdapterInternalException {
		final String methodName = "start";
		workManager = ctx.getWorkManager();
		xaTerminator = ctx.getXATerminator();
		DTPRA_TESTCASE = System.getProperty("DTPRA_TESTCASE");
		runState = RaRunState.INITIALIZING;
		synchronized (this) {
			// Looked up again with the cluster properties as they are now.
			clusterNodeNumber = -1;
		}
		try {
			openLogFile(localConfig.getLogFileCycleAppend_boolean());
			logAndPrint(methodName, StringUtil.getMessage("GEN_DTPRA_STARTING", getIdLine()));
			checkProperties();
			int branchLimit = getLicensedBranches();
			tctTable = new DtpTctTable(localConfig.getTctTableInitialSize_int(), localConfig.getTctTableAllocIncrement_int(),
					localConfig.getTctTableMaximumSize_int(), this);
			xbranchTable = new DtpXbranchTable(localConfig.getXbranchTableInitialSize_int(), localConfig.getXbranchTableAllocIncrement_int(),
					localConfig.getXbranchTableMaximumSize_int(), branchLimit, this);
			heuristicQueue = new HeuristicQueue(localConfig.getHeurKeepTime_int(), this);
			debugFileReaderTable = new DtpDebugFileReaderTable(DEBUG_FILE_READERS, this);
			qualifiedLocalAeTitle = new AeTitle(this, getQualifiedLocalAeTitle());
			aaidBasePart = AaidBrid.genAaidBasePart(qualifiedLocalAeTitle.getEncodedForm());
			if (useSslConnection()) {
				sslContext = createSslContext();
			}
			// The transaction logger sets the recovery status once it has read its log.
			rchStatus = (isSupportInboundTransactions() || isSupportOutboundTransactions()) ? RchStatus.NOT_ACTIVE : RchStatus.ACTIVE;
			synchronized (realRaMap) {
				realRaMap.put(toString(), this);
			}
			mainThread = new DtpMainThread(this);
			mainThread.start();
			runState = RaRunState.RUNNING;
			mainThread.continueThread();
		} catch (Exception ex) {
			logSevere(className, methodName, "GEN_CATCHING_EX", ex);
			if (mainThread != null) {
				// Its cleanup cleans up the adapter.
				mainThread.terminate(DtpThread.ABNORMAL_TERMINATION);
			} else {
				cleanup();
			}
			mainThread = null;
			closeLogFile();
			ResourceAdapterInternalException raie = new ResourceAdapterInternalException(ex.getMessage());
			raie.initCause(ex);
			throw raie;
		}
		if (use2200Direct()) {
			for (int i = 1; i <= localConfig.get2200DirectInboundThreads_int(); i++) {
				try {
					workManager.scheduleWork(new DtpInboundWorkDirect(this, i));
				} catch (Exception ex) {
					logSevere(className, methodName, "GEN_CATCHING_EX", ex);
				}
			}
		}
		bindAdmin();
		logAndPrint(methodName, StringUtil.getMessage("GEN_DTPRA_STARTED", getIdLine()));
	}

	/**
	 * Stops the adapter: DtpMainThread terminates its threads and cleans up the adapter.
	 */
	public void stop() {
		DtpMainThread thread = mainThread;
		if (thread == null) {
			return;
		}
		if (runState != RaRunState.TERMINATED) {
			runState = RaRunState.TERMINATING;
			thread.terminate(DtpThread.NORMAL_TERMINATION);
		}
		mainThread = null;
		logAndPrint("stop", StringUtil.getMessage("GEN_DTPRA_TERMED", getIdLine()));
		closeLogFile();
	}

	/**
	 * The last step of termination, called by DtpMainThread once its threads have ended.
	 */
	public void cleanup() {
		unbindAdmin();
		synchronized (realRaMap) {
			if (realRaMap.get(toString()) == this) {
				realRaMap.remove(toString());
			}
		}
		runState = RaRunState.TERMINATED;
	}

	/**
	 * Reports a fatal error: the adapter terminates abnormally, and the calling thread ends
	 * with a DtpRunError.
	 */
	public void dtpRunError(String sourceClass, String sourceMethod) {
		logSevere(sourceClass, sourceMethod, "GEN_DTP_RUN_ERROR");
		DtpMainThread thread = mainThread;
		if (thread != null) {
			thread.startTermination(DtpThread.ABNORMAL_TERMINATION);
		}
		throw new DtpRunError();
	}

	public void verifyRaRunning() throws ResourceException {
		if (runState != RaRunState.RUNNING) {
			String key = runState == RaRunState.TERMINATING ? "MC_RA_TERMINATING" : "MC_NOT_RUNNING";
			ResourceException re = new ResourceException(StringUtil.getMessage(key, getQualifiedLocalAdminName()), key);
			logSevere(className, "verifyRaRunning", "GEN_THROWING_EX", re);
			throw re;
		}
	}

	public int getRunState() {
		return runState;
	}

	/**
	 * The started adapter registered under this adapter's name, or null.
	 */
	public DtpResourceAdapter getRealRaReference() {
		synchronized (realRaMap) {
			return (DtpResourceAdapter) realRaMap.get(toString());
		}
	}

	/**
	 * The key of this adapter in realRaMap.
	 */
	public String toString() {
		return className + ":" + getQualifiedLocalAdminName();
	}

	/**
	 * The adapter has no message endpoints.
	 */
	public void endpointActivation(MessageEndpointFactory mef, ActivationSpec as) throws ResourceException {
		throw new NotSupportedException(className + ": no message endpoints");
	}

	public void endpointDeactivation(MessageEndpointFactory mef, ActivationSpec as) {
	}

	public XAResource[] getXAResources(ActivationSpec[] specs) throws ResourceException {
		return null;
	}

	private void logAndPrint(String sourceMethod, String message) {
		logInfo(className, sourceMethod, message);
		System.out.println(message);
		System.out.flush();
	}

	/**
	 * Refuses a property that is required and not set, or one that was given a value its
	 * setter refused (it then reads as not set although it has a default).
	 */
	private void checkProperties() throws ResourceException {
		List required = new ArrayList();
		required.add("LocalAeTitle");
		if (!use2200Direct()) {
			required.add("ServerName");
			required.add("AeTitle");
		}
		Map[] properties = { localConfig.getConfigProperties(), remoteConfig.getConfigProperties() };
		Map[] defaults = { new DtpLocalConfig().getConfigProperties(), new DtpRemoteConfig().getConfigProperties() };
		boolean bad = false;
		if (localConfig.getClusterDeployment_boolean() && getClusterNodeNumber() == 0) {
			logSevere(className, "checkProperties", "GEN_BAD_REQUIRED_PROPERTY", new Object[] { getQualifiedLocalAdminName(), "ClusterServerNames" });
			bad = true;
		}
		for (int i = 0; i < properties.length; i++) {
			Iterator it = properties[i].keySet().iterator();
			while (it.hasNext()) {
				String name = (String) it.next();
				if (properties[i].get(name) == null) {
					if (required.contains(name)) {
						logSevere(className, "checkProperties", "GEN_BAD_REQUIRED_PROPERTY", new Object[] { getQualifiedLocalAdminName(), name });
						bad = true;
					} else if (defaults[i].get(name) != null) {
						logSevere(className, "checkProperties", "GEN_BAD_OPTIONAL_PROPERTY", new Object[] { getQualifiedLocalAdminName(), name });
						bad = true;
					}
				}
			}
		}
		if (bad) {
			throw new ResourceException(StringUtil.getMessage("GEN_BAD_PROPERTY_FOUND"), "GEN_BAD_PROPERTY_FOUND");
		}
	}

	/**
	 * The number of branches the licence allows. The licence file is &lt;InstallDir&gt;/dtpra.lic;
	 * no key in it is taken as valid, so the adapter always runs under the evaluation licence.
	 */
	private int getLicensedBranches() {
		File licenseFile = new File(getInstallDir() == null ? "." : getInstallDir(), LICENSE_FILE_NAME);
		String key = "LIC_FILE_BAD_KEY";
		try {
			new FileInputStream(licenseFile).close();
		} catch (IOException ex) {
			key = "LIC_FILE_OPEN_ERROR";
		}
		logWarning(className, "getLicensedBranches", key, new Object[] { getQualifiedLocalAdminName(), licenseFile.getPath() });
		logInfo(className, "getLicensedBranches", "LIC_NUM_BRANCHES_LICENSED",
				new Object[] { getQualifiedLocalAdminName(), Integer.toString(EVALUATION_LICENSE_BRANCHES) });
		return EVALUATION_LICENSE_BRANCHES;
	}

	/**
	 * Binds the administration object under DtpAdminImpl.getAdminBindName in the
	 * InitialContext. When that fails the adapter runs on without it.
	 */
	private void bindAdmin() {
		final String methodName = "bindAdmin";
		String bindName = DtpAdminImpl.getAdminBindName(getQualifiedLocalAdminName());
		DtpAdmin admin = null;
		try {
			admin = DtpConnectionFactory.isWebSphere() ? (DtpAdmin) new DtpAdminImplIiop(this) : new DtpAdminImpl(this);
			new InitialContext().bind(bindName, admin);
			adminObject = admin;
			adminBindName = bindName;
		} catch (NameAlreadyBoundException ex) {
			logWarning(className, methodName, "ADM_NAME_IN_USE1", bindName);
			logWarning(className, methodName, "ADM_NAME_IN_USE2");
		} catch (NoPermissionException ex) {
			logWarning(className, methodName, "ADM_NAME_NO_PERM1", new Object[] { bindName, StringUtil.lineSeparator });
			logWarning(className, methodName, "ADM_NAME_NO_PERM2", StringUtil.lineSeparator);
		} catch (Exception ex) {
			logWarning(className, methodName, bindName + ": " + ex);
		}
		if (adminObject == null && admin != null) {
			unexport(admin);
		}
	}

	private void unbindAdmin() {
		if (adminObject != null) {
			try {
				new InitialContext().unbind(adminBindName);
			} catch (Exception ex) {
				logWarning(className, "unbindAdmin", adminBindName + ": " + ex);
			}
			unexport(adminObject);
			adminObject = null;
		}
	}

	private void unexport(DtpAdmin admin) {
		try {
			if (admin instanceof DtpAdminImplIiop) {
				PortableRemoteObject.unexportObject(admin);
			} else {
				UnicastRemoteObject.unexportObject(admin, true);
			}
		} catch (Exception ex) {
			traceFine(className, "unexport", ex.toString());
		}
	}

	// ---- Derived configuration ----

	public AeTitle getQualifiedLocalAeTitle_AeTitle() {
		return qualifiedLocalAeTitle;
	}

	/**
	 * The directory of the character maps: InstallDir's mappings directory.
	 */
	public String getMappingsDir() {
		return (getInstallDir() == null ? "" : getInstallDir()) + "mappings";
	}

	/**
	 * The highest protocol version; the one with compression.
	 */
	public int getProtocolVer() {
		return MultiEncode.COMPRESSION_PROTOCOL_VERSION;
	}

	/**
	 * Inbound transactions need the XATerminator of the BootstrapContext.
	 */
	public boolean isSupportInboundTransactions() {
		return xaTerminator != null;
	}

	/**
	 * Inbound services run on the WorkManager of the BootstrapContext.
	 */
	public boolean isSupportInboundNonTransactions() {
		return workManager != null;
	}

	public boolean isSupportOutboundTransactions() {
		return true;
	}

	public byte[] getAaidBasePart() {
		return aaidBasePart;
	}

	// ---- Threads, queues and connections ----

	public DtpDebugFileReaderTable getDebugFileReaderTable() {
		return debugFileReaderTable;
	}

	public Timer getDtpTimer() {
		return dtpTimer;
	}

	public WorkManager getWorkManager() {
		return workManager;
	}

	public XATerminator getXATerminator() {
		return xaTerminator;
	}

	public void enqueueToMio(int function, DtpMci mci, ByteBuffer buf) {
		DtpMioThread thread = dtpMioThread;
		if (thread != null) {
			thread.enqueueMain(new DtpMioThreadQueueItem(function, mci, buf));
		}
	}

	public void enqueueToArp(int function, DtpMci mci) {
		DtpArpThread thread = dtpArpThread;
		if (thread != null) {
			thread.enqueueMain(new DtpArpThreadQueueItem(function, mci));
		}
	}

	public void enqueueToTransactionLogger(int function, DtpTransactionLoggable loggable) {
		DtpTransactionLogger thread = tLogger;
		if (thread != null) {
			thread.enqueueMain(new DtpTransactionLoggerQueueItem(function, loggable));
		}
	}

	public ChannelIO createChannelIO(SocketChannel sc, boolean client, String peerHostName, int peerPortNum) {
		if (useSslConnection()) {
			return new ChannelIOSecure(this, sc, client, sslContext, peerHostName, peerPortNum);
		}
		return new ChannelIO(this, sc, client);
	}

	/**
	 * Creates the MCI to the remote server (ServerName, PortNumber, AeTitle) on the MIO
	 * thread's selector, with the link passwords decrypted.
	 */
	public void createMci(Selector selector) throws IOException {
		try {
			mci = new DtpMci(remoteConfig.getServerName_array(), remoteConfig.getPortNumber_array(), remoteConfig.getAeTitle_AeTitle(),
					decryptPassword(getServerLinkPwEncrypted()), decryptPassword(getLocalLinkPwEncrypted()), getCompression(), this, selector);
		} catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IOException(ex.getMessage(), ex);
		}
	}

	public DtpMci findMciByEncodedAeTitle(ByteBuffer encodedAeTitle) {
		synchronized (mciList) {
			return (DtpMci) mciList.get(encodedAeTitle);
		}
	}

	public DtpMci getMci() {
		return mci;
	}

	public DtpMci[] getMciArray() {
		synchronized (mciList) {
			return (DtpMci[]) mciList.values().toArray(new DtpMci[0]);
		}
	}

	public void addManagedConnection(DtpManagedConnection mc) {
		synchronized (managedConnections) {
			managedConnections.add(mc);
		}
	}

	public void removeManagedConnection(DtpManagedConnection mc) {
		synchronized (managedConnections) {
			managedConnections.remove(mc);
		}
	}

	/**
	 * Decrypts a password property encrypted by the admin tools; null when it is not set.
	 */
	private static char[] decryptPassword(String encrypted) throws Exception {
		if (encrypted == null || encrypted.length() == 0) {
			return null;
		}
		synchronized (lookupTable) {
			if (encrypter == null) {
				encrypter = new TextEncrypter(lookupTable);
				TextEncrypter.zeroArray(lookupTable);
			}
		}
		return encrypter.decrypt(encrypted);
	}

	/**
	 * The SSLContext for secure connections, from the keystore and truststore properties.
	 */
	private SSLContext createSslContext() throws Exception {
		KeyStore keystore = loadStore("keystore", getKeystoreFilePath(), getKeystoreFilePwEncrypted());
		KeyStore truststore = loadStore("truststore", getTruststoreFilePath(), getTruststoreFilePwEncrypted());
		String algorithm = KeyManagerFactory.getDefaultAlgorithm();
		KeyManagerFactory kmf;
		TrustManagerFactory tmf;
		try {
			kmf = KeyManagerFactory.getInstance(algorithm);
			kmf.init(keystore, decryptPassword(getKeyPwEncrypted()));
			algorithm = TrustManagerFactory.getDefaultAlgorithm();
			tmf = TrustManagerFactory.getInstance(algorithm);
			tmf.init(truststore);
		} catch (Exception ex) {
			String name = algorithm.equals(KeyManagerFactory.getDefaultAlgorithm()) ? "KeyManagerFactory" : "TrustManagerFactory";
			throw new ResourceException(StringUtil.getMessage("GEN_UNABLE_TO_INIT_MF", name, algorithm, ex.getMessage()), "GEN_UNABLE_TO_INIT_MF");
		}
		SSLContext sslc = SSLContext.getInstance("TLS");
		sslc.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return sslc;
	}

	private KeyStore loadStore(String storeName, String path, String passwordEncrypted) throws Exception {
		KeyStore store;
		try {
			store = KeyStore.getInstance(KEY_STORE_TYPE);
		} catch (Exception ex) {
			throw new ResourceException(StringUtil.getMessage("GEN_UNABLE_TO_GET_STORE", storeName, KEY_STORE_TYPE, ex.getMessage()), "GEN_UNABLE_TO_GET_STORE");
		}
		try (InputStream in = new FileInputStream(path)) {
			store.load(in, decryptPassword(passwordEncrypted));
		} catch (Exception ex) {
			throw new ResourceException(StringUtil.getMessage("GEN_UNABLE_TO_LOAD_STORE", storeName, path, ex.getMessage()), "GEN_UNABLE_TO_LOAD_STORE");
		}
		return store;
	}

	// ---- Transactions, XIDs and recovery ----

	/**
	 * A copy of the Xid with arrays of its own.
	 */
	public Xid cloneXid(Xid xid) {
		return DtpXid.createXid(xid.getFormatId(), xid.getGlobalTransactionId().clone(), xid.getBranchQualifier().clone());
	}

	public Xid createXid(Xid xid) {
		return DtpXid.createXid(xid);
	}

	public Xid createXid(int formatId, byte[] gtrid, byte[] bqual) {
		return DtpXid.createXid(formatId, gtrid, bqual);
	}

	/**
	 * A new DTP2 Xid: a unique id as global transaction id, and this adapter's encoded AE
	 * title as branch qualifier.
	 */
	public Xid generateDtp2Xid() {
		return DtpXid.createXid(DtpXid.DTP2_FORMAT_ID, UID.getUid(), qualifiedLocalAeTitle.getEncodedForm());
	}

	public Xid[] getInDoubtXidArray() throws XAException {
		synchronized (inDoubtXidList) {
			return (Xid[]) inDoubtXidList.toArray(new Xid[0]);
		}
	}

	public void setInDoubtXidList(LinkedList xidList) throws XAException {
		synchronized (inDoubtXidList) {
			inDoubtXidList.clear();
			inDoubtXidList.addAll(xidList);
		}
	}

	/**
	 * Removes a resolved Xid from the in-doubt list; recovery is complete when none is left.
	 */
	public void removeInDoubtXid(Xid xid, DtpXAResource xaResource) throws XAException {
		synchronized (inDoubtXidList) {
			if (inDoubtXidList.remove(xid) && inDoubtXidList.isEmpty()) {
				rchStatus = RchStatus.ACTIVE;
			}
		}
		traceFine(className, "removeInDoubtXid", DtpXid.xidToCompactString(xid) + " resolved by " + xaResource);
	}

	public void setRchBasedOnInDoubtXidList() {
		synchronized (inDoubtXidList) {
			rchStatus = inDoubtXidList.isEmpty() ? RchStatus.ACTIVE : RchStatus.IN_RECOVERY;
		}
	}

	public int getRchStatus() {
		return rchStatus;
	}

	public void setRchStatus(int status) {
		rchStatus = status;
	}

	/**
	 * An XAResource for recovery only.
	 */
	public XAResource getXAResource() {
		return new DtpXAResource(this);
	}

	/**
	 * Restarts the in-doubt inbound transactions read from the transaction log.
	 */
	public void restartInboundTransactions() {
		Iterator it = tctTable.getInboundTctList().iterator();
		while (it.hasNext()) {
			((DtpTct) it.next()).restartTrans();
		}
	}

	/**
	 * Rolls back the inbound transactions of this adapter that the application server holds
	 * prepared but the transaction log does not know.
	 */
	public void rollbackUnknownInboundXids() throws XAException {
		// XATerminator.recover takes one of TMSTARTRSCAN, TMENDRSCAN, TMNOFLAGS at a time.
		Xid[] xids = xaTerminator.recover(XAResource.TMSTARTRSCAN);
		Xid[] endXids = xaTerminator.recover(XAResource.TMENDRSCAN);
		if (endXids != null && endXids.length > 0) {
			List allXids = new ArrayList(Arrays.asList(xids == null ? new Xid[0] : xids));
			allXids.addAll(Arrays.asList(endXids));
			xids = (Xid[]) allXids.toArray(new Xid[0]);
		}
		byte[] localAeTitle = qualifiedLocalAeTitle.getEncodedForm();
		for (int i = 0; xids != null && i < xids.length; i++) {
			if (xids[i].getFormatId() == DtpXid.DTP2_FORMAT_ID && Arrays.equals(xids[i].getBranchQualifier(), localAeTitle)
					&& tctTable.find(xids[i]) == null) {
				scheduleWorkWithRetry(new DtpInboundTxCompletionWork(xids[i], this));
			}
		}
	}

	/**
	 * Schedules the work, retrying each second while the WorkManager refuses it.
	 */
	public void scheduleWorkWithRetry(DtpInboundTxCompletionWork work) {
		while (true) {
			try {
				workManager.scheduleWork(work);
				return;
			} catch (WorkException ex) {
				if (runState == RaRunState.TERMINATED) {
					logSevere(className, "scheduleWorkWithRetry", "GEN_CATCHING_EX", ex);
					return;
				}
				logWarning(className, "scheduleWorkWithRetry", "GEN_SCHEDULE_WORK_RETRY", new Object[] { StringUtil.lineSeparator, work });
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					logSevere(className, "scheduleWorkWithRetry", "GEN_CATCHING_EX", ex);
					return;
				}
			}
		}
	}

	/**
	 * Schedules the work after the delay, in milliseconds.
	 */
	public void scheduleDelayedWorkWithRetry(final DtpInboundTxCompletionWork work, int delay) {
		try {
			dtpTimer.schedule(new TimerTask() {
				public void run() {
					scheduleWorkWithRetry(work);
				}
			}, delay);
		} catch (IllegalStateException ex) {
			logSevere(className, "scheduleDelayedWorkWithRetry", "GEN_CATCHING_EX", ex);
		}
	}

	// ---- Statistics and dump ----

	public synchronized void incrementSuccessfulNoTran() {
		successfulNoTran++;
	}

	public synchronized void incrementSuccessfulTran() {
		successfulTran++;
	}

	public synchronized void incrementUnsuccessfulNoTran() {
		unsuccessfulNoTran++;
	}

	public synchronized void incrementUnsuccessfulTran() {
		unsuccessfulTran++;
	}

	/**
	 * A new empty file in DefaultDumpDir for a dump.
	 */
	public String getUniqueDumpFileName() throws IOException {
		File dumpDir = new File(getDefaultDumpDir());
		dumpDir.mkdirs();
		return File.createTempFile(getQualifiedLocalAdminName() + "-dump-", ".txt", dumpDir).getPath();
	}

	/**
	 * Writes the state of the adapter to the file: configuration, counters, threads and
	 * their queues, tables and the heuristic queue.
	 */
	public void performDtpraDump(String fileName) throws IOException {
		PrintWriter pw = new PrintWriter(new FileWriter(fileName));
		try {
			pw.println(getIdLine() + "  " + new Date());
			pw.println(StringUtil.getMessage("GEN_DUMP_PROPERTIES", ""));
			System.getProperties().list(pw);
			localConfig.dump(pw);
			remoteConfig.dump(pw);
			pw.println("runState = " + RaRunState.toString(runState));
			pw.println("rchStatus = " + RchStatus.toString(rchStatus));
			synchronized (this) {
				pw.println("successfulTran = " + successfulTran + ", unsuccessfulTran = " + unsuccessfulTran
						+ ", successfulNoTran = " + successfulNoTran + ", unsuccessfulNoTran = " + unsuccessfulNoTran);
			}
			synchronized (managedConnections) {
				pw.println("managedConnections = " + managedConnections.size());
			}
			DtpMainThread thread = mainThread;
			if (thread != null) {
				thread.dump(pw);
			}
			if (tctTable != null) {
				tctTable.dump(pw);
				xbranchTable.dump(pw);
				heuristicQueue.dump(pw);
			}
		} finally {
			pw.close();
		}
		logInfo(className, "performDtpraDump", "GEN_DUMP_PERFORMED", fileName);
	}
}
