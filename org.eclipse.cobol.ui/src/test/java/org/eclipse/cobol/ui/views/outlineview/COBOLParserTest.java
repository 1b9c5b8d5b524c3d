package org.eclipse.cobol.ui.views.outlineview;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.jface.text.Document;
import org.junit.Test;

/**
 * The structure the COBOL rules walk: divisions, their sections, the procedure division's
 * paragraphs, each by the line of a header in area A; comment lines, area B and DECLARATIVES are
 * no headers.
 */
public class COBOLParserTest {

	@Test
	public void headersInAreaAMakeTheTree() {
		COBOLParser parser = new COBOLParser();
		parser.initialize();
		parser.parseDocument(new Document(String.join("\n", //
				"000100 IDENTIFICATION DIVISION.", //
				"       PROGRAM-ID. P.", //
				"       DATA DIVISION.", //
				"       FILE SECTION.", //
				"       PROCEDURE DIVISION.", //
				"       DECLARATIVES.", //
				"       ERR SECTION.", //
				"           USE AFTER ERROR PROCEDURE ON F.", //
				"       END DECLARATIVES.", //
				"       MAIN SECTION 50.", //
				"      *OLD SECTION.", //
				"        STEP-1.", //
				"            EXIT.", //
				"       STEP-2. DISPLAY 'A'.")));
		List<String> tree = new ArrayList<String>();
		for (Element e : new TreeMap<Integer, Element>(parser.getElementLineMap()).values()) {
			tree.add(e.getLineNumber() + " " + e.getBlockType() + " " + e.getData() + " in "
					+ (e.getParent() == null ? "-" : e.getParent().getData()) + " " + e.getChildElements().size());
		}
		assertEquals(List.of("0 1 IDENTIFICATION in - 0", "2 1 DATA in - 1", "3 4 FILE in DATA 0",
				"4 2 PROCEDURE in - 2", "6 4 ERR in PROCEDURE 0", "9 4 MAIN in PROCEDURE 2", "11 5 STEP-1 in MAIN 0",
				"13 5 STEP-2 in MAIN 0"), tree);
		parser.dispose();
	}
}
