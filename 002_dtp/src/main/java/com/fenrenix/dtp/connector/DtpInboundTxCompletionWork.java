package com.fenrenix.dtp.connector;

import java.util.logging.Level;

import javax.resource.spi.XATerminator;
import javax.resource.spi.work.Work;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * 
 * This DtpWork propagates 2PC completion calls (xa_prepare, xa_commit, xa_rollback), 
 * from Dtp RA to App Server, thereby ensuring that these calls are executed after 
 * inbound service completion.
 */
public class DtpInboundTxCompletionWork implements Work {

  /** Classname constant for error messages */
  private static final String className = "DtpInboundTxCompletionWork";
  
  /** the resource adapter */
  private final DtpResourceAdapter ra; 
  
  /** the TCT from which this context was built */
  private final DtpTct tct;

  /** the tct refId for which this is a rendezvous object */
  private final int tctRefId;
      
  /** xa transaction identifier*/
  private final Xid xid;
  
  /** the function which this context will perform. */
  private final int function;

  /** the xaTerminator */
  private final XATerminator xaTerminator;

  /** one-phase transaction flag */
  private final boolean onePhase;

  /** xa session is read-only */
  private final boolean xaRdOnly;

  /**
   * 
   * Construct function populates the final variables represented in a 
   * DtpInboundTxCompletionWork.
   * 
   * @param   tct         TCT describing the inbound service
   * @param   function    function code: PREPARE, COMMIT or ROLLBACK
   */
  public DtpInboundTxCompletionWork(DtpTct tct, int function) {
    // onePhase is always false. xaRdOnly is taken from the TCT when the work is built and governs
    // commit and rollback; prepare uses its own result instead.
    this.tct = tct;
    this.function = function;
    onePhase = false;
    xaRdOnly = tct.isXaRdOnly();
    ra = tct.ra;
    xaTerminator = ra.getXATerminator();
    tctRefId = tct.getRefId();
    xid = tct.getXid();
  }

  /**
   * 
   * Construct function populates the final variables needed for propagating a rollback
   * to the Application Server when the XID has already been recovered. A TCT is not 
   * supplied and the function is always xa_rollback.
   * 
   * @param   xid         xa transaction identifier
   * @param   ra          the resource adapter
   */
  public DtpInboundTxCompletionWork(Xid xid, DtpResourceAdapter ra) {
    // With no TCT, xaRdOnly is false so the rollback always reaches the XATerminator. tctRefId 0
    // is never used to reach a TCT, since every such path checks tct for null first or is not
    // reachable with ROLLBACK.
    this.tct = null;
    this.function = DtpXAResource.ROLLBACK; // rollback
    this.onePhase = false;
    this.xaRdOnly = false;
    this.ra = ra;
    xaTerminator = ra.getXATerminator();
    this.tctRefId = 0;
    this.xid = xid;
  }

  /**
   * Nothing to release.
   */
  public void release() {
    // Not implemented.
  }

  /**
   * 
   * Executes the function indicated by the other fields of the DtpWork object.
   */
  public void run() {
    
    String methodName = "run";

    if (ra.checkTraceLevel(Level.FINE)) {
      ra.traceFine(className, methodName, 
        "Propagating " + DtpTct.getFunc(function) + " to App Server for XID " + 
        DtpXid.xidToCompactString(xid));
    }

    try {

      switch (function) {

        // Only the TCT constructor can set PREPARE or COMMIT, so tct is non-null in the prepare and
        // commit cases.
        case DtpXAResource.PREPARE: { // prepare
        
          /* 
           * Propagate the prepare call to the Application Server, log the 
           * transaction and report the result back to the TCT.
           */ 
          
          // If the tct is no longer valid, log it and don't propagate the prepare
          // to the Application Server.
          if (!tct.isRefStillValid(tctRefId)) {
            // The refId captured at construction is compared against the TCT entry. If they no
            // longer match, nothing is prepared and nothing is reported back.
            if (ra.checkTraceLevel(Level.FINE)) {
              ra.traceFine(className, methodName, 
                "Note: TCT for XID " + DtpXid.xidToCompactString(xid) + 
                " is no longer valid; not performing prepare propagation to App Server.");
            }
            break;
          }

          // The IREC test hooks run only when DTPRA_TESTCASE matches, case-insensitively. Each
          // pauses 20 seconds at a fixed point so the process can be terminated there to exercise
          // recovery.
          if (DtpResourceAdapter.DTPRA_TESTCASE != null 
              && DtpResourceAdapter.DTPRA_TESTCASE.equalsIgnoreCase("IREC-00")) {
            System.out.println(ra.getQualifiedLocalAdminName() 
              + ": ** TEST IREC-00 **");
            System.out.println(ra.getQualifiedLocalAdminName() 
              + ": ** BEFORE PREPARE PROCESSING **");
            System.out.println(ra.getQualifiedLocalAdminName() 
              + ": ** TERMINATE NOW TO TEST RECOVERY **");
            System.out.println(ra.getQualifiedLocalAdminName() 
              + ": ** SLEEPING FOR 20 SECONDS **");
            try {
              Thread.sleep(20000);
            } 
            catch (Exception e) { 
              // no action required
            }
            System.out.println(ra.getQualifiedLocalAdminName() 
              + ": ** TEST CONTINUING **");
          }
          
          // Call xa_prepare.
          boolean xaRdOnly = xaTerminator.prepare(xid) == XAResource.XA_RDONLY;

          // From here xaRdOnly is the local result of prepare, shadowing the field. The order is
          // prepare, then save the log record, then report success through callTct. Success is
          // therefore only reported after the record is saved.
          if (DtpResourceAdapter.DTPRA_TESTCASE != null 
              && DtpResourceAdapter.DTPRA_TESTCASE.equalsIgnoreCase("IREC-01")) {
            System.out.println(ra.getQualifiedLocalAdminName() 
              + ": ** TEST IREC-01 **");
            System.out.println(ra.getQualifiedLocalAdminName() 
              + ": ** IN PREPARE PROCESSING **");
            System.out.println(ra.getQualifiedLocalAdminName() 
              + ": ** TERMINATE NOW TO TEST RECOVERY **");
            System.out.println(ra.getQualifiedLocalAdminName() 
              + ": ** SLEEPING FOR 20 SECONDS **");
            try { 
              Thread.sleep(20000);
            } 
            catch (Exception e) {
              // no action required
            }
            System.out.println(ra.getQualifiedLocalAdminName() 
              + ": ** TEST CONTINUING **");
          }
          
          // Save the LR to log.
          tct.syncLogTxForSubordinate(xaRdOnly, tctRefId);
          
          if (DtpResourceAdapter.DTPRA_TESTCASE != null 
              && DtpResourceAdapter.DTPRA_TESTCASE.equalsIgnoreCase("IREC-02")) {
            System.out.println(ra.getQualifiedLocalAdminName() 
              + ": ** TEST IREC-02 **");
            System.out.println(ra.getQualifiedLocalAdminName() 
              + ": ** IN PREPARE PROCESSING **");
            System.out.println(ra.getQualifiedLocalAdminName() 
              + ": ** TERMINATE NOW TO TEST RECOVERY **");
            System.out.println(ra.getQualifiedLocalAdminName() 
              + ": ** SLEEPING FOR 20 SECONDS **");
            try { 
              Thread.sleep(20000);
            } 
            catch (Exception e) {
              // no action required
            }
            System.out.println(ra.getQualifiedLocalAdminName() 
              + ": ** TEST CONTINUING **");
          }
          
          // Tell the App Server the Prepare succeeded.
          tct.callTct(DtpXAResource.COMMIT, false, HeuristicType.NONE, tctRefId);
          break;
        }

        case DtpXAResource.COMMIT: // commit
          
          // A read-only branch skips the commit call. Close (DONE) is still sent to the TCT
          // in either case.
          if (!xaRdOnly) {

            if (DtpResourceAdapter.DTPRA_TESTCASE != null 
                && DtpResourceAdapter.DTPRA_TESTCASE.equalsIgnoreCase("IREC-03")) {
              System.out.println(ra.getQualifiedLocalAdminName() 
                + ": ** TEST IREC-03 **");
              System.out.println(ra.getQualifiedLocalAdminName() 
                + ": ** IN COMMIT PROCESSING **");
              System.out.println(ra.getQualifiedLocalAdminName() 
                + ": ** TERMINATE NOW TO TEST RECOVERY **");
              System.out.println(ra.getQualifiedLocalAdminName()
                + ": ** SLEEPING FOR 20 SECONDS **");
              try { 
                Thread.sleep(20000);
              } 
              catch (Exception e) {
                // no action required
              }
              System.out.println(ra.getQualifiedLocalAdminName() 
                + ": ** TEST CONTINUING **");
            }
            
            xaTerminator.commit(xid, onePhase);

            if (DtpResourceAdapter.DTPRA_TESTCASE != null 
                && DtpResourceAdapter.DTPRA_TESTCASE.equalsIgnoreCase("IREC-04")) {
              System.out.println(ra.getQualifiedLocalAdminName() 
                + ": ** TEST IREC-04 **");
              System.out.println(ra.getQualifiedLocalAdminName() 
                + ": ** IN COMMIT PROCESSING **");
              System.out.println(ra.getQualifiedLocalAdminName() 
                + ": ** TERMINATE NOW TO TEST RECOVERY **");
              System.out.println(ra.getQualifiedLocalAdminName() 
                + ": ** SLEEPING FOR 20 SECONDS **");
              try { 
                Thread.sleep(20000);
              }
              catch (Exception e) {
                // no action required
              }
              System.out.println(ra.getQualifiedLocalAdminName() 
                + ": ** TEST CONTINUING **");
            }
          }
          
          // Propagate close (DONE) to the TCT.
          tct.callTct(DtpXAResource.DONE, onePhase, HeuristicType.NONE, tctRefId);
          break;
          
        case DtpXAResource.ROLLBACK: // rollback

          if (!xaRdOnly) {
            // As with commit, a read-only branch is not rolled back but is still closed.
            xaTerminator.rollback(xid);
          }

          // Propagate close to the TCT; when the XID has already been recovered,
          // the tct object is null because the corresponding TCT no longer exists.
          //
          // If a tct object exists, it might be invalid, but that's ok because 
          // we still want to call close - this tells the AppServer the transaction 
          // is complete.
          if (tct != null) {
            tct.callTct(DtpXAResource.DONE, onePhase, HeuristicType.NONE, tctRefId);
          }
          break;

        // Only PREPARE, COMMIT and ROLLBACK are acted on. Anything else is logged and dropped without calling
        // the TCT.
        default:
          // Unknown function.
          ra.logSevere(className, methodName, "INTERNAL ERROR: unexpected function " + 
            DtpTct.getFunc(function) + "; ignored.");
          break;
      }
    }
    catch (XAException xe) {
      /* When one of the xa_ calls asks to be retried, requeue this request 
       * for a later time.
       */
      if (xe.errorCode == XAException.XA_RETRY) {
        // The same object is rescheduled with delay argument 10000. Because every field is final,
        // the retry repeats the same function for the same XID and refId, and a retried prepare
        // checks the refId again.
        ra.traceFine(className, methodName, "Retry later: propagating " + 
          DtpTct.getFunc(function) + " to App Server for XID " + 
          DtpXid.xidToCompactString(xid));
        ra.scheduleDelayedWorkWithRetry(this, 10000);
      }
      else {
        // Every XAException code other than XA_RETRY ends here, with no retry.
        checkstatus(xe);
      }
    }
  }

  /**
   * 
   * Checks an XAException status return by comparing its error code to XA_ values.
   *
   * @param   xe          XAException to be checked.
   */
  private void checkstatus(XAException xe) {
    
    String methodName = "checkstatus";
    int errorCode = xe.errorCode;
    
    ra.traceFine(className, methodName, 
      "XAException error code is " + StringUtil.xaExceptionToString(errorCode));

    // tct is null only for work built from an already recovered XID, whose function is always
    // rollback. So the default case logs the failure as a rollback error.
    if (tct == null){
      
      // No TCT exists for this transaction.
      // Log heuristic completion.
      switch (errorCode) {
        case XAException.XA_HEURMIX :
        case XAException.XA_HEURCOM :
        case XAException.XA_HEURHAZ :   
          ra.logSevere(className, methodName, "XA_HEURISTIC_DETECTED",
            new Object[] {StringUtil.xaExceptionToString(errorCode), 
            DtpXid.xidToCompactString(xid), StringUtil.lineSeparator});
          ra.logSevere(className, methodName, "GEN_CATCHING_EX", xe);
          break;
        
        // Rollback-class codes mean the branch ended rolled back, which is what was asked. So they
        // are not reported.
        case XAException.XA_HEURRB :
        case XAException.XA_RBROLLBACK :
        case XAException.XA_RBCOMMFAIL :
        case XAException.XA_RBDEADLOCK :
        case XAException.XA_RBINTEGRITY :
        case XAException.XA_RBOTHER :
        case XAException.XA_RBPROTO :
        case XAException.XA_RBTIMEOUT :
        case XAException.XA_RBTRANSIENT :
        
          /* Being unable to identify the tct is not an error in these 
           * cases, so do nothing here.
           */
          break;
        
        default:
          ra.logWarning(className, methodName, "XA_ERROR_ON_ROLLBACK",
            new Object[] {StringUtil.xaExceptionToString(errorCode), 
            DtpXid.xidToCompactString(xid)});
      }
    } 
    else {
      // Error processing if there is a TCT is done in the TCT.
      tct.checkstatus(xe, xid, tctRefId);
    }
  }

  /**
   * 
   * Returns a human-readable string describing this object.
   * 
   * @return              a human readable description of this object
   */
  public String toString() {

    StringBuffer sb = new StringBuffer();
    
    // Build the string.
    if (tct == null) {
      sb.append("DtpInboundTxCompletionWork[xid=");
      sb.append(DtpXid.xidToCompactString(xid));
      sb.append("],function=");
      sb.append(DtpTct.getFunc(function));
      sb.append("]");
    }
    else {
      sb.append("DtpInboundTxCompletionWork[tct=DtpTct[refId=0x");
      // With a TCT, the object is identified by refId rather than XID.
      sb.append(StringUtil.hexString(tctRefId, 8));
      sb.append("],function=");
      sb.append(DtpTct.getFunc(function));
      sb.append("]");
    }
    
    return sb.toString();
  }
}
