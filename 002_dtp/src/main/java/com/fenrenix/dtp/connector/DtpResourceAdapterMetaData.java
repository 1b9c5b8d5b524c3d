/*
 * Answers the CCI metadata queries a container or client makes about the adapter: the version is
 * read from DtpRaBuildLevel, every other answer is a constant, and the adapter reports JCA 1.5.
 */
package com.fenrenix.dtp.connector;

import javax.resource.cci.ResourceAdapterMetaData;

/**
 * Provides information about the capabilities of the resource adapter for DTP.
 */
public class DtpResourceAdapterMetaData implements ResourceAdapterMetaData {

	public String getAdapterVersion() {
		return DtpRaBuildLevel.getVersion();
	}

	public String getAdapterVendorName() {
		return "Fenrenix";
	}

	public String getAdapterName() {
		return "DTP Connector";
	}

	public String getAdapterShortDescription() {
		return "Resource adapter for Distributed Transaction Processing (XATMI) with OS 2200 and MCP hosts";
	}

	public String getSpecVersion() {
		return "1.5";
	}

	/**
	 * The one interaction spec reported is DtpInteractionSpec, given by its fully qualified class
	 * name.
	 */
	public String[] getInteractionSpecsSupported() {
		return new String[] { DtpInteractionSpec.class.getName() };
	}

	public boolean supportsExecuteWithInputAndOutputRecord() {
		return true;
	}

	public boolean supportsExecuteWithInputRecordOnly() {
		return true;
	}

	public boolean supportsLocalTransactionDemarcation() {
		return true;
	}
}
