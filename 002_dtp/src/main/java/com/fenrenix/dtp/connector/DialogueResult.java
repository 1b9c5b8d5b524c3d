package com.fenrenix.dtp.connector;

/**
 *
 * <P>Description: A collection of dialogue result codes.
 *
 */
public class DialogueResult
{

/* ------------------------------------------------------------------------------------ */
/* disabled constructor */

    private DialogueResult() { }


/* ------------------------------------------------------------------------------------ */
/* static constants */

    private static final int MIN_VALUE = 1;
    public static final int ACCEPT = 1;
    public static final int REJECT = 2;
    /**
     * MIN_VALUE and MAX_VALUE must span every code, since isValid checks only this range.
     */
    private static final int MAX_VALUE = 2;


/* ------------------------------------------------------------------------------------ */
/* static method to emit a String translation of a dialogue result */

    public static String toString(int dialogueResult)
    {
        switch (dialogueResult)
        {
            case ACCEPT:
                // Both name and number are shown, e.g. "REJECT (2)".
                return "ACCEPT (" + dialogueResult + ")";
            case REJECT:
                return "REJECT (" + dialogueResult + ")";
            default:
                return "Unknown DialogueResult (" + dialogueResult + ")";
        }
    }

    public static boolean isValid(int dialogueResult)
    {
        // Only 1 and 2 are valid; 0 and negative values are rejected.
        if (dialogueResult < MIN_VALUE || dialogueResult > MAX_VALUE)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

} // end of class DialogueResult
