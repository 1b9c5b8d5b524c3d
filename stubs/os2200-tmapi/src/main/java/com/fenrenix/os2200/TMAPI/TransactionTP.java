/*
 * Stand-in for the OS 2200 host's transaction API (TMAPI), which exists only on an OS 2200
 * host. Not written yet (issue 5).
 */
package com.fenrenix.os2200.TMAPI;

public class TransactionTP {

    public static class Buffer {
        public int length() { throw notYet(); }
        public byte[] getByte(int offset, int len) { throw notYet(); }
        public void setByte(int offset, byte[] data) { throw notYet(); }
    }

    public static Buffer allocate(String viewType, String viewSubType, int len) throws TPException { throw notYet(); }
    public static void free(Buffer buf) { throw notYet(); }
    public static int acall(String service, Buffer buf, int len, long flags) throws TPException { throw notYet(); }
    public static int connect(String service, Buffer buf, int len, int flags) throws TPException { throw notYet(); }
    public static void send(int cd, Buffer buf, int len, int flags) throws TPException { throw notYet(); }
    public static void getReply(int cd, Buffer buf, long flags) throws TPException { throw notYet(); }
    public static void receive(int cd, Buffer buf) throws TPException { throw notYet(); }
    public static void call(String service, Buffer in, int len, Buffer out, long flags) throws TPException { throw notYet(); }
    public static int getTpurcode() { throw notYet(); }
    public static byte[] receive_opendtp_request(byte[] previousReply) { throw notYet(); }
    public static void import_txn_xatmi_to_ejb(byte[] txn) { throw notYet(); }
    public static void txn_xatmi_to_ejb_suspend() { throw notYet(); }

    static UnsupportedOperationException notYet() {
        return new UnsupportedOperationException("TMAPI stand-in: not written yet (issue 5)");
    }
}
