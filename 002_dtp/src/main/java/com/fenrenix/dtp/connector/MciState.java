/*
 * Integer codes for four connection states, 0 to 3, with text labels and a range check.
 */
package com.fenrenix.dtp.connector;

/**
 * Enumeration for MCI state values.
 */
public class MciState {

    private MciState() {}

    
    
    private static final int MIN_VALUE =  0; 
              public static final int IDLE         =  0;      // not connected and not connecting
              public static final int CONNECTING   =  1;
              public static final int CONNECTED    =  2;
              public static final int RECONNECTING =  3; 
    /**
     * Bounds used by isValid; they must enclose every state constant, here 0 through 3.
     */
    private static final int MAX_VALUE =  3; 

    
    
    public static String toString(int mciState) {
        switch (mciState) {
            case IDLE         :   return "IDLE ("          + mciState +")";
            case CONNECTING   :   return "CONNECTING ("    + mciState + ")";
            case CONNECTED    :   return "CONNECTED ("     + mciState + ")";
            case RECONNECTING :   return "RECONNECTING (" + mciState + ")";
            // An unknown value still shows its number; 7 gives Unknown MciState (7).
            default           :   return "Unknown MciState (" + mciState + ")";
        }
    }
    

    
    public static boolean isValid(int mciState) {
        return mciState >= MIN_VALUE && mciState <= MAX_VALUE;
    }   
}   // end of class MciState
