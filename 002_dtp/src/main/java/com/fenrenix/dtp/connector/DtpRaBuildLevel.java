package com.fenrenix.dtp.connector;

/**
 *  The DtpRaBuildLevel class is a helper class for reporting the build level of the DTP 
 *  Resource Adapter
 */

public class DtpRaBuildLevel
{
	private static final String VERSION = "15.0.0.7";

	private static final String BUILD_DATE = "02/01/2016";

	private static final String BUILD_TIME = "03:10PM";

	// prevent instantiation
	private DtpRaBuildLevel() {}

	/**
	 * Return the DTP Resource Adapter version level
	 * @return  the DTP Resource Adapter version level
	 */
	public static String getVersion()
	{
		return VERSION;
	}
    
	/**
	 * Return the DTP Resource Adapter build date
	 * @return  the date the DTP Resource Adapter was built
	 */
	public static String getBuildDate()
	{
		return BUILD_DATE;
	}

	/**
	 * Return the DTP Resource Adapter build time
	 * @return  the time the DTP Resource Adapter was built
	 */
	public static String getBuildTime()
	{
		return BUILD_TIME;
	}

	/**
	 * Return the DTP Resource Adapter major version number
	 * @return  the major version number
	 */
	public static int getMajorVersionNumber()
	{
	    // parse VERSION to determine our major version number
	    String[] tokens = StringUtil.parseTokensToStringArray(VERSION, ".");
	    int versionNumber = -1;
	    // The catch covers a missing token as well as a non-numeric one, and either way -1 is
	    // returned.
	    try { versionNumber = Integer.parseInt(tokens[0]); }
	    catch (Exception e) {} // ignore and return dummy result
		return versionNumber;
	}

	/**
	 * Return the DTP Resource Adapter minor version number
	 * @return  the minor version number
	 */
	public static int getMinorVersionNumber()
	{
        // parse VERSION to determine our minor version number
        String[] tokens = StringUtil.parseTokensToStringArray(VERSION, ".");
        int versionNumber = -1;
        // Same -1 fallback when there is no second token.
        try { versionNumber = Integer.parseInt(tokens[1]); }
        catch (Exception e) {} // ignore and return dummy result
        return versionNumber;
    }
}
