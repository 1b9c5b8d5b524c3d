package com.fenrenix.dtp.xatmi;

import com.fenrenix.dtp.connector.StringUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import javax.resource.NotSupportedException;

/**
 * Method signatures common to all field classes.
 */
public abstract class DtpField implements Serializable, Cloneable, DtpDataConstants {

	/**
	 * Field type codes stored in fieldType; DtpDateField uses DATE_FIELD.
	 */
	public static final int NUMERIC_FIELD = 1;
	public static final int ALPHA_NUMERIC_FIELD = 2;
	public static final int RECORD_FIELD = 3;
	public static final int DATE_FIELD = 4;
	public static final int MCP_NUMERIC_FIELD = 5;
	public static final int BUFFER_FIELD = 6;
	public static final int USER_DEFINED_FIELD = 7;

	/**
	 * The field position is used to determine the location within the buffer of the data.
	 */
	private int fieldPosition;

	/** Java data class of this item. */
	private Class javaClass;

	/**
	* DTP Data type of this item.
	*/
	protected int DTPDataType;

	/** Type of the field. */
	private int fieldType;

	/** The value of the field. */
	private Object fieldValue = null;

	/** The name of field */
	private String fieldName = null;

	/**
	 * The minimum number of occurrences for this field.
	 */
	private int minOccurs;

	/**
	 * The maximum number of occurrences for this field.
	 */
	private int maxOccurs;

	/** Precision of the field. */
	private int precision;

	/** Whether this field is a varying array. */
	private boolean varyingArray;

	/**
	 * Whether the setter method is selected for this field.
	 */
	private boolean setterMethodSelected = true;

	/**
	 * Whether the getter method is selected for this field.
	 */
	private boolean getterMethodSelected = true;

	/**
	 * Whether the is method is selected for this field.
	 */
	private boolean isMethodSelected = false;

	String valueStr;

	/**
	 * Create a field based upon its position and type in the view.
	 *
	 * @param fieldPosition position of this dtpField
	 * @param fieldType flag indicating this dtpField type
	 */
	public DtpField(int fieldPosition, int fieldType) {
		// A single-occurrence field: minOccurs = maxOccurs = 1, not varying, with String as the
		// default Java class.
		this.fieldPosition = fieldPosition;
		this.fieldType = fieldType;
		minOccurs = 1;
		maxOccurs = 1;

		varyingArray = false;
		this.javaClass = String.class;
	}

	/**
	 * Create a field with an array size based upon its position and type in the view.
	 *
	 * Arrays have values for minOccurs and maxOccurs.  If minOccurs is not
	 * equal to maxOccurs, then the array is a varying array.
	 *
	 * @param fieldPosition position of this dtpField
	 * @param fieldType flag indicating this dtpField type
	 * @param minOccurs minimum number of occurrences for this dtpField
	 * @param maxOccurs maximum number of occurrences for this dtpField
	 * @throws NegativeArraySizeException if minOccurs < 0
	 * @throws IndexOutOfBoundsException if minOccurs > maxOccurs or maxOccurs < 0
	 */
	public DtpField(int fieldPosition, int fieldType, int minOccurs, int maxOccurs)
		throws IndexOutOfBoundsException, NegativeArraySizeException {

		this.fieldPosition = fieldPosition;
		this.fieldType = fieldType;

		// Validate array size.
		if (minOccurs < 0) {
			// The lower bound is checked first, so a negative minOccurs reports this exception
			// even when maxOccurs is also bad.
			throw new NegativeArraySizeException("Illegal Lower Bounds Value: " + minOccurs);
		}

		if (maxOccurs < 0) {
			// ArrayIndexOutOfBoundsException is a subclass of the declared
			// IndexOutOfBoundsException.
			throw new ArrayIndexOutOfBoundsException("Illegal Upper Bounds Value: " + maxOccurs);
		}

		if (minOccurs > maxOccurs) {
			throw new ArrayIndexOutOfBoundsException("Illegal Lower Bounds Value: "
				+ "Lower bounds [" + minOccurs + "] > Upper bounds [" + maxOccurs + "]");
		}

		javaClass = String.class;
		// Varying only when the bounds differ. For example, 0..10 is varying, while 3..3 is a
		// fixed array of 3.
		varyingArray = (minOccurs != maxOccurs);
		this.minOccurs = minOccurs;
		this.maxOccurs = maxOccurs;
	}

	/**
	* Set the Java class of the property that corresponds to this field.
	*/
	public void setJavaClass(Class javaClass) throws NotSupportedException {
		this.javaClass = javaClass;
	}

	/**
	* Return the Java class of the property that corresponds to the field.
	*/
	public Class getJavaClass() throws NotSupportedException {
		return javaClass;
	}

	/**
	* Set the DTP class of the property that corresponds to this field.
	*/
	public void setDTPDataType(int DTPDataType) throws NotSupportedException {
		// Any code outside 1 through 18 is rejected and leaves DTPDataType unchanged.
		switch (DTPDataType) {
		// Data types 1 through 18 are allowed.
		case DTP_SHORT:
		case DTP_LONG:
		case DTP_INTEGER:
		case DTP_FLOAT:
		case DTP_DOUBLE:
		case DTP_CHARTRANS:
		case DTP_CHAR:
		case DTP_CARRAY:
		case DTP_STRING:
		case DTP_MCPCOBOL_DECIMAL:
		case DTP_MCPCOBOL_PACKED_DECIMAL:
	    case DTP_MCPCOBOL_SINGLE:
	    case DTP_MCPCOBOL_DOUBLE:
	    case DTP_MCPCOBOL_BINARY:
	    case X_OCTET_BUFFER:
	    case STRING_BUFFER:
	    case CARRAY_BUFFER:
	    case XML_BUFFER:
			this.DTPDataType = DTPDataType;
			break;
		default:
			throw new NotSupportedException(" DTPDataType is illegal ");
		}
	}

	/**
	* Return the DTP data class of the property that corresponds to the field.
	*/
	public int getDTPDataType() throws NotSupportedException {
		return DTPDataType;
	}

	/**
	* Set the field position for this field.
	*/
	public void setFieldPosition(int fieldPosition) {
		this.fieldPosition = fieldPosition;
	}

	/**
	 * Return position of this field.
	 *
	 * @return position of this field
	 */
	public int getFieldPosition() {
		return fieldPosition;
	}

	/**
	 * Return the field type.
	 *
	 * @return the field type
	 */
	public int getFieldType() {
		return fieldType;
	}

	/**
	 * Return the field name.
	 *
	 * @return the field name
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * Set the field name for this field.
	 *
	 * @param fieldName name of this field
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * Set the field type for this field.
	 *
	 * @param fieldType the new field type
	 */
	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}

	/**
	 * Return the field size in bytes.
	 *
	 * @return the field size
	 * @throws NotSupportedException if the field does not specify a size
	 */
	public int getFieldSize() throws NotSupportedException {
		// Fields without a size use this default; sized types such as DtpDateField override it.
		throw new NotSupportedException(getFieldName() + " does not have a size value");
	}

	/**
	 * Set the field size in bytes.
	 *
	 * @param fieldSize the field size
	 * @throws Exception if the field does not support a field size
	 */
	public void setFieldSize(int fieldSize) throws Exception {
		throw new NotSupportedException(getFieldName() + " does not have a size value");
	}

	/**
	 * Set the minimum occurrences for this field.
	 *
	 * @param occurs the minimum number of occurrences
	 * @throws IndexOutOfBoundsException if occurs < 0
	 */
	public void setMinOccurs(int occurs) throws IndexOutOfBoundsException {
		// Only negative values are rejected here; the value is not compared with maxOccurs.
		if (occurs < 0) {
			throw new IndexOutOfBoundsException("Invalid array size" + occurs);
		}

		this.minOccurs = occurs;
	}

	/**
	 * Return the minimum occurrences for this field.
	 *
	 * @return the minimum occurrences
	 */
	public int getMinOccurs() {
		return minOccurs;
	}

	/**
	 * Set the maximum occurrences for this field.
	 *
	 * @param occurs the maximum number of occurrences
	 * @throws IndexOutOfBoundsException if occurs < 0
	 */
	public void setMaxOccurs(int occurs) throws IndexOutOfBoundsException {
		if (occurs < 0) {
			throw new IndexOutOfBoundsException("Invalid array size" + occurs);
		}
		this.maxOccurs = occurs;
	}

	/**
	 * Return the maximum occurrences for this field.
	 *
	 * @return the maximum occurrences
	 */
	public int getMaxOccurs() {
		return maxOccurs;
	}

	/**
	 * Return the data value for this dtpField.
	 *
	 * @return the value
	 */
	public Object getFieldValue() {
		return fieldValue;
	}

	/**
	 * Set the value for this dtpField.  The value is expected to be a valid
	 * Java object.
	 *
	 * @param fieldValue the value of this field
	 */
	public void setFieldValue(Object fieldValue) {
		this.fieldValue = fieldValue;
	}

	/**
	* Return the precision of this field.
	*/
	protected int getPrecision() {
		return precision;
	}

	/**
	* Set the precision of this field.
	*/
	protected void setPrecision(int precision) throws Exception {
		// Zero is allowed; only negative values are rejected.
		if (precision < 0) {
			throw new Exception("Invalid precision: " + precision);
		}
		this.precision = precision;
	}

	/**
	* Determine if a field is a varying array.
	*/
	public boolean isVaryingArray() {
		return varyingArray;
	}

	/**
	* Determine if a field is a varying array.
	*/
	public boolean getVaryingArray() {
		return varyingArray;
	}

	/**
	 * Set whether this field is a varying array.
	 *
	 * @param varyingArray true for varying, false for not varying
	 */
	public void setVaryingArray(boolean varyingArray) {
		this.varyingArray = varyingArray;
	}
	
	/**
	 * Select or deselect the setter method for this field.
	 */
	protected void setSetterMethodSelected(boolean selected) {
		this.setterMethodSelected = selected;
	}

	/**
	 * Return whether the setter method is selected.
	 */
	protected boolean isSetterMethodSelected() {
		return setterMethodSelected;
	}

	/**
	 * Select or deselect the getter method for this field.
	 */
	protected void setGetterMethodSelected(boolean selected) {
		this.getterMethodSelected = selected;
	}

	/**
	 * Return whether the getter method is selected.
	 */
	protected boolean isGetterMethodSelected() {
		return getterMethodSelected;
	}

	/**
	 * Select or deselect the is method for this field.
	 */
	protected void setISMethodSelected(boolean selected) {
		this.isMethodSelected = selected;
	}

	/**
	 * Return whether the is method is selected.
	 */
	protected boolean isISMethodSelected() {
		return isMethodSelected;
	}

	/**
	 * All fields types will implement this.
	 */
	protected abstract boolean equals(DtpField field);

	/**
	 * Returns a clone of the value of fieldValue.
	 * @throws CloneNotSupportedException if the data type of fieldValue is not one of the following:
	 * - BigDecimal
	 * - BigInteger
	 * - Boolean
	 * - Byte
	 * - Character
	 * - Date
	 * - Double
	 * - Float
	 * - Integer
	 * - Long
	 * - Short
	 * - String
	 */
	public Object valueClone() throws CloneNotSupportedException {
		// A null value clones to null.
		if (fieldValue == null) {
			return null;
		}
		
		// Most types are rebuilt by parsing their own toString output, so each must accept what it
		// prints. For example, BigDecimal 1.50 prints "1.50" and parses back with scale 2.
		String valueStr = fieldValue.toString();

		if (fieldValue instanceof BigDecimal) {
			return new BigDecimal (valueStr);
		} else if (fieldValue instanceof BigInteger) {
			return new BigInteger (valueStr);
		} else if (fieldValue instanceof Boolean) {
			return new Boolean(valueStr);
		} else if (fieldValue instanceof Byte) {
			return new Byte(valueStr);
		} else if (fieldValue instanceof Character) {
			// Character has no String constructor, so it is copied from its char value.
			return new Character(((Character)fieldValue).charValue());
		} else if (fieldValue instanceof Date) {
			return new Date(((Date)fieldValue).getTime());
		} else if (fieldValue instanceof Double) {
			return new Double(valueStr);
		} else if (fieldValue instanceof Float) {
			return new Float(valueStr);
		} else if (fieldValue instanceof Integer) {
			return new Integer(valueStr);
		} else if (fieldValue instanceof Long) {
			return new Long(valueStr);
		} else if (fieldValue instanceof Short) {
			return new Short(valueStr);
		} else if (fieldValue instanceof String) {
			return new String(valueStr);
		} else {
			// Any other value type makes clone() fail as well, since clone() calls this method.
			throw new CloneNotSupportedException("Unknown fieldValue class:  " + fieldValue.getClass());
		}
	}
	
	/**
	 * Makes a copy of this DtpField.  The fieldValue of the returned DtpField is
	 * created by calling {@link #valueClone() valueClone()}.
	 */
	public Object clone() throws CloneNotSupportedException {

		// super.clone() makes a shallow copy; the statements below replace selected members.
		DtpField newField = (DtpField) super.clone();

		try {
			// Lookup failures are ignored, leaving the class reference copied by super.clone().
			newField.setJavaClass(Class.forName(this.getJavaClass().getName()));
		} catch (Exception e) {
			// Do nothing
		}

		newField.DTPDataType = this.DTPDataType;
		newField.setFieldType(this.getFieldType());

		if (this.fieldName == null) {
			newField.setFieldName(null);
		} else {
			newField.setFieldName(new String(this.fieldName));
		}

		// Clone the field value
		newField.setFieldValue(this.valueClone());

		return newField;
	}

	/**
	 * Makes a deep clone of {@code this} DtpField.
	 */
	protected abstract DtpField deepClone() throws CloneNotSupportedException;

	/**
	 * Produces text such as
	 * "DtpDateField[name=when,pos=2,javaClass=String,DTPType=...,minOccurs=1,maxOccurs=1]".
	 */
	public String toString() {
		String fieldClassStr = StringUtil.getLastComponent(this.getClass().getName(), '.');
		String javaClassStr = StringUtil.getLastComponent(javaClass.getName(), '.');
		String DTPTypeStr = DtpDataUtilities.dtpDataTypeToString(DTPDataType);
		
		return fieldClassStr + "[" + "name=" + fieldName +
			"," + "pos=" + fieldPosition +
			"," + "javaClass=" + javaClassStr +
			"," + "DTPType=" + DTPTypeStr +
			"," + "minOccurs=" + minOccurs +
			"," + "maxOccurs=" + maxOccurs + "]";
	}
}
