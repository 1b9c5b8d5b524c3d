package com.fenrenix.dtp.connector;

import java.nio.ByteBuffer;

import javax.resource.spi.ResourceAdapterInternalException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 *  A DTP transaction to be logged. This class maintains knowledge of
    the log information for a single transaction and knows
    about the encoding of the persistent log record. It also
    knows how to recover branches if the instance is restarted.
 */
public class DtpTransactionLoggable {

	private static final String className = "DtpTransactionLoggable";

	// if tct is null, we are restarting and are recovering
	//   branches, so we did not have a TCT
	// if tct is not null, we are in normal operation writing
	//   the prepare record
	private DtpTct tct;

	// contains the log blob
	private ByteBuffer outBuf;

	// "wraps" the log blob, allowing us to step through it during recovery
	private ByteBuffer inBuf;

	// how many bytes the encoded XID takes within the blob
	int encodedXidSize;

	// the owning resource adapter
	private DtpResourceAdapter ra;

	// the AAID-BRID
	private ByteBuffer aaid;

	// The XID for this log record.
	private Xid xid;

	/**
	 * Public constructor called during normal execution to log a
	 * prepare record for a transaction.
	 */
	public DtpTransactionLoggable(DtpTct tct,
	                              ByteBuffer outBuf,
	                              int encodedXidSize) {

		// Save TCT and RA in class variables.
		this.tct = tct;
		this.ra = tct.getRa();
		this.xid = tct.getXid();

		// Set AAID to null. It is only set when recovering
		//  from the log, and we do not need it here.
		aaid = null;

		// Set outBuf.
		this.outBuf = outBuf;

		// Set inBuf to null. It is used only by the
		//  restart constructor and we do not need it here.
		inBuf = null;

		// Set encodedXidSize.
		this.encodedXidSize = encodedXidSize;
	}

	/**
	 * Constructor called during restart to recover a
	 * prepared transaction.
	 */
	public DtpTransactionLoggable(ByteBuffer inBuf,
	                              DtpResourceAdapter ra) {

		this.ra = ra;

		// Save this ByteBuffer prior to calling the "decode"
		//  methods that follow next, because they use up
		//  position() as they decode. But on output, we want
		//  to pass the recovered inBuf to something expecting
		//  to consume the entire contents of the ByteBuffer,
		//  starting at position()=0, as it would
		//  in the normal prepare or forget cases.
		this.inBuf = AaidBrid.clone(inBuf);
		// The caller's buffer is nulled so the rest of this constructor can only read the clone,
		// leaving the caller's position untouched.
		inBuf = null;

		// Duplicated before any decoding, so outBuf keeps position 0 (as getPrepareBlob and
		// getForgetBlob assert) while inBuf advances. Both share the same bytes.
		outBuf = this.inBuf.duplicate();

		// Extract the XID, decoding the fields in inBuf as we
		//  advance forward within inBuf.
		xid = decodeXid(this.inBuf, ra);
		// Bytes consumed so far by the XID, the same count encodeXid returns. For example, gtrid
		// 10 and bqual 4 give 4 + 1 + 10 + 1 + 4 = 20. getForgetBlob relies on this value.
		encodedXidSize = this.inBuf.position();

		// Hang onto the AAID-BRID until the TCT is recovered.
		aaid = decodeAaidBrid(this.inBuf);

		// There is no TCT yet; createTct() allocates it.
		this.tct = null;

		return;
	}

	/**
	 * Called during restart to allocate the TCT for this
	 * recovered log record.
	 */
	public void createTct() throws ResourceAdapterInternalException {

		// Get and "lock" a TCT from the master TCT table.
		tct = ra.tctTable.allocate(xid, aaid);

		// Extract superior/subordinate flag and xaRdOnly flag.
		if ((inBuf.get() & 0xff) == 0) {
			tct.setSuperior(false);
		} else {
			tct.setSuperior(true);
		}
		if ((inBuf.get() & 0xff) == 0) {
			tct.setXaRdOnly(false);
		} else {
			tct.setXaRdOnly(true);
		}

		// Give the TCT a hook back to us.
		tct.setDtpTlog(this);

		// Set the TCT's state.
		tct.setTxState(TxState.TX_RECOVERING);

		// If this is a prepared subordinate, recover
		//  the branches.
		if (! tct.isSuperior()) {
			// Only subordinates carry a branch list; for a superior nothing after the two flags is
			// read.
			recoverBranch();
		}

		return;
	}

	/**
	 * Called during restart to recover all branches if this
	 * instance represents a subordinate TCT.
	 */
	public void recoverBranch() throws ResourceAdapterInternalException {

		// "tct" is assigned by createTct().

		short numBranches = inBuf.getShort();

		ra.traceFiner(className, "recoverBranch", "numBranches is " + numBranches);

		// The count is a signed short, so zero or a negative value recovers no branches.
		for (int i = 0; i < numBranches; i++) {

			ByteBuffer aeTitle = decodeAet(inBuf);

			ra.traceFiner(className, "recoverBranch", "aet is " + StringUtil.dumpBytesToString(aeTitle, false));

			// Find the corresponding mci for the encoded AE title.
			DtpMci dtpMci = ra.findMciByEncodedAeTitle(aeTitle);
			// An AE title with no matching MCI stops recovery of this record. Building AeTitle can
			// itself throw, so the message falls back to a placeholder.
			if (dtpMci == null) {
				String msg;
				try {
					msg = StringUtil.getMessage("BAD_LOG_AET", new AeTitle(ra, aeTitle));
				}
				catch (Exception e) {
					// an error in decoding the AE title
					msg = StringUtil.getMessage("BAD_LOG_AET", "<UNKNOWN>");
				}
				ra.logSevere(className, "recoverBranch", msg);
				ResourceAdapterInternalException raie =
					new ResourceAdapterInternalException(msg, "BAD_LOG_AET");
				throw raie;
			}

			DtpXbranch dtpXbranch = (DtpXbranch) ra.xbranchTable.allocate();
			if (dtpXbranch == null) {
				String msg = StringUtil.getMessage("GEN_TABLE_CONFIG_EXCEEDED", "DtpXbranch");
				ResourceAdapterInternalException raie =
					new ResourceAdapterInternalException(msg, "GEN_TABLE_CONFIG_EXCEEDED");
				throw raie;
			}
			// The next iteration decodes its AE title from wherever this call leaves inBuf's
			// position.
			dtpXbranch.setRecoverInfo(inBuf, dtpMci, tct);

		} // for : recover mci's branch

		return;
	}

	public Xid getXid() {
		return xid;
	}

	public ByteBuffer getAaid() {
		return aaid;
	}

	public DtpTct getTct() {
		return tct;
	}

	/**
	 * Runs once the prepare record is on disk; 0 is the positive reply to XA. Test REC-002 pauses
	 * 20 s here so the process can be killed after the write.
	 */
	public void secured() {

		ra.traceFiner(className, "secured", "Log record for TCT " + tct + " is secured.");

		if (DtpResourceAdapter.DTPRA_TESTCASE != null &&
		        DtpResourceAdapter.DTPRA_TESTCASE.equalsIgnoreCase("REC-002")) {

			System.out.println(
			    ra.getQualifiedLocalAdminName() + ": ** TEST " + "REC-002" + " **");
			System.out.println(
			    ra.getQualifiedLocalAdminName() + ": ** IN METHOD SECURED **");
			System.out.println(
			    ra.getQualifiedLocalAdminName() + ": ** TERMINATE NOW TO TEST RECOVERY **");
			System.out.println(
			    ra.getQualifiedLocalAdminName() + ": ** SLEEPING FOR 20 SECONDS **");
			try {
				Thread.sleep(20000);
			} catch (Exception ignore) {}
			System.out.println(
			    ra.getQualifiedLocalAdminName() + ": ** TEST CONTINUING **");
		}

		tct.passMsgToXA(XAResource.XA_OK);
		return;
	}

	/**
	 * Tolerates a null tct, as on a second call or a record whose TCT was never created.
	 */
	public void forgotten() {
		if (tct != null) {
			ra.traceFiner(className, "forgotten", "Log record for TCT " + tct + " is forgotten.");

			ra.tctTable.release(tct);
		}
		tct = null;
		aaid = null;
		return;
	}

	/**
	 * Needs a non-null tct, so it applies only to records logged in normal operation.
	 */
	public void error() {
		ra.traceFiner(className, "error", "Error on write of log record for TCT " + tct + "; record is NOT secured.");

		// pass a negative message to XA
		tct.passMsgToXA(XAException.XAER_RMFAIL);
	}

	public ByteBuffer getPrepareBlob() {
		assert (outBuf != null) : "outBuf is null";
		// The blob is read from position 0; a duplicate is returned so the caller's reads never
		// move outBuf.
		assert (outBuf.position() == 0) : "outBuf.position() is incorrect: " + outBuf;
		return outBuf.duplicate();
	}

	public ByteBuffer getForgetBlob() {
		assert (outBuf != null) : "outBuf is null";
		assert (outBuf.position() == 0) : "outBuf.position() is incorrect: " + outBuf;
		ByteBuffer forgetBuf = outBuf.duplicate();
		// A forget record is just the XID prefix of the prepare blob.
		forgetBuf.limit(encodedXidSize);
		return forgetBuf;
	}

	// Intentionally does nothing.
	public void recoverSubordinate(XAResource strategy) {

	}

	public String toString() {
		return "DtpTransactionLoggable[xid=" +
		       DtpXid.xidToCompactString(this.xid) + "]";
	}

	public static void encodeAaidBrid(ByteBuffer buf, ByteBuffer aaidBrid) {

		// duplicate so we don't affect position
		aaidBrid = aaidBrid.duplicate();

		// The length takes one byte, so an AAID-BRID must be at most 255 bytes to decode
		// correctly.
		buf.put((byte) aaidBrid.remaining());
		buf.put(aaidBrid);
		return;
	}

	public static void encodeAet(ByteBuffer buf, byte aet[]) {

		buf.put((byte) aet.length);
		buf.put(aet);
		return;
	}

	public static int encodeXid(ByteBuffer buf, Xid xid) {

		buf.putInt(xid.getFormatId());
		byte gtrid[] = xid.getGlobalTransactionId();
		byte bqual[] = xid.getBranchQualifier();

		buf.put((byte) gtrid.length);
		buf.put(gtrid);
		buf.put((byte) bqual.length);
		buf.put(bqual);

		// For example, gtrid 8 and bqual 2 give 8 + 2 + 6 = 16.
		return gtrid.length + bqual.length + 6; //  6 is for 2 lengths and 4 bytes
	}

	public static ByteBuffer decodeAaidBrid(ByteBuffer buf) {

		// & 0xff reads the length byte as 0 to 255, not as a negative value.
		int aaidBridLen = buf.get() & 0xff;
		return MultiDecode.sliceGivenLen(buf, aaidBridLen);
	}

	public static ByteBuffer decodeAet(ByteBuffer buf) {

		int aetLen = buf.get() & 0xff;
		return MultiDecode.sliceGivenLen(buf, aetLen);
	}

	public static Xid decodeXid(ByteBuffer buf, DtpResourceAdapter ra) {
		int formatId = buf.getInt();

		// read gtrid
		int gtridLen = buf.get() & 0xff;
		byte gtrid[] = new byte[gtridLen];
		buf.get(gtrid);

		// read bqual
		int bqualLen = buf.get() & 0xff;
		byte bqual[] = new byte[bqualLen];
		buf.get(bqual);

		// With no adapter, the XID is built by DtpXid directly.
		if (ra == null) {
			return DtpXid.createXid(formatId, gtrid, bqual);
		}

		return ra.createXid(formatId, gtrid, bqual);
	}

	// Allocates a buffer large enough for a log record with the
	//  given number of branches.
	static public ByteBuffer allocateLogBlobBuffer(int numBranches) {
		// The size grows per branch; for example, 3 branches give 277 + 600 = 877 bytes.
		int maxBlobSize = 277 + (numBranches * 200);

		return ByteBuffer.allocate(maxBlobSize);
	}
}
