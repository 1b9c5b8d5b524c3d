package com.fenrenix.tde.core;

import com.fenrenix.standin.mcphost.McpHostFiles;
import com.fenrenix.udt.backend.FileInfo;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * Reads the records of an MCP project's file from the MCP host. All records have the size of the
 * longest one; their text is columns 1-72 (the COBOL source area), or the whole record when the
 * records are shorter.
 */
public class MCPFileInterface {

    private static final int TEXT_LENGTH = 72;

    private MCPFileInterface() {
    }

    /**
     * The record layout of the host's copy of the file.
     */
    public static FileInfo getFileInfo(IFile mcpFile) {
        int recordSize = 1;
        List<String> records = readRecords(mcpFile);
        for (String record : records) {
            recordSize = Math.max(recordSize, record.length());
        }
        return new FileInfo(records.size(), recordSize, 0, Math.min(TEXT_LENGTH, recordSize));
    }

    /**
     * The records startRec to startRec + numRecs - 1 (counted from 0), each padded to the record
     * size and ended by '\n'; null when the file can't be read.
     */
    public static String getMCPFileContent(IFile mcpFile, int startRec, int numRecs) {
        List<String> records = readRecords(mcpFile);
        if (records.isEmpty()) {
            return null;
        }
        int recordSize = getFileInfo(mcpFile).getRecordSize();
        StringBuilder content = new StringBuilder();
        for (int i = startRec; i < startRec + numRecs && i < records.size(); i++) {
            StringBuilder record = new StringBuilder(records.get(i));
            while (record.length() < recordSize) {
                record.append(' ');
            }
            content.append(record).append('\n');
        }
        return content.toString();
    }

    private static List<String> readRecords(IFile mcpFile) {
        try {
            return McpHostFiles.readRecords(mcpFile);
        } catch (IOException e) {
            OS2200CorePlugin.logger.error("MCP file not readable: " + mcpFile.getFullPath(), e); //$NON-NLS-1$
            return Collections.emptyList();
        }
    }
}
