/*
 * Holds association response values in public, unchecked fields and renders them as one multi-line
 * string.
 */
package com.fenrenix.dtp.connector;

import java.nio.ByteBuffer;

// -------------------------------------------------------------------------------------
// -------------------------------------------------------------------------------------

 public class AssocRspParams
	{

	public int		retProtocolVer;
	public int		retMultiplexCount;
	public int		retEncryptBits;
	public int		recipRn;
	public ByteBuffer	localHash;

	private static final String nl = StringUtil.lineSeparator;

	public String toString()
		{
		// Each integer gets its own line, followed by a byte dump of localHash.
		return
			StringUtil.dumpValue("retProtocolVer",     retProtocolVer    ) + nl
			+ StringUtil.dumpValue("retMultiplexCount",  retMultiplexCount ) + nl
			+ StringUtil.dumpValue("retEncryptBits",     retEncryptBits    ) + nl
			+ StringUtil.dumpValue("recipRn",            recipRn           ) + nl
			+ StringUtil.dumpBytesToString("localHash:", localHash, false   )
			;

		}
	}
