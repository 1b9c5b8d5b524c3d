package com.fenrenix.dtp.naming.spi;

import com.fenrenix.dtp.naming.DtpInitialContext;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * The class contains the method for getting the initial context for the
 * JNDI service provider for the (connector object) RA for DTP
 */

public class DtpInitialContextFactory implements InitialContextFactory
{
	/**
	 * Returns the initial context for the JNDI service provider for the RA for DTP
	 * @param env The environment under which to create the context
	 * @throws NamingException if there were problems creating the context
	 * @return The initial context for the RA for DTP
	 */
	public Context getInitialContext(Hashtable env) throws NamingException
	{
		return new DtpInitialContext(env);
	}
}
