package com.fenrenix.dtp.connector;

import java.util.UUID;

import javax.resource.ResourceException;

// -------------------------------------------------------------------------------------
// -------------------------------------------------------------------------------------

public class ApTitle
	extends ObjectId
	{

	private static final String className						= "ApTitle";

	//
	// Maximum number of arcs the AP-Title may contain.
	//
	private static final int MAX_AP_TITLE_ARCS				= 9;

	private static final String UUID_AP_TITLE_PREFIX		= "2.25";
	private static final int NUM_UUID_AP_TITLE_PREFIX_ARCS	= 2;

	// 32 hex digits in a UUID.
	private static final int NUM_UUID_HEX_DIGITS			= 16 * 2;

	// Maximum number of UUID hex digits converted into one arc.
	//
	private static final int MAX_NUM_HEX_DIGITS_PER_ARC			= 7;
	/**
	 * 5 arcs of 7 hex digits cover 35 digits. That is enough for all 32, so the last arc gets only
	 * 4. With the 2 prefix arcs there are 7 arcs in all, within the 9-arc limit.
	 */
	private static final int NUM_UUID_AP_TITLE_ARCS_AFTER_PREFIX	= 5;

	// Number of DTP Uid Ap-title arcs.
	//
	private static final int NUM_UUID_AP_TITLE_ARCS				= NUM_UUID_AP_TITLE_PREFIX_ARCS +
			NUM_UUID_AP_TITLE_ARCS_AFTER_PREFIX;

	// -------------------------------------------------------------------------------------
	// ApTitle(apTitleString) - Constructs a new AP Title from a string of arc values.
	// For example,
	//
	// "2.1"
	//
	// Pre:  The specified AP Title string represents a valid AP Title.
	// Post: This AP Title is initialized.
	// -------------------------------------------------------------------------------------

	public ApTitle(
			final DtpResourceAdapter	ra,
			final String	apTitleString)
				throws ResourceException
		{
		super(ra, apTitleString, MAX_AP_TITLE_ARCS);
		}

	// -------------------------------------------------------------------------------------
	// ApTitle(theUuid) - Constructs a new AP Title from an instance of UUID.
	//
	// Pre:  theUuid represents a valid UUID.
	// Post: This AP Title is initialized.
	// -------------------------------------------------------------------------------------

	public ApTitle(
			final DtpResourceAdapter	ra,
			final UUID		theUuid)
				throws ResourceException
		{
		// The UUID is converted to a dotted string first, so it is validated like any other
		// AP-Title string.
		this(ra, uuidToApTitleString(ra, theUuid));
		}

	// -------------------------------------------------------------------------------------
	// uuidToApTitleString(uuid) - Builds an AP-Title string from the prefix "2.25"
	// followed by 5 arcs, each the decimal value of up to 7 consecutive hex digits
	// of the UUID (without '-'s).
	// -------------------------------------------------------------------------------------

	private static String uuidToApTitleString(
			final DtpResourceAdapter	ra,
			final UUID		aUuid)
				throws ResourceException
		{

		// Construct and validate UUID Hex String (without '-'s)
		//
		final String uuidString = aUuid.toString().replaceAll("-", "");
		// Guards the slicing below, which assumes exactly 32 hex digits.
		if (uuidString.length() != NUM_UUID_HEX_DIGITS)
			{
			String message = StringUtil.getMessage(
				"GEN_APT_BAD_UUID",
				uuidString);
			ResourceException
			exception = new ResourceException(message, "GEN_APT_BAD_UUID");
			// Logged only when a resource adapter was given. The exception is thrown either way.
			if(ra != null)
				{ra.logSevere(className, "ApTitle", "GEN_THROWING_EX", exception);}
			throw exception;
			}

		final StringBuilder sb = new StringBuilder(100);

		sb.append(UUID_AP_TITLE_PREFIX);

		try
			{
			// Convert UUID as hex into UUID AP Title as decimal
			//
			for (int i = 0; i < NUM_UUID_AP_TITLE_ARCS_AFTER_PREFIX; i++)
				{
				sb.append('.');

				final int startIndex	= i * MAX_NUM_HEX_DIGITS_PER_ARC;
				// The last arc is clamped: i = 4 gives start 28 and end min(35, 32) = 32.
				final int endIndex		= Math.min(startIndex + MAX_NUM_HEX_DIGITS_PER_ARC, NUM_UUID_HEX_DIGITS);
				final String nextHexNum			= uuidString.substring(startIndex, endIndex);
				// At most 7 hex digits means at most 268435455, so the value fits an int. For
				// example, "00000ff" becomes arc 255.
				final int nextArc				= Integer.parseInt(nextHexNum, 16);

				sb.append(nextArc);
				} // for
			}
		catch(final Exception ex)
			{
			// Any parse failure is reported as the same bad-UUID error as a wrong length.
			String message = StringUtil.getMessage(
				"GEN_APT_BAD_UUID",
				uuidString);
			ResourceException
			exception = new ResourceException(message, "GEN_APT_BAD_UUID");
			if(ra != null)
				{ra.logSevere(className, "ApTitle", "GEN_THROWING_EX", exception);}
			throw exception;
			}


		return(sb.toString());
		}

	}
