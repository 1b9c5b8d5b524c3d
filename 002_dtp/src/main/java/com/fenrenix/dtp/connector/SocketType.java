package com.fenrenix.dtp.connector;

/**
 * Enumeration of possible socket types
 *
 */
public class SocketType
{
	private static final int MIN_VALUE = 0;

	/** this socket is not around to own a conversation */
	public static final int INVALID  = 0;

	/** This socket is an outbound socket, it is the Client for
	  * this conversation
	  */
	public static final int OUTBOUND = 1;

	/** This socket is an inbound socket, it is the Server for
	  * this conversation that was created by a client and sent to
	  * this thread to be handled.
	  */
	public static final int INBOUND  = 2;

	private static final int MAX_VALUE = 2;

	/**
	 * Cannot instantiate this class.
	 */
	private SocketType()
	{
	}


	/**
	 * Convert the socket type to a String.
	 *
	 * @param socketType the socket type
	 *
	 * @return  the String representation
	 */
	public static String toString(int socketType)
	{
		switch (socketType)
		{
		case INVALID : return "INVALID (" + socketType + ")";
		case OUTBOUND : return "OUTBOUND (" + socketType + ")";
		case INBOUND : return "INBOUND (" + socketType + ")";
		default : return "Unknown SocketType (" + socketType + ")";
		}
	}

	/**
	 * Returns true if the input value is valid
	 *
	 * @param  socketType the socket type
	 *
	 * @return  the validity
	 */
	public static boolean isValid(int socketType)
	{
		return ((socketType >= MIN_VALUE) && (socketType <= MAX_VALUE));
	}

}
