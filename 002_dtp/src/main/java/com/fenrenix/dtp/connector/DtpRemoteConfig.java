package com.fenrenix.dtp.connector;

import com.fenrenix.dtp.xatmi.DtpCharacterConverter;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.resource.ResourceException;

/**
 * DtpRemoteConfig provides a way for the ManagedConnectionFactory to store properties
 * which are required to connect to the remote XATMI servers.
 */
public class DtpRemoteConfig implements Serializable {

	/**
	 * Contains the class name for use in tracing.
	 */
	private static final String className = "DtpRemoteConfig";

	// CAE = 0
	public static final int DEFAULT_ENCODING_TYPE = 0;

	// The default trace level for the resource adapter.
	public static final String DEFAULT_TRACE_LEVEL = "INFO";

	// Default execution timeout value in milliseconds.
	public static final int DEFAULT_EXECUTION_TIMEOUT = 60000;

	// The default MCP character encoding.
	public static final String DEFAULT_MCP_CHARACTER_ENCODING = "ASERIESEBCDIC";

	//  The outbound XATMI server name(s).
	private String[] serverNames = null;

	// The port number(s) for the outbound XATMI server.
	private int[] portNumbers = { 2476 };

	// The outbound XATMI server AE Title.
	private AeTitle aeTitle = null;

	// Encrypted Password
	private String serverLinkPwEncrypted = null;

	// User name.
	private String userName = null;

	// The default is not to use Compression.
	private String compression = "OFF";

	// The outbound XATMI server encoding type.
	private int encodingType = DEFAULT_ENCODING_TYPE;

	// The connector trace level. This value must be one of the following:
	// OFF, SEVERE, WARNING, INFO, FINE, FINER, or FINEST
	private String traceLevel = DEFAULT_TRACE_LEVEL;

	// Execution timeout in milliseconds; Integer.MIN_VALUE marks an unset value.
	private int executionTimeout = DEFAULT_EXECUTION_TIMEOUT;

	// The string containing the MCP character encoding.
	private String mcpCharacterEncoding = DEFAULT_MCP_CHARACTER_ENCODING;

	// This Resource Adapter.
	private transient DtpResourceAdapter ra;

	// Flag to indicate if the property should be set to null for a property
	// that causes an error when set.
	private boolean setValueOnErrorToNull = true;

	/**
	 * Constructor. Using default encoding type (CAE).
	 */
	public DtpRemoteConfig(DtpResourceAdapter ra) {
		// The adapter must be stored first, because it decides whether a failing setter clears its
		// property to null or keeps the old value.
		setRa(ra);
		if (ra != null) {
			ra.traceFinest(className,
					"DtpRemoteConfig",
					"Entering method");
		}
	}

	/**
	 * Default constructor. Using default encoding type (CAE).  Using null for
	 * the resource adapter.
	 */
	public DtpRemoteConfig() {
		// With no adapter, a setter that fails keeps the property's previous value.
		this((DtpResourceAdapter) null);
	}

	/**
	 * Build the map of properties.
	 *
	 * @return The properties map.
	 */
	public Map getConfigProperties() {

		// LinkedHashMap keeps insertion order, so dump prints properties in the order below. Every
		// value is a String or null, which equals, hashCode and dump all depend on.
		LinkedHashMap map = new LinkedHashMap(50);

		// Multi-valued properties appear as single ';'-joined strings.
		map.put("ServerName", getServerName());
		map.put("PortNumber", getPortNumber());
		map.put("AeTitle", getAeTitle());
		map.put("ServerLinkPwEncrypted", getServerLinkPwEncrypted());
		map.put("UserName", getUserName());
		map.put("EncodingType", getEncodingType());
		map.put("TraceLevel", getTraceLevel());
		map.put("ExecutionTimeout", getExecutionTimeout());
		map.put("McpCharacterEncoding", getMcpCharacterEncoding());
		map.put("Compression", getCompression());

		return map;
	}


	/**
	 * Returns a clone of this DtpRemoteConfig.
	 *
	 * @return Object.
	 * @throws CloneNotSupportedException.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy shares this.ra, so its setters follow the same clear-on-error rule as the
		// original. Each setter is also what normalises the copied value again.
		DtpRemoteConfig rConfig = new DtpRemoteConfig(this.ra);

		// Each property is copied separately; a property whose setter fails
		// is skipped so the remaining properties are still copied.
		try { rConfig.setServerName(this.getServerName()); } catch (Exception ex) { }
		// Each failure is ignored on its own, so the remaining properties are still copied. With
		// an adapter, a failed property is left null; without one, it keeps its default.
		try { rConfig.setPortNumber(this.getPortNumber()); } catch (Exception ex) { }
		try { rConfig.setAeTitle(this.getAeTitle()); } catch (Exception ex) { }
		try { rConfig.setServerLinkPwEncrypted(this.getServerLinkPwEncrypted()); } catch (Exception ex) { }
		try { rConfig.setUserName(this.getUserName()); } catch (Exception ex) { }
		try { rConfig.setEncodingType(this.getEncodingType()); } catch (Exception ex) { }
		try { rConfig.setTraceLevel(this.getTraceLevel()); } catch (Exception ex) { }
		try { rConfig.setExecutionTimeout(this.getExecutionTimeout()); } catch (Exception ex) { }
		try { rConfig.setMcpCharacterEncoding(this.getMcpCharacterEncoding()); } catch (Exception ex) { }
		try { rConfig.setCompression(this.getCompression()); } catch (Exception ex) { }

		return rConfig;
	}

	/**
	 * Compare two DtpRemoteConfig Objects.  The DtpRemoteConfig Objects are considered
	 * equal if the other object is a DtpRemoteConfig object and all of their properties
	 * are the same.
	 * @param obj  The object being compared to.
	 * @return boolean true if the DtpRemoteConfig is equal, otherwise false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DtpRemoteConfig) {
			DtpRemoteConfig rConfig = (DtpRemoteConfig)obj;
			// Only the ten string-form properties are compared. The adapter and the clear-on-error
			// flag take no part, and the key order does not affect Map equality.
			return rConfig.getConfigProperties().equals(this.getConfigProperties());
		}

		return false;
	}

	/**
	 * Get the hash code for the contents.
	 * @return An integer representation of the hash code for the DtpRemoteConfig.
	 */
	@Override
	public int hashCode() {
		// This hashes the same property map as equals, so equal configs have equal hash codes.
		return getConfigProperties().hashCode();
	}

	/**
	 * Print out all of the configuration properties to the given print writer.
	 * @param pw The print writer where the properties are to be printed.
	 */
	public void dump(PrintWriter pw) {
		Map props = getConfigProperties();

	   	Iterator it = props.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			// The cast holds because every getter in getConfigProperties returns String. A null
			// value prints as "null".
			String value = (String) props.get(key);
			pw.println(key + " = " + String.valueOf(value));
		}
	}


	/**
	 * Gets the server names to which the outbound AE connects to.
	 * @return The server names associated with this Association request.
	 */
	public String getServerName() {
		// A null or empty array gives null rather than an empty string.
		if (serverNames == null || serverNames.length == 0) {
			return null;
		}
		StringBuffer sb = new StringBuffer(100);
		for (int i = 0; i < serverNames.length; i++) {
			sb.append(serverNames[i]);
			sb.append(';');
		}
		// This drops the trailing ';'. For example, {"a","b"} becomes "a;b".
		sb.setLength(sb.length() - 1);
		return sb.toString();
	}


	/**
	 * Gets the server names to which the outbound AE connects to.
	 * @return The server names associated with this Association request.
	 */
	public String[] getServerName_array() {
		// This returns the internal array itself, so changes to it alter this config.
		return serverNames;
	}


	/**
	 * Gets the port number to which the outbound AE connects.
	 * @return The port number associated with this Association request.
	 */
	public String getPortNumber() {
		// For example, the default {2476} gives "2476", and {2476, 2477} gives "2476;2477".
		if (portNumbers == null || portNumbers.length == 0) {
			return null;
		}
		StringBuffer sb = new StringBuffer(100);
		for (int i = 0; i < portNumbers.length; i++) {
			sb.append(portNumbers[i]);
			sb.append(';');
		}
		sb.setLength(sb.length() - 1);
		return sb.toString();
	}


	/**
	 * Gets the port number to which the outbound AE connects.
	 * @return The port number associated with this Association request.
	 */
	public int[] getPortNumber_array() {
		return portNumbers;
	}


	/**
	 * Gets the AE-Title to which the outbound AE connects.
	 * @return AeTitle The AE-Title associated with this Association request.
	 */
	public String getAeTitle() {
		if (aeTitle == null) {
			return null;
		} else {
			return aeTitle.toString();
		}
	}


	/**
	 * Gets the AE-Title to which the outbound AE connects.
	 * @return AeTitle The AE-Title associated with this Association request.
	 */
	public AeTitle getAeTitle_AeTitle() {
		return aeTitle;
	}


	/**
	 * Gets the encrypted server link password.
	 * @return The encrypted server link password.
	 */
	public String getServerLinkPwEncrypted() {
		return serverLinkPwEncrypted;
	}


	/**
	 * Gets the user name associated with the outbound AE.
	 *
	 * @return The user name for this association request.
	 */
	public String getUserName() {
		return userName;
	}


	/**
	 * Gets the encoding for transmitting data across the link to the
	 * remote XATMI server.  If the data's native encoding differs from
	 * the remote servers encoding, the data must be converted to the
	 * native encoding of the remote server for interpretation.
	 *
	 * @return A description of the encoding Type that will be used across the link.
	 */
	public String getEncodingType() {
		// This maps 0 to CAE, 1 to NATIVE_MCP and 2 to TM2200. Integer.MIN_VALUE, left by a failed
		// setEncodingType, returns null.
		switch(encodingType) {
			case 0:
				return "CAE";
			case 1:
				return "NATIVE_MCP";
			case 2:
				return "TM2200";
			default:
				return null;
		}
	}

	/**
	 * Gets the encoding for transmitting data across the link.
	 *
	 * @return An integer constant specifying the encoding type.
	 */
	public int getEncodingType_int() {
		return encodingType;
	}

	/**
	 * Gets the encoding for transmitting data across the link.
	 *
	 * @return An integer constant specifying the encoding type.
	 */
	public int getXatmiEncodingType() {
		return getEncodingType_int();
	}

	/**
	 * Gets the current trace level.
	 *
	 * @return The resource adapter trace level.
	 */
	public String getTraceLevel() {
		return traceLevel;
	}




	/**
	 * Gets the current execution timeout level (measured in milliseconds).
	 * This is the amount of time to wait for a server response before
	 * throwing a ResourceException and timing out.
	 *
	 * @return The current execution timeout setting (measured in milliseconds).
	 */
	public String getExecutionTimeout() {
		// Integer.MIN_VALUE marks an unset timeout, which the property map shows as null.
		if (executionTimeout == Integer.MIN_VALUE) {
			return null;
		}
		return executionTimeout + "";
	}

	/**
	 * Gets the current execution timeout level (measured in milliseconds).
	 * This is the amount of time to wait for a server response before
	 * throwing a ResourceException and timing out.
	 *
	 * @return The current execution timeout setting (measured in milliseconds).
	 */
	public int getExecutionTimeout_int() {
		// Integer.MIN_VALUE is returned as is when the timeout is unset.
		return executionTimeout;
	}

	/**
	 * Gets the current execution timeout level (measured in milliseconds).
	 * This is the amount of time to wait for a server response before
	 * throwing a ResourceException and timing out.
	 *
	 * @return The current execution timeout setting.
	 */
	public Integer getExecutionTimeout_Integer() {
		return new Integer(executionTimeout);
	}

	/**
	 * Gets the current MCP character encoding.
	 *
	 * @return The current MCP character encoding.
	 */
	public String getMcpCharacterEncoding() {
		return mcpCharacterEncoding;
	}

	/**
	 * Gets the current Compression setting.
	 *
	 * @return The current Compression setting.
	 */
	public String getCompression() {
		return compression;
	}

	/**
	 *
	 * Sets the server names to which the outbound AE connects to.
	 * Multiple server names are separated by a ; or ,
	 *
	 * @param serverName The server name associated with this
	 * Association request.
	 */
	public void setServerName(String serverName)  {
		// Either ';' or ',' separates names, but getServerName always rejoins them with ';'. For
		// example, "a,b" reads back as "a;b".
		this.serverNames = StringUtil.parseTokensToStringArray(serverName, ";,");
	}


	/**
	 * Sets the port numbers to which the outbound AE connects to.
	 * Multiple port numbers are separated by a ; or ,
	 *
	 * @param portNumber The port number associated with this Association request.
	 * @throws ResourceException
	 *
	 */
	public void setPortNumber(String portNumber) throws ResourceException {
		// With an adapter set, the old ports are cleared first, so any invalid entry leaves
		// portNumbers null. Otherwise the old array survives, because the new one is assigned only
		// after every entry has parsed in the range 1 to 65535.
		if (setValueOnErrorToNull) {
			this.portNumbers = null;
		}
		String[] portNumberStrings = StringUtil.parseTokensToStringArray(portNumber, ";,");
		int[] tempPortNumbers = new int[portNumberStrings.length];
		for (int i = 0; i < tempPortNumbers.length; i++) {
			tempPortNumbers[i] = StringUtil.propertyValueToInt(portNumberStrings[i], "portNumber", 1, 65535, this.ra);
		}
		this.portNumbers = tempPortNumbers;
	}

	/**
	 * Sets the port numbers to which the outbound AE connects to.
	 *
	 * @param portNumbers The port numbers associated with this Association request.
	 */
	protected void setPortNumber_array(int[] portNumbers) {
		// This stores the given array as is, with no range check.
		this.portNumbers = portNumbers;
	}


	/**
	 * Sets the AE-Title to which the outbound AE connects.  The purpose of
	 * this value is to uniquely identify the destination server to which the association
	 * is to be established.  This AE-Title must match the AE-Title of the server to which the
	 * connection is established.
	 *
	 * @param aeTitle The AE-Title associated with this Association request
	 * @throws ResourceException
	 */
	public void setAeTitle(String aeTitle) throws ResourceException {
		// A null title throws NullPointerException at trim(). With an adapter set, the previous
		// title has already been cleared at that point.
		if (setValueOnErrorToNull) {
			this.aeTitle = null;
		}
		this.aeTitle = new AeTitle(this.ra, aeTitle.trim());
	}

	/**
	 * Sets the encrypted server link password.
	 *
	 * @param serverLinkPwEncrypted The encrypted server link password
	 */
	public void setServerLinkPwEncrypted(String serverLinkPwEncrypted) {
	 	// Null is allowed; any other value is trimmed.
	 	if (serverLinkPwEncrypted == null) {
			this.serverLinkPwEncrypted = null;
	 	} else {
			this.serverLinkPwEncrypted = serverLinkPwEncrypted.trim();
	 	}
	}

	/**
	 * Sets the user name associated with this outbound association request.
	 *
	 * @param userName The user name associated with this association request
	 */
	public void setUserName(String userName) {
		// Unlike the password, the user name is stored without trimming.
		this.userName = userName;

	}


	/**
	 * Sets the encoding used for transmitting data over the link.  The
	 * encoding should match that of the remote XATMI server or the data
	 * may be improperly unencoded and appear to be corrupt.
	 *
	 * @param encodingType A string specifying the encoding. A valid encoding
	 * is "CAE", "NATIVE_MCP" or "TM2200".
	 * @throws ResourceException for an invalid string value
	 */
	public void setEncodingType(String encodingType) throws ResourceException {
		// Integer.MIN_VALUE marks a failed set, and getEncodingType then returns null. Input is
		// trimmed and case-insensitive, so " cae " becomes 0. A null value throws after the clear.
		if (setValueOnErrorToNull) {
			this.encodingType = Integer.MIN_VALUE;
		}
		encodingType = encodingType.toUpperCase().trim();
		if (encodingType.equals("CAE")) {
			this.encodingType = 0;
		} else if (encodingType.equals("NATIVE_MCP")) {
			this.encodingType = 1;
		} else if (encodingType.equals("TM2200")) {
			this.encodingType = 2;
		} else {
			String message = StringUtil.getMessage("MCF_BAD_ENCODING_TYPE", encodingType);
			throw new ResourceException(message,"MCF_BAD_ENCODING_TYPE");
		}
	}


	/**
	 * Sets the trace level.
	 *
	 * @param traceLevel The trace level associated with this configuration.
	 * @throws ResourceException Thrown if invalid trace level.
	 */
	public void setTraceLevel(String traceLevel) throws ResourceException {
		// Accepted levels are stored trimmed and in upper case. A null value throws after the
		// clear.
		if (setValueOnErrorToNull) {
			this.traceLevel = null;
		}
		traceLevel = traceLevel.toUpperCase().trim();
		if (traceLevel.equals("OFF") ||
			traceLevel.equals("SEVERE") ||
			traceLevel.equals("WARNING") ||
			traceLevel.equals("INFO") ||
			traceLevel.equals("FINE") ||
			traceLevel.equals("FINER") ||
			traceLevel.equals("FINEST")) {
			this.traceLevel = traceLevel;
		} else {
			String message = StringUtil.getMessage("MCF_BAD_TRACE_LEVEL", traceLevel);
			throw new ResourceException(message,"MCF_BAD_TRACE_LEVEL");
		}
	}



	/**
	 * Sets the execution timeout level (measured in milliseconds).  This is the
	 * amount of time to wait for a server response before throwing a
	 * ResourceException and timing out.
	 *
	 * @param executionTimeout The execution timeout setting (measured in milliseconds).
	 * @throws ResourceException Thrown if the string value is invalid for this value.
	 */
	public void setExecutionTimeout(String executionTimeout) throws ResourceException {
		// The accepted range is 1 to Integer.MAX_VALUE milliseconds. A failure with an adapter set
		// leaves Integer.MIN_VALUE, which reads back as null.
		if (setValueOnErrorToNull) {
			this.executionTimeout = Integer.MIN_VALUE;
		}
		this.executionTimeout = StringUtil.propertyValueToInt(executionTimeout, "executionTimeout", 1, Integer.MAX_VALUE, this.ra);
	}

	/**
	 * Sets the MCP Character Encoding Name.
	 *
	 * @param mcpCharacterEncoding A string naming the MCP character encoding.
	 * @throws ResourceException if the encoding doesn't exist
	 */
	public void setMcpCharacterEncoding(String mcpCharacterEncoding) throws ResourceException {
		// The trim runs before the clear, so a null name throws while the old encoding is still in
		// place. The name is not case-normalised.
		mcpCharacterEncoding = mcpCharacterEncoding.trim();
		if (setValueOnErrorToNull) {
			this.mcpCharacterEncoding = null;
		}
		if (DtpCharacterConverter.isValidMcpEncodingName(mcpCharacterEncoding))	{
			this.mcpCharacterEncoding = mcpCharacterEncoding;
		} else {
			// The error message lists every valid MCP encoding name, each on its own line.
			String message = StringUtil.getMessage("MCF_BAD_MCP_CHARACTER_ENCODING",
				StringUtil.lineSeparator + DtpCharacterConverter.getMcpEncodingNameListString() + StringUtil.lineSeparator,
				mcpCharacterEncoding);
			throw new ResourceException(message,"MCF_BAD_MCP_CHARACTER_ENCODING");
		}
	}

	/**
	 * Sets the Compression Setting.
	 *
	 * @param compression A string valued ON or OFF indicating the status of Compression.
	 * @throws ResourceException if the value is neither ON nor OFF
	 */
	public void setCompression(String compression) throws ResourceException {
		if (setValueOnErrorToNull) {
			this.compression = null;
		}
		// ON and OFF are matched case-insensitively and stored in upper case. A null value throws
		// after the clear.
		compression = compression.toUpperCase().trim();
		if (compression.equals("OFF") ||
			compression.equals("ON")) {
			this.compression = compression;
		} else {
			String message = StringUtil.getMessage("MCF_BAD_COMPRESSION", compression);
			throw new ResourceException(message,"MCF_BAD_COMPRESSION");
		}
	}

	/**
	 * Sets the resource adapter. This is used to allow error values to be
	 * traced when failures occur. Values are set to null on errors only
	 * when the Resource Adapter is not null.
	 *
	 * @param ra The resource adapter.
	 */
	protected void setRa(DtpResourceAdapter ra) {
		// A failing setter clears its property to null only when an adapter is present, so it can
		// trace the error. Without one, the previous value is kept.
		this.ra = ra;
		if (ra == null) {
			setValueOnErrorToNull = false;
		} else {
			setValueOnErrorToNull = true;
		}
	}
}
