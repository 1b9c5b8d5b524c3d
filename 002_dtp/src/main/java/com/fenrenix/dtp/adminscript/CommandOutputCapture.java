package com.fenrenix.dtp.adminscript;

/**
 * A LinePrintable that keeps the output lines of a command; toString() gives them.
 * Debugging lines are not kept.
 */
public class CommandOutputCapture implements LinePrintable
{
    private final StringBuffer output = new StringBuffer();

    public void println(String line)
    {
        if (output.length() > 0)
        {
            output.append('\n');
        }
        output.append(line);
    }

    public void debugln(String line)
    {
    }

    public void outputCompleted()
    {
    }

    public String toString()
    {
        return output.toString();
    }
}
