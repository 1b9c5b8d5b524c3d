package com.fenrenix.dtp.xatmi;

import javax.resource.spi.ResourceAdapterInternalException;

/**
 * The A Series EBCDIC <-> Unicode converter, the default of DtpCharacterConverter.
 */
public class DtpAseriesEbcdic extends DtpCharacterConverter {

    public DtpAseriesEbcdic() {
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
        return new UnsupportedOperationException("DtpAseriesEbcdic: not written yet (issue 4)");
    }
}
