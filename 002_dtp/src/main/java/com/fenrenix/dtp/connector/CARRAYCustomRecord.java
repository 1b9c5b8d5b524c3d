/*
 * A DtpCustomRecord with one field named "data" of DTP type CARRAY_BUFFER. Its Java class is
 * String by default, or byte[] when the second constructor is given true. Each constructor
 * configures the field object and registers it with put(fieldObj, null) before the record is used.
 * The String and byte[] getters cast whatever value is stored, so callers must use the pair that
 * matches the field's configured class.
 */
package com.fenrenix.dtp.connector;

import com.fenrenix.dtp.xatmi.DtpBufferField;

import javax.resource.NotSupportedException;

//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
public class CARRAYCustomRecord
	extends DtpCustomRecord
{
	// BEGIN FIELD: data
	private DtpBufferField fieldObj = new DtpBufferField(1);

	// CONSTRUCTOR:
	//--------------------------------------------------------------------------
	public CARRAYCustomRecord()
		throws Exception
	{
		// *** THIS CALL MUST BE FIRST ***
		super("CARRAYCustomRecord", "CARRAY");

		// The field must be fully set up with its class, DTP type and name before it is registered
		// by put.
		fieldObj.setJavaClass(java.lang.String.class);
		fieldObj.setDTPDataType(DtpMsgConstants.CARRAY_BUFFER);
		fieldObj.setFieldName("data");
		this.put(fieldObj, null);
	}

	// CONSTRUCTOR:
	//--------------------------------------------------------------------------
	public CARRAYCustomRecord(boolean bufferAsBytes)
		throws Exception
	{
		// *** THIS CALL MUST BE FIRST ***
		super("CARRAYCustomRecord", "CARRAY");

		if (bufferAsBytes) {
			// true makes the data travel as raw bytes; false gives the same String behaviour as
			// the no-argument constructor.
			fieldObj.setJavaClass(byte[].class);
		}
		else {
			fieldObj.setJavaClass(java.lang.String.class);
		}
		fieldObj.setDTPDataType(DtpMsgConstants.CARRAY_BUFFER);
		fieldObj.setFieldName("data");
		this.put(fieldObj, null);
	}

	// GETTER:
	//--------------------------------------------------------------------------
	// field: data
	//--------------------------------------------------------------------------
	public String	getData()
	{
		return (String)get(fieldObj);
	}

	// SETTER:
	//--------------------------------------------------------------------------
	// field: data
	//--------------------------------------------------------------------------
	public void	setData(String data)
	{
		put(fieldObj, data);
	}

	public byte[]	getByteData()
	{
		// This casts the stored value to byte[]; a non-null String value stored here would throw
		// ClassCastException.
		return (byte[])get(fieldObj);
	}

	// SETTER:
	//--------------------------------------------------------------------------
	// field: data
	//--------------------------------------------------------------------------
	public void	setData(byte[] data)
	{
		put(fieldObj, data);
	}

	
	public java.lang.Class getJavaClass()
	    throws NotSupportedException
	{
		return fieldObj.getJavaClass();
	}

	public void setJavaClass(java.lang.Class jClass)
	    throws NotSupportedException
	{
		// This changes the field's class after construction, so callers must then use the getter
		// that matches the new class.
		fieldObj.setJavaClass(jClass);
	}

}
