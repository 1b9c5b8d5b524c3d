package com.fenrenix.dtp.connector;

/**
 * Enumeration of possible socket channel states
 *
 */
public class SocketChannelState
{
	private static final int MIN_VALUE = 0;

	/** this SocketChannel is not around to own a state */
	public static final int NONE  = 0;

	/**
	 * This is an outbound socket channel. It is in the state
	 * that it was created in, but the given the association request, it
	 * has not been authenticated to the partner device.
	 */
	public static final int W_RCV_ASSOC_RSP = 1;

	/**
	 * This is an outbound socket channel. It is requested a
	 * security seed and it is waiting to reply.
	 */
	public static final int W_RCV_SECURITY_RSP = 2;

	/**
	 * This is an outbound socket channel. It is requested a
	 * security ok reply and it is waiting to reply.
	 */
	public static final int W_RCV_SECURITY_OK = 3;

	/**
	 * This SocketChannel is authenticated to the other node
	 * and has successfully gotten security from the other node.
	 */
	public static final int CONNECTED = 4;

	/**
	 * This inbound socket channel has sent the abort request. It
	 * will either be given a REQUEST_SOCKET_CHN to respond to the
	 * abort or handle the ABORT.
	 */
	public static final int W_SND_ABORT_REQ = 5;

	/**
	 * This inbound socket channel has been created. It must
	 * respond to the associate request.
	 */
	public static final int W_SND_ASSOC_RSP = 6;

	/**
	 * This inbound socket channel has sent the security
	 * seed (challenge) and it is waiting for the security
	 * response.
	 */
	public static final int W_SND_SECURITY_RSP = 7;

	/**
	 * This inbound socket channel sent security ok status and
	 * is "happy to go".
	 */
	public static final int W_SND_SECURITY_OK = 8;

	private static final int MAX_VALUE = 8;

	/**
	 * Cannot instantiate this class.
	 */
	private SocketChannelState()
	{
	}


	/**
	 * Convert the SocketChannelState to a String.
	 *
	 * @param socketChannelState the SocketChannelState
	 *
	 * @return  the String representation
	 */
	public static String toString(int socketChannelState)
	{
		switch (socketChannelState)
		{
		case NONE : return "NONE (" + socketChannelState + ")";
		case W_RCV_ASSOC_RSP : return "W_RCV_ASSOC_RSP (" + socketChannelState + ")";
		case W_RCV_SECURITY_RSP : return "W_RCV_SECURITY_RSP (" + socketChannelState + ")";
		case W_RCV_SECURITY_OK : return "W_RCV_SECURITY_OK (" + socketChannelState + ")";
		case CONNECTED : return "CONNECTED (" + socketChannelState + ")";
		case W_SND_ABORT_REQ : return "W_SND_ABORT_REQ (" + socketChannelState + ")";
		case W_SND_ASSOC_RSP : return "W_SND_ASSOC_RSP (" + socketChannelState + ")";
		case W_SND_SECURITY_RSP : return "W_SND_SECURITY_RSP (" + socketChannelState + ")";
		case W_SND_SECURITY_OK : return "W_SND_SECURITY_OK (" + socketChannelState + ")";
		default : return "Unknown SocketChannelState (" + socketChannelState + ")";
		}
	}

	/**
	 * Returns true if the input value is valid
	 *
	 * @param  socketChannelState the SocketChannelState
	 *
	 * @return  the validity
	 */
	public static boolean isValid(int socketChannelState)
	{
		return ((socketChannelState >= MIN_VALUE) && (socketChannelState <= MAX_VALUE));
	}

}
