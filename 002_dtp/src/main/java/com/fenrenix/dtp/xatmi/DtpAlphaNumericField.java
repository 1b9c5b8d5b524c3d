package com.fenrenix.dtp.xatmi;

import javax.resource.NotSupportedException;

/**
 * DtpAlphaNumericField is a form-related class used along with the
 * DtpMsgAlphaNumericField class by the DTP runtime environment
 * to provide an ATMI client/server application the capability of passing
 * unicode and single-byte character string data back-and-forth during a
 * service request.
 */

public final class  DtpAlphaNumericField extends DtpField
{
    /**
     * Equality checks compare getFieldType() with this value before casting a field to
     * DtpAlphaNumericField.
     */
    protected static final int TYPE = ALPHA_NUMERIC_FIELD;

    /**
     * The length of the field in characters.
     */
    private int  fieldSize;
    
    /**
     * If set to true, allows the alpha-numeric data in the user message
     * to exceed the designated field size. When the message is written
     * from the user buffer to MQ, any data that exceeds the field size
     * will be truncated.
     */
    private boolean truncationAllowed;
    
    /**
     * If set to true, strips off all leading and trailing blanks from the
     * string data retrieved from the user message buffer before writing the
     * data to the associated MQ message buffer.
     */
    private boolean trimAllowed;
    
    /**
     * If set to true, nullifies any null-terminated string retrieved from the
     * user message and pads all remaining characters with single-byte blanks or the
     * unicode whitespace character, before writing the data to the associated MQ message
     * buffer.
     */
    private boolean whiteSpaceWhenNull;
	
	/**
	 * Indicates whether the string data in the alphanumeric field is to be left or
	 * right justified when stored in the user message buffer. This field justification
	 * mechanism is used when the data is read from the MQ message buffer and written
     * to the user message buffer.
	 */
	private int justification;
    
    
    /**
     * Constructor used to initialize the occurrence of the alpha-numeric field
     * record.
     *
     * @param fieldPosition the position of the alpha-numeric field record in the
     *                      sequence of user defined fields
     */

    public DtpAlphaNumericField(int fieldPosition)
    {
        // A single occurrence: minOccurs and maxOccurs are both 1. DTPDataType is assigned
        // directly, bypassing setDTPDataType; 8 lies in the range that setter accepts.
        this(fieldPosition, 1, 1);
		this.DTPDataType = DTP_CARRAY;
    }


    /**
     * Constructor used to initialize the occurrence of the alpha-numeric field
     * record.<p>
     * If either occurrences value (i.e. minOccurs or maxOccurs)
     * is greater than 1, it implies that the alpha-numeric field is to be organized as
     * an array; the elements are meant to be organized as a C-style contiguous array.
     *
     * @param fieldPosition an unsigned integer value indicating the position of the
     *                      alpha-numeric field in the sequence of user defined fields.
     * @param occurrences the number of occurrences for this alpha-numeric field within the
     *                    user message. If greater than 1,
     *                    then the field as it occurs within the user message shall be
     *                    defined as an array.
     */

    public DtpAlphaNumericField(int fieldPosition, int occurrences)
    {
        // A fixed count: minOccurs and maxOccurs are both set to occurrences.
        this(fieldPosition, occurrences, occurrences);
    }

    /**
     * Constructor used to initialize the occurrence of the alpha-numeric field record.
     * If either occurrences value (i.e. minOccurs or maxOccurs)
     * is greater than 1, it implies that the alpha-numeric field is to be organized as
     * an array; the elements are meant to be organized as a C-style contiguous array.
     *
     * @param fieldPosition an unsigned integer value indicating the position of the
     *                      alpha-numeric field in the sequence of user defined fields
     * @param minOccurs an unsigned integer value indicating that the minimum number of
     *                  array occurrences for this alpha-numeric field within the user message.
     * @param maxOccurs an unsigned integer value indicating that the maximum number of
     *                  array occurrences for this alpha-numeric field within the user message.
     */

    public DtpAlphaNumericField(int fieldPosition, int minOccurs, int maxOccurs)
    {
        // Unlike the one-argument form, DTPDataType is left as DtpField sets it.
        super(fieldPosition, TYPE, minOccurs, maxOccurs);
    }


    /**
     * Constructor used to create an alpha-numeric field prototype from which occurrences
     * of the alpha-numeric field record within a message can be cloned.
     */

    public DtpAlphaNumericField()
    {
        // The prototype has position 0 and, through this(0), DTPDataType 8.
        this(0);
    }


    public int getFieldSize()
    {
        return fieldSize;
    }
    
    /**
     * Zero is accepted and only negative sizes are rejected. The precision is kept equal to the
     * size.
     */
    public void setFieldSize(int fieldSize) throws Exception {
    	if (fieldSize < 0)
    		throw new IllegalArgumentException("Invalid field size: " + fieldSize);

        // The size is stored before setPrecision runs, so if that call throws, fieldSize already
        // holds the new value.
        this.fieldSize = fieldSize;
        super.setPrecision(fieldSize);
    }

    public void setTruncationAllowed(boolean truncationAllowed) {
		this.truncationAllowed = truncationAllowed;
	}

	/**
	 * @see #isTruncationAllowed()
	 */
    public boolean getTruncationAllowed() {
		return truncationAllowed;
	}

	public boolean isTruncationAllowed() {
		return truncationAllowed;
	}

	public void setTrimAllowed(boolean trimAllowed) {
		this.trimAllowed = trimAllowed;
	}

	/**
	 * @see #isTrimAllowed()
	 */
    public boolean getTrimAllowed() {
		return trimAllowed;
	}

	public boolean isTrimAllowed() {
		return trimAllowed;
	}

	public void setWhiteSpaceWhenNull(boolean whiteSpaceWhenNull) {
		this.whiteSpaceWhenNull = whiteSpaceWhenNull;
	}
	
	/**
	 * @see #isWhiteSpaceWhenNull()
	 */
	public boolean getWhiteSpaceWhenNull() {
		return whiteSpaceWhenNull;
	}
	
	public boolean isWhiteSpaceWhenNull() {
		return whiteSpaceWhenNull;
	}
	
	/**
	 * Only 0 and 1 are accepted. A field that is never set keeps the int default 0.
	 */
	public void setFieldJustification(int justification) throws IllegalArgumentException {
			if ((justification != RIGHT_JUSTIFICATION) &&
				(justification != LEFT_JUSTIFICATION))
		throw new IllegalArgumentException("Field justification must be set to " + 
										   "DtpMsgConstants.LEFT_JUSTIFICATION or " +
										   "DtpMsgConstants.RIGHT_JUSTIFICATION");
		this.justification = justification;
	}

	public int getFieldJustification() {
		return justification;
	}

	 /**
     * Only the DtpDataType values 6 through 9 are supported by this user field.
     */

	public void setDTPDataType(int DTPDataType) throws NotSupportedException
	{
		switch (DTPDataType)
		{
			case DTP_CHARTRANS:
			case DTP_CHAR:
			case DTP_CARRAY:
			case DTP_STRING:
				break;
			default:
				throw new NotSupportedException("DtpDataType " +
												DtpDataUtilities.dtpDataTypeToString (DTPDataType) +
												" not supported for DtpAlphaNumericField"
										   );
		}
		// Assigned only after the switch, so a rejected type leaves the previous value in place.
		this.DTPDataType = DTPDataType;
	}  


    /**
     * This overloads equals(DtpField) and does not override equals(Object), so collections and
     * Object.equals callers never reach it.
     */
    protected  boolean  equals(DtpField field)
    {
        // Fields of another type return false here, before the cast below.
        if (field.getFieldType() != TYPE)
        {
            return false;
        }

        if (super.getFieldPosition() != field.getFieldPosition())
        {
            return false;
        }

        DtpAlphaNumericField alphaNumField = (DtpAlphaNumericField) field;

        if (super.getFieldPosition() != alphaNumField.getFieldPosition())
        {
            return false;
        }

        if (this.fieldSize != alphaNumField.getFieldSize())
        {
            return false;
        }

        if (this.truncationAllowed != alphaNumField.getTruncationAllowed())
        {
            return false;
        }
        
        if (this.trimAllowed != alphaNumField.getTrimAllowed())
        {
            return false;
        }
        
		if (this.whiteSpaceWhenNull != alphaNumField.getWhiteSpaceWhenNull())
		{
			return false;
		}
        
		if (this.justification != alphaNumField.getFieldJustification())
		{
			return false;
		}
        
        if (super.getMaxOccurs() != alphaNumField.getMaxOccurs())
        {
            return false;
        }

        if (super.getMinOccurs() != alphaNumField.getMinOccurs())
        {
            return false;
        }

		// An exception from either getter is treated as inequality.
		try
		{
			if (this.DTPDataType != alphaNumField.getDTPDataType())
			{
				return false;
			}
 
			// Class objects are compared by identity.
			if (super.getJavaClass() != alphaNumField.getJavaClass())
			{
				return false;
			}
		}
		catch (Exception e)
		{
			return false;
		}
                               
        return true;
    }


    /**
     * Every field of this class is copied explicitly, so the copy carries these settings
     * regardless of how DtpField.clone builds the object.
     */
    public Object  clone() throws CloneNotSupportedException
    {
        DtpAlphaNumericField  newField = (DtpAlphaNumericField) super.clone();
        newField.fieldSize = this.fieldSize;
        newField.truncationAllowed = this.truncationAllowed;
        newField.trimAllowed = this.trimAllowed;
        newField.whiteSpaceWhenNull = this.whiteSpaceWhenNull;
		newField.justification = this.justification;      

        return newField;
    }


    /**
     * This class holds only primitive fields, so the shallow clone is already a full copy of its
     * own state.
     */
    protected  DtpField  deepClone() throws CloneNotSupportedException
    {
        return ((DtpField) this.clone());
    }
}
