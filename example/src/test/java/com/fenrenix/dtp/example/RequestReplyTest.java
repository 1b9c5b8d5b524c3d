/*
 * Starts one Pair for the whole class and sends records from A to the ECHO service on B, which
 * Pair binds to an EchoService. Each test checks that the reply is the expected change of what it
 * sent. One test instead runs the example program with standard output captured and checks its
 * exit code and printed answer.
 */
package com.fenrenix.dtp.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import javax.resource.cci.Record;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fenrenix.dtp.connector.CARRAYCustomRecord;
import com.fenrenix.dtp.connector.DtpInteractionSpec;
import com.fenrenix.dtp.connector.STRINGCustomRecord;
import com.fenrenix.dtp.connector.XMLCustomRecord;
import com.fenrenix.dtp.connector.XOCTETCustomRecord;

/** Request/reply from A to a service on B, with each kind of buffer. */
public class RequestReplyTest {

	private static Pair pair;

	@BeforeClass
	public static void startPair() throws Exception {
		pair = new Pair("rr").start();
	}

	@AfterClass
	public static void stopPair() {
		pair.stop();
	}

	/**
	 * Opens a new connection for every call and closes it in finally. The caller supplies both
	 * records, and execute fills the output record.
	 */
	private static void call(Record in, Record out) throws Exception {
		Connection con = pair.cf.getConnection();
		try {
			Interaction interaction = con.createInteraction();
			DtpInteractionSpec spec = new DtpInteractionSpec();
			spec.setFunctionName("ECHO");
			interaction.execute(spec, in, out);
		} finally {
			con.close();
		}
	}

	@Test
	public void theExamplePrintsTheAnswerOfB() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Standard output is redirected to a buffer and restored in finally even if run throws, so
		// later tests print normally again.
		System.setOut(new PrintStream(out, true));
		int rc;
		try {
			rc = LoopbackExample.run(new String[] { "hello", "world" }, "../install", "target/run-example");
		} finally {
			System.setOut(stdout);
		}
		assertEquals(0, rc);
		// The captured output is the assertion message, so a failure shows what the example
		// printed.
		assertEquals(out.toString(), true, out.toString().contains("B answered: HELLO WORLD"));
	}

	@Test
	public void viewRecord() throws Exception {
		OrderRecord in = new OrderRecord();
		// The expected reply is id 42, quantity 6, price 4.5, "WIDGET" and the notes swapped. 2.25
		// and 4.5 are exact in binary, so a delta of 0 holds.
		in.setOrderId(41);
		in.setQuantity((short) 3);
		in.setPrice(2.25);
		in.setItem("widget");
		in.setNotes(new String[] { "first", "second" });
		OrderRecord out = new OrderRecord();
		call(in, out);
		assertEquals(Integer.valueOf(42), out.getOrderId());
		assertEquals(Short.valueOf((short) 6), out.getQuantity());
		assertEquals(4.5, out.getPrice(), 0);
		assertEquals("WIDGET", out.getItem());
		assertEquals("second", out.getNotes(0));
		assertEquals("first", out.getNotes(1));
	}

	@Test
	public void buffers() throws Exception {
		XOCTETCustomRecord octetIn = new XOCTETCustomRecord(true);
		// (byte) 0xff is -1; the reply must hold the same four bytes in reverse order.
		octetIn.setData(new byte[] { 0, 1, 2, (byte) 0xff });
		XOCTETCustomRecord octetOut = new XOCTETCustomRecord(true);
		call(octetIn, octetOut);
		assertArrayEquals(new byte[] { (byte) 0xff, 2, 1, 0 }, octetOut.getByteData());

		STRINGCustomRecord stringIn = new STRINGCustomRecord();
		stringIn.setData("text");
		STRINGCustomRecord stringOut = new STRINGCustomRecord();
		call(stringIn, stringOut);
		assertEquals("text!", stringOut.getData());

		CARRAYCustomRecord carrayIn = new CARRAYCustomRecord(true);
		// The zero byte sits in the middle, so reversal leaves it in place and the check shows it
		// survives the round trip.
		carrayIn.setData(new byte[] { 'a', 0, 'c' });
		CARRAYCustomRecord carrayOut = new CARRAYCustomRecord(true);
		call(carrayIn, carrayOut);
		assertArrayEquals(new byte[] { 'c', 0, 'a' }, carrayOut.getByteData());

		XMLCustomRecord xmlIn = new XMLCustomRecord();
		xmlIn.setData("<a>b</a>");
		XMLCustomRecord xmlOut = new XMLCustomRecord();
		call(xmlIn, xmlOut);
		assertEquals("<echo><a>b</a></echo>", xmlOut.getData());
	}
}
