package com.fenrenix.dtp.example;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;
import javax.resource.spi.BootstrapContext;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.XATerminator;
import javax.resource.spi.work.ExecutionContext;
import javax.resource.spi.work.Work;
import javax.resource.spi.work.WorkCompletedException;
import javax.resource.spi.work.WorkContext;
import javax.resource.spi.work.WorkException;
import javax.resource.spi.work.WorkListener;
import javax.resource.spi.work.WorkManager;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.TransactionSynchronizationRegistry;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.arjuna.ats.arjuna.common.ObjectStoreEnvironmentBean;
import com.arjuna.ats.internal.jta.transaction.arjunacore.jca.SubordinationManager;
import com.arjuna.ats.internal.jta.transaction.arjunacore.jca.XATerminatorImple;
import com.arjuna.common.internal.util.propertyservice.BeanPopulator;
import com.fenrenix.dtp.admin.DtpAdminImpl;
import com.fenrenix.dtp.connector.DtpInteractionSpec;
import com.fenrenix.dtp.connector.DtpManagedConnectionFactory;
import com.fenrenix.dtp.connector.DtpResourceAdapter;
import com.fenrenix.dtp.connector.RaRunState;
import com.fenrenix.dtp.connector.STRINGCustomRecord;

/**
 * The start of the resource adapter outside an application server: two adapters, A and B,
 * talk over loopback, each the other's remote DTP server. The example does the container's
 * part and no more: it sets each adapter's bean properties as ra.xml gives them, starts it
 * with a BootstrapContext (a WorkManager running Work on threads, the XATerminator of the
 * transaction manager), hosts an inbound service for B under JNDI, and gives A's
 * ManagedConnectionFactory a ConnectionManager that creates, matches and enlists managed
 * connections. Then A calls B's service through CCI with the text of the command line.
 *
 * <pre>java com.fenrenix.dtp.example.LoopbackExample [-stayup RMI-PORT] text ...</pre>
 *
 * With -stayup it stays up after the call, with the administration objects of A and B in an
 * RMI registry on RMI-PORT, until A is shut down (DtpAdmin.shutdownRa) or the process
 * is stopped.
 */
public class LoopbackExample {

	/** The service that B hosts. */
	public static final String SERVICE = "TOUPPER";

	/** The JNDI name of B's service, the first form that DtpInboundWork looks up. */
	public static final String SERVICE_JNDI_NAME = "ejb/" + SERVICE;

	/**
	 * The link passwords of A and B ("link-A", "link-B"), encrypted as the admin tools write
	 * them into ra.xml. Each adapter's LocalLinkPwEncrypted is the other's ServerLinkPwEncrypted.
	 */
	private static final String LINK_PW_A = "ibtDMQlwVh8=";
	private static final String LINK_PW_B = "djuZj5pL3ks=";

	/** The naming provider of this JVM: the adapter's own, unless one is set. */
	static {
		if (System.getProperty(Context.INITIAL_CONTEXT_FACTORY) == null) {
			System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "com.fenrenix.dtp.naming.spi.DtpInitialContextFactory");
		}
	}

	public static void main(String[] args) throws Exception {
		System.exit(run(args, ".", "run"));
	}

	/**
	 * Runs the example with the adapters' InstallDir installDir; everything the run writes
	 * (log files, transaction logs, the transaction manager's object store) goes to runDir.
	 * Returns the exit code: 0 when B answered, 1 when the call failed, 99 for bad arguments.
	 */
	public static int run(String[] args, String installDir, String runDir) throws Exception {
		int rmiPort = 0;
		int first = 0;
		if (args.length > 1 && args[0].equals("-stayup")) {
			rmiPort = Integer.parseInt(args[1]);
			first = 2;
		}
		if (args.length <= first) {
			System.err.println("usage: LoopbackExample [-stayup RMI-PORT] text ...");
			return 99;
		}
		StringBuffer text = new StringBuffer();
		for (int i = first; i < args.length; i++) {
			text.append(i > first ? " " : "").append(args[i]);
		}

		new File(runDir).mkdirs();
		useObjectStore(new File(runDir, "ObjectStore"));
		int portA = freePort();
		int portB = freePort();
		DtpResourceAdapter a = createAdapter("A", portA, "1.2.1", portB, "1.2.2", installDir, runDir);
		DtpResourceAdapter b = createAdapter("B", portB, "1.2.2", portA, "1.2.1", installDir, runDir);
		a.setLocalLinkPwEncrypted(LINK_PW_A);
		a.setServerLinkPwEncrypted(LINK_PW_B);
		b.setLocalLinkPwEncrypted(LINK_PW_B);
		b.setServerLinkPwEncrypted(LINK_PW_A);
		new InitialContext().rebind(SERVICE_JNDI_NAME, new ExampleService());
		start(b);
		start(a);
		int rc = 0;
		try {
			ConnectionFactory cf = connectionFactory(a);
			System.out.println("A sent:     " + text);
			System.out.println("B answered: " + call(cf, SERVICE, text.toString()));
		} catch (Exception e) {
			System.err.println("The call failed: " + e);
			rc = 1;
		}
		if (rmiPort != 0) {
			Registry registry = LocateRegistry.createRegistry(rmiPort);
			exportAdmin(registry, a);
			exportAdmin(registry, b);
			System.out.println("Staying up: administration objects of A and B in rmi://localhost:" + rmiPort
				+ "; stop with Ctrl-C");
			while (a.getRunState() != RaRunState.TERMINATED) {
				Thread.sleep(500);
			}
			UnicastRemoteObject.unexportObject(registry, true);
		}
		a.stop();
		b.stop();
		return rc;
	}

	/** Puts the administration object that the adapter bound into the RMI registry. */
	private static void exportAdmin(Registry registry, DtpResourceAdapter ra) throws Exception {
		String name = DtpAdminImpl.getAdminBindName(ra.getQualifiedLocalAdminName());
		registry.rebind(name, (Remote) new InitialContext().lookup(name));
	}

	/** Calls the service with a STRING buffer and returns the STRING that came back. */
	public static String call(ConnectionFactory cf, String service, String text) throws Exception {
		Connection con = cf.getConnection();
		try {
			Interaction interaction = con.createInteraction();
			DtpInteractionSpec spec = new DtpInteractionSpec();
			spec.setFunctionName(service);
			STRINGCustomRecord in = new STRINGCustomRecord();
			in.setData(text);
			STRINGCustomRecord out = new STRINGCustomRecord();
			interaction.execute(spec, in, out);
			interaction.close();
			return out.getData();
		} finally {
			con.close();
		}
	}

	/** A port that is free now. */
	public static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Puts the transaction manager's object stores in dir; before its first use. */
	public static void useObjectStore(File dir) {
		String[] stores = { null, "communicationStore", "stateStore" };
		for (int i = 0; i < stores.length; i++) {
			(stores[i] == null ? BeanPopulator.getDefaultInstance(ObjectStoreEnvironmentBean.class)
				: BeanPopulator.getNamedInstance(ObjectStoreEnvironmentBean.class, stores[i])).setObjectStoreDir(dir.getPath());
		}
	}

	/** The transaction manager of this JVM. */
	public static TransactionManager transactionManager() {
		return com.arjuna.ats.jta.TransactionManager.transactionManager();
	}

	/**
	 * An adapter whose bean properties are set as ra.xml gives them: the values of
	 * installDir/samples/ra.xml, then those that make it the peer of the other adapter on
	 * loopback.
	 */
	public static DtpResourceAdapter createAdapter(String name, int localPort, String localAeTitle,
			int peerPort, String peerAeTitle, String installDir, String runDir) throws Exception {
		Map properties = raXmlProperties(new File(installDir, "samples/ra.xml"));
		properties.put("LocalAdminName", name);
		properties.put("LocalServerName", "127.0.0.1");
		properties.put("LocalPortNumber", Integer.toString(localPort));
		properties.put("LocalAeTitle", localAeTitle);
		properties.put("ServerName", "127.0.0.1");
		properties.put("PortNumber", Integer.toString(peerPort));
		properties.put("AeTitle", peerAeTitle);
		properties.put("InstallDir", installDir);
		properties.put("LogFilePath", new File(runDir, name + ".log").getPath());
		properties.put("TransLogFilePath", new File(runDir, name + "-trans.log").getPath());
		DtpResourceAdapter ra = new DtpResourceAdapter();
		PropertyDescriptor[] descriptors = Introspector.getBeanInfo(DtpResourceAdapter.class).getPropertyDescriptors();
		for (int i = 0; i < descriptors.length; i++) {
			String value = (String) properties.get(descriptors[i].getName());
			if (value != null && value.length() > 0 && descriptors[i].getWriteMethod() != null) {
				descriptors[i].getWriteMethod().invoke(ra, value);
			}
		}
		return ra;
	}

	/** The resource adapter's config-property names and values in an ra.xml. */
	private static Map raXmlProperties(File raXml) throws Exception {
		Map properties = new LinkedHashMap();
		Element adapter = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(raXml)
			.getElementsByTagName("resourceadapter").item(0);
		NodeList list = adapter.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i) instanceof Element && ((Element) list.item(i)).getTagName().equals("config-property")) {
				Element property = (Element) list.item(i);
				properties.put(text(property, "config-property-name"), text(property, "config-property-value"));
			}
		}
		return properties;
	}

	private static String text(Element element, String tag) {
		NodeList list = element.getElementsByTagName(tag);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
	}

	/** Starts the adapter as a connector container does. */
	public static void start(DtpResourceAdapter ra) throws Exception {
		ra.start(new Bootstrap());
	}

	/** A's connection factory: its ManagedConnectionFactory with a ConnectionManager. */
	public static ConnectionFactory connectionFactory(DtpResourceAdapter ra) throws ResourceException {
		DtpManagedConnectionFactory mcf = new DtpManagedConnectionFactory();
		mcf.setResourceAdapter(ra);
		return (ConnectionFactory) mcf.createConnectionFactory(new Connections());
	}

	/** The container's BootstrapContext. */
	static class Bootstrap implements BootstrapContext {
		private final WorkManager workManager = new Works();
		private final XATerminator xaTerminator = new XATerminatorImple();

		public WorkManager getWorkManager() {
			return workManager;
		}

		public XATerminator getXATerminator() {
			return xaTerminator;
		}

		public Timer createTimer() {
			return new Timer(true);
		}

		public boolean isContextSupported(Class<? extends WorkContext> workContextClass) {
			return false;
		}

		public TransactionSynchronizationRegistry getTransactionSynchronizationRegistry() {
			return new com.arjuna.ats.internal.jta.transaction.arjunacore.TransactionSynchronizationRegistryImple();
		}
	}

	/**
	 * The container's WorkManager: each Work runs on a thread; one with an ExecutionContext
	 * runs in the transaction it names, imported into the transaction manager.
	 */
	static class Works implements WorkManager {

		public void doWork(Work work) throws WorkException {
			run(work, null);
		}

		public void doWork(Work work, long startTimeout, ExecutionContext ec, WorkListener listener) throws WorkException {
			run(work, ec);
		}

		public long startWork(Work work) throws WorkException {
			return startWork(work, WorkManager.INDEFINITE, null, null);
		}

		public long startWork(Work work, long startTimeout, ExecutionContext ec, WorkListener listener) throws WorkException {
			scheduleWork(work, startTimeout, ec, listener);
			return 0;
		}

		public void scheduleWork(Work work) throws WorkException {
			scheduleWork(work, WorkManager.INDEFINITE, null, null);
		}

		public void scheduleWork(final Work work, long startTimeout, final ExecutionContext ec, WorkListener listener) throws WorkException {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						Works.this.run(work, ec);
					} catch (WorkException e) {
						e.printStackTrace();
					}
				}
			}, "Work " + work);
			thread.setDaemon(true);
			thread.start();
		}

		private void run(Work work, ExecutionContext ec) throws WorkException {
			TransactionManager tm = transactionManager();
			Transaction tx = null;
			try {
				if (ec != null && ec.getXid() != null) {
					tx = SubordinationManager.getTransactionImporter().importTransaction(ec.getXid(),
						(int) Math.max(0, ec.getTransactionTimeout()));
					tm.resume(tx);
				}
				work.run();
			} catch (Exception e) {
				throw new WorkCompletedException(e);
			} finally {
				if (tx != null) {
					try {
						tm.suspend();
					} catch (Exception e) {
						throw new WorkCompletedException(e);
					}
				}
			}
		}
	}

	/**
	 * The container's ConnectionManager: reuses an idle managed connection that matches or
	 * creates one, and enlists its XAResource in the running JTA transaction; a closed
	 * connection's managed connection is cleaned up and idle again once the transaction has
	 * ended, and destroyed after an error.
	 */
	static class Connections implements ConnectionManager, ConnectionEventListener {
		private final Set idle = new HashSet();
		private final Map enlisted = new HashMap();

		public Object allocateConnection(ManagedConnectionFactory mcf, ConnectionRequestInfo info) throws ResourceException {
			ManagedConnection mc;
			synchronized (idle) {
				mc = mcf.matchManagedConnections(idle, null, info);
				idle.remove(mc);
			}
			if (mc == null) {
				mc = mcf.createManagedConnection(null, info);
				mc.addConnectionEventListener(this);
			}
			try {
				final Transaction tx = transactionManager().getTransaction();
				if (tx != null) {
					tx.enlistResource(mc.getXAResource());
					final ManagedConnection enlistedMc = mc;
					synchronized (enlisted) {
						enlisted.put(mc, tx);
					}
					tx.registerSynchronization(new Synchronization() {
						public void beforeCompletion() {
						}

						public void afterCompletion(int status) {
							synchronized (enlisted) {
								enlisted.remove(enlistedMc);
							}
							release(enlistedMc);
						}
					});
				}
			} catch (Exception e) {
				throw new ResourceException(e);
			}
			return mc.getConnection(null, info);
		}

		/** Cleans the managed connection up and makes it idle. */
		private void release(ManagedConnection mc) {
			try {
				mc.cleanup();
				synchronized (idle) {
					idle.add(mc);
				}
			} catch (ResourceException e) {
				destroy(mc);
			}
		}

		private void destroy(ManagedConnection mc) {
			synchronized (idle) {
				idle.remove(mc);
			}
			try {
				mc.destroy();
			} catch (ResourceException e) {
			}
		}

		public void connectionClosed(ConnectionEvent event) {
			ManagedConnection mc = (ManagedConnection) event.getSource();
			synchronized (enlisted) {
				if (enlisted.containsKey(mc)) {
					return;
				}
			}
			release(mc);
		}

		public void connectionErrorOccurred(ConnectionEvent event) {
			destroy((ManagedConnection) event.getSource());
		}

		public void localTransactionStarted(ConnectionEvent event) {
		}

		public void localTransactionCommitted(ConnectionEvent event) {
		}

		public void localTransactionRolledback(ConnectionEvent event) {
		}
	}
}
