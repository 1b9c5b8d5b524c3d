/*
 * Builds a two-tab Swing panel for editing a remote server's settings, and converts between its
 * controls and the string forms the caller stores. The Basic tab holds a table of name/port rows,
 * the AE title, the principal name and the link layer security panel. Rows are edited through
 * NamePortDialog, which is handed this pane and a row index and writes back through
 * saveRemoteNamePortValues. The Advanced tab holds machine type, MCP character encoding,
 * compression and execution timeout. Every control starts disabled, and names must be loaded
 * before port numbers, which only fill rows that already exist.
 */
package com.fenrenix.dtp.adminstudio;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class RemoteServerConfigPane extends TitledPanel {
	
	protected JTabbedPane			rscTabPane;
	protected JTable				namePortTable;
	/**
	 * Table model holding the server name in column 0 and the port in column 1; the table, the
	 * dialog callback and every name/port getter and setter read and write through it.
	 */
	protected NamePortTableModel	npModel;
	protected JScrollPane			npTableScroll;
	protected JButton				addButton;
	protected JButton				editButton;
	protected JButton				deleteButton;
	protected JLabel				aeTitleLabel;
	protected JTextField			aeTitle;
	protected JLabel				principalNameLabel;
	protected JTextField			principalName;
	protected ButtonGroup			machineType;
	protected JRadioButton			mcpType;
	protected JRadioButton			os2200Type;
	protected JRadioButton			otherType;
	protected JLabel				mcpCharEncodingLabel;
	protected JComboBox				mcpCharEncoding;
	protected JCheckBox				compressionEnabledCheckBox;
	protected JLabel				executionTimeoutLabel;
	protected JTextField			executionTimeout;
	/**
	 * Dialog opened by the latest Add or Edit click; each click replaces it with a new dialog.
	 */
	protected NamePortDialog		npDialog;

	/**
	 * Holds this pane so the anonymous listeners below can pass it to NamePortDialog, since inside
	 * them this would mean the listener itself.
	 */
	private   RemoteServerConfigPane	thisInstance;
	private   PasswordPanel				linkLayerPasswordPanel;
	
	public RemoteServerConfigPane () {
		super(" Remote Server Configuration ");
		
		setPreferredSize(new Dimension(385, 385));
		setLayout(new FlowLayout(FlowLayout.LEFT));
		
		thisInstance = this;

		rscTabPane = new JTabbedPane();

		JPanel tab1 = new JPanel();
		JPanel tab2 = new JPanel();
		tab1.setPreferredSize(new Dimension(360, 300));
		tab1.setLayout(new FlowLayout(FlowLayout.LEFT));
		tab2.setPreferredSize(new Dimension(360, 300));
		tab2.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		// Containers for the components in tab1
		JPanel serverPortPane      = new JPanel();
		JPanel serverPortButtonPane = new JPanel();	// for the add, edit and delete buttons		
		JPanel parametersPane1     = new JPanel();	// for the AE title and principal name fields	
		// The HTML table with a fixed width makes Swing wrap the long tooltip text instead of
		// showing it on one line.
		String tooltipText          =
						"<html><table width=\"475\"><tr><td>" +
						"Link Layer Security is a Fenrenix proprietary feature of OSI-TP which secures the connection between OSI-TP peers with an optional password configured for each side. " +
						" Note that this is not the same as SSL/TLS." +
						"<br><br>" +
						"If you want to use Link Layer Security, " + 
							"check the \"Enabled\" box.  " +
							"Then click the \"Change\" button to enter a password for the remote system." +
						"</td></tr></table></html>";
		linkLayerPasswordPanel = new PasswordPanel(" Link Layer Security ", "Enabled",
				null, 9, null,
				"Change Remote Link Layer Security Password", 1,
				null);
		linkLayerPasswordPanel.setToolTipText(tooltipText);
	
		// Containers for the components in the advanced tab
		JPanel machineTypePane = new JPanel();
		JPanel mcpCharEncodingPane = new JPanel();
		JPanel compressionPane = new JPanel();
		JPanel executionTimeoutPane = new JPanel();

		Box leftColumn1 = Box.createVerticalBox();
		Box rightColumn1 = Box.createVerticalBox();
		Box contentArea1 = Box.createHorizontalBox();
	
		serverPortPane.setLayout(new FlowLayout(FlowLayout.LEFT));
		serverPortButtonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
		parametersPane1.setLayout(new FlowLayout(FlowLayout.LEFT));
		machineTypePane.setLayout(new FlowLayout(FlowLayout.LEFT));
		machineTypePane.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(EtchedBorder.LOWERED), " Machine Type "));
		mcpCharEncodingPane.setLayout(new FlowLayout(FlowLayout.LEFT));
		compressionPane.setLayout(new FlowLayout(FlowLayout.LEFT));
		executionTimeoutPane.setLayout(new FlowLayout(FlowLayout.LEFT));
	
		npModel = new NamePortTableModel();
		namePortTable = new JTable(npModel);
		namePortTable.setFont(FontManager.getPaneLabelFont());
		namePortTable.setPreferredScrollableViewportSize(new Dimension(300, 60));
		EnabledForegroundUpdater.attach(namePortTable);
	
		npTableScroll = new JScrollPane(namePortTable);
	
		addButton = new JButton("Add");
		addButton.setFont(FontManager.getPaneLabelFont());
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Row index -1 marks a new entry, and saveRemoteNamePortValues later treats -1 as
				// an append.
				npDialog = new NamePortDialog("REMOTE", thisInstance, -1, null, null);
				npDialog.setVisible(true);
			}
		});
	
		editButton = new JButton("Edit");
		editButton.setFont(FontManager.getPaneLabelFont());
		editButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int row = namePortTable.getSelectedRow();
				// getSelectedRow returns -1 when nothing is selected, so Edit does nothing then;
				// otherwise the dialog is pre-filled with that row's name and port text.
				if (row >= 0) {
					npDialog = new NamePortDialog("REMOTE", thisInstance, row, npModel.getValueAt(row, 0).toString(), npModel.getValueAt(row, 1).toString());
					npDialog.setVisible(true);
				}
			}
		});
	
		deleteButton = new JButton("Delete");
		deleteButton.setFont(FontManager.getPaneLabelFont());
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selected index is passed on as is, which is -1 when no row is selected;
				// updateUI afterwards redraws the table and scroll pane with the model's new rows.
				npModel.deleteExistingRow(namePortTable.getSelectedRow());
				namePortTable.updateUI();
				npTableScroll.updateUI();
			}
		});
	
		aeTitleLabel = new JLabel("AE Title: ");
		aeTitleLabel.setFont(FontManager.getPaneLabelFont());
		aeTitle = new JTextField(15);
	
		principalNameLabel = new JLabel("Remote Principal Name: ");
		principalNameLabel.setFont(FontManager.getPaneLabelFont());
		principalName = new JTextField(8);
	
		mcpType = new JRadioButton("MCP");
		mcpType.setFont(FontManager.getPaneLabelFont());
		os2200Type = new JRadioButton("OS2200");
		os2200Type.setFont(FontManager.getPaneLabelFont());
		otherType = new JRadioButton("OTHER");
		otherType.setFont(FontManager.getPaneLabelFont());
		machineType = new ButtonGroup();
		machineType.add(mcpType);
		machineType.add(os2200Type);
		machineType.add(otherType);
		// Selecting MCP here gives the group a chosen button from the start, so getMachineType
		// returns NATIVE_MCP until something else is set.
		mcpType.setSelected(true);
	
		mcpCharEncodingLabel = new JLabel("MCP Character Encoding: ");
		mcpCharEncodingLabel.setFont(FontManager.getPaneLabelFont());
		mcpCharEncoding = new JComboBox();
		mcpCharEncoding.setFont(FontManager.getPaneLabelFont());
		mcpCharEncoding.setEditable(false);
	
		compressionEnabledCheckBox = new JCheckBox("Enable Compression");
		compressionEnabledCheckBox.setFont(FontManager.getPaneLabelFont());
	
		executionTimeoutLabel = new JLabel("Execution Timeout (sec) : ");
		executionTimeoutLabel.setFont(FontManager.getPaneLabelFont());
		executionTimeout = new JTextField(5);
	
		serverPortPane.add(npTableScroll);
		serverPortPane.add(Box.createHorizontalGlue());
	
		serverPortButtonPane.add(addButton);
		serverPortButtonPane.add(Box.createHorizontalStrut(5));
		serverPortButtonPane.add(editButton);
		serverPortButtonPane.add(Box.createHorizontalStrut(5));
		serverPortButtonPane.add(deleteButton);
		serverPortButtonPane.add(Box.createHorizontalGlue());
		leftColumn1.add(aeTitleLabel);
		leftColumn1.add(Box.createVerticalStrut(10));
		leftColumn1.add(principalNameLabel);
		leftColumn1.add(Box.createVerticalGlue());
		rightColumn1.add(aeTitle);
		rightColumn1.add(Box.createVerticalStrut(5));
		rightColumn1.add(principalName);
		rightColumn1.add(Box.createVerticalGlue());
		contentArea1.add(leftColumn1);
		contentArea1.add(Box.createHorizontalStrut(15));
		contentArea1.add(rightColumn1);
		parametersPane1.add(contentArea1);
		machineTypePane.add(mcpType);
		machineTypePane.add(Box.createHorizontalStrut(10));
		machineTypePane.add(os2200Type);
		machineTypePane.add(Box.createHorizontalStrut(10));
		machineTypePane.add(otherType);
		machineTypePane.add(Box.createHorizontalGlue());
		mcpCharEncodingPane.add(mcpCharEncodingLabel);
		mcpCharEncodingPane.add(Box.createHorizontalStrut(10));
		mcpCharEncodingPane.add(mcpCharEncoding);
		compressionPane.add(compressionEnabledCheckBox);
		executionTimeoutPane.add(executionTimeoutLabel);
		executionTimeoutPane.add(Box.createHorizontalStrut(10));
		executionTimeoutPane.add(executionTimeout);
		executionTimeoutPane.add(Box.createHorizontalGlue());
		
		tab1.add(serverPortPane);
		tab1.add(serverPortButtonPane);
		tab1.add(Box.createVerticalStrut(5));
		tab1.add(parametersPane1);
		tab1.add(Box.createVerticalStrut(5));
		tab1.add(linkLayerPasswordPanel);

		tab2.add(machineTypePane);
		tab2.add(Box.createVerticalStrut(5));
		tab2.add(mcpCharEncodingPane);
		tab2.add(Box.createVerticalStrut(5));
		tab2.add(compressionPane);
		tab2.add(Box.createVerticalStrut(5));
		tab2.add(executionTimeoutPane);

		rscTabPane.addTab("Basic", tab1);
		rscTabPane.addTab("Advanced", tab2);
		
		add(rscTabPane);
		
		// The pane is built disabled, and nothing can be edited until a caller passes true.
		setComponentEnabledState(false);
	}

	/**
	 * Swing does not pass setEnabled from a container down to its children, so each control, label
	 * and the tab pane is switched one by one; a control added to the pane needs its own line here
	 * too.
	 */
	public void setComponentEnabledState (boolean state) {
		namePortTable.setEnabled(state);
		npTableScroll.setEnabled(state);
		addButton.setEnabled(state);
		editButton.setEnabled(state);
		deleteButton.setEnabled(state);
		aeTitleLabel.setEnabled(state);
		aeTitle.setEnabled(state);
		principalNameLabel.setEnabled(state);
		principalName.setEnabled(state);
		linkLayerPasswordPanel.setEnabled(state);
		mcpType.setEnabled(state);
		os2200Type.setEnabled(state);
		otherType.setEnabled(state);
		mcpCharEncodingLabel.setEnabled(state);
		mcpCharEncoding.setEnabled(state);
		compressionEnabledCheckBox.setEnabled(state);
		executionTimeoutLabel.setEnabled(state);
		executionTimeout.setEnabled(state);
		rscTabPane.setEnabled(state);
		setEnabled(state); // from TitledPanel
	}
	
	/**
	 * Appends one row per name after any rows already in the model, leaving the port column for
	 * setRemotePortNumbers; a null array changes nothing.
	 */
	public void setRemoteServerNames (String[] names) {
		if (names == null)
			return;
		for (int i = 0; i < names.length; i++) {
			int row = npModel.createNewRow();
			npModel.setValueAt(names[i], row, 0);
		}
		namePortTable.updateUI();
		npTableScroll.updateUI();
	}

	/**
	 * Joins column 0 of every row, each followed by a semicolon: rows srvA and srvB give
	 * "srvA;srvB;". With no rows it returns null rather than an empty string.
	 */
	public String getRemoteServerNames () {
		String retVal = null;
		int rows = npModel.getRowCount();
		for (int i = 0; i < rows; i++) {
			if (retVal == null)
				retVal = "";
			retVal += (npModel.getValueAt(i, 0) + ";");
		}
		return retVal;
	}

	/**
	 * Writes port i as text into row i, starting at row 0, and creates no rows, so it expects
	 * setRemoteServerNames to have added a row for each port first; a null array changes nothing.
	 */
	public void setRemotePortNumbers (int[] numbers) {
		if (numbers == null)
			return;
		for (int i = 0; i < numbers.length; i++)
			npModel.setValueAt(Integer.toString(numbers[i]), i, 1);
		namePortTable.updateUI();
		npTableScroll.updateUI();
	}
	
	/**
	 * Same format as getRemoteServerNames, but for column 1: ports 2001 and 2002 give
	 * "2001;2002;", and an empty table gives null.
	 */
	public String getRemotePortNumbers () {
		String retVal = null;
		int rows = npModel.getRowCount();
		for (int i = 0; i < rows; i++) {
			if (retVal == null)
				retVal = "";
			retVal += (npModel.getValueAt(i, 1) + ";");
		}
		return retVal;
	}

	public void setRemoteAeTitle (String title) {
		aeTitle.setText(title);
	}
	
	public String getRemoteAeTitle () {
		return aeTitle.getText();
	}
	
	public void setRemotePrincipalName (String name) {
		principalName.setText(name);
	}
	
	public String getRemotePrincipleName () {
		return principalName.getText();
	}

	public void setLinkLayerSecurityEnabledCheckBox (boolean state) {
		linkLayerPasswordPanel.setCheckboxSelected(state);
	}
	
	/**
	 * Hands the stored encrypted form straight to the link layer panel, which holds the password
	 * for this pane.
	 */
	public void setEncryptedLinkLayerPassword (String password) {
		linkLayerPasswordPanel.setEncryptedPassword(password);
	}
	
	public String getEncryptedLinkLayerPassword () {
		return linkLayerPasswordPanel.getEncryptedPassword();
	}
	
	/**
	 * Maps stored type codes onto the radio buttons: CAE selects OTHER, NATIVE_MCP selects MCP and
	 * TM2200 selects OS2200. Any other code leaves the current choice, and type must not be null.
	 */
	public void setMachineType (String type) {
		if (type.equals("CAE"))
			otherType.setSelected(true);
		else if (type.equals("NATIVE_MCP"))
			mcpType.setSelected(true);
		else if (type.equals("TM2200"))
			os2200Type.setSelected(true);
	}
	
	/**
	 * Reverse of setMachineType; returns null only when no button in the group is selected.
	 */
	public String getMachineType () {
		if (otherType.isSelected())
			return new String("CAE");
		if (mcpType.isSelected())
			return new String("NATIVE_MCP"); 
		if (os2200Type.isSelected())
			return new String("TM2200"); 
		return null;
	}
	
	/**
	 * Replaces every entry with the contents of list, then selects selectedValue. The box is not
	 * editable, so selectedValue should be one of the list's entries, and list must not be null.
	 */
	public void setMcpCharacterEncoding (String[] list, String selectedValue) {
		mcpCharEncoding.removeAllItems();
		for (int i = 0; i < list.length; i++)
			mcpCharEncoding.addItem(list[i]);
		mcpCharEncoding.setSelectedItem(selectedValue);
	}
	
	/**
	 * Falls back to ASERIESEBCDIC when nothing is selected, for example after an empty list was
	 * loaded.
	 */
	public String getMcpCharacterEncoding () {
		String val = (String)mcpCharEncoding.getSelectedItem();
		if (val == null)
			val = "ASERIESEBCDIC";
		return val;
	}
	
	public void setCompressionEnabledCheckBox (boolean state) {
		compressionEnabledCheckBox.setSelected(state);
	}
	
	public boolean getCompressionEnabledCheckBox () {
		return compressionEnabledCheckBox.isSelected();
	}
	
	/**
	 * The stored value is in milliseconds and the field shows whole seconds, truncated, so "30500"
	 * shows as 30. A non-numeric string throws NumberFormatException.
	 */
	public void setExecutionTimeout(String timeout) {
		int tOut = Integer.parseInt(timeout);
		tOut /= 1000;
		executionTimeout.setText(String.valueOf(tOut));
	}
	
	/**
	 * Converts the seconds in the field back to milliseconds, so 45 gives "45000"; a blank or
	 * non-numeric field yields an empty string. Field values above 2147483 exceed int range when
	 * multiplied and wrap around.
	 */
	public String getExecutionTimeout() {
		try {
			int timeout = Integer.parseInt(executionTimeout.getText());
			timeout *= 1000;
			return String.valueOf(timeout);
		}
		catch (Exception ex) {
			return "";
		}
	}
	
	/**
	 * Callback for NamePortDialog. Row -1, as passed by the Add button, appends a new row holding
	 * name and port; any other row, as passed by Edit, overwrites that row's two cells. Both paths
	 * redraw the table.
	 */
	public void saveRemoteNamePortValues(int row, String name, String port) {
		if (row == -1) {
			int rVal = npModel.createNewRow();
			npModel.setValueAt(name, rVal, 0);
			npModel.setValueAt(port, rVal, 1);
			namePortTable.updateUI();
			npTableScroll.updateUI();
		}	else {
			npModel.setValueAt(name, row, 0);
			npModel.setValueAt(port, row, 1);
			namePortTable.updateUI();
			npTableScroll.updateUI();
		}	
	}
	
}
