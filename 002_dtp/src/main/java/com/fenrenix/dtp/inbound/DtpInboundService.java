package com.fenrenix.dtp.inbound;

import com.fenrenix.dtp.connector.DtpMsgSpec;

import java.util.Vector;

/********************************************************************************************
 * Service interface for inbound DTP requests, shared by the DtpInboundEndpoint EJB.
 *
*/

public interface DtpInboundService
{
	/********************************************************************************************
	 * Entry point for incoming requests
	 * @param dmsg The incoming client request
	 * @return The outgoing message (reply)
     */
    public DtpMsgSpec dtpSvcStart(DtpMsgSpec dmsg) throws Exception;

	/***************************************************************************************************
	 * Returns the list of record layouts.
	 * @return Vector
	 * @throws Exception
	 */
	public Vector getRecordLayoutList() throws Exception;
}
