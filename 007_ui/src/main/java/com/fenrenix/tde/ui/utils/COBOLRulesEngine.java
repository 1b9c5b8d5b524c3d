package com.fenrenix.tde.ui.utils;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.core.OS2200FileEditorInput;
import com.fenrenix.tde.ui.handler.COBOLErrorsObject;
import com.fenrenix.tde.ui.views.COBOLErrorsView;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cobol.ui.editor.COBOLEditor;
import org.eclipse.cobol.ui.preferences.ConfigureCOBOLRulesConstants;
import org.eclipse.cobol.ui.views.outlineview.COBOLParser;
import org.eclipse.cobol.ui.views.outlineview.Element;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/**
 * This utility class will manage all the COBOL rules, extracted from the COBOL artifact which is currently open in the Editor. <br>
 * All rules are chosen from the preferences page (checked or unchecked) <br>
 * 
 * @see ConfigureCOBOLRulesConstants (To see the constants used to represent a rule)
 * @see COBOLErrorsView
 */
public class COBOLRulesEngine {
	private static final String SENTENCE_TERMINATING_CHARACTER = ".\n"; //$NON-NLS-1$
	private static final char COMMENT_CHAR = '*';
	private static final String SPACES = "\\s+"; //$NON-NLS-1$
	private static final String NEWLINE = "\\n"; //$NON-NLS-1$
	private static final String LINE_TERMINATING_CHARACTER = "\n"; //$NON-NLS-1$
	private String sentence = ""; //$NON-NLS-1$
	private COBOLEditor editor = null;
	private StyledText styText = null;
	private int beginLine = 0;
	private int procedureLineNumber = 0;
	private Element procedureElement = null;
	private Collection<Element> values = null;
	private COBOLParser cobolParser = null;
	private HashMap<Integer, Element> sourceMetaData = null;
	/**
	 * Each keyword has a space on both sides, so only a whole word followed by a space matches.
	 * RESTORE does not match " STORE ", and neither does a keyword directly followed by a period
	 * or a line end.
	 */
	private static final String DATABASE_KEYWORDS[] = { " DEPART ", " IMPART ", " ACQUIRE ", " STORE ", " FETCH ", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ 
			" FIND ", " GET ", " DELETE ", " INSERT ", " FIND ", " MODIFY ", " REMOVE ", " FREE ",//$NON-NLS-1$   //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$    
			" KEEP ", " LOG ", " OPEN ", " CLOSE " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ 				
	};
	private Map<Integer, List<Integer>> errorData = null;
	/**
	 * The trailing space keeps a line ending in END-IF, whose trailing spaces are trimmed, from
	 * being read as an IF.
	 */
	private static final String IF = "IF "; //$NON-NLS-1$
	private static final String ELSE = "ELSE"; //$NON-NLS-1$
	private static final String ENDIF = "END-IF"; //$NON-NLS-1$
	private int indentSpaces = 1;
	private COBOLErrorsObject errorsObject = null;
	private static final int DUPLICATES_RULE = 0;
	private static final int DISCOURAGED_GOTO_RULE = 1;
	private static final int NULLPERFORM_RULE = 2;
	private static final int INDENTATION_RULE = 3;
	private static final int NOERRORCHECK_RULE = 4;
	private static final int UNREFERENCEDSECTION_RULE = 5;
	private Map<String, Integer> unreferencedSectionNames = null;
	private static final String COBOL_SINGLEQUOTES_STRING_CHARACTER = "'"; //$NON-NLS-1$
	private static final String COBOL_DOUBLEQUOTES_STRING_CHARACTER = "\""; //$NON-NLS-1$
	private boolean applyNullPerform = false;
	private boolean applyUnreferencedSection = false;
	private boolean applyGOTO = false;
	private boolean applyNoErrorCheck = false;
	private boolean applyIndentation = false;
	/**
	 * AREA_A_COLUMN and AREA_B_COLUMN are zero-based indices. Index 6 is the indicator, so index
	 * 7 is where area A begins and index 11 is the first column of area B.
	 */
	private static final int AREA_A_COLUMN = 7;
	private static final int AREA_B_COLUMN = 10;

	/**
	 * Constructor
	 */
	public COBOLRulesEngine() {
		this.errorData = new HashMap<Integer, List<Integer>>();
		this.unreferencedSectionNames = new HashMap<String, Integer>();
	}

	/**
	 * Returns the live map, not a copy, so callers see later additions.
	 */
	public Map<Integer, List<Integer>> getErrorData() {
		return this.errorData;
	}

	public COBOLEditor getEditor() {
		return editor;
	}

	/**
	 * Initialization of required member variables <br>
	 * Gets COBOL rules from preferences page <br>
	 * Fetches the complete document from the Editor <br>
	 * Process the document <br>
	 */
	public void beginRulesEngine() {
		// These flags start false and are only ever set to true here, never reset.
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		// Copy all the selected rules from the preference store. A rule
		// is applied unless its value is "0"
		if (store.getString(ConfigureCOBOLRulesConstants.NULLPERFORMRULE).isEmpty()
				|| !(store.getString(ConfigureCOBOLRulesConstants.NULLPERFORMRULE).equals("0"))) { //$NON-NLS-N$ //$NON-NLS-N$
			applyNullPerform = true;
		}

		if (store.getString(ConfigureCOBOLRulesConstants.UNREFERENCEDSECTIONRULE).isEmpty()
				|| !(store.getString(ConfigureCOBOLRulesConstants.UNREFERENCEDSECTIONRULE).equals("0"))) { //$NON-NLS-N$ //$NON-NLS-N$
			applyUnreferencedSection = true;
		}

		if (store.getString(ConfigureCOBOLRulesConstants.DISCOURAGED_GOTORULE).isEmpty()
				|| !(store.getString(ConfigureCOBOLRulesConstants.DISCOURAGED_GOTORULE).equals("0"))) { //$NON-NLS-N$ //$NON-NLS-N$
			applyGOTO = true;
		}

		if (store.getString(ConfigureCOBOLRulesConstants.NOERRORCHECKRULE).isEmpty()
				|| !(store.getString(ConfigureCOBOLRulesConstants.NOERRORCHECKRULE).equals("0"))) { //$NON-NLS-N$ //$NON-NLS-N$
			applyNoErrorCheck = true;
		}

		if (store.getString(ConfigureCOBOLRulesConstants.INDENTATIONRULE).isEmpty()
				|| !(store.getString(ConfigureCOBOLRulesConstants.INDENTATIONRULE).equals("0"))) { //$NON-NLS-N$ //$NON-NLS-N$
			if (store.getString("Indent Spaces").isEmpty()) { //$NON-NLS-N$
				indentSpaces = Integer.parseInt("1"); //$NON-NLS-N$
			} else {
				// A value that is not a decimal integer makes Integer.parseInt throw
				// NumberFormatException, which this method does not catch.
				indentSpaces = Integer.parseInt(store.getString("Indent Spaces")); //$NON-NLS-N$
			}
			applyIndentation = true;
		}

		// Get the complete text from within the current Editor
		IDocument document = getDocument();

		// Null when there is no active page or the active editor is not a COBOLEditor.
		if (document == null) {
			OS2200CorePlugin.logger.error("Document is null"); //$NON-NLS-N$
			MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.getString("msg.error"), //$NON-NLS-1$
					Messages.getString("COBOLErrorsView.errorinDisplay")); //$NON-NLS-N$
			return;
		}

		// This must run before the two rules below. It sets procedureElement, which the duplicate
		// rule walks, and it removes performed names from unreferencedSectionNames, whose
		// remainder the unreferenced-section rule reports.
		processDocument(document);

		if (store.getString(ConfigureCOBOLRulesConstants.DUPLICATESRULE).isEmpty()
				|| !(store.getString(ConfigureCOBOLRulesConstants.DUPLICATESRULE).equals("0"))) { //$NON-NLS-N$ //$NON-NLS-N$
			applyDuplicateNamesRule();
		}

		if (store.getString(ConfigureCOBOLRulesConstants.UNREFERENCEDSECTIONRULE).isEmpty()
				|| !(store.getString(ConfigureCOBOLRulesConstants.UNREFERENCEDSECTIONRULE).equals("0"))) { //$NON-NLS-N$ //$NON-NLS-N$
			applyUnreferencedSectionRule();
		}
	}

	private IDocument getDocument() {
		IDocument document = null;
		IEditorPart editorPart = null;

		// Get an handle to the currently active Editor
		IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		if (workbenchPage != null) {
			editorPart = workbenchPage.getActiveEditor();
			if (editorPart == null) {
				OS2200CorePlugin.logger.error("Editorpart is null"); //$NON-NLS-N$
				return null;
			}
			try {
				// editor and styText are set only for a COBOLEditor. errorsObject keeps its
				// previous value for input types not listed below.
				if (editorPart instanceof COBOLEditor) {
					// initialize the global COBOLEditor object
					editor = (COBOLEditor) editorPart;
					// initialize the global StyledText object
					styText = editor.getCurrentSourceViewer().getTextWidget();
					// Get the document within the current Editor
					document = editor.getDocumentProvider().getDocument(editorPart.getEditorInput());
				}

				// Fetch the input from the current Editor
				IEditorInput input = editorPart.getEditorInput();

				IFile file = null;
				if (input instanceof FileEditorInput) {
					IFileEditorInput fileEditor = (IFileEditorInput) input;
					file = fileEditor.getFile();
					errorsObject = new COBOLErrorsObject(editorPart, input, file,
							COBOLErrorsView.OpenEditorTypes.LinkedToProject);
				} else if (input instanceof OS2200FileEditorInput) {
					OS2200FileEditorInput os2200FEI = (OS2200FileEditorInput) input;
					errorsObject = new COBOLErrorsObject(editorPart, os2200FEI, os2200FEI.getFile(),
							COBOLErrorsView.OpenEditorTypes.LinkedToOFCS);
				} else if (input instanceof FileStoreEditorInput) {
					FileStoreEditorInput fileStoreInput = (FileStoreEditorInput) input;
					URI uri = fileStoreInput.getURI();
					File fileStore = new File(uri.getPath());
					errorsObject = new COBOLErrorsObject(editorPart, input, fileStore,
							COBOLErrorsView.OpenEditorTypes.LocalFile);
				}
			} catch (Exception e) {
				OS2200CorePlugin.logger.error(e.getMessage(), e);
			}
		}
		return document;
	}

	/**
	 * Parse the document to get each line <br>
	 * Remove the spaces at the end of a single line <br>
	 * Concatenate each line until the line ends with a '.' (period) <br>
	 * 
	 * @param document
	 */
	private void processDocument(IDocument document) {
		if (editor != null) {
			cobolParser = new COBOLParser();
			cobolParser.initialize();
			cobolParser.parseDocument(document);
			sourceMetaData = new HashMap<Integer, Element>();
			sourceMetaData = cobolParser.getElementLineMap();
			values = sourceMetaData.values();
			Iterator<Element> valIter = values.iterator();
			Element element = null;
			while (valIter.hasNext()) {
				element = valIter.next();
				// An element of block type 2 is taken as the procedure element. HashMap values
				// come in no set order, so if several have this type, the last one iterated wins.
				if (element.getBlockType() == 2) {
					this.procedureLineNumber = element.getLineNumber();
					this.procedureElement = element;
				}
				// Block type 4 elements directly under it start out as unreferenced, and PERFORM
				// sentences remove them later. Entries are keyed by name, so a repeated name keeps
				// only one line.
				if (element.getBlockType() == 4 && element.getParent().getBlockType() == 2
						&& isValidLine(styText.getLine(element.getLineNumber()))) {
					unreferencedSectionNames.put(element.getData(), element.getLineNumber());
				}
			}

			int numberOflines = document.getNumberOfLines();
			// Get each line from the complete document
			String line = null;
			// Scanning starts after the procedure line; when no such element exists,
			// procedureLineNumber stays 0 and line 0 is skipped.
			for (int i = this.procedureLineNumber + 1; i < numberOflines; i++) {
				try {
					// Upper-casing here lets the rules match keywords with case-sensitive contains
					// and equals.
					line = styText.getLine(i).toUpperCase();
					// Remove the spaces at the end of each line
					line = editor.trimSpacesAtEnd(line);
					// Add a newline character at the end of each line
					line += LINE_TERMINATING_CHARACTER;
					// Once a sentence has started, every following line is appended, comment lines
					// included, so line i of the split sentence is always document line beginLine
					// + i. The rules rely on this mapping to report document lines.
					if (!this.sentence.isEmpty() || isValidLine(line)) {
						if (this.sentence.isEmpty()) {
							this.beginLine = i;
							sentence = line;
						} else {
							sentence += line;
						}

						// end of the sentence
						if (line.endsWith(SENTENCE_TERMINATING_CHARACTER)) {
							processSentence(document);
							sentence = "";
						}
					}
				} catch (Exception e) {
					OS2200CorePlugin.logger.error(e.getMessage(), e);
					sentence = "";
				}
			}
		} else {
			OS2200CorePlugin.logger.error("Editor is null"); //$NON-NLS-N$ //$NON-NLS-N$
		}
	}

	/**
	 * The sentence obtained from parsing the document will be parsed to see which kind of rule to be applied <br>
	 * 
	 * @param document
	 */
	private void processSentence(IDocument document) {
		boolean containsDatabaseKeyword = false;

		if (sentence.contains("PERFORM ")) { //$NON-NLS-N$
			if (applyNullPerform) {
				applyNullPerformRule(document);
			}
			if (applyUnreferencedSection) {
				// check if the string contains PERFORM word within quotes
				if (!isKeyWordWithinString("PERFORM ")) { //$NON-NLS-N$
					prepareForUnreferencedSectionRule();
				}
			}
		}

		if (applyGOTO) {
			if (sentence.contains("GO ") && sentence.contains(" TO")) { //$NON-NLS-N$ //$NON-NLS-N$
				applyDiscouragedGoToRule();
			}
		}

		if (applyNoErrorCheck) {
			String keyWordMatched = null;
			// iterate database keywords and search in the sentence
			for (String keyWord : DATABASE_KEYWORDS) {
				if (sentence.contains(keyWord)) {
					containsDatabaseKeyword = true;
					keyWordMatched = keyWord;
					break;
				}
			}
			if (containsDatabaseKeyword) {
				applyNoErrorCheckRule(keyWordMatched);
			}
		}

		if (applyIndentation) {
			if (sentence.contains(IF)) {
				applyIndentationRule();
			}
		}
	}

	/**
	 * Flags PERFORM statements whose target paragraph or section has no statements <br>
	 * 
	 * @param document
	 */
	private void applyNullPerformRule(IDocument document) {
		String[] lines = sentence.split(NEWLINE);
		// for each line
		for (int i = 0; i < lines.length; i++) {
			if (isValidLine(lines[i])) {
				String[] words = lines[i].split(SPACES);
				String keyWord = null;
				if (words.length >= 2) {
					for (int j = 0; j < words.length - 1; j++) {
						// PERFORM VARYING loops are skipped
						if (words[j].equals("PERFORM") && !words[j + 1].equals("VARYING")) { //$NON-NLS-N$ //$NON-NLS-N$
							// The word after PERFORM is the target, and every period is stripped
							// so that "PARA-A." matches PARA-A.
							keyWord = words[j + 1];
							if (keyWord.endsWith(".")) { //$NON-NLS-N$
								keyWord = keyWord.replace(".", ""); //$NON-NLS-N$ //$NON-NLS-N$
							}
							Iterator<Element> valuesIterator = values.iterator();
							boolean lineProcessed = false;
							while (valuesIterator.hasNext()) {
								Element elementObj = valuesIterator.next();
								if (elementObj.getData().equalsIgnoreCase(keyWord)) {
									// match found
									int lineNumber = elementObj.getLineNumber();
									int numberOflines = document.getNumberOfLines();
									// Get each line from the complete document
									String line = null;
									int k = lineNumber + 1;
									for (; k < numberOflines; k++) {
										line = styText.getLine(k).toUpperCase();
										// Remove the spaces at the end of each line
										line = editor.trimSpacesAtEnd(line);
										// Add a newline character at the end of each line
										line += LINE_TERMINATING_CHARACTER;
										if (!isValidLine(line)) {
											// Blank and comment lines are skipped, except the last
											// line of the document, which is still judged so the
											// scan ends with a decision there.
											if ((k + 1) != numberOflines) {
												continue;
											}
										}

										// The scan starts just after the indicator. A line
										// indented by 11 spaces has its first identifier character
										// at index 11, past AREA_B_COLUMN, so the target counts as
										// having a body.
										int l = AREA_A_COLUMN;
										for (; l < line.length(); l++) {
											if (Character.isJavaIdentifierPart(line.charAt(l))) {
												break;
											}
										}
										// the next line starts in area B, so the target has a body
										if (l > AREA_B_COLUMN) {
											lineProcessed = true;
											break;
										}

										// The next code line starts in area A. The PERFORM line is
										// reported when the target has block type 5, when that
										// line holds SECTION, or when it is the last document
										// line; otherwise scanning moves on.
										if (elementObj.getBlockType() == 5 || line.contains("SECTION") || ((k + 1) == numberOflines)) { //$NON-NLS-N$
											addToMap(NULLPERFORM_RULE, this.beginLine + i);
											lineProcessed = true;
											break;
										}
									}
								}
								// Only the first element of that name that reaches a decision is
								// used.
								if (lineProcessed) {
									break;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Flags lines with a GO TO statement that does not follow ON ERROR or AT END <br>
	 */
	private void applyDiscouragedGoToRule() {
		String[] lines = sentence.split(NEWLINE);
		for (int i = 0; i < lines.length; i++) {
			String[] words = lines[i].split(SPACES);
			boolean validGoTo = false;
			boolean containsGoTo = false;
			if (words.length >= 2 && isValidLine(lines[i])) {
				for (int j = 0; j < words.length - 1; j++) {
					if (words[j].equalsIgnoreCase("GO") && words[j + 1].equalsIgnoreCase("TO")) { //$NON-NLS-N$ //$NON-NLS-N$
						containsGoTo = true;
						// A GO TO among the first two words has no room for a preceding ON ERROR
						// or AT END, so the line is flagged.
						if (j - 2 < 0) {
							break;
						}
						if (words[j - 2].equalsIgnoreCase("ON") && words[j - 1].equalsIgnoreCase("ERROR") //$NON-NLS-N$ //$NON-NLS-N$
								|| words[j - 2].equalsIgnoreCase("AT") && words[j - 1].equalsIgnoreCase("END")) { //$NON-NLS-N$ //$NON-NLS-N$
							validGoTo = true;
						}
					}
				}
				// A line is cleared when any GO TO on it follows ON ERROR or AT END.
				if (containsGoTo && !validGoTo) {
					addToMap(DISCOURAGED_GOTO_RULE, this.beginLine + i);
				}
			}
		}
	}

	/**
	 * Removes all the sections that are the target of a 'PERFORM' statement <br>
	 */
	private void prepareForUnreferencedSectionRule() {

		String[] lines = sentence.split(NEWLINE);
		for (int k = 0; k < lines.length; k++) {
			if (isValidLine(lines[k])) {
				String[] words = lines[k].split(SPACES);
				String keyWord = null;
				if (words.length >= 2) {
					for (int i = 0; i < words.length - 1; i++) {
						// PERFORM VARYING loops are skipped
						if (words[i].equals("PERFORM") && !words[i + 1].equals("VARYING")) { //$NON-NLS-N$ //$NON-NLS-N$
							keyWord = words[i + 1];
							if (keyWord.endsWith(".")) { //$NON-NLS-N$
								keyWord = keyWord.replace(".", ""); //$NON-NLS-N$ //$NON-NLS-N$
							}
							Iterator<Element> valuesIterator = values.iterator();
							while (valuesIterator.hasNext()) {
								Element elementObj = valuesIterator.next();
								if (elementObj.getData().equalsIgnoreCase(keyWord)) {
									if (elementObj.getBlockType() == 4) {
										// Removal uses the element's own name, so a PERFORM
										// matches a section regardless of case. Only block type 4
										// elements are removed.
										unreferencedSectionNames.remove(elementObj.getData());
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reports every section of the procedure division that no PERFORM references <br>
	 */
	private void applyUnreferencedSectionRule() {
		Iterator<Map.Entry<String, Integer>> entries = unreferencedSectionNames.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, Integer> entry = entries.next();
			// This runs after all sentences are processed, so what remains was never named after
			// PERFORM. Report order follows HashMap iteration and is unspecified.
			addToMap(UNREFERENCEDSECTION_RULE, entry.getValue());
		}
	}

	/**
	 * <br> Checks the presence of 'On error' statement <br>
	 * 
	 * @param keyWordMatched
	 */
	private void applyNoErrorCheckRule(String keyWordMatched) {
		// check if the string contains keyword within quotes
		if (isKeyWordWithinString(keyWordMatched)) {
			return;
		}

		String[] lines = sentence.split(NEWLINE);
		boolean errorCheck = false;
		boolean validKeyWordLine = false;
		int keyWordLineNum = 0;
		for (int l = 0; l < lines.length; l++) {
			if (lines[l].contains(keyWordMatched) && isValidLine(lines[l])) {
				validKeyWordLine = true;
				keyWordLineNum = l;
				// ON ERROR may appear on the keyword line or on any later valid line of the
				// sentence. Only the first valid line holding the keyword is checked and reported.
				for (int k = l; k < lines.length; k++) {
					if (isValidLine(lines[k])) {
						String[] words = lines[k].split(SPACES);
						for (int i = 0; i < words.length - 1; i++) {
							if (words[i].equalsIgnoreCase("ON") && words[i + 1].equalsIgnoreCase("ERROR")) { //$NON-NLS-N$ //$NON-NLS-N$
								errorCheck = true;
								break;
							}
						}
						if (errorCheck) {
							break;
						}
					}
				}
				break;
			}
		}
		if (!errorCheck && validKeyWordLine) {
			addToMap(NOERRORCHECK_RULE, this.beginLine + keyWordLineNum);
		}
	}

	/**
	 * <br> Checks if keyword occurs within quotes <br>
	 * 
	 * @param keyWordMatched
	 */
	private boolean isKeyWordWithinString(String keyWordMatched) {
		String quotes = null;
		if (sentence.contains(COBOL_DOUBLEQUOTES_STRING_CHARACTER)) {
			quotes = COBOL_DOUBLEQUOTES_STRING_CHARACTER;
		} else if (sentence.contains(COBOL_SINGLEQUOTES_STRING_CHARACTER)) {
			quotes = COBOL_SINGLEQUOTES_STRING_CHARACTER;
		}

		// Double quotes take precedence when both kinds occur. The keyword counts as quoted when
		// its first occurrence lies between the first and last quote; in DISPLAY "A" FETCH "B" the
		// FETCH is treated as quoted.
		if (quotes != null && sentence.indexOf(quotes) < sentence.indexOf(keyWordMatched)
				&& sentence.indexOf(keyWordMatched) < sentence.lastIndexOf(quotes)) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a tree of the IF / ELSE / END-IF statements of the sentence and checks their indentation <br>
	 */
	private void applyIndentationRule() {

		String[] lines = sentence.split(NEWLINE);
		int startLineOfIf = -1;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].contains(IF) && isValidLine(lines[i])) {
				startLineOfIf = i;
				break;
			}
		}
		if (startLineOfIf == -1) {
			return;
		}
		ArrayList<COBOLStatements> statementTree = new ArrayList<COBOLStatements>();
		COBOLStatements currentStatement = null;
		COBOLStatements currentIfElseObject = null;
		/*
		 * While there are more lines in the current statement (from start of IF to end of IF)
		 */
		for (int i = startLineOfIf; i < lines.length; i++) {

			currentStatement = new COBOLStatements();
			currentStatement.setLineNumber(this.beginLine + i);
			currentStatement.setData(lines[i]);
			// The IF test comes first, so a line such as ELSE IF is classified as a nested IF.
			if (lines[i].contains(IF)) {
				currentStatement.setStatementType(1); // IF
				if (currentIfElseObject == null) {
					currentIfElseObject = currentStatement;
					// Only the outermost IF goes into statementTree; nested statements are reached
					// through its children.
					statementTree.add(currentStatement);
				} else {
					currentStatement.setParent(currentIfElseObject);
					currentIfElseObject.addChildElement(currentStatement);
					currentIfElseObject = currentStatement;
				}

			} else if (lines[i].contains(ELSE)) {
				currentStatement.setStatementType(2); // ELSE
				// A second ELSE climbs two levels, past the earlier ELSE and its IF, and attaches
				// to the enclosing statement.
				if (currentIfElseObject.getStatementType() == 2) {
					try {
						currentIfElseObject = currentIfElseObject.getParent().getParent();
					} catch (Exception e) {
						OS2200CorePlugin.logger.debug(e.getMessage(), e);
						break;
					}
					currentStatement.setParent(currentIfElseObject); // ELSE's parent is still IF
					currentIfElseObject.addChildElement(currentStatement);
					currentIfElseObject = currentStatement;
				} else {
					currentIfElseObject.addChildElement(currentStatement);
					currentStatement.setParent(currentIfElseObject);
					currentIfElseObject = currentStatement;
				}
			} else if (lines[i].contains(ENDIF)) {
				currentStatement.setStatementType(3); // END-IF
				COBOLStatements parentStatement = currentIfElseObject;
				// The body and the END-IF that follow an ELSE hang from the IF that owns it.
				if (currentIfElseObject.getStatementType() == 2) {
					parentStatement = currentIfElseObject.getParent();
				}
				currentStatement.setParent(parentStatement);
				parentStatement.addChildElement(currentStatement);
				currentIfElseObject = parentStatement.getParent();
				// A null parent means the outermost IF is closed, so the rest of the sentence is
				// not checked.
				if (currentIfElseObject == null) {
					break;
				}
			} else {
				if (currentIfElseObject == null) {
					break;
				}
				currentStatement.setStatementType(5); // Others (like MOVE, STRING etc.)
				COBOLStatements parentStatement = currentIfElseObject;
				if (currentIfElseObject.getStatementType() == 2) {
					parentStatement = currentIfElseObject.getParent();
				}
				currentStatement.setParent(parentStatement); // MOVE,STRING etc. have same parent as IF
				parentStatement.addChildElement(currentStatement);
			}

		}
		// Do indentation checks for each edge/branch of statement tree
		for (int i = 0; i < statementTree.size(); i++) {
			COBOLStatements obj = statementTree.get(i);
			String line = obj.getData();
			int indexDifference;
			if (line.contains(IF)) {
				String[] words = line.split(SPACES);
				for (int j = 0; j < words.length; j++) {
					if (words[j].equalsIgnoreCase("IF")) { //$NON-NLS-N$
						// The gap between IF and the next word must equal indentSpaces. With
						// indentSpaces 1, "IF A" gives 3 - 0 - 2 = 1. A top-level mismatch is
						// reported at the IF's document line.
						indexDifference = line.indexOf(words[j + 1]) - line.indexOf(IF);
						if (indexDifference - 2 != this.indentSpaces) {
							addToMap(INDENTATION_RULE, startLineOfIf + this.beginLine);
							break;
						}
					}
				}
			}
			findIndentationIssues(obj); // Function for doing the necessary indentation checks
		}
	}

	/**
	 * Checks the indentation of the children of a statement, recursively <br>
	 * 
	 * @param parent
	 */
	private void findIndentationIssues(COBOLStatements parent) {

		ArrayList<COBOLStatements> children = parent.getChildElements();
		int indexDifference;
		int indexOfIf = 0;
		if (children.size() != 0) {
			if (parent.getData().contains(IF)) {
				indexOfIf = parent.getData().indexOf(IF);
			} else if (parent.getParent().getData().contains(IF)) {
				indexOfIf = parent.getParent().getData().indexOf(IF);
			} else {
				return;
			}
		}
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i).getData().contains(ELSE)) {
				// ELSE and END-IF must start in the same column as their IF.
				if (!(indexOfIf == children.get(i).getData().indexOf(ELSE))) {
					addToMap(INDENTATION_RULE, children.get(i).getLineNumber());
				} else {
					if (children.get(i).getData().contains(IF)) {
						checkIndentSpacesforIF(children.get(i));
					}
				}
			} else if (children.get(i).getData().contains(ENDIF)) {
				if (!(indexOfIf == children.get(i).getData().indexOf(ENDIF))) {
					addToMap(INDENTATION_RULE, children.get(i).getLineNumber());
				}
			} else {
				if (isValidLine(children.get(i).getData())) {
					// Other statements must start at least indentSpaces past the end of IF. With
					// IF at index 11 and indentSpaces 1, the first word must be at index 14 or
					// later; deeper indentation is accepted.
					indexDifference = indexOfIf + this.indentSpaces + 2;
					if (indexDifference > findColumn(children.get(i).getData())) {
						addToMap(INDENTATION_RULE, children.get(i).getLineNumber());
					} else if (children.get(i).getData().contains(IF)) {
						checkIndentSpacesforIF(children.get(i));
					}
				}
			}

			findIndentationIssues(children.get(i));

		}

	}

	/**
	 * Checks the spaces between IF and the following word <br>
	 * 
	 * @param child
	 */
	private void checkIndentSpacesforIF(COBOLStatements child) {
		int indexDifference;
		String[] words = child.getData().split(SPACES);
		for (int j = 0; j < words.length; j++) {
			if (words[j].equalsIgnoreCase("IF")) { //$NON-NLS-N$
				indexDifference = child.getData().indexOf(words[j + 1]) - child.getData().indexOf(IF);
				if (indexDifference - 2 != this.indentSpaces) {
					addToMap(INDENTATION_RULE, child.getLineNumber());
					break;
				}

			}
		}
	}

	/**
	 * Returns the column of the first word of a line <br> For a line that is not valid returns 0
	 * 
	 * 
	 * @param line
	 */
	private int findColumn(String line) {
		boolean validLine = isValidLine(line);
		if (!validLine) {
			return 0;
		}

		// A line holding IF is measured at the IF, not at its first word.
		if (line.contains(IF)) {
			return line.indexOf(IF);
		}

		int indexOfFirstWordofLine = AREA_A_COLUMN;

		while (indexOfFirstWordofLine < line.length()
				&& !Character.isJavaIdentifierPart(line.charAt(indexOfFirstWordofLine))) {
			indexOfFirstWordofLine++;
		}
		return indexOfFirstWordofLine;
	}

	/**
	 * Checks for the Validity of the line <br>
	 * 
	 * @param line
	 */
	private boolean isValidLine(String line) {
		// Indices 0 to 5 hold the sequence area and index 6 the indicator, so a line that does not
		// reach the indicator has no code.
		if (line.length() <= 6) {
			return false;
		}

		if (line.charAt(6) == COMMENT_CHAR) {
			return false;
		}

		// Only a blank, '-' or 'D' indicator makes a code line.
		if ((line.charAt(6) != 'D') && (line.charAt(6) != ' ') && (line.charAt(6) != '-')) {
			return false;
		}
		return true;
	}

	/**
	 * <br> Checks if the elements in the document contains duplicates in the procedure division <br>
	 */
	public void applyDuplicateNamesRule() {
		/*
		 * If there is no procedure division in the document, the procedure element will be null, so return.
		 */
		if (this.procedureElement == null) {
			return;
		}

		// Holds the paragraph and the section names
		Set<String> elementSet = new HashSet<String>();
		processElement(this.procedureElement, elementSet);
	}

	/**
	 * <br> Get the child element under the procedure division <br>
	 * 
	 * @param startElement
	 */
	private void processElement(Element startElement, Set<String> elementSet) {
		Element eachElement = null;
		ArrayList<Element> childElementList = startElement.getChildElements();
		String name = null;

		for (int i = 0; i < childElementList.size(); i++) {
			eachElement = childElementList.get(i);
			name = eachElement.getData();
			// The set spans the whole tree under the procedure element, so a repeated name is
			// flagged at its later occurrences, not its first. All children of a node are checked
			// before descending, which decides which occurrence counts as first. Names compare
			// case-sensitively.
			if (!elementSet.add(name)) {// Duplicate found
				addToMap(DUPLICATES_RULE, eachElement.getLineNumber());
			}
		}
		for (int i = 0; i < childElementList.size(); i++) {
			processElement(childElementList.get(i), elementSet);
		}
	}

	/**
	 * <br> Called by all the rules to map the rule with the corresponding line number <br>
	 * 
	 * @param rule
	 * @param lineNum
	 */
	private void addToMap(int rule, int lineNum) {
		try {
			if (errorData != null) {
				List<Integer> lineNumbers = errorData.get(rule);
				// The list for a rule is created on its first report. A line can appear more than
				// once when a rule fires twice on it.
				if (lineNumbers == null) {
					List<Integer> lineNumList = new ArrayList<Integer>();
					lineNumList.add(lineNum);
					errorData.put(rule, lineNumList);
				} else {
					lineNumbers.add(lineNum);

				}
			}
		} catch (Exception e) {
			OS2200CorePlugin.logger.error(e.getMessage(), e);
		}
	}

	public COBOLErrorsObject getCOBOLErrorsObject() {
		return errorsObject;
	}

	public void dispose() {
		// Nulling the parser makes a second dispose call do nothing.
		if (cobolParser != null) {
			cobolParser.dispose();
			cobolParser = null;
		}
	}

}
