package com.fenrenix.dtp.studio;

import com.fenrenix.dtp.xatmi.DtpAlphaNumericField;
import com.fenrenix.dtp.xatmi.DtpDataUtilities;
import com.fenrenix.dtp.xatmi.DtpField;

import java.awt.Component;
import java.io.PrintWriter;
import java.util.Set;

import javax.resource.NotSupportedException;

public abstract class DataItem extends CobolKeyWords implements Traceable, ParserConstants
{
   // Used for generating unique names.  36 is used as the radix to get alphanumeric values.
   private static final int UNIQUE_INDEX_BASE = 36;
   private static final int MAX_NUM_RENAME_ATTEMPTS = 100000;
   /**
    * Length of MAX_NUM_RENAME_ATTEMPTS written in base 36. 100000 is "255s", so this is 4, the
    * number of suffix chars that the full attempt budget can need.
    */
   private static final int MAX_NUM_APPEND_CHARS = 
           Integer.toString(MAX_NUM_RENAME_ATTEMPTS,UNIQUE_INDEX_BASE).length();
   
   protected int activeItemIndex = -1;
   protected DtpField field      = null;
   protected int fieldPos        = -1;
   protected int itemIndex       = -1;
   protected int[] occurs        = null;
   
   protected boolean skip = false;    
   
   private String  name = null;
   /** 
    * The next base value to try for the Java field name.  If all suffixed variants of it
    * are already in use, it is truncated by one char and nextUniqueIndexToTry is reset to 0.
    */
   private String  nextBaseCandidateNameToTry;
   /**
    * The next index to append (in base 36, upper case) to nextBaseCandidateNameToTry
    * when the base name itself is already in use.
    */
   private int nextUniqueIndexToTry; 
   private Record record = null;
   private String uniqueFieldName = null;
   
  /**
    * Checks to see if the DtpField has a bad default value. By "bad default value" we mean
    * the default value class is not the same as the field data class.
    *
    * @return true if the default value class differs from the field data class
    */
   public boolean hasBadDefaultValue()
   {
      boolean badValue = false;
      
      if(field != null)
      {
         Object defaultValue = field.getFieldValue();
         
         if(defaultValue != null) //Only bother to do this check if the default is non-null
         {
            Class defaultValueClass = defaultValue.getClass();
            Class itemClass = null;

            try
            {
               itemClass = field.getJavaClass();
            }
            catch(NotSupportedException nse)
            {
               // itemClass stays null, so the value is reported as bad
            }
            
            // If getJavaClass threw, itemClass is null and equals returns false, so the default is
            // reported as bad.
            badValue = !defaultValueClass.equals(itemClass);
         }
      }
      
      return badValue;
   }
   
   
   /**
    * Tells if this item is an incompatible data type
    * for a common record group.
    * @return true if the DTP type of this item is not allowed in a common record group
    */
   public boolean hasBadDtpTypeForXCommon()
   {
      boolean result = false;
      
      // getDTPType returns -1 when there is no field or the type is unsupported, which falls to
      // the default case.
      switch(getDTPType())
      {
         case DTP_INTEGER:
         case DTP_FLOAT:
         case DTP_DOUBLE:
            result = true;
            break;
         case DTP_CARRAY:
         case DTP_MCPCOBOL_DECIMAL:
         case DTP_MCPCOBOL_PACKED_DECIMAL:
            // These types are rejected only as arrays; a single occurrence is allowed.
            if (getMaxOccurs() > 1)
            {
               result = true;
            }
            break;
         case DTP_MCPCOBOL_SINGLE:
         case DTP_MCPCOBOL_DOUBLE:
            result = true;
            break;
         default:
            result = false;
            break;
         
      }
      
      return result;
   }   
   

   /**
    *  Get the name of the Java data type that will be used for this field or
    *  an empty string if there is not one.
    */
   public String getClassName()
   {
      String className = "";
      
      if(field != null)
      {
         try
         {
            // Byte arrays are shown as "byte[ ]" rather than through reducedClassName.
            if(field.getJavaClass() == byte[].class)
            {
               className = "byte[ ]";
            }
            else
            {
               className = Utils.reducedClassName(field.getJavaClass());
            }
         }
         catch(NotSupportedException nse)
         {  
            // Stays blank
         }
      }
      
      return className;
   }
   
   public String getTraceID()
   {
      return getName();
   }


   /**
    * Assigns the index provided as this item's field position.
    * @param  index  the position to assign
    * @return  the index that should be used for the next dataItem.
    */
   protected int assignFieldPosition(int index)
   {
      fieldPos = index;
      // Returns index + 1, so callers can chain positions across items.
      return ++index;
   } 


   protected String copyName()
   { 
      // Assign this copy the next Copy#Of name
      String name      = getName();
      String copy      = Resource.string("Copy");
      String of        = Resource.string("Of");

      int copyCount  = 0;
      String nameRoot   = null;

      // Checked before the plain Copy prefix because a CopyOf name also starts with Copy but has
      // no count to parse. CopyOfX becomes Copy2OfX.
      if (name.startsWith(copy + of))
      {
         copyCount   = 1;
         nameRoot    = name.substring(copy.length() + of.length());
      }
      else if (name.startsWith(copy) && name.indexOf(of) >= copy.length())
      {
         int ofIndex = name.indexOf(of);
         try
         {
            // Copy2OfX gives count 2, so the result is Copy3OfX.
            copyCount   = Integer.parseInt(name.substring(copy.length(), ofIndex));
            nameRoot    = name.substring(ofIndex + of.length());
         }
         catch (NumberFormatException nfe)
         {
            // If the text between Copy and Of is not a number, the whole name is kept as the root,
            // giving CopyOf plus the name.
            copyCount   = 0;
            nameRoot    = name;
         }
      }
      else
         nameRoot = name;                 
               
      if (copyCount == 0) 
         return copy + of + Utils.capitalize(nameRoot);
      else 
         return copy + (++copyCount) + of + Utils.capitalize(nameRoot);
   }


   /**
    *
    * @param namesUsedSoFar contains the list of java names used
    *                       within this program or if being used
    *                       in a global area is should contain
    *                       the list of java names used within all
    *                       programs that use this global area.
    */
   protected final String generateUniqueFieldName(Set namesUsedSoFar, int maxUniqueNameLen)
   {
      // Depends on nextBaseCandidateNameToTry having been set by resetUniqueFieldName.
      uniqueFieldName = makeUniqueName(namesUsedSoFar, maxUniqueNameLen);
      
      // Reserving the chosen name makes later items in the same scope avoid it.
      namesUsedSoFar.add(uniqueFieldName);
      
      return uniqueFieldName;
   }
   
   /**
    * @param namesUsedSoFar contains the list of java names used
    *                       within this program or if being used
    *                       in a global area is should contain
    *                       the list of java names used within all
    *                       programs that use this global area.
    */
   protected final String generateUniqueFieldName(Set namesUsedSoFar)
   {
      // Default limit of 32 chars for generated names.
      return generateUniqueFieldName(namesUsedSoFar, Record.MAX_VIEW_FIELD_NAME_LEN);
   }

   /**
    * Prepares to modify java name if already in use by another field used within the
    * same scope.
    * @param namesUsedSoFar the list of java names already whithin the same scope
    *                       as the field to get a java name assigned.
    */
   protected void generateUniqueJavaName(Set namesUsedSoFar)
   {     
      // Integer.MAX_VALUE disables truncation, so the base is the full name and every retry uses
      // the 100000 budget.
      resetUniqueFieldName(Integer.MAX_VALUE);
      
      generateUniqueFieldName(namesUsedSoFar, Integer.MAX_VALUE);
      
      /* Set the javaName for the field.*/
      if(field != null)
         field.setFieldName(uniqueFieldName);         
   }
   
   /**
    * Returns the low and high occurs bounds with a dash between them or just the low bound
    * if low and high are the same.
    *
    * @return the occurs for the field as a String
    */
   public String getArrayBounds()
   {
      String array;

      if(occurs == null)
      {
         // A field with no occurs shows as one occurrence.
         array = "1";
      }
      else if(occurs.length == 2)
      {
         // Equal bounds such as {5, 5} show as "5"; differing bounds show as "1-5".
         if(occurs[0] != occurs[1])
         {
            array = "" + occurs[0] + "-" + occurs[1];
         }
         else
         {
            array = "" + occurs[0];
         }
      }
      else
      {
         array = "" + occurs[0];
      }
      
      return array;
   }


   protected String getCustomRecordBaseFieldTypeString()
   {
      Class<?> javaFieldClass = null;
      try
      {
         javaFieldClass = field.getJavaClass();
      }
      catch(NotSupportedException e)
      {
         // javaFieldClass stays null
      }
      
      String fieldTypeString = Utils.getClassName(javaFieldClass);
      
      //shortening common qualifications.
      fieldTypeString = fieldTypeString.substring(fieldTypeString.lastIndexOf(".") + 1);
      
      return fieldTypeString;     
   }


   public int getDTPType()
   {
      int type = -1;
      
      if(field == null)
      {
         // use a -1
      }
      else
      {
         try
         {
            type = field.getDTPDataType();
         }
         catch(NotSupportedException nse)
         {
            // use a -1
         }
      }
      
      return type;
   }


   public DtpField getField()
   {
      return field;
   }


   protected int getFieldPos()
   {
      return fieldPos;
   }
   
   
   /**
    * Returns the field type of the field in the DataItem.
    * 
    * @return the field type, or -1 if there is no field
    */
   protected int getFieldType()
   {
     int dtpType = -1;
      
      if(field != null)
      {
         dtpType = field.getFieldType();
      }   
      
      return dtpType;        
   }


   protected int getItemIndex()
   {
      return itemIndex;
   }


   protected String getJavaFieldName()
   {
      // Until a unique name has been generated, or after a reset, the plain item name is used.
      return uniqueFieldName != null ? uniqueFieldName : name;
   }
   
   /**
    * Get the largest number of times this field can show up in an array.
    * @return the Maximum Occurences
    */
   protected int getMaxOccurs()
   {
      // getOccurs never returns an empty array, so index 0 always exists.
      int[] tempOccurs = getOccurs();
      
      // If there are 2 items then the second is the max, otherwise the first is the max
      return (tempOccurs.length == 2) ? tempOccurs[1] : tempOccurs[0];
   }

   /**
    * Get the minimun number of times this field can show up in an array
    * @return the Minimum Occurences
    */
   protected int getMinOccurs()
   {
      int[] tempOccurs = getOccurs();

      // The min is always the first item
      return tempOccurs[0]; 
   }
   
   
   public String getName()
   {
      return name;
   }

   public abstract String getOriginalName();
   
   /**
    * These are the minimum and maximum number of times this field can
    * repeat or occur.  If no occurs are set, a single occurrence is returned.
    * @return The minimum and maxiumn occurs
    */
   protected int[] getOccurs()
   {
      // Null or empty occurs count as one occurrence. A new array is returned each time, so
      // changing it does not alter this item.
      if(occurs == null || occurs.length == 0)
      {
         int[] occursOnce = new int[1];
         occursOnce[0] = 1;
         
         return occursOnce;
      }
      
      return occurs;
   }
   
   public Record getRecord()
   {
      return record;
   }
   
   protected boolean getSkip()
   {
      return skip;
   }
   
   
   protected String getTransferObjectBaseFieldTypeString()
   {
      Class<?> javaFieldClass = null;
      try
      {
         javaFieldClass = field.getJavaClass();
      }
      catch(NotSupportedException e)
      {
         // javaFieldClass stays null
      }      
      
      // Wrapper classes become their primitive for transfer objects, e.g. Integer becomes int.
      // Other classes keep their own name.
      Class<?> primitiveClass = 
              DtpDataUtilities.getPrimitiveClassFromWrapperClass(javaFieldClass);
      
      String fieldTypeString;
      
      if(primitiveClass == null)
      {
         fieldTypeString = Utils.getClassName(javaFieldClass);
      }
      else
      {
         fieldTypeString = Utils.getClassName(primitiveClass);
      }
      
      //shortening common qualifications.
      fieldTypeString = fieldTypeString.substring(fieldTypeString.lastIndexOf(".") + 1);
      
      return fieldTypeString;      
   }


   protected String getTransferObjectFieldTypeString()
   {
      String fieldTypeString = getTransferObjectBaseFieldTypeString();
      // The array suffix is added only when more than one occurrence is possible and the size is
      // not carried by a count. The print methods pass 1 in the same case.
      if(getMaxOccurs() > 1 && !Utils.useCountForSize(field))
      {
         fieldTypeString = fieldTypeString + "[]";
      }
      
      return fieldTypeString;
   }


   protected abstract DataItem makeCopy();


   public boolean nameInUse(String fieldName)
   {
      return getName().equals(fieldName);
   }
   
   
   protected void printCustomRecordFieldInitialization(String indent, boolean flatten,
           PrintWriter printWriter) throws Exception
   {
      PrintExportJavaUtil.printCustomRecordFieldInitialization(indent, printWriter, this);
   }


   protected void printCustomRecordGetterAndSetter(String indent, boolean flatten, 
           PrintWriter printWriter) throws Exception
   {
      PrintExportJavaUtil.printCustomRecordGetterAndSetter(indent, printWriter, 
              getJavaFieldName(), getCustomRecordBaseFieldTypeString(), 
              (Utils.useCountForSize(getField())) ? 1 : getMaxOccurs());      
   }


   protected void printCustomRecordTransferObjectGetterItem(String indent, boolean flatten, 
           PrintWriter printWriter) throws Exception
   {
      PrintExportJavaUtil.printCustomRecordTransferObjectGetterSimpleItem(indent, 
              printWriter, getJavaFieldName(), (Utils.useCountForSize(getField())) ? 1 : getMaxOccurs(), 
              getTransferObjectBaseFieldTypeString(), getCustomRecordBaseFieldTypeString());
   }


   protected void printCustomRecordTransferObjectSetterItem(String indent, boolean flatten, 
           PrintWriter printWriter) throws Exception
   {
      PrintExportJavaUtil.printCustomRecordTransferObjectSetterSimpleItem(indent, 
              printWriter, getJavaFieldName(), (Utils.useCountForSize(getField())) ? 1 : getMaxOccurs());
   }


   protected void printCustomRecordVariableDeclaration(String indent, boolean flatten, 
           PrintWriter printWriter) throws Exception
   {
      PrintExportJavaUtil.printCustomRecordVariable(indent, 
              printWriter, getFieldType(), getJavaFieldName());
   }
  
   
   protected void printDataItem()
   {
      printDataItem("");
   }


   protected void printDataItem(String indent)
   {
      if(name != null)
      {
         Trace.printColumn(getName(), 20, Component.LEFT_ALIGNMENT);
      }
      
      // Record items are allowed to have no field, so nothing is printed for them.
      if((field == null) && !(this instanceof CobolRecordItem))
      {
         Trace.print(" field = null ");
      }
      else if(field != null)
      {
         Trace.printColumn(Utils.getDTPTypeText(getDTPType()) + "(" + getDTPType() + ")", 12, Component.LEFT_ALIGNMENT);

         try
         {
            Trace.printColumn(Utils.reducedClassName(field.getJavaClass()), 14, Component.LEFT_ALIGNMENT);
         }
         catch(NotSupportedException nse)
         {
            Trace.printColumn("" + nse, 14);
         }

         try
         {
            Trace.printColumn("" + field.getFieldSize(), 4, Component.RIGHT_ALIGNMENT);
         }
         catch(NotSupportedException nse)
         {
            Trace.printColumn("", 4);
         }
      }
      
      if(occurs != null)
      {
         if(occurs.length == 1)
         {
            // A single occurrence prints no OCCURS clause.
            if(occurs[0] != 1)
            {
               Trace.print(" OCCURS " + occurs[0] + " TIMES");
            }
         }
         else
         {
            Trace.print(" OCCURS " + occurs[0] + " TO " + occurs[1] + " TIMES");
         }
      }
      
      Trace.println();
      Trace.flush();
   }

   protected void printTransferObjectVariableDeclaration(String indent, boolean flatten, 
           PrintWriter printWriter) throws Exception
   {
      Object defaultValue = null;
      if(field != null)
      {
         defaultValue = field.getFieldValue();
      }
      
      PrintExportJavaUtil.printTransferObjectVariable(indent, 
              printWriter, getTransferObjectFieldTypeString(), getJavaFieldName(), 
              defaultValue, (Utils.useCountForSize(getField())) ? 1 : getMaxOccurs());
   }



   protected void resetUniqueFieldName(int maxUniqueNameLen)
   {
      // Start with the full name, until we create a conflict.
      if (name.length() > maxUniqueNameLen)
      {
         // Names longer than the limit are cut, e.g. a 40-char name with limit 32 keeps its first
         // 32 chars.
         nextBaseCandidateNameToTry = name.substring(0, maxUniqueNameLen);
      }
      else
      {  
         nextBaseCandidateNameToTry = name;
      }

      nextUniqueIndexToTry = 0;
      // Clearing this makes getJavaFieldName fall back to the plain name, and the field is given
      // the plain name until a unique one is assigned.
      uniqueFieldName = null;
      
      if (field != null)
      {
         field.setFieldName(name);
      }
   }
   
   
   protected void setField(DtpField fieldIn)
   {
      field = fieldIn;
      // Re-applying name and occurs passes them to the new field, including the filler whitespace
      // rule.
      setName(getName());
      setOccurs(getOccurs());
   }
   
      
    /**
     * Sets the name and passes it on to the field, if there is one.
     * 
     * @param valIn
     */
    public void setName(String valIn)
    {
        name = valIn;
        if (field != null)
        {
           field.setFieldName(name);
           
           // Set white space attribute when field is a Alphanumeric and the name is "filler"
           if(this instanceof CobolDataItem && field instanceof DtpAlphaNumericField && 
                   name.equalsIgnoreCase("filler"))
           {
              ((DtpAlphaNumericField)field).setWhiteSpaceWhenNull(true);
           }           
        }
    }
   
   
   public void setOccurs(int valIn)
   {
      // Create a 1D array
      int[] occursArray = new int[1];
      occursArray[0] = valIn;
      setOccurs(occursArray);
   }


   /**
    * Allow for a min and max value for the occurs
    */
   protected void setOccurs(int[] valIn)
   {
      occurs = valIn;
      
      if(field != null)
      {
         // Set the values in the field
         field.setMinOccurs(getMinOccurs());
         // Read through the getters so that null occurs gives the field min and max of 1.
         field.setMaxOccurs(getMaxOccurs());
      }
   }


   protected void setRecord(Record record)
   {
      this.record = record;
   }

   protected void setSkip(boolean valIn)
   {
      skip = valIn;
   }


   protected void setSkip(Boolean valIn)
   {
      // A null argument throws NullPointerException on unboxing.
      setSkip(valIn.booleanValue());
   }
   
   /**
    * @param namesUsedSoFar contains the list of java names used
    *                       within this program or if being used
    *                       in a global area is should contain
    *                       the list of java names used within all
    *                       programs that use this global area.
    * @param maxUniqueNameLen the maximum length of a unique Java name >= 1.
    */
   private final String makeUniqueName(Set namesUsedSoFar, int maxUniqueNameLen)
   {
      // Stays 0 when no suffix fits, so the loop is skipped and the base is shortened straight
      // away.
      int numRetries = 0;
      // No name conflict: use the name as-is
      if (!namesUsedSoFar.contains(nextBaseCandidateNameToTry))
      {
         return nextBaseCandidateNameToTry;
      }
  
      // Total number of tries.
      int candidateNameLen = nextBaseCandidateNameToTry.length();
      // Number of suffix chars the length limit still allows for the current base. Zero or
      // negative means no suffix fits.
      int numCharsLeft = maxUniqueNameLen - candidateNameLen;
      // With 4 or more free chars, the budget is capped at 100000. With 1 to 3 free chars, it is
      // every suffix that fits: 36^n, e.g. max 32 and base length 30 give 1296 suffixes, "0"
      // through "ZZ".
      if(numCharsLeft >= MAX_NUM_APPEND_CHARS) 
      {
         numRetries = MAX_NUM_RENAME_ATTEMPTS;
      }
      else if(numCharsLeft > 0)
      {
         numRetries = (int)Math.pow(UNIQUE_INDEX_BASE, numCharsLeft);
      }
      
      // nextUniqueIndexToTry is kept between calls, so another call for this item resumes here
      // instead of starting at 0. Only resetUniqueFieldName sets it back to 0.
      while (nextUniqueIndexToTry < numRetries)
      {       
         // Generate a new name, using the unique index and length of name
         String newCandidateName = 
                 nextBaseCandidateNameToTry + 
                 Integer.toString(nextUniqueIndexToTry,UNIQUE_INDEX_BASE).toUpperCase();
         
         if (!namesUsedSoFar.contains(newCandidateName))
         {
            return newCandidateName;
         }

         nextUniqueIndexToTry++;
      } 
   
      // Only running out of the full 100000 budget ends the search. A smaller budget means the
      // suffix space was too short, so the base is shortened to make room for one more suffix
      // char.
      if (numRetries == MAX_NUM_RENAME_ATTEMPTS)
      {
         return "UNABLE_TO_GENERATE_UNIQUE_NAME";
      }
      else
      {
         // Drop one char from the base and restart the suffixes at 0. Each recursion frees one
         // more char, so the search widens until the 100000 budget applies.
         nextBaseCandidateNameToTry = 
                 nextBaseCandidateNameToTry.substring(0, candidateNameLen - 1);
         nextUniqueIndexToTry = 0;
         // RECURSIVE CALL
         return makeUniqueName(namesUsedSoFar, maxUniqueNameLen);
      }

   }
 
}
