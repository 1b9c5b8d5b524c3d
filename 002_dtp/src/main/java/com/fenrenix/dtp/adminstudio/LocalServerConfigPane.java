package com.fenrenix.dtp.adminstudio;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * This class is used to capture and configure the local server configuration values.
 */
public class LocalServerConfigPane extends TitledPanel  {
	
	//local server name list table used by Local Server Configuration Panel
	protected JTable namePortTable;
	// Local server name list Data for table
	protected NamePortTableModel npModel;
	//local server name list table scroll pane
	protected JScrollPane npTableScroll;
	//Add local server name list button and panel
	protected JButton addButton;
	//Edit local server name list button and panel
	protected JButton editButton;
    //Delete local server name list button and panel
	protected JButton deleteButton;
	//Local Server Configuration AE Title Panel
	protected JLabel aeTitleLabel;
	//Local Server Configuration AE Title
	protected JTextField aeTitle;
	//Local Server Configuration Admin Name Panel
	protected JLabel adminNameLabel;
	//Local Server Configuration Admin Name
	protected JTextField adminName;
	//Local Server JNDI name label
	protected JLabel jndiNameLabel;
	//Local Server JNDI name
	protected JTextField jndiName;
	//Local Server name port list Table Dialog
	protected NamePortDialog npDialog;
	//Local server installation directory button
	protected JButton installDirLocationButton;
	//Local server installation directory label
	protected JLabel installDirLocationLabel;
	//local server installation directory string
	private String installDirString;
	
	
	/**
	 * `thisInstance` is read by the button listeners, where `this` is the listener object rather
	 * than this pane.
	 */
	private LocalServerConfigPane thisInstance; // Used for scope resolution within constructor.
	
	private PasswordPanel linkLayerPasswordPanel;
	
	/**
	 * Constructor:  Create local server confirguration panel object, put it on the screen, and label it.
	 */
	public LocalServerConfigPane() {
		super (" Local Server Configuration ");
		
		// The same 385 x 385 preferred size is used by MessageLoggingPane, so the two panes line
		// up when shown side by side.
		final int LAYOUT_WIDTH = 385;
		final int LAYOUT_HEIGHT = 385;
		
		setPreferredSize(new Dimension(LAYOUT_WIDTH, LAYOUT_HEIGHT));
		setLayout(new FlowLayout(FlowLayout.LEFT));
		thisInstance = this;
		
		final JPanel serverPortPane = new JPanel();
		final JPanel serverPortButtonPane = new JPanel();
		final JPanel parametersPane = new JPanel();
		
		String tooltipText = "<html><table width=\"475\"><tr><td>Link Layer Security is a Fenrenix proprietary feature of OSI-TP which secures the connection between OSI-TP peers with an optional password configured for each side.  Note that this is not the same as SSL/TLS.<br><br>If you want to use Link Layer Security, check the \"Enabled\" box.  Then click the \"Change\" button to enter a password for the local system.</td></tr></table></html>";		
		linkLayerPasswordPanel = new PasswordPanel(" Link Layer Security ", "Enabled", null, 10, null, "Change Local Link Layer Security Password", 1, null);
		linkLayerPasswordPanel.setToolTipText(tooltipText);

		final JPanel installDirLocationPane = new JPanel();

		
		Box leftColumn = Box.createVerticalBox();
		Box rightColumn = Box.createVerticalBox();
		Box contentArea = Box.createHorizontalBox();

		
		serverPortPane.setLayout(new FlowLayout(FlowLayout.LEFT));
		serverPortButtonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
		parametersPane.setLayout(new FlowLayout(FlowLayout.LEFT));
		installDirLocationPane.setLayout(new FlowLayout(FlowLayout.LEFT));
        // Fixed at 350 wide so the installation directory label, wrapped at 350 by setInstallDir,
        // stays inside this pane.
        installDirLocationPane.setPreferredSize(new Dimension(350, 80));

		
		npModel = new NamePortTableModel();
		namePortTable = new JTable(npModel);
		
		//Fix text in components to be the same (increased font size)
		namePortTable.setFont(FontManager.getPaneLabelFont());
		// This gives the name/port table a short viewport of about three rows; the scroll pane
		// supplies scrolling when there are more entries.
		namePortTable.setPreferredScrollableViewportSize(new Dimension(300, 60));
        
        //Fix column width problem
        EnabledForegroundUpdater.attach(namePortTable);
		
		npTableScroll = new JScrollPane(namePortTable);
		
		addButton = new JButton("Add");
		//Fix text in components to be the same (increased font size)
		addButton.setFont(FontManager.getPaneLabelFont());
		addButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Index -1 tells the dialog this is a new entry; saveLocalNamePortValues
						// treats -1 as "append a new row".
						npDialog = new NamePortDialog("LOCAL", thisInstance, -1, null,null);
						npDialog.setVisible(true);
					}
				}
		);
		
		editButton = new JButton("Edit");	
		//Fix text in components to be the same (increased font size)
		editButton.setFont(FontManager.getPaneLabelFont());
		editButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						int row = namePortTable.getSelectedRow();
						// getSelectedRow returns -1 when nothing is selected; Edit then does
						// nothing instead of opening an empty dialog.
						if (row >= 0) {
							// The current row index goes to the dialog along with the name (column
							// 0) and port (column 1), so saving overwrites this row rather than
							// adding one.
							npDialog = new NamePortDialog("LOCAL", thisInstance, row, npModel.getValueAt(row, 0).toString(), npModel.getValueAt(row, 1).toString());
							npDialog.setVisible(true);
						}
					}
				}
		);
		
		deleteButton = new JButton("Delete");
		//Fix text in components to be the same (increased font size)
		deleteButton.setFont(FontManager.getPaneLabelFont());
		deleteButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						npModel.deleteExistingRow(namePortTable.getSelectedRow());
						// The table and scroll pane are refreshed after the model changes so the
						// removed row disappears from the screen.
						namePortTable.updateUI();
						npTableScroll.updateUI();
					}
				}
		);	
		
		// Created without text; setComponentEnabledState assigns "AE Title:" or "AP Title:".
		aeTitleLabel = new JLabel();
		//Fix text in components to be the same (increased font size)
		aeTitleLabel.setFont(FontManager.getPaneLabelFont());
		aeTitle = new JTextField(25);
		
		// Created without text; setComponentEnabledState assigns "Admin Name:" or "Admin Prefix:".
		adminNameLabel = new JLabel();
		//Fix text in components to be the same (increased font size)
		adminNameLabel.setFont(FontManager.getPaneLabelFont());
		adminName = new JTextField(10);

		//Local Server JNDI name
		jndiNameLabel = new JLabel("JNDI Name: ");
		//Fix text in components to be the same (increased font size)
		jndiNameLabel.setFont(FontManager.getPaneLabelFont());
		jndiName = new JTextField(10);

		
		//Local server select installation directory
		installDirLocationButton = new JButton("Select Installation Directory Location");
		installDirLocationButton.setFont(FontManager.getPaneLabelFont());
		installDirLocationLabel = new JLabel("");
		// This starts the directory as an empty string rather than null, so getInstallDir and the
		// file chooser never see null before a directory is chosen.
		installDirString = "";
        installDirLocationLabel.setFont(FontManager.getPaneLabelFont());
		installDirLocationButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						selectInstallDir();
					}
				}
		);
		
		
		// Create local server name list panel
        serverPortPane.add(npTableScroll);
        serverPortPane.add(Box.createHorizontalGlue());
        
        
		// Create local server name list buttons panel
        serverPortButtonPane.add(addButton);
		serverPortButtonPane.add(Box.createHorizontalStrut(5));
		serverPortButtonPane.add(editButton);
		serverPortButtonPane.add(Box.createHorizontalStrut(5));
        serverPortButtonPane.add(deleteButton);
        serverPortButtonPane.add(Box.createHorizontalGlue());

        
		// Create panel for local server parameters such as AE title and admin name
		leftColumn.add(aeTitleLabel);
		leftColumn.add(Box.createVerticalStrut(10));
		leftColumn.add(adminNameLabel);
		leftColumn.add(Box.createVerticalGlue());
		
		rightColumn.add(aeTitle);
		rightColumn.add(Box.createVerticalStrut(5));
		rightColumn.add(adminName);
		rightColumn.add(Box.createVerticalGlue());


		
		contentArea.add(leftColumn);
		contentArea.add(Box.createHorizontalStrut(5));
		contentArea.add(rightColumn);
		parametersPane.add(contentArea);
		
		//Local server installation directory
        installDirLocationPane.add(installDirLocationButton);
		installDirLocationPane.add(Box.createHorizontalStrut(10));
        installDirLocationPane.add(installDirLocationLabel);
		
		add(serverPortPane);
		add(serverPortButtonPane);
		add(Box.createVerticalStrut(10));
		add(parametersPane);
		add(Box.createVerticalStrut(10));
        add(linkLayerPasswordPanel);
		add(Box.createVerticalStrut(10));
		add(installDirLocationPane);
		
		// The pane starts disabled, and this call must stay because it is also what first gives
		// the AE title and admin name labels their text.
		setComponentEnabledState(false, false);
	    
	}
	

	
	/**
	 * This appends one row per name and never clears existing rows, so calling it twice duplicates
	 * the list. The port column stays unset until setLocalPortNumbers runs. A null array is
	 * ignored.
	 */
	public void setLocalServerNames(String[] names) {
		if(names == null) {
			return;
		}
        int rVal=0;
		for(int i=0; i < names.length; i++) {
			rVal = npModel.createNewRow();
			npModel.setValueAt(names[i], rVal, 0);
		}
		namePortTable.updateUI();
		npTableScroll.updateUI();
		return;
	}
	
	/**
	 * Each name is followed by ';', so names A and B give "A;B;". With no rows the result is null,
	 * not an empty string.
	 */
	public String getLocalServerNames() {
		String retVal = null;
		int rows = npModel.getRowCount();
		for(int i=0; i < rows; i++) {
			if(retVal == null)
				retVal = "";
			retVal = retVal + npModel.getValueAt(i, 0) + ";";
		}
		return retVal;
	}

	/**
	 *
	 * @return the first local server name, or null if there is none
	 */
	public String getFirstLocalServerName() {
		// This returns null if there is no row 0 or its cell cannot be read.
		try {
			return npModel.getValueAt(0, 0).toString().trim();
		}
		catch(Exception ex) { }
		return null;
	}


	/**
	 * Port i is written into row i, so the rows must already exist. Call setLocalServerNames
	 * first: names {A,B} then ports {100,200} pairs A with 100 and B with 200.
	 */
	public void setLocalPortNumbers(int[] numbers) {
		if(numbers == null) {
			return;
		}
		for(int i=0; i < numbers.length; i++) {
			npModel.setValueAt(Integer.toString(numbers[i]), i, 1);
		}
		namePortTable.updateUI();
		npTableScroll.updateUI();
		return;
	}
	
	/**
	 * Same format as getLocalServerNames, for example "100;200;", or null when there are no rows.
	 */
	public String getLocalPortNumbers() {
		String retVal = null;
		int rows = npModel.getRowCount();
		for(int i=0; i < rows; i++) {
			if(retVal == null)
				retVal = "";
			retVal = retVal + npModel.getValueAt(i, 1) + ";";
		}
		return retVal;
	}
	
	//AE Title for Local Server pane
	public void setLocalAeTitle(String title) {
		aeTitle.setText(title);
	}
	
	public String getLocalAeTitle() {
		return aeTitle.getText();
	}
	
	//Admin name for Local Server pane
	public void setLocalAdminName(String name) {
		adminName.setText(name);
	}
	
	public String getLocalAdminName() {
		return adminName.getText();
	}
	
	//Enable check box for Local Server pane
	public void setLinkLayerSecurityEnabledCheckBox(boolean state) {
		linkLayerPasswordPanel.setCheckboxSelected(state);
	}
	
	//Password for Local Server pane
	public void setEncryptedLinkLayerPassword(String password) {
		linkLayerPasswordPanel.setEncryptedPassword(password);		
	}
	
	//Password for Local Server pane
	public String getEncryptedLinkLayerPassword() {
		return linkLayerPasswordPanel.getEncryptedPassword();		
	}

	//Location of DTP Connector installation for Local Server pane.
	public void setInstallDir(String installDirString) {
		this.installDirString = installDirString;
		// The path is wrapped in a 350-wide HTML table so a long path breaks onto several lines
		// inside the pane.
		final String message = "<html><table width=350><tr><td>" + this.installDirString + "</td></tr></table></html>";
		this.installDirLocationLabel.setText(message);
	}
	
	public String getInstallDir() {
		return installDirString;
	}
	
	
	/**
	 * This will enable or disable all components in the panel's state is controlled by the Server Configuration Combo Box
	 * contains the state to which those fields will be set
	 * @param enablePanel - contains the state to which those fields will be set
	 * @param clusterDeployment 
	 */
	public void setComponentEnabledState(boolean enablePanel, boolean clusterDeployment) {
		//set the Local server name list table
		namePortTable.setEnabled(enablePanel && !clusterDeployment);
		//set the local server name list scroll pane
		npTableScroll.setEnabled(enablePanel && !clusterDeployment);
		//set the Local server name lost add button
		addButton.setEnabled(enablePanel && !clusterDeployment);
		//set the local server name list edit button
		editButton.setEnabled(enablePanel && !clusterDeployment);
		//set the local server name list delete button
		deleteButton.setEnabled(enablePanel && !clusterDeployment);
		//set the local server configuration panel ae title
		aeTitleLabel.setEnabled(enablePanel);
		//set the local server configuration panel ae title
		aeTitle.setEnabled(enablePanel);
		//set the local server configuration panel admin name
		adminNameLabel.setEnabled(enablePanel);
		//set the local server configuration panel admin name
		adminName.setEnabled(enablePanel);
		//set the local server configuration panel jndi name
		jndiNameLabel.setEnabled(enablePanel);
		//set the local server configuration panel jndi name
		jndiName.setEnabled(enablePanel);
		//set the local server configuration panel, link layer password check box
		linkLayerPasswordPanel.setEnabled(enablePanel);
		//set the local server configuration panel installation directory button
		installDirLocationButton.setEnabled(enablePanel);
		//set the local server configuration panel installation directory label
		installDirLocationLabel.setEnabled(enablePanel);
		// set the local server panel
		setEnabled(enablePanel);

		//set the local server configuration panel ae title
		if(clusterDeployment == true) {
			aeTitleLabel.setText("AP Title:");
		}
		else {
			aeTitleLabel.setText("AE Title:");
		}
		//set the local server configuration panel admin name
		if(clusterDeployment == true) {
			adminNameLabel.setText("Admin Prefix:");
		}
		else {
			adminNameLabel.setText("Admin Name:");
		}

		return;
	}
	
	
	/**
	 * Used by the Local Server Server/Port Dialog Box to save the Server/Port Values
	 * @param index The array location where the Server/Port values should be written
	 * @param server
	 * @param port
	 */
	public void saveLocalNamePortValues(int index, String server, String port) {
		// -1 means a new entry and is appended as a new row. Any other value overwrites that
		// existing row in place.
		if (index == -1) {
			int rVal = npModel.createNewRow();
			npModel.setValueAt(server, rVal, 0);
			npModel.setValueAt(port, rVal, 1);
			namePortTable.updateUI();
			npTableScroll.updateUI();
		}
		else {
			npModel.setValueAt(server, index, 0);
			npModel.setValueAt(port, index, 1);
			namePortTable.updateUI();
			npTableScroll.updateUI();
		}
	}
	
	
   /**
    * Display a Directory Chooser dialog and allows user to select a directory, then update the
    * text field with the path name.
    */
   private void selectInstallDir() {

		// Display dialog with current installation directory value.
		JFileChooser fc = new JFileChooser(installDirString);
		// The chooser opens at the current installation directory.
		fc.setDialogTitle("Select Directory Where DTP Connector is Installed");
		
		// Only allow directory selection: user cannot select a file as the installation directory.
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		int returnVal = fc.showOpenDialog(this);
		
		// If user selected a directory, then we will update the installation directory value with the
		// new directory selected.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File installDirDir = fc.getSelectedFile();
			// The absolute path goes through setInstallDir so the stored value and the label stay
			// in step.
			setInstallDir(installDirDir.getAbsolutePath());
   	    }
   }	
}
