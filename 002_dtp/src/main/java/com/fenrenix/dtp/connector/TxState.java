package com.fenrenix.dtp.connector;

/**
 * Enumeration of possible transaction states that are represented on the DTP conversation.
 *
 */
public class TxState
{
	private static final int MIN_VALUE = 0;

	/** This state implies that a transaction is not involved. */
	public static final int FINITO = 0;

	/**
	 * This state is valid while in a local transaction state,
	 * including both "local" and "global / dtp" transactions.
	 */
	public static final int TX_ACTIVE = 3;

	/**
	 * This state is valid when the client is in Tx_active but it has
	 * sent a tpPrepare to ask the backend of the global Tx if it is willing
	 * to peform that Tx.
	 */
	public static final int TX_PREPARING = 5;

	/**
	 * This state is valid when the client has been sent a tpPrepareOK.
	 */
	public static final int TX_PREPARED = 6;

	/**
	 * In this state, the client has sent a tpCommit.
	 */
	public static final int TX_COMMITING = 7;

	/**
	 * In this state, the client has sent a tpAbort.
	 */
	public static final int TX_ABORTING = 8;

	/**
	 * If the DTP partner gets rebooted, you can go into recovery mode.
	 * You either get markCompleted or markAborted back.
	 */
	public static final int TX_RECOVERING = 10;

	/**
	 * State when data has been sent, there is no gather of completion
	 * by the DDSAPP/IDA loop.
	 */
	public static final int TX_COMMIT_WDONE = 11;

	/**
	 * State associated with the waiting for the ABORTDONE
	 */
	public static final int TX_ABORT_WDONE = 12;

	private static final int MAX_VALUE = 12;

	/**
	 * Cannot instantiate this class.
	 */
	private TxState()
	{
	}


	/**
	 * Convert the TxState to a String.
	 *
	 * @param txState the TxState
	 *
	 * @return  the String representation
	 */
	public static String toString(int txState)
	{
		switch (txState)
		{
		case FINITO : return "FINITO (" + txState + ")";
		case TX_ACTIVE : return "TX_ACTIVE (" + txState + ")";
		case TX_PREPARING : return "TX_PREPARING (" + txState + ")";
		case TX_PREPARED : return "TX_PREPARED (" + txState + ")";
		case TX_COMMITING : return "TX_COMMITING (" + txState + ")";
		case TX_ABORTING : return "TX_ABORTING (" + txState + ")";
		case TX_RECOVERING : return "TX_RECOVERING (" + txState + ")";
		case TX_COMMIT_WDONE : return "TX_COMMIT_WDONE (" + txState + ")";
		case TX_ABORT_WDONE : return "TX_ABORT_WDONE (" + txState + ")";
		default : return "Unknown TxState (" + txState + ")";
		}
	}

	/**
	 * Returns true if the value given is valid
	 *
	 * @param  txState the TxState
	 *
	 * @return  validity of the value
	 */
	public static boolean isValid(int txState)
	{
		switch (txState)
		{
		case FINITO :
		case TX_ACTIVE :
		case TX_PREPARING :
		case TX_PREPARED :
		case TX_COMMITING :
		case TX_ABORTING :
		case TX_RECOVERING :
		case TX_COMMIT_WDONE :
		case TX_ABORT_WDONE : return ((txState >= MIN_VALUE) && (txState <= MAX_VALUE));
		default : return false;
		}
	}

}
