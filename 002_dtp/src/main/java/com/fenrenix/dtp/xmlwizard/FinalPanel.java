/*
 * Builds the wizard's closing page: a fixed HTML message above a button row where the user picks
 * an output directory. An approved choice stores the directory's absolute path in the shared
 * RaXmlModel singleton and shows the same path in a label, so the label and the model agree after
 * each approved choice.
 */
package com.fenrenix.dtp.xmlwizard;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FinalPanel extends JPanel
{
    protected JLabel description = null;
    protected JLabel filePath = null;
    /**
     * Shared model instance fetched in the constructor; this panel writes only the output file
     * path into it.
     */
    private RaXmlModel rModel = null;

    public FinalPanel()
    {
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        rModel = RaXmlModel.getInstance();
        JPanel messagePanel = new JPanel();
        messagePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        messagePanel.setPreferredSize(new Dimension(477,202));

	    String message = "<html><p>You have now completed entering your configuration values." +
                        "</p><br><p>Select the directory where the deployment descriptor " +
                        "directory and files will be saved.  A subdirectory using the connector name " +
                        "you specified will be created along with one or more descriptors.</p></html>";
        description = new JLabel(message);
        description.setFont(MainWindow.fm.getPaneLabelFont());
	    description.setPreferredSize(new Dimension(475,200));

	    messagePanel.add( description );

        JPanel filePathPanel = new JPanel();
        // Placeholder text that stays until a directory is approved, and getFilePath returns it
        // unchanged until then.
        this.filePath = new JLabel("No location currently selected.");
        filePath.setFont(MainWindow.fm.getPaneLabelFont());
        JButton browseButton = new JButton("Select Location");
        browseButton.setFont(MainWindow.fm.getPaneLabelFont());
        browseButton.addActionListener(new ActionListener()
             { public void actionPerformed(ActionEvent e) {
            filePathAction();
             }} );
        filePathPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        filePathPanel.add(browseButton);
        filePathPanel.add(Box.createRigidArea(new Dimension(10,1)));
        filePathPanel.add(this.filePath);

	    this.add(messagePanel);
        this.add(filePathPanel);

    }

    /**
     * Opens a directories-only chooser parented to this panel; a cancelled or empty selection
     * leaves both the model and the label as they were.
     */
    private void filePathAction()
    {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle("Select Directory to Contain New Package");
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Only an approved dialog with a selected directory updates the model and the label.
        int result = fc.showOpenDialog( this );
        File selectedFile = fc.getSelectedFile();
        // Nothing chosen (dialog cancelled)
        if (result != JFileChooser.APPROVE_OPTION || selectedFile == null)
        {
            return;
        }
        // getAbsolutePath resolves a relative File against the working directory, so the model
        // always receives an absolute path string.
        String fullPath = selectedFile.getAbsolutePath();
        rModel.setOutputFilePath(fullPath);
        filePath.setText(fullPath);

    }

    /**
     * Reads the label, not the model, so it returns the placeholder when nothing was chosen, or
     * whatever setFilePath last set.
     */
    public String getFilePath()
    {
        return filePath.getText();
    }

    /**
     * Changes only the label; the model's output path is not updated here.
     */
    public void setFilePath(String path)
    {
        filePath.setText(path);
    }
}
