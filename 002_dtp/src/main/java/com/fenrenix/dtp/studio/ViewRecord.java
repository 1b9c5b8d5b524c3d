package com.fenrenix.dtp.studio;

import com.fenrenix.dtp.connector.StringUtil;

import java.awt.Component;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * This is the class that is used to represent View (Buffer) records.
 */
public class ViewRecord extends Record {
    /*
     viewRecordName
       The name of this view
   */

    public static final String[] viewHeaderStrings =
        new String[] { "Type", "name", "fbname", "count",
                       "flag", "size", "null" };

    /**
     * getName and setName read and write only this field.
     */
    private String viewRecordName = "";

    /**
     * Stays null until initializeFromTokens runs. reportError, reportWarning and
     * appendLnToRecordSourceListing all read it, so they must not be called before then.
     */
    private int[] fColumnWidths;

    public ViewRecord(String fullFileName, String baseFileName) {
        super(VIEW, fullFileName, baseFileName);
    }

    /** Init the View record from the token list. */
    @Override
    public void initializeFromTokens(LinkedList recordTokens) {

        Token[] vTokens;

        // Widths are measured over every line before any line is listed, so the listing and the
        // error pointers share one column layout.
        fColumnWidths = columnWidthsFromTokens(recordTokens);

        // The first line is the VIEW statement. An empty list fails here, and a statement with
        // fewer than two tokens leaves the name unset and is not listed.
        vTokens = (Token[])recordTokens.get(0); // first element is view info
        if (vTokens.length >= 2) {
          setOriginalRecordName(vTokens[1].getWord());
          setName(vTokens[1].getWord());
          appendLnToRecordSourceListing(vTokens);
        }

        for (int i = 1; i < recordTokens.size(); i++) {
            vTokens = (Token[])recordTokens.get(i);
            // The line is listed before it is checked, so any error text appended during the
            // checks follows the line it refers to.
            appendLnToRecordSourceListing(vTokens);  // Always record the tokens

            // A repeated name puts the record into the error state, but the line is still
            // validated and may still be added.
            if (vTokens.length > 1 && nameInUse(vTokens[1].getWord())) {
                reportError(Resource.string(
                            "DuplicateName", vTokens[1].getWord()),
                            vTokens, 1);
            }
            if (ViewItem.validateTokens(vTokens, this)) {
                addDataItem(new ViewItem(vTokens, this)); // add at end
            }
        }
        // Indices are renumbered only when no line reported an error.
        if (!isInErrorState())
            updateIndices();


    } // end of initializeFromTokens(LinkedList)

    /**
     * Signals that an error was encountered during compiling.
     *
     * This method sets the record into the "error" state, reports the syntax
     * error when running as a standalone application, and appends a pointer
     * to the appropriate error location (in the record source listing) along
     * with the supplied error message.
     *
     * @param message The error message to be appended to the record source
     *      listing.
     * @param thisLineTokens An array of Token objects representing the current
     *      line of tokens being examined.  The line will be formatted again to
     *      construct the pointer.
     * @param problemTokenIndex The index of the error token in the
     *      <b>thisLineTokens</b> array.
     */
    protected void reportError(String message, Token[] thisLineTokens,
                               int problemTokenIndex) {

        // Builds a six-line report: title, message, indent, column headings, the offending line
        // and a caret pointer.
        StringBuilder sb = new StringBuilder(100);
        String recordSourceErrorMessage, errorMsgArray[];
        int numColumns;

        // format and append the standard error report message
        recordSourceErrorMessage = Resource.string(
                "RecordSourceListingErrorFormat", message);

        errorMsgArray = new String[6];
        errorMsgArray[0] = Resource.string("SyntaxErrorInView", getName());
        errorMsgArray[1] = message;
        errorMsgArray[2] = "  ";
        numColumns = Math.min(viewHeaderStrings.length,
                              thisLineTokens.length);
        for (int columnIndex = 0; columnIndex < numColumns; ++columnIndex) {

            final int columnWidth;

            // The seventh column has no measured width and uses 0.
            if (columnIndex >= fColumnWidths.length)
                columnWidth = 0;
            else
                columnWidth = fColumnWidths[columnIndex];

            sb.append(Utils.padStringToWidth(viewHeaderStrings[columnIndex],
                                             columnWidth));
        }
        errorMsgArray[3] = sb.toString(); // field-column headings

        // At most seven tokens are shown; any extra tokens on the line are dropped from the
        // report.
        numColumns = Math.min(7, thisLineTokens.length);
        sb.setLength(0);
        SimpleRecordSourceLineFormatter formatter =
                new SimpleRecordSourceLineFormatter(sb);
        formatRecordSourceLine(fColumnWidths, thisLineTokens, formatter,
                numColumns);
        errorMsgArray[4] = sb.toString(); // field declaration

        String problemPointerStr;
        int numSpaces = 0;
        // make sure token index is valid
        if (problemTokenIndex >= thisLineTokens.length)
            problemTokenIndex = 0;
        // An index equal to the number of widths is allowed, because the loop below then adds
        // every width.
        if (problemTokenIndex > fColumnWidths.length)
            problemTokenIndex = 0;

        // The caret sits after the widths of all earlier columns. With widths {5, 5, 7} and
        // problem index 2 it is preceded by 10 spaces.
        for (int columnIndex = 0; columnIndex < problemTokenIndex;
                ++columnIndex)
            numSpaces += fColumnWidths[columnIndex];
        problemPointerStr = StringUtil.blankString(numSpaces) + "^";

        errorMsgArray[5] = problemPointerStr; // error pointer

        setInErrorState(true);
        if(Resource.isStandaloneApplication()) {
            AppMain main = AppMain.main;
            AppMain.reportSyntaxError(errorMsgArray);
        }

        // Only the pointer and the formatted message go into the listing; the headings and the
        // repeated line appear only in the standalone report.
        errorMsgArray = new String[2]; // append the records message to the record listing
        errorMsgArray[0] = problemPointerStr;
        errorMsgArray[1] = recordSourceErrorMessage;
        appendErrorMessagesToRecordSourceListing(errorMsgArray);
    }

    /**
     * Signals that a warning message should be presented for the current line
     * of the field declaration.
     *
     * This method sets the record into the "warning" state, reports the
     * warning when running as a standalone application, and appends a pointer
     * to the appropriate warning location (in the record source listing) along
     * with the supplied warning message.
     *
     * This method accepts a Token array of the current line being warned on,
     * in the order as they would appear on one line in the record source
     * declaration.
     *
     * @param message The warning message to be appended to the record source
     *      listing.
     * @param thisLineTokens An array of <i>Token</i> objects representing the
     *      current line of tokens being examined.  The line will be formatted
     *      again to construct the pointer.
     * @param problemTokenIndex The index of the warned token in the
     *      <b>thisLineTokens</b> array.
     */
    protected void reportWarning(String message, Token[] thisLineTokens,
                                 int problemTokenIndex) {

        // Builds the same six-line report as reportError, but sets the warning state instead of
        // the error state.
        StringBuilder sb = new StringBuilder(100);
        String recordSourceWarningMessage, warningMsgArray[];
        int numColumns;

        // format and append the standard warning report message
        recordSourceWarningMessage = Resource.string(
                "RecordSourceListingWarningFormat", message);

        warningMsgArray = new String[6];
        warningMsgArray[0] = Resource.string("SyntaxWarningInView", getName());
        warningMsgArray[1] = message;
        warningMsgArray[2] = "  ";
        numColumns = Math.min(viewHeaderStrings.length,
                              thisLineTokens.length);
        for (int columnIndex = 0; columnIndex < numColumns; ++columnIndex) {
            final int columnWidth;

            if (columnIndex >= fColumnWidths.length)
                columnWidth = 0;
            else
                columnWidth = fColumnWidths[columnIndex];

            sb.append(Utils.padStringToWidth(viewHeaderStrings[columnIndex],
                                             columnWidth));
        }
        warningMsgArray[3] = sb.toString(); // field-column headings

        // At most seven tokens are shown; any extra tokens on the line are dropped from the
        // report.
        numColumns = Math.min(7, thisLineTokens.length);
        sb.setLength(0);
        SimpleRecordSourceLineFormatter formatter =
                new SimpleRecordSourceLineFormatter(sb);
        formatRecordSourceLine(fColumnWidths, thisLineTokens, formatter,
                numColumns);
        warningMsgArray[4] = sb.toString(); // field declaration

        String problemPointerStr;
        int numSpaces = 0;
        // make sure token index is valid
        if (problemTokenIndex >= thisLineTokens.length)
            problemTokenIndex = 0;
        // An index equal to the number of widths is allowed, because the loop below then adds
        // every width.
        if (problemTokenIndex > fColumnWidths.length)
            problemTokenIndex = 0;

        for (int columnIndex = 0; columnIndex < problemTokenIndex;
                ++columnIndex)
            numSpaces += fColumnWidths[columnIndex];
        problemPointerStr = StringUtil.blankString(numSpaces) + "^";

        warningMsgArray[5] = problemPointerStr; // warning pointer

        setInWarningState(true);
        if(Resource.isStandaloneApplication())
            Resource.reportWarning(warningMsgArray, 3);

        // As with errors, only the pointer and the formatted message go into the listing.
        warningMsgArray = new String[2]; // append the records message to the
                                         // record listing
        warningMsgArray[0] = problemPointerStr;
        warningMsgArray[1] = recordSourceWarningMessage;

        appendWarningMessagesToRecordSourceListing(warningMsgArray);
    }

    @Override
    void appendLnToRecordSourceListing(Token[] sourceLineTokens) {
        // Uses the widths from initializeFromTokens, so this must not run before they are
        // computed.
        formatRecordSourceLine(fColumnWidths, sourceLineTokens, this);
        appendLnToRecordSourceListing();
    }

    /**
     * Generates and returns a column width array.
     *
     * Each of the first six view declaration columns starts with the width of
     * its heading plus one space for separation, and grows if a token in that
     * column (plus one space) is wider.
     *
     * @param recordTokens The tokens of each compiled view field declaration
     *      separated by line in a list (LinkedList).
     * @return the generated column width array.
     */
    protected static int[] columnWidthsFromTokens(LinkedList recordTokens) {

        int columnIndex, lineIndex;
        Token[] tokens;
        // Only six columns are measured; the null column is never padded.
        int[] columnWidths = new int[] { 0, 0, 0, 0, 0, 0 };

        // start by adding the length of the column headings
        int numColumns = Math.min(viewHeaderStrings.length,
                                  columnWidths.length);
        for (columnIndex = 0; columnIndex < numColumns; ++columnIndex) {
            int columnWidth;

            // For example, "fbname" gives a starting width of 7.
            columnWidth = viewHeaderStrings[columnIndex].length() + 1;
            if (columnWidth > columnWidths[columnIndex])
                columnWidths[columnIndex] = columnWidth;
        }

        // now grow the lengths as needed to accommodate each token
        for (lineIndex = 0; lineIndex < recordTokens.size(); ++lineIndex) {
            tokens = (Token[])recordTokens.get(lineIndex);

            numColumns = Math.min(tokens.length, columnWidths.length);
            for (columnIndex = 0; columnIndex < numColumns; ++columnIndex) {
                String columnStringValue;

                columnStringValue = tokens[columnIndex].valueString();
                // A 12-character field name makes the name column at least 13 wide.
                int columnWidth = columnStringValue.length() + 1;
                if (columnWidth > columnWidths[columnIndex])
                    columnWidths[columnIndex] = columnWidth;
            }
        }

        return columnWidths;
    }

    /**
     * Formats all tokens of a line for use as output.
     *
     * The tokens are appended to the given <b>formatter</b> padded to match
     * the given <b>columnWidths</b>, together with the text type determined
     * for each token.
     *
     * @param columnWidths Specifies the width of each column desired.
     * @param sourceLineTokens The line to be formatted as an array of
     *      <i>Token</i> objects.
     * @param formatter The type of formatting to be applied to the output,
     *      must implement the IRecordSourceLineFormatter interface.
     */
    protected static void formatRecordSourceLine(int[] columnWidths,
                                                 Token[] sourceLineTokens,
                                                 IRecordSourceLineFormatter
                                                 formatter) {

        // Formats every token on the line, including any beyond the seventh.
        formatRecordSourceLine(columnWidths, sourceLineTokens, formatter,
                               sourceLineTokens.length);
    }

    /**
     * Formats the first tokens of a line for use as output.
     *
     * The first <b>numTokens</b> tokens are appended to the given
     * <b>formatter</b> padded to match the given <b>columnWidths</b>. The
     * text type is also determined for each token.
     *
     * @param columnWidths Specifies the width of each column desired.
     * @param sourceLineTokens The line to be formatted as an array of
     *      <i>Token</i> objects.
     * @param formatter The type of formatting to be applied to the currentLine
     *      in the output.
     * @param numTokens The number of tokens to be formatted.
     */
    protected static void formatRecordSourceLine(int[] columnWidths,
                                                 Token[] sourceLineTokens,
                                                 IRecordSourceLineFormatter formatter,
                                                 int numTokens) {

        // words in the current line
        boolean isViewStatement = false;

        for (int tokenIndex = 0; tokenIndex < numTokens;
                ++tokenIndex) {
            String value;
            TextTypeEnum textType;
            int columnWidth;

            textType    = TextTypeEnum.OTHER;
            value       = sourceLineTokens[tokenIndex].valueString();
            // A token past the measured columns gets width 0.
            if (tokenIndex >= columnWidths.length)
                columnWidth = 0;
            else
                columnWidth = columnWidths[tokenIndex];

            switch (tokenIndex) {
                case 0 : // field type or VIEW keyword
                    // Column 0 is marked as a keyword only for "view" or a valid view type;
                    // anything else keeps the OTHER type.
                    isViewStatement = (value.equalsIgnoreCase("view"));
                    if (!isViewStatement)
                        if (!Utils.isValidViewType(value))
                            break;
                    textType = TextTypeEnum.KEYWORD;
                    break;

                case 1 : // record or field name
                    if (isViewStatement)
                        textType = TextTypeEnum.RECORD_NAME;
                    else
                        textType = TextTypeEnum.FIELD_NAME;
                    break;

                case 6 : // default value
                    // a value in quotes is a string value
                    if (value.length() >= 2) {
                        char firstChar;
                        char lastChar;

                        firstChar = value.charAt(0);

                        lastChar = value.charAt(value.length() - 1);

                        if ((firstChar == '\"' && lastChar == '\"') || (firstChar == '\'' && lastChar == '\'')) {
                            textType = TextTypeEnum.STRING_VALUE;
                        }//if
                    }//if
                    break;

            }

            formatter.append(Utils.padStringToWidth(value, columnWidth), textType);
        }
    }//end of formatRecordSourceLine(columnWidths,sourceLineTokens,formatter,numTokens)

    @Override
    public String getName() {
        return viewRecordName;
    }

    @Override
    public void setName(String newName) {
      viewRecordName = newName;
    }

    @Override
    protected void export(PrintWriter writer, int type) {
        // Only export type VIEW writes anything; any other type writes nothing.
        if (type == VIEW) {
          int nameWidth = 33;
          if (getName().length() > 16)
            writer.println("# NOTE: View name truncated to 16 characters.");
          // The view name is passed through recName2ViewName and not written as stored.
          writer.println("VIEW " + Utils.recName2ViewName(getName() ) );
          writer.print(   "# type  ");
          writer.print(Utils.padStringToWidth("name", nameWidth, Component.LEFT_ALIGNMENT) );
          writer.println("fname  count  flag  size  null");
          // The rule matches the heading length: with nameWidth 33, "# type  " (8) + 33 + "fname
          // count  flag  size  null" (30) is 71, and 1 + 37 + 33 is also 71.
          writer.println("#"
                         + StringUtil.filledString(37+nameWidth, '-') );

          for (int i = 0; i < getListOfItems().size(); ++i) {
            ((ViewItem)getListOfItems().get(i)).export(writer, nameWidth, this);
          }

          writer.println("END");
        }
    }

    //Generate the custom record class source
    @Override
    protected void generateCustomRecord(PrintWriter writer) throws Exception
    {
        //Generate unique Java names before printing the items.
        generateUniqueJavaNames(true);

        PrintExportJavaUtil.printJavaFileHeading(writer,
                getCustomRecordPackageName(),
                getCustomRecordImportSet());

        String className = getCustomRecordClassName();

        String outsideScopeText = "";

        PrintExportJavaUtil.printCustomRecordClassHeading(outsideScopeText,
                writer, className);

        ListIterator list = null;

        list = getListOfItems().listIterator();
        DataItem tempItem;
        // Each section below walks the items again in list order, so declarations, initializations
        // and accessors keep the same field order.
        while (list.hasNext()) {
          tempItem = (DataItem)list.next();

          tempItem.printCustomRecordVariableDeclaration
                  (outsideScopeText, true, writer);
        }

        PrintExportJavaUtil.printCustomRecordConstructorHeading(
                outsideScopeText, writer, className,
                getName(), getRecordType());


        list = getListOfItems().listIterator();
        while (list.hasNext()) {
          tempItem = (DataItem)list.next();
          tempItem.printCustomRecordFieldInitialization(outsideScopeText,
                  true, writer);
        }

        PrintExportJavaUtil.printCustomRecordConstructorEnd(outsideScopeText,
                writer, className);

        list = getListOfItems().listIterator();
        while (list.hasNext()) {
          tempItem = (DataItem)list.next();
          tempItem.printCustomRecordGetterAndSetter(outsideScopeText,
                  true, writer);
        }

        // The transfer-object getter and setter blocks are written only when this option is set.
        if(Resource.getBooleanOption("GenerateTransferObject")) {
          PrintExportJavaUtil.printCustomRecordTransferObjectGetterHeading(
                  outsideScopeText, writer, getTransferObjectClassName());

          list = getListOfItems().listIterator();
          while (list.hasNext()) {
            tempItem = (DataItem)list.next();
            tempItem.printCustomRecordTransferObjectGetterItem(outsideScopeText,
                    true, writer);
          }

          PrintExportJavaUtil.printCustomRecordTransferObjectGetterEnd(
                  outsideScopeText, writer);

          PrintExportJavaUtil.printCustomRecordTransferObjectSetterHeading(
                  outsideScopeText, writer, getTransferObjectClassName());

          list = getListOfItems().listIterator();
          while (list.hasNext()) {
            tempItem = (DataItem)list.next();
            tempItem.printCustomRecordTransferObjectSetterItem(outsideScopeText,
                    true, writer);
          }

          PrintExportJavaUtil.printCustomRecordTransferObjectSetterEnd(
                  outsideScopeText, writer);
        }

        PrintExportJavaUtil.printClassEnd(outsideScopeText, writer, className);
    }

    @Override
    protected void generateTransferObject(PrintWriter writer) throws Exception
    {
        PrintExportJavaUtil.printJavaFileHeading(writer,
                getTransferObjectPackageName(),
                getTransferObjectImportSet());

        String className = getTransferObjectClassName();

        String outsideScopeText = "";

        PrintExportJavaUtil.printTransferObjectClassHeading(outsideScopeText,
                                                            writer, className);

        ListIterator list = getListOfItems().listIterator();
        DataItem tempItem;
        while (list.hasNext()) {
          tempItem = (DataItem)list.next();
          tempItem.printTransferObjectVariableDeclaration(outsideScopeText,
                  true, writer);
        }

        PrintExportJavaUtil.printExtraTransferObjectVariables(writer);
        PrintExportJavaUtil.printClassEnd(outsideScopeText, writer, className);
    }//end of generateTransferObject(PrintWriter)

    @Override
    protected int getItemIndent(DataItem dataItem) {
      // View items are flat, so none is indented.
      return 0;
    } // End of getItemIndent

    @Override
    protected LinkedList getFieldList() {
        return getListOfItems();
    }

    /**
     * Find an item with a specific active item index.
     * If no match is found in the list, the search recurses into the nested
     * items of the preceding non-empty CobolRecordItem.
     * @param theList LinkedList containing items to search for the match.
     * @param findItemIndex The active item index to match for.
     * @param doDelete Confirm and possibly remove a matching item.
     * @return the matching item, or null if none was found.
     */
    @Override
    protected DataItem findItem(LinkedList theList, int findItemIndex,
                                boolean doDelete) {
      Trace.enterMethod(this, "findItem", "item list(" + theList.size()
                                        + ")," + findItemIndex + ","
                                        + doDelete);

      LinkedList itemList;
      DataItem theCurrent, theMatch = null, prevItem = null;
      int currentIndex;


      // Walk down the linked list
      itemList = theList;

      // Setup to walk through the linked list
      theCurrent = (DataItem)itemList.getFirst();
      // getFirst throws on an empty list, so the list must hold at least one item.
      currentIndex = theCurrent.activeItemIndex;

      while (theCurrent != null && currentIndex < findItemIndex) {
        prevItem = theCurrent;
        theCurrent = getNextActiveItem(itemList, prevItem);
        if (theCurrent != null)
          currentIndex = theCurrent.activeItemIndex;
      }

      // If a match was found, perform the match actions
      if (theCurrent != null && currentIndex == findItemIndex) {
        theMatch = theCurrent;

        if (doDelete) {
          // The item is removed only after the change is confirmed. Indices are then renumbered so
          // the remaining items are numbered in sequence again.
          if (confirmContentChange(
                        Resource.string("Deleting", theCurrent.getName() )))
          {
            itemList.remove(theMatch); // delete
            setContentChanged(true);
            updateIndices();
          }
        }
      }
      else // Try recursing
      {
        // On a miss, only the last item passed that is a non-empty CobolRecordItem is searched,
        // and the search recurses into its nested items.
        if (prevItem != null && prevItem instanceof CobolRecordItem)
        {
          if (!((CobolRecordItem)prevItem).isEmpty())
            theMatch = findItem(
                    ((CobolRecordItem)prevItem).getNestedItems(),
                                findItemIndex, doDelete);
        }
      }

      Trace.exitMethod(theMatch);
      return theMatch;
    } // end of findItem
} // end of ViewRecord
