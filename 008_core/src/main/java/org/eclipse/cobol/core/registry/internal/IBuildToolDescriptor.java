package org.eclipse.cobol.core.registry.internal;

import java.util.ArrayList;

/**
 * One contributed build tool: its type (pre_compiler_tool, compiler_tool or post_compiler_tool),
 * its name and the ids of the tools it depends on. The lists are never null; "*" in the pre or
 * post tools stands for every other tool.
 */
public interface IBuildToolDescriptor {

	String getToolType();

	String getLabel();

	/** Tools that may not be used together with this one. */
	ArrayList getExclusiveTools();

	/** Tools that must be used whenever this one is. */
	ArrayList getNecessaryTools();

	/** Tools that must run before this one. */
	ArrayList getPreTools();

	/** Tools that must run after this one. */
	ArrayList getPostTools();
}
