/*
 * Holds association request values in public, freely writable fields with no validation, and
 * renders them all as one multi-line string.
 */
package com.fenrenix.dtp.connector;

import java.nio.ByteBuffer;

// -------------------------------------------------------------------------------------
// -------------------------------------------------------------------------------------

public class AssocReqParams
	{

	public int		platformType;
	public int		protocolVer;
	public int		multiplexCount;
	public int		minEncryptBits;
	public int		maxEncryptBits;
	public int		mciSerialNumber;
	public int		recipRn;
	public ByteBuffer	recipAet;
	public ByteBuffer	localAet;

	private static final String nl = StringUtil.lineSeparator;

	public String toString()
		{
		// The platform type is shown through PlatformType.toString, and the two AE-title buffers
		// are dumped as bytes; each other integer goes on its own line.
		return "platformType = "+PlatformType.toString(platformType) + nl
			+ StringUtil.dumpValue("protocolVer",      protocolVer    ) + nl
			+ StringUtil.dumpValue("multiplexCount",   multiplexCount ) + nl
			+ StringUtil.dumpValue("minEncryptBits",   minEncryptBits ) + nl
			+ StringUtil.dumpValue("maxEncryptBits",   maxEncryptBits ) + nl
			+ StringUtil.dumpValue("mciSerialNumber",  mciSerialNumber) + nl
			+ StringUtil.dumpValue("recipRn",          recipRn        ) + nl
			+ StringUtil.dumpBytesToString("recipAet:", recipAet, false)
			+ StringUtil.dumpBytesToString("localAet:", localAet, false)
			;

		}
	}
