package com.fenrenix.dtp.plugin.internal;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.Bundle;

/**
 * Java classpath container for importing the Eclipse plugin JAR files (dtpra.jar and connector.jar) into the DTP/RA program classpath.
 */
@SuppressWarnings( "restriction" )
public class DtpraClasspathContainer implements IClasspathContainer {

    /**
     * Paths are relative to the root of the com.fenrenix.dtp.plugin bundle.
     */
    private static final String DTPRA_JAR_PATH = "/dtpra.jar";
    private static final String DTPRA_JAVADOC_PATH = "/docs/javadoc";
    private static final String CONNECTOR_JAR_PATH = "/connector.jar";
    private static final String CONNECTOR_JAVADOC_URL_STRING = Messages.Connector_API_URL_String;

    private IClasspathEntry[] fClasspathEntries = null;
    private IPath fContainerPath;
    private String fDtpraJarFullPath = null;
    private String fDtpraJavadocUrlString = null;
    private String fConnectorJarFullPath = null;

    /**
     * The constructor
     */
    public DtpraClasspathContainer( IPath containerPath ) {

        // Counts only the jars whose path resolved, so the entries array below is sized to hold no
        // null slots.
        int numClasspathEntries = 0;
        fContainerPath = containerPath;

        // If the bundle is not found, every path stays null and the container has no entries at
        // all.
        Bundle bundle = Platform.getBundle( "com.fenrenix.dtp.plugin" ); //$NON-NLS-1$
        if( bundle != null ) {
            // Get dtpra.jar file.
            try {
                URL dtpraJarUrl = bundle.getEntry( DTPRA_JAR_PATH );
                // FileLocator.toFileURL gives a local file URL, extracting the entry to disk if
                // needed, so JDT gets a real file system path.
                URL dtpraJarFileUrl = FileLocator.toFileURL( dtpraJarUrl );
                fDtpraJarFullPath = new File( dtpraJarFileUrl.getPath() ).getAbsolutePath();
                // This is reached only after the path is set. If resolving fails, the jar is left
                // out and the count stays in step with the array.
                numClasspathEntries++;
            }
            catch( IOException e ) {
                // ignore
                DtpraPlugin.log( e );
            }
            // Get dtpra javadoc.
            try {
                // A javadoc failure does not drop dtpra.jar; the jar entry is only built without
                // the javadoc attribute.
                URL dtpraJavadocUrl = bundle.getEntry( DTPRA_JAVADOC_PATH );
                URL dtpraJavadocFileUrl = FileLocator.toFileURL( dtpraJavadocUrl );
                // The bundle may carry no javadoc: the entry and its file URL are then null.
                fDtpraJavadocUrlString = (dtpraJavadocFileUrl == null) ? null : dtpraJavadocFileUrl.toString();
            }
            catch( IOException e ) {
                // ignore
                DtpraPlugin.log( e );
            }

            // Get connector.jar file.
            try {
                URL connectorJarUrl = bundle.getEntry( CONNECTOR_JAR_PATH );
                URL connectorJarFileUrl = FileLocator.toFileURL( connectorJarUrl );
                fConnectorJarFullPath = new File( connectorJarFileUrl.getPath() ).getAbsolutePath();
                numClasspathEntries++;
            }
            catch( IOException e ) {
                // ignore
                DtpraPlugin.log( e );
            }
        }

        // Build the classpath array.
        fClasspathEntries = new IClasspathEntry[numClasspathEntries];
        // The entry order is fixed: dtpra.jar first, then connector.jar. Either may be absent.
        int classpathEntryIndex = 0;
        if( fDtpraJarFullPath != null ) {
            IClasspathAttribute[] extraAttributes;
            if( fDtpraJavadocUrlString != null ) {
                IClasspathAttribute javadocLocationAttribute = JavaCore.newClasspathAttribute(
                        IClasspathAttribute.JAVADOC_LOCATION_ATTRIBUTE_NAME, fDtpraJavadocUrlString );
                extraAttributes = new IClasspathAttribute[] { javadocLocationAttribute };
            }
            else {
                // An empty array rather than null when no javadoc location was resolved.
                extraAttributes = new IClasspathAttribute[0];
            }
            fClasspathEntries[classpathEntryIndex] = JavaCore.newLibraryEntry( new Path( fDtpraJarFullPath ), // library
                    null, // access to source
                    null, // source root
                    new IAccessRule[0], // access rules
                    extraAttributes, // extra attributes
                    false ); // not exported
            classpathEntryIndex++;
        }

        if( fConnectorJarFullPath != null ) {
            // The connector javadoc location is a fixed string, not resolved from the bundle, so
            // this attribute is always attached to the connector entry.
            IClasspathAttribute javadocLocationAttribute = JavaCore.newClasspathAttribute(
                    IClasspathAttribute.JAVADOC_LOCATION_ATTRIBUTE_NAME, CONNECTOR_JAVADOC_URL_STRING );
            IClasspathAttribute[] extraAttributes = { javadocLocationAttribute };
            fClasspathEntries[classpathEntryIndex] = JavaCore.newLibraryEntry( new Path( fConnectorJarFullPath ), // library
                    null, // access to source
                    null, // source root
                    new IAccessRule[0], // access rules
                    extraAttributes, // extra attributes
                    false ); // not exported
            classpathEntryIndex++;
        }
    }

    /**
     * @see IClasspathContainer#getClasspathEntries()
     */
    @Override
    public IClasspathEntry[] getClasspathEntries() {
        return fClasspathEntries;
    }

    /**
     * @see IClasspathContainer#getDescription()
     */
    @Override
    public String getDescription() {
        return Messages.DtpraClasspathContainer_DTPRA_library;
    }

    /**
     * @see IClasspathContainer#getKind()
     */
    @Override
    public int getKind() {
        // K_APPLICATION marks these jars as application libraries, not part of the JRE.
        return IClasspathContainer.K_APPLICATION;
    }

    /**
     * @see IClasspathContainer#getPath()
     */
    @Override
    public IPath getPath() {
        return fContainerPath;
    }

    /**
     * @return The absolute file system path to the dtpra.jar file included in the Eclipse plugin or null if there is no dtpra.jar file available.
     */
    public String getDtpraJarFullPath() {
        return fDtpraJarFullPath;
    }

    /**
     * @return The URL string to the dtpra.jar API javadoc (docs/javadoc) included in the Eclipse plugin or null if the javadoc is not available in the Eclipse plugin. If this value is not null, it is set as the classpath entry's javadoc_location attribute.
     */
    public String getDtpraJavadocUrlString() {
        return fDtpraJavadocUrlString;
    }

    public String getConnectorJarFullPath() {
        return fConnectorJarFullPath;
    }

    public String getConnectorJavadocUrlString() {
        return CONNECTOR_JAVADOC_URL_STRING;
    }

}
