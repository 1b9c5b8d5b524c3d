package com.fenrenix.telnet.lib.hostaccount;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * A login account on an OS 2200 host. The accounts are kept in the preferences of the OS 2200
 * core plug-in (com.fenrenix.tde.core), one node per account under hostAccounts, named by the
 * account, whose key cifsHostId names the host that serves the account's CIFS shares. The name
 * of an account is also the name of its host connection.
 */
public class LoginAccount {
	private static final String ACCOUNTS_NODE = "hostAccounts"; //$NON-NLS-1$
	private static final String CIFS_HOST_ID = "cifsHostId"; //$NON-NLS-1$

	private final String name;
	private final HostAccount hostAccount;

	private LoginAccount(String name, HostAccount hostAccount) {
		this.name = name;
		this.hostAccount = hostAccount;
	}

	/**
	 * @return the account of that name, case ignored, or null when there is none
	 */
	public static LoginAccount getLoginAccount(String name) {
		if (name == null) {
			return null;
		}
		for (LoginAccount la : getLoginAccounts()) {
			if (la.getName().equalsIgnoreCase(name)) {
				return la;
			}
		}
		return null;
	}

	/**
	 * @return every login account defined, none when the preferences can't be read
	 */
	public static LoginAccount[] getLoginAccounts() {
		Preferences accounts = InstanceScope.INSTANCE.getNode("com.fenrenix.tde.core").node(ACCOUNTS_NODE); //$NON-NLS-1$
		try {
			String[] names = accounts.childrenNames();
			LoginAccount[] las = new LoginAccount[names.length];
			for (int i = 0; i < names.length; i++) {
				String cifsHostId = accounts.node(names[i]).get(CIFS_HOST_ID, ""); //$NON-NLS-1$
				las[i] = new LoginAccount(names[i], new HostAccount(names[i], cifsHostId));
			}
			return las;
		} catch (BackingStoreException e) {
			return new LoginAccount[0];
		}
	}

	public HostAccount getHostAccount() {
		return hostAccount;
	}

	public String getName() {
		return name;
	}
}
