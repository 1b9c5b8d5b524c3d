package com.fenrenix.dtp.connector;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

/*******************************************************************************************/
/**
*   This abstract class is the base class for the threads used in the DTP JCA adapter.
*   DtpThread extends the Thread class by adding two Queue members, mainQueue and initQueue.
*   The creator of a DtpThread instance can use these Queues to communicate with the newly
*   created thread.  A DtpThreadQueue instance can contain a list of DtpThreadQueueItem
*   objects, and it offers a thread-safe way to add or remove elements to, or from, the
*   DtpThread Queues.
*   <p>
*   Each queue is paired with a java.nio.channels.Selector.  Enqueuing an item wakes up the
*   corresponding Selector, and the dequeue-with-wait methods block in Selector.select until
*   an item is available.
*
*******************************************************************************************/
public abstract class DtpThread extends Thread
{

    /*******************************************************************************************/
    /**
    *   The name of this class.  It is used in log records and other places.
    *
    ********************************************************************************************/
    private static final String className = "DtpThread";


    /*******************************************************************************************/
    /**
    *   A reference to the DtpResourceAdapter instance.
    *
    ********************************************************************************************/
    protected final DtpResourceAdapter ra;


    /*******************************************************************************************/
    /**
    *   Boolean values used for the abnormal termination argument of some methods.
    *
    ********************************************************************************************/
    public static final boolean ABNORMAL_TERMINATION = true;
    /**
     * Passed as the abnormalTermination argument of startTermination and terminate.
     */
    public static final boolean NORMAL_TERMINATION   = false;


    /*******************************************************************************************/
    /**
    *   These boolean values control the lifecycle of the thread.  The values are changed at
    *   various points in the lifecycle:
    *   <ul>
    *       <li><b>initialized</b> - Set in the run method to the result of the
    *           initialize method.
    *       <li><b>startedMain</b> - Set to true in the run method, just before the main
    *           method is invoked.
    *       <li><b>terminating</b> - Set to true in the startTermination method, and also
    *           when the run method ends.
    *       <li><b>abnormalTermination</b> - Set in the startTermination method, or set to
    *           true in the run method when a DtpRunError occurs.
    *   </ul>
    *
    ********************************************************************************************/
    private volatile boolean   initialized = false;
    private volatile boolean   startedMain = false;
    private volatile boolean   terminating = false;
    private volatile boolean   abnormalTermination = false;


    /*******************************************************************************************/
    /**
    *   The DtpThread which was the creator of this DtpThread instance (may be null).  When
    *   this thread ends after having started main processing, the run method starts abnormal
    *   termination of the parent.
    *
    ********************************************************************************************/
    private final DtpThread parent;


    /*******************************************************************************************/
    /**
    *   The maximum number of seconds to allow for this DtpThread instance to complete its
    *   initialization.  If initialization has not completed within this amount of time,
    *   the start method will terminate the thread and will throw IllegalThreadStateException.
    *
    ********************************************************************************************/
    private final int initializationTimeout;


    /***********************************************************************************************/
    /**
    *   The maximum number of seconds to allow for this DtpThread instance to terminate after
    *   requesting it to terminate.  This is the amount of time that the terminate method
    *   will wait for this thread to die.  If the thread is still alive after that time, the
    *   terminate method will call its stop method.
    *
    ***********************************************************************************************/
    private final int terminationTimeout;


    /***********************************************************************************************/
    /**
    *   A queue on which to store DtpThreadQueueItems that are destined for the main processing
    *   of the thread.  It is also used to receive a terminate request.
    *
    ***********************************************************************************************/
    private DtpThreadQueue mainQueue;


    /*******************************************************************************************/
    /**
    *   The Selector instance for the main processing of this DtpThread instance.  The
    *   Selector is final, so this reference cannot be changed after construction.
    *   <p>
    *   Selector.wakeup calls will be done when objects are enqueued on the mainQueue.
    *
    ********************************************************************************************/
    protected final Selector   mainSelector;


    /*******************************************************************************************/
    /**
    *   A queue on which to store DtpThreadQueueItems that are destined for the initialization
    *   phase of this thread.  It is used only for the continue and terminate requests.
    *
    ********************************************************************************************/
    private final DtpThreadQueue   initQueue;


    /*******************************************************************************************/
    /**
    *   The Selector instance used during the initialization phase of this DtpThread instance.
    *   The Selector is final, so this reference cannot be changed after construction.
    *
    ********************************************************************************************/
    protected final Selector   initSelector;


    /*******************************************************************************************/
    /**
    *   Constructor for the DtpThread class.  Actual thread processing does not begin until
    *   the start method is called.
    *
    *   @param name                   The name to give to the newly created thread.
    *
    *   @param initializationTimeout  The maximum number of seconds that the calling
    *                                 thread will allow for initialization.
    *
    *   @param terminationTimeout     The maximum number of seconds to allow for this
    *                                 DtpThread to terminate.
    *
    *   @param ra              A reference to the DtpResourceAdapter instance.
    *
    *   @param parent                 The DtpThread that created this DtpThread, or null.
    *
    *   @param mainSelector           The Selector instance to use.
    *
    *   @param mainQueue              The mainQueue instance to use.
    *
    *   @param initHistorySize        The size of the history queue for the initQueue.
    *
    *****************************************************************************************/
    public DtpThread(String name, int initializationTimeout, int terminationTimeout, DtpResourceAdapter ra, DtpThread parent, Selector mainSelector, DtpThreadQueue mainQueue, int initHistorySize) throws IOException
    {
        super(name);
        this.initializationTimeout = initializationTimeout;
        this.terminationTimeout = terminationTimeout;
        this.ra = ra;
        this.parent = parent;
        // A caller-supplied mainSelector is still closed by cleanup when this thread ends,
        // together with the channels registered on it.
        this.mainSelector = mainSelector;
        this.mainQueue = mainQueue;
        // initSelector and initQueue always belong to this instance. initQueue uses the
        // single-reader staged queue, so only this thread may dequeue from it.
        initSelector = Selector.open();
        initQueue = new DtpThreadQueue(ra, initHistorySize, true);

    } // end constructor


    /*******************************************************************************************/
    /**
    *   Constructor for the DtpThread class that creates its own main Selector and mainQueue.
    *   Actual thread processing does not begin until the start method is called.
    *
    *   @param name                   The name to give to the newly created thread.
    *
    *   @param initializationTimeout  The maximum number of seconds that the calling
    *                                 thread will allow for initialization.
    *
    *   @param terminationTimeout     The maximum number of seconds to allow for this
    *                                 DtpThread to terminate.
    *
    *   @param ra              A reference to the DtpResourceAdapter instance.
    *
    *   @param parent                 The DtpThread that created this DtpThread, or null.
    *
    *   @param initHistorySize        The size of the history queue for the initQueue.
    *
    *   @param mainHistorySize        The size of the history queue for the mainQueue.
    *
    *****************************************************************************************/
    public DtpThread(String name, int initializationTimeout, int terminationTimeout, DtpResourceAdapter ra, DtpThread parent, int initHistorySize, int mainHistorySize) throws IOException
    {
        // Selector.open can throw IOException, which propagates out of the constructor. The
        // mainQueue made here is also single-reader.
        this(name,initializationTimeout,terminationTimeout,ra, parent, Selector.open(), new DtpThreadQueue(ra,mainHistorySize,true), initHistorySize);

    } // end constructor


    /******************************************************************************************/
    /**
    *   Perform a dequeue operation on the specified queue.  If the dequeue does not find any
    *   members, perform a Selector.select operation on the specified selector, in order to
    *   wait until some activity is detected, then attempt the dequeue again.
    *   <p>
    *   This method returns only when there is at least ONE member on the specified queue.
    *
    ******************************************************************************************/
    private static DtpThreadQueueItem dequeueWithWait(DtpThreadQueue queue, Selector selector)
    {
        DtpThreadQueueItem item = null;

        // Repeat the select until an item is actually received, since select may return
        // without an item having been queued.

        while (true)
        {
            // The queue is tried before select. Selector.wakeup called while no select is in
            // progress makes the next select return at once, so an item enqueued between an empty
            // dequeue and select is not missed.
            item = queue.dequeue();
            if (item != null) return item;

            // No members on the specified queue.  Wait for a wakeup event.
            try
            {
                // select may also return because a registered channel is ready; the loop simply
                // tries the dequeue again.
                selector.select();
            }
            catch (IOException ex)
            {
                // Ignore and retry the dequeue.
            }
        } // end while

    } // end dequeueWithWait


    /******************************************************************************************/
    /**
    *   Perform an enqueue operation on the mainQueue, and then wake up the mainSelector.
    *
    *   @param    item The DtpThreadQueueItem instance to enqueue.
    *
    ******************************************************************************************/
    public final void enqueueMain(DtpThreadQueueItem item)
    {
        if (ra.checkTraceLevel(Level.FINEST))
        {
            ra.traceFinest(className, "enqueueMain", "Enqueuing to " +
                           StringUtil.getLastComponent(getClass().getName(), '.') +
                           ": " + item);
        }

        // The enqueue must come before the wakeup; in the other order the woken reader could find
        // the queue still empty and block again.
        mainQueue.enqueue(item);
        mainSelector.wakeup();

    }


    /******************************************************************************************/
    /**
    *   Perform a dequeue operation on the mainQueue.
    *
    *   @return   The dequeued DtpThreadQueueItem instance (or null if the queue is empty).
    *
    ******************************************************************************************/
    public final DtpThreadQueueItem dequeueMain()
    {
        return mainQueue.dequeue();
    }


    /******************************************************************************************/
    /**
    *   Perform a dequeue operation on the mainQueue.  If this dequeue does not find any
    *   members, perform a Selector.select operation on the mainSelector, in order to
    *   wait until some activity is detected, then attempt the dequeue again.
    *   <p>
    *   This method returns only when there is at least ONE member on the queue.
    *
    ******************************************************************************************/
    public final DtpThreadQueueItem dequeueMainWithWait()
    {
        return dequeueWithWait(mainQueue, mainSelector);
    }


    /******************************************************************************************/
    /**
    *   Perform an enqueue operation on the initQueue, and then wake up the initSelector.
    *
    *   @param    item The DtpThreadQueueItem instance to enqueue.
    *
    ******************************************************************************************/
    public void enqueueInit(DtpThreadQueueItem item)
    {
        if (ra.checkTraceLevel(Level.FINEST))
        {
            ra.traceFinest(className, "enqueueInit", "Enqueuing to " + getName() + ": " + item);
        }

        initQueue.enqueue(item);

        initSelector.wakeup();
    }


    /******************************************************************************************/
    /**
    *   Perform a dequeue operation on the initQueue.  If this dequeue does not find any
    *   members, perform a Selector.select operation on the initSelector, in order to
    *   wait until some activity is detected, then attempt the dequeue again.
    *   <p>
    *   This method returns only when there is a DtpThreadQueueItem on initQueue.
    *
    *   @return DtpThreadQueueItem The next DtpThreadQueueItem on the queue.
    *
    ******************************************************************************************/
    public DtpThreadQueueItem dequeueInitWithWait()
    {
        return dequeueWithWait(initQueue, initSelector);
    }


    /******************************************************************************************/
    /**
    *   Initiate the execution of this thread.  This is more than a rename of the Thread.start
    *   method, since it is synchronized and it waits until the DtpThread is finished initializing.
    *
    *   @exception IllegalThreadStateException If the thread initialization fails or times out.
    *
    ******************************************************************************************/
    public final synchronized void start() throws IllegalThreadStateException
    {
        // Start the thread running.
        super.start();

        // Wait for the DtpThread to notify us that it has completed initialization ... up
        // to initializationTimeout seconds.
        boolean interrupted = false;
        for (int i = 0; i < initializationTimeout; i++)
        {
            // Wait up to 1 second for the notification.
            try
            {
                // wait releases this object's monitor, which run needs in order to call notifyAll.
                // Each pass waits up to 1 second, so a timeout of 30 gives at most about 30
                // seconds. A value of 0 or less skips the loop and goes straight to termination.
                wait(1000);
            }
            catch (InterruptedException ex)
            {
                if (initialized)
                {
                    Thread.currentThread().interrupt();
                    return;
                }
                interrupted = true;
                break;
            }
            catch (Exception ex)
            {
            }

            // If initialization completed, we are done.
            if (initialized) return;

            // If the thread died prematurely, throw an exception.
            if (!isAlive())
            {
                String message = StringUtil.getMessage("GEN_THREAD_INIT_FAILED", getName());
                IllegalThreadStateException ex = new IllegalThreadStateException(message);
                ra.logSevere(className, "start", "GEN_THROWING_EX", ex);
                throw ex;
            }

        } // end for

        // After 'initializationTimeout' seconds initialization has still not completed.
        terminate(ABNORMAL_TERMINATION);
        if (interrupted) Thread.currentThread().interrupt();

        // Throw an exception to let the caller know that something is wrong.
        String message = StringUtil.getMessage("GEN_THREAD_INIT_TIMEOUT", getName());
        IllegalThreadStateException ex = new IllegalThreadStateException(message);
        ra.logSevere(className, "start", "GEN_THROWING_EX", ex);
        throw ex;

    } // end start


    /**********************************************************************************************
    *  Continue the thread.
    ***********************************************************************************************/
    public final void continueThread()
    {
        enqueueInit(new DtpThreadQueueItem(DtpThreadQueueItem.CONTINUE_THREAD));
    }


    /**********************************************************************************************
    *   The thread processing starts here.
    **********************************************************************************************/
    public final void run()
    {
        try
        {
            ra.traceFine(className, "run", getName() + " starting.");

            // Perform any and all thread-specific initialization by invoking the initialize
            // method, which is overridden in classes that require it.  Initialization is
            // treated as failed if it returns false or throws.
            try
            {
                // initialize returning false, throwing an Exception, or throwing DtpRunError all
                // count as failure. Only the Exception case is logged.
                initialized = initialize();
            }
            catch (Exception ex)
            {
                ra.logSevere(className, "run", "GEN_THREAD_EX", ex);
                initialized = false;
            }
            catch (DtpRunError runError)
            {
                initialized = false;
            }


            // notifyAll requires holding the monitor. It is sent on both success and failure, so
            // start stops waiting as soon as the outcome is known.
            synchronized(this)
            {
                // Tell whoever called the start method that we are done with initialization.
                notifyAll();
            }

            // If initialization was not successful, don't go any further.  DtpThread.start
            // will then throw an IllegalThreadStateException to its caller.
            if (!initialized) return;

            // From here start has returned normally, and the thread waits on initQueue for
            // continueThread or termination.
            ra.traceFiner(className, "run", getName() + " initialization complete.");

            // wait for a continue request (or termination).
            while (true)
            {
                // Checked before each blocking dequeue. Before main starts, startTermination also
                // queues TERMINATE_THREAD on initQueue, so this wait always ends. Any item other
                // than CONTINUE_THREAD loops back to this check.
                if (terminating) break;
                DtpThreadQueueItem item = dequeueInitWithWait();
                if (item.functionCode == DtpThreadQueueItem.CONTINUE_THREAD) break;
            }

            // A termination request made before continueThread skips main. The finally block still
            // runs cleanup, and the parent is not told because startedMain is still false.
            if (terminating) return;

            try
            {
                ra.traceFiner(className, "run", getName() + " starting main processing.");
                // Set before main is called. From here startTermination no longer queues to
                // initQueue, and the finally block will notify the parent.
                startedMain = true;

                // Go into the main processing loop, which is expected to watch for the
                // terminating flag and to quit when it is set to true (if possible).
                main();
            }
            catch (Exception ex)
            {
                // Exceptions from main are logged here and then handed to ra.dtpRunError.
                ra.logSevere(className, "run", "GEN_THREAD_EX", ex);
                ra.dtpRunError(className, "run");
            }
        }
        catch (DtpRunError runError)
        {
            // A DtpRunError from any stage marks the termination as abnormal.
            abnormalTermination = true;
        }
        finally
        {
            // Tell the parent that this thread is terminating.
            terminating = true;
            // Any end of a child that has reached main, normal or not, starts abnormal termination
            // of its parent. The parent's startTermination returns early if the parent is already
            // dead or terminating.
            if (startedMain && parent != null)
            {
                parent.startTermination(ABNORMAL_TERMINATION);
            }
            // Perform additional thread-specific cleanup by invoking the cleanup method, which
            // is overridden in classes that require it.
            cleanup();

            // cleanup has already closed both selectors and their channels by this point.
            ra.traceFine(className, "run", getName() + " terminating.");
        }

    } // end run


    /**********************************************************************************************
    *   Return whether or not the thread finished thread-specific initialization
    *   successfully.
    *   <p>
    *   This information should be obtained by the creating thread, after it invokes the
    *   start method.
    *
    *   @return boolean   true iff initialization was completed successfully.
    **********************************************************************************************/
    public final boolean isInitialized()
    {
        return initialized;
    }


    /**********************************************************************************************
    *   Return whether or not the thread started main processing.
    *
    *   @return boolean   true iff the thread has entered its 'main' method.
    **********************************************************************************************/
    public final boolean isStartedMain()
    {
        return startedMain;
    }


    /********************************************************************************************/
    /**
    *   Return whether or not the thread is in the process of terminating.
    *
    *   @return boolean   true iff the thread is terminating.
    *
    *************************************************************************************************/
    public final boolean isTerminating()
    {
        return terminating;
    }


    /********************************************************************************************/
    /**
    *   Return whether or not the thread is terminating abnormally.
    *
    *   @return boolean   If true, something serious has happened.
    *
    *************************************************************************************************/
    public final boolean isAbnormallyTerminating()
    {
        return abnormalTermination;
    }


    /**********************************************************************************************/
    /**
    *   Perform any thread-specific initialization processing.  The base class implementation
    *   returns true.
    *   <p>
    *   The DtpThread.start method will throw an IllegalThreadStateException if this method
    *   returns false, or if this method throws any exception or error.  After successful
    *   initialization, the thread waits for continueThread before running its 'main' method.
    *   <p>
    *   Some DtpThread subclasses will need to override this method in order to perform
    *   initialization specific to those subclasses.
    *
    *   @return   boolean   true iff the initialization was completed successfully.
    *
    ************************************************************************************************/
    protected boolean initialize() throws Exception
    {
        // The default has no setup step; the thread proceeds straight to waiting for
        // continueThread.
        return true;
    }


    /*************************************************************************************************/
    /**
    *   Perform main thread processing.
    *   <p>
    *   Note that the cleanup method will be invoked after the 'main' method returns or throws
    *   an exception.
    *
    *************************************************************************************************/
    protected abstract void main() throws Exception;


    /**********************************************************************************************/
    /**
    *   Perform cleanup on the passed Selector instance, namely:
    *   <ul>
    *      <li>Close the channels of all keys registered with the Selector.
    *      <li>Close the Selector.
    *   </ul>
    *
    **********************************************************************************************/
    private void cleanupSelector(Selector selector)
    {
        // Close the channels of all registered keys.  Errors are logged and ignored.
        Set registeredKeys = selector.keys();
        // When there are no keys, the method returns before the selector is closed.
        if (registeredKeys == null) return;
        Iterator registeredIterator = registeredKeys.iterator();
        if (registeredIterator == null) return;

        while (registeredIterator.hasNext())
        {
            SelectionKey key = (SelectionKey)registeredIterator.next();
            try
            {
                // A failed close is logged and the loop goes on, so one bad channel does not leave
                // the others open.
                key.channel().close();
            }
            catch (Exception ex)
            {
                ra.logSevere(className, "cleanupSelector", "GEN_CATCHING_EX", ex);
                // Do NOT rethrow - keep going.
            }
        }

        // Close the Selector only after the channels of all of the keys are closed.
        try
        {
            // Closed last, after every registered channel has been closed.
            selector.close();
        }
        catch (Exception ex)
        {
            // Ignore errors on Selector.close!
        }

    } // end cleanupSelector


    /**********************************************************************************************/
    /**
    *   Perform cleanup on all Selectors for this thread:
    *   <ul>
    *      <li>Close all channels registered with the initSelector and mainSelector.
    *      <li>Close the mainSelector and initSelector instances.
    *   </ul>
    *
    **********************************************************************************************/
    protected void cleanup()
    {
        final String methodName = "cleanup";
        // Runs on this thread from run's finally block, whether main returned, threw, or never
        // started.
        ra.traceFine(className, methodName, "Entering method.");

        // Clean up the initSelector and all keys registered with it.
        cleanupSelector(initSelector);

        // Clean up the mainSelector instance and all keys registered with it.
        cleanupSelector(mainSelector);

        ra.traceFine(className, methodName, "Exiting method.");

    } // end cleanup


    /**********************************************************************************************
    *   Start termination of the thread by marking it terminating and queuing a
    *   TERMINATE_THREAD request.  Does nothing if the thread is not alive or is already
    *   terminating.
    *
    *   @param abnormalTermination    If true, the thread is terminated due to an error condition.
    *
    *   @exception SecurityException    If the current thread cannot modify this thread.
    *
    **********************************************************************************************/
    public final synchronized void startTermination(boolean abnormalTermination)
    {
        // Throws SecurityException if the calling thread may not modify this thread; nothing has
        // been changed at that point.
        checkAccess();

        // A thread that was never started or has already ended is left alone.
        if (!isAlive())
        {
            return;
        }

        // Only the first request takes effect, including its abnormalTermination value; later
        // calls return here without queuing anything.
        if (terminating)
        {
            return;
        }

        // Recorded before terminating is set, so a reader that sees terminating also sees the
        // reason.
        this.abnormalTermination = abnormalTermination;

        // We can do this only once .... double termination gets ugly!
        terminating = true;

        // If main processing has not yet started for this thread, wake up the wait for
        // continuation in the run method.
        if (!startedMain)
        {
            // Wakes the dequeueInitWithWait loop in run, which is still waiting for
            // CONTINUE_THREAD.
            enqueueInit(new DtpThreadQueueItem(DtpThreadQueueItem.TERMINATE_THREAD));
        }

        // Queue the terminate request to the main processing and wake up its Selector.
        enqueueMain(new DtpThreadQueueItem(DtpThreadQueueItem.TERMINATE_THREAD));

    } // end startTermination


    /**********************************************************************************************
    *   Terminate the thread: start termination, wait up to terminationTimeout seconds for
    *   the thread to die, and stop it if it is still alive.  A call from this thread itself
    *   is ignored.
    *
    *   @param abnormalTermination    If true, the thread is terminated due to an error condition.
    *
    **********************************************************************************************/
    public final synchronized void terminate(boolean abnormalTermination)
    {
        // Ignore a request from myself.
        if (Thread.currentThread() == this) return;

        // A call from this thread itself has already returned above, because joining itself would
        // block for the whole timeout.
        startTermination(abnormalTermination);

        try
        {
            // The timeout is in seconds; 10 gives join(10000) milliseconds. A value of 0 makes
            // join wait with no limit, and a negative value makes join throw
            // IllegalArgumentException, which is logged here before the alive check.
            join(terminationTimeout * 1000);
        }
        catch (Exception ex)
        {
            ra.logSevere(className, "terminate", "Exception during join for " + getName(), ex);
        }

        // If we timed out, stop the thread.
        if (isAlive())
        {
            ra.logSevere(className, "terminate", "Calling stop for " + getName());
            // Reached only when the thread is still alive after the join above.
            stop();
        }

    } // end terminate


    /**********************************************************************************************/
    /**
    *   The line separator used in dump output.
    *
    **************************************************************************************************/
    protected static final String nl = StringUtil.lineSeparator;


    /**************************************************************************************************/
    /**
    *   Return the heading string written before the dump of the mainQueue.  This method
    *   should be overridden in classes whose queue dump strings need a different heading.
    *
    *   @return String The heading String.
    *
    **************************************************************************************************/
    protected String getQueueDumpHeading()
    {
        // Note that spaces should not be trimmed from the end of this string!
        return StringUtil.leftJustify("Function Code", 25) + nl +
               StringUtil.leftJustify("-------------", 25);

    } // end getQueueDumpHeading


    /**********************************************************************************************/
    /**
    *   Write a relevant portion of the state of the thread to the specified PrintWriter.
    *
    *   @param    pw   The PrintWriter to which write will be done.
    *
    **************************************************************************************************/
    public void dump(PrintWriter pw)
    {

        try
        {
            // write a number of empty lines before the dump of this DtpThread instance, to
            // make it stand out from the previous record in the log file.
            pw.println();
            pw.println();
            pw.println();
            pw.println();
            // Flags are read without holding the monitor; the volatile fields give current values,
            // but not one consistent snapshot.
            pw.println("*************** Start of dump for thread " + getName() + ": ***************");

            pw.println("isAlive = " + isAlive());
            pw.println("priority = " + getPriority());

            pw.println("initialized = " + initialized);
            pw.println("startedMain = " + startedMain);

            pw.println("initializationTimeout = " + initializationTimeout);
            pw.println("terminationTimeout = " + terminationTimeout);

            pw.println();

            pw.println(  "*** Dump of main Queue (oldest to newest): ***");
            pw.println(getQueueDumpHeading());
            // Flushed before mainQueue.dump, which takes the queue's own lock.
            pw.flush();
            mainQueue.dump(pw);
        }
        catch (Exception ex)
        {
            pw.println("Exception during dump of " + getName() + " thread: " + ex);
            pw.flush();
        }

    }

}
