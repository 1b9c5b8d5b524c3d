package com.fenrenix.tde.core;

import com.fenrenix.standin.os2200host.HostShare;

/**
 * Answers what the system says of its network connection codes, as a connect to a host's share
 * returns them.
 */
public class RuntimeExec {

	private static RuntimeExec instance;

	private RuntimeExec() {
	}

	public static synchronized RuntimeExec getRuntimeExecInst() {
		if (instance == null) {
			instance = new RuntimeExec();
		}
		return instance;
	}

	/**
	 * @return the system's text for the code that a connect to a share returned
	 */
	public String getconnectCifsMsg(long code) {
		return HostShare.getMessage(code);
	}
}
