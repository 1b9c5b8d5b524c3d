/*
 * Names recovery outcome codes, prints them as name plus number, and tests whether a code is one
 * of the named values.
 */
package com.fenrenix.dtp.connector;

public class RecoverType
{
    
    public static final int COMMIT       = 0;
    public static final int READY        = 1;
    public static final int DONE         = 2;
    public static final int UNKNOWN      = 3;
    /**
     * The leading zero makes this an octal literal, which still equals 5, so 4 has no name.
     */
    public static final int RETRY_LATER  = 05;
    
    // Add to these when additional ones come along:
    
    private static final int MIN_VALUE = 0;
    private static final int MAX_VALUE = 2;
    
    private RecoverType()  {}    // Not an enum so no instances - just a collection of constants
    
    /**
     * Unlisted codes such as 4 print as "Unknown RecoverType (4)" instead of returning null.
     */
    public static String toString(final int recoverType) 
    {
        switch (recoverType)
        {
            case COMMIT:
                return "COMMIT (" + recoverType + ")";
            case READY:
                return "READY (" + recoverType + ")";
            case DONE:
                return "DONE (" + recoverType + ")";
            case UNKNOWN:
                return "UNKNOWN (" + recoverType + ")";
            case RETRY_LATER:  
                return "RETRY_LATER (" + recoverType + ")";
            default:
                return "Unknown RecoverType (" + recoverType + ")";
        }
    }
    
    /**
     * Null yields an empty string rather than an unboxing NullPointerException.
     */
    public static String toString(final Integer recoverType) 
    {
        if (recoverType == null)
            return "";
        else
            return toString(recoverType.intValue());
    }
    
    /**
     * Membership is decided by this switch, so exactly the five named codes 0, 1, 2, 3 and 5 pass,
     * and 4 does not.
     */
    public static boolean isValid(int k) 
    {
        switch (k)
        {
            case COMMIT:
                return true;
            case READY:
                return true;
            case DONE:
                return true;
            case UNKNOWN:
                return true;
            case RETRY_LATER:
                return true;
            default:
                return false;
        }
    }
}
