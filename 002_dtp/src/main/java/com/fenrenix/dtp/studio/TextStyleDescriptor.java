/*
 * Holds, as fixed values, one text type to apply to a run of characters in a line, from start for
 * length characters. All three fields are final and set only by the constructor.
 */
package com.fenrenix.dtp.studio;

/** Class that represents the styling to apply to a line. */
public class TextStyleDescriptor
{

   private final int start;

   private final int length;

   private final TextTypeEnum textType;


   public TextStyleDescriptor(int start, int length, TextTypeEnum textType)
   {
      this.start = start;
      this.length = length;
      this.textType = textType;
   }


   public int getStart()
   {
      return start;
   }


   public int getLength()
   {
      return length;
   }


   public TextTypeEnum getTextType()
   {
      return textType;
   }
}
