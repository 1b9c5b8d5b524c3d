package com.fenrenix.dtp.connector;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * DtpMainThread is the main worker thread of the DTP Resource Adapter.
 * <p>
 * It starts the dependent threads of the DtpResourceAdapter, and then waits on the mainQueue for commands.
 * <p>
 * When the thread terminates, it terminates the dependent threads and then performs cleanup.
 * The cleanup calls back to the DtpResourceAdapter to cleanup the adapter.
 */
public class DtpMainThread extends DtpThread {

  // Define
  private static final String  className                     = "DtpMainThread";
  private static final String  THREAD_NAME                   = "DTPMAIN";
  protected static final int   INITIALIZATION_TIMEOUT        = 180;
  private static final int     TERMINATION_TIMEOUT           = 60;
  private static final int     INIT_HISTORY_SIZE             = 0;
  private static final int     MAIN_HISTORY_SIZE             = 20;
  /**
   * Caps the ARP thread count, including the one started during initialization.
   */
  private static final int     MAX_ARP_THREADS               = 10;

  // Instance Data
  private ArrayList            childThreads;
  /**
   * Also the id given to each new ARP thread: 0, 1, 2 and so on.
   */
  private int                  numArpThreads                 = 0;
  /**
   * All ARP threads share one selector and one queue, created on the first start.
   */
  private Selector             arpSelector;
  private DtpThreadQueue       arpQueue;


  /**
   * Constructor.
   */
  public DtpMainThread(DtpResourceAdapter ra) throws IOException {
    super(THREAD_NAME, INITIALIZATION_TIMEOUT, TERMINATION_TIMEOUT, ra, null, INIT_HISTORY_SIZE, MAIN_HISTORY_SIZE);

    // Create array list to store child threads in
    childThreads = new ArrayList<DtpThread>();
  }


  /**
   * Performs the main thread initialization and starts the dependent threads.
   *
   * @throws IOException
   * @throws IllegalThreadStateException
   */
  @Override
  protected boolean initialize() throws IOException, IllegalThreadStateException {
    // Create the shared DTP timer.
    ra.dtpTimer = new Timer();
    TimerTask timerInitialization = new TimerTask() {
    	/*
    	 * Runs briefly on the timer thread to record that thread
    	 * in ra.dtpTimerThread and to name it.
    	 */
    	@Override
      public void run() {
    		ra.dtpTimerThread = Thread.currentThread();
    		ra.dtpTimerThread.setName("TIMER");
    	}
    };
    // The task runs on the timer thread with no delay. ra.dtpTimerThread is set asynchronously and
    // may still be unset when initialize returns.
    ra.dtpTimer.schedule(timerInitialization, 0);
    
    // Start the MioThread
    if (!ra.use2200Direct()) {
      // Only without 2200 direct. Otherwise ra.dtpMioThread is left unset.
      ra.dtpMioThread = startMioThread();
    }

    // Start the TransactionLogger, if necessary
    if (ra.isSupportInboundTransactions() || ra.isSupportOutboundTransactions()) {
      // Started when inbound or outbound transactions are supported.
      ra.tLogger = startTransactionLogger();
    }

    // Start the ARP thread
    ra.dtpArpThread = startArpThread();

    if (ra.isSupportInboundTransactions()) {
      // Retry until the unknown inbound xids are rolled back or the thread terminates.
      while (!isTerminating()) {
        try {
          // Retried every second on XAException until it succeeds or the thread is terminating.
          // Other exceptions propagate out of initialize.
          ra.rollbackUnknownInboundXids();
          break;
        }
        catch (XAException e) {
          ra.logInfo(className, "initialize", "GEN_XATERMINATOR_RECOVER_RETRY");
          // An interrupted sleep is ignored, and the loop checks isTerminating again.
          try { Thread.sleep(1000); } catch (Exception ex) {}
        }
      }
    }

    // Returns true even when termination ended the retry loop early.
    return true;

    // NOTE: Main thread finishes its initialization here and now enters the running state.
    //       It will wait for commands on the mainThreadQueue. It will only
    //       start additional ARP threads from this point onward, as needed.    
  }


  /**
   * Main loop processing of the thread.
   *
   * @throws IOException
   * @throws IllegalThreadStateException
   */
  @Override
  protected void main() throws IOException, IllegalThreadStateException {

    // Enqueue continue function to all known child threads before going
    // into main processing loop.
    for (int i = 0; i < childThreads.size(); i++) {
      // Child threads get continue only after initialization, including inbound xid rollback, has
      // finished.
      DtpThread thread = (DtpThread) childThreads.get(i);
      thread.continueThread();
    }

    // Restart inbound transactions.
    if (ra.isSupportInboundTransactions()) {
      // Restarted only after the child threads have been continued.
      ra.restartInboundTransactions();
    }

    // Loop waiting for commands or other events on main thread queue
    DtpThreadQueueItem item;
    XAResource xar = null;
    Xid[] xidList = new Xid[100];
    xidList[0] = null;
    while (!isTerminating()) {

      // Wait for work item to arrive
      item = dequeueMainWithWait();

      switch (item.functionCode) {

      // DtpMainThreadQueueItem prints code 1 as TERMINATE_THREAD. The loop ends through
      // isTerminating, not here.
      case DtpThreadQueueItem.TERMINATE_THREAD:
        //  Nothing to do for Main thread.
        break;

      case DtpMainThreadQueueItem.ADD_ARP_THREAD:
        // Requests past the cap are dropped silently. A thread started here is continued at once,
        // because the continue pass before the loop has already run.
        if (numArpThreads < MAX_ARP_THREADS) {
          DtpArpThread arpThread = startArpThread();
          arpThread.continueThread();
        }
        break;

      default:
        // Unknown function code
        ra.traceFine(className, "main", "Unexpected queue item ignored: " + item);
      }

    } // end while DTP not terminating
  }


  /**
   * Performs the cleanup processing required before the thread terminates:
   * logs the termination message, cancels the DTP timer, terminates the
   * child threads and cleans up the resource adapter.
   */
  @Override
  protected void cleanup() {
    ra.traceFine(className, "cleanup", "Entering method.");

    // Log DTP termination message    
    if (isAbnormallyTerminating()) {
      String message = StringUtil.getMessage("GEN_DTPRA_TERM_ABNORMAL", ra.getIdLine());
      ra.logInfo(className, "cleanup", message);
      System.out.println(message);  
      System.out.flush();
    } else {
    	String message = StringUtil.getMessage("GEN_DTPRA_TERM", ra.getIdLine());
      ra.logInfo(className, "cleanup", message);
      System.out.println(message);  
      System.out.flush();
    }

    // Cancel the DTP timer created in initialize().
    if (ra.dtpTimer != null) {
    	// Timer cancelled first, then the child threads, then the base thread cleanup, and the
    	// adapter cleanup last.
    	ra.dtpTimer.cancel();
    }

    // If the main thread is terminating, then terminate all the child threads
    for (int i = 0; i < childThreads.size(); i++) {
      DtpThread childThread = (DtpThread) childThreads.get(i);
      // Children are terminated in start order, Mio, logger, then ARP threads, each with the main
      // thread's abnormal flag.
      childThread.terminate(isAbnormallyTerminating());
    }

    // Call to DtpThread to perform basic cleanup
    super.cleanup();

    // Perform final RA-level cleanup.
    ra.cleanup();
  }


  /**
   * Writes a snapshot of this thread and each child thread
   * to the given PrintWriter.
   * @param pw the PrintWriter to write the snapshot to
   */
  @Override
  public void dump(PrintWriter pw) {
    try {
      super.dump(pw);
      for (int i = 0; i < childThreads.size(); i++) {
        DtpThread childThread = (DtpThread) childThreads.get(i);
        childThread.dump(pw);
      }
    }
    catch(Exception ex) {
      // The error goes into the same output instead of being thrown. Child threads not yet dumped
      // are skipped.
      pw.println("Exception during dump of Main thread: " + ex);
    }
  }


  /**
   * Request that an additional ARP thread be started.
   */
  public void addArpThread() {
    // Only enqueues. The main loop starts the thread, so childThreads and numArpThreads are
    // changed only on the main thread.
    enqueueMain(new DtpMainThreadQueueItem(DtpMainThreadQueueItem.ADD_ARP_THREAD));
  }


  //--- Private methods ----------------------------------------------------------------------------------------------------------

  /**
   * Start the Mio thread
   *
   * @throws IOException
   * @throws IllegalThreadStateException
   */
  private DtpMioThread startMioThread() throws IOException, IllegalThreadStateException {
    // Create the Mio thread.
    DtpMioThread mioThread = new DtpMioThread(ra, this);
    // Start the mio thread.
    mioThread.start();
    // Save the thread for the cleanup process
    childThreads.add(mioThread);
    return mioThread;
  }


  /**
   * Start the transaction logger.
   *
   * @throws IOException
   * @throws IllegalThreadStateException
   */
  private DtpTransactionLogger startTransactionLogger() throws IOException, IllegalThreadStateException {
    // Create the Transaction Logger thread.
    DtpTransactionLogger transactionLogger = new DtpTransactionLogger(ra, this);
    // Start the Transaction Logger thread.
    transactionLogger.start();
    // Save the thread for the cleanup process
    childThreads.add(transactionLogger);
    return transactionLogger;
  }


  /**
   * Start the ARP thread.
   *
   * @throws IOException
   * @throws IllegalThreadStateException
   */
  private DtpArpThread startArpThread() throws IOException, IllegalThreadStateException {
    // Create the ARP thread.
    if (arpSelector == null) {
      arpSelector = Selector.open();
    }
    if (arpQueue == null) {
      arpQueue = new DtpThreadQueue(ra, 200);
    }
    DtpArpThread arpThread = new DtpArpThread(ra, numArpThreads, this, arpSelector, arpQueue);
    // Start the ARP thread.
    arpThread.start();
    // Save the thread for the cleanup process
    childThreads.add(arpThread);
    // Incremented after the start, so each thread gets the count of ARP threads started before it.
    numArpThreads++;
    return arpThread;
  }
}
