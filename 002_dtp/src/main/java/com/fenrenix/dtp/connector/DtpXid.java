package com.fenrenix.dtp.connector;

import java.nio.ByteBuffer;
import java.util.zip.Adler32;

import javax.transaction.xa.Xid;

/**
 ****************************************************************************************
 * This class contains a transaction id, associated with a global transaction.
 *
 * This class implements the javax.transaction.xa.Xid interface.
 *
 ****************************************************************************************
 **/
public class DtpXid implements Xid {
    /** The name of the class */
    @SuppressWarnings("unused")
    private static final String className = "DtpXid";
    
    /** Weblogic application server format id */
    protected static final int WEBLOGIC_FORMAT_ID = 0xBEA1;
    /** Websphere application server format id */
    protected static final int WEBSPHERE_FORMAT_ID = 0x57415344;
    /** Sun application server format id */
    protected static final int SUN_FORMAT_ID = 0x4A5453;
    /** Jboss application server format id */
    protected static final int JBOSS_FORMAT_ID = 0x0101;
    /** Arjuna application server format id version 1 */
    protected static final int ARJUNA_FORMAT_ID1 = 0x00020000;
    /** Arjuna application server format id version 2 */
    protected static final int ARJUNA_FORMAT_ID2 = 0x00020003;
    /** DTP (OpenDTP Direct) application server format id version 1 */
    protected static final int DTP1_FORMAT_ID = 0x44545031;
    /** DTP (OpenDTP Direct) application server format id version 2 */
    protected static final int DTP2_FORMAT_ID = 0x44545032;

    /**
     * The arrays are stored by reference, and the getters return the same arrays. Changing their
     * contents changes equals but not the cached hash.
     */
    private final byte[] gtrid;
    private final byte[] bqual;
    private final int formatId;
    /**
     * The hash is computed once, in the constructor.
     */
    private final int hashCodeValue;
    
    /**
     ****************************************************************************************
     * Create a new Xid as defined by {@link javax.transaction.xa.Xid javax.transaction.xa.Xid}.
     *
     * @param      aFormatId        identifies the format
     * @param      aGlobalTransactionId   contains the id of the global tx
     * @param      aBranchQualifier    identifies the branch
     *
     * @return     Xid Transaction Id (tid)
     ****************************************************************************************
     **/
    public static Xid createXid(final int aFormatId, final byte[] aGlobalTransactionId,
            final byte[] aBranchQualifier) {
        return new DtpXid(aFormatId, aGlobalTransactionId, aBranchQualifier);
    }

    /**
     ****************************************************************************************
     * Create a new Xid from an existing one.
     *
     * @param      xid   One Transaction Id to be copied.
     *
     * @return     Xid   Transaction Id (tid)
     ****************************************************************************************
     **/
    public static Xid createXid( final Xid xid ) {
        // The copy shares the source xid's arrays. It gives any Xid DtpXid's equals and hashCode.
        return new DtpXid(xid.getFormatId(), xid.getGlobalTransactionId(), xid.getBranchQualifier());
    }

    /**
     ****************************************************************************************
     * Convert the format id of the Xid to a string version of the format.
     *
     * @return      String string version of this Xid format
     *
     ****************************************************************************************
     **/
    public static String xidFormatIdToString( final int formatId)  {
        // Known ids print in decimal with a tag. For example, JBOSS_FORMAT_ID 0x0101 gives "257
        // (JBOSS)".
        switch (formatId) {
            case JBOSS_FORMAT_ID:
                return formatId + " (JBOSS)";
            case ARJUNA_FORMAT_ID1:
                return formatId + " (ARJUNA1)";
            case ARJUNA_FORMAT_ID2:
                return formatId + " (ARJUNA2)";
            case WEBSPHERE_FORMAT_ID:
                return formatId + " (WAS)";
            case DTP1_FORMAT_ID:
                return formatId + " (DTP1)";
            case DTP2_FORMAT_ID:
                return formatId + " (DTP2)";
            case WEBLOGIC_FORMAT_ID:
                return formatId + " (WLS)";
            case SUN_FORMAT_ID:
                return formatId + " (GLASSFISH)";
        }

        // An unknown id prints as plain decimal, e.g. 7 gives "7".
        final StringBuilder buf = new StringBuilder();
        buf.append(formatId);
        return(buf.toString());

    }

    /**
     ****************************************************************************************
     * Create an external formated "dump" String from an Xid.
     *
     * @param xid   Transaction Id (tid)
     * @return      String string version of this xid
     ****************************************************************************************
     **/
    public static String xidToString( final Xid xid ) {
        // Dump the xid
        if ( xid == null ) {
            return "<null>";
        }

        final StringBuilder buf = new StringBuilder();

        buf.append("XID class = ");
        buf.append(xid.getClass().getName());
        buf.append(StringUtil.lineSeparator);
        buf.append(StringUtil.dumpBytesToString("XID.gtrid:",
                ByteBuffer.wrap(xid.getGlobalTransactionId()), true));
        buf.append(StringUtil.dumpBytesToString("XID.bqual:",
                ByteBuffer.wrap(xid.getBranchQualifier()), true));
        buf.append("XID.formatId = ");
        buf.append(xidFormatIdToString(xid.getFormatId()));
        return(buf.toString());
    }

    /**
     ****************************************************************************************
     * Create a compact formated String from an Xid. A null xid gives "&lt;null&gt;".
     *
     * @param      xid        Transaction Id (tid)
     *
     * @return      String string version of this xid
     ****************************************************************************************
     **/
    public static String xidToCompactString( final Xid xid ) {
        if ( xid == null ) {
            return "<null>";
        }

        try {
        // Any exception in the formats below, such as a bad encoding or an unparsable AE title,
        // falls through to the generic hex form.
        switch (xid.getFormatId()) {
            case JBOSS_FORMAT_ID:
            case ARJUNA_FORMAT_ID1:
            case ARJUNA_FORMAT_ID2: {
                final StringBuilder buf = new StringBuilder();
                buf.append(xid.getFormatId());
                buf.append(",'");
                // JBoss and Arjuna ids are printed as ASCII text rather than as hex.
                buf.append(new String(xid.getGlobalTransactionId(),"US-ASCII"));
                buf.append("','");
                buf.append(new String(xid.getBranchQualifier(),"US-ASCII"));
                buf.append('\'');
                return(buf.toString());
            }
            case WEBLOGIC_FORMAT_ID: {
                final StringBuilder buf = new StringBuilder();
                buf.append("0x");
                // WebLogic's id prints in hex, e.g. 0xBEA1 gives "0xbea1".
                buf.append(Integer.toHexString(xid.getFormatId()));
                buf.append(",0x");
                buf.append(StringUtil.dumpCompactBytesToString(xid.getGlobalTransactionId()));
                buf.append(",'");
                buf.append(new String(xid.getBranchQualifier(),"US-ASCII"));
                buf.append('\'');
                return(buf.toString());
            }
            case SUN_FORMAT_ID: {
                final StringBuilder buf = new StringBuilder();
                buf.append("'JTS',0x");
                buf.append(StringUtil.dumpCompactBytesToString(xid.getGlobalTransactionId()));
                buf.append(",0x");
                buf.append(StringUtil.dumpCompactBytesToString(xid.getBranchQualifier()));
                return(buf.toString());
            }
            case WEBSPHERE_FORMAT_ID: {
                final StringBuilder buf = new StringBuilder();
                buf.append("'WASD',0x");
                buf.append(StringUtil.dumpCompactBytesToString(xid.getGlobalTransactionId()));
                buf.append(",0x");
                buf.append(StringUtil.dumpCompactBytesToString(xid.getBranchQualifier()));
                return(buf.toString());
            }
            case DTP1_FORMAT_ID:
            case DTP2_FORMAT_ID: {
                // This initial value is always replaced by the test below.
                String protocolPart = "'DTP1'";
                if (xid.getFormatId() == DTP1_FORMAT_ID) {
                    protocolPart = "'DTP1'";
                } else {
                    protocolPart = "'DTP2'";
                }
                // The branch qualifier is read as an AE title. If it cannot be parsed, the catch
                // below uses the hex form instead.
                final String bqualPart = (new AeTitle(null,xid.getBranchQualifier())).toString();
                final StringBuilder buf = new StringBuilder();
                buf.append(protocolPart);
                buf.append(",0x");
                buf.append(StringUtil.dumpCompactBytesToString(xid.getGlobalTransactionId()));
                buf.append(',');
                buf.append(bqualPart);
                return(buf.toString());
            }
        }
        } catch (final Exception ex) {} // Just continue to default behavior on an error

        // Generic form. Negative ids print as eight hex digits, e.g. -1 gives "0xffffffff".
        final StringBuilder buf = new StringBuilder();
        buf.append("0x");
        buf.append(Integer.toHexString(xid.getFormatId()));
        buf.append(",0x");
        buf.append(StringUtil.dumpCompactBytesToString(xid.getGlobalTransactionId()));
        buf.append(",0x");
        buf.append(StringUtil.dumpCompactBytesToString(xid.getBranchQualifier()));
        return(buf.toString());
    }



    //////////////////////////////////////////////////////////////////////////////////////
    //////////// Begin of javax.transaction.xa.Xid interface implementation //////////////
    //////////////////////////////////////////////////////////////////////////////////////
    /**
     ****************************************************************************************
     * Create the new Xid object
     *
     * @param      formatId            specifies the format used by the applicatin server
     * @param      globalTransactionId   contains the id of the global transaction
     * @param      branchQualifier        identifies the branch id
     ****************************************************************************************
     **/
    private DtpXid(final int formatId, final byte[] globalTransactionId,
            final byte[] branchQualifier) {
        this.formatId = formatId;
        this.gtrid = globalTransactionId;
        this.bqual = branchQualifier;

        // Generate a hash code as a fuzzy number based on the byte array contents
        final Adler32 adler32 = new Adler32();
        adler32.reset();
        // A null gtrid or bqual throws NullPointerException here, so neither array may be null.
        adler32.update(gtrid);
        adler32.update(bqual);
        // Adler32 yields an unsigned 32-bit value. The cast keeps those 32 bits, so the hash may
        // be negative.
        hashCodeValue = (int) adler32.getValue();

    }

    /**
     ****************************************************************************************
     * Return the format id of the Xid.
     *
     * @return      format id of the Xid. (int)
     ****************************************************************************************
     **/
    @Override
    public int getFormatId() {
        return formatId;
    }

    /**
     ****************************************************************************************
     * Return the global transaction of the Xid.
     *
     * @return      global transaction of the Xid. (byte[])
     ****************************************************************************************
     **/
    @Override
    public byte[] getGlobalTransactionId() {
        return gtrid;
    }

    /**
     ****************************************************************************************
     * Return the branch qualifier of the Xid.
     *
     * @return      branch qualifier of the Xid. (byte[])
     ****************************************************************************************
     **/
    @Override
    public byte[] getBranchQualifier() {
        return bqual;
    }

    /**
     ****************************************************************************************
     * Return the hash code of the Xid.
     *
     * @return      hash code of the Xid. (int)
     ****************************************************************************************
     **/
    @Override
    public int hashCode() {
        return hashCodeValue;
    }

    /**
     ****************************************************************************************
     * Checks this instance for equality with the specified Object.
     * Two XIds are equal if and only if:
     * <ul>
     * <li>the other Object is a non-null Xid </li>
     * <li>both have the same format ID, global transaction ID, and branch qualifier</li>
     * </ul>
     *
     * @param      xid   the Object compared with this Xid.
     * @return     {@code true} if equivalent and {@code false} if not
     ****************************************************************************************
     **/
    @Override
    public boolean equals (final Object xid) {
        // This also returns false for null. Any Xid implementation can compare equal, not only
        // DtpXid.
        if ( ! (xid instanceof Xid)) {
            return false;
        }

        if (((Xid)xid).getFormatId() != formatId) {
            return false;
        }

        final byte[] tid = ((Xid)xid).getGlobalTransactionId();
        final int tidLen = tid.length;
        // Lengths are checked before the byte loops, so the loops cannot index past either array.
        if (tidLen != gtrid.length) {
            return false;
        }

        final byte[] bid = ((Xid)xid).getBranchQualifier();
        final int bidLen = bid.length;
        if (bidLen != bqual.length) {
            return false;
        }

        for (int i = 0; i < tidLen; ++i) {
            if (tid[i] != gtrid[i]) {
                return false;
            }
        }

        for (int i = 0; i < bidLen; ++i) {
            if (bid[i] != bqual[i]) {
                return false;
            }
        }

        return true;
    }


    /**
     ****************************************************************************************
     * Creates a printable string representation of this XID.
     *
     * @return                           String (compact form of this XID)
     ****************************************************************************************
     **/
    @Override
    public String toString() {
        // toString uses the compact form so that log lines stay short.
        return xidToCompactString(this);
    }
    ////////////////////////////////////////////////////////////////////////////////////
    ////////// End of javax.transaction.xa.Xid interface implementation //////
    ////////////////////////////////////////////////////////////////////////////////////

}
//END DtpXid class
