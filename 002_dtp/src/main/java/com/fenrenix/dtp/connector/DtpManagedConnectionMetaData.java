package com.fenrenix.dtp.connector;

import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnectionMetaData;

/**
 * <p>
 * This class is a <code>ManagedConnectionMetaData</code> that provides
 * the metadata information about the underlying Distributed Transaction
 * Processing EIS.
 * </p>
 */

public class DtpManagedConnectionMetaData
	implements ManagedConnectionMetaData
{

	private String userName;
	private String EISProductName;
	private String EISProductVersion;
	private int  maxConnections;

	/**
		Creates metadata with an empty user name and a limit of 65000 connections.
	*/
	public DtpManagedConnectionMetaData () {
		// 65000 is the default limit. Use the package-private constructor to supply another.
		this("", 65000);
	}

	DtpManagedConnectionMetaData (String user, int maxConn) {
		this.userName = user;
		this.EISProductName = "DTP Connector";
		// Built from the build level. For example, major 3 and minor 1 give "HMP 3.1".
		this.EISProductVersion = "HMP " + 
			DtpRaBuildLevel.getMajorVersionNumber() + "." +
			DtpRaBuildLevel.getMinorVersionNumber();
		this.maxConnections = maxConn;
	}

	/**
		Returns the name of the underlying EIS instance that is connected 
		through this
		<code>ManagedConnection</code> instance.
		@return Name of EIS product.
		@throws ResourceException If the operation fails.
	*/
	public String getEISProductName () throws ResourceException {
		return EISProductName;
	}

	/**
		Returns the version of the underlying EIS instance that is connected 
		through this
		<code>ManagedConnection</code> instance.
		@return EIS product version.
		@throws ResourceException If the operation fails.
	*/
	public String getEISProductVersion () throws ResourceException {
		return EISProductVersion;
	}

	/**
		Returns the maximum number of connections that can be created for a 
		resource adapter.
		@return Maximum number of <code>ManagedConnection</code> instances for a 
		resource adapter, or 0 if no positive limit is set.
		@throws ResourceException If the operation fails.
	*/
	public int getMaxConnections () throws ResourceException {
		// Zero or negative limits are reported as 0. The raw value is kept as set, so a later
		// setMaxConnections with a positive value is reported unchanged.
		return maxConnections > 0 ? maxConnections : 0;
	}

	/**
		Gets the user name for an active connection.
		@return User name.
		@throws ResourceException If the operation fails.
	*/
	public String getUserName () throws ResourceException {
		return userName;
	}

	/**
		Sets the EIS product name.
		@param EISProductName EIS product name.
		@throws ResourceException If the operation fails.
	*/
	protected void setEISProductName (String EISProductName) 
		throws ResourceException
	{
		this.EISProductName = EISProductName;
	}

	/**
		Sets the EIS product version.
		@param EISProductVersion EIS product version.
		@throws ResourceException If the operation fails.
	*/
	protected void setEISProductVersion (String EISProductVersion)
		throws ResourceException
	{
		this.EISProductVersion = EISProductVersion;
	}

	/**
		Sets the maximum connections.
		@param maxConnections Maximum number of connections.
		@throws ResourceException If the operation fails.
	*/
	protected void setMaxConnections (int maxConnections) 
		throws ResourceException
	{
		// Stored as given. Clamping happens only in getMaxConnections.
		this.maxConnections = maxConnections;
	}

	/**
		Sets the user name.
		@param userName User name.
		@throws ResourceException If the operation fails.
	*/
	protected void setUserName (String userName) throws ResourceException {
		this.userName = userName;
	}
}
