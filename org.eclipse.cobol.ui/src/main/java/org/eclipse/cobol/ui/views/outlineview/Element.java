package org.eclipse.cobol.ui.views.outlineview;

import java.util.ArrayList;

/**
 * One node of the structure of a COBOL source: a division, a section or a paragraph, with the
 * zero-based document line of its header. The block types are those of {@link COBOLParser}.
 */
public class Element {

	private final int blockType;
	private final int lineNumber;
	private final String data;
	private final Element parent;
	private final ArrayList<Element> childElements = new ArrayList<Element>();

	Element(int blockType, int lineNumber, String data, Element parent) {
		this.blockType = blockType;
		this.lineNumber = lineNumber;
		this.data = data;
		this.parent = parent;
		if (parent != null) {
			parent.childElements.add(this);
		}
	}

	public int getBlockType() {
		return blockType;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	/** The name of the division, section or paragraph, as written. */
	public String getData() {
		return data;
	}

	/** The enclosing element; null for a division. */
	public Element getParent() {
		return parent;
	}

	public ArrayList<Element> getChildElements() {
		return childElements;
	}
}
