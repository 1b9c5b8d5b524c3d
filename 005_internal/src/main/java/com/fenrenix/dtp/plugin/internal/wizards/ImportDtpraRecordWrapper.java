package com.fenrenix.dtp.plugin.internal.wizards;

import com.fenrenix.dtp.studio.Record;

/**
 * An imported record in the record list of the import wizard; it is shown by its name.
 */
public class ImportDtpraRecordWrapper {

    private final Record fRecord;

    public ImportDtpraRecordWrapper( Record record ) {
        fRecord = record;
    }

    public Record getRecord() {
        return fRecord;
    }

    @Override
    public String toString() {
        return fRecord.getName();
    }
}
