/*
 * Runs begin, commit and rollback of a local transaction for one managed connection, choosing one
 * of two paths on each call by ra.use2200Direct(). The direct path calls the static TransactionTX
 * methods and then reports the start or outcome to mc. The other path generates an Xid and
 * allocates a tct entry at begin, then commits or rolls back through that entry while holding its
 * monitor. The tct field is assigned only in begin's non-direct path, so commit and rollback on
 * that path need a prior begin on this object. Local transaction events go to mc after each
 * successful step unless setCM(true) was called.
 */
package com.fenrenix.dtp.connector;

import com.fenrenix.os2200.TMAPI.TXException;
import com.fenrenix.os2200.TMAPI.TransactionTX;

import java.nio.ByteBuffer;

import javax.resource.ResourceException;
import javax.resource.cci.LocalTransaction;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * DtpLocalTransaction interface method implementations.
 *
 */

public class DtpLocalTransaction implements LocalTransaction {

    // Define
    private static final String className                       = "DtpLocalTransaction";

    // Instance Data
    private DtpManagedConnection  mc;
    /**
     * Resource adapter taken from the connection's factory in the constructor; it decides the path
     * and supplies logging, Xid generation and the tct table.
     */
    private DtpResourceAdapter    ra;
    /**
     * Entry allocated by begin on the non-direct path; commit and rollback lock it and call it,
     * and the failure paths release it.
     */
    private DtpTct                tct;
    /**
     * When true, begin, commit and rollback skip fireLocalTransactionEvent; the constructor starts
     * it false, so events fire by default.
     */
    private boolean               cm;


    /**
     * Constructor.
     *
     * @param mc
     */
    public DtpLocalTransaction(DtpManagedConnection mc) {
        this.mc = mc;
        this.ra = mc.getManagedConnectionFactory().getRa();
        this.cm = false;
    }


    /**
     * Sets whether the local transaction events are suppressed.
     * When true, begin, commit and rollback do not fire
     * local transaction events.
     * @param cm
     */
    protected void setCM(boolean cm) {
        this.cm = cm;
    }


    //--- BEGIN LOCAL TRANSACTION METHODS -------------------------------------------------

    /*
     * @see javax.resource.cci.LocalTransaction#begin()
     */
    public void begin() throws ResourceException {
        ra.traceFiner(className, "begin", "entering cci.begin for local transaction");

        // Start the local transaction
        if (ra.use2200Direct()) {
            try {
                // Any exception from this call, whether a TXException or not, is logged and
                // rethrown as a ResourceException.
                TransactionTX.begin();
            }
            catch (Exception ex) {
                // Stays empty unless the exception is a TXException, so other failures produce the
                // message with an empty error type.
                String tmapiErrorType = "";
                if (ex instanceof TXException) {
                    tmapiErrorType = ((TXException)ex).getErrorType();
                }
                ex.printStackTrace();
                String errMsg = StringUtil.getMessage("GEN_METHOD_EX", "TransactionTX.begin()", tmapiErrorType);
                ra.logSevere(className, "begin", errMsg, ex);
                throw new ResourceException(errMsg);
            }

            // The connection is told of the start before the event fires and before the
            // direct-local flag is set true; commit and rollback set it back to false.
            mc.transactionStartedOpenDTPDirect();
            if (!this.cm) {
                mc.fireLocalTransactionEvent(javax.resource.spi.ConnectionEvent.LOCAL_TRANSACTION_STARTED);
            }
            mc.setOpenDTPDirectLocalTrans(true);

        } else { // dtp2
            // Generate an Xid for the current transaction
            Xid xid = ra.generateDtp2Xid();

            // Allocate a Tct entry for the server thread
            tct = ra.tctTable.allocate(xid, ByteBuffer.wrap(xid.getGlobalTransactionId()));
            // A null result means no entry was allocated, and control falls through to the
            // ROLLING_BACK exception below.
            if (tct != null) {
                try {
                    // Notify the managed connection that the transaction started
                    mc.transactionStarted(tct);
                    // Fire the LOCAL_TRANSACTION_STARTED event
                    if (!this.cm) {
                        mc.fireLocalTransactionEvent(javax.resource.spi.ConnectionEvent.LOCAL_TRANSACTION_STARTED);
                    }
                    // Returning here skips the ROLLING_BACK throw, so that throw is reached only
                    // when allocation returned null.
                    return;
                }
                catch (Exception e) {
                    // Logged under the method name "startGuts" even though it runs inside begin.
                    ra.logSevere(className, "startGuts", "GEN_CATCHING_EX", e);
                    // Releases the entry when transactionStarted or the event throws, so a failed
                    // begin does not keep it allocated.
                    tct.release(); // Release the tct in case it was assigned
                    String errMsg = StringUtil.getMessage("GEN_THROWING_EX");
                    ResourceException re = new ResourceException(errMsg, "GEN_THROWING_EX");
                    re.initCause(e);
                    throw re;
                }
            }

            // Reached only when tctTable.allocate returned null; nothing was allocated, so nothing
            // is released.
            String errMsg = StringUtil.getMessage("ROLLING_BACK");
            ra.logSevere(className, "begin", errMsg);
            throw new ResourceException(errMsg, "ROLLING_BACK");
        }
    }

    
    /*
     * @see javax.resource.cci.LocalTransaction#commit()
     */
    public void commit() throws ResourceException {
        ra.traceFiner(className, "commit", "entering cci.commit for local transaction");

        if (ra.use2200Direct()) {
            try {
                // Same handling as in begin: any exception becomes a ResourceException carrying
                // the TX error type, if any.
                TransactionTX.commit();
            }
            catch (Exception ex) {
                String tmapiErrorType = "";
                if (ex instanceof TXException) {
                    tmapiErrorType = ((TXException)ex).getErrorType();
                }
                ex.printStackTrace();
                String errMsg = StringUtil.getMessage("GEN_METHOD_EX", "TransactionTX.commit()", tmapiErrorType);
                ra.logSevere(className, "commit", errMsg, ex);
                throw new ResourceException(errMsg);
            }

            // Fire the LOCAL_TRANSACTION_COMMITTED event
            mc.transactionCompletedOpenDTPDirect(XAResource.TMSUCCESS);
            // The event fires only after transactionCompletedOpenDTPDirect(TMSUCCESS) returns
            // without an exception.
            if (!this.cm) {
                mc.fireLocalTransactionEvent(javax.resource.spi.ConnectionEvent.LOCAL_TRANSACTION_COMMITTED);
            }
            // Clears the flag set in begin, marking the direct-path local transaction as ended.
            mc.setOpenDTPDirectLocalTrans(false);

        } else { // dtp2
            try {
                // Take ownership of the tct.
                synchronized (tct) {
                    // Check whether the transaction was already rolled back, or is
                    // now in the process of rolling back, before committing.
                    if (!mc.transactionCompleted(XAResource.TMSUCCESS)) {
                        // When transactionCompleted(TMSUCCESS) returns false, callTct is never
                        // reached, and the ResourceException catch below releases the tct.
                        String errMsg = StringUtil.getMessage("ROLLING_BACK");
                        ra.logSevere(className, "commit", errMsg);
                        throw new ResourceException(errMsg, "ROLLING_BACK");
                    }
                    // COMMIT runs while this thread holds the tct monitor, so the completion check
                    // and the commit cannot interleave with other code that synchronizes on the
                    // same tct.
                    tct.callTct(DtpXAResource.COMMIT, true, HeuristicType.NONE);
                    if (!this.cm) {
                        mc.fireLocalTransactionEvent(javax.resource.spi.ConnectionEvent.LOCAL_TRANSACTION_COMMITTED);
                    }
                }
            }
            catch (ResourceException re) {
                // Release the tct
                tct.release();
                // The ResourceException is rethrown unchanged after the release, keeping its
                // ROLLING_BACK code.
                throw re;
            }
            catch (XAException xae) {
                // The transaction could not be committed and is reported as rolling back.
                String errMsg = StringUtil.getMessage("ROLLING_BACK");
                // On this path the tct is not released, unlike the ResourceException and
                // general-exception paths.
                ra.logSevere(className, "commit", errMsg);
                ResourceException re = new ResourceException(errMsg, "ROLLING_BACK");
                re.initCause(xae);
                throw re;
            }
            catch (Exception e) {
                // Any other exception releases the tct and is wrapped with GEN_CATCHING_EX as its
                // cause.
                ra.logSevere(className, "commit", "commit(local) called, but exception caught");
                tct.release();
                String errMsg = StringUtil.getMessage("GEN_CATCHING_EX");
                ResourceException re = new ResourceException(errMsg, "GEN_CATCHING_EX");
                re.initCause(e);
                throw re;
            }
        }
    }

    
    /*
     * @see javax.resource.cci.LocalTransaction#rollback()
     */
    public void rollback() throws ResourceException {
        ra.traceFiner(className, "rollback", "entering cci.rollback for local transaction");

        if (ra.use2200Direct()) {
            try {
                // Same handling as in begin and commit: any exception becomes a ResourceException
                // carrying the TX error type, if any.
                TransactionTX.rollback();
            }
            catch (Exception ex) {
                String tmapiErrorType = "";
                if (ex instanceof TXException) {
                    tmapiErrorType = ((TXException)ex).getErrorType();
                }
                ex.printStackTrace();
                String errMsg = StringUtil.getMessage("GEN_METHOD_EX", "TransactionTX.rollback()", tmapiErrorType);
                ra.logSevere(className, "rollback", errMsg, ex);
                throw new ResourceException(errMsg);
            }

            // Fire the LOCAL_TRANSACTION_ROLLEDBACK event
            mc.transactionCompletedOpenDTPDirect(XAResource.TMFAIL);
            // The event fires after transactionCompletedOpenDTPDirect(TMFAIL) returns without an
            // exception.
            if (!this.cm) {
                mc.fireLocalTransactionEvent(javax.resource.spi.ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK);
            }
            mc.setOpenDTPDirectLocalTrans(false);
        } else { // dtp2
            try {
                // Take ownership of the tct
                synchronized (tct) {
                    // Unlike commit, rollback calls the tct directly, without first asking mc
                    // whether the transaction already completed.
                    tct.callTct(DtpXAResource.ROLLBACK, false, HeuristicType.NONE);
                    if (!this.cm) {
                        mc.fireLocalTransactionEvent(javax.resource.spi.ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK);
                    }
                }
            }
            catch (XAException xae) {
                String errMsg = StringUtil.getMessage("ROLLING_BACK");
                ra.logSevere(className, "rollback", errMsg);
                // The tct is not released here. Other exceptions release it below.
                ResourceException re = new ResourceException(errMsg, "ROLLING_BACK");
                re.initCause(xae);
                throw re;
            }
            catch (Exception e) {
                ra.logSevere(className, "rollback", "rollback (local)called, but exception caught");
                // Releases the tct for any failure other than XAException, then wraps the
                // exception with GEN_THROWING_EX.
                tct.release();
                String errMsg = StringUtil.getMessage("GEN_THROWING_EX");
                ResourceException re = new ResourceException(errMsg, "GEN_THROWING_EX");
                re.initCause(e);
                throw re;
            }
        }
    }

}
