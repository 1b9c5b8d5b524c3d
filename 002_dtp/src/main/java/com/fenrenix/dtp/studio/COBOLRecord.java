package com.fenrenix.dtp.studio;

import com.fenrenix.dtp.connector.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * COBOL Record is a Record that is defined by COBOL statements to describe
 * the characteristics of a block of data.  Each Record has a level 01 RecordItem
 * as the only entry in it's list of RecordItems.
 *
 * All data items belonging to the Record must be in the item list in the Level 1 record item.
 */

public class COBOLRecord extends Record {

    /**
     * Class-wide flag, shared by every instance.
     */
    private  static boolean haveImportedCOBOL = false;
    private final int hostType;

    /* List of all Levels numbers used on level lines for this Record */
    private ArrayList<Integer> fLevelNumList;


    /**
     * Constructor to set the super class (Record) attributes
     */
    protected COBOLRecord(int sysType, String fullFileName, String baseFileName) {
        super(COBOL, fullFileName, baseFileName);
        hostType = sysType;
    }

    /**
     * This method creates RecordItems for all the lines in the list of tokens.
     *
     * @param recordTokens List of Tokens for this record.
     */
    public void initializeFromTokens(LinkedList recordTokens) {
        // Save this for later use.
        fLevelNumList = levelNumsFromTokens(recordTokens);
        /*
         * The first line of the recordTokens list is always the level 1
         * record line.
         */
        CobolRecordItem level_1_record = null;
        // The current parent group. New lines are matched against it first, and it moves up the
        // tree until a tag fits.
        CobolRecordItem cobolRecord;

        try {
            Token[]   tokens = (Token[])recordTokens.get(0);
            appendLnToRecordSourceListing(tokens);

            // Token 0 of the first line is the level number and token 1 is the record name. A
            // first line with fewer than two tokens throws ArrayIndexOutOfBoundsException, which
            // the handler below does not catch.
            setOriginalRecordName(tokens[1].valueString());
            CobolDataTokens cobolData = new CobolDataTokens(tokens, getOriginalRecordName());
            level_1_record = (CobolRecordItem)cobolData.createItem();
            if (level_1_record == null) {
                // TODO If an exception is thrown above why are we getting here?
                // It's the fact we are getting here that should be fixed.
                return ;
            }

            // A record with only its level 01 line is reported as empty. The level 01 item is
            // still added below, because the catch does not return.
            if (recordTokens.size() == 1) {
                ParseException pe = new ParseException(tokens, getOriginalRecordName(),
                                                       Resource.string("EmptyRecError", getOriginalRecordName()),
                                                                       0, 0, false, false);
                throw pe;
            }
        } catch (ParseException pe) {
            // Parse errors go into the source listing and the error state instead of propagating,
            // so the remaining lines are still processed and listed when the level 01 item exists.
            appendErrorMessagesToRecordSourceListing(pe.getRecordSourceListingMessages(fLevelNumList));
            setInErrorState(true);
            if (Resource.isStandaloneApplication()) {
                AppMain.reportSyntaxError(pe.getDialogMessages());
            }
        }

        if (level_1_record == null) {
            return;
        }
        addDataItem(level_1_record);
        int currentTag = 1;
        cobolRecord = level_1_record;

        // Now process the rest of the lines in the Level 1 group.
        // The current line should always be the first field in the Level 1 group or one of the
        // child lines of the last line added to the Level 1 group.
        for(int i = 1 ; i < recordTokens.size() ; i++) {  // "1" skips the level 1 record line.
            Token[] tokens = (Token[])recordTokens.get(i);
            appendLnToRecordSourceListing(tokens);

            try {
                CobolDataTokens cobolData = new CobolDataTokens(tokens, getOriginalRecordName());
                CobolDataItem currentItem = cobolData.createItem();   // Process the current line and create a new item for it.
                if (currentItem == null) {
                    continue;       // Skip the COBOL statement(s) that can't be converted into a DataItem.  Keep going.
                }

                /* Set the tag for this level */
                currentTag = cobolData.getTag();

                /* Now do some accounting */
                /* First figure out where to put the new item. The parent is stored in cobolRecord.
                 * Note that cobolRecord (and cobolRecord.getListOfItems()) will always have at least one item
                 * because the Level 1 item was previously assigned and it will have child items when we add
                 * the first one.
                 */
                boolean parentFound = false;
                // Example with tags 1, 5, 10, 5, where the tag-5 item is a group and the tag-10
                // item is elementary. The first tag-5 item goes under the level 01 item, which
                // sets childTag 5. The tag-10 item goes under the tag-5 group, which sets childTag
                // 10. For the second tag-5 item the group does not match, so the walk moves up to
                // level 01, where childTag 5 matches.
                while(!parentFound) {
                    if( cobolRecord.isEmpty() &&
                            (currentTag > cobolRecord.getTag())) {
                        /* This record item has no children and the tag of the
                         * new item is greater than its tag, so it must
                         * start its own group
                         */
                        cobolRecord.setChildTag(currentTag);
                        cobolRecord.addItem( currentItem );
                        parentFound = true;
                    } else if ( currentTag == cobolRecord.getChildTag() ) {
                        /* The currentItem tag is the same as the this
                         * record item children tag, so it must be added
                         * to this record item group.
                         */
                        cobolRecord.addItem( currentItem );
                        parentFound = true;
                    } else {
                        /* Neither of the last two cases, so it must
                         * belong somewhere up the tree.  Walk backwards
                         * until you reach a tag that is either less than
                         * or equal to the current tag for this row of
                         * cobol, then we can apply one of the previous
                         * two rules
                         */

                        if(cobolRecord.isLevel01()) {
                            ParseException pe = new ParseException(tokens, getOriginalRecordName(),
                                                                  Resource.string("BadTagForL1Child", "" + currentTag, currentItem.getName()),
                                                                  0, 0, false, false);
                            throw pe;
                        }
                        cobolRecord = cobolRecord.getParent();
                    }
                }

                // This check runs after the item is already linked into its parent, so a reserved
                // name stays in the tree while the record is marked in error.
                if (Utils.isReservedWord(currentItem.getName())) {
                    ParseException pe = new ParseException(tokens, getOriginalRecordName(),
                                                           Resource.string("InvalidNameReserved", currentItem.getName()),
                                                           1, 0, false, false);
                    throw pe;
                }

                // Only group items become the new parent. After an elementary item, the next line
                // is tried against the same group first.
                if (currentItem instanceof CobolRecordItem) {
                    // Now the cobolRecord becomes this item.
                    cobolRecord = (CobolRecordItem)currentItem;
                }
            } catch (ParseException pe) {
                // An error on one line does not stop the loop, and the parent pointer keeps its
                // last value for the following lines.
                appendErrorMessagesToRecordSourceListing(pe.getRecordSourceListingMessages(fLevelNumList));
                setInErrorState(true);
                if (Resource.isStandaloneApplication()) {
                    AppMain.reportSyntaxError(pe.getDialogMessages());
                }
            }

        }

        // Do some additional verification after the COBOL record has been completely initialized.
        if (!isInErrorState()) {
            updateIndices();
            // Standalone, REDEFINES only yields a warning. Otherwise the record is put in error
            // with a multi-line listing message, which also skips the alignment check below.
            if (hasRedefines()) {
                if (Resource.isStandaloneApplication()) {
                    Resource.reportWarning(Resource.string("Redefines_Found", getOriginalRecordName()),
                                           -1);
                    setInWarningState(true);
                } else {
                    String message = Resource.string("Redefines_Found1");
                    String[] messages = { Resource.string("RecordSourceListingErrorFormat", message),
                                          Resource.string("Redefines_Found2"),
                                          Resource.string("Redefines_Found3"),
                                          Resource.string("Redefines_Found4"),
                                          Resource.string("Redefines_Found5")
                    };
                    appendErrorMessagesToRecordSourceListing(messages);
                    setInErrorState(true);
                }

            }
        }

        // Only check for alignment problems if no other problems have been encountered.
        // The checkAlignment is also called from export() if the GUI is being used.
        if (!isInErrorState()) {
            checkAlignment(true);
        }
    }

    /**
     * The TreeSet removes duplicates and sorts, so each level's list index is its nesting rank.
     * For example, levels 01, 05, 10, 05, 88 give [1, 5, 10, 88]. Lines whose first token is not a
     * number are ignored.
     */
    protected static ArrayList<Integer> levelNumsFromTokens(LinkedList recordTokens) {
        TreeSet<Integer> levelNumSet = new TreeSet<Integer>();
        for (int lineIndex = 0; lineIndex < recordTokens.size(); lineIndex++) {
            Token[] tokens = (Token[])recordTokens.get(lineIndex);
            if (tokens.length > 0  && tokens[0].isNumber()) {
                levelNumSet.add(tokens[0].getNumber());
            }
        }

        return new ArrayList<Integer>(levelNumSet);
    }

    /**
     * Formats every token and then ends the line with a period.
     */
    protected static void formatRecordSourceLine(ArrayList<Integer> levelNumList, Token[] sourceLineTokens,
                                                 IRecordSourceLineFormatter formatter) {
        // Format all of the tokens in the sourceLineTokens array as a source file line.
        formatRecordSourceLine(levelNumList, sourceLineTokens, formatter, sourceLineTokens.length);
        // Finally add a ending period
        formatter.append(".", TextTypeEnum.OTHER);
    }

    protected static void formatRecordSourceLine(ArrayList<Integer> levelNumList, Token[] sourceLineTokens,
                                                 IRecordSourceLineFormatter formatter, int numTokensToFormat) {
        // First calculate the amount to indent the line, using three spaces per nesting level.
        int currentNestingDepth = 0;
        // Indentation is three spaces per rank. With [1, 5, 10] a level-10 line gets 6 spaces. A
        // level missing from the list gets none.
        if (levelNumList != null && sourceLineTokens.length > 0  && sourceLineTokens[0].isNumber()) {
            currentNestingDepth = levelNumList.indexOf(sourceLineTokens[0].getNumber());

            if (currentNestingDepth < 0) {
                currentNestingDepth = 0;        // Don't indent.
            }
            formatter.append(StringUtil.blankString(3 * currentNestingDepth), TextTypeEnum.OTHER);
        }

        // Now insert spaces between the tokens as needed.  This is a very simple approach.
        int currentLevelNumber = 0;
        for (int tokenIndex = 0; tokenIndex < numTokensToFormat; tokenIndex++) {
            TextTypeEnum textType = TextTypeEnum.OTHER;
            String value = sourceLineTokens[tokenIndex].valueString();

            // Token 0 is the level number and token 1 is the name. FILLER is shown as a keyword, a
            // level-1 name as the record name, and anything else as a field name. If token 0 is
            // not a number, currentLevelNumber stays 0.
            switch (tokenIndex) {
            case 0:
                if (sourceLineTokens[0].isNumber()) {
                    currentLevelNumber = sourceLineTokens[0].getNumber();
                    value = Utils.formatNumber(currentLevelNumber);
                    textType = TextTypeEnum.COBOL_LEVEL_NUMBER;
                }
                break;
            case 1:
                if (value.equalsIgnoreCase("filler")) {
                    textType = TextTypeEnum.KEYWORD;
                } else if (currentLevelNumber == 1) {
                    textType = TextTypeEnum.RECORD_NAME;
                } else {
                    textType = TextTypeEnum.FIELD_NAME;
                }
                break;
            default:
                if (CobolKeyWords.isCOBOLKeyWord(value)) {
                    textType = TextTypeEnum.KEYWORD;
                } else if (value.length() >= 2) {
                    char firstChar = value.charAt(0);
                    char lastChar = value.charAt(value.length() - 1);
                    if ((firstChar == '"') && (lastChar == '"')) {
                        textType = TextTypeEnum.STRING_VALUE;
                    }
                }
                break;
            }

            formatter.append(value, textType);
            // The separator test uses the full token count, so formatting fewer tokens than the
            // line holds leaves a trailing space after the last one.
            if (tokenIndex < (sourceLineTokens.length - 1)) {
                formatter.append(" ", TextTypeEnum.OTHER);
            }
        }
    }

    @Override
    void appendLnToRecordSourceListing(Token[] sourceLineTokens) {
        // fLevelNumList is set at the start of initializeFromTokens, before the first listed line.
        // Before that it is null and no indentation is applied.
        formatRecordSourceLine(fLevelNumList, sourceLineTokens, this);
        appendLnToRecordSourceListing();
    }

    /** {@inheritDoc} */
    protected void export(PrintWriter writer, int type) {
        // Only type VIEW resets Exporter.globalExportedViewSize, and standalone it re-runs the
        // alignment check first.
        if (type  == VIEW) {
            if (Resource.isStandaloneApplication()) {
                checkAlignment(false); // Ensures sizes are set correctly
            }
            Exporter.globalExportedViewSize = 0;
        }
        ((CobolRecordItem)getListOfItems().get(0)).export(writer, type, hostType, this);
    }

    /**
     * Generates a custom record java file to the writer
     */
    protected void generateCustomRecord(PrintWriter writer) throws Exception {
        // Computed once so that the generated Java names and the printed class layout agree on
        // flattening.
        boolean flatten = shouldBeFlattened();
        if (Resource.isStandaloneApplication()) {
            checkAlignment(false);     // Ensures sizes are set correctly
        }
        generateUniqueJavaNames(flatten);
        PrintExportJavaUtil.printJavaFileHeading(writer, getCustomRecordPackageName(), getCustomRecordImportSet());
        ((CobolRecordItem)getListOfItems().get(0)).printCustomRecordClass("", flatten, writer);
    }

    /**
     * Generates a transfer object java file to the writer
     */
    protected void generateTransferObject(PrintWriter writer) throws Exception {
        boolean flatten = shouldBeFlattened();
        PrintExportJavaUtil.printJavaFileHeading(writer, getTransferObjectPackageName(),
                                                          getTransferObjectImportSet());
        ((CobolRecordItem)getListOfItems().get(0)).printTransferObjectClass("", flatten, writer);
    }

    /**
     * The CustomRecord (and TransferObject) imports depend on if the CobolRecordItem classes
     * are flattened or not.  So if the record is a wrapper for one DataItem then get the
     * imports from the DataItem.
     */
    protected Set<String> getDataTypeImportSet() {
        // Assumes the record holds its level 01 item at index 0.
        return ((CobolRecordItem)getListOfItems().get(0)).getDataTypeImportSet();
       }

    /** {@inheritDoc} */
    protected LinkedList getFieldList() {
        if (getListOfItems().isEmpty()) {
            return null;
        }
        return ((CobolRecordItem)getListOfItems().get(0)).getNestedItems();
    }

    /**
     * Returns 0 for a top-level field and one more per enclosing group, or -1 if the target is not
     * reached. The record needs at least one nested item: a null list throws NullPointerException
     * and an empty list throws NoSuchElementException.
     */
    protected int getItemIndent(DataItem targetItem) {
        return getItemIndent(getFieldList(), targetItem);
    }

    protected String getLevel1Name() {
        if (getListOfItems().size() == 0) {
            return null;
        } else {
            CobolRecordItem cobolItem = (CobolRecordItem) getListOfItems().get(0);
            return cobolItem.getName();
        }
    }

    public String getName() {
        return getLevel1Name();
    }

    protected boolean hasRedefines() {
        Trace.enterMethod(this, "hasRedefines");
        // Stops at the first item that reports a redefine.
        ListIterator list = getListOfItems().listIterator();
        CobolDataItem tempItem = null;
        boolean redefines = false;

        // check each region record item for redefines
        while(list.hasNext() && (redefines == false)) {
            tempItem = (CobolDataItem)list.next();
            redefines = tempItem.hasRedefines();
            Trace.println("redefines for " + tempItem.getName() + " is " + redefines);
        }
        Trace.exitMethod();
        return redefines;
    }

    protected void printTraceData() throws IOException {
        ListIterator list = getListOfItems().listIterator();
        CobolDataItem tempCobolItem = null;

        Trace.println("Printing Item Records:");

        while(list.hasNext()) {
            tempCobolItem = (CobolDataItem)list.next();
            tempCobolItem.printDataItem();
            Trace.println();
        }

        Trace.println();
        Trace.flush();
    }

    public void setName(String newName) {
        setLevel1Name(newName);
    }

    protected boolean validOccurs() {
        CobolDataItem item = (CobolDataItem)getListOfItems().get(0);
        return item.validOccurs();
    }

    protected boolean validUsage() throws ParseException {
        CobolDataItem item = (CobolDataItem)getListOfItems().get(0);
        return item.validUsage();
    }

    /**
     * Utility method to check any aligned attributes that are in the record. Alignment problems are
     * reported as warnings.
     */
    private void checkAlignment(boolean useOriginalNames) {
        // Resetting this shared counter keeps these sizes consistent with the exporter, which uses
        // the same counter.
        Exporter.globalExportedViewSize = 0;   // We want to coordinate our values with the rest of the exporter.
        try {
            String recName = useOriginalNames ? getOriginalRecordName() : getName();
            ((CobolRecordItem)getListOfItems().get(0)).checkAlignment(useOriginalNames, hostType, recName);
        } catch (AlignmentException e) {
            if (Resource.isStandaloneApplication()) {
                Resource.reportWarning(e.errorMessage, -1);
            } else {
                String[] messages = e.errorMessage;

                // The header is written into the exception's own array, replacing its first
                // element.
                if (messages.length > 0) {
                    // add warning headers
                    messages[0] = Resource.string("RecordSourceListingWarningFormat", messages[0]);
                }

                appendWarningMessagesToRecordSourceListing(messages);
                setInWarningState(true);
            }
        }
    }

    /**
     * Utility method that returns true if any items in the
     * level 1 record are occurs definitions.
     */
    private boolean containsGroupOccurs() {
        return ((CobolRecordItem)getListOfItems().get(0)).containsGroupOccurs();
    }

    /**
     * Walks the active items in order until reaching the target's activeItemIndex. If it lands on
     * the target, the depth is 0. Otherwise the target lies inside the previous non-empty group,
     * and the search recurses there with one more level.
     */
    private int getItemIndent(LinkedList list, DataItem targetItem) {
        DataItem prevItem = null;
        DataItem item = (DataItem) list.getFirst();
        int index = item.activeItemIndex;
        while (item != null
               && index < targetItem.activeItemIndex) {
            prevItem = item;
            item = getNextActiveItem(list, prevItem);
            if (item != null) {
                index = item.activeItemIndex;
            }
        }
        int result;
        if (item != null
            && item == targetItem) {
            result = 0;
        } else if (prevItem != null
                   && prevItem instanceof CobolRecordItem
                   && !((CobolRecordItem) prevItem).isEmpty()) {
            result = 1 + getItemIndent(((CobolRecordItem) prevItem).getNestedItems(), targetItem);
        } else {
            result = -1;
        }
        return result;
    }

    private void setLevel1Name(String newName) {
        if (getListOfItems().size() > 0) {
            CobolRecordItem cobolItem = (CobolRecordItem) getListOfItems().get(0);
            cobolItem.setName(newName);
        }
    }

    /**
     * Flattening happens only when the option is "minimize" (case-insensitive) and no group item
     * has OCCURS.
     */
    private boolean shouldBeFlattened() {
        String setting = Resource.getOption("InnerClassUsage");
        boolean flatten = false;

        if (setting.equalsIgnoreCase("minimize") &&
                !containsGroupOccurs()) {
            flatten = true;
        }

        return flatten;
    }

    protected ArrayList<Integer> getLevelNumList() {
        return fLevelNumList;
    }
}
