VIEW CustomerRecord
# type  name                             fname  count  flag  size  null
#----------------------------------------------------------------------
long    custId                           -          1  -        -  -
short   custOrderCount                   -          1  -        -  -
carray  filler                           -          1  -        2  -
float   custRate                         -          1  -        -  -
double  custBalance                      -          1  -        -  -
carray  custName                         -          1  -       30  -
carray  custStatus                       -          1  -        1  -
carray  custZip                          -          1  -        5  -
carray  custAmount                       -          1  -        9  -
carray  addrLine                         -          2  -       20  -
carray  addrCity                         -          1  -       15  -
carray  addrState                        -          1  -        2  -
carray  custNotes                        -          1  -       10  -
carray  custFlags                        -          1  -        3  -
carray  custType                         -          1  -        1  -
# NOTE: Total size of COBOL data is 136 bytes.
END
