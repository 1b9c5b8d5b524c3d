package com.fenrenix.dtp.connector;

public class DtpRaBuildLevel {
  
  private static final String VERSION    = "15.0.0.3";
  private static final String BUILD_DATE = "12/04/2013";
  private static final String BUILD_TIME = "01:35PM";

  
  /**
   * Private so the class is never instantiated; it only offers static accessors.
   */
  private DtpRaBuildLevel() {
  }

  
  // retrieve the Version of this Driver
  public static String getVersion() {
    return VERSION;
  }

  // retrieve the build date
  public static String getBuildDate() {
    return BUILD_DATE;
  }

  // retrieve the build time
  public static String getBuildTime() {
    return BUILD_TIME;
  }

  // retrieve the version number from the driver version string
  public static int getMajorVersionNumber() {
    String [] tokens = StringUtil.parseTokensToStringArray(VERSION, ".");
    // -1 is the fallback when the first token is missing or not an integer, so callers must read
    // -1 as unknown.
    int ret = -1;
    try {
      ret = Integer.parseInt(tokens[0]);
    }
    catch(Exception ex) {};   // Ignored; -1 is returned.
    return ret;
  }

  // retrieve the release level from the driver version string
  public static int getMinorVersionNumber() {
    String [] tokens = StringUtil.parseTokensToStringArray(VERSION, ".");
    // As with the major number, any failure on the second token leaves -1.
    int ret = -1;
    try {
      ret = Integer.parseInt(tokens[1]);
    }
    catch(Exception ex) {};   // Ignored; -1 is returned.
    return ret;
  }

}  // End of class DtpRaBuildLevel
