/*
 * Ties a check box to a boolean option, writing the option on every selection change as either the
 * selection state or its inverse.
 */
package com.fenrenix.dtp.studio;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

public class OptionCheckBox extends JCheckBox implements ItemListener {

    public static final boolean TRUE_WHEN_SELECTED = true;
    public static final boolean FALSE_WHEN_SELECTED = false;

    String theOption;
    boolean trueWhenSelected;

    /**
     * Labels the box with the resource string under the "DontShow" key.
     */
    public OptionCheckBox(String option, boolean tws) {
        this(Resource.string("DontShow"),option,tws);
    }

    public OptionCheckBox(String text, String option, boolean tws) {
        super(text);
        theOption = option;
        trueWhenSelected = tws;
        addItemListener(this);
    }

    public void itemStateChanged(ItemEvent e) {
        // With FALSE_WHEN_SELECTED, ticking the box stores false and clearing it stores true.
        boolean optionValue = (trueWhenSelected ? isSelected() : !isSelected());
        Resource.setBooleanOption(theOption, optionValue);
    }
}
