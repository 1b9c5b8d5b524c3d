/*
 * Checked exception holding message lines in errorMessage, whose first line is also the exception
 * message.
 */
package com.fenrenix.dtp.studio;

public class AlignmentException extends Exception
{
    public String[] errorMessage;

    public AlignmentException(String s)
    {
        super(s);
        errorMessage = new String[1];
        errorMessage[0] = s;
    }

    public AlignmentException(String[] s)
    {
        super(s[0]);
        errorMessage = s;
    }
}
