      * Sample copybook for the studio, MCP data types (option MCP=true).
       01  MCP-ACCOUNT.
           05  ACCT-RATE               REAL.
           05  ACCT-LIMIT              DOUBLE.
           05  ACCT-SHORT              PIC S9(4) COMP-5.
           05  ACCT-NO                 PIC 9(8).
           05  ACCT-BALANCE            PIC S9(9)V99
                                       SIGN IS LEADING SEPARATE.
           05  ACCT-PACKED             PIC S9(7) COMP SYNC.
           05  ACCT-PACKED2            PIC 9(5) PACKED-DECIMAL SYNC.
           05  ACCT-NAME               PIC X(20).
