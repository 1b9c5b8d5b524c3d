package org.eclipse.cobol.core.registry.internal.core;

import java.util.ArrayList;

import org.eclipse.cobol.core.registry.internal.IBuildToolDescriptor;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Descriptor for one build tool contribution: buildtool(id, name, tooltype) with the children
 * exclusivetool, necessarytool, pretool and posttool, each naming a tool by its id.
 */
public class BuildToolDescriptor implements IBuildToolDescriptor {

	// Build tool id
	private String fId;

	// Build tool name
	private String fLabel;

	// pre_compiler_tool, compiler_tool or post_compiler_tool
	private String fsToolType;

	private ArrayList falExclusiveTools;

	private ArrayList falNecessaryTools;

	private ArrayList falPreTools;

	private ArrayList falPostTools;

	public BuildToolDescriptor(IConfigurationElement e) {
		fId = trim(e.getAttribute("id")); //$NON-NLS-1$
		fLabel = e.getAttribute("name"); //$NON-NLS-1$
		fsToolType = trim(e.getAttribute("tooltype")); //$NON-NLS-1$
		falExclusiveTools = readToolIds(e, "exclusivetool"); //$NON-NLS-1$
		falNecessaryTools = readToolIds(e, "necessarytool"); //$NON-NLS-1$
		falPreTools = readToolIds(e, "pretool"); //$NON-NLS-1$
		falPostTools = readToolIds(e, "posttool"); //$NON-NLS-1$
	}

	/*
	 * The ids of the children of the given name, in their order
	 */
	private static ArrayList readToolIds(IConfigurationElement e, String sChildName) {
		ArrayList alIds = new ArrayList();
		IConfigurationElement[] children = e.getChildren(sChildName);
		for (int i = 0; i < children.length; i++) {
			String sId = trim(children[i].getAttribute("id")); //$NON-NLS-1$
			if (sId != null) {
				alIds.add(sId);
			}
		}
		return alIds;
	}

	private static String trim(String s) {
		return s == null ? null : s.trim();
	}

	public String getId() {
		return fId;
	}

	public String getToolType() {
		return fsToolType;
	}

	public String getLabel() {
		return fLabel;
	}

	public ArrayList getExclusiveTools() {
		return falExclusiveTools;
	}

	public ArrayList getNecessaryTools() {
		return falNecessaryTools;
	}

	public ArrayList getPreTools() {
		return falPreTools;
	}

	public ArrayList getPostTools() {
		return falPostTools;
	}
}
