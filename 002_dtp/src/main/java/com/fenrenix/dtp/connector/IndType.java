/*
 * Integer codes for the indication kinds, numbered 1 to 8, with a label lookup and a range check.
 */
package com.fenrenix.dtp.connector;

/**
 * Enumeration for INDs.
 */
public class IndType {

    private IndType() {}

    
    
    /**
     * The range starts at 1, so 0 is not a valid indication code.
     */
    private static final int MIN_VALUE            = 1;
              public static final int U_ABORT_IND         = 1;
              public static final int P_ABORT_IND         = 2;
              public static final int PREPARE_IND         = 3;
              public static final int READY_IND           = 4;
              public static final int COMMIT_IND          = 5;
              public static final int COMMIT_COMPLETE_IND = 6;
              public static final int ROLLBACK_IND        = 7;
              public static final int ROLLBACK_COMPLETE_IND = 8;
    /**
     * isValid relies on the codes being contiguous, so adding a code beyond 8 means raising this
     * bound.
     */
    private static final int MAX_VALUE            = 8;

    
    
    public static String toString(int indType) {
        switch (indType) {
            case U_ABORT_IND :   return "U_ABORT_IND ("   + indType +")";
            case P_ABORT_IND :   return "P_ABORT_IND ("   + indType + ")";
            case PREPARE_IND :   return "PREPARE_IND ("   + indType + ")";
            case READY_IND   :   return "READY_IND ("     + indType + ")";
            case COMMIT_IND  :   return "COMMIT_IND ("    + indType +")";
            case COMMIT_COMPLETE_IND : return "COMMIT_COMPLETE_IND (" + indType + ")";
            case ROLLBACK_IND : return "ROLLBACK_IND ("  + indType + ")";
            case ROLLBACK_COMPLETE_IND : return "ROLLBACK_COMPLETE_IND (" + indType + ")";
            // Values outside the table keep their number in the text; 9 yields Unknown IndType
            // (9).
            default          :   return "Unknown IndType ("    + indType + ")";
        }
    }
    

    
    public static boolean isValid(int indType) {
        // Checks the range only: 0 and 9 return false, 4 returns true.
        return indType >= MIN_VALUE && indType <= MAX_VALUE;
    }   
}   // end of class IndType
