package com.fenrenix.dtp.connector;

import java.io.Serializable;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;

/*
 * Simple ConnectionManager. A new managed connection is created for every
 * allocation request and destroyed when its connection is closed or fails.
 */
public class DtpConnectionManager implements
		ConnectionManager, Serializable,
		ConnectionEventListener {
	/**
	 * Holds only the most recently allocated managed connection; each allocation overwrites it,
	 * and the event handlers act on the event source instead.
	 */
	private DtpManagedConnection mc;

	public DtpConnectionManager() {

	}

	public Object allocateConnection(ManagedConnectionFactory mcf,
			ConnectionRequestInfo cxRequestInfo)
			throws ResourceException {
		if (mcf instanceof DtpManagedConnectionFactory) {

			DtpManagedConnection mc = (DtpManagedConnection) mcf.createManagedConnection(null,
					cxRequestInfo);
			this.mc = mc;
			DtpConnection cn = null;
			// If the factory returns null, the caller gets null rather than an exception.
			if (mc != null) {
				// This manager registers before the connection is handed out, so it receives the
				// close or error event that destroys this managed connection.
				mc.addConnectionEventListener(this);
				// Tell the Mc to get a Connection
				cn = (DtpConnection)mc.getConnection(null, cxRequestInfo);
			}
			return cn;
		} else
			throw new ResourceException(
					"Unknown mcf");
	}

	public void localTransactionCommitted(
			ConnectionEvent ce) {
		// no LocalTransactions are currently supported by this ConnectionManger
	}

	public void localTransactionRolledback(
			ConnectionEvent ce) {
		// no LocalTransactions are currently supported by this ConnectionManger
	}

	public void connectionClosed(ConnectionEvent ce) {
		try {
			// assume 'single' mc
			DtpManagedConnection mc = (DtpManagedConnection) ce.getSource();
			// The event source is the managed connection that raised the event. Any exception from
			// destroy is swallowed so the callback never throws back into the connection.
			mc.destroy();

		} catch (Exception je) {
		}
	}

	public void localTransactionStarted(
			ConnectionEvent ce) {
		// no LocalTransactions are currently supported by this ConnectionManger
	}

	public void connectionErrorOccurred(ConnectionEvent ce) {
		try {
			// assume - 'single' mc
			DtpManagedConnection mc = (DtpManagedConnection) ce.getSource();
			// Same handling as a normal close: the failed managed connection is destroyed and any
			// error from that is ignored.
			mc.destroy();
		} catch (Exception je) {
		}
	}

}
