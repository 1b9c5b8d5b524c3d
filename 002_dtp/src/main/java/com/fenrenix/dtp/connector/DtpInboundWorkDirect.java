package com.fenrenix.dtp.connector;

import com.fenrenix.dtp.inbound.DtpInboundEndpointHome;
import com.fenrenix.dtp.inbound.DtpInboundService;
import com.fenrenix.os2200.TMAPI.TransactionTP;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.rmi.RemoteException;
import java.util.Vector;
import java.util.logging.Level;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.resource.spi.work.Work;
import javax.resource.spi.work.WorkManager;
import javax.rmi.PortableRemoteObject;

/**
 * Work item that serves OpenDTP requests in a loop on one thread. Each receive call hands back the
 * reply built for the previous request and returns the next request.
 */
public class DtpInboundWorkDirect implements Work 
{
    /**
     * These are octal char escapes, so the codes are 6, 11, 12 and 17. On failure one of them is
     * written to byte 0 of the reply buffer.
     */
    private static final byte TPENOENT_ERROR_CODE        ='\6';
    private static final byte TPESVCFAIL_ERROR_CODE      ='\13';
    private static final byte TPESYSTEM_ERROR_CODE       ='\14';
    private static final byte TPEITYPE_ERROR_CODE        ='\21';
	private static final String className = "DtpInboundWorkDirect";
    /**
     * One instance is reused for every request this thread handles, so its data record and service
     * name are overwritten each time.
     */
    private final DtpMsgSpec mSpec = new DtpMsgSpec();

	private DtpResourceAdapter ra;
	private WorkManager workManager;
	private byte[] buffer;
	private int ThreadNum;
	
	public DtpInboundWorkDirect(DtpResourceAdapter ra, int ThreadNum) throws IOException 
	{
		this.ra = ra;
		this.ThreadNum = ThreadNum;
	}

	// Work Interface Methods ...
	public void run() 
	{
        // Runs until a one-byte 'b' or 'c' buffer arrives while the adapter run state is 3 or 0.
        // release() does not stop it.
        String viewType = null;
        // Bytes 0-7 of the request header, echoed back as bytes 0-7 of the reply header.
        byte[] msgNumber = new byte[8];
        String viewSubType = null;
        boolean bufferTrace = false;
        
        ByteBuffer byteBuf = null;
        String message = null;
        int count = 0;
        boolean isTran = false;
        // Overwritten from header byte 8 on every request that passes the length check.
        int viewSub = 3;
        DtpResourceWarning	 warnings = new DtpResourceWarning();
		
		String methodName = "run";

		ra.traceFiner(className, methodName, "Entering method");
		
        DtpInboundService service = null;
		int bufferLength = 0;

		ra.traceFiner(className, "run", ("Entered Inbound OpenDTP Direct run.  Thread Number " + ThreadNum + " started."));
		
		// events are active, loop forever
		byte[] input = new byte[1];
		// The first receive has no previous reply, so it is given this one-byte buffer.
		buffer = input;
		while (true) // Exit from this loop happens when a one byte 'b' or 'c' buffer is received
		{
            // Whatever buffer holds here goes back as the reply. Each path below must therefore
            // leave either a built reply or an error code in byte 0 before looping.
            buffer = TransactionTP.receive_opendtp_request(buffer);
            if ((buffer.length==1) && ((buffer[0] == 'b') || (buffer[0] == 'c')))
            {
            	// Keep waiting while the adapter is in any state other than TERMINATING or TERMINATED, then terminate
            	if ((ra.getRunState() != RaRunState.TERMINATING) && (ra.getRunState() != RaRunState.TERMINATED))
            	{
            		try { Thread.sleep(3000); } // Sleep for 3 seconds before polling again
            		catch (java.lang.InterruptedException ie) { ra.logInfo(className, methodName, "Interrupted Exception caught and ignored on thread number " + ThreadNum); }
            		// The termination buffer is passed back unchanged on the next receive.
            		continue;
            	}
            	break;
            }
			ra.traceFinest(className, methodName, "Executing on thread number "+ThreadNum);
                
			service             = null;
			viewSubType         = null;
			viewType		    = null;
			isTran              = false;

			// Request layout: bytes 0-7 message number, 8 view type code, 9 transaction flag,
			// 16-31 view subtype, 32-63 service name, and the data from byte 64 on.
			if (buffer.length < 64) // the 64 byte header must be present
			{
				message = "Invalid buffer length " + buffer.length;
				ra.logWarning(className, methodName, message);
				// A zero-length buffer has no byte 0 to hold the error code, so a one-byte buffer
				// replaces it.
				if (buffer.length == 0)
				{
					buffer = new byte[1];
				}
				buffer[0] = TPESYSTEM_ERROR_CODE;
				continue;
			}
            
			// A nonzero flag imports the caller's transaction. Every reply path below then
			// suspends it again before the next receive.
			int transByte = buffer[9];
			if (transByte != 0) 
			{
		        isTran = true;
				TransactionTP.import_txn_xatmi_to_ejb(buffer);
			}

			ra.traceBuffer(className, "run", bufferTrace, ("TRACE INPUT BUFFER - "+ StringUtil.dumpBytesToString(buffer)));

			bufferLength = buffer.length;
            // Length is at least 64 here, so a header-only request gives an empty data buffer.
            // Example: a 164-byte request gives 100 data bytes.
            byteBuf = ByteBuffer.allocate(bufferLength - 64); // a 64 byte header will be stripped off

			String svcName;
			try 
			{
				System.arraycopy(buffer,  0, msgNumber, 0, msgNumber.length);
				// Both text fields use the platform default charset. Each ends at the first NUL,
				// or runs the full field width when no NUL is present.
				String svcNameString = new String(buffer, 32, 32);
				int index = svcNameString.indexOf((char)0x0);
				if (index == -1)
				{
					index = svcNameString.length();
				}
				svcNameString = svcNameString.substring(0, index);
				viewSubType = new String(buffer, 16, 16);
				index = viewSubType.indexOf((char)0x0);
				if (index == -1)
				{
					index = viewSubType.length();
				}
				viewSubType = viewSubType.substring(0, index);				
				// This is a signed byte. Only 0, 1 and 2 pass the switch below; anything else is
				// answered with TPEITYPE.
				viewSub = buffer[8];
				byteBuf.put(buffer, 64, (buffer.length - 64));
				svcName = svcNameString;

			} 
			catch (java.lang.NullPointerException ex) 
			{
				buffer[0] = TPESYSTEM_ERROR_CODE;
			    message = "NullPointerException getting buffer contents";
				System.out.println(message);
		        ra.logWarning(className, methodName, message);
		        if (isTran) TransactionTP.txn_xatmi_to_ejb_suspend();
				continue;
			}
			
			switch (viewSub)
			{
				case 0:
					viewType = "X_OCTET";
					break;
				case 1:
					viewType = "X_C_TYPE";
					break;
				case 2:
					viewType = "X_COMMON";
					break;
				default:
					buffer[0] = TPEITYPE_ERROR_CODE;
					message = "Invalid viewtype error";
					System.out.println(message);
			        ra.logWarning(className, methodName, message);
					if (isTran) TransactionTP.txn_xatmi_to_ejb_suspend();
					continue;
			}
                                        
            // Lookup the EJB for this service ...
            
            // Lookup the EJB, first see if we have it cached -- we won't have it cached the first time we call a certain service.
            Object ejbRef;
            // The cache is shared by all worker threads and the lock is held only for get, put and
            // remove. Two threads can therefore look up the same name at once, and the later put
            // wins.
            synchronized (ra.serviceEjbCache) 
            {
                ejbRef = ra.serviceEjbCache.get(svcName);
            }
            
            // If we found it cached, then just convert it to either an EJB 2.1 Home or EJB 3.0 business interface in ejbRefToService
            if (ejbRef != null) 
            {
                if (ra.checkTraceLevel(Level.FINER)) 
                {
                    ra.traceFiner(className, "run", "Cached EJB reference found for service " + svcName);
                    
                }
                try 
                {
                    // The cache holds the Home or business reference, not the service, so a Home
                    // is asked for a new service on every request.
                    service = ejbRefToService(ejbRef);
                } 
                catch (Exception e) 
                {
                    // The cached entry can no longer be used; drop it and look the EJB up again below
                    service = null;
                    synchronized (ra.serviceEjbCache) 
                    {
                        ra.serviceEjbCache.remove(svcName);
                    }
                }
            }

            try 
            {
                // Only try to find the ejb if we haven't already found it in the cache in the block above
                if (service == null) 
                {
                    // Several attempts: first the WAS JNDI name for EJB 2.x, then the plain EJB name, then the Java EE 6 global
                    // JNDI names for the endpoint and service interfaces.
                    String jndiNames[] = { "ejb/" + svcName, svcName, "java:global/_dtpra/" + svcName + "!com.fenrenix.dtp.inbound.DtpInboundEndpoint",
                                          "java:global/_dtpra/_dtpra/" + svcName + "!com.fenrenix.dtp.inbound.DtpInboundEndpoint", 
                                          "java:global/_dtpra/" + svcName + "!com.fenrenix.dtp.inbound.DtpInboundService",
                                          "java:global/_dtpra/_dtpra/" + svcName + "!com.fenrenix.dtp.inbound.DtpInboundService" };
                    
                    Context initContext = new InitialContext();
                    for (int i = 0; i < jndiNames.length; i++) 
                    {
                        try 
                        {
                            if (ra.checkTraceLevel(Level.FINER)) 
                            {
                                ra.traceFiner(className, "run", "Doing JNDI lookup for " + jndiNames[i]);
                            }
                            
                            ejbRef = initContext.lookup(jndiNames[i]);
                        } 
                        catch (NamingException e) 
                        {
                            // A name that is not bound is treated the same as a lookup that
                            // returns null.
                            ejbRef = null;
                        }
                        
                        if (ejbRef != null) 
                        {
                            // It was found -- leave the loop
                            break;
                        }
                    }
                    try 
                    {
                        initContext.close();
                    } 
                    catch (NamingException e) 
                    {
                        // The lookups are finished, so a failure to close is ignored
                    }
                    
                    if (ejbRef == null) 
                    {
        				message = StringUtil.getMessage("GEN_INVOKE_BADJNDI",svcName);
        				ra.logSevere(className, "run", message);
						buffer[0] = TPENOENT_ERROR_CODE;
						if (isTran) TransactionTP.txn_xatmi_to_ejb_suspend();
        				continue;
                    }
                    
                    // Verify the EJB by converting it, then cache the reference
                    service = ejbRefToService(ejbRef);

                    // Only a reference that converted without an exception is cached. A failed
                    // conversion goes to the catches below and is answered with TPESYSTEM.
                    synchronized (ra.serviceEjbCache) 
                    {
                        ra.serviceEjbCache.put(svcName, ejbRef);
                    }
                }

				Vector recordLayoutList = service.getRecordLayoutList();			
				// If no layout matches the request's view type and subtype, the request is
				// answered with TPESYSTEM.
				DtpRecord inRecord = findMatchingRecord(recordLayoutList, viewType, viewSubType);
				if (inRecord == null)
				{
    				message = StringUtil.getMessage("GEN_INVOKE_REC_NOT_FOUND", svcName, viewType, String.valueOf(viewSubType));
    				ra.logSevere(className, "run", message);
					buffer[0] = TPESYSTEM_ERROR_CODE;
					if (isTran) TransactionTP.txn_xatmi_to_ejb_suspend();
    				continue;
				}

                // insertToJava reads the data from position 0. Rewinding afterwards leaves the
                // buffer at the start again.
                byteBuf.position(0);
                inRecord.insertToJava(byteBuf, ra, viewType, warnings, bufferTrace);
                byteBuf.position(0);
                mSpec.setDataRecord(inRecord);
				
				ra.traceFiner(className, methodName, "Record is found; calling dtpSvcStart for "+svcName);

				mSpec.setServiceName(svcName);				
				DtpRecord testRec = (DtpRecord) mSpec.getDataRecord();
				DtpMsgSpec rmSpec = service.dtpSvcStart(mSpec);
				
				ra.traceFiner(className, methodName, "Returned from EJB successfully; building return data...");				

				if (rmSpec == null) 
				{
					// The service is probably a "void" or does not define a return, will not specify anything
					ra.traceFiner(className, methodName, "No return specified from EJB...");					
					rmSpec = new DtpMsgSpec();
				} 

				// buffer to return back to XATMI
				byte outViewType;
				DtpRecord outRecord = (DtpRecord) rmSpec.getDataRecord();				
				int dataLen;
				
				// When no record is returned, the reply is the 32-byte header alone, with view
				// type 0 and no subtype.
				if (outRecord == null) 
				{
					dataLen = 0;
					outViewType = 0;
					byteBuf = null;
					viewSubType = null;
				}
				else
				{
					// The data buffer is sized from the record's TP length, and exactly that many
					// bytes are copied into the reply below.
					dataLen = outRecord.getTpLen();
					byteBuf = ByteBuffer.allocate(dataLen);
					outRecord.toByteArray(byteBuf, ra, warnings, bufferTrace);
										
					viewType = outRecord.getViewType();
					if ("X_OCTET".equals(viewType))
						outViewType = 0;
					else if ("X_C_TYPE".equals(viewType))
						outViewType = 1;
					else if ("X_COMMON".equals(viewType))
						outViewType = 2;
					else 
					{
						buffer[0] = TPEITYPE_ERROR_CODE;
						if (isTran) TransactionTP.txn_xatmi_to_ejb_suspend();
						continue;
					}
					viewSubType = outRecord.getViewSubType();
				}
				
				// 32 byte header ahead of the returned data
				ByteBuffer outBufHeader = ByteBuffer.allocateDirect(32);
				outBufHeader.put(msgNumber);
				outBufHeader.put(outViewType);
				if (viewSubType != null) 
				{
					ra.traceBuffer(className, "run", bufferTrace, ("TRACE SUBTYPE BYTE ARRAY - "+ StringUtil.dumpBytesToString(viewSubType.getBytes())));					
					// Reply header: bytes 0-7 message number, 8 view type, 12 on subtype, 28-31
					// user return code. Unwritten bytes stay zero because a new buffer is
					// zero-filled.
					outBufHeader.position(12);
					outBufHeader.put(viewSubType.getBytes(), 0, viewSubType.length()); 
				}
				outBufHeader.position(28);
				// putInt uses the buffer's default big-endian byte order.
				outBufHeader.putInt(rmSpec.getTpurcode());
				
				// FLAG_DONE_FAILURE marks a service failure. The error code replaces the first byte of the
				// echoed message number, and the user return code is kept.
				if (rmSpec.getFlag() == DtpMsgConstants.FLAG_DONE_FAILURE) 
				{
					outBufHeader.position(0);
					outBufHeader.put(TPESVCFAIL_ERROR_CODE);
				} 
				
				// Example: 100 data bytes give a 132-byte reply.
				buffer = new byte[dataLen + 32];
				outBufHeader.position(0);
				outBufHeader.get(buffer, 0, 32);
				if (byteBuf != null) 
				{
					byteBuf.position(0);				
					byteBuf.get (buffer, 32, dataLen);
				}
					
				ra.traceBuffer(className, "run", bufferTrace, ("TRACE OUTPUT BUFFER - "+ StringUtil.dumpBytesToString(buffer)));
				if (isTran) TransactionTP.txn_xatmi_to_ejb_suspend();
			}
            catch (ClassCastException e)
            {
                // Both catches answer with TPESYSTEM. The message text is built, but only the
                // exception itself is logged.
                ra.logSevere(className, methodName, "GEN_CATCHING_EX", e);
				message = StringUtil.getMessage("GEN_INVOKE_NOHOME", svcName);
				buffer[0] = TPESYSTEM_ERROR_CODE;
				if (isTran) TransactionTP.txn_xatmi_to_ejb_suspend();
            }
			catch (Exception e)  
			{
                ra.logSevere(className, methodName, "GEN_CATCHING_EX", e);
				message = StringUtil.getMessage("GEN_INVOKE_EXCEPT", svcName, String.valueOf(e.getMessage()));
				buffer[0] = TPESYSTEM_ERROR_CODE;
				if (isTran) TransactionTP.txn_xatmi_to_ejb_suspend();
			}
		}
	}
	
	/**
	 * Nothing to release here; the receive loop in run ends only on a termination buffer.
	 */
	public void release() 
	{
	}

    // Expects ejbRef to be either an EJB 2.1 Home or an EJB 3.0 Business interface
    private DtpInboundService ejbRefToService(Object ejbRef) throws CreateException, RemoteException 
    {
        // Tries the reference as an EJB 2.1 Home first. Any failure there, in narrow or in create,
        // falls back to a plain cast, which throws ClassCastException if the reference is neither
        // kind.
        String methodName = "ejbRefToService";
        DtpInboundService service;
        
        try 
        {
            // Try to convert this to an EJB2.1 HOME
            ra.traceFine(className, methodName, "Trying Remote Home (EJB 2.1)...");
            DtpInboundEndpointHome remoteHome = (DtpInboundEndpointHome) PortableRemoteObject.narrow(ejbRef, DtpInboundEndpointHome.class);
            service = remoteHome.create();
        } 
        catch (Exception e) 
        {
            ra.traceFinest(className, methodName, "Catching exception:", e);
            ra.traceFine(className, methodName, "Trying Remote Business interface (EJB 3.0)...");
            // Apparently this is actually an EJB 3.0 business interface
            service = (DtpInboundService) ejbRef;
        }
        
        return service;
    }
	
    // Looks through the list for a matching record.  For most datatypes we don't need to check the subtype
    private DtpRecord findMatchingRecord(Vector recordLayoutList, String viewType, String viewSubType) 
    {
        // Returns the first non-null layout in list order whose view type equals the request's.
        // For X_OCTET, CARRAY, STRING and XML the subtype is ignored; for other types it must be
        // equal, so a null subtype matches only those four. Returns null when nothing matches.
        String methodName = "findMatchingRecord";
        for (int k = 0; k < recordLayoutList.size(); k++) 
        {
            DtpRecord rec = (DtpRecord) recordLayoutList.elementAt(k);
            if (rec != null) 
            {
                String ejbViewType = rec.getViewType();
                if (ra.checkTraceLevel(Level.FINEST)) 
                {
                    ra.traceFinest(className, methodName, "EJB record name: " + rec.getRecordName() + StringUtil.lineSeparator + 
                                   "  EJB viewType = " + ejbViewType + StringUtil.lineSeparator +
                                   "  EJB viewSubType = " + String.valueOf(rec.getViewSubType()));
                }
                if (viewType.equals(ejbViewType) &&
                    (ejbViewType.equals("X_OCTET") || ejbViewType.equals("CARRAY") || ejbViewType.equals("STRING") || ejbViewType.equals("XML") ||
                     (viewSubType != null && viewSubType.equals(rec.getViewSubType())))) 
                {
                    return rec;
                }
            }
        }
        
        return null;
    }
}
