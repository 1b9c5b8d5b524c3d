package com.fenrenix.dtp.admin;

/**
 * Remote interface implemented by DtpAdminImpl. Defines all remotable methods
 * that the administrator can invoke on the connector.
 */
public interface DtpAdmin extends java.rmi.Remote {

    /**
     * Returns the trace level for this RA.
     * 
     * @return The trace level for this RA.
     */
    public String getTraceLevel() throws java.rmi.RemoteException;

    /**
     * Sets the trace level for this RA.
     * 
     * @param newTraceLevel
     *                The new trace level.
     */
    public void setTraceLevel(String newTraceLevel) throws java.rmi.RemoteException;

    /**
     * Returns the buffer trace setting for this RA.
     * 
     * @return The buffer trace setting for this RA.
     */
    public boolean getBufferTrace() throws java.rmi.RemoteException;

    /**
     * Sets the buffer trace setting for this RA.
     * 
     * @param newBufferTraceSetting
     *                The new buffer trace setting.
     */
    public void setBufferTrace(boolean newBufferTraceSetting) throws java.rmi.RemoteException;

    /**
     * Returns the list of RDOMs that this RA knows about.
     * 
     * @return An array of DtpRdomInfo objects representing each RDOM that this
     *         RA knows about.
     */
    public DtpRdomInfo[] getRdomInfo() throws java.rmi.RemoteException;

    /**
     * Causes this RA to attempt a connection to a remote application.
     * 
     * @param aeTitleString
     *                The AE title to connect to (AZERO application\db_office
     *                format).
     */
    public void testConnect(String aeTitleString) throws java.rmi.RemoteException;

    /**
     * Shuts down the Resource Adapter.
     */
    public void shutdownRa() throws java.rmi.RemoteException;

    /**
     * Rotates the active log file to the next cycle.
     */
    public void rotateLogFileCycles() throws java.rmi.RemoteException;

    /**
     * Returns the list of possible log file cycles.
     * 
     * @return An array of DtpLogFileCycleInfo objects representing each log
     *         file cycle.
     */
    public DtpLogFileCycleInfo[] getLogFileCycleInfo() throws java.rmi.RemoteException;

    /**
     * Performs a dump of the connector.
     * 
     * @param dumpFileName
     *                The path to the file to contain the output of the dump
     *                operation.
     * @return The ID assigned to the dump file.
     */
    public int performDump(String dumpFileName) throws java.rmi.RemoteException;

    /**
     * Opens a specified log file cycle and assigns an ID to it for later
     * manipulation.
     * 
     * @param logFileCycleNum
     *                The log file cycle number to open. File cycle files begin
     *                counting at 0.
     * @return The ID assigned to this particular file open.
     */
    public int openLogFileCycle(int logFileCycleNum) throws java.rmi.RemoteException;

    /**
     * Returns the path to a file whose open ID is specified.
     * 
     * @param openId
     *                The ID of the open file being sought out.
     * @return The path of the file whose open ID is specified.
     */
    public String getDebugFilePath(int openId) throws java.rmi.RemoteException;

    /**
     * Returns the current length of the file whose open ID is specified.
     * 
     * @param openId
     *                The ID of the open file being sought out.
     * @return The length of the file specified.
     */
    public long getDebugFileLength(int openId) throws java.rmi.RemoteException;

    /**
     * Seeks to the position in the file specified by openId.
     * 
     * @param openId
     *                The ID of the open file being operated on.
     * @param position
     *                The position (in bytes) to seek to.
     */
    public void seekDebugFile(int openId, long position) throws java.rmi.RemoteException;

    /**
     * Returns the requested number of bytes from the file whose open ID is
     * specified at the current file position.
     * 
     * @param openId
     *                The ID of the open file being operated on.
     * @param maxBytes
     *                The maximum number of bytes to read.
     */
    public byte[] readDebugFile(int openId, int maxBytes) throws java.rmi.RemoteException;

    /**
     * Closes the file whose open ID is specified.
     * 
     * @param openId
     *                The ID of the open file being operated on.
     */
    public void closeDebugFile(int openId) throws java.rmi.RemoteException;
}
