package com.fenrenix.dtp.connector;

/********************************************************************************************
 * Class containing static values for the various xtypes defined in DTP
*/

public class Xtype
{
	public static final int XATMI_CALL = 21;
	public static final int XATMI_REPLY = 22;
	public static final int XATMI_FAILURE = 23;
	public static final int XATMI_CONNECT = 24;
	public static final int XATMI_DATA = 25;
	public static final int XATMI_DATA_GC = 26;
	public static final int XATMI_FAILURE_REPLY = 27;

	private static final int MIN_VALUE = XATMI_CALL;	// Lowest numeric value in this class
	private static final int MAX_VALUE = XATMI_FAILURE_REPLY;	// Greatest numeric value in this class

	/********************************************************************************************
	* Constructor (n/a)
	*/
	private Xtype()
	{
	}

	/********************************************************************************************
	* Returns the string equivalent of a xtype
	 * @param xtype int
	 * @return String
	 * Usage:  n/a
	*/
	public static String toString(int xtype)
	{
		switch (xtype)
		{
			case XATMI_CALL:
				return "XATMI_CALL (" + xtype + ")";
			case XATMI_REPLY:
				return "XATMI_REPLY (" + xtype + ")";
			case XATMI_FAILURE:
				return "XATMI_FAILURE (" + xtype + ")";
			case XATMI_CONNECT:
				return "XATMI_CONNECT (" + xtype + ")";
			case XATMI_DATA:
				return "XATMI_DATA (" + xtype + ")";
			case XATMI_DATA_GC:
				return "XATMI_DATA_GC (" + xtype + ")";
			case XATMI_FAILURE_REPLY:
				return "XATMI_FAILURE_REPLY (" + xtype + ")";
		}
		return "Unknown Xtype (" + xtype + ")";
	}

	/********************************************************************************************
	* Returns whether the given value is a valid xtype
	 * @param xtype int
	 * @return boolean
	 * Usage:  n/a
	*/
	public static boolean isValid(int xtype)
	{
		return ((xtype >= MIN_VALUE) && (xtype <= MAX_VALUE));
	}
}
