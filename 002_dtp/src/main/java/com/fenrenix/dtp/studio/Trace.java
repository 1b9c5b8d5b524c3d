package com.fenrenix.dtp.studio;

import com.fenrenix.dtp.xatmi.DtpField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.AbstractCollection;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * The static entry points forward to the most recently constructed instance. Before any Trace
 * exists, they do nothing and traceActive returns false.
 */
public class Trace extends JDialog implements ActionListener, WindowListener {
  private static Trace _this = null;

  private static String traceState = "";

  private TextArea ta = null;

  private JScrollPane logPanel = null;

  private JTabbedPane tabbedPane = null;

  private JButton startStopButton = null;

  private JButton closeButton = null;

  private JButton showHideButton = null;

  private JButton saveButton = null;

  private JButton clearButton = null;

  private JCheckBox traceToFile = null;

  private JCheckBox traceToLog = null;

  private JCheckBox traceToSystemOut = null;

  private JCheckBox traceCallsCheckbox = null;

  private JCheckBox traceConstructorsCheckbox = null;

  private JCheckBox offOnExit = null;

  private String indent = "";

  /**
   * This is the stack of open method and constructor entries, pushed on enter and popped on exit.
   */
  private LinkedList methods = new LinkedList();

  // List of methods from which trace is excluded
  private LinkedList excludedMethods = new LinkedList();

  // List of methods which can be excluded via checkbox
  private LinkedList excludableMethods = new LinkedList();

  private static String[] keyNames = {"Recursion", "Parse", "Input/Output", "Item_Tree", "Export"};

  private LinkedList traceKeys = new LinkedList();

  /**
   * This array is parallel to traceKeys: index i holds the active flag for traceKeys.get(i).
   */
  private boolean[] traceKeyState;

  private boolean traceOn = false;

  private boolean useTraceFile = false;

  private boolean useTraceLog = false;

  private boolean useSystemOut = false;

  private boolean traceConstructors = false;

  private boolean traceMethodCalls = false;

  private String title = "Trace Control";

  private File traceFile = null;

  private PrintWriter tracePrinter = null;

  public Trace() {
    super();
    _this = this;

    traceOn = Resource.getBooleanOption("TraceOn");
    useTraceFile = Resource.getBooleanOption("TraceToFile");
    useTraceLog = Resource.getBooleanOption("TraceToLog");
    useSystemOut = Resource.getBooleanOption("TraceToSystemOut");
    traceConstructors = Resource.getBooleanOption("TraceConstructors");
    traceMethodCalls = Resource.getBooleanOption("TraceMethodCalls");

    addWindowListener(this);

    // Load the list of methods which are excluded from trace
    String[] method = StringTokenizer2.getTokens(Resource.getOption("TraceExcludedMethods"));
    for (int i = 0; i < method.length; i++)
      excludedMethods.add(method[i]);

    // Find those methods which can be excluded, then build a corresponding list
    // of JCheckBox objects
    method = StringTokenizer2.getTokens(Resource.getOption("TraceExcludableMethods"));
    for (int i = 0; i < method.length; i++) {
      // An excludable method starts checked when it already appears in the excluded list.
      boolean isExcluded = excludedMethods.indexOf(method[i]) != -1;
      JCheckBox methodCheckBox = new JCheckBox(method[i], isExcluded);
      methodCheckBox.addActionListener(this);
      excludableMethods.add(methodCheckBox);
    }

    // Initialise list of the standard trace keys
    for (int i = 0; i < keyNames.length; i++)
      traceKeys.add(keyNames[i]);

    // Add extra keys to the list defined by the user in the "TraceKeys" property
    String[] key = StringTokenizer2.getTokens(Resource.getOption("TraceKeys"));
    // User keys follow the five standard keys, so the standard keys always keep indexes 0 to 4.
    for (int i = 0; i < key.length; i++)
      traceKeys.add(key[i]);

    // Initialise the boolean array which records whether or not each key is
    // active
    traceKeyState = new boolean[traceKeys.size()];
    for (int i = 0; i < traceKeyState.length; i++)
      traceKeyState[i] = Resource.getBooleanOption("Trace" + (String) traceKeys.get(i));

    setTitle(new String(title));

    Container contentPane = getContentPane();
    contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

    tabbedPane = new JTabbedPane();
    contentPane.add(tabbedPane);

    JPanel controlPanel = new JPanel(new BorderLayout());
    JPanel controlButtons = new JPanel();
    controlButtons.setLayout(new BoxLayout(controlButtons, BoxLayout.Y_AXIS));
    controlPanel.add(controlButtons, BorderLayout.WEST);

    startStopButton = new JButton(traceOn ? "Stop Trace" : "Start Trace");
    startStopButton.addActionListener(this);
    Utils.setMaximumHeight(startStopButton, startStopButton.preferredSize().height);
    controlButtons.add(startStopButton);

    closeButton = new JButton("Close File");
    closeButton.addActionListener(this);
    closeButton.setEnabled(false);
    Utils.setMaximumHeight(closeButton, closeButton.preferredSize().height);
    controlButtons.add(closeButton);

    showHideButton = new JButton("Show Log");
    showHideButton.addActionListener(this);
    Utils.setMaximumHeight(showHideButton, showHideButton.preferredSize().height);
    controlButtons.add(showHideButton);

    clearButton = new JButton("Clear Log");
    clearButton.addActionListener(this);
    Utils.setMaximumHeight(clearButton, clearButton.preferredSize().height);
    controlButtons.add(clearButton);

    saveButton = new JButton("Save Log");
    saveButton.addActionListener(this);
    Utils.setMaximumHeight(saveButton, saveButton.preferredSize().height);
    controlButtons.add(saveButton);

    controlButtons.add(Box.createVerticalGlue());

    // With three fixed rows, GridLayout adds columns as needed. Ten checkboxes, for example, give
    // four columns.
    JPanel traceKeyPanel = new JPanel(new GridLayout(3, 3));
    traceKeyPanel.setBorder(BorderFactory.createTitledBorder("Trace Selectors"));
    controlPanel.add(traceKeyPanel, BorderLayout.CENTER);

    traceCallsCheckbox = new JCheckBox("Trace Method Calls", traceMethodCalls);
    traceCallsCheckbox.addActionListener(this);
    Utils.setMaximumHeight(traceCallsCheckbox, traceCallsCheckbox.getPreferredSize().height);
    traceKeyPanel.add(traceCallsCheckbox);

    traceConstructorsCheckbox = new JCheckBox("Trace Constructors", traceConstructors);
    traceConstructorsCheckbox.addActionListener(this);
    Utils.setMaximumHeight(traceConstructorsCheckbox, traceConstructorsCheckbox.getPreferredSize().height);
    traceKeyPanel.add(traceConstructorsCheckbox);

    for (int k = 0; k < traceKeys.size(); k++) {
      JCheckBox keyCheckBox = new JCheckBox((String) traceKeys.get(k), traceKeyState[k]);
      keyCheckBox.addActionListener(this);
      Utils.setMaximumHeight(keyCheckBox, keyCheckBox.getPreferredSize().height);
      traceKeyPanel.add(keyCheckBox);
    }

    tabbedPane.add(controlPanel, "Controls");

    JPanel outPanel = new JPanel();
    outPanel.setLayout(new BoxLayout(outPanel, BoxLayout.Y_AXIS));
    outPanel.setBorder(BorderFactory.createTitledBorder("Trace Destinations"));

    // This is the same path that openTraceFile builds from the same two options.
    String fileName = Resource.getOption("TraceFileDirectory") + File.separator + Resource.getOption("TraceFileName");

    traceToFile = new JCheckBox("Trace to File[" + fileName + "]", useTraceFile);
    traceToFile.addActionListener(this);
    outPanel.add(traceToFile);

    traceToLog = new JCheckBox("Trace to Log", useTraceLog);
    traceToLog.addActionListener(this);
    outPanel.add(traceToLog);

    traceToSystemOut = new JCheckBox("Trace to System.out", useSystemOut);
    traceToSystemOut.addActionListener(this);
    outPanel.add(traceToSystemOut);
    outPanel.add(Box.createVerticalGlue());

    tabbedPane.add(outPanel, "Destinations");

    // Zero rows means a fixed three columns, with as many rows as needed.
    JPanel excludedPanel = new JPanel(new GridLayout(0, 3));
    excludedPanel.setBorder(BorderFactory.createTitledBorder("Excluded Methods"));
    for (int i = 0; i < excludableMethods.size(); i++)
      excludedPanel.add((JCheckBox) excludableMethods.get(i));

    tabbedPane.add(excludedPanel, "Methods");

    JPanel optionsPanel = new JPanel(new GridLayout(3, 3));
    optionsPanel.setBorder(BorderFactory.createTitledBorder("Trace Options"));
    offOnExit = new JCheckBox("Turn trace off when program exits",
                              Resource.getBooleanOption("TraceOffOnExit"));
    offOnExit.addActionListener(this);
    optionsPanel.add(offOnExit);

    tabbedPane.add(optionsPanel, "Options");

    ta = new TextArea();
    logPanel = new JScrollPane(ta);
    logPanel.setPreferredSize(new Dimension(500, 350));

    contentPane.add(logPanel);
    logPanel.setVisible(false);

    setStartStopBackground();
    updateLogDisplay();
    pack();
    setBackground(Color.lightGray);
    setVisible(false);
  }

  public static void staticSetVisible(boolean visible) {
    if (_this != null)
      _this.setVisible(visible);
  }

  public static String getTraceState() {
    return traceState;
  }

  /**
   * Create and open the trace file. This method is called from the print methods when the trace file is
   * required but is not yet open.
   */
  private void openTraceFile() {
    traceFile = new File(Resource.getOption("TraceFileDirectory"), Resource.getOption("TraceFileName"));

    try {
      tracePrinter = new PrintWriter(new FileWriter(traceFile));
      closeButton.setEnabled(true);
    }
    catch (IOException ioe) {
      boolean wasUsingFile = useTraceFile;
      useTraceFile = false;
      error(ioe.toString());
      useTraceFile = wasUsingFile;
    }
  }

  /**
   * Close the trace file, if open.
   */
  void closeTraceFile() {
    if (tracePrinter == null)
      return;

    tracePrinter.flush();
    tracePrinter.close();
    tracePrinter = null;
    closeButton.setEnabled(false);
  }

  private void updateLogDisplay() {
    boolean isVisible = logPanel.isVisible();
    int tabbedPaneHeight = tabbedPane.getPreferredSize().height;
    int logHeight = logPanel.getPreferredSize().height;
    if (isVisible)
      setSize(530, tabbedPaneHeight + logHeight + 30);
    else
      setSize(530, tabbedPaneHeight + 30);

    saveButton.setVisible(isVisible);
    clearButton.setVisible(isVisible);
    showHideButton.setText(isVisible ? "Hide Log" : "Show Log");
    pack();
  }

  @Override
  public void setFont(Font font) {
    // This can run before ta is assigned, for example from the JDialog constructor, hence the null
    // check.
    if (ta != null)
      ta.setFont(font);
    super.setFont(font);
  }

  private void copyToFile() {
    PrintWriter writer = null;

    JFileChooser chooser = new JFileChooser();
    int state = chooser.showSaveDialog(this);
    File saveFile = chooser.getSelectedFile();
    if (saveFile != null && state == JFileChooser.APPROVE_OPTION) {
      try {
        writer = new PrintWriter(new FileWriter(saveFile));
      }
      catch (IOException ioe) {
        println(Resource.string("UnableToSave", ioe.getMessage()));
      }
      // Splitting on "\n" drops empty lines. Each kept line is written with "\r" before println's
      // own line separator.
      StringTokenizer txt = new StringTokenizer(ta.getText(), "\n");
      if (writer != null) {
        while (txt.hasMoreTokens())
          writer.println(txt.nextToken() + "\r");
        writer.close();
      }
    }
  }

  private void setStartStopBackground() {
    if (!traceOn)
      startStopButton.setBackground(Color.RED);
    else if (!useTraceFile && !useTraceLog && !useSystemOut) {
      startStopButton.setBackground(Color.YELLOW);
    }
    else {
      startStopButton.setBackground(Color.GREEN);
    }
  }

  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    // The log is cleared to a single space rather than to an empty string.
    if (source == clearButton)
      ta.setText(" ");
    else if (source == saveButton)
      copyToFile();
    else if (source == startStopButton) {
      setTraceOn(!traceOn);
    }
    else if (source == closeButton) {
      // Closing the file also stops tracing. The next write to the file reopens it through
      // printToTraceFile, and FileWriter truncates the existing contents.
      setTraceOn(false);
      closeTraceFile();
    }
    else if (source == showHideButton) {
      logPanel.setVisible(!logPanel.isVisible());
      updateLogDisplay();
    }
    else if ( (source == traceToFile) && (useTraceFile != traceToFile.isSelected())) {
      useTraceFile = traceToFile.isSelected();
      Resource.setBooleanOption("TraceToFile", useTraceFile);
      setStartStopBackground();
      // The message is printed after the flag changes. "started" therefore reaches the newly
      // enabled destination, while "stopped" does not reach the one just disabled.
      println("Trace output to trace file "
          + (traceFile != null ? traceFile.getName() : Resource.getOption("TraceFileName"))
          + (useTraceFile ? " started" : " stopped"));
    }
    else if ( (source == traceToLog) && (useTraceLog != traceToLog.isSelected())) {
      useTraceLog = traceToLog.isSelected();
      Resource.setBooleanOption("TraceToLog", useTraceLog);
      setStartStopBackground();
      println("Trace output to trace log" + (useTraceLog ? " started" : " stopped"));
    }
    else if ( (source == traceToSystemOut) && (useSystemOut != traceToSystemOut.isSelected())) {
      useSystemOut = traceToSystemOut.isSelected();
      Resource.setBooleanOption("TraceToSystemOut", useSystemOut);
      setStartStopBackground();
      println("Trace output to System.out " + (useSystemOut ? "started" : "stopped"));
    }
    else if (source == traceCallsCheckbox) {
      traceMethodCalls = traceCallsCheckbox.isSelected();
      Resource.setBooleanOption("TraceMethodCalls", traceMethodCalls);
      println("Method call tracing " + (traceMethodCalls ? "started" : "stopped"));
    }
    else if (source == traceConstructorsCheckbox) {
      traceConstructors = traceConstructorsCheckbox.isSelected();
      Resource.setBooleanOption("TraceConstructors", traceConstructors);
      println("Constructor tracing " + (traceConstructors ? "started" : "stopped"));
    }
    else if (source == offOnExit) {
      Resource.setBooleanOption("TraceOffOnExit", offOnExit.isSelected());
    }
    else if (excludableMethods.indexOf(source) != -1) {
      // For each method which can be excluded from tracing, there is a
      // corresponding
      // checkbox in the "excludableMethods" list. If such a checkbox was
      // selected, we
      // need to update the list of excluded methods, then update the property
      // which
      // holds this list.
      JCheckBox methodCheckBox = (JCheckBox) source;
      String method = methodCheckBox.getText();
      if (methodCheckBox.isSelected()) {
        // We want to exclude this from tracing
        if (excludedMethods.indexOf(method) == -1)
          excludedMethods.add(method);
      }
      else
        excludedMethods.remove(method);
      Resource.setOption("TraceExcludedMethods", StringTokenizer2.delimitedList(excludedMethods.toArray()));
    }
    else if (source instanceof JCheckBox) {
      // For each trace key there is a corresponding checkbox in the
      // "traceKeys" list. If such a checkbox was selected, update the active
      // flag for that key, then update the corresponding option so that it will
      // be propagated to the next work session.
      JCheckBox keyCheckBox = (JCheckBox) source;
      String key = keyCheckBox.getText();
      // Key checkboxes are matched by their label, so a label must equal its key name exactly.
      // With duplicate keys, indexOf returns the first, so every duplicate box updates the first
      // entry.
      int index = traceKeys.indexOf(key);
      if (index != -1) {
        traceKeyState[index] = keyCheckBox.isSelected();
        Resource.setBooleanOption("Trace" + key, traceKeyState[index]);
        println(key + " tracing " + (traceKeyState[index] ? "started" : "stopped"));
      }
    }
  }

  /**
   * Return the state of the trace active flag for the specified trace key. If the key is "MethodCall" the
   * state of the "trace method calls" flag is returned. If the key is "Constructor" the state of the
   * "trace constructors" flag is returned. Otherwise, the trace key must be a member of the "traceKeys"
   * list for the call to return true.
   */
  public static boolean traceActive(String traceKey) {
    if (_this != null)
      return _this._traceActive(traceKey);
    return false;
  }

  private boolean _traceActive(String traceKey) {
    boolean result;
    // "Constructor" and "MethodCall" are matched ignoring case and take precedence over keys.
    // Other keys are matched case-sensitively, and an unknown key gives false.
    if (traceKey.equalsIgnoreCase("Constructor"))
      result = traceConstructors;
    else if (traceKey.equalsIgnoreCase("MethodCall")) {
      result = traceMethodCalls;
    }
    else
    {
      int index = traceKeys.indexOf(traceKey);
      if (index == -1)
        result = false;
      else
        result = traceKeyState[index];
    }
    return result;
  }

  private boolean methodIsExcluded(String theMethod) {
    return excludedMethods.indexOf(theMethod) != -1;
  }

  public static void setTraceOn(boolean newState) {
    if (_this != null) {
      _this._setTraceOn(newState);
    }
  }

  private void _setTraceOn(boolean newState) {
    // Repeated requests for the current state are ignored, so banners are never printed twice.
    if (traceOn == newState)
      return;
    // "Stopping Trace" is printed before traceOn changes and the start banner after, because
    // println outputs only while traceOn is true. Otherwise neither message would appear.
    if (traceOn) {
      println("Stopping Trace");
      println("--------------");
    }
    traceOn = newState;
    startStopButton.setText(traceOn ? "Stop Trace" : "Start Trace");
    Resource.setBooleanOption("TraceOn", traceOn);

    setStartStopBackground();

    if (traceOn) {
      println("--------------");
      print("Starting Trace  ");
      if (!useTraceFile && !useTraceLog && !useSystemOut) {
        println("** No output destination selected **");
      }
      else {
        String tempStr = "-  Destination(s) = ";
        // Each flag adds its own separator. With file and log selected this yields "-
        // Destination(s) = Trace File & Trace Log &", and the trailing "&" is then cut, leaving a
        // trailing space.
        tempStr = tempStr + (useTraceFile ? "Trace File &" : "") +
            (useTraceLog ? " Trace Log &" : "") + (useSystemOut ? " System.out" : "");
        if (tempStr.endsWith("&")) {
          tempStr = tempStr.substring(0, tempStr.length() - 1);
        }
        println(tempStr);
      }
      // Example: with Constructors and Parse active this gives "Trace Options:
      // Constructors,Parse"; with nothing active it gives "Trace Options: None".
      String tempStr = "Trace Options: ";
      tempStr = tempStr + (traceConstructors ? "Constructors," : "");
      tempStr = tempStr + (traceMethodCalls ? "Method Calls," : "");
      for (int i = 0; i < traceKeys.size(); i++) {
        tempStr = tempStr + (traceKeyState[i] ? (String) traceKeys.get(i) + "," : "");
      }
      if (tempStr.endsWith(","))
        tempStr = tempStr.substring(0, tempStr.length() - 1);
      if (tempStr.equals("Trace Options: "))
        tempStr = tempStr + "None";
      println(tempStr);
    }
  }

  private boolean isStartOfLine = true;

  private String systemOutText = "";

  public static void println() {
    println("");
  }

  public static void println(String s) {
    if (_this != null)
      print(s, _this.traceOn, true);
  }

  public static void print(String s) {
    if (_this != null)
      print(s, _this.traceOn, false);

  }

  public static void println(String traceKey, String s) {
    if (_this != null) {
      // Keyed output needs both the global traceOn switch and the key itself to be active.
      boolean active = _this.traceOn && traceActive(traceKey);
      print(s, active, true);
    }
  }

  public static void print(String traceKey, String s) {
    if (_this != null) {
      boolean active = _this.traceOn && traceActive(traceKey);
      print(s, active, false);
    }
  }

  /**
   * Print a string padded to the given column width. This method is useful for tabulated output where one
   * or more column widths must be standardised to give reasonable alignment.
   */
  public static void printColumn(String s, int columnWidth) {
    printColumn(s, columnWidth, RIGHT_ALIGNMENT);
  }

  /**
   * Print a string padded to the given column width. The third parameter determines how the text will be
   * aligned within the column. This method is useful for tabulated output where one or more column widths
   * must be standardised to give greater alignment.
   */
  public static void printColumn(String s, int columnWidth, float alignment) {
    if (_this != null)
      print(Utils.padStringToWidth(s, columnWidth, alignment), _this.traceOn, false);
  }

  public static void flush() {
    if (_this != null)
      _this._flush();
  }

  private void _flush() {
    if ( (useTraceFile) && (tracePrinter != null))
      tracePrinter.flush();

    if (useSystemOut)
      System.out.flush();
  }

  /**
   * outputOK alone decides whether anything is written, so callers of this overload bypass the
   * traceOn check.
   */
  public static void print(String s, boolean outputOK, boolean endOfLine) {
    if (_this != null) {
      _this._print(s, outputOK, endOfLine);
    }
  }

  private void _print(String s, boolean outputOK, boolean endOfLine) {
    if (outputOK) {
      if (useTraceFile) {
        printToTraceFile(s, endOfLine);
      }

      if (useTraceLog) {
        printToDialog(s, endOfLine);
      }

      if (useSystemOut) {
        printToSystemOut(s, endOfLine);
      }

      // isStartOfLine is shared by every destination and changes only when output actually
      // happened. Indent is written only at the start of a line.
      isStartOfLine = endOfLine;
    }

    // Flushing happens at every end of line, even when this output was suppressed.
    if (endOfLine)
      flush();
  }

  public static void error(String s) {
    String[] strArray = new String[1];
    strArray[0] = s;
    error(strArray);
  }

  public static void error(String[] s) {
    if (_this != null)
      _this._error(s);
  }

  private void _error(String[] s) {
    // Errors always reach the dialog log, even when traceOn or useTraceLog is false. An unfinished
    // line is ended first so the error starts on its own line.
    if (!isStartOfLine)
      printToDialog("", true);
    // Errors are always written to the log, regardless of whether tracing is
    // active
    for (int i = 0; i < s.length; i++)
      printToDialog(s[i], true);

    // Errors are written to the trace file and System.out only if tracing is
    // currently on
    if (traceOn && useTraceFile) {
      if ( (!isStartOfLine) && (!isStartOfLine))
        printToTraceFile("", true);
      printToTraceFile("******", true);
      for (int i = 0; i < s.length; i++)
        printToTraceFile(s[i], true);
      printToTraceFile("******", true);
    }

    if (traceOn && useSystemOut) {
      if (!isStartOfLine)
        printToSystemOut(systemOutText, true);
      printToSystemOut("******", true);
      for (int i = 0; i < s.length; i++)
        printToSystemOut(s[i], true);
      printToSystemOut("******", true);
    }
  }

  private void printToDialog(String s, boolean eol) {
    int len = ta.getText().length();

    // The log is capped near 30000 characters. When an append would pass the cap, as many
    // characters as the new text plus one are cut from the front, not whole lines. For example,
    // with len 29990, a 20-character s and an indent of 2, the total is 30013, so the first 21
    // characters are removed.
    if ( (s != null) && ( (len + s.length() + indent.length() + 1) > 30000))
      ta.replaceRange("", 0, s.length() + 1);

    if (isStartOfLine)
      ta.append(indent);
    if (s != null)
      ta.append(s);
    if (eol)
      ta.append("\n");
  }

  private void printToTraceFile(String s, boolean eol) {
    // The trace file is opened lazily on the first write that needs it.
    if (tracePrinter == null)
      openTraceFile();
    if (tracePrinter == null)
      return;

    if (isStartOfLine)
      tracePrinter.print(indent);

    if (eol)
      tracePrinter.println(s);
    else
      tracePrinter.print(s);
  }

  private void printToSystemOut(String s, boolean eol) {
    if (isStartOfLine)
      System.out.print(indent);

    if (eol)
      System.out.println(s);
    else
      System.out.print(s);
  }

  /**
   * Example: "a.b.C" with '.' gives "C"; a string with no separator is returned whole.
   */
  private static String getLastToken(String s, char separator) {
    int index = s.lastIndexOf(separator);
    if (index < 0)
      return s;
    return s.substring(index + 1);
  }

  /**
   * The argument must be non-null. Class.toString gives "class a.b.Foo", and the last token is
   * "Foo". A Traceable whose trace ID is "X" yields "Foo[X]"; a null trace ID leaves just "Foo".
   */
  public static String classID(Object theClass) {
    // Collections are identified by their full class name; a String is returned unmodified
    if (theClass instanceof AbstractCollection)
      return theClass.getClass().getName();
    else if (theClass instanceof String)
      return (String) theClass;

    // Get the full class name, strip the package name
    String id = getLastToken(theClass.getClass().toString(), '.');

    // Check whether the class is Traceable - if so, use the getTraceID method
    // to get a suitable
    // string identifying this instance
    if ( (theClass instanceof Traceable) || (theClass instanceof DtpField)) {
      String traceID;
      if (theClass instanceof Traceable)
        traceID = ( (Traceable) theClass).getTraceID();
      else
        traceID = ( (DtpField) theClass).getFieldName();
      // Strip the "@" from the class ID - only the tracable ID is required
      int atIndex = id.lastIndexOf('@');
      if (atIndex != -1)
        id = id.substring(0, atIndex);
      if (traceID != null)
        id = id + '[' + traceID + ']';
    }

    // Non-traceable - return final token (the class name)
    else {

      // If the name contains an "@" suffix, convert it to the form "[xxxxxx]"
      if (id.indexOf('@') != -1)
        id = id.replace('@', '[') + ']';
    }
    return id;
  }

  // Called from within class constructors
  public static void enterConstructor(Object theClass) {
    enterConstructor(theClass, "");
  }

  public static void enterConstructor(Object theClass, String params) {
    if ( (_this != null))
      _this._enterConstructor(theClass, params);
  }

  private void _enterConstructor(Object theClass, String params) {
    if (traceConstructors) {
      // Constructor frames are pushed and indented even while traceOn is false; only the println
      // is suppressed. A later exitConstructor prints "Exit <id> constructor" and pops this frame.
      methods.add("" + classID(theClass) + " constructor");
      println(classID(theClass) + "(" + params + ") constructor");
      indent = indent + "  ";
    }
  }

  // Called from within methods
  public static void enterMethod(Object theClass, String method) {
    enterMethod(theClass, method, "");
  }

  public static void enterMethod(Object theClass, String method, String params) {
    if (_this != null)
      _this._enterMethod(theClass, method, params);
  }

  private void _enterMethod(Object theClass, String method, String params) {
    if (traceOn && traceMethodCalls) {

      String previousMethod = null;
      if (methods.size() > 0)
        previousMethod = (String) methods.getLast();
      // The method is pushed before the exclusion and recursion checks. This keeps the stack
      // balanced with _exitMethod, which always pops, even for entries that printed nothing.
      methods.add(method);

      if (methodIsExcluded(method))
        return;

      // If this is a recursive call, we won't generate a trace unless the
      // recursion trace key is active
      if (method.equals(previousMethod) && (!traceActive("Recursion"))) {
        return;
      }

      println("Enter " + classID(theClass) + "." + method + "(" + params + ")");
      // Each traced entry indents later lines by two spaces, and each traced exit removes two.
      indent = indent + "  ";
    }
  }

  public static void callMethod(Object theClass, String method) {
    if (_this != null)
      _this._callMethod(theClass, method, "");
  }

  public static void callMethod(Object theClass, String method, String params) {
    if (_this != null)
      _this._callMethod(theClass, method, params);
  }

  private void _callMethod(Object theClass, String method, String params) {
    if (traceMethodCalls && !methodIsExcluded(method)) {
      println("Call " + classID(theClass) + "." + method + "(" + params + ")");
    }
  }

  // Trace an exit from a class constructor method
  public static void exitConstructor() {
    if (_this != null)
      _this._exitConstructor();
  }

  private void _exitConstructor() {
    if (traceConstructors && !methods.isEmpty()) {
      // The indent is trimmed only when at least two characters are present.
      if (indent.length() > 1)
        indent = indent.substring(2);
      println("Exit " + methods.getLast());
      methods.removeLast();
    }
  }

  public static void exitMethod() {
    if (_this != null)
      _this._exitMethod("");
  }

  public static void exitMethod(int result) {
    if (_this != null)
      _this._exitMethod("" + result);
  }

  public static void exitMethod(boolean result) {
    if (_this != null)
      _this._exitMethod("" + result);
  }

  public static void exitMethod(Object result) {
    if (_this != null)
      _this._exitMethod(result);
  }

  /**
   * Trace the exit from a method. The "result" parameter may be any object and is formatted
   * accordingly, or it may be null (in which case it will be formatted as "returning null"). If "result" is an
   * Exception, the trace will identify the type of exception and will print the exception message, for
   * example, "Exit getType throwing java.io.IOException[This is an error message]".
   */
  private void _exitMethod(Object result) {
    if (traceOn && traceMethodCalls && !methods.isEmpty()) {

      // If this is an exit from a recursive method call, then it is not traced
      // unless the recursion
      // trace key is active. Since we need to let the recursive exit modify
      // the record of method
      // calls, we don't bail out immediately, but set a flag to indicate
      // whether the trace is wanted
      boolean traceExit = true;
      // The stack is known not to be empty here, since LinkedList.getLast throws
      // NoSuchElementException on an empty list. An exitMethod with no open entry is ignored.
      String lastMethod = (String) methods.getLast();

      if (methodIsExcluded(lastMethod)) {
        traceExit = false;
      } else
        if (methods.size() > 1 && (!traceActive("Recursion"))) {
        String nextToLastMethod = (String) methods.
            get(methods.size() - 2);

        if (lastMethod.equals(nextToLastMethod))
          traceExit = false;
      }

      if (traceExit) {
        if (indent.length() > 1)
          indent = indent.substring(2);
        String exitString = "Exit " + lastMethod;

        if (result == null)
          exitString += " returning null";
        else if (result instanceof Exception) {
          // The exit from the current method was the result of propagating an
          // exception.
          // Output the exception class name and message.
          Exception e = (Exception) result;
          exitString += " throwing " + e.getClass().getName() + "[" + e.getMessage() + "]";
        }
        else if (result instanceof String && ( ( (String) result).equals(""))) {
          exitString += ""; // Nothing is appended for an empty result
        }
        else if (result instanceof CobolDataItem) {
          exitString += " returning CobolDataItem[" + ( (CobolDataItem) result).getName() + "]";
        }
        else
          exitString += " returning " + result;
        println(exitString);
      }
      // The pop happens whether or not an exit line was printed, so the stack depth always matches
      // the number of open entries.
      methods.removeLast();
    }
  }

  /**
   * A width of 999 or more shows as "-"; the height is padded toward three characters. For
   * example, 500x20 gives "500, 20", and 1200x5 gives "-,  5".
   */
  public static String dimensionString(Dimension dimension) {
    String valString;
    if (dimension.width >= 999)
      valString = "-,";
    else
      valString = "" + dimension.width + ",";

    int height = dimension.height;
    if (height >= 999)
      valString += "  -";
    else if (height >= 100)
      valString += ("" + height);
    else if (height >= 10)
      valString += (" " + height);
    else
      valString += ("  " + height);
    return valString;
  }

  /**
   * Returns the simple class name plus a detail in brackets. Containers that match no earlier test
   * show their layout manager, for example "JPanel[BorderLayout]".
   */
  public static String classString(Object object) {
    String fullName = object.getClass().getName();
    int index = fullName.lastIndexOf('.');
    String extraInfo = "";

    if (object instanceof JLabel)
      extraInfo = "[" + ( (JLabel) object).getText() + "]";
    else if (object instanceof JButton)
      extraInfo = "[" + ( (JButton) object).getLabel() + "]";
    else if (object instanceof JCheckBox)
      extraInfo = "[" + ( (JCheckBox) object).getText() + "]";
    else if (object instanceof JComboBox)
      extraInfo = "[" + ( (JComboBox) object).getSelectedItem() + "]";
    else if (object instanceof JTextField)
      extraInfo = "[" + ( (JTextField) object).getText() + "]";
    else if (object instanceof Container) {
      LayoutManager manager = ( (Container) object).getLayout();
      if (manager == null)
        extraInfo = "[null]";
      else
        extraInfo = "[" + classString(manager) + "]";
    }

    return fullName.substring(index + 1) + extraInfo;
  }

  public static void traceComponent(Component component, String description) {
    int nameWidth = 45;
    int sizeWidth = 10;
    println();
    println("traceComponent: " + description);
    println();
    printColumn("Component", nameWidth, LEFT_ALIGNMENT);
    printColumn("Location", sizeWidth);
    printColumn("Size", sizeWidth);
    printColumn("Pref Size", sizeWidth);
    printColumn("Max Size", sizeWidth);
    println();
    printColumn("_________", nameWidth, LEFT_ALIGNMENT);
    printColumn("________", sizeWidth);
    printColumn("____", sizeWidth);
    printColumn("_________", sizeWidth);
    printColumn("________", sizeWidth);
    println();
    traceComponent(component, "", nameWidth, sizeWidth);
  }

  private static void traceComponent(Component component, String indent, int nameWidth, int sizeWidth) {

    printColumn(indent + classString(component), nameWidth, LEFT_ALIGNMENT);
    // When the name overflows its column, the size columns continue on a new line after a blank
    // name column.
    if (nameWidth < (indent + classString(component)).length()) {
      println();
      printColumn(" ", nameWidth, LEFT_ALIGNMENT);
    }
    Point loc = component.getLocation();
    printColumn("" + loc.x + "," + loc.y, sizeWidth);
    printColumn(dimensionString(component.getSize()), sizeWidth);
    printColumn(dimensionString(component.getPreferredSize()), sizeWidth);
    printColumn(dimensionString(component.getMaximumSize()), sizeWidth);
    Trace.println("");
    // Each level of nesting adds one "_" to the indent.
    if (component instanceof Container) {
      Component[] components = ( (Container) component).getComponents();
      for (int i = 0; i < components.length; i++)
        traceComponent(components[i], indent + "_", nameWidth, sizeWidth);
    }
  }

  public static void printException(Exception e, String action) {

    // The action text is appended directly, with no separator.
    println(e.getClass().getName() + ": " + e.getMessage() + action);
  }

  /**
   * _this still refers to this dialog after dispose, so static trace calls keep using it.
   */
  public void windowClosing(WindowEvent e) {
    dispose();
  }

  public void windowOpened(WindowEvent e) {
  }

  public void windowClosed(WindowEvent e) {
  }

  public void windowActivated(WindowEvent e) {
  }

  public void windowDeactivated(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }
}
