package com.fenrenix.dtp.adminstudio;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A TitledPanel with a label, a text field containing a filename, and a browse button.
 */
public class FilenamePanel extends TitledPanel
{
    /**
     * A TitledPanel with a label, a filename text field and a browse button. All three start
     * disabled until setEnabled(true) is called.
     */
    private final JLabel filenameLabel;
    private final JTextField filenameField;
    private final JButton browseButton;
    private final String browseDialogTitle;
    private final int fileSelectionMode;
    private final Container container;


    /**
     * @param borderLabelText       The label for the border around this panel.
     * @param filenameLabelText     The label for the filename text-field, or null.
     * @param filenameFieldSize     The size of the filename text-field.
     * @param buttonLabelText       The label for the button, or null.
     * @param browseDialogTitle     The title for the browse dialog box.
     * @param fileSelectionMode     The selection mode for the browse dialog box
     *                              (see javax.swing.JFileChooser).
     * @param container             The container for the label, text-field, and
     *                              button, or null to use this panel.
     */
    public FilenamePanel(String borderLabelText, String filenameLabelText, int filenameFieldSize, String buttonLabelText,
                         String browseDialogTitle, int fileSelectionMode, Container container) {
        super(borderLabelText, false);
        // label
        if (filenameLabelText == null) {
            filenameLabelText = "File Name: ";
        }
        this.filenameLabel = new JLabel(filenameLabelText);
        this.filenameLabel.setFont(FontManager.getPaneLabelFont());
        this.filenameLabel.setEnabled(false);
        // text-field
        this.filenameField = new JTextField(filenameFieldSize);
        this.filenameField.setEnabled(false);
        // button
        if (buttonLabelText == null) {
            buttonLabelText = "Browse";
        }
        this.browseButton = new JButton(buttonLabelText);
        this.browseButton.setEnabled(false);
        this.browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               browseForFile();
            }
        });
        // layout
        if (container == null) {
            // With no container given, this panel gets its own GridBagLayout. A supplied container
            // must already use GridBagLayout, or the cast below fails.
            container = this;
            container.setLayout(new GridBagLayout());
        }
        GridBagLayout gridBag = (GridBagLayout)container.getLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(2, 2, 3, 3);
        c.weightx = 1.0;
        gridBag.setConstraints(this.filenameLabel, c);
        container.add(this.filenameLabel);
        // The label takes the default width, the field is next-to-last, and the button ends the
        // row. In a shared container, each FilenamePanel therefore fills one row.
        c.gridwidth = GridBagConstraints.RELATIVE;
        gridBag.setConstraints(this.filenameField, c);
        container.add(this.filenameField);
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridBag.setConstraints(this.browseButton, c);
        container.add(this.browseButton);
        container.setVisible(true);
        // browse dialog box
        this.browseDialogTitle = browseDialogTitle;
        this.fileSelectionMode = fileSelectionMode;
        this.container = container;
    }


    @Override
    public void setEnabled(boolean enabled) {
        this.filenameLabel.setEnabled(enabled);
        this.filenameField.setEnabled(enabled);
        this.browseButton.setEnabled(enabled);
        // The child components are toggled along with the panel itself, so callers only call this
        // method.
        super.setEnabled(enabled);
    }


    public void setFilename(String filename) {
        this.filenameField.setText(filename);
        // The tooltip shows the full path when it is too long for the field.
        this.filenameField.setToolTipText(filename);
    }


    public String getFilename() {
        // The returned name is trimmed, but the field text itself is left as entered.
        return this.filenameField.getText().trim();
    }


    /**
     * Browse for a file (or directory).
     */
    private void browseForFile() {
        // A file path opens the chooser at its parent. A name with no parent yields null, which
        // makes JFileChooser use its default directory.
        File dir = new File(getFilename());
        if (!dir.isDirectory()) {
            dir = dir.getParentFile();
        }
        JFileChooser fc = new JFileChooser(dir);
        fc.setDialogTitle(this.browseDialogTitle);
        fc.setFileSelectionMode(this.fileSelectionMode);
        int returnVal = fc.showOpenDialog(this.container);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File selectedFile = fc.getSelectedFile();
            setFilename(selectedFile.getAbsolutePath());
        }
   }

}
