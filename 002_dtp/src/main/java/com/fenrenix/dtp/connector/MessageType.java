/*
 * Integer message codes 16 through 25 with labels for logs and a range check. toString also labels
 * code 3, and an overload accepts a null Integer.
 */
package com.fenrenix.dtp.connector;

/**
 * Enumeration for message types.
 */
public class MessageType {

    private MessageType() {}

    
    
    private static final int MIN_VALUE     = 16; 
              public static final int KEEP_ALIVE  = 16;
              public static final int KEEP_ALIVE_OK = 17;
              public static final int ASSOC_REQ   = 18;
              public static final int ASSOC_RSP   = 19;
              public static final int SECURITY_RSP   = 20;
              public static final int SECURITY_OK    = 21;
              public static final int NEW_DIAL    = 22;
              public static final int DATA_REQ    = 23;
              public static final int ABORT_REQ   = 24;
              public static final int COMPRESS_DATA    = 25;
    private static final int MAX_VALUE     = 25; 

    
    
    public static String toString(int message) {
        switch (message) {
            // Code 3 has its own label but lies below MIN_VALUE, so isValid(3) is false even
            // though it is named here.
            case 3           :   return "RFC 1006 (old protocol) (3)";
            case KEEP_ALIVE  :   return "KEEP_ALIVE ("  + message +")";
            case KEEP_ALIVE_OK : return "KEEP_ALIVE_OK (" + message + ")";
            case ASSOC_REQ   :   return "ASSOC_REQ (" + message + ")";
            case ASSOC_RSP   :   return "ASSOC_RSP (" + message + ")";
            case SECURITY_RSP:   return "SECURITY_RSP (" + message + ")";
            case SECURITY_OK :   return "SECURITY_OK (" + message + ")";
            case NEW_DIAL    :   return "NEW_DIAL (" + message + ")";
            case DATA_REQ    :   return "DATA_REQ ("  + message + ")";
            case ABORT_REQ   :   return "ABORT_REQ (" + message + ")";
            case COMPRESS_DATA :   return "COMPRESS_DATA (" + message + ")";
            default          :   return "Unknown MessageType ("    + message + ")";
        }
    }


    
    /**
     * Overload for boxed values: null gives an empty string rather than a label, so callers can
     * pass optional fields such as those in MsgSummaryParams.
     */
    public static String toString(Integer message) {
        if (message == null)
            return "";
        else
            return toString(message.intValue());
    }


    
    public static boolean isValid(int message) {
        // Range test only: 16 and 25 pass, 15 and 26 fail.
        return message >= MIN_VALUE && message <= MAX_VALUE;
    }   
}   // end of class MessageType
