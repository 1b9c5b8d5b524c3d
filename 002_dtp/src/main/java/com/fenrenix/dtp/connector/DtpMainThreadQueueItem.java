package com.fenrenix.dtp.connector;

/**
 * DtpMainThreadQueueItem is an item on the DtpMainThread queue.
 */
public class DtpMainThreadQueueItem extends DtpThreadQueueItem {

	// Define
	public static final int ADD_ARP_THREAD = 10;

	/**
	 * Constructor.
	 * @param functionCode - function code
	 */
	public DtpMainThreadQueueItem(int functionCode) {
		super(functionCode);
	}

	/**
	 * Return string representation of the functionCode.
	 * @return string version of the functionCode
	 */
	@Override
	public String functionCodeToString() {
		// ADD_ARP_THREAD is 10, distinct from codes 1 and 2, which are named here TERMINATE_THREAD
		// and CONTINUE_THREAD.
		switch (functionCode) {

		case TERMINATE_THREAD:
			return "TERMINATE_THREAD (" + functionCode + ")";

		case CONTINUE_THREAD:
			return "CONTINUE_THREAD (" + functionCode + ")";

		case ADD_ARP_THREAD:
			return "ADD_ARP_THREAD (" + functionCode + ")";

		default:
			return "Unknown functionCode (" + functionCode + ")";
		}
	}
}
