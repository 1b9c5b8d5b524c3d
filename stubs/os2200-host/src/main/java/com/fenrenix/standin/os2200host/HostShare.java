/*
 * Stand-in for the CIFS shares of an OS 2200 host and for the operating system's network
 * connection to them (on Windows, the connection "net use \\host\share" makes), which can't be
 * had here. The host is a local folder: the CIFS host id of a host account names it (an absolute
 * path here), each of its sub-folders is a share, and the files under a share are the host's
 * elements. connect, disconnect and delete act on that folder as on the share and answer with the
 * system error codes and texts of a Windows network connection.
 */
package com.fenrenix.standin.os2200host;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class HostShare {
	public static final int NO_ERROR = 0;
	public static final int ERROR_FILE_NOT_FOUND = 2;
	public static final int ERROR_ACCESS_DENIED = 5;
	public static final int ERROR_BAD_NETPATH = 53;
	public static final int ERROR_BAD_NET_NAME = 67;
	public static final int ERROR_SESSION_CREDENTIAL_CONFLICT = 1219;
	public static final int ERROR_NOT_CONNECTED = 2250;

	/** The connections of this session: host and share to the user that made it. */
	private static final Map<File, String> connections = new HashMap<File, String>();

	private HostShare() {
	}

	/**
	 * Connects the share of the host for the user. A host that one user is connected to can't be
	 * connected by another.
	 */
	public static synchronized long connect(String host, String share, String user) {
		File hostDir = new File(host);
		if (!hostDir.isDirectory()) {
			return ERROR_BAD_NETPATH;
		}
		File shareDir = new File(hostDir, share);
		if (!shareDir.isDirectory()) {
			return ERROR_BAD_NET_NAME;
		}
		for (Map.Entry<File, String> c : connections.entrySet()) {
			if (c.getKey().getParentFile().equals(hostDir) && !c.getValue().equals(user)) {
				return ERROR_SESSION_CREDENTIAL_CONFLICT;
			}
		}
		connections.put(shareDir, user);
		return NO_ERROR;
	}

	public static synchronized long disconnect(String host, String share) {
		return connections.remove(new File(host, share)) != null ? NO_ERROR : ERROR_NOT_CONNECTED;
	}

	/**
	 * Deletes the element at path (relative to the share) from the share of the host.
	 */
	public static long delete(String host, String share, String path) {
		File shareDir = new File(host, share);
		if (!new File(host).isDirectory()) {
			return ERROR_BAD_NETPATH;
		}
		if (!shareDir.isDirectory()) {
			return ERROR_BAD_NET_NAME;
		}
		File element = new File(shareDir, path);
		if (!element.isFile()) {
			return ERROR_FILE_NOT_FOUND;
		}
		return element.delete() ? NO_ERROR : ERROR_ACCESS_DENIED;
	}

	/**
	 * @return the system's text for an error code of these calls
	 */
	public static String getMessage(long code) {
		switch ((int) code) {
		case NO_ERROR:
			return "The operation completed successfully.";
		case ERROR_FILE_NOT_FOUND:
			return "The system cannot find the file specified.";
		case ERROR_ACCESS_DENIED:
			return "Access is denied.";
		case ERROR_BAD_NETPATH:
			return "The network path was not found.";
		case ERROR_BAD_NET_NAME:
			return "The network name cannot be found.";
		case ERROR_SESSION_CREDENTIAL_CONFLICT:
			return "Multiple connections to a server or shared resource by the same user, using more than one user name, are not allowed.";
		case ERROR_NOT_CONNECTED:
			return "This network connection does not exist.";
		default:
			return "System error " + code + ".";
		}
	}
}
