package com.fenrenix.dtp.adminstudio;

import java.awt.Font;

/**
 * Every font is SansSerif, and each call builds a new Font. Labels are 12 plain, warnings and
 * exterior titles are 14 bold, the status bar is 10 plain, and interior titles are 12 bold.
 */
public class FontManager
{
    /**
     * This will return the Font used for pane labels.  These are ones listed within
     * the panes.
     */
    public static Font getPaneLabelFont()
    {
        Font paneLabel = new Font("SansSerif", Font.PLAIN, 12);
        return paneLabel;
    }

    /**
     * This will return the Font used for pane warning labels.  These are ones listed within
     * the panes, in bold.
     */
    public static Font getPaneWarningLabelFont()
    {
        // This matches the exterior border title font, but is kept separate so either can change
        // alone.
        Font paneLabel = new Font("SansSerif", Font.BOLD, 14);
        return paneLabel;
    }

    /**
     * This will return the Font used for status bar labels found at the bottom of the frames.
     */
    public static Font getStatusLabelFont()
    {
        Font paneLabel = new Font("SansSerif", Font.PLAIN, 10);
        return paneLabel;
    }

    /**
     * This will return the Font used for border titles found on the exterior
     * of the panes.
     */
    public static Font getPaneExteriorBorderTitleFont()
    {
        Font paneLabel = new Font("SansSerif", Font.BOLD, 14);
        return paneLabel;
    }

    /**
     * This will return the Font used for border titles found on the interior
     * of the panes.
     */
    public static Font getPaneInteriorBorderTitleFont()
    {
        Font paneLabel = new Font("SansSerif", Font.BOLD, 12);
        return paneLabel;
    }
}
