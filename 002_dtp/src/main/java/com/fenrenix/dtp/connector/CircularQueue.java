package com.fenrenix.dtp.connector;

/**
 *
 * <P><STRONG>Description:</STRONG>
 * A circular queue of Objects.  It's first-in, first-out.
 *
 * <BR><STRONG>Overview of Operation:</STRONG>
 * The queue is implemented in an array.  The constructor sets the size of
 * the array to size+1.  This is a generic form of Queue.  It "knows" nothing
 * of threading, including any need to lock on an entry.  It simplifies a
 * little if the caller uses the convention that it must lock itself to
 * access the CircularQueue, then unlock itself and the CircularQueue,
 * one object being unlocked before the other is locked.
 * <P> The forcedEnqueue method pitches older entries out of a full Queue.
 * So we end up having two enqueue methods, enqueue (with no forcing) and
 * forcedEnqueue.  Of course by pitching, we rob dequeue of "knowing" how
 * full we are.  The isFull routine has nothing to do with the size of the
 * array or its time of allocation, but rather "knows" when headIndex has
 * jumped up beyond tailIndex.
 *
 */
public class CircularQueue implements Cloneable
{

    /**
     * Slots from headIndex up to, but not including, tailIndex hold the queued items, wrapping
     * past the end of the array.
     */
    private Object[] array; // the array of things queued
    private int headIndex;  // the index of head, which jumps when the queue is full and forcedEnqueued
    private int tailIndex;  // the index of tail, where the next element will be enqueued
    private int currentIndex = -1; // the index of the next element to return for getNext


    /**
     * The class constructor.
     *
     * @param size The desired size of the queue.
     */
    public CircularQueue(int size)
    {
        headIndex = 0;
        tailIndex = 0;
        // A size of 3 gives a length of 4, and the queue then holds at most 3 items.
        array = new Object[size + 1]; // in order to distinguish full from empty,
                                      // one spot in the array is deemed to be given away
    }


    /**
     * Replace the backing array with a copy of the given one.
     */
    protected void copyInArray(Object[] newArray)
    {
        // this copy creates a new array with all nulls
        array = new Object[newArray.length];

        // copy the elements over
        System.arraycopy(newArray, 0, array, 0, newArray.length);
    }

    /**
     * Clone the CircularQueue.
     *
     * Allow the whole array to be cloned.  Headindex and tailIndex should be
     * retained.
    */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // super.clone copies the fields, so the copy would share this array; copyInArray gives it
        // its own array. The queued items themselves are shared, and all indices, including
        // currentIndex, carry over.
        CircularQueue newCircularQueue = (CircularQueue)super.clone();
        newCircularQueue.copyInArray(this.array);
        return newCircularQueue;
    }

    /**
     * Add one, circularly.  Like the expression
     *    i = ++i % array.length
     *
     * @param i The value to circularly increment, must be in range 0..array.length
     *
     * @return The circularly incremented value.
     */
    private int circularAddOne(int i)
    { return (i + 1) % array.length; }

    /**
     * Return whether the queue is empty or not.
     *
     * @return true if empty, false otherwise.
     */
    public boolean isEmpty()
    { return headIndex == tailIndex; }

    /**
     * Return whether the queue is full or not.
     *
     * @return true if full, false otherwise.
     */
    public boolean isFull()
    { return headIndex == circularAddOne(tailIndex); }


    /**
     * Enqueue the item if the queue is not full.
     *
     * @param item The item to potentially enqueue.
     *
     * @return False if full and no item was enqueued, true otherwise.
     */
    public boolean enqueue(Object item)
    {
        if (isFull()) { return false; }

        // The slot at tailIndex is always free, because isFull keeps one slot in reserve.
        array[tailIndex] = item;
        tailIndex = circularAddOne(tailIndex);
        return true;
    }


    /**
     * Dequeue from the head of the queue.
     *
     * @return The item dequeued, or null if the queue is empty (a null was never queued).
     */
    public Object dequeue()
    {
        if (isEmpty()) { return null; }
        // Dequeued slots are not nulled, so the array keeps a reference to the item until the slot
        // is overwritten.
        Object item = array[headIndex];
        headIndex = circularAddOne(headIndex);
        return item;
    }

    /**
     * Enqueue an item, possibly throwing one out.
     *
     * @param item The item to enqueue.
     */
    public void forcedEnqueue(Object item)
    {
        // When the queue is full, the oldest item is dropped by moving the head before writing.
        if (isFull())
        {
            // For example, a capacity-3 queue holding A, B, C that takes D drops A, leaving B, C,
            // D.
            headIndex = circularAddOne(headIndex);
        }
        array[tailIndex] = item;
        tailIndex = circularAddOne(tailIndex);
    }


    /** getFirst--given locked.
     *
     * Return the first item but do not dequeue any.
     *
     * @return The first item in queue, or null if empty (a null was never queued).
     */
    public Object getFirst()
    {
        if (isEmpty()) { return null; }
        // The cursor points past the head, so the first getNext returns the second item.
        currentIndex = circularAddOne(headIndex);
        return array[headIndex];
    }


    /** getNext--given locked.
     *
     * Return the next item.  To be invoked after getFirst.
     *
     * @return The next item in queue, or null if at end (a null was never queued).
     */
    public Object getNext()
    {
        // currentIndex past end of array can only occur through coding error,
        // and not detected in forward loop but by throw.
        if ( (currentIndex < 0) || (currentIndex >= array.length) )
        {
            throw new IndexOutOfBoundsException("getNext() without getFirst()");
        }

        // Reaching tailIndex ends the walk and resets the cursor, so a further getNext without
        // getFirst throws.
        if ( currentIndex == tailIndex )
        {
            // One past the end.
            currentIndex = -1;
            return null;
        }

        Object item =  array[currentIndex];
        currentIndex = circularAddOne(currentIndex);
        return item;
    }



} // end of CircularQueue class
/* ------------------------------------------------------------------------------------ */
