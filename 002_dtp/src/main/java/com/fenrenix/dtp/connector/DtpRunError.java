package com.fenrenix.dtp.connector;

/**
 * <b>DtpRunError</b> signals a fatal Connector run error.
 */
public class DtpRunError extends Error {
}
