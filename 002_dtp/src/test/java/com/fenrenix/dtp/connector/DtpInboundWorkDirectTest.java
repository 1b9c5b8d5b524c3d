/*
 * Runs the adapter in 2200Direct mode with an in-process inbound service registered under "UPPER",
 * then drives it through a CCI connection: a one-shot call, a send followed by a separate receive,
 * a two-turn conversation, an unknown service, view types written in lower case, and local
 * transactions. One adapter and one connection are shared by every test: startAdapter builds them
 * before any test runs, and stopAdapter closes the connection, then stops the adapter, then
 * deletes its folder. Each test opens its own Interaction and closes it at the end, while msgSpec
 * and execute build the request spec and move text in and out of XOCTET records.
 */
package com.fenrenix.dtp.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenrenix.dtp.inbound.DtpInboundService;

import java.util.Vector;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.LocalTransaction;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** 2200Direct: the CCI Interaction calls a DtpInboundService of the same adapter through the OS 2200 TMAPI. */
public class DtpInboundWorkDirectTest {

    private static DtpResourceAdapterTest adapters = new DtpResourceAdapterTest();
    private static DtpResourceAdapter ra;
    private static Connection con;

    /**
     * Answers the text in upper case with its length as tpurcode; a text starting "fail" fails,
     * and one starting "lower" gets a reply whose view type is set in lower case.
     */
    static class UpperService implements DtpInboundService {
        /**
         * The reply's tpurcode is the length of the request text, so "hello" gives 5 and "failing"
         * gives 7, the numbers the tests check.
         */
        public DtpMsgSpec dtpSvcStart(DtpMsgSpec request) throws Exception {
            // The cast assumes the caller sent an XOCTET record; a record of any other class ends
            // the call with a ClassCastException.
            String text = ((XOCTETCustomRecord) request.getDataRecord()).getData();
            XOCTETCustomRecord out = new XOCTETCustomRecord();
            out.setData(text.toUpperCase());
            if (text.startsWith("lower")) {
                out.setViewType("x_octet");
            }
            DtpMsgSpec reply = new DtpMsgSpec();
            reply.setDataRecord(out);
            reply.setTpurcode(text.length());
            // "failing" starts with "fail", so the failure test gets FLAG_DONE_FAILURE; every
            // other text gets FLAG_DONE_SUCCESS.
            reply.setFlag(text.startsWith("fail") ? DtpMsgConstants.FLAG_DONE_FAILURE : DtpMsgConstants.FLAG_DONE_SUCCESS);
            return reply;
        }

        public Vector getRecordLayoutList() throws Exception {
            Vector layouts = new Vector();
            layouts.add(new XOCTETCustomRecord());
            return layouts;
        }
    }

    @BeforeClass
    public static void startAdapter() throws Exception {
        // Must come before configuredAdapter, which calls newFolder on this folder.
        adapters.tmp.create();
        ra = adapters.configuredAdapter("direct");
        // The direct mode is set before start, together with the service cache entry below, so the
        // adapter starts with both already in place.
        ra.set2200Direct("Y");
        // Registers the service under the function name the tests use; a call to any other name,
        // such as "NOSUCH", is expected to fail with TPENOENT.
        ra.serviceEjbCache.put("UPPER", new UpperService());
        ra.start(DtpResourceAdapterTest.bootstrapContext());
        // The managed connection factory is bound to the started adapter, and the one connection
        // it gives is kept for all tests.
        DtpManagedConnectionFactory mcf = new DtpManagedConnectionFactory();
        mcf.setResourceAdapter(ra);
        con = ((ConnectionFactory) mcf.createConnectionFactory()).getConnection();
    }

    @AfterClass
    public static void stopAdapter() throws Exception {
        // The connection closes while the adapter is still running, and the folder that holds the
        // adapter's files is deleted only after the adapter has stopped.
        con.close();
        ra.stop();
        adapters.tmp.delete();
    }

    /**
     * Wraps a DtpInteractionSpec holding the service name and verb inside a DtpMsgSpec with the
     * given flag; the caller keeps the DtpMsgSpec so it can read tpurcode and the return value
     * after execute.
     */
    private static DtpMsgSpec msgSpec(String service, int verb, int flag) throws Exception {
        DtpInteractionSpec spec = new DtpInteractionSpec();
        spec.setFunctionName(service);
        spec.setInteractionVerb(verb);
        DtpMsgSpec mSpec = new DtpMsgSpec();
        mSpec.setISpec(spec);
        mSpec.setFlag(flag);
        return mSpec;
    }

    private static XOCTETCustomRecord text(String data) throws Exception {
        XOCTETCustomRecord rec = new XOCTETCustomRecord();
        rec.setData(data);
        return rec;
    }

    /** Sends text with the DtpMsgSpec's verb and flag, and returns what came back, if anything. */
    private static String execute(Interaction interaction, DtpMsgSpec mSpec, String data) throws Exception {
        // A fresh output record for each call; for a send-only verb nothing is expected back and
        // callers ignore the result.
        XOCTETCustomRecord out = new XOCTETCustomRecord();
        ((DtpInteraction) interaction).execute(mSpec, data == null ? null : text(data), out);
        return out.getData();
    }

    @Test
    public void callsAndConversationsReachTheInboundService() throws Exception {
        Interaction interaction = con.createInteraction();
        DtpMsgSpec call = msgSpec("UPPER", InteractionSpec.SYNC_SEND_RECEIVE, 1);
        assertEquals("HELLO", execute(interaction, call, "hello"));
        // The reply fields are read from the same DtpMsgSpec that was passed to execute.
        assertEquals(5, call.getTpurcode());

        // acall, then getReply
        execute(interaction, msgSpec("UPPER", InteractionSpec.SYNC_SEND, 1), "async");
        // Flag 0 and SYNC_RECEIVE collect the reply to the SYNC_SEND above, and the return value
        // is read from this receiving spec.
        DtpMsgSpec reply = msgSpec("UPPER", InteractionSpec.SYNC_RECEIVE, 0);
        assertEquals("ASYNC", execute(interaction, reply, null));
        assertEquals(DtpMsgConstants.RETVAL_DONE_SUCCESS, reply.getReturnValue());

        // a conversation: each turn the service answers and the caller may send again
        DtpMsgSpec conversation = msgSpec("UPPER", InteractionSpec.SYNC_SEND, DtpMsgConstants.FLAG_NEW_CONV_RECV_ONLY);
        execute(interaction, conversation, "one");
        conversation.getISpec().setInteractionVerb(InteractionSpec.SYNC_RECEIVE);
        assertEquals("ONE", execute(interaction, conversation, null));
        // RETVAL_CONV_IN_PROGRESS_SEND after the first answer is what allows the caller to send
        // "two" on the same conversation.
        assertEquals(DtpMsgConstants.RETVAL_CONV_IN_PROGRESS_SEND, conversation.getReturnValue());
        conversation.getISpec().setInteractionVerb(InteractionSpec.SYNC_SEND);
        // Later turns use FLAG_CONV_RECV_ONLY instead of the flag that opens a new conversation.
        conversation.setFlag(DtpMsgConstants.FLAG_CONV_RECV_ONLY);
        execute(interaction, conversation, "two");
        conversation.getISpec().setInteractionVerb(InteractionSpec.SYNC_RECEIVE);
        assertEquals("TWO", execute(interaction, conversation, null));

        try {
            execute(interaction, msgSpec("NOSUCH", InteractionSpec.SYNC_SEND_RECEIVE, 1), "x");
            fail("unknown service answered");
        } catch (ResourceException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("TPENOENT"));
        }
        interaction.close();
    }

    @Test
    public void viewTypeSetInLowerCaseIsAcceptedInTheCallAndTheReply() throws Exception {
        Interaction interaction = con.createInteraction();
        // The request carries the view type in lower case, and because the text starts with
        // "lower", the service's reply does too, so both directions are exercised in one call.
        XOCTETCustomRecord in = text("lower case");
        in.setViewType("x_octet");
        XOCTETCustomRecord out = new XOCTETCustomRecord();
        ((DtpInteraction) interaction).execute(msgSpec("UPPER", InteractionSpec.SYNC_SEND_RECEIVE, 1), in, out);
        assertEquals("LOWER CASE", out.getData());
        interaction.close();
    }

    @Test
    public void rollbackEndsTheTransactionOfTheConnection() throws Exception {
        LocalTransaction tx = con.getLocalTransaction();
        tx.begin();
        tx.rollback();
        // Begin followed straight away by rollback, with no interaction between them, must still
        // leave the managed connection out of its transaction.
        assertFalse(((DtpConnection) con).getManagedConnection().getInTrans());
    }

    @Test
    public void failedServiceRollsTheTransactionBack() throws Exception {
        Interaction interaction = con.createInteraction();
        LocalTransaction tx = con.getLocalTransaction();
        tx.begin();
        DtpMsgSpec call = msgSpec("UPPER", InteractionSpec.SYNC_SEND_RECEIVE, 1);
        try {
            execute(interaction, call, "failing");
            fail("failed service answered");
        } catch (ResourceException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("TPESVCFAIL"));
        }
        // tpurcode is still filled in from the failed reply ("failing" has 7 characters) even
        // though execute threw.
        assertEquals(7, call.getTpurcode());
        try {
            // After a service failure inside the transaction, commit is expected to report
            // TX_ROLLBACK rather than succeed.
            tx.commit();
            fail("committed a failed service's transaction");
        } catch (ResourceException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("TX_ROLLBACK"));
        }
        interaction.close();
    }
}
