/*
 * Converts one alphanumeric field value between a Java String, Character or Character[] and the
 * bytes of a record field, in both directions. Sending starts in a toByteArray overload. It
 * substitutes a string of spaces for a null value when the field allows it, then writes the value
 * in one of three ways. When the adapter's encoding type is 1, convertToMCP builds fixed-width
 * bytes through a character converter. Otherwise a convertToDtp overload writes either a header
 * byte, an encoded length and the bytes into an XatmiByteBuffer, or zero-filled bytes into a plain
 * ByteBuffer. Receiving starts in insertToJava, which has a convertFrom method leave decoded text
 * in byteArrayReceived, optionally trims it, and converts it to the field's Java class type in
 * byteArrayResult, which getObjectValue returns. Each entry point stores the resource adapter in
 * the inherited ra field before any conversion runs, because the helpers log and trace through
 * that field rather than a parameter.
 */
package com.fenrenix.dtp.xatmi;

import com.fenrenix.dtp.connector.DtpResourceAdapter;
import com.fenrenix.dtp.connector.DtpResourceWarning;
import com.fenrenix.dtp.connector.StringUtil;

import java.nio.ByteBuffer;

import javax.resource.ResourceException;
import javax.resource.spi.ResourceAdapterInternalException;

/**
 * Each instance keeps working state between calls: byteArray holds the last encoded bytes, and
 * byteArrayReceived and byteArrayResult hold the last decoded values. Each conversion overwrites
 * them, so values read after a call belong to that call.
 */
public final class DtpString extends DtpData implements DtpDataConstants {


    // -------------------------------------------------
    // Static members
    // -------------------------------------------------
    private static final int dataHandlerType = STRING_HANDLER;
    /**
     * Passed as the class argument to the trace and log calls so their output names this handler.
     */
    private static final String className = "DtpString";

    // -------------------------------------------------
    // Member variables
    // -------------------------------------------------
    private byte[] byteArray;
    /**
     * Java value to be encoded. The constructor or setObjectValue sets it, and both toByteArray
     * overloads read it, where null triggers the white-space-when-null rule.
     */
    private Object dataItem;
    /**
     * Decoded Java value left by insertToJava and returned by getObjectValue. It is null when the
     * decode produced null or when a Character field trims to zero length.
     */
    private Object byteArrayResult;
    /**
     * Text produced by a convertFrom method, before optional trimming and conversion to the
     * javaClassType.
     */
    private String byteArrayReceived;
    /**
     * Only stored and returned through the data item class type accessors; none of the conversions
     * here read it.
     */
    private int dataItemType;
    /**
     * Target Java type code. It is passed to DtpDataUtilities.convertString on receive, and
     * together with DTP_CHAR it selects the Character/Character[] path and the minOccurs width in
     * the ByteBuffer methods.
     */
    private int javaClassType;
    /**
     * Field metadata consulted by each conversion: precision, field size, occurs counts, DTP data
     * type, justification, and the truncation, trim and white-space-when-null options.
     */
    private DtpAlphaNumericField field;

    // -------------------------------------------------
    // Constructors
    // -------------------------------------------------
    /**
     * Constructor for an DtpString Object.
    */
    DtpString(DtpAlphaNumericField field, Object dataItem, int dataItemType, int javaClassType){
        // Registers this handler with DtpData as STRING_HANDLER; the remaining arguments are
        // stored without any checks.
        super(dataHandlerType);
        this.field = field;
        this.dataItem = dataItem;
        this.dataItemType = dataItemType;
        this.javaClassType = javaClassType;
    }

    /**
     * convert data item to native ASCS/EBCDIC data
    */
    protected void convertToMCP(Object dataItem, DtpCharacterConverter mcpConverter,
                                    DtpResourceWarning warnings)
		throws ResourceAdapterInternalException, ResourceException {

        final String method = "convertToMCP";
        // Fails with INVALID_CHAR_CONVERTER before any work if no converter was supplied, since
        // both the pad byte and the byte translation below need it.
        verifyConverter(mcpConverter);
        ra.traceFinest(className, method, "Entered " + method +" mcpConverter = " + mcpConverter);
        int dtpDataType = field.getDTPDataType();
        int fieldPrecision = field.getPrecision();
        int occurs = field.getMinOccurs();

        // special case for an alphanumeric field with occurs > 1
        if (dtpDataType == DTP_CHAR && occurs > 1) {
            // A DTP_CHAR field with minOccurs above 1 is handled as one character string whose
            // width is the occurs count, so minOccurs 5 gives a 5-byte field whatever the
            // precision says.
            fieldPrecision = occurs;
            occurs = 1;
        }

        // Converter-specific white-space byte. It is always used for left padding, and also for
        // right padding except in the ASCIIZ case, where zero bytes are used instead.
        byte leftPadByte = getWhiteSpaceChar(mcpConverter, warnings);
        byte rightPadByte;

        int maxCharsToSend;
        // ASCIIZ (DTP_STRING) sends at most precision - 1 characters and pads with zero bytes. For
        // example, precision 10 allows 9 characters, and index 9 is never written, so it stays the
        // terminator.
        if (dtpDataType == DTP_STRING) {
            // ASCIIZ - leave room for the terminating null
            maxCharsToSend = fieldPrecision - 1;
            rightPadByte = 0;
        } else {
            // Fixed-width types fill every byte of the field with data or white space, so no
            // terminator slot is reserved.
            maxCharsToSend = fieldPrecision;
            rightPadByte = leftPadByte;
        }

        // The next several if statements actually massage the incoming object to a string that can be converted to bytes
        String stringRepresentation;
        if (dataItem instanceof String) { // this handles the case where Java passed a String
            stringRepresentation = (String)dataItem;
        } else if (dataItem instanceof Character) {
            stringRepresentation = dataItem.toString();
        } else if (dataItem instanceof Character[]) { // this handles a Character[]
            Character[] characterArray = (Character[])dataItem;
            char[] charbuf = new char[characterArray.length];
            for (int i = 0; i < characterArray.length; i++) {
                charbuf[i] = characterArray[i].charValue();
            }
            stringRepresentation = new String(charbuf);
        } else {
            // Any other type, such as an Integer or a primitive char[], is rejected with
            // GEN_THROWING_EX before anything is translated.
            ra.logInfo(className, method, "Data to be converted is invalid");
            throw new ResourceException("Data to be converted is invalid", "GEN_THROWING_EX");
        }

        // At this point we have converted the data into a String object, we now have to convert it to a byte[] buffer using the MCP converter
        byte tempArray[] = mcpConverter.translateFromUnicode(stringRepresentation);

        // Fresh array of exactly the field width. Java zero-initialises it, so any position the
        // code below does not write stays 0.
        byteArray = new byte[fieldPrecision];
        // For DTP_STRING the writes below stop at maxCharsToSend, so this last byte stays the
        // terminator. For fixed types it is always overwritten by data or padding.
        byteArray[fieldPrecision -1] = 0;
        
        // Do we have more chars than will actually fit into the destination field?
        if (tempArray.length > maxCharsToSend) {
            // Yes, we have to truncate or throw an overflow error
            if (field.isTruncationAllowed()) {
                // truncChars bounds the substrings used in the messages by the string's own
                // length. The comparison that triggered truncation counts converted bytes, which
                // need not equal the character count.
                int truncChars = Math.min(maxCharsToSend, stringRepresentation.length());
                String defaultMsg = "AlphaNumeric Data Truncated: " + className + "." + method + " - original data = " +
                    stringRepresentation + ", truncated data = " + 
                    stringRepresentation.substring(0, truncChars);
                // With a warnings collector, the truncation is recorded as a DATA_TRUNCATED
                // warning that also carries the kept length. Without one it is only logged and the
                // conversion continues.
                if (warnings != null)
                    warnings.addWarning("DATA_TRUNCATED", 
                                new Object[] {stringRepresentation, 
                                              stringRepresentation.substring(0, truncChars),
                                              new Integer(maxCharsToSend), 
                                              new Integer(stringRepresentation.length() - maxCharsToSend),
                                              field.getFieldName()}, defaultMsg);
                else
                    ra.logInfo(className, method, "DATA_TRUNCATED",
                                                new Object[] {stringRepresentation, 
                                              stringRepresentation.substring(0, truncChars),
                                              new Integer(stringRepresentation.length() - maxCharsToSend),
                                              field.getFieldName()});
                // Verify the justification setting so that we can truncate left or right appropriately
                if (field.getFieldJustification() == LEFT_JUSTIFICATION)
                    System.arraycopy(tempArray, 0, byteArray, 0, maxCharsToSend);
                else {
                    // Right justification keeps the tail of the converted bytes. For a fixed field
                    // of precision 4 and bytes "ABCDEF", right justification sends "CDEF", while
                    // left justification sends "ABCD".
                    System.arraycopy(tempArray, tempArray.length - maxCharsToSend, byteArray, 0, maxCharsToSend);
                }
            } else {
                // Throw an exception since we don't allow string truncation
                String errorMsg = StringUtil.getMessage("DATA_OVERFLOW",
                        stringRepresentation, Integer.toString(stringRepresentation.length()), Integer.toString(maxCharsToSend), field.getFieldName());
                // Without truncation permission, an oversize value aborts the conversion with
                // DATA_OVERFLOW before toByteArray writes anything to the caller's buffer.
                throw new ResourceException(errorMsg, "DATA_OVERFLOW");
            }
        } else {
            // No, the data will fit as is (maybe requires padding)
            if (field.getFieldJustification() == LEFT_JUSTIFICATION) {
                // Left justified: pad the right of the data up to the maximum length
                for (int i=tempArray.length; i < maxCharsToSend; i++) {
                    // Padding only reaches maxCharsToSend. Precision 6 with "AB" gives A, B and
                    // four white-space bytes for a fixed field, or A, B and four zero bytes for
                    // ASCIIZ.
                    byteArray[i] = rightPadByte;
                }
                System.arraycopy(tempArray, 0, byteArray, 0, tempArray.length);
            } else { // Right Justified
                // For a fixed field of precision 6 and "AB", padAmount is 4 and the data lands at
                // indexes 4 and 5. For ASCIIZ, padAmount is 3, the data sits at 3 and 4, and index
                // 5 stays the terminator.
                int padAmount = maxCharsToSend - tempArray.length;
                // pad space to left
                for (int i=0; i < padAmount; i++) {
                    byteArray[i] = leftPadByte;
                }
                System.arraycopy(tempArray, 0, byteArray, padAmount, tempArray.length);
            }
        }
        ra.traceFinest(className, method, "Exiting " + method);
    }

    /**
     * convert data item to non-native ASCS/EBCDIC data
    */
    protected void convertToDtp(Object dataItem, XatmiByteBuffer buf, String viewType, 
                                    DtpResourceWarning warnings)
		throws ResourceAdapterInternalException, ResourceException {

        final String method = "convertToDtp:";
        int fieldPrecision = field.getPrecision();
        int fieldDTPDataType = field.getDTPDataType();

        ra.traceFinest(className, method, "Entered convertToDtp");

        int byteArrayLength;

        // Only a String is checked against the precision and padded here. Character and
        // Character[] values go out at their natural byte length, with the length recorded in the
        // encoding below.
        if (dataItem instanceof String) { // this handles the case where Java passed a String
            try {
                // getBytes uses the platform default charset, so the length compared below is in
                // bytes of that charset, not in characters.
                byteArray = dataItem.toString().getBytes();
            }
            catch (Exception e) {
                ra.logInfo(className, "convertToDtp", "toString exception found " + e.getMessage());
                e.printStackTrace();
                throw new ResourceException(e.getMessage(),"GEN_THROWING_EX");
            }

            byteArrayLength = byteArray.length;
            // Check whether the data must be truncated or overflows the field
            if (byteArrayLength > fieldPrecision) {
                // Same truncation rule as convertToMCP, but the limit is the full precision
                // because no terminator slot is reserved in this encoding.
                if (field.isTruncationAllowed()) {
                    int truncChars = Math.min(fieldPrecision, dataItem.toString().length());
                    String defaultMsg = "AlphaNumeric Data Truncated: DtpString.convertToDtp - original data = " +
                        dataItem + ", truncated data = " + dataItem.toString().substring(0, truncChars);
                    if (warnings != null) {
                        warnings.addWarning("DATA_TRUNCATED", new Object[] {dataItem, dataItem.toString().substring(0, truncChars),
                            new Integer(fieldPrecision), new Integer(dataItem.toString().length() - fieldPrecision),
                            field.getFieldName()}, defaultMsg);
                    } else {
                        ra.logInfo(className, "convertToDTP", "DATA_TRUNCATED", new Object[] {dataItem,
                            dataItem.toString().substring(0, truncChars), new Integer(dataItem.toString().length() - fieldPrecision),
                            field.getFieldName()});
                    }
                    // Right justification copies the last precision bytes into a new array. Left
                    // justification keeps the oversized array and relies on byteArrayLength to
                    // send only its head. With precision 4 and "ABCDEF", right gives "CDEF" and
                    // left gives "ABCD".
                    if (field.getFieldJustification() == RIGHT_JUSTIFICATION) {
                        byte[] tempArray = new byte[fieldPrecision];
                        System.arraycopy(byteArray, (byteArray.length - fieldPrecision), tempArray, 0, fieldPrecision);
                        byteArray = tempArray;
                    }
                    // The put below sends exactly byteArrayLength bytes, so this caps the output
                    // at the field precision.
                    byteArrayLength = fieldPrecision;
                } else {
                    String errorMsg = StringUtil.getMessage("DATA_OVERFLOW", dataItem,
                        Integer.toString(byteArrayLength), Integer.toString(fieldPrecision),
                        field.getFieldName());
                    // No truncation permission: the value is rejected with DATA_OVERFLOW,
                    // reporting the byte length against the precision.
                    throw new ResourceException(errorMsg, "DATA_OVERFLOW");
                }
            } else {
                // There are remaining array elements to fill (respecting justification)
                byte[] temp = byteArray;
                // A DTP_STRING value that fits is sent at its own length without padding, because
                // its length is encoded alongside it below.
                if (fieldDTPDataType == DTP_STRING) {
                    byteArrayLength = byteArray.length;
                } else {
                    byteArray = new byte[fieldPrecision];
                    // A literal ASCII space (32) is used because this path has no character
                    // converter.
                    byte whiteSpace = 32;
                    if (field.getFieldJustification() == LEFT_JUSTIFICATION) {
                        for (int i=temp.length; i < byteArray.length; i++) {
                            // pad space to right
                            byteArray[i] = whiteSpace;
                        }
                        System.arraycopy(temp, 0, byteArray, 0, temp.length);
                    } else { // Right Justified
                        // Precision 5 with "AB" gives padAmount 3, so right justification yields "
                        // AB" and left justification yields "AB   ".
                        int padAmount = byteArray.length - temp.length;
                        // pad space to left
                        for (int i=0; i < padAmount; i++) {
                            byteArray[i] = whiteSpace;
                        }
                        System.arraycopy(temp, 0, byteArray, padAmount, temp.length);
                    }
                    byteArrayLength = byteArray.length;
                }
            }
        }
		else if (dataItem instanceof Character) {
            try {
                byteArray = dataItem.toString().getBytes();
                byteArrayLength = byteArray.length;
            }
            catch (Exception e) {
                ra.logInfo(className, "convertToDtp", "toString exception found " + e.getMessage());
                e.printStackTrace();
                throw new ResourceException(e.getMessage(), "GEN_THROWING_EX");
            }
		}
        else if (dataItem instanceof Character[]) { // this handles a Character[]
            Character[] characterArray = (Character[])dataItem;
            char[] charbuf = new char[characterArray.length];
            for (int i = 0; i < characterArray.length; i++) {
                charbuf[i] = characterArray[i].charValue();
            }
            // The characters are joined into one String and encoded with the default charset. No
            // precision check or padding is applied.
            byteArray = new String(charbuf).getBytes();                        
            byteArrayLength = byteArray.length;
        } else {
            ra.logInfo(className, "convertToDtp", "Data to be converted is invalid");
            throw new ResourceException("Data to be converted is invalid", "GEN_THROWING_EX");
        }

        // byteArray now contains the bytes
        try {
            // The header byte is derived from the view type, DTP type, encoding type, max occurs
            // and the length actually sent. convertFromDtp computes its expected header from the
            // precision instead.
            byte byteArrayHeader = (byte)DtpXatmi.findEncodeCharType(viewType, field.getDTPDataType(),
                                        ra.getEncodingType_int(), field.getMaxOccurs(), byteArrayLength);
            // Write order is header byte, encoded length, then data bytes; convertFromDtp reads
            // the header first and then decodes the string that follows.
            buf.put(byteArrayHeader);
            DtpXatmi.encodeLength(buf, byteArrayLength);
            buf.put(byteArray, 0, byteArrayLength);
        } catch (Exception e){
            // Any failure while building the header or writing to buf is rethrown as
            // GEN_THROWING_EX with the original message.
            ra.logInfo(className, "convertToDtp", "putting byteArray exception found " + e.getMessage());
            e.printStackTrace();
            throw new ResourceException(e.getMessage(),"GEN_THROWING_EX");
        }
        ra.traceFinest(className, method, "Exiting convertToDtp");
    }

    /**
     * convert native ASCS/EBCDIC data to unicode
    */
    protected void convertFromMCP(XatmiByteBuffer buf, DtpCharacterConverter mcpConverter, 
                                    DtpResourceWarning warnings)
		throws ResourceAdapterInternalException, ResourceException {

        final String method = "convertFromMCP:";
        // The converter is needed for both the white-space byte and the Unicode translation, so a
        // null converter fails here first.
        verifyConverter(mcpConverter);

        ra.traceFinest(className, method, "Entered convertFromMCP");

        int dtpDataType = field.getDTPDataType();
        int precision = field.getPrecision();
        int occurs = field.getMinOccurs();

        // special case for an alphanumeric field with occurs > 1
        if (dtpDataType == DTP_CHAR && occurs > 1) {
            // Same DTP_CHAR occurs rule as convertToMCP, so both directions agree on the field
            // width.
            precision = occurs;
            occurs = 1;
        }

        // Reading is limited to what is left in buf, so a short message yields fewer bytes instead
        // of an exception.
        int remaining = buf.remaining();
        // take the smaller of the remaining buffer size and the field precision
        int byteArrayLength = Math.min(remaining, precision);
        
        // Check if we got less than expected data
        if (byteArrayLength < precision)  {
           String intro = "[DtpString.convertFromMCP]";             
           String defaultMsg = "Incomplete Data Received: " + intro + " - " + precision
                                + " bytes expected, " + byteArrayLength + " bytes received";
           // Short data is not treated as an error. A warning or log entry records the expected
           // and received counts, and decoding continues with the shorter bytes.
           Object[] params = new Object[] {"DtpString.convertFromMCP", new Integer(precision),
                        new Integer(byteArrayLength), field.getFieldName()};
           if (warnings != null)
               warnings.addWarning("INCOMPLETE_DATA_RECEIVED", 
                                        params, defaultMsg);
           else
               ra.logInfo(className, "convertFromMCP", "INCOMPLETE_DATA_RECEIVED", params);
        }

        byte[]	data = new byte[byteArrayLength];
        // Consumes exactly byteArrayLength bytes from buf.
        buf.get(data);

        // Counts bytes up to the first zero. For precision 6 holding "AB" followed by four zeros,
        // actualDataLength ends at 2.
        int actualDataLength = 0;
        
        // The data could have '\0' in the middle of it, what we really want is all the data up to but not including then
        while (actualDataLength < byteArrayLength && data[actualDataLength] != 0)
            actualDataLength++;

        // Since the data is fixed length (and we did not see a '\0' character)
        // We have to strip any trailing whitespace we placed in the buffer.
        if (actualDataLength == byteArrayLength) {
            // Trailing white-space bytes are stripped only when no zero byte was found. "AB"
            // followed by four converter spaces yields length 2, while leading padding from right
            // justification is kept.
            byte whiteSpace = getWhiteSpaceChar(mcpConverter, warnings);
            while (actualDataLength > 0 && data[actualDataLength - 1] == whiteSpace)
                actualDataLength--;
        }

        // Only the first actualDataLength bytes are translated, so the terminator, the bytes after
        // it, and any stripped padding never reach the Java string.
        byteArrayReceived = mcpConverter.translateToUnicode(data, actualDataLength);

        ra.traceFinest(className, method, "Exiting convertFromMCP");
    }

    /**
     * convert non-native ASCS/EBCDIC data to unicode
    */
    protected void convertFromDtp(XatmiByteBuffer buf, String viewType, DtpResourceWarning warnings)
		throws ResourceAdapterInternalException, ResourceException {

        final String method = "convertFromDtp:";
        ra.traceFinest(className, method, "Entered convertFromDtp");

        byte byteArrayHeader;
        int precision = field.getPrecision();

        //find the correct header for the incoming array.
        try {
            // The expected header is computed from the field precision. Any exception from that
            // lookup is wrapped as GEN_THROWING_EX.
            byteArrayHeader = (byte)DtpXatmi.findEncodeCharType(viewType, field.getDTPDataType(),
                                    ra.getEncodingType_int(), field.getMaxOccurs(), precision);
        } catch (Exception e) {
            ra.logInfo(className, "convertFromDtp", "exception found " + e.getMessage());
            e.printStackTrace();
            throw new ResourceException(e.getMessage(),"GEN_THROWING_EX");
        }

        // Consumes one header byte. If it differs from the expected value, both bytes are traced
        // in hex and UNABLE_TO_CONVERT is thrown before the data is read.
        byte header = buf.get();        
        if (header != byteArrayHeader) {
            ra.traceFine(className, "ConvertFromDtp", "Invalid header received " + 
              StringUtil.hexString(header) + " expecting " + StringUtil.hexString(byteArrayHeader));
            throw new ResourceAdapterInternalException("UNABLE_TO_CONVERT");
        }
        // Decodes the string that follows the header in buf; insertToJava trims and converts it
        // afterwards.
        String newData = DtpXatmi.getUnicodeString(buf);
        byteArrayReceived = newData;


       ra.traceFinest(className, "ConvertFromDtp", "Exiting convertFromDtp");

    }


    /**
     * ...because it's what the base class says to do ...
     * (see DtpData base class for more info)
     */
    @Override
    public void toByteArray(XatmiByteBuffer buf, DtpResourceAdapter ra, String viewType,
                            DtpCharacterConverter mcpConverter, DtpResourceWarning warnings,
                            boolean bufferTrace)
                throws ResourceException, ResourceAdapterInternalException {

        final String method = "toByteArray";

        boolean isNativeMCP = false;

        // The adapter is kept on the instance because the conversion helpers use the ra field
        // rather than a parameter, so it must be set before any of them runs.
        if (ra == null) {
            throw new ResourceAdapterInternalException("RA is required at run-time, not found");
        } else {
            this.ra = ra;
        }

        ra.traceFiner(className, method, "entering method " + method);

        // encoding type 1 is native MCP
        if (ra.getEncodingType_int() == 1) {
            isNativeMCP = true;
        }

        Object dataItemToConvert;

        // A null value is rejected with NULL_DATA_VALUE unless the field sends white space for
        // null.
        if (dataItem == null) {
            if (!field.isWhiteSpaceWhenNull()) {
                String errorMetadata = getField().getFieldName();
                String errorMsg = DtpDataUtilities.logNullDataError("DtpString.toByteArray",errorMetadata);
                throw new ResourceException(errorMsg, "NULL_DATA_VALUE");
            } else {
                // Precision 10 with DTP_STRING in native mode sends 9 spaces, matching
                // convertToMCP's 9-character limit. In any other mode, all 10 are used.
                int charsToSend = field.getPrecision();
                if (isNativeMCP && field.getDTPDataType() == DTP_STRING) {
                    // ASCIIZ - leave room for the terminating null
                    charsToSend--;
                }

                ra.logInfo(className, "toByteArray",
                           "SENDING_WHITE_SPACE",
                           new Object[] { new Integer(charsToSend), field.getFieldName() });

                char[] whiteSpace = new char[charsToSend];
                for (int i=0; i<charsToSend; i++) {
                    whiteSpace[i] = ' ';
                }
                dataItemToConvert = new String(whiteSpace);
            }
        } else {
            dataItemToConvert = dataItem;
        }

        // This trace runs after null substitution, so it shows the spaces that will actually be
        // converted.
        if (bufferTrace || ra.getBufferTrace_boolean()) {
            String traceStr = "TRACE BUFFER - Data to be converted: " + 
                DtpDataUtilities.dtpFieldPropertiesToString(field) + 
                "Data Value: " + dataItemToConvert.toString();
            ra.traceBuffer(className, method, bufferTrace, traceStr);
        }

        if (isNativeMCP) {
            // convertToMCP only fills byteArray, so its bytes are written to buf here.
            // convertToDtp writes into buf itself.
            convertToMCP(dataItemToConvert, mcpConverter, warnings);
            buf.put(byteArray);
        } else {
            convertToDtp(dataItemToConvert, buf, viewType, warnings);
        }

        if (bufferTrace || ra.getBufferTrace_boolean()) {
            // The hex dump comes from byteArray as the chosen conversion left it.
            String traceStr = "TRACE BUFFER - Buffer value in hex: " + StringUtil.dumpBytesToString(byteArray);
            ra.traceBuffer(className, method, bufferTrace, traceStr);
        }
        ra.traceFiner(className, method, "Exiting method " + method);
    }

	/**
	 * ...because it's what the base class says to do ...
	 * (see DtpData base class for more info)
	 */
	@Override
	public void toByteArray(ByteBuffer buf, DtpResourceAdapter ra, 
	                            DtpResourceWarning warnings, boolean bufferTrace)
	            throws ResourceException, ResourceAdapterInternalException {
	
	    final String method = "toByteArray";
	
	    // Stored before the conversion for the same reason as in the XatmiByteBuffer overload.
	    if (ra == null) {
	        throw new ResourceAdapterInternalException("RA is required at run-time, not found");
	    } else {
	        this.ra = ra;
	    }
	
	    ra.traceFiner(className, method, "entering method " + method + " for String");
	
	    Object dataItemToConvert;
	
	    if (dataItem == null) {
	        if (!field.isWhiteSpaceWhenNull()) {
	            String errorMetadata = getField().getFieldName();
	            String errorMsg = DtpDataUtilities.logNullDataError("DtpString.toByteArray",errorMetadata);
	            throw new ResourceException(errorMsg, "NULL_DATA_VALUE");
	        } else {
                // Unlike the XatmiByteBuffer overload, no terminator slot is reserved: precision 8
                // always gives 8 spaces.
                int charsToSend = field.getPrecision();

                ra.logInfo(className, "toByteArray",
                           "SENDING_WHITE_SPACE",
                           new Object[] { new Integer(charsToSend), field.getFieldName() });

	            char[] whiteSpace = new char[charsToSend];
	            for (int i=0; i<charsToSend; i++) {
	                whiteSpace[i] = ' ';
	            }
	            dataItemToConvert = new String(whiteSpace);
	        }
	    } else {
	        dataItemToConvert = dataItem;
	    }
	
	    if (bufferTrace || ra.getBufferTrace_boolean()) {
	        String traceStr = "TRACE BUFFER - Data to be converted: " + 
	            DtpDataUtilities.dtpFieldPropertiesToString(field) + 
	            "Data Value: " + dataItemToConvert.toString();
	        ra.traceBuffer(className, method, bufferTrace, traceStr);
	    }
	
        // This overload always uses the ByteBuffer encoding; there is no native-mode branch and no
        // character converter.
        convertToDtp(dataItemToConvert, buf, warnings);

	    if (bufferTrace || ra.getBufferTrace_boolean()) {
	        String traceStr = "TRACE BUFFER - Buffer value in hex: " + StringUtil.dumpBytesToString(byteArray);
	        ra.traceBuffer(className, method, bufferTrace, traceStr);
	    }
        ra.traceFiner(className, method, "Exiting method " + method);
	}
	
    /**
     * convert data item to bytes in the given buffer, padding to the field size
    */
	protected void convertToDtp(Object dataItem, ByteBuffer buf, DtpResourceWarning warnings)
        throws ResourceAdapterInternalException, ResourceException {

        final String method = "convertToDtp:";
        int fieldPrecision = field.getPrecision();
        int fieldDTPDataType = field.getDTPDataType();

        ra.traceFinest(className, method, "Entered convertToDtp for DtpString");
        
        int byteArrayLength;
        
        // String handling matches the XatmiByteBuffer overload: default-charset bytes, truncation
        // or DATA_OVERFLOW above the precision, and space padding for non-DTP_STRING types.
        if (dataItem instanceof String) { // this handles the case where Java passed a String
            try {
                byteArray = dataItem.toString().getBytes();
            }
            catch (Exception e) {
                ra.logInfo(className, "convertToDtp", "toString exception found " + e.getMessage());
                e.printStackTrace();
                throw new ResourceException(e.getMessage(),"GEN_THROWING_EX");
            }
        
            byteArrayLength = byteArray.length;
            // Check whether the data must be truncated or overflows the field
            if (byteArrayLength > fieldPrecision) {
                if (field.isTruncationAllowed()) {
                    int truncChars = Math.min(fieldPrecision, dataItem.toString().length());
                    String defaultMsg = "AlphaNumeric Data Truncated: DtpString.convertToDtp - original data = " +
                        dataItem + ", truncated data = " + dataItem.toString().substring(0, truncChars);
                    if (warnings != null) {
                        warnings.addWarning("DATA_TRUNCATED", new Object[] {dataItem, dataItem.toString().substring(0, truncChars),
                            new Integer(fieldPrecision), new Integer(dataItem.toString().length() - fieldPrecision),
                            field.getFieldName()}, defaultMsg);
                    } else {
                        ra.logInfo(className, "convertToDTP", "DATA_TRUNCATED", new Object[] {dataItem,
                            dataItem.toString().substring(0, truncChars), new Integer(dataItem.toString().length() - fieldPrecision),
                            field.getFieldName()});
                    }
                    if (field.getFieldJustification() == RIGHT_JUSTIFICATION) {
                        byte[] tempArray = new byte[fieldPrecision];
                        System.arraycopy(byteArray, (byteArray.length - fieldPrecision), tempArray, 0, fieldPrecision);
                        byteArray = tempArray;
                    }
                    byteArrayLength = fieldPrecision;
                } else {
                    String errorMsg = StringUtil.getMessage("DATA_OVERFLOW", dataItem,
                        Integer.toString(byteArrayLength), Integer.toString(fieldPrecision),
                        field.getFieldName());
                    throw new ResourceException(errorMsg, "DATA_OVERFLOW");
                }
            } else {
                // There are remaining array elements to fill (respecting justification)
                byte[] temp = byteArray;
                if (fieldDTPDataType == DTP_STRING) {
                    byteArrayLength = byteArray.length;
                } else {
                    byteArray = new byte[fieldPrecision];
                    byte whiteSpace = 32;
                    if (field.getFieldJustification() == LEFT_JUSTIFICATION) {
                        for (int i=temp.length; i < byteArray.length; i++) {
                            // pad space to right
                            byteArray[i] = whiteSpace;
                        }
                        System.arraycopy(temp, 0, byteArray, 0, temp.length);
                    } else { // Right Justified
                        int padAmount = byteArray.length - temp.length;
                        // pad space to left
                        for (int i=0; i < padAmount; i++) {
                            byteArray[i] = whiteSpace;
                        }
                        System.arraycopy(temp, 0, byteArray, padAmount, temp.length);
                    }
                    byteArrayLength = byteArray.length;
                }
            }
        }
		else if (dataItem instanceof Character) {
            try {
                byteArray = dataItem.toString().getBytes();
                byteArrayLength = byteArray.length;
            } catch (Exception e) {
                ra.logInfo(className, "convertToDtp", "toString exception found " + e.getMessage());
                e.printStackTrace();
                throw new ResourceException(e.getMessage(), "GEN_THROWING_EX");
            }
		}
        else if (dataItem instanceof Character[]) { // this handles a Character[]
            Character[] characterArray = (Character[])dataItem;
            char[] charbuf = new char[characterArray.length];
            for (int i = 0; i < characterArray.length; i++) {
                charbuf[i] = characterArray[i].charValue();
            }
            byteArray = new String(charbuf).getBytes();                        
            byteArrayLength = byteArray.length;
        } else {
            ra.logInfo(className, "convertToDtp", "Data to be converted is invalid");
            throw new ResourceException("Data to be converted is invalid", "GEN_THROWING_EX");
        }

        // byteArray now contains the bytes
        try {
            // Only the data bytes are written, with no header or length. The field width is kept
            // by the zero fill that follows.
            buf.put(byteArray, 0, byteArrayLength);
            int diff;
            // A Character-typed (JAVA_CHARACTER) alphanumeric field uses minOccurs as its width, the
            // same count that insertToJava(ByteBuffer) reads back for that case.
            if (javaClassType == JAVA_CHARACTER && field.getDTPDataType() == DTP_CHAR) {
                // A Character value 'X' with minOccurs 3 writes one byte followed by two zero
                // bytes.
                diff = field.getMinOccurs() - byteArrayLength;
            } else {
                // A DTP_STRING "ABC" with field size 10 writes 3 bytes and 7 zeros. A fixed field
                // already padded to its precision only adds the gap between precision and field
                // size.
                diff = field.getFieldSize() - byteArrayLength;
            }
            // If more bytes were written than the width, diff is negative and nothing is added.
            if (diff > 0) {
                // pad remaining bytes with 0x00
                byte[] filler = new byte[diff];
                // A new Java byte array is zero-filled, so this writes diff bytes of 0x00.
                buf.put(filler);
            }
        } catch (Exception e) {
            // Buffer failures, such as ByteBuffer.put's BufferOverflowException, are rethrown as
            // GEN_THROWING_EX.
            ra.logInfo(className, "convertToDtp", "putting byteArray exception found " + e.getMessage());
            e.printStackTrace();
            throw new ResourceException(e.getMessage(),"GEN_THROWING_EX");
        }
        ra.traceFinest(className, method, "Exiting convertToDtp for DtpString");
    }

    /**
     * ...because it's what the base class says to do ...
     * (see DtpData base class for more info)
     */
	@Override
	public void insertToJava(XatmiByteBuffer buf, DtpResourceAdapter ra, String viewType,
	                            DtpCharacterConverter mcpConverter, DtpResourceWarning warnings,
	                            boolean bufferTrace)
	              throws ResourceException {

        final String method = "insertToJava";

        // Stored first because the convertFrom helpers trace through the ra field.
        if (ra == null) {
            throw new ResourceAdapterInternalException("RA is required at run-time, not found");
        } else {
            this.ra = ra;
        }

        ra.traceFiner(className, method, "entering method " + method + " for String");

        // encoding type 1 is native MCP
        if (ra.getEncodingType_int() == 1) {
            // The encoding type chooses which decoder fills byteArrayReceived; both paths then
            // share the trimming and conversion below.
            convertFromMCP(buf, mcpConverter, warnings);
        } else {
            convertFromDtp(buf, viewType, warnings);
        }

        // A null decode gives a null result, skipping trimming, conversion and the buffer trace.
        if (byteArrayReceived == null) {
            byteArrayResult = null;
            return;
        }

        try {
            if (field.isTrimAllowed()) {
                // String.trim removes leading and trailing characters at or below U+0020, which
                // covers spaces and zero bytes alike.
                byteArrayReceived = byteArrayReceived.trim();
                ra.traceFiner(className, method, " trimming spaces, option is set in DtpRecord...");
            } 
            ra.traceFinest(className, method, "java class type is " + DtpDataUtilities.getJavaClassType(javaClassType));
            // Turns the text into the Java type named by javaClassType; this is the value
            // getObjectValue returns.
            byteArrayResult = DtpDataUtilities.convertString(byteArrayReceived, javaClassType, 0, false, ra);
        } catch (ResourceAdapterInternalException raie) {
            // Conversion failures are rethrown with UNABLE_TO_CONVERT and a message naming the
            // field, the received text and the target type.
            String errorMsg = DtpDataUtilities.logDataConversionError(
                                "DtpString.insertToJava",
                                byteArrayReceived, DtpDataUtilities.getJavaClassType(javaClassType),
                                javaClassType, field.getFieldName());
            throw new ResourceAdapterInternalException(errorMsg, "UNABLE_TO_CONVERT");
        }

        if (bufferTrace || ra.getBufferTrace_boolean()) {
            String traceStr = 
                        "TRACE BUFFER - Data received from peer for" +
                        DtpDataUtilities.dtpFieldPropertiesToString(field) +
                        "byte array received: " + byteArrayReceived +  
                        StringUtil.lineSeparator +
                        "data received: " + StringUtil.dumpValue(byteArrayResult);
            ra.traceBuffer(className, method, bufferTrace, traceStr);
        }
        ra.traceFiner(className, method, "Exiting method "+method);
    }

	/**
	 * ...because it's what the base class says to do ...
	 * (see DtpData base class for more info)
	 */
	@Override
	public void insertToJava(ByteBuffer buf, DtpResourceAdapter ra,
	                            String viewType, DtpResourceWarning warnings,
	                            boolean bufferTrace)
	              throws ResourceException {
	
	    final String method = "insertToJava";
	
	    if (ra == null) {
	        throw new ResourceAdapterInternalException("RA is required at run-time, not found");
	    } else {
	        this.ra = ra;
	    }
	
	    ra.traceFiner(className, method, "entering method " + method + " for String");

	    // alphanumeric character fields are read directly as Character or Character[]
	    if (javaClassType == JAVA_CHARACTER && field.getDTPDataType() == DTP_CHAR) {
	        // The width is minOccurs, the same count the ByteBuffer convertToDtp uses as this
	        // case's width when sending.
	        int length = field.getMinOccurs();
	        byte[] bytes = new byte[length];
	        // Consumes exactly minOccurs bytes from buf, whatever the field's precision or field
	        // size.
	        buf.get(bytes);
	        if (field.isTrimAllowed()) {
                try {
                    // Trimming goes through a default-charset String. If that fails, length
                    // becomes 0 and the result is null.
                    bytes = new String(bytes, 0, length).trim().getBytes();
                    ra.traceFiner(className, method, " Character processing, trimming spaces, option is set in DtpRecord...");
                    length = bytes.length;
                } catch (Exception ex) {
                    length = 0;
                }
            }
	        // The trimmed length picks the result type: 0 gives null, 1 gives a Character, and
	        // more gives a Character[]. For example, "AB " trimmed gives {'A','B'}.
	        if (length == 0) {
	            byteArrayResult = null;
	        } else if (length != 1) {
	            Character[] charArray = new Character[length];
	            for (int i=0; i < length; i++) {
	                // Masking with 0xFF maps each byte to a char from 0 to 255, so byte 0xE9
	                // becomes char 233 rather than a sign-extended value.
	                charArray[i] = new Character((char)(bytes[i] & 0xFF));
	            }
	            byteArrayResult = charArray;
	        } else {
                Character c = new Character((char)(bytes[0] & 0xFF));
                byteArrayResult = c;
            }
	        // Returning here skips the buffer trace at the end of the method for the Character
	        // path.
	        return;
	    } else {
	        // Every other combination reads the fixed-width text and converts it the same way as
	        // the XatmiByteBuffer overload.
	        convertFromDtp(buf, viewType, warnings);
	        if (byteArrayReceived == null) {
	            byteArrayResult = null;
	            return;
	        }
	
	        try {
	            if (field.isTrimAllowed()) {
	                byteArrayReceived = byteArrayReceived.trim();
	                ra.traceFiner(className, method, " trimming spaces, option is set in DtpRecord...");
	            } 
                ra.traceFinest(className, method, "java class type is " + DtpDataUtilities.getJavaClassType(javaClassType));
	            byteArrayResult = DtpDataUtilities.convertString(byteArrayReceived, javaClassType, 0, false, ra);
	        } catch (ResourceAdapterInternalException raie) {
	            String errorMsg = DtpDataUtilities.logDataConversionError(
	                                "DtpString.insertToJava",
	                                byteArrayReceived, DtpDataUtilities.getJavaClassType(javaClassType),
	                                javaClassType, field.getFieldName());
	            throw new ResourceAdapterInternalException(errorMsg, "UNABLE_TO_CONVERT");
	        }
		}
	
	    if (bufferTrace || ra.getBufferTrace_boolean()) {
	        String traceStr = 
	                    "TRACE BUFFER - Data received from peer for" +
	                    DtpDataUtilities.dtpFieldPropertiesToString(field) +
	                    "byte array received: " + byteArrayReceived +  
	                    StringUtil.lineSeparator +
	                    "data received: " + StringUtil.dumpValue(byteArrayResult);
	        ra.traceBuffer(className, method, bufferTrace, traceStr);
	    }
	    ra.traceFiner(className, method, "Exiting method "+method);
	}

    /**
     * convert non-native ASCS/EBCDIC data to unicode
    */
	protected void convertFromDtp(ByteBuffer buf, String viewType, DtpResourceWarning warnings)
        throws ResourceAdapterInternalException, ResourceException {

        final String method = "convertFromDtp:";
        ra.traceFinest(className, method, "Entered convertFromDtp for DtpString");

        // Reads fieldSize bytes, which matches the zero-filled width written by the ByteBuffer
        // convertToDtp for non-Character fields.
        int fieldSize = field.getFieldSize();
        byte[] asciiString = new byte[fieldSize];
        // ByteBuffer.get throws BufferUnderflowException if fewer than fieldSize bytes remain.
        buf.get(asciiString);

        String newData;

        try {
            // Decoded with the default charset. Trailing zero fill stays in the string as U+0000
            // characters unless the field's trim option removes it later.
            newData = new String(asciiString, 0, fieldSize);
        } catch (Exception ex) {
            // If decoding fails, an empty string is used, which insertToJava then converts like
            // any other text.
            newData = "";
        }
        byteArrayReceived = newData;

        ra.traceFinest(className, "ConvertFromDtp", "Exiting convertFromDtp for DtpString");

    }

    /**
     * Returns the Object equivalent of this
     * data item (ala a Wrapper class).
     *
     * @return Wrapper class of java primitive data  i.e. Integer, Double
     */
    @Override
    public Object getObjectValue() {
        // Reflects only the last insertToJava call; it never returns the value set for sending.
        return byteArrayResult;
    }

    /*
     * Set the wrapper class of java primitive data i.e Integer for int
     * @param Object of Wrapper class of java primitive data
     */
    @Override
    public void setObjectValue(Object dataItem) {
        // Replaces the value the next toByteArray call sends; byteArrayResult is left unchanged.
        this.dataItem = dataItem;
    }

    /**
     * Accessor, returns the DtpField object
     * associated with this DtpData handler.
     */
    @Override
    public DtpField getField() {
        return this.field;
    }

    /**
     * Returns the class type of the data item.
     * @return - dataItemType
     */
    @Override
    protected int getDataItemClassType(){
        return dataItemType;
    }

    @Override
    protected void setDataItemClassType(int dataItemClassType) {
        dataItemType = dataItemClassType;
    }
    /**
     * Private method used to verify that the passed in converter is valid
     * 
     * @param mcpConverter The MCP converter to verify
     */
    private void verifyConverter(DtpCharacterConverter mcpConverter) throws ResourceAdapterInternalException {
        // Shared check for both native-mode conversions, reported as INVALID_CHAR_CONVERTER.
        if (mcpConverter == null) {
            String errorMessage = null;
            errorMessage = StringUtil.getMessage("INVALID_CHAR_CONVERTER", "mcpConverter is null");
            throw new ResourceAdapterInternalException(errorMessage, "INVALID_CHAR_CONVERTER"); 
        }
    }
}
