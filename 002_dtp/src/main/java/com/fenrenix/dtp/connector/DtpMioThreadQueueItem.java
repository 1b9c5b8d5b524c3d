/*
 * Carries one request to the MIO thread's queue: a function code plus the MCI and buffer it
 * applies to. After each selector pass, the MIO thread's main loop dequeues items, stops on
 * TERMINATE_THREAD and dispatches the others by code to methods on the MCI. Only DATA_REQ hands
 * buf on, and RECONNECT_REQ cleans up the MCI's current connection while holding the MCI's lock.
 */
package com.fenrenix.dtp.connector;

import java.nio.ByteBuffer;

public class DtpMioThreadQueueItem extends DtpThreadQueueItem {
    // Constants
    // ... inherits TERMINATE_THREAD and CONTINUE_THREAD from DtpThreadQueueItem
    public static final int ASSOC_REQ_SENT = 10;
    public static final int CONNECT_REQ = 11;
    public static final int CONNECT_REQ_ALT = 12;
    public static final int DATA_REQ = 13;
    public static final int RECONNECT_REQ = 14;



    // Attributes
    public final DtpMci mci;
    /**
     * Payload for DATA_REQ; for other codes it may be null, and toString then omits it.
     */
    public final ByteBuffer buf;

    // Constructor
    public DtpMioThreadQueueItem(int functionCode, DtpMci mci, ByteBuffer buf) {
        super(functionCode);
        this.mci = mci;
        this.buf = buf;
    }

    // Methods

    // functionCodeToString() - performs functionCode translation
    public String functionCodeToString() {
        switch (functionCode) {
        case TERMINATE_THREAD: return "TERMINATE_THREAD (" + functionCode + ")";
        case CONTINUE_THREAD: return "CONTINUE_THREAD (" + functionCode + ")";
        case ASSOC_REQ_SENT: return "ASSOC_REQ_SENT (" + functionCode + ")";
        case CONNECT_REQ: return "CONNECT_REQ (" + functionCode + ")";
        case CONNECT_REQ_ALT: return "CONNECT_REQ_ALT (" + functionCode + ")";
        case DATA_REQ: return "DATA_REQ (" + functionCode + ")";
        case RECONNECT_REQ: return "RECONNECT_REQ (" + functionCode + ")";
        // Unknown codes still print their numeric value, so queue dumps show them.
        default: return "Unknown functionCode (" + functionCode + ")";
        }
    }

    // toString()
    private static final String nl = StringUtil.lineSeparator;
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("functionCode = ");
        sb.append(functionCodeToString());

        if (mci != null) {
            sb.append(nl);
            sb.append("mci = ");
            sb.append(mci.toString());
        }

        if (buf != null) {
            sb.append(nl);
            // Uses the same dump limits as the inbound-message trace in verifyCompleteMessage.
            sb.append(StringUtil.dumpBytesToString("buf:", buf, 5 * 1024, 512, true));
        }

        return sb.toString();
    }



    // Summary used in table-dump form
    public String toDumpString() {
        return StringUtil.leftJustify(functionCodeToString(), 22) + MultiDecode.bufSummary(buf).toDumpString();
    }

}
