/*
 * Builds and drives a Swing window that collects application-server connection settings and, for a
 * connector package, a JNDI name and pool sizes, then deploys or undeploys on a background thread.
 * The constructor records the parent, action type and server kind. construct then creates an
 * ApplicationServerAdmin for the matched kind, fills it from stored properties, builds one or two
 * tabs whose fields start from that object, and wires the buttons. Field edits flow into the
 * shared asAdmin object through focus and key listeners, and several are written back with
 * Resource.setProperty. On Deploy or Undeploy, copyAllTextFieldValues pushes the visible text into
 * asAdmin and allDialogFieldsValid checks it. A Runnable then hands asAdmin to a
 * ScriptDeployableRa or ScriptDeployableAdmin, which reports to a DeployOutputDialog.
 */
package com.fenrenix.dtp.adminstudio;

import com.fenrenix.dtp.adminscript.ApplicationServerAdmin;
import com.fenrenix.dtp.adminscript.ScriptDeployableAdmin;
import com.fenrenix.dtp.adminscript.ScriptDeployableRa;
import com.fenrenix.dtp.connector.StringUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.resource.ResourceException;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 
 * This class provides the Deploy Dialog window containing up to 2 tabs. 
 * It supports the deployment/undeployment to application server.
 *
 **/

public class DeployDialog extends JFrame {

    /**
     * Column count for every text field on tab one; tab two uses its own local width of 45 columns
     * instead.
     */
    private final static int TEXT_FIELD_NUM_COLUMNS = 35;

    // Top Panel
    private JLabel logoLabel;

    // Middle Panel
    private JTabbedPane deployTabs;
    private JPanel tab1;
    private JPanel tab2;
    /**
     * The Browse button is never disabled, so buildTab1 always places it at the top of the third
     * column.
     */
    private JButton appServerInstallDirButton;

    // Bottom Panel
    private JButton previousButton;
    /**
     * Previous and Next are created only in the two-tab RA mode and stay null in ADMIN mode, which
     * is why disposeWindow checks scriptType before touching them.
     */
    private JButton nextButton;
    /**
     * Only one of the Deploy and Undeploy buttons is created, chosen by actionType; the other
     * stays null for the life of the dialog.
     */
    private JButton deployButton;
    private JButton undeployButton;
    private JButton cancelButton;
      
    // non-swing instance members
    private MainFrame pFrame;
    private File packageDir;
    private XmlManager xmlMgr;
    /**
     * Server kind string, compared case-insensitively throughout to choose defaults, labels,
     * hidden rows and validation; it is also the prefix of every key written with
     * Resource.setProperty, such as appServer + "HostPort".
     */
    private String appServer;
    /**
     * Human-readable server name used in the first tab's title, in the installation and profile
     * labels, and in the file chooser title.
     */
    private String appServerDisplayName;
    /**
     * Tab-one inputs. Every row that buildTab1 hides is also disabled, so the enabled state is
     * what copyAllTextFieldValues and allDialogFieldsValid use to decide whether a row takes part.
     */
    private JTextField appServerHomeDir;
    private JComboBox profileName;
    private JTextField adminHostName;
    private JTextField adminHostPort;
    private JTextField adminUserName;
    private JPasswordField adminPassword;
    private JTextField server;
    /**
     * Set through setDeployableModulePath and setDeployableModuleName before construct, because
     * buildTab2 copies them into its read-only fields and the default JNDI name. disposeWindow
     * resets both to empty.
     */
    private String deployableModulePath;
    private String deployableModuleName;
    private JCheckBox forceFlag;
    /**
     * jndiName and the two pool fields are created only by buildTab2 in DEPLOY mode, so they are
     * null for undeploy and in ADMIN mode; copyAllTextFieldValues null-checks the pool fields for
     * that reason.
     */
    private JTextField jndiName;
    private JTextField minConnections;
    private JTextField maxConnections;
    /**
     * Its selection is passed to the script objects. It can only be ticked when buildTab1 enabled
     * it, so in every other case it passes false.
     */
    private JCheckBox restartFlag;
    /**
     * Created once in construct and shared by every worker thread that deploy or undeploy starts
     * from this dialog.
     */
    private DeployOutputDialog outputDialog;

    /**
     * Single holder of the settings. Defaults, listeners and the copy step write into it,
     * validation reads from it, and the deploy objects receive it.
     */
    private ApplicationServerAdmin asAdmin;
    /**
     * sdRa and sdAdmin are rebuilt on each Deploy or Undeploy click and then read by the inner
     * Runnable classes on the worker thread.
     */
    private ScriptDeployableRa sdRa;
    private ScriptDeployableAdmin sdAdmin;

    /**
     * With "RA", construct builds two tabs plus Previous and Next. With "ADMIN", it builds one
     * tab. With any other value, it builds no tabs and no buttons.
     */
    private String scriptType;
    /**
     * Either "DEPLOY" or "UNDEPLOY", chosen by the caller. It selects the action button, title and
     * image, and whether tab two builds the JNDI and pool fields.
     */
    private String actionType;

    /**
     * Host name from the caller. construct applies it before the stored defaults, so a non-empty
     * stored host name replaces it.
     */
    private String defaultAdminHost;
    /**
     * Read once in the constructor from the local config. It switches the WebLogic server row
     * between a required cluster name and an optional managed server name.
     */
    private boolean clusterDeployment;

    /**
     * Kept as a field, unlike the other labels, so that appServerHomeDirUpdated can later show or
     * hide the JBoss server/config row.
     */
    private JLabel serverLabel;


    /**
    * Constructor for DeployDialog class
    **/

    public DeployDialog(JFrame parent, String aType, String appServer, String displayAppServer, String defaultAdminHost) {
        super();
        // Offsets the window from the parent's top-left corner by a tenth of the parent's width
        // and a sixth of its height. For example, a 1000x600 parent at (100,50) places this window
        // at (200,150). With no parent, the default location is kept.
        if (parent != null) {
            Dimension parentSize = parent.getSize(); 
            Point p = parent.getLocation(); 
            setLocation(p.x + parentSize.width / 10, p.y + parentSize.height / 6);
        }
        // The cast requires parent to be a MainFrame. construct later reads the print and debug
        // streams through pFrame to build the output dialog.
        pFrame = (MainFrame) parent;
        actionType = aType;
        this.appServer = appServer;
        this.appServerDisplayName = displayAppServer;
        // Starts as an empty string rather than null, so buildTab2 and the new File calls in the
        // actions always have a string to use.
        this.deployableModulePath = "";
        this.deployableModuleName = "";
        this.defaultAdminHost = defaultAdminHost;
        // Fetched here and never refreshed, so a change to the config takes effect only in a newly
        // constructed dialog.
        this.clusterDeployment = XmlManager.getInstance().getLocalConfig().getClusterDeployment_boolean();
    }


    /**
    * Construct the class
    **/

    public void construct(String sType) {

        // construct must follow the constructor and any setDeployableModule calls. It creates
        // asAdmin first because every field built below reads its initial text from it.
        this.scriptType = sType;

        // Each branch builds the admin object for one server kind, passing true when scriptType is
        // RA, then applies stored defaults. In three branches the caller's defaultAdminHost is set
        // first and then overwritten by a non-empty stored HostName; for example, default "h1" and
        // property "h2" leave "h2".
        if (appServer.equalsIgnoreCase("WebLogic")) {
            asAdmin = ApplicationServerAdmin.createForWebLogic(scriptType.equalsIgnoreCase("RA") ? true : false);
            if (defaultAdminHost != null && defaultAdminHost.length() > 0) {
                asAdmin.setAdminHostName(defaultAdminHost);
            }
            setWebLogicDefaults();
        } else if (appServer.equalsIgnoreCase("WebSphere")) {
            // This branch never applies defaultAdminHost. Here host, port and server come from
            // setWebSphereDefaults and from whatever asAdmin derives from the profile.
            asAdmin = ApplicationServerAdmin.createForWebSphere(scriptType.equalsIgnoreCase("RA") ? true : false);
            setWebSphereDefaults();
        } else if (appServer.equalsIgnoreCase("JBoss")) {
            asAdmin = ApplicationServerAdmin.createForJboss(scriptType.equalsIgnoreCase("RA") ? true : false);
            if (defaultAdminHost != null && defaultAdminHost.length() > 0) {
                asAdmin.setAdminHostName(defaultAdminHost);
            }
            setJbossDefaults();
        } else if (appServer.equalsIgnoreCase("Sun")) {
            asAdmin = ApplicationServerAdmin.createForSun(scriptType.equalsIgnoreCase("RA") ? true : false);
            if (defaultAdminHost != null && defaultAdminHost.length() > 0) {
                asAdmin.setAdminHostName(defaultAdminHost);
            }
            setSunDefaults();
        }

        // Create the panels
        JPanel logoPane = new JPanel();
        JPanel contentPane = new JPanel();
        JPanel buttonPane = new JPanel();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));

        // Tab indexes are fixed: 0 is the server properties tab and 1 is the package tab.
        // fieldIsValid, the validators, previousAction and nextAction all select tabs by these
        // numbers.
        deployTabs = new JTabbedPane();

        if (scriptType.equalsIgnoreCase("RA")) {
            // Create and add the tabs
            JPanel tab1 = buildTab1();
            JPanel tab2 = buildTab2();
            deployTabs.add(tab1, appServerDisplayName + " Properties");
            deployTabs.add(tab2, "Package Properties");

        } else if (scriptType.equalsIgnoreCase("ADMIN")) {
            // Create and add the tabs
            JPanel tab1 = buildTab1();
            deployTabs.add(tab1, appServerDisplayName + " Properties");
        }

        // Add the listener for tab changes
        if (scriptType.equalsIgnoreCase("RA")) {
            // Keeps the Previous and Next buttons in step when the user clicks a tab header
            // directly, giving the same states that previousAction and nextAction set.
            deployTabs.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    if (deployTabs.getSelectedIndex() == 0) {
                        previousButton.setEnabled(false);
                        nextButton.setEnabled(true);
                    } else if (deployTabs.getSelectedIndex() == 1) {
                        previousButton.setEnabled(true);
                        nextButton.setEnabled(false);
                    }
                }
            });


            // Create and add the buttons
            previousButton = new JButton("Previous");
            previousButton.setFont(FontManager.getPaneLabelFont());
            previousButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    previousAction();
                }
            });
            // The dialog opens on tab 0, so Previous starts disabled and Next starts enabled.
            previousButton.setEnabled(false);

            nextButton = new JButton("Next");
            nextButton.setFont(FontManager.getPaneLabelFont());
            nextButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    nextAction();
                }
            });

            if (actionType.equalsIgnoreCase("DEPLOY")) {
                deployButton = new JButton("Deploy");
                deployButton.setFont(FontManager.getPaneLabelFont());
                deployButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        deployAction();
                    }
                });
            } else if (actionType.equalsIgnoreCase("UNDEPLOY")) {
                undeployButton = new JButton("Undeploy");
                undeployButton.setFont(FontManager.getPaneLabelFont());
                undeployButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        undeployAction();
                    }
                });
            }

            // Cancel goes through disposeWindow rather than dispose, so the module path and name
            // are cleared as well.
            cancelButton = new JButton("Cancel");
            cancelButton.setFont(FontManager.getPaneLabelFont());
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    disposeWindow();
                }
            });


            // Create and add top logo label
            if (actionType.equalsIgnoreCase("DEPLOY")) { 
                setTitle("Deploy Open Connector Package");
                // getResource resolves the image name relative to this class's package, so the
                // image files must sit beside the class.
                logoPane.add(new JLabel(new ImageIcon(getClass().getResource("deploy_dialog.gif"))));
            } else if (actionType.equalsIgnoreCase("UNDEPLOY")) {
                setTitle("Undeploy Open Connector Package");
                logoPane.add(new JLabel(new ImageIcon(getClass().getResource("undeploy_dialog.gif"))));
            }
            logoPane.setBackground(Color.WHITE);

            // Add the tabs, buttons
            contentPane.add(deployTabs);
            // Buttons are added in left-to-right order inside a right-aligned FlowLayout.
            buttonPane.add(previousButton);
            buttonPane.add(nextButton);
            if (actionType.equalsIgnoreCase("DEPLOY")) {
                buttonPane.add(deployButton);
            } else if (actionType.equalsIgnoreCase("UNDEPLOY")) {
                buttonPane.add(undeployButton);
            }
            buttonPane.add(cancelButton);

        } else if (scriptType.equalsIgnoreCase("ADMIN")) {

            // Create and add the buttons
            if (actionType.equalsIgnoreCase("DEPLOY")) {
                deployButton = new JButton("Deploy");
                deployButton.setFont(FontManager.getPaneLabelFont());
                deployButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        deployAction();
                    }
                });
            } else if (actionType.equalsIgnoreCase("UNDEPLOY")) {
                undeployButton = new JButton("Undeploy");
                undeployButton.setFont(FontManager.getPaneLabelFont());
                undeployButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        undeployAction();
                    }
                });
            }

            cancelButton = new JButton("Cancel");
            cancelButton.setFont(FontManager.getPaneLabelFont());
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    disposeWindow();
                }
            });


            // Create and add top logo label
            if (actionType.equalsIgnoreCase("DEPLOY")) { 
                setTitle("Deploy the Admin Web Application");
                logoPane.add(new JLabel(new ImageIcon(getClass().getResource("deploy_admin_dialog.gif"))));
            } else if (actionType.equalsIgnoreCase("UNDEPLOY")) {
                setTitle("Undeploy the Admin Web Application");
                logoPane.add(new JLabel(new ImageIcon(getClass().getResource("undeploy_admin_dialog.gif"))));
            }
            logoPane.setBackground(Color.WHITE);

            // Add the tabs, buttons
            contentPane.add(deployTabs);
            if (actionType.equalsIgnoreCase("DEPLOY")) {
                buttonPane.add(deployButton);
            } else if (actionType.equalsIgnoreCase("UNDEPLOY")) {
                buttonPane.add(undeployButton);
            }
            buttonPane.add(cancelButton);
        }

        // The output dialog is owned by this window and takes the parent's print and debug
        // streams. Every worker thread shows this same instance and writes to it.
        outputDialog = new DeployOutputDialog(this, pFrame.getPrintStream(), pFrame.getDebugStream());

        xmlMgr = XmlManager.getInstance();

        // Add the panels to the main dialog and configure the dialog
        getContentPane().add(logoPane, BorderLayout.NORTH);
        getContentPane().add(contentPane, BorderLayout.CENTER);
        getContentPane().add(buttonPane, BorderLayout.SOUTH);
        // The fixed window size is slightly larger than the 700x350 preferred size of each tab,
        // leaving room for the logo and the button row.
        setSize(new Dimension(760, 400));
        Toolkit tk = getToolkit();
        setIconImage(tk.createImage(getClass().getResource("frameicon.gif")));
        // Closing the window with the frame's close control disposes it directly, without running
        // disposeWindow, so the module path and name are not reset on that route.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

    }


    // -----
    // Initialize to default values from Properties file.
    // -----
    private void setWebSphereDefaults() {
        // The home directory is applied only if validateApplicationServerHomeDir accepts it. A
        // ResourceException leaves asAdmin unchanged, and buildTab1 then shows an empty field.
        String websphereHomeDir = Resource.getProperty("WebSphereHomeDir");
        if (websphereHomeDir != null && websphereHomeDir.length() != 0) {
            try {
                File path = new File(websphereHomeDir);
                asAdmin.validateApplicationServerHomeDir(path);
                asAdmin.setApplicationServerHomeDir(path);
            } catch (javax.resource.ResourceException e) {
                // ignore -- leave dialog blank.
            }
        }
        // The profile and server keys embed scriptType, as in "WebSphere" + "RA" + "ProfileName",
        // so the RA and ADMIN modes keep separate values. profileNameUpdated and the server focus
        // listener write the same keys.
        String websphereProfileName = Resource.getProperty("WebSphere" + scriptType + "ProfileName");
        if (websphereProfileName != null && websphereProfileName.length() != 0) {
            try {
                // The profile is validated before it is set, so a stored profile that
                // validateProfileName rejects is dropped silently.
                asAdmin.validateProfileName(websphereProfileName);
                asAdmin.setProfileName(websphereProfileName);
            } catch (javax.resource.ResourceException e) {
                // ignore -- leave dialog blank.
            }
        }
        String websphereUserName = Resource.getProperty("WebSphereUserName");
        if (websphereUserName != null && websphereUserName.length() != 0) {
            asAdmin.setAdminUserName(websphereUserName);
        }
        String websphereServerName = Resource.getProperty("WebSphere" + scriptType + "ServerName");
        if (websphereServerName != null && websphereServerName.length() != 0) {
            asAdmin.setServer(websphereServerName);
        }
        // An unparsable stored pool size is ignored, leaving whatever asAdmin already holds.
        // Unlike the port in other branches, it is not forced to -1.
        String websphereMinConnections = Resource.getProperty("WebSphereMinConnections");
        if (websphereMinConnections != null && websphereMinConnections.length() != 0) {
            try {
                asAdmin.setMinConnections(Integer.parseInt(websphereMinConnections));
            } catch (NumberFormatException e) {
                // ignore -- leave dialog blank.
            }
        }
        String websphereMaxConnections = Resource.getProperty("WebSphereMaxConnections");
        if (websphereMaxConnections != null && websphereMaxConnections.length() != 0) {
            try {
                asAdmin.setMaxConnections(Integer.parseInt(websphereMaxConnections));
            } catch (NumberFormatException e) {
                // ignore -- leave dialog blank.
            }
        }
    }

    // -----
    // Initialize to default values from Properties file.
    // -----
    private void setWebLogicDefaults() {
        // Same home-directory handling as setWebSphereDefaults: a value that fails validation is
        // skipped without a message.
        String weblogicHomeDir = Resource.getProperty("WebLogicHomeDir");
        if (weblogicHomeDir != null && weblogicHomeDir.length() != 0) {
            try {
                File path = new File(weblogicHomeDir);
                asAdmin.validateApplicationServerHomeDir(path);
                asAdmin.setApplicationServerHomeDir(path);
            } catch (javax.resource.ResourceException e) {
                // ignore -- leave dialog blank.
            }
        }
        // A non-empty stored host name overrides the defaultAdminHost that construct applied just
        // before this call.
        String weblogicHostName = Resource.getProperty("WebLogicHostName");
        if (weblogicHostName != null && weblogicHostName.length() != 0) {
            asAdmin.setAdminHostName(weblogicHostName);
        }
        // A non-numeric stored port becomes -1, which buildTab1 displays as "-1" and
        // allDialogFieldsValid rejects until the user types a valid port.
        String weblogicHostPort = Resource.getProperty("WebLogicHostPort");
        if (weblogicHostPort != null && weblogicHostPort.length() != 0) {
            try {
                int weblogicHostPortInt = Integer.parseInt(weblogicHostPort);
                asAdmin.setAdminHostPort(weblogicHostPortInt);
            } catch (NumberFormatException e) {
                asAdmin.setAdminHostPort(-1);
            }
        }
        String weblogicUserName = Resource.getProperty("WebLogicUserName");
        if (weblogicUserName != null && weblogicUserName.length() != 0) {
            asAdmin.setAdminUserName(weblogicUserName);
        }
        // This server key has no scriptType in it, matching the non-WebSphere branch of the server
        // focus listener in buildTab1.
        String weblogicServerName = Resource.getProperty("WebLogicServerName");
        if (weblogicServerName != null && weblogicServerName.length() != 0) {
            asAdmin.setServer(weblogicServerName);
        }
        // The pool sizes follow the same rule as in the other defaults methods: bad numbers are
        // skipped and the previous asAdmin value stays.
        String weblogicMinConnections = Resource.getProperty("WebLogicMinConnections");
        if (weblogicMinConnections != null && weblogicMinConnections.length() != 0) {
            try {
                asAdmin.setMinConnections(Integer.parseInt(weblogicMinConnections));
            } catch (NumberFormatException e) {
                // ignore -- leave dialog blank.
            }
        }
        String weblogicMaxConnections = Resource.getProperty("WebLogicMaxConnections");
        if (weblogicMaxConnections != null && weblogicMaxConnections.length() != 0) {
            try {
                asAdmin.setMaxConnections(Integer.parseInt(weblogicMaxConnections));
            } catch (NumberFormatException e) {
                // ignore -- leave dialog blank.
            }
        }
    }


    // -----
    // Initialize to default values from Properties file.
    // -----
    private void setJbossDefaults() {
        // No port or user name is read for this kind, and buildTab1 hides the host, port, user and
        // password rows for it.
        String jbossHomeDir = Resource.getProperty("JBossHomeDir");
        if (jbossHomeDir != null && jbossHomeDir.length() != 0) {
            try {
                File path = new File(jbossHomeDir);
                asAdmin.validateApplicationServerHomeDir(path);
                asAdmin.setApplicationServerHomeDir(path);
            } catch (javax.resource.ResourceException e) {
                // ignore -- leave dialog blank.
            }
        }
        // The host name row is hidden for this kind, but allDialogFieldsValid still checks this
        // value through asAdmin, so the stored property or defaultAdminHost must supply it.
        String jbossHostName = Resource.getProperty("JBossHostName");
        if (jbossHostName != null && jbossHostName.length() != 0) {
            asAdmin.setAdminHostName(jbossHostName);
        }
        String jbossServerName = Resource.getProperty("JBossServerName");
        if (jbossServerName != null && jbossServerName.length() != 0) {
            asAdmin.setServer(jbossServerName);
        }
        String jbossMinConnections = Resource.getProperty("JBossMinConnections");
        if (jbossMinConnections != null && jbossMinConnections.length() != 0) {
            try {
                asAdmin.setMinConnections(Integer.parseInt(jbossMinConnections));
            } catch (NumberFormatException e) {
                // ignore -- leave dialog blank.
            }
        }
        String jbossMaxConnections = Resource.getProperty("JBossMaxConnections");
        if (jbossMaxConnections != null && jbossMaxConnections.length() != 0) {
            try {
                asAdmin.setMaxConnections(Integer.parseInt(jbossMaxConnections));
            } catch (NumberFormatException e) {
                // ignore -- leave dialog blank.
            }
        }
    }

    // -----
    // Initialize to default values from Properties file.
    // -----
    private void setSunDefaults() {
        // Mirrors setWebLogicDefaults key for key under the "Sun" prefix, including the -1
        // fallback for a bad stored port.
        String sunHomeDir = Resource.getProperty("SunHomeDir");
        if (sunHomeDir != null && sunHomeDir.length() != 0) {
            try {
                File path = new File(sunHomeDir);
                asAdmin.validateApplicationServerHomeDir(path);
                asAdmin.setApplicationServerHomeDir(path);
            } catch (javax.resource.ResourceException e) {
                // ignore -- leave dialog blank.
            }
        }
        String sunHostName = Resource.getProperty("SunHostName");
        if (sunHostName != null && sunHostName.length() != 0) {
            asAdmin.setAdminHostName(sunHostName);
        }
        // A bad stored port becomes -1, so the dialog refuses to deploy until the port field holds
        // a number from 1 to 65535.
        String sunHostPort = Resource.getProperty("SunHostPort");
        if (sunHostPort != null && sunHostPort.length() != 0) {
            try {
                int sunHostPortInt = Integer.parseInt(sunHostPort);
                asAdmin.setAdminHostPort(sunHostPortInt);
            } catch (NumberFormatException e) {
                asAdmin.setAdminHostPort(-1);
            }
        }
        String sunUserName = Resource.getProperty("SunUserName");
        if (sunUserName != null && sunUserName.length() != 0) {
            asAdmin.setAdminUserName(sunUserName);
        }
        String sunServerName = Resource.getProperty("SunServerName");
        if (sunServerName != null && sunServerName.length() != 0) {
            asAdmin.setServer(sunServerName);
        }
        String sunMinConnections = Resource.getProperty("SunMinConnections");
        if (sunMinConnections != null && sunMinConnections.length() != 0) {
            try {
                asAdmin.setMinConnections(Integer.parseInt(sunMinConnections));
            } catch (NumberFormatException e) {
                // ignore -- leave dialog blank.
            }
        }
        String sunMaxConnections = Resource.getProperty("SunMaxConnections");
        if (sunMaxConnections != null && sunMaxConnections.length() != 0) {
            try {
                asAdmin.setMaxConnections(Integer.parseInt(sunMaxConnections));
            } catch (NumberFormatException e) {
                // ignore -- leave dialog blank.
            }
        }
    }


    /**
     * "Previous" button pressed
     */
    private void previousAction() {
        // Selecting index 0 also fires the tab ChangeListener, which sets the same button states,
        // so the result is the same whichever runs last.
        deployTabs.setSelectedIndex(0);
        previousButton.setEnabled(false);
        nextButton.setEnabled(true);
    }


    /**
     * "Next" button pressed
     */
    private void nextAction() {
        // Mirror of previousAction: index 1 is the package tab, so only Previous is left enabled.
        deployTabs.setSelectedIndex(1);
        previousButton.setEnabled(true);
        nextButton.setEnabled(false);
    }


    /**
     * Validate the given field value for:
     *  - not empty
     *  - no spaces, if spacesAllowed parm is false
     *  - not containing a weird character (`$%^&*()=|\;"',<>?)
     */

    private boolean fieldIsValid(String fieldValue, String fieldName, boolean spacesAllowed, int tabIndex) {
        // If field is empty, pop up an error.
        if (fieldValue == null || fieldValue.length() <= 0) {
            // Both null and empty are rejected here. A value made only of spaces passes this check
            // and is caught by the space rule when spaces are not allowed.
            String message  = "The " + fieldName + " value is invalid.  ";
            message += "Enter a valid value.";
            JOptionPane.showMessageDialog(DeployDialog.this, message, "Error", JOptionPane.ERROR_MESSAGE);
            // Switching to the given tab after the message lets the user see the offending field;
            // callers pass 0 for server settings and 1 for package settings.
            deployTabs.setSelectedIndex(tabIndex);
            return false;
        }

        // If field contains a space, and spaces are not allowed, pop up an error.
        if (!spacesAllowed) {
            // For example, "my host" fails here when spacesAllowed is false but passes this step
            // when it is true.
            if (fieldValue.indexOf(' ') != -1) {
                String message  = "The " + fieldName + " value cannot contain spaces.  ";
                message        += "Enter a valid value.";
                JOptionPane.showMessageDialog(DeployDialog.this, message, "Error", JOptionPane.ERROR_MESSAGE);
                deployTabs.setSelectedIndex(tabIndex);
                return false;
            }
        }

        // If field contains weird character, pop up an error.
        // Most weird characters are characters that would have special meaning to a
        // Bourne shell (e.g., asterisk, question-mark, comma, semi-colon, angle-brackets).

        String invalidChars = "`$%^&*()=|\\;\"',<>?";
        // Tests each forbidden character in turn and stops at the first one found; for example,
        // "a;b" fails on the semicolon. The message lists the whole set as written in the literal,
        // including the backslash and the double quote.
        for (int i = 0; i < invalidChars.length(); i++) {
            if (fieldValue.indexOf(invalidChars.charAt(i)) != -1) {
                String message = "The " + fieldName + " value cannot contain any of the following special characters: " + invalidChars;
                JOptionPane.showMessageDialog(DeployDialog.this, message, "Error", JOptionPane.ERROR_MESSAGE);
                deployTabs.setSelectedIndex(tabIndex);
                return false;
            }
        }

        // Reached only when the value is non-empty, meets the space rule and contains none of the
        // listed characters.
        return true;
    }


    /**
     * If all dialog fields are valid, return true;
     * otherwise pop up an error message dialog, shift focus to the problem field's tab, 
     * and return false.
     */

    private boolean allDialogFieldsValid() {
        // appServerHomeDir
        if (appServerHomeDir.isEnabled() == true) {
            // The home directory is checked against the text field rather than asAdmin, because
            // appServerHomeDirUpdated stores only values that already passed. Without this check,
            // an invalid typed value would leave the older stored directory in use with no
            // warning.
            if (validateAppServerHomeDir(appServerHomeDir.getText(), true) == false) {
                return false;
            }
        }

        // profileName (WebSphere only)
        if (profileName.isEnabled() == true) {
            // Only the WebSphere tab enables the profile combo, so the other kinds skip this
            // check.
            if (validateProfileName((String)profileName.getSelectedItem(), true) == false) {
                return false;
            }
        }

        // adminHostName
        String ahName = asAdmin.getAdminHostName();
        if (fieldIsValid(ahName, "Admin Host Name", false, 0) == false) {
            return false;
        }

        // adminHostPort
        int ahPort = asAdmin.getAdminHostPort();
        // The value -1 marks an unparsable or out-of-range port, set by setAdminHostPortAction or
        // a defaults method, so any value of zero or less gets this one message.
        if (ahPort <= 0) {
            String message  = "The Admin Host Port value is invalid.  Enter a valid port.";
            JOptionPane.showMessageDialog(DeployDialog.this, message, "Error", JOptionPane.ERROR_MESSAGE);
            deployTabs.setSelectedIndex(0);
            return false;
        }

        // adminUserName (spaces allowed on Windows only, as there is often a domain qualifier, e.g., NT_DOMAIN/Administrator) 
        String userName = asAdmin.getAdminUserName();
        // An empty user name is accepted. A non-empty one may contain spaces only when
        // StringUtil.isWindowsSystem() returns true.
        if (userName != null && userName.length() > 0) {
            if (fieldIsValid(userName, "Admin User Name", StringUtil.isWindowsSystem(), 0) == false) {
                return false;
            }
        }

        // adminPassword (optional; no spaces allowed)
        String password = asAdmin.getAdminPassword();
        // The password is optional and never trimmed; a non-empty password is rejected if it holds
        // a space or any listed special character.
        if (password != null && password.length() > 0) {
            if (fieldIsValid(password, "Admin Password", false, 0) == false) {
                return false;
            }
        }

        // server/cluster name
        if (server.isEnabled() == true) {
            // Skipped when the server row is disabled. That happens for WebLogic undeploy or ADMIN
            // mode, and for a JBoss home whose bin folder holds add-user.bat.
            String serverVal = asAdmin.getServer();
            if (appServer.equalsIgnoreCase("WebLogic")) {
                // With clusterDeployment the cluster name is required; otherwise an empty managed
                // server name passes and only a non-empty one is checked.
                if (clusterDeployment == true) {
                    if (fieldIsValid(serverVal, "Cluster Name", false, 0) == false) {
                        return false;
                    }
                } else {
                    // Managed Server Name is optional -- it has meaning only if domain is multi-server.  If youre using a
                    // non-clustered single-server domain, the value is blank.  So we validate the Managed Server Name only
                    // if its non-blank.
                    if (serverVal != null && serverVal.length() > 0) {
                        if (fieldIsValid(serverVal, "Managed Server Name", false, 0) == false) {
                            return false;
                        }
                    }
                }
            }
            // The other three kinds require a non-empty server value, and each message uses the
            // same label that buildTab1 shows for that kind.
            if (appServer.equalsIgnoreCase("WebSphere") && fieldIsValid(serverVal, "WebSphere server", false, 0) == false) {
                return false;
            }
            if (appServer.equalsIgnoreCase("JBoss") && fieldIsValid(serverVal, "JBoss config", false, 0) == false) {
                return false;
            }
            if (appServer.equalsIgnoreCase("Sun") && fieldIsValid(serverVal, "Server Instance", false, 0) == false) {
                return false;
            }
        }

        // jndiName (deploy mode only)
        String jName = "";
        // Only RA deploy has the package tab's JNDI and pool fields, so every failure in this
        // block selects tab 1.
        if (scriptType.equalsIgnoreCase("RA") && actionType.equalsIgnoreCase("DEPLOY")) {
            jName = jndiName.getText();
            // The JNDI name is trimmed before the check, so surrounding blanks do not trip the
            // space rule; for example, " pool1 " is checked as "pool1". deployAction trims it the
            // same way.
            if (jName != null) jName = jName.trim();
            if (fieldIsValid(jName, "JNDI", false, 1) == false) {
                return false;
            }
            // minConnections
            int minConnectionsNum = asAdmin.getMinConnections();
            // Zero and the -1 marker from setMinConnectionsAction both fall here.
            if (minConnectionsNum <= 0) {
                String message = "The Minimum Connection Pool Size is invalid.  Enter a valid positive integer.";
                JOptionPane.showMessageDialog(DeployDialog.this, message, "Error", JOptionPane.ERROR_MESSAGE);
                deployTabs.setSelectedIndex(1);
                return false;
            }
            // maxConnections
            int maxConnectionsNum = asAdmin.getMaxConnections();
            if (maxConnectionsNum <= 0) {
                String message = "The Maximum Connection Pool Size is invalid.  Enter a valid positive integer.";
                JOptionPane.showMessageDialog(DeployDialog.this, message, "Error", JOptionPane.ERROR_MESSAGE);
                deployTabs.setSelectedIndex(1);
                return false;
            }
            // minConnections vs. maxConnections
            if (minConnectionsNum > maxConnectionsNum) {
                // Equal sizes pass. For example, minimum 10 with maximum 5 fails, while 5 and 5
                // passes.
                String message = "The Minimum Connection Pool Size is greater than the Maximum Connection Pool Size.";
                JOptionPane.showMessageDialog(DeployDialog.this, message, "Error", JOptionPane.ERROR_MESSAGE);
                deployTabs.setSelectedIndex(1);
                return false;
            }
        }

        // Returns true only after every enabled check passed; each failure above has already shown
        // exactly one message.
        return true;
    }


    /**
     * Copy all the current values displayed in the enabled text fields to their
     * corresponding properties in the ApplicationServerAdmin object.
     */

    private void copyAllTextFieldValues() {
        // Values otherwise reach asAdmin only through focus-lost listeners, so this copy makes the
        // actions use the text currently shown. Only enabled fields are copied, so hidden rows
        // keep the values that came from the defaults.
        if (adminHostName.isEnabled() == true) {
            asAdmin.setAdminHostName(adminHostName.getText());
        }
        if (adminHostPort.isEnabled() == true) {
            // Parses and range-checks the port. It stores -1 on failure and writes valid text back
            // with Resource.setProperty.
            setAdminHostPortAction();
        }
        if (adminUserName.isEnabled() == true) {
            asAdmin.setAdminUserName(adminUserName.getText());
        }
        if (adminPassword.isEnabled() == true) {
            // getPassword returns a char array, so it is turned into a String for asAdmin. The
            // password is never written with Resource.setProperty.
            asAdmin.setAdminPassword(String.valueOf(adminPassword.getPassword()));
        }
        if (server.isEnabled() == true) {
            asAdmin.setServer(server.getText());
        }
        // The pool fields exist only after buildTab2 ran in DEPLOY mode, hence the null checks.
        if (minConnections != null && minConnections.isEnabled()) {
            setMinConnectionsAction();
        }
        if (maxConnections != null && maxConnections.isEnabled()) {
            setMaxConnectionsAction();
        }
    }


    /**
     * "Deploy" button pressed
     */
    private void deployAction() {

        // The copy must run before validation, because allDialogFieldsValid reads most values from
        // asAdmin rather than from the text fields.
        copyAllTextFieldValues();
        if (allDialogFieldsValid() == false) {
            return;
        }

        // deploy the resource
        Thread t1;

        // The package path and name come from setDeployableModulePath and setDeployableModuleName,
        // not from tab two's read-only fields.
        File packagePath = new File(deployableModulePath);
        String packageName = deployableModuleName;

        if (scriptType.equalsIgnoreCase("RA")) {
            String jName = jndiName.getText();
            if (jName != null) jName = jName.trim();

            // Passes the trimmed JNDI name that validation just accepted, plus the restart
            // checkbox, which can only be ticked in the WebSphere RA case.
            sdRa = new ScriptDeployableRa(packagePath, packageName, asAdmin, true, jName, restartFlag.isSelected(), clusterDeployment);
            // The deploy work runs on a new thread, and the Runnable reads sdRa, which is assigned
            // just above, when it starts.
            t1 = new Thread(new DeployRAClass());

        } else {

            sdAdmin = new ScriptDeployableAdmin(asAdmin, restartFlag.isSelected());
            t1 = new Thread(new DeployAdminClass());
        }

        // Returns immediately; progress and results appear only in outputDialog.
        t1.start();
    }


    /**
     * "Undeploy" button pressed
     */
    private void undeployAction() {

        // Same copy-then-validate order as deployAction; the JNDI and pool checks are skipped
        // because actionType is UNDEPLOY.
        copyAllTextFieldValues();
        if (allDialogFieldsValid() == false) {
            return;
        }

        // undeploy the resource
        Thread t1;

        File packagePath = new File(deployableModulePath);
        String packageName = deployableModuleName;

        if (scriptType.equalsIgnoreCase("RA")) {

            // Undeploy passes null as the JNDI name, since tab two builds no JNDI field in
            // UNDEPLOY mode.
            sdRa = new ScriptDeployableRa(packagePath, packageName, asAdmin, true, null, restartFlag.isSelected(), clusterDeployment);
            t1 = new Thread(new UndeployRAClass());

        } else {

            sdAdmin = new ScriptDeployableAdmin(asAdmin, restartFlag.isSelected());
            t1 = new Thread(new UndeployAdminClass());
        }

        t1.start();
    }


    /**
     * Build the first tab
     */
    private JPanel buildTab1() {
        // The preferred size matches buildTab2, so both tabs take the same space in the tabbed
        // pane.
        JPanel tab1 = new JPanel();
        tab1.setPreferredSize(new Dimension(700, 350));
        tab1.setLayout(new FlowLayout(FlowLayout.LEFT));

        Box col1 = Box.createVerticalBox();
        Box col2 = Box.createVerticalBox();
        Box col3 = Box.createVerticalBox();
        Box contentArea = Box.createHorizontalBox();

        JLabel appServerHomeDirLabel = new JLabel(appServerDisplayName + " Installation Location: ");
        appServerHomeDirLabel.setFont(FontManager.getPaneLabelFont());
        // Starts empty and shows the absolute path only when a defaults method stored a valid
        // directory.
        appServerHomeDir = new JTextField("", TEXT_FIELD_NUM_COLUMNS);
        if (asAdmin.getApplicationServerHomeDir() != null) {
            appServerHomeDir.setText(asAdmin.getApplicationServerHomeDir().getAbsolutePath());
        }
        // Validation runs on every key event without messages. During keyPressed and keyTyped the
        // new character is usually not yet in the field, so keyReleased is the call that sees the
        // updated text.
        appServerHomeDir.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {
                appServerHomeDirUpdated();
            }
            public void keyReleased(KeyEvent e) {
                appServerHomeDirUpdated();
            }
            public void keyTyped(KeyEvent e) {
                appServerHomeDirUpdated();
            }
        });
        // On leaving the field, an invalid value produces an error dialog. Valid values were
        // already stored by appServerHomeDirUpdated during typing.
        appServerHomeDir.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe) {
                validateAppServerHomeDir(appServerHomeDir.getText(), true);
            }            
        });

        appServerInstallDirButton = new JButton("Browse");
        appServerInstallDirButton.setFont(FontManager.getPaneLabelFont());
        appServerInstallDirButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectInstallDir();
            }
        });

        JLabel profileNameLabel = new JLabel(appServerDisplayName + " Profile Name: ");
        profileNameLabel.setFont(FontManager.getPaneLabelFont());
        // Items come from asAdmin.getProfileNameArray(), which depends on the home directory set
        // earlier. appServerHomeDirUpdated refills the combo when the directory changes.
        profileName = new JComboBox(asAdmin.getProfileNameArray());
        profileName.setSelectedItem(asAdmin.getProfileName());
        profileName.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // A selection change also fires DESELECTED for the old item, so only SELECTED
                // events are acted on.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    profileNameUpdated();
                }
            }
        });
        // Hidden components are also disabled, and the layout code adds only enabled ones, so the
        // other kinds get no profile row at all.
        if (!appServer.equalsIgnoreCase("WebSphere")) {
            profileNameLabel.setEnabled(false);
            profileNameLabel.setVisible(false);
            profileName.setEnabled(false);
            profileName.setVisible(false);
        }


        JLabel adminHostNameLabel = new JLabel("Admin Host Name: ");
        adminHostNameLabel.setFont(FontManager.getPaneLabelFont());
        adminHostName = new JTextField("", TEXT_FIELD_NUM_COLUMNS);
        adminHostName.setText(asAdmin.getAdminHostName());
        // On leaving the field, the host is written to asAdmin and saved under appServer +
        // "HostName", the key the defaults methods read.
        adminHostName.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe) {
                asAdmin.setAdminHostName(adminHostName.getText());
                Resource.setProperty(appServer + "HostName", adminHostName.getText());
            }            
        });
        // For JBoss, the host, port, user and password rows are all hidden and disabled in the
        // same way.
        if (appServer.equalsIgnoreCase("JBoss")) {
            adminHostNameLabel.setEnabled(false);
            adminHostNameLabel.setVisible(false);
            adminHostName.setEnabled(false);
            adminHostName.setVisible(false);
        }



        JLabel adminHostPortLabel = new JLabel("Admin Host Port: ");
        adminHostPortLabel.setFont(FontManager.getPaneLabelFont());
        adminHostPort = new JTextField("", TEXT_FIELD_NUM_COLUMNS);
        // The int port is shown as text, so a -1 marker from the defaults appears as "-1".
        adminHostPort.setText(String.valueOf(asAdmin.getAdminHostPort())); 
        // Each focus loss re-parses the port, so leaving the field with bad text sets -1 right
        // away.
        adminHostPort.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe) {
                setAdminHostPortAction();
            }            
        });
        if (appServer.equalsIgnoreCase("JBoss")) {
            adminHostPortLabel.setEnabled(false);
            adminHostPortLabel.setVisible(false);
            adminHostPort.setEnabled(false);
            adminHostPort.setVisible(false);
        }


        JLabel adminUserNameLabel = new JLabel("Admin User Name: ");
        adminUserNameLabel.setFont(FontManager.getPaneLabelFont());
        adminUserName = new JTextField("", TEXT_FIELD_NUM_COLUMNS);
        adminUserName.setText(asAdmin.getAdminUserName());
        adminUserName.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe) {
                asAdmin.setAdminUserName(adminUserName.getText());
                Resource.setProperty(appServer + "UserName", adminUserName.getText());
            }            
        });
        if (appServer.equalsIgnoreCase("JBoss")) {
            adminUserNameLabel.setEnabled(false);
            adminUserNameLabel.setVisible(false);
            adminUserName.setEnabled(false);
            adminUserName.setVisible(false);
        }


        JLabel adminPasswordLabel = new JLabel("Admin Password: ");
        adminPasswordLabel.setFont(FontManager.getPaneLabelFont());
        JLabel capsLockWarningLabel = new JLabel("Caps Lock on");
        capsLockWarningLabel.setFont(FontManager.getPaneWarningLabelFont());
        // The warning label is handed to the password field and placed in the third column further
        // down.
        adminPassword = new PasswordFieldWithCapsLockCheck(TEXT_FIELD_NUM_COLUMNS, capsLockWarningLabel);
        adminPassword.setText(asAdmin.getAdminPassword());
        // Only asAdmin receives the password; unlike the host and user name, it is not saved with
        // Resource.setProperty.
        adminPassword.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe) {
                asAdmin.setAdminPassword(String.valueOf(adminPassword.getPassword()));
            }            
        });
        if (appServer.equalsIgnoreCase("JBoss")) {
            adminPasswordLabel.setEnabled(false);
            adminPasswordLabel.setVisible(false);
            adminPassword.setEnabled(false);
            adminPassword.setVisible(false);
        }


        // The label starts with the WebSphere text and is replaced for the other three kinds. The
        // final object is kept in the field so appServerHomeDirUpdated can toggle it.
        serverLabel = new JLabel("WebSphere server: ");
        boolean JBoss_EAP6 = false;
        if (appServer.equalsIgnoreCase("JBoss")) {
            serverLabel = new JLabel("JBoss config: ");
            // A home directory whose bin folder contains add-user.bat sets JBoss_EAP6, which hides
            // the server/config row below; appServerHomeDirUpdated repeats this test when the
            // directory changes.
            File JBossHomeDir = asAdmin.getApplicationServerHomeDir();
            File binDir = new File(JBossHomeDir, "bin");
            File passwordBat = new File(binDir, "add-user.bat");
            if (passwordBat.isFile()) {
                JBoss_EAP6 = true;
            }
        }
        if (appServer.equalsIgnoreCase("Sun")) {
            serverLabel = new JLabel("Server Instance: ");
        }
        if (appServer.equalsIgnoreCase("WebLogic")) {
            if(clusterDeployment){
                serverLabel = new JLabel("Cluster Name: ");
            } else {
                serverLabel = new JLabel("Managed Server Name: ");
            }
        }
        serverLabel.setFont(FontManager.getPaneLabelFont());
        server = new JTextField("", TEXT_FIELD_NUM_COLUMNS);
        server.setText(asAdmin.getServer());
        // On leaving the field, the WebSphere key includes scriptType and the others do not,
        // matching the keys each defaults method reads.
        server.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe) {
                asAdmin.setServer(server.getText());
                if (appServer.equalsIgnoreCase("WebSphere")) {
                    Resource.setProperty(appServer + scriptType + "ServerName", server.getText());
                } else {
                    Resource.setProperty(appServer + "ServerName", server.getText());
                }
            }            
        });

        // Note for WebLogic
        JLabel serverNoteLabel = new JLabel("Note: Leave Managed Server Name blank if your WebLogic domain consists of a single server.");
        // The note starts hidden and disabled and is added to the tab only if the branch below
        // enables it.
        serverNoteLabel.setEnabled(false);
        serverNoteLabel.setVisible(false);

        if (appServer.equalsIgnoreCase("WebLogic")) {
            // For WebLogic undeploy or ADMIN the server row is disabled, which also makes
            // allDialogFieldsValid skip it.
            if (actionType.equalsIgnoreCase("UNDEPLOY") || scriptType.equalsIgnoreCase("ADMIN")) {
                // Disable server/cluster name.
                serverLabel.setEnabled(false);
                server.setEnabled(false);
                serverLabel.setVisible(false);
                server.setVisible(false);
            } else {
                // Enable server/cluster name.
                if (clusterDeployment == false) {
                    // On Managed Server Name single server domain, display some note text.
                    serverNoteLabel.setEnabled(true);
                    serverNoteLabel.setVisible(true);
                }
            }
        }

        // JBoss EAP6 (add-user.bat present in bin): hide the server/config field.
        if(JBoss_EAP6){
            serverLabel.setEnabled(false);
            serverLabel.setVisible(false);
            server.setEnabled(false);
            server.setVisible(false);
        }

        // Starts unselected and hidden, so every case except the one below passes false to the
        // script objects.
        restartFlag = new JCheckBox();
        restartFlag.setFont(FontManager.getPaneLabelFont());
        restartFlag.setText("Restart server for changes to take effect.");
        restartFlag.setFont(FontManager.getPaneLabelFont());
        restartFlag.setVisible(false);
        restartFlag.setEnabled(false);
        // Only WebSphere RA shows the restart option, and it starts ticked.
        if (appServer.equalsIgnoreCase("WebSphere") && scriptType.equalsIgnoreCase("RA")) {
            restartFlag.setSelected(true);
            restartFlag.setVisible(true);
            restartFlag.setEnabled(true);
        }

        // Now put all the components into their columns and boxes.
        // When we get the desired order, add the final spaces and glue.

        if (appServerHomeDirLabel.isEnabled()) {
            // Column one takes the labels in row order, with a 5-pixel top strut and 9-pixel gaps.
            // Column two takes the inputs with mostly 5-pixel gaps, so the two columns stay
            // roughly aligned row by row. Only enabled components are added.
            col1.add(Box.createVerticalStrut(5));
            col1.add(appServerHomeDirLabel);
        }

        if (profileNameLabel.isEnabled()) {
            col1.add(Box.createVerticalStrut(9));
            col1.add(profileNameLabel);
        }

        if (adminHostNameLabel.isEnabled()) {
            col1.add(Box.createVerticalStrut(9));
            col1.add(adminHostNameLabel);
        }
        if (adminHostPortLabel.isEnabled()) {
            col1.add(Box.createVerticalStrut(9));
            col1.add(adminHostPortLabel);
        }
        if (adminUserNameLabel.isEnabled()) {
            col1.add(Box.createVerticalStrut(9));
            col1.add(adminUserNameLabel);
        }
        if (adminPasswordLabel.isEnabled()) {
            col1.add(Box.createVerticalStrut(9));
            col1.add(adminPasswordLabel);
        }
        // The JBoss server row is added even when disabled for EAP6, so appServerHomeDirUpdated
        // can show it later without rebuilding the tab.
        if (serverLabel.isEnabled() || appServer.equalsIgnoreCase("JBoss")) {
            col1.add(Box.createVerticalStrut(9));
            col1.add(serverLabel);
        }
        col1.add(Box.createVerticalGlue());

        if (appServerHomeDir.isEnabled()) {
            col2.add(Box.createVerticalStrut(5));
            col2.add(appServerHomeDir);
      }
        if (profileName.isEnabled()) {
            col2.add(Box.createVerticalStrut(2));
            col2.add(profileName);
            col2.add(Box.createVerticalStrut(2));
        }
        // When no profile combo comes before the host field, this strut gives the field the same
        // 5-pixel offset as the other rows. With the combo, its own 2-pixel struts take that
        // place.
        if (adminHostName.isEnabled() && !profileName.isEnabled()) {
            col2.add(Box.createVerticalStrut(5));
        }
        if (adminHostName.isEnabled()) {
            col2.add(adminHostName);
      }
        if (adminHostPort.isEnabled()) {
            col2.add(Box.createVerticalStrut(5));
            col2.add(adminHostPort);
      }
        if (adminUserName.isEnabled()) {
            col2.add(Box.createVerticalStrut(5));
            col2.add(adminUserName);
      }
        if (adminPassword.isEnabled()) {
            col2.add(Box.createVerticalStrut(5));
            col2.add(adminPassword);
      }
        // Uses the same condition as the label column, so the server field and its label are
        // always present together.
        if (server.isEnabled() || appServer.equalsIgnoreCase("JBoss")) {
            col2.add(Box.createVerticalStrut(5));
            col2.add(server);
      }
        if (restartFlag.isEnabled()) {
            // The larger 15-pixel gap sets the restart checkbox apart from the input rows above
            // it.
            col2.add(Box.createVerticalStrut(15));
            col2.add(restartFlag);
        }
        col2.add(Box.createVerticalGlue());

        if (appServerInstallDirButton.isEnabled()) {
            // The Browse button sits at the top of column three, level with the installation
            // location field.
            col3.add(appServerInstallDirButton);
      }
        if (profileName.isEnabled()) {
            // The 25-pixel strut stands in for the profile row, so the caps-lock label below stays
            // near the password row.
            col3.add(Box.createVerticalStrut(25));
        }
        if (adminPassword.isEnabled()) {
            // A fixed 77-pixel strut drops the caps-lock label toward the password row. These
            // offsets are tuned to the rows above, so adding or hiding a row in column two may
            // mean changing them.
            col3.add(Box.createVerticalStrut(77));
            col3.add(capsLockWarningLabel);
        }
        col3.add(Box.createVerticalGlue());


        contentArea.add(col1);
        contentArea.add(Box.createHorizontalStrut(5));
        contentArea.add(col2);
        contentArea.add(Box.createHorizontalStrut(5));
        contentArea.add(col3);

        tab1.add(contentArea);

        // The note appears below the three columns, only for WebLogic deploy without cluster
        // deployment.
        if (serverNoteLabel.isEnabled()) {
            tab1.add(serverNoteLabel);
        }

        return tab1;
    }


    /**
     * Build the second tab
     */
    private JPanel buildTab2() {
        // Wider than tab one's 35 columns, to fit package paths.
        int textFieldWidth = 45;

        JPanel tab2 = new JPanel();
        tab2.setPreferredSize(new Dimension(700, 350));
        tab2.setLayout(new FlowLayout(FlowLayout.LEFT));

        JPanel contentArea = new JPanel();
        contentArea.setLayout(new FlowLayout(FlowLayout.LEFT));

        Box col1 = Box.createVerticalBox();
        col1.add(Box.createVerticalStrut(5));
        Box col2 = Box.createVerticalBox();
        col2.add(Box.createVerticalStrut(5));

        JLabel connectorPathLabel = new JLabel( "Path to Connector Package: ");
        connectorPathLabel.setFont(FontManager.getPaneLabelFont());
        JTextField connectorPath = new JTextField("", textFieldWidth);
        connectorPath.setText(deployableModulePath);
        // The path and name are shown for reference only; the actions read the module fields, not
        // these text fields.
        connectorPath.setEditable(false);
        col1.add(connectorPathLabel);
        col1.add(Box.createVerticalStrut(9));
        col2.add(connectorPath);
        col2.add(Box.createVerticalStrut(5));

        JLabel connectorNameLabel = new JLabel("Connector Name: ");
        connectorNameLabel.setFont(FontManager.getPaneLabelFont());
        JTextField connectorName = new JTextField("", textFieldWidth);
        connectorName.setText(deployableModuleName);
        connectorName.setEditable(false);
        col1.add(connectorNameLabel);
        col1.add(Box.createVerticalStrut(9));
        col2.add(connectorName);
        col2.add(Box.createVerticalStrut(5));

        // Only deploy needs a JNDI name and pool sizes; in UNDEPLOY mode these fields stay null.
        if (actionType.equalsIgnoreCase("DEPLOY")) {

            JLabel jndiNameLabel = new JLabel("JNDI Name: ");
            jndiNameLabel.setFont(FontManager.getPaneLabelFont());
            jndiName = new JTextField("", textFieldWidth);
            // The JNDI name defaults to the module name; for example, a module named "orders"
            // starts with JNDI name "orders".
            jndiName.setText(deployableModuleName);
            col1.add(jndiNameLabel);
            col1.add(Box.createVerticalStrut(9));
            col2.add(jndiName);
            col2.add(Box.createVerticalStrut(5));

            JLabel minConnectionsLabel = new JLabel("Minimum Connection Pool Size: ");
            minConnectionsLabel.setFont(FontManager.getPaneLabelFont());
            minConnections = new JTextField("", textFieldWidth);
            // Shows asAdmin's current minimum, so a value the defaults could not set appears as
            // whatever asAdmin held.
            minConnections.setText(String.valueOf(asAdmin.getMinConnections()));
            minConnections.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent fe) {
                    // Leaving the field parses it at once, storing the number or -1 for
                    // allDialogFieldsValid to reject.
                    setMinConnectionsAction();
                }            
            });
            col1.add(minConnectionsLabel);
            col1.add(Box.createVerticalStrut(9));
            col2.add(minConnections);
            col2.add(Box.createVerticalStrut(5));

            JLabel maxConnectionsLabel = new JLabel("Maximum Connection Pool Size: ");
            maxConnectionsLabel.setFont(FontManager.getPaneLabelFont());
            maxConnections = new JTextField("", textFieldWidth);
            maxConnections.setText(String.valueOf(asAdmin.getMaxConnections()));
            maxConnections.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent fe) {
                    // Same behaviour as the minimum field, using the MaxConnections key.
                    setMaxConnectionsAction();
                }            
            });
            col1.add(maxConnectionsLabel);
            col1.add(Box.createVerticalStrut(9));
            col2.add(maxConnections);
            col2.add(Box.createVerticalStrut(5));
        }


        contentArea.add(col1);
        contentArea.add(Box.createHorizontalStrut(5));
        contentArea.add(col2);

        tab2.add(contentArea);

        return tab2;
    }

    /**
     * Sees if the specified value is a valid application server installation dir.
     * Returns true or false accordingly.
     * If it is not valid, optionally pops up an error dialog, moves to the main
     * server properties tab, and returns false.
     */

    private boolean validateAppServerHomeDir(String dir, boolean displayMessageOnError) {
        // Any exception from validation, not only ResourceException, counts as invalid. Its
        // message is wrapped in an HTML table 600 pixels wide so long text wraps inside the
        // dialog.
        try {
            File path = new File(dir);
            asAdmin.validateApplicationServerHomeDir(path);
            return true;
        } catch (Exception e) {
            // The key listener passes false so typing never raises a dialog per keystroke; focus
            // loss, Browse and final validation pass true.
            if (displayMessageOnError) {
                String message = "<html><table width=600><tr><td>" + e.getMessage() + "</td></tr></table></html>";
                JOptionPane.showMessageDialog(DeployDialog.this, message, "Error", JOptionPane.ERROR_MESSAGE);
                deployTabs.setSelectedIndex(0);
            }
            return false;
        }
    }


    /**
     * Sees if the specified value is a valid profile name (WebSphere only).
     * Returns true or false accordingly.
     * If it is not valid, optionally pops up an error dialog, moves to the main
     * server properties tab, and returns false.
     */

    private boolean validateProfileName(String name, boolean displayMessageOnError) {
        try {
            // Mirrors validateAppServerHomeDir for the profile combo's selected value, which is
            // null when the combo is empty.
            asAdmin.validateProfileName(name);
            return true;
        } catch (Exception e) {
            if (displayMessageOnError) {
                String message = "<html><table width=600><tr><td>" + e.getMessage() + "</td></tr></table></html>";
                JOptionPane.showMessageDialog(DeployDialog.this, message, "Error", JOptionPane.ERROR_MESSAGE);
                deployTabs.setSelectedIndex(0);
            }
            return false;
        }
    }


    private void appServerHomeDirUpdated() {

        // The text is trimmed before comparing and validating, so surrounding blanks neither cause
        // a mismatch nor get stored.
        String currentValueString = appServerHomeDir.getText().trim();
        File currentValue = new File(currentValueString);
        // File.equals returns false for a null old value, so the first valid entry is always
        // stored.
        File oldValue = asAdmin.getApplicationServerHomeDir();

        // Do nothing if the current value is the same as the old value
        if (currentValue.equals(oldValue) == false) {

            // Validate and set (if valid)
            if (validateAppServerHomeDir(currentValueString, false) == true) {
                // Only silently validated values reach asAdmin here. An invalid entry leaves the
                // older directory in place until allDialogFieldsValid reports it.
                asAdmin.setApplicationServerHomeDir(currentValue);
                // Store the value in the properties file
                Resource.setProperty(appServer + "HomeDir", currentValueString);

                // WebSphere only:
                // Update the profile names in the profile name drop down.
                if (profileName.isEnabled()) {
                    // When we remove all items from the drop down, the item will be
                    // deselected.  We retain and re-set the selected profile name.
                    String newProfileName = asAdmin.getProfileName();
                    // Adding the first item to the emptied model selects it and fires SELECTED
                    // into profileNameUpdated. Reselecting the saved name afterwards fires it
                    // again for that name, so asAdmin ends with the saved profile when it is still
                    // listed.
                    profileName.removeAllItems();
                    for (String profileNameString : asAdmin.getProfileNameArray()) {
                        profileName.addItem(profileNameString);
                    }
                    profileName.setSelectedItem(newProfileName);
                }

                // JBoss only:
                // Update the server/config visibility state
                if (appServer.equalsIgnoreCase("JBoss")) {
                    // The EAP6 test from buildTab1 is repeated for the new directory, and the
                    // server row is shown or hidden to match, which also controls whether it is
                    // validated.
                    File JBossHomeDir = asAdmin.getApplicationServerHomeDir();
                    File binDir = new File(JBossHomeDir, "bin");
                    File passwordBat = new File(binDir, "add-user.bat");
                    if (passwordBat.isFile()) {
                        serverLabel.setEnabled(false);
                        serverLabel.setVisible(false);
                        server.setEnabled(false);
                        server.setVisible(false);
                    } else {
                        serverLabel.setEnabled(true);
                        serverLabel.setVisible(true);
                        server.setEnabled(true);
                        server.setVisible(true);
                    }
                }


            }
        }
    }


    private void profileNameUpdated() {

        // The cast assumes the combo holds Strings, which is true because items come from
        // getProfileNameArray.
        String currentValue = (String)profileName.getSelectedItem();

        // Do nothing if the current value is invalid.
        if (validateProfileName(currentValue, false) == true) {

            // Set the value, and update related properties
            asAdmin.setProfileName(currentValue);
            // The key embeds scriptType, matching what setWebSphereDefaults reads.
            Resource.setProperty(appServer + scriptType + "ProfileName", currentValue);
            // Setting the profile can change asAdmin's host, port and server, so those fields are
            // refreshed from it. setText fires no focus events, so no other properties are written
            // here.
            adminHostName.setText(asAdmin.getAdminHostName());
            adminHostPort.setText(asAdmin.getAdminHostPort() + "");
            server.setText(asAdmin.getServer());
        }
    }


    /**
     * Close the window and reset the module path, name and tabs.
     **/
    public void disposeWindow() {
        // Only RA mode has Previous and Next, so ADMIN skips this block and never touches those
        // null buttons.
        if (scriptType.equalsIgnoreCase("RA")) {
            deployTabs.setSelectedIndex(0);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
        }

        // Clearing the module and dropping deployTabs means construct must run again before this
        // object is shown again.
        deployableModulePath = "";
        deployableModuleName = "";
        deployTabs = null;
        dispose();
    }


    /**
     * Must be called before construct for the path to appear on tab two; the actions read it at
     * click time.
     */
    public void setDeployableModulePath(String path) {
        deployableModulePath = path;
    }


    public String getDeployableModulePath() {
        return deployableModulePath;
    }


    public void setDeployableModuleName(String name) {
        deployableModuleName = name;
    }


    public String getDeployableModuleName() {
        return deployableModuleName;
    }


    /**
      * Pop up a file chooser dialog to select
      * the app server installation home directory.
      */
    private void selectInstallDir() {

        // The chooser opens at the currently typed location and allows only directories.
        JFileChooser fc = new JFileChooser(appServerHomeDir.getText());
        fc.setDialogTitle("Select Directory Where " +  appServerDisplayName + " is Installed");

        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = fc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File path = fc.getSelectedFile();
            // The choice is validated with a message before it is copied into the field;
            // appServerHomeDirUpdated then stores it and refreshes the profile list.
            if (validateAppServerHomeDir(path.getAbsolutePath(), true)) {
                appServerHomeDir.setText(path.getAbsolutePath());
                appServerHomeDirUpdated();
            }
        }
    }


    private void setAdminHostPortAction() {
        try {
            // The text is trimmed before parsing, so " 8080 " is read as 8080.
            int port = Integer.parseInt(adminHostPort.getText().trim());
            // Range failures jump to the same catch as parse failures. For example, "8080" is
            // stored and saved, while "0", "70000" or "abc" set -1.
            if (port <= 0 || port > 65535) throw new Exception();
            asAdmin.setAdminHostPort(port);
            // Only a valid port is saved, as its trimmed text.
            Resource.setProperty(appServer + "HostPort", adminHostPort.getText().trim());
        } catch (Exception e) {
            // If the current value is not a valid port, set to invalid
            // value so that it's rejected in allDialogFieldsValid().
            asAdmin.setAdminHostPort(-1);
        }
    }


    private void setMinConnectionsAction() {
        try {
            // Both "0" and "-3" become -1. There is no upper bound here; only the
            // min-not-above-max check during validation.
            int connections = Integer.parseInt(minConnections.getText().trim());
            if (connections <= 0) throw new Exception();
            asAdmin.setMinConnections(connections);
            Resource.setProperty(appServer + "MinConnections", minConnections.getText().trim());
        } catch (Exception e) {
            // If the current value is not a valid integer, set to invalid
            // value so that it's rejected in allDialogFieldsValid().
            asAdmin.setMinConnections(-1);
        }
    }


    private void setMaxConnectionsAction() {
        try {
            // Same rule as the minimum: any positive integer is stored and saved, and everything
            // else becomes -1.
            int connections = Integer.parseInt(maxConnections.getText().trim());
            if (connections <= 0) throw new Exception();
            asAdmin.setMaxConnections(connections);
            Resource.setProperty(appServer + "MaxConnections", maxConnections.getText().trim());
        } catch (Exception e) {
            // If the current value is not a valid integer, set to invalid
            // value so that it's rejected in allDialogFieldsValid().
            asAdmin.setMaxConnections(-1);
        }
    }



    // ****** Deploy Classes ******
    // Class for deploying the Open Connector
    private class DeployRAClass implements Runnable {
        /**
         * Runs on the worker thread started by deployAction. It shows the shared output dialog
         * before deploying so that deploy's output appears in it.
         */
        public void run() {
            outputDialog.showWindow();
            sdRa.deploy(outputDialog);
        }
    }


    // Class for undeploying the Open Connector
    private class UndeployRAClass implements Runnable {
        /**
         * Same pattern for undeploy, using the sdRa that undeployAction built with a null JNDI
         * name.
         */
        public void run() {
            outputDialog.showWindow();
            sdRa.undeploy(outputDialog);
        }
    }


    // Class for deploying the Admin
    private class DeployAdminClass implements Runnable {
        /**
         * Uses the sdAdmin built in deployAction from asAdmin and the restart flag.
         */
        public void run() {
            outputDialog.showWindow();
            sdAdmin.deploy(outputDialog);
        }
    }


    // Class for undeploying the Admin
    private class UndeployAdminClass implements Runnable {
        /**
         * Shows the shared output dialog, then runs the admin undeploy into it.
         */
        public void run() {
            outputDialog.showWindow();
            sdAdmin.undeploy(outputDialog);
        }
    }

} // end class DeployDialog
