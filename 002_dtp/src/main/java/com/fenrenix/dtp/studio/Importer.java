package com.fenrenix.dtp.studio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;

import javax.swing.JFileChooser;

/**
 * Reads COBOL (Record.COBOL) or view (Record.VIEW) source, splits it into records, and adds
 * them as Record objects.
 */
public class Importer extends CobolKeyWords implements Traceable, ParserConstants {

    /**
     * Static, so the MCP question is asked at most once per run, however many files are imported.
     */
    private static boolean haveImportedCOBOL = false;

    private final String baseFileName;
    private BufferedReader bufReader = null;
    private char commentChar;
    private boolean endOfFile = false;
    private LinkedList<Record> fImportedRecordList = new LinkedList<Record>();
    private final String fullFileName;
    private int lineNumberLength;
    private final int recType;
    private boolean removeLeadingLineNumber;
    private boolean removeTrailingLineNumber;

    public Importer(File inFile, int rType) throws FileNotFoundException {
        this(inFile, null, rType);
    }

    /**
     * When bufReader is null the file itself is opened. Line numbers are detected before any
     * statement is read, because detection marks and resets the reader at its start.
     */
    public Importer(File inFile, BufferedReader bufReader, int recType) throws FileNotFoundException {
        Trace.enterConstructor(this, ""+inFile.getName()+","+recType);
        fullFileName = inFile.getAbsolutePath();
        baseFileName = inFile.getName();
        this.recType = recType;
        // Any type other than COBOL is read with the view comment character.
        if (getRecType() == Record.COBOL) {                // COBOL
            commentChar = '*';
        } else {                                // View
            commentChar = '#';
        }

        if (bufReader == null) {
        	this.bufReader = new BufferedReader(new FileReader(inFile));
        } else {
        	this.bufReader = bufReader;
        }
        checkForLineNumbers();
        Trace.exitConstructor();
    }

    /**
     * Imports source records from a file chosen by the user.
     */
    protected static void importFromFile(int type, AppMain main) {
        Trace.enterMethod("Importer", "importFromFile", Record.getTypeText(type)+",AppMain");
        String lastImportDirectory = Resource.getOption("ImportDirectory");

        if (lastImportDirectory != "") {
            main.chooser.setCurrentDirectory(new File(lastImportDirectory));
        }
        else {
            main.chooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
        }

        main.chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int state = main.chooser.showOpenDialog(main);
        File inFile = main.chooser.getSelectedFile();
        // Cancelling or selecting nothing leaves without importing and without storing
        // ImportDirectory.
        if (inFile == null || state != JFileChooser.APPROVE_OPTION) {
            Trace.exitMethod();
            return;                                         ///// EARLY EXIT
        }

        /*
         ** If importing COBOL for the first time, ask if this is MCP or non-MCP ...
         */
        if (type == Record.COBOL
            && !haveImportedCOBOL
            && Resource.getBooleanOption("PromptForSystemType")) {

                // Set before asking, so the question is not repeated even if the dialog is
                // dismissed.
                haveImportedCOBOL = true;
                Object buttons[] = new Object[3];
                buttons[0] = "MCP";
                buttons[1] = Resource.string("NonMCP");
                buttons[2] = new OptionCheckBox("PromptForSystemType", false);
                String defaultValue = Resource.getBooleanOption("MCP") ? "MCP" : Resource.string("NonMCP");

                // Only answers 0 and 1 change the MCP setting; any other result leaves it as it
                // was.
                switch (AppMain.askQuestion(Resource.string("AskSystemType"),
                    Resource.string("AskSystemTitle"),
                    buttons, defaultValue)) {

                        case 0:
                            Utils.setMCP(true);		// MCP
                            break;

                        case 1:
                            Utils.setMCP(false);	// Non-MCP
                            break;
                }
            }

        try {
            // Constructing the Importer opens the file, and a missing file is reported by the
            // catch below.
            Importer importer = new Importer(inFile,type);
            importer.importRecords();
        }
        catch (FileNotFoundException e) {
            String message = e.getMessage();
            if (message == null) {
                message = inFile.getAbsolutePath();
            }
            AppMain.reportError(Resource.string("FileNotFoundEx", message), false, true);
        }
        // The directory is remembered even when the file could not be opened.
        Resource.setOption("ImportDirectory", inFile.getParent());
        Trace.exitMethod();
    }  
    //=========================================
    
    /**
     * Adds a new record to the record tab
     * @param recordTokens  List of Array of tokens values for each token in a source line for this record
     * @return state of adding the new record
     */    
    public boolean addNewRecord(LinkedList recordTokens) {
        Trace.enterMethod(this, "addNewRecord");
        Record newRecord;
        // Type VIEW builds a ViewRecord. Anything else builds a COBOLRecord with system type MCP_SYSTEM for
        // MCP and NON_MCP_SYSTEM otherwise.
        if (getRecType() == Record.VIEW) {
            newRecord = new ViewRecord(getFullFileName(), getBaseFileName());
        } else {
            int systemType = Resource.getBooleanOption("MCP")
                             ? MCP_SYSTEM : NON_MCP_SYSTEM;
            newRecord = new COBOLRecord(systemType, getFullFileName(), getBaseFileName());
        }
        newRecord.initializeFromTokens(recordTokens);
        // Records in error stay in the imported list but return false, so they are neither added
        // to the table nor counted as added.
        fImportedRecordList.add(newRecord);
        if (newRecord.isInErrorState()) {
            Trace.exitMethod(false);
            return false;
        }
        if (Resource.isStandaloneApplication()) {
            AppMain.main.rtModel.addRecord(newRecord);
        }
        AppMain.showStatus(Resource.string("RecordImported", newRecord.getName(), getBaseFileName()));
        Trace.exitMethod(true);
        return true;
    }
    
    public LinkedList<Record> getImportedRecordList() {
    	return fImportedRecordList;
    }

    public String getTraceID() {
        return getBaseFileName();
    }

    /**
     * Reads the whole stream and collects a token list per record. It then adds them all or, for
     * several records, lets the user choose. The reader is closed at the end.
     */
    public void importRecords() {
        Trace.enterMethod(this, "importRecords");
        LinkedList recordTokensList = new LinkedList(); // list of list of tokens for each record
        LinkedList recordNames = new LinkedList(); // list of record names
        try {
        // The first statement is read here because getRecord takes an already-read line and
        // returns the next unused one.
        String nextLine = readStatement();
        do {
            LinkedList recordTokens = new LinkedList();		// record to be added
            nextLine = getRecord(nextLine, recordTokens);
            if (recordTokens.size() > 0) {
                recordTokensList.add(recordTokens);
                // The first token array of a record is its header, and element 1 is the record
                // name, e.g. "01 CUST-REC" or "VIEW CUST".
                Token tokens[] = (Token[])recordTokens.get(0);
                recordNames.add(tokens[1].valueString());
            }
        }
        while (nextLine != null && endOfFile != true );

        if (Resource.isStandaloneApplication()) {
            int recordCount = recordNames.size();
            if (recordCount == 0) {
                if (getRecType() == Record.COBOL) {
                    AppMain.reportError(Resource.string("NoL1COBOLInFile", getBaseFileName()), false);
                } else {
                    AppMain.reportError(Resource.string("NoViewInFile", getBaseFileName()), false);
                }
            } else if (recordCount > 1 && Resource.getBooleanOption("UserImportSelection")) {
                String names[] = new String[recordCount];
                names = (String[])recordNames.toArray(names);
                new RecordSelectDialog(AppMain.main, this, names, recordTokensList);
            } else {
                addNewRecords(recordTokensList);
            }
        } else {
            addNewRecords(recordTokensList);
        }

        } finally {
        // The reader is closed even when it was supplied by the caller; close errors are ignored.
        try {
			if (bufReader != null) {
				bufReader.close();
			}
        } catch (IOException ioe) {}
        }

        Trace.exitMethod();
    }

    protected void addNewRecords(LinkedList recordTokensList) {
        int recordCount = recordTokensList.size();
        int addedCount = 0;
        for (int i = 0; i < recordCount; i++) {
            if (addNewRecord((LinkedList)recordTokensList.get(i))) {
                addedCount++;
            }
        }
        // The first row is selected only when more than one record was added.
        if ((addedCount > 1) && (Resource.isStandaloneApplication())) {
            AppMain.main.rtModel.selectRow(0);
        }
        AppMain.showStatus(Resource.string("RecordsImported", ""+addedCount, getBaseFileName()));
    }

    protected String getBaseFileName() {
        if (baseFileName == null) {
            return "";
        } else {
            return baseFileName;
        }
    }

    protected String getFullFileName() {
        if (fullFileName == null) {
            return "";
        } else {
            return fullFileName;
        }
    }

    protected int getRecType() {
        return recType;
    }

    /*##############################
     ###  Line Number Handling
     ##############################*/

    /**
     * Checks if an array of lines have leading line numbers.
     * @param  		lines 	the array of lines
     * @return      true, if leading line numbers are found
     */
    private boolean checkForLeadingLineNumbers(String[] lines) {

        int lineCount = lines.length;
        int[] numLen = new int[lineCount];
        int[] lineNumber = new int[lineCount];

        Trace.enterMethod(this, "checkForLeadingLineNumbers");
        if (lines.length == 0) {
            Trace.println("Input/Output", "Empty File");
            Trace.exitMethod(false);
            return false;                        ///// EARLY EXIT
        }

        for (int i = 0; i < lineCount; i++) {
            // The line number ends at the first space, '$' or '*'
            numLen[i] = Utils.indexOf(lines[i], " $*");
            // A line with no space, '$' or '*' is taken as all number. An empty line, or one
            // starting with '$' or '*', gives an empty candidate that fails to parse and rejects
            // line numbers.
            if (numLen[i] == -1) {
                numLen[i] = lines[i].length();	
            }
            
            try {
                // Numbers outside int range also throw and count as non-numbers.
                lineNumber[i] = Integer.parseInt(lines[i].substring(0, numLen[i]));
            } catch (NumberFormatException nfe) {
                Trace.println("Input/Output", "No line numbers (non-number in line " + i + ")");
                Trace.exitMethod(false);
                return false;                      ///// EARLY EXIT
            }
        }

        // Only the first length is tested here; the loop below makes every other line match it.
        if (numLen[0] < 3) {
            Trace.println("Input/Output", "No line numbers (less than 3 digits)");
            Trace.exitMethod(false);
            return false;                          ///// EARLY EXIT
        }

        for ( int j = 1; j < lineCount; j++) {
            if (numLen[j] != numLen[j - 1]) {
                Trace.println("Input/Output", "No line numbers (numbers not same length)");
                Trace.exitMethod(false);
                return false;                      ///// EARLY EXIT
            }
            // Numbers must strictly ascend. E.g. "000100 ...", "000200 ...", "000300 ..." passes
            // with lineNumberLength 6, while a repeated number fails.
            if (lineNumber[j] <= lineNumber[j - 1]) {
                Trace.println("Input/Output", "No line numbers (numbers not in ascending order)");
                Trace.exitMethod(false);
                return false;                      ///// EARLY EXIT
            }
        }
        lineNumberLength = numLen[0];
        Trace.println("Input/Output", "Line numbers found; lineNumberLength = " + lineNumberLength);
        Trace.exitMethod(true);
        return true;
    }

    /**
     * Checks the current buffer for the existence of line numbers.
     */
    //  - leading or trailing line numbers are stripped off before importing from file
    private void checkForLineNumbers() {
        Trace.enterMethod(this, "checkForLineNumbers");

        // Only the first three lines are sampled, or fewer in a shorter file.
        int lineCount = 3;
        String[] lines = new String[lineCount];

        try {
            // The mark allows 3000 characters; if reading or reset fails, no line numbers are
            // stripped.
            markCurrentLine(lineCount * 1000);
            
            for (int i = 0; i < lineCount; i++) {
                lines[i] = readLine();

                if (lines[i] == null) {
                    // Shrinking lineCount also ends the loop, so no further reads follow the end
                    // of the file.
                    lineCount = i;
                } else {
                    lines[i] = lines[i].trim();
                }
            }                                                      ///// for loop over lines done

            resetCurrentLine();
        } catch (IOException ioe) {
            removeLeadingLineNumber = false;
            removeTrailingLineNumber = false;
            Trace.exitMethod();
            return;                                 ///// EARLY EXIT
        }

        // If fewer lines than requested were read,
        // copy them into an array of the right size
        if (lineCount != lines.length) {
            String[] saveLines = new String[lines.length];
            saveLines = lines;
            lines = new String[lineCount];
            for (int i = 0; i < lineCount; i++) {
                lines[i] = saveLines[i];
            }
        }

        // Look for line numbers at the front first.
        if (checkForLeadingLineNumbers(lines)) {
            removeLeadingLineNumber = true;
        } else {
            // Now check lines for trailing line numbers.
            removeLeadingLineNumber = false;
            // Trailing numbers are checked only when leading ones are absent, so at most one flag
            // is true.
            removeTrailingLineNumber = checkForTrailingLineNumbers(lines);
        }

        Trace.exitMethod();
    }

    /**
     * Checks if an array of lines have trailing line numbers.
     *
     * @param  lines 	the array of lines
     *
     * @return      	true, if trailing line numbers are found
     */
    private boolean checkForTrailingLineNumbers(String[] lines) {

        int lineCount = lines.length;
        int[] numLen = new int[lineCount];
        int[] lineNumber = new int[lineCount];

        Trace.enterMethod(this, "checkForTrailingLineNumbers");
        if (lines.length == 0) {
            Trace.println("Input/Output", "Empty File");
            Trace.exitMethod(false);
            return false;    
        }

        for (int i = 0; i < lineCount; i++) {

            // The number candidate starts after the last space in the line
            int numberStart = lines[i].lastIndexOf(' ')+1;
            // E.g. "MOVE A TO B 00010" gives a candidate of length 5. A line with no space is
            // taken whole, and unlike leading numbers there is no minimum length.
            numLen[i] = lines[i].length()-numberStart;

            Trace.println("Input/Output", "numberStart="+numberStart+"  numLen["+i+"] = "+numLen[i]);
            Trace.println("Input/Output", "number candidate = "+lines[i].substring(numberStart));

            try {
                lineNumber[i] = Integer.parseInt(lines[i].substring(numberStart));
            } catch (NumberFormatException nfe) {
           	Trace.println("Input/Output", "No line numbers (non-number in line " + i + ")");
                Trace.exitMethod(false);
                return false;         
            }
        }                                                          ///// for loop over lines done

        for ( int j = 1; j < lineCount; j++) {
            if (numLen[j] != numLen[j - 1]) {
                Trace.println("Input/Output", "No line numbers (numbers not same length)");
                Trace.exitMethod(false);
                return false;
            }
            if (lineNumber[j] <= lineNumber[j - 1]) {
                Trace.println("Input/Output", "No line numbers (numbers not in ascending order)");
                Trace.exitMethod(false);
                return false;
            }
        }

        lineNumberLength = numLen[0];
        Trace.println("Input/Output", "Line numbers found; lineNumberLength = " + lineNumberLength);
        Trace.exitMethod(true);
        return true;
    }


    /**
     * finds the token list for the next record in the source stream
     *
     * @param startLine this was the line that was *already* read from the
     *		stream
     * @return the tokenList for the record layout found.
     * The reader will have been left at the point after the got
     *  line token list
     *
     */
    private Token[] findNextRecord(String startLine) {
        // Skips statements until a record header is found: for COBOL a level 1 entry with a name,
        // optionally followed by REDEFINES; for views "VIEW name". Returns null if none is found
        // before end of file.
        Trace.enterMethod(this, "findNextRecord", startLine);
        boolean				recordFound = false;
        String line = null;
        line = startLine;
        Token tokens[];
        do {
            tokens = parseTokens(line.trim());
            if (tokens != null) {
                switch (getRecType()) {
                	case Record.COBOL: // COBOL
                		if (tokens.length == 2 && tokens[0].equals(1)) { 

                			recordFound = true;
                		
                		// "01 X redefines Y" also looks like a record layout
                        } else if (tokens.length > 2 && tokens[0].equals(1) &&
                                tokens[2].equalsIgnoreCase("redefines")) {
                            recordFound = true;
                            
                            // Reduce tokens to the level number and the name
                            Token truncatedTokens[] = new Token[2];
                            // Only the level and the name are kept, so callers can read tokens[1]
                            // as the name either way.
                            truncatedTokens[0] = tokens[0];
                            truncatedTokens[1] = tokens[1];
                            tokens = truncatedTokens;
                        }
                        break;

                	case Record.VIEW: // View
                        if (tokens.length == 2) {
                            if (tokens[0].equals("VIEW")) {
                                recordFound = true;
                            }
                        }
                        break;
                }
            }
            // A new statement is read only when nothing was found, so the header statement stays
            // consumed.
            if (! recordFound) {
                line = readStatement();
            }
        }
        while (!recordFound && !endOfFile);

        if (recordFound) {
            Trace.exitMethod(Utils.tokenList(tokens));
            return tokens;
        } else {
            Trace.exitMethod(null);
            return null;
        }
    }

    /**
     * gets all tokens for a record
     *
     * @param startLine	Starting point - stream is NOT reset from this
     * @param record	The linked list to fill with the token arrays
     * @return		The last line READ (which is not part of data filled into
     *	 the list)
     * The reader will have been left at the point after the
     *  return value.
     */
    private String getRecord(
        String startLine,
        LinkedList record) {

        // The header tokens are added first, then each body statement, until the record ends or
        // the file does.
        Trace.enterMethod(this, "getRecord", startLine);
        String line = startLine;

        // advance to next COBOL or VIEW header
        Token tokens[] = findNextRecord(startLine);
        if (tokens == null) {		// the end!
            Trace.exitMethod(null);
            return null;
        }
        record.add(tokens);

        // Now we have got the level number (and name), process the record body
        line = readStatement();
        do {
            tokens = parseTokens(line);
            int num = tokens[0].getNumber();

            if (getRecType() == Record.COBOL) { // Check if hit next record already
                // A word, or a level below 2, starts the next record. That line is returned unused
                // so the next getRecord begins with it.
                if (tokens[0].isWord() || num < 2) {
                    Trace.exitMethod(line);
                    return line;
                }
            }

            if (getRecType() == Record.VIEW) {
                // END closes a view. It is consumed, and the statement after it is returned
                // instead.
                if (tokens.length == 1 &&
                    tokens[0].equals("END")) {
                    line = readStatement();
                    Trace.exitMethod(line);
                    return line;
                }
            }

            record.add(tokens);
            line = readStatement();
        }
        while (!endOfFile);
        Trace.exitMethod(null);
        return null;
    }

    /**
     * Marks the current line so it may be returned to later
     *
     * @param readAheadLimit number of chars that may be read while keeping the mark
     */
    private void markCurrentLine(int readAheadLimit) throws IOException {
        if (bufReader != null) {
            bufReader.mark(readAheadLimit);
        }
    }

    /*#######################
     ###  Line Parsing 
     #######################*/

    /**
     * Parses the tokens within the line.
     *
     * @param input	The line (or statement) to parse
     * @return     	Token[] either with contents or null
     */
    private Token[] parseTokens(String input) {
        Trace.enterMethod(this, "parseTokens", "'"+input+"'");
        if (input == null || input.length() == 0) {
            Trace.exitMethod(null);
            return null;
        }
        String in = input;
        boolean viewType = false;
        // Everything from the last '.' on is dropped, e.g. "05 AMT PIC 9.99." becomes "05 AMT PIC
        // 9.99". View input is kept whole.
        if (getRecType() == Record.COBOL) { // Strip trailing full stop
            int periodIndex = in.lastIndexOf('.');
            if (periodIndex == 0) {
                in = "";
            } else if (periodIndex > 0) {
                in = in.substring(0, periodIndex);
            }
        } else {
            viewType = true;
        }

        Token[] tokens = Utils.getTokensFromDelimitedList(in, viewType);
        Trace.exitMethod(Utils.tokenList(tokens));
        return tokens;
    }

    private String readLine() throws IOException {
        String line = null;
        if (bufReader != null) {
            line = bufReader.readLine();
        }
        return line;
    }

    /**
     * returns next logical source statement in source stream
     * COBOL statements end with a line whose last character is a period;
     * view statements end at the end of the line.
     * It also gets rid of blank lines and comment lines
     * @return String representing the statement
     */
    private String readStatement() {
        Trace.enterMethod(this, "readStatement");
        boolean ignoreLine = false;
        // Lines are joined with a leading space, e.g. "05 A" and "PIC X." give " 05 A PIC X.".
        // COBOL statements run to a line ending in '.', while views take one line each.
        String statement = "";

        do {
            String line = readTrimmedLine();

            if (!endOfFile) {
                // Ignore comment lines and blank lines
                if ((line.length() == 0) ||
                        (line.charAt(0) == commentChar) ||
                        // Ignore END and PROC lines in COBOL
                        (getRecType() == Record.COBOL) && line.equalsIgnoreCase("END") ||
                        (getRecType() == Record.COBOL) && line.matches("^\\S+\\s+[pP][rR][oO][cC]$" )) {
                    ignoreLine = true;
                } else {
                    ignoreLine = false;
                }
            }
            // At end of file no line is skipped, and the statement collected so far is returned
            // below.
            if (!endOfFile && ignoreLine) {
                continue;
            }

            statement = statement + " " + line;

            if (endOfFile || getRecType() != Record.COBOL ||
                Utils.lastChar(line) == '.') {

                Trace.exitMethod(statement);
                return statement;
            }
        }
        while (true);
    }

    /**
     * Reads and returns trimmed and cleansed line.
     * Removes trailing or leading line number on the way.
     * Does not remove comments or extra white space.
     *
     * @return A trimmed and cleansed String; or null if no more lines
     */
    private String readTrimmedLine() {
        // A leading number is cut by length from the raw line; a trailing one is cut after
        // trimming. A line shorter than the number is kept. A null return also sets endOfFile.
        String line;
        try {
            line = readLine();
            if (line == null) {
                endOfFile = true;
                return null;
            }
            if (removeLeadingLineNumber) {
                // E.g. with lineNumberLength 6, "000100 01 REC." becomes " 01 REC." and is then
                // trimmed.
                if (line.length() >= lineNumberLength) {
                    line = line.substring(lineNumberLength);
                }
            } else if (removeTrailingLineNumber) {
                line = line.trim();
                // E.g. with lineNumberLength 5, "01 REC. 00010" becomes "01 REC. " and is then
                // trimmed.
                if (line.length() >= lineNumberLength) {
                    line = line.substring(0, line.length() - lineNumberLength);
                }
            }
        } catch (IOException ioe) {
            // A read error is treated as end of file.
            endOfFile = true;
            return null;
        }
        return line.trim();
    }

    /**
     * Resets stream to previously marked current line
     */
    private void resetCurrentLine() throws IOException {
        if (bufReader != null) {
            bufReader.reset();
        }
    }
}
