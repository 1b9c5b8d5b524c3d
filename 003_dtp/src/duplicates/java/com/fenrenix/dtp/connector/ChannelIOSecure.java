package com.fenrenix.dtp.connector;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 * Class used for communication over an SSLEngine.
 */
class ChannelIOSecure extends ChannelIO
{
    /**
     * Class name used in trace entries
     */
    private static final String className = "ChannelIOSecure";

    /**
     * Zero-length source for wraps that must emit only handshake or close_notify records. With
     * nothing remaining, wrap never moves its position, so one shared instance serves every
     * connection.
     */
    private static final ByteBuffer emptyBB = ByteBuffer.allocate(0);

    /**
     * The engine itself!
     */
    private final SSLEngine sslEngine;

    /**
     * Initialized in the constructor according to the client/server role and <br>
     * updated in doHandshake() from the SSLEngine results.
     */
    private SSLEngineResult.HandshakeStatus initialHSStatus;

    /**
     * Flag for reentrance to close().
     */
    private boolean closeInitiated = false;

    /**
     * Whether the initial handshake has completed successfully or not.
     */
    private boolean initialHSComplete = false;

    /*
     * Network-side buffers holding encrypted data
     */
    private final ByteBuffer outNetBB;
    /**
     * Kept in fill mode between calls. It is flipped before each unwrap and compacted after, so a
     * partial record stays at the front until the rest arrives.
     */
    private final ByteBuffer inNetBB;

    /*
     * The following is to set up the wrap/unwrap functions to *not* have to
     * allocate buffers repeatedly.
     */
    private final ByteBuffer handshakeUnwrapBuffer;

    /**
     * A null host or negative port creates the engine without peer hints, which leaves the engine
     * no host and port to look up a cached session by.
     */
    protected ChannelIOSecure(DtpResourceAdapter ra, SocketChannel sc, boolean client, SSLContext sslc,
            String peerHostName, int peerPortNum)
    {
        super(ra, sc, client);

        final String[] supportedSSLProtocols =
                { "TLSv1.2", "TLSv1.3" };

        if (peerHostName != null && peerPortNum >= 0)
        {
            this.sslEngine = sslc.createSSLEngine(peerHostName, peerPortNum);
        }
        else
        {
            this.sslEngine = sslc.createSSLEngine();
        }

        // Only requested protocols the engine supports are enabled. If it supports neither, no
        // protocol is enabled and no handshake can be negotiated.
        sslEngine.setEnabledProtocols(availableProtocols(sslEngine, supportedSSLProtocols));

        this.sslEngine.setUseClientMode(client);
        if (client)
        {
            // The clients go first.
            initialHSStatus = SSLEngineResult.HandshakeStatus.NEED_WRAP;
        }
        else
        {
            // Servers require client authentication.
            this.sslEngine.setNeedClientAuth(true);

            // Servers wait for the client to start the handshake.
            initialHSStatus = SSLEngineResult.HandshakeStatus.NEED_UNWRAP;
        }
        // Allocate buffers for network data sized to fit the expected
        // packets.
        int netBBSize = this.sslEngine.getSession().getPacketBufferSize();
        // Both network buffers are one packet in size, enough for a single TLS record.
        this.inNetBB = ByteBuffer.allocate(netBBSize);
        this.outNetBB = ByteBuffer.allocate(netBBSize);

        /*
         * Start the outgoing buffer out empty.
         */
        outNetBB.position(0);
        // A zero limit makes hasRemaining() false, so the first doHandshake() or write() sees
        // nothing pending to flush.
        outNetBB.limit(0);

        /*
         * Will store handshake-related incoming data here. Ie, NOT application
         * data.
         */
        handshakeUnwrapBuffer = ByteBuffer.allocate(this.getMinFreeBufferSpaceRequired());
    }

    /**
     * Returns those of the requested protocols that the engine supports.
     */
    private static String[] availableProtocols(SSLEngine engine, String[] requested)
    {
        // The result keeps the order of the requested array. A duplicate in the requested array
        // would appear twice.
        List<String> supported = Arrays.asList(engine.getSupportedProtocols());
        List<String> result = new ArrayList<String>();
        for (String protocol : requested)
        {
            if (supported.contains(protocol))
            {
                result.add(protocol);
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fenrenix.dtp.connector.ChannelIO#close(java.nio.channels.Selector)
     */
    @Override
    protected void close(Selector selector)
    {
        // Makes close() idempotent: only the first call starts a shutdown.
        if (closeInitiated)
            return;
        
        ra.traceFine(className, "close", "Entering close for " + this);
        
        closeInitiated = true;

        if (selector != null)
        {
            SelectionKey sk = keyFor(selector);
            if (sk != null)
            {
                // Cancelled first so the selector stops dispatching this channel while the
                // shutdown thread works on it.
                sk.cancel();
            }
        }

        // At 100 ms per retry, close_notify gets about 2 seconds to flush before the socket is
        // closed regardless.
        final int maxNumAttempts = 20;

        // After this, wrap() produces the close_notify record instead of consuming data.
        sslEngine.closeOutbound();

        // Runs on a daemon thread so close() returns at once and the retries cannot keep the JVM
        // alive.
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    for (int i = 0; i < maxNumAttempts; i++)
                    {
                        if (shutdown())
                        {
                            break;
                        }
                        try
                        {
                            // An interrupt only ends the current pause; the retries continue.
                            Thread.sleep(100);
                        }
                        catch (InterruptedException e)
                        {
                            // nothing to catch
                        }
                    }
                }
                catch (Exception e)
                {
                    ra.logSevere(className, "close", "GEN_CATCHING_EX", e);
                }

                // The socket is closed whether shutdown() succeeded, gave up or threw.
                try
                {
                    ra.traceFinest(className, "run", "about to call SocketChannel.close");
                    sc.close();
                    ra.traceFinest(className, "run", "returned from SocketChannel.close");
                }
                catch (java.io.IOException e)
                {
                    ra.logSevere(className, "close", "GEN_CATCHING_EX", e);
                }
            }
        };

        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();

        return;
    }

    /**
     * Runs the handshake loop.
     * 
     * @return {@code true} if the handshake has completed, {@code false}
     *         otherwise.
     * @throws java.io.IOException
     *             if an error occurs when communicating over the
     *             SocketChannel's socket
     */
    @Override
    protected boolean doHandshake(Selector selector) throws IOException
    {
        // Non-blocking state machine called repeatedly from the selector loop. Each call first
        // flushes pending output, then performs at most one read/unwrap pass and one wrap, and
        // sets the key's interest for the next step.
        ra.traceFine(className, "doHandshake", "Entering(" + selector + ") for " + this);

        SelectionKey sk = null;
        if (selector != null)
        {
            sk = keyFor(selector);
        }

        if (initialHSComplete)
        {
            ra.traceFine(className, "doHandshake", "Exiting(" + initialHSComplete + ") for " + this);
            return initialHSComplete;
        }

        // No new handshake step may start while earlier handshake bytes are unsent. A partial
        // flush returns false and leaves the interest ops unchanged.
        if (outNetBB.hasRemaining())
        {
            // NEED_WRAP.    Try to flush out the output buffer.
            if (!tryFlush(outNetBB))
            {
                ra.traceFine(className, "doHandshake", "Exiting(" + false + ") for " + this);
                return false;
            }
            else
            {
                // A NEED_WRAP status needs no action here: the next call finds outNetBB empty and
                // wraps again.
                switch (initialHSStatus)
                {
                case FINISHED:
                    initialHSComplete = true;
                    // fall through
                case NEED_UNWRAP:
                    if (sk != null)
                    {
                        sk.interestOps(SelectionKey.OP_READ);
                    }
                }
                // Records already buffered in inNetBB are unwrapped in this same call, since no
                // read event will announce them.
                if (initialHSComplete || initialHSStatus != SSLEngineResult.HandshakeStatus.NEED_UNWRAP
                        || inNetBB.position() == 0)
                {
                    ra.traceFine(className, "doHandshake", "Exiting(" + initialHSComplete + ") for " + this);
                    return initialHSComplete;
                }
            }
        }

        switch (initialHSStatus)
        {
        case NEED_UNWRAP:
            // There will be further action below if the things are as we
            // expect.
            int bytesRead = sc.read(inNetBB);
            // End of stream before the handshake completes. Returns false, and the handshake is
            // never marked complete.
            if (bytesRead == -1)
            {
                sslEngine.closeInbound();
                ra.traceFine(className, "doHandshake", "Exiting(" + initialHSComplete + ") for " + this);
                return initialHSComplete;
            }

            // One socket read can carry several handshake records, so unwrapping repeats while the
            // engine still wants input.
            unwrapLoop:
            while (initialHSStatus == SSLEngineResult.HandshakeStatus.NEED_UNWRAP)
            {
                // Switch buffer into "read mode".
                inNetBB.flip();

                SSLEngineResult result = sslEngine.unwrap(inNetBB, handshakeUnwrapBuffer);

                // See if we processed any data.  If so, compact it to reclaim
                // space and prepare for reads.
                inNetBB.compact();

                // Handshake unwrapping must not produce application data.
                if (handshakeUnwrapBuffer.position() != 0)
                {
                    // The unwrap target is one application buffer in size and must stay empty
                    // during the handshake, so any decrypted data here aborts the connection.
                    throw new IOException("handshakeUnwrapBuffer.position() is "
                            + handshakeUnwrapBuffer.position() + " during initial handshaking.");
                }

                initialHSStatus = result.getHandshakeStatus();

                switch (result.getStatus())
                {
                case OK:
                    switch (initialHSStatus)
                    {
                    case FINISHED:
                        initialHSComplete = true;
                        break;

                    case NOT_HANDSHAKING:
                        throw new IOException("Not handshaking during initial handshake");

                    case NEED_TASK:
                        // Delegated tasks run inline on the calling thread. The status is then
                        // re-read from the engine.
                        initialHSStatus = doTasks();
                        break;

                    default:
                        break;
                    }
                    break; // out of switch

                // A partial record: the bytes remain in inNetBB after compact() and the next read
                // appends to them.
                case BUFFER_UNDERFLOW:
                    if (sk != null)
                    {
                        sk.interestOps(SelectionKey.OP_READ);
                    }
                    break unwrapLoop;

                // BUFFER_OVERFLOW and CLOSED both abort the handshake.
                default:
                    throw new IOException("Received " + result.getStatus() + " during initial handshaking");
                }
            }
            // When unwrapping leads to NEED_WRAP, the reply is produced in this same call.
            // Otherwise the call ends here.
            if (initialHSStatus != SSLEngineResult.HandshakeStatus.NEED_WRAP)
            {
                break;
            }
            // fall through
        case NEED_WRAP:
            // Generate the next handshake packet from an empty source buffer.

            // this means that the out buffer has been flushed and can be
            // reused.
            outNetBB.clear();
            // outNetBB is known to be empty here, either flushed above or never filled, so
            // clearing it loses nothing.
            SSLEngineResult result = this.sslEngine.wrap(emptyBB, outNetBB);
            outNetBB.flip();

            initialHSStatus = result.getHandshakeStatus();

            switch (result.getStatus())
            {
            case OK:
                if (initialHSStatus == SSLEngineResult.HandshakeStatus.NEED_TASK)
                {
                    initialHSStatus = doTasks();
                }
                if (sk != null)
                {
                    // Write interest brings the next call back through the flush branch above.
                    sk.interestOps(SelectionKey.OP_WRITE);
                }
                break;

            default:
                throw new IOException("Received " + result.getStatus() + " during initial handshaking");
            }
            break;

        default:
            // Reached only with a status that this state machine never expects to handle.
            throw new RuntimeException("Invalid Handshaking State " + initialHSStatus);
        }

        ra.traceFine(className, "doHandshake", "Exiting(" + initialHSComplete + ") for " + this);
        return initialHSComplete;
    }

    /**
     * The core of doing the work for the handshaking work done in doHandShake().
     */
    private SSLEngineResult.HandshakeStatus doTasks()
    {
        /*
         * Run delegated tasks as long as the SSLEngine indicates that more will
         * be returned for running.
         */
        Runnable runnable;
        // Drains every delegated task on the calling thread before the handshake status is
        // queried.
        while ((runnable = sslEngine.getDelegatedTask()) != null)
        {
            ra.traceFine(className, "doTasks", "About to run task(" + runnable + ") for " + this);
            runnable.run();
        }
        
        return sslEngine.getHandshakeStatus();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.fenrenix.dtp.connector.ChannelIO#getMinFreeBufferSpaceRequired()
     */
    @Override
    protected int getMinFreeBufferSpaceRequired()
    {
        // One application buffer is the most plaintext a single record can unwrap to, so callers
        // reserve this much room in dst.
        return sslEngine.getSession().getApplicationBufferSize();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fenrenix.dtp.connector.ChannelIO#read(java.nio.ByteBuffer)
     */
    @Override
    protected int read(ByteBuffer dst) throws IOException
    {
        if (!initialHSComplete)
        {
            // Application data may only flow after doHandshake() has returned true.
            throw new IllegalStateException();
        }

        int pos = dst.position();

        // Even when this reads 0 bytes, records left over in inNetBB from earlier reads are still
        // unwrapped.
        int bytesRead = sc.read(inNetBB);
        if (bytesRead == -1 && inNetBB.position() == 0)
        {
            sslEngine.closeInbound();
            return -1;
        }

        do
        {
            // Switch buffer into "read mode".
            this.inNetBB.flip();

            SSLEngineResult result = sslEngine.unwrap(inNetBB, dst);

            // See if we processed any data.
            // If so, compact it to reclaim space and prepare for reads.
            this.inNetBB.compact();

            switch (result.getStatus())
            {
            case OK:
            // Not errors: on underflow the partial record waits for more bytes, and on overflow
            // dst is too full, so the ciphertext stays in inNetBB for the next call.
            case BUFFER_UNDERFLOW:
            case BUFFER_OVERFLOW:
                break;

            case CLOSED:
                // The peer sent its closing message; plaintext unwrapped before it is still returned.
                return (dst.position() == pos) ? -1 : (dst.position() - pos);

            default:
                ra.logSevere(className, "read", "sslEngine error during data read: " + result.getStatus()
                        + "; dst = " + MultiDecode.bufStatus(dst));
                throw new IOException("sslEngine error during data read: " + result.getStatus());
            }

            // Delegated tasks are run, but their resulting status is not acted on here.
            SSLEngineResult.HandshakeStatus hsStatus = result.getHandshakeStatus();
            if (hsStatus == SSLEngineResult.HandshakeStatus.NEED_TASK)
            {
                doTasks();
            }

            // Keep unwrapping as long as data remains in the network buffer
            // and the last unwrap succeeded.
            if (inNetBB.position() == 0 || result.getStatus() != SSLEngineResult.Status.OK)
            {
                // After compact() the buffer is in fill mode, so position 0 means no ciphertext is
                // left.
                break;
            }
        }
        while (true);

        // The number of plaintext bytes added to dst. It can be 0 even when bytes came off the
        // socket.
        int bytesCopied = dst.position() - pos;
        if (bytesRead == -1 && bytesCopied == 0)
        {
            sslEngine.closeInbound();
            return -1;
        }

        return bytesCopied;
    }

    /**
     * Sends the SSLEngine's close messages and attempts to flush them.
     * 
     * @return {@code true} if the outgoing close data has been completely
     *         flushed, {@code false} otherwise.
     * @throws java.io.IOException
     *             if an error occurs in this ChannelIO instance's
     *             SocketChannel's socket.
     */
    private boolean shutdown() throws java.io.IOException
    {
        // Each pass flushes what is pending and then wraps again. A false return means the socket
        // would not take everything, and the caller retries later.
        ra.traceFiner(className, "shutdown", "Entering shutdown for " + this);

        while (true)
        {
            if (!tryFlush(outNetBB))
            {
                return false;
            }

            // this means that the out buffer has been flushed and can be reused
            outNetBB.clear();

            // wrap handles close outbound / close_notify
            ra.traceFinest(className, "shutdown", "about to call SSLEngine.wrap");
            SSLEngineResult r = sslEngine.wrap(emptyBB, outNetBB);
            ra.traceFinest(className, "shutdown", "returned from SSLEngine.wrap");

            // switch buffer to "read mode" for tryFlush
            outNetBB.flip();

            switch (r.getStatus())
            {
            case OK:
            case CLOSED:
                // An empty wrap output means nothing more is left to send for the close.
                if (!outNetBB.hasRemaining())
                {
                    return true;
                }
                // continue loop to flush the remaining data
                break;

            default:
                throw new SSLException("Unexpected result status in shutdown: "
                        + r.getStatus());
            }
        }
    }

    @Override
    public String toString(int indentLevel)
    {
        String prefix = StringUtil.leftJustify("", indentLevel * 4);

        SSLSession sslSession = sslEngine.getSession();

        StringBuffer sb = new StringBuffer();

        sb.append(prefix);
        sb.append(this.getClass().getName());
        sb.append(StringUtil.lineSeparator);

        sb.append(prefix);
        sb.append("[client=");
        sb.append(client);
        sb.append(StringUtil.lineSeparator);

        sb.append(prefix);
        sb.append("sc.socket=");
        sb.append(sc.socket().toString());
        sb.append(StringUtil.lineSeparator);

        sb.append(prefix);
        sb.append("getMinFreeBufferSpaceRequired=");
        sb.append(getMinFreeBufferSpaceRequired());
        sb.append(StringUtil.lineSeparator);

        sb.append(prefix);
        sb.append("initialHSStatus=");
        sb.append(initialHSStatus);
        sb.append(StringUtil.lineSeparator);

        sb.append(prefix);
        sb.append("initialHSComplete=");
        sb.append(initialHSComplete);
        sb.append(StringUtil.lineSeparator);

        sb.append(prefix);
        sb.append("closeInitiated=");
        sb.append(closeInitiated);
        sb.append(StringUtil.lineSeparator);

        sb.append(prefix);
        sb.append("inNetBB=");
        sb.append(this.inNetBB);
        sb.append(StringUtil.lineSeparator);

        sb.append(prefix);
        sb.append("outNetBB=");
        sb.append(this.outNetBB);
        sb.append(StringUtil.lineSeparator);

        sb.append(prefix);
        sb.append("isInboundDone=");
        sb.append(this.sslEngine.isInboundDone());
        sb.append(StringUtil.lineSeparator);

        sb.append(prefix);
        sb.append("isOutboundDone=");
        sb.append(this.sslEngine.isOutboundDone());
        sb.append(StringUtil.lineSeparator);

        sb.append(prefix);
        sb.append("cipherSuite=");
        sb.append(sslSession.getCipherSuite());
        sb.append(StringUtil.lineSeparator);

        sb.append(prefix);
        sb.append("protocol=");
        sb.append(sslSession.getProtocol());

        String principal = "Unknown";
        try
        {
            // With no verified peer, for example before the handshake, this throws, and "Unknown"
            // is kept.
            principal = sslSession.getPeerPrincipal().getName();
        }
        catch (Exception e)
        {
            //no need to do anything with this
        }

        sb.append(StringUtil.lineSeparator);
        sb.append(prefix);
        sb.append("peerPrincipal=");
        sb.append(principal);

        principal = "Unknown";
        try
        {
            // Without a local certificate this is null. The resulting exception is caught and
            // "Unknown" is kept.
            principal = sslSession.getLocalPrincipal().getName();
        }
        catch (Exception e)
        {
            //no need to do anything with this
        }

        sb.append(StringUtil.lineSeparator);
        sb.append(prefix);
        sb.append("localPrincipal=");
        sb.append(principal);

        sb.append(prefix);
        sb.append("]");

        return sb.toString();
    }

    /**
     * Main flusher method, this writes a ByteBuffer through the
     * ChannelIO superclass (use this for writes from within this class only!).
     * 
     * @param bb the ByteBuffer to flush.
     * @return whether the ByteBuffer was successfully flushed or not.
     * @throws IOException if an I/O error occurs writing the buffer to the socket channel.
     */
    private boolean tryFlush(ByteBuffer bb) throws java.io.IOException
    {
        ra.traceFine(className, "tryFlush", "Entering(" + bb + ") for " + this);
        
        // Goes to the superclass write so that already-encrypted bytes reach the socket. This
        // class's own write() would wrap them a second time.
        super.write(bb);

        return (!bb.hasRemaining());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fenrenix.dtp.connector.ChannelIO#write(java.nio.ByteBuffer)
     */
    @Override
    protected int write(ByteBuffer src) throws IOException
    {
        // The cast is exact because a single buffer's consumed count fits an int.
        return (int) write(new ByteBuffer[]{src});
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fenrenix.dtp.connector.ChannelIO#write(java.nio.ByteBuffer[])
     */
    @Override
    protected long write(ByteBuffer[] srcs) throws IOException
    {
        if (!initialHSComplete)
        {
            throw new IllegalStateException();
        }

        int retValue = 0;

        // New data is wrapped only after the previous record has been fully sent. Until then 0 is
        // returned and the caller must offer the same data again.
        if (outNetBB.hasRemaining())
        {
            if (!tryFlush(outNetBB))
            {
                // Still some cleaning up to do.
                return retValue;
            }
        }

        // We have just flushed the out buffer, make sure we clear it
        outNetBB.clear();

        // A single wrap produces at most one record. The return value counts plaintext consumed
        // from srcs, not bytes written to the socket.
        SSLEngineResult result = sslEngine.wrap(srcs, outNetBB);  
        retValue = result.bytesConsumed();  
        outNetBB.flip();

        // See if we were successful.
        // This method does a single wrap and does not loop to empty
        // the ByteBuffers in srcs.
        switch (result.getStatus())
        {
        case OK:
            // Successful wrap, run any delegated tasks and flush the output.
            if (result.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_TASK)
            {
                doTasks();
            }
            if (outNetBB.hasRemaining())
            {
                // Any bytes this flush leaves unsent remain in outNetBB and are sent at the start
                // of the next write().
                tryFlush(outNetBB);
            }
            break;

        default:
            throw new IOException("sslEngine error during data write: " + result.getStatus());
        }

        return retValue;
    }
}
