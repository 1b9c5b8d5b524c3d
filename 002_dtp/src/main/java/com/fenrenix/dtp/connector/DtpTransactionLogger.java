package com.fenrenix.dtp.connector;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;

/**
 * This thread waits for log requests and then writes the requests
 * to the log file.
 *
 */
public class DtpTransactionLogger extends DtpThread {
	private static final String className = "DtpTransactionLogger";
	private static final String THREAD_NAME = "DTPLOG";
	private static final int INITIALIZATION_TIMEOUT = 120;
	private static final int TERMINATION_TIMEOUT = 60;
	private static final int INIT_HISTORY_SIZE = 0;
	private static final int MAIN_HISTORY_SIZE = 200;
	/**
	 * pendingLogRequests is sized to this cap, and the batch loop stops at it, so the array index
	 * never overflows.
	 */
	private static final int MAX_RECORDS_PER_WRITE = 500;

	// list of pending requests to the logger
	private DtpTransactionLoggerQueueItem pendingLogRequests[] =
	    new DtpTransactionLoggerQueueItem[MAX_RECORDS_PER_WRITE];

	private int numPendingLogRequests = 0;

	// Reference to DtpTransactionLogFile object
	DtpTransactionLogFile dtpTransactionLogFile = null;

	/**
	 * Create a DtpTransactionLogger thread, passing the required
	 * arguments to our parent class in the correct order.
	 */
	public DtpTransactionLogger(DtpResourceAdapter ra,
	                            DtpThread parent)
	throws IOException {

		super(THREAD_NAME,
		      INITIALIZATION_TIMEOUT,
		      TERMINATION_TIMEOUT,
		      ra,
		      parent,
		      INIT_HISTORY_SIZE,
		      MAIN_HISTORY_SIZE);

		return;
	}

	/**
	 * Initialization performed while thread is running: opens the
	 * transaction log file and restarts from it.
	 *
	 * @see DtpThread#initialize()
	 */
	protected boolean initialize()
	throws Exception {
		String methodName = "initialize";

		dtpTransactionLogFile =
			new DtpTransactionLogFile(null, ra.getTransLogFilePath(), ra);

		if (! dtpTransactionLogFile.open()) {
			return false;
		}

		// Tell DtpTransactionLogFile that we are restarting.
		return dtpTransactionLogFile.restart();
	}


	/**
	 * Processes requests for the lifetime of the RA.
	 *
	 * @see DtpThread#main()
	 */
	protected void main() {

		DtpTransactionLoggerQueueItem queueItem = null;

		while (! isTerminating()) {

			boolean flagRequestToDump = false;

			// Reset the number of pending requests to zero.
			numPendingLogRequests = 0;

			// incoming from a different thread,
			//  there must be an entry in mainInputQueue.
			DtpThreadQueueItem dtpThreadQueueItem = dequeueMainWithWait();

			// loop to get all log records until the queue is empty
			main_for_loop:
			while (true) {

				// TERMINATE_THREAD
				if (dtpThreadQueueItem.functionCode == DtpThreadQueueItem.TERMINATE_THREAD) {
					// Go to the next iteration of the while loop
					//  at the top.
					break main_for_loop;
				} else {
					queueItem = (DtpTransactionLoggerQueueItem) dtpThreadQueueItem;
				}

				// DUMP_LOG_FILE is treated as the 'last' item.
				if (queueItem.functionCode ==
					DtpTransactionLoggerQueueItem.DUMP_LOG_FILE) {

					flagRequestToDump = true;

					break main_for_loop;
				}

				pendingLogRequests[numPendingLogRequests++] = queueItem;

				// If reached the maximum number of records per write, write the log
				//         record and notify DtpTransactionLoggable objects.
				if (numPendingLogRequests >= MAX_RECORDS_PER_WRITE) {

					break main_for_loop;
				}

				//  No more work in the queue right now.
				dtpThreadQueueItem = dequeueMain();
				if (dtpThreadQueueItem == null) {

					break main_for_loop;
				}

			} // for: pull all requests


			// Once terminating, collected requests are not written.
			if (! isTerminating()) {
				dtpTransactionLogFile.writePendingLogRequests(numPendingLogRequests,
				        pendingLogRequests);
			}

			// Process the dump request after the pending
			//  records have been written.
			if (flagRequestToDump) {
				// queueItem is the dump item here, because a dump request breaks out right after
				// being read.
				dumpLogFile(queueItem.pw);

				// Also wake up the requestor who is awaiting the
				//  dump to complete.
				synchronized (queueItem) {
					// Notifies under the item's monitor, the same object the requester waits on.
					queueItem.notifyAll();
				}
			}
		}

		return;
	}


	/**
	 * Performs some cleanup after the thread has terminated.
	 *
	 * @see DtpThread#cleanup()
	 */
	protected void cleanup() {

		ra.traceFine(className, "cleanup", "Entering method.");

		// Perform any cleanup done by our base class.
		super.cleanup();

		if (dtpTransactionLogFile != null) {
			dtpTransactionLogFile.close();
		}

		return;
	}


	/**
	 * Dump the log file to the given writer.
	 *
	 * When called from another thread, the request is queued to this
	 * thread and the caller waits up to 10 seconds for it to complete.
	 */
	public void dumpLogFile(PrintWriter pw) {
		String methodName = "dumpLogFile";

		ra.traceFine(className, methodName, "Entering method.");

		if (Thread.currentThread() == this) {

			FileChannel logFileChannel = dtpTransactionLogFile.getLogFileChannel();

			long saveLogFileChannelPosition = -1;
			try {
				// Save location in restart log
				saveLogFileChannelPosition = logFileChannel.position();

				DtpTransactionLogFile dumpDtpTransactionLogFile
				= new DtpTransactionLogFile(logFileChannel,
				                            ra.getTransLogFilePath(), ra);

				if (dumpDtpTransactionLogFile.open()) {
					dumpDtpTransactionLogFile.dump(pw);
				}
			} catch (Exception e) {
				ra.logSevere(className, methodName, "GEN_CATCHING_EX", e);
			}
			finally {
				try {
					// Return to saved location in restart log.
					if (saveLogFileChannelPosition != -1) {
						logFileChannel.position(saveLogFileChannelPosition);
					}
				} catch (Exception e) {
					ra.logSevere(className, methodName, "GEN_CATCHING_EX", e);

					// This is a fatal, unrecoverable error.
					ra.dtpRunError(className, methodName);
				}
			}
		} //if Thread.currentThread() == this

		// A thread other than the logger thread enqueues
		//  a Dump Log File request to us.
		else {

			// While terminating, nothing is queued and no dump is produced.
			if (! isTerminating()) {

				// Wait for the logger thread to complete the dump.
				DtpTransactionLoggerQueueItem queueItem =
				    new DtpTransactionLoggerQueueItem(pw);

				// Enqueuing while holding the monitor means the logger cannot notify before wait()
				// releases it, so the wakeup is never lost.
				synchronized (queueItem) {
					enqueueMain(queueItem);

					try {
						// Returns after at most 10 s whether or not the dump finished; a timeout
						// is not reported.
						queueItem.wait(10000);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					} catch (Exception e) { }
				}
			}
		}

		ra.traceFine(className, methodName, "Exiting method.");
		return;
	}


	/**
	 * Get the heading for the queue dump.
	 */
	protected String getQueueDumpHeading() {
		return StringUtil.leftJustify("Function Code", 30) +
		       "XID" + nl +
		       StringUtil.leftJustify("-------------", 30) +
		       "---";
	}
}
