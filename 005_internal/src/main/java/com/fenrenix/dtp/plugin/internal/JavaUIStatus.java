package com.fenrenix.dtp.plugin.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A class that creates a status object for internal use
 */
public class JavaUIStatus extends Status {
	
	private JavaUIStatus(int severity, int code, String message, Throwable exception) {
		// Every status made here reports this fixed plugin id, whatever the severity or code.
		super(severity, "com.fenrenix.dtp.plugin", code, message, exception); //$NON-NLS-1$
	}
	
	/**
	 * Create an <code>error</code> status object
	 * @param code the status code
	 * @param exception associated exception
	 */
	public static IStatus createError(int code, Throwable exception) {
		// The exception must not be null, or this line throws NullPointerException.
		String message= exception.getMessage();
		// Many exceptions carry no message. Falling back to the class name keeps the status text
		// non-empty. For example, a bare new NullPointerException() yields
		// "java.lang.NullPointerException".
		if (message == null) {
			message= exception.getClass().getName();
		}
		return new JavaUIStatus(IStatus.ERROR, code, message, exception);
	}
	
	/**
	 * Create an <code>error</code> status object
	 * @param code the status code
	 * @param message the message to be associated with the status
	 * @param exception associated exception
	 */
	public static IStatus createError(int code, String message, Throwable exception) {
		// The message is passed on as given, with no fallback to the exception's class name.
		return new JavaUIStatus(IStatus.ERROR, code, message, exception);
	}
	
	/**
	 * Create an <code>warning</code>status object
	 * @param code the status code
	 * @param message the message to be associated with the status
	 * @param exception associated exception
	 */
	public static IStatus createWarning(int code, String message, Throwable exception) {
		return new JavaUIStatus(IStatus.WARNING, code, message, exception);
	}
	
	/**
	 * Create an <code>info</code>status object
	 * @param code the status code
	 * @param message the message to be associated with the status
	 * @param exception associated exception
	 */
	public static IStatus createInfo(int code, String message, Throwable exception) {
		return new JavaUIStatus(IStatus.INFO, code, message, exception);
	}	
	
}
