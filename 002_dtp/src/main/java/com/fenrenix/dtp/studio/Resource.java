package com.fenrenix.dtp.studio;

import com.fenrenix.dtp.connector.StringUtil;

import java.awt.Container;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.PropertyResourceBundle;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Provides access to the resource file, which contains language-specific
 * strings, and user options.
 */
public class Resource
   {
      private static PropertyResourceBundle resources;
      private static Properties defaultOptions;
      private static SlimProperties options;
      private static boolean initialized = false;
      private static boolean standaloneApplication;
      /**
       * These stay null when the plug-in class or a method cannot be resolved; the log and report
       * methods then drop their messages silently.
       */
      private static Class DtpraPluginClass;
      private static Method logErrorMessageMethod;
      private static Method logInternalErrorMessageMethod;
      private static Method logInfoMessageMethod;
      private static Method reportErrorMethod;
      private static Method reportWarningMethod;

      private Resource()
         {
            // Prevents instantiation
         }

/***************************************************************************
* initialize()
*
* Find and open the resource file.  Set the StandaloneApplication flag
* and call the appropriate method for reporting status, if the file can't
* be found.
***************************************************************************/
      public static void initialize(boolean standaloneApplication)
         {
            Resource.standaloneApplication = standaloneApplication;

            // Reflection keeps the plug-in class out of the compile-time dependencies. If one
            // lookup fails, the methods found before it stay set and the rest remain null.
            if (!standaloneApplication)
               {
                  // use reflection to access DtpraPlugin methods
                  try
                     {
                        Class StringClass = Class.forName("java.lang.String");
                        Class ObjectClass = Class.forName("java.lang.Object");
                        Class IntegerClass = Class.forName("java.lang.Integer");
                        DtpraPluginClass = Class.forName("com.fenrenix.dtp.plugin.internal.DtpraPlugin");
                        // Log methods take a single String; report methods take (Object, Integer),
                        // matching the arguments built in reportError and reportWarning.
                        Class[] parameterTypes = { StringClass };
                        logErrorMessageMethod = DtpraPluginClass.getMethod("logErrorMessage", parameterTypes);
                        logInternalErrorMessageMethod = DtpraPluginClass.getMethod("logInternalErrorMessage", parameterTypes);
                        logInfoMessageMethod = DtpraPluginClass.getMethod("logInfoMessage", parameterTypes);
                        parameterTypes = new Class[] { ObjectClass, IntegerClass };
                        reportErrorMethod = DtpraPluginClass.getMethod("reportError", parameterTypes);
                        reportWarningMethod = DtpraPluginClass.getMethod("reportWarning", parameterTypes);
                     }
                  catch (Exception ex)
                     {
                     } // swallow exception
               }

            // A relative resource name resolves against this class's package, so Studio.resources
            // must sit beside Resource.
            InputStream ris = Resource.class.getResourceAsStream("Studio.resources");

            // With no resource file, resources stays null; string() and validStringKey() then
            // catch the resulting exception and return their fallback values.
            if (ris == null)
               {
                  if (standaloneApplication)
                     AppMain.reportError("File Studio.resources not found", true);
                  else
                     logErrorMessage("File Studio.resources not found");
               }
            else
               {
                  try
                     {
                        resources = new PropertyResourceBundle(ris);
                     }
                  catch (IOException ioe)
                     {
                        logErrorMessage("Error opening Studio.resources");
                     }  // end try-catch
               }
            // Create "defaultOptions", and set up the values which are resources
            // of the application, rather than user-specified options
            defaultOptions = new Properties();
            // User options are layered over these defaults, so any key missing from Studio.ini
            // falls back to the value set here.
            setDefaults(defaultOptions);  // method defined below

            // Now specify how to access the options, and contain the defaults
            options = new SlimProperties(defaultOptions);

            // Load the user options from Studio.ini when running stand-alone
            if (standaloneApplication)
               {
                  // This is the same path saveOptions writes to.
                  File theFile = new File(System.getProperty("user.dir") + File.separator + "Studio.ini");
                  FileInputStream fis = null;
                  // With no Studio.ini, only the defaults apply.
                  if (theFile.exists())
                     {
                        try
                           {
                              fis = new FileInputStream(theFile);
                           }
                        catch (FileNotFoundException fnfe)
                           {
                           } // swallow this
                     }

                  if (fis != null)
                     {
                        // Load user options
                        try
                           {
                              options.load(fis);
                              fis.close();
                           }
                        catch (IOException ioe2)
                           {
                              // A read failure is logged, and any options not read keep their
                              // default values.
                              logErrorMessage(string("OptionsError"));
                              try { fis.close(); } catch (IOException ioe3) {}
                           }
                     } //end if fis
               }

            // Set last, so saveOptions refuses to write until initialization has completed.
            initialized = true;

         } // end method initialize


/***************************************************************************
* setDefaults()
*
* Set the default option values.
***************************************************************************/
      private static void setDefaults(Properties defaults)
         {
            // An unset user.dir gives an empty prefix, so the directory defaults become relative
            // paths.
            String userDir = System.getProperty("user.dir", "");

            // Use the defaults to specify paths, etc. based on the current
            // directory.
            defaults.setProperty("ImportDirectory", userDir);
            defaults.setProperty("ImportRule", "Previous");
            defaults.setProperty("UserImportSelection", "true");

            defaults.setProperty("GenDirectory", userDir);
            defaults.setProperty("GenRule", "Previous");
            defaults.setProperty("InnerClassUsage", "Minimize");

            defaults.setProperty("GenViewType","X_C_TYPE");
            defaults.setProperty("GenerateTransferObject", "true");
            defaults.setProperty("IncludeFillerFields", "false");
            defaults.setProperty("IncludeTpurcodeField", "true");
            defaults.setProperty("IncludeServiceSuccessField", "true");
            defaults.setProperty("IncludeVersionComment", "true");
            defaults.setProperty("CompileFromJava", "true");
            defaults.setProperty("ViewGenerateFile", "true");

            defaults.setProperty("ViewExportFile", "true");
            defaults.setProperty("ExportRule", "Previous");
            defaults.setProperty("ExportDirectory", userDir);
            defaults.setProperty("ExportCOBOLExtension", ".cbl");  // default extension
            defaults.setProperty("ExportViewExtension", ".v");  // default extension

            // Properties rejects a null value, so a missing compiler is stored as an empty string.
            if (StringUtil.findJavaCompiler() == null)
               defaults.setProperty("JavaCompiler", "");
            else
               defaults.setProperty("JavaCompiler", StringUtil.findJavaCompiler());

            defaults.setProperty("JavaToolRule", "Previous");

            // The backslash fallback applies only when file.separator is unset.
            String separator = System.getProperty("file.separator", "\\");
            defaults.setProperty("HelpLocation", userDir + separator + "documentation" + separator + "studio" + separator);

            defaults.setProperty("ScriptMode", "false");
            defaults.setProperty("MCP", "false");
            defaults.setProperty("PromptForSystemType", "true");

            defaults.setProperty("ConfirmationRequired", "true");

            defaults.setProperty("ReplaceHyphens", "false");
            defaults.setProperty("ShiftNameToLowerCase", "true");
            defaults.setProperty("ForceUpperCaseAfterHyphen", "true");

            defaults.setProperty("TraceMenuEnabled", "false");
            defaults.setProperty("TraceOn", "false");
            defaults.setProperty("TraceToFile", "true");
            defaults.setProperty("TraceToLog", "false");
            defaults.setProperty("TraceToSystemOut", "false");
            defaults.setProperty("TraceMethodCalls", "false");
            defaults.setProperty("TraceConstructors", "false");
            defaults.setProperty("TraceOffOnExit", "true");
            defaults.setProperty("TraceFileDirectory", System.getProperty("user.dir", ""));
            defaults.setProperty("TraceFileName", "Trace.txt");
            defaults.setProperty("TraceExcludableMethods",
               "getItem,findItem,getItemCount,getValueAt,getRowCount,"+
               "isCellEditable,readStatement,updateDisplay");
            // By default every excludable method is also excluded from tracing.
            defaults.setProperty("TraceExcludedMethods", defaults.getProperty("TraceExcludableMethods"));
            defaults.setProperty("TraceKeys", "");
            defaults.setProperty("TraceRecursion", "false");
            defaults.setProperty("TraceParse", "false");
            defaults.setProperty("TraceInput/Output", "false");
            defaults.setProperty("TraceItem_Tree", "false");
            defaults.setProperty("TraceExport", "false");

            // Each _Classes list names the Java classes a DTP type may map to, and the matching
            // _Default below is always one of them. Keep that true when editing either list.
            defaults.setProperty("DTP_Short_Classes", "Boolean,Short");
            defaults.setProperty("DTP_Long_Classes", "Boolean,Integer");
            defaults.setProperty("DTP_Int_Classes", "Boolean,Integer");
            defaults.setProperty("DTP_Float_Classes", "Float");
            defaults.setProperty("DTP_Double_Classes", "Double");
            defaults.setProperty("DTP_CharTranslate_Classes", "Boolean,Byte,byte[ ],Character,String");
            defaults.setProperty("DTP_Char_Classes", "Boolean,Byte,byte[ ],Character,String");
            defaults.setProperty("DTP_CArray_Classes", "Boolean,Byte,byte[ ],Character,String,Long,Short,Integer,BigInteger,BigDecimal");
            defaults.setProperty("DTP_String_Classes", "Character,String");
            defaults.setProperty("DTP_MCP_Decimal_Classes", "Long,Short,Integer,BigInteger,BigDecimal");
            defaults.setProperty("DTP_MCP_Packed_Decimal_Classes", "Long,Short,Integer,BigInteger,BigDecimal");
            defaults.setProperty("DTP_MCP_Single_Classes", "Double,Float");
            defaults.setProperty("DTP_MCP_Double_Classes", "Double,Float");
            defaults.setProperty("DTP_MCP_Binary_Classes", "Byte");

            defaults.setProperty("DTP_Short_Default", "Short");
            defaults.setProperty("DTP_Long_Default", "Integer");
            defaults.setProperty("DTP_Int_Default", "Integer");
            defaults.setProperty("DTP_Float_Default", "Float");
            defaults.setProperty("DTP_Double_Default", "Double");
            defaults.setProperty("DTP_CharTranslate_Default", "String");
            defaults.setProperty("DTP_Char_Default", "String");
            defaults.setProperty("DTP_CArray_Default", "String");
            defaults.setProperty("DTP_String_Default", "String");
            defaults.setProperty("DTP_MCP_Decimal_Default", "Integer");
            defaults.setProperty("DTP_MCP_Packed_Decimal_Default", "Integer");
            defaults.setProperty("DTP_MCP_Single_Default", "Float");
            defaults.setProperty("DTP_MCP_Double_Default", "Double");
            defaults.setProperty("DTP_MCP_Binary_Default", "Byte");

            // default accelerator for each menu item
            for (int i = 0; i < MenuBar.getMenuItemCount(); i++)
               {
                  String itemKey = MenuBar.getMenuItemKey(i);
                  // Key is the item key plus "_Accelerator"; string concatenation turns a null
                  // accelerator into the text "null".
                  defaults.setProperty(itemKey+"_Accelerator",
                     ""+MenuBar.getAccelerator(itemKey));
               }

         } // end method setDefaults


   /***********************
    * Error reporting, Warnings, and Messages
    * These methods will redirect the output if the application is
    * running under control of the plug-in
    ***********************/

/***************************************************************************
* logErrorMessage()
*
* Redirect the error message to the plug-in log file, if the application
* is running as a plug-in.
***************************************************************************/
      public static void logErrorMessage(String message)
         {
            // Before initialize() runs, standaloneApplication is false and the method is null, so
            // the message is dropped.
            if (standaloneApplication)
               {
                  System.err.println(message);
                  System.err.flush();
               }
            else if (logErrorMessageMethod != null)
               {
                  Object[] args = { message };
                  try {
                     // The null target means the plug-in method is invoked as a static method.
                     logErrorMessageMethod.invoke(null, args);
                  }
                  catch (Exception e)
                     {} // swallow this exception
               }
         } // end method logErrorMessage


/***************************************************************************
* logInternalErrorMessage()
*
* Redirect the internal error message to the plug-in log file, if the
* application is running as a plug-in.
***************************************************************************/
      public static void logInternalErrorMessage(String message)
         {
            if (standaloneApplication)
               {
                  // The prefix is added only on the console; the plug-in receives the bare
                  // message.
                  System.err.println("Internal error: " + message);
                  System.err.flush();
               }
            else if (logInternalErrorMessageMethod != null)
               {
                  Object[] args = { message };
                  try {
                     logInternalErrorMessageMethod.invoke(null, args);
                  }
                  catch (Exception e)
                     {} // swallow this exception
               }
         } // end method logInternalErrorMessage


/***************************************************************************
* logInfoMessage()
*
* Redirect the message to the plug-in log file, if the application is
* running as a plug-in.
***************************************************************************/
      public static void logInfoMessage(String message)
         {
            if (standaloneApplication)
               {
                  // Informational messages go to standard output, not standard error.
                  System.out.println(message);
                  System.out.flush();
               }
            else if (logInfoMessageMethod != null)
               {
                  Object[] args = { message };
                  try {
                     logInfoMessageMethod.invoke(null, args);
                  }
                  catch (Exception e)
                     {} // swallow this exception
               }
         } // end method logInfoMessage


/***************************************************************************
* reportError()
*
* Display an error message.  Display with JOptionPane if the application
* is running stand-alone.
***************************************************************************/
      protected static void reportError(Object errorMessage, boolean terminate, boolean wrapText, int firstFixed)
         {
            // In plug-in mode only errorMessage and firstFixed are passed on; terminate and
            // wrapText have no effect there.
            if (!standaloneApplication)
               {
                  if (reportErrorMethod != null)
                     {
                        // Boxed so the argument matches the Integer parameter type resolved in
                        // initialize().
                        Object[] args = { errorMessage, new Integer(firstFixed) };
                        try {
                           reportErrorMethod.invoke(null, args);
                        }
                        catch (Exception e)
                           {} // swallow this exception
                     }
                  return;  // don't do anything else here
               }

            // errorMessage must be a String or a String[]; any other type fails at the cast.
            if (errorMessage instanceof String)
               Trace.error((String)errorMessage);
            else
               Trace.error((String[])errorMessage);

            // Output the error message to the default log file
            logErrorMessage("ERROR:");
            if (errorMessage instanceof String)
               logErrorMessage("    " + (String)errorMessage);
            else
               {
                  String[] messages = (String[])errorMessage;
                  for (int i = 0; i < messages.length; i++)
                     logErrorMessage("    " + messages[i]);
               }

            // In script mode the message is still logged and terminate is still honoured; only the
            // dialog is skipped.
            if (!getBooleanOption("ScriptMode"))
               {
                  // show the error in a dialog unless in script mode
                  if (wrapText && errorMessage instanceof String)
                     errorMessage = "<html>" + "<table width=600>" + "<tr><td>" + errorMessage + "</td></tr>" + "</table></html>";

                  JOptionPane errorPane = new JOptionPane(errorMessage, JOptionPane.ERROR_MESSAGE);
                  // A negative firstFixed keeps every line in the default font. For a String[]
                  // message each element becomes its own label, so firstFixed 2 with five lines
                  // sets lines 2 to 4 in monospaced type; a value at or past the count changes
                  // nothing.
                  if (firstFixed >= 0)
                     {
                        // Relies on the internal component layout of JOptionPane
                        // to reach the message labels.
                        Font oldFont = errorPane.getFont();
                        Font newFont = new Font("Monospaced", oldFont.getStyle(), oldFont.getSize());
                        Container container = (Container)errorPane.getComponent(0);
                        container = (Container)container.getComponent(0);
                        container = (Container)container.getComponent(1);
                        int componentCount = container.getComponentCount();
                        for (int i = firstFixed; i < componentCount; i++)
                           ((JLabel)container.getComponent(i)).setFont(newFont);
                     }
                  JDialog errorDialog = errorPane.createDialog(null, string("Error"));
                  // The modal dialog blocks until dismissed, so termination happens only after the
                  // user has seen the error.
                  errorDialog.setModal(true);
                  errorDialog.show();
               }

            if (terminate)
               {
                  AppMain.shutDown();  // stop the application
               }
         } // end method reportError


/***************************************************************************
* reportWarning()
*
* Display a warning message.  Display with JOptionPane if the application
* is running stand-alone.
***************************************************************************/
      public static void reportWarning(Object message, int firstFixed)
         {
            // Warnings never terminate. Like errors, they go through Trace.error and
            // logErrorMessage, under a "WARNING:" header.
            if (!standaloneApplication)
               {
                  if (reportWarningMethod != null)
                     {
                        Object[] args = { message, new Integer(firstFixed) };
                        try {
                           reportWarningMethod.invoke(null, args);
                        }
                        catch (Exception e)
                           {} // swallow this exception
                     }
                  return;  // don't do anything else here
               }

            if (message instanceof String)
               Trace.error((String)message);
            else
               Trace.error((String[])message);

            // Output the warning message to the default log file
            logErrorMessage("WARNING:");
            if (message instanceof String)
               logErrorMessage("    " + (String)message);
            else
               {
                  String[] messages = (String[])message;
                  for (int i = 0; i < messages.length; i++)
                     logErrorMessage("    " + messages[i]);
               }

            if (!getBooleanOption("ScriptMode"))
               {
                  JOptionPane warningPane = new JOptionPane(message, JOptionPane.WARNING_MESSAGE);
                  if (firstFixed >= 0)
                     {
                        // Relies on the internal component layout of JOptionPane
                        // to reach the message labels.
                        Font oldFont = warningPane.getFont();
                        Font newFont = new Font("Monospaced", oldFont.getStyle(), oldFont.getSize());
                        Container container = (Container)warningPane.getComponent(0);
                        container = (Container)container.getComponent(0);
                        container = (Container)container.getComponent(1);
                        int componentCount = container.getComponentCount();
                        for (int i = firstFixed; i < componentCount; i++)
                           ((JLabel)container.getComponent(i)).setFont(newFont);
                     }
                  JDialog warningDialog = warningPane.createDialog(null, string("Warning"));
                  warningDialog.setModal(true);
                  warningDialog.show();
               }
         } // end method reportWarning


   /***********************
    *  Language strings
    ***********************/

/***************************************************************************
* validStringKey()
*
* Indicate whether the resource key is currently bound.
***************************************************************************/
      public static boolean validStringKey(String key)
         {
            boolean value;
            try
               {
                  // Any exception means unbound: a missing key, and also a null bundle when
                  // Studio.resources was not found.
                  resources.getString(key);
                  value = true;
               }
            catch (Exception e)
               {
                  value = false;
               }

            return value;

         } // end method validStringKey


/***************************************************************************
* string()
*
* Get a string from PropertyResourceBundle, or return an error message.
***************************************************************************/
      public static String string(String key)
         {
            String message;
            try
               {
                  message = resources.getString(key);
               }
            catch (Exception e)
               {
                  // Returning a message instead of throwing lets the missing key show up in the UI
                  // text.
                  message = "resource key '" + key + "' not found";
               }

            return message;

         } // end method string


/***************************************************************************
* string() with one argument
*
* Get a string from PropertyResourceBundle, or return an error message.
* Insert the single parameter into the string.
***************************************************************************/
      public static String string(String key, String token)
         {
            String result;
            try
               {
                  result = resources.getString(key);
               }
            catch (Exception e)
               {
                  return "resource key '" + key + "' not found";
               }

            // Every "<1>" is replaced, and each search restarts from the beginning, so token must
            // not itself contain "<1>". Example: "File <1> not found" with "a.v" gives "File a.v
            // not found"; 3 is the length of the marker.
            int insertAt = result.indexOf("<1>");
            while (insertAt >= 0)
               {
                  result = result.substring(0,insertAt) + token + result.substring(insertAt+3);
                  insertAt = result.indexOf("<1>");
               }

            return result;

         } // end method string with one argument


/***************************************************************************
* string() with two arguments
*
* Get a string from PropertyResourceBundle, or return an error message.
* Insert the two parameters into the string.
***************************************************************************/
      public static String string(String key, String token1, String token2)
         {
            String result;
            try
               {
                  result = resources.getString(key);
               }
            catch (Exception e)
               {
                  return "resource key '" + key + "' not found";
               }

            // "<1>" is filled first, so a token1 containing "<2>" would be filled by token2 in the
            // next loop. Neither token may contain its own marker.
            int insertAt = result.indexOf("<1>");
            while (insertAt >= 0)
               {
                  result = result.substring(0,insertAt) + token1 + result.substring(insertAt+3);
                  insertAt = result.indexOf("<1>");
               }
            insertAt = result.indexOf("<2>");
            while (insertAt >= 0)
               {
                  result = result.substring(0,insertAt) + token2 + result.substring(insertAt+3);
                  insertAt = result.indexOf("<2>");
               }

            return result;

         } // end method string with two arguments


   /***********************
    *  Program options
    ***********************/

/***************************************************************************
* getOption()
*
* Get an option from Properties, or return an error message.
***************************************************************************/
      public static String getOption(String key)
         {
            // An unknown key returns descriptive text, never null, so callers can use the result
            // without a null check.
            return options.getProperty(key, "option key '" + key + "' unknown");

         } // end method getOption


/***************************************************************************
* getBooleanOption()
*
* Get a boolean value from Properties.
***************************************************************************/
      public static boolean getBooleanOption(String key)
         {
            return options.getBooleanProperty(key);

         } // end method getBooleanOption


/***************************************************************************
* getIntOption()
*
* Get an int value from Properties.
***************************************************************************/
      public static int getIntOption(String key)
         {
            return options.getIntProperty(key);

         } // end method getIntOption


/***************************************************************************
* setOption()
*
* Specify an option.
***************************************************************************/
      public static Object setOption(String key, String newValue)
         {
            return options.setProperty(key, newValue);

         } // end method setOption


/***************************************************************************
* setBooleanOption()
*
* Specify a boolean option.
***************************************************************************/
      public static Object setBooleanOption(String key, boolean newValue)
         {
            return options.setBooleanProperty(key, newValue);

         } // end method setBooleanOption


/***************************************************************************
* setIntOption()
*
* Specify an int option.
***************************************************************************/
      public static Object setIntOption(String key, int newValue)
         {
            return options.setIntProperty(key, newValue);

         } // end method setIntOption


/***************************************************************************
* saveOptions()
*
* Write the options to Studio.ini.  Saving the options is not essential,
* so no exception is thrown.
***************************************************************************/
      public static void saveOptions()
         {
            // If TraceOffOnExit is set, turn off the trace option
            if (getBooleanOption("TraceOffOnExit"))
               setBooleanOption("TraceOn", false);

            // Options are saved only after initialize() has run
            if (!initialized)
               return;

            // Written in both standalone and plug-in mode, at the same path initialize() reads,
            // though only standalone mode reads it back.
            File outfile = new File(System.getProperty("user.dir") + File.separator + "Studio.ini");
            FileOutputStream fos = null;
            try
               {
                  // If the file cannot be created, the options are simply not saved.
                  fos = new FileOutputStream(outfile);
               }
            catch (IOException fnfe)
               {
                  Trace.error("Error creating FileOutputStream for options");
                  return;
               }

            // Write options to the file
            try
               {
                  options.store(fos, "Studio program options");
                  fos.close();
               }
            catch (IOException ioe)
               {
                  Trace.error("Error writing options to Studio.ini");
                  try { fos.close(); } catch (IOException ioe2) {}
               } // not essential -- swallow this exception

         } // end method saveOptions


/***************************************************************************
* isStandaloneApplication()
*
* Indicate whether this application is running standalone or under the control
* of the plug-in.
***************************************************************************/
      public static boolean isStandaloneApplication()
         {
            return standaloneApplication;

         } // end method isStandaloneApplication




   } //end class Resource
