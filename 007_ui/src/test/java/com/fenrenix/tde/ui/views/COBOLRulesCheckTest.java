/*
 * Creates a project holding a COBOL source, opens it in the COBOL editor, runs the check rules
 * command and compares the COBOL Errors view's tree with the expected hits per rule. SOURCE holds
 * at least one hit for each of the six rules. FOUND lists them row by row in RULES order: the
 * heading first, then its line items. found builds the expected map with one rule left out, so a
 * rule switched off by "0" can be checked against the full list minus that rule. close resets
 * every rule preference and the rules selection, hides the view if present and deletes the
 * project, so each test starts fresh.
 */
package com.fenrenix.tde.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenrenix.tde.ui.ModalShells;
import com.fenrenix.tde.ui.handler.COBOLErrorsHandler;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cobol.ui.editor.COBOLEditor;
import org.eclipse.cobol.ui.preferences.ConfigureCOBOLRulesConstants;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Check COBOL Rules on a source open in the COBOL editor: what the COBOL Errors view lists, rule
 * by rule, each rule off when its preference is "0", no view when the rules preference is NONE.
 */
public class COBOLRulesCheckTest {

	static final String SOURCE = String.join("\n", //
			"       IDENTIFICATION DIVISION.", //
			"       PROGRAM-ID. RULES.", //
			"       DATA DIVISION.", //
			"       WORKING-STORAGE SECTION.", //
			"       01  WS-A PIC 9.", //
			"       PROCEDURE DIVISION.", //
			"       MAIN-SECTION SECTION.", //
			"       MAIN-PARA.", //
			"           PERFORM EMPTY-PARA.", //
			"           PERFORM USED-SECTION.", //
			"           GO TO END-PARA.", //
			"           FETCH NEXT CUSTOMER.", //
			"           IF WS-A = 1", //
			"           MOVE 2 TO WS-A", //
			"             ELSE", //
			"               MOVE 3 TO WS-A", //
			"           END-IF   ", //
			"           DISPLAY \"Y\".", //
			"       EMPTY-PARA.", //
			"       END-PARA.", //
			"           STOP RUN.", //
			"       USED-SECTION SECTION.", //
			"       USED-PARA.", //
			"           DISPLAY \"X\".", //
			"       UNUSED-SECTION SECTION.", //
			"       MAIN-PARA.", //
			"           EXIT.", //
			"");

	/** The preference of each rule, by rule number. */
	private static final String[] RULES = { ConfigureCOBOLRulesConstants.DUPLICATESRULE,
			ConfigureCOBOLRulesConstants.DISCOURAGED_GOTORULE, ConfigureCOBOLRulesConstants.NULLPERFORMRULE,
			ConfigureCOBOLRulesConstants.INDENTATIONRULE, ConfigureCOBOLRulesConstants.NOERRORCHECKRULE,
			ConfigureCOBOLRulesConstants.UNREFERENCEDSECTIONRULE };

	private static final String[][] FOUND = { //
			{ "Duplicate paragraph or section name", "Line 26: MAIN-PARA." }, //
			{ "GO TO outside ON ERROR or AT END", "Line 11: GO TO END-PARA." }, //
			{ "PERFORM of an empty paragraph or section", "Line 9: PERFORM EMPTY-PARA." }, //
			{ "IF, ELSE or END-IF not indented", "Line 14: MOVE 2 TO WS-A", "Line 15: ELSE" }, //
			{ "Database verb without ON ERROR", "Line 12: FETCH NEXT CUSTOMER." }, //
			{ "Section that is never performed", "Line 7: MAIN-SECTION SECTION.", "Line 25: UNUSED-SECTION SECTION." } };

	private final IPreferenceStore store = PlatformUI.getPreferenceStore();
	private IWorkbenchPage page;
	private IProject project;

	@Before
	public void openSource() throws Exception {
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("rules");
		project.create(null);
		project.open(null);
		IFile file = project.getFile("RULES.cob");
		file.create(new ByteArrayInputStream(SOURCE.getBytes(StandardCharsets.US_ASCII)), true, null);
		IDE.openEditor(page, file, COBOLEditor.ID);
	}

	@After
	public void close() throws Exception {
		for (String key : RULES) {
			store.setToDefault(key);
		}
		store.setToDefault("COBOLSYNTAXRULES");
		// The view may not exist, as after the NONE test, so it is hidden only when found.
		IViewPart view = page.findView(COBOLErrorsHandler.COBOLErrorsViewID);
		if (view != null) {
			page.hideView(view);
		}
		// Editors are closed without saving before the project they show is deleted.
		page.closeAllEditors(false);
		project.delete(true, null);
	}

	private List<String> check() {
		// Returns the messages the command raised; the tests expect an empty list when the check
		// itself succeeds.
		return ModalShells.command("com.fenrenix.tde.ui.commands.checkCOBOLRules", ModalShells.CLOSE);
	}

	private Map<String, List<String>> shown() {
		COBOLErrorsView view = (COBOLErrorsView) page.findView(COBOLErrorsHandler.COBOLErrorsViewID);
		Map<String, List<String>> shown = new LinkedHashMap<String, List<String>>();
		// Top-level items are rule headings and their children are the hit lines. Map equality
		// ignores order, so only the heading-to-lines pairs must match.
		for (TreeItem rule : view.viewer.getTree().getItems()) {
			List<String> lines = new ArrayList<String>();
			for (TreeItem line : rule.getItems()) {
				lines.add(line.getText());
			}
			shown.put(rule.getText(), lines);
		}
		return shown;
	}

	/**
	 * without is the FOUND index to leave out, or -1 to keep every rule. For example, found(2) has
	 * five entries and no PERFORM heading. subList(1, length) drops the heading from each row.
	 */
	private static Map<String, List<String>> found(int without) {
		Map<String, List<String>> found = new LinkedHashMap<String, List<String>>();
		for (int rule = 0; rule < FOUND.length; rule++) {
			if (rule != without) {
				found.put(FOUND[rule][0], Arrays.asList(FOUND[rule]).subList(1, FOUND[rule].length));
			}
		}
		return found;
	}

	@Test
	public void theViewListsWhatEachRuleFinds() {
		assertEquals(new ArrayList<String>(), check());
		assertEquals(found(-1), shown());
	}

	@Test
	public void aPerformEndingALineAndACommentLineInASentenceHideNoHit() throws Exception {
		// lines 9 to 12 added: a '/' comment line with GO TO (10) in a sentence that has PERFORM as the last word of line 11
		IFile file = project.getFile("MORE.cob");
		file.create(new ByteArrayInputStream(SOURCE.replace("           PERFORM EMPTY-PARA.", String.join("\n",
				"           PERFORM USED-PARA", "      /    GO TO END-PARA", "           PERFORM", "               USED-PARA.",
				"           PERFORM EMPTY-PARA.")).getBytes(StandardCharsets.US_ASCII)), true, null);
		// Opening MORE.cob makes it the active editor, so the command checks it rather than
		// RULES.cob.
		IDE.openEditor(page, file, COBOLEditor.ID);
		assertEquals(new ArrayList<String>(), check());
		Map<String, List<String>> found = found(-1);
		found.put(FOUND[0][0], Arrays.asList("Line 30: MAIN-PARA."));
		found.put(FOUND[1][0], Arrays.asList("Line 15: GO TO END-PARA."));
		found.put(FOUND[2][0], Arrays.asList("Line 13: PERFORM EMPTY-PARA."));
		found.put(FOUND[3][0], Arrays.asList("Line 18: MOVE 2 TO WS-A", "Line 19: ELSE"));
		found.put(FOUND[4][0], Arrays.asList("Line 16: FETCH NEXT CUSTOMER."));
		found.put(FOUND[5][0], Arrays.asList("Line 7: MAIN-SECTION SECTION.", "Line 29: UNUSED-SECTION SECTION."));
		assertEquals(found, shown());
	}

	@Test
	public void eachRuleIsOffWhenItsPreferenceIsZero() {
		for (int rule = 0; rule < RULES.length; rule++) {
			// One rule is off per pass. Its default is restored before the next pass, so the
			// expected map always lacks exactly that rule.
			store.setValue(RULES[rule], "0");
			check();
			assertEquals(RULES[rule], found(rule), shown());
			store.setToDefault(RULES[rule]);
		}
	}

	@Test
	public void rulesNoneOpensNoView() {
		store.setValue("COBOLSYNTAXRULES", "NONE");
		List<String> messages = check();
		assertNull(page.findView(COBOLErrorsHandler.COBOLErrorsViewID));
		assertEquals(1, messages.size());
		assertTrue(messages.get(0), messages.get(0).contains("No COBOL rules are selected to be checked."));
	}

	@Test
	public void anEditorThatIsNoCOBOLEditorIsRefused() throws Exception {
		IFile text = project.getFile("notes.txt");
		text.create(new ByteArrayInputStream(new byte[0]), true, null);
		// A plain text editor is the active one, so the command gives one message and the view
		// lists no rule.
		IDE.openEditor(page, text, "org.eclipse.ui.DefaultTextEditor");
		List<String> messages = check();
		assertEquals(1, messages.size());
		assertTrue(messages.get(0), messages.get(0).contains("the editor has no document"));
		assertTrue(shown().isEmpty());
	}
}
