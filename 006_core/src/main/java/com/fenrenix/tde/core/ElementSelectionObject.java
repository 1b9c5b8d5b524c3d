package com.fenrenix.tde.core;

import java.io.File;

/**
 * An element of the OS 2200 host's share as a project links it: the element's name on the share,
 * the name of the project's link to it, its element type, character conversion and native name.
 */
public class ElementSelectionObject {
	public String elementType;
	public String linkName;
	public String elementName;
	public String ConvName;
	public String nativeName;
	/** true while the element is open in an editor: its link is then left as it is */
	public boolean editOpen;

	/**
	 * @param rawLocation
	 *            the element's path: its last segment is the element's name
	 * @param name
	 *            the link's name
	 * @param extension
	 *            the link's extension, the element type when it is one of
	 *            OS2200ProjectUpdate.eltTypes (else the default type)
	 */
	public ElementSelectionObject(String rawLocation, String name, String extension) {
		linkName = name;
		elementName = new File(rawLocation).getName();
		elementType = OS2200ProjectUpdate.eltTypes[0];
		for (String type : OS2200ProjectUpdate.eltTypes) {
			if (type.equalsIgnoreCase(extension)) {
				elementType = type;
			}
		}
		nativeName = ""; //$NON-NLS-1$
	}
}
