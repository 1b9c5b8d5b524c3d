package com.fenrenix.dtp.connector;

import com.fenrenix.dtp.xatmi.DtpBufferField;

import javax.resource.NotSupportedException;

/*******************************************************************************************
 * Definition of class XOCTETCustomRecord, used to explicitly define the mapping of an
 * XOCTET object to a String field.
 */
public class XOCTETCustomRecord extends DtpCustomRecord {
    private DtpBufferField fieldObj = new DtpBufferField(1);

    /***************************************************************************************************
     * Default Constructor for the XOCTETCustomRecord object.
     */
    public XOCTETCustomRecord() throws Exception {
        super("XOCTETCustomRecord", "X_OCTET");
        fieldObj.setJavaClass(String.class);
        fieldObj.setDTPDataType(DtpMsgConstants.X_OCTET_BUFFER);
        fieldObj.setFieldName("data");
        put(fieldObj, null);
    }

    /***************************************************************************************************
     * Constructor for the XOCTETCustomRecord object.
     * @param useByte (true for byte array; false for String)
     */
    public XOCTETCustomRecord(boolean useByte) throws Exception {
        super("XOCTETCustomRecord", "X_OCTET");
        if (useByte)
            fieldObj.setJavaClass(byte[].class);
        else
            fieldObj.setJavaClass(String.class);
        fieldObj.setDTPDataType(DtpMsgConstants.X_OCTET_BUFFER);
        fieldObj.setFieldName("data");
        put(fieldObj, null);
    }

    /********************************************************************************************
     * Method to retrieve the mapping of the XOCTET element to a String.
     * Usage:  n/a
     */
    public String getData() {
        return (String) get(fieldObj);
    }

    /********************************************************************************************
     * Method to set the mapping of the XOCTET element to a String.
     * @param data
     * Usage:  n/a
     */
    public void setData(String data) {
        put(fieldObj, data);
    }

    /********************************************************************************************
     * Method to retrieve the mapping of the XOCTET element to a byte array.
     * Usage:  n/a
     */
    public byte [] getByteData() {
        return (byte[]) get(fieldObj);
    }

    /********************************************************************************************
     * Method to set the mapping of the XOCTET element to a byte array.
     * @param data
     * Usage:  n/a
     */
    public void setData(byte [] data) {
        put(fieldObj, data);
    }

    /***************************************************************************************************
     * Returns the custom record field's java class, used for record validation
     * Usage: Called only during initial record parsing
     * @return Class
     * @throws javax.resource.NotSupportedException
     */
    public Class getJavaClass() throws NotSupportedException {
        return fieldObj.getJavaClass();
    }

    /***************************************************************************************************
     * Sets the value of the given custom record field's java class, used for record validation
     * Usage: Called only during initial record parsing
     * @return n/a
     * @param jClass
     * @throws javax.resource.NotSupportedException
     */
    public void setJavaClass(Class jClass) throws NotSupportedException {
        fieldObj.setJavaClass(jClass);
    }
}
