/*
 * Converts between Unicode and a single-byte code set using two byte tables, either read from
 * system resources or passed in. Both tables hold 3-byte records: the to-table is reached through
 * a page byte chosen by the character's high byte, and the from-table is indexed directly by the
 * code byte, with the record's last two bytes forming the Unicode value. The constructors fill the
 * tables once and the translate methods only read them afterwards.
 */
package com.fenrenix.dtp.xatmi;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;

public final class
       DtpBasicConverter
       extends    DtpCharacterConverter
{
	private static final boolean traceOn = false;

    private byte[]  toMap;
    private String  toMapFile;
    private byte[]  fromMap;
    private String  fromMapFile;
	private RandomAccessFile rafTo;
	private RandomAccessFile rafFrom;
	private int filePointerTo;
	private int filePointerFrom;

    /**
     * Each map is read whole into memory. A missing resource returns at once and leaves both map
     * names null, while a read error is printed and the next map is still loaded.
     */
    DtpBasicConverter(String  toMapFile, String  fromMapFile)
    {
			// Map files are located as system resources.
			URL url = ClassLoader.getSystemResource(toMapFile);
			if (url == null) {
				System.out.println("url is null");
				return;
			}

			try {
				// url.getFile() yields a file-system path, so the resource must exist as a plain
				// file for RandomAccessFile to open it.
				rafTo = new RandomAccessFile(url.getFile(), "r");
				Long len = new Long(rafTo.length());
				toMap = new byte[len.intValue()];
				rafTo.read(toMap);
			} catch (FileNotFoundException fnfe) {
	            fnfe.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} finally {
				if (rafTo != null) {
					try {
						rafTo.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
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
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} finally {
				if (rafFrom != null) {
					try {
						rafFrom.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}

        this.toMapFile = toMapFile;
        this.fromMapFile = fromMapFile;
    }

    /**
     * Stores the given arrays themselves, so later changes the caller makes to them show in every
     * translation.
     */
    public  DtpBasicConverter(byte[]  toMap, String  toMapFile, byte[]  fromMap, String  fromMapFile)
    {
        this.toMap = toMap;
        this.toMapFile = toMapFile;
        this.fromMap = fromMap;
        this.fromMapFile = fromMapFile;
    }

    public  byte[]  translateFromUnicode(String  from)
    {
			if (from == null) {
				return(null);
			}
	
			int filePointer = 0;

			int offset = 0;

			int fromLen = from.length();

			// Gives one output byte per char; a lookup that throws leaves that byte 0 and moves on
			// to the next char.
			byte[] to = new byte[fromLen];
			
			int inx = 0;
			int inx2 = 0;

			while ( offset < fromLen )
			{
				try
				{
					inx = from.charAt(offset);
					// Two-level lookup: for U+0141 the high byte 1 selects toMap[5] as page p, the
					// index becomes p*256+0x41, and the output is the second byte of that record.
					inx2 = toMap[((inx >>> 8) * 3) + 2] & 0xff;
					inx  = (inx2 << 8) + (inx & 0xff);

					filePointer = (inx * 3);
					to[offset] = toMap[filePointer + 1];
				}
				catch (Exception e)
				{
				}
				offset++;
			}  

			return(to);
	}

			
    public  byte[]  translateFromUnicode(byte[]  from)
    {
			if (from == null) {
				return(null);
			}
		
			int offset = 0;
		
			byte[] to = new byte[from.length];
		
			int inx = 0;
			int inx2 = 0;
		
			while ( offset < from.length)
			{
				try
				{
					// An input byte is at most 0xFF, so the page byte is always read from
					// toMap[2].
					inx = from[offset] & 0xff;
					inx2 = toMap[((inx >>> 8) * 3) + 2] & 0xff;
					inx  = (inx2 << 8) + (inx & 0xff);

					to[offset] = toMap[(inx * 3) + 1];
				}
				catch (Exception e)
				{
				}
				offset++;
			}
		
			return(to);
	}

    public  String  translateToUnicode(byte[]  from)
    {
			if (from == null) {
				return(null);
			}
		
			StringBuffer to = new StringBuffer();
				
			int inx;
				
			for (int i = 0; i < from.length; i++)
			{	
				// Byte 0x41 selects the record at offset 195, whose bytes 196 and 197 give the
				// high and low halves of the char.
				inx = (from[i] & 0xff) * 3;
		
				to.append( (char) ( ((fromMap[inx + 1] & 0xff) << 8) + (fromMap[inx + 2] & 0xff)) );
			}
		
			return(to.toString());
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

			// Only the first count bytes are translated, and a count of 0 gives an empty string.
			if (count < 0) {
				throw new StringIndexOutOfBoundsException("count must be >= 0");
			}
			
			if (count > from.length) {
				throw new StringIndexOutOfBoundsException("(count = " +
												  count +
												  ") > byte[] length = " +
												  from.length);
			}
		
			StringBuffer to = new StringBuffer();

			int inx;

			for (int i = 0; i < count; i++)
			{
				inx = (from[i] & 0xff) * 3;

				to.append( (char) ( ((fromMap[inx + 1] & 0xff) << 8) + (fromMap[inx + 2] & 0xff)) );
			}

			return(to.toString());
		}

		public  byte[]  translateToUnicodeBytes(byte[]  from)
		{
			if (from == null) {
				return(null);
			}
		
			// Each input byte yields two bytes, high byte first, so the output is exactly twice as
			// long as the input.
			byte[] to = new byte[(from.length * 2)];
				
			int j=0;
			int inx;
				
			for (int i = 0; i < from.length; i++)
			{	
				inx = (from[i] & 0xff) * 3;
		
				to[j++] = fromMap[inx + 1];
				to[j++] = fromMap[inx + 2];
			}
		
			return(to);
		}

	public String  getConverterName()
	{
		return (this.toString());
	}

	public int  getConverterType()
	{
		return(DtpCharacterConverter.STD_SB);
	}

  public String  toString()
  {
    return ("com.fenrenix.dtp.xatmi.DtpBasicConverter" +
            "[to = " + toMapFile +
            " From = " + fromMapFile + 
      "]");
  }
}
