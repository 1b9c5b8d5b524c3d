package com.fenrenix.datafile.management.ui;

import com.fenrenix.datafile.management.composition.pattern.OS2200DataFileRecords;
import com.fenrenix.os2200.i18nSupport.Messages;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Edits one record of the data file view in a table with the view's columns: a click on a cell
 * edits it in place, up to the size of its level 01 record, and the label under the table shows
 * the cursor's position in it. OK puts the record back into its row of the view and enables
 * Save when it changed.
 */
public class CreateTableUI extends Dialog {

	private final Map<String, OS2200DataFileRecords> dataFileMap;
	private final int row;
	private final Table table;
	private final ArrayList<String> cells;
	private final Action saveAction;
	private Table editTable;

	public CreateTableUI(Shell parentShell, Map<String, OS2200DataFileRecords> dataFileMap, int row, Table table,
			ArrayList<String> cells, Action saveAction) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.dataFileMap = dataFileMap;
		this.row = row;
		this.table = table;
		this.cells = cells;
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
		editTable = new Table(area, SWT.BORDER | SWT.FULL_SELECTION);
		editTable.setHeaderVisible(true);
		editTable.setLinesVisible(true);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.widthHint = 600;
		editTable.setLayoutData(gridData);
		for (TableColumn column : table.getColumns()) {
			new TableColumn(editTable, SWT.NONE).setText(column.getText());
		}
		TableItem item = new TableItem(editTable, SWT.NONE);
		item.setFont(JFaceResources.getFontRegistry().get(JFaceResources.TEXT_FONT));
		item.setText(0, Integer.toString(row + 1));
		for (int i = 0; i < cells.size(); i++) {
			item.setText(i + 1, cells.get(i));
		}
		for (TableColumn column : editTable.getColumns()) {
			column.pack();
		}
		Label cursorPosition = new Label(area, SWT.NONE);
		cursorPosition.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new DataFileUIUtil().editTableItem(editTable, dataFileMap, row, table, cursorPosition);
		return area;
	}

	@Override
	protected void okPressed() {
		for (int column = 1; column < editTable.getColumnCount(); column++) {
			int size = dataFileMap.get(editTable.getColumn(column).getText()).getSize();
			String value = CreateTreeItems.fit(editTable.getItem(0).getText(column), size);
			if (!value.equals(table.getItem(row).getText(column))) {
				table.getItem(row).setText(column, value);
				saveAction.setEnabled(true);
			}
		}
		super.okPressed();
	}
}
