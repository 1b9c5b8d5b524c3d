package org.eclipse.cobol.ui.editor;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.TextEditor;

/**
 * The text editor for COBOL sources.
 */
public class COBOLEditor extends TextEditor {

	public static final String ID = "org.eclipse.cobol.ui.editor.COBOLEditor"; //$NON-NLS-1$

	/**
	 * The source viewer of the editor, for those who read the text as the editor shows it.
	 */
	public ISourceViewer getCurrentSourceViewer() {
		return getSourceViewer();
	}

	/**
	 * Removes the white space at the end of a line.
	 */
	public String trimSpacesAtEnd(String line) {
		int end = line.length();
		while (end > 0 && Character.isWhitespace(line.charAt(end - 1))) {
			end--;
		}
		return line.substring(0, end);
	}
}
