package com.fenrenix.dtp.connector;

/**
 * Enumeration of the possible security states with which a conversation can be marked.
 * The security state communicates whether security is in use or not for the
 * conversation, and if it is, in what direction.
 *
 */
public class SecurityState
{
	private static final int MIN_VALUE = 0;

	/** Security is not being used on the conversation */
	public static final int NONE  = 0;

	/** Security is being used on the receiving node's conversation */
	public static final int WSECURE_RC = 1;

	/** Security is being used on the receiving node's conversation */
	public static final int WSECURE_ACK = 2;

	/** Security is being used on the send node's conversation */
	public static final int SECURE = 3;

	private static final int MAX_VALUE = 3;

	/**
	 * Cannot instantiate this class.
	 */
	private SecurityState()
	{
	}


	/**
	 * Convert the SecurityState to a String.
	 *
	 * @param securityState the SecurityState
	 *
	 * @return  the String representation
	 */
	public static String toString(int securityState)
	{
		switch (securityState)
		{
		case NONE : return "NONE (" + securityState + ")";
		case WSECURE_RC : return "WSECURE_RC (" + securityState + ")";
		case WSECURE_ACK : return "WSECURE_ACK (" + securityState + ")";
		case SECURE : return "SECURE (" + securityState + ")";
		default : return "Unknown SecurityState (" + securityState + ")";
		}
	}

	/**
	 * Returns true if the input value is valid
	 *
	 * @param  securityState the SecurityState
	 *
	 * @return  the validity
	 */
	public static boolean isValid(int securityState)
	{
		return ((securityState >= MIN_VALUE) && (securityState <= MAX_VALUE));
	}

}
