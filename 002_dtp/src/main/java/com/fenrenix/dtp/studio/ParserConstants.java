package com.fenrenix.dtp.studio;

import com.fenrenix.dtp.xatmi.DtpDataConstants;

/**
 * This interface contains constants used throughout the Parser and other portions of the Studio classes
 */
public interface ParserConstants extends DtpDataConstants {
  // Character Types
  public static final int NUMERIC = 11;
  /**
   * Character types (11, 12) and field types (1, 2, 3, 5) are separate sets of codes.
   */
  public static final int ALPHA_NUMERIC = 12;
  public static final int NUMERIC_FIELD = 1;
  public static final int ALPHA_NUMERIC_FIELD = 2;
  // Indicates the element is a record, not an element.
  public static final int RECORD_FIELD = 3;
  public static final int MCPCOBOL_NUMERIC_FIELD = 5;


  // whether the system is MCP or not
  public static final int MCP_SYSTEM = 1;
  /**
   * NOT_SET is -1, so it never equals any of the positive codes.
   */
  public static final int NON_MCP_SYSTEM = 2;

  // value not set
  public static final int NOT_SET = -1;
}
