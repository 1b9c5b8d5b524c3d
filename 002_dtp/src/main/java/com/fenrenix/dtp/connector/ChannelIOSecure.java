package com.fenrenix.dtp.connector;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLEngineResult.Status;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 *
 * This class enables mechanisms that guarantee complete reading and
 * writing of the network channel which also does SSL transformations
 * on the data.
 *
 */
class ChannelIOSecure extends ChannelIO {

    private static final String className = "ChannelIOSecure";


/* ------------------------------------------------------------------------------------ */
/* instance variables */

    private static final ByteBuffer emptyBB = ByteBuffer.allocate(0);
    /**
     * Sink for unwrap during the handshake. Any application data landing here aborts the
     * handshake.
     */
    private final ByteBuffer handshakeUnwrapBuffer; // absolutely private
    private boolean closeInitiated = false;
    /**
     * Whose turn it is in the initial handshake: it starts as NEED_WRAP for a client and
     * NEED_UNWRAP for a server.
     */
    private HandshakeStatus initialHSStatus;           // used during initial hs
    private boolean initialHSComplete = false; // used during initial hs
    private boolean initialHSUnderflow = false; // inNetBB holds no whole record
    /**
     * Kept in fill mode between calls: position marks the end of received bytes not yet unwrapped.
     */
    private final ByteBuffer inNetBB;  // for non-blocking reads // absolutely private
    /**
     * Kept in drain mode between calls: the remaining bytes are wrapped data not yet written to
     * the socket.
     */
    private final ByteBuffer outNetBB; // for non-blocking writes // absolutely private
    private final SSLEngine sslEngine;


/* ------------------------------------------------------------------------------------ */
/* constructor for Server-to-Server (symmetrical) SSL communication */

    protected ChannelIOSecure(
        DtpResourceAdapter ra,
        SocketChannel sc,
        boolean client,
        SSLContext sslc,
        String peerHostName,
        int peerPortNum
        )
    {
        // super constructor follows
        super(ra, sc, client);

        // create default SSLEngine unless the peer is known
        if ( peerHostName == null || peerPortNum < 0 )
        {
            this.sslEngine = sslc.createSSLEngine();
        }
        else
        {
            this.sslEngine = sslc.createSSLEngine(peerHostName, peerPortNum);
        }

        // limit eligible protocols
        String[] acceptableSecurityProtocols = getAcceptableSecurityProtocols();
        // Must run after sslEngine is assigned, because the filter reads the engine's enabled
        // protocols.
        sslEngine.setEnabledProtocols(acceptableSecurityProtocols);

        // now we can set the mode
        sslEngine.setUseClientMode(client);

        // set turn order and client Auth attributes also
        if ( client )
        {
            // begin by wrapping (sending data)
            this.initialHSStatus = HandshakeStatus.NEED_WRAP;
        }
        else
        {
            // A server refuses peers that present no certificate.
            sslEngine.setNeedClientAuth(true); // this is a server
            // begin by unwrapping (receiving data)
            this.initialHSStatus = HandshakeStatus.NEED_UNWRAP;
        }

        // use SSL session for further attributes
        int netBBSize = sslEngine.getSession().getPacketBufferSize();
        this.inNetBB = ByteBuffer.allocate(netBBSize);
        this.outNetBB = ByteBuffer.allocate(netBBSize);
        // Starts as an empty drain-mode buffer, so hasRemaining() is false until the first wrap
        // produces bytes.
        outNetBB.position(0);    // for non-blocking writes
        outNetBB.limit(0);       // for non-blocking writes

        // establish a buffer for handshaking unwrap operations
        int size = getMinFreeBufferSpaceRequired();
        // This call dispatches to the override, which reads the session's application buffer size,
        // so sslEngine must already be assigned.
        this.handshakeUnwrapBuffer = ByteBuffer.allocate(size);

    } // end of  Server-to-Server constructor.




/* ------------------------------------------------------------------------------------ */
// begin public wrapper methods for non-blocking channel.


    @Override
    protected void close(final Selector masterSelector)
    {
        // A second call returns at once, so at most one closing thread is started per channel.
        if (closeInitiated)
        {
            return;
        }

        ra.traceFine(className, "close", "Entering close for " + this);
        closeInitiated = true;

        // deregister the key
        if ( masterSelector != null )
        {
            SelectionKey sk = keyFor(masterSelector);
            // The key is cancelled first so the selector stops reporting this channel while the
            // close runs in the background.
            if ( sk != null ) { sk.cancel(); }
        }

        // 20 attempts with 100 ms sleeps give the close about 2 seconds to send its final bytes.
        final int maxNumAttempts = 20;

        // Do the actual close in a background thread
        // (give it 2 seconds to send final bytes):

        sslEngine.closeOutbound();
        // closeOutbound has already run, so each shutdown() call only flushes and wraps the close
        // message.
        Runnable r = new Runnable()
        {
            public void run() {
                try
                {
                    for (int i = 0; i < maxNumAttempts; i++)
                    {
                        if (!shutdown())
                        {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ie) { /* don't care if we're awaken early */ }
                        }
                        else
                        {
                            break;
                        }
                    }
                }
                catch (Exception ex) // shutdown could throw a ClosedChannelException
                {
                    ra.logSevere(className, "close", "GEN_CATCHING_EX", ex);
                }

                // whether the closing caused success or failure, close the underlying channel
                try
                {
                    ra.traceFinest(className, "run", "about to call SocketChannel.close");
                    // Runs whether shutdown succeeded, gave up after the attempts, or threw.
                    sc.close();
                    ra.traceFinest(className, "run", "returned from SocketChannel.close");
                }
                catch (IOException ex)
                {
                    ra.logSevere(className, "close", "GEN_CATCHING_EX", ex);
                }
            }
        };

        Thread t = new Thread(r);
        // Daemon, so a stuck close never keeps the JVM alive.
        t.setDaemon(true);
        t.start();

    } // end of close(Selector).



    /**
     * Advances the initial handshake by one step without blocking. It returns false until the
     * handshake is done, and the caller must call again when the selector reports the channel
     * ready. read and write throw IllegalStateException until it has returned true.
     */
    @Override
    protected boolean doHandshake( Selector selector )
    throws IOException
    {
        ra.traceFine(className, "doHandshake", "Entering(" + String.valueOf(selector) + ") for " + this);

        // obtain a selection key
        SelectionKey sk = null;
        if ( selector != null )
            { sk = keyFor(selector); }

        // if handshaking is completed already, exit with positive response
        if ( initialHSComplete )
        {
            ra.traceFine(className, "doHandshake", "Exiting(" + String.valueOf(initialHSComplete) + ") for " + this);
            return initialHSComplete;
        }

        // if there's data waiting in our outNetBB, flush it out
        if ( outNetBB.hasRemaining() )
        {
            // Pending handshake bytes must leave before the next step. A partial write keeps them
            // and returns false to wait for the next call.
            if ( !tryFlush(outNetBB) )
            {
                ra.traceFine(className, "doHandshake", "Exiting(false) for " + this);
                return false; // continue trying later
            }

            // if success and done handshaking, adjust selection key
            // else prepare to NEED_READ
            switch ( initialHSStatus )
            {
                // FINISHED falls into the NEED_UNWRAP case, so a completed handshake also switches
                // the key back to OP_READ.
                case FINISHED:
                    initialHSComplete = true;

                case NEED_UNWRAP:
                    if ( sk != null )
                        { sk.interestOps(SelectionKey.OP_READ);}
                    break;

                default:
                    break;
            }

            // Records already in inNetBB are unwrapped in this same call: no read event will announce them.
            if ( initialHSComplete || initialHSStatus != HandshakeStatus.NEED_UNWRAP ||
                 inNetBB.position() == 0 )
            {
                ra.traceFine(className, "doHandshake", "Exiting(" + String.valueOf(initialHSComplete) + ") for " + this);
                return initialHSComplete; // continue
            }
        }

        // go through handshaking logic:
        HandshakeHandler: {
        switch ( initialHSStatus )
        {
            case NEED_UNWRAP:
                // -1 means the peer closed during the handshake; false is returned and the
                // handshake never completes. Records already in inNetBB are unwrapped first:
                // on a blocking channel the read would wait for bytes the peer has sent.
                boolean readMore = ( inNetBB.position() == 0 || initialHSUnderflow );
                initialHSUnderflow = false;
                if ( readMore && sc.read(inNetBB) == -1 )
                {
                    // EOS during handshaking
                    sslEngine.closeInbound();
                    ra.traceFine(className, "doHandshake", "Exiting(" + String.valueOf(initialHSComplete) + ") for " + this);
                    return initialHSComplete;
                }

                Handshake: {

                while ( initialHSStatus == HandshakeStatus.NEED_UNWRAP )
                {
                    // The flip and compact around unwrap keep inNetBB in fill mode between calls,
                    // holding any partial record.
                    inNetBB.flip(); // make to receive mode
                    SSLEngineResult result =
                        sslEngine.unwrap(inNetBB, handshakeUnwrapBuffer);
                    inNetBB.compact(); // make back to send mode

                    // The handshake must not deliver application data, since this buffer is never
                    // drained.
                    if ( handshakeUnwrapBuffer.position() != 0 )
                    {
                        throw new IOException(
                            "handshakeUnwrapBuffer.position() is " +
                            handshakeUnwrapBuffer.position() +
                            " during initial handshaking.");
                    }

                    initialHSStatus = result.getHandshakeStatus();

                    switch ( result.getStatus() )
                    {
                        case OK:

                            switch ( initialHSStatus ) {
                                case FINISHED:
                                    initialHSComplete = true;
                                    break Handshake;

                                case NEED_TASK:
                                    // Delegated tasks run inline, and the loop goes on with the
                                    // status they leave.
                                    initialHSStatus = doTasks();
                                    break;

                                case NOT_HANDSHAKING:
                                    throw new IOException(
                                        "Not handshaking during initial handshake");

                                case NEED_WRAP:
                                    // Leaves the loop, and below it falls into the wrap step in
                                    // the same call.
                                    break Handshake; // exit loop

                                default:
                                    break;
                            }
                            break;

                        case BUFFER_UNDERFLOW:
                            // A whole record has not arrived yet, so wait for more input.
                            initialHSUnderflow = true;
                            if ( sk != null )
                                { sk.interestOps(SelectionKey.OP_READ);}
                            break Handshake; // exit loop

                        default:
                            throw new IOException(
                                "Received " +
                                result.getStatus() +
                                " during initial handshaking");
                    }
                } // end Handshake loop

                } // end Handshake block

                // NEED_WRAP handling is shared with the NEED_UNWRAP handling below:
                // only fall through to the wrap step when the unwrap loop
                // left the handshake needing a wrap.

                if ( initialHSStatus != HandshakeStatus.NEED_WRAP )
                {
                    break HandshakeHandler;
                }

                // fall through

            case NEED_WRAP:

                // Wrapping an empty source produces only handshake bytes. They are drained on the
                // next call through the flush path above.
                outNetBB.clear(); // prepare for send data
                SSLEngineResult result =
                    sslEngine.wrap(emptyBB, outNetBB);
                outNetBB.flip(); // make it a send buffer
                initialHSStatus = result.getHandshakeStatus();

                switch ( result.getStatus() )
                {
                    case OK :
                        if ( initialHSStatus == HandshakeStatus.NEED_TASK )
                        { initialHSStatus = doTasks(); }

                        if ( sk != null )
                        { sk.interestOps(SelectionKey.OP_WRITE); }

                        break;

                    default:
                        throw new IOException(
                            "Received " +
                            result.getStatus() +
                            " during initial handshaking");
                }

                break;

            default:

                // Only NEED_WRAP and NEED_UNWRAP are handled here; other states are dealt with in
                // the flush path or are not expected.
                throw new RuntimeException(
                    "Invalid Handshaking State " +
                    initialHSStatus);

        } // end switch
        } // end HandShakeHandler block

        ra.traceFine(className, "doHandshake", "Exiting(" + String.valueOf(initialHSComplete) + ") for " + this);
        return initialHSComplete;

    } // end of doHandshake(Selector).




    /**
     * Runs every delegated task on the calling thread, blocking it until they finish, then returns
     * the engine's new status.
     */
    private HandshakeStatus doTasks()
    {
        Runnable r;

        /*
        * We could run this in a separate thread, but
        * do it in the main thread for now.
        */
        while ( (r = sslEngine.getDelegatedTask()) != null )
        {
            ra.traceFine(className, "doTasks", "About to run task(" + String.valueOf(r) + ") for " + this);
            r.run();
        }

        /*
        * After all the tasks have completed, we can get our new
        * handshaking state and go on our merry way.  Note that
        * the initial state can never be a delegated task.
        */
        return sslEngine.getHandshakeStatus();
    } // end of doTasks().



    /**
     * Callers must leave at least one application buffer of free space in dst so that one whole
     * record can be unwrapped.
     */
    @Override
    protected int getMinFreeBufferSpaceRequired()
    { return sslEngine.getSession().getApplicationBufferSize(); }



    /**
     * Reads what the socket has and unwraps as many records as possible into dst. It returns the
     * bytes added to dst, which can be 0 when only part of a record has arrived, or -1 at end of
     * stream.
     */
    @Override
    protected int read( ByteBuffer dst )
    throws IOException
    {
        if ( !initialHSComplete )
            { throw new IllegalStateException(); }

        int pos = dst.position();

        // first read what's in the socket input buffer
        // and prepare to convert it
        boolean eos = ( sc.read(inNetBB) == -1 );
        if ( eos && inNetBB.position() == 0 )
        {
            // EOS
            sslEngine.closeInbound();
            return -1;
        }

        // now transform it until it's dry
        while ( true )
        {
            inNetBB.flip(); // make it a receive buffer
            SSLEngineResult result = sslEngine.unwrap(inNetBB, dst);
            inNetBB.compact(); // make it a send buffer again

            switch ( result.getStatus() )
            {
                case OK:
                // Overflow and underflow only stop the loop. Leftover records stay in inNetBB for
                // the next call.
                case BUFFER_UNDERFLOW:
                case BUFFER_OVERFLOW:
                    if ( result.getHandshakeStatus() ==
                            HandshakeStatus.NEED_TASK )
                        { doTasks();}
                    break;

                case CLOSED:
                    // the peer sent its closing message
                    if ( dst.position() == pos ) { return -1; }
                    return (dst.position() - pos);

                default:
                    ra.logSevere(className, "read", "sslEngine error during data read: " +
                            result.getStatus() + "; dst = " + MultiDecode.bufStatus(dst));

                    throw new IOException(
                            "sslEngine error during data read: " +
                            result.getStatus());
            }

            /*
            * Keep unwrapping only while the last unwrap succeeded
            * and there are still bytes left in the input buffer.
            */
            if ( inNetBB.position() == 0 ||
                 result.getStatus() != Status.OK )
            {
                if ( eos && dst.position() == pos &&
                     result.getStatus() == Status.BUFFER_UNDERFLOW )
                {
                    // EOS with no whole record left
                    sslEngine.closeInbound();
                    return -1;
                }
                break /* out of unwrap loop */;
            }
        } // end of dry loop

        // Only bytes added by this call are counted, not what dst held before.
        return (dst.position() - pos);

    } // end of read(ByteBuffer).



    /**
     * Shut down the SSL connection.
     *
     * @return true if the close operation completed, false otherwise.
     */
    private boolean shutdown() throws IOException
    {
        // Each pass flushes pending bytes and then wraps the close message, succeeding once a wrap
        // yields nothing more to send. It returns false while the socket cannot take all the
        // bytes, so the caller retries later.
        ra.traceFiner(className, "shutdown", "Entering shutdown for " + this);

        // Send ClosedAlert
        while (true)
        {
            if (!tryFlush(outNetBB))
            {
                // Can't flush all outgoing data
                return false;
            }

            // Now that all outgoing data has been flushed, we can send
            // the shutdown notification SSL message
            outNetBB.clear(); // make it a send buffer
            ra.traceFinest(className, "shutdown", "about to call SSLEngine.wrap");
            SSLEngineResult result = sslEngine.wrap(emptyBB, outNetBB);
            ra.traceFinest(className, "shutdown", "returned from SSLEngine.wrap");
            outNetBB.flip(); // make it a receive buffer

            // Judging on the current state of the SSLEngine, results from wrap can be...
            //     status         handshake status
            //  case 1:  CLOSED           NOT_HANDSHAKING
            //  case 2:  CLOSED           NEED_WRAP

            switch (result.getStatus())
            {
                case OK:
                case CLOSED:
                    // A wrap that produced bytes loops back to flush them first.
                    if (!outNetBB.hasRemaining())
                    {
                        // Have sent all the close info
                        return true;
                    }
                    break;

                default:
                    throw new SSLException("Unexpected result status in shutdown: " +
                                            result.getStatus());
            }
        }
    } // end of shutdown().



    @Override
    public String toString(int indentLevel) {

        String iStr = "";
        iStr = StringUtil.leftJustify(
                iStr,
                (indentLevel * 4));

        SSLSession s = sslEngine.getSession();

        StringBuffer sb = new StringBuffer();
        sb.append(iStr);
        sb.append(getClass().getName());

        sb.append(StringUtil.lineSeparator);
        sb.append(iStr);
        sb.append("[");
        sb.append("client=");
        sb.append(client);

        sb.append(StringUtil.lineSeparator);
        sb.append(iStr);
        sb.append("sc.socket=");
        sb.append(sc.socket().toString());

        sb.append(StringUtil.lineSeparator);
        sb.append(iStr);
        sb.append("getMinFreeBufferSpaceRequired=");
        sb.append(this.getMinFreeBufferSpaceRequired());

        sb.append(StringUtil.lineSeparator);
        sb.append(iStr);
        sb.append("initialHSStatus=");
        sb.append(initialHSStatus);

        sb.append(StringUtil.lineSeparator);
        sb.append(iStr);
        sb.append("initialHSComplete=");
        sb.append(initialHSComplete);

        sb.append(StringUtil.lineSeparator);
        sb.append(iStr);
        sb.append("closeInitiated=");
        sb.append(closeInitiated);

        sb.append(StringUtil.lineSeparator);
        sb.append(iStr);
        sb.append("inNetBB=");
        sb.append(inNetBB);

        sb.append(StringUtil.lineSeparator);
        sb.append(iStr);
        sb.append("outNetBB=");
        sb.append(outNetBB);

        sb.append(StringUtil.lineSeparator);
        sb.append(iStr);
        sb.append("isInboundDone=");
        sb.append(sslEngine.isInboundDone());

        sb.append(StringUtil.lineSeparator);
        sb.append(iStr);
        sb.append("isOutboundDone=");
        sb.append(sslEngine.isOutboundDone());

        sb.append(StringUtil.lineSeparator);
        sb.append(iStr);
        sb.append("cipherSuite=");
        sb.append(s.getCipherSuite());

        sb.append(StringUtil.lineSeparator);
        sb.append(iStr);
        sb.append("protocol=");
        sb.append(s.getProtocol());

        // Peer and local principals may be unavailable, for example before the handshake ends; the
        // text then stays "Unknown".
        String n = "Unknown";
        try {
            n = s.getPeerPrincipal().getName();
        } catch (Exception x) {
            // principal stays "Unknown"
        }

        sb.append(StringUtil.lineSeparator);
        sb.append(iStr);
        sb.append("peerPrincipal=");
        sb.append(n);

        n = "Unknown";
        try {
            n = s.getLocalPrincipal().getName();
        } catch (Exception x) {
            // principal stays "Unknown"
        }

        sb.append(StringUtil.lineSeparator);
        sb.append(iStr);
        sb.append("localPrincipal=");
        sb.append(n);

        sb.append(iStr);
        sb.append("]");

        return sb.toString();
    } // end of toString().



    /**
     * Writes as much of bb as the socket takes, and returns true only when nothing is left.
     */
    private boolean tryFlush(ByteBuffer bb) throws IOException
    {
        ra.traceFine(className, "tryFlush", "Entering(" + String.valueOf(bb) + ") for " + this);

        // super.write sends raw bytes, whereas this class's write would wrap them again.
        super.write(bb);
        return !bb.hasRemaining();
    } // end of tryFlush(ByteBuffer).



    /**
     * bytesConsumed is an int, so the cast to int loses nothing.
     */
    @Override
    protected int write( ByteBuffer src )
    throws IOException
    { return (int) write(new ByteBuffer[] {src}); }




    /**
     * The typical non-blocking write implementation.
     *<P>
     * Any pending outgoing data is flushed first; if that cannot be
     * completed, nothing is written.
     *<P>
     * Upon return, the caller must
     *<UL>
     *      <LI>    Make sure the position of src
     * is updated based on the number of bytes written.</LI>
     *      <LI>    Check is src.hasRemaining().  If so, schedule
     * another write.</LI>
     *</UL>
     */
    @Override
    protected long write( ByteBuffer[] srcs )
    throws IOException
    {
        if ( !initialHSComplete )
        { throw new IllegalStateException(); }

        SSLEngineResult result;
        // 0 is returned when earlier wrapped bytes still fill the buffer; nothing from srcs is
        // consumed then.
        int retValue = 0;

        /*
        * Once the network buffer is empty, we can reuse the entire
        * buffer.
        */
        if ( outNetBB.hasRemaining() && !tryFlush(outNetBB) )
        { return retValue; }

        // Reusing the whole buffer is only possible because it was fully drained above.
        outNetBB.clear(); // prepare to send mode
        result = sslEngine.wrap(srcs, outNetBB);
        // Counts plaintext taken from srcs, not the larger number of bytes sent.
        retValue = result.bytesConsumed();
        outNetBB.flip(); // make it a receive buffer

        switch ( result.getStatus() )
        {
            case OK:
                if ( result.getHandshakeStatus() ==
                        HandshakeStatus.NEED_TASK )
                { doTasks(); }

                // now that the wrap() generated some bytes, write them to the destination
                if ( outNetBB.hasRemaining() ) { tryFlush(outNetBB); }

                // A partial flush leaves the rest in outNetBB, and the next write or shutdown
                // sends it first.
                break;

            default:
                throw new IOException(
                    "sslEngine error during data write: " +
                    result.getStatus());
        }

        return retValue;

    } // end of write(ByteBuffer[]).




/* ------------------------------------------------------------------------------------ */
/* additional utility methods */


    /**
     *  Queries the SSL engine to find out what protocols are
     *  enabled, and filters out the SSLvX protocols.
     */
    private String[] getAcceptableSecurityProtocols()
    {
        // Keeps every enabled protocol whose name does not start with "SSL", in the engine's
        // order. An engine offering only such protocols yields an empty list.
        String[] fullList;
        String[] acceptableList;
        ArrayList<String> protocolList = new ArrayList<String>();
        int i;

        fullList = sslEngine.getEnabledProtocols();

        ra.traceFine(className, "getSecurityProtocols", "List of Java supported protocols:");

        for ( i = 0; i < fullList.length; i++ )
        {
            ra.traceFine(className, "getSecurityProtocols", fullList[i]);

            // acceptable protocols can't start with "SSL"
            if ( !fullList[i].startsWith("SSL") )
            {
                protocolList.add(fullList[i]);
            }
        }

        acceptableList = protocolList.toArray(new String[0]);

        ra.traceFine(className, "getSecurityProtocols", "List of acceptable protocols:");

        for ( i = 0; i < acceptableList.length; i++ )
        {
            ra.traceFine(className, "getSecurityProtocols", acceptableList[i]);
        }

        return acceptableList;

    } // end of getAcceptableSecurityProtocols().


} // end of class ChannelIOSecure.
