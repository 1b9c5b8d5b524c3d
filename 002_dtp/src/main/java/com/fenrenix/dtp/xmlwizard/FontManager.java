/*
 * Supplies the SansSerif fonts used for wizard labels and border titles: plain 12 for pane labels,
 * plain 10 for status text, and bold 14 and bold 12 for outer and inner border titles.
 */
package com.fenrenix.dtp.xmlwizard;

import java.awt.Font;

public class FontManager
{
    public static Font getPaneLabelFont()
    {
        // A new Font is built on every call; nothing is cached.
        Font paneLabel = new Font("SansSerif",Font.PLAIN,12);
	    return paneLabel;
    }

    public static Font getStatusLabelFont()
    {
	    Font paneLabel = new Font("SansSerif",Font.PLAIN,10);
	    return paneLabel;
    }

    public static Font getPaneExteriorBorderTitleFont()
    {
        Font paneLabel = new Font("SansSerif",Font.BOLD,14);
	    return paneLabel;
    }

    public static Font getPaneInteriorBorderTitleFont()
    {
        Font paneLabel = new Font("SansSerif",Font.BOLD,12);
	    return paneLabel;
    }
}
