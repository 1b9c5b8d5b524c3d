package com.fenrenix.dtp.xatmi;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;

import javax.resource.spi.ResourceAdapterInternalException;

/**
 * <P>
 * The DtpNonMixedConverter class translates between Unicode and two-byte
 * MCP characters using translation map tables.
 *
 */
public final class DtpNonMixedConverter extends DtpCharacterConverter
{
    private RandomAccessFile rafTo;
    private RandomAccessFile rafFrom;
    private int filePointerTo;
    private int filePointerFrom;
    private byte[] toMap;
    private byte[] fromMap;
    private String toMapFile;
    private String fromMapFile;

    /**
     * Each map must be visible as a system class-path resource and is opened from the file that
     * the resource resolves to. On a missing resource or a read error the constructor returns
     * early and the map not yet loaded stays null. The from map is not attempted when the to map
     * fails.
     */
    DtpNonMixedConverter(String toMapFile, String fromMapFile)
    {
        this.toMapFile = toMapFile;
        this.fromMapFile = fromMapFile;
        URL url = ClassLoader.getSystemResource(toMapFile);
        if(url == null)
        {
            System.out.println("url is null");
            return;
        }
        try
        {
            rafTo = new RandomAccessFile(url.getFile(), "r");
            Long len = new Long(rafTo.length());
            toMap = new byte[len.intValue()];
            rafTo.read(toMap);
        }
        catch(FileNotFoundException fnfe)
        {
            fnfe.printStackTrace();
            return;
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
            return;
        }
        finally
        {
            try
            {
                if (rafTo != null)
                    rafTo.close();
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
        url = ClassLoader.getSystemResource(fromMapFile);
        if(url == null)
        {
            System.out.println("url is null");
            return;
        }
        try
        {
            rafFrom = new RandomAccessFile(url.getFile(), "r");
            Long len = new Long(rafFrom.length());
            fromMap = new byte[len.intValue()];
            rafFrom.read(fromMap);
        }
        catch(FileNotFoundException fnfe)
        {
            fnfe.printStackTrace();
            return;
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
            return;
        }
        finally
        {
            try
            {
                if (rafFrom != null)
                    rafFrom.close();
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
    }


    /**
     * The arrays are kept, not copied, so later changes by the caller change translation.
     */
    DtpNonMixedConverter(byte[] toMap, String toMapFile, byte[] fromMap, String fromMapFile)
    {
        this.toMap = toMap;
        this.toMapFile = toMapFile;
        this.fromMap = fromMap;
        this.fromMapFile = fromMapFile;
    }

    /**
     *
     * @param from
     * @throws ResourceAdapterInternalException
     * @return
     */
    @Override

    public byte[] translateFromUnicode(String from) throws ResourceAdapterInternalException
    {
        if (from == null)
            return null;

        //map entries are 3 bytes: length, then two MCP character bytes
        int filePointer = 0;    // convert char here
        int offset = 0;         // offset into string
        int fromLen = from.length();
        // Every character becomes exactly two MCP bytes, so an empty string gives an empty array.
        byte to[] = new byte[fromLen * 2];
        int inx = 0;    // index into map array
        int inx2 = 0;   // used to get the index into map array
        int len = 0;
        int destOffset = 0;
        int toBytesRemaining = 0;
        int toOffset = 0;
        while (offset < fromLen)
        {
            try
            {
                inx = from.charAt(offset++);  // get next unicode char
                // This is a two-level lookup. The entry for the char's high byte holds a page
                // number in its third byte, and page * 256 + low byte indexes the character entry.
                // For example, for U+0141, entry 1 (offset 3) gives page p at offset 5, and the
                // character entry sits at offset (p * 256 + 0x41) * 3.
                inx2 = toMap[(inx >>> 8) * 3 + 2] & 0xFF; // get index into map file
                inx = (inx2 << 8) + (inx & 0xff);       // compute index into map array
                filePointer = inx * 3;                  // compute file pointer
                len = toMap[filePointer];             // get next MCP length
                if (len == 1)    // no mapping for this character
                {
                    throw new ResourceAdapterInternalException("Character translation failed", "CHARACTER_TRANS_FAILED");
                }
                to[toOffset++] = toMap[filePointer + 1];
                to[toOffset++] = toMap[filePointer + 2];
            }
            catch (Exception e)
            {
                // Any failure, including a map too short for the index or an unmapped character,
                // surfaces as CHARACTER_TRANS_FAILED with the cause linked. In the unmapped case,
                // the linked cause is the inner exception with the same code.
                ResourceAdapterInternalException raie = new ResourceAdapterInternalException("Character translation failed", "CHARACTER_TRANS_FAILED");
                raie.setLinkedException(e);
                throw raie;
            }
        }
        return to;

    }


    /**
     *
     * @param from
     * @throws ResourceAdapterInternalException
     * @return
     */
    @Override
    public byte[] translateFromUnicode(byte[] from) throws ResourceAdapterInternalException
    {
        if (from == null)
            return null;

        byte to[] = new byte[from.length * 2];
        int filePointer = 0;    // convert char here
        int offset = 0;         // offset into input
        int inx = 0;    // index into map array
        int inx2 = 0;   // used to get the index into map array
        int len = 0;
        int destOffset = 0;
        boolean doingDouble = false;
        int toBytesRemaining = 0;

        int toOffset = 0;
        while (offset < from.length)
        {
            try
            {
                inx = from[offset++] & 0xff;  // get next char byte
                inx2 = toMap[(inx >>> 8) * 3 + 2] & 0xff; // get index into map file
                inx = (inx2 << 8) + (inx & 0xff);     // compute index into map array
                filePointer = inx * 3;                // compute file pointer
                len = toMap[filePointer];             // get next MCP length
                if (len == 1)    // no mapping for this character
                {
                    throw new ResourceAdapterInternalException("Character translation failed", "CHARACTER_TRANS_FAILED");
                }
                to[toOffset++] = toMap[filePointer + 1];
                to[toOffset++] = toMap[filePointer + 2];
            }
            catch (Exception e)
            {
                ResourceAdapterInternalException raie = new ResourceAdapterInternalException("Character translation failed", "CHARACTER_TRANS_FAILED");
                raie.setLinkedException(e);
                throw raie;
            }
        }
        return to;

    }

    /**
     *
     * @param from
     * @return
     */
    @Override
    public String translateToUnicode(byte[] from)
    {
        if (from == null)
            return null;

        int len = from.length;
        int offset = 0;         // offset into input
        int inx = 0;
        StringBuffer to = new StringBuffer();


        // Input is read as byte pairs, and an odd trailing byte is ignored. The first byte's entry
        // gives a page number in its third byte, page * 256 + second byte selects the entry, and
        // that entry's bytes 1 and 2 are the UTF-16 char, high byte first. No entry length is
        // checked in this direction.
        while (offset < len - 1)
        {
            inx = (from[offset] & 0xff) * 3;
            inx = ((fromMap[inx + 2] & 0xff) << 8) + ((from[offset + 1] & 0xff));
            inx = inx * 3;
            offset += 2;
            to.append((char) (((fromMap[inx + 1] & 0xff) << 8) + (fromMap[inx + 2] & 0xff)));
        }

        return to.toString();

    }


    /**
     *
     * @param from
     * @param count
     * @return
     * @throws java.lang.StringIndexOutOfBoundsException
     */
    @Override
    public String translateToUnicode(byte[] from, int count) throws StringIndexOutOfBoundsException
    {
        if (from == null)
            return null;

        if (count < 0)
        {
            throw new StringIndexOutOfBoundsException("count must be >= 0");
        }

        if (count > from.length)
        {
            throw new StringIndexOutOfBoundsException("(count = " + count + ")" + " > byte[] length = " + from.length);
        }

        int inx = 0;
        int offset = 0;         // offset into input
        StringBuffer to = new StringBuffer();


        // Only the first count bytes are read, in pairs, so count 0 gives an empty string.
        while (offset < count - 1)
        {
            inx = (from[offset] & 0xff) * 3;
            inx = ((fromMap[inx + 2] & 0xff) << 8) + ((from[offset + 1] & 0xff));
            inx = inx * 3;
            offset += 2;
            to.append((char) (((fromMap[inx + 1] & 0xff) << 8) + (fromMap[inx + 2] & 0xff)));
        }

        return to.toString();

    }

    /**
     *
     * @param from
     * @return
     */
    @Override
    public byte[] translateToUnicodeBytes(byte[] from)
    {
        if (from == null)
            return null;

        int len = from.length;
        int offset = 0;         // offset into input
        int inx = 0;
        int toOffset = 0;
        // The output has the input's length, and each pair yields two UTF-16 bytes, high byte
        // first. For odd-length input the last output byte stays zero.
        byte[] to = new byte[from.length];


        while (offset < len - 1)
        {
            inx = (from[offset] & 0xff) * 3;
            inx = ((fromMap[inx + 2] & 0xff) << 8) + ((from[offset + 1] & 0xff));
            inx = inx * 3;
            offset += 2;
            to[toOffset++] = fromMap[inx + 1];
            to[toOffset++] = fromMap[inx + 2];
        }

        return to;
    }

    @Override
    public String getConverterName()
    {   return this.toString() ;  }

    @Override
    public int getConverterType()
    {
        return NON_MIXED_MB;
    }

    @Override
    public String toString()
    {
        return "com.fenrenix.dtp.xatmi.DtpNonMixedConverter[to = " + toMapFile +", from = " + fromMapFile + "]" ;
    }

}
