package com.fenrenix.dtp.connector;

import javax.resource.ResourceException;
import javax.resource.spi.LocalTransaction;

/**
 * The Dtp spi LocalTransaction instance.
 * It delegates to the cci LocalTransaction instance, marking each call as
 * coming from the container before executing the local transaction APIs.
 *
 * @see DtpLocalTransaction
 */
public class DtpSLocalTransaction implements LocalTransaction {

	/**
	 * Contains the class name for use in tracing.
	 */
	private static final String className = "DtpSLocalTransaction";

	private DtpManagedConnection mc;
	private DtpResourceAdapter ra;
	private DtpLocalTransaction cciLT;

  /**
   * Constructor.
   *
   * @param mc -- the managed connection.
   */
	public DtpSLocalTransaction(DtpManagedConnection mc) {
		// The managed connection must not be null, since its adapter is fetched here.
		this.mc = mc;
		this.ra = mc.getRa();
		// There is one cci transaction per spi transaction. getCciLT hands out this same instance,
		// so both paths share its state.
		this.cciLT = new DtpLocalTransaction (mc);
    }


	/**
	 * Get a reference to the cciLT created on this DtpSLocalTransaction.
    *
    * @return DtpLocalTransaction A reference to the cciLT.
    */
    public DtpLocalTransaction getCciLT() {
      return this.cciLT;
    }


    /**
     * Begins resource manager local transaction by delegating to the
     * cci local transaction.
     */
    public void begin() throws  ResourceException {

        ra.traceFiner(className,
                    "begin",
                    "entering spi.begin for local transaction");

        // Mark the call as container managed before delegating.
        cciLT.setCM (true);
        cciLT.begin();
    }

    /**
     * Commit local transaction by delegating to the cci local transaction.
     */
    public void commit() throws ResourceException {

        ra.traceFiner(className,
                    "commit",
                    "entering spi.commit for local transaction");
        // Mark the call as container managed before delegating.
        cciLT.setCM (true);
        // The flag is set again here rather than relying on begin having set it.
        cciLT.commit();
     }

    /**
     * Rollback local transaction by delegating to the cci local transaction.
     */
    public void rollback() throws ResourceException {

        ra.traceFiner(className,
                    "rollback",
                    "entering spi.rollback for local transaction");

       // Mark the call as container managed before delegating.
        cciLT.setCM (true);
        // The flag is set again here rather than relying on begin having set it.
        cciLT.rollback();
    }
}
