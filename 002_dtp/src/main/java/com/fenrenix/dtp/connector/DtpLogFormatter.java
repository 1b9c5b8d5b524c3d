package com.fenrenix.dtp.connector;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * DtpLogFormatter is the default trace formatter for all traces output by the DtpResourceAdapter.
 * <p>
 * It formats the trace in the following manner:
 * <pre>
 * -------------------------------------------------------------------------------
 * 09/29/06 09:38:21.770  RA=DTPDTPBASS TYPE=SEVERE  THD=00F32F38-DTPMAIN
 * .DtpThreadQueue.enqueue: inbound OPEN NULL DTP queue: unexpected queue status (8)
 * -------------------------------------------------------------------------------
 * 09/29/06 09:38:21.770  RA=DTPDTPBASS TYPE=CONFIG  THD=00F32F38-DTPMAIN
 * .DtpResourceAdapter.logConfig: DATAPORT ATTR: dtp_dp_name: DTPS
 * -------------------------------------------------------------------------------
 * 09/29/06 09:38:21.770  RA=DTPDTPBASS TYPE=SEVERE  THD=00C15D38-DTPARP12
 * .DtpMioThread.dispatchFunctionGeneral: ERROR in Cinit2200TMHost: HR=40021
 * </pre>
 */
public class DtpLogFormatter extends Formatter {
  private static final String lineSeparator         = System.getProperty("line.separator");
  private static final char START_SEVERE_CHAR        = '`';
  private static final char END_SEVERE_CHAR          = '~';
  private static final String  DATE_TIME_PATTERN     = "MM/dd/yy HH:mm:ss.SSS  ";
  private static final int     RA_NAME_WIDTH         = 12;
  private static final int     TYPE_WIDTH            = 8;
  private static final int     SEQ_WIDTH             = 7;
  private static final int     THD_HASHCODE_MIN_DIGITS = 8;
  private static final int     THD_NAME_WIDTH        = 20;
  /**
   * Starts empty, so the first record always gets a header.
   */
  private String               previousHeader        = "";
  /**
   * Both formats skip {4}, so the sequence number is built but never printed.
   */
  private static final String  WEBSPHERE_HEADER_FORMAT = "-------------------------------------------------------------------------------{0}{1}RA={2} TYPE={3}THD={5}{6}{0}";
  private static final String  OTHER_HEADER_FORMAT     = "-------------------------------------------------------------------------------{0}{1}RA={2} TYPE={3}THD={5}{6}{0}";

  private Date                 dat                   = new Date();
  private SimpleDateFormat     dateFormatter;
  private MessageFormat        logHeaderFormat;
  /**
   * The argument array and buffer are reused on every call, which is why format is synchronized.
   */
  private Object[]             args                  = new Object[7];
  private StringBuffer         formattedLogRecordSb  = new StringBuffer(2000);
  private String               raName                = StringUtil.leftJustify("UNKNOWN", RA_NAME_WIDTH);
  private final boolean        isWebSphere           = DtpConnectionFactory.isWebSphere();

  /**
   * This method performs the work of formatting a log record into a string.
   * The '`' and '~' characters are replaced with '.', and SEVERE messages
   * are bracketed with them.
   */
  @Override
  public synchronized String format ( LogRecord lr ) {
    // SimpleDateFormat and MessageFormat are not thread-safe. They are created lazily and used
    // only under this method's lock.
    if (dateFormatter == null) {
      dateFormatter = new SimpleDateFormat(DATE_TIME_PATTERN);
    }
    if (logHeaderFormat == null) {
      if (isWebSphere) {
        logHeaderFormat = new MessageFormat(WEBSPHERE_HEADER_FORMAT);
      } else {
        logHeaderFormat = new MessageFormat(OTHER_HEADER_FORMAT);
      }
    }
    dat.setTime(lr.getMillis());
    Thread curThread = Thread.currentThread();
    Level currentLevel = lr.getLevel();
    
    // Build a formatted header that looks like:
    // --------------------------------
    // 06/18/03 14:15:00.331  RA=DTPDTPALD TYPE=WARNING THD=00EB6BB8-DTPMIO   
    // --------------------------------
    args[0] = lineSeparator;
    args[1] = dateFormatter.format(dat);
    args[2] = raName;
    args[3] = StringUtil.leftJustify(currentLevel.getName(), TYPE_WIDTH);
    args[4] = StringUtil.leftJustify(new Long(lr.getSequenceNumber()), SEQ_WIDTH);
    // Hex hash code padded to at least 8 digits, then a dash, as in "00F32F38-".
    args[5] = StringUtil.hexString(curThread.hashCode(), THD_HASHCODE_MIN_DIGITS) + "-";
    args[6] = StringUtil.leftJustify(curThread.getName(), THD_NAME_WIDTH);
    
    formattedLogRecordSb.setLength(0);
    // The header is written into the buffer first, so a repeated header can be dropped by clearing
    // the buffer.
    logHeaderFormat.format(args, formattedLogRecordSb, null);
    String currentHeader = formattedLogRecordSb.toString();
    
    // Output the header only when it differs from the previous one.
    if (!previousHeader.equals(currentHeader)) {
      // The header holds the time to the millisecond, level and thread. It repeats only for
      // records in the same millisecond with the same level and thread.
      previousHeader = currentHeader;
    } else {
      formattedLogRecordSb.setLength(0);
    }
    
    // Dump the class name and method name that was the source of this log statement.
    String sourceClassName = lr.getSourceClassName();
    String sourceMethodName = lr.getSourceMethodName();
    if (sourceClassName != null  &&  sourceMethodName != null) {
      formattedLogRecordSb.append(StringUtil.getLastComponent(sourceClassName, '.'));
      formattedLogRecordSb.append('.');  
      formattedLogRecordSb.append(sourceMethodName);
      formattedLogRecordSb.append(": ");
    }
    formattedLogRecordSb.append(formatMessage(lr));
    formattedLogRecordSb.append(lineSeparator);
    
    // Get the throwable which was logged, if any.   
    if (lr.getThrown() != null) {
      // A failure while printing the stack trace is dropped, and the record is still returned.
      try {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        lr.getThrown().printStackTrace(pw);
        pw.close();
        formattedLogRecordSb.append(sw.toString());
      } catch (Exception ex) {}
    }
    String formattedResult = formattedLogRecordSb.toString();
    // Replace SEVERE markers with periods to prevent
    // misconstruing as SEVERE log entries.
    formattedResult = formattedResult.replace(START_SEVERE_CHAR, '.');
    formattedResult = formattedResult.replace(END_SEVERE_CHAR, '.');
    // Bracket SEVERE (disruptive) messages
    if (currentLevel.equals(Level.SEVERE)) {
      // Added after the replacement so the brackets survive.
      formattedResult = START_SEVERE_CHAR + formattedResult + END_SEVERE_CHAR;
    }
    return formattedResult;
  }

  /**
   * Resets the state of the formatter, so that the next
   * header is always output.
   */
  public synchronized void resetState() {
    // A built header always starts with dashes, so it never equals the empty string, and the next
    // record prints one.
    previousHeader = "";
  }

  /**
   * Set the ra name.
   * @param name
   */
  public void setRaName(String name) {
    // A null name is ignored and the previous name kept, initially "UNKNOWN" padded to 12.
    if (name != null) {
      raName = StringUtil.leftJustify(name, RA_NAME_WIDTH);
    }
  }
}
