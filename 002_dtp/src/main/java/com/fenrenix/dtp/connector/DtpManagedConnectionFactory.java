package com.fenrenix.dtp.connector;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ResourceAdapter;
import javax.resource.spi.ResourceAdapterAssociation;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

/**
 * <p>
 * This class is a <code>ManagedConnectionFactory</code> that creates
 * <code>DtpManagedConnection</code> instances, and matches
 * <code>DtpManagedConnection</code> instances with connection requests.
 * </p>
 */
public class DtpManagedConnectionFactory implements ManagedConnectionFactory,
	ResourceAdapterAssociation ,java.io.Serializable 
{

	private static final String className = "DtpManagedConnectionFactory";
	private transient DtpResourceAdapter ra = null;
	private transient DtpResourceAdapter storedRaValue = null;
	private transient PrintWriter logWriter = null;
	private String raToString = null;

	/**
		Constructs an instance of the <code>DtpManagedConnectionFactory</code> class.
	*/
	public DtpManagedConnectionFactory () throws ResourceException {
                System.out.println("--> DtpManagedConnectionFactory constructor");


			
	}

	/**
		Creates a connection factory instance.
		@param cxManager A <code>ConnectionManager</code> instance.
		@return Application-level <code>Object</code> that requests this connection.
		@throws ResourceException if any problem occurs during creation.
	*/
	public Object createConnectionFactory (ConnectionManager cxManager) 
		throws ResourceException 
	{
		/** Make sure the resource adapter is running before continuing. */
		ra.verifyRaRunning();

		// The connection manager is required here. The no-argument overload below builds its own
		// DtpConnectionManager instead.
		ra.traceFiner(className, "createConnectionFactory1",
			"Entering method");

		// Null is rejected before any factory is built, and the exception is logged before it is
		// thrown.
		if (cxManager == null) {
			String message = StringUtil.getMessage("GEN_NULL_OBJECT",
				"ConnectionManager");
			ResourceException re = new ResourceException (message,
				"GEN_NULL_OBJECT");
			ra.logSevere (className, "createConnectionFactory",
				"GEN_THROWING_EX", re);
			throw re;
		}
		return new DtpConnectionFactory (this, cxManager);
	}

	/**
		Creates a connection factory instance.
		@return Application-level <code>Object</code> that requests this connection.
		@throws ResourceException if any problem occurs during creation.
	*/
	public Object createConnectionFactory () throws ResourceException {
		ra.traceFiner(className, "createConnectionFactory2",
			"Entering method");

		return new DtpConnectionFactory(this, new DtpConnectionManager ());
	}

	/**
		Creates a new physical connection to the underlying resource manager of type
		<code>DtpManagedConnection</code>.
		@param subject <code>Subject</code> of the caller.
		@param cxRequestInfo Object that has the connection parameters.
		@return The <code>ManagedConnection</code> instance.
		@throws ResourceException If the operation fails.
	*/
	public ManagedConnection createManagedConnection 
		(Subject subject, ConnectionRequestInfo cxRequestInfo) 
			throws ResourceException 
	{
		/** Make sure the resource adapter is running before continuing. */
		ra.verifyRaRunning();

		ra.traceFiner(className, "createManagedConnection",
			"Entering method");

		// A null request info means adapter defaults. Any other ConnectionRequestInfo type is
		// rejected, unlike in matchManagedConnections.
		DtpConnectionRequestInfo requestInfo = null;
		if (cxRequestInfo == null) {
			requestInfo = new DtpConnectionRequestInfo();
		} else if (cxRequestInfo instanceof DtpConnectionRequestInfo) {
			requestInfo = (DtpConnectionRequestInfo) cxRequestInfo;
		} else {
			String message = StringUtil.getMessage ("MCF_NOT_REQ_INFO",
				"cxRequestInfo");
			ResourceException re = new ResourceException (message,
				"MCF_NOT_REQ_INFO");
			ra.logSevere (className, "createManagedConnection",
				"GEN_THROWING_EX", re);
			throw re;
		}
		// Adapter defaults are filled in before the subject is read, so a matching
		// PasswordCredential still overrides the adapter's user name.
		updateRequestInfo (requestInfo);
		// Check subject parameter( if available )
		if (subject != null) {
			Set privCreds = subject.getPrivateCredentials();
			if (privCreds != null) {
				Iterator iterator = privCreds.iterator();
				Object next = null;
				while (iterator.hasNext()) {
					next = iterator.next();
					if (next != null
						&& next instanceof PasswordCredential) 
					{
						PasswordCredential pc =
							(PasswordCredential) next;
						// Only credentials issued for an equivalent factory (same AE titles, see
						// equals) are used. A credential with a null factory never matches. If
						// several match, the last one iterated wins.
						if (equals (pc.getManagedConnectionFactory())) {
							requestInfo.setUserName (pc.getUserName());
						}
					}
				}
			}
		}
		// The user name passed here already reflects the request value, the adapter default, or
		// the credential, in that order of override.
		return new DtpManagedConnection(this, 
			requestInfo, requestInfo.getUserName(), 
			logWriter);
	}

	/**
		Returns an existing <code>ManagedConnection</code> instance 
		to service this connection.
		@param connectionSet Set of current <code>ManagedConnection</code> instances.
		@param subject <code>Subject</code> of the caller.
		@param cxRequestInfo Object that has the connection parameters.
		@return <code>null</code> if no matching connections are currently available.
		@throws ResourceException if the operation fails.
	*/
	public ManagedConnection matchManagedConnections
		(Set connectionSet, Subject subject, 
			ConnectionRequestInfo cxRequestInfo) 
				throws ResourceException 
	{
		/** Make sure the resource adapter is running before continuing. */
		ra.verifyRaRunning();

		ra.traceFiner(className, "matchManagedConnections",
			"Entering method");

		// A null or empty set means nothing can be reused. The caller then creates a new
		// connection.
		if (connectionSet == null || connectionSet.isEmpty()) {
			ra.traceFiner(className, "matchManagedConnections",
				"connection set is empty");
			return null;
		}

		DtpConnectionRequestInfo requestInfo = null;
		// A missing or non-DTP request info is replaced by defaults here rather than rejected.
		if (cxRequestInfo != null && 
				cxRequestInfo instanceof DtpConnectionRequestInfo) 
		{
			requestInfo = (DtpConnectionRequestInfo) cxRequestInfo;
		} else {
			/** No DTP request info was supplied; start from defaults. */
			requestInfo = new DtpConnectionRequestInfo();
		}

		/** Get the user name from the security context, if available. */
		if (subject != null) {
			Set privCreds = subject.getPrivateCredentials();
			if (privCreds != null) {
				Iterator iterator = privCreds.iterator();
				Object next = null;
				while (iterator.hasNext()) {
					next = iterator.next();
					if (next != null &&
						next instanceof PasswordCredential) 
					{
						PasswordCredential pc =
							(PasswordCredential) next;
						if (equals (pc.getManagedConnectionFactory())) {
							ra.traceFine(className,
							"matchManagedConnections",
							"Successfully retrieved " +
							"username/password from " +
							"container");
							requestInfo.setUserName
								(pc.getUserName());
						}
					}
				}
			}
		}

		// Fill in unset request values from the resource adapter.
		updateRequestInfo (requestInfo);

		// Returns the first match in the set's iteration order.
		try {
			Iterator iterator = connectionSet.iterator();
			while (iterator.hasNext()) {
				Object object = iterator.next();
				if (foundMatch (object, requestInfo)) {
					ra.traceFiner(className,
						"matchManagedConnections",
						"Exiting method");
					return (DtpManagedConnection) object;
				}
			}
		} catch (NullPointerException npe) {
			String message = StringUtil.getMessage
				("MCF_BAD_CONNECTION_SET");
			ResourceException re = new ResourceException (message,
				"MCF_BAD_CONNECTION_SET");
			re.setLinkedException (npe);
			ra.logSevere (className, "matchManagedConnections",
				"GEN_THROWING_EX", re);
			throw re;
		}
		ra.traceFine(className, "matchManagedConnections",
			"Could not find a suitable ManagedConnection instance");

		ra.traceFiner(className, "matchManagedConnections",
			"Exiting method");

		return null;

	}

	/**
		Sets the log writer for this <code>ManagedConnection</code> factory 
		instance.
		@param out A <code>PrintWriter</code> instance.
		@throws ResourceException if the operation fails.
	*/
	public void setLogWriter(PrintWriter out) throws ResourceException {
		logWriter = out;
	}

	/**
		Gets the log writer for this ManagedConnection factory instance.
		@return <code>PrintWriter</code> instance.
	*/
	public PrintWriter getLogWriter() {
		return logWriter;
	}

	/**
	 * When ra is null, a stack trace is printed to show the caller, and null is still returned.
	 */
	protected DtpResourceAdapter getRa() {
		if (ra == null) {
			try {
				throw new Exception();
			} catch (Exception e) {
				System.err.println ("Attempt to call mcf.getRa() when ra is null");
				e.printStackTrace();
				System.err.flush();
			}
		}
		return ra;
	}

	/** Override {@link Object#equals(Object)} to match based on resource adapter AET. */
	@Override
	public boolean equals(Object obj) {
		// Equality rests on toString, that is, "MCF: " plus the adapter's AE title and qualified
		// local AE title. Two factories with no adapter set both read "MCF: null-null" and compare
		// equal. Because ra is set after construction, equals and hashCode change once
		// setResourceAdapter runs.
		if (obj == null)  {
			return false;
		}
		else if (obj instanceof DtpManagedConnectionFactory) {
			DtpManagedConnectionFactory mcf = (DtpManagedConnectionFactory) obj;
			if (mcf.toString().equals(this.toString())) {
				return true;  // same AE titles, so the factories are equivalent
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}

	/** Override {@link Object#hashCode()} to be consistent with {@link #equals(Object)}. */
	@Override
	public int hashCode() {
		// Uses the same string as equals, so equal factories always hash alike.
		return this.toString().hashCode();
	}

	/**
		Fills in the unset <code>userName</code>, <code>mcpCharacterEncoding</code>,
		<code>traceLevel</code>, <code>executionTimeout</code> and <code>bufferTrace</code>
		values of the request info from the resource adapter's settings.
		@param requestInfo <code>DtpConnectionRequestInfo</code> instance.
	*/
	private void updateRequestInfo (DtpConnectionRequestInfo requestInfo) {


		ra.traceFiner(className, "updateRequestInfo",
			"Entering method");

		String userName = ra.getUserName();
		String mcpCharacterEncoding = ra.getMcpCharacterEncoding();
		String traceLevel = ra.getTraceLevel();
		String bufferTrace = ra.getBufferTrace();

		// Each field is filled only when the request leaves it null and the adapter has a value.
		// Values supplied by the caller are never overwritten.
		if (requestInfo.getUserName() == null && userName != null) {
			requestInfo.setUserName(userName);
			ra.traceFinest(className, "updateRequestInfo",
				"user name in request info reset to "
				+ userName + " for this connection "
				+ this);
		}

		if (requestInfo.getMcpCharacterEncoding() == null &&
			mcpCharacterEncoding != null) 
		{
			requestInfo.setMcpCharacterEncoding
				(mcpCharacterEncoding);
			ra.traceFinest(className, "updateRequestInfo",
				"mcpCharacterEncoding in "
				+ "request info reset to "
				+ mcpCharacterEncoding
				+ " for this connection "
				+ this);
		}

		if (requestInfo.getTraceLevel() == null && traceLevel != null) {
			requestInfo.setTraceLevel (traceLevel);
			ra.traceFinest(className, "updateRequestInfo",
				"traceLevel in request info " +
				"reset to "
				+ traceLevel + " for this connection "
				+ this);
		}

		// The presence test uses getExecutionTimeout, but the stored value comes from
		// getExecutionTimeout_Integer.
		if (requestInfo.getExecutionTimeout() == null &&
			ra.getExecutionTimeout() != null) 
		{
			requestInfo.setExecutionTimeout
				(ra.getExecutionTimeout_Integer());
			ra.traceFinest(className, "updateRequestInfo",
				"exec timeout in request info " +
				"reset to " + ra.getExecutionTimeout() +
				" for this connection " + this);
		}

		if (requestInfo.getBufferTrace() == null &&
			bufferTrace != null) 
		{
			requestInfo.setBufferTrace(bufferTrace);
			ra.traceFinest(className, "updateRequestInfo",
				"bufferTrace value in request info " +
				"reset to "
				+ bufferTrace
				+ " for this connection "
				+ this);
		}
	}

	/**
	 * A null requested user name or encoding matches any connection. Execution timeout and trace
	 * level are not match criteria.
	 */
	private boolean foundMatch (Object object,
		DtpConnectionRequestInfo requestInfo)
	{
		// Anything that is not a DtpManagedConnection is skipped, not treated as an error.
		if (!(object instanceof DtpManagedConnection)) {
			ra.traceFiner(className, "foundMatch",
				"Object not an instance of "
				+ "COMSManagedConnection");
			return false;
		}
		DtpManagedConnection mc = (DtpManagedConnection)object;
		if (!equals(mc.getManagedConnectionFactory())) {
			ra.traceFiner(className, "foundMatch",
				"Object has a different ManagedConnectionFactory");
			return false;
		}
		DtpConnectionRequestInfo cxRequestInfo = mc.getConnectionRequestInfo();

		// make sure the requested user name matches the connection's
		if (requestInfo.getUserName() != null &&
			!requestInfo.getUserName().equals(cxRequestInfo.getUserName())) 
		{
			ra.traceFiner(className, "foundMatch",
				"ManagedConnection has different configuration " +
				"property settings for user name: " +
				"mc value = "
				+ cxRequestInfo.getUserName() +
				" requested value = "
				+ requestInfo.getUserName());
			return false;
		}

		// make sure the requested character encoding matches the connection's
		if (requestInfo.getMcpCharacterEncoding() != null &&
			!requestInfo.getMcpCharacterEncoding().equals(cxRequestInfo.getMcpCharacterEncoding())) 
		{
			ra.traceFiner(className, "foundMatch",
				"ManagedConnection has different " +
				"configuration property settings " +
				"for char encoding mc value = "
				+ cxRequestInfo.getMcpCharacterEncoding() +
				" requested value = "
				+ requestInfo.getMcpCharacterEncoding());
			return false;
		}

		// copy the requested execution timeout and trace level to the connection's request info
		Integer riExecutionTimeout = requestInfo.getExecutionTimeout();
		if (riExecutionTimeout != null &&
			!riExecutionTimeout.equals(cxRequestInfo.getExecutionTimeout())) 
		{
			cxRequestInfo.setExecutionTimeout(riExecutionTimeout);
		}
		// optimization: only change existing connection's trace level if the level changed!
		if (requestInfo.getTraceLevel() != null &&
			!(requestInfo.getTraceLevel().equals(cxRequestInfo.getTraceLevel()))) 
		{
			cxRequestInfo.setTraceLevel(requestInfo.getTraceLevel());
		}

		// MC_DESTROYED_STATE: the connection does not accept new connections
		if (mc.getCurrentState() == DtpManagedConnection.MC_DESTROYED_STATE) 
		{
			ra.traceFiner(className, "foundMatch",
				"ManagedConnection not accepting "
				+ "new connections");
			return false;
		}
		ra.traceFiner(className, "foundMatch",
			"Found ManagedConnection that " +
			"matches this connection request");
		return true;
	}

	@Override
	public String toString() {
		if (ra == null) {
			return "MCF: " + "null" + "-" + "null";
		}

		// This string is also the identity used by equals and hashCode.
		return "MCF: " + ra.getAeTitle() + "-" + ra.getQualifiedLocalAeTitle();
	}



    /**
     * Returns the associated resource adapter.
     *
     *@return ResourceAdapter javax.resource.spi.ResourceAdapter.
     */
	public javax.resource.spi.ResourceAdapter getResourceAdapter() {
		// Returns the adapter exactly as passed to setResourceAdapter, not the resolved reference
		// held in ra.
		return storedRaValue;
	}
	
	/**
	 * Sets the associated resource adapter.
	 *
	 * @param ra A ResourceAdapter instance.
	 * @throws ResourceException generic exception.
	 */
	public void setResourceAdapter(ResourceAdapter ra) throws ResourceException {
		System.out.println("Entering setResourceAdapter(ra = '" + ra + "')");

		// An adapter that is not a DtpResourceAdapter fails this cast with a ClassCastException.
		storedRaValue = (DtpResourceAdapter) ra;
		// Prefers the adapter's real reference and falls back to the adapter itself when that is
		// null.
		this.ra = storedRaValue.getRealRaReference();
		if (this.ra == null) {
			this.ra = storedRaValue;
		}
		// ra is transient, so this string is kept as the lookup key for re-attaching after
		// deserialization.
		this.raToString = this.ra.toString();
	}




	/**
		 *
		 * <p>Custom deserialization method.</p>
		 * <p>Re-attaches the resource adapter registered under the stored
		 * string form of the adapter, if one is available.</p>
		 *
		 * @param in java input object stream
		 * @throws IOException if reading the stream fails
		 * @throws ClassNotFoundException cannot find serialized object class
		 */
		private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException {
			System.out.println("In DtpManagedConnectionFactory.readObject.");
			System.out.flush();
			in.defaultReadObject ();
		        // If no adapter is registered under the stored key, ra stays null and toString
		        // reports "MCF: null-null". A ResourceException while re-attaching is printed and
		        // not rethrown.
		        DtpResourceAdapter adapter = (DtpResourceAdapter) DtpResourceAdapter.realRaMap.get(raToString);
		        if (adapter != null) {
		        	try {
		        		setResourceAdapter(adapter);
		        	}
		        	catch (ResourceException e) {
		        		e.printStackTrace();
		        	}
		        }
		}






}
