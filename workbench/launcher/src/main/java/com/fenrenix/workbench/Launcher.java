package com.fenrenix.workbench;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Starts the Eclipse workbench: the OSGi framework with every bundle in the folder of this jar
 * (and in the folders that the system property workbench.plugins lists), then the Eclipse
 * application named by -application, by default the IDE workbench, which runs
 * PlatformUI.createAndRunWorkbench. The other arguments, such as -data for the workspace folder,
 * go to the platform.
 */
public final class Launcher {

	/** Started first, in this order; the other bundles start when their classes are used. */
	private static final List<String> STARTED = Arrays.asList("org.apache.felix.scr", //$NON-NLS-1$
			"org.eclipse.equinox.event", "org.eclipse.equinox.common", "org.eclipse.core.runtime"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	public static void main(String[] args) throws Exception {
		File plugins = new File(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
		List<File> folders = new ArrayList<File>(Arrays.asList(plugins));
		String more = System.getProperty("workbench.plugins"); //$NON-NLS-1$
		if (more != null) {
			for (String folder : more.split(File.pathSeparator)) {
				folders.add(new File(folder));
			}
		}
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("eclipse.application", "org.eclipse.ui.ide.workbench"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("osgi.install.area", plugins.getParentFile().toURI().toString()); //$NON-NLS-1$
		properties.put("osgi.clean", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		EclipseStarter.setInitialProperties(properties);
		BundleContext context = EclipseStarter.startup(args, null);
		Map<String, Bundle> installed = new HashMap<String, Bundle>();
		for (File folder : folders) {
			File[] jars = folder.listFiles();
			if (jars == null) {
				continue;
			}
			for (File jar : jars) {
				String name = jar.getName().endsWith(".jar") ? symbolicName(jar) : null; //$NON-NLS-1$
				if (name != null && !name.equals("org.eclipse.osgi")) { //$NON-NLS-1$
					installed.put(name, context.installBundle("reference:" + jar.toURI())); //$NON-NLS-1$
				}
			}
		}
		context.getBundle(Constants.SYSTEM_BUNDLE_ID).adapt(FrameworkWiring.class).resolveBundles(null);
		int exitCode = 1;
		try {
			for (String name : STARTED) {
				installed.get(name).start();
			}
			Object result = EclipseStarter.run(null);
			exitCode = result instanceof Integer ? ((Integer) result).intValue() : 0;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			EclipseStarter.shutdown();
			System.exit(exitCode);
		}
	}

	/** The bundle's symbolic name, or null for a jar that is no bundle. */
	private static String symbolicName(File jar) throws IOException {
		try (JarFile file = new JarFile(jar)) {
			Manifest manifest = file.getManifest();
			String name = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName"); //$NON-NLS-1$
			return name == null ? null : name.split(";")[0].trim(); //$NON-NLS-1$
		}
	}
}
