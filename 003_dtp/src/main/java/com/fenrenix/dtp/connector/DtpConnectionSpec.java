/*
 * Holds the user name, trace level, MCP character encoding and buffer trace settings for a
 * connection request as bound bean properties. Each setter compares the old and new values and,
 * only when they differ, notifies registered listeners and then stores the new value. The getters
 * expose these values to code that reads the request settings.
 */
package com.fenrenix.dtp.connector;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.resource.cci.ConnectionSpec;

public class DtpConnectionSpec implements ConnectionSpec {

    /**
     * Change events name this spec as their source and reach every listener registered through the
     * add and remove methods below.
     */
    private PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private String userName;
    private String traceLevel;
    private String mcpCharacterEncoding;
    private String bufferTrace;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String newUserName) {
		if(!this.isEqual(userName, newUserName)) {
			// Listeners are called synchronously before the field is assigned, so calling the
			// getter inside a callback still returns the old value.
			pcs.firePropertyChange("User Name", userName, newUserName);
			this.userName = newUserName;
		}
	}

	public String getTraceLevel() {
		return traceLevel;
	}

	public void setTraceLevel(String newTraceLevel) {
		if (!this.isEqual(traceLevel, newTraceLevel)) {
			pcs.firePropertyChange("TraceLevel", traceLevel, newTraceLevel);
			this.traceLevel = newTraceLevel;
		}
	}

	public String getMcpCharacterEncoding() {
		return mcpCharacterEncoding;
	}

	public void setMcpCharacterEncoding(String newMcpCharacterEncoding) {
		if (!this.isEqual(mcpCharacterEncoding, newMcpCharacterEncoding)) {
			pcs.firePropertyChange("McpCharacterEncoding",
					mcpCharacterEncoding, newMcpCharacterEncoding);
			this.mcpCharacterEncoding = newMcpCharacterEncoding;
		}
	}

	public String getBufferTrace() {
		return bufferTrace;
	}

	public void setBufferTrace(String newBufferTrace) {
		if (!this.isEqual(bufferTrace, newBufferTrace)) {
			pcs.firePropertyChange("BufferTrace", bufferTrace, newBufferTrace);
			this.bufferTrace = newBufferTrace;
		}
	}

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    /*
     * Determines if instance values are the same.
     */
    private boolean isEqual(Object oldValue, Object newValue) {
        // Null-aware comparison: null matches only null, so setting null twice fires nothing,
        // while a change from "A" to null does fire.
        if (oldValue == null) {
            return (newValue == null);
        }
        return oldValue.equals(newValue);
    }
}
