package com.fenrenix.dtp.connector;

import com.fenrenix.dtp.xatmi.DtpBufferField;

import javax.resource.NotSupportedException;

/**
 * A custom buffer record of type STRING holding a single String field
 * named "data".
 */

public class STRINGCustomRecord extends DtpCustomRecord {

	/**********************
	* STRING record.
	***********************/
	private DtpBufferField fieldObj = null;

	/**************************************************************************
	 * Constructors
	 *************************************************************************/
	public STRINGCustomRecord() throws Exception
	{
		super("STRINGCustomRecord", "STRING");

		// One occurrence of a field with DTP data type STRING_BUFFER.
		fieldObj =  new DtpBufferField(1);

		fieldObj.setJavaClass(java.lang.String.class);
		fieldObj.setDTPDataType(DtpMsgConstants.STRING_BUFFER);
		fieldObj.setFieldName("data");

		put(fieldObj, null);
	}

	/**************************************************************************
	 * getData()
	 *
	 * Return the String.
	 *************************************************************************/
	public String getData()
	{
		return (String)get(fieldObj);
	}

	/**************************************************************************
	 * setData()
	 *
	 * Set the String.
	 *************************************************************************/
	public void setData(String aString)
	{
		put(fieldObj, aString);
	}


	/*************************************************************************
	 * getJavaClass()
	 *
	 * Return a class that represents the instances within the buffer.
	 *
	 * @return the element type
	 *************************************************************************/
	public Class getJavaClass() throws NotSupportedException
	{
		return fieldObj.getJavaClass();
	}

	/*************************************************************************
	 * setJavaClass()
	 *
	 * Set the corresponding element type
	 *
	 * @param aClass The class type of the elements in this array
	 *************************************************************************/
	public void setJavaClass(Class aClass) throws NotSupportedException
	{
		fieldObj.setJavaClass(aClass);
	}
}
