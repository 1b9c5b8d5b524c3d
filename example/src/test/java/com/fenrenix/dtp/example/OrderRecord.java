/*
 * Declares a view record of five fields and registers each with the superclass under a null value.
 * Each field carries a name, a Java class, a DTP data type and occurrence limits, and the
 * character fields also a size and trim and truncation settings. The accessors read and write
 * values through the superclass's get and put, keyed by the field objects. The record name and the
 * view type go to the superclass constructor.
 */
package com.fenrenix.dtp.example;

import com.fenrenix.dtp.connector.*;
import com.fenrenix.dtp.xatmi.*;

/** A view record as the Studio generates it from a view file (its transfer object left out). */
public class OrderRecord extends DtpCustomRecord {
	private static final long serialVersionUID = 1L;

	private DtpNumericField orderId;
	private DtpNumericField quantity;
	private DtpNumericField price;
	private DtpAlphaNumericField item;
	private DtpAlphaNumericField notes;

	public OrderRecord() throws Exception {
		super("OrderRecord", DtpMsgConstants.X_C_TYPE_VIEWTYPE);


		orderId = new DtpNumericField(0);
		orderId.setFieldName("orderId");
		orderId.setJavaClass(java.lang.Integer.class);
		orderId.setDTPDataType(DtpMsgConstants.DTP_LONG);
		orderId.setMinOccurs(1);
		orderId.setMaxOccurs(1);

		// Registers the field with no value yet; setOrderId later stores a value under the same
		// key.
		put(orderId, null);

		quantity = new DtpNumericField(1);
		quantity.setFieldName("quantity");
		quantity.setJavaClass(java.lang.Short.class);
		quantity.setDTPDataType(DtpMsgConstants.DTP_SHORT);
		quantity.setMinOccurs(1);
		quantity.setMaxOccurs(1);

		put(quantity, null);

		price = new DtpNumericField(2);
		price.setFieldName("price");
		price.setJavaClass(java.lang.Double.class);
		price.setDTPDataType(DtpMsgConstants.DTP_DOUBLE);
		price.setMinOccurs(1);
		price.setMaxOccurs(1);

		put(price, null);

		item = new DtpAlphaNumericField(3);
		item.setFieldName("item");
		item.setJavaClass(java.lang.String.class);
		item.setDTPDataType(DtpMsgConstants.DTP_CARRAY);
		// The test values "widget" and "WIDGET" are 6 characters, within the declared size of 12.
		item.setFieldSize(12);
		item.setFieldJustification(DtpMsgConstants.LEFT_JUSTIFICATION);
		item.setTruncationAllowed(false);
		item.setTrimAllowed(true);
		item.setWhiteSpaceWhenNull(false);
		item.setMinOccurs(1);
		item.setMaxOccurs(1);

		put(item, null);

		notes = new DtpAlphaNumericField(4);
		notes.setFieldName("notes");
		notes.setJavaClass(java.lang.String.class);
		notes.setDTPDataType(DtpMsgConstants.DTP_CARRAY);
		notes.setFieldSize(8);
		notes.setFieldJustification(DtpMsgConstants.LEFT_JUSTIFICATION);
		notes.setTruncationAllowed(false);
		notes.setTrimAllowed(true);
		notes.setWhiteSpaceWhenNull(false);
		// Exactly two occurrences are declared, each sized 8, which fits "first" and "second"; the
		// indexed accessors address positions 0 and 1.
		notes.setMinOccurs(2);
		notes.setMaxOccurs(2);

		put(notes, null);
	}  //  End of Constructor OrderRecord.


	/**
	 * Each getter casts the stored object to the class declared with setJavaClass for that field.
	 */
	public Integer getOrderId()
	{
		return (Integer) get(orderId);
	}

	public void setOrderId(Integer value)
	{
		put(orderId, value);
	}

	public Short getQuantity()
	{
		return (Short) get(quantity);
	}

	public void setQuantity(Short value)
	{
		put(quantity, value);
	}

	public Double getPrice()
	{
		return (Double) get(price);
	}

	public void setPrice(Double value)
	{
		put(price, value);
	}

	public String getItem()
	{
		return (String) get(item);
	}

	public void setItem(String value)
	{
		put(item, value);
	}

	/**
	 * Returns every occurrence as one array; the indexed form below returns a single occurrence.
	 */
	public Object[] getNotes()
	{
		return (Object[]) get(notes);
	}

	public Object getNotes(int index) throws ArrayIndexOutOfBoundsException
	{
		return (Object) get(index, notes);
	}

	public void setNotes(String[] value)
	{
		put(notes, value);
	}

	public void setNotes(int index, String value) throws ArrayIndexOutOfBoundsException
	{
		put(index, notes, value);
	}
}  //  End of class OrderRecord.

