/*
 * Collects a message's optional summary fields as nullable Integers. It prints them either as
 * multi-line text listing only the fields that are set, or as a single dump line.
 */
package com.fenrenix.dtp.connector;

public class MsgSummaryParams {

    public Integer       msgType;
    public Integer       remMsgLen;
    public Integer       pduType;
    public Integer       recoverType;
    public Integer       localTpid;
    public Integer       recipTpid;
    
    private static final String nl = StringUtil.lineSeparator;
    
    
    
    public MsgSummaryParams() {
    }


    
    public String toString() {
        // Each set field is appended after a line separator, so the text starts with a separator
        // when any field is set and is empty when all are null.
        StringBuffer sb = new StringBuffer(200);
        if (msgType != null) {
            sb.append(nl);
            sb.append("msgType = ");
            sb.append(MessageType.toString(msgType));
        }
        if (remMsgLen != null) {
            sb.append(nl);
            sb.append(StringUtil.dumpValue("remMsgLen", remMsgLen));
        }
        if (pduType != null) {
            sb.append(nl);
            sb.append("pduType = ");
            sb.append(PduType.toString(pduType));
            sb.append(" ");
            // recoverType is printed only alongside pduType; if pduType is null, recoverType is
            // skipped even when set.
            sb.append(RecoverType.toString(recoverType));
        }
        if (localTpid != null) {
            sb.append(nl);
            sb.append(StringUtil.dumpValue("localTpid", localTpid));
        }
        if (recipTpid != null) {
            sb.append(nl);
            sb.append(StringUtil.dumpValue("recipTpid", recipTpid));
        }
        return sb.toString();
    }


    // one line: message-type, PDU-type with recover-type, local-TPID, recipient-TPID
    public String toDumpString() {
        // Each part gets a width argument of 20, 33, 12 and 12. msgType goes to the Integer
        // overload of MessageType.toString, which yields an empty string when it is null.
        return StringUtil.leftJustify(MessageType.toString(msgType), 20) +
               StringUtil.leftJustify(PduType.toString(pduType) + " " + RecoverType.toString(recoverType), 33) +
               StringUtil.leftJustify(StringUtil.hexStringWithPrefix(localTpid, 8), 12) + 
               StringUtil.leftJustify(StringUtil.hexStringWithPrefix(recipTpid, 8), 12);
    }


    
}   // end of class MsgSummaryParams
