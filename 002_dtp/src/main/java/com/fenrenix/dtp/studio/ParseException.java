package com.fenrenix.dtp.studio;

import com.fenrenix.dtp.connector.StringUtil;

import java.util.ArrayList;

/**
 * A <i>ParseException</i> instance holds information about a parsing error.<br> <br>The data is displayed to the user as a <i>message</i> string and, optionally, as source code for the offending
 * record.<br> <br>In the case of a syntax or syntax support error, the
 * source line of the offending record is formatted and included in the messages.
 */
public class ParseException extends Exception {

    private final Token[] tokens;
    private final String recordName;
    private final String description;
    private final int problemIndex;
    private final int offset;
    private final boolean unsupportedSyntax;
    private final boolean warning;

    /**
     * Creates a parse exception; an out-of-range problem index or a negative offset is replaced by zero
     */
    public ParseException(Token[] tokens, String recordName, String description, int problemIndex, int offset, boolean unsupportedSyntax, boolean warning) {
        super(description);

        this.tokens = tokens;
        this.recordName = recordName;
        this.description = description;

        // tokens must not be null. With an empty array, every index ends up as
        // 0. The index is how many tokens come before the caret.
        if (problemIndex < 0 || problemIndex > tokens.length) this.problemIndex = 0;
        else this.problemIndex = problemIndex;

        if (offset < 0) this.offset = 0;
        else this.offset = offset;

        this.unsupportedSyntax = unsupportedSyntax;
        this.warning = warning;
    }

    /**
     * Produce the message to be displayed in a dialog.
     */
    public String[] getDialogMessages() {
        // There are five lines: a heading, the description, a blank separator, the formatted
        // record and the caret line beneath it.
        String[] messages = new String[5];

        // Warning wins over unsupportedSyntax when both are set.
        if (warning) {
            if (recordName == null) messages[0] = Resource.string("SyntaxWarning");
            else messages[0] = Resource.string("SyntaxWarningInRec", recordName);
        }
        else if (unsupportedSyntax) {
            if (recordName == null) messages[0] = Resource.string("SyntaxUnsupported");
            else messages[0] = Resource.string("SyntaxUnsupportedInRec", recordName);
        }
        else {
            if (recordName == null) messages[0] = Resource.string("SyntaxError");
            else messages[0] = Resource.string("SyntaxErrorInRec", recordName);
        }

        messages[1] = description;
        messages[2] = " "; // Just for display separation.

        // Format the body of the record for display.
        SimpleRecordSourceLineFormatter formatter = new SimpleRecordSourceLineFormatter();
        // Like the caret line, this is formatted with no level list, so the two widths line up.
        COBOLRecord.formatRecordSourceLine(null, tokens, formatter);
        messages[3] = formatter.toString();

        messages[4] = getProblemPointerString(null);

        return messages;
    }

    /**
     * Returns the message(s) that describes the parse exception for the Record Source Listing
     */
    public String[] getRecordSourceListingMessages(ArrayList<Integer> levelNumList) {
        String[] messages = new String[2];
        messages[0] = getProblemPointerString(levelNumList);

        String messageBody;

        // The unsupported prefix is added whether or not this is a warning; the warning flag only
        // picks the format.
        if (unsupportedSyntax) messageBody = Resource.string("SyntaxUnsupported") + " " + description;
        else messageBody = description;

        if (warning) messages[1] = Resource.string("RecordSourceListingWarningFormat", messageBody);
        else messages[1] = Resource.string("RecordSourceListingErrorFormat", messageBody);

        return messages;
    }

    /**
     * returns <code>true</code> if the exception marks a warning
     *
     * @return <code>true</code> if the exception marks a warning
     */
    public boolean isWarning() {
        return warning;
    }

    /**
     * The caret column is the width of the first problemIndex tokens, formatted, plus offset. For
     * example, a 12-character prefix with offset 3 gives 15 blanks and then '^'.
     */
    private String getProblemPointerString(ArrayList<Integer> levelNumList) {
        int numTokensToFormat = problemIndex;
        SimpleRecordSourceLineFormatter formatter = new SimpleRecordSourceLineFormatter();

        COBOLRecord.formatRecordSourceLine(levelNumList, tokens, formatter, numTokensToFormat);

        // Position the ^ mark after the tokens preceding the problem, shifted by offset.
        return StringUtil.blankString(formatter.toString().length() + offset) + '^';
    }
}
