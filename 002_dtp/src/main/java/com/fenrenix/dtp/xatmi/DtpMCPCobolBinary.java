package com.fenrenix.dtp.xatmi;

import com.fenrenix.dtp.connector.DtpResourceAdapter;
import com.fenrenix.dtp.connector.DtpResourceWarning;
import com.fenrenix.dtp.connector.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.resource.ResourceException;
import javax.resource.spi.ResourceAdapterInternalException;

/**
 * Encodes and decodes one MCP Cobol binary numeric field as 6 or 12 bytes, two header bytes
 * followed by big-endian data bytes.
 */
public final class DtpMCPCobolBinary extends DtpData  {

    private static final int dataHandlerType = MCP_BINARY_HANDLER;
    private static final String className = "DtpMCPCobolBinary";

    private DtpMCPCobolNumericField field;

    private Object dataItem;
    private int dataItemType;
    private Object binaryResult;

    private byte[] binary;
    private int binaryLen;
    private int javaClassType;

    // Constructor
    DtpMCPCobolBinary(DtpMCPCobolNumericField field,
                      Object dataItem,
                      int dataItemType,
                      int javaClassType) {

        super(dataHandlerType);

        this.field = field;
        this.dataItem = dataItem;
        this.dataItemType = dataItemType;
        this.javaClassType = javaClassType;
        // The array is allocated once at 12 bytes and reused on every call; the 6-byte form writes
        // only the first six positions.
        this.binary = new byte[12];
    }


    public void toByteArray(
            XatmiByteBuffer buf,
            DtpResourceAdapter ra,
            String viewType,
            DtpCharacterConverter mcpConverter,
            DtpResourceWarning warnings,
            boolean bufferTrace)
        throws ResourceException,
                ResourceAdapterInternalException
    {
    	// The adapter is required for tracing and is kept in the inherited field for later calls.
    	if (ra == null) {
    		throw new ResourceException("RA is required at run-time, not found");
    	}
    	this.ra = ra;
        ra.traceFiner ( className, "toByteArray", "entering toByteArray");
        String errmsg;

        // A null value is rejected before any encoding, so nothing is written to buf for this
        // field.
        if (dataItem == null) {
            errmsg = DtpDataUtilities.logNullDataError("DtpMCPCobolBinary.toByteArray", getField().getFieldName());
            throw new ResourceException(errmsg, "NUMERIC_VALUE_INCORRECT");
        }

        long longBits = 0;
        Number number = null;
        boolean isDouble = false;

        switch(dataItemType) {
            case DtpDataConstants.JAVA_STRING:
                if (!(dataItem instanceof String)) {
                    errmsg = DtpDataUtilities.logInvalidClass("DtpMCPCobolBinary.toByteArray", dataItem, dataItemType, field.getFieldName());
                    throw new ResourceException(errmsg, "INVALID_JAVA_CLASS");
                }
                try {
                    // The string must parse as a decimal number; it is then treated like a double
                    // so the 6-byte form keeps its full top data byte.
                    number = new BigDecimal((String) dataItem);
                    isDouble = true;
                } catch (NumberFormatException nfe) {
                    errmsg = DtpDataUtilities.logNumericValueExpected("DtpMCPCobolBinary.toByteArray", dataItem, field.getFieldName());
                    throw new ResourceException(errmsg, "NUMERIC_VALUE_INCORRECT");
                }
                break;
            case DtpDataConstants.JAVA_BOOLEAN:
                if (!(dataItem instanceof Boolean)) {
                    errmsg = DtpDataUtilities.logInvalidClass("DtpMCPCobolBinary.toByteArray", dataItem, dataItemType, field.getFieldName());
                    throw new ResourceAdapterInternalException(errmsg,"INVALID_JAVA_CLASS");
                }
                Boolean set = (Boolean)dataItem;
                // Booleans are sent as 1 for true and 0 for false.
                number = new Integer((set.booleanValue())?1:0);
                break;
            case DtpDataConstants.JAVA_CHARACTER:
                if (!(dataItem instanceof Character)) {
                    errmsg = DtpDataUtilities.logInvalidClass("DtpMCPCobolBinary.toByteArray", dataItem, dataItemType, field.getFieldName());
                    throw new ResourceAdapterInternalException(errmsg,"INVALID_JAVA_CLASS");
                }
                char charval = ((Character)dataItem).charValue();
                // Character.isDigit accepts any Unicode digit, and getNumericValue gives its
                // value, so only the single values 0 to 9 can result.
                if (!Character.isDigit(charval)) {
                    errmsg = DtpDataUtilities.logNumericValueExpected("DtpMCPCobolBinary.toByteArray", dataItem, field.getFieldName());
                    throw new ResourceException(errmsg, "NUMERIC_VALUE_INCORRECT");
                }
                number = new Integer(Character.getNumericValue(charval));
                break;
            case DtpDataConstants.JAVA_BYTE:
            case DtpDataConstants.JAVA_INTEGER:
            case DtpDataConstants.JAVA_LONG:
            case DtpDataConstants.JAVA_SHORT:
            case DtpDataConstants.JAVA_BIG_INTEGER:
                if (!(dataItem instanceof Number))
                {
                    errmsg = DtpDataUtilities.logInvalidClass("DtpMCPCobolBinary.toByteArray", dataItem, dataItemType, field.getFieldName());
                    throw new ResourceAdapterInternalException(errmsg,"INVALID_JAVA_CLASS");
                }
                number = (Number)dataItem;
                break;
            case DtpDataConstants.JAVA_DOUBLE:
            case DtpDataConstants.JAVA_BIG_DECIMAL:
                if (!(dataItem instanceof Number))
                {
                    errmsg = DtpDataUtilities.logInvalidClass("DtpMCPCobolBinary.toByteArray", dataItem, dataItemType, field.getFieldName());
                    throw new ResourceAdapterInternalException(errmsg,"INVALID_JAVA_CLASS");
                }
                final double dbl = ((Number)dataItem).doubleValue();

                // Check to see if it will fit in the number of bytes specified
                longBits = (long) dbl;
                if ((longBits & ~0x7fffffffffL) > 0) {
                    errmsg = DtpDataUtilities.logNumericOverflow("DtpMCPCobolBinary.toByteArray", dataItem, field.getFieldName());
                    throw new ResourceAdapterInternalException(errmsg, "NUMERIC_OVERFLOW");
                }
                number = (Number)dataItem;
                isDouble = true;
                break;
            case DtpDataConstants.JAVA_FLOAT:
                if (!(dataItem instanceof Float))
                {
                    errmsg = DtpDataUtilities.logInvalidClass("DtpMCPCobolBinary.toByteArray", dataItem, dataItemType, field.getFieldName());
                    throw new ResourceAdapterInternalException(errmsg,"INVALID_JAVA_CLASS");
                }
                final double flt = ((Number)dataItem).doubleValue();

                longBits = (long) flt;
                if ((longBits & ~0x7fffffffffL) > 0) {
                    errmsg = DtpDataUtilities.logNumericOverflow("DtpMCPCobolBinary.toByteArray", dataItem, field.getFieldName());
                    throw new ResourceAdapterInternalException(errmsg,"NUMERIC_OVERFLOW");
                }
                number = (Float)dataItem;
                break;
            default:
                errmsg = DtpDataUtilities.logInvalidClass("DtpMCPCobolBinary.toByteArray", dataItem, dataItemType, field.getFieldName());
                throw new ResourceException(errmsg,"INVALID_JAVA_CLASS");
        }

        // convert the number appropriately
        if ( field.getDigitsRight() == 0 ) {
            if ( bufferTrace == true || ra.getBufferTrace_boolean() == true )
            ra.traceBuffer ( className,"toByteArray", bufferTrace, "TRACE BUFFER - " +
                                 StringUtil.dumpValue(" number to convert is ",number.longValue() ));
            convertLongToMCP(number.longValue());
        } else {
             if ( bufferTrace == true || ra.getBufferTrace_boolean() == true )
            ra.traceBuffer ( className,"toByteArray", bufferTrace, "TRACE BUFFER - " +
                                 StringUtil.dumpValue(" number to convert is ",number.doubleValue() ));
            convertDoubleToMCP(number.doubleValue(), isDouble);
        }


        // Place binary representation into the data buffer
        buf.put(Arrays.copyOf(binary, binaryLen));

        if ( bufferTrace == true || ra.getBufferTrace_boolean() == true ) {
             ra.traceBuffer ( className,"toByteArray", bufferTrace,
                                 "TRACE BUFFER - Binary value after conversion is " + StringUtil.dumpBytesToString(binary));
            ra.traceBuffer ( className,"toByteArray", bufferTrace,
                                 "TRACE BUFFER - Function toByteArray binary value is " + StringUtil.dumpBytesToString(binary));
        }

    }


    /**
     * This ByteBuffer overload does nothing; encoding goes through the XatmiByteBuffer overload.
     */
    public void toByteArray(ByteBuffer buf, DtpResourceAdapter ra,
                            DtpResourceWarning warnings, boolean bufferTrace)
        throws ResourceException {
    }


    // convert binary to Java type and return it
    public void insertToJava(
            XatmiByteBuffer buf,
            DtpResourceAdapter ra,
            String viewType,
            DtpCharacterConverter mcpConverter,
            DtpResourceWarning warnings,
            boolean bufferTrace)
        throws ResourceAdapterInternalException
        {
    	if (ra == null) {
    		throw new ResourceAdapterInternalException("RA is required at run-time, not found");
    	}
    	this.ra = ra;

            ra.traceFiner ( className, "insertToJava", "entering method");
        Number bin = null;

        if (field.getDigitsRight() > 0 ) {
            // A field with decimal places is decoded as a Double, otherwise as a Long; the trace
            // casts below rely on this.
            bin = convertDoubleFromMCP(buf);
            if ( bufferTrace == true || ra.getBufferTrace_boolean() == true ) {
            ra.traceBuffer ( className,"insertToJava", bufferTrace, "TRACE BUFFER - " +
                                 StringUtil.dumpValue("extracted binary is from MCP ",(Double)bin ));
            }


       } else {

      bin = convertLongFromMCP(buf);
        if ( bufferTrace == true || ra.getBufferTrace_boolean() == true ) {
            ra.traceBuffer ( className,"insertToJava", bufferTrace, "TRACE BUFFER - " +
                                 StringUtil.dumpValue("extracted binary is from MCP ",(Long)bin ));
        }

      }
        Object binaryValue = null;
        try {

          // On failure the exception message names the target class, and it is passed into the
          // logged error.
          binaryValue = DtpDataUtilities.convertNumber(bin, javaClassType);


        } catch (ResourceAdapterInternalException raie) {
            String conversionClass = raie.getMessage();
            String errMsg = DtpDataUtilities.logDataConversionError("DtpMCPCobolBinary.insert", bin,
                conversionClass, javaClassType, field.getFieldName());
            throw new ResourceAdapterInternalException(errMsg, "UNABLE_TO_CONVERT");
        }

        // Set only after a successful conversion; on failure the previous result stays in place.
        binaryResult = binaryValue;

        if ( bufferTrace == true || ra.getBufferTrace_boolean() == true ) {
            ra.traceBuffer ( className,"insertToJava", bufferTrace, "TRACE BUFFER - " +
                                 StringUtil.dumpValue("The Java Binary ", binaryResult));
        }
        ra.traceFiner ( className, "insertToJava", "exiting method insert");
    }


    /**
     * This ByteBuffer overload does nothing; decoding goes through the XatmiByteBuffer overload.
     */
    public void insertToJava(
            ByteBuffer buf,
            DtpResourceAdapter ra,
            String viewType,
            DtpResourceWarning warnings,
            boolean bufferTrace)
        throws ResourceAdapterInternalException
    {
    }


    public Object getObjectValue() {
        return binaryResult;
    }

    public DtpField getField() {
        return field;
    }

    /**
     * This sets the outgoing value that toByteArray encodes; getObjectValue returns the last value
     * decoded by insertToJava, which is a separate field.
     */
    public void setObjectValue(Object javaObject)
    {
        this.dataItem = javaObject;
    }

    protected int getDataItemClassType() {
        return this.dataItemType;
    }

    protected void setDataItemClassType(int classType) {
        this.dataItemType = classType;
    }


    private void convertLongToMCP(long number) {

      int offset; // position of next byte
      boolean negative = number < 0; // sign flag for the header

			// work with the magnitude of negative numbers
			if ( number < 0 ) {
				// Two's complement negation gives the magnitude; Long.MIN_VALUE stays negative, so
				// the loop below writes no data bytes for it.
				number = ~number + 1;
			}

      // Precision above 11 selects the 12-byte form, anything else the 6-byte form; both readers
      // choose the same way, so sizes stay in step.
      binaryLen = (field.getPrecision() > 11)? 12 : 6;

      // fill array right to left until the value is used up
			offset = binaryLen;
			// Bytes are filled from the right, least significant first; 300 (0x012C) in the 6-byte
			// form puts 0x01 in byte 4 and 0x2C in byte 5.
			while ( number >0 ) {
        this.binary[--offset] = (byte) (number & 255L);

        // one byte right shift
        number >>>= 8;
			}

			offset--;

      // fill in missing bytes with zeroes if required
			for ( int i = 2; i <= offset; i++ ) {
        this.binary[i] = 0;
			}
      // fill in top 2 header bytes according to size
      if ( binaryLen > 11 ) {
        // The header bytes depend on size, and the 0x40 sign flag is set only for a negative
        // value.
        this.binary[0] = (negative)? (byte)0x46 : (byte)0x06;
        this.binary[1] = (byte)0x80;

      } else {
        this.binary[0] = (negative)? (byte)0x40 : (byte)0x00;
        this.binary[1] = (byte)0x00;
      }
    }


    private Number convertLongFromMCP(XatmiByteBuffer buf)
            throws ResourceAdapterInternalException {

      long value = 0;

        binaryLen = (field.getPrecision() > 11)? 12 : 6;
        byte data[] = new byte[binaryLen];

        // This consumes exactly 6 or 12 bytes from buf, so the next field starts right after this
        // one.
        buf.get(data);

      for (  int i=2; i < binaryLen; i++ ) {
         value = (value << 8) | (0xff & data[i]);
      }

      // if the sign bit (0x40) of the first byte is set, number is negative
      if ((data[0] & 64) > 0 ) {
        value = - value;
      }

      return new Long(value);
    }


   /* <h3>convertDoubleToMCP</h3>
    * <p>Stores a number with implied decimal places in MCP Cobol binary form.</p>
    * <p>The first two bytes are header bytes; the first one carries the
    * sign flag (0x40) when the value is negative. The remaining bytes hold
    * the number scaled by the field's decimal places, big-endian
    * (6 bytes in total for precision up to 11, otherwise 12 bytes).
    * </p>
    * @param number - value to convert
    * @param isDouble - if true, the 6 byte form keeps the full top data byte
    */
    private void convertDoubleToMCP(double number, boolean isDouble)
      {
      // variable declarations
      long unScaled;
      char highbit;
      BigDecimal bigdec;

      boolean signed = field.isSigned();

      // get unscaled number without decimal
      bigdec = new BigDecimal(number);
		  // new BigDecimal(double) keeps the exact binary expansion, which is rounded half up, so
		  // 12.345 with two decimal places becomes 1234.4999… and is stored as 1234, not
		  // 1235.
		  bigdec = bigdec.movePointRight(field.getDigitsRight());

      unScaled = bigdec.setScale(0, RoundingMode.HALF_UP).longValue();
      boolean negative = unScaled < 0; // the sign goes in the header, the magnitude in the data
      unScaled = Math.abs(unScaled);


      binaryLen = (field.getPrecision() > 11)? 12 : 6;
      // This is bit 63 of the magnitude, which is 1 only when the magnitude overflows a long; the
      // 12-byte form stores it alone in byte 2.
      highbit = (char)(unScaled >> 63 & 0x01); // set only if the magnitude overflows

      if ( binaryLen > 11 ) {
        // header bytes
        binary[0] = (negative)? (byte)0x46 : (byte)0x06;
        binary[1] = (byte)0x80;

        // set the 3 remaining data fields
        binary[2] = (byte)(highbit);
        // Bytes 3 to 5 carry bits 39 to 62; the & 0xff drops bit 63, which is already kept in byte
        // 2.
        binary[3] = (byte)(unScaled >>> 55 & 0xff);
        binary[4] = (byte)(unScaled >>> 47 & 0xff);
        binary[5] = (byte)(unScaled >>> 39 & 0xff);

        // byte 6 is left zero
        binary[6] = (byte)0x00;

        // mask off high bit in next byte
        binary[7] = (byte)(unScaled >>> 32 & 0x7f);
        // Bytes 8 to 11 carry the low 32 bits, so byte 7 holds only bits 32 to 38.
        binary[8] = (byte)(unScaled >>> 24 & 0xff);
        binary[9] = (byte)(unScaled >>> 16 & 0xff);
        binary[10] = (byte)(unScaled >>> 8 & 0xff);
        binary[11] = (byte)(unScaled & 0xff);

      } else {
        // 6 byte number
        binary[0] = (negative)? (byte)0x40 : (byte)0x00;

        // mask off high bit unless a double is stored
        binary[1] = (byte)(isDouble ? unScaled >>> 32 : (unScaled >>> 32 & 0x7f));
        binary[2] = (byte)(unScaled >>> 24 & 0xff);
        binary[3] = (byte)(unScaled >>> 16 & 0xff);
        binary[4] = (byte)(unScaled >>> 8 & 0xff);
        binary[5] = (byte)(unScaled & 0xff);
      }

    }




    private Number convertDoubleFromMCP(XatmiByteBuffer buf)

            throws ResourceAdapterInternalException {

        long fingerprint = 0;

        binaryLen = (field.getPrecision() > 11)? 12 : 6;
        byte data[] = new byte[binaryLen];

        buf.get(data);

        // construct fingerprint value
        if ( binaryLen > 11 ) {
          // for 12 byte number
          // the highbit located in data[2]
          fingerprint = (long)(data[2] & 0x01);
          fingerprint = fingerprint << 63;
          fingerprint |= ((long)(data[3] & 0xff) << 55);
          fingerprint |= ((long)(data[4] & 0xff) << 47);
          fingerprint |= ((long)(data[5] & 0xff) << 39);

          // skip the unused byte data[6]
          fingerprint |= ((long)(data[7] & 0xff) << 32);
          fingerprint |= ((long)(data[8] & 0xff) << 24);
          fingerprint |= (long)((data[9] & 0xff) << 16);
          fingerprint |= (long)((data[10] & 0xff) << 8);
          fingerprint |= (long)(data[11] & 0xff);


        } else {
          // 6 byte number
          // the highbit located in data[1] is kept only for JAVA_DOUBLE
          fingerprint = (javaClassType == DtpDataConstants.JAVA_DOUBLE )?
             (long)(data[1] & 0xff ) : (long)(data[1] & 0x7f );

          for (  int i=2; i < binaryLen; i++ ) {
            fingerprint = (fingerprint << 8) | (0xff & data[i]);
          }
        }

        // if the sign bit (0x40) of the first byte is set, number is negative
       if (( data[0] & 64 ) > 0 ) {
          fingerprint = -fingerprint;
       }

       // scale back to the decimal value
       Double dub = null;
       try {
           // This undoes the scaling on write: 1234 with two decimal places gives 12.34, within
           // double precision.
           dub = new Double( fingerprint * Math.pow(10.0, -field.getDigitsRight()));
       } catch ( Exception e ) {
         String errMsg = DtpDataUtilities.logNumericOverflow("DtpMCPCobolBinary.convertDoubleFromMCP",
                 new Long(fingerprint), field.getFieldName());
         throw new ResourceAdapterInternalException(errMsg, "DATA_TRUNCATED");
       }

      return dub;
    }
}
