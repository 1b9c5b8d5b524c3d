package com.fenrenix.dtp.connector;

import com.fenrenix.dtp.xatmi.DtpCharacterConverter;
import com.fenrenix.dtp.xatmi.DtpXatmi;
import com.fenrenix.dtp.xatmi.XatmiByteBuffer;
import com.fenrenix.os2200.TMAPI.TPException;
import com.fenrenix.os2200.TMAPI.TransactionTP;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.LinkedList;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;
import javax.resource.cci.ResourceWarning;
import javax.resource.spi.CommException;
import javax.resource.spi.EISSystemException;
import javax.resource.spi.ResourceAdapterInternalException;

/**
 * Implementation of <code>Interaction</code> for 
 * DTP connector architecture.
 * Methods
 * <ELM>execute</ELM>
 * can be used to execute the EIS functions connected to this
 * Interaction.
 */ 
public class DtpInteraction implements Interaction {

    // class name for logging
    private static final String className = "DtpInteraction";

    // constructor params
    private DtpConnection connection;
    private DtpManagedConnection mc;
    private DtpResourceAdapter ra;
        
    // internal data
    // valid States for an Interaction
    private static final int IDLE_STATE = 1;
    private static final int ACTIVE_STATE = 2;
    private static final int CLOSE_PENDING_STATE = 3; // closed by mc cleanup when
                                                      // still in active state
    private static final int CLOSED_STATE = 4;
    /**
     * Changed only through setState, which holds the lock on this. getConnection reads it under
     * the same lock.
     */
    private int state;

    // Size of the Xatmi header and trailer, used for estimating space requirements.
    protected static final int XATMI_SLOP = 125;

    // I/O warnings
    private DtpResourceWarning warnings;

    // list of warnings expected from last i/o operation
    private ResourceWarning initialResourceWarning;
    private ResourceWarning currentResourceWarning;

    /**
     * Counts the EOC markers owed at the end of the message being built. Each one becomes a zero
     * short appended after the EOR bytes.
     */
    private int oweEOC; // is used for communicating between 
                        // the DtpXatmi and DtpRecord classes.
    private boolean dataExists; // is used for communicating between 
                                // the DtpXatmi and DtpRecord classes.
    private DtpCharacterConverter mcpConverter;
    private int tp_id; // The tp id of this interaction
    /**
     * Holds Integer tpids registered by callMacf. closeBranches drains it, and successful or
     * failed receives remove the entries they finish.
     */
    private LinkedList tpIdList; // Contains the tp_ids for all branches 
                                 // within this interaction
    private LinkedList msgList;  // Contains waiting messages. 
                                 // Num of active msgs will be only 1 unless
                                 // user multiplexes within one thread
    private int serviceTctRefId = 0; // Set if this is a Server-initiated interaction

    // OpenDTP Direct OS 2200 changes
    private TransactionTP.Buffer tpBuffer = null;

    /**
     * Passed to verifyRecord to choose the error for a null record: IN_REC_REQD or OUT_REC_REQD.
     */
    public static final int INPUT_RECORD = 0;
    public static final int OUTPUT_RECORD = 1;

    /**
     * This constructor is only used for Server-initiated Interactions (i.e. for callbacks).  
     */
    DtpInteraction(DtpResourceAdapter ra, DtpCharacterConverter mcpConverter, int serviceTctRefId)
    {
        this.ra = ra;
        this.mcpConverter = mcpConverter;
        this.serviceTctRefId = serviceTctRefId;

        connection = null;
        mc = null;
        state = IDLE_STATE;
        warnings = new DtpResourceWarning();
        // A null tpIdList makes closeBranches, addTpId and removeTpId do nothing for callback
        // interactions.
        tpIdList = null;  // Server-initiated Interactions do not track branches
        msgList = new LinkedList();
    }

    /**
     * Construct a DtpInteraction; implements <code>createInteraction</code> from 
     * the <code>java.resource.cci.Connection</code> for the 
     * DTP connector architecture.
     *
     * @param connection      holder to DtpConnection (this)
     */
    DtpInteraction(DtpConnection connection, DtpCharacterConverter mcpConverter)
        throws ResourceAdapterInternalException 
    {
        String message = null;

        // make sure connection is not null
        if (connection == null) {
            NullPointerException npe =
            new NullPointerException("Interaction-connection is NULL");
            ResourceAdapterInternalException raie =
            new ResourceAdapterInternalException("connection is NULL");
            raie.setLinkedException(npe);
            throw raie;
        }

        // initialize other fields depending on connection
        this.ra = connection.getRa();
        // The managed connection is captured once here. The build methods use this field for
        // buffer tracing, auto-prepare and failure reporting.
        this.mc = connection.getManagedConnection();

        // handle resource adapter
        if (ra == null) {
            NullPointerException npe =
            new NullPointerException("Interaction ra not set in connection");
            ResourceAdapterInternalException raie =
            new ResourceAdapterInternalException("resource adapter is NULL");
            raie.setLinkedException(npe);
            throw raie;
        }

        this.connection = connection;

        // set the initial state
        state = IDLE_STATE;

        this.mcpConverter = mcpConverter;

        // initialize warnings
        warnings = new DtpResourceWarning();

        // msgList also serves as the monitor for waitForMsg and passMsgToInteraction.
        msgList = new LinkedList();
        tpIdList = new LinkedList();

    } // end of Interaction constructor

    /**
     * Close the Interaction.
     *
     * @throws ResourceException	Failed to close the Interaction.
     */
    public void close() throws ResourceException {

       // check if handle is already closed
        if (connection == null) {
            // A second close, or a close on a callback interaction (which never has a connection),
            // does nothing.
            return;
        }

        // set state to CLOSED
        setState(CLOSED_STATE);

        // Make sure any entries in xbranch table are cleaned up
        connection.destroyInteraction(this);
        // The state change comes first: an active interaction throws from setState before anything
        // is released. The connection reference is cleared before the branches are aborted, and
        // closeBranches does not use it.
        connection = null;
        closeBranches();
    }

    /**
     * Releases resources associated with this Interaction and transitions it
     * to the CLOSE_PENDING_STATE, aborting any outstanding branches.
     * @throws javax.resource.spi.IllegalStateException If Interaction is in CLOSED_STATE
     */
    protected void closeInteraction()
        throws javax.resource.spi.IllegalStateException, ResourceAdapterInternalException {

        ra.traceFiner(className, "closeInteraction",
        "closeInteraction called");

        // Check whether Interaction is open
        if (state == CLOSED_STATE) {
            ra.traceFinest(className, "closeInteraction",
            "Interaction already Closed");
            // Unlike close, this is not idempotent. Calling it on a CLOSED interaction throws.
            throw new javax.resource.spi.IllegalStateException("Interaction already Closed.");
        }

        // set state to CLOSED_PENDING
        setState(CLOSE_PENDING_STATE);
        
        // remove any remaining messages, if exist
        synchronized (msgList) {
            msgList.clear();
        }

        // abort branches as required.
        closeBranches();
    }


    /**
     * This private method is called to cleanup outstanding branches
     * within an interaction.  For transactional interactions, it
     * aborts the transaction and maps the interaction
     * to an Unexpected Event.  For all other interactions, it 
     * just closes the branch.
     */     
    private void closeBranches() {

        // Server-initiated Interactions have no branch list.
        if(tpIdList == null)
            return;

        DtpTct tct = null;
        DtpXbranch xbranch = null;

        // Each branch is handled on its own. An exception on one is logged, and the loop moves on
        // until the list is empty.
        while (!tpIdList.isEmpty()) {
            try {
                // remove a tpid from tpIdList and lookup xbranch
                int tpId = ((Integer)tpIdList.removeFirst()).intValue();
                xbranch = (DtpXbranch)ra.xbranchTable.getEntry(
                     DtpXbranch.refIdToIndex(tpId));
                tct = xbranch.getTct();

                // handle non-transactional Interactions
                if (tct == null) {
                    closeBranch(tpId, null, xbranch);
                    continue;
                }

                // handle transactional Interactions
                synchronized (tct) {
                    closeBranch(tpId, tct, xbranch);
                } // synchronized (tct)    

            } catch(Exception e) {
                // there is nothing more that we can do here
                ra.traceFine(className, "close", " exception caught when " +
                "aborting branch " +  xbranch + "; continuing.");
            }
        }
    }
    
        
    /**
     * This method closes a single transaction branch
     * For a transactional branch, the Interaction is also mapped
     * to an Unexpected Event.
     *
     * @param tpId The tpid corresponding to the xbranch whose transaction will
     *             be closed.
     * @param tct The Tct corresponding to the Xbranch whose transaction will be
     *            closed, or null for a non-transactional Interaction.
     * @param xbranch The Xbranch corresponding to the transaction branch that
     *                will be closed.
     */
    private void closeBranch(int tpId, DtpTct tct, 
    DtpXbranch xbranch) 
        throws javax.resource.spi.IllegalStateException {

        /**
         * Multiple threads may be trying to access the same xbranch object.
         * Synchronize this block of code on the xbranch and not on this.
         */
        synchronized (xbranch) {

            // The branch is aborted only if its slot still belongs to tpId. An entry already
            // reused for another call is left untouched.
            if (xbranch.isRefStillValid(tpId)) {
                // This xbranch is still active, 
                // Cleanup also cleans up the tpid so that we don't have to remove 
                // it from the tpIdList.
                ra.logInfo(className, "close", "Close interaction "+ this  +
                   " was called " +
                   StringUtil.lineSeparator + " while call to remote service " +
                   "is still active" + "; " + xbranch +
                   " call will be aborted.");
                // A branch with no Tct is aborted with p_uabort_ri. A transactional branch is aborted with
                // p_tp_abort_rollback_ri, marked aborted, and reported to the managed connection as an interaction
                // failure.
                if (tct == null) {
                    xbranch.abortReq(null, PduType.p_uabort_ri);
                } else {
                    xbranch.abortReq(null, PduType.p_tp_abort_rollback_ri);
                    xbranch.setAborted(true);
                    if (mc != null) {
                        mc.handleInteractionFailure();
                    }
                }
                xbranch.cleanupMacf();
            }
        }
    }


    /**
     * Execute the specificed EIS function. This method will carry out 
     * the flow described by Interaction Verb in the 
     * interactionSpec.
     *
     * @param interactionSpec 	InteractionSpec holds the name of the EIS 
     *							function
     *
     * @param inRecord 					Contains the input record (if applicable) 
     *									as input to the execute method.
     * @return Record 					Returns an output record which is constructed based on 
     *									information in the Record object.
     * @throws ResourceException
     * @throws ResourceAdapterInternalException 
     */ 
    public Record execute(
    InteractionSpec interactionSpec,
    Record inRecord) 
        throws ResourceException, 
        ResourceAdapterInternalException {

        if (connection == null) {
            throw new ResourceAdapterInternalException(
            "Connection not available; method cannot be called from service EJB.");
        }
        DtpManagedConnection mc = connection.getManagedConnection();
        if (mc == null) {
             throw new ResourceAdapterInternalException(
                 "Phyical connection not available");
        }
            

        // Entering ACTIVE here and again in the three-argument execute is allowed, because ACTIVE
        // to ACTIVE is a legal transition. Every exit path below returns to IDLE.
        setState(ACTIVE_STATE);

        DtpRecord outRecord = null;
        try
        {
            // The input record is deep-copied before anything is sent. The reply is decoded into
            // the copy, and the caller's inRecord keeps the data it had at this point.
            verifyRecord(inRecord, INPUT_RECORD);
            // Clone the input record in order to retain its data exactly as it was at this point
            outRecord = cloneRecord(inRecord);
        }
        catch (ResourceException re)
        {
            setState(IDLE_STATE);
            throw re;
        }
        catch (ClassNotFoundException cnfe)
        {
            setState(IDLE_STATE);

            ResourceAdapterInternalException raie =
            new ResourceAdapterInternalException(cnfe.getMessage());
            raie.setLinkedException(cnfe);
            throw raie;
        }
        catch (IOException ioe)
        {
            setState(IDLE_STATE);

            ResourceAdapterInternalException raie =
            new ResourceAdapterInternalException(ioe.getMessage());
            raie.setLinkedException(ioe);
            throw raie;
        }

        // The boolean result is ignored here. The cloned record is returned even when no reply
        // data was received, and then it still holds the input data.
        execute(interactionSpec, inRecord, outRecord);
        // Return the cloned output record
        return outRecord;
    }


    /**
     * Execute the specificed EIS function. This method will carry out 
     * the flow described by Interaction Verb in the 
     * interactionSpec.
     *
     * @param interactionSpec 	InteractionSpec holds the name of the EIS 
     *							function
     *
     * @param inRecord 			Record object containing the input data that is 
     *							used to build the buffer before it is written to the 
     *							remote server.
     *
     * @param outRecord 		Record object that is used to hold the reply from the
     *							remote server.
     *
     * @return boolean 			Returns false if a receive returned no data or a call
     *							could not be made, true otherwise.
     *
     * @throws ResourceException 
     */
    public boolean execute(InteractionSpec interactionSpec,
    Record inRecord, 
    Record outRecord) 
        throws ResourceException
    { // END method signature

        setState(ACTIVE_STATE);

        boolean result = false;
        DtpManagedConnection mc = null;
        int interactionVerb = 0;
        DtpMsgSpec mSpec = new DtpMsgSpec();
        int tctRefId = 0;

        try
        {
            if (connection == null) {
                throw new ResourceAdapterInternalException(
                "Connection not available; method cannot be called from service EJB.");
            }
            mc = connection.getManagedConnection();
            if (mc == null) {
                throw new ResourceAdapterInternalException(
                "Phyical connection not available");
            }
            if(mc.getTct() != null) {
                tctRefId = mc.getTctRefId();
            }
    
            verifyTct(tctRefId);  // Ensure valid Tct
    
            if ( !(interactionSpec instanceof DtpInteractionSpec) ) {
                String iSpecClassName = (interactionSpec == null) ?
                                            "null InteractionSpec" :
                                            interactionSpec.getClass().getName();
                String message = StringUtil.getMessage("INT_NO_INTERACTION_SPEC", iSpecClassName);
                throw new ResourceException(message, "INT_NO_INTERACTION_SPEC");
            }
            // Clear all previous warnings
            warnings.clearWarnings();
    
            DtpInteractionSpec dtpIspec = (DtpInteractionSpec)interactionSpec;
    
            // Get the Interaction Verb (synch-send, sync-send-receive, etc)
            interactionVerb = dtpIspec.getInteractionVerb();
    
            // Make sure that the ISpec is set in the DtpMsgSpec
            mSpec.setISpec(dtpIspec);

            // This section executes the specified interaction
            int dataLen = 0;

            if (ra.use2200Direct())
            {
                try {
                    switch (interactionVerb) 
                    {                        
                        case InteractionSpec.SYNC_SEND : 

                            verifyRecord(inRecord, INPUT_RECORD);
                            if(!"X_C_TYPE".equals(((DtpRecord)inRecord).getViewType()) && 
                                !"X_COMMON".equals(((DtpRecord)inRecord).getViewType()) &&
                                !"X_OCTET".equals(((DtpRecord)inRecord).getViewType())) 
                            {
                                String message = StringUtil.getMessage("INT_ILLEGAL_VIEW_TYPE", ((DtpRecord)inRecord).getViewType());
                                throw new ResourceException(message, "INT_ILLEGAL_VIEW_TYPE");
                            }
                            dataLen = ((DtpRecord)inRecord).getTpLen();
                            allocateTpBuffer(inRecord, dataLen);
                            // Client-initiated calls always use FLAG_NO_CONV, so on this path
                            // buildRecordOS2200SyncSend uses acall and
                            // buildRecordOS2200SyncSendRecv uses call.
                            mSpec.setFlag(DtpMsgConstants.FLAG_NO_CONV);
                            result = buildRecordOS2200SyncSend(mSpec, (DtpRecord)inRecord);
                            break;

                        case InteractionSpec.SYNC_SEND_RECEIVE :

                            verifyRecord(inRecord, INPUT_RECORD);
                            if(!"X_C_TYPE".equals(((DtpRecord)inRecord).getViewType()) && 
                                !"X_COMMON".equals(((DtpRecord)inRecord).getViewType()) &&
                                !"X_OCTET".equals(((DtpRecord)inRecord).getViewType())) 
                            {
                                String message = StringUtil.getMessage("INT_ILLEGAL_VIEW_TYPE", ((DtpRecord)inRecord).getViewType());
                                throw new ResourceException(message, "INT_ILLEGAL_VIEW_TYPE");
                            }
                            dataLen = ((DtpRecord)inRecord).getTpLen();
                            verifyRecord(outRecord, OUTPUT_RECORD);
                            allocateTpBuffer(inRecord, dataLen);
                            mSpec.setFlag(DtpMsgConstants.FLAG_NO_CONV);
                            result = buildRecordOS2200SyncSendRecv(mSpec, 
                                (DtpRecord)inRecord, (DtpRecord)outRecord);
                            break;
                            
                        case InteractionSpec.SYNC_RECEIVE :
                            verifyRecord(outRecord, OUTPUT_RECORD);
                            dataLen = ((DtpRecord)outRecord).getTpLen();
                            allocateTpBuffer(outRecord, dataLen);
                            mSpec.setFlag(DtpMsgConstants.FLAG_NO_CONV);
                            result = buildRecordOS2200SyncRecv(mSpec, (DtpRecord)outRecord);
                            break;
                        default :

                            String message = StringUtil.getMessage("INT_ILLEGAL_INTERACTION_VERB", Integer.toString(interactionVerb));
                            throw new ResourceException(message, "INT_ILLEGAL_INTERACTION_VERB");
                    }
                }
                finally {
                    // Free the TransactionTP.Buffer
                    if (tpBuffer != null) {
                        // tpBuffer is allocated per call by allocateTpBuffer and freed here on
                        // every exit, including exceptions, and then set to null. The next call
                        // allocates a new one.
                        TransactionTP.free(tpBuffer);
                        tpBuffer = null;
                    }
                }
            }
            else {   
                // This is the OpenDTP Direct ISC/MCP code
                if(inRecord != null) {
                    dataLen = ((DtpRecord)inRecord).getXatmiLen();
                    ra.traceFinest(className, "execute", "XATMI length for this record is " + dataLen);
                }
                // The buffer holds the XATMI encoding of the record plus room for header and
                // trailer. Example: a record with XATMI length 400 gets a 525-byte buffer. With no
                // input record, the buffer is 125 bytes.
                XatmiByteBuffer buf = new XatmiByteBuffer(dataLen + XATMI_SLOP);
        
                // do the following stuff based on the the verb
                switch (interactionVerb) 
                {                
                    case InteractionSpec.SYNC_SEND : 
        
                        verifyRecord(inRecord, INPUT_RECORD);
                        mSpec.setFlag(DtpMsgConstants.FLAG_NO_CONV);
                        result = buildRecordSyncSend(mSpec, buf, (DtpRecord)inRecord, tctRefId);
                        break;
        
                    case InteractionSpec.SYNC_SEND_RECEIVE :
        
                        verifyRecord(inRecord, INPUT_RECORD);
                        verifyRecord(outRecord, OUTPUT_RECORD);
                        mSpec.setFlag(DtpMsgConstants.FLAG_NO_CONV);
                        result = buildRecordSyncSend(mSpec, buf, (DtpRecord)inRecord, tctRefId);
                        if (result) {
                            result = buildRecordSyncRecv(mSpec, (DtpRecord)outRecord);
                        }
                        break;
                        
                    case InteractionSpec.SYNC_RECEIVE :
                    
                        verifyRecord(outRecord, OUTPUT_RECORD);
                        result = buildRecordSyncRecv(mSpec, (DtpRecord)outRecord);
                        break;
        
                    default :
                    
                        String message = StringUtil.getMessage("INT_ILLEGAL_INTERACTION_VERB", Integer.toString(interactionVerb));
                        throw new ResourceException(message, "INT_ILLEGAL_INTERACTION_VERB");
                } // end switch
        
            } // end else

            
        } // end try
        catch(ResourceException re)
        {
            // Every ResourceException, including validation errors such as an illegal verb or
            // missing record, is reported to the managed connection as an interaction failure
            // before it is rethrown.
            if (mc != null) {
                mc.handleInteractionFailure();
            }
            setState(IDLE_STATE);
            throw re;
        }
        catch (Exception e)
        { // other exceptions
            
            if (mc != null) {
                mc.handleInteractionFailure();
            }
            setState(IDLE_STATE);

            // This cast cannot fail here, because a spec that is not a DtpInteractionSpec is
            // rejected with a ResourceException and handled by the catch above.
            String serviceName = ((DtpInteractionSpec)interactionSpec).getFunctionName();

            if (serviceName == null) {
                serviceName = "Not Specified";
            }
        
            Object [] params = { serviceName, new Integer(interactionVerb) };
            String message = StringUtil.getMessage("INTERACTION_ERROR", params);
        
            ResourceAdapterInternalException raie =
            new ResourceAdapterInternalException(message, "INTERACTION_ERROR");
            raie.setLinkedException(e);
        
            throw raie;
        } // end catch

        // we are done - set the state
        setState(IDLE_STATE);
        if(ra != null)
            ra.traceFiner(className, "execute", "returning from execute a value of " + result);
        return result;
        
    } // end of execute with inRecord and outRecord signature

    /**
     * This method is similar to the execute method with inRecord 
     * and outRecord parameters.  It is needed to process 
     * Server-initiated messages.  It differs from 
     * Client-initiated messages in the following ways: 
     *
     *     1.  The processing of a Client-initiated message creates a new DtpMsgSpec object.  
     *         Server-initiated interactions take a DtpMsgSpec object as input.
     *
     *     2.  The DtpInteractionSpec object associated with a Client-initiated message
     *         is created by the application program and set in its execute() method.  A
     *         Server-initiated interaction gets this object from the DtpMsgSpec.
     *
     *     3.  A Client-initiated interaction must clone the output record of a 2-way 
     *         interaction in order to avoid the output being changed by the input.  This
     *         data is all in the same buffer for a Server-initiated interaction.
     *
     * @param mSpec The DtpMsgSpec object for the interaction being executed on this server
     * @param inRecord The input Record object
     * @param outRecord The output Record object (for TP_ACALL and TP_CALL)
     * @return true for success message interactions, false for failure message interactions
     * @throws ResourceException
     */     
         
    public boolean execute(DtpMsgSpec mSpec,
    Record inRecord, 
    Record outRecord) 
        throws ResourceException
    {
        setState(ACTIVE_STATE);

        boolean result = false;
        DtpManagedConnection mc = null;
        int interactionVerb = 0;
        DtpInteractionSpec iSpec = null;
        int tctRefId = 0;

        try
        {
            // Determine if we should be using the tctRefId of the connection or 
            //   that of a server-initiated Interaction
            if (connection == null) {
                // With no connection, this is a callback interaction. Its Tct comes from the ref
                // id given at construction, and 0 means non-transactional.
                tctRefId = serviceTctRefId;  // Set to the TctRefId if we are doing a server-initiated callback interaction.
            }
            else 
            {
                mc = connection.getManagedConnection();
                if (mc == null) {
                    throw new ResourceAdapterInternalException(
                    "Physical connection not available");
                }
                if(mc.getTct() != null) {
                    tctRefId = mc.getTctRefId();
                }
            }

            verifyTct(tctRefId);  // Ensure valid Tct

            // Clear all previous warnings
            warnings.clearWarnings();
    
            // Get the Interface Spec for the specified service
            iSpec = mSpec.getISpec();
    
            if(iSpec != null)
            {

                // Get the Interaction Verb (synch-send, sync-send-receive, etc) and store
                //     the ISpec in the mSpec
                mSpec.setISpec(iSpec);
                interactionVerb = iSpec.getInteractionVerb();
            }
            else
            {
                // Assume this interaction verb is TP_ACALL or TP_CALL
                interactionVerb = InteractionSpec.SYNC_SEND_RECEIVE;
            }

            if(connection == null)
            {
                // Need to map illegal interactionVerb/flag combos to exceptions here,
                //   since the logical connection has not completed yet
                int flag = mSpec.getFlag();
                String message; 
                // A callback interaction is only checked when it has no connection. SYNC_SEND
                // accepts only flags 4 and 5, SYNC_RECEIVE accepts only flag 0, and
                // SYNC_SEND_RECEIVE is always rejected.
                switch ( interactionVerb )  {

                    case InteractionSpec.SYNC_SEND : 
                        switch (flag) {
                            case DtpMsgConstants.FLAG_CONV_SEND_ONLY:
                            case DtpMsgConstants.FLAG_CONV_RECV_ONLY:
                                break;
                            default:
                                message = StringUtil.getMessage("ILLEGAL_SERVICE_SEND_FLAG", DtpMsgConstants.getFlagFromInt(flag));
                                throw new ResourceException(message, "ILLEGAL_SERVICE_SEND_FLAG");
                        }
                        // If we received here, the flag is OK for this verb
                        break;
        
                    case InteractionSpec.SYNC_SEND_RECEIVE :
                        // Not allowed for a server-initiated interaction
                        message = StringUtil.getMessage("INT_ILLEGAL_SERVICE_INTERACTION_VERB");
                        throw new ResourceException(message, "INT_ILLEGAL_SERVICE_INTERACTION_VERB");
                        
                    case InteractionSpec.SYNC_RECEIVE :
                        switch (flag) {
                            case DtpMsgConstants.FLAG_NOT_SET:
                                break;
                            default:
                                message = StringUtil.getMessage("ILLEGAL_SERVICE_RECV_FLAG", DtpMsgConstants.getFlagFromInt(flag));
                                throw new ResourceException(message, "ILLEGAL_SERVICE_RECV_FLAG");
                        }
                        // If we received here, the flag is OK for this verb
                        break;
            
                    default :
                        // An invalid verb is rejected below.
                        break;
                } // end switch
            } // end if(connection == null)
    
    
            // This section executes the specified interaction
            int dataLen = 0;

            if (ra.use2200Direct())
            {
                try {
                    switch (interactionVerb) 
                    {                        
                        case InteractionSpec.SYNC_SEND : 
            
                            verifyRecord(inRecord, INPUT_RECORD);
                            if(!"X_C_TYPE".equals(((DtpRecord)inRecord).getViewType()) && 
                                !"X_COMMON".equals(((DtpRecord)inRecord).getViewType()) &&
                                !"X_OCTET".equals(((DtpRecord)inRecord).getViewType())) 
                            {
                                String message = StringUtil.getMessage("INT_ILLEGAL_VIEW_TYPE", ((DtpRecord)inRecord).getViewType());
                                throw new ResourceException(message, "INT_ILLEGAL_VIEW_TYPE");
                            }
                            dataLen = ((DtpRecord)inRecord).getTpLen();
                            allocateTpBuffer(inRecord, dataLen);
                            result = buildRecordOS2200SyncSend(mSpec, (DtpRecord)inRecord);
                            break;
            
                        case InteractionSpec.SYNC_SEND_RECEIVE :
            
                            verifyRecord(inRecord, INPUT_RECORD);
                            if(!"X_C_TYPE".equals(((DtpRecord)inRecord).getViewType()) && 
                                !"X_COMMON".equals(((DtpRecord)inRecord).getViewType()) &&
                                !"X_OCTET".equals(((DtpRecord)inRecord).getViewType())) 
                            {
                                String message = StringUtil.getMessage("INT_ILLEGAL_VIEW_TYPE", ((DtpRecord)inRecord).getViewType());
                                throw new ResourceException(message, "INT_ILLEGAL_VIEW_TYPE");
                            }
                            dataLen = ((DtpRecord)inRecord).getTpLen();
                            verifyRecord(outRecord, OUTPUT_RECORD);
                            allocateTpBuffer(inRecord, dataLen);
                            // Only flags 0, 1, 3 and 8 may be used with SYNC_SEND_RECEIVE. Any
                            // other flag is rejected before any data is sent.
                            switch ( mSpec.getFlag() )  {
                                case DtpMsgConstants.FLAG_NOT_SET:
                                case DtpMsgConstants.FLAG_NO_CONV:
                                case DtpMsgConstants.FLAG_NEW_CONV_RECV_ONLY:
                                case DtpMsgConstants.FLAG_AUTO_PREPARE: {
                                    break;
                                }
                                default:
                                {   String message = StringUtil.getMessage("ILLEGAL_INTERACTION_FLAG", DtpMsgConstants.getFlagFromInt(mSpec.getFlag()));
                                    throw new ResourceException(message, "ILLEGAL_INTERACTION_FLAG");
                                }
                            }
                            result = buildRecordOS2200SyncSendRecv(mSpec, 
                                (DtpRecord)inRecord, (DtpRecord)outRecord);
                            break;
                            
                        case InteractionSpec.SYNC_RECEIVE :
                            verifyRecord(outRecord, OUTPUT_RECORD);
                            dataLen = ((DtpRecord)outRecord).getTpLen();
                            allocateTpBuffer(outRecord, dataLen);
                            result = buildRecordOS2200SyncRecv(mSpec, (DtpRecord)outRecord);
                            break;

                        default :
                            String message = StringUtil.getMessage("INT_ILLEGAL_INTERACTION_VERB", Integer.toString(interactionVerb));
                            throw new ResourceException(message, "INT_ILLEGAL_INTERACTION_VERB");
                    }
                }
                finally {
                    // Free the TransactionTP.Buffer
                    if (tpBuffer != null) {
                        TransactionTP.free(tpBuffer);
                        tpBuffer = null;
                    }
                }
            }
            else
            {   // This is the OpenDTP Direct ISC/MCP code
                if(inRecord != null) {
                    dataLen = ((DtpRecord)inRecord).getXatmiLen();
                    ra.traceFinest(className, "execute", "XATMI length for this record is " + dataLen);
                }
                XatmiByteBuffer buf = new XatmiByteBuffer(dataLen + XATMI_SLOP);
        
                // do the following stuff based on the the verb
                switch (interactionVerb) 
                {                
                    case InteractionSpec.SYNC_SEND : 
        
                        verifyRecord(inRecord, INPUT_RECORD);
                        result = buildRecordSyncSend(mSpec, buf, (DtpRecord)inRecord, tctRefId);
                        // With FLAG_NEW_CONV, the send is followed by a receive that consumes the next
                        // queued message for this interaction. A timeout there still raises an
                        // exception.
                        if(mSpec.getFlag() == DtpMsgConstants.FLAG_NEW_CONV) {
                            // The return value is discarded here.
                            buildRecordSyncRecv(mSpec, null);
                        }
                        break;
        
                    case InteractionSpec.SYNC_SEND_RECEIVE :
        
                        verifyRecord(inRecord, INPUT_RECORD);
                        verifyRecord(outRecord, OUTPUT_RECORD);
                        // Check for a valid flag/InteractionVerb combo
                        switch (mSpec.getFlag())
                        {
                            case DtpMsgConstants.FLAG_NOT_SET:
                            case DtpMsgConstants.FLAG_NO_CONV:
                            case DtpMsgConstants.FLAG_NEW_CONV_RECV_ONLY:
                            case DtpMsgConstants.FLAG_AUTO_PREPARE:
                                // Do nothing -- these are all valid
                                break;
                            default:
                                String message = StringUtil.getMessage("ILLEGAL_INTERACTION_FLAG", DtpMsgConstants.getFlagFromInt(mSpec.getFlag()));
                                throw new ResourceException(message, "ILLEGAL_INTERACTION_FLAG");
                        }
                        result = buildRecordSyncSend(mSpec, buf, (DtpRecord)inRecord, tctRefId);
                        if (result) {
                            result = buildRecordSyncRecv(mSpec, (DtpRecord)outRecord);
                        }
                        break;
                        
                    case InteractionSpec.SYNC_RECEIVE :
                    
                        verifyRecord(outRecord, OUTPUT_RECORD);
                        result = buildRecordSyncRecv(mSpec, (DtpRecord)outRecord);
                        break;

                    default :
                    
                        String message = StringUtil.getMessage("INT_ILLEGAL_INTERACTION_VERB", Integer.toString(interactionVerb));
                        throw new ResourceException(message, "INT_ILLEGAL_INTERACTION_VERB");
        
                } // end switch

            } // end else

            
        } // end try
        catch(ResourceException re)
        {
            if (mc != null) {
                mc.handleInteractionFailure();
            }
            setState(IDLE_STATE);
            throw re;
        }
        catch (Exception e)
        { // other exceptions
    
            e.printStackTrace();
            String serviceName = "Not Specified";
            if (mc != null) {
                mc.handleInteractionFailure();
            }
            setState(IDLE_STATE);

            if (iSpec != null) {
                serviceName = iSpec.getFunctionName();
                if (serviceName == null) {
                    serviceName = "Not Specified";
                }
            }
        
            Object [] params = { serviceName, new Integer(interactionVerb) };
            String message = StringUtil.getMessage("INTERACTION_ERROR", params);
        
            ResourceAdapterInternalException raie =
            new ResourceAdapterInternalException(message, "INTERACTION_ERROR");
            raie.setLinkedException(e);
        
            throw raie;
    
        } // end catch
                
        // we are done - set the state
        setState(IDLE_STATE);
        return result;

    } // end of execute signature for transactions

    private void verifyTct(int tctRefId)
        throws ResourceException 
    { // BEGIN method verifyTct()

        // A ref id of 0 means no transaction, and no check is made. A failed lookup is treated the
        // same as a Tct that no longer answers to tctRefId: both mean the transaction already
        // ended, and the call is refused with MC_HAS_STALE_TCT.
        if (tctRefId != 0) 
        { // BEGIN transactional interaction
    
            DtpTct tct = null;
            
            // Lookup the Tct of the Managed Connection to make sure that it
            //    is still valid
            int index = ReusableTableEntry.refIdToIndex(tctRefId);
            try {
                tct = (DtpTct)ra.tctTable.getEntry(index);
            }
            catch(Exception ex) {
                tct = null;
            }    
    
            // If we no longer have a valid tct for the managed connection, it
            //     means that the Transaction has already been ended by the app server.
            if ( (tct == null) || !tct.isRefStillValid(tctRefId) ) 
            {
                String message = StringUtil.getMessage("MC_HAS_STALE_TCT");
    
                ResourceException re = new ResourceException(message, "MC_HAS_STALE_TCT");
        
                ra.logSevere(className, "verifyTct", "GEN_THROWING_EX", re);
                throw re;
            }
    
        } // END transactional interaction

    } // END method verifyTct()


    /**
     * Allocates a transport buffer of the correct type and size for the given object.
     */
    private void allocateTpBuffer(Record record, int dataLen)
        throws ResourceException
    { // BEGIN method allocateTpBuffer()

        ra.traceFiner(className, "allocateTpBuffer", "TransactionTP.allocate msglen = " + dataLen);

        try {
            // The buffer is allocated for the record's view type and subtype with dataLen bytes.
            // Any failure becomes a ResourceException whose text includes the TPException error
            // type, or an empty type for other exceptions.
            tpBuffer = TransactionTP.allocate(((DtpRecord)record).getViewType(), ((DtpRecord)record).getViewSubType(), dataLen);
        }
        catch(Exception e) {
            String errorType = "";
            if (e instanceof TPException) {
                errorType = ((TPException)e).getErrorType();
            } 
            e.printStackTrace();
            String message = StringUtil.getMessage("GEN_METHOD_EX", "TransactionTP.allocate()", errorType);
    
            ra.logSevere(className, "allocateTpBuffer", message, e);
            throw new ResourceException(message);
        }

    } // END method allocateTpBuffer


    /**
     * set oweEOC
     */  
    public void setOweEOC(int numberEOC) {
        // The count adds up rather than being overwritten. buildRecordSyncSend resets it to 0
        // before each message.
        oweEOC = oweEOC + numberEOC;
    }

    /**
     * set dataExists
     */  
    public void setDataExists(boolean value) {
        dataExists= value;
    }

    /**
     * Return Connection associated with the Interaction
     */
    public synchronized Connection getConnection(){
        // After close, the connection is no longer returned, even to a caller that still holds
        // this interaction.
        return (state == CLOSED_STATE) ? null : connection;
    }

    /**
     * Return ResourceWarning in the Interaction.
     */
    public ResourceWarning getWarnings() throws ResourceException {
            return initialResourceWarning;
    }

    
    /**
     * Garbage collector for Interaction; implicitly closes Interaction.
     */  
    protected void finalize() { 
        try {
            // Only ResourceException from close is swallowed. An IllegalStateException from
            // closing an ACTIVE interaction is also a ResourceException, so finalization never
            // throws.
            if (state != CLOSED_STATE) {
                close();
            }
        } catch(ResourceException re) {
        }
    } // end of finalize

    /* supporting methods */

    /**
     * This method checks if the <code>Interaction</code> is in active state
     * and throws <code>IllegalStateException</code> if it is not.
     *
     * @throws javax.resource.spi.IllegalStateException 	Interaction is not active.
     *
     */
    private void verifyInteractionState() 
    throws javax.resource.spi.IllegalStateException {
        if (state == CLOSED_STATE) {
            throw new javax.resource.spi.IllegalStateException("DtpInteraction is not active.");
        }
    }

    /**
     * Clear all warnings in the Interaction.
     *
     */
    public void clearWarnings() throws ResourceException {
            // Clear the warnings, so that any EIS specific warnings can be gathered.
            initialResourceWarning = null;
            // Both the head and the tail of the chain are reset, so the next setLinkedWarning
            // starts a new chain.
            currentResourceWarning = null;
            if(warnings != null)
                warnings.clearWarnings();
    }

    /* State related stuff */
    /**
     * Set the state of this Interaction object and enforce the legal transitions.
     *
     * Possible values are IDLE_STATE, ACTIVE_STATE, CLOSE_PENDING_STATE, CLOSED_STATE
     *
     * Note that Interaction can be in CLOSE_PENDING state for a very short period
     * and transtions into CLOSED_STATE on the next state change.
     */ 
    private void setState(int newState) 
    throws javax.resource.spi.IllegalStateException, ResourceAdapterInternalException {
        // Legal transitions: IDLE to ACTIVE or CLOSED, and a CLOSE_PENDING request from IDLE goes
        // straight to CLOSED. ACTIVE to IDLE or CLOSE_PENDING, and CLOSED is refused while a call
        // is running. From CLOSE_PENDING, any request ends in CLOSED, and an ACTIVE request also
        // throws. From CLOSED, only a CLOSE_PENDING request is accepted, and it leaves the state
        // unchanged. Example: closeInteraction during an execute moves ACTIVE to CLOSE_PENDING.
        // The execute's final setState(IDLE_STATE) then lands in CLOSED without an exception.
        synchronized (this) {
    
            if ( newState < IDLE_STATE || newState > CLOSED_STATE ) {
                throw new javax.resource.spi.IllegalStateException(
                 "Unknown Interaction state: " + newState);
            }

            switch ( state ) {

                case IDLE_STATE:
                    state = (newState == CLOSE_PENDING_STATE) 
                             ? CLOSED_STATE : newState;
                    return;
    
                case ACTIVE_STATE:
                    if ( newState == CLOSED_STATE ) { 
                        throw new javax.resource.spi.IllegalStateException(
                         "Interaction is active");
                    }
                    state = newState;
                    return;
    
                case CLOSE_PENDING_STATE:
                    state = CLOSED_STATE;
                    if ( newState == ACTIVE_STATE ) {
                        throw new javax.resource.spi.IllegalStateException(
                         "Interaction is closed");
                    }
                    return;
    
                case CLOSED_STATE:
                    if ( newState == CLOSED_STATE ) {
                        throw new javax.resource.spi.IllegalStateException(
                         "Interaction already closed");
                    }
                    if ( newState != CLOSE_PENDING_STATE ) {
                        throw new javax.resource.spi.IllegalStateException(
                         "Interaction is closed");
                    }
                    return;
                    
                default:
                    throw new ResourceAdapterInternalException(
                     "Interaction in Unknown state: " + state);
            } // end switch ( state )
        } // end synchronized ( this )
        
    } // end of DtpInteaction.setState 


    /**
     * Create a copy of the passed record with all of its data.
     * Serialize the record and perform the deserialization, returning the deserialized
     * record.
     */
    private DtpRecord cloneRecord(Record record) throws ClassNotFoundException, IOException
    {
        // IOException and ClassNotFoundException are handled by the calling method
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // This is a serialization round trip, so the record and everything it references must be
        // Serializable. A NotSerializableException arrives as an IOException, which the caller
        // wraps in ResourceAdapterInternalException.
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(record);
        oos.close();
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray()); 
        ObjectInputStream ois = new ObjectInputStream(bais);
        return (DtpRecord)ois.readObject();
    }

    
    /**
     * Add a warning to the linkedList of warnings,
     * that is used to do auto-chaining for setwarnings operation.
     *
     */
    protected void setLinkedWarning(ResourceWarning newResourceWarning) {
        
        if (newResourceWarning == null) {
            return;
        }

        // Warnings form a chain. The first one becomes the head that getWarnings returns, and each
        // later one is linked after the current tail. Null warnings are ignored.
        if (initialResourceWarning == null) {
            initialResourceWarning = newResourceWarning;
            currentResourceWarning = initialResourceWarning;
        } else {
            currentResourceWarning.setLinkedWarning(newResourceWarning);
            currentResourceWarning = newResourceWarning; // moving pointer
        }
    } 
        

    /**
     * Builds (encodes) an XATMI message for the SYNC_SEND or SYNC_SEND_RECV verbs,
     * or for the server-side send, reply and failure flags, and passes it to the
     * external CS for transmission.
     */
    protected boolean buildRecordSyncSend(DtpMsgSpec mSpec,
    XatmiByteBuffer buf, DtpRecord inRecord, int tctRefId)
        throws ResourceException {
        
        ra.traceFiner(className, "buildRecordSyncSend", "entering method");
    
        // Get trace buffering value
        boolean bufferTrace = false;
        // mc is null for callback interactions, so only the resource adapter's buffer-trace
        // setting applies to them.
        if ( mc != null ) {
            bufferTrace = mc.getBufferTrace();
        }
    
        boolean result = true;
        boolean sendOnly = false ;
        // oweEOC accumulates through setOweEOC while the XATMI header and record are encoded
        // below. It must start from zero for each message, or EOC bytes from an earlier send would
        // be appended again.
        oweEOC = 0;
        String viewType = null;
        String viewSubType = null;
        DtpTct tct = null;
        DtpInteractionSpec iSpec = mSpec.getISpec();
    
        // Get the view type from the input record.
        // Put the native MCP view type (name) as per the Java Record class recordName field
        // and the DTDL record name as the native MCP viewSubType  
        if (inRecord != null) {
            viewType = inRecord.getViewType();
            viewSubType = inRecord.getViewSubType();
            // For these view types, a missing subtype is taken from the record name and written
            // back to the record. A ResourceException while doing this is reported as
            // SUBTYPE_REQD. With no input record, the view type and subtype stay null.
            if ( viewType.equalsIgnoreCase("X_C_TYPE")
            ||   viewType.equalsIgnoreCase("X_COMMON")
            ||   viewType.equalsIgnoreCase("VIEW32") )
            {
               try {
                   if (viewSubType == null){
                       viewSubType = inRecord.getRecordName();
                       inRecord.setViewSubType(viewSubType);  // make sure it is set.
                   }
               }
               catch (ResourceException re){
                   String message = StringUtil.getMessage("SUBTYPE_REQD");
    
                   ra.logSevere(className, "buildRecordSyncSend", message );
                   throw new ResourceException(message, "SUBTYPE_REQD");
               }
           }
        }
        
        // Get the encoding type
        int xatmiEncodingType = ra.getEncodingType_int();
    
        int flag = mSpec.getFlag();
    
        // Get the service name from the input spec
        String serviceName = iSpec.getFunctionName();
        int timeout = 0;

        // FLAG_AUTO_PREPARE requests auto prepare; FLAG_NOT_SET is treated as FLAG_NO_CONV
        if(flag == DtpMsgConstants.FLAG_AUTO_PREPARE) 
        {
            // Let the Managed-Connection know that it will be receiving a
            //    general prepare
            mc.setAutoPrepare(true);
        }
        else if (flag == DtpMsgConstants.FLAG_NOT_SET) 
        {
            flag = DtpMsgConstants.FLAG_NO_CONV;
        }
        
        // get the timeout value from the interaction spec.  If it's not set, 
        // get value from the RA. 
    
        if ((timeout = iSpec.getExecutionTimeout()) <= 0) {
            // A timeout of 0 or less on the interaction spec means the resource adapter's
            // execution timeout is used.
            timeout = ra.getExecutionTimeout_int();
        }
    
        ra.traceFiner(className, "buildRecordSyncSend", "flag being used " +
        "with SYNC_SEND/SYNC_SEND_RECV is "+ DtpMsgConstants.getFlagFromInt(flag));

        int pduType;
        switch (flag) {

            case DtpMsgConstants.FLAG_NO_CONV:
            case DtpMsgConstants.FLAG_NEW_CONV:
            case DtpMsgConstants.FLAG_NEW_CONV_RECV_ONLY:
            case DtpMsgConstants.FLAG_AUTO_PREPARE: // Auto prepare
            {
                // An empty service name is rejected only for call flags. Replies, failures and
                // sends address an existing tpid instead.
                if(serviceName.length() == 0) {
                    String message = StringUtil.getMessage("SERVICE_NAME_NOT_SPEC");
                    ResourceException re = 
                        new ResourceException(message, "SERVICE_NAME_NOT_SPEC");
                        
                    ra.logSevere(className, "buildRecordSyncSend", "GEN_THROWING_EX", re);
                    throw re;
                }

                ra.traceFiner(className, "buildRecordSyncSend", "building call.. xatmi encoding " +
                xatmiEncodingType + " service = " + serviceName + " viewType = " + viewType + " flag = " + flag);
                
                try {
                    DtpXatmi.buildXatmiCall(buf, xatmiEncodingType, serviceName, viewType, viewSubType, flag, this);

                    if(inRecord != null) {
                        if ( bufferTrace || ra.getBufferTrace_boolean() ) {
                            ra.traceBuffer(className,
                            "buildRecordSyncSend",
                            bufferTrace,
                            StringUtil.lineSeparator + "Sending Record Information: " + 
                            StringUtil.lineSeparator + "ViewType: " + inRecord.getViewType() + 
                            StringUtil.lineSeparator + "ViewSubType: " + inRecord.getViewSubType() +
                            StringUtil.lineSeparator);
                        }
                        inRecord.toByteArray(buf, ra, viewType, mcpConverter, warnings, bufferTrace);
                    }

                    // Add the EOC/EOM here and then flip the buffer here.  Allocation of a new buffer is 
                    //    the responsibility of this code.  Only this code knows what to do w/ the EOC bytes
                    //    and with putting the buffer into flip mode
                    buf.endNativeMcpViewBuf(); // Place EOR bytes at end of view
                    // Each EOC owed by the encoders adds one zero short, so an oweEOC of 2 appends
                    // 4 zero bytes after the EOR bytes. oweEOC must be complete before this loop
                    // runs, which is why it follows all encoding.
                    for(int i=0; i < oweEOC; i++) {
                        buf.putShort((short)0); // Place EOC bytes at end of mcp seg
                    }
                    XatmiByteBuffer.flipBufferWithSlop(buf);
                } 
                catch (Exception ex)
                {
                    // Convert exception to a ResourceException
                    ra.logSevere(className, "buildRecordSyncSend", "GEN_CATCHING_EX", ex);
                    // Any encoding failure, including a runtime exception from the record, is
                    // rethrown as a ResourceException with the cause linked.
                    ResourceException re = new ResourceException(ex.getMessage(), "GEN_THROWING_EX");
                    re.setLinkedException(ex);

                    ra.logSevere(className, "buildRecordSyncSend", "GEN_THROWING_EX", re.getMessage());
                    throw re;
                }

                // The xbranch is allocated only after encoding has succeeded, so an encoding
                // failure never holds a table entry. Its refId becomes the tpid for this call.
                DtpXbranch xbranch  = (DtpXbranch) ra.xbranchTable.allocate();
    
                if (xbranch == null) {
                    String message = StringUtil.getMessage("XBRANCH_NOT_ALLOC");
                    throw new ResourceException(message, "XBRANCH_NOT_ALLOC");
                }
    
                xbranch.setMci(mc.getMci());
                xbranch.setMc(mc);
    
                ra.traceFiner(className, "buildRecordSyncSend", "allocate xbranch "+
                "successful " + xbranch + " for this interaction " + this);
    
                // choose the pdu type from the flag and whether the managed connection is transactional
                if (mc.getTct() == null) {
                    // PDU selection. Without a Tct, flags 1 and 3 give 1 and any other accepted
                    // flag gives 3. With a Tct, flags 1 and 3 give 4, flag 8 gives 6, and flag 2
                    // gives 5.
                    if (flag == DtpMsgConstants.FLAG_NO_CONV
                    ||  flag == DtpMsgConstants.FLAG_NEW_CONV_RECV_ONLY) {
                        pduType = PduType.p_tpcall_notran_ri; 
                    }
                    else
                        pduType = PduType.p_tpconnect_notran_sendonly_ri; 
                } else {
                    if (flag == DtpMsgConstants.FLAG_NO_CONV
                    ||  flag == DtpMsgConstants.FLAG_NEW_CONV_RECV_ONLY) {
                        pduType = PduType.p_tpcall_tran_ri;
                    }
                    else if(flag == DtpMsgConstants.FLAG_AUTO_PREPARE)
                        pduType = PduType.p_tpcall_prepare_ri;
                    else 
                        pduType = PduType.p_tpconnect_tran_sendonly_ri;
                }

                // Any message still queued from an earlier exchange is dropped before the new
                // request goes out. Otherwise a later receive could take a stale reply as the
                // answer to this call.
                synchronized (msgList) {
                    msgList.clear();
                }
    
                // Make the CALLCONNREQ to external CS
                result = callMacf(buf.getBuf(), pduType, timeout, xbranch.getRefId(), tctRefId, mSpec);
                break;
            }

            case DtpMsgConstants.FLAG_DONE_SUCCESS:
            case DtpMsgConstants.FLAG_DONE_FAILURE:
            {
                if(flag == DtpMsgConstants.FLAG_DONE_SUCCESS)
                {
                    DtpXatmi.buildXatmiReply(buf, xatmiEncodingType, viewType, viewSubType, this, mSpec.getTpurcode());
                } else {
                    DtpXatmi.buildXatmiFailure(buf, xatmiEncodingType, viewType, viewSubType, this, mSpec.getTpurcode(), 
                                               11);
                }

                if(inRecord != null) {
                    if ( bufferTrace || ra.getBufferTrace_boolean() ) {
                        ra.traceBuffer(className,
                        "buildRecordSyncSend",
                        bufferTrace,
                        StringUtil.lineSeparator + "Sending Record Information: " + 
                        StringUtil.lineSeparator + "ViewType: " + inRecord.getViewType() + 
                        StringUtil.lineSeparator + "ViewSubType: " + inRecord.getViewSubType() +
                        StringUtil.lineSeparator);
                    }
                    inRecord.toByteArray(buf, ra, viewType, mcpConverter, warnings, bufferTrace);
                }

                // Add the EOC here, then flip the buffer
                buf.endNativeMcpViewBuf(); // Place EOR bytes at end of view
                for(int i=0; i < oweEOC; i++) {
                    buf.putShort((short)0); // Place EOC bytes at end of mcp seg
                }
                XatmiByteBuffer.flipBufferWithSlop(buf);

                if(flag == DtpMsgConstants.FLAG_DONE_SUCCESS) {
                    // Set the pduType for a reply
                    if (tctRefId == 0) {
                        pduType = PduType.p_bdrc_tpreturn_notran;  // Non-Transactional reply
                    }
                    else {                        
                        pduType = PduType.p_bdc_rc_tpsend_rcvonly_ri; // Transactional reply
                    }
                    // Replies, failures and sends always use the resource adapter's timeout, never
                    // the one on the interaction spec.
                    result = callMacf(buf.getBuf(), pduType, ra.getExecutionTimeout_int(), getTpId(mSpec), tctRefId, mSpec);
                }
                else {
                    // Set the pduType for an abort
                    int pduType1;
                    if (tctRefId == 0) {
                        pduType1 = PduType.p_uabort_ri;  // Non-Transactional abort
                    }
                    else {                        
                        pduType1 = PduType.p_tp_abort_rollback_ri; // Transactional abort
                    }
                    result = callMacf(buf.getBuf(), pduType1, ra.getExecutionTimeout_int(), getTpId(mSpec), tctRefId, mSpec);
                }
                
                break;
            }

            case DtpMsgConstants.FLAG_CONV_SEND_ONLY :
            case DtpMsgConstants.FLAG_CONV_RECV_ONLY :
  
                // Flag 4 is a send-only send (pdu 18). Flag 5 is a conversational send (pdu 15).
                if(flag == DtpMsgConstants.FLAG_CONV_SEND_ONLY) {
                    sendOnly = true;
                }

                DtpXatmi.buildXatmiSend(buf, xatmiEncodingType, viewType, viewSubType, this, sendOnly);
    
                if(inRecord != null) {
                    if ( bufferTrace || ra.getBufferTrace_boolean() ) {
                        ra.traceBuffer(className,
                        "buildRecordSyncSend",
                        bufferTrace,
                        StringUtil.lineSeparator + "Sending Record Information: " + 
                        StringUtil.lineSeparator + "ViewType: " + inRecord.getViewType() + 
                        StringUtil.lineSeparator + "ViewSubType: " + inRecord.getViewSubType() +
                        StringUtil.lineSeparator);
                    }
                    inRecord.toByteArray(buf, ra, viewType, mcpConverter, warnings, bufferTrace);
                }
    
                // Add the EOC/EOM here and then flip the buffer here.  Allocation of a new buffer is 
                //    the responsibility of this code.  Only this code knows what to do w/ the EOC bytes
                //    and with putting the buffer into flip mode
                buf.endNativeMcpViewBuf(); // Place EOR bytes at end of view
                for(int i=0; i < oweEOC; i++) {
                    buf.putShort((short)0); // Place EOC bytes at end of mcp seg
                }
                XatmiByteBuffer.flipBufferWithSlop(buf);
                
                // pdu type for a send-only or a conversational send
                if(sendOnly == true) {
                    pduType = PduType.p_tpsend_sendonly;
                }
                else {
                    pduType = PduType.p_tpsend_rcvonly;
                }        
                result = callMacf(buf.getBuf(), pduType, ra.getExecutionTimeout_int(), getTpId(mSpec), tctRefId, mSpec);
    
                break;

            default :
            {   String message = StringUtil.getMessage("ILLEGAL_INTERACTION_FLAG", DtpMsgConstants.getFlagFromInt(flag));
                throw new ResourceException(message, "ILLEGAL_INTERACTION_FLAG");
            }
        } // end switch (flag)

        return result;
        
    } // end of DtpInteraction.buildRecordSyncSend


    /**
     * Waits for the message received from the external CS for this interaction
     * and decodes it through the Xatmi driver into the outRecord.
     * 
     * Prerequisites:
     * - The outRecord.viewType and outRecord.viewSubType must be set.
     */
    private boolean buildRecordSyncRecv(DtpMsgSpec mSpec, DtpRecord outRecord)
        throws ResourceAdapterInternalException, ResourceException, EISSystemException, CommException {
    
        // Get trace buffering value
        boolean bufferTrace = false;
        if ( mc != null ) {
            bufferTrace = mc.getBufferTrace();
        }

        boolean returnStat = true;
    
        DtpInteractionSpec iSpec = mSpec.getISpec();
        int executionTimeout = 0;
        DtpXbranch xbranch = null;

        if (iSpec != null) {
            executionTimeout = mSpec.getISpec().getExecutionTimeout();
        }
    
        // if it returns 0 use the local value
        if (executionTimeout <= 0 ) {
            executionTimeout = ra.getExecutionTimeout_int();
        }
    
        ra.traceFiner(className, "buildRecordSyncRecv", "the execution timeout is "
        + executionTimeout + " (msec)for this interaction " + this);
    
        DtpInternalMsgSpec intSpec = null;
    
        int tpIdint = getTpId(mSpec);
        try {
            int index = ReusableTableEntry.refIdToIndex(tpIdint);
            xbranch = (DtpXbranch) ra.xbranchTable.getEntry(index);
            // The xbranch lookup comes first. A failure in it or a timeout in waitForMsg removes
            // the tpid from this interaction's list before rethrowing.
            intSpec = waitForMsg(executionTimeout);
        }
        catch(ResourceAdapterInternalException raie){
            // Raie can be thrown from waitForMsg
            removeTpId(new Integer(tpIdint));
            ra.logSevere(className, "buildRecordSyncRecv", "GEN_THROWING_EX", raie);
            throw raie;
        }
                
        // Processing communication exception errors
        int except = 0;
           
        
        // Any exception code but NO_EXCEPT removes the tpid. COMM_EXCEPT raises CommException and EIS_EXCEPT
        // raises EISSystemException. Other nonzero codes fall through to normal decoding.
        if ((except = intSpec.getExceptionPending()) != DtpMsgSpec.NO_EXCEPT){
            removeTpId(new Integer(tpIdint));

            // Processing Communications Exceptions
            if (except == DtpMsgSpec.COMM_EXCEPT){
               ra.traceFine(className, "buildRecordSyncRecv", "received communication error with peer");
               // Convert exception to a ResourceException
               String message = StringUtil.getMessage("COMM_EXCEPT");
               CommException ce = new CommException(message, "COMM_EXCEPT");
               ra.logSevere(className, "buildRecordSyncRecv", "GEN_THROWING_EX", ce);
               throw ce;
            }
            // processing EIS exceptions
            else if (except ==  DtpMsgSpec.EIS_EXCEPT){
               ra.traceFine(className, "buildRecordSyncRecv", "received application error from peer");
               // Convert exception to a generic ResourceException
               String message = StringUtil.getMessage("EIS_EXCEPT");
               EISSystemException eise = new EISSystemException(message, "EIS_EXCEPT");
               ra.logSevere(className, "buildRecordSyncRecv", "GEN_THROWING_EX", eise);
               throw eise;
            }       
        }
    
        // Process the buffer from external CS and insert decoded data into the outRecord.
        try
        {
            // Allocate an XatmiByteBuffer from the internal message spec data
            XatmiByteBuffer ubuf = new XatmiByteBuffer(intSpec.getXatmiData());
    
            // getXatmiData decodes the header and sets dataExists through setDataExists when the
            // message carries record data.
            if (ubuf.getBuf() != null) {
                DtpXatmi.getXatmiData(ubuf, intSpec, this, outRecord);
            }
    
            
            // dataExists is reset here so the next receive starts false. A message without data
            // gives false rather than an exception.
            if (dataExists == true){
                dataExists = false;  //cleanup
    
                // Send the data that is decoded in the byte buffer to the outRecord
                if ( bufferTrace || ra.getBufferTrace_boolean() ) {
                    ra.traceBuffer(className,
                    "buildRecordSyncRecv",
                    bufferTrace,
                    StringUtil.lineSeparator + "Return Record Information: " + 
                    StringUtil.lineSeparator + "Return ViewType: " + outRecord.getViewType() + 
                    StringUtil.lineSeparator + "Return ViewSubType: " + outRecord.getViewSubType() +
                    StringUtil.lineSeparator);            
                }
                // This may throw an Exception
                outRecord.insertToJava(ubuf, ra, outRecord.getViewType(), mcpConverter, warnings, bufferTrace);
        
                ra.traceFinest(className, "buildRecordSyncRecv", " return " +
                    "values are:" 
                    + " return view type " + outRecord.getViewType() 
                    + " return subtype is " + outRecord.getViewSubType() 
                    + " record name is " + outRecord.getRecordName());
            } else {
                ra.traceFinest(className, "buildRecordSyncRecv", "No return data received...");
                returnStat = false;
            }
                
        }
        catch (ResourceException re) {
            // Every decoding failure drops the tpid, so a failed receive never leaves a branch
            // registered for cleanup.
            removeTpId(new Integer(tpIdint));
            ra.logSevere(className, "buildRecordSyncRecv", "GEN_THROWING_EX", re);
            throw re;
        }
        catch (Exception e) {
            removeTpId(new Integer(tpIdint));
            ra.logSevere(className, "buildRecordSyncRecv", "GEN_CATCHING_EX", e);
            ResourceException re = new ResourceException(e.getMessage());
            re.setLinkedException(e);
            throw re;
        }

    
        ra.traceFinest(className, "buildRecordSyncRecv", "return value is "
          +  DtpMsgConstants.getReturnValueFromInt(intSpec.getReturnValue()));

        // The interaction is finished for RETVAL_DONE_SUCCESS and RETVAL_DONE_FAILURE; deregister its tpid.
        if ((intSpec.getReturnValue() == DtpMsgConstants.RETVAL_DONE_FAILURE ) 
          ||(intSpec.getReturnValue() == DtpMsgConstants.RETVAL_DONE_SUCCESS)) 
        {
           removeTpId(new Integer(tpIdint));
        }
        
        // Because the caller will need information from the 
        // internal message spec that was not in the original 
        // message spec, update the message spec. 
        intSpec.clone(mSpec);

        return returnStat;
    
    } // end of DtpInteraction.buildRecordSyncRecv


    /**
     * Sends the input record to the service through the OS 2200 TransactionTP
     * interface, using acall, connect or send depending on the flag.
     *
     * Returns true on success; failures are thrown as ResourceExceptions.
     */
    protected boolean buildRecordOS2200SyncSend(DtpMsgSpec mSpec,
    DtpRecord inRecord)
        throws ResourceException {
        
        ra.traceFiner(className, "buildRecordOS2200SyncSend", "entering method");
    
        // Get trace buffering value
        boolean bufferTrace = false;
        if ( mc != null ) {
            bufferTrace = mc.getBufferTrace();
        }
    
        boolean result = true;
        boolean sendOnly = false ;
        String viewType = null;
        String viewSubType = null;
        int dataLen = 0;

        DtpInteractionSpec iSpec = mSpec.getISpec();
    
        // Get the view type from the input record.
        // Put the native MCP view type (name) as per the Java Record class recordName field
        // and the DTDL record name as the native MCP viewSubType  
        viewType = inRecord.getViewType();
        viewSubType = inRecord.getViewSubType();
        if ( viewType.equalsIgnoreCase("X_C_TYPE")
        ||   viewType.equalsIgnoreCase("X_COMMON") )
        {
           try {
               if (viewSubType == null){
                   viewSubType = inRecord.getRecordName();
                   inRecord.setViewSubType(viewSubType);  // make sure it is set.
               }
           }
           catch (ResourceException re){
               String message = StringUtil.getMessage("SUBTYPE_REQD");

               ra.logSevere(className, "buildRecordOS2200SyncSend", message );
               throw new ResourceException(message, "SUBTYPE_REQD");
           }
        }
        
        int flag = mSpec.getFlag();
    
        // Get the service name from the input spec
        String serviceName = iSpec.getFunctionName();

        if (flag == DtpMsgConstants.FLAG_NOT_SET) 
        {
            flag = DtpMsgConstants.FLAG_NO_CONV;
        }
        
        ra.traceFiner(className, "buildRecordOS2200SyncSend", "flag being used " +
        "with SYNC_SEND is "+ DtpMsgConstants.getFlagFromInt(flag));

        int tpIdint;
        int tpFlag;
        // Flags 1 and 8 use acall with a new tpid. Flags 2 and 3 use connect and open a
        // conversation. Flags 4 and 5 use send on the existing tpid. Flag 0 was already mapped to
        // 1.
        switch (flag) {

            case DtpMsgConstants.FLAG_NO_CONV:
            case DtpMsgConstants.FLAG_AUTO_PREPARE:
            {
                if(serviceName.length() == 0) {
                    String message = StringUtil.getMessage("SERVICE_NAME_NOT_SPEC");
                    ResourceException re = 
                        new ResourceException(message, "SERVICE_NAME_NOT_SPEC");
                        
                    ra.logSevere(className, "buildRecordOS2200SyncSend", "GEN_THROWING_EX", re);
                    throw re;
                }
    
                ra.traceFiner(className, "buildRecordOS2200SyncSend", "building call.. service = " 
                    + serviceName + " viewType = " + viewType + " flag = " + flag);
                
                dataLen = copyRecordToTpBuffer(inRecord, bufferTrace);
                
                ra.traceFiner(className, "buildRecordOS2200SyncSend", "TP.acall() dataLen = " + dataLen + ": " +
                                "tpBuffer.length = " + tpBuffer.length());

                // OS 2200:  Perform an asynchronous call
                try {
                    tpIdint = TransactionTP.acall(serviceName, tpBuffer, dataLen, 0L);
                }
                catch(Exception e) {
                    String errorType = "";
                    if (e instanceof TPException) {
                        errorType = ((TPException)e).getErrorType();
                    } 
                    e.printStackTrace();
                    String message = StringUtil.getMessage("GEN_METHOD_EX", "TransactionTP.acall()", errorType);
            
                    ra.logSevere(className, "buildRecordOS2200SyncSend", message, e);
                    throw new ResourceException(message);
                }
                // The tpid from acall is stored in mSpec, this interaction and the connection, so
                // a later SYNC_RECEIVE can find it.
                setTpId(tpIdint, mSpec);

                ra.traceFiner(className, "buildRecordOS2200SyncSend", "setTpId() tpId = " + tpIdint);

                break;
            }

            case DtpMsgConstants.FLAG_NEW_CONV:
            case DtpMsgConstants.FLAG_NEW_CONV_RECV_ONLY:
            {
    
                if (flag == DtpMsgConstants.FLAG_NEW_CONV) {
                    sendOnly = true;
                }


                dataLen = copyRecordToTpBuffer(inRecord, bufferTrace);
        
                if(sendOnly == true) {
                    // Conversational mode set here decides later whether buildRecordOS2200SyncRecv
                    // uses getReply or receive.
                    tpFlag = 2048;  // The program is SENDONLY
                    mSpec.setConversationalMode(false);
                }
                else {
                    tpFlag = 4096;  // The program will be conversational
                    mSpec.setConversationalMode(true);
                }

                ra.traceFiner(className, "buildRecordOS2200SyncSend", "TP.connect() dataLen = " 
                    + dataLen + ": " + "tpBuffer.length = " + tpBuffer.length() + ": flag = " + tpFlag);

                try {
                    tpIdint = TransactionTP.connect(serviceName, tpBuffer, dataLen, tpFlag);
                }
                catch(Exception e) {
                    String errorType = "";
                    if (e instanceof TPException) {
                        errorType = ((TPException)e).getErrorType();
                    } 
                    e.printStackTrace();
                    String message = StringUtil.getMessage("GEN_METHOD_EX", "TransactionTP.connect()", errorType);
            
                    ra.logSevere(className, "buildRecordOS2200SyncSend", message, e);
                    throw new ResourceException(message);
                }

                setTpId(tpIdint, mSpec);

                ra.traceFiner(className, "buildRecordOS2200SyncSend", "setTpID() tpId = " + tpIdint);
                
                break;
            }

            case DtpMsgConstants.FLAG_CONV_SEND_ONLY :
            case DtpMsgConstants.FLAG_CONV_RECV_ONLY :
            {
                if(flag == DtpMsgConstants.FLAG_CONV_SEND_ONLY) {
                    sendOnly = true;
                }
                dataLen = copyRecordToTpBuffer(inRecord, bufferTrace);

                if(sendOnly == true) {
                    // Flag value 0 asks for no special handling. The conversational flag is used
                    // only for flag 5.
                    tpFlag = 0;           // The do nothing special flag - use only for send only
                    mSpec.setConversationalMode(false);
                }
                else {
                    tpFlag = 4096;  // The program is conversational
                    mSpec.setConversationalMode(true);
                }

                ra.traceFiner(className, "buildRecordOS2200SyncSend", "TP.send() dataLen = " + dataLen 
                    + ": flag = " + tpFlag + ": tpId = " + getTpId(mSpec));

                 try {
                     TransactionTP.send(getTpId(mSpec), tpBuffer, dataLen, tpFlag);
                 }
                 catch(Exception e) {
                     String errorType = "";
                     if (e instanceof TPException) {
                         errorType = ((TPException)e).getErrorType();
                     } 
                     e.printStackTrace();
                     String message = StringUtil.getMessage("GEN_METHOD_EX", "TransactionTP.send()", errorType);
             
                     ra.logSevere(className, "buildRecordOS2200SyncSend", message, e);
                     throw new ResourceException(message);
                 }
     
                break;
            }

            default :
            {   String message = StringUtil.getMessage("ILLEGAL_INTERACTION_FLAG", DtpMsgConstants.getFlagFromInt(flag));
                throw new ResourceException(message, "ILLEGAL_INTERACTION_FLAG");
            }
        } // end switch (flag)

        ra.traceFiner(className, "buildRecordOS2200SyncSend", "Leaving OpenDTP Direct OS 2200 JNI");

        return result;
        
    } // end of DtpInteraction.buildRecordOS2200SyncSend

    /**
     * Receives the reply for this interaction through the OS 2200 TransactionTP
     * interface (getReply, or receive for conversational mode) and copies it
     * into the outRecord.
     * Prerequisites:
     * - The outRecord.viewType and outRecord.viewSubType must be set.
     */
    private boolean buildRecordOS2200SyncRecv(DtpMsgSpec mSpec, DtpRecord outRecord)
        throws ResourceAdapterInternalException, ResourceException, EISSystemException, CommException {
        
        ra.traceFiner(className, "buildRecordOS2200SyncRecv", "entering method");

        // Get trace buffering value
        boolean bufferTrace = false;
        if ( mc != null ) {
            bufferTrace = mc.getBufferTrace();
        }
        boolean returnStat = true;
        boolean sendOnly = false;
    
        DtpInteractionSpec iSpec = mSpec.getISpec();
        int flag = mSpec.getFlag();
        String exmsg = null;
        int executionTimeout = -1;

        if (iSpec != null) {
            executionTimeout = mSpec.getISpec().getExecutionTimeout();
        }
        if (executionTimeout <= 0 ) {
            executionTimeout = ra.getExecutionTimeout_int();
        }

        ra.traceFiner(className, "buildRecordOS2200SyncRecv", "the execution timeout is "
        + executionTimeout + " (msec)for this interaction " + this);

        int tpIdint = getTpId(mSpec);
        ra.traceFiner(className, "buildRecordOS2200SyncRecv", "flag being used with SYNC_RECEIVE is "+ DtpMsgConstants.getFlagFromInt(flag));
    
        if (!mSpec.getConversationalMode()) {

            ra.traceFiner(className, "buildRecordOS2200SyncRecv", "calling TP.getReply() tpIdint = " + tpIdint);

            try {
                // A successful getReply ends the call. The return value is set to 1 and the tpid
                // is removed after the reply is copied out.
                TransactionTP.getReply(tpIdint, tpBuffer, 0L);
                mSpec.setReturnValue(DtpMsgConstants.RETVAL_DONE_SUCCESS);
            }
            catch(Exception e) {
                String errorType = "";
                if (e instanceof TPException) {
                    errorType = ((TPException)e).getErrorType();
                } 

                e.printStackTrace();
                // On a getReply failure, RETVAL_DONE_FAILURE and tpurcode are recorded in mSpec
                // before throwing, so the caller can still read them.
                mSpec.setReturnValue(DtpMsgConstants.RETVAL_DONE_FAILURE);
                mSpec.setTpurcode((int)TransactionTP.getTpurcode());
                removeTpId(new Integer(tpIdint));

                String message = StringUtil.getMessage("GEN_METHOD_EX", "TransactionTP.getReply()", errorType);
                ra.logSevere(className, "buildRecordOS2200SyncRecv", message, e);
                throw new ResourceException(message);
            }
    
            ra.traceFiner(className, "buildRecordOS2200SyncRecv", "return from TP.getReply() tpIdint = " 
                + tpIdint + ": tpBuffer.length = " + tpBuffer.length());
            
            copyTpBufferToRecord(outRecord, bufferTrace);
                
            ra.traceFiner(className, "buildRecordOS2200SyncRecv", "Leaving OpenDTP Direct OS 2200 JNI");
            ra.traceFiner(className, "buildRecordOS2200SyncRecv", "return value is " + mSpec.getReturnValue());
            mSpec.setTpurcode((int)TransactionTP.getTpurcode());
            removeTpId(new Integer(tpIdint));
        }
        else {
            
            ra.traceFiner(className, "buildRecordOS2200SyncRecv", "calling TP.receive() tpIdint = " + tpIdint);

            try {
                TransactionTP.receive(tpIdint, tpBuffer);
                // A normal receive leaves the conversation open (RETVAL_CONV_IN_PROGRESS_RECV), so the tpid is
                // kept for the next send or receive.
                mSpec.setReturnValue(DtpMsgConstants.RETVAL_CONV_IN_PROGRESS_RECV);
            }
            catch(Exception e) {
                String errorType = "";
                if (!(e instanceof TPException)) {
                    e.printStackTrace();
        
                    String message = StringUtil.getMessage("GEN_METHOD_EX", "TransactionTP.receive()", errorType);
                    ra.logSevere(className, "buildRecordOS2200SyncRecv", message, e);
                    throw new ResourceException(message);
                } 
                else {
                    // OS 2200:  The event that ended the receive is determined by
                    //           parsing the exception text for the "TPEV_" constants.
                    
                    errorType = ((TPException)e).getErrorType();
                    exmsg = e.toString();

                    // No TPEV_SENDONLY in the exception
                    if(exmsg.indexOf("TPEV_SENDONLY") == -1) {
                        mSpec.setReturnValue(DtpMsgConstants.RETVAL_CONV_IN_PROGRESS_SEND);
                    }
                    // If we got TPEV_SVCSUCC as well, then remove the tpid and fail
                    else if(exmsg.indexOf("TPEV_SVCSUCC") != -1) {
                        mSpec.setReturnValue(DtpMsgConstants.RETVAL_DONE_FAILURE);
                        mSpec.setTpurcode((int)TransactionTP.getTpurcode());
                        removeTpId(new Integer(tpIdint));
                        String message = StringUtil.getMessage("GEN_METHOD_EX", "TransactionTP.receive()", errorType);
                        ra.logSevere(className, "buildRecordOS2200SyncRecv", message, e);
                        throw new ResourceException(message);
                    }
                    else {
                        mSpec.setReturnValue(DtpMsgConstants.RETVAL_DONE_SUCCESS);
                    }
                }
            }

            // Insert the data from the native buffer into the output record
            copyTpBufferToRecord(outRecord, bufferTrace);
            ra.traceFiner(className, "buildRecordOS2200SyncRecv", "Leaving OpenDTP Direct OS 2200 JNI");
            ra.traceFiner(className, "buildRecordOS2200SyncRecv", "return value is " + mSpec.getReturnValue());
            // Delink the interaction's tpid if the conversation has ended
            mSpec.setTpurcode((int)TransactionTP.getTpurcode());
            if(mSpec.getReturnValue() == DtpMsgConstants.RETVAL_DONE_SUCCESS) {
                removeTpId(new Integer(tpIdint));
            }
        }

        return returnStat;
    
    } // end of DtpInteraction.buildRecordOS2200SyncRecv

    
    protected boolean buildRecordOS2200SyncSendRecv(DtpMsgSpec mSpec, 
    DtpRecord inRecord, DtpRecord outRecord)
        throws ResourceException {
        
        ra.traceFiner(className, "buildRecordOS2200SyncSendRecv", "entering method");
    
        // Get trace buffering value
        boolean bufferTrace = false;
        if ( mc != null ) {
            bufferTrace = mc.getBufferTrace();
        }
    
        boolean result = true;
        boolean sendOnly = false ;
        String viewType = null;
        String viewSubType = null;
        DtpInteractionSpec iSpec = mSpec.getISpec();
    
        // Get the view type from the input record.
        // Put the native MCP view type (name) as per the Java Record class recordName field
        // and the DTDL record name as the native MCP viewSubType  
        viewType = inRecord.getViewType();
        viewSubType = inRecord.getViewSubType();
        if ( viewType.equalsIgnoreCase("X_C_TYPE")
        ||   viewType.equalsIgnoreCase("X_COMMON") )
        {
           try {
               if (viewSubType == null){
                   viewSubType = inRecord.getRecordName();
                   inRecord.setViewSubType(viewSubType);  // make sure it is set.
               }
           }
           catch (ResourceException re){
               String message = StringUtil.getMessage("SUBTYPE_REQD");

               ra.logSevere(className, "buildRecordOS2200SyncSendRecv", message );
               throw new ResourceException(message, "SUBTYPE_REQD");
           }
        }
        
        int flag = mSpec.getFlag();
    
        // Get the service name from the input spec
        String serviceName = iSpec.getFunctionName();

        if (flag == DtpMsgConstants.FLAG_NOT_SET) 
        {
            flag = DtpMsgConstants.FLAG_NO_CONV;
        }
        
        ra.traceFiner(className, "buildRecordOS2200SyncSendRecv", "flag being used " +
        "with SYNC_SEND_RECV is "+ DtpMsgConstants.getFlagFromInt(flag));

        // Only flags 1 and 8, and flag 0 mapped to 1, are valid for a synchronous call. Any other
        // flag is rejected before tpBuffer is used.
        switch (flag) {

            case DtpMsgConstants.FLAG_NO_CONV:
            case DtpMsgConstants.FLAG_AUTO_PREPARE:
            {
                if(serviceName.length() == 0) {
                    String message = StringUtil.getMessage("SERVICE_NAME_NOT_SPEC");
                    ResourceException re = 
                        new ResourceException(message, "SERVICE_NAME_NOT_SPEC");
                        
                    ra.logSevere(className, "buildRecordOS2200SyncSendRecv", "GEN_THROWING_EX", re);
                    throw re;
                }
    
                ra.traceFiner(className, "buildRecordOS2200SyncSendRecv", "building call.. service = " 
                    + serviceName + " viewType = " + viewType + " flag = " + flag);
                
                // OS 2200:  Copy the Java data to the TransactionTP.Buffer
                int dataLen = copyRecordToTpBuffer(inRecord, bufferTrace);

                ra.traceFiner(className, "buildRecordOS2200SyncSendRecv", "TP.call() dataLen = " + dataLen);
                
                try {
                    // The same tpBuffer is passed as both request and reply buffer, so the reply
                    // overwrites the request in place. copyTpBufferToRecord then reads the full
                    // buffer length.
                    TransactionTP.call(serviceName, tpBuffer, dataLen, tpBuffer, 0L);
                }
                catch(Exception e) {
                    String errorType = "";
                    if (e instanceof TPException) {
                        errorType = ((TPException)e).getErrorType();
                    }
                    e.printStackTrace();
                    // Keep the tpurcode of the failed call in the message spec.
                    mSpec.setTpurcode((int)TransactionTP.getTpurcode());
                    String message = StringUtil.getMessage("GEN_METHOD_EX", "TransactionTP.call()", errorType);
                    ra.logSevere(className, "buildRecordOS2200SyncSendRecv", message, e);
                    throw new ResourceException(message);
                }
                
                ra.traceFiner(className, "buildRecordOS2200SyncSendRecv", "TP.call() complete: dataLen = " 
                    + dataLen + " TransactionTP.Buffer length = " + tpBuffer.length());

                // OS 2200:  Copy the data back from tpBuffer to outRecord and mSpec
                copyTpBufferToRecord(outRecord, bufferTrace);

                ra.traceFiner(className, "buildRecordOS2200SyncSendRecv", "Leaving OpenDTP Direct OS 2200 JNI");
                // The tpurcode is copied into mSpec after both success and failure of the call.
                mSpec.setTpurcode((int)TransactionTP.getTpurcode());
                break;
            }
            default : {
                String message = StringUtil.getMessage("ILLEGAL_INTERACTION_FLAG", DtpMsgConstants.getFlagFromInt(flag));
                throw new ResourceException(message, "ILLEGAL_INTERACTION_FLAG");
            }
        } // end switch (flag)

        return result;
        
    } // end of DtpInteraction.buildRecordOS2200SyncSendRecv


    private void copyTpBufferToRecord(DtpRecord outRecord, boolean bufferTrace) 
        throws ResourceException
    { // BEGIN method copyTpBufferToRecord()
        
        // OS 2200:  Copy the Java data from tpBuffer into byteBuf
        ByteBuffer byteBuf = ByteBuffer.allocate(this.tpBuffer.length());
        try {
            byte [] byteArray = this.tpBuffer.getByte(0, this.tpBuffer.length());
            byteBuf.put(byteArray, 0, this.tpBuffer.length());
            // The flip sets the position to 0 and the limit to the tpBuffer length, so both
            // insertToJava and the trace read exactly the returned bytes.
            byteBuf.flip();
            if ( bufferTrace || ra.getBufferTrace_boolean() ) {
                ra.traceBuffer(className,
                "copyTpBufferToRecord",
                bufferTrace,
                "TRACE BUFFER - " + 
                "Length of the buffer is " + byteBuf.remaining());
                ra.traceBuffer(className,
                        "copyTpBufferToRecord",
                        bufferTrace,
                        "TRACE BUFFER - " +
                        StringUtil.dumpBytesToString("BUFFER Value is ", byteBuf, true));
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            String message = e.getMessage();
            if (message == null){
                message = "";
            }
            ra.logSevere(className, "copyTpBufferToRecord", message, e);
            throw new ResourceException(message);
        }

        // This runs outside the try, so decoding exceptions reach the caller unchanged instead of
        // being rewrapped.
        outRecord.insertToJava(byteBuf, ra, outRecord.getViewType(), warnings, bufferTrace);

    } // END method copyTpBufferToRecord()


    private int copyRecordToTpBuffer(DtpRecord inRecord, boolean bufferTrace) 
        throws ResourceException
    { // BEGIN method copyRecordToTpBuffer()
        
        if (bufferTrace || ra.getBufferTrace_boolean()) {
            ra.traceBuffer(className,
                    "copyRecordToTpBuffer",
                    bufferTrace,
                    StringUtil.lineSeparator + "Sending Record Information: "
                    + StringUtil.lineSeparator + "ViewType: "
                    + inRecord.getViewType() + StringUtil.lineSeparator
                    + "ViewSubType: " + inRecord.getViewSubType()
                    + StringUtil.lineSeparator);
        }

        // OS 2200:  Get the length of the byte buffer, allocate it, and load it
        int dataLen = inRecord.getTpLen();
        // The backing array is exactly getTpLen() bytes and is copied whole into tpBuffer at
        // offset 0, whatever position toByteArray leaves. allocateTpBuffer sizes tpBuffer from the
        // same getTpLen(), so the two lengths agree.
        ByteBuffer byteBuf = ByteBuffer.allocate(dataLen);
        try {
            inRecord.toByteArray(byteBuf, ra, warnings, bufferTrace);
            ra.traceFiner(className, "copyRecordToTpBuffer", "DtpRecord.toByteArray() complete: dataLen = " + dataLen);
            if ( bufferTrace || ra.getBufferTrace_boolean() ) {
                ra.traceBuffer(className,
                "copyRecordToTpBuffer",
                bufferTrace,
                "TRACE BUFFER - " + 
                "Length of the buffer is " + byteBuf.remaining());
                ra.traceBuffer(className,
                        "copyRecordToTpBuffer",
                        bufferTrace,
                        "TRACE BUFFER - " +
                        StringUtil.dumpBytesToString("BUFFER Value is ", byteBuf, true));
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            String message = e.getMessage();
            if (message == null){
                message = "";
            }
            ra.logSevere(className, "copyRecordToTpBuffer", message, e);
            throw new ResourceException(message);
        }

        // OS 2200: Copy the Java data to tpBuffer
        this.tpBuffer.setByte(0, byteBuf.array());
        
        ra.traceFiner(className, "copyRecordToTpBuffer", "TPBuffer.setByte() complete:");

        return dataLen;

    } // END method copyRecordToTpBuffer()


    /**
     * This method determines what tpid to use in a call to external CS.
     * Order of precedence is (1) mSpec, (2) this interaction, and
     * (3) originating connection.
     *
     * @throws ResourceException When the tpid cannot be obtained.
     */
    private int getTpId(DtpMsgSpec mSpec) 
        throws ResourceException {
        
        int tempTpId;
     
        // A tpid of 0 means unset. Example: a client SYNC_RECEIVE gets a fresh DtpMsgSpec with
        // tpid 0, so it uses the tp_id left by the preceding SYNC_SEND on this interaction, or
        // failing that, the connection's tpid. The chosen value is written back to all three
        // places.
        if ((tempTpId = mSpec.getTpid()) != 0) {
            setTpId(tempTpId, mSpec);
        } else if ((tempTpId = tp_id) != 0) {
            setTpId(tp_id, mSpec);
        } else if ((connection != null) && (tempTpId = connection.getTpId()) != 0) {
            setTpId(tempTpId, mSpec);
        }
        else {
            String message = StringUtil.getMessage("INVALID_TPID");
            ResourceException re = new ResourceException(message, "INVALID_TPID");
            ra.logSevere(className, "getTpId", "GEN_THROWING_EX", re);
            throw re;
        }
        return tempTpId;
    } // end of DtpInteraction.getTpId
        
    /**
     * Saves the tpId in the following places:
     * 1. mSpec
     * 2. interaction
     * 3. connection, if any.
     *
     */
    private void setTpId(int newTpId, DtpMsgSpec mSpec) {

        // Writing the tpid to the connection lets a later interaction on the same connection fall
        // back to it through getTpId.
        mSpec.setTpid(newTpId);
        tp_id = newTpId;
        if (connection != null) {
            connection.setTpId(newTpId);
        }
    } // end of DtpInteraction.setTpId

    /**
     * Calls external CS to perform the operation.
     *
     */
    private boolean callMacf(ByteBuffer buf, int pduType, int timeout, int tpId,
                             int tctRefId, DtpMsgSpec mSpec)
    {
        ra.traceFiner(className, "callmacf", "Entering callMacf...");
        DtpTct tct = null;
        boolean status = false;
        int index = ReusableTableEntry.refIdToIndex(tpId);
        DtpXbranch xbranch = null;

        try {
            xbranch = (DtpXbranch)ra.xbranchTable.getEntry(index);
        }
        catch(Exception ex) {
            xbranch = null;
        }    
        
        // For transactional requests (i.e. tctRefId != 0),
        // synchronize on the Tct object for servicing
        if (tctRefId != 0)
        {
            index = ReusableTableEntry.refIdToIndex(tctRefId);
            try {
                tct = (DtpTct)ra.tctTable.getEntry(index);
            }
            catch(Exception ex) {
                tct = null;
            }    
        }   // end transactional

        // A null Tct covers both non-transactional calls and a transactional ref id whose lookup
        // failed. Both go through the inner callMacf without holding the Tct lock.
        if(tct == null) {
            status = callMacf(buf, pduType, timeout, tpId, mSpec, null, xbranch);
        } 
        else 
        {
            synchronized (tct) {
    
                // If the Tct no longer answers to tctRefId, nothing is sent and false is returned.
                if (tct.isRefStillValid(tctRefId)) {
    
                    // For pdu types 13, 14 and 36, inbound service is marked finished first. If
                    // the Tct is deferring a rollback to the app server, that rollback is
                    // propagated and the request is not sent, so status stays false. Otherwise
                    // control falls through into default and the request is sent.
                    switch (pduType) {
    
                        case PduType.p_bdc_rc_tpsend_rcvonly_ri:
                        case PduType.p_bdc_rc_tpsend_ready_ri:
                        case PduType.p_tp_abort_rollback_ri: {
                            // Set InboundServiceInProgress to false.  This will do an immediate
                            // rollback.
                            tct.setInboundServiceInProgress(false);
    
                            // If the Tct is expecting a rollback to be propagated to the
                            // App Server because of a call failure, do the rollback.
                            if (tct.isDeferringRbToAppServer()) {
                                ra.traceFine(className, "abortService", "Deferred rollback flag set for "
                                + tct + ".  Rollback will be propagated to the App Server.");
                                    
                                tct.propRollbackToAppServer();
                                
                                // Do not execute the MacfConnReq, since we just
                                // executed the rollback
                                break;
                            }
                             
                        }
    
                        
                        default: {
                            
                            status = callMacf(buf, pduType, timeout, tpId, mSpec, tct, xbranch);
                        }
                }
    
                } // if valid
            }  // synchronized 
        } // end else synchronized
        return(status);
    } // end of callMacf

    /**     
     * Performs the requested operation on the given xbranch, provided the
     * tpId still refers to it, and then cleans up the macf.
     */     
    private boolean callMacf(ByteBuffer buf, 
        int pduType, 
        int timeout, 
        int tpId, 
        DtpMsgSpec mSpec,
        DtpTct tct,
        DtpXbranch xbranch 
    )
    {
        boolean status = true;
     
        // A failed lookup or stale tpid is reported as false and never thrown. Callers see only
        // the boolean.
        if (xbranch == null) {
            ra.logWarning(className, "callMacf", "TPID_NO_LONGER_VALID",
            new Integer(tpId));
            return false;
        }

        // Threads closing or aborting the same branch also lock the xbranch, so each operation and
        // its cleanupMacf happen as one unit.
        synchronized (xbranch) {
        try {
            if (xbranch.isRefStillValid(tpId)) {
                switch (pduType) {
    
                    case PduType.p_tpconnect_notran_sendonly_ri:
                    case PduType.p_tpcall_notran_ri: {
                        xbranch.setInteraction(this);
                        xbranch.callConnReq(buf, pduType, timeout);
    
                        // Only call and connect requests (pdu 1, 3, 4, 5 and 6) register the tpid.
                        // Replies, sends and aborts use a tpid that is already known.
                        setTpId(tpId, mSpec);
                        // add the tpid to the linked list for tpid cleanup
                        addTpId(new Integer(tpId));
    
                        break;
                    }
                            
                    case PduType.p_tpconnect_tran_sendonly_ri:
                    case PduType.p_tpcall_prepare_ri:
                    case PduType.p_tpcall_tran_ri: {
                        xbranch.setInteraction(this);
                        xbranch.callConnReq(buf, pduType, timeout);
                        setTpId(tpId, mSpec);
                        // add the tpid to the linked list for tpid cleanup
                        addTpId(new Integer(tpId));
                   
                        break;
                    }
    
                    case PduType.p_bdc_rc_tpsend_rcvonly_ri:
                    case PduType.p_bdc_rc_tpsend_ready_ri:
                    case PduType.p_bdrc_tpreturn_notran: {
                        // A branch in auto-prepare mode always sends its reply as pdu 14, whatever
                        // reply type was requested.
                        if(xbranch.isAutoPrepare()) {
                            xbranch.replyReq(buf, PduType.p_bdc_rc_tpsend_ready_ri);
                        } else {
                            xbranch.replyReq(buf, pduType);
                        }
                        
                        break;
                    }
    
                    case PduType.p_tpsend_rcvonly: 
                    case PduType.p_tpsend_sendonly: {
                        xbranch.sendDataReq(buf, pduType);
                        break;
                    }
                    
                    case PduType.p_uabort_ri: {
                        xbranch.abortReq(buf, PduType.p_uabort_ri);
                        break;
                    }
    
                    case PduType.p_tp_abort_rollback_ri: {
                        tct.setNodeToBeAborted(true);
                        xbranch.abortReq(buf, PduType.p_tp_abort_rollback_ri);
                        break;
                    }
                    default:
                        break;
                } // end switch
    
                // cleanupMacf runs after every operation on a valid branch and again after any
                // exception. Exceptions are not propagated, so failures show only as status false.
                xbranch.cleanupMacf();
            } else { // task is no longer valid
                ra.logWarning(className, "callMacf", "TPID_NO_LONGER_VALID",
                new Integer(tpId));
                status = false;
            }
        } catch (Exception ex) {
            ra.traceFiner(className, "callMacf", " exception caught: " + ex);
            ex.printStackTrace();
            xbranch.cleanupMacf();
            status = false;
        }
        } // synchronized (xbranch)
    
        return(status);
    } // end of DtpInteraction.callMacf

        
    private static final String functionNameToString(int functionName){
        switch (functionName){
    
           case 0: return "DTPCALL";
           case 1: return "DTPACALL";
           case 2: return "DTPCONNECT";
           case 3: return "DTPGETPLY";
           case 4: return "DTPRECV";
           case 5: return "DTPSEND";
           case 6: return "DTPRETURN";
           case 7: return "DTPABORT";
           default: return "INVALID FUNCTION NAME";
        }
    }
    

    /**
     *  Verify that the record is non-null and can be cast as a DtpRecord
     */
    protected void verifyRecord(Record record, int recordType) 
        throws ResourceException {
        // Verify the input or output record

        if (record == null) {
        
            // A null output record gives OUT_REC_REQD, and a null input record gives IN_REC_REQD.
            // A record that is not a DtpRecord is rejected for either role.
            if (recordType == OUTPUT_RECORD)
            { 
                // output record is required
                String message = StringUtil.getMessage("OUT_REC_REQD");
                ra.logSevere(className, "execute", "output record is null on SYNC_RECEIVE");
                throw new ResourceException(message, "OUT_REC_REQD");
            }
            
            String  message = StringUtil.getMessage("IN_REC_REQD");
            ra.logSevere(className, "execute", "input record is null on SYNC_SEND");
            throw new ResourceException(message, "IN_REC_REQD");
        }
        
        if (!(record instanceof DtpRecord)) {
            throw new ResourceException("Unknown " +
            (recordType == INPUT_RECORD ? "input" : "output") + " record!");
        }

    }

    /**
     *
     * @param oldValue One <code>Object</code>.
     * @param newValue The other <code>Object</code>.
     *
     * Compare two nullable <code>Objects</code>.  Two null <code>Objects</code> are equal;
     * a null <code>Object</code> is not equal to a non-null one.
     */
    private boolean isEqual(Object oldValue, Object newValue) {
        if ( oldValue == null) {
            return (newValue == null);
        } else {
            return oldValue.equals(newValue);
        }
    }

    /**
     * Passes a message to this interaction and wakes up any waiting thread
     * @param intSpec InternalMsgSpec
     */      
    protected void passMsgToInteraction(DtpInternalMsgSpec intSpec) {

        synchronized(msgList) {
            // Messages are queued in arrival order. notifyAll wakes every waiter, and each one
            // takes the head of the list.
            msgList.addLast(intSpec); // put at the end of list
            msgList.notifyAll(); 
        }
    }
    
    /**
     * called by buildRecordSyncRecv to wait for msg 
     * @param executionTimeout the amount of time to wait for the message
     */      
    protected DtpInternalMsgSpec waitForMsg(int executionTimeout)
        throws ResourceAdapterInternalException 
    {

        DtpInternalMsgSpec spec;
        synchronized(msgList) {
            // The list is checked once, not in a loop. A wakeup that leaves the list empty
            // (notifyAll for a message another thread already took, a spurious wakeup, or an
            // interrupt) is reported as RESPONSE_TIMEOUT even if the full timeout has not passed.
            if (msgList.isEmpty()) { //Nothing in the list, wait
                try {
                    // The timeout is in milliseconds. Object.wait(0) waits with no limit, so a
                    // zero value from the resource adapter blocks until a message arrives.
                    msgList.wait(executionTimeout);
                } catch (InterruptedException ie) {
                    // We don't expect to get interrupted so treat it like a timeout
                    ra.logSevere(className, "waitForMsg", "GEN_CATCHING_EX", ie);
                }
    
                // Still no message after waking up: treat as a timeout.
                if (msgList.isEmpty()) {
                    ra.traceFiner(className, "waitForMsg", "waiting for buffer timed out: " + this);
                    String message = StringUtil.getMessage("RESPONSE_TIMEOUT");
                    ResourceAdapterInternalException raie =
                    new ResourceAdapterInternalException(message, "RESPONSE_TIMEOUT");
                    ra.logSevere(className, "waitForMsg", "GEN_THROWING_EX", raie);
                    throw raie;
                }
            }
    
            ra.traceFinest(className, "waitForMsg",  "waking up this thread for " + this);
    
            spec = (DtpInternalMsgSpec)msgList.removeFirst(); // take out the topmost entry
        }
        
        return spec;
    }
    
    /**
     *add a tp_id into list 
     * @param tpId the tpId to access xbranch table and delink once interaction is closed
     */      
    private synchronized void addTpId(Integer tpId) 
        throws ResourceAdapterInternalException 
    {
        if(tpIdList == null) {
            // Server-initiated Interaction; no branch list.
            return;
        }
        // A duplicate tpid is only traced and not added, so each tpid appears at most once and is
        // aborted at most once on close.
        if (tpIdList.contains(tpId)) {
            // Repreated occurance of the same tpID.... Could indicate corruption
            ra.traceFine(className, "addTpId", "warning: tpIdList " +
            "already contains " + tpId);
        }
        else {
            tpIdList.add(tpId); // put at the end of list
            ra.traceFinest(className, "addTpId", " tpid " + tpId + " now added");
        }
    }

    /**
     * remove a tp_id from list 
     * @param tpId the tpId to be removed from the list
     */      
    private synchronized void removeTpId(Integer tpId) {

        if(tpIdList == null) {
            // Server-initiated Interaction; no branch list.
            return;
        }
        // Removing a tpid that is not listed is harmless and only traced. Receive paths may remove
        // the same tpid more than once.
        boolean found = tpIdList.remove(tpId); 
        if (!found) {
            ra.traceFine(className, "removeTpId", "tpIdList does not " +
            "contain " + tpId);
        }
        else {
            ra.traceFinest(className, "removeTpId", " tpid " + tpId + " now removed");
        }
    }
    
    
}    // end of DtpInteraction class
