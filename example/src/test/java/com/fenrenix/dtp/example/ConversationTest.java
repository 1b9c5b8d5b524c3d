/*
 * Checks conversational calls and a plain call from adapter A to ConversationService on B, which
 * is bound under "ejb/CONV" once the shared Pair has started. Each test opens a connection and
 * keeps one DtpMsgSpec for all its turns, so the conversation and the latest return value carry
 * from turn to turn. The connection is closed in finally. The service joins the pieces it receives
 * and sends them back in upper case while a conversation is open. It then finishes with a success
 * or failure flag, a tpurcode equal to the word count, and the text "done" or "failed".
 */
package com.fenrenix.dtp.example;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.naming.InitialContext;
import javax.resource.cci.Connection;
import javax.resource.cci.InteractionSpec;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fenrenix.dtp.connector.DtpInteraction;
import com.fenrenix.dtp.connector.DtpInteractionSpec;
import com.fenrenix.dtp.connector.DtpMsgConstants;
import com.fenrenix.dtp.connector.DtpMsgSpec;
import com.fenrenix.dtp.connector.STRINGCustomRecord;
import com.fenrenix.dtp.inbound.DtpInboundService;

/** Conversations between A and a service on B, and services that fail with a tpurcode. */
public class ConversationTest {

	/**
	 * Shared by every test in the class; startPair sets it and stopPair stops it.
	 */
	private static Pair pair;

	/**
	 * Receives while it has no control, answers with what it got in upper case, then returns
	 * "done", or fails with the number of words as tpurcode when the first word is "fail".
	 */
	static class ConversationService implements DtpInboundService {
		public Vector getRecordLayoutList() throws Exception {
			Vector layouts = new Vector();
			layouts.add(new STRINGCustomRecord());
			return layouts;
		}

		/**
		 * The first data record starts the text, and each further receive appends its piece after
		 * a space, so the pieces "hello", "one" and "two" become "hello one two".
		 */
		public DtpMsgSpec dtpSvcStart(DtpMsgSpec spec) throws Exception {
			String got = ((STRINGCustomRecord) spec.getDataRecord()).getData();
			DtpInteraction di = spec.getDtpInteraction();
			// Each execute updates the return value on spec, so the loop keeps receiving only
			// while it still reports RETVAL_CONV_IN_PROGRESS_RECV.
			while (spec.getReturnValue() == DtpMsgConstants.RETVAL_CONV_IN_PROGRESS_RECV) {
				spec.setISpec(verb(InteractionSpec.SYNC_RECEIVE, null));
				STRINGCustomRecord next = new STRINGCustomRecord();
				di.execute(spec, null, next);
				got += " " + next.getData();
			}
			// The upper-cased text is sent back only when the call brought an interaction;
			// otherwise the reply below is the only answer.
			if (di != null) {
				spec.setISpec(verb(InteractionSpec.SYNC_SEND, null));
				spec.setFlag(DtpMsgConstants.FLAG_CONV_SEND_ONLY);
				di.execute(spec, string(got.toUpperCase()), null);
			}
			DtpMsgSpec reply = new DtpMsgSpec();
			// The check is case-sensitive and runs on the text as received, not on the upper-cased
			// copy.
			boolean fail = got.startsWith("fail");
			reply.setFlag(fail ? DtpMsgConstants.FLAG_DONE_FAILURE : DtpMsgConstants.FLAG_DONE_SUCCESS);
			// The tpurcode is the number of words split on single spaces: "hello one two" gives 3,
			// "fail now" gives 2 and "fail a b c" gives 4.
			reply.setTpurcode(got.split(" ").length);
			reply.setDataRecord(string(fail ? "failed" : "done"));
			return reply;
		}
	}

	@BeforeClass
	public static void startPair() throws Exception {
		pair = new Pair("conv").start();
		// rebind replaces any earlier object bound under the same name.
		new InitialContext().rebind("ejb/CONV", new ConversationService());
	}

	@AfterClass
	public static void stopPair() {
		pair.stop();
	}

	/**
	 * The function name is set only when one is given, so the service's own turns, which pass
	 * null, leave it unset.
	 */
	static DtpInteractionSpec verb(int verb, String service) throws Exception {
		DtpInteractionSpec spec = new DtpInteractionSpec();
		spec.setInteractionVerb(verb);
		if (service != null) {
			spec.setFunctionName(service);
		}
		return spec;
	}

	static STRINGCustomRecord string(String text) throws Exception {
		STRINGCustomRecord record = new STRINGCustomRecord();
		record.setData(text);
		return record;
	}

	/** Executes one turn with the flag and verb on the conversation of spec. */
	private static String turn(DtpInteraction di, DtpMsgSpec spec, int verb, int flag, String send) throws Exception {
		// A fresh interaction spec goes on the same DtpMsgSpec each turn, so the conversation
		// state stays with spec.
		spec.setISpec(verb(verb, "CONV"));
		spec.setFlag(flag);
		// A SYNC_SEND gets no output record and the method returns null; the receiving verbs get a
		// new record, and its data is returned.
		STRINGCustomRecord received = verb == InteractionSpec.SYNC_SEND ? null : new STRINGCustomRecord();
		di.execute(spec, send == null ? null : string(send), received);
		return received == null ? null : received.getData();
	}

	@Test
	public void conversationSendOnlyThenReceiveOnly() throws Exception {
		Connection con = pair.cf.getConnection();
		try {
			DtpInteraction di = (DtpInteraction) con.createInteraction();
			DtpMsgSpec spec = new DtpMsgSpec();
			// "hello" opens the conversation and "one" goes send-only. "two" with
			// FLAG_CONV_RECV_ONLY ends the service's receive loop. The service therefore answers
			// "HELLO ONE TWO", then "done" with tpurcode 3.
			turn(di, spec, InteractionSpec.SYNC_SEND, DtpMsgConstants.FLAG_NEW_CONV, "hello");
			turn(di, spec, InteractionSpec.SYNC_SEND, DtpMsgConstants.FLAG_CONV_SEND_ONLY, "one");
			turn(di, spec, InteractionSpec.SYNC_SEND, DtpMsgConstants.FLAG_CONV_RECV_ONLY, "two");
			assertEquals("HELLO ONE TWO", turn(di, spec, InteractionSpec.SYNC_RECEIVE, DtpMsgConstants.FLAG_NOT_SET, null));
			assertEquals(DtpMsgConstants.RETVAL_CONV_IN_PROGRESS_RECV, spec.getReturnValue());
			assertEquals("done", turn(di, spec, InteractionSpec.SYNC_RECEIVE, DtpMsgConstants.FLAG_NOT_SET, null));
			assertEquals(DtpMsgConstants.RETVAL_DONE_SUCCESS, spec.getReturnValue());
			assertEquals(3, spec.getTpurcode());
		} finally {
			con.close();
		}
	}

	@Test
	public void conversationEndsInFailure() throws Exception {
		Connection con = pair.cf.getConnection();
		try {
			DtpInteraction di = (DtpInteraction) con.createInteraction();
			DtpMsgSpec spec = new DtpMsgSpec();
			// FLAG_NEW_CONV_RECV_ONLY opens the conversation and hands it over in a single
			// send-receive. The service therefore gets only "fail now", sends back "FAIL NOW", and
			// ends with a failure and tpurcode 2.
			assertEquals("FAIL NOW", turn(di, spec, InteractionSpec.SYNC_SEND_RECEIVE, DtpMsgConstants.FLAG_NEW_CONV_RECV_ONLY, "fail now"));
			assertEquals(DtpMsgConstants.RETVAL_CONV_IN_PROGRESS_RECV, spec.getReturnValue());
			assertEquals("failed", turn(di, spec, InteractionSpec.SYNC_RECEIVE, DtpMsgConstants.FLAG_NOT_SET, null));
			assertEquals(DtpMsgConstants.RETVAL_DONE_FAILURE, spec.getReturnValue());
			assertEquals(2, spec.getTpurcode());
		} finally {
			con.close();
		}
	}

	@Test
	public void serviceFailureComesBackWithItsTpurcode() throws Exception {
		Connection con = pair.cf.getConnection();
		try {
			DtpInteraction di = (DtpInteraction) con.createInteraction();
			DtpMsgSpec spec = new DtpMsgSpec();
			// No conversation is opened; this single round trip yields the failure reply with
			// tpurcode 4, the number of words in "fail a b c".
			assertEquals("failed", turn(di, spec, InteractionSpec.SYNC_SEND_RECEIVE, DtpMsgConstants.FLAG_NO_CONV, "fail a b c"));
			assertEquals(DtpMsgConstants.RETVAL_DONE_FAILURE, spec.getReturnValue());
			assertEquals(4, spec.getTpurcode());
		} finally {
			con.close();
		}
	}
}
