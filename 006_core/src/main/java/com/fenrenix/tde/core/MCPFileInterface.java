package com.fenrenix.tde.core;

import com.fenrenix.udt.backend.FileInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * STAND-IN for the access to the files of an MCP host, which this machine cannot reach. The file
 * of an MCP project is an empty placeholder in the workspace; its records live on the host. Here
 * the host's copy of workspace file /P/dir/name is the text file P/dir/name under the folder
 * named by the system property com.fenrenix.mcp.hostdir (default: the folder mcp-host beside
 * the workspace's .metadata). Each line is a record; all records have the size of the longest
 * line, and their text is columns 1-72 (the COBOL source area), or the whole record when the
 * records are shorter.
 */
public class MCPFileInterface {

    public static final String HOST_DIR_PROPERTY = "com.fenrenix.mcp.hostdir"; //$NON-NLS-1$

    private static final int TEXT_LENGTH = 72;

    private MCPFileInterface() {
    }

    /**
     * The record layout of the host's copy of the file.
     */
    public static FileInfo getFileInfo(IFile mcpFile) {
        List<String> records = readRecords(mcpFile);
        int recordSize = 1;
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
        String hostDir = System.getProperty(HOST_DIR_PROPERTY);
        File root = (hostDir != null) ? new File(hostDir)
                : new File(mcpFile.getWorkspace().getRoot().getLocation().toFile(), ".metadata/mcp-host"); //$NON-NLS-1$
        File hostFile = new File(root, mcpFile.getFullPath().makeRelative().toString());
        try {
            return Files.readAllLines(hostFile.toPath(), Charset.defaultCharset());
        } catch (IOException e) {
            OS2200CorePlugin.logger.error("MCP file not readable: " + hostFile, e); //$NON-NLS-1$
            return java.util.Collections.emptyList();
        }
    }
}
