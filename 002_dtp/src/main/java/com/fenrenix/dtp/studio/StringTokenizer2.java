package com.fenrenix.dtp.studio;

import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * StringTokenizer merges adjacent delimiters and drops leading and trailing ones; this class pads
 * such empty fields with a space so each still counts as a token. An empty field therefore comes
 * back as " ", not "".
 */
public class StringTokenizer2  extends StringTokenizer
{

    /**
     * Special String Tokenizer that supports empty tokens. For example,
     * the input "dog::cat" can be broken into the tokens "dog" "" "cat".
     *
     * @param string A string to break into tokens
     */
    public StringTokenizer2(String string)
    {
        // This form pads around commas but tokenizes on StringTokenizer's default whitespace
        // delimiters.
        super(fixString(string));
        theString = fixString(string);
    }

    /**
     * Special String Tokenizer that supports empty tokens. For example,
     * the input "dog::cat" can be broken into the tokens "dog" "" "cat".
     *
     * @param string A string to break into tokens
     * @param delimiters A string whose characters are used as delimeters
     */
    public StringTokenizer2(String string, String delimiters)
    {
        super(fixString(string, delimiters), delimiters);
        theString = fixString(string);
        this.delimiters = delimiters;
    }

    /**
     * Special String Tokenizer that supports empty tokens. For example,
     * the input "dog::cat" can be broken into the tokens "dog" "" "cat".
     *
     * @param string A string to break into tokens
     * @param delimiters A string whose characters are used as delimeters
     * @param returnDelimeters A boolean controlling whether or not to
     *        return delimeters or not.
     */
    public StringTokenizer2(String string, String delimiters, boolean returnDelimeters)
    {
        super(fixString(string, delimiters), delimiters, returnDelimeters);
        theString = fixString(string, delimiters);
        this.delimiters = delimiters;
    }


    /**
     * Skip a certain number of tokens
     *
     * @param skipCount Number of tokens to skip
     */
    public void skipTokens(int skipCount) {
        // Throws NoSuchElementException, as nextToken does, when fewer than skipCount tokens
        // remain.
        for (int i = 0; i < skipCount; i++) {
            nextToken();
        }
    }

    /**
     * Returns the <idx>'th token from a given delimited token list.
     * If the token list does not have that many tokens, it returns "?".
     *
     * @param idx The index of the token to retrieve from the given token list
     * @param tokenList The delimited token list
     * @param delimiters A string whose characters are used as delimeters
     */
    public static String getToken(int idx, String tokenList, String delimiters) {
       // The list is padded here and again by the constructor; the second pass finds no adjacent
       // delimiters and changes nothing.
       StringTokenizer2 nt = new StringTokenizer2(fixString(tokenList,delimiters), delimiters);

       // An index past the end gives "?"; a negative index passes this test and returns the first
       // token. Example: getToken(1, "a,,c") returns " ".
       if (nt.countTokens() <= idx) return "?";
       else {
          for ( int i=0; i<idx; i++ ) nt.nextToken();

          return nt.nextToken();
       }
    }


    /**
     * Returns the <idx>'th token from a given delimited token list.
     * If the token list does not have that many tokens, it returns "?".
     *
     * @param idx The index of the token to retrieve from the given token list
     * @param tokenList The comma delimited token list
     */
    public static String getToken(int idx, String tokenList)
    {
      return getToken(idx, tokenList, ",");
    }

    /**
     * Builds an array with all tokens from the token list.
     *
     * @param tokenList The comma delimited token list
     */
    public static String[] getTokens(String tokenList)
    {
      // A null mask returns every token.
      return StringTokenizer2.getTokens(null, tokenList, ",");
    }

    /**
     * Builds an array with all tokens from the token list.
     *
     * @param tokenList The delimited token list
     * @param delimiters A string whose characters are used as delimeters
     */
    public static String[] getTokens(String tokenList, String delimiters)
    {
      return StringTokenizer2.getTokens(null, tokenList, delimiters);
    }

    /**
     * Builds an array from the token list, filtering out the tokens using the mask parameter.
     *
     * @param mask A boolean mask indicating which tokens from the token list will be part of the
     *             returned array.
     * @param tokenList The comma delimited token list
     */
    public static String[] getTokens(boolean[] mask, String tokenList)
    {
      return StringTokenizer2.getTokens(mask, tokenList, ",");
    }


    /**
     * Builds an array from the token list, filtering out the tokens using the mask parameter.
     *
     * @param mask A boolean mask indicating which tokens from the token list will be part of the
     *             returned array.
     * @param tokenList The delimited token list
     * @param delimiters A string whose characters are used as delimeters
     */
    public static String[] getTokens(boolean[] mask, String tokenList, String delimiters)
    {
      StringTokenizer2 nt = new StringTokenizer2(tokenList, delimiters);
      // countTokens is taken before any token is consumed, so the array size matches the loop
      // below.
      String[] allTokens = new String[nt.countTokens()];
      int cntCurTok = 0;

      while (nt.hasMoreTokens())
        allTokens[cntCurTok++] = nt.nextToken();

      return StringTokenizer2.getTokens(mask, allTokens);


    }
    /**
     * Filters the passed array based on the boolean mask. Elements that correspond to a true
     * in the same position in the mask, is in the array which will be returned by the method.
     *
     * @param mask A boolean mask indicating which elements from the <code>allTokens</code> array
     *             will be part of the returned array.
     * @param allTokens An array of tokens (strings) which will be filtered based on the mask array
     */
    public static String[] getTokens(boolean[] mask, String[] allTokens)
    {
      // With no mask the same array is returned, not a copy.
      if (mask == null) return allTokens;

      // The result has one slot per true mask entry, whatever the number of tokens. Example: mask
      // {true,false,true} over tokens {"a","b"} gives {"a",""}; tokens past the end of the mask
      // are dropped.
      int cntReturn = 0;
      for (int i=0; i<mask.length; i++)
        if (mask[i]) cntReturn++;

      String[] tokens = new String[cntReturn];
      int cntCurToken = 0;

      int limit = Math.min(mask.length,allTokens.length);

      for (int i=0; i<limit; i++)
        if (mask[i]) tokens[cntCurToken++] = allTokens[i];

      // In case there were fewer tokens than mask entries, fill the rest with empty strings
      if (cntCurToken < cntReturn) {
        for (int i=cntCurToken; i<cntReturn; i++)
           tokens[i] = "";
      }

      return tokens;
    }


   /**
     * Removes a token from a delimited string of tokens.
     * Returns the delimited string without the token.
     * If the token is not in the string, it will return the string
     * unmodified.
     *
     * @param tokenList The comma delimited token list
     * @param token The substring (token) to be removed
     */
    public static String removeToken(String tokenList, String token)
    {
      return removeToken(tokenList, token, ',');
    }

    public static String removeToken(String tokenList, String token,
                                     char delimiter)
    {
      // Empty fields come back as " ", so an empty token argument never matches.
      String[] tokenListA = StringTokenizer2.getTokens(tokenList, ""+delimiter);

      String newList = tokenList;

      // Removes token from string
      for(int i = 0; i < tokenListA.length; i++)
        if (tokenListA[i].equals(token)) {
          // Only the first matching entry triggers removal, but replaceAll then removes every
          // occurrence of the whole token; delimiter and token are matched literally. Example: removing
          // "b" from "a,b,c" gives "a,c"; removing "a" gives "b,c" through the second pattern.
          newList = newList.replaceAll(Pattern.quote(""+delimiter+token)+"(?="+Pattern.quote(""+delimiter)+"|$)", "");
          newList = newList.replaceAll("^"+Pattern.quote(token+delimiter), "");

          break;
        }

      Resource.logInfoMessage("modified list = "+newList);

      return newList;
    }


    /**
     * Creates a delimited list (String) from a String Array. Returns the
     * delimited list.
     *
     * @param array The array of strings to be transformed.
     */
    public static String delimitedList(String[] array)
    {
      return delimitedList(array, ",");
    }

    /**
     * Creates a delimited list (String) from an Object Array. Returns the
     * delimited list. It uses the toString method to convert the Objects
     * to Strings.
     *
     * @param array The array of objects to be transformed.
     */
    public static String delimitedList(Object[] array)
    {
      // Each element must be non-null since toString is called on it.
      String[] stringArray = new String[array.length];

      for (int i=0; i<stringArray.length; i++)
        stringArray[i] = array[i].toString();

      return delimitedList(stringArray, ",");
    }

   /**
     * Creates a delimited list (String) from an int Array. Returns the
     * delimited list.
     *
     * @param array The array of int's to be transformed.
     */
    public static String delimitedList(int[] array)
    {
      String[] stringArray = new String[array.length];

      for (int i=0; i<stringArray.length; i++)
        stringArray[i] = array[i] + "";

      return delimitedList(stringArray, ",");
    }

    /**
     * Creates a delimited list (String) from a String Array. It uses
     * the passed delimiter. Returns the delimited list.
     *
     * @param array     The array of strings to be transformed.
     * @param delimiter String used to separate the items in the
     *                  returned string.
     */
    public static String delimitedList(String[] array, String delimiter)
    {
      // A null or empty array gives ""; otherwise the first element starts the buffer.
      // Example: {"a","b"} with "," gives "a,b".
      if (array == null || array.length == 0) return "";

      StringBuffer buff = new StringBuffer(array[0]);

      for (int i=1; i<array.length; i++) {
        buff.append(delimiter).append(array[i]);
      }

      return buff.toString();
    }

    /**
     * Strings with no content between the delimeters won't be parsed by
     * StringTokenizer. To solve this,  each delimiter in the string which is
     * surrounded by a delimeter on each side has a space placed between it
     * and the surronding delimeters, to differentiate it from the empty case.
     *
     * @param string Used to scan over the string and change any string,
     *               surrounded by a delimiter (,), from being empty to
     *               a string with only a space in ir.
     */
    public static String fixString(String string){
      return fixString(string, ',');
    }

    /**
     * Strings with no content between the delimeters won't be parsed by
     * StringTokenizer. To solve this,  each delimiter in the string which is
     * surrounded by a delimeter on each side has a space placed between it
     * and the surronding delimeters, to differentiate it from the empty case.
     *
     * @param string Used to scan over the string and change any string,
     *               surrounded by a delimiter, from being empty to
     *               a string with only a space in ir.
     * @param delimiters A string whose characters are used as delimeters
     */
    public static String fixString(String string, String delimiters)
    {
       String s = string;

       for (int i=0; i<delimiters.length(); i++){
         // Space delimiters are skipped because the padding is itself a space; padding between two
         // spaces would create a new adjacent pair and never end.
         if (delimiters.charAt(i) != ' ')
            s = fixString(s, delimiters.charAt(i));
       }

       return s;
    }

    /**
     * Strings with no content between the delimeters won't be parsed by
     * StringTokenizer2. To solve this, we place a space between two
     * delimiters.
     *
     * @param string Used to scan over the string and change any string,
     *               surrounded by a delimiter, from being empty to
     *               a string with only a space in ir.
     * @param delimiter Character that defines the delimiters
     */
    public static String fixString(String string, char delimiter){

      // Returned unchanged, which also avoids charAt(0) on an empty string; it tokenizes to zero
      // tokens.
      if (string.equals("")) return string;

      String s = string;

      // Place a space if first char is a delimiter
      if (s.charAt(0) == delimiter)
        s = " " + s;

      // Place a space between each pair of adjacent delimiters
      String doubleDelim    = ""+delimiter+delimiter;
      // The search restarts from the beginning after every insertion; each pass splits one pair,
      // so the loop ends. Example: ",a,,b," becomes " ,a, ,b, ".
      int doubleDelimPos    = s.indexOf(doubleDelim);

      while (doubleDelimPos != -1) {
        s = s.substring(0,doubleDelimPos+1) + " " + s.substring(doubleDelimPos+1);
        doubleDelimPos = s.indexOf(doubleDelim);
      }

      // Place a space if the last character is a delimiter
      if (s.endsWith(""+delimiter))
        s = s + " ";

      return s;
    }


    /**
     * theString keeps the padded input; delimiters is set only by the constructors that take them.
     */
    private String theString;
    private String delimiters;

}
