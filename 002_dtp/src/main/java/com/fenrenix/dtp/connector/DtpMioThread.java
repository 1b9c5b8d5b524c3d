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

public class DtpMioThread extends DtpThread {
    private static final String className = "DtpMioThread";


    // Constants
    private static final String THREAD_NAME       = "DTPMIO";
    private static final int INITIALIZATION_TIMEOUT = 30;
    private static final int TERMINATION_TIMEOUT  = 30;

    private static final int INIT_HISTORY_SIZE = 0;
    private static final int MAIN_HISTORY_SIZE = 200;

    // Constructors
    protected DtpMioThread(DtpResourceAdapter ra, DtpThread parent) throws IOException {
        super(THREAD_NAME, INITIALIZATION_TIMEOUT, TERMINATION_TIMEOUT, ra, parent, INIT_HISTORY_SIZE, MAIN_HISTORY_SIZE);
    }

    // Methods
    protected boolean initialize() throws Exception {
        final String methodName = "initialize";

        // Create the ServerSocketChannels and put them under "control" of myThread
        String[] localServerNames = ra.getLocalServerName_array();
        // With no local server names nothing listens, but the MCIs are still created.
        if (localServerNames != null && localServerNames.length > 0) {
            int[] localPortNumbers = ra.getLocalPortNumber_array();
            int rcvBufSize = ra.getTcpSocketsReceiveBufSize_int();

            // Names and ports are paired by index.
            assert localServerNames.length == localPortNumbers.length : "localServerNames.length != localPortNumbers.length";

            for (int ix = 0; ix < localServerNames.length; ix++) {

                // A termination request stops opening further listeners; ones already bound stay
                // registered.
                if (isTerminating()) {
                    break;
                }

                // Get socket address for localHost
                InetAddress localInetAddress = DtpDnsDaemonThread.resolveDnsNameInNewThread(localServerNames[ix]);
                // An unresolvable name fails initialization; listeners opened for earlier entries
                // stay registered.
                if (localInetAddress == null) {
                    return false;
                }
                InetSocketAddress localInetSocketAddress = new InetSocketAddress(localInetAddress, localPortNumbers[ix]);

                // Open the ServerSocketChannel used to accept incoming connection requests.
                ServerSocketChannel listenerSocketChannel = ServerSocketChannel.open();
                // A channel must be non-blocking before it can be registered with a selector.
                listenerSocketChannel.configureBlocking(false);

                // Set socket options.
                ServerSocket listenerSocket = listenerSocketChannel.socket();
                // On Windows SO_REUSEADDR lets a second socket bind a port already in use, so it
                // is set only on other systems, where it allows rebinding a port still in
                // TIME_WAIT.
                if (!StringUtil.isWindowsSystem()) {
                    listenerSocket.setReuseAddress(true);
                }
                // The receive buffer is set before bind so it can apply to accepted sockets; zero
                // or less keeps the system default.
                if (rcvBufSize > 0) {
                    listenerSocket.setReceiveBufferSize(rcvBufSize);
                }

                // Bind the socket to a local network interface.
                try {
                    listenerSocket.bind(localInetSocketAddress, ra.getTcpSocketsListenQueueDepth_int());
                } catch (Exception e) {
                    String msg = StringUtil.getMessage("CON_BIND_FAILED", localInetSocketAddress, (e.getMessage()==null?"":e.getMessage()));
                    try {
                        listenerSocketChannel.close();
                    } catch (Exception ex) { }
                    throw new Exception(msg);
                }

                // Register the SocketChannel with the main selector.
                listenerSocketChannel.register(mainSelector, SelectionKey.OP_ACCEPT);
                ra.logInfo(className, methodName, "CON_LISTENING", localInetSocketAddress);
            }
        }

        // MCIs are created only after every listener is registered, and are given this thread's
        // selector.
        ra.createMci(mainSelector);

        return true; // success
    }

    // This method is invoked repetitively while myThread remains in an operational state.
    protected void main() {
        while (!isTerminating()) {
            // Process any active socket events, if any.
            int numReady;
            try {
                // Blocks until a key is ready or the selector is woken; an IOException counts as
                // an empty wakeup so queued items are still processed.
                numReady = mainSelector.select();
            } catch (IOException e) {
                numReady = 0;  // if an exception occurs, proceed as if no events
                // occurred while waiting
            }

            // Termination may be signalled while blocked in select; checking here avoids handling
            // events after it.
            if (isTerminating()) {
                break;
            }

            if (numReady > 0) {
                processNetworkEvents();
            }

            // Process any input (i.e., output) queue items, if any.
            DtpThreadQueueItem queueItem;
            // The queue is drained fully on each wakeup; TERMINATE_THREAD stops the drain, leaves
            // later items queued, and the outer loop re-checks isTerminating.
            while ((queueItem = dequeueMain()) != null) {
                if (queueItem.functionCode == DtpThreadQueueItem.TERMINATE_THREAD) {
                    break;
                }

                processOutputItem((DtpMioThreadQueueItem) queueItem);
            }

        } // while notTerminating
    }

    // Process incoming network events
    private void processNetworkEvents() {
        final String methodName = "processNetworkEvents";

        // Scan the main selector for network events that require processing.
        Set selectedKeys = mainSelector.selectedKeys();
        Iterator selectionIterator = selectedKeys.iterator();
        while (selectionIterator.hasNext()) {
            SelectionKey key = (SelectionKey) selectionIterator.next();
            // The selector never clears its selected-key set, so each key is removed before
            // handling or it would be reported again on the next pass.
            selectionIterator.remove();

            // Skips a key cancelled while an earlier key in this batch was handled.
            if (!key.isValid()) {
                continue;
            }

            Object attachment = key.attachment();

            // Listener keys carry no attachment and connections awaiting their association request
            // carry a NewInboundConnection; every other key must carry a DtpMci, or the cast below
            // fails.
            if (key.isAcceptable()) {
                // Perform an accept operation on the ServerSocketChannel.
                try {
                    processRcvConnect((ServerSocketChannel) key.channel());
                    continue;
                } catch (Exception e) {
                    ra.logSevere(className, methodName, "GEN_CATCHING_EX", e);
                }
                continue;  // attachment (DtpMci) is null in this case anyway
            } else if (attachment instanceof NewInboundConnection) {
                processRcvAssocReq((NewInboundConnection) attachment);
                continue;
            }

            DtpMci myMci = (DtpMci) attachment;

            if (key.isReadable()) {
                // Perform read operations.
                switch (myMci.getSocketChannelState()) {
                // State NONE reads nothing and states W_RCV_ASSOC_RSP through CONNECTED receive data messages; any other
                // state is logged and the readable event is dropped.
                case SocketChannelState.NONE:
                    break;
                case SocketChannelState.W_RCV_ASSOC_RSP:
                case SocketChannelState.W_RCV_SECURITY_RSP:
                case SocketChannelState.W_RCV_SECURITY_OK:
                case SocketChannelState.CONNECTED:
                    myMci.processRcvDataMsgs();
                    break;
                default:
                    ra.logSevere(className, methodName, "INTERNAL ERROR: unexpected readable state " +
                                 SocketChannelState.toString(myMci.getSocketChannelState()) +
                                 " for " + myMci);
                    break;
                }
            }
            // The read step may have cancelled the key, and isWritable throws
            // CancelledKeyException on a cancelled key, hence the second validity check.
            if (key.isValid() && key.isWritable()) {
                // Perform write operations.
                switch (myMci.getSocketChannelState()) {

                // Each writable state maps to exactly one send routine; an unlisted state is only
                // logged.
                case SocketChannelState.NONE:
                    // Nothing to write in this state.
                    break;
                case SocketChannelState.CONNECTED:
                    myMci.processSndDataMsgs();
                    break;
                case SocketChannelState.W_SND_SECURITY_OK:
                    myMci.processSndSecurityOk();
                    break;
                case SocketChannelState.W_SND_SECURITY_RSP:
                    myMci.processSndSecurityRsp();
                    break;
                case SocketChannelState.W_SND_ABORT_REQ:
                    myMci.processSndAbortReq();
                    break;
                case SocketChannelState.W_SND_ASSOC_RSP:
                    myMci.processSndAssocRsp();
                    break;
                default:
                    ra.logSevere(className, methodName, "INTERNAL ERROR: unexpected writable state " +
                                 SocketChannelState.toString(myMci.getSocketChannelState()) +
                                 " for " + myMci);
                    break;
                }
            }
        }
    }


    // General-use methods
    protected static void setSocketOptions(Socket socket, DtpResourceAdapter ra) throws IOException {
        // Buffer sizes of zero or less keep the system defaults.
        int rcvBufSize = ra.getTcpSocketsReceiveBufSize_int();
        int sndBufSize = ra.getTcpSocketsSendBufSize_int();
        if (rcvBufSize > 0) {
            socket.setReceiveBufferSize(rcvBufSize);
        }
        if (sndBufSize > 0) {
            socket.setSendBufferSize(sndBufSize);
        }

        socket.setKeepAlive(false);

        int lingerVal = ra.getTcpSocketsLinger_int();
        // Linger 0 disables SO_LINGER, a positive value enables it for that many seconds, and a
        // negative value leaves the socket's setting untouched.
        if (lingerVal == 0) {
            socket.setSoLinger(false, 0);
        } else if (lingerVal > 0) {
            socket.setSoLinger(true, lingerVal);
        }

        socket.setTcpNoDelay(ra.getTcpSocketsNoDelay_boolean());
    }


    // Static methods for general socket I/O
    protected static int doSendFromByteBuffer(ChannelIO channelIo, ByteBuffer buf, DtpResourceAdapter ra) {
        // Returns the bytes still unsent, 0 when the whole buffer went out, or -1 if the write
        // threw. Example: 300 remaining and 200 written returns 100, with position left after the
        // sent bytes so the caller can resend from there.
        final String methodName = "doSendFromByteBuffer";

        if (ra.checkTraceLevel(Level.FINEST)) {
            ra.traceFinest(className, methodName, "Entering doSendFromByteBuffer" + StringUtil.lineSeparator +
                           "channelIo = " + channelIo + StringUtil.lineSeparator +
                           "buf = " + buf);
        }

        int lenToWrite = buf.remaining();
        // Callers must not pass an empty buffer.
        assert (lenToWrite > 0) : "No data left in buffer: " + buf;

        int returnValue;

        try {

            int bytesWritten = channelIo.write(buf);
            returnValue = buf.remaining();
            if (returnValue > 0) {
                ra.traceFine(className, methodName, "partial write of message: " +
                             bytesWritten + " bytes written, " + lenToWrite + " bytes expected.");
            }

        } catch (Exception e) {
            ra.logSevere(className, methodName, "GEN_CATCHING_EX", e);
            returnValue = -1;
        }

        if (ra.checkTraceLevel(Level.FINEST)) {
            ra.traceFinest(className, methodName, "Exiting doSendFromByteBuffer" + StringUtil.lineSeparator +
                           "buf = " + buf + StringUtil.lineSeparator +
                           "returnValue = " + returnValue);
        }

        return returnValue;
    }

    protected static int doRecvIntoByteBuffer(ChannelIO channelIo, ByteBuffer buf, DtpResourceAdapter ra) {
        // Returns the count read, or -1 on end of stream or an exception; the buffer is
        // repositioned for decoding only when the read did not fail.
        final String methodName = "doRecvIntoByteBuffer";

        if (ra.checkTraceLevel(Level.FINEST)) {
            ra.traceFinest(className, methodName, "Entering doRecvIntoByteBuffer" + StringUtil.lineSeparator +
                           "channelIo = " + channelIo + StringUtil.lineSeparator +
                           "buf = " + buf);
        }

        assert buf.remaining() > 0 : "No space left in buffer: " + buf;
        // Reads append from position up to capacity; verifyCompleteMessage leaves a partial
        // message in exactly this shape.
        assert buf.limit() == buf.capacity() : "buf.limit() is not equal to buf.capacity(): " + buf;


        int returnValue;
        try {

            returnValue = channelIo.read(buf);
            // End of stream returns the same -1 as a failure, so callers cannot tell the two
            // apart.
            if (returnValue == -1) {
                ra.logSevere(className, methodName, "CON_CLOSED_BY_PEER", channelIo.socket());
            } else {
                MultiDecode.flipToMark(buf);
            }

        } catch (Exception e) {
            returnValue = -1;
            ra.logSevere(className, methodName, "GEN_CATCHING_EX", e);
        }

        if (ra.checkTraceLevel(Level.FINEST)) {
            ra.traceFinest(className, methodName, "Exiting doRecvIntoByteBuffer" + StringUtil.lineSeparator +
                           "buf = " + buf + StringUtil.lineSeparator +
                           "returnValue = " + returnValue);
        }

        return returnValue;
    }


    // The following method performs several message validation checks.  It is called from a variety of circumstances
    // to verify whether or not a message has been completely read into buf.  If the message was not completely read,
    // the state of buf is set to limit = capacity (with position at the old limit) such that when the next read is
    // posted, the partial bytes of the message will be transferred to the buffer too.
    //
    // Parameter mci may be null.  Without an MCI, the message length is limited to 116 bytes.
    //
    protected static MsgHeaderParams verifyCompleteMessage(ChannelIO channelIo, DtpMci mci, ByteBuffer buf, DtpResourceAdapter ra, Selector mioThreadMainSelector) {
        final String methodName = "verifyCompleteMessage";

        if (ra.checkTraceLevel(Level.FINEST)) {
            ra.traceFinest(className, methodName, "Entering verifyCompleteMessage" + StringUtil.lineSeparator +
                           "channelIo = " + channelIo + StringUtil.lineSeparator +
                           (mci == null ? "MCI<null>" : mci.toString()) + StringUtil.lineSeparator +
                           "buf = " + buf);
        }

        boolean invalidMsg = false;
        MsgHeaderParams msgHeaderParams = null;

        // Every byte between position and limit counts as received; the first 5 are the header,
        // and remMsgLen counts the bytes after it. Only a complete message returns non-null;
        // partial and invalid messages both return null, and an invalid one also closes the
        // connection.
        int actualMsgLen = buf.remaining();

        if (actualMsgLen >= MultiEncode.MSG_HDR_LEN) {

            // Check message header parameters for validity.
            msgHeaderParams = MultiDecode.msgHeader(buf);

            // Example: remMsgLen 100 expects 105 bytes; with 60 buffered, the buffer is reopened
            // with position 60 and limit at capacity, so the next read appends the other 45.
            int expectedMsgLen = msgHeaderParams.remMsgLen + MultiEncode.MSG_HDR_LEN;

            // Without an MCI the 116-byte cap on the whole message allows remMsgLen of at most
            // 111; a negative remMsgLen is rejected in either case.
            if ((msgHeaderParams.remMsgLen < 0) || ((mci == null) && (expectedMsgLen > MultiEncode.MAX_ASSOC_REQ_TOT_LEN))) {
                ra.logSevere(className, methodName, "CON_BAD_MSG_REMLEN", new Object [] { Integer.valueOf(msgHeaderParams.remMsgLen), (mci == null ? "<null>" : mci.toString()) });
                invalidMsg = true;
            } else {

                // If the actual length of message is less then the expected, set
                // buf position to its limit and adjust limit to its capacity.
                // Results in a partial read condition.
                if (actualMsgLen < expectedMsgLen) {
                    buf.position(buf.limit());
                    buf.limit(buf.capacity());

                    if (MessageType.isValid(msgHeaderParams.msgType)) {
                        ra.traceFine(className, methodName, "partial read of message type " +
                                     MessageType.toString(msgHeaderParams.msgType) + " for " +
                                     (mci == null ? "<null>" : mci.toString()) + "; " +
                                     actualMsgLen + " bytes read; " +
                                     expectedMsgLen + " bytes expected.");
                        // Increase MCI buffer size if necessary.
                        if (mci != null) {
                            mci.sizeInBuf(expectedMsgLen);
                        }
                    } else {
                        ra.logSevere(className, methodName, "CON_BAD_MSG_TYPE",
                                     new Object [] { MessageType.toString(msgHeaderParams.msgType),
                                                     (mci == null ? "<null>" : mci.toString()) });
                        invalidMsg = true;
                    }
                    // We'll get some more bytes later...
                    msgHeaderParams = null;
                }
            }
        } else {

            // Set buf position to its limit and adjust limit to its capacity.  Results in a partial read
            // condition.
            buf.position(buf.limit());
            buf.limit(buf.capacity());
            // An empty buffer is not traced but is still reopened for the next read.
            if (actualMsgLen > 0) {
                if (ra.checkTraceLevel(Level.FINE)) {
                    ra.traceFine(className, methodName, "partial read of message header for " +
                                 (mci == null ? "<null>" : mci.toString()) + "; " + actualMsgLen + " bytes read.");
                }
            }
        }

        if (invalidMsg) {
            // Close the socket.
            if (mci == null) {
                try {
                    channelIo.close(mioThreadMainSelector);
                } catch (Exception e) { }
            } else {
                mci.cleanUpConnection(channelIo);
            }
            msgHeaderParams = null;
        }

        if (ra.checkTraceLevel(Level.FINE)) {
            if (msgHeaderParams != null) {
                // Message was completely read, so log some stuff.
                ByteBuffer dumpBuf = buf.duplicate();
                // The header has already been consumed, so the view runs from position-5 to
                // position+remMsgLen; using a duplicate keeps buf's position and limit for the
                // caller's decoding.
                dumpBuf.limit(dumpBuf.position() + msgHeaderParams.remMsgLen);
                dumpBuf.position(dumpBuf.position() - 5);

                String traceMsg = "INBOUND MESSAGE READ:" + StringUtil.lineSeparator +
                                  (mci == null ? "MCI<null>" : mci.toString()) + MultiDecode.bufSummary(dumpBuf);

                if (ra.checkTraceLevel(Level.FINEST)) {
                    traceMsg = traceMsg + StringUtil.lineSeparator +
                               StringUtil.dumpBytesToString("Dump of inbound message including header:", dumpBuf, 5 * 1024, 512, true);
                }

                ra.traceFine(className, methodName, traceMsg);
            }
        }

        return msgHeaderParams;

    }


    // Process an inbound TCP/IP connection request.
    private void processRcvConnect(ServerSocketChannel listenerSocketChannel) throws IOException {
        final String methodName = "processRcvConnect";

        if (ra.checkTraceLevel(Level.FINER)) {
            ra.traceFiner(className, methodName, "Entering (" + listenerSocketChannel.socket() + ")");
        }
        // Perform the accept operation.
        SocketChannel newSocketChannel = listenerSocketChannel.accept();

        if (newSocketChannel == null) {
            // No connection is pending.
            ra.traceFine(className, methodName, "No connection to accept!");
            return;
        }

        // Must be non-blocking before register, which otherwise throws
        // IllegalBlockingModeException; options are applied before the channel joins the selector.
        newSocketChannel.configureBlocking(false);

        // Set socket options.
        setSocketOptions(newSocketChannel.socket(), ra);

        // Register the new socketChannel with myThread Selector and create a NewInboundConnection object for it
        newSocketChannel.register(mainSelector, SelectionKey.OP_READ, new NewInboundConnection(ra, newSocketChannel));

    }


    // Read and process an AssociationRequest
    private void processRcvAssocReq(NewInboundConnection newInboundConnection) {
        final String methodName = "processRcvAssocReq";

        // Read the connection request, verify it, and hand it to the matching MCI.
        if (ra.checkTraceLevel(Level.FINER)) {
            ra.traceFiner(className, methodName, "Entering (" + newInboundConnection + ")");
        }

        ChannelIO newChannelIo = newInboundConnection.getChannelIo();
        ByteBuffer assocIndBuf = newInboundConnection.getAssocIndBuf();

        // Initiate SSL Handshake if necessary
        try {
            // The handshake can take several readable events; each returns here until it reports
            // done, and only then is the association request read.
            if (!newChannelIo.doHandshake(mainSelector)) {
                return;  // SSL handshake is not done yet
            }
        } catch (Exception e) {
            ra.logSevere(className, methodName, "GEN_CATCHING_EX", e);
            try {
                newChannelIo.close(mainSelector);
            } catch (Exception ex) { }
            return;
        }

        // Read the rest of the AssociationRequest
        int numBytesRead = doRecvIntoByteBuffer(newChannelIo, assocIndBuf, ra);
        // Any receive failure drops the pending connection; no MCI is involved yet.
        if (numBytesRead == -1) {
            try {
                newChannelIo.close(mainSelector);
            } catch (Exception e) { }
            return;
        }

        // Verify the message has been completely read.  If not, just try reading again..
        MsgHeaderParams msgHeaderParams = verifyCompleteMessage(newChannelIo, null, assocIndBuf, ra, mainSelector);
        // A partial request leaves assocIndBuf reopened and the key still registered, so the next
        // readable event resumes here; an invalid one has already closed the channel.
        if (msgHeaderParams == null) {
            return;
        }

        // ASSOC_REQ is the AssociationRequest message type
        if (msgHeaderParams.msgType != MessageType.ASSOC_REQ) {
            ra.logSevere(className, methodName, "CON_UNEXPECTED_MSG_TYPE",
                         new Object [] { MessageType.toString(msgHeaderParams.msgType), MessageType.toString(MessageType.ASSOC_REQ) });
            try {
                newChannelIo.close(mainSelector);
            } catch (Exception e) { }
            return;
        }

        AssocReqParams assocReqParams = MultiDecode.assocReq(assocIndBuf);

        // Find the MCI with the correct AE Title.
        DtpMci myMci = ra.findMciByEncodedAeTitle(assocReqParams.recipAet);

        // A request naming no known AE title is refused by closing the socket; decoding the title
        // for the log may itself throw, hence the fallback text.
        if (myMci == null) {
            try {
                ra.logSevere(className, methodName, "CON_UNKNOWN_AE_TITLE",
                             new AeTitle(ra, assocReqParams.recipAet));
            } catch (Exception e) {
                ra.logSevere(className, methodName, "CON_UNKNOWN_AE_TITLE", "<UNKNOWN>");
            }

            try {
                newChannelIo.close(mainSelector);
            } catch (Exception e) { }
            return;
        }

        // Locking the MCI keeps its state fixed between the checks below and the hand-off;
        // RECONNECT_REQ handling takes the same lock.
        synchronized (myMci) {
            // A peer below protocol version 2 turns outbound compression off for this MCI; nothing
            // here turns it back on.
            if (assocReqParams.protocolVer < MultiEncode.COMPRESSION_PROTOCOL_VERSION && myMci.multiplexCompression_outbound) {
                myMci.multiplexCompression_outbound = false;
                ra.traceFiner(className, methodName, "Remote Host does not support compression, compression will be turned off");
            }

            // Update the last message time attribute
            myMci.setLastMsgTime();

            // Process the AssociationRequest
            ra.traceFiner(className, methodName, "Accept incoming connection for " + myMci);
            switch (myMci.getMciState()) {

            // In states IDLE and RECONNECTING the MCI itself decides whether to accept the request.
            case MciState.IDLE:
            case MciState.RECONNECTING:
                // Let the MCI verify and accept the incoming connection request.
                myMci.verifyAssocInd(assocReqParams, newChannelIo);
                break;
            case MciState.CONNECTING:
                // Simultaneous connect collision: the MCI's serial number decides which socket survives.
                int mySerialNum = myMci.getOriginatorSerialNum();
                // The lower local serial number yields. Example: local 7 and remote 9 accept the
                // inbound socket; local 9 and remote 7 keep the outbound one and close this
                // socket.
                if (mySerialNum < assocReqParams.mciSerialNumber) {
                    // This inbound request wins.
                    if (myMci.verifyAssocInd(assocReqParams, newChannelIo)) {
                        ra.traceFine(className, methodName, "WARNING: Connection collision occurred; inbound " +
                                     "connection request wins for " + myMci);
                    }
                } else if (mySerialNum == assocReqParams.mciSerialNumber) {
                    ra.traceFine(className, methodName, "WARNING: Connection collision occurred; closing both " +
                                 "sockets; both serial numbers are equal to " + assocReqParams.mciSerialNumber + " for " + myMci);
                    // Equal numbers cannot break the tie, so a new local serial number is taken
                    // and both sockets are dropped, leaving a later attempt to decide.
                    myMci.setOriginatorSerialNum();
                    myMci.cleanUpConnection(myMci.getChannelIo());
                    try {
                        newChannelIo.close(mainSelector);
                    } catch (Exception e) { }
                    return;
                } else {
                    // Outbound request wins; inbound loses
                    ra.traceFine(className, methodName, "WARNING: Connection collision occurred; closing " +
                                 "this socket; using outbound connection instead for " + myMci);
                    try {
                        newChannelIo.close(mainSelector);
                    } catch (Exception e) { }
                    return;
                }
                break;
            case MciState.CONNECTED:
                // A connection already exists: keep it alive and close the new socket.
                myMci.enqueueKeepAlive();
                try {
                    newChannelIo.close(mainSelector);
                } catch (Exception e) { }
                return;
            default:
                break;
            }
        }
    }


    // Dump the thread state, followed by the registered selector keys.
    public void dump(PrintWriter pw) {
        // Failures while dumping are printed into the dump instead of propagating.
        try {
            super.dump(pw);
            pw.println(); pw.println();
            dumpSelectorKeys(pw);

        } catch (Exception e) {
            pw.println("Exception during dump of Mio thread: " + e);
        }
    }


    // Dump the selector keys
    private void dumpSelectorKeys(PrintWriter pw) {

        Set registeredKeys = mainSelector.keys();
        Iterator registeredIterator = registeredKeys.iterator();
        int count = 1;

        pw.println("Dump of all reqistered SelectionKey objects:");
        pw.flush();

        // Flushing after each key keeps the output up to a failing key.
        while (registeredIterator.hasNext()) {
            SelectionKey key = (SelectionKey)registeredIterator.next();
            pw.println("-------------------- Registered Key " + count + " --------------------");
            pw.print(StringUtil.dumpObjToString(0, key));
            pw.println("------------------------------------------------------------");
            pw.flush();
            count++;
        }
    }


    // Process an output queue item
    private void processOutputItem(DtpMioThreadQueueItem item) {
        final String methodName = "processOutputItem";

        // Every code here expects item.mci to be non-null, and DATA_REQ also passes item.buf on;
        // unknown codes are traced and dropped.
        switch (item.functionCode) {

        case DtpMioThreadQueueItem.ASSOC_REQ_SENT:
            item.mci.processAssocReqSent();
            break;

        case DtpMioThreadQueueItem.CONNECT_REQ:
            item.mci.processConnectReq(false);
            break;

        case DtpMioThreadQueueItem.CONNECT_REQ_ALT:
            item.mci.processConnectReq(true);
            break;

        case DtpMioThreadQueueItem.DATA_REQ:
            item.mci.processDataReq(item.buf);
            break;

        case DtpMioThreadQueueItem.RECONNECT_REQ:
            // Same MCI lock as the association request handling, so a reconnect cannot interleave
            // with it.
            synchronized (item.mci) {
                item.mci.cleanUpConnection(item.mci.getChannelIo());
            }
            break;

        default:
            ra.traceFine(className, methodName, "Unexpected queue item ignored: " + item);
        }
    }


    // Column headings for the queue dump
    protected String getQueueDumpHeading() {
        // The 22-column function code width must match DtpMioThreadQueueItem.toDumpString, which
        // prints the bufSummary row after it.
        return StringUtil.leftJustify("Function Code", 22) + StringUtil.leftJustify("Message Type", 20) +
               StringUtil.leftJustify("PDU Type", 33) + StringUtil.leftJustify("Local TPID", 12) +
               StringUtil.leftJustify("Recip TPID", 12) + nl + StringUtil.leftJustify("-------------", 22) +
               StringUtil.leftJustify("------------", 20) + StringUtil.leftJustify("--------", 33) +
               StringUtil.leftJustify("----------", 12) + StringUtil.leftJustify("----------", 12);
    }

}
