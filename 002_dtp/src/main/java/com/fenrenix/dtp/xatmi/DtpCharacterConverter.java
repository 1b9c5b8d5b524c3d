package com.fenrenix.dtp.xatmi;

import com.fenrenix.dtp.connector.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import javax.resource.spi.ResourceAdapterInternalException;

/**
 * Class for converters to perform character translation
 */

public abstract class DtpCharacterConverter implements DtpDataConstants {

    /**** converter types ****/
    public static final int JAVA_CONVERTER = 0;
    /**
     * The switch in getConverter uses this constant as the case for STD_SB entries, so its value
     * must stay equal to STD_SB (1).
     */
    public static final int MCP_ASERIES_EBCDIC = 1;
    /**
     * This type code is not used as a case label in getConverter.
     */
    public static final int ISO8859_1          = 2;

    private final String converterName = "CharacterConverter";

    // this is a singleton, hold onto an instance and use it when
    // you need one.
    protected static final DtpCharacterConverter aseriesEbcdicConverter = new DtpAseriesEbcdic();

    /* shared across all instances */
    private static DtpCharacterConverter EBCDIC_CONVERTER = null;
    private static DtpCharacterConverter LATIN1EBCDIC_CONVERTER = null;
    private static DtpCharacterConverter LATIN5EBCDIC_CONVERTER = null;
    private static DtpCharacterConverter CANSUPPLEBCDIC_CONVERTER = null;

    private static DtpCharacterConverter LATINGREEKEBCDIC_CONVERTER = null;
    private static DtpCharacterConverter LATIN2EBCDIC_CONVERTER = null;
    private static DtpCharacterConverter LATINCYRILLICEBC_CONVERTER = null;
    private static DtpCharacterConverter ARABIC20EBCDIC_CONVERTER = null;
    private static DtpCharacterConverter LATIN9EBCDIC_CONVERTER = null;
    private static DtpCharacterConverter JAPANEBCDICJBIS8_CONVERTER = null;
    private static DtpCharacterConverter EBCDICKSC5601_CONVERTER = null;
    private static DtpCharacterConverter EBCDICGB2312_CONVERTER = null;
    private static DtpCharacterConverter JBIS8_CONVERTER = null;
    private static DtpCharacterConverter ASKSC_CONVERTER = null;
    private static DtpCharacterConverter GB2312_CONVERTER = null;
    private static DtpCharacterConverter LETSJ_CONVERTER = null;

    private static DtpCharacterConverter JAPANV24JBIS8_CONVERTER = null;
    private static DtpCharacterConverter LETSJISX16_CONVERTER = null;
    private static DtpCharacterConverter LocalEBCDIC_CONVERTER = null;
    private static DtpCharacterConverter IBMSwedenEBCDIC_CONVERTER = null;
    private static DtpCharacterConverter EBCDICUTL_CONVERTER = null;
    private static DtpCharacterConverter ASUTL_CONVERTER = null;
    private static DtpCharacterConverter ASCII_CONVERTER = null;

    protected static final HashMap DtpCharacterSets = new HashMap();

    /**
     * Hash map containing data for all supported converters.
     * The key is the upper case converter name. The value
     * is an array of length two or three. The first array element
     * is the converter type as defined by DEFAULT_CONVERTER_TYPE, STD_SB,
     * SDO_MB, etc.  For the default type the second element is the
     * converter instance; for JAVA_CHARSET it is the Java encoding name.
     * For MCP converters the second and third array elements are the names
     * of the character map files.  These are relative file names.
     * The directory where the files are located  must be added to 
     * create a full path name.
     */
    protected static final HashMap DtpCharacterConverters = new HashMap();

    // character converter types
    public static final Integer DEFAULT_CONVERTER_TYPE = new Integer(JAVA_CONVERTER);
    /**
     * getConverter switches on these values, partly through the literal cases 2 to 6, so changing
     * a value here means changing the matching case as well.
     */
    public static final Integer STD_SB = new Integer(1);       // Standard single byte
    public static final Integer SDO_MB = new Integer(2);       // SL/SO multibyte
    public static final Integer NON_SDO_MB = new Integer(3);   // Non-SL/SO multibyte
    public static final Integer NON_MIXED_MB = new Integer(4); // Non mixed single/double byte
    public static final Integer LS_MB  = new Integer(5);       // Locking Shift
    public static final Integer JAVA_CHARSET = new Integer(6); // Use java.lang.String

    /**
     * Keys must be upper case, because every lookup upper-cases the requested name first. The
     * first map file of each entry is loaded as the "to" table and the second as the "from" table.
     * Several names share files and differ only in converter type.
     */
    static
    {
        // Every lookup of this name returns the same shared instance, not a new converter.
        DtpCharacterConverters.put("ASERIESEBCDIC", 
                                   new Object[] { DEFAULT_CONVERTER_TYPE, 
                                   aseriesEbcdicConverter } );
        DtpCharacterConverters.put("EBCDIC", 
                                  new Object[] { STD_SB, 
                                  "u2ebc.fld", 
                                  "ebc2u.fld" } );
        DtpCharacterConverters.put("LATIN1EBCDIC", 
                                  new Object[] { STD_SB, 
                                  "u2l1ebc.fld", 
                                  "l1ebc2u.fld" } );
        DtpCharacterConverters.put("LATIN5EBCDIC", 
                                  new Object[] { STD_SB, 
                                  "u2l5ebc.fld", 
                                  "l5ebc2u.fld" } );
        DtpCharacterConverters.put("CANSUPPLEBCDIC", 
                                  new Object[] { STD_SB, 
                                  "u2canebc.fld", 
                                  "canebc2u.fld" } );
        DtpCharacterConverters.put("LATINGREEKEBCDIC", 
                                  new Object[] { STD_SB, 
                                  "u2lgebc.fld", 
                                  "lgebc2u.fld" } );
        DtpCharacterConverters.put("LATIN2EBCDIC", 
                                  new Object[] { STD_SB, 
                                  "u2l2ebc.fld", 
                                  "l2ebc2u.fld" } );
        DtpCharacterConverters.put("LATINCYRILLICEBC", 
                                  new Object[] { STD_SB, 
                                  "u2lcyebc.fld", 
                                  "lcyebc2u.fld" } );
        DtpCharacterConverters.put("ARABIC20EBCDIC", 
                                  new Object[] { STD_SB, 
                                  "u2arab20.fld", 
                                  "arab202u.fld" } );
        DtpCharacterConverters.put("LATIN9EBCDIC", 
                                  new Object[] { STD_SB, 
                                  "u2l9ebc.fld", 
                                  "l9ebc2u.fld" } );
        DtpCharacterConverters.put("JAPANEBCDICJBIS8", 
                                   new Object[] { SDO_MB, 
                                   "u2jbis8.fld", 
                                   "jbis82u.fld" } );
        DtpCharacterConverters.put("EBCDICKSC5601", 
                                   new Object[] { NON_MIXED_MB, 
                                   "u2ksc.fld", 
                                   "ksc2u.fld" } );
        DtpCharacterConverters.put("EBCDICGB2312", 
                                   new Object[] { SDO_MB, 
                                   "u2gbebc.fld", 
                                   "gbebc2u.fld" } );
        DtpCharacterConverters.put("JBIS8", 
                                   new Object[] { NON_MIXED_MB, 
                                   "u2jbis8.fld", 
                                   "jbis82u.fld" } );
        DtpCharacterConverters.put("ASKSC", 
                                   new Object[] { NON_SDO_MB, 
                                   "u2ksc.fld", 
                                   "ksc2u.fld" } );
        DtpCharacterConverters.put("GB2312", 
                                   new Object[] { NON_MIXED_MB, 
                                   "u2gbebc.fld", 
                                   "gbebc2u.fld" } );
        DtpCharacterConverters.put("LETSJ", 
                                   new Object[] { LS_MB, 
                                   "u2letsj.fld", 
                                   "letsj2u.fld" } );
        DtpCharacterConverters.put("JAPANV24JBIS8", 
                                   new Object[] { SDO_MB, 
                                   "u2v24j.fld", 
                                   "v24j2u.fld" } );
        DtpCharacterConverters.put("LETSJISX16", 
                                   new Object[] { NON_MIXED_MB, 
                                   "u2letsj.fld", 
                                   "letsj2u.fld" } );
        DtpCharacterConverters.put("LOCALEBCDIC", 
                                   new Object[] { STD_SB, 
                                   "u2nrccs.fld", 
                                   "nrccs2u.fld" } );
        DtpCharacterConverters.put("IBMSWEDENEBCDIC", 
                                   new Object[] { STD_SB, 
                                   "u2ibmse.fld", 
                                   "ibmse2u.fld" } );
        DtpCharacterConverters.put("EBCDICUTL", 
                                   new Object[] { SDO_MB, 
                                   "u2utl.fld", 
                                   "utl2u.fld" } );
        DtpCharacterConverters.put("ASUTL", 
                                   new Object[] { NON_MIXED_MB, 
                                   "u2utl.fld", 
                                   "utl2u.fld" } );
        // JAVA_CHARSET entries need no map files and depend on the JVM supporting the named
        // charset.
        DtpCharacterConverters.put("ASCII", 
                                  new Object[] { JAVA_CHARSET, "US-ASCII" } );
        DtpCharacterConverters.put("LATIN1ASCII", 
                 new Object[] { JAVA_CHARSET, "ISO-8859-1" } );

    } // end of static block
    
    /**
     * Byte marking the start of a double-byte sequence in multibyte conversions.
     */
    public static final byte SDO  = 0x2b;

    /**
     * Byte marking the end of a double-byte sequence in multibyte conversions.
     */
    public static final byte EDO  = 0x2c;
    
    /**
     * Lock Shift State byte
     * For "Lock Shifted" Conversions.
     * Indicates a change to the single byte mode
     */
    public static final byte LOCK_SHIFTED = (byte)0x93;
    


    /**
     * Determines if an encoding name is valid for MCP.
     *
     * @param encodingName the name of the encoding
     * @return true if this encoding is valid, otherwise false
     */
    public static boolean isValidMcpEncodingName(String encodingName)
    {
        // Locale.ENGLISH keeps the upper-casing independent of the default locale. A null name
        // throws NullPointerException. Only names in the map count as valid, even though
        // getConverter also accepts other charset names the JVM supports.
        if (DtpCharacterConverters.get(encodingName.toUpperCase(Locale.ENGLISH)) == null)
            return false;
        return true;
    }


    /**
     * Retrieves a properly formatted String of MCP encoding names.  This 
     * method is used by an error message.
     *
     * @return a String of encoding names
     */
    public static String getMcpEncodingNameListString()
    {

        // The key order of the map is unspecified, so the names are sorted to give a stable
        // message.
        String[] encodingNames = (String[])DtpCharacterConverters.keySet().toArray(new String[0]);

        Arrays.sort(encodingNames);
        // The capacity of about 20 characters per name is only an initial estimate, because
        // StringBuffer grows as needed.
        StringBuffer sb = new StringBuffer(encodingNames.length * 20);
        int currentLineLength = 0;

        // The static block always fills the map, so at least one ", " is appended and trimming two
        // characters afterwards cannot go negative.
        for (int i=0; i < encodingNames.length; i++)
        {
            // Each name costs its length plus 2 for the ", " after it. For example, with 70
            // characters on the line and a 12-character name the total is 84, which exceeds 80.
            // The line breaks before that name and the count restarts at 14.
            currentLineLength += encodingNames[i].length()+2;

            if (currentLineLength > 80)
            {
                // The ", " of the previous name stays at the end of the line it was written on.
                sb.append(StringUtil.lineSeparator);
                currentLineLength = encodingNames[i].length()+2;
            }
            sb.append(encodingNames[i]);
            sb.append(", ");
        }
        // truncate ", " from stringbuffer
        sb.setLength(sb.length()-2);
        return sb.toString();
    }


    /**
     * Returns the sorted list of MCP encoding names
     *
     * @return an array of encoding names
     */
    public static String[] getMcpEncodingNameList()
    {
        // toArray builds a new array, so callers may reorder or change the result without
        // affecting the map.
        String[] encodingNames = (String[])DtpCharacterConverters.keySet().toArray(new String[0]);
        Arrays.sort(encodingNames);
        return encodingNames;
    }


    /**
     * Returns an instance of DtpCharacterConverter for the required encoding.  If
     * no such encoding exists then the default converter (Aseries EBCDIC) is returned.
     *
     * @param encodingName the name of the encoding
     * @param mappingsDir full path to the character mapping files
     * @return an instance of DtpCharacterConverter
     */
    public static DtpCharacterConverter getConverter(String encodingName,
                                                     String mappingsDir) throws ResourceAdapterInternalException
    {
        DtpCharacterConverter converter = null;
        // A null name gets a fresh A-series EBCDIC converter rather than the shared singleton.
        if (encodingName == null)
            return new DtpAseriesEbcdic();

        /* Now get an object that corresponds to the requested client encoding.  */
        Object[] object = (Object[])DtpCharacterConverters.get(encodingName.toUpperCase(Locale.ENGLISH));
        
        // A name outside the map is tried as a Java charset name, passed exactly as the caller
        // spelled it.
        if (object == null)
        {
          // no MCP converter for this name...try using Java
          try {
         
            // trick to get UnsupportedEncodingException.
             String test = "test";

             // getBytes(String) throws UnsupportedEncodingException when the JVM does not know the
             // charset. That exception is the only purpose of this call, and the result is
             // discarded.
             test.getBytes(encodingName);
             // so far, so good
             converter = new DtpJavaCharacterConverter(encodingName);
          }
          catch (UnsupportedEncodingException uee) {
             // An unknown name does not raise an error. It quietly falls back to A-series EBCDIC.
             converter = new DtpAseriesEbcdic();
          }
        }
        else
        {
        
          // Now create a proper character converter for this object type.
          byte[] to = null,from = null;
          // Element 0 of every map entry holds the converter type as an Integer.
          switch (((Integer)object[0]).intValue())
          {
          // This case handles DEFAULT_CONVERTER_TYPE entries, whose second element is already a
          // converter instance.
          case JAVA_CONVERTER:
            converter = ((DtpCharacterConverter)object[1]);
            break;
          // This case handles STD_SB entries, because MCP_ASERIES_EBCDIC has the same value.
          case MCP_ASERIES_EBCDIC:
            // Map files are read from disk on every call. Unlike the unknown-name case, a missing
            // or unreadable file throws here instead of falling back.
            to     = loadCharacterMapFile((String)object[1], mappingsDir);
            from   = loadCharacterMapFile((String)object[2], mappingsDir);
            converter = new DtpBasicConverter(to, (String)object[1], from, (String)object[2]);
            break;
          // The literal case values must match SDO_MB, NON_SDO_MB, NON_MIXED_MB, LS_MB and
          // JAVA_CHARSET.
          case 2: // SDO_MB
              to     = loadCharacterMapFile((String)object[1], mappingsDir);
              from   = loadCharacterMapFile((String)object[2], mappingsDir);
              converter = new DtpBracketedConverter(to, (String)object[1], from, (String)object[2]);
              break;
          case 3: // NON_SDO_MB
              to     = loadCharacterMapFile((String)object[1], mappingsDir);
              from   = loadCharacterMapFile((String)object[2], mappingsDir);
              converter = new DtpNonBracketedConverter(to, (String)object[1], from, (String)object[2]);
              break;
          case 4: // NON_MIXED_MB
              to     = loadCharacterMapFile((String)object[1], mappingsDir);
              from   = loadCharacterMapFile((String)object[2], mappingsDir);
              converter = new DtpNonMixedConverter(to, (String)object[1], from, (String)object[2]);
              break;
          case 5: // LS_MB
              to     = loadCharacterMapFile((String)object[1], mappingsDir);
              from   = loadCharacterMapFile((String)object[2], mappingsDir);
              converter = new DtpLockShiftedConverter(to, (String)object[1], from, (String)object[2]);
              break;
          case 6: // JAVA_CHARSET
            try {
              // If the JVM lacks a charset listed in the map, the result falls back to A-series
              // EBCDIC.
              converter = new DtpJavaCharacterConverter((String)object[1]);
            } catch (UnsupportedEncodingException uee) {
              // the JVM does not support this encoding
              converter = new DtpAseriesEbcdic();
            }
            break;
          default:
            // A type code with no case here also falls back to A-series EBCDIC.
            converter = new DtpAseriesEbcdic();
            break;
          }
        }
        return converter;
    }

    /**
     * Abstract method to do character translation from a String
     * @param fromBuffer the String to translate
     * @return a byte array containing the translated String
     */
    public abstract byte[] translateFromUnicode(String fromBuffer) throws ResourceAdapterInternalException;


    /**
     * Abstract method to do character translation from byte[]
     * @param fromByteArray the byte array to translate from unicode
     * @return A byte[] encoded in the new encoding
     */
    public abstract byte[] translateFromUnicode(byte[] fromByteArray) throws ResourceAdapterInternalException;


    /**
     * Abstract method to do character translation to a String
     * @param toByteArray the byte array to translate to unicode
     * @return A String converted to unicode
     */
    public abstract String translateToUnicode(byte[] toByteArray) throws ResourceAdapterInternalException;


    /**
     * Abstract method to do character translation to a String
     * @param toByteArray a byte array to translate to unicode
     * @param offsetToTrans the offset into toByteArray where
     * character translation should begin
     * @return a String converted to unicode
     */
    public abstract String translateToUnicode(byte[] toByteArray, 
                                              int offsetToTrans) throws java.lang.StringIndexOutOfBoundsException, ResourceAdapterInternalException;


    /**
     * Abstract method to do character translation to a byte[]
     * @param toByteArray the byte array to translate to unicode
     * @return A byte[] converted to unicode
     */
    public abstract byte[] translateToUnicodeBytes(byte[] toByteArray) throws ResourceAdapterInternalException;


    /**
     * Abstract method to do character converter type
     * @return the converter type
     */
    public abstract int getConverterType();


    /**
     * Abstract method to do character converter name
     * @return a String containing the converter name
     */
    public abstract String getConverterName();


    /**
     * Allows for dynamic resizing of an encoding-specific byte array.
     */
    protected byte[] resize(byte[] byteArray, int resizedLength, int length)
    {
        // Null input or a non-positive size yields null instead of an array. length must not
        // exceed the length of byteArray or resizedLength, or arraycopy throws.
        if (byteArray == null)
            return null;

        if (resizedLength <= 0)
            return null;

        // allocate new byte array
        byte[] dataByteArr = new byte[resizedLength];

        // copy the first length bytes; any remaining bytes stay zero
        System.arraycopy(byteArray, 0, dataByteArr, 0, length);
        // For example, resize(a 3-byte array, 8, 3) returns 8 bytes whose last 5 are zero.
        return dataByteArr;
    }



    /**
     * Fetches the map file
     */
    private static byte[] loadCharacterMapFile(String mapFile, 
                                               String mappingsDir) throws ResourceAdapterInternalException {

        // create full file path
        String fullPath = mappingsDir + File.separator + mapFile;
        // The whole file is read into a single array sized from the file length.
        byte[] characterMappings = null;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(fullPath, "r");
            // The length is narrowed to int, so a file is expected to be far smaller than 2 GB.
            Long len = new Long(raf.length());
            characterMappings = new byte[len.intValue()];
            raf.read(characterMappings);
            raf.close();
        }  catch (FileNotFoundException fnfe) {
            // Both failure kinds are reported under the same error code, CHARACTER_TRANS_FAILED,
            // with the cause's message and the cause linked.
            throw createResourceException("CHARACTER_TRANS_FAILED", fnfe.getMessage(), fnfe);
        } catch (IOException ioe) {
            throw createResourceException("CHARACTER_TRANS_FAILED", ioe.getMessage(), ioe);

        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
            }
        }
        return characterMappings;
    }
    /**
     * Creates ResourceAdapterInternalException
     * @param errorCode a String containing the error code
     * @param errorReason a String containing the error message
     * @param linkedException the exception associated with the error
     * @return a ResourceAdapterInternalException
     */
    private static ResourceAdapterInternalException createResourceException(String errorCode, 
                                                                            String errorReason, 
                                                                            Exception linkedException) {

        // The constructor takes the reason first and the error code second, which is the reverse
        // of this method's parameter order.
        ResourceAdapterInternalException raie = new ResourceAdapterInternalException(errorReason, errorCode);
        raie.setLinkedException(linkedException);

        return raie;
    }


    /**
     * Represent this converter as a String
     * @return a String containing the converter class name
     */
    @Override
    public String toString()
    {
        // This reports the runtime subclass name, not getConverterName().
        return getClass().getName();
    }


}
