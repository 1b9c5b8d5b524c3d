/*
 * Lets the user pick classes that are strict subclasses of a named base type in a Java project,
 * using JDT's type selection dialog. Each chosen class's fully qualified name is added to an EJB
 * wizard page through addDtpRecord. The base type is looked up each time open runs. A validator
 * reads the page's current records, so names already listed are refused while choosing. Any
 * failure is reported through ExceptionHandler and counts as a cancel.
 */
package com.fenrenix.dtp.plugin.internal.wizards;

import com.fenrenix.dtp.plugin.internal.DtpraPlugin;
import com.fenrenix.dtp.plugin.internal.ExceptionHandler;
import com.fenrenix.dtp.plugin.internal.JavaUIException;
import com.fenrenix.dtp.plugin.internal.JavaUIStatus;
import com.fenrenix.dtp.plugin.internal.Messages;
import com.fenrenix.dtp.plugin.internal.dialogfields.StatusInfo;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.dialogs.ITypeInfoFilterExtension;
import org.eclipse.jdt.ui.dialogs.TypeSelectionExtension;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Selects DTP records, the classes of the project that extend the base record type, and adds
 * them to the record list of an EJB wizard page. JDT's type selection dialog does the search.
 */
public class DtpRecordsSelectionDialog {

    private final Shell fShell;
    private final IRunnableContext fRunnableContext;
    private final NewDtpraEjbWizardPrimaryPage fPage;
    private final IJavaProject fJavaProject;
    /**
     * A fully qualified name, looked up in fJavaProject each time open runs.
     */
    private final String fBaseTypeName;
    /**
     * Handed unchanged to the type dialog through the selection extension.
     */
    private final ITypeInfoFilterExtension fFilterExtension;
    private String fTitle;
    private String fMessage;

    public DtpRecordsSelectionDialog( Shell shell, IRunnableContext runnableContext, NewDtpraEjbWizardPrimaryPage page,
            IJavaProject javaProject, String baseTypeName, ITypeInfoFilterExtension filterExtension ) {
        fShell = shell;
        fRunnableContext = runnableContext;
        fPage = page;
        fJavaProject = javaProject;
        fBaseTypeName = baseTypeName;
        fFilterExtension = filterExtension;
    }

    public void setTitle( String title ) {
        fTitle = title;
    }

    public void setMessage( String message ) {
        fMessage = message;
    }

    /**
     * Opens the dialog and adds the chosen records to the page.
     * 
     * @return Window.OK or Window.CANCEL
     */
    public int open() {
        try {
            IType baseType = fJavaProject.findType( fBaseTypeName );
            if( baseType == null ) {
                // Thrown here so that the catch below reports it to the user and returns
                // Window.CANCEL.
                throw new JavaUIException( JavaUIStatus.createError( DtpraPlugin.INTERNAL_ERROR,
                        Messages.FilteredTypesSelectionDialog_Type_not_found_refresh, null ) );
            }
            TypeSelectionExtension extension = new TypeSelectionExtension() {
                @Override
                public ITypeInfoFilterExtension getFilterExtension() {
                    return fFilterExtension;
                }

                @Override
                public ISelectionStatusValidator getSelectionValidator() {
                    return new ISelectionStatusValidator() {
                        @Override
                        public IStatus validate( Object[] selection ) {
                            return validateRecords( selection );
                        }
                    };
                }
            };
            // The scope holds only subtypes of the base type, not the base type itself; only
            // classes are listed, multiple selection is allowed and the filter starts empty.
            SelectionDialog dialog = JavaUI.createTypeDialog( fShell, fRunnableContext, SearchEngine
                    .createStrictHierarchyScope( fJavaProject, baseType, true, false, null ),
                    IJavaElementSearchConstants.CONSIDER_CLASSES, true, "", extension ); //$NON-NLS-1$
            dialog.setTitle( fTitle );
            dialog.setMessage( fMessage );
            // A cancel adds nothing to the page.
            if( dialog.open() != Window.OK ) {
                return Window.CANCEL;
            }
            for( Object result : dialog.getResult() ) {
                // Every selected type is added; the validator has already refused names that are
                // in the list.
                fPage.addDtpRecord( ((IType)result).getFullyQualifiedName() );
            }
            return Window.OK;
        }
        catch( Exception e ) {
            // Any exception, including the missing base type above, is shown in an error dialog
            // over the shell.
            ExceptionHandler.handle( e, fShell, Messages.FilteredTypesSelectionDialog_Unexpected_exception_title,
                    Messages.FilteredTypesSelectionDialog_Unexpected_exception_msg );
            return Window.CANCEL;
        }
    }

    /**
     * A record already in the page's list can't be chosen again.
     */
    private IStatus validateRecords( Object[] selection ) {
        // Read on each call, so records added since the dialog opened are counted too.
        List<String> records = fPage.getDtpRecords();
        String names = ""; //$NON-NLS-1$
        for( Object element : selection ) {
            if( !(element instanceof IType) ) {
                // Anything other than a type gets an error with an empty message.
                return new StatusInfo( IStatus.ERROR, "" ); //$NON-NLS-1$
            }
            String name = ((IType)element).getFullyQualifiedName();
            // The first selected name already in the list stops validation with an error naming
            // it.
            if( records.contains( name ) ) {
                return new StatusInfo( IStatus.ERROR, DtpraPlugin.format(
                        Messages.DtpRecordsSelectionDialog_Record_already_in_list, name ) );
            }
            // Example: selecting a.B and then a.C gives "a.B, a.C".
            names = (names.length() == 0) ? name : names + ", " + name; //$NON-NLS-1$
        }
        // An empty selection leaves names empty and is an error.
        if( names.length() == 0 ) {
            return new StatusInfo( IStatus.ERROR, "" ); //$NON-NLS-1$
        }
        // An INFO status listing the names that will be added.
        return new StatusInfo( IStatus.INFO, DtpraPlugin.format( Messages.DtpRecordsSelectionDialog_Record_added, names ) );
    }
}
