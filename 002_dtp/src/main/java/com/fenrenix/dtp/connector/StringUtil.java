package com.fenrenix.dtp.connector;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.resource.ResourceException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

/**
 * The <code>StringUtil</code> class is a set of general utility functions to
 * process String objects.
 *
 * This class has only static elements
 */

public class StringUtil {
	/**
	 * Source class name passed to logSevere.
	 */
	private final static String className = "StringUtil";

	/**
	 * Resource bundle for ClearPath DTP messages.
	 */
	public final static String DTP_RESOURCE_BUNDLE_NAME =
	  "com.fenrenix.dtp.connector.DtpMessages";

	/**
	 * Resource bundle for the ClearPath Connector messages.
	 */
	private static final ResourceBundle catalog =
	  ResourceBundle.getBundle(DTP_RESOURCE_BUNDLE_NAME);

	/**
	 * The java environment's line separator.
	 */
	public static final String lineSeparator =
	  System.getProperty("line.separator");

	/**
	 * The java environment's name for the current OS.
	 */
	public static final String osName = System.getProperty("os.name");

	/**
	 * Make constructor private, so no one can instantiate it.
	 */
	private StringUtil() {
	}

	/**
	 * Attempt to find the java compiler executable.
	 * 
	 * Search for it in the bin directory of java.home and of its parent.
	 * 
	 * @return String
	 *            The file name as an absolute path string if found,
	 *            <code>null</code> if not found.
	 */
	public static String findJavaCompiler() {
		// The bin directory of java.home is searched first. When java.home is a runtime directory
		// nested inside a JDK, javac is found in the parent's bin.
		File javaHome = new File(System.getProperty("java.home"));

		File javaHomeBin = new File(javaHome, "bin");
		File javaHomeBinJavac = new File(javaHomeBin, "javac");
		// The name without an extension is tried before javac.exe. isFile rules out a directory
		// with that name.
		if (javaHomeBinJavac.isFile()) {
			return (javaHomeBinJavac.getAbsolutePath());
		}
		File javaHomeBinJavacExe = new File(javaHomeBin, "javac.exe");
		if (javaHomeBinJavacExe.isFile()) {
			return (javaHomeBinJavacExe.getAbsolutePath());
		}

		File javaHomeParent = javaHome.getParentFile();
		// getParentFile gives null when java.home has no parent part, and then there is nowhere
		// else to look.
		if (javaHomeParent == null) {
			return (null);
		}
		File javaHomeParentBin = new File(javaHomeParent, "bin");
		File javaHomeParentBinJavac = new File(javaHomeParentBin, "javac");
		if (javaHomeParentBinJavac.isFile()) {
			return (javaHomeParentBinJavac.getAbsolutePath());
		}
		File javaHomeParentBinJavacExe =
		  new File(javaHomeParentBin, "javac.exe");
		if (javaHomeParentBinJavacExe.isFile()) {
			return (javaHomeParentBinJavacExe.getAbsolutePath());
		}

		return (null);
	}

	/**
	 * Returns a vertical list of the Java property name/value pairs.
	 * 
	 * @return String A vertical list of Java property name/value pairs.
	 */
	public static String getJavaPropertiesToString() {
		// A property the JVM does not define, such as a sun.* one, prints as "UNDEFINED" rather
		// than "null".
		String[] javaProperties = { "java.version", "java.vendor",
		  "java.home", "java.class.path", "java.io.tmpdir", "os.name",
		  "os.version", "sun.os.patch.level", "os.arch", "sun.cpu.endian",
		  "sun.arch.data.model", "user.name", "user.dir", "user.timezone",
		  "user.country", "user.language", "file.encoding" };

		StringBuffer sb = new StringBuffer(1000);
		// The text starts with a line separator, so the first entry begins on its own line when
		// appended to other text.
		sb.append(lineSeparator);

		sb.append("App Server = " +
		  DtpConnectionFactory.AppServerName());

		for (int i = 0; i < javaProperties.length; i++) {
			sb.append(lineSeparator);
			sb.append(javaProperties[i]);
			sb.append(" = ");
			sb.append(System.getProperty(javaProperties[i], "UNDEFINED"));
		}
		return (sb.toString());
	}

	/**
	 * Returns the message with the specified key from the resource bundle. The
	 * message will be formatted using MessageFormat.
	 * 
	 * @param msg
	 *            the message key in the resource bundle
	 * @return the (possibly formatted) message
	 */
	public static String getMessage(String msg) {
		// The array is empty, so the message skips MessageFormat processing.
		return (getMessage(msg, new Object[0]));
	}

	/**
	 * Returns the message with the specified key from the resource bundle. The
	 * message will be formatted using MessageFormat.
	 * 
	 * @param msg
	 *            the message key in the resource bundle
	 * @param param
	 *            parameter to fill in the message
	 * @return the (possibly formatted) message
	 */
	public static String getMessage(String msg, Object param) {
		// A null argument still makes a one-element array, so the pattern is formatted and {0}
		// becomes "null".
		return (getMessage(msg, new Object[] { param }));
	}

	/**
	 * Returns the message with the specified key from the resource bundle. The
	 * message will be formatted using MessageFormat.
	 * 
	 * @param msg
	 *            the message key in the resource bundle
	 * @param param1
	 *            first message parameter
	 * @param param2
	 *            second message parameter
	 * @return the (possibly formatted) message
	 */
	public static String getMessage(String msg, Object param1, Object param2) {
		return (getMessage(msg, new Object[] { param1, param2 }));
	}

	/**
	 * Returns the message with the specified key from the resource bundle. The
	 * message will be formatted using MessageFormat.
	 * 
	 * @param msg
	 *            the message key in the resource bundle
	 * @param param1
	 *            first message parameter
	 * @param param2
	 *            second message parameter
	 * @param param3
	 *            third message parameter
	 * @return the (possibly formatted) message
	 */
	public static String getMessage(String msg, Object param1, Object param2,
	  Object param3) {
		return (getMessage(msg, new Object[] { param1, param2, param3 }));
	}

	/**
	 * Returns the message with the specified key from the resource bundle. The
	 * message will be formatted using MessageFormat.
	 * 
	 * @param msg
	 *            the message key in the resource bundle
	 * @param param1
	 *            first message parameter
	 * @param param2
	 *            second message parameter
	 * @param param3
	 *            third message parameter
	 * @param param4
	 *            fourth message parameter
	 * @return the (possibly formatted) message
	 */
	public static String getMessage(String msg, Object param1, Object param2,
	  Object param3,
	  Object param4) {
		return (getMessage(msg, new Object[] { param1, param2, param3,
		  param4 }));
	}

	/**
	 * Returns the message with the specified key from the resource bundle. The
	 * message will be formatted using MessageFormat.
	 * 
	 * @param msg
	 *            the message key in the resource bundle
	 * @param params
	 *            parameters to fill in the message
	 * @return the (possibly formatted) message
	 */
	public static String getMessage(String msg, Object[] params) {
		// The key doubles as the fallback text, so a key missing from the catalog is shown as it
		// is.
		String format = msg;
		if (catalog != null) {
			try {
				// getString throws MissingResourceException for an unknown key, and the catch
				// turns that into the fallback.
				format = catalog.getString(msg);
			}
			catch (Exception ex) {
				// If the message key isn't in the catalog, the format is
				// the unformatted message (a good thing to know)
				format = msg;
			}
		}

		try {
			// With no parameters the pattern is returned untouched, so its quotes and braces are
			// not processed. With parameters, a single quote starts quoted text: "it's {0}"
			// formats as "its {0}".
			if ((params == null) || (params.length == 0)) {
				return (format);
			}

			// A malformed pattern makes format throw IllegalArgumentException. The catch returns
			// the raw pattern instead.
			return (MessageFormat.format(format, params));
		}
		catch (Exception ex) {
			// Ignore message format errors
			return (format);
		}
	}

	/**
	 * Convert a String to an int. If the String can't be converted, or the
	 * value is outside the allowed range, a ResourceException is thrown.
	 * 
	 * @param propertyValue -
	 *            The value of the property
	 * @param propertyName -
	 *            The name of the property
	 * @param minValue -
	 *            The minimum acceptable value for the property
	 * @param maxValue -
	 *            The maximum acceptable value for the property
	 * @param ra -
	 *            DtpResourceAdapter used to log a severe error message
	 *            (optional)
	 * @return int The integer value of the passed String
	 * @throws ResourceException
	 *             If the property value isn't a valid int
	 */
	public static int propertyValueToInt(String propertyValue,
	  String propertyName, int minValue, int maxValue,
	  DtpResourceAdapter ra)
	  throws ResourceException {
		ResourceException re;
		String message;
		Exception linkedException = null;

		// This is a placeholder only. The range test also requires a successful parse, so a parsed
		// Integer.MIN_VALUE is accepted whenever minValue allows it.
		int intValue = Integer.MIN_VALUE;
		try {
			// parseInt rejects null, empty text, surrounding blanks and values outside the int
			// range, all with NumberFormatException.
			intValue = Integer.parseInt(propertyValue);
		}
		catch (Exception ex) {
			linkedException = ex;
		}

		// Both bounds are inclusive: with minValue 1 and maxValue 10, "10" is accepted and "11" is
		// not.
		if ((linkedException == null) && (intValue >= minValue) &&
		  (intValue <= maxValue)) {
			return (intValue);
		}

		// The bounds are passed as strings, so MessageFormat prints them without locale grouping:
		// 65535 stays "65535", not "65,535". The parameters fill {0} value, {1} name, {2} min and
		// {3} max.
		message =
		  getMessage("GEN_BAD_INT_PROPERTY", propertyValue, propertyName,
		    Integer.toString(minValue), Integer.toString(maxValue));
		// The message key doubles as the error code.
		re = new ResourceException(message, "GEN_BAD_INT_PROPERTY");
		// Only a parse failure carries a linked exception. An out-of-range number does not.
		if (linkedException != null) {
			re.setLinkedException(linkedException);
		}

		// Logging is optional, and the exception is thrown either way.
		if (ra != null) {
			ra.logSevere(className, "propertyValueToInt", "GEN_THROWING_EX",
			  re);
		}
		throw re;
	}

	/**
	 * Return true if this is a Windows operationg system.
	 * 
	 * @return boolean Is this a Windows operating system?
	 */
	public static boolean isWindowsSystem() {
		// The match is case-sensitive, and the trailing space means "Windows 10" matches but a
		// bare "Windows" does not.
		if (osName.startsWith("Windows ")) {
			return (true);
		}
		return (false);
	}

	/**
	 * Return true if this operating system supports opening a URL. Only
	 * HP-UX is reported as not supporting it.
	 * 
	 * @return boolean Does this operating system support opening a URL?
	 */
	public static boolean isOpenUrlSupported() {
		// This is a case-sensitive prefix match on the OS name.
		if (osName.startsWith("HP-UX")) {
			return (false);
		}
		return (true);
	}

	/**
	 * Return the last component of a string.
	 * 
	 * This routine will parse the string and return the last portion of the
	 * string. For example, if the string is a file path separated by "/", then
	 * the caller will get the file name.
	 * 
	 * Note: If the final character of the string is the delimiter, then an empty
	 * string is returned.
	 * 
	 * @param source -
	 *            The string to parse
	 * @param delimiter -
	 *            The delimiter used to separate the string components
	 */
	public static String getLastComponent(String source, char delimiter) {
		// lastIndexOf gives -1 when the delimiter is absent, so the whole source is returned.
		// "a/b/c" with '/' gives "c".
		int delimiterIndex = source.lastIndexOf(delimiter);
		return (source.substring(delimiterIndex + 1));
	}

	/**
	 * Left justify (i.e. left pack) an object to make a string of the specified
	 * width. If the source is wider than width, it is truncated to width.
	 * 
	 * @param source -
	 *            The object whose value (i.e. String) is to be left justified.
	 * @param width -
	 *            How wide to make the result.
	 * @return String A string with the source's value left justified, padded
	 *         with spaces or truncated to exactly width characters.
	 */
	public static String leftJustify( Object source, int width ) {
	
		// A null source throws NullPointerException. width must not be negative, because a
		// negative width reaches substring(0, width) and throws StringIndexOutOfBoundsException.
		String strObject = source.toString();
		int numPadSpaces = width - strObject.length();
		if ( numPadSpaces == 0 ) {
		// We need to return the string "as is"
		return( strObject );
		}
	
		// "ab" at width 4 gives "ab  ", and "abcdef" at width 4 gives "abcd".
		if ( numPadSpaces > 0 ) {
		StringBuffer sb = new StringBuffer( strObject );
		for ( int i=0; i < numPadSpaces; i++ ) {
			sb.append( ' ' );
		}
		return( sb.toString() );
		}
	
		// The string was WIDER then the width, so truncate the string.
		return( strObject.substring(0, width) );
		}


	/**
	 * Parse a String where names are separated using tokens. Then put the names
	 * into a string array.
	 * 
	 * @param tokens -
	 *            String to parse using tokens
	 * @param delim -
	 *            The token string. If not present then use the default
	 *            delimiters (space, tab, newline, carriage return, form feed).
	 * @return String[] A string array of all the tokens or the empty string
	 *         array if there were no tokens.
	 */
	public static String[] parseTokensToStringArray( String tokens,
	                                                 String delim       ) {
	
		StringTokenizer st;
		// delim is a set of single delimiter characters, not a multi-character separator. A null
		// tokens string throws NullPointerException.
		if ( delim == null ) {
			st = new StringTokenizer( tokens );
		} else {
			st = new StringTokenizer( tokens, delim );
		}

		// countTokens runs before any token is consumed, so the array is sized exactly. Adjacent
		// delimiters make no empty token: "a,,b" with "," gives {"a", "b"}. Empty or all-delimiter
		// input gives a zero-length array.
		String returnStrings[] = new String[ st.countTokens() ];
		int index = 0;
		while ( st.hasMoreTokens() ) {
			// trim strips blanks around a token when delim lacks whitespace: "a, b" with "," gives
			// "b", not " b".
			returnStrings[ index ] = st.nextToken().trim();
			index++;
		}
		return( returnStrings );
	}


	/**
	 * Lowercase hex digits, indexed by a nibble value 0 to 15.
	 */
	private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5',
	  '6', '7',
	  '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Named values for the includeAscii argument of the dump methods.
	 */
	public static final boolean INCLUDE_ASCII = true;
	public static final boolean DO_NOT_INCLUDE_ASCII = false;

	/**
	 * Convert a bte into the its hexadecimal (lowercase) characters and return
	 * that the string result.
	 * 
	 * @param b
	 *            The bte to convert to string
	 * @return String The hex (lowercase) string representation
	 */
	public static String hexString(byte b) {
		// The result is always exactly two digits, with a leading zero where needed: 7 gives "07".
		char[] c = new char[2];
		// The shift sign-extends a negative byte, and masking with 0xf keeps just the nibble, so
		// (byte) 0xA5 gives "a5".
		c[0] = hexDigits[(b >> 4) & 0xf];
		c[1] = hexDigits[b & 0xf];

		return (new String(c));
	}

	/**
	 * Convert an int into the its hexadecimal (lowercase) characters and return
	 * that the string result.
	 * 
	 * @param i
	 *            The int to convert to string
	 * @param minDigits
	 *            The minimum number of digits to produce in the representation
	 *            (max is 8).
	 * @return String The hex string representation
	 */
	public static String hexString(int i, int minDigits) {
		// minDigits is clamped to 1..8. So 0 or a negative value still yields one digit, and
		// anything above 8 acts as 8.
		if (minDigits < 1) {
			minDigits = 1;
		}
		else if (minDigits > 8) {
			minDigits = 8;
		}

		// All eight nibbles are produced, most significant first. Negatives show in two's
		// complement: -1 gives "ffffffff".
		char[] c = new char[8];
		c[0] = hexDigits[(i >> 28) & 0xf];
		c[1] = hexDigits[(i >> 24) & 0xf];
		c[2] = hexDigits[(i >> 20) & 0xf];
		c[3] = hexDigits[(i >> 16) & 0xf];
		c[4] = hexDigits[(i >> 12) & 0xf];
		c[5] = hexDigits[(i >> 8) & 0xf];
		c[6] = hexDigits[(i >> 4) & 0xf];
		c[7] = hexDigits[i & 0xf];

		// Since minDigits is the minimum number of digits, we need to remove
		// leading zeros from the char array (c) only to satisfy minDigits.
		// There may be some digits that are beyond minDigits that
		// won't be removed.
		int offset = 0;
		// Only leading zeros beyond minDigits are dropped, never a nonzero digit. 0x1a gives "1a"
		// with minDigits 1 and "001a" with minDigits 4. 0 with minDigits 1 gives "0".
		int maxOffset = 8 - minDigits;
		while (offset < maxOffset) {
			if (c[offset] == '0') {
				++offset;
			}
			else {
				break;
			}
		}
		return (new String(c, offset, 8 - offset));
	}

	/**
	 * Convert an Integer into the its hexadecimal (lowercase) characters and
	 * return that the string result.
	 * 
	 * @param i
	 *            The int to convert to string
	 * @param minDigits
	 *            The minimum number of digits to produce in the representation
	 *            (max is 8).
	 * @return String The hex string representation
	 */
	public static String hexString(Integer i, int minDigits) {
		// A null Integer gives an empty string.
		if (i == null) {
			return ("");
		}
		return (hexString(i.intValue(), minDigits));
	}

	/**
	 * Construct and return a blank string. Normally this is used to right or
	 * left pack a String.
	 * 
	 * @param length -
	 *            The width of the blank string to return.
	 * @return String The blank string.
	 */
	public static String blankString(int length) {
		return (filledString(length, ' '));
	}

	/**
	 * Construct and return a filled string. Normally this is used to right or
	 * left pack a String.
	 * 
	 * @param length -
	 *            The width of the filled string to return.
	 * @param theChar -
	 *            The character to fill the string with.
	 * @return String The filled string.
	 */
	public static String filledString(int length, char theChar) {
		// Zero or a negative length gives an empty string. octalString relies on this when the
		// value already has enough digits.
		if (length <= 0) {
			return ("");
		}
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(theChar);
		}
		return (sb.toString());
	}

	/**
	 * Produces a leading-zero-padded octal string representation of the
	 * argument.
	 * 
	 * @param value
	 *            a value
	 * @param minDigits
	 *            the minumum number of digits that the returned string must
	 *            contain
	 * @return a String containing the minumum number of digits of the
	 *         leading-zero-padded octal representation of the argument.
	 */
	public static String octalString(int value, int minDigits) {
		// Negatives use the 32-bit two's complement form, which has 11 octal digits. 8 with
		// minDigits 3 gives "010"; 511 with minDigits 2 gives "777".
		String octalValue = Integer.toOctalString(value);
		int octalValueLen = octalValue.length();
		return (filledString(minDigits - octalValueLen, '0') + octalValue);

	}

	/**
	 * Convert an int into the its hexadecimal (lowercase) characters and return
	 * that the string result.
	 * 
	 * @param i
	 *            The int to convert to string
	 * @return String The hex string representation
	 */
	public static String hexString(int i) {
		// minDigits 1 gives the shortest form: 255 gives "ff".
		return (hexString(i, 1));
	}

	/**
	 * Convert an Integer into the its hexadecimal (lowercase) characters and
	 * return that the string result.
	 * 
	 * @param i
	 *            The int to convert to string
	 * @return String The hex string representation
	 */
	public static String hexString(Integer i) {
		// This goes through the Integer overload, so a null gives "".
		return (hexString(i, 1));
	}

	/**
	 * Convert a bte into the its hexadecimal (lowercase) characters and return
	 * that the string result.
	 * 
	 * @param b
	 *            The bte to convert to string
	 * @return String The hex (lowercase) string representation
	 */
	public static String hexStringWithPrefix(byte b) {
		return ("0x" + hexString(b));
	}

	/**
	 * Convert an int into the its hexadecimal (lowercase) characters and return
	 * that the string result.
	 * 
	 * @param i
	 *            The int to convert to string
	 * @param minDigits
	 *            The minimum number of digits to produce in the representation
	 *            (max is 8).
	 * @return String The hex string representation
	 */
	public static String hexStringWithPrefix(int i, int minDigits) {
		return ("0x" + hexString(i, minDigits));
	}

	/**
	 * Convert an Integer into the its hexadecimal (lowercase) characters and
	 * return that the string result.
	 * 
	 * @param i
	 *            The int to convert to string
	 * @param minDigits
	 *            The minimum number of digits to produce in the representation
	 *            (max is 8).
	 * @return String The hex string representation
	 */
	public static String hexStringWithPrefix(Integer i, int minDigits) {
		// A null Integer gives an empty string, with no "0x" prefix.
		if (i == null) {
			return ("");
		}
		return ("0x" + hexString(i, minDigits));
	}

	/**
	 * Convert an int into the its hexadecimal (lowercase) characters and return
	 * that the string result.
	 * 
	 * @param i
	 *            The int to convert to string
	 * @return String The hex string representation
	 */
	public static String hexStringWithPrefix(int i) {
		return ("0x" + hexString(i));
	}

	/**
	 * Convert an Integer into the its hexadecimal (lowercase) characters and
	 * return that the string result.
	 * 
	 * @param i
	 *            The int to convert to string
	 * @return String The hex string representation
	 */
	public static String hexStringWithPrefix(Integer i) {
		// hexString(Integer) returns "" for null, so a null here gives just "0x".
		return ("0x" + hexString(i));
	}

	/**
	 * This can be used to print a byte array to a string. If the value of a
	 * given element is a printable character then print out the character
	 * itself. Otherwise, print out a '.' character to indicate an unprintable
	 * character.
	 * 
	 * @param b -
	 *            The byte to print.
	 * @return char A char representing the printable version of b.
	 */
	public static char byteToPrintableChar(byte b) {
		// byte is signed, so values 0x80 to 0xFF are negative and fail the test. Only printable
		// ASCII, 0x20 through 0x7E, is shown as itself.
		if (((b >= 0x20) && (b <= 0x7E))) {
			return ((char) b);
		}
		return ('.');
	}

	/**
	 * This can be used to print a byte array to a string. This is used in the
	 * case where you want a really compact byte array.
	 * 
	 * @param bytes -
	 *            The bytes to dump to a string.
	 * @return String The string corresponding to the bytes.
	 */
	public static String dumpCompactBytesToString(byte[] bytes) {
		// An empty array gives the same "<null buffer>" text as null.
		if ((bytes == null) || (bytes.length == 0)) {
			return "<null buffer>";
		}
		StringBuffer outStrBuf = new StringBuffer(500);

		for (int n = 0; n < bytes.length; n++) {
			// Each byte becomes two digits with no separator: {1, (byte) 0xAB} gives "01ab".
			outStrBuf.append(StringUtil.hexString(bytes[n]));
		}
		return (outStrBuf.toString());
	}

	/**
	 * This can be used to print a byte array to a string. This is used in the
	 * case where you want a really compact byte array. The bytes from the
	 * buffer's position up to its limit are printed as hex with no spaces.
	 * 
	 * @param buf -
	 *            The ByteBuffer to dump to a string.
	 * @return String The String corresponding to the bytes.
	 */
	public static String dumpCompactBytesToString(ByteBuffer buf) {
		// A buffer with nothing remaining also gives "<null buffer>".
		if ((buf == null) || (!buf.hasRemaining())) {
			return "<null buffer>";
		}

		int position = buf.position();
		int limit = buf.limit();

		StringBuffer outStrBuf = new StringBuffer(500);
		for (int n = position; n < limit; n++) {
			// The absolute get leaves the buffer's position unchanged.
			outStrBuf.append(StringUtil.hexString(buf.get(n)));
		}
		return (outStrBuf.toString());
	}

	/**
	 * This can be used to print a byte array to a string. Each byte is
	 * printed as two hex digits followed by a space; an extra space follows
	 * each 4-byte word.
	 * 
	 * @param bytes -
	 *            The bytes to dump to a string.
	 * @return String The string corresponding to the bytes, or
	 *         "&lt;null buffer&gt;" if there are none.
	 */
	public static String dumpBytesToString(byte[] bytes) {
		if ((bytes == null) || (bytes.length == 0)) {
			return "<null buffer>";
		}
		final int WORD_SIZE = 4; // Number of bytes in a word
		StringBuffer outStrBuf = new StringBuffer(80);

		for (int valIndex = 0; valIndex < bytes.length; valIndex++) {
			outStrBuf.append(hexString(bytes[valIndex]));

			// Every byte is followed by a separator, so the text ends in one or two spaces. Bytes
			// 0 to 4 give "00 01 02 03  04 ".
			if ((valIndex + 1) % WORD_SIZE == 0) {
				// We've reached the end of a word.
				outStrBuf.append("  ");

			}
			else {
				// Still within a sequence of bytes for one word.
				outStrBuf.append(' ');
			}
		}

		return (outStrBuf.toString());
	}

	/**
	 * Format the bytes of a ByteBuffer from its position up to its limit as
	 * a hex dump. Each line holds 16 bytes and starts with the 8-digit hex
	 * offset of the line relative to the buffer's position. Bytes are grouped
	 * into 4-byte words, optionally followed by the printable ASCII form.
	 * 
	 * Runs of lines that hold only one repeated byte value are shortened: the
	 * first such line is printed and the following ones are replaced by a
	 * single "*" line. The last line is always printed.
	 * 
	 * This does not change the position or limit of the buffer.
	 * 
	 * @param buf -
	 *            The ByteBuffer to dump to a string.
	 * @param includeAscii -
	 *            Include the ascii text representation of the bytes (true or
	 *            false).
	 * @return String The string representation of the data in the buffer.
	 */
	public static String dumpBytesToString(ByteBuffer buf,
	  boolean includeAscii) {
		// A null buffer gives one "<null buffer>" line, ending with a line separator.
		if (buf == null) {
			return ("<null buffer>" + lineSeparator);
		}

		final int WORD_SIZE = 4; // Number of bytes in a word
		final int HEX_BYTES_PER_LINE = 16;
		// Every read below uses the absolute get(index), so the caller's position and limit stay
		// unchanged. start0 anchors both the printed offsets and the word grouping.
		final int start0 = buf.position(); // Save initial position
		int start = start0;
		int valueLen = buf.remaining();
		int bufLimit = buf.limit();
		byte matchByte = 0;
		int consecutiveLinesWithSameBytes = 0;
		boolean allBytesTheSame = false;

		// Ceiling division gives the line count: 33 remaining bytes make (33 + 15) / 16 = 3 lines,
		// the last holding one byte. A buffer with nothing remaining gives 0 lines and an empty
		// string.
		int numLines = (valueLen + HEX_BYTES_PER_LINE - 1) /
		  HEX_BYTES_PER_LINE;
		// The capacity is only a sizing guess of about 80 characters per line. Longer output just
		// grows the buffer.
		StringBuffer outStrBuf = new StringBuffer(numLines * 80);

		for (int rowIndex = 0; rowIndex < numLines; rowIndex++) {
			int start2 = start + HEX_BYTES_PER_LINE;
			// end clips the last line at the limit, while start2 still marks the full 16-byte
			// width used for padding.
			int end = Math.min(start2, bufLimit);

			/*
			 * Determine if all bytes on this line have the same value.
			 */
			if (!allBytesTheSame) {
				// When the previous line was uniform, matchByte is kept. This line then continues
				// the run only if every byte equals the run's byte, not just its own first byte.
				matchByte = buf.get(start);
			}
			allBytesTheSame = true; // Assume all bytes are the same
			int valIndex;
			for (valIndex = start; valIndex < end; valIndex++) {
				if (buf.get(valIndex) != matchByte) {
					// We found a byte different than the first byte on this
					// line.
					allBytesTheSame = false;
				}
			}

			// Allow the line to be printed if (a) it's the last line, or
			// (b) it is not the second or later of consecutive lines with
			// the same repeated byte.
			if (allBytesTheSame) {
				// Counts uniform lines in a row. The first line of a run counts 1 and is still
				// printed in full.
				consecutiveLinesWithSameBytes++;
			}
			else {
				consecutiveLinesWithSameBytes = 0;
			}
			// A line is printed if it is the last line, so the final offset always shows, or if it
			// is the first line of a run. The second line of a run becomes a single "*" line, and
			// later lines of the same run print nothing. Example: five lines of zeros print line
			// 0, then "*", then line 4.
			if ((rowIndex == (numLines - 1)) ||
			  (consecutiveLinesWithSameBytes < 2)) {
				// The offset is relative to the starting position, not the buffer's absolute
				// index, and always has 8 hex digits. Row 3 prints "00000030".
				outStrBuf.append(hexString(rowIndex * HEX_BYTES_PER_LINE,
				  8));
				outStrBuf.append("  ");

				// The loop runs to start2 rather than end, so a short last line is padded with
				// blanks and the ASCII column stays aligned.
				for (valIndex = start; valIndex < start2; valIndex++) {
					// output the next byte
					if (valIndex >= bufLimit) {
						// we've processed all the bytes
						outStrBuf.append("  ");
					}
					else {
						outStrBuf.append(hexString(buf.get(valIndex)));
					}

					// Grouping counts from start0. Each line begins a multiple of 16 bytes after
					// start0, so every line splits into four 4-byte words.
					if ((((valIndex - start0) + 1) % WORD_SIZE) == 0) {
						// We've reached the end of a word.
						outStrBuf.append("  ");
					}
					else {
						outStrBuf.append(' ');
					}
				}
				if (includeAscii) {
					outStrBuf.append(' ');
					// The ASCII text covers only real bytes, up to end.
					for (valIndex = start; valIndex < end; valIndex++) {
						outStrBuf.append(byteToPrintableChar(buf
						  .get(valIndex)));
					}
				}
				outStrBuf.append(lineSeparator);

			}
			else if (consecutiveLinesWithSameBytes == 2) {
				// Repeated lines are collapsed into a single "*" line.
				outStrBuf.append('*');
				outStrBuf.append(lineSeparator);
			}
			// This advances by a whole line even past the limit. The loop ends on numLines, not on
			// start.
			start = start2;
		} // next line
		return (outStrBuf.toString());
	}

	/**
	 * This prints the passed byte buffer to a string. This is used when you
	 * want to include a title. If the buffer is null then the title is
	 * followed by "&lt;null buffer&gt;".
	 * 
	 * @param title -
	 *            Title for the words
	 * @param buf -
	 *            ByteBuffer to dump
	 * @param includeAscii -
	 *            Include the ascii text representation of the bytes (true or
	 *            false).
	 * @return String The string representation of the data in the buffer.
	 */
	public static String dumpBytesToString(String title, ByteBuffer buf,
	  boolean includeAscii) {
		return (title + lineSeparator +
		  dumpBytesToString(buf, includeAscii));
	}

	/**
	 * Format the contents of the passed buffer to a debug
	 * string and truncate the output if it's too long.
	 * <br><br>
	 * We are given the buffer to dump and two limits: the
	 * maximum number of bytes to print at the start and the
	 * maximum to print from the end. If the total number of
	 * bytes requested is not smaller than the remaining bytes in
	 * the buffer (buf.remaining()) then the request is
	 * the same as a call to the other dumpBytesToString (i.e.
	 * nothing will be truncated).
	 * <br><br>
	 * If any portion of the buffer is trimmed, a note describing
	 * the truncation is included in the output.
	 * <br><br>
	 * This routine does NOT change the position or limit of
	 * the byte buffer.
	 *
	 * @param buf            The ByteBuffer to dump.
	 *
	 * @param maxStartBytes  The number of bytes from the start
	 *                       of the packet to process.
	 *
	 * @param maxEndBytes    The number of bytes from the end of
	 *                       the packet to process.
	 *
	 * @param includeAscii   Include the ascii text representation of the bytes
	 *                       (true or false).
	 */
	public static String dumpBytesToString(
			               ByteBuffer buf,
			               int        maxStartBytes,
	                           int        maxEndBytes,
	                           boolean    includeAscii  ) {

		/*
		 * Null the buffer means we don't need to truncate
		 * the values they gave us.
		 */
		if ( buf == null ) {
			// The two-argument form turns null into "<null buffer>" followed by a line separator.
			return dumpBytesToString( buf, includeAscii );
		}

		/*
		 * If the sum of the limits is not smaller than the remaining
		 * bytes in the buffer, we just turn off truncation.
		 */
		int remaining = buf.remaining();
		// When the start and end slices together cover everything remaining, the whole buffer is
		// dumped with no truncation notes. Example: 40 remaining bytes with limits 32 and 16 are
		// dumped in full.
		if ( remaining <= maxStartBytes + maxEndBytes ) {

			return dumpBytesToString( buf, includeAscii );
		}

		/*
		 * The buffer is larger than the limits, so truncate it.
		 */

		StringBuffer sb = new StringBuffer();

		// A limit of 0 leaves out that slice and its note entirely.
		if ( maxStartBytes > 0 ) {

			/*
			 * Dump only the first maxStartBytes bytes.
			 */
			ByteBuffer startBuf = buf.duplicate();
			// This stays within the limit because remaining is larger than maxStartBytes +
			// maxEndBytes at this point.
			startBuf.limit( startBuf.position() + maxStartBytes );
			sb.append( dumpBytesToString( startBuf, includeAscii ) );
			sb.append( "***** NOTE: Start of buffer truncated"   )
			  .append( " after "                     )
			  .append( maxStartBytes                 )
			  .append( " bytes. ***** "                )
			  .append( lineSeparator                 );

		}

		if ( maxEndBytes > 0 ) {

			/*
			 * Dump only the last maxEndBytes bytes.
			 */
			ByteBuffer endBuf = buf.duplicate();
			// The end slice starts maxEndBytes before the limit, and its dump numbers offsets from
			// 0 again. Example: with 100 bytes remaining and both limits at 16, bytes 84 to 99
			// appear on a line labelled 00000000.
			endBuf.position( endBuf.limit() - maxEndBytes );

			sb.append( "***** NOTE: Dumping last " )
			  .append( maxEndBytes           )
			  .append( " bytes of buffer. *****" )
			  .append( lineSeparator         );
			sb.append( dumpBytesToString( endBuf, includeAscii ) );

		}
		return sb.toString();
	}

	/**
	 * This prints the passed byte buffer to a string. This is used when you
	 * want to include a title. If the buffer is null then the title is
	 * followed by "&lt;null buffer&gt;".
	 *
	 * The main purpose of this routine is to include title information. If
	 * the buffer is null or there are no limits violated (the buffer is
	 * small enough) this just calls the general form of this routine.
	 *
	 * @param title          Title for the words
	 * @param buf            The ByteBuffer to dump.
	 * @param maxStartBytes  The number of bytes from the start
	 *                       of the packet to process.
	 * @param maxEndBytes    The number of bytes from the end of
	 *                       the packet to process.
	 * @param includeAscii  Include the ascii text representation of the bytes
	 *                      (true or false).
	 * @return String The string representation of the data in the buffer.
	 */
	public static String dumpBytesToString(
			               String     title,
			               ByteBuffer buf,
			               int        maxStartBytes,
			               int        maxEndBytes,
			               boolean    includeAscii ) {
		return (title + lineSeparator +
				dumpBytesToString( buf,
						maxStartBytes,
						maxEndBytes,
						includeAscii )
		);
	}

	/**
	 * Return the formatted string value for an int. The string representation
	 * is the decimal value followed by the hex value in parentheses. For
	 * example: "15 (0xf)" or "-1 (0xffffffff)".
	 * 
	 * @param value
	 *            int to format
	 * @return String formatted value
	 */
	public static String dumpValue(int value) {
		// Integer.toHexString shows negatives in two's complement without leading zeros: 255 gives
		// "255 (0xff)".
		return (value + " (0x" + Integer.toHexString(value) + ")");
	}

	/**
	 * Return the formatted string value for an int. The string representation
	 * is the variable name followed by the decimal value followed by the hex
	 * value in parentheses. For example: "Number = 15 (0xf)" or
	 * "Negative = -1 (0xffffffff)".
	 * 
	 * @param name
	 *            name of variable
	 * @param value
	 *            int to format
	 * @return String formatted value
	 */
	public static String dumpValue(String name, int value) {
		return (name + " = " + dumpValue(value));
	}

	/**
	 * Return the formatted string value for an Integer. The string
	 * representation is the decimal value followed by the hex value in
	 * parentheses. For example: "15 (0xf)" or "-1 (0xffffffff)".
	 * 
	 * @param value
	 *            Integer to format
	 * @return String formatted value
	 */
	public static String dumpValue(Integer value) {
		// A null Integer throws NullPointerException when unboxed, as do the other boxed overloads
		// here.
		return (dumpValue(value.intValue()));
	}

	/**
	 * Return the formatted string value for an Integer. The string
	 * representation is the variable name followed by the decimal value
	 * followed by the hex value in parentheses. For example: "Number = 15
	 * (0xf)" or "Negative = -1 (0xffffffff)".
	 * 
	 * @param name
	 *            name of variable
	 * @param value
	 *            Integer to format
	 * @return String formatted value
	 */
	public static String dumpValue(String name, Integer value) {
		return (dumpValue(name, value.intValue()));
	}

	/**
	 * Return the formatted string value for an long. The string representation
	 * is the decimal value followed by the hex value in parentheses. For
	 * example: "15 (0xf)" or "-1 (0xffffffffffffffff)".
	 * 
	 * @param value
	 *            long to format
	 * @return String formatted value
	 */
	public static String dumpValue(long value) {
		return (value + " (0x" + Long.toHexString(value) + ")");
	}

	/**
	 * Return the formatted string value for a long. The string representation
	 * is the variable name followed by the decimal value followed by the hex
	 * value in parentheses. For example: "Number = 15 (0xf)" or
	 * "Negative = -1 (0xffffffffffffffff)".
	 * 
	 * @param name
	 *            name of variable
	 * @param value
	 *            long to format
	 * @return String formatted value
	 */
	public static String dumpValue(String name, long value) {
		return (name + " = " + dumpValue(value));
	}

	/**
	 * Return the formatted string value for a Long. The string representation
	 * is the decimal value followed by the hex value in parentheses. For
	 * example: "15 (0xf)" or "-1 (0xffffffffffffffff)".
	 * 
	 * @param value
	 *            Long to format
	 * @return String formatted value
	 */
	public static String dumpValue(Long value) {
		return (dumpValue(value.longValue()));
	}

	/**
	 * Return the formatted string value for a Long. The string representation
	 * is the variable name followed by the decimal value followed by the hex
	 * value in parentheses. For example: "Number = 15 (0xf)" or
	 * "Negative = -1 (0xffffffffffffffff)".
	 * 
	 * @param name
	 *            name of variable
	 * @param value
	 *            Long to format
	 * @return String formatted value
	 */
	public static String dumpValue(String name, Long value) {
		return (dumpValue(name, value.longValue()));
	}

	/**
	 * Return the formatted string value for a float. The string representation
	 * is the decimal value followed by the hex value of its raw bits in
	 * parentheses.
	 * 
	 * @param value
	 *            float to format
	 * @return String formatted value
	 */
	public static String dumpValue(float value) {
		// The raw bits keep a NaN exactly as stored: 1.0f gives "1.0 (0x3f800000)".
		return (value + " (0x" +
		  Integer.toHexString(Float.floatToRawIntBits(value)) + ")");
	}

	/**
	 * Return the formatted string value for a float. The string representation
	 * is the variable name followed by the decimal value followed by the hex
	 * value of its raw bits in parentheses.
	 * 
	 * @param name
	 *            name of variable
	 * @param value
	 *            float to format
	 * @return String formatted value
	 */
	public static String dumpValue(String name, float value) {
		return (name + " = " + dumpValue(value));
	}

	/**
	 * Return the formatted string value for a Float. The string representation
	 * is the decimal value followed by the hex value of its raw bits in
	 * parentheses.
	 * 
	 * @param value
	 *            Float to format
	 * @return String formatted value
	 */
	public static String dumpValue(Float value) {
		return (dumpValue(value.floatValue()));
	}

	/**
	 * Return the formatted string value for a Float. The string representation
	 * is the variable name followed by the decimal value followed by the hex
	 * value of its raw bits in parentheses.
	 * 
	 * @param name
	 *            name of variable
	 * @param value
	 *            Float to format
	 * @return String formatted value
	 */
	public static String dumpValue(String name, Float value) {
		return (dumpValue(name, value.floatValue()));
	}

	/**
	 * Return the formatted string value for a double. The string representation
	 * is the decimal value followed by the hex value of its raw bits in
	 * parentheses.
	 * 
	 * @param value
	 *            double to format
	 * @return String formatted value
	 */
	public static String dumpValue(double value) {
		// 1.0 gives "1.0 (0x3ff0000000000000)".
		return (value + " (0x" +
		  Long.toHexString(Double.doubleToRawLongBits(value)) + ")");
	}

	/**
	 * Return the formatted string value for a double. The string representation
	 * is the variable name followed by the decimal value followed by the hex
	 * value of its raw bits in parentheses.
	 * 
	 * @param name
	 *            name of variable
	 * @param value
	 *            double to format
	 * @return String formatted value
	 */
	public static String dumpValue(String name, double value) {
		return (name + " = " + dumpValue(value));
	}

	/**
	 * Return the formatted string value for a Double. The string representation
	 * is the decimal value followed by the hex value of its raw bits in
	 * parentheses.
	 * 
	 * @param value
	 *            Double to format
	 * @return String formatted value
	 */
	public static String dumpValue(Double value) {
		return (dumpValue(value.doubleValue()));
	}

	/**
	 * Return the formatted string value for a Double. The string representation
	 * is the variable name followed by the decimal value followed by the hex
	 * value of its raw bits in parentheses.
	 * 
	 * @param name
	 *            name of variable
	 * @param value
	 *            Double to format
	 * @return String formatted value
	 */
	public static String dumpValue(String name, Double value) {
		return (dumpValue(name, value.doubleValue()));
	}

	/**
	 * Return the formatted string value for a byte. The string representation
	 * is the variable name followed by '=', followed by the decimal value.
	 * 
	 * @param name
	 *            name of variable
	 * @param value
	 *            byte to format
	 * @return String formatted value
	 */
	public static String dumpValue(String name, Byte value) {
		return (name + "=" + value.byteValue());
	}

	/**
	 * Return the formatted string value for a Byte. The string representation
	 * is the decimal value.
	 * 
	 * @param value
	 *            Byte to format
	 * @return String formatted value
	 */
	public static String dumpValue(Byte value) {
		return (value.toString());
	}

	/**
	 * Return the formatted string value for a byte[]. The string representation
	 * is the variable name followed by '=', followed by the hex value of the
	 * array of bytes.
	 * 
	 * @param name
	 *            name of variable
	 * @param value
	 *            byte to format
	 * @return String formatted value
	 */
	public static String dumpValue(String name, byte[] value) {
		// A null or empty array gives "name = <null buffer>".
		return (name + " = " + dumpBytesToString(value));
	}

	/**
	 * Return the formatted string value for a Character. The string
	 * representation is the character.
	 * 
	 * @param value
	 *            Character to format
	 * @return String formatted value
	 */
	public static String dumpValue(Character value) {
		return (value.toString());
	}

	/**
	 * Return the formatted string value for a Character. The string
	 * representation is the variable name followed by the character.
	 * 
	 * @param name
	 *            name of variable
	 * @param value
	 *            Character to format
	 * @return String formatted value
	 */
	public static String dumpValue(String name, Character value) {
		return (name + "=" + dumpValue(value));
	}

	/**
	 * Return the formatted string value for a Boolean. The string
	 * representation is "true" or "false".
	 * 
	 * @param value
	 *            Boolean to format
	 * @return String formatted value
	 */
	public static String dumpValue(Boolean value) {
		return (value.toString());
	}

	/**
	 * Return the formatted string value for a Boolean. The string
	 * representation is the variable name followed by '=', followed by
	 * "true" or "false".
	 * 
	 * @param name
	 *            name of variable
	 * @param value
	 *            Boolean to format
	 * @return String formatted value
	 */
	public static String dumpValue(String name, Boolean value) {
		return (name + "=" + value.toString());
	}

	/**
	 * Return the formatted string value for an Object. Numbers and characters
	 * are shown as their decimal value followed by the hex value. The value
	 * for a boolean is displayed as true or false, and a byte[] is dumped as
	 * hex. For Strings and all other objects, the String.valueOf() method is
	 * used to format the object value.
	 * 
	 * @param object
	 *            Object to format
	 * @return String formatted value
	 */
	public static String dumpValue(Object object) {
		// The types tested are unrelated, so the order of checks does not change the result. A
		// null object matches none of them and gives "null".
		if (object instanceof Boolean) {
			return (dumpValue((Boolean) object));
		}
		if (object instanceof Byte) {
			// There is no byte overload, so the byte widens to int: (byte) -1 prints as "-1
			// (0xffffffff)".
			return (dumpValue(((Byte) object).byteValue()));
		}
		if (object instanceof Character) {
			// A char also widens to int, so 'A' prints as its code "65 (0x41)".
			// dumpValue(Character) instead prints the character itself.
			return (dumpValue(((Character) object).charValue()));
		}
		if (object instanceof Double) {
			return (dumpValue(((Double) object).doubleValue()));
		}
		if (object instanceof Integer) {
			return (dumpValue(((Integer) object).intValue()));
		}
		if (object instanceof Long) {
			return (dumpValue(((Long) object).longValue()));
		}
		if (object instanceof Short) {
			// A Short widens to int: -2 gives "-2 (0xfffffffe)".
			return (dumpValue(((Short) object).intValue()));
		}
		if (object instanceof Float) {
			return (dumpValue(((Float) object).floatValue()));
		}
		if (object instanceof byte[]) {
			// An empty array gives "<null buffer>", the same as a null array.
			return (dumpBytesToString((byte[]) object));
		}

		return (String.valueOf(object));
	}

	/**
	 * Return the formatted string value for an Object, preceded by the
	 * variable name. Numbers and characters are shown as their decimal value
	 * followed by the hex value. The value for a boolean is displayed as true
	 * or false, and a byte[] is dumped as hex. All other objects are appended
	 * using their string value.
	 * 
	 * @param name
	 *            name of variable
	 * @param object
	 *            Object to format
	 * @return String formatted value
	 */
	public static String dumpValue(String name, Object object) {
		if (object instanceof Boolean) {
			return (dumpValue(name, (Boolean) object));
		}
		if (object instanceof Byte) {
			// The byte widens to int here too, so a Byte gives "name = 5 (0x5)", not the "name=5"
			// of dumpValue(String, Byte).
			return (dumpValue(name, ((Byte) object).byteValue()));
		}
		if (object instanceof Character) {
			// A char widens to int here too, printing its code in decimal and hex.
			return (dumpValue(name, ((Character) object).charValue()));
		}
		if (object instanceof Double) {
			return (dumpValue(name, ((Double) object).doubleValue()));
		}
		if (object instanceof Integer) {
			return (dumpValue(name, ((Integer) object).intValue()));
		}
		if (object instanceof Long) {
			return (dumpValue(name, ((Long) object).longValue()));
		}
		if (object instanceof Short) {
			return (dumpValue(name, ((Short) object).intValue()));
		}
		if (object instanceof Float) {
			return (dumpValue(name, ((Float) object).floatValue()));
		}
		if (object instanceof byte[]) {
			return (dumpValue(name, (byte[]) object));
		}

		// Concatenation turns a null object into "name = null".
		return (name + " = " + object);
	}

	/**
	 * Get a string representation of a key ops set. The output contains the
	 * letters 'A' (0x10), 'C' (0x8), 'R' (0x1) and 'W' (0x4) for each bit
	 * that is set, followed by the hex value in parentheses.
	 * 
	 * @param keyOps -
	 *            The KeyOps value.
	 * @return String A string with a human readable version of the KeyOps. For
	 *         example, this could return: AR(0x11).
	 */
	public static String dumpKeyOpsToString(int keyOps) {
		StringBuffer sb = new StringBuffer(20);

		// Letters appear in the fixed order A, C, R, W. Bits without a letter show only in the hex
		// part: 0x11 gives "AR(0x11)", and 0 gives "(0x0)".
		if ((keyOps & SelectionKey.OP_ACCEPT) != 0) {
			sb.append('A');
		}
		if ((keyOps & SelectionKey.OP_CONNECT) != 0) {
			sb.append('C');
		}
		if ((keyOps & SelectionKey.OP_READ) != 0) {
			sb.append('R');
		}
		if ((keyOps & SelectionKey.OP_WRITE) != 0) {
			sb.append('W');
		}

		sb.append("(0x");
		sb.append(hexString(keyOps));
		sb.append(')');

		return (sb.toString());
	}

	/**
	 * This will dump information about a SelectionKey to a string. The
	 * indentLevel is the number of indent levels (4 spaces each) to put before
	 * a line.
	 * 
	 * @param indentLevel -
	 *            The number of indent 'levels' that each line should have.
	 * @param selectionKey -
	 *            The selection key to process
	 * @return String The String corresponding the the SelectionKey data.
	 */
	public static String dumpObjToString(
	  int indentLevel,
	  SelectionKey selectionKey) {
		// The indent is indentLevel * 4 spaces, made by padding an empty string. A negative level
		// makes leftJustify throw.
		String lead = leftJustify("", (indentLevel * 4));
		if (selectionKey == null) {
			return (lead + "<null>" + lineSeparator);
		}
		StringBuffer sb = new StringBuffer(2000);
		sb.append(lead);
		sb.append("Valid = ");
		sb.append(selectionKey.isValid());
		sb.append(lineSeparator);
		sb.append(lead);
		sb.append("Attachment = ");
		if (selectionKey.attachment() == null) {
			sb.append("<null>");
		}
		else {
			sb.append(selectionKey.attachment());
		}
		sb.append(lineSeparator);
		sb.append(lead);
		sb.append("Channel = ");
		sb.append(lineSeparator);
		// A channel of any other kind gets only the "Channel = " heading line.
		SelectableChannel channel = selectionKey.channel();
		if (channel == null) {
			sb.append("<null>");
			sb.append(lineSeparator);
		}
		else if (channel instanceof SocketChannel) {
			// Nested dumps are indented one level deeper than their heading.
			sb.append(dumpObjToString(indentLevel + 1,
			  (SocketChannel) channel));
		}
		else if (channel instanceof ServerSocketChannel) {
			sb.append(dumpObjToString(indentLevel + 1,
			  (ServerSocketChannel) channel));
		}

		return (sb.toString());
	}

	/**
	 * This will dump information about a SocketChannel to a string. The
	 * indentLevel is the number of indent levels (4 spaces each) to put before
	 * a line.
	 * 
	 * @param indentLevel -
	 *            The number of indent 'levels' that each line should have.
	 * @param socketChannel -
	 *            The SocketChannel object to process
	 * @return String The String corresponding the the SocketChannel data.
	 */
	public static String dumpObjToString(
	  int indentLevel,
	  SocketChannel socketChannel) {
		String lead = leftJustify("", (indentLevel * 4));
		if (socketChannel == null) {
			return (lead + "<null>" + lineSeparator);
		}
		StringBuffer sb = new StringBuffer(1000);
		sb.append(lead);
		sb.append("Open = ");
		sb.append(socketChannel.isOpen());
		sb.append(lineSeparator);
		sb.append(lead);
		sb.append("Connected = ");
		sb.append(socketChannel.isConnected());
		sb.append(lineSeparator);
		sb.append(lead);
		sb.append("ConnectionPending = ");
		sb.append(socketChannel.isConnectionPending());
		sb.append(lineSeparator);
		sb.append(lead);
		sb.append("Blocking = ");
		sb.append(socketChannel.isBlocking());
		sb.append(lineSeparator);
		sb.append(lead);
		sb.append("Registered = ");
		sb.append(socketChannel.isRegistered());
		sb.append(lineSeparator);
		sb.append(lead);
		sb.append("Socket = ");
		sb.append(lineSeparator);
		sb.append(dumpObjToString(indentLevel + 1, socketChannel.socket()));

		return (sb.toString());
	}

	/**
	 * This will dump information about a ServerSocketChannel to a string. The
	 * indentLevel is the number of indent levels (4 spaces each) to put before
	 * a line.
	 * 
	 * @param indentLevel -
	 *            The number of indent 'levels' that each line should have.
	 * @param serverSocketChannel -
	 *            The ServerSocketChannel object to process
	 * @return String The String corresponding the the ServerSocketChannel data.
	 */
	public static String dumpObjToString(
	  int indentLevel,
	  ServerSocketChannel serverSocketChannel) {
		String lead = leftJustify("", (indentLevel * 4));
		if (serverSocketChannel == null) {
			return (lead + "<null>" + lineSeparator);
		}
		StringBuffer sb = new StringBuffer(1000);
		sb.append(lead);
		sb.append("Open = ");
		sb.append(serverSocketChannel.isOpen());
		sb.append(lineSeparator);
		sb.append(lead);
		sb.append("Blocking = ");
		sb.append(serverSocketChannel.isBlocking());
		sb.append(lineSeparator);
		sb.append(lead);
		sb.append("Registered = ");
		sb.append(serverSocketChannel.isRegistered());
		sb.append(lineSeparator);
		sb.append(lead);
		sb.append("ServerSocket = ");
		sb.append(lineSeparator);
		sb.append(dumpObjToString(indentLevel + 1,
		  serverSocketChannel.socket()));

		return (sb.toString());
	}

	/**
	 * This will dump information about a Socket to a string. The indentLevel is
	 * the number of indent levels (4 spaces each) to put before a line. If
	 * reading a socket option fails, the output gathered so far is returned.
	 * 
	 * @param indentLevel -
	 *            The number of indent 'levels' that each line should have.
	 * @param socket -
	 *            The Socket object to process
	 * @return String The String corresponding the the socket data.
	 */
	public static String dumpObjToString(
	  int indentLevel,
	  Socket socket) {
		String lead = leftJustify("", (indentLevel * 4));
		if (socket == null) {
			return (lead + "<null>" + lineSeparator);
		}

		StringBuffer sb = new StringBuffer(500);
		// The option getters can throw, for example SocketException on a closed socket. The catch
		// then returns the lines built so far, keeping the status lines that come before the
		// options.
		try {
			sb.append(lead);
			sb.append(socket);
			sb.append(lineSeparator);
			sb.append(lead);
			sb.append("Connected = ");
			sb.append(socket.isConnected());
			sb.append(lineSeparator);
			sb.append(lead);
			sb.append("Bound = ");
			sb.append(socket.isBound());
			sb.append(lineSeparator);
			sb.append(lead);
			sb.append("Closed = ");
			sb.append(socket.isClosed());
			sb.append(lineSeparator);
			sb.append(lead);
			sb.append("InputShutdown = ");
			sb.append(socket.isInputShutdown());
			sb.append(lineSeparator);
			sb.append(lead);
			sb.append("OutputShutdown = ");
			sb.append(socket.isOutputShutdown());
			sb.append(lineSeparator);
			sb.append(lead);
			sb.append("TcpNoDelay = ");
			sb.append(socket.getTcpNoDelay());
			sb.append(lineSeparator);
			sb.append(lead);
			sb.append("SoLinger = ");
			sb.append(socket.getSoLinger());
			sb.append(lineSeparator);
			sb.append(lead);
			sb.append("SoTimeout = ");
			sb.append(socket.getSoTimeout());
			sb.append(lineSeparator);
			sb.append(lead);
			sb.append("SendBufferSize = ");
			sb.append(socket.getSendBufferSize());
			sb.append(lineSeparator);
			sb.append(lead);
			sb.append("ReceiveBufferSize = ");
			sb.append(socket.getReceiveBufferSize());
			sb.append(lineSeparator);
			sb.append(lead);
			sb.append("KeepAlive = ");
			sb.append(socket.getKeepAlive());
			sb.append(lineSeparator);
			sb.append(lead);
			sb.append("ReuseAddress = ");
			sb.append(socket.getReuseAddress());
			sb.append(lineSeparator);
		}
		catch (Exception ex) {
		}

		return (sb.toString());
	}

	/**
	 * This will dump information about a ServerSocket to a string. The
	 * indentLevel is the number of indent levels (4 spaces each) to put before
	 * a line. If reading a socket option fails, the output gathered so far is
	 * returned.
	 * 
	 * @param indentLevel -
	 *            The number of indent 'levels' that each line should have.
	 * @param serverSocket -
	 *            The ServerSocket object to process
	 * @return String The String corresponding the the socket data.
	 */
	public static String dumpObjToString(
	  int indentLevel,
	  ServerSocket serverSocket) {
		String lead = leftJustify("", (indentLevel * 4));
		if (serverSocket == null) {
			return (lead + "<null>" + lineSeparator);
		}

		StringBuffer sb = new StringBuffer(500);
		// As for Socket, a failing getter leaves the lines gathered so far as the result.
		try {
			sb.append(lead);
			sb.append(serverSocket);
			sb.append(lineSeparator);
			sb.append(lead);
			sb.append("Bound = ");
			sb.append(serverSocket.isBound());
			sb.append(lineSeparator);
			sb.append(lead);
			sb.append("Closed = ");
			sb.append(serverSocket.isClosed());
			sb.append(lineSeparator);
			sb.append(lead);
			sb.append("SoTimeout = ");
			sb.append(serverSocket.getSoTimeout());
			sb.append(lineSeparator);
			sb.append(lead);
			sb.append("ReceiveBufferSize = ");
			sb.append(serverSocket.getReceiveBufferSize());
			sb.append(lineSeparator);
			sb.append(lead);
			sb.append("ReuseAddress = ");
			sb.append(serverSocket.getReuseAddress());
			sb.append(lineSeparator);
		}
		catch (Exception ex) {
		}

		return (sb.toString());
	}

	/**
	 * To dump the channelIo object.
	 * 
	 * @param indentLevel -
	 *            The number of indent 'levels' that each line should have.
	 * @param channelIo -
	 *            The channelIo object
	 * @return String The string representation
	 */
	public static String dumpObjToString(
	  int indentLevel,
	  ChannelIO channelIo) {

		String lead = leftJustify("", (indentLevel * 4));
		if (channelIo == null) {
			return (lead + "<null>" + lineSeparator);
		}

		StringBuffer sb = new StringBuffer(500);
		sb.append(channelIo.toString(indentLevel));
		sb.append(lineSeparator);
		sb.append(lead);
		sb.append("Socketchannel = ");
		sb.append(lineSeparator);
		sb.append(dumpObjToString(indentLevel + 1, channelIo
		  .getSocketChannel()));
		return (sb.toString());
	}

	/**
	 * To get a String representation of an XA error.
	 */
	public static String xaExceptionToString(int xaCode) {
		// An unlisted code falls through to text that carries its decimal value, such as "UNKNOWN
		// XA Error (99)".
		switch (xaCode) {
		case XAException.XA_HEURCOM:
			return ("XA Heuristic Commit");
		case XAException.XA_HEURMIX:
			return ("XA Heuristic Mix");
		case XAException.XA_HEURRB:
			return ("XA Heuristic Rollback");
		case XAException.XA_HEURHAZ:
			return ("XA Heuristic Hazard");
		case XAException.XA_NOMIGRATE:
			return ("XA_NOMIGRATE");
		case XAException.XA_RETRY:
			return ("XA Retry");
		case XAException.XA_RBCOMMFAIL:
			return ("XA Rollback: Comm Failure");
		case XAException.XA_RBDEADLOCK:
			return ("XA Rollback: Deadlock");
		case XAException.XA_RBINTEGRITY:
			return ("XA Rollback: Integrity");
		case XAException.XA_RBOTHER:
			return ("XA Rollback: Other Reason");
		case XAException.XA_RBPROTO:
			return ("XA Rollback: Protocol");
		case XAException.XA_RBROLLBACK:
			return ("XA Rollback");
		case XAException.XA_RBTIMEOUT:
			return ("XA Rollback: Timeout");
		case XAException.XA_RBTRANSIENT:
			return ("XA Rollback: Transient");
		case XAException.XAER_NOTA:
			return ("XAER_NOTA");
		case XAException.XAER_INVAL:
			return ("XA Error: Invalid");
		case XAException.XAER_PROTO:
			return ("XAER_PROTO");
		case XAException.XAER_RMERR:
			return ("XAER_RMERR");
		case XAException.XAER_RMFAIL:
			return ("XAER_RMFAIL");
		case XAException.XAER_DUPID:
			return ("XA Error: Duplicate ID");
		case XAException.XAER_OUTSIDE:
			return ("XAER_OUTSIDE");
		case XAException.XA_RDONLY:
			return ("XA Read-only; already commited");
		case XAException.XAER_ASYNC:
			return "XA Error: Async Op Outstanding";
		default:
			break;
		}
		return ("UNKNOWN XA Error (" + xaCode + ")");
	}

	/**
	 * Generate a string from an XA Flag integer value.
	 */
	public static String xaFlagToString(int flag) {
		// TMNOFLAGS has no bits set, so no test below would name it. It is handled first.
		if (flag == XAResource.TMNOFLAGS) {
			return ("TMNOFLAGS (0x0)");
		}
		StringBuffer sb = new StringBuffer(100);
		// Names are joined by '|' in this fixed order. Bits with no name appear only in the hex
		// part, and if no bit has a name the text begins with " (0x".
		if ((flag & XAResource.TMENDRSCAN) != 0) {
			sb.append("TMENDRSCAN");
		}
		if ((flag & XAResource.TMFAIL) != 0) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append("TMFAIL");
		}
		if ((flag & XAResource.TMJOIN) != 0) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append("TMJOIN");
		}
		if ((flag & XAResource.TMONEPHASE) != 0) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append("TMONEPHASE");
		}
		if ((flag & XAResource.TMRESUME) != 0) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append("TMRESUME");
		}
		if ((flag & XAResource.TMSTARTRSCAN) != 0) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append("TMSTARTRSCAN");
		}
		if ((flag & XAResource.TMSUCCESS) != 0) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append("TMSUCCESS");
		}
		if ((flag & XAResource.TMSUSPEND) != 0) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append("TMSUSPEND");
		}
		sb.append(" (0x");
		sb.append(hexString(flag));
		sb.append(")");
		return (sb.toString());
	}

	/**
	 * Generate a string from an XA Status integer value.
	 */
	public static String xaStatusToString(int status) {
		// Only these two status values have names. Any other value shows in decimal.
		switch (status) {
		case XAResource.XA_OK:
			return ("XA_OK");
		case XAResource.XA_RDONLY:
			return ("XA_RDONLY");
		default:
			return ("UNKNOWN XA Status (" + status + ")");
		}
	}

}
