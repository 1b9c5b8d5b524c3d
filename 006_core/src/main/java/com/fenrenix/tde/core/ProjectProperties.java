package com.fenrenix.tde.core;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * The OS 2200 properties of a project and of its files, kept in the project's settings
 * (.settings/com.fenrenix.tde.core.prefs): the project's own at the top, a file's under the path
 * of the file in the project. So a file's properties can be set before the file exists, as
 * setLinks does before it creates the link.
 */
public class ProjectProperties {

	/**
	 * @param value
	 *            the new value, or null to remove the property
	 */
	public void setPropertyFor(IResource res, String key, String value) throws CoreException {
		Preferences node = getNode(res);
		if (value == null) {
			node.remove(key);
		} else {
			node.put(key, value);
		}
		try {
			node.flush();
		} catch (BackingStoreException e) {
			throw new CoreException(Status.error(e.getMessage(), e));
		}
	}

	/**
	 * @return the value, or null when the property is not set or can't be read
	 */
	public String getPropertyFor(IResource res, String key) {
		try {
			return getNode(res).get(key, null);
		} catch (IllegalStateException e) {
			return null;
		}
	}

	private Preferences getNode(IResource res) {
		Preferences node = new ProjectScope(res.getProject()).getNode(OS2200ProjectUpdate.SessID);
		if (res.getType() == IResource.PROJECT) {
			return node;
		}
		return node.node(res.getProjectRelativePath().toString());
	}
}
