package com.fenrenix.dtp.xatmi;

import com.fenrenix.dtp.connector.DtpResourceAdapter;
import com.fenrenix.dtp.connector.DtpResourceWarning;

import java.nio.ByteBuffer;

import javax.resource.ResourceException;
import javax.resource.spi.ResourceAdapterInternalException;

/**
 * DtpField objects that are defined as arrays are converted by DtpData
 * objects of this type. Each element is converted by the element DtpData
 * object passed to the constructor.
 */
public final class DtpDataArray extends DtpData implements DtpDataConstants {
    /**
     * Handler kind passed to the DtpData constructor; every instance of this class passes the same
     * value.
     */
    private static final int dataHandlerType = ARRAY_HANDLER;
    private static final String className = "DtpDataArray";
    private DtpField field;
    private DtpData dtpObject;
    private Object[] dataItems;
    private boolean varyingArray;

    /**
     * One element converter is shared by all elements. Each step loads one element into it and
     * then writes or reads it, so after a call it holds the last element processed. dataItems may
     * be null here; the write methods reject that only when they run.
     */
    DtpDataArray(DtpField dtpField, DtpData dtpObject, Object[] dataItems, boolean isVaryingArray) {
        super(dataHandlerType);
        this.field = dtpField;
        this.dtpObject = dtpObject;
        this.dataItems = dataItems;
        this.varyingArray = isVaryingArray;
    }

    /**
     * Data Array conversion method for use in JCA callouts to native DTP code.
     * Expects an XatmiByteBuffer. Each element of the array is converted by
     * the element DtpData object. Exceptions are thrown if a null value or an
     * invalid variable is passed.
     *
     * @param xatmiByteBuffer
     *          Variable used to toByteArray data into a buffer for native DTP
     *          code
     * @param dtpResourceAdapter
     *          Variable used to provide necessary run time environment
     * @param viewType
     *          Variable used to defined the view type
     * @param mcpConverter
     *          Variable passed in so it don't have to be created every method
     *          call
     * @param warnings
     *          Variable provides warning information sent back to the
     *          application
     * @param bufferTrace
     *          provides a per interaction allocation choice
     * @exception ResourceException
     *              ResourceException can occur for user errors, such as a
     *              null array or a null array element
     * @exception ResourceAdapterInternalException
     *              ResourceAdapterInternalException can occur when the method
     *              is called with invalid parameters or other internal DtpError
     * @see com.fenrenix.dtp.xatmi.DtpData
     */
    public void toByteArray(XatmiByteBuffer xatmiByteBuffer,
            DtpResourceAdapter dtpResourceAdapter, String viewType,
            DtpCharacterConverter mcpConverter, DtpResourceWarning warnings,
            boolean bufferTrace) throws ResourceException,
            ResourceAdapterInternalException {
        // Checked first because every later step traces through the adapter, including the error
        // paths.
        if (dtpResourceAdapter == null) {
            throw new ResourceAdapterInternalException(
                    "RA is required at run-time, not found");
        }
        // Kept in the inherited field so tracing and logging use the adapter of the current
        // interaction.
        ra = dtpResourceAdapter;
        boolean needEOC = false;

        ra.traceFiner(className, "toByteArray", "entering method toByteArray for Data Array");

        // Rejected before any byte is written, so a null array leaves the buffer untouched.
        if (dataItems == null) {
            String msg = DtpDataUtilities.logNullDataError("DtpDataArray.toByteArray", getField().getFieldName());
            throw new ResourceException(msg, "NULL_DATA_VALUE");
        }
        // Exactly maxOccurs elements are written. The array must hold at least that many entries,
        // and entries past that index are ignored.
        int occurs = field.getMaxOccurs();
        int fldType = field.getFieldType();
        int encodingType = dtpResourceAdapter.getEncodingType_int();
        // With encoding type 1, or for DTP_INTEGER fields, elements go out back to back with no
        // header, length or end-of-contents. insertToJava applies the same test, so both sides
        // must change together.
        if (encodingType != 1 && fldType != DTP_INTEGER) {
            int fieldDT = field.getDTPDataType();
            int encodeType = DtpXatmi.getArrayEncode(viewType, fieldDT, encodingType);

            // A zero code means this view type has no array encoding for the element data type. It
            // fails before the header byte is written.
            if (encodeType == 0) {
                String msg = DtpDataUtilities.logBadArrayElementTypeError("DtpDataArray.toByteArray", getField()
                        .getFieldName(), viewType, fieldDT);

                throw new ResourceAdapterInternalException(msg, "BAD_ARRAY_ELEMENT_TYPE");
            }
            // inserting the header
            xatmiByteBuffer.put((byte) encodeType);

            // inserting length (indefinite length for non-char elements)
            if (fieldDT == DTP_CHAR) {
                // Char elements get a definite length equal to the element count. For example,
                // maxOccurs 12 encodes a length of 12.
                DtpXatmi.encodeLength(xatmiByteBuffer, occurs);
            } else {
                // 0x80 is the indefinite-length form, so the run of elements must be closed by the
                // two zero bytes written after the loop.
                xatmiByteBuffer.put((byte) 0x80);
                needEOC = true;
            }
        }
        for (int x = 0; x < occurs; x++) {
            // When this throws, the header, the length and all earlier elements are already in the
            // buffer.
            if (dataItems[x] == null) {
                String msg = DtpDataUtilities.logNullDataArrayError("DtpDataArray.toByteArray", getField()
                        .getFieldName(), x);
                throw new ResourceException(msg, "NULL_DATA_VALUE");
            }
            dtpObject.setObjectValue(dataItems[x]);
            dtpObject.toByteArray(xatmiByteBuffer, dtpResourceAdapter, viewType, mcpConverter, warnings, bufferTrace);
        }
        // A short of zero is two zero bytes whatever the buffer's byte order. This is the
        // end-of-contents that insertToJava checks for.
        if (needEOC) {
            xatmiByteBuffer.putShort((short)0);
        }
        ra.traceFiner(className, "toByteArray", "Exiting method toByteArray for DataArray");
    }

    /**
     * Data Array conversion method for use in JCA callouts to native DTP code.
     * Expects a ByteBuffer. Each element of the array is converted by the
     * element DtpData object. Exceptions are thrown if a null value or an
     * invalid variable is passed.
     *
     * @param byteBuffer
     *          variable used to toByteArray data into a buffer for native DTP
     *          code
     * @param dtpResourceAdapter
     *          variable used to provide necessary run time environment
     * @param warnings
     *          variable provides warning information sent back to the
     *          application
     * @param bufferTrace
     *          provides a per interaction allocation choice
     * @exception ResourceException
     *              ResourceException can occur for user errors, such as a
     *              null array or a null array element
     * @exception ResourceAdapterInternalException
     *              ResourceAdapterInternalException can occur when the method
     *              is called with invalid parameters or other internal DtpError
     * @see com.fenrenix.dtp.xatmi.DtpData
     *
     */
    public void toByteArray(ByteBuffer byteBuffer,
            DtpResourceAdapter dtpResourceAdapter,
            DtpResourceWarning warnings,
            boolean bufferTrace) throws ResourceException,
            ResourceAdapterInternalException {
        // This form writes no header, length or end-of-contents, only the elements back to back.
        // The adapter is checked first because all tracing goes through it.
        if (dtpResourceAdapter == null) {
            throw new ResourceAdapterInternalException(
                    "RA is required at run-time, not found");
        }
        ra = dtpResourceAdapter;

        ra.traceFiner(className, "toByteArray",
                "Entering method toByteArray for DataArray");

        // Rejected before any byte is written, so a null array leaves the buffer untouched.
        if (dataItems == null) {
            String msg = DtpDataUtilities.logNullDataError("DtpDataArray.toByteArray", getField().getFieldName());
            throw new ResourceException(msg, "NULL_DATA_VALUE");
        }
        // Same count rule as the other form: maxOccurs elements are written, and the array needs
        // at least that many entries.
        int occurs = field.getMaxOccurs();
        for (int x = 0; x < occurs; x++) {
            // Earlier elements are already in the buffer when this throws.
            if (dataItems[x] == null) {
                String msg = DtpDataUtilities.logNullDataArrayError("DtpDataArray.toByteArray", getField()
                        .getFieldName(), x);
                throw new ResourceException(msg, "NULL_DATA_VALUE");
            }
            dtpObject.setObjectValue(dataItems[x]);
            dtpObject.toByteArray(byteBuffer, dtpResourceAdapter, warnings, bufferTrace);
        }
        ra.traceFiner(className, "toByteArray", "Exiting method toByteArray for DataArray");
    }

    /**
     * Data Array conversion method for use in JCA callouts to native DTP code.
     * Expects an XatmiByteBuffer. Each element of the array is converted by
     * the element DtpData object. Exceptions are thrown if a null value or an
     * invalid variable is passed.
     *
     * @param xatmiByteBuffer
     *          variable used to insert data into a buffer for native DTP code
     * @param dtpResourceAdapter
     *          variable used to provide necessary run time environment
     * @param viewType
     *          variable used to defined the view type
     * @param mcpConverter
     *          variable passed in so it don't have to be created every method
     *          call
     * @param warnings
     *          variable provides warning information sent back to the
     *          application
     * @param bufferTrace
     *          flag that tells if buffer I/O should be traced. This is used to
     *          allow entire buffer tracing to conditionally be enabled on a
     *          per-interaction basis
     * @exception ResourceException
     *              ResourceException can occur for user errors, such as a
     *              null array or a null array element
     * @exception ResourceAdapterInternalException
     *              ResourceAdapterInternalException can occur when the method
     *              is called with invalid parameters or other internal DtpError
     * @see com.fenrenix.dtp.xatmi.DtpData
     */
    public void insertToJava(XatmiByteBuffer xatmiByteBuffer,
            DtpResourceAdapter dtpResourceAdapter, String viewType,
            DtpCharacterConverter mcpConverter, DtpResourceWarning warnings,
                             boolean bufferTrace) throws ResourceException,
            ResourceAdapterInternalException {
        // Reads in the same order toByteArray writes: optional header and length, then the
        // elements, then the end-of-contents for non-char encodings.
        if (dtpResourceAdapter == null) {
            throw new ResourceAdapterInternalException(
                    "RA is required at run-time, not found");
        }
        ra = dtpResourceAdapter;
        boolean needEOC = false;

        ra.traceFiner(className, "insertToJava", "Entering method insertToJava for Data Array");

        // An existing array caps the count. With maxOccurs 10 and a previous array of 4 entries,
        // only 4 elements are read; with no array, 10 are read.
        int maxOccurs = field.getMaxOccurs();
        int occurs = maxOccurs;
        if (dataItems != null) {
            occurs = Math.min(occurs, dataItems.length);
        }
        int fldType = field.getFieldType();
        int encodingType = dtpResourceAdapter.getEncodingType_int();

        // For DTP_INTEGER each element is loaded into the converter from the existing array before
        // the read, so an array must already be set. This path does not reassign dataItems.
        if (fldType == DTP_INTEGER && dataItems == null) {
            String msg = DtpDataUtilities.logNullDataError("DtpDataArray.insertToJava", getField().getFieldName());
            throw new ResourceException(msg, "NULL_DATA_VALUE");
        }
        // Same test as in toByteArray. Reading a header that was never written would shift every
        // following element.
        if (encodingType != 1 && fldType != DTP_INTEGER) {
            int fieldDT = field.getDTPDataType();
            int encodeVal = DtpXatmi.getArrayEncode(viewType, fieldDT, encodingType);
            if (encodeVal == 0) {
                String msg = DtpDataUtilities.logBadArrayElementTypeError("DtpDataArray.insertToJava", getField()
                        .getFieldName(), viewType, fieldDT);

                throw new ResourceAdapterInternalException(msg, "BAD_ARRAY_ELEMENT_TYPE");
            }
            // parsing header
            int tempInt = xatmiByteBuffer.get() & 0xff;
            if (tempInt != encodeVal) {
                ra.traceFiner(className, "insertToJava",
                        "Invalid header received.");
                throw new ResourceAdapterInternalException(
                        "UNABLE_TO_CONVERT");
            }
            // parsing length
            int length = xatmiByteBuffer.get() & 0xff;
            if (fieldDT != DTP_CHAR) {
                // non-char elements use an indefinite length, so an EOC
                // is expected after the elements.
                needEOC = true;
                // 128 is the 0x80 indefinite-length marker that toByteArray writes. Any other
                // length is refused for non-char elements.
                if (length != 128) {
                    ra.traceFiner(className, "insertToJava",
                            "Expecting ENCODE_INDEFINITE length" + "Invalid length received.");
                    throw new ResourceAdapterInternalException("UNABLE_TO_CONVERT");
                }
            }
        }
        // Both loops either run to the end or throw, so afterwards this equals occurs.
        int numFieldsInArray = 0;
        if (fldType == DTP_INTEGER) {
            for (numFieldsInArray = 0; numFieldsInArray < occurs; numFieldsInArray++) {
                if (dataItems[numFieldsInArray] == null) {
                    String msg = DtpDataUtilities.logNullDataArrayError("DtpDataArray.toByteArray",
                            getField().getFieldName(), numFieldsInArray);
                    throw new ResourceException(msg, "NULL_DATA_VALUE");
                }
                dtpObject.setObjectValue(dataItems[numFieldsInArray]);
                dtpObject.insertToJava(xatmiByteBuffer, dtpResourceAdapter, viewType,
                                mcpConverter, warnings, bufferTrace);
            }
        } else {
            // A new array of occurs entries replaces the previous one. A reference obtained
            // earlier from getObjectValue keeps the old contents.
            dataItems = new Object[occurs];
            for (numFieldsInArray = 0; numFieldsInArray < occurs; numFieldsInArray++) {
                dtpObject.insertToJava(xatmiByteBuffer, dtpResourceAdapter, viewType,
                                mcpConverter, warnings, bufferTrace);
                dataItems[numFieldsInArray] = dtpObject.getObjectValue();
            }
        }
        // Only a count below maxOccurs reaches this check, and that happens only when an existing
        // array was shorter.
        if (numFieldsInArray != maxOccurs) {
            int minOccurs = field.getMinOccurs();
            // For varying and fixed arrays alike this reduces to count < minOccurs. The result is
            // a warning, not an exception: with minOccurs 5, reading 3 elements warns and reading
            // 7 does not.
            if ((this.varyingArray && (numFieldsInArray < minOccurs)) || !this.varyingArray) {
                if (numFieldsInArray < minOccurs) {
                    DtpDataUtilities.logReturnDataIncomplete(dtpResourceAdapter, warnings, "DtpDataArray.insert",
                            numFieldsInArray, minOccurs, maxOccurs, field.getFieldName());
                }
            }
        }
        // Read only after all elements. If an element converter consumed too many or too few
        // bytes, it shows here as a non-zero value.
        if (needEOC) {
            short tempShort = xatmiByteBuffer.getShort();
            if (tempShort != 0) {
                ra.traceFiner(className, "insertToJava",
                        "Expecting EOC1, invalid EOC received.");
                throw new ResourceAdapterInternalException(
                        "UNABLE_TO_CONVERT");
            }
        }
        ra.traceFiner(className, "insertToJava",
                "exiting method insertToJava");
    }

    /**
     * Data Array conversion method for use in JCA callouts to native DTP code.
     * Expects a ByteBuffer. Each element of the array is converted by the
     * element DtpData object. Exceptions are thrown if a null value or an
     * invalid variable is passed.
     *
     * @param byteBuffer
     *          variable used to toByteArray data into a buffer for native DTP
     *          code
     * @param dtpResourceAdapter
     *          variable used to provide necessary run time environment
     * @param viewType
     *          variable used to defined the view type
     * @param warnings
     *          variable provides warning information sent back to the
     *          application
     * @param bufferTrace
     *          flag that tells if buffer I/O should be traced. This is used to
     *          allow entire buffer tracing to conditionally be enabled on a
     *          per-interaction basis
     * @exception ResourceException
     *              ResourceException can occur for user errors, such as a
     *              null array or a null array element
     * @exception ResourceAdapterInternalException
     *              ResourceAdapterInternalException can occur when the method
     *              is called with invalid parameters or other internal DtpError
     * @see com.fenrenix.dtp.xatmi.DtpData
     */
    public void insertToJava(ByteBuffer byteBuffer,
            DtpResourceAdapter dtpResourceAdapter, String viewType,
            DtpResourceWarning warnings, boolean bufferTrace)
                    throws ResourceException,
            ResourceAdapterInternalException {
        // This form reads no header, length or end-of-contents, only the elements. The count and
        // minOccurs rules match the XatmiByteBuffer form.
        if (dtpResourceAdapter == null) {
            throw new ResourceAdapterInternalException(
                    "RA is required at run-time, not found");
        }
        ra = dtpResourceAdapter;

        ra.traceFiner(className, "insertToJava",
                "Entering method insertToJava for DataArray");

        int maxOccurs = field.getMaxOccurs();
        // An existing array caps the count. With maxOccurs 10 and 4 entries, only 4 elements are
        // read.
        int occurs = maxOccurs;
        if (dataItems != null) {
            occurs = Math.min(occurs, dataItems.length);
        }
        int fldType = field.getFieldType();
        // DTP_INTEGER elements are loaded into the converter from the existing array, so one must
        // already be set.
        if (fldType == DTP_INTEGER && dataItems == null) {
            String msg = DtpDataUtilities.logNullDataError(
                    "DtpDataArray.insertToJava", getField().getFieldName());
            throw new ResourceException(msg, "NULL_DATA_VALUE");
        }

        int numFieldsInArray = 0;
        if (fldType == DTP_INTEGER) {
            for (numFieldsInArray = 0; numFieldsInArray < occurs; numFieldsInArray++) {
                if (dataItems[numFieldsInArray] == null) {
                    String msg = DtpDataUtilities.logNullDataArrayError(
                            "DtpDataArray.toByteArray", getField()
                                    .getFieldName(), numFieldsInArray);
                    throw new ResourceException(msg, "NULL_DATA_VALUE");
                }
                dtpObject.setObjectValue(dataItems[numFieldsInArray]);
                dtpObject.insertToJava(byteBuffer, dtpResourceAdapter, viewType,
                        warnings, bufferTrace);
            }
        } else {
            // A new array replaces the previous one, so references obtained earlier keep the old
            // contents.
            dataItems = new Object[occurs];
            for (numFieldsInArray = 0; numFieldsInArray < occurs; numFieldsInArray++) {
                dtpObject.insertToJava(byteBuffer, dtpResourceAdapter, viewType,
                        warnings, bufferTrace);
                dataItems[numFieldsInArray] = dtpObject.getObjectValue();
            }
        }
        if (numFieldsInArray != maxOccurs) {
            int minOccurs = field.getMinOccurs();
            // Reduces to count < minOccurs for varying and fixed arrays alike, and it only
            // produces a warning.
            if ((this.varyingArray && (numFieldsInArray < minOccurs))
                    || !this.varyingArray) {
                if (numFieldsInArray < minOccurs) {
                    DtpDataUtilities.logReturnDataIncomplete(
                            dtpResourceAdapter, warnings,
                            "DtpDataArray.insert", numFieldsInArray, minOccurs,
                            maxOccurs, field.getFieldName());
                }
            }
        }
        ra.traceFiner(className, "insertToJava",
                "exiting method insertToJava for DataArray");
    }

    /**
     * Returns an object representing the data of this DtpData object.
     *
     * @see com.fenrenix.dtp.xatmi.DtpData
     */
    public Object getObjectValue() {
        // Returns the internal array itself. Changes the caller makes to its entries are seen by
        // later conversions.
        return (dataItems);
    }

    /**
     * Sets the values of this DTP_Data array.
     *
     * @param values
     *          The desired value for this data. It must be a one-dimensional
     *          array of objects; a null value clears the data.
     * @see com.fenrenix.dtp.xatmi.DtpData
     * @exception IllegalArgumentException
     *              Will be thrown if the array does not have exactly one
     *              dimension
     */
    public void setObjectValue(Object values) throws IllegalArgumentException {
        // Null clears the data. The write methods then fail with NULL_DATA_VALUE. insertToJava
        // fills a new maxOccurs-sized array, except for DTP_INTEGER fields, which fail.
        if (values == null) {
            dataItems = null;
            return;
        }
        int arrayDim = DtpDataFactory.getDimensions(values);
        if (arrayDim != 1)
            throw new IllegalArgumentException("Dimensions of new array are not equal 1; dimensions = " + arrayDim);
        // The caller's array is kept by reference, not copied.
        dataItems = (Object[])values;
    }

    /**
     * Returns the field associated with this DtpData object.
     *
     * @see com.fenrenix.dtp.xatmi.DtpData
     * @see com.fenrenix.dtp.xatmi.DtpField
     */
    public DtpField getField() {
        return (field);
    }

    /**
     * Delegated to the element converter because the array has no element type of its own.
     */
    protected int getDataItemClassType() {
        return dtpObject.getDataItemClassType();
    }

    protected void setDataItemClassType(int dataItemClassType) {
        dtpObject.setDataItemClassType(dataItemClassType);
    }
}
