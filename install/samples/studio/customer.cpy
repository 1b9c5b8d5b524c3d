      * Sample copybook for the studio, non-MCP data types (option MCP=false).
       01  CUSTOMER-RECORD.
           05  CUST-ID                 PIC S9(9) COMP-5.
           05  CUST-ORDER-COUNT        PIC S9(4) USAGE IS COMP-5.
           05  FILLER                  PIC X(2).
           05  CUST-RATE               COMP-1.
           05  CUST-BALANCE            COMPUTATIONAL-2.
           05  CUST-NAME               PIC X(30).
           05  CUST-STATUS             PIC X VALUE "A".
           05  CUST-ZIP                PIC 9(5).
           05  CUST-AMOUNT             PIC 9(7)V99 VALUE ZERO.
           05  CUST-ADDRESS.
               10  ADDR-LINE           PIC X(20) OCCURS 2 TIMES.
               10  ADDR-CITY           PIC X(15).
               10  ADDR-STATE          PIC A(2).
           05  CUST-NOTES              PIC X(10) VALUE SPACES.
           05  CUST-FLAGS              PIC X(3)
                                       JUSTIFIED RIGHT.
      *    88-level condition names are skipped by the importer
           05  CUST-TYPE               PIC X.
               88  CUST-TYPE-RETAIL    VALUE "R".
               88  CUST-TYPE-WHOLESALE VALUE "W".

       01  ORDER-RECORD.
           05  ORDER-NO                PIC 9(8).
           05  ORDER-LINES             OCCURS 3 TIMES.
               10  LINE-ITEM-CODE      PIC X(6).
               10  LINE-QUANTITY       PIC 9(4).
           05  ORDER-DATE              PIC X(8).
           05  ORDER-DATE-NUM REDEFINES ORDER-DATE
                                       PIC 9(8).
