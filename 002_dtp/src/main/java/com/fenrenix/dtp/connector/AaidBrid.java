package com.fenrenix.dtp.connector;

import java.nio.ByteBuffer;

import javax.transaction.xa.Xid;

// -------------------------------------------------------------------------------------
// -------------------------------------------------------------------------------------

public class AaidBrid
	{

	private static final String	className		= "AaidBrid";

	//
	// BER encoded Application Association Identifier (AAID) and BER encoded Branch
	// Request ID (BRID).
	//
	public static final int MAX_AAID_BRID_SIZE	= 140;
	// Maximum size of an AAID suffix.
	public static final int MAX_SUFFIX_SIZE	= 40;

	// -------------------------------------------------------------------------------------
	// Hidden constructor to prevent object creation.
	// -------------------------------------------------------------------------------------

	private AaidBrid()
		{
		}

	// -------------------------------------------------------------------------------------
	// copy(dest, source) - Sets the contents of one buffer to the contents of another.
	// -------------------------------------------------------------------------------------

	public static void copy(final ByteBuffer dest, final ByteBuffer source)
		{
		// We duplicate source first, because we can't muck with the indices of source.
		final ByteBuffer dupSource = source.duplicate();
		// Throws BufferOverflowException when dest has less room than source has remaining. The
		// duplicate leaves source's position and limit untouched.
		dest.put(dupSource);
		// dest is made readable from 0 up to the last byte written, including anything it held
		// before its starting position.
		dest.flip();
		}

	// -------------------------------------------------------------------------------------
	// clone(source) - Copies the remaining contents of a ByteBuffer into a new buffer.
	// -------------------------------------------------------------------------------------

	public static ByteBuffer clone(final ByteBuffer source)
		{
		// Sized to exactly source's remaining bytes, so the copy fills it and the result reads
		// from 0 to that length.
		final ByteBuffer dest = ByteBuffer.allocate(source.remaining());
		copy(dest, source);
		return(dest);
		}

	// -------------------------------------------------------------------------------------
	// allocate() - Allocates an AAID BRID buffer.
	// -------------------------------------------------------------------------------------

	public static ByteBuffer allocate()
		{
		// All 140 bytes are zeroed, with position 0 and limit 140.
		ByteBuffer aaidBrid = ByteBuffer.allocate(MAX_AAID_BRID_SIZE);
		clearAaidBrid(aaidBrid);
		return(aaidBrid);
		}

	// -------------------------------------------------------------------------------------
	// clearAaidBrid() - Clears aaidBrid so the first byte is 0 (NULL BER
	// encoding).
	//
	// Pre:  aaidBrid != null()
	// Post: The first byte of aaidBrid is 0.
	// -------------------------------------------------------------------------------------

	private static final byte[] NULL_AAID_BRID_ARRAY	= new byte[MAX_AAID_BRID_SIZE];

	public static void clearAaidBrid(final ByteBuffer aaidBrid)
		{
		// The buffer's capacity must be at least MAX_AAID_BRID_SIZE, or the put overflows. The
		// second clear rewinds to position 0 with limit at capacity.
		aaidBrid.clear();
		aaidBrid.put(NULL_AAID_BRID_ARRAY);
		aaidBrid.clear();
		}

	// -------------------------------------------------------------------------------------
	// isAaidBridNull() - Checks to see if aaidBrid contains a null byte
	// in the first byte.
	//
	// Pre:  True
	// Post: The function value = True if aaidBrid is null or the first byte
	// of aaidBrid contains a 0 (NULL BER encoding); else, False.
	// -------------------------------------------------------------------------------------

	public static boolean isAaidBridNull(final ByteBuffer aaidBrid)
		{
		// An absolute read at index 0 that ignores the position. It throws
		// IndexOutOfBoundsException on a buffer whose limit is 0.
		return(aaidBrid == null || aaidBrid.get(0) == (byte) 0);
		}

	// -------------------------------------------------------------------------------------
	// genAaidBasePart() - Assembles the constant leading part of an AAID from the
	// encoded AE-Title, ending with the user-data length syntax indicator.
	// -------------------------------------------------------------------------------------

	public static byte[] genAaidBasePart(final byte[] encodedAet)
		{

		// 2 tag bytes, the AE-Title, 2 bytes of extra segment length, then 1 indicator byte. A
		// 10-byte AE-Title gives 15 bytes.
		final byte[] base = new byte[2
									   + encodedAet.length
									   + 2
									   + 1];

		int	curIndex = 0;

		base[curIndex++] = ( (byte) 0xa0);	// Application AARQ-ID
		base[curIndex++] = ( (byte) 0x80);	//

		System.arraycopy(encodedAet, 0, base, curIndex, encodedAet.length);
		curIndex += encodedAet.length;

		base[curIndex++] = ( (byte) 0x00);		// extra seg len = 0
		base[curIndex++] = ( (byte) 0x00);

		base[curIndex] = ( (byte) 0x82);		// user-data length syntax indicator

		return base;									// Return new (constant) base AAID buffer.

		}	// end genAaidBasePart()

	public static void genAaid(
			final ByteBuffer	aaidBuf,
			final byte[]		base,
			final Xid			xid)
		{
		final byte[] uid = UID.getUid();

		final byte[] gtrid				= xid.getGlobalTransactionId();

		// Length of the suffix ahead of the GTRID
		int standardCmponentsLen	= 10;
		// The length byte counts 10 bytes for the uid plus the GTRID bytes.
		int suffixLen				= standardCmponentsLen + gtrid.length;

		// Caps the suffix at 40 bytes, leaving room for at most 30 GTRID bytes.
		if (suffixLen > MAX_SUFFIX_SIZE)
			{
			suffixLen = MAX_SUFFIX_SIZE;
			} // end if

		// A 64-byte GTRID gives suffixLen 40 and 30 bytes to put. Only its last 30 bytes, from
		// offset 34, are written.
		final int gtridLenToPut	= suffixLen - standardCmponentsLen;

		// This is checked only when assertions are enabled. Otherwise a short buffer fails in put
		// with BufferOverflowException.
		assert (aaidBuf.remaining() >= base.length + 1 + suffixLen) : "Not enough space in aaidBuf: " + aaidBuf;

		// Writing starts at aaidBuf's current position, so callers pass a cleared buffer.
		aaidBuf.put(base);
		aaidBuf.put( (byte) suffixLen);
		aaidBuf.put(uid);

		// Now fit as much of the GTRID into the available space as there is
		aaidBuf.put(gtrid, gtrid.length - gtridLenToPut, gtridLenToPut);

		aaidBuf.flip();
		}

	/**
	 * Same leading layout as genAaidBasePart, followed by a 1-byte length of 4 and the counter.
	 * That is encodedAet.length + 10 bytes in all, which matches the assert.
	 */
	public static void genBrid(
			final ByteBuffer	bridBuf,
			final byte[]		encodedAet,
			final int			counter)
		{
		// Equivalent to aaidBrid.put(genAaidBasePart())
		assert (bridBuf.remaining() >= encodedAet.length + 2 +
				2 + // empty extra
				2 +
				4) : "Not enough space in bridBuf: " + bridBuf;

		bridBuf.put( (byte) 0xa0);		// Application RCID-ID
		bridBuf.put( (byte) 0x80);		//

		bridBuf.put(encodedAet);

		// Two zero bytes, the same as the extra segment length in the AAID base part.
		bridBuf.putShort( (short) 0);	// extra seg len = 0

		bridBuf.put( (byte) 0x82);		// 4-byte integer syntax indicator

		bridBuf.put( (byte) 0x04);		// Four bytes for counter

		// Written in the buffer's byte order, which is big-endian unless the caller changed it.
		bridBuf.putInt(counter);

		bridBuf.flip();
		}

	}
