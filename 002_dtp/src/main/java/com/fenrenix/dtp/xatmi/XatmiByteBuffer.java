package com.fenrenix.dtp.xatmi;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Wraps a ByteBuffer and adds MCP padding to 6-byte boundaries, measured from the start of a
 * native view.
 */
public class XatmiByteBuffer {

  /**
   * The number of bytes kept free at the front of buffers from allocBufferWithSlop for protocol
   * headers. flipBufferWithSlop assumes the data starts at this offset.
   */
  public final static int MAX_OSITP_PROTOCOL_TOT_LEN = 333;

  //--------------------------------------------------------------
  // Member Variables

  private final ByteBuffer buf;  
  /**
   * -1 means no view has been started. Until one is, padding is never added and
   * endNativeMcpViewBuf writes nothing.
   */
  private int nativeMcpViewStartPos = -1;

  //--------------------------------------------------------------
  // Constructors

  public XatmiByteBuffer (int xatmiSize)
  {
    this.buf = allocBufferWithSlop(xatmiSize);
  }

  public XatmiByteBuffer (ByteBuffer buf)
  {
    // The buffer is used as given, with no slop reserved and its position untouched.
    this.buf = buf;
  }
  

  //--------------------------------------------------------------
  // Hand-crafted forwarders for ByteBuffer methods

  public final int capacity() { return buf.capacity(); }
  public final int position() { return buf.position(); }

  public final Buffer position(int newPosition) {
    return buf.position(newPosition);
  }
  public final int limit() { return buf.limit(); }

  public final Buffer limit(int newLimit) {
    return buf.limit(newLimit);
  }

  public final Buffer mark() { return buf.mark(); }
  public final Buffer reset() { return buf.reset(); }
  public final Buffer clear() { return buf.clear(); }
  public final Buffer flip() { return buf.flip(); }
  public final Buffer rewind() { return buf.rewind(); }
  public final int remaining() { return buf.remaining(); }

  public final boolean hasRemaining() { return buf.hasRemaining(); }
  public final boolean isReadOnly() { return buf.isReadOnly(); }

  public final byte get() { return buf.get(); }
  public final ByteBuffer put(byte b) {
    return buf.put(b);
  }

  public final byte get(int index) { return buf.get(index); }
  public final ByteBuffer put(int index, byte b) {
    return buf.put(index, b);
  }

  public final ByteBuffer get(byte[] dst, int offset, int length) {
    return buf.get(dst, offset, length);
  }

  public final ByteBuffer get(byte[] dst) { return buf.get(dst); }

  public final ByteBuffer put(ByteBuffer src) { return buf.put(src); }

  public final ByteBuffer put(byte[] src, int offset, int length) {
    return buf.put(src, offset, length);
  }
  public final ByteBuffer put(byte[] src) {
    return buf.put(src);
  }

  public final short getShort() { return buf.getShort(); }
  public final ByteBuffer putShort(short value) {
    return buf.putShort(value);
  }

  public final short getShort(int index) {
    return buf.getShort(index);
  }
  public final ByteBuffer putShort(int index, short value) {
    return buf.putShort(index, value);
  }

  public final int getInt() { return buf.getInt(); }
  public final ByteBuffer putInt(int value) {
    return buf.putInt(value);
  }

  public final int getInt(int index) { return buf.getInt(index); }
  public final ByteBuffer putInt(int index, int value) {
    return buf.putInt(index, value);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(this.getClass().getName());
    sb.append("[pos=");      sb.append(position());
    sb.append(" lim=");      sb.append(limit());
    sb.append(" cap=");      sb.append(capacity());
    sb.append(" nativeMcpViewStartPos=");
    sb.append(nativeMcpViewStartPos);
    sb.append("]");
    return sb.toString();
  }

  //--------------------------------------------------------------
  // Creates new ByteBuffers sufficient for the given XATMI buffer.
  // The returned ByteBuffers will have a capacity of
  // MAX_OSITP_PROTOCOL_TOT_LEN bytes larger than the size of the
  // XATMI buffer.

  public final static ByteBuffer allocBufferWithSlop(int xatmiSize)
  {
    // For example, an xatmiSize of 100 gives capacity 433, with the data starting at offset 333.
    ByteBuffer buf = ByteBuffer.allocate(MAX_OSITP_PROTOCOL_TOT_LEN + xatmiSize);
    // Set the position to skip leading protocol slop
    buf.position(MAX_OSITP_PROTOCOL_TOT_LEN);
    // Set the mark at this position
    buf.mark();
    return buf;
  }

  public final static ByteBuffer flipBufferWithSlop(ByteBuffer buf)
  {
    // Handle flip manually since we can't set the position past the limit
    buf.limit(buf.position());
    // Requires a position of at least 333. A lower position makes this move past the new limit,
    // and ByteBuffer throws IllegalArgumentException.
    buf.position(MAX_OSITP_PROTOCOL_TOT_LEN);
    return buf;
  }

  public final static ByteBuffer flipBufferWithSlop(XatmiByteBuffer buf)
  {
    return flipBufferWithSlop(buf.getBuf());
  }

  //--------------------------------------------------------------
  // Accessors

  public final ByteBuffer getBuf() {
    return buf;
  }

  //--------------------------------------------------------------
  // Operations exported via XatmiByteBuffer

  public final void startNativeMcpViewBuf() {
    nativeMcpViewStartPos = position();
  }

  // Writes a 0x85 marker byte six bytes before the start of the view data,
  // followed by the 5 octet length of the view data (most significant byte first).
  public final void endNativeMcpViewBuf() {
    // The marker and length need six bytes in front of the view start. A view starting at offset 4
    // is left unmarked.
    if (nativeMcpViewStartPos < 6)
      return;  // Can't do anything

    int initPosition = nativeMcpViewStartPos - 6;
    int lengthToEncode;
    int currentPos = position();

    // The length is written with absolute puts, so the current position does not move. For
    // example, 300 is 0x012C: offset +4 gets 0x01, +5 gets 0x2C, and +1 to +3 get zero.
    lengthToEncode = currentPos - nativeMcpViewStartPos;

    buf.put(initPosition, (byte) 0x85);
    for (int size = 5; size > 0; size--) {
      if (lengthToEncode != 0) {
        buf.put(initPosition + size, (byte) (lengthToEncode & 0x0FF));
        lengthToEncode = lengthToEncode / 256;
      }
      else {
        buf.put(initPosition + size, (byte) 0x00);
      }
    }

    return;
  }

  // Calculates how many pad bytes should be put to keep position consistent
  // with a 6 byte MCP align boundary.
  private final int getNumPadBytes() {
    int numPadBytes = 0;
    // Alignment is based on the native MCP view starting offset.
    if (nativeMcpViewStartPos >= 0) {
      // Are we already aligned?
      int modulo = (position()-nativeMcpViewStartPos) % 6;
      if (modulo>0)
        numPadBytes = 6-modulo;
    }
    return numPadBytes;
  }

  /**
   * Five zeros always suffice, since the pad count is at most 5.
   */
  private final static byte padBytes[] = {0,0,0,0,0};

  // Puts byte array into the buffer, doing MCP alignment if necessary.
  public final ByteBuffer putAligned(byte[] src)
  {
    int numPadBytes = getNumPadBytes();
    if (numPadBytes>0) {
      // Need to do alignment
      put(padBytes, 0, numPadBytes);
    }
    return put(src); // calls the forwarding put method
  }

  // Puts byte into the buffer, doing MCP alignment if necessary.
  public final ByteBuffer putAligned(byte b)
  {
    int numPadBytes = getNumPadBytes();
    if (numPadBytes>0) {
      // Need to do alignment
      put(padBytes, 0, numPadBytes);
    }
    return put(b); // calls the forwarding put method
  }

  // Methods analogous to putAligned for hand-crafted hierarchy of unmarshalling

  // Gets byte array from the buffer, doing MCP alignment if necessary.
  public final ByteBuffer getAligned(byte[] dst)
  {
    // Skips exactly as many bytes as putAligned wrote. This holds only when the reader calls
    // startNativeMcpViewBuf at the same offset as the writer did.
    int numPadBytes = getNumPadBytes();
    for (int i = 0; i < numPadBytes; i++) {
        get(); // Eats the pad bytes
    }
    return get(dst); // Calls the forwarding get method
  }

  // Gets byte from the buffer, doing MCP alignment if necessary.
  public final byte getAligned()
  {
    int numPadBytes = getNumPadBytes();
    for (int i = 0; i < numPadBytes; i++) {
        get(); // Eats the pad bytes
    }
    return get(); // Calls the forwarding get method
  }

}
