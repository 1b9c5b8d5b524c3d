/*
 * Adds two things to the DTPRA wizard page: a push button that opens the new Java project wizard,
 * and a rule that rejects the default package. createContainerAndPackageControls lays out the
 * source folder row one column short so the button fills the last column, then adds the package
 * row. packageChanged turns an empty package name into an error, and doStatusUpdate combines the
 * source folder and package statuses into the page status. choosePackage opens a package dialog
 * over the current source folder.
 */
package com.fenrenix.dtp.plugin.internal.wizards;

import com.fenrenix.dtp.plugin.internal.DtpraPlugin;
import com.fenrenix.dtp.plugin.internal.Messages;
import com.fenrenix.dtp.plugin.internal.dialogfields.DialogField;
import com.fenrenix.dtp.plugin.internal.dialogfields.IDialogFieldListener;
import com.fenrenix.dtp.plugin.internal.dialogfields.SelectionButtonDialogField;
import com.fenrenix.dtp.plugin.internal.dialogfields.StatusInfo;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.actions.OpenNewJavaProjectWizardAction;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * A DTPRA wizard page with a source folder (and a button that creates a new project for it) and
 * a package, which must not be the default package.
 */
public abstract class ContainerAndPackageDtpraWizardPage extends DtpraWizardPage {

    /**
     * Created in createContainerAndPackageControls; null before that runs.
     */
    private SelectionButtonDialogField fNewProjectButtonDialogField;

    public ContainerAndPackageDtpraWizardPage( String pageName ) {
        super( pageName );
    }

    /**
     * Creates the source folder row, with the new project button in its last column, and the
     * package row.
     */
    protected void createContainerAndPackageControls( Composite composite, int nColumns ) {
        // One column is held back for the button placed next.
        createContainerControls( composite, nColumns - 1 );
        fNewProjectButtonDialogField = new SelectionButtonDialogField( SWT.PUSH );
        fNewProjectButtonDialogField.setLabelText( getNewProjectButtonText() );
        fNewProjectButtonDialogField.setToolTipText( getNewProjectButtonToolTipText() );
        // A push button's selection stays false, so SelectionButtonDialogField reports every
        // press, and each press opens the wizard.
        fNewProjectButtonDialogField.setDialogFieldListener( new IDialogFieldListener() {
            @Override
            public void dialogFieldChanged( DialogField field ) {
                openNewProjectWizard();
            }
        } );
        // A span of 1 puts the button in the column held back above.
        fNewProjectButtonDialogField.doFillIntoGrid( composite, 1 );
        createPackageControls( composite, nColumns );
    }

    /**
     * The page status is the worst of the source folder and package statuses.
     */
    @Override
    protected void doStatusUpdate() {
        updateStatus( new IStatus[] { fContainerStatus, fPackageStatus } );
    }

    @Override
    protected IStatus packageChanged() {
        IStatus status = super.packageChanged();
        // An error from the superclass is kept as is; only otherwise does an empty package name,
        // meaning the default package, become an error.
        if( !status.matches( IStatus.ERROR ) && getPackageText().length() == 0 ) {
            return new StatusInfo( IStatus.ERROR, Messages.ContainerAndPackageDtpraWizardPage_No_default_package_error_status );
        }
        return status;
    }

    @Override
    protected IPackageFragment choosePackage() {
        IPackageFragmentRoot root = getPackageFragmentRoot();
        // Without a source folder there is nothing to search, so no package is chosen.
        if( root == null ) {
            return null;
        }
        try {
            SelectionDialog dialog = JavaUI.createPackageDialog( getShell(), root, "" ); //$NON-NLS-1$
            dialog.setTitle( Messages.ContainerAndPackageDtpraWizardPage_Package_Selection_dialog_title );
            dialog.setMessage( Messages.ContainerAndPackageDtpraWizardPage_Package_Selection_dialog_msg );
            IPackageFragment current = getPackageFragment();
            if( current != null ) {
                // Preselects the current package when there is one.
                dialog.setInitialSelections( current );
            }
            if( dialog.open() == Window.OK ) {
                // Only the first chosen package is used.
                return (IPackageFragment)dialog.getResult()[0];
            }
        }
        catch( JavaModelException e ) {
            // A failure is logged and treated like a cancel, so null is returned.
            DtpraPlugin.log( e );
        }
        return null;
    }

    protected String getNewProjectButtonText() {
        return Messages.ContainerAndPackageDtpraWizardPage_New_project_button;
    }

    protected String getNewProjectButtonToolTipText() {
        return Messages.ContainerAndPackageDtpraWizardPage_New_project_tooltip;
    }

    /**
     * Opens the new Java project wizard and, when a project was created, takes its source folder.
     */
    protected void openNewProjectWizard() {
        OpenNewJavaProjectWizardAction action = new OpenNewJavaProjectWizardAction();
        action.run();
        IJavaElement createdElement = action.getCreatedElement();
        // Null when the wizard is cancelled or created nothing, and then the page is left
        // unchanged.
        if( createdElement != null ) {
            initContainerPage( createdElement );
        }
    }
}
