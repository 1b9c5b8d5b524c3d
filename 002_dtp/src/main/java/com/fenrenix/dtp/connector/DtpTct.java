package com.fenrenix.dtp.connector;

import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;

import javax.resource.spi.ResourceAdapterInternalException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The DtpTct instance represents an RMDTP node participant in a
 * global transaction.
 * <p>
 * Associated with a DtpTct instance is an XID and an AAID. One or more
 * DtpXbranch instances may be associated with a DtpTct instance.
*/
public class DtpTct extends ReusableTableEntry {

    private static final String className = "DtpTct";

    /**
     * Branches linked to this node. release() does nothing while this list is non-empty.
     */
    protected LinkedList xbranchList = new LinkedList();

    private int txState;

    private int nodeHeuristic;

    private boolean nodeAborted;

    private boolean nodeToBeAborted;

    private boolean inboundServiceInProgress;

    private boolean deferringRbToAppServer;

    /**
     * Counts indications up or outstanding responses down, depending on txState.
     */
    private int count;

    private boolean superior;

    private DtpTransactionLoggable dtpTlog;

    private ByteBuffer aaid = AaidBrid.allocate();

    private int branchSuffix;

    private Xid xid;

    private boolean onePhase;

    private boolean xaRdOnly;

    /**
     * retStatus carries the outcome from the thread that posts it to the thread in waitForMsg.
     * NOSTATUS means nothing has been posted yet.
     */
    private volatile int retStatus;

    private static final int NOSTATUS = 9999;

    /**
     * Gets the OSI TP global transaction ID.
     * <p>
     * Not public - do not call from XATMI.
     * 
     * @return the OSI TP global transaction ID
    */
    public Xid getXid() {
        return xid;
    }

    /**
     * Associates an OSI TP global transaction ID with this DtpTct instance.
     * <p>
     * Not public - do not call from XATMI.
     * 
     * @param xid the new OSI TP global transaction ID
    */
    public void setXid(Xid xid) {
        // Stores what ra.cloneXid returns rather than the caller's Xid object.
        this.xid = ra.cloneXid(xid);
    }

    /**
     * Gets the AAID value.
     *
     * @return a ByteBuffer containing the AAID
    */
    public ByteBuffer getAaid() {
        return aaid;
    }

    /**
     * Associates an AAID value with this DtpTct instance.
     *
     * @param aaid a ByteBuffer containing an AAID value
    */
    public void setAaid(ByteBuffer aaid) {
        // The AAID buffer is allocated once and reused for the life of the entry. It is cleared
        // and refilled rather than replaced, so getAaid always hands out this same buffer.
        this.aaid.clear();
        AaidBrid.copy(this.aaid, aaid);
        if (ra.checkTraceLevel(Level.FINER)) {
            ra.traceFiner(className, "setAaid", "Setting AAID: " + StringUtil.dumpCompactBytesToString(this.aaid));
        }
    }

    /**
     * Generates an AAID value based on an OSI TP global transaction ID.
     *
     * @param xid OSI TP global transaction ID
    */
    public void genAaid(Xid xid) {
        aaid.clear();
        AaidBrid.genAaid(aaid, ra.getAaidBasePart(), xid);
        if (ra.checkTraceLevel(Level.FINER)) {
            ra.traceFiner(className, "genAaid", "Generated AAID: " + StringUtil.dumpCompactBytesToString(aaid));
        }
    }

    /**
     * Gets the DtpResourceAdapter instance.
     *
     * @return the DtpResourceAdapter instance
    */
    public DtpResourceAdapter getRa() {
        return ra;
    }

    /**
     * Gets the DtpTransactionLoggable instance.
     * <p>
     * Not public - do not call from XATMI.
     * 
     * @return this entry's DtpTransactionLoggable instance
    */
    protected DtpTransactionLoggable getDtpTlog() {
        return dtpTlog;
    }

    /**
     * Associates a DtpTransactionLoggable instance with this entry
     * <p>
     * Not public - do not call from XATMI.
     * 
     * @param dtpTlog the loggable object
    */
    protected void setDtpTlog(DtpTransactionLoggable dtpTlog) {
        this.dtpTlog = dtpTlog;
    }

    /**
     * Gets the transaction state for this DtpTct.
     * 
     * @return the transaction state for this DtpTct
    */
    protected int getTxState() {
        return txState;
    }

    /**
     * Sets a new transaction state for this DtpTct.
     * 
     * @param txState the new transaction state for this DtpTct
    */
    protected void setTxState(int txState) {
        this.txState = txState;
    }

    /**
     * Increments the count of the number of child nodes that acknowledged
     * the receipt of a message for this DtpTct.
     * <p>
     * Not public - do not call from XATMI.
    */
    protected void incrementCount() {
        count++;
        if (ra.checkTraceLevel(Level.FINEST)) {
            ra.traceFinest(className, "incrementCount", "count is now " + count + " for " + this);
        }
    }

    /**
     * Decrements the count of the number of child nodes that acknowledged
     * the receipt of a message for this DtpTct.
     * <p>
     * Not public - do not call from XATMI.
    */
    protected void decrementCount() {
        count--;
        if (ra.checkTraceLevel(Level.FINEST)) {
            ra.traceFinest(className, "decrementCount", "count is now " + count + " for " + this);
        }
    }

    /**
     * Initializes the count of the number of child nodes that acknowledged
     * the receipt of a message for this DtpTct.
     * <p>
     * Not public - do not call from XATMI.
     * 
     * @param count the new count for the number of child nodes that acknowledged
     * the receipt of a message
    */
    protected void setCount(int count) {
        this.count = count;
        if (ra.checkTraceLevel(Level.FINEST)) {
            ra.traceFinest(className, "setCount", "count is now " + count + " for " + this);
        }
    }

    /**
     * Schedules a work item that completes the global transaction
     * associated with this DtpTct on a separate thread.
     * <p>
     * Not public - do not call from XATMI.
     * 
     * @param function the transaction completion function to perform
    */
    private void txEnqueueCommand(int function) {
        // Completion is scheduled as a separate work item rather than run on the calling thread.
        DtpInboundTxCompletionWork dtpInboundTxCompletionWork = new DtpInboundTxCompletionWork(this, function);
        ra.scheduleWorkWithRetry(dtpInboundTxCompletionWork);
    }

    /**
     * Propagates the rollback to the application server.
     * <p>
     * Not public - do not call from XATMI.
    */
    protected void propRollbackToAppServer() {
        // The deferred-rollback flag is cleared first because the rollback is being carried out
        // now. TX_ABORT_WDONE is a state that checkstatus and done (callTct DONE) accept for
        // completion.
        setDeferringRbToAppServer(false);
        txState = TxState.TX_ABORT_WDONE;
        txEnqueueCommand(DtpXAResource.ROLLBACK);
    }

    /**
     * Performs an asynchronous call to log the transaction on the
     * superior node.
     * <p>
     * Not public - do not call from XATMI.
    */
    protected void asyncLogTxForSuperior() {
        asyncLogTx((byte) 1);
    }

    /**
     * Performs a synchronous call to log the transaction on the subordinate node.
     * <p>
     * Not public - do not call from XATMI.
     * 
     * @throws XAException if the log request did not complete successfully;
     * the error code is the returned status
    */
    protected synchronized void syncLogTxForSubordinate(
        boolean xaRdOnlyFlag,
        int tctRefId
    ) throws XAException {
        // The refId check confirms this entry has not been released and reused for another
        // transaction since the caller obtained it. A stale refId skips the log silently.
        if (isRefStillValid(tctRefId)) {
            setXaRdOnly(xaRdOnlyFlag);
            // Reset before enqueuing so that waitForMsg blocks until a status is passed through
            // passMsgToXA. Any non-zero status becomes the XAException error code.
            retStatus = NOSTATUS;
            asyncLogTx((byte) 0);
            waitForMsg(0);
            if (retStatus != XAResource.XA_OK) {
                throw new XAException(retStatus);
            }
        } else {
            if (ra.checkTraceLevel(Level.FINE)) {
                ra.traceFine(className, "syncLogTxForSubordinate", "DtpTct[refId=0x" + StringUtil.hexString(tctRefId, 8) + "] no longer exists; log not done.");
            }
        }
        return;
    }

    /**
     * Performs an asynchronous call to log the transaction to disk
     * on either the superior node or the subordinate node.
     * <p>
     * Not public - do not call from XATMI.
     * 
     * @param isSuperior 1 if this is a superior; otherwise, 0
    */
    private void asyncLogTx(byte isSuperior) {
        final String method = "buildblob";
        ra.traceFinest(className, method, "Building log blob for transactions");
        // Build ByteBuffer and then create logging object.
        short numOfBranches = (short) xbranchList.size();
        ByteBuffer outBuf = DtpTransactionLoggable.allocateLogBlobBuffer(numOfBranches);
        int encodedXidSize = DtpTransactionLoggable.encodeXid(outBuf, xid);
        DtpTransactionLoggable.encodeAaidBrid(outBuf, aaid);
        outBuf.put(isSuperior);
        if (isXaRdOnly()) {
            outBuf.put((byte) 1);
        } else {
            outBuf.put((byte) 0);
        }
        outBuf.putShort(numOfBranches);
        if (!xbranchList.isEmpty()) {
            Iterator it = xbranchList.iterator();
            while (it.hasNext()) {
                DtpXbranch x = (DtpXbranch) it.next();
                x.addLogInfo(outBuf);
            }
        }
        // Ready to be flipped and ready to be logged.
        outBuf.flip();
        // Kept in dtpTlog so that release() routes the entry through the transaction logger
        // instead of straight to tctTable.
        dtpTlog = new DtpTransactionLoggable(this, outBuf, encodedXidSize);
        ra.enqueueToTransactionLogger(DtpTransactionLoggerQueueItem.LOG_PREPARE_RECORD, dtpTlog);
        return;
    }

    /**
     * Tests whether the indicated DtpTct instance exists on a
     * superior node.
     *
     * @return true if the indicated DtpTct instance exists on a
     * superior node, otherwise false
    */
    public boolean isSuperior() {
        return superior;
    }

    /**
     * Indicates whether this DtpTct instance exists on a subordinate
     * node or on a superior node.
     *
     * @param flag true if the DtpTct instance exists on a superior node,
     * otherwise false
    */
    public void setSuperior(boolean flag) {
        superior = flag;
    }

    /**
     * Tests whether one- or two-phase commit is being used for
     * this DtpTct instance.
     *
     * @return true if one-phase commit is being used, otherwise false
    */
    public boolean isOnePhase() {
        return onePhase;
    }

    /**
     * Indicates whether one- or two-phase commit is being used for
     * this DtpTct instance.
     *
     * @param flag true if one-phase commit is being used, otherwise false
    */
    public void setOnePhase(boolean flag) {
        onePhase = flag;
    }

    /**
     * Tests whether the XA_RDONLY flag is set.
     * <p>
     * Not public - do not call from XATMI.
     *
     * @return true if the XA_RDONLY flag is set, otherwise false
    */
    public boolean isXaRdOnly() {
        return xaRdOnly;
    }

    /**
     * Sets the XA_RDONLY flag.
     * <p>
     * Not public - do not call from XATMI.
     *
     * @param flag true if the XA_RDONLY flag is set, otherwise false
    */
    public void setXaRdOnly(boolean flag) {
        xaRdOnly = flag;
        if (ra.checkTraceLevel(Level.FINE)) {
            ra.traceFine(className, "setXaRdOnly", "XA_RDONLY set to " + flag + " for XID " + DtpXid.xidToCompactString(xid));
        }
    }

    /**
     * Initializes whether the node is to be aborted.
     * <p>
     * Not public - do not call from XATMI.
     *
     * @param flag true if the node is to be aborted, otherwise false
    */
    protected void setNodeToBeAborted(boolean flag) {
        nodeToBeAborted = flag;
    }

    // invoked when dtpTct is about to be recycled back to tctTable
    @Override
    public void reInitialize() {
        // All branches must have been removed before the entry is reused; release() refuses while
        // any remain.
        assert xbranchList.isEmpty() : "xbranchList is not empty.";
        txState = TxState.FINITO;
        nodeAborted = false;
        nodeToBeAborted = false;
        setInboundServiceInProgress(false);
        setDeferringRbToAppServer(false);
        setCount(0);
        branchSuffix = 0;
        AaidBrid.clearAaidBrid(aaid);
        xid = null;
        onePhase = false;
        xaRdOnly = false;
        // A reused entry never carries a stale status into waitForMsg.
        retStatus = NOSTATUS;
        nodeHeuristic = HeuristicType.NONE;
        // A fresh entry defaults to superior; setSuperior(false) marks a subordinate.
        superior = true;
        dtpTlog = null;
    }

    // diagnostic purposes only
    @Override
    public synchronized void dump(PrintWriter pw) {
        // Exceptions are caught so that a partly set-up entry can still be dumped.
        try {
            pw.println("txState = " + TxState.toString(txState));
            pw.println("nodeAborted = " + nodeAborted);
            pw.println("nodeToBeAborted = " + nodeToBeAborted);
            pw.println("inboundServiceInProgress = " + inboundServiceInProgress);
            pw.println("deferringRbToAppServer = " + deferringRbToAppServer);
            pw.println("onePhase = " + onePhase);
            pw.println("xaRdOnly = " + xaRdOnly);
            pw.println("nodeHeuristic = " + HeuristicType.toString(nodeHeuristic));
            pw.println("last XA return status = " + retStatus);
            pw.println(StringUtil.dumpValue("count", count));
            if (!AaidBrid.isAaidBridNull(aaid)) {
                pw.println("AAID: " + StringUtil.dumpCompactBytesToString(aaid));
            }
            pw.println(StringUtil.dumpValue("branchSuffix", branchSuffix));
            if (xid != null) {
                pw.println(getDisplayXid());
                pw.println(StringUtil.dumpValue("xid.formatId:", xid.getFormatId()));
                pw.print(StringUtil.dumpBytesToString("xid.gtrid:", ByteBuffer.wrap(xid.getGlobalTransactionId()), true));
                pw.print(StringUtil.dumpBytesToString("xid.bqual:", ByteBuffer.wrap(xid.getBranchQualifier()), true));
            }
            if (!xbranchList.isEmpty()) {
                Iterator it = xbranchList.iterator();
                pw.println("xbranchList:");
                while (it.hasNext()) {
                    pw.println("    " + it.next());
                }
            }
        } catch (Exception ex) {
            pw.println("Exception during dump of DtpTct: " + ex);
        }
        return;
    }

    /*
     * super.release() is needed to avoid a recursive loop through the ra
     * wrapping method.
    */
    protected void superRelease() {
        super.release();
    }

    /*
     * Processes an indication received for one of this node's branches,
     * based on the current transaction state.
     * 
     * @param xbranch
     * the DtpXbranch instance the indication was received for
     * 
     * @param indType
     * the indication type (IndType)
     * 
     * @param heurStatus
     * the heuristic status (HeuristicType)
    */
    protected void passMsgToTx(
        DtpXbranch xbranch,
        int indType,
        int heurStatus
    ) {
        ra.traceFiner(className, "passMsgToTx", "entering method passMsgToTx for " + xbranch + StringUtil.lineSeparator + " indication is " + IndType.toString(indType) + "heuristic status is " + HeuristicType.toString(heurStatus) + "node state is " + TxState.toString(txState));
        // indType selects the event and txState the reaction. In TX_ACTIVE, count rises toward
        // xbranchList.size(). In later states it counts outstanding responses down, and reaching 0
        // means every branch answered: the waiting XA thread is woken through passMsgToXA or the
        // next step is enqueued.
        switch (indType) {
            case IndType.U_ABORT_IND:
                switch (txState) {
                    case TxState.TX_ACTIVE:
                        nodeToBeAborted = true;
                        if (xbranch.isClient()) {
                            DtpInternalMsgSpec intSpec = new DtpInternalMsgSpec();
                            // Branches of xtype XATMI_FAILURE_REPLY get the user buffer, tpurcode and return value
                            // RETVAL_DONE_FAILURE. Other branches get exception pending EIS_EXCEPT instead.
                            if (xbranch.getXtype() == Xtype.XATMI_FAILURE_REPLY) {
                                intSpec.setXatmiData(xbranch.ubuf);
                                intSpec.setTpurcode(xbranch.getTpurcode());
                                intSpec.setReturnValue(DtpMsgConstants.RETVAL_DONE_FAILURE);
                            } else {
                                intSpec.setExceptionPending(DtpMsgSpec.EIS_EXCEPT);
                            }
                            ra.traceFinest(className, "passMsgToTx", "Enqueue to ClientAgent SVCFAILURE");
                            xbranch.passMsgToInteraction(intSpec);
                        }
                        break;
                    case TxState.TX_PREPARING:
                        nodeToBeAborted = true;
                        if (xbranch.isClient()) {
                            // In TX_PREPARING the failing client branch also counts as the response to
                            // its prepare. The last response wakes the XA thread with XA_RBBASE.
                            decrementCount();
                            DtpInternalMsgSpec intSpec = new DtpInternalMsgSpec();
                            if (xbranch.getXtype() == Xtype.XATMI_FAILURE_REPLY) {
                                intSpec.setXatmiData(xbranch.ubuf);
                                intSpec.setTpurcode(xbranch.getTpurcode());
                                intSpec.setReturnValue(DtpMsgConstants.RETVAL_DONE_FAILURE);
                            } else {
                                intSpec.setExceptionPending(DtpMsgSpec.EIS_EXCEPT);
                            }
                            ra.traceFinest(className, "passMsgToTx", "Enqueue to ClientAgent SVCFAILURE");
                            xbranch.passMsgToInteraction(intSpec);
                            if (count == 0) {
                                passMsgToXA(XAException.XA_RBBASE);
                            }
                        }
                        break;
                    case TxState.TX_ABORTING:
                        // no action required
                        break;
                    default:
                        ra.logWarning(className, "passMsgToTx", " XATMI protocol error occurred." + "  Event = " + IndType.toString(indType) + "state = " + TxState.toString(txState));
                        passMsgToXA(XAException.XAER_PROTO);
                        break;
                }
                break;

            case IndType.P_ABORT_IND:
                switch (txState) {
                    case TxState.FINITO:
                    case TxState.TX_PREPARED:
                    case TxState.TX_ABORT_WDONE:
                        nodeToBeAborted = true;
                        break;
                    case TxState.TX_ACTIVE:
                        nodeToBeAborted = true;
                        // Only a server-side branch that is the node's sole branch triggers the
                        // rollback here. While an inbound service is still running, the rollback
                        // is deferred and the interaction is told instead. Otherwise it is
                        // propagated to the application server now.
                        if (!xbranch.isClient() && xbranchList.size() == 1) {
                            if (isInboundServiceInProgress()) {
                                ra.traceFine(className, "passMsgToTx", "Setting deferred rollback flag for " + this);
                                setDeferringRbToAppServer(true);
                                DtpInternalMsgSpec intSpec = new DtpInternalMsgSpec();
                                intSpec.setExceptionPending(DtpMsgSpec.EIS_EXCEPT);
                                xbranch.passMsgToInteraction(intSpec);
                            } else {
                                propRollbackToAppServer();
                            }
                        }
                        break;
                    case TxState.TX_PREPARING:
                        nodeToBeAborted = true;
                        if (xbranch.isClient()) {
                            decrementCount();
                            if (count == 0) {
                                passMsgToXA(XAException.XA_RBCOMMFAIL);
                            }
                        }
                        break;
                    case TxState.TX_ABORTING:
                        nodeToBeAborted = true;
                        decrementCount();
                        if (count == 0) {
                            // Only heuristic values NONE, MIX and HAZARD produce a status, mapped to
                            // success, XA_HEURMIX and XA_HEURHAZ.
                            switch (heurStatus) {
                                case HeuristicType.NONE:
                                    passMsgToXA(XAResource.XA_OK);
                                    break;
                                case HeuristicType.MIX:
                                    passMsgToXA(XAException.XA_HEURMIX);
                                    break;
                                case HeuristicType.HAZARD:
                                    passMsgToXA(XAException.XA_HEURHAZ);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;

            case IndType.PREPARE_IND:
                switch (txState) {
                    case TxState.FINITO:
                    case TxState.TX_ABORT_WDONE:
                        break;
                    case TxState.TX_ACTIVE:
                        // Prepare indications are ignored once the node is marked to be aborted.
                        // count then never reaches the branch total, and prepare is not enqueued.
                        if (!nodeToBeAborted) {
                            incrementCount();
                            ra.traceFiner(className, "passMsgToTx", "Prepare Indication " + "Received count = " + count + " node = " + getTableIndex());
                            if (count == xbranchList.size()) {
                                // all branches have indicated prepare
                                txState = TxState.TX_PREPARING;
                                // count is reset because TX_PREPARING counts ready responses down from
                                // the requests issued by the prepare.
                                setCount(0);
                                txEnqueueCommand(DtpXAResource.PREPARE);
                            }
                        }
                        break;
                    default:
                        ra.logWarning(className, "passMsgToTx", " XATMI protocol error occurred." + "  Event = " + IndType.toString(indType) + "state = " + TxState.toString(txState));
                        propRollbackToAppServer();
                        break;
                }
                break;

            case IndType.READY_IND:
                switch (txState) {
                    case TxState.TX_PREPARING:
                        decrementCount();
                        ra.traceFiner(className, "passMsgToTx", "Ready Received count = " + count);
                        // A node marked for abort reports XA_RBCOMMFAIL once every ready has
                        // arrived. Otherwise it moves to TX_PREPARED and either logs (two-phase) or
                        // commits at once (one-phase).
                        if ((count == 0) && nodeToBeAborted) {
                            passMsgToXA(XAException.XA_RBCOMMFAIL);
                        } else if ((count == 0) && (!nodeToBeAborted)) {
                            txState = TxState.TX_PREPARED;
                            if (!onePhase) {
                                // Test hook REC-003 pauses 20 seconds before the log is written,
                                // so the process can be terminated at this point to exercise
                                // recovery.
                                if (DtpResourceAdapter.DTPRA_TESTCASE != null && DtpResourceAdapter.DTPRA_TESTCASE.equalsIgnoreCase("REC-003")) {
                                    System.out.println(ra.getQualifiedLocalAdminName() + ": ** TEST REC-003 **");
                                    System.out.println(ra.getQualifiedLocalAdminName() + ": ** IN READY_IND PROCESSING **");
                                    System.out.println(ra.getQualifiedLocalAdminName() + ": ** TERMINATE NOW TO TEST RECOVERY **");
                                    System.out.println(ra.getQualifiedLocalAdminName() + ": ** SLEEPING FOR 20 SECONDS **");
                                    try {
                                        Thread.sleep(20000);
                                    } catch (Exception e) {
                                        // ignore
                                    }
                                    System.out.println(ra.getQualifiedLocalAdminName() + ": ** TEST CONTINUING **");
                                }
                                asyncLogTxForSuperior();

                            } else {
                                try {
                                    // TX_COMMITING is set before propCommit so that the commit-complete
                                    // indications it triggers are accepted; those are handled only
                                    // in TX_COMMITING and TX_RECOVERING.
                                    txState = TxState.TX_COMMITING;
                                    // for one phase commit
                                    propCommit();
                                } catch (Exception ex) {
                                    ra.logWarning(className, "passMsgToTx", " MACF state error occurred." + "  Event = " + IndType.toString(indType) + "state = " + TxState.toString(txState));
                                    passMsgToXA(XAException.XA_RBPROTO);
                                }
                            }
                        }
                        break;
                    default:
                        ra.logWarning(className, "passMsgToTx", " XATMI protocol error occurred." + "  Event = " + IndType.toString(indType) + "state = " + TxState.toString(txState));
                        passMsgToXA(XAException.XA_RBPROTO);
                        break;
                }
                break;

            case IndType.COMMIT_IND:
                switch (txState) {
                    case TxState.TX_PREPARED:
                    case TxState.TX_RECOVERING:
                        decrementCount();
                        ra.traceFiner(className, "passMsgToTx", "Commit Indication " + "Received count = " + count + " node = " + getTableIndex());
                        if (count == 0) {
                            // When every commit indication has arrived, the node moves to TX_COMMIT_WDONE
                            // and completion is enqueued. TX_COMMIT_WDONE is one of the two states done
                            // accepts.
                            txState = TxState.TX_COMMIT_WDONE;
                            txEnqueueCommand(DtpXAResource.COMMIT);
                        }
                        break;
                    default:
                        ra.logWarning(className, "passMsgToTx", " XATMI protocol error occurred." + "  Event = " + IndType.toString(indType) + "state = " + TxState.toString(txState));
                        break;
                }
                break;

            case IndType.COMMIT_COMPLETE_IND:
                switch (txState) {
                    case TxState.TX_COMMITING:
                    case TxState.TX_RECOVERING:
                        decrementCount();
                        if (count == 0) {
                            switch (heurStatus) {
                                case HeuristicType.NONE:
                                    if (DtpResourceAdapter.DTPRA_TESTCASE != null && DtpResourceAdapter.DTPRA_TESTCASE.equalsIgnoreCase("REC-004")) {
                                        if (txState == TxState.TX_COMMITING) {
                                            System.out.println(ra.getQualifiedLocalAdminName() + ": ** TEST REC-004 **");
                                            System.out.println(ra.getQualifiedLocalAdminName() + ": ** IN COMMIT_COMPLETE_IND PROCESSING **");
                                            System.out.println(ra.getQualifiedLocalAdminName() + ": ** TERMINATE NOW TO TEST RECOVERY **");
                                            System.out.println(ra.getQualifiedLocalAdminName() + ": ** SLEEPING FOR 20 SECONDS **");
                                            try {
                                                Thread.sleep(20000);
                                            } catch (Exception e) {
                                                // ignore
                                            }
                                            System.out.println(ra.getQualifiedLocalAdminName() + ": ** TEST CONTINUING **");
                                        }
                                    }
                                    passMsgToXA(XAResource.XA_OK);
                                    break;
                                case HeuristicType.MIX:
                                    passMsgToXA(XAException.XA_HEURMIX);
                                    break;
                                case HeuristicType.HAZARD:
                                    passMsgToXA(XAException.XA_HEURHAZ);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        ra.logWarning(className, "passMsgToTx", " XATMI protocol error occurred." + "  Event = " + IndType.toString(indType) + "state = " + TxState.toString(txState));
                        // An unexpected commit-complete reports XAER_PROTO and attempts a release.
                        // The release does nothing while branches remain.
                        passMsgToXA(XAException.XAER_PROTO);
                        release();
                        break;
                }
                break;

            case IndType.ROLLBACK_IND:
                switch (txState) {
                    case TxState.TX_ACTIVE:
                        incrementCount();
                        ra.traceFiner(className, "passMsgToTx", "Rollback ind count = " + count + " num branches = " + xbranchList.size());
                        // Rollback indications in TX_ACTIVE count up to the branch total. Only when
                        // every branch has rolled back is the rollback passed on, deferred while
                        // an inbound service is running.
                        if (xbranchList.size() == count) {
                            if (isInboundServiceInProgress()) {
                                setDeferringRbToAppServer(true);
                                DtpInternalMsgSpec intSpec = new DtpInternalMsgSpec();
                                intSpec.setExceptionPending(DtpMsgSpec.EIS_EXCEPT);
                                xbranch.passMsgToInteraction(intSpec);
                            } else {
                                propRollbackToAppServer();
                            }
                        }
                        break;
                    case TxState.TX_PREPARING:
                        decrementCount();
                        nodeToBeAborted = true;
                        // Only a client branch's last response wakes the XA thread, with
                        // XA_RBOTHER. callTct's prepare answers that status with done rather than
                        // rollback.
                        if (xbranch.isClient() && count == 0) {
                            passMsgToXA(XAException.XA_RBOTHER);
                        }
                        break;
                    case TxState.TX_PREPARED:
                        decrementCount();
                        if (count == 0) {
                            propRollbackToAppServer();
                        }
                        break;
                    case TxState.TX_RECOVERING:
                        decrementCount();
                        if (count == 0) {
                            propRollbackToAppServer();
                        }
                        break;
                    default:
                        ra.logWarning(className, "passMsgToTx", " XATMI protocol error occurred." + "  Event = " + IndType.toString(indType) + "state = " + TxState.toString(txState));
                        passMsgToXA(XAException.XAER_PROTO);
                        break;
                }
                break;

            case IndType.ROLLBACK_COMPLETE_IND:
                switch (txState) {
                    case TxState.FINITO:
                        // In FINITO this indication only attempts a release, which does nothing
                        // while branches remain.
                        release();
                        break;
                    case TxState.TX_ACTIVE:
                        // In TX_ACTIVE only server-side branches count down here, and the last one
                        // triggers the rollback.
                        if (!xbranch.isClient()) {
                            decrementCount();
                            if (count == 0) {
                                propRollbackToAppServer();
                            }
                        }
                        break;
                    case TxState.TX_PREPARING:
                        decrementCount();
                        nodeToBeAborted = true;
                        // In TX_PREPARING the rollback is propagated at once, without waiting for count
                        // to reach 0.
                        propRollbackToAppServer();
                        break;
                    case TxState.TX_ABORTING:
                    case TxState.TX_RECOVERING:
                        decrementCount();
                        if (count == 0) {
                            switch (heurStatus) {
                                case HeuristicType.NONE:
                                    passMsgToXA(XAResource.XA_OK);
                                    break;
                                case HeuristicType.MIX:
                                    passMsgToXA(XAException.XA_HEURMIX);
                                    break;
                                case HeuristicType.HAZARD:
                                    passMsgToXA(XAException.XA_HEURHAZ);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case TxState.TX_ABORT_WDONE:
                        break;
                    default:
                        ra.logWarning(className, "passMsgToTx", " XATMI protocol error occurred." + "  Event = " + IndType.toString(indType) + "state = " + TxState.toString(txState));
                        passMsgToXA(XAException.XA_RBPROTO);
                        break;
                }
                break;

            default:
                ra.logWarning(className, "passMsgToTx", "XATMI pass msg to tx protocol error occurred." + "  Event = " + IndType.toString(indType) + " state = " + TxState.toString(txState));
                passMsgToXA(XAException.XAER_PROTO);
                break;

        }

        return;

    }

    /**
     * Checks the most recently returned XA status on behalf of an indicated thread of control.
     * <p>
     * Not public - do not call from XATMI.
     * 
     * @param ex XA exception of the most recent failed XA invocation.
     * @param savedXid XID associated with this DtpTct instance.
     * @param tctRefId A reference instance number of this DtpTct instance.
    */
    protected synchronized void checkstatus(XAException ex, Xid savedXid, int tctRefId) {

        // This stays FINITO when the refId no longer matches, so a reused entry is never driven by its
        // new transaction's state. With FINITO, only XAER_RMFAIL and XAER_RMERR act, by
        // scheduling a completion work item for savedXid; every other code is logged as a bad
        // state.
        int txStateSave = TxState.FINITO;

        if (isRefStillValid(tctRefId)) {
            txStateSave = txState;
        } else {
            if (ra.checkTraceLevel(Level.FINE)) {
                ra.traceFine(className, "checkstatus", "DtpTct[refId=0x" + StringUtil.hexString(tctRefId, 8) + "] no longer exists.");
            }
        }
        // Any XAException thrown by callTct here is caught and dropped.
        try {
            switch (ex.errorCode) {
                case XAException.XAER_RMFAIL:
                case XAException.XAER_RMERR:
                    // In TX_PREPARING any listed failure aborts the branches. In TX_COMMIT_WDONE and TX_ABORT_WDONE done
                    // is sent with a heuristic chosen from the error code.
                    switch (txStateSave) {
                        case TxState.FINITO:
                            DtpInboundTxCompletionWork dtpInboundTxCompletionWork = new DtpInboundTxCompletionWork(savedXid, ra);
                            ra.scheduleWorkWithRetry(dtpInboundTxCompletionWork);
                            break;
                        case TxState.TX_PREPARING:
                            callTct(DtpXAResource.ABORT, false, HeuristicType.NONE);
                            break;
                        case TxState.TX_COMMIT_WDONE:
                            callTct(DtpXAResource.DONE, false, HeuristicType.HAZARD);
                            break;
                        case TxState.TX_ABORT_WDONE:
                            callTct(DtpXAResource.DONE, false, HeuristicType.NONE);
                            break;
                        default:
                            ra.logSevere(className, "checkstatus", "XA_BAD_STATE_ON_ERROR", new Object[] { TxState.toString(txStateSave), StringUtil.xaExceptionToString(ex.errorCode) });
                            break;
                    }
                    break;

                case XAException.XAER_INVAL:
                case XAException.XAER_NOTA:
                    switch (txStateSave) {
                        case TxState.TX_PREPARING:
                            callTct(DtpXAResource.ABORT, false, HeuristicType.NONE);
                            break;
                        case TxState.TX_COMMIT_WDONE:
                            callTct(DtpXAResource.DONE, false, HeuristicType.HAZARD);
                            break;
                        case TxState.TX_ABORT_WDONE:
                            callTct(DtpXAResource.DONE, false, HeuristicType.NONE);
                            break;
                        default:
                            ra.logSevere(className, "checkstatus", "XA_BAD_STATE_ON_ERROR", new Object[] { TxState.toString(txStateSave), StringUtil.xaExceptionToString(ex.errorCode) });
                            break;
                    }
                    break;

                case XAException.XA_HEURMIX:
                    switch (txStateSave) {
                        case TxState.TX_COMMIT_WDONE:
                        case TxState.TX_ABORT_WDONE:
                            callTct(DtpXAResource.DONE, false, HeuristicType.MIX);
                            break;
                        default:
                            ra.logSevere(className, "checkstatus", "XA_BAD_STATE_ON_ERROR", new Object[] { TxState.toString(txStateSave), StringUtil.xaExceptionToString(ex.errorCode) });
                            break;
                    }
                    break;

                // The heuristic passed to done is NONE when the reported outcome matches the
                // direction the node took, and MIX when it contradicts it. TX_COMMIT_WDONE is reached after
                // commit indications and TX_ABORT_WDONE through propRollbackToAppServer. So a heuristic
                // rollback gives MIX in TX_COMMIT_WDONE and NONE in TX_ABORT_WDONE, and XA_HEURCOM gives the
                // reverse.
                case XAException.XA_HEURRB:
                    switch (txStateSave) {
                        case TxState.TX_COMMIT_WDONE:
                            callTct(DtpXAResource.DONE, false, HeuristicType.MIX);
                            break;
                        case TxState.TX_ABORT_WDONE:
                            callTct(DtpXAResource.DONE, false, HeuristicType.NONE);
                            break;
                        default:
                            ra.logSevere(className, "checkstatus", "XA_BAD_STATE_ON_ERROR", new Object[] { TxState.toString(txStateSave), StringUtil.xaExceptionToString(ex.errorCode) });
                            break;
                    }
                    break;

                case XAException.XA_HEURCOM:
                    switch (txStateSave) {
                        case TxState.TX_COMMIT_WDONE:
                            callTct(DtpXAResource.DONE, false, HeuristicType.NONE);
                            break;
                        case TxState.TX_ABORT_WDONE:
                            callTct(DtpXAResource.DONE, false, HeuristicType.MIX);
                            break;
                        default:
                            ra.logSevere(className, "checkstatus", "XA_BAD_STATE_ON_ERROR", new Object[] { TxState.toString(txStateSave), StringUtil.xaExceptionToString(ex.errorCode) });
                            break;
                    }
                    break;

                case XAException.XA_HEURHAZ:
                    switch (txStateSave) {
                        case TxState.TX_COMMIT_WDONE:
                        case TxState.TX_ABORT_WDONE:
                            callTct(DtpXAResource.DONE, false, HeuristicType.HAZARD);
                            break;
                        default:
                            ra.logSevere(className, "checkstatus", "XA_BAD_STATE_ON_ERROR", new Object[] { TxState.toString(txStateSave), StringUtil.xaExceptionToString(ex.errorCode) });
                            break;
                    }
                    break;

                case XAException.XA_RBBASE:
                case XAException.XA_RBCOMMFAIL:
                case XAException.XA_RBDEADLOCK:
                case XAException.XA_RBINTEGRITY:
                case XAException.XA_RBOTHER:
                case XAException.XA_RBPROTO:
                case XAException.XA_RBTIMEOUT:
                case XAException.XA_RBTRANSIENT:
                    switch (txStateSave) {
                        case TxState.TX_PREPARING:
                            callTct(DtpXAResource.ABORT, false, HeuristicType.NONE);
                            break;
                        case TxState.TX_COMMIT_WDONE:
                            callTct(DtpXAResource.DONE, false, HeuristicType.MIX);
                            break;
                        case TxState.TX_ABORT_WDONE:
                            callTct(DtpXAResource.DONE, false, HeuristicType.NONE);
                            break;
                        default:
                            ra.logSevere(className, "checkstatus", "XA_BAD_STATE_ON_ERROR", new Object[] { TxState.toString(txStateSave), StringUtil.xaExceptionToString(ex.errorCode) });
                            break;
                    }
                    break;
                default:
                    ra.logSevere(className, "checkstatus", "XA_BAD_STATE_ON_ERROR", new Object[] { TxState.toString(txStateSave), StringUtil.xaExceptionToString(ex.errorCode) });
                    break;
            }
        } catch (XAException e) {
            // ignored
        }

        return;

    }

    /**
     * Calls callTct, first checking whether the DtpTct instance for the
     * specified refId is still valid.
     * <p>
     * Not public - do not call from XATMI.
     * 
     * @param tctRefId the reference instance number of this DtpTct instance
     * 
     * @exception XAException as thrown by callTct
    */
    protected synchronized void callTct(
        int macfFunction,
        boolean onePhase,
        int heuristic,
        int tctRefId
    ) throws XAException {
        if (isRefStillValid(tctRefId)) {
            callTct(macfFunction, onePhase, heuristic);
        } else {
            if (ra.checkTraceLevel(Level.FINE)) {
                ra.traceFine(className, "callTct", "DtpTct[refId=0x" + StringUtil.hexString(tctRefId, 8) + "] no longer exists; " + "macfFunction = " + getFunc(macfFunction) + "onePhase = " + onePhase);
            }
        }
        return;
    }

    /**
     * Performs the indicated MACF management function for this node,
     * propagating it to the branches in xbranchList and, where responses
     * are expected, waiting for them.
     * <p>
     * Not public - do not call from XATMI.
     * 
     * @param macfFunction The MACF management function.
     * 
     * @param onePhase The one-phase flag.
     * 
     * @param heuristic The heuristic decision for this transaction.
     * 
     * @exception XAException if the function fails; the error code
     * describes the failure
    */
    public void callTct(
        int macfFunction,
        boolean onePhase,
        int heuristic
    ) throws XAException {
        // reset the retStatus field to NoStatus
        retStatus = NOSTATUS;

        // Captured up front because release() may hand this entry back to tctTable for reuse,
        // where reInitialize clears xid. The log messages after release() still need the XID.
        String savedXid = getDisplayXid();
        // macfFunction values match getFunc: PREPARE, COMMIT, ROLLBACK, ABORT and DONE. RECOVER
        // and any other value fall to default and do nothing.
        switch (macfFunction) {

            case DtpXAResource.PREPARE:

                // Prepare is accepted only in TX_ACTIVE. Any other state
                // rolls back, releases and reports XA_RBPROTO.
                if (txState != TxState.TX_ACTIVE) {
                    ra.logSevere(className, "callTct", "in prepare wrong state detected, should be TX_ACTIVE is " + TxState.toString(txState) + " " + savedXid);

                    nodeToBeAborted = true;
                    propRollback();
                    txState = TxState.FINITO;
                    release();
                    throw new XAException(XAException.XA_RBPROTO);

                }

                // A node already marked for abort answers prepare with XA_RBROLLBACK. Its
                // branches, if any, are rolled back first.
                if (nodeToBeAborted) {

                    if (xbranchList.size() != 0) {

                        propRollback();

                        ra.logInfo(className, "callTct", "Prepare issued by Application  server but node is aborting  " + savedXid + StringUtil.lineSeparator + "throwing XAException.XA_RBROLLBACK");

                        txState = TxState.FINITO;
                        release();
                        throw new XAException(XAException.XA_RBROLLBACK);
                    } else {

                        ra.logInfo(className, "callTct", "Prepare issued by Application  server but node is aborting  " + savedXid + StringUtil.lineSeparator + "throwing XAException.XA_RBROLLBACK");

                        txState = TxState.FINITO;
                        release();
                        throw new XAException(XAException.XA_RBROLLBACK);
                    }
                }

                // TX_PREPARING is set before the requests go out because passMsgToTx accepts ready
                // indications only in TX_PREPARING.
                txState = TxState.TX_PREPARING;

                if (DtpResourceAdapter.DTPRA_TESTCASE != null
                    && DtpResourceAdapter.DTPRA_TESTCASE.equalsIgnoreCase("PABT-001")
                    && ra.getQualifiedLocalAdminName().equals("dtpra")) {
                    System.out.println(ra.getQualifiedLocalAdminName() + ": ** TEST PABT-001 **");
                    System.out.println(ra.getQualifiedLocalAdminName() + ": ** IN TX_PREPARING **");
                    System.out.println(ra.getQualifiedLocalAdminName() + ": ** SLEEPING FOR 20 SECONDS **");
                    try {
                        Thread.sleep(20000);
                    } catch (Exception e) {
                        // ignore
                    }
                    System.out.println(ra.getQualifiedLocalAdminName() + ": ** TEST CONTINUING **");
                }

                // Waits only when some branch is expected to answer. A prepare failure recorded by
                // iterateXbranch is already in retStatus.
                if (propPrepare() > 0) {

                    waitForMsg(0);

                }

                if (retStatus != XAResource.XA_OK) {

                    // The status is copied before release() because a reused entry is
                    // reinitialized, which resets retStatus to NOSTATUS.
                    int saveRetStatus;

                    if (xbranchList.isEmpty()) {

                        txState = TxState.FINITO;
                        saveRetStatus = retStatus;
                        release();
                    } else {

                        // XA_RBOTHER is the status a client rollback indication posts in TX_PREPARING,
                        // meaning the branches have already rolled back. Only done is sent to
                        // them.
                        if (retStatus == XAException.XA_RBOTHER) {

                            propDone(HeuristicType.NONE);

                        } else {

                            propRollback();
                        }
                        txState = TxState.FINITO;
                        saveRetStatus = retStatus;
                        release();
                    }
                    ra.logInfo(className, "callTct", new StringBuilder().append("Error ").append(saveRetStatus).append(" encountered in").append(" Processing Prepare request, ").append(" node is aborting ").append(" ").append(savedXid).toString());

                    throw new XAException(saveRetStatus);
                }

                break;

            case DtpXAResource.COMMIT:

                ra.traceFiner(className, "callTct", "The tct " + this + " for commit state is " + TxState.toString(txState) + " one Phase is " + onePhase);

                // setting the onePhase flag
                this.onePhase = onePhase;

                if (onePhase) {

                    // For one-phase commit the abort check comes before the state check. An
                    // aborting node therefore gets XA_RBROLLBACK even outside TX_ACTIVE.
                    if (nodeToBeAborted) {

                        if (xbranchList.size() != 0) {

                            propRollback();
                            ra.logInfo(className, "callTct", "Commit issued by Application  server but node is aborting  " + savedXid + StringUtil.lineSeparator + "throwing XAException.XA_RBROLLBACK");

                            txState = TxState.FINITO;
                            release();
                            throw new XAException(XAException.XA_RBROLLBACK);

                        } else {

                            ra.logInfo(className, "callTct", "Commit issued by Application  server but node is aborting  " + savedXid + StringUtil.lineSeparator + "throwing XAException.XA_RBROLLBACK");
                            txState = TxState.FINITO;
                            release();
                            throw new XAException(XAException.XA_RBROLLBACK);
                        }
                    }
                    // a one-phase commit is only valid in the active state
                    if (txState != TxState.TX_ACTIVE) {

                        ra.logSevere(className, "COMMIT", "in commit(onePhase) wrong state detected, should be TX_ACTIVE is " + TxState.toString(txState) + " " + savedXid);

                        propRollback();
                        txState = TxState.FINITO;
                        release();
                        throw new XAException(XAException.XA_RBPROTO);

                    }

                    // Any exception while preparing becomes XAER_RMFAIL after the entry is
                    // released.
                    try {

                        txState = TxState.TX_PREPARING;

                        // With no branches there is nothing to prepare, so success is set
                        // directly. count is reset because prepare counts requests up from 0.
                        if (!xbranchList.isEmpty()) {
                            setCount(0);
                            if (propPrepare() > 0) {

                                waitForMsg(0);

                            } else retStatus = XAResource.XA_OK;

                        } else retStatus = XAResource.XA_OK;

                    } catch (Exception ex) {
                        ra.traceFiner(className, "callTct", "onePhase attempted but macf state error occurred");
                        txState = TxState.FINITO;
                        release();
                        throw new XAException(XAException.XAER_RMFAIL);

                    }

                    // The state goes to FINITO before the outcome is examined. When branches remain and
                    // release() does nothing, removeXbranch can then release the entry after the
                    // last branch is removed.
                    txState = TxState.FINITO;

                    if (retStatus != XAResource.XA_OK) {
                        int saveRetStatus = retStatus;

                        if (xbranchList.isEmpty()) {

                            release();
                        } else {

                            propRollback();
                            waitForMsg(0);

                        }

                        ra.logInfo(className, "callTct", "Commit(one-phase) issued by Application  server but error encountered node is aborting  " + savedXid);

                        throw new XAException(saveRetStatus);

                    } else {

                        if (xbranchList.isEmpty()) {

                            release();
                        }
                        return;
                    }
                } else {
                    // In two-phase commit, FINITO and TX_ABORT_WDONE mean the outcome is already settled,
                    // and the call returns quietly. In TX_PREPARING the commit is sent without waiting
                    // and the state moves to TX_PREPARED. In TX_PREPARED or TX_RECOVERING the state moves to TX_COMMITING, the commit
                    // is sent and the thread waits for the result.
                    switch (txState) {
                        case TxState.FINITO:
                        case TxState.TX_ABORT_WDONE:

                            break;
                        case TxState.TX_PREPARING:

                            txState = TxState.TX_PREPARED;
                            // do not propagate the commit if the node is
                            // already being aborted
                            if (nodeToBeAborted) {

                                // An aborting node does not propagate the commit; the rollback
                                // goes to the application server instead.
                                propRollbackToAppServer();
                                return;

                            }
                            propCommit();

                            break;
                        case TxState.TX_PREPARED:

                            txState = TxState.TX_COMMITING;

                            if (DtpResourceAdapter.DTPRA_TESTCASE != null
                                && DtpResourceAdapter.DTPRA_TESTCASE.equalsIgnoreCase("REC-001")) {
                                System.out.println(ra.getQualifiedLocalAdminName() + ": ** TEST REC-001 **");
                                System.out.println(ra.getQualifiedLocalAdminName() + ": ** IN COMMIT PROCESSING **");
                                System.out.println(ra.getQualifiedLocalAdminName() + ": ** TERMINATE NOW TO TEST RECOVERY **");
                                System.out.println(ra.getQualifiedLocalAdminName() + ": ** SLEEPING FOR 20 SECONDS **");
                                try {
                                    Thread.sleep(20000);
                                } catch (Exception e) {
                                    // ignore
                                }
                                System.out.println(ra.getQualifiedLocalAdminName() + ": ** TEST CONTINUING **");
                            }

                            if (propCommit() > 0) {

                                waitForMsg(0);

                            } else {

                                retStatus = XAResource.XA_OK;

                            }

                            txState = TxState.FINITO;

                            if (retStatus != XAResource.XA_OK) {
                                int saveRetStatus = retStatus;

                                if (xbranchList.isEmpty()) {

                                    release();
                                }

                                ra.logInfo(className, "callTct", "Commit issued by Application  server but error encountered node is aborting  " + savedXid);

                                throw new XAException(saveRetStatus);

                            } else {

                                if (xbranchList.isEmpty()) {
                                    release();
                                }

                            }

                            if (DtpResourceAdapter.DTPRA_TESTCASE != null
                                && DtpResourceAdapter.DTPRA_TESTCASE.equalsIgnoreCase("REC-005")) {
                                System.out.println(ra.getQualifiedLocalAdminName() + ": ** TEST REC-005 **");
                                System.out.println(ra.getQualifiedLocalAdminName() + ": ** END OF COMMIT PROCESSING **");
                                System.out.println(ra.getQualifiedLocalAdminName() + ": ** TERMINATE NOW TO TEST RECOVERY **");
                                System.out.println(ra.getQualifiedLocalAdminName() + ": ** SLEEPING FOR 20 SECONDS **");
                                try {
                                    Thread.sleep(20000);
                                } catch (Exception e) {
                                    // ignore
                                }
                                System.out.println(ra.getQualifiedLocalAdminName() + ": ** TEST CONTINUING **");
                            }

                            break;

                        case TxState.TX_COMMITING:
                            // A commit arriving while already in TX_COMMITING is rejected with
                            // XAER_PROTO, and the state is left unchanged.
                            ra.logWarning(className, "callTct", "Commit received in state TX_COMMITING is ignored for " + savedXid);

                            throw new XAException(XAException.XAER_PROTO);

                        case TxState.TX_RECOVERING:
                            txState = TxState.TX_COMMITING;
                            if (propCommit() > 0) {

                                waitForMsg(0);

                            } else {

                                retStatus = XAResource.XA_OK;

                            }

                            txState = TxState.FINITO;

                            if (retStatus != XAResource.XA_OK) {
                                int saveRetStatus = retStatus;

                                if (xbranchList.isEmpty()) {

                                    release();
                                }

                                ra.logInfo(className, "callTct", "Commit issued by Application  server but error encountered node is aborting  " + savedXid);

                                throw new XAException(saveRetStatus);

                            } else {

                                if (xbranchList.isEmpty()) {
                                    release();
                                }

                            }

                            break;

                        default:
                            ra.logSevere(className, "COMMIT", "in commit wrong state detected, state is" + TxState.toString(txState) + " " + savedXid);
                            propRollback();
                            txState = TxState.FINITO;
                            release();
                            throw new XAException(XAException.XAER_RMFAIL);

                    }
                }
                break;

            case DtpXAResource.ROLLBACK:

                // Rollback in FINITO only aborts any remaining branches and then releases.
                if (txState == TxState.FINITO) {

                    if (xbranchList.size() != 0) {

                        propAbort();

                    }
                    release();

                } else if (xbranchList.size() != 0 && !nodeAborted) {
                    // TX_ABORTING with count 0 lets the rollback indications count down to the status
                    // that wakes this thread.
                    txState = TxState.TX_ABORTING;
                    setCount(0);

                    // No branch accepted the rollback request, so no response will come. The
                    // result is decided here from nodeHeuristic.
                    if (propRollback() == 0) {
                        txState = TxState.FINITO;
                        if (nodeHeuristic != HeuristicType.NONE) {
                            ra.logInfo(className, "callTct", "Rollback issued by Application  server, Hazard reported  " + savedXid);
                            throw new XAException(XAException.XA_HEURHAZ);
                        }
                        release();

                    } else {

                        waitForMsg(0);

                        txState = TxState.FINITO;
                        if (retStatus != XAResource.XA_OK) {
                            int saveRetStatus = retStatus;

                            if (xbranchList.isEmpty()) {
                                release();
                            }
                            ra.logInfo(className, "callTct", "Rollback issued by Application  server, error reported  " + savedXid);
                            throw new XAException(saveRetStatus);
                        }

                        if (xbranchList.isEmpty()) {
                            release();
                        }

                    }

                } else {
                    // Either no branches remain or the node is already aborted, so there is
                    // nothing to wait for. The entry is released, and only a recorded node
                    // heuristic is reported.
                    txState = TxState.FINITO;
                    release();
                    if (nodeHeuristic != HeuristicType.NONE) {
                        ra.logInfo(className, "callTct", "Rollback issued by Application  server, Hazard reported  " + savedXid);
                        throw new XAException(XAException.XA_HEURHAZ);
                    } else {
                        return;
                    }
                }

                break;

            case DtpXAResource.ABORT:

                // Abort acts only in TX_PREPARING; in any other state it is ignored.
                if (txState == TxState.TX_PREPARING) {
                    txState = TxState.FINITO;
                    propAbort();
                }

                break;

            case DtpXAResource.DONE:

                switch (txState) {

                    case TxState.TX_COMMIT_WDONE:
                    case TxState.TX_ABORT_WDONE:

                        // Done is accepted only in TX_COMMIT_WDONE and TX_ABORT_WDONE. An aborting node aborts its
                        // branches and releases instead of sending done.
                        txState = TxState.FINITO;
                        if (nodeToBeAborted) {

                            propAbort();
                            release();

                        } else {

                            propDone(heuristic);

                        }
                        break;
                    default:
                        ra.logSevere(className, "DONE", "in done wrong state detected, state is" + TxState.toString(txState) + " " + savedXid);

                        // In any other state the node is marked for abort and XAER_RMFAIL is
                        // thrown, without a release.
                        nodeToBeAborted = true;
                        txState = TxState.FINITO;
                        throw new XAException(XAException.XAER_RMFAIL);

                }

                break;

            default:

                break;

        }

        return;

    }

    /**
     * Propagate the prepare event.
     * <p>
     * Not public - do not call from XATMI.
     * 
     * @return the number of responses expected from the branches
    */
    private int propPrepare() {

        return iterateXbranch(DtpXAResource.PREPARE, HeuristicType.NONE);

    }

    /**
     * Propagate the commit event.
     * <p>
     * Not public - do not call from XATMI.
     * 
     * @return the number of responses expected from the branches
    */
    private int propCommit() {

        // count starts from 0 so that it equals the number of commit requests issued.
        setCount(0);
        return iterateXbranch(DtpXAResource.COMMIT, HeuristicType.NONE);

    }

    /**
     * Propagate the done event.
     *
     * @param heuristic The heuristic decision that has been reached for
     * this transaction.
    */
    private void propDone(int heuristic) {

        iterateXbranch(DtpXAResource.DONE, heuristic);

    }

    /**
     * Propagate the rollback event.
     *
     * @return      the number of responses expected from the branches
     */
    private int propRollback() {

        // nodeAborted is shared with propAbort, so the node is rolled back or aborted at most
        // once. Once it is set, addXbranch also refuses new branches.
        if (nodeAborted) return 0;

        nodeAborted = true;
        return iterateXbranch(DtpXAResource.ROLLBACK, HeuristicType.NONE);

    }

    /**
     * Propagate the abort event.
     */
    private void propAbort() {

        // Skipped if propRollback or propAbort has already run for this node.
        if (nodeAborted) return;

        nodeAborted = true;

        iterateXbranch(DtpXAResource.ABORT, HeuristicType.NONE);

    }

    /**
     * Propagate the recover event.
     */
    private void propRecover() {

        iterateXbranch(DtpXAResource.RECOVER, HeuristicType.NONE);

    }

    /**
     * Walks the xbranch list for this node and issues the request for the
     * indicated MACF function on each branch that is in use.
     *
     * @param macfFunction the MACF management function
     * @param heuristic the heuristic decision, used by the done function
     * @return      the number of responses expected from the branches
     */
    private int iterateXbranch(int macfFunction, int heuristic) {

        // A snapshot array is walked so that branches added to or removed from xbranchList during
        // the loop do not disturb iteration. Each branch stays locked while its in-use flag is
        // tested and its request issued.
        DtpXbranch[] xbranches = (DtpXbranch[]) xbranchList.toArray(new DtpXbranch[0]);

        int brCount = 0;
        int responseCount = 0;

        DtpXbranch xbranch;

        ra.traceFiner(className, "iterateXbranch", "Entering iterateXbranch " + getFunc(macfFunction));

        for (int i = 0; i < xbranches.length; i++) {
            xbranch = xbranches[i];
            try {
                synchronized (xbranch) {
                    if (xbranch.isInUse()) {
                        switch (macfFunction) {
                            case DtpXAResource.PREPARE:
                                xbranch.prepareReq();
                                // Every request that expects a response raises count, and
                                // passMsgToTx counts it back down as indications arrive. Example:
                                // three in-use branches give count 3 and a return of 3.
                                incrementCount();
                                responseCount++;
                                break;
                            case DtpXAResource.COMMIT:
                                xbranch.commitReq();
                                incrementCount();
                                responseCount++;
                                break;
                            case DtpXAResource.ROLLBACK:

                                if (!xbranch.isAborted()) {

                                    // Only a branch that accepted the rollback request (GOOD_STATUS)
                                    // is counted and marked aborted. A later rollback on this node
                                    // skips it, and no response is awaited from a branch that
                                    // refused.
                                    if (xbranch.rollbackReq() == DtpXbranch.GOOD_STATUS) {

                                        incrementCount();
                                        // the branch is not rolled back again
                                        xbranch.setAborted(true);
                                        responseCount++;
                                    }
                                }

                                break;
                            case DtpXAResource.RECOVER:
                                // Recover counts down instead of up. restartTrans presets count to
                                // the branch total, and each branch whose restart returns false is
                                // taken off that total.
                                if (!xbranch.restartTppm()) {

                                    decrementCount();

                                }

                                break;
                            case DtpXAResource.ABORT:

                                if (!xbranch.isAborted()) {
                                    // Abort requests are not counted, so no response is awaited
                                    // for them.
                                    xbranch.abortReq(null, PduType.p_tp_abort_rollback_ri);
                                }
                                break;

                            case DtpXAResource.DONE:
                                xbranch.setHeuristic(heuristic);
                                xbranch.doneReq();
                                break;
                            default:
                                break;
                        }
                        brCount++;
                    }
                }
            } catch (javax.resource.spi.IllegalStateException ex) {
                // A branch in an illegal state is skipped and not counted. During prepare the
                // failure is recorded as XA_RBPROTO so that callTct reports it.
                if (macfFunction == DtpXAResource.PREPARE) {
                    retStatus = XAException.XA_RBPROTO;
                }
            }
        }

        ra.traceFiner(className, "iterateXbranch", brCount + " " + getFunc(macfFunction) + " request(s) have been processed for node " + this);
        if (responseCount > 0) {
            ra.traceFiner(className, "iterateXbranch", responseCount + " " + getFunc(macfFunction) + " response(s) expected from remote system for node " + this);
        }
        return responseCount;

    }

    /**
     * Stores a status and wakes the XA thread waiting in waitForMsg.
     *
     * @param      status the return code
    */
    protected synchronized void passMsgToXA(int status) {

        // notifyAll wakes every thread waiting in waitForMsg on this monitor. The status stays in
        // retStatus until the next reset to NOSTATUS.
        retStatus = status;

        ra.traceFinest(className, "passMsgToXA", "waking XA thread for " + this + " status is " + retStatus);
        notifyAll();

    }

    /**
     * Waits until a status has been passed by passMsgToXA, unless one
     * is already present. If no status arrives, the status is set to XA_RBTIMEOUT.
     * <p>
     * Not public - do not call from XATMI.
     * 
     * @param executionTimeout the wait timeout in milliseconds; 0 waits indefinitely
     * 
     * @return      the status
    */
    protected synchronized int waitForMsg(int executionTimeout) {

        // The status is checked before waiting because passMsgToXA can run between sending the
        // requests and this call. Both methods hold this monitor, so a status posted first is
        // returned at once instead of being lost. There is a single wait with no loop, so a
        // wake-up or interrupt that arrives without a status ends in status XA_RBTIMEOUT.
        if (retStatus == NOSTATUS) {
            try {
                ra.traceFinest(className, "waitForMsg", "this thread suspended for " + this);
                wait(executionTimeout);
                ra.traceFinest(className, "waitForMsg", "this thread resumed for " + this + " status is " + retStatus);
            } catch (InterruptedException ie) {
                ra.traceFinest(className, "waitForMsg", "interruptedException, status is " + retStatus);
            }

            if (retStatus == NOSTATUS) {
                ra.traceFiner(className, "waitForMsg", "waiting for XA response timed out");
                String message = StringUtil.getMessage("RESPONSE_TIMEOUT");

                retStatus = XAException.XA_RBTIMEOUT;
                ra.logSevere(className, "tct waitForMsg", message);
            }
        }

        ra.traceFinest(className, "waitForMsg", "returning retStatus = " + retStatus);
        return retStatus;

    }

    /**
     * Restarts the transaction branches of a subordinate node.
    */
    protected synchronized void restartTrans() {

        if (!isSuperior()) {

            // Only subordinates restart branches. count starts at the branch total, and recover
            // takes one off for each branch whose restart fails.
            setCount(xbranchList.size());

            propRecover();

        }

    }

    /**
     * Links a DtpXbranch instance to this DtpTct instance.
     * Each DtpXbranch instance has an associated suffix value.
     * <p>
     * Not public - do not call from XATMI.
     * 
     * @param  xbranch the DtpXbranch instance to be linked
     * 
     * @return  the new suffix value for this xbranch
     * 
     * @throws ResourceAdapterInternalException if a rollback is already in progress
    */
    public synchronized int addXbranch(DtpXbranch xbranch) throws ResourceAdapterInternalException {

        assert !xbranchList.contains(xbranch) :"xbranchList already contains "+ xbranch;

        // No branch may join a node that is aborting or has aborted.
        if (nodeToBeAborted || nodeAborted) {
            throw new ResourceAdapterInternalException("already rolling back");
        } else {
            // increment, add to list and return the suffix
            branchSuffix++;
            xbranchList.add(xbranch);
            // Suffixes start at 1 after reInitialize and are not reused while the entry lives.
            // Three additions return 1, 2 and 3 even if the first branch is removed in between.
            return branchSuffix;
        }
    }

    /**
     * Unlinks a DtpXbranch instance from this DtpTct instance.
     * <p>
     * Not public - do not call from XATMI.
     * 
     * @param xbranch the DtpXbranch instance to be unlinked
    */
    public synchronized void removeXbranch(DtpXbranch xbranch) {

        boolean found = xbranchList.remove(xbranch);
        assert found :"xbranchList does not contain "+ xbranch;

        // If no more branches, release to tctTable.
        if (xbranchList.isEmpty() && txState == TxState.FINITO) {
            // This is where the entry is released on the callTct paths that set txState to FINITO but
            // skip release while branches remain. A branch removed while the state is not FINITO leaves
            // the entry in place.
            release();
        }
    }

    /**
     * Releases this DtpTct instance once it has no branches left: through
     * the transaction logger if a log entry exists, otherwise directly
     * to the tctTable.
     * <p>
     * Not public - do not call from XATMI.
    */
    @Override
    public void release() {

        // Does nothing while xbranchList is not empty.
        if (!xbranchList.isEmpty()) {
            if (ra.checkTraceLevel(Level.FINER)) {
                ra.traceFiner(
                    className,
                    "release",
                    "xbranchList is not empty, cannot release tct" + this);
            }
            return;
        }

        // With a log entry, the release goes through the transaction logger and dtpTlog is
        // cleared, so a later release goes straight to tctTable.
        if (dtpTlog != null) {
            ra.enqueueToTransactionLogger(DtpTransactionLoggerQueueItem.FORGET_PREPARE_RECORD, dtpTlog);
            dtpTlog = null;
        } else {
            ra.tctTable.release(this);
        }
        return;
    }

    /**
     * Formats the XID to a convenient string, suitable for display.
     * <p>
     * Not public - do not call from XATMI.
     * 
     * @return the formatted XID
    */
    protected String getDisplayXid() {
        return "XID: " +  DtpXid.xidToCompactString(xid);
    }

    /**
     * Converts the MACF management function to a corresponding display string.
     * <p>
     * Not public - do not call from XATMI.
     * 
     * @param  function the MACF management function
     * @return      the corresponding display string for the
     * indicated MACF management function
    */
    public static String getFunc(int function) {
        String str = "";
        switch (function) {

            case DtpXAResource.PREPARE:
                str = "PREPARE";
                break;

            case DtpXAResource.COMMIT:
                str = "COMMIT";
                break;

            case DtpXAResource.ROLLBACK:
                str = "ROLLBACK";
                break;

            case DtpXAResource.RECOVER:
                str = "RECOVER";
                break;

            case DtpXAResource.ABORT:
                str = "ABORT";
                break;

            case DtpXAResource.DONE:
                str = "DONE";
                break;

            default:
                str = " INVALID";
                break;
        }

        return str;

    }

    /**
     * Tests the deferred rollback flag setting.
     *
     * @return True if the deferred rollback flag is enabled,
     * otherwise false
    */
    protected boolean isDeferringRbToAppServer() {
        return deferringRbToAppServer;
    }

    /** 
     * Sets the deferred rollback flag: when enabled, a rollback is
     * deferred until the inbound service in progress has completed.
     * <p>
     * Not public - do not call from XATMI.
     * 
     * @param deferringRbToAppServer the new deferred rollback flag setting: true for enabled,
     * otherwise false
    */
    protected void setDeferringRbToAppServer(boolean deferringRbToAppServer) {
        this.deferringRbToAppServer = deferringRbToAppServer;
    }

    /**
     * Tests the inbound service indicator.
     *
     * @return True if an inbound service is in progress for this DtpTct
     * instance, otherwise false
    */
    protected boolean isInboundServiceInProgress() {
        return inboundServiceInProgress;
    }

    /**
     * Declares whether an inbound service is in progress for this
     * DtpTct instance.
     *
     * @param inboundServiceInProgress true if an inbound service is in progress
    */
    protected void setInboundServiceInProgress(boolean inboundServiceInProgress) {
        this.inboundServiceInProgress = inboundServiceInProgress;
    }

}
