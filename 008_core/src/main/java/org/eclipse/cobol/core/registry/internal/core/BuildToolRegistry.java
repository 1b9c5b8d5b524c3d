package org.eclipse.cobol.core.registry.internal.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.cobol.core.registry.internal.IBuildToolDescriptor;
import org.eclipse.cobol.core.registry.internal.IBuildToolRegistry;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The build tools of the extension point org.eclipse.cobol.core.buildTools, by id.
 */
public class BuildToolRegistry implements IBuildToolRegistry {

	// id of the extension point
	private static final String EXTENSION_POINT = CorePlugin.PLUGIN_ID + ".buildTools"; //$NON-NLS-1$

	// name of the build tool element
	private static final String BUILD_TOOL = "buildtool"; //$NON-NLS-1$

	// Build tools by id
	private Map fBuildTools = new HashMap();

	public BuildToolRegistry() {
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT);
		for (int i = 0; i < elements.length; i++) {
			if (BUILD_TOOL.equals(elements[i].getName())) {
				BuildToolDescriptor desc = new BuildToolDescriptor(elements[i]);
				fBuildTools.put(desc.getId(), desc);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cobol.core.registry.internal.IBuildToolRegistry#find(java.lang.String)
	 */
	public IBuildToolDescriptor find(String id) {
		return (IBuildToolDescriptor) fBuildTools.get(id);
	}
}
