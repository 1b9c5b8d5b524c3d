package org.eclipse.cobol.core.registry.internal;

/**
 * The build tools contributed to the extension point org.eclipse.cobol.core.buildTools.
 */
public interface IBuildToolRegistry {

	/**
	 * The build tool of the given id, or null when none is contributed.
	 */
	IBuildToolDescriptor find(String id);
}
