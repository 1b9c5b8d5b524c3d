package com.fenrenix.dtp.inbound;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/********************************************************************************************
 * Home interface of the DtpInboundEndpoint EJB.
 *
*/

public interface DtpInboundEndpointHome extends EJBHome
{
	/********************************************************************************************
	 * Create an DtpInboundEndpoint EJB, returning a DtpInboundEndpoint EJB object
	 * @return DtpInboundEndpoint The EJB object
	 * @throws CreateException
	 * @throws RemoteException
	 */
	public DtpInboundEndpoint create() throws CreateException, RemoteException;
}
