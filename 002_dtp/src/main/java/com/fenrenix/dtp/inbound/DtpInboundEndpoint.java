package com.fenrenix.dtp.inbound;

import com.fenrenix.dtp.connector.DtpMsgSpec;

import java.rmi.RemoteException;
import java.util.Vector;

import javax.ejb.EJBObject;

/********************************************************************************************
 * Remote (interface) EJB that provides access to a DTPAS stateless session bean. This
 * bean is used to provide a stub mechanism to the RA Inbound EJB.
 *
*/

public interface DtpInboundEndpoint extends EJBObject, DtpInboundService
{
	/********************************************************************************************
	 * Entry point for incoming requests, invoked via RMI using Java object serialization
	 * @param dmsg The incoming client request
	 * @return The outgoing message (reply)
	 * @throws RemoteException
     */
    public DtpMsgSpec dtpSvcStart(DtpMsgSpec dmsg) throws RemoteException, Exception;

	/***************************************************************************************************
	 * Returns the list of record layouts.
	 * @return Vector
	 * @throws RemoteException
	 * @throws Exception
     */
    public Vector getRecordLayoutList() throws RemoteException, Exception;
}
