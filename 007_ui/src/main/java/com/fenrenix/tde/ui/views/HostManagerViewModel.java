package com.fenrenix.tde.ui.views;

import com.fenrenix.tde.core.OS2200FileInterface;
import com.fenrenix.tde.core.OS2200ProjectUpdate;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;

import java.util.Properties;

/**
 * A row of the Host Manager view: a login account, its host and whether its share is connected.
 */
public class HostManagerViewModel {

	private final LoginAccount loginAccount;
	private String connectionStatus = "Disconnected"; //$NON-NLS-1$

	public HostManagerViewModel(LoginAccount loginAccount) {
		this.loginAccount = loginAccount;
	}

	public String getAccountName() {
		return loginAccount.getName();
	}

	public String getHostName() {
		return loginAccount.getHostAccount().getCifsHostId();
	}

	public String getConnectionStatus() {
		return connectionStatus;
	}

	public void setConnectionStatus(String connectionStatus) {
		this.connectionStatus = connectionStatus;
	}

	/**
	 * Connects the account's host share (the standard share, as for a project that names no
	 * other).
	 * 
	 * @return 0, or the system error code of the connect
	 */
	public long doConnect() {
		return OS2200FileInterface.connectCifs(loginAccount.getHostAccount(),
				OS2200ProjectUpdate.getShareName(new Properties()), false);
	}
}
