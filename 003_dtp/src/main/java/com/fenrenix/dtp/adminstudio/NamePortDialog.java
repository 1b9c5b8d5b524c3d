package com.fenrenix.dtp.adminstudio;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/*=========================================================================
 *
 * DESCRIPTION
 *
 *   This is the local remote binding server name and port number dialog
 *	 window and controls.
 *
 *=========================================================================
 */

public class NamePortDialog extends JFrame implements ActionListener {

    // Declare the compoments.
    protected JLabel nameLabel;
    protected JTextField name;
    protected JLabel portLabel;
    protected JTextField port;
    protected final int rowNumber;
    protected JButton saveButton;
    protected JButton cancelButton;
	protected final String panelType;

	// A local server config pane reference.
	protected LocalServerConfigPane lPanel;
	
	// A remote server config pane reference.
	protected RemoteServerConfigPane rPanel;
	
    /*---------------------------------------------------------------------
     * Name:  NamePortDialog
     * Function:  Construct the local remote binding server name
     *            and port number dialog window.
     * Input Parameters:  The type of window (local or remote), the
     *						window that will be associated with this
     *						window, the row number that will be
     *						passed to the associated window, and the
     *						initial server name and port number.
     * Output Parameters:  None
     * Returns:  None
     *---------------------------------------------------------------------
     */
	public NamePortDialog (String pType, JPanel parent, int row, 
		String sName, String sPort) {
		
		// The row number is not used in this class. It is handed back unchanged on Save, so the
		// owning pane updates the row this dialog was opened for.
		rowNumber = row;
		panelType = pType;
		// Only the exact string "LOCAL" selects the local pane, and any other value is treated as
		// remote. The parent must then be a LocalServerConfigPane or a RemoteServerConfigPane to
		// match, or the cast throws ClassCastException. A null type throws NullPointerException.
		if (panelType.equals("LOCAL")) {
			lPanel = (LocalServerConfigPane) parent;
		} else {
			rPanel = (RemoteServerConfigPane) parent;
		}
		JPanel contentPane = new JPanel();
		JPanel buttonPane = new JPanel();
		Box leftColumn = Box.createVerticalBox();
		Box rightColumn = Box.createVerticalBox();
		Box contentArea = Box.createHorizontalBox();

		//Set up the pane layout manager.
		contentPane.setLayout(new FlowLayout(FlowLayout.LEFT));
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));

        // Initialize the controls.
		nameLabel = new JLabel("Server Name: ");
        nameLabel.setFont(FontManager.getPaneLabelFont());
		name = new JTextField(10);
        name.setToolTipText("Enter a server name or IP address.");
		if (sName != null) { name.setText(sName); }
		portLabel = new JLabel("Port Number: ");
        portLabel.setFont(FontManager.getPaneLabelFont());
		port = new JTextField(5);
        port.setToolTipText("Enter a port number");
		// A null name leaves the name field empty, but a null port starts the port field at 2476.
		if (sPort != null) {
			port.setText(sPort);
		} else {
			port.setText("2476");
		}
		saveButton = new JButton("Save");
        saveButton.setFont(FontManager.getPaneLabelFont());
		cancelButton = new JButton("Cancel");
		cancelButton.setFont(FontManager.getPaneLabelFont());

		// Setup the event handlers.
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only a completely empty field is refused. The text is passed on as typed, not
				// trimmed and not checked to be numeric. Returning here leaves the dialog open so
				// the value can still be entered.
				if (name.getText().length() == 0) {
					String message = 
						"You need to enter a value for server name.";
					JOptionPane.showMessageDialog(
							null, message, "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				if (port.getText().length() == 0) {
					String message = 
						"You need to enter a value for port number.";
					JOptionPane.showMessageDialog(
							null, message, "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				// Save hands the values to whichever pane was chosen in the constructor, and only
				// then closes the dialog.
				if (panelType.equals("LOCAL")) {
					lPanel.saveLocalNamePortValues(
						rowNumber, name.getText(), port.getText());
				} else {
					rPanel.saveRemoteNamePortValues(
						rowNumber, name.getText(), port.getText());
				}

				disposeWindow();

			}
		});
		cancelButton = new JButton("Cancel");
        cancelButton.setFont(FontManager.getPaneLabelFont());
		// Cancel goes to this class's actionPerformed, which closes the window without passing
		// anything back.
		cancelButton.addActionListener(this);

		//Setup the frame contents.
		leftColumn.add(nameLabel);
		leftColumn.add(Box.createVerticalStrut(15));
		leftColumn.add(portLabel);
		rightColumn.add(name);
		rightColumn.add(Box.createVerticalStrut(10));
		rightColumn.add(port);
		contentArea.add(leftColumn);
		contentArea.add(Box.createHorizontalStrut(15));
		contentArea.add(rightColumn);
		contentPane.add(contentArea);
		buttonPane.add(saveButton);
		buttonPane.add(cancelButton);

		// Set the frame bounds.
        Toolkit tk = getToolkit();
        Dimension size = tk.getScreenSize();
        // The frame's top-left corner, not its centre, is placed at the screen centre. On a 1920 x
        // 1080 screen the 250 x 150 frame spans 960..1210 across and 540..690 down.
        setBounds(size.width / 2, size.height / 2, 250, 150);
        setTitle("Server Name / Port Number Dialog");
        setIconImage(tk.createImage(getClass().getResource("frameicon.gif")));
        // Closing the frame disposes only this window. The application keeps running and nothing
        // is saved.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        // Add the content panes to the frame.
        getContentPane().add(contentPane, BorderLayout.NORTH);
        getContentPane().add(buttonPane, BorderLayout.SOUTH);
	}

    /*-------------------------------------------------------------
     * Name:  actionPerformed
     * Function:  This method is the frame event handler.
     * Input Parameters:  An event object.
     * Output Parameters:  None
     * Returns:  None
     *-------------------------------------------------------------
     */
    public void actionPerformed(ActionEvent e) {
        // Only the Cancel button is wired to this handler, so it always discards the entered
        // values.
        setVisible(false);
        dispose();
    }

    /*-------------------------------------------------------------
     * Name:  disposeWindow
     * Function:  This method disposes of the window but does not
     *            exit the application.
     * Input Parameters:  None
     * Output Parameters:  None
     * Returns:  None
     *-------------------------------------------------------------
     */
	public void disposeWindow() {
		dispose();
	}

}
