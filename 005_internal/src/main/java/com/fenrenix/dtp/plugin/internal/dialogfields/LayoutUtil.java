package com.fenrenix.dtp.plugin.internal.dialogfields;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

/**
 * Layout helpers for controls laid out by a GridLayout.
 */
public class LayoutUtil {

    private LayoutUtil() {
    }

    /**
     * Sets the width hint of a control that has GridData as its layout data.
     */
    public static void setWidthHint( Control control, int widthHint ) {
        Object layoutData = control.getLayoutData();
        if( layoutData instanceof GridData ) {
            ((GridData)layoutData).widthHint = widthHint;
        }
    }
}
