package com.fenrenix.dtp.admin;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

/**
 * This class is used to encapsulate data describing a log file cycle
 * entry and its associated log file.
 * 
 */
public class DtpLogFileCycleInfo implements Serializable
{
  public final int    cycleNum;      // this entry's cycle number
  public final String directory;     // the directory containing the cycle file
  public final String fileName;      // the cycle file's short name
  public final String timeStr;       // the last time the cycle changed
  public final long   cycleSizeBytes; // the cycle file size, -1 if not found

  /**
   * Initialize this class
   * 
   * @param logFilePath the log file base
   * @param cycleNumber the log file cycle number
   */
  public DtpLogFileCycleInfo(String logFilePath, int cycleNumber)
  {
    // get a few basic details about this entry
    cycleNum = cycleNumber;

    // get some info about this files and if it exists ...
    String tmpString;
    // Cycle files are named base + "." + number; for example, "trace" with cycle 3 gives
    // "trace.3".
    File   logFile = new File(logFilePath + "." + cycleNum);
    // The path is made absolute so that getParentFile is not null for a bare name like "trace.3".
    logFile = logFile.getAbsoluteFile();
    directory = logFile.getParentFile().getAbsolutePath();
    fileName = logFile.getName();
    // The size stays -1 when the file is missing, is not a regular file, or the check throws.
    long tmpLong = -1;
    try
    {
      if (logFile.exists() && logFile.isFile())
        tmpLong = logFile.length();
    }
    catch (Exception e)
    { /* do nothing */ }
    cycleSizeBytes = tmpLong;
    tmpString = "";
    try
    {
      if (cycleSizeBytes >= 0)
      {
        tmpLong = logFile.lastModified();
        // A zero time means lastModified gave no time, so timeStr stays empty.
        if (tmpLong != 0)
        {
          // make a nice date/time string
          DateFormat dateFormatter = DateFormat.getDateTimeInstance(
              DateFormat.SHORT, DateFormat.SHORT);
          tmpString = dateFormatter.format(new Date(tmpLong));
        }
      }
    }
    catch (Exception e)
    { /* do nothing */ }
    timeStr = tmpString;
  }
}
