package com.fenrenix.dtp.xatmi;

import com.fenrenix.dtp.connector.DtpInteraction;
import com.fenrenix.dtp.connector.DtpInternalMsgSpec;
import com.fenrenix.dtp.connector.DtpMsgConstants;
import com.fenrenix.dtp.connector.DtpRecord;
import com.fenrenix.dtp.connector.DtpResourceAdapter;
import com.fenrenix.dtp.connector.StringUtil;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import javax.resource.ResourceException;
import javax.resource.spi.ResourceAdapterInternalException;

/**
 * The XATMI data coding: X/Open XATMI ASN.1 BER for EncodingType CAE, and the
 * NATIVE_MCP and TM2200 variants. All members are static.
 *
 * An XATMI message is a constructed element whose tag gives the xtype (CALL A1,
 * REPLY A2, FAILURE A3, CONNECT A4, DATA A5, DATA_GC A6), sent with the
 * indefinite length form and closed by an EOC. Inside it come the service name,
 * the user return code or the diagnostic, each tagged 81, and then the user
 * data: A2 (A0 in DATA and DATA_GC), the buffer type name tagged 81, the
 * subtype tagged 82, and the data. The data of a view (X_C_TYPE, X_COMMON,
 * VIEW32) is either A3 with one tagged element per field (CAE and TM2200) or,
 * for NATIVE_MCP, 83 with a five-octet length and the native MCP view bytes.
 * The data of every other buffer type is tagged 84 and carries its own length.
 * The EOC bytes that close the message are owed to the interaction through
 * setOweEOC and written after the record.
 */
public class DtpXatmi {

    /** Returned by getLength for the indefinite length form. */
    public static final int INDEFINITE_LENGTH = -1;

    // Tags of the message and of the user data
    private static final int CALL_TAG = 0xA1;
    private static final int REPLY_TAG = 0xA2;
    private static final int FAILURE_TAG = 0xA3;
    private static final int CONNECT_TAG = 0xA4;
    private static final int DATA_TAG = 0xA5;
    private static final int DATA_GC_TAG = 0xA6;
    private static final int FIELD_TAG = 0x81;
    private static final int FAILURE_REPLY_TAG = 0xA2;
    private static final int USER_DATA_TAG = 0xA2;
    private static final int SEND_USER_DATA_TAG = 0xA0;
    private static final int TYPE_TAG = 0x81;
    private static final int SUBTYPE_TAG = 0x82;
    private static final int VIEW_TAG = 0xA3;
    private static final int NATIVE_VIEW_TAG = 0x83;
    private static final int BUFFER_TAG = 0x84;

    // Element tags of a view: scalars, elements of an array, and arrays
    private static final int SHORT_TAG = 0x80;
    private static final int COMMON_CHAR_TAG = 0x85;
    private static final int COMMON_CHARS_TAG = 0x86;
    private static final int CHAR_TAG = 0x87;
    private static final int CHARS_TAG = 0x88;
    private static final int TM2200_CHARS_TAG = 0x8F;
    private static final int INTEGER_ELEMENT_TAG = 0x02;
    private static final int OCTETS_ELEMENT_TAG = 0x04;
    private static final int REAL_ELEMENT_TAG = 0x09;
    private static final int CONSTRUCTED = 0x20;

    private static final int NATIVE_MCP = 1;
    private static final int TM2200 = 2;

    // MCP word layout: bit 46 mantissa sign, bit 45 exponent sign, bits 44-39 exponent (octal),
    // bits 38-0 mantissa. A double adds a second word: bits 47-39 high exponent, 38-0 low mantissa.
    private static final long MCP_MANTISSA_SIGN = 1L << 46;
    private static final long MCP_EXPONENT_SIGN = 1L << 45;
    private static final long MCP_MANTISSA_MASK = (1L << 39) - 1;
    private static final int MCP_WORD_LENGTH = 6;

    private DtpXatmi() {
    }

    // ---- XATMI messages ----

    /**
     * Writes the header of a CALL (or, for a new conversation, CONNECT) message.
     */
    public static void buildXatmiCall(XatmiByteBuffer buf, int xatmiEncodingType, String service, String viewType, String viewSubType, int flag, DtpInteraction interaction) {
        boolean connect = (flag == DtpMsgConstants.FLAG_NEW_CONV || flag == DtpMsgConstants.FLAG_NEW_CONV_RECV_ONLY);
        startMessage(buf, connect ? CONNECT_TAG : CALL_TAG, interaction);
        buf.put((byte) FIELD_TAG);
        putAscii(buf.getBuf(), service);
        putUserData(buf, USER_DATA_TAG, xatmiEncodingType, viewType, viewSubType, interaction);
    }

    /**
     * Writes the header of a REPLY message carrying the user return code.
     */
    public static void buildXatmiReply(XatmiByteBuffer buf, int xatmiEncodingType, String viewType, String viewSubType, DtpInteraction interaction, int tpurcode) {
        startMessage(buf, REPLY_TAG, interaction);
        buf.put((byte) FIELD_TAG);
        encodeInteger(buf, tpurcode);
        putUserData(buf, USER_DATA_TAG, xatmiEncodingType, viewType, viewSubType, interaction);
    }

    /**
     * Writes the header of a FAILURE message: the diagnostic code, then the user return code.
     */
    public static void buildXatmiFailure(XatmiByteBuffer buf, int xatmiEncodingType, String viewType, String viewSubType, DtpInteraction interaction, int tpurcode, int code) {
        startMessage(buf, FAILURE_TAG, interaction);
        buf.put((byte) FIELD_TAG);
        encodeInteger(buf, code);
        ByteBuffer urcode = ByteBuffer.allocate(8);
        urcode.put((byte) FIELD_TAG);
        encodeInteger(urcode, tpurcode);
        urcode.flip();
        buf.put((byte) FAILURE_REPLY_TAG);
        encodeLength(buf, urcode.remaining());
        buf.put(urcode);
        putUserData(buf, USER_DATA_TAG, xatmiEncodingType, viewType, viewSubType, interaction);
    }

    /**
     * Writes the header of a conversational send: DATA keeps control (send only),
     * DATA_GC grants it to the peer.
     */
    public static void buildXatmiSend(XatmiByteBuffer buf, int xatmiEncodingType, String viewType, String viewSubType, DtpInteraction interaction, boolean sendOnly) {
        startMessage(buf, sendOnly ? DATA_TAG : DATA_GC_TAG, interaction);
        putUserData(buf, SEND_USER_DATA_TAG, xatmiEncodingType, viewType, viewSubType, interaction);
    }

    /**
     * Decodes the user data header at the start of buf, leaving buf at the data of the
     * record. Sets the return view type, subtype and record name of msgSpec and tells the
     * interaction whether record data follows.
     *
     * @throws ResourceException XATMI_ENCODING_ERR for a malformed header, VIEW_MISMATCH
     *  when the buffer type differs from the view type of record.
     */
    public static void getXatmiData(XatmiByteBuffer buf, DtpInternalMsgSpec msgSpec, DtpInteraction interaction, DtpRecord record) throws ResourceException {
        ByteBuffer b = buf.getBuf();
        if ((b.get() & 0xE0) != 0xA0) {
            throw encodingError("XATMI_ENCODING_ERR");
        }
        getLength(b);
        if ((b.get() & 0xFF) != TYPE_TAG) {
            throw encodingError("XATMI_ENCODING_ERR");
        }
        String viewType = getAscii(b);
        String viewSubType = null;
        if (b.hasRemaining() && (b.get(b.position()) & 0xFF) == SUBTYPE_TAG) {
            b.get();
            viewSubType = getAscii(b);
        }
        msgSpec.setReturnViewType(viewType);
        msgSpec.setReturnViewSubtype(viewSubType);
        msgSpec.setReturnRecordName(viewSubType);

        if (record != null && !viewType.equalsIgnoreCase(record.getViewType())) {
            String message = StringUtil.getMessage("VIEW_MISMATCH", viewType, record.getViewType());
            throw new ResourceException(message, "VIEW_MISMATCH");
        }

        boolean dataExists = false;
        if (b.hasRemaining()) {
            switch (b.get(b.position()) & 0xFF) {
                case VIEW_TAG:
                    b.get();
                    getLength(b);
                    dataExists = true;
                    break;
                case NATIVE_VIEW_TAG:
                    b.get();
                    getLength(b);
                    buf.startNativeMcpViewBuf();
                    dataExists = true;
                    break;
                case BUFFER_TAG:
                    // the buffer's own length stays for the record to read
                    b.get();
                    dataExists = true;
                    break;
                case 0:
                    // EOC: the buffer carries no data
                    break;
                default:
                    throw encodingError("XATMI_ENCODING_ERR");
            }
        }
        if (interaction != null) {
            interaction.setDataExists(dataExists && record != null);
        }
    }

    /** Opens the message element with the indefinite length form; its EOC is owed. */
    private static void startMessage(XatmiByteBuffer buf, int tag, DtpInteraction interaction) {
        buf.put((byte) tag);
        buf.put((byte) 0x80);
        interaction.setOweEOC(1);
    }

    /** Writes the user data header for a buffer of the given type; nothing without one. */
    private static void putUserData(XatmiByteBuffer buf, int tag, int xatmiEncodingType, String viewType, String viewSubType, DtpInteraction interaction) {
        if (viewType == null) {
            return;
        }
        buf.put((byte) tag);
        buf.put((byte) 0x80);
        interaction.setOweEOC(1);
        buf.put((byte) TYPE_TAG);
        putAscii(buf.getBuf(), viewType);
        if (viewSubType != null) {
            buf.put((byte) SUBTYPE_TAG);
            putAscii(buf.getBuf(), viewSubType);
        }
        if (!isView(viewType)) {
            buf.put((byte) BUFFER_TAG);
        } else if (xatmiEncodingType == NATIVE_MCP) {
            // five-octet length, filled in by endNativeMcpViewBuf once the view is written
            buf.put((byte) NATIVE_VIEW_TAG);
            buf.put(new byte[] {(byte) 0x85, 0, 0, 0, 0, 0});
            buf.startNativeMcpViewBuf();
        } else {
            buf.put((byte) VIEW_TAG);
            buf.put((byte) 0x80);
            interaction.setOweEOC(1);
        }
    }

    private static boolean isView(String viewType) {
        return viewType != null
            && (viewType.equalsIgnoreCase("X_C_TYPE") || viewType.equalsIgnoreCase("VIEW32")
                || viewType.equalsIgnoreCase("X_COMMON"));
    }

    private static void putAscii(ByteBuffer buf, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.US_ASCII);
        encodeLength(buf, bytes.length);
        buf.put(bytes);
    }

    private static String getAscii(ByteBuffer buf) throws ResourceAdapterInternalException {
        byte[] bytes = getOctets(buf);
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    // ---- Strings ----

    /**
     * Checks a name such as a view subtype: at most maxLen characters, each a letter,
     * a digit or '_'.
     */
    public static boolean validateString(String s, int maxLen) {
        if (s == null || s.length() > maxLen) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_')) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the bytes of a string buffer sent without an MCP converter, in the platform's
     * charset as DtpString and DtpOctet send their text (ASCII text stays ASCII).
     */
    public static byte[] convert2Ascii(String s) {
        return s.getBytes();
    }

    /**
     * Reads the rest of a TP buffer (2200Direct) as text in the platform's charset: its
     * toByteArray writes the text's bytes with no length.
     */
    public static String getUnicodeString(ByteBuffer buf) throws ResourceAdapterInternalException {
        byte[] bytes = new byte[buf.remaining()];
        buf.get(bytes);
        return new String(bytes);
    }

    /** Reads a BER length and that many bytes of text in the platform's charset. */
    public static String getUnicodeString(XatmiByteBuffer buf) throws ResourceAdapterInternalException {
        return new String(getOctets(buf.getBuf()));
    }

    private static byte[] getOctets(ByteBuffer buf) throws ResourceAdapterInternalException {
        int length = getLength(buf);
        if (length < 0 || length > buf.remaining()) {
            throw encodingError("XATMI_ENCODING_ERR");
        }
        byte[] bytes = new byte[length];
        buf.get(bytes);
        return bytes;
    }

    // ---- Element tags ----

    /**
     * Returns the tag of a numeric element (DTP_SHORT to DTP_DOUBLE) of a view: a context tag
     * for a single field, INTEGER or REAL for an element of an array. X_COMMON has only short
     * and long. 0 means the view type has no encoding for the data type.
     */
    public static int getEleEncode(String viewType, int dtpDataType, boolean isArray) {
        if (!isView(viewType) || dtpDataType < DtpDataConstants.DTP_SHORT || dtpDataType > DtpDataConstants.DTP_DOUBLE
            || (viewType.equalsIgnoreCase("X_COMMON") && dtpDataType > DtpDataConstants.DTP_LONG)) {
            return 0;
        }
        if (isArray) {
            return (dtpDataType >= DtpDataConstants.DTP_FLOAT) ? REAL_ELEMENT_TAG : INTEGER_ELEMENT_TAG;
        }
        return SHORT_TAG + dtpDataType - DtpDataConstants.DTP_SHORT;
    }

    /**
     * Returns the tag of an array (constructed) for elements of the given data type. 0 means
     * the view type has no array encoding for the data type.
     */
    public static int getArrayEncode(String viewType, int dtpDataType, int encodingType) {
        if (!isView(viewType)) {
            return 0;
        }
        int elementTag;
        switch (dtpDataType) {
            case DtpDataConstants.DTP_CHARTRANS:
            case DtpDataConstants.DTP_CHAR:
                elementTag = viewType.equalsIgnoreCase("X_COMMON") ? COMMON_CHAR_TAG : CHAR_TAG;
                break;
            case DtpDataConstants.DTP_CARRAY:
            case DtpDataConstants.DTP_STRING:
                elementTag = findEncodeCharType(viewType, dtpDataType, encodingType, 1, 2);
                break;
            default:
                elementTag = getEleEncode(viewType, dtpDataType, false);
        }
        return (elementTag == 0) ? 0 : elementTag | CONSTRUCTED;
    }

    /**
     * Returns the tag of a character element: a single character or a character array,
     * X_COMMON and X_C_TYPE each with their own pair. A CARRAY or STRING element of an array
     * is an OCTET STRING, and TM2200 sends a single one under its own tag. Only a STRING
     * (sent at its actual length) does not depend on length.
     */
    public static int findEncodeCharType(String viewType, int dtpDataType, int encodingType, int maxOccurs, int length) {
        if (!isView(viewType)) {
            return 0;
        }
        boolean single = (dtpDataType != DtpDataConstants.DTP_STRING) && length <= 1;
        if (viewType.equalsIgnoreCase("X_COMMON")) {
            return single ? COMMON_CHAR_TAG : COMMON_CHARS_TAG;
        }
        if (dtpDataType == DtpDataConstants.DTP_CARRAY || dtpDataType == DtpDataConstants.DTP_STRING) {
            if (maxOccurs > 1) {
                return OCTETS_ELEMENT_TAG;
            }
            if (encodingType == TM2200) {
                return TM2200_CHARS_TAG;
            }
        }
        return single ? CHAR_TAG : CHARS_TAG;
    }

    // ---- BER lengths and integers ----

    /** Writes a BER length in its shortest definite form. */
    public static void encodeLength(XatmiByteBuffer buf, int length) {
        encodeLength(buf.getBuf(), length);
    }

    private static void encodeLength(ByteBuffer buf, int length) {
        if (length < 0x80) {
            buf.put((byte) length);
            return;
        }
        int n = 1;
        while (n < 4 && (length >>> (8 * n)) != 0) {
            n++;
        }
        buf.put((byte) (0x80 | n));
        for (int i = n - 1; i >= 0; i--) {
            buf.put((byte) (length >>> (8 * i)));
        }
    }

    /**
     * Reads a BER length: the short form, the long form (up to a value that fits an int),
     * or the indefinite form, which gives INDEFINITE_LENGTH.
     *
     * @throws ResourceAdapterInternalException NUMBER_ENCODING_ERR for a reserved or too
     *  large length.
     */
    public static int getLength(ByteBuffer buf) throws ResourceAdapterInternalException {
        int first = buf.get() & 0xFF;
        if (first < 0x80) {
            return first;
        }
        if (first == 0x80) {
            return INDEFINITE_LENGTH;
        }
        int n = first & 0x7F;
        if (n == 0x7F || n > buf.remaining()) {
            throw encodingError("NUMBER_ENCODING_ERR");
        }
        long length = 0;
        for (int i = 0; i < n; i++) {
            length = (length << 8) | (buf.get() & 0xFF);
            if (length > Integer.MAX_VALUE) {
                throw encodingError("NUMBER_ENCODING_ERR");
            }
        }
        return (int) length;
    }

    /** Reads a BER length (see {@link #getLength(ByteBuffer)}). */
    public static int getLength(XatmiByteBuffer buf) throws ResourceAdapterInternalException {
        return getLength(buf.getBuf());
    }

    /** Writes the length and contents of a BER INTEGER; the caller writes the tag. */
    public static void encodeInteger(XatmiByteBuffer buf, int value) {
        encodeInteger(buf.getBuf(), value);
    }

    /** Writes the length and contents of a BER INTEGER; the caller writes the tag. */
    public static void encodeInteger(ByteBuffer buf, int value) {
        int n = 4;
        // drop leading octets that only repeat the sign of the next one
        while (n > 1 && ((value >> (8 * n - 9)) == 0 || (value >> (8 * n - 9)) == -1)) {
            n--;
        }
        buf.put((byte) n);
        for (int i = n - 1; i >= 0; i--) {
            buf.put((byte) (value >> (8 * i)));
        }
    }

    /**
     * Reads the length and contents of a BER INTEGER.
     *
     * @throws ResourceAdapterInternalException INTEGER_ENCODING_ERR when the length is not
     *  1 to 8 octets.
     */
    public static long getInteger(ByteBuffer buf) throws ResourceAdapterInternalException {
        int length = getLength(buf);
        if (length < 1 || length > 8 || length > buf.remaining()) {
            throw encodingError("INTEGER_ENCODING_ERR");
        }
        long value = buf.get();
        for (int i = 1; i < length; i++) {
            value = (value << 8) | (buf.get() & 0xFF);
        }
        return value;
    }

    /** Reads the length and contents of a BER INTEGER (see {@link #getInteger(ByteBuffer)}). */
    public static long getInteger(XatmiByteBuffer buf) throws ResourceAdapterInternalException {
        return getInteger(buf.getBuf());
    }

    // ---- BER REAL ----

    /**
     * Writes the length and contents of a BER REAL in base 2 with an odd mantissa; zero has
     * no contents, and infinities, NaN and minus zero have their special octet.
     */
    public static void encodeReal(DtpResourceAdapter ra, XatmiByteBuffer buf, double value) {
        ByteBuffer b = buf.getBuf();
        long bits = Double.doubleToRawLongBits(value);
        int special = -1;
        if (Double.isNaN(value)) {
            special = 0x42;
        } else if (Double.isInfinite(value)) {
            special = (value > 0) ? 0x40 : 0x41;
        } else if (value == 0.0) {
            special = (bits < 0) ? 0x43 : -1;
            if (special < 0) {
                b.put((byte) 0);
                return;
            }
        }
        if (special >= 0) {
            b.put((byte) 1);
            b.put((byte) special);
            return;
        }
        int rawExponent = (int) ((bits >>> 52) & 0x7FF);
        long mantissa = bits & ((1L << 52) - 1);
        int exponent;
        if (rawExponent == 0) {
            exponent = -1074;
        } else {
            mantissa |= 1L << 52;
            exponent = rawExponent - 1075;
        }
        int shift = Long.numberOfTrailingZeros(mantissa);
        mantissa >>>= shift;
        exponent += shift;

        int exponentLength = (exponent >= -128 && exponent <= 127) ? 1 : 2;
        int mantissaLength = (64 - Long.numberOfLeadingZeros(mantissa) + 7) / 8;
        encodeLength(b, 1 + exponentLength + mantissaLength);
        b.put((byte) (0x80 | (value < 0 ? 0x40 : 0) | (exponentLength - 1)));
        for (int i = exponentLength - 1; i >= 0; i--) {
            b.put((byte) (exponent >> (8 * i)));
        }
        for (int i = mantissaLength - 1; i >= 0; i--) {
            b.put((byte) (mantissa >>> (8 * i)));
        }
        if (ra != null && ra.checkTraceLevel(Level.FINEST)) {
            ra.traceFinest("DtpXatmi", "encodeReal", "REAL " + value + " = " + mantissa + " * 2^" + exponent);
        }
    }

    /**
     * Reads the length and contents of a BER REAL: the binary form in base 2, 8 or 16 with
     * any scale factor, the decimal forms, or a special value.
     *
     * @throws ResourceAdapterInternalException REAL_ENCODING_ERR, MANTISSA_ZERO_ERR,
     *  MANTISSA_LONG_ERR, or DECODE_LENGTH_G2200_ERR / DECODE_LENGTH_L2200_ERR when the value
     *  is too large or too small for a double.
     */
    public static double getReal(XatmiByteBuffer buf) throws ResourceAdapterInternalException {
        ByteBuffer b = buf.getBuf();
        int length = getLength(b);
        if (length < 0 || length > b.remaining()) {
            throw encodingError("REAL_ENCODING_ERR");
        }
        if (length == 0) {
            return 0.0;
        }
        int end = b.position() + length;
        int first = b.get() & 0xFF;
        try {
            if ((first & 0x80) == 0) {
                return getSpecialOrDecimalReal(b, first, length - 1);
            }
            int baseBits = (first >> 4) & 0x03;
            if (baseBits == 3) {
                throw encodingError("REAL_ENCODING_ERR");
            }
            int exponentLength = (first & 0x03) + 1;
            if (exponentLength == 4) {
                exponentLength = b.get() & 0xFF;
            }
            if (exponentLength < 1 || exponentLength > 4 || b.position() + exponentLength > end) {
                throw encodingError("REAL_ENCODING_ERR");
            }
            long exponent = b.get();
            for (int i = 1; i < exponentLength; i++) {
                exponent = (exponent << 8) | (b.get() & 0xFF);
            }
            int mantissaLength = end - b.position();
            if (mantissaLength == 0) {
                throw encodingError("MANTISSA_ZERO_ERR");
            }
            if (mantissaLength > 8) {
                throw encodingError("MANTISSA_LONG_ERR");
            }
            long mantissa = 0;
            for (int i = 0; i < mantissaLength; i++) {
                mantissa = (mantissa << 8) | (b.get() & 0xFF);
            }
            // mantissa * 2^scale * base^exponent, with base 2, 8 or 16
            long power = exponent * (baseBits == 0 ? 1 : baseBits + 2) + ((first >> 2) & 0x03);
            double unsignedMantissa = (mantissa >>> 1) * 2.0 + (mantissa & 1);
            double value = Math.scalb(unsignedMantissa, (int) Math.max(-4000, Math.min(4000, power)));
            if (Double.isInfinite(value)) {
                throw encodingError("DECODE_LENGTH_G2200_ERR");
            }
            if (value == 0.0 && mantissa != 0) {
                throw encodingError("DECODE_LENGTH_L2200_ERR");
            }
            return ((first & 0x40) != 0) ? -value : value;
        } finally {
            b.position(end);
        }
    }

    private static double getSpecialOrDecimalReal(ByteBuffer b, int first, int rest) throws ResourceAdapterInternalException {
        if ((first & 0x40) != 0) {
            if (rest != 0) {
                throw encodingError("REAL_ENCODING_ERR");
            }
            switch (first) {
                case 0x40: return Double.POSITIVE_INFINITY;
                case 0x41: return Double.NEGATIVE_INFINITY;
                case 0x42: return Double.NaN;
                case 0x43: return -0.0;
                default: throw encodingError("REAL_ENCODING_ERR");
            }
        }
        // ISO 6093 NR1, NR2 or NR3 characters
        if (first < 1 || first > 3) {
            throw encodingError("REAL_ENCODING_ERR");
        }
        byte[] digits = new byte[rest];
        b.get(digits);
        try {
            return Double.parseDouble(new String(digits, StandardCharsets.US_ASCII).trim().replace(',', '.'));
        } catch (NumberFormatException nfe) {
            throw encodingError("REAL_ENCODING_ERR");
        }
    }

    // ---- NATIVE_MCP numbers ----

    /** Writes an integer as one MCP word (exponent zero), aligned in the native view. */
    public static void encodeMcpInteger(int value, XatmiByteBuffer buf) {
        long word = Math.abs((long) value);
        if (value < 0) {
            word |= MCP_MANTISSA_SIGN;
        }
        buf.putAligned(wordsToBytes(word));
    }

    /** Reads one aligned MCP word and returns its value rounded to an int. */
    public static int decodeMcpInteger(XatmiByteBuffer buf) {
        byte[] word = new byte[MCP_WORD_LENGTH];
        buf.getAligned(word);
        return (int) Math.round(fromMcpSingle(bytesToWord(word, 0)));
    }

    /** Returns a double as a two-word MCP double-precision real. */
    public static byte[] encodeMcpDouble(double value) {
        double magnitude = Math.abs(value);
        if (magnitude == 0.0 || Double.isNaN(value)) {
            return new byte[2 * MCP_WORD_LENGTH];
        }
        long high;
        long low = 0;
        int exponent = 0;
        if (magnitude < (1L << 39) && magnitude == Math.rint(magnitude)) {
            high = (long) magnitude;
        } else {
            if (Double.isInfinite(magnitude)) {
                magnitude = Double.MAX_VALUE;
            }
            exponent = Math.floorDiv(binaryExponent(magnitude) - 36, 3);
            double scaled = Math.scalb(magnitude, -3 * exponent);
            high = (long) scaled;
            low = Math.round(Math.scalb(scaled - high, 39));
        }
        long first = high | ((long) (Math.abs(exponent) & 0x3F) << 39);
        if (value < 0) {
            first |= MCP_MANTISSA_SIGN;
        }
        if (exponent < 0) {
            first |= MCP_EXPONENT_SIGN;
        }
        long second = low | ((long) ((Math.abs(exponent) >>> 6) & 0x1FF) << 39);
        return wordsToBytes(first, second);
    }

    /** Reads an aligned two-word MCP double-precision real. */
    public static double decodeMcpDouble(XatmiByteBuffer buf) {
        byte[] words = new byte[2 * MCP_WORD_LENGTH];
        buf.getAligned(words);
        long first = bytesToWord(words, 0);
        long second = bytesToWord(words, MCP_WORD_LENGTH);
        int exponent = (int) ((((second >>> 39) & 0x1FF) << 6) | ((first >>> 39) & 0x3F));
        if ((first & MCP_EXPONENT_SIGN) != 0) {
            exponent = -exponent;
        }
        double value = Math.scalb((double) (first & MCP_MANTISSA_MASK), 3 * exponent)
            + Math.scalb((double) (second & MCP_MANTISSA_MASK), 3 * exponent - 39);
        return ((first & MCP_MANTISSA_SIGN) != 0) ? -value : value;
    }

    /** Returns a float as a one-word MCP single-precision real. */
    public static byte[] encodeMcpFloat(float value) {
        return wordsToBytes(toMcpSingle(value));
    }

    /** Reads an aligned one-word MCP single-precision real. */
    public static float decodeMcpFloat(XatmiByteBuffer buf) {
        byte[] word = new byte[MCP_WORD_LENGTH];
        buf.getAligned(word);
        return (float) fromMcpSingle(bytesToWord(word, 0));
    }

    private static long toMcpSingle(double value) {
        double magnitude = Math.abs(value);
        if (magnitude == 0.0 || Double.isNaN(value)) {
            return 0L;
        }
        long mantissa;
        int exponent = 0;
        if (magnitude < (1L << 39) && magnitude == Math.rint(magnitude)) {
            mantissa = (long) magnitude;
        } else {
            exponent = Math.floorDiv(binaryExponent(Math.min(magnitude, Double.MAX_VALUE)) - 36, 3);
            mantissa = Math.round(Math.scalb(magnitude, -3 * exponent));
            if (mantissa > MCP_MANTISSA_MASK) {
                exponent++;
                mantissa = Math.round(Math.scalb(magnitude, -3 * exponent));
            }
            if (exponent > 63) {
                exponent = 63;
                mantissa = MCP_MANTISSA_MASK;
            } else if (exponent < -63) {
                exponent = -63;
                mantissa = Math.round(Math.scalb(magnitude, 3 * 63));
            }
        }
        long word = mantissa | ((long) Math.abs(exponent) << 39);
        if (value < 0) {
            word |= MCP_MANTISSA_SIGN;
        }
        if (exponent < 0) {
            word |= MCP_EXPONENT_SIGN;
        }
        return word;
    }

    private static double fromMcpSingle(long word) {
        int exponent = (int) ((word >>> 39) & 0x3F);
        if ((word & MCP_EXPONENT_SIGN) != 0) {
            exponent = -exponent;
        }
        double value = Math.scalb((double) (word & MCP_MANTISSA_MASK), 3 * exponent);
        return ((word & MCP_MANTISSA_SIGN) != 0) ? -value : value;
    }

    /** The power of two of the highest bit of a positive finite value, subnormals included. */
    private static int binaryExponent(double magnitude) {
        if (magnitude < Double.MIN_NORMAL) {
            return Math.getExponent(Math.scalb(magnitude, 64)) - 64;
        }
        return Math.getExponent(magnitude);
    }

    private static byte[] wordsToBytes(long... words) {
        byte[] bytes = new byte[words.length * MCP_WORD_LENGTH];
        for (int w = 0; w < words.length; w++) {
            for (int i = 0; i < MCP_WORD_LENGTH; i++) {
                bytes[w * MCP_WORD_LENGTH + i] = (byte) (words[w] >>> (8 * (MCP_WORD_LENGTH - 1 - i)));
            }
        }
        return bytes;
    }

    private static long bytesToWord(byte[] bytes, int offset) {
        long word = 0;
        for (int i = 0; i < MCP_WORD_LENGTH; i++) {
            word = (word << 8) | (bytes[offset + i] & 0xFF);
        }
        return word;
    }

    private static ResourceAdapterInternalException encodingError(String key) {
        return new ResourceAdapterInternalException(StringUtil.getMessage(key), key);
    }
}
