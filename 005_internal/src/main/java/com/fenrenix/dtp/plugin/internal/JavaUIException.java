package com.fenrenix.dtp.plugin.internal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * This is a checked exception class.
 */
public class JavaUIException extends CoreException {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a <code>JavaUIException</code> object from a status object.
	 * 
	 * @param status status object describing the exceptional condition
	 */
	public JavaUIException(IStatus status) {
		// getStatus() later returns this status, so callers see its severity, plugin id, code,
		// message and cause.
		super(status);
	}

}
