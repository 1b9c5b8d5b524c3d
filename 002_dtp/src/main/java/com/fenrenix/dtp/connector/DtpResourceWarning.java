package com.fenrenix.dtp.connector;

import java.io.Serializable;

import javax.resource.cci.ResourceWarning;

/**
 * An instance of the <code>DtpResourceWarning</code> class is
 * used to contain a chain of warnings. The warning reported to
 * callers is the first warning in the chain; subsequent warnings
 * are linked to it.
 *
 * @see javax.resource.cci.ResourceWarning
 */
public final class DtpResourceWarning implements Serializable {
    /**
     * Top of the linked ResourceWarning list.
     */
    private ResourceWarning initialResourceWarning;

    /**
     * Current instance of ResourceWarning
     */
    private ResourceWarning currentResourceWarning;

    /**
     * Default constructor.
     */
    DtpResourceWarning() {
    }

    /**
     * Returns the first warning in the chain. If there are multiple warnings,
     * subsequent warnings are chained to the ResourceWarning
     * object returned by this method.
     * @return ResourceWarning   The first ResourceWarning warning in the chain.
     */
    protected ResourceWarning getWarnings() {
        // This returns null when no warning has been added since construction or the last clear.
        return initialResourceWarning;
    }

    /**
     * Clears or resets warning information.
     */
    protected void clearWarnings() {
        // Both references are reset together so the next warning starts a new chain. A chain
        // returned earlier stays linked as it was.
        initialResourceWarning = null ;
        currentResourceWarning = null ;
    }

    /**
     * Appends a ResourceWarning warning object to the end of the warning chain.
     * @param newResourceWarning  The warning to be appended to the end of the chain.
     */
    protected void setLinkedWarning(ResourceWarning newResourceWarning) {
        // currentResourceWarning always points at the tail, so appending costs one link and does
        // not walk the chain.
        if (initialResourceWarning == null) {
            initialResourceWarning = newResourceWarning;
            currentResourceWarning = initialResourceWarning;
        } else {
            currentResourceWarning.setLinkedWarning(newResourceWarning);
            currentResourceWarning = newResourceWarning;
        }
    }

    /**
     * Appends a warning to the end of the warning chain.
     * @param message The warning message. This message does not have
     * a message identifier.
     */
     public void addWarning(String message) {
        // A warning added this way carries no message identifier.
        setLinkedWarning(new ResourceWarning(message));
     }

    /**
     * Appends a warning to the end of the warning chain.
     * This method first looks up the warning message from the
     * message catalog using the provided message identifier (messageID)
     * and then uses the parameter array (params) to replace the tokens in the warning message text.
     * @param messageID The warning message identifier used to locate the warning
     * message in the message catalog.
     * @param params A one-dimensional Object array that contains the parameter values
     * used to replace the tokens in the warning message text.
     * @param defaultMessage The default message used if the messageID is not found in the
     * message catalog.
     */
     public void addWarning(String messageID, Object[] params, String defaultMessage) {
        String message = null;
        // The catalog text is used when the identifier is found, and defaultMessage otherwise. The
        // identifier is attached in both cases.
        message = StringUtil.getMessage(messageID, params);
        if (message == null) {
            message = defaultMessage;
        }
        setLinkedWarning(new ResourceWarning(message, messageID));
     }
}
