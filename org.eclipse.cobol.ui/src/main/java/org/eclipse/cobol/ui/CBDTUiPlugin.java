package org.eclipse.cobol.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the COBOL editor plug-in. Its preference store holds the editor's settings,
 * the COBOL rules switches and the data file view's "EditInTree.isChecked".
 */
public class CBDTUiPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "org.eclipse.cobol.ui"; //$NON-NLS-1$

	private static CBDTUiPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static CBDTUiPlugin getDefault() {
		return plugin;
	}
}
