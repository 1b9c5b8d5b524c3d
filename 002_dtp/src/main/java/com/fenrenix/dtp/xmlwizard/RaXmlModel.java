/*
 * Presents the wizard's settings as setters and getters over the shared XmlManager's local and
 * remote configuration, keeping only the output path and application server name in its own
 * fields. Setters for server names and ports also rebuild the matching AE title as "1.3." plus the
 * resolved IP address plus "." plus the stored port. Each such setter reads the other value
 * already stored, so the title reflects whichever of name and port was set most recently against
 * the other. With no local server name, the local AE title comes from a name-based UUID of the
 * local admin name instead. writeXmlFile repoints the manager's ra.xml path into a META-INF folder
 * under the output path and writes there.
 */
package com.fenrenix.dtp.xmlwizard;

import com.fenrenix.dtp.adminstudio.XmlManager;
import com.fenrenix.dtp.connector.ApTitle;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.UUID;

import javax.resource.ResourceException;

// Singleton model the wizard uses to read and write the ra.xml deployment data.
public class RaXmlModel 
{

	// This value should be used when the value of the Encoding Type element should be 
	// set to "CAE"
	public static final int EIS_OTHER_TYPE = 0;
	
	// This value should be used when the value of the Encoding Type element should be 
	// set to "NATIVE_MCP"
	public static final int EIS_MCP_TYPE = 1;
	
	// This value should be used when the value of the Encoding Type element should be 
	// set to "TM2200"
	public static final int EIS_OS2200_TYPE = 2;
	
	/**
	 * Stays null until setOutputFilePath; MainWindow checks it is non-empty before calling
	 * writeXmlFile.
	 */
	private String xmlOutPath = null;
	
	/**
	 * Default until setAppServer is called; MainWindow passes it on when opening the created
	 * package.
	 */
	private String appServer = "WebLogic";

	// singleton instance
	private static RaXmlModel thisObject = null;
	private final String sep = System.getProperty("file.separator");

	private RaXmlModel() {
	}

	/**
	 * Created on the first call; every later call returns that same instance.
	 */
	static public RaXmlModel getInstance() {
		if (thisObject == null) {
			thisObject = new RaXmlModel();
		}
		return thisObject;
	}
	
	//appServer name
	public String getAppServer() {
		return appServer;
	}

	public void setAppServer(String appServer) {
		this.appServer = appServer;
	}

	/**
	 * Builds outPath/adminName/META-INF/ra.xml, so an output path "/tmp/out" and admin name "ADM1"
	 * give "/tmp/out/ADM1/META-INF/ra.xml", and returns whatever the manager's write reports.
	 */
	public boolean writeXmlFile() 
	{
		//Create output path
		File outputPath = new File(xmlOutPath + sep + getLocalAdminName() + sep + "META-INF");
		
		//Create deployment descriptor path
		File outputFile = new File(outputPath.getAbsolutePath() + sep + "ra.xml");
		// Creates any missing folders first so the write has a place to land.
		outputPath.mkdirs();
		
		XmlManager xmlMgr = XmlManager.getInstance();
		// After this call the shared manager points at the output file rather than the sample path
		// it was given when the wizard opened.
		xmlMgr.setRaXmlFilePath(outputFile.getAbsolutePath());
		return xmlMgr.writeRaXmlFile();
	}
	
	public void setClusterDeployment(boolean clusterDeployment) {
		
		XmlManager xmlMgr = XmlManager.getInstance();
		
		try {
			// Stored as "Y" or "N"; a ResourceException is swallowed, so the caller gets no
			// signal.
			xmlMgr.getLocalConfig().setClusterDeployment(clusterDeployment ? "Y" : "N");
		} catch (ResourceException e) {
			// ignored
		}
	}
	
	public boolean getClusterDeployment() {
		
		XmlManager xmlMgr = XmlManager.getInstance();
		
		return xmlMgr.getLocalConfig().getClusterDeployment_boolean();
	}
	
	public void setLocalAdminName(String admin) throws ResourceException {
		
		XmlManager xmlMgr = XmlManager.getInstance();
		
		xmlMgr.getLocalConfig().setLocalAdminName(admin);		
	}
	
	public String getLocalAdminName() {
		
		XmlManager xmlMgr = XmlManager.getInstance();
		
		return xmlMgr.getLocalConfig().getLocalAdminName();
	}

	public void setLocalServerName(String localSvr) throws UnknownHostException, ResourceException {
		
		XmlManager xmlMgr = XmlManager.getInstance();

		String ae = null;

		if (localSvr == null || localSvr.length() == 0) {
			// without a server name, derive the AE title from the local admin name
			String localAdminName = getLocalAdminName();
			if (localAdminName != null && localAdminName.length() > 0) {
				try {
					// A name-based UUID is deterministic, so the same admin name always yields the
					// same AE title; if the encoding were unavailable the exception is swallowed
					// and no title is set.
					UUID uuid = UUID.nameUUIDFromBytes(localAdminName.getBytes("US-ASCII"));
					ApTitle apTitle = new ApTitle(null, uuid);
					ae = apTitle.toString();
					setLocalAeTitle(ae);
				} catch (UnsupportedEncodingException e) {
					// ignored
				}
			}
		} else {
			InetAddress myAddr = InetAddress.getByName(localSvr);	
			myAddr.getHostName();
			// Uses the port already stored, so a later setLocalPortNumber rebuilds this title.
			ae = "1.3." + myAddr.getHostAddress() + "." + getLocalPortNumber();
			setLocalAeTitle(ae);	
		}
		
		xmlMgr.getLocalConfig().setLocalServerName(localSvr);
	}
	
	public String getLocalServerName() {
		
		XmlManager xmlMgr = XmlManager.getInstance();
		
		return xmlMgr.getLocalConfig().getLocalServerName();
	}
	
	public void setLocalPortNumber(String localPort) throws UnknownHostException, ResourceException {
		
		XmlManager xmlMgr = XmlManager.getInstance();
		
		// Null clears the port without touching the AE title.
		if(localPort == null)	
		{
			xmlMgr.getLocalConfig().setLocalPortNumber(null);
		}
		else
		{
			xmlMgr.getLocalConfig().setLocalPortNumber(localPort);
			
			// Without a local server name the AE title comes from the admin name and is kept.
			String localSvr = getLocalServerName();
			if (localSvr == null || localSvr.length() == 0) {
				// Keeps the title derived from the admin name rather than building one from an
				// empty host.
				return;
			}
			InetAddress myAddr = InetAddress.getByName(localSvr);
			String ae;	
			myAddr.getHostName();
			ae = "1.3." + myAddr.getHostAddress() + "." + getLocalPortNumber();
			setLocalAeTitle(ae);	
		}
	}
	
	public String getLocalPortNumber() {
		
		XmlManager xmlMgr = XmlManager.getInstance();
		
		return xmlMgr.getLocalConfig().getLocalPortNumber();
	}
	
	public void setLocalAeTitle(String localAe) {
		
		XmlManager xmlMgr = XmlManager.getInstance();
		
		xmlMgr.getLocalConfig().setLocalAeTitle(localAe);		
	}
	
	public String getLocalAeTitle() {
		
		XmlManager xmlMgr = XmlManager.getInstance();
		
		return xmlMgr.getLocalConfig().getLocalAeTitle();
	}
	
	public void setLocalSecurityPassword(String pwd) {
		
		XmlManager xmlMgr = XmlManager.getInstance();
		
		xmlMgr.getLocalConfig().setLocalLinkPwEncrypted(pwd);
	}
	
	public String getLocalSecurityPassword() {
		
		XmlManager xmlMgr = XmlManager.getInstance();
		
		return xmlMgr.getLocalConfig().getLocalLinkPwEncrypted();
	}
	
	/**
	 * Resolution comes first, so an unresolvable name throws before anything is stored; the new
	 * title uses whatever remote port is stored at that moment.
	 */
	public void setRemoteServerName(String remoteSvr) throws UnknownHostException, ResourceException {
		
		InetAddress myAddr = InetAddress.getByName(remoteSvr);	
		myAddr.getHostName();
		
		XmlManager xmlMgr = XmlManager.getInstance();
		
		xmlMgr.getRemoteConfig().setServerName(remoteSvr);
		
		String ae = "1.3." + myAddr.getHostAddress() + "." + getRemotePortNumber();
		setRemoteAeTitle(ae);
		
	}
	
	public String getRemoteServerName() {
		
		XmlManager xmlMgr = XmlManager.getInstance();
		
		return xmlMgr.getRemoteConfig().getServerName();
	}
	
	public void setRemoteEisType(int type) throws ResourceException {
		
		// Rejects anything outside 0 to 2 before mapping, so for example 1 becomes "NATIVE_MCP".
		if (type < EIS_OTHER_TYPE || type > EIS_OS2200_TYPE) {
			throw new ResourceException("Invalid EIS type selection.");
		}
		
		XmlManager xmlMgr = XmlManager.getInstance();
		
		if (type == EIS_OTHER_TYPE)
		{
			xmlMgr.getRemoteConfig().setEncodingType("CAE");
		}
		else if (type == EIS_MCP_TYPE)
		{
			xmlMgr.getRemoteConfig().setEncodingType("NATIVE_MCP");
		}
		else if (type == EIS_OS2200_TYPE)
		{
			xmlMgr.getRemoteConfig().setEncodingType("TM2200");
		}
	}
	
	/**
	 * Returns -1 for any encoding string other than the three known ones; the stored value must be
	 * non-null since equals is called on it.
	 */
	public int getRemoteEisType() {
		
		int retVal = -1;
		XmlManager xmlMgr = XmlManager.getInstance();
		
		String eType = xmlMgr.getRemoteConfig().getEncodingType(); 
			
		if (eType.equals("CAE"))
		{
			retVal = EIS_OTHER_TYPE;
		}
		else if (eType.equals("NATIVE_MCP"))
		{
			retVal = EIS_MCP_TYPE;
		}
		else if (eType.equals("TM2200"))
		{
			retVal = EIS_OS2200_TYPE;
		}
	
		return retVal;
	}

	
	/**
	 * The port is stored before the host lookup, so if the stored server name cannot be resolved
	 * the exception arrives after the new port is already saved; there is no empty-name guard as
	 * in the local version.
	 */
	public void setRemotePortNumber(String remotePort) throws UnknownHostException, ResourceException {
		
		XmlManager xmlMgr = XmlManager.getInstance();
		
		xmlMgr.getRemoteConfig().setPortNumber(remotePort);
		
		InetAddress myAddr = InetAddress.getByName(getRemoteServerName());
		String ae;	
		myAddr.getHostName();
		ae = "1.3." + myAddr.getHostAddress() + "." + getRemotePortNumber();
		setRemoteAeTitle(ae);					
	
	}
	
	public String getRemotePortNumber() {
		
		XmlManager xmlMgr = XmlManager.getInstance();
		
		return xmlMgr.getRemoteConfig().getPortNumber();
	}
	

	public void setRemoteAeTitle(String remoteAe) throws ResourceException {
		
		XmlManager xmlMgr = XmlManager.getInstance();
		
		xmlMgr.getRemoteConfig().setAeTitle(remoteAe);		
	}
	
	public String getRemoteAeTitle() {
		
		XmlManager xmlMgr = XmlManager.getInstance();
	
		return xmlMgr.getRemoteConfig().getAeTitle();
	}
	
	/**
	 * MainWindow rejects an empty string before calling this, but null is passed straight through.
	 */
	public void setRemoteSecurityPassword(String pwd) {
		
		XmlManager xmlMgr = XmlManager.getInstance();
		
		xmlMgr.getRemoteConfig().setServerLinkPwEncrypted(pwd);
	}
	
	public String getRemoteSecurityPassword() {
		
		XmlManager xmlMgr = XmlManager.getInstance();
		
		return xmlMgr.getRemoteConfig().getServerLinkPwEncrypted();
	}
	
	/**
	 * Not checked here; MainWindow refuses to finish when it is null or empty.
	 */
	public void setOutputFilePath(String outPath) {
		
		xmlOutPath = outPath;
	}
	
	public String getOutputFilePath() {
		
		return xmlOutPath;
	}
}
