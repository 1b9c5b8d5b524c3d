/*
 * Panel for editing transaction log settings. It has a location sub-panel with directory and file
 * name fields and a Browse button, and a two-column block with block size, file size and heuristic
 * keep time fields. Callers load and read values through public setters and getters, which pass
 * text through unchanged. The log path is the exception: setTransLogFilePath splits it into
 * directory and file name, and getTransLogFilePath joins them back. The file name is checked when
 * its field loses focus. The panel starts fully disabled, and setComponentEnabledState turns every
 * control on or off together.
 */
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
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

//*****************************************************************************
//*****************************************************************************
public class TransactionLoggingPane
		extends TitledPanel
	{
	// GUI Components
	//-------------------------------------------------------------------------
	protected JButton transLogDirectoryBrowseButton;
	protected JLabel transLogDirectoryNoteLabel;
	protected JLabel transLogDirectoryNameLabel;
	protected JLabel transLogFileNameLabel;
	protected JTextField transLogDirectoryName;
	protected JTextField transLogFileName;
	protected JLabel transLogBlockSizeLabel;
	protected JTextField transLogBlockSize;
	protected JLabel transLogFileSizeLabel;
	protected JTextField transLogFileSize;
	protected JLabel heuristicKeepTimeLabel;
	protected JTextField heuristicKeepTime;
	/**
	 * Inside the anonymous listeners, "this" is the listener, so this field gives them the pane to
	 * use as the parent of the error dialog.
	 */
	public final TransactionLoggingPane thisInstance = this;
	/**
	 * Kept as a field, not a local, so setComponentEnabledState can enable and disable it, which
	 * recolours its border title.
	 */
	private TitledPanel transLogLocationPane;

//------------------------------------------------------------------------------
	public TransactionLoggingPane()
		{
		super(" Transaction Logging ");
		// The outer size of 385x385 leaves room for the 360-pixel-wide location sub-panel inside
		// it.
		setPreferredSize(new Dimension(385, 385));
		setLayout(new FlowLayout(FlowLayout.LEFT));

		// Passing false selects the interior border title font, so this nested title differs from
		// the outer panel's exterior font.
		transLogLocationPane = new TitledPanel(" Transaction Log File Location ", false);
		final JPanel parametersPane = new JPanel();
		final Box leftColumn = Box.createVerticalBox();
		final Box rightColumn = Box.createVerticalBox();
		final Box contentArea = Box.createHorizontalBox();

		transLogLocationPane.setLayout(new FlowLayout(FlowLayout.LEFT));
		transLogLocationPane.setPreferredSize(new Dimension(360, 200));
		parametersPane.setLayout(new FlowLayout(FlowLayout.LEFT));

		// The HTML table with width=340 makes the note wrap inside the 360-pixel-wide location
		// sub-panel rather than stretch on one line.
		String message = "<html><table width=340><tr><td>"
			+ "<b>Note:</b> If Directory Name is blank, it defaults to the current directory "
			+ "when the application server was started."
			+ "</td></tr></table></html>";
		transLogDirectoryNoteLabel = new JLabel(message);
		transLogDirectoryNoteLabel.setFont(FontManager.getPaneLabelFont());
		EnabledForegroundUpdater.attach(transLogDirectoryNoteLabel);

		message = "<html><table width=340><tr><td>Directory Name:</td></tr></table></html>";
		transLogDirectoryNameLabel = new JLabel(message);
		transLogDirectoryNameLabel.setFont(FontManager.getPaneLabelFont());
		EnabledForegroundUpdater.attach(transLogDirectoryNameLabel);

		message = "<html><table width=340><tr><td>File Name:</td></tr></table></html>";
		transLogFileNameLabel = new JLabel(message);
		transLogFileNameLabel.setFont(FontManager.getPaneLabelFont());
		EnabledForegroundUpdater.attach(transLogFileNameLabel);

		// The field starts empty; an empty directory means getTransLogFilePath returns the bare
		// file name.
		transLogDirectoryName = new JTextField("", 22);
		transLogDirectoryBrowseButton = new JButton("Browse");
		transLogDirectoryBrowseButton.setFont(FontManager.getPaneLabelFont());
		transLogDirectoryBrowseButton.addActionListener(
			new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
					{
					selectTransLogDirectoryName();
					}
				}
			);

		transLogFileName = new JTextField("", 15);
		transLogFileName.addFocusListener(
			new FocusAdapter()
				{
				public void focusLost(FocusEvent fe)
					{
					// checkTransLogFileName throws for a blank name or a name with a slash. Any
					// exception's message is shown in a modal error dialog. The field is neither
					// reset nor refocused, so the invalid text stays and focus still moves on.
					try
						{
						checkTransLogFileName(transLogFileName.getText());
						}
					catch(final Exception e)
						{
						String message = "<html><table width=600><tr><td>"
							+"Error in the Transaction Log File Name field: "
							+ e.getMessage()
							+ "</td></tr></table></html>";
						JOptionPane.showMessageDialog(
							thisInstance,
							message,
							"Error",
							JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			);

		transLogBlockSizeLabel = new JLabel("Transaction Log Block Size (kb): ");
		transLogBlockSizeLabel.setFont(FontManager.getPaneLabelFont());
		transLogBlockSize = new JTextField(5);

		transLogFileSizeLabel = new JLabel("Transaction Log File Size (blocks): ");
		transLogFileSizeLabel.setFont(FontManager.getPaneLabelFont());
		transLogFileSize = new JTextField(5);

		heuristicKeepTimeLabel = new JLabel("Time that heuristics are kept (sec): ");
		heuristicKeepTimeLabel.setFont(FontManager.getPaneLabelFont());
		heuristicKeepTime = new JTextField(5);

		// With a left-aligned FlowLayout in a 360-pixel panel, each 340-wide label takes a row,
		// and the 10-pixel strut indents the field placed after it.
		transLogLocationPane.add(transLogDirectoryNoteLabel);
		transLogLocationPane.add(transLogDirectoryNameLabel);
		transLogLocationPane.add(Box.createHorizontalStrut(10));
		transLogLocationPane.add(transLogDirectoryName);
		transLogLocationPane.add(transLogDirectoryBrowseButton);
		transLogLocationPane.add(transLogFileNameLabel);
		transLogLocationPane.add(Box.createHorizontalStrut(10));
		transLogLocationPane.add(transLogFileName);

		// Labels and their fields sit in separate vertical boxes, so rows line up only through the
		// struts in each column. Change both columns together when adding or removing a row.
		leftColumn.add(transLogBlockSizeLabel);
		leftColumn.add(Box.createVerticalStrut(10));
		leftColumn.add(transLogFileSizeLabel);
		leftColumn.add(Box.createVerticalStrut(10));
		leftColumn.add(heuristicKeepTimeLabel);
		leftColumn.add(Box.createVerticalGlue());

		rightColumn.add(transLogBlockSize);
		rightColumn.add(Box.createVerticalStrut(5));
		rightColumn.add(transLogFileSize);
		rightColumn.add(Box.createVerticalStrut(5));
		rightColumn.add(heuristicKeepTime);
		rightColumn.add(Box.createVerticalGlue());

		contentArea.add(leftColumn);
		contentArea.add(Box.createHorizontalStrut(15));
		contentArea.add(rightColumn);
		parametersPane.add(contentArea);

		add(transLogLocationPane);
		add(Box.createVerticalStrut(15));
		add(parametersPane);

		// The pane starts with everything disabled until a caller enables it.
		setComponentEnabledState(false, false);
		}

//------------------------------------------------------------------------------
	public void setComponentEnabledState(final boolean enablePanel, final boolean clusterDeployment)
		{
		// Every control gets the same value, enablePanel && !clusterDeployment. For example,
		// (true, false) enables all of them, while (true, true) or any call with enablePanel false
		// disables all of them.
		transLogDirectoryBrowseButton.setEnabled(enablePanel && !clusterDeployment);
		transLogDirectoryNoteLabel.setEnabled(enablePanel && !clusterDeployment);
		transLogDirectoryNameLabel.setEnabled(enablePanel && !clusterDeployment);
		transLogFileNameLabel.setEnabled(enablePanel && !clusterDeployment);
		transLogDirectoryName.setEnabled(enablePanel && !clusterDeployment);
		transLogFileName.setEnabled(enablePanel && !clusterDeployment);
		transLogBlockSizeLabel.setEnabled(enablePanel && !clusterDeployment);
		transLogBlockSize.setEnabled(enablePanel && !clusterDeployment);
		transLogFileSizeLabel.setEnabled(enablePanel && !clusterDeployment);
		transLogFileSize.setEnabled(enablePanel && !clusterDeployment);
		heuristicKeepTimeLabel.setEnabled(enablePanel && !clusterDeployment);
		heuristicKeepTime.setEnabled(enablePanel && !clusterDeployment);
		transLogLocationPane.setEnabled(enablePanel && !clusterDeployment);
		// This call goes through TitledPanel.setEnabled, so the outer border title is recoloured
		// as well.
		setEnabled(enablePanel && !clusterDeployment);
		}

//------------------------------------------------------------------------------
	private String getTransLogDirectoryName()
		{
		return transLogDirectoryName.getText().trim();
		}

//------------------------------------------------------------------------------
	private void setTransLogDirectoryName(String logDirectoryName)
		{
		// Trims the value before storing it; a null argument would throw NullPointerException on
		// trim.
		transLogDirectoryName.setText(logDirectoryName.trim());
		}

//------------------------------------------------------------------------------
	private String getTransLogFileName()
		{
		return transLogFileName.getText().trim();
		}

//------------------------------------------------------------------------------
	private void checkTransLogFileName(String logFileName) throws ResourceException
		{
		// The input is trimmed first, so a whitespace-only name counts as blank. A
		// ResourceException is used so the message can be shown to the user.
		logFileName = logFileName.trim();
		if (logFileName.length() == 0)
			throw new ResourceException("value cannot be blank.");
		// Both forward and back slashes are rejected, so the file name can never carry a directory
		// part; the directory belongs in its own field.
		if ((logFileName.indexOf('\\') >= 0) || (logFileName.indexOf('/') >= 0))
			throw new ResourceException("value cannot contain a slash character.");
		}

//------------------------------------------------------------------------------
	private void setTransLogFileName(String logFileName)
		{
		transLogFileName.setText(logFileName.trim());
		}

//------------------------------------------------------------------------------
	public String getTransLogFilePath()
		{
		// Both parts come back trimmed. getText on these fields returns non-null text, so an empty
		// directory yields just the file name.
		String transLogDirectoryNameString = getTransLogDirectoryName();
		String transLogFileNameString = getTransLogFileName();

		StringBuffer path = new StringBuffer(500);
		if ((transLogDirectoryNameString != null) &&
			(transLogDirectoryNameString.length() > 0))
			{
			path.append(transLogDirectoryNameString);
			// A separator is added only when the directory lacks a trailing one. Backslash is
			// chosen only if the directory has a backslash and no forward slash. For example,
			// "C:\logs" with "tx.log" gives "C:\logs\tx.log", "logs" gives "logs/tx.log", and
			// "/var/log/" gives "/var/log/tx.log" with nothing added.
			if ( ! transLogDirectoryNameString.endsWith("/") &&
				 ! transLogDirectoryNameString.endsWith("\\"))
				{
				if ((transLogDirectoryNameString.indexOf('/') == -1) &&
					(transLogDirectoryNameString.indexOf('\\') != -1))
					{
					path.append('\\');
					}
				else
					{
					path.append('/');
					}
				}
			}
		if (transLogFileNameString != null)
			{
			path.append(transLogFileNameString);
			}
		return(path.toString());
		}

//------------------------------------------------------------------------------
	public void setTransLogFilePath(String transLogFilePath)
		{
		// The path splits just after the last slash of either kind. For "/var/log/tx.log" that
		// index is 8, so fileStartIndex is 9, giving directory "/var/log/" and file "tx.log". With
		// no slash, max(-1, -1) + 1 = 0, so the directory is empty. A trailing slash leaves the
		// file name empty. The directory keeps its trailing separator, so a later
		// getTransLogFilePath adds none.
		transLogFilePath = transLogFilePath.trim();
		int lastBackSlashIndex = transLogFilePath.lastIndexOf('\\');
		int lastSlashIndex = transLogFilePath.lastIndexOf('/');
		int fileStartIndex = Math.max(lastBackSlashIndex, lastSlashIndex) + 1;

		setTransLogDirectoryName(transLogFilePath.substring(0, fileStartIndex));
		setTransLogFileName(transLogFilePath.substring(fileStartIndex));
		}

//------------------------------------------------------------------------------
	public void setTransLogBlockSize(String size)
		{
		// These size and time setters and getters pass raw text through; nothing here parses or
		// range-checks the numbers.
		transLogBlockSize.setText(size);
		}

//------------------------------------------------------------------------------
	public String getTransLogBlockSize()
		{
		return(transLogBlockSize.getText());
		}

//------------------------------------------------------------------------------
	public void setTransLogFileSize(String size)
		{
		transLogFileSize.setText(size);
		}

//------------------------------------------------------------------------------
	public String getTransLogFileSize()
		{
		return(transLogFileSize.getText());
		}

//------------------------------------------------------------------------------
	public void setHeurKeepTime(String time)
		{
		heuristicKeepTime.setText(time);
		}

//------------------------------------------------------------------------------
	public String getHeurKeepTime()
		{
		return(heuristicKeepTime.getText());
		}

//------------------------------------------------------------------------------
	private void selectTransLogDirectoryName()
		{
		// The chooser opens at the directory field's current text, untrimmed, and offers
		// directories only.
		JFileChooser fc = new JFileChooser(transLogDirectoryName.getText());
		fc.setDialogTitle("Select Directory Where Transaction Log Will Be Created");
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = fc.showOpenDialog(this);
		// Only an approved choice changes anything. The absolute path replaces the directory, and
		// the file name field is left as it was.
		if (returnVal == JFileChooser.APPROVE_OPTION)
			{
			File logDir = fc.getSelectedFile();
			setTransLogDirectoryName(logDir.getAbsolutePath());
			}
		}
	}

//*****************************************************************************
//*****************************************************************************
