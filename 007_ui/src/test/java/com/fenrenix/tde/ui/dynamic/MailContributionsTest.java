package com.fenrenix.tde.ui.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The mail items (Outlook through OLE) are declared by the fragment com.fenrenix.tde.ui.win32,
 * which is placed with the other bundles and resolves on Windows alone: elsewhere no menu
 * contribution names a mail class, so that no menu creates or fills one.
 */
public class MailContributionsTest {

	@Test
	public void mailItemsAreDeclaredOnWindowsOnly() {
		boolean windows = Platform.OS_WIN32.equals(Platform.getOS());
		Bundle fragment = null;
		for (Bundle b : FrameworkUtil.getBundle(getClass()).getBundleContext().getBundles()) {
			if ("com.fenrenix.tde.ui.win32".equals(b.getSymbolicName())) {
				fragment = b;
			}
		}
		assertNotNull(fragment);
		assertEquals(windows, fragment.getState() != Bundle.INSTALLED);
		List<String> mail = new ArrayList<String>();
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.menus")) {
			mailClasses(e, mail);
		}
		assertEquals(mail.toString(), windows, !mail.isEmpty());
	}

	private static void mailClasses(IConfigurationElement element, List<String> mail) {
		String type = element.getAttribute("class");
		if (type != null && type.contains("Mail")) {
			mail.add(type);
		}
		for (IConfigurationElement child : element.getChildren()) {
			mailClasses(child, mail);
		}
	}
}
