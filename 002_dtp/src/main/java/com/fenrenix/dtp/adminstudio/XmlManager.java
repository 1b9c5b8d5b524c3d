package com.fenrenix.dtp.adminstudio;

import com.fenrenix.dtp.connector.DtpLocalConfig;
import com.fenrenix.dtp.connector.DtpRaBuildLevel;
import com.fenrenix.dtp.connector.DtpRemoteConfig;
import com.fenrenix.dtp.connector.StringUtil;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Manages the reading and updating of DTP connector configuration data, which is 
 * internally stored in two equivalent forms: (1) the &lt;config-property&gt; elements 
 * in the Resource Adapter deployment descriptor file, which is the persistent
 * storage for the configuration data; and (2) two configuration objects, one 
 * with the local configuration properties (ie, for the host on which
 * the DTP connector resides), and the other with the remote configuration properties 
 * (ie, for the MCP host to which this DTP connector connects).
 *<p>
 * Provides methods for getting and setting the local and remote configuration property values;
 * and for reading the DTP ra.xml file and writing the changed configuration data to the
 * ra.xml file.
 */

public class XmlManager {
	/** In the JCA 1.0 ("ra.xml") file format, there is no namespace qualifier,
	 * and all XML elements are in the same namespace. 
	 */
	public static final Namespace JCA_10_NAMESPACE = Namespace.NO_NAMESPACE;
	
	/** In the JCA 1.5 ("ra.xml") file format, there is a namespace qualifier,
	 * and all XML elements are in this namespace. 
	 */
	public static final Namespace JCA_15_NAMESPACE = 
		Namespace.getNamespace("http://java.sun.com/xml/ns/j2ee");
	
	/** The name of the sample RA XML file in its default location. */
	public static final String SAMPLE_RA_XML_PATH =
		"samples" + File.separator + "ra.xml";

	/** The names of the XML elements that follow the configuration
	 * properties inside the resourceadapter element.
	 */
	private static final String[] trailingElementNames = {
			"outbound-resourceadapter",
			"inbound-resourceadapter",
			"security-permission"};

	/** The current version of the DTP RA package. */
	private static final String currentRaVersion =
		DtpRaBuildLevel.getMajorVersionNumber() + 
		"." + DtpRaBuildLevel.getMinorVersionNumber();

	private static XmlManager thisInstance;
	
	/** Singleton constructor. */
	private XmlManager () {
		// Initializing here means the config objects and their snapshots are never null, even
		// before any file is read.
		resetValues();
	}

	/** Singleton implementation. */
	public static XmlManager getInstance() {
		// The instance is created on first use and shared by every caller afterwards.
		if (thisInstance == null) {
			thisInstance = new XmlManager();			
		}
		return thisInstance;
	}
		
	/** Resets the XmlManager to an uninitialized state. */
	public void resetValues() {
		// After a reset, a write fails until a file is read again, because raXmlDoc is null.
		raXmlDoc = null;
		raXmlFile = null;
		lConfig = new DtpLocalConfig();
		lConfigSaved = new DtpLocalConfig();
		rConfig = new DtpRemoteConfig();
		rConfigSaved = new DtpRemoteConfig();
	}

	/** Sets the path of the file to read and write. */
	public void setRaXmlFilePath(String filePath) {
		// A relative path is resolved against the working directory when getRaXmlFilePath calls
		// getAbsolutePath.
		raXmlFile = new File(filePath);
	}

	
	/** Returns the path of the file to read and write. */
	public String getRaXmlFilePath() {
		if (raXmlFile == null) {
			return null;
		} else {
			return raXmlFile.getAbsolutePath();
		}
	}
	
	
	/** Returns the local configuration object. */
	public DtpLocalConfig getLocalConfig() {
		return lConfig;
	}

	
	/** Returns the remote configuration object. */
	public DtpRemoteConfig getRemoteConfig() {
		return rConfig;
	}

	
	/** Reads the configuration data in &lt;config-property&gt; elements
	 * from the DTP connector deployment descriptor (ra.xml),
	 * and stores the values in the local and remote configuration objects.
	 */
	public boolean readRaXmlFile(Component parentComponent) {
		boolean retVal = false;
		boolean oldVersionFound;
		boolean oldJcaVersionFound;
		
		// With no file set, this returns false without a dialog and without taking a snapshot.
		if (raXmlFile == null) return retVal;

		try {
			SAXBuilder parser = new SAXBuilder();
			// Do not resolve external entities from the input file.
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			raXmlDoc = parser.build(raXmlFile);
			Namespace ns = JCA_15_NAMESPACE;
			oldJcaVersionFound = false;

			// Get the DTP-generic part of the resource adapter deployment descriptor
			Element root = raXmlDoc.getRootElement();
			// JCA 1.5 is tried first. Only when no resourceadapter child is found in that
			// namespace does the code fall back to no namespace and mark the file as JCA 1.0.
			Element raChild = root.getChild("resourceadapter", ns);
			if (raChild == null) {
				// switch from namespace to no-namespace
				ns = JCA_10_NAMESPACE;
				oldJcaVersionFound = true;
				raChild = root.getChild("resourceadapter", ns);
			}
			
			if (raChild == null) {
				String message = "<html><table width=600><tr><td>" +
				"ERROR: file \"" + getRaXmlFilePath() + "\" is not the " +
				"correct format for a JCA 1.0 or JCA 1.5 ra.xml file" +
				": no resourceadapter element found in file." +
				"</td></tr></table></html>";
				JOptionPane.showMessageDialog(parentComponent, message,
						"Error", JOptionPane.ERROR_MESSAGE);
				// This return skips the snapshot below, so lConfigSaved and rConfigSaved keep
				// their earlier contents.
				return false;
			}
			
			// A JCA 1.0 file always counts as an older version, so it always goes through the
			// conversion prompt.
			if (oldJcaVersionFound) {
				System.out.println("In readRaXmlFile: file " + getRaXmlFilePath() +
						" appears to be a formatted for JCA 1.0.");
				System.out.flush();
				oldVersionFound = true;
				
			} else {
				String fileVersion;
				try {
					// The version is looked up as a direct child of the root, not of
					// resourceadapter. When it is absent, getChild gives null and getTextTrim
					// throws; the catch turns that into "", which never matches the current
					// version.
					Element raVersion = root.getChild("resourceadapter-version", ns);
					fileVersion = raVersion.getTextTrim();
				} catch (Exception e) {
					fileVersion = "";
				}
				System.out.println("In readRaXmlFile: file " + getRaXmlFilePath() + 
						" resourceadapter-version " + fileVersion);
				System.out.flush();
				// The comparison is exact against the trimmed text. If the version is built as
				// major "3" and minor "1", the current version is "3.1", so a file holding "3.1.0"
				// or "3" counts as an older version and leads to the conversion prompt.
				oldVersionFound = !currentRaVersion.equals(fileVersion);
			}
			
			// Only direct config-property children of resourceadapter are read. Properties nested
			// deeper are not seen.
			List raConfigChildren = raChild.getChildren("config-property", ns);
			
			boolean clusterDeploymentFound = false;
			boolean clusterServerNamesFound = false;
			boolean tcpSocketsSendBufSizeFound = false;
			boolean tcpSocketsReceiveBufSizeFound = false;
			
			// Loop through the config-property children and get the
			// elements we are interested in: config-property-name and
			// config-property-value.  Goal is to find the config
			// data, but don't make any assumptions about what is or is not
			// there -- check the names.
			for (int i = 0; i < raConfigChildren.size(); i++) {
				Element child = (Element)raConfigChildren.get(i);
				// Every config-property must have a config-property-name. Without one, the
				// getTextTrim call below throws, the outer catch shows the exception, and the read
				// ends.
				Element pName = child.getChild("config-property-name", ns);
				// Names match regardless of case, so "clusterdeployment" and "ClusterDeployment"
				// both land here.
				if (pName.getTextTrim().equalsIgnoreCase("clusterDeployment")) {
					try {
						lConfig.setClusterDeployment(
								child.getChild("config-property-value", ns).getTextTrim());
						// The flag is set only after the setter returns. A property that is
						// present but has no value element, or a value the setter rejects, still
						// counts as missing.
						clusterDeploymentFound = true;
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("clusterServerNames")) {
					try {
						lConfig.setClusterServerNames(
								child.getChild("config-property-value", ns).getTextTrim());
						clusterServerNamesFound = true;
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("localServerName")) {
					try {
						lConfig.setLocalServerName(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("localPortNumber")) {
					try {
						lConfig.setLocalPortNumber(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("localAeTitle")) {
					try {
						lConfig.setLocalAeTitle(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("localAdminName")) {
					try {
						lConfig.setLocalAdminName(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("localLinkPassword")) {
					// plain-text form of the password; it is stored
					// encrypted as localLinkPwEncrypted
					try {
						// The plain-text password is encrypted on read. If the file has both this
						// property and localLinkPwEncrypted, whichever appears later in the file
						// wins, since both set the same field.
						lConfig.setLocalLinkPwEncrypted(
								PasswordUpdater.encryptPassword(
										child.getChild("config-property-value", ns).getTextTrim()));
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("localLinkPwEncrypted")) {
					try {
						lConfig.setLocalLinkPwEncrypted(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("useSecureSocketConnection")) {
					try {
						lConfig.setUseSecureSocketConnection(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("keystoreFilePath")) {
					try {
						lConfig.setKeystoreFilePath(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("keystoreFilePwEncrypted")) {
					try {
						lConfig.setKeystoreFilePwEncrypted(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("keyPwEncrypted")) {
					try {
						lConfig.setKeyPwEncrypted(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("truststoreFilePath")) {
					try {
						lConfig.setTruststoreFilePath(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("truststoreFilePwEncrypted")) {
					try {
						lConfig.setTruststoreFilePwEncrypted(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("installDir")) {
					try {
						lConfig.setInstallDir(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("defaultDumpDir")) {
					try {
						lConfig.setDefaultDumpDir(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("transLogFilePath")) {
					try {
						lConfig.setTransLogFilePath(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("logFilePath")) {
					try {
						lConfig.setLogFilePath(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("bufferTrace")) {
					try {
						lConfig.setBufferTrace(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("keepAliveCheck")) {
					try {
						lConfig.setKeepAliveCheck(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("keepAliveTimeout")) {
					try {
						lConfig.setKeepAliveTimeout(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("tcpSocketsLinger")) {
					try {
						lConfig.setTcpSocketsLinger(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("tcpSocketsSendBufSize")) {
					try {
						lConfig.setTcpSocketsSendBufSize(
								child.getChild("config-property-value", ns).getTextTrim());
						tcpSocketsSendBufSizeFound = true;
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("tcpSocketsReceiveBufSize")) {
					try {
						lConfig.setTcpSocketsReceiveBufSize(
								child.getChild("config-property-value", ns).getTextTrim());
						tcpSocketsReceiveBufSizeFound = true;
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("tcpSocketsListenQueueDepth")) {
					try {
						lConfig.setTcpSocketsListenQueueDepth(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("tcpSocketsNoDelay")) {
					try {
						lConfig.setTcpSocketsNoDelay(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("2200Direct")) {
					try {
						lConfig.set2200Direct(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("2200DirectInboundThreads")) {
					try {
						lConfig.set2200DirectInboundThreads(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("heurKeepTime")) {
					try {
						lConfig.setHeurKeepTime(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("tctTableInitialSize")) {
					try {
						lConfig.setTctTableInitialSize(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("tctTableAllocIncrement")) {
					try {
						lConfig.setTctTableAllocIncrement(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("tctTableMaximumSize")) {
					try {
						lConfig.setTctTableMaximumSize(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("xbranchTableInitialSize")) {
					try {
						lConfig.setXbranchTableInitialSize(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("xbranchTableAllocIncrement")) {
					try {
						lConfig.setXbranchTableAllocIncrement(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("xbranchTableMaximumSize")) {
					try {
						lConfig.setXbranchTableMaximumSize(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("transLogBlockSize")) {
					try {
						lConfig.setTransLogBlockSize(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("transLogFileSize")) {
					try {
						lConfig.setTransLogFileSize(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("logFileCycles")) {
					try {
						lConfig.setLogFileCycles(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("logFileCycleSize")) {
					try {
						lConfig.setLogFileCycleSize(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("logFileCycleAppend")) {
					try {
						lConfig.setLogFileCycleAppend(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
							
					// Remote MCP host connection information
				} else if (pName.getTextTrim().equalsIgnoreCase("serverName")) {
					try {
						rConfig.setServerName(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("portNumber")) {
					try {
						rConfig.setPortNumber(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("aeTitle")) {
					try {
						rConfig.setAeTitle(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("serverLinkPassword")) {
					// plain-text form of the password; it is stored
					// encrypted as serverLinkPwEncrypted
					try {
						// As with the local password: the plain-text value is encrypted on read,
						// and of serverLinkPassword and serverLinkPwEncrypted the later one in the
						// file wins.
						rConfig.setServerLinkPwEncrypted(
								PasswordUpdater.encryptPassword(
										child.getChild("config-property-value", ns).getTextTrim()));
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("serverLinkPwEncrypted")) {
					try {
						rConfig.setServerLinkPwEncrypted(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("userName")) {
					try {
						rConfig.setUserName(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("encodingType")) {
					try {
						rConfig.setEncodingType(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("traceLevel")) {
					try {
						rConfig.setTraceLevel(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("executionTimeout")) {
					try {
						rConfig.setExecutionTimeout(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("mcpCharacterEncoding")) {
					try {
						rConfig.setMcpCharacterEncoding(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else if (pName.getTextTrim().equalsIgnoreCase("compression")) {
					try {
						rConfig.setCompression(
								child.getChild("config-property-value", ns).getTextTrim());
					} catch (Exception ex) {
						// no data or invalid value: ignore
					}
				} else {
					// unknown
					String message = "<html><table width=600><tr><td>" +
					"Warning: unknown config-property-name " + 
					pName.getTextTrim() + " found in file \"" +
					getRaXmlFilePath() + "\"" + 
					"; property ignored." +
					"</td></tr></table></html>";
					// An unknown name only warns, one dialog per property, and reading goes on
					// with the next property.
					JOptionPane.showMessageDialog(parentComponent, message,
							"Error", JOptionPane.WARNING_MESSAGE);
				}

			} // end loop through resourceadapter children
			
			// A file that lacks any of these four properties, or whose value for one of them was
			// rejected by its setter, is treated as needing conversion even when its version
			// matches.
			oldVersionFound = oldVersionFound || 
				!tcpSocketsSendBufSizeFound || !tcpSocketsReceiveBufSizeFound ||
				!clusterDeploymentFound || !clusterServerNamesFound;
			
			if (oldVersionFound) {
				// Convert the file to the current version format.
				String message = "<html><table width=600><tr><td>" +
				"The file \"" + getRaXmlFilePath() + "\" must be converted to the " + 
				"current format.  After it is converted, you will not be " + 
				"able to use this file with previous versions of the " +
				"DTP Connector.<br><br>" +
				"Convert and open this file?" +
				"</td></tr></table></html>";
				// Any answer other than Yes, including closing the dialog, returns false here. The
				// snapshot below is skipped, although lConfig and rConfig already hold the values
				// read from the file.
				if (JOptionPane.showConfirmDialog(parentComponent, message,
						"Previous package format found", JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
					// user said no.
					return false;
				}
				// Conversion replaces raXmlDoc with the sample document and writes the values read
				// above into the sample's properties. Any property that is in the user's file but
				// not in the sample is not carried over.
				retVal = convertToCurrentFormat();

			} else {
				retVal = true;  // no errors
			}

		} catch (Exception e) {
			// This catch receives parse errors, a missing config-property-name, and failures from
			// reading the sample file or writing during conversion.
			e.printStackTrace();
			String message = "<html><table width=600><tr><td>" +
			"Exception occured: " + e.toString() +
			"</td></tr></table></html>";
			JOptionPane.showMessageDialog(parentComponent, message,
					"Error", JOptionPane.ERROR_MESSAGE);
			retVal = false;
		}

		// The snapshot is taken on success, on failure and after a declined conversion alike.
		// configChanged then compares against whatever lConfig holds at this point, including
		// partly read values, so it reports no change right after any read that gets this far.
		try {
			lConfigSaved = (DtpLocalConfig)lConfig.clone();
			rConfigSaved = (DtpRemoteConfig)rConfig.clone();
		} catch (CloneNotSupportedException e1) {
			// ignore
		}

		return retVal;
		
	} // end readRaXmlFile
	
	
	/** Converts the configuration data to the current package format, 
	 * and writes it to the file.
	 * @return true if successful
	 * @throws Exception if the sample file cannot be read
	 */
	private boolean convertToCurrentFormat() throws Exception {
		// Use the sample ra.xml file as the basis for our converted file.
		File sampleRaXmlFile = new File(XmlManager.SAMPLE_RA_XML_PATH);
		SAXBuilder parser = new SAXBuilder();
		// The sample path is relative, so it resolves against the working directory, the same
		// directory used for InstallDir below. If this parse fails, the exception reaches the
		// catch in readRaXmlFile.
		raXmlDoc = parser.build(sampleRaXmlFile);

		// Set the InstallDir property to the current directory.
		String installDir = System.getProperty("user.dir");
		// This is set after the values were read from the user's file, so it overrides the
		// InstallDir that file held.
		lConfig.setInstallDir(installDir);

		// Write the file.
		return writeRaXmlFile();
	}

	
	/** Updates the DTP connector deployment descriptor file (ra.xml), and 
	 * writes it to storage.  Does not do a backup file.
	 *<p>
	 * Private persistent variables must be set before calling this method.
	 *<p>
	 * This method assumes that the config-property-name elements in the 
	 * file match the name of the DtpLocalConfig or DtpRemoteConfig property.
	 */
	public boolean writeRaXmlFile() {
		String localSecurityElement = null;
		String remoteSecurityElement = null;
		String remotePrincipalNameElement = null;

		if (raXmlFile == null) {
			System.out.println("ERROR: ra.xml file name is null.");
			return false;
		}

		// Writing only looks in the JCA 1.5 namespace. A document whose display-name or
		// resourceadapter is not in that namespace fails one of the checks below, and nothing is
		// written.
		Namespace ns = JCA_15_NAMESPACE;
		// Requires raXmlDoc to be set by a read or conversion first. After resetValues it is null.
		Element root = raXmlDoc.getRootElement();
		Element displayName = root.getChild("display-name", ns);
		if (displayName == null) {
			System.out.println("ERROR: no display-name element found.");
			return false;
		}
		// The display-name always mirrors the local admin name.
		displayName.setText(lConfig.getLocalAdminName());
		
		Element raChild = root.getChild("resourceadapter", ns);
		if (raChild == null) {
			System.out.println("ERROR: no resourceadapter element found.");
			return false;
		}
		
		List raConfigChildren = raChild.getChildren("config-property", ns);
		
		// The list of config-property children is dynamic; copy it
		// so we can update it as we walk through it.
		raConfigChildren = new ArrayList<Element>(raConfigChildren);
		
		// Loop through the list of config-property children and change
		// the property values in the file to those in the config object.
		for (int i = 0; i < raConfigChildren.size(); i++) {
			Element child = (Element)raConfigChildren.get(i);
			Element pName = child.getChild("config-property-name", ns);
			Element cVal = child.getChild("config-property-value", ns);
			if (pName.getTextTrim().equalsIgnoreCase("clusterDeployment")) {
				// The name is rewritten with a leading capital whatever case the file used; for
				// example "clusterDeployment" becomes "ClusterDeployment".
				pName.setText("ClusterDeployment");
				cVal.setText(lConfig.getClusterDeployment());
			} else if (pName.getTextTrim().equalsIgnoreCase("clusterServerNames")) {
				pName.setText("ClusterServerNames");
				cVal.setText(lConfig.getClusterServerNames());
			} else if (pName.getTextTrim().equalsIgnoreCase("localServerName")) {
				pName.setText("LocalServerName");
				cVal.setText(lConfig.getLocalServerName());
			} else if (pName.getTextTrim().equalsIgnoreCase("localPortNumber")) {
				pName.setText("LocalPortNumber");
				cVal.setText(lConfig.getLocalPortNumber());
			} else if (pName.getTextTrim().equalsIgnoreCase("localAeTitle")) {
				pName.setText("LocalAeTitle");
				cVal.setText(lConfig.getLocalAeTitle());
			} else if (pName.getTextTrim().equalsIgnoreCase("localAdminName")) {
				pName.setText("LocalAdminName");
				cVal.setText(lConfig.getLocalAdminName());
			} else if (pName.getTextTrim().equalsIgnoreCase("localLinkPwEncrypted")) {
				// Removing the child here does not upset the loop, because the loop walks the
				// copied list and not the live one.
				if (lConfig.getLocalLinkPwEncrypted() == null) {
					// no localLinkPassword given; remove the property
					raChild.removeContent(child);
				} else {		
					pName.setText("LocalLinkPwEncrypted");
					// Recording the value marks that the file already had this element, so the
					// code after the loop does not add a second one.
					localSecurityElement = lConfig.getLocalLinkPwEncrypted();
					cVal.setText(localSecurityElement);
				}
			} else if (pName.getTextTrim().equalsIgnoreCase("useSecureSocketConnection")) {
				pName.setText("UseSecureSocketConnection");
				cVal.setText(lConfig.getUseSecureSocketConnection());
			} else if (pName.getTextTrim().equalsIgnoreCase("keystoreFilePath")) {
				pName.setText("KeystoreFilePath");
				cVal.setText(lConfig.getKeystoreFilePath());
			} else if (pName.getTextTrim().equalsIgnoreCase("keystoreFilePwEncrypted")) {
				pName.setText("KeystoreFilePwEncrypted");
				cVal.setText(lConfig.getKeystoreFilePwEncrypted());
			} else if (pName.getTextTrim().equalsIgnoreCase("keyPwEncrypted")) {
				pName.setText("KeyPwEncrypted");
				cVal.setText(lConfig.getKeyPwEncrypted());
			} else if (pName.getTextTrim().equalsIgnoreCase("truststoreFilePath")) {
				pName.setText("TruststoreFilePath");
				cVal.setText(lConfig.getTruststoreFilePath());
			} else if (pName.getTextTrim().equalsIgnoreCase("truststoreFilePwEncrypted")) {
				pName.setText("TruststoreFilePwEncrypted");
				cVal.setText(lConfig.getTruststoreFilePwEncrypted());
			} else if (pName.getTextTrim().equalsIgnoreCase("installDir")) {
				pName.setText("InstallDir");
				cVal.setText(lConfig.getInstallDir());
			} else if (pName.getTextTrim().equalsIgnoreCase("defaultDumpDir")) {
				pName.setText("DefaultDumpDir");
				cVal.setText(lConfig.getDefaultDumpDir());
			} else if (pName.getTextTrim().equalsIgnoreCase("transLogFilePath")) {
				pName.setText("TransLogFilePath");
				cVal.setText(lConfig.getTransLogFilePath());
			} else if (pName.getTextTrim().equalsIgnoreCase("logFilePath")) {
				pName.setText("LogFilePath");
				cVal.setText(lConfig.getLogFilePath());
			} else if (pName.getTextTrim().equalsIgnoreCase("bufferTrace")) {
				pName.setText("BufferTrace");
				cVal.setText(lConfig.getBufferTrace());
			} else if (pName.getTextTrim().equalsIgnoreCase("keepAliveCheck")) {
				pName.setText("KeepAliveCheck");
				cVal.setText(lConfig.getKeepAliveCheck());
			} else if (pName.getTextTrim().equalsIgnoreCase("keepAliveTimeout")) {
				pName.setText("KeepAliveTimeout");
				cVal.setText(lConfig.getKeepAliveTimeout());
			} else if (pName.getTextTrim().equalsIgnoreCase("tcpSocketsLinger")) {
				pName.setText("TcpSocketsLinger");
				cVal.setText(lConfig.getTcpSocketsLinger());
			} else if (pName.getTextTrim().equalsIgnoreCase("tcpSocketsSendBufSize")) {
				pName.setText("TcpSocketsSendBufSize");
				cVal.setText(lConfig.getTcpSocketsSendBufSize());
			} else if (pName.getTextTrim().equalsIgnoreCase("tcpSocketsReceiveBufSize")) {
				pName.setText("TcpSocketsReceiveBufSize");
				cVal.setText(lConfig.getTcpSocketsReceiveBufSize());
			} else if (pName.getTextTrim().equalsIgnoreCase("tcpSocketsListenQueueDepth")) {
				pName.setText("TcpSocketsListenQueueDepth");
				cVal.setText(lConfig.getTcpSocketsListenQueueDepth());
			} else if (pName.getTextTrim().equalsIgnoreCase("tcpSocketsNoDelay")) {
				pName.setText("TcpSocketsNoDelay");
				cVal.setText(lConfig.getTcpSocketsNoDelay());
				
			} else if (pName.getTextTrim().equalsIgnoreCase("2200Direct")) {
				// The name starts with a digit, which has no case, so the rewritten name equals
				// the matched one.
				pName.setText("2200Direct");
				cVal.setText(lConfig.get2200Direct());
			} else if (pName.getTextTrim().equalsIgnoreCase("2200DirectInboundThreads")) {
				pName.setText("2200DirectInboundThreads");
				cVal.setText(lConfig.get2200DirectInboundThreads());
			} else if (pName.getTextTrim().equalsIgnoreCase("heurKeepTime")) {
				pName.setText("HeurKeepTime");
				cVal.setText(lConfig.getHeurKeepTime());
			} else if (pName.getTextTrim().equalsIgnoreCase("tctTableInitialSize")) {
				pName.setText("TctTableInitialSize");
				cVal.setText(lConfig.getTctTableInitialSize());
			} else if (pName.getTextTrim().equalsIgnoreCase("tctTableAllocIncrement")) {
				pName.setText("TctTableAllocIncrement");
				cVal.setText(lConfig.getTctTableAllocIncrement());
			} else if (pName.getTextTrim().equalsIgnoreCase("tctTableMaximumSize")) {
				pName.setText("TctTableMaximumSize");
				cVal.setText(lConfig.getTctTableMaximumSize());
			} else if (pName.getTextTrim().equalsIgnoreCase("xbranchTableInitialSize")) {
				pName.setText("XbranchTableInitialSize");
				cVal.setText(lConfig.getXbranchTableInitialSize());
			} else if (pName.getTextTrim().equalsIgnoreCase("xbranchTableAllocIncrement")) {
				pName.setText("XbranchTableAllocIncrement");
				cVal.setText(lConfig.getXbranchTableAllocIncrement());
			} else if (pName.getTextTrim().equalsIgnoreCase("xbranchTableMaximumSize")) {
				pName.setText("XbranchTableMaximumSize");
				cVal.setText(lConfig.getXbranchTableMaximumSize());
			} else if (pName.getTextTrim().equalsIgnoreCase("transLogBlockSize")) {
				pName.setText("TransLogBlockSize");
				cVal.setText(lConfig.getTransLogBlockSize());
			} else if (pName.getTextTrim().equalsIgnoreCase("transLogFileSize")) {
				pName.setText("TransLogFileSize");
				cVal.setText(lConfig.getTransLogFileSize());
			} else if (pName.getTextTrim().equalsIgnoreCase("logFileCycles")) {
				pName.setText("LogFileCycles");
				cVal.setText(lConfig.getLogFileCycles());
			} else if (pName.getTextTrim().equalsIgnoreCase("logFileCycleSize")) {
				pName.setText("LogFileCycleSize");
				cVal.setText(lConfig.getLogFileCycleSize());
			} else if (pName.getTextTrim().equalsIgnoreCase("logFileCycleAppend")) {
				pName.setText("LogFileCycleAppend");
				cVal.setText(lConfig.getLogFileCycleAppend());
				
				// The remote host configuration properties
			} else if (pName.getTextTrim().equalsIgnoreCase("serverName")) {
				pName.setText("ServerName");
				cVal.setText(rConfig.getServerName());
			} else if (pName.getTextTrim().equalsIgnoreCase("portNumber")) {
				pName.setText("PortNumber");
				cVal.setText(rConfig.getPortNumber());
			} else if (pName.getTextTrim().equalsIgnoreCase("aeTitle")) {
				pName.setText("AeTitle");
				cVal.setText(rConfig.getAeTitle());
			} else if (pName.getTextTrim().equalsIgnoreCase("serverLinkPwEncrypted")) {
				if (rConfig.getServerLinkPwEncrypted() == null) {
					// no serverLinkPassword given; remove the property
					raChild.removeContent(child);
				} else {		
					pName.setText("ServerLinkPwEncrypted");
					remoteSecurityElement = rConfig.getServerLinkPwEncrypted();
					cVal.setText(remoteSecurityElement);
				}
			} else if (pName.getTextTrim().equalsIgnoreCase("userName")) {
				if (rConfig.getUserName() == null) {
					// no principal name given; remove the property
					raChild.removeContent(child);
				} else {		
					pName.setText("UserName");
					remotePrincipalNameElement = rConfig.getUserName();
					cVal.setText(remotePrincipalNameElement);
				}
			} else if (pName.getTextTrim().equalsIgnoreCase("encodingType")) {
				pName.setText("EncodingType");
				cVal.setText(rConfig.getEncodingType());
			} else if (pName.getTextTrim().equalsIgnoreCase("traceLevel")) {
				pName.setText("TraceLevel");
				cVal.setText(rConfig.getTraceLevel());
			} else if (pName.getTextTrim().equalsIgnoreCase("executionTimeout")) {
				pName.setText("ExecutionTimeout");
				cVal.setText(rConfig.getExecutionTimeout());
			} else if (pName.getTextTrim().equalsIgnoreCase("mcpCharacterEncoding")) {
				pName.setText("McpCharacterEncoding");
				cVal.setText(rConfig.getMcpCharacterEncoding());
			} else if (pName.getTextTrim().equalsIgnoreCase("compression")) {
				pName.setText("Compression");
				cVal.setText(rConfig.getCompression());
			}
		}

		// The localLinkPwEncrypted, serverLinkPwEncrypted, and/or userName
		// property may be missing from the file.
		// If this config property doesn't exist in the XML file yet, and
		// we need to add it, then we have to add it before the ending elements
		// inside the resource adapter element.

		// Save the elements that need to go at the end, if needed.
		Element[] trailingElements = new Element[trailingElementNames.length];

		boolean configPropertiesNeedToBeAdded = false;
		// An element has to be added only when the config holds a value but the loop above found
		// no matching element to update. A matching element whose value was null was removed
		// above; it is not re-added, because the value is null.
		if (localSecurityElement == null && lConfig.getLocalLinkPwEncrypted() != null ||
				remoteSecurityElement == null && rConfig.getServerLinkPwEncrypted() != null ||
				remotePrincipalNameElement == null && rConfig.getUserName() != null) {
			// We have to add some elements.  Remove the trailing elements
			// that come after the config-property elements inside the
			// resourceadapter element.
			configPropertiesNeedToBeAdded = true;
			// The new config-property elements are appended at the end of resourceadapter.
			// Detaching these elements first, and re-adding them afterwards, keeps every
			// config-property ahead of them in document order. Only the first child with each name
			// is moved.
			for (int i = 0; i < trailingElementNames.length; i++) {
				trailingElements[i] = raChild.getChild(trailingElementNames[i], ns);
				if (trailingElements[i] == null) {
					System.out.println("WARNING: no " + trailingElementNames[i] + " element found.");
				} else {
					raChild.removeChild(trailingElementNames[i], ns);
				}
			}
		}

		// Add the config-property elements that need it.
		if (localSecurityElement == null &&
				lConfig.getLocalLinkPwEncrypted() != null) {
			addLocalSecurityElement(raChild, ns);
		}
		if (remoteSecurityElement == null &&
				rConfig.getServerLinkPwEncrypted() != null) {
			addRemoteSecurityElement(raChild, ns);			
		}
		if (remotePrincipalNameElement == null &&
				rConfig.getUserName() != null) {
			addRemotePrincipalNameElement(raChild, ns);
		}
			
		// Add the trailing elements that we removed in case we had to
		// add config-property elements.
		if (configPropertiesNeedToBeAdded) {
			// The detached elements go back in trailingElementNames order, not necessarily in the
			// order they had in the file.
			for (int i = 0; i < trailingElementNames.length; i++) {
				if (trailingElements[i] != null) {
					raChild.addContent(trailingElements[i]);
				}
			}
		}

		Writer out = null;
		try {

			// Set the XML output format for the file.
			out = new OutputStreamWriter(new FileOutputStream(raXmlFile), "UTF-8");
			// Pretty format indents the output. The line separator below replaces the format's
			// default one with the platform-specific string.
			Format xmlFormat = Format.getPrettyFormat();
			// line separator should be a platform-specific string.
			xmlFormat.setLineSeparator(StringUtil.lineSeparator);
			// TRIM mode strips leading and trailing whitespace from text content when the document
			// is written.
			xmlFormat.setTextMode(Format.TextMode.TRIM);

			// Write the file.
			XMLOutputter xmlOut = new XMLOutputter(xmlFormat);
			xmlOut.output(raXmlDoc, out);		

		} catch (IOException ioe) {
			ioe.printStackTrace();
			String message = "<html><table width=600><tr><td>" +
			"Exception occured: " + ioe.toString() +
			"</td></tr></table></html>";
			// There is no parent component here, so the dialog is not tied to a window.
			JOptionPane.showMessageDialog(null, message,
					"Error", JOptionPane.ERROR_MESSAGE);
			return false;
		} finally {
			if (out != null) {
				try {out.close();} catch (IOException e) {}
			}
		}

		// The snapshot is taken only after a successful write. After a failed write, configChanged
		// still reports the unsaved changes.
		try {
			lConfigSaved = (DtpLocalConfig)lConfig.clone();
			rConfigSaved = (DtpRemoteConfig)rConfig.clone();
		} catch (CloneNotSupportedException e1) {
			// ignore
		}

		return true;
		
	} // end writeRaXmlFile
	
	/** Adds the local security information to the resource adapter 
	 * config-property elements. */
	private void addLocalSecurityElement (Element raChild, Namespace ns) {
		// Add the localLinkPwEncrypted to the resource adapter properties.

		Element cProperty = new Element("config-property", ns);

		ArrayList children = new ArrayList();

		Element dVal = new Element("description", ns);
		dVal.setText("OPTIONAL (DEFAULT link security off): encrypted link password for the local DTP host.");
		children.add(dVal);

		Element nVal = new Element("config-property-name", ns);
		nVal.setText("LocalLinkPwEncrypted");
		children.add(nVal);

		Element tVal = new Element("config-property-type", ns);
		tVal.setText("java.lang.String");
		children.add(tVal);

		Element vVal = new Element("config-property-value", ns);
		vVal.setText(lConfig.getLocalLinkPwEncrypted());
		children.add(vVal);

		// The children are set in this order: description, name, type, value.
		cProperty.setContent(children);
		raChild.addContent(cProperty);

	}
	
	/** Adds the remote security information to the resource adapter 
	 * config-property elements. */
	private void addRemoteSecurityElement (Element raChild, Namespace ns) {
		// Add the serverLinkPwEncrypted to the resource adapter properties.

		Element cProperty = new Element("config-property", ns);

		ArrayList children = new ArrayList();

		Element dVal = new Element("description", ns);
		dVal.setText("OPTIONAL (DEFAULT link security off): encrypted link password for the remote DTP host.");
		children.add(dVal);

		Element nVal = new Element("config-property-name", ns);
		nVal.setText("ServerLinkPwEncrypted");
		children.add(nVal);

		Element tVal = new Element("config-property-type", ns);
		tVal.setText("java.lang.String");
		children.add(tVal);

		Element vVal = new Element("config-property-value", ns);
		vVal.setText(rConfig.getServerLinkPwEncrypted());
		children.add(vVal);

		cProperty.setContent(children);
		raChild.addContent(cProperty);
	}
	
	/** Adds the remote principal name to the resource adapter 
	 * config-property elements. */
	private void addRemotePrincipalNameElement (Element raChild, Namespace ns) {
		// Add the remote userName to the resource adapter properties.

		Element cProperty = new Element("config-property", ns);

		ArrayList children = new ArrayList();

		Element dVal = new Element("description", ns);
		dVal.setText("OPTIONAL (DEFAULT none sent): user name to validate on remote DTP host.");
		children.add(dVal);

		Element nVal = new Element("config-property-name", ns);
		nVal.setText("UserName");
		children.add(nVal);

		Element tVal = new Element("config-property-type", ns);
		tVal.setText("java.lang.String");
		children.add(tVal);

		Element vVal = new Element("config-property-value", ns);
		vVal.setText(rConfig.getUserName());
		children.add(vVal);

		cProperty.setContent(children);
		raChild.addContent(cProperty);
	}

	/** Determines whether any DTP connector configuration items
	 * have been changed. */
	public boolean configChanged() {

		// This depends on the equals methods of the config classes comparing property values. The
		// saved copies come from clone after each read or write.
		if (!lConfigSaved.equals(lConfig)) return true;
		if (!rConfigSaved.equals(rConfig)) return true;

		return false;
	}

	
	/** The path to the XML file. */
	private File raXmlFile;

	/** The DOM document for the deployment descriptor. */
	private Document raXmlDoc;

	/** Configuration data for the local DTP RA. */
	private DtpLocalConfig lConfig;
	/** Saved values of local configuration. */
	private DtpLocalConfig lConfigSaved;

	/** Configuration data for the remote MCPs. */
	private DtpRemoteConfig rConfig;
	/** Saved values of remote configuration. */
	private DtpRemoteConfig rConfigSaved;
	

}
