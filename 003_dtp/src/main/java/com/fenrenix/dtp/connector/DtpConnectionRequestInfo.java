package com.fenrenix.dtp.connector;

import javax.resource.spi.ConnectionRequestInfo;

/**
 * A class implementing a ConnectionFactory-level interface. Used by the
 * ManagedConnectionFactory.createManagedConnection() and
 * ConnectionManager.allocateConnection() methods.
 * 
 */
public class DtpConnectionRequestInfo implements ConnectionRequestInfo {
    private String userName;
    private String traceLevel;
    private String bufferTrace;
    private Integer executionTimeout;
    private String mcpCharacterEncoding;

    /**
     * Constructor for DtpConnectionRequestInfo.
     */
    DtpConnectionRequestInfo() {
    }

    /**
     * Constructor for DtpConnectionRequestInfo.
     * DtpConnectionRequestInfo stores the DtpConnectionSpec properties
     * once it's created.
     */
    public DtpConnectionRequestInfo(DtpConnectionSpec properties) {
        // A null spec leaves every field null, the same as the no-argument constructor.
        if (properties == null) {
            return;
        }

        // The execution timeout is not copied from the spec. It is set only through
        // setExecutionTimeout or updateProperties.
        userName = properties.getUserName();
        traceLevel = properties.getTraceLevel();
        this.mcpCharacterEncoding = properties.getMcpCharacterEncoding();
        this.bufferTrace = properties.getBufferTrace();
    }

    /**
     * Override inherited method.
     */
    public boolean equals(Object object) {
        if (!(object instanceof DtpConnectionRequestInfo))
            return false;

        DtpConnectionRequestInfo obj = (DtpConnectionRequestInfo) object;

        // Buffer trace is not compared, so two requests that differ only in buffer trace are
        // equal. hashCode leaves it out as well, which keeps the two consistent.
        return (isEqual(userName, obj.getUserName())
                && isEqual(traceLevel, obj.getTraceLevel())
                && isEqual(executionTimeout, obj.getExecutionTimeout()) && isEqual(
                mcpCharacterEncoding, obj.getMcpCharacterEncoding()));
    }

    /**
     * Override inherited method.
     */
    public int hashCode() {
        // Joins the same four fields that equals compares, so equal objects hash alike. Null
        // fields become the text "null"; for example, user "A" with everything else null hashes
        // the string "A-null-null-null".
        String temp = String.valueOf(userName) + "-"
                + String.valueOf(traceLevel) + "-"
                + String.valueOf(executionTimeout) + "-"
                + String.valueOf(mcpCharacterEncoding);

        return temp.hashCode();
    }

    /**
     * Returns the DtpConnectionSpec.userName for this DtpConnectionRequestInfo
     * 
     * @return String - userName
     */
    protected String getUserName() {
        return userName;
    }

    /**
     * Modifies the DtpConnectionSpec.userName
     * 
     * @param newUserName - the new user name
     */
    protected void setUserName(String newUserName) {
        userName = newUserName;
    }

    /**
     * Returns the DtpConnectionSpec.traceLevel for this
     * DtpConnectionRequestInfo
     * 
     * @return String - traceLevel
     */
    protected String getTraceLevel() {
        return traceLevel;
    }

    /**
     * Modifies the DtpConnectionSpec.traceLevel
     * 
     * @param newTraceLevel - the new trace level
     */
    protected void setTraceLevel(String newTraceLevel) {
        traceLevel = newTraceLevel;
    }

    /**
     * Returns the executionTimeout for this
     * DtpConnectionRequestInfo
     * 
     * @return Integer - executionTimeout
     */
    protected Integer getExecutionTimeout() {
        return executionTimeout;
    }

    /**
     * Modifies the executionTimeout
     * 
     * @param newExecutionTimeout - the new execution timeout
     */
    protected void setExecutionTimeout(Integer newExecutionTimeout) {
        executionTimeout = newExecutionTimeout;
    }

    /**
     * Returns the DtpConnectionRequestInfo.mcpCharacterEncoding for this
     * DtpConnectionRequestInfo
     * 
     * @return String - mcpCharacterEncoding
     */
    protected String getMcpCharacterEncoding() {
        return mcpCharacterEncoding;
    }

    /**
     * Modifies the DtpConnectionRequestInfo.mcpCharacterEncoding
     * 
     * @param newMcpCharacterEncoding - the new MCP character encoding
     */
    protected void setMcpCharacterEncoding(String newMcpCharacterEncoding) {
        mcpCharacterEncoding = newMcpCharacterEncoding;
    }

    /**
     * Returns the DtpConnectionSpec.BufferTrace for this
     * DtpConnectionRequestInfo
     * 
     * @return String - BufferTrace
     */
    protected String getBufferTrace() {
        return bufferTrace;
    }

    /**
     * Modifies the DtpConnectionSpec.BufferTrace
     * 
     * @param newBufferTrace - the new buffer trace setting
     */
    protected void setBufferTrace(String newBufferTrace) {
        bufferTrace = newBufferTrace;
    }

    /**
     * Updates this DtpConnectionRequestInfo with properties from a calling
     * DtpConnectionRequestInfo object. Only attributes that are still null
     * here are taken over from the caller's non-null values.
     * 
     * @param requestInfo -
     *            DtpConnectionRequestInfo
     */

    protected void updateProperties(DtpConnectionRequestInfo requestInfo) {
        String property = null;

        // Existing values win: a field already set here is never overwritten, and a null in the
        // caller never clears one. requestInfo must not be null.
        if (((property = requestInfo.getUserName()) != null)
                && (userName == null)) {
            userName = property;
        }

        if (((property = requestInfo.getTraceLevel()) != null)
                && (traceLevel == null)) {
            traceLevel = property;
        }

        if (((property = requestInfo.getMcpCharacterEncoding()) != null)
                && (mcpCharacterEncoding == null)) {
            mcpCharacterEncoding = property;
        }

        if (((property = requestInfo.getBufferTrace()) != null)
                && (bufferTrace == null)) {
            bufferTrace = property;
        }

        Object object = null;
        if (((object = requestInfo.getExecutionTimeout()) != null)
                && (executionTimeout == null)) {
            // getExecutionTimeout returns an Integer, so this cast always succeeds.
            executionTimeout = (Integer) object;
        }
    }

    /*
     * Determines if instance values are the same.
     */
    private boolean isEqual(Object thisProperty, Object callerProperty) {
        // Two nulls count as equal; a null against a non-null value does not.
        if (thisProperty == null) {
            return (callerProperty == null);
        }
        return thisProperty.equals(callerProperty);
    }

}
