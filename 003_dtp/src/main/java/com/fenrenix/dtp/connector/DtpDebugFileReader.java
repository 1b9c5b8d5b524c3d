package com.fenrenix.dtp.connector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.rmi.RemoteException;

/**
 * Class that allows a client to read a debug file.
 * 
 */
public class DtpDebugFileReader extends ReusableTableEntry {

    /**
     * The name of this class.
     */
    private static final String className = "DtpDebugFileReader";

    /*
     * A reference to the current Debug File
     */
    private RandomAccessFile debugRandomAccessFile = null;

    /*
     * The current debug file.
     */
    private File debugFile = null;

    /*
     * This method checks that this DtpDebugFileReader is in use and that
     * the RefId is still valid for it. If not, then an exception is thrown.
     * 
     * @param refId - the refId to check.
     */
    private void verifyRefId(int refId) throws RemoteException {
        // Every public operation checks this first. The entry must be in use and the caller's
        // refId must pass isRefStillValid, otherwise a RemoteException quotes the refId in hex.
        if (!isInUse() || !isRefStillValid(refId)) {
			String message = StringUtil.getMessage(
					"ADM_FILE_INVALID_REFID", "0x"
							+ Integer.toHexString(refId));
			throw new RemoteException(message);
		}
    }

    /*
     * Called to open this servers Debug File
     * 
     * @throws java.rmi.RemoteException
     */
    protected void open(String fileName) throws RemoteException {
		// The File is assigned before opening so that every error message below can show its
		// absolute path.
		debugFile = new File(fileName);
		try {
			// The file is opened read-only; this reader never writes.
			debugRandomAccessFile = new RandomAccessFile(debugFile, "r");
			return;
		} catch (FileNotFoundException nfe) {
			String message = StringUtil.getMessage(
					"ADM_FILE_OPEN_FAILED_NOT_FOUND", debugFile
							.getAbsolutePath());
			// release runs before each rethrow so that a failed open does not keep this entry.
			release();
			throw new RemoteException(message, nfe);
		} catch (SecurityException se) {
			String message = StringUtil.getMessage(
					"ADM_FILE_OPEN_FAILED_SECURITY", debugFile
							.getAbsolutePath());
			release();
			throw new RemoteException(message, se);
		} catch (Exception e) {
			String message = StringUtil.getMessage(
					"ADM_FILE_OPEN_FAILED_OTHER", debugFile
							.getAbsolutePath(), String.valueOf(e.getMessage()));
			release();
			throw new RemoteException(message, e);
		}
    }

    /**
     * This method returns the absolute path of the opened File.
     */
    public synchronized String getAbsolutePath(int refId)
            throws RemoteException {
        verifyRefId(refId);
        try {
            return debugFile.getAbsolutePath();
        } catch (Exception e) {
            throw new RemoteException("", e);
        }
    }

    /**
     * This method returns the length of the opened File.
     */
    public synchronized long getLength(int refId) throws RemoteException {
        verifyRefId(refId);
        try {
            return debugRandomAccessFile.length();
        } catch (Exception e) {
			String message = StringUtil.getMessage("ADM_FILE_LENGTH_FAILED",
					debugFile.getAbsolutePath());
            throw new RemoteException(message, e);
        }
    }

    /**
     * This method moves the file pointer of the opened File to the given offset
     * @throws RemoteException - when seek fails
     */
    public synchronized void seek(int refId, long pos) throws RemoteException {
        verifyRefId(refId);
        try {
            debugRandomAccessFile.seek(pos);
            return;
        } catch (Exception e) {
			String message = StringUtil.getMessage("ADM_FILE_SEEK_FAILED",
					debugFile.getAbsolutePath(), Long.toString(pos));
            throw new RemoteException(message, e);
        }
    }

    /**
     * This method reads up to numBytes bytes from the opened File
     */
    public synchronized byte[] read(int refId, int numBytes)
            throws RemoteException {
        verifyRefId(refId);
        try {
            // A negative numBytes throws NegativeArraySizeException here, which is reported as a
            // read failure.
            byte[] returnBytes = new byte[numBytes];
            int bytesRead = debugRandomAccessFile.read(returnBytes);
            // A full read returns the buffer unchanged. End of file (-1) or zero bytes gives an
            // empty array. A short read is trimmed; for example, asking for 100 with 40 left
            // returns 40 bytes.
            if (bytesRead == numBytes) {
                return returnBytes;
            } else if (bytesRead < 1) {
                return new byte[0];
            } else {
                byte[] expectedBytes = new byte[bytesRead];
                System.arraycopy(returnBytes, 0, expectedBytes, 0, bytesRead);
                return expectedBytes;
            }
        } catch (Exception e) {
			String message = StringUtil.getMessage("ADM_FILE_READ_FAILED",
					debugFile.getAbsolutePath());
            throw new RemoteException(message, e);
        }
    }

    /*
     * This method closes the debug File
     */
    public synchronized void close(int refId) throws RemoteException {
        verifyRefId(refId);
        // The refId is checked before release, so a stale handle cannot close an entry that has
        // been reused.
        release();
    }

    /*
     * This method reinitilaizes the DtpDebugFileReader
     */
    public void reInitialize() {
        // Close errors are ignored, and the fields are cleared regardless so the entry can be
        // reused.
        if (debugRandomAccessFile != null) {
            try {
                debugRandomAccessFile.close();
            } catch (IOException e) {
            }
        }
        debugRandomAccessFile = null;
        debugFile = null;
    }

    /**
     * @see com.fenrenix.dtp.connector.ReusableTableEntry#dump(java.io.PrintWriter)
     */
    public void dump(PrintWriter out) {
        out.println("debugRandomAccessFile = "
                + String.valueOf(debugRandomAccessFile));
        if (debugFile == null) {
            out.println("debugFile = null");
        } else {
            out.println("debugFile = " + debugFile.getAbsolutePath());
        }
    }
}
