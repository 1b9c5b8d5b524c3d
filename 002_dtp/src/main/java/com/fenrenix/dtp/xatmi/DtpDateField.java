package com.fenrenix.dtp.xatmi;

import java.text.SimpleDateFormat;

import javax.resource.NotSupportedException;

/**
 * This class represents a field whose type is an MCP Date.
 */
public final class DtpDateField extends DtpField implements DtpDataConstants {

	/**
	 * Type of this field, used to perform validation.
	 */
	protected static final int TYPE = DATE_FIELD;

	/** Size of the field in the buffer in bytes.  Region size is specified in bytes. */
	private int fieldSize;

	/** Truncation of the data when it does not fit into the buffer. */
	private boolean truncationAllowed;

	/** Trimming of whitespace characters is allowed. */
	private boolean trimAllowed;

	/** Format string used to set/get date from the MCP. */
	private SimpleDateFormat dateFormat;
	
	/** Automatically assigns the current date at the time data is converted. */
	private boolean assignDate;
	
	/** Justification of the data (0 = left, any other value = right). */
	private int justification;

	/**
	 * Create a Date field based upon its position in the view.
	 *
	 * @param fieldPosition position of this attribute
	 */
	public DtpDateField(int fieldPosition) {
		// dateFormat stays null here, so sending fails with INVALID_DATE_FORMAT until
		// setDateFormat is called.
		super(fieldPosition, TYPE);
	}

	/**
	 * Create a Date field based upon its position in the view and a date format.
	 */
	public DtpDateField(int fieldPosition,
		SimpleDateFormat dateFormat) {
		super(fieldPosition, TYPE);
		this.dateFormat = dateFormat;
		// 0 means left-justified, padding after the data.
		justification = LEFT_JUSTIFICATION;
	}

	/**
	 * Create a Date field without a position.
	 */
	public DtpDateField() {
		// The position defaults to 0.
		this(0);
	}
	
	/**
	 * Return the date format used when converting a Date between the MCP and Java.
	 */
	protected SimpleDateFormat getDateFormat() {
		return dateFormat;
	}
	
	/**
	 * Set the date format used when converting a Date between the MCP and Java.
	 */
	protected void setDateFormat(SimpleDateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}
	
	/**
	 * Dates accept only data types 1 through 5, narrower than the 1 through 18 that DtpField
	 * accepts.
	 */
	public void setDTPDataType(int DTPDataType) throws NotSupportedException {
		switch (DTPDataType) {
			// Only data types 1 through 5 are allowed for dates.
		case 1:
		case 2:
		case 3:
		case 4:
        case 5:
			this.DTPDataType = DTPDataType;
			return;
		default:
			throw new NotSupportedException("DtpDataType "
				+ DtpDataUtilities.dtpDataTypeToString(DTPDataType)
				+ " not supported for DtpDateField");
		}
	}
	
	/**
	 * Return the size of this field.
	 *
	 * @return the size of the field in the buffer
	 */
	public int getFieldSize() {
		return fieldSize;
	}
	
	/**
	 * Set the size of this field.
	 *
	 * @param fieldSize size of the field in the buffer
	 * @throws IllegalArgumentException if fieldSize is negative
	 */
	public void setFieldSize(int fieldSize) throws Exception {
		// Negative sizes are rejected here, before setPrecision's own check can throw its less
		// specific Exception.
		if (fieldSize < 0) {
			throw new IllegalArgumentException("Invalid field size: " + fieldSize);
		}
		// fieldSize and precision must match: equals compares fieldSize, while conversion pads,
		// truncates and reads using precision.
		this.fieldSize = fieldSize;
		// The field size is also used as the precision.
		super.setPrecision(fieldSize);
	}
	
	/**
	 * Set the truncation flag that allows or prevents the automatic 
	 * truncation of data when converting from Unicode to an MCP format.
	 * 
	 * @param truncationAllowed true indicates that data can be truncated,
	 * false no truncation is permitted.
	 */
	public void setTruncationAllowed(boolean truncationAllowed) {
		this.truncationAllowed = truncationAllowed;
	}

	/**
	 * Return the truncation flag of the DateField.  This flag indicates if data truncation 
	 * can take place.
	 * 
	 * @return true indicates that data can be truncated, false - no truncation is permitted.
	 */
	public boolean getTruncationAllowed() {
		return truncationAllowed;
	}
	
	/**
	 * Same flag as getTruncationAllowed; DtpDate uses this package-level form.
	 */
	protected boolean isTruncationAllowed() {
		return truncationAllowed;
	}
	
	/**
	 * Set the trim allowed flag that removes white space characters.
	 *
	 * @param trimAllowed true to trim data received from the MCP
	 */
	public void setTrimAllowed(boolean trimAllowed) {
		this.trimAllowed = trimAllowed;
	}

	/**
	 * Get the trim allowed flag that removes white space characters.
	 *
	 * @return true if data received from the MCP is trimmed
	 */
	public boolean getTrimAllowed() {
		return trimAllowed;
	}

	public boolean isTrimAllowed() {
		return trimAllowed;
	}


	/**
	 * Return true if this field will be automatically assigned a date at the time it is sent to the MCP.
	 * 
	 * @return  true/false
	 */
	public boolean getAssignDate() {
		return assignDate;
	}

	/**
	 * Return true if this field will be automatically assigned a date at the time it is sent to the MCP.
	 * 
	 * @return  true/false
	 */
	public boolean isAssignDate() {
		return assignDate;
	}

	/**
	 * Turn on/off automatic assignment of dates.
	 * 
	 * @param  assignDate  true/false
	 */
	public void setAssignDate(boolean assignDate) {
		this.assignDate = assignDate;
	}

	/**
	 * Set the data justification rule for this instance's data when it is transmitted to the MCP.
	 * 
	 * @param justification 0 left-justifies the data; any other value right-justifies it.
	 */
	public void setFieldJustification(int justification) {
		this.justification = justification;
	}

	/**
	 * Return the data justification rule for this instance's data when it is transmitted to the MCP using toByteArray()
	 */
	public int getFieldJustification() {
		return justification;
	}

	/**
	 * @see com.fenrenix.dtp.xatmi.DtpField#equals(com.fenrenix.dtp.xatmi.DtpField)
	 */
	protected boolean equals(DtpField field) {
		// The type check comes before the cast to DtpDateField below.
		if (field.getFieldType() != TYPE) {
			return false;
		}
		
		if (super.getFieldPosition() != field.getFieldPosition()) {
			return false;
		}
		
		DtpDateField dateField = (DtpDateField)field;
		if (super.getFieldPosition() != dateField.getFieldPosition()) {
			return false;
		}
		
		if (fieldSize != dateField.getFieldSize()) {
			return false;
		}
		
		if (truncationAllowed != dateField.getTruncationAllowed()) {
			return false;
		}
		
		if (trimAllowed != dateField.getTrimAllowed()) {
			return false;
		}
		
		if (justification != dateField.getFieldJustification()) {
			return false;
		}
		
		if (super.getMaxOccurs() != dateField.getMaxOccurs()) {
			return false;
		}

		if (super.getMinOccurs() != dateField.getMinOccurs()) {
			return false;
		}

		if (assignDate != dateField.getAssignDate()) {
			return false;
		}

		// Formats are compared by value, so fields whose SimpleDateFormat instances are equal,
		// or that both have none, are equal.
		if (dateFormat == null ? dateField.getDateFormat() != null
				: !dateFormat.equals(dateField.getDateFormat())) {
			return false;
		}
		
		// These getters declare NotSupportedException; any exception is treated as not equal.
		try {
			if (DTPDataType != dateField.getDTPDataType()) {
				return false;
			}
			
			if (super.getJavaClass() != dateField.getJavaClass()) {
				return false;
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * @see com.fenrenix.dtp.xatmi.DtpField#clone()
	 */
	public Object clone() throws CloneNotSupportedException {
		DtpDateField newField = (DtpDateField)super.clone();
		newField.fieldSize = fieldSize;
		newField.truncationAllowed = truncationAllowed;
		newField.trimAllowed = trimAllowed;
		// Each copy gets its own SimpleDateFormat, because SimpleDateFormat keeps mutable state
		// and is not thread-safe to share.
		newField.dateFormat = (dateFormat == null) ? null : (SimpleDateFormat)dateFormat.clone();
		newField.assignDate = assignDate;
		newField.justification = justification;
		return newField;
	}
	
	protected DtpField deepClone() {
		return this;
	}
}
