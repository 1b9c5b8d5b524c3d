package com.fenrenix.dtp.connector;

// -------------------------------------------------------------------------------------
// -------------------------------------------------------------------------------------

public class AbortReason
	{

	//
	// Minimum and maximum valid abort reason values.
	//
	private static final int MIN_VALUE					= 1;
	/**
	 * The codes must stay contiguous from MIN_VALUE to MAX_VALUE, because isValid checks only the
	 * range. A new code needs MAX_VALUE and toString updated.
	 */
	public static final int INVALID_PROT_VAR			= 1;
	public static final int MULTIPLEXING_ERR			= 2;
	public static final int CONFIG_ERR					= 3;
	public static final int SECURITY_ERR				= 4;
	public static final int ENCRYPTION_ERR				= 5;
	public static final int RECOVERY_NOT_COMP_ERR		= 6;
	public static final int RDOM_OFFLINE_ERR			= 7;
	public static final int INVALID_PLATFORM_TYPE		= 8;
	public static final int OTHER_ERR					= 9;
	private static final int MAX_VALUE					= 9;

	// -------------------------------------------------------------------------------------
	// Hidden constructor to prevent object creation.
	// -------------------------------------------------------------------------------------

	private AbortReason()
		{
		}

	// -------------------------------------------------------------------------------------
	// toString() - Returns a string value of the specified Abort Reason.
	//
	// Pre:  True
	// Post: The function value is a string value of the specified Abort Reason.
	// -------------------------------------------------------------------------------------

	public static String toString(final int abortReason)
		{
		String returnValue;

		// Known codes come out as "NAME (n)", such as "CONFIG_ERR (3)".
		switch (abortReason)
			{
		case INVALID_PROT_VAR:
			returnValue = "INVALID_PROT_VAR (" + abortReason + ")";
			break;

		case MULTIPLEXING_ERR:
			returnValue = "MULTIPLEXING_ERR (" + abortReason + ")";
			break;
		case CONFIG_ERR:
			returnValue = "CONFIG_ERR (" + abortReason + ")";
			break;

		case SECURITY_ERR:
			returnValue = "SECURITY_ERR (" + abortReason + ")";
			break;

		case ENCRYPTION_ERR:
			returnValue = "ENCRYPTION_ERR (" + abortReason + ")";
			break;

		case RECOVERY_NOT_COMP_ERR:
			returnValue = "RECOVERY_NOT_COMP_ERR (" + abortReason + ")";
			break;

		case RDOM_OFFLINE_ERR:
			returnValue = "RDOM_OFFLINE_ERR (" + abortReason + ")";
			break;

		case INVALID_PLATFORM_TYPE:
			returnValue = "INVALID_PLATFORM_TYPE (" + abortReason + ")";
			break;

		case OTHER_ERR:
			returnValue = "OTHER_ERR (" + abortReason + ")";
			break;

		// Out-of-range values, including 0 and negatives, are labelled rather than rejected.
		default:
			returnValue = "Unknown AbortReason (" + abortReason + ")";
			break;
			} // end switch

		return(returnValue);
		}	// end toString()

	// -------------------------------------------------------------------------------------
	// isValid() - Determines if the specified abort reason is valid.
	//
	// Pre:  True
	// Post: The function value is True if the specified abort reason is
	// valid; else, False.
	// -------------------------------------------------------------------------------------

	public static boolean isValid(final int abortReason)
		{
		return(abortReason >= MIN_VALUE &&
				abortReason <= MAX_VALUE);
		}

	}
