package com.fenrenix.dtp.connector;

import com.fenrenix.dtp.xatmi.XatmiByteBuffer;

import java.nio.ByteBuffer;

/**
 * Contains static methods for encoding MULTI PDUs.
 */

public class MultiEncode {

    //
    // Constants...
    //

    public static final int PROTOCOL_VER_1         =  1;
    public static final int USERID_LEN             = 32;
    /**
     * PduId (1 byte) plus PduLen (4 bytes). Every PduLen counts only the bytes after these 5, so
     * each *_TOT_LEN is its *_REM_LEN plus 5.
     */
    public static final int MSG_HDR_LEN            =  5;
    public static final int MAX_HASH_SIZE          = 20;
    public static final int COMPRESSION_PROTOCOL_VERSION = 2;

    private static final int  KEEP_ALIVE_REM_LEN               =  0;
    private static final int  KEEP_ALIVE_TOT_LEN               =  MSG_HDR_LEN + KEEP_ALIVE_REM_LEN;
    private static final int  KEEP_ALIVE_OK_REM_LEN            =  0;
    private static final int  KEEP_ALIVE_OK_TOT_LEN            =  MSG_HDR_LEN + KEEP_ALIVE_OK_REM_LEN;
    /**
     * 15 fixed bytes plus two AETs of at most 48 bytes each: 15 + 96 = 111, so 116 in total.
     */
    private static final int  MAX_ASSOC_REQ_REM_LEN            =  111;
    /**
     * NewInboundConnection sizes its ASSOC.IND receive buffer from this, so it must cover the
     * longest AssocReq.
     */
    public  static final int  MAX_ASSOC_REQ_TOT_LEN            =  MSG_HDR_LEN + MAX_ASSOC_REQ_REM_LEN;
    /**
     * ProtocolVer, MultiplexCount and EncryptBits (1 byte each) plus LocalRn (4) make 7. A fixed
     * 20-byte hash follows, giving 27, or 32 with the header.
     */
    private static final int  ASSOC_RSP_REM_LEN                =  7 + MAX_HASH_SIZE;
    public  static final int  ASSOC_RSP_TOT_LEN                =  MSG_HDR_LEN + ASSOC_RSP_REM_LEN;
    private static final int  SECURITY_RSP_REM_LEN             =  MAX_HASH_SIZE;
    public  static final int  SECURITY_RSP_TOT_LEN             =  MSG_HDR_LEN + SECURITY_RSP_REM_LEN;
    private static final int  SECURITY_OK_REM_LEN              =  0;
    public  static final int  SECURITY_OK_TOT_LEN              =  MSG_HDR_LEN + SECURITY_OK_REM_LEN;
    private static final int  ABORT_REQ_REM_LEN                =  1;
    public  static final int  ABORT_REQ_TOT_LEN                =  MSG_HDR_LEN + ABORT_REQ_REM_LEN;
    /**
     * pduType 1, localTpid 4, timeout 4, user-id 33 (written as 1 + 32, see putUserId) and
     * xatmiLen 4. That makes 46 bytes, or 51 with the message header.
     */
    private static final int  CALLCON_NOTRAN_PROTOCOL_REM_LEN  =  1 + 4 + 4 + 1 + 32 + 4;
    private static final int  CALLCON_NOTRAN_PROTOCOL_TOT_LEN  =  MSG_HDR_LEN + CALLCON_NOTRAN_PROTOCOL_REM_LEN;

    /**
     * 46 + 1 + 140 + 1 + 140 = 328, so the total is 333. This is the largest CALLCON header, and
     * every encoder that writes its header in front of the XATMI data asserts on this fixed
     * headroom.
     */
    private static final int MAX_CALLCON_TRAN_PROTOCOL_REM_LEN = CALLCON_NOTRAN_PROTOCOL_REM_LEN + 1 + 140 + 1 + 140;
    public  static final int MAX_CALLCON_TRAN_PROTOCOL_TOT_LEN = MSG_HDR_LEN + MAX_CALLCON_TRAN_PROTOCOL_REM_LEN;

    //
    // For the following PDUs, the transaction protocol is the same as the
    // non-transaction protocol, so there is only one set of constants...
    //

    private static final int  CALLCON_RSP_OR_ABORT_PROTOCOL_REM_LEN =  1 + 4 + 4 + 4;
    private static final int  CALLCON_RSP_OR_ABORT_PROTOCOL_TOT_LEN =  MSG_HDR_LEN + CALLCON_RSP_OR_ABORT_PROTOCOL_REM_LEN;
    private static final int  ABORT_NO_XATMI_REM_LEN                =  1 + 4 + 4;
    private static final int  ABORT_NO_XATMI_TOT_LEN                =  MSG_HDR_LEN + ABORT_NO_XATMI_REM_LEN;
    private static final int  BD_RSP_REM_LEN                        =  1 + 4 + 4 + 1;
    private static final int  BD_RSP_TOT_LEN                        =  MSG_HDR_LEN + BD_RSP_REM_LEN;
    private static final int  DATA_PROTOCOL_REM_LEN                 =  1 + 4 + 4;
    private static final int  DATA_PROTOCOL_TOT_LEN                 =  MSG_HDR_LEN + DATA_PROTOCOL_REM_LEN;
    private static final int  TWO_PC_REM_LEN                        =  1 + 4;
    private static final int  TWO_PC_TOT_LEN                        =  MSG_HDR_LEN + TWO_PC_REM_LEN;
    /**
     * Largest Recover PDU, with a 140-byte AAID and BRID: 292, or 297 in total.
     */
    private static final int  MAX_RECOVER_REM_LEN                   =  1 + 4 + 4 + 1 + 1 + 140 + 1 + 140;
    private static final int  MAX_RECOVER_TOT_LEN                   =  MSG_HDR_LEN + MAX_RECOVER_REM_LEN;
    private static final int  RECOVER_RSP_REM_LEN                   =  1 + 4 + 4 + 1;
    private static final int  RECOVER_RSP_TOT_LEN                   =  MSG_HDR_LEN + RECOVER_RSP_REM_LEN;
    private static final int  HEUR_REM_LEN                          =  1 + 4 + 1;
    private static final int  HEUR_TOT_LEN                          =  MSG_HDR_LEN + HEUR_REM_LEN;
    private static final int  HEUR_RECOVER_REM_LEN                  =  1 + 4 + 4 + 1 + 1;
    private static final int  HEUR_RECOVER_TOT_LEN                  =  MSG_HDR_LEN + HEUR_RECOVER_REM_LEN;
    private static final int  HEUR_ABORT_PROTOCOL_REM_LEN           =  1 + 4 + 1 + 4;
    private static final int  HEUR_ABORT_PROTOCOL_TOT_LEN           =  MSG_HDR_LEN + HEUR_ABORT_PROTOCOL_REM_LEN;

    //
    // Private constructor - this class cannot be instantiated...
    //

    private MultiEncode() {
    }

    //
    // Validation methods...
    //

    public static boolean isValidLocalProtocolVer( final int protocolVer ) {
        // Accepts version 1 and COMPRESSION_PROTOCOL_VERSION (2).
        return ( ( protocolVer == PROTOCOL_VER_1 ) || ( protocolVer == COMPRESSION_PROTOCOL_VERSION ) );
    }

    public static boolean isValidAetLen( final int aetLen ) {
        // The length is sent in one byte. 48 is each AET's share of MAX_ASSOC_REQ_REM_LEN.
        return ( ( aetLen >= 1 ) && ( aetLen <= 48 ) );
    }

    public static boolean isValidAaidBridLen( final int aaidBridLen ) {
        // 140 matches the AAID and BRID budget in MAX_CALLCON_TRAN_PROTOCOL_REM_LEN.
        return ( ( aaidBridLen >= 1 ) && ( aaidBridLen <= 140 ) );
    }

    public static boolean isValidEncryptSize( final int encryptSize ) {
        return ( ( encryptSize ==   0 ) ||
                 ( encryptSize ==  40 ) ||
                 ( encryptSize ==  56 ) ||
                 ( encryptSize == 128 ) );
    }

    //
    // KeepAlive...
    //

    public static ByteBuffer keepAlive() {
      // Header only, with PduLen 0: 5 bytes in all. After flip() the position is 0 and the limit
      // is 5.
      ByteBuffer buf = ByteBuffer.allocate( KEEP_ALIVE_TOT_LEN );

      // Message: PduId...
      buf.put( (byte) MessageType.KEEP_ALIVE );

      // Message: PduLen...
      buf.putInt( KEEP_ALIVE_REM_LEN );

      // Prepare the buffer for use by a receiver...
      buf.flip();

      // Return the buffer to the caller...
      return buf;
    }

    //
    // KeepAliveOk...
    //

    public static ByteBuffer keepAliveOk() {
      ByteBuffer buf = ByteBuffer.allocate( KEEP_ALIVE_OK_TOT_LEN );

      // Message: PduId...
      buf.put( (byte) MessageType.KEEP_ALIVE_OK );

      // Message: PduLen...
      buf.putInt( KEEP_ALIVE_OK_REM_LEN );

      // Prepare the buffer for use by a receiver...
      buf.flip();

      // Return the buffer to the caller...
      return buf;
    }

    //
    // AssocReq...
    //

    public static ByteBuffer assocReq(
            final int        protocolVer,
            final int        multiplexCount,
            final int        minEncryptBits,
            final int        maxEncryptBits,
            final int        mciSerialNum,
            final int        localRn,
            final ByteBuffer localAet,
            final ByteBuffer recipAet
          ) {
        assert isValidLocalProtocolVer( protocolVer )                              : "invalid protocolVer: "   + protocolVer;
        // 128 does not fit a signed Java byte. The cast below writes 0x80, which reads back as 128
        // when treated as unsigned.
        assert isValidEncryptSize     ( minEncryptBits )                           : "invalid minEncryptBits: " + minEncryptBits;
        assert isValidEncryptSize     ( maxEncryptBits )                           : "invalid maxEncryptBits: " + maxEncryptBits;
        assert localAet != null                                                    : "localAet is null";
        // Lengths come from remaining(), so only the bytes between each AET's position and limit
        // are sent.
        int localAetLen = localAet.remaining();
        assert isValidAetLen          ( localAetLen )                              : "invalid localAetLen: "   + localAetLen;
        assert recipAet != null                                                    : "recipAet is null";
        int recipAetLen = recipAet.remaining();
        assert isValidAetLen          ( recipAetLen )                              : "invalid recipAetLen: "   + recipAetLen;

        // 5 header bytes, 15 fixed bytes, then both AETs. Example: two 8-byte AETs give 36 bytes
        // with PduLen 31. Two 48-byte AETs reach MAX_ASSOC_REQ_TOT_LEN (116).
        int actualMsgLen = ( MSG_HDR_LEN + 1 + 1 + 1 + 1 + 1 + 4 + 4 + 1 + localAetLen + 1 + recipAetLen );
        ByteBuffer buf   = ByteBuffer.allocate( actualMsgLen );

        // Message: PduId...
        buf.put( (byte) MessageType.ASSOC_REQ );

        // Message: PduLen...
        buf.putInt( actualMsgLen - MSG_HDR_LEN );

        // Protocol: PlatformType...
        buf.put( (byte) PlatformType.JAVA_DTP_RA );

        // Protocol: ProtocolVer...
        buf.put( (byte) protocolVer );

        // Protocol: MultiplexCount...
        buf.put( (byte) multiplexCount );

        // Protocol: MinEncryptBits...
        buf.put( (byte) minEncryptBits );

        // Protocol: MaxEncryptBits...
        buf.put( (byte) maxEncryptBits );

        // Protocol: MciSerialNum...
        buf.putInt( mciSerialNum );

        // Protocol: LocalRn...
        buf.putInt( localRn );
        
        // Protocol: LocalAetLength...
        buf.put( (byte) localAetLen );

        // Protocol: LocalAet...
        ByteBuffer dupLocalAet = localAet.duplicate();
        // Copying from a duplicate advances only the duplicate's position, so the caller's
        // localAet keeps its position and can be sent again.
        buf.put( dupLocalAet );

        // Protocol: RecipAetLength...
        buf.put( (byte) recipAetLen );

        // Protocol: RecipAet...
        ByteBuffer dupRecipAet = recipAet.duplicate();
        buf.put( dupRecipAet );

        // Prepare the buffer for use by a receiver...
        buf.flip();

        // Return the buffer to the caller...
        return buf;
    }

    //
    // AssocRsp...
    //

    public static ByteBuffer assocRsp(
            final int        retProtocolVer,
            final int        retMultiplexCount,
            final int        retEncryptBits,
            final int        localRn,
            final ByteBuffer recipHash
          ) {
        assert isValidLocalProtocolVer( retProtocolVer )                      : "invalid retProtocolVer: " + retProtocolVer;
        assert isValidEncryptSize     ( retEncryptBits )                      : "invalid retEncryptBits: " + retEncryptBits;
        assert recipHash == null || recipHash.remaining() == MAX_HASH_SIZE    : "recipHash is the wrong length: " + recipHash;

        ByteBuffer buf = ByteBuffer.allocate( ASSOC_RSP_TOT_LEN );

        // Message: PduId...
        buf.put( (byte) MessageType.ASSOC_RSP );

        // Message: PduLen...
        buf.putInt( ASSOC_RSP_REM_LEN );

        // Protocol: ProtocolVer...
        buf.put( (byte) retProtocolVer );

        // Protocol: MultiplexCount...
        buf.put( (byte) retMultiplexCount );

        // Protocol: EncryptBits...
        buf.put( (byte) retEncryptBits );

        // Protocol: LocalRn...
        buf.putInt( localRn );

        // Protocol: RecipHash...
        if ( recipHash == null ) {
          // A null hash is still sent as MAX_HASH_SIZE zero bytes, so the PDU keeps its fixed
          // length of 32.
          buf.put( emptyHash );
        } else {
          ByteBuffer dupRecipHash = recipHash.duplicate();
          buf.put( dupRecipHash );
        }

        // Prepare the buffer for use by a receiver...
        buf.flip();

        // Return the buffer to the caller...
        return buf;
    }
    /**
     * Shared by all calls and only read from here. Writing into it would change every later
     * null-hash AssocRsp.
     */
    private static byte [] emptyHash = new byte [MAX_HASH_SIZE];

    //
    // SecurityRsp...
    //

    public static ByteBuffer securityRsp( final ByteBuffer recipHash ) {
        // recipHash is required here. Unlike assocRsp, a null hash gets no zero-filled substitute.
        assert recipHash.remaining() == MAX_HASH_SIZE : "recipHash is the wrong length: " + recipHash;

        ByteBuffer buf = ByteBuffer.allocate( SECURITY_RSP_TOT_LEN );

        // Message: PduId...
        buf.put( (byte) MessageType.SECURITY_RSP );

        // Message: PduLen...
        buf.putInt( SECURITY_RSP_REM_LEN );

        // Protocol: recipHash...
        ByteBuffer dupRecipHash = recipHash.duplicate();
        buf.put( dupRecipHash );

        // Prepare the buffer for use by a receiver...
        buf.flip();

        // Return the buffer to the caller...
        return buf;
    }

    //
    // SecurityOk...
    //

    public static ByteBuffer securityOk() {
      ByteBuffer buf = ByteBuffer.allocate( SECURITY_OK_TOT_LEN );

      // Message: PduId...
      buf.put( (byte) MessageType.SECURITY_OK );

      // Message: PduLen...
      buf.putInt( SECURITY_OK_REM_LEN );

      // Prepare the buffer for use by a receiver...
      buf.flip();

      // Return the buffer to the caller...
      return buf;
    }

    //
    // AbortReq...
    //

    public static ByteBuffer abortReq( final int abortReason ) {
        assert AbortReason.isValid( abortReason ) : "abortReason is invalid: " + abortReason;
        ByteBuffer buf = ByteBuffer.allocate( ABORT_REQ_TOT_LEN );

        // Message: PduId...
        buf.put( (byte) MessageType.ABORT_REQ );

        // Message: PduLen...
        buf.putInt( ABORT_REQ_REM_LEN );

        // Protocol: AbortReason...
        buf.put( (byte) abortReason );

        // Prepare the buffer for use by a receiver...
        buf.flip();

        // Return the buffer to the caller...
        return buf;
    }

    //
    // compressDataHdr...
    //

    public static ByteBuffer compressDataHdr(final int size) {
      // size is the whole buffer, header included. PduLen is written as 0 and filled in later by
      // compressLen. The buffer is returned unflipped at position 5, ready for the payload.
      ByteBuffer buf = ByteBuffer.allocate( size );

      // Message: PduId...
      buf.put( (byte) MessageType.COMPRESS_DATA );

      // Message: PduLen...
      buf.putInt( 0 );

      // Used later..
      return buf;
    }
    
    //
    // compressLen...
    //

      public static ByteBuffer compressLen( final ByteBuffer buf, final int CompLen ) {
        // reset the buffer position to CompLen position...
        buf.position( buf.position() + 1 );

        // Put total length...
        buf.putInt( CompLen );
        
        // buf must be positioned on the PduId byte, so that the skip of 1 lands on PduLen. On
        // return the position is just past PduLen and the limit is unchanged.
        return buf;
      }

    //
    // User-id: written as US-ASCII and padded with zeros to USERID_LEN + 1 bytes.
    // A null or unencodable user-id is written as all zeros...
    //

    private static byte [] emptyAsciiUserid = new byte [USERID_LEN + 1];

    /**
     * Always writes exactly USERID_LEN + 1 (33) bytes, which keeps the fixed header sizes true.
     * Example: "ABC" is written as 3 bytes followed by 30 zeros.
     */
    private static void putUserId( final ByteBuffer buf, final String userId ) {
        // US-ASCII gives one byte per char, so the 32-char limit keeps the pad length at 1 or
        // more. A longer id makes that length negative.
        assert userId == null || userId.length() <= USERID_LEN : "userId is too long: " + userId;
        int userIdLen;
        try {
          byte [] asciiUserid = userId.getBytes( "US-ASCII" );
          userIdLen = asciiUserid.length;
          buf.put( asciiUserid );
        } catch ( Exception ex ) {
          // A null userId throws from getBytes before anything is written, so the whole field
          // becomes 33 zeros.
          userIdLen = 0;
        }
        // Pads after the id bytes. At least one zero byte follows even a 32-char id.
        buf.put( emptyAsciiUserid, 0, USERID_LEN - userIdLen + 1 );
    }

    //
    // CallconNotran...
    //
    // The caller must supply a buffer positioned at the XATMI data with
    // MAX_CALLCON_TRAN_PROTOCOL_TOT_LEN bytes of headroom in front of it.
    // The MULTI and protocol headers are written into that headroom, just
    // before the XATMI data, so the data never has to be copied.
    //

    public static ByteBuffer callconNotran(
            final ByteBuffer buf,
            final int        pduType,
            final int        localTpid,
            final int        timeout,
            final String     userId
          ) {
        assert buf != null                                    : "buf is null";
        // The data must start exactly at offset 333 (MAX_CALLCON_TRAN_PROTOCOL_TOT_LEN), so one
        // buffer layout serves every header-in-place encoder. This 51-byte header uses only the
        // last 51 bytes of that headroom.
        assert buf.position() == MAX_CALLCON_TRAN_PROTOCOL_TOT_LEN : "buf.position() is invalid:" + buf;
        assert PduType.isValid       ( pduType         )      : "invalid pduType: " + pduType;
        assert ReusableTableEntry.isValidRefId( localTpid )   : "invalid localTpid: 0x" + StringUtil.hexString( localTpid, 8 );

        // Read before moving the position. remaining() here is limit - 333, the XATMI byte count
        // only, and it may be zero.
        int xatmiLen = buf.remaining();
        // Step back by the 51-byte header, from 333 to 282, so the header ends exactly where the
        // XATMI data begins.
        buf.position( buf.position() - CALLCON_NOTRAN_PROTOCOL_TOT_LEN );
        // Mark the header start. reset() below returns there, so the caller gets header plus data
        // with the limit untouched.
        buf.mark();

        // Message: PduId...
        buf.put( (byte) MessageType.NEW_DIAL );

        // Message: PduLen... PDU length is protocol header length plus XATMI length...
        buf.putInt( xatmiLen + CALLCON_NOTRAN_PROTOCOL_REM_LEN );

        // Protocol: pduType...
        buf.put( (byte) pduType );

        // Protocol: localTpid...
        buf.putInt( localTpid );

        // Protocol: timeout...
        buf.putInt( timeout );

        // Protocol: user-id...
        putUserId( buf, userId );

        // Protocol: xatmiLen...
        buf.putInt( xatmiLen );

        // Position back at the start of the PDU header...
        buf.reset();

        // Return the buffer to the caller...
        return buf;
    }

    //
    // CallconTran...
    //
    // Same headroom requirement as callconNotran.
    //

    // 48 + length of AAID + length of BRID bytes...

    public static ByteBuffer callconTran(
            final ByteBuffer buf,
            final int        pduType,
            final int        localTpid,
            final int        timeout,
            final String     userId,
            final ByteBuffer aaid,
            final ByteBuffer brid
          ) {
        assert buf != null                                                            : "buf is null";
        assert buf.position() == MAX_CALLCON_TRAN_PROTOCOL_TOT_LEN                   : "buf.position() is invalid: " + buf;
        assert PduType.isValid        ( pduType )                                     : "invalid pduType: " + pduType;
        assert ReusableTableEntry.isValidRefId( localTpid )                           : "invalid localTpid: 0x" + StringUtil.hexString( localTpid, 8 );
        assert aaid != null                                                           : "aaid is null";
        int aaidLen = aaid.remaining();
        assert isValidAaidBridLen     ( aaidLen )                                     : "invalid aaidLen: " + aaidLen;
        assert brid != null                                                           : "brid is null";
        int bridLen = brid.remaining();
        assert isValidAaidBridLen     ( bridLen )                                     : "invalid bridLen: " + bridLen;
        // 48 + aaidLen + bridLen: 46 fixed bytes, one length byte each for AAID and BRID, and the
        // two ids. With both at the 140 maximum, the total header is 5 + 328 = 333, which fills
        // the headroom exactly.
        int protocolRemLen = ( CALLCON_NOTRAN_PROTOCOL_REM_LEN + 1 + aaidLen + 1 + bridLen );
        int protocolTotLen = ( MSG_HDR_LEN + protocolRemLen );

        int xatmiLen = buf.remaining();
        // Example: aaidLen 16 and bridLen 8 give a 77-byte header, written from offset 256 up to
        // 333.
        buf.position( buf.position() - protocolTotLen );
        buf.mark();

        // Message: PduId...
        buf.put( (byte) MessageType.NEW_DIAL );

        // Message: PduLen... PDU length is protocol header length plus XATMI length...
        buf.putInt( xatmiLen + protocolRemLen );

        // Protocol: pduType...
        buf.put( (byte) pduType );

        // Protocol: localTpid...
        buf.putInt( localTpid );

        // Protocol: timeout...
        buf.putInt( timeout );
        
        // Protocol: user-id...
        putUserId( buf, userId );

        // Protocol: AaidLen... 
        buf.put( (byte) aaidLen );

        // Protocol: Aaid... 
        ByteBuffer dupAaid = aaid.duplicate();
        // Copying from a duplicate leaves the caller's aaid position unchanged.
        buf.put( dupAaid );
 
        // Protocol: BridLen... 
        buf.put( (byte) bridLen );

       // Protocol: Brid... 
        ByteBuffer dupBrid = brid.duplicate();
        buf.put( dupBrid );

        // Protocol: xatmiLen...
        buf.putInt( xatmiLen );

        // Position back at the start of the PDU header...
        buf.reset();

        // Return the buffer to the caller...
        return buf;
    }

    //
    // CallconRspOrAbort...
    //
    // Like CALLCON, the headers (18 bytes in total) are written into the
    // buffer's headroom, just before the XATMI data.
    //

    // Expects 333 bytes of headroom...

    public static ByteBuffer callconRspOrAbort(
            ByteBuffer       buf,
            final int        pduType,
            final int        recipTpid,
            final int        localTpid
          ) {

      // A null buf is replaced by one from XatmiByteBuffer.allocBufferWithSlop( 0 ). It is held to
      // the same position assert, and xatmiLen is whatever it has remaining.
      if (buf == null) buf = XatmiByteBuffer.allocBufferWithSlop( 0 );

      assert buf.position() ==  MAX_CALLCON_TRAN_PROTOCOL_TOT_LEN                               : "buf.position() is invalid: " + buf;
      assert PduType.isValid               ( pduType )                                  : "invalid pduType: " + pduType;
      assert ReusableTableEntry.isValidRefId( localTpid )                                    : "invalid localTpid: 0x" + StringUtil.hexString( localTpid, 8 );

      int xatmiLen = buf.remaining();
      // 333 - 18 = 315, so the 18-byte header sits directly before the XATMI data.
      buf.position( buf.position() - CALLCON_RSP_OR_ABORT_PROTOCOL_TOT_LEN );
      buf.mark();

      // Message: PduId...
      buf.put( (byte) MessageType.DATA_REQ );

      // Message: PduLen...
      buf.putInt( xatmiLen + CALLCON_RSP_OR_ABORT_PROTOCOL_REM_LEN );

      // Protocol: pduType...
      buf.put( (byte) pduType );

      // Protocol: recipTpid...
      buf.putInt( recipTpid );

      // Protocol: localTpid...
      buf.putInt( localTpid );

      // Protocol: xatmiLen...
      buf.putInt( xatmiLen );

      // Back to the header start at 315, so the returned buffer covers header plus data.
      buf.reset();
      
      // Return the buffer to the caller...
      return buf;
    }

    //
    // AbortNoXatmi...
    //

    // 14 bytes...

    public static ByteBuffer abortNoXatmi(
            final int        pduType,
            final int        recipTpid,
            final int        localTpid
          ) {
        assert PduType.isValid                     ( pduType   ) : "invalid pduType: "   + pduType;
        assert ReusableTableEntry.isValidRefId( localTpid ) : "invalid localTpid: 0x" + StringUtil.hexString ( localTpid, 8 );

        ByteBuffer buf = ByteBuffer.allocate( ABORT_NO_XATMI_TOT_LEN );

        // Message: PduId...
        buf.put( (byte) MessageType.DATA_REQ );

        // Message: PduLen...
        buf.putInt( ABORT_NO_XATMI_REM_LEN );

        // Protocol: PduType...
        buf.put( (byte) pduType );

        // Protocol: recipTpid...
        buf.putInt( recipTpid );

        // Protocol: localTpid...
        buf.putInt( localTpid );

        // Prepare the buffer for use by a receiver...
        buf.flip();

        // Return the buffer to the caller...
        return buf;
    }

    //
    // BdRsp...
    //

    // 15 bytes...

    public static ByteBuffer bdRsp(
            final int pduType,
            final int recipTpid,
            final int localTpid,
            final int dialogueResult
          ) {
        assert PduType.isValid              ( pduType         ) : "invalid pduType: "         + pduType;
        assert ReusableTableEntry.isValidRefId( localTpid       ) : "invalid localTpid: 0x"         + StringUtil.hexString( localTpid, 8 );
        assert DialogueResult.isValid       ( dialogueResult  ) : "invalid dialogueResult: "  + dialogueResult;
        ByteBuffer buf = ByteBuffer.allocate( BD_RSP_TOT_LEN );

        // Message: PduId...
        buf.put( (byte) MessageType.DATA_REQ );

        // Message: PduLen...
        buf.putInt( BD_RSP_REM_LEN );

        // Protocol: PduType...
        buf.put( (byte) pduType );

        // Protocol: recipTpid...
        buf.putInt( recipTpid );

        // Protocol: localTpid...
        buf.putInt( localTpid );

        // Protocol: DialogueResult...
        buf.put( (byte) dialogueResult );

        // Prepare the buffer for use by a receiver...
        buf.flip();
        
        // Return the buffer to the caller...
        return buf;
    }

    //
    // Data...
    //

    // Expects 333 bytes of headroom...

    public static ByteBuffer data(
            final ByteBuffer buf,
            final int        pduType,
            final int        recipTpid
          ) {
        assert buf != null                                                   : "buf is null";
        assert buf.position() == MAX_CALLCON_TRAN_PROTOCOL_TOT_LEN          : "buf.position() is invalid: " + buf;
        assert PduType.isValid( pduType )                                    : "invalid pduType: " + pduType;

        int xatmiLen = buf.remaining();
        // 333 - 14 = 319. The Data PDU carries only recipTpid, not localTpid.
        buf.position( buf.position() - DATA_PROTOCOL_TOT_LEN );
        buf.mark();

        // Message: PduId...
        buf.put( (byte) MessageType.DATA_REQ );

        // Message: PduLen...
        buf.putInt( xatmiLen + DATA_PROTOCOL_REM_LEN );

        // Protocol: Pdu Type...
        buf.put( (byte) pduType );

        // Protocol: recipTpid...
        buf.putInt( recipTpid );

        // Protocol: xatmiLen...
        buf.putInt( xatmiLen );

        // Position back at the start of the PDU header...
        buf.reset();

        // Return the buffer to the caller...
        return buf;
    }

    //
    // TwoPc... 
    //

    // 10 bytes

    public static ByteBuffer twoPc(
            final int pduType,
            final int recipTpid
          ) {
        assert PduType.isValid( pduType ) : "invalid pduType: " + pduType;

        ByteBuffer buf = ByteBuffer.allocate( TWO_PC_TOT_LEN );

        // Message: PduId...
        buf.put( (byte) MessageType.DATA_REQ );

        // Message: PduLen...
        buf.putInt( TWO_PC_REM_LEN );

        // Protocol: PduType...
        buf.put( (byte) pduType );

        // Protocol: recipTpid...
        buf.putInt( recipTpid );

        // Prepare the buffer for use by a receiver...
        buf.flip();
        
        // Return the buffer to the caller...
        return buf;
    }

    //
    // Recover...
    //

    // 17 bytes + length of AAID + length of BRID bytes

    public static ByteBuffer recover(
            final int        pduType,
            final int        recipTpid,
            final int        localTpid,
            final int        recoverType,
            final ByteBuffer aaid,
            final ByteBuffer brid
          ) {
        assert PduType.isValid              ( pduType      ) : "invalid pduType: "         + pduType;
        assert ReusableTableEntry.isValidRefId( localTpid    ) : "invalid localTpid: 0x"         + StringUtil.hexString( localTpid, 8 );
        assert RecoverType.isValid          ( recoverType  ) : "invalid recoverType: " + recoverType;
        assert aaid != null                                  : "aaid is null";
        int aaidLen = aaid.remaining();
        assert isValidAaidBridLen           ( aaidLen      ) : "invalid aaid length: " + aaidLen;
        assert brid != null                                  : "brid is null";
        int bridLen = brid.remaining();
        assert isValidAaidBridLen           ( bridLen      ) : "invalid brid length: " + bridLen;

        // 5 header bytes and 12 fixed bytes plus the two ids: 17 + aaidLen + bridLen. Example: 16
        // and 8 give 41, with PduLen 36.
        int actualMsgLen = ( MSG_HDR_LEN + 1 + 4 + 4 + 1 + 1 + aaidLen + 1 + bridLen );
        ByteBuffer buf = ByteBuffer.allocate( actualMsgLen );

        // Message: PduId...
        buf.put( (byte) MessageType.DATA_REQ );

        // Message: PduLen...
        buf.putInt( actualMsgLen - MSG_HDR_LEN );

        // Protocol: PduType...
        buf.put( (byte) pduType );

        // Protocol: recipTpid...
        buf.putInt( recipTpid );

        // Protocol: localTpid...
        buf.putInt( localTpid );

        // Protocol: RecoverType...
        buf.put( (byte) recoverType );

        // Protocol: AaidLen... 
        buf.put( (byte) aaidLen );

        // Protocol: Aaid... 
        ByteBuffer dupAaid = aaid.duplicate();
        // Copying from a duplicate leaves the caller's aaid position unchanged.
        buf.put( dupAaid );
 
        // Protocol: BridLen... 
        buf.put( (byte) bridLen );

       // Protocol: Brid... 
        ByteBuffer dupBrid = brid.duplicate();
        buf.put( dupBrid );

        // Prepare the buffer for use by a receiver...
        buf.flip();

        // Return the buffer to the caller...
        return buf;
    }

    //
    // RecoverRsp...
    //

    // 15 bytes

    public static ByteBuffer recoverRsp(
            final int pduType,
            final int recipTpid,
            final int localTpid,
            final int recoverType
          ) {
        assert PduType.isValid              ( pduType     ) : "invalid pduType: "         + pduType;
        assert ReusableTableEntry.isValidRefId( localTpid   ) : "invalid localTpid: 0x"         + StringUtil.hexString( localTpid, 8 );
        assert RecoverType.isValid          ( recoverType ) : "invalid recoverType: " + recoverType;
        ByteBuffer buf = ByteBuffer.allocate( RECOVER_RSP_TOT_LEN );

        // Message: PduId...
        buf.put( (byte) MessageType.DATA_REQ );

        // Message: PduLen...
        buf.putInt( RECOVER_RSP_REM_LEN );

        // Protocol: PduType...
        buf.put( (byte) pduType );

        // Protocol: recipTpid...
        buf.putInt( recipTpid );

        // Protocol: localTpid...
        buf.putInt( localTpid );

        // Protocol: RecoverType...
        buf.put( (byte) recoverType );

        // Prepare the buffer for use by a receiver...
        buf.flip();
        
        // Return the buffer to the caller...
        return buf;
    }

    //
    // Heur...
    //

    // 11 bytes

    public static ByteBuffer heur(
            final int pduType,
            final int recipTpid,
            final int heuristicType
          ) {
        assert PduType.isValid          ( pduType       ) : "invalid pduType: "          + pduType;
        assert HeuristicType.isValid    ( heuristicType ) : "invalid heuristicType: "    + heuristicType;
        ByteBuffer buf = ByteBuffer.allocate( HEUR_TOT_LEN );

        // Message: PduId...
        buf.put( (byte) MessageType.DATA_REQ );

        // Message: PduLen...
        buf.putInt( HEUR_REM_LEN );

        // Protocol: PduType...
        buf.put( (byte) pduType );

        // Protocol: recipTpid...
        buf.putInt( recipTpid );

        // Protocol: HeuristicType...
        buf.put( (byte) heuristicType );

        // Prepare the buffer for use by a receiver...
        buf.flip();
        
        // Return the buffer to the caller...
        return buf;
    }

    //
    // HeurRecover...
    //

    // 16 bytes

    public static ByteBuffer heurRecover( 
            final int pduType,
            final int recipTpid,
            final int localTpid,
            final int heuristicType,
            final int recoverType
          ) {
        assert PduType.isValid              ( pduType       ) : "invalid pduType: "          + pduType;
        assert ReusableTableEntry.isValidRefId( localTpid     ) : "invalid localTpid: 0x"          + StringUtil.hexString( localTpid, 8 );
        assert HeuristicType.isValid        ( heuristicType ) : "invalid heuristicType: "    + heuristicType;
        assert RecoverType.isValid          ( recoverType   ) : "invalid recoverType: "      + recoverType;
        ByteBuffer buf = ByteBuffer.allocate( HEUR_RECOVER_TOT_LEN );

        // Message: PduId...
        buf.put( (byte) MessageType.DATA_REQ );

        // Message: PduLen...
        buf.putInt( HEUR_RECOVER_REM_LEN );

        // Protocol: PduType...
        buf.put( (byte) pduType );

        // Protocol: recipTpid...
        buf.putInt( recipTpid );

        // Protocol: localTpid...
        buf.putInt( localTpid );

        // Protocol: HeuristicType...
        buf.put( (byte) heuristicType );

        // Protocol: RecoverType...
        buf.put( (byte) recoverType );

        // Prepare the buffer for use by a receiver...
        buf.flip();
        
        // Return the buffer to the caller...
        return buf;
    }

    //
    // HeurAbort... 
    //
    // Like CALLCON, the headers (15 bytes in total) are written into the
    // buffer's headroom, just before the XATMI data.
    //

    // Expects 333 bytes of headroom...

    public static ByteBuffer heurAbort(
            ByteBuffer       buf,
            final int        pduType,
            final int        recipTpid,
            final int        heuristicType
          ) {

        // Same null handling as callconRspOrAbort.
        if (buf == null) buf = XatmiByteBuffer.allocBufferWithSlop( 0 );
        assert buf.position() == MAX_CALLCON_TRAN_PROTOCOL_TOT_LEN               : "buf.position() is invalid: " + buf;
        assert PduType.isValid       ( pduType       )  : "invalid pduType: "       + pduType;
        assert HeuristicType.isValid ( heuristicType )  : "invalid heuristicType: " + heuristicType;

        int xatmiLen = buf.remaining();
        // 333 - 15 = 318, so the 15-byte header ends where the XATMI data begins.
        buf.position( buf.position() - HEUR_ABORT_PROTOCOL_TOT_LEN );
        buf.mark();

        // Message: PduId...
        buf.put( (byte) MessageType.DATA_REQ );

        // Message: PduLen...
        buf.putInt( xatmiLen + HEUR_ABORT_PROTOCOL_REM_LEN );

        // Protocol: PduType...
        buf.put( (byte) pduType );

        // Protocol: recipTpid...
        buf.putInt( recipTpid );

        // Protocol: HeuristicType...
        buf.put( (byte) heuristicType );

        // Protocol: xatmiLen...
        buf.putInt( xatmiLen );

        // Position back at the start of the PDU header...
        buf.reset();

        // Return the buffer to the caller...
        return buf;
    }
}
