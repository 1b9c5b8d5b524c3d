package com.fenrenix.dtp.studio;

import com.fenrenix.dtp.connector.DtpRaBuildLevel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/*
 * This class will bring up an about box
 *
 */

public class AboutDialog extends JDialog
    implements ActionListener
{
    AppMain main; // reference to application

    JButton okButton;
    JPanel buttonPanel;
    JTextArea textArea;

/**
 * Loads the named image as a class resource and waits until it is loaded. This lets
 * getPreferredSize report the image size plus a 5-pixel border on each side.
 */
class ImagePanel extends JPanel
{
    Image image;
    int indent = 5; // indent around image

    String iName;

    public ImagePanel( String imageName)
    {
        iName = imageName;
        //get the image
        image = Toolkit.getDefaultToolkit().getImage( getClass().getResource(imageName));
        MediaTracker mt = new MediaTracker( this);
        // If the wait is interrupted, only a message is printed, and the image size may not yet be
        // known.
        try { mt.addImage(image,0); mt.waitForID(0); } catch (InterruptedException ex) { System.out.println("Media tracker exception");}
        setBackground(Color.white);
    }

    public void paint(Graphics g)
    {
        Dimension iSize = getPreferredSize(); // image size within panel
        Dimension pSize = getSize(); // panel size
        // For example, a 300-pixel-wide panel holding a 100-pixel image has a preferred width of
        // 110, so the image is drawn at x = (300 - 110) / 2 = 95.
        if (pSize.width > iSize.width)
        {
            /* panel is wider than the image, so center it */
            g.drawImage(image, (pSize.width - iSize.width)/2 , indent, null);
        }
        else
        {
            /* draw the image at the indent */
            g.drawImage(image, indent, indent, null);
        }
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(image.getWidth(null) + 2*indent, image.getHeight(null)+ 2*indent);
    }
}
/*
 * Create About dialog
 */
public AboutDialog(AppMain m)
{
    super(m, Resource.string("About") + " " + Resource.string("JavaStudio"), true);
    main = m;
    setBackground( Color.white);
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());
    contentPane.setBackground(Color.white);

    ImagePanel fenrenix = new ImagePanel( "Fenrenix.gif");
    contentPane.add( fenrenix, BorderLayout.NORTH);
    ImagePanel arrows = new ImagePanel( "Page1_32.gif");
    contentPane.add( arrows, BorderLayout.WEST);

    JPanel textPanel = new JPanel( new GridLayout(0,1));
    textPanel.setBackground(Color.WHITE);
    textPanel.add( new JLabel(Resource.string("JavaStudio") + " " + Resource.string("Version") + "  " + DtpRaBuildLevel.getVersion(), JLabel.LEFT));
    textPanel.add( new JLabel(" "));
    JLabel uCopyright = new JLabel(Resource.string("Copyright"), JLabel.LEFT);
    textPanel.add(uCopyright);
    // The two contributor lines use a font two points smaller than the default label font.
    float smallerFontSize = uCopyright.getFont().getSize() - 2;
    Font smallerFont = uCopyright.getFont().deriveFont(smallerFontSize);
    JLabel saschaCopyright = new JLabel(Resource.string("CopyrightContributorA"), JLabel.LEFT);
    saschaCopyright.setFont(smallerFont);
    textPanel.add(saschaCopyright);
    JLabel saschaNikoCopyright = new JLabel(Resource.string("CopyrightSN"), JLabel.LEFT);
    saschaNikoCopyright.setFont(smallerFont);
    textPanel.add(saschaNikoCopyright);
    contentPane.add( textPanel, BorderLayout.CENTER );

    buttonPanel = new JPanel();
    buttonPanel.setBackground(Color.white);
    okButton = new JButton(Resource.string("OK"));
    okButton.addActionListener(this);
    buttonPanel.add(okButton);
    contentPane.add(buttonPanel, BorderLayout.SOUTH);

    // pack lays out the components, then setSize replaces the packed size with a fixed 530 by 230.
    pack();
    setSize(530, 230);

    setLocationRelativeTo(main);
    // show on a modal dialog blocks until the dialog is hidden, so the trace call below runs only
    // after OK closes it.
    show();
    Trace.traceComponent(this,"AboutDialog");
} // AboutDialog constructor


public void actionPerformed(ActionEvent e)
{
    // The cast relies on okButton being the only registered source. The button is matched by its
    // localized label.
    JButton source = (JButton)e.getSource();
    String buttonText = source.getText();

    if (buttonText.equals(Resource.string("OK")))
    {
        setVisible(false);
    }
}

}
