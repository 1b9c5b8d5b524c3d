/*
 * Stand-in for the OS 2200 host's transaction API (TMAPI), which exists only on an OS 2200
 * host. Not written yet (issue 5).
 */
package com.fenrenix.os2200.TMAPI;

public class TransactionTX {

    public static void begin() throws TXException { throw TransactionTP.notYet(); }
    public static void commit() throws TXException { throw TransactionTP.notYet(); }
    public static void rollback() throws TXException { throw TransactionTP.notYet(); }
}
