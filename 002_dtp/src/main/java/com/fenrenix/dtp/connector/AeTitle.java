package com.fenrenix.dtp.connector;

import java.nio.ByteBuffer;

import javax.resource.ResourceException;

// -------------------------------------------------------------------------------------
// -------------------------------------------------------------------------------------

public class AeTitle
	extends ObjectId
	{

	private static final String className			= "AeTitle";

	//
	// Maximum number of arcs the AE-Title may contain.
	//
	private static final int MAX_AE_TITLE_ARCS	= 10;

	//
	// Maximum encoded AE-Title size.
	//
	public static final int MAX_ENCODED_SIZE	= 48;

	// -------------------------------------------------------------------------------------
	// AeTitle(aeTitleString) - Constructs a new AE-Title from a string
	// of arc values. For example,
	//
	// "2.1.8"
	//
	// Pre:  The specified AE-Title string represents a valid AE-Title.
	// Post: This AE-Title is initialized.
	// -------------------------------------------------------------------------------------

	public AeTitle(
			final DtpResourceAdapter	ra,
			final String	aeTitleString)
				throws ResourceException
		{

		// Every constructor passes the limit of 10 arcs to ObjectId.
		super(ra, aeTitleString, MAX_AE_TITLE_ARCS);
		}

	// -------------------------------------------------------------------------------------
	// AeTitle(aeTitleEncoded) - Constructs a new AE Title from a BER encoded AE
	// Title.
	//
	// Pre:  aeTitleEncoded contains a BER encoded byte array containing a valid AE Title.
	// Post: This AE Title is initialized.
	// -------------------------------------------------------------------------------------

	public AeTitle(
			final DtpResourceAdapter	ra,
			final byte[]	aeTitleEncoded)
				throws ResourceException
		{

		super(ra, aeTitleEncoded, MAX_AE_TITLE_ARCS);
		}

	// -------------------------------------------------------------------------------------
	// AeTitle(aeTitleEncodedBuf) - Constructs a new AE Title from a BER
	// encoded AE Title.
	//
	// Pre:  aeTitleEncodedBuf is a BER encoded ByteBuffer containing a valid AE Title.
	// Post: This AE Title is initialized.
	// -------------------------------------------------------------------------------------

	public AeTitle(
			final DtpResourceAdapter	ra,
			final ByteBuffer	aeTitleEncodedBuf)
				throws ResourceException
		{

		super(ra, aeTitleEncodedBuf, MAX_AE_TITLE_ARCS);
		}

	// -------------------------------------------------------------------------------------
	// AeTitle(apTitle, aeQualifier) - Constructs a new AE-Title from an
	// AP-Title and an AE qualifier.
	//
	// Pre:  apTitle is a valid AP-Title.
	// Post: This AE-Title is initialized.
	// -------------------------------------------------------------------------------------

	public AeTitle(
			final DtpResourceAdapter	ra,
			final ApTitle	apTitle,
			final int		aeQualifier)
				throws ResourceException
		{

		// Relies on apTitle's string form being dotted arcs. "2.1" with qualifier 8 gives "2.1.8".
		// An AP-Title of at most 9 arcs plus the qualifier fits the 10-arc limit.
		super(ra, apTitle + "." + aeQualifier, MAX_AE_TITLE_ARCS);
		}

	}
