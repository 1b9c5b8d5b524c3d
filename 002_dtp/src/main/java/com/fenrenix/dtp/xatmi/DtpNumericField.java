package com.fenrenix.dtp.xatmi;

import javax.resource.NotSupportedException;

/**
 * A DtpField describing the data and properties of a numeric
 * field.
 **/
public final class DtpNumericField extends DtpField implements DtpDataConstants {
    /**
     * Field type code passed to every superclass constructor; equals() checks it before casting
     * the other field to DtpNumericField.
     */
    protected final static int TYPE = NUMERIC_FIELD;
    private boolean blankWhenZero;
    private int errorHandling;
    private int digitsRight;
    private int digitsLeft;

    /**
     * Constructs an instance of a DtpNumericField with an initial field position.
     * @param fieldPosition The field position 
     **/
    public DtpNumericField(int fieldPosition) {
        super(fieldPosition, TYPE);
    } // DtpNumericField(int fieldPosition)

    /**
     * Default constructor, field position defaults to 0.
     **/
    public DtpNumericField() {
        this(0);
    } // DtpNumericField()

    /**
     * Constructs an instance of a DtpNumericField with an initial field position and
     * occurrence.
     * @param fieldPosition The field position
     * @param occurrences The number of field occurrences 
     **/
    public DtpNumericField(int fieldPosition, int occurrences) {
        // A single occurrence count fixes both the minimum and the maximum, so the field always
        // occurs exactly that many times.
        super(fieldPosition, TYPE, occurrences, occurrences);
    } // DtpNumericField(int fieldPosition, int occurrences) 

    /**
     * Constructs an instance of a DtpNumericField with an initial field position and
     * occurrence range.
     * @param fieldPosition The field position
     * @param minOccurs The minimum number of field occurrences 
     * @param maxOccurs The maxmimum number of field occurrences
     **/
    public DtpNumericField(int fieldPosition, int minOccurs, int maxOccurs) {
        super(fieldPosition, TYPE, minOccurs, maxOccurs);
    } // DtpNumericField(int fieldPosition, int minOccurs, int maxOccurs) 

    /**
     * Specifies the number of digits to the right of the decimal point.
     * Refer to the the related <code>getDigitsLeft()</code> method to 
     * get complete information describing the precision for a Numeric Field. 
     *
     * @param digitsRight Digits to the right of the decimal point 
     **/
    public void setDigitsRight(int digitsRight) {
        this.digitsRight = digitsRight;
    } // void setDigitsRight(int digitsRight)


    /**
     * Gets the number of digits to the right of the decimal point.
     * Refer to the the related <code>getDigitsLeft()</code> method to 
     * get complete information describing the precision for a Numeric Field. 
     *
     * @return Digits to the right of the decimal point 
     **/
    public int getDigitsRight() {
        return digitsRight;
    } // int getDigitsRight()


    /**
     * Specifies the number of digits to the left of the decimal point.
     * 
     * @param digitsLeft Digits to the left of the decimal point
     **/
    public void setDigitsLeft(int digitsLeft) {
        this.digitsLeft = digitsLeft;
    } // void setDigitsLeft(int digitsLeft)


    /**
     * Gets the number of digits to the left of the decimal point.
     * @return Digits to the left of the decimal point
     **/
    public int getDigitsLeft() {
        return digitsLeft;
    } // int getDigitsLeft()

    /**
     * Returns the field precision, the sum of the digits to the left
     * and to the right of the decimal point.
     * @return The precision of the field
     **/
    protected int getPrecision() {
        // For example, 5 digits left and 2 digits right give a precision of 7.
        return digitsLeft + digitsRight;
    } // int getPrecision()


    /**
     * Returns the size of this field. For data types 6 and 8 this is the
     * precision; for data type 7 it is the precision when the Java class is
     * byte[] or String, and one otherwise.
     *
     * @return The size of the field
     * @exception NotSupportedException if DtpField does not have a size value 
     * @see #setFieldSize
     **/
    public int getFieldSize() throws NotSupportedException {
        // Size is derived rather than stored. With 5 left and 2 right digits, types 6 and 8 report
        // 7, not the 5 given to setFieldSize.
        int fieldSize = 0;
        switch (getDTPDataType()) {
            case DTP_CHARTRANS:
            case DTP_CARRAY:
                fieldSize = getPrecision();
                break;
            case DTP_CHAR:
                try {
                    // Any exception from reading the Java class is reported as
                    // NotSupportedException, so callers see only that exception type.
                    Class fieldClass = getJavaClass();
                    if (fieldClass == byte[].class || fieldClass == String.class) {
                        fieldSize = getPrecision();
                    } else {
                        // Java classes other than byte[] and String always report a size of one,
                        // whatever the stored digits.
                        fieldSize = 1;
                    }
                } catch (Exception e) {
                    System.out.println(" exception caught");
                    throw new NotSupportedException(getFieldName() + " does not have a size value");
                }

                break;
            default:
                throw new NotSupportedException(getFieldName() + " does not have a size value");
        }

        return fieldSize;
    } // int getFieldSize()


    /**
     * Sets the field size, stored as the number of digits to the left of
     * the decimal point. For data type 7 with a Java class other than
     * byte[] or String the size is always set to one.
     * A negative value for size causes an IllegalArgumentException 
     * to be thrown.
     *
     * @param fieldSize The size of the field
     * @exception NotSupportedException if DtpField does not have a size value 
     * @see #getFieldSize
     **/
    public void setFieldSize(int fieldSize) throws Exception {
        // Checked before the type switch, so a negative size raises IllegalArgumentException even
        // for a data type that has no size.
        if (fieldSize < 0) {
            throw new IllegalArgumentException("Invalid field size: " + fieldSize);
        }
        switch (getDTPDataType()) {
            case DTP_CHARTRANS:
            case DTP_CARRAY:
                // Only the left digits change. digitsRight stays as it is, so getFieldSize returns
                // fieldSize plus digitsRight.
                setDigitsLeft(fieldSize);
                break;
            case DTP_CHAR:
                try {
                    Class fieldClass = getJavaClass();
                    if (fieldClass == byte[].class || fieldClass == String.class) {
                        setDigitsLeft(fieldSize);
                    } else {
                        // The requested size is ignored for these classes, and one is stored
                        // instead.
                        setDigitsLeft(1);
                    }
                } catch (Exception e) {
                    throw new NotSupportedException(getFieldName() + " cannot have a size value");
                }

                break;
            default:
                throw new NotSupportedException(getFieldName() + " cannot have a size value");
        }
    } // void setFieldSize(int fieldSize)

    /**
     * Sets the DTP data type of this field. Data types 1 through 8
     * are supported.
     *
     * @param DTPDataType the DTP data type
     * @exception NotSupportedException if DTPDataType is not supported
     **/
    public void setDTPDataType(int DTPDataType) throws NotSupportedException {
        // Only codes 1 through 8 are stored. Any other value leaves the current type unchanged.
        switch (DTPDataType) {
            case DTP_SHORT:
            case DTP_LONG:
            case DTP_INTEGER:
            case DTP_FLOAT:
            case DTP_DOUBLE:
            case DTP_CHARTRANS:
            case DTP_CHAR:
            case DTP_CARRAY:
                super.DTPDataType = DTPDataType;
                break;
            default:
                throw new NotSupportedException("DtpDataType " +
                        DtpDataUtilities.dtpDataTypeToString(DTPDataType) + " not supported for DtpNumericField");
        }
    } // void setDTPDataType(int DTPDataType)


    /**
     * Gets the DTP data type attribute for this object.
     * @return the DTP data type attribute
     * @exception NotSupportedException if DTP data type attribute is
     * not supported
     **/
    public int getDTPDataType() throws NotSupportedException {
        // Never throws here; the throws clause only keeps the declared signature.
        return DTPDataType;
    } // int getDTPDataType() 


    /**
     * Returns whether the message buffer location is filled with
     * blanks when the value is zero.
     * @return The blankWhenZero status
     **/
    public boolean isBlankWhenZero() {
        return blankWhenZero;
    } // boolean isBlankWhenZero()


    /**
     * Specifies whether the message buffer location is filled with
     * blanks when the value is zero.
     *
     * @param blankWhenZero If set to true, the message buffer location 
     * will be initialized with blanks 
     **/
    public void setBlankWhenZero(boolean blankWhenZero) {
        this.blankWhenZero = blankWhenZero;
    } // void setBlankWhenZero(boolean blankWhenZero)


    /**
     * Returns whether the message buffer location is filled with
     * blanks when the value is zero.
     * @return The blankWhenZero status
     **/
    public boolean getBlankWhenZero() {
        // Same value as isBlankWhenZero().
        return blankWhenZero;
    } // boolean getBlankWhenZero()


    /**
     * Indicate how to handle errors from data conversion.
     * Valid values are 0 through 2.
     *
     * @param errorHandling Specify how to handle data conversion errors
     **/
    public void setErrorHandling(int errorHandling) throws IllegalArgumentException {
        // The range 0 to 2 is inclusive. A field that is never set keeps the default of 0.
        if (errorHandling < 0 ||
                errorHandling > 2) {
            throw new IllegalArgumentException("Invalid error handling value: " + errorHandling);
        }

        this.errorHandling = errorHandling;
    } // void setErrorHandling(int errorHandling)


    /**
     * Gets the error handling indicator for this field.
     * Refer to the related <code>setErrorHandling</code> for a detailed
     * definition of this term.
     *
     * @return The error handling indicator
     **/
    public int getErrorHandling() {
        return errorHandling;
    } // int getErrorHandling()


    /**
     * This overloads rather than overrides Object.equals, so it is used only when the argument's
     * static type is DtpField. errorHandling is not part of the comparison.
     */
    protected boolean equals(DtpField field) {
        if (field.getFieldType() != TYPE) {
            return false; // must be same field type
        }
        if (super.getFieldPosition() != field.getFieldPosition()) {
            return false;
        }

        // This cast relies on the field type check above to reject fields of other types.
        DtpNumericField NumericField = (DtpNumericField) field;
        if (digitsRight != NumericField.getDigitsRight()) {
            return false;
        }
        if (digitsLeft != NumericField.getDigitsLeft()) {
            return false;
        }
        if (blankWhenZero != NumericField.getBlankWhenZero()) {
            return false;
        }
        if (super.getMaxOccurs() != NumericField.getMaxOccurs()) {
            return false;
        }
        if (super.getMinOccurs() != NumericField.getMinOccurs()) {
            return false;
        }

        // If reading the data type or Java class of either field fails, the fields compare as not
        // equal instead of propagating the exception.
        try {
            if (DTPDataType != NumericField.getDTPDataType()) {
                return false;
            }
            if (super.getJavaClass() != NumericField.getJavaClass()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    } // boolean equals(DtpField field) 


    /**
     * Creates a copy of this field including its numeric properties.
     **/
    public Object clone() throws CloneNotSupportedException {
        // The numeric properties are primitives, so after they are copied the clone shares none of
        // them with the original.
        DtpNumericField newField = (DtpNumericField) super.clone();
        newField.digitsRight = digitsRight;
        newField.digitsLeft = digitsLeft;
        newField.blankWhenZero = blankWhenZero;
        newField.errorHandling = errorHandling;
        return newField;
    } // Object clone()


    public DtpField deepClone() throws CloneNotSupportedException {
        // Same as clone(), because this class adds no reference-typed state to copy.
        return (DtpField) clone();
    } // DtpField deepClone()

} // class DtpNumericField
