package com.fenrenix.dtp.xatmi;

import com.fenrenix.dtp.connector.DtpResourceAdapter;
import com.fenrenix.dtp.connector.DtpResourceWarning;
import com.fenrenix.dtp.connector.StringUtil;

import java.nio.ByteBuffer;

import javax.resource.ResourceException;
import javax.resource.spi.ResourceAdapterInternalException;

/**
* This class is the class responsible for inserting and extracting
* values to MCP Cobol CommActs double-precision floating point fields.  It is created by the
* DtpMessageBuffer and is accessible only there.
**/
public final class DtpMCPCobolDouble extends DtpData {

  private static final int    dataHandlerType = MCP_DOUBLE_HANDLER;
  private static final String className = "DtpMCPCobolDouble";

  // These objects hold the value we are converting.  It is
  // either the DTP flavored Java code for the number or the
  // COBOL representation of the number as represented below.
  private Object dtpDoubleValue;
  /**
   * Filled by convertToMCP and written by toByteArray. Inbound results go to dtpDoubleValue
   * instead.
   */
  private byte[]   dtpDouble;

  // Our reference to the definition of this field.
  private DtpMCPCobolNumericField  field;

  // The object passed in from the Java code.
  private Object dataItem;
  private int dataItemType;
  private int javaClassType;

  public DtpMCPCobolDouble(DtpMCPCobolNumericField field, Object dataItem, int dataItemType, int javaClassType) {
    super(dataHandlerType);
    this.field = field;
    this.dataItem = dataItem;
    this.dataItemType = dataItemType;
    this.javaClassType = javaClassType;
  }


  //    == convertToMCP()
  /**
  * This method does the actual conversion into MCP Cobol Comm Act double-precision
  * format and places it in dtpDouble.
  * @throws ResourceException         thrown if the value cannot be converted.
  **/
  private void convertToMCP() throws ResourceException
  {
    double d;
    // Any Number is widened to double, so a Long beyond 2^53 (9007199254740992) can lose its low
    // digits.
    if (dataItem instanceof Number)
      d =((Number)dataItem).doubleValue();
    else
    {
      // Other values, such as a String, go through their string form. The result is cast to
      // Double, so any other result class throws ClassCastException.
      Double object =
        (Double) DtpDataUtilities.convertString(dataItem + "", DtpDataConstants.JAVA_DOUBLE, 0, false, ra);
        d = (double)object;
    }

    // The byte layout comes from DtpXatmi. This class only supplies the Java double.
    dtpDouble = DtpXatmi.encodeMcpDouble(d);
  }
  //    == convertFromMCP()
  /**
  * This method does the actual conversion from MCP Cobol Comm Act double-precision
  * to Java format and returns it.
  **/

  private Double convertFromMCP(XatmiByteBuffer buf) {
  			// Now build the Java-based double and return it.
  				return new Double(DtpXatmi.decodeMcpDouble(buf));


  }

  //    == toByteArray()
  /**
  * This toByteArray takes the data as it exists in dataItem and converts it into a byte array.
  * @param buf the buffer that receives the converted bytes
  **/

  @Override
  public void toByteArray(XatmiByteBuffer buf, DtpResourceAdapter ra, String viewType, DtpCharacterConverter mcpConverter, DtpResourceWarning warnings, boolean bufferTrace) throws ResourceException,ResourceAdapterInternalException {
    if (ra == null) {
      throw new ResourceAdapterInternalException("RA is required at run-time, not found");
    }
    // Must be set before convertToMCP, which passes ra to the string conversion.
    this.ra = ra;
    ra.traceFiner(className, "toByteArray", "Entering Method toByteArray");

    if(dataItem == null) {
      String msg = DtpDataUtilities.logNullDataError("DtpMCPCobolDouble.toByteArray", getField().getFieldName());
      throw new ResourceException(msg, "NUMERIC_VALUE_INCORRECT");
    }

    if (bufferTrace || ra.getBufferTrace_boolean()) {
      ra.traceBuffer(className, "toByteArray", bufferTrace, "TRACE BUFFER - data to be converted is " + DtpDataUtilities.dtpFieldPropertiesToString(field) + "Data Value: " + StringUtil.dumpValue(dataItem));
    }

    convertToMCP();
    // Unlike the decimal type, doubles are written with putAligned.
    buf.putAligned(dtpDouble);

    if (bufferTrace || ra.getBufferTrace_boolean()) {
      ra.traceBuffer(className, "toByteArray", bufferTrace, "TRACE BUFFER - Double value after conversion is " + StringUtil.dumpBytesToString(dtpDouble));
    }
    ra.traceFiner(className, "toByteArray", "Exiting toByteArray");
  }

  //    == toByteArray()
  /**
  * This method is not supported.
  **/
  @Override
  public void toByteArray(ByteBuffer buf, DtpResourceAdapter ra, DtpResourceWarning warnings, boolean bufferTrace) throws ResourceException {}

  //   == insertToJava()
  /**
  * This method reads a double-precision value from the buffer and converts it into
  * the java class indicated in the javaClassType, if necessary.
  * @param  buf          a wrapper for a byte array. It will contain the byte array result.
  * @param  ra           the resource adapter reference.
  * @param  viewType     the viewtype of the missage.
  * @param  mcpConverter the converter being used.
  * @param  warnings     the warnings list.
  * @param  bufferTrace  flag to force buffer tracing.
  * @throws javax.resource.ResourceException             thrown if an error occurred.
  * @throws ResourceAdapterInternalException             thrown if an internal error occurred.
  **/
  @Override
  public void insertToJava(XatmiByteBuffer buf, DtpResourceAdapter ra, String viewType, DtpCharacterConverter mcpConverter, DtpResourceWarning warnings, boolean bufferTrace) throws ResourceException,ResourceAdapterInternalException {
    if (ra == null) {
      throw new ResourceAdapterInternalException("RA is required at run-time, not found");
    }
    this.ra = ra;
    ra.traceFiner(className, "insertToJava", "Entering Method insertToJava for Double");
  		// Decoding happens outside the try, so only failures of convertNumber are reported as
  		// UNABLE_TO_CONVERT.
  		Double doubleResult = convertFromMCP(buf);
  		try {

  				// Converts the decoded Double to the class given by javaClassType.
  				dtpDoubleValue = DtpDataUtilities.convertNumber(doubleResult, javaClassType);

  		} catch (ResourceAdapterInternalException raie) {
  				// The cause is dropped. The message carries the value and the target class
  				// instead.
  				String msg = DtpDataUtilities.logDataConversionError("DtpDouble.insert", doubleResult, DtpDataUtilities.getJavaClassType(javaClassType), javaClassType, field.getFieldName());
  				throw new ResourceAdapterInternalException(msg, "UNABLE_TO_CONVERT");
  		}

    if (bufferTrace || ra.getBufferTrace_boolean()) {
      ra.traceBuffer(className, "insertToJava", bufferTrace, "TRACE BUFFER - Data received from peer for" + DtpDataUtilities.dtpFieldPropertiesToString(field) + "Value Received: " + StringUtil.dumpValue(dtpDoubleValue));
    }
    ra.traceFiner(className, "insertToJava", "exiting method insert");
  }

  //    == insertToJava()
  /**
  * This method is not supported.
  **/
  @Override
  public void insertToJava(ByteBuffer buf, DtpResourceAdapter ra, String viewType, DtpResourceWarning warnings, boolean bufferTrace) throws ResourceAdapterInternalException{}

  //    == getObjectValue()
  /**
  * This method returns the value contained in dtpDoubleValue field.
  **/
  @Override
  public Object getObjectValue() {
    return dtpDoubleValue;
  }

  //    == setObjectValue()
  /**
  * Sets the double value into dataItem.
  * @param value     the new value for the dataItem.
  **/
  @Override
  public void setObjectValue(Object value) {
    // Only the outbound value changes. dtpDoubleValue from an earlier read stays.
    dataItem = value;
  }
  //    == getField()
  /**
  * Returns a reference to the definition of this field.
  **/
  @Override
  public DtpField getField() {
    return field;
  }


  //    == getDataItemClassType()
  /**
  * Returns the class type of the data item.
  * @return      data item type
  **/
  @Override
  protected int getDataItemClassType() {
    return dataItemType;
  }

  //    == setDataItemClassType()
  /**
  * Sets the class type of the data item.
  * @param dataItemClassType     type of the looked up field
  ***/
  @Override
  protected void setDataItemClassType(int dataItemClassType) {
    dataItemType = dataItemClassType;
  }

}
