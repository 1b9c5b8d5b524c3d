package com.fenrenix.dtp.xatmi;

import com.fenrenix.dtp.connector.DtpRecord;
import com.fenrenix.dtp.connector.DtpResourceAdapter;
import com.fenrenix.dtp.connector.DtpResourceWarning;

import java.nio.ByteBuffer;

import javax.resource.ResourceException;
import javax.resource.spi.ResourceAdapterInternalException;

/**
 * The <code>DtpRecHandler</code> Data Item.  This data item is used to
 * encode all <code>DtpRecord</code> data.
 */
public final class DtpRecHandler extends DtpData implements DtpDataConstants
{      
  /**
   * Passed to DtpData as the handler type for record items.
   */
  private static final int dataHandlerType = RECORD_HANDLER;        
  private final static String className = "DtpRecHandler";
  private DtpRecord recordItem;
  private DtpRecordField field;

 /**
  * Constructor for <code>DtpRecHandler</code>.
  */
  DtpRecHandler(DtpRecordField field, DtpRecord recordItem) {
    super(dataHandlerType);
    this.field = field;
    this.recordItem = recordItem;
    
  }
  
  
  /**
   * Convert the DtpRecHandler object into its byte array encoding (this
   * actually calls the <code>toByteArray</code> method for the
   * record object).
   */
  public void toByteArray(XatmiByteBuffer buf, DtpResourceAdapter ra, String viewType, 
                          DtpCharacterConverter mcpConverter,
                          DtpResourceWarning warnings, boolean bufferTrace) 
                             throws ResourceException, ResourceAdapterInternalException {  
    // All work is delegated, including the resource adapter check. recordItem must be non-null,
    // since it is not checked here.
    recordItem.toByteArray(buf, ra, viewType, mcpConverter, warnings, bufferTrace);
  }
  

  /** 
   * Wire format encoding of a record; only checks the resource adapter and
   * traces, nothing is written to the buffer.
   */
  public void toByteArray(ByteBuffer buf, DtpResourceAdapter ra, 
			  DtpResourceWarning warnings, boolean bufferTrace)
                             throws ResourceException {                             
    // In wire format a record contributes no bytes. Only the adapter check and trace happen, and
    // the buffer position is unchanged.
    if(ra == null){
      throw new ResourceAdapterInternalException("RA is required at run-time, not found");
    }        
    
    this.ra = ra;
    ra.traceFiner(className, "toByteArray", "entering method toByteArray for RecHandler");      
  }
  
  
  /**
   * Insert the DtpRecHandler object into its Java representation (this
   * actually calls the <code>insertToJava</code> method for the
   * record object).
   */
  public void insertToJava(XatmiByteBuffer buf, DtpResourceAdapter ra, String viewType, 
                           DtpCharacterConverter mcpConverter,
                           DtpResourceWarning warnings, boolean bufferTrace) 
                           throws ResourceException {        
    recordItem.insertToJava(buf, ra, viewType, mcpConverter, warnings, bufferTrace);
  }

  
  /**
   * Wire format decoding of a record; does nothing.
   */
  public void insertToJava(ByteBuffer buf, DtpResourceAdapter ra, String viewType,     
                           DtpResourceWarning warnings, boolean bufferTrace)               
                           throws ResourceAdapterInternalException {
  } 
  
  /**
   * Accessor method for the object representation of the data contained within
   * the data item object.
   */
  public Object getObjectValue() {    
    return recordItem;
  }
  
  
  /**
   * Since a single data item can support multiple classes (as opposed to one class
   * for a single Field) we should also support an <code>setObjectValue()</code> method.
   * The underlying implementation may only support one java class type.
   */
  public void setObjectValue(Object value) {
    // A value that is not a DtpRecord throws ClassCastException. Null is accepted and fails later,
    // on the next encode or decode.
    recordItem = (DtpRecord)value;
  }
  
  
  /**
   * Method used to get a reference to the <code>DtpField</code> associated with this
   * data item.
   *
   * @return recField the <code>DtpField</code> associated with this data item.
   */
  public DtpField getField() {
    return field;
  }
  
  
  protected int getDataItemClassType() {
    // Always 0; the setter below ignores its argument.
    return 0;   
  }
  
  protected void setDataItemClassType(int dataItemClassType) {
  }        
}
