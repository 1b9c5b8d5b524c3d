package com.fenrenix.dtp.connector;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.spi.ActivationSpec;
import javax.resource.spi.BootstrapContext;
import javax.resource.spi.ResourceAdapter;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.resource.spi.XATerminator;
import javax.resource.spi.endpoint.MessageEndpointFactory;
import javax.resource.spi.work.WorkManager;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The resource adapter for DTP. A JavaBean whose String properties are the ones
 * DtpResourceAdapterBeanInfo names; their values are kept and checked by
 * DtpLocalConfig and DtpRemoteConfig.
 */
public class DtpResourceAdapter implements ResourceAdapter {

	private static final String className = "DtpResourceAdapter";

	// Adapters started in this JVM, keyed by toString(); also used as a lock.
	static final Map realRaMap = new HashMap();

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

	// ---- Not written yet (issue 3): each member below is still to be filled ----

	public void start(BootstrapContext ctx) throws ResourceAdapterInternalException { throw notYet(); }
	public void stop() { throw notYet(); }
	public void endpointActivation(MessageEndpointFactory mef, ActivationSpec as) throws ResourceException { throw notYet(); }
	public void endpointDeactivation(MessageEndpointFactory mef, ActivationSpec as) { throw notYet(); }
	public XAResource[] getXAResources(ActivationSpec[] specs) throws ResourceException { throw notYet(); }

	public AeTitle getQualifiedLocalAeTitle_AeTitle() { throw notYet(); }
	public String getMappingsDir() { throw notYet(); }
	public int getProtocolVer() { throw notYet(); }
	public boolean isSupportInboundTransactions() { throw notYet(); }
	public boolean isSupportInboundNonTransactions() { throw notYet(); }
	public boolean isSupportOutboundTransactions() { throw notYet(); }
	public byte[] getAaidBasePart() { throw notYet(); }
	public String getUniqueDumpFileName() throws IOException { throw notYet(); }


	public void cleanup() { throw notYet(); }
	public void dtpRunError(String sourceMethod, String msg) { throw notYet(); }
	public void verifyRaRunning() throws ResourceException { throw notYet(); }
	public int getRunState() { throw notYet(); }
	public DtpResourceAdapter getRealRaReference() { throw notYet(); }
	public void performDtpraDump(String fileName) throws IOException { throw notYet(); }
	public DtpDebugFileReaderTable getDebugFileReaderTable() { throw notYet(); }
	public Timer getDtpTimer() { throw notYet(); }
	public WorkManager getWorkManager() { throw notYet(); }
	public XATerminator getXATerminator() { throw notYet(); }

	public void enqueueToMio(int function, DtpMci mci, ByteBuffer buf) { throw notYet(); }
	public void enqueueToArp(int function, DtpMci mci) { throw notYet(); }
	public void enqueueToTransactionLogger(int function, DtpTransactionLoggable loggable) { throw notYet(); }
	public ChannelIO createChannelIO(SocketChannel sc, boolean client, String peerHostName, int peerPortNum) { throw notYet(); }
	public void createMci(Selector selector) throws IOException { throw notYet(); }
	public DtpMci findMciByEncodedAeTitle(ByteBuffer encodedAeTitle) { throw notYet(); }
	public DtpMci getMci() { throw notYet(); }
	public DtpMci[] getMciArray() { throw notYet(); }
	public void addManagedConnection(DtpManagedConnection mc) { throw notYet(); }
	public void removeManagedConnection(DtpManagedConnection mc) { throw notYet(); }

	public Xid cloneXid(Xid xid) { throw notYet(); }
	public Xid createXid(Xid xid) { throw notYet(); }
	public Xid createXid(int formatId, byte[] gtrid, byte[] bqual) { throw notYet(); }
	public Xid generateDtp2Xid() { throw notYet(); }
	public Xid[] getInDoubtXidArray() throws XAException { throw notYet(); }
	public void setInDoubtXidList(LinkedList xidList) throws XAException { throw notYet(); }
	public void removeInDoubtXid(Xid xid, DtpXAResource xaResource) throws XAException { throw notYet(); }
	public void setRchBasedOnInDoubtXidList() { throw notYet(); }
	public int getRchStatus() { throw notYet(); }
	public void setRchStatus(int status) { throw notYet(); }
	public XAResource getXAResource() { throw notYet(); }
	public void restartInboundTransactions() { throw notYet(); }
	public void rollbackUnknownInboundXids() throws XAException { throw notYet(); }
	public void scheduleWorkWithRetry(DtpInboundTxCompletionWork work) { throw notYet(); }
	public void scheduleDelayedWorkWithRetry(DtpInboundTxCompletionWork work, int delay) { throw notYet(); }

	public void incrementSuccessfulNoTran() { throw notYet(); }
	public void incrementSuccessfulTran() { throw notYet(); }
	public void incrementUnsuccessfulNoTran() { throw notYet(); }
	public void incrementUnsuccessfulTran() { throw notYet(); }

	private static UnsupportedOperationException notYet() {
		return new UnsupportedOperationException("DtpResourceAdapter: not written yet (issue 3)");
	}
}
