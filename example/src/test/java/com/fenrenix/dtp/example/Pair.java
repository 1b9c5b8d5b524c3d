package com.fenrenix.dtp.example;

import java.io.File;

import javax.naming.InitialContext;
import javax.resource.cci.ConnectionFactory;

import com.fenrenix.dtp.connector.DtpResourceAdapter;

/**
 * Two adapters, A and B, each the other's peer on loopback, made and started the way the
 * example does it; the test services bound where B looks them up.
 */
class Pair {
	private static int pairs;

	static {
		LoopbackExample.useObjectStore(new File("target/ObjectStore"));
		try {
			InitialContext ctx = new InitialContext();
			ctx.rebind(LoopbackExample.SERVICE_JNDI_NAME, new ExampleService());
			ctx.rebind("ejb/ECHO", new EchoService());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	final DtpResourceAdapter a;
	final DtpResourceAdapter b;
	ConnectionFactory cf;

	/** The pair, configured; start() starts it. AE titles and ports differ from pair to pair. */
	Pair(String name) throws Exception {
		int n;
		synchronized (Pair.class) {
			n = ++pairs;
		}
		String run = new File("target/run-" + name).getPath();
		new File(run).mkdirs();
		int portA = LoopbackExample.freePort();
		int portB = LoopbackExample.freePort();
		a = LoopbackExample.createAdapter(name + "A", portA, "1.3." + n + ".1", portB, "1.3." + n + ".2", "../install", run);
		b = LoopbackExample.createAdapter(name + "B", portB, "1.3." + n + ".2", portA, "1.3." + n + ".1", "../install", run);
	}

	Pair start() throws Exception {
		LoopbackExample.start(b);
		LoopbackExample.start(a);
		cf = LoopbackExample.connectionFactory(a);
		return this;
	}

	void stop() {
		a.stop();
		b.stop();
	}
}
