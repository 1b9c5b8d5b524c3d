package com.fenrenix.dtp.plugin.internal;

import com.fenrenix.dtp.studio.Resource;
import com.fenrenix.dtp.studio.Utils;

import java.io.File;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The activator of the DTP resource adapter plug-in: logging and reporting, the dialog settings
 * of its wizards, and helpers for projects, files and type names. The Studio classes of the
 * adapter (com.fenrenix.dtp.studio) call the log and report methods by reflection.
 */
public class DtpraPlugin extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.fenrenix.dtp.plugin"; //$NON-NLS-1$

    /**
     * Status code of the errors logged as internal errors.
     */
    public static final int INTERNAL_ERROR = 10001;

    /**
     * The id of the WTP project facet of EJB modules.
     */
    private static final String EJB_FACET_ID = "jst.ejb"; //$NON-NLS-1$

    /**
     * The WTP component file of a project, which holds its module properties.
     */
    private static final String COMPONENT_FILE = ".settings/org.eclipse.wst.common.component"; //$NON-NLS-1$

    private static DtpraPlugin fgPlugin;

    /**
     * The shell of the import wizard page that reports Studio errors, or null for the active
     * workbench shell.
     */
    private static Shell fgImportWizardShell;

    public DtpraPlugin() {
        fgPlugin = this;
    }

    @Override
    public void start( BundleContext context ) throws Exception {
        super.start( context );
        // The Studio classes run as part of the plug-in: they report through this class, and take
        // their Java class choices for each DTP type from the Studio options.
        Resource.initialize( false );
        Utils.initialize();
        logInfoMessage( Messages.DtpraPlugin_Plugin_started );
    }

    public static DtpraPlugin getDefault() {
        return fgPlugin;
    }

    // --- logging and reporting -----------------------------------------------------------

    public static void log( IStatus status ) {
        getDefault().getLog().log( status );
    }

    public static void log( Throwable e ) {
        log( JavaUIStatus.createError( INTERNAL_ERROR, e ) );
    }

    public static void logInternalError( Throwable e ) {
        log( JavaUIStatus.createError( INTERNAL_ERROR, Messages.DtpraPlugin_Internal_error_prefix + e, e ) );
    }

    public static void logErrorMessage( String message ) {
        log( JavaUIStatus.createError( IStatus.ERROR, Messages.DtpraPlugin_Error_prefix + message, null ) );
    }

    public static void logInternalErrorMessage( String message ) {
        log( JavaUIStatus.createError( INTERNAL_ERROR, Messages.DtpraPlugin_Internal_error_prefix + message, null ) );
    }

    public static void logInfoMessage( String message ) {
        log( JavaUIStatus.createInfo( IStatus.INFO, message, null ) );
    }

    /**
     * Logs an error and shows it in a dialog.
     * 
     * @param errorMessage
     *            a String, or a String[] of lines
     * @param firstFixed
     *            the index of the first line shown in a fixed-width font, or a negative number
     */
    public static void reportError( Object errorMessage, Integer firstFixed ) {
        String[] text = splitMessage( errorMessage, firstFixed.intValue() );
        logErrorMessage( text[0] + ((text[1] == null) ? "" : "\n" + text[1] ) ); //$NON-NLS-1$ //$NON-NLS-2$
        FixedFontMessageDialog.displayError( getReportShell(), Messages.DtpraPlugin_reportError_title, text[0], text[1] );
    }

    /**
     * Logs a warning and shows it in a dialog; the arguments are those of reportError.
     */
    public static void reportWarning( Object warningMessage, Integer firstFixed ) {
        String[] text = splitMessage( warningMessage, firstFixed.intValue() );
        log( JavaUIStatus.createWarning( IStatus.WARNING, text[0] + ((text[1] == null) ? "" : "\n" + text[1] ), null ) ); //$NON-NLS-1$ //$NON-NLS-2$
        FixedFontMessageDialog.displayWarning( getReportShell(), Messages.DtpraPlugin_reportWarning_title, text[0], text[1] );
    }

    /**
     * Splits a message into its lines before firstFixed and its lines from firstFixed on (null
     * when there are none).
     */
    private static String[] splitMessage( Object message, int firstFixed ) {
        String[] lines = (message instanceof String[]) ? (String[])message : new String[] { String.valueOf( message ) };
        StringBuilder main = new StringBuilder();
        StringBuilder fixed = null;
        for( int i = 0; i < lines.length; i++ ) {
            boolean isFixed = (firstFixed >= 0) && (i >= firstFixed);
            if( isFixed && fixed == null ) {
                fixed = new StringBuilder();
            }
            StringBuilder sb = isFixed ? fixed : main;
            if( sb.length() > 0 ) {
                sb.append( '\n' );
            }
            sb.append( lines[i] );
        }
        return new String[] { main.toString(), (fixed == null) ? null : fixed.toString() };
    }

    private static Shell getReportShell() {
        if( fgImportWizardShell != null && !fgImportWizardShell.isDisposed() ) {
            return fgImportWizardShell;
        }
        return getActiveWorkbenchShell();
    }

    public static void setImportWizardShell( Shell shell ) {
        fgImportWizardShell = shell;
    }

    public static String format( String pattern, Object arg ) {
        return NLS.bind( pattern, arg );
    }

    // --- workbench and workspace ---------------------------------------------------------

    public static IWorkspace getWorkspace() {
        return ResourcesPlugin.getWorkspace();
    }

    public static IWorkbenchPage getActivePage() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        return (window == null) ? null : window.getActivePage();
    }

    public static Shell getActiveWorkbenchShell() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if( window == null ) {
            IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
            window = (windows.length > 0) ? windows[0] : null;
        }
        return (window == null) ? null : window.getShell();
    }

    /**
     * The workspace file at a full path such as /project/folder/file, or null.
     */
    public static IFile getIFileFromFullPath( String fullPath ) {
        Path path = new Path( fullPath );
        if( path.segmentCount() < 2 ) {
            return null;
        }
        return getWorkspace().getRoot().getFile( path );
    }

    // --- projects ------------------------------------------------------------------------

    /**
     * Whether the project compiles at Java 5.0 or a later level.
     */
    public static boolean is50OrHigher( IJavaProject javaProject ) {
        if( javaProject == null ) {
            return false;
        }
        String compliance = javaProject.getOption( JavaCore.COMPILER_COMPLIANCE, true );
        return JavaCore.compareJavaVersions( compliance, JavaCore.VERSION_1_5 ) >= 0;
    }

    /**
     * The name of the character set of the project's files.
     */
    public static String getFileEncoding( IJavaProject javaProject ) {
        try {
            if( javaProject != null ) {
                return javaProject.getProject().getDefaultCharset();
            }
            return getWorkspace().getRoot().getDefaultCharset();
        }
        catch( CoreException e ) {
            log( e );
            return ResourcesPlugin.getEncoding();
        }
    }

    /**
     * The first task tag of the project's compiler settings (TODO by default).
     */
    public static String getTodoTaskTag( IJavaProject javaProject ) {
        String tags = (javaProject == null) ? JavaCore.getOption( JavaCore.COMPILER_TASK_TAGS )
                : javaProject.getOption( JavaCore.COMPILER_TASK_TAGS, true );
        if( tags != null && tags.trim().length() > 0 ) {
            return tags.split( "," )[0].trim(); //$NON-NLS-1$
        }
        return "TODO"; //$NON-NLS-1$
    }

    /**
     * The EJB version of an EJB project ("1.1", "2.0", "2.1", "3.0", ...), or null when the
     * project has no EJB facet.
     */
    public static String getEjbVersion( IProject project ) {
        if( project == null || !project.isAccessible() || !ProjectFacetsManager.isProjectFacetDefined( EJB_FACET_ID ) ) {
            return null;
        }
        try {
            IFacetedProject facetedProject = ProjectFacetsManager.create( project );
            if( facetedProject == null ) {
                return null;
            }
            IProjectFacetVersion version = facetedProject.getInstalledVersion( ProjectFacetsManager
                    .getProjectFacet( EJB_FACET_ID ) );
            return (version == null) ? null : version.getVersionString();
        }
        catch( CoreException e ) {
            log( e );
            return null;
        }
    }

    /**
     * The module properties of a project (such as ClientJARURI), read from its WTP component
     * file, or null when it has none.
     */
    public static Properties getComponentProperties( IJavaProject javaProject ) {
        if( javaProject == null ) {
            return null;
        }
        IFile componentFile = javaProject.getProject().getFile( COMPONENT_FILE );
        File file = (componentFile.getLocation() == null) ? null : componentFile.getLocation().toFile();
        if( file == null || !file.isFile() ) {
            return null;
        }
        try {
            NodeList modules = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( file )
                    .getElementsByTagName( "wb-module" ); //$NON-NLS-1$
            if( modules.getLength() == 0 ) {
                return null;
            }
            Properties properties = new Properties();
            NodeList propertyElements = ((Element)modules.item( 0 )).getElementsByTagName( "property" ); //$NON-NLS-1$
            for( int i = 0; i < propertyElements.getLength(); i++ ) {
                Element property = (Element)propertyElements.item( i );
                properties.setProperty( property.getAttribute( "name" ), property.getAttribute( "value" ) ); //$NON-NLS-1$ //$NON-NLS-2$
            }
            return properties;
        }
        catch( Exception e ) {
            log( e );
            return null;
        }
    }

    /**
     * The EJB client project of an EJB project (the project named by its ClientJARURI without
     * ".jar"), or the EJB project itself when it has no client project.
     */
    public static IJavaProject getClientJavaProject( IJavaProject ejbJavaProject ) {
        Properties properties = getComponentProperties( ejbJavaProject );
        String clientJarUri = (properties == null) ? null : properties.getProperty( "ClientJARURI" ); //$NON-NLS-1$
        if( clientJarUri != null && clientJarUri.length() > 0 ) {
            String projectName = new Path( clientJarUri ).removeFileExtension().lastSegment();
            IProject clientProject = getWorkspace().getRoot().getProject( projectName );
            if( clientProject.isAccessible() ) {
                IJavaProject clientJavaProject = JavaCore.create( clientProject );
                if( clientJavaProject.exists() ) {
                    return clientJavaProject;
                }
            }
        }
        return ejbJavaProject;
    }

    // --- type names ----------------------------------------------------------------------

    /**
     * The label of a type: its simple name, then its package ("Foo - com.x").
     */
    public static String getJavaElementName( String fullyQualifiedTypeName ) {
        String packageName = getPackageFromFullyQualifiedTypeName( fullyQualifiedTypeName );
        String typeName = getTypeFromFullyQualifiedTypeName( fullyQualifiedTypeName );
        return (packageName.length() == 0) ? typeName : typeName + " - " + packageName; //$NON-NLS-1$
    }

    /**
     * The package of a type name, "" for the default package.
     */
    public static String getPackageFromFullyQualifiedTypeName( String fullyQualifiedTypeName ) {
        int lastDot = fullyQualifiedTypeName.lastIndexOf( '.' );
        return (lastDot < 0) ? "" : fullyQualifiedTypeName.substring( 0, lastDot ); //$NON-NLS-1$
    }

    /**
     * The simple name of a type name.
     */
    public static String getTypeFromFullyQualifiedTypeName( String fullyQualifiedTypeName ) {
        return fullyQualifiedTypeName.substring( fullyQualifiedTypeName.lastIndexOf( '.' ) + 1 );
    }

    /**
     * The source file of a type relative to its source folder: "com/x/Foo.java".
     */
    public static String getFileNameFromFullyQualifiedTypeName( String fullyQualifiedTypeName ) {
        return fullyQualifiedTypeName.replace( '.', '/' ) + ".java"; //$NON-NLS-1$
    }

    /**
     * The folder of a package relative to its source folder, ending in '/': "com/x/", or "" for the
     * default package.
     */
    public static String getDirectoryNameFromPackageName( String packageName ) {
        if( packageName == null || packageName.length() == 0 ) {
            return ""; //$NON-NLS-1$
        }
        return packageName.replace( '.', '/' ) + '/';
    }
}
