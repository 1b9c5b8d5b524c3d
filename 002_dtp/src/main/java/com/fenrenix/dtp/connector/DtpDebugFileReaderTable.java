package com.fenrenix.dtp.connector;

import java.rmi.RemoteException;

/**
 * 
 * This class is the ManagedConnection level's table of open DtpReaders for reading 
 * debug files. It extends ReusableTable to provide access to ReusableTableEntry 
 * items.
 */
public class DtpDebugFileReaderTable extends ReusableTable {

  /** Classname constant for error messages */
  private final static String className = "DtpDebugFileReaderTable";

  /** 
   * Constructor for the table of DtpDebugFileReaders for debug file reading.
   * 
   * @param   size        number of blocks the table will contain.
   * @param   ra          the resource adapter
   * @throws  InstantiationException if the DtpDebugFileReader constructor fails
   * @throws  IllegalAccessException if the table or its methods are made 
   *                      inaccessible by the security manager
   */
  public DtpDebugFileReaderTable(int size, DtpResourceAdapter ra) 
    throws InstantiationException, IllegalAccessException {
      
    // Use the same number of entries for minimum and maximum.
    super(new DtpDebugFileReader(), size, 0, size, 0, ra);
  }
  
  /**
   * 
   * Should never be called - this always indicates an internal error. The generic
   * allocation method does not apply to DtpDebugFileReader tables.
   * 
   * @return              null
   */
  public ReusableTableEntry allocate() {
    
    // Callers must use allocate(String) so that every handed-out reader also has a file opened.
    // This generic entry point only logs and returns null.
    ra.logSevere(className, "allocate", 
      "INTERNAL ERROR: caller should not use this entry point.");
    
    return null;
  }
  
  /**
   * 
   * Finds a DtpDebugFileReader entry on the free queue, allocates that entry for
   * eventual use by the File Admin debug processor, and assigns it the file name 
   * to be read.
   * 
   * @param   fileName    the debug file to be read
   * @return              allocated DtpDebugFileReader entry
   * @throws  RemoteException maximum debug file readers exceeded, or the requested 
   *                      file could not be opened
   */
  synchronized public DtpDebugFileReader allocate(String fileName) 
    throws RemoteException {

    // Get a free DtpDebugFileReader from the table.
    DtpDebugFileReader fReader = (DtpDebugFileReader) super.allocate();
    
    // The table is built with equal minimum and maximum sizes, so it never grows. A null from
    // super.allocate() therefore means every reader is in use.
    if (fReader != null) {

      // Open the requested file. If the open fails, open throws a RemoteException.            
      fReader.open(fileName);
    }
    else {
      // No free DtpDebugFileReader was available, so max must be exceeded.
      String msg = StringUtil.getMessage("ADM_FILE_OPEN_FAILED_MAX_EXCEEDED", fileName);
      // The open is never attempted when no reader is free. The caller gets a RemoteException
      // instead of null.
      throw new RemoteException(msg);
    }
        
    return fReader;
  }

  /**
   * 
   * Translates an integer fileReader refId into an index into the DtpDebugFileReader 
   * table, and returns the associated DtpDebugFileReader entry. If the refId is out
   * of range in an integer context, it may be out of range in a short context so all
   * error checking must be performed here.
   *
   * @param   refId       integer refId of fileReader to find
   * @return              DtpDebugFileReader corresponding to the supplied refId
   * @throws  RemoteException the supplied refId was invalid
   */
  synchronized public DtpDebugFileReader find(int refId) throws RemoteException {

    // The index is not range-checked here. An out-of-range index surfaces as
    // ArrayIndexOutOfBoundsException from getEntry, which is rethrown as RemoteException naming
    // the refId in hex. For example, refId 255 is reported as "0xff".
    int index = DtpDebugFileReader.refIdToIndex(refId);
    
    try {
      return (DtpDebugFileReader) getEntry(index);
    }
    catch (ArrayIndexOutOfBoundsException e) {
      // Convert the refId into hex for the exception message.
      String refIdString = "0x" + Integer.toHexString(refId);
      String msg = StringUtil.getMessage("ADM_FILE_REFID_OUT_OF_RANGE", refIdString);
      throw new RemoteException(msg, e);
    }    
  }
}
