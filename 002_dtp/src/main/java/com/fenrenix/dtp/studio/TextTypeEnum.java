package com.fenrenix.dtp.studio;

/** Collection for all types of text that we format differently. */
public enum TextTypeEnum
{

   /**
    * Style tags passed to IRecordSourceLineFormatter.append; SimpleRecordSourceLineFormatter
    * ignores them.
    */
   ERROR, WARNING, RECORD_NAME, FIELD_NAME, COBOL_LEVEL_NUMBER, KEYWORD, STRING_VALUE, OTHER
}
