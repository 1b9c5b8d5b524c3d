/*
 * Creates an EJB 2.1 project, drives the New DTP/RA client EJB wizard in a non-blocking dialog,
 * and checks the results on disk. Page 1 must refuse an empty type name with a fixed message and
 * accept AcctInqBean. With the remote option on page 2, finishing must write the session bean, its
 * four local and remote interfaces, the ejb-jar.xml entries and two server-specific descriptors.
 * It must also put the DTPRA container first on the classpath. The project is deleted after the
 * test.
 */
package com.fenrenix.dtp.plugin.internal.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
 * The New DTP/RA client EJB wizard on an EJB 2.1 project.
 */
public class NewDtpraClientEjbWizardTest {

    @After
    public void deleteProjects() throws Exception {
        TestProjects.delete( "ClientEjb21" );
    }

    @Test
    public void refusesABlankClassNameAndGeneratesTheBeanItsInterfacesAndDescriptors() throws Exception {
        // The created project has the ejbModule source folder that the package and the generated
        // files go into.
        IProject project = EjbProjectWizard.createProject( "ClientEjb21", "2.1", null ).getProject();
        IPackageFragment pkg = JavaCore.create( project ).getPackageFragmentRoot( project.getFolder( "ejbModule" ) )
                .createPackageFragment( "com.acme", true, null );

        NewDtpraClientEjbWizard wizard = new NewDtpraClientEjbWizard();
        wizard.init( PlatformUI.getWorkbench(), new StructuredSelection( pkg ) );
        // Generated files are not opened in editors, and the dialog does not block, so the test
        // can drive it.
        wizard.setOpenFilesInEditor( false );
        WizardDialog dialog = new WizardDialog( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard );
        dialog.setBlockOnOpen( false );
        dialog.open();
        try {
            NewDtpraClientEjbWizardPage1 page1 = (NewDtpraClientEjbWizardPage1)wizard.getPrimaryWizardPage();
            page1.setServiceName( "ACCTINQ" );
            page1.setEjbName( "AcctInq" );
            // The service and EJB names are filled first, so the error that follows must be about
            // the type name alone.
            page1.setTypeName( "", true );
            assertFalse( page1.isPageComplete() );
            assertEquals( "Type name is empty.", page1.getErrorMessage() );

            page1.setTypeName( "AcctInqBean", true );
            assertTrue( page1.getErrorMessage(), page1.isPageComplete() );
            dialog.showPage( wizard.getWizardPage2() );
            // With the remote option on, ejb-jar.xml is checked below for remote and home entries.
            wizard.getWizardPage2().setRemoteCheckBoxState( true );
            assertTrue( wizard.getWizardPage2().getErrorMessage(), wizard.canFinish() );
            assertTrue( wizard.performFinish() );
        }
        finally {
            dialog.close();
        }

        IFolder acme = project.getFolder( "ejbModule/com/acme" );
        String bean = TestProjects.read( acme.getFile( "AcctInqBean.java" ) );
        // The bean must be a session bean whose source quotes the service name given on page 1.
        assertTrue( bean, bean.contains( "implements SessionBean" ) && bean.contains( "\"ACCTINQ\"" ) );
        // Both the local and the remote interface pairs are expected, though only the remote
        // option was turned on.
        for( String type : new String[] { "AcctInqBeanLocal", "AcctInqBeanLocalHome", "AcctInqBeanRemote", "AcctInqBeanRemoteHome" } ) {
            assertTrue( type, acme.getFile( type + ".java" ).exists() );
        }
        IFolder metaInf = project.getFolder( "ejbModule/META-INF" );
        String ejbJar = TestProjects.read( metaInf.getFile( "ejb-jar.xml" ) );
        // The descriptor must name the bean, its remote interface and its home interface by fully
        // qualified name.
        assertTrue( ejbJar, ejbJar.contains( "<ejb-class>com.acme.AcctInqBean</ejb-class>" )
                && ejbJar.contains( "<remote>com.acme.AcctInqBeanRemote</remote>" )
                && ejbJar.contains( "<home>com.acme.AcctInqBeanRemoteHome</home>" ) );
        assertTrue( metaInf.getFile( "jboss.xml" ).exists() && metaInf.getFile( "weblogic-ejb-jar.xml" ).exists() );
        // The container entry must be the first raw classpath entry.
        assertTrue( JavaCore.create( project ).getRawClasspath()[0].getPath().equals(
                com.fenrenix.dtp.plugin.internal.DtpraClasspathContainerInitializer.CONTAINER_PATH ) );
    }
}
