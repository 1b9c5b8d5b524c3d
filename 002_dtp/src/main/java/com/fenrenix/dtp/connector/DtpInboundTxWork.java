package com.fenrenix.dtp.connector;

import com.fenrenix.dtp.inbound.DtpInboundService;

import javax.resource.spi.work.Work;

/**
 * 
 * This DtpWork starts an inbound service and passes its result or exception to
 * the DtpInboundWork.
 *
 */
public class DtpInboundTxWork implements Work {

  /** Classname constant for error messages */
  private final static String className = "DtpInboundTxWork";
  
  /** The resource adapter. */
  private final DtpResourceAdapter ra;
  
  /** The service to be run. */
  private final DtpInboundService service;
  
  /** Message specification containing client's request parameters */
  private final DtpMsgSpec mSpec;

  /** Pointer to the DtpInboundWork */
  private final DtpInboundWork dtpInboundWork;
        
  /**
   * Constructor stores the arguments for the rendezvous object to use later by 
   * the run() method.
   * 
   * @param ra            pointer to the resource adapter
   * @param service       service which executes the target service
   * @param mSpec         message spec containing the target service name, to
   *                      be passed to service.dtpSvcStart() 
   * @param dtpInboundWork pointer to the DtpInboundWork which will be notified
   *                      when the target service completes
   */
  public DtpInboundTxWork(DtpResourceAdapter ra, DtpInboundService service, 
    DtpMsgSpec mSpec, DtpInboundWork dtpInboundWork) { 

    this.ra = ra;
    this.service = service;
    this.mSpec = mSpec;
    this.dtpInboundWork = dtpInboundWork;
  }

  /**
   * Nothing to release.
   */
  public void release() {
    
    // Not implemented.
  }

  /**
   * 
   * Runs the target service by calling service.dtpSvcStart() and waiting for it to
   * return. If the service throws a Java exception, it is propagated to the 
   * DtpInboundWork.
   */
  public void run() {
    // Any Exception from the service or a test hook is passed to setServiceEx and does not escape
    // run().
    try {
      // Run the target service.
      DtpMsgSpec rmSpec = service.dtpSvcStart(mSpec);

      if (DtpResourceAdapter.DTPRA_TESTCASE != null 
          && DtpResourceAdapter.DTPRA_TESTCASE.equalsIgnoreCase("IREC-05")) {
        System.out.println(ra.getQualifiedLocalAdminName() 
          + ": ** TEST IREC-05 **");
        System.out.println(ra.getQualifiedLocalAdminName() 
          + ": ** IN SERVICE PROCESSING **");
        // Sleep for a shorter time on WebLogic.
        int sleepTimeSecs = 20;
        // IREC-05 sleeps 10 seconds on WebLogic and 20 elsewhere, giving time to terminate the
        // remote side during service processing.
        if (DtpConnectionFactory.isWebLogic()) {
          sleepTimeSecs = 10;
        }
        System.out.println(ra.getQualifiedLocalAdminName() 
          + ": ** TERMINATE REMOTE OSI-TP NOW TO TEST RECOVERY **");
        System.out.println(ra.getQualifiedLocalAdminName() 
          + ": ** SLEEPING FOR " + sleepTimeSecs + " SECONDS **");
        try {
          Thread.sleep(sleepTimeSecs*1000);
        } 
        catch (Exception e) { 
          // An interrupted or failed sleep is logged, and the test continues.
          ra.logSevere(className, "run", "GEN_CATCHING_EX", e);    
        }
        System.out.println(ra.getQualifiedLocalAdminName() 
          + ": ** TEST CONTINUING **");
      }
      
      // Propagate the rmspec to the inbound object.  
      dtpInboundWork.setRmSpec(rmSpec);

      if (DtpResourceAdapter.DTPRA_TESTCASE != null 
          && DtpResourceAdapter.DTPRA_TESTCASE.equalsIgnoreCase("IREC-06")) {
        System.out.println(ra.getQualifiedLocalAdminName() 
          + ": ** TEST IREC-06 **");
        System.out.println(ra.getQualifiedLocalAdminName() 
          + ": ** IN SERVICE PROCESSING **");
        System.out.println(ra.getQualifiedLocalAdminName() 
          + ": ** THROWING EXCEPTION **");
        // rmSpec has already been passed to setRmSpec, so in IREC-06 the DtpInboundWork receives
        // both a result and the exception caught below.
        throw new Exception("TEST IREC-006: Inbound, service execution throws exception.");
      }

      if (DtpResourceAdapter.DTPRA_TESTCASE != null 
          && DtpResourceAdapter.DTPRA_TESTCASE.equalsIgnoreCase("IREC-07")) {
        System.out.println(ra.getQualifiedLocalAdminName() 
          + ": ** TEST IREC-07 **");
        System.out.println(ra.getQualifiedLocalAdminName() 
          + ": ** IN SERVICE PROCESSING **");
        System.out.println(ra.getQualifiedLocalAdminName() 
          + ": ** SERVICE FAILING **");
        // IREC-07 sets FLAG_DONE_FAILURE and tpurcode -4 on the spec already handed to setRmSpec, to make the
        // service appear to fail.
        rmSpec.setFlag(DtpMsgConstants.FLAG_DONE_FAILURE);
        rmSpec.setTpurcode(-4);
      }
    } 
    catch (Exception se) {

      // Propagate a Java exception to the DtpInboundWork.
      dtpInboundWork.setServiceEx(se);
    }
  }
}
