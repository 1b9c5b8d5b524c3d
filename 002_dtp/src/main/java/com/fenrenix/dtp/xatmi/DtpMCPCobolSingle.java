/*
 * Encodes a field's value as an MCP floating-point real, and decodes one back into the Java class
 * requested for the field. toByteArray checks the adapter and the value, then calls convertToMCP,
 * which reduces the value to a float and encodes it into real. It then writes real to the buffer
 * with putAligned. insertToJava decodes a float from the buffer through DtpXatmi, converts it with
 * DtpDataUtilities.convertNumber into dtpRealValue, and getObjectValue returns that result. The
 * conversion helpers use the inherited ra, so an entry point must set it first.
 */
package com.fenrenix.dtp.xatmi;

import com.fenrenix.dtp.connector.DtpResourceAdapter;
import com.fenrenix.dtp.connector.DtpResourceWarning;
import com.fenrenix.dtp.connector.StringUtil;

import java.nio.ByteBuffer;

import javax.resource.ResourceException;
import javax.resource.spi.ResourceAdapterInternalException;

/**
 *  <P>
 * Class DtpMCPCobolSingle handles the conversion between single precision
 * floating point Java data objects and 4-bytes single precision MCP floating point data.
 *
 */
public final class DtpMCPCobolSingle extends DtpData
{
    private final static int dataHandlerType = MCP_REAL_HANDLER;

    private final static String className = "DtpMCPCobolSingle";
    /**
     * Encoded bytes from the last convertToMCP; each call replaces them.
     */
    private byte[] real;
    /**
     * Decoded result of the last insertToJava; null until then.
     */
    private Object dtpRealValue;
    private DtpMCPCobolNumericField field;
    private Object dataItem;
    private int dataItemType;
    private int javaClassType;

    /**
     * dataItem is the value to encode and dataItemType its class code; javaClassType selects the
     * class produced when decoding.
     */
    DtpMCPCobolSingle(DtpMCPCobolNumericField field, Object dataItem, int dataItemType, int javaClassType)
    {
        super(dataHandlerType);
        this.field = field;
        this.dataItem = dataItem;
        this.dataItemType = dataItemType;
        this.javaClassType = javaClassType;
    }

    /**
     *
     * @throws ResourceAdapterInternalException
     * @throws ResourceException
     */
     protected void convertToMCP() throws ResourceAdapterInternalException, ResourceException
    {
        float floatValue;

        // Any Number is narrowed with floatValue, so a double or long value can lose precision
        // here.
        if (dataItem instanceof Number)
        {
            floatValue = ((Number) dataItem).floatValue();
        }   // other values are parsed from their string form
        else
        {
            // Any other object is parsed from its string form as a float; this call uses ra, which
            // toByteArray sets before calling here.
            Float floatObject = (Float) DtpDataUtilities.convertString(dataItem + "", DtpDataConstants.JAVA_FLOAT , 0, false, ra);
            floatValue = floatObject.floatValue();
        }

        // The whole encoding is done by DtpXatmi.encodeMcpFloat, and the result replaces real.
        real = DtpXatmi.encodeMcpFloat(floatValue);
    }

    protected java.lang.Float convertFromMCP(com.fenrenix.dtp.xatmi.XatmiByteBuffer buf) throws ResourceAdapterInternalException
    {
        // Decoding is done entirely by DtpXatmi.decodeMcpFloat reading from buf; the result is
        // boxed so convertNumber can take it as an object.
        return new Float(DtpXatmi.decodeMcpFloat(buf));
    }

    /**
     *
     * @param buf
     * @param ra
     * @param viewType
     * @param mcpConverter
     * @param warnings
     * @param bufferTrace
     * @throws ResourceException
     * @throws ResourceAdapterInternalException
     */
    @Override
    public void toByteArray(com.fenrenix.dtp.xatmi.XatmiByteBuffer buf, DtpResourceAdapter ra, String viewType, DtpCharacterConverter mcpConverter,
                            DtpResourceWarning warnings, boolean bufferTrace)
    throws ResourceException, ResourceAdapterInternalException
    {
        // Stored so convertToMCP and the trace calls can use the adapter; a missing adapter fails
        // before any conversion.
        if (ra == null)
            throw new ResourceAdapterInternalException("RA is required at run-time, not found");
        else
            this.ra = ra;
        ra.traceFiner(className, "toByteArray", "Entering Method toByteArray");

        // A null value cannot be encoded, so the call fails with NUMERIC_VALUE_INCORRECT before
        // anything is written to buf.
        if (dataItem == null)
        {
            String message = DtpDataUtilities.logNullDataError("DtpMCPCobolSingle.toByteArray",
                                                               this.getField().getFieldName());
            throw new ResourceException(message, "NUMERIC_VALUE_INCORRECT");
        }

        if (bufferTrace  ||  ra.getBufferTrace_boolean())
            ra.traceBuffer(className, "toByteArray", bufferTrace,
                           "TRACE BUFFER - data to be converted is " +
                           DtpDataUtilities.dtpFieldPropertiesToString(field) +
                           "Data Value: " + StringUtil.dumpValue(dataItem));

        // Fills real for the current dataItem, so it must run before the write below.
        convertToMCP();

        // store real in xatmi buffer
        buf.putAligned(real);

        if (bufferTrace  ||  ra.getBufferTrace_boolean())
            ra.traceBuffer(className, "toByteArray", bufferTrace,
                           "TRACE BUFFER - Real value after conversion is " +
                           StringUtil.dumpBytesToString(real));

        ra.traceFiner(className, "toByteArray", "Exiting Method toByteArray real value is " + StringUtil.dumpBytesToString(real));
    }

    @Override
    public void toByteArray(java.nio.ByteBuffer buf, DtpResourceAdapter ra, DtpResourceWarning warnings, boolean bufferTrace)
    throws ResourceException
    {
    }

    /**
     *
     * @param buf
     * @param ra
     * @param viewType
     * @param mcpConverter
     * @param warnings
     * @param bufferTrace
     * @throws ResourceException
     * @throws ResourceAdapterInternalException
     */
    @Override
    public void insertToJava(com.fenrenix.dtp.xatmi.XatmiByteBuffer buf, DtpResourceAdapter ra, String viewType, DtpCharacterConverter mcpConverter,
                             DtpResourceWarning warnings, boolean bufferTrace)
    throws ResourceException, ResourceAdapterInternalException
    {
        // Stored so the trace calls can use the adapter; a missing adapter fails before anything
        // is read from buf.
        if (ra == null)
            throw new ResourceAdapterInternalException("RA is required at run-time, not found");
        else
            this.ra = ra;
        ra.traceFiner(className, "insertToJava", "Entering method insert");

        // The float is always decoded first; only the next step depends on javaClassType.
        Float floatResult = convertFromMCP(buf);
        // convert real to the requested Java class type
        try
        {
            dtpRealValue = DtpDataUtilities.convertNumber(floatResult, javaClassType);
        }
        catch (ResourceAdapterInternalException raie)
        {
            // A failed conversion is logged with the decoded float and the requested class, then
            // rethrown as UNABLE_TO_CONVERT.
            String message = DtpDataUtilities.logDataConversionError("DtpMCPCobolSingle.insert", floatResult,
                                                                     DtpDataUtilities.getJavaClassType(javaClassType),
                                                                     javaClassType, field.getFieldName());
            throw new ResourceAdapterInternalException(message, "UNABLE_TO_CONVERT");
        }

        if (bufferTrace ||  ra.getBufferTrace_boolean())
            ra.traceBuffer(className, "insertToJava", bufferTrace,
                           "TRACE BUFFER - Data received from peer for" +
                           DtpDataUtilities.dtpFieldPropertiesToString(field) +
                           "Value Received: " + StringUtil.dumpValue(dtpRealValue));

        ra.traceFiner(className, "insertToJava", "exiting method insert for Floats");
    }

    @Override
    public void insertToJava(java.nio.ByteBuffer buf, DtpResourceAdapter ra, String viewType, DtpResourceWarning warnings, boolean bufferTrace)
    throws ResourceAdapterInternalException
    {
    }

    @Override
    public Object getObjectValue()
    {
        // Null until insertToJava has decoded a value.
        return dtpRealValue;
    }

    /**
     *
     * @param value
     */
    @Override
    public void setObjectValue(Object value)
    {
        // The value is encoded by the next toByteArray call; it does not change the result
        // returned by getObjectValue.
        dataItem = value;
    }

    /** This method returns the actual field object containing all format
     * information for the current field to be converted. */

    @Override
    public DtpField getField()
    {
        return field;
    }

    @Override
    protected int getDataItemClassType()
    {
        return dataItemType;
    }

    @Override
    protected void setDataItemClassType(int dataItemClassType)
    {
        this.dataItemType = dataItemClassType;
    }
}
