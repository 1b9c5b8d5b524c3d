/*
 * Converts one buffer field between a Java value and XATMI wire bytes. Outbound, toByteArray
 * encodes the held data item, a String or byte[], into dtpBufferValue. The XatmiByteBuffer variant
 * writes a length prefix before the bytes; the ByteBuffer variant writes the bytes alone. Inbound,
 * insertToJava decodes bytes into a byte[] or String, as chosen by the Java class type fixed at
 * construction, and keeps the result in bufferValue for getObjectValue. Each entry point first
 * stores the resource adapter it is given, and every trace and log call in that method goes
 * through it.
 */
package com.fenrenix.dtp.xatmi;

import com.fenrenix.dtp.connector.DtpResourceAdapter;
import com.fenrenix.dtp.connector.DtpResourceWarning;
import com.fenrenix.dtp.connector.StringUtil;

import java.nio.ByteBuffer;

import javax.resource.ResourceException;
import javax.resource.spi.ResourceAdapterInternalException;

public final class DtpBuffer extends DtpData implements DtpDataConstants {
    private static final int dataHandlerType = BUFFER_HANDLER;
    private static final String className = "DtpBuffer";
    /**
     * Value to send; set by the constructor or setObjectValue and read only by the toByteArray
     * methods.
     */
    private Object dataItem;
    /**
     * After toByteArray this is a byte count; after a String decode in insertToJava it is the
     * decoded string's character count, not its byte count.
     */
    private int bufferLength;
    private int dataItemType;
    /**
     * Selects how insertToJava decodes (byte array or String) and is reported in conversion
     * errors.
     */
    private int javaClassType;
    private DtpBufferField field;
    /**
     * Last decoded inbound value; null until an insertToJava call succeeds.
     */
    private Object bufferValue;
    /**
     * Bytes produced by the last toByteArray call; for a byte[] data item this is the same array
     * reference, not a copy.
     */
    private byte[] dtpBufferValue;

    //  This function, which is package private, constructs the object.
    DtpBuffer(DtpBufferField field, Object dataItem, int dataItemType, int javaClassType)
    {
        super(dataHandlerType);
        // Stays zero until a conversion sets it.
        bufferLength = 0;
        this.field = field;
        this.dataItem = dataItem;
        this.dataItemType = dataItemType;
        this.javaClassType = javaClassType;
    }


    @Override
    public void toByteArray(XatmiByteBuffer buf,
                            DtpResourceAdapter ra,
							String viewType,
							DtpCharacterConverter mcpConverter,
                            DtpResourceWarning warnings,
							boolean bufferTrace)
								throws ResourceException, ResourceAdapterInternalException
    {
		// Checked before anything else because every trace and log call below goes through the
		// adapter.
		if (ra == null) {
            throw new ResourceAdapterInternalException("RA is required at run-time, not found");
		}
		this.ra = ra;
		this.ra.traceFiner(this.className,"toByteArray","entering method toByteArray dtpDataType = " +
					DtpDataUtilities.dtpDataTypeToString(this.field.getDTPDataType() ) );

		// A null value is rejected with code NULL_DATA_VALUE before anything is written, so buf is
		// left untouched.
		if (this.dataItem == null) {
			String message = DtpDataUtilities.logNullDataError("DtpBuffer.toByteArray",
														getField().getFieldName());
			this.ra.logSevere(this.className,"toByteArray",message);
			throw new ResourceException(message,"NULL_DATA_VALUE");
		}

		// Text buffer types go through toString(), so any object is accepted here, not only
		// String. Encoding type 1 routes through mcpConverter; any other value uses convert2Ascii.
		if ((this.field.getDTPDataType() == STRING_BUFFER) || (this.field.getDTPDataType() == XML_BUFFER)) {
			if (this.ra.getXatmiEncodingType() == 1) {
				this.dtpBufferValue = mcpConverter.translateFromUnicode(this.dataItem.toString());
			} else {
				this.dtpBufferValue = DtpXatmi.convert2Ascii(this.dataItem.toString());
			}
			this.bufferLength = this.dtpBufferValue.length;
		} else {       // Any other data type: byte[] is sent as is
			// For other buffer types the runtime class of the data item decides the path: byte[]
			// as is, String encoded like text, anything else rejected.
			if (this.dataItem instanceof byte[]) {
				this.dtpBufferValue = (byte []) this.dataItem;
				this.bufferLength = this.dtpBufferValue.length;
			} else if (this.dataItem instanceof String) {
				if (this.ra.getXatmiEncodingType() == 1) {
					this.dtpBufferValue = mcpConverter.translateFromUnicode(this.dataItem.toString());
				} else {
					this.dtpBufferValue = DtpXatmi.convert2Ascii(this.dataItem.toString());
				}
				this.bufferLength = this.dtpBufferValue.length;
			} else {
				String message = DtpDataUtilities.logDataConversionError("DtpBuffer.toByteArray",
						buf,
						DtpDataUtilities.getJavaClassType(this.javaClassType),
						this.javaClassType,
						this.field.getFieldName());
				this.ra.logSevere(this.className,"toByteArray",message);
				throw new ResourceException(message,"UNABLE_TO_CONVERT");
			}
        }
        //BUFFER DUMPING
		if ((bufferTrace == true) || (this.ra.getBufferTrace_boolean())) {
			this.ra.traceBuffer(this.className, "toByteArray", bufferTrace, "TRACE BUFFER - Length of the buffer is " + this.bufferLength);
			this.ra.traceBuffer(this.className, "toByteArray", bufferTrace, "TRACE BUFFER - " + StringUtil.dumpBytesToString("BUFFER Value is ", ByteBuffer.wrap(this.dtpBufferValue),true));
		}
        // The length prefix comes before the bytes; insertToJava on an XatmiByteBuffer reads it
        // back through getLength. For example, a 5-byte value is written as an encoded 5 followed
        // by those 5 bytes.
        DtpXatmi.encodeLength(buf,this.bufferLength);
        buf.put(this.dtpBufferValue);
		this.ra.traceFiner(this.className,"toByteArray","Exiting method toByteArray");
        return;
    }

    @Override
    public void toByteArray(ByteBuffer buf,
                            DtpResourceAdapter ra,
                            DtpResourceWarning warnings,
							boolean bufferTrace)
								throws ResourceException, ResourceAdapterInternalException
    {
		if (ra == null) {
            throw new ResourceAdapterInternalException("RA is required at run-time, not found");
		}
		this.ra = ra;
		this.ra.traceFiner(this.className,"toByteArray","entering method toByteArray for Buffer dtpDataType = " +
					DtpDataUtilities.dtpDataTypeToString(this.field.getDTPDataType() ) );

		if (this.dataItem == null) {
			String message = DtpDataUtilities.logNullDataError("DtpBuffer.toByteArray",
														getField().getFieldName());
			this.ra.logSevere(this.className,"toByteArray",message);
			throw new ResourceException(message,"NULL_DATA_VALUE");
		}
		// This variant takes no converter and ignores the adapter's encoding type, so text buffers
		// always go through convert2Ascii.
		if ((this.field.getDTPDataType() == STRING_BUFFER) || (this.field.getDTPDataType() == XML_BUFFER)) {
			this.dtpBufferValue = DtpXatmi.convert2Ascii(this.dataItem.toString());
			this.bufferLength = this.dtpBufferValue.length;
		} else {       // Any other data type: byte[] is sent as is
			if (this.dataItem instanceof byte[]) {
				this.dtpBufferValue = (byte []) this.dataItem;
				this.bufferLength = this.dtpBufferValue.length;
			} else if (this.dataItem instanceof String) {
				// String.getBytes() with no argument encodes with the platform default charset,
				// unlike the text path above.
				this.dtpBufferValue = ((String)this.dataItem).getBytes();
				this.bufferLength = this.dtpBufferValue.length;
			} else {
				String message = DtpDataUtilities.logDataConversionError("DtpBuffer.toByteArray",
						buf,
						DtpDataUtilities.getJavaClassType(this.javaClassType),
						this.javaClassType,
						this.field.getFieldName());
				this.ra.logSevere(this.className,"toByteArray",message);
				throw new ResourceException(message,"UNABLE_TO_CONVERT");
			}
        }
        //BUFFER DUMPING
		if ((bufferTrace == true) || (this.ra.getBufferTrace_boolean())) {
			this.ra.traceBuffer(this.className, "toByteArray", bufferTrace, "TRACE BUFFER - Length of the buffer is " + this.bufferLength);
			this.ra.traceBuffer(this.className, "toByteArray", bufferTrace, "TRACE BUFFER - " + StringUtil.dumpBytesToString("BUFFER Value is ", ByteBuffer.wrap(this.dtpBufferValue),true));
		}
        // No length prefix here, so the value's extent comes only from the buffer bounds;
        // insertToJava on a ByteBuffer reads all remaining bytes as one value.
        buf.put(this.dtpBufferValue);
		this.ra.traceFiner(this.className,"toByteArray","Exiting method toByteArray for buffer");
        return;
    }

    @Override
    public void insertToJava(XatmiByteBuffer buf,
                             DtpResourceAdapter ra,
							 String viewType,
							 DtpCharacterConverter mcpConverter,
                             DtpResourceWarning warnings,
							 boolean bufferTrace)
								 throws ResourceException, ResourceAdapterInternalException {
		if (ra == null) {
            throw new ResourceAdapterInternalException("RA is required at run-time, not found");
		}
		this.ra = ra;
		this.ra.traceFine(this.className, "insertToJava", " javaClassType = " + DtpDataUtilities.convertClassType2String(this.javaClassType) +
				  " DTPDataType = " + DtpDataUtilities.dtpDataTypeToString(this.field.getDTPDataType()));

        // The byte length is read from the prefix first, then exactly that many bytes are copied
        // into a new array.
        if (this.javaClassType == JAVA_BYTE_ARRAY) {
            this.bufferLength = DtpXatmi.getLength(buf);
            this.bufferValue = new byte [this.bufferLength];
            buf.get((byte [])this.bufferValue,0,this.bufferLength);
				//BUFFER DUMPING
            if ((bufferTrace == true) || (this.ra.getBufferTrace_boolean())) {
                this.ra.traceBuffer(this.className, "insertToJava", bufferTrace, "TRACE BUFFER - Length of the buffer is " + this.bufferLength);
                this.ra.traceBuffer(this.className, "insertToJava", bufferTrace, "TRACE BUFFER - " + StringUtil.dumpBytesToString("BUFFER Value is ", ByteBuffer.wrap((byte [])this.bufferValue),true));
		    }
        } else if (this.javaClassType == JAVA_STRING) {
            // Encoding type 1 reads length-prefixed raw bytes and translates them through
            // mcpConverter; any other value lets getUnicodeString read the string.
            if (this.ra.getXatmiEncodingType() != 1) {
                this.bufferValue = DtpXatmi.getUnicodeString(buf);
                this.bufferLength = ((String)this.bufferValue).length();
            } else {
                byte [] dtpBufferValue = new byte[DtpXatmi.getLength(buf)];
                buf.get(dtpBufferValue);
				// The converter is checked only after the bytes have been read, so when it is null
				// the buffer has already moved past the value.
				if (mcpConverter == null) {
					throw new ResourceAdapterInternalException("converter for MCP is null");
				}
                this.bufferValue = mcpConverter.translateToUnicode(dtpBufferValue);
                this.bufferLength = ((String)this.bufferValue).length();
            }
 			//BUFFER DUMPING
			if ((bufferTrace == true) || (this.ra.getBufferTrace_boolean())) {
			    this.ra.traceBuffer(this.className, "insertToJava", bufferTrace, "TRACE BUFFER - Length of the buffer is " + this.bufferLength);
			    this.ra.traceBuffer(this.className, "insertToJava", bufferTrace, "TRACE BUFFER - " + "'" + (String) this.bufferValue + "'");
			}
        } else {
			// Any other class type fails with UNABLE_TO_CONVERT; unlike toByteArray, nothing is
			// logged as severe first.
			String message = DtpDataUtilities.logDataConversionError("DtpBuffer.insertToJava",
					buf,
					DtpDataUtilities.getJavaClassType(this.javaClassType),
					this.javaClassType,
					this.field.getFieldName());
			throw new ResourceAdapterInternalException(message,"UNABLE_TO_CONVERT");
        }
		this.ra.traceFinest(this.className, "insertToJava", "exiting method insertToJava (DtpBuffer)");

        return;
    }

    @Override
    public void insertToJava(ByteBuffer buf,
                             DtpResourceAdapter ra,
							 String viewType,
                             DtpResourceWarning warnings,
							 boolean bufferTrace)
								 throws ResourceException, ResourceAdapterInternalException {
		if (ra == null) {
            throw new ResourceAdapterInternalException("RA is required at run-time, not found");
		}
		this.ra = ra;
		this.ra.traceFine(this.className, "insertToJava", " javaClassType = " + DtpDataUtilities.convertClassType2String(this.javaClassType) +
				  " DTPDataType = " + DtpDataUtilities.dtpDataTypeToString(this.field.getDTPDataType()));

        if (this.javaClassType == JAVA_BYTE_ARRAY) {
            // The whole rest of the buffer is one value: with 12 bytes remaining, a 12-byte array
            // is made and the buffer is left with 0 remaining.
            this.bufferLength = buf.remaining();
            this.bufferValue = new byte [this.bufferLength];
            buf.get((byte [])this.bufferValue,0,this.bufferLength);
				//BUFFER DUMPING
            if ((bufferTrace == true) || (this.ra.getBufferTrace_boolean())) {
                this.ra.traceBuffer(this.className, "insertToJava", bufferTrace, "TRACE BUFFER - Length of the buffer is " + this.bufferLength);
                this.ra.traceBuffer(this.className, "insertToJava", bufferTrace, "TRACE BUFFER - " + StringUtil.dumpBytesToString("BUFFER Value is ", ByteBuffer.wrap((byte [])this.bufferValue),true));
		    }
        } else if (this.javaClassType == JAVA_STRING) {
            // String decoding here ignores the encoding type; this variant has no converter
            // parameter.
            this.bufferValue = DtpXatmi.getUnicodeString(buf);
            this.bufferLength = ((String)this.bufferValue).length();
 			//BUFFER DUMPING
			if ((bufferTrace == true) || (this.ra.getBufferTrace_boolean())) {
			    this.ra.traceBuffer(this.className, "insertToJava", bufferTrace, "TRACE BUFFER - Length of the buffer is " + this.bufferLength);
			    this.ra.traceBuffer(this.className, "insertToJava", bufferTrace, "TRACE BUFFER - " + "'" + (String) this.bufferValue + "'");
			}
        } else {
			String message = DtpDataUtilities.logDataConversionError("DtpBuffer.insertToJava",
					buf,
					DtpDataUtilities.getJavaClassType(this.javaClassType),
					this.javaClassType,
					this.field.getFieldName());
			throw new ResourceAdapterInternalException(message,"UNABLE_TO_CONVERT");
        }
		this.ra.traceFinest(this.className, "insertToJava", "exiting method insertToJava (DtpBuffer)");

        return;
    }

    @Override
    public Object getObjectValue() {
        return this.bufferValue;
    }

    @Override
    public void setObjectValue(Object objValue) {
        // Replaces only the outgoing value and resets the length; bufferValue is untouched, so
        // getObjectValue does not return the value set here.
        this.dataItem = objValue;
        this.bufferLength = 0;
        return;
    }


    @Override
    public DtpField getField() {
        return this.field;
    }

    @Override
    protected int getDataItemClassType() {
        return this.dataItemType;
    }


    @Override
    protected void setDataItemClassType(int dataItemClassType) {
        // Only stored; toByteArray chooses its path from the runtime class of dataItem, not from
        // this value.
        this.dataItemType = dataItemClassType;
    }

}
