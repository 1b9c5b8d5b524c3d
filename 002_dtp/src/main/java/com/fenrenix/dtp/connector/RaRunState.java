/*
 * Defines the four run states 0 to 3, a toString that prints, for example, "RUNNING (2)" and falls
 * back to "Unknown RaRunState (n)", and an isValid range check over the same bounds.
 */
package com.fenrenix.dtp.connector;

public class RaRunState
{
    
    public static final int TERMINATED      = 0;
    public static final int INITIALIZING    = 1;
    public static final int RUNNING         = 2;
    public static final int TERMINATING     = 3;
      
    // Add to these when additional ones come along:
    
    private static final int MIN_VALUE = 0;
    /**
     * Must be raised whenever a state is added after TERMINATING, or isValid rejects it.
     */
    private static final int MAX_VALUE = 3;

    private RaRunState()  {}    // Not an enum so no instances - just a collection of constants
    
    public static String toString(final int runState) 
    {
        switch (runState)
        {
            case TERMINATED:
                return "TERMINATED (" + runState + ")";
            case INITIALIZING:
                return "INITIALIZING (" + runState + ")";
            case RUNNING:
                return "RUNNING (" + runState + ")";
            case TERMINATING:
                return "TERMINATING (" + runState + ")";
            default:
                return "Unknown RaRunState (" + runState + ")";
        }
    }
    
    public static boolean isValid(final int k) 
    {
        return (k >= MIN_VALUE && k <= MAX_VALUE);
    }
}
