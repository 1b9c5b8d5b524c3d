package com.fenrenix.dtp.xatmi;

import com.fenrenix.dtp.connector.DtpResourceAdapter;
import com.fenrenix.dtp.connector.DtpResourceWarning;
import com.fenrenix.dtp.connector.StringUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ResourceAdapterInternalException;

/**
 * Called internally to initialize, verify and convert Dynamic Buffer Interface
 * data
 * 
 */
public class DtpDataUtilities implements DtpDataConstants {

	/*
	 * Maps old valid dtp data types to new data type designations
	 */
	protected static final HashMap dtpDataTypes =
		new HashMap();

	static {
		// Each key is an accepted type name, and its value is the name it is normalised to.
		// Several aliases share one target.
		dtpDataTypes.put("CMP", "PACKED-DECIMAL");
		dtpDataTypes.put("COMPUTATIONAL", "PACKED-DECIMAL");
		dtpDataTypes.put("COMP", "PACKED-DECIMAL");
		dtpDataTypes.put("PACKED-DECIMAL", "PACKED-DECIMAL");
		dtpDataTypes.put("PACKEDDECIMAL", "PACKED-DECIMAL");
		dtpDataTypes.put("BINARY", "BINARY");
		dtpDataTypes.put("DISPLAY", "EBCDIC");
		dtpDataTypes.put("EBCDIC", "EBCDIC");
		dtpDataTypes.put("DOUBLE", "DOUBLE");
		dtpDataTypes.put("REAL", "SINGLE");
		dtpDataTypes.put("SINGLE", "SINGLE");
	}

	/*
	 * Java Class Types defined by RA:
	 * 1 Boolean, 2 Byte, 3 Character, 4 Double, 5 Float, 6 Integer,
	 * 7 Long, 8 Short, 9 String, 10 BigDecimal, 11 BigInteger, 12 Date,
	 * 13 byte[]; 14..21 are arrays of the primitives boolean, byte, char,
	 * double, float, int, long and short.
	 */

	public static final ArrayList javaBasicClassTypes;

	public static final ArrayList javaPrimitives;

	static {
		// Order matters: javaBasicClassTypes.get(n) and javaPrimitives.get(n) must name the
		// wrapper and its primitive for n from 0 to 7. getPrimitiveClassFromWrapperClass pairs
		// them by position.
		javaBasicClassTypes = new ArrayList();
		javaBasicClassTypes.add(Boolean.class);
		javaBasicClassTypes.add(Byte.class);
		javaBasicClassTypes.add(Character.class);
		javaBasicClassTypes.add(Double.class);
		javaBasicClassTypes.add(Float.class);
		javaBasicClassTypes.add(Integer.class);
		javaBasicClassTypes.add(Long.class);
		javaBasicClassTypes.add(Short.class);
		javaBasicClassTypes.add(String.class);
		javaBasicClassTypes.add(BigDecimal.class);
		javaBasicClassTypes.add(BigInteger.class);
		javaBasicClassTypes.add(Date.class);
		javaBasicClassTypes.add(byte[].class);
		
		javaPrimitives = new ArrayList();
		javaPrimitives.add(Boolean.TYPE);
		javaPrimitives.add(Byte.TYPE);
		javaPrimitives.add(Character.TYPE);
		javaPrimitives.add(Double.TYPE);
		javaPrimitives.add(Float.TYPE);
		javaPrimitives.add(Integer.TYPE);
		javaPrimitives.add(Long.TYPE);
		javaPrimitives.add(Short.TYPE);
	}

	/**
	 * Package-private constructor.
	 */
	DtpDataUtilities() {
	}

	/* 
	 * Verifies that the passed DTP data type is valid    
	 * @param dtpDataType
	 * @return true, if dtpDataType is valid, otherwise false
	 */
	protected static boolean validDTPDataType(int dtpDataType) {
		// Only field types 1 to 14 are valid. The buffer codes 15 to 18 that dtpDataTypeToString
		// knows are rejected here.
		return dtpDataType > 0 && dtpDataType <= 14;
	}

	/* 
	 * @param dtpDataType
	 * @return true, if dtpDataType is valid, otherwise false
	 */
	protected static boolean validDTPDataType(String dtpDataType) {
		if (dtpDataType == null)
			return false;
		// The lookup upper-cases the input, so keys in dtpDataTypes must be written in upper case
		// to be matched.
		return dtpDataTypes.containsKey(dtpDataType.toUpperCase());
	}

	/** returns one of the RA defined Java Class Data Types or -1 if the object 
	* is null or not a valid RA Java Class Data Type
	*/
	protected static int getJavaClassType(Object object) {
		if (object == null)
			return -1;

		int javaClassType = -1;
		if (object instanceof Boolean)
			javaClassType = JAVA_BOOLEAN;
		else if (object instanceof Byte)
			javaClassType = JAVA_BYTE;
		else if (object instanceof Character)
			javaClassType = JAVA_CHARACTER;
		else if (object instanceof Double)
			javaClassType = JAVA_DOUBLE;
		else if (object instanceof Float)
			javaClassType = JAVA_FLOAT;
		else if (object instanceof Integer)
			javaClassType = JAVA_INTEGER;
		else if (object instanceof Long)
			javaClassType = JAVA_LONG;
		else if (object instanceof Short)
			javaClassType = JAVA_SHORT;
		else if (object instanceof String)
			javaClassType = JAVA_STRING;
		else if (object instanceof BigDecimal)
			javaClassType = JAVA_BIG_DECIMAL;
		else if (object instanceof BigInteger)
			javaClassType = JAVA_BIG_INTEGER;
		else if (object instanceof Date)
			javaClassType = JAVA_DATE;
		else if (object instanceof byte[])
			javaClassType = JAVA_BYTE_ARRAY;

		// A byte[] has already returned 13 here, so the byte-array code 15 below is never produced
		// for it.
		if (javaClassType > 0)
			return javaClassType;

		// Otherwise look to see if this is an array of a Java primitive type
		Class klass = object.getClass().getComponentType();
		// A non-null component type whose class is not one of the primitives below, such as
		// String[], leaves the result at -1.
		if (klass == null)
			return -1;

		if (klass.equals(Boolean.TYPE))
			javaClassType = JAVA_BOOLEAN_PRIMITIVE;
		else if (klass.equals(Byte.TYPE))
			javaClassType = JAVA_BYTE_PRIMITIVE;
		else if (klass.equals(Character.TYPE))
			javaClassType = JAVA_CHAR_PRIMITIVE;
		else if (klass.equals(Double.TYPE))
			javaClassType = JAVA_DOUBLE_PRIMITIVE;
		else if (klass.equals(Float.TYPE))
			javaClassType = JAVA_FLOAT_PRIMITIVE;
		else if (klass.equals(Integer.TYPE))
			javaClassType = JAVA_INT_PRIMITIVE;
		else if (klass.equals(Long.TYPE))
			javaClassType = JAVA_LONG_PRIMITIVE;
		else if (klass.equals(Short.TYPE))
			javaClassType = JAVA_SHORT_PRIMITIVE;

		return javaClassType;
	}

	/* Convert the Number object and Java class type to an object of a specified Java class type
	 * @param number
	 * @return the converted object
	 * @throws ResourceAdapterInternalException
	 */
	protected static Object convertNumber(Number number, int javaClassType)
	throws ResourceAdapterInternalException {
		switch (javaClassType) {
			case JAVA_CHARACTER :
				throw new ResourceAdapterInternalException(
					"java.lang.Character.class",
					"UNABLE_TO_CONVERT");
			case JAVA_BYTE :
				return new Byte(number.byteValue());
			case JAVA_SHORT :
				return new Short(number.shortValue());
			case JAVA_INTEGER :
				return new Integer(number.intValue());
			case JAVA_LONG :
				return new Long(number.longValue());
			case JAVA_FLOAT :
				return new Float(number.floatValue());
			case JAVA_DOUBLE :
				return new Double(number.doubleValue());
			case JAVA_BIG_DECIMAL :
				// The BigDecimal is built from the binary double, so it carries the double's exact
				// expansion rather than its short decimal text.
				return new BigDecimal(number.doubleValue());
			case JAVA_BIG_INTEGER :
				// longValue drops any fraction before the BigInteger is built, so a value of 2.9
				// becomes 2.
				return new BigInteger(number.longValue() + "");
			case JAVA_STRING :
				return number.toString();
			case JAVA_BOOLEAN :
				// The test is on intValue, so a fraction below one, such as 0.5, gives FALSE.
				if (number.intValue() == 0)
					return Boolean.FALSE;
				else
					return Boolean.TRUE;
			default :
				throw new ResourceAdapterInternalException(
					"Unknown class type",
					"UNABLE_TO_CONVERT");
		}
	}

	/**
	 * Helper for convertString: parses the value, moves the decimal point
	 * left by the given amount and negates the result if requested.
	 */
	private static BigDecimal convertStringHelper(	String stringValue,
														int scale,
														boolean fillPunctuation) {
		{
			// The string must be a valid BigDecimal literal, otherwise NumberFormatException
			// propagates to convertString's catch.
			BigDecimal bd = new BigDecimal(stringValue);
			// A positive scale places an implied decimal point. For example, "12345" with scale 2
			// becomes 123.45. A zero or negative scale leaves the value as parsed.
			if (scale > 0)
				bd = bd.movePointLeft(scale);
			if (fillPunctuation)
				bd = bd.negate();
			
			return bd;
		}
	}

	/* Convert the string object and Java class type to an object of a specified Java class type
	 */
	protected static Object convertString(String stringValue,
											int javaClassType,
											int scale,
											boolean fillPunctuation,
											DtpResourceAdapter ra
											)
	throws ResourceAdapterInternalException {
		Object retObject = null;

		int stringLen = 0;
		// A null or empty string converts to null for every data type, before the type is checked.
		if (stringValue == null || (stringLen = stringValue.length()) == 0)
			return null;

		try {
			if (javaClassType == JAVA_STRING) {
				// fillPunctuation means the value is negative. For strings a "-" is prefixed, and
				// for numbers convertStringHelper negates the value.
				if (fillPunctuation)
					return "-" + stringValue;
				return stringValue;
			} else if (javaClassType == JAVA_CHARACTER) {
				// One character yields a Character, and a longer string yields a Character[]
				// rather than a char[], so callers must handle both shapes.
				if (stringLen != 1) {
					// Create an array of Character objects. Must create
					// individual Character objects because JNI does not
					// allow getting CharArrayRegions or createing a new
					// jchar[]
					Character[] charArray = new Character[stringLen];

					for (int i = 0; i < stringLen; i++) {
						charArray[i] = new Character(stringValue.charAt(i));
					}

					return charArray;
				} else {
					// Create a Character object
					return new Character(stringValue.charAt(0));
				}
			}

			if (javaClassType == JAVA_BOOLEAN) {
				// Only "true" or "false", in any case, are accepted. Numeric strings such as "1"
				// are rejected.
				if (stringValue.equalsIgnoreCase("TRUE"))
					return Boolean.TRUE;
				else if (stringValue.equalsIgnoreCase("FALSE"))
					return Boolean.FALSE;
				else
					throw new ResourceAdapterInternalException(
						"Not Boolean value: value = "
							+ stringValue);
			} else if (javaClassType == JAVA_BYTE_ARRAY) {
				ra.traceFinest("DtpDataUtilities","ConvertString", "converting " + stringValue + " to Byte");				
				byte[] returnBytes = new byte[0];
						// getBytes() uses the platform default charset, so the bytes depend on the
						// JVM's settings. ra must be non-null for the trace above.
						returnBytes = stringValue.getBytes();
				return returnBytes;
			}

			BigDecimal bd = convertStringHelper(stringValue, scale, fillPunctuation);

			switch (javaClassType) {
				// The narrowing conversions below drop the fraction and keep only the low-order
				// bits without any overflow check. For example, "300" converted to Byte gives 44.
				case JAVA_BYTE :
					byte b = bd.byteValue();

					retObject = new Byte(b);
					break;
				case JAVA_SHORT :
					short s = bd.shortValue();

					retObject = new Short(s);
					break;
				case JAVA_INTEGER :
					int i = bd.intValue();

					retObject = new Integer(i);
					break;
				case JAVA_LONG :
					long x = bd.longValue();

					retObject = new Long(x);
					break;
				case JAVA_FLOAT :
					float f = bd.floatValue();

					retObject = new Float(f);
					break;
				case JAVA_DOUBLE :
					double d = bd.doubleValue();

					retObject = new Double(d);
					break;
				case JAVA_BIG_DECIMAL :
					retObject = bd;
					break;
				case JAVA_BIG_INTEGER :
					BigInteger integer = bd.toBigInteger();
					retObject = integer;
					break;
				// Types with no numeric form here, such as Date (12) or the primitive-array codes,
				// end up as UNABLE_TO_CONVERT.
				default :
					throw new ResourceAdapterInternalException("UNABLE_TO_CONVERT");
			}

			return retObject;
		} catch (Exception e) {
			ra.traceFinest("DtpDataUtilities","convertString","exception!");		
			e.printStackTrace();
			ResourceAdapterInternalException raie =  new ResourceAdapterInternalException("UNABLE_TO_CONVERT");
			raie.setLinkedException(e);
			throw raie;
		}
	}

	/*
	 * convertClassType2String
	 * Convert the Java Class Type to a String inorder to output as an error message/trace
	 */
	protected static String convertClassType2String(int classType) {
		String retval;

		switch (classType) {
			case JAVA_BYTE :
				retval = new String("java.lang.Byte.class");
				break;
			case JAVA_CHARACTER :
				retval = new String("java.lang.Character.class");
				break;
			case JAVA_DOUBLE :
				retval = new String("java.lang.Double.class");
				break;
			case JAVA_FLOAT :
				retval = new String("java.lang.Float.class");
				break;
			case JAVA_INTEGER :
				retval = new String("java.lang.Integer.class");
				break;
			case JAVA_LONG :
				retval = new String("java.lang.Long.class");
				break;
			case JAVA_SHORT :
				retval = new String("java.lang.Short.class");
				break;
			case JAVA_STRING :
				retval = new String("java.lang.String.class");
				break;
			case JAVA_BIG_DECIMAL :
				retval = new String("java.math.BigDecimal.class");
				break;
			case JAVA_BIG_INTEGER :
				retval = new String("java.math.BigInteger.class");
				break;
			case JAVA_BYTE_ARRAY :
				retval = new String("byte[].class");
				break;
			default :
				retval = new String("Unknown class");
		}
		return (retval);
	}

	/*
	 * Log INVALID_JAVA_CLASS error message
	 */
	protected static String logInvalidClass(
		String methodName,
		Object dataItem,
		int dataItemType,
		String fieldName) {
		String expectedClassType, actualClassType;
		expectedClassType = convertClassType2String(dataItemType);
		// A null data item is reported with the class name "null" rather than failing.
		actualClassType = "null";

		if (dataItem != null) {
			actualClassType = dataItem.getClass().getName();
		}

		String message = null;
		message =
			StringUtil.getMessage(
				"INVALID_JAVA_CLASS",
				new Object[] {
					methodName,
					expectedClassType,
					actualClassType,
					fieldName });
		return message;
	}

	/*
	 * Log NUMERIC_OVERFLOW error message
	 */
	protected static String logNumericOverflow(
		String methodName,
		Object dataItem,
		String fieldName) {
		String actualClassType;
		actualClassType = "null";

		if (dataItem != null) {
			actualClassType = dataItem.getClass().getName();
		}

		String message = null;
		message =
			StringUtil.getMessage(
				"NUMERIC_OVERFLOW",
				new Object[] { methodName, dataItem, actualClassType, fieldName });
		return message;
	}

	/*
	 * Log NUMERIC_VALUE_INCORRECT error message
	 */
	protected static String logNumericValueExpected(
		String methodName,
		Object dataItem,
		String fieldName) {
		String actualClassType;
		actualClassType = "null";

		if (dataItem != null) {
			actualClassType = dataItem.getClass().getName();
		}

		String message = null;
		message =
			StringUtil.getMessage(
				"NUMERIC_VALUE_INCORRECT",
				new Object[] { methodName, dataItem, actualClassType, fieldName });
		return message;
	}

	/*
	 * Log DATA_INCORRECT error message
	 */
	protected static String logDataExpected(
		String methodName,
		String arrayName,
		int arrayLen,
		int offset,
		int bytesExpected,
		String fieldName) {
		String message = null;
		message =
			StringUtil.getMessage(
				"DATA_INCORRECT",
				new Object[] {
					methodName,
					Integer.toString(bytesExpected),
					arrayName,
					Integer.toString(arrayLen),
					Integer.toString(offset),
					fieldName });
		return message;
	}

	/**
	 * Method logNullDataError. <br>
	 * A null data value has been passed to a DTP Driver call.
	 *
	 * @param methodName The method in which the error occurred.
	 * @param fieldName The field name of the invalid data.
	 * @return String	The localized message to be logged, or optionally used
	 * 					in a ResourceAdapterInternalException.
	 */
	protected static String logNullDataError(String methodName, String fieldName) {
		String message = null;
		if (fieldName == null)
			fieldName = "unknown";
		message =
			StringUtil.getMessage("NULL_DATA_VALUE", methodName, fieldName);
		/*
		 * Generate a default message if the logging utility is not yet available.
		 */
		if (message == null) {
			message =
				"Null Data Value: [" + methodName + "] - field " + fieldName + " to be sent to a DTP program is null";
		}
		return message;
	}

	/**
	 * Method logNullDataArrayError. <br>
	 * A null array element value has been passed to a DTP Driver call.
	 *
	 * @param methodName The method in which the error occurred.
	 * @param fieldName The field name of the invalid data.
	 * @return String	The localized message to be logged, or optionally used
	 * 					in a ResourceAdapterInternalException.
	 */
	protected static String logNullDataArrayError(String methodName, String fieldName, int index) {
		String message = null;
		// The element index is added only when a field name is given. A null name is reported as
		// "unknown" without an index.
		if (fieldName == null)
			fieldName = "unknown";
		else
			fieldName += "[" + index + "]";  
		message = StringUtil.getMessage("NULL_DATA_VALUE", methodName, fieldName);
		/*
		 * Generate a default message if the logging utility is not yet available.
		 */
		if (message == null) {
			message =
				"Null Data Value: [" + methodName + "] - field " + fieldName + " to be sent to a DTP program is null";
		}
		return message;
	}

	/**
	 * Method logBadArrayElementTypeError. <br>
	 * The data type of an array element is incompatible with the view type.
	 * specified for that element.
	 *
	 * @param methodName The method in which the error occurred.
	 * @param fieldName The field name of the invalid data.
	 * @param viewType The view type of the invalid data.
	 * @param dtpDataType The DTP data type of the invalid data.
	 * @return String	The localized message to be logged, or optionally used
	 * 					in a ResourceAdapterInternalException.
	 */
	protected static String logBadArrayElementTypeError(
		String methodName,
		String fieldName,
		String viewType,
		int dtpDataType) {
		String message = null;
		if (fieldName == null)
			fieldName = "unknown";
		message =
			StringUtil.getMessage(
				"BAD_ARRAY_ELEMENT_TYPE",
				methodName,
				fieldName,
				dtpDataTypeToString(dtpDataType),
				viewType);
		/*
		 * Generate a default message if the logging utility is not yet available.
		 */
		if (message == null) {
			message =
				"Invalid array element type: ["
					+ methodName
					+ "] - field "
					+ fieldName
					+ " of type "
					+ dtpDataTypeToString(dtpDataType)
					+ " is invalid when using the view type "
					+ viewType
					+ ".";
		}
		return message;
	}

	/**
	 * Method logBadElementTypeError. <br>
	 * The data type of a buffer elementis incompatible with the view type.
	 * specified for that element.
	 *
	 * @param methodName The method in which the error occurred.
	 * @param fieldName The field name of the invalid data.
	 * @param viewType The view type of the invalid data.
	 * @param dtpDataType The DTP data type of the invalid data.
	 * @return String	The localized message to be logged, or optionally used
	 * 					in a ResourceAdapterInternalException.
	 */
	protected static String logBadElementTypeError(
		String methodName,
		String fieldName,
		String viewType,
		int dtpDataType) {
		String message = null;
		if (fieldName == null)
			fieldName = "unknown";
		message =
			StringUtil.getMessage(
				"BAD_ELEMENT_TYPE",
				methodName,
				fieldName,
				dtpDataTypeToString(dtpDataType),
				viewType);
		/*
		 * Generate a default message if the logging utility is not yet available.
		 */
		if (message == null) {
			message =
				"Invalid element type: ["
					+ methodName
					+ "] - field "
					+ fieldName
					+ " of type "
					+ dtpDataTypeToString(dtpDataType)
					+ " is invalid when using the view type "
					+ viewType
					+ ".";
		}
		return message;
	}

	/**
	 * Method logReturnDataIncomplete. <br>
	 * The actual number of occurrences was returned for an array is outside the
     * of range specified by minOccurs and maxOccurs.  If the DtpResourceWarning object
     * is null then the resource adapter logger will be used, otherwise the DtpResourceWarning object 
     * will be set so it may be retrieved by an application.
	 *
     * @param ra Reference to the Resource Adapter.
     * @param warnings The warnings object to use to store the warnings.  If null then the resource adapter logger will be used.
	 * @param methodName The method in which the error occurred.
	 * @param occurrences The number of actual occurrences of the field.
	 * @param minOccurs The minimum number of occurrences of the field.
	 * @param maxOccurs The maximum number of occurrences of the field.
	 * @param fieldName The field name.
	 */
	protected static void logReturnDataIncomplete(DtpResourceAdapter ra, DtpResourceWarning warnings, String methodName,
			int occurrences, int minOccurs, int maxOccurs, String fieldName) {
	    
        // A supplied warnings object takes precedence, and the warning is stored for the
        // application instead of being logged. If both warnings and ra are null, nothing is
        // recorded.
        if (warnings != null)
        {
            String defaultMessage = "Return Data Incomplete: " + methodName + " - received " + occurrences + " occurrences, min occurrences = " +
                    minOccurs + ", max occurrences = " + maxOccurs + " for field " + fieldName;
            
            warnings.addWarning("DATA_INCOMPLETE", new Object[] { methodName, new Integer(occurrences), 
              new Integer(minOccurs),new Integer(maxOccurs), fieldName }, defaultMessage);
            
            return;
        }

        /*
         * Log a severe message if the warnings instance was not specified. 
         */
        if (ra != null)
            ra.logSevere(methodName, "logReturnDataIncomplete", "DATA_INCOMPLETE", new Object[] { methodName, 
                new Integer(occurrences), new Integer(minOccurs),new Integer(maxOccurs), fieldName });

	} // end of logReturnDataIncomplete()

	/*
	 * Log UNABLE_TO_CONVERT error message
	 */
	protected static String logDataConversionError(
		String methodName,
		Object dataItem,
		String conversionClass,
		int javaClassType,
		String fieldName) {
		String message = null;
		// Raw bytes are turned into a readable dump first, so the message shows their content
		// rather than the array's identity string.
		if (dataItem instanceof byte[]) {
			dataItem =
				StringUtil.dumpBytesToString((byte[]) dataItem);
		}
		message =
			StringUtil.getMessage(
				"UNABLE_TO_CONVERT",
				new Object[] {
					methodName,
					dataItem,
					conversionClass,
					Integer.toString(javaClassType),
					fieldName });
		return message;
	}

	/** convert any Java Primitive Class Types to the appropriate Java Object
	 *  to avoid problems down the line
	 *  @param classType To be converted
	 *  @return the Java Object representation
	 */
	protected static int mapPrimitive2Object(int classType) {
		int objectClassType;

		// The primitive-array codes 14 to 21 map to their wrapper codes by subtracting 13. For
		// example, 19 (int[]) becomes 6 (Integer). Any other code passes through unchanged.
		switch (classType) {
			case JAVA_BOOLEAN_PRIMITIVE :
				objectClassType = JAVA_BOOLEAN;
				break;
			case JAVA_BYTE_PRIMITIVE :
				objectClassType = JAVA_BYTE;
				break;
			case JAVA_CHAR_PRIMITIVE :
				objectClassType = JAVA_CHARACTER;
				break;
			case JAVA_DOUBLE_PRIMITIVE :
				objectClassType = JAVA_DOUBLE;
				break;
			case JAVA_FLOAT_PRIMITIVE :
				objectClassType = JAVA_FLOAT;
				break;
			case JAVA_INT_PRIMITIVE :
				objectClassType = JAVA_INTEGER;
				break;
			case JAVA_LONG_PRIMITIVE :
				objectClassType = JAVA_LONG;
				break;
			case JAVA_SHORT_PRIMITIVE :
				objectClassType = JAVA_SHORT;
				break;
			default :
				objectClassType = classType;
		}

		return objectClassType;
	} // end of mapPrimitive2Object()

	/**
	 * 	Convert a Java Number object(s) to a String representation
	 */
	protected static String convertNumberToString(
		Object dataItem,
		int dataItemType,
		int digitsRight,
		String methodName,
		String fieldName)
		throws ResourceAdapterInternalException, ResourceException {
		if (dataItem instanceof BigDecimal) {
			//Scale BigDecimals
			BigDecimal oldBd = (BigDecimal) dataItem;
			BigDecimal newBd;
			try {
				// setScale without a rounding mode throws ArithmeticException when digits would be
				// lost. For example, 1.25 with digitsRight 1 fails, while 1.2 with digitsRight 2
				// becomes 1.20.
				newBd = oldBd.setScale(digitsRight);
			} catch (ArithmeticException ae) {
				// log error and exit
				String message =
					StringUtil.getMessage(
						"INVALID_BIGDECIMAL_SCALE",
						oldBd.toString(),
						Integer.toString(digitsRight),
						fieldName);
				ResourceAdapterInternalException raie =
					new ResourceAdapterInternalException(
						message,
						"INVALID_BIGDECIMAL_SCALE");
				raie.initCause(ae);
				throw raie;
			}
			// Only the unscaled digits are sent, so the decimal point is implied by digitsRight.
			// For example, 1.20 at scale 2 becomes the BigInteger 120 and the string "120".
			dataItem = newBd.unscaledValue(); //is a BigInteger
		}

		// Only whole-number types are accepted here. Byte, Float, Double and anything else,
		// including null, end in INVALID_JAVA_CLASS.
		if (dataItem instanceof Short
			|| dataItem instanceof Integer
			|| dataItem instanceof Long
			|| dataItem instanceof BigInteger) {
			return dataItem.toString();
		} else {
			String message =
				logInvalidClass(methodName, dataItem, dataItemType, fieldName);
			throw new ResourceAdapterInternalException(
				message,
				"INVALID_JAVA_CLASS");
		}
	}

	/**
	 *	Convert a numeric string, possibly with exponent representation (E/e),
	 *	to a string of its digits without period or exponent.
	 *	Zeroes are appended (or, for a negative exponent, prepended)
	 *	according to the exponent and requiredFractionalDigits.
	 */
	protected static String convertToString(
		String numericValue,
		int requiredFractionalDigits)
		throws ResourceAdapterInternalException {
		StringBuffer sb = new StringBuffer();
		String fraction = null;
		String intger = null;
		String exponent = null;
		//Check if numericValue contains the exponent char
		int exponentIndex = numericValue.indexOf('E');
		if (exponentIndex == -1)
			exponentIndex = numericValue.indexOf('e');

		//Exponent value
		if (exponentIndex > -1)
			exponent =
				numericValue.substring(
					exponentIndex + 1,
					numericValue.length());
		//Check if numericValue contains a period 
		//If this is a floating point regresentation
		//the period is considered to be valid only before
		//the exponent, if if present 
		int periodIndex = numericValue.indexOf('.');
		if (exponentIndex <= -1) // there is no exponent
			{
			if (periodIndex > -1) // there is a period, extract integer and fraction
				{
				fraction =
					numericValue.substring(
						periodIndex + 1,
						numericValue.length());
				intger = numericValue.substring(0, periodIndex);
			}
			else
				{ //there is no period, so extract only integer
				intger = numericValue;
				//no fraction
			}
		}
		else // there is exponent
			{
			if (periodIndex > -1) {
				// extract integer and fraction (may not be present)
				fraction =
					numericValue.substring(periodIndex + 1, exponentIndex);
				intger = numericValue.substring(0, periodIndex);
			}
			else {
				//extract integer
				intger = numericValue.substring(0, exponentIndex);
				//no fraction
			}
		}
		//Begin to construct the converted value
		//start with the integeral part
		if (intger != null) {
			sb.append(intger);
		}
		// Append the fraction
		int fractionLength = 0;
		if (fraction != null) {
			sb.append(fraction);
			fractionLength = fraction.length();
		}

		//convert the exponent to int and append those
		// many zeroes to create the fractional digits
		int exponentValue = 0;
		if (exponent != null) {
			try {
				exponentValue = Integer.parseInt(exponent);
				// When the digits after the point plus the exponent fall short of
				// requiredFractionalDigits, the shortfall replaces the exponent. The shortfall is
				// always positive, so zeros are then appended.
				if (fractionLength + exponentValue
					< requiredFractionalDigits) {
					exponentValue =
						requiredFractionalDigits
							- (fractionLength + exponentValue);
				}
				if (exponentValue >= 0) {
					for (int i = 0; i < exponentValue; i++)
						sb.append("0");
				}
				else {
					String temp = sb.toString();
					sb = new StringBuffer();
					exponentValue = -exponentValue;
					for (int i = 0; i < exponentValue; i++)
						sb.append("0");
					sb.append(temp);
				}
			}
			catch (NumberFormatException nfe) {
				ResourceAdapterInternalException raie =  new ResourceAdapterInternalException("UNABLE_TO_CONVERT");
				raie.setLinkedException(nfe);
				throw raie;				
			}
		}
		//No exponent, just add some digits if needed
		else {
			// With no exponent, the digits are padded on the right to the required fraction
			// length. For example, "12.5" with 3 required gives "125" and then "12500".
			if (fractionLength < requiredFractionalDigits) {
				for (int i = fractionLength;
					i < requiredFractionalDigits;
					i++) {
					sb.append("0");
				}
			}
		}
		return sb.toString();
	} //end of convertToString()

	/*
	 * Convert relevent properties of a DtpField object to strings for use in trace statements
	 */
	protected static String dtpFieldPropertiesToString(DtpField field)
		throws ResourceAdapterInternalException {
		String retString = "";
		try {
			retString =
				StringUtil.lineSeparator
					+ "-->FieldName: "
					+ field.getFieldName()
					+ StringUtil.lineSeparator;
			retString =
				retString
					+ "   fieldPosition: "
					+ field.getFieldPosition()
					+ StringUtil.lineSeparator;
			retString =
				retString
					+ "   DtpDataType: "
					+ dtpDataTypeToString(field.getDTPDataType())
					+ StringUtil.lineSeparator;
			retString =
				retString
					+ "   maxOccurs: "
					+ field.getMaxOccurs()
					+ StringUtil.lineSeparator;
			retString =
				retString
					+ "   minOccurs: "
					+ field.getMinOccurs()
					+ StringUtil.lineSeparator;

			// getJavaClass and getFieldSize may throw NotSupportedException for some fields. Those
			// properties are then left out of the trace rather than failing it.
			String javaClassString = null;
			try {
				javaClassString = field.getJavaClass().toString();
			} catch (
				NotSupportedException
					nse) /* Catch any "Not Supported" exceptions */
			{
				/* just do nothing - the string is null by default */
			}
			if (javaClassString != null) {
				retString =
					retString
						+ "   javaClassType: "
						+ javaClassString
						+ StringUtil.lineSeparator;
			}

			int fieldSize = -1;
			try {
				fieldSize = field.getFieldSize();
			} catch (
				NotSupportedException
					nse) /* Catch any "Not Supported" exceptions */
			{
				/* just leave the value as -1 */
			}
			// fieldSize stays -1 when unsupported, and a size of 0 is also omitted.
			if (fieldSize > 0) {
				retString =
					retString
						+ "   fieldSize: "
						+ fieldSize
						+ StringUtil.lineSeparator;
			}

		} catch (Exception e) {
			ResourceAdapterInternalException raie =
				new ResourceAdapterInternalException(
					"Unknown class type",
					"UNABLE_TO_CONVERT");
			raie.setLinkedException(e);
			throw raie;
		}
		return retString;
	} // end dtpFieldPropertiesToString()

	/*
	* Method dtpDataTypetoString.
	* This routine will convert an integer representation of the the dtp data type
	 * to a string to be used for trace and error reporting.
	 */
	protected static String dtpDataTypeToString(int dtpDataType) {
		switch (dtpDataType) {
			case DTP_SHORT :
				return "DTP_SHORT";
			case DTP_LONG :
				return "DTP_LONG";
			case DTP_INTEGER :
				return "DTP_INTEGER";
			case DTP_FLOAT :
				return "DTP_FLOAT";
			case DTP_DOUBLE :
				return "DTP_DOUBLE";
			case DTP_CHARTRANS :
				return "DTP_CHARTRANS";
			case DTP_CHAR :
				return "DTP_CHAR";
			case DTP_CARRAY :
				return "DTP_CARRAY";
			case DTP_STRING :
				return "DTP_STRING";
			case DTP_MCPCOBOL_DECIMAL :
				return "DTP_MCPCOBOL_DECIMAL";
			case DTP_MCPCOBOL_PACKED_DECIMAL :
				return "DTP_MCPCOBOL_PACKED_DECIMAL";
			case DTP_MCPCOBOL_SINGLE :
				return "DTP_MCPCOBOL_SINGLE";
			case DTP_MCPCOBOL_DOUBLE :
				return "DTP_MCPCOBOL_DOUBLE";
			case DTP_MCPCOBOL_BINARY :
				return "DTP_MCPCOBOL_BINARY";
				
			case X_OCTET_BUFFER :
				return "X_OCTET_BUFFER";
			case STRING_BUFFER :
				return "STRING_BUFFER";
			case CARRAY_BUFFER :
				return "CARRAY_BUFFER";
			case XML_BUFFER :
				return "XML_BUFFER";
			default :
				return "UNKNOWN DTPTYPE";
		}

	} // end of dtpDataTypeToString()

	/*
	* Method getJavaClassType.
	* This routine will convert an integer representation of the the Java class type
	 * to a string to be used for trace and error reporting.
	 */
	protected static String getJavaClassType(int javaClassValue) {
		switch (javaClassValue) {
			case JAVA_BOOLEAN :
				return "java.lang.Boolean";
			case JAVA_BYTE :
				return "java.lang.Byte";
			case JAVA_CHARACTER :
				return "java.lang.Character";
			case JAVA_DOUBLE :
				return "java.lang.Double";
			case JAVA_FLOAT :
				return "java.lang.Float";
			case JAVA_INTEGER :
				return "java.lang.Integer";
			case JAVA_LONG :
				return "java.lang.Long";
			case JAVA_SHORT :
				return "java.lang.Short";
			case JAVA_STRING :
				return "java.lang.String";
			case JAVA_BIG_DECIMAL :
				return "java.math.BigDecimal";
			case JAVA_BIG_INTEGER :
				return "java.math.BigInteger";
			case JAVA_BYTE_ARRAY :
				return "byte[].class";
			default :
				return "unknown class";
		}
	}

	/**
	 * Method padWithZero.
	 * @param value
	 * @param count
	 * @return String
	 */

	protected static String padWithZero(String value, int count) {
		if (value == null)
			return null;

		if (count <= 0)
			return value;

		StringBuffer buffer = new StringBuffer(value);

		// Zeros are appended on the right. For example, "12" with count 3 gives "12000". A null
		// value stays null.
		for (int i = 0; i < count; i++)
			buffer.append("0");

		return buffer.toString();
	}

	/**
	 * Two nulls count as equal, and a null never equals a non-null.
	 */
	protected static boolean isEqual(Object o1, Object o2) {
		if (o1 == null)
			return (o2 == null);

		return o1.equals(o2);
	}

	public static Class getPrimitiveClassFromWrapperClass(Class klass) {
		int index = javaBasicClassTypes.indexOf(klass);
		// The index is only meaningful because the first eight entries of javaBasicClassTypes are
		// in the same order as javaPrimitives. Any class at index 8 or later (String, BigDecimal,
		// BigInteger, Date, byte[]) returns null, as does a class not in the list.
		if (index >= 0 && index < javaPrimitives.size()) {
			return (Class) javaPrimitives.get(index);
		}
		return null;
	}

} // end of class DtpDataUtilities
