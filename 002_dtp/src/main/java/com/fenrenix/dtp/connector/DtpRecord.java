package com.fenrenix.dtp.connector;

import com.fenrenix.dtp.xatmi.DtpData;
import com.fenrenix.dtp.xatmi.DtpXatmi;

import javax.resource.ResourceException;
import javax.resource.cci.Record;

/**
 * Abstract base for connector records. It holds the record name, view type and view subtype, and
 * the occurrence bounds. It passes dataHandlerType to DtpData, and subclasses supply the lengths,
 * element access and clearing.
 */
public abstract class DtpRecord extends DtpData implements Record {
    private static final int dataHandlerType = RECORD_HANDLER;

    /**
     * Contains the class name for use in tracing.
     */
    private static final String className = "DtpRecord";

    /**
     * The name of this Record.
     */
    private String recordName;

    /**
     * The view sub type discriminator.  For Type X_COMMON, X_C_TYPE and VIEW32
     * this value will hold the first 16 characters of the record name unless
     * explicitly set otherwise.  If the value is set to other than the first
     * sixteen characters of the record name this would be illegal and could
     * cause undesirable results.
     */
    private String viewSubType = null;

    /**
     * Short description of this Record
     */
    private String  recordShortDescription;


    /**
     * Type of this Record
     */
    private String viewType;


    /**
     * The factory used to create this Record
     */
    transient private DtpRecordFactory rf;

    /**
     * Maximum number of bytes contained in either transfer buffer used by
     * the connector when sending a record.
     */
    protected static final int MAX_BUFFER_SIZE = 1024;

    /**
     * Maximum number of occurrences of this Array.
     */
    protected int maxOccurrences;

    /**
     * Minimum number of occurrences of this Array.
     */
     protected int minOccurrences;

     /**
      * True if the array is a varying array, otherwise false.
      */
     protected boolean varyingArray;

    /**
     * Constructs a Record with the given name.
     *
     * @param recordName The record name
     */
    DtpRecord(String recordName) {
        // The default bounds of 1 and 1 give a single, non-varying occurrence. The view type falls
        // back to X_C_TYPE, so a view subtype is derived from the name.
        this(recordName, 1, 1);
    }

    /**
     * Overloaded constructor, of the same name, that accepts a viewType String.
     *
     * @param recordName The record name
     * @param viewType The record view type
     */
    DtpRecord(String recordName, String viewType) throws ResourceException {
        // Same default bounds of 1 and 1, but the view type is validated and may throw a
        // ResourceException.
        this(recordName, 1, 1, viewType);
    }

    /**
     * Overloaded constructor, of the same name, that accepts the minimum and
     * maximum number of occurrences of this Array.
     *
     * @param recordName The record name
     * @param minOccurrences Minimum number of occurrences of this array
     * @param maxOccurrences Maximum number of occurrences of this array
     */
    DtpRecord(String recordName, int minOccurrences, int maxOccurrences) {
        // Zero is accepted for either bound. A negative lower bound, a negative upper bound, and a
        // lower bound above the upper one each throw an unchecked exception, checked in that
        // order.
        super(dataHandlerType);
        if (minOccurrences < 0) {
            throw new NegativeArraySizeException("Illegal Lower Bounds Value: " + minOccurrences);
        }
        if (maxOccurrences < 0) {
            throw new ArrayIndexOutOfBoundsException("Illegal Upper Bounds Value: " + maxOccurrences);
        }
        if (minOccurrences > maxOccurrences) {
            throw new ArrayIndexOutOfBoundsException("Illegal Lower Bounds Value: " +
                "Lower bounds [" + minOccurrences + "] > Upper bounds [" + maxOccurrences + "]");
        }
        this.minOccurrences = minOccurrences;
        this.maxOccurrences = maxOccurrences;

        // Determine if this is a varying array.
        this.varyingArray = (minOccurrences != maxOccurrences ? true : false);

        // Default view type is X_C_TYPE
        viewType = "X_C_TYPE";

        // The view type must be set before the name, because setRecordName derives the subtype
        // only for X_COMMON, X_C_TYPE or VIEW32.
        setRecordName(recordName);
    }

    /**
     * Overloaded constructor, of the same name, that accepts a viewType String,
     * and the minimum and maximum number of occurrences of this Array.
     *
     * @param recordName The record name
     * @param minOccurrences Minimum number of occurrences of this array
     * @param maxOccurrences Maximum number of occurrences of this array
     * @param viewType The record view type
     */
    DtpRecord(String recordName, int minOccurrences, int maxOccurrences, String viewType)
        throws ResourceException {
        super(dataHandlerType);
        if (minOccurrences < 0) {
            throw new NegativeArraySizeException("Illegal Lower Bounds Value: " + minOccurrences);
        }
        if (maxOccurrences < 0) {
            throw new ArrayIndexOutOfBoundsException("Illegal Upper Bounds Value: " + maxOccurrences);
        }
        if (minOccurrences > maxOccurrences) {
            throw new ArrayIndexOutOfBoundsException("Illegal Lower Bounds Value: " +
                "Lower bounds [" + minOccurrences + "] > Upper bounds [" + maxOccurrences + "]");
        }
        this.minOccurrences = minOccurrences;
        this.maxOccurrences = maxOccurrences;

        // Determine if this is a varying array.
        this.varyingArray = (minOccurrences != maxOccurrences ? true : false);
        // The order matters: an invalid or null view type throws before any name is stored. For
        // X_OCTET, STRING, XML or CARRAY the subtype stays null.
        setViewType(viewType);
        setRecordName(recordName);
    }


    /**
     * Returns the record name associated with this record
     *
     * @return The record name
     */
    public String getRecordName() {
        return recordName;
    }

    /**
     * Sets this Record name to the specified string.
     *
     * @param recordName The new record name
     */
    public void setRecordName(String recordName) {
        // The subtype is derived only while it is still null, so renaming a record later leaves
        // the earlier subtype in place. With one of the three view types, a null name throws
        // NullPointerException at length(), which is not caught here.
        this.recordName = recordName;

        // Automatically set the view subtype to the first 16 characters of the
        // record name, if no value was set previously, and the view type is
        // X_COMMON, X_C_TYPE or VIEW32
        if (viewSubType == null &&
           ("X_COMMON".equals(viewType) ||
            "X_C_TYPE".equals(viewType) ||
            "VIEW32".equals(viewType))) {

            try {
              // For example, a 20-character name keeps only its first 16 characters as the
              // subtype, while a 10-character name is used whole.
              if (recordName.length() > 16) {
                   String truncatedName = recordName.substring(0,16);
                   setViewSubType(truncatedName);
              }
              else {
                   setViewSubType(recordName);
              }
           }
           catch (ResourceException re) {
              // A name that DtpXatmi.validateString rejects leaves the subtype null instead of
              // failing the rename. The next setRecordName call will try again.
              viewSubType = null;
           }
        }

    }

    /**
     * Returns the view sub type discriminator.  For Type X_COMMON, X_C_TYPE and
     * VIEW32 this value will typically hold the first 16 characters of the
     * record name unless explicitly set otherwise.
     *
     * @return The view sub type discriminator.
     */
    public String getViewSubType() {
        return viewSubType;
    }

    /**
     * Sets the view sub type discriminator.  On Type X_COMMON and X_C_TYPE
     * this value will typically hold the first 16 characters of the record name
     * unless explicitly set otherwise.  If the value is set to other than the
     * first sixteen characters of the record name this would be illegal and
     * could cause undesirable results.  The maximum length for a
     * view subtype is 16 characters.
     *
     * @param viewSubType - The view sub type discriminator. The maximum
     * length is 16 characters.
     */
    public void setViewSubType(String viewSubType) throws ResourceException {

        // The subtype is limited to 16 characters. A rejected value throws and leaves the previous
        // subtype unchanged.
        if (DtpXatmi.validateString(viewSubType,16)) {
            this.viewSubType = viewSubType;
            }
        else {
            throw new ResourceException(
               "Invalid Record SubType, characters must be alphanumeric or '_' " +
                 viewSubType);
        }
    }

    /**
     * Returns the view type discriminator associated with this record.
     *
     * @return The view type discriminator
     */
    public String getViewType () {
           return viewType;
    }

    /**
     * Sets this Record's view type to the specified string.
     *
     * @param viewType The new record type
     */
    public void setViewType(String viewType) throws ResourceException {
        // The match is case-insensitive and the value is stored in upper case. A null value throws
        // NullPointerException, and an invalid value leaves the current view type as it was.
        // Changing the view type does not re-derive the subtype.
        viewType = viewType.toUpperCase();
        if (!viewType.equals("X_C_TYPE")  &&
            !viewType.equals("X_COMMON")  &&
            !viewType.equals("X_OCTET")   &&
            !viewType.equals("STRING")    &&
            !viewType.equals("VIEW32")    &&
            !viewType.equals("XML")       &&
            !viewType.equals("CARRAY") )
        {
            throw new ResourceException("Invalid Record Type: " + viewType);
        }
        this.viewType = viewType;
    }

    /**
     * Returns a short description of this Record.
     *
     * @return The record's short description.
     */
    public String getRecordShortDescription() {
        return recordShortDescription;
    }

    /**
     * Sets this Record's short description to the specified string.
     *
     * @param recordShortDescription The new record description
     */
    public void setRecordShortDescription(String recordShortDescription) {
        this.recordShortDescription = recordShortDescription;
    }

    /**
     * Compare two Records for equality.
     *
     * @param obj Object to be compared with this Record
     * @return True if the Records are equivalent, otherwise false
     */
    @Override
    public boolean equals (Object obj) {
        // Equality is whatever DtpData defines. Name, description, view type and bounds declared
        // here are not compared in this method.
        return super.equals(obj);
    }

    /**
     * Returns a hash code value for the Record.
     *
     * @return A hash code value for this Record.
     */
    @Override
    public int hashCode() {
        // This delegates to DtpData, matching equals.
        return super.hashCode();
    }

    /**
     * Returns a clone of this Record.
     *
     * @return The clone.
     * @exception CloneNotSupportedException if the object's class
     * does not support the <code>Cloneable</code> interface.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
      return super.clone();
    }


    /**
     * Sets the RecordFactory used by this DtpRecord.  This method should
     * be called when creating an instance of this DtpRecord.
     *
     * @param rf The RecordFactory which created this DtpRecord
     */
     protected void setRecordFactory(DtpRecordFactory rf) throws ResourceException, NullPointerException {
        // A null factory is rejected with NullPointerException. Because rf is transient, it is
        // null again after deserialization.
        if (rf == null) {
           throw new NullPointerException(
                 "RecordFactory is null");
        }
        this.rf = rf;
    }


    /**
     * Clears the record name and description that are associated with this
     * Record.
     */
    protected void clearRecordProperties() {
        // The view type and subtype are left untouched. Since the subtype is still set, a later
        // setRecordName will not derive a new one.
        recordName = null;
        recordShortDescription = null;
    }

    /**
     * Resets the contents of the Record.
     */
    protected abstract void clearAll();

    /**
     * Returns the length of the Record when in XATMI format.
     *
     * @return The Record length.
     */
    public abstract int getXatmiLen();

    /**
     * Returns the length of the Record when in tp format.
     *
     * @return The Record length.
     */
    public abstract int getTpLen();


    // Utility Methods --------------------------------------------------------

    /**
     * Set the max occurences
     *
     * @param occurrences  The maximum number of array occurrences
     */
    protected void setMaxOccurrences(int occurrences) {
      // Unlike the constructors, this setter checks no range and does not recompute varyingArray.
      maxOccurrences = occurrences;
    }

    /**
     * Returns the maximum number of occurrences that can occur within this Array.
     *
     * @return the Array's upper bounds.
     */
    public int getMaxOccurrences() {
      return maxOccurrences;
    }

    /**
     * Set the min occurences
     *
     * @param occurrences  The minimum number of array occurrences
     */
    protected void setMinOccurrences(int occurrences) {
      // Unlike the constructors, this setter checks no range and does not recompute varyingArray.
      minOccurrences = occurrences;
    }

    /**
     * Returns the minimum number of occurrences that can occur within this Array.
     *
     * @return the Array's lower bounds.
     */
    public int getMinOccurrences() {
      return minOccurrences;
    }

    /**
     * Returns true if the array is a varying array, otherwise false.
     *
     * @return true if the array is a varying array, otherwise false.
     */
    @Override
    public boolean isVaryingArray() {
      return varyingArray;
    }


   /**
    * Sets field/array element value.
    *
    * @param idx     numeric index of field/array element
    * @param elemId  id of field/array element
    * @param value   the field/array element value.
    * @return the previous value in the field/array element.
    */
    public abstract Object put(int idx, Object elemId , Object value);

   /**
    * Gets field/array element value.
    *
    * @param idx     numeric index of field/array element
    * @param elemId  id of field/array element
    * @return the value stored in the field/array element.
    */
    public abstract Object get(int idx, Object elemId);



   /**
    * Sets array element value from its string representation. This is a
    * convenience method used for supporting the DtpGenericArray array construct.
    *
    * @param num field element numeric value.
    */
    public abstract void setGenericFieldValue(String num);


   /**
    * Gets array element value. This is a
    * method used for supporting the DtpGenericArray array construct for strings.
    *
    * @return String representation of field element value.
    */
    public abstract String getGenericFieldValue();


}
