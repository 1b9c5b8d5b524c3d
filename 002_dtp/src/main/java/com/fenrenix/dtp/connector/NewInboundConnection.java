package com.fenrenix.dtp.connector;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Collection of values and objects related to a new inbound connection.
 */

public class NewInboundConnection {

  private final ChannelIO    channelIo;
  private final ByteBuffer   assocIndBuf;

  /**
   * Wraps the specified socketChannel and allocates the buffer for the ASSOC.IND.
   */
  
  protected NewInboundConnection(
                                  final DtpResourceAdapter ra,
                                  final SocketChannel socketChannel
                                ) {
        // Create a channelIo object that will wrap the specified socketChannel...
        String peerHostName = null;
        int    peerPortNum  = -1;
        // Peer host and port are looked up only for SSL. Otherwise createChannelIO gets null and
        // -1.
        if ( ra.useSslConnection() ) {
          InetSocketAddress isa = (InetSocketAddress) socketChannel.socket().getRemoteSocketAddress();
          // getHostName() may do a reverse DNS lookup, which can hold up this constructor.
          peerHostName = isa.getHostName();
          peerPortNum  = isa.getPort();
        }
        channelIo = ra.createChannelIO(
                                        socketChannel,
                                        false, // clientMode
                                        peerHostName,
                                        peerPortNum
                                      );
        // The buffer must hold the largest MULTI ASSOC.IND the client may send,
        // plus the extra free space the channelIo object requires...
        int bufferSize = MultiEncode.MAX_ASSOC_REQ_TOT_LEN + channelIo.getMinFreeBufferSpaceRequired();
        // The buffer holds the 116-byte maximum ASSOC.IND plus whatever
        // getMinFreeBufferSpaceRequired() returns.
        assocIndBuf    = ByteBuffer.allocate( bufferSize );
        // Marks position 0 before anything is read, so reset() on this buffer returns to its
        // start.
        assocIndBuf.mark(); // for channelIo...
  }

  /**
   * Returns the buffer itself, so callers share and move the same position, limit and mark.
   */
  protected ByteBuffer getAssocIndBuf() {
    return assocIndBuf;
  }

  protected ChannelIO getChannelIo() {
    return channelIo;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append( this.getClass().getName() );
    sb.append( "[" );
    sb.append( "channelIo="  ); sb.append( channelIo  ); sb.append( StringUtil.lineSeparator );
    sb.append( "assocIndBuf="  ); sb.append( assocIndBuf  );
    sb.append( "]" );
    return sb.toString();
  }

}
