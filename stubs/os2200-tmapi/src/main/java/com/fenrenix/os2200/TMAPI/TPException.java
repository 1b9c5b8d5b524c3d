/*
 * Stand-in for the OS 2200 host's transaction API (TMAPI), which exists only on an OS 2200
 * host: the error of a failed TransactionTP (XATMI) call; its type is the XATMI error name,
 * e.g. TPESVCFAIL.
 */
package com.fenrenix.os2200.TMAPI;

public class TPException extends Exception {

    private final String errorType;

    public TPException(String errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public String getErrorType() {
        return errorType;
    }
}
