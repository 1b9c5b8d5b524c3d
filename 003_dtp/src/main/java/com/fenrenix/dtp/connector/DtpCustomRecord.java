package com.fenrenix.dtp.connector;

import com.fenrenix.dtp.xatmi.DtpCharacterConverter;
import com.fenrenix.dtp.xatmi.XatmiByteBuffer;

import java.nio.ByteBuffer;

import javax.resource.ResourceException;
import javax.resource.spi.ResourceAdapterInternalException;

/**
 * This class is used as an abstraction of any DataItem which requires formatting and
 * possibly pairing. It has no XATMI or TP View nor is it ever passed to or
 * from the XatmiApi.  It's key role is to simulate a MappedRecord while acting under
 * the restrictions of a ViewCodedScalarItem.  Specifically a ViewCodedStructItem
 * must contain a list of DataItems with the right leaf items in the right order.  This
 * is what the DtpMappedRecord does via its toByteArray() methods.  However if this
 * ViewCodedStructItem is inside a group or a ViewCodedArrayItem, then it isn't
 * permitted to have MappedRecords create this array of DataItems.  They can however
 * create one and only one DataItem.  This is what the DtpCustomRecord does.
 *
 * The DtpCustomRecord must create the necessary DtpRecords for pairing/formatting and
 * maintain them during the toByteArray and insertToJava methods so that they
 * can be used again later for additional toByteArray and insertToJava
 * calls.
 *
 */
public class DtpCustomRecord extends DtpRecord {

    /* Key DtpMappedRecord which is used for all MappedRecord operations */
    private DtpMappedRecord mappedRecord;

    /* Minimum Occurence for this CustomRecord */
    private int minOccurs;

    /* Maximum Occurence for this CustomRecord */
    private int maxOccurs;

    /**
     * Constructor for DtpCustomRecord
     */
    public DtpCustomRecord(String recordName)
            throws ResourceAdapterInternalException {
        // Every constructor builds the embedded mapped record from the same arguments. All field,
        // encoding and decoding work is delegated to it, so its fields persist across repeated
        // toByteArray and insertToJava calls.
        super(recordName);
        mappedRecord = new DtpMappedRecord(recordName);
    }

    /**
     * Constructor for DtpCustomRecord
     */
    public DtpCustomRecord(String recordName, String viewType)
            throws ResourceAdapterInternalException, ResourceException {
        super(recordName, viewType);
        mappedRecord = new DtpMappedRecord(recordName, viewType);
    }

    /**
     * Constructor for DtpCustomRecord
     */
    public DtpCustomRecord(String recordName, int minOccurs, int maxOccurs)
            throws ResourceAdapterInternalException {
        // The occurrence bounds are kept here and also passed to the mapped record. Constructors
        // without them leave both at zero.
        super(recordName);
        this.minOccurs = minOccurs;
        this.maxOccurs = maxOccurs;
        mappedRecord = new DtpMappedRecord(recordName, minOccurs, maxOccurs);
    }

    /**
     * Constructor for DtpCustomRecord
     */
    public DtpCustomRecord(String recordName, int minOccurs, int maxOccurs,
            String viewType) throws ResourceAdapterInternalException,
            ResourceException {
        super(recordName, viewType);
        this.minOccurs = minOccurs;
        this.maxOccurs = maxOccurs;
        mappedRecord = new DtpMappedRecord(recordName, minOccurs, maxOccurs,
                viewType);
    }

    /**
     * Override the put(Object, Object) method to add a field to the DtpCustomRecord
     */
    public final Object put(Object key, Object value) {
        // The field is stored in the embedded mapped record, which is the single source of this
        // record's contents.
        return mappedRecord.put(key, value);
    }

    /**
     * Override the get(Object) method to retrieve a field to the DtpCustomRecord
     */
    public final Object get(Object value) {
        return mappedRecord.get(value);
    }

    /**
     * toByteArray method transfers data from the DtpCustomRecord to a XatmiByteBuffer
     * for use in a ViewCodedStructItem.
     */
    public final void toByteArray(XatmiByteBuffer codedBuffer,
            DtpResourceAdapter resourceAdapter, String structName,
            DtpCharacterConverter mcpCharacterConverter,
            DtpResourceWarning warnings, boolean hasTrace)
            throws ResourceAdapterInternalException, ResourceException {
        // This is the coded-buffer path used for a ViewCodedStructItem; structName and the MCP
        // converter pass straight through.
        mappedRecord.toByteArray(codedBuffer, resourceAdapter, structName,
                mcpCharacterConverter, warnings, hasTrace);
    }

    /**
     * insertToJava method retrieves a data buffer decodes and aligns it,
     * assigns fields to the DtpCustomRecord.  This method is called when
     * an User Opts to use a DtpCustomRecord as the model for holding the
     * received data.
     *
     */
    public final void insertToJava(XatmiByteBuffer codedBuffer,
            DtpResourceAdapter resourceAdapter, String structName,
            DtpCharacterConverter mcpCharacterConverter,
            DtpResourceWarning warnings, boolean hasTrace)
            throws ResourceAdapterInternalException, ResourceException {
        mappedRecord.insertToJava(codedBuffer, resourceAdapter, structName,
                mcpCharacterConverter, warnings, hasTrace);
    }

    /**
     * Override the DtpRecord toByteArray method to transfer data from the
     * DtpCustomRecord to a ByteBuffer for use in a ViewCodedScalarItem or
     * ViewCodedArrayItem.
     */
    public final void toByteArray(ByteBuffer buffer,
            DtpResourceAdapter resourceAdapter,
            DtpResourceWarning warnings, boolean hasTrace)
            throws ResourceAdapterInternalException, ResourceException {
        // This is the plain ByteBuffer path used when this record sits in a ViewCodedScalarItem or
        // ViewCodedArrayItem.
        mappedRecord.toByteArray(buffer, resourceAdapter, warnings, hasTrace);
    }

    /**
     * Override the DtpRecord insertToJava method to decode a ByteBuffer into
     * the embedded DtpMappedRecord.
     */
    public final void insertToJava(ByteBuffer buffer,
            DtpResourceAdapter resourceAdapter, String nodeBusName,
            DtpResourceWarning warnings, boolean hasTrace)
            throws ResourceAdapterInternalException, ResourceException {
        // Decoded values land in the mapped record, so get calls made afterwards see them.
        mappedRecord.insertToJava(buffer, resourceAdapter, nodeBusName,
                warnings, hasTrace);
    }

    /**
     * Override the internal getObjectValue method which should prevent this
     * DtpCustomRecord from ever being used in a ScalarDataItem which
     * requires alignment.
     * @return Object - Always the Current DtpCustomRecord itself.
     */
    public final Object getObjectValue() {
        // Returns the record itself rather than a scalar, so it acts as one DataItem while its
        // values stay in the mapped record.
        return this;
    }

    /**
     * Override the internal setObjectValue method which should prevent this
     * DtpCustomRecord from ever being used in a ScalarDataItem which
     * requires alignment.
     */
    public final void setObjectValue(Object objectValue) {
        // Ignored: this record's value is defined only by the fields of its mapped record.
        return;
    }

    /**
     * Override the internal clearAll method which should call the clear()
     * method for the embedded DtpMappedRecord.  This will clear the fields
     * and free resources held in the DtpMappedRecord but not of the
     * current DtpCustomRecord itself.
     */
    protected final void clearAll() {
        // Only the mapped record is cleared. The name and occurrence bounds are kept, so the
        // object can be filled again.
        mappedRecord.clear();
    }

    /**
     * Override the get(int index, Object key) method to retrieve an indexed
     * field from the DtpCustomRecord
     */
    public final Object get(int index, Object key) {
        return mappedRecord.get(index, key);
    }

    /**
     * Override the put(int index, Object key, Object value) method to add an
     * indexed field from the DtpCustomRecord
     */
    public final Object put(int index, Object key, Object value) {
        return mappedRecord.put(index, key, value);
    }

    /**
     * Return the Type for this Custom Record
     */
    protected final int getDataItemClassType() {
        // -1 stands for no concrete data item class type; setDataItemClassType cannot change it.
        return -1;
    }

    /**
     * @see com.fenrenix.dtp.connector.DtpRecord#setDataItemClassType(int)
     */
    protected final void setDataItemClassType(int DataItemClassType) {
        // Ignored, so the class type always stays -1.
        return;
    }

    /**
     * Return the total XatmiLength of all the fields in this DtpCustomRecord
     * so that it can be used in the ViewCodedScalarItem.
     * @return The XatmiLength of the contained DtpMappedRecord.
     */
    public int getXatmiLen() {
        // Passed through unchanged; unlike the TP length, zero is not adjusted here.
        return mappedRecord.getXatmiLen();
    }

    /**
     * Return the total TpLength of all the fields in this DtpCustomRecord
     * so that it can be used in the ViewCodedScalarItem.
     * @return The TpLength of the contained DtpMappedRecord, at least 1.
     */
    public int getTpLen() {
        int tpLen = mappedRecord.getTpLen();
        // A zero TP length is raised to 1 and other values pass through; for example, an empty
        // record reports 1 and one totalling 12 reports 12.
        if (tpLen == 0) {
            tpLen = 1;
        }
        return tpLen;
    }

    /**
     * Return the generic string value set in the embedded DtpMappedRecord
     * object.
     * @return The generic String
     */
    public String getGenericFieldValue() {
        return mappedRecord.getGenericFieldValue();
    }

    /**
     * Set the generic string value into the embedded DtpMappedRecord
     * object.
     * @param value The generic String
     */
    public void setGenericFieldValue(String value) {
        mappedRecord.setGenericFieldValue(value);
    }

    /**
     * Return a String representation of the DtpCustomRecord object including
     * all the values and children of the DtpCustomRecord.
     */
    public String toString(String indent) {
        // Both toString forms show the mapped record's contents, since this object holds no field
        // values of its own.
        return mappedRecord.toString(indent);
    }

    /**
     * Return a String representation of the DtpCustomRecord object including
     * all the values and children of the DtpCustomRecord.
     */
    public String toString() {
        return mappedRecord.toString();
    }
}
