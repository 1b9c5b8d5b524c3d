/*
 * Builds the wizard's local configuration page: server name, port, local AE or AP title, and a
 * link layer security password panel. Each text field validates its text and writes it into the
 * shared RaXmlModel when it loses focus. The server and port handlers then reload the title field
 * from the model's current title. setClusterDeployment, called from the intro page, switches the
 * page between the normal and the cluster layout and refills the fields from the model; until it
 * runs, the title row has no label text.
 */
package com.fenrenix.dtp.xmlwizard;

import com.fenrenix.dtp.adminstudio.PasswordPanel;
import com.fenrenix.dtp.connector.AeTitle;
import com.fenrenix.dtp.connector.ApTitle;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.net.UnknownHostException;

import javax.resource.ResourceException;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class LocalConfigPanel extends JPanel
{
    private JLabel description = null;
    private JTextField localIP = null;
    private JTextField localPort = null;
    private JTextField localAE = null;
    /**
     * Holds the link layer security checkbox and password; only its encrypted password is read
     * back, through getEncryptedLinkLayerPassword.
     */
    private PasswordPanel linkLayerPasswordPanel;

    private RaXmlModel rModel = null;

    /**
     * Labels are kept as fields so setClusterDeployment can enable, disable or relabel them after
     * construction.
     */
    private JLabel localIPDescLabel;
    private JLabel localIPLabel;
    private JLabel localPortDescLabel;
    private JLabel localPortLabel;
    private JLabel localAELabel;
    private JLabel localAEDescLabel;

    public LocalConfigPanel()
    {
        rModel = RaXmlModel.getInstance();
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        Border tempEtchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        Border tempBorder = BorderFactory.createTitledBorder(tempEtchedBorder, "Configuration Fields");
        this.setBorder(tempBorder);


        JPanel messagePanel = new JPanel();
        messagePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        String message = "<html><p>This information configures properties needed for inbound communication and recovery.  " +
                         "Move the mouse over each field to see more information about the field.</p></html>";
        description = new JLabel(message);
        description.setFont(MainWindow.fm.getPaneLabelFont());
	    description.setPreferredSize(new Dimension(475,49));

        messagePanel.add( description );
        messagePanel.setPreferredSize(new Dimension(477,50));

        String ipDesc = "Enter the DNS name (or IP address) for the DTP Connector.";
        String ipDescTT = "<html><table width=\"475\"><tr><td>Enter the DNS name or IP address of the system where the " +
                          "DTP Connector will be running here.  The IP address combined with the port number must be " +
                          "unique for all instances of the DTP Connector running on a system.</td></tr></table></html>";
        localIPDescLabel = new JLabel(ipDesc);
        localIPDescLabel.setFont(MainWindow.fm.getPaneLabelFont());
        localIPDescLabel.setPreferredSize(new Dimension(475,40));
        localIPDescLabel.setVerticalTextPosition(SwingConstants.TOP);
        localIPDescLabel.setHorizontalTextPosition(SwingConstants.LEFT);
	    localIPLabel = new JLabel("Server Name: ");
        localIPLabel.setFont(MainWindow.fm.getPaneLabelFont());
        // Starts empty; its text comes from the model only when setClusterDeployment runs, or from
        // the user.
        localIP = new JTextField("",10);
        localIP.addFocusListener(new FocusAdapter()
                 { public void focusLost(FocusEvent e) {
                localIPAction();
                 }} );
        localIP.setToolTipText(ipDescTT);
        JPanel localIPPanel = new JPanel();
        localIPPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        localIPPanel.add(localIPDescLabel);
        localIPPanel.add(localIPLabel);
        localIPPanel.add(localIP);
        localIPPanel.setPreferredSize(new Dimension(477,100));

        String portDesc = "Enter the port number for the DTP Connector.";
        String portDescTT = "<html><table width=\"475\"><tr><td>Enter the port number for the DTP Connector here.  The IP " +
                            "address combined with the port number must be unique for all instances of the DTP Connector " +
                            "running on a system.</td></tr></table></html>";
        localPortDescLabel = new JLabel(portDesc);
        localPortDescLabel.setFont(MainWindow.fm.getPaneLabelFont());
        localPortDescLabel.setPreferredSize(new Dimension(475,20));
        localPortDescLabel.setVerticalTextPosition(SwingConstants.TOP);
        localPortDescLabel.setHorizontalTextPosition(SwingConstants.LEFT);
	    localPortLabel = new JLabel("Local port: ");
        localPortLabel.setFont(MainWindow.fm.getPaneLabelFont());
	    localPort = new JTextField("",5);
        localPort.addFocusListener(new FocusAdapter()
                 { public void focusLost(FocusEvent e) {
                localPortAction();
                 }} );
        localPort.setToolTipText(portDescTT);
        JPanel localPortPanel = new JPanel();
        localPortPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        localPortPanel.add(localPortDescLabel);
	    localPortPanel.add(localPortLabel);
        localPortPanel.add(Box.createRigidArea(new Dimension(13,1)));
        localPortPanel.add(localPort);
        localPortPanel.setPreferredSize(new Dimension(477,100));

        // Created without text; setClusterDeployment supplies the AE or AP wording, so this row
        // stays blank until then.
        localAEDescLabel = new JLabel();
        localAEDescLabel.setFont(MainWindow.fm.getPaneLabelFont());
        localAEDescLabel.setPreferredSize(new Dimension(475,20));
	    localAELabel = new JLabel();
        localAELabel.setFont(MainWindow.fm.getPaneLabelFont());
	    localAE = new JTextField("", 30);
        localAE.addFocusListener(new FocusAdapter()
                 { public void focusLost(FocusEvent e) {
                localAEAction();
                 }} );
        JPanel localAEPanel = new JPanel();
        localAEPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        localAEPanel.add(localAEDescLabel);
	    localAEPanel.add(localAELabel);
        localAEPanel.add(localAE);
        localAEPanel.setPreferredSize(new Dimension(477,100));
        
        String tooltipText = "<html><table width=\"475\"><tr><td>Link Layer Security is a Sample Corp proprietary feature of OSI-TP which secures the connection between OSI-TP peers with an optional password " +
				"configured for each side.  Note that this is not the same as SSL/TLS.<br><br>If you want to use Link Layer Security, " +
				"check the \"Enabled\" box.  Then click the \"Change\" button to enter a password for " +
				"the local system.</td></tr></table></html>";
        linkLayerPasswordPanel = new PasswordPanel(" Link Layer Security ", "Enabled", null,
				                                   17, null, "Change Local Link Layer Security Password", 1, null);	    
		linkLayerPasswordPanel.setToolTipText(tooltipText);
        
        this.add(messagePanel);
        this.add(localIPPanel);
        this.add(localPortPanel);
        this.add(localAEPanel);
        this.add(linkLayerPasswordPanel);
        
        this.setVisible(true);

    }

    /**
     * In cluster mode this disables the server and port widgets, clears the port field and
     * relabels the title row for an AP title. Otherwise it enables them, shows the model's port
     * and uses the AE title wording. Both paths reload the server name and title from the model,
     * so it must run after the model is updated, as IntroPanel does after setting the cluster
     * flag.
     */
    public void setClusterDeployment(boolean clusterDeployment) {
    	localIPDescLabel.setEnabled(!clusterDeployment);
        localIPLabel.setEnabled(!clusterDeployment);
        localIP.setEnabled(!clusterDeployment);
        localPortDescLabel.setEnabled(!clusterDeployment);
        localPortLabel.setEnabled(!clusterDeployment);
        localPort.setEnabled(!clusterDeployment);
        // Loaded in both modes; before a cluster-mode call, IntroPanel has just set the model's
        // server name to null.
        localIP.setText(rModel.getLocalServerName());
        String aeDesc;
        String aeLabel;
        String aeDescTT;
        if (clusterDeployment) {
        	localPort.setText("");
        	aeDesc = "The AP title uniquely identifies this connector instance on a cluster.";
        	aeLabel = "Local AP Title: ";
            aeDescTT = "<html><table width=\"475\"><tr><td>" +
                       "The AP title must uniquely identify this connector instance.  When deployed to an application server cluster, " +
                       "an AE Qualifier is appended at run time." +
                       "The AE Qualifier is the cluster node number, where cluster nodes are numbered from 1 the the number of " +
                       "cluster nodes.  Together, the AP Title and AE Qualifier form the AE Title.  The AE Title must be unique for each " +
                       "connector instance on each cluster node." +
                       "</td></tr></table></html>";
        }
        else {
        	localPort.setText(rModel.getLocalPortNumber());
        	aeDesc = "The AE title uniquely identifies this connector instance.";
        	aeLabel = "Local AE Title: ";
            aeDescTT = "<html><table width=\"475\"><tr><td>" +
                       "The AE title must uniquely identify each host in an OSI TP network.  If another system exists on the network with " +
                       "the same AE title, change this AE title to be unique.  " +
                       "The default value for this field depends on the system IP address and port." +
                       "</td></tr></table></html>";
        }
        localAEDescLabel.setText(aeDesc);
        localAELabel.setText(aeLabel);
        localAE.setToolTipText(aeDescTT);
        // The model's current title replaces whatever the user had typed, in both modes.
        localAE.setText(rModel.getLocalAeTitle());
    }
    
    /**
     * Delegates to the password panel on each call; nothing is cached here.
     */
    public String getEncryptedLinkLayerPassword()
    {
        return linkLayerPasswordPanel.getEncryptedPassword();
    }
    
    /**
     * Writes the server name only when the field differs from the model, so leaving the field
     * unchanged shows no dialog and keeps the title field as it is. After a write, it copies the
     * model's title into the title field, replacing any typed title.
     */
    private void localIPAction()
    {
        try
        {
            String prevName = rModel.getLocalServerName();
            // A null model value always counts as changed, so the first focus loss writes even an
            // empty field.
            if ((prevName == null) || (!prevName.equals(localIP.getText())))
            {
                rModel.setLocalServerName(localIP.getText());
                localAE.setText(rModel.getLocalAeTitle());
            }
        }
        catch (java.net.UnknownHostException uhe)
        {
            // Reached when a model call above raises UnknownHostException; the name is not written
            // by this handler after that point.
            String message = "The host does not appear to be valid.  Enter a valid host.";
            
            JLabel mLabel = new JLabel(message);

            mLabel.setFont(MainWindow.fm.getPaneLabelFont());
            JOptionPane.showMessageDialog(this, mLabel, "Invalid Host",
                                          JOptionPane.ERROR_MESSAGE);
        }
        catch (ResourceException re)
        {
            String message = "An error occured while setting the AE title for the host." +
                             "  Check if the host is valid.";
            
            JLabel mLabel = new JLabel(message);
            mLabel.setFont(MainWindow.fm.getPaneLabelFont());
            
            JOptionPane.showMessageDialog(this, mLabel, "Invalid Host",
                                          JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Uses the same change check as localIPAction, but rejects an empty field before the model is
     * touched. Example: the model holds "102" and the user clears the field; the texts differ, the
     * length is 0, and the thrown ResourceException leads to the invalid-port dialog below.
     */
    private void localPortAction()
    {
        try
        {
            String prevPort = rModel.getLocalPortNumber();
            if ((prevPort == null) || (!prevPort.equals(localPort.getText())))
            {
            	// Thrown here so that an empty port gets the same invalid-port dialog as a port
            	// the model rejects.
            	if (localPort.getText().length() == 0) {
            		throw new ResourceException();
            	}
                rModel.setLocalPortNumber(localPort.getText());
                localAE.setText(rModel.getLocalAeTitle());
            }
        }
        catch (java.net.UnknownHostException uhe)
        {
            // One of the model calls above can raise UnknownHostException, and it is reported with
            // the host message rather than the port message.
            String message = "The host does not appear to be valid.  Enter a valid host.";
            
            JLabel mLabel = new JLabel(message);
            mLabel.setFont(MainWindow.fm.getPaneLabelFont());
            JOptionPane.showMessageDialog(this, mLabel, "Invalid Host",
                                          JOptionPane.ERROR_MESSAGE);
        }
        catch (ResourceException re)
        {
            String message = "The port number you entered is not valid.  Enter a valid port number.";
            
            JLabel mLabel = new JLabel(message);
            mLabel.setFont(MainWindow.fm.getPaneLabelFont());
            JOptionPane.showMessageDialog(this, mLabel, "Error",
                                          JOptionPane.ERROR_MESSAGE);
            re.printStackTrace();
        }
    }

    /**
     * Runs on every focus loss, with no change check. It builds an ApTitle in cluster mode or an
     * AeTitle otherwise only to validate the text; the object is discarded, and a
     * ResourceException from it skips the model update.
     */
    private void localAEAction()
    {
        try
        {
        	if (rModel.getClusterDeployment()) {
        		new ApTitle(null, localAE.getText());
        	}
        	else {
        		new AeTitle(null, localAE.getText());
        	}
        	// The field is refilled from the model so that it shows exactly what the model holds
        	// after the update.
        	rModel.setLocalAeTitle(localAE.getText());
            localAE.setText(rModel.getLocalAeTitle());
        }
        catch (ResourceException re)
        {
            String reMessage = re.getMessage();
            // A null message becomes empty so the dialog text does not end in "null".
            if (reMessage == null) reMessage = "";
            String message;
        	// Chosen from the model's cluster flag at the time of the error, matching the class
        	// used for validation above.
        	if (rModel.getClusterDeployment()) {
        		message = "The AP title you entered is not valid: " + reMessage;
        	}
        	else {
        		message = "The AE title you entered is not valid: " + reMessage;
        	}

            JLabel mLabel = new JLabel(message);
            mLabel.setFont(MainWindow.fm.getPaneLabelFont());
            JOptionPane.showMessageDialog(this, mLabel, "Error",
                                          JOptionPane.ERROR_MESSAGE);
            re.printStackTrace();
        }
    }

}
