package com.fenrenix.dtp.studio;

import com.fenrenix.dtp.connector.StringUtil;

import java.awt.Component;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * Base class for both COBOL and View records.
 */

public abstract class Record extends CobolKeyWords implements Traceable,
    ParserConstants, IRecordSourceLineFormatter {
    public static final int COBOL = 0;
    public static final int VIEW = 1;
    public static final int BUFFER = 2;

    public static final int NAME = 0;
    public static final int TYPE = 1;

    public static final int INSERT_BEFORE = 0;
    public static final int INSERT_BETWEEN = 1;
    public static final int INSERT_AFTER = 2;
    public static final int ADD_TO_PREV = 3;
    public static final int ADD_TO_ITEM = 4;
    public static final int CANCEL_INSERTION = 5;

    private static final String [] typeText = {"COBOL", "View", "Buffer"};

    protected final int type;
    private int activeItemCount = 0;
    private boolean contentChanged = false;
    private String customRecordPackageName = "";
    private String javaCustomRecordClassName = null;
    private String javaTransferObjectClassName = null;
    private LinkedList <DataItem>listOfItems = new LinkedList <DataItem>();
    private String recordType = null;
    private int totalItemCount = 0;
    private String transferObjectPackageName = null;
    private HashSet uniqueFieldNamesUsed = new HashSet(1000);

    /// <summary>
    ///  Maximum supported length of a view field name.
    /// </summary>
    public static final int MAX_VIEW_FIELD_NAME_LEN = 32;

    /**
     *  Indicates if this Record is in an error state.
     */
    private boolean inErrorState;

    /**
     *  Indicates if this Record is in a warning state.
     */
    private boolean inWarningState;

    /**
     * <summary>
     *  Name of Record before user modifies it.
     * </summary>
     */
    private String originalRecordName;

    /**
     * Buffer holding record source listing.
     */
    private StringBuilder recordSourceListingStringBuilder = new StringBuilder();

    /**
     * Represents list of text attributes for styled text in RecordSourceListing.
     */
    private LinkedList <TextStyleDescriptor>textStyleDescriptorList = new LinkedList <TextStyleDescriptor>();

    private final String fullFileName;
    private final String baseFileName;

    protected Record(int rType, String fullFileName, String baseFileName) {
        Trace.enterConstructor(this);
        type = rType;
        this.fullFileName = fullFileName;
        this.baseFileName = baseFileName;
        Trace.exitConstructor();
    }

    protected abstract void initializeFromTokens(LinkedList tokens);

    /**
     * Returns a string describing the specified record type code.
     */
    protected static String getTypeText(int type) {
        if ((type < COBOL) || (type > BUFFER)) {
            return String.valueOf(type);
        } else {
            return Resource.string(typeText[type]);
        }
    }

    public String getTraceID() {
        return getName();
    }

    /**
     * Adds a <code>DataItem</code> to this <code>Record</code>'s list of data items.
     * @param item The data item to add. The data item must not already belong to this record.
     */
    protected void addDataItem(DataItem item) {
        // Always appends to this record's top-level list and makes this record the item's owner.
        listOfItems.add(item);
        item.setRecord(this);
    }

    /**
     * Adds a <code>DataItem</code> to this <code>Record</code>'s list of data items.
     * @param insertIndex The list index at which to be added.
     * @param item The data item to add. The data item must not already belong to this record.
     */
    protected void addDataItem(int insertIndex, DataItem item) {
        // insertIndex is a position in the top-level list, where hidden items also take a slot.
        listOfItems.add(insertIndex, item);
        item.setRecord(this);
    }

    /**
     * Asks the user before a change that alters the record layout. Returns true without asking
     * when there is no GUI, when this record is already marked changed, or when the
     * ConfirmationRequired option is off.
     */
    protected boolean confirmContentChange(String changeDescription) {
        // If there's no GUI, assume everything's OK.
        if (!Resource.isStandaloneApplication()) {
            return true;
        }

        // Define the text of the question to be asked.
        String question[] = {
            changeDescription,
            Resource.string("WillChangeLayout", this.getDefinition()),
            Resource.string("ExportRequired"),
            Resource.string("Is_this_OK"),
        };

        boolean result;
        Trace.enterMethod(this, "confirmContentChange", changeDescription);

        if (   getContentChanged()
            || !Resource.getBooleanOption("ConfirmationRequired")
           ) {
            // The record has already been changed, or no confirm prompt is wanted.
            result = true;
        } else {
            // Ask the user whether to confirm.
            Object[] buttons = new Object[3];

            buttons[0] = Resource.string("OK");

            buttons[1] = Resource.string("Cancel");

            // Checkbox for turning the confirmation prompt off.
            buttons[2] = new OptionCheckBox("ConfirmationRequired",false);

            int answer =AppMain.askQuestion(question, Resource.string("Confirm_Layout_Change"), buttons);
            // buttons[0] is OK, so only that answer confirms. Cancel, or closing the dialog, gives
            // false.
            result = (answer == JOptionPane.YES_OPTION);
        }

        Trace.exitMethod(result);
        return result;
    }

    /**
     * Callers pass a zero-based table row, while findItem works with one-based active indices,
     * hence the + 1.
     */
    protected DataItem copyItem(int targetIndex) {
        Trace.enterMethod(this, "copyItem", "" + targetIndex);
        DataItem theItem = findItem(getFieldList(), targetIndex + 1, false);
        DataItem theCopy = (theItem == null) ? null : theItem.makeCopy();
        Trace.exitMethod(theCopy);
        return theCopy;
    }

    /**
     * Removes the item at the zero-based row after confirmation and returns it. The item is also
     * returned when the user declines the removal.
     */
    protected DataItem cutItem(int targetIndex) {
        Trace.enterMethod(this, "cutItem", "" + targetIndex);
        DataItem whatCut = findItem(getFieldList(), targetIndex + 1, true);
        Trace.exitMethod((whatCut == null) ? null : whatCut.getTraceID());
        return whatCut;
    }

    /**
     * Returns true whenever an item exists at the row, whether or not the user confirmed its
     * removal.
     */
    protected boolean deleteItem(int targetIndex) {
        Trace.enterMethod(this, "deleteItem", "" + targetIndex);
        boolean result;
        if (findItem(getFieldList(), (targetIndex + 1), true)==null)
            result = false;
        else
            result = true;
         Trace.exitMethod(result);
        return result;
    }

    protected abstract void export(PrintWriter writer, int indent);

    /**
     * Finds the item whose activeItemIndex equals targetIndex. This is a one-based active index,
     * which is why callers add 1 to the table row. The walk goes through this list in active
     * order. When the target lies between two items of this list or past its last one, the search
     * goes into the nested items of the last active item passed, because a non-empty record's
     * nested items are numbered right after the record itself. Returns null when no item has that
     * index. getFirst is called, so the list must not be empty.
     */
    protected DataItem findItem(LinkedList list, int targetIndex, boolean deleteItem) {
        Trace.enterMethod(this, "findItem", "item list(" + list.size() + ")," + targetIndex + "," + deleteItem);
        int itemCount = list.size();
        DataItem item, prevItem = null;
        int index;

        item = (DataItem) list.getFirst();
        index = item.activeItemIndex;

        // Hidden items carry -1, which is below any target, so the walk steps past them by way of
        // getNextActiveItem.
        while ((item != null) && (index < targetIndex)) {
            prevItem = item;
            item = getNextActiveItem(list, prevItem);
            if (item != null)
                index = item.activeItemIndex;
        }

        DataItem result;
        if ((item != null) && (index == targetIndex)) {
            result = item;
            // With deleteItem set, the item is removed only if the user confirms. It is returned
            // either way, so a non-null result does not mean it was removed.
            if (deleteItem && confirmContentChange(Resource.string("Deleting", item.getName()))) {
                list.remove(item);
                setContentChanged(true);
                // Positions shift after a removal, so indices are renumbered before any further
                // lookup.
                updateIndices();
            }
        } else {
            // Example: items A(1), R(2) holding C(3) and D(4), then E(5). Target 4 stops at E with
            // prevItem R, so the search continues inside R.
            if (   (prevItem != null)
                && (prevItem instanceof CobolRecordItem)
                && (!((CobolRecordItem) prevItem).isEmpty())
               ) {
                result = findItem(((CobolRecordItem) prevItem).getNestedItems(), targetIndex, deleteItem);
            } else {
                result = null;
            }
        }

        Trace.exitMethod(result);
        return result;
    }

    protected abstract void generateCustomRecord(PrintWriter writer) throws Exception;

    protected abstract void generateTransferObject(PrintWriter writer)throws Exception ;

    /**
     * In flattened mode one shared set is passed to every item, so Java names stay unique across
     * the whole record. Otherwise null is passed, and each item keeps names unique within its own
     * container.
     */
    protected void generateUniqueJavaNames(boolean flatten) {
        Trace.enterMethod(this, "generateUniqueJavaNames");
        uniqueFieldNamesUsed.clear(); // Clear possibly stale entries.

        Set namesUsedSoFar;
        if (flatten) {
            // Using a flattened structure, so all field names used so far.
            namesUsedSoFar = uniqueFieldNamesUsed;
        } else {
            // Using an OO structure, so only field names used so far in this container.
            namesUsedSoFar = null;
        }

        ListIterator list = listOfItems.listIterator();
        while (list.hasNext()) {
            DataItem tempItem = (DataItem) list.next();
            tempItem.generateUniqueJavaName(namesUsedSoFar);
        }
        Trace.exitMethod();
    }

    protected boolean getContentChanged() {
        return (isContentChanged());
    }

    protected String getCustomRecordClassName() {
        // With no explicit class name, the record name is capitalized and used.
        if (javaCustomRecordClassName == null) {
            return Utils.capitalize(getName());
        } else {
            return javaCustomRecordClassName;
        }
    }

    /**
     * Returns the fully qualified name of the record class.
     * @return The fully qualified name of the customized record class.
     */
    public String getFullyQualifiedCustomRecordClassName() {
        // An empty package yields just the class name with no leading dot. For example, "a.b" and
        // "Emp" give "a.b.Emp".
        StringBuilder fullyQualifiedName = new StringBuilder(getCustomRecordPackageName());
        if (fullyQualifiedName.length() > 0) fullyQualifiedName.append('.');
        fullyQualifiedName.append(getCustomRecordClassName());
        return fullyQualifiedName.toString();
    }

    /**
     * Returns the name of the customized record file.
     * @return The name of the customized record file.
     */
    public String getCustomRecordFileName() {
        return getCustomRecordClassName() + ".java";
    }

    /**
     * Returns the name under which the parsed View record was exported.
     * @return The name of the exported View record file.
     */
    public String getExportedViewFileName() {
        return getCustomRecordClassName() + ".v";
    }

    /**
     * Returns the set of import statements that are needed to compile the custom
     * record content.
     * @return The set of needed import statements.
     */
    protected Set<String> getCustomRecordImportSet() {
        // A TreeSet keeps the imports sorted and drops duplicates that come from
        // getDataTypeImportSet.
        Set importSet = new TreeSet();
        importSet.add("com.fenrenix.dtp.connector.*");
        importSet.add("com.fenrenix.dtp.xatmi.*");
        // The transfer object is imported only when it is generated and lives in another package,
        // since a class in the same package needs no import.
        if (   Resource.getBooleanOption ("GenerateTransferObject")
            && !getCustomRecordPackageName().equals (getTransferObjectPackageName())) {
            importSet.add(getTransferObjectPackageName() + "." + getTransferObjectClassName());
        }
        importSet.addAll (getDataTypeImportSet());
        return importSet;
    }

    /**
     * This method gets the package name that <code>this</code> record is contained in.
     * @return The fully qualified package name. Default is no package.
     */
    protected String getCustomRecordPackageName() {
    	return customRecordPackageName;
    }

    /**
     * Returns the set of import statements that are needed for any special data types
     * used in the current View record. This method must be overridden by any class that
     * uses special data types in its fields.
     * @return The set of needed import statements.
     */
    protected Set<String> getDataTypeImportSet() {
        Set importSet = new TreeSet();
        return importSet;
    }

    protected String getDefinition() {
        return baseFileName;
    }

    protected abstract LinkedList getFieldList();

    protected String getFullFileName() {
        return fullFileName;
    }

    /**
     * Returns null when no active item has the zero-based row plus one as its index.
     */
    protected DataItem getItem(int targetIndex) {
        Trace.enterMethod(this, "getItem", "" + targetIndex);
        DataItem gotten = findItem(getFieldList(), targetIndex + 1, false);
        Trace.exitMethod(gotten);
        return gotten;
    }

    /**
     * The count of active items from the last renumbering; hidden items are not included.
     */
    protected int getItemCount() {
        Trace.enterMethod(this, "getItemCount");
        Trace.exitMethod(activeItemCount);
        return activeItemCount;
    }

    protected abstract int getItemIndent(DataItem item);

    public LinkedList getListOfItems() {
        return listOfItems;
    }

    public abstract String getName();

    /**
     * This method returns the next active item in the record list.
     * @param list The list in which to find the next active item.
     * @param prevItem The current item.
     * @return The next active item.
     */
    protected DataItem getNextActiveItem(LinkedList list, DataItem prevItem) {
        int itemCount = list.size();
        DataItem item = null;
        int index = -1;
        int i = list.indexOf(prevItem); // If an item isn't found in the list, -1 will be returned
        // which results in the first active item on the list being retrieved.

        while ((i < itemCount) && (index == -1)) {
            if (++i < itemCount) {
                item = (DataItem) list.get(i);
                index = item.activeItemIndex;
            } else {
                item = null;
            }
        }
        if (index == -1)
            return null;
        else
            return item;
    }

    protected String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    protected String getTransferObjectClassName() {
        // The default is derived from the record class name: for example, "Emp" gives
        // "EmpTransferObject".
        if (javaTransferObjectClassName == null) {
            return getCustomRecordClassName() + "TransferObject";
        } else {
            return javaTransferObjectClassName;
        }
    }

    /**
     * Returns the name of the transfer object file.
     * @return name of the transfer object file.
     */

    public String getTransferObjectFileName() {
        return getTransferObjectClassName() + ".java";
    }

    /**
     * Returns the set of import statements that are needed to compile the transfer
     * object content.
     * @return The set of needed import statements.
     */
    protected Set<String> getTransferObjectImportSet() {
        Set importSet = new TreeSet();
        importSet.add("java.io.Serializable");
        importSet.addAll (getDataTypeImportSet());
        return importSet;
    }

    protected String getTransferObjectPackageName() {
    	// Without its own package, the transfer object shares the custom record's package.
    	if (transferObjectPackageName == null) {
    		return customRecordPackageName;
    	} else {
    		return transferObjectPackageName;
    	}
    }

    protected String getTypeText() {
        return getTypeText(type);
    }

    /**
     * Returns the list of unique Java field names used.
     * @return the listof field names.
     */
    protected HashSet getUniqueFieldNamesUsed() {
        return uniqueFieldNamesUsed;
    }

    /**
     * Function to insert a dataItem into the record
     * @param newItem The item to insert.
     * @param targetIndex The zero-based active index at which to insert.
     * @return True if the insertion is successful, false otherwise.
     */
    protected boolean insertItem (DataItem newItem, int targetIndex) throws ParseException {
        Trace.enterMethod(this, "insertItem", "DataItem[" + newItem.getName() + "]," + targetIndex);

        // The zero-based row becomes a one-based active index for the list search.
        boolean result = insertItem(getFieldList(), newItem, targetIndex + 1);
        Trace.exitMethod(result);
        return result;
    }

    protected boolean isContentChanged() {
        return contentChanged;
    }

    /**
     * This method looks throughout the record for a duplicate item name.
     * @param nameField The item name for which to search.
     * @return True if a duplicate item name has been found, else false.
     */
    public boolean nameInUse(String nameField) {
        Trace.enterMethod(this, "nameInUse");
        // Stops at the first top-level item that reports the name.
        ListIterator list = listOfItems.listIterator();
        DataItem tempItem = null;
        boolean done = false;

        while ((list.hasNext()) && !done) {
            tempItem = (DataItem) list.next();
            done = tempItem.nameInUse(nameField);
        }
        Trace.exitMethod();
        if (done)
            return true;
        else
            return false;
    }

    protected void printTraceData() throws IOException {
        ListIterator list = listOfItems.listIterator();
        DataItem tempItem = null;

        Trace.println("Printing Item Records:");

        while (list.hasNext()) {
            tempItem = (DataItem) list.next();
            tempItem.printDataItem();
        }

        Trace.flush();
    }

    /**
     * Removes a <code>DataItem</code> from this <code>Record</code>'s list of data items.
     * @param item The data item to remove. The data item must be owned by this record.
     */
    protected void removeDataItem(DataItem item) {
        // The owner is cleared so the item no longer points at this record.
        listOfItems.remove(item);
        item.setRecord(null);
    }

    /**
     * Replaces the item at the target index in <code>this</code> record's field list with the new item.
     * @param newItem The new item to replace with.
     * @param targetIndex The list index to set at.
     * @return True if successful, false otherwise.
     */
    protected boolean replaceItem(DataItem newItem, int targetIndex) throws ParseException {
        Trace.enterMethod(this, "replaceItem", "DataItem[" + newItem.getName() + "]," + targetIndex);

        // The zero-based row becomes a one-based active index for the list search.
        boolean result = replaceItem(getFieldList(), newItem, targetIndex + 1);
        Trace.exitMethod(result);
        return result;
    }

    /**
     * Calls appropriate method in the item tree to reset the unique field names. Other methods
     * on this record can then be called for generating unique names.
     * @param maxUniqueNameLen int Maximum allowable unique field name length.
     */
    protected void resetUniqueFieldNames(int maxUniqueNameLen) {
        // The shared set is emptied here so that names from an earlier run do not count as taken
        // for the next generateUniqueJavaNames.
        Trace.enterMethod(this, "resetUniqueFieldNames");
        uniqueFieldNamesUsed.clear(); // Clear possibly stale entries.

        ListIterator list = listOfItems.listIterator();
        while (list.hasNext()) {
            DataItem tempItem = (DataItem) list.next();
            tempItem.resetUniqueFieldName(maxUniqueNameLen);
        }
        Trace.exitMethod();
    }

    /**
     * In the GUI, column 0 of the currently selected table row is refreshed. This assumes that row
     * shows this record.
     */
    protected void setContentChanged(boolean hasChanged) {
        contentChanged = hasChanged;
        if (Resource.isStandaloneApplication()) {
            // Fire a cell-updated event to update the display in the Record column.
            JTable recordTable = AppMain.main.recordTable;
            RecordTableModel rtModel = AppMain.main.rtModel;
            rtModel.fireTableCellUpdated(recordTable.getSelectedRow(), 0);
        }
    }

    /**
     * Sets the class name of the customized record.
     * @param javaCustomRecordClassName The name of the customized record class.
     */
    protected void setCustomRecordClassName(String javaCustomRecordClassName) {
        this.javaCustomRecordClassName = javaCustomRecordClassName;
    }

    /**
     * This method sets the package name that <code>this</code> record will be contained in.
     * @param packname the package name to contain <code>this</code> record.
     */
    public void setCustomRecordPackageName(String packname) {
        customRecordPackageName = packname;
    }

    public abstract void setName(String name);

    /**
     * Sets the class name of the transfer object.
     * @param javaTransferObjectClassName The name of the transfer object class.
     */
    protected void setTransferObjectClassName(String javaTransferObjectClassName) {
        this.javaTransferObjectClassName = javaTransferObjectClassName;
    }

    /**
     * This method sets the package name that <code>this</code> record's TransferObject will be contained in.
     * @param transferObjectPackageName the package name to contain <code>this</code> record's TransferObject.
     */
    public void setTransferObjectPackageName(String transferObjectPackageName) {
        this.transferObjectPackageName = transferObjectPackageName;
    }

    /**
     * All three refreshes run after every structural change. findItem, insertItem and replaceItem
     * walk activeItemIndex, so stale numbers would lead them to the wrong item.
     */
    protected void updateIndices() {
        Trace.enterMethod(this, "updateIndices");
        updateItemIndices();
        updateActiveIndices();
        updateFieldPosition();

        // Trace output is best effort: a failure while printing must not abort the renumbering
        // that has already happened.
        try { printTraceData(); } catch (Exception e) {}

        Trace.exitMethod("updateIndices");
    }

    /**
     * Finds out where a new item should be inserted relative to <code>targetItem</code>.
     * @param prevItem The active item preceding the target item, or null if there is none.
     * @param targetItem The item at which the new item has been dropped.
     * @param isLast Indicates where <code>newItem</code> has been dropped, <code>True</code> if it has
     * been dropped onto last data item, otherwise <code>False</code>.
     * @return int Where to insert <code>newItem</code>.
     */
    private int getInsertLocation(DataItem prevItem, DataItem targetItem, boolean isLast) {
        String prevName = (prevItem == null) ?
                          "null" :
                          prevItem.getName();
        String itemName = targetItem.getName();
        Trace.enterMethod(this, "getInsertLocation", prevName + "," + itemName + "," + isLast);
        boolean isFirst = (prevItem == null);
        boolean isEmptyRecord = (   (targetItem instanceof CobolRecordItem)
                                 && ((CobolRecordItem) targetItem).isEmpty());
        boolean afterEmptyRecord = (   (prevItem != null)
                                    && (prevItem instanceof CobolRecordItem)
                                    && ((CobolRecordItem) prevItem).isEmpty());

        // Depending on the location, build a set of options to be presented to the user.
        int insertLocation;
        if (isLast || isEmptyRecord || afterEmptyRecord) {
            int [] options = null;

            if (isLast && isEmptyRecord && afterEmptyRecord) {
                // At last item but target is empty record after preceding empty record.
                options = new int[4];
                options[0] = ADD_TO_PREV;
                options[1] = INSERT_BETWEEN;
                options[2] = INSERT_AFTER;
                options[3] = ADD_TO_ITEM;

            } else if (isLast && isEmptyRecord && !afterEmptyRecord) {
                // At last item but target is empty record.
                options = new int[3];
                options[0] = INSERT_BEFORE;
                options[1] = INSERT_AFTER;
                options[2] = ADD_TO_ITEM;

            } else if (isLast && !isEmptyRecord && afterEmptyRecord) {
                // At last item but target is just after empty record.
                options = new int[3];
                options[0] = ADD_TO_PREV;
                options[1] = INSERT_BETWEEN;
                options[2] = INSERT_AFTER;

            } else if (isLast && !isEmptyRecord && !afterEmptyRecord) {
                // At last item but target is not empty record.
                options = new int[2];
                options[0] = INSERT_BEFORE;
                options[1] = INSERT_AFTER;

            } else if (!isLast && isEmptyRecord && afterEmptyRecord) {
                // At target item, which is not last, and target is empty just after empty record
                options = new int[3];
                options[0] = ADD_TO_PREV;
                options[1] = INSERT_BETWEEN;
                options[2] = ADD_TO_ITEM;

            } else if (!isLast && isEmptyRecord && !afterEmptyRecord) {
                // At target item, which is not last, and target is empty record
                options = new int[2];
                options[0] = INSERT_BEFORE;
                options[1] = ADD_TO_ITEM;

            } else if (!isLast && !isEmptyRecord && afterEmptyRecord) {
                // At target item, is just after empty record, which is not last
                options = new int[2];
                options[0] = ADD_TO_PREV;
                options[1] = INSERT_BETWEEN;
            }

            insertLocation = sendLocationQuery(options, prevName, targetItem.getName());
        } else {
            // All these are the same, only one way to insert in this case.
            insertLocation = INSERT_BEFORE;
        }

        Trace.exitMethod(insertLocationText(insertLocation));
        return insertLocation;
    }

    /**
     * This method inserts an item into the item list.
     * @param list The list at which this item is supposed to be inserted.
     * @param newItem The new item to insert.
     * @param targetIndex The index of the list at which to be added.
     * @return True if the insertion is successful, false otherwise.
     */
    private boolean insertItem(LinkedList list, DataItem newItem, int targetIndex) throws ParseException {
        boolean result = false;
        Trace.enterMethod(this, "insertItem", "item list[" + list.size() + "]," + newItem.getName() + "," + targetIndex);
        int itemCount = list.size();

        if ((itemCount == 0) || (targetIndex == -1)) {
            addDataItem(newItem); // add to the end of the list
            updateIndices();
            result=true;
        } else {
            DataItem item, prevItem = null;
            int index;

            item = (DataItem) list.getFirst();
            index = item.activeItemIndex;

            // Find out if targetIndex is out of range of this list
            while ((item != null) && (index < targetIndex)) {
                prevItem = item;
                item = getNextActiveItem(list, prevItem);
                if (item != null) {
                    index = item.activeItemIndex;
                }
            }

            if ((item != null) && (index == targetIndex)) {
                // Where should this item be inserted in the record ?
                int insertWhere = getInsertLocation(prevItem, item, (item == list.getLast()));
                // This is the target's position within the list being searched. Inserting there
                // puts the new item in the target's slot and moves the target down.
                int insertIndex = list.indexOf(item);

                if (insertWhere == CANCEL_INSERTION) {
                    result = false;
                } else if (confirmContentChange(Resource.string("Inserting", newItem.getName()))) {
                    // Once this flag is set, confirmContentChange returns true without asking.
                    // Later edits on this record are therefore not prompted again until the flag
                    // is cleared.
                    setContentChanged(true);

                    switch (insertWhere) {
                    case INSERT_BEFORE:
                    case INSERT_BETWEEN:
                        // For COBOL: the item is to be inserted at targetIndex (before item).
                        if (type == VIEW) {
                            addDataItem(insertIndex, newItem);
                        } else {
                            ((CobolDataItem)item).getParent().addItem(insertIndex, newItem);
                        }
                        break;

                    case INSERT_AFTER:
                        // For COBOL: the item is to be appended to the parent's items.
                        if (type == VIEW) {
                            addDataItem(newItem);
                        } else {
                            ((CobolDataItem)item).getParent().addItem(newItem);
                        }
                        break;

                    case ADD_TO_PREV:
                        // Append to the end of the previous record.
                        ((CobolRecordItem)prevItem).addItem(newItem);
                        break;

                    case ADD_TO_ITEM:
                        // Append to the end of the current record.
                        ((CobolRecordItem)item).addItem(newItem);
                        break;
                    } // switch (insertWhere)

                    updateIndices();
                    result = true;
                }
            } else {
                // Not found on this item list.
                if (prevItem != null) { // Search the nested items of the previous record.
                    // The target may lie inside the previous record. Only a non-empty record has
                    // nested items to search.
                    if (   prevItem instanceof CobolRecordItem
                       && !((CobolRecordItem) prevItem).isEmpty()) {
                        result = insertItem(((CobolRecordItem) prevItem).getNestedItems(), newItem, targetIndex);
                    } else {
                        result = false;
                    }
                } else { // No previous item, simply return false.
                    result = false;
                }
            }
        } // else list had items and targetIndex != -1
        Trace.exitMethod(result);
        return result;
    }

    /**
     * Returns a descriptive text representing the specified Insert Location constant.
     * @return Descriptive text for the specified Insert Location constant.
     */
    private String insertLocationText(int insertLocation) {
        switch (insertLocation) {
        case INSERT_BEFORE   : return "INSERT_BEFORE";
        case INSERT_BETWEEN  : return "INSERT_BETWEEN";
        case INSERT_AFTER    : return "INSERT_AFTER";
        case ADD_TO_PREV     : return "ADD_TO_PREV";
        case ADD_TO_ITEM     : return "ADD_TO_ITEM";
        case CANCEL_INSERTION: return "CANCEL_INSERTION";
        default              : return "" + insertLocation;
        }
    }

    /**
     * Replace the item in the targetIndex position
     * @param newItem - item to replace
     * @param list - list for target item
     * @param targetIndex - position of target item
     * @return - true if succesful, false otherwise
     */
    private boolean replaceItem(LinkedList list, DataItem newItem, int targetIndex) throws ParseException {
        boolean result = false;
        Trace.enterMethod(this, "replaceItem", "item list[" + list.size() + "]," + newItem.getName() + "," + targetIndex);
        int itemCount = list.size();
        DataItem item, prevItem = null;
        int index;

        item = (DataItem) list.getFirst();
        index = item.activeItemIndex;

        // find if index is out of range of this list
        while ((item != null) && (index < targetIndex)) {
            prevItem = item;
            item = getNextActiveItem(list, prevItem);
            if (item != null) {
                index = item.activeItemIndex;
            }
        }

        if ((item != null) && (index == targetIndex)) {
            // found it in this list
            int insertWhere;
            // prevItem is null when the target is the first active item; instanceof is then false.
            if (prevItem instanceof CobolRecordItem) {
                insertWhere = ADD_TO_PREV;
            } else {
                insertWhere = INSERT_BEFORE;
            }
            int insertIndex = list.indexOf(item);

            if (confirmContentChange(Resource.string("Inserting", newItem.getName()))) {
                setContentChanged(true);

                switch (insertWhere) {
                case INSERT_BEFORE:
                    // The new item is added at the target's position before the old one is
                    // removed, so it lands in the same slot.
                    if (type == VIEW) {
                        addDataItem(insertIndex, newItem);
                        removeDataItem(item);
                    } else {
                        ((CobolDataItem) item).getParent().replaceItem(item, newItem);
                    }
                    break;

                case ADD_TO_PREV:
                    ((CobolRecordItem) prevItem).replaceItem(item, newItem);
                    break;

                case ADD_TO_ITEM:
                    break;
                }

                updateIndices();
                result = true;
            }
        } else {
            // Not found on this item list.
            if (   prevItem != null
                && prevItem instanceof CobolRecordItem
                && !((CobolRecordItem) prevItem).isEmpty()) {
                result = replaceItem(((CobolRecordItem) prevItem).getNestedItems(), newItem, targetIndex);
            } else {
                result = false;
            }
        }

        Trace.exitMethod(result);
        return result;
    }

   /**
     * This method returns the selected option from an item location dialog.
     * @param options The option numbers to display.
     * @param prevName The name of the previous item.
     * @param itemName the name of the item.
     * @return The selected option.
     */
    private int sendLocationQuery(int [] options, String prevName, String itemName) {
        Trace.enterMethod(this, "sendLocationQuery",
            "" + options + "," + prevName +"," + itemName + ",<dialogParent>");
        int optionCount = options.length;
        String [] buttons = new String[optionCount + 1]; // there's a cancel option too
        String [] choices = new String[optionCount];

        // Build the lists of button labels and corresponding choices for a prompt.
        for (int i=0; i<optionCount; i++) {
            switch (options[i]) {
            case INSERT_BEFORE:
                buttons[i] = Resource.string("Before");
                choices[i] = Resource.string("InsertBefore", itemName);
                break;

            case INSERT_BETWEEN:
                buttons[i] = Resource.string("Between");
                choices[i] = Resource.string("InsertBetween", prevName, itemName);
                break;

            case INSERT_AFTER:
                buttons[i] = Resource.string("After");
                choices[i] = Resource.string("InsertAfter", itemName);
                break;

            case ADD_TO_PREV:
                buttons[i] = Resource.string("AddTo", prevName);
                choices[i] = Resource.string("AddAsField", prevName);
                break;

            case ADD_TO_ITEM:
                buttons[i] = Resource.string("AddTo", itemName);
                choices[i] = Resource.string("AddAsField", itemName);
                break;
            } // switch
        } // for

        buttons[optionCount] = Resource.string("Cancel");
        // The choices are joined with ", " and then the last comma is replaced by " or". For
        // example, "insert before X, insert after X" becomes "Insert before X or insert after X?".
        // This needs at least two options: with one, lastIndexOf returns -1 and substring throws.
        String question = StringTokenizer2.delimitedList(choices, ", ");
        question = Utils.capitalize(question.trim());
        int lastCommaIndex = question.lastIndexOf(',');
        question = question.substring(0, lastCommaIndex)
                 + " " + Resource.string("or")
                 + question.substring(lastCommaIndex + 1)
                 + "?";
        int choice = AppMain.askQuestion(question, "", buttons);
        int result;
        if ((choice >= 0) && (choice < options.length)) {
            result = options[choice];
        } else {
            result = CANCEL_INSERTION;
        }
        Trace.exitMethod(result);
        return result;
    }

    private void updateActiveIndices() {
        if (getFieldList() == null)
            return;

        updateActiveIndices(getFieldList(), 1);
    }

    /**
     * Numbers items depth-first starting at firstIndex and returns the next free index. A nested
     * record's items follow the record itself. Hidden CobolDataItems get -1 and take no number,
     * yet the nested items of a hidden record are still numbered. Example: A, R holding C and D,
     * then E, none hidden, get 1, 2, 3, 4 and 5; the call returns 6 and activeItemCount becomes 5.
     */
    private int updateActiveIndices(LinkedList theList, int firstIndex) {
        Trace.enterMethod(this, "updateActiveIndices", "item list[" + theList.size() + "]," + firstIndex);
        int oldIndex, activeIndex = firstIndex;
        String tempStr;

        ListIterator list = theList.listIterator();

        while (list.hasNext()) {
            DataItem item = (DataItem) list.next();
            oldIndex = item.activeItemIndex;

            /// <summary>
            ///   If item is hidden, it will not be displayed in the Item Table and therefore
            ///   should not be included in computing the active index.
            /// </summary>
            if (item instanceof CobolDataItem && ((CobolDataItem)item).isHidden()) {
              /// <summary>
              ///   activeIndex -1 indicated an index not found or does not affect the count.
              /// </summary>
              item.activeItemIndex = -1;
            } else {
              item.activeItemIndex = activeIndex;
              activeIndex++; // Increment position counter.
            }

            if (Trace.traceActive("Item_Tree")) {
                Trace.printColumn(item.getName(), 20, Component.LEFT_ALIGNMENT);
                if (oldIndex == item.activeItemIndex)
                    tempStr = "index(" + activeIndex + ") unchanged";
                else
                    tempStr = "index changed from " + oldIndex + " to " + activeIndex;

                Trace.printColumn(tempStr, 29, Component.LEFT_ALIGNMENT);
                Trace.println();
            }
            if (   item instanceof CobolRecordItem
                && !((CobolRecordItem) item).isEmpty()) {
                activeIndex = updateActiveIndices(((CobolRecordItem) item).getNestedItems(), activeIndex);
            }
        }

        // Save total item count for this list.
        // activeIndex is one past the last assigned index, since numbering starts at 1.
        if (firstIndex == 1) {
            activeItemCount = activeIndex - 1;
            Trace.println("Item_Tree", "activeItemCount set to " + activeItemCount);
        }
        Trace.exitMethod(activeIndex);
        return activeIndex;
    }

    /**
     * This method assigns in field position of all fields in the record
     */
    private void updateFieldPosition() {
        Trace.enterMethod(this, "updateFieldPosition");

        ListIterator list = listOfItems.listIterator();
        DataItem tempItem = null;
        int index = 0;

        while (list.hasNext()) {
            tempItem = (DataItem) list.next();
            // Each item receives the position where the previous one ended and returns where the
            // next one begins; the first starts at 0.
            index = tempItem.assignFieldPosition(index); // start index after the last field's index
        }
        Trace.exitMethod();
    }

    private void updateItemIndices() {
        if (getFieldList() == null)
            return;

        updateItemIndices(getFieldList(), 1);
    }

    /**
     * Same depth-first walk as updateActiveIndices, but every item is numbered, hidden ones
     * included. So itemIndex counts all items and totalItemCount becomes the full count. index is
     * incremented before each nested call, so nested calls always start above 1 and only the
     * outermost call stores the total.
     */
    private int updateItemIndices(LinkedList theList, int firstIndex) {
        Trace.enterMethod(this, "updateItemIndices", "item list[" + theList.size() + "]," + firstIndex);
        int oldIndex, index = firstIndex;
        String tempStr;
        ListIterator list = theList.listIterator();

        while (list.hasNext()) {
            DataItem item = (DataItem) list.next();
            oldIndex = item.itemIndex;
            item.itemIndex = index;

            if (Trace.traceActive("Item_Tree")) {
                Trace.printColumn(item.getName(), 20, Component.LEFT_ALIGNMENT);
                if (oldIndex == index)
                    tempStr = "index(" + index + ") unchanged";
                else
                    tempStr = "index changed from " + oldIndex + " to " + index;

                Trace.printColumn(tempStr, 29, Component.LEFT_ALIGNMENT);
                Trace.println();
            }
            index++;

            if (   item instanceof CobolRecordItem
                && !((CobolRecordItem) item).isEmpty()) {
                index = updateItemIndices(((CobolRecordItem) item).getNestedItems(), index);
            }
        }

        // Saves the total number of items in the list.
        // index is one past the last assigned index, since numbering starts at 1.
        if (firstIndex == 1) {
            totalItemCount = index - 1;
            Trace.println("Item_Tree", "totalItemCount set to " + totalItemCount);
        }
        Trace.exitMethod(index);
        return index;
    }

    /**
     * <summary>
     *  Returns whether this Record in error state.
     * </summary>
     * <returns>true if there's error in this Record, otherwise false.</returns>
     */
    public boolean isInErrorState() {
        return inErrorState;
    }

    /**
     * <summary>
     *  Sets whether this Record in error state.
     * </summary>
     * <param name="inErrorState">whether this Record in error state.</param>
     */
    protected void setInErrorState(boolean inErrorState) {
        this.inErrorState = inErrorState;
    }

    /**
     * <summary>
     *  Returns whether this Record in warning state.
     * </summary>
     * <returns>true if there's warning in this Record, otherwise false.</returns>
     */
    public boolean isInWarningState() {
        return inWarningState;
    }

    /**
     * <summary>
     *  Sets whether this Record in warning state.
     * </summary>
     * <param name="inWarningState">whether this Record in warning state.</param>
     */
    protected void setInWarningState(boolean inWarningState) {
        this.inWarningState = inWarningState;
    }

    /**
     * <summary>
     *  Returns the original name of this Record before the user modified it.
     * </summary>
     * <returns>original record name</returns>
     */
    public String getOriginalRecordName() {
        // A null original name is reported as an empty string.
        return (originalRecordName == null) ? "" : originalRecordName;
    }

    /**
     * <summary>
     *  Set the original name of this Record before the user modifies it.
     * </summary>
     * <param name="originalRecordName">Original name of this Record prior modifying it.</param>
     */
    protected void setOriginalRecordName(String originalRecordName) {
        this.originalRecordName = originalRecordName;
    }

    /**
     * <summary>
     *  Returns the string representation of record source listing.
     * </summary>
     * <returns>The record source listing</returns>
     */
    public String getRecordSourceListing() {
        return recordSourceListingStringBuilder.toString();
    }

    /**
     * <summary>
     *  Returns list of text attributes for the styled text in RecordSourceListing.
     * </summary>
     * <returns>Ordered list of text attributes describing the text in RecordSourceListing.
     * Text might not be ordered solely by position.</returns>
     */
    public LinkedList<TextStyleDescriptor> getTextStyleDescriptorList() {
        return textStyleDescriptorList;
    }

    /**
     * <summary>
     *  Appends string to RecordSourceListing.
     * </summary>
     * <param name="str">String to be appended.</param>
     */
    void appendToRecordSourceListing(String str) {
        recordSourceListingStringBuilder.append(str);
    }

    /**
     * <summary>
     *  Appends string to RecordSourceListing and append new line to RecordSourceListing.
     *  New line will be autodetected based on the platform where Studio is currently used.
     * </summary>
     * <param name="str">String to be appended.</param>
     */
    void appendLnToRecordSourceListing(String str) {
        appendToRecordSourceListing(str);
        appendLnToRecordSourceListing();
    }

    /**
     * <summary>
     *  Common logic used to append problem (e.g. error or warning) messages in source listing and
     *  its corresponding text descriptor.
     * </summary>
     * <param name="strs">Array of strings to be appended.</param>
     * <param name="warning">true if problem message being appended is warning; false if error.</param>
     */
    private void appendProblemMessagesToRecordSourceListing(String [] strs, boolean warning) {
        // One style descriptor spans all the appended lines, line separators included, so the
        // whole block is styled as a warning or an error. An empty array still adds a descriptor
        // of length 0.
        int start = recordSourceListingStringBuilder.length();

        for (int i = 0; i < strs.length; i++) {
            appendLnToRecordSourceListing(strs[i]);
        }

        int end = recordSourceListingStringBuilder.length();

        TextStyleDescriptor textStyleDescriptor =
            new TextStyleDescriptor(start, end - start,
                                    (warning) ? TextTypeEnum.WARNING : TextTypeEnum.ERROR);
        textStyleDescriptorList.add(textStyleDescriptor);
    }

    /**
     * <summary>
     *  Appends array of errors in RecordSourceListing and its corresponding style descriptor.
     * </summary>
     * <param name="strs">Array of errors to be appended.</param>
     */
    void appendErrorMessagesToRecordSourceListing(String [] strs) {
        appendProblemMessagesToRecordSourceListing(strs, false);
    }

    /**
     * <summary>
     *  Appends array of warnings in RecordSourceListing and its corresponding style descriptor.
     * </summary>
     * <param name="strs">Array of warnings to be appended.</param>
     */
    void appendWarningMessagesToRecordSourceListing(String [] strs) {
        appendProblemMessagesToRecordSourceListing(strs, true);
    }

    /**
     * <summary>
     *  Appends new line to RecordSourceListing.
     *  New line will be autodetected based on the platform where Studio is currently used.
     * </summary>
     */
    void appendLnToRecordSourceListing() {
        recordSourceListingStringBuilder.append(StringUtil.lineSeparator);
    }
    
    /**
     * <summary>
     *  Appends tokens to RecordSourceListing. New line will be autodetected based on the
     *  platform where Studio is currently used. Appends a new-line after all tokens are
     *  appended.
     * </summary>
     * <param name="tokens">Array of tokens to be appended.</param>
     */
    abstract void appendLnToRecordSourceListing (Token [] tokens);

    /**
     * <summary>
     *  Appends the text string to the source listing, and add corresponding text
     *  descriptor based on textType provided.
     * </summary>
     * <param name="value">Value of the appended text to the source listing.</param>
     * <param name="textType">Type of style used to draw text in the source listing.</param>
     */
    public void append (String value, TextTypeEnum textType) {
        int start;

        // The descriptor holds the start offset and length of value within the listing. For
        // example, appending "ABC" to a 10-character listing gives start 10 and length 3.
        start = recordSourceListingStringBuilder.length();
        appendToRecordSourceListing(value);

        int end = recordSourceListingStringBuilder.length();

        TextStyleDescriptor textStyleDescriptor = new TextStyleDescriptor(start, end - start, textType);

        textStyleDescriptorList.add(textStyleDescriptor);
    }

    /**
     * Indicates if the record has an item with a bad default value.
     */
    public boolean hasBadDefaultValue() {
        // Only top-level items are asked; the first one reporting a bad default ends the scan.
        ListIterator list = getListOfItems().listIterator();
        DataItem tempItem;

        while (list.hasNext()) {
            tempItem = (DataItem) list.next();

            if (tempItem.hasBadDefaultValue())
                return true;
        }

        return false;
    }

    /**
     * Indicates if the record has an item that is incompatible getDtpType() and getType()
     * for X_COMMON data types.
     */
    public boolean hasBadDtpTypeForXCommon() {
        // Only top-level items are asked; the first one reporting a mismatch ends the scan.
        ListIterator list = getListOfItems().listIterator();
        DataItem tempItem;

        while (list.hasNext()) {
            tempItem = (DataItem) list.next();

            if (tempItem.hasBadDtpTypeForXCommon())
                return true;
        }

        return false;
    }
}
