package com.fenrenix.dtp.studio;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/** Controls main window of the application
 * AppMain contains the main entry point for the application. It also defines the
 * main window.
 */
public class AppMain extends JFrame {

    /** Current instance of AppMain
     */
    static AppMain main = null;
	
	/** Trace object
	 */
	private static Trace trace = null;

    private static SplashDialog splash = null;

    /** File to contain standard output */
    private static File stdoutFile = null;
    /** Stream for standard out */
    private static FileOutputStream stdoutFileOutputStream = null;
    /** Stream writer for standard out */
    private static PrintStream stdoutPrintStream = null;

    /** File to contain standard error */
    private static File stderrFile = null;
    /** Stream for standard err */
    private static FileOutputStream stderrFileOutputStream = null;
    /** Stream writer for standard err */
    private static PrintStream stderrPrintStream = null;

    /** area for application status messages */
    private JLabel status;

    /** area for tracing/MCP indicator
     */
    private JLabel state = null;

	/** area for status of current record
	 */
	private RecordProperties rProperties;

	/** the menu bar */
	MenuBar menuBar;

	/** table containing list of records */
	JTable recordTable;

	/** table contianing list of fields in current record */
	JTable fieldTable;

	/** model used to display list of records in recordTable
	 *  uses rtModel.records list
	 */
	RecordTableModel rtModel;

	FieldTableModel ftModel;
	JFileChooser chooser;

	/** Viewpoint Studio Java Encapsulator main window */
	public AppMain() {
        // Resource and Utils are initialized first because Trace and every Resource.string lookup
        // in this constructor depend on them.
        Resource.initialize(true);
        Utils.initialize();
        trace = new Trace();

		// create file chooser widget
		chooser = new JFileChooser();

		// build views
		Container contentPane = getContentPane();

		// create table of records
		recordTable = new JTable();
		rtModel = new RecordTableModel(recordTable);
		recordTable.getTableHeader().setReorderingAllowed(false);

		// create field display
		fieldTable = new JTable();
		ftModel = new FieldTableModel(fieldTable, recordTable);
		// Columns keep their own widths instead of shrinking to fit, so the field table scrolls
		// horizontally inside fsp.
		fieldTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		fieldTable.setPreferredScrollableViewportSize(new Dimension(800,200));
		fieldTable.setColumnSelectionAllowed(false);
		fieldTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fieldTable.getTableHeader().setReorderingAllowed(false);

		// create menu bar
		menuBar = new MenuBar(this);
		setJMenuBar(menuBar);

		// build scroll panes
		Trace.println("embed tables in Scroll Panes");
		JScrollPane rsp = new JScrollPane(recordTable);
		// The record table is fitted to the pane width and never scrolls sideways.
		rsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		JScrollPane fsp = new JScrollPane(fieldTable);
		rsp.setMinimumSize(new Dimension(100, 50));
		fsp.setMinimumSize(new Dimension(100, 50));

		// build record properties panel (scrollpane, properties panel)
		Trace.println("create record properties panel & put in panel with recordTable");
		rProperties = new RecordProperties(recordTable);
		JPanel rPanel = new JPanel(new BorderLayout());
		rPanel.add(rsp, BorderLayout.CENTER);
		rPanel.add(rProperties, BorderLayout.SOUTH);

		// build field list panel
		Trace.println("create a Panel to contain field table and field properties area");
		JPanel fPanel = new JPanel(new BorderLayout());
		FieldProperties fProperties = new FieldProperties(fieldTable);
		fPanel.add(fsp, BorderLayout.CENTER);
		fPanel.add(fProperties, BorderLayout.SOUTH);

		Trace.println("Create SplitPane");
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,
											  rPanel, fPanel);
		splitPane.setOneTouchExpandable(true);
		// The divider sits at least 150 pixels from the left, or wider if the record properties
		// panel needs more room.
		splitPane.setDividerLocation(Math.max(150,rProperties.preferredSize().width));
		contentPane.add(splitPane, BorderLayout.CENTER);

		// build status bar
		Trace.println("Create Status bar (status area and state)");
		JPanel statusArea = new JPanel();
		status = new JLabel("", JLabel.LEFT);
		state = new JLabel("", JLabel.TRAILING);
		statusArea.setBorder(BorderFactory.createEtchedBorder());
		statusArea.setLayout(new BorderLayout());
		statusArea.add(status, BorderLayout.CENTER);
		statusArea.add(state, BorderLayout.EAST);
		contentPane.add(statusArea, BorderLayout.SOUTH);

		// set the icon to be used for this window
        Trace.println("Getting icon image");
		java.net.URL url =  getClass().getResource("Page1_16.gif");
        Image image = Toolkit.getDefaultToolkit().getImage(url);
        Trace.println("Got icon image");
        MediaTracker mt = new MediaTracker(this);
        	try {
        		mt.addImage(image, 0);
        		// Blocks until the icon is loaded so that setIconImage receives a complete image.
        		// If interrupted, only a message is printed and the icon is still set.
        		mt.waitForID(0);
        	} catch (InterruptedException ex) {
        		System.out.println("Media tracker exception");
        	}
        Trace.println("Setting icon image");
        setIconImage(image);
        Trace.println("Set icon image");

		status.setText(Resource.string("Init_Complete"));
		updateState();
	}

	/** add a record to the current set of records */
	public void addRecord(Record newRecord) {
		if (newRecord != null) {
			// add the new Record to the Record Table model
				rtModel.addRecord(newRecord);
				// select the new row
				int lastRow = rtModel.getRowCount() - 1;
				// A new record is appended last, so its row index is the count minus one. A null
				// record is ignored.
				rtModel.selectRow(lastRow);

		}
	}

	/** Entry point for application */
	public static void main(String[] args) {
        /* construct stdout/stderr */
        if (args.length > 0) {
            // If the file cannot be opened, System.out stays unchanged and nothing is reported.
            // The streams are kept in static fields so that shutDown can close them.
            stdoutFile = new File(args[0]);
            try {
                stdoutFileOutputStream = new FileOutputStream(stdoutFile);
                stdoutPrintStream = new PrintStream(stdoutFileOutputStream);
                System.setOut(stdoutPrintStream);
            } catch (FileNotFoundException e) {
            }
        }
        if (args.length > 1) {
            stderrFile = new File(args[1]);
            try {
                stderrFileOutputStream = new FileOutputStream(stderrFile);
                stderrPrintStream = new PrintStream(stderrFileOutputStream);
                System.setErr(stderrPrintStream);
            } catch (FileNotFoundException e) {
            }
        }

        /* show splash screen, then construct main window */
        try {
            // invokeAndWait builds Swing components on the event thread and blocks main until they
            // exist. This means the batch and script work below always runs after the main window
            // has been created.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    int top = 200;
                    splash = new SplashDialog();
                    splash.setLocation(100, top);
                    splash.setVisible(true);
                }
            });

            // Runs on the main thread, not the event thread, so the splash stays painted for at
            // least half a second before the main window is built.
            Thread.sleep(500);

            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    int top = 200;
                    main = new AppMain();
                    main.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                    main.setTitle(Resource.string("JavaStudio"));
                    // The window uses the same top edge as the splash, 200, at 950 by 500 pixels.
                    main.setBounds(100, top, 950, 500);
                    main.setVisible(true);
                    // The splash is hidden only after the main window is visible, so the screen is
                    // never empty between the two.
                    splash.disable();
                    splash.setVisible(false);
                    splash = null;

                    Trace.println("About to call fireTableDataChanged");
                    main.rtModel.fireTableDataChanged();
                    Trace.println("Returned from fireTableDataChanged");

                    // register an event handler to handle window close event
                    main.addWindowListener(new WindowAdapter() {
                        @Override
                        public void windowClosed(WindowEvent e) {
                            // DISPOSE_ON_CLOSE causes windowClosed to fire after the frame is
                            // disposed. If shutDown refuses, the disposed frame is shown again.
                            // Otherwise shutDown has already exited the JVM.
                            if (!AppMain.shutDown()) {
                                main.show();
                            }
                        }
                    });
                }
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        Trace.println("Command line arguments:");
        for (int k = 0; k < args.length; k++) {
            Trace.println("    '" + args[k] + "'");
        }

        Trace.println("End of command line arguments.");

        // Argument layout: args[0] is the stdout file and args[1] is the stderr file. In script
        // mode args[2] is the script. Otherwise, with at least 5 arguments, args[2] is the MCP
        // flag, args[3] the record type and args[4..] the files to import. With fewer arguments
        // the run is interactive only.
        if (Resource.getBooleanOption("ScriptMode")) {  // script mode
            if (args.length > 2) {
                ScriptProcessor scriptProcessor = new ScriptProcessor(args[2]);
                scriptProcessor.execute();
            }
		} else if (args.length > 4) {  // batch mode
				// Any case of "MCP" turns the option on, and every other word turns it off.
				// updateState reads this option for the status bar.
				boolean MCP = args[2].toUpperCase().equals("MCP");
				Resource.setBooleanOption("MCP", MCP);

                // record type: 0 = COBOL, 1 = VIEW
                int recordType;
                // Any type other than COBOL or VIEW ends main without importing anything. The
                // window stays open.
                if (args[3].toUpperCase().equals("COBOL")) {
					recordType = Record.COBOL;
				} else if (args[3].toUpperCase().equals("VIEW")) {
					recordType = Record.VIEW;
				} else {
					// this is a syntax error
					return;
				}

                // look in current directory for filename
                File theFile;
                for (int i = 4; i < args.length; i++) {
                    theFile = new File(args[i]);
                    // The current directory is searched before ImportDirectory. A name found in
                    // neither place is skipped without any message.
                    if (!theFile.exists()) {
                        // use specified directory of import files
                        theFile = new File(Resource.getOption("ImportDirectory"), args[i]);
                    }
                    if (theFile.exists()) {
                        // File found: import it
                        try {
                            Importer importer = new Importer(theFile, recordType);
                            importer.importRecords();
                        } catch (FileNotFoundException e) {
                            String message = e.getMessage();
                            // Falls back to the file's path so the report never shows a null
                            // message.
                            if (message == null) {
                                message = theFile.getAbsolutePath();
                            }
                            reportError(Resource.string("FileNotFoundEx", message), false, true);
                        }
                    }
                }
		}
	}

	/** show a status message */
	public static void showStatus(String s) {
        Resource.logInfoMessage("STATUS: " + s);
        if (Resource.isStandaloneApplication()) {
            // Needs main to be constructed already, because the text goes into its status label.
            main.status.setText(s);
        }
    }

	/** updates 'state' region on trace/MCP info. */
	public void updateState() {
		Trace.println("Entering updateState");
		// state is created in the constructor, so this guard matters only when updateState is
		// called before then.
		if (state!= null) {
			boolean isMCP = Resource.getBooleanOption("MCP");
			if (isMCP) {
				state.setText(Trace.getTraceState() + " MCP");
			} else {
				state.setText(Trace.getTraceState() + "");
			}
		}
		Trace.println("Exiting updateState");
	}

	/** shutdown the application, ask any needed user questions, close files, etc.  */
	public static boolean shutDown() {
        // Shutting down is allowed only for the standalone application. Elsewhere the call is
        // logged and answered with false, which makes the close listener re-show the window.
        if (!Resource.isStandaloneApplication()) {
            Resource.logInternalErrorMessage("Unexpected call to shutdown");
            return false;
        }

        boolean getOut = true;
        // Only the first two slots are filled. They are shown as the message lines of the
        // confirmation.
        String[] recordChg = new String[4];
        for (int r = 0; r < main.rtModel.records.size(); r++) {
            Record record = (Record) main.rtModel.records.get(r);
            if (record.isContentChanged()) {
                String recordId = record.getName();
                if (recordId == null) {
                    // A record without a name is identified by its row index, for example "3".
                    recordId = "" + r;
                }
                recordChg[0] = Resource.string("RecordHasChanged", recordId);
                recordChg[1] = Resource.string("Exit");
                int response = requestConfirmation(recordChg, "Exit Confirmation", JOptionPane.YES_NO_OPTION);
                // With YES_NO_OPTION a reply of 1 is "No". The first refusal cancels the exit, and
                // setting r past the end stops the loop, so no further records are asked about.
                if (response == JOptionPane.NO_OPTION) {
                    getOut = false;
                    r = main.rtModel.records.size() + 1;
                }
            }
        }

        // save options, close trace file and output streams
        if (getOut) {
            // Options are saved and the trace file is closed before the output streams are closed
            // and the JVM exits.
            Resource.saveOptions();
            if (trace != null) {
                trace.closeTraceFile();
            }
            if (stdoutPrintStream != null) {
                stdoutPrintStream.close();
            }
            if (stderrPrintStream != null) {
                stderrPrintStream.close();
            }
            if (stdoutFileOutputStream != null) {
                try {
                    stdoutFileOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (stderrFileOutputStream != null) {
                try {
                    stderrFileOutputStream.close();
                } catch (IOException e) {
                }
            }
            // The JVM ends here, so in standalone mode shutDown never returns true. A caller only
            // ever sees false, meaning the exit was refused or not allowed.
            System.exit(0);
        }

        return getOut;
    }

	/** generate Encapsulator classes in specified directory
	 * for each selected record
	 */
	public void generateJavaFiles() {
		File defaultGenDirectory;
		String lastGenDirectory = Resource.getOption("GenDirectory");
		// A missing or empty GenDirectory option falls back to the process working directory.
		if (lastGenDirectory == null || lastGenDirectory.length() == 0) {
            defaultGenDirectory = new File(System.getProperty("user.dir"));
		} else {
			defaultGenDirectory = new File(lastGenDirectory);
		}
		chooser.setCurrentDirectory(defaultGenDirectory);

		ListSelectionModel selectionModel = recordTable.getSelectionModel();
		int firstIndex = selectionModel.getMinSelectionIndex();
		int lastIndex = selectionModel.getMaxSelectionIndex();

		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// When one row is selected (min and max indexes match), the dialog title names that record.
		if (firstIndex != lastIndex || firstIndex < 0) {
			chooser.setDialogTitle(Resource.string("SelectLocation"));
		} else {
			Record record = (Record)rtModel.records.get(firstIndex);
            chooser.setDialogTitle(Resource.string("SelectLocationFor",
													record.getName()));
		}

        int state;
        // Script mode skips the dialog and treats the remembered or working directory as approved.
        if (Resource.getBooleanOption("ScriptMode")) {
            state = JFileChooser.APPROVE_OPTION;
            chooser.setSelectedFile(defaultGenDirectory);
        } else {
            state = chooser.showDialog(this,Resource.string("GenerateJava"));
        }
        File genDirectory = chooser.getSelectedFile();

		if (genDirectory != null && state == JFileChooser.APPROVE_OPTION) {
            LinkedList javaFiles = new LinkedList();
            LinkedList errors = new LinkedList();
            int successCount = 0;
            int failureCount = 0;
            ExportingJavaClass exportingJavaClass = new ExportingJavaClass();

			// The selection may have gaps between min and max, so each index in the range is
			// checked before its record is generated.
			for (int index = firstIndex; index <= lastIndex; index++) {
				if (selectionModel.isSelectedIndex(index)) {
					Record record = (Record) rtModel.records.get(index);
                    File newFile = exportingJavaClass.generateCustomRecord(record, genDirectory.getAbsolutePath());

                    if (newFile == null) {
                        // Failure to generate Java class
                        failureCount++;
                        // Keeps whatever text the status line shows at that moment as the error
                        // entry for this file.
                        errors.add(status.getText());
                    } else {
                        successCount++;
                        javaFiles.add(newFile);
                        if (Resource.getBooleanOption("GenerateTransferObject")) {
                            newFile = exportingJavaClass.generateTransferObject(record, genDirectory.getAbsolutePath());
                            if (newFile == null) {
                                // Failure to generate Transfer Object
                                failureCount++;
                                errors.add(status.getText());
                            } else {
                                successCount++;
                                javaFiles.add(newFile);
                            }
                        }
                    }
				}
			}
			// if we generated more than one Java class and there were errors,
			// report the errors
			int total = successCount + failureCount;
			if (errors.size() > 0) {  // if there was an error...
				if (total > 1) { 	  // ...and we generated more than one class
					showStatus(Resource.string("GenerateManyFailed"));
                    reportError((String[]) errors.toArray(new String[errors.size()]));
				}
			} else {  // there were no errors
				if (total > 1) { 	  // ...and we generated more than one class
					showStatus(Resource.string("GenerateManySucceeded",""+javaFiles.size()));
				}

                // Compiling happens only when every file was generated without error.
                if (Resource.getBooleanOption("CompileFromJava") && javaFiles.size() > 0) {
                    exportingJavaClass.compile(javaFiles);
                }
            }
        }
	}

    //==================================================================================================================
    // Utility methods for reporting errors
    //==================================================================================================================

    /**
     * Reports error to user via Main Window message area
     * @param errorMessage an Object such as String, StringBuffer, or String[] which specifies the error to be reported
     */
    static public void reportError(Object errorMessage, boolean terminate) {
        Resource.reportError(errorMessage, terminate, false, -1);
    }

    /**
     * Reports error to user via Main Window message area
     * @param errorMessage an Object such as String, StringBuffer, or String[] which specifies the error to be reported
     */
    static public void reportError(Object errorMessage, boolean terminate, boolean wrapText) {
        Resource.reportError(errorMessage, terminate, wrapText, -1);
    }

    /**
     * Reports error to user via Main Window message area
     * @param errorMessage an Object such as String, StringBuffer, or String[] which specifies the error to be reported
     */
    static public void reportError(Object errorMessage) {
        Resource.reportError(errorMessage, false, false, -1);
    }

    /**
     * Reports error to user via Main Window message area
     * @param errorMessage a <TT>String</TT> that would be displayed in the message area
     */
    static public void reportSyntaxError(Object errorMessage) {
        Resource.reportError(errorMessage, false, false, 3);
    }

    /**
     * Reports Exceptions to user via Main Window message area
     * @param e the Exception to be reported
     */
    public static void reportException(String message, Exception e) {
        boolean hasMessage = e.getMessage() != null;
        // The array has 2 entries when the exception has no message, so "null" is never shown as a
        // line.
        String [] errorMsg = new String[hasMessage ? 3 : 2];
        errorMsg[0] = message;
        errorMsg[1] = Utils.reducedClassName(e.getClass());
        if (hasMessage) {
            errorMsg[2] = e.getMessage();
        }
        reportError(errorMsg);
    }

    /**
     * Reports a failure to convert a value string to the given class.
     */
    public static void reportCastError(Exception x, String valueString, Class theClass, String action) {
        String[] errorInfo = new String[3];
        String className = Utils.reducedClassName(theClass);
        // For a String target the UnableToCastLen1 text is used instead of UnableToCast.
        if (className.equals("String")) {
            errorInfo[0] = Resource.string("UnableToCastLen1", valueString, className);
        } else {
            errorInfo[0] = Resource.string("UnableToCast", valueString, className);
        }

        String exceptionName = Utils.reducedClassName(x.getClass());
        // A plain Exception adds no name prefix. Any other exception type is shown as "Name:
        // message".
        if (exceptionName.equals("Exception")) {
            exceptionName = "";
        } else {
            exceptionName = exceptionName + ": ";
        }
        errorInfo[1] = exceptionName + x.getMessage();
        errorInfo[2] = action;
        reportError(errorInfo);
    }

    /**
     * Report information to user via Main Window message area
     * @param message the information to be reported
     */
    public static void reportInformation(Object message) {
        reportInformation(message, "");
    }

    /**
     * Report information to user via Main Window message area
     * @param message the information to be reported
     */
    public static void reportInformation(Object message, String title) {
        // main may still be null here, in which case the dialog has no owner window.
        JOptionPane.showMessageDialog(main, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Request user to confirm via Main Window
     * @param question the question to be displayed
     */
    public static int requestConfirmation(Object question, String title, int optionType) {
        // Returns the JOptionPane option constant chosen by the user.
        return JOptionPane.showConfirmDialog(main, question, title, optionType, JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * Ask user a question via Main Window with default user <TT>options</TT>
     * @param question the question to be displayed
     */
    public static int askQuestion(Object question, String title, Object[] options) {
        return askQuestion(question, title, options, null);
    }

    /**
     * Ask user a question via Main Window with user specified <TT>options</TT>
     * @param question the question to be displayed
     */
    public static int askQuestion(Object question, String title, Object[] options, Object defaultValue) {
        int result;
        // When no dialog can be shown, the answer is the index of defaultValue in options. It is 0
        // if defaultValue is null or not among the options. For example, options {"Yes","No"} with
        // default "No" gives 1.
        if (!Resource.isStandaloneApplication() || Resource.getBooleanOption("ScriptMode")) {
            result = 0;
            for (int i = 0; i < options.length; i++) {
                if (options[i].equals(defaultValue)) {
                    result = i;
                    break;
                }
            }
        } else {
            result = JOptionPane.showOptionDialog(main, question, title, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
                                                      null, options, defaultValue);
        }
        return result;
    }
}
