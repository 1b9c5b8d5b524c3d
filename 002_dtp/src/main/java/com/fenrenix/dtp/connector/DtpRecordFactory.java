package com.fenrenix.dtp.connector;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.RecordFactory;
import javax.resource.spi.ResourceAdapterInternalException;

/**
 * Creates mapped records bound to one resource adapter and registers itself with each record.
 * Indexed records are not supported.
 */
public class DtpRecordFactory implements RecordFactory {

    /**
     * Contains the class name for use in tracing.
     */
    private static final String className = "DtpRecordFactory";

    private transient DtpResourceAdapter ra;

    /**
     * A null adapter is reported as a ResourceAdapterInternalException with the
     * NullPointerException linked. Every later trace and log call relies on ra being non-null.
     */
    DtpRecordFactory(DtpResourceAdapter ra) throws ResourceAdapterInternalException {
        if (ra == null) {
            String message = "DtpResourceAdapter is null.";
            NullPointerException npe = new NullPointerException(message);
            ResourceAdapterInternalException raie;
            raie = new ResourceAdapterInternalException(message);
            raie.setLinkedException(npe);
            throw raie;
        }
        this.ra = ra;
    }

    /**
     * Creates a container Record. The container is described by the recordName
     * parameter that serves as a type discriminator. This record can contain any
     * number of Records.
     *
     * @param recordName The name of the Record
     * @param minOccurrences Minimum number of occurrences for this Mapped Record
     * @param maxOccurrences Maximum number of occurrences for this Mapped Record
     * @return Returns an empty mapped record object.
     * @exception ResourceException - Thrown if a Mapped Record cannot be created.
     * @see Record
     */
    public MappedRecord createMappedRecord ( String recordName
                                           , int minOccurrences
                                           , int maxOccurrences
                                           )
    throws ResourceException {

        ra.traceFiner(className,
                   "createMappedRecord",
                   "Entering method");

        // A null name is rejected before any record is built. The catalog message falls back to a
        // fixed text when the lookup returns null, and the exception is logged before it is
        // thrown.
        if (recordName == null) {
            String message = StringUtil.getMessage("GEN_NULL_OBJECT", "recordName");
            if (message == null) {
                message = "recordName is null.";
            }
            NullPointerException npe = new NullPointerException(message);
            ResourceAdapterInternalException raie;
            raie = new ResourceAdapterInternalException(message, "GEN_NULL_OBJECT");
            raie.setLinkedException(npe);
            ra.logSevere(
                className,
                "createMappedRecord",
                "GEN_THROWING_EX",
                 raie);
            throw raie;
        }

        DtpMappedRecord mappedRecord =  new DtpMappedRecord(recordName,
                                                                   minOccurrences,
                                                                   maxOccurrences,
                                                                   ra);

         // The record is linked back to this factory before it is handed to the caller.
         mappedRecord.setRecordFactory(this);
         return mappedRecord;
    }

    /**
     * Creates a container Record. The container is described by the recordName
     * parameter that serves as a type discriminator. This record can contain any
     * number of Records.
     *
     * @param recordName The name of the Record
     * @return Returns an empty mapped record object.
     * @exception ResourceException - Thrown if a Mapped Record cannot be created.
     * @see Record
     */
    public MappedRecord createMappedRecord (String recordName) throws ResourceException {

        // The default bounds of 1 and 1 produce a single, non-varying record.
        return createMappedRecord(recordName, 1, 1);

    }

    /**
     * Creates an indexed Record.
     *
     * @param recordName The name of the Record.
     * @return Never returns normally.
     * @exception NotSupportedException - Indexed records are not supported
     * @see Record
     */
    public IndexedRecord createIndexedRecord (String recordName)
    throws NotSupportedException {
        // This always throws, whatever the name.
        String message = StringUtil.getMessage("REC_INDEXED_NO_SUPPORT");
        throw new NotSupportedException (message, "REC_INDEXED_NO_SUPPORT");
    }
}
