package com.fenrenix.dtp.connector;

import com.fenrenix.dtp.xatmi.DtpCharacterConverter;

import java.util.HashSet;
import java.util.Iterator;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.ResultSetInfo;
import javax.resource.spi.IllegalStateException;
import javax.resource.spi.ResourceAdapterInternalException;

/**
 * DtpConnection is the physical connection which is the subject of the transaction, and
 * which provides the software interface to the EIS. The interface can be one of CCI or
 * common client interface, or EIS-specific interface. <B>CCI</B> is a common, high-level
 * client API defined by the J2EE connector architecture specification for accessing EIS
 * systems. Application components can use an EIS-specific interface to the system, such
 * as a file access API.
 * <P>
 * DtpConnection provides methods for interaction with the EIS (create Interactions), local
 * transaction demarcation, metadata access, and management of the state of the
 * ManagedConnection.
 * 
 */
public class DtpConnection implements Connection {

	/** class name for use when calling trace and log methods */
	private final static String className = "DtpConnection";

	/** Underlying ManagedConnection instance */
	private DtpManagedConnection mc;

	/** Object is used to prevent simultaneous execution of Interaction. */
	private Object connectionLock;

	/** ResourceAdapter instance. */
	private final DtpResourceAdapter ra;

	/** Collection of Interactions created over the lifetime of the DtpConnection */
	private HashSet interactions;

	/** Is the connection active. */
	private boolean active;

	/** Is connection destroyed */
	private boolean closed;

	/** Flag to indicate whether buffer trace is needed or not */
	private String bufferTrace;

	/**
	 * The initial requestInfo used to create this connection. Used for
	 * getMetaData calls.
	 */
	private final DtpConnectionRequestInfo cxRequestInfo;

	/**
	 * MCP character encoding for this connection
	 */
	private DtpCharacterConverter mcpCharacterEncoding;

	/**
	 * Reset to 0 when the connection closes.
	 */
	private int tp_id;

	/**
	 * Create new connection.
	 * 
	 * @param mc
	 *   Managed connection
	 * @param cxRequestInfo
	 *   Connection request info
	 */
	DtpConnection(DtpManagedConnection mc, DtpConnectionRequestInfo cxRequestInfo)
			throws ResourceAdapterInternalException {

		// If both arguments are null, the message names ConnectionRequestInfo, because that check
		// runs last. The NullPointerException is linked as the cause.
		String nullArg = null;
		if (mc == null)
			nullArg = "ManagedConnection";
		if (cxRequestInfo == null)
			nullArg = "ConnectionRequestInfo";
		if (nullArg != null) {
			String errorMessage = nullArg + " is null.";
			NullPointerException npeException = new NullPointerException(
					errorMessage);
			ResourceAdapterInternalException exception = new ResourceAdapterInternalException(
					"GEN_NULL_OBJECT", errorMessage);
			exception.setLinkedException(npeException);
			throw exception;
		} // if (nullArg)

		this.mc = mc;
		// Get the reference to the ResourceAdapterInstance
		ra = mc.getManagedConnectionFactory().getRa();

		// Save reference to cxRequestInfo and initialize MCP character encoding
		this.cxRequestInfo = cxRequestInfo;
		// The converter is chosen from the request info's encoding together with the adapter's
		// mappings directory.
		String mappingsDir = ra.getMappingsDir();
		this.mcpCharacterEncoding = DtpCharacterConverter.getConverter(cxRequestInfo
				.getMcpCharacterEncoding(), mappingsDir);

		interactions = new HashSet();

		// bufferTrace must be non-null, since equals is called on it. Only "Y" or "y" turns on
		// buffer tracing on the managed connection. Any other value leaves that setting unchanged.
		bufferTrace = cxRequestInfo.getBufferTrace();
		if ((bufferTrace.equals("Y")) || (bufferTrace.equals("y"))) {
			mc.setBufferTrace(true);
		}

		ra.traceFinest(className, "DtpConnection", "Value of bufferTrace is "
				+ bufferTrace);

		// Creates a new instance of Object
		connectionLock = new Object();
		// A new connection starts active and not closed.
		active = true;
	}

	/**
	 * Gets the underlying Managed Connection instance
	 * 
	 * @return ManagedConnection instance
	 */
	DtpManagedConnection getManagedConnection() {
		return mc;
	}

	/**
	 * Gets the underlying ResourceAdapter instance
	 * 
	 * @return ResourceAdapter instance
	 */
	DtpResourceAdapter getRa() {
		return ra;
	}

	/**
	 * Get buffer trace value
	 * 
	 * @return value
	 */
	public String getBufferTrace() {
		return bufferTrace;
	}

	/**
	 * Factory method to create new Interaction objects. It creates a new Interaction
	 * object associated with this Connection instance.
	 * 
	 * @return newly created Interaction instance associated with this Connection
	 * instance.
	 */
	public Interaction createInteraction() throws IllegalStateException,
			ResourceAdapterInternalException {

		DtpInteraction interaction = null;
		// The state check and the add run under one lock, so an interaction cannot be added while
		// closeConnection is walking the set.
		synchronized (connectionLock) {
			verifyConnectionState();
			interaction = new DtpInteraction(this, mcpCharacterEncoding);
			interactions.add(interaction);
		}
		ra.traceFiner(className, "createInteraction", "interaction " + interaction
				+ " created for connection " + this);
		return interaction;
	}

	/**
	 * Returns an instance of javax.resource.cci.LocalTransaction to demarcate local
	 * transactions on the underlying physical connection.
	 * 
	 * @return Instance of the local transaction.
	 */
	public LocalTransaction getLocalTransaction() throws ResourceException {
		DtpManagedConnection currentMc = mc;
		if (currentMc == null)
			throw new IllegalStateException("CON_NOT_ACTIVE");
		javax.resource.spi.LocalTransaction spiLT = currentMc.getLocalTransaction();
		// This assumes the managed connection returns a DtpSLocalTransaction. Any other type
		// throws ClassCastException.
		return ((DtpSLocalTransaction) spiLT).getCciLT();
	}

	/**
	 * set the transaction id associated with the connection
	 * 
	 * @param tp_id
	 *            transaction id
	 */
	protected void setTpId(int tp_id) {
		this.tp_id = tp_id;
	}

	/**
	 * get transaction Id associated with a transaction
	 * 
	 * @return transaction Id
	 */
	protected int getTpId() {
		return tp_id;
	}

	/** set the Active flag */
	protected void setActive(boolean activeFlag) {
		this.active = activeFlag;
	}

	/**
	 * set the autocommit attribute
	 * 
	 * @param autoCommit
	 *            attribute boolean value
	 */
	protected void setAutoCommit(boolean autoCommit) throws ResourceException {
		// Always throws; auto-commit cannot be set.
		throw new NotSupportedException(
				"Local Transaction not supported!!");

	}

	/**
	 * Returns auto commit status
	 */
	protected boolean getAutoCommit() throws ResourceException {
		throw new NotSupportedException(
				"Local Transaction not supported!!");
	}

	/**
	 * Returns information about the ResultSet rows returned on Interaction.execute with
	 * ResultSet i.e. the metadata of the records in the ResultSet.
	 * 
	 * @return ResultSetInfo instance describing the updatability of ResultSet and
	 * detecting changes in the ResultSet and detecting duplicates
	 */
	public ResultSetInfo getResultSetInfo() throws ResourceException {
		throw new NotSupportedException("ResultSet is not supported.");
	}

	/**
	 * Closes the connection and notifies the managed connection.
	 */
	public void close() throws IllegalStateException, ResourceException {

		ra.traceFiner(className, "close", "Entering method close (for connection"
				+ this + ")");
		synchronized (connectionLock) {
			// A second close throws IllegalStateException from the state check instead of
			// returning quietly.
			verifyConnectionState();
			this.closeConnection();
		} // sync

		// The event is fired outside connectionLock. mc is cleared only afterwards, and from then
		// on checkIfValid fails.
		mc.fireConnectionClosedEvent(this);
		mc = null;
	}

	/**
	 * Returns the connection meta data.
	 * 
	 * @return javax.resource.cci.ConnectionMetaData instance
	 */
	public ConnectionMetaData getMetaData() throws ResourceException {
		ra.traceFiner(className, "getMetaData", "Entering method");
		ConnectionMetaData ccMetaData = null;

		synchronized (connectionLock) {
			verifyConnectionState();

			DtpManagedConnectionMetaData mcMetaData = (DtpManagedConnectionMetaData) mc
					.getMetaData();
			ccMetaData = new DtpConnectionMetaData(cxRequestInfo, mcMetaData);
		} // sync

		return ccMetaData;
	}

	/**
	 * Associate a new managed connection with this connection
	 * 
	 * @param newMc
	 *   New managed connection
	 */
	void associateConnection(DtpManagedConnection newMc) throws ResourceException {

		// Check that the current connection is still valid.
		// If the connection has been closed, ResourceException
		// will be thrown.
		try {
			// Only a non-null mc is checked here; the closed flag is not consulted.
			checkIfValid();
		}
		catch (ResourceException ignore) {
			throw new IllegalStateException("Connection is invalid");
		}

		// The connection is detached from the old managed connection before being attached to the
		// new one, and only then does the field switch.
		mc.removeConnection(this);
		newMc.addConnection(this);
		mc = newMc;
		ra.traceFiner(className, "associateConnection",
			"Associate connection, connection " + this + " now associated with "
					+ newMc);
	}

	/**
	 * Checks if the connection is active.
	 * 
	 * @return true if the connection is active
	 */
	private boolean isActive() {
		// Reflects the closed flag, not the active field.
		return !closed;
	}

	/**
	 * Check if connection is valid; throws ResourceException if it is not
	 */
	void checkIfValid() throws ResourceException {
		if (mc == null) {
			throw new ResourceException("Connection is invalid");
		}
	}

	/**
	 * Invalidate this connection
	 */
	void invalidate() {
		mc = null;
	}

	/**
	 * Check if managed connection is closed
	 */
	private void checkIfDestroyed() throws ResourceException {

		if (closed) {
			throw new IllegalStateException("Managed connection is closed");
		} // if (closed)
	}

	/**
	 * Check connection state
	 */
	private void verifyConnectionState() throws IllegalStateException {
		// closed is tested first, so a closed connection reports CON_CLOSED even when mc is also
		// null.
		if (closed)
			throw new IllegalStateException("CON_CLOSED");
		if ((mc == null) || (active != true)) {
			// the connection is no longer usable
			throw new IllegalStateException("CON_NOT_ACTIVE");
		} // if ((mc...
	}

	/**
	 * Closes the connection.
	 */
	protected void closeConnection() throws IllegalStateException,
			ResourceException {

		// This unlocked test returns quietly. If another thread closes the connection in between,
		// verifyConnectionState below throws instead.
		if (closed)
			return;

		synchronized (connectionLock) {
			verifyConnectionState();

			int failedClosures = 0;

			// Set only when the set is non-empty. failedClosures can be non-zero only in that
			// case, so the fallback message never sees null.
			Integer numInteractions = null;
			if (!interactions.isEmpty()) {
				DtpInteraction interaction = null;
				Iterator iterator = interactions.iterator();
				numInteractions = new Integer(interactions.size());
				while (iterator.hasNext()) {
					interaction = (DtpInteraction) iterator.next();
					if (interaction != null) {
						try {
							interaction.closeInteraction();
							// Only interactions that closed cleanly are removed. Ones that throw
							// IllegalStateException stay in the set and are not counted as
							// failures.
							iterator.remove();
						}
						catch (IllegalStateException notProblem) {
							// Closing connection on an already closed
							// interaction is
							// not a problem
						}
						catch (ResourceException resEx) {
							failedClosures++;
						}
					} // if (interaction != null)
				} // while (theIterator.hasNext())

				// log message that lists the number of interactions
				// associated with this connection
				ra.traceFiner(className, "closeConnection",
						"number of interactions closed = " + numInteractions);
			} // if (interactions.isempty()) ...
			else {
				// log message that no interactions exists
				ra.traceFiner(className, "closeConnection",
						"no interactions to close");
			} // else (interactions.isempty()...

			// Any failure throws before closed is set, so the connection stays open and a later
			// close retries the remaining interactions. The fallback is used only when no message
			// is found. For example, 5 interactions with 2 failures gives "Failed to close
			// 2Interaction; 3 connection(s) remain(s) active!".
			if (failedClosures > 0) {
				String message = StringUtil.getMessage("CON_CLOSE_FAIL",
						Integer.toString(failedClosures));
				if (message == null) {
					message = "Failed to close " + failedClosures
							+ "Interaction; "
							+ (numInteractions.intValue() - failedClosures)
							+ " connection(s) remain(s) active!";
				} // if (message == null)
				throw new ResourceAdapterInternalException(message);
			} // if (failedClosures)

			closed = true;
			tp_id = 0;
			ra.traceFiner(className, "closeConnection", "connection " + this
					+ " no longer active");
		} // sync (connectionLock)
	}

	/**
	 * Destroy the interaction
	 * 
	 * @param interaction
	 *   the destroyed interaction
	 */
	protected void destroyInteraction(DtpInteraction interaction) {
		ra.traceFiner(className, "destroyInteraction", "Entering method");

		if (interaction == null)
			return;

		synchronized (connectionLock) {
			// Once closed, the set is left untouched.
			if (closed)
				return;

			interactions.remove(interaction);
		} // sync
	}

}
