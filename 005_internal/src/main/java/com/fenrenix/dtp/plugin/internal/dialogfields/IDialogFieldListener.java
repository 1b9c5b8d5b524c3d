package com.fenrenix.dtp.plugin.internal.dialogfields;

/**
 * Told when the value of a dialog field changes, whether by the user or by a setter.
 */
public interface IDialogFieldListener {

    /**
     * The value of the field has changed.
     */
    void dialogFieldChanged( DialogField field );
}
