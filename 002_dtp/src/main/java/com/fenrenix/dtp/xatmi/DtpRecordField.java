package com.fenrenix.dtp.xatmi;

import javax.resource.NotSupportedException;

/**
 * The Field Description class for a <code>DtpRecord</code>. This class describes
 * data model and implements the interfaces for field descriptions.
 */
public final class DtpRecordField extends DtpField {
        
  /**
   * Passed to DtpField as the field type and compared first in equals.
   */
  protected static final int TYPE = RECORD_FIELD; 
  
  //-- Constructor taking an explicit field position.
  
  public DtpRecordField(int fieldPosition) {
    super(fieldPosition,TYPE);
  }
  
  //-- Empty constructor, used with the default field position.
  
  public DtpRecordField() {
    this(0);            //uses 0 as the default field position
  }
      
  /** Set the Java class of the field (not supported) */
  public void setJavaClass(Class javaClass) throws NotSupportedException {        
    throw new NotSupportedException("Unsupported operation");
  }
  
  /** Get the Java class associated with this field (not supported) */
  public Class getJavaClass() throws NotSupportedException {
    throw new NotSupportedException("Unsupported operation");
  }
  
  /**
   * Set the underlying numeric type for formatted machines (not supported)
   */
  public void setDTPDataType(int DTPDataType) throws NotSupportedException {
    throw new NotSupportedException("Unsupported operation");
  }
  
  /**
   * Get the underlying numeric type for formatted machines (not supported)
   */
  public int getDTPDataType() throws NotSupportedException {
    throw new NotSupportedException("Unsupported operation");
  }
  
  protected boolean equals(DtpField field) {
    // The type is checked before the cast below, so fields of any other type return false without
    // being cast.
    if (field.getFieldType() != this.TYPE)
      return false;
    
    if (super.getFieldPosition() != field.getFieldPosition())
      return false;
    
    DtpRecordField recField = (DtpRecordField)field;
    
    if (super.getMaxOccurs() != recField.getMaxOccurs())
      return false;
    
    if (super.getMinOccurs() != recField.getMinOccurs())
      return false;
    
    // This class's getJavaClass always throws NotSupportedException: record fields have no Java
    // class of their own, so the checks above decide.
    try {
      if (super.getJavaClass() != recField.getJavaClass())
        return false;
        
    } catch (NotSupportedException e) {
    }
    
    return true;
  }
  
  /**
   * The same instance is shared, so changes made through the returned field also affect this one.
   */
  protected DtpField deepClone() {
 
    /** Does not attempt to make a deep clone for RecordField objects; just returns 'this' */
    return this;
    
  }
}
