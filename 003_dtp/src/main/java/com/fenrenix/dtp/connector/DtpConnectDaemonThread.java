package com.fenrenix.dtp.connector;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.logging.Level;

/**
 * The DtpConnectDaemonThread class is a thread that makes an outbound
 * socket connection for an MCI, performs the handshaking, sends the
 * connect buffer and then hands the connection to MIO.
 */
public class DtpConnectDaemonThread extends DtpDaemonThread {

    /** Class name used for tracing and logging */
    private final static String className = "DtpConnectDaemonThread";


    /* private instance fields */

    /** The DtpMci object */
    private final DtpMci mci;

    /** Constructor used by the DtpMioThread (only)  */
    public DtpConnectDaemonThread(DtpMci mci, DtpResourceAdapter ra) {
		// The thread name is built from mci before super runs, so a null mci throws
		// NullPointerException here.
		super("CON-"+mci.getCurrentServerName(), ra);
	      
	    // Initialize the item
	    this.mci = mci;
    }

    /**
     * This method makes the outbound socket connection, performs the
     * handshaking, writes the connect send buffer and enqueues a
     * ASSOC_REQ_SENT item to MIO. On failure the connection is cleaned up.
     */
    public final void run() {

   	    // The following fields are set to true to introduce an exception
   	    // for the specific test case indicated by the name of the flag.
   	    // These flags are used only for testing purposes. All flags are
   	    // set to false for deployment.
   	    boolean injectOpenException = false;
   	    boolean injectSocketOptionsException = false;
   	    boolean injectWriteException = false;
   	    boolean injectConfigureBlockingException = false;
    	
  	    String methodName = "run";   	
        
        if (ra.checkTraceLevel(Level.FINER))
        	ra.traceFiner(className, methodName, "Entering ("+mci+")");

    	// Local variables to minimize use of 'synchronized' statements 
    	String DNSName = null;
    	int portNumber;
    	    	    	
    	// Name and port are read together under the mci lock so that they describe the same
    	// server. The DNS lookup below runs outside the lock.
    	synchronized(mci) {
    		 DNSName = mci.getCurrentServerName();
    		 portNumber = mci.getCurrentPortNumber();
    	}
    	// Resolve the DNS name.  If this fails, return memory allocated in
        // MCI and clean up the connection.

        InetAddress inetAddress = DtpDnsDaemonThread.resolveDnsName(DNSName, ra);
        // No channel exists yet, so cleanup is passed null rather than a ChannelIO.
        if (inetAddress == null){
    		mci.freeConnectSendBuf();
            mci.cleanUpConnection(null);
    		if (ra != null)
    			ra.traceFiner(className, methodName, "Exiting method");
            return;
        } // InetAddress not found
        
        // Now that we have the ip address and the port number, make a 
        // SocketAddress.
        InetSocketAddress socketAddress = new InetSocketAddress(inetAddress, portNumber);
    			
    	SocketChannel socketChannel = null;
    	ChannelIO channelIo = null;
    	
    	// The mci object is locked to ensure that the proposed outbound
    	// socket channel does not clash with an inbound socket channel.
    	synchronized (mci) {
    		// If there is already an inbound socket channel, then
    		// we can't make an outbound connection.
    		if (mci.getChannelIo() != null || mci.getMciState() != MciState.CONNECTING) {
    			//Return allocated memory 
    			mci.freeConnectSendBuf();
        		// The outbound attempt is also dropped when the MCI state is anything other than
        		// CONNECTING, not only when an inbound channel is present.
        		if (ra != null)
        		  ra.traceFiner(className, methodName, "There is an inbound connect with higher priority."+
      			    		  	"  Outbound connect will be discarded for "+mci);

               	ra.traceFiner(className, methodName, "Exiting method");
                
      			return;
    		}    		
	
	        // Open a socket channel.  If exception occurs trying to open,
		    // return allocated memory in MCI and clean up the connection.
		
	        try {
			    // Opening the channel and installing it on mci stay inside the same lock as the
			    // check above. This way an inbound channel cannot be set between the check and
			    // setChannelIo.
			    socketChannel = SocketChannel.open();
			    // If Intended testing exception is occurred then throw Exception.
		        if(injectOpenException){
				   throw new IOException("SocketChannel.open test exception"); 	
		        	
		        }			    
		
				// create ChannelIO object		
	            channelIo = ra.createChannelIO(socketChannel, true, DNSName, portNumber);
			}
		    catch (Exception e) {
		    	String errString = e.getMessage();
                if (errString == null) errString ="unknown error";
		    	mci.freeConnectSendBuf();
		    	// Nothing has been recorded on mci yet, so the channel type goes back to INVALID and
		    	// cleanup gets null.
		    	mci.setSocketChannelType(SocketChannelType.INVALID);
                ra.logSevere(className, methodName, "CON_OPEN_FAILED", errString);
                if (socketChannel != null) {
                    try {
                        socketChannel.close();
                    } catch (IOException ce) {
                        // ignore close failure
                    }
                }

            	// Could not open channel, so clean up data
                mci.cleanUpConnection(null);

        		if (ra != null)
        			ra.traceFiner(className, methodName, "Exiting method");
				return; 
			}		
		
		    // Save the ChannelIO object for this connection.
	        mci.setChannelIo(channelIo);
		
		    // Save the ChannelIO object in outboundChannelIo.  We need
		    // to do it now, in case we get an exception trying to finish
		    // setting up the connection.
	        mci.setOutboundChannelIo(channelIo);
		  
		    // Identify the current socket channel as "outbound"
	        mci.setSocketChannelType(SocketChannelType.OUTBOUND);

		    // Set the socket options.  If this fails, the channel is
	        // cleaned up by the cleanUpConnection method.
	        try {
  	        	// From here on, every failure passes getOutboundChannelIo() to cleanup, which is
  	        	// why that field is set before this step.
  	        	DtpMioThread.setSocketOptions(socketChannel.socket(), ra);
	        	
			    // Set this channel to "blocking mode", so that the connect
			    // and the handshaking complete synchronously.
	        	socketChannel.configureBlocking(true);
			    // If Intended testing exception is occurred then throw Exception.
		        if(injectSocketOptionsException){
  				   throw new IOException("setSocketOptions test exception"); 	
		        }

		    }
	        catch (Exception e) {
	        	String errString = e.getMessage();
                if (errString == null) errString ="unknown error";
		    	mci.freeConnectSendBuf();
                ra.logSevere(className, methodName, "CON_SET_OPTS_FAILED", errString);
                mci.cleanUpConnection(mci.getOutboundChannelIo());
				
        		if (ra != null)
        			ra.traceFiner(className, methodName, "Exiting method");
				return; 

			}
    	 } //sync on mci
    	
        ra.traceFine(className, methodName, "Sending socket connect to address "+
            		socketAddress+" for "+mci);

	    // Make TCP/IP level connection to the socket port.  If
	    // failure, return allocated memory in MCI and clean up the connection.
	    try{
		    // The channel is in blocking mode, so connect returns only once the connection is
		    // established, or it throws. It runs outside the mci lock, so the lock is not held
		    // while waiting on the network.
		    socketChannel.connect(socketAddress);
	    }
	    catch (Exception e) {
	    	String errString = e.getMessage();
            if (errString == null) errString ="unknown error";
	    	mci.freeConnectSendBuf();
            ra.logSevere(className, methodName, "CON_CONNECT_FAILED",
            		new Object[] {socketAddress, errString});
			
            mci.cleanUpConnection(mci.getOutboundChannelIo());
			
        	if (ra != null)
        		ra.traceFiner(className, methodName, "Exiting method");
			return; 
	    }
	    
	    // The connection was made, so handshake with the remote destination.
	    ra.traceFine(className, methodName,
          "Performing handshaking for connection to address " + socketAddress +
          " for " + mci);

	   	// The loop ends only when doHandshake returns true or throws. There is no count limit or
	   	// timeout here.
	   	try {
	   		// Repeat until the handshaking completes.
	   		while (!channelIo.doHandshake()) {}
	   	}
	   	catch (Exception e) {
	   		String errString = e.getMessage();
	   	    if (errString == null) errString ="unknown error";
	   	    mci.freeConnectSendBuf();
	   	    ra.logSevere(className, methodName, "CON_HANDSHAKE_FAILED", 
	   	            new Object[] {socketAddress, errString});
	   	    
	   	 	// The second log records the exception itself, in addition to the message logged
	   	 	// above.
	   	 	ra.logSevere(className, methodName, "GEN_CATCHING_EX", e);
	   	 
			mci.cleanUpConnection(mci.getOutboundChannelIo());
			
			if (ra != null)
				ra.traceFiner(className,methodName, "Exiting method");
			return; 
	   	}
        
	    // Send the connect buffer to the peer. 
	    try{
	    	// The channel is still blocking here, so the write finishes before the switch to
	    	// non-blocking mode.
	    	channelIo.write(mci.getConnectSendBuf());
	    	
	    	// If Intended testing exception is occurred then throw Exception.
	        if(injectWriteException){
			   throw new IOException("channelIo.write test exception"); 
	        	
	        }
	    }
	   	catch (Exception e) {
	   		String errString = e.getMessage();
	   	    if (errString == null) errString ="unknown error";
	   	    mci.freeConnectSendBuf();
	   	    ra.logSevere(className, methodName, "CON_ASSOC_WRITE_FAILED", 
	   	    	new Object[] {socketAddress, errString});
	   	    
			mci.cleanUpConnection(mci.getOutboundChannelIo());
			
			if (ra != null)
				ra.traceFiner(className,methodName, "Exiting method");
			return; 
	   	}
	   	
	   	// The buffer is released once it has been sent. The failure path below calls
	   	// freeConnectSendBuf again, so that method has to accept a second call.
	   	mci.freeConnectSendBuf();

	    // MIO receives the channel only in non-blocking mode. If that switch fails, the connection
	    // is cleaned up and never handed over.
	    try{
	   	   	// Set the channel to non-blocking mode
	   		socketChannel.configureBlocking(false);
	   		
			// If Intended testing exception is occurred then throw Exception.
		    if(injectConfigureBlockingException){
				   throw new IOException("channelIo.configureBlocking test exception"); 	

		    }
	   		
	    }
	    catch (Exception e) {
	    	String errString = e.getMessage();
	        if (errString == null) errString ="unknown error";
	    	mci.freeConnectSendBuf();
	        ra.logSevere(className, methodName, "CON_SET_OPTS_FAILED", errString);
	    	
	    	mci.cleanUpConnection(mci.getOutboundChannelIo());
					    	
	        if (ra != null)
	        	ra.traceFiner(className, methodName, "Exiting method");
	    	return;
	    }


	    // Hand the connected channel to MIO.
	    ra.enqueueToMio(DtpMioThreadQueueItem.ASSOC_REQ_SENT, mci, null);
		// ASSOC_REQ_SENT is enqueued only after connect, handshake, write and the non-blocking switch
		// have all succeeded.
		if (ra != null)
			ra.traceFiner(className, methodName, "Exiting method");
	    return;
	}   
}
