package com.fenrenix.dtp.connector;

import java.io.PrintWriter;

/**
 * A "wrapper" for a unit of work placed onto the
 * DtpTransactionLogger main input queue.
 *
 */
public class DtpTransactionLoggerQueueItem extends DtpThreadQueueItem {

	/** this is a function request to write to the transaction log file as part of the "prepare" */
	public static final int LOG_PREPARE_RECORD = 10;

	/** this is a function request to forget a transaction */
	public static final int FORGET_PREPARE_RECORD = 11;

	/** this is a function request to dump the log file */
	public static final int DUMP_LOG_FILE = 12;

	/**
	 * The DtpTransactionLoggable that is the subject of this
	 * operation. The DtpTransactionLogger is performing some
	 * operation (such as writing the "prepare record") against a
	 * DtpTransactionLoggable.
	 */
	public final DtpTransactionLoggable dtpTlog;
	/**
	 * Set only for DUMP_LOG_FILE items; those items have a null dtpTlog, and log and forget items
	 * have a null pw.
	 */
	public final PrintWriter pw;

	/**
	 *  DtpTransactionLoggerQueueItem constructor
	 *  @param functionCode the operation that this
	 *         instance is being assigned.
	 *  @param dtpTlog the DtpTransactionLoggable that is the
	 *         subject of this operation.
	 */
	public DtpTransactionLoggerQueueItem(int functionCode,
	                                     DtpTransactionLoggable dtpTlog) {
		super(functionCode);
		this.dtpTlog = dtpTlog;
		this.pw = null;
	}

	/**
	 * This constructor always makes a dump request.
	 */
	public DtpTransactionLoggerQueueItem(PrintWriter pw) {
		super(DUMP_LOG_FILE);
		this.pw = pw;
		this.dtpTlog = null;
	}

	/**
	 * Convert the function code into a string.
	 *
	 * @return the string representation of this value.
	 *
	 * @see DtpThreadQueueItem#functionCodeToString()
	 */
	public String functionCodeToString() {
		switch (functionCode) {
		// TERMINATE_THREAD and CONTINUE_THREAD are thread-control codes; the logger ends a batch on TERMINATE_THREAD.
		case TERMINATE_THREAD:
			return "TERMINATE_THREAD (" + functionCode + ")";

		case CONTINUE_THREAD:
			return "CONTINUE_THREAD (" + functionCode + ")";

		case LOG_PREPARE_RECORD:
			return "LOG_PREPARE_RECORD (" + functionCode + ")";

		case FORGET_PREPARE_RECORD:
			return "FORGET_PREPARE_RECORD (" + functionCode + ")";

		case DUMP_LOG_FILE:
			return "DUMP_LOG_FILE (" + functionCode + ")";

		default:
			return "Unknown functionCode (" + functionCode + ")";
		}
	}

	private static final String nl = StringUtil.lineSeparator;

	/**
	 * Build a string containing the state of this object. This is
	 * mainly used during tracing.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("functionCode = ");
		sb.append(functionCodeToString());

		// Dump and control items carry no dtpTlog, so no XID line is added.
		if (dtpTlog != null) {
			sb.append(nl);
			sb.append("dtpTlog = ");
			sb.append(dtpTlog.toString());
		}
		return sb.toString();
	}

	/**
	 * Build a string containing the state of this object. This is
	 * used during a queue dump.
	 *
	 * @return the queue dump string representation of this object.
	 */
	public String toDumpString() {
		// Handle the cases without a DtpTransactionLoggable.
		if (dtpTlog == null) {
			return functionCodeToString();
		} else {
			// Padding to 30 columns lines the XID up under the heading from getQueueDumpHeading.
			return StringUtil.leftJustify(functionCodeToString(), 30) +
			       DtpXid.xidToCompactString(dtpTlog.getXid());
		}
	}
}
