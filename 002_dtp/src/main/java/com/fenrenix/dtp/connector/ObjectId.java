/*
 * Represents an object identifier in two linked forms: a dotted decimal string such as "1.2.840"
 * and its ASN.1 BER encoding, which is tag 0x06, a one-byte length and base-128 subidentifiers.
 * The string constructor first validates the text in parseObjectId, which fills arcs, and then
 * encodeObjectId builds the bytes from those arcs, so the two calls must run in that order. The
 * byte-array and ByteBuffer constructors go the other way through decodeObjectId, which sets only
 * the string. Equality and hashing use the string form, so an id built from text equals the same
 * id decoded from bytes.
 */
package com.fenrenix.dtp.connector;

import java.io.Serializable;
import java.nio.ByteBuffer;

import javax.resource.ResourceException;

public class ObjectId implements Serializable
{ 
  /**
   * Class name passed to logSevere with each exception thrown.
   */
  private static final String className = "ObjectId";              
  
  /**
   * Lower bound enforced by parseObjectId; encodeObjectId relies on it because it always folds the
   * first two arcs into one value.
   */
  private static final int MIN_OBJECT_ID_ARCS = 2;             
  
  /**
   * Used only for logging, and every use checks for null first, so with no adapter, including
   * after deserialization of this transient field, validation still throws but logs nothing.
   */
  protected final transient DtpResourceAdapter ra;                           
  /**
   * Filled only on the string constructor path; decoded instances leave it null.
   */
  private       int[]                        arcs;          
  private       byte[]                       objectIdEncoded;            
  private       String                       objectIdString; 
  /**
   * Checked only in parseObjectId, so it limits ids built from a string.
   */
  private final int                          maxObjectIdArcs;
  
  // Constructors. 

  public ObjectId(DtpResourceAdapter ra, String objectIdString, int maxObjectIdArcs) throws ResourceException
  {
    this.ra = ra;
    this.objectIdString = objectIdString;
    this.maxObjectIdArcs = maxObjectIdArcs;
    parseObjectId();
    encodeObjectId();
  }

  /**
   * Stores the caller's array itself as the encoded form, so later writes to that array show
   * through getEncodedForm while the decoded string stays as it was.
   */
  public ObjectId(DtpResourceAdapter ra, byte[] objectIdEncoded, int maxObjectIdArcs) throws ResourceException
  {
    this.ra = ra;
    this.objectIdEncoded = objectIdEncoded;
    this.maxObjectIdArcs = maxObjectIdArcs;
    decodeObjectId();
  } 

  public ObjectId(DtpResourceAdapter ra, ByteBuffer objectIdEncodedBuf, int maxObjectIdArcs) throws ResourceException
  {
    this.ra = ra;
    this.maxObjectIdArcs = maxObjectIdArcs;
    // Reading from a duplicate leaves the caller's position unchanged; only the bytes from
    // position to limit are copied.
    ByteBuffer dup = objectIdEncodedBuf.duplicate();
    objectIdEncoded = new byte[dup.remaining()];
    dup.get(objectIdEncoded);
    decodeObjectId();
  } 

  public String toString() { return objectIdString; }
  
  public boolean equals(Object obj)
  {
    if (obj instanceof ObjectId)
      return obj.toString().equals(this.toString());
    else
      return false;
  } 
  
  public int hashCode() { return toString().hashCode(); }
  
  public byte[] getEncodedForm() { return objectIdEncoded; }   
  
  /**
   * Both getters expose the internal array; the wrapped buffer shares it, with position 0 and
   * limit at its end.
   */
  public ByteBuffer getEncodedBufForm() { return ByteBuffer.wrap(objectIdEncoded); }   
  
  private void parseObjectId() throws ResourceException
  {
    // String.split drops trailing empty tokens, so "1.2." parses as "1.2", but "1..3" or a leading
    // dot hands "" to parseInt and is reported as not numeric.
    String[] tokens = objectIdString.split("\\.");
    // Checked before parsing, so an over-long string is reported as too many parts even if some
    // parts are also non-numeric.
    if (tokens.length > maxObjectIdArcs)
    {
      String message = StringUtil.getMessage("GEN_OBJID_TOO_MANY_PARTS", 
                                             Integer.toString(maxObjectIdArcs), 
                                             objectIdString);
      ResourceException re = new ResourceException(message, "GEN_OBJID_TOO_MANY_PARTS");
      if (ra != null) ra.logSevere(className, "ObjectId", "GEN_THROWING_EX", re);
      throw re;
    }

    arcs = new int[tokens.length];
    int arcIndex = 0;
    for (String token : tokens)
    {
      try
      {
        arcs[arcIndex] = Integer.parseInt(token);
        // Values such as "-1" parse without error, so they are turned into the same not-numeric
        // failure; values above Integer.MAX_VALUE already fail in parseInt.
        if (arcs[arcIndex] < 0) throw new NumberFormatException();
      }
      catch (Exception ex)
      {
        String message = StringUtil.getMessage("GEN_OBJID_NOT_NUMERIC", objectIdString);
        ResourceException re = new ResourceException(message, "GEN_OBJID_NOT_NUMERIC");
        re.setLinkedException(ex);
        if (ra != null) ra.logSevere(className, "ObjectId", "GEN_THROWING_EX", re);
        throw re;
      }
        
      arcIndex++;
    }
    
    // Runs after the numeric loop, so "abc" reports not numeric rather than too few parts; a
    // single arc such as "5" ends here.
    if (tokens.length < MIN_OBJECT_ID_ARCS)
    {
      String message = StringUtil.getMessage("GEN_OBJID_TOO_FEW_PARTS", 
                                             Integer.toString(MIN_OBJECT_ID_ARCS), 
                                             objectIdString);
      ResourceException re = new ResourceException(message, "GEN_OBJID_TOO_FEW_PARTS");
      if (ra != null) ra.logSevere(className, "ObjectId", "GEN_THROWING_EX", re);
      throw re;
    }
    
    // Keeping the first arc at 0, 1 or 2 and the second at most 39 makes first*40+second map back
    // to one pair in decodeObjectId; 1.2 gives 42, which decodes as 1 and 42-40=2.
    if (arcs[0] > 2)
    {
      String message = StringUtil.getMessage("GEN_OBJID_BAD_FIRST_PART", objectIdString);
      ResourceException re = new ResourceException(message, "GEN_OBJID_BAD_FIRST_PART");
      if (ra != null) ra.logSevere(className, "ObjectId", "GEN_THROWING_EX", re);
      throw re;
    }

    if (arcs[1] > 39)
    {
      String message = StringUtil.getMessage("GEN_OBJID_BAD_SECOND_PART", objectIdString);
      ResourceException re = new ResourceException(message, "GEN_OBJID_BAD_SECOND_PART");
      if (ra != null) ra.logSevere(className, "ObjectId", "GEN_THROWING_EX", re);
      throw re;
    }
  }
  
  // Because of the complexities of the recursive encoding algorithm, 
  // we make 2 passes through the arcs: The first pass discovers how
  // long the encoded form will be so we can allocate an array for it,
  // and the second pass fills in the array.

  private void encodeObjectId()
  {

    int nextIntValue;
    int valueLength = 0;
    
    for (int i = 0; i < arcs.length; i++)
    {
      if (i == 0)
      {
        // Consumes two arcs at once, hence the extra i++; parseObjectId guarantees arcs[1] exists.
        nextIntValue = arcs[i] * 40 + arcs[i+1];
        i++;
      }
      else
      {
        nextIntValue = arcs[i];
      }
        
      // Counts 7-bit groups: a value of 0 still takes one byte, 42 takes one, and 840 takes two
      // since 840>>>7 is 6 and 6>>>7 is 0.
      do
      {
        valueLength++;
        nextIntValue >>>= 7;
      }
      while (nextIntValue != 0);
    }

    // We now know the length of the encoded value, so we can allocate the array.
    // Then we populate the array. 

    objectIdEncoded = new byte[valueLength + 2];
    
    // Two header bytes precede the content: the OBJECT IDENTIFIER tag and the content length as a
    // single byte.
    objectIdEncoded[0] = 0x06;
    objectIdEncoded[1] = (byte)valueLength;
    
    // Fills from the end backwards, so the arcs are walked last to first and each arc's least
    // significant 7-bit group lands at the highest index.
    int pos = objectIdEncoded.length - 1;
    int bit_8;
  
    // Stops at i>0 because reaching i==1 folds arcs[0] in and decrements i, so the first arc is
    // never written alone.
    for (int i=arcs.length-1; i>0; i--)
    {
      if (i == 1)
      {
        nextIntValue = arcs[i-1] * 40 + arcs[i];
        i--;
      }
      else
      {
        nextIntValue = arcs[i];
      }
        
      // Only the first group written, which is the arc's last byte, has the high bit clear;
      // earlier bytes get 0x80. For "1.2.840" this writes 0x48, 0x86, then 0x2A, giving 06 03 2A
      // 86 48.
      bit_8 = 0;
      do
      {
        objectIdEncoded[pos] = (byte)((0x007f & nextIntValue) | bit_8);
        nextIntValue >>>= 7;
        pos--;
        bit_8 = 0x0080;
      }
      while (nextIntValue != 0);
    }   
  }
  
  // Take the ASN encoded value in objectIdEncoded and build the string form
  // from it. 
	   
  private void decodeObjectId() throws ResourceException 
  {
    // An empty array yields tag 0 and fails here instead of raising an index exception.
    int tag = objectIdEncoded.length > 0 ? objectIdEncoded[0] & 0xff : 0;
    if (tag != 0x6)
    {
      String message = StringUtil.getMessage("GEN_OBJID_BAD_TAG", StringUtil.dumpValue(tag));
      ResourceException re = new ResourceException(message, "GEN_OBJID_BAD_TAG");
      if (ra != null) ra.logSevere(className, "ObjectId", "GEN_THROWING_EX", re);
      throw re;
    }
    
    // The length byte is read unsigned, so content longer than 255 bytes can never match.
    int len = objectIdEncoded.length > 1 ? objectIdEncoded[1] & 0xff : 0;
    int expectedLen = objectIdEncoded.length - 2;
    if (expectedLen != len)
    {
      String message = StringUtil.getMessage("GEN_OBJID_BAD_LEN", 
                                             Integer.toString(expectedLen),
                                             Integer.toString(len));
      ResourceException re = new ResourceException(message, "GEN_OBJID_BAD_LEN");
      if (ra != null) ra.logSevere(className, "ObjectId", "GEN_THROWING_EX", re);
      throw re;
    }

    int bufIndex = 2;
    boolean firstId = true;
    StringBuffer sb = new StringBuffer(100);

    while (bufIndex < objectIdEncoded.length)
    {
      int element = 0;
      int nextByte;
      // Accumulates base-128 digits until a byte with the high bit clear; 0x86 then 0x48 gives
      // 6*128+72 = 840.
      do
      {
        // A last byte still carrying the high bit would run past the end, which is reported as a
        // bad length.
        if (bufIndex >= objectIdEncoded.length)
        {
          String message = StringUtil.getMessage("GEN_OBJID_BAD_LEN", 
                                                 Integer.toString(bufIndex - 1),
                                                 Integer.toString(len));
          ResourceException re = new ResourceException(message, "GEN_OBJID_BAD_LEN");
          if (ra != null) ra.logSevere(className, "ObjectId", "GEN_THROWING_EX", re);
          throw re;
        }
        nextByte = objectIdEncoded[bufIndex] & 0xff;
        element = element * 0x80 + (nextByte & 0x7f);
        bufIndex++;
      }
      while ((nextByte & 0x80) != 0);

      // The first subidentifier holds two arcs: below 40 becomes 0.x, below 80 becomes 1.(x-40),
      // anything larger 2.(x-80), so 42 becomes "1.2".
      if (firstId)
      {
        int elt1, elt2;
        if (element < 40)
        {
          elt1 = 0;
          elt2 = element;
        }
        else if (element < 80)
        {
          elt1 = 1;
          elt2 = element - 40;
        }
        else
        {
          elt1 = 2;
          elt2 = element - 80;
        }
        sb.append(elt1);
        sb.append('.');
        sb.append(elt2);
        firstId = false;
      }
      else
      {
        sb.append('.');
        sb.append(element);
      }
    }
        
    objectIdString = sb.toString();
  }
}
