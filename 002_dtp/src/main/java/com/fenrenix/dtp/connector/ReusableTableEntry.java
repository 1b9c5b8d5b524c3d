package com.fenrenix.dtp.connector;

import java.io.PrintWriter;

/**
 * All objects to be put into the ReusableTable must extend this class.
 */
public abstract class ReusableTableEntry
{
	private static final int MAX_GEN_ID = 0x7FFF;

	public static final int MAX_TABLE_INDEX = 0xFFFF;

	public static final int NULL_REF_ID = 0x00000000;
	public static final int NULL_GEN_ID = 0;
	public static final int NULL_INDEX = -1;

	/** The DtpResourceAdapter is exposed solely for subclass use. */
	protected DtpResourceAdapter ra;

	// Start the genId at 1 so that 0 means genId is invalid.
	private int genId = 1;

	private int tableIndex;

	boolean inUse;

	// Convert a refId to a genId.
	public static final int refIdToGenId(int refId)
	{
		return (refId == 0) ? 0 : (refId >>> 16);
	}


	// Convert a refId to a tableIndex.
	public static final int refIdToIndex(int refId)
	{
		return (refId == 0) ? -1 : (refId & 0x0000FFFF);
	}


	// Determine if genId is within the valid range.
	public static final boolean isValidGenId(int genId)
	{
		return ((genId > NULL_GEN_ID) && (genId <= MAX_GEN_ID));
	}


	// Determine if tableIndex is within the valid range.
	public static final boolean isValidIndex(int tableIndex)
	{
		return ((tableIndex >= 0) && (tableIndex <= MAX_TABLE_INDEX));
	}


	// Determine if refId is NULL_REF_ID or made of a valid genId and tableIndex.
	public static final boolean isValidRefId(int refId)
	{
		return ((refId == 0) ||
				(isValidGenId(refIdToGenId(refId)) && (isValidIndex(refIdToIndex(refId)))));
	}


	/**
	 * Is the entry currently in use?
	 *
	 * @return  true if allocated to someone else, or false if available
	 */
	public final boolean isInUse()
	{
		return inUse;
	}


	/**
	 * Mark an entry as being in use.
	 */
	protected final void markInUse()
	{
		inUse = true;
	}


	/*
	 ******************
	 * Get Properties *
	 ******************
	 */

	/**
	 * Return the entry's generation ID.
	 *
	 */
	public final int getGenId()
	{
		return genId;
	}


	/**
	 * Return the entry's table index.
	 *
	 */
	public final int getTableIndex()
	{
		return tableIndex;
	}


	/**
	 * Return the entry's RefId
	 *
	 */
	public final int getRefId()
	{
		return ((genId << 16) | tableIndex);
	}


	/**
	 * Compare a refId with this object's refId to determine if they refer to the same object.
	 *
	 * @param  refId the ReferencedObject's referenceId
	 *
	 * @return  true if the refId is still referring to this ReferencedObject, or false if
	 *          not because the ReferencedObject has been deallocated and reused by someone
	 *          else.
	 */
	public boolean isRefStillValid(int refId)
	{
		return (refId == getRefId());
	}


	/**
	 * Compare a genId with this object's genId to determine if they refer to the same object.
	 * Also, compare to the object's index.
	 *
	 * @param  tableIndex the ReferencedObject's tableIndex
	 * @param  genId the ReferencedObject's generation id
	 *
	 * @return  true if the refId is still referring to this ReferencedObject, or false if
	 *          not because the ReferencedObject has been deallocated and reused by someone
	 *          else.
	 */
	public boolean isRefStillValid(int tableIndex, int genId)
	{
		return ((tableIndex == this.tableIndex) && (genId == this.genId));
	}


	/**
	 * Put this object back into the table's "free pool".  This may ONLY be
	 * done by the ReusableTable class (due to the "protected" keyword).
	 *
	 */
	protected void release()
	{
		if (!isInUse())
		{
			// Already been released
			return;
		}

		if (genId >= MAX_GEN_ID)
		{
			// Start the genId at 1 so that 0 means genId is NULL_GEN_ID.
			genId = 1;
		}
		else
		{
			genId++;
		}

		reInitialize();

		inUse = false;
	}


	/**
	 * Initialize this object when allocated by a ReusableTable.
	 *
	 * @param  ra the DtpResourceAdapter object
	 * @param  tableIndex the entry's index in the table
	 */
	public void initialize(DtpResourceAdapter ra, int tableIndex)
	{
		this.ra = ra;

		this.tableIndex = tableIndex;
	}


	/**
	 * Initialize this object before it is returned to the "freepool" based
	 * upon a call to release().
	 *
	 */
	public abstract void reInitialize();


	/**
	 * Dump the instance (for debugging).
	 */
	public abstract void dump(final PrintWriter pw);


	/**
	 * Return a String representation of this object.
	 */
	public String toString()
	{
		return StringUtil.getLastComponent(getClass().getName(), '.')
				+ "["
				+ "refId=0x" + StringUtil.hexString(getRefId(), 8)
				+ "]";
	}
}
