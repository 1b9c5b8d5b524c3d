/*
 * Binds a connection factory for adapter A through the adapter's naming provider, then checks it
 * from a fresh context. The context must list it under "eis", return a distinct but working
 * instance on lookup, and no longer find it after unbind. The test's own Pair is stopped in
 * finally.
 */
package com.fenrenix.dtp.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.resource.cci.ConnectionFactory;

import org.junit.Test;

import com.fenrenix.dtp.connector.DtpConnectionFactory;
import com.fenrenix.dtp.connector.DtpManagedConnectionFactory;
import com.fenrenix.dtp.naming.DtpReference;

/** The adapter's naming provider, DtpInitialContext, with a connection factory bound through it. */
public class NamingTest {

	@Test
	public void boundConnectionFactoryComesBackWorking() throws Exception {
		Pair pair = new Pair("jndi").start();
		try {
			Hashtable env = new Hashtable();
			// Both contexts are built from this environment, so they use the adapter's provider
			// rather than the default initial context.
			env.put(Context.INITIAL_CONTEXT_FACTORY, "com.fenrenix.dtp.naming.spi.DtpInitialContextFactory");
			DtpManagedConnectionFactory mcf = new DtpManagedConnectionFactory();
			mcf.setResourceAdapter(pair.a);
			DtpConnectionFactory bound = (DtpConnectionFactory) mcf.createConnectionFactory();
			// The factory gets a DtpReference before it is bound; lookup is then expected to
			// return a different object, not the bound one.
			bound.setReference(new DtpReference());
			new InitialContext(env).bind("eis/dtp", bound);

			Context ctx = new InitialContext(env);
			NamingEnumeration names = ctx.list("eis");
			assertEquals("dtp", ((NameClassPair) names.next()).getName());
			Object found = ctx.lookup("eis/dtp");
			assertTrue(found instanceof DtpConnectionFactory && found != bound);
			// Calling "TOUPPER" through the looked-up factory must reach B and turn "hi" into
			// "HI".
			assertEquals("HI", LoopbackExample.call((ConnectionFactory) found, "TOUPPER", "hi"));

			ctx.unbind("eis/dtp");
			try {
				ctx.lookup("eis/dtp");
				fail("found after unbind");
			} catch (NameNotFoundException expected) {
			}
		} finally {
			pair.stop();
		}
	}
}
