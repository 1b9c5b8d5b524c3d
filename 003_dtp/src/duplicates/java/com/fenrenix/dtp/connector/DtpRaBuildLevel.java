package com.fenrenix.dtp.connector;

/**
 * Purpose:		Contains methods that are useful to the
 *				manufacturing process or the end user.
 *				Determines what version of the Communications
 *				Connector this is.
 */
public class DtpRaBuildLevel {

	/**
	 * The major and minor numbers are parsed from this string, so it must keep its dotted numeric
	 * form.
	 */
	private static final String VERSION = "15.0.0.5";
	private static final String BUILD_DATE = "07/29/2014";
	private static final String BUILD_TIME = "08:28AM";

	//This class contains only static methods.
	private DtpRaBuildLevel() {}

	/**
	 * Gets the build level of the Resource Adapter.
	 *
	 * @return String
	 */
	public static String getVersion() {
		return VERSION;
	}

	/**
	 * Gets the build date.
	 *
	 * @return String
	 */
	public static String getBuildDate() {
		return BUILD_DATE;
	}

	/**
	 * Gets the build time.
	 *
	 * @return String
	 */
	public static String getBuildTime() {
		return BUILD_TIME;
	}

	/**
	 * Gets the major version number of the Resource Adapter.
	 *
	 * @return int The major version number or -1 if it could not be determined.
	 */
	public static int getMajorVersionNumber() {
		//Parse out the individual tokens
		String[] tokens = StringUtil.parseTokensToStringArray(VERSION,".");
		int version = -1;
		try {
			version = Integer.parseInt(tokens[0]);
		} catch (Exception e) {
			//ignore any exception and return a version of -1
		}
		return version;
	}

	/**
	 * Gets the minor version number of the Resource Adapter.  In the case
	 * where the minor version number does not exist, a -1 is returned.
	 *
	 * @return int The minor version number or -1 if it could not be determined.
	 */
	public static int getMinorVersionNumber() {
		//Parse out the individual tokens
		String[] tokens = StringUtil.parseTokensToStringArray(VERSION,".");
		int version = -1;
		try {
			version = Integer.parseInt(tokens[1]);
		} catch (Exception e) {
			//ignore any exception and return a version of -1
		}
		return version;
	}

}
