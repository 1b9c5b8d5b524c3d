/*
 * Stand-in for the OS 2200 host's transaction API (TMAPI), which exists only on an OS 2200
 * host. Not written yet (issue 5).
 */
package com.fenrenix.os2200.TMAPI;

public class TXException extends Exception {

    private final String errorType;

    public TXException(String errorType) {
        super(errorType);
        this.errorType = errorType;
    }

    public String getErrorType() {
        return errorType;
    }
}
