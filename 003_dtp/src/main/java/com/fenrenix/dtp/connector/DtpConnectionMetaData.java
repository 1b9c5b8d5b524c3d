package com.fenrenix.dtp.connector;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionMetaData;

/**
 * Provides information about the enterprise information system's (EIS)
 * implementation.
 *
 */
public class DtpConnectionMetaData implements ConnectionMetaData {

    /**
     * Trace settings come from the request info, and product and user details come from the
     * managed connection metadata. None of them change after construction.
     */
    private String eisProductName;
    private String eisProductVersion;
    private String userName;
    private String bufferTrace;
    private String traceLevel;

    /**
     * a bean object to hold deployment properties and managed connection 
     * metadata.
     *
     */
    protected DtpConnectionMetaData(DtpConnectionRequestInfo DtpConnInfo,
            DtpManagedConnectionMetaData mc_md)
            throws ResourceException {
        // Either argument may be null; the matching fields then stay null and their getters return
        // null.
        if (DtpConnInfo != null) {
            traceLevel = DtpConnInfo.getTraceLevel();
            bufferTrace = DtpConnInfo.getBufferTrace();
        }

        if (mc_md != null) {
            eisProductName = mc_md.getEISProductName();
            eisProductVersion = mc_md.getEISProductVersion();
            // The user name is taken from the managed connection metadata, not from the request
            // info.
            userName = mc_md.getUserName();
        }
    }

    /*
     * Returns the EIS product name.
     *  
     * @return Product name of the supported EIS instance.
     */
    public String getEISProductName() throws ResourceException {
        return eisProductName;
    }

    /*
     * Returns the EIS product version.
     *  
     * @return Product version of the supported EIS instance.
     */
    public String getEISProductVersion() throws ResourceException {
        return eisProductVersion;
    }

    /*
     * Returns the buffer trace setting.
     *  
     * @return Buffer trace setting of the connection request.
     */
    public String getBufferTrace() {
        return bufferTrace;
    }

    /*
     * Returns the user name.
     *  
     * @return User name of the managed connection.
     */
    public String getUserName() {
        return userName;
    }

    /*
     * Returns the trace level.
     *  
     * @return Trace level of the connection request.
     */
    public String getTraceLevel() {
        return traceLevel;
    }

}
