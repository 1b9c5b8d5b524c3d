package com.fenrenix.dtp.connector;

/**
 * DtpMsgConstants contains commonly used constants used
 * in DTP messaging. Includes flag and return value constants.
 */
public class DtpMsgConstants {

    /**
     * Data type codes 1 to 14 and buffer codes 15 to 18 form one running sequence, so a code names
     * either a field type or a buffer type but never both. New codes must keep the two ranges from
     * overlapping.
     */
    static public final int DTP_SHORT                 = 1;
    static public final int DTP_LONG                  = 2;
    static public final int DTP_INTEGER               = 3;
    static public final int DTP_FLOAT                 = 4;
    static public final int DTP_DOUBLE                = 5;
    static public final int DTP_CHARTRANS             = 6;
    static public final int DTP_CHAR                  = 7;
    static public final int DTP_CARRAY               = 8;
    static public final int DTP_STRING                = 9;
    static public final int DTP_MCPCOBOL_DECIMAL      = 10;
    static public final int DTP_MCPCOBOL_PACKED_DECIMAL = 11;
    static public final int DTP_MCPCOBOL_SINGLE       = 12;
    static public final int DTP_MCPCOBOL_DOUBLE       = 13;
    static public final int DTP_MCPCOBOL_BINARY       = 14;

    static public final int X_OCTET_BUFFER            = 15; 
    static public final int STRING_BUFFER             = 16;
    static public final int CARRAY_BUFFER             = 17;
    static public final int XML_BUFFER                = 18;
	
	static public final String VIEW32_VIEWTYPE        = "VIEW32";
	static public final String X_C_TYPE_VIEWTYPE      = "X_C_TYPE";
	static public final String X_COMMON_VIEWTYPE      = "X_COMMON";
	static public final String X_OCTET_VIEWTYPE       = "X_OCTET";
	static public final String STRING_VIEWTYPE        = "STRING";
	static public final String CARRAY_VIEWTYPE        = "CARRAY";
	static public final String XML_VIEWTYPE           = "XML";
    
	static public final int LEFT_JUSTIFICATION        = 0;
	static public final int RIGHT_JUSTIFICATION       = 1;
    
	static public final int SIGN_NOT_SPECIFIED        = 0;
	static public final int SIGN_LEADING              = 1;
	static public final int SIGN_TRAILING             = 2;

    //  Values for the Flag property.
    /**
     * Flag not set.
     */
    static public final int FLAG_NOT_SET              = 0;
    /**
     * No conversation.
     */
    static public final int FLAG_NO_CONV              = 1;
    /**
     * New Conversation.
     */
    static public final int FLAG_NEW_CONV             = 2;
    /**
    * New Conversation - respond only.
    */
    static public final int FLAG_NEW_CONV_RECV_ONLY   = 3;
    /**
     * Continue conversation - send only.
     */
    static public final int FLAG_CONV_SEND_ONLY       = 4;
    /**
     * Continue conversation - respond only.
     */
    static public final int FLAG_CONV_RECV_ONLY       = 5;
    /**
     * End conversation - response indicates success.
     */
    static public final int FLAG_DONE_SUCCESS         = 6;
    /**
     * End conversation - response indicates failure.
     */
    static public final int FLAG_DONE_FAILURE         = 7;
    /**
     * Automatic prepare.
     */
    static public final int FLAG_AUTO_PREPARE         = 8;
    
    //  Values for the Return Value property.
    /**
    * Return value not set.
    */
    static public final int RETVAL_NOT_SET            = 0;
    /**
     * Conversation is done. Response indicates success.
     */
    static public final int RETVAL_DONE_SUCCESS       = 1;
    /**
    * Conversation is done. Response indicates failure.
    */
    static public final int RETVAL_DONE_FAILURE       = 2;
    /**
     * Send-only turn in ongoing conversation.
     */
    static public final int RETVAL_CONV_IN_PROGRESS_SEND = 3;
    /**
     * Receive turn in ongoing conversation.
     */
    static public final int RETVAL_CONV_IN_PROGRESS_RECV = 4;

    /**
    * Command to get the String representation of the given flag code.
    * @param flagCode The integer representation of the flag.
    * @return A String representation of the flag.
    */
    static public String getFlagFromInt(int flagCode) {

        // Each returned name is the field name of the matching constant, so feeding the result to
        // getFlagFromString gives back the same code. A code outside 0 to 8 yields text such as
        // "Unknown (9)", which getFlagFromString does not accept.
        if (flagCode == FLAG_NOT_SET) {
            return("FLAG_NOT_SET");
        } else if (flagCode == FLAG_NO_CONV) {
            return("FLAG_NO_CONV");
        } else if (flagCode == FLAG_NEW_CONV) {
            return("FLAG_NEW_CONV");
        } else if (flagCode == FLAG_NEW_CONV_RECV_ONLY) {
            return("FLAG_NEW_CONV_RECV_ONLY");
        } else if (flagCode == FLAG_CONV_SEND_ONLY) {
            return("FLAG_CONV_SEND_ONLY");
        } else if (flagCode == FLAG_CONV_RECV_ONLY) {
            return("FLAG_CONV_RECV_ONLY");
        } else if (flagCode == FLAG_DONE_SUCCESS) {
            return("FLAG_DONE_SUCCESS");
        } else if (flagCode == FLAG_DONE_FAILURE) {
            return("FLAG_DONE_FAILURE");
        } else if(flagCode == FLAG_AUTO_PREPARE) {
            return("FLAG_AUTO_PREPARE");
        } else {
            return("Unknown (" + flagCode + ")");
        }

    } //getFlagFromInt(int)

    /**
    * Command to get the enum value of the given flag.
    * @param flagCode The String representation of the flag.
    * @return An integer enum value of the flag.
    */
    static public int getFlagFromString(String flagCode) {

        // The match is exact and case sensitive, so "flag_no_conv" gives -1. A null argument
        // throws NullPointerException because equals is called on it.
        if (flagCode.equals("FLAG_NOT_SET")) {
            return(FLAG_NOT_SET);
        } else if (flagCode.equals("FLAG_NO_CONV")) {
            return (FLAG_NO_CONV);
        } else if (flagCode.equals("FLAG_NEW_CONV")) {
            return (FLAG_NEW_CONV);
        } else if (flagCode.equals("FLAG_NEW_CONV_RECV_ONLY")) {
            return (FLAG_NEW_CONV_RECV_ONLY);
        } else if (flagCode.equals("FLAG_CONV_SEND_ONLY")) {
            return (FLAG_CONV_SEND_ONLY);
        } else if (flagCode.equals("FLAG_CONV_RECV_ONLY")) {
            return (FLAG_CONV_RECV_ONLY);
        } else if (flagCode.equals("FLAG_DONE_SUCCESS")) {
            return (FLAG_DONE_SUCCESS);
        } else if (flagCode.equals("FLAG_DONE_FAILURE")) {
            return (FLAG_DONE_FAILURE);
        } else if(flagCode.equals("FLAG_AUTO_PREPARE")) {
            return (FLAG_AUTO_PREPARE);
        } else {
            // No flag constant uses -1, so callers can tell an unrecognised name apart from
            // FLAG_NOT_SET (0).
            return(-1);
        }

    } //getFlagFromString(String)

    /**
    * Command to get the String representation of the given Return Value.
    * @param retValCode The integer representation of the Return Value.
    * @return A String representation of the Return Value.
    */
    static public String getReturnValueFromInt(int retValCode) {

        // The names match the RETVAL field names, as in getFlagFromInt. Codes outside 0 to 4 give
        // "Unknown (n)", for example "Unknown (7)".
        if (retValCode == RETVAL_NOT_SET) {
            return("RETVAL_NOT_SET");
        } else if (retValCode == RETVAL_DONE_SUCCESS) {
            return("RETVAL_DONE_SUCCESS");
        } else if (retValCode == RETVAL_DONE_FAILURE) {
            return("RETVAL_DONE_FAILURE");
        } else if (retValCode == RETVAL_CONV_IN_PROGRESS_SEND) {
            return("RETVAL_CONV_IN_PROGRESS_SEND");
        } else if (retValCode == RETVAL_CONV_IN_PROGRESS_RECV) {
            return("RETVAL_CONV_IN_PROGRESS_RECV");
        } else {
            return("Unknown (" + retValCode + ")");
        }

    } //getReturnValueFromInt(int)

    /**
    * Command to get the enum value of the given return value.
    * @param retValCode The String representation of the return value.
    * @return An integer enum value of the return value.
    */
    static public int getReturnValueFromString(String retValCode) {

        // The match is exact and case sensitive, and null throws NullPointerException. An
        // unrecognised name gives -1, which no return value constant uses.
        if (retValCode.equals("RETVAL_NOT_SET")) {
            return(RETVAL_NOT_SET);
        } else if (retValCode.equals("RETVAL_DONE_SUCCESS")) {
            return(RETVAL_DONE_SUCCESS);
        } else if (retValCode.equals("RETVAL_DONE_FAILURE")) {
            return(RETVAL_DONE_FAILURE);
        } else if (retValCode.equals("RETVAL_CONV_IN_PROGRESS_SEND")) {
            return(RETVAL_CONV_IN_PROGRESS_SEND);
        } else if (retValCode.equals("RETVAL_CONV_IN_PROGRESS_RECV")) {
            return(RETVAL_CONV_IN_PROGRESS_RECV);
        } else {
            return(-1);
        }

    } //getReturnValueFromString(String)

} // DtpMsgConstants class.
