package com.fenrenix.dtp.connector;

/**
 * Items that ARP puts on the Thread Queue are instances
 * of this class.
 */
public class DtpArpThreadQueueItem extends DtpThreadQueueItem {
    
    /** Function code for a connect request.
     */
    public final static int CALLCON_REQ = 10;

    /** Function code to abort MA/CF.
     */
    public final static int ABORT_MACF = 11;

    /** Function code to retry an MCI channel.
     */
    public final static int RETRY_MCI_CHANNEL = 12;
    
    // Reference to the DtpMci.
    public final DtpMci mci;

    /** Convert function code to string representation */
    public String functionCodeToString() {
        // Codes 1 and 2 are inherited, and only 10 to 12 are defined here. Any
        // other code, such as 13, prints as "Unknown functionCode (13)".
        switch (functionCode) {
            case TERMINATE_THREAD:
                return new String("TERMINATE_THREAD ("+functionCode+")");
            case CONTINUE_THREAD:
                return new String("CONTINUE_THREAD ("+functionCode+")");
            case CALLCON_REQ:
                return new String("CALLCON_REQ ("+functionCode+")");
            case ABORT_MACF:
                return new String("ABORT_MACF ("+functionCode+")");
            case RETRY_MCI_CHANNEL:
                return new String("RETRY_MCI_CHANNEL ("+functionCode+")");
            default:
                return new String("Unknown functionCode ("+functionCode+")");
        }
    }

    private final static String nl = StringUtil.lineSeparator;

    /** Create an instance of this class */
    public DtpArpThreadQueueItem(int functionCode, DtpMci mci) {
      super(functionCode);
      this.mci = mci;
    }

    /**
     * Generate a string representation of an item
     */
    public String toString() {
      // A null mci prints as "<null>". Each line, including the last, ends with the platform line
      // separator.
      return
        "functionCode = "+functionCodeToString()+nl+
        "mci = "+(mci==null?"<null>":mci.toString())+nl;
    }

    /** Override to use function code string representation */
    public String toDumpString() {
      // The dump form shows only the function code name and leaves out the mci.
      return functionCodeToString();
    }
}
