/*
 * Shows a left-aligned titled panel holding one HTML label that explains how to create or open a
 * deployment package descriptor set. It has no fields, listeners or state, so nothing needs
 * enabling.
 */
package com.fenrenix.dtp.adminstudio;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JLabel;

/**
 *  Implementation of the Default tab 
 *  of the Admin Tool main panel.
 *
 */

public class DefaultPane extends TitledPanel {

	/**
	 * Constructor
	 * 
	 */
	public DefaultPane() {

		super(" Descriptor Properties ");
	
		setPreferredSize( new Dimension(385,385));

		// Pane layout
		setLayout(new FlowLayout(FlowLayout.LEFT));

		// The table width of 350 makes the JLabel wrap its text inside the pane's 385-pixel
		// preferred width instead of drawing one long line.
		String message = "<html>"
					+	"<table width=350><tr><td>"
					+	"<p>The Open Distributed Transaction Processing Resource Adapter "
					+   "for the Java Platform Administration utility allows for deployment "
					+   "package descriptors to be created and edited.</p>"
					+ 	"<br>"
					+ 	"<p>To create a new deployment package descriptor set, select New or click on the "
					+ 	"New button to run the configuration wizard.</p>"
					+   "<br>"
					+   "<p>To edit an existing deployment package descriptor set, you must first "
					+	"open it by selecting Open from the File menu or clicking the Open button.</p>"
					+	"</td></tr>"
					+   "</table>"
					+ "</html>";
		
		JLabel mLabel = new JLabel(message);
		// The shared pane label font matches the labels on the other tabs.
		mLabel.setFont(FontManager.getPaneLabelFont());
		add(mLabel);

	}
}
