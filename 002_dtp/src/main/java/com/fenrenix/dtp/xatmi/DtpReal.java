package com.fenrenix.dtp.xatmi;

import com.fenrenix.dtp.connector.DtpResourceAdapter;
import com.fenrenix.dtp.connector.DtpResourceWarning;
import com.fenrenix.dtp.connector.StringUtil;

import java.nio.ByteBuffer;

import javax.resource.ResourceException;
import javax.resource.spi.ResourceAdapterInternalException;

/**
 * The <code>DtpReal</code> Data Item Object.  This data item object
 * is used to encode all real numbers.
 */
public final class DtpReal extends DtpData implements DtpDataConstants {      
  /**
   * Passed to DtpData as the handler type for every real-number item.
   */
  private static final int dataHandlerType = 12;        
  private final static String className = "DtpReal";
  /**
   * Set only by the decoding paths and stays null until a decode succeeds; setObjectValue never
   * changes it.
   */
  private Object realResult; 
  private Object dataItem;
  private int dataItemType;  //stores the class type of the incoming data item from Java

  private int javaClassType;
  private DtpNumericField field;
  
  /**
   * Set to true when a decoded value is below zero and never reset to false, so it stays true
   * across later decodes.
   */
  private boolean negative;
  
  /**
   * Constructor for <code>DtpReal</code>.  NOTE: This constructor is not 
   * called directly by Java applications.
    
   * @param field        The <code>field</code> object representing the field associated
   *                     with this data item.
   * @param dataItem     The Java object representing the actual data.
   * @param dataItemType the type of the incoming data item from Java
   * @param javaClassType the Java class type the field is associated with
   */

  DtpReal(DtpNumericField field, Object dataItem, int dataItemType, int javaClassType) {        
    super(dataHandlerType);
    this.field = field;
    this.dataItem = dataItem;
    this.dataItemType = dataItemType;
    this.javaClassType = javaClassType;
  }


  /**
   * Convert the DtpReal object into its byte array encoding based on the FML rules.
   *
   * @param buf           the ByteBuffer in which to place the encoded bytes
   * @param ra            the object for this resource adapter that contains public methods
   * @param viewType      type which tells whether ASCIZ or UCS2 is used
   * @param mcpConverter  Indicates which encoding/decoding state to use
   * @param warnings      DtpResourceWarning object to collect non-fatal error situations
   * @param bufferTrace   variable which may be set by the application to cause a buffer 
   *                      trace to occur
   */
  public void toByteArray(XatmiByteBuffer buf, DtpResourceAdapter ra, String viewType, 
                          DtpCharacterConverter mcpConverter,
                          DtpResourceWarning warnings, boolean bufferTrace) 
                             throws ResourceException, ResourceAdapterInternalException {
    if(ra == null){
      throw new ResourceAdapterInternalException("RA is required at run-time, not found");
    }        
    
    // Stored before anything else because the private convert methods trace through this field,
    // not through the parameter.
    this.ra = ra;
    ra.traceFiner(className, "toByteArray", "entering method toByteArray for DtpReal");  
    
    // Is the dataItem object null?
    if (dataItem == null) {
      // Null data is rejected before tracing, so the buffer dump and the converters never see a
      // null item.
      String message = DtpDataUtilities.logNullDataError("DtpReal.toByteArray", 
                                                         this.getField().getFieldName());     
      throw new ResourceException (message, "NUMERIC_VALUE_INCORRECT");
    }
    
    if (bufferTrace || ra.getBufferTrace_boolean()) {

      String fieldInfo = "TRACE BUFFER - data to be converted is: ";
      fieldInfo += DtpDataUtilities.dtpFieldPropertiesToString(field);

      ra.traceBuffer(className, "toByteArray", bufferTrace, fieldInfo +
                     "TRACE BUFFER dump: " + 
		     StringUtil.dumpValue(dataItem));
    }
       
    // Encoding type 1 selects the MCP layout. Any other value uses the XATMI layout with a leading
    // header byte.
    if (ra.getEncodingType_int() == 1) {
      // Legacy data (MCP) handling
      convertToMCP(buf);
    } else {
      // XATMI standard data handling      
      convertToDtp(buf, viewType);
    }

    ra.traceFiner(className,
                  "toByteArray", 
                  "exiting method toByteArray for Real");

  }  

  private void convertToDtp(XatmiByteBuffer buf, String viewType) 
    throws ResourceAdapterInternalException, ResourceException {      
    
    int dataValueType = field.getDTPDataType();
    double dataValue;
    boolean isArray = false;

    ra.traceFinest(className, "convertToDtp", "Entering convertToDtp");

    // Any maxOccurs above 1 selects the array header, as convertFromDtp expects.
    int count = field.getMaxOccurs();
    if(count > 1)
      isArray = true;
    
    // Only logged. Encoding goes on with the given view type, and getEleEncode decides below
    // whether it is usable.
    if (!viewType.equalsIgnoreCase("X_C_TYPE")) {
      ra.logInfo(className, "convertToDtp viewType is not valid." , viewType);
    } 
      
    int headerDtp = DtpXatmi.getEleEncode(viewType, dataValueType, isArray);
      

    // A zero header means no element encoding exists for this view type and data type. This throws
    // before any byte is written, so the buffer position is unchanged.
    if (headerDtp == 0) {
        String message = DtpDataUtilities.logBadElementTypeError(
	    "DtpReal.convertToDtp",    
	    this.getField().getFieldName(),
	    viewType,
            dataValueType);
      throw new ResourceAdapterInternalException (message, "BAD_ELEMENT_TYPE");        
    }

    
    // No byte ordering for 1 byte quantity
    buf.put((byte)headerDtp);
   
    
    // Only Number items get a value after the header. For any other type, just the header byte is
    // written.
    if (dataItem instanceof Number) {
        dataValue = ((Number)dataItem).doubleValue();
        DtpXatmi.encodeReal(ra, buf, dataValue);
    }

    ra.traceFinest(className, "convertToDtp", "Exiting convertToDtp");

  }  
  
  /**
   * Convert the DtpReal object into its byte array encoding based on the Wire format.
   * Only ASCII mode is supported
   *
   * @param buf           the ByteBuffer in which to place the encoded bytes
   * @param ra            the object for this resource adapter that contains public methods
   * @param warnings      DtpResourceWarning object to collect non-fatal error situations
   * @param bufferTrace   variable which may be set by the application to cause a buffer 
   *                      trace to occur
   */
  public void toByteArray(ByteBuffer buf, DtpResourceAdapter ra, 
			  DtpResourceWarning warnings, boolean bufferTrace)
       throws ResourceException, ResourceAdapterInternalException {

    if(ra == null){
      throw new ResourceAdapterInternalException("RA is required at run-time, not found");
    }        
    
    this.ra = ra;
    ra.traceFiner(className, "toByteArray", "entering method toByteArray for DtpReal");  
    
    // Is the dataItem object null?
    if (dataItem == null) {
      String message = DtpDataUtilities.logNullDataError("DtpReal.toByteArray", 
                                                         this.getField().getFieldName());     
      throw new ResourceException (message, "NUMERIC_VALUE_INCORRECT");
    }
    
    if (bufferTrace || ra.getBufferTrace_boolean()) {

      String fieldInfo = "TRACE BUFFER - data to be converted is: ";
      fieldInfo += DtpDataUtilities.dtpFieldPropertiesToString(field);

      ra.traceBuffer(className, "toByteArray", bufferTrace, fieldInfo +
                     "TRACE BUFFER dump: " + 
		     StringUtil.dumpValue(dataItem));
    }
    
    convertToDtp(buf);      

    ra.traceFiner(className,"toByteArray", 
                  "exiting method toByteArray for DtpReal");

    
  }  

  
  private void convertToDtp(ByteBuffer buf) 
    throws ResourceAdapterInternalException, ResourceException {      
    
    int dataValueType = field.getDTPDataType();
    double dataValue;
    boolean isArray = false;

    ra.traceFinest(className, "convertToDtp", "Entering convertToDtp");

    int count = field.getMaxOccurs();
    if(count > 1 && count == field.getMinOccurs() )
      isArray = true;
              
    // Align the position to a 4 byte boundary
    int position = buf.position();
    // Pads to a 4-byte boundary by moving the position only. For example, position 6 moves to 8,
    // and the skipped bytes keep whatever the buffer already held.
    if ((position % 4) != 0)
      buf.position(position + (4-(position % 4)) );

    
    if (dataItem instanceof Number) {
        dataValue = ((Number)dataItem).doubleValue();
        // DTP_FLOAT is written as a float, anything else as a double
        if (field.getDTPDataType() == DTP_FLOAT)
           buf.putFloat((float)dataValue);
        else
          buf.putDouble(dataValue);
    }

    ra.traceFinest(className, "convertToDtp", "Exiting convertToDtp");

  }    
    
  private void convertToMCP(XatmiByteBuffer buf) throws ResourceException
  {
    ra.traceFinest(className, "convertToMCP", "Entering convertToMCP");
    double dataValueDouble;
    
    // The encoding is chosen by the runtime class of the data item. Other Number types such as
    // Integer are rejected here, even though decoding chooses by javaClassType instead.
    if (dataItem instanceof Double) {
      dataValueDouble = ((Number)dataItem).doubleValue();      
      // putAligned first pads to the 6-byte MCP boundary, measured from the start of the native
      // view.
      buf.putAligned(DtpXatmi.encodeMcpDouble(dataValueDouble));
    } else if (dataItem instanceof Float) {
      float dataValueFloat = ((Number)dataItem).floatValue();   
      buf.putAligned(DtpXatmi.encodeMcpFloat(dataValueFloat));
    } else {
      throw new ResourceAdapterInternalException ("UNABLE_TO_CONVERT");
    }
    ra.traceFinest(className, "convertToMCP", "Exiting convertToMCP");    
  }


  /**
   * Insert the DtpReal object into its Java object based on the FML rules. Only
   * the buffer pointer is moved past the data item that was processed. The
   * mcpConverter parameter is only used for the Native MCP Mode.
   * 
   * @param buf          The ByteBuffer in which to find the encoded bytes
   * @param ra           the object for this resource adapter that contains public methods
   * @param viewType     Type which tells whether ASCIZ or UCS2 is used
   * @param mcpConverter Indicates which encoding/decoding state to use
   * @param warnings     DtpResourceWarning object to collect non-fatal error situations    
   * @param bufferTrace  Variable which may be set by the application to cause a buffer
   *                     trace to occur
   */  
  public void insertToJava(XatmiByteBuffer buf, DtpResourceAdapter ra, String viewType, 
                           DtpCharacterConverter mcpConverter,
                           DtpResourceWarning warnings, boolean bufferTrace)            
                           throws ResourceAdapterInternalException 
  {
  
    if(ra == null){
      throw new ResourceAdapterInternalException("RA is required at run-time, not found");
    }

    this.ra = ra;
    ra.traceFiner(className, "insertToJava", "Entering method insertToJava");
       
    // Conversion failures are logged and then reported to the caller as an exception; the buffer
    // position is wherever the failure left it.
    try {
      if (ra.getEncodingType_int() == 1) {
        convertFromMCP(buf);
      } else {
        convertFromDtp(buf, viewType);
      }      
    } catch (Exception e) {
      ra.logInfo(className, "insertToJava", "Conversion failed");
      ra.logSevere(className, "insertToJava", "GEN_CATCHING_EX", e);
      throw new ResourceAdapterInternalException ("UNABLE_TO_CONVERT");
    }

    //-- This code can not be optimized away since we need to know about the conversion errors
    if ((bufferTrace) || (ra.getBufferTrace_boolean())) {
      String outString = "TRACE BUFFER - data received for: ";
      outString += DtpDataUtilities.dtpFieldPropertiesToString(field);
      outString += StringUtil.dumpValue(" Real value inserted to Java ",realResult);
      ra.traceBuffer(className, "insertToJava", bufferTrace, outString);
    }
  
    ra.traceFiner(className, "insertToJava", "exiting method insertToJava");

  }  


  private void convertFromDtp(XatmiByteBuffer buf, String viewType) 
      throws ResourceAdapterInternalException, ResourceException {      
    
    int dataType = field.getDTPDataType();
    boolean isArray = false;
    
    // Here any maxOccurs above 1 selects the array header; minOccurs is not consulted.
    if (field.getMaxOccurs() > 1)
        isArray = true;

    ra.traceFinest(className, "convertFromDtp", "Entering convertFromDtp");
    
    // The header byte is consumed before it is checked, so on a mismatch the position has already
    // moved past it.
    int header = buf.get() & 0xff;
    
    int encodeHeader = DtpXatmi.getEleEncode(viewType, dataType, isArray);
    
    if (encodeHeader == 0) {
      String message = DtpDataUtilities.logBadElementTypeError(
	    "DtpReal.convertFromDtp",    
	    this.getField().getFieldName(),
	    viewType,
            dataType);
      throw new ResourceAdapterInternalException (message, "BAD_ELEMENT_TYPE");        
    }


    if(header == encodeHeader) { 
       double value = DtpXatmi.getReal(buf);
       // A value of -0.0 is not below 0.0, so it leaves negative false.
       if (value < 0.0) {
          negative = true;
       }
       Number tempNum = new Double(value);
       
       // Converts the decoded double into the Java class chosen by javaClassType.
       realResult = DtpDataUtilities.convertNumber(tempNum, javaClassType); 
       ra.traceFinest(className, "convertFromDtp", "Exiting convertFromDtp");
       return;
    }    
    ra.logInfo(className, "insertToJava", 
                StringUtil.dumpValue(" Header received is invalid ", header));
    ra.traceFiner(className, "insertToJava", "Invalid header received.");
    throw new ResourceAdapterInternalException ("UNABLE_TO_CONVERT");

  }  


  /**
   * Insert the DtpReal object into its Java object based on the Wire rules.  Only
   * the buffer pointer is moved past the inserted data.
   *
   * @param buf           the ByteBuffer in which to find the encoded bytes
   * @param viewType      Type which tells whether ASCIZ or UCS2 is used
   * @param warnings      DtpResourceWarning object to collect non-fatal error situations
   * @param bufferTrace   variable which may be set by the application to cause a buffer 
   *                      trace to occur
   */  
  public void insertToJava(ByteBuffer buf, DtpResourceAdapter ra, String viewType,     
                           DtpResourceWarning warnings, boolean bufferTrace)                   
                           throws ResourceAdapterInternalException 
  {
    if(ra == null){
      throw new ResourceAdapterInternalException("RA is required at run-time, not found");
    }

    this.ra = ra;
    ra.traceFiner(className, "insertToJava", "Entering method insertToJava for DtpReal");
    
    try {
      convertFromDtp(buf, viewType);    
    } catch (Exception e) {
      ra.logInfo(className, "insertToJava", "Conversion failed");
      ra.logSevere(className, "insertToJava", "GEN_CATCHING_EX", e);
      throw new ResourceAdapterInternalException ("UNABLE_TO_CONVERT");
    }
    
    //-- This code can not be optimized away since we need to know about the conversion errors
    if ((bufferTrace) || (ra.getBufferTrace_boolean())) {
      String outString = "TRACE BUFFER - data received for: ";
      outString += DtpDataUtilities.dtpFieldPropertiesToString(field);
      outString += 
	StringUtil.dumpValue(" Real value inserted to Java ", realResult);
      ra.traceBuffer(className, "insertToJava", bufferTrace, outString);
    }

    ra.traceFiner(className, "insertToJava", "exiting method insertToJava for DtpReal");
  }  


  private void convertFromDtp(ByteBuffer buf, String viewType) 
      throws ResourceAdapterInternalException, ResourceException {      
    
    int dataType = field.getDTPDataType();
  
    ra.traceFinest(className, "convertFromDtp", "Entering convertFromDtp for DtpReal");
    
    // Same 4-byte alignment as the wire encoder, so reads start where writes started.
    int position = buf.position();
      
    // Align the position to a 4 byte boundary
    if ((position % 4) != 0) 
      buf.position(position + (4-(position % 4)) );

    
    double value;
    
    // DTP_FLOAT is read as a float, DTP_DOUBLE as a double
    if (dataType == DTP_FLOAT) {
      value = buf.getFloat();
    } else if (dataType == DTP_DOUBLE) {
      value = buf.getDouble();
    } else {
      // Thrown after alignment, so the position has already moved, but no value bytes have been
      // read.
      throw new ResourceAdapterInternalException ("UNABLE_TO_CONVERT");
    }

      if (value < 0.0) {
          negative = true;
       }
       Number tempNum = new Double(value);
       
       realResult = DtpDataUtilities.convertNumber(tempNum, javaClassType); 
       ra.traceFinest(className, "convertFromDtp", "Exiting convertFromDtp for DtpReal");
  }
  

  private void convertFromMCP(XatmiByteBuffer buf) 
      throws ResourceAdapterInternalException, ResourceException {      
     
    ra.traceFinest(className, "convertFromMCP", "Entering convertFromMCP");
    Number tempNum;

    // JAVA_DOUBLE is decoded as a double, JAVA_FLOAT as a float
    switch (javaClassType) {      
      
      case JAVA_DOUBLE:      
        tempNum = new Double(DtpXatmi.decodeMcpDouble(buf));
        break;
      case JAVA_FLOAT:
        tempNum = new Float(DtpXatmi.decodeMcpFloat(buf));
        break;
      default:
         throw new ResourceAdapterInternalException ("UNABLE_TO_CONVERT");
     }
     
     // The result is converted again by javaClassType, even though the decoder above already
     // picked Double or Float from it.
     realResult = DtpDataUtilities.convertNumber(tempNum, javaClassType);
     
     ra.traceFinest(className, "convertFromMCP", "Exiting convertFromMCP");    
     return;
  }   
  
  /**
   * Accessor method for the object representation of the data contained within
   * the data item object.
   */
  public Object getObjectValue() {
    // Returns the decoded result, not the item given to the constructor or to setObjectValue.
    return realResult;
  }        

  
  /**
   * Since a single data item can support multiple classes (as opposed to one class
   * for a single Field) we should also support an <code>setObjectValue()</code> method.
   * @param value the new Java object representing this objects data.
   */
  public void setObjectValue(Object value) {    
     // Changes only the input for the next encode; getObjectValue still returns the last decoded
     // result.
     dataItem = value;
  }
      

  /**
   * Method used to get a reference to the <code>DtpField</code> associated with this
   * data item.
   *
   * @return field the <code>DtpField</code> associated with this data item.
   */
  public DtpField getField() {
    return field;
  }
    
  
  /**
   * The class-type tag given to the constructor, or the last value set through
   * setDataItemClassType.
   */
  protected int getDataItemClassType() {
    return dataItemType;
  }
  
  protected void setDataItemClassType(int dataItemClassType) {
    this.dataItemType = dataItemClassType;
  }    
  
}
