package com.fenrenix.dtp.connector;

/**
 * Enumeration of possible socket channel types
 *
 */
public class SocketChannelType
{
	private static final int MIN_VALUE = 0;

	/** This SocketChannel is not in use yet. */
	public static final int INVALID = 0;

	/**
	 * This SocketChannel was initiated in reaction to a
	 * RequestAddress callback.
	 */
	public static final int OUTBOUND = 1;

	/**
	 * This SocketChannel was owned by the socket
	 * that received this socket as it its primary.
	 */
	public static final int INBOUND = 2;

	private static final int MAX_VALUE = 2;

	/**
	 * Cannot instantiate this class.
	 */
	private SocketChannelType()
	{
	}


	/**
	 * Convert the SocketChannelType to a String.
	 *
	 * @param socketChannelType the SocketChannelType
	 *
	 * @return  the String representation
	 */
	public static String toString(int socketChannelType)
	{
		switch (socketChannelType)
		{
		case INVALID : return "INVALID (" + socketChannelType + ")";
		case OUTBOUND : return "OUTBOUND (" + socketChannelType + ")";
		case INBOUND : return "INBOUND (" + socketChannelType + ")";
		default : return "Unknown SocketChannelType (" + socketChannelType + ")";
		}
	}

	/**
	 * Returns true if the input value is valid
	 *
	 * @param  socketChannelType the SocketChannelType
	 *
	 * @return  the validity
	 */
	public static boolean isValid(int socketChannelType)
	{
		return ((socketChannelType >= MIN_VALUE) && (socketChannelType <= MAX_VALUE));
	}

}
