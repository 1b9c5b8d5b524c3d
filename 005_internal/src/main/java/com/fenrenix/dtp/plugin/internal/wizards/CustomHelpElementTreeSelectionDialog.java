/*
 * A tree selection dialog that attaches a given help context ID to its shell, so context help
 * inside it shows that topic.
 */
package com.fenrenix.dtp.plugin.internal.wizards;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

/**
 * A tree selection dialog with its own context help.
 */
public class CustomHelpElementTreeSelectionDialog extends ElementTreeSelectionDialog {

    private final String fHelpContextId;

    public CustomHelpElementTreeSelectionDialog( Shell parent, ILabelProvider labelProvider,
            ITreeContentProvider contentProvider, String helpContextId ) {
        super( parent, labelProvider, contentProvider );
        fHelpContextId = helpContextId;
    }

    @Override
    protected void configureShell( Shell shell ) {
        super.configureShell( shell );
        // Runs after the superclass has configured the shell, so the help ID is set on the
        // finished shell.
        PlatformUI.getWorkbench().getHelpSystem().setHelp( shell, fHelpContextId );
    }
}
