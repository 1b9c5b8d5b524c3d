package com.fenrenix.dtp.adminstudio;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 *  Implementation of the debug tab 
 *  of the Admin Tool main panel.
 *
 */

public class DebugPane extends TitledPanel {

	protected ButtonGroup traceLevel;
	protected JRadioButton offTrace;
	protected JRadioButton severeTrace;
	protected JRadioButton warningTrace;
	protected JRadioButton infoTrace;
	protected JRadioButton fineTrace;
	protected JRadioButton finerTrace;
	protected JRadioButton finestTrace;

	protected ButtonGroup traceBuffer;
	protected JRadioButton traceBufferYes;
	protected JRadioButton traceBufferNo;

	protected JButton defaultDumpDirectoryBrowseButton;
	protected JLabel defaultDumpDirectoryNoteLabel;
	protected JTextField defaultDumpDirectoryName;

	private TitledPanel traceLevelPane;
	private TitledPanel traceBufferPane;
	private TitledPanel defaultDumpDirectoryPane;

	/**
	 * Constructor
	 * 
	 */
	public DebugPane() {
		
		super(" Debug ");

		setPreferredSize(new Dimension(385, 385));

		// Set layout for the debug panel
		setLayout(new FlowLayout(FlowLayout.LEFT));

		// Create a trace level option pane.
		traceLevelPane = new TitledPanel(" Trace Level ", false);

		// Create a trace buffer option pane.
		traceBufferPane = new TitledPanel(" Trace Buffer ", false);

		// Set up the trace level pane.
		traceLevelPane.setLayout(new GridLayout(4,2));
		// The 4x2 grid has eight cells for seven buttons. Buttons fill row by row, and the last
		// cell stays empty.
		traceLevelPane.setPreferredSize(new Dimension(350, 150));
		
		// Set up the trace buffer pane.
		traceBufferPane.setLayout(new GridLayout(1,2));
		traceBufferPane.setPreferredSize(new Dimension(350, 60));

		traceLevel = new ButtonGroup();

		// These labels are the exact strings that setTraceLevel accepts and getTraceLevel returns.
		// Changing one means changing both methods.
		offTrace      = new JRadioButton("OFF");
		offTrace.setFont(FontManager.getPaneLabelFont());
		
		severeTrace   = new JRadioButton("SEVERE");
		severeTrace.setFont(FontManager.getPaneLabelFont());
				
		warningTrace  = new JRadioButton("WARNING");
		warningTrace.setFont(FontManager.getPaneLabelFont());
			
		infoTrace     = new JRadioButton("INFO");
		infoTrace.setFont(FontManager.getPaneLabelFont());
		
		fineTrace     = new JRadioButton("FINE");
		fineTrace.setFont(FontManager.getPaneLabelFont());
	
		finerTrace    = new JRadioButton("FINER");
		finerTrace.setFont(FontManager.getPaneLabelFont());
			
		finestTrace   = new JRadioButton("FINEST");
		finestTrace.setFont(FontManager.getPaneLabelFont());
		
		// Set the default setting for trace level.
		traceLevel.add(offTrace);
		// Group membership allows only one level at a time. OFF is preselected.
		offTrace.setSelected(true);
		traceLevel.add(severeTrace);
		traceLevel.add(warningTrace);
		traceLevel.add(infoTrace);
		traceLevel.add(fineTrace);
		traceLevel.add(finerTrace);
		traceLevel.add(finestTrace);

		traceBuffer = new ButtonGroup();

		traceBufferYes   = new JRadioButton("YES");
		traceBufferYes.setFont(FontManager.getPaneLabelFont());
		
		traceBufferNo    = new JRadioButton("NO");
		traceBufferNo.setFont(FontManager.getPaneLabelFont());
		
		// Set the default setting for trace buffer. 
		traceBuffer.add(traceBufferYes);
		traceBuffer.add(traceBufferNo);
		// NO is preselected.
		traceBufferNo.setSelected(true);

		// Add the trace level and trace buffer radio buttons to the corresponding
		// panes.
		traceLevelPane.add(offTrace);
		traceLevelPane.add(severeTrace);
		traceLevelPane.add(warningTrace);
		traceLevelPane.add(infoTrace);
		traceLevelPane.add(fineTrace);
		traceLevelPane.add(finerTrace);
		traceLevelPane.add(finestTrace);
	
		traceBufferPane.add(traceBufferYes);
		traceBufferPane.add(traceBufferNo);


		// Set up the Default Dump Directory panel
		defaultDumpDirectoryPane = new TitledPanel(" Default Dump Directory ", false);

		// Set layout for the Default Dump Directory panel
		defaultDumpDirectoryPane.setLayout(new FlowLayout(FlowLayout.LEFT));

		// Size the Default Dump Directory panel.
		defaultDumpDirectoryPane.setPreferredSize(new Dimension(360, 120));

		// The fixed table width of 340 makes the note wrap inside the 360-wide pane.
		String message = "<html><table width=340><tr><td><b>Note:</b> If a relatve name is supplied, it is "
				+ "relative to the current directory when the application server was started."
				+ "</td></tr></table></html>";

		defaultDumpDirectoryNoteLabel = new JLabel(message);
		defaultDumpDirectoryNoteLabel.setFont(FontManager.getPaneLabelFont());
		// Switches this label's foreground between the enabled and disabled label colors whenever
		// its enabled state changes.
		EnabledForegroundUpdater.attach(defaultDumpDirectoryNoteLabel);

		// Set up the text field
		defaultDumpDirectoryName = new JTextField("", 22);
		message = "Enter the path to the directory where dump files are created";
		defaultDumpDirectoryName.setToolTipText(message);

		// Set up the browse button for the Default Dump Directory field
		defaultDumpDirectoryBrowseButton = new JButton("Browse");
		defaultDumpDirectoryBrowseButton.setFont(FontManager.getPaneLabelFont());

		defaultDumpDirectoryBrowseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectDefaultDumpDirectoryName();
			}
		});

		// Add the note, text field and browse button to the Default Dump Directory panel
		defaultDumpDirectoryPane.add(defaultDumpDirectoryNoteLabel);
		defaultDumpDirectoryPane.add(Box.createHorizontalStrut(10));
		defaultDumpDirectoryPane.add(defaultDumpDirectoryName);
		defaultDumpDirectoryPane.add(defaultDumpDirectoryBrowseButton);
		
		// Add all three panes to the debug panel.
		add(traceLevelPane);
 		// A vertical strut is a component 10 pixels high and no wider.
 		add(Box.createVerticalStrut(10));
		add(traceBufferPane);
		add(Box.createVerticalStrut(10));
		add(defaultDumpDirectoryPane);

		// Disable the pane when first displayed.
		setComponentEnabledState(false);

	}


	/**
	 * Set whether or not the pane components are enabled.
	 * 
	 * @param state Whether the pane components are enabled.
	 */
	public void setComponentEnabledState(boolean state) {

		offTrace.setEnabled(state);
		severeTrace.setEnabled(state); 
		warningTrace.setEnabled(state);
		infoTrace.setEnabled(state);
		fineTrace.setEnabled(state);
		finerTrace.setEnabled(state);
		finestTrace.setEnabled(state);
		traceBufferYes.setEnabled(state);
		traceBufferNo.setEnabled(state);
		defaultDumpDirectoryBrowseButton.setEnabled(state);
		defaultDumpDirectoryNoteLabel.setEnabled(state);
		defaultDumpDirectoryName.setEnabled(state);
		traceLevelPane.setEnabled(state);
		traceBufferPane.setEnabled(state);
		defaultDumpDirectoryPane.setEnabled(state);
		// Each child is disabled explicitly, because disabling the container alone does not reach
		// them.
		setEnabled(state);
	}	

	/**
	 * Set the trace level for the debug pane.
	 * 
	 * @param level  Specified trace level
	 */
	public void setTraceLevel(String level) {

		// Matching is exact and case-sensitive. An unrecognized level leaves the current selection
		// unchanged, and a null level throws NullPointerException.
		if (level.equals("OFF")) {
			offTrace.setSelected(true);
		}
		
		else if (level.equals("SEVERE")) {
			severeTrace.setSelected(true);
		}

		else if (level.equals("WARNING")) {
			warningTrace.setSelected(true);
		}

		else if (level.equals("INFO")) {
			infoTrace.setSelected(true);
		}
			
		else if (level.equals("FINE")) {
			fineTrace.setSelected(true);
		}

	    else if (level.equals("FINER")) {
	    	finerTrace.setSelected(true);
	    }

	    else if (level.equals("FINEST")) {
		    finestTrace.setSelected(true);
	    }

	}

	/**
	 * Get the selected trace level.
	 * 
	 * @return trace level as a String value
	 */
	public String getTraceLevel() {

	    if (offTrace.isSelected()) {
	    	// Returns a new String each time, so callers must compare with equals.
	    	return new String("OFF");
	    }

		else if (severeTrace.isSelected()) {
			return new String("SEVERE");
		}

		else if (warningTrace.isSelected()) {
			return new String("WARNING");
		}
	
		else if (infoTrace.isSelected()) {
			return new String("INFO");
		}
		
		else if (fineTrace.isSelected()) {
			return new String("FINE");
		}
	
		else if (finerTrace.isSelected()) {
		    return new String("FINER");
		}

		else if (finestTrace.isSelected()) {
			return new String("FINEST");
		}

		else {
			// Reached only when no button in the group is selected.
			return null;
		}

	}

	
	/**
	 * Set the trace buffer code for the debug pane.
	 * 
	 * @param buffer  Specified buffer code
	 */
	public void setTraceBuffer(String buffer) {

		// Only the first non-blank character counts. "yes", " y" and "Yellow" all select YES, and
		// "no" selects NO. Any other letter leaves the selection unchanged. A blank string throws
		// StringIndexOutOfBoundsException, and null throws NullPointerException.
		buffer = buffer.trim().toUpperCase().substring(0, 1);

		if (buffer.equals("Y")) {
			traceBufferYes.setSelected(true);
		}

		else if (buffer.equals("N")) {
			traceBufferNo.setSelected(true);
		}
	}

	/**
	 * Get the selected trace buffer option.
	 */
	public String getTraceBuffer() {

		if (traceBufferYes.isSelected()) {
			return new String("YES");
		}

		else if (traceBufferNo.isSelected()) {
			return new String("NO");
		}

		else {
			// Reached only when neither button is selected.
			return null;
		}
	}

	/**
	 * Get the default dump directory name.
	 * 
	 * @return Default dump directory name. 
	 */
	public String getDefaultDumpDirectoryName() {
		// Surrounding whitespace is dropped. Returns "" when nothing is entered.
		return defaultDumpDirectoryName.getText().trim();
	}

	/**
	 * Set the default dump directory name.
	 * 
	 * @param dumpDirectoryName  Default dump directory name.
	 */
	public void setDefaultDumpDirectoryName(String dumpDirectoryName) {
		// A null name throws NullPointerException.
		defaultDumpDirectoryName.setText(dumpDirectoryName.trim());
	}

	/**
	 * Select the default dump directory
	 */
	private void selectDefaultDumpDirectoryName() {

		// The chooser starts from whatever path is currently typed in the field.
		JFileChooser fc = new JFileChooser(defaultDumpDirectoryName.getText());
		fc.setDialogTitle("Select Directory Where Dump Files Will Be Created");
		// Only directories can be chosen, because the value names a dump directory.
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = fc.showOpenDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File logDir = fc.getSelectedFile();
			// A chosen directory is always stored as an absolute path, replacing any relative name
			// that was typed.
			setDefaultDumpDirectoryName(logDir.getAbsolutePath());
		} 	
	} // selectDefaultDumpDirectoryName
}
