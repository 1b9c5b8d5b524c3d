package com.fenrenix.dtp.connector;

import com.fenrenix.dtp.xatmi.DtpXatmi;

import java.nio.ByteBuffer;
import java.nio.InvalidMarkException;

import javax.resource.spi.ResourceAdapterInternalException;

// The MultiDecode class implements all the decoding for the receiver side for MultiREX protocol messages.
// All int fields are received in network byte order.
// All decoder methods leave the ByteBuffer read/write pointer set to just after the last byte decoded.
// Unless specifically documented otherwise, the decoder methods assume that the read/write pointer is
// initially set to the first byte to decode.  The pointer of the returned buffer slices is automatically
// set to 0, for the convenience of the caller; this requires that the returned slice not be used for later
// decoding input from the original buf.
public class MultiDecode {
	// --------------------------------- CONSTANTS & VARIABLES -------------------------

	private static final String className = "MultiDecode";

    public static final int MAX_SERVICE_NAME_LENGTH = 32;

    // --------------------------------- METHODS ---------------------------------------

    private MultiDecode() {
    	// don't allow an object to be instantiated
    }

	// ----------------------------- MISCELLANEOUS & GENERAL METHODS -------------------

	// This method slices a part of a ByteBuffer with the added convenience of automatically advancing
    // the read/write pointer over the sliced part. If len is <= 0, null is returned, and the read/write
    // pointer is not advanced.
	public static ByteBuffer sliceGivenLen(ByteBuffer buf, int len) {
		// Len == 0 is valid, but there is no point in slicing with 0 bytes; treat as error
		// and return a null slice
		if (len <= 0) {
			// return a slice that is explicitly null so the caller knows that no slicing occurred.
			return null;
		}

		assert buf.remaining() >= len : "attempt to slice too much from buf: buf = " + buf + "; len = " + len;

        // save current limit
        int saveLimit = buf.limit();

        // set limit to position+len
        buf.limit(buf.position() + len);

        // slice using new limit
        ByteBuffer bufSlice = buf.slice();

        // set limit back to original value
        buf.limit(saveLimit);

        // adjust position by len
        buf.position(buf.position() + len);

        return bufSlice;
	}

    /**
     * Makes a buffer readable by setting its limit to the current position and moving its
     * position back to the mark. If no mark is set, InvalidMarkException is thrown.
     *
     * @param buf Buffer from which to get mark for conversion.
     */
    public static void flipToMark(ByteBuffer buf) {
        buf.limit(buf.position());
        buf.reset();
    }

	public static MsgHeaderParams msgHeader(ByteBuffer buf) {
		assert buf != null: "buf is null";

		MsgHeaderParams msgHeaderParams = new MsgHeaderParams();
		msgHeaderParams.msgType = buf.get() & 0xFF; // convert to unsigned
		msgHeaderParams.remMsgLen = buf.getInt();

		return msgHeaderParams;
	}

	public static AssocReqParams assocReq(ByteBuffer buf) {
		assert buf != null: "buf is null";

		AssocReqParams assocReqParams = new AssocReqParams();
		assocReqParams.platformType = buf.get() & 0xFF; // convert to unsigned
		assert PlatformType.isValid(assocReqParams.platformType) : "assocReqParams.platformType is invalid: " + assocReqParams.platformType;
		assocReqParams.protocolVer = buf.get() & 0xFF; // convert to unsigned
		assocReqParams.multiplexCount = buf.get() & 0xFF; // convert to unsigned
		assocReqParams.minEncryptBits = buf.get() & 0xFF; // convert to unsigned
		assert MultiEncode.isValidEncryptSize(assocReqParams.minEncryptBits) : "assocReqParams.minEncryptBits is invalid: " + assocReqParams.minEncryptBits;
		assocReqParams.maxEncryptBits = buf.get() & 0xFF; // convert to unsigned
		assert MultiEncode.isValidEncryptSize(assocReqParams.maxEncryptBits) : "assocReqParams.maxEncryptBits is invalid: " + assocReqParams.maxEncryptBits;
		assocReqParams.mciSerialNumber = buf.getInt();
		assocReqParams.recipRn = buf.getInt();

		// get value of recipAetLen and then get that many bytes
		int recipAetLen = buf.get() & 0xFF;
		assert MultiEncode.isValidAetLen(recipAetLen) : "recipAetLen is invalid: " + recipAetLen;
		assocReqParams.recipAet = sliceGivenLen(buf, recipAetLen);

		// get value of localAetLen and then get that many bytes
		int localAetLen = buf.get() & 0xFF;
		assert MultiEncode.isValidAetLen(localAetLen) : "localAetLen is invalid: " + localAetLen;
		assocReqParams.localAet = sliceGivenLen(buf, localAetLen);

		return assocReqParams;
	}

	public static AssocRspParams assocRsp(ByteBuffer buf) {
		assert buf != null: "buf is null";

		AssocRspParams assocRspParams = new AssocRspParams();
		assocRspParams.retProtocolVer = buf.get() & 0xFF; // convert to unsigned
		assert MultiEncode.isValidLocalProtocolVer(assocRspParams.retProtocolVer) : "assocRspParams.retProtocolVer is invalid: " + assocRspParams.retProtocolVer;
		assocRspParams.retMultiplexCount = buf.get() & 0xFF; // convert to unsigned
		assocRspParams.retEncryptBits = buf.get() & 0xFF; // convert to unsigned
		assert MultiEncode.isValidEncryptSize(assocRspParams.retEncryptBits) : "assocRspParams.retEncryptBits is invalid: " + assocRspParams.retEncryptBits;
		assocRspParams.recipRn = buf.getInt();

		// get the 20-byte localHash
		assocRspParams.localHash = sliceGivenLen(buf, MultiEncode.MAX_HASH_SIZE);

		return assocRspParams;
	}

	public static ByteBuffer securityRsp(ByteBuffer buf) {
		assert buf != null: "buf is null";

		// get the 20-byte security response
		return sliceGivenLen(buf, MultiEncode.MAX_HASH_SIZE);
	}

	public static int abortReq(ByteBuffer buf) {
		assert buf != null: "buf is null";

		int abortReason = buf.get() & 0xFF; // convert to unsigned
		assert AbortReason.isValid(abortReason) : "abortReason is invalid: " + abortReason;
		return abortReason;
	}

	public static int pduType(ByteBuffer buf) {
		assert buf != null: "buf is null";

		int pdu = buf.get() & 0xFF; // convert to unsigned
		assert PduType.isValid(pdu) : "pdu type is invalid: " + pdu;
		return pdu;
	}

	// --------------------------------------------- PDU methods -----------------------------------------------------

	private static void getUserId(ByteBuffer buf, DtpXbranch xbranch) {
		byte[] asciiXuserid = xbranch.asciiXuserid;
		buf.get(asciiXuserid);
		int asciiXuseridArrayLength = asciiXuserid.length;
		assert asciiXuseridArrayLength == 33 : "asciiXuserid length is wrong: " + asciiXuseridArrayLength;

		int userIdLen = 0;
		while (userIdLen < asciiXuseridArrayLength) {
			if (asciiXuserid[userIdLen] == 0) {
				break;
			}
			++userIdLen;
		}

		try {
			xbranch.xuserid = new String(asciiXuserid, 0, userIdLen, "US-ASCII");
		}
		catch (Exception ex) {
			xbranch.xuserid = null;
		}
	}

	// marker meaning "no buffer"
	private static final byte NOBUF_N_ARRAY[] = {(byte)0x80, (byte)0x81, (byte)0x07, (byte)0x4E, (byte)0x4F, (byte)0x42, (byte)0x55, (byte)0x46, (byte)0x5F, (byte)0x4E};
	private static final int NOBUF_N_COMPARE_LEN = NOBUF_N_ARRAY.length;
	private static final ByteBuffer NOBUF_N_BUF = ByteBuffer.wrap(NOBUF_N_ARRAY);

	private static ByteBuffer getUserData(ByteBuffer buf, int xatmiLimit) {
		// get all bytes after the current position up to limit
		ByteBuffer userData = sliceGivenLen(buf, xatmiLimit - buf.position());
		if (userData == null) {
			return null;
		}

		if ((userData.get() & 0xA0) != 0xA0) {
			// another possibility is userData contains '80 81 07 4E 4F 42 55 46 5F 4E' which means no buffer, with NO_OP
			return null;
		}

		if (userData.remaining() >= NOBUF_N_COMPARE_LEN) {
			// compare the NOBUF_N_COMPARE_LEN bytes following the first byte with our defined NOBUF marker.
			userData.limit(NOBUF_N_COMPARE_LEN + 1);
			if (userData.equals(NOBUF_N_BUF)) {
                return null; // the no-buffer marker was found
			}
			userData.limit(userData.capacity());
		}

		// rewind so the first byte is included again
		userData.position(0);

		return userData;
	}

	// Get a complete BER-encoded XATMI on a new (beginning) dialog.
	// On entry, buf is positioned at the 4-byte length of the XATMI.
	private static void getXatmiNewDial(ByteBuffer buf, DtpXbranch xbranch) throws ResourceAdapterInternalException {
		int xatmiLen = buf.getInt();
		if (xatmiLen < 4 || xatmiLen > buf.remaining()) { // minimum of 2-byte dtp_xtype and 2-byte tag and length
			String message = StringUtil.getMessage("CON_DECODE_BAD_XATMI_LEN", StringUtil.dumpValue(xatmiLen));
			throw new ResourceAdapterInternalException(message);
		}

		// compute the ending point of the BER-encoded XATMI; the message contains more bytes
		int xatmiLimit = buf.position() + xatmiLen;

		int xatmiTypePlusIndefinite = buf.getShort() & 0xFFFF; // convert to unsigned
		switch (xatmiTypePlusIndefinite) {
		case 0xA180:
			xbranch.xtype = Xtype.XATMI_CALL;

			// next tag in buffer is the service name

			// 1) service tag should be 129.
			int serviceTag = buf.get() & 0xFF;
			if (serviceTag != 0x81) {
				String message = StringUtil.getMessage("CON_DECODE_BAD_SERVICE_TAG", StringUtil.dumpValue(serviceTag));
				throw new ResourceAdapterInternalException(message);
			}

			// the service tag requires a BER-length; get it here
			int serviceLen = DtpXatmi.getLength(buf);
			if (!(serviceLen >= 0 && serviceLen <= MAX_SERVICE_NAME_LENGTH)) {
				String message = StringUtil.getMessage("CON_DECODE_BAD_SERVICE_LEN", StringUtil.dumpValue(serviceLen));
				throw new ResourceAdapterInternalException(message);
			}

			buf.get(xbranch.asciiXservice, 0, serviceLen);

			try {
				xbranch.xservice = new String(xbranch.asciiXservice, 0, serviceLen, "US-ASCII");
			}
			catch (Exception ex) {
				xbranch.xservice = null;
			}

			xbranch.ubuf = getUserData(buf, xatmiLimit);
			break;

		case 0xA480:
			xbranch.xtype = Xtype.XATMI_CONNECT;

			// next tag in buffer is the service name

			// 1) service tag should be 129.
			serviceTag = buf.get() & 0xFF;
			if (serviceTag != 0x81) {
				String message = StringUtil.getMessage("CON_DECODE_BAD_SERVICE_TAG", StringUtil.dumpValue(serviceTag));
				throw new ResourceAdapterInternalException(message);
			}

			// the service tag requires a BER-length; get it here
			serviceLen = DtpXatmi.getLength(buf);
			if (!(serviceLen >= 0 && serviceLen <= MAX_SERVICE_NAME_LENGTH)) {
				String message = StringUtil.getMessage("CON_DECODE_BAD_SERVICE_LEN", StringUtil.dumpValue(serviceLen));
				throw new ResourceAdapterInternalException(message);
			}

			buf.get(xbranch.asciiXservice, 0, serviceLen);

			try {
				xbranch.xservice = new String(xbranch.asciiXservice, 0, serviceLen, "US-ASCII");
			}
			catch (Exception ex) {
				xbranch.xservice = null;
			}

			xbranch.ubuf = getUserData(buf, xatmiLimit);
			break;

		default:  // other constructed types are not supported
			String message = StringUtil.getMessage("CON_DECODE_BAD_XTYPE", StringUtil.dumpValue(xatmiTypePlusIndefinite));
			throw new ResourceAdapterInternalException(message);
		}
	}

	// Get a complete BER-encoded XATMI.
	// On entry, buf is positioned at the 4-byte length of the XATMI.
	private static void getXatmiData(ByteBuffer buf, DtpXbranch xbranch) throws ResourceAdapterInternalException {
		int xatmiLen = buf.getInt();
		if (xatmiLen < 0 || xatmiLen > buf.remaining()) {
			String message = StringUtil.getMessage("CON_DECODE_BAD_XATMI_LEN", StringUtil.dumpValue(xatmiLen));
			throw new ResourceAdapterInternalException(message);
		}

		if (xatmiLen == 0) {
			xbranch.ubuf = null;
			return;
		}

		// compute the ending point of the BER-encoded XATMI; the message contains more bytes
		int xatmiLimit = buf.position() + xatmiLen;

		int xatmiTypePlusIndefinite = buf.getShort() & 0xFFFF; // convert to unsigned
		switch (xatmiTypePlusIndefinite) {
		case 0xA280:
			xbranch.xtype = Xtype.XATMI_REPLY;

			// next tag in buffer is the user return code (status of service).

			// 1) get the 1-byte tag; it must be tp_urcode tag = 129.
			int rspTag = buf.get() & 0xFF;
			if (rspTag != 0x81) {
                String message = StringUtil.getMessage("CON_DECODE_BAD_USERCODE_TAG", StringUtil.dumpValue(rspTag));
                throw new ResourceAdapterInternalException(message);
			}

			xbranch.tpurcode = (int)DtpXatmi.getInteger(buf);
			break;

		case 0xA380:
			xbranch.xtype = Xtype.XATMI_FAILURE;

			// next tag is the reason for failure

			// 1) get the 1-byte XDIAGNOSTIC tag; it must have a value = 129.
			int failTag = buf.get() & 0xFF;
			if (failTag != 0x81) {
				String message = StringUtil.getMessage("CON_DECODE_BAD_DIAGNOSTIC_TAG", StringUtil.dumpValue(failTag));
				throw new ResourceAdapterInternalException(message);
			}

			xbranch.xdiagnostic = (int)DtpXatmi.getInteger(buf);

			xbranch.ra.traceFine(className,"getXatmiData","XDIAGNOSTIC received on XATMI_FAILURE is " + xbranch.xdiagnostic);

			// 2) get the 1-byte TPURCODE tag; optional in xatmi_failure.
			failTag = buf.get() & 0xFF;
			if (failTag == 0xA2) { // this value is 162; it says there's a BER-length
				// remove BER-length
				xbranch.xtype = Xtype.XATMI_FAILURE_REPLY;
				DtpXatmi.getLength(buf);

				// get the user return code (status of service).

                // 1) get the 1-byte tag; it must have a value = 129.
				failTag = buf.get() & 0xFF;
                if (failTag != 0x81) {
                    String message = StringUtil.getMessage("CON_DECODE_BAD_USERCODE_TAG", StringUtil.dumpValue(failTag));
                    throw new ResourceAdapterInternalException(message);
                }
                xbranch.tpurcode = (int)DtpXatmi.getInteger(buf);
			}
			else { // didn't find the tag that was expected
				xbranch.ra.traceFine(className,"getXatmiData","No usercode received on XATMI_FAILURE");
				xbranch.tpurcode = 0;
				// the byte read belongs to the user data; step back over it
				buf.position(buf.position() - 1);
			}
			break;

		case 0xA580:
			xbranch.xtype = Xtype.XATMI_DATA;
			break;

		case 0xA680:
			xbranch.xtype = Xtype.XATMI_DATA_GC;
			break;

		default: // other constructed types
			String message = StringUtil.getMessage("CON_DECODE_BAD_XTYPE", StringUtil.dumpValue(xatmiTypePlusIndefinite));
			throw new ResourceAdapterInternalException(message);
		}

		xbranch.ubuf = getUserData(buf, xatmiLimit);

		// for XATMI_DATA and XATMI_DATA_GC the leading type tag of the user data is replaced with 0xA2
		if (xbranch.ubuf != null &&
		   (xbranch.xtype == Xtype.XATMI_DATA ||
			xbranch.xtype == Xtype.XATMI_DATA_GC)) {
			xbranch.ubuf = xbranch.ubuf.put(0, (byte)0xA2);
		}
	}

	public static void callconNotran(ByteBuffer buf, DtpXbranch xbranch) throws ResourceAdapterInternalException {
		assert buf != null: "buf is null";

		xbranch.remote_tp_id = buf.getInt();
		xbranch.timeout = buf.getInt();
		getUserId(buf, xbranch);
		xbranch.inputAaid = null;
		xbranch.inputBrid = null;
		getXatmiNewDial(buf, xbranch);
	}

	public static void callconTran(ByteBuffer buf, DtpXbranch xbranch) throws ResourceAdapterInternalException {
		assert buf != null: "buf is null";

		xbranch.remote_tp_id = buf.getInt();
		xbranch.timeout = buf.getInt();
		getUserId(buf, xbranch);

		int aaidLen = buf.get() & 0xFF; // convert to unsigned
		assert MultiEncode.isValidAaidBridLen(aaidLen) : "invalid aaidLen: " + aaidLen;
		xbranch.inputAaid = sliceGivenLen(buf, aaidLen);

		int bridLen = buf.get() & 0xFF; // convert to unsigned
		assert MultiEncode.isValidAaidBridLen(bridLen) : "invalid bridLen: " + bridLen;
		xbranch.inputBrid = sliceGivenLen(buf, bridLen);

		getXatmiNewDial(buf, xbranch);
	}

    public static void callconRspOrAbort(ByteBuffer buf, DtpXbranch xbranch) throws ResourceAdapterInternalException {
    	assert buf != null: "buf is null";

		xbranch.remote_tp_id = buf.getInt();
		getXatmiData(buf, xbranch);
    }

    public static void bdRsp(ByteBuffer buf, DtpXbranch xbranch) {
    	assert buf != null: "buf is null";

		xbranch.remote_tp_id = buf.getInt();
		xbranch.dialogueResult = buf.get() & 0xFF; // convert to unsigned
		assert DialogueResult.isValid(xbranch.dialogueResult) : "invalid xbranch.dialogueResult: " + xbranch.dialogueResult;
    }

    public static void data(ByteBuffer buf, DtpXbranch xbranch) throws ResourceAdapterInternalException {
    	assert buf != null: "buf is null";

    	getXatmiData(buf, xbranch);
    }

	public static RecoverParams recover(ByteBuffer buf) {
		assert buf != null: "buf is null";

		RecoverParams recoverParams = new RecoverParams();
		recoverParams.recipTpid = buf.getInt();
		recoverParams.recoverType = buf.get() & 0xFF; // convert to unsigned
		assert RecoverType.isValid(recoverParams.recoverType) : "invalid recoverParams.recoverType: " + recoverParams.recoverType;

		int aaidLen = buf.get() & 0xFF; // convert to unsigned
		assert MultiEncode.isValidAaidBridLen(aaidLen) : "invalid aaidLen: " + aaidLen;
		recoverParams.aaid = sliceGivenLen(buf, aaidLen);

		int bridLen = buf.get() & 0xFF; // convert to unsigned
		assert MultiEncode.isValidAaidBridLen(bridLen) : "invalid bridLen: " + bridLen;
		recoverParams.brid = sliceGivenLen(buf, bridLen);

		return recoverParams;
	}

	public static void recoverRsp(ByteBuffer buf, DtpXbranch xbranch) {
		assert buf != null: "buf is null";

		xbranch.remote_tp_id = buf.getInt();
		xbranch.recoverType = buf.get() & 0xFF; // convert to unsigned
		assert RecoverType.isValid(xbranch.recoverType) : "invalid xbranch.recoverType: " + xbranch.recoverType;
	}

	// Return only a tpid as a result of certain pdu types.
	public static int tpidOnly(ByteBuffer buf) {
		assert buf != null: "buf is null";

		return buf.getInt();
	}

	public static void heur(ByteBuffer buf, DtpXbranch xbranch) {
		assert buf != null: "buf is null";

		xbranch.heuristic = buf.get() & 0xFF; // convert to unsigned
		assert HeuristicType.isValid(xbranch.heuristic) : "invalid xbranch.heuristic: " + xbranch.heuristic;
	}

	public static void heurRecover(ByteBuffer buf, DtpXbranch xbranch) {
		assert buf != null: "buf is null";

		xbranch.remote_tp_id = buf.getInt();
		xbranch.heuristic = buf.get() & 0xFF; // convert to unsigned
		assert HeuristicType.isValid(xbranch.heuristic) : "invalid xbranch.heuristic: " + xbranch.heuristic;
		xbranch.recoverType = buf.get() & 0xFF; // convert to unsigned
		assert RecoverType.isValid(xbranch.recoverType) : "invalid xbranch.recoverType: " + xbranch.recoverType;
	}

	public static void heurAbort(ByteBuffer buf, DtpXbranch xbranch) throws ResourceAdapterInternalException {
		assert buf != null: "buf is null";

		xbranch.heuristic = buf.get() & 0xFF; // convert to unsigned
		assert HeuristicType.isValid(xbranch.heuristic) : "invalid xbranch.heuristic: " + xbranch.heuristic;
		getXatmiData(buf, xbranch);
	}

    /**
     * Extracts some portions of a byte buffer and returns the information
     * in an object.  No part of the input buffer is modified.
     *
     * @return        The object which contains the data from byte
     *                buffer.
     */
	public static MsgSummaryParams bufSummary(ByteBuffer buf) {
		MsgSummaryParams msgSummaryParams = new MsgSummaryParams();

		if (buf == null) {
			return msgSummaryParams;
		}

		// leave the original buffer unchanged
		ByteBuffer dup = buf.duplicate();

		if (dup.remaining() < 1) {
			return msgSummaryParams;
		}

		int msgType = dup.get();
		msgSummaryParams.msgType = new Integer(msgType);

		if (dup.remaining() < 4) {
			return msgSummaryParams;
		}

		msgSummaryParams.remMsgLen = new Integer(dup.getInt());

		if (dup.remaining() < 1) {
			return msgSummaryParams;
		}

		int pduType;
		switch (msgType) {
		case MessageType.NEW_DIAL:
			pduType = dup.get();
			msgSummaryParams.pduType = new Integer(pduType);

			if (dup.remaining() < 4) {
				return msgSummaryParams;
			}

			msgSummaryParams.localTpid = new Integer(dup.getInt());
			break;

		case MessageType.DATA_REQ:
			pduType = dup.get();
			msgSummaryParams.pduType = new Integer(pduType);

			if (dup.remaining() < 4) {
				return msgSummaryParams;
			}

			msgSummaryParams.recipTpid = new Integer(dup.getInt());

			if (dup.remaining() < 4) {
				return msgSummaryParams;
			}

			// these pdu types also carry the local tpid
			switch (pduType) {
			case PduType.p_bdrc_tpreturn_notran:
			case PduType.p_bdrc_tpsend_rcvonly:
			case PduType.p_bdrc_tpsend_sendonly:
			case PduType.p_bd_rc:
			case PduType.p_bdc_rc:
			case PduType.p_bdc_rc_tpsend_sendonly_ri:
			case PduType.p_bdc_rc_tpsend_rcvonly_ri:
			case PduType.p_bdc_rc_tpsend_ready_ri:
			case PduType.p_bdrc_rollback_ri:
			case PduType.p_bdrc_abort_ri:
			case PduType.p_bdri_channel:
			case PduType.p_recover_ri:
			case PduType.p_recover_rc:
			case PduType.p_bdrc_channel:
			case PduType.p_pabort_ri:
			case PduType.p_aabort_ri:
			case PduType.p_uabort_ri:
			case PduType.p_tp_abort_rollback_ri:
			case PduType.p_tp_heurpt_recover_rc:
				msgSummaryParams.localTpid = new Integer(dup.getInt());
				break;

			default:
				break;
			}

			if (dup.remaining() < 1) {
				return msgSummaryParams;
			}

			switch (pduType) {
			case PduType.p_recover_ri:
			case PduType.p_recover_rc:
				int recoverType = dup.get() & 0xFF; // convert to unsigned
				msgSummaryParams.recoverType = new Integer(recoverType);
				return msgSummaryParams;

			default:
				return msgSummaryParams;
			}

		default:
			break;
		}

		return msgSummaryParams;
	}

	public static String bufStatus(ByteBuffer buf) {
        // leave the original buffer unchanged
        ByteBuffer dup = buf.duplicate();

        int savedPosition = dup.position();
        int savedRemaining = dup.remaining();

        // read the mark through the duplicate so that the original buffer is unchanged
        String mark;
        try {
            dup.reset();
            mark = Integer.toString(dup.position());
        }
        catch (InvalidMarkException ime) {
            mark = "undefined or 0";
        }

        String type;
        if (dup.isDirect()) {
            type = "DirectByteBuffer";
        } else {
            type = "NonDirectByteBuffer";
        }
        return type + "[mark=" + mark +",pos="+ savedPosition +",limit="+dup.limit()+",capacity="+dup.capacity()+",remaining="+savedRemaining+"]";
	}
}
