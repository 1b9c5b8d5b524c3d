package com.fenrenix.dtp.connector;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Daemon thread which resolves a DNS name on behalf of a requesting DtpThread and
 * hands the resolved address back to that thread through its queue.
 */
public class DtpDnsDaemonThread extends DtpDaemonThread {

  /** Classname constant for error messages */
  final private static String className = "DtpDnsDaemonThread";

  /** Thread which requested this DNS lookup */
  final private DtpThread requestor;
  
  /** DNS name to resolve */
  final private String dnsName;
  
  /**
   * Constructor stores the arguments, and derives the thread name from the dnsName.
   * 
   * @param dnsName   DNS name to resolve
   * @param requestor thread which requested the name lookup
   * @param ra        the resource adapter
   */
  public DtpDnsDaemonThread(String dnsName, DtpThread requestor, DtpResourceAdapter ra) {
    // The thread name carries the name being resolved, so a lookup of "db1" runs in thread
    // "DNS-db1".
    super("DNS-" + dnsName, ra);
    this.requestor = requestor;
    this.dnsName = dnsName;
  }
  
  /**
   * Attempts to resolve the DNS name via a call to InetAddress.getByName(). When the 
   * name resolution attempt completes, a DNS-complete item is enqueued for the 
   * thread which requested name resolution. The thread then extracts the resolved 
   * InetAddress and finishes processing. If name resolution fails, the InetAddress 
   * is set to null.
   */
  final public void run() {

    // Resolve the DNS name.
    InetAddress inetAddress = resolveDnsName(dnsName, ra);

    // Create an item containing the resolved name (item type 3: DNS lookup complete).
    DtpThreadQueueItem item = new DtpThreadQueueItem(DtpThreadQueueItem.DNS_NAME_RESOLVED, inetAddress);

    // Enqueue item for the requestor thread.
    if (requestor.isInitialized()) {
      // The queue chosen here must be the one the requestor is blocked on.
      // resolveDnsNameInNewThread makes the same isInitialized() test to pick its queue.
      requestor.enqueueMain(item);
    }
    else {
      requestor.enqueueInit(item);
    }
  }

  /**
   * Performs the DNS name resolution call to get an InetAddress.
   * 
   * @param   dnsName     name to resolve
   * @param   ra          the resource adapter
   * @return              resolved InetAddress, or null if the resolution failed
   */
  public static InetAddress resolveDnsName(String dnsName, DtpResourceAdapter ra) {
    
    String methodName = "resolveDnsName";
    InetAddress inetAddress;

    ra.traceFinest(className, methodName, "Resolving DNS name " + dnsName);

    try {
      // Both catch blocks below leave inetAddress null. The requestor therefore sees any failure
      // simply as a null address, and the cause appears only in the log.
      inetAddress = InetAddress.getByName(dnsName);
      ra.traceFinest(className, methodName, 
          "Resolved DNS name to " + inetAddress);
    }
    catch (UnknownHostException ex) {
      ra.logSevere(className, methodName, "CON_UNKNOWN_DNS_HOST", dnsName);
      inetAddress = null;
    }
    catch (Exception ex) {
      // getMessage() may return null, so a fixed text is substituted to keep the log entry
      // complete.
      String exMsg = ex.getMessage();
      if (exMsg == null) {
        exMsg = "unknown error";
      }
      ra.logSevere(className, methodName, "CON_DNS_FAILED", new Object[]{dnsName, exMsg});
      inetAddress = null;
    }
    
    return inetAddress;
  }

  /**
   * Called by a thread to resolve a DNS name in a separate daemon thread and wait
   * for the result.
   * 
   * @param   dnsName     name to resolve
   * @return              resolved InetAddress, or null if the resolution failed
   */
  public static InetAddress resolveDnsNameInNewThread(String dnsName) {
    
    // Get pointer to the current DtpThread, which is going to create a DnsDaemon
    // and wait for it to complete.
    DtpThread thisThread = (DtpThread) Thread.currentThread();

    // If this thread is terminating, return immediately.
    if (thisThread.isTerminating()) {
      // A terminating thread starts no daemon and gets null, the same result as a failed lookup.
      // The calling thread must be a DtpThread, or the cast above throws ClassCastException.
      return null;
    }

    // Create the DNS daemon thread.
    DtpDnsDaemonThread dnsThread = new DtpDnsDaemonThread(dnsName, thisThread, 
      thisThread.ra);
    dnsThread.start();

    // Wait for the DNS-complete item to be enqueued by the DNS thread, on the
    // queue matching this thread's initialization state.
    DtpThreadQueueItem item;
    // This must pick the same queue as run() does for the requestor, or the DNS-complete item is
    // never received.
    if (thisThread.isInitialized()) {
      item = thisThread.dequeueMainWithWait();
    }
    else {
      item = thisThread.dequeueInitWithWait();
    }
    
    InetAddress ipAddress = null;
    // A null item is treated like a failed lookup. A non-null item may still carry a null address
    // when resolution failed.
    if (item!=null) {
      // If name lookup was successful, set the IP address from the item.
      ipAddress = item.inetAddress;
    }
    
    return ipAddress;
  }
}
