/*
 * Names integer codes for PDU kinds and turns a code into a readable label for logs. toString(int)
 * maps each constant to its name followed by the number in parentheses, the Integer overload puts
 * a null check in front of it, and isValid tests a code against the MIN_VALUE to MAX_VALUE range.
 * The class holds no state.
 */
package com.fenrenix.dtp.connector;

public class PduType
{
    /**
     * These values are the case labels in toString, so each must stay a distinct compile-time
     * constant; two constants sharing a value would stop that switch from compiling.
     */
    public static final int p_m_null                          =  0;
    public static final int p_tpcall_notran_ri                =  1;
    public static final int p_tpcall_noreply_ri               =  2;
    public static final int p_tpconnect_notran_sendonly_ri    =  3;
    public static final int p_tpcall_tran_ri                  =  4;
    public static final int p_tpconnect_tran_sendonly_ri      =  5;
    public static final int p_tpcall_prepare_ri               =  6;
    public static final int p_bdrc_tpreturn_notran            =  7;
    public static final int p_bdrc_tpsend_rcvonly             =  8;
    public static final int p_bdrc_tpsend_sendonly            =  9;
    public static final int p_bd_rc                           = 10;
    public static final int p_bdc_rc                          = 11;
    public static final int p_bdc_rc_tpsend_sendonly_ri       = 12;
    public static final int p_bdc_rc_tpsend_rcvonly_ri        = 13;
    public static final int p_bdc_rc_tpsend_ready_ri          = 14;
    public static final int p_tpsend_rcvonly                  = 15;
    public static final int p_tpreturn_notran                 = 16;
    public static final int p_tpreturn_ready                  = 17;
    public static final int p_tpsend_sendonly                 = 18;
    public static final int p_bdrc_rollback_ri                = 19;
    public static final int p_bdrc_rollback_rc                = 20;
    public static final int p_bdrc_abort_ri                   = 21;
    public static final int p_bdri_channel                    = 23;
    public static final int p_prepare_ri                      = 24;
    public static final int p_ready_ri                        = 25;
    public static final int p_commit_ri                       = 26;
    public static final int p_commit_rc                       = 27;
    public static final int p_rollback_ri                     = 28;
    public static final int p_rollback_rc                     = 29;
    public static final int p_recover_ri                      = 30;
    public static final int p_recover_rc                      = 31;
    public static final int p_bdrc_channel                    = 32;
    public static final int p_pabort_ri                       = 33;
    public static final int p_aabort_ri                       = 34;
    public static final int p_uabort_ri                       = 35;
    
    /**
     * A constant added after these needs its own case in toString, or it prints as unknown, and
     * MAX_VALUE must be raised to cover it.
     */
    public static final int p_tp_abort_rollback_ri            = 36;
    public static final int p_tp_abort_rollback_rc            = 37;
    public static final int p_tp_heurpt_commit_rc             = 38;
    public static final int p_tp_heurpt_rollback_rc           = 39;
    public static final int p_tp_heurpt_recover_rc            = 40;
    public static final int p_tp_abort_heurpt_rollback_ri     = 41;
    public static final int p_tp_abort_heurpt_rollback_rc     = 42;
   
    // Add to these when additional ones come along:
    
    private static final int MIN_VALUE = 0;
    /**
     * Must equal the highest constant; isValid rejects any code above it even when toString knows
     * its name.
     */
    private static final int MAX_VALUE = 42;
    
    private PduType()  {}    // Not an enum so no instances - just a collection of constants
    
    
    /**
     * For example 26 gives "p_commit_ri (26)" and an unlisted 99 gives "Unknown PduType (99)", so
     * the result is never null.
     */
    public static String toString(final int pdu) 
    {
        switch (pdu)
        {
            // Each label repeats the constant's name as a literal, so renaming a constant means
            // editing its string as well or logs keep the old name.
            case p_m_null:
                return "p_m_null (" + pdu + ")";
            case p_tpcall_notran_ri:
                return "p_tpcall_notran_ri (" + pdu + ")";
            case p_tpcall_noreply_ri:
                return "p_tpcall_noreply_ri (" + pdu + ")";
            case p_tpconnect_notran_sendonly_ri:
                return "p_tpconnect_notran_sendonly_ri (" + pdu + ")";
            case p_tpcall_tran_ri:
                return "p_tpcall_tran_ri (" + pdu + ")";
            case p_tpconnect_tran_sendonly_ri:
                return "p_tpconnect_tran_sendonly_ri (" + pdu + ")";
            case p_tpcall_prepare_ri:
                return "p_tpcall_prepare_ri (" + pdu + ")";
            case p_bdrc_tpreturn_notran:
                return "p_bdrc_tpreturn_notran (" + pdu + ")";
            case p_bdrc_tpsend_rcvonly:
                return "p_bdrc_tpsend_rcvonly (" + pdu + ")";
            case p_bdrc_tpsend_sendonly:
                return "p_bdrc_tpsend_sendonly (" + pdu + ")";
            case p_bd_rc:
                return "p_bd_rc (" + pdu + ")";
            case p_bdc_rc:
                return "p_bdc_rc (" + pdu + ")";
            case p_bdc_rc_tpsend_sendonly_ri:
                return "p_bdc_rc_tpsend_sendonly_ri (" + pdu + ")";
            case p_bdc_rc_tpsend_rcvonly_ri:
                return "p_bdc_rc_tpsend_rcvonly_ri (" + pdu + ")";
            case p_bdc_rc_tpsend_ready_ri:
                return "p_bdc_rc_tpsend_ready_ri (" + pdu + ")";
            case p_tpsend_rcvonly:
                return "p_tpsend_rcvonly (" + pdu + ")"; 
            case p_tpreturn_notran:
                return "p_tpreturn_notran (" + pdu + ")";
            case p_tpreturn_ready:
                return "p_tpreturn_ready (" + pdu + ")";
            case p_tpsend_sendonly:
                return "p_tpsend_sendonly (" + pdu + ")";
            case p_bdrc_rollback_ri:
                return "p_bdrc_rollback_ri (" + pdu + ")";
            case p_bdrc_rollback_rc:
                return "p_bdrc_rollback_rc (" + pdu + ")";
            case p_bdrc_abort_ri:
                return "p_bdrc_abort_ri (" + pdu + ")";
            case p_bdri_channel:
                return "p_bdri_channel (" + pdu + ")";
            case p_prepare_ri:
                return "p_prepare_ri (" + pdu + ")"; 
            case p_ready_ri:
                return "p_ready_ri (" + pdu + ")"; 
            case p_commit_ri:
                return "p_commit_ri (" + pdu + ")"; 
            case p_commit_rc:
                return "p_commit_rc (" + pdu + ")"; 
            case p_rollback_ri:
                return "p_rollback_ri (" + pdu + ")"; 
            case p_rollback_rc:
                return "p_rollback_rc (" + pdu + ")"; 
            case p_recover_ri:
                return "p_recover_ri (" + pdu + ")"; 
            case p_recover_rc:
                return "p_recover_rc (" + pdu + ")"; 
            case p_bdrc_channel:
                return "p_bdrc_channel (" + pdu + ")";     
            case p_pabort_ri: 
                return "p_pabort_ri (" + pdu + ")"; 
            case p_aabort_ri: 
                return "p_aabort_ri (" + pdu + ")"; 
            case p_uabort_ri: 
                return "p_uabort_ri (" + pdu + ")"; 
            case p_tp_abort_rollback_ri: 
                return "p_tp_abort_rollback_ri (" + pdu + ")"; 
            case p_tp_abort_rollback_rc: 
                return "p_tp_abort_rollback_rc (" + pdu + ")"; 
            case p_tp_heurpt_commit_rc: 
                return "p_tp_heurpt_commit_rc (" + pdu + ")"; 
             case p_tp_heurpt_rollback_rc: 
                return "p_tp_heurpt_rollback_rc (" + pdu + ")"; 
            case p_tp_heurpt_recover_rc: 
                return "p_tp_heurpt_recover_rc (" + pdu + ")"; 
            case p_tp_abort_heurpt_rollback_ri: 
                return "p_tp_abort_heurpt_rollback_ri (" + pdu + ")"; 
            case p_tp_abort_heurpt_rollback_rc: 
                return "p_tp_abort_heurpt_rollback_rc (" + pdu + ")"; 
             default:
                return "Unknown PduType (" + pdu + ")";
        }
    }
    
    /**
     * A null Integer returns an empty string instead of being unboxed, which would throw
     * NullPointerException.
     */
    public static String toString(final Integer pdu) 
    {
        if (pdu == null)
            return "";
        else
            return toString(pdu.intValue());
    }
    
    /**
     * A pure range test that does not consult the cases in toString, so it passes any code in the
     * range whether or not a constant has that value.
     */
    public static boolean isValid(int k) 
    {
        return (k >= MIN_VALUE && k <= MAX_VALUE);
    }
}
