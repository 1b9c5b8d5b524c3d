package com.fenrenix.dtp.connector;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

/**
 * The Mio thread is the thread that does all of the I/O.  It is the only thread that uses the internal 
 * selector, and only this thread is allowed to use the socket channels within an MCI.  The "DTPMIO" thread 
 * follows the "reactor" I/O pattern.
 *
 */
public class DtpMioThread
  extends DtpThread
{
  private static final String  className = "DtpMioThread";
  private static final String  THREAD_NAME = "DTPMIO";
  private static final int     INITIALIZATION_TIMEOUT = 30;  // in seconds
  private static final int     TERMINATION_TIMEOUT = 30;     // in seconds
  private static final int     INIT_HISTORY_SIZE = 0;
  private static final int     MAIN_HISTORY_SIZE = 200;


  // *****************************************************************************************************************
  // ****************  CONSTRUCTOR AND PROTECTED METHODS
  // *****************************************************************************************************************
  /**
   ** Instantiates a new <code>DtpMioThread</code> object with the given parameters.
   */
  protected DtpMioThread(DtpResourceAdapter ra,
                         DtpThread   parent)
    throws  IOException     
  {
    super(THREAD_NAME, INITIALIZATION_TIMEOUT, TERMINATION_TIMEOUT, ra, parent, INIT_HISTORY_SIZE, MAIN_HISTORY_SIZE);
    return;
  } // constructor



  /**
   ** INITIALIZE: 
   **
   ** Perform all the initialization for the Mio thread.  This consists of opening the listener sockets if the
   ** resource adapter is configured to be a server, and creating all of the MCI objects.
   */
  protected boolean initialize()
    throws  Exception
  {
    String methodName = "initialize";

    // Set up all of my listener ports.  If we are not configured to be a server, then the depth of the server name 
    // array will be zero and we will not enter this loop; no listening sockets are needed.
    String[] localServerNames = ra.getLocalServerName_array();
    // A null or empty name array means the adapter is not a server and no listener is opened.
    if (localServerNames != null  &&  localServerNames.length > 0)
    {
      // If we get here, then we need at least one listening port 
      int[] localPortNumbers       = ra.getLocalPortNumber_array();
      int   receiveBufferSize      = ra.getTcpSocketsReceiveBufSize_int();
      assert localServerNames.length == localPortNumbers.length : "localServerNames.length != localPortNumbers.length"; 
      
      // A termination request stops opening listeners, but the method still goes on to create the
      // MCIs and return true.
      for (int i = 0;  i < localServerNames.length  &&  !isTerminating();  i++)
      {
        InetAddress       localInetAddress        = DtpDnsDaemonThread.resolveDnsNameInNewThread(localServerNames[i]);
        // If a name does not resolve, listeners opened for earlier entries stay registered.
        if (localInetAddress == null)
          return false;                         // the name could not be resolved; bail out
        InetSocketAddress localInetSocketAddress  = new InetSocketAddress(localInetAddress, localPortNumbers[i]);
        
        // Open the non-blocking listener socket
       ServerSocketChannel listenerSocketChannel = ServerSocketChannel.open();
        // The channel must be non-blocking before register(), otherwise register() throws
        // IllegalBlockingModeException.
        listenerSocketChannel.configureBlocking(false);    
        ServerSocket listenerSocket       = listenerSocketChannel.socket();
        // SO_REUSEADDR is set before bind. It is skipped on Windows, where the option also lets
        // another socket bind the same port.
        if (!StringUtil.isWindowsSystem())
          listenerSocket.setReuseAddress(true);

        // Set the receive buffer size on the socket before it is bound
        if (receiveBufferSize > 0)
          listenerSocket.setReceiveBufferSize(receiveBufferSize);

        // Bind the ServerSocket to the socket address
        try
        {
          listenerSocket.bind(localInetSocketAddress, ra.getTcpSocketsListenQueueDepth_int());
        }
        catch (Exception ex)
        {
           // The bind error is rethrown as a new exception whose message holds the address and the
           // original message, or an empty string when that message is null.
           String message = StringUtil.getMessage("CON_BIND_FAILED", localInetSocketAddress, 
                                                  (ex.getMessage() == null ? "" : ex.getMessage()) );
          try { listenerSocketChannel.close(); } catch (IOException ex2) { /* ignore */ }
          throw new Exception(message);
        }

        // If the bind was successful then register it with my selector 
        listenerSocketChannel.register(mainSelector, SelectionKey.OP_ACCEPT);
        ra.logInfo(className, methodName, "CON_LISTENING", localInetSocketAddress);
      } // for (int i...)
    } // if (localServerNames != null  &&  localServerNames.length > 0)

    // Now create the MCI objects with my selector
    ra.createMci(mainSelector);
    return true;
  } // initialize
  


  /**
   ** MAIN LOOP: 
   **
   ** Wait on the selector for network events and process them, then process all of the requests queued 
   ** to this thread by the other DTP threads.  A shutdown item in the queue stops the processing of the queue.
   */
  protected void main()
  {
    while (!isTerminating())
    {
      // Block until something happens on one of the sockets.  
      int numSelectedKeys = 0;
      // On IOException the count stays 0, so the pass skips the network events but still drains
      // the queue. select() returns only when a key is ready or the selector is woken, so queued
      // items wait for one of those.
      try { numSelectedKeys = mainSelector.select(); } catch (IOException ex) { /* treated as no keys selected */ }

      // If selector was told to wake up, then handle that appropriately
      if (isTerminating())
        break;

      // If any keys were selected, then process the network events for them
      if (numSelectedKeys > 0)
        processNetworkEvents();

      // Now get all entries from our queue and process them
      DtpThreadQueueItem item;
      while ( (item = dequeueMain()) != null )
      {
        // A shutdown item ends only this drain loop; items queued after it are left in the queue.
        // The outer loop ends only when isTerminating() reports true.
        if (item.functionCode == 1)           // shutdown request
          break;
        this.processOutputItem((DtpMioThreadQueueItem) item);
      }
    } // while (!isTerminating())

    return;
  } // main



  /**
   ** This is the DtpMioThread's network event processing loop.  This is called by the "DTPMIO" thread whenever 
   ** something happens on the selector (ie: the event processing for any MCI, new inbound connection, or 
   ** listening socket).
   */
  private void processNetworkEvents()
  {
    String methodName = "processNetworkEvents";

    Set            selectedKeys       = mainSelector.selectedKeys();
    SelectionKey   selectedKey;
    Iterator       selectionIterator  = selectedKeys.iterator();

    // Process all of the selection keys in the key set, and remove each one as it is processed.  Remember that
    // there is only one selection key for each channel, so one channel can simultaneously be readable, 
    // acceptable, writable, etc...we have to be alert for those cases.
    while (selectionIterator.hasNext())
    {
      selectedKey = (SelectionKey)selectionIterator.next();
      // The selector never removes keys from the selected set by itself. Without this remove, the
      // key would still be in the set after the next select() and would be handled again with no
      // new event.
      selectionIterator.remove();

      // If key is invalid, then the channel was closed; nothing to do 
      if (!selectedKey.isValid())
        continue;

      Object attachment = selectedKey.attachment();

      // If this selection key is registered for OP_ACCEPT, then handle that key appropriately.
      if (selectedKey.isAcceptable())
      {
        try
        {
          this.processRcvConnect((ServerSocketChannel)selectedKey.channel());
        }
        catch (Exception ex)
        {
          ra.logSevere(className, methodName, "GEN_CATCHING_EX", ex);
        }
        continue;
      }

      // If this is a NewInboundConnection object, then this connection has not yet been associated with an MCI 
      if (attachment instanceof NewInboundConnection)
      {
        // A socket still waiting for its association request has only OP_READ interest, so the
        // writable checks below are skipped for it.
        this.processRcvAssocReq((NewInboundConnection)attachment);
        continue;
      }

      // If we get to this point, then the attachment had better be an MCI
      DtpMci mci = (DtpMci)attachment;

      // Since the key can be both readable and writable at the same time, note that these ifs do NOT
      // form an if...elseif block.
      if (selectedKey.isReadable())
      {
        // State 0 is ignored without a log entry, and states 1 to 4 all read data. For any other
        // state the data is left unread, so the selector reports the key again on the next
        // select().
        switch(mci.getSocketChannelState())
        {
          case 0 :
            break;
          case 1 :
          case 2 :
          case 3 :
          case 4 :
            mci.processRcvDataMsgs();
            break;
          default :
            ra.logSevere(className, methodName, "INTERNAL ERROR: unexpected readable state " + 
                         SocketChannelState.toString(mci.getSocketChannelState()) +
                         " for " +
                         mci);
            break;
        } // switch(state)
        
      } // if (selectedKey.isReadable)


      // If the MCI was closed as a result of the read processing, then don't bother looking to see if anything is 
      // writeable
      if (!selectedKey.isValid())
        continue;
      
      // isWritable() throws CancelledKeyException on a key cancelled during the read processing
      // above, so the validity check just before this must stay between the two blocks.
      if (selectedKey.isWritable())
      {
        switch(mci.getSocketChannelState())
        {
          case 0 :
            break;

          case 4 :
            mci.processSndDataMsgs();
            break;

          case 5 :
            mci.processSndAbortReq();
            break;

          case 6 :  
            mci.processSndAssocRsp();
            break;

          case 7 :  
            mci.processSndSecurityRsp();
            break;

          case 8 :  
            mci.processSndSecurityOk();
            break;

          default :
            ra.logSevere(className, methodName, "INTERNAL ERROR: unexpected writable state " + 
                         SocketChannelState.toString(mci.getSocketChannelState()) +
                         " for " +
                         mci);
            break;
        } // switch(state)
        
      } // if (selectedKey.isWritable)
      
    } // while (selectionIterator.hasNext())

    return;
  } // processNetworkEvents



  /**
   ** Sets the socket options on the supplied socket from the resource adapter configuration.
   */
  protected static void setSocketOptions(Socket socket, DtpResourceAdapter ra)
    throws  IOException
  {
    // Buffer sizes of 0 or less leave the platform defaults in place.
    int receiveBufferSize = ra.getTcpSocketsReceiveBufSize_int();
    int sendBufferSize    = ra.getTcpSocketsSendBufSize_int();

    if (receiveBufferSize > 0)
      socket.setReceiveBufferSize(receiveBufferSize);
    
    if (sendBufferSize > 0)
      socket.setSendBufferSize(sendBufferSize);
    
    // Always set keepAlive to false
    socket.setKeepAlive(false);
    
    // 0 turns SO_LINGER off, a positive value turns it on for that many seconds, and a negative
    // value leaves the platform default.
    int tcpSocketsLinger = ra.getTcpSocketsLinger_int();
    if (tcpSocketsLinger == 0)
      socket.setSoLinger(false, 0);
    else if (tcpSocketsLinger > 0)
      socket.setSoLinger(true, tcpSocketsLinger);
      
    socket.setTcpNoDelay(ra.getTcpSocketsNoDelay_boolean());  // NoDelay shuts off Nagle algorithm
    return;
  } // setSocketOptions



  /**
   * Given the <code>ChannelIO</code> and <code>ByteBuffer</code>, this method sends as much data 
   * as possible.  If the send was successful, then this method returns the number of bytes in the buffer that 
   * were NOT sent; 0 means everything was sent.  -1 means that an exception occurred.
   */
  protected static int doSendFromByteBuffer(ChannelIO channelIo, ByteBuffer buf, DtpResourceAdapter ra)
  {
    String methodName = "doSendFromByteBuffer";
    if (ra.checkTraceLevel(Level.FINEST))
    {
      String traceMsg =  "Entering doSendFromByteBuffer" + StringUtil.lineSeparator;
             traceMsg += "channelIo = " + channelIo + StringUtil.lineSeparator;
             traceMsg += "buf = " + buf;
      ra.traceFinest(className, methodName, traceMsg);
    }

    int lenToWrite = buf.remaining();
    // Callers must not pass an empty buffer. The check exists only when assertions are enabled.
    assert lenToWrite > 0 : "No data left in buffer: " + buf;
    int returnValue;

    try
    {
      // Try the write
      int bytesWritten = channelIo.write(buf);
      // Returns the bytes still unsent. For example, a 1000-byte buffer with 600 written returns
      // 400 and leaves position 600 bytes further on. A return of 0 means everything was sent and
      // -1 means an exception.
      returnValue = buf.remaining();

      // If we were not able to send the entire buffer, log this fact.
      if (returnValue > 0)
        ra.traceFine(className, methodName, "partial write of message: " + bytesWritten + " bytes written, " + 
                     lenToWrite + " bytes expected.");
    }
    catch (Exception ex)   
    {
      // If exception then return -1 to indicate socket error
      ra.logSevere(className, methodName, "GEN_CATCHING_EX", ex);
      returnValue = -1;
    }

    if (ra.checkTraceLevel(Level.FINEST))
    {
      String traceMsg =  "Exiting doSendFromByteBuffer" + StringUtil.lineSeparator;
             traceMsg += "buf = " + buf + StringUtil.lineSeparator;
             traceMsg += "returnValue = " + returnValue;
      ra.traceFinest(className, methodName, traceMsg);
    }
      
    return returnValue;
  } // doSendFromByteBuffer



  /**
   * Given the <code>ChannelIO</code> and <code>ByteBuffer</code>, this method receives as 
   * much data as possible.  If the receiving was successful, then this method returns the number of bytes 
   * received into the buffer.  -1 indicates that the peer closed the connection or that an exception occurred.
   */
  protected static int doRecvIntoByteBuffer(ChannelIO channelIo, ByteBuffer buf, DtpResourceAdapter ra)
  {
    String methodName = "doRecvIntoByteBuffer";
    if (ra.checkTraceLevel(Level.FINEST))
    {
      String traceMsg =  "Entering doRecvIntoByteBuffer" + StringUtil.lineSeparator;
             traceMsg += "channelIo = " + channelIo + StringUtil.lineSeparator;
             traceMsg += "buf = " + buf;
      ra.traceFinest(className, methodName, traceMsg);
    }


    // The buffer must arrive in write mode with limit equal to capacity and some space left. These
    // asserts run only when assertions are enabled.
    assert buf.remaining() > 0 : "No space left in buffer: " + buf;
    assert buf.limit() == buf.capacity() : "buf.limit() is not equal to buf.capacity(): " + buf;
    int returnValue;

    try
    {
      // Read whatever is available into the buffer
      returnValue = channelIo.read(buf);

      // If we hit EOF then the peer closed the connection
      if (returnValue == -1)
        ra.logSevere(className, methodName, "CON_CLOSED_BY_PEER", channelIo.socket());

      // Otherwise flip the buffer to its mark so that the bytes read can be examined
      else
        MultiDecode.flipToMark(buf);
    }
    catch (Exception ex)   
    {
      // If exception then return -1 to indicate socket error
      returnValue = -1;
      ra.logSevere(className, methodName, "GEN_CATCHING_EX", ex);
    }

    if (ra.checkTraceLevel(Level.FINEST))
    {
      String traceMsg =  "Exiting doRecvIntoByteBuffer" + StringUtil.lineSeparator;
             traceMsg += "buf = " + buf + StringUtil.lineSeparator;
             traceMsg += "returnValue = " + returnValue;
      ra.traceFinest(className, methodName, traceMsg);
    }

    return returnValue;
  } // doRecvIntoByteBuffer



  /**
   * Checks whether the <code>ByteBuffer</code> contains a complete DTP message.  If it does, the decoded
   * message header is returned and the buffer is positioned just after the header.  If it doesn't, the buffer
   * is put back into "write mode" (position at the old limit, limit == capacity) and <code>null</code> is returned.
   * <P>
   * If the message type in the header is invalid, an error is logged and the connection is closed; when
   * <code>mci</code> is <code>null</code> the channel is closed directly.  This is useful for a socket that has 
   * not yet been associated with an MCI.
   *
   * @param  channelIo contains the socket to close in case of an invalid message
   * @param  mci contains the <code>DtpMci</code> object for the connection, or <code>null</code>
   * @param  buf contains the received bytes
   * @return     A <code>MsgHeaderParams</code> object for the beginning of the buffer, or <code>null</code>
   *             if the buffer does not contain a complete message.
   */
  protected static MsgHeaderParams verifyCompleteMessage(ChannelIO channelIo,
                                                         DtpMci mci, 
                                                         ByteBuffer buf, 
                                                         DtpResourceAdapter ra,
                                                         Selector mioThreadMainSelector)
  {
    String methodName = "verifyCompleteMessage";
    if (ra.checkTraceLevel(Level.FINEST))
    {
      String traceMsg =  "Entering verifyCompleteMessage" + StringUtil.lineSeparator;
             traceMsg += "channelIo = " + channelIo + StringUtil.lineSeparator;
             traceMsg += (mci == null ? "MCI<null>" : mci.toString()) + StringUtil.lineSeparator;
             traceMsg += "buf = " + buf;
      ra.traceFinest(className, methodName, traceMsg);
    }

    MsgHeaderParams msgHeaderParams = null;
    int             actualMsgLen = buf.remaining();

    // The message header is 5 bytes long
    if (actualMsgLen >= 5)
    {
      msgHeaderParams = MultiDecode.msgHeader(buf);

      // If we did not get the whole message, put the buffer back the way you found it and return nothing.  
      // For connections that have not yet been validated, the MCI object may be null.
      int expectedMsgLen = msgHeaderParams.remMsgLen + 5;
      if (actualMsgLen < expectedMsgLen)
      {
        // Go back to write mode so that the buffer is in the same state it was when we got here
        buf.position(buf.limit());
        buf.limit(buf.capacity());
        
        if (MessageType.isValid(msgHeaderParams.msgType))
        {
          ra.traceFine(className, methodName, "partial read of message type " + 
                       MessageType.toString(msgHeaderParams.msgType) + " for " + 
                       (mci == null ? "<null>" : mci.toString()) +
                       "; " + actualMsgLen + " bytes read; " +
                       expectedMsgLen + " bytes expected.");

          // If we have an MCI, then remember how big we expect the buffer to be
          if (mci != null)
            mci.sizeInBuf(expectedMsgLen);
        }

        // If the message type is not valid then the connection is corrupted and we should shut it down.
        else
        {
          ra.logSevere(className, methodName, "CON_BAD_MSG_TYPE", 
                      new Object[] {MessageType.toString(msgHeaderParams.msgType), 
                                    (mci == null ? "<null>" : mci.toString())} );
          if (mci == null)
          {
            try { channelIo.close(mioThreadMainSelector); } catch (Exception ex) { /* ignore */ }
          }
          else
            mci.cleanUpConnection(channelIo);
        }

        // null is returned both while waiting for more bytes and after an invalid type closed the
        // connection.
        msgHeaderParams = null;
      } 
    }

    // Put the buffer back the way you found it and return nothing
    else
    {
      // Go back to write mode so that the buffer is in the same state it was when we got here
      buf.position(buf.limit());
      buf.limit(buf.capacity());

      // Note that we may get zero bytes...only a partial header gets traced
      if (actualMsgLen > 0)
        if (ra.checkTraceLevel(Level.FINE))
          ra.traceFine(className, methodName, "partial read of message header for " + 
                    (mci == null ? "<null>" : mci.toString()) + "; " + 
                    actualMsgLen + " bytes read.");
    }

    if (ra.checkTraceLevel(Level.FINE)  &&  msgHeaderParams != null)
    {
      // A duplicate is traced so that buf keeps its position and limit. For example, position 5
      // with remMsgLen 95 dumps bytes 0 to 100, header included.
      ByteBuffer dumpBuf = buf.duplicate();
      dumpBuf.limit(dumpBuf.position() + msgHeaderParams.remMsgLen);
      dumpBuf.position(dumpBuf.position() - 5);
      String traceMsg =  "INBOUND MESSAGE READ:" + StringUtil.lineSeparator + 
                         (mci == null ? "MCI<null>" : mci.toString());
             traceMsg += MultiDecode.bufSummary(dumpBuf);
      if (ra.checkTraceLevel(Level.FINEST))
        traceMsg += StringUtil.lineSeparator + 
                    StringUtil.dumpBytesToString("Dump of inbound message including header:", 
                                                 dumpBuf, 5120, 512, true);
      ra.traceFine(className, methodName, traceMsg);
    }

    return msgHeaderParams;
  } // verifyCompleteMessage



  // *****************************************************************************************************************
  // ****************  PRIVATE METHODS
  // *****************************************************************************************************************

  /**
   ** A listener socket is acceptable because someone is trying to connect to the resource adapter.
   ** The new connection is accepted and registered for reading with a <code>NewInboundConnection</code>.
   */
  private void processRcvConnect(ServerSocketChannel listenerSocketChannel)
   throws  IOException
  {
    if (ra.checkTraceLevel(Level.FINER))
      ra.traceFiner(className, "processRcvConnect", "Entering (" + listenerSocketChannel.socket() + ")");

    // The listener is non-blocking, so accept may return null if there is no pending connection
    SocketChannel newSocketChannel = listenerSocketChannel.accept();
    if (newSocketChannel == null)
      ra.traceFine(className, "processRcvConnect", "No connection to accept!");

    // If there is a new connection then configure the connection prior to registering it
    else
    {
      // The channel must be non-blocking before it can be registered with the selector.
      newSocketChannel.configureBlocking(false);
      setSocketOptions(newSocketChannel.socket(), ra);
      
      // Register the connection for reading with the selector
      newSocketChannel.register(mainSelector, SelectionKey.OP_READ, 
                                new NewInboundConnection(ra, newSocketChannel));
    }

    return;
  } // processRcvConnect



  /**
   ** Once a peer has connected, it sends an association request message.  If the association request message 
   ** is there we read it, look up the MCI for the recipient AE title in it, and hand it to that MCI.
   */
  private void processRcvAssocReq(NewInboundConnection newInboundConnection)
  {
    String methodName = "processRcvAssocReq";
    if (ra.checkTraceLevel(Level.FINER))
      ra.traceFiner(className, methodName, "Entering (" + newInboundConnection + ")");

    ChannelIO      newChannelIo = newInboundConnection.getChannelIo();
    ByteBuffer     assocIndBuf  = newInboundConnection.getAssocIndBuf();

    // Do the handshake and get out if we're not there yet.
    try 
    { 
      // A false result means the handshake needs more events. The same NewInboundConnection and
      // its buffer come back on the next readable event, so partial data is kept between calls.
      if (!newChannelIo.doHandshake(mainSelector)) 
        return; 
    } 
    catch (Exception ex)
    {
      ra.logSevere(className, methodName, "GEN_CATCHING_EX", ex);
      try { newChannelIo.close(mainSelector); } catch (Exception ex2) { /* ignore */ }
      return;
    }

    // Now read the bytes into the AssocRequest indication buffer.  Take appropriate error recovery action.
    int numberOfBytesRead = doRecvIntoByteBuffer(newChannelIo, assocIndBuf, ra);
    if (numberOfBytesRead == -1)
    {
      try { newChannelIo.close(mainSelector); } catch (Exception ex2) { /* ignore */ }
      return;
    }

    // Verify that the message is complete
    MsgHeaderParams msgHeaderParams = verifyCompleteMessage(newChannelIo, null, assocIndBuf, ra, mainSelector);

    // If message is not complete, then exit; otherwise, check that it is an association request
    if (msgHeaderParams == null)
      return;

    // Check message type
    if (msgHeaderParams.msgType != 18)
    {
      ra.logSevere(className, methodName, "CON_UNEXPECTED_MSG_TYPE", 
                  new Object[] {MessageType.toString(msgHeaderParams.msgType),
                                MessageType.toString(18) });
      try { newChannelIo.close(mainSelector); } catch (Exception ex2) { /* ignore */ }
      return;
    }

    // Decode the AssocReq
    AssocReqParams assocReqParams = MultiDecode.assocReq(assocIndBuf);

    // Now try to find the MCI for the recipient AE title
    DtpMci mci = ra.findMciByEncodedAeTitle(assocReqParams.recipAet);
    if (mci == null)
    {
      // Building the AeTitle for the log can itself throw, so a fixed placeholder is logged
      // instead.
      try 
      { 
        ra.logSevere(className, methodName, "CON_UNKNOWN_AE_TITLE", 
                     new AeTitle(ra, assocReqParams.recipAet));
      } 
      catch (Exception ex)
      {
        ra.logSevere(className, methodName, "CON_UNKNOWN_AE_TITLE", "<UNKNOWN>");
      }
      try { newChannelIo.close(mainSelector); } catch (Exception ex2) { /* ignore */ }
      return;
    }

    // MCI fields are shared with other threads. The lock is held from the compression check
    // through the state switch so the state cannot change while the connection is being decided.
    synchronized (mci)
    {
      // Turn compression off if the remote host's protocol version does not support it
      if (assocReqParams.protocolVer < 2 && mci.multiplexCompression_outbound == true)
      {
        mci.multiplexCompression_outbound = false;
        ra.traceFiner(className, methodName, "Remote Host does not support compression, compression will be turned off");
      }

      mci.setLastMsgTime();

      // Found MCI so see what we do with the incoming connection
      ra.traceFiner(className, methodName, "Accept incoming connection for " + mci);
      switch (mci.getMciState())
      {
        case 0 :
        case 3 :   
          mci.verifyAssocInd(assocReqParams, newChannelIo);
          break;

        // Both sides connected at once, and the serial numbers pick the survivor. For example,
        // mine 7 and the peer's 12 accepts the inbound socket, equal numbers close both sockets
        // and take a new serial number, and mine 12 with the peer's 7 closes only the inbound
        // socket.
        case 1 :
          // Both sides are connecting at the same time; the serial numbers decide which connection wins
          int mySerialNum = mci.getOriginatorSerialNum();
          
          // If my serial number is less than the peer's, then the inbound connection wins
          if( mySerialNum < assocReqParams.mciSerialNumber )
          {
            // accept association as responder of connection request
            if( mci.verifyAssocInd(assocReqParams, newChannelIo) )
              ra.traceFine(className, methodName, 
                           "WARNING: Connection collision occurred; inbound connection request wins for " + mci);
          }

          // Else if they are equal then close both sockets
          else if( mySerialNum == assocReqParams.mciSerialNumber )
          {
            ra.traceFine(className, methodName, 
                         "WARNING: Connection collision occurred; closing both sockets; both serial numbers are equal to " + 
                         assocReqParams.mciSerialNumber + " for " + mci);
            mci.setOriginatorSerialNum(); // reset serial number
            mci.cleanUpConnection(mci.getChannelIo());
            try { newChannelIo.close(mainSelector); } catch (Exception ex) { /* ignore */ }
            return;
          }
          
          // Else (ie: my serial number is greater) the outbound connection wins; close the inbound socket 
          else
          {
            ra.traceFine(className, methodName, 
                         "WARNING: Connection collision occurred; closing this socket; using outbound connection instead for " + mci);
            try { newChannelIo.close(mainSelector); } catch (Exception ex) { /* ignore */ }
            return;
          }

          break;

        case 2 :
          // In state 2 the MCI keeps its current connection, so only a keep-alive is queued and
          // the inbound socket is closed.
          mci.enqueueKeepAlive();
          try { newChannelIo.close(mainSelector); } catch (Exception ex) { /* ignore */ }
          return;

        default :
          break;
      }
    }

  } // processRcvAssocReq
  


  /**
   ** Processes a request queued to this thread by another DTP thread.
   */
  private void processOutputItem(DtpMioThreadQueueItem item)
  {
    String methodName = "processOutputItem";

    switch(item.functionCode)
    {
      case  10 :
        item.mci.processAssocReqSent();
        break;

      case  11 :
        item.mci.processConnectReq(false);
        break;

      case  12 :
        item.mci.processConnectReq(true);
        break;

      case  13 :
        item.mci.processDataReq(item.buf);
        break;

      case  14 :
        // cleanUpConnection is called under the MCI lock here as well, matching
        // processRcvAssocReq.
        synchronized (item.mci)
          { item.mci.cleanUpConnection(item.mci.getChannelIo()); }
        break;

      // Code 1 never reaches this switch because main() stops draining on it. Unknown codes are
      // only traced, at FINE level.
      default :
        ra.traceFine(className, methodName, 
                     "Unexpected queue item ignored: " + item);
        break;
    } // switch (item.functionCode)
    
    return;
  } // processOutputItem



  /**
   ** DUMP METHOD: 
   **
   */
  public void dump(PrintWriter pw)
  {
    // Any exception, including one from walking the key set, is printed into the dump instead of
    // being thrown to the caller.
    try
    {
      super.dump(pw);
      pw.println();
      pw.println();
      dumpSelectorKeys(pw);
    }
    catch (Exception ex)
    {
      pw.println("Exception during dump of Mio thread: " + ex);
    }

    return;
  } // dump



  /**
   ** DUMP SELECTOR KEYS: 
   **
   ** Dumps all of the keys registered with the main selector.
   */
  private void dumpSelectorKeys(PrintWriter pw)
  {
    // Iterate through the keys that were registered for this selector
    Set registeredKeys = mainSelector.keys();
    Iterator registeredIterator = registeredKeys.iterator();
    int counter = 1;

    pw.println("Dump of all reqistered SelectionKey objects:");
    pw.flush();

    while (registeredIterator.hasNext())
    {
      SelectionKey key = (SelectionKey)registeredIterator.next();
      pw.println("-------------------- Registered Key " + counter + " --------------------");
      pw.print(StringUtil.dumpObjToString(0, key));
      pw.println("------------------------------------------------------------");
      pw.flush();
      counter++;
    }

    return;
  } // dumpSelectorKeys
  


  protected String getQueueDumpHeading()
  {
    // Each heading and its dash line use the same widths (22, 20, 33, 12, 12), so the columns line
    // up over 99 characters.
    return StringUtil.leftJustify("Function Code", 22) +
           StringUtil.leftJustify("Message Type", 20) +
           StringUtil.leftJustify("PDU Type", 33) +
           StringUtil.leftJustify("Local TPID", 12) +
           StringUtil.leftJustify("Recip TPID", 12) + nl +
           StringUtil.leftJustify("-------------", 22) +
           StringUtil.leftJustify("------------", 20) +
           StringUtil.leftJustify("--------", 33) +
           StringUtil.leftJustify("----------", 12) +
           StringUtil.leftJustify("----------", 12);
  } // getQueueDumpHeading


  
} // class DtpMioThread
