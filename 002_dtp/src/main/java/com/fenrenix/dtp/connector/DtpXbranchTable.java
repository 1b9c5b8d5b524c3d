package com.fenrenix.dtp.connector;

/**
 ****************************************************************************************
 * Xbranch Table.
 ****************************************************************************************
 **/
public class DtpXbranchTable extends ReusableTable
{
    private static final String className = "DtpXbranchTable";

    /**
     ****************************************************************************************
     *
     * * This is the constructor for the xbranch table.
     *
     * @param initialSize initial number of entries
     * @param allocIncrement number of entries added when more are needed
     * @param maximumSize maximum number of entries
     * @param licenseLimit license limit on the number of entries
     * @param ra The DtpResourceAdapter associated with this xbranch table
     * @see DtpXbranch
     ****************************************************************************************
     **/
    public DtpXbranchTable(final int initialSize, final int allocIncrement, final int maximumSize
            , final int licenseLimit, final DtpResourceAdapter ra)
            throws InstantiationException, IllegalAccessException {
        // The DtpXbranch instance fixes the entry type. The size limits and the adapter are passed
        // through to ReusableTable unchanged.
        super(new DtpXbranch(), initialSize, allocIncrement, maximumSize, licenseLimit, ra);
    }

    /**
     ****************************************************************************************
     *
     * This method allocates a DtpXbranch entry from the table.
     *
     * @return ReusableTableEntry the allocated entry
     *
     ****************************************************************************************
     */
    @Override
    public synchronized ReusableTableEntry allocate() {

        // This override exists only to make allocate synchronized on the table, so concurrent
        // callers are serialized.
        return(super.allocate());

    }
    // END of synchronized allocate method

} //END DtpXbranchTable class
