package com.fenrenix.dtp.plugin.internal.dialogfields;

/**
 * Told of the button presses, selection changes and double clicks of a list dialog field.
 */
public interface IListAdapter {

    /**
     * A button other than the remove, check all and uncheck all buttons was pressed.
     */
    void customButtonPressed( ListDialogField field, int index );

    /**
     * The selection in the list has changed.
     */
    void selectionChanged( ListDialogField field );

    /**
     * An element of the list was double clicked.
     */
    void doubleClicked( ListDialogField field );
}
