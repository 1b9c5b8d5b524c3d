/*
 * Stand-in for the OS 2200 host's transaction API (TMAPI), which exists only on an OS 2200
 * host: the error of a failed TransactionTX call; its type is the TX return name, e.g.
 * TX_ROLLBACK.
 */
package com.fenrenix.os2200.TMAPI;

public class TXException extends Exception {

    private final String errorType;

    public TXException(String errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public String getErrorType() {
        return errorType;
    }
}
