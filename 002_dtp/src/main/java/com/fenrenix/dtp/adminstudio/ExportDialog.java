package com.fenrenix.dtp.adminstudio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * This is the class that will display the export dialog box.  From this dialog box,
 * the user can export the ClearPath configuration files to the directory of their choosing.
 */
public class ExportDialog extends JFrame
{

    /** The graphical rendering of the label used in this pane. */
    protected JLabel logoLabel;

    /** Export location options. */
    protected JButton packageLocationButton;
    protected JLabel packageLocationLabel;

    /** The exportButton which will perform the export. */
    protected JButton exportButton;
    /** The cancelButton which will close the current window. */
    protected JButton cancelButton;
    /** An instance of the XmlManager. */
    protected XmlManager xmlMgr;
    /** Our parent frame. */
    protected MainFrame pFrame;
    /** Directory to hold exported config files. */
    protected File packageDir;

    /**
     * Exports Dialog Constructor.
     * @param parent The parent of this frame.
     */
    public ExportDialog(JFrame parent)
    {
        if (parent != null) {
            Dimension parentSize = parent.getSize();
            Point p = parent.getLocation();
            // Offsets by a sixth of the parent's size. For example, a parent of 600x480 at (0,0)
            // puts this dialog at (100,80).
            setLocation(p.x + parentSize.width / 6, p.y + parentSize.height / 6);
        }

        // The cast sits outside the null check. A null parent leaves pFrame null, and any other
        // parent must be a MainFrame.
        pFrame = (MainFrame) parent;

        JPanel logoPane = new JPanel();
        JPanel messagePane = new JPanel();
        JPanel packageLocationPane = new JPanel();
        JPanel contentPane = new JPanel();
        JPanel buttonPane = new JPanel();

        messagePane.setLayout(new FlowLayout(FlowLayout.LEFT));
        packageLocationPane.setLayout(new FlowLayout(FlowLayout.LEFT));
        packageLocationPane.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(EtchedBorder.LOWERED),
            " Export Directory ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, FontManager.getPaneInteriorBorderTitleFont()));

        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));

        // This is the message that is to be seen by the user.
        String message = "<html><table width=390>" + "<tr><td>Select the location where the ClearPath configuration files should be saved.</td></tr></table></html>";
        logoLabel = new JLabel(message);
        logoLabel.setFont(FontManager.getPaneLabelFont());

        // Setup location for config files
        packageLocationButton = new JButton("Select Location");
        packageLocationButton.setFont(FontManager.getPaneLabelFont());
        packageLocationButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                findLocation();
            }
        });

        packageLocationLabel = new JLabel("");
        packageLocationLabel.setFont(FontManager.getPaneLabelFont());

        // Setup the Export and Cancel Buttons
        exportButton = new JButton("Export");
        exportButton.setFont(FontManager.getPaneLabelFont());
        exportButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                exportConfigFiles();
            }
        });

        cancelButton = new JButton("Cancel");
        cancelButton.setFont(FontManager.getPaneLabelFont());
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });

        // getResource resolves the image name relative to this class's package.
        logoPane.add(new JLabel(new ImageIcon(getClass().getResource("export_dialog.gif"))));
        logoPane.setBackground(Color.WHITE);

        messagePane.add(logoLabel);

        packageLocationPane.add(packageLocationButton);
        packageLocationPane.add(packageLocationLabel);

        contentPane.add(messagePane);
        // Adds a 5-pixel gap between the message and the directory selector.
        contentPane.add(Box.createVerticalStrut(5));
        contentPane.add(packageLocationPane);

        buttonPane.add(exportButton);
        buttonPane.add(cancelButton);

        xmlMgr = XmlManager.getInstance();

        getContentPane().add(logoPane, BorderLayout.NORTH);
        getContentPane().add(contentPane, BorderLayout.CENTER);
        getContentPane().add(buttonPane, BorderLayout.SOUTH);

        setSize(new Dimension(420, 350));

        setTitle("Export ClearPath Configuration Files");

        Toolkit tk = getToolkit();
        setIconImage(tk.createImage(getClass().getResource("frameicon.gif")));

        setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
    }

    /** Disposes of this window. */
    public void disposeWindow()
    {
        // Clear our labels.
        packageLocationLabel.setText("");
        // Only the label is reset here, and packageDir keeps its value.
        dispose();
    }

    /**
     * Sets up the package location for saving the config files.
     */
    private void findLocation()
    {
        JFileChooser fc;
        // The chooser reopens at the last chosen directory, or at the chooser's default directory
        // on first use.
        if (packageDir == null) {
            fc = new JFileChooser();
        } else {
            fc = new JFileChooser(packageDir);
        }

        fc.setDialogTitle("Select Directory to Hold Exported Config Files");
        // Only directories can be picked, because ExportManager writes its two files inside the
        // chosen location.
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        int returnVal = fc.showOpenDialog(this);

        // Cancel or a chooser error leaves packageDir and the label unchanged.
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            packageDir = fc.getSelectedFile();
            // The path is wrapped in a fixed-width table so a long path wraps within the label.
            String message = "<html><table width=400><tr><td>" + packageDir.getAbsolutePath() + "</td></tr></table></html>";
            packageLocationLabel.setText(message);
        }
    }

    /**
     * This is the event handler for the export button.  It writes the configuration
     * files to the selected directory and reports the result to the user.
     */
    private void exportConfigFiles()
    {
        // Exporting needs a directory. The dialog stays open so the user can pick one and retry.
        if (packageDir == null) {
            String message = "<html><table width=400><tr><td>You have not selected a directory where the " +
                    "files will be exported.  Please select the directory where the ClearPath configuration " +
                    "files will be exported.</td></tr></table></html>";
            JLabel messageLabel = new JLabel(message);
            messageLabel.setFont(FontManager.getPaneLabelFont());

            JOptionPane.showMessageDialog(this, messageLabel, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Write the export files.
        boolean retVal = ExportManager.writeExportFiles(packageDir);

        // On an IOException, ExportManager has already shown its own error dialog, so this message
        // follows it.
        String message = "The files configin.txt and tailorin.txt were exported successfully.";
        String errorMsg = "An error occured while exporting the configuration files.";

        if (retVal) {
            JOptionPane.showMessageDialog(this, message, "Success", JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(this, errorMsg, "Error", JOptionPane.ERROR_MESSAGE);
        }

        // The dialog closes after both success and failure.
        disposeWindow();
    }
}
