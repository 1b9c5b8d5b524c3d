/*
 * Edits numeric table cells in a formatted text field backed by one shared number format. Editing
 * starts on a double-click, and focus selects the whole value so typing replaces it.
 */
package com.fenrenix.dtp.studio;

import java.awt.event.FocusEvent;
import java.text.NumberFormat;

import javax.swing.JFormattedTextField;
import javax.swing.JTable;

public class NumberFieldCellEditor extends StudioCellEditor {

    JFormattedTextField numberField;

    /**
     * Shared by every instance; each constructor sets it to parse integers only, which affects all
     * editors using it.
     */
    static NumberFormat formatter = NumberFormat.getNumberInstance();

    boolean isInteger = true;
    int maxIntegerDigits = 1;
    int maxFractionDigits = 1;

    /**
     * An alignment of -1 keeps the field's default alignment.
     */
    public NumberFieldCellEditor(JTable table) { this(table,-1); }

    public NumberFieldCellEditor(JTable table, int alignment) {
        super(table,new JFormattedTextField(formatter));
        formatter.setParseIntegerOnly(true);
        numberField = (JFormattedTextField)getComponent();
        if (alignment != -1) numberField.setHorizontalAlignment(alignment);
	setClickCountToStart(2);
    }

    public void setHorizontalAlignment(int alignment) { 
      numberField.setHorizontalAlignment(alignment); 
    }

    /**
     * Selecting everything on focus lets a new entry overwrite the old number.
     */
    @Override
    public void focusGained(FocusEvent e) { numberField.selectAll(); }
}
