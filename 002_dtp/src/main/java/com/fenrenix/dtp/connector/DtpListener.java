package com.fenrenix.dtp.connector;

import java.io.Serializable;

/**
 *  Address for an EIS Remote Procedure Call. 
 *  Interaction functions at the endpoint are identified by 
 *  this address.
 */

public class DtpListener implements Serializable 
{
    private static final String className = "DtpListener";

	private String 				serverName;
	private String 				portNumber;
	private DtpMci 				mci;
	private DtpResourceAdapter	ra;

	/**
	 * Keeps the adapter, server name and port as given. ra must be non-null because the
	 * constructor traces through it.
	 */
	public DtpListener(DtpResourceAdapter ra, String serverName, String portNumber) 
	{
		this.ra = ra;
		this.serverName = serverName;
		this.portNumber = portNumber;

		ra.traceFiner(className,"DtpListener","--> Constructor DtpListener method local name= " + serverName + " at port " + portNumber);
	}
}
