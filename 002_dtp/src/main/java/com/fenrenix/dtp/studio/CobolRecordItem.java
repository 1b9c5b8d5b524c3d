package com.fenrenix.dtp.studio;

import com.fenrenix.dtp.connector.StringUtil;
import com.fenrenix.dtp.xatmi.DtpField;

import java.awt.Component;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Set;
import java.util.TreeSet;

import javax.resource.NotSupportedException;

/* A record item is an item that contains (or may contain) nested items, i.e. subordinate items in an include file.
Note that an array item is also a record item. The members of the array are subsequent subordinate items
that have the item name appended with a number, e.g. MYITEM(1), MYITEM(2), etc. */
public class CobolRecordItem extends CobolDataItem {
    private int childTag = -1; // For arrays. If childTag > tag, then greater than one field of this tag.
    private boolean hideFields = false; // If true, do not write out subordinate items
    private boolean isLevel01 = false; // indicates a level 01 group
    // Holds nested items
    private LinkedList<CobolDataItem> nestedItems = new LinkedList<CobolDataItem>();
    // Set to hold names that have been used for fields of the same transfer object
    private HashSet uniqueFieldNamesUsed = new HashSet();

protected CobolRecordItem() {
    isRecordItemExt = true;
}

/**
 * Searches the whole subtree, since nested records answer through this same override; an empty
 * record gives false.
 */
public boolean hasBadDefaultValue() {
    for(CobolDataItem item : nestedItems) {
        if(item.hasBadDefaultValue()) {
            return true;
        }
    }
    return false;
}

/**
 * Same subtree search as hasBadDefaultValue.
 */
public boolean hasBadDtpTypeForXCommon() {
    ListIterator list = nestedItems.listIterator();
    while(list.hasNext()) {
        CobolDataItem tempItem = (CobolDataItem) list.next();
        if(tempItem.hasBadDtpTypeForXCommon()) {
            return true;
        }
    }
    return false;
}

/**
 * The copy gets its own clone of each nested item, so the two lists hold different child objects.
 * uniqueFieldNamesUsed starts empty in the copy.
 */
@Override
public Object clone() {
    CobolRecordItem newItem = new CobolRecordItem();
    newItem.childTag = childTag;
    newItem.isLevel01 = isLevel01;
    newItem.setName(copyName());
    newItem.occurs = occurs;
    newItem.skip = skip;
    newItem.hideFields = hideFields;
    newItem.isLevel01 = isLevel01;
    newItem.signLeading = signLeading;
    newItem.signSeparate = signSeparate;
    newItem.usage = usage;
    newItem.setRecord(getRecord());
    for(int i = 0; i < nestedItems.size(); ++i) {
        CobolDataItem nestedItem = nestedItems.get(i);
        newItem.nestedItems.add((CobolDataItem)nestedItem.clone());
    }
    newItem.cobolData = new CobolDataTokens(cobolData.getTokens());
    return newItem;
}

protected boolean addItem(DataItem dataItem) throws ParseException {
    return addItem(-1, dataItem);
}

/**
 * An index of -1 appends. Any other value inserts there, and an index past the end throws
 * IndexOutOfBoundsException from the list. If setParent throws ParseException, the item is removed
 * and its record cleared before rethrowing, so the list is as it was. Items that are not
 * CobolDataItem are not added and give false.
 */
protected boolean addItem(int index, DataItem dataItem) throws ParseException {
    Trace.enterMethod(this, "addItem", "" + index + "," + dataItem.getName());
    if (dataItem instanceof CobolDataItem) {
        CobolDataItem cobolItem = (CobolDataItem) dataItem;
        if (index == -1) {
            nestedItems.add(cobolItem);
        } else {
            nestedItems.add(index, cobolItem);
        }
        cobolItem.setRecord(getRecord());
        try {
            cobolItem.setParent(this);
            Trace.exitMethod(true);
            return true;
        } catch (ParseException pe) {
            // remove the new item and set its record to null.
            nestedItems.remove(cobolItem);
            cobolItem.setRecord(null);
            throw pe;
        }
    } else {
        Trace.error("CobolRecordItem.addItem called with non-COBOL item " + dataItem.getName());
        Trace.exitMethod(false);
        return false;
    }
}

// When generating the flat view, assign the field position to all of a record's
// fields, even those not occurring
protected int assignFieldPosition(int index) {
    // assign the field position for the recordItem itself
    // (i.e. reserve space for it in the flat view, if it's
    // occurs number > 1)
    index = super.assignFieldPosition(index);
    // assign field position for all of its nested items
    ListIterator<CobolDataItem> list = nestedItems.listIterator();
    // Positions run depth-first in list order. Each child starts at the index the previous one
    // returned, and groups continue into their own children.
    while(list.hasNext()) {
        CobolDataItem curItem = list.next();
        index = curItem.assignFieldPosition(index);
    }
    return index;
}

/**
 * Each child is checked once per occurrence, with this group's qualified name set first. Name
 * "grp" with OCCURS 3 gives grp(1), grp(2), grp(3); OCCURS 1 gives plain grp. With max occurs
 * below 1 nothing is checked and the qualified name is not set. Afterwards it keeps the last
 * value.
 */
protected void checkAlignment(boolean useOriginalNames, int hostType, String recordName) throws AlignmentException {
    // for each OCCURS member, check the group's alignment (even subordinate groups),
    // then each subordinate data item for each member of the group
    int recordItemOccurs = getMaxOccurs();
    String name = useOriginalNames ? getOriginalName() : getName();
    for (int j = 1; j <= recordItemOccurs; j++) {
        if (recordItemOccurs > 1) {
            setQualifiedName(name + "(" + j + ")");
        }else{
            setQualifiedName(name);
        }
        for (int i = 0; i < nestedItems.size(); i++) {
            if (nestedItems.get(i) instanceof CobolRecordItem) {
                ((CobolRecordItem)nestedItems.get(i)).checkAlignment(useOriginalNames, hostType, recordName);
            }else{
                nestedItems.get(i).checkAlignment(useOriginalNames, hostType, recordName);
            }
        }
    }
}

/**
 * True if this group or any nested group at any depth has max occurs above 1. Elementary children
 * are not examined, and the search stops at the first true.
 */
protected boolean containsGroupOccurs() {
    if(getMaxOccurs() > 1) {
        return true;
    }
    else {
        boolean groupOccurs = false;
        ListIterator list = nestedItems.listIterator();
        while(!groupOccurs && list.hasNext()) {
            CobolDataItem item = (CobolDataItem) list.next();
            if(item instanceof CobolRecordItem) {
                groupOccurs = ((CobolRecordItem)item).containsGroupOccurs();
            }
        }
        return groupOccurs;
    }
}

/**
 * An array with one member (tag 3, childTag 4) is left as it is, children included. Otherwise
 * childTag drops by one (tag 3, childTag 6 becomes 5) and every nested record is visited, whatever
 * its own tags.
 */
protected void decrementTags() {
    Trace.callMethod(this, "decrementTags");
    if(getTag() + 1 == getChildTag()) { // It's an array with one member
        return;
    }
    setChildTag(getChildTag() - 1);
    for(int i = 0; i < nestedItems.size(); ++i) {
        if(nestedItems.get(i) instanceof CobolRecordItem) {
            ((CobolRecordItem)nestedItems.get(i)).decrementTags();
        }
    }
}

protected void export(PrintWriter writer, int type, int hostType, Record rec) {
    export(writer, type, hostType, rec, "");
}

// The indent parameter specifies the indentation to use for COBOL source output.
// When dumping VIEW DDL, no indentation is used.
protected void export(PrintWriter writer, int type, int hostType, Record rec, String indent) {
    Trace.println("JDX: entered CobolRecordItem.export");
    int nameWidth = 33;
    // If we're at the beginning of a group, and it's a standalone group,
    // then print the VIEW statement
    if (isLevel01) {
        if (type == Record.VIEW) {
            if (getName().length() > 16) {
                writer.println("# NOTE: View name truncated to 16 characters.");
            }
            writer.println("VIEW " + Utils.recName2ViewName(getName()));
            writer.print("# type  ");
            writer.print(Utils.padStringToWidth("name", nameWidth, Component.LEFT_ALIGNMENT));
            writer.println("fname  count  flag  size  null");
            // The ruler is '#' plus 37 + 33 = 70 dashes, 71 characters, the width of the heading
            // line above: 8 + 33 + 30.
            writer.println("#" + StringUtil.filledString( 37+nameWidth, '-'));
        }
        else if(type == Record.COBOL) {
            exportCobol(writer, "");
        }
    }
    //occurs value
    int recordItemOccurs = getMaxOccurs();
    // In DDL every occurrence repeats all children: OCCURS 3 with 2 children gives 6 export calls.
    // Indentation is not used.
    if(type == Record.VIEW) {
        // for each OCCURS member, export the group's DDL declarations,
        // then each subordinate data item for each member of the group
        for (int j = 0; j < recordItemOccurs; j++) {
            for (int i = 0; i < nestedItems.size(); i++) {
                if (nestedItems.get(i) instanceof CobolRecordItem) {
                    ((CobolRecordItem)nestedItems.get(i)).export(writer, type, hostType, rec, "");
                }else{
                    nestedItems.get(i).export(writer, type, hostType, rec, "");
                }
            }
        }
    }
    // Or if we're writing out in source format...
    else if(type == Record.COBOL) {
        // In source form each child is written once, whatever the OCCURS count, three spaces
        // deeper than this group; nested groups then recurse for their own children.
        for(int i = 0; i < nestedItems.size(); ++i) {
            nestedItems.get(i).exportCobol(writer, indent + "   ");
            if(nestedItems.get(i) instanceof CobolRecordItem) {
                ((CobolRecordItem)nestedItems.get(i)).export(writer, type, hostType, rec, indent + "   ");
            }
        }
    }
    // The total is read from Exporter.globalExportedViewSize as it stands when END is written,
    // after all nested lines.
    if (type == Record.VIEW && isLevel01) {
        // It's at the end of the top-level group, so do size calculation
        writer.println("# NOTE: Total size of COBOL data is " + Exporter.globalExportedViewSize + " bytes.");
        writer.println("END");
    }
}

/**
 * A null set opens a new naming scope. This record's own set is used for its elementary children,
 * and each nested record starts its own scope. A non-null set is shared by every child at every
 * depth below, so names are unique across those levels. The own set is cleared on every call.
 */
protected void generateUniqueJavaName(Set namesUsedSoFar) {
    uniqueFieldNamesUsed.clear();
    if(namesUsedSoFar == null) {
        // We're at the beginning, so initialize our own set
        Iterator iterator = nestedItems.iterator();
        while(iterator.hasNext()) {
            DataItem item = (CobolDataItem) iterator.next();
            if(item instanceof CobolRecordItem) {
                item.generateUniqueJavaName(null);
            }else{
                item.generateUniqueJavaName(uniqueFieldNamesUsed);
            }
        }
    }
    else {
        // Candidate names for this are unique as compared to other levels...
        // We'll need size constraints too - TBD
        Iterator iterator = nestedItems.iterator();
        while(iterator.hasNext()) {
            DataItem item = (CobolDataItem) iterator.next();
            item.generateUniqueJavaName(namesUsedSoFar);
        }
    }
}

protected int getChildTag() {
    return childTag;
}

protected String getCustomRecordBaseFieldTypeString() {
    return getCustomRecordClassName();
}

/**
 * A level 01 with a record takes the record's class name. Otherwise the name derives from this
 * item's name alone, so two nested groups with the same name get the same class name.
 */
protected String getCustomRecordClassName() {
    if(isLevel01 == true && getRecord() != null) {
        return getRecord().getCustomRecordClassName();
    }
    else {
        return Utils.capitalize(getName());
    }
}

/**
 * A TreeSet keeps the imports sorted and without duplicates. Only names containing a dot and not
 * starting with "java.lang." are added: java.math.BigDecimal is kept, java.lang.String is not. If
 * getJavaClass throws NotSupportedException, the name stays empty and nothing is added.
 */
protected Set<String> getDataTypeImportSet() {
    Set<String> importSet = new TreeSet<String>();
    // Add the imports of our nested items if they're record items.
    // If not, then add it only if:
    //      1) The data type has a package, and
    //      2) The data type's package is not java.lang
    ListIterator<CobolDataItem> list = nestedItems.listIterator();
    while(list.hasNext()) {
        CobolDataItem item = list.next();
        if(item instanceof CobolRecordItem) {
            importSet.addAll(((CobolRecordItem)item).getDataTypeImportSet());
        }
        else {
            DtpField field = item.getField();
            String fieldClassName = "";
            try {
                fieldClassName = Utils.getClassName(field.getJavaClass());
            } catch (NotSupportedException e) {
                // Ignore this for now
            }
            if(fieldClassName.indexOf('.') >= 0 && fieldClassName.startsWith("java.lang.") == false) {
                importSet.add(fieldClassName);
            }
        }
    }
    return importSet;
}

protected boolean getHideFields() {
    return hideFields;
}

/**
 * Returns the live list, not a copy; items added through it get no record or parent from this
 * class.
 */
public LinkedList<CobolDataItem> getNestedItems() {
    return nestedItems;
}

/**
 * Joins the names from the level 01 down with dots, so every non-level-01 item needs a parent
 * chain that reaches a level 01.
 */
protected String getQualifiedTransferObjectClassName() {
    if(isLevel01) {
        return getTransferObjectClassName();
    }
    else {
        return getParent().getQualifiedTransferObjectClassName() + '.' + getTransferObjectClassName();
    }
}

/**
 * A level 01 group always reports tag 1, whatever the superclass holds.
 */
public int getTag() {
    if(isLevel01) {
        return 1;
    }
    else {
        return super.getTag();
    }
}

protected String getTransferObjectBaseFieldTypeString() {
    return getTransferObjectClassName();
}

/**
 * A level 01 with a record uses the record's name; otherwise it is the custom record class name
 * with "TransferObject" appended.
 */
protected String getTransferObjectClassName() {
    if(isLevel01 == true && getRecord() != null) {
        return getRecord().getTransferObjectClassName();
    }
    else {
        return getCustomRecordClassName() + "TransferObject";
    }
}

/**
 * This item's own REDEFINES is checked first. Children are searched only if it is absent, stopping
 * at the first child that reports one.
 */
protected boolean hasRedefines() {
    boolean redefines = super.hasRedefines();
    if(redefines) {
        return redefines; // If we have it, then stop looking, else test children
    }
    Trace.enterMethod(this, "hasRedefines");

    ListIterator<CobolDataItem> list = nestedItems.listIterator();
    CobolDataItem tempItem = null;
    while(list.hasNext() && !redefines) {
        tempItem = list.next();
        redefines = tempItem.hasRedefines();
        Trace.println("redefines for " + tempItem.getName() + " is " + redefines);
    }
    Trace.exitMethod();
    return redefines;
}

/**
 * The guard uses the highest childTag in the whole subtree, so no childTag passes 49 here. A
 * highest value of 48 still increments; 49 leaves everything unchanged. Only this record's
 * childTag goes up by one, and a nested record is followed only when its tag equals its childTag.
 */
protected void incrementTags() {
    Trace.callMethod(this, "incrementTags");

    // If we'll overflow, do nothing, else process it
    if(getHighestTag() < 49) {
        setChildTag(getChildTag() + 1);
        for(int i = 0; i < nestedItems.size(); ++i) {
            if(nestedItems.get(i) instanceof CobolRecordItem) {
                CobolRecordItem cobolRecord = (CobolRecordItem)nestedItems.get(i);
                if(cobolRecord.getTag() == cobolRecord.getChildTag()) {
                    // It's an array with one member
                    cobolRecord.incrementTags();
                }
            }
        }
    }

}

protected boolean isEmpty() {
    return nestedItems.size() == 0;
}

/**
 * True only if this item is the last in its parent's list (compared by identity) and every
 * ancestor up to the level 01 is also last. A non-level-01 item needs a parent.
 */
protected boolean isLastPeer() {
    if(isLevel01()) {
        // We're the only level 01
        return true;
    }
    else {
        boolean isLast = this == getParent().getNestedItems().getLast();
        return isLast && getParent().isLastPeer();
    }
}

public boolean isLevel01() { 
    return isLevel01;
}

// Return our copy
protected DataItem makeCopy() {
    // DOUBLE CHECK that we don't have to do this and its children's records...or their parent(s)
    return (CobolRecordItem) clone();
}

// Overriding this so that we can determine if a nested item has the field name
public boolean nameInUse(String fieldName) {
    // Only this item and the names of its direct children are compared, with exact, case-sensitive
    // equals; deeper items are not checked.
    boolean nameUsed = super.nameInUse(fieldName);
    int i = 0;
    CobolDataItem item;
    while(!nameUsed && i < nestedItems.size()) {
        item = nestedItems.get(i);
        nameUsed = item.getName().equals(fieldName);
        ++i;
    }
    return nameUsed;
}

/**
 * Generated order: heading, nested classes (unflattened only, one tab deeper), field declarations,
 * constructor, initializations, getters and setters, optional transfer-object methods, then the
 * class end. Nested classes therefore sit inside this class body. getRecord() must not be null.
 */
protected void printCustomRecordClass(String indent, boolean flatten, PrintWriter writer) throws Exception {
    String className = getCustomRecordClassName();
	PrintExportJavaUtil.printCustomRecordClassHeading(indent, writer, className);
    // If we're not flattening the record, then print our nested items' class definitions
    if(flatten == false) {
        ListIterator list = nestedItems.listIterator();
        while (list.hasNext()) {
            DataItem tempItem = (DataItem) list.next();
    		if(tempItem instanceof CobolRecordItem) {
    			((CobolRecordItem)tempItem).printCustomRecordClass("\t" + indent, false, writer);
    		}
    	}
    }
	// Loop through, printing each variable declaration
	ListIterator list = nestedItems.listIterator();
	while (list.hasNext()) {
		DataItem tempItem = (DataItem) list.next();
		tempItem.printCustomRecordVariableDeclaration(indent, flatten, writer);
	}
	// Here's where we print the empty constructor
	PrintExportJavaUtil.printCustomRecordConstructorHeading(indent, writer, className, getJavaFieldName(), getRecord().getRecordType());
	// Loop through, printing initialization statements
	list = nestedItems.listIterator();
	while (list.hasNext()) {
		DataItem tempItem = (DataItem) list.next();
		tempItem.printCustomRecordFieldInitialization(indent, flatten, writer);
	}
	PrintExportJavaUtil.printCustomRecordConstructorEnd(indent, writer, className);
	// Loop through, printing get/set methods
	list = nestedItems.listIterator();
	while (list.hasNext()) {
		DataItem tempItem = (DataItem) list.next();
		tempItem.printCustomRecordGetterAndSetter(indent, flatten, writer);
	}
    // Transfer-object methods are written only when the GenerateTransferObject option is true.
    if(Resource.getBooleanOption("GenerateTransferObject")) {
        // Here's where we do the getter that builds a transfer object
        PrintExportJavaUtil.printCustomRecordTransferObjectGetterHeading(indent, writer, getQualifiedTransferObjectClassName());
        list = nestedItems.listIterator();
    	while(list.hasNext()) {
    		DataItem tempItem = (DataItem) list.next();
            tempItem.printCustomRecordTransferObjectGetterItem(indent, flatten, writer);
        }
        PrintExportJavaUtil.printCustomRecordTransferObjectGetterEnd(indent, writer);
        // And here's where we do the setter that reads from a transfer object
        PrintExportJavaUtil.printCustomRecordTransferObjectSetterHeading(indent, writer, getQualifiedTransferObjectClassName());
        list = nestedItems.listIterator();
    	while(list.hasNext()) {
    		DataItem tempItem = (DataItem) list.next();
            tempItem.printCustomRecordTransferObjectSetterItem(indent, flatten, writer);
        }
        PrintExportJavaUtil.printCustomRecordTransferObjectSetterEnd(indent, writer);
    }
    PrintExportJavaUtil.printClassEnd(indent, writer, className);
}

/**
 * When flattened, each child prints its own initialization, so nested fields appear directly in
 * the enclosing class; otherwise one call covers this whole group.
 */
protected void printCustomRecordFieldInitialization(String indent, boolean flatten, PrintWriter printWriter) throws Exception {
    if (flatten) {
    	ListIterator<CobolDataItem> list = nestedItems.listIterator();
        while (list.hasNext()) {
        	CobolDataItem curItem = list.next();
            curItem.printCustomRecordFieldInitialization(indent, flatten, printWriter);
        }
    } else {
        // Otherwise, we'll do it at the recordItem level.
        PrintExportJavaUtil.printCustomRecordFieldInitialization(indent, printWriter, this);
    }
}

protected void printCustomRecordGetterAndSetter(String indent, boolean flatten, PrintWriter printWriter) throws Exception {
	if (flatten) {
		ListIterator<CobolDataItem> list = nestedItems.listIterator();
		while (list.hasNext()) {
		    CobolDataItem curItem = list.next();
		    curItem.printCustomRecordGetterAndSetter(indent, flatten, printWriter);
		}
	} else {
		// Otherwise we'll do it at the recordItem level
	    PrintExportJavaUtil.printCustomRecordFieldGetter(indent, printWriter, getJavaFieldName(), getCustomRecordClassName(), getMaxOccurs());
	}
}

protected void printCustomRecordTransferObjectGetterItem(String indent, boolean flatten, PrintWriter printWriter) throws Exception {
    if(flatten) {
        ListIterator<CobolDataItem> dataList = nestedItems.listIterator();
        while (dataList.hasNext()) {
        	CobolDataItem curItem = dataList.next();
            curItem.printCustomRecordTransferObjectGetterItem(indent, flatten, printWriter);
        }
    }
    else {
	    PrintExportJavaUtil.printCustomRecordTransferObjectGetterGroupItem(indent, printWriter, getJavaFieldName(),
            getMaxOccurs(), getQualifiedTransferObjectClassName());
    }
}

protected void printCustomRecordTransferObjectSetterItem(String indent, boolean flatten, PrintWriter printWriter) throws Exception {
    if(flatten) {
        ListIterator<CobolDataItem> dataList = nestedItems.listIterator();
        while (dataList.hasNext()) {
        	CobolDataItem curItem = dataList.next();
            curItem.printCustomRecordTransferObjectSetterItem(indent, flatten, printWriter);
        }
    }
    else {
	    PrintExportJavaUtil.printCustomRecordTransferObjectSetterGroupItem(indent, printWriter, getJavaFieldName(), getMaxOccurs());
    }
}

protected void printCustomRecordVariableDeclaration(String indent, boolean flatten, PrintWriter printWriter) throws Exception {
	if (flatten) {
		ListIterator<CobolDataItem> dataList = nestedItems.listIterator();
		while (dataList.hasNext()) {
			CobolDataItem curItem = dataList.next();
			curItem.printCustomRecordVariableDeclaration(indent, flatten, printWriter);
		}
	}
	else {
		// Otherwise we'll do it at the recordItem level
	    PrintExportJavaUtil.printCustomRecordVariable(indent, printWriter, RECORD_FIELD, getJavaFieldName());
	}
}

/**
 * Each nesting level indents three more spaces.
 */
protected void printDataItem(String indent) {
    super.printDataItem(indent);
    ListIterator<CobolDataItem> list = nestedItems.listIterator();
    while (list.hasNext()) {
        list.next().printDataItem(indent + "   ");
    }
}

// If flatten is set, nested groups get no class definitions of their own
protected void printTransferObjectClass(String indent, boolean flatten, PrintWriter writer) throws Exception {
    // Same nesting rule as printCustomRecordClass; only a level 01 adds the extra transfer-object
    // variables at the end.
    String className = getTransferObjectClassName();
    // Print heading
	PrintExportJavaUtil.printTransferObjectClassHeading(indent, writer, className);
    // If we're not flattening the record, then print our nested items' class definitions
    if(flatten == false) {
        ListIterator list = nestedItems.listIterator();
        while (list.hasNext()) {
            DataItem tempItem = (DataItem) list.next();
    		if(tempItem instanceof CobolRecordItem) {
    			((CobolRecordItem)tempItem).printTransferObjectClass("\t" + indent, false, writer);
    		}
    	}
    }
	// Loop through, printing each variable declaration
	ListIterator list = nestedItems.listIterator();
	while (list.hasNext()) {
		DataItem tempItem = (DataItem) list.next();
		tempItem.printTransferObjectVariableDeclaration(indent, flatten, writer);
	}
    if(isLevel01) {
        PrintExportJavaUtil.printExtraTransferObjectVariables(writer);
    }
    // Print ending block
    PrintExportJavaUtil.printClassEnd(indent, writer, className);
}

protected void printTransferObjectVariableDeclaration(String indent, boolean flatten, PrintWriter printWriter) throws Exception {
	if (flatten) {
		ListIterator<CobolDataItem> dataList = nestedItems.listIterator();
		while (dataList.hasNext()) {
			CobolDataItem curItem = dataList.next();
			curItem.printTransferObjectVariableDeclaration(indent, flatten, printWriter);
		}
	}
	else {
		PrintExportJavaUtil.printTransferObjectVariable(indent, printWriter, getTransferObjectFieldTypeString(), getJavaFieldName(), null, 0);
	}
}

/**
 * The old item must be a direct child; otherwise indexOf gives -1 and the insert throws
 * IndexOutOfBoundsException. When newItem is a CobolRecordItem, oldItem must be one too, or the
 * casts below throw ClassCastException. Inserting before removing keeps the new item at the old
 * item's position.
 */
protected void replaceItem(DataItem oldItem, DataItem newItem) throws ParseException {
    Trace.enterMethod(this, "replaceItem", oldItem.getName() + "," + newItem.getName());
    int index = nestedItems.indexOf(oldItem);
    // Insert the new item
    nestedItems.add(index, (CobolDataItem) newItem);
    // Set its record
    newItem.setRecord(getRecord());
    // Delete the old item and set its record to null. Don't recurse, though, since we'd be screwing up the newItem.
    nestedItems.remove(oldItem);
    oldItem.setRecord(null);
    // A ParseException from setParent is undone in full: the old item returns to its index with
    // its record, the new item leaves with a null record, and the exception is rethrown.
    try {
        ((CobolDataItem)newItem).setParent(this);	
        // If we're a recordItem and the new item is, then we have to keep the old item's tag and hide values in the new item
        if(newItem instanceof CobolRecordItem) {
            ((CobolRecordItem)newItem).setChildTag(((CobolRecordItem)oldItem).getChildTag());
            ((CobolRecordItem)newItem).setHideFields(((CobolRecordItem)oldItem).getHideFields());
        }
    } catch (ParseException pe) {
        // Put the old item back and remove the new one
        nestedItems.add(index, (CobolDataItem) oldItem);
        oldItem.setRecord(getRecord());
        nestedItems.remove(newItem);
        newItem.setRecord(null);
        throw pe;
    }
    Trace.exitMethod();
}

// Replaces all nested items and makes this item their parent
protected void replaceNestedItems(LinkedList newItems) throws ParseException {
	// The given list becomes the live list without a copy. Only parents are set here; records are
	// not. If setParent throws midway, the list is already replaced and earlier items are already
	// reparented.
	nestedItems = newItems;

	for(int i=0;i<nestedItems.size();i++){
		nestedItems.get(i).setParent(this);
	}
}

/**
 * Clears this record's own name set and passes the length limit to every child.
 */
protected void resetUniqueFieldName(int maxUniqueNameLen) {
    uniqueFieldNamesUsed.clear();
    ListIterator list = nestedItems.listIterator();
    while(list.hasNext()) {
        DataItem tempItem = (DataItem) list.next();
        tempItem.resetUniqueFieldName(maxUniqueNameLen);
    }
}

protected void setChildTag(int valIn) { 
    childTag = valIn;
}

protected void setHideFields(boolean valIn) { 
    hideFields = valIn;
}

protected void setLevel01() { 
    isLevel01 = true;
}

/**
 * Capitalization depends on isLevel01 at the time of the call, so setLevel01 must run before
 * setName for a level 01 name to keep its leading capital.
 */
public void setName(String valIn) {
    // The name should only start with caps if it's a level 01
    if(!isLevel01) {
        valIn = Utils.unCapitalize(valIn);
    }
    super.setName(valIn);
}

/**
 * The change is passed to each direct child, and only when the value changes; nested records pass
 * it further down through this override.
 */
protected void setSkip(boolean valIn) {
    if(valIn != skip) { // Do nothing if the value will not change
        skip = valIn;
        // Set the skip value for as many nested items as possible.
        // Note that if one of these nested items' parents is not this
        // object, then the skip setting will fail.
        int nestCount = nestedItems.size();
        for(int i = 0; i < nestCount; ++i) {
            nestedItems.get(i).setSkip(valIn);
        }
    }
}

/**
 * Only children are updated; this group has no field update of its own here.
 */
protected void updateField() {
    for(int i = 0; i < nestedItems.size(); ++i) {
        CobolDataItem cobolItem = nestedItems.get(i);
        cobolItem.updateField();
    }
}

/**
 * Children are checked only if this item's own occurs is valid, stopping at the first child that
 * fails.
 */
protected boolean validOccurs() {
    boolean result = super.validOccurs();
    int i = 0;
    CobolDataItem item;

    // Why aren't we checking the occurs value against max allowable values?
    while(result && i < nestedItems.size()) {
        item = nestedItems.get(i);
        result = result && item.validOccurs();
        ++i;
    }
    return result;
}

/**
 * Same short-circuit as validOccurs; a ParseException from any child propagates.
 */
protected boolean validUsage() throws ParseException {
    boolean result = super.validUsage();
    int i = 0;
    CobolDataItem item;

    while(result && i < nestedItems.size()) {
        item = nestedItems.get(i);
        result = result && item.validUsage();
        ++i;
    }
    return result;
}

// Helper methods
private int getHighestTag() {
    // Highest childTag over this record and nested records at any depth; the tags of elementary
    // items are not considered.
    int highest = getChildTag();
    for(int i = 0; i < nestedItems.size(); ++i) {
        if(nestedItems.get(i) instanceof CobolRecordItem) {
            highest = Math.max(highest, ((CobolRecordItem)nestedItems.get(i)).getHighestTag());
        }
    }
    return highest;
}

}
