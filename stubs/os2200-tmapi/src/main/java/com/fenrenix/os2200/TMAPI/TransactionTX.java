/*
 * Stand-in for the OS 2200 host's transaction API (TMAPI), which exists only on an OS 2200
 * host: the TX calls of the in-JVM transaction manager in TransactionTP. A transaction belongs to
 * the thread that began it; the calls it makes carry it to the services, whose threads import
 * it. A service that fails inside it marks it rollback-only, and commit then rolls it back
 * (TX_ROLLBACK). Begin inside a transaction, or commit or rollback outside one, is
 * TX_PROTOCOL_ERROR.
 */
package com.fenrenix.os2200.TMAPI;

public class TransactionTX {

    static final ThreadLocal<Transaction> current = new ThreadLocal<Transaction>();

    static class Transaction {
        volatile boolean rollbackOnly;
    }

    public static void begin() throws TXException {
        if (current.get() != null) {
            throw new TXException("TX_PROTOCOL_ERROR", "TX_PROTOCOL_ERROR: a transaction is active");
        }
        current.set(new Transaction());
    }

    public static void commit() throws TXException {
        if (end().rollbackOnly) {
            throw new TXException("TX_ROLLBACK", "TX_ROLLBACK: the transaction was rolled back");
        }
    }

    public static void rollback() throws TXException {
        end();
    }

    private static Transaction end() throws TXException {
        Transaction tx = current.get();
        if (tx == null) {
            throw new TXException("TX_PROTOCOL_ERROR", "TX_PROTOCOL_ERROR: no transaction is active");
        }
        current.remove();
        return tx;
    }
}
