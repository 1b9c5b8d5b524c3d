package com.fenrenix.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The workbench that the launcher starts holds the project's bundles, all its bundles are
 * resolved, the project's classes load, and every view, wizard and command that their
 * plugin.xml declare is found in the workbench's registries.
 */
public class WorkbenchTest {

	static final String[] BUNDLES = { "com.fenrenix.tde.core", "org.eclipse.cobol.core", "org.eclipse.cobol.ui", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"com.fenrenix.datafile.management", "com.fenrenix.tde.ui", "com.fenrenix.dtp.plugin" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	@Test
	public void bundlesAreInstalledAndResolved() {
		for (String name : BUNDLES) {
			Bundle bundle = Platform.getBundle(name);
			assertNotNull(name, bundle);
			assertTrue(name + " state " + bundle.getState(), (bundle.getState() & (Bundle.RESOLVED | Bundle.STARTING | Bundle.ACTIVE)) != 0); //$NON-NLS-1$
		}
		List<String> unresolved = new ArrayList<String>();
		for (Bundle bundle : FrameworkUtil.getBundle(Platform.class).getBundleContext().getBundles()) {
			// a bundle for another system (its Eclipse-PlatformFilter) stays installed
			if (bundle.getState() == Bundle.INSTALLED && bundle.getHeaders().get("Eclipse-PlatformFilter") == null) { //$NON-NLS-1$
				unresolved.add(bundle.getSymbolicName());
			}
		}
		assertEquals(new ArrayList<String>(), unresolved);
	}

	/** Each class of the bundles loads: what it uses is on its bundle's class path. */
	@Test
	public void bundleClassesLoad() throws ClassNotFoundException {
		for (String name : BUNDLES) {
			Bundle bundle = Platform.getBundle(name);
			Enumeration<URL> entries = bundle.findEntries("/", "*.class", true); //$NON-NLS-1$ //$NON-NLS-2$
			while (entries != null && entries.hasMoreElements()) {
				String path = entries.nextElement().getPath();
				bundle.loadClass(path.substring(1, path.length() - ".class".length()).replace('/', '.')); //$NON-NLS-1$
			}
		}
	}

	@Test
	public void declaredViewsWizardsAndCommandsAreRegistered() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		ICommandService commands = workbench.getService(ICommandService.class);
		List<String> missing = new ArrayList<String>();
		int found = 0;
		for (String name : BUNDLES) {
			for (IExtension extension : Platform.getExtensionRegistry().getExtensions(name)) {
				String point = extension.getExtensionPointUniqueIdentifier();
				for (IConfigurationElement element : extension.getConfigurationElements()) {
					String id = element.getAttribute("id"); //$NON-NLS-1$
					Object registered;
					if (point.equals("org.eclipse.ui.views") && element.getName().equals("view")) { //$NON-NLS-1$ //$NON-NLS-2$
						registered = workbench.getViewRegistry().find(id);
					} else if (point.equals("org.eclipse.ui.newWizards") && element.getName().equals("wizard")) { //$NON-NLS-1$ //$NON-NLS-2$
						registered = workbench.getNewWizardRegistry().findWizard(id);
					} else if (point.equals("org.eclipse.ui.importWizards") && element.getName().equals("wizard")) { //$NON-NLS-1$ //$NON-NLS-2$
						registered = workbench.getImportWizardRegistry().findWizard(id);
					} else if (point.equals("org.eclipse.ui.commands") && element.getName().equals("command")) { //$NON-NLS-1$ //$NON-NLS-2$
						Command command = commands.getCommand(id);
						registered = command.isDefined() ? command : null;
					} else {
						continue;
					}
					found++;
					if (registered == null) {
						missing.add(point + " " + id); //$NON-NLS-1$
					}
				}
			}
		}
		assertEquals(new ArrayList<String>(), missing);
		assertFalse("no declarations found", found == 0); //$NON-NLS-1$
	}
}
