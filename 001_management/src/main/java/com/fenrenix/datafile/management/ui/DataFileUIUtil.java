package com.fenrenix.datafile.management.ui;

import com.fenrenix.datafile.management.composition.pattern.OS2200DataFileFieldsRecords;
import com.fenrenix.datafile.management.composition.pattern.OS2200DataFileGroupRecords;
import com.fenrenix.datafile.management.composition.pattern.OS2200DataFileRecords;
import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class DataFileUIUtil {

	//To hold the selected file path.
    public String selectedPath;

    /**
     * This method is responsible for getting the selected file path.
     * 
     * @return Selected file path
     * 
     */
	public String getSelectedPath() {
		return selectedPath;
	}
 
    /**
     * This method is responsible for Save Data File command invocation based
     * on whether the File exists or not. It will display a dialog for updating
     * or overwriting for selected file.
     * 
     * @param tableViewer
     *            Active Table viewer.
     * @param dataFileMapFromSession
     *            Map to hold data file content.
     * @param deletedRecordList
     *            List containing deleted records.
     * @param newlyAddedRecordList
     *            List containing newly added records.
     * 
     */
    @SuppressWarnings("unchecked")
	public void saveAsDataFile(TableViewer tableViewer,Map<String , OS2200DataFileRecords> dataFileMapFromSession,
    		ArrayList<Integer> deletedRecordList,ArrayList<Integer> newlyAddedRecordList) {
    	Display display = PlatformUI.getWorkbench().getDisplay();
    	Shell shell  = display.getActiveShell();
    	FileDialog dialog = new FileDialog(shell, SWT.SAVE);
    	selectedPath = dialog.open();
    	if (selectedPath != null)
    	{
    		// The path is rebuilt from the dialog's folder and file name instead of using the
    		// value open() returned, and it is kept in selectedPath for getSelectedPath().
    		selectedPath = dialog.getFilterPath()+File.separator+dialog.getFileName();
    		File dataFile = new File(selectedPath);
    		// Checking file location
    		if (!dataFile.exists())
    		{
    			// The third argument goes to FileWriter as its append flag; the file does not
    			// exist yet, so appending and truncating give the same result.
    			writeTableContent( dataFile, tableViewer,true,dataFileMapFromSession,
    					deletedRecordList, newlyAddedRecordList);// Method to write the table content to file
    		}
    		else
    		{
    			if (!dataFile.canWrite())
    			{
    				OS2200CorePlugin.logger.error("File: " + dataFile + " cannot be modified.");
    				return;
    			}
    			else
    			{
    				boolean overwriteExistingFile = MessageDialog.openQuestion(Display
    						.getDefault().getActiveShell(), Messages.getString("msg.file.exists"), Messages.getString("msg.overwrite.file") + dataFile);
    				if(overwriteExistingFile)
    				{
    					// Append flag false: the existing file is truncated before the rows are
    					// written.
    					writeTableContent(dataFile, tableViewer,false,dataFileMapFromSession,deletedRecordList,newlyAddedRecordList);
    				}
    				else
    				{
    					// Declining to overwrite reopens the dialog, and this repeats until the
    					// user writes a file or cancels.
    					saveAsDataFile(tableViewer ,dataFileMapFromSession ,deletedRecordList ,newlyAddedRecordList);
    				}
    				
    			}

    		}
    	}

    }
    /**
     * This method is responsible for writing the table content to a file based on deleted or added records. 
     * @param dataFile
     *            Selected file.
     * @param tableViewer
     *            Active Table viewer.
     * @param append
     *            Flag indicating whether the content is appended to the file.
     * @param dataFileMapFromSession
     *            Map to hold data file content.
     * @param deletedRecordList
     *            List containing deleted records.
     * @param newlyAddedRecordList
     *            List containing newly added records.
     * 
     */
    @SuppressWarnings("unchecked")
	private void writeTableContent(File dataFile, TableViewer tableViewer,boolean append
			,Map<String , OS2200DataFileRecords> dataFileMapFromSession,
    		ArrayList<Integer> deletedRecordList,ArrayList<Integer> newlyAddedRecordList) {
    	Table table = tableViewer.getTable();
    	TableItem[] tableItems = table.getItems();
    	FileWriter fileWriter = null;
    	BufferedWriter bufferedWriter = null;
    	ArrayList<String> unwrittenList = null;

    	try
    	{

    		try {
    			fileWriter = new FileWriter(dataFile, append);
    		} catch (IOException e) {
    			MessageDialog.openError(Display.getDefault().getActiveShell(),
    					Messages.getString("OS2200Builder.doSaveErr"), e
    					.getLocalizedMessage());
    			OS2200CorePlugin.logger.error(e.getMessage(), e);
    		}

    		if (fileWriter != null) {

    			bufferedWriter = new BufferedWriter(fileWriter);

    			// Table indices are still the positions from before any deleted rows are removed,
    			// so they line up with deletedRecordList.
    			for (int i = 0; i < tableItems.length; i++) {

    				if((deletedRecordList == null) || (!deletedRecordList.contains(i))){
    					List<String> updatedList = new ArrayList<String>();
    					// Column 0 holds the row number and is never written; only columns 1 to
    					// count-1 go to the file.
    					for (int column = 1; column <= table.getColumnCount() - 1; column++) {

    						updatedList.add(tableItems[i].getText(column));
    						int columnLength = tableItems[i].getText(column).length();
    						//get maximum length of record from available filters of parsed data
    						int columnOriginalLength = getMaxLengthForColumn(column,table, dataFileMapFromSession).intValue(); 
							if (columnLength < columnOriginalLength)
							{
								int numberOfSpace=columnOriginalLength - columnLength;
								String blank=" ";
								updatedList.add(String.join("", Collections.nCopies(numberOfSpace, blank)));	
							}
    					}
    					// Fields are joined with no separator, so field boundaries come only from
    					// the padded widths.
    					String str = String.join("", updatedList);

    					try {
    						bufferedWriter.write(str + System.lineSeparator());

    					} catch (IOException e) {
    						// A failed line does not stop the save; it is collected and reported
    						// after the writer is closed.
    						if (unwrittenList == null) {
    							unwrittenList = new ArrayList<String>();
    						}
    						unwrittenList.add(str);
    						OS2200CorePlugin.logger.error(
    								"Unable to write the string to the file "
    										+ str, e); 
    					}
    				}
    			}
    		}
    		// This part runs even when the file could not be opened, so highlights are cleared and
    		// deleted rows are removed either way.
    		removenewlyAddedRecordColor(tableViewer.getTable(),newlyAddedRecordList);
    		if(OS2200CorePlugin.logger.isInfoEnabled())
    		{
    			OS2200CorePlugin.logger.info("Total Number of Record Added : "+newlyAddedRecordList.size());
    		}
    		newlyAddedRecordList.clear();
    		// Rows are removed from the highest index down so that earlier removals do not shift
    		// the indices still to come; for example, {2,5} removes 5 and then 2.
    		Collections.sort (deletedRecordList,Collections.reverseOrder());
    		for (int i=0;i<deletedRecordList.size();i++){
    			table.remove(deletedRecordList.get(i).intValue());
    		}
    		//Row Fill
    		for (int i=0;i<table.getItems().length;i++){
    		 table.getItems()[i].setText(0,  Integer.toString(i+1));
    		}
    		deletedRecordList.clear();
    	}
    	finally
    	{
    		if (bufferedWriter != null) {
    			try {
    				bufferedWriter.close();
    			} catch (IOException e) {
    				OS2200CorePlugin.logger.error("Unable to close the buffer writer",
    						e);
    				MessageDialog.openError(Display.getDefault().getActiveShell(),
    						Messages.getString("OS2200Builder.doSaveErr"), e
    						.getLocalizedMessage());
    			}
    		}

    		// At most five failed lines are listed, and any others are only counted; for example,
    		// 8 failures show 5 lines plus a count of 3.
    		if (unwrittenList != null && unwrittenList.size() > 0) {
    			StringBuffer stringWriteError = new StringBuffer();
    			stringWriteError
    			.append(Messages.getString("DataFile.save.write.error"));
    			for (int i = 0; i < unwrittenList.size() && i < 5; i++) {
    				stringWriteError.append("\n" + unwrittenList.get(i));
    			}
    			if (unwrittenList.size() > 5) {
    				int count = unwrittenList.size() - 5;
    				String unwrittenStringCount = MessageFormat.format(
    						Messages.getString("Data.Management.moreErrors"),
    						count);
    				stringWriteError.append(" " + unwrittenStringCount);
    			}
    			MessageDialog.openError(Display.getDefault().getActiveShell(),
    					Messages.getString("OS2200Builder.doSaveErr"),
    					stringWriteError.toString());
    		}
    	}
    }

    /**
     * This method removes newly added record color in the table for the newly added records. 
     * @param table
     *            Active table.
     * @param newlyAddedRecordList
     *            Indices of the highlighted newly added records.
     * 
     */
    private void removenewlyAddedRecordColor(Table table, ArrayList<Integer> newlyAddedRecordList)
    {
    	
    	TableItem[] items = table.getItems();
    		for (int i=0;i<newlyAddedRecordList.size();i++)
    		{
    			// Newly added rows return to a white background, and the indices must still be
    			// valid for the current table items.
    			Color defaultColor = PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_WHITE);
    			int newItemIndex = newlyAddedRecordList.get(i);
    			items[newItemIndex].setBackground(defaultColor);
    		}
    }

    
    /**
     * This editing for the Table control, so that user can edit a particular
     * inserted row. Inserted row can be any of the table row (Row added using
     * ***insert*** icon)
     * 
     * @param table
     *            Active table to be edited.
     * @param dataFileMapFromSession
     *            Map to hold data file content.
     * @param selectedTableItemIndex
     *            Selected item index on the UI.
     * @param viewTable
     *            View table.
     * @param showcursorPositionLable
     *            Label to indicate edited position.
     * 
     */
    public void editTableItem(final Table table,Map<String , OS2200DataFileRecords> dataFileMapFromSession,int selectedTableItemIndex,
    	final Table viewTable, final Label showcursorPositionLable) {

			// Each call adds another MouseDown listener to the table; a click on a data cell opens
			// an inline Text editor over it.
			final TableEditor editor = new TableEditor(table);
			editor.horizontalAlignment = SWT.LEFT;
			editor.grabHorizontal = true;
			table.addListener(SWT.MouseDown, new Listener() {
				public void handleEvent(Event event) {
					Rectangle clientArea = table.getClientArea();
					Point pt = new Point(event.x, event.y);
					// The scan starts at the top visible row and stops at the first row with no
					// cell inside the client area, so only visible rows are hit-tested.
					int index = table.getTopIndex();
					while (index < table.getItemCount()) {
						boolean visible = false;
						final TableItem item = table.getItem(index);
						// The loop starts at column 1, so the row-number column cannot be edited.
						for (int i = 1; i < table.getColumnCount(); i++) {
							Rectangle rect = item.getBounds(i);
							if (rect.contains(pt)) {
								final int column = i;
								final Text text = new Text(table, SWT.NONE);
								// The limit is looked up through viewTable's column header, not
								// the edited table's, and a size of 0 means no editor is shown.
								int maxLength = getMaxLengthForColumn(i, viewTable, dataFileMapFromSession);
								OS2200CorePlugin.logger.debug("Record Size "+ maxLength);
								if (maxLength == 0)
								{
									text.dispose();
									return;
								}
								text.setTextLimit(maxLength);
								Font textFont = JFaceResources.getFontRegistry().get(
										JFaceResources.TEXT_FONT);
								text.setFont(textFont);
								text.setSelection(0);
								Listener textListener = new Listener() {
									public void handleEvent(final Event e) {
										switch (e.type) {
										case SWT.FocusOut:
											item.setText(column, text.getText());
											OS2200CorePlugin.logger.debug("text set in Table : "+ text.getText());
											text.dispose();
											break;
										case SWT.Traverse:
											switch (e.detail) {
											// RETURN falls through to ESCAPE: RETURN commits and
											// then closes, while ESCAPE closes without committing;
											// doit=false keeps focus from moving on.
											case SWT.TRAVERSE_RETURN:
												item.setText(column, text.getText());
											case SWT.TRAVERSE_ESCAPE:
												text.dispose();
												e.doit = false;
											}
											break;
										case SWT.KeyUp:
										case SWT.MouseUp:
											// The caret position is shown 1-based.
											showcursorPositionLable.setText(Messages.getString("Cursor.Position")+ String.valueOf((text.getCaretPosition() + 1))); //$NON-NLS-1$
											showcursorPositionLable.getParent().layout();
											break;
										}
									}
								};
								text.addListener(SWT.FocusOut, textListener);
								text.addListener(SWT.Traverse, textListener);
								text.addListener(SWT.KeyUp, textListener);
								text.addListener(SWT.MouseUp, textListener);

								editor.setEditor(text, item, i);
								text.setText(item.getText(i));
								text.selectAll();
								text.setSelection(0);
								text.setFocus();
								return;
							}
							if (!visible && rect.intersects(clientArea)) {
								visible = true;
							}
						}
						if (!visible)
							return;
						index++;
					}
				}
			});

    }

	/**
	 * This method get the maximunm size of a particular record enterd id the
	 * session map by the parser
	 * 
	 * @param columnIndex
	 *            Selected column index.
	 * @param table
	 *            Active table.
	 * @param dataFileMapFromSession
	 *            Map to hold data file content.
	 * @return Integer value holding maximum column size.
	 */
	private Integer getMaxLengthForColumn(int columnIndex,Table table, Map<String , OS2200DataFileRecords> dataFileMapFromSession ) 
    {
    	// The column header text is the map key, so every header must have an entry in the map.
    	String columnName = table.getColumn(columnIndex).getText();
    	@SuppressWarnings("unchecked")
		OS2200DataFileRecords record = dataFileMapFromSession.get(columnName);
    	return record.getSize();
    }
    
    /**
	 * This method we pass the groupMap obtained from the parser and the key
	 * value for the group clicked from the Tree which will be name in most cases
	 * since key is also constructed in this format only
	 * 
	 * @param groupMapConsolidated
	 *            Map of selected data file.
	 * @param recordName
	 *            Selected record name.
	 * @param table
	 *            Active table.
	 * 
	 */
	@SuppressWarnings("unchecked")
	public static void displayColumnSubColumnsInTableUI(
			Map<String, OS2200DataFileRecords> groupMapConsolidated,
			String recordName, Table table) {
		OS2200DataFileRecords recordObject = groupMapConsolidated
				.get(recordName);
		recurseIntoChildrenWithParsedData(recordObject, table);
	}

	/**
	 * This method recursively checks for the item for its all the children
	 * group and fields and new column is added to the table.
	 * 
	 * @param item
	 *            Active selection item.
	 * @param table
	 *            Active table.
	 * 
	 */
	@SuppressWarnings("unused")
	public static void recurseIntoChildrenWithParsedData(OS2200DataFileRecords item,Table table) {
		List<String> recordList = new ArrayList<String>();
		List<String> groupList = new ArrayList<String>();
		List<String> fieldList = new ArrayList<String>();
		TableColumn column;

		// A level-1 item is the record itself and gets no column; other groups get a column named
		// after them.
		if (item.getLevel() == 1) {
			recordList.add(item.getName());
		} else {
			groupList.add(item.getName());
			column = new TableColumn(table, SWT.NONE, table.getColumnCount());
			column.setText(item.getName());
		}
		List<OS2200DataFileRecords> recursiveList = item.getAllChild();
		if (recursiveList != null) {
			// Fields add a column and groups recurse, so columns are appended depth-first in child
			// order.
			for (OS2200DataFileRecords recObject : recursiveList) {
				if (recObject instanceof OS2200DataFileFieldsRecords) {
					fieldList.add(recObject.getName());
					column = new TableColumn(table, SWT.NONE, table.getColumnCount());
					column.setText(recObject.getName());
				} else if (recObject instanceof OS2200DataFileGroupRecords) {
					recurseIntoChildrenWithParsedData(recObject, table);
				}
			}
		} else {
			return;
		}

	}

	/**
	 * This method is responsible for Save Data File command invocation. It
	 * overwrites the source file.
	 * 
	 * @param tableViewer
	 *            Active tableviewer
	 * @param dataFileMapFromSession
	 *            Map containing data for selected file.
	 * @param dataFilePath
	 *            Selected file path.
	 * @param deletedRecordList
	 *            List containimg deleted records.
	 * @param newlyAddedRecordList
	 *            List containimg newly added records.
	 * 
	 */
	public void saveDataFile(TableViewer tableViewer,
			Map<String, OS2200DataFileRecords> dataFileMapFromSession,
			String dataFilePath, ArrayList<Integer> deletedRecordList,
			ArrayList<Integer> newlyAddedRecordList) {
		// The existing file is truncated and rewritten, because the append flag is false.
		writeTableContent(new File(dataFilePath), tableViewer, false,
				dataFileMapFromSession, deletedRecordList, newlyAddedRecordList);
	}

	// method to split the target field name from target object name
	/**
	 * This method splits the string containing the target field name from
	 * target object name.
	 * 
	 * @param originalText
	 *            Tree node value.
	 * @return String[] containing splitted object.
	 * 
	 */
	public static String[] SplitTreeTextNew(String originalText) {
		// originalText must contain the split marker. The +3 assumes the marker is three
		// characters long, and everything after it becomes the node text.
		int splitIndex = originalText.indexOf(TreeModel.splitNodeAndText);
		String nodeKey = originalText.substring(0, splitIndex);
		String nodeText = originalText.substring(splitIndex + 3, originalText.length());
		return new String[] { nodeKey, nodeText };
	}

}
