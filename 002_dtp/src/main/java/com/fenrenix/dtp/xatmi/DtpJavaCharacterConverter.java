package com.fenrenix.dtp.xatmi;

import java.io.UnsupportedEncodingException;

/**
 * This object, when used, translates unicode into some other encoding,
 * such as code page, UTF-8, or the like, using a Java encoding name.
 * 
 */
public final class DtpJavaCharacterConverter extends DtpCharacterConverter {


	/**
	 * Stores the name of the Java encoding used by this converter.
	 */
	private final String converterName;

	/**
	 * Stores the converter type.
	 */
	private final int converterType = JAVA_CONVERTER;

	/**
	 * This method tells this constructor to accept the name of the converter 
	 * being passed to it.
	 * @param converterName String -- the name of the Java encoding being used to translate
	 *  the character information.
	 * @exception UnsupportedEncodingException Thrown if the name is null.
	 */
	DtpJavaCharacterConverter(String converterName) throws UnsupportedEncodingException{
	
		// Only null is rejected here. An unknown encoding name is not detected until a translate
		// method runs, and it then shows up as a null result.
		if(converterName == null)
		{
			throw new UnsupportedEncodingException("null encoding name");	
		}
	
		this.converterName = converterName;
	}

	
	/**
	 * This method translates the unicode java String, and outputs a translated
	 * byte array. Any translation failures return a null value.
	 *
	 * @param unicodeString the string to be translated, 
	 * 	should not [be] null.
	 * @return array of bytes that resemble the String's contents, 
	 * 	translated into the encoding used by the present converter.
	 */
	public byte[] translateFromUnicode(String unicodeString){
	
		if(unicodeString == null){
			return null;	
		}
				
		try{
			// An unsupported encoding returns null instead of throwing. Callers therefore get null
			// both for null input and for a bad encoding name.
			return unicodeString.getBytes(converterName);
		}
		catch(java.io.UnsupportedEncodingException uee){
			return null;	
		}
	}


	/**
	 * This method translates the unicode byte array into the destination byte array.
	 * The input bytes are decoded with the platform default charset first.
	 * @param unicodeBytes the byte array unicode value to be translated.
	 *  should not be null. Returns null if null.
	 * @return array of translated bytes, or null if translation fails.
	 */
	public byte[] translateFromUnicode(byte[] unicodeBytes){
	
		if(unicodeBytes == null){
			return null;	
		}
		
		try{
			// The input is decoded with the JVM default charset. The same bytes can therefore
			// translate differently on hosts with different defaults.
			return (new String(unicodeBytes)).getBytes(converterName);
		}
		catch(java.io.UnsupportedEncodingException uee){
			return null;	
		}
	}


	/**
	 * This method translates the byte array into the java unicode string.
	 * A null value is returned if the input is null or translation fails.
	 * @param convertedBytes Byte array containing string data, should
	 *  not be null.
	 * @return String containing the translated byte array.
	 */
	public String translateToUnicode(byte[] convertedBytes){
	
		if(convertedBytes == null){
			return null;	
		}
				
		try{
			return new String(convertedBytes, converterName);
		}
		catch(java.io.UnsupportedEncodingException uee){
			return null;	
		}
	}


	/**
	 * This method translates a specified amount of the beginning of the input byte
	 * array into the java Unicode string. A null value is returned if the input
	 * is null or translation fails. 
	 * @param convertedBytes the byte array to be translated.
	 * @param count number of bytes from the beginning of convertedBytes that will 
	 * 	be translated. If count is greater than the array length, 
	 * 	a StringIndexOutOfBoundsException exception may be thrown.
	 * @return the java Unicode string indicated by convertedBytes.
	 * @throws StringIndexOutOfBoundsException if there is some logical error in calling
	 *	this method (i.e. a negative count).
	 */
	public String translateToUnicode(byte[] convertedBytes, int count)
		throws java.lang.StringIndexOutOfBoundsException
	{
	
		if(convertedBytes == null){
			return null;	
		}
		
		// A negative count is rejected explicitly. A count larger than the array is left to the
		// bounds check in the String constructor.
		if(count < 0){
			throw new java.lang.StringIndexOutOfBoundsException("count must be >= 0");	
		}
						
		try{
			return new String(convertedBytes, 0, count, converterName);
		}
		catch(java.io.UnsupportedEncodingException uee){
			return null;	
		}
	}


	/**
	 * This method decodes the input byte array with the platform default charset
	 * and re-encodes it with this converter's encoding. A null value is returned
	 * if the input is null or translation fails.
	 * @param englishBytes byte array to be translated, 
	 * 	should not be null.
	 * @return byte array containing the translated bytes, or null
	 */
	public byte[] translateToUnicodeBytes(byte[] englishBytes){
	
		if(englishBytes == null){
			return null;	
		}
		
		try{
			// This performs the same conversion as translateFromUnicode(byte[]), decoding with the
			// default charset and then encoding with converterName.
			return (new String(englishBytes)).getBytes(converterName);
		}
		catch(java.io.UnsupportedEncodingException uee){
			return null;	
		}
	}


	
	/**
	 * This method returns the name of the character converter to the method
	 * invoking it.
	 * @return the encoding name used by this converter.
	 */
	public String getConverterName(){
	
		return converterName;
	}
	

	/**
	 * This method is used to return the converter type.
	 * @return converterType -- always 0 for this converter.
	 * @see com.fenrenix.dtp.xatmi.DtpDataConstants#MULTIBYTE
	 * @see com.fenrenix.dtp.xatmi.DtpDataConstants#DBCS
	 * @see com.fenrenix.dtp.xatmi.DtpDataConstants#ASCII_MB
	 * @see com.fenrenix.dtp.xatmi.DtpDataConstants#LS_MB
	 * @see com.fenrenix.dtp.xatmi.DtpDataConstants#OTHER_MB
	 */
	public int getConverterType(){
	
		return converterType;	
	}
	
	
	/**
	 * This method prints the Converter information to a String to be used for
	 * information of the system operator.
	 * @return String containing the class name and the name of the converter.
	 */
	public String toString(){
	
		// The result has the form "<class name>(<encoding name>)".
		return this.getClass().getName()+"("+converterName+")";
	}
} // end DtpJavaCharacterConverter class
