package com.fenrenix.dtp.xatmi;

import java.io.Serializable;

/**
 * Define <code>DtpField</code>, <code>DtpBinder</code>, and other
 * <code>DtpObjects</code> constants.
 */
public interface DtpDataConstants extends Serializable {

    /**
     * A member of the DtpDataType enum DTP data field type. Java type: short.
     */
    public static final int DTP_SHORT = 1;

    /**
     * A member of the DtpDataType enum DTP data field type. Java type: int.
     */
    public static final int DTP_LONG = 2;

    /**
     * A member of the DtpDataType enum DTP data field type. Java type: int.
     */
    public static final int DTP_INTEGER = 3;

    /**
     * A member of the DtpDataType enum DTP data field type. Java type: float.
     */
    public static final int DTP_FLOAT = 4;

    /**
     * A member of the DtpDataType enum DTP data field type. Java type: double.
     */
    public static final int DTP_DOUBLE = 5;

    /**
     * A member of the DtpDataType enum DTP data field type. Java type: char.
     * This is one element of the C_ARRAY only data type.
     */
    public static final int DTP_CHARTRANS = 6;

    /**
     * A member of the DtpDataType enum DTP data field type. Java type: char.
     * This is one element of the C_ARRAY or CHAR_ARRAY data type. A CHAR data
     * type is the only data type that can be used for associating a DtpField
     * object with a DtpView field object of type MCPCOBOL string or MCPCOBOL
     * numeric.
     */
    public static final int DTP_CHAR = 7;

    /**
     * A member of the DtpDataType enum DTP data field type. Java type: String.
     * A CARRAY field must be declared using this data field type.
     */
    public static final int DTP_CARRAY = 8;

    /**
     * A member of the DtpDataType enum DTP data field type. Java type: String.
     * A STRING field must be declared using this data field type.
     */
    public static final int DTP_STRING = 9;

    /**
     * A member of the DtpDataType enum DTP data field type. The data field type
     * DTP_MCPCOBOL_DECIMAL specifies a hybrid of a MCPCOBOL external numeric
     * edited item. It will contain only embedded '.' (DECIMAL POINT) and any
     * combination of ',' (COMMA). C'0'. Java type: BigDecimal.
     */
    public static final int DTP_MCPCOBOL_DECIMAL = 10;

    /**
     * A member of the DtpDataType enum DTP data field type. The data field type
     * DTP_MCPCOBOL_PACKED_DECIMAL is similar to the DTP_MCPCOBOL_DECIMAL type.
     * It is a MCPCOBOL like digit-position item that contains any combination
     * of punctuation characters that COBOL editing allows. The edited picture
     * would have to contain a valid digit-position for the character set of the
     * MCP encoding system. This data type is implicitly UNSIGNED. Java type:
     * BigDecimal.
     */
    public static final int DTP_MCPCOBOL_PACKED_DECIMAL = 11;

    /**
     * A member of the DtpDataType enum DTP data field type. The field
     * representation is an OS2200 floating point single word. Java type:
     * MCPCOBOL_single.
     */
    public static final int DTP_MCPCOBOL_SINGLE = 12;

    /**
     * A member of the DtpDataType enum DTP data field type. The field
     * representation is an OS2200 floating point double word. Java type:
     * MCPCOBOL_double.
     */
    public static final int DTP_MCPCOBOL_DOUBLE = 13;

    /**
     * A member of the DtpDataType enum DTP data field type. The field
     * representation is an MCPCOBOL binary item.
     */
    public static final int DTP_MCPCOBOL_BINARY = 14;

    /**
     * A member of the DtpDataType enum DTP buffer type. The buffer format is a
     * native byte array. Java type: XatmiByteBuffer
     */
    public static final int X_OCTET_BUFFER = 15;

    /**
     * A member of the DtpDataType enum DTP buffer type. The buffer format is an
     * ATMI encoded UCS-2 string. Java type: String
     */
    public static final int STRING_BUFFER = 16;

    /**
     * A member of the DtpDataType enum DTP buffer type. The buffer format is an
     * ATMI encoded ISO-8859-1 string. Java type: String
     */
    public static final int CARRAY_BUFFER = 17;

    /**
     * A member of the DtpDataType enum DTP buffer type. The buffer format is an
     * XML data buffer. Java type: <code>String</code>,
     * <code>java.io.InputStream</code> or <code>java.io.Reader</code>.
     */
    public static final int XML_BUFFER = 18;

    /**
     * Value determines that justification should be done on the left.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#setOutputJustification(int)
     */
    public static final int LEFT_JUSTIFICATION = 0;

    /**
     * Value determines that justification should be done on the right.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#setOutputJustification(int)
     */
    public static final int RIGHT_JUSTIFICATION = 1;

    /*
     * Following constants: SIGN_NOT_SPECIFIED SIGN_LEADING SIGN_TRAILING
     * relate to the sign direction of a numeric MCPCOBOL field.
     */
    public static final int SIGN_NOT_SPECIFIED = 0;

    /**
     * The three sign values only apply to numeric MCPCOBOL fields. They share the values 0 to 2
     * with the justification and conversion-recovery codes, so they mean nothing outside that use.
     */
    public static final int SIGN_LEADING = 1;

    /**
     * Last sign value; a new one would take 3.
     */
    public static final int SIGN_TRAILING = 2;

    /**
     * This flat is the jcaType integer for a Java boolean type.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#getJavaType()
     */
    public static final int JAVA_BOOLEAN = 1;

    /**
     * This flat is the jcaType integer for a Java byte type.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#getJavaType()
     */
    public static final int JAVA_BYTE = 2;

    /**
     * This flat is the jcaType integer for a Java char type.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#getJavaType()
     */
    public static final int JAVA_CHARACTER = 3;

    /**
     * This flat is the jcaType integer for a Java double type.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#getJavaType()
     */
    public static final int JAVA_DOUBLE = 4;

    /**
     * This flat is the jcaType integer for a Java float type.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#getJavaType()
     */
    public static final int JAVA_FLOAT = 5;

    /**
     * This flat is the jcaType integer for a Java int type.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#getJavaType()
     */
    public static final int JAVA_INTEGER = 6;

    /**
     * This flat is the jcaType integer for a Java long type.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#getJavaType()
     */
    public static final int JAVA_LONG = 7;

    /**
     * This flat is the jcaType integer for a Java short type.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#getJavaType()
     */
    public static final int JAVA_SHORT = 8;

    /**
     * This flat is the jcaType integer for a Java String type.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#getJavaType()
     */
    public static final int JAVA_STRING = 9;

    /**
     * This flat is the jcaType integer for a Java java.math.BigDecimal type.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#getJavaType()
     */
    public static final int JAVA_BIG_DECIMAL = 10;

    /**
     * This flat is the jcaType integer for a Java java.math.BigInteger type.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#getJavaType()
     */
    public static final int JAVA_BIG_INTEGER = 11;

    /**
     * This flat is the jcaType integer for a Java java.util.Date type.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#getJavaType()
     */
    public static final int JAVA_DATE = 12;

    /**
     * This flat is the jcaType integer for a Java byte[] type.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#getJavaType()
     */
    public static final int JAVA_BYTE_ARRAY = 13;

    /**
     * This flag is used to determine when primitive types are starting.
     */
    public static final int PRIMITIVE_START_INDEX = 14;


    /**
     * This flat is the jcaType integer for a Java boolean primitive type.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#getJavaType()
     */
    public static final int JAVA_BOOLEAN_PRIMITIVE = PRIMITIVE_START_INDEX;

    /**
     * This flat is the jcaType integer for a Java byte primitive type.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#getJavaType()
     */
    public static final int JAVA_BYTE_PRIMITIVE = 15;

    /**
     * This flat is the jcaType integer for a Java char primitive type.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#getJavaType()
     */
    public static final int JAVA_CHAR_PRIMITIVE = 16;

    /**
     * This flat is the jcaType integer for a Java double primitive type.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#getJavaType()
     */
    public static final int JAVA_DOUBLE_PRIMITIVE = 17;

    /**
     * This flat is the jcaType integer for a Java float primitive type.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#getJavaType()
     */
    public static final int JAVA_FLOAT_PRIMITIVE = 18;

    /**
     * This flat is the jcaType integer for a Java int primitive type.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#getJavaType()
     */
    public static final int JAVA_INT_PRIMITIVE = 19;

    /**
     * This flat is the jcaType integer for a Java long primitive type.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#getJavaType()
     */
    public static final int JAVA_LONG_PRIMITIVE = 20;

    /**
     * This flat is the jcaType integer for a Java short primitive type.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#getJavaType()
     */
    public static final int JAVA_SHORT_PRIMITIVE = 21;

    /**
     * Specifies that the field is a 6 or 8 digit date. For 6 digits, the 1st 2
     * digits are the year, middle 2 digits form the month, and the last 2
     * digits are the day. For 8 digits, the last two digits are the day of
     * month. See the remarks section of the DtpField class.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#getNativeType()
     * @see com.fenrenix.dtp.xatmi.DtpField#setNativeType(int)
     */
    public static final int DTP_SHORT_DATE = 0x01;

    /**
     * Specifies that the field is a 10 or 11 digit date. For 10 digits, the
     * first four digits comprise the year, the next 2 digits comprise the
     * month, and the last 2 digits are the day. For 11 digits, the first four
     * digits are the year, the next three digits are the day of the year, and
     * the last four digits are the year again. See the remarks section of the
     * DtpField class.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#getNativeType()
     * @see com.fenrenix.dtp.xatmi.DtpField#setNativeType(int)
     */
    public static final int DTP_LONG_DATE = 0x02;

    /**
     * Native-type codes 0x01 to 0x05 must stay distinct from each other. They share values with
     * other groups here, such as DTP_TRUNCATE at 0x01, so a code only has meaning through
     * setNativeType or getNativeType.
     */
    public static final int DTP_NUMERIC_DATE = 0x03;

    /**
     * Specifies that the field is a 6 or 7 digit time. For 6 digits, the 1st 2
     * digits are the hours, middle 2 digits form the minutes, and the last 2
     * digits are the seconds. For 7 digits, the last three are the
     * milliseconds. See the remarks section of the DtpField class.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#getNativeType()
     * @see com.fenrenix.dtp.xatmi.DtpField#setNativeType(int)
     */
    public static final int DTP_LONG_TIME = 0x04;

    /**
     * Highest native-type code. A new one needs a value outside 0x01 to 0x05.
     */
    public static final int DTP_NUMERIC_TIME = 0x05;

    /**
     * Specifies that an error should be reported in the case of a numeric
     * conversion overflow.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#setConversionRecovery(int)
     * @see com.fenrenix.dtp.xatmi.DtpField#getConversionRecovery()
     */
    public static final int DTP_ERROR = 0x00;

    /**
     * Specifies that truncation error recovery should be used in the case of a
     * numeric conversion overflow.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#setConversionRecovery(int)
     * @see com.fenrenix.dtp.xatmi.DtpField#getConversionRecovery()
     */
    public static final int DTP_TRUNCATE = 0x01;

    /**
     * Specifies that rounding error recovery should be used in the case of a
     * numeric conversion overflow.
     *
     * @see com.fenrenix.dtp.xatmi.DtpField#setConversionRecovery(int)
     * @see com.fenrenix.dtp.xatmi.DtpField#getConversionRecovery()
     */
    public static final int DTP_ROUND = 0x02;

    /**
     * Constant used to return the error name.
     */
    static final String DTP_ERROR_NAME = "DTP_ERROR";

    /**
     * Constant used to return the truncation name.
     */
    static final String DTP_TRUNCATE_NAME = "DTP_TRUNCATE";

    /**
     * Constant used to return the round name.
     */
    static final String DTP_ROUND_NAME = "DTP_ROUND";

    /** EBCDIC blank. */
    public static final int BLANK = 0x40;

    /** EBCDIC decimal point. */
    public static final int MCP_DECIMAL_POINT = 0x4b;

    /**
     * An OS2200 full word is counted here as 4 bytes.
     */
    public static final int OS2200FULLWORD_BYTE_LENGTH = 0x04;

    /**
     * A half word is half the full word, 2 bytes.
     */
    public static final int OS2200HALFWORD_BYTE_LENGTH = 0x02;

    /**
     * Byte widths keyed by name, separate from the DTP_* type codes. For example, DTP_SHORT is
     * type code 1 but 2 bytes wide, so an array of five takes 5 × 2 = 10 bytes at this width.
     */
    public static final int DTP_SHORT_BYTE_LENGTH = 0x02;

    /**
     * DTP_LONG maps to a Java int, so it is 4 bytes, not the 8 bytes of a Java long.
     */
    public static final int DTP_LONG_BYTE_LENGTH = 0x04;

    /**
     * Same width as DTP_LONG, since both map to a Java int.
     */
    public static final int DTP_INTEGER_BYTE_LENGTH = 0x04;

    /**
     * A Java float, 4 bytes.
     */
    public static final int DTP_FLOAT_BYTE_LENGTH = 0x04;

    /**
     * A Java double, 8 bytes. Three DTP_DOUBLE values take 3 × 8 = 24 bytes at this width.
     */
    public static final int DTP_DOUBLE_BYTE_LENGTH = 0x08;

    /**
     * One byte per DTP_CHAR element, so N char elements take N bytes at this width.
     */
    public static final int DTP_CHAR_BYTE_LENGTH = 0x01;
}
