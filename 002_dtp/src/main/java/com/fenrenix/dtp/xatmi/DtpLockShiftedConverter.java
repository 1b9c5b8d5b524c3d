package com.fenrenix.dtp.xatmi;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;

import javax.resource.spi.ResourceAdapterInternalException;

/**
 * This object, when used, translates unicode characters into a lock shifted
 * byte encoding using map tables read from files. Single-byte and
 * double-byte characters are separated by shift sequences.
 * 
 */
public final class DtpLockShiftedConverter extends DtpCharacterConverter {

	
	/**
	 * Random Access File the to map is read from.
	 */
	private RandomAccessFile rafTo;
	
	/**
	 * Random Access File the from map is read from.
	 */
	private RandomAccessFile rafFrom;
	
	/**
	 * Pointer to a location within the toMap file.
	 */
	private int filePointerTo;
	
	/**
	 * Pointer to a location within the fromMap file.
	 */
	private int filePointerFrom;
	
	/**
	 * Data array holding the map used to translate Java characters
	 * (the to byte map).
	 */
	private byte[] toMap;
	
	/**
	 * Data array holding the from byte map.
	 */
	private byte[] fromMap;
	
	/**
	 * Contains the name of the file holding the to map.
	 */
	private String toMapFile;
	
	/**
	 * Contains the name of the file holding the from map.
	 */
	private String fromMapFile;
	
	
	/**
	 * This constructor reads the to and from map files.
	 * @param toMapFile String name of the file holding the to map.
	 * @param fromMapFile String name of the file holding the from map.
	 */
	public DtpLockShiftedConverter(String toMapFile, String fromMapFile){

		//Retrieve File information 
		URL url;
		
		// The resource is looked up on the system class path and the file is opened from the found
		// location. If the lookup fails, construction ends with both maps null and both file names
		// unset.
		url = ClassLoader.getSystemResource(toMapFile);
		if (url == null)
		{
			System.out.println("url is null");
			return;
		}
		
		//Get the length from the file, then setup the byte array.
		try
		{
			rafTo = new RandomAccessFile( url.getFile(), "r");
			
			Long len = new Long(rafTo.length());
			toMap = new byte[len.intValue()];
			// The whole file is read with a single read call into an array of the file's length,
			// which is narrowed to int.
			rafTo.read(toMap);
		}
		catch(FileNotFoundException fnfe)
		{
			fnfe.printStackTrace();
			return;
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			return;
		}
		finally
		{
			try
			{
				if (rafTo != null) rafTo.close();
			}
			catch(IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
		
		// A missing from-map resource is only printed. Reading the file continues anyway.
		url = ClassLoader.getSystemResource(fromMapFile);
		if (url == null)
		{
			System.out.println("url is null");
		}
		
		try
		{
			rafFrom = new RandomAccessFile( (url != null) ? url.getFile() : fromMapFile, "r");
			
			Long len = new Long(rafFrom.length());
			fromMap = new byte[len.intValue()];
			rafFrom.read(fromMap);
		}
		catch(FileNotFoundException fnfe)
		{
			fnfe.printStackTrace();
			return;
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			return;
		}
		finally
		{
			try
			{
				if (rafFrom != null) rafFrom.close();
			}
			catch(IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
		// The file names are assigned only after both maps have loaded, so toString shows null
		// names after any failed load.
		this.toMapFile = toMapFile;
		this.fromMapFile = fromMapFile;
	}

	/**
	 * This constructor accepts map tables that were already loaded.
	 * @param toMap byte[] -- the to map table. Each entry is 3 bytes:
	 *  a length followed by up to 2 translated bytes.
	 * @param toMapFile String -- name of file which was read for 
	 *  the toMap values.
	 * @param fromMap byte[] -- the from map table.
	 * @param fromMapFile String -- name of file which was read for
	 *  the fromMap values.
	 */
	DtpLockShiftedConverter(byte[] toMap, String toMapFile,
			byte[] fromMap, String fromMapFile)
	{
		super();

		// The arrays are stored as given. Later changes by the caller are seen by this converter.
		this.toMap = toMap;
		this.toMapFile = toMapFile;
		
		this.fromMap = fromMap;
		this.fromMapFile = fromMapFile;
	}

	
	/**
	 * This method translates the unicode java String, and outputs a translated
	 * byte array. Double-byte runs are enclosed by the shift sequences
	 * 0x93 0x00 and 0x93 0x01.
	 * @param unicodeString String value to be translated.
	 * @return byte[] array of translated characters.
	 * @exception javax.resource.spi.ResourceAdapterInternalException
	 * 			translation failed.
	 * 
	 */
	public byte[] translateFromUnicode(String unicodeString)
		throws ResourceAdapterInternalException
    {
        if(unicodeString == null){
            return null;
        }
		
		
		int fromLen = unicodeString.length();
		
		// The buffer starts at one byte per character and grows by 100 bytes at a time.
		byte[] unicodeBytes = new byte[fromLen];
				
		int filePointer = 0;
		int offset = 0;
		int inx = 0;	
		int inx2 = 0;
		int len = 0;
		int toOffset = 0;
		boolean doingDouble = false;
				
		// No shift sequence is appended after the loop. Output that ends with double-byte
		// characters stays in double-byte mode.
		while(offset < fromLen){
			try{
				//If 3 or fewer bytes are free, grow the array by 100 bytes.
				if(unicodeBytes.length - toOffset <= 3){
					unicodeBytes = resize(unicodeBytes, unicodeBytes.length + 100, unicodeBytes.length);
				}
				
				//The high byte selects a page in the map; each entry is 3 bytes
				//(length followed by up to 2 translated bytes).
				inx = unicodeString.charAt(offset); 
				// The high byte h of the character selects the 3-byte entry h, and that entry's
				// third byte (at index 3h+2) gives the row to use. The row is then combined with
				// the low byte. Example: for char 0x0141, h is 1, so toMap[5] is read. If it holds
				// 2, inx becomes 0x0241 = 577, and the entry starts at index 1731.
				inx2 = toMap[((inx >>> 8) * 3)+2] & 0xff;
				inx = (inx2 << 8) + (inx & 0xff);
				
				filePointer = (inx *3);
				// A length of 1 means a single-byte character and 2 means a double-byte character.
				// Any other length writes nothing, so that character is dropped from the output.
				len = (int)toMap[filePointer];
				
				if(len == 1){
					if(doingDouble)
					{
						//shift back to single-byte mode
						unicodeBytes[toOffset++] = (byte)0x93;
						unicodeBytes[toOffset++] = (byte)0x01;
						doingDouble = false;					
					}
					unicodeBytes[toOffset++] = toMap[filePointer + 1];
				}				
				else if(len == 2){
					if(!doingDouble)
					{
						//shift to double-byte mode
						unicodeBytes[toOffset++] = (byte)0x93;
						unicodeBytes[toOffset++] = (byte)0x00;
						doingDouble = true;						
					}
					
					unicodeBytes[toOffset++] = toMap[filePointer + 1];
					unicodeBytes[toOffset++] = toMap[filePointer + 2];
				}
				
				offset++;
			}
			catch(Exception e){
				ResourceAdapterInternalException raie = 
					new ResourceAdapterInternalException(
						"Character translation failed",
						"CHARACTER_TRANS_FAILED");
				raie.setLinkedException(e);
				throw raie;
			}
		}
			
		//Trim the array to the bytes actually written
		if(toOffset > 0){
			unicodeBytes = resize(unicodeBytes, toOffset, toOffset);
		}

		return unicodeBytes;
	}


	/**
	 * This method translates the unicode byte array into the destination byte array.
	 * Double-byte runs are preceded by 0x2b and followed by 0x2c.
	 * @param unicodeBytes byte[] containing bytes to be translated.
	 * @return byte[] array of translated characters.
	 * @exception javax.resource.spi.ResourceAdapterInternalException
	 * 			translation failed.
	 */
	public byte[] translateFromUnicode(byte[] unicodeBytes)
		throws ResourceAdapterInternalException
	{
	
		if(unicodeBytes == null){
			return null;
		}
		
		byte[] to_bytes = new byte[unicodeBytes.length];
		
		int filePointer = 0;
		int offset = 0;
		int inx = 0;
		int inx2 = 0;
		int len = 0;
		int toOffset = 0;
		boolean doingDouble = false;
				
		while(offset < unicodeBytes.length){
			try{
				//If 3 or fewer bytes are free, grow the array by 100 bytes.
				if(to_bytes.length - toOffset <= 3){
					to_bytes = resize(to_bytes, to_bytes.length + 100, to_bytes.length);
				}
				inx = unicodeBytes[offset++] & 0xff;
				inx2 = toMap[((inx >>> 8) * 3)+2] & 0xff;
				inx = (inx2 << 8) + (inx & 0xff);

				filePointer = (inx * 3);
				len = toMap[filePointer];
				
				if(len == 1){
					if(doingDouble)
					{
						// 0x2c closes a double-byte run in this byte[] variant, and 0x2b at 1173
						// opens one.
						to_bytes[toOffset++] = (byte)0x2c;
						doingDouble = false;
					}
					
					to_bytes[toOffset++] = toMap[filePointer + 1];
				}				
				else if(len == 2){
					if(!doingDouble)
					{
						to_bytes[toOffset++] = (byte)0x2b;
						doingDouble = true;
					}

					to_bytes[toOffset++] = toMap[filePointer + 1];
					to_bytes[toOffset++] = toMap[filePointer + 2];
				}
			}
			catch(Exception e){
				ResourceAdapterInternalException raie = 
					new ResourceAdapterInternalException(
						"Character translation failed",
						"CHARACTER_TRANS_FAILED");
				raie.setLinkedException(e);
				throw raie;
			}
		}
			
		//Trim the array to the bytes actually written
		if(toOffset > 0){
			to_bytes = resize(to_bytes, toOffset, toOffset);
		}

		return to_bytes;
	}


	/**
	 * Translation to unicode is not supported by this converter.
	 * @param rawBytes byte[] containing the raw bytes.
	 * @return always null.
	 */
	public String translateToUnicode(byte[] rawBytes){
	
		if(rawBytes == null){
			return null;	
		}
		// This returns null for every input, not only for null input.
		return null;
	}


	/**
	 * Translation to unicode is not supported by this converter.
	 * @param convBytes byte[] containing the raw bytes.
	 * @param amount of bytes.
	 * @return always null.
	 */
	public String translateToUnicode(byte[] convBytes, int amount)
		throws java.lang.StringIndexOutOfBoundsException {

		return null;
	}


	/**
	 * Translation to unicode bytes is not supported by this converter.
	 * @param rawBytes byte[] containing the raw bytes.
	 * @return always null.
	 */
	public byte[] translateToUnicodeBytes(	byte[] rawBytes){
		return null;
	}


	/**
	 * This method returns the name of the character converter to the method
	 * invoking it. In this case, return the name of the class plus the
	 * toMap and fromMap files.
	 * @return String value of the converter name.
	 */
	public String getConverterName()
	{
	
		return toString();
	}
	

	/**
	 * This method is used to return the converter type.
	 * @return LS_MB for this lock shifted converter.
	 * @see com.fenrenix.dtp.xatmi.DtpDataConstants#MULTIBYTE
	 * @see com.fenrenix.dtp.xatmi.DtpDataConstants#DBCS
	 * @see com.fenrenix.dtp.xatmi.DtpDataConstants#ASCII_MB
	 * @see com.fenrenix.dtp.xatmi.DtpDataConstants#LS_MB
	 * @see com.fenrenix.dtp.xatmi.DtpDataConstants#OTHER_MB
	 */
	public int getConverterType()
	{
	
		return LS_MB;	
	}
	

	/**
	 * This method places the class name and the
	 * names of the files used by this class for the map tables into a String.
	 * @return String contains class information.
	 */
	public String toString()
	{
	
		return getClass().getName()+"[to = "+ toMapFile +", from = "+fromMapFile+"]";
	}

}
