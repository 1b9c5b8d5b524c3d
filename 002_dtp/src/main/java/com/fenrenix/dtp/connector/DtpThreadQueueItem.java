/*
 * Carries one request to a DtpThread through its queues: a function code selecting the action plus
 * an optional InetAddress, both final once queued.
 */
package com.fenrenix.dtp.connector;

import java.net.InetAddress;

/*****************************************************************************************/
/**
*   An item queued to a DtpThread, identified by a function code and optionally
*   carrying an InetAddress.
*
******************************************************************************************/
public class DtpThreadQueueItem
{

    /**
     * Queued by startTermination to the main queue, and also to the init queue before main starts.
     */
    public static final int TERMINATE_THREAD = 1;

    /**
     * Queued by continueThread; run stops waiting on the init queue when it dequeues this code.
     */
    public static final int CONTINUE_THREAD = 2;

    public static final int DNS_NAME_RESOLVED = 3;

    public final int functionCode;

    public final InetAddress inetAddress;


    public DtpThreadQueueItem(int functionCode, InetAddress inetAddress)
    {
        this.functionCode = functionCode;
        this.inetAddress = inetAddress;
    }

    public DtpThreadQueueItem(int functionCode)
    {
        this(functionCode, null);
    }


    public String functionCodeToString()
    {
        switch(functionCode)
        {
            // For example, code 2 gives "CONTINUE_THREAD (2)" and an unlisted 7 gives "Unknown
            // functionCode (7)".
            case TERMINATE_THREAD:
                return "TERMINATE_THREAD (" + functionCode + ")";
            case CONTINUE_THREAD:
                return "CONTINUE_THREAD (" + functionCode + ")";
            case DNS_NAME_RESOLVED:
                return "DNS_NAME_RESOLVED (" + functionCode + ")";
            default:
                return "Unknown functionCode (" + functionCode + ")";
        }
    }

    public String toString()
    {
        // Items from the one-argument constructor have no address, so it is left out.
        if (inetAddress == null)
        {
            return "functionCode = " + functionCodeToString();
        }
        return "functionCode = " + functionCodeToString() + " inetAddress = " + inetAddress;
    }

    /**
     * DtpThreadQueue dump prints this, one line per item.
     */
    public String toDumpString()
    {
        return functionCodeToString();
    }



}
