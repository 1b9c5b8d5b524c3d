/*
 * Builds a dialog tree for one row of the data file view and writes the edited values back into
 * that row. Each level 01 record from DataFileUtil.getAllRecordNames is a root node, with its
 * groups and fields below it in record order. addItem walks the data file object depth-first with
 * a running character offset into rowText, and appendValues later reads the field nodes back in
 * that same order. The two walks must stay in the same order, or okPressed would cut the values at
 * the wrong places. The selection listener puts a Text over a field node, and the edit ends up in
 * that node's text.
 */
package com.fenrenix.datafile.management.ui;

import com.fenrenix.datafile.management.composition.pattern.OS2200DataFileRecords;
import com.fenrenix.datafile.management.util.DataFileUtil;
import com.fenrenix.os2200.i18nSupport.Messages;

import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Edits one record of the data file view as a tree: the level 01 records, their groups and
 * their fields, each field with its value. A selected field is edited in place, up to its size.
 * OK puts the record back into its row of the view and enables Save when it changed.
 */
public class CreateTreeItems extends Dialog {

	private final Map<String, OS2200DataFileRecords> dataFileMap;
	private final int row;
	private final Table table;
	/**
	 * The row as one string. addItem slices it with one offset that runs across every level 01
	 * record, so it is read as their parts laid end to end.
	 */
	private final String rowText;
	private final Action saveAction;
	/**
	 * Made in createDialogArea and read by okPressed.
	 */
	private Tree tree;

	public CreateTreeItems(Shell parentShell, Map<String, OS2200DataFileRecords> dataFileMap, int row, Table table,
			String rowText, Action saveAction) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.dataFileMap = dataFileMap;
		this.row = row;
		this.table = table;
		this.rowText = rowText;
		this.saveAction = saveAction;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("Data.Management.Utility.Tool") + " " //$NON-NLS-1$ //$NON-NLS-2$
				+ Messages.getString("dataFileRecordNumber") + (row + 1)); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		tree = new Tree(area, SWT.BORDER | SWT.SINGLE);
		tree.setFont(JFaceResources.getFontRegistry().get(JFaceResources.TEXT_FONT));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.widthHint = 500;
		gridData.heightHint = 300;
		tree.setLayoutData(gridData);
		// The offset carries on from one level 01 record to the next. With CUSTOMER-REC of 23
		// characters, ACCOUNT-REC's first field starts at offset 23.
		int offset = 0;
		for (String name : DataFileUtil.getAllRecordNames(dataFileMap)) {
			offset = addItem(null, dataFileMap.get(name), offset);
		}
		for (TreeItem item : tree.getItems()) {
			expand(item);
		}
		// One editor serves every field. Each selection makes a new Text, and setEditor lays it
		// over the chosen node.
		final TreeEditor editor = new TreeEditor(tree);
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;
		tree.addListener(SWT.Selection, (Event event) -> {
			final TreeItem item = (TreeItem) event.item;
			// Group nodes (getAllChild not null) have no value of their own and open no editor.
			if (((OS2200DataFileRecords) item.getData()).getAllChild() != null) {
				return;
			}
			final String name = ((OS2200DataFileRecords) item.getData()).getName();
			final Text text = new Text(tree, SWT.NONE);
			text.setFont(tree.getFont());
			// The editor takes no more characters than the field holds, e.g. 10 for a PIC X(10)
			// field.
			text.setTextLimit(((OS2200DataFileRecords) item.getData()).getSize());
			// A field node's text is name, separator and value, and the editor starts from element
			// 1 of its split.
			text.setText(DataFileUIUtil.SplitTreeTextNew(item.getText())[1]);
			// Losing focus writes the value back into the node unpadded. appendValues fits it to
			// the field size only when OK is pressed.
			text.addListener(SWT.FocusOut, (Event e) -> {
				item.setText(name + TreeModel.splitNodeAndText + text.getText());
				text.dispose();
			});
			// Return writes the value back and Escape drops it. Setting doit to false stops the
			// key from moving on to the dialog, so Return does not press OK and Escape does not
			// cancel.
			text.addListener(SWT.Traverse, (Event e) -> {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					item.setText(name + TreeModel.splitNodeAndText + text.getText());
				}
				if (e.detail == SWT.TRAVERSE_RETURN || e.detail == SWT.TRAVERSE_ESCAPE) {
					text.dispose();
					e.doit = false;
				}
			});
			editor.setEditor(text, item);
			text.selectAll();
			text.setFocus();
		});
		return area;
	}

	/** Adds the node of an item and those under it; returns the offset after the item. */
	private int addItem(TreeItem parent, OS2200DataFileRecords record, int offset) {
		// Level 01 records have no parent and become roots of the tree.
		TreeItem item = parent == null ? new TreeItem(tree, SWT.NONE) : new TreeItem(parent, SWT.NONE);
		item.setData(record);
		if (record.getAllChild() == null) {
			// Math.min keeps substring in range when rowText is shorter than the layout, and fit
			// then fills the value with blanks. For example, with a 10-character rowText and
			// offset 23, this takes "" and fits it to 7 blanks.
			item.setText(record.getName() + TreeModel.splitNodeAndText + fit(rowText.substring(Math.min(offset, rowText.length())), record.getSize()));
			return offset + record.getSize();
		}
		// A group takes no characters itself: the offset it returns is the one left after its last
		// field.
		item.setText(record.getName());
		for (OS2200DataFileRecords child : record.getAllChild()) {
			offset = addItem(item, child, offset);
		}
		return offset;
	}

	/** Expands a node and the groups under it (from the top: a node opens only under an open one). */
	private static void expand(TreeItem item) {
		item.setExpanded(true);
		for (TreeItem child : item.getItems()) {
			expand(child);
		}
	}

	@Override
	protected void okPressed() {
		// Walks the nodes in the same depth-first order as addItem and fits each value to its
		// field's size. The string's length is therefore the sum of the level 01 record sizes.
		StringBuilder record = new StringBuilder();
		for (TreeItem item : tree.getItems()) {
			appendValues(item, record);
		}
		int offset = 0;
		int column = 1;
		// Column 0 of the view holds the row number, so the first level 01 record is column 1.
		for (String name : DataFileUtil.getAllRecordNames(dataFileMap)) {
			int size = dataFileMap.get(name).getSize();
			// With sizes 23 and 7, this cuts [0,23) for column 1 and [23,30) for column 2.
			String value = record.substring(offset, offset + size);
			// Only cells that changed are written, so Save is enabled only when a value really
			// differs.
			if (!value.equals(table.getItem(row).getText(column))) {
				table.getItem(row).setText(column, value);
				saveAction.setEnabled(true);
			}
			offset += size;
			column++;
		}
		super.okPressed();
	}

	private static void appendValues(TreeItem item, StringBuilder record) {
		OS2200DataFileRecords data = (OS2200DataFileRecords) item.getData();
		if (data.getAllChild() == null) {
			record.append(fit(DataFileUIUtil.SplitTreeTextNew(item.getText())[1], data.getSize()));
		}
		for (TreeItem child : item.getItems()) {
			appendValues(child, record);
		}
	}

	/** The text cut or filled with blanks to the given size. */
	static String fit(String text, int size) {
		// Cut or padded, e.g. "CAROL" at size 10 gives "CAROL" plus 5 blanks, and an 11-character
		// text at size 10 keeps its first 10.
		StringBuilder fitted = new StringBuilder(text.length() > size ? text.substring(0, size) : text);
		while (fitted.length() < size) {
			fitted.append(' ');
		}
		return fitted.toString();
	}
}
