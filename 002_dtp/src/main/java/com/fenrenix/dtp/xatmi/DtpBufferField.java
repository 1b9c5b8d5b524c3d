/*
 * Describes a buffer field by position, occurrence bounds and data type, and limits the type to
 * four buffer kinds. Fields sort by position alone, while equality also compares data type and
 * Java class.
 */
package com.fenrenix.dtp.xatmi;

import javax.resource.NotSupportedException;

public final class DtpBufferField extends DtpField {
    protected static final int TYPE = BUFFER_FIELD;
    /**
     * Only this constructor sets the data type, to X_OCTET_BUFFER, by direct assignment without
     * the setter's check; the two-argument forms do not set it here.
     */
    public DtpBufferField(int fieldPosition) {
        this(fieldPosition, 1, 1);
        this.DTPDataType = X_OCTET_BUFFER;
    }
    public DtpBufferField(int fieldPosition, int occurrences) {
        this(fieldPosition, occurrences, occurrences);
    }
    public DtpBufferField(int fieldPosition, int minOccurs, int maxOccurs) {
        super(fieldPosition, TYPE, minOccurs, maxOccurs);
    }

    /**
     * Position 0 with one occurrence and an octet buffer type, by way of the one-argument
     * constructor.
     */
    public DtpBufferField() {
        this(0);
    }

    @Override
    public void setDTPDataType(int DTPDataType)
        throws NotSupportedException {
        // Any value outside the four buffer types throws NotSupportedException and leaves the
        // current type unchanged.
        switch (DTPDataType) {
            case X_OCTET_BUFFER:
            case STRING_BUFFER:
            case CARRAY_BUFFER:
            case XML_BUFFER:
                break;
            default:
                throw new NotSupportedException("DtpDataType " +
                                                DtpDataUtilities.dtpDataTypeToString(DTPDataType ) +
                                                " not supported for DtpBufferField");
        }
        this.DTPDataType = DTPDataType;
    }

    @Override
    public int getDTPDataType()
        throws NotSupportedException {
        return this.DTPDataType;
    }

    @Override
    protected boolean equals(DtpField field) {
        // Only fields carrying the buffer field type code reach the cast below.
        if (field.getFieldType() != TYPE)
            return false;
        if (super.getFieldPosition() != field.getFieldPosition())
            return false;
        DtpBufferField bufferField = (DtpBufferField) field;
        if (super.getFieldPosition() != bufferField.getFieldPosition())
            return false;
        // Any exception from the getters makes the fields unequal instead of propagating.
        try {
            if (this.DTPDataType != bufferField.getDTPDataType())
                return false;
            return super.getJavaClass() == bufferField.getJavaClass();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Position is the only key, so two fields with the same position compare as 0 even when equals
     * returns false for them.
     */
    protected int compareTo(DtpField field) {
        return
            (super.getFieldPosition() == field.getFieldPosition()) ? 0 :
            (super.getFieldPosition() < field.getFieldPosition() ? -1 : 1);
    }

    @Override
    protected DtpField deepClone()
        throws CloneNotSupportedException {
        return (DtpBufferField) super.clone();
    }

}
