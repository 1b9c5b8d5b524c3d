       IDENTIFICATION DIVISION.
       PROGRAM-ID. RULES.
       DATA DIVISION.
       WORKING-STORAGE SECTION.
       01  WS-A PIC 9.
       PROCEDURE DIVISION.
       MAIN-SECTION SECTION.
       MAIN-PARA.
           PERFORM EMPTY-PARA.
           PERFORM USED-SECTION.
           GO TO END-PARA.
           FETCH NEXT CUSTOMER.
           IF WS-A = 1
           MOVE 2 TO WS-A
             ELSE
               MOVE 3 TO WS-A
           END-IF.
       EMPTY-PARA.
       END-PARA.
           STOP RUN.
       USED-SECTION SECTION.
       USED-PARA.
           DISPLAY "X".
       UNUSED-SECTION SECTION.
       MAIN-PARA.
           EXIT.
