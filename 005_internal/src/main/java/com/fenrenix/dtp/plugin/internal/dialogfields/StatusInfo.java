package com.fenrenix.dtp.plugin.internal.dialogfields;

/**
 * The status of a dialog field or page: OK, or an error, warning or information with its message.
 * JDT's StatusInfo does the work; this class keeps it under the plug-in's own name.
 */
@SuppressWarnings( "restriction" )
public class StatusInfo extends org.eclipse.jdt.internal.ui.dialogs.StatusInfo {

    /**
     * An OK status.
     */
    public StatusInfo() {
        super();
    }

    /**
     * A status of the given IStatus severity and message.
     */
    public StatusInfo( int severity, String message ) {
        super( severity, message );
    }
}
