package com.fenrenix.dtp.connector;

import com.arjuna.ats.jta.recovery.XAResourceRecovery;

import java.sql.SQLException;

import javax.transaction.xa.XAResource;

/**
 * This class implements the XAResourceRecovery interface defined in the Arjuna JTS implementation.
 * It is necessary for transaction recovery after a failure.
 * The Arjuna implementation is also used in the JBoss application server, so this class should
 * work correctly for JBoss.
 *
 */
public class DtpXAResourceRecovery implements XAResourceRecovery {

    private static final String className = "DtpXAResourceRecovery";
    /**
     * This static lock guards raArray and currentRaIndex, which every recovery instance shares.
     */
    private static final Object raArrayLock = new Object();
    /**
     * raArray is a snapshot of the adapters, taken on the first hasMoreResources call of a scan.
     * It is null between scans.
     */
    private static DtpResourceAdapter[] raArray = null;
    private static int currentRaIndex;
    // turned on by initialise("trace")
    private boolean traceOn = false;


    private void traceMsg(final String msg) {
        if (traceOn) {
            // Trace output goes to standard output only when initialise received "trace".
            System.out.println(Thread.currentThread().getName() + " " + this + ": " + msg);
            System.out.flush();
        }
    }


    /**
     ****************************************************************************************
     * Construct an XAResource for recovery so that the application server will replay the commit
     * decision to us and will end all of those transactions.
     *
     * @return   XAResource The XAResource interface to this resource adapter.
     ****************************************************************************************
     **/
    @Override
    public XAResource getXAResource() throws SQLException {

        DtpResourceAdapter ra = null;

        synchronized(raArrayLock) {
            if (raArray != null) {
                // currentRaIndex is the adapter picked by the last hasMoreResources call that
                // returned true. Outside a scan raArray is null and the call fails.
                ra = raArray[currentRaIndex];
            }
        }

        if (ra == null) {
            throw new SQLException((StringUtil.getMessage("GEN_NO_IN_RECOVERY_RA_FOUND")));
        }

        traceMsg("method getXAResource found ra " + ra.toString());

        // Construct and return the XAResource interface (recovery-only object)
        return ra.getXAResource();
    }

    /**
     ****************************************************************************************
     * This method is called by the recovery manager. This is primarily used to set the tracing
     * mode to true.
     *
     * @param     parm   If "trace" (any case), tracing is turned on.
     *
     * @return    always true
     ****************************************************************************************
     **/
    @Override
    public boolean initialise(final String parm) throws SQLException {
        // A null parm throws NullPointerException here.
        if (parm.equalsIgnoreCase("trace")) {
            traceOn = true;
        }
        return true;
    }

    /**
     ****************************************************************************************
     * This method is called by the recovery manager to determine if any in-doubt transactions
     * for a resource adapter should be recovered.
     *
     * @return    boolean      True if a further resource adapter is to participate in recovery.
     ****************************************************************************************
     **/
    @Override
    public boolean hasMoreResources() {

        synchronized(raArrayLock) {

            if (raArray == null) {

                // The map is locked while it is copied, so the snapshot cannot change while the
                // array is built.
                synchronized(DtpResourceAdapter.realRaMap) {
                    raArray = (DtpResourceAdapter[]) DtpResourceAdapter.realRaMap.values().toArray(new DtpResourceAdapter[0]);
                }

                // Starting at -1 makes the loop below begin at index 0.
                currentRaIndex = -1;
            }

            // Look for the next running adapter (RUNNING) whose recovery status is IN_RECOVERY
            for (int i=currentRaIndex+1; i<raArray.length; i++) {
                final DtpResourceAdapter ra = raArray[i];
                // Only running adapters (RUNNING) whose recovery status is IN_RECOVERY are offered.
                // recover() sets that status at TMENDRSCAN.
                if (ra.getRunState() == RaRunState.RUNNING && ra.getRchStatus() == RchStatus.IN_RECOVERY) {
                    currentRaIndex = i;
                    traceMsg("method hasMoreResources returning true.");
                    return true;
                }
            }
            // Once the array is exhausted, the snapshot is cleared so the next scan sees adapters
            // added or removed since.
            raArray = null;
        }

        traceMsg("method hasMoreResources returning false.");
        return false;
    }
}
