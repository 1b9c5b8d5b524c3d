package com.fenrenix.dtp.adminscript;

/**
 * Receives the output of a command run by ScriptUtil.executeCommand, line by line.
 */
public interface LinePrintable
{
    /** Prints a line of the command's output. */
    public void println(String line);

    /** Prints a line of debugging information about the command. */
    public void debugln(String line);

    /** Tells that the command has completed. */
    public void outputCompleted();
}
