/*
 * Keeps heuristic outcomes per aaid and brid pair so later lookups can say whether a pair was
 * damaged and with which heuristic type. put_damage_entry_to_queue stores an entry and schedules a
 * one-shot TimerTask that drops it after keepTime seconds. memsp_dam reads the stored type,
 * removeByXid and addToXidList walk every entry by its Xid, and dump prints the whole table. The
 * map is the state shared with the timer tasks, and every access except isEmpty holds the map's
 * own monitor.
 */
package com.fenrenix.dtp.connector;

import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.transaction.xa.Xid;

/**
 * Queue of heuristic outcomes keyed by (aaid, brid).
 * <p>
 * Each entry is kept for keepTime seconds and then removed by a timer task.
 */ 
public class HeuristicQueue {

    private static final String className = "HeuristicQueue";

    /**
     * Lifetime of each entry in seconds; it is converted to milliseconds when the entry's removal
     * task is scheduled.
     */
    private final int keepTime;                             // seconds
    
    private final DtpResourceAdapter ra;
    
    /**
     * Keyed by HeuristicQueueEntry, whose equality looks only at aaid and brid, so the map holds
     * at most one entry per pair; the raw HashMap needs casts on every read.
     */
    private final HashMap hashMap;   // map key=entry; value=entry
        
    
    
    public HeuristicQueue(int keepTime, DtpResourceAdapter ra) {
        this.keepTime = keepTime;
        this.ra = ra;
        hashMap = new HashMap(128);
    }
    
    
    
    public void dump(PrintWriter pw) {
        try {
            pw.println();
            pw.println();
            pw.println();
            pw.println();
            pw.println("******************** Start of Heuristic Queue ********************");
            pw.println("keepTime (seconds) = " + keepTime);
            // Holding the lock for the whole walk stops timer tasks and removeByXid from changing
            // the map mid-iteration, which would throw ConcurrentModificationException.
            synchronized(hashMap) {
                Iterator it = hashMap.values().iterator();
                int i = 1;
                while (it.hasNext()) {
                    HeuristicQueueEntry entry = (HeuristicQueueEntry)it.next();
                    // print, not println: the entry's toString begins with a line separator, so
                    // its fields start on the line after this header.
                    pw.print("-------------------------- ENTRY " + i + " -------------------------");
                    pw.println(entry);
                    pw.println("------------------------------------------------------------");
                    pw.flush();
                    i++;
                }
            }
            pw.println("********************* End of Heuristic Queue *********************");
            pw.flush();
        }
        catch(Exception ex) {
            // A failure while writing is reported on the same writer instead of reaching the
            // caller.
            pw.println("Exception during dump of Heuristic Queue: " + ex);
        }
    }       
    
    
    
    public void put_damage_entry_to_queue(
        final ByteBuffer aaid,
        final ByteBuffer brid,
        Xid xid,
        int heuristicType
    ) {
        String methodName = "put_damage_entry_to_queue";
        final HeuristicQueueEntry newEntry = new HeuristicQueueEntry(
            AaidBrid.clone(aaid),
            AaidBrid.clone(brid), 
            ra.cloneXid(xid), 
            heuristicType
        );
        synchronized(hashMap) {
            // If an entry with the same aaid and brid exists, its value is replaced, so the newest
            // outcome wins; HashMap keeps the older key object, which is equal anyway.
            hashMap.put(newEntry, newEntry);    // key and value are the entry
        }
        ra.logWarning(className, methodName, "TX_HEURISTIC_LOG_CREATED", newEntry);
        // When it fires it removes the entry for the same aaid and brid only if the stored value is
        // still this entry.
        TimerTask removeHeuristicQueueEntryTask = new TimerTask() {
            public void run() {
                synchronized(hashMap) {
                    // The identity check matters after a replacement: without it, the timer of an
                    // older entry for the same pair would delete the newer entry before that
                    // entry's own keepTime runs out.
                    if (hashMap.get(newEntry) == newEntry)
                        hashMap.remove(newEntry);
                }
            }
        };
        try {
            // 1000L makes the product long, so a large keepTime cannot overflow int; keepTime 300
            // gives a delay of 300000 ms. If scheduling fails, the entry stays until removeByXid
            // or a later put for the same pair.
            ra.dtpTimer.schedule(removeHeuristicQueueEntryTask, keepTime * 1000L);
        }
        catch(Exception ex) {
            ra.logSevere(className, methodName, "GEN_CATCHING_EX", ex);
        }
    }       
        
    
    
    // Searches the queue for aaid/brid.
    // returns HeuristicType (none,mix,hazard)
    public int memsp_dam(ByteBuffer aaid, ByteBuffer brid) { 
        String methodName = "memsp_dam";
        if (ra.checkTraceLevel(Level.FINER))
            ra.traceFiner(className, methodName, "Entering method:" +StringUtil.lineSeparator+ 
                                         "AAID: " + StringUtil.dumpCompactBytesToString(aaid) + StringUtil.lineSeparator +
                                         "BRID: " + StringUtil.dumpCompactBytesToString(brid));
        // Probe entry: equals and hashCode ignore xid and type, so the null Xid and NONE here do
        // not affect the match.
        HeuristicQueueEntry key = new HeuristicQueueEntry(aaid, brid, null, HeuristicType.NONE);

        HeuristicQueueEntry entry;
        synchronized(hashMap) {
            entry = (HeuristicQueueEntry)hashMap.get(key);
        }
        if (null == entry) {
            ra.traceFiner(className, methodName, "Returning NONE");
            return HeuristicType.NONE;
        }
        else {
            if (ra.checkTraceLevel(Level.FINER))
                ra.traceFiner(className, methodName, "Returning " +HeuristicType.toString(entry.heuristicType));
            return entry.heuristicType;
        }   
    }   
    
    
    
    public void removeByXid(Xid xid) {
        String methodName = "removeByXid";
        if (ra.checkTraceLevel(Level.FINER))
            ra.traceFiner(className, methodName, "Entering method:" +StringUtil.lineSeparator+ DtpXid.xidToCompactString(xid));
        int count = 0;
        synchronized(hashMap) {
            // Removing through the iterator is the only way to drop entries during this walk;
            // calling hashMap.remove here would throw ConcurrentModificationException.
            Iterator it = hashMap.values().iterator();
            while (it.hasNext()) {
                HeuristicQueueEntry entry = (HeuristicQueueEntry)it.next();
                // Entries stored with a null Xid never match, and a null argument removes nothing.
                if (entry.xidMatches(xid)) {
                    count++;
                    it.remove();    // removes from hashMap
                }
            }
        }
        if (ra.checkTraceLevel(Level.FINER))
            ra.traceFiner(className, methodName, count +" heuristic queue entries removed.");
    }

    
    
    // Adds all xids in the heuristic queue to the passed-in linked list 
    public void addToXidList(LinkedList xidList) {
        synchronized(hashMap) {
            // One Xid is added per entry, in HashMap order, so an Xid shared by several entries
            // appears more than once in the list.
            Iterator it = hashMap.values().iterator();
            while (it.hasNext()) {
                HeuristicQueueEntry entry = (HeuristicQueueEntry)it.next();
                xidList.add(entry.getXid());
            }
        }
    }       
    
    
    
    public boolean isEmpty() {
        return hashMap.isEmpty();
    }   
}
