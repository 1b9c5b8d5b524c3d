/*
 * Encodes a field's numeric value into packed decimal bytes, and decodes such bytes back into a
 * Java object of the class requested for the field, using the field's digit counts, precision,
 * signedness and sign position. toByteArray checks the adapter and the value, calls convertToMCP
 * to build packedDecimal, and writes it to the XATMI buffer. insertToJava calls convertFromMCP,
 * which leaves the digit text in buffer and the sign in negative, then converts that text into
 * packedDecimalResult for getObjectValue. Each entry point stores the adapter in ra before any
 * trace call uses it.
 */
package com.fenrenix.dtp.xatmi;

import com.fenrenix.dtp.connector.DtpResourceAdapter;
import com.fenrenix.dtp.connector.DtpResourceWarning;
import com.fenrenix.dtp.connector.StringUtil;

import java.nio.ByteBuffer;

import javax.resource.ResourceException;
import javax.resource.spi.ResourceAdapterInternalException;

/**
 *  This class implements conversions between Java Numbers and MCP COBOL PACK-DEC numbers,
 *  with or without sign.  When converting from MCP to Java, the result is produced in the
 *  Java class type requested for the field.
 *
 *  Implement DtpData.
 */
public final class DtpMCPCobolPackedDecimal extends DtpData
{
    private final static int dataHandlerType = MCP_PACKED_DECIMAL_HANDLER;

    private final static String className = "DtpMCPCobolPackedDecimal";
    /**
     * Encoded bytes built by the last convertToMCP; every byte is zeroed before nibbles are ORed
     * in.
     */
    private byte[] packedDecimal;
    /**
     * Java object decoded by the last insertToJava; null until then.
     */
    private Object packedDecimalResult;
    private int packedDecimalLen;
    /**
     * Digit text built by convertFromMCP, one character per digit nibble, with no sign.
     */
    private StringBuffer buffer;
    private Object dataItem;
    private int dataItemType;
    private int javaClassType;
    private DtpMCPCobolNumericField field;
    /**
     * Set by convertFromMCP when the sign nibble is 0xD; it is passed to the string conversion
     * separately because the digit text stays unsigned.
     */
    private boolean negative;

    /**
     * dataItem is the value to encode and dataItemType its class code; javaClassType selects the
     * class produced when decoding.
     */
    DtpMCPCobolPackedDecimal(DtpMCPCobolNumericField field, Object dataItem, int dataItemType, int javaClassType)
    {
        super(dataHandlerType);
        this.field = field;
        this.dataItemType = dataItemType;
        this.dataItem = dataItem;
        this.javaClassType = javaClassType;
    }

    // Set nibbles in the packedDecimal byte[] to represent the dataItem value.
    // Packed decimal form is one nibble per digit, with a 4 bit sign at the start or end
    // for signed fields (0xC positive, 0xD negative).

    private void convertToMCP() throws ResourceException, ResourceAdapterInternalException
    {
        // The sign nibble starts as 12 (positive) and changes to 13 only when the converted string
        // begins with a minus.
        byte sign=12;
        String theObject=null;
        boolean signLeading=field.isSignLeading();
        boolean signed=field.isSigned();
        int nibbleIndex=0;
        int digitsRight=field.getDigitsRight();
        int digitsLeft=field.getDigitsLeft();

        // The string form drives the encoding: after any minus is removed, each remaining
        // character is written as one nibble, so its length is checked against the field's digit
        // count.
        theObject = DtpDataUtilities.convertNumberToString(dataItem, dataItemType, digitsRight,
                                                      "DtpMCPCobolPackedDecimal.convertToMCP", (field.getFieldName()));

        // Strip a leading minus sign; unsigned fields cannot hold negative values
        if (theObject.length() > 1 && theObject.charAt(0) == '-')
        {
            // An unsigned field has no nibble for a sign, so a negative value is rejected rather
            // than encoded as its magnitude.
            if (!signed)
            {
                String message = StringUtil.getMessage("NEGATIVE_NOT_SUPPORTED", theObject, field.getFieldName());
                throw new ResourceAdapterInternalException(message, "NEGATIVE_NOT_SUPPORTED");
            }
            sign=13;
            theObject=theObject.substring(1);
        }

        int digitsInField = digitsLeft + digitsRight;
        int digitsInDataItem=theObject.length();

        // Too many characters cannot fit; for example, 6 characters in a field with 4 left and 1
        // right digits raise NUMERIC_OVERFLOW before any bytes are allocated.
        if (digitsInDataItem > digitsInField)
        {
            String message = DtpDataUtilities.logNumericOverflow("DtpMCPCobolPackedDecimal.convertToMCP", dataItem, field.getFieldName());
            throw new ResourceAdapterInternalException(message, "NUMERIC_OVERFLOW");
        }

        // One nibble per digit plus one for a sign, rounded up to whole bytes: 5 signed digits
        // give (5+2)/2 = 3 bytes, 5 unsigned digits give (5+1)/2 = 3 bytes with a spare nibble,
        // and 4 unsigned digits give 2 bytes.
        packedDecimalLen = (digitsInField + (signed ? 2 : 1)) / 2;
        packedDecimal = new byte[packedDecimalLen];

        // setNibble ORs into the existing bits, so every byte must start at zero; skipped
        // leading-zero nibbles and any spare nibble rely on this.
        for (int i=0; i < packedDecimalLen; i++)
            packedDecimal[i]=0;

        // Digits are right-aligned in the field's digit positions, so a short value is padded on
        // the left with zero nibbles.
        int numLeadingZeroes=digitsInField-digitsInDataItem;
        if (signed && signLeading)
            setNibble(packedDecimal, nibbleIndex++, sign);

        // Example: -123 in a signed trailing-sign field of 5 digits gives nibbles 0,0,1,2,3,D,
        // that is, bytes 0x00 0x12 0x3D.
        nibbleIndex += numLeadingZeroes;    // skip leading zeroes

        // Each character is cast to a byte, and setNibble keeps only its low four bits; for ASCII
        // '0' to '9' (0x30 to 0x39), those bits equal the digit value.
        for (int charIndex=0; charIndex < digitsInDataItem; charIndex++)
            setNibble(packedDecimal, nibbleIndex++, (byte) theObject.charAt(charIndex));

        // A trailing sign follows the last digit; with an even digit count the final nibble stays
        // zero, so 4 digits put D in nibble 4 and 0 in nibble 5.
        if (!signLeading && signed)
            setNibble(packedDecimal, nibbleIndex++, sign);
    }

    /**
     * Even nibble indexes fill the high half of a byte and odd ones the low half; the value is
     * masked to four bits and ORed in, so a nibble must not be written twice.
     */
    private static void setNibble(byte []byteArray, int nibbleIndex, byte value)
    {
        int byteIndex=nibbleIndex / 2;
        if ((nibbleIndex % 2) == 0)
            byteArray[byteIndex]|=(value << 4) & 0xf0;
        else
            byteArray[byteIndex]|=value & 0x0f;
    }

    /**
     * Reads (precision + 1) / 2 bytes from buf and walks their nibbles: an optional leading sign,
     * digit pairs from whole bytes, then a final byte that may hold a digit, a trailing sign, or
     * both.
     */
    private void convertFromMCP(com.fenrenix.dtp.xatmi.XatmiByteBuffer buf) throws ResourceAdapterInternalException
    {
        // convert number of bytes to convert to
        int bytesToConvert = (field.getPrecision() + 1) / 2;
        byte data[] = new byte[bytesToConvert];

        buf.get(data);

        boolean signed = field.isSigned();
        // Unsigned fields count as sign-leading, so the final byte takes the plain digit branch;
        // the leading-sign step below still requires signed.
        boolean signLeading = field.isSignLeading() || !signed;


        buffer=new StringBuffer();
        negative=false;

        // setup for loop
        int offset = 0;

        if (signLeading & signed)
        {
            // The sign is the high nibble of the first byte, and only 0xD counts as negative; the
            // low nibble of that byte is already the first digit.
            negative = ((byte)(data[0] & 0xf0) == (byte)0xd0);
            buffer.append(data[0] & 0xf);
            ++offset;
        }

        int dataLength = bytesToConvert;
        int precision = field.getPrecision();
        // The last byte is kept out of the two-digit loop when it carries a trailing sign or when
        // an odd precision leaves it half used.
        if (( !signLeading && signed ) || (precision % 2) > 0 )
        {
            --dataLength;
        }

        for( ; offset < dataLength; ++offset )
        {
            buffer.append((data[offset] >> 4) & 0xf);
            buffer.append(data[offset] & 0xf);
        }

        if ( offset < bytesToConvert )
        {
            if (signed && !signLeading)
            {
                // With an even precision, the trailing sign is the low nibble and the high nibble
                // is a digit; with an odd one, the high nibble is the sign. Example: precision 6
                // and bytes 0x12 0x34 0x5D give the digit text 12345 with negative true.
                if ( ((precision - 1) % 2) > 0 )
                {
                    negative = ((data[offset] & 0xf) == 0xd);
                    buffer.append((data[offset] >> 4) & 0xf);
                }
                else
                {
                    negative = ((data[offset] & 0xf0) == 0xd0);
                }
            }
            else
            {
                // Example: an unsigned field of precision 5 reads 3 bytes, the loop takes four
                // digits from the first two, and this step adds the high nibble of the third,
                // ignoring its low nibble.
                buffer.append((data[offset] >> 4) & 0xf);
            }
            ++offset;
        }

        // Records the number of bytes consumed, which ends up equal to bytesToConvert.
        packedDecimalLen = offset;
    }

    /**
     *
     * @param buf
     * @param ra
     * @param viewType
     * @param mcpConverter
     * @param warnings
     * @param bufferTrace
     * @throws ResourceException
     * @throws ResourceAdapterInternalException
     */
    @Override
    public void toByteArray(com.fenrenix.dtp.xatmi.XatmiByteBuffer buf, DtpResourceAdapter ra, String viewType, DtpCharacterConverter mcpConverter,
                            DtpResourceWarning warnings, boolean bufferTrace)
    throws ResourceException, ResourceAdapterInternalException
    {
        // The adapter is stored for later trace and conversion calls; without it, nothing is
        // encoded.
        if (ra == null)
            throw new ResourceAdapterInternalException("RA is required at run-time, not found");
        else
            this.ra = ra;
        ra.traceFiner(className, "toByteArray", "Entering method toByteArray");


        // Ensure dataItem is non-null before calling convertToMCP

        if (dataItem == null)
        {
            // A null value cannot be encoded, so the call fails with NUMERIC_VALUE_INCORRECT
            // before anything is written to buf.
            String message = DtpDataUtilities.logNullDataError("DtpMCPCobolPackeDecimal.toByteArray",
                                                               this.getField().getFieldName());
            throw new ResourceException(message, "NUMERIC_VALUE_INCORRECT");
        }

        if (bufferTrace ||  ra.getBufferTrace_boolean())
            ra.traceBuffer(className, "toByteArray", bufferTrace,
                           "TRACE BUFFER - data to be converted is " +
                           DtpDataUtilities.dtpFieldPropertiesToString(field) +
                           "Data Value: " + StringUtil.dumpValue(dataItem));

        // Must run before the put below, because it allocates and fills packedDecimal for the
        // current dataItem.
        convertToMCP();

        // store encoded field data in xatmi buffer
        buf.put(packedDecimal);

        if (bufferTrace ||  ra.getBufferTrace_boolean())
            ra.traceBuffer(className, "toByteArray", bufferTrace,
                           "TRACE BUFFER - Packed Decimal value after conversion is " +
                           StringUtil.dumpBytesToString(packedDecimal));
    }

    @Override
    public void toByteArray(java.nio.ByteBuffer buf, DtpResourceAdapter ra, DtpResourceWarning warnings, boolean bufferTrace)
    throws ResourceException
    {
    }

    /**
     *
     * @param buf
     * @param ra
     * @param viewType
     * @param mcpConverter
     * @param warnings
     * @param bufferTrace
     * @throws ResourceAdapterInternalException
     */
    @Override
    public void insertToJava(com.fenrenix.dtp.xatmi.XatmiByteBuffer buf, DtpResourceAdapter ra, String viewType,
                             DtpCharacterConverter mcpConverter, DtpResourceWarning warnings, boolean bufferTrace)
    throws ResourceAdapterInternalException
    {
        if (ra == null)
            throw new ResourceAdapterInternalException("RA is required at run-time, not found");
        else
            this.ra = ra;
        ra.traceFiner(className, "insertToJava", " Entering insertToJava for Packed Decimal");

        // gets the raw buffer and converts it to a string representation of the
        // numeric data
        convertFromMCP(buf);

        try
        {
            // Only a BigDecimal result receives the implied decimal places; other classes are
            // built from the digit text with a shift of zero.
            int shift=0;
            // only this result class type applies the implied decimal places
            if (javaClassType == DtpDataConstants.JAVA_BIG_DECIMAL)
                shift=field.getDigitsRight();

            // The digit text has no sign, so negative is passed separately to produce a negative
            // result.
            packedDecimalResult= DtpDataUtilities.convertString(buffer.toString(), javaClassType,shift, negative, ra);
        }
        catch (ResourceAdapterInternalException raie)
        {
            // A conversion failure is logged with the digit text and the requested class, then
            // rethrown as UNABLE_TO_CONVERT.
            String message = DtpDataUtilities.logDataConversionError("DtpMCPCobolPackedDecimal.insert",
                                                                     buffer.toString(),
                                                                     DtpDataUtilities.getJavaClassType(javaClassType),
                                                                     javaClassType, field.getFieldName());
            throw new ResourceAdapterInternalException(message, "UNABLE_TO_CONVERT");
        }

        if (bufferTrace ||  ra.getBufferTrace_boolean())
            ra.traceBuffer(className, "insertToJava", bufferTrace,
                           "TRACE BUFFER - Data received from peer for" +
                           DtpDataUtilities.dtpFieldPropertiesToString(field) +
                           "Value Received: " + StringUtil.dumpValue(packedDecimalResult));

        ra.traceFiner(className, "insertToJava", "exiting DtpMCPCobolPackedDecimal insertToJava");
    }

    @Override
    public void insertToJava(java.nio.ByteBuffer buf, DtpResourceAdapter ra, String viewType, DtpResourceWarning warnings, boolean bufferTrace)
    throws ResourceAdapterInternalException
    {
    }


    /**
     *  Returns the value converted from the MCP data.
     **/
    @Override
    public Object getObjectValue()
    {
        // Null until insertToJava has decoded a value.
        return packedDecimalResult;
    }

    private int getShiftValue()
    {
        return field.getDigitsRight();
    }

    /**
     *
     * @param value
     */
    @Override
    public void setObjectValue(Object value)
    {
        // The value is encoded by the next toByteArray call; it does not change the decoded result
        // returned by getObjectValue.
        dataItem = value;
    }

    /*
    * This method returns the actual field object containing all format information for the
    * current field to be converted.
    */
    @Override
    public DtpField getField()
    {
        return field;
    }

    @Override
    protected int getDataItemClassType()
    {
        return dataItemType;
    }

    @Override
    protected void setDataItemClassType(int dataItemClassType)
    {
        this.dataItemType = dataItemClassType;
    }
}
