package com.fenrenix.dtp.studio;

import com.fenrenix.dtp.connector.StringUtil;

/**
 * DefaultValue encapsulates a possible default value for a field. Constructing one may raise an exception if the
 * default value cannot be decoded.
 */
public class DefaultValue
{
   /**
    * Encapsulates a Java Object representing the default value.
    */
   private final Object valueObject;

   /**
    * A representation of valueObject's value in which the characters that make it up are clearly discernable.
    */
   private final String displayableString;
   
   /**
    * Constructs a new DefaultValue object given a String representation of a default value that is neither hex nor
    * escape encoded.
    * @param valueString the decoded String representation of the default value
    * @throws Exception
    */
   protected DefaultValue(final String valueString) throws Exception
   {
      this(valueString, false, false);
   }
   
   /**
    * Constructs a new DefaultValue object given a String representation of a default value that may be encoded,
    * and may therefore contain null bytes or other non-printable characters.
    * @param valueString a String representation of the default value,
    * which may be encoded
    * @param hexString true if the String is hex-encoded
    * (raw binary)
    * @param escapedString set to true if hexString is false and the String is
    * decoded from escaped characters
    * @throws Exception
    */
   protected DefaultValue(final String valueString, final boolean hexString, final boolean escapedString)
   throws Exception
   {
      if (hexString)
      {
         valueObject = decodeHexString(valueString);
         displayableString = valueString;
      }
      else if (escapedString)
      {
         valueObject = decodeEscapedString(valueString);
         displayableString = valueString;
      }
      else
      {
         valueObject = valueString;
         displayableString = getDisplayableString(valueString);
      }
   }
   
   @Override
   public String toString()
   {
      return displayableString;
   }
   
   /**
    * Gets the value of the valueObject field.
    * @return the value of valueObject
    */
   protected Object getValueObject()
   {
      return valueObject;
   }
   
   private static byte[] decodeHexString(final String hexDigits) throws Exception
   {
      final int byteCount;
      if (hexDigits.length() % 2 != 0)
      {
         throw new Exception(Resource.string("ByteLenMustBeEven"));
      }

      byteCount = hexDigits.length() / 2;
      final byte[] byteArray = new byte[byteCount];

      for(int i = 0; i < byteCount; i++)
      {
         byteArray[i] =
         Integer.decode("#" + hexDigits.substring(2 * i, 2 * (i + 1))).byteValue();
      }
      return byteArray;
   }
   
   private static String decodeEscapedString(final String stringValue)
   {
      final int stringValueLen = stringValue.length();
      final StringBuilder sb = new StringBuilder(stringValueLen);
      
      for (int i = 0; i < stringValueLen; i++)
      {
         final char charValue = stringValue.charAt(i);
         if (charValue == '\\')
         {
            // Don't attempt to decode an escape sequence in the last character position
            if (i < stringValueLen - 1)
            {
               i++;
               final char charAfterBackslash = stringValue.charAt(i);
               switch(charAfterBackslash)
               {
                  case 'b':
                     sb.append('\b');
                     break;

                  case 't':
                     sb.append('\t');
                     break;

                  case 'n':
                     sb.append('\n');
                     break;

                  case 'v':
                     sb.append((char)0x0B);
                     break;

                  case 'f':
                     sb.append('\f');
                     break;

                  case 'r':
                     sb.append('\r');
                     break;

                  default:
                     try
                     {
                        final String octalString =
                           "" + charAfterBackslash +
                           stringValue.charAt(i + 1) +
                           stringValue.charAt(i + 2);

                        final char decodedChar = (char)Integer.parseInt(octalString, 8);
                        sb.append(decodedChar);
                        i += 2;
                     }
                     catch (final Exception notOctal)
                     {
                        if (charAfterBackslash == '0')
                           sb.append('\0');
                        else
                           // If we don't have an escape sequence, just append the character after the backslash
                           sb.append(charAfterBackslash);
                     }
               }
            }
         }
         else
            sb.append(charValue);
      }

      return sb.toString();
   }
   
   private static String getDisplayableString(final String stringValue)
   {
      final int stringValueLen = stringValue.length();
      final StringBuilder sb = new StringBuilder(stringValueLen);
      
      for (int i = 0; i < stringValueLen; i++)
      {
         final char charValue = stringValue.charAt(i);
         switch(charValue)
         {
            case '\b':
               sb.append("\\b");
               break;

            case '\t':
               sb.append("\\t");
               break;

            case '\n':
               sb.append("\\n");
               break;

            case '\u000B':
               sb.append("\\v");
               break;

            case '\f':
               sb.append("\\f");
               break;

            case '\r':
               sb.append("\\r");
               break;

            case '\\':
               sb.append("\\\\");
               break;

            default:
               if ((charValue >= ' ' && charValue <= '~') || charValue > 0xFF)
                  sb.append(charValue);
               else
               {
                  final int codePoint = charValue & 0xFF;
                  if (codePoint == 0)
                     sb.append("\\0");
                  else
                  {
                  sb.append("\\");
                  sb.append(StringUtil.octalString(codePoint, 3));
                  }
               }
         }
      }
      
      return sb.toString();
   }
}
