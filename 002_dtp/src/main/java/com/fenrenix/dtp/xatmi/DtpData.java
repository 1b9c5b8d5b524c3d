package com.fenrenix.dtp.xatmi;

import com.fenrenix.dtp.connector.DtpResourceAdapter;
import com.fenrenix.dtp.connector.DtpResourceWarning;

import java.io.Serializable;
import java.nio.ByteBuffer;

import javax.resource.ResourceException;

/**
 * Class containing XATMI dataField                        
 * For internal use only                          <BR>
 */
public abstract class DtpData implements Serializable {

    /**
     * Each concrete data item passes one of these codes to the constructor, and
     * convertHandlerToString gives its display text.
     */
    protected static final int ARRAY_HANDLER = 1;
    protected static final int MCP_BINARY_HANDLER = 2;
    protected static final int DATE_HANDLER = 3;
    protected static final int MCP_DECIMAL_HANDLER = 4;
    protected static final int MCP_DOUBLE_HANDLER = 5;
    protected static final int STRING_HANDLER = 6;
    protected static final int MCP_PACKED_DECIMAL_HANDLER = 7;
    protected static final int PRIMITIVE_ARRAY_HANDLER = 8;
    protected static final int MCP_REAL_HANDLER  = 9;
    protected static final int RECORD_HANDLER = 10;
    protected static final int XML_HANDLER = 11;
    protected static final int DTP_INTEGER_HANDLER = 12;
    protected static final int DTP_REAL_HANDLER = 13;
    protected static final int DTP_OCTET_HANDLER = 14;
    protected static final int BUFFER_HANDLER = 15;

    /**
     * This space is translated through the active converter to find the pad byte for that
     * encoding.
     */
    protected static final String WHITE_SPACE_CHAR = " ";
    String value;

    private boolean varyingArray;
    private static final String className = "DtpData";
    
    private int dtpDataHandlerType;
    /**
     * Being transient, this is null after deserialization until it is set again, so users must
     * check it for null.
     */
    protected transient DtpResourceAdapter ra = null;

    /* Create a new dtpData of specified type 
     * @param dtpDataHandlerType the data handler type
     */
    public DtpData(int dtpDataHandlerType){
        this.dtpDataHandlerType = dtpDataHandlerType;
    }

    
    /** 
     * Returns the DtpField; always null here.
     * @return DtpField
     */
    public DtpField getField(){
        // This always returns null at this level, and subclasses may override it.
        return null;
    }

    /**
     * Obtain the white space character from the data
     * translator and use to pad variable length dataItem fields
     */
    
    protected byte getWhiteSpaceChar(DtpCharacterConverter converter,
                                     DtpResourceWarning warnings)
    {
        byte[] whiteSpace = null;
        // With no converter, the fallback 0x40 is used, which the warning text calls the EBCDIC
        // space.
        if (converter != null)
        {
            // Any exception from the converter is absorbed, so padding never fails the conversion.
            // It only degrades to 0x40.
            try {
                whiteSpace = converter.translateFromUnicode(WHITE_SPACE_CHAR);
            } catch (Exception e) {
                //  catch any and all exceptions and use a default value for EBCDIC space
                if (warnings != null) {
                    // A warnings object takes precedence over logging. When both warnings and ra
                    // are null, the failure is not reported at all.
                    String converterName = converter.getConverterName();
                    String defaultMessage = "White Space Conversion Error: Unable to obtain white space character "+
                        " for DtpCharacterConverter: + " + converterName + 
                        "using EBCDIC space char 0x" + "40";
                    warnings.addWarning("REC_WHITE_SPACE_WARNING",
                                        new Object[] {converterName}, defaultMessage);
                } else if (ra != null) {
                    ra.logInfo(className,"getWhiteSpaceChar",
                               "REC_WHITE_SPACE_WARNING", 
                               e.getMessage());
                    }
            }
        }

        // Only the first translated byte is used, so the converter must return at least one byte
        // for a space.
        return (whiteSpace == null ? (byte)0x40 : whiteSpace[0]);
    }

    /** 
     * Sets whether this dataItem is a varying array.
     * @param varying true if this dataItem is a varying array
     */
    public void setVaryingArray(boolean varying)
    {
        varyingArray = varying;
    }

    /** 
     * Returns whether this dataItem is a varying array.
     * @return true if this dataItem is a varying array
     */
    public boolean getVaryingArray()
    {
        return varyingArray;
    }

    /**
     * This has the same result as getVaryingArray and is kept as an alternative accessor name.
     */
    public boolean isVaryingArray()
    {
        return varyingArray;
    }

    protected int getDtpDataHandlerType(){
        return dtpDataHandlerType;
    }
    
    /**
     * Any code outside 1 to 15 gives "Invalid Data Handler".
     */
    private String convertHandlerToString(){
        switch (dtpDataHandlerType)
        {
            case ARRAY_HANDLER:
                return "Array Handler";
                                    
            case MCP_BINARY_HANDLER:
                return "MCP Binary Handler";
                                    
            case BUFFER_HANDLER:
                return "DTP Buffer Handler";

            case DATE_HANDLER:
                return "Date Handler";
                                    
            case MCP_DECIMAL_HANDLER:
                return "MCP Decimal Handler";
                                    
            case MCP_DOUBLE_HANDLER:
                return "MCP Double Handler";
                                    
            case STRING_HANDLER:
                return "String Handler";
                                    
            case MCP_PACKED_DECIMAL_HANDLER:
                return "MCP Packed Decimal Handler";
                                    
            case PRIMITIVE_ARRAY_HANDLER:
                return "Primitive Array Handler";
                                    
            case MCP_REAL_HANDLER:
                return "MCP real Handler";
                                   
            case RECORD_HANDLER:
                return "Record Handler";
            case XML_HANDLER:
                return "XML Handler";
                                    
            case DTP_INTEGER_HANDLER:
                return "DTP Short Handler";
                                    
            case DTP_REAL_HANDLER:
                return "DTP Long Handler";
                                    
            case DTP_OCTET_HANDLER:
                return "DTP byte Handler";

        default:
                return "Invalid Data Handler";
            
        }
    }
    
    /**
     * Called when converting from Java to MCP 
     * 
     * @param outputBuffer XatmiByteBuffer
     * @param ra DtpResourceAdapter used in some dtp record data handlers
     * Used in DTP Log Messages
     * @param MCPDataItemName Name of the MCP dataItem in record being worked with.
     * Used in warning messages.
     * @param converter DtpCharacterConverter
     * @param warnings DtpResourceWarning
     * @param pseudoConverstational pseudo-conversational flag
     * @throws ResourceException 
     */

    public abstract void toByteArray(XatmiByteBuffer outputBuffer, 
                                     DtpResourceAdapter ra, 
                                     String MCPDataItemName, 
                                     DtpCharacterConverter converter,
                                     DtpResourceWarning warnings, 
                                     boolean pseudoConverstational)  
        throws ResourceException;
    
    /**
     * Called when converting from Java to MCP 
     * 
     * @param outputBuffer ByteBuffer
     * @param ra DtpResourceAdapter used in some dtp record data handlers
     * Used in DTP Log Messages
     * @param warnings DtpResourceWarning
     * @param pseudoConverstational pseudo-conversational flag
     * @throws ResourceException 
     */

    public abstract void toByteArray(ByteBuffer outputBuffer, 
                                     DtpResourceAdapter ra, 
                                     DtpResourceWarning warnings, 
                                     boolean pseudoConverstational)  
        throws ResourceException;

    /**
     * Called when converting from MCP -> Java 
     * The context of the incoming byteBuffer will be placed at the next position
     * 
     * @param inputBuffer XatmiByteBuffer
     * @param ra DtpResourceAdapter used in some dtp record data handlers
     * @param MCPDataItemName Name of the MCP dataItem in record being worked with.
     * @param converter DtpCharacterConverter
     * @param warnings DtpResourceWarning
     * @param pseudoConverstational pseudo-conversational flag
     * @throws ResourceException 
     */
    public abstract void insertToJava(XatmiByteBuffer inputBuffer, 
                                     DtpResourceAdapter ra, 
                                     String MCPDataItemName,
                                     DtpCharacterConverter converter,
                                     DtpResourceWarning warnings,
                                     boolean pseudoConverstational)  
        throws ResourceException;

    /**
     * Called when converting from MCP -> Java
     * The context of the incoming byteBuffer will be placed at the next position
     * 
     * @param inputBuffer ByteBuffer
     * @param ra DtpResourceAdapter used in some dtp record data handlers
     * @param MCPDataItemName Name of the MCP dataItem in record being worked with.
     * @param warnings DtpResourceWarning
     * @param pseudoConverstational pseudo-conversational flag
     * @throws ResourceException 
     */
    public abstract void insertToJava(ByteBuffer inputBuffer, 
                                      DtpResourceAdapter ra, 
                                      String MCPDataItemName,
                                      DtpResourceWarning warnings, 
                                      boolean pseudoConverstational)  
        throws ResourceException;


    /**
     * Returns the Objects value.
     */
    public abstract Object getObjectValue();

    /**
     * Sets the Object Value.
     * @param inobj
     * @exception IllegalArgumentException
     */
    public abstract void setObjectValue(Object inobj) throws IllegalArgumentException;


    /**
     * Tells DtpData about the kind of data returned from Java   
     * Used by the record stuff to translate various types.
     * @return the data item class type
     */

    protected abstract int getDataItemClassType();
    /**
     * Subclasses decide how the handler type passed here is stored.
     */
    protected abstract void setDataItemClassType(int handlerType);

}
