package com.fenrenix.dtp.xatmi;

import com.fenrenix.dtp.connector.DtpRecord;
import com.fenrenix.dtp.connector.DtpResourceAdapter;
import com.fenrenix.dtp.connector.StringUtil;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.resource.NotSupportedException;

/**
 * Class to create the DtpData objects.
 */
public final class DtpDataFactory implements DtpDataConstants
{
    /**
     * Instances keep running state: two length totals that grow with each call, and the class
     * codes of the last item handled. Results therefore depend on the order of calls on one
     * instance.
     */
    private static final String className = "DtpDataFactory";
    
    /**
     * Class code of the current data item. It is 0 for null, the list index plus 1 for a basic
     * class, and the primitive index plus PRIMITIVE_START_INDEX for a primitive. Array wrapping in
     * createDtpDataObject reads it after the per-type method has set it.
     */
    private int dataItemClassType;
    /**
     * Class code of the field's declared Java class, using the same coding as dataItemClassType.
     * The buffer path uses a local of the same name, so it never updates this field.
     */
    private int javaClassType;
    /**
     * May be null when the default constructor is used, so every trace and log call checks it
     * first.
     */
    private transient DtpResourceAdapter ra;
    
    /**
     * Running xatmi length: each string, date, octet or buffer occurrence adds a 6-byte tag plus
     * its size, and each numeric occurrence adds DTPNUMERIC_LENGTH.
     */
    protected int totalLen = 0;
    /**
     * Running tp length: raw byte sizes, plus alignment padding for binary numerics. COBOL numeric
     * fields add nothing here.
     */
    protected int totalTpLen = 0;
    
    /**
     * Charged once per occurrence of every numeric type in the xatmi length, whatever its binary
     * width.
     */
    private static final int DTPNUMERIC_LENGTH = 17;
    
    /**
     * Per-occurrence tag overhead added to the xatmi length of string, date, octet and buffer
     * data.
     */
    private static final int DTP_TAGVALUE_LENGTH = 6;

    /**
     * Default Constructor
     */
    public DtpDataFactory()
    {
    }
    
    /**
     * ra is used only for tracing and logging; building and length tracking do not depend on it.
     */
    public DtpDataFactory(DtpResourceAdapter ra)
    {
    	this.ra = ra;
    }
    
    /**
     * Create DtpData objects.
     * 
     * @param field  
     *               DtpField object describing the DtpData
     *               object to be created.
     * 
     * @param dataItem 
     *               dataItem to be assigned to the DtpData object.
     * 
     * @exception IllegalArgumentException  on the following conditions:
     * <ul>
     *     <li>field is null</li>
     *     <li>DTPDataType Enumeration value is not valid</li>
     * </ul>
     * 
     * @exception UnsupportedOperationException - if the field type or the data item is not supported
     * 
     */
    public DtpData createDtpDataObject(DtpField field, Object dataItem)
    throws IllegalArgumentException, UnsupportedOperationException
        {
        // Builds the DtpData for one field and adds its size to both running totals. An array item
        // with minOccurs above 1 is wrapped in a DtpDataArray or DtpPrimitiveDataArray.
        DtpData dtpObject    = null;
        int dimensions       = 0;
        int minOccursInt     = 0;
        int maxOccursInt     = 0;
        int dataItemLength   = 0;
        Object[] dataItems   = null;
        boolean varyingArray;

        // check for illegal arguments.  NULL is ok for data item
        if (field == null)
        {
            throw new IllegalArgumentException("DtpField data descriptor is null!");
        }

        // Determine if data item is an array and if so how many dimensions
        dimensions = (dataItem == null) ? 0 : getDimensions(dataItem);
        
		if (ra != null) ra.traceFinest(className, "createDtpDataObject", "entering createDtpDataObject dimensions = "+dimensions);
        
        if (dimensions > 1)
        {
            throw new UnsupportedOperationException(
                "Multidimensional arrays are not supported");
        }
                
        // cast field to correct DtpField type and create the DtpData object;
        // the number of dimensions is passed on to the specific method
        switch (field.getFieldType())
        {
            case DtpField.ALPHA_NUMERIC_FIELD:   // java.lang.String
                dtpObject = getDtpDataObject((DtpAlphaNumericField) field, dataItem, dimensions);
                break;
                
            // Numeric fields.
            case DtpField.NUMERIC_FIELD:
            {
                try
                	{
                    // A NotSupportedException from the numeric path surfaces with a fixed message;
                    // its own text is not passed on.
                    dtpObject = getDtpDataObject((DtpNumericField) field, dataItem, dimensions);
                	}
                catch (NotSupportedException nse)
                	{
                    throw new UnsupportedOperationException(
								 "Char value invalid for java type");
                	}
                break;
            }
            
            case DtpField.RECORD_FIELD:            // DtpRecord
                dtpObject = getDtpDataObject((DtpRecordField)field, dataItem, dimensions);
                break;
                
            case DtpField.DATE_FIELD:            // java.util.Date
                dtpObject = getDtpDataObject((DtpDateField) field, dataItem, dimensions);
                break;
                
            // COBOL numeric fields. Their sizes go to the xatmi total only.
            case DtpField.MCP_NUMERIC_FIELD:
                dtpObject = getDtpDataObject((DtpMCPCobolNumericField) field, dataItem, dimensions);
                break;
                
            case DtpField.BUFFER_FIELD:          // java.lang.String, byte[]
                dtpObject = getDtpDataObject((DtpBufferField) field, dataItem, dimensions);
                break;
            
            default:
                throw new UnsupportedOperationException(
                    "Unsupported DtpField: field type = "+field.getFieldType());
        }
         
        // If the field object is an array, create a DtpDataArray
        // Unwrap the data item to pass it in to the DtpDataArray         
        minOccursInt = field.getMinOccurs();
        // The per-type call above has already added lengths and set the class codes, so this
        // wrapping step must stay after the switch.
        maxOccursInt = field.getMaxOccurs();

        // if minOccursInt does not equal maxOccursInt then this is a varying array
        varyingArray = (maxOccursInt != minOccursInt);

        // DTP_CHAR with several occurrences or a field size greater than 1
        // is not wrapped in an array
        try
        {
            // Type 7 data that repeats or spans more than one byte goes back unwrapped, even when
            // the item is an array. If getDTPDataType fails here, the exception is ignored and
            // normal wrapping follows.
            if ((field.getDTPDataType() == DTP_CHAR && minOccursInt > 1) ||
                (field.getDTPDataType() == DTP_CHAR && field.getFieldSize() > 1))
            {
                return dtpObject;
            }
        }
        catch (NotSupportedException nse)
        {
        }
                
            /* If the data item is not an array, or the field is a buffer field,
             * no array of data items is unwrapped.
             */
			if (dimensions == 0 || field.getFieldType() == DtpField.BUFFER_FIELD) 
			{
                // if minOccurs > 1 must be an array
                if (minOccursInt > 1)
                {                    
                    // This branch tests javaClassType, while the later array branch tests
                    // dataItemClassType. dataItems is still null here, so DtpDataArray receives no
                    // unwrapped items.
                    return (javaClassType >= PRIMITIVE_START_INDEX && field.getFieldType() != DtpField.BUFFER_FIELD)
                        ? new DtpPrimitiveDataArray(field, dtpObject, dataItem, 
                                                    dataItemClassType, 
                                                    varyingArray)
                        : new DtpDataArray(field, dtpObject, dataItems, varyingArray);
                }                
                else
                {
                    // Scalar item with minOccurs 0 or 1, or a buffer field that needs no array.
                    return dtpObject;
                }
            }
            
            // Must re-cast dataItem as an array and get the length
            if (dataItemClassType >= PRIMITIVE_START_INDEX)
            {                
                // A primitive array cannot be cast to Object[], so its length comes through
                // reflection.
                dataItemLength = Array.getLength(dataItem);
            }
            else
            {    
                // create DtpObjectArray and pass in the Object[]
                dataItems = (Object[]) dataItem;
                dataItemLength = dataItems.length;
            }

            // First make sure minOccurs <= the length of the array
            if (minOccursInt < 0 || minOccursInt > dataItemLength)
            {
                // Example: an array of 5 allows minOccurs 0 to 5. A value of 6 or a negative value
                // is rejected.
                throw new IllegalArgumentException("Invalid Array lower bound: "+minOccursInt);
            }
            
            // maxOccurs must lie between minOccurs and the array length
            if (maxOccursInt < minOccursInt || maxOccursInt > dataItemLength)
            {
                // Example: minOccurs 2 on an array of 5 allows maxOccurs 2 to 5.
                throw new IllegalArgumentException("Invalid array upper bound: "+maxOccursInt);
            } 

            // Added on top of what the per-type method already charged. Example: 4 elements with
            // maxOccurs 4 add (6+4)*4 = 40 to the xatmi total and 4*4 = 16 to the tp total.
            calcLength((DTP_TAGVALUE_LENGTH + dataItemLength) * maxOccursInt);
            calcTpLength(dataItemLength * maxOccursInt);
            
            // The flag is true whenever minOccurs differs from maxOccurs.
            field.setVaryingArray(varyingArray);
            
            return (dataItemClassType >= PRIMITIVE_START_INDEX)
                ? new DtpPrimitiveDataArray(field, dtpObject, dataItem, 
                                            dataItemClassType, 
                                            varyingArray)
                : new DtpDataArray(field, dtpObject, dataItems, varyingArray); 
        }
        
        
        
    /**
     * Returns 0 when the class is not in javaBasicClassTypes, because indexOf gives -1.
     */
    private int getJavaClassValue(Class javaClass)
        {
        // add 1 because indexOf is zero based
        return DtpDataUtilities.javaBasicClassTypes.indexOf(javaClass) + 1;
        }
        
        
    /**
     * This method will be called when the field type is numeric.
     * 
     * @param field 
     *               DtpField object
     * @param dataItem
     *               occurrence data for field
     * 
     * @return       The DtpData object to match the specified dtpDataType
     * 
     * @exception IllegalArgumentException
     * @exception UnsupportedOperationException
     * @exception NotSupportedException
	 *	@param dimensions - number of array dimensions
     */
    private DtpData getDtpDataObject(DtpNumericField field, Object dataItem, int dimensions )
        throws IllegalArgumentException, UnsupportedOperationException, NotSupportedException
            {
            // Numeric path. It builds a DtpInteger, DtpReal or DtpOctet for the field's DTP type
            // and adds xatmi and tp lengths, with the tp length padded for alignment.
            DtpData dtpObject    = null;
            int dtpDataType      = -1;
            Class klass;
        
            if (field == null)
            {
                throw new IllegalArgumentException("Field data descriptor is null");
            }
            
            // Get the DTP Data type for the specified field
            try
            {
                dtpDataType = field.getDTPDataType();
            }
            catch (NotSupportedException nse)
            {
                throw new UnsupportedOperationException(nse.getMessage());
            }
                 
            // -1 is the initial value, so it also stands for "type not set".
            if (dtpDataType == -1)
            {
                String message = StringUtil.getMessage("DTP_DATA_TYPE_NOT_SPEC");
                
                if (ra != null) ra.logSevere(className, "getDtpDataObject", message);

                throw new IllegalArgumentException(message);
            }
            
            if (dataItem != null)
            {
                // Class of data item or component type if array
                klass = (dimensions == 1)
                    ? dataItem.getClass().getComponentType()
                    : dataItem.getClass();
                    
                // For an array, the component class is looked up, so int[] codes the same as int.
                dataItemClassType = DtpDataUtilities.javaBasicClassTypes.indexOf(klass) + 1;
                // if not found => this is a Java Primitive and not an Object
                if (dataItemClassType <= 0)
                {
                    dataItemClassType = DtpDataUtilities.javaPrimitives.indexOf(klass) + 
                        PRIMITIVE_START_INDEX;
                    if (dataItemClassType == JAVA_BYTE_ARRAY)
                    {
                        dataItemClassType = -1;
                    }
                }
                
                // if value is -1 => data item is not valid
                if (dataItemClassType == -1)
                {
                    throw new IllegalArgumentException(
                        "Unsupported Java class type"+dataItem.getClass());
                }
            }
            else
            {
                dataItemClassType = 0;
            }

            
            // Determine the class type of the field's Java class
            javaClassType = 0;
            
            try
            {
                javaClassType = DtpDataUtilities.javaBasicClassTypes.indexOf(field.getJavaClass()) + 1;
                if (javaClassType <= 0)
                {
                    // No +1 here: a primitive found at index i becomes i+PRIMITIVE_START_INDEX. When it is not found,
                    // the value stays -1 and falls back to dataItemClassType below.
                    javaClassType = DtpDataUtilities.javaPrimitives.indexOf(field.getJavaClass());
                    if (javaClassType >= 0)
                    {
                        javaClassType += PRIMITIVE_START_INDEX;
                    }
                }
                
            }
            catch (NotSupportedException nse)
            {
                throw new UnsupportedOperationException(nse.getMessage());
            }
            
            // If there are no other supported types for the java class, it will be
            // the same as the dataItemClassType
            if (javaClassType <= 0)
            {
                // When the field declares no recognised class, the item's own class code, or 0 for
                // null, decides the checks below.
                javaClassType = dataItemClassType;
            }
            
            //  Checks that the underlying java class supports the specified
            //  dtpDataType.  If not, throws an exception
            int dataClassType = dataItemClassType;
    	    // A primitive item (code PRIMITIVE_START_INDEX or more) is mapped to its object code. That code replaces
    	    // both the data code and the field's declared code, so the item's type overrides the
    	    // field's Java class.
    	    if(dataItemClassType >= PRIMITIVE_START_INDEX)
    	    {
    		dataClassType =
    		    	DtpDataUtilities.mapPrimitive2Object(dataItemClassType);
    		javaClassType
    		    = DtpDataUtilities.mapPrimitive2Object(dataItemClassType);
    		}
            if (validJavaClassType(field, javaClassType) == false)
            {
                String message = StringUtil.getMessage(
                    "JAVACLASS_NOT_MATCH_DTPDATATYPE", 
                    DtpDataUtilities.convertClassType2String(javaClassType), 
                    DtpDataUtilities.dtpDataTypeToString(dtpDataType),
                    "DtpNumericField");
                
                if (ra != null) ra.logSevere(className, "getDtpDataObject", message);
                throw new IllegalArgumentException(message);
            }
                    
            // And now create the dtpData object
            int tpLength = getTpLength();
            // tpLength is read before this field adds anything, so the padding below aligns this
            // field's start to the tp bytes already used.
            switch (dtpDataType)
                {
                case DTP_SHORT:
                    dtpObject = new DtpInteger(field, dataItem, dataClassType, javaClassType);
                    calcLength(DTPNUMERIC_LENGTH * field.getMaxOccurs());
                    // Pads to an even offset, then 2 bytes per occurrence. Example: tpLength 5 and
                    // maxOccurs 3 add 1 + 6 = 7, giving 12.
                    calcTpLength((tpLength % 2) + (2 * field.getMaxOccurs()));
                    break;
                        
                case DTP_LONG:
                    dtpObject = new DtpInteger(field, dataItem, dataClassType, javaClassType);
                    calcLength(DTPNUMERIC_LENGTH * field.getMaxOccurs());
                    // Pads to a 4-byte boundary. Example: tpLength 6 adds 2 bytes, then 4 per
                    // occurrence.
                    if (tpLength % 4 != 0)
                    {
                        calcTpLength(4 - (tpLength % 4));
                    }
                    calcTpLength(4 * field.getMaxOccurs());
                    break;
                        
                case DTP_INTEGER:
                    dtpObject = new DtpInteger(field, dataItem, dataClassType, javaClassType);
                    calcLength(DTPNUMERIC_LENGTH * field.getMaxOccurs());
                    if (tpLength % 4 != 0)
                    {
                        calcTpLength(4 - (tpLength % 4));
                    }
                    calcTpLength(4 * field.getMaxOccurs());
                    break;
                        
                case DTP_FLOAT:
                    dtpObject = new DtpReal(field, dataItem, dataClassType, javaClassType);
                    calcLength(DTPNUMERIC_LENGTH * field.getMaxOccurs());
                    if (tpLength % 4 != 0)
                    {
                        calcTpLength(4 - (tpLength % 4));
                    }
                    calcTpLength(4 * field.getMaxOccurs());
                    break;
                        
                case DTP_DOUBLE:
                    dtpObject = new DtpReal(field, dataItem, dataClassType, javaClassType);
                    calcLength(DTPNUMERIC_LENGTH * field.getMaxOccurs());
                    if (tpLength % 4 != 0)
                    {
                        calcTpLength(4 - (tpLength % 4));
                    }
                    // Aligned to 4 bytes like the other types, but each occurrence takes 8 tp
                    // bytes.
                    calcTpLength(8 * field.getMaxOccurs());
                    break;
                        
                case DTP_CHAR:
                case DTP_CARRAY:
                    	dtpObject = new DtpOctet(field, dataItem, dataClassType, javaClassType);
						// Example: fieldSize 10 and maxOccurs 2 add (6+10)*2 = 32 xatmi and 20 tp.
						calcLength((DTP_TAGVALUE_LENGTH + field.getFieldSize()) * field.getMaxOccurs());
						calcTpLength(field.getFieldSize() * field.getMaxOccurs());
		    		break;
                        
                default:
                    throw new IllegalArgumentException(
                        "DtpDataType "+DtpDataUtilities.dtpDataTypeToString(dtpDataType)+
                        " not supported for DtpNumericField");
                }
        
            return dtpObject;
        }
        
        
        
    /**
     * COBOL numeric path. It picks the handler class from the DTP type and charges only the xatmi
     * length.
     */
    private DtpData getDtpDataObject(DtpMCPCobolNumericField field, Object dataItem, int dimensions)
        throws IllegalArgumentException, UnsupportedOperationException
            {
            DtpData dtpObject    = null;
            int dtpDataType      = -1;
            Class klass;
        
            if (field == null)
            {
                throw new IllegalArgumentException("Field data descriptor is null");
            }
            
            // get the data type from the specified field
            try
            {
                dtpDataType = field.getDTPDataType();
            }
            catch (NotSupportedException nse)
            {
                throw new UnsupportedOperationException(nse.getMessage());
            }
                 
            if (dtpDataType == -1)
            {
                String message = StringUtil.getMessage("DTP_DATA_TYPE_NOT_SPEC");
                
                if (ra != null) ra.logSevere(className, "getDtpDataObject", message);
                
                throw new IllegalArgumentException(message);
            }
            
            if (dataItem != null)
            {
                // Class of data item or component type if array
                klass = (dimensions == 1)
                    ? dataItem.getClass().getComponentType()
                    : dataItem.getClass();
                    
                dataItemClassType = 
                    DtpDataUtilities.javaBasicClassTypes.indexOf(klass) + 1;
                // if not found => this is a Java Primitive and not an Object
                if (dataItemClassType <= 0)
                {
                    dataItemClassType = 
                        DtpDataUtilities.javaPrimitives.indexOf(
                            klass) + PRIMITIVE_START_INDEX;
                }
                
                // if value is -1 => data item is not valid
                if (dataItemClassType == -1)
                {
                    throw new IllegalArgumentException(
                        "Unsupported Java class type"+dataItem.getClass());
                }
            }
            else
            {
                dataItemClassType = 0;
            }
            // Determine the class type of the field's Java class
            javaClassType = 0;
            
            try
            {
                javaClassType = DtpDataUtilities.javaBasicClassTypes.indexOf(field.getJavaClass()) + 1;
                if (javaClassType <= 0)
                {
                    javaClassType = DtpDataUtilities.javaPrimitives.indexOf(field.getJavaClass());
                    if (javaClassType >= 0)
                    {
                        javaClassType += PRIMITIVE_START_INDEX;
                    }
                }
                
            }
            catch (NotSupportedException nse)
            {
                throw new UnsupportedOperationException(nse.getMessage());
            }

            // If there are no other supported types for the java class, it will be
            // the same as the dataItemClassType
            if (javaClassType <= 0)
            {
                javaClassType = dataItemClassType;
            }
            
            //  Checks that the underlying java class supports the specified
            //  dtpDataType.  If not, throws an exception
            int dataClassType = dataItemClassType;
	    if(dataItemClassType >= PRIMITIVE_START_INDEX)
	    {
    		dataClassType =
		    	DtpDataUtilities.mapPrimitive2Object(dataItemClassType);
    		javaClassType
    		    = DtpDataUtilities.mapPrimitive2Object(dataItemClassType);
	    }
            if (validJavaClassType(field, javaClassType) == false)
            {
                String message = StringUtil.getMessage(
                    "JAVACLASS_NOT_MATCH_DTPDATATYPE", 
                    DtpDataUtilities.convertClassType2String(javaClassType), 
                    DtpDataUtilities.dtpDataTypeToString(dtpDataType), 
                    "DtpMCPCobolNumericField");
                
                if (ra != null) ra.logSevere(className, "getDtpDataObject", message);
                throw new IllegalArgumentException(message);
            }
        
            
            switch (dtpDataType)
                {
                case DTP_MCPCOBOL_DECIMAL:
                        dtpObject = new DtpMCPCobolDecimal(field,dataItem, dataClassType, javaClassType);
						// One xatmi byte per digit of precision per occurrence.
						calcLength(field.getPrecision() * field.getMaxOccurs());
                    break;
                    
                case DTP_MCPCOBOL_PACKED_DECIMAL:
                        dtpObject = new DtpMCPCobolPackedDecimal(field,dataItem, dataClassType, javaClassType);
						// Two digits per byte, rounded up. Example: precision 7 gives (7+1)/2 = 4
						// bytes per occurrence.
						calcLength(((field.getPrecision() + 1) / 2) * field.getMaxOccurs());
                    break;

                case DTP_MCPCOBOL_SINGLE: 
                        dtpObject = new DtpMCPCobolSingle(field,dataItem, dataClassType, javaClassType);
						calcLength(DTPNUMERIC_LENGTH * field.getMaxOccurs());
                    break;                        

                case DTP_MCPCOBOL_DOUBLE:
                        dtpObject = new DtpMCPCobolDouble(field, dataItem, dataClassType, javaClassType);
						calcLength(DTPNUMERIC_LENGTH * field.getMaxOccurs());
                    break;
                    
                case DTP_MCPCOBOL_BINARY:
                        dtpObject = new DtpMCPCobolBinary(field, dataItem, dataClassType, javaClassType);
						calcLength(DTPNUMERIC_LENGTH * field.getMaxOccurs());
                    break;
                    
                    default:
                    throw new IllegalArgumentException(
                        "DtpDataType "+DtpDataUtilities.dtpDataTypeToString(dtpDataType)+
                        " not supported for DtpMCPCobolNumericField");
            }
        
            return dtpObject;
        }

    
    /**
     * This method will be called when the field type is alphanumeric.
     * Validates that the specified dtpDataType is
     * valid for the specified java class and returns the appropriate DtpData
     * object.
     * 
     * @param field 
     *               DtpField object
     * @param dataItem
     *               occurrence data for field
     * 
     * @return       The DtpData object to match the specified dtpDataType
     * @exception IllegalArgumentException
     * @exception UnsupportedOperationException
     * @param dimensions - number of array dimensions
     */
    private DtpData getDtpDataObject(DtpAlphaNumericField field, Object dataItem, int dimensions )
        throws IllegalArgumentException, UnsupportedOperationException
            {
            int dtpDataType      = -1;
            Class klass;
        
            if (field == null)
            {
                throw new IllegalArgumentException("Field data descriptor is null");
            }
            // get the data type from the specified field
            try
            {
                dtpDataType = field.getDTPDataType();
            }
            catch (NotSupportedException nse)
            {
                throw new UnsupportedOperationException(nse.getMessage());
            }
                 
            if (dtpDataType == -1)
            {
                String message = StringUtil.getMessage("DTP_DATA_TYPE_NOT_SPEC");
                
                if (ra != null) ra.logSevere(className, "getDtpDataObject", message);

                throw new IllegalArgumentException(message);
            }
            
            if (dataItem != null)
            {
                // Class of data item or component type if array
                klass = (dimensions == 1)
                    ? dataItem.getClass().getComponentType()
                    : dataItem.getClass();
                    
                // The same class coding as the numeric path; null leaves the code at 0.
                dataItemClassType = DtpDataUtilities.javaBasicClassTypes.indexOf(klass) + 1;
                // if not found => this is a Java Primitive and not an Object
                if (dataItemClassType <= 0)
                {
                    dataItemClassType = DtpDataUtilities.javaPrimitives.indexOf(klass) + 
                        PRIMITIVE_START_INDEX;
                    if (dataItemClassType == JAVA_BYTE_ARRAY)
                    {
                        dataItemClassType = -1;
                    }
                }
                
                // if value is -1 => data item is not valid
                if (dataItemClassType == -1)
                {
                    throw new IllegalArgumentException(
                        "Unsupported Java class type"+dataItem.getClass());
                }
            }
            else
            {
                dataItemClassType = 0;
            }

            // Determine the class type of the field's Java class
            javaClassType = 0;
            
            try
            {
                // Only basic classes are looked up here; a primitive declared class is not
                // searched.
                javaClassType = DtpDataUtilities.javaBasicClassTypes.indexOf(field.getJavaClass()) + 1;
            }
            catch (NotSupportedException nse)  // user may not have set this
            {
            }

            // If there are no other supported types for the java class, it will be
            // set as java.lang.String
            if (javaClassType <= 0)
            {
                javaClassType = JAVA_STRING;
            }
            
            //  Checks that the underlying java class supports the specified
            //  dtpDataType.  If not, throws an exception
            int dataClassType = dataItemClassType;
	    if(dataItemClassType >= PRIMITIVE_START_INDEX)
            {
    		dataClassType = 
		    	DtpDataUtilities.mapPrimitive2Object(dataItemClassType);
    		javaClassType
    		    = DtpDataUtilities.mapPrimitive2Object(dataItemClassType);
            }
            if (validJavaClassType(field, javaClassType) == false)
            {
                String message = StringUtil.getMessage(
                    "JAVACLASS_NOT_MATCH_DTPDATATYPE", 
                    DtpDataUtilities.convertClassType2String(javaClassType), 
                    DtpDataUtilities.dtpDataTypeToString(dtpDataType), 
                    "DtpAlphaNumericField");
                
                if (ra != null) ra.logSevere(className, "getDtpDataObject", message);
                throw new IllegalArgumentException(message);                
            }
            
            // Charged from the declared field size, not the string's actual length.
            calcLength((DTP_TAGVALUE_LENGTH + field.getFieldSize()) * field.getMaxOccurs());
            calcTpLength(field.getFieldSize() * field.getMaxOccurs());

            return new DtpString(field, dataItem, dataClassType, javaClassType);
        }
        
        
    /**
     * This method will be called when the field type is record. 
     * 
     * @param field 
     *          DtpField object
     * @param dataItem
     *          DtpRecord to store in DtpData
     * 
     * @return  The DtpData object to match the specified dtpDataType
     * @exception IllegalArgumentException
     * @exception UnsupportedOperationException
     *	@param dimensions - number of array dimensions
     */
    private DtpData getDtpDataObject(DtpRecordField field, Object dataItem, int dimensions )
        throws IllegalArgumentException, UnsupportedOperationException
            {
            // Record path. A null record is rejected because its lengths come from the record
            // itself.
            if (field == null)
            {
                throw new IllegalArgumentException("Field data descriptor is null");
            }
            
            if (dataItem == null)
            {
                throw new IllegalArgumentException("Record objects can not be null");
            }
            
            if (dataItem instanceof DtpRecord)
            {
            	// The varying flag comes from the record and replaces whatever the field held.
            	field.setVaryingArray(((DtpRecord)dataItem).isVaryingArray());
                //  calculate the data length for the record
                calcLength(((DtpRecord)dataItem).getXatmiLen() * field.getMaxOccurs());
                calcTpLength(((DtpRecord)dataItem).getTpLen() * field.getMaxOccurs());
                
                // Both codes are reset so that later array wrapping does not use codes left from
                // an earlier field.
                javaClassType = 0;
                dataItemClassType = 0;
                return new DtpRecHandler(field, (DtpRecord)dataItem);
            }
            else
                throw new UnsupportedOperationException(
                    "Unsupported record type:"+dataItem);
        }
        
        
    /**
     * This method will be called when the field type is date.
     * Validates that the specified dtpDataType is valid for the specified java
     * class and returns the appropriate DtpData object
     * 
     * @param field 
     *               DtpField object
     * @param dataItem
     *               occurrence data for field
     * 
     * @return       The DtpData object to match the specified dtpDataType
     * 
     * @exception IllegalArgumentException
     * @exception UnsupportedOperationException
     *	@param dimensions - number of array dimensions
     */
    private DtpData getDtpDataObject(DtpDateField field, Object dataItem, int dimensions)
        throws IllegalArgumentException, UnsupportedOperationException
        {
        int dtpDataType    = -1;
        
        if (field == null)
            {
            throw new IllegalArgumentException("Field data descriptor is null");
            }
            
        // get the data type from the specified field
        try
        {
        // Any failure leaves dtpDataType at -1, which is reported as "type not specified" below.
        dtpDataType = field.getDTPDataType();
        }
        catch (Exception e)
        {
        }
          
        if (dtpDataType == -1) 
            {
            String message = StringUtil.getMessage("DTP_DATA_TYPE_NOT_SPEC");
            
            if (ra != null) ra.logSevere(className, "getDtpDataObject", message);
            
            throw new IllegalArgumentException(message);
            }
        
        // set date format in DtpDateField for the data type
        switch ( dtpDataType)
        {
            case 1:
                    // Each call installs a new SimpleDateFormat on the field, replacing the
                    // previous one.
                    field.setDateFormat(new SimpleDateFormat("EEE, MMM d, yyyy"));
                break;
            case 2:
                    field.setDateFormat(new SimpleDateFormat("EEEE, MMMM d, yyyy"));
                break;
            case 3:
                    field.setDateFormat(new SimpleDateFormat("MM/dd/yy"));
                break;
            case 4:
                    field.setDateFormat(new SimpleDateFormat("HH:mm:ss.SSSS"));
                break;
            case 5:
                    field.setDateFormat(new SimpleDateFormat("HH:mm:ss"));
                break;
            default:
                throw new IllegalArgumentException(
                                "Invalid DTP Data Type specified, type = "+dtpDataType);
        }
        
        if (dataItem != null)
            {
            // Only JAVA_DATE is accepted for a date item, and only a single item, not an array
            // of dates.
            dataItemClassType = DtpDataUtilities.getJavaClassType(dataItem);
            if (dataItemClassType != JAVA_DATE)
                {
                throw new IllegalArgumentException(
                    "Unsupported Java class type"+dataItem.getClass()+"; class must be of type java.util.Date");
                }
            }
        else
        {
            dataItemClassType = 0;
        }

                
        // Determine the class type of the field's Java class
        javaClassType = 0;
            
        try
            {
            javaClassType = DtpDataUtilities.javaBasicClassTypes.indexOf(field.getJavaClass()) + 1;
           }
        catch (NotSupportedException nse)  // user may not have set this
        {
        }
            
            // If there are no other supported types for the java class, it will be
            // set as java.lang.String
            if (javaClassType <= 0)
            {
            javaClassType = JAVA_STRING;
        }
            
        // Sized from the declared field size, whatever the date format's output length.
        calcLength((DTP_TAGVALUE_LENGTH + field.getFieldSize()) * field.getMaxOccurs());
        calcTpLength(field.getFieldSize() * field.getMaxOccurs());
        
        return new DtpDate(field, (Date) dataItem);
    }
        
        
    /**
     * This method will be called when the field type is buffer.
     * Validates that the specified dtpDataType is valid for the specified java
     * class and returns the appropriate DtpData object
     * 
     * @param field    
     *                  DtpField object
     * @param dataItem
     *                  occurrence data for field
     * 
     * @return          The DtpData object to match the specified dtpDataType
     * 
     * @exception IllegalArgumentException
     * @exception UnsupportedOperationException
	 *	@param dimensions - number of array dimensions
     */
    private DtpData getDtpDataObject(DtpBufferField field, Object dataItem, int dimensions)
        throws IllegalArgumentException, UnsupportedOperationException
            {
            // Buffer path. Lengths come from the actual item length rather than the field size.
            DtpData dtpObject    		= null;
            Object[] dataItems   		= null;
            int dtpDataType      		= -1;
            Class klass; 
            int dataItemLength   		= 0;
            // This local shadows the instance field of the same name. The code chosen here goes
            // only to the validation and the DtpBuffer.
            int javaClassType           = 0;
        
            if (ra != null) ra.traceFiner(className, "getDtpDataObject", "Enter method");
            
            if (field == null)
            {
                throw new IllegalArgumentException("Field data descriptor is null");
            }
            
            // get the data type from the specified field
            try
            {
                dtpDataType = field.getDTPDataType();
            }
            catch (Exception e)
            {
            }
            
            if (dtpDataType == -1)
            {
                String message = StringUtil.getMessage("DTP_DATA_TYPE_NOT_SPEC");
                
                if (ra != null) ra.logSevere(className, "getDtpDataObject", message);
                
                throw new IllegalArgumentException(message);
            }
            
            if (dataItem != null)
            {
                // Class of data item or component type if array
                try
            	{
                klass = (dimensions == 1)
                    ? dataItem.getClass().getComponentType()
                    : dataItem.getClass();
            	}
                catch (Exception e)
                {
            		if (ra != null) ra.traceFiner(className, "getDtpDataObject", "throw exception with class");
                    throw new IllegalArgumentException("Class type is not valid");
                }
                    
                dataItemClassType = DtpDataUtilities.javaBasicClassTypes.indexOf(klass) + 1;
                // if not found => this is a Java Primitive and not an Object
                if (dataItemClassType <= 0)
                {
                    dataItemClassType = DtpDataUtilities.javaPrimitives.indexOf(klass) + 
                        PRIMITIVE_START_INDEX;
                    if (dataItemClassType == JAVA_BYTE_ARRAY)
                    {
                        dataItemClassType = -1;
                    }
                }
                
                // if value is -1 => data item is not valid
                if (dataItemClassType == -1)
                {
                    throw new IllegalArgumentException(
                        "Unsupported Java class type"+dataItem.getClass());
                }
            }
            else
            {
                dataItemClassType = 0;
            }
            
            try 
            {
            	javaClassType = DtpDataUtilities.javaBasicClassTypes.indexOf(field.getJavaClass()) + 1;
            }
            catch (NotSupportedException nse)
            {
            	// On failure the code stays 0 and the default of JAVA_BYTE below applies.
            	System.out.println("Exception caught for getting javaClassType");
            }

            // If there are no other supported types for the java class, the
            // default class type is used
            if (javaClassType <= 0)
            {
                javaClassType = JAVA_BYTE;
            }
            	
             
            int dataClassType = dataItemClassType;
            if(dataItemClassType >= PRIMITIVE_START_INDEX)
            {
        		dataClassType = 
        		    	DtpDataUtilities.mapPrimitive2Object(dataItemClassType);
        		javaClassType
        		    = DtpDataUtilities.mapPrimitive2Object(dataItemClassType);
            }
            if (validJavaClassType(field, javaClassType) == false)
            {
            	 String message = StringUtil.getMessage(
                         "JAVACLASS_NOT_MATCH_DTPDATATYPE", 
                         DtpDataUtilities.convertClassType2String(javaClassType), 
                         DtpDataUtilities.dtpDataTypeToString(dtpDataType), 
                         "DtpBufferField");
                     
            	if (ra != null) ra.logSevere(className, "getDtpDataObject", message);
            	throw new IllegalArgumentException(message);
            }
                    
            if (dataItem != null)
            {
                // A String is measured by its length in characters, an Object[] by its element
                // count, and any other array through reflection.
                if ( dataItem instanceof String ) 
                {
                    // length of the string
                    dataItemLength = ((String)dataItem).length() ; 
                }
                else if (dataItem instanceof Object[])
                {
                    dataItems = (Object[]) dataItem;
                    dataItemLength = dataItems.length;
                }
                else
                {
                    dataItemLength = Array.getLength(dataItem);
                }
            }
            
            // calculate the data length for the field
            calcLength((DTP_TAGVALUE_LENGTH + dataItemLength) * field.getMaxOccurs());
            calcTpLength(dataItemLength * field.getMaxOccurs());
            // And now create the dtpData object

            dtpObject = new DtpBuffer(field, dataItem,dataClassType,javaClassType);
        
            return dtpObject;
        }

    /**
     * Verify a data item for an existing DtpData object.
     * 
     * This API should be used when performing an update on an existing 
     * DtpData object. 
     * 
     * @param dtpObject  
     *               DtpData
     * 
     * @param field  
     *               DtpField object describing the DtpData
     *               object.
     * 
     * @param dataItem 
     *               dataItem to be assigned to the DtpData object.
     * 
	 * @exception IllegalArgumentException 			The class types specified by the                    
	 *												input parameters are not the same 
	 * 												as the class types initially supplied.
     * 
     * @exception UnsupportedOperationException  	The Class type is not valid
     * 
     */
	public void verifyDataItem(DtpData    dtpObject, 
											DtpField   field, 
											Object     dataItem)
	    throws IllegalArgumentException, UnsupportedOperationException
	        {
	        // Re-checks a new item against an existing DtpData without changing any length totals.
	        int dimensions       = 0;
	
	        // check for illegal arguments.  NULL is ok for data item
	        if (field == null)
	        {
	            throw new IllegalArgumentException("DtpField data descriptor is null!");
	        }

	        // Records are checked before the null return below, so a null record fails while other
	        // null items pass.
	        if (field.getFieldType() == DtpField.RECORD_FIELD){
                if (dataItem == null)
	            {
	                throw new IllegalArgumentException("Record objects can not be null");
	            }
	            if (!(dataItem instanceof DtpRecord))
	                throw new UnsupportedOperationException(
	                    "Unsupported record type:"+dataItem);
	        }                
	        
    	    if (dataItem == null) return;
    	        
	        // Determine if data item is an array and if so how many dimensions
	        dimensions = getDimensions(dataItem);
	        
	        if (dimensions > 1)
	        {
	            throw new UnsupportedOperationException(
	                "Multidimensional arrays are not supported");
	        }
	                
	        // Class of data item or component type if array
    	    Class klass = (dimensions == 1)
    			    		? dataItem.getClass().getComponentType()
    			    		: dataItem.getClass();
    			
    	    dataItemClassType = DtpDataUtilities.javaBasicClassTypes.indexOf(klass) + 1;
    	    if (dataItemClassType <= 0)
    	    {
            	dataItemClassType = DtpDataUtilities.javaPrimitives.indexOf(klass) + 
				                    PRIMITIVE_START_INDEX;
            	if (dataItemClassType == JAVA_BYTE_ARRAY)
            	{
            		dataItemClassType = -1;
            	}
    	    }
    	    if (dataItemClassType == -1)
    	    {
    	    	throw new IllegalArgumentException("Unsupport Class type: "+klass);
    	    }
    	    
    	    // An object that has not yet recorded a class code adopts the new item's code without
    	    // further checks.
    	    int oldDataItemClassType = dtpObject.getDataItemClassType();
    	    if(oldDataItemClassType<=0){
    	    	dtpObject.setDataItemClassType(dataItemClassType);
    	    	return;
    	    }
    	    
    	    int dataHandlerType = dtpObject.getDtpDataHandlerType();

    	    // Only a change of class is checked; an item of the same class always passes.
    	    if (dataItemClassType != oldDataItemClassType){
                // these handler types do not accept a different class type
                if(
                   (dataHandlerType == DtpData.ARRAY_HANDLER) ||
                   (dataHandlerType == DtpData.PRIMITIVE_ARRAY_HANDLER)     
                  )
             	throw new IllegalArgumentException(
             			"Unexpected Java class type");
                
	    	    dtpObject.setDataItemClassType(dataItemClassType);
	    	}
		}
        
        
    /** 
     * Returns the number of dimensions the object dataItem has.
     * 
     * @param theArray Object 
     *
     */
    protected static int getDimensions(Object theArray) 
    {
        // Counts array nesting: int[][] gives 2, a non-array gives 0. theArray must not be null.
        Class klass = theArray.getClass();
        int dimensions = 0;
        
        while (klass.isArray())
        {
        	dimensions++;
        	klass = klass.getComponentType();
        }
        
        return dimensions;
    }


	    /**
	     * Adds to the xatmi total; it is never reset except by updateBufferFieldLength.
	     */
	    private void calcLength(int fieldLen)
		{
		/*
		 * The xatmi and tp buffer lengths are tracked separately.
		 */
		totalLen += fieldLen;
		}
	    private void calcTpLength(int fieldLen) {
			totalTpLen += fieldLen;
		}
	    
	    
		    
  /**
     * For the DtpBufferField field type, sets the lengths from the length
     * of the dataItem.
     * 
     * @param dataItem 
     *               dataItem assigned to the DtpData object.
     *
     */
   public void updateBufferFieldLength(Object dataItem) throws IllegalArgumentException
	   {
	   int dataItemLength   = 0;
	   
	   // just make sure the parameters are valid
        if (dataItem != null)
        {
        // Only String and byte[] are measured; any other non-null type is rejected.
        if (dataItem instanceof String)
            dataItemLength = ((String)dataItem).length() ; 
        else if (dataItem instanceof byte[])
            dataItemLength = ((byte[])dataItem).length ; 
          else
            throw new IllegalArgumentException("INTERNAL ERROR: dataItem is the wrong type");
        }
        // Replaces both totals rather than adding, so earlier fields' lengths are discarded.
        // Example: a 10-character string gives 16 and 10; null gives 6 and 0.
        totalLen = DTP_TAGVALUE_LENGTH + dataItemLength;
		totalTpLen = dataItemLength;
   	}
		    
		    
	public int getLength()
    {
        return(totalLen);
    }
    
	public int getTpLength()
    {
        return(totalTpLen);
    }


    /**
     * Validates that the java class specified for the java class type maps
     * to the type
     * 
     * @param field 
     *               DtpField object
     * @param javaClassType
     *               java class type
     * 
     * @return boolean   True if the java class specified for the java class
     *                   type maps to the type, false otherwise
     */
    protected static boolean 
    validJavaClassType(DtpNumericField field, int javaClassType)
        {
		// every class type except JAVA_CHARACTER is valid for DtpNumericField
		return  (javaClassType != JAVA_CHARACTER);
        }
        

    /**
     * Validates that the java class specified for the java class type maps
     * to the type
     * 
     * @param field 
     *               DtpMCPCobolNumericField object
     * @param javaClassType
     *               java class type
     * 
     * @return boolean   True if the java class specified for the java class
     *                   type maps to the type, false otherwise
     */
    protected static boolean 
    validJavaClassType(DtpMCPCobolNumericField field, int javaClassType)
        {
		// JAVA_CHARACTER, string or date is not valid for DtpMCPCobolNumericField
		return ((javaClassType != JAVA_CHARACTER) &&
				(javaClassType != JAVA_STRING)		  &&
				(javaClassType != JAVA_DATE));
		}



    /**
     * Validates that the java class specified for the java class type maps
     * to the type
     * 
     * @param field 
     *               DtpAlphaNumericField object
     * @param javaClassType
     *               java class type
     * 
     * @return boolean   True if the java class specified for the java class
     *                   type maps to the type, false otherwise
     */
    protected static boolean 
    validJavaClassType(DtpAlphaNumericField field, int javaClassType)
        {
		// JAVA_CHARACTER or string is valid for DtpAlphaNumericField
		return ((javaClassType == JAVA_CHARACTER) ||
				(javaClassType == JAVA_STRING));
		}

        /**
     * Validates that the java class specified for the java class type maps
     * to the type
     * 
     * @param field 
     *               DtpBufferField object
     * @param javaClassType
     *               java class type
     * 
     * @return boolean   True if the java class specified for the java class
     *                   type maps to the type, false otherwise
     */
    protected static boolean 
    validJavaClassType(DtpBufferField field, int javaClassType)
        {
		/* check to see if the java class type is valid for DtpBufferField */
                return ((javaClassType == JAVA_STRING) ||
                                (javaClassType == JAVA_BYTE)   ||
                                (javaClassType == JAVA_BYTE_ARRAY) ||
                                (javaClassType == JAVA_CHARACTER) ||
                                (javaClassType == JAVA_DATE)  );

		}



}
