package com.fenrenix.dtp.connector;

import com.fenrenix.dtp.xatmi.DtpBufferField;

import javax.resource.NotSupportedException;

/*******************************************************************************************
* Definition of class XMLCustomRecord, used to explicitly define the mapping of an XML
 * object to a String field.
 */
public class XMLCustomRecord extends DtpCustomRecord
{
    private DtpBufferField fieldObj = new DtpBufferField(1);

    /***************************************************************************************************
    * Default Constructor for the XMLCustomRecord object.
     */
    public XMLCustomRecord() throws Exception{
        super("XMLCustomRecord", "XML");
        fieldObj.setJavaClass(String.class);
        fieldObj.setDTPDataType(DtpMsgConstants.XML_BUFFER);
        fieldObj.setFieldName("data");
        put(fieldObj, null);
    }
    /********************************************************************************************
     * Method to retrieve the mapping of the XML element to a String.
     * Usage:  n/a
     */
    public String getData()
    {
        return (String) get(fieldObj);
    }

    /********************************************************************************************
    * Method to set the mapping of the XML element to a String.
     * @param data
     * Usage:  n/a
	*/
    public void setData(String data)
    {
        put(fieldObj, data);
    }

    /***************************************************************************************************
     * Returns the custom record field's java class, used for record validation
     * Usage: Called only during initial record parsing
     * @return Class
     * @throws javax.resource.NotSupportedException
    */
    public Class getJavaClass() throws NotSupportedException
    {
        return fieldObj.getJavaClass();
    }
    /***************************************************************************************************
     * Sets the value of the given custom record field's java class, used for record validation
     * Usage: Called only during initial record parsing
     * @return n/a
     * @param jClass
     * @throws javax.resource.NotSupportedException
    */
    public void setJavaClass(Class jClass) throws NotSupportedException
    {
        fieldObj.setJavaClass(jClass);
    }
}
