/*
 * Integer constants naming the heuristic outcomes, with a printable label and a range check.
 */
package com.fenrenix.dtp.connector;

/**
 * Enumeration for heuristic values.
 */
public class HeuristicType {

    private HeuristicType() {}

    
    
    private static final int MIN_VALUE =  0;
              public static final int NONE  =  0;
              public static final int MIX   =  1;
              public static final int HAZARD=  2;
    /**
     * isValid tests MIN_VALUE to MAX_VALUE, so a new constant outside 0..2 needs these bounds
     * moved too.
     */
    private static final int MAX_VALUE = 2;

    
    
    public static String toString(int heuristicType) {
        switch (heuristicType) {
            case NONE   :   return "NONE ("   + heuristicType +")";
            case MIX    :   return "MIX ("    + heuristicType + ")";
            case HAZARD :   return "HAZARD (" + heuristicType + ")";
            // Out-of-range values still print with their number; 5 gives Unknown HeuristicType
            // (5).
            default     :   return "Unknown HeuristicType (" + heuristicType + ")";
        }
    }
    

    
    public static boolean isValid(int heuristicType) {
        return heuristicType >= MIN_VALUE && heuristicType <= MAX_VALUE;
    }   
}   // end of class HeuristicType
