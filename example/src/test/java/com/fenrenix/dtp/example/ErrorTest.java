package com.fenrenix.dtp.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.resource.spi.CommException;
import javax.resource.spi.EISSystemException;

import org.junit.Test;

/** Calls that end in the adapter's own error: a service B does not have, and B stopped. */
public class ErrorTest {

	@Test
	public void unknownServiceThenStoppedPeer() throws Exception {
		Pair pair = new Pair("err").start();
		try {
			try {
				LoopbackExample.call(pair.cf, "NOSUCH", "x");
				fail("call of an unknown service returned");
			} catch (EISSystemException e) {
				assertEquals("EIS_EXCEPT", e.getErrorCode());
			}
			pair.b.stop();
			try {
				// fails when A next tries to reach B again (its reconnect waits 20 seconds)
				LoopbackExample.call(pair.cf, LoopbackExample.SERVICE, "x");
				fail("call with B stopped returned");
			} catch (CommException e) {
				assertEquals("COMM_EXCEPT", e.getErrorCode());
			}
		} finally {
			pair.stop();
		}
	}
}
