package com.fenrenix.os2200.util;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;

/**
 * Holds the editor scalability settings: FREE_MEM_FACTOR (10 to 30) and FILE_SIZE_FACTOR (6 to
 * 20) in the workbench preference store. The first instance gives them their defaults.
 */
public class MemChecker {

	private static MemChecker instance;

	private MemChecker() {
		IPreferenceStore ips = PlatformUI.getPreferenceStore();
		ips.setDefault("FREE_MEM_FACTOR", 10); //$NON-NLS-1$
		ips.setDefault("FILE_SIZE_FACTOR", 6); //$NON-NLS-1$
	}

	public static synchronized MemChecker getInstance() {
		if (instance == null) {
			instance = new MemChecker();
		}
		return instance;
	}
}
