package org.eclipse.cobol.ui.views.outlineview;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * Reads the structure of a fixed-format COBOL source: the divisions, the sections under them and
 * the paragraphs of the procedure division, each found by a header that starts in area A.
 */
public class COBOLParser {

	/** Block types of the elements. */
	private static final int DIVISION = 1;
	private static final int PROCEDURE_DIVISION = 2;
	private static final int SECTION = 4;
	private static final int PARAGRAPH = 5;

	/** Columns 1 to 6 hold the sequence number, 7 the indicator; area A is 8 to 11, area B 12 to 72. */
	private static final int INDICATOR_COLUMN = 6;
	private static final int AREA_A_COLUMN = 7;
	private static final int AREA_B_COLUMN = 11;
	private static final int END_COLUMN = 72;

	private static final Pattern DIVISION_HEADER = Pattern.compile("([\\w-]+)\\s+DIVISION\\b.*", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
	private static final Pattern SECTION_HEADER = Pattern.compile("([\\w-]+)\\s+SECTION\\b.*", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
	private static final Pattern PARAGRAPH_HEADER = Pattern.compile("([\\w-]+)\\s*\\..*"); //$NON-NLS-1$

	private HashMap<Integer, Element> elementLineMap = null;

	public void initialize() {
		elementLineMap = new HashMap<Integer, Element>();
	}

	/**
	 * Fills the line map with an element for each division, section and paragraph header of the
	 * document.
	 */
	public void parseDocument(IDocument document) {
		Element division = null;
		Element section = null;
		for (int i = 0; i < document.getNumberOfLines(); i++) {
			String line;
			try {
				line = document.get(document.getLineOffset(i), document.getLineLength(i));
			} catch (BadLocationException e) {
				break;
			}
			line = line.replaceAll("[\\r\\n]+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
			if (line.length() <= AREA_A_COLUMN || " -D".indexOf(line.charAt(INDICATOR_COLUMN)) < 0) { //$NON-NLS-1$
				continue;
			}
			String area = line.substring(AREA_A_COLUMN, Math.min(line.length(), END_COLUMN));
			String code = area.trim();
			// a header starts in area A
			if (code.isEmpty() || area.indexOf(code) >= AREA_B_COLUMN - AREA_A_COLUMN) {
				continue;
			}
			Matcher m;
			if ((m = DIVISION_HEADER.matcher(code)).matches()) {
				boolean procedure = m.group(1).equalsIgnoreCase("PROCEDURE"); //$NON-NLS-1$
				division = add(procedure ? PROCEDURE_DIVISION : DIVISION, i, m.group(1), null);
				section = null;
			} else if (division != null && (m = SECTION_HEADER.matcher(code)).matches()) {
				section = add(SECTION, i, m.group(1), division);
			} else if (division != null && division.getBlockType() == PROCEDURE_DIVISION
					&& (m = PARAGRAPH_HEADER.matcher(code)).matches()
					&& !m.group(1).equalsIgnoreCase("DECLARATIVES")) { //$NON-NLS-1$
				add(PARAGRAPH, i, m.group(1), section != null ? section : division);
			}
		}
	}

	private Element add(int blockType, int line, String name, Element parent) {
		Element element = new Element(blockType, line, name, parent);
		elementLineMap.put(line, element);
		return element;
	}

	/** The elements by the zero-based line of their header. */
	public HashMap<Integer, Element> getElementLineMap() {
		return elementLineMap;
	}

	public void dispose() {
		elementLineMap = null;
	}
}
