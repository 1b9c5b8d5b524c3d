package com.fenrenix.dtp.studio;

import com.fenrenix.dtp.adminscript.ScriptUtil;
import com.fenrenix.dtp.connector.StringUtil;
import com.fenrenix.dtp.xatmi.DtpAlphaNumericField;
import com.fenrenix.dtp.xatmi.DtpDataConstants;
import com.fenrenix.dtp.xatmi.DtpDataUtilities;
import com.fenrenix.dtp.xatmi.DtpField;
import com.fenrenix.dtp.xatmi.DtpMCPCobolNumericField;
import com.fenrenix.dtp.xatmi.DtpNumericField;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;

public class Utils implements DtpDataConstants, ParserConstants {
	/**
	 * These Class constants are compared with == throughout. Each one is the same Class object as
	 * Boolean.class, String.class and so on.
	 */
	public static final Class classBoolean = (new Boolean(true)).getClass();
	public static final Class classByte = (new Byte("1")).getClass();
	public static final Class classCharacter = (new Character('a')).getClass();

	public static final Class classString = (new String("")).getClass();
	public static final Class classInteger = (new Integer("1")).getClass();
	public static final Class classLong = (new Long("1")).getClass();
	public static final Class classShort = (new Short("1")).getClass();
	public static final Class classBigInteger = (new BigInteger("1")).getClass();
	public static final Class classBigDecimal = (new BigDecimal("1")).getClass();

	// all the text names used for the various DTP types.
	//
	private final static String[] DTPTypeText = { "unused(0)", "Short", "Long",
			"Int", "Float", "Double", "CharTranslate", "Char", "CArray",
			"String", "MCP Decimal", "MCP Packed Decimal", "MCP Single",
			"MCP Double", "MCP Binary", "X_Octet", "String", "CArray", "XML" };

	// Store the list java classes supported for each DTP Type
	private static String[] classesFor = new String[15];

	// Store the default java classes for each DTP Type
	private static Class[] defaultFor = new Class[15];

	// test whether a String is a Valid Java identifier
	public static boolean isValidJavaIdentifier(String identifier) {
		// Reserved words pass this test; isReservedWord checks for them separately.
		int len = identifier.length();

		// check first character
		if (len == 0 || !Character.isJavaIdentifierStart(identifier.charAt(0)))
			return false;

		// check remaining characters
		for (int i = 1; i < len; i++) {
			if (!Character.isJavaIdentifierPart(identifier.charAt(i))) {
				return false;
			}
		}

		// if we get here, the name is OK.
		return true;
	}

	// truncate a record name to the maximum length of a view name
	public static String recName2ViewName(String recName) {
		// Names longer than 16 characters keep their first 16; shorter ones are returned
		// unchanged.
		if (recName.length() > 16) {
			return recName.substring(0, 16);
		}
		return recName;
	}

	// get the DTP type for a type name, or -1 if the name is not known
	public static int getDTPTypeFromString(String typeName) {

		int type = -1;

		// We use a linear search because there is no way we are going to have
		// that many DTP types.
		for (int i = 0; i < DTPTypeText.length; i++) {
			// Matching ignores case. "String" and "CArray" each appear twice in DTPTypeText, and
			// the search stops at the first hit, so they resolve to DTP_STRING and DTP_CARRAY, never to STRING_BUFFER and CARRAY_BUFFER.
			if (typeName.toLowerCase().equals(DTPTypeText[i].toLowerCase())) {

				type = i;
				break;
			}
		}

		return type;

	}

	/**
	 * Only DTP_SHORT to DTP_STRING can be used in a view. An unknown name gives -1 and is rejected.
	 */
	public static boolean isValidViewType(String viewTypeName) {
		int dtpType = getDTPTypeFromString(viewTypeName);

		switch (dtpType) {
		case DTP_SHORT:
		case DTP_LONG:
		case DTP_INTEGER:
		case DTP_FLOAT:
		case DTP_DOUBLE:
		case DTP_CHARTRANS:
		case DTP_CHAR:
		case DTP_CARRAY:
		case DTP_STRING:
			return true;
		default:
			return false;
		}
	}

	public static void initialize() {
		String option;
		// initialize this array using the option settings for each type
		for (int t = DTP_SHORT; t <= DTP_MCPCOBOL_BINARY; t++) {
			// Set the supported Classes and validate them.
			//
			option = "DTP_" + Utils.getDTPTypeText(t).replace(' ', '_')
					+ "_Classes";
			classesFor[t] = Resource.getOption(option);

			String[] classNames = StringTokenizer2
					.getTokens(classesFor[t], ",");
			for (int c = 0; c < classNames.length; c++) {
				// A class that fails validation is reported but stays in classesFor, so
				// getClassesFor still offers it.
				if (!Utils.validClass(classNames[c])) {
					String message = Resource.string("ClassNotSupported",
							classNames[c], option);
					if (Resource.isStandaloneApplication()) {
						AppMain.reportError(message, true);
					} else {
						Resource.logErrorMessage(message);
					}
				}
			}

			// Set the default Java Class for the DTP Type and validate it
			//
			option = "DTP_" + Utils.getDTPTypeText(t).replace(' ', '_')
					+ "_Default";
			String defaultClass = Resource.getOption(option);
			if (!Utils.validClass(defaultClass)) {
				String message = Resource.string("DefaultNotSupport", option,
						defaultClass);
				if (Resource.isStandaloneApplication()) {
					AppMain.reportError(message, true);
				} else {
					Resource.logErrorMessage(message);
				}
			}

			// The default is stored even when validClass rejected it, as long as the class loads.
			// If loading fails, the slot keeps its earlier value, which is null on the first run.
			try {
				defaultFor[t] = getClassForName(defaultClass);
			} catch (ClassNotFoundException cnfe) {
				Trace.printException(cnfe, "setting default for "
						+ getDTPTypeText(t) + " to " + defaultClass);
			}

		}
	}

	public static void setMCP(boolean newState) {
		Resource.setBooleanOption("MCP", newState);
		// The main window is refreshed only once AppMain.main exists.
		if (AppMain.main != null) {
			AppMain.main.updateState();
		}
	}

	public static void setIncludeVersionComment(boolean includeVersionComment) {
		Resource.setBooleanOption("IncludeVersionComment",
				includeVersionComment);
	}

	/*
	 * create a new alphanumeric field for a DTP type.
	 */
	public static DtpAlphaNumericField newAlphaNumField(int dtpDataType) {
		Trace.enterMethod("Utils", "newAlphaNumField", getDTPTypeText(
				dtpDataType).toString());

		DtpAlphaNumericField alphaNumField = new DtpAlphaNumericField();

		// A failing setter is traced, and the field is returned with the settings made so far.
		try {
			alphaNumField.setDTPDataType(dtpDataType);
			alphaNumField.setJavaClass(getDefaultClassFor(dtpDataType));
			alphaNumField.setFieldSize(1);
			alphaNumField.setFieldJustification(LEFT_JUSTIFICATION);
			alphaNumField.setTruncationAllowed(false);

			// only String values are trimmed
			if (alphaNumField.getJavaClass() == classString) {
				alphaNumField.setTrimAllowed(true);
			} else {
				alphaNumField.setTrimAllowed(false);
			}

			alphaNumField.setWhiteSpaceWhenNull(false);
			alphaNumField.setMinOccurs(1);
			alphaNumField.setMaxOccurs(1);
		} catch (Exception e) {
			Trace.printException(e, " in newAlphaNumField");
		}

		Trace.exitMethod();
		return (alphaNumField);
	}

	/*
	 * create a new MCP COBOL numeric field for a DTP type.
	 */
	public static DtpMCPCobolNumericField newMCPCobolNumField(int dtpDataType,
			int digitsLeft, int digitsRight) {
		Trace.enterMethod("Utils", "newMCPCobolNumField");

		DtpMCPCobolNumericField mcpCobolNumField = new DtpMCPCobolNumericField();
		// A NotSupportedException from a setter is ignored, and the field is returned as far as it
		// was configured.
		try {
			mcpCobolNumField.setDTPDataType(dtpDataType);
			mcpCobolNumField.setSigned(true);
			mcpCobolNumField.setSignLeading(true);
			mcpCobolNumField.setSignSeparate(false);
			mcpCobolNumField.setDigitsLeft(digitsLeft);
			mcpCobolNumField.setDigitsRight(digitsRight);
			mcpCobolNumField.setMinOccurs(1);
			mcpCobolNumField.setMaxOccurs(1);
			mcpCobolNumField.setBlankWhenZero(false);
			mcpCobolNumField.setImpliedDecimalPoint(false);
			mcpCobolNumField.setJavaClass(getDefaultClassFor(dtpDataType,
					digitsLeft, digitsRight));
		} catch (NotSupportedException nse) {
		}

		Trace.exitMethod();
		return (mcpCobolNumField);
	}

	/*
	 * create a new numeric field for a DTP type.
	 */
	public static DtpNumericField newNumericField(int dtpDataType,
			int digitsLeft, int digitsRight) {
		Trace.enterMethod("Utils", "newNumericField", getDTPTypeText(
				dtpDataType).toString());

		DtpNumericField numField = new DtpNumericField();
		try {
			numField.setDTPDataType(dtpDataType);
			numField.setDigitsLeft(digitsLeft);
			numField.setDigitsRight(digitsRight);
			numField.setJavaClass(getDefaultClassFor(dtpDataType, digitsLeft,
					digitsRight));
			numField.setBlankWhenZero(false);
			numField.setMinOccurs(1);
			numField.setMaxOccurs(1);
		} catch (NotSupportedException nse) {
		}

		Trace.exitMethod();
		return (numField);
	}

	/*
	 * find the index of the first character from a String of possible characters
	 * of interest.
	 */
	public static int indexOf(String theString, String theChars) {
		// The smallest index over all candidate characters is kept, so indexOf("a=b,c", ",=")
		// returns 1. An empty set of characters gives -1.
		int firstIndex = Integer.MAX_VALUE;
		boolean foundChar = false;

		for (int i = 0; i < theChars.length(); i++) {
			int index = theString.indexOf(theChars.charAt(i));

			if (index >= 0) {
				// found a character, store its index
				//
				firstIndex = Math.min(index, firstIndex);
				foundChar = true;
			}
		}

		if (foundChar) {
			return firstIndex;
		} else {
			return -1; // just like String.indexOf
		}
	}

	/*
	 * return the last character of a String after it has been trimmed.
	 */
	public static char lastChar(String theString) {
		if (theString == null)
			return ' ';

		String locString = theString.trim();
		int len = locString.length();
		if (len == 0)
			return ' ';

		return locString.charAt(len - 1);
	}

	/*
	 * format a number, with a leading zero for the values 0 to 9.
	 */
	public static String formatNumber(int number) {
		// Only 0 to 9 gain a leading zero: 7 gives "07", 12 gives "12" and -5 stays "-5".
		if (number >= 0 && number <= 9) // numbers less than 10
			return ("0" + number);

		return ("" + number);
	}

	/*
	 * locate a Java class with a given name. This accounts for the fact that
	 * some classes are in different libraries and that some applications do not
	 * start the path name with "java." or "javax."
	 */
	public static Class getClassForName(String className)
			throws ClassNotFoundException {
		Class theClass;

		// Only this spelling, with a space between the brackets, is recognised as the byte array
		// class.
		if (className.equals("byte[ ]")) {
			return byte[].class;
		}

		if (className.startsWith("java.") || className.startsWith("javax.")) {
			// try to get the class directly
			try {
				theClass = Class.forName(className);
			} catch (ClassNotFoundException cnfe1) {
				throw cnfe1;
			}

		} else {
			// classes which do not have a package name are likely to be in a few
			// usual places.
			if (className.indexOf('.') > 0) {
				// test likely non-package
				try {
					// A name with a dot after its first character, such as "util.Date", is taken
					// as relative to "java." and becomes "java.util.Date". There is no further
					// fallback for such names.
					theClass = Class.forName("java." + className);
				} catch (ClassNotFoundException cnfe2) {
					throw cnfe2;
				}
			} else {
				try {
					// Single names are tried in java.lang, then java.util, then java.math, and the
					// first package holding the name wins. "Date" resolves to java.util.Date and
					// "BigDecimal" to java.math.BigDecimal.
					theClass = Class.forName("java.lang." + className);
				} catch (ClassNotFoundException cnfe3) {
					try {
						theClass = Class.forName("java.util." + className);
					} catch (ClassNotFoundException cnfe4) {
						try {
							theClass = Class.forName("java.math." + className);
						} catch (ClassNotFoundException cnfe5) {
							throw cnfe5;
						}
					}
				}
			}
		}

		return theClass;
	}

	/*
	 * Get the name of a Java class as it would be used in import statements or
	 * in class declarations.
	 */
	public static String reducedClassName(Class theClass) {
		return reducedClassName(getClassName(theClass));
	}

	/*
	 * Get the name of a Java class as it would be used in import statements or
	 * in class declarations, when the class is identified as a String.
	 */
	public static String reducedClassName(String className) {

		if (className.startsWith("java.lang.")
				|| className.startsWith("java.util.")
				|| className.startsWith("java.math.")) {
			// All three prefixes have a four-letter package name, so the cut is always 5 + 4 + 1 =
			// 10 characters. "java.math.BigDecimal" becomes "BigDecimal" and "java.util.Date"
			// becomes "Date".
			return className.substring("java.".length() + "lang".length() + 1);
		}

		if (className.startsWith("java.")) {
			return className.substring("java.".length());
		}

		if (className.startsWith("com.fenrenix.dtp.studio.")) {
			return className.substring("com.fenrenix.dtp.studio.".length());
		}

		return className;
	}

	/*
	 * get the name of the class of a Java object.
	 */
	public static String getClassName(Object theObject) {
		String name = getClassName(theObject.getClass());

		return name.substring(name.lastIndexOf('.') + 1);
	}

	/*
	 * get the name of a Java Class.
	 */
	public static String getClassName(Class theClass) {
		if (theClass == null) {
			return "null";
		} else if (theClass == byte[].class) {
			return "byte[]";
		} else {
			return theClass.getName();
		}
	}

	/*
	 * determine whether a given String is a valid Class name.
	 */
	public static boolean validClass(String name) {
		Class theClass;
		try {
			theClass = Utils.getClassForName(name);
		} catch (ClassNotFoundException cnfe) {
			return false;
		}

		// The name must both load and be one of the basic classes DtpDataUtilities accepts.
		return DtpDataUtilities.javaBasicClassTypes.contains(theClass);
	}

	/*
	 * determine if the count field is the same as the size field for a DtpField.
	 */

	public static boolean useCountForSize(DtpField field) {
		if (field == null)
			return false;

		try {
			Class javaClass = field.getJavaClass();

			// Only DTP_CHAR fields holding String or byte[] use their count as their size.
			if ((javaClass == classString || javaClass == byte[].class)
					&& field.getDTPDataType() == DTP_CHAR) {
				return true;
			} else {
				return false;
			}
		} catch (NotSupportedException nse) {
		}

		return false;
	}

	/*
	 * get the name of a DTP type.
	 */
	public static String getDTPTypeText(int dtpType)
			throws ArrayIndexOutOfBoundsException {
		// -1 is the unset marker. Any other value outside 0 to 18 rethrows
		// ArrayIndexOutOfBoundsException.
		if (dtpType == -1) {
			return "NOT SET";
		} else {
			try {
				return DTPTypeText[dtpType];
			} catch (ArrayIndexOutOfBoundsException oobe) {
				throw oobe;
			}
		}
	}

	/*
	 * set the default Java Class for a given DTP Type.
	 */
	public static void setDefaultClassFor(int dtpType, String newName)
			throws ArrayIndexOutOfBoundsException {
		try {
			Class newDefault = getClassForName(newName);
			setDefaultClassFor(dtpType, newDefault);
		} catch (ClassNotFoundException cnfe) {
			// An unknown name leaves the default unchanged; only a bad type index reaches the
			// caller.
			Trace.error("Bad class name " + newName + " in setDefaultClassFor");
		} catch (ArrayIndexOutOfBoundsException oobe) {
			throw oobe;
		}
	}

	/*
	 * set the default Java Class for a given DTP Type.
	 */
	public static void setDefaultClassFor(int dtpType, Class newDefault)
			throws ArrayIndexOutOfBoundsException {
		try {
			defaultFor[dtpType] = newDefault;
			return;
		} catch (ArrayIndexOutOfBoundsException oobe) {
			throw oobe;
		}
	}

	/*
	 * get the default Java Class for a given DTP Type.
	 */
	public static Class getDefaultClassFor(int dtpType)
			throws ArrayIndexOutOfBoundsException {
		try {
			return defaultFor[dtpType];
		} catch (ArrayIndexOutOfBoundsException oobe) {
			throw oobe;
		}
	}

	/*
	 * get the default Java Class for a given DTP Type and field size. This
	 * routine needs to account for classes that can hold many sizes of scalar
	 * values.
	 */
	public static Class getDefaultClassFor(int dtpType, int digitsLeft,
			int digitsRight) throws ArrayIndexOutOfBoundsException {
		Class defaultClass = getDefaultClassFor(dtpType);

		// Adjust the numeric class based on the number of digits
		//
		switch (dtpType) {
		case DTP_CARRAY:
		case DTP_MCPCOBOL_DECIMAL:
		case DTP_MCPCOBOL_PACKED_DECIMAL:
			// Any digits right of the point force BigDecimal, whatever the left count. With no
			// digits on either side, the configured default is kept.
			if (digitsRight > 0) {
				defaultClass = classBigDecimal;
			} else if (digitsLeft >= 1) {
				// Fewer than 10 digits always fits an int, whose maximum of 2,147,483,647 has 10
				// digits. Fewer than 19 always fits a long, whose maximum has 19 digits. So 9
				// digits gives Integer, 12 gives Long and 19 gives BigInteger.
				if (digitsLeft < 10) {
					defaultClass = classInteger;
				} else if (digitsLeft < 19) {
					defaultClass = classLong;
				} else {
					defaultClass = classBigInteger;
				}

			}
			break;
		}
		return defaultClass;
	}

	/*
	 * get the list of possible classes for a given DTP Type.
	 */
	public static String[] getClassesFor(int dtpType) {
		try {
			return StringTokenizer2.getTokens(classesFor[dtpType], ",");
		} catch (ArrayIndexOutOfBoundsException oobe) {
			// A type with no slot gets a one-element list holding an error message instead of
			// class names.
			String[] error = new String[1];

			error[0] = Resource.string("BadDTPType", "" + dtpType);
			return error;
		}
	}

	/*
	 * get the list of possible classes for a given View Item.
	 */
	public static String[] getClassesFor(DataItem item) {
		int dtpType;
		DtpField field = item.getField();
		try {
			dtpType = field.getDTPDataType();
		} catch (NotSupportedException nse) {
			return null;
		}

		boolean cobolNumeric = false;
		if (item instanceof CobolDataItem) {
			cobolNumeric = ((CobolDataItem) item).isNumeric();
		}

		String[] classList = getClassesFor(dtpType);

		// Restrict list of classes based on field properties

		// restrict classes based on CobolDataItem attributes
		// Note: The field attributes should also follow these restrictions
		//
		if (dtpType == DTP_CARRAY && !cobolNumeric) {
			// Names are compared exactly, so the class options must list these short names.
			// Removing every entry yields null, not an empty array.
			classList = removeFromArray(classList, StringTokenizer2
					.getTokens("Long,Short,Integer,BigInteger,BigDecimal"));
		}

		// exclude boolean and single character classes from multi-character
		// fields
		//
		if (dtpType == DTP_CARRAY || dtpType == DTP_STRING || dtpType == DTP_CHARTRANS) {
			// array and string types can either be a single char, or links to a
			// byte[] or String
			int fieldSize = -1;
			try {
				fieldSize = field.getFieldSize();
			} catch (NotSupportedException nse) {
				// If the size cannot be read, the list is returned without the size restriction.
				return classList; // so that if there is problem we at least
									// return
									// a list of classes rather than no list
			}

			// Any size other than exactly 1, including 0, drops the single-value classes.
			if (fieldSize != 1) {
				// exclude those classes that only make sense for 1-character
				// fields.
				classList = removeFromArray(classList, StringTokenizer2
						.getTokens("Boolean,Byte,Character"));
			}
		}

		return classList;
	}

	/*
	 * remove any String in the list of of String to remove from the list of
	 * String in the input array.
	 */
	public static String[] removeFromArray(String[] stringArray,
			String[] stringsToRemove) {
		boolean[] retain = new boolean[stringArray.length];

		int keepCount = 0;
		for (int i = 0; i < stringArray.length; i++) {
			retain[i] = true;
			for (int j = 0; j < stringsToRemove.length; j++) {
				if (stringArray[i].equals(stringsToRemove[j])) {
					retain[i] = false;
				}
			}
			keepCount += retain[i] ? 1 : 0;
		}

		// When nothing is kept, the result is null rather than an empty array.
		if (keepCount == 0)
			return null;

		String[] newArray = new String[keepCount];
		int newIndex = 0;

		for (int i = 0; i < retain.length; i++) {
			if (retain[i]) {
				newArray[newIndex] = stringArray[i];
				newIndex++;
			}
		}

		return newArray;
	}

	/*
	 * obtain the DTP Field type that can support the given DTP and Java type.
	 */
	public static int getFieldTypeFromDTPandJava(int dtpType, Class javaClass) {

		// Results are the field type codes named in fieldTypeText: NUMERIC_FIELD, ALPHA_NUMERIC_FIELD,
		// MCPCOBOL_NUMERIC_FIELD and NOT_SET for an unknown DTP type. DTP_CHARTRANS and DTP_CHAR, and DTP_CARRAY with a
		// non-numeric class, fall through to the check below.
		switch (dtpType) {
		case DTP_SHORT:
		case DTP_LONG:
		case DTP_INTEGER:
		case DTP_FLOAT:
		case DTP_DOUBLE:
			return NUMERIC_FIELD;

		case DTP_CHARTRANS:
		case DTP_CHAR:
			break;
		case DTP_CARRAY:
			// numeric classes need a numeric field
			if (javaClass == classShort || javaClass == classInteger
					|| javaClass == classLong || javaClass == classBigInteger
					|| javaClass == classBigDecimal) {
				return NUMERIC_FIELD;
			}
			break;
		case DTP_STRING:
			return ALPHA_NUMERIC_FIELD;
		case DTP_MCPCOBOL_DECIMAL:
		case DTP_MCPCOBOL_PACKED_DECIMAL:
		case DTP_MCPCOBOL_SINGLE:
		case DTP_MCPCOBOL_DOUBLE:
		case DTP_MCPCOBOL_BINARY:
			return MCPCOBOL_NUMERIC_FIELD;
		default:
			return NOT_SET;
		}

		// byte[], Byte and Boolean get a numeric field, while other classes such as String and
		// Character get an alphanumeric one.
		if (javaClass == byte[].class || javaClass == classByte
				|| javaClass == classBoolean) {
			return NUMERIC_FIELD;
		} else {
			return ALPHA_NUMERIC_FIELD;
		}
	}

	/*
	 * determine if a DTP type can support a Java Class.
	 */
	public static boolean validDTPJavaPair(int dtpType, Class javaClass) {
		boolean valid = false;
		String[] classNames = getClassesFor(dtpType);

		// An entry that is not a loadable class name, such as the error text from getClassesFor,
		// simply does not match.
		for (int i = 0; i < classNames.length; i++) {
			try {
				if (getClassForName(classNames[i]).equals(javaClass)) {
					valid = true;
				}
			} catch (ClassNotFoundException cnfe) {
			}
		}

		return valid;
	}

	// create a new DtpField using the default Java class for the DTP type.
	//
	public static DtpField newDtpField(String fieldName, int dtpType) {
		Trace.enterMethod("Utils", "newDtpField", fieldName + ","
				+ getDTPTypeText(dtpType));
		DtpField field = newDtpField(fieldName, dtpType,
				getDefaultClassFor(dtpType));
		Trace.exitMethod("" + field);
		return field;
	}

	// create a new DtpField for a DTP type and Java class.
	//
	public static DtpField newDtpField(String fieldName, int dtpType,
			Class javaClass) {
		Trace.enterMethod("Utils", "newDtpField", fieldName + ","
				+ getDTPTypeText(dtpType) + "," + reducedClassName(javaClass));
		DtpField newField = null;

		int desiredFieldType = getFieldTypeFromDTPandJava(dtpType, javaClass);

		switch (desiredFieldType) {
		case NUMERIC_FIELD:
			// New numeric and MCP fields start with no digits, so their class comes from the
			// configured default. setJavaClass below then replaces it with the requested class.
			newField = Utils.newNumericField(dtpType, 0, 0);
			break;
		case ALPHA_NUMERIC_FIELD:
			newField = Utils.newAlphaNumField(dtpType);
			break;
		case MCPCOBOL_NUMERIC_FIELD:
			newField = Utils.newMCPCobolNumField(dtpType, 0, 0);
			break;
		}

		// dtpType and javaClass must map to NUMERIC_FIELD, ALPHA_NUMERIC_FIELD or MCPCOBOL_NUMERIC_FIELD, otherwise no field is created in
		// the switch above.
		newField.setFieldName(fieldName);

		try {
			newField.setJavaClass(javaClass);
		} catch (NotSupportedException nse) {
		}

		Trace.exitMethod(newField);
		return newField;
	}

	/*
	 * replace the spaces inside quoted strings with newlines, so that each
	 * quoted string stays a single token.
	 */
	private static String encodeQuotedStrings(String stringIn, boolean viewType) {
		// Spaces inside quotes become newlines, so splitting on spaces and tabs keeps a quoted
		// string as one token, and decodeQuotedString turns them back. A newline already in the
		// input therefore also comes back as a space. Tabs inside quotes are left alone and still
		// split.
		int stringInLen = stringIn.length();
		StringBuilder sb = new StringBuilder(stringInLen);
		boolean inDoubleQuotedString = false;
		boolean inSingleQuotedString = false;

		if (viewType) {
			// single quotes, double quotes and backslash escapes are recognised

			for (int i = 0; i < stringInLen; i++) {
				char charValue = stringIn.charAt(i);
				switch (charValue) {
				// Inside quotes, a backslash copies the next character without reading it as a
				// quote, so \" does not end a double-quoted string. A backslash outside quotes, or
				// as the last character, is copied alone.
				case '\\':
					sb.append(charValue);
					if ((inSingleQuotedString || inDoubleQuotedString)
							&& i < stringInLen - 1) {
						// Deal with backslash followed by SPACE by always
						// converting a SPACE after a BACKSLASH to a newline
						i++;
						charValue = stringIn.charAt(i);
						if (charValue == ' ') {
							sb.append('\n');
						} else {
							sb.append(charValue);
						}
					}
					break;
				case '"':
					sb.append(charValue);
					// A double quote inside a single-quoted string is plain text and does not
					// change state. The same holds for a single quote inside double quotes.
					if (!inSingleQuotedString) {
						if (inDoubleQuotedString) {
							inDoubleQuotedString = false;
						} else {
							inDoubleQuotedString = true;
						}
					}
					break;
				case '\'':
					sb.append(charValue);
					if (!inDoubleQuotedString) {
						if (inSingleQuotedString) {
							inSingleQuotedString = false;
						} else {
							inSingleQuotedString = true;
						}
					}
					break;
				case ' ':
					if (inSingleQuotedString || inDoubleQuotedString) {
						sb.append('\n');
					} else {
						sb.append(charValue);
					}
					break;
				default:
					sb.append(charValue);
					break;
				}
			}
		} else {
			// only double quotes are recognised

			for (int i = 0; i < stringInLen; i++) {
				char charValue = stringIn.charAt(i);
				switch (charValue) {
				case '"':
					sb.append(charValue);
					if (inDoubleQuotedString) {
						inDoubleQuotedString = false;
					} else {
						inDoubleQuotedString = true;
					}
					break;
				case ' ':
					if (inDoubleQuotedString) {
						sb.append('\n');
					} else {
						sb.append(charValue);
					}
					break;
				default:
					sb.append(charValue);
					break;
				}
			}
		}
		return (sb.toString());
	}

	/*
	 * pad a string on the right if needed to extend it to a minimum length
	 */
	public static String padStringToWidth(String theString, int fieldWidth) {
		return padStringToWidth(theString, fieldWidth, JComponent.LEFT_ALIGNMENT);
	}

	/*
	 * pad a string on the left or right as needed to extend it to a minimum
	 * length
	 */
	public static String padStringToWidth(String theString, int fieldWidth,
			float alignment) {
		int len = theString.length();
		// The pad is at least one blank, so a string already at or past the width still gains one
		// space. "abc" at width 6 gets 3 blanks, and at width 2 it gets 1.
		int padLen = Math.max(fieldWidth - len, 1);
		int halfPad = padLen / 2;
		// Alignment is compared exactly against the Swing constants 0.0, 1.0 and 0.5. Any other
		// value falls through to the starred result.
		if (alignment == JComponent.LEFT_ALIGNMENT) {
			return (theString + StringUtil.blankString(padLen));

		} else if (alignment == JComponent.RIGHT_ALIGNMENT) {
			return (StringUtil.blankString(padLen) + theString);

		} else if (alignment == JComponent.CENTER_ALIGNMENT) {
			// When centring, the odd blank goes on the right: a pad of 3 gives 1 blank before and
			// 2 after.
			return (StringUtil.blankString(halfPad) + theString + StringUtil
					.blankString(padLen - halfPad));
		}

		// it should not be possible to get here, but just so we can see
		// something if we do.
		//
		return ("*" + theString + "*");

	}

	/*
	 * decode a quoted string, for display by replacing newlines with spaces.
	 */
	public static String decodeQuotedString(String stringIn) {
		return (stringIn.replace('\n', ' '));
	}

	/*
	 * make a string describing an event
	 */
	public static String keyEventInfo(KeyEvent e) {
		StringBuffer info = new StringBuffer("KeyEvent[");

		info.append("keyCode=");
		info.append(e.getKeyCode());

		info.append(",keyChar=");
		info.append(e.getKeyChar());

		// make a string describing the key location
		int location = e.getKeyLocation();
		// The standard location is left out, and modifiers are added only when some are held.
		if (location != (java.awt.event.KeyEvent.KEY_LOCATION_STANDARD)) {
			info.append(",location=");
			switch (location) {
			case (java.awt.event.KeyEvent.KEY_LOCATION_LEFT):
				info.append("Left");
				break;
			case (java.awt.event.KeyEvent.KEY_LOCATION_RIGHT):
				info.append("Right");
				break;
			case (java.awt.event.KeyEvent.KEY_LOCATION_NUMPAD):
				info.append("NumPad");
				break;
			case (java.awt.event.KeyEvent.KEY_LOCATION_UNKNOWN):
				info.append("Unknown");
				break;
			default:
				info.append("" + location);
			}
		}

		// Make a string describing the modifier keys for the key event
		String modifiers = java.awt.event.KeyEvent.getModifiersExText(e
				.getModifiersEx());
		if (modifiers.length() > 0) {
			info.append(",modifiers=");
			info.append(modifiers);
		}

		info.append("]");

		return info.toString();
	}

	/*
	 * make a string describing a list selection event
	 */
	public static String listSelectionInfo(ListSelectionEvent e) {
		StringBuffer info = new StringBuffer("ListSelectionEvent[");

		info.append("firstIndex=");
		info.append(e.getFirstIndex());

		info.append(",lastIndex=");
		info.append(e.getLastIndex());

		info.append(",isAdjusting=");
		info.append(e.getValueIsAdjusting());

		info.append("]");

		return info.toString();
	}

	// splitup a String into tokens using the default delimiters. We don't use
	// the Java StringTokenizer class,
	// because we want to preserve the original string which could be a quoted
	// string.
	//
	public static Token[] getTokensFromDelimitedList(String tokenList,
			boolean viewType) {
		return (getTokensFromDelimitedList(tokenList, " \t",
				viewType));
	}

	private static Token[] getTokensFromDelimitedList(String tokenList,
			String delimiters, boolean viewType) {
		// Encoding must come before tokenizing, and decoding after it for each token. Tokenizing
		// the raw string would split quoted text at its spaces.
		String encodedList = encodeQuotedStrings(tokenList, viewType);
		String[] rawTokens = StringTokenizer2.getTokens(encodedList, delimiters);
		Token[] tokens = new Token[rawTokens.length];

		for (int i = 0; i < tokens.length; i++) {
			tokens[i] = new Token(decodeQuotedString(rawTokens[i]));
		}
		return tokens;
	}

	/*
	 * make a string from a list of Tokens
	 */
	public static String tokenList(Token[] tokens) {
		return tokenList(tokens, ',');
	}

	/*
	 * make a string from a list of Tokens
	 */
	public static String tokenList(Token[] tokens, char delimiter) {
		if (tokens == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();

		// The delimiter goes between tokens, with none after the last; null gives "".
		for (int i = 0; i < tokens.length; i++) {
			sb.append(tokens[i].valueString());
			if (i < tokens.length - 1) {
				sb.append(delimiter);
			}
		}

		return sb.toString();
	}

	/*
	 * return the text symbol for a DtpField Field Type constant
	 */
	public static String fieldTypeText(int type) {
		switch (type) {
		case NOT_SET:
			return "NOT_SET(" + type + ")";
		case NUMERIC_FIELD:
			return "NUMERIC_FIELD(" + type + ")";
		case NUMERIC:
			return "NUMERIC(" + type + ")";

		case ALPHA_NUMERIC_FIELD:
			return "ALPHA_NUMERIC_FIELD(" + type + ")";
		case ALPHA_NUMERIC:
			return "ALPHA_NUMERIC(" + type + ")";

		case MCPCOBOL_NUMERIC_FIELD:
			return "MCPCOBOL_NUMERIC_FIELD(" + type + ")";
		}

		return "" + type;
	}

	/*
	 * return a text string for the host system type.
	 */
	public static String hostType(int type) {
		switch (type) {
		case MCP_SYSTEM:
			return "MCP";
		case NON_MCP_SYSTEM:
			return Resource.string("NonMCP");
		default:
			return type + "";
		}

	}

	/*
	 * set the maximum height of a component so that it can not become taller
	 */
	public static void setMaximumHeight(JComponent component, int height) {
		// Short.MAX_VALUE leaves the other dimension effectively unlimited.
		component.setMaximumSize(new Dimension(Short.MAX_VALUE, height));
	}

	/*
	 * set the maximum width of a component so that it can not become wider
	 */
	public static void setMaximumWidth(JComponent component, int width) {
		component.setMaximumSize(new Dimension(width, Short.MAX_VALUE));
	}

	/*
	 * resize two components so that their current widths match the larger of the
	 * current preferred widths.
	 */
	public static void resizeToMatchingWidth(JComponent comp1, JComponent comp2) {
		Dimension dim1 = comp1.getPreferredSize();
		Dimension dim2 = comp2.getPreferredSize();

		// On equal widths, comp1 is given an explicit preferred size of the same width.
		if (dim1.width > dim2.width) {
			dim2.width = dim1.width;
			comp2.setPreferredSize(dim2);
		} else {
			dim1.width = dim2.width;
			comp1.setPreferredSize(dim1);
		}
	}

	/*
	 * capitalize the first character of a String
	 */
	public static String capitalize(String theString) {
		// Strings of length 0 or 1 are upper-cased whole, so "" stays "".
		if (theString.length() > 1) {
			String firstLetter = theString.substring(0, 1);
			return firstLetter.toUpperCase() + theString.substring(1);
		} else {
			return theString.toUpperCase();
		}
	}

	/*
	 * uncapitalize the first character of a String
	 */
	public static String unCapitalize(String theString) {
		if (theString.length() > 1) {
			String firstLetter = theString.substring(0, 1);
			return firstLetter.toLowerCase() + theString.substring(1);
		} else {
			return theString.toLowerCase();
		}
	}
	
	/**
	 * display a help page.
	 */
	public static void showHelp(String helpFile) {
		// The option value is joined straight to the file name, so it must end with whatever
		// separator the URL needs.
		String helpUrl = Resource.getOption("HelpLocation") + helpFile;
		try {
			ScriptUtil.openUrl(helpUrl);
		} catch (NotSupportedException ex) {
			// A NotSupportedException gives an informational message rather than an error.
			String message = Resource.string("ToViewHelp");
			AppMain.reportInformation(message);
		} catch (ResourceException ex) {
			AppMain.reportError(ex.getMessage());
		}

	}
	
	public static LinkedList executeCommand(String command) throws IOException {
		// Only lines from the error stream are collected, read until it closes. The exit status is
		// not examined, so an empty list only means nothing was written there.
		Process rt_proc=Runtime.getRuntime().exec(command);
		final InputStream rt_out = rt_proc.getInputStream();
		new Thread() {
			public void run() {
				byte[] buf = new byte[4096];
				try {
					while (rt_out.read(buf) != -1) {
					}
				} catch (IOException e) {
				} finally {
					try {
						rt_out.close();
					} catch (IOException e) {
					}
				}
			}
		}.start();
		DataInputStream rt_in = new DataInputStream(rt_proc.getErrorStream());
		String rt_str = "";
		LinkedList errors = new LinkedList();

		try {
			while ((rt_str=rt_in.readLine()) != null) {
				errors.add(rt_str);
			}
		} finally {
			rt_proc.destroy();
			rt_in.close();
			rt_proc.getOutputStream().close();
		}
		
		return errors;
	}

	/*
	 * Make a object of the indicated Java Class using the String containing the
	 * value represented by the object.
	 * 
	 * @param dtpType the DTP Type.
	 * 
	 * @param javaClass the Java Class for the object to be used to represent the
	 * value.
	 * 
	 * @param value the String containing the value.
	 * 
	 * @return An object of the requested javaClass.
	 * 
	 * @exception IllegalArgumentException raised by the object constructors.
	 */
	public static Object makeObject(int dtpType, Class javaClass, String value)
			throws Exception {
		Trace.enterMethod("Utils", "makeObject", getDTPTypeText(dtpType) + ","
				+ getClassName(javaClass) + "," + value);
		// null and the empty string both give null without any conversion.
		if (value == null) {
			Trace.exitMethod("");
			return null;
		}
		
		if (value.equals("")) {
			Trace.exitMethod("");
			return null;
		}

		Object newObject = null;
		Exception valueException = null;

		int len = value.length();

		try {
			if (javaClass == Utils.classBoolean) {
				// Only "true" or "false" in any letter case is accepted, so "yes" or "1" is
				// rejected.
				if (!value.toLowerCase().equals("true")
						&& !value.toLowerCase().equals("false")) {
					valueException = new Exception(Resource.string(
							"is_not_a_valid", value, "Boolean"));
				} else {
					newObject = (Object) new Boolean(value.toLowerCase());
				}
			} else if (javaClass == Utils.classByte) {
				// Only the first character is used, cut to 8 bits: "A" gives 65, and so does "AB".
				byte[] bytes = stringToBytes(value);
				newObject = new Byte(bytes[0]);
			} else if (javaClass == Utils.classCharacter) {
				if (value.length() == 1) {
					newObject = new Character(value.charAt(0));
				} else {
					valueException = new Exception(
							Resource.string("Value_must_be_char"));
				}
			} else if (javaClass == Double.class) {
				newObject = new Double(value);
			} else if (javaClass == Float.class) {
				newObject = new Float(value);
			} else if (javaClass == Utils.classInteger) {
				newObject = new Integer(value);
			} else if (javaClass == Utils.classLong) {
				newObject = new Long(value);
			} else if (javaClass == Utils.classShort) {
				newObject = new Short(value);
			} else if (javaClass == Utils.classString) {
				// For DTP_CHAR, a String value must be exactly one character.
				if (dtpType == DTP_CHAR && value.length() != 1) {
					valueException = new Exception(
							Resource.string("Value_must_be_char"));
				} else {
					newObject = new String(value);
				}
			} else if (javaClass == Utils.classBigDecimal) {
				newObject = new BigDecimal(value);
			} else if (javaClass == Utils.classBigInteger) {
				newObject = new BigInteger(value);
			} else if (javaClass == Date.class) {
				try {
					// Parsing uses the default locale's short date and time format.
					newObject = DateFormat.getInstance().parse(value);

				} catch (java.text.ParseException pe) {
					valueException = pe;

				}

			} else if (javaClass == byte[].class) {
				newObject = stringToBytes(value);
			} else {
				valueException = new Exception(Resource.string(
						"unsupportedClass", javaClass.getName()));
			}
		} catch (Exception e) {
			valueException = e;
		}

		if (valueException == null) {
			Trace.exitMethod(newObject);
			return newObject;
		} else {
			Trace.exitMethod(valueException);
			throw valueException;
		}

	}

	/*
	 * Make a object of the indicated Java Class using another object. If the
	 * object can not be converted directly, calls
	 * makeObject(dtpType, javaClass, String);
	 * 
	 * @param dtpType the DTP Type.
	 * 
	 * @param javaClass the Java Class for the object to be used to represent the
	 * new value.
	 * 
	 * @param Object the object to be converted.
	 * 
	 * @return An object of the requested javaClass.
	 * 
	 * @exception IllegalArgumentException raised by the object constructors.
	 */
	public static Object makeObject(int dtpType, Class javaClass, Object value)
			throws Exception {
		Trace.enterMethod("Utils", "makeObject", getClassName(javaClass) + ","
				+ value);
		if (value == null) {
			Trace.exitMethod("");
			return null;
		}

		Object newObject = null;
		Exception valueException = null;

		try {
			if (javaClass == Utils.classBoolean) {
				newObject = (Boolean) value;
			} else if (javaClass == Utils.classByte) {
				if (value instanceof byte[]) {
					byte[] byteArray = (byte[]) value;
					// A Byte can only come from an array of exactly one byte.
					if (byteArray.length == 1) {
						newObject = new Byte(byteArray[0]);
					} else {
						valueException = new Exception(
								Resource.string("Value_must_be_byte"));
					}
				} else {
					newObject = (Byte) value;
				}
			} else if (javaClass == Utils.classCharacter) {
				// bytesToString returns null for anything but a Byte or byte[], and then the value
				// must already be a Character.
				String str = bytesToString(value);
				if (str == null) {
					newObject = (Character) value;
				} else {
					newObject = new Character(str.charAt(0));
				}
			} else if (javaClass == Double.class) {
				newObject = (Double) value;
			} else if (javaClass == Float.class) {
				newObject = (Float) value;
			} else if (javaClass == Utils.classInteger) {
				newObject = (Integer) value;
			} else if (javaClass == Utils.classLong) {
				newObject = (Long) value;
			} else if (javaClass == Utils.classShort) {
				newObject = (Short) value;
			} else if (javaClass == Utils.classString) {
				// Byte and byte[] values are read as one char per byte, and any other value uses
				// its toString.
				newObject = bytesToString(value);
				if (newObject == null) {
					newObject = value.toString();
				}
			} else if (javaClass == Utils.classBigDecimal) {
				newObject = (BigDecimal) value;
			} else if (javaClass == Utils.classBigInteger) {
				newObject = (BigInteger) value;
			} else if (javaClass == Date.class) {
				newObject = (Date) value;
			} else if (javaClass == byte[].class) {
				if (value instanceof Byte) {
					newObject = new byte[1];
					((byte[]) newObject)[0] = ((Byte) value).byteValue();
				} else {
					newObject = (byte[]) value;
				}
			} else {
				valueException = new Exception(Resource.string(
						"unsupportedClass", javaClass.getName()));
			}
		} catch (Exception e) {
			// Only exceptions thrown by a cast or constructor reach this fallback, which retries
			// with the value's text. An Integer 42 requested as Long fails the cast and becomes
			// new Long("42"), and a String "AB" requested as byte[] becomes {0x41, 0x42}. An
			// unsupported class is set as valueException directly and is not retried.
			try {
				newObject = Utils.makeObject(dtpType, javaClass, "" + value);
			} catch (Exception ee) {
				valueException = ee;
			}
		}

		if (valueException == null) {
			Trace.exitMethod(newObject);
			return newObject;
		} else {
			Trace.exitMethod(valueException);
			throw valueException;
		}

	}

	private static String bytesToString(Object value) {
		byte[] bytes = null;
		if (value instanceof Byte) {
			bytes = new byte[1];
			bytes[0] = ((Byte) value).byteValue();
		} else if (value instanceof byte[]) {
			bytes = (byte[]) value;
		}
		if (bytes == null) {
			return null;
		}

		char[] chars = new char[bytes.length];

		for (int i = 0; i < chars.length; i++) {
			// Masking with 0xFF maps each byte to a char from 0 to 255, so byte -1 becomes char
			// 255 rather than a sign-extended 65535. stringToBytes reverses this mapping.
			chars[i] = (char) (((int) bytes[i]) & 0xFF);
		}

		return (new String(chars));
	}

	private static byte[] stringToBytes(String value) {
		int valueLen = value.length();
		byte[] bytes = new byte[valueLen];

		for (int i = 0; i < valueLen; i++) {
			// The cast keeps only the low 8 bits of each char, so "AB" gives {0x41, 0x42}. Chars
			// above 255 do not survive a round trip through bytesToString.
			bytes[i] = (byte) value.charAt(i);
		}

		return (bytes);
	}

	public static String defaultValueString(Object value) {

		if (value instanceof byte[]) {
			// Arrays become upper-case hex with two digits per byte, so {0x0A, (byte)0xFF} gives
			// "0AFF" and an empty array gives "".
			return hexString((byte[]) value);
		} else if (value instanceof Byte) {

			return (hexString(((Byte) value).byteValue())).toUpperCase();

		} else {
			try {
				DefaultValue defaultValue = new DefaultValue(value.toString());
				return defaultValue.toString();
			} catch (Exception e) {
				// Any failure in DefaultValue gives an empty string instead of an exception.
				return "";
			}
		}

	}

	public static String hexString(byte byteValue) {
		// Masking stops sign extension, so byte -1 gives "FF" rather than a negative number.
		return StringUtil.hexString(((int) byteValue) & 0xFF, 2).toUpperCase();
	}

	public static String hexString(short shortValue) {
		// Shorts are masked the same way, so -1 gives "FFFF".
		return StringUtil.hexString(((int) shortValue) & 0xFFFF, 4)
				.toUpperCase();
	}

	private static String hexString(byte[] byteArray) {
		String hexString = "";

		for (int i = 0; i < byteArray.length; i++) {
			hexString += hexString(byteArray[i]);
		}

		return (hexString.toUpperCase());
	}

	public static boolean isReservedWord(String tokenIn) {
		if (tokenIn == null) {
			return false;
		}

		// Matching is case-sensitive, so "Class" or "NULL" are not reserved.
		return ((tokenIn.equals("abstract"))
				|| (tokenIn.equals("assert"))
				|| (tokenIn.equals("boolean"))
				|| (tokenIn.equals("break"))
				|| (tokenIn.equals("byte"))
				|| (tokenIn.equals("byvalue")) || // not used
				(tokenIn.equals("case")) || (tokenIn.equals("cast")) || // not
																		// used
				(tokenIn.equals("catch")) || (tokenIn.equals("char"))
				|| (tokenIn.equals("class")) || (tokenIn.equals("const")) || // not
																				// used
				(tokenIn.equals("continue")) || (tokenIn.equals("default"))
				|| (tokenIn.equals("do")) || (tokenIn.equals("double"))
				|| (tokenIn.equals("else")) || (tokenIn.equals("extends"))
				|| (tokenIn.equals("false")) || (tokenIn.equals("final"))
				|| (tokenIn.equals("finally")) || (tokenIn.equals("float"))
				|| (tokenIn.equals("for")) || (tokenIn.equals("future")) || // not
																			// used
				(tokenIn.equals("generic")) || // not used
				(tokenIn.equals("goto")) || // not used
				(tokenIn.equals("if")) || (tokenIn.equals("implement")) || // not
																			// used
				(tokenIn.equals("import")) || (tokenIn.equals("inner")) || // not
																			// used
				(tokenIn.equals("instanceof")) || (tokenIn.equals("int"))
				|| (tokenIn.equals("interface")) || (tokenIn.equals("long"))
				|| (tokenIn.equals("native")) || (tokenIn.equals("new"))
				|| (tokenIn.equals("null")) || (tokenIn.equals("operator")) || // not
																				// used
				(tokenIn.equals("outer")) || // not used
				(tokenIn.equals("package")) || (tokenIn.equals("private"))
				|| (tokenIn.equals("protected")) || (tokenIn.equals("public"))
				|| (tokenIn.equals("return")) || (tokenIn.equals("rest"))
				|| // not used
				(tokenIn.equals("short")) || (tokenIn.equals("static"))
				|| (tokenIn.equals("strictfp")) ||
				(tokenIn.equals("super")) || (tokenIn.equals("switch"))
				|| (tokenIn.equals("synchronized")) || (tokenIn.equals("this"))
				|| (tokenIn.equals("throw")) || (tokenIn.equals("throws"))
				|| (tokenIn.equals("transient")) || (tokenIn.equals("true"))
				|| (tokenIn.equals("try")) || (tokenIn.equals("var")) || // not
																			// used
				(tokenIn.equals("void")) || (tokenIn.equals("volatile"))
				|| (tokenIn.equals("while"))
				// custom reserved words we use in generated code
				|| (tokenIn.equals("tpurcode"))
				|| (tokenIn.equals("serviceSuccess")));
	}

	public static String recordTokensToString(LinkedList recordTokens,
			boolean cobolRecordType, String lineDelimiter) {
		// Each list element must be a Token[] holding one source line. Level numbers or column
		// widths are computed from all lines before any line is formatted, so the columns line up.
		// The delimiter follows every line, including the last.
		StringBuilder sb = new StringBuilder(1000);
		SimpleRecordSourceLineFormatter formatter = new SimpleRecordSourceLineFormatter(sb);
		if (cobolRecordType) {
			ArrayList<Integer> levelNumList = COBOLRecord
					.levelNumsFromTokens(recordTokens);
			for (int lineIndex = 0; lineIndex < recordTokens.size(); lineIndex++) {
				Token[] tokens = (Token[]) recordTokens.get(lineIndex);
				COBOLRecord.formatRecordSourceLine(levelNumList, tokens,
						formatter);
				sb.append(lineDelimiter);
			}
		} else {
			int[] columnWidths = ViewRecord
					.columnWidthsFromTokens(recordTokens);

			for (int lineIndex = 0; lineIndex < recordTokens.size(); lineIndex++) {
				Token[] tokens = (Token[]) recordTokens.get(lineIndex);
				ViewRecord.formatRecordSourceLine(columnWidths, tokens,
						formatter);
				sb.append(lineDelimiter);
			}
		}
		return (sb.toString());
	}

	public static void updateDataItemAndField(DataItem item, int dtpType,
			Class jClass) throws NotSupportedException {
		int digitsLeft = 0;
		int digitsRight = 0;

		if ((item instanceof CobolDataItem)) {
			CobolDataItem cobolitem = (CobolDataItem) item;
			digitsLeft = cobolitem.getDigitsLeft();
			digitsRight = cobolitem.getDigitsRight();

		}

		Class javaClass = jClass;
		DtpField field = item.getField();
		Object defaultValue = field.getFieldValue();
		Object newDefault = defaultValue;
		Class oldJavaClass = null;

		try {
			// If the class cannot be read, oldJavaClass stays null, so any default value is
			// converted.
			oldJavaClass = field.getJavaClass();
		} catch (NotSupportedException nse) {
		}

		// if it is not a valid DTP/Java combination, then set the Java Class to
		// the default for the DTP type.
		//
		if (!Utils.validDTPJavaPair(dtpType, javaClass)) {
			// Digit counts only come from COBOL items. For other items both are 0, which keeps the
			// configured default.
			javaClass = Utils.getDefaultClassFor(dtpType, digitsLeft,
					digitsRight);

		}

		// If changing Java classes, convert the default value.
		//
		if (javaClass != oldJavaClass && defaultValue != null) {
			try {
				newDefault = Utils.makeObject(dtpType, javaClass, defaultValue);
			} catch (Exception e) {
				// A default that cannot be converted is kept as it was.
				newDefault = defaultValue;
			}
		}

		int desiredFieldType = getFieldTypeFromDTPandJava(dtpType, javaClass);
		// With the same field type, the field is updated in place. Otherwise a new field replaces
		// it, carrying over the name, occurs, size and default. A size that cannot be read is
		// taken as 1, and a size the new field rejects is dropped.
		if (field.getFieldType() == desiredFieldType) {
			field.setDTPDataType(dtpType);
			field.setJavaClass(javaClass);
			field.setFieldValue(newDefault);
		} else {
			DtpField newField = Utils.newDtpField(item.getField()
					.getFieldName(), dtpType, javaClass);
			newField.setMinOccurs(field.getMinOccurs());
			newField.setMaxOccurs(field.getMaxOccurs());
			int oldSize = 1;

			try {
				oldSize = field.getFieldSize();
			} catch (NotSupportedException nse) {
			}

			try {
				newField.setFieldSize(oldSize);
			} catch (Exception e) {
			}

			newField.setFieldValue(newDefault);
			item.setField(newField);
		}

		// String values of alphanumeric fields are trimmed.
		//
		field = item.getField();
		// The field is read again because the item may now hold the replacement field.
		if ((field instanceof DtpAlphaNumericField)
				&& ((DtpAlphaNumericField) field).getJavaClass() == classString) {
			((DtpAlphaNumericField) field).setTrimAllowed(true);

		}

		// if we have a char type with a fieldsize > 1 then convert this to an
		// array of fields of size one.
		if (dtpType == DTP_CHAR && field.getFieldSize() > 1
				&& field.getMaxOccurs() == 1) {
			// A char field of size 5 that is not yet repeated becomes 5 occurrences of size 1.
			// getFieldSize in the test above may throw NotSupportedException out of this method.
			Trace.println(" changing field size ");
			item.setOccurs(field.getFieldSize());
			try {
				field.setFieldSize(1);
			} catch (Exception e) {
			}
		}
	}

	/*
	 * replace a DataItem with a new one.
	 */
	public static void updateCobolDeclaration(String newCobolString,
			CobolDataItem cobolItem) throws ParseException {
		// The tag, as two digits, and the name from cobolData are put in front of the new text.
		// Tag 5, name AMOUNT and "PIC 9(5)" therefore parse as "05 AMOUNT PIC 9(5)".
		String oldCobolString = cobolItem.getDeclaration();
		if (newCobolString.equals(oldCobolString)) {
			// Nothing to do
			return;
		}

		// Replace the current declaration with the new one
		//
		newCobolString = Utils.formatNumber(cobolItem.getTag()) + " "
				+ cobolItem.cobolData.getName() + " " + newCobolString;
		// Only double quotes group text when this line is tokenized.
		Token[] tokens = Utils.getTokensFromDelimitedList(newCobolString, false);
		CobolDataTokens cobolTokens = new CobolDataTokens(tokens);
		CobolDataItem newItem = cobolTokens
				.createReplacementItem(cobolItem instanceof CobolRecordItem);
		newItem.setName(cobolItem.getName());
		// A replacement group keeps the old item's nested items.
		if (newItem instanceof CobolRecordItem) {
			((CobolRecordItem) newItem)
					.replaceNestedItems(((CobolRecordItem) cobolItem)
							.getNestedItems());
		}

		Record record = cobolItem.getRecord();
		CobolRecordItem parent = cobolItem.getParent();
		// Without both a parent and a record, the new item is built but not placed, and the old
		// item stays.
		if (parent != null && record != null) {
			parent.replaceItem(cobolItem, newItem);

			// now get the new record's starting line/column
			//
			record.updateIndices();
		}
	}

	/*
	 * Determine whether a size can be edited for a View Item.
	 * 
	 * @param item the item to be checked.
	 * 
	 * @return true if allowed, otherwise false.
	 */
	public static boolean allowSizeEdit(ViewItem item) {
		// Single-value classes on DTP_CHARTRANS, DTP_CARRAY and DTP_STRING, every DTP_CHAR field, and fields with no
		// readable size are refused.
		if (item == null)
			return false;
		DtpField field = item.getField();
		if (field == null) {
			return false;
		}

		Class javaClass;
		int dtpType;

		try {
			javaClass = field.getJavaClass();
			dtpType = field.getDTPDataType();
		} catch (NotSupportedException nse) {
			return false;
		}

		if ((dtpType == DTP_CARRAY || dtpType == DTP_STRING || dtpType == DTP_CHARTRANS)
				&& (javaClass == classBoolean || javaClass == classByte || javaClass == classCharacter)) {
			return false;
		}

		// don't allow the size of char fields to be edited
		//
		if (dtpType == DTP_CHAR) {
			return false;
		}

		try {
			field.getFieldSize();
		} catch (NotSupportedException nse) {
			return false;
		}

		return true;
	}

	public static void updateArraySize(String newSizeString, DataItem item) {
		// The text is compared with the current bounds. Unchanged, non-numeric, zero or negative
		// input leaves the item as it is.
		if (!newSizeString.equals(item.getArrayBounds())) {
			try {
				int value = (Integer.valueOf(newSizeString)).intValue();
				if (value > 0) {
					int[] occursVal = { value };
					item.setOccurs(occursVal);

				}
			} catch (NumberFormatException nfe) {
			}
		}
	}

	public static void updateDefault(String newDefaultString, DataItem item) {
		DtpField field = item.getField();
		if (newDefaultString == null || newDefaultString.length() == 0) {
			field.setFieldValue(null);
		} else {
			Class javaClass = null;
			try {
				javaClass = field.getJavaClass();
			} catch (NotSupportedException nse) {
			}

			// Any class name starting with "byte" in any case, such as byte, Byte or byte[], makes
			// the text read as hex.
			boolean hexString = item.getClassName().toLowerCase().startsWith(
					"byte");

			try {
				DefaultValue defaultValue = new DefaultValue(newDefaultString,
						hexString, true);
				field.setFieldValue(Utils.makeObject(field.getDTPDataType(),
						javaClass, defaultValue.getValueObject()));
			} catch (Exception ee) {
				// On failure the error is reported and the field keeps its previous value.
				AppMain.reportCastError(ee, newDefaultString, javaClass, "");
			}
		}
	}

	/**
	 * get the tool tip text for a Record or DataItem. If the original and
	 * current names differ, the tool tip text is built from both names.
	 * Otherwise null is returned.
	 * 
	 * @param item
	 *            the item of interest.
	 * @return the tool tip String, or null.
	 */
	public static String getNameToolTipText(Object item) {
		String originalName = null;
		String currentName = null;

		if (item instanceof Record) {
			// the view record has synchronized names
			originalName = ((Record) item).getOriginalRecordName();
			currentName = ((Record) item).getName();
		} else if (item instanceof DataItem) {
			// the view item has synchronized names
			originalName = ((DataItem) item).getOriginalName();
			currentName = ((DataItem) item).getName();
		}

		// The result is null when the names match, when either is missing, or when the item is
		// neither a Record nor a DataItem.
		if (originalName != null && currentName != null
				&& !originalName.equals(currentName)) {
			return Resource.string("Tool_Tip_Name_Format", originalName,
					currentName);
		} else {
			return null;
		}

	}
}
