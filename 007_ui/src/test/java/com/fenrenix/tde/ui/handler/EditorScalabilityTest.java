/*
 * Drives the editor scalability command through ModalShells, types two factors into its dialog,
 * presses OK and then reads the preference store. The list that enter returns is shaped by the
 * order of its adds: first the values the dialog showed on open, then whether the shell stayed
 * open (inserted at index 1), then the messages that the OK press raised. resetPreferences puts
 * both keys back to their defaults after each test, so every test starts from the same values.
 */
package com.fenrenix.tde.ui.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrenix.tde.ui.ModalShells;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

/**
 * Editor Scalability: its dialog shows FREE_MEM_FACTOR and FILE_SIZE_FACTOR, refuses a value out of
 * 10-30 or 6-20 and stores values in range.
 */
public class EditorScalabilityTest {

	private final IPreferenceStore store = PlatformUI.getPreferenceStore();

	@After
	public void resetPreferences() {
		store.setToDefault("FREE_MEM_FACTOR");
		store.setToDefault("FILE_SIZE_FACTOR");
	}

	/**
	 * Opens the dialog by its command, types the two values and presses OK.
	 * 
	 * @return the values the dialog showed, whether it stayed open, then the messages it gave
	 */
	private List<String> enter(final String memFactor, final String fileSizeFactor) {
		final List<String> result = new ArrayList<String>();
		List<String> shells = ModalShells.command("com.fenrenix.tde.ui.commands.editorScalability", shell -> {
			List<Text> texts = texts(shell);
			result.add(texts.get(0).getText() + "," + texts.get(1).getText());
			texts.get(0).setText(memFactor);
			texts.get(1).setText(fileSizeFactor);
			// okPressed runs inside ModalShells.run. The list it returns is added after the shown
			// values, and the tests read it from index 2 on as the messages that the press raised.
			result.addAll(ModalShells.run(() -> ((ConfigureEditorScalabilityDialog) shell.getData()).okPressed(), ModalShells.CLOSE));
			// The flag is inserted at index 1, between the shown values and the messages. "true"
			// means the dialog refused OK and stayed open.
			result.add(1, String.valueOf(!shell.isDisposed()));
			// A dialog still open is closed here so the command can return; the caller then
			// expects exactly one shell in all.
			if (!shell.isDisposed()) {
				shell.close();
			}
		});
		assertEquals(1, shells.size());
		return result;
	}

	/**
	 * Collects Text widgets depth-first in child order. Index 0 and index 1 are therefore the
	 * first two Text fields of the dialog, which enter takes as the memory factor and the file
	 * size factor.
	 */
	private static List<Text> texts(Control c) {
		List<Text> texts = new ArrayList<Text>();
		if (c instanceof Text) {
			texts.add((Text) c);
		} else if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				texts.addAll(texts(child));
			}
		}
		return texts;
	}

	@Test
	public void valuesInRangeAreStored() {
		List<String> result = enter("30", "6");
		// "10,6" is what the dialog showed on open. "false" means it closed on OK, and nothing
		// follows because no message was raised. The second enter then shows "30,6", the values
		// just stored.
		assertEquals("[10,6, false]", result.toString());
		assertEquals("30", store.getString("FREE_MEM_FACTOR"));
		assertEquals("6", store.getString("FILE_SIZE_FACTOR"));
		assertEquals("30,6", enter("25", "12").get(0));
	}

	@Test
	public void aFreeMemoryFactorOutOfRangeIsRefused() {
		List<String> result = enter("31", "12");
		assertEquals("true", result.get(1));
		assertTrue(result.get(2), result.get(2).contains("Free memory factor: must be a number from 10 to 30."));
		// Three entries mean exactly one message was raised.
		assertEquals(3, result.size());
		assertEquals("10", store.getString("FREE_MEM_FACTOR"));
	}

	@Test
	public void aFileSizeFactorOutOfRangeIsRefused() {
		List<String> result = enter("20", "5");
		assertTrue(result.get(2), result.get(2).contains("File size factor: must be a number from 6 to 20."));
		assertFalse(store.getString("FILE_SIZE_FACTOR").equals("5"));
	}
}
