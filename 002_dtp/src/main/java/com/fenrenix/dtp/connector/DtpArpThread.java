/*
 * Runs the ARP worker thread, a loop that waits on its queue and handles each item by function
 * code until termination is flagged or a TERMINATE_THREAD item arrives. A CALLCON_REQ item only
 * sleeps for five seconds between two trace lines. An ABORT_MACF item aborts every branch tied to
 * the item's mci: first the non-transactional branches found in ra.xbranchTable, then the
 * transactional ones reached through each TCT entry's xbranchList, using abortBranch. Each lock
 * nests from the table's monitor down to the entry's monitor, and the entry's reference id is
 * rechecked under the entry lock before its connection is closed and cleaned up.
 */
package com.fenrenix.dtp.connector;

import java.io.IOException;
import java.nio.channels.Selector;

/**
 *
 * Provide the thread processing for the DTP ARP layer.
 *
 */
public class DtpArpThread extends DtpThread
{


/* ------------------------------------------------------------------------------------ */
/* constants */

    private static final String className = "DtpArpThread";
    /**
     * Suffixed with the ARP number, so ARP number 3 gets the thread name DTPARP3.
     */
    private static final String THREAD_BASE_NAME = "DTPARP";
    private static final int INITIALIZATION_TIMEOUT = 5;
    private static final int TERMINATION_TIMEOUT = 30;
    /**
     * Passed to DtpThread as the history size during initialization.
     */
    private static final int INIT_HISTORY_SIZE = 0;
    public static final int MAIN_HISTORY_SIZE = 200;


/* ------------------------------------------------------------------------------------ */
/* constructor */

    public DtpArpThread(
        DtpResourceAdapter dtpResourceAdapter,
        int dtpArpNum,
        DtpThread parentThread,
        Selector masterSelector,
        DtpThreadQueue dtpArpThreadQueue
        )
        throws IOException
    {
        // invoke superclass constructor
        super(
            DtpArpThread.THREAD_BASE_NAME + dtpArpNum,
            DtpArpThread.INITIALIZATION_TIMEOUT,
            DtpArpThread.TERMINATION_TIMEOUT,
            dtpResourceAdapter,
            parentThread,
            masterSelector,
            dtpArpThreadQueue,
            DtpArpThread.INIT_HISTORY_SIZE);

    } // end of constructor






/* ------------------------------------------------------------------------------------ */
// begin DtpThread methods to override


    @Override
    protected void main() throws Exception
    {
        // this variable is re-used throughout the following loop
        DtpThreadQueueItem dtpThreadQueueItem;


        // begin processing queue items
        while (true)
        {
            // check if we're terminating
            if (isTerminating()) { return; }


            //*************************************************************
            // get a queue item (or wait for one)
            //*************************************************************

            dtpThreadQueueItem = dequeueMainWithWait();

            // function code 1: terminate the thread
            if (dtpThreadQueueItem.functionCode == DtpThreadQueueItem.TERMINATE_THREAD)
            {
                // This is checked before the cast to DtpArpThreadQueueItem, so a plain
                // DtpThreadQueueItem can end the loop; any other item that is not of the ARP type
                // would make the cast throw out of main.
                return;
            }

            DtpArpThreadQueueItem dtpArpThreadQueueItem = (DtpArpThreadQueueItem) dtpThreadQueueItem;

            switch (dtpArpThreadQueueItem.functionCode)
            {

                case DtpArpThreadQueueItem.CALLCON_REQ:
                    ra.traceFiner(className, "main",  "Processing CALLCON_REQ ...");

                    try
                    {
                        // Sleeps 5000 ms; an interrupt is swallowed, and isTerminating is checked
                        // again at the top of the loop.
                        Thread.sleep(5000);
                    }
                    catch (Exception e)
                    {
                    }

                    ra.traceFiner(className, "main",  "Done processing CALLCON_REQ.");
                    break;


                case DtpArpThreadQueueItem.ABORT_MACF:
                    ra.traceFiner(className, "main",  "Processing ABORT MACF for non-tran branches...");

                    // The table stays locked for the whole scan, and each entry is then locked
                    // inside it; abortBranch follows the same table-then-entry order.
                    synchronized (ra.xbranchTable)
                    {
                        for (int i=0; i<ra.xbranchTable.getTableSize(); i++)
                        {
                            DtpXbranch xbranchEntry = (DtpXbranch) ra.xbranchTable.getEntry(i);
                            // The reference id is read before taking the entry lock, so
                            // isRefStillValid can skip an entry that was reassigned in between.
                            int xbranchId = xbranchEntry.getRefId();

                            // A null TCT marks a non-transactional branch; mci is compared by
                            // identity, and branches already aborted are skipped.
                            if ( xbranchEntry.isInUse()                       &&
                                 xbranchEntry.getMci() == dtpArpThreadQueueItem.mci  &&
                                !xbranchEntry.isAborted()                    &&
                                 xbranchEntry.getTct() == null )
                            {
                                synchronized (xbranchEntry)
                                {
                                    if (xbranchEntry.isRefStillValid(xbranchId))
                                    {
                                        ra.traceFiner(className, "abortBranch", "aborting branch " + xbranchEntry);
                                        xbranchEntry.macfCloseConnection();
                                        xbranchEntry.cleanupMacf();
                                    }
                                }
                            }
                        }
                    }


                    ra.traceFiner(className, "main",  "Processing ABORT MACF for transactional branches...");

                    synchronized (ra.tctTable)
                    {
                        // loop through the TCT entries looking for tran branches to abort

                        for (int tctIndex = 0; tctIndex < ra.tctTable.getTableSize(); tctIndex++)
                        {
                            DtpTct tctEntry = (DtpTct) ra.tctTable.getEntry(tctIndex);
                            int tctId = tctEntry.getRefId();

                            // This size check runs without the entry lock, so it is repeated after
                            // the lock is taken.
                            if (tctEntry.isInUse()  &&  tctEntry.xbranchList.size() > 0)
                            {
                                synchronized (tctEntry)
                                {
                                    if (tctEntry.isRefStillValid(tctId)  &&  !tctEntry.xbranchList.isEmpty())
                                    {
                                        // Iterates over a snapshot array, so changes to
                                        // xbranchList during the aborts do not disturb this loop.
                                        DtpXbranch[] xbranches = (DtpXbranch[]) tctEntry.xbranchList.toArray(new DtpXbranch[0]);
                                        for (int j=0; j<xbranches.length; j++)
                                        {
                                            // Runs while holding both tctTable and tctEntry;
                                            // abortBranch then also locks the branch.
                                            abortBranch(xbranches[j], dtpArpThreadQueueItem.mci);
                                        }
                                    }
                                }
                            }
                        }

                        // end of TCT table loop
                    }

                    break;


                default:
                    // Unknown function codes are only traced, and the loop keeps running.
                    ra.traceFine(className, "main",
                            "Unexpected queue item ignored: " + dtpThreadQueueItem);
                    break;

            } // outer switch
        } // end of main loop
    } // end of main()




    @Override
    protected String getQueueDumpHeading()
    {
        // Two columns, each padded to 25, with a dashed underline row after the nl separator from
        // DtpThread.
        return  StringUtil.leftJustify("Function Code", 25) +
                StringUtil.leftJustify("MCI", 25) + nl +
                StringUtil.leftJustify("-------------", 25) +
                StringUtil.leftJustify("---", 25);
    } // end of getQueueDumpHeading().


/* ------------------------------------------------------------------------------------ */
// end DtpThread methods to override




/* ------------------------------------------------------------------------------------ */
/* private methods */


    /** abortBranch -- abort a single transactional branch.
     *
     * If the branch is in use, belongs to the aborted MCI, is not already
     * aborted and has a TCT, and its reference is still valid, close its
     * MACF connection and clean up the MACF.
     *
     * @param xbranchEntry The branch to abort.
     * @param dtpMci The aborted MCI.
     */
    private void abortBranch(DtpXbranch xbranchEntry, DtpMci dtpMci )
    {
        // Captured before locking, as in the non-transactional pass, so a reused entry fails
        // isRefStillValid.
        int tpId = xbranchEntry.getRefId();

        // Mirrors the non-transactional test but requires a non-null TCT, so each pass only
        // touches its own kind of branch.
        if ( xbranchEntry.isInUse()                       &&
             xbranchEntry.getMci() == dtpMci              &&
            !xbranchEntry.isAborted()                     &&
             xbranchEntry.getTct() != null )
        {
            synchronized ( xbranchEntry )
            {
                if (xbranchEntry.isRefStillValid(tpId))
                {
                    ra.traceFiner(className, "abortBranch", "aborting branch " + xbranchEntry);
                    xbranchEntry.macfCloseConnection();
                    xbranchEntry.cleanupMacf();
                }
            }
        }
    } // end abortBranch(XbranchEntry).


} // end of class DtpArpThread
