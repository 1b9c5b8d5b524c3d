package com.fenrenix.dtp.connector;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;

import javax.transaction.xa.Xid;

/**
 * The DtpTransactionLogFile class manages the contents of the transaction log
 * file for the DTP Connector. The transaction log file is implemented as a
 * "circular" or "rotating" log file: it is divided into regions, and when a
 * buffer record no longer fits into the current region, a snapshot of all
 * in-doubt transactions is written at the start of the next region. After the
 * last region, writing wraps around to the first region.
 * <p>
 * All records are written on "disk block" boundaries.
 * <p>
 * <b>Log File Format:</b>
 *
 * <pre>
 * Control Record (block 0)
 * ..........................................................................
 * | controlRecHeader (int) | logVersion (int) | blockSize (int) | logSize (int)
 * ..........................................................................
 *     ... numRegions (int) |
 * ..........................................................................
 *     ... regionBlockOffset1 (int) | regionBlockOffset2 (int) ... regionBlockOffsetN (int) |
 * ..........................................................................
 *     ... controlRecFooter (int) |
 * ..........................................................................
 * </pre>
 *
 * <pre>
 * Buffer Record: Buffer Header
 * ..........................................................................
 * | bufferHeaderTag (int) | timeStamp (long) | sequenceNumber (int) | numBlocksForBufferRecord (int) |
 * ..........................................................................
 * </pre>
 *
 * <pre>
 * Buffer Record: Buffer Body
 * ..........................................................................
 * | Prepare or Forget records (see below) ... | endOfDataTag (int) |
 * ..........................................................................
 * </pre>
 *
 * <pre>
 * Buffer Record: Buffer Footer (last 16 bytes of the last block)
 * ..........................................................................
 * | bufferFooterTag (int) | timeStamp (long) | sequenceNumber (int) |
 * ..........................................................................
 * </pre>
 *
 * <pre>
 * Prepare Record:
 * ..........................................................................
 * | prepareHeaderTag (int) | logBlobSize (int) |
 * ..........................................................................
 *     ...Prepare Log Blob (size is logBlobSize)...
 * ..........................................................................
 * </pre>
 *
 * <pre>
 * Forget Record:
 * ..........................................................................
 * | forgetHeaderTag (int) | logBlobSize (int) |
 * ..........................................................................
 *     ...Forget Log Blob (size is logBlobSize)...
 * ..........................................................................
 * </pre>
 * <p>
 * The log blobs are encoded and decoded by the DtpTransactionLoggable class.
 * <p>
 * The time stamp written to the log file is the number of milliseconds since
 * the 1970 time origin.
 */

public class DtpTransactionLogFile {
    private static final String className = "DtpTransactionLogFile";

    // Constants:
    private static final int INITIAL_HASH_SIZE = 100;
    private static final int NUM_LOG_FILE_REGIONS = 2;
    private static final int LOG_FILE_VERSION = 1;
    private static final int CONTROL_HEADER_TAG = 1128809554;
    private static final int CONTROL_FOOTER_TAG = 1128682578;
    private static final int BUFFER_HEADER_TAG = 1112032338;
    private static final int BUFFER_FOOTER_TAG = 1111905362;
    private static final int PREPARE_HEADER_TAG = 1347571794;
    private static final int FORGET_HEADER_TAG = 1179797332;
    private static final int END_OF_DATA_TAG = 1162822740;

    /**
     * endBufferRecord writes the block count at byte 16, the last field of this header.
     */
    private static final int BUFFER_HEADER_SIZE = 20; // Tag + TimeStamp + BSN +
    // numBlocks;
    private static final int BUFFER_FOOTER_SIZE = 16; // Tag + TimeStamp + BSN
    private static final int PREPARE_OR_FORGET_HEADER_SIZE = 8; // Tag +
    // recordLength;

    // Date and time format mask for printing the raw number of milliseconds
    // since the 1970 time origin.
    private static final String DATE_TIME_PATTERN = "MM/dd/yy HH:mm:ss.SSS";

    // Sanity test boundaries on log file parameters:
    private static final int MIN_BLOCK_SIZE = 1024; // 1K
    private static final int MAX_BLOCK_SIZE = 1048576; // 1M (1024K)
    private static final int MIN_LOG_SIZE = 100; // Minimum of total 100 blocks.
    private static final int MAX_LOG_SIZE = Integer.MAX_VALUE; // Tests sanity of
    // using a 32 bit
    // integer

    // Define list of transaction log files currently locked
    private static final LinkedList logFileList = new LinkedList();

    // Private static final byte array with 1K zeroes for bulk creation
    // of transaction log files:
    private static final byte[] oneKbZeroes = new byte[1024];

    // The resource adapter; null when there is none
    private final DtpResourceAdapter ra;

    // Map of pending transactions (prepared but still not "forgotten")
    private final HashMap xidMap;

    // Reference to the current log file (with the absolute pathname)
    private final File logFile;
    /**
     * Set in the constructor, before open() can create the file.
     */
    private final boolean fileAlreadyExisted;

    private FileChannel logFileChannel;
    private RandomAccessFile logRandomAccessFile;

    // Values from the control record:
    private int logVersion = LOG_FILE_VERSION;
    private int blockSize;
    private int logSize;

    // Lock held on the log file while it is in use
    private FileLock logFileLock;

    private ByteBuffer logBuffer;
    /**
     * Size in blocks of the last ended buffer record.
     */
    private int logBufferSize;
    private long lastTimeStamp; // Time stamp in milliseconds since 1970
    private int sequenceNumber; // BSN number supporting records with the same time
    // stamp

    private int currentRegionIndex = -1;
    private int[] regionBlockOffsets;

    // Work variables for processNextLogRecord() used in this class or
    // accessed by the "dump" and "restart" processing methods:

    private int decodedLogRecordHeaderTag; // Set with FORGET_HEADER_TAG or
    // PREPARE_HEADER_TAG
    private ByteBuffer decodedLogBlob;
    /**
     * Holds the XID of the most recent forget record only.
     */
    private Xid decodedXid; // Set ONLY for the most recently decoded forget
    // record

    // SimpleDateFormat to convert time stamps from numbers to strings with the
    // specified date/time pattern:
    private SimpleDateFormat dateFormatter;

    // Private static method for locking the specified log file and adding it to
    // the list of locked files
    private static synchronized FileLock tryLogFileLock(
            FileChannel logFileChannel, File logFile) {
        // If in use, return null lock and don't add to pending list
        if (logFileList.contains(logFile)) {
            return null;
        }

        // Try getting lock on the file, and if successful, add to the list.
        // Exceptions are ignored.
        FileLock fileLock = null;
        try {
            // The lock is taken for the whole JVM. A second attempt on the same file from this JVM
            // would throw, which is why the list check above comes first. A lock refused by
            // another process returns null, and any exception also gives a null lock.
            fileLock = logFileChannel.tryLock(); // Request "exclusive" lock
        } catch (Exception ex) {
        }

        // Post the log file name to the list if lock was obtained.
        if (fileLock != null) {
            logFileList.add(logFile);
        }

        return fileLock;
    }

    // Private static method for releasing the FileLock and removing the
    // specified log file from the list
    private static synchronized void logFileUnlock(FileLock logFileLock,
            File logFile) {
        // If null lock passed, just return
        if (logFileLock == null) {
            return;
        }

        // Otherwise, remove reference and release the lock
        logFileList.remove(logFile);

        try {
            logFileLock.release();
        } catch (Exception ex) {
        }

        return;
    }

    // The constructor sets up the logFile and xidMap.
    public DtpTransactionLogFile(FileChannel logFileChannel,
            String logFilePath, DtpResourceAdapter ra) {
        // Hold on to the log file channel (may be null)
        this.logFileChannel = logFileChannel;
        this.ra = ra;

        // Allocate the xidMap used to keep track of prepared transactions and
        // create the logFile. The SimpleDateFormat formatter will be used later
        // to format time stamps into a readable string.
        xidMap = new HashMap(INITIAL_HASH_SIZE);
        File tempLogFile = new File(logFilePath);
        logFile = tempLogFile.getAbsoluteFile(); // Absolute filename so that
        // these objects are matched correctly
        // in the logFileList
        fileAlreadyExisted = logFile.exists();

        dateFormatter = new SimpleDateFormat(DATE_TIME_PATTERN);

        return;
    }

    // Log SEVERE messages through the resource adapter, or to the console
    // when there is no resource adapter.

    private void logSevere(String sourceClass, String sourceMethod, String msg) {
        if (ra == null) {
            System.out.println(sourceClass + "." + sourceMethod + ": "
                    + StringUtil.getMessage(msg));
            // Without a resource adapter, messages go to the console so a standalone dump can
            // still report errors.
            System.out.flush();
        } else {
            ra.logSevere(sourceClass, sourceMethod, msg);
        }

        return;
    }

    private void logSevere(String sourceClass, String sourceMethod, String msg,
            Object param) {
        if (ra == null) {
            System.out.println(sourceClass + "." + sourceMethod + ": "
                    + StringUtil.getMessage(msg, param));
            System.out.flush();
        } else {
            ra.logSevere(sourceClass, sourceMethod, msg, param);
        }

        return;
    }

    private void logSevere(String sourceClass, String sourceMethod, String msg,
            Object[] params) {
        if (ra == null) {
            System.out.println(sourceClass + "." + sourceMethod + ": "
                    + StringUtil.getMessage(msg, params));
            System.out.flush();
        } else {
            ra.logSevere(sourceClass, sourceMethod, msg, params);
        }

        return;
    }

    private void logSevere(String sourceClass, String sourceMethod, String msg,
            Throwable thrown) {
        if (ra == null) {
            System.out.println(sourceClass + "." + sourceMethod + ": "
                    + StringUtil.getMessage(msg) + thrown.toString());
            System.out.flush();
        } else {
            ra.logSevere(sourceClass, sourceMethod, msg, thrown);
        }

        return;
    }

    // Return the FileChannel
    public FileChannel getLogFileChannel() {
        return logFileChannel;
    }

    // Open the log file and validate or create it. Returns false on failure.
    public boolean open() {
        final String methodName = "open";

        // A channel passed to the constructor is used as given: it is not opened, and no lock is
        // taken here.
        if (logFileChannel == null) {
            try {
                // Ensure the directory to contain the log files exists
                File logFileDir = logFile.getParentFile();
                if (logFileDir != null && !logFileDir.exists()) {
                    logFileDir.mkdirs();
                }

                // Open or create the log file
                String fileMode;
                if (ra == null) {
                    // Without a resource adapter the file is only read, as by dump(). A missing
                    // file then fails to open, and createLogFile() also refuses.
                    fileMode = "r";
                } else {
                    // In "rwd" mode every write of file content reaches the storage device before
                    // the write returns. A buffer record is therefore on disk when the requests
                    // are notified.
                    fileMode = "rwd"; // rwd means read/write with synchronous
                    // data updates
                }
                logRandomAccessFile = new RandomAccessFile(logFile, fileMode);

                // Get a FileChannel object for the next phase
                logFileChannel = logRandomAccessFile.getChannel();

                // With a resource adapter, lock the log file and return false
                // if the lock failed. The file must be kept open to keep the
                // lock active.
                if (ra != null) {
                    // Try getting a lock for the file; if failed, log error with
                    // file path and then log instructions, display them on the
                    // console, and return false

                    logFileLock = tryLogFileLock(logFileChannel, logFile);
                    if (logFileLock == null) {
                        String message1 = StringUtil.getMessage(
                                "LOG_FILE_LOCK_FAILED1",
                                logFile.getAbsolutePath());
                        String message2 = StringUtil
                                .getMessage("LOG_FILE_LOCK_FAILED2");
                        logSevere(className, methodName, message1);
                        logSevere(className, methodName, message2);
                        if (ra != null) {
                            // Print the messages to the console as well
                            System.out.println(message1);
                            System.out.println(message2);
                            System.out.flush();
                        }
                        return false;
                    }
                }
            } catch (Exception ex) {
                // Any exception is logged and returns false immediately.
                String errorMessage = ex.getMessage();
                if (errorMessage == null) {
                    errorMessage = "unknown error";
                }
                logSevere(className, methodName, "LOG_FILE_OPEN_FAILED",
                        new Object[] { logFile.getAbsolutePath(), errorMessage });
                return false;
            }
        }

        // Validate the control record of an existing log file; otherwise
        // create a new log file.

        if (fileAlreadyExisted) {
            return readControlRecord();
        } else {
            return createLogFile();
        }
    }

    // Release the lock and close the channel.
    public void close() {
        try {
            logFileUnlock(logFileLock, logFile);
            logFileChannel.close();
        } catch (Exception ex) {
        }
    }

    // Reallocate and copy a log buffer
    private ByteBuffer reallocLogBuffer(ByteBuffer currentBuf,
            int newBufBlockSize) {
        // Allocate a buffer with blockSize bytes per block
        ByteBuffer newBuf = ByteBuffer
                .allocateDirect(blockSize * newBufBlockSize);

        // Copy the buffer
        currentBuf.flip();
        // flip() then put() copies bytes 0..position of the old buffer. The new buffer's position
        // ends just after the copied data and its limit is its capacity, so callers can keep
        // appending or reading into it.
        newBuf.put(currentBuf);

        return newBuf;
    }

    // Allocate a new log file buffer
    private ByteBuffer allocLogBuffer() {
        return ByteBuffer.allocateDirect(blockSize);
    }

    // Position the file at the start of the next region, wrapping to the
    // first region after the last one. Returns the new position.
    private long moveToNextRegion() throws IOException {
        final String methodName = "moveToNextRegion";

        // currentRegionIndex starts at -1, so the first call moves to region 0.
        currentRegionIndex++;
        if (currentRegionIndex >= regionBlockOffsets.length) {
            currentRegionIndex = 0;
        }
        long newPosition = (long) regionBlockOffsets[currentRegionIndex]
                * blockSize;
        logFileChannel.position(newPosition);

        if (ra != null && ra.checkTraceLevel(Level.FINER)) {
            ra.traceFiner(className, methodName,
                    "Moving to next file region index = " + currentRegionIndex);
        }

        return newPosition;
    }

    private void resynchronizeTimeStamps(long currentTimeStamp) {
        final String methodName = "resynchronizeTimeStamps";
        long timeDifference = lastTimeStamp - currentTimeStamp;

        // Has the clock been set back more than one minute?
        Date lastDate = new Date(lastTimeStamp);
        Date currentDate = new Date(currentTimeStamp);
        // A clock set back by more than 60000 ms ends the run. A smaller step back is waited out.
        if (timeDifference > 60000L) {
            logSevere(className, methodName, "LOG_CLOCK_SET_BACKWARDS",
                    new Object[] { dateFormatter.format(lastDate),
                            dateFormatter.format(currentDate) });
            logSevere(className, methodName, "LOG_CLOCK_FATAL");

            // Exit the entire program with an exit code of 99
            if (ra == null) {
                System.exit(99);
            } else {
                ra.dtpRunError(className, methodName);
            }
        } else {
            if (ra != null) {
                ra.logWarning(className, methodName, "LOG_CLOCK_SET_BACKWARDS",
                        new Object[] { dateFormatter.format(lastDate),
                                dateFormatter.format(currentDate) });
            }

            // Sleep until the clock has passed the last time stamp.
            long sleepTimeSecs = (timeDifference / 1000) + 1; // Truncate results and
            // add 1 more second
            if (ra != null) {
                ra.logWarning(className, methodName, "LOG_CLOCK_SLEEPING",
                        Long.toString(sleepTimeSecs));
            }

            try {
                Thread.sleep(sleepTimeSecs * 1000);
            } catch (Exception ex) {
            }
        }
        return;
    }

    // Return the number of blocks left in the current region of the physical file,
    // given the specified position. The position must be on a block boundary.
    private int numBlocksLeft(long currentLogFilePosition) {
        assert currentLogFilePosition % blockSize == 0 : "current transaction log file position is not on a block boundary.";
        int currentBlockOffset = (int) (currentLogFilePosition / blockSize);

        // Example with logSize 100 and regions at blocks 1 and 50: at block 10 of region 0, 50 -
        // 10 = 40 blocks are left; at block 90 of region 1, 100 - 90 = 10 are left.
        if (currentRegionIndex == regionBlockOffsets.length - 1) {
            // Last region - calculate to end of log file
            return logSize - currentBlockOffset;
        } else {
            // Any other region - calculate to end of this region (one
            // before the beginning of the next region)
            return regionBlockOffsets[currentRegionIndex + 1]
                    - currentBlockOffset;
        }
    }

    // Return true if the current region has room for logBufferSize blocks
    // starting at the given position, which must be on a block boundary.

    private boolean isEnoughSpace(long currentLogFilePosition) {
        // logBufferSize is the block count set by endBufferRecord(), so this check is only
        // meaningful after a buffer record has been ended.
        return numBlocksLeft(currentLogFilePosition) >= logBufferSize;
    }

    // Compare two BSN values and return
    // < 0 if the 1st BSN is less than the 2nd
    // 0 if the two BSNs are equal
    // > 0 if the 1st BSN is greater than the 2nd
    private static long compareBsn(long timeStamp1, int sequenceNumber1,
            long timeStamp2, int sequenceNumber2) {
        // Example: equal times with sequences 5 and 3 give +2. Otherwise the time difference
        // decides, so the time stamp outranks the sequence number.
        if (timeStamp1 == timeStamp2) {
            return sequenceNumber1 - sequenceNumber2;
        } else {
            return timeStamp1 - timeStamp2;
        }
    }

    // Add to the hash map, keyed by XID, and log an internal error if the
    // XID was already present
    private void addToHashMap(DtpTransactionLoggable dtpTlog) {
        final String methodName = "addToHashMap";
        if (ra != null && ra.checkTraceLevel(Level.FINER)) {
            ra.traceFiner(className, methodName,
                    "Adding to transaction log Hash Map: " + dtpTlog);
        }

        // Add the DtpTransactionLoggable object to the xidMap - hashed by the XID
        if (xidMap.put(dtpTlog.getXid(), dtpTlog) != null) {
            logSevere(className, methodName, "INTERNAL ERROR: XID "
                    + DtpXid.xidToCompactString(dtpTlog.getXid())
                    + " already found in xidMap.");
        }

        return;
    }

    // Remove from the hash map
    private void removeFromHashMap(Xid xid) {
        final String methodName = "removeFromHashMap";
        if (ra != null && ra.checkTraceLevel(Level.FINER)) {
            ra.traceFiner(className, methodName,
                    "Removing from transaction log Hash Map: XID "
                            + DtpXid.xidToCompactString(xid));
        }

        // Remove the entry bound by the Xid
        if (xidMap.remove(xid) == null) {
            logSevere(className, methodName, "INTERNAL ERROR: XID "
                    + DtpXid.xidToCompactString(xid)
                    + " was not found found in xidMap.");
        }

        return;
    }

    // Read and validate the values from the control record.
    private boolean readControlRecord() {
        final String methodName = "readControlRecord";

        try {
            logFileChannel.position(0);

            // Read the control record from the first 1024 bytes of the file.
            ByteBuffer controlRecordBuffer = ByteBuffer
                    .allocate(1024);
            logFileChannel.read(controlRecordBuffer);
            controlRecordBuffer.flip();

            // MIN_BLOCK_SIZE is 1024, so block 0 of a valid file always holds the first 1024 bytes
            // read here.
            if (controlRecordBuffer.remaining() < 1024) {
                String message = StringUtil.getMessage("LOG_FILE_TOO_SMALL",
                        Integer.toString(1024));
                throw new java.util.zip.DataFormatException(message);
            }

            int controlRecHeader = controlRecordBuffer.getInt();
            if (controlRecHeader != CONTROL_HEADER_TAG) {
                String message = StringUtil
                        .getMessage("LOG_BAD_CONTROL_HEADER");
                throw new java.util.zip.DataFormatException(message);
            }

            logVersion = controlRecordBuffer.getInt();
            if (logVersion != LOG_FILE_VERSION) {
                String message = StringUtil.getMessage("LOG_BAD_FILE_VERSION",
                        Integer.toString(logVersion));
                throw new java.util.zip.DataFormatException(message);
            }

            blockSize = controlRecordBuffer.getInt();
            if (blockSize < MIN_BLOCK_SIZE || blockSize > MAX_BLOCK_SIZE) {
                String message = StringUtil.getMessage(
                        "LOG_BAD_BLOCK_SIZE",
                        new Object[] { Integer.toString(blockSize),
                                Integer.toString(MIN_BLOCK_SIZE),
                                Integer.toString(MAX_BLOCK_SIZE) });
                throw new java.util.zip.DataFormatException(message);
            }

            logSize = controlRecordBuffer.getInt();
            if (logSize < MIN_LOG_SIZE || logSize > MAX_LOG_SIZE) {
                String message = StringUtil.getMessage("LOG_FILE_BAD_SIZE",
                        new Object[] { Integer.toString(logSize),
                                Integer.toString(MIN_LOG_SIZE),
                                Integer.toString(MAX_LOG_SIZE) });
                throw new java.util.zip.DataFormatException(message);
            }

            // The actual file size must match the size in the control record.

            if ((long) logSize * blockSize != logFileChannel.size()) {
                String message = StringUtil
                        .getMessage("LOG_FILE_SIZE_MISMATCH", new Object[] {
                                Long.toString((long) logSize * blockSize),
                                Long.toString(logFileChannel.size()) });
                throw new java.util.zip.DataFormatException(message);
            }

            int logFileNumRegions = controlRecordBuffer.getInt();
            if (logFileNumRegions != NUM_LOG_FILE_REGIONS) {
                String message = StringUtil.getMessage(
                        "LOG_BAD_NUM_REGIONS",
                        new Object[] {
                                Integer.toString(logFileNumRegions),
                                Integer.toString(NUM_LOG_FILE_REGIONS) });
                throw new java.util.zip.DataFormatException(message);
            }

            // With the number of regions known, we can allocate and read the
            // regionBlockOffsets array.

            regionBlockOffsets = new int[logFileNumRegions];
            for (int i = 0; i < logFileNumRegions; i++) {
                regionBlockOffsets[i] = controlRecordBuffer.getInt();
                // Validate saved block offset
                if (regionBlockOffsets[i] < 1
                        || regionBlockOffsets[i] > logSize - 1) {
                    String message = StringUtil.getMessage(
                            "LOG_BAD_REGION_OFFSET",
                            new Object[] {
                                    Integer.toString(regionBlockOffsets[i]),
                                    Integer.toString(1),
                                    Integer.toString(logSize - 1) });
                    throw new java.util.zip.DataFormatException(message);
                }
            }
            int controlRecFooter = controlRecordBuffer.getInt();

            if (controlRecFooter != CONTROL_FOOTER_TAG) {
                String message = StringUtil
                        .getMessage("LOG_BAD_CONTROL_FOOTER");
                throw new java.util.zip.DataFormatException(message);
            }

            // Warn if the configured sizes differ from those of the existing file

            boolean logFileChangeRequested = false;

            // A configured size different from the existing file only produces a warning. The file
            // keeps the sizes from its control record.
            if (ra != null && ra.getTransLogFileSize_int() != logSize) {
                logFileChangeRequested = true;
                ra.logWarning(className, methodName, "LOG_FILE_SIZE_CHANGED",
                        new Object[] { logFile.getAbsoluteFile(),
                                Integer.toString(logSize),
                                Integer.toString(ra.getTransLogFileSize_int()) });
            }

            if (ra != null && ra.getTransLogBlockSize_int() != blockSize) {
                logFileChangeRequested = true;
                ra.logWarning(className, methodName, "LOG_BLOCK_SIZE_CHANGED",
                        new Object[] { logFile.getAbsoluteFile(),
                                Integer.toString(blockSize),
                                Integer.toString(ra
                                        .getTransLogBlockSize_int()) });
            }

            if (logFileChangeRequested) {
                ra.logInfo(className, methodName, "LOG_CHANGE_MESSAGE",
                        logFile.getAbsoluteFile());
            }

            // Control record has been successfully read
            return true;
        } catch (java.util.zip.DataFormatException dfe) {
            // Log that the file is not a valid transaction log file, with
            // the reason
            logSevere(className, methodName, "LOG_FILE_BAD_FORMAT",
                    new Object[] { logFile.getAbsoluteFile(), dfe.getMessage() });
            return false;
        } catch (Exception ex) {
            logSevere(className, methodName, "GEN_CATCHING_EX", ex);
            return false;
        }
    }

    // Read the next buffer record of the current region for processing by
    // processNextLogRecord(). Returns false if no further valid buffer record
    // is found. The buffer header, footer, time stamp and sequence number are
    // all validated.
    public boolean readBufferRecord() {
        final String methodName = "readBufferRecord";

        try {
            // Buffer records can't extend beyond the end of the current region
            int numBlocksLeftInRegion = numBlocksLeft(logFileChannel.position());
            if (numBlocksLeftInRegion < 1) {
                if (ra != null && ra.checkTraceLevel(Level.FINER)) {
                    ra.traceFiner(className, methodName,
                            "Reached physical end of file region index "
                                    + currentRegionIndex);
                }

                return false;
            }

            // Read the first block of the buffer record

            logBuffer.position(0); // Re-read from scratch
            logBuffer.limit(blockSize);
            int bytesRead = logFileChannel.read(logBuffer);
            if (bytesRead != blockSize) {
                if (ra != null && ra.checkTraceLevel(Level.FINE)) {
                    ra.traceFine(className, methodName,
                            "Incorrect number of bytes read: expected = "
                                    + blockSize + " actual = " + bytesRead);
                }
                return false;
            }

            // Flip so that the position is correct and read the header
            logBuffer.flip();
            int bufferHeaderTag = logBuffer.getInt();

            // A zero-filled or never-written block fails here. This is the normal end of the
            // written records in a region.
            if (bufferHeaderTag != BUFFER_HEADER_TAG) {
                if (ra != null && ra.checkTraceLevel(Level.FINEST)) {
                    ra.traceFinest(className, methodName,
                            "Invalid buffer header tag (probably logical EOF): expected = "
                                    + StringUtil.dumpValue(BUFFER_HEADER_TAG)
                                    + " actual = "
                                    + StringUtil.dumpValue(bufferHeaderTag));
                }
                return false;
            }

            long bufferHeaderTimestamp = logBuffer.getLong();
            // Writing always stores a positive time stamp and sequence number. A zero or negative
            // value means the block is not a written record.
            if (bufferHeaderTimestamp <= 0) {
                if (ra != null && ra.checkTraceLevel(Level.FINER)) {
                    ra.traceFiner(className, methodName,
                            "Invalid buffer header timestamp "
                                    + StringUtil.dumpValue(bufferHeaderTimestamp));
                }
                return false;
            }

            int bufferHeaderSequenceNumber = logBuffer.getInt();
            if (bufferHeaderSequenceNumber <= 0) {
                if (ra != null && ra.checkTraceLevel(Level.FINER)) {
                    ra.traceFiner(className, methodName,
                            "Invalid buffer header sequence number "
                                    + StringUtil
                                            .dumpValue(bufferHeaderSequenceNumber));
                }
                return false;
            }

            int bufferHeaderNumBlocks = logBuffer.getInt();
            // A record may not extend past the end of the current region. Reading further would
            // take blocks of the next region.
            if (bufferHeaderNumBlocks <= 0
                    || bufferHeaderNumBlocks > numBlocksLeftInRegion) {
                if (ra != null && ra.checkTraceLevel(Level.FINER)) {
                    ra.traceFiner(className, methodName,
                            "Invalid buffer header block size "
                                    + StringUtil
                                            .dumpValue(bufferHeaderNumBlocks));
                }
                return false;
            }

            // The BSN must not be less than the one of the previous record
            if (compareBsn(bufferHeaderTimestamp, bufferHeaderSequenceNumber,
                    lastTimeStamp, sequenceNumber) < 0) {
                if (ra != null && ra.checkTraceLevel(Level.FINEST)) {
                    ra.traceFinest(
                            className,
                            methodName,
                            "BSN for current record is less than BSN for previous record:"
                                    + StringUtil.lineSeparator
                                    + "    current timestamp = "
                                    + dateFormatter.format(new Date(
                                            bufferHeaderTimestamp))
                                    + StringUtil.lineSeparator
                                    + "    current sequence number = "
                                    + StringUtil
                                            .dumpValue(bufferHeaderSequenceNumber)
                                    + StringUtil.lineSeparator
                                    + "    previous timestamp = "
                                    + dateFormatter.format(new Date(
                                            lastTimeStamp))
                                    + StringUtil.lineSeparator
                                    + "    previous sequence number = "
                                    + StringUtil.dumpValue(sequenceNumber));
                }
                return false;
            }

            // Read in the rest of the buffer if more than one block is expected

            if (bufferHeaderNumBlocks > 1) {
                // Continue reading after the first block.
                logBuffer.position(logBuffer.limit());

                // If the buffer is not large enough to read all of the data,
                // realloc the buffer.
                int logBufferBlockCapacity = logBuffer.capacity() / blockSize;
                if (logBufferBlockCapacity < bufferHeaderNumBlocks) {
                    // Reallocate a larger log buffer keeping the data already
                    // read in
                    logBuffer = reallocLogBuffer(logBuffer,
                            bufferHeaderNumBlocks);
                } else {
                    // Set the new limit for reading in a buffer within the capacity
                    logBuffer.limit(bufferHeaderNumBlocks * blockSize);
                }

                int numBytesToRead = logBuffer.remaining();
                // After either branch, the position is one block in and the limit is
                // bufferHeaderNumBlocks blocks, leaving the remaining blocks to be read.
                assert numBytesToRead == (bufferHeaderNumBlocks - 1) * blockSize : "logBuffer position or limit not set correctly: "
                        + logBuffer;

                bytesRead = logFileChannel.read(logBuffer);
                if (bytesRead != numBytesToRead) {
                    if (ra != null && ra.checkTraceLevel(Level.FINE)) {
                        ra.traceFine(className, methodName,
                                "In correct number of bytes read: expected = "
                                        + numBytesToRead + " actual = "
                                        + bytesRead);
                    }
                    return false;
                }
            }

            // Validate the footer at the end of the buffer record
            logBuffer.position(logBuffer.limit() - BUFFER_FOOTER_SIZE);
            int bufferFooterTag = logBuffer.getInt();
            if (bufferFooterTag != BUFFER_FOOTER_TAG) {
                if (ra != null && ra.checkTraceLevel(Level.FINER)) {
                    ra.traceFiner(className, methodName,
                            "Invalid buffer footer tag: expected = "
                                    + StringUtil.dumpValue(BUFFER_FOOTER_TAG)
                                    + " actual = "
                                    + StringUtil.dumpValue(bufferFooterTag));
                }
                return false;
            }

            long bufferFooterTimestamp = logBuffer.getLong();
            if (bufferFooterTimestamp != bufferHeaderTimestamp) {
                if (ra != null && ra.checkTraceLevel(Level.FINER)) {
                    ra.traceFiner(
                            className,
                            methodName,
                            "Mismatching buffer footer timestamp: expected = "
                                    + StringUtil
                                            .dumpValue(bufferHeaderTimestamp)
                                    + " actual = "
                                    + StringUtil
                                            .dumpValue(bufferFooterTimestamp));
                }
                return false;
            }

            int bufferFooterSequenceNumber = logBuffer.getInt();
            if (bufferFooterSequenceNumber != bufferHeaderSequenceNumber) {
                if (ra != null && ra.checkTraceLevel(Level.FINER)) {
                    ra.traceFiner(
                            className,
                            methodName,
                            "Mismatching buffer footer sequence number: expected = "
                                    + StringUtil
                                            .dumpValue(bufferHeaderSequenceNumber)
                                    + " actual = "
                                    + StringUtil
                                            .dumpValue(bufferFooterSequenceNumber));
                }
                return false;
            }

            // Buffer header and footer have been validated; position the buffer
            // at the first log record.
            logBuffer.position(BUFFER_HEADER_SIZE);

            // Store this record's BSN so the next record read is checked against it.
            lastTimeStamp = bufferHeaderTimestamp;
            sequenceNumber = bufferHeaderSequenceNumber;
            return true;
        } catch (Exception ex) {
            logSevere(className, methodName, "GEN_CATCHING_EX", ex);
            return false;
        }
    }

    // Move to the region within the physical file holding the most recent
    // buffer record.
    // This method sets currentRegionIndex & logFileChannel.position() and
    // resets the timestamp and sequence values to 0 and 0.
    private boolean moveToActiveRegion() {
        final String methodName = "moveToActiveRegion";
        boolean returnValue = true;
        try {
            int activeRegion = -1;
            currentRegionIndex = -1;
            lastTimeStamp = 0;
            sequenceNumber = 0;

            for (int i = 0; i < regionBlockOffsets.length; i++) {
                moveToNextRegion();
                // Each successful read leaves lastTimeStamp and sequenceNumber at that region's
                // first record, and the BSN check in readBufferRecord rejects a later region whose
                // first record is older. So after the loop activeRegion is the region whose first
                // record has the newest BSN, which is the region written most recently.
                if (readBufferRecord()) {
                    activeRegion = currentRegionIndex;
                }
            }

            // Set the active region index and, if found, position to the region data
            // start
            currentRegionIndex = activeRegion;
            if (currentRegionIndex == -1) {
                // No data found in file
                if (ra != null && ra.checkTraceLevel(Level.FINER)) {
                    ra.traceFiner(className, methodName,
                            "No valid buffer records found in the file.");
                }
                returnValue = false;
            } else {
                // The loop left the file position after a record in the last region tried, so
                // return to the start of the active region for the caller to read it from its
                // first record.
                logFileChannel.position((long) regionBlockOffsets[currentRegionIndex]
                        * blockSize);
                if (ra != null && ra.checkTraceLevel(Level.FINER)) {
                    ra.traceFiner(className, methodName,
                            "Moving to active file region index = "
                                    + currentRegionIndex);
                }
            }
        } catch (Exception ex) {
            logSevere(className, methodName, "GEN_CATCHING_EX", ex);
            returnValue = false;
        } finally {
            // The BSN is reset here as well as above, so that re-reading the first record of the
            // active region passes the "not less than the previous BSN" check.
            lastTimeStamp = 0;
            sequenceNumber = 0;
        }

        return returnValue;
    }

    // Decode the next log record of the current buffer and set
    // decodedLogRecordHeaderTag and decodedLogBlob:
    // 1) Returns false if no prepare or forget record follows
    // 2) Sets decodedXid and removes from the XID map for a forget record
    // 3) Adds to the XID map for a prepare record

    private boolean processNextLogRecord() {
        final String methodName = "processNextLogRecord";
        try {
            // The size word is read for every tag, the end of data tag included. Only the prepare
            // and forget cases use it.
            decodedLogRecordHeaderTag = logBuffer.getInt();
            int decodedLogBlobSize = logBuffer.getInt();

            switch (decodedLogRecordHeaderTag) {

            case PREPARE_HEADER_TAG:

                decodedLogBlob = MultiDecode.sliceGivenLen(logBuffer,
                        decodedLogBlobSize);

                // Create a transaction object from the log blob and add to
                // the XID map.
                DtpTransactionLoggable dtpTlog = new DtpTransactionLoggable(
                        decodedLogBlob, ra);
                addToHashMap(dtpTlog);

                break;

            case FORGET_HEADER_TAG:

                decodedLogBlob = MultiDecode.sliceGivenLen(logBuffer,
                        decodedLogBlobSize);

                decodedXid = DtpTransactionLoggable.decodeXid(decodedLogBlob,
                        ra);

                // Remove the transaction from the XID map
                removeFromHashMap(decodedXid);

                break;

            default:
                // End of data or any other tag
                return false;
            }

            return true;
        } catch (Exception ex) {
            logSevere(className, methodName, "GEN_CATCHING_EX", ex);
            return false;
        }
    }

    // Read the log file and print out its contents.
    public void dump(PrintWriter pw) {
        try {
            // blockSize and regionBlockOffsets must already be set by open() reading the control
            // record.
            logBuffer = allocLogBuffer();

            pw.println();
            pw.println();
            pw.println();
            pw.println();
            pw.println("*************** Start Dump of DTP Connector Transaction Log File ***************");
            pw.println();
            pw.println();
            pw.println("File Path: " + logFile.getAbsoluteFile());

            // 1. Print the control record information

            pw.println("Control Record Information:");
            pw.println("    Log Version: " + logVersion);
            pw.println("    Block Size (in bytes): " + blockSize);
            pw.println("    Log File Size (in blocks): " + logSize);

            pw.println("    Number of Log File Regions: "
                    + regionBlockOffsets.length);
            for (int i = 0; i < regionBlockOffsets.length; i++) {
                pw.println("        Block Offset for Region Index " + i + ": "
                        + regionBlockOffsets[i]);
            }
            pw.flush();

            // 2. Read the buffer records of the active region and print their
            // prepare and forget records.
            if (moveToActiveRegion()) {
                pw.println("Active region of the file is Region Index " + currentRegionIndex);
                pw.println();
                // Only the records of the active region are dumped. The loop stops at the first
                // invalid record or at the end of that region.
                while (readBufferRecord()) {
                    pw.println();
                    pw.println("Buffer Record    Time: "
                            + dateFormatter.format(new Date(lastTimeStamp))
                            + "    Sequence: " + sequenceNumber);
                    pw.flush();
                    while (processNextLogRecord()) {
                        switch (decodedLogRecordHeaderTag) {
                        case FORGET_HEADER_TAG:
                            pw.println("    Forget Record:");
                            pw.println("        XID: "
                                    + DtpXid.xidToCompactString(decodedXid));
                            break;
                        case PREPARE_HEADER_TAG:
                            pw.println("    Prepare Record:");

                            try {
                                // Display XID
                                Xid dumpXid = DtpTransactionLoggable.decodeXid(
                                        decodedLogBlob, ra);
                                pw.println("        XID: "
                                        + DtpXid.xidToCompactString(dumpXid));

                                // Display AAID
                                ByteBuffer dumpAaid = DtpTransactionLoggable
                                        .decodeAaidBrid(decodedLogBlob);
                                pw.println("        AAID: "
                                        + StringUtil
                                                .dumpCompactBytesToString(dumpAaid));

                                // Display Superior flag
                                byte superior = decodedLogBlob.get();

                                if (superior == 0) {
                                    pw.println("        Superior: false");
                                } else {
                                    pw.println("        Superior: true");
                                }

                                // Display XA_RDONLY flag
                                byte xaRdOnly = decodedLogBlob.get();
                                if (xaRdOnly == 0) {
                                    pw.println("        XA_RDONLY: false");
                                } else {
                                    pw.println("        XA_RDONLY: true");
                                }

                                // Display the AET and BRID of each branch
                                short numBranches = decodedLogBlob.getShort();
                                if (numBranches == 1) {
                                    pw.println("        Branch:");
                                } else {
                                    pw.println("        Branches:");
                                }

                                // For each branch the AET is read before the BRID. A failed AET
                                // decode still reads the BRID so the next branch starts at the
                                // right place.
                                for (int i = 0; i < numBranches; i++) {
                                    ByteBuffer dumpEncodedAet = DtpTransactionLoggable
                                            .decodeAet(decodedLogBlob);
                                    try {
                                        AeTitle dumpAet = new AeTitle(ra,
                                                dumpEncodedAet);
                                        pw.println("            AET: "
                                                + dumpAet);
                                    } catch (Exception ex) {
                                        pw.println("Error decoding AET: "
                                                + ex.getMessage());
                                        pw.println("            Raw AET bytes: "
                                                + StringUtil
                                                        .dumpCompactBytesToString(dumpEncodedAet));
                                    }
                                    ByteBuffer dumpBrid = DtpTransactionLoggable
                                            .decodeAaidBrid(decodedLogBlob);
                                    pw.println("            BRID: "
                                            + StringUtil
                                                    .dumpCompactBytesToString(dumpBrid));
                                }
                            } catch (Exception ex) {
                                pw.println("Exception while dumping prepare record: "
                                        + ex);
                            }
                            break;

                        default:
                            break;
                        }

                        // Flush the data with each complete record
                        pw.flush();
                    }
                }

                // Display the in-doubt transactions
                pw.println();
                pw.println();
                // The map holds the prepares of the active region without a later forget, that is,
                // the transactions still in doubt.
                if (xidMap.isEmpty()) {
                    pw.println("No in-doubt transactions found in transaction log file.");
                } else {
                    pw.println("Summary of in-doubt transaction(s) found in transaction log file:");
                    Iterator it = xidMap.values().iterator();
                    while (it.hasNext()) {
                        pw.println();
                        DtpTransactionLoggable dtpTlog = (DtpTransactionLoggable) it
                                .next();
                        pw.println("    XID: "
                                + DtpXid.xidToCompactString(dtpTlog.getXid()));
                        pw.println("    AAID: "
                                + StringUtil
                                        .dumpCompactBytesToString(dtpTlog
                                                .getAaid()));
                        pw.flush();
                    }
                }
            } else {
                pw.println("No valid records found in the Transaction Log File.");
            }

            // Terminate the dump
            pw.println();
            pw.println("*************** End Dump of DTP Connector Transaction Log File ***************");
            pw.flush();
        } catch (Exception ex) {
            pw.println("Exception during dump of transaction log file: " + ex);
            pw.flush();
        }

        return;
    }

    // Perform restart processing on the transaction log file: rebuild the
    // in-doubt transactions in the xidMap, write them as a snapshot to the
    // next region, and set the recovery status of the resource adapter.
    public boolean restart() {
        final String methodName = "restart";

        // The buffer starts at one block and grows as larger records are read.
        logBuffer = allocLogBuffer();

        // Read all buffer records of the active region
        if (moveToActiveRegion()) {
            while (true) {
                if (!readBufferRecord()) {
                    break;
                }

                // Process the prepare and forget records of the buffer
                while (processNextLogRecord()) {
                }
            }
        }

        // The next buffer record written starts a new sequence at 1.
        sequenceNumber = 0;

        // Wait until the clock has passed the time stamp of the last record read
        long currentTimeStamp = System.currentTimeMillis();
        // The clock must be strictly past the last record read. With sequenceNumber reset to 0,
        // the first new record gets sequence 1, and a time stamp equal to the old one could give a
        // BSN lower than records already in the file.
        while (currentTimeStamp <= lastTimeStamp) {
            resynchronizeTimeStamps(currentTimeStamp);
            currentTimeStamp = System.currentTimeMillis();
        }

        // Discard the log records if recovery is already completed
        if (ra.getRchStatus() == RchStatus.ACTIVE
                && xidMap.size() > 0) {
            ra.traceFine(className, methodName,
                    "Recovery is already completed; discarding "
                            + xidMap.size() + " log records.");
            xidMap.clear();
        }

        try {
            // Write the in-doubt transactions as a snapshot to the next region
            writeSnapshotFromHashMap();
            int newRchStatus = RchStatus.ACTIVE;

            // Create Tcts for the in-doubt transactions
            Iterator it = xidMap.values().iterator();
            while (it.hasNext()) {
                DtpTransactionLoggable dtpTlog = (DtpTransactionLoggable) it
                        .next();
                dtpTlog.createTct();

                // Recovery is incomplete if any transaction has a superior
                if (dtpTlog.getTct().isSuperior()) {
                    // One transaction with a superior is enough to set IN_RECOVERY.
                    newRchStatus = RchStatus.IN_RECOVERY;
                }
            }

            ra.setRchStatus(newRchStatus);
            return true;
        } catch (Exception ex) {
            // Unexpected error
            logSevere(className, methodName, "GEN_CATCHING_EX", ex);
            return false;
        }
    }

    // Create a new log file filled with zeroes and write the control record.
    private boolean createLogFile() {
        final String methodName = "createLogFile";

        // Without a resource adapter the file was opened read only, and there are no configured
        // sizes to use.
        if (ra == null) return false;   // No log file is created without a resource adapter

        logSize = ra.getTransLogFileSize_int();
        blockSize = ra.getTransLogBlockSize_int();

        try {
            // Fill the whole file with zeroes, writing 64K at a time.
            ByteBuffer initializationBuffer = ByteBuffer
                    .allocateDirect(65536);
            for (int i = 0; i < 64; i++) {
                initializationBuffer.put(oneKbZeroes);
            }
            initializationBuffer.flip();

            // Example: 100 blocks of 1024 bytes is 102400 bytes, written as one 64K chunk and a
            // remainder of 36864 bytes.
            long totalFileSize = (long) logSize * blockSize;
            long num64kChunks = totalFileSize / 65536;
            int remainder = (int) (totalFileSize % 65536);
            for (long i = 0; i < num64kChunks; i++) {
                logFileChannel.write(initializationBuffer);
                // After a full write, the position equals the 64K limit, so flip() makes the whole
                // 64K of zeroes ready again.
                initializationBuffer.flip();
            }
            if (remainder > 0) {
                initializationBuffer.limit(remainder);
                logFileChannel.write(initializationBuffer);
            }

            initializationBuffer = null;

            // Write the control record at the start of the file.

            logFileChannel.position(0);
            regionBlockOffsets = new int[NUM_LOG_FILE_REGIONS];
            logBuffer = allocLogBuffer();

            // The 1st region starts after the control record at block 1; the
            // blocks after it are divided among the regions.
            int regionSize = (logSize - 1)
                    / regionBlockOffsets.length;

            logBuffer.putInt(CONTROL_HEADER_TAG);
            // logVersion still holds its initial LOG_FILE_VERSION here, since no control record
            // was read for a new file.
            logBuffer.putInt(logVersion);
            logBuffer.putInt(blockSize);
            logBuffer.putInt(logSize);
            logBuffer.putInt(regionBlockOffsets.length); // numRegions
            for (int i = 0; i < regionBlockOffsets.length; i++) {
                if (i == 0) {
                    regionBlockOffsets[i] = 1;
                } else {
                    regionBlockOffsets[i] = regionBlockOffsets[i - 1]
                            + regionSize;
                }
                logBuffer.putInt(regionBlockOffsets[i]);
            }
            logBuffer.putInt(CONTROL_FOOTER_TAG);
            logBuffer.flip();
            logFileChannel.write(logBuffer);

            // Write successful message to log
            if (ra != null) {
                ra.logInfo(className, methodName, "LOG_FILE_CREATED",
                        new Object[] { logFile.getAbsoluteFile(),
                                Integer.toString(logSize),
                                Integer.toString(blockSize) });
            }

            return true;
        } catch (Exception ex) {
            // Unexpected error
            logSevere(className, methodName, "GEN_CATCHING_EX", ex);
            return false;
        }
    }

    // Start a new buffer record for adding the prepare and forget transaction
    // records to be logged in this group.
    // The "endBufferRecord" routine completes the buffer record.
    private void startBufferRecord() {
        final String methodName = "startBufferRecord";

        // Start with a new clear buffer
        logBuffer.clear();

        logBuffer.putInt(BUFFER_HEADER_TAG);

        // The time stamp must not be less than the last one written; wait
        // if the clock was set back.
        long currentTimeStamp = System.currentTimeMillis();
        // Only a clock strictly behind waits. An equal time stamp is allowed because the
        // incremented sequence number still gives a larger BSN.
        while (currentTimeStamp < lastTimeStamp) {
            resynchronizeTimeStamps(currentTimeStamp);

            // Loop around to get a new time stamp and recheck
            currentTimeStamp = System.currentTimeMillis();
        }

        lastTimeStamp = currentTimeStamp;

        // Increment the sequence number, wrapping back to 1
        if (sequenceNumber >= Integer.MAX_VALUE) {
            sequenceNumber = 1;
        } else {
            sequenceNumber++;
        }

        logBuffer.putLong(lastTimeStamp);
        logBuffer.putInt(sequenceNumber);

        // Number of blocks; updated by endBufferRecord when larger
        logBuffer.putInt(1);
    }

    // Add a prepare or forget record with the given tag and log blob to the
    // buffer, enlarging the buffer if it lacks room for the record and the
    // buffer footer.
    private void addRecordToBuffer(int recordHeaderTag, ByteBuffer logBlob) {
        int logBlobSize = logBlob.remaining();
        // Room for the footer is reserved with every record, so endBufferRecord can always fit it.
        int bytesNeededToAddRecord = PREPARE_OR_FORGET_HEADER_SIZE
                + logBlobSize + BUFFER_FOOTER_SIZE;
        int additionalBytesNeededInBuffer = bytesNeededToAddRecord
                - logBuffer.remaining();
        if (additionalBytesNeededInBuffer > 0) {
            // Reallocate a larger log buffer keeping the current data
            int totalBlocksNeeded = ((logBuffer.capacity()
                    + additionalBytesNeededInBuffer + blockSize - 1) / blockSize);
            logBuffer = reallocLogBuffer(logBuffer, totalBlocksNeeded);
        }
        logBuffer.putInt(recordHeaderTag);
        logBuffer.putInt(logBlobSize);
        logBuffer.put(logBlob);
    }

    // Add a prepare record to the open buffer
    private void addPrepareRecordToBuffer(DtpTransactionLoggable dtpTlog) {
        addRecordToBuffer(PREPARE_HEADER_TAG, dtpTlog.getPrepareBlob());
    }

    // Add a forget record to the open buffer
    private void addForgetRecordToBuffer(DtpTransactionLoggable dtpTlog) {
        addRecordToBuffer(FORGET_HEADER_TAG, dtpTlog.getForgetBlob());
    }

    // Terminate a buffer record: add the end of data tag, update the number of
    // blocks in the header, write the footer into the last block and flip the
    // buffer for writing.

    private void endBufferRecord() {
        final String methodName = "endBufferRecord";

        // Calculate how many blocks are needed including the footer.
        logBufferSize = (logBuffer.position() + BUFFER_FOOTER_SIZE + blockSize - 1)
                / blockSize;

        logBuffer.putInt(END_OF_DATA_TAG);

        // Update the number of blocks in the header
        if (logBufferSize != 1) {
            // The absolute put writes the block count at byte 16 of the header (tag 4 + time stamp
            // 8 + sequence 4) without moving the position, so the end of data tag just written
            // stays in place.
            logBuffer.putInt(16, logBufferSize);
        }

        // Write the footer at the end of the last block
        logBuffer.position(logBufferSize * blockSize - BUFFER_FOOTER_SIZE);
        logBuffer.putInt(BUFFER_FOOTER_TAG);
        logBuffer.putLong(lastTimeStamp);
        logBuffer.putInt(sequenceNumber);

        // The limit becomes logBufferSize * blockSize, so the write covers whole blocks only.
        logBuffer.flip();
    }

    // Write all prepare records from the hash map as one buffer record to the
    // start of the next region. If the map is empty, just move to the next
    // region. Throws an EOFException if the snapshot doesn't fit the region.
    private void writeSnapshotFromHashMap() throws IOException {
        final String methodName = "writeSnapshotFromHashMap";
        // With no in-doubt transactions nothing is written, but the next region still becomes
        // current. Later records go to its start.
        if (xidMap.isEmpty()) {
            moveToNextRegion();
            return;
        }

        startBufferRecord();
        Iterator it = xidMap.values().iterator();
        while (it.hasNext()) {
            DtpTransactionLoggable dtpTlog = (DtpTransactionLoggable) it.next();
            addPrepareRecordToBuffer(dtpTlog);
        }
        endBufferRecord();

        // The region index and file position move before the space check, so on an EOFException
        // the caller must restore both. writePendingLogRequests does this.
        long newPosition = moveToNextRegion();
        if (isEnoughSpace(newPosition)) {
            int bytesWritten = logFileChannel.write(logBuffer);

            if (ra != null && ra.checkTraceLevel(Level.FINE)) {
                ra.traceFine(className, methodName,
                        "Wrote " + bytesWritten + " bytes representing "
                                + xidMap.size()
                                + " prepare record(s) as a snapshot to the transaction log file "
                                + "at position " + newPosition);
            }
        } else {
            String message = StringUtil
                    .getMessage("LOG_FILE_FULL");
            throw new java.io.EOFException(message);
        }

        return;
    }

    // Write the pending prepare and forget requests as one buffer record to
    // the transaction log file, then notify each request of the result.
    public void writePendingLogRequests(int numPendingLogRequests,
            DtpTransactionLoggerQueueItem[] pendingLogRequests) {
        final String methodName = "writePendingLogRequests";

        boolean writeSuccess = true;

        // With no requests, no buffer record is started, so neither the time stamp nor the
        // sequence number advances.
        if (numPendingLogRequests == 0) {
            return;
        }

        // Start the buffer record
        startBufferRecord();

        // Add a record for each request and update the hash map
        for (int i = 0; i < numPendingLogRequests; i++) {
            DtpTransactionLoggerQueueItem logItem = pendingLogRequests[i];
            DtpTransactionLoggable dtpTlog = logItem.dtpTlog;

            switch (logItem.functionCode) {
            case DtpTransactionLoggerQueueItem.LOG_PREPARE_RECORD:
                // Prepare record
                addToHashMap(dtpTlog);

                addPrepareRecordToBuffer(dtpTlog);

                break;

            case DtpTransactionLoggerQueueItem.FORGET_PREPARE_RECORD:
                // Forget record
                removeFromHashMap(dtpTlog.getXid());

                addForgetRecordToBuffer(dtpTlog);

                break;

            default:
                if (ra != null) {
                    ra.traceFine(className, methodName,
                            "Unexpected queue item ignored: " + logItem);
                }
                break;
            }
        }

        endBufferRecord();

        // Save the current values of the region index and position
        // so they can be restored to their original value if an I/O
        // error occurs during the file write
        int saveCurrentRegionIndex = currentRegionIndex;
        // A value of -1 means position() itself failed, so there is no position to restore.
        long saveCurrentLogFilePosition = -1;

        try {
            // Get the current file position
            saveCurrentLogFilePosition = logFileChannel.position();

            // Write the pending I/O requests to the transaction log file
            // if there is enough space. Otherwise write a new snapshot.
            if (isEnoughSpace(saveCurrentLogFilePosition)) {
                int bytesWritten = logFileChannel.write(logBuffer);
                if (ra != null && ra.checkTraceLevel(Level.FINE)) {
                    ra.traceFiner(className, methodName, "Wrote "
                            + bytesWritten + " bytes representing "
                            + numPendingLogRequests
                            + " log record(s) to the transaction"
                            + " log file at position "
                            + saveCurrentLogFilePosition);
                }
            } else {
                // The map already holds this batch (prepares added, forgets removed), so the
                // snapshot written at the start of the next region carries its effect in place of
                // the batch's own buffer record.
                writeSnapshotFromHashMap();
                if (xidMap.isEmpty()) {
                    // An empty map writes no snapshot, so an empty buffer record at the start
                    // of the new region marks it as the active one.
                    startBufferRecord();
                    endBufferRecord();
                    logFileChannel.write(logBuffer);
                }
            }
        } catch (Exception ex1) {
            logSevere(className, methodName, "GEN_CATCHING_EX", ex1);
            writeSuccess = false;

            // Restore the original logFileChannel position and region
            // index. A failure to do so is fatal.
            currentRegionIndex = saveCurrentRegionIndex;
            try {
                if (saveCurrentLogFilePosition != -1) {
                    logFileChannel.position(saveCurrentLogFilePosition);
                }
            } catch (Exception ex2) {
                logSevere(className, methodName, "GEN_CATCHING_EX", ex2);
                if (ra == null) {
                    System.exit(99);
                } else {
                    ra.dtpRunError(className, methodName);
                }
            }
        }

        // Now perform the completion indication steps.
        for (int i = 0; i < numPendingLogRequests; i++) {
            DtpTransactionLoggerQueueItem logItem = pendingLogRequests[i];

            switch (logItem.functionCode) {
            case DtpTransactionLoggerQueueItem.LOG_PREPARE_RECORD:
                if (writeSuccess) {
                    logItem.dtpTlog.secured();
                } else {
                    logItem.dtpTlog.error();
                }
                break;

            case DtpTransactionLoggerQueueItem.FORGET_PREPARE_RECORD:
                // Forget requests are reported as forgotten whether or not the write succeeded.
                // Only prepare requests receive secured() or error().
                logItem.dtpTlog.forgotten();
                break;

            default:
                break;
            }
        }

    }

}
