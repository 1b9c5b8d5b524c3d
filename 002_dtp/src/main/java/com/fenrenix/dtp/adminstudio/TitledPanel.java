/*
 * A panel that, when given a non-null label, draws a lowered etched border titled with that label
 * and keeps the title colour in step with the panel's enabled state. The constructor builds the
 * border once and keeps it in a field. Each later setEnabled call recolours that same border. With
 * a null label no border is set, and setEnabled behaves as JPanel's does.
 */
package com.fenrenix.dtp.adminstudio;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

//************************************************************************************************
//************************************************************************************************
public class TitledPanel
	extends JPanel
	{
	/**
	 * Both colours are read once from the look-and-feel label defaults when the class loads, so a
	 * later look-and-feel switch does not change them.
	 */
	private static final Color ENABLED_TITLE_COLOR	= UIManager.getColor("Label.foreground");
	private static final Color DISABLED_TITLE_COLOR	= UIManager.getColor("Label.disabledForeground");

	/**
	 * Stays null when the constructor was given a null label; setEnabled checks for that before
	 * touching it.
	 */
	private TitledBorder border = null;

//------------------------------------------------------------------------------------------------
	public TitledPanel(final String borderLabelText)
		{
		// The one-argument form always uses the exterior title font.
		this(borderLabelText, true);
		}

//------------------------------------------------------------------------------------------------
	public TitledPanel(final String borderLabelText, final boolean useExteriorFont)
		{
		// A null label leaves the panel with no border at all, not an empty-titled one.
		if (borderLabelText != null)
			{
			border = BorderFactory.createTitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED),
				borderLabelText,
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION,
				(useExteriorFont)
					? FontManager.getPaneExteriorBorderTitleFont()
					: FontManager.getPaneInteriorBorderTitleFont(),
				ENABLED_TITLE_COLOR);
			setBorder(border);
			}
		}

//------------------------------------------------------------------------------------------------
	@Override
	public void setEnabled(final boolean enabled)
		{
		// The superclass call runs first and unconditionally, so the panel's own enabled state
		// changes even when there is no border to recolour.
		super.setEnabled(enabled);
		if (border != null)
			{
			if (enabled)
				{
				border.setTitleColor(ENABLED_TITLE_COLOR);
				}
			else
				{
				border.setTitleColor(DISABLED_TITLE_COLOR);
				}
			}
		}

	}

//************************************************************************************************
//************************************************************************************************
