package com.fenrenix.dtp.naming;

import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * The initial context of the JNDI service provider for the RA for DTP.
 * Not written yet (issue 7).
 */
public class DtpInitialContext extends InitialContext
{
	public DtpInitialContext(Hashtable env) throws NamingException
	{
		super(true);
		throw new NamingException("DtpInitialContext: not written yet (issue 7)");
	}
}
