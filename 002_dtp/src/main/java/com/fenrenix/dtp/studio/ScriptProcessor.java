package com.fenrenix.dtp.studio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Reads commands from a script text file and executes them,
 * essentially acting as a test driver.
 * <p>
 * Command names are case-insensitive.  Lines starting with '#' are comments.
 * The "Exit" command shuts down the application.
 */
public class ScriptProcessor
{

    /**
     * Stays null when the script file cannot be opened; the constructor reports that error.
     */
    private BufferedReader fileReader = null; // The script file
    private int            lineNumber = 0;    // The line number being processed (used for error messages)
    private String         line;              // The current line being processed
    private String         fields[];          // The words making up the line being processed


    /**
     * Constructor.
     *
     * @param  scriptFileName  The name of the script file
     */
    protected ScriptProcessor(String scriptFileName)
    {
        // Open the script file
        try
        {
            fileReader = new BufferedReader(new FileReader(scriptFileName));
        }
        catch(FileNotFoundException e)
        {
            // FileNotFoundException may carry no message, so the file name is used instead.
            String message = e.getMessage();
            if (message == null) message = scriptFileName;
            AppMain.reportError(Resource.string("FileNotFoundEx", message), true);
        }
    }


    /**
     * Execute the commands in the script file.
     */
    protected void execute()
    {
        // An IOException ends the whole script; no later lines are read.
        try
        {
            // As long as there are lines available:
            while ((line = fileReader.readLine()) != null)
            {
                // Trimmed first so an indented "#" still marks a comment and split yields no empty
                // leading field.
                line = line.trim();
                // Counts every physical line, including comments and blanks, so syntax errors name
                // the real line in the file.
                lineNumber++;

                // Skip blank and comment lines
                if (line.length() == 0 || line.startsWith("#")) continue;

                // Parse the words out of the line
                fields = line.split("\\s+");
                // split always returns at least one element.
                if (fields.length > 0)
                {
                    // If it is the Exit command
                    if (fields[0].equalsIgnoreCase("Exit"))
                    {
                        // Shut down this application
                        AppMain.shutDown();
                    }

                    // Else, if it is the ExportCobol command
                    else if (fields[0].equalsIgnoreCase("ExportCobol"))
                    {
                        // Do it
                        processExportCobol();
                    }

                    // Else, if it is the ExportView command
                    else if (fields[0].equalsIgnoreCase("ExportView"))
                    {
                        // Do it
                        processExportView();
                    }

                    // Else, if it is the GenerateJava command
                    else if (fields[0].equalsIgnoreCase("GenerateJava"))
                    {
                        // Do it
                        processGenerateJava();
                    }

                    // Else, if it is the ImportCobol command
                    else if (fields[0].equalsIgnoreCase("ImportCobol"))
                    {
                        // Do it
                        processImportCobol();
                    }

                    // Else, if it is the ImportView command
                    else if (fields[0].equalsIgnoreCase("ImportView"))
                    {
                        // Do it
                        processImportView();
                    }

                    // Else, if it is the SelectRecord command
                    else if (fields[0].equalsIgnoreCase("SelectRecord"))
                    {
                        // Do it
                        processSelectRecord();
                    }

                    // Else, if it is the SetOption command
                    else if (fields[0].equalsIgnoreCase("SetOption"))
                    {
                        // Do it
                        processSetOption();
                    }

                    // Else, if it is the Sleep command
                    else if (fields[0].equalsIgnoreCase("Sleep"))
                    {
                        // Do it
                        processSleep();
                    }

                    // Else, it is an unknown command; just report it and keep going
                    else AppMain.reportError("Unknown script command ignored: " + fields[0]);
                }
            }
        }
        catch (IOException e)
        {
            AppMain.reportError(Resource.string(e.getMessage()), true);
        }
        finally
        {
            if (fileReader != null)
            {
                try
                {
                    fileReader.close();
                }
                catch (IOException e){}
            }
        }
    }


    /**
     * Each command checks its word count first; a wrong count reports the usage and the script
     * goes on with the next line.
     */
    private void processExportCobol()
    {
        if (fields.length != 1)
        {
            syntaxError("ExportCobol");
        }
        else
        {
            try
            {
                // invokeAndWait runs the work on the Swing event thread and blocks until it
                // finishes, so the next script line never starts before the GUI action completes.
                // It must not be called from the event thread itself. Exceptions thrown inside
                // run() arrive wrapped in InvocationTargetException, are printed, and do not stop
                // the script.
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        // ExportCobol passes COBOL and ExportView passes VIEW, the same codes ImportCobol
                        // and ImportView hand to doImport.
                        Exporter.exportToFile(Record.COBOL,
                                              AppMain.main);
                    }
                });
            }
            catch (InterruptedException e){e.printStackTrace();}
            catch (InvocationTargetException e){e.printStackTrace();}
        }
    }


    private void processExportView()
    {
        if (fields.length != 1)
        {
            syntaxError("ExportView");
        }
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        Exporter.exportToFile(Record.VIEW,
                                              AppMain.main);
                    }
                });
            }
            catch (InterruptedException e){e.printStackTrace();}
            catch (InvocationTargetException e){e.printStackTrace();}
        }
    }


    private void processGenerateJava()
    {
        if (fields.length != 1)
        {
            syntaxError("GenerateJava");
        }
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        AppMain.main.generateJavaFiles();
                    }
                });
            }
            catch (InterruptedException e){e.printStackTrace();}
            catch (InvocationTargetException e){e.printStackTrace();}
        }
    }


    private void processImportCobol()
    {
        // The file name must be a single word because fields are split on whitespace; a path
        // containing blanks cannot be given.
        if (fields.length != 2)
        {
            syntaxError("ImportCobol < file>");
        }
        else
        {
            doImport(Record.COBOL);
        }
    }


    private void processImportView()
    {
        if (fields.length != 2)
        {
            syntaxError("ImportView < file>");
        }
        else
        {
            doImport(Record.VIEW);
        }
    }


    private void processSelectRecord()
    {
        // Any number of names may follow; if the first one is ALL, the rest are ignored.
        if (fields.length < 2)
        {
            syntaxError("SelectRecord {<record1> [<record2> ...] | ALL}");
        }
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        int numRecords = AppMain.main.rtModel.records.size();
                        ListSelectionModel selectionModel = AppMain.main.recordTable.getSelectionModel();
                        // Cleared first, so the command replaces the selection rather than adding
                        // to it.
                        selectionModel.clearSelection();

                        // If ALL was specified:
                        if (fields[1].equalsIgnoreCase("ALL"))
                        {
                            // Select all records
                            selectionModel.addSelectionInterval(0, numRecords - 1);
                        }

                        // Else, ALL was not specified; scan the records for a name match:
                        else
                        {
                            // For each specified record name:
                            for (int i = 1; i < fields.length; i++)
                            {
                                // Stays -1 if no record has the name; a missing name only warns,
                                // and the remaining names are still processed.
                                int selectionIndex = -1;

                                // Look for the matching record:
                                for (int r = 0; r < numRecords; r++)
                                {
                                    Record rec = (Record) AppMain.main.rtModel.records.get(r);
                                    // Names match case-sensitively, unlike command names; the
                                    // first record with the name is the one selected.
                                    if (rec.getName().equals(fields[i]))
                                    {
                                        selectionIndex = r;
                                        break;
                                    }
                                }

                                // If the record was not found:
                                if (selectionIndex == -1)
                                {
                                    // Report this and ignore it
                                    Resource.reportWarning("Record '" + fields[i] +
                                                           "' not found; selection was not set.", -1);
                                }

                                // Else, the record was found:
                                else
                                {
                                    // Select it
                                    selectionModel.addSelectionInterval(selectionIndex, selectionIndex);
                                }
                            }
                        }
                    }
                });
            }
            catch (InterruptedException e){e.printStackTrace();}
            catch (InvocationTargetException e){e.printStackTrace();}
        }
    }


    private void processSetOption()
    {
        // Name and value are one word each, so a value containing blanks cannot be set from a
        // script.
        if (fields.length != 3)
        {
            syntaxError("SetOption <optionName> <optionValue>");
        }
        else
        {
            // Update the application option
            Resource.setOption(fields[1], fields[2]);
        }
    }


    private void processSleep()
    {
        if (fields.length != 2)
        {
            syntaxError("Sleep <miliseconds>");
        }
        else
        {
            // Parse the time to sleep
            long millis = -1;
            // A non-numeric argument reports the usage and leaves millis at -1, so nothing sleeps.
            try
            {
                millis = Long.parseLong(fields[1]);
            }
            catch (NumberFormatException nfe)
            {
                syntaxError("Sleep <miliseconds>");
            }

            // If we have a time to sleep
            if (millis > 0)
            {
                // Zero or negative values skip the sleep; an interrupt only ends it early.
                try
                {
                    Thread.sleep(millis);
                }
                catch (InterruptedException e){}
            }
        }
    }


    private void doImport(final int recordType)
    {
        // A relative path is resolved against the ImportDirectory option; an absolute path is used
        // as is.
        File tempFile = new File(fields[1]);
        if ( ! tempFile.isAbsolute())
        {
            tempFile = new File(Resource.getOption("ImportDirectory"), fields[1]);
        }
        // The anonymous Runnable can only capture final locals, hence this copy; recordType is
        // final for the same reason.
        final File theFile = tempFile;

        try
        {
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    // Only a missing file is reported here; any other exception leaving run()
                    // reaches the InvocationTargetException handler below.
                    try
                    {
                        // Import the file
                        Importer importer = new Importer(theFile, recordType);
                        importer.importRecords();
                    }
                    catch(FileNotFoundException e)
                    {
                        String message = e.getMessage();
                        if (message == null)
                            message = theFile.getAbsolutePath();
                        AppMain.reportError(Resource.string("FileNotFoundEx", message));
                    }
                }
            });
        }
        catch (InterruptedException e){e.printStackTrace();}
        catch (InvocationTargetException e){e.printStackTrace();}
    }


    /**
     * Three-line message: the 1-based line number, the trimmed line text, and the expected usage.
     */
    private void syntaxError(String correctUsage)
    {
        String[] messages = new String[3];

        messages[0] =       "Syntax error on line number " + lineNumber + ":";
        messages[1] = "    " + line;
        messages[2] = "Usage: "+ correctUsage;

        AppMain.reportError(messages);
    }

}
