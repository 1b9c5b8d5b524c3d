package com.fenrenix.dtp.adminstudio;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;

import javax.resource.ResourceException;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * This class is used to capture and configure the message logging configuration information.
 */
public class MessageLoggingPane extends TitledPanel {

    public final MessageLoggingPane thisInstance;    // Used for scope resolution within constructor.

    /* Message Log Directory Fields */
    protected JButton messageLogDirectoryBrowseButton;
    protected JLabel messageLogDirectoryNoteLabel; //Info note for Message Log Directory
    protected JLabel messageLogDirectoryNameLabel; //Message Log Directory Name
    protected JLabel messageLogFileNameLabel; //Message Log File Name
    protected JTextField messageLogDirectoryName; //Message Log Directory Name Text box
    protected JTextField messageLogFileName; //Message Log File Name Text box

    /* Message Log Cycle Sizes the Panel */
    protected JLabel messageLogCycleSizeLabel; //Cycle Size Label for Message Log Info Text box
    protected JTextField messageLogCycleSize; // Cycle Size Text for Message Log Info Text box
    protected JLabel messageLogNumCyclesLabel; //Number of Cycles Label for Message Log Text box
    protected JTextField messageLogNumCycles; // Number of Cycles Text for Message Log Text box

    /* Message Log Append To Cycle the Panel */
    protected ButtonGroup cycleAppend; //Button group for Append To Cycle
    protected JRadioButton cycleAppendYes; //Append Yes to Cycle
    protected JRadioButton cycleAppendNo; //Append No to Cycle
    private TitledPanel messageLogLocationPane;  // Panel holding the message log file location components.
    private TitledPanel cycleAppendPane;  // Panel holding the append to existing cycle choice.
	
	
	
	
	/**
	 * Constructor:  Create message logging panel object, put it on the screen, and label it.
	 */
	public MessageLoggingPane() {
		super(" Log/Trace Message Logging ");

		// This is set first so the focus listener built below can pass the pane as the parent of
		// its error dialog.
		thisInstance = this;

		final int LAYOUT_WIDTH = 385;
        final int LAYOUT_HEIGHT = 385;

        setPreferredSize(new Dimension(LAYOUT_WIDTH, LAYOUT_HEIGHT));
        setLayout(new FlowLayout(FlowLayout.LEFT));

		messageLogLocationPane = new TitledPanel(" Message Log File Location ", false);
		JPanel parametersPane = new JPanel();
		cycleAppendPane = new TitledPanel(" Append To Existing Cycle ", false);

		Box leftColumn = Box.createVerticalBox();
		Box rightColumn = Box.createVerticalBox();
		Box contentArea = Box.createHorizontalBox();
		String message;

        messageLogLocationPane.setLayout(new FlowLayout(FlowLayout.LEFT));
        // The 360-wide location pane works with the 340-wide HTML labels below: none of them
        // leaves room on its row for another component.
        messageLogLocationPane.setPreferredSize(new Dimension(360, 200));
        parametersPane.setLayout(new FlowLayout(FlowLayout.LEFT));
		cycleAppendPane.setLayout(new FlowLayout(FlowLayout.LEFT));
        cycleAppendPane.setPreferredSize(new Dimension(360, 60));

		// In the FlowLayout this 340-wide note fills its row, so the directory label starts on the
		// next line.
		message = "<html><table width=340><tr><td>" +
			"<b>Note:</b> If Directory Name is blank, it defaults to the current directory when " +
			"the application server was started." +
			"</td></tr></table></html>";
		messageLogDirectoryNoteLabel = new JLabel(message);
		//Fix text in components to be the same (increased font size)
        messageLogDirectoryNoteLabel.setFont(FontManager.getPaneLabelFont());
        //Fix column width problem	
        EnabledForegroundUpdater.attach(messageLogDirectoryNoteLabel);

		// The label is forced to 340 wide so the directory field and Browse button wrap onto the
		// line below it.
		message = "<html><table width=340><tr><td>" + "Directory Name:" + "</td></tr></table></html>";
		messageLogDirectoryNameLabel = new JLabel(message);
		//Fix text in components to be the same (increased font size)
		messageLogDirectoryNameLabel.setFont(FontManager.getPaneLabelFont());
        //Fix column width problem	
        EnabledForegroundUpdater.attach(messageLogDirectoryNameLabel);

		// This likewise pushes the file name field onto its own line below the label.
		message = "<html><table width=340><tr><td>" + "Base File Name:" + "</td></tr></table></html>";
		messageLogFileNameLabel = new JLabel(message);
		//Fix text in components to be the same (increased font size)
		messageLogFileNameLabel.setFont(FontManager.getPaneLabelFont());
        //Fix column width problem	
        EnabledForegroundUpdater.attach(messageLogFileNameLabel);

		messageLogDirectoryName = new JTextField("", 22);
		messageLogDirectoryBrowseButton = new JButton("Browse");
		//Fix text in components to be the same (increased font size)
		messageLogDirectoryBrowseButton.setFont(FontManager.getPaneLabelFont());

		messageLogDirectoryBrowseButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    selectMessageLogDirectoryName();
                }
            });
		
		messageLogFileName = new JTextField("", 15);
		messageLogFileName.addFocusListener(
						new FocusAdapter() {
							// The check runs when the field loses focus. An error only shows a
							// dialog; the text is kept and focus is not forced back.
							@Override
							public void focusLost(FocusEvent fe) {
								try {
									checkMessageLogFileName(messageLogFileName.getText());
								}
								catch (Exception e) {
									String message = "<html><table width=600><tr><td>" +
									"Error in the Message Log Base File Name field: " + e.getMessage() +
									"</td></tr></table></html>";
									// `thisInstance` is used because `this` here is the
									// FocusAdapter, not a component.
									JOptionPane.showMessageDialog(thisInstance, message, "Error", JOptionPane.ERROR_MESSAGE);
								}
							}
						}
		);
		messageLogCycleSizeLabel = new JLabel("Message Log Cycle Size (kb): ");
		//Fix text in components to be the same (increased font size)
		messageLogCycleSizeLabel.setFont(FontManager.getPaneLabelFont());
		messageLogCycleSize = new JTextField(5);
		messageLogNumCyclesLabel = new JLabel("Number of message log cycles: ");
		//Fix text in components to be the same (increased font size)
		messageLogNumCyclesLabel.setFont(FontManager.getPaneLabelFont());
		messageLogNumCycles = new JTextField (5);

		cycleAppend = new ButtonGroup();
		cycleAppendYes = new JRadioButton("YES");
		//Fix text in components to be the same (increased font size)
		cycleAppendYes.setFont(FontManager.getPaneLabelFont());
		cycleAppendNo = new JRadioButton("NO");
		//Fix text in components to be the same (increased font size)
		cycleAppendNo.setFont(FontManager.getPaneLabelFont());
		cycleAppend.add(cycleAppendYes);
		cycleAppend.add(cycleAppendNo);
		// NO is selected by default, so getCycleAppend returns "NO" until something else is
		// chosen.
		cycleAppendNo.setSelected(true);
		
		// Add message log directory components
		messageLogLocationPane.add(messageLogDirectoryNoteLabel);

		messageLogLocationPane.add(messageLogDirectoryNameLabel);
		messageLogLocationPane.add(Box.createHorizontalStrut(10));
	    messageLogLocationPane.add(messageLogDirectoryName);
	    messageLogLocationPane.add(messageLogDirectoryBrowseButton);

		messageLogLocationPane.add(messageLogFileNameLabel);
		messageLogLocationPane.add(Box.createHorizontalStrut(10));
	    messageLogLocationPane.add(messageLogFileName);
		
		// Add message log control parameters components
	    leftColumn.add(messageLogCycleSizeLabel);
		leftColumn.add(Box.createVerticalStrut(10));
		leftColumn.add(messageLogNumCyclesLabel);
		leftColumn.add(Box.createVerticalGlue());
		
		rightColumn.add(messageLogCycleSize);
		rightColumn.add(Box.createVerticalStrut(5));
		rightColumn.add(messageLogNumCycles);
		rightColumn.add(Box.createVerticalGlue());
		
		contentArea.add(leftColumn);
		contentArea.add(Box.createHorizontalStrut(15));
		contentArea.add(rightColumn);
		parametersPane.add(contentArea);
		
		// Add append to existing cycle radio button choice
		cycleAppendPane.add(cycleAppendYes);
		cycleAppendPane.add(cycleAppendNo);

		add(messageLogLocationPane);
		add(Box.createVerticalStrut(15));
		add(parametersPane);
		add(Box.createVerticalStrut(15));
		add(cycleAppendPane);

        // The pane starts disabled until its owner enables it.
        setComponentEnabledState(false);

    }

    
	/**
    * Enable or disable the components of this panel.
    * @param state the enable/disable state of the message log location pane, parameters pane, etc.
    */
    public void setComponentEnabledState(boolean state) {
        messageLogDirectoryBrowseButton.setEnabled(state);
        messageLogDirectoryNoteLabel.setEnabled(state);
        messageLogDirectoryNameLabel.setEnabled(state);
        messageLogFileNameLabel.setEnabled(state);
        messageLogDirectoryName.setEnabled(state);
        messageLogFileName.setEnabled(state);
		messageLogCycleSizeLabel.setEnabled(state);
        messageLogCycleSize.setEnabled(state);
        messageLogNumCyclesLabel.setEnabled(state);
        messageLogNumCycles.setEnabled(state);
        cycleAppendYes.setEnabled(state);
		cycleAppendNo.setEnabled(state);
		messageLogLocationPane.setEnabled(state);
		cycleAppendPane.setEnabled(state);
        setEnabled(state);
		return;
    }

	/**
	 * This method returns the message log directory name entered on this panel.
	 * @return String - the message log directory (with any leading or trailing spaces removed)
	 */
	private String getMessageLogDirectoryName() {
		return this.messageLogDirectoryName.getText().trim();
	}


	/**
	 * This method sets the message log directory name shown on this panel.
	 * @param logDirectoryName the message log directory string
	 */
	private void setMessageLogDirectoryName(String logDirectoryName) {
		// logDirectoryName must not be null; it is trimmed before display.
		this.messageLogDirectoryName.setText(logDirectoryName.trim());
		return;
	}


	/**
	 * This method returns the message log file name entered on this panel.
	 * @return String - the message log file name (with any leading or trailing spaces removed)
	 */
	private String getMessageLogFileName() {
		return this.messageLogFileName.getText().trim();
	}


	/**
	 * This is a validation method used to ensure that the data provided by the user for the log file name is
	 * valid.
	 * @param logFileName
	 * @throws ResourceException if the provided data is invalid.
	 */
	private void checkMessageLogFileName(String logFileName) throws ResourceException {
		// The name is appended after the directory in getMessageLogFilePath and split at the last
		// slash in setMessageLogFilePath. A slash inside it would move part of the name into the
		// directory on the next load.
		logFileName = logFileName.trim();
		if (logFileName.length() == 0) {
			throw new ResourceException("value cannot be blank.");
		}

		// Make sure there are no slash characters.
		if ((logFileName.indexOf('\\') >= 0) || (logFileName.indexOf('/') >= 0)) {
			throw new ResourceException("value cannot contain a slash character.");
		}

		return;
	}


	/**
	 * This method sets the message log file name shown on this panel.
	 * @param logFileName the message log file name
	 */
	private void setMessageLogFileName(String logFileName) {
		// logFileName must not be null; it is trimmed before display.
		this.messageLogFileName.setText(logFileName.trim());
		return;
	}


	/**
	 * This method returns the full message log file path, which is the combination of the message log
	 * directory name and the message log file name entered on this panel.
	 * @return String - full message log file path (directory name plus file name)
	 */
	public String getMessageLogFilePath() {
		// Examples: dir "C:\logs" + file "msg" gives "C:\logs\msg"; dir "/var/log" gives
		// "/var/log/msg"; dir "C:\a/b" contains '/', so "C:\a/b/msg"; a blank dir gives just
		// "msg".
		final String messageLogDirectoryNameString = this.getMessageLogDirectoryName();
		final String messageLogFileNameString = this.getMessageLogFileName();

		// 500 is only the initial capacity; longer paths still fit.
		StringBuffer path = new StringBuffer(500);

		if ((messageLogDirectoryNameString != null) && (messageLogDirectoryNameString.length() > 0)) {
			path.append(messageLogDirectoryNameString);
			// No separator is added when the directory already ends with one, as it does after
			// setMessageLogFilePath, so it is never doubled.
			if (!messageLogDirectoryNameString.endsWith("/") && !messageLogDirectoryNameString.endsWith("\\")) {
				// Append a slash character.  We check to see if user used forward or backward slashes
				// in the path name and we use that for the appended slash character.
				if ((messageLogDirectoryNameString.indexOf('/') == -1) && (messageLogDirectoryNameString.indexOf('\\') != -1)) {
					path.append('\\');
				}
				else {
					path.append('/');
				}
			}
		}

		if (messageLogFileNameString != null) {
			path.append(messageLogFileNameString);
		}

		return(path.toString());
	}


	/**
	 * This method sets the message log file path, which is the combination of the message log
	 * directory name and the message log file name shown on this panel.  The message log file
	 * path is split into its components:  the directory name and the file name (this string
	 * parameter is not displayed directly on the screen).
	 * @param messageLogFilePath the full message log file path (directory name plus file name)
	 */
	public void setMessageLogFilePath(String messageLogFilePath) {
		// The input must not be null. Example: "C:\logs\msg" has its last '\' at 7, so fileStart
		// is 8, the dir is "C:\logs\" and the file is "msg". A path with no slash gives fileStart
		// 0, a blank dir and the whole string as the file.
		messageLogFilePath = messageLogFilePath.trim();
		int lastBackSlashIndex = messageLogFilePath.lastIndexOf('\\');
		int lastSlashIndex = messageLogFilePath.lastIndexOf('/');
		int fileStartIndex = Math.max(lastBackSlashIndex, lastSlashIndex) + 1;
		setMessageLogDirectoryName(messageLogFilePath.substring(0, fileStartIndex));
		setMessageLogFileName(messageLogFilePath.substring(fileStartIndex));

		return;
	}


	/**
    * Sets the log cycle size on the gui
    * @param size log cycle size
    */
    public void setMessageLogCycleSize(String size) {
    	//set the log cycle size
        this.messageLogCycleSize.setText(size);
    }

	/**
    * gets the log cycle size on the gui
    * @return String, the log cycle size
    */
    public String getMessageLogCycleSize() {
    	//call the appropriate Text Box method and return this value
        return this.messageLogCycleSize.getText();
    }

	
	/**
    * Sets the number of log cycles on the gui
    * @param numCycles number of log cycles
    */
    public void setMessageLogNumCycles(String numCycles) {
    	//set the number of log cycles
        this.messageLogNumCycles.setText(numCycles);
    }
    
    
    /**
     * gets the number of log cycles on the gui
     * @return String, the number of log cycles
     */
     public String getMessageLogNumCycles() {
     	//call the appropriate Text Box method and return this value
     	return this.messageLogNumCycles.getText();
     }

    

	/**
	 * Sets the cycle append button on the gui
	 * @param buffer "Y..." selects YES, "N..." selects NO
	 */
	public void setCycleAppend(String buffer) {
		// Only the first character counts, case-insensitive: "yes" and "Y" both select YES. Any
		// other letter leaves the selection unchanged. An empty or null value throws.
		buffer = buffer.trim().toUpperCase().substring(0, 1);
		if(buffer.equals("Y")) 
			cycleAppendYes.setSelected(true);
		else if(buffer.equals("N"))
			cycleAppendNo.setSelected(true);
	}


	/**
	 * gets the cycle append button on the gui
	 * @return String, "YES" or "NO" depending on the selected button, or null if none is selected
	 */
	public String getCycleAppend() {

		if(cycleAppendYes.isSelected())
			return (new String("YES"));
		if(cycleAppendNo.isSelected()) {
			return (new String("NO"));
		}

		// Choice was invalid.
		return null;
	}


   /**
    * Display a Directory Chooser dialog and allows user to select a directory, then update the
    * text field with the path name.
    */
   private void selectMessageLogDirectoryName() {

		// Display dialog with current message log directory value.
		JFileChooser fc = new JFileChooser(messageLogDirectoryName.getText());
		fc.setDialogTitle("Select Directory Where Message Log Will Be Created");
		
		// Only allow directory selection: user cannot select a file as the log directory.
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		int returnVal = fc.showOpenDialog(this);
		
		// If user selected a directory, then we will update the message log directory value with the
		// new directory selected.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File logDir = fc.getSelectedFile();
			// The absolute path is stored trimmed, the same as typed input.
			setMessageLogDirectoryName(logDir.getAbsolutePath());
   	    }
   }	


}
