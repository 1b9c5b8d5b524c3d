package com.fenrenix.dtp.adminstudio;

import com.fenrenix.dtp.adminscript.LinePrintable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintStream;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Echoes deploy output into a read-only text area and to printStream. Debug lines go only to
 * debugStream.
 */
public class DeployOutputDialog extends JFrame implements LinePrintable {
    private JTextArea textBox;
    private JButton okButton;
    private DeployDialog pFrame;

    private PrintStream printStream;
    private PrintStream debugStream;

    public DeployOutputDialog(JFrame parent, PrintStream printStream, PrintStream debugStream) {
        // Assign the print streams so we can quickly write to them.
        this.printStream = printStream;
        this.debugStream = debugStream;

        // Set the location of our JFrame.
        if (parent != null) {
            Dimension parentSize = parent.getSize();
            Point p = parent.getLocation();
            // Offsets the window by a quarter of the parent's size. For example, a parent of
            // 800x600 at (100,100) puts this window at (300,250).
            setLocation(p.x + parentSize.width / 4, p.y + parentSize.height / 4);

            // A non-null parent must be a DeployDialog, or this cast throws ClassCastException.
            pFrame = (DeployDialog) parent;
        }
        setSize(new Dimension(700, 470));
        setBackground(Color.WHITE);

        // Set the title of the window.
        setTitle("Output Window");

        // Set the icon to be used in the title-bar of the window.
        Toolkit tk = getToolkit();
        setIconImage(tk.createImage(getClass().getResource("frameicon.gif")));

        setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);

        // Create our panels to hold our objects.
        JPanel mainPanel = new JPanel();
        JPanel textPanel = new JPanel();
        JPanel buttonPanel = new JPanel();

        // Create and initialize our JTextArea and JScrollPane.
        textBox = new JTextArea(22, 60);
        textBox.setEditable(false);
        textBox.setLineWrap(true);
        textBox.setWrapStyleWord(true);
        JScrollPane scroll = new JScrollPane(textBox);

        // Create and initialize our JButton.
        okButton = new JButton("Ok");
        // Ok stays disabled until outputCompleted() is called, so the button cannot close the
        // window while output is still arriving.
        okButton.setEnabled(false);
        // If the okButton is pressed then we wipe the text area
        // and then set visible to false.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                hideWindow();
            }
        });

        // Add the area to the text panel.
        textPanel.add(scroll);
        // Add the button to the button panel.
        buttonPanel.add(okButton);

        // Create a vertical box
        Box vBox = Box.createVerticalBox();
        // Add the text panel to the vertical box.
        vBox.add(textPanel);
        // Add the button panel to the vertical box.
        vBox.add(buttonPanel);

        // Add the vertical box to the panel.
        mainPanel.add(vBox);

        getContentPane().add(mainPanel);

    }

    public void println(String line) {
        textBox.append(line + "\n");
        // Moving the caret to the end keeps the newest line scrolled into view.
        textBox.setCaretPosition(textBox.getDocument().getLength());

        // Print to our print stream.
        printStream.println(line);
        // Each line is flushed at once, so the stream keeps pace with what the window shows.
        printStream.flush();
    }

    /**
     * Debug lines go only to the debug stream and never appear in the text area.
     */
    public void debugln(String line) {
        debugStream.println(line);
        debugStream.flush();
    }

    /** Sets the current operation as completed. */
    public void outputCompleted() {
        okButton.setEnabled(true);
    }

    public void showWindow() {
        setVisible(true);
    }

    /**
     * Also disposes the parent DeployDialog, so closing the output closes the whole deploy flow.
     */
    public void hideWindow() {
        textBox.setText("");
        setVisible(false);
        if (pFrame != null) {
            pFrame.disposeWindow();
        }
    }
}
