package com.fenrenix.dtp.xatmi;

import com.fenrenix.dtp.connector.DtpResourceAdapter;
import com.fenrenix.dtp.connector.DtpResourceWarning;
import com.fenrenix.dtp.connector.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;

import javax.resource.ResourceException;
import javax.resource.spi.ResourceAdapterInternalException;

/**
 * Converts one octet field in both directions: toByteArray writes the outbound value held in
 * dataItem, and insertToJava reads into dtpOctetResult. The two values are kept apart, so a send
 * never changes what was received and a receive never changes what will be sent.
 */
final public class DtpOctet extends DtpData implements DtpDataConstants {

    /**
     * @see com.fenrenix.dtp.xatmi.DtpData#getField()
     */
    public DtpField getField() {
	return field;
    }

    /**
     * DtpData getObjectValue method.
     * 
     * @return Object
     */
    public Object getObjectValue() {
	// Returns the result of the last insertToJava, not the value given to the constructor or
	// setObjectValue. It is null until something has been received.
	return this.dtpOctetResult;
    }

    /**
     * Sets the objectValue.
     * 
     * @param objectValue
     *            The objectValue to set
     */
    public void setObjectValue(Object objectValue) {
	// Only replaces the value for the next toByteArray; getObjectValue is unaffected.
	this.dataItem = objectValue;
    }

    /**
     * DtpOctet constructor.
     * 
     * @param fieldIn
     *            com.fenrenix.dtp.xatmi.DtpNumericField
     * @param dataItemIn
     *            Object
     */
    DtpOctet(DtpNumericField fieldIn, Object dataItemIn, int dataItemTypeIn, int javaClassType_in) {
	super(DtpOctet.dataHandlerType);
	this.field = fieldIn;
	this.dataItem = dataItemIn;
	this.dataItemType = dataItemTypeIn;
	this.javaClassType = javaClassType_in;
    }

    /**
     * <p>
     * Converts Java Octet data types that are contained in a DTP data items list to a DTP Octet data type. The results are placed in a ByteBuffer.
     * </p>
     * 
     * @param buf
     *            The byte buffer to place the DTP buffer in. There has to be enough space reserved in the ByteBuffer to accommodate the converted field(s).
     * @param ra
     *            Resource adapter
     * @param viewType
     *            The view type that selects the type header written before the data.
     * @param mcpConverter
     *            A character converter.
     * @param warnings
     *            An array of warnings encountered during conversions.
     * @param bufferTrace
     *            Having bufferTrace set gives the user the ability to trace the bufers that are received/sent per conversation
     * 
     * @exception ResourceException
     *                if the data item is null.
     * @exception ResourceAdapterInternalException
     *                   if the resource adapter is missing or if problems occurred during the conversion process.
     * 
     */
	@Override
	public void toByteArray(XatmiByteBuffer buf, DtpResourceAdapter ra, String viewType, DtpCharacterConverter mcpConverter, DtpResourceWarning warnings,
			boolean bufferTrace) throws ResourceException, ResourceAdapterInternalException {

		// Make sure that ra is not null as this is required to get custom configration settings
		if (ra == null) {
			throw new ResourceAdapterInternalException("RA is required at run-time, not found");
		}
		// Must be stored before convertToDtp runs, because the encoding type is read from this.ra
		// there.
		this.ra = ra;

		ra.traceFiner(className, "toByteArray", "entering method toByteArray for Octet");
	
		// check to make sure that the data type is not null, this
		// is not allowed for Octets
		if (this.dataItem == null) {
			// None of the conversion branches accepts null, so it is rejected here with a named
			// field rather than failing later with a generic error.
			String message = DtpDataUtilities.logNullDataError("DtpOctet.toByteArray", this.getField().getFieldName());
			throw new ResourceException(message, "NUMERIC_VALUE_INCORRECT");
		}

		// TRACE the Buffer
		if (bufferTrace || ra.getBufferTrace_boolean() == true) {
			ra.traceBuffer(className, "toByteArray", bufferTrace, "TRACE BUFFER - data to be converted is " 
					+ DtpDataUtilities.dtpFieldPropertiesToString(this.field) + "Data value: "
					+ StringUtil.dumpValue(this.dataItem));
		}

		// This sets dtpOctet, which the trace below prints, so the trace has to stay after the
		// conversion.
		convertToDtp(buf, viewType);
	
		if (bufferTrace || ra.getBufferTrace_boolean() == true) {
			ra.traceBuffer(className, "toByteArray", bufferTrace,
					"TRACE BUFFER -  Octet buffer value is "
							+ StringUtil.dumpBytesToString(dtpOctet));
		}
	}

	/**
	 * Writes an optional one-byte type header, an optional length, then the data bytes. With
	 * encoding type 1 only the raw bytes go out, so the reader has to know the size from the field
	 * definition.
	 */
	private void convertToDtp(XatmiByteBuffer buf, String viewType) throws ResourceAdapterInternalException, ResourceException {
		int dtpDataType = this.field.getDTPDataType();
		int fieldSize = this.field.getFieldSize();
		int occurs = this.field.getMinOccurs();
		int encodingType = ra.getEncodingType_int();
		// an octet field with occurrences is handled as one field of that size
		if (dtpDataType == DTP_CHAR && occurs > 1) {
			// For example, type 7 with fieldSize 1 and minOccurs 5 becomes fieldSize 5 and occurs
			// 1. That size then selects the multi-byte header and the zero-padding width. The
			// XatmiByteBuffer insertToJava applies the same fold, so the two must stay in step.
			fieldSize = occurs;
			occurs = 1;
		}

		// encoding type 1 writes no type header and no length
		if (encodingType != 1) {

			// If the viewType is X_COMMON, we use the COMMON header as per spec.
			if (viewType.equalsIgnoreCase("X_COMMON")) {
				// Only fieldSize chooses the header here: one code for sizes of 1 or less, another
				// for anything larger. Any viewType other than the three named writes no header
				// byte, but the length below is still written.
				if (fieldSize <= 1) {
					buf.put((byte) -123);
				} else {
					buf.put((byte) -122);
				}

			} else if (viewType.equalsIgnoreCase("X_C_TYPE") || viewType.equalsIgnoreCase("VIEW32")) {
				
				if (dtpDataType == DTP_CHAR) {
					if (fieldSize <= 1) {
						buf.put((byte) -121);
					} else {
						buf.put((byte) -120);
					}
				} else {
					// Under encoding type 2, a non-type-7 field's header depends only on occurs,
					// not on its size.
					if (encodingType == 2) {
						if (occurs > 1) {
							buf.put((byte) 4);
						} else {
							buf.put((byte) -113);
						}

					} else {
						if (occurs > 1) {
							buf.put((byte) 4);
						} else if (fieldSize <= 1) {
							buf.put((byte) -121);
						} else {
							buf.put((byte) -120);
						}

					}
				}
			}
		}

		// FIRST will be the conversion from the data value to a byte array,
		// and then the contents of that byte array will be placed in the buffer

		if (this.dataItem instanceof java.lang.Byte) {
			this.dtpOctet = new byte[1];
			Array.setByte(this.dtpOctet, 0, ((java.lang.Byte) this.dataItem).byteValue());
			this.octetLength = 1;
		} else if (this.dataItem instanceof java.lang.Byte[]) {
			this.dtpOctet = new byte[((java.lang.Byte[]) this.dataItem).length];
			this.octetLength = this.dtpOctet.length;
			for (int i = 0; i < this.octetLength; i++) {
				this.dtpOctet[i] = (((java.lang.Byte[]) this.dataItem)[i]).byteValue();
			}
		} else if (this.dataItem instanceof byte[]) {
			// The caller's array is used directly, not copied. dtpOctet therefore points at
			// caller-owned storage until the next conversion.
			this.dtpOctet = (byte[]) this.dataItem;
			this.octetLength = this.dtpOctet.length;
		} else if (this.dataItem instanceof String) {
			// Uses the platform default charset, so octetLength counts encoded bytes, not
			// characters.
			this.dtpOctet = ((String) this.dataItem).getBytes();
			this.octetLength = this.dtpOctet.length;
		} else if (this.dataItem instanceof java.lang.Boolean) {
			this.dtpOctet = new byte[1];
			if (((java.lang.Boolean) this.dataItem).booleanValue()) {
				this.dtpOctet[0] = 1;
			} else {
				this.dtpOctet[0] = 0;
			}
			this.octetLength = 1;
		} else if (this.dataItem instanceof java.lang.Boolean[]) {
			// Every element must be non-null; unboxing a null element throws NullPointerException.
			// The same holds for Byte[] above.
			this.dtpOctet = new byte[((java.lang.Boolean[]) this.dataItem).length];
			this.octetLength = this.dtpOctet.length;
			for (int i = 0; i < this.octetLength; i++) {
				if (((java.lang.Boolean[]) this.dataItem)[i].booleanValue()) {
					this.dtpOctet[i] = 1;
				} else {
					this.dtpOctet[i] = 0;
				}
			}
		} else if (this.dataItem instanceof java.lang.Short
				|| this.dataItem instanceof java.lang.Integer
				|| this.dataItem instanceof java.lang.Long
				|| this.dataItem instanceof java.math.BigInteger
				|| this.dataItem instanceof java.math.BigDecimal) {
			// Numbers are sent as ASCII digit strings. digitsRight is passed through, so the scale
			// is decided by convertNumberToString, not here.
			String stringRepresentation = DtpDataUtilities.convertNumberToString(this.dataItem, dtpDataType, this.field.getDigitsRight(),
					"DtpOctet.convertToDtp", this.field.getFieldName());					
			if (stringRepresentation.startsWith("-")) {
				String message = StringUtil.getMessage("NEGATIVE_NOT_SUPPORTED", stringRepresentation, this.field.getFieldName());
				throw new ResourceAdapterInternalException(message, "NEGATIVE_NOT_SUPPORTED");
			}
			int stringLen = stringRepresentation.length();

			// Rejected before allocating, so a too-long value never writes a partial field.
			if (stringLen > fieldSize) {
				String message = StringUtil
						.getMessage("DATA_OVERFLOW", stringRepresentation, Integer.toString(stringLen), Integer.toString(fieldSize), this.field.getFieldName());
				throw new ResourceAdapterInternalException(message, "DATA_OVERFLOW");
			}
			this.dtpOctet = new byte[fieldSize];
			this.octetLength = this.dtpOctet.length;
			// Left-pads with ASCII '0'. For example, fieldSize 6 and "42" give the bytes 0x30 0x30
			// 0x30 0x30 0x34 0x32, and octetLength is 6.
			int numPadZeroes = fieldSize - stringLen;
			for (int i = 0; i < numPadZeroes; i++) {
				this.dtpOctet[i] = 0x30;
			}

			try {
				System.arraycopy(stringRepresentation.getBytes("US-ASCII"), 0, this.dtpOctet, numPadZeroes, stringLen);
			} catch (UnsupportedEncodingException uee) {
				//Should never happen since were using US-ASCII
			}

		} else {
			// Any other type, such as Character or Float, is refused.
			throw new ResourceAdapterInternalException("UNABLE_TO_CONVERT");
		}

		// The length follows the header and precedes the data. It is the byte count actually
		// written, which for numbers is always fieldSize.
		if (encodingType != 1) {
			DtpXatmi.encodeLength(buf, this.octetLength);
		}

		// buf must already have room for the header, the length and octetLength bytes.
		buf.put(this.dtpOctet);
	}
    
    /**
     * <p>
     * Converts Java Octet data types that are contained in a DTP data items list to a DTP Octet data type. The results are placed in a ByteBuffer.
     * </p>
     * 
     * @param buf
     *            The byte buffer to place the DTP buffer in. There has to be enough space reserved in the ByteBuffer to accommodate the converted field(s).
     * @param ra
     *            Resource adapter
     * @param warnings
     *            An array of warnings encountered during conversions.
     * @param bufferTrace
     *            Having bufferTrace set gives the user the ability to trace the bufers that are received/sent per conversation
     * 
     * @exception ResourceException
     *                if the data item is null.
     * @exception ResourceAdapterInternalException
     *                   if the resource adapter is missing or if problems occurred during the conversion process.
     * 
     */
    public void toByteArray(ByteBuffer buf, DtpResourceAdapter ra, DtpResourceWarning warnings, boolean bufferTrace)
	    throws ResourceException, ResourceAdapterInternalException {

	// Make sure that ra is not null as this is required to get custom configration settings
	if(ra == null){
	    throw new ResourceAdapterInternalException("RA is required at run-time, not found");
	}
	this.ra = ra;
	
	ra.traceFiner(className, "toByteArray", "entering method toByteArray for Octet");

	// check to make sure that the data type is not null, this
	// is not allowed for Octets
	if (this.dataItem == null) {
	    String message = DtpDataUtilities.logNullDataError("DtpOctet.toByteArray", this.getField().getFieldName());
	    throw new ResourceException(message, "NUMERIC_VALUE_INCORRECT");
	}

	// TRACE the Buffer
	if (bufferTrace || ra.getBufferTrace_boolean() == true) {
	    ra.traceBuffer(className, "toByteArray", bufferTrace,
			   "TRACE BUFFER - data to be converted is "+ DtpDataUtilities.dtpFieldPropertiesToString(this.field)
			   +"Data Value: "+StringUtil.dumpValue(this.dataItem));
	}

	// This variant writes only the raw data bytes: no header and no length.
	convertToDtp(buf);

	if (bufferTrace || ra.getBufferTrace_boolean() == true) {
	    ra.traceBuffer(className, "toByteArray", bufferTrace,
			   "TRACE BUFFER -  Octet buffer value is "+StringUtil.dumpBytesToString(dtpOctet));
	}
    }

	/**
	 * <p>
	 * converts Java Octet data types that are contained in a DTP data items list to a DTP Octet data type.
	 * 
	 * @param buf
	 *            The byte buffer to place the DTP buffer in. There has to be enough space reserved in the ByteBuffer to accommodate the converted field(s).
	 * 
	 * @exception ResourceAdapterInternalException
	 *                   if problems occurred during the conversion process.
	 * 
	 */
	private void convertToDtp(ByteBuffer buf) throws ResourceAdapterInternalException, ResourceException {
		// Handles only Byte, Byte[], byte[], String, Boolean and Boolean[]; numeric types are
		// converted only by the XatmiByteBuffer variant.
		if (this.dataItem instanceof java.lang.Byte) {
			this.dtpOctet = new byte[1];
			Array.setByte(this.dtpOctet, 0, ((java.lang.Byte) this.dataItem).byteValue());
			this.octetLength = 1;
		} else if (this.dataItem instanceof java.lang.Byte[]) {
			this.dtpOctet = new byte[((java.lang.Byte[]) this.dataItem).length];
			this.octetLength = this.dtpOctet.length;
			for (int i = 0; i < this.octetLength; i++) {
				this.dtpOctet[i] = (((java.lang.Byte[]) this.dataItem)[i]).byteValue();
			}
		} else if (this.dataItem instanceof byte[]) {
			this.dtpOctet = (byte[]) this.dataItem;
			this.octetLength = this.dtpOctet.length;
		} else if (this.dataItem instanceof String) {
			this.dtpOctet = ((String) this.dataItem).getBytes();
			this.octetLength = this.dtpOctet.length;
		} else if (this.dataItem instanceof java.lang.Boolean) {
			this.dtpOctet = new byte[1];
			if (((java.lang.Boolean) this.dataItem).booleanValue()) {
				this.dtpOctet[0] = 1;
			} else {
				this.dtpOctet[0] = 0;
			}
			this.octetLength = 1;
		} else if (this.dataItem instanceof java.lang.Boolean[]) {
			this.dtpOctet = new byte[((java.lang.Boolean[]) this.dataItem).length];
			this.octetLength = this.dtpOctet.length;
			for (int i = 0; i < this.octetLength; i++) {
				if (((java.lang.Boolean[]) this.dataItem)[i].booleanValue()) {
					this.dtpOctet[i] = 1;
				} else {
					this.dtpOctet[i] = 0;
				}
			}
		} else {
			// Any other type, numeric types included, is refused.
			throw new ResourceAdapterInternalException("UNABLE_TO_CONVERT");
		}
		buf.put(this.dtpOctet);
	}

	/**
	 * <p>
	 * Converts a stream of DTP Octet data (obtained from the received buffer) contained in a ByteBuffer to a Java Octet type.
	 * </p>
	 * 
	 * @param buf
	 *            The received buffer that contains the byte data that has been received from the DTP peer.
	 * @param ra
	 *            Resource adapter
	 * @param warnings
	 *            An array of warnings encountered during conversions.
	 * @param bufferTrace
	 *            Having bufferTrace set gives the user the ability to trace the bufers that are received/sent per conversation
	 * 
	 * 
	 * @exception ResourceAdapterInternalException
	 *                   if problems occurred during the conversion process.
	 * 
	 */
	public void insertToJava(ByteBuffer buf, DtpResourceAdapter ra, String viewType, DtpResourceWarning warnings, boolean bufferTrace)
			throws ResourceAdapterInternalException, ResourceException {

		if (ra == null) {
			throw new ResourceAdapterInternalException("RA is required at run-time, not found");
		}
		this.ra = ra;

		ra.traceFiner(className, "insertToJava", "Entering method insertToJava");

		// javaClassType: 9 String, 2 Byte, 1 Boolean, 13 byte[], 8 Short, 6 Integer, 7 Long, 11 BigInteger, 10 BigDecimal
		if (this.javaClassType == JAVA_STRING) {
			// Strings carry their own length on the wire, so fieldSize is not used.
			dtpOctetResult = DtpXatmi.getUnicodeString(buf);
			this.octetLength = ((String) this.dtpOctetResult).length();
		} else if (this.javaClassType == JAVA_BYTE) {
			// The count is fieldSize, or minOccurs when a type-7 field has fieldSize 1. For
			// example, fieldSize 1, type 7 and minOccurs 4 read four bytes into a Byte[4]. A
			// minOccurs of 0 gives an empty array and reads nothing.
			this.octetLength = this.field.getFieldSize();
			if (this.octetLength == 1) {
				if (this.field.getDTPDataType() == DTP_CHAR) {
					this.octetLength = this.field.getMinOccurs();
				}
			}

			// Exactly one byte yields a single Byte rather than a Byte[1].
			if (this.octetLength != 1) {
				dtpOctetResult = new java.lang.Byte[this.octetLength];
				for (int i = 0; i < this.octetLength; i++) {
					(((java.lang.Byte[]) dtpOctetResult)[i]) = new java.lang.Byte(buf.get());
				}
			} else {
				dtpOctetResult = new java.lang.Byte(buf.get());
			}
		} else if (this.javaClassType == JAVA_BOOLEAN) {
			this.octetLength = this.field.getFieldSize();
			if (this.octetLength == 1) {
				if (this.field.getDTPDataType() == DTP_CHAR) {
					this.octetLength = this.field.getMinOccurs();
				}
			}

			if (this.octetLength != 1) {
				java.lang.Byte tempResult;
				this.dtpOctetResult = new java.lang.Boolean[this.octetLength];
				for (int i = 0; i < this.octetLength; i++) {
					tempResult = new java.lang.Byte(buf.get());
					// Only the byte value 1 becomes TRUE; 0, 2 or any other value is FALSE. This
					// matches the 1 and 0 written on send.
					if (tempResult.byteValue() == 1) {
						(((java.lang.Boolean[]) this.dtpOctetResult)[i]) = java.lang.Boolean.TRUE;
					} else {
						(((java.lang.Boolean[]) this.dtpOctetResult)[i]) = java.lang.Boolean.FALSE;
					}
				}
			} else {
				java.lang.Byte tempResult = new java.lang.Byte(buf.get());
				if (tempResult.byteValue() == 1) {
					this.dtpOctetResult = java.lang.Boolean.TRUE;
				} else {
					this.dtpOctetResult = java.lang.Boolean.FALSE;
				}
			}
		} else if (this.javaClassType == JAVA_BYTE_ARRAY) {
			// Reads fieldSize bytes with no type-7 fold. ByteBuffer.get throws
			// BufferUnderflowException if fewer bytes remain.
			this.octetLength = this.field.getFieldSize();
			this.dtpOctetResult = new byte[this.octetLength];
			buf.get((byte[]) this.dtpOctetResult, 0, this.octetLength);
		} else if (this.javaClassType == JAVA_SHORT) {
			String stringRepresentation = DtpXatmi.getUnicodeString(buf);
			this.octetLength = stringRepresentation.length();
			try {
				// Numeric results arrive as digit strings; a malformed string is wrapped as
				// NUMERIC_VALUE_INCORRECT.
				this.dtpOctetResult = new java.lang.Short(stringRepresentation);
			} catch (NumberFormatException ex) {
				String message = StringUtil.getMessage("NUMERIC_VALUE_INCORRECT", "insertToJava", stringRepresentation, "java.lang.Short",
						this.field.getFieldName());
				throw new ResourceAdapterInternalException(message, "NUMERIC_VALUE_INCORRECT");
			}
		} else if (this.javaClassType == JAVA_INTEGER) {
			String stringRepresentation = DtpXatmi.getUnicodeString(buf);
			this.octetLength = stringRepresentation.length();
			try {
				this.dtpOctetResult = new java.lang.Integer(stringRepresentation);
			} catch (NumberFormatException ex) {
				String message = StringUtil.getMessage("NUMERIC_VALUE_INCORRECT", "insertToJava", stringRepresentation, "java.lang.Integer",
						this.field.getFieldName());
				throw new ResourceAdapterInternalException(message, "NUMERIC_VALUE_INCORRECT");
			}
		} else if (this.javaClassType == JAVA_LONG) {
			String stringRepresentation = DtpXatmi.getUnicodeString(buf);
			this.octetLength = stringRepresentation.length();
			try {
				this.dtpOctetResult = new java.lang.Long(stringRepresentation);
			} catch (NumberFormatException ex) {
				String message = StringUtil.getMessage("NUMERIC_VALUE_INCORRECT", "insertToJava", stringRepresentation, "java.lang.Long",
						this.field.getFieldName());
				throw new ResourceAdapterInternalException(message, "NUMERIC_VALUE_INCORRECT");
			}
		} else if (this.javaClassType == JAVA_BIG_INTEGER) {
			String stringRepresentation = DtpXatmi.getUnicodeString(buf);
			this.octetLength = stringRepresentation.length();
			try {
				this.dtpOctetResult = new java.math.BigInteger(stringRepresentation);
			} catch (NumberFormatException ex) {
				String message = StringUtil.getMessage("NUMERIC_VALUE_INCORRECT", "insertToJava", stringRepresentation, "java.math.BigInteger",
						this.field.getFieldName());
				throw new ResourceAdapterInternalException(message, "NUMERIC_VALUE_INCORRECT");
			}
		} else if (this.javaClassType == JAVA_BIG_DECIMAL) {
			String stringRepresentation = DtpXatmi.getUnicodeString(buf);
			this.octetLength = stringRepresentation.length();
			try {
				java.math.BigInteger bi = new java.math.BigInteger(stringRepresentation);
				// The digits are an unscaled integer. For example, "12345" with digitsRight 2
				// becomes 123.45.
				this.dtpOctetResult = new java.math.BigDecimal(bi, this.field.getDigitsRight());
			} catch (NumberFormatException ex) {
				String message = StringUtil.getMessage("NUMERIC_VALUE_INCORRECT", "insertToJava", stringRepresentation, "java.math.BigDecimal",
						this.field.getFieldName());
				throw new ResourceAdapterInternalException(message, "NUMERIC_VALUE_INCORRECT");
			}
		}

		if (bufferTrace || ra.getBufferTrace_boolean() == true) {
			ra.traceBuffer(className, "insertToJava", bufferTrace, "TRACE BUFFER - Data received from peer for"
					+ DtpDataUtilities.dtpFieldPropertiesToString(this.field) + "Data Received: "
					+ StringUtil.dumpValue(this.dtpOctetResult));
		}

		ra.traceFiner(className, "insertToJava", "exiting method insertToJava for DtpOctet");

	}
    
    /**
     * <p>
     * Converts a stream of DTP Octet data (obtained from the received buffer) contained in a ByteBuffer to a Java Octet type.
     * </p>
     * 
     * @param buf
     *            The received buffer that contains the byte data that has been received from the DTP peer.
     * @param ra
     *            Resource adapter
     * @param mcpConverter
     *            A character converter.
     * @param warnings
     *            An array of warnings encountered during conversions.
     * @param bufferTrace
     *            Having bufferTrace set gives the user the ability to trace the bufers that are received/sent per conversation
     * 
     * @exception ResourceAdapterInternalException
     *                   if problems occurred during the conversion process.
     * 
     */
    public void insertToJava(XatmiByteBuffer buf, DtpResourceAdapter ra, String viewType, DtpCharacterConverter mcpConverter, DtpResourceWarning warnings,
            boolean bufferTrace) throws ResourceAdapterInternalException, ResourceException {

        if (ra == null) {
            throw new ResourceAdapterInternalException("RA is required at run-time, not found");
        }
        this.ra = ra;

        ra.traceFiner(className, "insertToJava", "Entering method insertToJava for DtpOctet");

        // The same occurs-to-size fold as the send side, so both sides agree on the size under
        // encoding type 1.
        int dtpDataType = this.field.getDTPDataType();
        int encodingType = ra.getEncodingType_int();
        int fieldSize = this.field.getFieldSize();
        int occurs = this.field.getMinOccurs();
        if (dtpDataType == DTP_CHAR && occurs > 1) {
            fieldSize = occurs;
            occurs = 1;
        }

        // The header's value is not checked, so any code is accepted; exactly one byte is
        // consumed.
        if (encodingType != 1) {
            // skip the type header byte
            buf.get();
        }

        if (this.javaClassType == JAVA_STRING) {
            dtpOctetResult = DtpXatmi.getUnicodeString(buf);
            this.octetLength = ((String) this.dtpOctetResult).length();
        } else if (this.javaClassType == JAVA_BYTE) {
            // Encoding type 1 carries no length on the wire, so the field size must be trusted.
            // Otherwise the received length decides how many bytes are read.
            if (encodingType == 1) {
                this.octetLength = fieldSize;
            } else {
                this.octetLength = DtpXatmi.getLength(buf);
            }
            // A received length of 1 gives a single Byte, so a Byte[1] that was sent comes back as
            // a Byte.
            if (this.octetLength != 1) {
                // Lengths taken from the wire go through readOctets, so a large length does not
                // cause a large allocation up front.
                byte[] octets = readOctets(buf, this.octetLength);
                dtpOctetResult = new java.lang.Byte[octets.length];
                for (int i = 0; i < octets.length; i++) {
                    (((java.lang.Byte[]) dtpOctetResult)[i]) = new java.lang.Byte(octets[i]);
                }
            } else {
                dtpOctetResult = new java.lang.Byte(buf.get());
            }
        } else if (this.javaClassType == JAVA_BOOLEAN) {
            if (encodingType == 1) {
                this.octetLength = fieldSize;
            } else {
                this.octetLength = DtpXatmi.getLength(buf);
            }
            if (this.octetLength != 1) {
                byte[] octets = readOctets(buf, this.octetLength);
                this.dtpOctetResult = new java.lang.Boolean[octets.length];
                for (int i = 0; i < octets.length; i++) {
                    if (octets[i] == 1) {
                        (((java.lang.Boolean[]) this.dtpOctetResult)[i]) = java.lang.Boolean.TRUE;
                    } else {
                        (((java.lang.Boolean[]) this.dtpOctetResult)[i]) = java.lang.Boolean.FALSE;
                    }
                }
            } else {
                java.lang.Byte tempResult = new java.lang.Byte(buf.get());
                if (tempResult.byteValue() == 1) {
                    this.dtpOctetResult = java.lang.Boolean.TRUE;
                } else {
                    this.dtpOctetResult = java.lang.Boolean.FALSE;
                }
            }
        } else if (this.javaClassType == JAVA_BYTE_ARRAY) {
            if (encodingType == 1) {
                this.octetLength = fieldSize;
            } else {
                this.octetLength = DtpXatmi.getLength(buf);
            }
            this.dtpOctetResult = readOctets(buf, this.octetLength);
        } else if (this.javaClassType == JAVA_SHORT) {
            String stringRepresentation = DtpXatmi.getUnicodeString(buf);
            this.octetLength = stringRepresentation.length();
            try {
                this.dtpOctetResult = new java.lang.Short(stringRepresentation);
            } catch (NumberFormatException ex) {
                String message = StringUtil.getMessage("NUMERIC_VALUE_INCORRECT", "insertToJava", stringRepresentation, "java.lang.Short",
                        this.field.getFieldName());
                throw new ResourceAdapterInternalException(message, "NUMERIC_VALUE_INCORRECT");
            }
        } else if (this.javaClassType == JAVA_INTEGER) {
            String stringRepresentation = DtpXatmi.getUnicodeString(buf);
            this.octetLength = stringRepresentation.length();
            try {
                this.dtpOctetResult = new java.lang.Integer(stringRepresentation);
            } catch (NumberFormatException ex) {
                String message = StringUtil.getMessage("NUMERIC_VALUE_INCORRECT", "insertToJava", stringRepresentation, "java.lang.Integer",
                        this.field.getFieldName());
                throw new ResourceAdapterInternalException(message, "NUMERIC_VALUE_INCORRECT");
            }
        } else if (this.javaClassType == JAVA_LONG) {
            String stringRepresentation = DtpXatmi.getUnicodeString(buf);
            this.octetLength = stringRepresentation.length();
            try {
                this.dtpOctetResult = new java.lang.Long(stringRepresentation);
            } catch (NumberFormatException ex) {
                String message = StringUtil.getMessage("NUMERIC_VALUE_INCORRECT", "insertToJava", stringRepresentation, "java.lang.Long",
                        this.field.getFieldName());
                throw new ResourceAdapterInternalException(message, "NUMERIC_VALUE_INCORRECT");
            }
        } else if (this.javaClassType == JAVA_BIG_INTEGER) {
            String stringRepresentation = DtpXatmi.getUnicodeString(buf);
            this.octetLength = stringRepresentation.length();
            try {
                this.dtpOctetResult = new java.math.BigInteger(stringRepresentation);
            } catch (NumberFormatException ex) {
                String message = StringUtil.getMessage("NUMERIC_VALUE_INCORRECT", "insertToJava", stringRepresentation, "java.math.BigInteger",
                        this.field.getFieldName());
                throw new ResourceAdapterInternalException(message, "NUMERIC_VALUE_INCORRECT");
            }
        } else if (this.javaClassType == JAVA_BIG_DECIMAL) {
            String stringRepresentation = DtpXatmi.getUnicodeString(buf);
            this.octetLength = stringRepresentation.length();
            try {
                java.math.BigInteger bi = new java.math.BigInteger(stringRepresentation);
                this.dtpOctetResult = new java.math.BigDecimal(bi, this.field.getDigitsRight());
            } catch (NumberFormatException ex) {
                String message = StringUtil.getMessage("NUMERIC_VALUE_INCORRECT", "insertToJava", stringRepresentation, "java.math.BigDecimal",
                        this.field.getFieldName());
                throw new ResourceAdapterInternalException(message, "NUMERIC_VALUE_INCORRECT");
            }
        }

        if (bufferTrace || ra.getBufferTrace_boolean() == true) {
            ra.traceBuffer(className, "insertToJava", bufferTrace, "TRACE BUFFER - Data received from peer for"
                    + DtpDataUtilities.dtpFieldPropertiesToString(this.field) + "Data Received: " + StringUtil.dumpValue(this.dtpOctetResult));
        }

        ra.traceFiner(className, "insertToJava", "exiting method insertToJava for DtpOctet");

    }
    
     /**
      * Copies length bytes in chunks of at most 8192, so memory grows only with the bytes actually
      * copied. For example, length 20000 reads 8192, 8192 and then 3616. A negative length is
      * rejected. A length of 0 gives an empty array and skips the loop.
      */
     private static byte[] readOctets(XatmiByteBuffer buf, int length) throws ResourceAdapterInternalException {
         if (length < 0) {
             throw new ResourceAdapterInternalException("Invalid octet length received: " + length);
         }
         int chunkSize = Math.min(length, 8192);
         ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
         byte[] chunk = new byte[chunkSize];
         int remaining = length;
         while (remaining > 0) {
             int n = Math.min(remaining, chunk.length);
             buf.get(chunk, 0, n);
             out.write(chunk, 0, n);
             remaining -= n;
         }
         return out.toByteArray();
     }

     protected int getDataItemClassType() {
         return this.dataItemType;
     }
     
     protected void setDataItemClassType(int i) {
         this.dataItemType = i;   
     }
     
     private static final int dataHandlerType = 12;
     private static final String className = "DtpOctet";


    /**
     * The bytes from the last send. They are kept so the trace after conversion can print them,
     * and may be the caller's own array.
     */
    private byte[] dtpOctet;

    /**
     * The value from the last receive. Its type is set by javaClassType, and it is left unchanged
     * when javaClassType matches no branch.
     */
    private Object dtpOctetResult;

    // length of the returned octet value
    private int octetLength;

    private StringBuffer buffer;

    // The Java object containing the data that will be converted to DTP Octet format
    private Object dataItem;

    // The type of data contained in the data item that we're working with
    private int dataItemType;
    
    // The Java class type that received data is converted to
    private int javaClassType;
    
    // The DTP Octet field to be converted from the data type passed in by the user
    private DtpNumericField field;

    // A boolean variable used to indicate whether the number is negative or not
    private boolean negative;
}
