/*
 * Holds recovery parameters in public mutable fields with no checks; toString prints each on its
 * own line, naming recoverType through RecoverType.toString and dumping both buffers in compact
 * byte form.
 */
package com.fenrenix.dtp.connector;

import java.nio.ByteBuffer;

public class RecoverParams
{
    public int        recipTpid;
    public int        recoverType;
    public ByteBuffer aaid;
    public ByteBuffer brid;
    
    private static final String nl = StringUtil.lineSeparator;
    
    public String toString()
    {
        return  StringUtil.dumpValue("recipTpid", recipTpid) + nl +
                "recoverType = " + RecoverType.toString(recoverType) + nl +
                "AAID: "  + StringUtil.dumpCompactBytesToString(aaid) + nl +
                "BRID: "  + StringUtil.dumpCompactBytesToString(brid);
    } 
}
