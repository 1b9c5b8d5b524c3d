/*
 * Writes Java source text for generated record classes to a caller-supplied PrintWriter. It
 * produces a file heading with package and imports, class headings and ends, field declarations,
 * and a constructor that builds and configures each Dtp field object and then puts its starting
 * value. It also produces typed getters and setters, and methods that copy values to and from a
 * transfer object. Every method is static and holds no state; apart from option lookups through
 * Resource, output depends only on the arguments. Each heading method opens a brace that only its
 * matching End method closes, so callers must pair them in order. Class members are printed one
 * tab deeper than the given indent and method bodies two tabs deeper.
 */
package com.fenrenix.dtp.studio;

import com.fenrenix.dtp.connector.DtpRaBuildLevel;
import com.fenrenix.dtp.xatmi.DtpAlphaNumericField;
import com.fenrenix.dtp.xatmi.DtpField;
import com.fenrenix.dtp.xatmi.DtpMCPCobolNumericField;
import com.fenrenix.dtp.xatmi.DtpNumericField;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import javax.resource.NotSupportedException;

/**
 * This class contains methods used by the multiple *ExportJava*.java classes to print common repeating
 * information to output files.
 */

public class PrintExportJavaUtil implements ParserConstants
{

    /*************************************************************************/
    /*                                                                       */
    /*                       Methods shared by multiple  *ExportJava*.java classes         */
    /*                                                                       */
    /*************************************************************************/

    protected static void printClassEnd(String indent, PrintWriter outPrinter, String className) throws Exception
    {
      // Only the class name is checked, because it is printed in the trailing end-of-class
      // comment; a null indent would print as the text "null".
      if (className == null) {
        throw new IllegalArgumentException("Class Name is not available");
      }

      // Closes the brace opened by printCustomRecordClassHeading or
      // printTransferObjectClassHeading; the two blank lines separate it from any class printed
      // next into the same writer.
      outPrinter.println(indent + "}  //  End of class " + className + ".");
      outPrinter.println();
      outPrinter.println();
    }
    
    protected static void printCustomRecordClassHeading(String indent, PrintWriter outPrinter, String className) throws Exception
    {

      if (className == null) {
        throw new IllegalArgumentException("Class Name is not available");
      }

      outPrinter.println();
      // The brace opened here stays open until printClassEnd, and DtpCustomRecord is written
      // unqualified, so the heading's import set must make it resolvable.
      outPrinter.println(indent + "public class " + className + " extends DtpCustomRecord {");

      // Generate a default serialVersuon Id
      outPrinter.println(indent + "\tprivate static final long serialVersionUID = 1L;");
      //serialVersionUID allows the sending and receiving of serializable objects
      //   to maintain compatibility across multiple versions of a class.
      //serialVersionUID is required for a serializable class, or a warning is displayed.

      outPrinter.println();
    }
    
    // Closing curly brace
    protected static void printCustomRecordConstructorEnd(String indent, PrintWriter outPrinter, String className) throws Exception
    {
      if (className == null) {
        throw new IllegalArgumentException("Class Name is not available");
      }

      // Closes the constructor body opened by printCustomRecordConstructorHeading, one tab deeper
      // than the class itself.
      outPrinter.println(indent + "\t}  //  End of Constructor " + className + ".");
      outPrinter.println();
    }
    
    protected static void printCustomRecordConstructorHeading(String indent, PrintWriter outPrinter, String className, String recordName, String recordType) throws Exception
    {
      // recordType is not checked and is pasted in as a constant prefix, so a recordType of FOO
      // yields DtpMsgConstants.FOO_VIEWTYPE in the generated super call.
      if (className == null) {
        throw new IllegalArgumentException("Class name is not available.");
      }
      if (recordName == null) {
        throw new IllegalArgumentException("Record name is not available.");
      }
      
      outPrinter.println();
      outPrinter.println(indent + "\tpublic " + className + "() throws Exception {");

      // The super call is printed first because Java requires it to be the first statement of the
      // generated constructor; the full, untruncated record name is passed.
      outPrinter.println(indent + "\t\tsuper(\"" + recordName + "\", DtpMsgConstants." + recordType + "_VIEWTYPE);");
     
      // A view subtype is needed when the record name had to be truncated to form the view name.
      String viewSubType = Utils.recName2ViewName(recordName);
      // When Utils.recName2ViewName returns the record name unchanged, no setViewSubType line is
      // generated.
      if (!viewSubType.equals(recordName))
      {
        outPrinter.println(indent + "\t\tsetViewSubType(\"" + viewSubType + "\"); // View name truncated to " + 16);
      }
      
  	  outPrinter.println();

    }
    
    protected static void printCustomRecordFieldGetter(String indent, PrintWriter outPrinter, String fieldName, String className, int occurs)
    {
      // For a group item, className is the nested custom record class. With fieldName addr and
      // occurs 3, this emits getAddr() returning Object[] plus getAddr(int index) returning the
      // nested class; with occurs 1 only getAddr() typed as the class is emitted.
      String getClassType = className;
      if (occurs > 1) {
        getClassType = "Object[]";
      }

      outPrinter.println();
      outPrinter.println(indent + "\tpublic " + getClassType + " get" + Utils.capitalize(fieldName) + "()");
      outPrinter.println(indent + "\t{");
      // The generated get receives the field object itself, which is the member declared by
      // printCustomRecordVariable under the same name, not a string key.
      outPrinter.println(indent + "\t\treturn (" + getClassType + ") get(" + fieldName + ");");
      outPrinter.println(indent + "\t}");

      if (occurs > 1) {
        outPrinter.println();
        outPrinter.println(indent + "\tpublic " + className + " get" + Utils.capitalize(fieldName) + "(int index) throws ArrayIndexOutOfBoundsException");
        outPrinter.println(indent + "\t{");
        outPrinter.println(indent + "\t\treturn (" + className + ") get(index, " + fieldName + ");");
        outPrinter.println(indent + "\t}");
      }
    }

    
    protected static void printCustomRecordFieldInitialization(String indent, PrintWriter outPrinter, DataItem item) throws Exception
    {
      outPrinter.println();
      // Group items are built by printCustomRecordRecordFieldInit, which already puts fresh nested
      // instances, so printPut is reached only for simple fields.
      if (item instanceof CobolRecordItem) {
        CobolRecordItem cobolRecordItem = (CobolRecordItem) item;
        printCustomRecordRecordFieldInit(indent,
                                         outPrinter,item.getJavaFieldName(),
                                         cobolRecordItem.getCustomRecordClassName(),
                                         item.getMinOccurs(),
                                         item.getMaxOccurs(),
                                         item.getFieldPos());
      }
      else {
        DtpField field = item.getField();
        int fieldPos = item.getFieldPos();
        // Chooses the initializer by the type code from ParserConstants and casts the field to the
        // matching class; any other code prints no construction lines here.
        switch (field.getFieldType()) {
        case NUMERIC_FIELD: // numeric
          printNumericFieldInit(indent, outPrinter, (DtpNumericField) field, fieldPos);
          break;
        case ALPHA_NUMERIC_FIELD: // alphanumeric
          printAlphaNumericFieldInit(indent, outPrinter, (DtpAlphaNumericField) field, fieldPos);
          break;
        case MCPCOBOL_NUMERIC_FIELD: // MCP COBOL numeric
          printMCPCobolNumericFieldInit(indent, outPrinter, (DtpMCPCobolNumericField) field, fieldPos);
          break;
        default:
          break;
        }
        // Generate a put call for each individual item so that every field starts out
        // with an initialized value.
        printPut(indent, outPrinter, item);
      }
    }
   

    protected static void printCustomRecordGetterAndSetter(String indent, PrintWriter outPrinter, String fieldName, String fieldClassType, int occurs)
    {
      // Example: fieldName qty, type BigDecimal, occurs 5 gives getQty() returning Object[],
      // getQty(int) returning Object, setQty(BigDecimal[] value) and setQty(int, BigDecimal
      // value). Getters fall back to Object for arrays while setters keep the declared type.
      String getClassType = fieldClassType;
      String setClassType = fieldClassType;
      String isArray = "";
      if (occurs > 1) {
        isArray = "[]";
        getClassType = "Object";
      }

      outPrinter.println();
      outPrinter.println(indent + "\tpublic " + getClassType + isArray + " get" + Utils.capitalize(fieldName) + "()");
      outPrinter.println(indent + "\t{");
      outPrinter.println(indent + "\t\treturn (" + getClassType + isArray + ") get(" + fieldName + ");");
      outPrinter.println(indent + "\t}");

      if (occurs > 1) {
        // Print an indexed getter method for arrays.
        outPrinter.println();
        outPrinter.println(indent + "\tpublic " + getClassType + " get" + Utils.capitalize(fieldName) + "(int index) throws ArrayIndexOutOfBoundsException");
        outPrinter.println(indent + "\t{");
        outPrinter.println(indent + "\t\treturn (" + getClassType + ") get(index, " + fieldName + ");");
        outPrinter.println(indent + "\t}");
      }

      // Set
      outPrinter.println();
      outPrinter.println(indent + "\tpublic void set" + Utils.capitalize(fieldName) + "(" + setClassType + isArray + " value)");
      outPrinter.println(indent + "\t{");
      outPrinter.println(indent + "\t\tput(" + fieldName + ", value);");
      outPrinter.println(indent + "\t}");

      if (occurs > 1) {
        // Print an indexed setter method for arrays.
        outPrinter.println();
        outPrinter.println(indent + "\tpublic void set" + Utils.capitalize(fieldName) + "(int index, " + setClassType + " value) throws ArrayIndexOutOfBoundsException");
        outPrinter.println(indent + "\t{");
        outPrinter.println(indent + "\t\tput(index, " + fieldName + ", value);");
        outPrinter.println(indent + "\t}");
      }
    }
    
    /**
     * Closes the getTransferObject method opened by printCustomRecordTransferObjectGetterHeading,
     * after all the group and simple item lines.
     */
    protected static void printCustomRecordTransferObjectGetterEnd(String indent, PrintWriter outPrinter)
    {
      outPrinter.println(indent + "\t\treturn transferObject;");
      outPrinter.println(indent + "\t}");
    }
    
    protected static void printCustomRecordTransferObjectGetterGroupItem(String indent, PrintWriter outPrinter, String fieldName, int occurs, String transferObjectQualifiedType)
    {
      // A nested record's getTransferObject receives the current transfer object, matching the
      // enclosing-instance form printed by the heading for inner classes. For arrays the target
      // has exactly occurs elements, each filled from the indexed getter.
      if (occurs <= 1) {
        outPrinter.println(indent + "\t\ttransferObject." + fieldName + " = get" + Utils.capitalize(fieldName) + "().getTransferObject(transferObject);");
      } else {
        outPrinter.println(indent + "\t\ttransferObject." + fieldName + " = new " + transferObjectQualifiedType + "[" + occurs + "];");
        outPrinter.println(indent + "\t\tfor (int i = 0; i < transferObject." + fieldName + ".length; i++) {");
        outPrinter.println(indent + "\t\t\ttransferObject." + fieldName + "[i] = get" + Utils.capitalize(fieldName) + "(i).getTransferObject(transferObject);");
        outPrinter.println(indent + "\t\t}");
      }
    }
    
    protected static void printCustomRecordTransferObjectGetterHeading(String indent, PrintWriter outPrinter, String transferObjectQualifiedType)
    {
      // Splits at the last period, so Outer.Inner gives enclosing Outer and unqualified Inner, and
      // a.b.Outer.Inner gives enclosing a.b.Outer. With no period, both pieces stay null.
      int lastPeriodIndex = transferObjectQualifiedType.lastIndexOf('.');
      String transferObjectEnclosingType = null;
      String transferObjectUnqualifiedType = null;
      if (lastPeriodIndex >= 0) {
        transferObjectEnclosingType = transferObjectQualifiedType.substring(0, lastPeriodIndex);
        transferObjectUnqualifiedType = transferObjectQualifiedType.substring(lastPeriodIndex + 1);
      }

      outPrinter.println();
      // A type without a period is created with plain new in a no-argument method. Otherwise it is
      // created as an inner-class instance through enclosingTransferObject.new, which is why that
      // branch's method takes the enclosing object as a parameter.
      if (transferObjectEnclosingType == null) {
        outPrinter.println(indent + "\tpublic " + transferObjectQualifiedType + " getTransferObject()");
        outPrinter.println(indent + "\t{");
        outPrinter.println(indent + "\t\t" + transferObjectQualifiedType + " transferObject = new " + transferObjectQualifiedType + "();");
      }
      else {
        outPrinter.println(indent + "\tpublic " + transferObjectQualifiedType + " getTransferObject(" + transferObjectEnclosingType + " enclosingTransferObject)");
        outPrinter.println(indent + "\t{");
        outPrinter.println(indent + "\t\t" + transferObjectQualifiedType + " transferObject = enclosingTransferObject.new " + transferObjectUnqualifiedType + "();");
      }
    }
    
    protected static void printCustomRecordTransferObjectGetterSimpleItem(String indent, PrintWriter outPrinter, String fieldName, int occurs, String transferObjectFieldType, String customRecordFieldType)
    {
      if (occurs <= 1) {
        outPrinter.println(indent + "\t\ttransferObject." + fieldName + " = get" + Utils.capitalize(fieldName) + "();");
      } else {
        // A Java array creation puts the new dimension before any trailing brackets, so an element
        // type of byte[] with occurs 3 becomes new byte[3][], while int with occurs 3 becomes new
        // int[3].
        if (transferObjectFieldType.endsWith("[]")) {
          outPrinter.println(indent + "\t\ttransferObject." + fieldName + " = new " + transferObjectFieldType.substring(0, transferObjectFieldType.length() - 2) + "[" + occurs + "][];");
        } else {
          outPrinter.println(indent + "\t\ttransferObject." + fieldName + " = new " + transferObjectFieldType + "[" + occurs + "];");
        }
        outPrinter.println(indent + "\t\tfor (int i = 0; i < transferObject." + fieldName + ".length; i++) {");
        // The cast is needed because the indexed getter printed by
        // printCustomRecordGetterAndSetter returns Object for array fields.
        outPrinter.println(indent + "\t\t\ttransferObject." + fieldName + "[i] = (" + customRecordFieldType + ") get" + Utils.capitalize(fieldName) + "(i);");
        outPrinter.println(indent + "\t\t}");
      }
    }

    
    protected static void printCustomRecordTransferObjectSetterEnd(String indent, PrintWriter outPrinter)
    {
      outPrinter.println(indent + "\t}");
    }
    
    protected static void printCustomRecordTransferObjectSetterGroupItem(String indent, PrintWriter outPrinter, String fieldName, int occurs)
    {
      // For arrays, the generated loop is bounded by the transfer object's own array length rather
      // than occurs, and each element goes to the matching nested record via the indexed getter.
      if (occurs <= 1) {
        outPrinter.println(indent + "\t\tget" + Utils.capitalize(fieldName) + "().setTransferObject(transferObject." + fieldName + ");");
      } else {
        outPrinter.println(indent + "\t\tfor (int i = 0; i < transferObject." + fieldName + ".length; i++) {");
        outPrinter.println(indent + "\t\t\tget" + Utils.capitalize(fieldName) + "(i).setTransferObject(transferObject." + fieldName + "[i]);");
        outPrinter.println(indent + "\t\t}");
      }
    }

    
    protected static void printCustomRecordTransferObjectSetterHeading(String indent, PrintWriter outPrinter, String transferObjectQualifiedType)
    {
      outPrinter.println();
      // Opens setTransferObject, which stays open until printCustomRecordTransferObjectSetterEnd;
      // the item methods write its body in between.
      outPrinter.println(indent + "\tpublic void setTransferObject(" + transferObjectQualifiedType + " transferObject)");
      outPrinter.println(indent + "\t{");
    }

    
    protected static void printCustomRecordTransferObjectSetterSimpleItem(String indent, PrintWriter outPrinter, String fieldName, int occurs)
    {
      // For arrays, the generated loop copies each element of the transfer object's array through
      // the indexed setter, bounded by that array's length.
      if (occurs <= 1) {
        outPrinter.println(indent + "\t\tset" + Utils.capitalize(fieldName) + "(transferObject." + fieldName + ");");
      } else {
        outPrinter.println(indent + "\t\tfor (int i = 0; i < transferObject." + fieldName + ".length; i++) {");
        outPrinter.println(indent + "\t\t\tset" + Utils.capitalize(fieldName) + "(i, transferObject." + fieldName + "[i]);");
        outPrinter.println(indent + "\t\t}");
      }
    }


    protected static void printCustomRecordVariable(String indent, PrintWriter outPrinter, int fieldType, String name)
    {
      // The type is written with print and the name with println, so each declaration ends up on a
      // single line; the four codes map to the four field classes the constructor initializers
      // create.
      if (fieldType == ALPHA_NUMERIC_FIELD) {
        outPrinter.print(indent + "\tprivate DtpAlphaNumericField ");
      }
      else if (fieldType == NUMERIC_FIELD) {
        outPrinter.print(indent + "\tprivate DtpNumericField ");
      }
      else if (fieldType == MCPCOBOL_NUMERIC_FIELD) {
        outPrinter.print(indent + "\tprivate DtpMCPCobolNumericField ");
      }
      else if (fieldType == RECORD_FIELD) {
        outPrinter.print(indent + "\tprivate DtpRecordField ");
      }
      outPrinter.println(name + ";");
    }

     /**
     * This method prints the TPURCODE and/or SERIVCE_SUCCESS
     * TransferObject variables if their request properties are set to
     * true.
     */
    protected static void printExtraTransferObjectVariables(PrintWriter outPrinter) throws Exception
    {
      // The flags are read from Resource options. Both fields get an empty base indent, so
      // printTransferObjectVariable adds the single member tab, and no default value, which makes
      // occurs irrelevant.
      if (Resource.getBooleanOption("IncludeTpurcodeField")) {
        printTransferObjectVariable("", outPrinter, "int",     "tpurcode",       null, 0);
      }
      if (Resource.getBooleanOption("IncludeServiceSuccessField")) {
        printTransferObjectVariable("", outPrinter, "boolean", "serviceSuccess", null, 0);
      }
    }    
    
     /**
     * This method prints the same heading information that goes at the top of all generated
     * Java classes.  It includes sections of import statements, etc.  The input parameter
     * for this is a set of Strings.
     */
    protected static void printJavaFileHeading(PrintWriter outPrinter, String packageName, Set<String> importSet) throws Exception
    {
     outPrinter.println();
      // When the option is set, the comment block includes the build level and the current time,
      // so two runs will then produce different output.
      if (Resource.getBooleanOption("IncludeVersionComment")) {
        outPrinter.println("/*");
        outPrinter.println(" * This file was generated by Open DTP Resource Adapter for the Java Platform Studio version " + DtpRaBuildLevel.getVersion() + ".");
        outPrinter.println(" * This file was generated " + new Date() + ".");
        outPrinter.println(" */");
      }
      outPrinter.println();
      
      // A null or whitespace-only package name means no package statement, which leaves the
      // generated class in the default package.
      if (packageName != null && !packageName.trim().equals("")) {
        outPrinter.println("package " + packageName + ";");
      }
      outPrinter.println();
      
      // Imports are printed verbatim in the set's iteration order, each with a semicolon added, so
      // set entries must be names without the import keyword.
      Iterator<String> it = importSet.iterator();
      while (it.hasNext()) {
        outPrinter.println("import " + it.next() + ";");
      }

      outPrinter.println();
    }

    protected static void printTransferObjectClassHeading(String indent, PrintWriter outPrinter, String className) throws Exception
    {
      if (className == null) {
        throw new IllegalArgumentException("Class Name is not available");
      }
      outPrinter.println();
      // Serializable is written unqualified, so the import set given to printJavaFileHeading must
      // include java.io.Serializable unless the class already resolves it.
      outPrinter.println(indent + "public class " + className + " implements Serializable {");

      // Generate a default serialVersuon Id
      outPrinter.println(indent + "\tprivate static final long serialVersionUID = 1L;");
      //serialVersionUID allows the sending and receiving of serializable objects
      //   to maintain compatibility across multiple versions of a class.
      //serialVersionUID is required for a serializable class, or a warning is displayed.

      outPrinter.println();
    }    


    /**
     * Print a TransferObject instance variable declaration.
     *
     * @param indent  the line indentation.
     * @param outPrinter  the print writer to which the instance variable declaration is to be printed.
     * @param fieldType  the field type.  Should not be null.
     * @param fieldName  the field name.  Should not be null.
     * @param defaultValue  the field default value or null if there is none.
     * @param occurs  the number of (contiguous) occurrences of the field.
     */
    protected static void printTransferObjectVariable(String indent, PrintWriter outPrinter, String fieldType, String fieldName, Object defaultValue, int occurs) throws Exception
    {
      // The one added tab puts the declaration at class member depth relative to the caller's
      // indent.
      indent += '\t';

      // With no default, a bare public declaration is printed whatever occurs is.
      if (defaultValue == null) {
        outPrinter.println(indent + "public " + fieldType + " " + fieldName + ";");
      } else {
        // ex: public <fieldType> <fieldName> = 
        outPrinter.print(indent + "public " + fieldType + " " + fieldName + " = ");

        /* ex: For an array:
         * new <fieldType> { <defaultValue1>, <defaultValue2>, ... };
         */
        
        if (occurs > 1) {
          //ex:   new <fieldType> {
          outPrinter.println("new " + fieldType + " {"); // yes, this is valid syntax
          outPrinter.print(indent + '\t');
        }

        // The same default value is written for every element. For example, occurs 3 with Integer
        // 7 prints the opening line, then 7, 7 and 7 on separate lines, then a closing line with a
        // brace and semicolon.
        for (int i = 0; i < occurs; i++) {

          // BigDecimal and BigInteger are rebuilt from their string form so the generated value is
          // exact; other types go through printLiteralValue.
          if (defaultValue instanceof BigDecimal) {
            outPrinter.print("new BigDecimal(\"" + defaultValue + "\")");
          }
          else if (defaultValue instanceof BigInteger) {
            outPrinter.print("new BigInteger(\"" + defaultValue + "\")");
          }
          else if (defaultValue instanceof String || occurs == 1) {
            printLiteralValue(indent, outPrinter, defaultValue);
          }
          else {
            printLiteralValue(indent + '\t', outPrinter, defaultValue);
          }

          // A comma and line break go between elements but not after the last one, so the closing
          // brace follows the final value directly.
          if (i < occurs - 1) {
            outPrinter.println(",");
            outPrinter.print(indent + '\t');
          }
        }

        if (occurs > 1) {
          outPrinter.println();
          outPrinter.println(indent + "};");
        }
        else {
          outPrinter.println(";");
        }
      }
    }
    
    /** 
     * Convert Int indicator to the corresponding DTP type.
     * curently only support DTPZ Type and DTPZ-MCP Cobol Type
     *
     * @param type the DTP data type code
     */
    private static String convertDtpTypetoString(int type) {
      String result;
      
      // Maps a data type code from ParserConstants to the text of the same-named constant, which
      // the callers then paste into generated setDTPDataType calls.
      switch (type) {
        case DTP_SHORT:
          result = "DTP_SHORT";
          break;
        case DTP_LONG:
          result = "DTP_LONG";
          break;
        case DTP_INTEGER:
          result = "DTP_INTEGER";
          break;
        case DTP_FLOAT:
          result = "DTP_FLOAT";
          break;
        case DTP_DOUBLE:
          result = "DTP_DOUBLE";
          break;
        case DTP_CHARTRANS:
          result = "DTP_CHARTRANS";
          break;
        case DTP_CHAR:
          result = "DTP_CHAR";
          break;
        case DTP_CARRAY:
          result = "DTP_CARRAY";
          break;
        case DTP_STRING:
          result = "DTP_STRING";
          break;
        case DTP_MCPCOBOL_DECIMAL:
          result = "DTP_MCPCOBOL_DECIMAL";
          break;
        case DTP_MCPCOBOL_PACKED_DECIMAL:
          result = "DTP_MCPCOBOL_PACKED_DECIMAL";
          break;
        case DTP_MCPCOBOL_SINGLE:
          result = "DTP_MCPCOBOL_SINGLE";
          break;
        case DTP_MCPCOBOL_DOUBLE:
          result = "DTP_MCPCOBOL_DOUBLE";
          break;
        case DTP_MCPCOBOL_BINARY:
          result = "DTP_MCPCOBOL_BINARY";
          break;
        default:
          result = null;
          break;
      }

      // The prefix is always added, so the generated code refers to the constant through
      // DtpMsgConstants.
      result = "DtpMsgConstants." + result;
      return result;
    }
  
    
    /**
     * Return the text of the specified character as it would appear inside a Java literal
     * delimited by the given quote character.  Properly handles special characters.
     */
    private static String getJavaLiteralStrForChar(char charValue, char quoteChar) {     
      // The standard Java escapes come first, so a tab or backslash is never passed through as-is,
      // even though backslash lies in the printable range.
      switch (charValue) {
        case '\b': // backspace (BS)
          return "\\b";
          
        case '\f': // form feed (FF)
          return "\\f";

        case '\n': // newline (LF)
          return "\\n";

        case '\r': // carriage-return (CR)
          return "\\r";

        case '\t': // tab (HT)
          return "\\t";

        case '\\': // single backslash
          return "\\\\";
      }

      // Only the delimiting quote is escaped, so a double quote stays bare inside a char literal
      // and a single quote stays bare inside a string literal.
      if (charValue == quoteChar) {
        return "\\" + quoteChar;
      }
      else if (charValue >= ' ' && charValue <= '~') {
        return charValue + "";
      }
      else {
        short codePoint = (short) charValue;
        return "\\u" + Utils.hexString(codePoint);
      }
    }
    
   private static void printAlphaNumericFieldInit(String indent, PrintWriter outPrinter, DtpAlphaNumericField alphaNum, int fieldPos) throws Exception
    {
      String fieldName = alphaNum.getFieldName();
      boolean boolVal = true;

      // The generated code constructs the field with its record position before calling any setter
      // on it, so the setters that follow act on the new object.
      outPrinter.println(indent + "\t\t" + fieldName + " = new DtpAlphaNumericField("+fieldPos+");");

      outPrinter.println(indent + "\t\t" + fieldName + ".setFieldName(\"" + fieldName + "\");");
      int dtpType = alphaNum.getDTPDataType();
      outPrinter.println(indent + "\t\t" + fieldName + ".setJavaClass(" + Utils.getClassName(alphaNum.getJavaClass()) + ".class);");
      outPrinter.println(indent + "\t\t" + fieldName + ".setDTPDataType("  + convertDtpTypetoString(dtpType)+ ");");
      // When Utils.useCountForSize is true, the item's max occurs becomes the size and the occurs
      // below are pinned to 1. For example, max occurs 10 gives setFieldSize(10), setMinOccurs(1)
      // and setMaxOccurs(1).
      int fieldSize = Utils.useCountForSize(alphaNum) ? alphaNum.getMaxOccurs() : alphaNum.getFieldSize();
      outPrinter.println(indent + "\t\t" + fieldName + ".setFieldSize(" + fieldSize + ");");
      
      // Any justification value other than LEFT_JUSTIFICATION produces right justification.
      if (alphaNum.getFieldJustification() == LEFT_JUSTIFICATION){
        //LEFT_JUSTIFICATION
        outPrinter.println(indent + "\t\t" + fieldName + ".setFieldJustification(DtpMsgConstants.LEFT_JUSTIFICATION);");      
      }
      else{
        //RIGHT_JUSTIFICATION.
        outPrinter.println(indent + "\t\t" + fieldName + ".setFieldJustification(DtpMsgConstants.RIGHT_JUSTIFICATION);");  
      }
       
      // String concatenation prints the flags as the literals true or false, which are valid
      // generated arguments.
      boolVal = alphaNum.getTruncationAllowed();
      outPrinter.println(indent + "\t\t" + fieldName + ".setTruncationAllowed(" + boolVal + ");");
   
      boolVal = alphaNum.getTrimAllowed();
      outPrinter.println(indent + "\t\t" + fieldName + ".setTrimAllowed(" + boolVal + ");");
     
      boolVal = alphaNum.getWhiteSpaceWhenNull();
      outPrinter.println(indent + "\t\t" + fieldName + ".setWhiteSpaceWhenNull(" + boolVal + ");");
      
      // Each field outside of an array or group OCCURS must have both min
      // and max occurrences = 1.

      if (Utils.useCountForSize(alphaNum)) {
        outPrinter.println(indent + "\t\t" + fieldName + ".setMinOccurs(" + 1 + ");");
        outPrinter.println(indent + "\t\t" + fieldName + ".setMaxOccurs(" + 1 + ");");
      }
      else {
        outPrinter.println(indent + "\t\t" + fieldName + ".setMinOccurs(" + alphaNum.getMinOccurs() + ");");
        outPrinter.println(indent + "\t\t" + fieldName + ".setMaxOccurs(" + alphaNum.getMaxOccurs() + ");");
      }

    }
    
    private static void printCustomRecordRecordFieldInit(String indent, PrintWriter outPrinter, String fieldName,
    		String className, int minOccurs, int maxOccurs,int fieldPos) throws Exception
    {
      // Group fields only record their name, position and occurs bounds; their layout comes from
      // the nested custom record class instead of size or type setters.
      outPrinter.println(indent+"\t\t" + fieldName + " = new DtpRecordField("+fieldPos+");");
      outPrinter.println(indent + "\t\t" + fieldName + ".setFieldName(\"" + fieldName + "\");");
      outPrinter.println(indent + "\t\t" + fieldName + ".setMinOccurs(" + minOccurs + ");");
      outPrinter.println(indent + "\t\t" + fieldName + ".setMaxOccurs(" + maxOccurs + ");");


      // Construction of and initial put of custom record field.
      outPrinter.println();
      // Each occurrence gets its own new nested record. For example, maxOccurs 3 generates a loop
      // putting a fresh instance at indices 0 to 2; the loop body is one statement, so no braces
      // are printed.
      if (maxOccurs > 1) {
      outPrinter.println(indent + "\t\tfor (int i = 0; i < " + maxOccurs + "; i++)");
        outPrinter.println(indent + "\t\t\tput(i, " + fieldName + ", new " + className + "());"); //$NON-NLS-1$ //$NON-NLS-2$
      }
      else {
        outPrinter.println(indent + "\t\tput(" + fieldName + ", new " + className + "());"); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }

    /**
     * Print specified value as a Java literal, including quotes around strings or chars and suffixes
     * on longs and floats.
     */
    private static void printLiteralValue(String indent, PrintWriter outPrinter, Object value) throws Exception
    {
      // Callers check for null before calling, because the final branch calls value.getClass() to
      // build its message.
      if (value instanceof Character) {
        char charValue = ((Character) value).charValue();
        outPrinter.print("'" + getJavaLiteralStrForChar(charValue, '\'') + "'");
      }
      else if (value instanceof String) {
        String strValue = (String) value;
        int strLen = strValue.length();
        // Strings longer than 40 characters start on a new line and are split into 40-character
        // pieces joined with plus. For example, 100 characters give pieces 0 to 39, 40 to 79 and
        // 80 to 99 on three lines. The count uses source characters, so escaped pieces can print
        // wider.
        int charsPerLine = 40;
        
        if (strLen > charsPerLine) {
          outPrinter.println();
          outPrinter.print(indent + "\t\"");
        }
        else {
          outPrinter.print("\"");
        }
        
        for (int i = 0; i < strLen; i++) {
          if (i > 0 && i % charsPerLine == 0) {
            outPrinter.println("\" +");
            outPrinter.print(indent + "\t\"");
          }
          outPrinter.print(getJavaLiteralStrForChar(strValue.charAt(i), '"'));
        }
        outPrinter.print("\"");
      }
      else if (value instanceof byte[]) {
        byte[] byteArray = (byte[]) value;
        int arrayLength = byteArray.length;
        
        outPrinter.print("new byte[] {");
        
        // Four bytes per line, each written as a cast hex literal with a comma after all but the
        // last. An empty array still prints the opening brace, a line break and the closing brace
        // at the given indent.
        int numBytesPerLine = 4;;
        for (int i = 0; i < arrayLength; i++) {
          // Print a line break every so often.
          if (i % numBytesPerLine == 0) {
            outPrinter.println();
            outPrinter.print(indent + "\t");
          }

          // Print the next byte.
          outPrinter.print("(byte)0x" + Utils.hexString(byteArray[i]));
          if (i < arrayLength - 1) {
            outPrinter.print(", ");
          }
        }

        outPrinter.println();
        outPrinter.print(indent + "}");
      }
      else if (value instanceof Boolean) {
        outPrinter.print(value.toString());
      } else if (value instanceof Byte) {
        // The byte cast keeps the hex literal's type as byte, matching a Byte value.
        outPrinter.print("(byte)0x" + Utils.hexString(((Byte)value).byteValue()));
      } else if (value instanceof Short) {
        // The short cast makes the literal a short; unsuffixed integer literals are int in Java.
        outPrinter.print("(short)" + value.toString());
      } else if (value instanceof Integer) {
        outPrinter.print(value.toString());
      } else if (value instanceof Long) {
        // The suffixes keep the literal's Java type: Long 5 prints 5L, Float 1.5 prints 1.5F, and
        // a Double such as 1.0E10 prints 1.0E10D, which is still a valid literal.
        outPrinter.print(value.toString() + "L");
      } else if (value instanceof Float) {
        outPrinter.print(value.toString() + "F");
      } else if (value instanceof Double) {
        outPrinter.print(value.toString() + "D");
      } else {
        // Any type not listed here, such as BigDecimal, raises a checked exception naming the
        // class. printPut and printTransferObjectVariable handle BigDecimal and BigInteger
        // themselves before reaching this method.
        throw new Exception("Unexpected value type in printLiteralValue: " + value.getClass().getName());
      }
    }
    
    private static void printMCPCobolNumericFieldInit(String indent, PrintWriter outPrinter, DtpMCPCobolNumericField MCPCobolNum, int fieldPos) throws Exception
    {
      String fieldName = MCPCobolNum.getFieldName();
      int     dtpType = 0;
      boolean  boolVal = true;

      // Same sequence as the alphanumeric initializer: construct at the record position, then
      // name, Java class and data type; no field size is printed for this kind.
      outPrinter.println(indent + "\t\t" + fieldName + " = new DtpMCPCobolNumericField("+fieldPos+");");
      
      outPrinter.println(indent + "\t\t" + fieldName + ".setFieldName(\"" + fieldName + "\");");
 
      dtpType = MCPCobolNum.getDTPDataType();
      outPrinter.println(indent + "\t\t" + fieldName + ".setJavaClass(" + Utils.getClassName(MCPCobolNum.getJavaClass()) + ".class);");
      outPrinter.println(indent + "\t\t" + fieldName + ".setDTPDataType(" + convertDtpTypetoString(dtpType)+ ");");
      // 13 = DTP_MCPCOBOL_DOUBLE, 12 = DTP_MCPCOBOL_SINGLE
      if (dtpType != DTP_MCPCOBOL_DOUBLE &&
          dtpType != DTP_MCPCOBOL_SINGLE) {
        
        // the following SetsModifyers are not allowed for fields with dtpType of Double or Single
  
        boolVal = MCPCobolNum.getImpliedDecimalPoint();
        // The two excluded floating types get only their name, class, type and occurs lines; every
        // other type also gets decimal-point, sign and digit-count lines.
        outPrinter.println(indent + "\t\t" + fieldName + ".setImpliedDecimalPoint(" + boolVal + ");");
     
        boolVal = MCPCobolNum.getSigned();
        outPrinter.println(indent + "\t\t" + fieldName + ".setSigned(" + boolVal + ");");
     
        // When the field is unsigned, sign leading and sign separate are printed as false
        // regardless of the field's stored values, so the generated code never places a missing
        // sign.
        if (MCPCobolNum.getSigned()) {
        boolVal = MCPCobolNum.getSignLeading();
        }
        else {
          boolVal = false;      
        }
        outPrinter.println(indent + "\t\t" + fieldName + ".setSignLeading(" + boolVal + ");");
  
        if  (MCPCobolNum.getSigned()) {
          boolVal = MCPCobolNum.getSignSeparate();
          }
        else {
          boolVal = false;
          }
        outPrinter.println(indent + "\t\t" + fieldName + ".setSignSeparate(" + boolVal + ");");
        // The left and right digit counts are copied from the field as they are.
        outPrinter.println(indent + "\t\t" + fieldName + ".setDigitsLeft(" + MCPCobolNum.getDigitsLeft() + ");");
        outPrinter.println(indent + "\t\t" + fieldName+ ".setDigitsRight(" + MCPCobolNum.getDigitsRight() + ");");
      }
      outPrinter.println(indent + "\t\t" + fieldName + ".setMinOccurs(" + MCPCobolNum.getMinOccurs() + ");");
      outPrinter.println(indent + "\t\t" + fieldName + ".setMaxOccurs(" + MCPCobolNum.getMaxOccurs() + ");");

    }
    
   private static void printNumericFieldInit(String indent, PrintWriter outPrinter, DtpNumericField num, int fieldPos) throws Exception{
   String fieldName = num.getFieldName();
   int dtpType = 0;
   boolean boolVal = true;

   outPrinter.println(indent + "\t\t" + fieldName + " = new DtpNumericField("+fieldPos+");");

   outPrinter.println(indent + "\t\t" + fieldName + ".setFieldName(\"" + fieldName + "\");");
   
   dtpType = num.getDTPDataType();
   // The class name from Utils.getClassName is reused both in setJavaClass and in the BigDecimal
   // test below, which matches on the name's suffix.
   String javaClassName = Utils.getClassName(num.getJavaClass());
   outPrinter.println(indent + "\t\t" + fieldName + ".setJavaClass(" + javaClassName + ".class);");
   outPrinter.println(indent + "\t\t" + fieldName + ".setDTPDataType(" + convertDtpTypetoString(dtpType) + ");");

   // BigDecimal fields get digit counts instead of a size. For other fields, useCountForSize is
   // checked first, so getFieldSize is called only when the count is not used.
   if (javaClassName.endsWith("BigDecimal")) {
    outPrinter.println(indent + "\t\t" + fieldName + ".setDigitsLeft(" + num.getDigitsLeft() + ");");
    outPrinter.println(indent + "\t\t" + fieldName  + ".setDigitsRight(" + num.getDigitsRight() + ");");
   }
   else {
    // The following Set Methods are not available for BigDecimal java class
    try {
      int fieldSize = Utils.useCountForSize(num) ? num.getMaxOccurs() : num.getFieldSize();
      outPrinter.println(indent + "\t\t" + fieldName +  ".setFieldSize(" +fieldSize + ");");
    }
    catch (NotSupportedException nse) {
		// No field size is generated when the field does not support one.
    }
   }

   // As with alphanumeric fields, folding the count into the size pins both occurs bounds to 1;
   // printPut makes the same test so that it emits a single put.
   if (Utils.useCountForSize(num)) {
     outPrinter.println(indent + "\t\t" + fieldName + ".setMinOccurs(" + 1 + ");");
     outPrinter.println(indent + "\t\t" + fieldName + ".setMaxOccurs(" + 1 + ");");
   }
   else {
     outPrinter.println(indent + "\t\t" + fieldName + ".setMinOccurs(" + num.getMinOccurs() + ");");
     outPrinter.println(indent + "\t\t" + fieldName + ".setMaxOccurs(" + num.getMaxOccurs() + ");");
   }
  }
    
    /**
     * Print a put of a given field, handling constants and arrays.  Assumes that a field object
     * named by this field's Java field name has already been constructed.
     */
    private static void printPut(String indent, PrintWriter outPrinter, DataItem item) throws Exception
    {
      // Puts go two tabs deeper than the class indent, inside the constructor body that
      // printCustomRecordFieldInitialization is writing into.
      String putIndent = indent + "\t\t";
      DtpField field = item.getField();
      Object defaultValue = field.getFieldValue();
      String fieldName = field.getFieldName();

      outPrinter.println();
      if (defaultValue == null) {
        // A null field value still gets an explicit put of null, so every simple field is put once
        // in the constructor.
        outPrinter.println(putIndent + "put(" + fieldName.trim() + ", null);");
      }
      else {
        
        // The occurs come from the item, not the field. Fields whose count became their size get
        // one put; others get one per occurrence, for example max occurs 4 generates a loop over i
        // from 0 to 3 putting the same value.
        int occurs = Utils.useCountForSize(field) ? 1 : item.getMaxOccurs();
        if (occurs > 1) {
          outPrinter.println(indent + "\t\tfor (int i = 0; i < " + occurs + "; i++) {");
          putIndent = putIndent + "\t";
          outPrinter.print(putIndent + "put(i, " + fieldName.trim() + ", ");
        }
        else {
          outPrinter.print(putIndent + "put(" + fieldName.trim() + ", ");
        }

        // BigDecimal and BigInteger are rebuilt from strings to keep exact values, and strings and
        // byte arrays are printed as literals.
        if (defaultValue instanceof BigDecimal) {
          outPrinter.print("new BigDecimal(\"" + defaultValue + "\")");
        }
        else if (defaultValue instanceof BigInteger) {
          outPrinter.print("new BigInteger(\"" + defaultValue + "\")");
        }
        else if (defaultValue instanceof String || defaultValue instanceof byte[]) {
          printLiteralValue(putIndent, outPrinter, defaultValue);
        }
        else {
          // Other wrapper values are boxed by a constructor named with Utils.reducedClassName
          // around the literal, so the Short and Byte casts printed by printLiteralValue match
          // those constructors' parameter types.
          String className = Utils.reducedClassName(defaultValue.getClass());
          outPrinter.print("new " + className + "(");
          printLiteralValue(putIndent, outPrinter, defaultValue);
          outPrinter.print(")");
        }

        // The closing parenthesis and semicolon end the put call, whichever form of value was
        // printed.
        outPrinter.println(");");
        
        if (occurs > 1) {
          // Closes the generated loop at the same indent it was opened with, so the loop's lines
          // line up.
          outPrinter.println(indent + "\t\t} // for");
        }
      }
    }
}
