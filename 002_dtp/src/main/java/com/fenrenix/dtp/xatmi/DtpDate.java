package com.fenrenix.dtp.xatmi;

import com.fenrenix.dtp.connector.DtpResourceAdapter;
import com.fenrenix.dtp.connector.DtpResourceWarning;
import com.fenrenix.dtp.connector.StringUtil;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.resource.ResourceException;
import javax.resource.spi.ResourceAdapterInternalException;

/**
 * Holds one date value for a DtpDateField and converts it to and from MCP bytes. Outbound, a
 * java.util.Date is formatted with the field's SimpleDateFormat, then padded or truncated to the
 * field precision. Inbound, the bytes become a String, which is never parsed back into a Date.
 */
public class DtpDate extends DtpData
{
	// Type associated with dataItem used via reflection.
	protected static final int dataHandlerType = DATE_HANDLER;
	
	// Class name, used for tracing - Must be kept in sync with the actual name of the class for traces to function properly.
	private static final String className = "DtpDate";

	/* Used to keep a record of the date obtained from the MCP. This date will be used to fill in the property. The
	* property must always be a reference class so that it can be set to null if the date has been initialized.
	*/
	private String dtpDateResult;

	/*
	* byte[] 'dtpDate' is used to keep a record of the data that will be sent to the MCP.
	*/
	private byte[] dtpDate;

	/*
	* String 'dateFromMCP' is used to keep a record of the date received from the MCP.
	*/
	private String dateFromMCP;

	/*
	* int 'dtpDateLength' is used to keep track of the length of the date that we received from the MCP.
	*/
	private int dtpDateLength;

	// The java.util.Date object the user set using the DtpDate setObject method.
	Date dataItem;

	/**
	* The DTP definition for this exported field.
	*/
	DtpDateField field;

	/**
	* DtpDate constructor used by the DtpRecord class when assigning to fields
	*/
	DtpDate(DtpDateField field, Date dataItem)
	{
		// DATE_HANDLER is passed to DtpData so this handler can be found through
		// reflection.
		super(dataHandlerType);
		this.dataItem = dataItem;
		this.field = field;
	}

	/**
	* Convert the Unicode (Java) Date value into an MCP format date.
	* 
	* <p><b>NOTE:</b> All string manipulation must be done after the data has been 
	* converted to an MCP value (byte string) since the conversion could change the length of the data 
	* when labeled high or low. It cannot be done while in Unicode since some languages have 
	* double-byte characters.
	* 
	* @param  warnings This parameter is used to keep a reference to a warning while not throwing an exception.
	*/
	protected void convertToMCP(DtpCharacterConverter converter, DtpResourceWarning warnings) throws ResourceAdapterInternalException, ResourceException
	{
		// If converter is null, then fail - we don't know what character set should be used.
		verifyConverter(converter);
		
		// Define an intermediate date object with which to work.
		Date theDate = null;

		// If assignDate is true, then use the current date/time...
		if (field.isAssignDate())
		{
			// The timestamp is taken at conversion time and dataItem is ignored, so every send
			// carries a new value.
			theDate = new java.util.Date();
		}
		else // If assignDate is false, then a user-supplied date/time must be used.
		{
			// On this path dataItem is non-null when called through toByteArray, which rejects
			// null unless assignDate is set.
			theDate = dataItem;
		}
				
		// Get the template specified by the user when this DtpDateField object was created.
		SimpleDateFormat dateFormatter = field.getDateFormat();

		// The date formatter is required by the class - bomb out if is not present...
		if (dateFormatter == null)
		{
			// Without a format there is no way to render the date, so conversion stops before
			// anything is translated.
			String message = StringUtil.getMessage("INVALID_DATE_FORMAT", "null");
			throw new ResourceAdapterInternalException(message, "INVALID_DATE_FORMAT"); // $JL-EXC$
		}

		// Format the intermediate date object using the template provided by the user.
		String dateString = dateFormatter.format(theDate);
		
		// Form the string value for the date, checking to make sure that the supplied data is not too long.
		int fieldPrecision = field.getPrecision();

		// Convert to a Platform byte array.
		dtpDate = converter.translateFromUnicode(dateString);

		// If dtpDate is NULL then translation failed...
		if (dtpDate == null)
		{
			// A null result from the converter means the string could not be translated; the error
			// is reported under the date format code.
			String message = StringUtil.getMessage("UNABLE_TO_TRANSLATE", dateString, converter);
			throw new ResourceAdapterInternalException(message, "INVALID_DATE_FORMAT"); // $JL-EXC$
		}

		// Ensure that there is room for the data...
		if (dtpDate.length > fieldPrecision)
		{
			// If truncation is not allowed, then complain...
			if (!field.isTruncationAllowed())
			{
				// With truncation disabled, an oversized value is rejected, but dtpDate already
				// holds the full translated bytes at this point.
				String message = StringUtil.getMessage("DATA_OVERFLOW", dateString, 
					Integer.toString(dateString.length()), Integer.toString(fieldPrecision), field.getFieldName());
				throw new ResourceException(message, "DATA_OVERFLOW");  // $JL-EXC$
			}

			// If truncation is allowed, then issue a warning back to the user.
			if (warnings != null)
			{
				// Message that will be used in the warning if a list of parameters is not provided.
				String defaultMessage = "Date Truncated: DtpDate.convertToMCP - original data = "
					+ dateString + ", truncated data = " + dateString.substring(0, Math.min(fieldPrecision, dateString.length()));
				// Add a new warning to the warning log.
				warnings.addWarning("DATA_TRUNCATION", new Object[] {"Date.convertToMCP", dateString, 
					dateString.substring(0, Math.min(fieldPrecision, dateString.length())), new Integer(dateString.length() - fieldPrecision)},
					defaultMessage);
			}
			else
			{
				// User does not have a reference to the warnings object - log the warning to INFO.
				ra.logInfo(className, "convertToMCP", "DATA_TRUNCATION", new Object[] {"DtpDate.convertToMCP", dateString, 
					dateString.substring(0, Math.min(fieldPrecision, dateString.length())), new Integer(dateString.length() - fieldPrecision)});
			}

			// Cut the data down to the field size so that only fieldPrecision bytes are sent.
			byte[] truncated = new byte[fieldPrecision];
			// The leading bytes are kept regardless of justification. For example, pattern
			// "yyyyMMddHHmm" gives 12 bytes; with precision 8 only the first 8 bytes, year through
			// day, are sent.
			System.arraycopy(dtpDate, 0, truncated, 0, fieldPrecision);
			dtpDate = truncated;

			// Set the string length to the precision specified by the user.
			dtpDateLength = fieldPrecision;
		}
		else if (dtpDate.length < fieldPrecision)
		{
			// If the date is smaller than necessary, then pad the date out to the correct length with a blank character taking justification into consideration.
			byte[] temp = dtpDate;
			// Padding works on the translated bytes, not on characters. For example, 6 data bytes
			// with precision 8: left-justified puts data in bytes 0-5 and pad in 6-7;
			// right-justified gives len = 2, pad in 0-1 and data in 2-7.
			dtpDate = new byte[fieldPrecision];
			// The pad byte is obtained with the same converter as the data.
			byte whiteSpace = getWhiteSpaceChar(converter, warnings);
			// LEFT_JUSTIFICATION: left-justify, padding after the data.
			if (field.getFieldJustification() == DtpDataConstants.LEFT_JUSTIFICATION)
			{
				// The fill range and the copy range do not overlap, so their order does not
				// matter.
				for (int i = temp.length; i < dtpDate.length; i++)
				{
					dtpDate[i] = whiteSpace;
				}
				// Copy the data to the start of the array.
				System.arraycopy(temp, 0, dtpDate, 0, temp.length);
			}
			else
			{
				// Right-justify, padding before the data.
				int len = dtpDate.length - temp.length;
				// len is the number of leading pad bytes, so the data ends exactly at the last
				// byte of the field.
				for (int i = 0; i < len; i++)
				{
					dtpDate[i] = whiteSpace;
				}
				// Copy the data after the padding.
				System.arraycopy(temp, 0, dtpDate, len, temp.length);

			}
			// This array length will be the number of bytes sent to the MCP.
			dtpDateLength = dtpDate.length;
		}
		else
		{
			// dtpDate.length == fieldPrecision...
			dtpDateLength = dtpDate.length;
		}
	}
	
	
	/**
	* Convert the date received from the MCP (a byte string) to a Java object.
	* 
	*  <p><b>NOTE:</b> Once this data has been converted to a Unicode string, it is safe to do trimming.
	* 
	*/
	protected void convertFromMCP(XatmiByteBuffer buf, DtpCharacterConverter mcpConverter, DtpResourceWarning warnings) throws ResourceAdapterInternalException, ResourceException
	{
		// Check that a valid converter has been specified.
		verifyConverter(mcpConverter);
		
		// Take into account any precision value specified by the user while grabbing the date from the MCP.
		int precision = field.getPrecision();

		/*
		* Ensure that the buffer holds at least as much data as the field requires.
		*/
		if (precision > (buf.limit() - buf.position()))
		{
			// The amount of data expected is greater than what the buffer is holding!
			int dataLen = buf.limit() - buf.position();
			// Fails before any byte is read when fewer than precision bytes remain, so the buffer
			// position is left unchanged.
			String message = DtpDataUtilities.logDataExpected("DtpDate.convertToMCP", "data", dataLen, 0, precision, field.getFieldName());
			throw new ResourceAdapterInternalException(message, "DATA_INCORRECT"); // $JL-EXC$
		}

		/**
		 * The field has a length defined within the class.  Grab only this much data.
		 */  
		dtpDateLength = Math.min(buf.limit() - buf.position(), precision);
		// Check to make sure that the buffer contains enough data to meet the precision specified for this field.
		if (dtpDateLength < precision)
		{
			// The buffer does not have enough data.  Log a warning and allow the process to continue.
			String defaultMessage = "Incomplete Data Received: [DtpDate.convertFromMCP] - " + precision + " bytes expected, "
				+ dtpDateLength + " bytes received";
			Object[] params = {"DtpDate.convertFromMCP", new Integer(precision), new Integer(dtpDateLength), field.getFieldName()};

			if (warnings != null)
			{
				warnings.addWarning("INCOMPLETE_DATA_RECEIVED", params, defaultMessage);
			}
			else
			{
				ra.logInfo(className, "convertFromMCP", "INCOMPLETE_DATA_RECEIVED", params);
			}
		}

		// Once the precise number of bytes has been determined, read the date bytes.
		byte data[] = new byte[dtpDateLength];
		// data is sized to dtpDateLength, so exactly that many bytes are requested. A precision of
		// 0 reads nothing and yields an empty string.
		buf.get(data);
		// Translate the MCP bytes to a Unicode string.
		dateFromMCP = mcpConverter.translateToUnicode(data, dtpDateLength);
	}
	
	/**
	* toByteArray is invoked with a buffer parameter.
	*/
	public void toByteArray(XatmiByteBuffer buf, DtpResourceAdapter ra, String viewType, DtpCharacterConverter mcpConverter, DtpResourceWarning warnings, boolean bufferTrace) throws ResourceException, ResourceAdapterInternalException
	{
		// ra must be stored before convertToMCP, which logs truncation through it when no warnings
		// object is supplied.
		if (ra == null)
		{
			throw new ResourceAdapterInternalException("RA is required at run-time, not found");
		}
		else
		{
			this.ra = ra;
		}

		ra.traceFiner(className, "toByteArray", "entering method toByteArray");

		// Always make sure we have either valid data or assignDate specified...
		if (dataItem == null)
		{
			// A null date is accepted only when assignDate is set, because convertToMCP then
			// substitutes the current time.
			if (!field.isAssignDate())
			{
				// We received null data and we don't have permission to assign it.  Throw an exception.
				String message = DtpDataUtilities.logNullDataError("DtpDate.toByteArray", this.getField().getFieldName());
				throw new ResourceException(message, "NULL_DATA_SENT"); // $JL-EXC$
			}
			else
			{
				// We received a null date, but we have permission to assign the date.  Log an info message saying null data was received.
				ra.logInfo(className, "toByteArray", "NULL_DATA_SUPPLIED");
			}
		}

		// Tracing runs when either the per-call flag or the adapter-wide flag is on.
		if (bufferTrace || ra.getBufferTrace_boolean())
		{
			ra.traceBuffer(className, "toByteArray", bufferTrace, "TRACE BUFFER - converting DtpData item"
				+ dataItem);
		}

		// Convert the Unicode (Java) Date value into an MCP format date.
		convertToMCP(mcpConverter, warnings);

		// Copy processed value to the buffer.
		buf.put(dtpDate);

		// By now dtpDate holds the padded or truncated bytes that were written, exactly precision
		// long.
		if (bufferTrace || ra.getBufferTrace_boolean())
		{
			ra.traceBuffer(className, "toByteArray", bufferTrace, "TRACE BUFFER - Decimal value after conversion is "
				+ StringUtil.dumpBytesToString(dtpDate));

			ra.traceBuffer(className, "toByteArray", bufferTrace, "TRACE BUFFER - exiting toByteArray (DtpDate) MCP Date is "
				+ StringUtil.dumpBytesToString(dtpDate));
		}
	}

	/**
	* toByteArray is invoked with a ByteBuffer parameter.
	*/
	public void toByteArray(ByteBuffer buf, DtpResourceAdapter ra, DtpResourceWarning warnings, boolean bufferTrace)
		throws ResourceAdapterInternalException
	{
		if (ra == null)
		{
			throw new ResourceAdapterInternalException("RA is required at run-time, not found");
		}
		else
		{
			this.ra = ra;
		}
        ra.traceFiner(className, "toByteArray", "entering method toByteArray for Date");
		ra.traceFiner(className, "toByteArray", "exiting method toByteArray for Date");
	}

	/**
	* insertToJava is invoked with a buffer parameter.
	*/
	public void insertToJava(XatmiByteBuffer buf, DtpResourceAdapter ra, String viewType, DtpCharacterConverter mcpConverter, DtpResourceWarning warnings, boolean bufferTrace) throws ResourceException
	{
		if (ra == null)
		{
			throw new ResourceAdapterInternalException("RA is required at run-time, not found");
		}
		else
		{
			this.ra = ra;
		}

		int offset = 0;

		ra.traceFiner(className, "insertToJava", "entering method insertToJava for Date");

		// Translate the byte array received from the MCP to a Unicode (i.e. Java) String object.
		convertFromMCP(buf, mcpConverter, warnings);
		// The result is kept as the raw translated string; trimming below is optional.
		dtpDateResult = dateFromMCP;

		/* Now that the value has been translated to a Unicode string, it is safe to perform data manipulation 
		 * such as trimming and logging.
		 */

		// Trim the data if indicated by the user.
		if (dtpDateResult != null && (field.isTrimAllowed()))
		{
			dtpDateResult = dtpDateResult.trim();
		}
		// dateFromMCP is reused only as the text for the log entry, so a null result is shown as
		// "null" while dtpDateResult itself stays null.
		dateFromMCP = (dtpDateResult == null)? "null" : dtpDateResult;

		// Log the results.
		ra.logInfo(className, "insertToJava", "INTERACTION_INFO_1", new Object[] 
		{new Integer(dtpDateLength), dateFromMCP});

		ra.traceFiner(className, "insertToJava", "exiting method insertToJava for Date");
	}

	/**
	* insertToJava is invoked with a ByteBuffer parameter.
	*/
	public void insertToJava(ByteBuffer buf, DtpResourceAdapter ra, String viewType, DtpResourceWarning warnings, boolean bufferTrace)
		throws ResourceAdapterInternalException
	{
		if (ra == null)
		{
			throw new ResourceAdapterInternalException("RA is required at run-time, not found");
		}
		else
		{
			this.ra = ra;
		}
        ra.traceFiner(className, "insertToJava", "entering method insertToJava for Date");
		ra.traceFiner(className, "insertToJava", "exiting method insertToJava for Date");
	}

	/**
	* Return the Java object value of the field.
	*/
	public Object getObjectValue()
	{
		// Returns a String, not a Date. It is null until insertToJava has run.
		return dtpDateResult;
	}

	/**
	* Set the Java object value of the field.
	*/
	public void setObjectValue(Object value) throws IllegalArgumentException
	{
		// instanceof is false for null, so this setter never stores a null date; only the
		// constructor can.
		if (!(value instanceof java.util.Date))
		{
			throw new IllegalArgumentException("Object is not an instance of java.util.Date");
		}

		dataItem = (java.util.Date) value;
	}

	/**
	* Get the field associated with this date data.
	*/
	public DtpField getField()
	{
		return field;
	}

	/**
	 * Every conversion needs a converter to choose the character set, so a missing one is an
	 * internal error.
	 */
	private void verifyConverter(DtpCharacterConverter mcpConverter) throws ResourceAdapterInternalException
	{
		if (mcpConverter == null)
		{
			String message = null;
			message = StringUtil.getMessage("INVALID_CHAR_CONVERTER", "converter is null");
			throw new ResourceAdapterInternalException(message, "INVALID_CHAR_CONVERTER"); // $JL-EXC$
		}
	}

	protected int getDataItemClassType()
	{
		return 0;
	}
	
	// Can't change the data item class type.
	protected void setDataItemClassType(int dataItemClassType)
	{
		// Do nothing.
	}
}
