/*
 * Stand-in for the build of an OS 2200 project (builder com.fenrenix.tde.core.OS2200Builder),
 * which compiles and links the project's elements on the OS 2200 host and can't be had here.
 * It builds nothing.
 */
package com.fenrenix.standin.os2200host;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.IProgressMonitor;

public class HostBuilder extends IncrementalProjectBuilder {
	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) {
		return null;
	}
}
