package com.fenrenix.dtp.connector;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * To help minimize the overhead of allocating short lived objects, a certain number
 * of objects are allocated and then reused.  An ArrayList object is used
 * to contain the actual objects.
 */
public class ReusableTable
{
	private static final String className = "ReusableTable";

	/** The DtpResourceAdapter is exposed solely for entry objects */
	protected final DtpResourceAdapter ra;

	private final ArrayList table;
	private final int allocIncrement;
	private final int maximumSize;
	private final Class entryClass;
	private final String entryClassName;

	private ReusableTableEntry tableArray[];
	private int tableArraySize;
	private int searchIndex;

	private boolean licenseLimitInEffect;

	/**
	 * Create a ReusableTable.
	 *
	 * @param  entryObject an example of the object type to be stored in the table
	 * @param  initialSize the initial size of the table
	 * @param  allocIncrement the number of entries to allocate when reallocating
	 *         the table.  If (initialSize == maximumSize), then
	 *         allocIncrement is ignored.  Otherwise, allocIncrement must be
	 *         positive.
	 * @param  maximumSize the maximum size of the table.  allocIncrement is ignored
	 *         if initialSize == maximumSize because the table will never be
	 *         re-allocated.
	 * @param  licenseLimit the maximum number of entries according to the product
	 *         license.  If overridden by the connection manager, 0 may be passed
	 *         for no limit.
	 * @param  ra the reference to the DtpResourceAdapter deployment descriptor
	 *         object
	 * @throws java.lang.InstantiationException
	 * @throws java.lang.IllegalAccessException 
	 * @throws java.lang.IllegalArgumentException 
	 */
	public ReusableTable(ReusableTableEntry entryObject, int initialSize, int allocIncrement, int maximumSize, int licenseLimit, DtpResourceAdapter ra)
		throws InstantiationException, IllegalAccessException, IllegalArgumentException
	{
		String message;

		entryClass = entryObject.getClass();
		entryClassName = StringUtil.getLastComponent(entryClass.getName(), '.');

		if (initialSize < 0)
		{
			message = StringUtil.getMessage("GEN_BAD_INITIAL_SIZE",
							Integer.toString(initialSize),
							entryClassName);
			throw new IllegalArgumentException(message);
		}
		if (initialSize > maximumSize)
		{
			message = StringUtil.getMessage("GEN_BAD_TABLE_SIZES",
							new Object[]{
								Integer.toString(initialSize),
								Integer.toString(maximumSize),
								entryClassName
							});
			throw new IllegalArgumentException(message);
		}
		else if (maximumSize > ReusableTableEntry.MAX_TABLE_INDEX + 1)
		{
			message = StringUtil.getMessage("GEN_BAD_MAXIMUM_SIZE",
							new Object[]{
								Integer.toString(maximumSize),
								Integer.toString(ReusableTableEntry.MAX_TABLE_INDEX + 1),
								entryClassName
							});
			throw new IllegalArgumentException(message);
		}

		// allocIncrement only matters if the table can be reallocated.
		if ((initialSize != maximumSize) && (allocIncrement <= 0))
		{
			message = StringUtil.getMessage("GEN_BAD_ALLOC_INCREMENT",
							Integer.toString(allocIncrement),
							entryClassName);
			throw new IllegalArgumentException(message);
		}

		if (licenseLimit < 0)
		{
			message = StringUtil.getMessage("GEN_BAD_LICENSE_LIMIT",
							Integer.toString(licenseLimit),
							entryClassName);
			throw new IllegalArgumentException(message);
		}

		licenseLimitInEffect = false;

		if (licenseLimit > 0)
		{
			if (initialSize > licenseLimit)
			{
				if (ra != null)
				{
					ra.logWarning(className,
							"ReusableTable",
							"GEN_INITIAL_SIZE_RESET",
							new Object[]{
								entryClassName,
								Integer.toString(initialSize),
								Integer.toString(licenseLimit)
							});
				}
				initialSize = licenseLimit;
			}

			if (maximumSize > licenseLimit)
			{
				if (ra != null)
				{
					ra.logWarning(className,
							"ReusableTable",
							"GEN_MAXIMUM_SIZE_RESET",
							new Object[]{
								entryClassName,
								Integer.toString(maximumSize),
								Integer.toString(licenseLimit)
							});
				}
				maximumSize = licenseLimit;
				licenseLimitInEffect = true;
			}
		}

		table = new ArrayList(initialSize);

		this.allocIncrement = allocIncrement;
		this.maximumSize = maximumSize;

		for (int i=0; i<initialSize; i++)
		{
			// Create a new ReusableTableEntry of the required type.
			ReusableTableEntry newEntry = (ReusableTableEntry)entryClass.newInstance();

			newEntry.initialize(ra, i);

			table.add(newEntry);
		}

		tableArray = new ReusableTableEntry[initialSize];
		tableArray = (ReusableTableEntry[])table.toArray(tableArray);
		tableArraySize = initialSize;

		searchIndex = 0;

		this.ra = ra;
	}


	/**
	 * Remove an entry from the pool.
	 *
	 * @return an object from the table.  If no entries are available, then
	 *         null is returned.
	 */
	public ReusableTableEntry allocate()
	{
		String methodName = "allocate";
		int tableIndex = searchIndex;

		for (int i=0; i<tableArraySize; i++)
		{
			if (tableIndex >= tableArraySize)
			{
				tableIndex = 0;
			}

			if (!tableArray[tableIndex].isInUse())
			{
				searchIndex = tableIndex + 1;
				ReusableTableEntry tableEntry = tableArray[tableIndex];
				tableEntry.markInUse();
				return tableEntry;
			}

			tableIndex++;
		}

		/***********************************************************
		 * All table entries were in use when we get to this code. *
		 ***********************************************************/

		if (tableArraySize >= maximumSize)
		{
			/* The table has already been allocated to its maximum size
			   and there are no available entries.  So the request
			   to allocate a new entry must fail and can NOT be
			   recovered from.
			*/
			if (ra != null)
			{
				ra.logSevere(className,
						methodName,
						"GEN_TABLE_OVERFLOW",
						new Object[]{
							entryClassName,
							Integer.toString(maximumSize)
						});

				if (licenseLimitInEffect)
				{
					ra.logInfo(className,
							methodName,
							"GEN_TABLE_LICENSE_EXCEEDED",
							entryClassName);
				}
				else
				{
					ra.logInfo(className,
							methodName,
							"GEN_TABLE_CONFIG_EXCEEDED",
							entryClassName);
				}
			}
			return null;
		}

		// Calculate the new size of the table.
		int newTableArraySize = Math.min(tableArraySize + allocIncrement, maximumSize);

		if (ra != null && ra.checkTraceLevel(Level.FINE))
		{
			ra.traceFine(className,
					methodName,
					"Reallocating table of " + entryClassName + " objects from " + tableArraySize + " to " + newTableArraySize);
		}

		// Ensure there is sufficient capacity for the reallocation...
		table.ensureCapacity(newTableArraySize);

		try
		{
			for (int i=tableArraySize; i<newTableArraySize; i++)
			{
				// Create a new ReusableTableEntry of the required type.
				ReusableTableEntry tableEntry = (ReusableTableEntry)entryClass.newInstance();

				tableEntry.initialize(ra, i);

				table.add(tableEntry);
			}
		}
		catch (Exception ex)
		{
			if (ra != null)
			{
				ra.logSevere(className, methodName, "GEN_CATCHING_EX", ex);
			}
			return null;
		}

		tableArray = (ReusableTableEntry[])table.toArray(tableArray);

		ReusableTableEntry tableEntry = tableArray[tableArraySize];
		tableEntry.markInUse();
		searchIndex = tableArraySize + 1;
		tableArraySize = newTableArraySize;

		return tableEntry;
	}


	/**
	 * Get an entry from the pool based on a tableIndex.
	 *
	 * @param  tableIndex the index into the arrayList
	 *
	 * @return an object from the table.
	 */
	public ReusableTableEntry getEntry(int tableIndex)
	{
		return tableArray[tableIndex];
	}


	/**
	 * Get the number of entries in the pool.
	 *
	 * @return the number of entries in the pool
	 */
	public int getTableSize()
	{
		return tableArraySize;
	}


	/**
	 * Dump the table
	 *
	 * @param  pw the PrinterWriter to receive the table dump
	 */
	public void dump(PrintWriter pw)
	{
		try
		{
			int savedTableSize = tableArraySize;

			pw.println();
			pw.println();
			pw.println();
			pw.println();
			pw.println("********** Start of " + entryClassName + " Table **********");
			pw.println(StringUtil.dumpValue("allocIncrement", allocIncrement));
			pw.println(StringUtil.dumpValue("maximumSize", maximumSize));
			pw.println(StringUtil.dumpValue("searchIndex", searchIndex));
			pw.println(StringUtil.dumpValue("tableArraySize", savedTableSize));
			pw.println();
			for (int i=0; i<savedTableSize; i++)
			{
				ReusableTableEntry tableEntry = tableArray[i];

				if (tableEntry.isInUse())
				{
					pw.println("-------------------- Index = " + i + " --------------------");
					if (i != tableEntry.getTableIndex())
					{
						pw.println("**ERROR** tableIndex = " + tableEntry.getTableIndex());
					}

					pw.println(StringUtil.dumpValue("genId", tableEntry.getGenId()));

					tableEntry.dump(pw);

					pw.println("-----------------------------------------------------");
					pw.flush();
				}
			}

			pw.println("*********** End of " + entryClassName + " Table ***********");
			pw.flush();
		}
		catch (Exception ex)
		{
			// Ignore any errors because this is only a debug aid.
			pw.println("Exception during dump of " + entryClassName + " Table: " + ex);
		}
	}
}
