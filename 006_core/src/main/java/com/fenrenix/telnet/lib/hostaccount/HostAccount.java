package com.fenrenix.telnet.lib.hostaccount;

/**
 * The host connection of a login account: its name and the host that serves its CIFS shares
 * (\\cifsHostId\share).
 */
public class HostAccount {
	private final String connectionName;
	private final String cifsHostId;

	HostAccount(String connectionName, String cifsHostId) {
		this.connectionName = connectionName;
		this.cifsHostId = cifsHostId;
	}

	public String getCifsHostId() {
		return cifsHostId;
	}

	public String getConnectionName() {
		return connectionName;
	}
}
