/*
 * Drives the Open COBOL and Data File wizard and the Data File Management view in a running
 * workbench. Each test writes a COBOL description and a data file into a new temporary folder,
 * then checks the view's table, its toolbar actions and the files written. A modal dialog opened
 * by a call is handled by code queued with display.asyncExec before the call; that code runs
 * inside the dialog's event loop, finds the shell by title and presses buttons by label. Widgets
 * get SWT events sent to them directly, except the native Save As dialog, which gets posted
 * keystrokes. closeView turns Save off before it hides the view.
 */
package com.fenrenix.datafile.management;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenrenix.datafile.management.view.DataFileView;
import com.fenrenix.datafile.management.wizard.BrowseCobolAndDataFile;
import com.fenrenix.datafile.management.wizard.OpenCobolAndDataFileWizard;
import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

/**
 * The Open COBOL and Data File wizard and the Data File Management view, in the workbench, on a
 * record description of two level 01 records (CUSTOMER-REC: 23 characters, ACCOUNT-REC: 7).
 */
public class DataFileManagementTest {

	/**
	 * The id that view() and closeView look the view up by.
	 */
	private static final String VIEW_ID = "com.fenrenix.datafile.management.view.DataFileView";
	/**
	 * CUSTOMER-REC is 5 + 10 + 8 = 23 characters. BALANCE, PIC 9(5)V99, counts 5 + 2 = 7 digits
	 * with no stored point, so a record is 30 characters.
	 */
	private static final String COBOL = "       01  CUSTOMER-REC.\n"
			+ "           05  CUST-ID          PIC 9(5).\n"
			+ "           05  CUST-NAME        PIC X(10).\n"
			+ "           05  CUST-ADDR.\n"
			+ "               10  CITY         PIC X(8).\n"
			+ "       01  ACCOUNT-REC.\n"
			+ "           05  BALANCE          PIC 9(5)V99.\n";
	/**
	 * 30 characters: the first 23 are CUSTOMER-REC's part, the last 7 ACCOUNT-REC's.
	 */
	private static final String ALICE = "00001ALICE     PARIS   0001050";
	private static final String BOB = "00002BOB       ROME    0000200";

	/**
	 * Display.getCurrent gives the display only on its UI thread, which is where the tests run.
	 */
	private final Display display = Display.getCurrent();
	private File dir;

	@After
	public void closeView() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		DataFileView view = (DataFileView) page.findView(VIEW_ID);
		if (view != null) {
			// Turning Save off first means hiding the view does not stop on the not-saved question
			// that closingTheViewWithUnsavedChangesWritesTheBackupCopy answers.
			if (view.getSaveFileAction() != null) {
				view.getSaveFileAction().setEnabled(false);
			}
			page.hideView(view);
		}
	}

	@Test
	public void finishShowsEveryRecordWithAColumnPerLevel01Record() throws Exception {
		// The trailing newline leaves no empty record: splitting the file text drops the empty
		// string after the last line.
		Table table = open(COBOL, ALICE + "\n" + BOB + "\n");
		assertEquals(Arrays.asList("#", "CUSTOMER-REC", "ACCOUNT-REC"), headers(table));
		assertEquals(2, table.getItemCount());
		// Column 0 numbers rows from 1, and the columns that follow hold each level 01 record's
		// part.
		assertArrayEquals(new String[] { "1", "00001ALICE     PARIS   ", "0001050" }, texts(table.getItem(0)));
		assertArrayEquals(new String[] { "2", "00002BOB       ROME    ", "0000200" }, texts(table.getItem(1)));
	}

	@Test
	public void addEditInTreeMarkDeletedAndSaveWriteTheFixedWidthFile() throws Exception {
		Table table = open(COBOL, ALICE + "\n" + BOB + "\n");
		DataFileView view = view();
		assertFalse(view.getSaveFileAction().isEnabled());
		// Adds a blank row and turns on Save.
		action(view, Messages.getString("Add.New.Record")).run();
		assertEquals(3, table.getItemCount());
		assertTrue(view.getSaveFileAction().isEnabled());

		// Edit in tree: the right click on the new row opens the tree of its fields
		action(view, Messages.getString("Edit.In.Table")).setChecked(false);
		// Row index 2 is the row just added; the right click edits the selected row.
		table.setSelection(2);
		// Queued before rightClick, because rightClick opens a modal dialog and returns only once
		// it closes.
		display.asyncExec(() -> {
			Shell dialog = shell(Messages.getString("Data.Management.Utility.Tool") + " #3");
			Tree tree = find(dialog, Tree.class).get(0);
			// Under CUSTOMER-REC, item 1 is CUST-NAME, whose blank value shows as 10 spaces after
			// the separator.
			TreeItem name = tree.getItem(0).getItem(1);
			assertEquals("CUST-NAME :           ", name.getText());
			tree.setSelection(name);
			Event select = new Event();
			select.item = name;
			// setSelection sends no event of its own, so the selection is sent by hand to open the
			// editor.
			tree.notifyListeners(SWT.Selection, select);
			Text text = find(tree, Text.class).get(0);
			assertEquals(10, text.getTextLimit());
			text.setText("CAROL");
			Event enter = new Event();
			enter.detail = SWT.TRAVERSE_RETURN;
			text.notifyListeners(SWT.Traverse, enter);
			// BALANCE is set in its node's text directly, with no editor; okPressed reads the
			// value from there the same way.
			tree.getItem(1).getItem(0).setText("BALANCE : 0000999");
			press(dialog, IDialogConstants.OK_LABEL);
		});
		rightClick(table);
		// An empty CUST-ID (5), CAROL fitted to 10, and an empty CITY (8) make the 23 characters.
		assertArrayEquals(new String[] { "3", "     CAROL             ", "0000999" }, texts(table.getItem(2)));

		table.setSelection(0);
		// Delete only marks the row in red; Save drops it from the file.
		action(view, Messages.getString("DataFileView.Delete.title")).run();
		assertEquals(table.getDisplay().getSystemColor(SWT.COLOR_RED), table.getItem(0).getForeground());
		view.getSaveFileAction().run();
		assertFalse(view.getSaveFileAction().isEnabled());
		// Save writes one line per row not marked deleted, in table order, and the table then
		// keeps only those rows, renumbered from 1.
		assertEquals(Arrays.asList(BOB, "     CAROL             0000999"), read("cust.dat"));
		assertEquals(2, table.getItemCount());
		assertEquals("1", table.getItem(0).getText(0));
	}

	@Test
	public void editInTableLimitsACellToItsRecordAndSaveAsWritesANewFile() throws Exception {
		Table table = open(COBOL, ALICE + "\n" + BOB + "\n");
		DataFileView view = view();
		// Checked, the right click opens the one-row table editor instead of the tree.
		action(view, Messages.getString("Edit.In.Table")).setChecked(true);
		table.setSelection(1);
		display.asyncExec(() -> {
			Shell dialog = shell(Messages.getString("Data.Management.Utility.Tool") + " #2");
			Table edit = find(dialog, Table.class).get(0);
			assertEquals("0000200", edit.getItem(0).getText(2));
			Event click = new Event();
			// The click lands 1 pixel inside column 2's cell, so the table's hit test finds that
			// cell.
			click.x = edit.getItem(0).getBounds(2).x + 1;
			click.y = edit.getItem(0).getBounds(2).y + 1;
			edit.notifyListeners(SWT.MouseDown, click);
			Text text = find(edit, Text.class).get(0);
			// The limit is ACCOUNT-REC's size, 7.
			assertEquals(7, text.getTextLimit());
			text.setText("0000300");
			text.notifyListeners(SWT.FocusOut, new Event());
			press(dialog, IDialogConstants.OK_LABEL);
		});
		rightClick(table);
		assertEquals("0000300", table.getItem(1).getText(2));
		assertTrue(view.getSaveFileAction().isEnabled());

		// Save As from the active window: the file dialog takes the new file's path from the keyboard
		view.getSite().getShell().forceActive();
		final String path = new File(dir, "copy.dat").getPath();
		// An array so the timer's lambda can see the flag; it goes true once Save As returns,
		// which stops the retries.
		final boolean[] saved = { false };
		// Scheduled before Save As runs, since run blocks in the native file dialog.
		typeUntil(saved, 5, path);
		action(view, Messages.getString("DataFile.Save.As")).run();
		saved[0] = true;
		assertEquals(Arrays.asList(ALICE, "00002BOB       ROME    0000300"), read("copy.dat"));
		// Save As leaves the opened file as it was and turns Save off.
		assertEquals(Arrays.asList(ALICE, BOB), read("cust.dat"));
		assertFalse(view.getSaveFileAction().isEnabled());
	}

	@Test
	public void aRecordLengthThatDoesNotFitIsReportedAndFilledWithBlanks() throws Exception {
		final String[] message = new String[1];
		// Queued before open, since Finish shows the Information dialog for a record that does not
		// fill the layout.
		display.asyncExec(() -> {
			Shell dialog = shell("Information");
			for (Label label : find(dialog, Label.class)) {
				// Keeps the last label with text, passing over labels with none.
				message[0] = label.getText().isEmpty() ? message[0] : label.getText();
			}
			press(dialog, Messages.getString("Continue.button"));
		});
		// "00003EVE" is 8 characters, and 8 % 30 = 8 is left over, so the line is filled with 22
		// blanks. That gives CUSTOMER-REC "00003EVE" plus 15 blanks and ACCOUNT-REC 7 blanks.
		Table table = open(COBOL, ALICE + "\n00003EVE\n");
		assertEquals(Messages.getString("Data.Management.Utility.Tool.information"), message[0]);
		assertArrayEquals(new String[] { "2", "00003EVE               ", "       " }, texts(table.getItem(1)));
	}

	@Test
	public void aFieldOfAnUnsupportedTypeIsReportedOnThePage() throws Exception {
		// CUST-ID becomes binary (COMP-5) and BALANCE gets an edited picture. Both are reported in
		// the page's error text and Finish leaves the page open.
		WizardDialog dialog = wizard(COBOL.replace("PIC 9(5).", "PIC S9(4) COMP-5.").replace("PIC 9(5)V99.", "PIC ZZ9.99."), ALICE);
		assertNotNull(dialog.getShell());
		String errors = ((BrowseCobolAndDataFile) dialog.getCurrentPage()).getParseErrMsg().getText();
		dialog.close();
		assertTrue(errors, errors.startsWith(Messages.getString("Data.Management.FieldSizeError")));
		assertTrue(errors, errors.contains("\nCUST-ID PIC S9(4) COMP-5"));
		assertTrue(errors, errors.contains("\n05 BALANCE PIC ZZ9.99. ") && errors.contains(" Z "));
		// No view opens while the COBOL file has errors.
		assertNull(view());
	}

	@Test
	public void closingTheViewWithUnsavedChangesWritesTheBackupCopy() throws Exception {
		open(COBOL, ALICE + "\n");
		DataFileView view = view();
		action(view, Messages.getString("Add.New.Record")).run();
		// Hiding the view asks about the unsaved record; OK goes on to write the backup copy.
		display.asyncExec(() -> press(shell(Messages.getString("DataFileView.not.saved.title")), IDialogConstants.OK_LABEL));
		view.getSite().getPage().hideView(view);
		String[] backup = dir.list((File folder, String name) -> name.matches("cust_[0-9]+\\.dat"));
		assertEquals(1, backup.length);
		// The backup holds the added blank record of 30 spaces, while cust.dat is left as it was.
		assertEquals(Arrays.asList(ALICE, String.format("%30s", "")), read(backup[0]));
		assertEquals(Arrays.asList(ALICE), read("cust.dat"));
	}

	@Test
	public void theBackupCopyOfADataFileWithNoDotGoesNextToItInADottedFolder() throws Exception {
		// Without a COBOL text the helper only fills in the data path, and this test rewrites both
		// files itself.
		WizardDialog dialog = wizard(null, ALICE);
		// A data file with no extension, in a folder whose name has a dot.
		File data = new File(dir, "d.v2/cust");
		data.getParentFile().mkdir();
		Files.write(data.toPath(), (ALICE + "\n").getBytes(Charset.defaultCharset()));
		Files.write(new File(dir, "cust.cob").toPath(), COBOL.getBytes());
		List<Text> texts = find(dialog.getShell(), Text.class);
		// Text 0 is the COBOL path and text 1 the data path.
		texts.get(1).setText(data.getPath());
		texts.get(0).setText(new File(dir, "cust.cob").getPath());
		press(dialog.getShell(), IDialogConstants.FINISH_LABEL);
		DataFileView view = view();
		action(view, Messages.getString("Add.New.Record")).run();
		display.asyncExec(() -> {
			// The error dialog opens after OK, so its closer is queued from inside this runnable
			// and runs within that dialog's loop.
			press(shell(Messages.getString("DataFileView.not.saved.title")), IDialogConstants.OK_LABEL);
			// a backup path in a folder that does not exist opens an error dialog: close it
			display.asyncExec(() -> Arrays.stream(display.getShells())
					.filter(shell -> shell.getText().equals(Messages.getString("OS2200Builder.doSaveErr"))).forEach(Shell::close));
		});
		view.getSite().getPage().hideView(view);
		// The backup is named cust, an underscore and digits, with no extension, next to the data
		// file.
		assertEquals(1, data.getParentFile().list((File folder, String name) -> name.matches("cust_[0-9]+")).length);
	}

	@Test
	public void aCobolFileChosenInTheWorkspaceAfterTheDataFileIsRead() throws Exception {
		// A workspace project holding the COBOL file for the Browse workspace dialog to find.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("dmu");
		project.create(null);
		project.open(null);
		project.getFile("CUST.COB").create(new ByteArrayInputStream(COBOL.getBytes()), true, null);
		WizardDialog dialog = wizard(null, ALICE);
		display.asyncExec(() -> {
			Shell select = shell(Messages.getString("ImportTIPraRecordsWizardPage1_Select_record_source_from_workspace_dialog_title"));
			Tree tree = find(select, Tree.class).get(0);
			Event event = new Event();
			event.item = tree.getItem(0);
			// The Expand event lets the tree make the project's child items before they are
			// searched.
			tree.notifyListeners(SWT.Expand, event);
			for (TreeItem file : tree.getItem(0).getItems()) {
				// Picks CUST.COB and keeps the project item if no child has that name.
				event.item = file.getText().equals("CUST.COB") ? file : event.item;
			}
			tree.setSelection((TreeItem) event.item);
			tree.notifyListeners(SWT.Selection, event);
			press(select, IDialogConstants.OK_LABEL);
		});
		// Collects every status logged while browsing; none is expected.
		List<IStatus> logged = new ArrayList<IStatus>();
		ILogListener log = (IStatus status, String plugin) -> logged.add(status);
		Platform.addLogListener(log);
		press(dialog.getShell(), Messages.getString("ImportTIPraRecordsWizardPage1_Browse_workspace_button"));
		Platform.removeLogListener(log);
		assertEquals(new ArrayList<IStatus>(), logged);
		// The workspace choice is stored as a workspace_loc variable, not as a file system path.
		assertEquals("${workspace_loc:/dmu/CUST.COB}", find(dialog.getShell(), Text.class).get(0).getText());
		press(dialog.getShell(), IDialogConstants.FINISH_LABEL);
		assertNull(dialog.getShell());
		assertEquals(1, view().getTableViewer().getTable().getItemCount());
		// Deleted so later tests start with no dmu project.
		project.delete(true, null);
	}

	private Table open(String cobol, String data) throws IOException {
		// A null shell means Finish closed the wizard.
		assertNull(wizard(cobol, data).getShell());
		return view().getTableViewer().getTable();
	}

	/** Opens the wizard on the two files and presses Finish; with no COBOL file, chooses only the data file. */
	private WizardDialog wizard(String cobol, String data) throws IOException {
		// A new temporary folder for each wizard, which read() and the asserts use through dir.
		dir = Files.createTempDirectory("dmu").toFile();
		// With a null COBOL text this writes the text "null".
		Files.write(new File(dir, "cust.cob").toPath(), String.valueOf(cobol).getBytes());
		Files.write(new File(dir, "cust.dat").toPath(), data.getBytes(Charset.defaultCharset()));
		WizardDialog dialog = new WizardDialog(display.getActiveShell(), new OpenCobolAndDataFileWizard());
		// Not blocking, so open returns and the test can fill in the fields.
		dialog.setBlockOnOpen(false);
		dialog.open();
		List<Text> texts = find(dialog.getShell(), Text.class);
		texts.get(1).setText(new File(dir, "cust.dat").getPath());
		if (cobol != null) {
			texts.get(0).setText(new File(dir, "cust.cob").getPath());
			press(dialog.getShell(), IDialogConstants.FINISH_LABEL);
		}
		return dialog;
	}

	private static DataFileView view() {
		return (DataFileView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(VIEW_ID);
	}

	private static IAction action(DataFileView view, String text) {
		// Every toolbar item is taken to be an ActionContributionItem.
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
			IAction action = ((ActionContributionItem) item).getAction();
			if (action.getText().equals(text)) {
				return action;
			}
		}
		throw new AssertionError(text);
	}

	private static void rightClick(Table table) {
		Event event = new Event();
		// Button 3 is the right button. No position is given, so the edited row is the table's
		// selection.
		event.button = 3;
		table.notifyListeners(SWT.MouseDown, event);
	}

	private List<String> read(String name) throws IOException {
		// Read in the default charset, which the parser and the test's data files also use.
		return Files.readAllLines(new File(dir, name).toPath(), Charset.defaultCharset());
	}

	/**
	 * Types into the native file dialog, once it is up, Ctrl+A, the path and Enter; tries again
	 * every 2 s until done, and after the given tries presses Escape instead, so a dialog that
	 * took no keys ends the test rather than blocking it.
	 */
	private void typeUntil(final boolean[] done, final int tries, final String path) {
		// Runs again every 2 s until done[0] is true.
		display.timerExec(2000, () -> {
			if (!done[0]) {
				post(SWT.KeyDown, SWT.CTRL, '\0');
				key(0, 'a');
				post(SWT.KeyUp, SWT.CTRL, '\0');
				// Once the tries run out, nothing is typed and Escape closes the dialog.
				for (char c : (tries > 0 ? path : "").toCharArray()) {
					key(0, c);
				}
				key(tries > 0 ? SWT.CR : SWT.ESC, '\0');
				typeUntil(done, tries - 1, path);
			}
		});
	}

	private void key(int keyCode, char character) {
		post(SWT.KeyDown, keyCode, character);
		post(SWT.KeyUp, keyCode, character);
	}

	private void post(int type, int keyCode, char character) {
		Event event = new Event();
		event.type = type;
		event.keyCode = keyCode;
		event.character = character;
		display.post(event);
	}

	private Shell shell(String title) {
		for (Shell shell : display.getShells()) {
			// Only visible shells count, so a hidden shell with the same title is passed over.
			if (shell.isVisible() && shell.getText().equals(title)) {
				return shell;
			}
		}
		throw new AssertionError(title);
	}

	private static void press(Shell shell, String label) {
		for (Button button : find(shell, Button.class)) {
			if (button.getText().equals(label)) {
				// Sends Selection directly, as a click on the button would.
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError(label);
	}

	private static List<String> headers(Table table) {
		List<String> headers = new ArrayList<String>();
		for (int i = 0; i < table.getColumnCount(); i++) {
			headers.add(table.getColumn(i).getText());
		}
		return headers;
	}

	private static String[] texts(TableItem item) {
		String[] texts = new String[item.getParent().getColumnCount()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = item.getText(i);
		}
		return texts;
	}

	/**
	 * Searches depth-first through every nested composite, in child order.
	 */
	private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}
}
