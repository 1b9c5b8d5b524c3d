package com.fenrenix.dtp.connector;

import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;

import javax.transaction.xa.Xid;

/***************************************************************************/
/**
*   This class represents a table of DtpTct (Transaction Context
*   Table) entries.  Each entry represents association between a Xid and
*   an AAID.
*   <p>
*   As an internal optimization, a HashMap is used to allow rapid retrieval
*   of a DtpTct entry based on the Xid associated with the transaction.
*   Note that this Map does not need to be synchronized, since the
*   DtpTctTable is already synchronized (it provides the needed
*   synchronization).
* ***************************************************************************/
public class DtpTctTable extends ReusableTable
{
    /***************************************************************************/
    /**
    *   The name of this class.  It is used in log records and other places.
    * **************************************************************************/
    private static final String className = "DtpTctTable";


    /***************************************************************************/
    /**
    *    A HashMap from Xid references to associated DtpTct objects.
    * * ***************************************************************************/
    private final HashMap xidMap;


    /*****************************************************************************/
    /**
    *   Instance constructor.
    *
    *   @param initialSize  The initial table size.
    *
    *   @param allocIncrement The allocation increment.
    *
    *   @param maximumSize    The maximum size.
    *
    *   @param ra       The DtpResourceAdapter instance.
    *
    * **************************************************************************/
    public DtpTctTable(int initialSize, int allocIncrement, int maximumSize,DtpResourceAdapter ra) throws InstantiationException, IllegalAccessException
    {
        // The DtpTct passed here is the entry type of this table; every cast of getEntry or
        // super.allocate results to DtpTct below relies on it.
        super(new DtpTct(), initialSize, allocIncrement, maximumSize, 0, ra);
        // Plain HashMap with no locking of its own; every read or write of it must hold this
        // table's monitor, as find, the allocate overloads, release and validMap all do.
        xidMap = new HashMap(initialSize);
    }


    /**************************************************************************/
    /**
    *   Don't allow arbitrary DtpTct records to be allocated from the table.
    *   Instead, use a different allocate method.
    *
    *   @return ReusableTableEntry - Returns null to denote an error.
    *
    * ***************************************************************************/
    public ReusableTableEntry allocate()
    {
        // Blocked so that no entry can be handed out without also being put in xidMap; such an
        // entry would be reported by validMap as an in-use entry not found in the map.
        ra.logSevere(className, "allocate", "INTERNAL ERROR: caller should not use this entry point.");
        return null;
    }


    /**************************************************************************/
    /**
    *   Search xidMap for an entry that is associated with a specified Xid.
    *
    *   @param xid  The Xid for which to search.
    *
    *   @return DtpTct - The corresponding DtpTct entry.
    *
    * ***************************************************************************/
    public synchronized DtpTct find(Xid xid)
    {
        // Map lookup uses the Xid's equals and hashCode, so a key of a different class would not
        // match the stored keys. A null xid throws NullPointerException here.
        if (xid.getClass() == ra.xidClass)
        {
            return (DtpTct)xidMap.get(xid);
        }

        // Converts a foreign Xid to the class checked just above before looking it up in the map.
        Xid tempXid = ra.createXid(xid);
        return (DtpTct)xidMap.get(tempXid);

    }


    /**************************************************************************/
    /**
    *   Allocate a DtpTct from the DtpTctTable for the specified Xid and AAID.
    *   If an entry associated with the specified Xid already exists, an
    *   error is logged and null is returned.
    *
    *   @param xid  The xid to associate with this DtpTct.
    *
    *   @param aaid The AAID to associate with this DtpTct.
    *
    *   @return DtpTct  The allocated DtpTct (or null if error occurs).
    *
    * ***************************************************************************/
    public synchronized DtpTct allocate(Xid xid, ByteBuffer aaid)
    {
        final String methodName = "allocate1";

        if (ra.checkTraceLevel(Level.FINER))
        {
            ra.traceFiner(className, methodName, "Entering (XID: " + DtpXid.xidToCompactString(xid) +
                          ", AAID: " + StringUtil.dumpCompactBytesToString(aaid) + ")");
        }

        // search for an existing entry.
        if (find(xid) != null)
        {
            // A duplicate is rejected rather than overwriting the map entry, because a put would
            // leave the earlier in-use entry unreachable by Xid.
            ra.logSevere(className, methodName, "INTERNAL ERROR: XID " + DtpXid.xidToCompactString(xid) + " already found in DtpTct table.");
            ra.traceFiner(className, methodName, "Returning null.");
            return null;
        }

        // entry was not found; allocate a new one.
        DtpTct tct = (DtpTct)super.allocate();

        // No entry could be given out; nothing has been set or put in the map yet, so there is
        // nothing to undo.
        if (tct == null)
        {
            ra.traceFiner(className, methodName, "Returning null.");
            return null;
        }

        tct.setXid(xid);
        tct.setAaid(aaid);

        // Keyed by tct.getXid() rather than the argument, so that release, which removes by
        // tct.getXid(), uses the same key. This must come after setXid.
        xidMap.put(tct.getXid(), tct);

        if (ra.checkTraceLevel(Level.FINER))
        {
            ra.traceFiner(className, methodName, "Returning " + tct);
        }

        return tct;

    }


    /**************************************************************************/
    /**
    *   Allocate a DtpTct from the DtpTctTable for the specified Xid, and
    *   generate its AAID from the Xid.  If an entry associated with the
    *   specified Xid already exists, an error is logged and null is returned.
    *
    *   @param xid  The xid to associate with this DtpTct.
    *
    *   @return DtpTct  The allocated DtpTct (or null if error occurs).
    *
    * ***************************************************************************/
    public synchronized DtpTct allocate(Xid xid)
    {
        final String methodName = "allocate2";

        if (ra.checkTraceLevel(Level.FINER))
        {
            ra.traceFiner(className, methodName, "Entering (XID: " + DtpXid.xidToCompactString(xid) + ")");
        }

        // search for an existing entry.
        if (find(xid) != null)
        {
            ra.logSevere(className, methodName, "INTERNAL ERROR: XID " + DtpXid.xidToCompactString(xid) + " already found in DtpTct table.");
            ra.traceFiner(className, methodName, "Returning null.");
            return null;
        }

        // entry was not found; allocate a new one.
        DtpTct tct = (DtpTct)super.allocate();

        if (tct == null)
        {
            ra.traceFiner(className, methodName, "Returning null.");
            return null;
        }

        tct.setXid(xid);
        // The AAID is generated from the Xid set just above.
        tct.genAaid(xid);

        xidMap.put(tct.getXid(), tct);

        if (ra.checkTraceLevel(Level.FINER))
        {
            ra.traceFiner(className, methodName, "Returning " + tct);
        }

        return tct;

    }


    /**************************************************************************/
    /**
    *   Allocate a non-superior DtpTct from the DtpTctTable for the specified
    *   AAID, associated with a newly generated Xid.  If an entry associated
    *   with the generated Xid already exists, an error is logged and null is
    *   returned.
    *
    *   @param aaid The AAID to associate with this DtpTct.
    *
    *   @return DtpTct  The allocated DtpTct (or null if error occurs).
    *
    * ***************************************************************************/
    public synchronized DtpTct allocate(ByteBuffer aaid)
    {
        final String methodName = "allocate3";

        if (ra.checkTraceLevel(Level.FINER))
        {
            ra.traceFiner(className, methodName, "Entering (AAID: " + StringUtil.dumpCompactBytesToString(aaid) + ")");
        }

        // generate a new XID.
        Xid generatedXid = ra.generateDtp2Xid();

        // search for an existing entry.
        if (find(generatedXid) != null)
        {
            ra.logSevere(className, methodName, "INTERNAL ERROR: XID " + DtpXid.xidToCompactString(generatedXid) + " already found in DtpTct table.");
            ra.traceFiner(className, methodName, "Returning null.");
            return null;
        }

        // entry was not found; allocate a new one.
        DtpTct tct = (DtpTct)super.allocate();

        if (tct == null)
        {
            ra.traceFiner(className, methodName, "Returning null.");
            return null;
        }

        // Set up the entry.
        tct.setAaid(aaid);
        // The Xid is set before the put below, which keys the map by getXid().
        tct.setXid(generatedXid);
        tct.setTxState(TxState.TX_ACTIVE);
        // Non-superior marks this as an inbound entry: getInboundTctList selects it and
        // getOutboundXidList never does.
        tct.setSuperior(false);

        xidMap.put(tct.getXid(), tct);

        if (ra.checkTraceLevel(Level.FINER))
        {
            ra.traceFiner(className, methodName, "Returning " + tct);
        }

        return tct;

    }



    /**************************************************************************/
    /**
    *   Release a DtpTct to the DtpTctTable.
    *
    *   @param tct    The tct to release.
    *
    * *************************************************************************/
    public synchronized void release(DtpTct tct)
    {
        final String methodName = "release";

        // Removing the map entry before superRelease keeps free entries out of the map, as
        // validMap requires. A missing key, for example on a second release, is only logged;
        // superRelease still runs.
        if (xidMap.remove(tct.getXid()) == null)
        {
            ra.logWarning(className, methodName, "WARNING: TCT not found in DtpTctTable.xidMap; may already be released."
                          + StringUtil.lineSeparator +
                          "    TCT = " + tct + StringUtil.lineSeparator +
                          "    XID = " + DtpXid.xidToCompactString(tct.getXid()));
        }

        tct.superRelease();

        if (ra.checkTraceLevel(Level.FINER))
        {
            ra.traceFiner(className, methodName, "Released (" + tct + ")");
        }

    }


    /**************************************************************************/
    /**
    *   Override the dump method in the superclass.  Besides doing everything
    *   the superclass does, perform some checks for integrity of the xidMap.
    *
    *   @param    pw The PrintWriter to which to write the string.
    *
    * **********************************************************************/
    public void dump(PrintWriter pw)
    {
        try
        {
            // The superclass dump runs outside this table's lock; only the map check below holds
            // it.
            super.dump(pw);

            synchronized(this)
            {
                pw.println();
                pw.println("Validating integrity of xidMap ...");
                // validMap is also synchronized; the nested lock is reentrant, so this cannot
                // deadlock on the same monitor.
                if (validMap(xidMap, pw))
                {
                    pw.println("Map xidMap is consistent.");
                }
                else
                {
                    pw.println("Map xidMap is inconsistent; see above errors.");
                }
            } // end synchronized

            pw.flush();
        }
        catch (Exception ex)
        {
            // Dump failures are written to the PrintWriter and not thrown.
            pw.println("Exception during dump DtpTctTable: " + ex);
        }

    } // end dump


    /**************************************************************************/
    /**
    *   Verify that contents of the DtpTctTable are consistent with the
    *   contents of the specified HashMap.
    *   <p>
    *   In particular, this method verifies that:
    *   <ul>
    *      <li>Each In-use DtpTct Xid in the DtpTctTable is in the HashMap,
    *          and corresponds to the same DtpTct entry in the DtpTctTable.
    *      <li>Each not-in-use DtpTct in the DtpTctTable is NOT in the
    *          HashMap.
    *   </ul>
    *
    *   @param    map The map to validate.
    *
    *   @param    pw  The PrintWriter to which to write the error messages.
    *
    *   @return boolean  True if the map is consistent with the DtpTctTable.
    *
    * **************************************************************************/
    private synchronized boolean validMap(Map map, PrintWriter pw)
    {
        boolean valid = true;
        int tableSize = getTableSize();

        // for each entry in the table ...
        for (int i = 0; i < tableSize; i++)
        {
            DtpTct tableTct = (DtpTct)getEntry(i);

            // An entry's in-use state decides which of the two map rules applies to it.
            if (tableTct.isInUse())
            {
                Object key = tableTct.getXid();

                // For each in-use entry, verify that it exists in the Map.
                DtpTct mapTct = (DtpTct)map.get(key);
                if (mapTct == null)
                {
                    valid = false;
                    pw.println("    Error: in-use entry " + tableTct + " not found in map.");
                }
                else if (mapTct != tableTct)
                {
                    valid = false;
                    pw.println("    Error: in-use entry " + tableTct + " maps to " + mapTct + ".");
                }
            }
            else
            {
                // For each not-in-use entry, verify that it does not exist in the Map.
                if (map.containsValue(tableTct))
                {
                    valid = false;
                    pw.println("    Error: not in-use entry " + tableTct + " found in the map.");
                }
            }
        } // for each entry

        return valid;

    } // end validMap


    /**************************************************************************/
    /**
    *   Build a list of Xids for recovery.
    *   <p>
    *   This method scans the DtpTctTable for In-Use entries that are
    *   two phase, superior, and whose transaction state is TX_RECOVERING.
    *
    *   @return LinkedList The list of Xids.
    *
    * *****************************************************************************/
    protected synchronized LinkedList getOutboundXidList()
    {
        // Built while the table's monitor is held, so the list is a snapshot of the table at the
        // time of the call. The list is newly created for each call.
        int tableSize = getTableSize();
        int xidCount = 0;
        LinkedList xidList = new LinkedList();

        ra.traceFinest(className, "getOutboundXidList", "Building list for recovery...");

        for (int i = 0; i < tableSize; i++)
        {
            DtpTct tableTct = (DtpTct)getEntry(i);
            if (tableTct.isInUse())
            {
                // Outbound candidates are superior, two-phase entries in TX_RECOVERING. This method
                // returns their Xids, whereas getInboundTctList returns the entries themselves.
                if (tableTct.isSuperior() &&
                    !tableTct.isOnePhase() &&
                    (tableTct.getTxState() == TxState.TX_RECOVERING))
                {
                    xidList.add(tableTct.getXid());
                }
            }
        }

        return xidList;

    }

    /**************************************************************************/
    /**
    *   Build a list of DtpTct entries for recovery.
    *   <p>
    *   This method scans the DtpTctTable for In-Use entries that are
    *   two phase, non-superior, and whose transaction state is TX_RECOVERING.
    *
    *   @return LinkedList The list of DtpTct entries.
    *
    * *****************************************************************************/
    protected synchronized LinkedList getInboundTctList()
    {
        int tableSize = getTableSize();
        int tctCount = 0;
        LinkedList tctList = new LinkedList();

        ra.traceFinest(className, "getXidList", " building list for recovery...");

        for (int i = 0; i < tableSize; i++)
        {
            DtpTct tableTct = (DtpTct)getEntry(i);
            if (tableTct.isInUse())
            {
                // Same state and phase test as getOutboundXidList, but for non-superior entries
                // such as those made by allocate(ByteBuffer).
                if (!tableTct.isSuperior() &&
                    !tableTct.isOnePhase() &&
                    (tableTct.getTxState() == TxState.TX_RECOVERING))
                {
                    tctList.add(tableTct);
                }
            }
        }

        return tctList;

    }

} // end class DtpTctTable
