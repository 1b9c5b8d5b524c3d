package com.fenrenix.dtp.xmlwizard;

import com.fenrenix.dtp.adminstudio.OpenDialog;
import com.fenrenix.dtp.adminstudio.XmlManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetAddress;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One wizard frame at a time per JVM. The static wizardRunning flag, guarded by flagLock, is set
 * in the constructor and cleared only by disposeWindow.
 */
public class MainWindow extends JFrame {
	private static Object flagLock = new Object(); 
	// flag to make sure that only one instance of this window runs at a time
	private static boolean wizardRunning = false; 
	
	
	// main panels
	protected JPanel mwMainPanel = null;
	protected JTabbedPane mwTabbedPane = null;
	private int selectedTabIndex = 0;
	
	// Navigation buttons
	protected JButton pButton;
	protected JButton nButton;
	
	// Font Manager
	protected static FontManager fm;

	private OpenDialog openDialog;
	
	protected LocalConfigPanel getLocalConfigPanel() {
		return localConfigPanel;
	}

	private LocalConfigPanel localConfigPanel;
	
	private RemoteConfigPanel remoteConfigPanel;

	public MainWindow(OpenDialog openDialog)
	{
		synchronized(flagLock) {
			// A second construction shows this error and returns before any setup, so that frame
			// is never built out or made visible.
			if (wizardRunning) {
				String message = "<html><table width=600><tr><td>Only one Configuration Wizard may run at a time.</td></tr></table></html>";
				JOptionPane.showMessageDialog(null, message, "Error",JOptionPane.ERROR_MESSAGE);
				return;
			}
			wizardRunning = true;
		}
		
		this.openDialog = openDialog;
		// set title
		setTitle("Open DTP Resource Adapter for the Java Platform Configuration Wizard");
				
		// extract icon
		Toolkit kit = getToolkit();
		
		// calculate screen size and position
		Dimension size = kit.getScreenSize();
		setBounds(size.width/4,size.height/4,500,500);
		setResizable(false);
		addWindowListener(new WindowAdapter() {public void windowClosing(WindowEvent we) { disposeWindow(); }});
		
		setIconImage(kit.createImage(getClass().getResource("frameicon.gif")));
		// Closing does nothing by default, so the window listener's disposeWindow runs instead and
		// also clears wizardRunning.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
		// Initialize the Font Manager
		fm = new FontManager();

		RaXmlModel rml = RaXmlModel.getInstance();
		
 		XmlManager xmlMgr = XmlManager.getInstance();
		
		// start from the sample ra.xml file path
		xmlMgr.setRaXmlFilePath(XmlManager.SAMPLE_RA_XML_PATH);		

		// When the sample cannot be read, the constructor returns without building or showing the
		// UI.
		if (!xmlMgr.readRaXmlFile(this))
		{
			disposeWindow();
			return;
		}
		
		// default the local server name to the short local host name
		try
		{
		InetAddress myAddr = InetAddress.getLocalHost();
		String localHostName = myAddr.getHostName();
		// Keep only the part before the first dot, e.g. "alpha.corp.local" becomes "alpha". A name
		// with no dot is kept whole.
		int index = localHostName.indexOf('.');
		if (index != -1)
		{
			localHostName = localHostName.substring(0, index);
		}
		// Besides storing the name, this resolves it and sets the local AE title.
		rml.setLocalServerName(localHostName);
		}
		catch (Exception e)
		{
			// On any lookup or model failure, the empty name is written straight to the local
			// config, so no AE title is derived here.
			xmlMgr.getLocalConfig().setLocalServerName("");
		}
		
		// Default the TransLog File path to null
		xmlMgr.getLocalConfig().setTransLogFilePath(null);
		
		// Default the Log File path to null
		xmlMgr.getLocalConfig().setLogFilePath(null);
		
		// Clear the remote server name
		xmlMgr.getRemoteConfig().setServerName("");
			 
		
		// Build The UI
		buildMainPanel();
        
        // Show window now
		setVisible(true);
        
    }
    
    /**
     * This is what lets another wizard be opened, so every way of closing the window must go
     * through it.
     */
    public void disposeWindow() {
        // dispose window
        this.dispose();
        wizardRunning = false;
    }

    private void buildMainPanel()
    {
    	// create main panel
		mwMainPanel = new JPanel();
		mwMainPanel.setLayout(new BorderLayout(0, 0));

		// create tabbed pane to be the center of the main panel
		mwTabbedPane = new JTabbedPane();
		mwTabbedPane.setAlignmentY(Component.TOP_ALIGNMENT);
		
		// add startup tab
		IntroPanel introPanel = new IntroPanel(this); 
		// Tab order fixes the indices 0 Start, 1 Local, 2 Remote and 3 Finish. The change listener
		// and the Previous, Next and Finish handlers hard-code these, so adding or moving a tab
		// means updating all of them.
		mwTabbedPane.addTab("Start", null, introPanel, null);
		// This selection happens before the change listener is registered. That matters because
		// the listener uses pButton and nButton, which are not created until further down.
		mwTabbedPane.setSelectedIndex(0);			

		// *** Build and add additional panels ***
		
		// local configuration tab
		localConfigPanel = new LocalConfigPanel();
		mwTabbedPane.addTab("Local Configuration", null, localConfigPanel, null);
		localConfigPanel.setClusterDeployment(false);
		
		// remote configuration tab
		remoteConfigPanel = new RemoteConfigPanel();
		mwTabbedPane.addTab("Remote Configuration", null, remoteConfigPanel, null);
		
		// final tab
		FinalPanel finalPanel = new FinalPanel();
		mwTabbedPane.addTab("Finish", null, finalPanel, null);
		
		//Listen for tab changes
		mwTabbedPane.addChangeListener(new ChangeListener() {
            // Keeps the buttons in step with the tab, whether the tab was clicked or reached by
            // Previous or Next. Previous is off on the first tab and Next is off on the last.
            public void stateChanged(ChangeEvent e) {
            	// This is also the index previousAction and nextAction step from.
            	selectedTabIndex = mwTabbedPane.getSelectedIndex();
            	
            	if(selectedTabIndex==0)
            	{
            		pButton.setEnabled(false);
            		nButton.setEnabled(true);
            	}
            	else if(selectedTabIndex==1)
            	{
            		pButton.setEnabled(true);
            		nButton.setEnabled(true);
            	}
            	else if(selectedTabIndex==2)
            	{
            		pButton.setEnabled(true);
            		nButton.setEnabled(true);
            	}
            	else if(selectedTabIndex==3)
            	{
            		pButton.setEnabled(true);
            		nButton.setEnabled(false);
            	}
            }
        });
		
		// create logo panel to the top of the main panel
        JPanel logoPanel = new JPanel();
        JLabel logoLabel = new JLabel(new ImageIcon(getClass().getResource("logo.gif")));
        logoPanel.setLayout(new GridLayout(1,1,0,0));
        logoPanel.add(logoLabel);
        
		// create button panel
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        
        pButton = new JButton("Previous");
        pButton.setFont(fm.getPaneLabelFont());
        pButton.setToolTipText("Move to the previous screen.");
        pButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				previousAction();
			}
        });
        buttonPanel.add(pButton);
        // Starts disabled because the Start tab is selected and the listener has not fired for it.
        pButton.setEnabled(false);
        
        nButton = new JButton("Next");
        nButton.setFont(fm.getPaneLabelFont());
        nButton.setToolTipText("Move to the next screen.");
        nButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				nextAction();
			}
        });
        buttonPanel.add(nButton);
        
        JButton fButton = new JButton("Finish");
        fButton.setFont(fm.getPaneLabelFont());
        fButton.setToolTipText("Save settings and generate deployment descriptor.");
        fButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				finishAction();
			}
        });
        buttonPanel.add(fButton);
        
        JButton cButton = new JButton("Cancel");
        cButton.setFont(fm.getPaneLabelFont());
        cButton.setToolTipText("Close this Wizard without generating a descriptor.");
        cButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				disposeWindow();
			}
        });
        buttonPanel.add(cButton);

		// assemble panel components
		mwMainPanel.add(logoPanel, BorderLayout.NORTH);
		mwMainPanel.add(mwTabbedPane, BorderLayout.CENTER);
		mwMainPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		// add main panel to window		
		getContentPane().add(mwMainPanel);

    }
    
    /**
     * Steps back one tab and stays put on the first. The button states set here are set again by
     * the change listener whenever the index actually changes.
     */
    private void previousAction()
    {
    	if(selectedTabIndex==0)  //intro tab
    	{
    		//Disable Previous Button
    		pButton.setEnabled(false);
    		
    		//Enable Next Button
    		nButton.setEnabled(true);

    		selectedTabIndex = 0;
			mwTabbedPane.setSelectedIndex(0);
    	}
    	else if(selectedTabIndex==1) //local config tab
    	{
    		//Disable Previous Button
    		pButton.setEnabled(false);
    		
    		//Enable Next Button
    		nButton.setEnabled(true);
    		
    		selectedTabIndex = 0;
			mwTabbedPane.setSelectedIndex(0);
    	}
    	else if(selectedTabIndex==2) //remote config tab
    	{
    		//Enable Previous Button
    		pButton.setEnabled(true);
    		
    		//Enable Next Button
    		nButton.setEnabled(true);
    		
    		selectedTabIndex = 1;
			mwTabbedPane.setSelectedIndex(1);
    	}
    	else if(selectedTabIndex==3) //finish tab
    	{
    		//Enable Previous Button
    		pButton.setEnabled(true);
    		
    		//Enable Next Button
    		nButton.setEnabled(true);
    		
    		//Goto previous Tab
    		selectedTabIndex = 2;
			mwTabbedPane.setSelectedIndex(2);
    	}
		
    } //previousAction()
    
    /**
     * Steps forward one tab and stays put on the last.
     */
    private void nextAction()
    {
    	if(selectedTabIndex==0)  //intro tab
    	{
    		//Enable Previous Button
    		pButton.setEnabled(true);
    		
    		//Enable Next Button
    		nButton.setEnabled(true);
    		
    		//Goto next tab
    		selectedTabIndex = 1;
			mwTabbedPane.setSelectedIndex(1);
    	}
    	else if(selectedTabIndex==1) //local config tab
    	{
    		//Enable Previous button
    		pButton.setEnabled(true);
    		
    		//Enable Next Button
    		nButton.setEnabled(true);
    		
    		//Goto next tab
    		selectedTabIndex = 2;
			mwTabbedPane.setSelectedIndex(2);
    	}
    	else if(selectedTabIndex==2) //remote config tab
    	{
    		//Enable Previous Button
    		pButton.setEnabled(true);
    		
    		//Disable Next Button
    		nButton.setEnabled(false);
    		
    		//Goto last tab
    		selectedTabIndex = 3;
			mwTabbedPane.setSelectedIndex(3);
    	}
    	else if(selectedTabIndex==3) //finish tab
    	{
    		//Enable Previous Button
    		pButton.setEnabled(true);
    		
    		//Disable Next Button
    		nButton.setEnabled(false);
    		
    		//Stay on last tab
    		selectedTabIndex = 3;
			mwTabbedPane.setSelectedIndex(3);
    	}
    } //nextAction()
    
    /**
     * Checks run in tab order and stop at the first failure, switching to the tab that holds the
     * bad field. The local password is stored before the remote checks, so a later failure leaves
     * it already in the model.
     */
    private void finishAction()
    {  
    	RaXmlModel rModel = RaXmlModel.getInstance();
    	String pwd = null;
    	
    	// first validate local link layer security password
    	pwd = localConfigPanel.getEncryptedLinkLayerPassword();
    	// A null password passes and is stored as it is. Only an empty string is rejected, which
    	// the message ties to the enabled check box.
    	if(pwd != null && pwd.length() <= 0)
    	{
    		String message = "The local link layer security password cannot be blank.  Either clear the enabled check box or enter a password.";
    		JLabel mLabel = new JLabel(message);
    		mLabel.setFont(fm.getPaneLabelFont());
    		JOptionPane.showMessageDialog(this, mLabel, "Invalid Local Link Layer Security Password", JOptionPane.ERROR_MESSAGE);
    		selectedTabIndex = 1;
    		mwTabbedPane.setSelectedIndex(selectedTabIndex);
    		return;
    	}
    	
    	// set local link layer security password
    	rModel.setLocalSecurityPassword(pwd);
    	
    	// now validate remote link layer password:
    	pwd = remoteConfigPanel.getEncryptedLinkLayerPassword();
    	if(pwd != null && pwd.length() <= 0)
    	{
    		String message = "The remote link layer security password cannot be blank.  Either clear the enabled check box or enter a password.";
    		JLabel mLabel = new JLabel(message);
    		mLabel.setFont(fm.getPaneLabelFont());
    		JOptionPane.showMessageDialog(this, mLabel, "Invalid Remote Link Layer Security Password", JOptionPane.ERROR_MESSAGE);
    		selectedTabIndex = 2;
    		mwTabbedPane.setSelectedIndex(selectedTabIndex);
    		return;
    	}
    	
    	// set remote link layer security password
    	rModel.setRemoteSecurityPassword(pwd);
    	
    	//Validate remote host name
    	String rName = rModel.getRemoteServerName();
    	if(rName == null || rName.length() <= 0)
    	{
    		String message = "The remote host name does not seem to be valid.  Enter a valid host name.";
    		JLabel mLabel = new JLabel(message);
    		mLabel.setFont(fm.getPaneLabelFont());
    		JOptionPane.showMessageDialog(this, mLabel, "Invalid Remote Host", JOptionPane.ERROR_MESSAGE);
    		selectedTabIndex = 2;
    		mwTabbedPane.setSelectedIndex(selectedTabIndex);
    		return;
    	}
    	
    	//Validate remote port number
    	String rPort = rModel.getRemotePortNumber();
    	if(rPort == null || rPort.length() <= 0)
    	{
    		String message = "The remote port number does not seem to be valid.  Enter a valid port number.";
    		JLabel mLabel = new JLabel(message);
    		mLabel.setFont(fm.getPaneLabelFont());
    		JOptionPane.showMessageDialog(this, mLabel, "Invalid Remote Port", JOptionPane.ERROR_MESSAGE);
    		selectedTabIndex = 2;
    		mwTabbedPane.setSelectedIndex(selectedTabIndex);
    		return;
    	}
    	
    	// Validate output file path
    	String outPath = rModel.getOutputFilePath();
    	if(outPath == null || outPath.length() <= 0)
    	{	
    		String message = "You have not specified a location where the deployment package will be created.  Please select the location.";
    		JLabel mLabel = new JLabel(message);
    		mLabel.setFont(fm.getPaneLabelFont());
    		JOptionPane.showMessageDialog(this, mLabel, "Invalid File Location", JOptionPane.ERROR_MESSAGE);
    		
    		selectedTabIndex = 3;
    		mwTabbedPane.setSelectedIndex(selectedTabIndex);
    		return;		
    	}
    	
    	// Generate xml file
    	boolean retVal;
    	// Besides writing, this repoints XmlManager's ra.xml path at the output file.
    	retVal = rModel.writeXmlFile();
    	
	    // Display save completion dialog
    	if (retVal) 
    	{
    		// Matches the directory writeXmlFile creates under the output path; its META-INF
    		// folder holds ra.xml.
    		String packageName = rModel.getOutputFilePath() + File.separator + rModel.getLocalAdminName();
    		
    		String message = "<html><table width=480><tr><td>The deployment package " + packageName + " was created successfully.</td></tr></table</html>";
    		JLabel mLabel = new JLabel(message);
    		mLabel.setFont(fm.getPaneLabelFont());
    		JOptionPane.showMessageDialog(this, mLabel, "Creation Complete", JOptionPane.INFORMATION_MESSAGE);
    		
    		// open the created deployment package in the caller's dialog
    		if (openDialog != null) {
    			// openDialog is null when started from RAWizard, so nothing is opened then.
    			openDialog.openXmlFile(packageName, rModel.getAppServer());
    		}
    	}
    	else 
    	{
    		// Either way the wizard closes below, so a failed write ends this run.
    		String message = "An error occured while creating the deployment descriptors.";
    		JLabel mLabel = new JLabel(message);
    		mLabel.setFont(fm.getPaneLabelFont());
    		JOptionPane.showMessageDialog(this, mLabel, "Error", JOptionPane.ERROR_MESSAGE);
    	}
    	
    	// Dispose of wizard
    	disposeWindow();
    	
    }
}
