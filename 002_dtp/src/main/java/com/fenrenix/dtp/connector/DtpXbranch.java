/*
 * Holds one dialogue branch as a reusable table entry and drives it through a numbered state field
 * (macfState) plus two groups of boolean flags. Local requests (callConnReq, sendDataReq,
 * replyReq, abortReq, prepareReq, commitReq, rollbackReq, doneReq, bdRsp) and inbound PDUs
 * (processInputNewDial for a new dialogue, processInputData for everything after) both read and
 * change that shared state and enqueue encoded PDUs with enqueueToMio on the branch's MCI.
 * Outcomes go to the linked DtpInteraction, to a worker scheduled on the work manager, or to the
 * DtpTct through passMsgToTx. An illegal combination goes through macfStateErr, which runs
 * macfProtErr to abort the dialogue and then throws IllegalStateException. When the state is back
 * at MACF_ST0 or MACF_ST1, cleanupMacf detaches the branch from its TCT and releases the entry,
 * and reInitialize resets it for its next use.
 */
package com.fenrenix.dtp.connector;

import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.resource.spi.work.ExecutionContext;
import javax.resource.spi.work.WorkAdapter;
import javax.resource.spi.work.WorkEvent;
import javax.resource.spi.work.WorkException;

/**
 * getRefId from ReusableTableEntry is this branch's own tp id in the encode calls, while
 * remote_tp_id holds the peer's; isInUse gates the id matches, and super.release in cleanupMacf
 * hands the entry back to its table.
 */
public class DtpXbranch extends ReusableTableEntry {
  private static final String className = "DtpXbranch";
  /**
   * Receives DtpInternalMsgSpec results through passMsgToInteraction; while it is null those
   * results are only traced at finest level and dropped.
   */
  private DtpInteraction interaction;
  /**
   * Channel that every outbound PDU here is enqueued on. Paths that end a dialogue set it to null
   * after their last enqueue; the retry TimerTask in processInputData copies it when created, so a
   * later null does not affect the delayed abort.
   */
  private DtpMci mci;
  /**
   * Non-null only for a transactional branch. It is set by addbrsb, processInputNewDial and
   * setRecoverInfo, receives the passMsgToTx notifications, and is unlinked and cleared by
   * cleanupMacf. Null selects the NOTRAN path in passMsgToWorker and the branch-count decrement in
   * cleanupMacf.
   */
  private DtpTct tct;
  /**
   * Owning managed connection: it supplies the user name and the TCT for outbound dialogues,
   * counts non-transactional branches, and hears of failures through handleInteractionFailure. The
   * constructor and reInitialize leave it null until setMc is called.
   */
  private DtpManagedConnection mc;
  /**
   * Only the MACF_ST constants below are ever stored here, through setState, reInitialize or this
   * initializer. MACF_ST0 and MACF_ST1 are the two values at which cleanupMacf releases the entry.
   */
  private int macfState = MACF_ST0;

  /**
   * Peer's tp id, written by the MultiDecode calls that are given this branch or by tpidOnly for a
   * p_pabort_ri whose sender was not found; the connection-loss paths set it to 0, so later
   * encodes carry 0.
   */
  protected int remote_tp_id = 0;
  /**
   * HeuristicType value, NONE unless setHeuristic or one of the heur decoders changes it. When it
   * is not NONE, rbreq and doneReq switch to the heurpt PDU forms and put a damage entry for naaid
   * and nbrid into heuristicQueue.
   */
  protected int heuristic = HeuristicType.NONE;
  /**
   * Read by processInputData right after MultiDecode.bdRsp has been given this branch, and printed
   * by dump; reInitialize sets it back to 0.
   */
  protected int dialogueResult;
  /**
   * Read in processInputData after MultiDecode.recoverRsp; DONE, UNKNOWN and RETRY_LATER each take
   * their own path there and any other kind is ignored.
   */
  protected int recoverType;

  //tran db and fixed del vars
  private boolean da;
  private boolean danyb;
  private boolean db;
  private boolean dbcr;
  private boolean dbpart;
  private boolean dchat;
  private boolean dcr;
  private boolean dd;
  private boolean de;
  private boolean dfdone;
  private boolean dl;
  private boolean dps;
  private boolean drbrep;
  private boolean dsup;
  private boolean dtb;
  private boolean du;
  /**
   * Branch id built by addbrsb from the MCI's AE title and the suffix returned by tct.addXbranch,
   * or decoded from the log by setRecoverInfo when the TCT is superior. It goes with naaid in the
   * recover requests of kind COMMIT, is matched by memsbMatch, and is logged by addLogInfo when
   * dsup is clear.
   */
  private ByteBuffer dbrid = AaidBrid.allocate();

  //tran ncr vars
  private boolean ncr;
  private boolean nfrb;
  private boolean nfa;
  private boolean nlf;
  private boolean np;
  private boolean nr;
  private boolean nrn;
  /**
   * Association id of the transaction: copied from the TCT by addbrsb and setRecoverInfo, or from
   * inputAaid by addbrsp. With nbrid it keys the heuristicQueue damage entries and lookups, and
   * both match methods compare against it.
   */
  private ByteBuffer naaid = AaidBrid.allocate();
  /**
   * Peer-side branch id, copied from inputBrid by addbrsp or decoded from the log by
   * setRecoverInfo when the TCT is not superior; addLogInfo writes it when dsup is set.
   */
  private ByteBuffer nbrid = AaidBrid.allocate();

  //input buffers for tran
  protected ByteBuffer inputAaid;
  protected ByteBuffer inputBrid;

  //protocol data vars
  protected byte[] asciiXservice = new byte[32];
  protected String xservice;
  protected byte[] asciiXuserid = new byte[33];
  protected String xuserid;
  /**
   * In seconds. passMsgToWorker multiplies it by 1000 for the work manager and treats 0 as a
   * request to use the execution timeout instead.
   */
  protected int timeout;
  /**
   * Decides the return value handed on by dtgc01, bdgc01, bdtgc01 and uaid01; for example
   * XATMI_REPLY in dtgc01 gives RETVAL_DONE_SUCCESS and XATMI_CALL in bdgc01 gives RETVAL_NOT_SET.
   */
  protected int xtype;
  protected int xdiagnostic;
  protected int tpurcode;
  /**
   * User data passed on unchanged as XATMI data by the dt, bd and uaid helpers; reInitialize sets
   * it to null.
   */
  protected ByteBuffer ubuf;

  /**
   * Set by bdprep01 when an inbound call with prepare is handed to the worker; reInitialize clears
   * it.
   */
  private boolean autoPrepare;
  private String outputUserid;
  /**
   * Set when the dialogue is aborted: by abortReq on the transactional path, bdcf02, uaid02,
   * paid06, paid07, the heuristic abort in processInputData, or setAborted; read through
   * isAborted.
   */
  private boolean diagAborted;
  
  public static final int ERROR_STATUS = -1;
  public static final int GOOD_STATUS = 0;
  /**
   * Results returned by abortReq, rollbackReq and doneReq. Each of these starts at GOOD_STATUS and
   * replaces it only on a path that completes a rollback or a commit.
   */
  public static final int ROLLBACK_COMPLETE = 1;
  public static final int COMMIT_COMPLETE = 2;
  public static final int ROLLBACK_COMPLETE_HAZARD = 3;
  public static final int COMMIT_COMPLETE_HAZARD = 4;

  /**
   * The number follows the name: MACF_ST20_3 is 203 and MACF_ST99 is 990, which is the raw value
   * dump and macfProtErr print.
   */
  private static final int MACF_ST0 = 0;
  private static final int MACF_ST1 = 10;
  private static final int MACF_ST2 = 20;
  private static final int MACF_ST3 = 30;
  private static final int MACF_ST18 = 180;
  private static final int MACF_ST20_1 = 201;
  private static final int MACF_ST20_3 = 203;
  private static final int MACF_ST21_1 = 211;
  private static final int MACF_ST21_5 = 215;
  private static final int MACF_ST23_1 = 231;
  private static final int MACF_ST23_4 = 234;
  private static final int MACF_ST23_5 = 235;
  private static final int MACF_ST23_8 = 238;
  private static final int MACF_ST99 = 990;

  /**
   * Package-private. The id buffers are allocated once per entry by the field initializers and are
   * later cleared in place by resetVars rather than replaced.
   */
  DtpXbranch() {
    mc = null;
  }
  

  /**
   * Dumps information about this branch for debugging.
   *
   * @param pw - PrintWriter object to which dump should be written.
   */
  @Override
  public void dump(PrintWriter pw) {
    // Sections are written one after another; any exception stops the dump and is written as a
    // final line instead of propagating to the caller.
    try {
      
      pw.println("Linked interaction = " + interaction);
      pw.println("Linked MCI = " + mci);
      pw.println("Linked TCT = " + tct);
      pw.println("Linked MC = " + mc);
      pw.println("MacfState = " + macfState);

      // Numeric ids and codes go through dumpValue, the enum-like ints through their own toString
      // helpers.
      pw.println(StringUtil.dumpValue("tp_id", getRefId()));
      pw.println(StringUtil.dumpValue("remote_tp_id", remote_tp_id));
      pw.println("Heuristic status = " + HeuristicType.toString(heuristic));
      pw.println("Dialogue result = " + DialogueResult.toString(dialogueResult));
      pw.println("Recover type = " + RecoverType.toString(recoverType));
      
      // The id buffers are written only when AaidBrid.isAaidBridNull reports them as set, and with
      // print rather than println.
      if (!AaidBrid.isAaidBridNull(inputAaid)) {
        pw.print("inputAaid: " + StringUtil.dumpCompactBytesToString(inputAaid));
      }
      if (!AaidBrid.isAaidBridNull(inputBrid)) {
        pw.print("inputBrid: " + StringUtil.dumpCompactBytesToString(inputBrid));
      }
      
      pw.println("xservice = " + xservice);
      pw.println("xuserid = " + xuserid);
      pw.println("timeout = " + timeout);
      pw.println("xtype = " + Xtype.toString(xtype));
      
      
      pw.println(StringUtil.dumpValue("xdiagnostic", xdiagnostic));
      pw.println(StringUtil.dumpValue("tpurcode", tpurcode));
      
      pw.println("ubuf = " + ubuf);
      pw.println("autoPrepare = " + autoPrepare);
      pw.println("outputUserid = " + outputUserid);
      pw.println("diagAborted = " + diagAborted);
   
      pw.println( "           MACF VARIABLES" );
      // Each header column is 7 characters wide to match leftJustify(..., 7): "false" is padded
      // with two spaces and "true" with three, so every value lines up under its name.
      pw.println( "da     danyb  db     dbcr   dbpart dchat  dcr    dd     de     dfdone dl     dps    drbrep dsup   dtb    du" );
      pw.println(
        StringUtil.leftJustify(String.valueOf(da), 7 ) +
        StringUtil.leftJustify(String.valueOf(danyb), 7 ) +
        StringUtil.leftJustify(String.valueOf(db), 7 ) +
        StringUtil.leftJustify(String.valueOf(dbcr), 7 ) +
        StringUtil.leftJustify(String.valueOf(dbpart), 7 ) +
        StringUtil.leftJustify(String.valueOf(dchat), 7 ) +
        StringUtil.leftJustify(String.valueOf(dcr), 7 ) +
        StringUtil.leftJustify(String.valueOf(dd), 7 ) +
        StringUtil.leftJustify(String.valueOf(de), 7 ) +
        StringUtil.leftJustify(String.valueOf(dfdone), 7 ) +
        StringUtil.leftJustify(String.valueOf(dl), 7 ) +
        StringUtil.leftJustify(String.valueOf(dps), 7 ) +
        StringUtil.leftJustify(String.valueOf(drbrep), 7 ) +
        StringUtil.leftJustify(String.valueOf(dsup), 7 ) +
        StringUtil.leftJustify(String.valueOf(dtb), 7 ) +
        StringUtil.leftJustify(String.valueOf(du), 7 ) );
      pw.println();
      pw.println( "ncr    nfrb   nfa    nlf    np     nr     nrn" );
      pw.println(
        StringUtil.leftJustify(String.valueOf(ncr), 7 ) +
        StringUtil.leftJustify(String.valueOf(nfrb), 7 ) +
        StringUtil.leftJustify(String.valueOf(nfa), 7 ) +
        StringUtil.leftJustify(String.valueOf(nlf), 7 ) +
        StringUtil.leftJustify(String.valueOf(np), 7 ) +
        StringUtil.leftJustify(String.valueOf(nr), 7 ) +
        StringUtil.leftJustify(String.valueOf(nrn), 7 ) );
      pw.println();
      
      if (!AaidBrid.isAaidBridNull(naaid)) {
        pw.print("naaid: " + StringUtil.dumpCompactBytesToString(naaid));
      }
      if (!AaidBrid.isAaidBridNull(nbrid)) {
        pw.print("nbrid: " + StringUtil.dumpCompactBytesToString(nbrid));
      }
      if (!AaidBrid.isAaidBridNull(dbrid)) {
        pw.print("dbrid: " + StringUtil.dumpCompactBytesToString(dbrid));
      }
      
    } catch (Exception ex) {
      // A partial dump is left in pw, followed by this line naming the exception.
      pw.println( "Exception during dump of DtpXbranch: " + ex );
    }
  }

    
  // return the branch to a clean state for reuse
  @Override
  public void reInitialize() {
    // Links to the interaction, MCI, TCT and connection are dropped first so nothing from the
    // previous dialogue stays reachable through this entry; the asciiX arrays keep their contents.
    interaction = null;
    mci = null;
    tct = null;
    mc = null;
    
    macfState = MACF_ST0;
    remote_tp_id = 0;
    // heuristic returns to HeuristicType.NONE rather than 0, matching the field initializer.
    heuristic = HeuristicType.NONE; 
    dialogueResult = 0;
    recoverType = 0;
    
    inputAaid = null;
    inputBrid = null;
    
    xservice = null;
    xuserid = null;
    timeout = 0;
    xtype = 0;
    xdiagnostic = 0;
    tpurcode = 0;
    ubuf = null;
    autoPrepare = false;
    outputUserid = null;
    diagAborted = false;
    
    // resetVars clears both flag groups and empties dbrid, naaid and nbrid in place.
    resetVars();
  }

  protected void setInteraction(DtpInteraction interaction) {
    this.interaction = interaction;
  }

  protected ByteBuffer getUbuf() {
    return this.ubuf;
  }

  protected int getXtype() {
    return this.xtype;
  }

  protected void setMci(DtpMci mci) {
    this.mci = mci;
  }
    
  protected DtpMci getMci() {
    return this.mci;
  }
    
  protected DtpManagedConnection getMc() {
    return this.mc;
  }
    
  protected void setMc(DtpManagedConnection mc) {
    this.mc = mc;
  }
    
  /**
   * dsup is set for dialogues that arrive from the peer (processInputNewDial) and for a
   * non-superior TCT in setRecoverInfo, so this is true for dialogues opened here.
   */
  protected boolean isClient() {
    return (this.dsup == false);
  }
    
  protected boolean isAborted() {
    return this.diagAborted;
  }

  protected void setAborted(boolean flag) {
    this.diagAborted = flag;
  }

  protected DtpTct getTct() {
    return this.tct;
  }

  protected int getTpurcode() {
    return this.tpurcode;
  }

  protected void setAutoPrepare(boolean autoPrepare) {
    this.autoPrepare = autoPrepare;
  }

  protected boolean isAutoPrepare() {
    return this.autoPrepare;
  }

  protected void setOutputUserid(String userid) {
    this.outputUserid = userid;
  }


  protected void setHeuristic(int heuristic) {
    this.heuristic = heuristic;
  }

  /**
  * Passes XATMI name to work object
  * (DtpInboundService Implementer).
  *
  * ResourceException is thrown if TCT is not in
  * legal state (via setInboundServiceInProgress).
  *
  */
  protected void passMsgToWorker(DtpInternalMsgSpec intSpec, String serviceName) throws ResourceException {
    // Worked example: timeout 30 gives workTimeout 30 and workTimeout_millis 30000; the seconds
    // value goes to the transaction timeout and the milliseconds value to the work manager and
    // DtpInboundWork.
    int workTimeout = timeout;
    long workTimeout_millis = workTimeout * 1000;
    // With a zero timeout, getExecutionTimeout_int is taken as milliseconds and divided back:
    // 45000 gives workTimeout_millis 45000 and workTimeout 45.
    if (workTimeout == 0) {
      // If xatmi timeout was 0, use timeout from ResourceAdapter instead
      workTimeout_millis = ra.getExecutionTimeout_int();
      workTimeout = (int)workTimeout_millis / 1000; // convert back to seconds
    }
    ExecutionContext ec = null;
    // Without a TCT the work runs outside a transaction and ec stays null.
    if (tct == null) {
      ra.traceFiner(className, "passMsgToWorker", "Passing work object to work manager (NOTRAN)");
    } else {
      ra.traceFiner(className, "passMsgToWorker", "Passing work object to work manager (TRAN)");
      if (tct.isInboundServiceInProgress()) {
        // A service may not arrive while another service is still in progress
        String message = StringUtil.getMessage("XA_XID_SERVICE_IN_PROGRESS");
        throw new ResourceException(message, "XA_XID_SERVICE_IN_PROGRESS");
      }
      
      // The ExecutionContext carries the TCT's xid so the work runs under that transaction; a
      // NotSupportedException on the timeout is ignored and the context is used without one.
      ec = new ExecutionContext();
      ec.setXid(tct.getXid());
      try {
        ec.setTransactionTimeout(workTimeout);
      } catch (NotSupportedException nse) {
        // transaction timeout not supported - continue without it
      }
      
      // Mark the TCT as having an inbound service in progress
      tct.setInboundServiceInProgress(true);
    }
    // The in-progress flag has been set before scheduling and is cleared below only if
    // scheduleWork throws.
    DtpInboundWork workObject = new DtpInboundWork(intSpec, ra, this, tct, serviceName, ec, workTimeout_millis);
    try {
      // workTimeout_millis is passed as the start timeout. If the work manager rejects the work,
      // the listener calls abortService on that DtpInboundWork with the GEN_INVOKE_TIMEOUT message
      // naming the service.
      ra.getWorkManager().scheduleWork(workObject, workTimeout_millis, null, new WorkAdapter() {
        public void workRejected(WorkEvent event) {
          // Workmanager rejected work - pass exception to DtpInteraction
          String message = StringUtil.getMessage("GEN_INVOKE_TIMEOUT", serviceName);
          ((DtpInboundWork)event.getWork()).abortService(message);
        }
      }); 
    } catch (WorkException we) {
      // Work did not get scheduled, so clear out flag indicating inbound work in progress
      if (tct != null) {
        tct.setInboundServiceInProgress(false);
      }
      // The WorkException is wrapped, so callers only see ResourceException.
      throw new ResourceException(we);
    }
  }



  //test if the passed buffers match naaid and nbrid
  protected boolean memspMatch(ByteBuffer aaid, ByteBuffer brid) {
    // ByteBuffer.equals compares only the remaining bytes, so positions and limits matter as well
    // as content; an entry that is not in use never matches. This variant compares against nbrid,
    // the id the peer supplied.
    return ( isInUse() &&
             (aaid.equals(naaid)) &&
             (brid.equals(nbrid)) );
  }

  //test if the passed buffers match naaid and dbrid
  protected boolean memsbMatch(ByteBuffer aaid, ByteBuffer brid) {
    // Same test, but against dbrid, the branch id built here by addbrsb, instead of nbrid.
    return ( isInUse() &&
             (aaid.equals(naaid)) &&
             (brid.equals(dbrid)) );
  }

  /**
   * Sets db and danyb and clears dtb and dbpart. The protocol-error, connection-loss and recover
   * paths call it, and later checks on db, danyb and dchat in commitReq, rollbackReq, doneReq and
   * the recover handlers depend on what it leaves.
   */
  private void ABDET() {
    db = true;
    danyb = true;
    dtb = false;
    dbpart = false;
  }

  /**
   * ABTPSUI must run before rbreq. rbreq reads dtb to choose the p_tp_abort_rollback_ri abort over abortNoXatmi
   * p_rollback_ri, and it then moves dtb into dbpart.
   */
  private void ABTPSUI() {
    dtb = true;
    danyb = true;
  }

  //mimic go statements in tpsm by clearing all vars
  private void resetVars() {
    // The id buffers are emptied through AaidBrid.clearAaidBrid rather than reallocated, so the
    // objects created by the field initializers stay in use for the life of the entry.
    da = false;
    danyb = false;
    db = false;
    dbcr = false;
    dbpart = false;
    dchat = false;
    dcr = false;
    dd = false;
    de = false;
    dfdone = false;
    dl = false;
    dps = false;
    drbrep = false;
    dsup = false;
    dtb = false;
    du = false;
    AaidBrid.clearAaidBrid(dbrid);

    ncr = false;
    nfrb = false;
    nfa = false;
    nlf = false;
    np = false;
    nr = false;
    nrn = false;
    AaidBrid.clearAaidBrid(naaid);
    AaidBrid.clearAaidBrid(nbrid);
  }


  //CLIENT SIDE
  public void callConnReq(ByteBuffer buf, int pduType, int executionTimeout)
      throws ResourceException {
    // Starts an outbound dialogue. For each listed type the state is set first, then the flags,
    // then the PDU is encoded with this branch's ref id, the timeout and mc's user name and
    // enqueued on mci. A type not listed does nothing.
    ra.traceFiner(className, "callConnReq", "entering function callConnReq for " + this + " pdu = " + PduType.toString(pduType));
    switch (pduType) {
      case PduType.p_tpcall_notran_ri:
        // A call expecting a reply waits in MACF_ST3. The managed connection counts one more
        // non-transactional branch, which cleanupMacf gives back once the branch is idle with no
        // TCT.
        setState(MACF_ST3);
        nrn = true;
        mc.incrementNoTranBranchCount();
        buf = MultiEncode.callconNotran(buf, pduType, getRefId(), executionTimeout, mc.getUserName());
        this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
        break;
      case PduType.p_tpcall_noreply_ri:
        setState(MACF_ST1);
        buf = MultiEncode.callconNotran(buf, pduType, getRefId(), executionTimeout, mc.getUserName());
        this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
        // p_tpcall_noreply_ri expects no reply. The branch goes straight to MACF_ST1, drops mci only after
        // enqueueing on it, and counts a successful non-transactional dialogue at once.
        mci = null;
        ra.incrementSuccessfulNoTran();
        break;
      case PduType.p_tpconnect_notran_sendonly_ri:
        // A send-only connect waits in MACF_ST2 with dcr set until the peer's bdRsp reaches bdCnf,
        // which completes the connect and clears dcr.
        setState(MACF_ST2);
        nrn = true;
        dcr = true;
        mc.incrementNoTranBranchCount();
        buf = MultiEncode.callconNotran(buf, pduType, getRefId(), executionTimeout, mc.getUserName());
        this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
        break;
      case PduType.p_tpcall_tran_ri:
        setState(MACF_ST3);
        nrn = true;
        // addbrsb has to run before encoding because callconTran carries naaid and dbrid, which
        // addbrsb fills in.
        try {
          addbrsb();
        } catch (ResourceException re) {
          // On failure the state goes back to MACF_ST0 before rethrowing, so the branch is in a
          // state that cleanupMacf treats as idle.
          setState(MACF_ST0);
          throw re;
        }
        // de is set only after addbrsb succeeds; p_commit_rc and p_tp_heurpt_commit_rc in
        // processInputData test it.
        de = true;
        buf = MultiEncode.callconTran(buf, pduType, getRefId(), executionTimeout, mc.getUserName(), naaid, dbrid);
        this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
        break;
      case PduType.p_tpconnect_tran_sendonly_ri:
        setState(MACF_ST2);
        nrn = true;
        dcr = true;
        try {
          addbrsb();
        } catch (ResourceException re) {
          setState(MACF_ST0);
          throw re;
        }
        de = true;
        buf = MultiEncode.callconTran(buf, pduType, getRefId(), executionTimeout, mc.getUserName(), naaid, dbrid);
        this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
        break;
      case PduType.p_tpcall_prepare_ri:
        // A call with prepare goes to MACF_ST20_1 and sets dps; dps later makes connection loss in
        // MACF_ST23_1 report rollback complete as hazard through rbcomhaz.
        setState(MACF_ST20_1);
        nrn = true;
        try {
          addbrsb();
        } catch (ResourceException re) {
          setState(MACF_ST0);
          throw re;
        }
        de = true;
        dps = true;
        buf = MultiEncode.callconTran(buf, pduType, getRefId(), executionTimeout, mc.getUserName(), naaid, dbrid);
        this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
        break;
      default:
        break;
    }
  }

  //SEND-ONLY
  public void sendDataReq(ByteBuffer buf, int pduType) throws javax.resource.spi.IllegalStateException {
    ra.traceFiner(className, "sendDataReq", "entering function sendDataReq for " + this + " pdu = " + PduType.toString(pduType));
    // Only MACF_ST2 is handled; in any other state the call returns without sending anything and
    // without a state error.
    if (macfState == MACF_ST2) {
      // On a dialogue from the peer whose connect response is still owed (da clear), delimit_nosnd
      // returns true and the data goes out as a combined PDU: with dl, p_tpsend_sendonly becomes
      // p_bdc_rc_tpsend_sendonly_ri; without dl, p_bdrc_tpsend_sendonly. Once da is set, plain
      // data follows.
      if (dsup && !dcr) {
        // p_tpsend_rcvonly moves the state to MACF_ST3 before encoding, on either path.
        if (pduType == PduType.p_tpsend_rcvonly) {
          setState(MACF_ST3);
        }
        if (delimit_nosnd()) {
          if (dl) {
            if (pduType == PduType.p_tpsend_sendonly) {
              pduType = PduType.p_bdc_rc_tpsend_sendonly_ri;
            } else if (pduType == PduType.p_tpsend_rcvonly) {
              pduType = PduType.p_bdc_rc_tpsend_rcvonly_ri;
            } else {
              // macfStateErr throws, so an unexpected type never reaches the encoder.
              macfStateErr("sendDataReq", pduType);
            }
          } else {
            if (pduType == PduType.p_tpsend_sendonly) {
              pduType = PduType.p_bdrc_tpsend_sendonly;
            } else if (pduType == PduType.p_tpsend_rcvonly) {
              pduType = PduType.p_bdrc_tpsend_rcvonly;
            } else {
              macfStateErr("sendDataReq", pduType);
            }
          }
          buf = MultiEncode.callconRspOrAbort(buf, pduType, remote_tp_id, getRefId());
        } else {
          buf = MultiEncode.data(buf, pduType, remote_tp_id);
        }
        this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
      } else if (!dsup) {
        if (pduType == PduType.p_tpsend_rcvonly) {
          setState(MACF_ST3);
        }
        buf = MultiEncode.data(buf, pduType, remote_tp_id);
        this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
      } else {
        // dsup with dcr set is not a sending state, so the call ends in a state error.
        macfStateErr("sendDataReq", PduType.p_m_null);
      }
    }
  }

  //RECEIVE-ONLY
  public void replyReq(ByteBuffer buf, int pduType) throws ResourceAdapterInternalException, javax.resource.spi.IllegalStateException {
    ra.traceFiner(className, "replyReq", "entering function replyReq for " + this + " pdu = " + PduType.toString(pduType));
    // Three combinations are accepted: p_bdrc_tpreturn_notran in MACF_ST2 without dl, p_bdc_rc_tpsend_rcvonly_ri in MACF_ST2 with dl,
    // and p_bdc_rc_tpsend_ready_ri in MACF_ST18. All three need dsup set and ncr clear, and every other call is a
    // state error.
    if ((macfState == MACF_ST2) && (pduType == PduType.p_bdrc_tpreturn_notran) ) {
      if (dsup && (!dl) && (!ncr)) {
        setState(MACF_ST1);
        if (delimit_nosnd()) {
          //alternate means of sending a user only ack
          buf = MultiEncode.callconRspOrAbort(buf, pduType, remote_tp_id, getRefId());
        } else {
          buf = MultiEncode.data(buf, PduType.p_tpreturn_notran, remote_tp_id);
        }
        this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
        // mci is released after the last enqueue and the dialogue is counted as a successful
        // non-transactional one.
        mci = null;
        ra.incrementSuccessfulNoTran();
      } else {
        macfStateErr("replyReq", PduType.p_m_null);
      }
    } else if ((macfState == MACF_ST2) && (pduType == PduType.p_bdc_rc_tpsend_rcvonly_ri)) {
      if (dsup && dl && !ncr) {
          setState(MACF_ST3);
        if (delimit_nosnd()) {
          //alternate means of sending a user only error
          buf = MultiEncode.callconRspOrAbort(buf, pduType, remote_tp_id, getRefId());
        } else {
          buf = MultiEncode.data(buf, PduType.p_tpsend_rcvonly, remote_tp_id);
        }
        this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
      } else {
        macfStateErr("replyReq", PduType.p_m_null);
      }
    } else if ((macfState == MACF_ST18) && (pduType == PduType.p_bdc_rc_tpsend_ready_ri)) {
      if (dsup && (!ncr)) {
        // From MACF_ST18 the branch moves to MACF_ST20_3. The combined ready PDU is enqueued only
        // when delimit_nosnd reports the connect response still owed; otherwise nothing is sent
        // here.
        setState(MACF_ST20_3);
        if (delimit_nosnd()) {
          buf = MultiEncode.callconRspOrAbort(buf, pduType, remote_tp_id, getRefId());
          this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
        }
      } else {
        macfStateErr("replyReq", PduType.p_m_null);
      }
    } else {
      macfStateErr("replyReq", PduType.p_m_null);
    }
  }

  //COMMON
  public int abortReq( ByteBuffer buf, int pduType) throws javax.resource.spi.IllegalStateException {
    ra.traceFiner(className, "abortReq", "entering function abortReq for " + this + " pdu = " + PduType.toString(pduType));
    // ROLLBACK_COMPLETE is returned only from MACF_ST23_4 and MACF_ST23_8 with p_tp_abort_rollback_ri; every
    // other successful path returns GOOD_STATUS. Types other than p_uabort_ri and p_tp_abort_rollback_ri do nothing.
    int result = GOOD_STATUS;
    if (pduType == PduType.p_uabort_ri) {
      // Every accepted path below requires dl to be clear, so p_uabort_ri never applies to a
      // transactional branch.
      if ((macfState != MACF_ST2) && (macfState != MACF_ST3)) {
        macfStateErr("abortReq", PduType.p_m_null);
      } else {
        if ((!dl) && (dsup) && (!ncr)) {
          setState(MACF_ST1);
          // If da is still false, delimit_nosnd sets it and the abort goes out as p_bdrc_abort_ri instead
          // of p_uabort_ri.
          if (delimit_nosnd()) {
            buf = MultiEncode.callconRspOrAbort(buf, PduType.p_bdrc_abort_ri, remote_tp_id, getRefId());
          } else {
            buf = MultiEncode.callconRspOrAbort(buf, pduType, remote_tp_id, getRefId());
          }
          this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
          mci = null;
          ra.incrementUnsuccessfulNoTran();
        } else if ((!dl) && (!dsup)) {
          // A dialogue opened here has no connect response to fold in, so p_uabort_ri goes out as
          // given.
          setState(MACF_ST1);
          buf = MultiEncode.callconRspOrAbort(buf, pduType, remote_tp_id,
                                              getRefId());
          this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
          mci = null;
          ra.incrementUnsuccessfulNoTran();
        } else {
          macfStateErr("abortReq", PduType.p_m_null);
        }
      }
    }

    else if (pduType == PduType.p_tp_abort_rollback_ri) {
      switch (macfState) {
        
        case MACF_ST2:
        case MACF_ST3:
        case MACF_ST18:
          // The order here matters. ABTPSUI sets dtb so that rbreq sends the p_tp_abort_rollback_ri form, any
          // heuristic damage entry is queued first, and rbreq then turns dtb into dbpart.
          if (dl && dsup && (!ncr)) {
            // A transactional dialogue from the peer moves to MACF_ST23_5 and is marked aborted
            // before anything is sent.
            setState(MACF_ST23_5);
            diagAborted = true;
            // A still-owed connect response goes out first as a separate p_bdc_rc with ACCEPT,
            // ahead of the abort that rbreq sends below.
            if (delimit_nosnd()) {
              //alternate means of sending a definite abort
              ByteBuffer tempBuf = MultiEncode.bdRsp(PduType.p_bdc_rc, remote_tp_id, getRefId(), DialogueResult.ACCEPT);
              this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, tempBuf);
            }

            ABTPSUI();

            nfrb = true;
            dfdone = true;
            da = true;
            nrn = true;
            if (heuristic != HeuristicType.NONE) {
              ra.heuristicQueue.put_damage_entry_to_queue(naaid, nbrid, tct.getXid(), heuristic);
            }

            rbreq(buf);
            // drbrep is set only once the rollback request has been enqueued.
            drbrep = true;
          } else if (dl && (!dsup)) {
            // macfStateErr throws, so in MACF_ST18 this path stops before any change; only
            // MACF_ST2 and MACF_ST3 reach MACF_ST23_1.
            if (macfState == MACF_ST18) {
              macfStateErr("abortReq", PduType.p_m_null);
            }
            setState(MACF_ST23_1);
            diagAborted = true;
            ABTPSUI();

            nfrb = true;
            dfdone = true;
            if (heuristic != HeuristicType.NONE) {
              ra.heuristicQueue.put_damage_entry_to_queue(naaid, nbrid, tct.getXid(), heuristic);
            }

            rbreq(buf);
          } else {
            macfStateErr("abortReq", PduType.p_m_null);
          }
          // Reached only when one of the two paths above completed, because every other path
          // throws from macfStateErr.
          tct.incrementCount();
          break;
        case MACF_ST23_4:
          // Answers a rollback already received from the peer: ncr must be clear and nfa set; any
          // heuristic damage is recorded, rbrspab sends the reply, and the rollback is reported
          // complete.
          if ( (!ncr) && (nfa) ) {
            setState(MACF_ST1);
            if (heuristic != HeuristicType.NONE) {
              ra.heuristicQueue.put_damage_entry_to_queue(naaid, nbrid, tct.getXid(), heuristic);
            }
            rbrspab(buf);
            result = ROLLBACK_COMPLETE;
            mci = null;

            ra.incrementUnsuccessfulTran();
          } else {
            macfStateErr("abortReq", PduType.p_m_null);
          }
          break;
        case MACF_ST23_8:
          // MACF_ST23_8 sends nothing: any damage is recorded, the rollback is reported complete,
          // and mci is kept.
          setState(MACF_ST1);
          if (heuristic != HeuristicType.NONE) {
            ra.heuristicQueue.put_damage_entry_to_queue(naaid, nbrid, tct.getXid(), heuristic);
          }
          result = ROLLBACK_COMPLETE;

          ra.incrementUnsuccessfulTran();
          break;
        default:
          macfStateErr("abortReq", PduType.p_m_null);
          break;
      }
    }
    
    return result;
  }

  public void prepareReq() throws javax.resource.spi.IllegalStateException {
    ra.traceFiner(className, "prepareReq", "entering function prepareReq for " + this);
    // nr is set only by addbrsb, so a prepare needs a transactional dialogue started by
    // callConnReq that is still in MACF_ST2.
    if ((macfState == MACF_ST2) && (dl) && (nr)) {
      setState(MACF_ST20_1);
      
      ByteBuffer buf = MultiEncode.twoPc(PduType.p_prepare_ri, remote_tp_id);
      this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
      dps = true;
    } 
    else {
      //PROTOCOL ERROR
      macfStateErr("prepareReq", PduType.p_prepare_ri);
    }
  }


  public void commitReq() throws javax.resource.spi.IllegalStateException {
    ra.traceFiner(className, "commitReq", "entering function commitReq for " + this);
    // There are three entry points: MACF_ST2 for a branch opened here, MACF_ST18 on a dsup branch,
    // and MACF_ST20_3 on a non-dsup branch. In the last case, db and dchat choose between a plain
    // p_commit_ri, the request traced as recover(commit), and a tp-id-0 abort that parks the branch in
    // MACF_ST99.
    if ((macfState == MACF_ST2) && (dl) && (nr)) {
      // A transactional dialogue opened here sends p_commit_ri and waits in MACF_ST21_1 for
      // p_commit_rc, a heuristic reply or a recover exchange.
      setState(MACF_ST21_1);
      
      ByteBuffer buf = MultiEncode.twoPc(PduType.p_commit_ri, remote_tp_id);
      this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
    } else if ((macfState == MACF_ST18) && (!ncr) && (dsup)) {
      // A dsup branch that was asked to prepare answers with p_ready_ri, sets dps and waits in
      // MACF_ST20_3.
      setState(MACF_ST20_3);
      
      ByteBuffer buf = MultiEncode.twoPc(PduType.p_ready_ri, remote_tp_id);
      this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
      dps = true;
    } else if ((macfState == MACF_ST20_3) && (!dsup)) {
      if (!db) {
        setState(MACF_ST21_1);        
        dfdone = true;
        nfa = false;
        
        ByteBuffer buf = MultiEncode.twoPc(PduType.p_commit_ri, remote_tp_id);
        this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
      } else if (dchat) {
        setState(MACF_ST21_1);       
        dfdone = true;
        nfa = false;
        ra.traceFine(className, "commitReq", "Sending recover(commit) " + this);
        // The recover request has kind COMMIT and carries naaid with the locally built dbrid.
        ByteBuffer buf = MultiEncode.recover(PduType.p_recover_ri, remote_tp_id, getRefId(), RecoverType.COMMIT, naaid, dbrid);
        this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
      } else if ((!dchat) && (db)) {
        // With db set and no recovery under way, p_bdri_channel goes out with remote tp id 0 and
        // the branch waits in MACF_ST99; a later p_bdrc_channel in processInputData then moves it
        // to MACF_ST21_1 with a recover request of kind COMMIT.
        setState(MACF_ST99);
        dfdone = true;
        nfa = false;
        
        ByteBuffer buf = MultiEncode.abortNoXatmi(PduType.p_bdri_channel, 0, getRefId());
        ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
      } else {
        macfStateErr("commitReq", PduType.p_m_null);
      }
    } else {
      macfStateErr("commitReq", PduType.p_m_null);
    }
  }

  /**
   * From MACF_ST2, MACF_ST3 or MACF_ST20_1 it needs a transactional branch opened here whose
   * rollback has not started (nfrb clear). From MACF_ST20_3, db and dchat choose between a new
   * rollback request and a hazard result. A state error throws before cleanupMacf, which releases
   * the entry only in MACF_ST1.
   */
  public int rollbackReq() throws javax.resource.spi.IllegalStateException {
    int result = GOOD_STATUS;
    ra.traceFiner(className, "rollbackReq", "entering function rollbackReq for " + this);
    switch (macfState) {
    case MACF_ST2:
    case MACF_ST3:
    case MACF_ST20_1:
      if ( (dl) && (!dsup) && (!ncr)  && (!nfrb)) {
        setState(MACF_ST23_1);
        // ABTPSUI sets dtb first, so rbreq on this non-dsup branch sends callconRspOrAbort
        // p_tp_abort_rollback_ri, with a null buf, and then turns dtb into dbpart.
        ABTPSUI();
        rbreq(null);
        nfrb = true;
        dfdone = true;
      } else {
        macfStateErr("rollbackReq", PduType.p_m_null);
      }
      break;
    case MACF_ST20_3:
      if (!db) {
        setState(MACF_ST23_1);
        ABTPSUI();
        rbreq(null);

        nfrb = true;
        dfdone = true;
      } else if ((db) && (!dchat)) {
        setState(MACF_ST1);
        result = ROLLBACK_COMPLETE_HAZARD;
          
        ra.incrementUnsuccessfulTran();
      } else if (dchat) {
        setState(MACF_ST1);
        ra.traceFine(className, "rollbackReq", "Sending recover(unknown) " + this);
        ByteBuffer buf = MultiEncode.recoverRsp(PduType.p_recover_rc, remote_tp_id, getRefId(), RecoverType.UNKNOWN);
        this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
        mci = null;
        result = ROLLBACK_COMPLETE_HAZARD;
          
        ra.incrementUnsuccessfulTran();
      } else {
        macfStateErr("rollbackReq", PduType.p_m_null);
      }
      break;
    default:
      macfStateErr("rollbackReq", PduType.p_m_null);
      break;
    }
    
    cleanupMacf();
    return result;
  }

  /**
   * Completes a commit or rollback the peer asked for. dd must be set; processInputData sets it
   * for p_commit_ri and p_rollback_ri, as do recoverCommitInd, abortRollbackInd and a recover
   * response of kind UNKNOWN. With a heuristic, dfdone must also be clear, each accepted case puts
   * a damage entry into heuristicQueue, and the heurpt PDU forms are used.
   */
  public int doneReq() throws javax.resource.spi.IllegalStateException {
    int result = GOOD_STATUS;
    ra.traceFiner(className, "doneReq", "entering function doneReq for " + this);
    
    if (heuristic == HeuristicType.NONE) {
      // macfStateErr throws, so without dd the switch below is never reached.
      if (!dd) {
        macfStateErr("doneReq", PduType.p_m_null);
      }
      switch (macfState) {
      case MACF_ST21_5:
        // If danyb or db is clear, p_commit_rc goes to the peer. With both set, nothing is sent when
        // dchat is clear, and donerecvr answers when it is set.
        if ( (!danyb) || (!db) ) {
          setState(MACF_ST1);
          
          ByteBuffer result_callcon = MultiEncode.twoPc(PduType.p_commit_rc, remote_tp_id);
          this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, result_callcon);
          mci = null;
          result = COMMIT_COMPLETE;
          ra.incrementSuccessfulTran();
        } else if ( (danyb) && (db) && (!dchat) ) {
          setState(MACF_ST1);
          result = COMMIT_COMPLETE;
          ra.incrementSuccessfulTran();
        } else if ((danyb) && (dchat)) {
          setState(MACF_ST1);
          donerecvr();
          mci = null;
          result = COMMIT_COMPLETE;
          ra.incrementSuccessfulTran();
        } else {
          macfStateErr("doneReq", PduType.p_m_null);
        }
        break;
      case MACF_ST23_4:
        // danyb set with dbpart clear needs dtb and is answered with p_tp_abort_rollback_rc. Every
        // other case sends p_rollback_rc; after abortRollbackInd, which sets both danyb and
        // dbpart, that is the path taken.
        if ((danyb) && (!dbpart)) {
          if (dtb) {
            setState(MACF_ST1);

            ByteBuffer result_callcon = MultiEncode.twoPc(PduType.p_tp_abort_rollback_rc, remote_tp_id);
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, result_callcon);
            mci = null;
            result = ROLLBACK_COMPLETE;
            ra.incrementUnsuccessfulTran();
          } else {
            macfStateErr("doneReq", PduType.p_m_null);
          }
        } else {
          setState(MACF_ST1);

          ByteBuffer result_callcon = MultiEncode.twoPc(PduType.p_rollback_rc, remote_tp_id);
          this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, result_callcon);
          mci = null;
          result = ROLLBACK_COMPLETE;
          ra.incrementUnsuccessfulTran();
        }
        break;
      case MACF_ST23_8:
        //indicate rollback comp.
        if (danyb) {
          // Nothing is sent from MACF_ST23_8; danyb is required, and the rollback is reported
          // complete.
          setState(MACF_ST1);
          result = ROLLBACK_COMPLETE;
          ra.incrementUnsuccessfulTran();
        } else
          macfStateErr("doneReq", PduType.p_m_null);
        break;
      // MACF_ST99 returns GOOD_STATUS and leaves the state unchanged, so cleanupMacf keeps the entry. dd is
      // cleared, so a second doneReq in this state is a state error.
      case MACF_ST99:
        dfdone = true;
        nfa = false;
        dd = false;
        break;
      default:
        macfStateErr("doneReq", PduType.p_m_null);
        break;
      }
    } else {
      // dfdone is set by the commitReq, rollbackReq and abortReq paths that settle the outcome
      // locally, among others, and a heuristic doneReq after that is refused.
      if (!dd || dfdone) {
        macfStateErr("doneReq", PduType.p_m_null);
      }
      
      switch (macfState) {
      case MACF_ST21_5:
        // The first case also covers danyb with db and dchat both clear. It sends
        // p_tp_heurpt_commit_rc with the heuristic, the second sends nothing, and the third
        // answers through donerecvr.
        if ( (!danyb) || ((!db) && (!dchat)) ) {
          setState(MACF_ST1);
          ra.heuristicQueue.put_damage_entry_to_queue(naaid, nbrid, tct.getXid(), heuristic);
          
          ByteBuffer result_callcon = MultiEncode.heur(PduType.p_tp_heurpt_commit_rc, remote_tp_id, heuristic);
          this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, result_callcon);
          mci = null;
          result = COMMIT_COMPLETE;
          ra.incrementSuccessfulTran();
        } else if ((danyb) && (db) && (!dchat)) {
          setState(MACF_ST1);
          ra.heuristicQueue.put_damage_entry_to_queue(naaid, nbrid, tct.getXid(), heuristic);
          
          result = COMMIT_COMPLETE;
          ra.incrementSuccessfulTran();
        } else if ((danyb) && (dchat)) {
          setState(MACF_ST1); 
          ra.heuristicQueue.put_damage_entry_to_queue(naaid, nbrid, tct.getXid(), heuristic);
          donerecvr();
          mci = null;
          result = COMMIT_COMPLETE;
          ra.incrementSuccessfulTran();
        } else {
          macfStateErr("doneReq", PduType.p_m_null);
        }
        break;
      case MACF_ST23_4:
        // np is required for both heuristic rollback replies; it is set by processInputNewDial for
        // p_tpcall_prepare_ri, by p_prepare_ri in processInputData and by setRecoverInfo for a
        // non-superior TCT.
        if ((!danyb && !ncr && np) || (dbpart && !ncr && np)) {
          
          setState(MACF_ST1);
          
          ra.heuristicQueue.put_damage_entry_to_queue(naaid, nbrid, tct.getXid(), heuristic);
          
          ByteBuffer result_callcon = MultiEncode.heur(PduType.p_tp_heurpt_rollback_rc, remote_tp_id, heuristic);
          this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, result_callcon);
          mci = null;
          result = ROLLBACK_COMPLETE;
          ra.incrementUnsuccessfulTran();
        } 
        else if ((dtb) && (!ncr) && (np)) {
          setState(MACF_ST1);

          ra.heuristicQueue.put_damage_entry_to_queue(naaid, nbrid, tct.getXid(), heuristic);
          
          ByteBuffer result_callcon = MultiEncode.heurAbort(null, PduType.p_tp_abort_heurpt_rollback_rc,
                                                            remote_tp_id, heuristic);
          this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, result_callcon);
          mci = null;
          result = ROLLBACK_COMPLETE;
          ra.incrementUnsuccessfulTran();
        } else {
          macfStateErr("doneReq", PduType.p_m_null);
        }
        break;
      case MACF_ST23_8:
        if (np) {
          setState(MACF_ST1);

          ra.heuristicQueue.put_damage_entry_to_queue(naaid, nbrid, tct.getXid(), heuristic);
          mci = null;
          result = ROLLBACK_COMPLETE;
          ra.incrementUnsuccessfulTran();
        } else {
          macfStateErr("doneReq", PduType.p_m_null);
        }
        break;
      // MACF_ST99 records the damage entry but keeps its state, so the entry stays linked for the
      // recovery exchange that follows.
      case MACF_ST99:
        ra.heuristicQueue.put_damage_entry_to_queue(naaid, nbrid, this.tct.getXid(), heuristic);
        dfdone = true;
        nfa = false;
        dd = false;
        break;
      default:
        macfStateErr("doneReq", PduType.p_m_null);
        break;
      }
    }

    // Only outcomes that reached MACF_ST1 release the entry here; MACF_ST99 does not.
    cleanupMacf();
    return result;
  }



  //SERVER SIDE
  public void bdCnf(int pduType, boolean accept) {
    // Called by processInputData for types 10, 11, 19 and 20, with accept taken from
    // dialogueResult == ACCEPT. Any IllegalStateException here comes from macfStateErr after the
    // protocol error has been handled, so it is swallowed at the end.
    ByteBuffer buf = null;
    if (accept) {
      ra.traceFiner(className, "bdCnf", "entering function bdCnf(accept) for " + this);
    } else {
      ra.traceFiner(className, "bdCnf", "entering function bdCnf(reject) for " + this + "state is " + macfState);
    }
  
    try {
      switch (pduType) {
        case PduType.p_bd_rc:
          if (accept) {
            // p_bd_rc with ACCEPT on a dialogue opened here: in MACF_ST2 the waiting connect is
            // completed through bdcf01 and dcr cleared; in MACF_ST3 only da records the response.
            if ((macfState == MACF_ST2) && (dcr) && (!dsup)) {
              bdcf01(DialogueResult.ACCEPT);
              dcr = false;
              da = true;
            } else if ((macfState == MACF_ST3) && (!dcr) && (!dsup)) {
              da = true;
            } else {
              macfStateErr("bdCnf", pduType);
            }
          } else {
            // A reject in MACF_ST2 or MACF_ST3 ends the branch. The condition below holds exactly
            // when dsup is clear; then the interaction gets EIS_EXCEPT through bdcf01, and a dsup
            // branch instead tells the TCT through bdcf02.
            if ((macfState == MACF_ST2) || (macfState == MACF_ST3)) { 
                setState(MACF_ST1);
                if ((!dl) && (!dsup) || (dl) && (!dsup)) {
                  ra.traceFiner(className, "bdCnf", "about to call bdcf01 ");
                  bdcf01(DialogueResult.REJECT);
                  mci = null;
                  ra.incrementUnsuccessfulNoTran();
                } else {
                  bdcf02();
                  mci = null;
                  ra.incrementUnsuccessfulTran();
                }
            } else if ((macfState == MACF_ST23_1) && (du)) {
              setState(MACF_ST1);
              if (!danyb) {
                bdcf01(DialogueResult.REJECT);
                mci = null;
                ra.incrementUnsuccessfulTran();
              } else if (danyb) {
                mci = null;
                rbcom();
                ra.incrementUnsuccessfulTran();
              }
            } else {
              macfStateErr("bdCnf", pduType);
            }
          }
          break;
        // p_bdc_rc does not consult accept; the state decides. Each accepted case sets da and
        // dbcr, and where dcr was still set the waiting connect is completed first.
        case PduType.p_bdc_rc:
          switch (macfState) {
            case MACF_ST2:
              if ((dl) && (!dsup) && (dcr)) {
                bdcf01(DialogueResult.ACCEPT);
                dcr = false;
                da = true;
                dbcr = true;
              } else if ((dl) && (!dsup) && (!dcr)) {
                da = true;
                dbcr = true;
              } else {
                macfStateErr("bdRsp", pduType);
              }
              break;
            case MACF_ST3:
              if (dl && !dsup && !dcr) {
                da = true;
                dbcr = true;
              } else {
                macfStateErr("bdRsp", pduType);
              }
              break;
            case MACF_ST20_1: 
              da = true;
              dbcr = true;
              break; //State remains unchanged
            case MACF_ST23_1:
              if (!danyb && dcr) {
                bdcf01(DialogueResult.ACCEPT);
                dcr = false;
                da = true;
                dbcr = true;
              } else if (danyb && dcr) {
                dcr = false;
                da = true;
                dbcr = true;
              } else if (dl && (!dsup) && (!dcr)) {
                da = true;
                dbcr = true;
              } else {
                macfStateErr("bdRsp", pduType);
              }
              break;
            default:
              macfStateErr("bdRsp", pduType);
              break;
          }
          break;
        // Each accepted case ends the branch and confirms with p_rollback_rc; the local notice
        // depends on the state: bdcf01 to the interaction, or bdcf02 or rbcom to the TCT.
        case PduType.p_bdrc_rollback_ri:
          if (((macfState == MACF_ST2) || (macfState == MACF_ST3)) &&
              (dl) && (!dsup)) {
            setState(MACF_ST1);
            bdcf01(DialogueResult.REJECT);
            buf = MultiEncode.twoPc(PduType.p_rollback_rc, remote_tp_id);
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
            mci = null;
            ra.incrementUnsuccessfulTran();
          } else if (macfState == MACF_ST20_1) {
            setState(MACF_ST1);
            bdcf02();
            buf = MultiEncode.twoPc(PduType.p_rollback_rc, remote_tp_id);
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
            mci = null;
            ra.incrementUnsuccessfulTran();
          } else if (macfState == MACF_ST23_1 && danyb) {
            setState(MACF_ST1);
            buf = MultiEncode.twoPc(PduType.p_rollback_rc, remote_tp_id);
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
            rbcom();
            mci = null;
            ra.incrementUnsuccessfulTran();
          } else {
            macfStateErr("bdRsp", pduType);
          }
          break;
        case PduType.p_bdrc_rollback_rc:
          // A positive p_bdrc_rollback_rc needs MACF_ST23_1 with dtb and is answered with
          // p_uabort_ri; a negative one needs danyb and sends nothing back.
          if (accept) {
            if (macfState == MACF_ST23_1 && dtb) {
              setState(MACF_ST1);
              rbcom();
              
              buf = MultiEncode.callconRspOrAbort(buf, PduType.p_uabort_ri,
                                                  remote_tp_id, getRefId());
              this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
              mci = null;
              ra.incrementUnsuccessfulTran();
            } else {
              macfStateErr("bdCnf", pduType);
            }
          } 
          else if (macfState == MACF_ST23_1 && danyb) {
            setState(MACF_ST1);
            rbcom();
            mci = null;
            ra.incrementUnsuccessfulTran();
          } else {
            macfStateErr("bdCnf", pduType);
          }
          break;
        default:
          break;
      }
    } catch (javax.resource.spi.IllegalStateException ie) {
    }
  }

  // SEND-ONLY, RECEIVE-ONLY
  public void bdRsp(boolean accept) {
    // Local answer to an incoming dialogue. Accept either sends the delimiting bdRsp through
    // delimit or clears ncr. Reject sends a bdRsp with result REJECT: p_bd_rc without dl and p_bdrc_rollback_ri
    // with dl. In MACF_ST23_4 a reject sends p_bdrc_rollback_rc instead.
    ByteBuffer buf = null;
    if (accept) {
      ra.traceFiner(className, "bdRsp", "entering function bdRsp(accept) for " + this);
    } else {
      ra.traceFiner(className, "bdRsp", "entering function bdRsp(reject) for " + this);
    }
    try {
      if (accept) {
        // delimit sends nothing if da is already set, so a second accept in this state has no
        // effect.
        if ((macfState == MACF_ST3) && (ncr) && (dsup)) {
          delimit();
        } else if ((macfState == MACF_ST23_4) && (ncr) && (nlf)) {
          ncr = false;
        } else {
          macfStateErr("bdRsp", PduType.p_bd_rc);
        }
      } else {
        if ((macfState == MACF_ST2) || (macfState == MACF_ST3)) {
          setState(MACF_ST1);
          // A REJECT goes out only while the response is still owed (da and nrn clear); otherwise
          // the branch still moves to MACF_ST1 without sending a PDU.
          if ((!da) && (!dl) && (dsup) && (!nrn)) {
            buf = MultiEncode.bdRsp(PduType.p_bd_rc, remote_tp_id, getRefId(), DialogueResult.REJECT);
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
            mci = null;
            ra.incrementUnsuccessfulNoTran();
          } else if ((!da) && (dl) && (dsup) && (!nrn)) {
            buf = MultiEncode.bdRsp(PduType.p_bdrc_rollback_ri, remote_tp_id, getRefId(), DialogueResult.REJECT);
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
            mci = null;
            ra.incrementUnsuccessfulTran();
          }
        } else if ((macfState == MACF_ST18) && (!da) && (dl) && (dsup) &&
                   (!nrn)) {
          setState(MACF_ST1);
          
          buf = MultiEncode.bdRsp(PduType.p_bdrc_rollback_ri, remote_tp_id, getRefId(), DialogueResult.REJECT);
          this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
          mci = null;
          ra.incrementUnsuccessfulTran();
        } else if ((macfState == MACF_ST23_4) && (!da) && (dl) && (dsup) &&
                   (!nrn)) {
          // The MACF_ST23_4 reject is a twoPc p_bdrc_rollback_rc and no counter is incremented.
          setState(MACF_ST1);
          buf = MultiEncode.twoPc(PduType.p_bdrc_rollback_rc, remote_tp_id);
          this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
          mci = null;

        } else {
          macfStateErr("bdRsp", PduType.p_bd_rc);
        }
        // An accept leaves the branch active, so cleanupMacf runs only after a reject.
        cleanupMacf();
      }
    } catch (Exception e) {
      // Any failure, including the IllegalStateException from macfStateErr above, is reported as
      // another state error; macfStateErr ends by throwing, so cleanupMacf runs in the inner
      // catch.
      try {
        macfStateErr("bdRsp",PduType.p_bd_rc);
      } catch (javax.resource.spi.IllegalStateException ie) {
        cleanupMacf();
      }
    }
  }

  // SEND-RECEIVE-RECOVER
  protected void recoverReadyInd() throws javax.resource.spi.IllegalStateException {
    // The reply depends on the state. MACF_ST20_1 and MACF_ST23_1 answer with the response traced
    // as recover(unknown), kind UNKNOWN, and finish. MACF_ST20_3 only records dchat. MACF_ST21_1, and
    // MACF_ST99 on a non-dsup branch, send the request traced as recover(commit).
    ByteBuffer buf = null;
    ra.traceFine(className, "recoverReadyInd", " Recover Ready received for branch " + this + " state = " + macfState);
    if (macfState == MACF_ST20_1) {
      // The peer reports ready while the prepare is unanswered: it gets a recover response of kind
      // UNKNOWN, the TCT gets P_ABORT_IND with HAZARD through paid07, and the branch ends.
      setState(MACF_ST1);
      ra.traceFine(className, "recoverReadyInd", "sending recover(unknown) for " + this);
      buf = MultiEncode.recoverRsp(PduType.p_recover_rc, remote_tp_id, getRefId(), RecoverType.UNKNOWN);
      this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
      paid07();
      mci = null;
      ra.incrementUnsuccessfulTran();
    } else if (macfState == MACF_ST20_3) {
      // The three accepted cases follow how far the abort was already marked: neither danyb nor
      // db, danyb without db, then both. Each sets dchat, and the first two also call ABDET.
      if ((!danyb) && (!dsup)) {
        dchat = true;
        ABDET();
        nfa = true;
      } else if ( (danyb) && (!db)  && (!dsup)) {
          dchat = true;
          ABDET();
      } else if ( (danyb) && (db) && (!dchat) && (!dsup)) {
          dchat = true;
      } else {
        macfStateErr("recoverReadyInd", PduType.p_recover_ri);
      }
    } else if (macfState == MACF_ST21_1) {
      // The first recover ready in MACF_ST21_1 is answered with a recover request of kind COMMIT
      // carrying naaid and dbrid.
      if (!danyb) {
        ra.traceFine(className, "commitReq", "Sending recover(commit) " + this);
        buf = MultiEncode.recover(PduType.p_recover_ri, remote_tp_id, getRefId(), RecoverType.COMMIT, naaid, dbrid);
        this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
        dchat = true;
        
        // After the recover request, abortNoXatmi p_pabort_ri goes out on the same MCI, and then ABDET
        // marks db.
        buf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, getRefId());
        this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
        ABDET();
      } else if ((danyb) && (!db)) {
        ra.traceFine(className, "commitReq", "Sending recover(commit) " + this);
        buf = MultiEncode.recover(PduType.p_recover_ri, remote_tp_id, getRefId(), RecoverType.COMMIT, naaid, dbrid);
        this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
        dchat = true;
      } else if ((danyb) && (db) && (dchat)) {
        ra.traceFinest(className, "recoverReadyInd", " no action for recover ready, collision ");
      } else {
        macfStateErr("recoverReadyInd", PduType.p_recover_ri);
      }
    } 
    else if (macfState == MACF_ST23_1 && danyb) {
        setState(MACF_ST1);
        ra.traceFine(className, "recoverReadyInd", "sending recover(unknown) for " + this);
        buf = MultiEncode.recoverRsp(PduType.p_recover_rc, remote_tp_id, getRefId(), RecoverType.UNKNOWN);
        this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);

        paid07();
        ABDET();
        rbcom();
        ra.incrementUnsuccessfulTran();
    } else if (macfState == MACF_ST99 && (!dsup)) {
        // A non-dsup branch parked in MACF_ST99 resumes in MACF_ST21_1 and retries the commit
        // recovery.
        setState(MACF_ST21_1);
        ra.traceFine(className, "commitReq", "Sending recover(commit) " + this);
        buf = MultiEncode.recover(PduType.p_recover_ri, remote_tp_id, getRefId(), RecoverType.COMMIT, naaid, dbrid);
        this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
        dchat = true;
    } else {
      macfStateErr("recoverReadyInd", PduType.p_recover_ri);
    }
  }

  protected void recoverCommitInd() throws javax.resource.spi.IllegalStateException {
    ByteBuffer buf = null;
    // A dsup branch in MACF_ST20_3 takes the recover of kind COMMIT as its commit: it moves to
    // MACF_ST21_5, sets dchat and sends COMMIT_IND to the TCT.
    if ( (macfState == MACF_ST20_3) && (dsup)  ) {
        if (!danyb) {
          setState(MACF_ST21_5);
          dchat = true;
          // Notification COMMIT_IND to the TCT matches the one processInputData sends for p_commit_ri. dd is set
          // afterwards so that doneReq accepts the branch.
          tct.passMsgToTx(this, IndType.COMMIT_IND, HeuristicType.NONE);
          dd = true;
        } else if (danyb) {
          setState(MACF_ST21_5);
          dchat = true;
          tct.passMsgToTx(this, IndType.COMMIT_IND, HeuristicType.NONE);
          dd = true;
        } else {
          macfStateErr("recoverCommitInd", PduType.p_recover_ri);
        }
    } else if (macfState == MACF_ST21_5) {
      // Already in MACF_ST21_5, only the flags are updated; no PDU and no new indication follow.
      if ( (!danyb) ) {
          dchat = true;
          ABDET();
      } else if ( (danyb) && (db) && (!dchat) ) {
          dchat = true;
      } else if ( (danyb) && (db) && (dchat) ) {
          // nothing to do
      } else {
          macfStateErr("recoverCommitInd", PduType.p_recover_ri);
      }
    } else if (macfState == MACF_ST99) {
        // From MACF_ST99 the commit resumes exactly as from MACF_ST20_3.
        setState(MACF_ST21_5);
        dchat = true;
        tct.passMsgToTx(this, IndType.COMMIT_IND, HeuristicType.NONE);
        dd = true;
    } else {
        macfStateErr("recoverCommitInd", PduType.p_recover_ri);
    }
  }

  /**
   * Logs the full state at info level and tells the managed connection that the interaction
   * failed. Then, depending on the state, it informs the local side, sends abortNoXatmi p_pabort_ri to the
   * peer and moves to MACF_ST1, MACF_ST23_8, MACF_ST20_3 or MACF_ST99. It ends with cleanupMacf.
   * In MACF_ST0 and MACF_ST1 only the log, the connection notice and cleanupMacf run.
   */
  public void macfProtErr() {
    // 500 is only the starting capacity; the buffer grows to hold both flag tables and the ids.
    StringBuffer sb = new StringBuffer(500);
    String methodName = "macfProtErr" ;
    ByteBuffer buf = null;
    ra.traceFiner(className, "macfProtErr", "entering function macfProtErr for " + this + "macf state is " + macfState);
    sb.append( "MACF_PROT_ERR for " );
    sb.append( this ); 
    sb.append(" macf state is " );
    sb.append( macfState );
    sb.append( " MACF State Variables: " );
    sb.append( StringUtil.lineSeparator );
    sb.append( "da     danyb  db     dbcr   dbpart dchat  dcr    dd     de     dfdone dl     dps    drbrep dsup   dtb    du" );
    sb.append( StringUtil.lineSeparator );
    sb.append(
      StringUtil.leftJustify(String.valueOf(da), 7 ) +
      StringUtil.leftJustify(String.valueOf(danyb), 7 ) +
      StringUtil.leftJustify(String.valueOf(db), 7 ) +
      StringUtil.leftJustify(String.valueOf(dbcr), 7 ) +
      StringUtil.leftJustify(String.valueOf(dbpart), 7 ) +
      StringUtil.leftJustify(String.valueOf(dchat), 7 ) +
      StringUtil.leftJustify(String.valueOf(dcr), 7 ) +
      StringUtil.leftJustify(String.valueOf(dd), 7 ) +
      StringUtil.leftJustify(String.valueOf(de), 7 ) +
      StringUtil.leftJustify(String.valueOf(dfdone), 7 ) +
      StringUtil.leftJustify(String.valueOf(dl), 7 ) +
      StringUtil.leftJustify(String.valueOf(dps), 7 ) +
      StringUtil.leftJustify(String.valueOf(drbrep), 7 ) +
      StringUtil.leftJustify(String.valueOf(dsup), 7 ) +
      StringUtil.leftJustify(String.valueOf(dtb), 7 ) +
      StringUtil.leftJustify(String.valueOf(du), 7 ) );
    sb.append( StringUtil.lineSeparator );
    sb.append( "ncr    nfrb   nfa    nlf    np     nr     nrn" ); sb.append( StringUtil.lineSeparator );
    sb.append( 
      StringUtil.leftJustify(String.valueOf(ncr), 7 ) +
      StringUtil.leftJustify(String.valueOf(nfrb), 7 ) +
      StringUtil.leftJustify(String.valueOf(nfa), 7 ) +
      StringUtil.leftJustify(String.valueOf(nlf), 7 ) +
      StringUtil.leftJustify(String.valueOf(np), 7 ) +
      StringUtil.leftJustify(String.valueOf(nr), 7 ) +
      StringUtil.leftJustify(String.valueOf(nrn), 7 ) );
    sb.append(StringUtil.lineSeparator);
      
    if (!AaidBrid.isAaidBridNull(naaid)) {
      sb.append( "naaid: " + StringUtil.dumpCompactBytesToString(naaid) );
      sb.append( StringUtil.lineSeparator );
    }
    if (!AaidBrid.isAaidBridNull(nbrid)) {
      sb.append( "nbrid: " + StringUtil.dumpCompactBytesToString(nbrid) );
      sb.append( StringUtil.lineSeparator );
    }
    if (!AaidBrid.isAaidBridNull(dbrid)) {
      sb.append( "dbrid: " + StringUtil.dumpCompactBytesToString(dbrid) );
      sb.append( StringUtil.lineSeparator );
    }

    ra.logInfo( className, methodName, sb.toString() );

    // The managed connection hears of the failure before any state change.
    if (mc != null) {
      mc.handleInteractionFailure();
    }
    if (macfState != MACF_ST0 && macfState != MACF_ST1) {
      switch (macfState) {
        case MACF_ST2: 
        case MACF_ST3:
          setState(MACF_ST1);
          // A non-transactional dialogue, or dsup with ncr still set: the interaction gets
          // COMM_EXCEPT through paid05, and dl decides which counter is incremented.
          if ((!dl) || (dsup && ncr)) {
            paid05();
            buf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, getRefId());
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
            if (dl) {
              ra.incrementUnsuccessfulTran();
            } else {
              ra.incrementUnsuccessfulNoTran();
            }
          } else if (dl && dsup && (!ncr)) {
            paid06();
            buf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, getRefId());
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
            ra.incrementUnsuccessfulTran();
          } else if (dl && (!dsup)) {
            // On a transactional branch opened here the interaction gets COMM_EXCEPT, then the TCT
            // gets P_ABORT_IND through paid06.
            DtpInternalMsgSpec intSpec = new DtpInternalMsgSpec();
            intSpec.setExceptionPending(DtpMsgSpec.COMM_EXCEPT);
            passMsgToInteraction(intSpec);
            paid06();
            buf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, getRefId());
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
            ra.incrementUnsuccessfulTran();
          } else {
            buf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, getRefId());
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
            ra.incrementUnsuccessfulTran();
          }
          break;
        case MACF_ST18:
          // A prepared branch moves to MACF_ST23_8 rather than MACF_ST1, so the closing
          // cleanupMacf does not release it.
          setState(MACF_ST23_8);
          paid06();
          buf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, getRefId());
          this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
          ra.incrementUnsuccessfulTran();
          break;
        case MACF_ST20_1: 
          setState(MACF_ST1);
          paid07();
          buf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, getRefId());
          this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
          ra.incrementUnsuccessfulTran();
          break;
        case MACF_ST20_3:
          if (!danyb && dsup) {
            // A dsup branch is parked in MACF_ST99 and sends the request traced as recover(ready),
            // kind READY, with naaid and nbrid. A non-dsup branch stays in MACF_ST20_3.
            setState(MACF_ST99);
            paid05();
            ABDET();
            buf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, getRefId());
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
            nfa = true;
            dchat = true;
            ra.traceFine(className, methodName, "Sending recover(ready)" + this);
            buf = MultiEncode.recover(PduType.p_recover_ri, remote_tp_id, getRefId(), RecoverType.READY, naaid, nbrid);
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);

          } else if ( (danyb) && (!db) && (dsup) ) {
            setState(MACF_ST99);
            ABDET();
            buf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, getRefId());
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
            dchat = true;
            ra.traceFine(className, methodName, "Sending recover(ready) " + this);
            buf = MultiEncode.recover(PduType.p_recover_ri, remote_tp_id, getRefId(), RecoverType.READY, naaid, nbrid);
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
          } else if ( (dchat) && (dsup) ) {
            setState(MACF_ST99);
            buf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, getRefId());
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
            dchat = true;
            ra.traceFine(className, methodName, "Sending recover(ready) " + this);
            buf = MultiEncode.recover(PduType.p_recover_ri, remote_tp_id, getRefId(), RecoverType.READY, naaid, nbrid);
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
          } else if ( (!danyb) && (!dsup) ) {
            setState(MACF_ST20_3);
            paid05();
            ABDET();
            buf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, getRefId());
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
            nfa = true;
          } else if ( (danyb) && (!db) && (!dsup) ) {
            setState(MACF_ST20_3);
            ABDET();
            buf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, getRefId());
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
          } else if ( (db) && (dchat) && (!dsup) ) {
            setState(MACF_ST20_3);
            buf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, getRefId());
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
            dchat = false;
          }  else {
            buf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, getRefId());
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
          }
          break;
        // Every case here parks the branch in MACF_ST99 and follows the abort with a recover
        // request of kind COMMIT; only the first also informs the interaction through paid05.
        case MACF_ST21_1:
          setState(MACF_ST99);
          if (!danyb) {
            paid05();
            ABDET();
            buf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, getRefId());
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
            dchat = true;
            ra.traceFine(className, methodName, "Sending recover(commit) " + this);
            buf = MultiEncode.recover(PduType.p_recover_ri, remote_tp_id, getRefId(), RecoverType.COMMIT, naaid, nbrid);
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
          } else if ( (danyb) && (!db) && (!dsup) ) {
            ABDET();
            buf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, getRefId());
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
            dchat = true;
            ra.traceFine(className, methodName, "Sending recover(commit) " + this);
            buf = MultiEncode.recover(PduType.p_recover_ri, remote_tp_id, getRefId(), RecoverType.COMMIT, naaid, nbrid);
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
          } else {
            buf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, getRefId());
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
            dchat = true;
            ra.traceFine(className, methodName, "Sending recover(commit) " + this);
            buf = MultiEncode.recover(PduType.p_recover_ri, remote_tp_id, getRefId(), RecoverType.COMMIT, naaid, nbrid);
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
          }
          break;
        // Every case keeps MACF_ST21_5: at most ABDET and an abort are applied, and the dchat case
        // only clears dchat.
        case MACF_ST21_5:
          if (!danyb) {
            paid05();
            ABDET();
            buf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, getRefId());
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
          } else if ((danyb) && (dsup) && (!db)) {
            ABDET();
            buf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, getRefId());
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
          } else if ((dchat) && (dsup)) {
            dchat = false;
          } else if ((db) && (!dchat)) {
            // nothing to do
          } else {
            ABDET();
            buf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, getRefId());
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
          }
          break;
        case MACF_ST23_1:
          // The rollback under way ends with rollback complete reported as HAZARD through
          // rbcomhaz.
          setState(MACF_ST1);
          buf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, getRefId());
          this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
          rbcomhaz();
          ra.incrementUnsuccessfulTran();
          break;
        case MACF_ST23_4:
          // Without danyb, ncr decides between waiting in MACF_ST23_8 and ending; danyb with dsup
          // and no db also waits in MACF_ST23_8.
          if (!danyb && (!ncr)) {
            setState(MACF_ST23_8);
            paid05();
            ABDET();
            buf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, getRefId());
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
          } else if ((!danyb) && (ncr)) {
            setState(MACF_ST1);
            paid05();
            buf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, getRefId());
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
            ra.incrementUnsuccessfulTran();
          }else if ((danyb) && (!db) && (dsup)){
            setState(MACF_ST23_8);
            buf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, getRefId());
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
          }else {
            setState(MACF_ST1);
            buf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, getRefId());
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
            ra.incrementUnsuccessfulTran();
          }
          break;
        case MACF_ST23_5: 
          // MACF_ST23_5 ends with rbcom after the abort.
          setState(MACF_ST1);
          buf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, getRefId());
          this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
          rbcom();
          ra.incrementUnsuccessfulTran();
          break;
        default: 
          break;
      }
    }
    // Releases the entry only if the switch left the state at MACF_ST0 or MACF_ST1.
    cleanupMacf();
  }

  /**
   * Handles loss of the connection. Unlike macfProtErr, no p_pabort_ri is sent; where anything is still
   * enqueued, it is abortNoXatmi p_bdri_channel with tp id 0. Errors from macfStateErr are swallowed because
   * macfProtErr has already handled them. This method does not call cleanupMacf itself.
   */
  protected void macfCloseConnection() {
    ra.traceFine(className, "macfCloseConnection", "Closing connection for " + this);
    ByteBuffer buf = null;
    if (mc != null)
      mc.handleInteractionFailure();
    
    try {
      switch (macfState) {
      case MACF_ST2:
      case MACF_ST3: 
        // Same split as in macfProtErr, but nothing is enqueued and remote_tp_id is set to 0.
        if (!dl) {
          setState(MACF_ST1);
          paid05();
          remote_tp_id = 0;
          ra.incrementUnsuccessfulNoTran();
        } 
        else if (dl && dsup && (!ncr)) {
          setState(MACF_ST1);
          paid06();
          remote_tp_id = 0;
          ra.incrementUnsuccessfulTran();
        } 
        else if (dl && (!dsup)) {
          setState(MACF_ST1);
          DtpInternalMsgSpec intSpec = new DtpInternalMsgSpec();
          intSpec.setExceptionPending(DtpMsgSpec.COMM_EXCEPT);
          passMsgToInteraction(intSpec);
          paid06();
          remote_tp_id = 0;
          ra.incrementUnsuccessfulTran();
        } 
        else {
          macfStateErr("connClose", PduType.p_m_null);
        }
        break;
      case MACF_ST18:
        setState(MACF_ST1);
        paid06();
        remote_tp_id = 0;
        ra.incrementUnsuccessfulTran();
        break;
      case MACF_ST20_1:
        setState(MACF_ST1);
        paid07();
        remote_tp_id = 0;
        ra.incrementUnsuccessfulTran();
        break;
      case MACF_ST20_3:
        // A dsup branch is parked in MACF_ST99; remote_tp_id is zeroed before encoding, so the
        // p_bdri_channel goes out with remote tp id 0.
        if (!danyb && dsup) {
          setState(MACF_ST99);
          ABDET();
          nfa = true;
          remote_tp_id = 0;
          buf = MultiEncode.abortNoXatmi(PduType.p_bdri_channel, remote_tp_id, getRefId());
          this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
        }
        else if ( (dchat) && (dsup) ) {
          setState(MACF_ST99);
          dchat = false;
          remote_tp_id = 0;
          buf = MultiEncode.abortNoXatmi(PduType.p_bdri_channel, remote_tp_id, getRefId());
          this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
        }
        else if ((!danyb) && (!dsup)) {
          ABDET();
          nfa = true;
          remote_tp_id = 0;
        }
        else if ((danyb) && (!db) && (!dsup)) {
          ABDET();
          remote_tp_id = 0;
        }
        else if ((dchat) && (!dsup)) {
          dchat = false;
          remote_tp_id = 0;
        }
        else if ((danyb) && (db)) {
        } 
        else {
          macfStateErr("connClose", PduType.p_m_null);
        }
        break;
      // Each accepted case parks the branch in MACF_ST99 and sends p_bdri_channel with tp id 0.
      case MACF_ST21_1: 
        if (!danyb) {
          setState(MACF_ST99);
          ABDET();
          dfdone = true;
          remote_tp_id = 0;
          buf = MultiEncode.abortNoXatmi(PduType.p_bdri_channel, 0, getRefId());
          this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
        }
        else if ( (danyb) && (!db) && (!dsup) ) {
          setState(MACF_ST99);
          ABDET();
          remote_tp_id = 0;
          buf = MultiEncode.abortNoXatmi(PduType.p_bdri_channel, 0, getRefId());
          this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
        }
        else if ( (dchat) && (!dsup) ) {
          setState(MACF_ST99);
          remote_tp_id = 0;
          dchat = false;
          buf = MultiEncode.abortNoXatmi(PduType.p_bdri_channel, 0, getRefId());
          this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
        } 
        else {
          macfStateErr("connClose", PduType.p_m_null);
        }
        break;
      case MACF_ST21_5:
        if (!danyb) {
          ABDET();
          remote_tp_id = 0;
        }
        else if (danyb) {
        } 
        else if ((dchat) && (dsup)) {
          remote_tp_id = 0;
          dchat = false;
        } 
        else {
          macfStateErr("connClose", PduType.p_m_null);
        }
        break;
      case MACF_ST23_1: 
        // dps decides whether the completed rollback is reported plainly through rbcom or as
        // hazard through rbcomhaz.
        if (danyb && !dps) {
          setState(MACF_ST1);
          rbcom();
          remote_tp_id = 0;
          ra.incrementUnsuccessfulTran();
        }
        else if (danyb && dps) {
          setState(MACF_ST1);
          rbcomhaz();
          remote_tp_id = 0;
          ra.incrementUnsuccessfulTran();
        } 
        else {
          macfStateErr("connClose", PduType.p_m_null);
        }
        break;
      case MACF_ST23_4:
        // The first condition covers every case except danyb clear with ncr set, which ends in
        // MACF_ST1 instead of waiting in MACF_ST23_8.
        if (((!danyb) && (!ncr)) || danyb) {
          setState(MACF_ST23_8);
          ABDET();
          remote_tp_id = 0;
        }
        else if ((!danyb) && (ncr)) {
          setState(MACF_ST1);
          ABDET();
          remote_tp_id = 0;
        } 
        else {
          macfStateErr("connClose", PduType.p_m_null);
        }
        break;
      case MACF_ST23_5: 
        if (danyb) {
          setState(MACF_ST1);
          rbcom();
          ra.incrementUnsuccessfulTran();
        } 
        else {
          macfStateErr("connClose", PduType.p_m_null);
        }
        break;
      case MACF_ST99: 
        // Already parked: the p_bdri_channel is sent again with tp id 0.
        remote_tp_id = 0;
        dchat = false;
        buf = MultiEncode.abortNoXatmi(PduType.p_bdri_channel, 0, getRefId());
        this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
        break;
      default: 
        macfStateErr("connClose", PduType.p_m_null);break;
      }
    } catch (javax.resource.spi.IllegalStateException ie) {}
  }

  /**
   * Reached for p_pabort_ri, after processInputData has taken remote_tp_id from the PDU when the remote
   * was not yet known. The transitions follow macfCloseConnection, except that MACF_ST1 is
   * accepted here.
   */
  private void pAbortInd() {
    ra.traceFiner(className, "pAbortInd", "entering function pAbortInd " + this);
    if (mc != null)
      mc.handleInteractionFailure();
    try {
      switch (macfState) {
      case MACF_ST1:
      case MACF_ST2:
      case MACF_ST3:
        setState(MACF_ST1);
        // The same flag split as in macfCloseConnection; here only the first case sets
        // remote_tp_id to 0.
        if ((!dl) || (dsup && ncr)) {
          paid05();
          remote_tp_id = 0;
          if (dl)
            ra.incrementUnsuccessfulTran();
          else
            ra.incrementUnsuccessfulNoTran();
          
        }
        else if (dl && dsup && (!ncr)) {
          paid06();
          ra.incrementUnsuccessfulTran();
        }
        else if (dl && (!dsup)) {
          setState(MACF_ST1);
          DtpInternalMsgSpec intSpec = new DtpInternalMsgSpec();
          intSpec.setExceptionPending(DtpMsgSpec.COMM_EXCEPT);
          passMsgToInteraction(intSpec);
          paid06();
          ra.incrementUnsuccessfulTran();
        }
        else {
          // Any other flag combination only counts an unsuccessful transaction.
          ra.incrementUnsuccessfulTran();
        }
        break;
      case MACF_ST18:
        setState(MACF_ST1);
        paid06();
        ra.incrementUnsuccessfulTran();
        break;
      case MACF_ST20_1:
        setState(MACF_ST1);
        paid07();
        ra.incrementUnsuccessfulTran();
        break;
      case MACF_ST20_3:
        // dsup branches are parked in MACF_ST99 with p_bdri_channel; non-dsup branches stay in
        // MACF_ST20_3 and only their flags change.
        if (!danyb && dsup) {
          setState(MACF_ST99);
          remote_tp_id = 0;
          ABDET();
          ByteBuffer abortBuf = MultiEncode.abortNoXatmi(PduType.p_bdri_channel, 0, getRefId());
          this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, abortBuf);
          nfa = true;
        }
        else if ( (dchat) && (dsup) ) {
          setState(MACF_ST99);
          remote_tp_id = 0;
          dchat = false;
          ByteBuffer abortBuf = MultiEncode.abortNoXatmi(PduType.p_bdri_channel, 0, getRefId());
          this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, abortBuf);
        }
        else if ((!danyb) && (!dsup)) {
          setState(MACF_ST20_3);
          ABDET();
          remote_tp_id = 0;
          nfa = true;
        }
        else if ((danyb) && (!db) && (!dsup)) {
          setState(MACF_ST20_3);
          ABDET();
          remote_tp_id = 0;
        }
        else if ((dchat) && (!dsup)) {
          setState(MACF_ST20_3);
          remote_tp_id = 0;
          dchat = false;
        }
        else if ((danyb) && (db) && (dl)) {
          setState(MACF_ST20_3);
        }
        else {
          macfStateErr("pAbortInd", PduType.p_aabort_ri);
        }
        break;
      case MACF_ST21_1: 
        if (!danyb) {
          setState(MACF_ST99);
          remote_tp_id = 0;
          ABDET();
          dfdone = true;
          ByteBuffer abortBuf = MultiEncode.abortNoXatmi(PduType.p_bdri_channel, 0, getRefId());
          this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, abortBuf);
        }
        else if ( (danyb) && (!db) && (!dsup) ) {
          setState(MACF_ST99);
          remote_tp_id = 0;
          ABDET();
          ByteBuffer abortBuf = MultiEncode.abortNoXatmi(PduType.p_bdri_channel, 0, getRefId());
          this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, abortBuf);
        }
        else if ( (dchat) && (!dsup) ) {
          setState(MACF_ST99);
          remote_tp_id = 0;
          dchat = false;
          ByteBuffer abortBuf = MultiEncode.abortNoXatmi(PduType.p_bdri_channel, 0, getRefId());
          this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, abortBuf);
        }
        else {
          macfStateErr("pAbortInd", PduType.p_aabort_ri);
        } 
        break;
      case MACF_ST21_5:
        if (!danyb) {
          ABDET();
          remote_tp_id = 0;
        }
        else if (danyb) {
        }
        else if ((dchat) && (dsup)) {
          dchat = false;
          remote_tp_id = 0;
        }
        else {
          macfStateErr("pAbortInd", PduType.p_aabort_ri);
        }
        break;
      case MACF_ST23_1: 
        if (danyb && !dps) {
          setState(MACF_ST1);
          rbcom();
          remote_tp_id = 0;
          ra.incrementUnsuccessfulTran();
        }
        else if (danyb && dps) {
          setState(MACF_ST1);
          rbcomhaz();
          remote_tp_id = 0;
          ra.incrementUnsuccessfulTran();
        }
        else {
          macfStateErr("pAbortInd", PduType.p_aabort_ri);
        } 
        break;
      case MACF_ST23_4:
        if (((!danyb) && (!ncr)) || danyb) {
          setState(MACF_ST23_8);
          ABDET();
          remote_tp_id = 0;
        }
        else if ((!danyb) && (ncr)) {
          setState(MACF_ST1);
          ABDET();
          remote_tp_id = 0;
          ra.incrementUnsuccessfulTran();
        }
        else {
          macfStateErr("pAbortInd", PduType.p_aabort_ri);
        } 
        break;
      case MACF_ST23_5: 
        if (danyb) {
          setState(MACF_ST1);
          rbcom();
          remote_tp_id = 0;
          ra.incrementUnsuccessfulTran();
        } 
        else {
          macfStateErr("pAbortInd", PduType.p_aabort_ri);
        } 
        break;
      case MACF_ST99: 
        dchat = false;
        remote_tp_id = 0;
        ByteBuffer buf = MultiEncode.abortNoXatmi(PduType.p_bdri_channel, 0, getRefId());
        this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
        break;
      default: 
        // A state not listed, such as MACF_ST0, is logged as a warning before the state error.
        ra.logWarning(className, "pAbortInd", "no correct state found for p Abort Ind");
        macfStateErr("pAbortInd", PduType.p_aabort_ri);
        break;
      }
    } catch (javax.resource.spi.IllegalStateException ie) {}
  }

  /**
   * Handles p_tp_abort_rollback_ri. The first case moves to MACF_ST23_4, sets dd so that doneReq accepts the
   * branch, and notifies the TCT with ROLLBACK_IND. State errors are swallowed after macfStateErr has handled
   * them.
   */
  private void abortRollbackInd() {
    if (mc != null) {
      mc.handleInteractionFailure();
    }
    // First group: a rollback from the peer that the local side must confirm. The branch waits in
    // MACF_ST23_4 with dbpart and danyb set and dtb clear, dd lets doneReq accept it, and the TCT
    // gets ROLLBACK_IND.
    if ( ( (dl) && (dsup) && (!ncr) && 
             (macfState == MACF_ST2 || macfState == MACF_ST3) ) ||
           ( (macfState == MACF_ST18) ) ||
           ( (macfState == MACF_ST20_3) && (dsup) && (!danyb) ) ) {
      setState(MACF_ST23_4);
      dbpart = true;
      danyb = true;
      dtb = false;
      if (!nfrb) {
        nfrb = true;
      }
      nfa = true;
      if (!dd) {
        dd = true;
      }
      tct.passMsgToTx(this, IndType.ROLLBACK_IND, HeuristicType.NONE);
    }
    //send 2pc rsp
    else if ((dl) && (!dsup) && (!dcr) &&
             (macfState == MACF_ST2 || macfState == MACF_ST3) ||
             (macfState == MACF_ST20_1)) {
      // Second group, a transactional branch opened here that is no longer connecting, or any
      // branch in MACF_ST20_1: the TCT gets U_ABORT_IND and the peer gets p_rollback_rc.
      setState(MACF_ST1);
      uaid02();
      ByteBuffer outBuf = MultiEncode.twoPc(PduType.p_rollback_rc, remote_tp_id);
      this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, outBuf);
      mci = null;
      ra.incrementUnsuccessfulTran();
    }
    //go to 1 
    else if ((macfState == MACF_ST3) && (dl) &&
             (dsup) && (ncr)) {
      // dsup with ncr still set in MACF_ST3: the interaction is told through uaid01, which raises
      // EIS_EXCEPT because dsup is set.
      setState(MACF_ST1);
      uaid01();
      ByteBuffer outBuf = MultiEncode.twoPc(PduType.p_rollback_rc, remote_tp_id);
      this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, outBuf);
      mci = null;
      ra.incrementUnsuccessfulTran();
    }
    //go to 1
    else if ((macfState == MACF_ST23_1) && (danyb)) {
      setState(MACF_ST1);
      ByteBuffer outBuf = MultiEncode.twoPc(PduType.p_rollback_rc, remote_tp_id);
      this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, outBuf);
      mci = null;
      rbcom();
      ra.incrementUnsuccessfulTran();
    }
    //go to 1
    else if ((macfState == MACF_ST23_5) && (danyb)) {
      setState(MACF_ST1);
      // rbrspnoab replies with p_rollback_rc, or with p_tp_heurpt_rollback_rc when heuristicQueue
      // records damage for naaid and nbrid.
      rbrspnoab();
      mci = null;
      rbcom();
      ra.incrementUnsuccessfulTran();
    }
    else {
      try {
        macfStateErr("abortRollbackInd", PduType.p_tp_abort_rollback_ri);
      } catch (javax.resource.spi.IllegalStateException ie) {
      }
    }
  }

  protected void passMsgToInteraction(DtpInternalMsgSpec intSpec) {
    // Results for a branch with no interaction are traced and dropped.
    if (interaction != null) {
      interaction.passMsgToInteraction(intSpec);
    } else {
      ra.traceFinest(className, "passMsgToInteraction", "no interaction object for " + this);
    }
  }

  /**
   * dl and nr are set first. tct.addXbranch returns the suffix that, with the MCI's AE title,
   * builds dbrid, and naaid is copied from the TCT. A ResourceAdapterInternalException anywhere in
   * that sequence clears tct and becomes a ResourceException with key ROLLING_BACK, which
   * callConnReq answers by returning to MACF_ST0.
   */
  private void addbrsb() throws ResourceException {
    ra.traceFiner(className, "addbrsb", "entering function addbrsb to create aaid and brid");
    dl = true;
    nr = true;
    tct = mc.getTct();
    
    try {
      int suffix = tct.addXbranch(this);
      AaidBrid.copy(naaid, tct.getAaid());
      ra.traceFinest(className, "addbrsb", "add branch " + this + StringUtil.lineSeparator + "AAID: " + StringUtil.dumpCompactBytesToString(naaid));
      AaidBrid.genBrid(dbrid, mci.getAeTitle(), suffix);
    } catch (ResourceAdapterInternalException re) {
      //if there is a ResourceAdapterInternalException, null the tct out
      tct = null; 
      String message = StringUtil.getMessage("ROLLING_BACK");
      ra.logSevere(className, "addbrsb", message);
      throw new ResourceException(message, "ROLLING_BACK");
    }
  }
  
  /**
   * Copies the decoded ids with clear, put, flip: an inputAaid with 20 bytes remaining leaves
   * naaid at position 0 with limit 20, ready for ByteBuffer.equals in the match methods, and moves
   * inputAaid's position to its limit. A source larger than the buffer's capacity makes put throw
   * BufferOverflowException.
   */
  private void addbrsp() throws ResourceAdapterInternalException {
    dl = true;
    nlf = true;
    
    naaid.clear();
    naaid.put(inputAaid);
    naaid.flip();
    
    inputAaid = null;
    
    nbrid.clear();
    nbrid.put(inputBrid);
    nbrid.flip();
    
    inputBrid = null;
  }

  /**
   * Makes the same flag changes as delimit but sends nothing; the caller returns true into a
   * branch that encodes a combined PDU carrying the response. Once da is set by either method,
   * both return false until resetVars.
   */
  private boolean delimit_nosnd() {
    if (dsup && (!da)) {
      ncr = false;
      da = true;
      nrn = true;
      return true;
    } else {return false; }
  }

  /**
   * Sends bdRsp p_bdc_rc on a dl branch and p_bd_rc otherwise, both with result ACCEPT.
   */
  private boolean delimit() {
    if (dsup && (!da)) {
      ByteBuffer buf;
      if (dl) {
        buf = MultiEncode.bdRsp(PduType.p_bdc_rc, remote_tp_id, getRefId(),DialogueResult.ACCEPT);
      }else {
        buf = MultiEncode.bdRsp(PduType.p_bd_rc, remote_tp_id, getRefId(),DialogueResult.ACCEPT);
      }
      
      this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
      ncr = false;
      da = true;
      nrn = true;
      return true;
    } else return false;
  }

  /**
   * Passes ubuf to the interaction with RETVAL_CONV_IN_PROGRESS_RECV and this branch's tp id;
   * processInputData uses it for sendonly data from the peer.
   */
  private void dtid01() {
    DtpInternalMsgSpec intSpec = new DtpInternalMsgSpec();
    logAudit("Data Indication for conversation", false);
    intSpec.setReturnValue(DtpMsgConstants.RETVAL_CONV_IN_PROGRESS_RECV);
    intSpec.setTpid(getRefId());
    intSpec.setXatmiData(ubuf);
    passMsgToInteraction(intSpec);
  }

  private void dtgc01() {
    DtpInternalMsgSpec intSpec = new DtpInternalMsgSpec();
    if (ubuf == null) {
      ra.traceFinest(className, "dtgc01", "the ubuf is null!");
    }
    intSpec.setTpid(getRefId());
    intSpec.setXatmiData(ubuf);
    // xtype XATMI_REPLY gives RETVAL_DONE_SUCCESS and audits with tran true, which reads tct.getXid() at FINE
    // level. Any other xtype gives RETVAL_CONV_IN_PROGRESS_SEND.
    if (xtype == Xtype.XATMI_REPLY) {
      intSpec.setReturnValue(DtpMsgConstants.RETVAL_DONE_SUCCESS);
      logAudit("Data Indication (DONE (success))", true);
    } else {
      intSpec.setReturnValue(DtpMsgConstants.RETVAL_CONV_IN_PROGRESS_SEND);
      logAudit("Data Indication reply (conversation)", false);
    }
        
    //pass tpurcode if this side is not the superior
    if (!dsup) {
      intSpec.setTpurcode(tpurcode);
    }
    passMsgToInteraction(intSpec);
  }

  /**
   * Final reply of a non-transactional exchange: RETVAL_DONE_SUCCESS with ubuf and tpurcode, and
   * no tp id set.
   */
  private void dted01() {
    int result = 0;
    logAudit("Data Indication(Done)", false);
    DtpInternalMsgSpec intSpec = new DtpInternalMsgSpec();
    intSpec.setXatmiData(ubuf);
    intSpec.setTpurcode(tpurcode);
    intSpec.setReturnValue(DtpMsgConstants.RETVAL_DONE_SUCCESS);
    passMsgToInteraction(intSpec);
  }

  //receive-only get ready condition
  private int dtrdy01() {
    int result = 0;
    logAudit("Data Indication(READY)", true);
    DtpInternalMsgSpec intSpec = new DtpInternalMsgSpec();
    intSpec.setTpurcode(tpurcode);
    intSpec.setXatmiData(ubuf);
    intSpec.setReturnValue(DtpMsgConstants.RETVAL_DONE_SUCCESS);
    passMsgToInteraction(intSpec);
    return result;
  }

  private void rbreq(ByteBuffer buf) {
    ra.traceFiner(className, "rbreq", "entering rbreq");
    // Exactly one message goes out, because the three conditions exclude each other. A dsup branch
    // carrying a heuristic sends heurAbort p_tp_abort_heurpt_rollback_ri. Otherwise a dtb branch sends callconRspOrAbort p_tp_abort_rollback_ri
    // and the rest send abortNoXatmi p_rollback_ri. Afterwards a dtb branch becomes dbpart.
    if ((!dtb) && ((!dsup) || (dsup && (heuristic == HeuristicType.NONE)))) {
      buf = MultiEncode.abortNoXatmi(PduType.p_rollback_ri, remote_tp_id, getRefId());
      this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
    }
    if (dtb && ((!dsup) || (dsup && (heuristic == HeuristicType.NONE)))) {
      buf = MultiEncode.callconRspOrAbort(buf, PduType.p_tp_abort_rollback_ri, remote_tp_id, getRefId());
      this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
    }
    if ((dsup) && (heuristic != HeuristicType.NONE)) {
      buf = MultiEncode.heurAbort(buf, PduType.p_tp_abort_heurpt_rollback_ri, remote_tp_id, heuristic);
      this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
    }
    if ((dtb)) {
      dbpart = true;
      dtb = false;
    }
  }

  //TPSM-RBRSP ab
  private void rbrspab(ByteBuffer buf) {
    ra.traceFinest(className, "rbrspab", "entering method rbrspab");
    // The local heuristic hides the field, so the choice below depends on the damage
    // heuristicQueue has recorded for naaid and nbrid, not on the branch's own heuristic.
    int heuristic = ra.heuristicQueue.memsp_dam(naaid, nbrid);
    if (!dsup || (dsup && (heuristic == HeuristicType.NONE))) {
      buf = MultiEncode.twoPc(PduType.p_tp_abort_rollback_rc, remote_tp_id);
      this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
    }
    if (dsup && (heuristic != HeuristicType.NONE)) {
      buf = MultiEncode.heurAbort(buf, PduType.p_tp_abort_heurpt_rollback_rc, remote_tp_id, heuristic);
      this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
    }
  }

  //TPSM-RBRSP-noab
  private void rbrspnoab() {
    ra.traceFinest(className, "rbrspnoab", "Entering method RBRSPNOAB");
    // Same lookup as rbrspab, but the replies are the non-abort forms p_rollback_rc and
    // p_tp_heurpt_rollback_rc.
    int status = ra.heuristicQueue.memsp_dam(naaid, nbrid);
    if (!dsup || (dsup && (status == HeuristicType.NONE))) {
      ByteBuffer buf = MultiEncode.twoPc(PduType.p_rollback_rc, remote_tp_id);
      this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
    }
    if (dsup && (status != HeuristicType.NONE)) {
      ByteBuffer buf = MultiEncode.heur(PduType.p_tp_heurpt_rollback_rc, remote_tp_id, status);
      this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
    }
  }

  //TPCMSM-DONERECVR
  private void donerecvr() {
    ra.traceFine(className, "donerecvr", "Sending Recover(done)" + this);
    // Sends recover response kind DONE when no damage is recorded for naaid and nbrid; otherwise
    // heurRecover carries that status.
    int status = ra.heuristicQueue.memsp_dam(naaid, nbrid);
    ByteBuffer buf;
    if (status == HeuristicType.NONE) {
      buf = MultiEncode.recoverRsp(PduType.p_recover_rc, remote_tp_id, getRefId(), RecoverType.DONE);
    } else {
      buf = MultiEncode.heurRecover(PduType.p_tp_heurpt_recover_rc, remote_tp_id, getRefId(), status, RecoverType.DONE);
    }
    
    this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
  }

  //MACFIN data ind
  private void bded01() throws ResourceException {
    // A service call with no reply expected goes to the worker with RETVAL_DONE_SUCCESS and no tp
    // id.
    DtpInternalMsgSpec intSpec = new DtpInternalMsgSpec();
    intSpec.setReturnValue(DtpMsgConstants.RETVAL_DONE_SUCCESS);
    intSpec.setXatmiData(ubuf);
    logAudit("Call (with Done) for service " + xservice, false);
    passMsgToWorker(intSpec, xservice);
  }

  /**
   * XATMI_CALL goes to the worker with RETVAL_NOT_SET; any other xtype is handed over as a
   * conversation with RETVAL_CONV_IN_PROGRESS_SEND.
   */
  private void bdgc01() throws ResourceException {
    DtpInternalMsgSpec intSpec = new DtpInternalMsgSpec();
    intSpec.setTpid(getRefId());
    if (xtype == Xtype.XATMI_CALL) {
      intSpec.setReturnValue(DtpMsgConstants.RETVAL_NOT_SET);
      logAudit("Call for service " + xservice, false);
    } else {
      intSpec.setReturnValue(DtpMsgConstants.RETVAL_CONV_IN_PROGRESS_SEND);
      logAudit("Call (conversational) for service " + xservice, false);
    }
    intSpec.setXatmiData(ubuf);
    passMsgToWorker(intSpec, xservice);
  }

  /**
   * A sendonly connect from the peer: the service starts in the receiving role with
   * RETVAL_CONV_IN_PROGRESS_RECV.
   */
  private void bdata01 () throws ResourceException{
    logAudit("Call (conversational, sendonly) for service " + xservice, false);
    DtpInternalMsgSpec intSpec = new DtpInternalMsgSpec();
    intSpec.setTpid(getRefId());
    intSpec.setReturnValue(DtpMsgConstants.RETVAL_CONV_IN_PROGRESS_RECV);
    intSpec.setXatmiData(ubuf);
    passMsgToWorker(intSpec, xservice);
  }

  // transactional cases
  private void bdtgc01() throws ResourceException {
    DtpInternalMsgSpec intSpec = new DtpInternalMsgSpec();
    intSpec.setTpid(getRefId());
    intSpec.setXatmiData(ubuf);
    if (xtype == Xtype.XATMI_CALL) {
      intSpec.setReturnValue(DtpMsgConstants.RETVAL_NOT_SET);
      logAudit("Call for service " + xservice, true);
    } else {
      intSpec.setReturnValue(DtpMsgConstants.RETVAL_CONV_IN_PROGRESS_SEND);
      logAudit("Call (conversational) for service " + xservice, true);
    }
    passMsgToWorker(intSpec, xservice);
  }
 
  /**
   * Transactional form of bdata01, with the same RETVAL_CONV_IN_PROGRESS_RECV result.
   */
  private void bdt01 () throws ResourceException{
    logAudit("Call (conversational, sendonly) for service " + xservice, true);
    DtpInternalMsgSpec intSpec = new DtpInternalMsgSpec();
    intSpec.setTpid(getRefId());
    intSpec.setXatmiData(ubuf);
    intSpec.setReturnValue(DtpMsgConstants.RETVAL_CONV_IN_PROGRESS_RECV);
    passMsgToWorker(intSpec, xservice);
  }

  /**
   * autoPrepare and FLAG_AUTO_PREPARE are both set before the hand-off, so the branch and the
   * message carry the same prepare request.
   */
  private void bdprep01() throws ResourceException {
    logAudit("Call (prepare) for service " + xservice, true);
    //set flag
    DtpInternalMsgSpec intSpec = new DtpInternalMsgSpec();
    intSpec.setTpid(getRefId());
    setAutoPrepare(true);
    intSpec.setFlag(DtpMsgConstants.FLAG_AUTO_PREPARE);
    intSpec.setReturnValue(DtpMsgConstants.RETVAL_NOT_SET);
    intSpec.setXatmiData(ubuf);
    passMsgToWorker(intSpec, xservice);
  }  

  /**
   * Settles the interaction that waits for the peer's answer to a connect; bdCnf and
   * processInputData call it.
   */
  protected void bdcf01(int dialogueResult) {
    String methodName = "bdcf01" ;
    ra.traceFiner(className, "bdcf01", "entering function");

    // REJECT is the rejection value here: the waiting interaction gets exception pending EIS_EXCEPT. Any other
    // value completes it with an empty message.
    if (dialogueResult == DialogueResult.REJECT) {
      ra.traceFiner(className, "bdcf01", "attempting to log...");
      logAudit("Call rejected by peer", false);
      ra.traceFinest(className, methodName, "queueing to client EIS_EXCEPT(TPESVCERR)");
      DtpInternalMsgSpec intSpec = new DtpInternalMsgSpec();
      intSpec.setExceptionPending(DtpMsgSpec.EIS_EXCEPT);
      passMsgToInteraction(intSpec);
    }
   else {
      logAudit("Call Accepted by Peer", false);
      //satisfy tpcall
      passMsgToInteraction(new DtpInternalMsgSpec());
    }
  }

  /**
   * Transactional rejection: the dialogue is marked aborted and the TCT, not the interaction, gets
   * U_ABORT_IND.
   */
  private void bdcf02() {
    logAudit("Call rejected by peer", true);
    diagAborted = true;
    tct.passMsgToTx(this, IndType.U_ABORT_IND, HeuristicType.NONE);
  }

  /**
   * Reports a user abort without a rollback to the interaction; it also serves the p_uabort_ri and
   * p_bdrc_abort_ri paths in processInputData and the ncr case in abortRollbackInd.
   */
  void uaid01() {
    logAudit("USER ABORT(no rollback) with tpurcode " + tpurcode, false);
    //passMsgToInteraction with xatmidata or abort event
    DtpInternalMsgSpec intSpec = new DtpInternalMsgSpec();
    // dsup or xtype XATMI_FAILURE raises an exception. xtype XATMI_FAILURE_REPLY hands back the data, return value RETVAL_DONE_FAILURE and
    // tpurcode. Any other xtype passes an empty message.
    if ( (dsup) || (xtype == Xtype.XATMI_FAILURE) ) {
      intSpec.setExceptionPending(DtpMsgSpec.EIS_EXCEPT);
    }
    else if (xtype == Xtype.XATMI_FAILURE_REPLY) {
      intSpec.setXatmiData(ubuf);
      intSpec.setReturnValue(DtpMsgConstants.RETVAL_DONE_FAILURE);
      intSpec.setTpurcode(tpurcode);
    } 
    passMsgToInteraction(intSpec);
  }

  /**
   * Transactional user abort: marks the dialogue aborted and sends U_ABORT_IND to the TCT.
   */
  private void uaid02() {
    diagAborted = true;
    logAudit("USER ABORT", true);
    tct.passMsgToTx(this, IndType.U_ABORT_IND, HeuristicType.NONE);
  }

  /**
   * Reports rollback complete with heuristic NONE; it reads tct, so it is only reached on
   * transactional branches.
   */
  private void rbcom() {
    String methodName = "rbcom" ;
    logAudit("Rollback Complete Indication", true);
    tct.passMsgToTx(this, IndType.ROLLBACK_COMPLETE_IND, HeuristicType.NONE);
  }

  private void rbcomhaz() {
    String methodName = "rbcomhaz" ;
    logAudit("Rollback Complete Indication (" + HeuristicType.toString(heuristic ) + ")", true);
    // rbcomhaz always reports HAZARD to the TCT, while rbcomh passes the heuristic field.
    tct.passMsgToTx(this, IndType.ROLLBACK_COMPLETE_IND, HeuristicType.HAZARD);
  }

  /**
   * Passes the heuristic field, as last decoded from the peer's heuristic PDU, with rollback
   * complete.
   */
  private void rbcomh() {
    String methodName = "rbcomh" ;
    logAudit("Rollback Complete Indication (" + HeuristicType.toString(heuristic ) + ")", true);
    tct.passMsgToTx(this, IndType.ROLLBACK_COMPLETE_IND, heuristic);
  }

  /**
   * Non-transactional provider abort: only the interaction hears of it, with COMM_EXCEPT.
   */
  private void paid05() {
    //pass exception
    DtpInternalMsgSpec intSpec = new DtpInternalMsgSpec();
    logAudit("Provider Abort(peer down) or Protocol error", false);
    intSpec.setExceptionPending(DtpMsgSpec.COMM_EXCEPT);
    passMsgToInteraction(intSpec);
  }

  /**
   * Transactional provider abort: the dialogue is marked aborted and the TCT gets P_ABORT_IND with
   * heuristic NONE.
   */
  private void paid06() {
    logAudit("Provider Abort(peer down) or Protocol error", true);
    diagAborted = true;
    tct.passMsgToTx(this, IndType.P_ABORT_IND, HeuristicType.NONE);
  }

  /**
   * Same as paid06, but the TCT gets HAZARD because the outcome of the prepare is not known.
   */
  private void paid07() {
    logAudit("Provider Abort(peer down) hazard or Protocol error", true);
    diagAborted = true;
    tct.passMsgToTx(this, IndType.P_ABORT_IND, HeuristicType.HAZARD);
  }

  /**
   * New-dialogue entry. Types 1 to 3 need inbound non-transaction support and types 4 to 6 need
   * inbound transaction support. A refusal answers with bdRsp p_bd_rc or p_bdrc_rollback_ri, result REJECT, and leaves the
   * branch in MACF_ST1.
   */
  protected void processInputNewDial(int osipduType, ByteBuffer buf) {
    String methodName = "processInputNewDial";
    if (ra.checkTraceLevel(Level.FINER)) {
      ra.traceFiner(className, methodName,
          "Entering (" + this + ", " + PduType.toString(osipduType) + ")");
    }
    switch (osipduType) {
      case PduType.p_tpcall_notran_ri:
      case PduType.p_tpcall_noreply_ri:
      case PduType.p_tpconnect_notran_sendonly_ri:
        try {
          // Decoding comes before the support check, so the rejection messages and the bdRsp below
          // use whatever it stored in remote_tp_id.
          MultiDecode.callconNotran(buf, this);
          if (ra.isSupportInboundNonTransactions()) {
            // The state change and the hand-off to the worker happen under the branch's lock.
            synchronized (this) {
              switch (osipduType) {
                case PduType.p_tpcall_notran_ri:
                  this.setState(MACF_ST2);
                  dsup = true;
                  bdgc01();
                  break;
                case PduType.p_tpcall_noreply_ri:
                  this.setState(MACF_ST1);
                  bded01();
                  // No reply is owed, so the branch ends at once and counts as a successful
                  // non-transactional dialogue.
                  mci = null;
                  ra.incrementSuccessfulNoTran();
                  break;
                case PduType.p_tpconnect_notran_sendonly_ri:
                  this.setState(MACF_ST3);
                  //set sender type as dsup
                  dsup = true;
                  //satisfy tpaccept
                  bdata01();
                  //enqueue message to peer
                  ByteBuffer retBuf = MultiEncode.bdRsp(PduType.p_bd_rc, remote_tp_id, getRefId(), DialogueResult.ACCEPT);
                  this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, retBuf);
                  da = true;
                  nrn = true;
                  break;
                default:
                  break;
              }
            }
          } else {
            String message = StringUtil.getMessage("CON_DIAL_REJECTED_IN_NONTRANS_NOT_SUPPORTED", remote_tp_id);
            ra.logSevere(className, methodName, message);
            this.setState(MACF_ST1);
            ByteBuffer retBuf = MultiEncode.bdRsp(PduType.p_bd_rc, remote_tp_id, getRefId(), DialogueResult.REJECT);
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, retBuf);
            // Returns after its own cleanupMacf, skipping the one at the end of the method.
            cleanupMacf();
            return;
          }
        } catch (Exception ex) {
          // no negative response for a call with done
          if (osipduType != PduType.p_tpcall_noreply_ri) {
            rejectDialDueToEx(PduType.p_bd_rc, ex);
          }
        }
        break;
      case PduType.p_tpcall_tran_ri:
      case PduType.p_tpconnect_tran_sendonly_ri:
      case PduType.p_tpcall_prepare_ri:
        try {
          MultiDecode.callconTran(buf, this);
          if (ra.isSupportInboundTransactions()) {
            // Only p_tpcall_tran_ri and p_tpconnect_tran_sendonly_ri are accepted on a transactional dialogue; p_tpcall_prepare_ri is refused with
            // bdRsp p_bdrc_rollback_ri and result REJECT.
            if (osipduType != PduType.p_tpcall_prepare_ri) {

              // The TCT is chosen by inputAaid before addbrsp copies and nulls it, and the locks
              // are taken TCT first, then branch.
              tct = ra.tctTable.allocate(inputAaid);
              synchronized (tct) {
                synchronized (this) {
                  // The branch is registered with the TCT before its state changes and before the
                  // worker gets the call.
                  tct.addXbranch(this);
                  switch (osipduType) {
                    case PduType.p_tpcall_tran_ri:
                      this.setState(MACF_ST2);
                      dsup = true;
                      addbrsp();
                      de = true;
                      bdtgc01();
                      break;
                    case PduType.p_tpconnect_tran_sendonly_ri:
                      this.setState(MACF_ST3);
                      du = true;
                      dsup = true;
                      addbrsp();
                      bdt01();
                      // p_tpconnect_tran_sendonly_ri sends its own positive bdRsp p_bdc_rc at once, then sets da and nrn just
                      // as delimit would.
                      ByteBuffer retBuf = MultiEncode.bdRsp(PduType.p_bdc_rc, remote_tp_id, getRefId(), DialogueResult.ACCEPT);
                      this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, retBuf);
                      da = true;
                      nrn = true;
                      break;
                    case PduType.p_tpcall_prepare_ri:
                      this.setState(MACF_ST18);
                      dsup = true;
                      addbrsp();
                      np = true;
                      de = true;
                      bdprep01();
                      break;
                    default:
                      break;
                  }
                }
              }
            } else {
              String message = StringUtil.getMessage(
                "CON_DIAL_REJECTED_AP_NOT_SUPPORTED", remote_tp_id);
              ra.logSevere(className, methodName, message);
              this.setState(MACF_ST1);
              ByteBuffer retBuf = MultiEncode.bdRsp(PduType.p_bdrc_rollback_ri, remote_tp_id, getRefId(), DialogueResult.REJECT);
              this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, retBuf);
              cleanupMacf();
              return;
            }
          } else {
            String message = StringUtil.getMessage("CON_DIAL_REJECTED_IN_TRANS_NOT_SUPPORTED", remote_tp_id);
            ra.logSevere(className, methodName, message);
            this.setState(MACF_ST1);
            ByteBuffer retBuf = MultiEncode.bdRsp(PduType.p_bdrc_rollback_ri, remote_tp_id, getRefId(), DialogueResult.REJECT);
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, retBuf);
            cleanupMacf();
            return;
          }
        } catch (Exception ex) {
          // Any exception in decoding, TCT allocation or hand-off rejects the dialogue with
          // p_bdrc_rollback_ri.
          rejectDialDueToEx(PduType.p_bdrc_rollback_ri, ex);
        }
        break;
      default:
        break;
    }
    // Releases the entry when the dialogue ended at once: a call with no reply, or a rejection
    // made by rejectDialDueToEx.
    cleanupMacf();
  }

  /**
   * Logs the exception and a CON_DIAL_REJECTED message, ends the branch in MACF_ST1 and sends a
   * bdRsp of the given type with REJECT; the caller's cleanupMacf then releases the entry.
   */
  private void rejectDialDueToEx(int bdRspPduType, Exception ex) {
    String message;
    ra.logSevere(className, "processInputNewDial", "GEN_CATCHING_EX", ex);
    message = StringUtil.getMessage("CON_DIAL_REJECTED", remote_tp_id);
    ra.logSevere(className, "processInputNewDial", message);
    this.setState(MACF_ST1);
    ByteBuffer retBuf = MultiEncode.bdRsp(bdRspPduType, remote_tp_id, getRefId(), DialogueResult.REJECT);
    this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, retBuf);
  }

  /**
   * Handles each PDU on an existing dialogue: most cases decode into this branch, then check
   * macfState and the flags. When remote_found is false, p_pabort_ri takes the peer's tp id from
   * the PDU and the abort types decode with callconRspOrAbort. A ResourceAdapterInternalException
   * leads to macfProtErr; an IllegalStateException was already handled by macfStateErr and is
   * dropped; cleanupMacf follows either way.
   */
  protected void processInputData(int pduType, ByteBuffer buf, boolean remote_found) {
    String methodName = "processInputData";
    ByteBuffer outBuf = null;
    if (ra.checkTraceLevel(Level.FINER)) {
      ra.traceFiner(className, methodName,
          "Entering (" + this + ", " + PduType.toString(pduType) + ", " +
          StringUtil.lineSeparator + " remote found = " + remote_found + 
          ", state = " + macfState + ")");
    }
    try {
      switch (pduType) {
        case PduType.p_bdrc_tpreturn_notran:
          MultiDecode.callconRspOrAbort(buf, this);
          // The peer's final reply, with its connect response folded in, ends a non-transactional
          // dialogue opened here.
          if ((macfState == MACF_ST3) && (!dl) && !(dsup) && (!dcr)) {
            setState(MACF_ST1);
            dted01();
            mci = null;
            ra.incrementSuccessfulNoTran();
          } else {
            macfStateErr("dataInd", pduType);
          }
          break;
        case PduType.p_bdrc_tpsend_rcvonly:
          MultiDecode.callconRspOrAbort(buf, this);
          // A combined reply that hands the turn to this side: the branch moves to MACF_ST2, from
          // where sendDataReq can send.
          if ((macfState == MACF_ST3) && (!dsup) && (!dcr)) {
            setState(MACF_ST2);
            da = true;
            dtgc01();
          } else {
            macfStateErr("dataInd", pduType);
          }
          break;
        case PduType.p_bdrc_tpsend_sendonly:
          MultiDecode.callconRspOrAbort(buf, this);
          if ((macfState == MACF_ST3) && (!dsup) && (!dcr)) {
            da = true;
            dtid01();
          } else {
            macfStateErr("dataInd", pduType);
          }
          break;
        case PduType.p_bd_rc:
        case PduType.p_bdc_rc:
        case PduType.p_bdrc_rollback_ri:
        case PduType.p_bdrc_rollback_rc:
          MultiDecode.bdRsp(buf, this);
          // Only dialogueResult ACCEPT counts as accept; any other decoded value takes the reject path.
          if (dialogueResult == DialogueResult.ACCEPT) {
            bdCnf(pduType, true);
          } else {
            bdCnf(pduType, false);
          }
          break;
        case PduType.p_bdc_rc_tpsend_sendonly_ri:
          MultiDecode.callconRspOrAbort(buf, this);
          // && binds tighter than ||, so this reads (dl, dsup clear, dcr set, MACF_ST2) or (dl,
          // dsup clear, MACF_ST3).
          if (dl  && (!dsup) && (dcr) &&
                     (macfState == MACF_ST2) ||
              (dl) && (!dsup) && (macfState == MACF_ST3)) {
            da = true;
            dbcr = true;
            dtid01();
          } else if ((!dcr) && (macfState == MACF_ST23_1)) {
            da = true;
            dbcr = true;
          } else {
            macfStateErr("dataInd", pduType);
          }
          break;
        case PduType.p_bdc_rc_tpsend_rcvonly_ri:
          MultiDecode.callconRspOrAbort(buf, this);
          if ((dl) && (!dsup) && (!dcr) && (macfState == MACF_ST3)) {
            setState(MACF_ST2);
            da = true;
            dbcr = true;
            dtgc01();
          } else if ((!dcr) && (macfState == MACF_ST23_1)) {
            da = true;
            dbcr = true;
          } else {
            macfStateErr("dataInd", pduType);
          }
          break;
        case PduType.p_bdc_rc_tpsend_ready_ri:
          MultiDecode.callconRspOrAbort(buf, this);
          // The ready reply to a call with prepare moves the branch to MACF_ST20_3, where
          // commitReq or rollbackReq decide.
          if ((macfState == MACF_ST20_1)) {
            setState(MACF_ST20_3);
            da = true;
            dbcr = true;
            dtrdy01();
          } else if ((!dcr) && (macfState == MACF_ST23_1)) {
            da = true;
            dbcr = true;
          } else {
            macfStateErr("dataInd", pduType);
          }
          break;
        case PduType.p_tpsend_rcvonly:
          MultiDecode.data(buf, this);
          // Accepted for dsup, or for a dialogue opened here whose connect has been confirmed (dcr
          // clear).
          if ((macfState == MACF_ST3) && ((dsup) || ((!dsup) && (!dcr)))) {
            setState(MACF_ST2);
            dtgc01();
          } else {
            macfStateErr("dataInd", pduType);
          }
          break;
        case PduType.p_tpreturn_notran:
          MultiDecode.data(buf, this);
          if ((macfState == MACF_ST3) &&
              (((dsup) && (!dl) && (!ncr)) || ((!dl) && (!dsup) && (!dcr)))) {
            setState(MACF_ST1);
            dted01();
            mci = null;
            ra.incrementSuccessfulNoTran();
          } else {
            macfStateErr("dataInd", pduType);
          }
          break;
        case PduType.p_tpreturn_ready:
          MultiDecode.data(buf, this);
          if ( (macfState == MACF_ST20_1) ) {
              setState(MACF_ST20_3) ;
              dtrdy01();
          } else {
              macfStateErr("dataInd",pduType) ;
          }
          break ;
        case PduType.p_tpsend_sendonly:
          MultiDecode.data (buf, this);
          if ( (macfState == MACF_ST3) &&
               ( (dsup) || ((!dsup) && (!dcr)) ) ) {
            dtid01();
          } else {macfStateErr("dataInd", pduType); }
          break;
        case PduType.p_bdrc_abort_ri:
          MultiDecode.callconRspOrAbort(buf, this);
          // A user abort folded into the connect response ends a non-transactional dialogue opened
          // here: the waiting connect is rejected, then uaid01 reports the abort.
          if ((macfState == MACF_ST2) && (dcr) && (!dsup) && (!dl) ) {
            setState(MACF_ST1);
            bdcf01( DialogueResult.REJECT);
            uaid01();
            mci = null;
            ra.incrementUnsuccessfulTran();
          } else if ((macfState == MACF_ST3) && (!dl) &&
                     (!dsup) && (!dcr)) {
            setState(MACF_ST1);
            uaid01();
            mci = null;
            ra.incrementUnsuccessfulTran();
          } else {
            macfStateErr("dataInd", pduType);
          }
          break;
        case PduType.p_prepare_ri:
          // p_prepare_ri has no body decoded here; it moves a dsup transactional branch to
          // MACF_ST18 and is ignored in MACF_ST23_5.
          if ( (macfState == MACF_ST3) &&
               (dl) &&
               (dsup) ) {
              setState(MACF_ST18);
              //indicate prepare to tpsm
              tct.passMsgToTx(this, IndType.PREPARE_IND, HeuristicType.NONE);
              np = true;

          } else if (macfState == MACF_ST23_5) {
              // ignored in this state
          } else {
              macfStateErr("prepareInd", pduType);
          }
          break;
        case PduType.p_ready_ri:
          // p_ready_ri moves to MACF_ST20_3 and notifies the TCT whatever the current state.
          setState(MACF_ST20_3);
          tct.passMsgToTx(this, IndType.READY_IND, HeuristicType.NONE);
          break;
        case PduType.p_commit_ri:
          // A commit from the peer reaches a dsup branch in MACF_ST3 or MACF_ST20_3; dd is set
          // afterwards so that doneReq accepts it.
          if ( ((macfState == MACF_ST3) && (dsup)) || ((macfState == MACF_ST20_3) && (dsup)) ) {
            setState(MACF_ST21_5);
            //pass commit to tx
            tct.passMsgToTx(this, IndType.COMMIT_IND, HeuristicType.NONE);
            dd = true;
          } else if (macfState == MACF_ST23_5) {
              // ignored in this state
          } else {
              macfStateErr("commitInd", pduType);
          }
          break;
        case PduType.p_commit_rc:
          // A p_commit_rc that does not match is ignored without a state error, as is a non-matching
          // p_tp_heurpt_rollback_rc below.
          if ((macfState == MACF_ST21_1) && (!danyb) && (de)) {
            setState(MACF_ST1);
            //notify tx of success
            tct.passMsgToTx(this, IndType.COMMIT_COMPLETE_IND, HeuristicType.NONE);
            mci = null;
            ra.incrementSuccessfulTran();
          }
          break;
        case PduType.p_rollback_ri:
          // A rollback from the peer: dsup branches in MACF_ST2, MACF_ST3, MACF_ST18 or
          // MACF_ST20_3, or a connected branch opened here in MACF_ST20_1. The branch waits in
          // MACF_ST23_4 with dd set for doneReq.
          if ( ( (dl) && (dsup) && 
             (macfState == MACF_ST2 || macfState == MACF_ST3 ||
              macfState == MACF_ST18 || macfState == MACF_ST20_3) ) ||
           ((dl) && (!dsup) && (!dcr) && (macfState == MACF_ST20_1)) ) {
            setState(MACF_ST23_4);
            nfrb = true;
            nfa = true;
            dd = true;
            tct.passMsgToTx(this, IndType.ROLLBACK_IND, HeuristicType.NONE);
          } else if ((macfState == MACF_ST20_3) && (dchat)) {
              // nothing to do
          } else if (macfState == MACF_ST23_5 && (danyb)){
              setState(MACF_ST1);
              rbrspab(outBuf);
          } else if (macfState == MACF_ST99) {
              // nothing to do
          } else {
              macfStateErr("rollbackInd", pduType);
          }
          break;
        case PduType.p_rollback_rc:
          // With dtb still set, a p_pabort_ri is enqueued before rollback complete is reported;
          // with dbpart, only the report is made.
          if ((dtb) && (macfState == MACF_ST23_1 || macfState == MACF_ST23_5)) {
              setState(MACF_ST1);
              outBuf = MultiEncode.callconRspOrAbort(null, PduType.p_pabort_ri, remote_tp_id, getRefId());
              this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, outBuf);
              mci = null;
              rbcom();
              ra.incrementUnsuccessfulTran();
          } else if ((dbpart) && (macfState == MACF_ST23_1 || macfState == MACF_ST23_5)) {
              setState(MACF_ST1);
              mci = null;
              rbcom();
              ra.incrementUnsuccessfulTran();
          } else {
              macfStateErr("rollback rc", pduType);
          }
          break;
        case PduType.p_recover_rc:
          MultiDecode.recoverRsp(buf, this);
          ra.traceFine(className, "processInputData",
            "Recover_cnf received for " + this +
            "recoverType is : " + 
            RecoverType.toString(recoverType));
          switch (recoverType) {
            case RecoverType.DONE:
              // DONE ends a commit recovery opened from MACF_ST21_1 with commit complete.
              if (macfState == MACF_ST21_1) {
                setState(MACF_ST1);
                mci = null;
                dchat = false;
                logAudit("Commit Complete Indication", true);
                tct.passMsgToTx(this, IndType.COMMIT_COMPLETE_IND, HeuristicType.NONE);
                ra.incrementSuccessfulTran();
              } else {
                macfStateErr("recover rc(done)", pduType);
              }
              break;
            case RecoverType.UNKNOWN:
              // UNKNOWN on a dsup branch in MACF_ST20_3 turns into a rollback that waits in
              // MACF_ST23_8 for doneReq, with dd set.
              if (macfState == MACF_ST20_3 &&
                  dsup) {
                setState(MACF_ST23_8);
                dchat = false;
                if (!nfrb) nfrb = true;
                nfa = true;
                if (!dd) dd = true;
                tct.passMsgToTx(this, IndType.ROLLBACK_IND, HeuristicType.NONE);
              } else {
                macfStateErr("recover rc(unknown)", pduType);
              }    
              break;
            case RecoverType.RETRY_LATER:
              // A recover response of type RETRY_LATER is ignored in MACF_ST21_5. In any other state the
              // branch is parked in MACF_ST99 and abortNoXatmi p_bdri_channel follows after 60 s, or at once
              // if the timer refuses the task.
              if (macfState != MACF_ST21_5) {
                setState(MACF_ST99);
                // retry later by sending an abort after a delay
                TimerTask retryLaterTask = new TimerTask() {
                  // Both values are captured when the task is created, so the delayed abort uses
                  // this MCI and ref id even if the branch drops mci or is reused before it runs.
                  DtpMci localMci = DtpXbranch.this.mci;
                  int localRefId = DtpXbranch.this.getRefId();
                  @Override
                  public void run() {
                    ByteBuffer buf = MultiEncode.abortNoXatmi(PduType.p_bdri_channel, 0, localRefId);
                    DtpXbranch.this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, localMci, buf);
                  }
                };
                try{
                  // 60000L milliseconds is 60 seconds; if scheduling throws, the abort is logged
                  // and enqueued at once below.
                  ra.dtpTimer.schedule(retryLaterTask, 60000L);
                } catch (Exception ex) {
                  ra.logSevere(className, methodName, "GEN_CATCHING_EX",ex);
                  outBuf = MultiEncode.abortNoXatmi(PduType.p_bdri_channel, 0, getRefId());
                  this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, outBuf);
                }
              }
              break;
            default: break;
          }
          break;
        case PduType.p_bdrc_channel:
          MultiDecode.bdRsp(buf, this);
          // In MACF_ST21_1 and MACF_ST21_5 a p_bdrc_channel changes nothing.
          if ( (macfState == MACF_ST21_1 || macfState == MACF_ST21_5)) {
              // nothing to do

          } else if (macfState == MACF_ST99 && dsup ) {
              // A dsup branch parked in MACF_ST99 resumes in MACF_ST20_3 with a recover request of
              // kind READY carrying naaid and nbrid.
              setState(MACF_ST20_3);
              dchat = true;
              ra.traceFine(className, "ProcessInputData", "Sending recover(ready) for " + this);
              outBuf = MultiEncode.recover(PduType.p_recover_ri, remote_tp_id, getRefId(), RecoverType.READY, naaid, nbrid);
              this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, outBuf);
          } else if (macfState == MACF_ST99 && (!dsup)) {
              // A non-dsup branch resumes in MACF_ST21_1 with a recover request of kind COMMIT
              // carrying naaid and dbrid.
              setState(MACF_ST21_1);
              dchat = true;
              ra.traceFine(className, "ProcessInputData", "Sending recover(commit) for " + this);
              outBuf = MultiEncode.recover(PduType.p_recover_ri, remote_tp_id, getRefId(), RecoverType.COMMIT, naaid, dbrid);
              this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, outBuf);
          }else {
              macfStateErr("bdrc channel", pduType);
          }
          break;
        case PduType.p_pabort_ri:
          if (!remote_found) {
            // Only when the sender was not found is remote_tp_id taken from the PDU, so pAbortInd
            // can still address the peer.
            remote_tp_id = MultiDecode.tpidOnly(buf);
          }
          pAbortInd();
          break;
        case PduType.p_uabort_ri:
          // Whether the peer was found decides the decode format for the abort.
          if (remote_found) {
            MultiDecode.data(buf, this);
          } else {
            MultiDecode.callconRspOrAbort(buf, this);
          }
          // Accepted on a non-transactional dialogue: a dsup branch, or one opened here whose
          // connect is confirmed.
          if ( ( (macfState == MACF_ST2 || macfState == MACF_ST3) &&
               ( ( (!dl) && (dsup) ) || ( (!dl) && (!dsup) && (!dcr) ) ) ) ) {
              setState(MACF_ST1);
              uaid01();
              mci = null;
              ra.incrementUnsuccessfulTran();
          } else {
              macfStateErr("uabortInd", pduType);
          }
          break;
        case PduType.p_tp_abort_rollback_ri:
          if (remote_found) {
            MultiDecode.data(buf, this);
          } else {
            MultiDecode.callconRspOrAbort(buf, this);
          }
          abortRollbackInd();
          break;
        case PduType.p_tp_abort_rollback_rc:
          if ((macfState == MACF_ST23_1) && (danyb)) {
              setState(MACF_ST1);
              mci = null;
              rbcom();
              ra.incrementUnsuccessfulTran();
          } else {
              macfStateErr("ProcessInputData", pduType);
          }
          break;
        case PduType.p_tp_heurpt_commit_rc:
          MultiDecode.heur(buf, this);
          // Heuristic commit reply to a commit sent from MACF_ST21_1; the TCT gets commit complete
          // with the decoded heuristic.
          if ((macfState == MACF_ST21_1) &&
              ((!danyb && de) || (dbpart))) {
              setState(MACF_ST1);
              logAudit("Commit Complete (" + HeuristicType.toString(heuristic) + ")",
                       true);
              tct.passMsgToTx(this, IndType.COMMIT_COMPLETE_IND, heuristic);
              mci = null;
              ra.incrementSuccessfulTran();
          } else {
              macfStateErr("ProcessInputData", pduType);
          }
          break;
        case PduType.p_tp_heurpt_rollback_rc:
          MultiDecode.heur(buf, this);
          // With db, a p_pabort_ri is enqueued before the heuristic rollback complete; with
          // dbpart, only the report is made.
          if ((macfState == MACF_ST23_1) &&
              (db)) {
            setState(MACF_ST1);
            outBuf = MultiEncode.callconRspOrAbort(null, PduType.p_pabort_ri, remote_tp_id, getRefId());
            this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, outBuf);
            mci = null;
            rbcomh();
            ra.incrementUnsuccessfulTran();
          } else if ((macfState == MACF_ST23_1) &&
                     (dbpart)) {
              setState(MACF_ST1);
            mci = null;
            rbcomh();
            ra.incrementUnsuccessfulTran();
          }
          break;
        case PduType.p_tp_heurpt_recover_rc:
          MultiDecode.heurRecover(buf, this);
          if (macfState == MACF_ST21_1) {
            setState(MACF_ST1);
            mci = null;
            dchat = false;
            logAudit("Commit Complete Indication(" + HeuristicType.toString(heuristic) + ") ", true);
            tct.passMsgToTx(this, IndType.COMMIT_COMPLETE_IND, heuristic);
            ra.incrementSuccessfulTran();
          } else {
            macfStateErr("ProcessInputData", pduType);
          }
          break;
        case PduType.p_tp_abort_heurpt_rollback_ri:
          MultiDecode.heurAbort(buf, this);
          // A heuristic abort during a prepare is confirmed with p_rollback_rc after the TCT gets
          // U_ABORT_IND with the decoded heuristic.
          if (macfState == MACF_ST20_1) {
              setState(MACF_ST1);
              logAudit("Abort (heuristic = " + HeuristicType.toString(heuristic) + ")", true);
              diagAborted = true;
              tct.passMsgToTx(this, IndType.U_ABORT_IND, heuristic);
              outBuf = MultiEncode.twoPc(PduType.p_rollback_rc, remote_tp_id);
              this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, outBuf);
              mci = null;
              ra.incrementUnsuccessfulTran();
          } else if ((macfState == MACF_ST23_1) && (danyb)) {
              setState(MACF_ST1);
              outBuf = MultiEncode.twoPc(PduType.p_rollback_rc, remote_tp_id);
              this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, outBuf);
              rbcomh();
              mci = null;
              ra.incrementUnsuccessfulTran();
          } else {
              macfStateErr("ProcessInputData", pduType);
          }
          break;
        case PduType.p_tp_abort_heurpt_rollback_rc:
          MultiDecode.heurAbort(buf, this);
          if ((macfState == MACF_ST23_1) && (danyb)) {
              setState(MACF_ST1);
              rbcomh();
              mci = null;
              ra.incrementUnsuccessfulTran();
          } else {
              macfStateErr("ProcessInputData", pduType);
          }
          break;
        default:
          ra.logSevere(className, "processInputData", "INVALID PDU TYPE RECEIEVED!");
          // An unknown PDU type is answered with abortNoXatmi p_pabort_ri, with 0 in place of this branch's
          // reference id, and the state is left unchanged.
          outBuf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remote_tp_id, 0);
          this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, outBuf);
          break;
      }
    } catch (ResourceAdapterInternalException raex) {
      ra.logSevere(className, methodName, PduType.toString(pduType) + "was rejected");
      this.macfProtErr();
    } catch (javax.resource.spi.IllegalStateException ie) {
    }

    // Runs after every case that did not throw out of the method, releasing the entry if the state
    // is idle.
    cleanupMacf();
    ra.traceFiner(className, "processInputData", "EXITING FUNCTION PROCESS_MULTIPLEXED_INPUT for " + this + "STATE = " + macfState );
  }

  /**
   * Together with reInitialize and the field initializer this is the only writer of macfState.
   */
  private void setState(int newState) {
    macfState = newState;
  }


  /**
   * Returns at once unless FINE tracing is on. With tran true it reads tct.getXid() and naaid, so
   * it is only passed true on branches with a TCT.
   */
  private void logAudit(String indication, boolean tran) {
    if (!ra.checkTraceLevel(Level.FINE)) return;
    
    if (tran) {
      ra.traceFine(className, "logAudit",indication + " received for " + this +
                   StringUtil.lineSeparator + " recipTpId = " + remote_tp_id + StringUtil.lineSeparator +
                   " XID = " + DtpXid.xidToCompactString(tct.getXid()) +
                   StringUtil.lineSeparator + " AAID: " + StringUtil.dumpCompactBytesToString(naaid));
    } else {
      ra.traceFine(className, "logAudit",indication + " received for " + this +
                   StringUtil.lineSeparator + " remote_tp_id = " + remote_tp_id);
    }
  }

  /**
   * Logs the illegal call, runs macfProtErr, which may send an abort, change state and call
   * cleanupMacf, then throws. Callers either let the exception propagate or catch and drop it.
   */
  private void macfStateErr(String methodName, int pduType) throws javax.resource.spi.IllegalStateException {
      ra.logSevere(className, methodName, "an illegal state has been detected from method " + methodName + " issuing MACF protocol error for " + this);
      this.macfProtErr();
      throw new javax.resource.spi.IllegalStateException("Interaction Function is not legal at this time");
  }

  protected void cleanupMacf() {    
    // release the branch only once it is back in an idle state
    if ((this.macfState == MACF_ST0) ||
        (this.macfState == MACF_ST1)) {
      // Non-transactional branches were counted in callConnReq; the count goes down once the
      // branch is idle with no TCT attached.
      if ((mc != null) && (tct == null)) {
        mc.decrementNoTranBranchCount();
      }
      if (tct != null) {
        ra.traceFinest(className, "cleanupMacf", "removing branch " + this + " from tct " + tct);
        // The branch is unlinked from its TCT and tct cleared before the entry is released.
        tct.removeXbranch(this);
        tct = null;
      }
      ra.traceFiner(className, "cleanupMacf","about to release branch " + this);
      // release returns the entry to its table; reInitialize prepares it for the next dialogue.
      super.release();
    }
  }

  /**
   * Writes the MCI's AE title, then the branch id this side needs for recovery: dbrid when dsup is
   * clear, nbrid when it is set. mci must still be set when this runs.
   */
  protected void addLogInfo(ByteBuffer logBuf) {
    DtpTransactionLoggable.encodeAet(logBuf, mci.getAeTitle());
    if (!dsup) {
      DtpTransactionLoggable.encodeAaidBrid(logBuf, dbrid);
    } else {
      DtpTransactionLoggable.encodeAaidBrid(logBuf, nbrid);
    }
  }

  /**
   * Rebuilds a branch from a log entry: it joins the TCT, parks in MACF_ST20_3 with dl, db and
   * danyb set, and copies naaid from the TCT. A superior TCT decodes dbrid from the log; otherwise
   * nbrid is decoded and dsup and np are set, so the recover handlers later take the subordinate
   * paths.
   */
  protected void setRecoverInfo(ByteBuffer logBuf, DtpMci mci, DtpTct tct) throws ResourceAdapterInternalException {
    this.mci = mci;
    this.tct = tct;
    tct.addXbranch(this);
    
    setState(MACF_ST20_3);
    dl = true;
    db = true;
    danyb = true;
    
    AaidBrid.copy(naaid, tct.getAaid());
    
    if (tct.isSuperior()) {
      AaidBrid.copy(dbrid, DtpTransactionLoggable.decodeAaidBrid(logBuf));
      if (ra != null && ra.checkTraceLevel(Level.FINE)) {
        ra.traceFine(className, "setRecoveryInfo", 
          "Recover superior:" +
          StringUtil.lineSeparator +
          "naaid: " + StringUtil.dumpCompactBytesToString(naaid) +
          StringUtil.lineSeparator +
          "dbrid: " + StringUtil.dumpCompactBytesToString(dbrid));
      }
    } else {
      AaidBrid.copy(nbrid, DtpTransactionLoggable.decodeAaidBrid(logBuf));
      dsup = true;
      np = true;
      if (ra != null && ra.checkTraceLevel(Level.FINE)) {
        ra.traceFine(className, "setRecoveryInfo", 
          "Recover subordinate:" +
          StringUtil.lineSeparator +
          "naaid: " + StringUtil.dumpCompactBytesToString(naaid) +
          StringUtil.lineSeparator +
          "nbrid: " + StringUtil.dumpCompactBytesToString(nbrid));
      }
    }
  }

  /**
   * Returns true for the states it handles. MACF_ST20_3 on a dl, dsup branch is parked in
   * MACF_ST99 with abortNoXatmi p_bdri_channel, MACF_ST21_5 is kept as it is, and MACF_ST99 sends the abort
   * again. Any other state returns false after a fine-level trace.
   */
  protected boolean restartTppm() {
    ByteBuffer buf;
    boolean state;
    switch (macfState) {
      case MACF_ST20_3:
        // Only a transactional dsup branch in MACF_ST20_3 is parked; the p_bdri_channel with tp id
        // 0 asks the peer for a p_bdrc_channel, which processInputData answers with a recover
        // request.
        if (dl && dsup) {
          setState(MACF_ST99);
          buf = MultiEncode.abortNoXatmi(PduType.p_bdri_channel, 0, getRefId());
          this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
          state = true;
        } else {
          ra.traceFine(className, "restartTppm", "MACF state error: state = " + macfState + "; dl = " + dl + "; dsup = " + dsup);
          state = false;
        }
        break;
      case MACF_ST21_5:
        state = true;
        break;
      case MACF_ST99:
        buf = MultiEncode.abortNoXatmi(PduType.p_bdri_channel, 0, getRefId());
        this.ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, mci, buf);
        state = true;
        break;
      default:
        ra.traceFine(className, "restartTppm", "MACF state error: unexpected state = " + macfState );
        state = false;
        break;     
    }

    return state;
   
  }

}
