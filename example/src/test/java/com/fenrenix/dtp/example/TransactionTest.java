/*
 * Tests local and XA transactions that A's connection runs against the service bound as ejb/TX on
 * B's side. startPair starts the pair once for the class and binds TransactionalService. Each
 * dtpSvcStart registers a Synchronization that appends "<text> committed" or "<text> rolled back"
 * to the shared outcomes list. Each test then blocks in awaitOutcome until that entry appears or
 * ten seconds pass. The XA test then reads A's transaction log and checks that recovery finds
 * nothing in doubt.
 */
package com.fenrenix.dtp.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fenrenix.dtp.connector.DtpInteractionSpec;
import com.fenrenix.dtp.connector.DtpMsgSpec;
import com.fenrenix.dtp.connector.DtpXAResourceRecovery;
import com.fenrenix.dtp.connector.DumpTransLog;
import com.fenrenix.dtp.connector.STRINGCustomRecord;
import com.fenrenix.dtp.inbound.DtpInboundService;

/** Local and XA transactions from A across the link to a service on B. */
public class TransactionTest {

	/**
	 * Set once in startPair and stopped in stopPair; both tests share it.
	 */
	private static Pair pair;

	/** What the transactions on B's side ended in, as its service saw them. */
	static final List outcomes = new ArrayList();

	/** Registers for the end of the transaction it runs in and answers "ok". */
	static class TransactionalService implements DtpInboundService {
		public Vector getRecordLayoutList() throws Exception {
			Vector layouts = new Vector();
			layouts.add(new STRINGCustomRecord());
			return layouts;
		}

		public DtpMsgSpec dtpSvcStart(DtpMsgSpec spec) throws Exception {
			// Final so the Synchronization can still read the request text after this call has
			// returned.
			final String text = ((STRINGCustomRecord) spec.getDataRecord()).getData();
			// getTransaction gives the transaction bound to the current thread, so the service
			// must run inside a transaction for this registration to succeed.
			LoopbackExample.transactionManager().getTransaction().registerSynchronization(new Synchronization() {
				public void beforeCompletion() {
				}

				public void afterCompletion(int status) {
					synchronized (outcomes) {
						// Any status other than STATUS_COMMITTED, STATUS_UNKNOWN included, is
						// recorded as rolled back.
						outcomes.add(text + (status == Status.STATUS_COMMITTED ? " committed" : " rolled back"));
						// Wakes awaitOutcome, which waits on the same monitor.
						outcomes.notifyAll();
					}
				}
			});
			STRINGCustomRecord out = new STRINGCustomRecord();
			out.setData("ok");
			DtpMsgSpec reply = new DtpMsgSpec();
			reply.setDataRecord(out);
			return reply;
		}
	}

	/** A second resource in A's transaction, so that it commits in two phases; records the calls. */
	static class Recorder implements XAResource {
		/**
		 * Kept in call order, so the tests can compare its toString, for example "[prepare,
		 * commit]".
		 */
		final List calls = new ArrayList();

		public void start(Xid xid, int flags) {
		}

		public void end(Xid xid, int flags) {
		}

		public int prepare(Xid xid) {
			calls.add("prepare");
			// Votes yes, so a two-phase commit goes on to commit(xid, false).
			return XA_OK;
		}

		public void commit(Xid xid, boolean onePhase) {
			calls.add(onePhase ? "commit one phase" : "commit");
		}

		public void rollback(Xid xid) {
			calls.add("rollback");
		}

		public void forget(Xid xid) {
		}

		public Xid[] recover(int flag) {
			// Reports no in-doubt branches, so this resource adds nothing to recovery.
			return new Xid[0];
		}

		public boolean isSameRM(XAResource other) {
			// Matches only itself, so the transaction manager keeps it as a separate branch rather
			// than joining it with another resource.
			return other == this;
		}

		public int getTransactionTimeout() {
			return 0;
		}

		public boolean setTransactionTimeout(int seconds) {
			return false;
		}
	}

	@BeforeClass
	public static void startPair() throws Exception {
		pair = new Pair("tx").start();
		// Bound under ejb/TX; call and LoopbackExample.call name the function "TX".
		new InitialContext().rebind("ejb/TX", new TransactionalService());
	}

	@AfterClass
	public static void stopPair() {
		pair.stop();
	}

	private static String call(Connection con, String text) throws Exception {
		Interaction interaction = con.createInteraction();
		DtpInteractionSpec spec = new DtpInteractionSpec();
		spec.setFunctionName("TX");
		STRINGCustomRecord in = new STRINGCustomRecord();
		in.setData(text);
		STRINGCustomRecord out = new STRINGCustomRecord();
		interaction.execute(spec, in, out);
		return out.getData();
	}

	/** Waits for B's side to see the end of the transaction. */
	private static void awaitOutcome(String outcome) throws Exception {
		// Deadline of 10000 ms from now.
		long end = System.currentTimeMillis() + 10000;
		synchronized (outcomes) {
			while (!outcomes.contains(outcome) && System.currentTimeMillis() < end) {
				// The timed wait wakes every 100 ms to recheck the deadline, even when no
				// notifyAll comes.
				outcomes.wait(100);
			}
			// On timeout, the failure message lists the outcomes seen so far.
			assertTrue(outcomes.toString(), outcomes.contains(outcome));
		}
	}

	@Test
	public void localTransactionCommitAndRollback() throws Exception {
		Connection con = pair.cf.getConnection();
		try {
			LocalTransaction lt = con.getLocalTransaction();
			lt.begin();
			assertEquals("ok", call(con, "local 1"));
			// Commits the local transaction on the connection; B's side should report "local 1
			// committed".
			lt.commit();
			awaitOutcome("local 1 committed");
			// Reuses the same connection for a second local transaction, which ends in rollback.
			lt.begin();
			assertEquals("ok", call(con, "local 2"));
			lt.rollback();
			awaitOutcome("local 2 rolled back");
		} finally {
			con.close();
		}
	}

	@Test
	public void xaTransactionsThenTransactionLogAndRecovery() throws Exception {
		TransactionManager tm = LoopbackExample.transactionManager();
		Recorder recorder = new Recorder();
		tm.begin();
		// The recorder plus the resource that the call enlists make two resources, so commit must
		// run both phases.
		tm.getTransaction().enlistResource(recorder);
		assertEquals("ok", LoopbackExample.call(pair.cf, "TX", "xa 1"));
		tm.commit();
		// Shows prepare followed by a two-phase commit, not "commit one phase".
		assertEquals("[prepare, commit]", recorder.calls.toString());
		awaitOutcome("xa 1 committed");

		recorder.calls.clear();
		tm.begin();
		tm.getTransaction().enlistResource(recorder);
		assertEquals("ok", LoopbackExample.call(pair.cf, "TX", "xa 2"));
		tm.rollback();
		// A rollback that follows no prepare gives the single entry "rollback".
		assertEquals("[rollback]", recorder.calls.toString());
		awaitOutcome("xa 2 rolled back");

		PrintStream stdout = System.out;
		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		// DumpTransLog writes to System.out, so output is captured here and restored in finally,
		// even if main throws.
		System.setOut(new PrintStream(dump, true));
		try {
			DumpTransLog.main(new String[] { pair.a.getTransLogFilePath() });
		} finally {
			System.setOut(stdout);
		}
		// After one committed and one rolled-back transaction, the dump must show the control,
		// prepare and forget records.
		assertTrue(dump.toString(), dump.toString().contains("Control Record Information:"));
		assertTrue(dump.toString(), dump.toString().contains("Prepare Record:"));
		assertTrue(dump.toString(), dump.toString().contains("Forget Record:"));

		// TMSTARTRSCAN and TMENDRSCAN together run the whole scan in one call; no branch is left
		// in doubt.
		assertEquals(0, pair.a.getXAResource().recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN).length);
		DtpXAResourceRecovery recovery = new DtpXAResourceRecovery();
		recovery.initialise("");
		// Initialised with an empty argument, the recovery module must report no resources to
		// recover.
		assertFalse(recovery.hasMoreResources());
	}
}
