/*
 * Builds a CobolDataItem for an elementary field, or a CobolRecordItem for a group, from one COBOL
 * data description entry that has already been split into tokens: the level number first, then the
 * name, then the clauses. createItem checks the level and name, then scans the clauses once to
 * decide between field and record. It then walks the tokens again with the shared cursor index,
 * which the clause parsers (parseOccurs, parsePICVal, parseSign, parseValue, parseJustified) move
 * past what they consume, and step back when an optional word is absent. The positions of PIC,
 * SIGN and usage are kept in fields so that later errors can point at them. Names are converted
 * between COBOL hyphenated form and the Java form under Resource options.
 */
package com.fenrenix.dtp.studio;

import com.fenrenix.dtp.connector.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Keyword IDs and getKeywordID come from the inherited types. Parse state such as index, tag and
 * name lives in instance fields, so one instance parses one entry at a time.
 */
public class CobolDataTokens extends CobolKeyWords implements Traceable, ParserConstants {
    /**
     * Element 0 is the level number and element 1 the data name; clauses start at element 2, which
     * is why both parse loops and declarePart begin there.
     */
    private Token[] tokens;
    private BufferedReader bufReader;
    private boolean endOfFile = false;
    /**
     * Cursor shared by the clause parsers. Each parser leaves it on the last token it used, and
     * the outer loop's increment then moves past that token.
     */
    private int index;
    private String name = null;
    private int occursIndex = -1;
    /**
     * Position of the picture string, -1 until a PIC is read. A later DOUBLE or COMP1 reports
     * picIndex - 1, the PIC keyword itself.
     */
    private int picIndex = -1;
    /**
     * Passed into every ParseException built here, so errors name the enclosing record.
     */
    private String recordName = null;
    private int signIndex = 1;
    /**
     * Level number taken from token 0 by createItem; a value of 1 triggers the level-01 handling
     * at the end of createItem.
     */
    private int tag = -1;
    /**
     * Position of the usage keyword, set whenever a usage is accepted.
     */
    private int usageIndex = -1;
    private int valueIndex = -1;

    /**
     * Same as the two-argument form with no record name, so exceptions carry a null record name.
     */
    protected CobolDataTokens(Token[] tokenArray) {
        this(tokenArray, null);
    } // Constructor

    protected CobolDataTokens(Token[] tokenArray, String recName) {
        Trace.enterConstructor("CobolDataTokens", Utils.tokenList(tokenArray));
        tokens = tokenArray;
        recordName = recName;
        Trace.exitConstructor();
    } // Constructor

    // ---------------------------- F U N C T I O N S

    protected static String convertJavaNameToCOBOL(String name) {
        // With ReplaceHyphens, underscores become hyphens. Otherwise, when both
        // ShiftNameToLowerCase and ForceUpperCaseAfterHyphen are set, a hyphen goes before every
        // upper-case letter except the first, so "accountNumber" becomes "account-Number".
        // ShiftNameToLowerCase then upper-cases the whole result, giving "ACCOUNT-NUMBER". This
        // undoes convertCOBOLNameToJava under the same options.
        String tempString = name;
        if (Resource.getBooleanOption("ReplaceHyphens")) {
            tempString = tempString.replace('_', '-');
        } else if (Resource.getBooleanOption("ShiftNameToLowerCase") && Resource.getBooleanOption("ForceUpperCaseAfterHyphen")) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < tempString.length(); i++) {
                char curChar = tempString.charAt(i);
                if (i > 0 && Character.isUpperCase(curChar))
                    sb.append("-");
                sb.append(curChar);
            }
            tempString = sb.toString();
        }
        if (Resource.getBooleanOption("ShiftNameToLowerCase"))
            tempString = tempString.toUpperCase();

        return (tempString);

    } // convertJavaNameToCOBOL

    /**
     * Lower-cases the name under ShiftNameToLowerCase, then drops each hyphen, or writes an
     * underscore in its place under ReplaceHyphens, and can upper-case the letter after it. With
     * ShiftNameToLowerCase and ForceUpperCaseAfterHyphen set, "ACCOUNT-NUMBER" becomes
     * "accountNumber"; with ReplaceHyphens also set it becomes "account_Number".
     */
    private static String convertCOBOLNameToJava(String name) {
        String tempString = name;
        if (Resource.getBooleanOption("ShiftNameToLowerCase"))
            tempString = tempString.toLowerCase();

        int j = 0;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < tempString.length(); i++) {
            char curChar = tempString.charAt(i);
            if (curChar == '-') {
                if (Resource.getBooleanOption("ReplaceHyphens")) {
                    sb.append("_");
                }
                // Skips the hyphen and reads the next character without a bounds check, so every
                // hyphen must be followed by a character.
                i++;
                curChar = tempString.charAt(i);
                if (Resource.getBooleanOption("ForceUpperCaseAfterHyphen")) {
                    curChar = Character.toUpperCase(curChar);
                }
            }
            sb.append(curChar);
        }

        return (sb.toString());

    } // convertCOBOLNameToJava

    public String getTraceID() {
        // Trace output names this entry by the text of its data-name token.
        return tokens[1].valueString();
    }

    /**
     * Rebuilds the entry as text: the formatted level, each later token after one space, and a
     * closing period. Level 5 with NAME PIC X(10) gives the formatted 5 followed by " NAME PIC
     * X(10).".
     */
    public String toString() {
        StringBuffer buff = new StringBuffer("");

        if (tokens == null || tokens.length == 0)
            return ("");

        buff.append(Utils.formatNumber(tokens[0].getNumber()));

        for (int i = 1; i < tokens.length; i++) {
            buff.append(" ");
            buff.append(tokens[i].valueString());
        }

        buff.append(".");

        return (buff.toString());
    } // toString

    // ---------------------------- P R O C E D U R E S

    protected CobolDataItem createItem() throws ParseException {
        // Plain parse with no record-versus-field replacement checks.
        return (createItem(false, false));
    } // createItem

    /**
     * replacingRecord tells createItem whether the item being replaced is a record, so it can
     * refuse to turn a record into a field or a field into a record.
     */
    protected CobolDataItem createReplacementItem(boolean replacingRecord) throws ParseException {
        return (createItem(true, replacingRecord));
    } // createReplacementItem

    /**
     * Returns only the clauses after the level and name, each with a leading space, e.g. " PIC
     * X(10)". It returns an empty string when there are fewer than three tokens.
     */
    protected String declarePart() {
        StringBuffer buff = new StringBuffer("");

        if (tokens == null || tokens.length < 3)
            return ("");

        for (int i = 2; i < tokens.length; i++) {
            buff.append(" ");
            buff.append(tokens[i].valueString());
        }

        return (buff.toString());

    } // declarePart

    protected String getName() {
        // Returns the raw COBOL word, not the converted name given to the item.
        return (tokens[1].getWord());
    }

    protected int getTag() {
        // Reads token 0 directly, unlike the tag field, which is set only once createItem has run.
        return (tokens[0].getNumber());
    }

    /**
     * Returns null for levels 66, 77 and 88, and for a level-01 elementary field; otherwise it
     * returns the parsed field or record. The replacement flags only add the kind-change checks.
     */
    private CobolDataItem createItem(boolean replacement, boolean forRecord)
            throws ParseException {

        Trace.enterMethod(this, "createItem");

        ParseException pe = null;
        boolean filler = false;
        boolean redefines = false;
        boolean isField = false;
        Trace.println("Parse", "tag: " + tokens[0].valueString());
        String word = tokens[0].getWord();
        int num = tokens[0].getNumber();
        // Levels 1 to 49 are accepted. An invalid level is held in pe and not thrown yet, so a
        // missing or invalid name found below replaces it and that name error is the one reported.
        if (tokens[0].isNumber()) {
            if (num > 0 && num < 50)
                this.tag = num;
            else if (num == 66 || num == 77 || num == 88) {
                this.tag = num;
                Trace.println("Parse", "Tag " + num + " data is ignored.");
                return (null);
            } else
                pe = newParseException(Resource.string("InvalidTag", "" + num), 0);
        } else
            pe = newParseException(Resource.string("InvalidTag", word), 0);

        if (tokens.length == 1) {
            pe = newParseException(Resource.string("MissingName"));
        } else {
            word = tokens[1].getWord();
            num = tokens[1].getNumber();
            if (tokens[1].isWord()) {
                this.name = word;
                // FILLER is matched case-sensitively; such items are parsed normally but flagged
                // to be skipped below.
                if (word.equals("FILLER"))
                    filler = true;
            } else
                pe = newParseException(Resource.string("InvalidName", "" + num));
        }

        if (pe != null) {
            Trace.exitMethod(pe);
            throw pe;
        }

        int keywordID;
        // Classify first. Any of these IDs makes the entry an elementary field, otherwise it
        // becomes a record. REDEFINES marks it as redefining.
        for (int i = 2; i < tokens.length; i++) {
            // This pass only classifies and leaves index alone. The real clause parsing starts
            // again at token 2.
            keywordID = getKeywordID(tokens[i]);
            switch (keywordID) {
                case REDEFINES:
                    redefines = true;
                    break;
                case DOUBLE:
                case PIC:
                case PICTURE:
                case REAL:
                case COMP1:
                case COMP2:
                case COMPUTATIONAL1:
                case COMPUTATIONAL2:
                    isField = true;
                    break;
            } // switch
        } // for

        // A replacement must keep its kind: a record cannot become a field, and a field cannot
        // become a record. The error is raised before anything is parsed.
        if (replacement) {
            if (forRecord && isField)
                pe = newParseException(Resource.string("CannotChangeRtoF"));
            else if (!forRecord && !isField)
                pe = newParseException(Resource.string("CannotChangeFtoR"));

            if (pe != null) {
                Trace.exitMethod(pe);
                throw pe;
            }
        }

        CobolDataItem cobolItem;
        // Fields get the usage and picture consistency check after all their clauses are read;
        // records get no such check.
        if (isField) {
            cobolItem = new CobolDataItem();
            parseFieldTokens(cobolItem);
            performFieldConsistencyCheck(cobolItem);
        } else {
            cobolItem = new CobolRecordItem();
            parseRecordTokens((CobolRecordItem) cobolItem);
        }

        // this name is valid for both
        cobolItem.setName(convertCOBOLNameToJava(this.name));
        // REDEFINES items, like FILLER, are marked to be skipped, so only the storage they
        // redefine is used.
        cobolItem.setRedefines(redefines);
        cobolItem.setSkip(filler || redefines);
        // Keeps a back-reference from the item to these tokens.
        cobolItem.cobolData = this;

        // At level 01 an elementary field gives no item, while a group is marked level 01 and its
        // converted name capitalized.
        if (this.tag == 1) {
            if (isField) {
                Trace.exitMethod(null);
                return (null);
            } else {
                ((CobolRecordItem) cobolItem).setLevel01();
                cobolItem.setName(Utils.capitalize(cobolItem.getName()));
            }
        }

        Trace.exitMethod(cobolItem);

        return (cobolItem);

    } // createItem

    /**
     * Returns null past the end instead of throwing, so callers that look ahead, such as
     * parseOccurs and parseValue, can test for a missing token.
     */
    private Token getToken(int position) {
        Token theToken;
        try {
            theToken = tokens[position];
        } catch (ArrayIndexOutOfBoundsException e) {
            theToken = null;
        }
        return (theToken);

    } // getToken

    /**
     * No token position (-1). In the full form, offset is a character position inside the
     * offending token, as parsePICVal passes it.
     */
    private ParseException newParseException(String description) {
        return (newParseException(description, -1, 0, false, false));
    } // newParseException

    private ParseException newParseException(String description, int errorIndex) {
        return (newParseException(description, errorIndex, 0, false, false));
    } // newParseException

    private ParseException newParseException(String description, int errorIndex, int offset) {
        return (newParseException(description, errorIndex, offset, false, false));
    } // newParseException

    /**
     * Every overload in this class passes warning false; the unsupported flag tells unsupported
     * features apart from syntax errors.
     */
    private ParseException newParseException(String description, int problemIndex, int offset,
            boolean unsupported, boolean warning) {
        return (new ParseException(tokens, recordName, description, problemIndex, offset,
                unsupported, warning));
    }

    private ParseException newParseExceptionForUnsupported(String description) {
        return (newParseException(description, -1, 0, true, false));
    } // newParseExceptionForUnsupported

    private ParseException newParseExceptionForUnsupported(String description, int errorIndex) {
        return (newParseException(description, errorIndex, 0, true, false));
    } // newParseExceptionForUnsupported

    private ParseException newParseExceptionForUnsupported(String description, int errorIndex,
            int offset) {
        return (newParseException(description, errorIndex, offset, true, false));
    } // newParseExceptionForUnsupported

    /**
     * Walks the clauses from token 2. Tokens that are not words, and words that match no case, are
     * passed over. PIC and DOUBLE-style usages clash in either order: PIC first is caught through
     * hasPic, and the usage first through doubleOrReal.
     */
    private void parseFieldTokens(CobolDataItem cobolItem) throws ParseException {

        Trace.enterMethod(this, "parseFieldTokens");
        boolean isMCP = Resource.getBooleanOption("MCP");
        boolean doubleOrReal = false;
        boolean hasSign = false;
        boolean hasPic = false;
        int keywordID;
        ParseException e;

        // Reset because createItem runs after any earlier use of the cursor.
        this.index = 2;
        while (index < tokens.length) {
            Token tempToken = getToken(index);
            // The token is never null here, since index stays below tokens.length.
            Trace.println("Parse", "index=" + this.index + "  token = " + tempToken.valueString());
            if (tempToken.isWord()) {
                String word = tempToken.getWord();
                keywordID = getKeywordID(tempToken);
                switch (keywordID) {
                    case OCCURS:
                        cobolItem.setOccurs(parseOccurs());
                        break;
                    // PACKED_DECIMAL is accepted only under the MCP option, then handled like the other
                    // usage IDs below.
                    case PACKED_DECIMAL:
                        if (!isMCP) {
                            e = newParseExceptionForUnsupported(Resource.string("UsageMCPOnly", tempToken.getWord()));
                            Trace.exitMethod(e);
                            throw e;
                        }
                        // NO BREAK
                    case BINARY:
                    case COMP:
                    case COMP5:
                    case COMPUTATIONAL:
                    case COMPUTATIONAL5:
                    case DISPLAY:
                    case DISP:
                        // Only one usage is allowed per item, so "COMP DISPLAY" fails at the index
                        // of DISPLAY.
                        if (cobolItem.getUsage() != NOT_SET) {
                            e = newParseException(Resource.string("InvalidUsage", word), this.index);
                            Trace.exitMethod(e);
                            throw e;
                        } else {
                            this.usageIndex = this.index;
                            cobolItem.setUsage(keywordID);
                        }
                        break;
                    case PIC:
                    case PICTURE:
                        // A picture cannot follow the usages that fix the format (DOUBLE, REAL and COMP1
                        // to COMPUTATIONAL2).
                        if (doubleOrReal) {
                            String usage = CobolKeyWords.usageText(cobolItem.getUsage());
                            e = newParseException(Resource.string("SyntaxPicWith", usage),
                                    this.index);
                            Trace.exitMethod(e);
                            throw e;
                        }
                        // The type parsePICVal returns is not used here; its digits, count and
                        // sign go straight into cobolItem.
                        hasPic = true;
                        parsePICVal(cobolItem);
                        break;
                    case SIGN:
                        if (doubleOrReal) {
                            String usage = CobolKeyWords.usageText(cobolItem.getUsage());
                            e = newParseException(Resource.string("SyntaxSignWith", usage),
                                    this.index);
                            Trace.exitMethod(e);
                            throw e;
                        }
                        // Recorded so that a DOUBLE, REAL or COMP1-style usage that comes later
                        // can point at this SIGN.
                        hasSign = true;
                        this.signIndex = this.index;
                        cobolItem.setSign(parseSign());
                        break;
                    case VALUE:
                        try {
                            // getCount holds the picture size only if PIC came before VALUE, so
                            // SPACES or ZEROS are sized from the picture only in that order. Any
                            // failure is rethrown at the VALUE keyword's position.
                            cobolItem.setDefaultValue(parseValue(cobolItem.getCount()));
                        } catch (Exception ex) {
                            e = newParseException(ex.getMessage(), this.index);
                            Trace.exitMethod(e);
                            throw e;
                        }
                        break;
                    case JUST:
                    case JUSTIFIED:
                        cobolItem.setJustification(parseJustified());
                        break;
                    case CobolKeyWords.BLANK:
                        // Only the flag is set; WHEN and ZERO after BLANK match no case and are
                        // passed over by the loop.
                        cobolItem.setBlankWhenZero(true);
                        break;
                    // DOUBLE and REAL make the item a signed numeric with no picture and need the MCP
                    // option. COMP1 to COMPUTATIONAL2 below do the same but only without it. An earlier PIC
                    // is reported at picIndex - 1, the token before the picture string.
                    case DOUBLE:
                    case REAL:
                        doubleOrReal = true;
                        if (hasPic) {
                            e = newParseException(Resource.string("SyntaxPicWith", word),
                                    this.picIndex - 1);
                            Trace.exitMethod(e);
                            throw e;
                        } else if (hasSign) {
                            e = newParseException(Resource.string("SyntaxSignWith", word),
                                    this.signIndex);
                            Trace.exitMethod(e);
                            throw e;
                        } else if (!isMCP) {
                            e = newParseException(Resource.string("UsageMCPOnly", word), this.index);
                            Trace.exitMethod(e);
                            throw e;
                        } else {
                            // A count and digits of -1 mark an item whose size comes from its
                            // usage and not from a picture.
                            cobolItem.setCount(-1);
                            cobolItem.setDigits(-1, -1);
                            cobolItem.setNumericField(true);
                            cobolItem.setSigned(true);
                            if (cobolItem.getUsage() == NOT_SET) {
                                this.usageIndex = this.index;
                                cobolItem.setUsage(keywordID);
                            } else {
                                e = newParseException(Resource.string("InvalidUsage", word), index);
                                Trace.exitMethod(e);
                                throw e;
                            }
                        }
                        break;
                    case COMP1:
                    case COMP2:
                    case COMPUTATIONAL1:
                    case COMPUTATIONAL2:
                        doubleOrReal = true;
                        if (hasPic) {
                            e = newParseException(Resource.string("SyntaxPicWith", word),
                                    this.picIndex - 1);
                            Trace.exitMethod(e);
                            throw e;
                        } else if (hasSign) {
                            e = newParseException(Resource.string("SyntaxSignWith", word),
                                    this.signIndex);
                            Trace.exitMethod(e);
                            throw e;
                        } else if (isMCP) {
                            // Under MCP these usages are refused; without MCP they are accepted.
                            e = newParseException(Resource.string("Usage2200Only", word), index);
                            Trace.exitMethod(e);
                            throw e;
                        } else {
                            cobolItem.setCount(-1);
                            cobolItem.setDigits(-1, -1);
                            cobolItem.setNumericField(true);
                            cobolItem.setSigned(true);
                            if (cobolItem.getUsage() == NOT_SET) {
                                this.usageIndex = this.index;
                                cobolItem.setUsage(keywordID);
                            } else {
                                e = newParseException(Resource.string("InvalidUsage", word), this.index);
                                Trace.exitMethod(e);
                                throw e;
                            }

                        }
                        break;
                    case SYNC:
                    case SYNCHRONIZED:
                        cobolItem.setSync(true);
                        break;
                }
                Trace.println("parseFieldTokens", "signIndex=" + signIndex);
            }
            // Also steps past the last token a clause parser consumed, since those parsers leave
            // the cursor on it.
            index++; // increment index
        }

        Trace.exitMethod();

    } // parseFieldTokens

    /**
     * Returns RIGHT_JUSTIFICATION when the token after this keyword is RIGHT, else LEFT_JUSTIFICATION.
     */
    private int parseJustified() {
        // Looks at the next token; if it is not RIGHT, the cursor steps back so the loop handles
        // that token as a clause. "JUST PIC X" gives left justification and the PIC is then parsed
        // normally.
        this.index++;
        int keywordID = getKeywordID(getToken(this.index));
        if (keywordID == RIGHT) {
            return (RIGHT_JUSTIFICATION);
        } else {
            this.index--;
            return (LEFT_JUSTIFICATION);
        }

    } // parseJustified

    /**
     * Reads OCCURS n into {n}, or n then TO then m into {n, m}. Unequal bounds raise an
     * unsupported-feature exception, so 3 with 3 is accepted and 1 with 5 is not.
     */
    private int[] parseOccurs() throws ParseException {
        ParseException e = null;
        int[] occurs = null;
        Trace.enterMethod(this, "parseOccurs", "" + index);
        this.index++; // increment index
        Token tempToken = getToken(this.index);
        // OCCURS as the last token is reported with no token position.
        if (tempToken == null)
            e = newParseException(Resource.string("InvalidOCCURS"));
        else if (tempToken.isNumber()) {
            int occurs1 = tempToken.getNumber();
            this.index++; // increment index
            tempToken = getToken(this.index);
            // Without TO the cursor steps back, so in "OCCURS 5 TIMES" TIMES goes back to the
            // caller's loop, which ignores it.
            if (tempToken != null && tempToken.isWord()
                    && getKeywordID(tempToken) == TO)
			{
                this.index++; // increment index
				tempToken = getToken(this.index);
				if (tempToken != null && tempToken.isNumber()) 
                {
                    int occurs2 = tempToken.getNumber();
                    occurs = new int[2];
                    occurs[0] = occurs1;
                    occurs[1] = occurs2;
                    // The two-bound array is built, but the exception is raised before it can be
                    // returned.
                    if (occurs1 != occurs2)
                        e = newParseExceptionForUnsupported(Resource.string("VaryingOCCURS"),
                                this.index);
                } 
				else 
                {
                    e = newParseException(Resource
                            .string("InvalidOCCURS"), this.index);
                }
            } 
			else 
            {
                occurs = new int[1];
                occurs[0] = occurs1;
                this.index--;
            }
        } 
		else
            e = newParseException(Resource.string("InvalidOCCURS"), this.index);

        if (e != null) {
            Trace.exitMethod(e);
            throw e;
        }
        Trace.exitMethod(occurs);
        return (occurs);
    } // parseOccurs

    /**
     * Reads the picture string after the PIC keyword, leaves index on that string and records its
     * position in picIndex. The text is upper-cased first, so lower-case pictures are accepted.
     * Editing symbols raise an unsupported-feature exception; any other character not handled
     * raises a syntax exception. Returns NUMERIC or ALPHA_NUMERIC.
     */
    private int parsePICVal(CobolDataItem cobolItem) throws ParseException {

        boolean afterDecimalPoint = false;
        int fieldType = NOT_SET;
        int digitsRight = 0;
        int digitsLeft = 0;
        boolean signed = false;

        Resource.getBooleanOption("MCP");
        ParseException e = null;

        Trace.enterMethod(this, "parsePICVal");
        // The cursor moves onto the picture string and stays there, so the caller's increment
        // moves past it.
        index++; // increment index
        if (index >= tokens.length) {
            e = newParseException(Resource.string("InvalidPIC"));
            Trace.exitMethod(e);
            throw e;
        }

        this.picIndex = this.index;

        // The string is upper-cased before scanning, so the checks below only need upper-case
        // letters.
        char abuf[] = getToken(this.index).valueString().toUpperCase().toCharArray();
        int length = abuf.length;
        // The first character fixes the field type; the loop below then starts at position 1.
        char picType = abuf[0];

        switch (picType) {
            case '9':
                fieldType = NUMERIC;
                digitsLeft++;
                break;

            case 'A':
            case 'X':
                fieldType = ALPHA_NUMERIC;
                digitsLeft++;
                break;

            // S needs a following 9 and adds no digit itself; the loop counts that 9. For "S9(4)",
            // the 9 gives 1 and (4) adds 3, so digitsLeft is 4 and the field is signed.
            case 'S':
                if (length < 2 || abuf[1] != '9') {
                    e = newParseException(Resource.string("InvalidPIC_S"), this.index);
                } else {
                    picType = '9';
                    signed = true;
                    fieldType = NUMERIC;
                }
                break;

            // A leading V makes every digit fractional: "V99" gives digitsRight 2 and digitsLeft
            // 0.
            case 'V':
                afterDecimalPoint = true;
                fieldType = NUMERIC;
                break;

            case '$':
            case '*':
            case '+':
            case ',':
            case '-':
            case '.':
            case '/':
            case '0':
            case '1':
            case 'B':
            case 'I':
            case 'N':
            case 'P':
            case 'Z':
                e = newParseExceptionForUnsupported(Resource.string("PICNotSupported", "" + picType), this.index);
                break;

            default:
                e = newParseException(Resource.string("InvalidPICIllegal", "" + picType), this.index);
        }
        if (e != null) {
            Trace.exitMethod(e);
            throw e;
        }

        // This is the section that figures out the number of digits (if numeric)
        // and sets the field type and digits left/right.
        char ch;
        // The loop does not stop at the first error; e keeps the last one, so the offset reported
        // is that of the last bad character.
        for (int i = 1; i < length; i++) {
            ch = abuf[i];
            switch (ch) {
                case '9':
                    if (fieldType != NUMERIC)
                        e = newParseException(Resource.string("InvalidPICIllegal", "" + ch), this.index, i);
                    else if (afterDecimalPoint)
                        digitsRight++;
                    else
                        digitsLeft++;
                    break;

                case 'A':
                case 'X':
                    // If the field type was already determined to be numeric, the PIC val is invalid.
                    if (fieldType == NUMERIC)
                        e = newParseException(Resource.string("InvalidPICIllegal", "" + ch), this.index, i);
                    else
                        digitsLeft++;
                    break;

                // The count is added minus one because the symbol before the parenthesis was
                // already counted: "X(10)" gives 1 + 9 = 10, and "9(3)V9(2)" gives 3 left and 2
                // right. The count goes to whichever side of V the scan is on.
                case '(':
                    String tempCount = "";
                    ch = abuf[++i];
                    while (ch != ')' && i < length) {
                        tempCount += ch;
                        ch = abuf[++i];
                    } // while
                    try {
                        int numVal = Integer.parseInt(tempCount);
                        if (afterDecimalPoint)
                            digitsRight += numVal - 1;
                        else
                            digitsLeft += numVal - 1;

                    } catch (NumberFormatException nfe) {
                        e = newParseException(Resource.string("InvalidNumber", tempCount), this.index, i);
                    }
                    break;

                // A V is allowed once, and only in a numeric picture.
                case 'V':
                    if (fieldType != NUMERIC || afterDecimalPoint)
                        e = newParseException(Resource.string("InvalidPICIllegal", "" + ch), this.index, i);
                    else
                        afterDecimalPoint = true;
                    break;

                case '$':
                case '*':
                case '+':
                case ',':
                case '-':
                case '.':
                case '/':
                case '0':
                case '1':
                case 'B':
                case 'Z':
                case 'I':
                case 'N':
                case 'P':
                    e = newParseExceptionForUnsupported(Resource.string("PICNotSupported", "" + ch), this.index, i);
                    break;

                default:
                    e = newParseException(Resource.string("InvalidPICIllegal", "" + ch), this.index, i);
            }
        }

        if (e != null) {
            Trace.exitMethod(e);
            throw e;
        }

        // S and V add nothing to the count: S9(3)V99 gives count 5, digits 3 and 2, and signed.
        // Alphanumeric pictures store -1 for both digit counts.
        cobolItem.setCount(digitsLeft + digitsRight);
        if (fieldType == NUMERIC)
            cobolItem.setDigits(digitsLeft, digitsRight);
        else
            cobolItem.setDigits(-1, -1);
        cobolItem.setNumericField(fieldType == NUMERIC);
        cobolItem.setSigned(signed);

        Trace.println("Parse", "parsePICVal; picIndex=" + this.picIndex + " PIC value = "
                + tokens[this.index].valueString() + " digitsLeft=" + digitsLeft
                + " digitsRight=" + digitsRight);
        Trace.exitMethod(Utils.fieldTypeText(fieldType));

        return (fieldType);

    } // parsePICVal

    /**
     * Groups accept OCCURS, one usage keyword and SIGN. Unlike fields, there is no MCP or picture
     * check on the usage here, and every other word is passed over.
     */
    private void parseRecordTokens(CobolRecordItem cobolItem) throws ParseException {

        Trace.enterMethod(this, "parseRecordTokens");

        int keywordID;
        // Reset because the classification pass in createItem does not move the cursor.
        this.index = 2;
        while (this.index < tokens.length) {
            Token tempToken = getToken(this.index);
            Trace.println("Parse", "index=" + this.index + "  token = " + tempToken.valueString());
            if (tempToken.isWord()) {
                keywordID = getKeywordID(tempToken);
                switch (keywordID) {
                    case OCCURS:
                        cobolItem.setOccurs(parseOccurs());
                        break;
                    case BINARY:
                    case COMP:
                    case COMP5:
                    case COMPUTATIONAL:
                    case COMPUTATIONAL5:
                    case DISPLAY:
                    case DOUBLE:
                    case PACKED_DECIMAL:
                    case REAL:
                    case COMP1:
                    case COMP2:
                    case COMPUTATIONAL1:
                    case COMPUTATIONAL2:
                    case DISP:
                        if (cobolItem.getUsage() == NOT_SET) {
                            this.usageIndex = index;
                            cobolItem.setUsage(keywordID);
                        } else {
                            ParseException pe = newParseException(Resource.string("InvalidUsage",
                                    tempToken.valueString()), this.index);
                            Trace.exitMethod(pe);
                            throw pe;
                        }
                        break;
                    case SIGN:
                        this.signIndex = this.index;
                        cobolItem.setSign(parseSign());
                        break;
                }
            }
            this.index++; // increment index
        }
        Trace.exitMethod();
    } // parseRecordTokens

    /**
     * After an optional IS, element 0 is TRUE for LEADING and FALSE for TRAILING; any other keyword
     * is a syntax error. Element 1 is TRUE when SEPARATE follows, otherwise null rather than FALSE.
     */
    private Boolean[] parseSign() throws ParseException {
        Boolean[] signInfo = new Boolean[2];
        // For "SIGN IS LEADING SEPARATE" the cursor ends on SEPARATE. Without SEPARATE it steps
        // back to LEADING or TRAILING so the caller's loop sees the next token.
        this.index++; // increment index
        skipIS();

        int keywordID = getKeywordID(getToken(this.index));
        if (keywordID == LEADING)
            signInfo[0] = Boolean.TRUE;
        else if (keywordID == TRAILING)
            signInfo[0] = Boolean.FALSE;
        else {
            ParseException e = newParseException(Resource.string("InvalidSign"), this.index);
            throw e;
        }

        this.index++; // increment index
        keywordID = getKeywordID(getToken(this.index));
        if (keywordID == SEPARATE)
            signInfo[1] = Boolean.TRUE;
        else {
            this.index--; // decrement index
            signInfo[1] = null;
        }

        return (signInfo);

    } // parseSign

    /**
     * Reads the literal after VALUE and an optional IS. A number becomes its decimal text and
     * quotes are removed. @...@ text is unwrapped and flagged as hex. SPACE or SPACES gives
     * fieldSize blanks; ZERO, ZEROS or ZEROES gives fieldSize zeros. Other words are kept as
     * written. With no token left the value is empty.
     */
    private DefaultValue parseValue(int fieldSize) throws Exception {
        Trace.enterMethod(this, "parseValue", "" + fieldSize);
        boolean hexString = false;
        String valueString = "";
        // The cursor is left on the literal, so the outer loop's increment moves past it.
        this.index++; // increment index
        skipIS();
        Token tempToken = getToken(this.index);
        if (tempToken != null) {
            Trace.println("Parse", "value token = " + tempToken.valueString());
            if (tempToken.isNumber())
                // this covers all signed numbers and unsigned numbers
                valueString = "" + tempToken.getNumber();
            else {
                // A quoted or @-wrapped literal is unwrapped only when both ends carry the mark.
                valueString = tempToken.getWord();
                int len = valueString.length();
                char firstChar = valueString.charAt(0);
                char lastChar = valueString.charAt(len - 1);
                if (firstChar == '"' && lastChar == '"')
                    valueString = valueString.substring(1, len - 1);
                else if (firstChar == '@' && lastChar == '@') {
                    valueString = valueString.substring(1, len - 1);
                    hexString = true;
                } else if (valueString.equalsIgnoreCase("SPACES")
                        || valueString.equalsIgnoreCase("SPACE"))
                    valueString = StringUtil.blankString(fieldSize);
                else if (valueString.equalsIgnoreCase("ZEROS")
                        || valueString.equalsIgnoreCase("ZERO")
                        || valueString.equalsIgnoreCase("ZEROES"))
                    valueString = StringUtil.filledString(fieldSize, '0');
            }
        }
        DefaultValue defaultValue = new DefaultValue(valueString, hexString, false);
        Trace.exitMethod(defaultValue);
        return (defaultValue);

    } // parseValue

    /**
     * Cross-checks usage against the picture once all clauses are read. DOUBLE, REAL and COMP1 to COMPUTATIONAL2
     * always make the item numeric.
     */
    private void performFieldConsistencyCheck(CobolDataItem cobolItem) throws ParseException {

        boolean isMCP = Resource.getBooleanOption("MCP");
        int usage = cobolItem.getUsage();
        int digitsLeft = cobolItem.getDigitsLeft();
        int digitsRight = cobolItem.getDigitsRight();
        boolean isSigned = cobolItem.isSigned();

        // Makes the item numeric for these usages even if no picture set it, so the numeric checks
        // below apply to them.
        switch (usage) {
            case DOUBLE:
            case REAL:
            case COMP1:
            case COMP2:
            case COMPUTATIONAL1:
            case COMPUTATIONAL2:
                cobolItem.setNumericField(true);
        }

        // Every error in this method points at token 0 with offset 0, not at the usage keyword.
        if (cobolItem.isNumeric()) {
            switch (usage) {
                // A signed numeric with no usage or with DISPLAY or DISP needs the MCP option.
                case NOT_SET:
                case DISPLAY:
                case DISP:
                    if (!isMCP && isSigned)
                        throw newParseExceptionForUnsupported(Resource.string("InvalidSignedPic"), 0);
                    break;

                // BINARY on a numeric field is refused in either mode.
                case BINARY:
                    throw newParseExceptionForUnsupported(Resource.string("UnsupportedUsage", CobolKeyWords.usageText(usage)), 0);

                // COMP, COMPUTATIONAL and PACKED_DECIMAL need the MCP option and a sync clause (SYNC or SYNCHRONIZED).
                case COMP:
                case COMPUTATIONAL:
                case PACKED_DECIMAL:
                    if (!isMCP)
                        throw newParseExceptionForUnsupported(Resource.string("UnsupportedUsage", CobolKeyWords.usageText(usage)), 0);
                    if (!cobolItem.isSync())
                        throw newParseExceptionForUnsupported(Resource.string("UnsupportedPackedAlignment"), 0);
                    break;

                // COMP5 and COMPUTATIONAL5 need a signed integer of 4 or 9 digits. S9(4) and S9(9) pass; 9(9),
                // S9(5) and any fraction digit fail.
                case COMP5:
                case COMPUTATIONAL5:
                    if (!((digitsLeft == 9 || digitsLeft == 4) && digitsRight == 0 && isSigned))
                        throw newParseException(Resource.string("InvalidCOMP5", CobolKeyWords
                                .usageText(usage)), 0);
                    break;
            }

        } else { // Not numeric
            // A binary or packed usage on a non-numeric picture is a syntax error, e.g. PIC X(4)
            // COMP; DISPLAY and no usage pass.
            switch (usage) {
                case BINARY:
                case COMP:
                case COMP5:
                case COMPUTATIONAL:
                case COMPUTATIONAL5:
                case PACKED_DECIMAL:
                    throw newParseException(Resource.string("InvalidUsageNonNumeric",
                            CobolKeyWords.usageText(usage)), 0);
            }
        }

    } // performFieldConsistencyCheck

    /**
     * Writes every token on one trace line under "Parse", then flushes the trace.
     */
    private void printTokens() throws IOException {
        Trace.println("Parse", "");
        Trace.println("Parse", "Begin printing tokens");
        for (int i = 0; i < tokens.length; i++)
            Trace.print("Parse", tokens[i].valueString() + " ");
        Trace.println("Parse", "");
        Trace.flush();
    } // printTokens

    /**
     * Skips one optional IS token.
     */
    private void skipIS() {
        // Moves the cursor past IS if it is there and leaves it unchanged otherwise, so the caller
        // reads the next word at index.
        if (getKeywordID(getToken(this.index)) == IS)
            this.index++; // increment index
    } // skipIS

    /**
     * Finds target as a word bounded by spaces and returns its start: in "05 A PIC X." the search
     * for " PIC " finds 4, so the result is 5. A target right before the final period is found
     * through lastIndexOf. A result of 0 means either the text starts with target or target was
     * not found.
     */
    private int startIndex(String text, String target) {
        int start = text.indexOf(" " + target + " ") + 1;
        if (start == 0 && text.endsWith(" " + target + "."))
            start = text.lastIndexOf(target);
        else if (start == 0 && text.startsWith(target))
            start = 0;

        return (start);

    } // startIndex

    protected Token[] getTokens() {
        // Returns the array held by this object, so changes made through it also change what this
        // parser reads.
        return (tokens);
    }

} // class CobolDataTokens
