package com.fenrenix.dtp.connector;

import java.io.PrintWriter;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.resource.ResourceException;

public class DtpMci implements Serializable {

    private final static String className = "DtpMci";

    private final static int INITIAL_IN_BUF_SIZE = 128 * 1024; // 128K

    // configuration information for the MCI...
    private final DtpResourceAdapter ra;
    private final String[] serverNames;
    private final int[] portNumbers;
    private int currentNsapIndex;
    private int nsapRetryCount;
    private final AeTitle aeTitle;
    private final char[] serverLinkPassword;
    private final char[] localLinkPassword;
    private DtpConnectionRequestInfo cxRequestInfo;

    // current state of the MCI...
    private ChannelIO channelIo;
    private int socketChannelType;
    private int socketChannelState;
    private ChannelIO outboundChannelIo;
    private int mciState;
    private int securityState;
    private int securityHashKey;
    private ByteBuffer securityHashBuf;
    private int keepAliveState;
    private long lastMsgTime;
    private long keepAliveSentTime;
    private int channelRetryTime; // total time, in seconds, waited so far

    private int originatorSerialNum;
    private int protocolVer;

    // message handling objects...
    private final LinkedList heldBufList;
    private ByteBuffer inBuf;

    private ByteBuffer connectSendBuf;
    private ByteBuffer sendBuf; // Used for non-data flow

    private final Selector mioMainSelector;

    public boolean multiplexCompression_outbound;

    // constructor...
    protected DtpMci(String[] serverNames, int[] portNumbers, AeTitle aeTitle, char[] serverLinkPassword,
	    char[] localLinkPassword, String compression, DtpResourceAdapter ra, Selector mioMainSelector) {

	this.ra = ra;
	ra.traceFiner(className, "DtpMci", "Constuctor Entering method for server " + serverNames[0] + ":"
		+ portNumbers[0] + " and aeTitle " + aeTitle);

	this.serverNames = serverNames;
	this.portNumbers = portNumbers;
	this.aeTitle = aeTitle;
	this.serverLinkPassword = serverLinkPassword;
	this.localLinkPassword = localLinkPassword;

	if (compression.equals("ON")) {
	    multiplexCompression_outbound = true;
	}

	setMciState(MciState.IDLE);
	socketChannelState = SocketChannelState.NONE;
	socketChannelType = SocketChannelType.INVALID;

	securityState = SecurityState.NONE;
	keepAliveState = KeepAliveState.OK;
	setLastMsgTime();
	setOriginatorSerialNum();

	heldBufList = new LinkedList();
	allocateInBuf();

	this.mioMainSelector = mioMainSelector;

	// Use highest protocol version allowed
	protocolVer = ra.getProtocolVer();

	// put this connection object into the connection map...
	synchronized (ra.mciList) {
	    ra.mciList.put(aeTitle.getEncodedBufForm(), this);
	}

	// set up a timer task for watching keep alive queue time, and start
	// it...
	final DtpMci mci = this;
	TimerTask checkForKeepAliveTask = new TimerTask() {

	    public void run() {
		mci.checkForKeepAlive();
	    }
	};
	// run the check once a second to see if keep alive is needed...
	try {
	    ra.dtpTimer.schedule(checkForKeepAliveTask, 1000, 1000);
	} catch (Exception ex) {
	    ra.logSevere(className, "DtpMci", "GEN_CATCHING_EX", ex);
	}

    }

    private void connect() throws ResourceException {
	ra.traceFiner(className, "connect", "Entering method");
    }

    protected String getCurrentServerName() {
	return serverNames[currentNsapIndex];
    }

    public String[] getServerNames() {
	return serverNames;
    }

    protected int getCurrentPortNumber() {
	return portNumbers[currentNsapIndex];
    }

    public int[] getPortNumbers() {
	return portNumbers;
    }

    protected ChannelIO getChannelIo() {
	return channelIo;
    }

    protected void setChannelIo(ChannelIO channelIo) {
	this.channelIo = channelIo;
    }

    protected ChannelIO getOutboundChannelIo() {
	return outboundChannelIo;
    }

    protected void setOutboundChannelIo(ChannelIO outboundChannelIo) {
	this.outboundChannelIo = outboundChannelIo;
    }

    protected int getSocketChannelState() {
	return socketChannelState;
    }

    protected void setSocketChannelType(int socketChannelType) {

	this.socketChannelType = socketChannelType;
    }

    protected void setLastMsgTime() {
	lastMsgTime = System.currentTimeMillis();
    }

    protected void setKeepAliveSentTime() {
	keepAliveSentTime = System.currentTimeMillis();
    }

    protected int getOriginatorSerialNum() {
	return originatorSerialNum;
    }

    protected void setOriginatorSerialNum() {
	originatorSerialNum = Util.getRandomInt();
    }

    protected ByteBuffer getConnectSendBuf() {
	return connectSendBuf;
    }

    protected void freeConnectSendBuf() {
	connectSendBuf = null;
    }

    public int getMciState() {
	return mciState;
    }

    protected void setMciState(int newState) {
	String methodName = "setMciState";

	if (ra.checkTraceLevel(Level.FINE)) {
	    ra.traceFine(className, methodName, this + StringUtil.lineSeparator + "State changing to "
		    + MciState.toString(newState));
	}

	switch (newState) {
	case MciState.IDLE:
	    break;

	case MciState.CONNECTING:
	    break;

	case MciState.CONNECTED:
	    if (mciState != MciState.CONNECTING) {
		ra.logSevere(className, methodName, "MCI_BAD_STATE", new Object[] { MciState.toString(mciState),
			MciState.toString(newState) });
		ra.dtpRunError(className, methodName);
	    }
	    socketChannelState = SocketChannelState.CONNECTED;
	    if (heldBufList.isEmpty()) {
		channelIo.keyFor(mioMainSelector).interestOps(SelectionKey.OP_READ);
	    } else {
		channelIo.keyFor(mioMainSelector).interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
	    }
	    channelRetryTime = 0; // reset retry timer as connect finished OK
	    break;

	case MciState.RECONNECTING:
	    break;

	default:
	    ra.logSevere(className, methodName, "MCI_BAD_STATE", new Object[] { MciState.toString(mciState),
		    MciState.toString(newState) });
	    ra.dtpRunError(className, methodName);
	    break;
	}

	mciState = newState;
    }

    protected byte[] getAeTitle() {
	return aeTitle.getEncodedForm();
    }

    public String getAeTitleString() {
	return aeTitle.toString();
    }

    public int getProtocolVer() {
	return protocolVer;
    }

    // package level methods...
    protected void sizeInBuf(int messageLen) {
	String methodName = "sizeInBuf";

	if (ra.checkTraceLevel(Level.FINEST)) {
	    ra.traceFinest(className, methodName, "Entering sizeInBuf" + StringUtil.lineSeparator + this
		    + StringUtil.lineSeparator + "messageLen = " + messageLen + StringUtil.lineSeparator + "inBuf = "
		    + MultiDecode.bufStatus(inBuf));
	}

	assert inBuf.limit() == inBuf.capacity() : "inBuf.limit() is not equal to inBuf.capacity(): " + inBuf;

	int minFreeBufferSpaceRequired;
	if (channelIo != null) {
	    minFreeBufferSpaceRequired = channelIo.getMinFreeBufferSpaceRequired();
	} else {
	    minFreeBufferSpaceRequired = 100; // small default when there is
	    // no channel
	}

	if (inBuf.remaining() < minFreeBufferSpaceRequired) {
	    int savePosition = inBuf.position();
	    inBuf.reset();
	    int partialMessageSize = savePosition - inBuf.position();
	    int maxBufSize = inBuf.capacity();
	    if (messageLen > maxBufSize)
		maxBufSize = messageLen;

	    minFreeBufferSpaceRequired += partialMessageSize;
	    if (minFreeBufferSpaceRequired > maxBufSize)
		maxBufSize = minFreeBufferSpaceRequired;

	    ByteBuffer newBuf = allocateInBuf(maxBufSize);
	    newBuf.mark();

	    if (partialMessageSize > 0) {
		inBuf.limit(savePosition);
		newBuf.put(inBuf);
	    }
	    inBuf = newBuf;
	}

	if (ra.checkTraceLevel(Level.FINEST)) {
	    ra.traceFinest(className, methodName, "Exiting method sizeInBuf " + " inBuf = "
		    + MultiDecode.bufStatus(inBuf));
	}
    }

    protected synchronized void cleanUpConnection(ChannelIO channelIo) {
	String methodName = "cleanUpConnection";

	if (ra.checkTraceLevel(Level.FINER)) {
	    ra
		    .traceFiner(className, methodName, "Entering (" + this + ", "
			    + (channelIo == null ? "<null>" : channelIo.toString()) + ")");
	}

	switch (getMciState()) {
	case MciState.IDLE:
	case MciState.RECONNECTING:
	    ra.traceFine(className, methodName, "Function cleanUpConnection already called; cleanUpConnection is a no-op for "
		    + this);
	    ra.traceFiner(className, methodName, "Exiting method");
	    return;
	}

	if (this.channelIo != channelIo) {
	    ra.traceFine(className, methodName, "There is an inbound connection being established; cleanUpConnection is a no-op for "
		    + this);

	    // close the stale channel that was passed in; the current
	    // channelIo belongs to the new connection
	    if (channelIo != null) {
		try {
		    channelIo.close(mioMainSelector);
		} catch (Exception ex) {
		}
	    }

	    ra.traceFiner(className, methodName, "Exiting method");
	    return;
	}
	int savedSocketChannelType = socketChannelType;

	// reset from any pending tasks or states...
	securityState = SecurityState.NONE;
	keepAliveState = KeepAliveState.OK;

	// Clean up the channel, if it exists...
	if (channelIo != null) {
	    this.channelIo = null;
	    socketChannelType = SocketChannelType.INVALID;
	    socketChannelState = SocketChannelState.NONE;
	    try {
		channelIo.close(mioMainSelector);
	    } catch (Exception ex) {
	    }
	}

	if (getMciState() == MciState.CONNECTING && savedSocketChannelType != SocketChannelType.INBOUND) {
	    // move to the next address if currently trying to connect
	    // AND this is an outbound connection
	    currentNsapIndex++;
	    if (currentNsapIndex >= serverNames.length)
		currentNsapIndex = 0;

	    // if we are still within the total NSAP retry count, we wanna
	    // retry...
	    if (nsapRetryCount < serverNames.length) {
		nsapRetryCount++;
		// simply restart connect action immediately...
		allocateInBuf();
		ra.enqueueToMio(DtpMioThreadQueueItem.CONNECT_REQ_ALT, this, null);
		ra.traceFiner(className, methodName, "Exiting method");
		return;
	    }
	}

	if (ra.getRchStatus() == RchStatus.ACTIVE) {
	    // we may wanna retry, so mark the MCI as not active
	    // and start the reconnection action...
	    setMciState(MciState.RECONNECTING);
	    ra.traceFine(className, methodName, "Connection for " + this + " is being terminated and reconnect started");
	    cleanUpQueues();

	    ra.enqueueToArp(DtpArpThreadQueueItem.ABORT_MACF, this);

	    // start the reconnect process...
	    processReconnect();
	} else {
	    // return to new state...
	    setMciState(MciState.IDLE);
	    ra.traceFine(className, methodName, "Connection for " + this + " is being terminated.");
	    allocateInBuf();
	}

	ra.traceFiner(className, methodName, "Exiting method");
	return;
    }

    private void cleanUpQueues() {
	String methodName = "cleanUpQueues";

	assert Thread.holdsLock(this) : "MCI should be locked in " + methodName;

	// discard any held outbound buffers...
	heldBufList.clear();

	// reallocate inBuf to free up memory
	allocateInBuf();

    }

    private void allocateInBuf() {
	String methodName = "allocateInBuf";

	int inBufSize;
	if (inBuf == null) {
	    inBufSize = INITIAL_IN_BUF_SIZE;
	} else {
	    // maintain current size
	    inBufSize = inBuf.capacity();
	}
	inBuf = allocateInBuf(inBufSize);
	inBuf.mark();
    }

    private ByteBuffer allocateInBuf(int inBufSize) {
	ByteBuffer returnedBuf;

	if (ra.useSslConnection()) {
	    returnedBuf = ByteBuffer.allocate(inBufSize);
	} else {
	    // return a direct byte buffer with maximum IO performance...
	    returnedBuf = ByteBuffer.allocateDirect(inBufSize);
	}

	if (ra.checkTraceLevel(Level.FINE)) {
	    ra.traceFine(className, "allocateInBuf", "Allocated new inBuf = " + MultiDecode.bufStatus(returnedBuf));
	}

	return returnedBuf;

    }

    // variables for channel retry algorithm...
    private static final int[] timeLimit = { 360, // 6 minutes
	    3600, // 1 hour
	    36000, // 10 hours
	    86400, // 1 day
	    604800, // 1 week
	    2592000, // 30 days
	    2147483646, // almost infinity
	    Integer.MAX_VALUE // truly infinity
    };

    private static final int[] waitTime = { 20, // 20 seconds --> 6 minutes
	    // elapsed
	    60, // 1 minute --> 1 hour elapsed
	    600, // 10 minutes --> 10 hours elapsed
	    1200, // 20 minutes --> 1 day elapsed
	    3600, // 1 hour --> 1 week elapsed
	    7200, // 2 hours --> 30 days elapsed
	    86400, // 1 day thereafter
	    -1 }; // marks the end of the table

    private void processReconnect() {
	String methodName = "processReconnect";

	int i = 0;
	if (ra.checkTraceLevel(Level.FINER)) {
	    ra.traceFiner(className, methodName, "Entering (" + this + ")");
	}

	while (channelRetryTime > timeLimit[i])
	    i++;

	if (waitTime[i] < 0) {
	    ra.logSevere(className, methodName, "INTERNAL ERROR: " + "Error in processReconnect waitTime table");
	    ra.dtpRunError(className, methodName);
	    return;
	}

	channelRetryTime += waitTime[i];

	// set up a timer task for retrying and start it...
	final DtpMci mci = this;
	TimerTask retryChannelTask = new TimerTask() {
	    public void run() {
		ra.enqueueToMio(DtpMioThreadQueueItem.CONNECT_REQ, mci, null);
	    }
	};
	long retryTimeMillis = waitTime[i] * 1000;
	try {
	    ra.dtpTimer.schedule(retryChannelTask, retryTimeMillis);
	} catch (Exception ex) {
	    ra.logSevere(className, methodName, "GEN_CATCHING_EX", ex);
	}

	ra.traceFiner(className, methodName, "Exiting method");
    }

    // functions to schedule messages for send...

    private void scheduleSndAbortReq(int abortReason) {
	String methodName = "scheduleSndAbortReq";

	assert Thread.holdsLock(this) : "MCI should be locked in " + methodName;

	if (ra.checkTraceLevel(Level.FINER)) {
	    ra.traceFiner(className, methodName, "Entering (" + this + ", " + AbortReason.toString(abortReason) + ")");
	}

	sendBuf = MultiEncode.abortReq(abortReason);
	channelIo.keyFor(mioMainSelector).interestOps(SelectionKey.OP_WRITE);
	socketChannelState = SocketChannelState.W_SND_ABORT_REQ;
    }

    private void scheduleSndAssocRsp(ByteBuffer recipHash) {
	String methodName = "scheduleSndAssocRsp";

	assert Thread.holdsLock(this) : "MCI should be locked in " + methodName;

	if (ra.checkTraceLevel(Level.FINER)) {
	    ra.traceFiner(className, methodName, "Entering (" + this + ", "
		    + (recipHash == null ? "<null>" : recipHash.toString()) + ")");
	}

	sendBuf = MultiEncode.assocRsp(protocolVer, 1, 0, securityHashKey, recipHash);
	channelIo.keyFor(mioMainSelector).interestOps(SelectionKey.OP_WRITE);
	socketChannelState = SocketChannelState.W_SND_ASSOC_RSP;
    }

    private void scheduleSndSecurityRsp(ByteBuffer recipHash) {
	String methodName = "scheduleSndSecurityRsp";

	assert Thread.holdsLock(this) : "MCI should be locked in " + methodName;

	if (ra.checkTraceLevel(Level.FINER)) {
	    ra.traceFiner(className, methodName, "Entering (" + this + ", "
		    + (recipHash == null ? "<null>" : recipHash.toString()) + ")");
	}

	sendBuf = MultiEncode.securityRsp(recipHash);
	channelIo.keyFor(mioMainSelector).interestOps(SelectionKey.OP_WRITE);
	socketChannelState = SocketChannelState.W_SND_SECURITY_RSP;
    }

    private void scheduleSndSecurityOk() {
	String methodName = "scheduleSndSecurityOk";

	assert Thread.holdsLock(this) : "MCI should be locked in " + methodName;

	if (ra.checkTraceLevel(Level.FINER)) {
	    ra.traceFiner(className, methodName, "Entering (" + this + ")");
	}

	sendBuf = MultiEncode.securityOk();
	channelIo.keyFor(mioMainSelector).interestOps(SelectionKey.OP_WRITE);
	socketChannelState = SocketChannelState.W_SND_SECURITY_OK;
    }

    protected synchronized void processSndAbortReq() {
	String methodName = "processSndAbortReq";

	if (ra.checkTraceLevel(Level.FINER)) {
	    ra.traceFiner(className, methodName, "Entering (" + this + ")");
	}

	assert sendBuf != null : "sendBuf is null";
	assert sendBuf.remaining() == MultiEncode.ABORT_REQ_TOT_LEN : "Message in sendBuf is wrong length for an Abort Request: " + sendBuf;
	assert sendBuf.get(sendBuf.position()) == MessageType.ABORT_REQ : "Message type in sendBuf is not ABORT_REQ: "
		+ MessageType.toString(sendBuf.get(sendBuf.position()));

	int headLen = DtpMioThread.doSendFromByteBuffer(channelIo, sendBuf, ra);
	if (headLen <= 0) {
	    sendBuf = null;
	    cleanUpConnection(channelIo);
	}
	// otherwise the message was partially sent; sendBuf will have been
	// adjusted for further send by doSend, so we simply keep waiting...
    }

    protected synchronized void processSndAssocRsp() {
	String methodName = "processSndAssocRsp";

	if (ra.checkTraceLevel(Level.FINER)) {
	    ra.traceFiner(className, methodName, "Entering (" + this + ")");
	}

	assert getMciState() == MciState.CONNECTING : "Wrong state to send Associate Response: " + this;
	assert sendBuf != null : "sendBuf is null";
	assert sendBuf.remaining() == MultiEncode.ASSOC_RSP_TOT_LEN : "Message in sendBuf is wrong length for an Associate Response: "
		+ sendBuf;
	assert sendBuf.get(sendBuf.position()) == MessageType.ASSOC_RSP : "Message type in sendBuf is not ASSOC_RSP: "
		+ MessageType.toString(sendBuf.get(sendBuf.position()));

	int headLen = DtpMioThread.doSendFromByteBuffer(channelIo, sendBuf, ra);
	switch (headLen) {
	case 0:
	    sendBuf = null;

	    switch (securityState) {
	    case SecurityState.NONE:
		setMciState(MciState.CONNECTED);
		break;
	    case SecurityState.WSECURE_RC:
		channelIo.keyFor(mioMainSelector).interestOps(SelectionKey.OP_READ);
		socketChannelState = SocketChannelState.W_RCV_SECURITY_RSP;
		break;
	    case SecurityState.WSECURE_ACK:
		channelIo.keyFor(mioMainSelector).interestOps(SelectionKey.OP_READ);
		socketChannelState = SocketChannelState.W_RCV_SECURITY_OK;
		break;
	    default:
		ra.logSevere(className, methodName, "INTERNAL ERROR: " + "unexpected security state "
			+ SecurityState.toString(securityState) + " for " + this);
		assert false : "forced stop due to internal error";
		cleanUpConnection(channelIo);
		break;
	    }
	    break;
	case -1:
	    sendBuf = null;
	    cleanUpConnection(channelIo);
	    break;
	default:
	    // message partially sent; sendBuf will have been
	    // adjusted for further send by doSend, so we simply
	    // keep waiting...
	}
    }

    protected synchronized void processSndSecurityRsp() {
	String methodName = "processSndSecurityRsp";

	if (ra.checkTraceLevel(Level.FINER)) {
	    ra.traceFiner(className, methodName, "Entering (" + this + ")");
	}

	assert getMciState() == MciState.CONNECTING : "Wrong state to send Security Response: " + this;
	assert sendBuf != null : "sendBuf is null";
	assert sendBuf.remaining() == MultiEncode.SECURITY_RSP_TOT_LEN : "Message in sendBuf is wrong length for a Security Response: " + sendBuf;
	assert sendBuf.get(sendBuf.position()) == MessageType.SECURITY_RSP : "Message type in sendBuf is not SECURITY_RSP: "
		+ MessageType.toString(sendBuf.get(sendBuf.position()));

	int headLen = DtpMioThread.doSendFromByteBuffer(channelIo, sendBuf, ra);
	switch (headLen) {
	case 0:
	    sendBuf = null;
	    channelIo.keyFor(mioMainSelector).interestOps(SelectionKey.OP_READ);
	    socketChannelState = SocketChannelState.W_RCV_SECURITY_OK;
	    break;
	case -1:
	    sendBuf = null;
	    cleanUpConnection(channelIo);
	    break;
	default:
	    // message partially sent; sendBuf will have been
	    // adjusted for further send by doSend, so we simply
	    // keep waiting...
	}
    }

    protected synchronized void processSndSecurityOk() {
	String methodName = "processSndSecurityOk";

	if (ra.checkTraceLevel(Level.FINER)) {
	    ra.traceFiner(className, methodName, "Entering (" + this + ")");
	}

	assert getMciState() == MciState.CONNECTING : "Wrong state to send Security OK: " + this;
	assert sendBuf != null : "sendBuf is null";
	assert sendBuf.remaining() == MultiEncode.SECURITY_OK_TOT_LEN : "Message in sendBuf is wrong length for a Security OK: " + sendBuf;
	assert sendBuf.get(sendBuf.position()) == MessageType.SECURITY_OK : "Message type in sendBuf is not SECURITY_OK: "
		+ MessageType.toString(sendBuf.get(sendBuf.position()));

	int headLen = DtpMioThread.doSendFromByteBuffer(channelIo, sendBuf, ra);
	switch (headLen) {
	case 0:
	    sendBuf = null;
	    setMciState(MciState.CONNECTED);
	    break;
	case -1:
	    sendBuf = null;
	    cleanUpConnection(channelIo);
	    break;
	default:
	    // message partially sent; sendBuf will have been
	    // adjusted for further send by doSend, so we simply
	    // keep waiting...
	}
    }

    protected synchronized void processSndDataMsgs() {
	String methodName = "processSndDataMsgs";

	if (ra.checkTraceLevel(Level.FINER)) {
	    ra.traceFiner(className, methodName, "Entering (" + this + ")");
	}

	assert getMciState() == MciState.CONNECTED : "Wrong state to send Data messages: " + this;
	assert !heldBufList.isEmpty() : "heldBufList is empty.";

	if (heldBufList.isEmpty()) {
	    ra.logSevere(className, methodName, "INTERNAL ERROR: heldBufList is empty.");
	    return;
	}

	// must build array to do vector Io...
	ByteBuffer[] heldBufs = (ByteBuffer[]) heldBufList.toArray(new ByteBuffer[0]);
	try {
	    long bytesWritten = channelIo.write(heldBufs);

	    if (!((ByteBuffer) heldBufList.getLast()).hasRemaining()) {
		if (ra.checkTraceLevel(Level.FINE)) {
		    ra.traceFine(className, methodName, "Complete write of held buffer list: " + bytesWritten
			    + " bytes written from " + heldBufs.length + " buffer(s).");
		}
		// there are no pending partially-written messages, so just
		// clear out the buffer list instead of dequeueing one at a
		// time...
		heldBufList.clear();
		channelIo.keyFor(mioMainSelector).interestOps(SelectionKey.OP_READ);
	    } else {
		if (ra.checkTraceLevel(Level.FINE)) {
		    ra.traceFine(className, methodName, "Partial write of held buffer list: " + bytesWritten
			    + " bytes written from " + heldBufs.length + " buffer(s).");
		}
		// leave the channel set for writing, for further processing...
		// but discard any buffers that are I/O'ed, so that they can be
		// reclaimed...
		while (!((ByteBuffer) heldBufList.getFirst()).hasRemaining()) {
		    heldBufList.removeFirst();
		}
	    }
	} catch (Exception ex) {
	    ra.logSevere(className, methodName, "GEN_CATCHING_EX", ex);
	    cleanUpConnection(channelIo);
	}
    }

    // Here are the functions to primarily process received messages...

    protected boolean verifyAssocInd(AssocReqParams assocReqParams, ChannelIO newChannelIo) {
	String methodName = "verifyAssocInd";

	assert Thread.holdsLock(this) : "MCI should be locked in " + methodName;

	if (ra.checkTraceLevel(Level.FINER)) {
	    ra.traceFiner(className, methodName, "Entering (" + this + ", " + assocReqParams + ", " + newChannelIo
		    + ")");
	}

	// set state to connecting as we process the inbound socket connect
	setMciState(MciState.CONNECTING);

	// make sure the original channelIo has been closed, just in case it
	// wasn't...
	if (channelIo != null) {
	    try {
		channelIo.close(mioMainSelector);
	    } catch (Exception ex) {
	    }
	}

	// set up to use the incoming channel
	channelIo = newChannelIo;
	socketChannelType = SocketChannelType.INBOUND;
	newChannelIo.keyFor(mioMainSelector).attach(this);

	if (ra.getProtocolVer() > assocReqParams.protocolVer) {
	    protocolVer = assocReqParams.protocolVer;
	}
	ra.traceFiner(className, "verifyAssocInd", "protocol version is " + protocolVer);

	// ensure the local AE title is the correct one for this resource
	// adapter instance...
	if (!ra.getQualifiedLocalAeTitle_AeTitle().getEncodedBufForm().equals(assocReqParams.localAet)) {
	    try {
		// print human-readable version of invalid AE title...
		ra.logSevere(className, methodName, "CON_INVALID_AET_RECEIVED", new Object[] { serverNames[0],
			ra.getQualifiedLocalAeTitle(), new AeTitle(ra, assocReqParams.localAet) });
	    } catch (Exception ex) {

		// print non-readable version in an error message...
		ra.logSevere(className, methodName, "CON_INVALID_AET_RECEIVED", new Object[] { serverNames[0],
			ra.getQualifiedLocalAeTitle(), "UNKNOWN" });
	    }
	    scheduleSndAbortReq(AbortReason.CONFIG_ERR);
	    ra.traceFiner(className, methodName, "Returning false");
	    return false;
	}

	// answer the remote's challenge, if present, with a password hash...
	ByteBuffer newHash = null;
	if (assocReqParams.recipRn != 0) {
	    if (serverLinkPassword == null) {
		ra.logSevere(className, methodName, "CON_SECURE_MISMATCH", serverNames[0]);
		scheduleSndAbortReq(AbortReason.SECURITY_ERR);
		ra.traceFiner(className, methodName, "Returning false");
		return false;
	    }
	    newHash = Util.generateHash(ra, assocReqParams.recipRn, serverLinkPassword);
	    securityState = SecurityState.WSECURE_ACK;
	}

	// if I have a local link password configured, generate a hash and
	// update the
	// security state...
	if (localLinkPassword == null) {
	    securityHashKey = 0;
	} else {
	    securityHashKey = Util.getRandomInt();
	    securityHashBuf = Util.generateHash(ra, securityHashKey, localLinkPassword);
	    if (securityState == SecurityState.NONE || securityState == SecurityState.WSECURE_ACK) {
		securityState = SecurityState.WSECURE_RC;
	    }
	}

	scheduleSndAssocRsp(newHash);
	ra.traceFiner(className, methodName, "Returning true");
	return true;
    }

    private void processRcvAssocRsp() {
	String methodName = "processRcvAssocRsp";

	if (ra.checkTraceLevel(Level.FINER)) {
	    ra.traceFiner(className, methodName, "Entering (" + this + ")");
	}

	assert Thread.holdsLock(this) : "MCI should be locked in " + methodName;
	assert getMciState() == MciState.CONNECTING : "Wrong state to receive ASSOC_RSP: " + this;
	assert socketChannelState == SocketChannelState.W_RCV_ASSOC_RSP : "Wrong socketChannelState to receive ASSOC_RSP: "
		+ SocketChannelState.toString(socketChannelState);

	AssocRspParams assocRspParams = MultiDecode.assocRsp(inBuf);

	protocolVer = assocRspParams.retProtocolVer;
	ra.traceFiner(className, "processRcvAssocRsp", "protocol version for this " + this + " is " + protocolVer);

	if (protocolVer < MultiEncode.COMPRESSION_PROTOCOL_VERSION && multiplexCompression_outbound) {
	    multiplexCompression_outbound = false;
	    ra.traceFiner(className, methodName, "Remote Host does not support compression, compression will be turned off");
	}

	// first verify the remote's password hash and update security state,
	// as appropriate...
	if (securityState == SecurityState.WSECURE_RC) {
	    if (!securityHashBuf.equals(assocRspParams.localHash)) {
		ra.logSevere(className, methodName, "CON_PASSWORD_REJECT", serverNames[0]);
		scheduleSndAbortReq(AbortReason.SECURITY_ERR);
		return;
	    }
	    securityState = SecurityState.SECURE;
	}

	// now, if the remote wants us to present a hash, send it based on what
	// we know...
	if (assocRspParams.recipRn != 0) {
	    if (serverLinkPassword == null) {
		ra.logSevere(className, methodName, "CON_SECURE_MISMATCH", serverNames[0]);
		scheduleSndAbortReq(AbortReason.SECURITY_ERR);
	    } else {
		ByteBuffer recipHash = Util.generateHash(ra, assocRspParams.recipRn, serverLinkPassword);
		securityState = SecurityState.WSECURE_ACK;
		scheduleSndSecurityRsp(recipHash);
	    }
	    return;
	}

	// if we're at the end of this operation, notify that the connection
	// is ready...
	if (securityState == SecurityState.SECURE) {
	    scheduleSndSecurityOk();
	} else if (securityState == SecurityState.NONE) {
	    setMciState(MciState.CONNECTED);
	}
    }

    private void processRcvSecurityRsp() {
	String methodName = "processRcvSecurityRsp";

	if (ra.checkTraceLevel(Level.FINER)) {
	    ra.traceFiner(className, methodName, "Entering (" + this + ")");
	}

	assert Thread.holdsLock(this) : "MCI should be locked in " + methodName;
	assert getMciState() == MciState.CONNECTING : "Wrong state to receive SECURITY_RSP: " + this;
	assert socketChannelState == SocketChannelState.W_RCV_SECURITY_RSP : "Wrong socketChannelState to receive SECURITY_RSP: "
		+ SocketChannelState.toString(socketChannelState);

	ByteBuffer localHash = MultiDecode.securityRsp(inBuf);

	// verify the remote's password hash and update connection state, as
	// appropriate...
	if (securityState == SecurityState.WSECURE_RC) {
	    if (securityHashBuf.equals(localHash)) {
		securityState = SecurityState.SECURE;
		scheduleSndSecurityOk();
	    } else {
		ra.logSevere(className, methodName, "CON_PASSWORD_REJECT", serverNames[0]);
		scheduleSndAbortReq(AbortReason.SECURITY_ERR);
	    }

	} else {
	    ra.traceFine(className, methodName, "Security state error has occurred; aborting connection for " + this);
	    scheduleSndAbortReq(AbortReason.OTHER_ERR);
	}
    }

    private void processRcvSecurityOk() {
	String methodName = "processRcvSecurityOk";

	if (ra.checkTraceLevel(Level.FINER)) {
	    ra.traceFiner(className, methodName, "Entering (" + this + ")");
	}

	assert Thread.holdsLock(this) : "MCI should be locked in " + methodName;
	assert getMciState() == MciState.CONNECTING : "Wrong state to receive SECURITY_OK: " + this;
	assert socketChannelState == SocketChannelState.W_RCV_SECURITY_OK : "Wrong socketChannelState to receive SECURITY_OK: "
		+ SocketChannelState.toString(socketChannelState);

	// update connection information, as appropriate...
	if (securityState == SecurityState.WSECURE_ACK) {
	    securityState = SecurityState.SECURE;
	    setMciState(MciState.CONNECTED);
	} else {
	    ra.traceFine(className, methodName, "Security state error has occurred; aborting connection for " + this);
	    scheduleSndAbortReq(AbortReason.OTHER_ERR);
	}
    }

    private void processRcvNewDial(int remMsgLen) {
	String methodName = "processRcvNewDial";

	if (ra.checkTraceLevel(Level.FINER)) {
	    ra.traceFiner(className, methodName, "Entering (" + this + "," + remMsgLen + ")");
	}

	assert getMciState() == MciState.CONNECTED : "Wrong state to receive NEW_DIAL: " + this;
	assert socketChannelState == SocketChannelState.CONNECTED : "Wrong socketChannelState to receive NEW_DIAL: "
		+ SocketChannelState.toString(socketChannelState);

	int messageEndPosition = inBuf.position() + remMsgLen;

	int pduType = MultiDecode.pduType(inBuf);

	DtpXbranch xbranch = (DtpXbranch) ra.xbranchTable.allocate();
	if (xbranch == null) {
	    int remoteTpid = MultiDecode.tpidOnly(inBuf);
	    ByteBuffer abortMsgBuf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, remoteTpid, 0);
	    ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, this, abortMsgBuf);
	} else {
	    xbranch.setMci(this);
	    xbranch.processInputNewDial(pduType, inBuf);
	}

	// set the messageEndPosition to skip any leftover data in the
	// new_dial message that wasn't processed...
	inBuf.position(messageEndPosition);
    }

    private void processRcvData(int remMsgLen) {
	String methodName = "processRcvData";

	if (ra.checkTraceLevel(Level.FINER)) {
	    ra.traceFiner(className, methodName, "Entering (" + this + "," + remMsgLen + ")");
	}

	assert getMciState() == MciState.CONNECTED : "Wrong state to receive DATA: " + this;
	assert socketChannelState == SocketChannelState.CONNECTED : "Wrong socketChannelState to receive DATA: "
		+ SocketChannelState.toString(socketChannelState);

	int messageEndPosition = inBuf.position() + remMsgLen;

	int pduType = MultiDecode.pduType(inBuf);
	int localTpid = MultiDecode.tpidOnly(inBuf);

	DtpXbranch xbranch;
	boolean found;
	int remoteTpid;
	switch (pduType) {
	case PduType.p_bdri_channel:
	    ra.traceFinest(className, "processRcvData", "p_bdri_channel received, RCH STATUS is "
		    + RchStatus.toString(ra.getRchStatus()));

	    // send back a bd_rsp with bd_more set to 1...
	    remoteTpid = MultiDecode.tpidOnly(inBuf);
	    ByteBuffer bdRspBuf = MultiEncode.bdRsp(PduType.p_bdrc_channel, remoteTpid, 0, 1);
	    ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, this, bdRspBuf);
	    break;

	case PduType.p_recover_ri:
	    RecoverParams recoverParams = MultiDecode.recover(inBuf);

	    // if recovery hasn't been completed, send back a c_recover
	    // retry_later...
	    if (ra.getRchStatus() != RchStatus.ACTIVE) {

		ra.traceFine(className, methodName, "recover request received but "
			+ "recovery with Application Server is not complete; " + "sending retry later");

		ByteBuffer recoverRspBuf = MultiEncode.recoverRsp(PduType.p_recover_rc, recoverParams.recipTpid, 0, RecoverType.RETRY_LATER);
		ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, this, recoverRspBuf);
		break;
	    }

	    // look in the branch table for a branch matching the
	    // specified aaid and brid...
	    switch (recoverParams.recoverType) {
	    case RecoverType.COMMIT:
		found = false;
		int xbranchTableSize = ra.xbranchTable.getTableSize();
		for (int i = 0; !found && i < xbranchTableSize; i++) {
		    xbranch = (DtpXbranch) ra.xbranchTable.getEntry(i);

		    // first check is done before synchronization, just for
		    // performance...
		    if (xbranch.memspMatch(recoverParams.aaid, recoverParams.brid)) {
			synchronized (xbranch) {
			    // test the condition once again, now that we
			    // are synchronized
			    if (xbranch.memspMatch(recoverParams.aaid, recoverParams.brid)) {
				ra.traceFine(className, "processRcvData", "recover(commit) found branch " + xbranch
					+ StringUtil.lineSeparator + "AAID: "
					+ StringUtil.dumpCompactBytesToString(recoverParams.aaid));

				found = true;
				xbranch.remote_tp_id = recoverParams.recipTpid;
				try {
				    xbranch.recoverCommitInd();
				} catch (javax.resource.spi.IllegalStateException ie) {
				    // This can be ignored as we were just
				    // trying to send
				    // a reply for a previous command
				}
				xbranch.cleanupMacf();
			    }
			}
		    }
		}
		// if we haven't found it, reply depending on whether
		// heuristic damage exists for it...
		if (!found) {
		    int heurType = ra.heuristicQueue.memsp_dam(recoverParams.aaid, recoverParams.brid);
		    if (heurType == HeuristicType.NONE) {
			// send a c_recover commit...
			ra.traceFiner(className, methodName, "branch is already gone for " + StringUtil.lineSeparator
				+ "AAID: " + StringUtil.dumpCompactBytesToString(recoverParams.aaid)
				+ StringUtil.lineSeparator + "Sending c_recover done");

			ByteBuffer recoverRspBuf = MultiEncode.recoverRsp(PduType.p_recover_rc, recoverParams.recipTpid, 0, RecoverType.DONE);
			ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, this, recoverRspBuf);
		    } else {
			// send a c_heur_recover commit...
			ra.traceFine(className, methodName, "branch is already gone but damage exists for "
				+ StringUtil.lineSeparator + "AAID: "
				+ StringUtil.dumpCompactBytesToString(recoverParams.aaid) + StringUtil.lineSeparator
				+ "Sending c_recover done with heuristic");

			ByteBuffer heurRecoverBuf = MultiEncode.heurRecover(PduType.p_tp_heurpt_recover_rc, recoverParams.recipTpid, 0, heurType, RecoverType.DONE);
			ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, this, heurRecoverBuf);
		    }
		}
		// set the messageEndPosition to skip any leftover data
		// in the
		// recover message that wasn't processed...
		inBuf.position(messageEndPosition);
		ra.traceFiner(className, methodName, "Exiting method");
		return;

	    case RecoverType.READY:
		found = false;
		xbranchTableSize = ra.xbranchTable.getTableSize();
		for (int i = 0; !found && i < xbranchTableSize; i++) {
		    xbranch = (DtpXbranch) ra.xbranchTable.getEntry(i);

		    // first check is done before synchronization, just for
		    // performance...
		    if (xbranch.memsbMatch(recoverParams.aaid, recoverParams.brid)) {
			synchronized (xbranch) {
			    // test the condition once again, now that we
			    // are synchronized
			    if (xbranch.memsbMatch(recoverParams.aaid, recoverParams.brid)) {
				ra.traceFine(className, "processRcvData", "recover(ready) found branch " + xbranch
					+ StringUtil.lineSeparator + "AAID: "
					+ StringUtil.dumpCompactBytesToString(recoverParams.aaid));

				found = true;
				xbranch.remote_tp_id = recoverParams.recipTpid;
				try {
				    xbranch.recoverReadyInd();
				} catch (javax.resource.spi.IllegalStateException ie) {
				    // This can be ignored as we were just
				    // trying to send
				    // a reply for a previous command
				}
				xbranch.cleanupMacf();
			    }
			}
		    }
		}
		// if we haven't found it, send a c_recover reply...
		if (!found) {
		    // send a c_recover unknown...
		    ra.traceFiner(className, methodName, "branch is already gone for " + StringUtil.lineSeparator
			    + "AAID: " + StringUtil.dumpCompactBytesToString(recoverParams.aaid)
			    + StringUtil.lineSeparator + "Sending c_recover unknown");

		    ByteBuffer recoverRspBuf = MultiEncode.recoverRsp(PduType.p_recover_rc, recoverParams.recipTpid, 0, RecoverType.UNKNOWN);
		    ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, this, recoverRspBuf);
		}
		// set the messageEndPosition to skip any leftover data
		// in the
		// recover message that wasn't processed...
		inBuf.position(messageEndPosition);
		ra.traceFiner(className, methodName, "Exiting method");
		return;

	    default:
		// set the messageEndPosition to skip any leftover data
		// in the
		// recover message that wasn't processed...
		inBuf.position(messageEndPosition);
		ra.traceFiner(className, methodName, "Exiting method");
		return;
	    }

	default: // some other pduType, presumably data
	    if (localTpid == 0) {
		// get remote tpid to try to match with our list of
		// active branches...
		remoteTpid = MultiDecode.tpidOnly(inBuf);
		ra.traceFiner(className, methodName, "Decoded: remote TPID =" + remoteTpid);

		// Try to find xbranch by matching remote TPID with value in
		// table
		int xbranchTableSize = ra.xbranchTable.getTableSize();
		found = false;
		for (int i = 0; !found && i < xbranchTableSize; i++) {
		    xbranch = (DtpXbranch) ra.xbranchTable.getEntry(i);

		    // Check without locking first to try to avoid bunches
		    // of useless locks...
		    if (xbranch.isInUse() && xbranch.remote_tp_id == remoteTpid) {
			DtpTct tct = xbranch.getTct();

			if (tct != null) {
			    synchronized (tct) {
				// now this XBRANCH was belonging to a TCT, so
				// acquire a lock on the XBRANCH...
				synchronized (xbranch) {
				    // test the condition yet again, now that we
				    // have both locks...
				    if (xbranch.isInUse() && xbranch.remote_tp_id == remoteTpid) {
					found = true;
					xbranch.processInputData(pduType, inBuf, true);
				    }
				}
			    }
			} else {
			    synchronized (xbranch) {
				// test the condition yet again, now that we have
				// the lock...
				if (xbranch.isInUse() && xbranch.remote_tp_id == remoteTpid) {
				    found = true;
				    xbranch.processInputData(pduType, inBuf, true);
				}
			    }
			}
		    }
		}
		if (!found) {
		    ra.traceFine(className, methodName, "Can't find remote TPID " + remoteTpid);
		}
		break;
	    }

	    // the local tp_id identifies the slot in the branch table; if
	    // the entry is found and the reference is still valid, process
	    // it.
	    int index = DtpXbranch.refIdToIndex(localTpid);
	    found = false;
	    try {
		xbranch = (DtpXbranch) ra.xbranchTable.getEntry(index);
	    } catch (Exception ex) {
		// just treat it as if no data found, below...
		xbranch = null;
	    }
	    if (xbranch != null) {
		DtpTct tct = xbranch.getTct();

		if (tct != null) {
		    synchronized (tct) {
			// now this XBRANCH was belonging to a TCT, so
			// acquire a lock on the XBRANCH...
			synchronized (xbranch) {
			    // test the condition yet again, now that we have
			    // both locks...
			    if (xbranch.isInUse() && xbranch.isRefStillValid(localTpid)) {
				found = true;
				xbranch.processInputData(pduType, inBuf, false);
			    }
			}
		    }
		} else {
		    synchronized (xbranch) {
			// test the condition yet again, now that we have lock...
			if (xbranch.isInUse() && xbranch.isRefStillValid(localTpid)) {
			    found = true;
			    xbranch.processInputData(pduType, inBuf, false);
			}
		    }
		}
	    }
	    if (!found) {
		ra.traceFine(className, methodName, "WARNING: COLLISION - Exiting method: " + "INVALID TP_ID "
			+ StringUtil.dumpValue(localTpid) + " pdu = " + PduType.toString(pduType));

		// send an abort_notrxid
		if (pduType != PduType.p_pabort_ri) {
		    ByteBuffer abortMsgBuf = MultiEncode.abortNoXatmi(PduType.p_pabort_ri, 0, localTpid);
		    ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, this, abortMsgBuf);
		}
	    }
	    break;
	}

	// set the messageEndPosition to skip any leftover data in the data
	// message that
	// wasn't processed...
	inBuf.position(messageEndPosition);
	ra.traceFiner(className, methodName, "Exiting method");
    }

    private void processAbortReq() {
	String methodName = "processAbortReq";

	assert Thread.holdsLock(this) : "MCI should be locked in " + methodName;

	int reason = MultiDecode.abortReq(inBuf);

	switch (reason) {
	case AbortReason.INVALID_PROT_VAR:
	    ra.logSevere(className, methodName, "CON_INVALID_PROT_RCV", getCurrentServerName());
	    break;

	case AbortReason.MULTIPLEXING_ERR:
	    ra.logSevere(className, methodName, "CON_INVALID_MUTLI_VERS_RCV", getCurrentServerName());
	    break;

	case AbortReason.CONFIG_ERR:
	    ra.logSevere(className, methodName, "CON_CONFIG_ERR", getCurrentServerName());
	    break;

	case AbortReason.SECURITY_ERR:
	    ra.logSevere(className, methodName, "CON_SECURITY_ERR", getCurrentServerName());
	    break;

	case AbortReason.ENCRYPTION_ERR:
	    ra.logSevere(className, methodName, "CON_ENCRYPTION_ERR", getCurrentServerName());
	    break;

	case AbortReason.RECOVERY_NOT_COMP_ERR:
	    ra.logSevere(className, methodName, "CON_RECOVERY_NOT_COMP_ERR", getCurrentServerName());
	    break;

	default:
	    ra.logSevere(className, methodName, "CON_OTHER_ERR", getCurrentServerName());
	    break;
	}

	cleanUpConnection(channelIo);
	return;

    }

    protected synchronized void processRcvDataMsgs() {
	String methodName = "processRcvDataMsgs";

	if (ra.checkTraceLevel(Level.FINER)) {
	    ra.traceFiner(className, methodName, "Entering (" + this + ")");
	}

	setLastMsgTime();

	// make room in the inBuf, if necessary...
	sizeInBuf(0);

	// do a single read operation to get some (or all) of the incoming
	// message(s) in the stream...
	if (DtpMioThread.doRecvIntoByteBuffer(channelIo, inBuf, ra) == -1) {
	    cleanUpConnection(channelIo);
	    return;
	}

	ra.traceFiner(className, methodName, StringUtil.dumpBytesToString("buf:", inBuf, 5120, 512, true));

	MsgHeaderParams msgHeaderParams;
	// now, handle any complete message...
	while ((msgHeaderParams = DtpMioThread.verifyCompleteMessage(channelIo, this, inBuf, ra, mioMainSelector)) != null) {

	    boolean compressBuff = false;

	    int msgType = msgHeaderParams.msgType;

	    ByteBuffer saveBuf = null;

	    if (msgType == MessageType.COMPRESS_DATA) {
		compressBuff = true;
		// complete compressed message...
		ra.traceFine(className, methodName, "Data is compressed, Performing decompression");
		int savePos = inBuf.position();
		int messageEndPosition = savePos + msgHeaderParams.remMsgLen;
		msgHeaderParams = MultiDecode.msgHeader(inBuf);
		inBuf.position(savePos);

		// uncompress the buffer
		ByteBuffer decompressedBuf = decompressBuf(msgHeaderParams.remMsgLen, inBuf);
		saveBuf = inBuf;
		saveBuf.position(messageEndPosition);

		inBuf = decompressedBuf;
		msgHeaderParams = MultiDecode.msgHeader(inBuf);
		msgType = msgHeaderParams.msgType;
	    }

	    switch (msgType) {
	    case MessageType.KEEP_ALIVE:
		// keep alive msgs only allowed in the READY state...

		assert (getMciState() == MciState.CONNECTED) : "Wrong state to receive KEEP_ALIVE: " + this;
		assert (socketChannelState == SocketChannelState.CONNECTED) : "Wrong socketChannelState to receive KEEP_ALIVE: "
			+ SocketChannelState.toString(socketChannelState);

		// Enqueue a keep alive reply...
		enqueueKeepAliveOk();
		break;

	    case MessageType.KEEP_ALIVE_OK:
		// keep alive msgs only allowed in the READY state...
		assert (getMciState() == MciState.CONNECTED) : "Wrong state to receive KEEP_ALIVE_OK: " + this;
		assert (socketChannelState == SocketChannelState.CONNECTED) : "Wrong socketChannelState to receive KEEP_ALIVE_OK: "
			+ SocketChannelState.toString(socketChannelState);
		keepAliveState = KeepAliveState.OK;
		break;

	    case MessageType.ASSOC_RSP:
		processRcvAssocRsp();
		break;

	    case MessageType.SECURITY_RSP:
		processRcvSecurityRsp();
		break;

	    case MessageType.SECURITY_OK:
		processRcvSecurityOk();
		break;

	    case MessageType.NEW_DIAL:
		processRcvNewDial(msgHeaderParams.remMsgLen);
		break;

	    case MessageType.DATA_REQ:
		processRcvData(msgHeaderParams.remMsgLen);
		break;

	    case MessageType.ABORT_REQ:
		processAbortReq();
		break;

	    default:
		ra.logSevere(className, methodName, "INTERNAL ERROR: " + "Unexpected message type "
			+ MessageType.toString(msgHeaderParams.msgType) + " for " + this);
		cleanUpConnection(channelIo);
		break;
	    }

	    // the connection was cleaned up; stop processing messages
	    if (channelIo == null) {
		break;
	    }
	    if (compressBuff) {
		// put the original buffer back
		inBuf = saveBuf;

		compressBuff = false;
	    }
	    // another message potentially follows...
	    inBuf.mark();
	}
    }

    // Keep alive functions used by the timer task...

    protected void enqueueKeepAlive() {

	if (keepAliveState == KeepAliveState.OK) {
	    // Set keep alive state to PENDING...
	    keepAliveState = KeepAliveState.PENDING;
	    ra.traceFine(className, "enqueueKeepAlive", "For " + this + " KeepAliveState = PENDING");

	    // allocate and send a keep alive message...
	    ByteBuffer keepAliveBuf = MultiEncode.keepAlive();
	    setKeepAliveSentTime();
	    ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, this, keepAliveBuf);
	}
    }

    protected void enqueueKeepAliveOk() {
	// allocate and send a keep alive OK message...
	ByteBuffer keepAliveOkBuf = MultiEncode.keepAliveOk();
	ra.enqueueToMio(DtpMioThreadQueueItem.DATA_REQ, this, keepAliveOkBuf);
    }

    protected synchronized void processAssocReqSent() {
	String methodName = "processAssocReqSent";

	if (ra.checkTraceLevel(Level.FINE)) {
	    ra.traceFiner(className, methodName, "Entering (" + this + ")");
	}

	if (outboundChannelIo == channelIo) {
	    try {
		channelIo.register(mioMainSelector, SelectionKey.OP_READ, this);
		socketChannelState = SocketChannelState.W_RCV_ASSOC_RSP;
	    } catch (Exception ex) {
	    }
	} else {
	    ra.traceFiner(className, methodName, "connect collision occurred, "
		    + "but association already sent for " + this + "; peer should reject.");
	}
	outboundChannelIo = null;
    }

    protected synchronized void processConnectReq(boolean retryWithAltNsap) {
	String methodName = "processConnectReq";

	if (ra.checkTraceLevel(Level.FINER)) {
	    ra.traceFiner(className, methodName, "Entering (" + this + "," + retryWithAltNsap + ")");
	}

	if (retryWithAltNsap) {
	    if (getMciState() != MciState.CONNECTING) {
		return;
	    }
	} else {
	    switch (getMciState()) {
	    case MciState.CONNECTING:
	    case MciState.CONNECTED:
		ra.traceFine(className, methodName, "processing CONNECT_REQ but already connected/connecting for " + this);
		return;
	    default:
		// reset alternate NSAP counter; set status to
		// connecting...
		nsapRetryCount = 1;
		setMciState(MciState.CONNECTING);
		break;
	    }
	}

	// reset from any pending tasks or states...
	securityState = SecurityState.NONE;
	keepAliveState = KeepAliveState.OK;

	// if I have a local link password configured, generate a hash and
	// update the
	// security state...
	if (localLinkPassword == null) {
	    securityHashKey = 0;
	} else {
	    securityHashKey = Util.getRandomInt();
	    securityHashBuf = Util.generateHash(ra, securityHashKey, localLinkPassword);
	    securityState = SecurityState.WSECURE_RC;
	}

	// Create a connect send buffer...
	ra.traceFiner(className, "processConnectReq", "protocol version sent is " + ra.getProtocolVer());
	connectSendBuf = MultiEncode.assocReq(ra.getProtocolVer(), 1, 0, 0, originatorSerialNum, securityHashKey,
		ra.getQualifiedLocalAeTitle_AeTitle().getEncodedBufForm(), aeTitle.getEncodedBufForm());

	final DtpConnectDaemonThread connectThread = new DtpConnectDaemonThread(this, ra);
	connectThread.start();

    }

    private ByteBuffer decompressBuf(int decompressedRemLen, ByteBuffer compressedBuf) {
	String methodName = "decompressBuf";

	// 5 is the message header size
	ByteBuffer decompressedBuf = ByteBuffer.allocate(decompressedRemLen + MultiEncode.MSG_HDR_LEN);
	int nonrepeatCount;
	int repeatCount;
	byte repeatedByte;

	byte tempByteArray[] = new byte[255];
	compressedBuf.get(tempByteArray, 0, MultiEncode.MSG_HDR_LEN);
	decompressedBuf.put(tempByteArray, 0, MultiEncode.MSG_HDR_LEN);

	while (decompressedBuf.hasRemaining()) {
	    nonrepeatCount = compressedBuf.get() & 255;
	    // if non-repeat count is 0 then this is an error...
	    if (nonrepeatCount > 0) {
		compressedBuf.get(tempByteArray, 0, nonrepeatCount);
		decompressedBuf.put(tempByteArray, 0, nonrepeatCount);
	    } else
		throw new IllegalStateException("non-repeat count is less than or equal to zero");

	    // get repeat count...
	    repeatCount = compressedBuf.get() & 255;

	    if (repeatCount > 0) {
		// repeat the last non-repeated byte as many times as
		// indicated by the repeat count, and put that into output...
		repeatedByte = tempByteArray[nonrepeatCount - 1];
		for (int i = 0; i < repeatCount; i++) {
		    tempByteArray[i] = repeatedByte;
		}
		decompressedBuf.put(tempByteArray, 0, repeatCount);
	    }
	}

	decompressedBuf.flip();
	decompressedBuf.mark();

	if (ra.checkTraceLevel(Level.FINER)) {
	    ra.traceFiner(className, methodName, "Decompressed message length (including header) ="
		    + decompressedBuf.remaining());
	    ra.traceFiner(className, methodName, StringUtil.dumpBytesToString("Decompressed message (including header):",
		    decompressedBuf, 10240, 1024, true));
	}

	return decompressedBuf;

    }

    private synchronized ByteBuffer compress_data(ByteBuffer buf) {
	String methodName = "compress_data";
	ByteBuffer compressBuf = null;
	int savcpos = 0;
	int comp_len = 0;
	int Msglen = 0;
	int compress_ptr = 0;

	// either compress buffer or return same buffer
	int savpos = buf.position();

	MsgHeaderParams msgHeaderParams = MultiDecode.msgHeader(buf);
	if (!(msgHeaderParams.msgType == MessageType.NEW_DIAL || msgHeaderParams.msgType == MessageType.DATA_REQ)
		|| msgHeaderParams.remMsgLen <= 100 || !multiplexCompression_outbound) {
	    buf.position(savpos);
	    return buf;
	}

	int max_compress_size = (int) ((msgHeaderParams.remMsgLen + MultiEncode.MSG_HDR_LEN) * 0.9);
	compressBuf = MultiEncode.compressDataHdr(5 + max_compress_size + 5);

	buf.position(savpos);

	// savcpos marks where the compressed length is written
	savcpos = compressBuf.position() - MultiEncode.MSG_HDR_LEN;
	for (int i = 0; i < MultiEncode.MSG_HDR_LEN; i++) {
	    // store the header
	    compressBuf.put(buf.get());
	}
	Msglen = msgHeaderParams.remMsgLen;

	int nonrepeat_ptr;
	int nonrepeat_count;
	int repeat_count;
	int charptr;
	int bufptr;
	int x;
	nonrepeat_ptr = compressBuf.position();
	nonrepeat_count = 0;
	repeat_count = 0;
	charptr = buf.position();
	bufptr = buf.position() + 1;
	x = 0;

	comp_len = 6; // header plus 1 to get to the
	// non-repeat count
	compress_ptr = compressBuf.position() + 1; // skip over nonrepeat_count
				        // which is
	// located in non_repeat_ptr
	try {
	    compressLoop: {
		do {
		    if (comp_len >= Msglen || x >= Msglen) {
			break compressLoop; // all data compressed
		    }

		    // first if (x < Msglen-1) is used to writeout the last byte
		    // after repeat count >0)
		    if ((x < Msglen - 1) && (buf.get(charptr) == buf.get(bufptr))) {
			if (repeat_count == 255) // maximum times it can repeat
			{
			    compressBuf.put(compress_ptr, buf.get(charptr));
			    compress_ptr++;
			    comp_len++;
			    // store non-repeat count in final location
			    compressBuf.put(nonrepeat_ptr, (byte) (nonrepeat_count + 1));
			    compressBuf.put(compress_ptr, (byte) repeat_count);
			    compress_ptr++;
			    nonrepeat_ptr = compress_ptr;
			    compress_ptr++;
			    repeat_count = 0;
			    nonrepeat_count = 0;
			    comp_len += 2;
			} else {
			    repeat_count++;
			}
		    } else {
			compressBuf.put(compress_ptr, buf.get(charptr));
			compress_ptr++;
			comp_len++;
			nonrepeat_count++;
			// a single duplicate is stored as a non-repeated byte
			if (repeat_count == 1 && nonrepeat_count < 255) {
			    nonrepeat_count++; // store dup
			    compressBuf.put(compress_ptr, buf.get(charptr));
			    compress_ptr++;
			    comp_len++;
			    repeat_count = 0;
			}
			if (repeat_count > 1 || x == Msglen - 1) {
			    // store non-repeat count in final location
			    compressBuf.put(nonrepeat_ptr, (byte) nonrepeat_count);
			    compressBuf.put(compress_ptr, (byte) repeat_count);
			    compress_ptr++;
			    nonrepeat_ptr = compress_ptr;
			    compress_ptr++;
			    repeat_count = 0;
			    nonrepeat_count = 0;
			    comp_len += 2;
			} else {
			    if (nonrepeat_count > 253) {
				// store non-repeat count in final location
				compressBuf.put(nonrepeat_ptr, (byte) nonrepeat_count);
				compressBuf.put(compress_ptr, (byte) repeat_count);
				compress_ptr++;
				nonrepeat_ptr = compress_ptr;
				compress_ptr++;
				nonrepeat_count = 0;
				comp_len += 2;
			    }
			}
			charptr = bufptr; // set for check for multiple occurances
		    }
		    bufptr++;
		    x++;
		} while (comp_len < max_compress_size);

		// if compressed buffer is > 90% of original buffer, return
		// original buffer
		ra.traceFine(className, methodName, "Compressed buffer size > 90%, sending non-compressed buffer.");
		compressBuf = null;
	    }
	} catch (RuntimeException ex) {
	    ex.printStackTrace();
	    System.out.println("compress_ptr = " + compress_ptr);
	    System.out.println("nonrepeat_ptr = " + nonrepeat_ptr);
	    System.out.println("charptr = " + charptr);
	    System.out.println("repeat_count = " + repeat_count);
	    System.out.println("nonrepeat_count = " + nonrepeat_count);
	    System.out.println("comp_len = " + comp_len);
	    System.out.println("x = " + x);
	    System.out.println("max_compress_size = " + max_compress_size);
	    System.out.println("Msglen = " + Msglen);
	    System.out.flush();
	    throw ex;
	}
	if (compressBuf != null) {
	    // store the compressed length
	    compressBuf.position(savcpos);
	    MultiEncode.compressLen(compressBuf, comp_len);
	    if (ra.checkTraceLevel(Level.FINE)) {
		ra.traceFine(className, methodName, "Compressed data size is " + comp_len + "; original size is "
			+ Msglen);
		ra.traceFine(className, methodName, "Compressed buffer greater then 10 percent, sending compressed buffer.");
	    }
	    // adjust end of buffer to be compressed length plus header
	    compressBuf.position(compress_ptr); // compressed_ptr now points
	    // just after end of
	    // compressed record
	    compressBuf.flip();

	    if (ra.checkTraceLevel(Level.FINER)) {
		ra.traceFiner(className, methodName, StringUtil.dumpBytesToString(
			"Dump of outbound compressed buffer (including header):", compressBuf, 5120, 512, true));
	    }
	    return compressBuf;
	} else {
	    buf.position(savpos);
	}
	return buf;
    }

    protected synchronized void processDataReq(ByteBuffer buf) {
	String methodName = "processDataReq";

	if (ra.checkTraceLevel(Level.FINE)) {
	    ra.traceFine(className, methodName, "PROCESSING OUTBOUND DATA REQUEST" + StringUtil.lineSeparator + this
		    + MultiDecode.bufSummary(buf));
	}

	switch (getMciState()) {
	case MciState.IDLE:
	    // connect using this buffer...
	    processConnectReq(false);
	    break;
	case MciState.CONNECTING:
	    break;
	case MciState.CONNECTED:
	    // if already ready, just
	    // make sure write-interest is enabled for the channelIo
	    // to make sure queued data eventually gets sent...
	    channelIo.keyFor(mioMainSelector).interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
	    break;
	}

	// add current duplicate buffer to held buffer list...
	ByteBuffer dup = buf.duplicate();
	heldBufList.addLast(compress_data(dup));
    }

    protected synchronized void checkForKeepAlive() {
	String methodName = "checkForKeepAlive";

	if (getMciState() == MciState.CONNECTED) {
	    if (keepAliveState == KeepAliveState.PENDING) {
		// Check for time out?
		if (System.currentTimeMillis() > (keepAliveSentTime + ra.getKeepAliveTimeout_milliseconds())) {
		    ra.traceFine(className, methodName, "Keep alive timeout expired for " + this + "; sending reconnect");
		    keepAliveState = KeepAliveState.OK;
		    // Reconnect; close the connection and allow cleanup to
		    // perform reconnect
		    ra.enqueueToMio(DtpMioThreadQueueItem.RECONNECT_REQ, this, null);
		}
	    } else {
		if (System.currentTimeMillis() > (lastMsgTime + ra.getKeepAliveCheck_milliseconds())) {
		    // Enqueue a keep alive
		    enqueueKeepAlive();
		}
	    }
	}
    }

    public String toString() {
	try {
	    return "MCI[addr=" + serverNames[currentNsapIndex] + ":" + portNumbers[currentNsapIndex] + ",AET="
		    + aeTitle + ",state=" + MciState.toString(mciState) + "]";
	} catch (Exception ex) {
	    return "UNKNOWN";
	}
    }

    protected void dump(PrintWriter pw) {
	try {
	    if (serverNames == null) {
		pw.println("serverNames = <null>");
	    } else if (portNumbers == null) {
		pw.println("portNumbers = <null>");
	    } else {
		for (int i = 0; i < serverNames.length; i++) {
		    pw.println("address[" + i + "] = " + serverNames[i] + ":" + portNumbers[i]);
		}
	    }
	    pw.println(StringUtil.dumpValue("currentNsapIndex", currentNsapIndex));
	    pw.println(StringUtil.dumpValue("nsapRetryCount", nsapRetryCount));
	    if (aeTitle == null) {
		pw.println("aeTitle = <null>");
	    } else {
		pw.println("aeTitle = " + aeTitle);
	    }
	    if (serverLinkPassword == null) {
		pw.println("serverLinkPassword = <null>");
	    } else {
		pw.println("serverLinkPassword = **********");
	    }
	    if (localLinkPassword == null) {
		pw.println("localLinkPassword = <null>");
	    } else {
		pw.println("localLinkPassword = **********");
	    }
	    if (cxRequestInfo != null) {
		pw.println("cxRequestInfo = " + cxRequestInfo);
	    }
	    pw.println("channelIo = ");
	    pw.print(StringUtil.dumpObjToString(1, channelIo));
	    if (outboundChannelIo == null) {
		pw.println("outboundChannelIo = <null>");
	    } else if (outboundChannelIo == channelIo) {
		pw.println("outboundChannelIo is the same as channelIo");
	    } else {
		pw.println("outboundChannelIo =");
		pw.print(StringUtil.dumpObjToString(1, outboundChannelIo));
	    }

	    pw.println("socketChannelType = " + SocketChannelType.toString(socketChannelType));
	    pw.println("socketChannelState = " + SocketChannelState.toString(socketChannelState));
	    pw.println("mciState = " + MciState.toString(mciState));
	    pw.println("securityState = " + SecurityState.toString(securityState));

	    pw.println(StringUtil.dumpValue("securityHashKey", securityHashKey));

	    pw.print(StringUtil.dumpBytesToString("securityHashBuf = ", securityHashBuf, false));
	    pw.println("keepAliveState = " + KeepAliveState.toString(keepAliveState));
	    pw.println("lastMsgTime = " + new Date(lastMsgTime));
	    pw.println(StringUtil.dumpValue("originatorSerialNum", originatorSerialNum));

	    if (heldBufList != null && !heldBufList.isEmpty()) {
		pw.println("heldBufList:");
		Object[] bufArray = heldBufList.toArray();
		for (int i = 0; i < bufArray.length; i++) {
		    pw.println("    " + bufArray[i]);
		}
	    }

	    if (inBuf != null)
		pw.println("inBuf = " + inBuf);

	    if (connectSendBuf != null)
		pw.println("connectSendBuf = " + connectSendBuf);

	    if (sendBuf != null)
		pw.println("sendBuf = " + sendBuf);

	} catch (Exception ex) {
	    pw.println("Exception during dump of MCI: " + ex);
	}
    }

}
