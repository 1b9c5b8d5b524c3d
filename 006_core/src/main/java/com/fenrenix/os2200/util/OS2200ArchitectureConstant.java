package com.fenrenix.os2200.util;

import org.eclipse.core.runtime.QualifiedName;

/**
 * Names of the resource properties the OS 2200 plug-ins share.
 */
public class OS2200ArchitectureConstant {
	/** Persistent property of a project: "True" while it is connected to its host's share. */
	public static final QualifiedName IS_CONNECTED = new QualifiedName("com.fenrenix.tde.core", "isConnected"); //$NON-NLS-1$ //$NON-NLS-2$

	/** Persistent property of a file: "True" when its element is a zero KB file. */
	public static final QualifiedName ZEROKB_FILE = new QualifiedName("com.fenrenix.tde.core", "zeroKBFile"); //$NON-NLS-1$ //$NON-NLS-2$
}
