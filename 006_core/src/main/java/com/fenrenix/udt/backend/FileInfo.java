package com.fenrenix.udt.backend;

/**
 * The layout of an MCP file's records: how many there are, their size, and where their text
 * lies in each record.
 */
public class FileInfo {

    private final int numRecs;
    private final int recordSize;
    private final int tStart;
    private final int tLen;

    public FileInfo(int numRecs, int recordSize, int tStart, int tLen) {
        this.numRecs = numRecs;
        this.recordSize = recordSize;
        this.tStart = tStart;
        this.tLen = tLen;
    }

    public int getNumRecs() {
        return numRecs;
    }

    public int getRecordSize() {
        return recordSize;
    }

    /**
     * The index of the first text character of a record.
     */
    public int getTStart() {
        return tStart;
    }

    /**
     * The number of text characters of a record.
     */
    public int getTLen() {
        return tLen;
    }
}
