/*
 * Mutable holder for a message type and a remaining length, printed as two lines with the type's
 * label.
 */
package com.fenrenix.dtp.connector;

public class MsgHeaderParams {

    public int           msgType;
    public int           remMsgLen;
    
    private static final String nl = StringUtil.lineSeparator;
    
    
    
    public String toString() {
        return "msgType = " + MessageType.toString(msgType) + nl +
               StringUtil.dumpValue("remMsgLen", remMsgLen);
    }
}   // end of class MsgHeaderParams
