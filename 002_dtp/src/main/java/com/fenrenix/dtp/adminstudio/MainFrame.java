/*
 * Runs the main window of a Swing tool that edits the configuration of a resource adapter package.
 * A tree of eight setting categories picks which of nine property panes shows, while menus and a
 * tool bar create, open, save, close, export, deploy and undeploy packages. Loading copies the
 * local and remote configuration objects held by the XmlManager singleton into the panes. Saving
 * walks the panes in a fixed order, validates each value and copies it back before the manager
 * writes the file. Actions that replace or drop the open package first pass through closeProject,
 * which may ask to save and can veto them.
 */
package com.fenrenix.dtp.adminstudio;

import com.fenrenix.dtp.adminscript.ScriptUtil;
import com.fenrenix.dtp.connector.AeTitle;
import com.fenrenix.dtp.connector.ApTitle;
import com.fenrenix.dtp.connector.DtpLocalConfig;
import com.fenrenix.dtp.connector.DtpRemoteConfig;
import com.fenrenix.dtp.xatmi.DtpCharacterConverter;
import com.fenrenix.dtp.xmlwizard.MainWindow;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintStream;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This is the main frame of the admin interface to be used in the DTP Connector
 * for the Java Platform installation.
 * 
 * <h5>Other Classes Required</h5>
 * <ul>
 * <li><b>com.fenrenix.dtp.adminscript.ScriptUtil</b>: Used by
 * {@link MainFrame#showHelp() showHelp()} to launch help in the default
 * browser.</li>
 * <li><b>com.fenrenix.dtp.connector.AeTitle</b>: Used by the
 * {@link MainFrame#storeRaXmlValues(boolean) storeRaXmlValues(boolean)} method
 * to verify that the AE title stored in the XML is valid before it is actually
 * stored.</li>
 * <li><b>com.fenrenix.dtp.connector.ApTitle</b>: Used by the
 * {@link MainFrame#storeRaXmlValues(boolean) storeRaXmlValues(boolean)} method
 * to verify that the AP title stored in the XML is valid before it is actually
 * stored in a cluster deployment.</li>
 * <li><b>com.fenrenix.dtp.connector.DtpLocalConfig</b>: Used by the
 * {@link MainFrame#loadRaXmlValues() loadRaXmlValues()} method to get the local
 * configuration settings from the XML file.</li>
 * <li><b>com.fenrenix.dtp.connector.DtpRemoteConfig</b>: Used by the
 * {@link MainFrame#loadRaXmlValues() loadRaXmlValues()} method to get the
 * remote configuration settings from the XML file.</li>
 * </ul>
 */
public class MainFrame extends JFrame
{
  /**
   * This class variable is used to hold the list of recently used packages when
   * the recent package menu is built.
   */
  private RecentlyUsedPackage[] recentlyUsedPackages;

  /**
   * This class variable is for the menu bar.
   */
  protected JMenuBar mfMenuBar;

  /**
   * This class variable is for the menu item used to hold the list of recently
   * used packages.
   */
  protected JMenu recentPackageMenu;

  /**
   * This class variable is for the tool bar.
   */
  protected JToolBar mfToolBar;

  /**
   * This class variable is for the tree panel.
   */
  protected JPanel treePanel;

  /**
   * This class variable is for the property panel.
   */
  protected JPanel propertyPanel;

  /**
   * This class variable is for the status panel.
   */
  protected JPanel statusPanel;

  /**
   * This class variable is for the status label.
   */
  protected JLabel statusLabel;

  /**
   * This class variable is for the property pane that comes up as a default.
   */
  protected DefaultPane defaultPane;

  /**
   * This class variable is for the descriptor tree itself.
   */
  protected JTree descriptorTree;

  /**
   * This class variable is for the descriptor tree scroll pane.
   */
  protected JScrollPane descriptorTreeScroll;

  /**
   * This class variable is for the "Local Server Configuration" panel that goes
   * on the main frame panel.
   */
  protected LocalServerConfigPane lscPane;

  /**
   * This class variable is for the "Remote Server Configuration" panel that
   * goes on the main frame panel.
   */
  protected RemoteServerConfigPane rscPane;

  /**
   * This class variable is for the "Debug" panel that goes on the main frame
   * panel.
   */
  protected DebugPane debugPane;

  /**
   * This class variable is for the "Log/Trace Message Logging" panel that goes
   * on the main frame panel.
   */
  protected MessageLoggingPane messageLogPane;

  /**
   * This class variable is for the "Transaction Logging" panel that goes on the
   * main frame panel.
   */
  protected TransactionLoggingPane transLogPane;

  /**
   * This class variable is for the "Network Tuning" panel that goes on the main
   * frame panel.
   */
  protected NetworkTuningPane networkTuningPane;

  /**
   * This class variable is for the "Advanced Tuning" panel that goes on the
   * main frame panel.
   */
  protected AdvancedTuningPane advancedTuningPane;

  /**
   * This class variable is for the "SSL/TLS Configuration" panel that goes on
   * the main frame panel.
   */
  protected SslPane sslPane;

  /**
   * This class variable is for the "About" dialog box.
   */
  protected final AboutDialog aboutDialog;

  /**
   * This class variable is for the open file dialog box from which existing
   * deployment descriptors can be opened.
   */
  protected final OpenDialog openDialog;

  /**
   * This class variable is for exporting the ClearPath configuration files.
   */
  protected final ExportDialog exportDialog;

  /**
   * This class variable is for the dialog used to deploy and undeploy.
   */
  protected DeployDialog deployDialog;

  /**
   * This class variable is for the "New" button.
   */
  protected JButton newButton;

  /**
   * This class variable is for the "Open" button.
   */
  protected JButton openButton;

  /**
   * This class variable is for the "Save" button.
   */
  protected JButton saveButton;

  /**
   * This class variable is for the "Close" button.
   */
  protected JButton closeButton;

  /**
   * This class variable is for the "Export" button.
   */
  protected JButton exportButton;

  /**
   * This class variable is for the "Deploy" button.
   */
  protected JButton deployButton;

  /**
   * This class variable is for the "Undeploy" button.
   */
  protected JButton undeployButton;

  /**
   * This class variable is for button to deploy the admin web console.
   */
  protected JButton adminDeployButton;

  /**
   * This class variable is for button to undeploy the admin web console.
   */
  protected JButton adminUndeployButton;

  /**
   * This class variable is for the "New" menu item.
   */
  protected JMenuItem newFileItem;

  /**
   * This class variable is for the "Open" menu item.
   */
  protected JMenuItem openFileItem;

  /**
   * This class variable is for the "Save" menu item.
   */
  protected JMenuItem saveFileItem;

  /**
   * This class variable is for the "Close" menu item.
   */
  protected JMenuItem closeFileItem;

  /**
   * This class variable is for the "Export" menu item.
   */
  protected JMenuItem exportFileItem;

  /**
   * This class variable is for the "Deploy" menu item.
   */
  protected JMenuItem deployFileItem;

  /**
   * This class variable is for the "Undeploy" menu item.
   */
  protected JMenuItem undeployFileItem;

  /**
   * This class variable is for the menu item to deploy the admin web console.
   */
  protected JMenuItem adminDeployFileItem;

  /**
   * This class variable is for the menu item to undeploy the admin web console.
   */
  protected JMenuItem adminUndeployFileItem;

  /**
   * This class variable is for the "Exit" menu item.
   */
  protected JMenuItem exitFileItem;

  /**
   * This class variable is for the "Help" menu item.
   */
  protected JMenuItem mainHelpItem;

  /**
   * This class variable is for the "Help->About" menu item.
   */
  protected JMenuItem aboutHelpItem;

  /**
   * This class variable contains a reference to the {@link XmlManager
   * XmlManager} instance.
   */
  private XmlManager xmlMgr;

  /**
   * This class variable identifies the path of the tree root.
   */
  private TreePath currentPath;

  /**
   * This class variable identifies the path of the first child.
   */
  private TreePath firstChildPath;

  /**
   * This class variable is used to keep track of the application server type
   * that was selected when the package was created.
   */
  private String appServer;

  /**
   * This class variable is used to hold the current instance of this class.
   */
  private static MainFrame thisInstance;

  /**
   * Set by the constructor and by setPrintStream; within this class it is only stored and handed
   * out by getPrintStream.
   */
  private PrintStream printStream;

  /**
   * Set by the constructor and by setDebugStream; within this class it is only stored and handed
   * out by getDebugStream.
   */
  private PrintStream debugStream;

  /**
   * Internal application server keys, kept index for index with appServerDisplayNameList. For
   * example, index 3 pairs the key "Sun" with the label "GlassFish". The last entry, "Other", is
   * both the fallback of getAppServerDisplayName and the choice that the deploy methods treat as
   * manual deployment, so it must stay last.
   */
  private static final Object[] appServerList = { "WebLogic", "WebSphere",
      "JBoss", "Sun", "Other" };

  /**
   * Labels shown to the user, one per key in appServerList at the same index. Both arrays must
   * keep the same length and order, because the lookup loop and the option dialogs index them
   * together.
   */
  private static final Object[] appServerDisplayNameList = { "WebLogic",
      "WebSphere", "JBoss", "GlassFish", "Other" };

  /**
   * Constructor. This initializes the main frame, including adding listeners,
   * loading property files, creating instances of other classes being used,
   * adding various objects on screen, and loading the most recently used
   * package, if any.
   * 
   * @param printStream
   * @param debugStream
   */
  public MainFrame( PrintStream printStream, PrintStream debugStream )
  {
    // Resource.initialize and RecentlyUsedPackage.initialize below must run before buildMenuBar,
    // because buildMenuBar calls buildRecentPackageMenu, which reads the recently used list.
    this.printStream = printStream;
    this.debugStream = debugStream;

    // Initialize Resource
    Resource.initialize();

    // Initialize RecentlyUsedPackage
    RecentlyUsedPackage.initialize();

    Toolkit kit = getToolkit();
    Dimension size = kit.getScreenSize();
    setTitle( "Open DTP Resource Adapter for the Java Platform Administration" );
    // Places the window's top left corner a quarter of the way into the screen. On a 1920 by 1080
    // screen the frame sits at x 480, y 270 with a fixed size of 640 by 500 pixels.
    setBounds( size.width / 4, size.height / 4, 640, 500 );
    // Resizing is off because the tree, property and status panels are given fixed pixel sizes
    // below, and the panes are laid out for those sizes.
    setResizable( false );
    // The frame does not close by itself, so the window listener can route the close button
    // through exit(). There the user may cancel at the save prompt and keep the window open.
    setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
    addWindowListener( new WindowAdapter()
    {
      public void windowClosing( WindowEvent e )
      {
        exit();
      }
    } );
    // getResource resolves the icon name relative to this class's package, so the image must sit
    // beside the class on the class path.
    setIconImage( kit.createImage( getClass().getResource( "frameicon.gif" ) ) );

    // Get instance of xml manager
    xmlMgr = XmlManager.getInstance();

    // Initialize others
    aboutDialog = new AboutDialog( this );
    // The dialogs are built before the menus and tool bar because their listeners, and the recent
    // package items, call openDialog and exportDialog. The three dialog fields are final, so the
    // constructor is the only place they can be set.
    openDialog = new OpenDialog( this );
    exportDialog = new ExportDialog( this );
    buildMenuBar();
    // buildTreeList must come before the tree panel is filled, because it creates
    // descriptorTreeScroll, which the next lines add to the panel.
    buildTreeList();
    buildToolBar();
    treePanel = new JPanel();
    treePanel.setSize( new Dimension( 240, 480 ) );
    treePanel.add( descriptorTreeScroll );
    // propertyPanel must exist before initAllPanes runs, because initAllPanes clears it and adds
    // the newly created panes to it. FlowLayout skips components that are not visible, so only the
    // one shown pane takes space.
    propertyPanel = new JPanel();
    propertyPanel.setLayout( new FlowLayout( FlowLayout.CENTER ) );
    propertyPanel.setSize( new Dimension( 400, 480 ) );
    // Creates all nine panes, shows only the default pane and places them in propertyPanel.
    initAllPanes();
    statusPanel = new JPanel();
    statusPanel.setSize( new Dimension( 640, 10 ) );
    // The lowered bevel makes the status strip look sunken along the bottom edge; setStatusMessage
    // writes into the label it holds.
    statusPanel.setBorder( BorderFactory.createBevelBorder( BevelBorder.LOWERED ) );
    statusPanel.setLayout( new FlowLayout( FlowLayout.LEFT ) );
    statusLabel = new JLabel();
    statusLabel.setFont( FontManager.getStatusLabelFont() );
    statusPanel.add( statusLabel );

    // Add to JFrame
    getContentPane().add( mfToolBar, "North" );
    // The content pane of a JFrame uses BorderLayout by default, so these strings pick its
    // regions: tool bar on top, tree on the left, panes on the right and status at the bottom.
    getContentPane().add( treePanel, "West" );
    getContentPane().add( propertyPanel, "East" );
    getContentPane().add( statusPanel, "South" );

    // Set MainFrame object as visible
    setVisible( true );

    // exit() is static and reaches the frame only through thisInstance, and the deploy dialogs get
    // it as their parent. It is set after the frame is fully built and shown.
    thisInstance = this;

    // A null result means the recent list is empty. Otherwise the most recent entry's path and its
    // stored application server type are handed to the open dialog, so the last package reopens at
    // startup.
    RecentlyUsedPackage rup = RecentlyUsedPackage.getMostRecentlyUsedPackage();
    if ( rup == null )
    {
      // There is no recently used package, so just set the default
      // message
      setStatusMessage( "No package is loaded." );
    }
    else
    {
      // Load the most recently used package
      openDialog.openXmlFile( rup.getPackagePath(), rup.getPackageType() );
    }
  }

  /**
   * This method builds the recently used package menu.
   */
  public void buildRecentPackageMenu()
  {
    // The menu is rebuilt from scratch on every call, so stale entries are dropped and repeated
    // calls do not stack up duplicate items.
    recentPackageMenu.removeAll();

    // Build menu items
    recentlyUsedPackages = RecentlyUsedPackage.getRecentlyUsedPackages();
    // The array comes from RecentlyUsedPackage, so its order sets the order of the menu items and
    // the digit each one gets as its shortcut.
    int numItems = recentlyUsedPackages.length;
    JMenuItem[] menuItems = new JMenuItem[numItems];
    for ( int i = 0; i < numItems; i++ )
    {
      // Create item
      final RecentlyUsedPackage rup = recentlyUsedPackages[i];
      // The label is the package path followed by the display name of its server type. For
      // example, a package with type "sun" reads as "<path> (GlassFish)", and an unknown type
      // reads as "(Other)".
      menuItems[i] = new JMenuItem( rup.getPackagePath() + " ("
          + getAppServerDisplayName( rup.getPackageType() ) + ")" );
      menuItems[i].setToolTipText( getAppServerDisplayName( rup.getPackageType() ) );

      // Add mnemonic and accelerator
      String acceleratorString = Integer.toString( i );
      // The shortcut digit is the item's index, so the first item gets '0', the second '1', and so
      // on.
      char acceleratorChar = acceleratorString.charAt( 0 );
      menuItems[i].setMnemonic( acceleratorChar );
      // The char widens to the int key code overload of getKeyStroke. Digit characters '0' to '9'
      // have the same values as KeyEvent.VK_0 to VK_9, so item 2 responds to Ctrl+2.
      menuItems[i].setAccelerator( KeyStroke.getKeyStroke( acceleratorChar, InputEvent.CTRL_MASK ) );

      // Add listener
      menuItems[i].addActionListener( new ActionListener()
      {
        public void actionPerformed( ActionEvent e )
        {
          // rup is a final local made fresh in each loop pass, so every listener opens its own
          // package rather than the last one in the array.
          openDialog.openXmlFile( rup.getPackagePath(), rup.getPackageType() );
        }
      } );

      // Add to menu
      recentPackageMenu.add( menuItems[i] );
    }

    // With no recently used packages the submenu is greyed out instead of opening empty.
    recentPackageMenu.setEnabled( numItems > 0 );
  }

  /**
   * This method defines and adds menu bar items for the main frame.
   */
  private void buildMenuBar()
  {
    // Create menu items
    mfMenuBar = new JMenuBar();
    // Created here, before buildRecentPackageMenu fills it further down, because that method
    // starts by clearing this menu.
    recentPackageMenu = new JMenu( "Recent Packages" );
    JMenu fileMenu = new JMenu( "File" );
    fileMenu.setMnemonic( 'F' );
    JMenu helpMenu = new JMenu( "Help" );
    helpMenu.setMnemonic( 'H' );

    // Add items to File menu
    newFileItem = new JMenuItem( "New..." );
    newFileItem.setToolTipText( "Create a new package." );
    newFileItem.setMnemonic( 'N' );
    newFileItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_N,
        InputEvent.CTRL_MASK ) );
    // A new package is started only when closeProject agrees, that is, after any unsaved changes
    // are saved or discarded. Cancelling the save prompt leaves the open package untouched and no
    // wizard appears.
    newFileItem.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        if ( closeProject() )
        {
          new MainWindow( openDialog );
        }
      }
    } );
    openFileItem = new JMenuItem( "Open..." );
    openFileItem.setToolTipText( "Open an existing package." );
    openFileItem.setMnemonic( 'O' );
    openFileItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_O,
        InputEvent.CTRL_MASK ) );
    // As with New, the open dialog shows only after closeProject returns true, so a cancelled save
    // prompt keeps the current package open.
    openFileItem.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        if ( closeProject() )
        {
          openDialog.setVisible( true );
        }
      }
    } );
    saveFileItem = new JMenuItem( "Save" );
    saveFileItem.setToolTipText( "Save the package currently open." );
    saveFileItem.setMnemonic( 'S' );
    // Save, Close, Export, Deploy and Undeploy start disabled because no package is loaded yet;
    // setPackageMenuItems switches them as a group.
    saveFileItem.setEnabled( false );
    saveFileItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_S,
        InputEvent.CTRL_MASK ) );
    // Passes true so a success message is shown; validation or write errors are reported by
    // storeRaXmlValues itself.
    saveFileItem.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        storeRaXmlValues( true );
      }
    } );
    closeFileItem = new JMenuItem( "Close" );
    closeFileItem.setToolTipText( "Close the package currently open." );
    closeFileItem.setMnemonic( 'C' );
    closeFileItem.setEnabled( false );
    closeFileItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_C,
        InputEvent.CTRL_MASK ) );
    // The result of closeProject is ignored here, because nothing follows the close; a cancelled
    // prompt simply keeps the package open.
    closeFileItem.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        closeProject();
      }
    } );
    exportFileItem = new JMenuItem( "Export" );
    exportFileItem.setToolTipText( "Exports the ClearPath configuration files." );
    exportFileItem.setMnemonic( 'P' );
    exportFileItem.setEnabled( false );
    exportFileItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_P,
        InputEvent.CTRL_MASK ) );
    // exportAction saves the package quietly before the export dialog appears.
    exportFileItem.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        exportAction();
      }
    } );
    deployFileItem = new JMenuItem( "Deploy" );
    deployFileItem.setToolTipText( "Deploys the connector package currently open." );
    deployFileItem.setMnemonic( 'D' );
    deployFileItem.setEnabled( false );
    deployFileItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_D,
        InputEvent.CTRL_MASK ) );
    // deployRaAction saves first and then deploys only for the four supported server types.
    deployFileItem.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        deployRaAction();
      }
    } );
    undeployFileItem = new JMenuItem( "Undeploy" );
    undeployFileItem.setToolTipText( "Undeploys the connector package currently open." );
    undeployFileItem.setMnemonic( 'U' );
    undeployFileItem.setEnabled( false );
    undeployFileItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_U,
        InputEvent.CTRL_MASK ) );
    undeployFileItem.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        undeployRaAction();
      }
    } );
    // The admin deploy and undeploy items are not part of setPackageMenuItems, so they stay
    // enabled even when no package is loaded; the server type is asked for each time.
    adminDeployFileItem = new JMenuItem( "Deploy Admin" );
    adminDeployFileItem.setToolTipText( "Deploys the admin web console." );
    adminDeployFileItem.setMnemonic( 'A' );
    adminDeployFileItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_A,
        InputEvent.CTRL_MASK ) );
    adminDeployFileItem.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        deployAdminScript();
      }
    } );
    adminUndeployFileItem = new JMenuItem( "Undeploy Admin" );
    adminUndeployFileItem.setToolTipText( "Undeploys the admin web console." );
    adminUndeployFileItem.setMnemonic( 'U' );
    // Ctrl+Shift+U keeps this shortcut apart from Ctrl+U, which is already bound to Undeploy.
    adminUndeployFileItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_U,
        InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK ) );
    adminUndeployFileItem.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        undeployAdminScript();
      }
    } );
    exitFileItem = new JMenuItem( "Exit" );
    exitFileItem.setToolTipText( "Exit this program." );
    exitFileItem.setMnemonic( 'E' );
    // Exit uses Ctrl+X because Ctrl+E is not bound here; 'E' serves only as the mnemonic within
    // the open File menu.
    exitFileItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_X,
        InputEvent.CTRL_MASK ) );
    exitFileItem.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        exit();
      }
    } );
    fileMenu.add( newFileItem );
    fileMenu.add( openFileItem );
    fileMenu.add( saveFileItem );
    fileMenu.add( closeFileItem );
    fileMenu.addSeparator();
    fileMenu.add( recentPackageMenu );
    // Called only after the submenu has been added to the File menu; buildRecentPackageMenu is
    // public so the list can be rebuilt later without rebuilding the whole menu bar.
    buildRecentPackageMenu();
    fileMenu.addSeparator();
    fileMenu.add( exportFileItem );
    fileMenu.add( deployFileItem );
    fileMenu.add( undeployFileItem );
    fileMenu.add( adminDeployFileItem );
    fileMenu.add( adminUndeployFileItem );
    fileMenu.addSeparator();
    fileMenu.add( exitFileItem );

    // Add items to Help menu
    mainHelpItem = new JMenuItem( "Help" );
    mainHelpItem.setToolTipText( "Launches the help for this program." );
    mainHelpItem.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        showHelp();
      }
    } );
    mainHelpItem.setMnemonic( 'H' );
    aboutHelpItem = new JMenuItem( "About" );
    aboutHelpItem.setToolTipText( "About this program." );
    aboutHelpItem.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        aboutDialog.setVisible( true );
      }
    } );
    aboutHelpItem.setMnemonic( 'A' );
    helpMenu.add( mainHelpItem );
    helpMenu.addSeparator();
    helpMenu.add( aboutHelpItem );

    // Set menu bar object into main frame
    mfMenuBar.add( fileMenu );
    mfMenuBar.add( helpMenu );
    // Installs the menu bar on the frame; Help holds the help launcher and the About dialog.
    setJMenuBar( mfMenuBar );
  }

  /**
   * This method defines and adds tool bar items for the main frame.
   */
  private void buildToolBar()
  {
    // Create tool bar items
    mfToolBar = new JToolBar();
    // A fixed tool bar cannot be dragged off the frame, so the BorderLayout north slot always
    // holds it.
    mfToolBar.setFloatable( false );

    // Create buttons
    newButton = new JButton( new ImageIcon( getClass().getResource(
        "New16.gif" ) ) );
    newButton.setToolTipText( "Create a new package." );
    // Each tool bar button calls the same action as its File menu item, so both paths behave
    // alike; the buttons just have no keyboard shortcuts.
    newButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        if ( closeProject() )
        {
          new MainWindow( openDialog );
        }
      }
    } );
    openButton = new JButton( new ImageIcon( getClass().getResource(
        "Open16.gif" ) ) );
    openButton.setToolTipText( "Open an existing package." );
    openButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        if ( closeProject() )
        {
          openDialog.setVisible( true );
        }
      }
    } );
    saveButton = new JButton( new ImageIcon( getClass().getResource(
        "Save16.gif" ) ) );
    saveButton.setToolTipText( "Save the package currently open." );
    // Like the matching menu items, the package buttons start disabled and are switched together
    // by setPackageButtons.
    saveButton.setEnabled( false );
    saveButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        storeRaXmlValues( true );
      }
    } );
    closeButton = new JButton( new ImageIcon( getClass().getResource(
        "Remove16.gif" ) ) );
    closeButton.setToolTipText( "Close the package currently open." );
    closeButton.setEnabled( false );
    closeButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        closeProject();
      }
    } );
    exportButton = new JButton( new ImageIcon( getClass().getResource(
        "Export16.gif" ) ) );
    exportButton.setToolTipText( "Exports the ClearPath configuration files." );
    exportButton.setEnabled( false );
    exportButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        exportAction();
      }
    } );
    deployButton = new JButton( new ImageIcon( getClass().getResource(
        "Deploy16.gif" ) ) );
    deployButton.setToolTipText( "Deploys the connector package currently open." );
    deployButton.setEnabled( false );
    deployButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        deployRaAction();
      }
    } );
    undeployButton = new JButton( new ImageIcon( getClass().getResource(
        "Undeploy16.gif" ) ) );
    undeployButton.setToolTipText( "Undeploys the connector package currently open." );
    undeployButton.setEnabled( false );
    undeployButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        undeployRaAction();
      }
    } );
    adminDeployButton = new JButton( new ImageIcon( getClass().getResource(
        "AdminDeploy16.gif" ) ) );
    adminDeployButton.setToolTipText( "Deploys the admin web console." );
    // Admin console buttons are left out of setPackageButtons and stay enabled with no package
    // open.
    adminDeployButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        deployAdminScript();
      }
    } );
    adminUndeployButton = new JButton( new ImageIcon( getClass().getResource(
        "AdminUndeploy16.gif" ) ) );
    adminUndeployButton.setToolTipText( "Undeploys the admin web console." );
    adminUndeployButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        undeployAdminScript();
      }
    } );

    // Add buttons to the tool bar
    mfToolBar.add( newButton );
    // The separators group the buttons as file handling, export, connector deploy and admin
    // console deploy, mirroring the File menu.
    mfToolBar.add( openButton );
    mfToolBar.add( saveButton );
    mfToolBar.add( closeButton );
    mfToolBar.addSeparator();
    mfToolBar.add( exportButton );
    mfToolBar.addSeparator();
    mfToolBar.add( deployButton );
    mfToolBar.add( undeployButton );
    mfToolBar.addSeparator();
    mfToolBar.add( adminDeployButton );
    mfToolBar.add( adminUndeployButton );
  }

  /**
   * This method builds the descriptor tree with one node per property pane.
   */
  private void buildTreeList()
  {
    // The root label's trailing blanks widen the first row of the tree. setPaneFocus trims them
    // before matching, so the padding can change without breaking root selection.
    DefaultMutableTreeNode root = new DefaultMutableTreeNode( "Descriptor Properties                      " );
    DefaultMutableTreeNode localServerConfigNode = new DefaultMutableTreeNode(
        "Local Server Configuration" );
    root.add( localServerConfigNode );
    DefaultMutableTreeNode remoteServerConfigNode = new DefaultMutableTreeNode(
        "Remote Server Configuration" );
    root.add( remoteServerConfigNode );
    DefaultMutableTreeNode debugNode = new DefaultMutableTreeNode( "Debug" );
    root.add( debugNode );
    DefaultMutableTreeNode messageLoggingNode = new DefaultMutableTreeNode(
        "Log/Trace Message Logging" );
    root.add( messageLoggingNode );
    DefaultMutableTreeNode transLoggingNode = new DefaultMutableTreeNode(
        "Transaction Logging" );
    root.add( transLoggingNode );
    DefaultMutableTreeNode networkTuningNode = new DefaultMutableTreeNode(
        "Network Tuning" );
    root.add( networkTuningNode );
    DefaultMutableTreeNode advancedTuningNode = new DefaultMutableTreeNode(
        "Advanced Tuning" );
    root.add( advancedTuningNode );
    DefaultMutableTreeNode sslNode = new DefaultMutableTreeNode(
        "SSL/TLS Configuration" );
    root.add( sslNode );

    // use the open folder icon for the tree root icon
    DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
    renderer.setLeafIcon( new ImageIcon( getClass().getResource( "leaf.gif" ) ) );
    renderer.setOpenIcon( new ImageIcon( getClass().getResource(
        "rootopen.gif" ) ) );
    renderer.setClosedIcon( new ImageIcon( getClass().getResource(
        "rootclosed.gif" ) ) );
    // Each node label also serves as the key that setPaneFocus matches, so renaming a node means
    // renaming the matching string there and in saveConfigToStaged.
    descriptorTree = new JTree( root );
    descriptorTree.setCellRenderer( renderer );
    // Single selection guarantees that getLastSelectedPathComponent names the one pane to show.
    descriptorTree.getSelectionModel().setSelectionMode(
        TreeSelectionModel.SINGLE_TREE_SELECTION );
    // Every change of selection, by the user or by expandTree, reaches treeSelectionEventHandler,
    // which switches the visible pane.
    descriptorTree.addTreeSelectionListener( new TreeSelectionListener()
    {
      public void valueChanged( TreeSelectionEvent e )
      {
        treeSelectionEventHandler();
      }
    } );
    // Path of the root, kept so expandTree and closeProject can expand or collapse the whole tree.
    currentPath = new TreePath( root );
    // Path to "Local Server Configuration", the first child, which expandTree selects after a
    // package loads.
    firstChildPath = currentPath.pathByAddingChild( localServerConfigNode );
    // The tree starts collapsed so the categories are hidden until a package is loaded and
    // expandTree opens it.
    descriptorTree.collapsePath( currentPath );
    descriptorTree.setSize( new Dimension( 230, 460 ) );

    // The scroll pane is what the tree panel holds; its size is a few pixels larger than the
    // tree's so the border fits.
    descriptorTreeScroll = new JScrollPane( descriptorTree );
    descriptorTreeScroll.setSize( new Dimension( 238, 468 ) );
  }

  /**
   * This method shows the pane belonging to the selected tree node.
   */
  private void treeSelectionEventHandler()
  {
    // The cast holds because every node in this tree is built as a DefaultMutableTreeNode in
    // buildTreeList.
    DefaultMutableTreeNode node = ( DefaultMutableTreeNode )descriptorTree.getLastSelectedPathComponent();
    // The selection can become empty, for example when it is cleared, and the event still fires;
    // then there is no pane to switch to.
    if ( node == null )
    {
      return;
    }
    // The user object is the node's label string, so the selected category name goes straight to
    // setPaneFocus.
    setPaneFocus( ( String )node.getUserObject() );
  }

  /**
   * This method is called when XML values must be loaded into the GUI in order
   * for the user to see the values that are contained in the .xml file for the
   * core attributes.
   * <p>
   * This method will return a <code>true</code> upon successfully reading in
   * the values and a <code>false</code> otherwise.
   * 
   * @return <code>boolean</code> <code>true</code> that values were loaded
   *         successfully, <code>false</code> otherwise.
   */
  public boolean loadRaXmlValues()
  {
    // Load RA.xml values from XML
    setStatusMessage( "Loading package " + openDialog.getPackagePath() + " ("
        + getAppServerDisplayName() + ") ..." );
    // The wait cursor stays up while the file is read and the panes are filled; both exits of this
    // method restore the default cursor.
    setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
    // readRaXmlFile receives this frame; on failure the status goes back to "No package is
    // loaded." and nothing is copied into the panes.
    if ( ! xmlMgr.readRaXmlFile( this ) )
    {
      setStatusMessage( "No package is loaded." );
      setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
      return false;
    }

    // Get data from xml manager
    DtpLocalConfig lConfig = xmlMgr.getLocalConfig();
    // Both configuration objects belong to the XmlManager; saveConfigToStaged later writes edited
    // values back into these same objects before the file is written.
    DtpRemoteConfig rConfig = xmlMgr.getRemoteConfig();

    // Load data into LSC from DtpLocalConfig
    lscPane.setComponentEnabledState( true, lConfig.getClusterDeployment_boolean() );
    // The cluster flag passed on the line above lets the local pane enable fields for either mode;
    // saveConfigToStaged likewise allows empty server names and ports only in cluster deployment.
    lscPane.setLocalServerNames( lConfig.getLocalServerName_array() );
    lscPane.setLocalPortNumbers( lConfig.getLocalPortNumber_array() );
    lscPane.setLocalAeTitle( lConfig.getLocalAeTitle() );
    lscPane.setLocalAdminName( lConfig.getLocalAdminName() );
    String pwd = lConfig.getLocalLinkPwEncrypted();
    // A stored password means link layer security is on, so the check box is ticked and the stored
    // value handed over. With no password the box is cleared, and the save side keeps null as
    // null.
    if ( pwd != null )
    {
      lscPane.setLinkLayerSecurityEnabledCheckBox( true );
      lscPane.setEncryptedLinkLayerPassword( pwd );
    }
    else
    {
      lscPane.setLinkLayerSecurityEnabledCheckBox( false );
    }
    // The install directory is shown as stored; on save it must be non-empty, and setInstallDir
    // may reject it.
    lscPane.setInstallDir( lConfig.getInstallDir() );

    // Load data into RSC from DtpRemoteConfig
    rscPane.setComponentEnabledState( true );
    // The remote pane gets no cluster flag, so it is enabled the same way for both deployment
    // modes.
    rscPane.setRemoteServerNames( rConfig.getServerName_array() );
    rscPane.setRemotePortNumbers( rConfig.getPortNumber_array() );
    rscPane.setRemoteAeTitle( rConfig.getAeTitle() );
    rscPane.setRemotePrincipalName( rConfig.getUserName() );
    String rpwd = rConfig.getServerLinkPwEncrypted();
    if ( rpwd != null )
    {
      rscPane.setLinkLayerSecurityEnabledCheckBox( true );
      rscPane.setEncryptedLinkLayerPassword( rpwd );
    }
    else
      rscPane.setLinkLayerSecurityEnabledCheckBox( false );
    // The encoding type is shown in the pane as the machine type, and on save it goes back through
    // setEncodingType.
    rscPane.setMachineType( rConfig.getEncodingType() );
    String[] list = DtpCharacterConverter.getMcpEncodingNameList();
    // The pane receives the full list of MCP encoding names from DtpCharacterConverter together
    // with the stored choice to preselect.
    rscPane.setMcpCharacterEncoding( list, rConfig.getMcpCharacterEncoding() );
    // Only the exact string "ON" ticks the compression box; any other stored value loads as
    // unchecked, and saving writes "ON" or "OFF".
    if ( rConfig.getCompression().equals( "ON" ) )
      rscPane.setCompressionEnabledCheckBox( true );
    else
      rscPane.setCompressionEnabledCheckBox( false );
    // The stored timeout is an int, so it is turned into text for the field; for example 30 shows
    // as "30".
    rscPane.setExecutionTimeout( Integer.toString( rConfig.getExecutionTimeout_int() ) );

    // Load data into DEBUG from DtpRemoteConfig and DtpLocalConfig
    debugPane.setComponentEnabledState( true );
    // The debug pane draws from both objects: the trace level from the remote configuration, the
    // trace buffer and dump directory from the local one.
    debugPane.setTraceLevel( rConfig.getTraceLevel() );
    debugPane.setTraceBuffer( lConfig.getBufferTrace() );
    debugPane.setDefaultDumpDirectoryName( lConfig.getDefaultDumpDir() );

    // Load data into MESSAGE LOGGING from DtpLocalConfig
    messageLogPane.setComponentEnabledState( true );
    // Message log path, cycle size, cycle count and append flag all come from the local
    // configuration.
    messageLogPane.setMessageLogFilePath( lConfig.getLogFilePath() );
    messageLogPane.setMessageLogCycleSize( lConfig.getLogFileCycleSize() );
    messageLogPane.setMessageLogNumCycles( lConfig.getLogFileCycles() );
    messageLogPane.setCycleAppend( lConfig.getLogFileCycleAppend() );

    // Load data into TRANS LOGGING from DtpLocalConfig
    transLogPane.setComponentEnabledState( true,
        lConfig.getClusterDeployment_boolean() );
    // The transaction logging pane also takes the cluster flag, passed on the line above, when it
    // is enabled.
    transLogPane.setTransLogFilePath( lConfig.getTransLogFilePath() );
    transLogPane.setTransLogBlockSize( lConfig.getTransLogBlockSize() );
    transLogPane.setTransLogFileSize( lConfig.getTransLogFileSize() );
    transLogPane.setHeurKeepTime( lConfig.getHeurKeepTime() );

    // Load data into NETWORK TUNING from DtpLocalConfig
    networkTuningPane.setComponentEnabledState( true );
    // Network tuning values, including the 2200 Direct settings, are copied from the local
    // configuration unchanged.
    networkTuningPane.setKeepAliveCheck( lConfig.getKeepAliveCheck() );
    networkTuningPane.setKeepAliveTimeout( lConfig.getKeepAliveTimeout() );
    networkTuningPane.setTcpSocketsLinger( lConfig.getTcpSocketsLinger() );
    networkTuningPane.setTcpSocketsSendBufSize( lConfig.getTcpSocketsSendBufSize() );
    networkTuningPane.setTcpSocketsReceiveBufSize( lConfig.getTcpSocketsReceiveBufSize() );
    networkTuningPane.setTcpListenQueueDepth( lConfig.getTcpSocketsListenQueueDepth() );
    networkTuningPane.setTcpSocketsNoDelay( lConfig.getTcpSocketsNoDelay() );
    networkTuningPane.set2200Direct( lConfig.get2200Direct() );
    networkTuningPane.set2200DirectInboundThreads( lConfig.get2200DirectInboundThreads() );

    // Load data into ADVANCED TUNING from DtpLocalConfig
    advancedTuningPane.setComponentEnabledState( true,
        lConfig.getClusterDeployment_boolean() );
    // Initial size, allocation increment and maximum size are copied for the two tables, all from
    // the local configuration.
    advancedTuningPane.setTctTableInitialSize( lConfig.getTctTableInitialSize() );
    advancedTuningPane.setTctTableAllocIncrement( lConfig.getTctTableAllocIncrement() );
    advancedTuningPane.setTctTableMaximumSize( lConfig.getTctTableMaximumSize() );
    advancedTuningPane.setXbranchTableInitialSize( lConfig.getXbranchTableInitialSize() );
    advancedTuningPane.setXbranchTableAllocIncrement( lConfig.getXbranchTableAllocIncrement() );
    advancedTuningPane.setXbranchTableMaximumSize( lConfig.getXbranchTableMaximumSize() );

    // Load data into SSL/TLS CONFIGURATION from DtpLocalConfig
    sslPane.setComponentEnabledState( true,
        lConfig.getClusterDeployment_boolean() );
    // The SSL pane receives the stored on or off value together with the keystore and truststore
    // paths and their stored encrypted passwords.
    sslPane.setSslEnabled( lConfig.getUseSecureSocketConnection() );
    sslPane.setKeystoreFilename( lConfig.getKeystoreFilePath() );
    sslPane.setKeystoreFilePwEncrypted( lConfig.getKeystoreFilePwEncrypted() );
    sslPane.setKeyPwEncrypted( lConfig.getKeyPwEncrypted() );
    sslPane.setTruststoreFilename( lConfig.getTruststoreFilePath() );
    sslPane.setTruststoreFilePwEncrypted( lConfig.getTruststoreFilePwEncrypted() );

    // Reaching this line means every pane is filled, so the status reports the path and server
    // display name as loaded.
    setStatusMessage( "Package " + openDialog.getPackagePath() + " ("
        + getAppServerDisplayName() + ") is loaded." );
    setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );

    // Callers rely on true to know the panes now hold the package's values.
    return true;
  }

  /**
   * This method expands the tree and sets focus on the first child, which is
   * local server configuration.
   */
  public void expandTree()
  {
    // Expanding the root reveals the categories that were hidden while no package was loaded.
    descriptorTree.expandPath( currentPath );
    // Selecting the first child fires the tree listener, which shows the local pane when the
    // selection changes.
    descriptorTree.setSelectionPath( firstChildPath );
    // Called directly as well, because selecting a path that is already selected fires no event
    // and the pane would not switch.
    setPaneFocus( "Local Server Configuration" );
  }

  /**
   * This is a convenience method that is used to set a message of the failure
   * or success of an action. This ensures a consistent method of updating the
   * status label.
   * 
   * @param message
   *          <code>String</code> representing the message to status to display
   *          on the status label.
   */
  public void setStatusMessage( String message )
  {
    // Every status update goes through here, so the label text is always the last message set.
    statusLabel.setText( message );
  }

  /**
   * This method is called when the XML values must be stored in a file.
   * <p>
   * If the XML file could not be written to or if there was a problem with the
   * data entered by the user, then a message to that effect will be displayed
   * to the user.
   * <p>
   * This method will return a <code>true</code> upon successfully storing
   * the values and a <code>false</code> otherwise.
   * 
   * @param displayMsgOnSuccess
   *          <code>boolean</code> which specifies whether or not to display a
   *          message on a successful save.
   * @return <code>boolean</code> <code>true</code> that values were stored
   *         successfully, <code>false</code> otherwise.
   */
  public boolean storeRaXmlValues( boolean displayMsgOnSuccess )
  {
    // With no file path there is no loaded package, so it returns false at once and shows no
    // message.
    if ( xmlMgr.getRaXmlFilePath() == null )
      return false;

    // fill in the configuration from the GUI
    if ( !saveConfigToStaged( true ) )
      return false;

    // Store RA.xml values from XML to file
    boolean retVal = false;
    // By this point saveConfigToStaged has validated and copied every pane's values into the
    // configuration objects, so only the write itself can still fail.
    try
    {
      // retVal stays false if writeRaXmlFile throws, so the catch block returns false.
      retVal = xmlMgr.writeRaXmlFile();
    }
    catch ( Exception e )
    {
      e.printStackTrace();
      // The exception text is added to the message; the HTML table caps the dialog text at 600
      // pixels wide so long messages wrap.
      String message = "<html><table width=600><tr><td>An error occured while saving the values."
          + e.getMessage() + "</td></tr></table></html>";
      JOptionPane.showMessageDialog( this, message, "Error",
          JOptionPane.ERROR_MESSAGE );
      return retVal;
    }

    // The success dialog shows only when asked for. Export and deploy pass false so they can go on
    // to their own dialog without an extra click.
    if ( retVal )
    {
      if ( displayMsgOnSuccess )
      {
        String message = "<html><table width=600><tr><td>All values have been saved.  "
            + "You need to redeploy the RA in order for changes to take effect.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Success",
            JOptionPane.INFORMATION_MESSAGE );
      }
    }
    else
    {
      // A false result from writeRaXmlFile is always reported, whatever displayMsgOnSuccess says.
      String message = "<html><table width=600><tr><td>An error occured while saving the values.</td></tr></table></html>";
      JOptionPane.showMessageDialog( this, message, "Error",
          JOptionPane.ERROR_MESSAGE );
    }

    return retVal;
  }

  /**
   * Copies every pane's values into the XmlManager's local and remote configuration objects,
   * validating each one in a fixed order: local server, remote server, debug, message logging,
   * transaction logging, network tuning, advanced tuning, then SSL. It stops at the first bad
   * value and returns false. Values copied before that point stay in the objects. With
   * displayErrors true it also shows an error dialog and switches to the failing pane.
   * closeProject passes false to test quietly whether anything changed.
   */
  private boolean saveConfigToStaged( boolean displayErrors )
  {
    // These are the same objects that loadRaXmlValues read from, so the setters below change the
    // staged state that writeRaXmlFile and configChanged see.
    DtpLocalConfig lConfig = xmlMgr.getLocalConfig();
    DtpRemoteConfig rConfig = xmlMgr.getRemoteConfig();

    // Get and verify each field, and stuff into the DtpLocalConfig and
    // DtpRemoteConfig before writing out to XML.
    String lNames = lscPane.getLocalServerNames();
    // A null server name list is refused only outside cluster deployment; in cluster mode the null
    // is passed on to setLocalServerName.
    if ( lNames == null && ! lConfig.getClusterDeployment_boolean() )
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You need to have at least one local server name defined.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Local Server Configuration" );
      }
      return false;
    }
    // Stored before the port check, so a later failure still leaves the new names in the staged
    // configuration.
    lConfig.setLocalServerName( lNames );
    String lPorts = lscPane.getLocalPortNumbers();
    // Ports follow the same rule as names: null is allowed only in cluster deployment.
    if ( lPorts == null && ! lConfig.getClusterDeployment_boolean() )
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You need to have at least one local port number defined.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Local Server Configuration" );
      }
      return false;
    }
    try
    {
      // setLocalPortNumber parses or checks the port text and throws ResourceException for values
      // it rejects; its message is shown to the user.
      lConfig.setLocalPortNumber( lPorts );
    }
    catch ( ResourceException re )
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>An error occured while saving the port number: "
            + re.getMessage() + "</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Local Server Configuration" );
      }
      return false;
    }
    // In cluster deployment the same field holds an AP title, which is why both the check and the
    // error texts switch on the cluster flag.
    String aeTitle = lscPane.getLocalAeTitle();
    // Null and empty titles go to the else branch, which reports a missing title rather than an
    // invalid one.
    if ( aeTitle != null && aeTitle.length() > 0 )
    {
      try
      {
        // Constructed only to validate the title
        if ( lConfig.getClusterDeployment_boolean() )
          new ApTitle( null, aeTitle );
        else
          new AeTitle( null, aeTitle );
        // Reached only if the ApTitle or AeTitle constructor above did not throw, so only a title
        // that passed validation is staged.
        lConfig.setLocalAeTitle( aeTitle );
      }
      catch ( ResourceException re )
      {
        if ( displayErrors )
        {
          String message = "";
          if ( lConfig.getClusterDeployment_boolean() )
            message = "<html><table width=600><tr><td>An error occured while saving the AP title: "
                + re.getMessage() + "</td></tr></table></html>";
          else
            message = "<html><table width=600><tr><td>An error occured while saving the AE title: "
                + re.getMessage() + "</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "Local Server Configuration" );
        }
        return false;
      }
    }
    else
    {
      if ( displayErrors )
      {
        String message = "";
        if ( lConfig.getClusterDeployment_boolean() )
          message = "<html><table width=600><tr><td>You need to have a valid AP Title defined.</td></tr></table></html>";
        else
          message = "<html><table width=600><tr><td>You need to have a valid AE Title defined.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Local Server Configuration" );
      }
      return false;
    }
    // The same field is called Admin Prefix in cluster deployment and Admin Name otherwise, which
    // is why the messages differ.
    String aName = lscPane.getLocalAdminName();
    if ( aName != null && aName.length() > 0 )
    {
      try
      {
        // setLocalAdminName can refuse the value with ResourceException; empty or null names never
        // reach it because the else branch handles them.
        lConfig.setLocalAdminName( aName );
      }
      catch ( ResourceException re )
      {
        if ( displayErrors )
        {
          String message = "";
          if ( lConfig.getClusterDeployment_boolean() )
            message = "<html><table width=600><tr><td>An error occured while saving the Admin Prefix: "
                + re.getMessage() + "</td></tr></table></html>";
          else
            message = "<html><table width=600><tr><td>An error occured while saving the Admin Name: "
                + re.getMessage() + "</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "Local Server Configuration" );
        }
        return false;
      }
    }
    else
    {
      if ( displayErrors )
      {
        String message = "";
        if ( lConfig.getClusterDeployment_boolean() )
          message = "<html><table width=600><tr><td>You need to have a valid Admin Prefix defined.</td></tr></table></html>";
        else
          message = "<html><table width=600><tr><td>You need to have a valid Admin Name defined.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Local Server Configuration" );
      }
      return false;
    }
    String pwd = lscPane.getEncryptedLinkLayerPassword();
    // Null passes and is stored as null, matching an unticked check box on load. Only an empty
    // string is refused, because security is on but no password was typed.
    if ( pwd != null && pwd.length() <= 0 )
    {
      // If link layer security is enabled, then a password must be supplied
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You cannot have a blank password if you are enabling link layer security.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Local Server Configuration" );
      }
      return false;
    }
    // Stores either the encrypted password or null.
    lConfig.setLocalLinkPwEncrypted( pwd );
    String installDir = lscPane.getInstallDir();
    // Null or empty directories fall to the else branch and are refused; the inner check repeats
    // the same condition and is always true here.
    if ( installDir != null && installDir.length() > 0 )
    // only check for directory if there is a value
    {
      if ( installDir != null && installDir.length() > 0 )
      {
        try
        {
          // Any exception from setInstallDir, not only ResourceException, is caught and turned
          // into a message.
          lConfig.setInstallDir( installDir );
        }
        catch ( Exception e )
        {
          if ( displayErrors )
          {
            String message = "<html><table width=600><tr><td>An error occured while saving the Installation Directory: "
                + e.getMessage() + "</td></tr></table></html>";
            JOptionPane.showMessageDialog( this, message, "Error",
                JOptionPane.ERROR_MESSAGE );
            setPaneFocus( "Local Server Configuration" );
          }
          return false;
        }
      }
    }
    else
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You need to have a valid Installation Directory defined.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Local Server Configuration" );
      }
      return false;
    }
    // Unlike the local names, the remote server names have no cluster exception: null is always
    // refused.
    String rNames = rscPane.getRemoteServerNames();
    if ( rNames == null )
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You need to have at least one remote server name defined.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Remote Server Configuration" );
      }
      return false;
    }
    // Stored before the port check, like the local names.
    rConfig.setServerName( rNames );
    String rPorts = rscPane.getRemotePortNumbers();
    if ( rPorts == null )
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You need to have at least one remote port number defined.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Remote Server Configuration" );
      }
      return false;
    }
    try
    {
      // setPortNumber throws ResourceException for port text it rejects, and that message reaches
      // the dialog.
      rConfig.setPortNumber( rPorts );
    }
    catch ( ResourceException re )
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>An error occured while saving the port number: "
            + re.getMessage() + "</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Remote Server Configuration" );
      }
      return false;
    }
    // A remote AE title is required in both deployment modes; it is checked by setAeTitle instead
    // of by constructing a title object.
    String raeTitle = rscPane.getRemoteAeTitle();
    if ( raeTitle != null && raeTitle.length() > 0 )
    {
      try
      {
        rConfig.setAeTitle( raeTitle );
      }
      catch ( ResourceException re )
      {
        if ( displayErrors )
        {
          String message = "<html><table width=600><tr><td>An error occured while saving the AE title: "
              + re.getMessage() + "</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "Remote Server Configuration" );
        }
        return false;
      }
    }
    else
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You need to have a valid AE Title defined.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Remote Server Configuration" );
      }
      return false;
    }
    // The principal name is optional: an empty string is stored as null so blank fields and
    // missing values look the same.
    String pName = rscPane.getRemotePrincipleName();
    if ( pName != null && pName.length() > 0 )
      rConfig.setUserName( pName );
    else
      rConfig.setUserName( null );
    // The remote link password follows the local rule: null is kept, and an empty string means the
    // box is ticked with no password.
    pwd = rscPane.getEncryptedLinkLayerPassword();
    if ( pwd != null && pwd.length() <= 0 )
    {
      // If link layer security is enabled, then a password must be supplied
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You cannot have a blank password if you are enabling link layer security.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Remote Server Configuration" );
      }
      return false;
    }
    // Stores the encrypted password or null, the form loadRaXmlValues uses to decide the check box
    // state.
    rConfig.setServerLinkPwEncrypted( pwd );
    String mType = rscPane.getMachineType();
    try
    {
      // The machine type chosen in the pane is stored through setEncodingType, the counterpart of
      // setMachineType on load.
      rConfig.setEncodingType( mType );
    }
    catch ( ResourceException re )
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>An error occured while saving the machine type: "
            + re.getMessage() + "</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Remote Server Configuration" );
      }
      return false;
    }
    // Null or empty means no encoding was picked from the list, which is refused before
    // setMcpCharacterEncoding is called.
    String encType = rscPane.getMcpCharacterEncoding();
    if ( encType != null && encType.length() > 0 )
    {
      try
      {
        rConfig.setMcpCharacterEncoding( encType );
      }
      catch ( ResourceException re )
      {
        if ( displayErrors )
        {
          String message = "<html><table width=600><tr><td>An error occured while saving the MCP character encoding value: "
              + re.getMessage() + "</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "Remote Server Configuration" );
        }
        return false;
      }
    }
    else
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You need to select a valid MCP character encoding type.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Remote Server Configuration" );
      }
      return false;
    }

    // MCP compression check box
    boolean rVal = rscPane.getCompressionEnabledCheckBox();
    // The check box maps to the strings "ON" and "OFF", the form that loadRaXmlValues tests for
    // with equals.
    try
    {
      if ( rVal == true )
        rConfig.setCompression( "ON" );
      else
        rConfig.setCompression( "OFF" );
    }
    catch ( ResourceException re )
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>An error occured while saving the Enable Compression value: "
            + re.getMessage() + "</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Remote Server Configuration" );
      }
      return false;
    }

    // The timeout must be non-empty; setExecutionTimeout checks the text, and loadRaXmlValues
    // later reads it back as an int.
    String timeout = rscPane.getExecutionTimeout();
    if ( timeout != null && timeout.length() > 0 )
    {
      try
      {
        rConfig.setExecutionTimeout( timeout );
      }
      catch ( ResourceException re )
      {
        if ( displayErrors )
        {
          String message = "<html><table width=600><tr><td>An error occured while saving the Execution Timeout value: "
              + re.getMessage() + "</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "Remote Server Configuration" );
        }
        return false;
      }
    }
    else
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You need to have a valid execution timeout value.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Remote Server Configuration" );
      }
      return false;
    }

    // Trace level and trace buffer have no empty check here; whatever the debug pane returns goes
    // straight to the setters, which may throw.
    String traceLevel = debugPane.getTraceLevel();
    try
    {
      rConfig.setTraceLevel( traceLevel );
    }
    catch ( ResourceException re )
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>An error occured while saving the trace level value: "
            + re.getMessage() + "</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Debug" );
      }
      return false;
    }

    String traceBuffer = debugPane.getTraceBuffer();
    try
    {
      lConfig.setBufferTrace( traceBuffer );
    }
    catch ( ResourceException re )
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>An error occured while saving the trace buffer value: "
            + re.getMessage() + "</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Debug" );
      }
      return false;
    }

    // The default dump directory is stored without any check, so empty or null values are
    // accepted.
    String defaultDumpDir = debugPane.getDefaultDumpDirectoryName();
    lConfig.setDefaultDumpDir( defaultDumpDir );

    // The message log path is likewise stored unchecked, unlike the cycle size and count below.
    String mlPath = messageLogPane.getMessageLogFilePath();
    lConfig.setLogFilePath( mlPath );
    // Required field: null or empty is refused, otherwise setLogFileCycleSize decides whether the
    // text is valid.
    String mlCycleSize = messageLogPane.getMessageLogCycleSize();
    if ( mlCycleSize != null && mlCycleSize.length() > 0 )
    {
      try
      {
        lConfig.setLogFileCycleSize( mlCycleSize );
      }
      catch ( ResourceException re )
      {
        if ( displayErrors )
        {
          String message = "<html><table width=600><tr><td>An error occured while saving the message log cycle size value: "
              + re.getMessage() + "</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "Log/Trace Message Logging" );
        }
        return false;
      }
    }
    else
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You need to enter a valid message log cycle size value.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Log/Trace Message Logging" );
      }
      return false;
    }

    // The number of log file cycles follows the same rule as the cycle size.
    String mlNumCycles = messageLogPane.getMessageLogNumCycles();
    if ( mlNumCycles != null && mlNumCycles.length() > 0 )
    {
      try
      {
        lConfig.setLogFileCycles( mlNumCycles );
      }
      catch ( ResourceException re )
      {
        if ( displayErrors )
        {
          String message = "<html><table width=600><tr><td>An error occured while saving the number for message file cycles value: "
              + re.getMessage() + "</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "Log/Trace Message Logging" );
        }
        return false;
      }
    }
    else
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You need to enter a valid number for message file cycles value.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Log/Trace Message Logging" );
      }
      return false;
    }

    // The append flag goes to the setter with no empty check; only a ResourceException stops the
    // save.
    String cycleAppend = messageLogPane.getCycleAppend();
    try
    {
      lConfig.setLogFileCycleAppend( cycleAppend );
    }
    catch ( ResourceException re )
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>An error occured while saving the Append To Existing Cycle value: "
            + re.getMessage() + "</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Log/Trace Message Logging" );
      }
      return false;
    }

    // The transaction log path is stored without any check.
    String fPath = transLogPane.getTransLogFilePath();
    lConfig.setTransLogFilePath( fPath );

    // Block size, file size and heuristic keep time are each required and then checked by their
    // own setter, in that order.
    String tlBlockSize = transLogPane.getTransLogBlockSize();
    if ( tlBlockSize != null && tlBlockSize.length() > 0 )
    {
      try
      {
        lConfig.setTransLogBlockSize( tlBlockSize );
      }
      catch ( ResourceException re )
      {
        if ( displayErrors )
        {
          String message = "<html><table width=600><tr><td>An error occured while saving the transaction log block size value: "
              + re.getMessage() + "</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "Transaction Logging" );
        }
        return false;
      }
    }
    else
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You need to enter a valid transaction log block size value.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Transaction Logging" );
      }
      return false;
    }

    String tlFileSize = transLogPane.getTransLogFileSize();
    if ( tlFileSize != null && tlFileSize.length() > 0 )
    {
      try
      {
        lConfig.setTransLogFileSize( tlFileSize );
      }
      catch ( ResourceException re )
      {
        if ( displayErrors )
        {
          String message = "<html><table width=600><tr><td>An error occured while saving the transaction log file size value: "
              + re.getMessage() + "</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "Transaction Logging" );
        }
        return false;
      }
    }
    else
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You need to enter a valid transaction log file size value.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Transaction Logging" );
      }
      return false;
    }

    // Last field of the transaction logging pane; an error here focuses that pane.
    String heurKeepTime = transLogPane.getHeurKeepTime();
    if ( heurKeepTime != null && heurKeepTime.length() > 0 )
    {
      try
      {
        lConfig.setHeurKeepTime( heurKeepTime );
      }
      catch ( ResourceException re )
      {
        if ( displayErrors )
        {
          String message = "<html><table width=600><tr><td>An error occured while saving the heuristic keep time value: "
              + re.getMessage() + "</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "Transaction Logging" );
        }
        return false;
      }
    }
    else
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You need to enter a valid heuristic keep time value.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Transaction Logging" );
      }
      return false;
    }

    // Network Tuning tab
    String keepAliveCheck = networkTuningPane.getKeepAliveCheck();
    // Each required network value is refused when null or empty and otherwise checked by its
    // setter, in field order; the first failure focuses the Network Tuning pane.
    if ( keepAliveCheck != null && keepAliveCheck.length() > 0 )
    {
      try
      {
        lConfig.setKeepAliveCheck( keepAliveCheck );
      }
      catch ( ResourceException re )
      {
        if ( displayErrors )
        {
          String message = "<html><table width=600><tr><td>An error occured while saving the keep alive check value: "
              + re.getMessage() + "</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "Network Tuning" );
        }
        return false;
      }
    }
    else
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You need to enter a valid keep alive check value.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Network Tuning" );
      }
      return false;
    }
    String keepAliveTimeout = networkTuningPane.getKeepAliveTimeout();
    if ( keepAliveTimeout != null && keepAliveTimeout.length() > 0 )
    {
      try
      {
        lConfig.setKeepAliveTimeout( keepAliveTimeout );
      }
      catch ( ResourceException re )
      {
        if ( displayErrors )
        {
          String message = "<html><table width=600><tr><td>An error occured while saving the keep alive timeout value: "
              + re.getMessage() + "</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "Network Tuning" );
        }
        return false;
      }
    }
    else
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You need to enter a valid keep alive timeout value.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Network Tuning" );
      }
      return false;
    }
    // The linger value follows the same required and validated pattern.
    String tcpSocketsLinger = networkTuningPane.getTcpSocketsLinger();
    if ( tcpSocketsLinger != null && tcpSocketsLinger.length() > 0 )
    {
      try
      {
        lConfig.setTcpSocketsLinger( tcpSocketsLinger );
      }
      catch ( ResourceException re )
      {
        if ( displayErrors )
        {
          String message = "<html><table width=600><tr><td>An error occured while saving the tcp sockets linger value: "
              + re.getMessage() + "</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "Network Tuning" );
        }
        return false;
      }
    }
    else
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You need to enter a valid tcp sockets linger value.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Network Tuning" );
      }
      return false;
    }
    String tcpSocketsSendBufSize = networkTuningPane.getTcpSocketsSendBufSize();
    if ( tcpSocketsSendBufSize != null && tcpSocketsSendBufSize.length() > 0 )
    {
      try
      {
        lConfig.setTcpSocketsSendBufSize( tcpSocketsSendBufSize );
      }
      catch ( ResourceException re )
      {
        if ( displayErrors )
        {
          String message = "<html><table width=600><tr><td>An error occured while saving the tcp sockets send buffer size value: "
              + re.getMessage() + "</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "Network Tuning" );
        }
        return false;
      }
    }
    else
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You need to enter a valid tcp sockets send buffer size value.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Network Tuning" );
      }
      return false;
    }
    String tcpSocketsReceiveBufSize = networkTuningPane.getTcpSocketsReceiveBufSize();
    // Receive buffer size follows the same pattern as the send buffer size.
    if ( tcpSocketsReceiveBufSize != null
        && tcpSocketsReceiveBufSize.length() > 0 )
    {
      try
      {
        lConfig.setTcpSocketsReceiveBufSize( tcpSocketsReceiveBufSize );
      }
      catch ( ResourceException re )
      {
        if ( displayErrors )
        {
          String message = "<html><table width=600><tr><td>An error occured while saving the tcp sockets receive buffer size value: "
              + re.getMessage() + "</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "Network Tuning" );
        }
        return false;
      }
    }
    else
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You need to enter a valid tcp sockets receive buffer size value.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Network Tuning" );
      }
      return false;
    }
    String tcpListenQueueDepth = networkTuningPane.getTcpListenQueueDepth();
    if ( tcpListenQueueDepth != null && tcpListenQueueDepth.length() > 0 )
    {
      try
      {
        lConfig.setTcpSocketsListenQueueDepth( tcpListenQueueDepth );
      }
      catch ( ResourceException re )
      {
        if ( displayErrors )
        {
          String message = "<html><table width=600><tr><td>An error occured while saving the tcp sockets listen queue depth value: "
              + re.getMessage() + "</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "Network Tuning" );
        }
        return false;
      }
    }
    else
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You need to enter a valid tcp sockets listen queue depth value.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Network Tuning" );
      }
      return false;
    }
    // No-delay and the two 2200 Direct values have no empty check; only their setters can reject
    // them.
    String tcpSocketsNoDelay = networkTuningPane.getTcpSocketsNoDelay();
    try
    {
      lConfig.setTcpSocketsNoDelay( tcpSocketsNoDelay );
    }
    catch ( ResourceException re )
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>An error occured while saving the tcp sockets no delay value: "
            + re.getMessage() + "</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Network Tuning" );
      }
      return false;
    }
    String os2200Direct = networkTuningPane.get2200Direct();
    try
    {
      lConfig.set2200Direct( os2200Direct );
    }
    catch ( ResourceException re )
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>An error occured while saving the OS 2200 Direct value: "
            + re.getMessage() + "</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Network Tuning" );
      }
      return false;
    }
    // The inbound thread count goes to the setter as text; a ResourceException from it focuses the
    // Network Tuning pane.
    String os2200DirectInboundThreads = networkTuningPane.get2200DirectInboundThreads();
    try
    {
      lConfig.set2200DirectInboundThreads( os2200DirectInboundThreads );
    }
    catch ( ResourceException re )
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>An error occured while saving the OS 2200 Direct input threads count: "
            + re.getMessage() + "</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Network Tuning" );
      }
      return false;
    }

    // Advanced Tuning tab
    String tctTableInitialSize = advancedTuningPane.getTctTableInitialSize();
    // All six advanced tuning values are required, and each is checked only by its own setter; no
    // ordering between initial, increment and maximum is checked here.
    if ( tctTableInitialSize != null && tctTableInitialSize.length() > 0 )
    {
      try
      {
        lConfig.setTctTableInitialSize( tctTableInitialSize );
      }
      catch ( ResourceException re )
      {
        if ( displayErrors )
        {
          String message = "<html><table width=600><tr><td>An error occured while saving the tct table initial size value: "
              + re.getMessage() + "</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "Advanced Tuning" );
        }
        return false;
      }
    }
    else
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You need to enter a valid tct table initial size value.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Advanced Tuning" );
      }
      return false;
    }
    String tctTableAllocIncrement = advancedTuningPane.getTctTableAllocIncrement();
    if ( tctTableAllocIncrement != null && tctTableAllocIncrement.length() > 0 )
    {
      try
      {
        lConfig.setTctTableAllocIncrement( tctTableAllocIncrement );
      }
      catch ( ResourceException re )
      {
        if ( displayErrors )
        {
          String message = "<html><table width=600><tr><td>An error occured while saving the tct table alloc increment value: "
              + re.getMessage() + "</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "Advanced Tuning" );
        }
        return false;
      }
    }
    else
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You need to enter a valid tct table alloc increment value.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Advanced Tuning" );
      }
      return false;
    }
    // Maximum size is validated only by setTctTableMaximumSize, with no comparison against the
    // initial size in this method.
    String tctTableMaximumSize = advancedTuningPane.getTctTableMaximumSize();
    if ( tctTableMaximumSize != null && tctTableMaximumSize.length() > 0 )
    {
      try
      {
        lConfig.setTctTableMaximumSize( tctTableMaximumSize );
      }
      catch ( ResourceException re )
      {
        if ( displayErrors )
        {
          String message = "<html><table width=600><tr><td>An error occured while saving the tct table maximum size value: "
              + re.getMessage() + "</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "Advanced Tuning" );
        }
        return false;
      }
    }
    else
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You need to enter a valid tct table maximum size value.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Advanced Tuning" );
      }
      return false;
    }
    // The xbranch table values repeat the tct pattern: required, then setter-validated.
    String xbranchTableInitialSize = advancedTuningPane.getXbranchTableInitialSize();
    if ( xbranchTableInitialSize != null && xbranchTableInitialSize.length() > 0 )
    {
      try
      {
        lConfig.setXbranchTableInitialSize( xbranchTableInitialSize );
      }
      catch ( ResourceException re )
      {
        if ( displayErrors )
        {
          String message = "<html><table width=600><tr><td>An error occured while saving the xbranch table initial size value: "
              + re.getMessage() + "</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "Advanced Tuning" );
        }
        return false;
      }
    }
    else
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You need to enter a valid xbranch table initial size value.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Advanced Tuning" );
      }
      return false;
    }
    String xbranchTableAllocIncrement = advancedTuningPane.getXbranchTableAllocIncrement();
    if ( xbranchTableAllocIncrement != null
        && xbranchTableAllocIncrement.length() > 0 )
    {
      try
      {
        lConfig.setXbranchTableAllocIncrement( xbranchTableAllocIncrement );
      }
      catch ( ResourceException re )
      {
        if ( displayErrors )
        {
          String message = "<html><table width=600><tr><td>An error occured while saving the xbranch table alloc increment value: "
              + re.getMessage() + "</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "Advanced Tuning" );
        }
        return false;
      }
    }
    else
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You need to enter a valid xbranch table alloc increment value.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Advanced Tuning" );
      }
      return false;
    }
    String xbranchTableMaximumSize = advancedTuningPane.getXbranchTableMaximumSize();
    if ( xbranchTableMaximumSize != null && xbranchTableMaximumSize.length() > 0 )
    {
      try
      {
        lConfig.setXbranchTableMaximumSize( xbranchTableMaximumSize );
      }
      catch ( ResourceException re )
      {
        if ( displayErrors )
        {
          String message = "<html><table width=600><tr><td>An error occured while saving the xbranch table maximum size value: "
              + re.getMessage() + "</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "Advanced Tuning" );
        }
        return false;
      }
    }
    else
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>You need to enter a valid xbranch table maximum size value.</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "Advanced Tuning" );
      }
      return false;
    }

    // SSL/TLS Configuration tab
    String sslEnabled = sslPane.getSslEnabled();
    // The enabled value is staged first, because the branch below reads it back from lConfig to
    // decide whether the file names and passwords are required.
    try
    {
      lConfig.setUseSecureSocketConnection( sslEnabled );
    }
    catch ( ResourceException re )
    {
      if ( displayErrors )
      {
        String message = "<html><table width=600><tr><td>An error occured while saving the SSL enabled value: "
            + re.getMessage() + "</td></tr></table></html>";
        JOptionPane.showMessageDialog( this, message, "Error",
            JOptionPane.ERROR_MESSAGE );
        setPaneFocus( "SSL/TLS Configuration" );
      }
      return false;
    }

    // All five SSL values start as null and stay null when SSL is off, so saving with SSL disabled
    // clears any stored keystore and truststore settings.
    String keystoreFilePath = null;
    String keystoreFilePwEncrypted = null;
    String keyPwEncrypted = null;
    String truststoreFilePath = null;
    String truststoreFilePwEncrypted = null;
    // Reads the flag just set from the pane, so the decision follows the user's current choice,
    // not the value loaded from the file.
    if ( lConfig.getUseSecureSocketConnection_boolean() == true )
    {
      // If SSL/TLS is enabled, then a keystore file must be supplied
      keystoreFilePath = sslPane.getKeystoreFilename();
      // Keystore file name is required: null or empty fails.
      if ( keystoreFilePath == null || keystoreFilePath.length() <= 0 )
      {
        if ( displayErrors )
        {
          String message = "<html><table width=600><tr><td>If SSL/TLS is enabled, you must supply a keystore file name.</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "SSL/TLS Configuration" );
        }
        return false;
      }

      // If SSL/TLS is enabled, then a keystore file password must be supplied
      keystoreFilePwEncrypted = sslPane.getKeystoreFilePwEncrypted();
      // Keystore file password is required: null or empty fails.
      if ( keystoreFilePwEncrypted == null
          || keystoreFilePwEncrypted.length() <= 0 )
      {
        if ( displayErrors )
        {
          String message = "<html><table width=600><tr><td>If SSL/TLS is enabled, you must supply a keystore file password.</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "SSL/TLS Configuration" );
        }
        return false;
      }

      // A separate key password, if given, must not be blank
      keyPwEncrypted = sslPane.getKeyPwEncrypted();
      // A null key password is allowed; only an empty one is refused, per the message, when the
      // different key password box is checked.
      if ( keyPwEncrypted != null && keyPwEncrypted.length() <= 0 )
      {
        if ( displayErrors )
        {
          String message = "<html><table width=600><tr><td>If SSL/TLS is enabled and you checked the box "
              + "indicating that the key password is different from the keystore file "
              + "password, then you must supply a key password.</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "SSL/TLS Configuration" );
        }
        return false;
      }

      // If SSL/TLS is enabled, then a truststore file must be supplied
      truststoreFilePath = sslPane.getTruststoreFilename();
      // Truststore file name is required under SSL.
      if ( truststoreFilePath == null || truststoreFilePath.length() <= 0 )
      {
        if ( displayErrors )
        {
          String message = "<html><table width=600><tr><td>If SSL/TLS is enabled, you must supply a truststore file name.</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "SSL/TLS Configuration" );
        }
        return false;
      }

      // If SSL/TLS is enabled, then a truststore file password must be
      // supplied
      truststoreFilePwEncrypted = sslPane.getTruststoreFilePwEncrypted();
      // Truststore file password is required under SSL, completing the five values checked.
      if ( truststoreFilePwEncrypted == null
          || truststoreFilePwEncrypted.length() <= 0 )
      {
        if ( displayErrors )
        {
          String message = "<html><table width=600><tr><td>If SSL/TLS is enabled, you must supply a truststore file password.</td></tr></table></html>";
          JOptionPane.showMessageDialog( this, message, "Error",
              JOptionPane.ERROR_MESSAGE );
          setPaneFocus( "SSL/TLS Configuration" );
        }
        return false;
      }
    }
    // Reached only when every check passed, so the five SSL values are staged together, either all
    // as entered or, with SSL off, as null.
    lConfig.setKeystoreFilePath( keystoreFilePath );
    lConfig.setKeystoreFilePwEncrypted( keystoreFilePwEncrypted );
    lConfig.setKeyPwEncrypted( keyPwEncrypted );
    lConfig.setTruststoreFilePath( truststoreFilePath );
    lConfig.setTruststoreFilePwEncrypted( truststoreFilePwEncrypted );

    // True means both configuration objects now hold every pane's values, ready for writeRaXmlFile
    // or configChanged.
    return true;
  }

  /**
   * Shows exactly one pane, because each branch hides all of them first. A name that matches no
   * branch leaves the current pane visible. The names must equal the tree node labels from
   * buildTreeList exactly, since equals is case-sensitive; the root's label is padded with blanks,
   * which are trimmed.
   */
  private void setPaneFocus( String paneName )
  {
    if ( paneName.trim().equals( "Descriptor Properties" ) )
    {
      setAllPanesInvisible();
      defaultPane.setVisible( true );
    }
    else if ( paneName.equals( "Local Server Configuration" ) )
    {
      setAllPanesInvisible();
      lscPane.setVisible( true );
    }
    else if ( paneName.equals( "Remote Server Configuration" ) )
    {
      setAllPanesInvisible();
      rscPane.setVisible( true );
    }
    else if ( paneName.equals( "Debug" ) )
    {
      setAllPanesInvisible();
      debugPane.setVisible( true );
    }
    else if ( paneName.equals( "Log/Trace Message Logging" ) )
    {
      setAllPanesInvisible();
      messageLogPane.setVisible( true );
    }
    else if ( paneName.equals( "Transaction Logging" ) )
    {
      setAllPanesInvisible();
      transLogPane.setVisible( true );
    }
    else if ( paneName.equals( "Network Tuning" ) )
    {
      setAllPanesInvisible();
      networkTuningPane.setVisible( true );
    }
    else if ( paneName.equals( "Advanced Tuning" ) )
    {
      setAllPanesInvisible();
      advancedTuningPane.setVisible( true );
    }
    else if ( paneName.equals( "SSL/TLS Configuration" ) )
    {
      setAllPanesInvisible();
      sslPane.setVisible( true );
    }
  }

  /**
   * Returns true when the caller may go on to drop the current package, and false when the user
   * cancelled or a requested save failed. An enabled Save button marks an open package; with none
   * open it skips the prompt and just resets.
   */
  public boolean closeProject()
  {
    if ( saveButton.isEnabled() )
    {
      boolean saveNeeded = true;
      // If staging fails, saveNeeded stays true, so invalid input always leads to the prompt
      // rather than being dropped silently. Otherwise configChanged decides.
      if ( saveConfigToStaged( false ) )
        saveNeeded = xmlMgr.configChanged();
      if ( saveNeeded )
      {
        String message = "<html>You have made changes which have not been saved yet."
            + "<br><br>Do you want to save your changes before continuing?</html>";
        // showConfirmDialog gives Yes, No and Cancel; No discards the changes and goes on to
        // reset.
        switch ( JOptionPane.showConfirmDialog( this, message ) )
        {
          case JOptionPane.YES_OPTION:
            // A failed save keeps the package open, so the user does not lose edits that could not
            // be written.
            if ( !storeRaXmlValues( true ) )
              return false;
            break;
          case JOptionPane.NO_OPTION:
            break;
          // Cancel and closing the dialog both land here and stop the close.
          default:
            return false;
        }
      }
    }

    // initialize the instances
    xmlMgr.resetValues();

    // Builds new pane objects, so the old panes and the values typed into them are dropped and the
    // default pane shows again.
    initAllPanes();
    // Hides the categories again, matching the startup state before a package loads.
    descriptorTree.collapsePath( currentPath );

    // Buttons and menu items are disabled together, and the Save button's new state is what the
    // next closeProject call checks.
    setPackageButtons( false );
    setPackageMenuItems( false );
    setStatusMessage( "No package is loaded." );
    return true;
  }

  /**
   * This method stores the user-supplied application server.
   * 
   * @param as
   *          <code>String</code> name of the application server
   */
  public void setAppServer( String as )
  {
    // The value is used as a key for getAppServerDisplayName and for the four way check in
    // deployRaAction and undeployRaAction.
    appServer = as;
  }

  /**
   * Looks up the label of the server type chosen for the open package; with no type set it gives
   * "Other".
   */
  public String getAppServerDisplayName()
  {
    return getAppServerDisplayName( appServer );
  }

  /**
   * Matches the key ignoring case and returns the label at the same index. For example, "jboss"
   * matches "JBoss" at index 2, and "SUN" gives "GlassFish".
   */
  private static String getAppServerDisplayName( String appServer )
  {
    for ( int i = 0; i < appServerDisplayNameList.length; i++ )
    {
      // equalsIgnoreCase returns false for null, so a null type simply misses every entry.
      if ( ( ( String )appServerList[i] ).equalsIgnoreCase( appServer ) )
        return ( String )appServerDisplayNameList[i];
    }
    // No match, including null, falls back to the last label, "Other".
    return ( String )appServerDisplayNameList[appServerDisplayNameList.length - 1];
  }

  /**
   * This method shows the user the admin help file in the default browser.
   */
  public static void showHelp()
  {
    // The path is built with the platform separator, so it holds on both Windows and Unix-like
    // systems.
    String sep = System.getProperty( "file.separator" );
    String currentDir = System.getProperty( "user.dir" );
    // The help page is looked up under the working directory. For example, with user.dir /opt/dtp
    // on a Unix-like system the path is /opt/dtp/documentation/admin/index.htm.
    String helpUrl = currentDir + sep + "documentation" + sep + "admin" + sep
        + "index.htm";
    try
    {
      // ScriptUtil.openUrl gets a file path, not a URL with a scheme; its exceptions decide which
      // dialog appears.
      ScriptUtil.openUrl( helpUrl );
    }
    catch ( NotSupportedException ex )
    {
      // NotSupportedException is a subclass of ResourceException, so it must be caught first; this
      // branch sends the user to the installed help link instead of showing an error.
      String message = "To view help, execute the installed link for "
          + "DTP Connector Admin Help.";
      JOptionPane.showMessageDialog( null, message, "Note",
          JOptionPane.INFORMATION_MESSAGE );
    }
    catch ( ResourceException ex )
    {
      // Any other ResourceException is shown with its message; the dialog has no parent because
      // the method is static.
      String message = "Unable to open help: " + ex.getMessage();
      JOptionPane.showMessageDialog( null, message, "Error",
          JOptionPane.ERROR_MESSAGE );
    }
  }

  /**
   * No package loaded means no file path, so nothing happens.
   */
  private void exportAction()
  {
    if ( xmlMgr.getRaXmlFilePath() == null )
      return;

    // Saves quietly first so the exported files reflect the current pane values; on failure
    // storeRaXmlValues has already shown the error and the dialog is not opened.
    if ( ! storeRaXmlValues( false ) )
      return;

    exportDialog.setVisible( true );
  }

  /**
   * Deploys the open package: saves quietly, then opens a deploy dialog for supported server types
   * or explains that manual deployment is needed.
   */
  private void deployRaAction()
  {
    if ( xmlMgr.getRaXmlFilePath() == null )
      return;

    // Deployment always uses the saved file, so a failed save stops the deploy.
    if ( ! storeRaXmlValues( false ) )
      return;

    // is there support for this app server?
    if ( appServer.equalsIgnoreCase( "weblogic" )
        || appServer.equalsIgnoreCase( "websphere" )
        || appServer.equalsIgnoreCase( "jboss" )
        || appServer.equalsIgnoreCase( "sun" ) )
    {
      // Built again on every call with the "DEPLOY" mode, the server key and label, and the first
      // local server name from the pane.
      deployDialog = new DeployDialog( thisInstance, "DEPLOY", appServer,
          getAppServerDisplayName(), lscPane.getFirstLocalServerName() );
      // The module to deploy is the package file the open dialog last loaded.
      deployDialog.setDeployableModulePath( openDialog.getPackagePath() );
      // The local admin name doubles as the deployed module's name.
      deployDialog.setDeployableModuleName( lscPane.getLocalAdminName() );
      // "RA" selects the resource adapter form of the dialog, as opposed to "ADMIN" for the web
      // console.
      deployDialog.construct( "RA" );
      deployDialog.setVisible( true );
    }
    else
    {
      // Reached for "Other" or any type outside the four names checked above.
      String message = "<html><table width=600><tr><td>You need to manually deploy for this "
          + "Application Server Type.  Consult the Application Server documentation.</td></tr></table></html>";
      JOptionPane.showMessageDialog( this, message, "Deploy Not Supported",
          JOptionPane.INFORMATION_MESSAGE );
      return;
    }
  }

  /**
   * Unlike deployRaAction, undeploy does not save first, since it only removes what is already
   * deployed.
   */
  private void undeployRaAction()
  {
    if ( xmlMgr.getRaXmlFilePath() == null )
      return;

    // is there support for this app server?
    if ( appServer.equalsIgnoreCase( "weblogic" )
        || appServer.equalsIgnoreCase( "websphere" )
        || appServer.equalsIgnoreCase( "jboss" )
        || appServer.equalsIgnoreCase( "sun" ) )
    {
      // Same dialog setup as deploy, with the "UNDEPLOY" mode.
      deployDialog = new DeployDialog( thisInstance, "UNDEPLOY", appServer,
          getAppServerDisplayName(), lscPane.getFirstLocalServerName() );
      deployDialog.setDeployableModulePath( openDialog.getPackagePath() );
      deployDialog.setDeployableModuleName( lscPane.getLocalAdminName() );
      deployDialog.construct( "RA" );
      deployDialog.setVisible( true );
    }
    else
    {
      String message = "<html><table width=600><tr><td>You need to manually undeploy for this "
          + "Application Server Type.  Consult the Application Server documentation.</td></tr></table></html>";
      JOptionPane.showMessageDialog( this, message, "Undeploy Not Supported",
          JOptionPane.INFORMATION_MESSAGE );
      return;
    }
  }

  /**
   * Asks which server type to use each time, because the admin console is not tied to the open
   * package; the current package's label is preselected, or "Other" when none is set.
   */
  protected void deployAdminScript()
  {
    int n = JOptionPane.showOptionDialog( thisInstance,
        "Select the type of application server you have: ",
        "Application Server Selection", JOptionPane.YES_NO_CANCEL_OPTION,
        JOptionPane.QUESTION_MESSAGE, null, appServerDisplayNameList,
        getAppServerDisplayName() );

    // showOptionDialog returns -1 when the dialog is closed, and otherwise the index of the chosen
    // label in appServerDisplayNameList.
    if ( n == -1 ) // user cancelled
      return;
    else if ( n == appServerList.length - 1 ) // they deploy manually
    {
      String message = "<html><table width=600><tr><td>You need to manually deploy for this "
          + "Application Server Type.  Consult the Application Server documentation.</td></tr></table></html>";
      JOptionPane.showMessageDialog( this, message, "Deploy Not Supported",
          JOptionPane.INFORMATION_MESSAGE );
      return;
    }

    // The chosen index selects both the key and the label. For example, choosing "GlassFish" at
    // index 3 passes the key "Sun".
    deployDialog = new DeployDialog( thisInstance, "DEPLOY",
        ( String )appServerList[n], ( String )appServerDisplayNameList[n],
        lscPane.getFirstLocalServerName() );
    deployDialog.construct( "ADMIN" );
    deployDialog.setVisible( true );
  }

  /**
   * Mirrors deployAdminScript, ending with an undeploy dialog for the admin console.
   */
  protected void undeployAdminScript()
  {
    int n = JOptionPane.showOptionDialog( thisInstance,
        "Select the type of application server you have: ",
        "Application Server Selection", JOptionPane.YES_NO_CANCEL_OPTION,
        JOptionPane.QUESTION_MESSAGE, null, appServerDisplayNameList,
        getAppServerDisplayName() );

    // -1 is the closed dialog; the last index, "Other", again means the step must be done by hand.
    if ( n == -1 ) // user cancelled
      return;
    else if ( n == appServerList.length - 1 ) // they undeploy manually
    {
      String message = "<html><table width=600><tr><td>You need to manually undeploy for this "
          + "Application Server Type.  Consult the Application Server documentation.</td></tr></table></html>";
      JOptionPane.showMessageDialog( this, message, "Undeploy Not Supported",
          JOptionPane.INFORMATION_MESSAGE );
      return;
    }

    deployDialog = new DeployDialog( thisInstance, "UNDEPLOY",
        ( String )appServerList[n], ( String )appServerDisplayNameList[n],
        lscPane.getFirstLocalServerName() );
    deployDialog.construct( "ADMIN" );
    deployDialog.setVisible( true );
  }

  /**
   * Toggles the five package buttons together; the admin console buttons are left alone so they
   * work without a package.
   */
  protected void setPackageButtons( boolean state )
  {
    saveButton.setEnabled( state );
    closeButton.setEnabled( state );
    exportButton.setEnabled( state );
    deployButton.setEnabled( state );
    undeployButton.setEnabled( state );
  }

  /**
   * Menu counterpart of setPackageButtons, covering the same five actions.
   */
  protected void setPackageMenuItems( boolean state )
  {
    saveFileItem.setEnabled( state );
    closeFileItem.setEnabled( state );
    exportFileItem.setEnabled( state );
    deployFileItem.setEnabled( state );
    undeployFileItem.setEnabled( state );
  }

  /**
   * This method calls the system to exit. It will clean up the program
   * before exiting - saving properties, etc.
   */
  private static void exit()
  {
    // Runs the same save prompt as closing a package; if the user cancels or the save fails, the
    // program keeps running.
    if ( thisInstance.closeProject() )
    {
      // The recent package list and the resource properties are written only after a successful
      // close, just before the JVM stops.
      RecentlyUsedPackage.storeListToProperties();
      Resource.saveProperties();
      // Status 0 ends the whole JVM, including any open dialogs.
      System.exit( 0 );
    }
  }

  /**
   * @param debugStream the debugStream to set
   */
  public void setDebugStream(PrintStream debugStream) {
    this.debugStream = debugStream;
  }

  /**
   * @return the debugStream
   */
  public PrintStream getDebugStream() {
    return debugStream;
  }

  /**
   * @param printStream the printStream to set
   */
  public void setPrintStream(PrintStream printStream) {
    this.printStream = printStream;
  }

  /**
   * @return the printStream
   */
  public PrintStream getPrintStream() {
    return printStream;
  }

  /**
   * Called at startup and from closeProject. Each call makes new panes, so the pane fields always
   * point at the components currently in propertyPanel.
   */
  private void initAllPanes()
  {
    defaultPane = new DefaultPane();
    lscPane = new LocalServerConfigPane();
    rscPane = new RemoteServerConfigPane();
    debugPane = new DebugPane();
    messageLogPane = new MessageLoggingPane();
    transLogPane = new TransactionLoggingPane();
    networkTuningPane = new NetworkTuningPane();
    advancedTuningPane = new AdvancedTuningPane();
    sslPane = new SslPane();
    // Every pane starts hidden except the default pane; FlowLayout lays out only visible
    // components, so just that one is shown.
    setAllPanesInvisible();
    defaultPane.setVisible( true );
    // Removes the previous panes first so repeated calls do not pile old and new panes into the
    // panel.
    propertyPanel.removeAll();
    propertyPanel.add( defaultPane );
    propertyPanel.add( lscPane );
    propertyPanel.add( rscPane );
    propertyPanel.add( debugPane );
    propertyPanel.add( messageLogPane );
    propertyPanel.add( transLogPane );
    propertyPanel.add( networkTuningPane );
    propertyPanel.add( advancedTuningPane );
    propertyPanel.add( sslPane );
  }

  /**
   * setPaneFocus calls this before showing one pane, which keeps at most one pane visible at a
   * time.
   */
  private void setAllPanesInvisible()
  {
    defaultPane.setVisible( false );
    lscPane.setVisible( false );
    rscPane.setVisible( false );
    debugPane.setVisible( false );
    messageLogPane.setVisible( false );
    transLogPane.setVisible( false );
    networkTuningPane.setVisible( false );
    advancedTuningPane.setVisible( false );
    sslPane.setVisible( false );
  }

}
