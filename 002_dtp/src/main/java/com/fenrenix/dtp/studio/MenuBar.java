/*
 * Builds the studio's menu bar (File, Edit, Tools, Help) from resource-defined labels, mnemonics
 * and accelerators, and sends each item's click to the importer, the exporter, the field-table
 * model or a dialog. Each item carries an integer ID that indexes itemSuffix, or menuSuffix for
 * the Export submenu. That ID drives three switches: which table's selection model to listen to,
 * the starting enabled state, and the action on click. Items that listen recompute their enabled
 * state from both models' current selection status on every event, so listener firing order does
 * not matter. The main frame must be stored before any item is built, because item constructors
 * read its tables.
 */
package com.fenrenix.dtp.studio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MenuBar extends JMenuBar {

    /**
     * Item IDs double as indexes into itemSuffix, so each value must match the position of its
     * suffix; for example CUT is 6 and itemSuffix[6] is "Cut".
     */
    static final int IMPORT_COBOL = 0; 
    static final int IMPORT_VIEW = 1; 
    static final int GENERATE = 2; 
    static final int EXPORT_COBOL = 3; 
    static final int EXPORT_VIEW = 4; 
    static final int EXIT = 5; 

    static final int CUT = 6; 
    static final int COPY = 7; 
    static final int PASTE = 8; 
    static final int INSERT = 9; 
    static final int DELETE = 10; 

    static final int OPTIONS = 11; 
    static final int MCP = 12; 
    static final int TRACE = 13; 

    static final int HELP = 14; 
    static final int ABOUT = 15; 

    /**
     * Indexes menuSuffix, not itemSuffix; it shares the value 0 with IMPORT_COBOL but is only used
     * by ActiveMenu, so the two never collide.
     */
    static final int EXPORT = 0; 

    /**
     * Each suffix is combined with "menuItem_" to find the item's description and with
     * "_Accelerator" to find its accelerator option.
     */
    static final String[] itemSuffix = {
	"ImportCOBOL",
	"ImportView",
	"GenerateJava",
	"ExportCOBOL",
	"ExportView",
	"Exit",
	"Cut",
	"Copy",
	"Paste",
	"Insert",
	"Delete",
	"Options",
	"MCP",
	"Trace",
	"StudioHelp",
	"AboutStudio"
    };

    /**
     * Valid indexes run from 0 to count-1; anything else throws ArrayIndexOutOfBoundsException
     * from the array access.
     */
    public static int getMenuItemCount() { return itemSuffix.length; }
    public static String getMenuItemKey(int index) { 
	return itemSuffix[index]; 
    }

    /**
     * Suffixes of menus that enable and disable themselves, looked up under "menu_" plus the
     * suffix.
     */
    static final String[] menuSuffix = { "Export" };

    public static int getActiveMenuCount() { return menuSuffix.length; }
    public static String getActiveMenuKey(int index) { 
	return menuSuffix[index]; 
    }

    // table selection status values
    public static final int NONE = 0;
    /**
     * Compared with the selectionStatus() results of the record and field table models; only NONE
     * and SINGLE are tested in this class.
     */
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;
    public static final int ALL = 3;

    /**
     * A submenu whose own enabled state follows the record table, so all of its items become
     * unreachable together while it is disabled.
     */
    class ActiveMenu extends JMenu implements ListSelectionListener {

        int itemID;

        public ActiveMenu(int id) {
            super();
            itemID = id;
            // tokens[0] is the menu label and tokens[1] the one-character mnemonic, as checked by
            // getMenuDescription.
            String[] tokens = getMenuDescription(menuSuffix[itemID]);
            setText(tokens[0]);
            char accelerator = tokens[1].charAt(0);
            setMnemonic(accelerator);

            // get the selection models for the two tables...
	    ListSelectionModel fieldSM = main.fieldTable.getSelectionModel();
	    ListSelectionModel recordSM = main.recordTable.getSelectionModel();

            // and, for each item, add a listener to that list selection
            // model if the item wants to know about selection changes.
            // There is no guarantee about order of addition, so all
            // this collection of listener calls will simply have to set
            // the enabled state of the menu item based on the current
            // state of the two tables.

            switch(itemID) {
              case EXPORT:
                // Export depends only on the record table, so no field-table listener is added.
                recordSM.addListSelectionListener(this);
                break;
              default:
            }

            // Finally, for each item, initialize its enabled state.

            switch(itemID) {
              case EXPORT:
                // Starts disabled until a record selection event lets valueChanged decide.
                setEnabled(false);
                break;
              default:
            }
        }

        public void valueChanged(ListSelectionEvent e) {

	    int rtStatus = main.rtModel.selectionStatus();
            int ftStatus = main.ftModel.selectionStatus(); 
            switch(itemID) {
              case EXPORT:
                // Enabled only when at least one record row is selected and the record model
                // reports that the selection can be exported.
                setEnabled(rtStatus != NONE && 
		    main.rtModel.exportOK());
		break;
            }
        }
    }

    /**
     * One class serves every item ID; the ID selects its text, listener registration, starting
     * state and action.
     */
    class MenuItem extends JMenuItem implements ActionListener, ListSelectionListener {

        int itemID;

        /**
         * Alt is the default accelerator modifier; the Edit clipboard items pass Ctrl, and a mask
         * of -1 suppresses the accelerator.
         */
        public MenuItem(int id) { this(id, InputEvent.ALT_MASK); }

        public MenuItem(int id, int acceleratorMask) {
            super();
            itemID = id;   
            // For a valid definition the description comes back as three tokens (accelerator,
            // label, mnemonic), so tokens[1] is the label and tokens[2] the mnemonic.
            String[] tokens = getMenuItemDescription(itemSuffix[itemID]);
            setText(tokens[1]); 
            char mnemonic = tokens[2].charAt(0);
            setMnemonic(mnemonic);
            // The accelerator is read from a separate "_Accelerator" option rather than from the
            // description's first token.
            char accelerator = 
		Resource.getOption(itemSuffix[itemID]+"_Accelerator").charAt(0);
            // A '-' option value or a -1 mask leaves the item without an accelerator; otherwise
            // the character is passed as the key code with the given modifier mask.
            if (accelerator != '-' && acceleratorMask != -1)
              setAccelerator(KeyStroke.getKeyStroke(accelerator,acceleratorMask));
            addActionListener(this);

            // get the selection models for the two tables...
	    ListSelectionModel fieldSM = main.fieldTable.getSelectionModel();
	    ListSelectionModel recordSM = main.recordTable.getSelectionModel();

            // and, for each item, add a listener to that list selection
            // model if the item wants to know about selection changes.
            // There is no guarantee about order of addition, so all
            // this collection of listener calls will simply have to set
            // the enabled state of the menu item based on the current
            // state of the two tables.

            switch(itemID) {
              case GENERATE:
		// the 'Generate' item needs to enable and disable
		// only when the row selection in the record table
		// moves off and on track (i.e., when it goes from
		// zero to > 0, or from > 0 to zero).
                recordSM.addListSelectionListener(this);
                break;
              // Options registers no listener and keeps the enabled state set below.
              case OPTIONS:
                break;

	      // Export items listen to the record table like Generate, but valueChanged also requires
	      // the record model's exportOK for them.
	      case EXPORT_COBOL:
	      case EXPORT_VIEW:
		recordSM.addListSelectionListener(this);
		break;

              // Edit items follow the field table's selection rather than the record table's.
              case CUT:
              case COPY:
              case PASTE:
              case INSERT:
              case DELETE:
                fieldSM.addListSelectionListener(this);
                break;

              default:
            }

            // Finally, for each item, initialize its enabled state.

            switch(itemID) {
              case IMPORT_COBOL:
              case IMPORT_VIEW:
                setEnabled(true);
                break;
              // Generate and the export items start disabled and wait for a record selection
              // event.
              case GENERATE:
                setEnabled(false);
                break;

	      case EXPORT_COBOL:
	      case EXPORT_VIEW:
                setEnabled(false);
		break;

              case EXIT:
                setEnabled(true);
                break;
              // All Edit items start disabled and wait for a field selection event.
              case CUT:
              case COPY:
                setEnabled(false);
                break;
              case PASTE:
              case INSERT:
              case DELETE:
                setEnabled(false);
                break;
              case OPTIONS:
                setEnabled(true);
                break;
	      case TRACE:
                setEnabled(true);
		break;
              case HELP:
                setEnabled(true);
                break;
              case ABOUT:
                setEnabled(true);
            }
        }

        public void actionPerformed(ActionEvent e) {
            switch(itemID) {
              case IMPORT_COBOL:
		Importer.importFromFile(Record.COBOL, main);
                break;
              case IMPORT_VIEW:
		Importer.importFromFile(Record.VIEW, main);
                break;
              case GENERATE:
                main.generateJavaFiles();
                break;

	      case EXPORT_COBOL:
		Exporter.exportToFile(
		    Record.COBOL, 
		    main);
		break;

	      case EXPORT_VIEW:
		Exporter.exportToFile(
                    Record.VIEW,
                    main);
                break;

              case EXIT:
		AppMain.shutDown();
                break;

              case CUT:
                // Cut and copy return whether something can now be pasted, and that result enables
                // or disables Paste at once, without waiting for a selection event.
                pasteItem.setEnabled(main.ftModel.cutCurrentSelection());
                break;
              case COPY:
                pasteItem.setEnabled(main.ftModel.copyCurrentSelection());
                break;
              case PASTE:
		main.ftModel.pastePastableItem();
                break;
              case INSERT:
		main.ftModel.insertItem();
                break;
              case DELETE:
                // getSelectedRow returns -1 when no row is selected, though valueChanged enables
                // Delete only for a single selection.
                main.ftModel.deleteItem(main.fieldTable.getSelectedRow());
                break;
              case OPTIONS:
		new OptionsDialog(main);
                break;
              case TRACE:
		Trace.staticSetVisible(true);
		break;
              case HELP:
		Utils.showHelp("index.htm");
                break;
              case ABOUT:
		new AboutDialog(main);
            }
        }

        public void valueChanged(ListSelectionEvent e) {

	    // get the selection status for the two tables, then
	    // handle the state of this menu item based on the
	    // switch over this menu item's ID and its 'interest'
	    // in those state changes.

	    int rtStatus = main.rtModel.selectionStatus();
            int ftStatus = main.ftModel.selectionStatus();

            switch(itemID) {
              case EXPORT_COBOL:
              case EXPORT_VIEW:
              case GENERATE:
                // Generate needs only a non-empty record selection, while the export items also
                // need exportOK. For example, with one record selected and exportOK false,
                // Generate is enabled and both exports are disabled.
                setEnabled(rtStatus != NONE && 
		    (itemID==GENERATE || main.rtModel.exportOK()));
		break;

              case CUT:
              case COPY:
                // Exactly one field row is required; MULTIPLE or ALL disables cut and copy.
                setEnabled(ftStatus == SINGLE);
		break;
              case PASTE:
                // Paste also needs the model to hold something pastable, which cut and copy set
                // up.
                setEnabled(ftStatus == SINGLE && 
		    main.ftModel.isPastable());
                break;
	      case INSERT:
		// Insert works with a single selected row, or with no selection when the model reports an
		// empty record, so a first field can still be added.
		setEnabled(ftStatus == SINGLE ||
		    main.ftModel.isEmptyRecord());
		break;
              case DELETE:
		setEnabled(ftStatus == SINGLE);
		break;
	      default:
		// Reached only when an item registered for selection events has no case above; the item's
		// label is logged.
		Trace.error(Resource.string("ItemNotInSwitch",getLabel()));
            }
        }
    }

    /**
     * Stored so the cut and copy actions can switch Paste on and off directly.
     */
    MenuItem pasteItem;
    MenuItem cutItem;
    MenuItem copyItem;
    MenuItem insertItem;
    JMenu fileMenu;
    /**
     * Reused in turn for the Edit, Tools and Help menus.
     */
    JMenu menu;
    ActiveMenu exportMenu;
    AppMain main;

    public MenuBar(AppMain mainFrame) {
        super();
	// Must be assigned before any MenuItem or ActiveMenu is created, since their constructors read
	// main's tables.
	main = mainFrame;
        fileMenu = newMenu("File");
        add(fileMenu);
	final JMenu importMenu = newMenu("Import");
	importMenu.add(new MenuItem(IMPORT_COBOL));
	importMenu.add(new MenuItem(IMPORT_VIEW));
        fileMenu.add(importMenu);
        fileMenu.add(new MenuItem(GENERATE));
	exportMenu = new ActiveMenu(EXPORT);
	exportMenu.add(new MenuItem(EXPORT_COBOL));
	exportMenu.add(new MenuItem(EXPORT_VIEW));
	fileMenu.add(exportMenu);
        fileMenu.add(new MenuItem(EXIT));
        menu = newMenu("Edit");
        add(menu);

        // Cut, copy and paste use Ctrl accelerators; Insert and Delete keep the Alt default.
        cutItem = new MenuItem(CUT,InputEvent.CTRL_MASK);
        menu.add(cutItem);

        copyItem = new MenuItem(COPY,InputEvent.CTRL_MASK);
        menu.add(copyItem);

        pasteItem = new MenuItem(PASTE,InputEvent.CTRL_MASK);
        menu.add(pasteItem);

        insertItem = new MenuItem(INSERT);
        menu.add(insertItem);
        menu.add(new MenuItem(DELETE));

        menu = newMenu("Tools");
        add(menu);
        menu.add(new MenuItem(OPTIONS));

	// the trace item is only offered when enabled in the options
	if (Resource.getBooleanOption("TraceMenuEnabled")) {
	    menu.add(new MenuItem(TRACE));
	}

        menu = newMenu("Help");
        add(menu);
        menu.add(new MenuItem(HELP));
        menu.add(new MenuItem(ABOUT));
    }

    /**
     * Reads "menu_<suffix>" as "label, mnemonic", splitting at the first comma only; for example
     * "File, F" yields ["File", "F"] after trimming. A missing key, or a definition that is not
     * two tokens with a one-character mnemonic, is reported through AppMain.reportError.
     */
    static String[] getMenuDescription(String menuSuffix) {
        if (!Resource.validStringKey("menu"+"_"+menuSuffix)) 
          AppMain.reportError(Resource.string("MenuKeyNotFound",menuSuffix),true);
        String[] tokens = Resource.string("menu"+"_"+menuSuffix).split(",",2);
        for (int i=0; i<tokens.length; i++)
          tokens[i] = tokens[i].trim();
        if (tokens.length!=2 || tokens[1].length()!=1) 
          AppMain.reportError(Resource.string("MenuItemBadDef",menuSuffix),true);
        return tokens;
    }

    /**
     * Reads "menuItem_<suffix>" as either "label, mnemonic" or "accelerator, label, mnemonic",
     * with one-character accelerator and mnemonic, and returns it in the three-token form.
     */
    static String[] getMenuItemDescription(String menuSuffix) {
        if (!Resource.validStringKey("menuItem"+"_"+menuSuffix)) 
          AppMain.reportError(Resource.string("MenuKeyNotFound",menuSuffix),true);
	String[] tokens = StringTokenizer2.getTokens(Resource.string("menuItem"+"_"+menuSuffix));
        for (int i=0; i<tokens.length; i++)
          tokens[i] = tokens[i].trim();
        // Rejects fewer than two or more than three tokens, and any accelerator or mnemonic that
        // is not exactly one character.
        if (tokens.length>3 || tokens.length<2  
          || ( tokens.length==2 && tokens[1].length()!=1)
          || ( tokens.length==3 && (tokens[0].length()!=1 || tokens[2].length()!=1) )  )
          AppMain.reportError(Resource.string("MenuItemBadDef",menuSuffix),true);
	String[] result = tokens;
	// A two-token definition is widened with "-" as its accelerator; for example "Exit, x" becomes
	// ["-", "Exit", "x"].
	if (tokens.length!=3) { 
	  result = new String[3];
	  result[2] = tokens[1];
	  result[1] = tokens[0];
	  result[0] = "-";
        }
        return result;
    }

    /**
     * Returns the first token of the widened description, which is '-' for a two-token definition.
     */
    static char getAccelerator(String menuSuffix) {
        String[] tokens = getMenuItemDescription(menuSuffix);
        return tokens[0].charAt(0);
    }

    /**
     * Creates a plain menu from "menu_<suffix>"; unlike ActiveMenu it listens to no selection.
     */
    static JMenu newMenu(String menuSuffix) {
        String[] tokens = getMenuDescription(menuSuffix);
        JMenu menu = new JMenu(tokens[0]);
        menu.setMnemonic( tokens[1].charAt(0) );
        return menu;
    }
}
