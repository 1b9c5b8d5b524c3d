package com.fenrenix.dtp.xatmi;

import javax.resource.spi.ResourceAdapterInternalException;

/**
 * The converter for the non-bracketed (no shift-out/shift-in) mixed multibyte encodings.
 */
public class DtpNonBracketedConverter extends DtpCharacterConverter {

    DtpNonBracketedConverter(byte[] toMap, String toMapFile, byte[] fromMap, String fromMapFile) {
    }

    // ---- Not written yet (issue 4): each member below is still to be filled ----

    public byte[] translateFromUnicode(String fromBuffer) throws ResourceAdapterInternalException { throw notYet(); }
    public byte[] translateFromUnicode(byte[] fromByteArray) throws ResourceAdapterInternalException { throw notYet(); }
    public String translateToUnicode(byte[] toByteArray) throws ResourceAdapterInternalException { throw notYet(); }
    public String translateToUnicode(byte[] toByteArray, int offsetToTrans) throws ResourceAdapterInternalException { throw notYet(); }
    public byte[] translateToUnicodeBytes(byte[] toByteArray) throws ResourceAdapterInternalException { throw notYet(); }
    public int getConverterType() { throw notYet(); }
    public String getConverterName() { throw notYet(); }

    private static UnsupportedOperationException notYet() {
        return new UnsupportedOperationException("DtpNonBracketedConverter: not written yet (issue 4)");
    }
}
