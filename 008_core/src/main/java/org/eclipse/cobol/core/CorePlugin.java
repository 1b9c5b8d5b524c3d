package org.eclipse.cobol.core;

import org.eclipse.cobol.core.registry.internal.IBuildToolRegistry;
import org.eclipse.cobol.core.registry.internal.core.BuildToolRegistry;
import org.eclipse.cobol.core.registry.internal.core.TargetApplicationTypeRegistry;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the COBOL core plug-in. It holds the registries of the build tools and of the
 * target application types, each read from its extension point on first use.
 */
public class CorePlugin extends Plugin {

	public static final String PLUGIN_ID = "org.eclipse.cobol.core"; //$NON-NLS-1$

	private static CorePlugin plugin;

	private IBuildToolRegistry fBuildToolRegistry = null;

	private TargetApplicationTypeRegistry fTargetApplicationTypeRegistry = null;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static CorePlugin getDefault() {
		return plugin;
	}

	public synchronized IBuildToolRegistry getBuildToolsRegistry() {
		if (fBuildToolRegistry == null) {
			fBuildToolRegistry = new BuildToolRegistry();
		}
		return fBuildToolRegistry;
	}

	/**
	 * The registry is set before it loads: each descriptor it creates looks its own id up in it.
	 */
	public synchronized TargetApplicationTypeRegistry getTargetApplicationTypeRegistry() {
		if (fTargetApplicationTypeRegistry == null) {
			fTargetApplicationTypeRegistry = new TargetApplicationTypeRegistry();
			fTargetApplicationTypeRegistry.load();
		}
		return fTargetApplicationTypeRegistry;
	}
}
