package com.fenrenix.dtp.connector;

/**
 * Base class for the resource adapter's daemon threads.
 * 
 */
public abstract class DtpDaemonThread extends Thread {

    /* Name of this class */
    private static final String className = "DtpDaemonThread";

    /* ResourceAdapter related to this server */
    protected final DtpResourceAdapter ra;

    /**
     * The constructor 
     * 
     * @param daemonThreadName - name of this DaemonThread
     * @param ra - ResourceAdapter establishing this DaemonThread
     */
    public DtpDaemonThread(String daemonThreadName, DtpResourceAdapter ra) {
        super(daemonThreadName);
        this.ra = ra;
        // Must be set before start, or Thread throws IllegalThreadStateException. As daemons,
        // these threads do not keep the JVM running on their own.
        setDaemon(true);
    }
}
