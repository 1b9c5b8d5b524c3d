package com.fenrenix.dtp.connector;

import com.fenrenix.dtp.inbound.DtpInboundEndpointHome;
import com.fenrenix.dtp.inbound.DtpInboundService;
import com.fenrenix.dtp.xatmi.DtpCharacterConverter;
import com.fenrenix.dtp.xatmi.DtpXatmi;
import com.fenrenix.dtp.xatmi.XatmiByteBuffer;

import java.nio.ByteBuffer;
import java.util.Vector;
import java.util.logging.Level;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.resource.ResourceException;
import javax.resource.cci.InteractionSpec;
import javax.resource.spi.work.ExecutionContext;
import javax.resource.spi.work.Work;
import javax.rmi.PortableRemoteObject;

/**
 * This class is an implementation of JCA Work.  It invokes an EJB service on behalf of a client service.
 *  
 * If no ExecutionContext is supplied, the EJB service is invoked directly from run().
 *  
 * If an ExecutionContext is supplied, run() wraps the call in a DtpInboundTxWork and hands it to the
 * Work Manager with doWork(), so that the service runs within the imported transaction context. The
 * DtpInboundTxWork reports the result back through setRmSpec() and setServiceEx().
 */
public class DtpInboundWork implements Work {

  private static final String className = "DtpInboundWork";

  // Data from the client service
  private final DtpMsgSpec     mSpec;
  private final DtpInternalMsgSpec intSpec;
  private final ByteBuffer     blob;
  private final DtpResourceAdapter ra;
  private final DtpXbranch     xb;
  private final DtpTct         tct;
  private final int            tctRefId;
  private final int            xbranchRefId;
  private final String         serviceName;
  private final ExecutionContext ec;
  private final long           workTimeout_millis;
  private final DtpInteraction di;
  private final DtpCharacterConverter mcpConverter;

  // This flag is set to true if a reply to the client is NOT expected. If this is the case, we
  // ignore any return data from the EJB.
  private final boolean noReplyExpected;

  // The data returned by the EJB
  private DtpMsgSpec           rmSpec;

  // Exception reported by DtpInboundTxWork when doing coordinated work
  private Exception serviceEx;



  /**
   * Constructor - initializes the work object from the incoming request.
   * 
   * @param intSpec Internal message spec
   * @param ra DTP Resource Adapter
   * @param xb DTP XBranch
   * @param tct DTP Tct
   * @param serviceName 
   * @param ec 
   * @param workTimeout_millis 
   * 
   * @throws ResourceException
   */
  public DtpInboundWork(final DtpInternalMsgSpec intSpec,
                        final DtpResourceAdapter ra,
                        final DtpXbranch xb,
                        final DtpTct tct,
                        final String serviceName,
                        final ExecutionContext ec,
                        final long workTimeout_millis) throws ResourceException {

    // A null blob means there is no user data, and the service then gets a null data record.
    blob = intSpec.getXatmiData();

    xbranchRefId = xb.getRefId();

    mSpec = new DtpMsgSpec();
    mSpec.setTpid(xbranchRefId);
    mSpec.setFlag(intSpec.getFlag());
    mSpec.setReturnValue(intSpec.getReturnValue());

    this.ra = ra;

    // The byte dump is built only when FINER tracing is on.
    if (ra.checkTraceLevel(Level.FINER)) {
      ra.traceFiner(className, "DtpInboundWork", StringUtil.dumpBytesToString(blob, true));
    }

    this.xb = xb;
    this.tct = tct;
    // A null TCT gives tctRefId 0 and makes abortService update only the Xbranch response.
    if (tct == null) {
      tctRefId = 0;
    } else {
      tctRefId = tct.getRefId();
    }
    this.intSpec = intSpec;
    this.serviceName = serviceName;
    mSpec.setServiceName(serviceName);

    this.ec = ec;
    this.workTimeout_millis = workTimeout_millis;

    final String mappingsDir = ra.getMappingsDir();

    // Character converter for the MCP character encoding
    mcpConverter = DtpCharacterConverter.getConverter(ra.getMcpCharacterEncoding(), mappingsDir);

    // Create a DtpInteraction object.
    di = new DtpInteraction(ra, mcpConverter, tctRefId);

    // The return value decides the reply mode. RETVAL_DONE_SUCCESS means no reply is expected. Both RETVAL_CONV_IN_PROGRESS values also attach
    // the DtpInteraction to the Xbranch and the message spec. Every other value expects a reply.
    switch (mSpec.getReturnValue()) {
      case DtpMsgConstants.RETVAL_DONE_SUCCESS:
          noReplyExpected = true;
          break;
        
      // Both RETVAL_CONV_IN_PROGRESS cases fall through to default on purpose, so they end with noReplyExpected false.
      // Adding a break here would leave the final field unassigned and fail to compile.
      case DtpMsgConstants.RETVAL_CONV_IN_PROGRESS_SEND:
      case DtpMsgConstants.RETVAL_CONV_IN_PROGRESS_RECV:
          xb.setInteraction(di);
          mSpec.setDtpInteraction(di);
          
          // no break
        
      default:
          noReplyExpected = false;
    }
  }

  /**
   * Run the work.  The return flow is different depending on whether the client expects a
   * reply.  If no reply is expected, then anything returned by the service is ignored
   * (with warnings logged) and no return data is sent to the client.  If a reply is
   * expected, then a reply is built from what the service returned.
   * 
   * If an ExecutionContext was supplied, the service is invoked through DtpInboundTxWork
   * within that context.
   * 
   * If the service lookup, the call or building the reply fails, the service is aborted.
   */
  public void run() {

    final String methodName = "run";
    ra.traceFiner(className, methodName, "Entering method");

    DtpInboundService service = null;
    Object ejbRef;

    // If we have cached the EJB reference, then just lookup it up and skip the entire JNDI
    // lookup process.
    synchronized (ra.serviceEjbCache) {
      ejbRef = ra.serviceEjbCache.get(serviceName);
    }
    // The cache is read under its own lock, but the JNDI lookup runs without it. Two works for the
    // same service can both look it up, and the last put wins.
    if (ejbRef != null) {

      // If we get a cached reference then we don't need to do anything else
      if (ra.checkTraceLevel(Level.FINER)) {
        ra.traceFiner(className, "run", "Cached EJB reference found for service " + serviceName);
      }
      try {
        service = ejbRefToService(ejbRef);
      } catch (Exception e) {

        // This is not fatal; it would just mean the cached EJB reference is somehow bad. So just
        // fall in to the JNDI lookup code below. Remove the old ejbRef from the cache.
        service = null;
        // A cached reference that no longer converts is dropped, and the JNDI names below are
        // tried instead.
        synchronized (ra.serviceEjbCache) {
          ra.serviceEjbCache.remove(serviceName);
        }
      }
    }

    try {
      if (service == null) {

        // JNDI names tried in order until one resolves
        final String[] jndiNames = new String[] {

        "ejb/" + serviceName + "#com.fenrenix.dtp.inbound.DtpInboundService",
        serviceName + "#com.fenrenix.dtp.inbound.DtpInboundService",
        "ejb/" + serviceName,
        serviceName,

        "java:global/_dtpra/" + serviceName + "!com.fenrenix.dtp.inbound.DtpInboundEndpoint",
        "java:global/_dtpra/_dtpra/" + serviceName + "!com.fenrenix.dtp.inbound.DtpInboundEndpoint",
        "java:global/_dtpra/" + serviceName + "!com.fenrenix.dtp.inbound.DtpInboundService",
        "java:global/_dtpra/_dtpra/" + serviceName + "!com.fenrenix.dtp.inbound.DtpInboundService", };

        // Context is needed for JNDI lookups
        final Context initContext = new InitialContext();
        for (int i = 0; i < jndiNames.length; i++) {
          try {
            if (ra.checkTraceLevel(Level.FINER)) {
              ra.traceFiner(className, "run", "Doing JNDI lookup for " + jndiNames[i]);
            }
            ejbRef = initContext.lookup(jndiNames[i]);
          } catch (NamingException e) {
            ra.traceFinest(className, methodName, "Catching exception:", e);
            ejbRef = null;
          }
          if (ejbRef != null) {
            break;
          }
        }
        try {
          initContext.close();
        } catch (NamingException e) {
          ra.traceFinest(className, methodName, "Catching exception:", e);
        }

        // When no name resolves, the NamingException thrown here is reported through the generic
        // GEN_INVOKE_EXCEPT abort.
        if (ejbRef == null) {
          final String message = StringUtil.getMessage("GEN_INVOKE_BADJNDI", serviceName);
          ra.logSevere(className, "run", message);
          throw new NamingException(message);
        }

        // else if value found convert ejbRef -> service
        service = ejbRefToService(ejbRef);
        // The reference is cached only after it has converted to a service.
        synchronized (ra.serviceEjbCache) {
          ra.serviceEjbCache.put(serviceName, ejbRef);
        }
      }

      ////////////////////////////////////////////////////////////////////////
      // At this point, service refers to the EJB for the service being called.
      ////////////////////////////////////////////////////////////////////////  
      
      if (blob == null) {

        ra.traceFine(className, methodName, "There is no user data to pass to the service " + serviceName + 
                     "; setting the DataRecord attribute in DtpMsgSpec object to null.");

        mSpec.setDataRecord(null);

      } else {

        // The same xblob is passed first to getXatmiData and then to insertToJava, so keep the two
        // calls in this order.
        final XatmiByteBuffer xblob = new XatmiByteBuffer(blob);

        // Parse the XATMI data into intSpec
        DtpXatmi.getXatmiData(xblob, intSpec, null, null);

        final String viewType = intSpec.getReturnViewType();
        final String viewSubType = intSpec.getReturnViewSubtype();

        if (ra.checkTraceLevel(Level.FINER)) {
          ra.traceFiner(
                        className,
                        methodName,
                        "Searching for matching record with viewType " + viewType + StringUtil.lineSeparator + 
                        "viewSubType is " + viewSubType + StringUtil.lineSeparator + 
                        "recordName is " + intSpec.getReturnRecordName());
        }

        final Vector recordLayoutList = service.getRecordLayoutList();

        final DtpRecord rec = findMatchingRecord(recordLayoutList, viewType, viewSubType);
        
        // No matching layout becomes a ResourceException, which aborts the service through the
        // outer catch.
        if (rec == null) {
          final String message = StringUtil.getMessage("GEN_INVOKE_REC_NOT_FOUND", serviceName, 
                                                       viewType, String.valueOf(viewSubType));
          throw new ResourceException(message);
        }

        // ASSERT this is a valid record. Parse the data from the blob.
        rec.insertToJava(xblob, ra, viewType, mcpConverter, null, false);
        mSpec.setDataRecord(rec);
      }

      ra.traceFiner(className, methodName, "Calling dtpSvcStart for " + serviceName);

      // Invoke the service with the parsed argument.

      // If there is no ExecutionContext, then we're NOT calling a transactional service and
      // we can just invoke the EJB directly.
      if (ec == null) {
        rmSpec = service.dtpSvcStart(mSpec);
      } else {
        // Both are cleared before doWork, so anything read afterwards comes only from this call's
        // setRmSpec and setServiceEx.
        serviceEx = null;
        rmSpec = null;

        final DtpInboundTxWork dtpInboundTxWork = new DtpInboundTxWork(ra, service, mSpec, this);

        if (ra.checkTraceLevel(Level.FINE)) {
          ra.traceFine(className, "run", "Calling doWork workTimeout_millis = " + workTimeout_millis +
                                         "; ec.getTransactionTimeout() = " + ec.getTransactionTimeout());
        }

        // doWork blocks until DtpInboundTxWork has finished. That is why rmSpec and serviceEx can
        // be read right after it returns. A WorkException from doWork, such as a timeout or a
        // context that cannot be imported, reaches the outer catch and aborts the service.
        ra.getWorkManager().doWork(dtpInboundTxWork, workTimeout_millis, ec, null);

        // The service's own exception is rethrown here so that the outer catch aborts the service,
        // just as it would on the direct call path.
        if (serviceEx != null) {
          throw serviceEx;
        }
        
        
        // This test hook runs only when DTPRA_TESTCASE is IREC-08. It pauses for 20 seconds, or 10
        // on WebLogic, after the coordinated call and before the reply is handled.
        if (((DtpResourceAdapter.DTPRA_TESTCASE != null) && 
             DtpResourceAdapter.DTPRA_TESTCASE.equalsIgnoreCase("IREC-08"))) {
          System.out.println(ra.getQualifiedLocalAdminName() + ": ** TEST IREC-08 **");
          System.out.println(ra.getQualifiedLocalAdminName() + ": ** AFTER SERVICE PROCESSING **");
          System.out.println(ra.getQualifiedLocalAdminName() + 
                             ": ** TERMINATE REMOTE OSI-TP NOW TO TEST RECOVERY **");
          int sleepTimeSecs = 20;
          if (DtpConnectionFactory.isWebLogic()) {
            sleepTimeSecs = 10;
          }
          System.out.println(ra.getQualifiedLocalAdminName() + ": ** SLEEPING FOR " + sleepTimeSecs + " SECONDS **");
          try {
            Thread.sleep(sleepTimeSecs*1000);
          } catch (Exception e) {}
          System.out.println(ra.getQualifiedLocalAdminName() + ": ** TEST CONTINUING **");
        }
      }

      ////////////////////////////////////////////////////////////////////////////
      // If reply is not expected, then just return. All processing is done.
      // If the service returned a fail flag, data or a tpurcode value, log a
      // warning that it is ignored.
      ////////////////////////////////////////////////////////////////////////////
      if (noReplyExpected == true) {

        ra.traceFine(className, methodName, "Returned from EJB successfully; no reply is expected.");

        // With no reply, rmSpec may be null. A FLAG_DONE_FAILURE flag, data or a tpurcode is only logged
        // as a warning and never sent.
        if (rmSpec != null) {
          if (rmSpec.getFlag() == DtpMsgConstants.FLAG_DONE_FAILURE) {
            ra.logWarning(className, methodName, "NO_REPLY_TPFAIL_IGNORED", serviceName);
          }
          if (rmSpec.getDataRecord() != null) {
            ra.logWarning(className, methodName, "NO_REPLY_DATA_IGNORED", serviceName);
          }
          if (rmSpec.getTpurcode() != 0) {
            ra.logWarning(className, methodName, "NO_REPLY_TPURCODE_IGNORED", serviceName);
          }
        }

        //////////////////////////////////////////////////////////////////////  
        // Otherwise build the reply from what the service returned.
        //////////////////////////////////////////////////////////////////////
      } else {

        ra.traceFine(
          className,
          methodName,
          "Returned from EJB successfully; building return data...");
        // Failures while building the reply are caught here and aborted with
        // GEN_INVOKE_RETURN_EXCEPT. They never reach the outer catch.
        try {
          if (rmSpec == null) {
            ra.traceFiner(className, methodName, "No return specified from EJB...");
            // A null return still produces a reply, built from an empty spec whose flag is then
            // forced to FLAG_DONE_SUCCESS.
            rmSpec = new DtpMsgSpec();
          }

          int dataLen = 0;
          final DtpRecord outRec = (DtpRecord) rmSpec.getDataRecord();
          if (outRec != null) {
            dataLen = outRec.getXatmiLen();
            ra.traceFinest(className, methodName, "XATMI length for this record is " + dataLen);
          }

          // A tpid of 0 means the service left it unset, so the reply is tied back to the Xbranch
          // of the request.
          if (rmSpec.getTpid() == 0) {
            rmSpec.setTpid(xbranchRefId);
          }

          // Room for the record data plus the headers
          final XatmiByteBuffer buf = new XatmiByteBuffer(dataLen + 125);

          DtpInteractionSpec dtpIspec = rmSpec.getISpec();
          if (dtpIspec == null) {
            ra.traceFiner(className, methodName, 
                          "Interaction Spec not set in DtpMsgSpec, creating new DtpInteractionSpec");
            rmSpec.setISpec(dtpIspec = new DtpInteractionSpec());
          }

          final int interactionVerb = dtpIspec.getInteractionVerb();
          // Any verb other than SYNC_SEND is overwritten, so the reply is always built with SYNC_SEND.
          if (interactionVerb != InteractionSpec.SYNC_SEND) {
            ra.traceFiner(className, methodName, "interactionVerb not set, setting to SYNC_SEND");
            dtpIspec.setInteractionVerb(InteractionSpec.SYNC_SEND);
          }

          /*
           * Verify the return record.
           */
          ra.traceFinest(className, methodName, "Verifying return record...");

          if (outRec != null) {
            di.verifyRecord(outRec, DtpInteraction.OUTPUT_RECORD);
          }

          // Check the flag set on return
          final int flag = rmSpec.getFlag();

          ra.traceFiner(className, methodName, "flag returned is " + DtpMsgConstants.getFlagFromInt(flag));

          // Only these five flags are replaced by FLAG_DONE_SUCCESS. Any other flag, such as
          // FLAG_DONE_FAILURE, is sent back unchanged.
          if ((flag == DtpMsgConstants.FLAG_NOT_SET) || (flag == DtpMsgConstants.FLAG_AUTO_PREPARE)
              || (flag == DtpMsgConstants.FLAG_NEW_CONV) || (flag == DtpMsgConstants.FLAG_NEW_CONV_RECV_ONLY)
              || (flag == DtpMsgConstants.FLAG_NO_CONV)) {

            ra.traceFinest(className, methodName, "flag not set on return; setting to FLAG_DONE_SUCCESS");
            rmSpec.setFlag(DtpMsgConstants.FLAG_DONE_SUCCESS);
          }

          // The result is only traced. A false result does not abort the service.
          final boolean result = di.buildRecordSyncSend(rmSpec, buf, outRec, tctRefId);
          ra.traceFinest(className, methodName, "Result of calling buildRecordSyncSend is " + result);

        } catch (Exception e) {

          // Building the reply failed, so abort the service
          ra.logSevere(className, methodName, "GEN_CATCHING_EX", e);
          final String message = StringUtil.getMessage("GEN_INVOKE_RETURN_EXCEPT", 
                                                       serviceName, String.valueOf(e.getMessage()));
          abortService(message);
        }
      }
    } catch (ClassCastException e) {
      ra.logSevere(className, methodName, "GEN_CATCHING_EX", e);
      final String message = StringUtil.getMessage("GEN_INVOKE_NOHOME", serviceName);
      abortService(message);
      return;
    } catch (Exception e) {
      ra.logSevere(className, methodName, "GEN_CATCHING_EX", e);
      final String message = StringUtil.getMessage("GEN_INVOKE_EXCEPT", 
                                                   serviceName, String.valueOf(e.getMessage()));
      abortService(message);
      return;
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  // Convenience Routine ejbRefToService method converts a generic ejbRef into
  // a DtpInboundService for the caller.
  ////////////////////////////////////////////////////////////////////////////
  private DtpInboundService ejbRefToService(final Object ejbRef) throws Exception {

    final String methodName = "ejbRefToService";
    DtpInboundService service;

    try {
      // try the old, Remote Home (EJB 2.1) first
      ra.traceFine(className, methodName, "Trying Remote Home (EJB 2.1)...");

      // Any failure here, including a failing create(), falls back to treating the reference as
      // the business interface.
      final DtpInboundEndpointHome remoteHome = (DtpInboundEndpointHome) PortableRemoteObject.narrow(
                                                                                                     ejbRef,
                                                                                                     DtpInboundEndpointHome.class);

      service = remoteHome.create();

    } catch (Exception e) {
      ra.traceFinest(className, methodName, "Catching exception:", e);

      // cast up to new, Remote Business (EJB 3.0)
      ra.traceFine(
                   className,
                   methodName,
                   "Trying Remote Business interface (EJB 3.0)...");

      // If this cast fails, the ClassCastException propagates to the caller.
      service = (DtpInboundService) ejbRef;
    }

    return (service);
  }

  ////////////////////////////////////////////////////////////////////////////
  // Convenience Routine findMatchingRecord method searches a list of available
  // records and returns the first one that matches the searched viewType
  // and, where required, the viewSubType.
  ////////////////////////////////////////////////////////////////////////////
  private DtpRecord findMatchingRecord(final Vector recordLayoutList,
                                       final String viewType,
                                       final String viewSubType) {

    final String methodName = "findMatchingRecord";

    // A null list yields null, which run() reports as GEN_INVOKE_REC_NOT_FOUND.
    if (recordLayoutList == null) {
      ra.traceFine(className, methodName, "record layout list vector is null");
      return null;
    }

    // Iterate through the record list till we find a viewType match. A viewSubType
    // match is only required for view types other than X_OCTET, CARRAY, XML and STRING.
    for (int k = 0; k < recordLayoutList.size(); ++k) {

      // Entries are checked in list order and the first match is returned. Null entries are
      // skipped.
      final DtpRecord rec = (DtpRecord) recordLayoutList.elementAt(k);
      if (rec != null) {

        final String ejbViewType = rec.getViewType();

        if (ra.checkTraceLevel(Level.FINEST)) {
          ra.traceFinest(
                         className,
                         methodName, 
                         "EJB record name: " +
                         rec.getRecordName() + StringUtil.lineSeparator + 
                         "  EJB viewType = " +
                         ejbViewType + StringUtil.lineSeparator + 
                         "  EJB viewSubType = " +
                         rec.getViewSubType());
        }

        // The view type must match; the subtype too unless the view type has none.
        if (
          viewType.equals(ejbViewType) && (ejbViewType.equals("X_OCTET") || 
                                           ejbViewType.equals("CARRAY") ||
                                           ejbViewType.equals("XML") || 
                                           // also accept STRING viewTypes
                                           ejbViewType.equals("STRING") || 
                                           (viewSubType != null && viewSubType.equals(rec.getViewSubType())))) {
          return rec;
        }
      }
    }
    return null;
  }

  ////////////////////////////////////////////////////////////////////////////
  // Convenience Routine abortService method aborts
  // work on the current service request.  This routine is called if there is
  // an exception or other error condition.
  ////////////////////////////////////////////////////////////////////////////
  protected void abortService(final String message) {

    // A null message skips the log entry but still aborts.
    if (null != message) {
      ra.logSevere(className, "abortService", message);
    }

    /*
     * Without a TCT, only the Xbranch response is updated.  With a TCT,
     * the rollback is either deferred to the App Server or the Xbranch
     * is aborted.
     */

    final int tpId = xbranchRefId;

    // The ids captured in the constructor are checked so that nothing is done to an Xbranch or TCT
    // that no longer carries them.
    if (tct == null) {
      synchronized (xb) {
        if (xb.isRefStillValid(tpId)) {
          xb.bdRsp(false);
        }
      }
    } else {

      // The locks nest TCT first, then Xbranch. Taking them in the other order elsewhere could
      // deadlock.
      synchronized (tct) {
        if (tct.isRefStillValid(tctRefId)) {

          // The in-progress flag is cleared before either way of rolling back.
          tct.setInboundServiceInProgress(false);

          if (tct.isDeferringRbToAppServer()) {
            ra.traceFine(className, "abortService", "Deferred rollback flag set for " + tct
                                                     + ".  Rollback will be " + "propagated to the App Server.");
            tct.propRollbackToAppServer();

          } else {

            synchronized (xb) {
              if (xb.isRefStillValid(tpId)) {

                // The node is marked for abort before the abort request is sent.
                tct.setNodeToBeAborted(true);

                try {
                  // If the abort request is rejected with IllegalStateException, the MACF is
                  // cleaned up instead. Other exceptions are not caught here.
                  xb.abortReq(null, PduType.p_tp_abort_rollback_ri);
                } catch (javax.resource.spi.IllegalStateException ex) {
                  ra.traceFiner(className, "callMacf", " exception caught: "
                                                        + ex);
                  ex.printStackTrace();
                  // Clean up the MACF after the failed abort request
                  xb.cleanupMacf();
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Release method. This is empty because we have nothing to release. It must be defined to implement the
   * Work interface.
   */
  public void release() {
  }

  /**
   * Used by DtpInboundTxWork to hand back the data returned by the EJB call when the service is run
   * within an ExecutionContext.
   *  
   * @param rmSpec
   */
  protected void setRmSpec(final DtpMsgSpec rmSpec) {
    this.rmSpec = rmSpec;
  }

  /**
   * Used by DtpInboundTxWork to report to run() that the service threw an exception. run() rethrows it
   * after doWork() returns, so that the service is aborted.
   * 
   * @param serviceEx
   */
  protected void setServiceEx(final Exception serviceEx) {
    this.serviceEx = serviceEx;
  }

}
