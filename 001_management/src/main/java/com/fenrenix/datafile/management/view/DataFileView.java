package com.fenrenix.datafile.management.view;

import com.fenrenix.datafile.management.composition.pattern.OS2200DataFileGroupRecords;
import com.fenrenix.datafile.management.composition.pattern.OS2200DataFileRecords;
import com.fenrenix.datafile.management.parser.OS2200DataFileParser;
import com.fenrenix.datafile.management.ui.CreateTableUI;
import com.fenrenix.datafile.management.ui.CreateTreeItems;
import com.fenrenix.datafile.management.ui.DataFileUIUtil;
import com.fenrenix.datafile.management.util.DataFileUtil;
import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.core.OS2200ProjectUpdate;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * VIEW shown as Developers Data File Management
 * 
 */
public class DataFileView extends ViewPart
{

	private TableViewer tableViewer;

	public DataFileView()
	{
		super();
	}

	@Override 
	public void setInitializationData(IConfigurationElement cfig, String propertyName, Object data)
	{
		super.setInitializationData(cfig, propertyName, data);
	}


	private DataFileUIUtil dataFileUIUtil = new DataFileUIUtil();
	private Link headerLb;
	Map<String, OS2200DataFileRecords> dataFileMapFromSession;
	/**
	 * Both lists hold zero-based table row indices, while the first column shows those indices
	 * plus one. Rows are never removed from the table, so these indices stay valid until the lists
	 * are passed to a save.
	 */
	private ArrayList<Integer> deletedRecordList = new ArrayList();
	private ArrayList<Integer> newlyAddedRecordList = new ArrayList();
	String dataFilePath;
	String cobolFilePath;
	IWorkspaceRoot wsRoot = ResourcesPlugin.getWorkspace().getRoot();

	Listener editTableListener;
	Listener textListener;

	private Action saveAsDataFileAction;
	private Action saveFileAction;
	private Action addNewRowAction;
	private Action editInTableAction;
	private Action deleteRecordAction;

	/** {@inheritDoc}
	 */
	@Override
	public void createPartControl(Composite parent)
	{
		if (OS2200CorePlugin.logger.isDebugEnabled())
		{
			OS2200CorePlugin.logger.debug("DMU View is initialized");
		}

		GridLayout layout = new GridLayout(2, false);
		parent.setLayout(layout);

		IWorkspaceRoot wsRoot = ResourcesPlugin.getWorkspace().getRoot();

		try
		{
			// A null map means no data file was loaded, and the view then shows only a label.
			dataFileMapFromSession = (Map<String,OS2200DataFileRecords>) wsRoot.getSessionProperty(OS2200ProjectUpdate.dataFileMap);

			if(dataFileMapFromSession != null)
			{
				// MULTI allows several rows to be selected, so one delete can mark several
				// records.
				tableViewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);

				// The resize listener reads tableViewer only when a resize happens, so it can be
				// added before the columns exist.
				removeExtraColumn(parent);
				createColumns(tableViewer, parent, dataFileMapFromSession);

				final Table table = tableViewer.getTable();
				table.setHeaderVisible(true);
				table.setLinesVisible(true);

				tableViewer.setContentProvider(new ArrayContentProvider());

				final GridData gridData = new GridData();
				gridData.verticalAlignment = GridData.FILL;
				gridData.horizontalSpan = 2;
				gridData.grabExcessHorizontalSpace = true;
				gridData.grabExcessVerticalSpace = true;
				gridData.horizontalAlignment = GridData.FILL;
				tableViewer.getControl().setLayoutData(gridData);

				// Get data to show in table and bind 
				Map<Integer,List<String>> displayMap = DataFileUtil.getParsedValuesForDisplay(dataFileMapFromSession);

				for(Map.Entry<Integer,List<String>> entry : displayMap.entrySet())
				{
					List<String> tableItemList = new ArrayList();
					// Added to display on table with index starting from 1
					int index = entry.getKey() + 1;
					tableItemList.add(Integer.toString(index));
					tableItemList.addAll(entry.getValue());
					String [] tableItemArray = new String[tableItemList.size()];
					tableItemList.toArray(tableItemArray);
					TableItem item = new TableItem(table, SWT.SINGLE);
					item.setText(tableItemArray);
					// Get the font to set to new rows
					Font textFont = JFaceResources.getFontRegistry().get(JFaceResources.TEXT_FONT);
					item.setFont(textFont);
				}		

				// Packing fits each column to its content. A later resize sets the data columns to
				// equal widths.
				for(int i=0;i<table.getColumnCount();i++)
				{
					table.getColumn(i).pack();
				}

				getSite().setSelectionProvider(tableViewer);

				registerToolbarActions(dataFileMapFromSession, table);

				// Add the right click menu items
				addRightClickMenu(table, dataFileMapFromSession);

				if (OS2200CorePlugin.logger.isDebugEnabled())
				{
					OS2200CorePlugin.logger.debug("DMU View is created and data is initialized");
				}

				// Offer to save a backup copy when the view is closed with unsaved changes
				parent.addDisposeListener(new DisposeListener() {

					@Override
					public void widgetDisposed(DisposeEvent e) {
						if ( getSaveFileAction() != null ) {
							String toolTip = getSaveFileAction().getToolTipText();
							// The prompt appears only while Save is enabled, that is, after an add
							// or delete that has not been saved since. The tooltip check relies on
							// the tooltip set when the toolbar was registered.
							if (toolTip.length() != 0 && getSaveFileAction().isEnabled()) {
								tempFileSavingValidation();
							}
						}
					}
				});
			}
			else
			{
				handleNULLView(parent);
				if (OS2200CorePlugin.logger.isDebugEnabled())
				{
					OS2200CorePlugin.logger.error("DMU Entry Map is null");
				}
			}

		}
		catch (CoreException e)
		{
			OS2200CorePlugin.logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Method to check whether the file is saved appropriately or not, allows user to save the file when implicit close on view
	 */
	private void tempFileSavingValidation() {
		String tempFilePath = null;
		String backupMessage = null;
		boolean userSelection;
		long timeStamp = System.currentTimeMillis();
		// A path chosen through Save As takes precedence over the path stored in the session.
		if(dataFileUIUtil.getSelectedPath() != null)
		{
			tempFilePath = dataFileUIUtil.getSelectedPath();
		}
		else
		{
			try
			{
				tempFilePath =  (String) wsRoot.getSessionProperty(OS2200ProjectUpdate.DATA_FILE_PATH);
			}
			catch (CoreException e)
			{
				OS2200CorePlugin.logger.error(e.getMessage(), e);
			}
		}
		if(tempFilePath != null){

			if(tempFilePath.lastIndexOf(".") > Math.max(tempFilePath.lastIndexOf("/"), tempFilePath.lastIndexOf("\\")))
			{
				// The timestamp goes before the last dot, so with timestamp 12345 "file.dat"
				// becomes "file_12345.dat". A file name with no dot becomes "file_12345".
				tempFilePath = tempFilePath.substring(0, (tempFilePath.lastIndexOf("."))) +'_'+timeStamp+tempFilePath.substring(tempFilePath.lastIndexOf("."), tempFilePath.length());
			}
			else
				tempFilePath = tempFilePath + "_" + timeStamp;
			OS2200CorePlugin.logger.info("Backup File Path :" + tempFilePath);
		}
		// Ask the user whether to save a backup file
		backupMessage = Messages.getString("DMU.backupFile.save", tempFilePath);
		backupMessage = MessageFormat.format(backupMessage, tempFilePath);
		// If the user declines, the edits are dropped and no file is written.
		userSelection = MessageDialog.openConfirm(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(), Messages
				.getString("DataFileView.not.saved.title"),backupMessage);
		if(userSelection){

			try {
				// Errors are only logged, because the view is already closing.
				dataFileUIUtil.saveDataFile(getTableViewer(), dataFileMapFromSession,
						tempFilePath,
						deletedRecordList, newlyAddedRecordList);
			} catch (Exception e1) {
				OS2200CorePlugin.logger.error(e1.getMessage(), e1);
			}
		}
	}

	/**
	 * Method to display Label if the viewing file is COBOL (or) Empty
	 * @param parent
	 */
	private void handleNULLView(Composite parent) {

		headerLb = new Link(parent, SWT.NONE);
		headerLb.setText(Messages.getString("noRecordsToDisplay"));

		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 1;
		headerLb.setLayoutData(gridData);
	}


	/**
	 * Right click menu to add to the table
	 * @param table
	 * @param dataFileMapFromSession 
	 */
	private void addRightClickMenu(final Table table, final Map<String, OS2200DataFileRecords> dataFileMapFromSession) {

		// Add the context menu options
		final Menu contextMenu = new Menu(table);
		table.setMenu(contextMenu);

		table.addListener(SWT.MouseDown, new Listener(){
			@Override
			public void handleEvent(Event event) {

				TableItem[] selection = table.getSelection();
				// Only a right click on a selection is handled. With several rows selected, only
				// the first selected index is used.
				if(selection.length != 0 && event.button == 3)
				{
					int selectedTableItemIndex = table.getSelectionIndex();
					// A row marked as deleted gets an information message with its one-based
					// number instead of the menu.
					if(deletedRecordList.contains(selectedTableItemIndex))
					{
						MessageDialog.openInformation(PlatformUI.getWorkbench()
								.getActiveWorkbenchWindow().getShell(), Messages
								.getString("information"),
								Messages.getString("DataFileView.deleteinfo",table.getSelectionIndex()+1)); 
						return;
					}

					contextMenu.setVisible(true);

					ArrayList<String> treeTextArray = new ArrayList();
					// Starts at 1 to leave out the record number column.
					for(int i=1;i<table.getColumnCount();i++)
					{
						treeTextArray.add(table.getItem(selectedTableItemIndex).getText(i));
					}

					if ( dataFileMapFromSession != null ) {
						// When the toggle is off, the cell texts are joined with no separator and
						// shown as tree items. When it is on, each cell loses its trailing blanks
						// and is edited in a table dialog.
						if(editInTableAction.isChecked()==false)
						{
							String listString = String.join("", treeTextArray);
							createTreeItems(dataFileMapFromSession, selectedTableItemIndex, listString);
						}
						else
						{
							// Triming the trailing spaces 
							ArrayList<String> tableTreeViewArray = new ArrayList<String>();
							for (String str : treeTextArray)
							{
								tableTreeViewArray.add(StringUtils.stripEnd(str,null));
							}
							CreateTableUI createTable = new CreateTableUI(PlatformUI.getWorkbench()
									.getActiveWorkbenchWindow().getShell(),dataFileMapFromSession,
									selectedTableItemIndex, table, tableTreeViewArray, saveFileAction);
							createTable.open();
						}
					}
				}
			}
			private void createTreeItems(
					final Map<String, OS2200DataFileRecords> dataFileMap,
					int selectedTableItemIndex, String listString ) {
				CreateTreeItems createTreeItems = new CreateTreeItems(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(),dataFileMap, selectedTableItemIndex,
						table, listString, saveFileAction);
				createTreeItems.open();
			}
		});
	}

	/** {@link Listener} for a mouse down on a cell, to edit it in place
	 * 
	 * @param table
	 * @param dataFileMapFromSession
	 * @param selectedTableItemIndex
	 */
	protected void editTableItem(final Table table, final Map<String, OS2200DataFileRecords> dataFileMapFromSession,
			int selectedTableItemIndex) {

		editTableListener = new Listener()
		{
			public void handleEvent(Event event)
			{
				final Table table = tableViewer.getTable();
				final TableEditor editor = new TableEditor(table);
				// The editor must have the same width as the cell
				editor.horizontalAlignment = SWT.LEFT;
				editor.grabHorizontal = true;

				Rectangle clientArea = table.getClientArea();
				Point pt = new Point(event.x, event.y);

				// Only rows from the first visible one downwards are tested against the click
				// point.
				int index = table.getTopIndex();
				while (index < table.getItemCount())
				{
					boolean visible = false;
					final TableItem item = table.getItem(index);
					// Column 0 holds the record number and is never offered for editing.
					for (int i = 1; i < table.getColumnCount(); i++)
					{
						Rectangle rect = item.getBounds(i);
						if (rect.contains(pt))
						{
							// This is the selected cell you are interested in
							final int column = i;
							final Text text = new Text(table, SWT.NONE);
							//Method to set the number of character that can be typed to the column size.
							int maxLength = getMaxLengthForColumn(i,table, dataFileMapFromSession);
							if (maxLength == 0)
							{
								text.dispose();
								return;
							}
							text.setTextLimit(maxLength);

							//Listener to listen for the Key pressed actions
							textListener = new Listener()
							{
								public void handleEvent(Event e)
								{
									switch (e.type)
									{
									case SWT.FocusOut:
										item.setText(column, text.getText());
										text.dispose();
										break;
									case SWT.Traverse:
										switch (e.detail)
										{
										// Return falls through into the Escape case, so Return
										// commits the text and then closes the editor, while
										// Escape only closes it and the cell keeps its old value.
										// Setting doit to false stops the key from also traversing
										// the table.
										case SWT.TRAVERSE_RETURN:
											item.setText(column, text.getText());
										case SWT.TRAVERSE_ESCAPE:
											text.dispose();
											e.doit = false;
										}
										break;
									}
								}

							};
							// Add the Listeners for the Text Boxes
							text.addListener(SWT.FocusOut, textListener);
							text.addListener(SWT.Traverse, textListener);
							editor.setEditor(text, item, i);
							text.setText(item.getText(i));
							text.selectAll();
							text.setFocus();
							return;
						}
						// A row with no cell inside the client area lies below the visible part,
						// so the scan stops there without opening an editor.
						if (!visible && rect.intersects(clientArea))
						{
							visible = true;
						}
					}
					if (!visible)
						return;
					index++;
				}

			}
			/* Method to get the column length
			 * @Param int i  : The column number
			 */
			private int getMaxLengthForColumn(int i,Table table,Map<String, OS2200DataFileRecords> dataFileMapFromSession) {

				String columnName = table.getColumn(i).getText();
				// The column header text is used as the key into the record map, so a header that
				// is not a key in the map leaves record null.
				OS2200DataFileRecords record = dataFileMapFromSession.get(columnName);
				return record.getSize();
			}
		};

		// Add the Listener to table
		table.addListener (SWT.MouseDown, editTableListener);

	}


	@Override
	public void setFocus()
	{

	}


	/**
	 * Columns names in table 
	 * @param tableViewer
	 * @param dataFileMapFromSession 
	 */
	private void createColumns(TableViewer tableViewer, Composite parent, Map<String, OS2200DataFileRecords> dataFileMapFromSession)
	{
		if(dataFileMapFromSession != null)
		{
			// Adding additional column for record number
			TableViewerColumn recordNumberViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
			TableColumn recordNumberColumn = recordNumberViewerColumn.getColumn();
			recordNumberColumn.setText(Messages.getString("dataFileRecordNumber"));

			//Get the level 01 group items
			Set<String> recordNames = DataFileUtil.getAllRecordNames(dataFileMapFromSession);
			OS2200CorePlugin.logger.info(" Display 01 level records as column " +recordNames);
			for(final String columnName: recordNames)
			{
				TableViewerColumn tableColumn = new TableViewerColumn(tableViewer, SWT.NONE);
				TableColumn tableColumCreation = tableColumn.getColumn();
				tableColumCreation.setText(columnName);

				tableColumn.setLabelProvider(new StyledCellLabelProvider()
				{

					@Override
					public void update(ViewerCell cell)
					{
						cell.setText(cell.getElement().toString());
						super.update(cell);
					}



				});
			}

		}
		else
		{
			handleNULLView(parent);
		}
	}

	/**
	 * Registers the toolbar actions: add record, save, save as, edit mode toggle and delete record
	 * @param dataFileMapFromSession 
	 * @param table 
	 * 
	 */
	private void registerToolbarActions(final Map<String, OS2200DataFileRecords> dataFileMapFromSession, final Table table) {

		IToolBarManager toolBarManager = getViewSite().getActionBars()
				.getToolBarManager();
		if (toolBarManager != null) {

			// Add the Add New Record Action
			addNewRowAction = new AddNewRowInTableAction(dataFileMapFromSession);
			toolBarManager.add(addNewRowAction);

			//Data File Save Action
			saveFileAction = new SaveFileAction(dataFileMapFromSession);
			toolBarManager.add(saveFileAction);
			// Save starts disabled and is enabled only by an add or a delete.
			saveFileAction.setEnabled(false);

			try
			{
				// The tooltip names both the data file and the COBOL file. The dispose listener
				// needs it to be non-empty before it offers a backup.
				cobolFilePath = Messages.getString("COBOL_Record_File") + " - " +
						(String) wsRoot.getSessionProperty(OS2200ProjectUpdate.COBOL_FILE_PATH);
				saveFileAction.setToolTipText(Messages.getString("DataFile.Save") + " - " +
						(String)wsRoot.getSessionProperty(OS2200ProjectUpdate.DATA_FILE_PATH)
						+System.lineSeparator() + cobolFilePath);
			}
			catch (CoreException e)
			{
				OS2200CorePlugin.logger.error(e.getMessage(), e);
			}

			//Save As Action
			saveAsDataFileAction = new SaveAsFileAction(dataFileMapFromSession);
			toolBarManager.add(saveAsDataFileAction);


			// Add the Flip View Action
			editInTableAction = new EditInTableAction(dataFileMapFromSession, table);
			toolBarManager.add(editInTableAction);

			// Add the Delete Record Action
			deleteRecordAction = new DeleteRecordAction(table);
			toolBarManager.add(deleteRecordAction);
			// With no rows there is nothing to mark, so delete starts disabled.
			if(table.getItemCount()<=0)
			{
				deleteRecordAction.setEnabled(false);
			}
			else
			{
				deleteRecordAction.setEnabled(true);
			}
		}
	}


	/**
	 * Returns the saveAction
	 * @return the saveFileAction
	 */
	public Action getSaveFileAction()
	{
		return saveFileAction;
	}


	public class AddNewRowInTableAction  extends Action
	{
		Map<String, OS2200DataFileRecords> dataFileMapFromSession;
		/**
		 * Constructor to initialize the AddNewRowInTableAction class
		 * @param dataFileMapFromSession 
		 */
		public AddNewRowInTableAction(final Map<String, OS2200DataFileRecords> dataFileMapFromSession) 
		{
			this.dataFileMapFromSession = dataFileMapFromSession;
			setText(Messages.getString("Add.New.Record"));
			ImageDescriptor image = AbstractUIPlugin.imageDescriptorFromPlugin(
					"com.fenrenix.datafile.management", "icons/AddHostEnabled.png");
			setImageDescriptor(image);
		}

		@Override
		public void run()
		{
			Color yellow = PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_YELLOW);
			// The new row goes after the last existing row. Its zero-based index is noOfRows and
			// its displayed number is noOfRows plus one.
			int noOfRows = getTableViewer().getTable().getItemCount();
			//Create record
			OS2200DataFileParser os2200DataFileParser = new OS2200DataFileParser();
			try {
				//new blank data file record
				os2200DataFileParser.setDataFileBlankRecord(dataFileMapFromSession);
				//Add a new blank row and highlight it
				TableItem tableItem = new TableItem(getTableViewer().getTable(), SWT.NONE,noOfRows);
				tableItem.setText(Integer.toString(noOfRows + 1));

				String blank = " ";
				int numberOfSpace = 0;

				// The loop starts at 1 because column 0 holds the record number.
				for(int i = 1; i <= dataFileMapFromSession.size(); i++)
				{
					// Column i is filled from the i-th value of the map in its iteration order, so
					// this relies on that order matching the column order and on every value being
					// a group record, or the cast fails. For example, record sizes 10 and 5 give a
					// cell of 10 blanks and a cell of 5 blanks.
					numberOfSpace = ((OS2200DataFileGroupRecords) dataFileMapFromSession.values().toArray()[i-1]).getSize();
					// Fill each column of the new row with blanks of the record size
					tableItem.setText(i, String.join("", Collections.nCopies(numberOfSpace, blank)));
				}
				// Highlight in Yellow
				tableItem.setBackground(yellow);
				// Get the font to set to new rows
				Font textFont = JFaceResources.getFontRegistry().get(JFaceResources.TEXT_FONT);
				tableItem.setFont(textFont);

				// Add to the newlyAddedRecord ArrayList to Save/SaveAs later
				newlyAddedRecordList.add(noOfRows);
				if(OS2200CorePlugin.logger.isInfoEnabled())
				{
					int recordNumber = noOfRows + 1;
					OS2200CorePlugin.logger.info("Newly added record number " + recordNumber);
				}
				// Enable the Save
				saveFileAction.setEnabled(true);
				// Enabling the Delete Record Action as Once we add the record enabling the delete
				deleteRecordAction.setEnabled(true);


			} catch (UnsupportedEncodingException e) {
				MessageDialog.openError(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getShell(), "UnsupportedEncodingException",
						"UnsupportedEncodingException");
				OS2200CorePlugin.logger.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Action called when we do Save As Action
	 *
	 */
	public class SaveAsFileAction extends Action
	{
		Map<String, OS2200DataFileRecords> dataFileMapFromSession;
		/**
		 * Constructor to initialize the SaveAsFileAction class
		 * @param dataFileMapFromSession 
		 */
		public SaveAsFileAction(final Map<String, OS2200DataFileRecords> dataFileMapFromSession) 
		{
			this.dataFileMapFromSession = dataFileMapFromSession;

			setText(Messages.getString("DataFile.Save.As"));
			ImageDescriptor image = AbstractUIPlugin.imageDescriptorFromPlugin(
					"com.fenrenix.datafile.management", "icons/Save_As.gif");
			setImageDescriptor(image);
		}

		@Override
		public void run()
		{
			dataFileUIUtil.saveAsDataFile(getTableViewer(), dataFileMapFromSession,deletedRecordList, newlyAddedRecordList);
			// Save is disabled and its tooltip retargeted only when a path was selected. If the
			// Save As is cancelled, Save keeps its state.
			if(dataFileUIUtil.getSelectedPath() != null)
			{
				saveFileAction.setEnabled(false);
				saveFileAction.setToolTipText(Messages.getString("DataFile.Save") + " - " +
						dataFileUIUtil.getSelectedPath() + System.lineSeparator() + cobolFilePath);
			}
		}
	}


	/**
	 * Action called when we click on Data File Save Item
	 * 
	 *
	 */
	public class SaveFileAction extends Action
	{
		
		Map<String, OS2200DataFileRecords> dataFileMapFromSession;
		/**
		 * Constructor to initialize the SaveFileAction class
		 * @param dataFileMapFromSession 
		 */
		public SaveFileAction(final Map<String, OS2200DataFileRecords> dataFileMapFromSession) 
		{
			// The text given here is replaced by the localized text set just below.
			super("Save");
			this.dataFileMapFromSession = dataFileMapFromSession;
			
			setText(Messages.getString("DataFile.Save"));
			ImageDescriptor image = AbstractUIPlugin.imageDescriptorFromPlugin(
					"com.fenrenix.datafile.management", "icons/save_console.gif");
			setImageDescriptor(image);
			
		}

		@Override
		public void run()
		{

			// Once Save As has picked a path, later saves go to that path and no longer to the
			// path stored in the session.
			if(dataFileUIUtil.getSelectedPath() != null)
			{
				dataFilePath = dataFileUIUtil.getSelectedPath();
			}
			else
			{
				try
				{
					dataFilePath =  (String) wsRoot.getSessionProperty(OS2200ProjectUpdate.DATA_FILE_PATH);
				}
				catch (CoreException e)
				{
					OS2200CorePlugin.logger.error(e.getMessage(), e);
				}
			}

			dataFileUIUtil.saveDataFile(getTableViewer(), dataFileMapFromSession,
					dataFilePath, deletedRecordList, newlyAddedRecordList);

			saveFileAction.setEnabled(false);

		}
	}

	/**
	 * Action called when we click on Edit Item
	 *
	 */
	public class EditInTableAction extends Action
	{
		Map<String, OS2200DataFileRecords> dataFileMapFromSession;
		Table table;
		/**
		 * Constructor to initialize the EditInTableAction class
		 * @param dataFileMapFromSession 
		 * @param table 
		 */
		public EditInTableAction(Map<String, OS2200DataFileRecords> dataFileMapFromSession, Table table)
		{
			super(Messages.getString("Edit.In.Table"));
			this.dataFileMapFromSession = dataFileMapFromSession;
			this.table = table;
			ImageDescriptor image = AbstractUIPlugin.imageDescriptorFromPlugin(
					"com.fenrenix.datafile.management", "icons/ToggleInBetweenTreeAndTable.gif");
			setImageDescriptor(image);

			// The toggle state is kept in the preference store across sessions. The constructor
			// loads it without writing it back.
			boolean checked = CBDTUiPlugin.getDefault().getPreferenceStore().getBoolean("EditInTree.isChecked");
			valueChanged(checked, false);
		}

		private void valueChanged(boolean on, boolean updateStore)
		{
			setChecked(on);
			if (updateStore)
			{
				CBDTUiPlugin.getDefault().getPreferenceStore().setValue("EditInTree.isChecked", on);
			}
		}


		@Override
		public void run()
		{
			super.run();
			// The current checked state is stored so the next view opens in the same mode.
			valueChanged(isChecked(), true);
		}
	}


	/**
	 * Action called when we click on Delete Record
	 *
	 */
	public class DeleteRecordAction extends Action
	{
		Table table;
		/**
		 * Constructor to initialize the DeleteRecordAction class
		 * @param table 
		 */
		public DeleteRecordAction(Table table) 
		{
			setText(Messages.getString("DataFileView.Delete.title"));
			ImageDescriptor image = AbstractUIPlugin.imageDescriptorFromPlugin(
					"com.fenrenix.datafile.management", "icons/DeleteRecord.png");
			setImageDescriptor(image);
			this.table = table;
		}

		@Override
		public void run() {
			// Mark every selected record as deleted
			int[] selectedTableItem = table.getSelectionIndices();
			for(int i=0;i<selectedTableItem.length;i++) 
			{
				int selectedTableItemIndex = selectedTableItem[i];
				if(selectedTableItemIndex >= 0 && !deletedRecordList.contains(selectedTableItemIndex))
				{
					Display display = PlatformUI.getWorkbench().getDisplay();
					Color red = display.getSystemColor(SWT.COLOR_RED);
					// Deleting only marks the row: it stays in the table, drawn in red, and its
					// index is recorded for the save. Rows already in the list are skipped, so
					// repeated deletes cannot add duplicates.
					deletedRecordList.add(selectedTableItemIndex);
					table.getItem(selectedTableItemIndex).setForeground(red);
					if(OS2200CorePlugin.logger.isInfoEnabled())
					{
						int deletedRecordNumber = selectedTableItemIndex+1;
						OS2200CorePlugin.logger.info("Record Number Deleted : " + deletedRecordNumber);
					}

					//Removing the focus as it opens for editing
					getSite().getPart().setFocus();

					// Enable the Save
					saveFileAction.setEnabled(true);
				}
			}
			// The action is turned off once every row is marked. For example, with 3 rows of which
			// 2 were marked before, marking the third makes both counts 3.
			if(table.getItemCount()==deletedRecordList.size() || table.getItemCount()==0)
			{
				//Disabling the delete record option if all rows get deleted or no items in the table to delete
				deleteRecordAction.setEnabled(false);
			}
			else
			{
				deleteRecordAction.setEnabled(true);
			}
			super.run();
		}
	}

	/**
	 * Remove the extra column and always fit to page of the table
	 * @param parent
	 */
	private void removeExtraColumn(final Composite parent)
	{

		parent.addControlListener(new ControlAdapter()
		{
			@Override
			public void controlResized(ControlEvent e)
			{
				Rectangle area = parent.getClientArea();
				// Only the data columns share the width; the record number column keeps its packed
				// width. For example, a client width of 600 with border 2 gives 596, and 4 data
				// columns get 149 each. With no data column the loop body never runs, so there is
				// no division by zero.
				final int width = area.width - 2 * tableViewer.getTable().getBorderWidth();
				Point oldSize = tableViewer.getTable().getSize();
				if (oldSize.x > area.width)
				{ 
					// table is getting smaller so make the columns
					// smaller first and then resize the table to
					// match the client area
					for(int i=1;i<tableViewer.getTable().getColumnCount();i++)
					{
						int columnCount = tableViewer.getTable().getColumnCount()-1;
						tableViewer.getTable().getColumn(i).setWidth(width/columnCount);
						tableViewer.getTable().setSize(area.width, area.height);
					}
				}
				else
				{
					// table is getting bigger so make the table
					// bigger first and then make the columns wider
					// to match the client area width
					tableViewer.getTable().setSize(area.width, area.height);
					for(int i=1;i<tableViewer.getTable().getColumnCount();i++)
					{
						int columnCount = tableViewer.getTable().getColumnCount()-1;
						tableViewer.getTable().getColumn(i).setWidth(width/columnCount);
					}

				}
			}
		});


	}

	/**
	 * Returns the table viewer
	 * @return the tableViewer
	 */
	public TableViewer getTableViewer() {
		return tableViewer;
	}

	/**
	 * Does nothing; the view takes its data from the workspace session properties.
	 * 
	 * @param dataMapObject
	 * 	
	 */
	public void setInput(Map<String, OS2200DataFileRecords> dataMapObject) 
	{

	}

	/**
	 * Clears the data map taken from the session.
	 */
	public void cleanview()
	{
		// The actions keep their own references to the map, so only this view's field is cleared.
		this.dataFileMapFromSession = null;

	}
	@Override
	public void dispose()
	{
		this.cleanview();
		super.dispose();
	}



}
