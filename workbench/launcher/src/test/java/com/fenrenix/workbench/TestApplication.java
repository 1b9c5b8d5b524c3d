package com.fenrenix.workbench;

import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.application.IDEWorkbenchAdvisor;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;

/**
 * The in-workbench test run: starts the IDE workbench once, then, on its UI thread, runs with
 * JUnit 4 every class named *Test in every installed test fragment (symbolic name ending in
 * .tests), loaded through the fragment's host, and closes the workbench. The system property
 * workbench.test keeps only the classes whose name contains it. Exit code 0 when all pass.
 */
public class TestApplication implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		final Display display = PlatformUI.createDisplay();
		final int[] failed = { 1 };
		try {
			PlatformUI.createAndRunWorkbench(display, new IDEWorkbenchAdvisor() {
				public void postStartup() {
					super.postStartup();
					display.asyncExec(() -> {
						try {
							failed[0] = runTests();
						} finally {
							PlatformUI.getWorkbench().close();
						}
					});
				}
			});
		} finally {
			display.dispose();
		}
		return failed[0] == 0 ? EXIT_OK : Integer.valueOf(1);
	}

	public void stop() {
	}

	private static int runTests() {
		String filter = System.getProperty("workbench.test", ""); //$NON-NLS-1$ //$NON-NLS-2$
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Bundle fragment : FrameworkUtil.getBundle(Platform.class).getBundleContext().getBundles()) {
			String host = fragment.getHeaders().get(Constants.FRAGMENT_HOST);
			if (host == null || !fragment.getSymbolicName().endsWith(".tests")) { //$NON-NLS-1$
				continue;
			}
			Bundle hostBundle = Platform.getBundle(host.split(";")[0].trim()); //$NON-NLS-1$
			Enumeration<URL> entries = fragment.findEntries("/", "*Test.class", true); //$NON-NLS-1$ //$NON-NLS-2$
			while (entries != null && entries.hasMoreElements()) {
				String path = entries.nextElement().getPath();
				String name = path.substring(1, path.length() - ".class".length()).replace('/', '.'); //$NON-NLS-1$
				if (name.contains(filter)) {
					try {
						Class<?> test = hostBundle.loadClass(name);
						if (!Modifier.isAbstract(test.getModifiers())) {
							classes.add(test);
						}
					} catch (ClassNotFoundException e) {
						throw new IllegalStateException(name, e);
					}
				}
			}
		}
		JUnitCore junit = new JUnitCore();
		junit.addListener(new TextListener(System.out));
		Result result = junit.run(classes.toArray(new Class<?>[0]));
		System.out.println("workbench: " + (result.getRunCount() - result.getFailureCount()) + " passed, " //$NON-NLS-1$ //$NON-NLS-2$
				+ result.getFailureCount() + " failed" + (result.getIgnoreCount() > 0 ? ", " + result.getIgnoreCount() + " skipped" : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return classes.isEmpty() ? 1 : result.getFailureCount();
	}
}
