/*
 * Holds one heuristic outcome (aaid, brid, Xid, type) and defines identity by aaid and brid alone,
 * which lets HeuristicQueue use it both as a stored entry and as a lookup probe.
 */
package com.fenrenix.dtp.connector;

import java.nio.ByteBuffer;

import javax.transaction.xa.Xid;

/**
 * Entry of the HeuristicQueue; equality and hash are based on aaid and brid only.
 */ 
public class HeuristicQueueEntry {

    private static final String className = "HeuristicQueueEntry";

    private final ByteBuffer   aaid;
    private final ByteBuffer   brid;
    private final Xid          xid;
    protected final int        heuristicType;
    
    
    
    protected HeuristicQueueEntry(ByteBuffer aaid, ByteBuffer brid, Xid xid, int heuristicType) {
        this.aaid = aaid;
        this.brid = brid;
        this.xid = xid;
        this.heuristicType = heuristicType;
    }
    
    
    
    public String toString() {
        return StringUtil.lineSeparator + 
               "AAID: " + StringUtil.dumpCompactBytesToString(aaid) + StringUtil.lineSeparator + 
               "BRID: " + StringUtil.dumpCompactBytesToString(brid) + StringUtil.lineSeparator + 
               DtpXid.xidToCompactString(xid) + StringUtil.lineSeparator +
               "heuristicType = " + HeuristicType.toString(heuristicType);
    }
    

    
    /**
     * Each hash is halved before adding, so the sum stays within int range. The result depends
     * only on the fields that equals compares, which keeps hash and equals consistent.
     */
    public int hashCode() {
        return aaid.hashCode()/2 + brid.hashCode()/2;
    }
    
    
    
    public boolean equals(Object obj) {
        if (!(obj instanceof HeuristicQueueEntry))
            return false;
        HeuristicQueueEntry hobj = (HeuristicQueueEntry)obj;
        // ByteBuffer equality compares the remaining bytes, so two entries match when both buffers
        // hold the same content between position and limit.
        return hobj.aaid.equals(aaid) &&
               hobj.brid.equals(brid);
    }
    
    
    
    public boolean xidMatches(Xid xid) {
        // Null on either side means no match, so probes built with a null Xid are never picked by
        // removeByXid.
        if (xid == null || this.xid == null)
            return false;
        return xid.equals(this.xid);
    }


    
    public Xid getXid() {
        return xid;
    }

    
}   // end of class HeuristicQueueEntry
