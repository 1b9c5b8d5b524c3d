package org.eclipse.cobol.core.registry.internal;

import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * One contributed target application type: its build tools in the order pre-compilers, compiler,
 * post-compilers, and its launcher.
 */
public interface ITargetApplicationTypeDescriptor {

	String getId();

	ImageDescriptor getImageDescriptor();

	String getLabel();

	String getLauncher();

	String getDescription();

	ArrayList getProjectTypes();

	String getCompilerTool();

	ArrayList getPostCompilerTools();

	ArrayList getPreCompilerTools();

	ArrayList getNecessaryBuildTools();
}
