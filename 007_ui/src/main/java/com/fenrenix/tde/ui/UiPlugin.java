/*
 * Keeps the running activator in a static field, so getDefault returns it only between start and
 * stop.
 */
package com.fenrenix.tde.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the OS 2200 UI plug-in.
 */
public class UiPlugin extends AbstractUIPlugin {

	private static UiPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set after super.start, so getDefault never hands out a plugin that has not finished
		// starting.
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static UiPlugin getDefault() {
		return plugin;
	}
}
