package com.fenrenix.standin.mcphost;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * STAND-IN for the file service of an MCP host, which this machine cannot reach (built into the
 * com.fenrenix.tde.core bundle). The file of an MCP project is an empty placeholder in the
 * workspace; its records live on the host. Here the host's copy of workspace file /P/dir/name is
 * the text file P/dir/name under the folder named by the system property
 * com.fenrenix.mcp.hostdir (default: the folder .metadata/mcp-host of the workspace), one record
 * a line.
 */
public final class McpHostFiles {

    public static final String HOST_DIR_PROPERTY = "com.fenrenix.mcp.hostdir"; //$NON-NLS-1$

    private McpHostFiles() {
    }

    /**
     * The records of the host's copy of the file.
     */
    public static List<String> readRecords(IFile mcpFile) throws IOException {
        String hostDir = System.getProperty(HOST_DIR_PROPERTY);
        File root = (hostDir != null) ? new File(hostDir)
                : new File(mcpFile.getWorkspace().getRoot().getLocation().toFile(), ".metadata/mcp-host"); //$NON-NLS-1$
        return Files.readAllLines(new File(root, mcpFile.getFullPath().makeRelative().toString()).toPath(),
                Charset.defaultCharset());
    }
}
