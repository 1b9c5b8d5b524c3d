/*
 * Two integer states, OK and PENDING, with a label lookup and a check that a value lies in 0..1.
 */
package com.fenrenix.dtp.connector;

/**
 * Enumeration for KeepAliveState values.
 */
public class KeepAliveState {

    private KeepAliveState() {}

    
    
    private static final int MIN_VALUE        =  0;
              public static final int OK          =  0;
              public static final int PENDING     =  1;
    private static final int MAX_VALUE        =  1;

    
    
    public static String toString(int keepAliveState) {
        switch (keepAliveState) {
            case OK       :   return "OK ("      + keepAliveState +")";
            case PENDING  :   return "PENDING (" + keepAliveState + ")";
            default       :   return "Unknown KeepAliveState (" + keepAliveState + ")";
        }
    }
    

    
    public static boolean isValid(int keepAliveState) {
        // Any value other than 0 or 1 is rejected, matching the default branch of toString.
        return keepAliveState >= MIN_VALUE && keepAliveState <= MAX_VALUE;
    }   
}   // end of class KeepAliveState
