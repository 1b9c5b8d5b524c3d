/*
 * Shows the records picked on the previous wizard page in an editable multi-column tree, and lets
 * the user rename records and fields, change DTP and Java types, sizes, counts and defaults, and
 * set string properties of alphanumeric fields. setFocus reads the record kind from page 1 and the
 * records from page 2, relabels the seven shared tree columns for the COBOL or view layout, and
 * feeds the list to the TreeViewer. A static content provider walks records into items, and each
 * column gets its own editing support and label provider. Both of these rely on the static canEdit
 * and getColumnText, so what is shown and what is edited stay the same. Each committed edit runs
 * handleFieldChanged, which refreshes the string property combos and recomputes the page status,
 * which warns when any record reports a bad default value.
 */
package com.fenrenix.dtp.plugin.internal.wizards;

import com.fenrenix.dtp.connector.DtpMsgConstants;
import com.fenrenix.dtp.plugin.internal.DtpraPlugin;
import com.fenrenix.dtp.plugin.internal.DtpraPluginImages;
import com.fenrenix.dtp.plugin.internal.Messages;
import com.fenrenix.dtp.plugin.internal.dialogfields.StatusInfo;
import com.fenrenix.dtp.studio.COBOLRecord;
import com.fenrenix.dtp.studio.CobolDataItem;
import com.fenrenix.dtp.studio.CobolRecordItem;
import com.fenrenix.dtp.studio.DataItem;
import com.fenrenix.dtp.studio.FieldProperties;
import com.fenrenix.dtp.studio.ParseException;
import com.fenrenix.dtp.studio.Record;
import com.fenrenix.dtp.studio.Resource;
import com.fenrenix.dtp.studio.TextTypeEnum;
import com.fenrenix.dtp.studio.Utils;
import com.fenrenix.dtp.studio.ViewItem;
import com.fenrenix.dtp.studio.ViewRecord;
import com.fenrenix.dtp.xatmi.DtpAlphaNumericField;
import com.fenrenix.dtp.xatmi.DtpField;

import java.util.Iterator;
import java.util.List;

import javax.resource.NotSupportedException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

/**
 * The final page of the {@link ImportDtpraRecordsWizard}
 */
public class ImportDtpraRecordsWizardPage3 extends DtpraWizardPage {

	// IDs and name of this page
	private static final String PAGE_NAME = "ImportDtpraRecordsWizardPage3"; //$NON-NLS-1$
	/**
	 * Registered with the workbench help system against the page's top composite in createControl.
	 */
	private static final String PAGE_HELP_CONTEXT_ID = "com.fenrenix.dtp.plugin.ImportDtpraRecordsWizardPage3"; //$NON-NLS-1$

	// Indexes into the COBOL_COLUMN_* headings and widths arrays
	private static final int COBOL_LEVEL_NUM_COLUMN_INDEX = 0;
	/**
	 * The same physical tree column carries a different meaning for COBOL and view records, so
	 * each method tests the element type first and only then picks which set of index constants
	 * applies.
	 */
	private static final int COBOL_NAME_COLUMN_INDEX = 1;
	private static final int COBOL_DECLARATION_COLUMN_INDEX = 2;
	private static final int COBOL_JAVA_DECLARATION_COLUMN_INDEX = 3;
	private static final int COBOL_SIZE_COLUMN_INDEX = 4;
	private static final int COBOL_OCCURS_COLUMN_INDEX = 5;
	private static final int COBOL_DEFAULT_COLUMN_INDEX = 6;
	/**
	 * Ordered by the COBOL_*_COLUMN_INDEX constants. The tree is built once with this many columns
	 * and only relabelled later, so VIEW_COLUMN_HEADINGS must have the same length; the
	 * constructor asserts this.
	 */
	private static final String[] COBOL_COLUMN_HEADINGS = new String[] {
		Messages.ImportDtpraRecordsWizardPage3_Level_number_column_heading,
		Messages.ImportDtpraRecordsWizardPage3_Java_name_column_heading,
		Messages.ImportDtpraRecordsWizardPage3_COBOL_declaration_column_heading,
		Messages.ImportDtpraRecordsWizardPage3_Java_type_column_heading,
		Messages.ImportDtpraRecordsWizardPage3_Size_column_heading,
		Messages.ImportDtpraRecordsWizardPage3_Occurs_column_heading,
		Messages.ImportDtpraRecordsWizardPage3_Java_default_column_heading,
	};
	/**
	 * Pixel widths applied by updateColumns, one per heading, in the same order.
	 */
	private static final int[] COBOL_COLUMN_WIDTHS = new int[] {
		100, // Level Number
		200, // Java Name
		200, // COBOL Declaration
		100, // Java Type
		50,  // Size
		60,  // Occurs
		170, // Java Default
	};
	
	// Indexes into the VIEW_COLUMN_* headings and widths arrays
	private static final int VIEW_NAME_COLUMN_INDEX = 0;
	/**
	 * View records have no level-number column, so the name sits at index 0 and every later view
	 * column is shifted one place left of its COBOL counterpart.
	 */
	private static final int VIEW_DECLARATION_COLUMN_INDEX = 1;
	private static final int VIEW_JAVA_DECLARATION_COLUMN_INDEX = 2;
	private static final int VIEW_SIZE_COLUMN_INDEX = 3;
	private static final int VIEW_COUNT_COLUMN_INDEX = 4;
	private static final int VIEW_DEFAULT_COLUMN_INDEX = 5;
	
	/**
	 * The trailing empty heading pads the view layout to the seven columns the tree was built
	 * with; its width of 0 in VIEW_COLUMN_WIDTHS keeps it out of sight.
	 */
	private static final String[] VIEW_COLUMN_HEADINGS = new String[] {
		Messages.ImportDtpraRecordsWizardPage3_Java_name_column_heading,
		Messages.ImportDtpraRecordsWizardPage3_View_type_column_heading,
		Messages.ImportDtpraRecordsWizardPage3_Java_type_column_heading,
		Messages.ImportDtpraRecordsWizardPage3_Size_column_heading,
		Messages.ImportDtpraRecordsWizardPage3_Count_column_heading,
		Messages.ImportDtpraRecordsWizardPage3_Java_default_column_heading,
		"", // unused for view records //$NON-NLS-1$
	};
	/**
	 * The 0 width for the last entry hides the padding column in the view layout.
	 */
	private static final int[] VIEW_COLUMN_WIDTHS = new int[] {
		220, // Name
		100, // View Type
		100, // Java Type
		70,  // Size
		70,  // Count
		300, // Java Defaults
		0,   // unused
	};

	/**
	 * Provides the content of the record tree.
	 */
	private static class RecordTreeContentProvider implements ITreeContentProvider {
		/**
		 * Shared empty result for elements that have no children.
		 */
		private static final Object[] NO_ELEMENTS = new Object[0];
		
		@Override
		public Object[] getChildren(Object parentElement) {
			// A null list means the element has no children here, and the provider then returns
			// NO_ELEMENTS.
			List list = null;
			if (parentElement instanceof COBOLRecord) {
				// The level 01 group is never a row of its own: the record row stands in for it
				// (getColumnText shows "01" for the record), so the record's children are the
				// group's nested items.
				parentElement = ((COBOLRecord) parentElement).getListOfItems().get(0); // Level 01 item is the first element
			}
			// Groups give their nested items and view records their item list; leaf items and any
			// other element fall through to NO_ELEMENTS.
			if (parentElement instanceof CobolRecordItem) {
				list = ((CobolRecordItem)parentElement).getNestedItems();
			} else if (parentElement instanceof ViewRecord) {
				list = ((ViewRecord)parentElement).getListOfItems();
			}
			if (list != null) {
				return list.toArray();
			}
			return NO_ELEMENTS;
		}
		
		@Override
		public Object[] getElements(Object inputElement) {
			// The input must be a List; setFocus passes page 2's records, so each record becomes a
			// top-level row.
			return ((List<Object>) inputElement).toArray();
		}
		
		@Override
		public Object getParent(Object element) {
			Object parent = null;
			// Mirrors getChildren: a child of the level 01 group reports the record as its parent,
			// because the group itself is skipped in the tree.
			if (element instanceof CobolDataItem) {
				CobolRecordItem parentCobolRecordItem = ((CobolDataItem) element).getParent();
				// Records themselves match neither branch and get null, marking them as top-level
				// rows.
				if (parentCobolRecordItem.isLevel01()) {
					parent = parentCobolRecordItem.getRecord();
				} else {
					parent = parentCobolRecordItem;
				}
			} else if (element instanceof ViewItem) {
				parent = ((ViewItem) element).getRecord();
			}
			return parent;
		}
		
		@Override
		public boolean hasChildren(Object element) {
			// Builds the full child array just to test whether it is empty, so it follows every
			// rule of getChildren, including the level 01 skip.
			if (getChildren(element).length > 0) {
				return true;
			}
			return false;
		}
		
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Nothing to do
		}
		
		@Override
		public void dispose() {
			// Nothing to do
		}
	}
	
	/**
	 * Provides cell editing for one column of the record tree.
	 */
	private class RecordTreeEditingSupport extends EditingSupport {
		/**
		 * Holds the editor most recently made by getCellEditor. JFace asks for the editor before
		 * it calls getValue or setValue, and those two methods read this field to convert between
		 * a combo index and its text.
		 */
		private CellEditor fCellEditor;
		private final int fColumnIndex;
		private final Tree fTree;
		
		public RecordTreeEditingSupport(final TreeViewer viewer, final int columnIndex) {
			super(viewer);
			fTree = viewer.getTree();
			fColumnIndex = columnIndex;
		}
		
		@Override
		protected boolean canEdit(final Object element) {
			// Uses the same static rule as the label provider, which greys out the cells that this
			// returns false for.
			return ImportDtpraRecordsWizardPage3.canEdit(element, fColumnIndex);
		}
		
		@Override
		protected CellEditor getCellEditor(final Object element) {
			if (element instanceof CobolDataItem) {
				switch (fColumnIndex) {
				case COBOL_JAVA_DECLARATION_COLUMN_INDEX:
					// Read-only combo, so the value it produces is always an index into the list
					// of classes that Utils offers for this item.
					final String[] items = Utils.getClassesFor((DataItem) element);
					fCellEditor = new ComboBoxCellEditor(fTree, items, SWT.READ_ONLY);
					return fCellEditor;
				}
			} else if (element instanceof ViewItem) {
				switch(fColumnIndex) {
				case VIEW_DECLARATION_COLUMN_INDEX: {
					int itemIndex = 0;
					// Lists DTP type codes 1 through 9, lower-cased in the same way as getDTPType,
					// so that getValue can find the cell's current text among the items.
					final String[] items = new String[9];
					for (int dtpType = 1; dtpType <= 9; dtpType++) {
						items[itemIndex++] = Utils.getDTPTypeText(dtpType).toLowerCase();
					}
					fCellEditor = new ComboBoxCellEditor(fTree, items, SWT.READ_ONLY);
					return fCellEditor;
				}
				case VIEW_JAVA_DECLARATION_COLUMN_INDEX: {
					final String[] items = Utils.getClassesFor((DataItem)element);
					fCellEditor = new ComboBoxCellEditor(fTree, items, SWT.READ_ONLY);
					return fCellEditor;
				}
				}
			}
			// Every other cell, and any element type not matched above, is edited as free text.
			fCellEditor = new TextCellEditor(fTree);
			return fCellEditor;
		}
		
		@Override
		protected Object getValue(final Object element) {
			// Combo editors need an Integer index, so the cell text is looked up among the items;
			// for example, text equal to the third item gives 2. Text that matches no item falls
			// back to 0, which preselects the first entry.
			final String columnText = ImportDtpraRecordsWizardPage3.getColumnText(element, fColumnIndex);
			if (fCellEditor instanceof ComboBoxCellEditor) {
				final String[] items = ((ComboBoxCellEditor) fCellEditor).getItems();
				for (int i = 0; i < items.length; i++) {
					if (items[i].equals(columnText)) {
						return i;
					}
				}
				return 0;
			}
			return columnText;
		}
		
		@Override
		protected void setValue(Object element, Object value) {
			// A null value means there is nothing to apply, so neither the model nor the status is
			// touched.
			if (value == null) {
				return;
			}
			// Turns a combo index back into the item's text, so every branch below works on
			// strings alone.
			if (value instanceof Integer && fCellEditor instanceof ComboBoxCellEditor) {
				final String[] items = ((ComboBoxCellEditor) fCellEditor).getItems();
				value = items[((Integer)value).intValue()];
			}
			// A declaration change can alter sizes, types and nesting beyond this row, so it
			// forces a full viewer refresh; other edits only redraw the edited row.
			boolean fullRefreshNeeded = false;
			if (value instanceof String) {
				final String stringValue = (String) value;
				if (element instanceof COBOLRecord) {
					switch(fColumnIndex) {
					case COBOL_NAME_COLUMN_INDEX:
						setRecordName(stringValue, (Record) element, COBOL_NAME_COLUMN_INDEX);
						break;
					}
				} else if (element instanceof CobolRecordItem) {
					switch(fColumnIndex) {
					case COBOL_NAME_COLUMN_INDEX:
						setItemName(stringValue, (DataItem) element);
						break;
					// The new declaration is parsed by Utils. A ParseException is shown through
					// reportError and leaves fullRefreshNeeded false.
					case COBOL_DECLARATION_COLUMN_INDEX:
						try {
							Utils.updateCobolDeclaration((String) value, (CobolDataItem) element);
							fullRefreshNeeded = true;
						} catch (ParseException pe) {
							DtpraPlugin.reportError(pe.getDialogMessages(), 3);
						}
						break;
					}
				} else if (element instanceof CobolDataItem) {
					switch(fColumnIndex) {
					case COBOL_NAME_COLUMN_INDEX:
						setItemName(stringValue, (DataItem) element);
						break;
					// Same declaration handling as for groups: parse errors are reported and no
					// full refresh is forced.
					case COBOL_DECLARATION_COLUMN_INDEX:
						try {
							Utils.updateCobolDeclaration((String) value, (CobolDataItem) element);
							fullRefreshNeeded = true;
						} catch (ParseException pe) {
							DtpraPlugin.reportError(pe.getDialogMessages(), 3);
						}
						break;
					case COBOL_JAVA_DECLARATION_COLUMN_INDEX:
						setJavaClass(stringValue, (DataItem) element);
						break;
					// The default text goes to Utils; the label provider then colours the cell if
					// the item reports a bad default.
					case COBOL_DEFAULT_COLUMN_INDEX:
						Utils.updateDefault(stringValue, (DataItem) element);
						break;
					}
				} else if (element instanceof ViewRecord) {
					switch(fColumnIndex) {
					case VIEW_NAME_COLUMN_INDEX:
						setRecordName(stringValue, (Record) element, VIEW_NAME_COLUMN_INDEX);
						break;
					}
				} else if (element instanceof ViewItem) {
					switch(fColumnIndex) {
					case VIEW_NAME_COLUMN_INDEX:
						setItemName(stringValue, (DataItem) element);
						break;
					case VIEW_DECLARATION_COLUMN_INDEX:
						// The DTP type text comes back from the combo built in getCellEditor and
						// is mapped to its code in setDtpType.
						setDtpType(stringValue, (DataItem) element);
						break;
					case VIEW_JAVA_DECLARATION_COLUMN_INDEX:
						setJavaClass(stringValue, (DataItem) element);
						break;
					case VIEW_SIZE_COLUMN_INDEX:
						setSize(stringValue, (DataItem) element);
						break;
					case VIEW_COUNT_COLUMN_INDEX:
						// The count text is handed to Utils as the item's array size; the cell
						// shows getArrayBounds afterwards.
						Utils.updateArraySize(stringValue, (DataItem) element);
						break;
					case VIEW_DEFAULT_COLUMN_INDEX:
						Utils.updateDefault(stringValue, (DataItem) element);
						break;
					}
				}
				// The row or tree is redrawn even when a name edit was rejected, so the cell
				// always goes back to the model's current value.
				if (fullRefreshNeeded) {
					getViewer().refresh();
				} else {
					getViewer().update(element, null);
				}
				// Runs after every string edit, accepted or not, so the properties panel and the
				// bad-default warning are recomputed.
				handleFieldChanged(RECORD_TREE_FIELD);
			}
		}

		/**
		 * Trims the new name and does nothing if it is unchanged. Otherwise the checks run in a
		 * fixed order: duplicate, then Java identifier, then reserved word. The first failure
		 * shows an error dialog and keeps the old name. The caller passes the name column index
		 * because it is 1 for COBOL and 0 for view records.
		 */
		private void setRecordName(String newName, final Record item, final int nameColumnIndex) {
			newName = newName.trim();
			if (!item.getName().equals(newName)) {
				boolean inUse = false;
				final TreeItem[] treeItems = fTree.getItems();
				for (int i = 0; i < treeItems.length; i++) {
					// Uniqueness is tested against the name-column text of the top-level rows, so
					// it compares with the other records' names as currently displayed.
					inUse = treeItems[i].getText(nameColumnIndex).equals(newName);
					if (inUse) {
						break;
					}
				}
				final String title = Messages.ImportDtpraRecordsWizardPage3_Problem_editing_name_title;
				if (inUse) {
					final String message = Resource.string("DuplicateName", newName); //$NON-NLS-1$
					MessageDialog.openError(getShell(), title, message);
				} else if (!Utils.isValidJavaIdentifier(newName)) {
					final String message = Resource.string("NotValidJavaName", newName); //$NON-NLS-1$
					MessageDialog.openError(getShell(), title, message);
				} else if (Utils.isReservedWord(newName)) {
					final String message = Resource.string("InvalidNameReserved", newName); //$NON-NLS-1$
					MessageDialog.openError(getShell(), title, message);
				} else {
					item.setName(newName);
				}
			}
		}
			
		/**
		 * Trims the new name and does nothing if it is unchanged. View items are checked for
		 * duplicates within their record, and COBOL items through nameInUse. The identifier and
		 * reserved-word checks then follow, as for records. A group is also refused when
		 * Utils.capitalize would leave its name unchanged.
		 */
		private void setItemName(String newName, final DataItem item) {
			newName = newName.trim();
			if (!item.getName().equals(newName)) {
				boolean inUse = false;
				if (item instanceof ViewItem) {
					inUse = ((ViewItem) item).getRecord().nameInUse(newName);
				} else if (newName.equalsIgnoreCase("filler")) { //$NON-NLS-1$
					// Any number of COBOL items may be named filler in any case, so that name
					// skips the duplicate test but still faces the identifier and reserved-word
					// checks.
					inUse = false;
				} else {
					inUse = ((CobolDataItem) item).nameInUse(newName);
				}
				final String title = Messages.ImportDtpraRecordsWizardPage3_Problem_editing_name_title;
				if (inUse) {
					final String message = Resource.string("DuplicateName", newName); //$NON-NLS-1$
					MessageDialog.openError(getShell(), title, message);
				} else if (!Utils.isValidJavaIdentifier(newName)) {
					final String message = Resource.string("NotValidJavaName", newName); //$NON-NLS-1$
					MessageDialog.openError(getShell(), title, message);
				} else if (Utils.isReservedWord(newName)) {
					final String message = Resource.string("InvalidNameReserved", newName); //$NON-NLS-1$
					MessageDialog.openError(getShell(), title, message);
				} else if (item instanceof CobolRecordItem && newName.equals(Utils.capitalize(newName))) {
					final String message = Resource.string("GroupCannotBeCapitalized", newName); //$NON-NLS-1$
					MessageDialog.openError(getShell(), title, message);
				} else {
					item.setName(newName);
				}
			}
		}

		/**
		 * Maps the text to a DTP code and rebuilds the item only when the code differs, keeping
		 * the field's current Java class. Any exception is logged and the edit is dropped.
		 */
		private void setDtpType(final String newDtpTypeString, final DataItem item) {
			try {
				final DtpField field = item.getField();
				final int newType = Utils.getDTPTypeFromString(newDtpTypeString);
				final int oldType = field.getDTPDataType();
				if (oldType != newType) {
					Utils.updateDataItemAndField(item, newType, field.getJavaClass());
				}
			} catch (Exception e) {
				// Log and ignore failures
				DtpraPlugin.log(e);
			}
		}

		/**
		 * Resolves the chosen class name and rebuilds the item only when the class differs,
		 * keeping the item's DTP type. Any exception is logged and the edit is dropped.
		 */
		private void setJavaClass(final String newJavaClassString, final DataItem item) {
			try {
				final DtpField field = item.getField();
				final Class<?> newJavaClass = Utils.getClassForName(newJavaClassString);
				if (!newJavaClass.equals(field.getJavaClass())) {
					Utils.updateDataItemAndField(item, item.getDTPType(), newJavaClass);
				}
			} catch (Exception e) {
				// Log and ignore failures
				DtpraPlugin.log(e);
			}
		}

		/**
		 * Text that is not an integer, and a field that cannot report its size, are ignored
		 * without a message. The size is changed only when both the old and new sizes are
		 * positive; for example, 8 to 12 is applied, but 0 or -3 is not.
		 */
		private void setSize(final String newSizeString, final DataItem item) {
			final DtpField field = item.getField();
			final int newValue;
			try {
				newValue = Integer.valueOf(newSizeString);
			} catch (NumberFormatException e) {
				return;// bad value
			}
			final int oldValue;
			try {
				oldValue = field.getFieldSize();
			} catch (NotSupportedException e) {
				// Ignore this failure
				return;
			}
			if (newValue != oldValue && newValue > 0 && oldValue > 0) {
				try {
					// Failures are swallowed; the row redraw in setValue then shows whatever size
					// the field really has.
					field.setFieldSize(newValue);
				} catch (Exception e) {
					// Ignore any failures
				}
			}
		}
	}

	/**
	 * Provides the text, font, colour, image and tool tip of one column of the record tree.
	 */
	private static class RecordTreeLabelProvider extends ColumnLabelProvider {
		/**
		 * Both record icons are fetched once, when the provider is built, and shared by all rows.
		 */
		private final Image fCobolRecordImage;
		private final Image fViewRecordImage;
		private final int fColumnIndex;
		private final ImportDtpraRecordsWizard fImportWizard;
		/**
		 * The tree's own font, captured at creation and used for every cell that gets no wizard
		 * text style.
		 */
		private final Font fDefaultFont;

		public RecordTreeLabelProvider(final int columnIndex,
				final ImportDtpraRecordsWizard importWizard, final Font defaultFont) {
			fColumnIndex = columnIndex;
			fImportWizard = importWizard;
			fCobolRecordImage = DtpraPluginImages.get("com.fenrenix.dtp.plugin.ui.record_obj_cobol.gif"); //$NON-NLS-1$
			fViewRecordImage = DtpraPluginImages.get("com.fenrenix.dtp.plugin.ui.record_obj_view.gif"); //$NON-NLS-1$
			fDefaultFont = defaultFont;
		}

		/**
		 * Level numbers, record names, field names and declarations use the wizard's text styles;
		 * any other cell uses fDefaultFont.
		 */
		@Override
		public Font getFont(final Object element) {
			if (element instanceof COBOLRecord) {
				switch (fColumnIndex) {
				case COBOL_LEVEL_NUM_COLUMN_INDEX:
					return fImportWizard.getTextStyle(TextTypeEnum.COBOL_LEVEL_NUMBER).font;
				case COBOL_NAME_COLUMN_INDEX:
					return fImportWizard.getTextStyle(TextTypeEnum.RECORD_NAME).font;
				}
			} else if (element instanceof CobolDataItem) {
				switch (fColumnIndex) {
				case COBOL_LEVEL_NUM_COLUMN_INDEX:
					return fImportWizard.getTextStyle(TextTypeEnum.COBOL_LEVEL_NUMBER).font;
				case COBOL_NAME_COLUMN_INDEX:
					return fImportWizard.getTextStyle(TextTypeEnum.FIELD_NAME).font;
				case COBOL_DECLARATION_COLUMN_INDEX:
					return fImportWizard.getTextStyle(TextTypeEnum.OTHER).font;
				}
			} else if (element instanceof ViewRecord) {
				switch (fColumnIndex) {
				case VIEW_NAME_COLUMN_INDEX:
					return fImportWizard.getTextStyle(TextTypeEnum.RECORD_NAME).font;
				}
			} else if (element instanceof ViewItem) {
				switch (fColumnIndex) {
				case VIEW_NAME_COLUMN_INDEX:
					return fImportWizard.getTextStyle(TextTypeEnum.FIELD_NAME).font;
				case VIEW_DECLARATION_COLUMN_INDEX:
					return fImportWizard.getTextStyle(TextTypeEnum.OTHER).font;
				}
			}
			return fDefaultFont;
		}

		/**
		 * A bad default value in the default column takes priority and is shown in the warning
		 * colour. Otherwise, editable cells keep the viewer's colour (null) and read-only cells
		 * are drawn dark gray, which makes editability visible.
		 */
		@Override
		public Color getForeground(final Object element) {
			Color color = null;
			if (element instanceof CobolDataItem) {
				switch (fColumnIndex) {
				case COBOL_DEFAULT_COLUMN_INDEX:
					color = getDefaultColumnForeground((DataItem)element);
					break;
				}
			} else if (element instanceof ViewItem) {
				switch (fColumnIndex) {
				case VIEW_DEFAULT_COLUMN_INDEX:
					color = getDefaultColumnForeground((DataItem)element);
					break;
				}
			}
			if (color != null) {
				return color;
			}
			if (canEdit(element, fColumnIndex)) {
				return null;
			}
			// Display.getCurrent only returns a display on the UI thread, which is where label
			// providers are called.
			return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
		}

		private Color getDefaultColumnForeground(DataItem item) {
			if (item.hasBadDefaultValue()) {
				return fImportWizard.getTextStyle(TextTypeEnum.WARNING).foreground;
			}
			return null;
		}

		/**
		 * Both icons go in the name column: index 1 for COBOL records, and index 0 for view
		 * records, the same value as COBOL_LEVEL_NUM_COLUMN_INDEX.
		 */
		@Override
		public Image getImage(final Object element) {
			if (element instanceof COBOLRecord) {
				switch (fColumnIndex) {
				case COBOL_NAME_COLUMN_INDEX:
					return fCobolRecordImage;
				}
			} else if (element instanceof ViewRecord) {
				switch (fColumnIndex) {
				case COBOL_LEVEL_NUM_COLUMN_INDEX:
					return fViewRecordImage;
				}
			}
			return null;
		}

		@Override
		public String getText(final Object element) {
			return ImportDtpraRecordsWizardPage3.getColumnText(element, fColumnIndex);
		}

		@Override
		public Font getToolTipFont(Object element) {
			return getFont(element);
		}

		/**
		 * The icon is shown only alongside a tool-tip text, so cells never get an image-only tool
		 * tip.
		 */
		@Override
		public Image getToolTipImage(Object element) {
			if (getToolTipText(element) == null) {
				return null;
			}
			return getImage(element);
		}

		/**
		 * Only name cells have tool tips; every other cell returns null, and
		 * ColumnViewerToolTipSupport then shows none.
		 */
		@Override
		public String getToolTipText(Object element) {
			if (element instanceof COBOLRecord) {
				switch (fColumnIndex) {
				case COBOL_NAME_COLUMN_INDEX:
					return Utils.getNameToolTipText(element);
				}
			} else if (element instanceof CobolDataItem) {
				switch (fColumnIndex) {
				case COBOL_NAME_COLUMN_INDEX:
					return Utils.getNameToolTipText(element);
				}
			} else if (element instanceof ViewRecord) {
				switch(fColumnIndex) {
				case VIEW_NAME_COLUMN_INDEX:
					return Utils.getNameToolTipText(element);
				}
			} else if (element instanceof ViewItem) {
				switch(fColumnIndex) {
				case VIEW_NAME_COLUMN_INDEX:
					return Utils.getNameToolTipText(element);
				}
			}
			return null;
		}
	}

	/**
	 * Key passed to handleFieldChanged whenever the tree content or its edits may have changed the
	 * page status.
	 */
	private static final String RECORD_TREE_FIELD = "ImportDtpraRecordsWizardPage3.recordTree"; //$NON-NLS-1$
	/**
	 * Replaced by recordTreeStatusChanged on every field change and read by doStatusUpdate.
	 */
	private IStatus fRecordTreeStatus = new StatusInfo();

	/* Controls on this page */
	private TreeViewer fRecordTreeViewer;
	/**
	 * Holds the string-property label and four combos, and is visible only while an alphanumeric
	 * field is selected.
	 */
	private Composite fFieldPropertiesComposite;
	private Label fStringPropertiesLabel;
	/**
	 * In each of the four combos, index 0 stands for true (or left justification) and index 1 for
	 * the opposite; the setters below and the handle*ComboChanged methods keep this mapping.
	 */
	private Combo fTrimCombo;
	private Combo fTruncationCombo;
	private Combo fNullHandlingCombo;
	private Combo fJustificationCombo;

	/** The current record import wizard */
	private ImportDtpraRecordsWizard fWizard;

	/** Indicates whether COBOL records are being imported */
	private boolean fIsCobolRecordType;

	/** The currently selected {@link DtpAlphaNumericField} or {@code null} */
	private DtpAlphaNumericField fSelectedAlphaNumericField;

	/**
	 * Creates a new wizard page.
	 */
	public ImportDtpraRecordsWizardPage3() {
		// Uses the fixed PAGE_NAME as the page name.
		this(PAGE_NAME);
	}

	/**
	 * Creates a new wizard page.
	 *
	 * @param name of the wizard page
	 */
	public ImportDtpraRecordsWizardPage3(final String name) {
		super(name);
		// These length checks run only when Java assertions are enabled.
		assert COBOL_COLUMN_HEADINGS.length == VIEW_COLUMN_HEADINGS.length;
		assert COBOL_COLUMN_HEADINGS.length == COBOL_COLUMN_WIDTHS.length;
		assert VIEW_COLUMN_HEADINGS.length == VIEW_COLUMN_WIDTHS.length;
	}

	@Override
	public void createControl(final Composite parent) {
		// Later methods such as setFocus and selectTableRow read fWizard, so createControl must
		// run before them.
		fWizard = (ImportDtpraRecordsWizard) getWizard();

		initializeDialogUnits(parent);

		final Composite composite = new Composite(parent, SWT.NONE);
		// A single-column grid: the record tree fills the space, and the properties panel sits
		// beneath it.
		int nColumns = 1;
		GridLayout layout = new GridLayout();
		layout.numColumns = nColumns;

		composite.setLayout(layout);

		createRecordTreeControls(composite, nColumns);
		createFieldPropertiesControls(composite, nColumns);

		setControl(composite);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, PAGE_HELP_CONTEXT_ID);
	}

	/**
	 * Selects the row in the record tree containing the specified item name.
	 *
	 * @param itemName to be selected
	 * @return {@code true} if successful
	 */
	public boolean selectTableRow(final String itemName) {
		// Searches page 2's records in order, depth first, through a fresh stateless content
		// provider, and selects the first element whose name matches. It returns false if the tree
		// has not been created yet or if nothing matches.
		if (fRecordTreeViewer != null) {
			Object element = null;
			final RecordTreeContentProvider recordTreeContentProvider = new RecordTreeContentProvider();
			final List<Record> recordList = fWizard.getPage2().getRecordsToImport();
			for (Record record : recordList) {
				element = findElement(itemName, recordTreeContentProvider, record);
				if (element != null) {
					fRecordTreeViewer.setSelection(new StructuredSelection(element));
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Looks for the element containing the specified item name using a depth first search
	 * traversal from the parent.
	 *
	 * @param itemName to be found.
	 * @param recordTreeContentProvider the content provider for the record tree.
	 * @param parent of the search
	 * @return {@link Object} containing the item name or {@code null}.
	 */
	private Object findElement(final String itemName,
			final RecordTreeContentProvider recordTreeContentProvider, final Object parent) {
		// Names must match exactly. Because getChildren skips the level 01 group, a COBOL group at
		// level 01 is found only through its record's name.
		if (parent instanceof DataItem && ((DataItem)parent).getName().equals(itemName)) {
			return parent;
		}
		if (parent instanceof Record && ((Record)parent).getName().equals(itemName)) {
			return parent;
		}
		final Object[] items = recordTreeContentProvider.getChildren(parent);
		for (final Object item : items) {
		    final Object returnItem = findElement(itemName, recordTreeContentProvider, item);
		    if (returnItem != null) {
		        return returnItem;
		    }
		}
		return null;
	}

	/**
	 * Sets the display state of the Trim combo for the selected {@link DtpAlphaNumericField}.
	 *
	 * @param trimAllowed {@code true} if trimAllowed; {@code false} otherwise
	 */
	public void setTrimAllowed(final boolean trimAllowed) {
		// Each of these setters does nothing until createFieldPropertiesControls has made its
		// combo; true selects index 0 and false index 1.
		if (fTrimCombo != null) {
		    fTrimCombo.select(trimAllowed ? 0 : 1);
		}
	}

	/**
	 * Sets the display state of the Truncation combo for the selected {@link DtpAlphaNumericField}.
	 *
	 * @param truncationAllowed {@code true} if truncationAllowed; {@code false} otherwise
	 */
	public void setTruncationAllowed(final boolean truncationAllowed) {
		// Index 0 means truncation is allowed, matching handleTruncationComboChanged.
		if (fTruncationCombo != null) {
		    fTruncationCombo.select(truncationAllowed ? 0 : 1);
		}
	}

	/**
	 * Sets the display state of the Null Handling combo for the selected {@link DtpAlphaNumericField}.
	 *
	 * @param whitesapceWhenNull {@code true} if whitesapceWhenNull; {@code false} otherwise
	 */
	public void setWhitesapceWhenNull(final boolean whitesapceWhenNull) {
		// Index 0 means whitespace when null, matching handleNullHandlingComboChanged.
		if (fNullHandlingCombo != null) {
		    fNullHandlingCombo.select(whitesapceWhenNull ? 0 : 1);
		}
	}

	/**
	 * Sets the display state of the Justification combo for the selected {@link DtpAlphaNumericField}.
	 *
	 * @param leftJustification {@code true} if leftJustification; {@code false} otherwise
	 */
	public void setLeftJustification(final boolean leftJustification) {
		// Index 0 means left justification, matching handleJustificationComboChanged.
		if (fJustificationCombo != null) {
		    fJustificationCombo.select(leftJustification ? 0 : 1);
		}
	}

	/**
	 * The record tree status is the only status that feeds the page status.
	 */
	@Override
	protected void doStatusUpdate() {
		// status of all used components
		final IStatus[] status = new IStatus[] {
			fRecordTreeStatus,
		};
		// update the status
		updateStatus(status);
	}

	@Override
	protected void handleFieldChanged(final String fieldName) {
		// The order matters: the properties panel is refreshed first, then the tree status is
		// recomputed, and only then is doStatusUpdate called, because it reads fRecordTreeStatus.
		super.handleFieldChanged(fieldName);

		// Update the field properties.
		handleSelectedRecordTreeRowChanged();

		// Update any changes in field validity
		fRecordTreeStatus = recordTreeStatusChanged();

		// Recompute status
		doStatusUpdate();
	}

	@Override
	protected void setFocus() {
		// Runs each time the page is shown, and rebuilds the page from pages 1 and 2 so that
		// changes made there are picked up.
		DtpraPlugin.setImportWizardShell(getShell());
		final ImportDtpraRecordsWizardPage1 wizardPage1 = fWizard.getPage1();
		final ImportDtpraRecordsWizardPage2 wizardPage2 = fWizard.getPage2();
		// Set descriptions.
		setDescription(Messages.ImportDtpraRecordsWizardPage3_wizard_page_description);
		final Tree recordTree = fRecordTreeViewer.getTree();
		// Clears the old rows before the new input is set; the next step forgets the previously
		// selected field as well.
		recordTree.removeAll();
		// Reset the selected (previous) field
		fSelectedAlphaNumericField = null;
		// Check what kind of records we are importing
		fIsCobolRecordType = wizardPage1.isCobolRecordType();
		// The column layout and banner follow the record kind chosen on page 1; fIsCobolRecordType
		// also disables the justification combo for COBOL.
		if (fIsCobolRecordType) {
		    // COBOL_TYPE
			setTitle(Messages.ImportDtpraRecordsWizardPage3_COBOL_wizard_page_title);
			setImageDescriptor(DtpraPluginImages.DESC_WIZBAN_IMPORT_COBOL_RECORDS);
			updateColumns(COBOL_COLUMN_HEADINGS, COBOL_COLUMN_WIDTHS);
		} else {
			// VIEW_TYPE
			setTitle(Messages.ImportDtpraRecordsWizardPage3_View_wizard_page_title);
			setImageDescriptor(DtpraPluginImages.DESC_WIZBAN_IMPORT_VIEW_RECORDS);
			updateColumns(VIEW_COLUMN_HEADINGS, VIEW_COLUMN_WIDTHS);
		}
		// Setting the input, then expanding all rows, shows every field without the user having to
		// open groups.
		fRecordTreeViewer.setInput(wizardPage2.getRecordsToImport());
		fRecordTreeViewer.expandAll();
		recordTree.setFocus();

		// Update status
		handleFieldChanged(RECORD_TREE_FIELD);
	}

	/**
	 * Creates the controls for the record tree coordinated with the records import wizard.
	 * @param parent the parent composite.
	 * @param nColumns the number of columns for the controls.
	 */
	private void createRecordTreeControls(final Composite parent, final int nColumns) {
		// Builds seven columns, as many as COBOL_COLUMN_HEADINGS has, each with its own editing
		// support and label provider for its index. Headings and widths are filled in later by
		// updateColumns in setFocus.
		final ImportDtpraRecordsWizard importWizard = (ImportDtpraRecordsWizard) getWizard();
		fRecordTreeViewer = new TreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE | SWT.FULL_SELECTION);
		fRecordTreeViewer.setContentProvider(new RecordTreeContentProvider());
		ColumnViewerToolTipSupport.enableFor(fRecordTreeViewer);
		final GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		gd.horizontalSpan = nColumns;
		final Tree tree = fRecordTreeViewer.getTree();
		tree.setLayoutData(gd);
		final Font defaultFont = tree.getFont();
		for (int i = 0; i < COBOL_COLUMN_HEADINGS.length; i++) {
			final TreeViewerColumn column = new TreeViewerColumn(fRecordTreeViewer, SWT.NONE);
			column.setEditingSupport(new RecordTreeEditingSupport(fRecordTreeViewer, i));
			column.setLabelProvider(new RecordTreeLabelProvider(i, importWizard, defaultFont));
		}
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);

		// Only traversal, a click on an already selected cell, and programmatic requests open an
		// editor; other event types, such as key presses and double clicks, do not.
		final ColumnViewerEditorActivationStrategy actSupport = new ColumnViewerEditorActivationStrategy(
				fRecordTreeViewer) {
			@Override
			protected boolean isEditorActivationEvent(
					final ColumnViewerEditorActivationEvent event) {
				// Only these activation event types open a cell editor
				if (event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
						|| event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION
						|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC) {
					return true;
				}
				return false;
			}
		};

		// Tab moves between editable cells across and down the tree, wrapping within a row; the
		// TRAVERSAL events accepted above let each move open the next editor.
		TreeViewerEditor.create(fRecordTreeViewer, actSupport, ColumnViewerEditor.KEYBOARD_ACTIVATION
				| ColumnViewerEditor.TABBING_HORIZONTAL
				| ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.TABBING_CYCLE_IN_ROW);

		// A selection change refreshes only the properties panel; the page status is recomputed
		// only on edits.
		fRecordTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(final SelectionChangedEvent event) {
				handleSelectedRecordTreeRowChanged();
			}
		});
	}
	
	/**
	 * Creates the string property controls for the selected alphanumeric field.
	 * @param parent the parent composite.
	 * @param nColumns the number of columns for the controls.
	 */
	private void createFieldPropertiesControls(final Composite parent, final int nColumns) {
		// A five-column grid puts the label and the four combos in one row; the panel starts
		// hidden.
		fFieldPropertiesComposite = new Composite(parent, SWT.NONE);
		final GridData gd = new GridData(GridData.FILL, SWT.BOTTOM, true, false);
		gd.horizontalSpan = nColumns;
		fFieldPropertiesComposite.setLayoutData(gd);
		fFieldPropertiesComposite.setLayout(new GridLayout(5, false));

		fStringPropertiesLabel = new Label(fFieldPropertiesComposite, SWT.LEFT | SWT.WRAP);
		fStringPropertiesLabel.setText(Messages.ImportDtpraRecordsWizardPage3_String_properties_label);
		fStringPropertiesLabel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		fTrimCombo = new Combo(fFieldPropertiesComposite, SWT.READ_ONLY);
		fTrimCombo.setItems(FieldProperties.getTrimValues());
		fTrimCombo.setToolTipText(FieldProperties.getTrimToolTip());
		fTrimCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		fTrimCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				handleTrimComboChanged();
			}
		});

		fTruncationCombo = new Combo(fFieldPropertiesComposite, SWT.READ_ONLY);
		fTruncationCombo.setItems(FieldProperties.getTruncationValues());
		fTruncationCombo.setToolTipText(FieldProperties.getTruncationToolTip());
		fTruncationCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		fTruncationCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				handleTruncationComboChanged();
			}
		});

		fNullHandlingCombo = new Combo(fFieldPropertiesComposite, SWT.READ_ONLY);
		fNullHandlingCombo.setItems(FieldProperties.getNullHandlingValues());
		fNullHandlingCombo.setToolTipText(FieldProperties.getNullHandlingToolTip());
		fNullHandlingCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		fNullHandlingCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				handleNullHandlingComboChanged();
			}
		});

		fJustificationCombo = new Combo(fFieldPropertiesComposite, SWT.READ_ONLY);
		fJustificationCombo.setItems(FieldProperties.getJustificationValues());
		fJustificationCombo.setToolTipText(FieldProperties.getJustificationToolTip());
		fJustificationCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		fJustificationCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				handleJustificationComboChanged();
			}
		});

		fFieldPropertiesComposite.setVisible(false);
	}

	/**
	 * Called when the selected row of the record tree changes.
	 */
	private void handleSelectedRecordTreeRowChanged() {
		// Save selected AlphaNumericField (or null)
		fSelectedAlphaNumericField = null;
		// Recomputes the selected field from scratch on every call: only a DataItem whose field is
		// a DtpAlphaNumericField shows the panel, and records, other field types and an empty
		// selection hide it.
		if (fRecordTreeViewer != null) {
			final ITreeSelection selection = (ITreeSelection) fRecordTreeViewer.getSelection();
			final Object selectedElement = selection.getFirstElement();
			if (selectedElement instanceof DataItem) {
				final DtpField field = ((DataItem) selectedElement).getField();
				if (field instanceof DtpAlphaNumericField) {
					fSelectedAlphaNumericField = (DtpAlphaNumericField) field;
				}
			}
		}
		if (fFieldPropertiesComposite != null) {
			if (fSelectedAlphaNumericField == null) {
				// Hide the properties composite if no selected AlphaNumericField
				fFieldPropertiesComposite.setVisible(false);
			} else {
				// Fill in the properties controls applicable to the most recent selection
			    fTrimCombo.select(fSelectedAlphaNumericField.getTrimAllowed() ? 0 : 1);
			    fTruncationCombo.select(fSelectedAlphaNumericField.getTruncationAllowed() ? 0 : 1);
			    fNullHandlingCombo.select(fSelectedAlphaNumericField.getWhiteSpaceWhenNull() ? 0 : 1);
			    // Any justification other than LEFT_JUSTIFICATION is shown as index 1.
			    fJustificationCombo.select(fSelectedAlphaNumericField.getFieldJustification() == DtpMsgConstants.LEFT_JUSTIFICATION ? 0 : 1);

				// COBOL Does not have Value Justification settings....
				fJustificationCombo.setEnabled(!fIsCobolRecordType);

				fFieldPropertiesComposite.setVisible(true);
			}
		}
	}

	/**
	 * Called when the trim combo changes.
	 */
	private void handleTrimComboChanged() {
		// Each handler writes to the field remembered by the last selection change and does
		// nothing while no alphanumeric field is selected.
		if (fSelectedAlphaNumericField != null && fTrimCombo != null) {
			fSelectedAlphaNumericField.setTrimAllowed(fTrimCombo.getSelectionIndex() == 0);
		}
	}

	/**
	 * Called when the truncation combo changes.
	 */
	private void handleTruncationComboChanged() {
		if (fSelectedAlphaNumericField != null && fTruncationCombo != null) {
			fSelectedAlphaNumericField.setTruncationAllowed(fTruncationCombo.getSelectionIndex() == 0);
		}
	}

	/**
	 * Called when the null handling combo changes.
	 */
	private void handleNullHandlingComboChanged() {
		if (fSelectedAlphaNumericField != null && fNullHandlingCombo != null) {
			fSelectedAlphaNumericField.setWhiteSpaceWhenNull(fNullHandlingCombo.getSelectionIndex() == 0);
		}
	}

	/**
	 * Called when the justification combo changes.
	 */
	private void handleJustificationComboChanged() {
		if (fSelectedAlphaNumericField != null && fJustificationCombo != null) {
			// Index 0 maps to LEFT_JUSTIFICATION; any other index maps to RIGHT_JUSTIFICATION.
			fSelectedAlphaNumericField.setFieldJustification(
					fJustificationCombo.getSelectionIndex() == 0 ? DtpMsgConstants.LEFT_JUSTIFICATION : DtpMsgConstants.RIGHT_JUSTIFICATION);
		}
	}

	 /**
	 * Applies once more the validation check to the import table.
	 * @return the resulting status of the validation
	 */
	private IStatus recordTreeStatusChanged() {
		// Starts from a fresh StatusInfo and adds a warning as soon as one record reports a bad
		// default value.
		StatusInfo status = new StatusInfo();
		// Check for warning field conditions
		boolean hasBadDefaultValue = false;
		try {
			// If the input is not a list of records, or is null, the exception is swallowed and
			// the status carries no warning.
			List<Record> recordList = (List<Record>) fRecordTreeViewer.getInput();
			for (Record record: recordList) {
				if (record.hasBadDefaultValue()) {
					hasBadDefaultValue = true;
					break;
				}
			}
		} catch (Exception e) {
			// Ignore failures
		}
		if (hasBadDefaultValue) {
			status.setWarning(Messages.ImportDtpraRecordsWizardPage3_Bad_default_value_warning_status);
		}
		return status;
	}

	/**
	 * Sets the column headings and widths to the specified values.
	 * @param columnHeadings the set of column headings to use
	 * @param columnWidths the set of column widths to use
	 */
	private void updateColumns(final String[] columnHeadings, final int[] columnWidths) {
		// Expects the tree to have at least as many columns as there are headings; both layouts
		// supply seven, matching the columns made in createRecordTreeControls. Every column is
		// left resizable.
		final Tree tree = fRecordTreeViewer.getTree();
		final TreeColumn[] treeColumns = tree.getColumns();
		for (int i = 0; i < columnHeadings.length; i++) {
			treeColumns[i].setText(columnHeadings[i]);
			treeColumns[i].setWidth(columnWidths[i]);
			treeColumns[i].setResizable(true);
		}
	}

	/**
	 * Class method for determining if a cell can be edited.
	 * @param element to be edited.
	 * @param columnIndex of the column to be edited.
	 * @return {@code true} if the cell is editable.
	 */
	private static boolean canEdit(final Object element, final int columnIndex) {
		// Name cells are editable for every row type; COBOL leaf items and view items also allow
		// the Java type and default columns. Any other cell or element type is read-only and is
		// drawn dark gray by the label provider.
		if (element instanceof COBOLRecord) {
			switch (columnIndex) {
			case COBOL_NAME_COLUMN_INDEX:
				return true;
			}
		} else if (element instanceof CobolRecordItem) {
			switch (columnIndex) {
			case COBOL_NAME_COLUMN_INDEX:
				return true;
			}
		} else if (element instanceof CobolDataItem) {
			switch (columnIndex) {
			case COBOL_NAME_COLUMN_INDEX:
			case COBOL_JAVA_DECLARATION_COLUMN_INDEX:
			case COBOL_DEFAULT_COLUMN_INDEX:
				return true;
			}
		} else if (element instanceof ViewRecord) {
			switch(columnIndex) {
			case VIEW_NAME_COLUMN_INDEX:
				return true;
			}
		} else if (element instanceof ViewItem) {
			switch(columnIndex) {
			case VIEW_NAME_COLUMN_INDEX:
			case VIEW_JAVA_DECLARATION_COLUMN_INDEX:
			case VIEW_DEFAULT_COLUMN_INDEX:
				return true;
			}
		}
		return false;
	}

	/**
	 * Class method for determining the text of a cell.
	 * @param element to be displayed.
	 * @param columnIndex of the column to be displayed.
	 * @return the text of the cell.
	 */
	private static String getColumnText(final Object element, final int columnIndex) {
		// Used both as the label and as the starting value of an edit, so a combo's items must
		// match this text for getValue to preselect them. Any unlisted element or column gives an
		// empty string.
		if (element instanceof COBOLRecord) {
			switch (columnIndex) {
			case COBOL_LEVEL_NUM_COLUMN_INDEX:
				// The record row stands in for the level 01 group that getChildren skips, so it
				// shows that level.
				return "01"; //$NON-NLS-1$
			case COBOL_NAME_COLUMN_INDEX:
				return ((Record) element).getName();
			}
		} else if (element instanceof CobolRecordItem) {
			switch(columnIndex) {
			case COBOL_LEVEL_NUM_COLUMN_INDEX:
				return Utils.formatNumber(((CobolDataItem) element).getTag());
			case COBOL_NAME_COLUMN_INDEX:
				return ((DataItem) element).getName();
			case COBOL_DECLARATION_COLUMN_INDEX:
				return ((CobolDataItem) element).getDeclaration().trim();
			case COBOL_OCCURS_COLUMN_INDEX:
				return ((DataItem) element).getArrayBounds();
			}
		 } else if (element instanceof CobolDataItem) {
			switch(columnIndex) {
			case COBOL_LEVEL_NUM_COLUMN_INDEX:
				return Utils.formatNumber(((CobolDataItem) element).getTag());
			case COBOL_NAME_COLUMN_INDEX:
				return ((DataItem) element).getName();
			case COBOL_DECLARATION_COLUMN_INDEX:
				return ((CobolDataItem) element).getDeclaration().trim();
			case COBOL_JAVA_DECLARATION_COLUMN_INDEX:
				return ((DataItem) element).getClassName();
			case COBOL_SIZE_COLUMN_INDEX:
				return getFieldSize((DataItem) element);
			case COBOL_OCCURS_COLUMN_INDEX:
				return ((DataItem) element).getArrayBounds();
			case COBOL_DEFAULT_COLUMN_INDEX:
				return getDefaultValue((DataItem) element);
			}
		} else if (element instanceof ViewRecord) {
			switch (columnIndex) {
			case VIEW_NAME_COLUMN_INDEX:
				return ((Record) element).getName();
			}
		} else if (element instanceof ViewItem) {
			switch(columnIndex) {
			case VIEW_NAME_COLUMN_INDEX:
				return ((DataItem) element).getName();
			case VIEW_DECLARATION_COLUMN_INDEX:
				return getDTPType((DataItem) element);
			case VIEW_JAVA_DECLARATION_COLUMN_INDEX:
				return ((DataItem) element).getClassName();
			case VIEW_SIZE_COLUMN_INDEX:
				return getFieldSize((DataItem) element);
			case VIEW_COUNT_COLUMN_INDEX:
				return ((DataItem) element).getArrayBounds();
			case VIEW_DEFAULT_COLUMN_INDEX:
				return getDefaultValue((DataItem) element);
			}
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Class method for determining the default text of a {@link DataItem}.
	 * @param item to be examined.
	 * @return the default text.
	 */
	private static String getDefaultValue(final DataItem item) {
		// A missing field value is shown as an empty cell; otherwise the formatting is left to
		// Utils.
		final Object defaultValue = item.getField().getFieldValue();
		if (defaultValue == null) {
			return ""; //$NON-NLS-1$
		}
		return Utils.defaultValueString(defaultValue);
	}

	/**
	 * Class method for determining the DTP type of a {@link DataItem}.
	 * @param item to be examined.
	 * @return the DTP type.
	 */
	private static String getDTPType(final DataItem item) {
		// Failures become cell text instead of exceptions. A code outside Utils' table, such as
		// 12, shows as "unknown(12)" once the text is lower-cased.
		final DtpField field = item.getField();
		int dtpType;
		try {
			dtpType = field.getDTPDataType();
		} catch (NotSupportedException nse) {
			return "getDTPDataType failed. " + nse.getMessage(); //$NON-NLS-1$
		}
		String typeText;
		try {
			typeText = Utils.getDTPTypeText(dtpType);
		} catch (ArrayIndexOutOfBoundsException e) {
			typeText = "Unknown(" + dtpType + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return typeText.toLowerCase();
	}

	/**
	 * Class method for determining the field size of a {@link DataItem}.
	 * @param item to be examined.
	 * @return the field size.
	 */
	private static String getFieldSize(final DataItem item) {
	    // DTP_CHAR fields and fields that throw NotSupportedException show an empty size; any
	    // other size is shown in decimal, for example 20 as "20".
	    try {
	        final DtpField field = item.getField();
	        // Fields of type DTP_CHAR, and fields that cannot report a size, show an empty size.
	        if (field.getDTPDataType() == DtpMsgConstants.DTP_CHAR) {
	            return ""; //$NON-NLS-1$
	        }
			return "" + field.getFieldSize(); //$NON-NLS-1$
		} catch (NotSupportedException e) {
			return ""; //$NON-NLS-1$
		}
	}
}
