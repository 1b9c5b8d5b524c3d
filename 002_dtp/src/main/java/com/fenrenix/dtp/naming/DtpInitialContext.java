/*
 * Keeps every binding in one static map, keyed by the whole name string and guarded by
 * synchronizing on that map. Name arguments are turned into strings, so both overloads of each
 * operation share one path. A name with slashes is a plain key, not a subcontext, and listing
 * filters the keys by prefix. Each context holds its own copy of the environment, which it passes
 * to NamingManager on bind and lookup.
 */
package com.fenrenix.dtp.naming;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.spi.NamingManager;

/**
 * The initial context of the JNDI service provider for the RA for DTP, for using the
 * connector outside an application server. One flat name space is shared by all the
 * contexts created in a JVM. On bind the state factories are applied and a Referenceable
 * is stored as its Reference; on lookup the object factories rebuild the object, so a
 * DtpReference comes back as a connection factory.
 */
public class DtpInitialContext implements Context
{
	/** The objects bound through any DtpInitialContext in this JVM, by name */
	private static final Map bindings = new HashMap();

	/**
	 * The private copy of the environment; addToEnvironment changes only this context, not the
	 * caller's table or other contexts.
	 */
	private final Hashtable env;

	public DtpInitialContext(Hashtable env) throws NamingException
	{
		// A null environment becomes an empty table; cloning means later changes by the caller do
		// not reach this context.
		this.env = (env == null) ? new Hashtable() : (Hashtable) env.clone();
	}

	public Object lookup(Name name) throws NamingException
	{
		return lookup(name.toString());
	}

	public Object lookup(String name) throws NamingException
	{
		// The empty name stands for the context itself, so a new context with this environment is
		// returned.
		if (name.length() == 0) {
			return new DtpInitialContext(env);
		}
		Object object;
		// containsKey is checked separately because a name may be bound to null, which get alone
		// could not tell from an unbound name.
		synchronized (bindings) {
			if (!bindings.containsKey(name)) {
				throw new NameNotFoundException(name);
			}
			object = bindings.get(name);
		}
		// The factory call runs outside the lock, so a slow factory does not hold up other threads
		// using the shared map.
		try {
			return NamingManager.getObjectInstance(object, new CompositeName(name), this, env);
		} catch (NamingException ne) {
			throw ne;
		} catch (Exception e) {
			NamingException ne = new NamingException(name + ": " + e);
			ne.setRootCause(e);
			throw ne;
		}
	}

	public void bind(Name name, Object obj) throws NamingException
	{
		bind(name.toString(), obj);
	}

	public void bind(String name, Object obj) throws NamingException
	{
		put(name, obj, false);
	}

	public void rebind(Name name, Object obj) throws NamingException
	{
		rebind(name.toString(), obj);
	}

	public void rebind(String name, Object obj) throws NamingException
	{
		put(name, obj, true);
	}

	/** Binds the state to bind of obj; a Referenceable is stored as its Reference. */
	private void put(String name, Object obj, boolean replace) throws NamingException
	{
		// The empty name is kept for the context itself and cannot be bound.
		if (name.length() == 0) {
			throw new InvalidNameException("empty name");
		}
		Object state = NamingManager.getStateToBind(obj, new CompositeName(name), this, env);
		// If getReference returns null, the state itself is stored instead.
		if (state instanceof Referenceable) {
			Reference reference = ((Referenceable) state).getReference();
			if (reference != null) {
				state = reference;
			}
		}
		// The check and the put share one lock, so two concurrent binds of the same name cannot
		// both succeed.
		synchronized (bindings) {
			if (!replace && bindings.containsKey(name)) {
				throw new NameAlreadyBoundException(name);
			}
			bindings.put(name, state);
		}
	}

	public void unbind(Name name) throws NamingException
	{
		unbind(name.toString());
	}

	public void unbind(String name) throws NamingException
	{
		// Unbinding a name that is not bound does nothing and throws no exception.
		synchronized (bindings) {
			bindings.remove(name);
		}
	}

	public void rename(Name oldName, Name newName) throws NamingException
	{
		rename(oldName.toString(), newName.toString());
	}

	public void rename(String oldName, String newName) throws NamingException
	{
		// The whole rename is done under the lock; renaming a name to itself, as rename("a", "a"),
		// throws NameAlreadyBoundException.
		synchronized (bindings) {
			if (!bindings.containsKey(oldName)) {
				throw new NameNotFoundException(oldName);
			}
			if (bindings.containsKey(newName)) {
				throw new NameAlreadyBoundException(newName);
			}
			bindings.put(newName, bindings.remove(oldName));
		}
	}

	public NamingEnumeration list(Name name) throws NamingException
	{
		return list(name.toString());
	}

	/** The names bound under name ("" for all), with the class of each bound object. */
	public NamingEnumeration list(String name) throws NamingException
	{
		List pairs = new ArrayList();
		// Built on listBindings, so each class name is that of the object the factories return,
		// not of the stored Reference.
		NamingEnumeration all = listBindings(name);
		while (all.hasMore()) {
			Binding binding = (Binding) all.next();
			pairs.add(new NameClassPair(binding.getName(), binding.getClassName()));
		}
		return new ListEnumeration(pairs);
	}

	public NamingEnumeration listBindings(Name name) throws NamingException
	{
		return listBindings(name.toString());
	}

	/** The objects bound under name ("" for all), as lookup returns them. */
	public NamingEnumeration listBindings(String name) throws NamingException
	{
		// For "eis", keys "eis/dtp" and "eis/a/b" match as "dtp" and "a/b", while "eis" itself and
		// "eisx/a" do not; "" matches every key.
		String prefix = (name.length() == 0) ? "" : name + "/";
		List names = new ArrayList();
		synchronized (bindings) {
			Iterator it = bindings.keySet().iterator();
			while (it.hasNext()) {
				String bound = (String) it.next();
				if (bound.startsWith(prefix)) {
					names.add(bound);
				}
			}
		}
		// Sorting gives a stable order, as the HashMap has none.
		Collections.sort(names);
		List list = new ArrayList();
		for (int i = 0; i < names.size(); i++) {
			String bound = (String) names.get(i);
			// Each lookup runs after the lock is released, so a name unbound in between makes this
			// throw NameNotFoundException.
			list.add(new Binding(bound.substring(prefix.length()), lookup(bound)));
		}
		return new ListEnumeration(list);
	}

	public void destroySubcontext(Name name) throws NamingException
	{
		destroySubcontext(name.toString());
	}

	public void destroySubcontext(String name) throws NamingException
	{
		// The name space is flat, so there are no subcontexts to destroy or create.
		throw new OperationNotSupportedException("subcontexts: " + name);
	}

	public Context createSubcontext(Name name) throws NamingException
	{
		return createSubcontext(name.toString());
	}

	public Context createSubcontext(String name) throws NamingException
	{
		throw new OperationNotSupportedException("subcontexts: " + name);
	}

	public Object lookupLink(Name name) throws NamingException
	{
		// No links are stored, so this is the same as lookup.
		return lookup(name);
	}

	public Object lookupLink(String name) throws NamingException
	{
		return lookup(name);
	}

	public NameParser getNameParser(Name name) throws NamingException
	{
		return getNameParser(name.toString());
	}

	public NameParser getNameParser(String name) throws NamingException
	{
		// Every name parses to a CompositeName, matching how the other methods build names.
		return new NameParser() {
			public Name parse(String n) throws NamingException
			{
				return new CompositeName(n);
			}
		};
	}

	public Name composeName(Name name, Name prefix) throws NamingException
	{
		// The prefix is cloned so the caller's Name is left unchanged; composeName("b", "a") gives
		// "a/b".
		return ((Name) prefix.clone()).addAll(name);
	}

	public String composeName(String name, String prefix) throws NamingException
	{
		return composeName(new CompositeName(name), new CompositeName(prefix)).toString();
	}

	public Object addToEnvironment(String propName, Object propVal) throws NamingException
	{
		return env.put(propName, propVal);
	}

	public Object removeFromEnvironment(String propName) throws NamingException
	{
		return env.remove(propName);
	}

	public Hashtable getEnvironment() throws NamingException
	{
		return (Hashtable) env.clone();
	}

	/**
	 * The bindings live in the static map, so they outlive the context.
	 */
	public void close() throws NamingException
	{
	}

	public String getNameInNamespace() throws NamingException
	{
		// The flat name space has only its root, named by the empty string.
		return "";
	}

	/** The result of list and listBindings. */
	private static class ListEnumeration implements NamingEnumeration
	{
		/**
		 * Iterates a list filled before construction, so later binds do not change an enumeration
		 * already returned.
		 */
		private final Iterator it;

		ListEnumeration(List list)
		{
			it = list.iterator();
		}

		public boolean hasMore()
		{
			return it.hasNext();
		}

		public Object next()
		{
			return it.next();
		}

		public boolean hasMoreElements()
		{
			return it.hasNext();
		}

		public Object nextElement()
		{
			return it.next();
		}

		public void close()
		{
		}
	}
}
