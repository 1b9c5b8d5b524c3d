/*
 * Names platform codes 1 to 7 and renders them for logs; toString prints the name with its number,
 * such as "MCP (3)", or "Unknown PlatformType (n)" for anything unlisted, while isValid is a range
 * check on MIN_VALUE and MAX_VALUE.
 */
package com.fenrenix.dtp.connector;

public class PlatformType
{
    
    /**
     * Codes start at 1, so 0 falls outside the range and isValid(0) is false.
     */
    public static final int OPENTI          = 1;
    public static final int ELINK           = 2;
    public static final int MCP             = 3;
    public static final int MCP_HTPIC       = 4;
    public static final int OS2200          = 5;
    public static final int OS2200_HTPIC    = 6;
    public static final int JAVA_DTP_RA     = 7;
    
    // Add to these when additional ones come along:
    
    private static final int MIN_VALUE = 1;
    /**
     * Must equal the highest constant for isValid to accept a newly added platform.
     */
    private static final int MAX_VALUE = 7;
    
    private PlatformType()  {}    // Not an enum so no instances - just a collection of constants
    
    public static String toString(final int platformType) 
    {
        switch (platformType)
        {
            case OPENTI:
                return "OPENTI (" + platformType + ")";
            case ELINK:
                return "ELINK (" + platformType + ")";
            case MCP:
                return "MCP (" + platformType + ")";
            case MCP_HTPIC:
                return "MCP_HTPIC (" + platformType + ")";
            case OS2200:
                return "OS2200 (" + platformType + ")"; 
            case OS2200_HTPIC:
                return "OS2200_HTPIC (" + platformType + ")";
            case JAVA_DTP_RA:
                return "JAVA_DTP_RA (" + platformType + ")";
            default:
                return "Unknown PlatformType (" + platformType + ")";
        }
    }
    
    public static boolean isValid(final int k) 
    {
        return (k >= MIN_VALUE && k <= MAX_VALUE);
    }
}
