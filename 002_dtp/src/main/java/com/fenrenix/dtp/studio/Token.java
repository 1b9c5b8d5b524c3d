package com.fenrenix.dtp.studio;

/**
 * A token parsed from input.
 * <p>
 * It can contain a word, which is represented by a string, or a number.
 * <p>
 * Methods are provided to compare the token to either words (using case-sensitive 
 * or case-insensitive string comparisons) or numbers so callers don't have to in
 * their code.
 * <p>
 * The value returned for a number is always an int.
 */
public class Token implements Cloneable, ParserConstants
{

    // Fields
    protected int number; // The number, if parsed (-1 if not set)
    protected String word = null; // The word, if parsed

    /**
     * Constructor.  Creates a new token with no word and no number.
     */
    public Token()
    {
        // -1 marks "no number"; parsed numbers start with a digit and so are never negative, which
        // keeps the marker unambiguous.
        number = -1;
    }

    /**
     * Constructor.  Creates a new token based on the string.  If the first
     * character of the string is not a digit, the value is the string.  Otherwise,
     * the string is parsed as an int; if that fails, the value is the string.
     *
     * @param  token  The string on which the token is based.
     */
    public Token(String token)
    {
        this();

        // A null or empty string leaves the token with neither word nor number.
        int tokenLen = (token == null) ? 0 : token.length();

        if((token == null) || (tokenLen == 0))
        {
            return;
        }

        // If the first character is a digit
        if(Character.isDigit(token.charAt(0)))
        {
            // Try to parse out the number
            try
            {
                // A digit-led string that is not a valid int, such as "12AB" or one too large for
                // int, becomes a word instead.
                number = Integer.valueOf(token).intValue();
            }
            catch(NumberFormatException nfe)
            {
                word = token;
            }
        }

        // Else, the first character is not a digit
        else
        {
            word = token;
        }
    }

    /**
     * Clones this token.  Copies each variables state to new Token object.
     * The <code>word</code> variable is copied using <code>new String(word)</code>,
     * as it does not implement <code>Cloneable</code>.
     *
     * @return  Cloned Token object.
     *
     * @see  java.lang.Object#clone()
     */
    public Object clone()
    {
        Token newToken = new Token();
        newToken.number = this.number;
        // new String gives the clone its own String object; the copy compares equal to the
        // original.
        newToken.word = (word == null) ? null : new String(word);

        return newToken;
    }

    /**
     * Determines if this token is a number by checking the value of the number
     * field.
     *
     * @return  <code>true</code> if this is a number, <code>false</code> otherwise.
     */
    public boolean isNumber()
    {
        // Return whether the number is set
        return number != -1;
    }

    /**
     * Determines if this token is a word by seeing if the word variable has been set.
     *
     * @return  <code>true</code> if this is a word, <code>false</code> otherwise.
     */
    public boolean isWord()
    {
        // Return whether the word is set
        return word != null;
    }

    /**
     * Determines if this token's number equals the argument by comparing it to the
     * token's number for equality.
     *
     * @param   value   <code>int</code> to compare against current field.
     *
     * @return  <code>true</code> if the same, <code>false</code> otherwise.
     */
    public boolean equals(int value)
    {
        // Return whether the number is equal
        return value == number;
    }

    /**
     * Determines if this token's word equals the argument by comparing it to the
     * token's word for equality (case-sentive).
     *
     * @param   value   <code>String</code> to compare against current field.
     *
     * @return  <code>true</code> if the same, <code>false</code> otherwise.
     */
    public boolean equals(String value)
    {
        // Return whether the word is equal, case-sensitively
        return value.equals(word);
    }

    /**
     * Determines if this token's word equals the argument by comparing it to the
     * token's word for equality (not case-sentive).
     *
     * @param   value   <code>String</code> to compare against current field.
     *
     * @return  <code>true</code> if the same, <code>false</code> otherwise.
     */
    public boolean equalsIgnoreCase(String value)
    {
        // Return whether the word is equal, case-insensitively
        return value.equalsIgnoreCase(word);
    }

    /**
     * Returns the token's number.
     *
     * @returns  The number of this token.
     */
    public int getNumber()
    {
        // Returns -1 when the token holds no number.
        return number;
    }

    /**
     * Returns the token's word.
     *
     * @returns  The word of this token.
     */
    public String getWord()
    {
        // Returns null when the token holds no word.
        return word;
    }

    /**
     * Returns a string describing the value of this token.  If the token contains
     * a number, a string containing the number is returned.  If it contains a
     * word, the word is returned.  Otherwise, the value of the token is considered
     * to be not set and the string "NOT SET" is returned.
     *
     * @returns  The string describing this token.
     */
    public String valueString()
    {
        // Number is checked first; a token built from a string holds only one of the two.
        if(isNumber())
        {
            return "" + number;
        }
        else if(isWord())
        {
            return word;
        }
        else
        {
            return "NOT SET";
        }
    }

    /**
     * Returns a string representation of this token.
     *
     * @return  The string representing this token.
     */
    public String toString()
    {
        return "Token[" + valueString() + "]";
    }

}
