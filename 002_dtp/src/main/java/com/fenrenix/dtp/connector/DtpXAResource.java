package com.fenrenix.dtp.connector;

import java.util.LinkedList;

import javax.resource.ResourceException;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 ****************************************************************************************
 * This class implements the javax.transaction.xa.XAResource interface and is utilized
 * by most application servers to enlist the Tuxedo resource in a global XA transaction.
 ****************************************************************************************
 **/
public class DtpXAResource implements XAResource
{
    /** class name constant string */
    private static final String className = "DtpXAResource";

    /** True if running under the JBoss application server */
    private static final boolean isJboss = DtpConnectionFactory.isJBoss();

    /** managed connection that owns this XAResource instance */
    private DtpManagedConnection mc;

    /** resource adapter that owns this instance of the XAResource class */
    private DtpResourceAdapter ra;

    /** Transaction operation codes. */
    protected static final int PREPARE = 0;
    protected static final int COMMIT = 1;
    protected static final int ROLLBACK = 2;

    protected static final int RECOVER = 3;
    protected static final int ABORT = 4;
    protected static final int DONE = 5;


    /**
     ****************************************************************************************
     * Construct a new XAResource for a managed connection.  The XAResource instance
     * returned by this constructor is used for normal transaction processing.
     *
     * @param       mc   The DtpManagedConnection that owns this XAResource instance
     *
     * @exception   ResourceException    if operation fails
     ****************************************************************************************
     **/
    public DtpXAResource(final DtpManagedConnection mc) throws ResourceException {
        // The adapter is reached only through the managed connection, so a null connection cannot
        // be accepted.
        if (mc == null) {
            throw new ResourceAdapterInternalException("DtpXAResource: ManagedConnection null");
        }

        this.mc = mc;
        // Every later call goes through this adapter: run-state checks, the tct table, logging and
        // the in-doubt list.
        ra = mc.getManagedConnectionFactory().getRa();

        ra.traceFiner(className, "DtpXAResource","Establishing XAResource " + this + " for this managed connection");
    }


    /**
     ****************************************************************************************
     * Construct a resource that will be used for recover-only purposes.
     *
     * @param       ra   The DtpResourceAdapter that owns this XAResource instance
     ****************************************************************************************
     **/
    protected DtpXAResource(final DtpResourceAdapter ra) {
        // Recovery-only instance. It has no managed connection, so only the calls that never touch
        // mc can be used on it: prepare, commit, rollback, recover and forget in Tuxedo mode.
        this.ra = ra;

        ra.traceFiner(className, "DtpXAResource","Establishing XAResource " + this + " for recovery purposes");
        // start, end and startGuts dereference mc, so they must not be called on an instance built
        // by this constructor.
        mc = null;
    }

    /**
     ****************************************************************************************
     * Start work being done on behalf of a transaction branch.
     *
     * @param       xid      A globally unique identifier for the global transaction
     * @param       flags    One of the following values: TMNOFLAGS, TMJOIN, or TMRESUME.
     *
     * @exception   XAException    if work can not be associated with global transaction.
     ****************************************************************************************
     **/
    @Override
    public final void start(final Xid xid, final int flags) throws XAException {
        // Check to see if the resource adapter is running (RUNNING)
        if (ra.getRunState() != RaRunState.RUNNING) {
            // The run-state check comes before the xid check, so a stopped adapter reports
            // XAER_RMFAIL even for a null xid.
            ra.logSevere(className, "start", "XA_RA_NOT_RUNNING");
            throw new XAException(XAException.XAER_RMFAIL);
        }

        // Check for illegal xid
        if (xid == null) {
            ra.logSevere(className, "start", "XA_XID_IS_NULL");
            throw new XAException(XAException.XAER_NOTA); // Invalid XID
        }

        ra.traceFinest(className, "start", "xa_start called, flags = " + StringUtil.xaFlagToString(flags));

        // If OpenDTP Direct, do different stuff
        if (ra.use2200Direct()) {
            try {
                // In OpenDTP Direct mode no tct is allocated, which is why prepare, commit and
                // rollback in that mode never look one up.
                mc.transactionStartedOpenDTPDirect();
            } catch (final Exception ex) {
                ra.logSevere(className, "start", "in start for OpenDTP Direct, flags = " +
                        StringUtil.xaFlagToString(flags) + " XID: " + DtpXid.xidToCompactString(xid));
                // Any failure is reported as XAER_RMERR, and the original exception is not
                // attached as the cause.
                throw new XAException(XAException.XAER_RMERR);    // Resource Manager Error
            }

        } else { // process for non-OpenDTP Direct
            startGuts(xid, flags);
        }

        ra.traceFinest(className, "start", "xa_start OK...");
    }

    /**
     ****************************************************************************************
     * End work being done on behalf of a transaction branch.
     *
     * @param       xid      A globally unique identifier for the global transaction
     * @param       flags    One of the following values: TMSUSPEND, TMFAIL, or TMSUCCESS.
     *
     * @exception   XAException    if behaviour of multiple transaction branches can not be
     *                             associated with global transaction.
     ****************************************************************************************
     **/
    @Override
    public final void end(final Xid xid, final int flags) throws XAException {
        // Check to see if the resource adapter is running (RUNNING)
        if (ra.getRunState() != RaRunState.RUNNING) {
            ra.logSevere(className, "end", "XA_RA_NOT_RUNNING");
            throw new XAException(XAException.XAER_RMFAIL);
        }

        // Check for illegal xid
        if (xid == null) {
            ra.logSevere(className, "end", "XA_XID_IS_NULL");
            throw new XAException(XAException.XAER_NOTA); // Invalid XID
        }

        ra.traceFiner(className, "end", "xa_end called flags = " + StringUtil.xaFlagToString(flags));

        if (ra.use2200Direct()) { // Use OpenDTP-Direct
            try {
                // The return inside the try keeps the Tuxedo path below from also running in
                // Direct mode.
                mc.transactionCompletedOpenDTPDirect(flags);
                return;
            } catch (final Exception ex) {
                ra.logSevere(className, "end", "in end for OpenDTP Direct, flags = " +
                        StringUtil.xaFlagToString(flags) + " XID: " + DtpXid.xidToCompactString(xid));
                throw new XAException(XAException.XAER_RMERR);    // Resource Manager Error
            }
        }

        // This is Tuxedo mode (not OpenDTP-Direct)
        final DtpTct tct = ra.tctTable.find(xid);
        // The lookup happens before the TMSUSPEND test, so suspending an unknown xid still fails
        // with XAER_NOTA.
        if (tct == null){
            ra.logWarning(className, "end", "XA_XID_NOT_FOUND", DtpXid.xidToCompactString(xid));
            throw new XAException(XAException.XAER_NOTA); // Invalid XID
        }

        // A suspended branch keeps its tct and its connection association. A later TMRESUME start
        // returns without touching either.
        if ( flags == XAResource.TMSUSPEND) {
            // Suspend needs no further action
            return;
        }
        try {
            // TMSUCCESS and TMFAIL both reach the managed connection unchanged; it decides what
            // each flag means.
            mc.transactionCompleted(flags);
            return;

        } catch (final Exception ex) {
            ra.logSevere(className, "end", "in end, flags = " +
                StringUtil.xaFlagToString(flags) + " XID: " + DtpXid.xidToCompactString(xid));
            throw new XAException(XAException.XAER_RMERR);    // Resource Manager Error
        }
    }


    /**
     ****************************************************************************************
     * Ask the resource manager to prepare for a transaction commit of the transaction
     * specified in xid.
     *
     * @param       xid      A globally unique identifier for the global transaction
     *
     * @return                XA_RDONLY or XA_OK
     * @exception   XAException    if work can not be associated with global trans
     ****************************************************************************************
     **/
    @Override
    public final int prepare(final Xid xid) throws XAException {
        // Check to see if the resource adapter is running (RUNNING)
        if (ra.getRunState() != RaRunState.RUNNING) {
            ra.logSevere(className, "prepare", "XA_RA_NOT_RUNNING");
            throw new XAException(XAException.XAER_RMFAIL);
        }

        // Check for illegal xid
        if (xid == null) {
            ra.logSevere(className, "prepare", "XA_XID_IS_NULL");
            throw new XAException(XAException.XAER_NOTA); // Invalid XID
        }

        ra.traceFine(className, "prepare", "Prepare called for XID: " + DtpXid.xidToCompactString(xid));

        // If this is OpenDTP Direct, then report the branch as read-only
        if (ra.use2200Direct()) {
            // XA_RDONLY tells the transaction manager that this branch needs no commit or
            // rollback. Commit and rollback in Direct mode return without doing anything.
            return XAResource.XA_RDONLY;
        }

        final DtpTct tct = ra.tctTable.find(xid);
        if (tct == null) {
            ra.logWarning(className, "prepare", "XA_XID_NOT_FOUND", DtpXid.xidToCompactString(xid));
            throw new XAException(XAException.XAER_NOTA); // Invalid XID
        }

        // Locking the tct serializes prepare, commit and rollback for the same branch when they
        // arrive on different threads.
        synchronized (tct) {
            ra.traceFinest(className, "prepare", "tct is " + tct);
            tct.callTct(PREPARE, false, HeuristicType.NONE);
        }

        // Tuxedo branches always vote XA_OK and never read-only. A failed prepare must surface as
        // an exception from callTct.
        return XAResource.XA_OK;
    }


    /**
     ****************************************************************************************
     * Ask the resource manager to commit the work done on behalf of a transaction branch.
     *
     * @param       xid      A globally unique identifier for the global transaction
     * @param       onePhase If true, the resource manager should use a one-phase commit
     *
     * @exception   XAException    if can not commit or if work can not be associated with
     *                             global trans
     ****************************************************************************************
     **/
    @Override
    public final void commit(final Xid xid, final boolean onePhase) throws XAException {
        // Check to see if the resource adapter is running (RUNNING)
        if (ra.getRunState() != RaRunState.RUNNING) {
            ra.logSevere(className, "commit", "XA_RA_NOT_RUNNING");
            throw new XAException(XAException.XAER_RMFAIL);
        }

        // Check for illegal xid
        if (xid == null) {
            ra.logSevere(className, "commit", "XA_XID_IS_NULL");
            throw new XAException(XAException.XAER_NOTA); // Invalid XID
        }

        ra.traceFine(className, "commit", "Commit called for XID: " +
                DtpXid.xidToCompactString(xid) + StringUtil.lineSeparator +
                "onePhase Commit is " + onePhase);

        // If this is OpenDTP Direct, then do nothing so that the TM will
        // think that this commit has always been "successful"
        if (ra.use2200Direct()) {
            return;
        }

        final DtpTct tct = ra.tctTable.find(xid);
        if (tct == null) {
            ra.logWarning(className, "commit", "XA_XID_NOT_FOUND", DtpXid.xidToCompactString(xid));
            throw new XAException(XAException.XAER_NOTA); // Invalid XID
        }

        ra.traceFinest(className, "commit", "tct is " + tct);
        // The lock is held across the state test and the call to callTct, so no other thread can
        // change the branch state in between.
        synchronized (tct) {
            ra.traceFinest(className, "commit", "txstate is " + TxState.toString(tct.getTxState()));

            // Transaction state TX_RECOVERING: branch is in doubt and must be recovered first
            if (tct.getTxState() == TxState.TX_RECOVERING) {
                // The xid leaves the in-doubt list before recoverBranch runs. If recovery then
                // fails, the xid stays off the list and the caller gets XAER_RMFAIL.
                ra.removeInDoubtXid(xid, this);
                try {
                    tct.getDtpTlog().recoverBranch();
                } catch (final Exception ex) {
                    ra.logSevere(className, "commit", "exception caught in recoverBranch" + ex.getMessage());
                    // XAER_RMFAIL lets the transaction manager treat the resource as unavailable
                    // and retry the commit later.
                    throw new XAException(XAException.XAER_RMFAIL);
                }
            }

            tct.callTct(COMMIT, onePhase, HeuristicType.NONE);
        }

    }


    /**
     ****************************************************************************************
     * Ask the resource manager to roll back work done on behalf of a transaction branch.
     *
     * @param       xid      A globally unique identifier for the global transaction
     *
     * @exception   XAException    if can not roll back
     ****************************************************************************************
     **/
    @Override
    public final void rollback(final Xid xid) throws XAException {
        // Check to see if the resource adapter is running (RUNNING)
        if (ra.getRunState() != RaRunState.RUNNING) {
            ra.logSevere(className, "rollback", "XA_RA_NOT_RUNNING");
            throw new XAException(XAException.XAER_RMFAIL);
        }

        // Check for illegal xid
        if (xid == null) {
            ra.logSevere(className, "rollback", "XA_XID_IS_NULL");
            throw new XAException(XAException.XAER_NOTA); // Invalid XID
        }

        ra.traceFine(className, "rollback", "Rollback called for XID: " + DtpXid.xidToCompactString(xid));

        // If this is OpenDTP Direct, then do nothing so that the TM will
        // think that this rollback has always been "successful"
        if (ra.use2200Direct()) {
            return;
        }


        final DtpTct tct = ra.tctTable.find(xid);
        if (tct == null) {
            ra.logWarning(className, "rollback", "XA_XID_NOT_FOUND", DtpXid.xidToCompactString(xid));
            throw new XAException(XAException.XAER_NOTA); // Invalid XID
        }

        synchronized (tct) {
            ra.traceFinest(className, "rollback", "tct is " + tct);
            // An in-doubt branch is not rolled back through callTct. It is dropped from the
            // in-doubt list and its tct is released.
            if (tct.getTxState() == TxState.TX_RECOVERING) {
                ra.removeInDoubtXid(xid, this);
                tct.release();
            } else {
                tct.callTct(ROLLBACK, false, HeuristicType.NONE);
            }
        }
    }

    /**
     ****************************************************************************************
     * Obtain a list of prepared transaction branches from a resource manager.
     *
     * @param       flag     TMSTARTRSCAN must occur on first call during recovery
     *                       TMENDRSCAN must occur on last call during recovery
     *                       TMNOFLAGS must occur on all other calls
     *
     * @return      Xid[] = the xid list of the transactions we saved
     * @exception   XAException    if can't return list of xids requested
     ****************************************************************************************
     **/
    @Override
    public final Xid[] recover(final int flag) throws XAException {
        // Check to see if the resource adapter is running (RUNNING)
        if (ra.getRunState() != RaRunState.RUNNING) {
            ra.logSevere(className, "recover", "XA_RA_NOT_RUNNING");
            throw new XAException(XAException.XAER_RMFAIL);
        }

        ra.traceFine(className, "recover", "Entering method recover with flag " + StringUtil.xaFlagToString(flag));

        // The empty array is what Direct mode returns, and also what any call without TMSTARTRSCAN
        // returns. The whole list is delivered on the start-scan call.
        Xid[] xidArray = new Xid[0];

        if (ra.use2200Direct()) {
            return xidArray;
        }

         // This is a bit test, so a single call carrying both TMSTARTRSCAN and TMENDRSCAN runs
         // both blocks.
         if ((flag & TMSTARTRSCAN) != 0) {
            // Go get outbound xids from tctTable
            final LinkedList xidList = ra.tctTable.getOutboundXidList();

            // Merge with xids from the heuristic queue
            if (! ra.heuristicQueue.isEmpty()){
                // Heuristically completed xids are appended to the outbound list, so one scan
                // reports both kinds.
                ra.heuristicQueue.addToXidList(xidList);
            }

            // Create an indoubt list based on the sum
            ra.setInDoubtXidList(xidList);

            // Set up the list of in-doubt Xids to return
            xidArray = ra.getInDoubtXidArray();

            for ( int i=0; i<xidArray.length; i++){
                ra.traceFine(className, "recover", "Returning XID: " + DtpXid.xidToCompactString(xidArray[i]));
            }
         }

        // At the end of the scan, update the recovery status from the in-doubt list
        if ((flag & TMENDRSCAN) != 0) {
            // The recovery status set here is what DtpXAResourceRecovery.hasMoreResources tests
            // (IN_RECOVERY) when it picks adapters to recover.
            ra.setRchBasedOnInDoubtXidList();
        }

        return xidArray;
    }


    /**
     ****************************************************************************************
     * Tell the resource manager to forget about a heuristically completed transaction
     * branch.
     *
     * @param       xid      A globally unique identifier for the global transaction
     *
     * @exception   XAException    if method can not be called at this time
     ****************************************************************************************
     **/
    @Override
    public final void forget(final Xid xid) throws XAException {
        // Check to see if the resource adapter is running (RUNNING)
        if (ra.getRunState() != RaRunState.RUNNING) {
            ra.logSevere(className, "forget", "XA_RA_NOT_RUNNING");
            throw new XAException(XAException.XAER_RMFAIL);
        }

        // Check for illegal xid
        if (xid == null) {
            ra.logSevere(className, "forget", "XA_XID_IS_NULL");
            throw new XAException(XAException.XAER_NOTA); // Invalid XID
        }

        ra.traceFine(className, "forget", "Forget called for XID: " + DtpXid.xidToCompactString(xid));

        // If this is OpenDTP Direct, then do nothing
        if (ra.use2200Direct()) {
            return;
        }

        // If Tuxedo is processing, remove from InDoubt and Heuristic lists
        ra.removeInDoubtXid(xid, this);
        ra.heuristicQueue.removeByXid(xid);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    /////////// End of javax.transaction.xa.XAResource interface implementation //////////
    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////


    /**
     ****************************************************************************************
     * Start processing for Tuxedo xa_start calls.
     *
     * @param   xid         the id of the transaction to begin
     * @param   flags       one of the following values: TMNOFLAGS, TMJOIN or TMRESUME
     * @exception       XAException if attempt to reuse xid or xid not found
     ****************************************************************************************
     **/
    private void startGuts(final Xid xid, final int flags) throws XAException {
        // A resume reuses the association left by end(TMSUSPEND), so nothing is allocated or
        // checked.
        if (flags == TMRESUME) {      // flags is known to be one of the TM_?? values
            return;
        }

        // Allocate a tct for the xid; null is returned if the xid already has one
        DtpTct tct = ra.tctTable.allocate(xid);

        // allocate returns null when the xid already has a tct. A non-null result therefore means
        // this is a new branch.
        if (tct != null) {
            // tct is new, so the xid did not exist yet
            if (flags == TMJOIN || flags == TMRESUME) {
                ra.logSevere(className, "startGuts",
                        "xa_start called with TMJOIN or TMRESUME-xid does not exist");
                // The tct just allocated is released so that the failed join does not leave an
                // entry behind for this xid.
                tct.release();  // Finished using tct
                throw new XAException(XAException.XAER_NOTA); // Invalid XID
            }
        } else {
            // tct already existed for this xid
            if (flags == TMNOFLAGS) { // Already have an active tct under this xid
                ra.logSevere(className, "startGuts",
                        "xa_start called with noflags-xid already exists, duplicate");
                // tct is null on this path, so there is nothing to release.
                throw new XAException(XAException.XAER_DUPID);    // Duplicate XID
            }
        }

        // On TMJOIN tct is null here, so transactionStarted receives null for a branch that
        // already exists.
        try {
            // Check to see if in rollback only state - if so, exception
            if (mc.getRollbackOnly() == true) {
                ra.logSevere(className, "startGuts", "xid in rollback: " + DtpXid.xidToCompactString(xid));
                // This exception is caught just below, so the caller sees XAER_PROTO with this
                // XA_RBROLLBACK exception as its cause.
                throw new XAException(XAException.XA_RBROLLBACK);
            }
            mc.transactionStarted(tct);
        } catch (final Exception ex) {
            ra.logSevere(className, "startGuts", "GEN_CATCHING_EX", ex);
            // Only a tct allocated by this call is released. A joined branch keeps the tct it
            // already had.
            if (tct != null) {
                tct.release();
            }
            final XAException xaex = new XAException(XAException.XAER_PROTO);
            xaex.initCause(ex);
            throw xaex;
        }
    }

    /**
     ****************************************************************************************
     * Set the transaction timeout (not implemented in Tuxedo).
     *
     * @param       seconds  The number of seconds a transaction is alive
     *
     * @exception   XAException   if operation failed
     * @return                    false  (transaction timeout not supported by Tuxedo).
     ****************************************************************************************
     **/
    public final boolean setTransactionTimeout(final int seconds) throws XAException {
        ra.traceFine(className, "setTransactionTimeout", "Transaction Timeout not supported");
        // Returning false tells the transaction manager that the timeout was not applied.
        return false;   // Transaction timeout not supported in Tuxedo
    }

    /**
     ****************************************************************************************
     * Get the transaction timeout (not implemented in Tuxedo).
     *
     * @return                    never returns normally
     * @exception   XAException   always, since the transaction timeout is not supported
     ****************************************************************************************
     **/
    public final int getTransactionTimeout() throws XAException {
        ra.logSevere(className, "getTransactionTimeout", "Transaction Timeout not supported");
        // This call always fails; callers must not rely on reading a timeout.
        throw new XAException(XAException.XAER_RMERR);
    }


    /**
     ****************************************************************************************
     * Indicate if this resource manager is the same as the one passed in as xares.
     *
     * @return                    true if both resources have the same qualified local AE title
     * @exception   XAException   if unable to determine if same resource manager.
     ****************************************************************************************
     **/
    public final boolean isSameRM(final XAResource xares) throws XAException {
        boolean isSame;

        try {
            // The two resources are the same RM when their adapters have equal qualified local AE
            // titles. A null or non-DtpXAResource argument throws inside the try and yields false.
            isSame = (ra.getQualifiedLocalAeTitle().equals(((DtpXAResource)xares).ra.getQualifiedLocalAeTitle()));
        } catch (final Exception ex) {
            isSame = false;
        }
        ra.traceFiner(className, "isSameRM", "Returning " + isSame);
        return isSame;
    }

}

//END DtpXAResource Class
