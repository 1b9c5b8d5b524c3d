package com.fenrenix.dtp.xatmi;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.resource.spi.ResourceAdapterInternalException;

/**
 * The A Series EBCDIC <-> Unicode converter, the default of DtpCharacterConverter.
 * It needs no map file: the single-byte table is the JDK's international EBCDIC
 * (IBM500), whose repertoire is Latin-1. Characters outside it become the EBCDIC
 * substitute byte.
 */
public class DtpAseriesEbcdic extends DtpCharacterConverter {

    private static final Charset EBCDIC = Charset.forName("IBM500");

    public DtpAseriesEbcdic() {
    }

    /**
     * One EBCDIC byte per character.
     */
    public byte[] translateFromUnicode(String fromBuffer) throws ResourceAdapterInternalException {
        if (fromBuffer == null) {
            return null;
        }
        return fromBuffer.getBytes(EBCDIC);
    }

    /**
     * Each input byte is taken as the character of the same value (0 to 255).
     */
    public byte[] translateFromUnicode(byte[] fromByteArray) throws ResourceAdapterInternalException {
        if (fromByteArray == null) {
            return null;
        }
        return translateFromUnicode(new String(fromByteArray, StandardCharsets.ISO_8859_1));
    }

    public String translateToUnicode(byte[] toByteArray) throws ResourceAdapterInternalException {
        if (toByteArray == null) {
            return null;
        }
        return new String(toByteArray, EBCDIC);
    }

    /**
     * Only the first offsetToTrans bytes are translated.
     */
    public String translateToUnicode(byte[] toByteArray, int offsetToTrans) throws ResourceAdapterInternalException {
        if (toByteArray == null) {
            return null;
        }
        if (offsetToTrans < 0) {
            throw new StringIndexOutOfBoundsException("count must be >= 0");
        }
        if (offsetToTrans > toByteArray.length) {
            throw new StringIndexOutOfBoundsException("(count = " + offsetToTrans + ") > byte[] length = " + toByteArray.length);
        }
        return new String(toByteArray, 0, offsetToTrans, EBCDIC);
    }

    /**
     * Two bytes per input byte, high byte first.
     */
    public byte[] translateToUnicodeBytes(byte[] toByteArray) throws ResourceAdapterInternalException {
        if (toByteArray == null) {
            return null;
        }
        return translateToUnicode(toByteArray).getBytes(StandardCharsets.UTF_16BE);
    }

    public int getConverterType() {
        return MCP_ASERIES_EBCDIC;
    }

    public String getConverterName() {
        return toString();
    }
}
