package com.fenrenix.tde.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * The OS 2200 project nature (com.fenrenix.tde.core.OS2200). Its builder is set by
 * OS2200ProjectUpdate.setBuilder, so configuring the nature changes nothing.
 */
public class OS2200Nature implements IProjectNature {
	private IProject project;

	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
