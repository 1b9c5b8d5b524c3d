/*
 * Converts between Unicode and a multi-byte code set in which runs of two-byte codes are opened by
 * '+' and closed by ','. Encoding looks each char up in the to-table through a page byte, reads
 * the record's first byte as the code length and emits the shift marks around double-byte runs.
 * Decoding follows the same shift state and picks a from-table record for each single byte or byte
 * pair. Output buffers grow through resize and are trimmed to the bytes written.
 */
package com.fenrenix.dtp.xatmi;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;

import javax.resource.spi.ResourceAdapterInternalException;

/**
 * Converter for bracketed multi-byte code sets: double-byte sequences are
 * introduced by '+' and terminated by ','.
 */

public final class
       DtpBracketedConverter
       extends    DtpCharacterConverter
{
    private byte[] toMap;
    private String toMapFile;
    private byte[] fromMap;
    private String fromMapFile;
	private RandomAccessFile rafTo;
	private RandomAccessFile rafFrom;
	private int filePointerTo;
	private int filePointerFrom;


    /**
     * This constructor uses the resource lookup to locate each map, then opens the file that
     * the resource resolves to. Any failure returns early with the map null and both names unset.
     */
    DtpBracketedConverter(String  toMapFile, String  fromMapFile)
		{
			URL url = ClassLoader.getSystemResource(toMapFile);
			if (url == null) {
				System.out.println("url is null");
				return;
			}

			try {
				rafTo = new RandomAccessFile(url.getFile(), "r");
				Long len = new Long(rafTo.length());
				toMap = new byte[len.intValue()];
				rafTo.read(toMap);
			} catch (FileNotFoundException fnfe) {
	            fnfe.printStackTrace();
	            // Returning here skips the from-map as well, so toString then shows null for both
	            // names.
	            return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
	            return;
			} finally {
				try {
					if (rafTo != null) {
						rafTo.close();
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}

			url = ClassLoader.getSystemResource(fromMapFile);
			if (url == null) {
				System.out.println("url is null");
				return;
			}

			try {
				rafFrom = new RandomAccessFile(url.getFile(), "r");
				Long len = new Long(rafFrom.length());
				fromMap = new byte[len.intValue()];
				rafFrom.read(fromMap);
			} catch (FileNotFoundException fnfe) {
	            fnfe.printStackTrace();
	            return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
	            return;
			} finally {
				try {
					if (rafFrom != null) {
						rafFrom.close();
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}

			// The names are recorded only after both maps have been read.
			this.toMapFile = toMapFile;
			this.fromMapFile = fromMapFile;
		}

    /**
     * Keeps the given arrays as they are, without copying them.
     */
    DtpBracketedConverter(byte[]  toMap, String  toMapFile, byte[]  fromMap, String  fromMapFile)
    {
			this.toMap = toMap;
			this.toMapFile = toMapFile;
			this.fromMap = fromMap;
			this.fromMapFile = fromMapFile;
    }

    public  byte[]  translateFromUnicode(String  from) throws ResourceAdapterInternalException
		{
			if (from == null) {
				return(null);
			}

			int fromLen = from.length();

			// Starts at one byte per char; double-byte runs need more room, so the loop grows the
			// buffer as it goes.
			byte[] to = new byte[fromLen];

			int filePointer = 0;
			int offset = 0;
			int inx = 0;
			int inx2 = 0;
			int len = 0;
			int toOffset = 0;
			boolean doingDouble = false;

			while (offset < fromLen)
			{
				try
				{

					// One char can write up to three bytes (a mark plus two code bytes), and the
					// closing ',' needs one more, so 4 or fewer free bytes trigger a request for a
					// buffer 100 bytes longer.
					if (to.length - toOffset <= 4) {
						to = resize(to, to.length+100, to.length);
					}

					inx = from.charAt(offset++);
					inx2 = toMap[((inx >>> 8) * 3) + 2] & 0xff;
					inx  = (inx2 << 8) + (inx & 0xff);

					filePointer = (inx * 3);
					// The record's first byte is the code length: 1 writes one byte, 2 writes two,
					// and any other value writes nothing for that char.
					len = toMap[filePointer];
					if (len == 1)
					{
						// Leaving a double-byte run needs the closing ',' before the single byte
						// is written.
						if (doingDouble) {
							to[toOffset++] = ',';
							doingDouble = false;
						}
						to[toOffset++] = toMap[filePointer + 1];
						continue;
					}

					if (len == 2)
					{
						// '+' is written only at the start of a run, so consecutive double-byte
						// chars share one pair of marks: "A", two double-byte chars and then "B"
						// become A + d1 d2 d3 d4 , B, eight bytes in all.
						if (! doingDouble) {
							to[toOffset++] = '+';
							doingDouble = true;
						}

						to[toOffset++] = toMap[filePointer + 1];
						to[toOffset++] = toMap[filePointer + 2];
					}
				}
				catch (Exception e)
				{
					// Any lookup failure, such as an index past the end of the table, ends the
					// whole translation, with the cause linked to the thrown exception.
					ResourceAdapterInternalException raie = new ResourceAdapterInternalException("Character translation failed", "CHARACTER_TRANS_FAILED");
					raie.setLinkedException(e);
					throw raie;
				}
			}

			// Closes a run that is still open at the end of the input.
			if (doingDouble) {
				to[toOffset++] = ',';
			}

			// Trims the buffer to the written length; empty input returns the zero-length array
			// unchanged.
			if (toOffset > 0) {
				to = resize(to, toOffset, toOffset);
			}

			return(to);
		}

    public  byte[]  translateFromUnicode(byte[]  from) throws ResourceAdapterInternalException
		{
			if (from == null) {
				return (null);
			}

			byte[]  to = new byte[from.length];

			int filePointer = 0;
			int offset = 0;
			int inx = 0;
			int inx2 = 0;
			int len = 0;
			int toOffset = 0;
			boolean doingDouble = false;

			while (offset < from.length)
			{
				try
				{
					if (to.length - toOffset <= 3) {
						to = resize(to, to.length+100, to.length);
					}

					// Each input byte is taken as a char below U+0100, so its page byte always
					// comes from toMap[2].
					inx = from[offset++] & 0xff;
					inx2 = toMap[((inx >>> 8) * 3) + 2] & 0xff;
					inx  = (inx2 << 8) + (inx & 0xff);

					filePointer = (inx * 3);

					len = toMap[filePointer];
					if (len == 1)
					{
						if (doingDouble) {
							to[toOffset++] = ',';
							doingDouble = false;
						}

						to[toOffset++] = toMap[filePointer + 1];
						continue;
					}

					if (len == 2)
					{
						if (! doingDouble) {
							to[toOffset++] = '+';
							doingDouble = true;
						}

						to[toOffset++] = toMap[filePointer + 1];
						to[toOffset++] = toMap[filePointer + 2];
					}
				}
				catch (Exception e)
				{
					ResourceAdapterInternalException raie = new ResourceAdapterInternalException("Character translation failed", "CHARACTER_TRANS_FAILED");
					raie.setLinkedException(e);
					throw raie;
				}
			}


			if (doingDouble) {
				to[toOffset++] = ',';
			}

			if (toOffset > 0) {
				to = resize(to, toOffset, toOffset);
			}

			return(to);
		}

    public  String  translateToUnicode(byte[]  from)
		{
			if (from == null) {
				return(null);
			}

			int     len    = from.length;
			int     offset = 0;
			StringBuffer  buffer = new StringBuffer();

			boolean doingDouble = false;
			int     c;
			int     inx;

			while (offset < len)
			{
				c = from[offset] & 0xff;
				// A '+' switches to pair mode and is consumed; inside a run, a '+' byte is read as
				// a lead byte instead.
				if (!doingDouble && c == '+') {
					doingDouble = true;
					offset++;
				}

				if (doingDouble) {
					c = from[offset] & 0xff;
					// For a pair, the first byte of the lead byte's record gives the high half of
					// the index and the trail byte gives the low half: lead 0x82 with
					// fromMap[0x186] = h and trail 0xA0 gives index h*256+0xA0.
					inx = (fromMap[c * 3] & 0xff) << 8;
					inx = inx + (from[offset + 1] & 0xff);
					inx = inx * 3;
					offset += 2;

					// A ',' right after the pair ends the run; without it, the next two bytes are
					// read as another pair.
					if ((from[offset] & 0xff) == ',') {
						doingDouble = false;
						offset++;
					}
				} else {
					// Single bytes use records 256 to 511, so byte 0x41 reads record 321 at offset
					// 963.
					inx = (from[offset] & 0xff) + 256;
					inx = inx * 3;
					offset++;
				}

				// Bytes 1 and 2 of the record form the char, high byte first.
				buffer.append( (char) (((fromMap[inx + 1] & 0xff) << 8) + (fromMap[inx + 2] & 0xff)) );
			}
			return(buffer.toString());
		}

		public  String  translateToUnicode
		(
			byte[]  from,
			int     count
		) throws StringIndexOutOfBoundsException
		{
			if (from == null) {
				return(null);
			}

			if (count < 0) {
				throw new StringIndexOutOfBoundsException("count must be >= 0");
			}

			if (count > from.length) {
				throw new StringIndexOutOfBoundsException("(count = " +
												  count +
												  ") > byte[] length = " +
												  from.length);
			}

			StringBuffer  buffer = new StringBuffer();

			boolean	doingDouble = false;
			int	c;
			int	inx;
			int	offset = 0;

			// count limits where a character may start; a pair begun before count is read in full,
			// together with any ',' after it.
			while (offset < count)
			{
				c = from[offset] & 0xff;
				if (!doingDouble && c == '+') {
					doingDouble = true;
					offset++;
				}

				if (doingDouble) {
					c = from[offset] & 0xff;
					inx = (fromMap[c * 3] & 0xff) << 8;
					inx = inx + (from[offset + 1] & 0xff);
					inx = inx * 3;
					offset += 2;

					if ((from[offset] & 0xff) == ',') {
						doingDouble = false;
						offset++;
					}
				} else {
					inx = (from[offset] & 0xff) + 256;
					inx = inx * 3;
					offset++;
				}

				buffer.append( (char) (((fromMap[inx + 1] & 0xff) << 8) + (fromMap[inx + 2] & 0xff)) );
			}
			return(buffer.toString());
		}


		public  byte[]  translateToUnicodeBytes(byte[]  from)
		{
			if (from == null) {
				return(null);
			}

			// Twice the input length covers every case, because a single byte yields two bytes, a
			// pair yields two from two, and a mark yields none.
			byte[] to = new byte[(from.length * 2)];

			boolean doingDouble = false;
			int len = from.length;
			int offset = 0;
			int toOffset = 0;
			int c;
			int inx;

			while (offset < len)
			{

				if (to.length - toOffset <= 3) {
					to = resize(to, to.length+100, to.length);
				}

				c = from[offset] & 0xff;
				if (!doingDouble && c == '+') {
					doingDouble = true;
					offset++;
				}

				if (doingDouble) {
					c = from[offset] & 0xff;
					inx = (fromMap[c * 3] & 0xff) << 8;
					inx = inx + (from[offset + 1] & 0xff);
					inx = inx * 3;
					offset += 2;

					if ((from[offset] & 0xff) == ',') {
						doingDouble = false;
						offset++;
					}
				} else {
					inx = (from[offset] & 0xff) + 256;
					inx = inx * 3;
					offset++;
				}

				// Each decoded char is written as two bytes, high byte first.
				to[toOffset++] = fromMap[inx + 1];
				to[toOffset++] = fromMap[inx + 2];

			}

			// Trims the buffer to the bytes actually written.
			if (toOffset > 0) {
				to = resize(to, toOffset, toOffset);
			}
			return(to);
		}


	public String  getConverterName()
	{
		return (this.toString());
	}

	public int  getConverterType()
	{
		return(DtpCharacterConverter.SDO_MB);
	}

  public String  toString()
  {
    return ("com.fenrenix.dtp.xatmi.DtpBracketedConverter" +
            "[to = " + toMapFile +
            ", from = " + fromMapFile +
      "]");
  }
}
