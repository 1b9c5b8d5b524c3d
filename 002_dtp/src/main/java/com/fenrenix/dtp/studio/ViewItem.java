/*
 * Represents one field line of a view declaration as a data item that wraps a DtpField. The token
 * constructor reads a seven-column line: column 0 is the type, 1 the name, 2 fbName, 3 the count,
 * 4 the flag, 5 the size and 6 the null or default value. It indexes tokens up to 6 without
 * checking the length, so each line first goes through validateTokens. validateTokens rejects
 * short lines and may replace the size token. Errors and conversion warnings are reported to the
 * owning ViewRecord, and export writes the item back as one aligned view line.
 */
package com.fenrenix.dtp.studio;

import com.fenrenix.dtp.xatmi.DtpField;

import java.awt.Component;
import java.io.PrintWriter;

import javax.resource.NotSupportedException;

/**
 * This is the class that is used to represent View (Buffer) record elements.
 */

public class ViewItem extends DataItem
implements Traceable, ParserConstants {
     /*
     fbName:
       field buffer (fbfile) name
     originalName:
       field name that was specified in original view statement
     flag:
       field flag
     nullValue:
       null value
    */

    protected String fbName = "-",
        flag = "-",
        nullValue = "-";

    /**
     * Stays null for items built by the no-argument or name-and-type constructors and by clone, so
     * getOriginalName falls back to getName for them.
     */
    private String originalName;

    /**
     * Used by clone, which then sets every field itself.
     */
    public ViewItem() {

    }

    /**
     * Builds an item straight from a name and type with occurs fixed at 1; fbName, flag and
     * nullValue keep their "-" defaults.
     */
    public ViewItem(String itemName, int dtpType) {
      Trace.enterConstructor(this, itemName + ","
                                   + Utils.getDTPTypeText(dtpType));
      setName(itemName);
      field = Utils.newDtpField(itemName, dtpType);
      setOccurs(1);
      Trace.exitConstructor();
    }

    public ViewItem(Token[] tokens, ViewRecord viewRecord) {

        Trace.enterConstructor(this, Utils.tokenList(tokens) );

        int dtpType = Utils.getDTPTypeFromString(tokens[0].getWord());
        String fieldName = tokens[1].getWord();
        field = Utils.newDtpField(fieldName, dtpType);

        // Only ALPHA_NUMERIC_FIELD takes its size from column 5; a negative size such as -4 becomes 1.
        if (field.getFieldType() == ALPHA_NUMERIC_FIELD) {
          int fieldSize = tokens[5].getNumber();
          if (fieldSize < 0)
            fieldSize = 1; // negative size defaults to 1
          // Any exception from setFieldSize is swallowed, leaving the field's own size in place.
          try { field.setFieldSize(fieldSize); } catch (Exception e) { }
        }
        String valueStr = tokens[6].valueString();
        // A column-6 value of "-" or "none" in any case means no default value, so no conversion
        // is attempted.
        if (!valueStr.equals("-") && !valueStr.equalsIgnoreCase("none")) {
            Class javaClass = null;
            try {
                // If the Java class cannot be read, javaClass stays null and is still passed to
                // makeObject and reducedClassName.
                javaClass = field.getJavaClass();
            } catch (NotSupportedException nse) { }
            int len = valueStr.length();
            if (len > 1) {

                char firstChar = valueStr.charAt(0),
                     lastChar = valueStr.charAt(len-1);
                // Matching outer quotes are stripped, so 'abc' or "abc" becomes abc; a value of
                // length 1 is never stripped.
                if ( (firstChar == '\"' && lastChar == '\"')
                     || (firstChar == '\'' && lastChar == '\'') ) {
                    valueStr = valueStr.substring(1, len-1);
                    len -= 2;
                }
            }

            DefaultValue defaultValue;

            try {
                defaultValue = new DefaultValue(valueStr, false, true);
                field.setFieldValue(Utils.makeObject(dtpType, javaClass,
                                            defaultValue.getValueObject()));
            }
            catch (Exception e) {
                // A failed conversion leaves the field without a default and is only a warning
                // against column 6, so the item is still created.
                String className = Utils.reducedClassName(javaClass);
                String message = Resource.string(
                                "UnableToCastIgnored", valueStr, className);
                viewRecord.reportWarning(message, tokens, 6);
            }
        }

        setName(fieldName);
        originalName = fieldName;
        setOccurs(tokens[3].getNumber() );
        fbName = tokens[2].getWord();
        flag = tokens[4].valueString();
        // Keeps the raw column-6 text, quotes included, so export writes the value back as it was
        // written.
        nullValue = tokens[6].valueString();

        Trace.exitConstructor();
    }

    @Override
    public String getOriginalName() {
        if (originalName != null)
            return originalName;
        else
            return getName();
    }

    @Override
    public Object clone() {

        ViewItem newItem = new ViewItem();

        // Copies the text fields and deep-clones the DtpField, while the record reference is
        // shared with the original.
        newItem.fbName = new String(fbName);
        newItem.flag = new String(flag);
        newItem.nullValue = new String(nullValue);
        newItem.setName(copyName());

        newItem.skip = skip;
        newItem.occurs = getOccurs();
        newItem.setRecord(getRecord());
        try {
          newItem.field = (DtpField)field.clone();
        }
        catch (CloneNotSupportedException nse) {
          Trace.printException(nse, " while cloning " + getName() );
        }
        return newItem;
    }

    /**
     * Checks run in order and stop at the first error: at least seven columns, a known type word,
     * a numeric count, a name different from the view's own name, and not a reserved word; on any
     * error it returns false after reporting it.
     */
    public static boolean validateTokens(Token[] tokens, ViewRecord viewRecord) {


      if (tokens.length < 7) {
        viewRecord.reportError(
                    Resource.string("MissingColumn", ""+tokens.length),
                    tokens, 0);
        return false;
      }
      String fieldName = tokens[1].getWord();
      // Computed before the type check, but an invalid type returns before the switch uses it.
      int dtpType = Utils.getDTPTypeFromString(tokens[0].getWord());

      if (!Utils.isValidViewType(tokens[0].getWord())) {
        viewRecord.reportError(
                    Resource.string("InvalidViewType",
                                    tokens[0].getWord() ),
                    tokens, 0);
        return false;
      }
      if (!tokens[3].isNumber()) {
        viewRecord.reportError(
                    Resource.string("CountMustBeNumber"),
                    tokens, 3);
        return false;
      }
      if (fieldName.equals(viewRecord.getName())) {
        viewRecord.reportError(Resource.string("DuplicateName", fieldName),
                               tokens, 1);
        return false;
      }
      if (Utils.isReservedWord(fieldName)) {

        viewRecord.reportError(
                    Resource.string("InvalidNameReserved", fieldName),
                    tokens, 1);
        return false;
      }

      // check if size is consistent w/buffer type
      switch (dtpType) {
        // For fixed-size types a numeric size is only a warning, and the caller's token array gets
        // "-" in its place.
        case DTP_SHORT:
        case DTP_LONG:
        case DTP_INTEGER:
        case DTP_FLOAT:
        case DTP_DOUBLE:
        case DTP_CHAR:
            if (tokens[5].isNumber()) {
              viewRecord.reportWarning(
                            Resource.string("SizeIgnored",
                                            tokens[0].getWord()), tokens, 5);
              tokens[5] = new Token("-");
            }
            break;
        // String-like types must give a numeric size or the line is rejected; types not listed
        // skip the size check.
        case DTP_CHARTRANS:
        case DTP_CARRAY:
        case DTP_STRING:
            if (!tokens[5].isNumber()) {
              viewRecord.reportError(
                          Resource.string("SizeMustBeNumber",
                                          tokens[0].getWord()),
                          tokens, 5);
              return false;
            }
            break;
      }
      return true;
    }

    @Override
    public DataItem makeCopy() {
      return (ViewItem)clone();
    }

    /**
     * Writes the type padded to 8, the field name to nameWidth, fbName to 7, the count
     * right-aligned in 5, the flag to 5 and the size right-aligned in 5, then the null value.
     */
    public void export(PrintWriter writer, int nameWidth, Record rec) {
      String dataType = null;
      try {
        dataType = Utils.getDTPTypeText(field.getDTPDataType()).toLowerCase();
      } catch (NotSupportedException nse) {
        dataType = "*error*";
      }
      String sizeText = "-";
      try {
        // DTP_CHAR always writes "-" as its size, as does a field whose type cannot be read.
        if (field.getDTPDataType() != DTP_CHAR)
          sizeText = "" + field.getFieldSize();
      } catch (NotSupportedException nse) {
      }

      writer.print(Utils.padStringToWidth(dataType, 8, Component.LEFT_ALIGNMENT));
      // The name written comes from generateUniqueFieldName, given the record's used-name
      // collection, not straight from getName.
      writer.print(Utils.padStringToWidth(generateUniqueFieldName(rec.getUniqueFieldNamesUsed()),
              nameWidth, Component.LEFT_ALIGNMENT) );

      writer.print(Utils.padStringToWidth(fbName, 7, Component.LEFT_ALIGNMENT));
      // The count written is the field's minimum occurs.
      writer.print(Utils.padStringToWidth(""+field.getMinOccurs(), 5, Component.RIGHT_ALIGNMENT) + "  ");
      writer.print(Utils.padStringToWidth(flag, 5, Component.LEFT_ALIGNMENT));
      writer.print(Utils.padStringToWidth(sizeText, 5, Component.RIGHT_ALIGNMENT) + "  ");
      writer.print(nullValue);
      writer.println();
    }

    @Override
    public void printDataItem() {
      // Prints the index, then fbName and flag in 20-wide columns (each skipped when null), before
      // the base item output.
      Trace.print(Utils.formatNumber(itemIndex) + " ");
      if (fbName != null)
       Trace.printColumn(fbName, 20, Component.LEFT_ALIGNMENT);
      if (flag != null)
        Trace.printColumn(flag, 20, Component.LEFT_ALIGNMENT);

      super.printDataItem();
    }


} // End of ViewItem
