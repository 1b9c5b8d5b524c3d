package com.fenrenix.dtp.studio;

import com.fenrenix.dtp.xatmi.DtpDataConstants;

import java.awt.Component;
import java.awt.event.FocusEvent;

import javax.swing.JComboBox;
import javax.swing.JTable;

// A cell editor that contains a combo box of possible dtp types, based on the record type
public class DTPTypeCellEditor extends StudioCellEditor implements DtpDataConstants {
// Data members
JComboBox comboBox;
FieldTableModel ftModel;

public DTPTypeCellEditor(JTable table) {
    super(table, new JComboBox());
    setClickCountToStart(2); // Double click required to edit
    comboBox = (JComboBox) getComponent();
    // The table's model must be a FieldTableModel, or this cast throws ClassCastException.
    ftModel = (FieldTableModel) myTable.getModel(); // For convenience
}

// Add the type's text to the end of the current menu; if adding it fails,
// an error entry is added instead
public void addItem(int dtpDataType) {
    String item = Utils.getDTPTypeText(dtpDataType).toLowerCase();
	try {
		comboBox.addItem(item);
	} catch (ArrayIndexOutOfBoundsException oobe) {
	    comboBox.addItem("Error; type=" + dtpDataType);
	}
}

public Component getTableCellEditorComponent(JTable table,
                                             Object value,
                                             boolean isSelected,
                                             int row,
                                             int col) {
    // The list is rebuilt on every edit; record types other than VIEW or BUFFER leave it empty.
    comboBox.removeAllItems();
    int t = -1;
    
    int recordType = ftModel.theRecord.type;

	// Record type BUFFER offers the buffer types; record type VIEW puts the
	// current value first, followed by the other field types
	if(recordType == Record.BUFFER) {
	    // Add these items with the "standard" DTP order
    	comboBox.addItem("X_OCTET");
    	comboBox.addItem("STRING");
    	comboBox.addItem("CARRAY");
    	comboBox.addItem("XML");
	}
	else if(recordType == Record.VIEW) {
	    //get field's old int type and add it first in our list
		int dtpType = Utils.getDTPTypeFromString((String) value );
		// The current type comes first, then types 1 to 9 without it: current 4 gives 4, 1, 2, 3,
		// 5, 6, 7, 8, 9.
		addItem(dtpType);
		
	    //now add all remaining field dtp types in their incrementing integer order
	    for (t = DTP_SHORT; t <= DTP_STRING; t++)
	    {
	        if(t != dtpType) 
	            addItem(t);
	    }
	}

	// Set the selection to the current value (will be the first item in most cases)
	comboBox.setSelectedItem(value);
	
	return super.getTableCellEditorComponent(table,value,isSelected,row,col);
}

public void focusGained(FocusEvent e) {
    super.focusGained(e);
    // Reopen the popup whenever the editor gains focus
    comboBox.hidePopup();
    comboBox.showPopup();
}
}
