package org.eclipse.cobol.core.registry.internal.core;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.cobol.core.registry.internal.ITargetApplicationTypeDescriptor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The target application types of the extension point org.eclipse.cobol.core.targetApplicationTypes,
 * by id. A contribution that breaks a rule is logged with its message and left out. find already
 * answers while the registry loads: each new descriptor checks that its id is not yet taken.
 */
public class TargetApplicationTypeRegistry {

	// id of the extension point
	private static final String EXTENSION_POINT = CorePlugin.PLUGIN_ID + ".targetApplicationTypes"; //$NON-NLS-1$

	// name of the target application type element
	private static final String TARGET_APPLICATION_TYPE = "targetapplicationtype"; //$NON-NLS-1$

	// Target application types by id, in the order they were read
	private Map fTypes = new LinkedHashMap();

	/**
	 * Reads every contribution of the extension point
	 */
	public void load() {
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT);
		for (int i = 0; i < elements.length; i++) {
			if (TARGET_APPLICATION_TYPE.equals(elements[i].getName())) {
				try {
					ITargetApplicationTypeDescriptor desc = new TargetApplicationTypeDescriptor(elements[i]);
					fTypes.put(desc.getId(), desc);
				} catch (CoreException e) {
					CorePlugin.getDefault().getLog().log(e.getStatus());
				}
			}
		}
	}

	/**
	 * The target application type of the given id, or null when none is registered
	 */
	public ITargetApplicationTypeDescriptor find(String id) {
		return (ITargetApplicationTypeDescriptor) fTypes.get(id);
	}
}
