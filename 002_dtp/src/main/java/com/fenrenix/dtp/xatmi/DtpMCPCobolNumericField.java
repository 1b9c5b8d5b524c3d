package com.fenrenix.dtp.xatmi;

import javax.resource.NotSupportedException;

/**
* 
* This class defines an MCP Cobol numeric field within a DtpMessage.
**/
public final class DtpMCPCobolNumericField extends DtpField implements DtpDataConstants {

  /*
   * This constant is used to set the value of the fieldType variable
   * within the constructors.
   */
	protected static final int TYPE = MCP_NUMERIC_FIELD;

  // Instance variables to hold values.
  private boolean signed;
  private boolean signLeading;
  private boolean signSeparate;
  private int digitsRight;
  private int digitsLeft;
  private boolean blankWhenZero;
  private boolean impliedDecimalPoint;

  /**
   * 1 for leading and 2 for trailing, kept in step with signLeading by both setters. It stays 0
   * until one of them runs.
   */
  private int signPosition;
  /**
   * Always 0, 1 or 2, as setErrorHandling enforces. It defaults to 0.
   */
  private int errorHandling;

  //    == DtpMCPCobolNumericField()
  /**
  * Simple constructor 
  * @param fieldPosition position of the field within the 
  * message
  **/
  public DtpMCPCobolNumericField(int fieldPosition) {
  		super(fieldPosition, TYPE);
  }

  //    == DtpMCPCobolNumericField()
  /**
  * Simple constructor
  **/
  public DtpMCPCobolNumericField() {
  		this(0);
  }

  //    == DtpMCPCobolNumericField()
  /**
  * Simple constructor 
  * @param fieldPosition position of the field within the 
  * message
  * @param occurences the number of times the array field 
  * occurs.  This value is used as both the minOccurs and 
  * maxOccurs
  **/
  public DtpMCPCobolNumericField(int fieldPosition, int occurences) {
    super(fieldPosition, TYPE, occurences, occurences);
  }

  //    == DtpMCPCobolNumericField()
  /**
  * Simple constructor 
  * @param fieldPosition position of the field within the
  * message
  * @param minOccurs minimum number of times this array field
  * occurs
  * @param maxOccurs maximum number of times this array field
  * occurs
  **/
  public DtpMCPCobolNumericField(int fieldPosition, int minOccurs, int maxOccurs) {
      super(fieldPosition, TYPE, minOccurs, maxOccurs);
  }

  //    == setDigitsRight()
  /**
  * Sets the number of digits to the right of the decimal
  * point.  Note that this
    value affects the total precision of the field.

  * @param digitsRight number of digits to the right of the
  * decimal point
  * @see setDigitsLeft(int digitsLeft)
  **/
  public void setDigitsRight(int digitsRight) {
  		this.digitsRight = digitsRight;
  }

  //    == getDigitsRight()
  /**
  * Returns the number of digits to the right of
  * the decimal point
  * @return      number of digits to the right of the decimal
  * point
  **/
  public int getDigitsRight() {
  		return digitsRight;
  }

  //    == setDigitsLeft()
  /**
  * Sets the number of digits to the left of the decimal
  * point.  Note that this
    value affects the total precision of the field.

  * @param digitsLeft number of digits to the left of the
  * decimal point
  * @see setDigitsRight(int digitsRight)
  **/
  public void setDigitsLeft(int digitsLeft) {
  		this.digitsLeft = digitsLeft;
  }

  //    == getDigitsLeft()
  /**
  * Returns the number of digits to the left of
  * the decimal point
  * @return      number of digits to the left of the decimal
  * point
  **/
  public int getDigitsLeft() {
  		return digitsLeft;
  }
  //    == getPrecision()
  /**
  * Returns the digits on both sides of the decimal point,
  * plus one for the sign if the number is signed.
  **/
  @Override
  protected int getPrecision () 
  {
    // Counts a sign byte but not an explicit point byte. The converters add 1 for the point and
    // drop 1 when the sign is combined. Example: digitsLeft 5, digitsRight 2, signed gives 8.
    return digitsLeft + digitsRight + (signed ? 1 : 0);
  }

  //    == isSigned()
  /**
  * Returns true if the number is signed.
  **/
  protected boolean isSigned() {
    return signed;
  }

  /**
   * Does not touch signLeading or signSeparate. The converters read those only when signed is
   * true.
   */
  public void setSigned(boolean signed) {
		this.signed = signed;
  }

  public boolean getSigned() {
		return signed;
  }


  //    == isSignLeading()
  /**
  * Returns true if the the number has a leading sign.
  * @return   true if the sign, if specified, is a leading sign
  **/
  protected boolean isSignLeading() {
    return signLeading;
  }

  //    == isSignSeparate()
  /**
  * Returns true if the the number has a separate sign.
  **/
  protected boolean isSignSeparate()
  {
    return signSeparate;
  }

  //    == setSignLeading()
  /**
  * Sets whether the sign is leading or trailing and updates the
  * sign position to match.
  *
  * @param          signLeading true for a leading sign, false for a
  * trailing sign.
  * @see            setSignPosition(int signPosition)
  **/
  public void setSignLeading(boolean signLeading) {
		this.signLeading = signLeading;
		// Keeps signPosition consistent with signLeading: 1 for leading, 2 for trailing.
		signPosition = signLeading ? 1 : 2;

  }



  //    == getSignLeading()
  /**
  * Returns true if the sign is a leading sign.
  *
  * @return   true if the sign is leading, false if it is trailing.
  * @see            setSignLeading(boolean signLeading)
  **/
  public boolean getSignLeading() {
  		return signLeading;
  }

  public void setSignSeparate(boolean signSeparate)
  {
    this.signSeparate = signSeparate;
  }

  public boolean getSignSeparate()
  {
    return signSeparate;
  }



  //    == setSignPosition()
  /**
  * This method is used to set the position of a sign associated with the
  * numeric field.  The sign position can be set to one of the following
  * values: <code>DtpMsgConstants.SIGN_LEADING</code> or
  * <code>DtpMsgConstants.SIGN_TRAILING</code>.
  *
  * @param		signPosition the position to place the sign relative
  * to the numeric field.  Must be set to one of the following values: 
  * <code>DtpMsgConstants.SIGN_LEADING</code> or 
  * <code>DtpMsgConstants.SIGN_TRAILING</code>.
  * @throws		IllegalArgumentException thrown if the signPosition 
  * variable passed in is not one of the two sign position variables
  * defined in <code>DtpMsgConstants</code>.
  * @see		setSignLeading(boolean signLeading)
  **/
  public void setSignPosition(int signPosition) throws IllegalArgumentException {
		// Only 1 and 2 are accepted. Any other value throws and leaves both fields unchanged.
		if (signPosition == SIGN_LEADING || signPosition == SIGN_TRAILING) {
  				this.signLeading = (signPosition == SIGN_LEADING);
  				this.signPosition = signPosition;
		} else {
  		throw new IllegalArgumentException("Sign position must be set to " + "DtpMsgConstants.SIGN_LEADING" + " or " + "DtpMsgConstants.SIGN_TRAILING");
		}
  }

  //    == getSignPosition()
  /**
  * This method is used to return the position of a sign associated with the
  * numeric field. The position can be set to one of the following
  * values: <code>DtpMsgConstants.SIGN_LEADING</code> or
  * <code>DtpMsgConstants.SIGN_TRAILING</code>.  For
  * a non-signed NumericField, it will return 0.
  *
  * @return   position of the sign associated with the field. Will be set to
  * either <code>DtpMsgConstants.SIGN_LEADING</code> or
  * <code>DtpMsgConstants.SIGN_TRAILING</code>.
  * @see		setSignLeading(boolean signLeading)
  **/
  public int getSignPosition() {
      // An unsigned field reports 0 whatever position was stored.
      return signed ? signPosition : 0;
    }


  //    == setDTPDataType()
  /**
  * The <code>setDTPDataType</code> sets the data type in the
  * DTPTypeHolder.  It disallows all types other than the
  * types for the DtpMCPCobolNumericField.
  **/
  @Override
  public void setDTPDataType(int DTPDataType) throws NotSupportedException {
		// Only data types 10 to 14 are accepted. Any other value throws and leaves DTPDataType
		// unchanged.
		switch (DTPDataType) {
    case DTP_MCPCOBOL_DECIMAL:
    case DTP_MCPCOBOL_PACKED_DECIMAL:
    case DTP_MCPCOBOL_SINGLE:
    case DTP_MCPCOBOL_DOUBLE:
    case DTP_MCPCOBOL_BINARY:
  				this.DTPDataType = DTPDataType;
  				break;
    default:
  			throw new NotSupportedException("DtpDataType " + DtpDataUtilities.dtpDataTypeToString(DTPDataType) + " not supported for " + "DtpMCPCobolNumericField");
		}
  }


  //    == getImpliedDecimalPoint()
  /**
  * This method returns true if decimal point should be implied
  * @return      true if decimal point should be implied
  **/
  public boolean getImpliedDecimalPoint() {
  		return impliedDecimalPoint;
  }

  //    == setImpliedDecimalPoint()
  /**
  * This method is used to set if decimal point should be implied
  * @param		impliedDecimalPoint - decimal point implied boolean value
  **/
  public void setImpliedDecimalPoint(boolean impliedDecimalPoint) {
  		this.impliedDecimalPoint = impliedDecimalPoint;
  }

  //    == isImpliedDecimalPoint()
  /**
  * This method returns true if decimal point should be implied
  * @return      true if decimal point should be implied
  **/
  protected boolean isImpliedDecimalPoint() {
  		return impliedDecimalPoint;
  }

  //    == isBlankWhenZero()
  /**
  * This method returns true if blank when zero is set for this field,
  * if it is not, it returns false.
  * @return		returns boolean value of blank when zero
  **/
  public boolean isBlankWhenZero() {
  		return blankWhenZero;  
  }

  //    == setBlankWhenZero()
  /**
  * Sets the blank when zero value for this field.
  * @param		blankWhenZero - boolean value of blank when zero
  **/
  public void setBlankWhenZero(boolean blankWhenZero) {
  		this.blankWhenZero = blankWhenZero;
  }

  //    == getBlankWhenZero()
  /**
  * This method returns true if blank when zero is set for this field,
  * if it is not, it returns false.
  * @return		returns boolean value of blank when zero
  **/
  public boolean getBlankWhenZero() {
    return blankWhenZero;
  }

  //    == setErrorHandling()
  /**
  * This method is used to set the error handling value for this
  * field.
  * @param		errorHandling - the int-based error handling value.
  * See the DtpMsgConstants interface for these values.
  * @throws		IllegalArgumentException thrown if the errorHandling
  * variable passed in is not one of the error handling variables
  * defined in <code>DtpMsgConstants</code>.
  **/
  public void setErrorHandling(int errorHandling) throws IllegalArgumentException {
  		// Any value but 0, 1 or 2 throws and leaves the stored value unchanged.
  		switch (errorHandling) {
  				case DTP_ERROR:
  				case DTP_TRUNCATE:
  				case DTP_ROUND:
  						this.errorHandling = errorHandling;
  						break;
  				default:
  						throw new IllegalArgumentException("Invalid error handling value: " + errorHandling);
  		}
  }
  //    == getErrorHandling()
  /**
  * This method is used to return the error handling value of a
  * field.
  * @return   the error handling value
  * @see		DtpMsgConstants
  **/
  public int getErrorHandling() {
  		return errorHandling;
  }

  /**
   * Compares type, position, digit layout, sign flags, occurs and the inherited data type and
   * class. signPosition is left out because it follows signLeading. errorHandling is left out too,
   * so fields that differ only there compare equal.
   */
  @Override
  protected boolean equals(DtpField field)
  {
     // Check field type.
     if(field.getFieldType() != TYPE)
     		return false;

     if(super.getFieldPosition() != field.getFieldPosition())
     		return false;

     DtpMCPCobolNumericField NumericField = (DtpMCPCobolNumericField) field;

     // Check class fields
     if(this.digitsRight != NumericField.getDigitsRight())
     		return false;
  		if(this.digitsLeft != NumericField.getDigitsLeft())
     		return false;

  		if(this.impliedDecimalPoint != NumericField.getImpliedDecimalPoint())
     		return false;

  		if(this.signed != NumericField.getSigned())
     		return false;

  		if(this.blankWhenZero != NumericField.getBlankWhenZero())
     		return false;

  		if(this.signLeading != NumericField.getSignLeading())
     		return false;

      if (this.signSeparate != NumericField.getSignSeparate())
     		return false;


     // check inherited class fields.
     if(super.getMaxOccurs() != NumericField.getMaxOccurs())
     		return false;
     if(super.getMinOccurs() != NumericField.getMinOccurs())
     		return false;

  		// If reading the data type or the Java class throws, the fields count as not equal.
  		try
  		{
	  		if(this.DTPDataType != NumericField.getDTPDataType())
	     		return false;
	     	if(super.getJavaClass() != NumericField.getJavaClass())
	     		return false;
  		}
  		catch(Exception nse)
  		{
  				return false;
  		    }

     return true;
   }
     
	/**
	 * This method creates a Clone of ths DtpMCPCobolNumericField
	 * @return New DtpField
	 */
  @Override
  public Object clone() throws CloneNotSupportedException {
		// Every field here is a primitive, so these copies leave the clone with no state shared
		// with the original.
		DtpMCPCobolNumericField newField = (DtpMCPCobolNumericField) super.clone();
		newField.signed = signed; 
		newField.signLeading = signLeading; 
		newField.signSeparate = signSeparate; 
		newField.digitsRight = digitsRight; 
		newField.digitsLeft = digitsLeft;
		newField.blankWhenZero = blankWhenZero; 
		newField.impliedDecimalPoint = impliedDecimalPoint;
		newField.signPosition = signPosition; 
		newField.errorHandling = errorHandling;
		return newField;
  }

  /**
	 * This method creates a deep clone of ths DtpMCPCobolNumericField
	 * @return New DtpField
	 */
  @Override
  public DtpField deepClone() throws CloneNotSupportedException {
  		// nothing contained in DtpMCPCobolNumeric object should
  		//    be needed to be deep cloned, just a simple clone will suffice.
  		return (DtpField) this.clone();
  }
}
