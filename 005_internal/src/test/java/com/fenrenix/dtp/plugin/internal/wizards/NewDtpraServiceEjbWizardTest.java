/*
 * Creates an EJB 3.0 project and drives the New DTP/RA service EJB wizard, whose page derives the
 * type name from the service name and stays incomplete until a record is added. After finishing,
 * the bean must implement the inbound service interface, carry a Stateless annotation named after
 * the service, and create the record. Four server-specific descriptors must mention the service,
 * and no ejb-jar.xml may be written.
 */
package com.fenrenix.dtp.plugin.internal.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrenix.dtp.plugin.internal.Messages;
import com.fenrenix.dtp.plugin.internal.TestProjects;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jst.ejb.ui.project.facet.EjbProjectWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

/**
 * The New DTP/RA service EJB wizard on an EJB 3.0 project.
 */
public class NewDtpraServiceEjbWizardTest {

    @After
    public void deleteProjects() throws Exception {
        TestProjects.delete( "ServiceEjb30" );
    }

    @Test
    public void needsARecordAndGeneratesAnInboundServiceBeanWithItsDescriptors() throws Exception {
        IProject project = EjbProjectWizard.createProject( "ServiceEjb30", "3.0", null ).getProject();
        IPackageFragment pkg = JavaCore.create( project ).getPackageFragmentRoot( project.getFolder( "ejbModule" ) )
                .createPackageFragment( "com.acme.svc", true, null );

        NewDtpraServiceEjbWizard wizard = new NewDtpraServiceEjbWizard();
        wizard.init( PlatformUI.getWorkbench(), new StructuredSelection( pkg ) );
        wizard.setOpenFilesInEditor( false );
        WizardDialog dialog = new WizardDialog( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard );
        dialog.setBlockOnOpen( false );
        dialog.open();
        try {
            NewDtpraServiceEjbWizardPage page = (NewDtpraServiceEjbWizardPage)wizard.getPrimaryWizardPage();
            page.setServiceName( "ACCT_UPDATE" );
            // Derived name: "ACCT_UPDATE" gives Acct and Update, followed by EJB.
            assertEquals( "AcctUpdateEJB", page.getTypeName() );
            assertFalse( page.isPageComplete() );
            // Without a record the page shows the need-one-record message.
            assertEquals( Messages.NewDtpraServiceEjbWizardPage_Need_one_record_error_status, page.getErrorMessage() );

            // The record is given by its fully qualified class name; the bean is then checked for
            // its simple name.
            page.addDtpRecord( "com.acme.svc.AcctRecord" );
            assertTrue( page.getErrorMessage(), wizard.canFinish() );
            assertTrue( wizard.performFinish() );
        }
        finally {
            dialog.close();
        }

        String bean = TestProjects.read( project.getFile( "ejbModule/com/acme/svc/AcctUpdateEJB.java" ) );
        assertTrue( bean, bean.contains( "implements DtpInboundService" )
                && bean.replace( " ", "" ).contains( "@Stateless(name=\"ACCT_UPDATE\",mappedName=\"ACCT_UPDATE\")" )
                && bean.contains( "new AcctRecord()" ) );
        IFolder metaInf = project.getFolder( "ejbModule/META-INF" );
        for( String descriptor : new String[] { "ibm-ejb-jar-bnd.xml", "jboss.xml", "sun-ejb-jar.xml", "weblogic-ejb-jar.xml" } ) {
            assertTrue( descriptor, TestProjects.read( metaInf.getFile( descriptor ) ).contains( "ACCT_UPDATE" ) );
        }
        // For this EJB 3.0 project the wizard must not write ejb-jar.xml.
        assertFalse( metaInf.getFile( "ejb-jar.xml" ).exists() );
    }
}
