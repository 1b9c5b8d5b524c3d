package com.fenrenix.dtp.connector;

import com.fenrenix.dtp.xatmi.DtpXatmi;
import com.fenrenix.dtp.xatmi.XatmiByteBuffer;
import com.fenrenix.os2200.TMAPI.TXException;
import com.fenrenix.os2200.TMAPI.TransactionTX;

import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

/**
 * DtpManagedConnection implements the ManagedConnection interface, which provided methods for connection management.
 */

public class DtpManagedConnection implements ManagedConnection {

    // Base class name. Used in trace statements
    private static final String className = "DtpManagedConnection";

    // Trace strings for various methods
    private static final String traceFireConnectionClosedEvent = "fireConnectionClosedEvent";
    private static final String traceFireConnectionErrorEvent = "fireConnectionErrorEvent";
    private static final String traceGetConnection = "getConnection";

    /**
     * The DtpManagedConnectionFactory that created this object
     */
    private DtpManagedConnectionFactory mcf;

    /**
     * Taken from the factory in the constructor and never cleared, so it stays usable after
     * destroy().
     */
    private DtpResourceAdapter ra;

    /**
     * The Metadata about this connection.
     */
    private DtpManagedConnectionMetaData metaData;

    /**
     * The current TCT
     */
    private DtpTct tct;

    /**
     * The 'reference id' for the current TCT. Needed because the TCT is pooled, so it may not be valid at any given
     * time
     */
    private int tctRefId;

    /**
     * The LocalTransaction that this connection supports
     */
    private DtpSLocalTransaction localTransObj;

    /**
     * The XAResource created for this connection
     */
    private DtpXAResource dtpXAResource;

    /**
     * The user name for this connection
     */
    private String userName;

    /**
     * The connection request info object.
     */
    private DtpConnectionRequestInfo cxRequestInfo;

    /**
     * The current state of this ManagedConnection
     */
    private int mcState = MC_NULL_STATE;

    /**
     * Locks used to serialize access to certain methods
     */
    private final Object transactionLock = new Object();

    /**
     * The PrintWriter for logging.
     */
    private transient PrintWriter logWriter;

    /**
     * The Logger being used.
     */
    private transient Logger logger;

    /**
     * The PrintWriterHandler used by the Logger.
     */
    private transient PrintWriterHandler logHandler;

    /**
     * The Formatter for log entries.
     */
    private transient DtpLogFormatter logFormatter;

    /**
     * The size argument passed to allocBufferWithSlop when building the abort buffer in destroy().
     */
    private static final int XATMI_SLOP = 125;

    /**
     * The collection of all Connection objects associated with this ManagedConnection instance
     */
    private transient HashSet connections;

    /**
     * The list of ConnectionEventListener objects
     */
    private ArrayList listeners;

    /**
     * True if the this Managed Connection is part of a (JTA) transaction
     */
    private boolean inTrans = false;

    /**
     * Tracks whether or not the transaction has been marked for rollback
     */
    private boolean rollbackOnly = false;

    /**
     * If true the contents of sent and received buffers are traced.
     */
    private boolean bufferTrace = false;

    /**
     * The auto-prepare setting for this connection.
     */
    private boolean autoPrepare = false;

    /**
     * When starting a direct local transaction on a 2200 for OpenDTP, keep track of the fact to clean up later if
     * needed.
     */
    private boolean openDTPDirectLocalTrans = false;

    /**
     * The number of branches counted for this ManagedConnection. When it is not 0, destroy() aborts the active
     * xbranches belonging to this ManagedConnection.
     */
    private int noTranBranchCount;

    /**
     * ManagedConnection state: Initial state, constructor not finished
     */
    protected static final int MC_NULL_STATE = -1;

    /**
     * ManagedConnection state: ManagedConnection instance being created
     */
    protected static final int MC_INIT_STATE = 0;

    /**
     * ManagedConnection state: ManagedConnection ready for use
     */
    protected static final int MC_READY_STATE = 1;

    /**
     * ManagedConnection state: active
     */
    protected static final int MC_ACTIVE_STATE = 2;

    /**
     * ManagedConnection state: destroyed; the ManagedConnection can no longer be used
     */
    protected static final int MC_DESTROYED_STATE = 3;

    /**
     * ManagedConnection state: suspended
     */
    protected static final int MC_SUSPENDED_STATE = 4;

    /**
     * The DtpManagedConnection class constructor creates an instance of the ManagedConnection. This method calls a
     * private method, 'setMCState', which checks to see if the state transition is legal. The method also adds the
     * newly created ManagedConnection instance to the ResourceAdapter's array of DtpManagedConnection objects via the
     * 'addManagedConnection()' method.
     * 
     * @param mcf           A reference to the ManagedConnectionFactory that created this object
     * @param cxRequestInfo The connection request info
     * @param userName      The user name for this connection
     * @param logWriter     The PrintWriter for any log messages
     * @exception ResourceException if the request info is null or the state transition is an illegal one
     */

    protected DtpManagedConnection(DtpManagedConnectionFactory mcf, DtpConnectionRequestInfo cxRequestInfo,
            String userName, PrintWriter logWriter) throws ResourceException {

        this.mcf = mcf;
        // ra must be set before anything else, because setLogWriter, setMCState and the logging
        // helpers all go through it.
        this.ra = mcf.getRa();

        ra.traceFiner(className, "DtpManagedConnection", "--> Constructor Entering method for " + this);
        ra.verifyRaRunning();

        // The log writer is set up before the first state change, so that an illegal transition
        // reported by logBadState can already reach this connection's logger.
        setLogWriter(logWriter);

        // Set the state

        setMCState(MC_INIT_STATE, " constructor ");

        // The request info is required to get the connection, so it should
        // not be null at this point.

        if (cxRequestInfo == null) {
            // No connection request info! Log a message and throw a
            // ResourceAdapterInternalException

            String message = StringUtil.getMessage("MC_REQ_INFO_NULL");

            NullPointerException npe = new NullPointerException(message);
            ResourceAdapterInternalException raie = new ResourceAdapterInternalException(message, "MC_REQ_INFO_NULL");
            raie.setLinkedException(npe);
            logSevere(className, "DtpManagedConnection", "GEN_THROWING_EX", raie);

            throw raie;
        }

        // Registration with the resource adapter happens only after the request info has been
        // checked, so a rejected construction never registers this object.
        ra.addManagedConnection(this);

        // Create the collection objects
        this.cxRequestInfo = cxRequestInfo;
        this.userName = userName;

        // 50 is only the initial capacity of these collections, not a limit.
        connections = new HashSet(50);
        listeners = new ArrayList(50);

        // Initial values
        noTranBranchCount = 0;
        setTctToNull();
        localTransObj = null;

        metaData = new DtpManagedConnectionMetaData(userName, 0);

        // MC_INIT_STATE to MC_READY_STATE is a legal transition. MC_READY_STATE is refused only
        // from MC_DESTROYED_STATE or MC_SUSPENDED_STATE.
        setMCState(MC_READY_STATE, "constructor");

        // Nothing more to do when running directly on the 2200
        if (ra.use2200Direct()) {
            // In 2200 direct mode the MCI is never consulted.
            return;
        }

        // Check the current MCI state; for states other than CONNECTING and CONNECTED a request is queued to the MIO
        switch (ra.getMci().getMciState()) {

            // For CONNECTING and CONNECTED no request is queued. Every other state enqueues CONNECT_REQ
            // to the MIO with the current MCI.
            case MciState.CONNECTING:
            case MciState.CONNECTED:
                break;

            default:
                ra.enqueueToMio(DtpMioThreadQueueItem.CONNECT_REQ, ra.getMci(), null);
                break;
        }
    }

    // End of the constructor

    /**
     * Remove a Connection object from the collection of active connections associated with this ManagedConnection
     * object.
     * 
     * @param connection The Connection object to remove
     */
    public void removeConnection(DtpConnection connection)
    {
        ra.traceFinest(className, "removeConnection", "Entering method");

        connections.remove(connection);
    }

    /**
     * Add a Connection object to the collection of active connections associated with this ManagedConnection object.
     * 
     * @param connection The Connection object to add
     */
    public void addConnection(DtpConnection connection)

    {
        ra.traceFinest(className, "addConnection", "Entering method");

        connections.add(connection);
    }

    /**
     * Returns a new Connection instance. Should be called (indirectly) by the application server, not the resource
     * adapter. This method also checks the state of various objects, and throws an exception if
     * there's a need. The new DtpConnection is added via addConnection().
     * 
     * @param subject       The subject representing the user used for getting the connection.
     * @param cxRequestInfo Information necessary to create the connection.
     * @exception ResourceException Generic error, security error, or no exception could happen.
     */

    public Object getConnection(Subject subject, ConnectionRequestInfo cxRequestInfo) throws ResourceException {
        ra.verifyRaRunning();

        ra.traceFiner(className, traceGetConnection, "Entering method " + traceGetConnection
                + " for ManagedConnection " + this);

        ra.traceFiner(className, traceGetConnection, "subject = " + subject + "; cxRequestInfo = " + cxRequestInfo);

        checkIfDestroyed();

        boolean vaildSecurityContext = false;

        DtpConnectionRequestInfo requestInfo = null;

        if (cxRequestInfo != null) {
            // Check that the connection request info is of the correct type. If not, throw
            // a ResourceAdapterInternalException

            if (!(cxRequestInfo instanceof DtpConnectionRequestInfo)) {
                String message = StringUtil.getMessage("MCF_NOT_REQ_INFO", "cxRequestInfo");

                ResourceAdapterInternalException re = new ResourceAdapterInternalException(message, "MCF_NOT_REQ_INFO");
                logSevere(className, traceGetConnection, "GEN_THROWING_EX", re);

                throw re;
            }

            requestInfo = (DtpConnectionRequestInfo) cxRequestInfo;
        }

        if (subject != null) {
            // Cycle through the private credentials in the subject object

            Set set = subject.getPrivateCredentials();

            if (set != null) {
                Iterator iterator = set.iterator();

                // An empty credential set counts as a match. A non-empty set matches only if one
                // PasswordCredential names both the same factory and the same user name. Otherwise
                // the request is rejected below.
                if (iterator.hasNext()) {

                    while (iterator.hasNext()) {

                        Object object;
                        if ((object = iterator.next()) instanceof PasswordCredential) {
                            // See if the current security information is the same as the one used when creating
                            // this ManagedConnection instance

                            PasswordCredential credential = (PasswordCredential) object;
                            if (mcf.equals(credential.getManagedConnectionFactory())
                                    && isEqual(userName, credential.getUserName())) {
                                // It is - set validSecurityContext to true

                                vaildSecurityContext = true;
                                break;
                            }
                        }

                    } // while (iterator.hasNext())
                }

                // There is no user name specified. Treat this a security context match and log a
                // message

                else {
                    ra.logInfo(className, traceGetConnection, "MC_NO_USER_NAME1");

                    vaildSecurityContext = true;
                }
            }

            // There is no user name specified. Treat this a security context match and log a
            // message

            else {
                ra.logInfo(className, traceGetConnection, "MC_NO_USER_NAME2");

                vaildSecurityContext = true;
            }
        }

        // No subject; compare the user name with the one in the request info
        else {
            if (requestInfo != null) {
                ra.traceFiner(className, traceGetConnection, "userName = " + userName
                        + "; requestInfo.getUserName() = " + requestInfo.getUserName());
            }

            // With no subject, a missing request info counts as a match. isEqual treats two null
            // user names as equal.
            vaildSecurityContext = (requestInfo == null || isEqual(userName, requestInfo.getUserName()));
        }

        if (!vaildSecurityContext) {
            javax.resource.spi.SecurityException se = new javax.resource.spi.SecurityException(
                    "The security context of the connection request does not match this ManagedConnection");
            logSevere(className, traceGetConnection, "GEN_THROWING_EX", se);

            throw se;
        }

        if (requestInfo == null) {
            // A request without its own info falls back to the info this ManagedConnection was
            // created with, so every DtpConnection gets a non-null request info.
            requestInfo = this.cxRequestInfo;
        }
        DtpConnection connection = new DtpConnection(this, requestInfo);

        // The add is made under the connections monitor, which is the same monitor destroy() holds
        // while closing the handles.
        synchronized (connections) {
            addConnection(connection);
        }

        ra.traceFiner(className, traceGetConnection, "Exiting method " + traceGetConnection + ", connection "
                + connection + " added for Managed Connection " + this);

        return connection;
    }

    /**
     * <p>
     * Called by the application server to cleanup the state of the connection. Cleanup is used for housekeeping
     * between different application sessions. Xbranches of an active local transaction are closed, an OpenDTP direct
     * local transaction is rolled back and all open Connection instances are closed.
     * </p>
     * 
     * @exception ResourceException If the OpenDTP direct rollback fails.
     */

    public void cleanup() throws ResourceException {
        ra.verifyRaRunning();

        ra.traceFiner(className, "cleanup", "Entering method");

        checkIfDestroyed();

        Iterator iterator;

        ra.traceFine(className, "cleanup", "Clean Up Request: " + connections.size() + " connection(s) active");

        // If there is an active local transaction, clean up its xbranches and release the TCT.

        if (isLocalTrans() && tct != null && tct.isInUse()) {
            ra.traceFine(className, "cleanup", "localTrans Cleaning Up " + tct);

            // Clean up active conversations.

            synchronized (tct) {
                // The TCT is pooled, so the xbranch list is used only while the stored ref id
                // still matches. tct.release() runs either way.
                if (tct.isRefStillValid(tctRefId)) {
                    if (!tct.xbranchList.isEmpty()) {
                        // Clone the array to avoid concurrency issues
                        DtpXbranch[] xbranches = (DtpXbranch[]) tct.xbranchList.toArray(new DtpXbranch[0]);

                        // Cycle through the list of xbranches; force a close and release the Macf
                        // for each one
                        for (int j = 0; j < xbranches.length; j++) {
                            DtpXbranch xbranchEntry = xbranches[j];

                            synchronized (xbranchEntry) {
                                xbranchEntry.macfCloseConnection();
                                xbranchEntry.cleanupMacf();
                            }
                        }
                    }
                }

                tct.release();

            } // synchronized (tct)
        }

        // For OpenDTP direct, we need to get rid of the transaction in OpenDTP
        // before we get rid of the connection(s), so rollback is called explicitly.

        if (openDTPDirectLocalTrans && ra.use2200Direct()) {
            // Make the rollback request - if it fails, it will fail here, which we will
            // want to trap and throw up.

            try {
                ra.traceFiner(className, "cleanup", "Calling rollback for OpenDTP direct");
                // If this rollback fails, the exception leaves cleanup() before any connection is
                // closed or any flag is reset, so openDTPDirectLocalTrans stays true.
                TransactionTX.rollback();

            }
            catch (Exception e) {
                String errorType = "";
                if (e instanceof TXException) {
                    errorType = ((TXException) e).getErrorType();
                }

                e.printStackTrace();
                String message = StringUtil.getMessage("GEN_METHOD_EX", "TransactionTX.rollback()", errorType);
                ra.logSevere(className, "cleanup", message, e);
                throw new ResourceException(message);
            } // catch (Exception e)

        } // if (openDTPDirectLocalTrans && ra.use2200Direct())

        // Then, clean up the connection object(s) that are open.

        if (!connections.isEmpty()) {
            for (iterator = connections.iterator(); iterator.hasNext();) {
                DtpConnection connection = (DtpConnection) iterator.next();
                connection.closeConnection();
            }
        }

        // Then clear the connections collection object.

        connections.clear();

        // Last of all, reset object variables.

        rollbackOnly = false;
        // Clearing localTransObj makes isLocalTrans() false again and makes the next
        // getLocalTransaction() build a fresh DtpSLocalTransaction.
        localTransObj = null;
        openDTPDirectLocalTrans = false;
        inTrans = false;

        // cleanup() never changes mcState. The ManagedConnection stays usable for the next
        // application session.
        setTctToNull();

        ra.traceFiner(className, "cleanup", "ManagedConnection cleanup successful");
    }

    /**
     * <p>
     * Destroy the physical connection to the underlying resource manager. An active transaction is cleaned up, active
     * dialogues of this ManagedConnection are aborted, open Connection objects are closed and the ManagedConnection is
     * removed from the resource adapter.
     * </p>
     * 
     * @exception ResourceException Generic exception - interaction between the resource adapter and the EIS failed.
     */

    public void destroy() throws javax.resource.spi.IllegalStateException, ResourceException {

        ra.verifyRaRunning();

        ra.traceFiner(className, "destroy", "Entering method");

        // Check the state - it should not be MC_DESTROYED_STATE

        if (mcState == MC_DESTROYED_STATE) {
            String message = StringUtil.getMessage("MC_ALREADY_DESTROYED");

            javax.resource.spi.IllegalStateException ise = new javax.resource.spi.IllegalStateException(message,
                    "MC_ALREADY_DESTROYED");
            logSevere(className, "destroy", "GEN_THROWING_EX", ise);

            throw ise;
        }

        // A second destroy() is rejected above, before any of this cleanup can run twice.
        if (tct != null && tct.isInUse()) {
            // An in-use TCT at destroy time is handled in one of two ways. For a local
            // transaction, its xbranches are closed and the TCT released. Otherwise the TCT is
            // handed to passMsgToXA.
            logWarning(className, "destroy", "MC_IN_TRANSACTION");

            // See if we're doing a local trans
            if (isLocalTrans()) {
                synchronized (tct) {
                    // The TCT is pooled, so its xbranch list is touched only while the stored ref
                    // id still matches. tct.release() below runs whether or not the ref id
                    // matched.
                    if (tct.isRefStillValid(tctRefId)) {
                        if (!tct.xbranchList.isEmpty()) {
                            // Clone the array to avoid concurrency issues
                            DtpXbranch[] xbranches = (DtpXbranch[]) tct.xbranchList
                                    .toArray(new DtpXbranch[0]);

                            // Cycle through the list of xbranches; force a close and release the Macf
                            // for each one
                            for (int j = 0; j < xbranches.length; j++) {
                                DtpXbranch xbranchEntry = xbranches[j];

                                synchronized (xbranchEntry) {
                                    xbranchEntry.macfCloseConnection();
                                    xbranchEntry.cleanupMacf();
                                }
                            }
                        }
                    }

                    tct.release();
                }
            }
            else {
                tct.passMsgToXA(XAException.XAER_RMFAIL);
            }
        }

        // For OpenDTP direct, we need to get rid of the transaction in OpenDTP
        // before we get rid of the connection(s), so rollback is called explicitly.

        if (openDTPDirectLocalTrans && ra.use2200Direct()) {
            // Make the rollback request - if it fails, it will fail here, which we will
            // want to trap and throw up.

            try {
                TransactionTX.rollback();
            }
            catch (Exception e) {
                String errorType = "";
                if (e instanceof TXException) {
                    errorType = ((TXException) e).getErrorType();
                }

                e.printStackTrace();
                String message = StringUtil.getMessage("GEN_METHOD_EX", "TransactionTX.rollback()", errorType);
                ra.logSevere(className, "destroy", message, e);
                throw new ResourceException(message);
            } // catch (Exception e)

        } // if (openDTPDirectLocalTrans && ra.use2200Direct())

        // If branches are still counted, abort the active dialogues of this ManagedConnection.

        if (noTranBranchCount != 0) {
            ra.traceFiner(className, "destroy", "Aborting active dialogues ...");

            // Cycle through all the active xbranches and do an abort if mc's
            // match

            synchronized (ra.xbranchTable) {
                // The whole table is scanned under its own lock. The getMc() == this test limits
                // the aborts to entries owned by this ManagedConnection.
                for (int i = 0; i < ra.xbranchTable.getTableSize(); i++) {
                    DtpXbranch xbranchEntry = (DtpXbranch) ra.xbranchTable.getEntry(i);
                    // The ref id is read before the entry is locked so that the check below can
                    // tell whether the pooled entry was released and reused by another dialogue in
                    // the meantime.
                    int tpId = xbranchEntry.getRefId();

                    if (xbranchEntry.isInUse() && xbranchEntry.getMc() == this) {
                        synchronized (xbranchEntry) {
                            // Only an entry that still carries the same ref id after locking
                            // belongs to this ManagedConnection's dialogue. A reused entry is
                            // skipped.
                            if (xbranchEntry.isRefStillValid(tpId)) {
                                // The fields are written at consecutive positions in this order: a
                                // short, a byte, an integer through DtpXatmi.encodeInteger, then a
                                // zero short. Their order here is their order in the buffer handed
                                // to abortReq.
                                ByteBuffer buf = XatmiByteBuffer.allocBufferWithSlop(XATMI_SLOP);

                                buf.putShort((short) -23680);
                                buf.put((byte) -127);
                                DtpXatmi.encodeInteger(buf, 10);
                                buf.putShort((short) 0);

                                // The buffer is flipped only after the last field is written. Any
                                // new field must be put before this call.
                                XatmiByteBuffer.flipBufferWithSlop(buf);

                                xbranchEntry.abortReq(buf, 35);

                                // The Macf is cleaned up only after abortReq has been issued for
                                // this entry.
                                xbranchEntry.cleanupMacf();
                            }
                        }
                    }
                }
            }
        }

        synchronized (connections) {
            // If there are open connection objects, close them

            if (!connections.isEmpty()) {
                try {

                    Iterator iterator = connections.iterator();
                    DtpConnection connection = null;
                    while (iterator.hasNext()) {
                        connection = (DtpConnection) iterator.next();
                        connection.closeConnection();
                    }

                    connections.clear();
                }

                // There was an exception when closing the connection. Re-format the
                // exception, log it, and throw it up.

                catch (ResourceException re) {
                    // When a close fails, the remaining connections stay in the set and mcState is
                    // not yet MC_DESTROYED_STATE. A later destroy() therefore runs the whole
                    // sequence again instead of throwing MC_ALREADY_DESTROYED.
                    String message = StringUtil.getMessage("MC_EX_WHILE_CLOSING", re.getMessage());
                    ResourceAdapterInternalException raie = new ResourceAdapterInternalException(message,
                            "MC_EX_WHILE_CLOSING");
                    raie.setLinkedException(re);
                    logSevere(className, "destroy", "GEN_THROWING_EX", raie);

                    throw raie;
                }
            }
        }

        // Set state to MC_DESTROYED_STATE

        setMCState(MC_DESTROYED_STATE, "destroy");

        // Null out satellite objects

        mcf = null;
        // connections is nulled here, which is why cleanup() and getConnection() must run
        // checkIfDestroyed() before touching it.
        cxRequestInfo = null;
        connections = null;
        dtpXAResource = null;

        setTctToNull();

        // Finally, null out the PrintWriter

        try {
            // Failures while detaching the log writer are swallowed so that the ManagedConnection
            // is still removed from the resource adapter.
            setLogWriter(null);
        }
        catch (Exception ex) {
        }

        // Removal from the resource adapter is the last step. ra itself is kept so that the
        // removal and later trace calls still have a target.
        ra.removeManagedConnection(this);

    }

    /**
     * Add an event listener
     * 
     * @param listener The ConnectionEventListener to be added
     */
    public void addConnectionEventListener(ConnectionEventListener listener) {

        ra.traceFiner(className, "addConnectionEventListener", "Entering method");
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Remove an event listener
     * 
     * @param listener The ConnectionEventListener to be removed
     */
    public void removeConnectionEventListener(ConnectionEventListener listener) {

        ra.traceFiner(className, "removeConnectionEventListener", "Entering method");
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Return the current Log Writer
     * 
     * @return The Log Writer
     */
    public java.io.PrintWriter getLogWriter() {
        ra.traceFinest(className, "getLogWriter", "Entering method");
        return logWriter;
    }

    /**
     * <p>
     * Set the log writer for this managed connection. Any previous log handler is removed and closed; a null writer
     * disables logging to a writer.
     * </p>
     * <p>
     * If no logger can be obtained, a message is logged and logging to the writer is disabled.
     * </p>
     * 
     * @param out The Log Writer
     */
    public void setLogWriter(PrintWriter out) throws ResourceException {
        ra.traceFinest(className, "setLogWriter", "Entering (" + out + ")");

        // The old handler is detached and closed before a new one is made, so repeated calls do
        // not stack handlers on a logger.
        logWriter = null;

        if (logger != null && logHandler != null) {
            logger.removeHandler(logHandler);
        }

        if (logHandler != null) {
            logHandler.close();
        }

        logFormatter = null;
        logger = null;
        logHandler = null;

        if (out != null) {
            logFormatter = new DtpLogFormatter();
            logFormatter.setRaName(ra.getQualifiedLocalAdminName());

            logHandler = new PrintWriterHandler(out, logFormatter);

            try {
                // getAnonymousLogger with a bundle name throws MissingResourceException if the
                // bundle cannot be found. That case ends in the catch below.
                logger = Logger.getAnonymousLogger("com.fenrenix.dtp.connector.DtpMessages");
                logger.addHandler(logHandler);
                // Records go only to this writer's handler and are not passed on to parent or root
                // handlers.
                logger.setUseParentHandlers(false);

                // logWriter is assigned only after the logger is fully configured. log() writes
                // locally only when both are non-null.
                logWriter = out;
            }
            catch (Exception ex) {
                DtpManagedConnection.this.logSevere(className, "DtpManagedConnection",
                        "Unable to get logger object com.fenrenix.dtp.connector.DtpManagedConnection using resource bundle com.fenrenix.dtp.connector.DtpMessages; LOGGING DISABLED!",
                        ex);

                // This recursive call with null only clears the fields, so it never recurses
                // further.
                setLogWriter(null);
            }
        }
    }

    /**
     * <p>
     * Returns an XAResource object for the purpose of the transaction manager enlisting this with things to be done.
     * </p>
     * 
     * @return XAResource The XAResource that the transaction manager can use.
     */
    public XAResource getXAResource() throws ResourceException {
        // The XAResource is created on first use and reused until destroy() clears it.
        if (dtpXAResource == null) {
            dtpXAResource = new DtpXAResource(this);
        }

        return dtpXAResource;
    }

    /**
     * <p>
     * Get the inTrans variable
     * </p>
     */
    public boolean getInTrans() {
        return inTrans;
    }

    /**
     * Get the isLocalTrans flag
     * 
     * @return boolean True if this ManagedConnection is executing a local trans
     */
    public boolean isLocalTrans() {
        // localTransObj is created by getLocalTransaction(), so merely obtaining the
        // LocalTransaction makes this true until cleanup() or a transaction completion clears it.
        return (localTransObj != null);
    }

    /**
     * Get the openDTPDirectLocalTrans flag
     * 
     * @return boolean True if this ManagedConnection is executing a local trans via OpenDTP Direct
     */
    public boolean getOpenDTPDirectLocalTrans() {
        return openDTPDirectLocalTrans;
    }

    /**
     * Set the openDTPDirectLocalTrans flag
     * 
     * @param localTrans True or False
     */
    public void setOpenDTPDirectLocalTrans(boolean localTrans) {
        openDTPDirectLocalTrans = localTrans;
    }

    /**
     * Get the current TCT
     * 
     * @return DtpTct The current TCT, or <code>null</code> if there is no current TCT
     */
    public DtpTct getTct() {
        return tct;
    }

    public int getTctRefId() {
        // Callers compare this value with tct.isRefStillValid() before using the pooled TCT.
        return tctRefId;
    }

    /**
     * Get the user name for this ManagedConnection
     * 
     * @return The user name
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Set the tct to null
     */
    public void setTctToNull() {
        // The ref id is reset together with the TCT, so a stale id is never paired with a later
        // TCT.
        tct = null;
        tctRefId = 0;
    }

    /**
     * <p>
     * Get the rollbackOnly flag. If it is <code>true</code>, the transaction should not commit, since work done during
     * a Connection instance use did not succeed fully.
     * </p>
     * 
     * @return <code>true</code> If work done during a Connection instance use <b>did not</b> succeed fully.
     */
    public boolean getRollbackOnly() {
        return rollbackOnly;
    }

    /**
     * Return the mci instance for the resource adapter
     */
    protected DtpMci getMci() {
        return ra.getMci();
    }

    /**
     * Increment the branch count for this managed connection.
     */
    protected synchronized void incrementNoTranBranchCount() {
        // Changes go through this object's monitor. A non-zero count makes destroy() scan the
        // xbranch table for this ManagedConnection's dialogues.
        noTranBranchCount++;
    }

    /**
     * Decrement the branch count for this managed connection.
     */
    protected synchronized void decrementNoTranBranchCount() {
        noTranBranchCount--;
    }

    /**
     * Get the value for auto-prepare.
     * 
     * @return boolean The auto-prepare setting
     */
    public boolean getAutoPrepare() {
        return autoPrepare;
    }

    /**
     * Set the value for auto-prepare.
     * 
     * @param autoPrepare The auto-prepare setting
     */
    protected void setAutoPrepare(boolean autoPrepare) {
        this.autoPrepare = autoPrepare;
    }

    /**
     * Get the value for buffer tracing
     * 
     * @return boolean True if buffers are to be traced
     */
    public boolean getBufferTrace() {
        return bufferTrace;
    }

    /**
     * Set the buffer trace flag.
     * 
     * @param bufferTrace True if ongoing buffer tracing is required
     */
    protected void setBufferTrace(boolean bufferTrace) {
        this.bufferTrace = bufferTrace;
    }

    /**
     * <p>
     * Not supported; does nothing.
     * </p>
     * 
     * @param connection The connection to associate.
     */
    public void associateConnection(Object connection) throws ResourceAdapterInternalException {
    }

    // ***** NOTIFICATION METHODS

    /**
     * Sends the error event to all registered listeners
     * 
     * @param e The exception, if any; may be null
     */
    public void fireConnectionErrorEvent(Exception e) {
        ra.traceFiner(className, "fireConnectionErrorEvent", "Entering method");

        // A connection error during a transaction marks it rollback-only, so
        // transactionCompleted() will report failure even for TMSUCCESS.
        if (inTrans) {
            rollbackOnly = true;
        }

        final ConnectionEvent ce;
        if (e == null)
        {
            ce = new ConnectionEvent(this, ConnectionEvent.CONNECTION_ERROR_OCCURRED);
        }
        else {
            ce = new ConnectionEvent(this, ConnectionEvent.CONNECTION_ERROR_OCCURRED, e);
        }

        // Clone the list; there can be a concurrency clash

        final ArrayList clone;
        synchronized (listeners) {
            // Listeners are notified from a copy, so a listener may add or remove listeners while
            // the event is being delivered.
            clone = (ArrayList) listeners.clone();
        }

        ra.traceFine(className, traceFireConnectionErrorEvent, "Firing ConnectionErrorOccurred event; "
                + clone.size() + " listeners() registered");

        for (final Iterator iterator = clone.iterator(); iterator.hasNext();) {
            // Each doPrivileged call advances the shared iterator exactly once, so the next() call
            // must stay inside run(). A runtime exception thrown by a listener propagates and
            // skips the remaining listeners.
            java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {

                public Object run() {
                    ConnectionEventListener eventListener = (ConnectionEventListener) iterator.next();
                    eventListener.connectionErrorOccurred(ce);
                    return null;
                }

            });
        }

        if (ra != null) {
            ra.traceFiner(className, traceFireConnectionErrorEvent, "Exiting method");
        }
    }

    /**
     * Sends the connection-closed event to all registered listeners
     * 
     * @param connection The connection descriptor for the connection being closed
     */
    public void fireConnectionClosedEvent(DtpConnection connection) throws ResourceAdapterInternalException {

        // A null handle is rejected before any listener is notified.
        if (connection == null) {
            String message = StringUtil.getMessage("GEN_NULL_OBJECT", "DtpManagedConnection:DtpConnection");
            NullPointerException npe = new NullPointerException(message);

            ResourceAdapterInternalException raie = new ResourceAdapterInternalException(message, "GEN_NULL_OBJECT");
            raie.setLinkedException(npe);
            logSevere(className, "destroy", "GEN_THROWING_EX", raie);

            throw raie;
        }

        // Clone the list; there can be a concurrency clash

        ArrayList clone;
        synchronized (listeners) {
            clone = (ArrayList) listeners.clone();
        }

        ra.traceFiner(className, traceFireConnectionClosedEvent, "Firing Connection closed event; " + clone.size()
                + " listeners() registered");

        final ConnectionEvent ce = new ConnectionEvent(this, ConnectionEvent.CONNECTION_CLOSED);
        // The handle is set so that listeners can tell which Connection was closed.
        ce.setConnectionHandle(connection);

        for (final Iterator iterator = clone.iterator(); iterator.hasNext();) {
            java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {

                public Object run() {
                    ConnectionEventListener eventListener = (ConnectionEventListener) iterator.next();
                    eventListener.connectionClosed(ce);
                    return null;
                }

            });
        }
    }

    /**
     * <p>
     * Sends the local transaction event to all registered listeners.
     * </p>
     * 
     * @param id One of LOCAL_TRANSACTION_STARTED,<br>
     *           LOCAL_TRANSACTION_COMMITTED,<br>
     *           LOCAL_TRANSACTION_ROLLEDBACK<br>
     */
    public void fireLocalTransactionEvent(final int id) throws ResourceAdapterInternalException {

        ra.traceFiner(className, "fireLocalTransactionEvent", "Entering method, event is " + localTransToString(id));

        // Clone the list; there can be a concurrency clash

        ArrayList clone;
        synchronized (listeners) {
            clone = (ArrayList) listeners.clone();
        }

        ra.traceFiner(className, "fireLocalTransactionEvent", " for " + clone.size() + " listeners() registered");

        final ConnectionEvent ce = new ConnectionEvent(this, id);
        final int action = id;

        for (final Iterator iterator = clone.iterator(); iterator.hasNext();) {
            try {
                // Any exception from a listener is wrapped in a ResourceAdapterInternalException,
                // and the listeners after it are not notified.
                java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {

                    public Object run() {
                        ConnectionEventListener eventListener = (ConnectionEventListener) iterator.next();

                        if (action == ConnectionEvent.LOCAL_TRANSACTION_STARTED) {
                            eventListener.localTransactionStarted(ce);
                        }
                        else {
                            if (action == ConnectionEvent.LOCAL_TRANSACTION_COMMITTED) {
                                eventListener.localTransactionCommitted(ce);
                            }
                            else {
                                eventListener.localTransactionRolledback(ce);
                            }
                        }

                        return null;
                    }

                });

            }

            catch (Exception e) {
                String message = StringUtil.getMessage("GEN_THROWING_EX", e.getMessage());
                ResourceAdapterInternalException raie = new ResourceAdapterInternalException(message,
                        "GEN_THROWING_EX");
                raie.setLinkedException(e);
                logSevere(className, "fireLocalTransactionEvent", "GEN_THROWING_EX", raie);

                throw raie;
            }
        }
    }

    private String localTransToString(int id) {
        if (id == ConnectionEvent.LOCAL_TRANSACTION_STARTED) {
            return "LOCAL_TRANSACTION_STARTED";
        }
        else
            if (id == ConnectionEvent.LOCAL_TRANSACTION_COMMITTED) {
                return "LOCAL_TRANSACTION_COMMITTED";
            }
            else
                if (id == ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK) {
                    return "LOCAL_TRANSACTION_ROLLEDBACK";
                }
                else {
                    // For example, an id of 99 is shown as "UNKNOWN (99)".
                    return "UNKNOWN (" + id + ")";
                }
    }

    /**
     * This method is for internal use only, and is used for ManagedConnection state transitions.
     * 
     * @param newState The new MC state
     * @param event    The event that caused the transition
     * @exception javax.resource.spi.IllegalStateException if the state change is illegal
     */
    private synchronized void setMCState(int newState, String event) throws javax.resource.spi.IllegalStateException {
        // The message is built only when FINEST tracing is on.
        if (ra.checkTraceLevel(java.util.logging.Level.FINEST)) {
            ra.traceFinest(className, "setMCState", "Entering method setMCState for event " + event + " old state = "
                    + mcStateToString(mcState) + " new State = " + mcStateToString(newState));
        }

        // Verify that the state change is legal

        switch (newState) {
            case MC_ACTIVE_STATE:
                // The transition rules: MC_ACTIVE_STATE is reachable only from MC_READY_STATE or
                // MC_SUSPENDED_STATE. MC_READY_STATE is reachable from any state except
                // MC_DESTROYED_STATE and MC_SUSPENDED_STATE. MC_SUSPENDED_STATE is reachable only
                // from MC_ACTIVE_STATE. MC_INIT_STATE and MC_DESTROYED_STATE go through the
                // default branch unchecked.
                if (mcState != MC_READY_STATE && mcState != MC_SUSPENDED_STATE) {
                    // logBadState always throws, so an illegal transition leaves mcState
                    // unchanged.
                    logBadState(newState);
                }

                break;

            case MC_READY_STATE:
                if ((mcState == MC_DESTROYED_STATE) || (mcState == MC_SUSPENDED_STATE)) {
                    logBadState(newState);
                }

                break;

            case MC_SUSPENDED_STATE:
                if (mcState != MC_ACTIVE_STATE) {
                    logBadState(newState);
                }

                break;

            default:
                break;
        }

        // Set the state variable

        mcState = newState;
    }

    /**
     * Get a string value for the state represented by the argument
     * 
     * @param mcState The state to translate
     */
    private String mcStateToString(int mcState) {
        switch (mcState) {
            case MC_NULL_STATE:
                return "MC_NULL_STATE";

            case MC_INIT_STATE:
                return "MC_INIT_STATE";

            case MC_READY_STATE:
                return "MC_READY_STATE";

            case MC_ACTIVE_STATE:
                return "MC_ACTIVE_STATE";

            case MC_DESTROYED_STATE:
                return "MC_DESTROYED_STATE";

            case MC_SUSPENDED_STATE:
                return "MC_SUSPENDED_STATE";

            default:
                return "unknown state";
        }
    }

    /**
     * Log a message and throw an IllegalStateException. Used by setMCState
     * 
     * @param newState The requested new state
     */
    private void logBadState(int newState) throws javax.resource.spi.IllegalStateException {
        // The message names both the current and the requested state.
        String message = StringUtil.getMessage("MC_BAD_STATE_CHANGE", mcStateToString(mcState),
                mcStateToString(newState));

        javax.resource.spi.IllegalStateException ise = new javax.resource.spi.IllegalStateException(message,
                "MC_BAD_STATE_CHANGE");
        logSevere(className, "setMCState", "GEN_THROWING_EX", ise);

        throw ise;
    }

    /**
     * Get the ConnectionRequestInfo object for this ManagedConnection
     * 
     * @return The ConnectionRequestInfo object
     */
    public DtpConnectionRequestInfo getConnectionRequestInfo() {
        return cxRequestInfo;
    }

    /**
     * Return the DtpManagedConnectionFactory object associated with this connection.
     * 
     * @return DtpManagedConnectionFactory
     */
    protected DtpManagedConnectionFactory getManagedConnectionFactory() {
        return mcf;
    }

    /**
     * Return the current ManagedConnection state
     * 
     * @return The state
     */
    public int getCurrentState() {
        return mcState;
    }

    /**
     * Called by an XAResource associated with this ManagedConnection
     * 
     * @param tct The transaction control table for this connection.
     * @exception javax.resource.spi.IllegalStateException if outbound transactions are not supported
     */
    public void transactionStarted(DtpTct tct) throws javax.resource.spi.IllegalStateException {

        // This check happens before any field changes, so a refused start leaves inTrans, tct and
        // tctRefId untouched.
        if (!ra.isSupportOutboundTransactions()) {
            String message = StringUtil.getMessage("MC_OUT_TRANS_NOT_SUPPORTED");
            throw new javax.resource.spi.IllegalStateException(message);
        }

        synchronized (transactionLock) {
            inTrans = true;

            // The TCT and its ref id are stored together under transactionLock. Later checks with
            // isRefStillValid(tctRefId) depend on this pair matching.
            this.tct = tct;
            tctRefId = tct.getRefId();

            ra.traceFine(className, "transactionStarted", "Transaction started " + tct + StringUtil.lineSeparator
                    + tct.getDisplayXid() + StringUtil.lineSeparator + "AAID: "
                    + StringUtil.dumpCompactBytesToString(tct.getAaid()));

            // Set the TCT state so that we know we've now started the transaction
            tct.setTxState(TxState.TX_ACTIVE);
        }
    }

    /**
     * Called by an XAResource associated with this ManagedConnection
     * 
     * @param status The status of the transaction
     * @return boolean True if the transaction has been successfully completed, else false
     * @exception javax.resource.spi.IllegalStateException if no transaction is active
     */
    public boolean transactionCompleted(int status) throws javax.resource.spi.IllegalStateException {

        synchronized (transactionLock) {

            boolean successfulCompletion = false;

            if (!inTrans) {
                String message = StringUtil.getMessage("NO_TRANS");

                javax.resource.spi.IllegalStateException ise = new javax.resource.spi.IllegalStateException(message,
                        "NO_TRANS");
                logSevere(className, "transactionCompleted", "GEN_THROWING_EX", ise);

                throw ise;
            }

            // Check the status

            switch (status) {
                // TMSUSPEND and TMSUCCESS count as success unless rollbackOnly is set. TMFAIL and
                // every other status count as failure. For example, TMSUCCESS with rollbackOnly
                // true returns false.
                case XAResource.TMSUSPEND:
                case XAResource.TMSUCCESS:

                    if (!rollbackOnly) {
                        successfulCompletion = true;
                    }

                    ra.traceFinest(className, "transactionCompleted", "rollbackOnly is " + rollbackOnly
                            + " successfulCompletion is " + successfulCompletion);

                    break;

                case XAResource.TMFAIL:
                    ra.traceFinest(className, "transactionCompleted", "fail called");

                    // Fall through
                default:
                    break;
            }

            // These flags are reset on both outcomes. Only the missing-transaction case above
            // leaves them untouched.
            inTrans = false;
            rollbackOnly = false;
            localTransObj = null;

            if (successfulCompletion) {
                // tct is not cleared here, and its XID is used in both log messages.
                logInfo(className, "transactionCompleted", "TRANS_COMPLETED", tct.getDisplayXid());

                return true;
            }

            logInfo(className, "transactionCompleted", "TRANS_FAILED", tct.getDisplayXid());

            return false;
        }
    }

    /**
     * Marks this ManagedConnection as being in an OpenDTP direct transaction.
     * 
     * @exception javax.resource.spi.IllegalStateException
     */
    public void transactionStartedOpenDTPDirect() throws javax.resource.spi.IllegalStateException {
        // Only inTrans is set here. No TCT is attached for OpenDTP direct.
        synchronized (transactionLock) {
            ra.traceFine(className, "transactionStartedOpenDTPDirect", "Transaction started for OpenDTP Direct");

            inTrans = true;
        }
    }

    /**
     * Called when an OpenDTP direct transaction completes. Clean up here is a sub-set of what is done in
     * transactionCompleted().
     * 
     * @param status The status of the transaction
     * @return boolean True if the transaction has been successfully completed, else false
     * 
     * @exception javax.resource.spi.IllegalStateException if no transaction is active
     */
    public boolean transactionCompletedOpenDTPDirect(int status) throws javax.resource.spi.IllegalStateException {

        synchronized (transactionLock) {

            boolean successfulCompletion = false;

            if (!inTrans) {
                String message = StringUtil.getMessage("NO_TRANS");

                javax.resource.spi.IllegalStateException ise = new javax.resource.spi.IllegalStateException(message,
                        "NO_TRANS");
                logSevere(className, "transactionCompletedOpenDTPDirect", "GEN_THROWING_EX", ise);

                throw ise;
            }

            // Check the status

            switch (status) {
                case XAResource.TMSUSPEND:
                case XAResource.TMSUCCESS:

                    if (!rollbackOnly) {
                        successfulCompletion = true;
                    }

                    ra.traceFinest(className, "transactionCompletedOpenDTPDirect", "rollbackOnly is " + rollbackOnly
                            + " successfulCompletion is " + successfulCompletion + " for OpenDTP Direct");
                    break;

                case XAResource.TMFAIL:
                    ra.traceFinest(className, "transactionCompletedOpenDTPDirect", "fail called for OpenDTP Direct");

                    // Fall through
                default:
                    break;
            }

            // The same reset as transactionCompleted(), except that the TCT is neither read nor
            // needed for logging.
            inTrans = false;
            rollbackOnly = false;
            localTransObj = null;

            if (successfulCompletion) {
                logInfo(className, "transactionCompletedOpenDTPDirect", "TRANS_COMPLETED_2200_DIRECT");

                return true;
            }

            logInfo(className, "transactionCompletedOpenDTPDirect", "TRANS_FAILED_2200_DIRECT");

            return false;
        }
    }

    /**
     * <p>
     * Returns the LocalTransaction instance of this ManagedConnection, creating it on first use.
     * </p>
     * 
     * @return LocalTransaction The LocalTransaction of this ManagedConnection
     */
    public LocalTransaction getLocalTransaction() throws ResourceException {

        ra.traceFinest(className, "getLocalTransaction", "Entering method");

        // One DtpSLocalTransaction is kept per ManagedConnection until cleanup() or a transaction
        // completion clears it.
        if (localTransObj == null) {
            localTransObj = new DtpSLocalTransaction(this);
        }

        return localTransObj;
    }

    /**
     * Access the ManagedConnectionMetaData.
     * 
     * @return The ManagedConnectionMetaData instance associated with this ManagedConnection
     */
    public ManagedConnectionMetaData getMetaData() throws ResourceException {
        return metaData;
    }

    /**
     * Check the current state of the managed connection to make sure that it's of valid state. If the state of the
     * managed connection is MC_DESTROYED_STATE, we can't use this MC instance.
     * 
     * @exception javax.resource.spi.IllegalStateException If the state of the managed connection is
     *                                                     MC_DESTROYED_STATE.
     */
    private void checkIfDestroyed() throws javax.resource.spi.IllegalStateException {
        // Used at the start of getConnection() and cleanup(). These methods rely on connections,
        // which destroy() sets to null.
        if (mcState == MC_DESTROYED_STATE) {
            String message = StringUtil.getMessage("MC_DESTROYED");

            javax.resource.spi.IllegalStateException ise = new javax.resource.spi.IllegalStateException(message,
                    "MC_DESTROYED");
            logSevere(className, "destroy", "GEN_THROWING_EX", ise);

            throw ise;
        }
    }

    /**
     * Handle interaction failure with the EIS instance. If a transaction is active, it is marked for rollback and the
     * node of the current TCT is marked to be aborted.
     */
    protected void handleInteractionFailure() {
        synchronized (transactionLock) {
            // Outside a transaction a failure changes nothing.
            if (inTrans) {
                // Transaction cannot be committed after the failure
                rollbackOnly = true;

                // Mark the node associated with this TCT to be aborted.
                if (tct != null && tct.isRefStillValid(tctRefId)) {
                    tct.setNodeToBeAborted(true);
                }
            }
        }
    }

    // *******************************************************************************
    // LOGGING SUPPORT METHODS
    // *******************************************************************************

    /**
     * This method logs a message at the specified level using an appropriate message catalog.
     * 
     * @param level       The log level - (SEVERE, WARNING, INFO etc.)
     * @param sourceClass The "location" class
     * @param msg         The message key
     */
    private void log(java.util.logging.Level level, String sourceClass, String sourceMethod, String msg) {
        // Every message always goes to the resource adapter's log. It also goes to this
        // connection's logger only while a log writer is set, and there a null message is written
        // as "NULL MESSAGE".
        ra.log(level, sourceClass, sourceMethod, msg);

        if (logWriter != null && logger != null) {
            logger.logp(level, sourceClass, sourceMethod, msg == null ? "NULL MESSAGE" : msg);
        }
    }

    /**
     * This method logs a message at the specified level using an appropriate message catalog, and also appends an
     * optional parameter to the message.
     * 
     * @param level       The log level - (SEVERE, WARNING, INFO etc.)
     * @param sourceClass The "location" class
     * @param msg         The message key
     * @param param       An <i>optional</i> parameter.
     */
    private void log(java.util.logging.Level level, String sourceClass, String sourceMethod, String msg, Object param) {
        ra.log(level, sourceClass, sourceMethod, msg, param);

        if (logWriter != null && logger != null) {
            logger.logp(level, sourceClass, sourceMethod, msg == null ? "NULL MESSAGE" : msg, param);
        }
    }

    /**
     * This method logs a message and list of parameters at the specified level using an appropriate message catalog.
     * 
     * @param level       The log level - (SEVERE, WARNING, INFO etc.)
     * @param sourceClass The "location" class
     * @param msg         The message key
     * @param params      A list of optional parameters.
     */
    private void log(java.util.logging.Level level, String sourceClass, String sourceMethod, String msg, Object[] params) {
        ra.log(level, sourceClass, sourceMethod, msg, params);

        if (logWriter != null && logger != null) {
            logger.logp(level, sourceClass, sourceMethod, msg == null ? "NULL MESSAGE" : msg, params);
        }
    }

    /**
     * This method logs a thrown exception at the specified level using an appropriate message catalog.
     * 
     * @param level       The log level - (SEVERE, WARNING, INFO etc.)
     * @param sourceClass The "location" class
     * @param msg         The message key
     * @param thrown      The exception being logged
     */
    private void log(java.util.logging.Level level, String sourceClass, String sourceMethod, String msg,
            Throwable thrown) {
        ra.log(level, sourceClass, sourceMethod, msg, thrown);

        if (logWriter != null && logger != null) {
            logger.logp(level, sourceClass, sourceMethod, msg == null ? "NULL MESSAGE" : msg, thrown);
        }
    }

    /**
     * Log a SEVERE msg.
     * 
     * @param sourceClass The "location" class
     * @param msg         The message key
     */
    protected void logSevere(String sourceClass, String sourceMethod, String msg) {
        log(java.util.logging.Level.SEVERE, sourceClass, sourceMethod, msg);
    }

    /**
     * Log a SEVERE msg and optional parameter.
     * 
     * @param sourceClass The "location" class
     * @param msg         The message key
     * @param param       An <i>optional</i> parameter.
     */
    protected void logSevere(String sourceClass, String sourceMethod, String msg, Object param) {
        log(java.util.logging.Level.SEVERE, sourceClass, sourceMethod, msg, param);
    }

    /**
     * Log a SEVERE msg and list of parameters.
     * 
     * @param sourceClass The "location" class
     * @param msg         The message key
     * @param params      A list of optional parameters.
     */
    protected void logSevere(String sourceClass, String sourceMethod, String msg, Object[] params) {
        log(java.util.logging.Level.SEVERE, sourceClass, sourceMethod, msg, params);
    }

    /**
     * Log a SEVERE msg and the thrown exception.
     * 
     * @param sourceClass The "location" class
     * @param msg         The message key
     * @param thrown      The exception being logged
     */
    protected void logSevere(String sourceClass, String sourceMethod, String msg, Throwable thrown) {
        log(java.util.logging.Level.SEVERE, sourceClass, sourceMethod, msg, thrown);
    }

    /**
     * Log a WARNING msg.
     * 
     * @param sourceClass The "location" class
     * @param msg         The message key
     */
    protected void logWarning(String sourceClass, String sourceMethod, String msg) {
        log(java.util.logging.Level.WARNING, sourceClass, sourceMethod, msg);
    }

    /**
     * Log a WARNING msg and optional parameter.
     * 
     * @param sourceClass The "location" class
     * @param msg         The message key
     * @param param       An <i>optional</i> parameter.
     */
    protected void logWarning(String sourceClass, String sourceMethod, String msg, Object param) {
        log(java.util.logging.Level.WARNING, sourceClass, sourceMethod, msg, param);
    }

    /**
     * Log a WARNING msg and list of parameters.
     * 
     * @param sourceClass The "location" class
     * @param msg         The message key
     * @param params      A list of optional parameters.
     */
    protected void logWarning(String sourceClass, String sourceMethod, String msg, Object[] params) {
        log(java.util.logging.Level.WARNING, sourceClass, sourceMethod, msg, params);
    }

    /**
     * Log a INFO msg.
     * 
     * @param sourceClass The "location" class
     * @param msg         The message key
     */
    protected void logInfo(String sourceClass, String sourceMethod, String msg) {
        log(java.util.logging.Level.INFO, sourceClass, sourceMethod, msg);
    }

    /**
     * Log a INFO msg and optional parameter.
     * 
     * @param sourceClass The "location" class
     * @param msg         The message key
     * @param param       An <i>optional</i> parameter.
     */
    protected void logInfo(String sourceClass, String sourceMethod, String msg, Object param) {
        log(java.util.logging.Level.INFO, sourceClass, sourceMethod, msg, param);
    }

    /**
     * Log a INFO msg and list of parameters.
     * 
     * @param sourceClass The "location" class
     * @param msg         The message key
     * @param params      A list of optional parameters.
     */
    protected void logInfo(String sourceClass, String sourceMethod, String msg, Object[] params) {
        log(java.util.logging.Level.INFO, sourceClass, sourceMethod, msg, params);
    }

    protected boolean isEqual(Object o1, Object o2) {
        // Null-safe comparison: two nulls are equal, and a null never equals a non-null value.
        if (o1 == null)
            return (o2 == null);

        return o1.equals(o2);
    }

    protected DtpResourceAdapter getRa() {
        return ra;
    }

}
