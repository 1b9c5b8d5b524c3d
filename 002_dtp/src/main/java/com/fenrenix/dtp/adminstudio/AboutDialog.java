package com.fenrenix.dtp.adminstudio;

import com.fenrenix.dtp.connector.DtpRaBuildLevel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * About dialog box for the Admin tool.
 *
 */

public class AboutDialog extends JFrame implements ActionListener {

	/**
	 * Logo label
	 * 
	 */
	protected JLabel fenrenixLogoLabel;

	/**
	 * Icon label
	 * 
	 */
	protected JLabel copyrightLogoLabel; 

	/**
	 * Copyright text 
	 *         
	 */
	protected String copyrightText;

	/**
	 * Copyright label 
	 * 
	 */
	protected JLabel copyrightLabel;

	/**
	 * OK button
	 * 
	 */
	protected JButton okButton;
    
	/**
	 * Constructor
	 * 
	 */
	public AboutDialog(JFrame parent) {
		// Place the dialog slightly below and to the right of the parent frame's corner.
		if (parent != null) {
		    Dimension parentSize = parent.getSize(); 
		    Point p = parent.getLocation(); 
		    // Integer division gives the offset; for example, a parent of 800x600 at (100, 50)
		    // places this frame at (150, 125). With a null parent the position is left unchanged.
		    setLocation(p.x + parentSize.width/16, p.y + parentSize.height/8);
		}

		JPanel fenrenixLogoPane = new JPanel();
		JPanel copyrightPane = new JPanel();
		JPanel buttonPane = new JPanel();

		fenrenixLogoPane.setLayout(new FlowLayout());
		copyrightPane.setLayout(new FlowLayout());
		buttonPane.setLayout(new FlowLayout());

		// getResource looks up the image relative to this class's package on the classpath.
		fenrenixLogoLabel = new JLabel(new ImageIcon(getClass().getResource("Fenrenix.gif")));

		copyrightLogoLabel = new JLabel(new ImageIcon(getClass().getResource("abouticon.gif")));

		// Because the text starts with html, JLabel renders it as HTML, so the paragraphs stack
		// and the smaller font block applies.
		copyrightText = "<html><table><tr><td><p>Open DTP Resource Adapter for the Java Platform "
				+ "Version " + DtpRaBuildLevel.getVersion()
				+ ".</p>"
				+ "<p>Copyright \u00a9 2006-2013 Example Systems Inc. All Rights Reserved.</p>"
				+ "<font size=-2><p>Copyright \u00a9 Pat Example. All Rights Reserved.</p>" +
				  "<p>Copyright \u00a9 Pat Example and Lee Sample.  All Rights Reserved.</p>" +
				  "<p>Copyright \u00a9 2000-2004 Kim Demo & Robin Test.  All Rights Reserved.</p></font>"
				+ "</td></tr></table></html>"; 

		copyrightLabel = new JLabel(copyrightText);

		okButton = new JButton("OK");
		okButton.addActionListener(this);

		// Separate vertical boxes keep the icon and the text in their own columns, and a 15-pixel
		// strut separates them in the horizontal box.
		Box copyrightLeft  = Box.createVerticalBox();
		Box copyrightRight = Box.createVerticalBox();

		Box copyrightBox = Box.createHorizontalBox();

		copyrightLeft.add(copyrightLogoLabel);
		copyrightRight.add(copyrightLabel);

		copyrightBox.add(copyrightLeft);
		copyrightBox.add(Box.createHorizontalStrut(15));
		copyrightBox.add(copyrightRight);

		fenrenixLogoPane.add(fenrenixLogoLabel);
		fenrenixLogoPane.setBackground(Color.white);

		copyrightPane.add(copyrightBox);

		copyrightPane.setBackground(Color.white);

		buttonPane.add(okButton);
		buttonPane.setBackground(Color.white);

		// The frame is sized explicitly rather than packed, so a much longer text could be
		// clipped.
		setSize(new Dimension(610, 240));

		setBackground(Color.white);
		setTitle("About Open DTP Resource Adapter for the Java Platform Administration");

		Toolkit tk = getToolkit();
		setIconImage(tk.createImage(getClass().getResource("frameicon.gif")));

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		getContentPane().add(fenrenixLogoPane, BorderLayout.NORTH);
		getContentPane().add(copyrightPane, BorderLayout.CENTER);
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
	}

	/**
	 * The actionPerformed method in this class is called each time the
	 * OK button is pressed; it closes the dialog.
	 *
	 */
	public void actionPerformed(ActionEvent e) { 
		setVisible(false);
		// Disposing releases the native window resources after hiding.
		dispose();
	}
}
