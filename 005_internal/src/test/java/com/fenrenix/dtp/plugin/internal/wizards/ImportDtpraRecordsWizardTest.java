/*
 * Drives the Import DTP/RA records wizard through its pages in a non-blocking dialog, without user
 * input. The copybook test imports both 01-level records of COBOL source and renames one field by
 * driving the page 3 cell editor. It then finishes and checks the generated record and
 * transfer-object classes on disk, and that the project builds without errors. The view test only
 * checks that page 2 lists the single view of a view file. Each test closes its dialog in finally
 * and deletes its project afterwards.
 */
package com.fenrenix.dtp.plugin.internal.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrenix.dtp.plugin.internal.TestProjects;
import com.fenrenix.dtp.studio.DataItem;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

/**
 * The Import DTP/RA records wizard, from a COBOL copybook and from a view file in the workspace.
 */
public class ImportDtpraRecordsWizardTest {

    @After
    public void deleteProjects() throws Exception {
        TestProjects.delete( "RecordsCobol", "RecordsView" );
    }

    /**
     * Two 01-level groups, so page 2 must list two records, ACCT-RECORD and ACCT-REPLY, generated
     * as AcctRecord and AcctReply.
     */
    private static final String COPYBOOK = "       01  ACCT-RECORD.\n" //
            + "           05  ACCT-NO                 PIC S9(9) COMP-5.\n" //
            + "           05  ACCT-NAME               PIC X(20).\n" //
            + "           05  ACCT-BALANCE            PIC 9(7)V99.\n" //
            + "       01  ACCT-REPLY.\n" //
            + "           05  REPLY-CODE              PIC X(4).\n";

    /**
     * Holds one view, AcctView, between VIEW and END.
     */
    private static final String VIEW_FILE = "VIEW AcctView\n" //
            + "long    acctNo    -  1  -  -   -\n" //
            + "carray  acctName  -  1  -  20  -\n" //
            + "END\n";

    @Test
    public void importsCopybookRecordsWithAnEditedFieldIntoClassesThatCompileAgainstTheContainer() throws Exception {
        IJavaProject javaProject = TestProjects.javaProject( "RecordsCobol" );
        IProject project = javaProject.getProject();
        TestProjects.createFile( project, "acct.cpy", COPYBOOK );
        // The package becomes the wizard's initial selection, so the classes are expected under
        // src/com/acme/records.
        IPackageFragment pkg = javaProject.getPackageFragmentRoot( project.getFolder( "src" ) ).createPackageFragment(
                "com.acme.records", true, null );

        ImportDtpraRecordsWizard wizard = open( pkg );
        WizardDialog dialog = (WizardDialog)wizard.getContainer();
        try {
            wizard.getPage1().setCobolRecordType( true );
            // The source is given through the workspace_loc variable with a workspace path rather
            // than a file system path.
            wizard.getPage1().setRecordSourceText( "${workspace_loc:/RecordsCobol/acct.cpy}" );
            // The page's error message becomes the failure text when the page is not complete.
            assertTrue( wizard.getPage1().getErrorMessage(), wizard.getPage1().isPageComplete() );

            dialog.showPage( wizard.getPage2() );
            assertEquals( 2, wizard.getPage2().getNumberOfRecords() );
            // Listing the records is not enough; the page completes only once records are checked.
            assertFalse( wizard.getPage2().isPageComplete() );
            wizard.getPage2().checkAllRecords( true );
            // The listing for AcctRecord must include the field ACCT-NAME.
            assertTrue( wizard.getPage2().getRecordSourceListing( "AcctRecord" ).contains( "ACCT-NAME" ) );

            dialog.showPage( wizard.getPage3() );
            // acctName is the Java name shown for ACCT-NAME; the row is selected so
            // renameSelectedField can edit it.
            assertTrue( wizard.getPage3().selectTableRow( "acctName" ) );
            renameSelectedField( wizard.getPage3(), "accountName" );
            // Pages 4 and 5 are shown in turn, as a user would walk through them, before asking
            // whether the wizard can finish.
            dialog.showPage( wizard.getPage4() );
            dialog.showPage( wizard.getPage5() );
            assertTrue( wizard.getPage5().getErrorMessage(), wizard.canFinish() );
            assertTrue( wizard.performFinish() );
        }
        finally {
            // Closing in finally keeps a failed assertion from leaving the non-blocking dialog
            // open for the next test.
            dialog.close();
        }

        IFolder records = project.getFolder( "src/com/acme/records" );
        // members() lists only resources the workspace knows, so the folder is refreshed first to
        // see files written on disk.
        records.refreshLocal( IResource.DEPTH_ONE, null );
        List<String> names = Arrays.asList( names( records ) );
        // containsAll lets the wizard write other files too; a record class and a transfer-object
        // class are required for each record.
        assertTrue( names.toString(), names.containsAll( Arrays.asList( "AcctRecord.java", "AcctReply.java",
                "AcctRecordTransferObject.java", "AcctReplyTransferObject.java" ) ) );
        // The rename made on page 3 must carry into the generated source.
        assertTrue( TestProjects.read( records.getFile( "AcctRecord.java" ) ).contains( "accountName" ) );
        // A full build with no error markers shows the generated classes compile in the project.
        assertEquals( "[]", TestProjects.compileErrors( project ).toString() );
    }

    @Test
    public void listsTheRecordsOfAViewFile() throws Exception {
        IJavaProject javaProject = TestProjects.javaProject( "RecordsView" );
        TestProjects.createFile( javaProject.getProject(), "acct.v", VIEW_FILE );
        ImportDtpraRecordsWizard wizard = open( javaProject.getPackageFragmentRoot( javaProject.getProject().getFolder( "src" ) )
                .createPackageFragment( "com.acme.view", true, null ) );
        WizardDialog dialog = (WizardDialog)wizard.getContainer();
        try {
            // COBOL is unchecked before view is checked, so only the view source type is set.
            wizard.getPage1().setCobolRecordType( false );
            wizard.getPage1().setViewRecordType( true );
            wizard.getPage1().setRecordSourceText( "${workspace_loc:/RecordsView/acct.v}" );
            dialog.showPage( wizard.getPage2() );
            assertEquals( 1, wizard.getPage2().getNumberOfRecords() );
            // selectRecord reports whether a record of that name exists.
            assertTrue( wizard.getPage2().selectRecord( "AcctView" ) );
            assertFalse( wizard.getPage2().isRecordDisabled( "AcctView" ) );
        }
        finally {
            dialog.close();
        }
    }

    /**
     * Sets the package as the wizard's selection and keeps generated files out of editors. It
     * opens the dialog without blocking so the test can drive it; the dialog is reached later
     * through wizard.getContainer().
     */
    private static ImportDtpraRecordsWizard open( IPackageFragment pkg ) {
        ImportDtpraRecordsWizard wizard = new ImportDtpraRecordsWizard();
        wizard.init( PlatformUI.getWorkbench(), new StructuredSelection( pkg ) );
        wizard.setOpenFilesInEditor( false );
        WizardDialog dialog = new WizardDialog( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard );
        dialog.setBlockOnOpen( false );
        dialog.open();
        return wizard;
    }

    /**
     * Types a new Java name into the name cell of the selected row, as a user would.
     */
    private static void renameSelectedField( ImportDtpraRecordsWizardPage3 page, String newName ) {
        // Column 1 holds the names; JFace stores each column's ViewerColumn on the widget under
        // this data key, giving the viewer that owns the cell editors.
        Tree tree = find( (Composite)page.getControl(), Tree.class );
        ColumnViewer viewer = ((ViewerColumn)tree.getColumn( 1 ).getData( "org.eclipse.jface.columnViewer" )).getViewer();
        // The element is the row chosen earlier with selectTableRow.
        DataItem item = (DataItem)((IStructuredSelection)viewer.getSelection()).getFirstElement();
        // Opening the editor creates a Text control inside the tree, which is found next.
        viewer.editElement( item, 1 );
        Text editor = find( tree, Text.class );
        editor.setText( newName );
        // DefaultSelection is what Enter sends, and it applies the edit to the DataItem.
        editor.notifyListeners( SWT.DefaultSelection, null );
        assertEquals( newName, item.getName() );
    }

    /**
     * Depth-first search that returns the first control of the type, checking each child before
     * its own children; returns null when none matches.
     */
    private static <T extends Control> T find( Composite composite, Class<T> type ) {
        for( Control control : composite.getChildren() ) {
            if( type.isInstance( control ) ) {
                return type.cast( control );
            }
            if( control instanceof Composite ) {
                T found = find( (Composite)control, type );
                if( found != null ) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Names of the folder's current members, files and subfolders alike.
     */
    private static String[] names( IFolder folder ) throws Exception {
        IResource[] members = folder.members();
        String[] names = new String[members.length];
        for( int i = 0; i < members.length; i++ ) {
            names[i] = members[i].getName();
        }
        return names;
    }
}
