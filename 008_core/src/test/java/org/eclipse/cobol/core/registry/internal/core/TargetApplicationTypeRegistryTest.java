/*
 * Loads the target application type registry once through CorePlugin while a log listener records
 * each logged status message. It then checks the types found and the messages for those left out.
 * rule calls validateBuildToolDependencyRule directly on a list of tool ids; an empty string means
 * the list broke no rule. The expected values come from the build tools and target application
 * types contributed by this fragment's fragment.xml.
 */
package org.eclipse.cobol.core.registry.internal.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.cobol.core.registry.internal.ITargetApplicationTypeDescriptor;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.ILogListener;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The build tools and target application types that this fragment's fragment.xml contributes,
 * read by the registries of CorePlugin.
 */
public class TargetApplicationTypeRegistryTest {

	private static TargetApplicationTypeRegistry registry;

	// Messages logged while the registry loaded, in contribution order
	private static final List<String> logged = new ArrayList<String>();

	@BeforeClass
	public static void load() {
		ILog log = CorePlugin.getDefault().getLog();
		// CorePlugin keeps the registry after its first load. Only messages logged by a load that
		// happens inside this window are caught.
		ILogListener listener = (status, plugin) -> logged.add(status.getMessage());
		log.addLogListener(listener);
		try {
			registry = CorePlugin.getDefault().getTargetApplicationTypeRegistry();
		} finally {
			// Removed in finally so that a failing load leaves no listener on the plug-in's log.
			log.removeLogListener(listener);
		}
	}

	@Test
	public void validTypeIsFoundWithItsToolsLabelAndIcon() {
		ITargetApplicationTypeDescriptor type = registry.find("test.batch");
		assertEquals("Batch Program", type.getLabel());
		assertEquals("A batch COBOL program", type.getDescription());
		assertEquals(Arrays.asList("test.copy", "test.cics", "test.sql"), type.getPreCompilerTools());
		assertEquals("test.cobol", type.getCompilerTool());
		// test.unknown is no contributed build tool: it is left out
		assertEquals(Arrays.asList("test.debug", "test.link"), type.getPostCompilerTools());
		assertEquals(Arrays.asList("test.sql", "test.cobol"), type.getNecessaryBuildTools());
		assertEquals("test.launcher", type.getLauncher());
		// getImageData(100) asks for the image at 100% zoom; a width of 16 shows the icon was
		// resolved.
		assertEquals(16, type.getImageDescriptor().getImageData(100).width);
	}

	@Test
	public void brokenTypesAreLoggedAndLeftOut() {
		// Messages arrive in the order the contributions were read. test.batch appears because a
		// later contribution reuses its id, while the first one stays registered.
		assertEquals(Arrays.asList(
				"Target application type test.twocompilers must have exactly one compiler.",
				"Target application type test.twocompilerelements has more than one compiler element.",
				"The target application type id test.batch is not unique.",
				"Screen Precompiler needs these build tools: ",
				"SQL Precompiler must come after the tool CICS Translator."), logged);
		for (String id : new String[] { "test.twocompilers", "test.twocompilerelements", "test.screen", "test.badorder" }) {
			assertNull(id, registry.find(id));
		}
		assertNotNull(registry.find("test.batch"));
	}

	@Test
	public void dependencyRules() {
		// The same list gives "" with bPositionOnly true: then the exclusive pair yields no
		// message, and Linker last and Stripper after the compiler hold.
		assertEquals("The build tool Stripper cannot be used together with the tool Debug Tables.",
				rule(false, "test.cobol", "test.debug", "test.strip", "test.link"));
		assertEquals("", rule(true, "test.cobol", "test.debug", "test.strip", "test.link"));
		// Each missing necessary tool is named in quotes and followed by a space.
		assertEquals("Debug Tables needs these build tools: \"Linker\" ", rule(false, "test.cobol", "test.debug"));
		assertEquals("Environment Setup must be the first tool.", rule(false, "test.copy", "test.env", "test.cobol"));
		assertEquals("Linker must be the last tool.", rule(false, "test.cobol", "test.link", "test.strip"));
		assertEquals("Stripper must come after the tool COBOL Compiler.", rule(false, "test.strip", "test.cobol"));
		assertEquals("SQL Precompiler must come before the tool COBOL Compiler.", rule(false, "test.cobol", "test.sql"));
		assertEquals("Copy Expander must come before the tool SQL Precompiler.", rule(false, "test.sql", "test.copy", "test.cobol"));
		// ids that no build tool has are skipped by every rule
		assertEquals("", rule(false, "test.unknown", "test.copy", "test.sql", "test.cobol", "test.link"));
	}

	private static String rule(boolean bPositionOnly, String... ids) {
		// A new ArrayList is built because the method takes a java.util.ArrayList, which
		// Arrays.asList does not return.
		return TargetApplicationTypeDescriptor.validateBuildToolDependencyRule(new ArrayList(Arrays.asList(ids)), bPositionOnly);
	}
}
