/*
 * Builds the wizard's first page, where the user names the connector, picks an application server
 * type and may mark a cluster deployment. Every control funnels into performAllActions, which
 * pushes the connector name, server type and cluster flag into the shared RaXmlModel in that order
 * and stops at the first step that fails. The cluster step also passes its state to the
 * MainWindow's LocalConfigPanel. When cluster mode is switched off, it writes back the server name
 * and port that the model held when this panel was built.
 */
package com.fenrenix.dtp.xmlwizard;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.resource.ResourceException;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class IntroPanel extends JPanel
{
    protected JLabel description = null;
    protected JTextField connectorName = null;
    private ButtonGroup appServerGroup;
    private JRadioButton weblogicSelection;
    private JRadioButton websphereSelection;
    private JRadioButton jbossSelection;
    private JRadioButton sunSelection;
    private JRadioButton otherSelection;
    private RaXmlModel rModel = null;
    private JCheckBox clusterCheckbox;
    private MainWindow mainWindow;
    private String defaultLocalServerName;
    private String defaultLocalPortNumber;
    /**
     * Cluster flag from the previous clusterCheckboxAction call, so the saved defaults are
     * restored only on an on-to-off change, not on every pass with cluster mode off.
     */
    private boolean wasClusterDeployment = false;

    public IntroPanel(MainWindow mainWindow)
    {
    	this.mainWindow = mainWindow;
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        rModel = RaXmlModel.getInstance();
        // Read once here; turning cluster mode off later writes these back, replacing any server
        // name or port set in the model since construction.
        defaultLocalServerName = rModel.getLocalServerName();
    	defaultLocalPortNumber = rModel.getLocalPortNumber();
        JPanel messagePanel = new JPanel();
        messagePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        messagePanel.setPreferredSize(new Dimension(477,122));

        String message = "<html><b>Welcome to the Open DTP Resource Adapter for the Java Platform configuration wizard.  This wizard will construct deployment descriptor(s) which can be deployed " +
        "onto your application server.</b><br><br>Enter your connector name here.  This name should uniquely identify this instance of the DTP Connector.  Also, select the type of application server on which you will deploy the connector.</html>";
        description = new JLabel(message);
        description.setFont(MainWindow.fm.getPaneLabelFont());
	    description.setPreferredSize(new Dimension(475,120));

        messagePanel.add(Box.createVerticalStrut(10));
	    messagePanel.add( description );

        JPanel connectorPanel = new JPanel();
        connectorPanel.setPreferredSize(new Dimension(477,15));

        JLabel connectorDesc = new JLabel("Connector Name: ") ;
        connectorDesc.setFont(MainWindow.fm.getPaneLabelFont());
        // The default name shows in the field but reaches the model only after a focus loss or
        // control action first runs performAllActions.
        connectorName = new JTextField("dtpra",10);
        connectorName.addFocusListener(new FocusAdapter()
                 { public void focusLost(FocusEvent e) {
                performAllActions();
                 }} );
        connectorPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        connectorPanel.add(connectorDesc);
        connectorPanel.add(Box.createRigidArea(new Dimension(10,1)));
        connectorPanel.add(connectorName);
        connectorPanel.add(Box.createHorizontalGlue());
        
        JPanel appServerPanel = new JPanel();
	    // Zero rows with three columns lets the grid add rows as needed; the five buttons fill two
	    // rows, three then two.
	    appServerPanel.setLayout(new GridLayout(0,3));
	    appServerPanel.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(EtchedBorder.LOWERED), " Application Server ",
			                                                   TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION, 
	                                                           com.fenrenix.dtp.adminstudio.FontManager.getPaneInteriorBorderTitleFont() ));
	    // The group allows at most one selected button, and the first button starts selected.
	    appServerGroup = new ButtonGroup();
        weblogicSelection = new JRadioButton("Oracle WebLogic");
        weblogicSelection.setFont(com.fenrenix.dtp.adminstudio.FontManager.getPaneLabelFont());
        weblogicSelection.setSelected(true);
        websphereSelection = new JRadioButton("IBM WebSphere");
        websphereSelection.setFont(com.fenrenix.dtp.adminstudio.FontManager.getPaneLabelFont());
        jbossSelection = new JRadioButton("JBoss");
        jbossSelection.setFont(com.fenrenix.dtp.adminstudio.FontManager.getPaneLabelFont());
        sunSelection = new JRadioButton("GlassFish");
        sunSelection.setFont(com.fenrenix.dtp.adminstudio.FontManager.getPaneLabelFont());
        otherSelection = new JRadioButton("Other");
        otherSelection.setFont(com.fenrenix.dtp.adminstudio.FontManager.getPaneLabelFont());
	    appServerGroup.add(weblogicSelection);
	    appServerGroup.add(websphereSelection);
        appServerGroup.add(jbossSelection);
        appServerGroup.add(sunSelection);
        appServerGroup.add(otherSelection);
        
        appServerPanel.add(weblogicSelection);
        appServerPanel.add(websphereSelection);
	    appServerPanel.add(jbossSelection);
	    appServerPanel.add(sunSelection);
	    appServerPanel.add(otherSelection);
	    
        // Each button, and the checkbox below, reruns the whole performAllActions chain rather
        // than only its own step, so the connector name is revalidated on every click.
        weblogicSelection.addActionListener(new ActionListener()
                 { public void actionPerformed(ActionEvent e) {
                performAllActions();
                 }} );
        websphereSelection.addActionListener(new ActionListener()
                 { public void actionPerformed(ActionEvent e) {
                performAllActions();
                 }} );
        jbossSelection.addActionListener(new ActionListener()
               { public void actionPerformed(ActionEvent e) {
               performAllActions();
                }} );        
        sunSelection.addActionListener(new ActionListener()
                 { public void actionPerformed(ActionEvent e) {
                performAllActions();
                 }} );
        otherSelection.addActionListener(new ActionListener()
                 { public void actionPerformed(ActionEvent e) {
                performAllActions();
                 }} );
        
        JPanel clusterPanel = new JPanel();
        connectorPanel.setPreferredSize(new Dimension(477,15));
        clusterCheckbox = new JCheckBox("This connector will be deployed to an application server cluster");
        clusterCheckbox.setFont(com.fenrenix.dtp.adminstudio.FontManager.getPaneLabelFont());
        clusterCheckbox.addActionListener(new ActionListener()
        	{ public void actionPerformed(ActionEvent e) {
        		performAllActions();
        	}} );
        clusterPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        clusterPanel.add(clusterCheckbox);
        clusterPanel.add(Box.createHorizontalGlue());

        this.add(messagePanel);
	    this.add(connectorPanel);
        this.add(appServerPanel);
        this.add(Box.createVerticalStrut(10));
        this.add(clusterPanel);
	    this.add(Box.createVerticalStrut(10));
    }

    /**
     * Rejects only an empty name with its own dialog; any other rejection comes from
     * setLocalAdminName as a ResourceException, whose message is shown. In both cases a bare
     * Exception is thrown after the dialog so that performAllActions skips the server and cluster
     * steps.
     */
    private void connectorNameAction() throws Exception
    {
        String name = connectorName.getText();
        if (name.length() <= 0)
        {
            String message = "Invalid connector name.  Enter a valid name.";
            
            JLabel mLabel = new JLabel(message);
            mLabel.setFont(MainWindow.fm.getPaneLabelFont());
            JOptionPane.showMessageDialog(this, mLabel, "Invalid Name",
                                          JOptionPane.ERROR_MESSAGE);
            throw new Exception();
        }
        else
        {
        try
        {
            rModel.setLocalAdminName(name);
        }
        catch (ResourceException re)
        {
            String message = re.getMessage();
            
	    JLabel mLabel = new JLabel(message);
            mLabel.setFont(MainWindow.fm.getPaneLabelFont());
            JOptionPane.showMessageDialog(this, mLabel, "Error",
                                          JOptionPane.ERROR_MESSAGE);
            throw new Exception();
        }
        }
    }

    /**
     * Stores the selected server type, then enables the cluster checkbox only when the first radio
     * button is selected. Choosing another type disables the checkbox without clearing its tick.
     */
    private void appServerAction()
    {
        String appServer = getAppServer();
        rModel.setAppServer(appServer);
        clusterCheckbox.setEnabled(appServer.equalsIgnoreCase("WebLogic"));
    }
    
    private void clusterCheckboxAction()
    {
    	// A ticked but disabled checkbox counts as no cluster deployment. Example: tick the box,
    	// then pick the second server button; appServerAction disables the box, isEnabled is
    	// false, and false is stored.
    	boolean clusterDeployment = clusterCheckbox.isEnabled() & clusterCheckbox.isSelected();
    	rModel.setClusterDeployment(clusterDeployment);
    	try {
    		// In cluster mode the server name and port are nulled in the model. When cluster mode
    		// is turned off, the constructor-time defaults are written back.
    		if (clusterDeployment) {
    			rModel.setLocalServerName(null);
    			rModel.setLocalPortNumber(null);
    		}
    		else if (wasClusterDeployment) {
    			rModel.setLocalServerName(defaultLocalServerName);
    			rModel.setLocalPortNumber(defaultLocalPortNumber);
    		}
    	}
    	catch (Exception e) {
    		// Trouble setting server name or port number in the model.
    		// Ignore problem.
    	}
    	// Updated even when a model setter above failed, because the catch swallows that error.
    	wasClusterDeployment = clusterDeployment;
    	// When getLocalConfigPanel returns null, the page is skipped and only the model holds the
    	// new flag.
    	LocalConfigPanel localConfigPanel = mainWindow.getLocalConfigPanel();
    	if (localConfigPanel != null) {
    		localConfigPanel.setClusterDeployment(clusterDeployment);
    	}
    }
    
    /**
     * Entry point for every listener on this page, synchronized on the panel. The catch discards
     * the bare Exception from connectorNameAction, whose dialog was already shown, and any runtime
     * exception from the later steps also ends the chain silently.
     */
    private synchronized void performAllActions()
    {
        try
        {
            connectorNameAction();
            appServerAction();
            clusterCheckboxAction();
        }
        catch (Exception e) {}
    }

    /**
     * Maps the selected button to a fixed string; the fourth button's string differs from its
     * label, and the fifth button or no selection gives "Other".
     */
    public String getAppServer()
    {
        String appServerType = "Other";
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

        return appServerType;
    }
}
