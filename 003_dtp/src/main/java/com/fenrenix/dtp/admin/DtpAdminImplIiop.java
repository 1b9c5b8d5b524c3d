package com.fenrenix.dtp.admin;

import com.fenrenix.dtp.connector.AeTitle;
import com.fenrenix.dtp.connector.DtpDebugFileReader;
import com.fenrenix.dtp.connector.DtpMci;
import com.fenrenix.dtp.connector.DtpResourceAdapter;
import com.fenrenix.dtp.connector.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TimerTask;

import javax.rmi.PortableRemoteObject;

/**
 * The server side of the DtpResourceAdapter administration utility. Allows for
 * administration of a particular RA from a remote location.
 */
public class DtpAdminImplIiop extends PortableRemoteObject implements DtpAdmin {
    private static final String className = "DtpAdminImplIiop";
    // The RA that this administration interface allows remote operation of.

    private final transient DtpResourceAdapter ra;

    /**
     * Constructor that attaches this interface object to the RA.
     * 
     * @param ra -
     *                the RA to attach this object to.
     */
    public DtpAdminImplIiop(DtpResourceAdapter ra) throws java.rmi.RemoteException {
        super();
        this.ra = ra;
    }

    /**
     * Returns the trace level for this RA.
     * 
     * @return The trace level for this RA.
     */
    public String getTraceLevel() throws java.rmi.RemoteException {
        return ra.getTraceLevel();
    }

    /**
     * Sets the trace level for this RA.
     * 
     * @param newTraceLevel
     *                The new trace level.
     */
    public void setTraceLevel(String newTraceLevel) throws java.rmi.RemoteException {
        try {
            ra.setTraceLevel(newTraceLevel);
        } catch (Exception ex) {
            String err = ex.getMessage();
            if (err == null)
                err = "unknown";
            throw new java.rmi.RemoteException(err);
        }
    }

    /**
     * Returns the buffer trace setting for this RA.
     * 
     * @return The buffer trace setting for this RA.
     */
    public boolean getBufferTrace() throws java.rmi.RemoteException {
        return ra.getBufferTrace_boolean();
    }

    /**
     * Sets the buffer trace setting for this RA.
     * 
     * @param newBufferTraceSetting
     *                The new buffer trace setting.
     */
    public void setBufferTrace(boolean newBufferTraceSetting) throws java.rmi.RemoteException {
        try {
            if (newBufferTraceSetting) {
                ra.setBufferTrace("Y");
            } else {
                ra.setBufferTrace("N");
            }
        } catch (Exception ex) {
            String err = ex.getMessage();
            if (err == null)
                err = "unknown";
            throw new java.rmi.RemoteException(err);
        }
    }

    /**
     * Returns the list of RDOMs that this RA knows about.
     * 
     * @return An array of DtpRdomInfo objects representing each RDOM that this
     *         RA knows about.
     */
    public DtpRdomInfo[] getRdomInfo() throws java.rmi.RemoteException {
        DtpMci mci[] = ra.getMciArray();
        int numRdoms = mci.length;
        DtpRdomInfo rdomInfo[] = new DtpRdomInfo[numRdoms];

        for (int i = 0; i < numRdoms; i++) {
            rdomInfo[i] = new DtpRdomInfo(mci[i].getServerNames(), mci[i].getPortNumbers(), mci[i].getAeTitleString(), mci[i].getMciState());
        }
        return rdomInfo;
    }

    /**
     * Causes this RA to attempt a connection to a remote application.
     * 
     * @param aeTitleString
     *                The AE title to connect to (AZERO application\db_office
     *                format).
     */
    public void testConnect(String aeTitleString) throws java.rmi.RemoteException {

        // Translate the AE title to an object.

        AeTitle aeTitle;
        try {
            aeTitle = new AeTitle(ra, aeTitleString);
        } catch (Exception ex) {
            String msgText = StringUtil.getMessage("ADM_TEST_CONNECT_FAILED", aeTitleString, String.valueOf(ex.getMessage()));
            throw new java.rmi.RemoteException(msgText);
        }

        // Complete this method execution in the MIO thread.

        DtpMci mci = ra.findMciByEncodedAeTitle(aeTitle.getEncodedBufForm());
        if (mci == null) {
            String reason = StringUtil.getMessage("ADM_AE_TITLE_NOT_FOUND");
            String msgText = StringUtil.getMessage("ADM_TEST_CONNECT_FAILED", aeTitleString, String.valueOf(reason));
            throw new java.rmi.RemoteException(msgText);
        }

        // Perform the MIO agenda operation (11: test connect).

        ra.enqueueToMio(11, mci, null);
    }

    /**
     * Shuts down the Resource Adapter.
     */
    public void shutdownRa() throws java.rmi.RemoteException {
        ra.stop();
    }

    /**
     * Rotates the active log file to the next cycle.
     */
    public void rotateLogFileCycles() {
        ra.rotateLogFileCycles();
    }

    /**
     * Returns the list of possible log file cycles.
     * 
     * @return An array of DtpLogFileCycleInfo objects representing each log
     *         file cycle.
     */
    public DtpLogFileCycleInfo[] getLogFileCycleInfo() throws java.rmi.RemoteException {
        int numLogFiles = ra.getLogFileCycles_int();
        String logPath = ra.getQualifiedLogFilePath();

        DtpLogFileCycleInfo logFileCycleInfo[] = new DtpLogFileCycleInfo[numLogFiles];
        for (int i = 0; i < numLogFiles; ++i) {
            logFileCycleInfo[i] = new DtpLogFileCycleInfo(logPath, i);
        }

        return logFileCycleInfo;
    }

    /**
     * Opens a debug file for operations and schedules cleanup to prevent
     * unwanted open files from consuming resources.
     * 
     * @param fileName
     *                The name of the file to open.
     */
    private int openDebugFile(String fileName) throws java.rmi.RemoteException {

        // Allocate an open slot in the debug file reader table.

        DtpDebugFileReader debugFileReader = ra.getDebugFileReaderTable().allocate(fileName);

        // Create a cleanup task that closes up the file if it isn't dealt
        // with in a certain amount of time.

        final int refId = debugFileReader.getRefId();
        TimerTask closeLogFileCycleTask = new TimerTask() {
            public void run() {
                try {
                    closeDebugFile(refId);
                } catch (java.rmi.RemoteException re) {
                }
            }
        };

        // Schedule the timed cleanup task.

        try {
            ra.getDtpTimer().schedule(closeLogFileCycleTask, 60000L);
        } catch (Exception e) {

            // If scheduling fails, close the file.

            try {
                closeDebugFile(refId);
            } catch (java.rmi.RemoteException re) {
            }
            String msgText = StringUtil.getMessage("ADM_FILE_OPEN_FAILED_TIMER_SCHEDULE", fileName);
            throw new java.rmi.RemoteException(msgText, e);
        }

        return refId;
    }

    /**
     * Performs a dump of the connector.
     * 
     * @param dumpFileName
     *                The path to the file to contain the output of the dump
     *                operation. Pass null if you want a unique file name to be
     *                assigned.
     * @return The ID assigned to the dump file.
     */
    public int performDump(String dumpFileName) throws java.rmi.RemoteException {

        // If the debug file name isn't specified, generate one.

        if (dumpFileName == null) {
            try {
                dumpFileName = ra.getUniqueDumpFileName();
            } catch (Exception e) {
                String msgText = StringUtil.getMessage("ADM_DUMP_FAILED_TEMP_NAME", String.valueOf(e.getMessage()));
                throw new java.rmi.RemoteException(msgText);
            }
        }

        // Prepare the dump file.

        File dumpFile = new File(dumpFileName);
        String fullPath = dumpFile.getAbsolutePath();

        try {

            // If the dump file already has content, fail with a message.

            if (dumpFile.length() > 0) {
                String msgText = StringUtil.getMessage("ADM_DUMP_FAILED_FILE_EXISTS", fullPath);
                throw new java.rmi.RemoteException(msgText);
            }

            // Create the file.

            FileOutputStream fos = new FileOutputStream(fullPath);
            fos.close();

            // Perform the dump.

            ra.performDtpraDump(fullPath);
        } catch (Exception ex) {
            String msgText = StringUtil.getMessage("ADM_DUMP_FAILED", fullPath, String.valueOf(ex.getMessage()));
            throw new java.rmi.RemoteException(msgText);
        }

        // Open the dump file for reading.

        return (openDebugFile(fullPath));
    }

    /**
     * Opens a specified log file cycle and assigns an ID to it for later
     * manipulation.
     * 
     * @param logFileCycleNum
     *                The log file cycle number to open. File cycle files begin
     *                counting at 0.
     * @return The ID assigned to this particular file open.
     */
    public int openLogFileCycle(int logFileCycleNum) throws java.rmi.RemoteException {
        String logName = ra.getQualifiedLogFilePath() + "." + logFileCycleNum;
        return openDebugFile(logName);
    }

    /**
     * Returns the path to a file whose open ID is specified.
     * 
     * @param openId
     *                The ID of the open file being sought out.
     * @return The path of the file whose open ID is specified.
     */
    public String getDebugFilePath(int openId) throws java.rmi.RemoteException {
        DtpDebugFileReader debugFileReader = ra.getDebugFileReaderTable().find(openId);
        return (debugFileReader.getAbsolutePath(openId));
    }

    /**
     * Returns the current length of the file whose open ID is specified.
     * 
     * @param openId
     *                The ID of the open file being sought out.
     * @return The length of the file specified.
     */
    public long getDebugFileLength(int openId) throws java.rmi.RemoteException {
        DtpDebugFileReader debugFileReader = ra.getDebugFileReaderTable().find(openId);
        return (debugFileReader.getLength(openId));
    }

    /**
     * Seeks to the position in the file specified by openId.
     * 
     * @param openId
     *                The ID of the open file being operated on.
     * @param position
     *                The position (in bytes) to seek to.
     */
    public void seekDebugFile(int openId, long position) throws java.rmi.RemoteException {
        DtpDebugFileReader debugFileReader = ra.getDebugFileReaderTable().find(openId);
        debugFileReader.seek(openId, position);
    }

    /**
     * Returns the requested number of bytes from the file whose open ID is
     * specified at the current file position.
     * 
     * @param openId
     *                The ID of the open file being operated on.
     * @param maxBytes
     *                The maximum number of bytes to read.
     */
    public byte[] readDebugFile(int openId, int maxBytes) throws java.rmi.RemoteException {
        DtpDebugFileReader debugFileReader = ra.getDebugFileReaderTable().find(openId);
        return (debugFileReader.read(openId, maxBytes));
    }

    /**
     * Closes the file whose open ID is specified.
     * 
     * @param openId
     *                The ID of the open file being operated on.
     */
    public void closeDebugFile(int openId) throws java.rmi.RemoteException {
        DtpDebugFileReader debugFileReader = ra.getDebugFileReaderTable().find(openId);
        debugFileReader.close(openId);
    }
}
