package com.fenrenix.dtp.xatmi;

import com.fenrenix.dtp.connector.DtpResourceAdapter;
import com.fenrenix.dtp.connector.DtpResourceWarning;
import com.fenrenix.dtp.connector.StringUtil;

import java.nio.ByteBuffer;

import javax.resource.ResourceException;
import javax.resource.spi.ResourceAdapterInternalException;

/**
* This class is the class responsible for inserting and extracting
* values to MCP Cobol Decimal fields.  It is created by the
* DtpMessageBuffer and is accessible only there.

* The value is carried as EBCDIC zoned digits, one digit per byte,
* with an optional decimal point and an optional leading or
* trailing sign, either separate or combined with a digit's zone.

* In Java, this value is described by a Short, Int,
* Long, or String.

* On the Mapper, the definition file parser will convert
* this type by setting the field type to MCPCobolNumericField
* and the DtpDataType to DtpMsgConstants.UNSIGNED_DECIMAL for
* unsigned decimal data and DtpMsgConstants.SIGNED_DECIMAL for
* signed decimal data.
**/
public final class DtpMCPCobolDecimal extends DtpData
{
  // The dataHandlerType is an internal representation of
  // the datatype and is passed to the super's constructor.
  private static final int    dataHandlerType = MCP_DECIMAL_HANDLER;
  /**
   * None
   */
  private static final String className = "DtpMCPCobolDecimal";

  // These objects hold the value we are converting.  It is
  // either the DTP flavored Java code for the number or the
  // COBOL representation of the number as represented below.
  private byte[]   decimal;
  /**
   * Stays null until insertToJava succeeds. getObjectValue returns it as is.
   */
  private Object   decimalResult;
  private StringBuffer buffer;

  // The object passed in from the Java code.
  private Object  dataItem;
  private int     dataItemType;
  private int     javaClassType;

  // Our reference to the definition of this field.
  private DtpMCPCobolNumericField  field;

  /**
   * Set by convertFromMCP from the separate sign byte or the sign zone, and handed to the Java
   * conversion in insertToJava. It stays false for an unsigned field.
   */
  private boolean negative;

  DtpMCPCobolDecimal(DtpMCPCobolNumericField field, Object dataItem, int dataItemType, int javaClassType)
  {
    // Invoke the parent with our particular data type.
    super(dataHandlerType);
    this.field = field;
    this.dataItem = dataItem;
    this.dataItemType = dataItemType;
    this.javaClassType = javaClassType;
  }



  /**
  * Converts dataItem into the MCP zoned decimal form and
  * places the result in decimal.
  **/
  private void convertToMCP() throws ResourceAdapterInternalException, ResourceException
  {
    
    int digitsRight = field.getDigitsRight();

    String theObject = DtpDataUtilities.convertNumberToString(dataItem, dataItemType, digitsRight, "DtpMCPCobolDecimal.convertToMCP", field.getFieldName());
    boolean valueIsNegative = false;
    boolean signLeading = field.isSignLeading();
    boolean signed = field.isSigned();
    boolean signSeparate = field.isSignSeparate();


    // A lone "-" is not taken as a sign. The minus is stripped so theObject holds only the
    // characters to lay out as digits.
    if(theObject.length() > 1
    && theObject.charAt(0) == '-') {

      // An unsigned field cannot carry a minus, so a negative value is rejected rather than
      // written without its sign.
      if(!signed) {
        String msg = StringUtil.getMessage("NEGATIVE_NOT_SUPPORTED", theObject, field.getFieldName());
        throw new ResourceAdapterInternalException(msg, "NEGATIVE_NOT_SUPPORTED");
      }

      valueIsNegative = true;
      theObject = theObject.substring(1);
    }

    int charIndex = 0;
    int charsToPack = 0;
    int maxChars = theObject.length();

    int index = 0;
    int decimalLocation = -1;
    // An explicit point takes a byte of its own (0x4B). An implied point, or a field with no
    // fraction digits, takes none.
    boolean decimalPointPresent = (!field.isImpliedDecimalPoint() && digitsRight > 0);
    int precision = field.getPrecision();
    System.out.println("field precision :"+precision +" maxChars: "+maxChars);
    // zeroFiller counts the leading 0xF0 bytes. It is taken before the point byte is added and is
    // adjusted for the sign below.
    int zeroFiller = precision - maxChars;
    if (decimalPointPresent) precision++;

    // Rejects a value with more digits than the field holds; a sign takes one position.
    if (maxChars > field.getPrecision() - (signed ? 1 : 0))
    {
        String msg = DtpDataUtilities.logNumericOverflow("DtpMCPCobolDecimal.convertToMCP", dataItem, field.getFieldName());
        throw new ResourceAdapterInternalException(msg, "NUMERIC_OVERFLOW");
    }
    // A combined sign lives in the zone of a digit byte, so it needs no byte of its own and leaves
    // one less filler slot. A separate trailing sign reserves the last byte. A separate leading
    // sign is charged to zeroFiller when it is written.
    if (signed)
    {
      if (!signSeparate)
      {
        precision--;
        zeroFiller--;
      }
      else if (!signLeading)
        zeroFiller--;

    }

    // Example for digitsLeft 3, digitsRight 0, value 12: unsigned gives F0 F1 F2, combined leading
    // C0 F1 F2, separate leading 4E F0 F1 F2, separate trailing F0 F1 F2 4E, combined trailing F0
    // F1 C2. A negative value uses 0x60 or zone D instead.
    decimal = new byte[precision];

    if(decimalPointPresent) {
      // The point sits digitsRight bytes before the end. Example: unsigned, digitsLeft 3,
      // digitsRight 2, digits 12345 give F1 F2 F3 4B F4 F5.
      decimalLocation = precision - digitsRight - 1;
      decimal[decimalLocation] = (byte) 0x4B;
    }


    if (signLeading && signed) {
      if (signSeparate) {
        decimal[index] = valueIsNegative ? (byte) 0x60 : (byte) 0x4E;
      }
      else {
        // With no filler left, the first digit shares this byte, so 123 in three bytes becomes C1
        // F2 F3. Otherwise the sign byte carries digit 0 and counts as one filler.
        decimal[index] = valueIsNegative ? (byte) 0xD0 : (byte) 0xC0;

        if ((zeroFiller <= 0)) {
          byte b = (byte) theObject.charAt(charIndex++);
          decimal[index] = (byte) (decimal[index] | (b & 0x0F));
        }
      }
      zeroFiller--;
      index++;
    }
    while (zeroFiller > 0) {
      decimal[index] = (byte) 0xF0;
      zeroFiller--;
      index++;
    }

    while((index < (precision)) && (charIndex < maxChars))
    {
      // The point byte is already set and consumes no digit character.
      if(index != decimalLocation || digitsRight == 0)
      {
        byte b =    (byte) theObject.charAt(charIndex++);
        // Only the low four bits of each character are kept, under zone F.
        decimal[index] = (byte) (0xF0 | (byte) (b & 0x0F));
      }
      ++index;
    }

    // The index > 0 guard keeps the write from landing before byte 0 when nothing was laid out.
    if (!signLeading && signed && index > 0) {
      if (!signSeparate)
      {
        --index;
        // Masks the last digit's zone: F becomes C for positive and D for negative, so F2 becomes
        // C2 or D2.
        decimal[index] = (byte) (decimal[index] & (valueIsNegative ? 0xDF : 0xCF));
        ++index;
      }
      else
        decimal[index++] = valueIsNegative ? (byte) 0x60 : (byte) 0x4E;
    }
    // At this point, the index should be equal to precision.

  }

  //    == convertFromMCP()
  /**
  * This method converts MCP Cobol decimal data to a string of digits.
  * It handles leading and trailing signs and skips leading spaces.
  **/
  private void convertFromMCP(XatmiByteBuffer buf) throws ResourceAdapterInternalException
  {
    int digitsRight = field.getDigitsRight();
    boolean decimalPointPresent = (!field.isImpliedDecimalPoint() && digitsRight > 0);

    // The byte count is computed as in convertToMCP, and exactly this many bytes are read from
    // buf.
    int precision = field.getPrecision() + (decimalPointPresent ? 1 : 0);
    boolean signed = field.getSigned();
    boolean signLeading  = field.getSignLeading();
    boolean signSeparate = field.isSignSeparate();
    if (!signSeparate && signed) precision--;

    // Set the position in our buffer at the beginning of the byte
    // array.  Then try to translate the Decimal bytes into a pseudo-ASCII
    buffer = new StringBuffer();
    value = buffer.toString();

    negative = false;

    int dataLen = precision;
    int offset = 0;
    byte[] data = new byte[precision];

    buf.get(data);

    // For a trailing sign, dataLen leaves out the last byte so the digit loop stops before it.
    // That byte is decoded after the loop.
    if (signed)
    {
      if (signLeading)
      {
        // A separate leading sign is a byte of its own: 0x60 means negative, anything else
        // positive.
        if (signSeparate)
          negative = (data[offset] & 0xFF) == 0x60;
        else
        {
          // In a combined leading sign, zone D means negative, and the low nibble is the first
          // digit.
          negative = (byte) (data[offset] & 0xF0) == (byte) 0xD0;
          buffer.append(data[0] & 0x0F);
        }
        offset++;
      }
      else
          dataLen--;
    }

    byte zone = 0;
    boolean spaceOk = true;
    // IGNORE_ZONE_DIGITS is always true, so every byte except the point 0x4B adds its low nibble,
    // whatever its zone.
    boolean IGNORE_ZONE_DIGITS = true;
    // The result is digits only, with no point. Example: signed combined trailing, digitsLeft 2,
    // digitsRight 2, bytes F1 F2 4B F3 D4 give "1234" with negative true.
    for (int shift = 0; offset < dataLen; offset++)
    {
      zone = (byte) (data[offset] & 0xF0);


      // Bytes with zone 4 before the first other byte, such as EBCDIC spaces, are skipped. None
      // are skipped after that.
      if(spaceOk && (zone == (byte) 0x40))
      {
        shift++;
        continue;
      }
      else
      {
        spaceOk = false; // No more spaces allowed.
      }

      // The decimal point byte is skipped.
      if ((IGNORE_ZONE_DIGITS || ((0xFF & zone) == 0xD0) || ((0xFF & zone) == 0xC0) || ((0xFF & zone) == 0xF0))
          && (data[offset] & 0xFF) != 0x4B)
        buffer.append(data[offset] & 0x0F);

    }

    // Only a trailing sign makes dataLen smaller than precision. offset now points at the last
    // byte.
    if (dataLen < precision && !signLeading)
    {
      if (signSeparate)
        negative = (data[offset] == 0x60);
      else
      {
        negative = (byte) (data[offset] & 0xF0) == (byte) 0xD0;
        buffer.append(data[offset] & 0x0F);
      }
      offset++;
    }
  }

  //    == toByteArray()
  /**
  * This toByteArray takes the data as it exists in dataItem and converts it into a byte array.
  * @param  buf          a wrapper for a byte array. It will contain the byte array result.
  * @param  ra           the resource adapter reference.
  * @param  viewType     the viewtype of the missage.
  * @param  mcpConverter the converter being used.
  * @param  warnings     the warnings list.
  * @param  bufferTrace  flag to force buffer tracing.
  * @throws javax.resource.ResourceException             thrown if an error occurred.
  * @throws ResourceAdapterInternalException             thrown if an internal error occurred.
  **/
  @Override
  public void toByteArray(XatmiByteBuffer buf, DtpResourceAdapter ra, String viewType, DtpCharacterConverter mcpConverter, DtpResourceWarning warnings, boolean bufferTrace) throws ResourceException,ResourceAdapterInternalException {
    if (ra == null) {
      throw new ResourceAdapterInternalException("RA is required at run-time, not found");
    }
    this.ra = ra;

    ra.traceFiner(className, "toByteArray", "entering method toByteArray for Decimal");

    // A null value is rejected before any bytes are written to buf.
    if(dataItem == null) {
      String msg = DtpDataUtilities.logNullDataError("DtpMCPCobolDecimal.toByteArray", getField().getFieldName());
      throw new ResourceException(msg, "NUMERIC_VALUE_INCORRECT");
    }

    if (bufferTrace || ra.getBufferTrace_boolean()) {
      ra.traceBuffer(className, "toByteArray", bufferTrace, "TRACE BUFFER - data to be converted is " + DtpDataUtilities.dtpFieldPropertiesToString(field) + "Data Value: " + StringUtil.dumpValue(dataItem));
    }

    convertToMCP();
    // Written with put, not putAligned as for doubles. The array is the field's full byte count.
    buf.put( decimal );

    if (bufferTrace || ra.getBufferTrace_boolean()) {
      ra.traceBuffer(className, "toByteArray", bufferTrace, "TRACE BUFFER - Decimal value after conversion is " + StringUtil.dumpBytesToString(decimal));
    }

    ra.traceFiner(className, "toByteArray", "exiting method toByteArray ");
  }

  //    == toByteArray()
  /**
  * This method is not supported.
  **/
  @Override
  public void toByteArray(ByteBuffer buf, DtpResourceAdapter ra, DtpResourceWarning warnings, boolean bufferTrace) throws ResourceException{}

  //    == insertToJava()
  /**
  * Reads the MCP decimal digits from the buffer and converts them
  * to the Java class given by javaClassType.  For a String, the
  * number of digits to the right of the decimal point is passed on
  * to the conversion.  The sign found in the data is applied, and
  * the resulting value is placed in decimalResult.
  *
  * @param  buf          a wrapper for a byte array. It will contain the byte array result.
  * @param  ra           the resource adapter reference.
  * @param  viewType     the viewtype of the missage.
  * @param  mcpConverter the converter being used.
  * @param  warnings     the warnings list.
  * @param  bufferTrace  flag to force buffer tracing.
  * @throws ResourceAdapterInternalException             thrown if an internal error occurred.
  */
  @Override
  public void insertToJava(XatmiByteBuffer buf, DtpResourceAdapter ra, String viewType, DtpCharacterConverter mcpConverter, DtpResourceWarning warnings, boolean bufferTrace) throws ResourceAdapterInternalException {
    if (ra == null) {
      throw new ResourceAdapterInternalException("RA is required at run-time, not found");
    }
    this.ra = ra;
    ra.traceFiner(className, "insertToJava", "Entering method insertToJava");

    convertFromMCP(buf);

    ra.traceFinest(className, "insertToJava", "buffer value is " + buffer.toString());
    ra.traceFinest(className, "insertToJava", "javaClassType is " + javaClassType);
    ra.traceFinest(className, "insertToJava", "negative is " + negative);

    try {

      int shift = 0;
      // Only class type 10, the String case in the method doc, gets the scale. Other types get
      // shift 0, so the digit string is converted without scaling.
      if (javaClassType == DtpDataConstants.JAVA_BIG_DECIMAL)
      {
        shift = field.getDigitsRight();
      }

      // The sign goes in through negative, because the digit string never carries one.
      decimalResult = DtpDataUtilities.convertString(buffer.toString(), javaClassType, shift, negative, ra);
    } catch (ResourceAdapterInternalException raie) {
      // The original exception is replaced, so its message does not reach the caller.
      String msg = DtpDataUtilities.logDataConversionError("DtpMCPCobolDecimal.insertToJava", buffer.toString(), DtpDataUtilities.getJavaClassType(javaClassType), javaClassType, field.getFieldName());
      throw new ResourceAdapterInternalException(msg, "UNABLE_TO_CONVERT");
    }

    if (bufferTrace || ra.getBufferTrace_boolean()) {
      ra.traceBuffer(className, "insertToJava", bufferTrace, "TRACE BUFFER - Data received from peer for" + DtpDataUtilities.dtpFieldPropertiesToString(field) + "Value Received: " + StringUtil.dumpValue(decimalResult));
    }

    ra.traceFiner(className, "insertToJava", "exiting method DtpMCPCobolDecimal");
  }

  //    == insertToJava()
  /**
  * This method is not supported.
  **/
  @Override
  public void insertToJava(ByteBuffer buf, DtpResourceAdapter ra, String viewType, DtpResourceWarning warnings, boolean bufferTrace) throws ResourceAdapterInternalException{}

  //    == getObjectValue()
  /**
  * This method returns the value contained in decimalResult field.
  **/
  @Override
  public Object getObjectValue() {
    return decimalResult;
  }

  //    == setObjectValue()
  /**
  * Sets the decimal value into dataItem.
  * @param value     the new value for dataItem.
  **/
  @Override
  public void setObjectValue(Object value) {
    // Only affects the next toByteArray. decimalResult from an earlier read is kept.
    dataItem = value;
  }

  //    == getField()
  /**
  * Returns a reference to the definition of this field.
  **/
  @Override
  public DtpField getField() {
    return field;
  }


  //    == getDataItemClassType()
  /**
  * Returns the class type of the data item.
  **/
  @Override
  protected int getDataItemClassType() {
    return dataItemType;
  }

  //    == setDataItemClassType()
  /**
  * Sets the class type of the data item.
  * @param dataItemClassType     type of the looked up field
  ***/
  @Override
  protected void setDataItemClassType(int dataItemClassType) {
    dataItemType = dataItemClassType;
  }

}
