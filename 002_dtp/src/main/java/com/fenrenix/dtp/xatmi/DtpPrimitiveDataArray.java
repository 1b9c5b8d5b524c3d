package com.fenrenix.dtp.xatmi;

import com.fenrenix.dtp.connector.DtpResourceAdapter;
import com.fenrenix.dtp.connector.DtpResourceWarning;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;

import javax.resource.ResourceException;
import javax.resource.spi.ResourceAdapterInternalException;

/**
 * This class represents a group of DTP Primitive Data objects, each with their
 * own value and data type information. This class inherits from the
 * DtpData class and is used for transferring primitive data arrays.
 */

public final class DtpPrimitiveDataArray extends DtpData implements
                                                        DtpDataConstants {

   /**
    * The primitive array type.
    */
   private static final int dataHandlerType = PRIMITIVE_ARRAY_HANDLER;

   /**
    * the name of the class being traced
    */
   private static final String className = "DtpPrimitiveDataArray";

   /**
    * the primitive type of the array
    */
   private int arrayType;

   /**
    * the class type of the array
    */
   private Class arrayClassType;

   /**
    * data items
    */
   private boolean[] booleanArray;
   /**
    * Typed views of dataItems. The constructor binds at most one of them, the one selected by
    * arrayType 14..21. Decoded values are written through it into the caller's own array.
    */
   private byte[] byteArray;
   private char[] charArray;
   private double[] doubleArray;
   private float[] floatArray;
   private int[] intArray;
   private long[] longArray;
   private short[] shortArray;

   private boolean arrayCreated;

   /**
    * Supplies maxOccurs and minOccurs, which bound decoding and completeness checks, and the field
    * name used in error and warning text.
    */
   private DtpField field;

   /**
    * The DtpData object within the array.
    */
   private DtpData dtpObject;

   /**
    * underlying object array containing the data items
    */
   private Object dataItems;

   /**
    * boolean which indicates whether this array is a VARYING array or not.
    * If false (default) then the array contains exactly the number of
    * occurrences indicated by the dimension when the array was materialized.
    * if true, then the array may contain less or more items than indicated
    * by the dimension.
    */
   private boolean varyingArray;

   /**
    * Constructs a primitive array wrapper for the input object array
    */
   DtpPrimitiveDataArray(DtpField field,
                         DtpData dtpObject,
                         Object dataItems,
                         int arrayType,
                         boolean varyingArray) {

      super(dataHandlerType);

      this.field = field;
      this.dtpObject = dtpObject;
      this.dataItems = dataItems;
      this.varyingArray = varyingArray;
      this.arrayType = arrayType;

      // With no array supplied, every typed field stays null. toByteArray then rejects the object,
      // and getObjectValue returns null.
      if (dataItems == null) {
         return;
      }

      // Only the typed field matching both arrayType and the actual element class is bound. If
      // they disagree, every typed field stays null, and later reads and decodes of that field
      // fail with a NullPointerException. The cast does not copy, so the typed field and dataItems
      // are the same array object.
      Class klass = dataItems.getClass().getComponentType();

      // array types 14..21: boolean, byte, char, double, float, int, long, short
      switch (arrayType) {
        case JAVA_BOOLEAN_PRIMITIVE:
            if (klass.equals(Boolean.TYPE)) {
                booleanArray = (boolean []) dataItems;
            }
            break;

        case JAVA_BYTE_PRIMITIVE:
            if (klass.equals(Byte.TYPE)) {
                byteArray = (byte []) dataItems;
            }
            break;

        case JAVA_CHAR_PRIMITIVE:
            if (klass.equals(Character.TYPE)) {
                charArray = (char []) dataItems;
            }
            break;

        case JAVA_DOUBLE_PRIMITIVE:
            if (klass.equals(Double.TYPE)) {
                doubleArray = (double []) dataItems;
            }
            break;

        case JAVA_FLOAT_PRIMITIVE:
            if (klass.equals(Float.TYPE)) {
                floatArray = (float []) dataItems;
            }
            break;

        case JAVA_INT_PRIMITIVE:
            if (klass.equals(Integer.TYPE)) {
                intArray = (int []) dataItems;
            }
            break;

        case JAVA_LONG_PRIMITIVE:
            if (klass.equals(Long.TYPE)) {
                longArray = (long []) dataItems;
            }
            break;

        case JAVA_SHORT_PRIMITIVE:
            if (klass.equals(Short.TYPE)) {
                shortArray = (short []) dataItems;
            }
            break;

      }

   }

   /**
    * Boxes element index of the bound array so the shared element object can serialize it. Types
    * 14 and 15 are read reflectively from dataItems. Types 16..21 are read through the typed
    * field, so they require the constructor to have bound it. An index outside the array throws,
    * and an arrayType outside 14..21 yields null.
    */
   protected Object getObject(int index) {

      switch (arrayType) {
        case JAVA_BOOLEAN_PRIMITIVE:
            return new Boolean(Array.getBoolean(dataItems, index));

        case JAVA_BYTE_PRIMITIVE:
            return new Byte(Array.getByte(dataItems, index));

        case JAVA_CHAR_PRIMITIVE:
            return new Character(charArray[index]);

        case JAVA_DOUBLE_PRIMITIVE:
            return new Double(doubleArray[index]);

        case JAVA_FLOAT_PRIMITIVE:
            return new Float(floatArray[index]);

        case JAVA_INT_PRIMITIVE:
            return new Integer(intArray[index]);

        case JAVA_LONG_PRIMITIVE:
            return new Long(longArray[index]);

        case JAVA_SHORT_PRIMITIVE:
            return new Short(shortArray[index]);

      }

      // we should never get here...

      return null;

   }

   /**
    * Stores one boxed value into the typed array. A null value is ignored and leaves the element
    * unchanged. Numeric targets other than byte accept any Number and narrow it with the standard
    * conversions. For example, Double 2.9 becomes int 2, and Long 4294967297 becomes int 1. The
    * byte case needs an actual Byte, while boolean and char need Boolean and Character.
    */
   private void insert(Object o, int index) {

      if (o == null) {
         return;
      }

      switch (arrayType) {
        case JAVA_BOOLEAN_PRIMITIVE:
            if (!(o instanceof Boolean)) {
            }
            booleanArray[index] = ((Boolean)o).booleanValue();
            break;

        case JAVA_BYTE_PRIMITIVE:
            if (!(o instanceof Number)) {
            }
            byteArray[index] = ((Byte)o).byteValue();
            break;

        case JAVA_CHAR_PRIMITIVE:
            if (!(o instanceof Character)) {
            }
            charArray[index] = ((Character)o).charValue();
            break;

        case JAVA_DOUBLE_PRIMITIVE:
            if (!(o instanceof Number)) {
            }
            doubleArray[index] = ((Number)o).doubleValue();
            break;

        case JAVA_FLOAT_PRIMITIVE:
            if (!(o instanceof Number)) {
            }
            floatArray[index] = ((Number)o).floatValue();
            break;

        case JAVA_INT_PRIMITIVE:
            if (!(o instanceof Number)) {
            }
            intArray[index] = ((Number)o).intValue();
            break;

        case JAVA_LONG_PRIMITIVE:
            if (!(o instanceof Number)) {
            }
            longArray[index] = ((Number)o).longValue();
            break;

        case JAVA_SHORT_PRIMITIVE:
            if (!(o instanceof Number)) {
            }
            shortArray[index] = ((Number)o).shortValue();
            break;

      }

   }

    /**
     * Inserts data into the underlying ByteBuffer buffer from the
     * input DTP Data object. The offset for the data within the ByteBuffer
     * buffer is based on each item's field within the container's
     * view. The data is formatted based on the view type and mcpCharsetName
     * which is typically taken from the connection factory's mcpCharacterSet
     * property.
     *
     * @param buf The ByteBuffer buffer to place the data into (PUT).
     * @param ra the current DtpResourceAdapter object
     * @param viewType the view type
     * @param mcpConverter the converter to be used.
     * @param warnings resource adapter warnings
     * @param bufferTrace needs to be traced or not
     * @exception ResourceException if an error occurs during this operation
     * @exception ResourceAdapterInternalException if an error occurs during
     *                                             this operation
     */
   public void toByteArray(XatmiByteBuffer buf,
                           DtpResourceAdapter ra,
                           String viewType,
                           DtpCharacterConverter mcpConverter,
                           DtpResourceWarning warnings,
                           boolean bufferTrace)
                              throws ResourceException,
                                     ResourceAdapterInternalException {
      
      // The adapter is checked and stored before anything else, because tracing and the element
      // serializer both use it.
      if (ra == null) {
         throw new ResourceAdapterInternalException("RA is required at run-time, not found");
      }
      this.ra = ra;
      this.ra.traceFiner(className,
                    "toByteArray",
                    "entering method toByteArray");

      // A null array cannot be serialized at all. This is reported as a ResourceException with
      // code NUMERIC_VALUE_INCORRECT, naming the field.
      if (dataItems == null) {
         String msgText = DtpDataUtilities.logNullDataError(
                               "DtpPrimitiveDataArray.toByteArray",
                               getField().getFieldName());
         throw new ResourceException(msgText, "NUMERIC_VALUE_INCORRECT");
      }

      // Every element of the Java array is written. The count comes from the array itself, not
      // from the field's maxOccurs.
      int n = Array.getLength(dataItems);

      // The single dtpObject is reused as a cursor for each element. Its value must be set before
      // its toByteArray call, or the previous element's value would be written again.
      for (int i = 0; i < n; i++) {
        // set the internal value of the array element
        dtpObject.setObjectValue(getObject(i));

        // place the value into the ByteBuffer
        dtpObject.toByteArray(buf, ra, viewType, mcpConverter, warnings, bufferTrace);

      }

      this.ra.traceFiner(className,
                    "toByteArray",
                    "exiting method toByteArray");

   }

    /**
     * Inserts arrays of primitives into the underlying ByteBuffer buffer from
     * the input arrays of primitives. The offset for the data within the
     * ByteBuffer buffer is based on offset and each item's field
     * within the container's view. The data is formatted based on the view
     * type and mcpCharsetName which is typically taken from the connection
     * factory's mcpCharacterSet property.
     *
     * @param buf The ByteBuffer buffer to place the data into (PUT).
     * @param ra the current DtpResourceAdapter object
     * @param warnings resource adapter warnings
     * @param bufferTrace needs to be traced or not
     */
   public void toByteArray(ByteBuffer buf,
                           DtpResourceAdapter ra,
                           DtpResourceWarning warnings,
                           boolean bufferTrace) throws ResourceException {

       // Most of these primitive arrays can be emitted to a ByteBuffer
       // with a single call to a ByteBuffer.put(). Perhaps use this
       // instead of (or sometimes in addition to) the toByteArray() call
       // invoked above...
       //
       if (ra == null) {
           // Only the adapter is validated and stored here, followed by the entry trace.
           throw new ResourceAdapterInternalException("RA is required at run-time, not found");
       }
       this.ra = ra;
       this.ra.traceFiner(className, "toByteArray",
                     "entering method toByteArray for PrimitiveDataArray");
   }

   /**
    * Decodes up to min(maxOccurs, byteArray.length) elements and returns how many were decoded.
    * With maxOccurs 10 and a 4-element array, only 4 are read. byteArray must already be bound, or
    * reading its length throws.
    */
   private int insertByte(XatmiByteBuffer buf,
                           String viewType,
                           DtpCharacterConverter mcpConverter,
                           DtpResourceWarning warnings,
                           boolean bufferTrace) throws ResourceException,
                                                       ResourceAdapterInternalException {

      Object o = null;

      int maxOccurs = field.getMaxOccurs();

      int resource = Math.min(maxOccurs, byteArray.length);

      int i = 0;

      for (i = 0; i < resource; i++) {

        // Each call decodes the next element into dtpObject. Its value must be read before the
        // next call overwrites it.
        dtpObject.insertToJava(buf, ra, viewType, mcpConverter, warnings, bufferTrace);
        o = dtpObject.getObjectValue();
        // Any Number is accepted here and narrowed to a byte.
        byteArray[i] = ((Number)o).byteValue();

      }

      return i;

   }

   /**
    * Same bounded loop as insertByte, for booleans. Each decoded value must be a Boolean, or the
    * cast throws.
    */
   private int insertBoolean(XatmiByteBuffer buf,
                           String viewType,
                           DtpCharacterConverter mcpConverter,
                           DtpResourceWarning warnings,
                           boolean bufferTrace) throws ResourceException,
                                                       ResourceAdapterInternalException {

      Object o = null;

      int maxOccurs = field.getMaxOccurs();

      int resource = Math.min(maxOccurs, booleanArray.length);

      int i = 0;

      for (i = 0; i < resource; i++) {

        dtpObject.insertToJava(buf, ra, viewType, mcpConverter, warnings, bufferTrace);
        o = dtpObject.getObjectValue();
        booleanArray[i] = ((Boolean)o).booleanValue();

      }

      return i;

   }

   /**
    * Same bounded loop for chars. Each decoded value must be a Character, or the cast throws.
    */
   private int insertChar(XatmiByteBuffer buf,
                           String viewType,
                           DtpCharacterConverter mcpConverter,
                           DtpResourceWarning warnings,
                           boolean bufferTrace) throws ResourceException,
                                                       ResourceAdapterInternalException {

      Object o = null;

      int maxOccurs = field.getMaxOccurs();

      int resource = Math.min(maxOccurs, charArray.length);

      int i = 0;

      for (i = 0; i < resource; i++) {

        dtpObject.insertToJava(buf, ra, viewType, mcpConverter, warnings, bufferTrace);
        o = dtpObject.getObjectValue();
        charArray[i] = ((Character)o).charValue();

      }

      return i;

   }

   /**
    * Same bounded loop for doubles. Any Number is widened or converted with doubleValue.
    */
   private int insertDouble(XatmiByteBuffer buf,
                           String viewType,
                           DtpCharacterConverter mcpConverter,
                           DtpResourceWarning warnings,
                           boolean bufferTrace) throws ResourceException,
                                                       ResourceAdapterInternalException {

      Object o = null;

      int maxOccurs = field.getMaxOccurs();

      int resource = Math.min(maxOccurs, doubleArray.length);

      int i = 0;

      for (i = 0; i < resource; i++) {

        dtpObject.insertToJava(buf, ra, viewType, mcpConverter, warnings, bufferTrace);
        o = dtpObject.getObjectValue();
        doubleArray[i] = ((Number)o).doubleValue();

      }

      return i;

   }

   /**
    * Same bounded loop for floats. Doubles outside the float range become infinity through
    * floatValue.
    */
   private int insertFloat(XatmiByteBuffer buf,
                           String viewType,
                           DtpCharacterConverter mcpConverter,
                           DtpResourceWarning warnings,
                           boolean bufferTrace) throws ResourceException,
                                                       ResourceAdapterInternalException {

      Object o = null;

      int maxOccurs = field.getMaxOccurs();

      int resource = Math.min(maxOccurs, floatArray.length);

      int i = 0;

      for (i = 0; i < resource; i++) {

        dtpObject.insertToJava(buf, ra, viewType, mcpConverter, warnings, bufferTrace);
        o = dtpObject.getObjectValue();
        floatArray[i] = ((Number)o).floatValue();

      }

      return i;

   }

   /**
    * Same bounded loop for ints. Wider values are truncated by intValue, so Long 4294967297
    * becomes 1.
    */
   private int insertInt(XatmiByteBuffer buf,
                           String viewType,
                           DtpCharacterConverter mcpConverter,
                           DtpResourceWarning warnings,
                           boolean bufferTrace) throws ResourceException,
                                                       ResourceAdapterInternalException {

      Object o = null;

      int maxOccurs = field.getMaxOccurs();

      int resource = Math.min(maxOccurs, intArray.length);

      int i = 0;

      for (i = 0; i < resource; i++) {

        dtpObject.insertToJava(buf, ra, viewType, mcpConverter, warnings, bufferTrace);
        o = dtpObject.getObjectValue();
        intArray[i] = ((Number)o).intValue();

      }

      return i;

   }

   /**
    * Same bounded loop for shorts. Values outside the short range wrap through shortValue, so
    * Integer 40000 becomes -25536.
    */
   private int insertShort(XatmiByteBuffer buf,
                           String viewType,
                           DtpCharacterConverter mcpConverter,
                           DtpResourceWarning warnings,
                           boolean bufferTrace) throws ResourceException,
                                                       ResourceAdapterInternalException {

      Object o = null;

      int maxOccurs = field.getMaxOccurs();

      int resource = Math.min(maxOccurs, shortArray.length);

      int i = 0;

      for (i = 0; i < resource; i++) {

        dtpObject.insertToJava(buf, ra, viewType, mcpConverter, warnings, bufferTrace);
        o = dtpObject.getObjectValue();
        shortArray[i] = ((Number)o).shortValue();

      }

      return i;

   }

   /**
    * Same bounded loop for longs. Fractional values lose their fraction through longValue.
    */
   private int insertLong(XatmiByteBuffer buf,
                           String viewType,
                           DtpCharacterConverter mcpConverter,
                           DtpResourceWarning warnings,
                           boolean bufferTrace) throws ResourceException,
                                                       ResourceAdapterInternalException {

      Object o = null;

      int maxOccurs = field.getMaxOccurs();

      int resource = Math.min(maxOccurs, longArray.length);

      int i = 0;

      for (i = 0; i < resource; i++) {

        dtpObject.insertToJava(buf, ra, viewType, mcpConverter, warnings, bufferTrace);

        o = dtpObject.getObjectValue();
        longArray[i] = ((Number)o).longValue();

      }

      return i;

   }


    /**
     * Places data into the input DtpData object from the underlying
     * ByteBuffer buffer. The offset for the data within the ByteBuffer
     * buffer is based on offset and each item's field within the container's
     * view. Data is translated to the appropriate type based on the view
     * type and mcpCharsetName which is typically taken from the connection
     * factory's mcpCharacterSet property.
     *
     * @param buf The ByteBuffer buffer to place the data into (PUT).
     * @param ra the current DtpResourceAdapter object
     * @param viewType the view type
     * @param mcpConverter the converter to be used.
     * @param warnings resource adapter warnings
     * @param bufferTrace needs to be traced or not
     * @exception ResourceException if an error occurs during this operation
     * @exception ResourceAdapterInternalException if an error occurs during
     *                                             this operation
     */
   public void insertToJava(XatmiByteBuffer buf,
                            DtpResourceAdapter ra,
                            String viewType,
                            DtpCharacterConverter mcpConverter,
                            DtpResourceWarning warnings,
                            boolean bufferTrace)
                               throws ResourceException,
                                      ResourceAdapterInternalException {

      if (ra == null) {
         throw new ResourceAdapterInternalException("RA is required at run-time, not found");
      }
      this.ra = ra;
      this.ra.traceFinest(className,
                     "insertToJava",
                     "Entering method insertToJava for Primitive Data Array");

      // Stays 0 if arrayType is outside 14..21. No element is then decoded, and the completeness
      // check below sees a count of 0.
      int resource = 0;

      switch (arrayType) {
        case JAVA_BOOLEAN_PRIMITIVE:
            resource = insertBoolean(buf, viewType, mcpConverter, warnings, bufferTrace);
            break;

        case JAVA_BYTE_PRIMITIVE:
            resource = insertByte(buf, viewType, mcpConverter, warnings, bufferTrace);
            break;

        case JAVA_CHAR_PRIMITIVE:
            resource = insertChar(buf, viewType, mcpConverter, warnings, bufferTrace);
            break;

        case JAVA_DOUBLE_PRIMITIVE:
            resource = insertDouble(buf, viewType, mcpConverter, warnings, bufferTrace);
            break;

        case JAVA_FLOAT_PRIMITIVE:
            resource = insertFloat(buf, viewType, mcpConverter, warnings, bufferTrace);
            break;

        case JAVA_INT_PRIMITIVE:
            resource = insertInt(buf, viewType, mcpConverter, warnings, bufferTrace);
            break;

        case JAVA_LONG_PRIMITIVE:
            resource = insertLong(buf, viewType, mcpConverter, warnings, bufferTrace);
            break;

        case JAVA_SHORT_PRIMITIVE:
            resource = insertShort(buf, viewType, mcpConverter, warnings, bufferTrace);
            break;

      }

      // After decoding, the count is compared against the field's occurrence limits.
      int maxOccurs = field.getMaxOccurs();

      // For a varying array, a warning is logged only when the count differs from maxOccurs and
      // is below minOccurs. A non-varying array logs a warning whenever the count differs from
      // maxOccurs. For example, with minOccurs 5 and maxOccurs 10, a varying array with a count
      // of 3 logs a warning, while a count of 7 does not.
      if (resource != maxOccurs) {

        int minOccurs = field.getMinOccurs();

        if (varyingArray && (resource < minOccurs)
            || !varyingArray) {
            if (!varyingArray || resource < minOccurs) {

                // Incomplete data is recorded as a warning rather than thrown, so the decoded
                // elements are still kept in the caller's array.
                DtpDataUtilities.logReturnDataIncomplete(
                        ra, warnings,
                        "DtpPrimitiveDataArray.insert", resource, minOccurs,
                        maxOccurs, field.getFieldName());

            }
        }

      }

      this.ra.traceFiner(className,
                    "insertToJava",
                    "Exiting method insertToJava");

   }

    /**
     * Places data into the input DtpData object as a reference to the
     * underlying ByteBuffer buffer. The offset for the data within the
     * ByteBuffer buffer is based on offset and each item's field within
     * the container's view. Data is translated to the appropriate type based
     * on the view type and mcpCharsetName which is typically taken from the
     * connection factory's mcpCharacterSet property.
     *
     * @param buf The ByteBuffer buffer to place the data into (PUT).
     * @param ra the current DtpResourceAdapter object
     * @param viewType the view type
     * @param warnings resource adapter warnings
     * @param bufferTrace needs to be traced or not
     */
   public void insertToJava(ByteBuffer buf,
                            DtpResourceAdapter ra,
                            String viewType,
                            DtpResourceWarning warnings,
                            boolean bufferTrace) throws ResourceAdapterInternalException {

   }

    /**
     * Returns the value of this DtpPrimitiveDataArray object.
     *
     * @return The value of this DtpPrimitiveDataArray object.
     */
   public Object getObjectValue() {

      // Returns the bound typed array itself, the same object passed to the constructor. It is
      // null when no array was given, when the element class did not match arrayType, or when
      // arrayType is outside 14..21.
      switch (arrayType) {
         case JAVA_BOOLEAN_PRIMITIVE:
            return booleanArray;

         case JAVA_BYTE_PRIMITIVE:
            return byteArray;

         case JAVA_CHAR_PRIMITIVE:
            return charArray;

         case JAVA_DOUBLE_PRIMITIVE:
            return doubleArray;

         case JAVA_FLOAT_PRIMITIVE:
            return floatArray;

         case JAVA_INT_PRIMITIVE:
            return intArray;

         case JAVA_LONG_PRIMITIVE:
            return longArray;

         case JAVA_SHORT_PRIMITIVE:
            return shortArray;

      }

      // we should never get here...

      return null;

   }

    /**
     * Sets the value of this DtpPrimitiveDataArray object.
     * This call is ignored...users of DTP Data Arrays must manipulate
     * values in their own primitive array objects directly.
     *
     * @param o the object to set the value of this DtpPrimitiveDataArray object.
     */
   public void setObjectValue(Object o) {
   }


   /**
    * Returns the DTP class type of the array's element object.
    *
    * @return the DTP class type
    */
   protected int getDataItemClassType() {

      // The element type belongs to the shared element object, not to this wrapper. Reads and
      // writes therefore delegate to it.
      return dtpObject.getDataItemClassType();

   }


   /**
    * Sets the DTP class type of the array's element object.
    *
    * @param dataClassType the DTP class type
    */
   protected void setDataItemClassType(int dataClassType) {

      // Changing the element object's type changes how every element is serialized and decoded,
      // since all elements share it.
      dtpObject.setDataItemClassType(dataClassType);

   }


}
