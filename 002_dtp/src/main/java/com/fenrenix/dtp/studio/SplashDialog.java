/*
 * Shows a splash window with an image loaded from a classpath resource above a status label with
 * an etched border. The constructor waits for the image to finish loading so the canvas's
 * preferred size matches the image's real width and height. It then lays out both components,
 * packs the frame and displays it.
 */
package com.fenrenix.dtp.studio;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class SplashDialog extends JFrame
{

    ImageCanvas   imageCanvas;
    JLabel        initStatus;

    class ImageCanvas extends Canvas 
    {
        Image image;

        /**
         * The MediaTracker wait blocks until image id 0 has loaded. If it is interrupted, only a
         * console message is printed, and the image's width and height may still be unknown.
         */
        public ImageCanvas(String imageName)
        {
            image = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource(imageName));
            MediaTracker mt = new MediaTracker(this);

            try
            {
                mt.addImage(image, 0);
                mt.waitForID(0);
            }

            catch (InterruptedException ex)
            {
                System.out.println("Media tracker exception");
            }

        }

        public void paint(Graphics g)
        {
            g.drawImage(image, 0, 0, null);
        }

        public Dimension getPreferredSize()
        {
            // This relies on the constructor's wait. For an image that hasn't loaded yet, getWidth
            // and getHeight return -1.
            return new Dimension(image.getWidth(null), image.getHeight(null));
        }

    }


    public SplashDialog()
    {
        Container  contentPane;

        // Initialize standard stuff
        contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        // Create /add controls
        imageCanvas = new ImageCanvas("StudioSplash.gif");
        // The label's three spaces give it a text line's height before any status text is set.
        initStatus = new JLabel("   ", JLabel.CENTER);
        initStatus.setBorder(BorderFactory.createEtchedBorder());
        contentPane.add(imageCanvas, BorderLayout.CENTER);
        contentPane.add(initStatus, BorderLayout.SOUTH);

        // Set up our total dimensions
        Dimension imageSize  = imageCanvas.getPreferredSize();
        // The target height is the image height plus the label's preferred height. pack() below
        // then sizes the frame from the components' preferred sizes.
        contentPane.setSize(imageSize.width, imageSize.height + initStatus.getPreferredSize().height);

        // Complete details
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        resizeDialog();

        // Display me!
        show();
    }

    public void resizeDialog()
    {
    }

  
}
