package com.fenrenix.dtp.xatmi;

import javax.resource.spi.ResourceAdapterInternalException;

/**
 * The converter for the non-bracketed (no shift-out/shift-in) mixed multibyte encodings.
 * Single-byte and double-byte characters follow each other with no marker between them:
 * the first byte of a double-byte character is told apart by the from map, whose entry for
 * that byte holds a nonzero row (as in DtpBracketedConverter). Single bytes use entries 256
 * to 511 of the from map. The to map has the layout of the other MCP converters: length 1
 * gives one byte, length 2 gives two.
 */
public class DtpNonBracketedConverter extends DtpCharacterConverter {

    private byte[] toMap;
    private String toMapFile;
    private byte[] fromMap;
    private String fromMapFile;

    /**
     * The arrays are kept, not copied.
     */
    DtpNonBracketedConverter(byte[] toMap, String toMapFile, byte[] fromMap, String fromMapFile) {
        this.toMap = toMap;
        this.toMapFile = toMapFile;
        this.fromMap = fromMap;
        this.fromMapFile = fromMapFile;
    }

    /**
     * A character whose entry has length 1 gives one byte, length 2 two bytes; any other
     * length gives nothing.
     */
    public byte[] translateFromUnicode(String fromBuffer) throws ResourceAdapterInternalException {
        if (fromBuffer == null) {
            return null;
        }
        byte[] to = new byte[fromBuffer.length() * 2];
        int toOffset = 0;
        for (int offset = 0; offset < fromBuffer.length(); offset++) {
            try {
                int inx = fromBuffer.charAt(offset);
                int page = toMap[((inx >>> 8) * 3) + 2] & 0xff;
                int filePointer = ((page << 8) + (inx & 0xff)) * 3;
                int len = toMap[filePointer];
                if (len == 1) {
                    to[toOffset++] = toMap[filePointer + 1];
                } else if (len == 2) {
                    to[toOffset++] = toMap[filePointer + 1];
                    to[toOffset++] = toMap[filePointer + 2];
                }
            } catch (Exception e) {
                ResourceAdapterInternalException raie = new ResourceAdapterInternalException("Character translation failed", "CHARACTER_TRANS_FAILED");
                raie.setLinkedException(e);
                throw raie;
            }
        }
        return trim(to, toOffset);
    }

    /**
     * Each input byte is taken as the character of the same value (0 to 255).
     */
    public byte[] translateFromUnicode(byte[] fromByteArray) throws ResourceAdapterInternalException {
        if (fromByteArray == null) {
            return null;
        }
        char[] chars = new char[fromByteArray.length];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (fromByteArray[i] & 0xff);
        }
        return translateFromUnicode(new String(chars));
    }

    public String translateToUnicode(byte[] toByteArray) throws ResourceAdapterInternalException {
        if (toByteArray == null) {
            return null;
        }
        return translateToUnicode(toByteArray, toByteArray.length);
    }

    /**
     * Only the characters that start within the first offsetToTrans bytes are translated.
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
        byte[] chars = toUnicodeBytes(toByteArray, offsetToTrans);
        StringBuffer buffer = new StringBuffer(chars.length / 2);
        for (int i = 0; i < chars.length; i += 2) {
            buffer.append((char) (((chars[i] & 0xff) << 8) + (chars[i + 1] & 0xff)));
        }
        return buffer.toString();
    }

    /**
     * Two bytes per character, high byte first.
     */
    public byte[] translateToUnicodeBytes(byte[] toByteArray) throws ResourceAdapterInternalException {
        if (toByteArray == null) {
            return null;
        }
        return toUnicodeBytes(toByteArray, toByteArray.length);
    }

    private byte[] toUnicodeBytes(byte[] from, int count) {
        byte[] to = new byte[count * 2];
        int toOffset = 0;
        int offset = 0;
        while (offset < count) {
            int c = from[offset] & 0xff;
            int row = fromMap[c * 3] & 0xff;
            int inx;
            if (row != 0 && offset + 1 < from.length) {
                inx = ((row << 8) + (from[offset + 1] & 0xff)) * 3;
                offset += 2;
            } else {
                inx = (c + 256) * 3;
                offset++;
            }
            to[toOffset++] = fromMap[inx + 1];
            to[toOffset++] = fromMap[inx + 2];
        }
        return trim(to, toOffset);
    }

    /** Cuts the array to the bytes written; resize gives null for zero. */
    private byte[] trim(byte[] to, int length) {
        return (length == 0) ? new byte[0] : resize(to, length, length);
    }

    public int getConverterType() {
        return NON_SDO_MB;
    }

    public String getConverterName() {
        return toString();
    }

    public String toString() {
        return getClass().getName() + "[to = " + toMapFile + ", from = " + fromMapFile + "]";
    }
}
