package com.fenrenix.dtp.connector;

import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.logging.Level;

/***********************************************************************************************/
/**
*   This class implements a queue of DtpThreadQueueItem objects, consisting of an active queue
*   and possibly a staged queue and/or a fixed-size history queue.
*   <p>
*   The enqueue operation always adds to the active queue in synchronized mode.  Without a
*   staged queue, the dequeue operation removes from the active queue in synchronized mode.
*   With a staged queue (single reader optimization), the dequeue operation removes from the
*   staged queue without synchronization, and swaps the active and staged queues in
*   synchronized mode when the staged queue is empty.
*   <p>
*   If a history queue is present, each dequeued item is also recorded in it, so that the
*   most recently dequeued items can be written by the dump method.
*
***************************************************************************************/
public class DtpThreadQueue
{

    /*******************************************************************************************/
    /**
    *   The name of this class.  It is used in log records and other places.
    *
    **************************************************************************************************/
    private static final String className = "DtpThreadQueue";


    /*******************************************************************************************/
    /**
    *   A reference to the DtpResourceAdapter instance.
    *
    **************************************************************************************************/
    private final DtpResourceAdapter ra;


    /***********************************************************************************************/
    /**
    *   The active queue, to which items are enqueued.
    *
    **************************************************************************************************/
    private LinkedList activeQueue;


    /***********************************************************************************************/
    /**
    *   The staged queue, from which items are dequeued without synchronization.
    *   <p>
    *   For a multiple reader situation, this member is a null reference (which makes the
    *   dequeue method always use the activeQueue in synchronized mode).
    *   <p>
    *   For a single reader situation, it is not null; when it is empty, the dequeue
    *   operation swaps it with the active queue.
    *
    **************************************************************************************************/
    private LinkedList stagedQueue;


    /***********************************************************************************************/
    /**
    *   The history queue.  If non-null, this object will contain a history of items dequeued from
    *   this DtpThreadQueue, up to a maximum number, at which time old items are deleted.
    *
    **************************************************************************************************/
    private final CircularQueue historyQueue;


    /***********************************************************************************************/
    /**
    *   Instance constructor.
    *
    *   @param ra              The DtpResourceAdapter instance.
    *   @param historySize     the size of the historyQueue (0 or less for no history queue).
    *   @param singleReaderOptimization  true to use a staged queue for a single reader.
    *
    **************************************************************************************************/
    public DtpThreadQueue(DtpResourceAdapter ra, int historySize, boolean singleReaderOptimization)
    {
        this.ra = ra;
        activeQueue = new LinkedList();
        // A historySize of 0 or less means no history, and dump then prints none.
        if (historySize > 0)
        {
            historyQueue = new CircularQueue(historySize);
        }
        else
        {
            historyQueue = null;
        }
        if (singleReaderOptimization)
        {
            // With a staged queue, only one thread may ever call dequeue, because the staged list
            // is read and emptied without locking.
            stagedQueue = new LinkedList();
        }
        else
        {
            stagedQueue = null;
        }
    }


    /***********************************************************************************************/
    /**
    *   Instance constructor for queues without a staged queue.
    *
    *   @param ra   The DtpResourceAdapter instance.
    *   @param historySize the size of the historyQueue (0 or less for no history queue).
    *
    **************************************************************************************************/
    public DtpThreadQueue(DtpResourceAdapter ra, int historySize)
    {
        this(ra, historySize, false);
    }


    /***********************************************************************************************/
    /**
    *   Instance constructor for queues without a staged queue or history queue.
    *
    *   @param ra   The DtpResourceAdapter instance.
    *
    **************************************************************************************************/
    public DtpThreadQueue(DtpResourceAdapter ra)
    {
        this(ra,0,false);
    }



    /***********************************************************************************************/
    /**
    *   Enqueue a DtpThreadQueueItem item to the active queue of this DtpThreadQueue instance.
    *
    *   @param item The DtpThreadQueueItem instance.
    *
    **************************************************************************************************/
    public synchronized void enqueue(DtpThreadQueueItem item)
    {
        // Enqueuers only ever add, and always to whichever list is active at the time; after a
        // swap this is the former staged list.
        activeQueue.addLast(item);
    }


    /**************************************************************************************/
    /**
    *   Dequeue from this DtpThreadQueue instance.  Without a staged queue, the item is
    *   removed from the activeQueue in synchronized mode.  With a staged queue, items are
    *   dequeued one at a time from the staged queue in unsynchronized mode, after swapping
    *   the activeQueue and stagedQueue in a synchronized way when the staged queue is empty.
    *
    *   @return The dequeued item, or null if there is none.
    *
    ***************************************************************************************/
    public DtpThreadQueueItem dequeue()
    {
        DtpThreadQueueItem item = null;
        if (stagedQueue == null)
        {
            // The unlocked check skips taking the lock when the queue looks empty. The check under
            // the lock repeats it, because another reader may take the last item in between.
            if (!activeQueue.isEmpty())
            {
                synchronized(this)
                {
                    if (!activeQueue.isEmpty())
                    {
                        item = (DtpThreadQueueItem)activeQueue.removeFirst();
                        if (historyQueue != null)
                        {
                            historyQueue.forcedEnqueue(item);
                        }
                    }
                }
            }
        }
        else
        {
            // If there are not any items in the staged queue, swap the active and staged queues.
            if (stagedQueue.isEmpty())
            {
                // Empty on both sides: return null without taking the lock.
                if (activeQueue.isEmpty())
                {
                    return null;
                }
                // The active queue becomes the staged queue, and the empty staged
                // queue becomes the active queue.
                LinkedList temp = stagedQueue;
                // The swap is done under the lock so that no enqueue is adding to a list while it
                // changes roles. Afterwards only the single reader touches the staged list.
                synchronized(this)
                {
                    stagedQueue = activeQueue;
                    activeQueue = temp;
                }
            }
            // The list can't be empty here: the active list was seen non-empty before the swap,
            // and only this reader removes items from it.
            item = (DtpThreadQueueItem)stagedQueue.removeFirst();
            if (historyQueue != null)
            {
                // Each dequeued item is recorded; the history keeps only the most recent
                // historySize items.
                historyQueue.forcedEnqueue(item);
            }
        }
        // Nothing is traced for an empty dequeue, which the wait loop in DtpThread repeats after
        // every wakeup.
        if ((item != null) && (ra.checkTraceLevel(Level.FINEST)))
        {
            ra.traceFinest(className, "dequeue", "Dequeuing for " + Thread.currentThread().getName()
                            + ": " + item);
        }
        return item;

    } // end dequeue


    /*****************************************************************************************/
    /**
    *   Dump the dump string of each DtpThreadQueueItem instance on the passed LinkedList.
    *   Nothing is written for an empty list.
    *
    *****************************************************************************************/
    private static void dumpQueue(LinkedList queue, PrintWriter pw)
    {
        if (queue.isEmpty()) return;
        ListIterator li = queue.listIterator(0);
        while(li.hasNext())
        {
            DtpThreadQueueItem item = (DtpThreadQueueItem)li.next();
            pw.println(item.toDumpString());
        } // end while
    }


    /***********************************************************************************************/
    /**
    *   Dump a copy of the contents of the CircularQueue instance.
    *
    *   @param    queue    The CircularQueue instance to dump.
    *
    *   @param    pw       The PrintWriter to which the dump will be written.
    *
    *****************************************************************************************/
    private static void dumpHistoryQueue(CircularQueue queue, PrintWriter pw)
    {
        // An empty history prints **EMPTY**, unlike dumpQueue, which prints nothing for an empty
        // list.
        if (queue.isEmpty())
        {
            pw.println("**EMPTY**");
            return;
        }
        // Walks the copy made in dump, from getFirst until getNext returns null.
        for (DtpThreadQueueItem item = (DtpThreadQueueItem)queue.getFirst(); item != null;
                item = (DtpThreadQueueItem)queue.getNext())
        {
            pw.println(item.toDumpString());
        }
    }


    /***********************************************************************************************/
    /**
    *   Write a relevant portion of the state this queue instance to the specified PrintWriter.
    *
    *   @param    pw   The PrintWriter to which write will be done.
    *
    **************************************************************************************************/
    public synchronized void dump(PrintWriter pw)
    {
        try
        {
            LinkedList clonedStageQueue = null;
            CircularQueue clonedHistoryQueue = null;
            // Stays true when there is no staged queue, so only the active queue decides whether
            // **EMPTY** is printed.
            boolean clonedStageQueueIsEmpty = true;
            if (stagedQueue != null)
            {
                // The staged list is consumed by the reader without this lock, so the dump works
                // from a copy of it.
                clonedStageQueue = (LinkedList)stagedQueue.clone();
            }
            if (historyQueue != null)
            {
                clonedHistoryQueue = (CircularQueue)historyQueue.clone();
            }
            // First dump the history queue
            if (clonedHistoryQueue != null)
            {
                dumpHistoryQueue(clonedHistoryQueue, pw);
            }
            // Staged items were enqueued before active ones, so printing staged then active lists
            // the unprocessed items oldest first.
            pw.println("------------------------------ Unprocessed items: ------------------------------");
            // then the stage queue
            if (clonedStageQueue != null)
            {
                dumpQueue(clonedStageQueue, pw);
                clonedStageQueueIsEmpty = clonedStageQueue.isEmpty();
            }
            // then the active queue
            dumpQueue(activeQueue, pw);
            // If all queues are empty, write a line marked as EMPTY
            if ((clonedStageQueueIsEmpty) && (activeQueue.isEmpty()))
            {
                pw.println("**EMPTY**");
            }
            pw.flush();
        } // end try
        catch (Exception ex)
        {
            pw.println("Exception during dump of " + this + " queue: " + ex);
            pw.flush();
        }
    }

} // end DtpThreadQueue class
