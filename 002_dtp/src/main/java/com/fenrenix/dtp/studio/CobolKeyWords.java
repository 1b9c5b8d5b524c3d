/*
 * Translates COBOL keyword text into small integer ids and translates ids back into text.
 * getKeywordID compares the input, ignoring case, against a fixed list of spellings and returns
 * the matching id, or UNKNOWN when nothing matches or the input is null. The Token overload reads
 * the token's valueString and passes it to the String lookup. isCOBOLKeyWord is a yes/no wrapper
 * over that lookup. usageText goes the other way for most ids, giving back one canonical uppercase
 * spelling.
 */
package com.fenrenix.dtp.studio;

public class CobolKeyWords
{
    /**
     * Sentinel -1 lies below the keyword range 0 to 38, so it can never be mistaken for a real
     * keyword id.
     */
    public static final int UNKNOWN = -1;
    // Keywords
    public static final int BINARY = 0;
    public static final int BLANK = 1;
    public static final int COMP = 2;
    public static final int COMP5 = 3;
    public static final int COMPUTATIONAL = 4;
    public static final int COMPUTATIONAL5 = 5;
    public static final int DISPLAY = 6;
    public static final int DOUBLE = 7;
	public static final int IS = 8;
	public static final int JUST = 9;
	public static final int JUSTIFIED = 10;
	public static final int LEADING = 11;
	public static final int LEFT = 12;
	public static final int OCCURS = 13;
	public static final int PACKED_DECIMAL = 14;
	public static final int PIC = 15;
	public static final int PICTURE = 16;
	public static final int REAL = 17;
	public static final int REDEFINES = 18;
	public static final int RIGHT = 19;
    public static final int SEPARATE = 20;
	public static final int SIGN = 21;
	public static final int TO = 22;
	public static final int TRAILING = 23;
	public static final int VALUE = 24;
    public static final int COMP1 = 25;
    public static final int COMP2 = 26;
    public static final int COMPUTATIONAL1 = 27;
    public static final int COMPUTATIONAL2 = 28;
    public static final int DISP = 29;
    public static final int SYNC = 30;
    public static final int SYNCHRONIZED = 31;
    public static final int ZERO = 32;
    public static final int ZEROS = 33;
    public static final int ZEROES = 34;
    public static final int SPACE = 35;
    public static final int SPACES = 36;
    public static final int USAGE = 37;
    public static final int TIMES = 38;

	/**
	 * Gives false for null and for any text the lookup does not list. For example, "pic" gives
	 * true because matching ignores case.
	 */
	public static boolean isCOBOLKeyWord(String tokenIn)
	{
		return getKeywordID(tokenIn) != UNKNOWN;
	}

    /**
     * A null token returns UNKNOWN before valueString is called, so callers may pass a missing
     * token without checking it first.
     */
    public static int getKeywordID(Token tokenIn)
    {
        if(tokenIn == null)
            return UNKNOWN;
        return getKeywordID(tokenIn.valueString());
    }

	/**
	 * Each test must match the whole string exactly, ignoring case. "Comp-5" therefore gives COMP5
	 * (3), but "COMP5" without the hyphen gives UNKNOWN. Hyphenated words must reach this method
	 * as a single token. All the spellings differ from one another, so at most one test can match
	 * and the order of the tests does not change the result.
	 */
	public static int getKeywordID(String tokenIn)
	{
        // Without this guard, the first equalsIgnoreCase call would throw on a null argument.
        if(tokenIn == null)
            return UNKNOWN;
		if(tokenIn.equalsIgnoreCase("BINARY"))
			return BINARY;
		if(tokenIn.equalsIgnoreCase("BLANK"))
			return BLANK;
		if(tokenIn.equalsIgnoreCase("COMP"))
			return COMP;
        if(tokenIn.equalsIgnoreCase("COMP-1"))
            return COMP1;
        if(tokenIn.equalsIgnoreCase("COMP-2"))
            return COMP2;
		if(tokenIn.equalsIgnoreCase("COMP-5"))
			return COMP5;
		if(tokenIn.equalsIgnoreCase("COMPUTATIONAL"))
			return COMPUTATIONAL;
        if(tokenIn.equalsIgnoreCase("COMPUTATIONAL-1"))
            return COMPUTATIONAL1;
        if(tokenIn.equalsIgnoreCase("COMPUTATIONAL-2"))
            return COMPUTATIONAL2;
		if(tokenIn.equalsIgnoreCase("COMPUTATIONAL-5"))
			return COMPUTATIONAL5;
		if(tokenIn.equalsIgnoreCase("DISPLAY"))
			return DISPLAY;
        if(tokenIn.equalsIgnoreCase("DISP"))
            return DISP;
		if(tokenIn.equalsIgnoreCase("DOUBLE"))
			return DOUBLE;
		if(tokenIn.equalsIgnoreCase("IS"))
			return IS;
		if(tokenIn.equalsIgnoreCase("JUST"))
			return JUST;
		if(tokenIn.equalsIgnoreCase("JUSTIFIED"))
			return JUSTIFIED;
		if(tokenIn.equalsIgnoreCase("LEADING"))
			return LEADING;
		if(tokenIn.equalsIgnoreCase("LEFT"))
			return LEFT;
		if(tokenIn.equalsIgnoreCase("OCCURS"))
			return OCCURS;
		if(tokenIn.equalsIgnoreCase("PACKED-DECIMAL"))
			return PACKED_DECIMAL;
		if(tokenIn.equalsIgnoreCase("PIC"))
			return PIC;
		if(tokenIn.equalsIgnoreCase("PICTURE"))
			return PICTURE;
		if(tokenIn.equalsIgnoreCase("REAL"))
			return REAL;
		if(tokenIn.equalsIgnoreCase("REDEFINES"))
			return REDEFINES;
		if(tokenIn.equalsIgnoreCase("RIGHT"))
			return RIGHT;
		if(tokenIn.equalsIgnoreCase("SIGN"))
			return SIGN;
        if(tokenIn.equalsIgnoreCase("SEPARATE"))
            return SEPARATE;
		if(tokenIn.equalsIgnoreCase("TO"))
			return TO;
		if(tokenIn.equalsIgnoreCase("TRAILING"))
			return TRAILING;
		if(tokenIn.equalsIgnoreCase("VALUE"))
			return VALUE;
        if(tokenIn.equalsIgnoreCase("SYNC"))
            return SYNC;
        if(tokenIn.equalsIgnoreCase("SYNCHRONIZED"))
            return SYNCHRONIZED;
        if(tokenIn.equalsIgnoreCase("ZERO"))
            return ZERO;
        if(tokenIn.equalsIgnoreCase("ZEROS"))
            return ZEROS;
        if(tokenIn.equalsIgnoreCase("ZEROES"))
            return ZEROES;
        if(tokenIn.equalsIgnoreCase("SPACE"))
            return SPACE;
        if(tokenIn.equalsIgnoreCase("SPACES"))
            return SPACES;
        if(tokenIn.equalsIgnoreCase("USAGE"))
            return USAGE;
        if(tokenIn.equalsIgnoreCase("TIMES"))
            return TIMES;

		// Reached for any text not in the list above, such as a data name or a literal.
		return UNKNOWN;
	}

    /**
     * Returns the canonical spelling for ids 0 through 31. For example,
     * getKeywordID("computational-5") gives 5, and usageText(5) gives "COMPUTATIONAL-5". ZERO,
     * ZEROS, ZEROES, SPACE, SPACES, USAGE and TIMES (32 to 38) have no case here, so they fall
     * through to the default, as UNKNOWN does.
     */
    public static String usageText(int usage)
    {
        switch(usage)
        {
            case BINARY             : return "BINARY";
            case BLANK              : return "BLANK";
            case COMP               : return "COMP";
            case COMP5              : return "COMP-5";
            case COMPUTATIONAL      : return "COMPUTATIONAL";
            case COMPUTATIONAL5     : return "COMPUTATIONAL-5";
            case DISPLAY            : return "DISPLAY";
            case DOUBLE             : return "DOUBLE";
            case IS                 : return "IS";
            case JUST               : return "JUST";
            case JUSTIFIED          : return "JUSTIFIED";
            case LEADING            : return "LEADING";
            case LEFT               : return "LEFT";
            case OCCURS             : return "OCCURS";
            case PACKED_DECIMAL     : return "PACKED-DECIMAL";
            case PIC                : return "PIC";
            case PICTURE            : return "PICTURE";
            case REAL               : return "REAL";
            case REDEFINES          : return "REDEFINES";
            case RIGHT              : return "RIGHT";
            case SEPARATE           : return "SEPARATE";
            case SIGN               : return "SIGN";
            case TO                 : return "TO";
            case TRAILING           : return "TRAILING";
            case VALUE              : return "VALUE";
            case COMP1              : return "COMP-1";
            case COMP2              : return "COMP-2";
            case COMPUTATIONAL1     : return "COMPUTATIONAL-1";
            case COMPUTATIONAL2     : return "COMPUTATIONAL-2";
            case DISP               : return "DISP";
            case SYNC               : return "SYNC";
            case SYNCHRONIZED       : return "SYNCHRONIZED";
            // The numeric id is kept in the text, so usageText(-1) returns "UNKNOWN USAGE=-1" and
            // usageText(33) returns "UNKNOWN USAGE=33". This lets the output show which id had no
            // matching case.
            default                 : return "UNKNOWN USAGE=" + usage;
        }
    }
};
