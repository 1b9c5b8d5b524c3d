/*
 * Lets the user pick an application server type and a package root directory, then loads that
 * package's META-INF/ra.xml into the parent MainFrame. The chooser button runs findXmlFile, which
 * checks for ra.xml and, if it is found, stores the directory in packageDir and the file path in
 * the shared XmlManager singleton. The Open button runs openXmlFile, which maps the selected radio
 * button to a server name, asks the frame to load, records a recently used package on success and
 * then disposes the window. The two-argument openXmlFile reaches the same load without the chooser
 * by setting the directory, path and radio selection itself. packageDir and the XmlManager path
 * persist between these calls, so Open relies on an earlier successful selection.
 */
package com.fenrenix.dtp.adminstudio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class OpenDialog extends JFrame
{
    private JLabel logoLabel;
    private ButtonGroup appServerGroup;
    private JRadioButton weblogicSelection;
    private JRadioButton websphereSelection;
    private JRadioButton jbossSelection;
    private JRadioButton sunSelection;
    private JRadioButton otherSelection;
    private JButton   packageLocationButton;
    private JLabel    packageLocationLabel;  
    private JButton   openButton;
    private JButton   cancelButton;
    
    /**
     * Process-wide XmlManager instance; the ra.xml path stored on it is what openXmlFile checks
     * before it loads anything.
     */
    private XmlManager xmlMgr;
    private MainFrame pFrame;
    
    /**
     * Root directory last accepted by findXmlFile or set by the two-argument openXmlFile; it stays
     * null until one of them runs, and it seeds the file chooser's starting directory.
     */
    private File packageDir;
    
    public OpenDialog(JFrame parent)
    {
        if (parent != null) 
        {
            // Offsets the window from the parent's top-left corner by a sixth of the parent's
            // size; a parent at (100, 50) sized 1200 x 900 puts the dialog at (300, 200).
            Dimension parentSize = parent.getSize(); 
            Point p = parent.getLocation(); 
            setLocation(p.x + parentSize.width / 6, p.y + parentSize.height / 6);
        }
        
        // The parent must be a MainFrame or null, or this cast throws ClassCastException; every
        // load, tree and menu call in openXmlFile goes through this reference.
        pFrame = (MainFrame)parent;
        JPanel logoPane = new JPanel();
        JPanel messagePane = new JPanel();
        JPanel appServerPane = new JPanel();
        JPanel packageLocationPane = new JPanel();
        JPanel contentPane = new JPanel();
        JPanel buttonPane = new JPanel();

        // set layout to use for each pane
        messagePane.setLayout(new FlowLayout(FlowLayout.LEFT));
        // Because the row count is nonzero, GridLayout ignores the column count, so all five radio
        // buttons share one row of equal-width cells.
        appServerPane.setLayout(new GridLayout(1, 2));
        appServerPane.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(EtchedBorder.LOWERED), 
                                                                 " Application Server ", 
                                                                 TitledBorder.DEFAULT_JUSTIFICATION,
                                                                 TitledBorder.DEFAULT_POSITION,
                                                                 FontManager.getPaneInteriorBorderTitleFont()));
        packageLocationPane.setLayout(new FlowLayout(FlowLayout.LEFT));
        packageLocationPane.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(EtchedBorder.LOWERED), 
                                                                       " Root Package Directory ", 
                                                                       TitledBorder.DEFAULT_JUSTIFICATION,
                                                                       TitledBorder.DEFAULT_POSITION,
                                                                       FontManager.getPaneInteriorBorderTitleFont()));
       
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        
        
        String message = "<html><table width=570>" +
                         "<tr><td>Select the type of application server package you are opening " +
                         "and the root directory of the package.  <I>This directory must contain the META-INF directory for " +
                         "the package you are deploying.</I></td></tr></table></html>";
        logoLabel = new JLabel(message);
        logoLabel.setFont(FontManager.getPaneLabelFont());
                
        // create components for each pane
        appServerGroup = new ButtonGroup();
        weblogicSelection = new JRadioButton("Oracle WebLogic");
        weblogicSelection.setFont(FontManager.getPaneLabelFont());
        // WebLogic is the type already selected when the dialog first appears.
        weblogicSelection.setSelected(true);
        websphereSelection = new JRadioButton("IBM WebSphere");
        websphereSelection.setFont(FontManager.getPaneLabelFont());
        jbossSelection = new JRadioButton("JBoss");
        jbossSelection.setFont(FontManager.getPaneLabelFont());
        sunSelection = new JRadioButton("GlassFish");
        sunSelection.setFont(FontManager.getPaneLabelFont());
        otherSelection = new JRadioButton("Other");
        otherSelection.setFont(FontManager.getPaneLabelFont());
        appServerGroup.add(weblogicSelection);
        appServerGroup.add(websphereSelection);
        appServerGroup.add(jbossSelection);
        appServerGroup.add(sunSelection);
        appServerGroup.add(otherSelection);
        
        packageLocationButton = new JButton("Select Location");
        packageLocationButton.setFont(FontManager.getPaneLabelFont());
        packageLocationButton.addActionListener(new ActionListener()
          {
              public void actionPerformed(ActionEvent e)
              {
                  findXmlFile();
              }
          });
        packageLocationButton.setToolTipText("Select the directory that contains the META-INF directory " +
                                             "for the package you want to open.");
        
        packageLocationLabel = new JLabel("");
        packageLocationLabel.setFont(FontManager.getPaneLabelFont());
        
        openButton = new JButton("Open");
        openButton.setFont(FontManager.getPaneLabelFont());
        openButton.addActionListener(new ActionListener()
          {
              public void actionPerformed(ActionEvent e)
              {
                  openXmlFile();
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

        // add components to their respective panes
        logoPane.add(new JLabel(new ImageIcon(getClass().getResource("open_dialog.gif"))));
        logoPane.setBackground(Color.white);
        
        messagePane.add(logoLabel);
        appServerPane.add(weblogicSelection);
        appServerPane.add(websphereSelection);
        appServerPane.add(jbossSelection);
        appServerPane.add(sunSelection);
        appServerPane.add(otherSelection);
        packageLocationPane.add(packageLocationButton);
        packageLocationPane.add(packageLocationLabel);
        
        contentPane.add(messagePane);
        contentPane.add(appServerPane);
        contentPane.add(Box.createVerticalStrut(5));
        contentPane.add(packageLocationPane);
        
        buttonPane.add(openButton);
        buttonPane.add(cancelButton);

        // Fetched once here; findXmlFile and both openXmlFile methods share this one instance.
        xmlMgr = XmlManager.getInstance();
        
        // add each pane and button pane to the main frame
        getContentPane().add(logoPane, BorderLayout.NORTH);
        getContentPane().add(contentPane, BorderLayout.CENTER);
        getContentPane().add(buttonPane, BorderLayout.SOUTH);

        // set some frame properties
        setSize(new Dimension(700, 420));
        setTitle("Open an Existing Deployment Package");

        // set the icon image
        Toolkit tk = getToolkit();
        setIconImage(tk.createImage(getClass().getResource("frameicon.gif")));
        // Closing the window only disposes it, as Cancel does, so the location label and
        // packageDir keep their values.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }

    /**
     * Only openXmlFile calls this; it clears the displayed directory before disposing, but
     * packageDir and the XmlManager path are not reset.
     */
    public void disposeWindow()
    {
        packageLocationLabel.setText("");
        dispose();
    }
    
     /**
      * Display a dialog for user to specify the root directory of the deployment package
      * that is to be opened.  If the user selects a valid deployment package directory,
      * set the filepath for XmlManager to use when loading the ra.xml file.
      */
    private void findXmlFile()
    {
        JFileChooser fc;
        // Reopening the chooser starts in the last valid package directory chosen.
        if (packageDir == null)
        {
            fc = new JFileChooser();
        }
        else 
        {
            fc = new JFileChooser(packageDir);
        }
        
        fc.setDialogTitle("Select Package Directory");

        // The relative path is built with the platform separator, for example /META-INF/ra.xml on
        // Unix, and File(parent, child) resolves it under the chosen directory.
        String sep = System.getProperty("file.separator");
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = fc.showOpenDialog(this);

        // Cancelling or closing the chooser leaves every field and the XmlManager path unchanged.
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            // packageDir is updated only when ra.xml exists. Otherwise packageDir and the
            // XmlManager path are left at whatever earlier values they had.
            File selectedDir = fc.getSelectedFile();
            // check for existence of ra.xml in selected directory
            File raFile = new File(selectedDir, sep + "META-INF" + sep + "ra.xml");
            if (raFile.exists())
            {
                packageDir = selectedDir;
                // A fixed-width HTML table lets a long path wrap inside the label instead of
                // widening the pane.
                String message = "<html><table width=580>" +
                                 "<tr><td>" + packageDir.getAbsolutePath() + "</td></tr></table></html>";
                packageLocationLabel.setText(message);
                String fullPath = raFile.getAbsolutePath();  
                // The absolute path is handed to the shared XmlManager, and openXmlFile treats a
                // non-null path as a chosen package.
                xmlMgr.setRaXmlFilePath(fullPath);
            }
            else
            {
                String message = "<html><table width=580>" +
                                 "<tr><td>Unable to find the following file in the root directory of the package you specified:" +
                                 "<br><br>" + raFile.getAbsolutePath() + "<br><br> " +
                                 "Please verify that the file exists or create it if it does not " +
                                 "exist.</td></tr></table></html>";
                                 
                // The message is passed as a JLabel so it carries the pane font.
                JLabel messageLabel = new JLabel(message);
                messageLabel.setFont(FontManager.getPaneLabelFont());
                JOptionPane.showMessageDialog(this, messageLabel, 
                                              "Error", 
                                              JOptionPane.ERROR_MESSAGE);
            }
        }
    }
  
    /** 
     * Open ra.xml for the target directory the user has selected
     */
    private void openXmlFile()
    {
    	String appServerType;
    	String message;
        // Only a null path counts as nothing chosen; a path left over from an earlier selection,
        // or one set elsewhere on the shared XmlManager, passes this check.
        if (xmlMgr.getRaXmlFilePath() == null)
        {
            message = "<html><table width=580>" +
                      "<tr><td>You have not selected a deployment package directory to open.  " +
                      "Please select the root directory of a valid package before attempting to " +
                      "open it.</td></tr></table></html>";
            JLabel messageLabel = new JLabel(message);
            messageLabel.setFont(FontManager.getPaneLabelFont());
            JOptionPane.showMessageDialog(this, messageLabel, 
                                          "Error", 
                                          JOptionPane.ERROR_MESSAGE);
        }
        else
        {
            // Defaults to Other, so the Other button needs no branch. These names are stored with
            // the recent package and matched case-insensitively by the two-argument openXmlFile;
            // for example, GlassFish selected gives Sun, which maps back to the GlassFish button.
            appServerType = "Other";
            if (weblogicSelection.isSelected())
            {
                appServerType = "WebLogic";
            }
            else if (websphereSelection.isSelected())
            {
                appServerType = "WebSphere";
            }
            else if (jbossSelection.isSelected())
            {
                appServerType = "JBoss";
            }
            else if (sunSelection.isSelected())
            {
                appServerType = "Sun";
            }
        
            // The server type is set on the frame before loadRaXmlValues runs.
            pFrame.setAppServer(appServerType);  
            // Only a successful load records the package as recently used and enables the frame's
            // package buttons and menu items; buildRecentPackageMenu runs after addPackage.
            if (pFrame.loadRaXmlValues())
            {
            	RecentlyUsedPackage.addPackage(packageDir.getAbsolutePath(), 
				                               appServerType);
            	pFrame.expandTree();
            	pFrame.setPackageButtons(true);
                pFrame.setPackageMenuItems(true);
                pFrame.buildRecentPackageMenu();
            }
            
            // The dialog closes whether or not the load succeeded; only the no-selection error
            // above leaves it open.
            disposeWindow();
        }
    }
    
    /**
     * Opens a package without the chooser: if the frame agrees to close its current project, this
     * sets packageDir, the ra.xml path and the matching radio button, then runs the same load as
     * the Open button.
     */
    public void openXmlFile(String packageDirString, String appServerType)
    {
        // A false result from closeProject returns before any dialog or XmlManager state changes.
        if (!pFrame.closeProject())
        {
        	return;
        }
        
        System.out.println("In openXmlFile(" + packageDirString + ", " + appServerType + " )");
        System.out.flush();
        
        packageDir = new File(packageDirString);
        // Unlike findXmlFile, this does not check that ra.xml exists; the path is stored as built
        // and loadRaXmlValues decides the outcome.
        File raFile = new File(packageDirString + File.separator + "META-INF" + File.separator + "ra.xml");         
        xmlMgr.setRaXmlFilePath(raFile.getAbsolutePath());
        
        // Matched ignoring case against the names openXmlFile() produces; any other value,
        // including Other, selects the Other button.
        if (appServerType.equalsIgnoreCase("weblogic"))
        {
        	weblogicSelection.setSelected(true);
        	websphereSelection.setSelected(false);
        	jbossSelection.setSelected(false);
        	sunSelection.setSelected(false);
        	otherSelection.setSelected(false);
        }
        else if (appServerType.equalsIgnoreCase("websphere"))
        {
        	weblogicSelection.setSelected(false);
        	websphereSelection.setSelected(true);
        	jbossSelection.setSelected(false);
        	sunSelection.setSelected(false);
        	otherSelection.setSelected(false);
        }
        else if (appServerType.equalsIgnoreCase("jboss"))
        {
        	weblogicSelection.setSelected(false);
        	websphereSelection.setSelected(false);
        	jbossSelection.setSelected(true);
        	sunSelection.setSelected(false);
        	otherSelection.setSelected(false);
        }
        else if (appServerType.equalsIgnoreCase("sun"))
        {
        	weblogicSelection.setSelected(false);
        	websphereSelection.setSelected(false);
        	jbossSelection.setSelected(false);
        	sunSelection.setSelected(true);
        	otherSelection.setSelected(false);
        }
        else
        {
        	weblogicSelection.setSelected(false);
        	websphereSelection.setSelected(false);
        	jbossSelection.setSelected(false);
        	sunSelection.setSelected(false);
        	otherSelection.setSelected(true);
        }
        // Reuses the Open button's logic, which reads back the radio button set above.
        openXmlFile();
    }
    /**
     * packageDir must already be set by findXmlFile or by the two-argument openXmlFile.
     */
    public String getPackagePath()
    {
        return packageDir.getAbsolutePath();
    }
    

}
