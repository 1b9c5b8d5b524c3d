/*
 * Holds three status codes 0 to 2, with a toString giving labels such as "IN_RECOVERY (1)" or
 * "Unknown RchStatus (n)", and an isValid range test that accepts exactly 0, 1 and 2.
 */
package com.fenrenix.dtp.connector;

public class RchStatus
{
    
    public static final int NOT_ACTIVE      = 0;       
    public static final int IN_RECOVERY    = 1;      
    public static final int ACTIVE          = 2;      
    
    // Add to these when additional ones come along:
    
    private static final int MIN_VALUE = 0;
    private static final int MAX_VALUE = 2;
    
    private RchStatus()  {}    // Not an enum so no instances - just a collection of constants
    
    public static String toString(final int rchStatus) 
    {
        switch (rchStatus)
        {
            case NOT_ACTIVE:
                return "NOT_ACTIVE (" + rchStatus + ")";
            case IN_RECOVERY:
                return "IN_RECOVERY (" + rchStatus + ")";
            case ACTIVE:
                return "ACTIVE (" + rchStatus + ")";
            default:
                return "Unknown RchStatus (" + rchStatus + ")";
        }
    }
    
    public static boolean isValid(final int k) 
    {
        return (k >= MIN_VALUE && k <= MAX_VALUE);
    }
}
