/*
 * Wraps a SocketChannel for a clear-text connection, passing reads, writes, registration and key
 * lookup straight to the channel. The handshake always reports success, and close just closes the
 * channel. ChannelIOSecure overrides these hooks to add SSLEngine work, so callers drive both
 * kinds of connection through one set of calls.
 */
package com.fenrenix.dtp.connector;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 *
 * This class enables mechanisms that guarantee complete reading and
 * writing of the network channel.
 *
 */
class ChannelIO {

    private static final String className = "ChannelIO";


/* ------------------------------------------------------------------------------------ */
/* reference to socket channel, resource adapter, and client flag */

    protected final boolean client;
    protected final DtpResourceAdapter ra;
    protected final SocketChannel sc;


/* ------------------------------------------------------------------------------------ */
/* constructor */

    protected ChannelIO(
        DtpResourceAdapter ra,
        SocketChannel sc,
        boolean client)
    {
        this.ra = ra;
        this.sc = sc;
        this.client = client;
    } // end of constructor.




/* ------------------------------------------------------------------------------------ */
// begin public wrapper methods for non-blocking channel.


    protected void close ( Selector selector )
    throws IOException {
        // The selector is not used here; closing a channel cancels any keys it holds in every
        // selector.
        sc.close();
    }


    protected boolean doHandshake()
    throws IOException {
        // A null selector means no selection key would be adjusted; for clear text the result is
        // true either way.
        return doHandshake( null );
    } // end of doHandshake().


    protected boolean doHandshake( Selector selector )
    throws IOException {
        // doesn't have to do anything other, because this is a clear-text channel
        return true;
    }


    /**
     * ChannelIOSecure replaces this with the SSL session's application buffer size.
     */
    protected int getMinFreeBufferSpaceRequired()
    { return 100; } // arbitrary number for clear-text connection



    protected SocketChannel getSocketChannel()
    { return sc; }


    protected SelectionKey keyFor( Selector selector )
    { return sc.keyFor( selector ); }


    /**
     * Returns -1 at end of stream and may return 0 on a non-blocking channel that has no bytes
     * ready.
     */
    protected int read( ByteBuffer dst )
    throws IOException {
        return sc.read( dst );
    }


    protected void register(
            Selector selector,
            int options,
            Object attachment)
    throws ClosedChannelException
    { sc.register(selector, options, attachment); }


    protected Socket socket()
    { return sc.socket(); }


    @Override
    public String toString()
    { return toString(0); }


    public String toString(int indentLevel) {
        String iStr = "";
        // Builds the indent prefix by asking leftJustify for a width of indentLevel*4; for
        // example, level 2 asks for width 8.
        iStr = StringUtil.leftJustify(
                iStr,
                (indentLevel * 4));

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

        sb.append("]");

        return sb.toString();
    } // end of toString().



    /**
     * On a non-blocking channel this may write only part of src; src's position shows how far it
     * got.
     */
    protected int write( ByteBuffer src )
    throws IOException {
        return sc.write( src );
    }


    /**
     * Gathering write over srcs in order; it can also stop early, so callers must check each
     * buffer's remaining bytes.
     */
    protected long write( ByteBuffer[] srcs )
    throws IOException {
        return sc.write( srcs );
    }

}
