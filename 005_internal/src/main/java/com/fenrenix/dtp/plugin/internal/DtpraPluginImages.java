package com.fenrenix.dtp.plugin.internal;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The images of the plug-in: the wizard banners and the record icons, from its icons folder.
 */
public class DtpraPluginImages {

    private static final String PREFIX = "com.fenrenix.dtp.plugin.ui."; //$NON-NLS-1$

    /**
     * The record icons in icons/obj16, registered under PREFIX + file name.
     */
    private static final String[] RECORD_ICONS = { "record_obj_cobol.gif", "record_obj_view.gif", //$NON-NLS-1$ //$NON-NLS-2$
            "record_obj_java.gif" }; //$NON-NLS-1$

    public static final ImageDescriptor DESC_WIZBAN_IMPORT_COBOL_RECORDS = createWizban( "import_cobol_records_wiz.png" ); //$NON-NLS-1$
    public static final ImageDescriptor DESC_WIZBAN_IMPORT_DTPRA_RECORDS = createWizban( "import_dtpra_records_wiz.png" ); //$NON-NLS-1$
    public static final ImageDescriptor DESC_WIZBAN_IMPORT_VIEW_RECORDS = createWizban( "import_view_records_wiz.png" ); //$NON-NLS-1$
    public static final ImageDescriptor DESC_WIZBAN_NEW_CLIENT_EJB = createWizban( "new_client_ejb_wiz.png" ); //$NON-NLS-1$
    public static final ImageDescriptor DESC_WIZBAN_NEW_SERVICE_EJB = createWizban( "new_service_ejb_wiz.png" ); //$NON-NLS-1$

    private DtpraPluginImages() {
    }

    /**
     * The image registered under the key, e.g. "com.fenrenix.dtp.plugin.ui.record_obj_cobol.gif".
     */
    public static Image get( String key ) {
        ImageRegistry registry = DtpraPlugin.getDefault().getImageRegistry();
        if( registry.getDescriptor( key ) == null ) {
            for( String icon : RECORD_ICONS ) {
                if( registry.getDescriptor( PREFIX + icon ) == null ) {
                    registry.put( PREFIX + icon, create( "icons/obj16/" + icon ) ); //$NON-NLS-1$
                }
            }
        }
        return registry.get( key );
    }

    private static ImageDescriptor createWizban( String name ) {
        return create( "icons/wizban/" + name ); //$NON-NLS-1$
    }

    private static ImageDescriptor create( String path ) {
        ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin( DtpraPlugin.PLUGIN_ID, path );
        return (descriptor == null) ? ImageDescriptor.getMissingImageDescriptor() : descriptor;
    }
}
