/*
 * Builds a modal Swing dialog whose tabs start from the values Resource.getOption and
 * Resource.getBooleanOption return, and on Set writes the edited values back through
 * Resource.setOption, Resource.setBooleanOption and Utils. LocationPanel pairs a Previous/Default
 * rule combo with a path field and browse button, and the constructor stacks extra option widgets
 * beneath each one. DefaultsTableModel shows DTP types 1 to 14 with their default Java class and
 * passes each finished cell edit straight to Utils.setDefaultClassFor. Because the dialog is
 * modal, the constructor's final show call blocks until actionPerformed disposes the dialog on Set
 * or Cancel.
 */
package com.fenrenix.dtp.studio;

import com.fenrenix.dtp.xatmi.DtpDataConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

/**
 * This is a dialog window that is used to set up menu selections
 * matching the settings in the Options menu.
 *
 */

public class OptionsDialog extends JDialog implements ActionListener, DtpDataConstants {
    /**
     * Indexes into a LocationPanel rule combo; they match the order the two items are added, so
     * item 0 is use-previous and item 1 is use-default.
     */
    public static final int PREVIOUS = 0;
    public static final int DEFAULT  = 1;

    /**
     * Column indexes of the defaults table; only JAVA_COLUMN is editable and carries the
     * class-name cell editor.
     */
    public static final int VIEW_COLUMN = 0;
    public static final int JAVA_COLUMN = 1;

    /**
     * Vertical box for one location setting; the kind string prefixes its resource keys, so
     * "Import" reads "ImportRule" and "ImportDirectory" and titles the border with
     * "Import_Options".
     */
    class LocationPanel extends Box implements ActionListener, ItemListener {
        String         what;
        JTextField     locationName = new JTextField(30);
        JButton        browseButton = new JButton(Resource.string("Browse"));
        JComboBox      rule         = new JComboBox();
        JPanel         optionPanel;
        /**
         * True when the stored rule is Previous, which disables the path field and browse button;
         * the Tools panel always sets it false.
         */
        boolean        usePrevious;
        JLabel         ruleLabel;
        JLabel         defaultLabel;

        public LocationPanel(String kind) {
            super(BoxLayout.Y_AXIS);

            what = kind;

            setBorder(BorderFactory.createTitledBorder(Resource.string(what+"_Options")));

            // Tools gets no rule row, so ruleLabel stays null and rule stays an empty combo box;
            // code that touches either for Tools must allow for that.
            if(what != "Tools") {
                // Create the panel that selects the rule
                // that determines the location to use; either Previous or Default.
                JPanel rulePanel = new JPanel(new BorderLayout(5, 3));

                ruleLabel = new JLabel(Resource.string(what+"_ToFrom"));

                rulePanel.add(ruleLabel, BorderLayout.WEST);

                rule.addItem(Resource.string("UsePrevious", what));
                rule.addItem(Resource.string("UseDefault"));

                rule.addItemListener(this);

                // Any stored value other than "Previous", case ignored, selects Default.
                usePrevious = Resource.getOption(what+"Rule").equalsIgnoreCase("Previous");
                int currentRule = (usePrevious) ? PREVIOUS : DEFAULT;

                // The listener is already attached, so selecting DEFAULT here fires
                // itemStateChanged; the enabled state is set again from usePrevious further down
                // either way.
                rule.setSelectedIndex(currentRule);
                rulePanel.add(rule, BorderLayout.CENTER);

                // Capping the height stops the vertical BoxLayout from stretching this row when
                // the tab is taller than its contents.
                Utils.setMaximumHeight(rulePanel, rulePanel.getPreferredSize().height);

                add(rulePanel);
            }
            else {
                usePrevious = false;
            }

            // Create the panel that selects the default location.
            JPanel defaultPanel = new JPanel(new BorderLayout(5, 3));

            if(what != "Tools") {
                defaultLabel = new JLabel(Resource.string("Default"));
                // Import, Gen and Export read "ImportDirectory", "GenDirectory" and
                // "ExportDirectory", the same keys actionPerformed writes back.
                locationName.setText(Resource.getOption(what+"Directory"));
            }
            else {
                defaultLabel = new JLabel(Resource.string("JavaCompiler"));
                // The Tools panel edits the compiler path, stored under "JavaCompiler".
                locationName.setText(Resource.getOption("JavaCompiler"));
            }

            defaultPanel.add(defaultLabel, BorderLayout.WEST);

            // Under the Previous rule the remembered location is used, so the typed default cannot
            // be edited.
            locationName.setEnabled(!usePrevious);
            defaultPanel.add(locationName, BorderLayout.CENTER);

            Trace.println("locationName = "+locationName.getText());

            defaultPanel.add(browseButton, BorderLayout.EAST);
            browseButton.setEnabled(!usePrevious);
            browseButton.addActionListener(this);

            Utils.setMaximumHeight(defaultPanel, defaultPanel.getPreferredSize().height);

            add(defaultPanel);

            if(what != "Tools") {
                // Only panels with a rule row have a ruleLabel; matching the label widths makes
                // the combo and text field start at the same x position.
                Utils.resizeToMatchingWidth(ruleLabel, defaultLabel);
            }

            // Create the panel that contains options to be added by callers.
            // Uses a grid layout so that all options are the same height and width.
            optionPanel = new JPanel(new GridLayout(0, 1));

            // At this point the height is that of the empty grid; addOption recomputes it after
            // each row is added.
            Utils.setMaximumHeight(optionPanel, optionPanel.getPreferredSize().height);

            add(optionPanel);
        }

        /**
         * The 25-pixel left margin indents the button's content under the option above it, as with
         * the transfer-object sub-options.
         */
        public void addIndentedOption(AbstractButton component) {
            component.setMargin(new Insets(0, 25, 0, 0));

            addOption(component);
        }

        public void addOption(JComponent component) {
            addOption(component, Component.LEFT_ALIGNMENT);
        }

        /**
         * Each call appends one row to the single-column grid, so options appear in call order;
         * the panel's maximum height is recomputed so the outer Box does not stretch the grid.
         */
        public void addOption(JComponent component, float alignment) {
            optionPanel.add(component);

            component.setAlignmentX(alignment);

            Utils.setMaximumHeight(component, component.getPreferredSize().height);
            Utils.setMaximumHeight(optionPanel, optionPanel.getPreferredSize().height);
        }

        /**
         * Only the browse button registers this listener, so other sources fall through without
         * effect.
         */
        public void actionPerformed(ActionEvent e) {
            Component source = (Component)e.getSource();

            if(source == browseButton) {  // If browse button Invoke file browsing dialog box.
                // The chooser is shared through AppMain, so its directory, selection, mode and
                // title are reset on every browse rather than kept from earlier use.
                main.chooser.setCurrentDirectory(new File(locationName.getText()));
                main.chooser.setSelectedFile(new File(locationName.getText()));

                // Import, Gen and Export locations are folders; Tools also accepts files so a
                // compiler executable can be picked.
                if(what != "Tools") {
                    main.chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                }
                else {
                    main.chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                }

                main.chooser.setDialogTitle(Resource.string("SelectDefaultLoc", what));

                int     state = main.chooser.showDialog(this, Resource.string("Select"));
                File    choice = main.chooser.getSelectedFile();

                // The field changes only when the user approves and a file is selected; cancelling
                // keeps the current text.
                if(choice != null && state == JFileChooser.APPROVE_OPTION)
                   locationName.setText(choice.getPath());
            }
        }

        /**
         * Reads the combo's current index instead of the event, so the field and button are
         * enabled only for DEFAULT (1) and disabled for PREVIOUS (0).
         */
        public void itemStateChanged(ItemEvent e) {
            int     selection = rule.getSelectedIndex();

            locationName.setEnabled(selection == DEFAULT);
            browseButton.setEnabled(selection == DEFAULT);
        }
    }

    /**
     * Table model for the defaults tab, where row r shows DTP type r+1; its constructor reads the
     * outer defaultsTable field, so that field must be assigned before the model is created.
     */
    class DefaultsTableModel extends AbstractTableModelExtension implements DtpDataConstants {
        public DefaultsTableModel() {
            super(defaultsTable, names, editable);

            setColumnWidth(0, 130, true);
            setColumnWidth(1, 75, true);

            // Create the combo box cell editor.
            getColumn(JAVA_COLUMN).setCellEditor(new JavaClassCellEditor(myTable));

            // The viewport height grows with the row count: 40 + 17 × 14 rows = 278 pixels.
            myTable.setPreferredScrollableViewportSize(new Dimension(130, 40 + 17 * getRowCount()));
        }

        /**
         * Fixed at 14, the same count the save loop in actionPerformed walks.
         */
        public int getRowCount() {
            return 14;
        }

        public Object getValueAt(int row, int column) {
            // The view column shows the type's text in lower case, derived from the row number
            // rather than stored data.
            if (column == VIEW_COLUMN)
            return Utils.getDTPTypeText(row + 1).toLowerCase();

            try {
            String className = Utils.getDefaultClassFor(row + 1).getName();

            // Show the reduced form of the class name.
            return Utils.reducedClassName(className);
            }
            catch (ArrayIndexOutOfBoundsException oobe) { // If more rows than loaded defaults...
            // A row with no loaded default shows placeholder text instead of throwing, for example
            // "bad row=5" for row 5.
            return "bad row=" +row;
            }
        }

        @Override
        public void editingStopped(ChangeEvent e) {
            // The edited type is taken from the selected row, so this relies on the edited row
            // being the selected one; row 0 maps to type 1.
            DefaultCellEditor   source = (DefaultCellEditor)e.getSource();
            int                 dtpType = myTable.getSelectedRow() + 1;

            try {
                // The new class reaches Utils as soon as the edit stops, not when Set is pressed,
                // and Cancel makes no call to reverse it; an out-of-range type is ignored.
                Utils.setDefaultClassFor(dtpType, (String)source.getCellEditorValue());
            }
            catch (ArrayIndexOutOfBoundsException oobe) {
                // If more rows than loaded defaults...
            }
        }
    }

        /**
         * Buttons of the bottom row; actionPerformed tells them apart by their text.
         */
        JButton         setButton;
        JButton         cancelButton;
        JButton         helpButton;

        JTabbedPane     tabbedPane;
        JPanel          buttonPanel;

    // Location Panels
        LocationPanel   toolLocation;
        /**
         * One LocationPanel per tab that has a location; actionPerformed reads their locationName
         * and rule fields directly when saving.
         */
        LocationPanel   importLocation;
        LocationPanel   genLocation;
        LocationPanel   exportLocation;

    // Import
        JCheckBox       userSelect;
        JCheckBox       useMCP;
      JCheckBox         confirmChange;
        JCheckBox       promptForType;

    // Generate
        JCheckBox       compileJava;
        JCheckBox       generateTransferObject;
      JCheckBox         includeFillerFields;
      JCheckBox         includeTpurcodeField;
      JCheckBox         includeServiceSuccessField;
      JCheckBox         caseShiftRule;
      JCheckBox         viewGenFile;
      JCheckBox         viewExpFile;
      JComboBox         hyphenRule;
      JComboBox         hyphenLetterRule;
      JComboBox         genViewType;
      JComboBox         innerClassUsage;

    // Export
      JTextField        defaultCOBOLExtension;
      JTextField        defaultViewExtension;
    /**
     * Column headings and per-column editability handed to the table model base, in VIEW_COLUMN
     * then JAVA_COLUMN order.
     */
    public static final String[]     names = new String[] { "View_Type", "Java_Class" };
    public static final boolean[]    editable = new boolean[] { false, true };
    JTable                    defaultsTable;
    Boolean                   usePrevious;

        /**
         * Parent frame for centring, and owner of the shared file chooser used by LocationPanel
         * browsing.
         */
        AppMain                   main;

     /**
      * Builds the tabs in display order: Import, Generate, Export, default classes, naming rules,
      * miscellaneous, Tools; the true argument makes the dialog modal.
      */
     public OptionsDialog(AppMain app) {
        super(app, Resource.string("Options"), true);

        main = app;

        Container contentPane = getContentPane();

        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

        tabbedPane = new JTabbedPane();
        contentPane.add(tabbedPane);

        // First, create the tab for import options:
        JPanel importTab = new JPanel();
        importTab.setLayout(new BoxLayout(importTab, BoxLayout.Y_AXIS));

        importLocation = new LocationPanel("Import");

      // Each check box starts from its stored boolean option, so reopening the dialog shows the
      // saved state.
      userSelect = new JCheckBox(Resource.string("UserSelection"), Resource.getBooleanOption("UserImportSelection"));
        importLocation.addOption(userSelect);

        // Read from the "MCP" option here but saved through Utils.setMCP rather than
        // Resource.setBooleanOption.
        useMCP = new JCheckBox(Resource.string("UseMCPDataTypes"), Resource.getBooleanOption("MCP"));
        importLocation.addOption(useMCP);

        promptForType = new JCheckBox(Resource.string("PromptForType"), Resource.getBooleanOption("PromptForSystemType"));
        promptForType.setAlignmentX(Component.LEFT_ALIGNMENT);
        Utils.setMaximumHeight(promptForType, promptForType.getPreferredSize().height);
        importLocation.addOption(promptForType);

        importTab.add(importLocation);
        importTab.add(Box.createVerticalGlue());
        tabbedPane.add(importTab, Resource.string("Import"));

        // Second, create the tab for generate options:
        JPanel generateTab = new JPanel();
        generateTab.setLayout(new BoxLayout(generateTab, BoxLayout.Y_AXIS));

        genLocation = new LocationPanel("Gen");

        // Create panel for inner class generation; make this the first item.
        JPanel innerClassPanel = new JPanel(new BorderLayout(5, 3));
        JLabel innerClassLabel = new JLabel(Resource.string("InnerClasses"));

        innerClassPanel.add(innerClassLabel, BorderLayout.WEST);

        innerClassUsage = new JComboBox();
        innerClassUsage.addItem(Resource.string("InnerClassesMinimize"));
        innerClassUsage.addItem(Resource.string("InnerClassesMaximize"));

        String setting = Resource.getOption("InnerClassUsage");

        // Any value other than "maximize", case ignored, selects the minimize item at index 0.
        if(setting.equalsIgnoreCase("maximize"))
           innerClassUsage.setSelectedIndex(1);
        else
            innerClassUsage.setSelectedIndex(0);

        innerClassPanel.add(innerClassUsage, BorderLayout.CENTER);

        generateTransferObject = new JCheckBox(Resource.string("GenerateTransferObject"), Resource.getBooleanOption("GenerateTransferObject"));
      includeFillerFields = new JCheckBox(Resource.string("IncludeFillerFields"), Resource.getBooleanOption("IncludeFillerFields"));
      // The three sub-options start enabled only while generateTransferObject is checked; the
      // dialog's action listener keeps them in step afterwards.
      includeFillerFields.setEnabled(generateTransferObject.isSelected());
      includeTpurcodeField = new JCheckBox(Resource.string("IncludeTpurcodeField"), Resource.getBooleanOption("IncludeTpurcodeField"));
      includeTpurcodeField.setEnabled(generateTransferObject.isSelected());
      includeServiceSuccessField = new JCheckBox(Resource.string("IncludeServiceSuccessField"), Resource.getBooleanOption("IncludeServiceSuccessField"));
      includeServiceSuccessField.setEnabled(generateTransferObject.isSelected());
      generateTransferObject.addActionListener(this);

      compileJava = new JCheckBox(Resource.string("CompileJava"), Resource.getBooleanOption("CompileFromJava"));
      viewGenFile = new JCheckBox(Resource.string("ViewGenFile"), Resource.getBooleanOption("ViewGenerateFile"));

        // Create the panel that selects the viewtype
        JPanel viewTypePanel = new JPanel(new BorderLayout(5, 3));

        viewTypePanel.add(new JLabel(Resource.string("GeneratedViewType")), BorderLayout.WEST);

        genViewType = new JComboBox(); 

        genViewType.addItem("X_C_TYPE");
        genViewType.addItem("X_COMMON");

        // A stored value that matches neither item leaves the non-editable combo on its first
        // item, X_C_TYPE.
        genViewType.setSelectedItem(Resource.getOption("GenViewType"));

        viewTypePanel.add(genViewType, BorderLayout.CENTER);

        // The order of these addOption calls is the on-screen order, with the inner-class row
        // first and the indented sub-options directly under the transfer-object box.
        genLocation.addOption(innerClassPanel);
        genLocation.addOption(generateTransferObject);
      genLocation.addIndentedOption(includeFillerFields);
      genLocation.addIndentedOption(includeTpurcodeField);
      genLocation.addIndentedOption(includeServiceSuccessField);
        genLocation.addOption(compileJava);
        genLocation.addOption(viewGenFile);
        genLocation.addOption(viewTypePanel);
        generateTab.add(genLocation);
        generateTab.add(Box.createVerticalGlue());

        // Widening the rule, default and inner-class labels to one width lines up all three input
        // fields on the Generate tab.
        Utils.resizeToMatchingWidth(genLocation.defaultLabel, innerClassLabel);
        Utils.resizeToMatchingWidth(genLocation.ruleLabel, innerClassLabel);

        tabbedPane.add(generateTab, Resource.string("Generate"));

        // Third, create the tab for export options:
        JPanel exportTab = new JPanel();
        exportTab.setLayout(new BoxLayout(exportTab, BoxLayout.Y_AXIS));

        exportLocation = new LocationPanel("Export");
        exportTab.add(exportLocation);

        // Create the COBOL extension panel
        JPanel cobolPanel = new JPanel(new BorderLayout(5, 3));
        JLabel cobolLabel = new JLabel(Resource.string("COBOLExtension"));

        cobolPanel.add(cobolLabel, BorderLayout.WEST);

        // Ten columns wide, pre-filled from the stored extension option.
        defaultCOBOLExtension = new JTextField(Resource.getOption("ExportCOBOLExtension"), 10);

        cobolPanel.add(defaultCOBOLExtension, BorderLayout.EAST);

        exportLocation.addOption(cobolPanel);

        // Create the View extension panel
        JPanel viewPanel = new JPanel(new BorderLayout(5, 3));
        JLabel viewLabel = new JLabel(Resource.string("ViewExtension"));

        viewPanel.add(viewLabel, BorderLayout.WEST);

        defaultViewExtension = new JTextField(Resource.getOption("ExportViewExtension"), 10);

        viewPanel.add(defaultViewExtension, BorderLayout.EAST);

        exportLocation.addOption(viewPanel);

        viewExpFile = new JCheckBox(Resource.string("ViewExpFile"), Resource.getBooleanOption("ViewExportFile"));
        exportLocation.addOption(viewExpFile);

        exportTab.add(Box.createVerticalGlue());
        tabbedPane.add(exportTab, Resource.string("Export"));

        // Fourth, create the tab for default types
        defaultsTable = new JTable();
        // Must follow the assignment above because the model's constructor reads defaultsTable.
        defaultsTable.setModel(new DefaultsTableModel());
        JScrollPane dScrollPane = new JScrollPane(defaultsTable);

        JPanel defaultsTab = new JPanel();
        defaultsTab.setLayout(new BoxLayout(defaultsTab, BoxLayout.X_AXIS));
        defaultsTab.setBorder(BorderFactory.createTitledBorder(Resource.string("Default_Java_Class")));
        defaultsTab.add(dScrollPane);
        defaultsTab.add(Box.createHorizontalGlue());
        tabbedPane.add(defaultsTab, Resource.string("Default_Java_Class"));

        // Fifth, create the tab for Naming Rules Information.

        JPanel nameTab = new JPanel();
        nameTab.setLayout(new BoxLayout(nameTab, BoxLayout.Y_AXIS));
        nameTab.setBorder(BorderFactory.createTitledBorder(Resource.string("COBOLNameHeader")));

        caseShiftRule = new JCheckBox(Resource.string("ShiftNameToLCase"), Resource.getBooleanOption("ShiftNameToLowerCase"));
        caseShiftRule.setAlignmentX(Component.LEFT_ALIGNMENT);
        Utils.setMaximumHeight(caseShiftRule, caseShiftRule.getPreferredSize().height);
        nameTab.add(caseShiftRule);

        hyphenRule = new JComboBox();
        hyphenRule.addItem(Resource.string("HyphenReplace"));
        hyphenRule.addItem(Resource.string("HyphenRemove"));

        // Selection is made by item text, so the resource strings looked up here must equal the
        // items just added.
        if(Resource.getBooleanOption("ReplaceHyphens")) {
            hyphenRule.setSelectedItem(Resource.string("HyphenReplace"));
        }
        else {
            hyphenRule.setSelectedItem(Resource.string("HyphenRemove"));
        }

        hyphenRule.setAlignmentX(Component.LEFT_ALIGNMENT);
        Utils.setMaximumHeight(hyphenRule, hyphenRule.getPreferredSize().height);

        nameTab.add(hyphenRule);

        hyphenLetterRule = new JComboBox();
        hyphenLetterRule.addItem(Resource.string("HyphenLetterUp"));
        hyphenLetterRule.addItem(Resource.string("HyphenLetterNo"));

        if(Resource.getBooleanOption("ForceUpperCaseAfterHyphen")) {
            hyphenLetterRule.setSelectedItem(Resource.string("HyphenLetterUp"));
        }
        else {
            hyphenLetterRule.setSelectedItem(Resource.string("HyphenLetterNo"));
        }

        hyphenLetterRule.setAlignmentX(Component.LEFT_ALIGNMENT);
        Utils.setMaximumHeight(hyphenLetterRule, hyphenLetterRule.getPreferredSize().height);
        nameTab.add(hyphenLetterRule);

        nameTab.add(Box.createVerticalGlue());

        tabbedPane.add(nameTab, Resource.string("Naming_Rules"));

        // Sixth, create the tab for Misc Options.
        JPanel miscTab = new JPanel();
        miscTab.setLayout(new BoxLayout(miscTab, BoxLayout.Y_AXIS));
        miscTab.setBorder(BorderFactory.createTitledBorder(Resource.string("MiscellaneousOpt")));

        confirmChange = new JCheckBox(Resource.string("ConfirmChange"), Resource.getBooleanOption("ConfirmationRequired"));
        confirmChange.setAlignmentX(Component.LEFT_ALIGNMENT);
        Utils.setMaximumHeight(confirmChange, confirmChange.getPreferredSize().height);
        miscTab.add(confirmChange);

        miscTab.add(Box.createVerticalGlue());

        // Seventh, create a tab for the java compiler option
        tabbedPane.add(miscTab, Resource.string("Miscellaneous"));

        // The Tools tab holds only the compiler location panel, without a rule row.
        JPanel ToolTab = new JPanel();
        ToolTab.setLayout(new BoxLayout(ToolTab, BoxLayout.Y_AXIS));

        toolLocation = new LocationPanel("Tools");
        ToolTab.add(toolLocation);

        ToolTab.add(Box.createVerticalGlue());
        tabbedPane.add(ToolTab, Resource.string("Tools"));

        // Now create the lower panel with the three buttons
        buttonPanel = new JPanel(new GridLayout(1, 3));

        setButton = new JButton(Resource.string("Set"));
        setButton.addActionListener(this);
        buttonPanel.add(setButton);

        cancelButton = new JButton(Resource.string("Cancel"));
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        helpButton = new JButton(Resource.string("Help"));
        helpButton.addActionListener(this);
        buttonPanel.add(helpButton);

        contentPane.add(buttonPanel);

        contentPane.add(Box.createVerticalGlue());

        pack();

        setLocationRelativeTo(main);

        // For a modal dialog this call blocks, so the constructor does not return until the dialog
        // is disposed.
        show();
    }

    /**
     * Takes the larger width and the larger height separately, so tabs of 400×300 and buttons of
     * 420×30 give 420×300; the button height is not added.
     */
    public void resizeDialog() {
    Dimension   tabSize = tabbedPane.getPreferredSize();
    Dimension   buttonSize = buttonPanel.getPreferredSize();
    int         widest = (int)Math.max((double)tabSize.width, (double)buttonSize.width);
    int         highest = (int)Math.max((double)tabSize.height, (double)buttonSize.height);

    setSize(widest, highest);
    }

    /**
     * Shared by the transfer-object check box and the three buttons; the check box is handled
     * first because the cast to JButton below would fail for it.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        if(source == generateTransferObject) {
            includeFillerFields.setEnabled(generateTransferObject.isSelected());
            includeTpurcodeField.setEnabled(generateTransferObject.isSelected());
            includeServiceSuccessField.setEnabled(generateTransferObject.isSelected());
            return;
        }

        // Buttons are identified by their localized text, compared against the same resource
        // strings used to label them.
        String      buttonText = ((JButton)source).getText();
        boolean     error = false;

        if(buttonText.equals(Resource.string("Set"))) {
            // Now we need to grab all of the values from all of the panels and set the
            // Options object to match.

            // Import options...
            Resource.setOption("ImportDirectory", importLocation.locationName.getText());
            // Index 0 saves "Previous", any other index "Default", the two values the
            // LocationPanel constructor recognizes.
            String rule = ((importLocation.rule.getSelectedIndex() == 0) ? "Previous" : "Default");
            Resource.setOption("ImportRule", rule);
            Resource.setBooleanOption("UserImportSelection", userSelect.isSelected());
            Utils.setMCP(useMCP.isSelected());
            Resource.setBooleanOption("PromptForSystemType", promptForType.isSelected());

            // Generate options...
            Resource.setOption("GenDirectory", genLocation.locationName.getText());
            rule = ((genLocation.rule.getSelectedIndex() == 0) ? "Previous" : "Default");
            Resource.setOption("GenRule", rule);

            String innerClassSetting = (innerClassUsage.getSelectedIndex() == 0 ? "Minimize" : "Maximize");
            Resource.setOption("InnerClassUsage", innerClassSetting);

            Resource.setBooleanOption("GenerateTransferObject", generateTransferObject.isSelected());
            Resource.setBooleanOption("IncludeFillerFields", includeFillerFields.isSelected());
            Resource.setBooleanOption("IncludeTpurcodeField", includeTpurcodeField.isSelected());
            Resource.setBooleanOption("IncludeServiceSuccessField", includeServiceSuccessField.isSelected());
            Resource.setBooleanOption("CompileFromJava", compileJava.isSelected());
            Resource.setBooleanOption("ViewGenerateFile", viewGenFile.isSelected());

            // Concatenating with the empty string turns the selected item into its text.
            String   vType = ""+genViewType.getSelectedItem();
            Resource.setOption("GenViewType", vType);

            // Export options...
            Resource.setOption("ExportDirectory", exportLocation.locationName.getText());
            rule = ((exportLocation.rule.getSelectedIndex() == 0) ? "Previous" : "Default");
            Resource.setOption("ExportRule", rule);
            Resource.setOption("ExportCOBOLExtension", defaultCOBOLExtension.getText());
            Resource.setOption("ExportViewExtension", defaultViewExtension.getText());
            Resource.setBooleanOption("ViewExportFile", viewExpFile.isSelected());

            // Defaults Table - persist new settings...
            for(int d=1; d<=14; d++) {
                String option = "DTP_"+Utils.getDTPTypeText(d).replace(' ', '_')+"_Default";

                Resource.setOption(option, (String)defaultsTable.getValueAt(d-1,
                                   JAVA_COLUMN));
            }

            // Misc./Naming Rules options...
            Resource.setBooleanOption("ShiftNameToLowerCase", caseShiftRule.isSelected());
            // True when the combo shows the replace item; the combo was filled with these same
            // resource strings.
            Resource.setBooleanOption("ReplaceHyphens", hyphenRule.getSelectedItem() == Resource.string("HyphenReplace"));
            Resource.setBooleanOption("ForceUpperCaseAfterHyphen",
                                      hyphenLetterRule.getSelectedItem() == Resource.string("HyphenLetterUp"));
            Resource.setBooleanOption("ConfirmationRequired", confirmChange.isSelected());

            // The Tools rule combo has no items, so its selected index is -1 and "JavaToolRule" is
            // saved as "Default".
            Resource.setOption("JavaCompiler", toolLocation.locationName.getText());
            rule = ((toolLocation.rule.getSelectedIndex() == 0) ? "Previous" : "Default");
            Resource.setOption("JavaToolRule", rule);

            // A simple sanity check to see if the java compiler location is valid?
            File compilerFile = new File(toolLocation.locationName.getText());

            // Only a path that exists and is not a regular file, such as a folder, is rejected; a
            // path that does not exist passes.
            if(compilerFile.exists() && !compilerFile.isFile()) {
                // All options have already been written at this point; an error only keeps the
                // dialog open for correction.
                AppMain.reportError(Resource.string("CompilerNotValid", toolLocation.locationName.getText()), false);
                error = true;
            }

            if(!error)
                dispose();
        }
        else if(buttonText.equals(Resource.string("Cancel"))) {
            dispose();
        }
        else { // Help Button...
            // Help shows its page and leaves the dialog open.
            Utils.showHelp("Set_Options.htm");
        }
    }
}
