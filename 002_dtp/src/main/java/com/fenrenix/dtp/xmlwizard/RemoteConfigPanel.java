/*
 * Builds a Swing form that edits the remote EIS connection settings held in the RaXmlModel
 * instance: host name, EIS type, port, AE title and a link layer security password. Each text
 * field commits its value when it loses focus, through a handler that writes to the model and
 * shows any ResourceException or UnknownHostException in an error dialog. The radio buttons commit
 * when clicked. A host or port change reloads the AE title field from the model, which replaces
 * any title typed before. The password is never written to the model in this class; callers read
 * it through getEncryptedLinkLayerPassword.
 */
package com.fenrenix.dtp.xmlwizard;

import com.fenrenix.dtp.adminstudio.PasswordPanel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.net.UnknownHostException;

import javax.resource.ResourceException;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

@SuppressWarnings("serial")
public class RemoteConfigPanel extends JPanel {
	private JLabel description = null;
	
	private JTextField remoteIP = null;
	private ButtonGroup remoteSystemType = null;
	private JTextField remotePort = null;
	private JTextField remoteAE = null;
	private PasswordPanel linkLayerPasswordPanel;
	
	/**
	 * Every handler below reads and writes this one model object, so the fields on screen only
	 * mirror what the model accepted.
	 */
	private RaXmlModel rModel = null;
	
	public RemoteConfigPanel() {
		this.rModel = RaXmlModel.getInstance ();
		// The Y-axis BoxLayout stacks the sub-panels top to bottom in the order they are added at
		// the end of the constructor.
		setLayout (new BoxLayout (this, BoxLayout.Y_AXIS));
		Border eBorder = BorderFactory.createEtchedBorder (EtchedBorder.LOWERED);
		Border bBorder = BorderFactory.createTitledBorder (eBorder, "Configuration Fields");
		setBorder (bBorder);
		
		JPanel messagePanel = new JPanel ();
		messagePanel.setLayout (new FlowLayout (FlowLayout.LEFT));
		
		String message = "<html><p>This information configures properties needed " +
		"to connect to a remote Enterprise Information System (EIS).  Move the " + 
		"mouse over each field to see more information about the " +
		"field.</p></html>";
		description = new JLabel (message);
		description.setFont(MainWindow.fm.getPaneLabelFont());
		// The label is kept one pixel narrower and shorter than its 477x50 panel so the FlowLayout
		// can fit it on a single row.
		description.setPreferredSize (new Dimension (475, 49));
		messagePanel.add (description);
		
		messagePanel.setPreferredSize (new Dimension (477, 50));
		
		/* *********************** */
		/* Create the remote panel */
		/* *********************** */
		String ipDesc = "<html><p>Enter the DNS name (or IP address) for the EIS " +
		"and select the EIS type.</p></html>";
		// The HTML table with a fixed width makes the long tooltip wrap at 475 pixels instead of
		// showing as one wide line.
		String ipDescTT =
			"<html><table width=\"475\"><tr><td>Enter the DNS name (or IP address) for the EIS here.  Also, select the type of EIS.</td></tr></table></html>";
		JLabel remoteIPDescLabel = new JLabel (ipDesc);
		remoteIPDescLabel.setFont(MainWindow.fm.getPaneLabelFont());
		remoteIPDescLabel.setPreferredSize (new Dimension (475, 20));
		remoteIPDescLabel.setVerticalTextPosition (JLabel.TOP);
		remoteIPDescLabel.setHorizontalTextPosition (JLabel.LEFT);
		JLabel remoteIPLabel = new JLabel ("EIS System Name: ");
		remoteIPLabel.setFont(MainWindow.fm.getPaneLabelFont());
		remoteIP = new JTextField (rModel.getRemoteServerName (), 10);
		remoteIP.setToolTipText (ipDescTT);
		// The host is committed on focus loss, not on each keystroke, so the model sees only the
		// finished name.
		remoteIP.addFocusListener (new FocusAdapter () {
			public void focusLost (FocusEvent e) {
				remoteIPAction ();
			}});
		// The ButtonGroup makes the three radio buttons mutually exclusive.
		ButtonGroup remoteSystemType = new ButtonGroup ();
		JRadioButton otherRadio = new JRadioButton ("Other");
		otherRadio.setFont(MainWindow.fm.getPaneLabelFont());
		// setSelected only marks the button in the UI and fires no ActionEvent, so the model's EIS
		// type changes only when the user clicks one of the buttons.
		otherRadio.setSelected (true);
		otherRadio.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				// EIS type: other
				eisTypeAction (RaXmlModel.EIS_OTHER_TYPE);
			}});
		JRadioButton mcpRadio = new JRadioButton ("MCP");
		mcpRadio.setFont(MainWindow.fm.getPaneLabelFont());
		mcpRadio.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				// EIS type: MCP
				eisTypeAction (RaXmlModel.EIS_MCP_TYPE);
			}});
		JRadioButton os2200Radio = new JRadioButton ("OS2200");
		os2200Radio.setFont(MainWindow.fm.getPaneLabelFont());
		os2200Radio.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				// EIS type: OS2200
				eisTypeAction (RaXmlModel.EIS_OS2200_TYPE);
			}});
		remoteSystemType.add (mcpRadio);
		remoteSystemType.add (os2200Radio);
		remoteSystemType.add (otherRadio);
		JPanel remoteIPPanel = new JPanel ();
		remoteIPPanel.setLayout (new FlowLayout (FlowLayout.LEFT));
		remoteIPPanel.add (remoteIPDescLabel);
		remoteIPPanel.add (remoteIPLabel);
		remoteIPPanel.add (remoteIP);
		// Puts a 25-pixel gap between the host field and the radio buttons.
		remoteIPPanel.add (Box.createRigidArea (new Dimension (25, 1)));
		remoteIPPanel.add (mcpRadio);
		remoteIPPanel.add (os2200Radio);
		remoteIPPanel.add (otherRadio);
		remoteIPPanel.setPreferredSize (new Dimension (477, 100));
		
		/* ********************************** */
		/* Create the remote port number part */
		/* ********************************** */
		String portDesc = "<html><p>Enter the port number that the EIS uses to " +
			"listen for incoming OSI TP messages.</p></html>";
		String portDescTT =
			"<html><table width=\"475\"><tr><td>Enter the port number that the EIS uses to listen for incoming OSI TP messages here.  The default value is 2476.</td></tr></table></html>";
		JLabel remotePortDescLabel = new JLabel (portDesc);
		remotePortDescLabel.setFont(MainWindow.fm.getPaneLabelFont());
		remotePortDescLabel.setPreferredSize (new Dimension (475, 20));
		remotePortDescLabel.setVerticalTextPosition (JLabel.TOP);
		remotePortDescLabel.setHorizontalTextPosition (JLabel.LEFT);
		JLabel remotePortLabel = new JLabel ("EIS port: ");
		remotePortLabel.setFont(MainWindow.fm.getPaneLabelFont());
		// The port is kept as a String in both the model and the field, 5 columns wide.
		remotePort = new JTextField (rModel.getRemotePortNumber (), 5);
		remotePort.setToolTipText (portDescTT);
		// The port is committed on focus loss, and remotePortAction then refreshes the AE title
		// field.
		remotePort.addFocusListener (new FocusAdapter () {
			public void focusLost (FocusEvent e) {
				remotePortAction ();
			}});
		JPanel remotePortPanel = new JPanel ();
		remotePortPanel.setLayout (new FlowLayout (FlowLayout.LEFT));
		remotePortPanel.add (remotePortDescLabel);
		remotePortPanel.add (remotePortLabel);
		remotePortPanel.add (remotePort);
		remotePortPanel.setPreferredSize (new Dimension (477, 100));
		
		/* ******************************* */
		/* Create the remote AE Title part */
		/* ******************************* */
		String aeDesc = "Enter the EIS AE Title as configured on the remote system.";
		String aeDescTT = "Enter the EIS AE Title as configured on the remote system here.";
		JLabel remoteAEDescLabel = new JLabel (aeDesc);
		remoteAEDescLabel.setFont(MainWindow.fm.getPaneLabelFont());
		remoteAEDescLabel.setPreferredSize (new Dimension (475, 20));
		JLabel remoteAELabel = new JLabel ("Remote AE Title: ");
		remoteAELabel.setFont(MainWindow.fm.getPaneLabelFont());
		// The AE title field starts with the model's title and is refilled from the model after a
		// host or port change.
		remoteAE = new JTextField ("", 30);
		try {
			remoteAE.setText (rModel.getRemoteAeTitle ());
		} catch (Exception ex) {
			// Leave the field empty when the model cannot supply a title.
		}
		remoteAE.setToolTipText (aeDescTT);
		// A typed AE title is pushed to the model on focus loss and then read back into the field.
		remoteAE.addFocusListener (new FocusAdapter () {
			public void focusLost (FocusEvent e) {
				remoteAEAction ();
			}});
		JPanel remoteAEPanel = new JPanel ();
		remoteAEPanel.setLayout (new FlowLayout (FlowLayout.LEFT));
		remoteAEPanel.add (remoteAEDescLabel);
		remoteAEPanel.add (remoteAELabel);
		remoteAEPanel.add (remoteAE);
		remoteAEPanel.setPreferredSize (new Dimension (477, 100));
		
		/* ******************************************************** */
		/* Create the Link Layer Security password et all sub-panel */
		/* ******************************************************** */

		String tooltipText =
			"<html><table width=\"475\"><tr><td>Link Layer Security is a Acme proprietary feature of OSI-TP which secures the connection " +
			"between OSI-TP peers with an optional password configured for each side.  Note that this is not the same " +
			"as SSL/TLS.<br><br>If you want to use Link Layer Security, check the \"Enabled\" box.  Then click the " +
			"\"Change\" button to enter a password for the remote system.</td></tr></table></html>";

		linkLayerPasswordPanel = 
			new PasswordPanel (" Link Layer Security ", "Enabled", null, 17, null, "Change Remote Link Layer Security Password", 1, null);
		// The tooltip is set on the whole password sub-panel, not on one of its controls.
		linkLayerPasswordPanel.setToolTipText(tooltipText);

		// The add order fixes the on-screen order: message, host and type, port, AE title,
		// password.
		add (messagePanel);
		add (remoteIPPanel);
		add (remotePortPanel);
		add (remoteAEPanel);
		add (linkLayerPasswordPanel);
		setVisible (true);
	}
	
	public String getEncryptedLinkLayerPassword ()
	{
		// Delegates to the password panel, so the result reflects whatever the user last entered
		// through its Change button.
		return (linkLayerPasswordPanel.getEncryptedPassword());
	}

	/* ************************************************************************************ */
	/* Action code for the remote IP field -- it checks if the field has changed, and, if   */
	/* it has, sets the remote host on the MCF, and initializes the remote AE title to the  */
	/* default.                                                                             */
	/* ************************************************************************************ */
	private void remoteIPAction () {
		try {
			String prevName = rModel.getRemoteServerName ();
			// Comparing the model value with the field text lets focus leave the field without
			// effect when nothing changed. For example, with "eis1" stored and "eis1" in the
			// field, nothing is called and a hand-typed AE title stays. Typing "eis2" sets the
			// host and reloads the title from the model.
			if (prevName == null || !prevName.equals (remoteIP.getText ())) {
				rModel.setRemoteServerName (remoteIP.getText ());
				// This line runs only if setRemoteServerName did not throw, so an invalid host
				// leaves the old AE title in the field.
				remoteAE.setText (rModel.getRemoteAeTitle ());
			}
		} catch (UnknownHostException uhe) {
			String message = "The remote host does not appear to be valid.  Enter a valid host.";
			JLabel mLabel = new JLabel(message);
			mLabel.setFont(MainWindow.fm.getPaneLabelFont());
			JOptionPane.showMessageDialog (this, mLabel,
					"Invalid Host", JOptionPane.ERROR_MESSAGE);
		} catch (ResourceException re) {
			String message = "An error occured while setting the AE title for the host.  Check if the host is valid.";
			JLabel mLabel = new JLabel(message);
			mLabel.setFont(MainWindow.fm.getPaneLabelFont());
			JOptionPane.showMessageDialog (this, mLabel,
					"Invalid Host", JOptionPane.ERROR_MESSAGE);
		}
	}

	/* *********************************************** */
	/* Handle a change in EIS type (i.e., MCP, OS2200, */
	/* etc.).                                          */
	/* *********************************************** */
	private void eisTypeAction (int type) {
		try {
			// Called from the radio button listeners with one of the model's EIS type constants.
			// It only updates the model, since no field on this panel depends on the type.
			rModel.setRemoteEisType (type);
		} catch (ResourceException re) {
			// The 600-pixel HTML table wraps the exception message, whose length is unknown,
			// inside the dialog.
			String message = "<html><table width=600><tr><td>" +
				"An error occured while setting the EIS type for the host: " +
				re.getMessage() + "</td></tr></table></html>";
			JLabel mLabel = new JLabel(message);
			mLabel.setFont(MainWindow.fm.getPaneLabelFont());
			JOptionPane.showMessageDialog (this, mLabel,
					"ERROR", JOptionPane.ERROR_MESSAGE);
		}
	}

	/* ********************************************************************************** */
	/* Remote port action handler -- it checks if the remote port has changed and, if so  */
	/* modifies the MCF model.                                                            */
	/* ********************************************************************************** */
	private void remotePortAction () {
		try {
			String prevPort = rModel.getRemotePortNumber ();
			// An unchanged port is a no-op, just as for the host, so leaving the field untouched
			// never reloads the AE title.
			if (!prevPort.equals (remotePort.getText ())) {
				// An empty field is turned into a ResourceException so it shares the "not valid
				// port" dialog below. The model's stored port then stays as it was.
				if (remotePort.getText ().length () == 0)
					throw new ResourceException ();
				rModel.setRemotePortNumber (remotePort.getText ());
				// The AE title is reloaded only after the model accepted the new port.
				remoteAE.setText (rModel.getRemoteAeTitle ());
			}
		} catch (UnknownHostException uhe) {
			String message = "The remote host does not appear to be valid.  Enter a valid host.";
			JLabel mLabel = new JLabel(message);
			mLabel.setFont(MainWindow.fm.getPaneLabelFont());
			JOptionPane.showMessageDialog (this, mLabel,
					"Invalid Host", JOptionPane.ERROR_MESSAGE);
		} catch (ResourceException re) {
			String message = "The port number you entered is not valid.  Enter a valid port number.";
			JLabel mLabel = new JLabel(message);
			mLabel.setFont(MainWindow.fm.getPaneLabelFont());
			JOptionPane.showMessageDialog (this, mLabel,
					"Error", JOptionPane.ERROR_MESSAGE);
			// Besides the dialog, the stack trace is printed for diagnosis.
			re.printStackTrace ();
		}
	}

	/* *************************************** */
	/* Handle a change in the remote AE Title. */
	/* *************************************** */
	private void remoteAEAction () {
		try {
			// The title is set unconditionally, with no change check, so every focus loss
			// re-validates it.
			rModel.setRemoteAeTitle (remoteAE.getText ());
			// Reading the title back shows the user the value the model actually holds after the
			// set.
			remoteAE.setText (rModel.getRemoteAeTitle ());
		} catch (ResourceException re) {
			String reMessage = re.getMessage ();
			// Replaces a missing exception message with an empty string so the dialog does not end
			// with the text "null".
			if (reMessage == null)
				reMessage = "";
			String message = "The AE title you entered is not valid: " + reMessage;
			JLabel mLabel = new JLabel(message);
			mLabel.setFont(MainWindow.fm.getPaneLabelFont());
			JOptionPane.showMessageDialog (this, mLabel,
					"Error", JOptionPane.ERROR_MESSAGE);
			re.printStackTrace ();
		}
	}
}
