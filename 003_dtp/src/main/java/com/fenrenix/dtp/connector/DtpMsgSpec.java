package com.fenrenix.dtp.connector;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.resource.ResourceException;
import javax.resource.cci.InteractionSpec;

/**
 * DTP message specification.  This JavaBean provides general
 * methods to interact with the Resource Adapter.
 *
 * @see DtpMsgConstants
 */
public class DtpMsgSpec implements Serializable {

    protected static final int  NO_EXCEPT     = 0;
    protected static final int  COMM_EXCEPT   = 1;
    protected static final int  EIS_EXCEPT    = 2;

    /**
     * Shared by every instance in this class loader and keyed by "DtpInteraction-" plus the tpid
     * and a sequence number.
     * It lets readObject reattach the transient dtpInteraction. Where no entry exists under the
     * saved key, the restored interaction is null. Keys are weak, so an entry goes once the spec
     * that set it is no longer reachable.
     */
    private static Map dtpInteractionMap = Collections.synchronizedMap(new WeakHashMap());

    /** Sequence that keeps each key in dtpInteractionMap distinct. */
    private static long dtpInteractionKeySeq = 0;
    
    protected int flag;
    protected int returnValue;
    protected int tpurcode;
    protected int tpid;
    protected boolean tpConversationalMode;
    private DtpInteractionSpec iSpec;
    /**
     * This is serialized with the bean. PropertyChangeSupport writes only listeners that are
     * themselves Serializable, so other listeners are absent after deserialization.
     */
    private PropertyChangeSupport pcs;
    
	/** 
	 * The DtpInteraction in use; restored from dtpInteractionMap on deserialization.
	 */
    private transient DtpInteraction dtpInteraction;

	private Object dataRecord;
	private String serviceName;
	/**
	 * The map key recorded when setDtpInteraction ran. It is serialized so readObject can look the
	 * interaction up again.
	 */
	private String dtpInteractionToString;

    /**
     * Constructor.
     */
    public DtpMsgSpec() {
        clear();
    } //constructor


    /**
     * Clears the object to its default settings.
     */
    public void clear() {
        // Fields are assigned directly here, so no property change events fire.
        // tpConversationalMode keeps its current value.
        flag = DtpMsgConstants.FLAG_NOT_SET;
        returnValue = DtpMsgConstants.RETVAL_NOT_SET;
        tpurcode = 0;
        tpid = 0;
        iSpec = null;        
        dataRecord = null;
        serviceName = "";
        dtpInteraction = null;
        dtpInteractionToString = null;
        // A new PropertyChangeSupport drops every listener registered before this call.
        pcs = new PropertyChangeSupport(this);
    } //clear()


    /**
     * Command to get the application's flag for the TPSEND.  Valid values
     * are as follows:
     *   <p>DtpMsgConstants.FLAG_NOT_SET</p>
     *   <p>DtpMsgConstants.FLAG_NO_CONV</p>
     *   <p>DtpMsgConstants.FLAG_NEW_CONV</p>
     *   <p>DtpMsgConstants.FLAG_NEW_CONV_RECV_ONLY</p>
     *   <p>DtpMsgConstants.FLAG_CONV_SEND_ONLY</p>
     *   <p>DtpMsgConstants.FLAG_CONV_RECV_ONLY</p>
     *   <p>DtpMsgConstants.FLAG_DONE_SUCCESS</p>
     *   <p>DtpMsgConstants.FLAG_DONE_FAILURE</p>
     *
     * @return The TPSEND flag.
     */
    public int getFlag() {
        return(flag);
    } //getFlag()


    /**
     * Command to set the flag for TPSEND.  A property change
     * event will be fired.  Valid FLAG values are defined in
     * DtpMsgConstants.
     *
     * @param flag The TPSEND flag.
     *
     * @see DtpMsgConstants
     */
    public void setFlag(int flag) {

        // The event fires before the field is updated, so a listener reading the bean during
        // notification still sees the old value. Every setter below uses the same order.
        if (!isEqual(new Integer(this.flag),new Integer(flag))) {
            pcs.firePropertyChange("Flag", this.flag, flag);
            this.flag = flag;
        }
    } //setFlag(int)


    /**
     * Command to get the TPRECV return value.  Valid values
     * are as follows:
     *   <p>DtpMsgConstants.RETVAL_DONE_SUCCESS</p>
     *   <p>DtpMsgConstants.RETVAL_DONE_FAILURE</p>
     *   <p>DtpMsgConstants.RETVAL_CONV_IN_PROGRESS_SEND</p>
     *   <p>DtpMsgConstants.RETVAL_CONV_IN_PROGRESS_RECV</p>
     *
     * @return The TPRECV return value.
     *
     * @see DtpMsgConstants
     */
    public int getReturnValue() {
        return(returnValue);
    } //getReturnValue()


    /**
     * Command to set the return value for TPRECV.  A property change
     * event will be fired.  Valid TPRETURN values are defined in
     * DtpMsgConstants.
     *
     * @param returnValue The TPRECV return value.
     *
     * @see DtpMsgConstants
     */
    protected void setReturnValue(int returnValue) {

        if (!isEqual(new Integer(this.returnValue),new Integer(returnValue))) {
            pcs.firePropertyChange("ReturnValue",
                                   this.returnValue,
                                   returnValue );

            this.returnValue = returnValue;
        }
    } //setReturnValue(int)


    /**
     * Command to set the TPRECV user code.  A property change event
     * will be fired.
     *
     * @param tpurcode The TPRECV user code.
     */
    public void setTpurcode(int tpurcode) {

        if (!isEqual(new Integer(this.tpurcode),new Integer(tpurcode))) {
            pcs.firePropertyChange("Tpurcode", this.tpurcode, tpurcode);
            this.tpurcode = tpurcode;
        }
    } //setTpurcode(int)


    /**
     * Command to get the TPRECV user code.
     *
     * @return The TPRECV user code.
     */
    public int getTpurcode() {
        return(tpurcode);
    } //getTpurcode()


    /**
     * Command to get the TPID.
     *
     * @return The TPID.
     */
    public int getTpid() {
        return(tpid);
    } //getTpid()


    /**
     * Command to set the TPID.  A property change
     * event will be fired.
     *
     * @param tpid The TPID.
     */
    public void setTpid(int tpid) {

        if (!isEqual(new Integer(this.tpid),new Integer(tpid))) {
            pcs.firePropertyChange("tpid", this.tpid, tpid);
            this.tpid = tpid;
        }
    } //setTpid(int)


    /**
     * Command to get the Interaction Specification for the
     * message to be sent.
     *
     * @return The Interaction Specification for the message.
     */
    protected DtpInteractionSpec getISpec() {
        return(iSpec);
    } //getISpec()


    /**
     * Command to get the data record sent back
     * from the DTP Service.  This record
     * can be either MCPCobolView, Varray, Carray, Java Primitive,
     * or a java object serializable by the web container (i.e.
     * if the record is within a web application, the record
     * will be required to implement java.io.serializable).
     */
    public Object getDataRecord() {
        return(dataRecord);
    } //getDataRecord()

    
    /**
     * Command to set the data record that will be 
     * sent in the TPSEND.  This record can be either MCPCobolView, Varray,
     * Carray, Java Primitive, or a java object serializable by
     * web container (i.e.  if the record is within a web application,
     * the record will be required to implement java.io.serializable).
     *
     * @param dataRec The data record to be sent with the TPSEND.
     */
    public void setDataRecord(Object dataRec) {

        // Equality uses equals(), so replacing a record with an equal but distinct object fires no
        // event and keeps the old reference.
        if (!isEqual(dataRecord,dataRec)) {
            pcs.firePropertyChange("DataRecord",dataRecord, dataRec);
            dataRecord = dataRec;
        }
    } //setDataRecord(Object)


    /**
     * Provides a more robust version of setting the ISpec JavaBean property.  If
     * the InteractionSpec isn't the appropriate type, a ResourceException will be
     * thrown.
     *
     * @param iSpec The Interaction Specification for this message.
     *
     * @exception ResourceException
     */
    public void setISpec(InteractionSpec iSpec) throws ResourceException {

        // When both values are null the method returns here. Null is therefore accepted only when
        // iSpec is already null; otherwise it fails the type check below.
        if (!isEqual(this.iSpec,iSpec)) {

            if (!(iSpec instanceof DtpInteractionSpec)) {

                String iSpecClassName;
                if (iSpec == null) {
                    iSpecClassName = "null InteractionSpec";
                } else {
                    iSpecClassName = iSpec.getClass().getName();
                }

                String message =
                        StringUtil.getMessage("INT_NO_INTERACTION_SPEC",
                                              iSpecClassName);

                throw new ResourceException(message,
                                            "INT_NO_INTERACTION_SPEC");
            }

            pcs.firePropertyChange("ISpec", this.iSpec, iSpec);
            this.iSpec = (DtpInteractionSpec) iSpec;
        }
    } //setISpec(InteractionSpec)


    /**
     * Sets the Interaction Specification.
     *
     * @param iSpec Interaction Specification.
     */
    public void setISpec(DtpInteractionSpec iSpec) {

        // Unlike the InteractionSpec overload, this one accepts null and clears the property.
        if (!isEqual(this.iSpec, iSpec)) {
            pcs.firePropertyChange("ISpec", this.iSpec, iSpec);
            this.iSpec = iSpec;
        }
    } //setISpec(DtpInteractionSpec)


    /**
     * Gets the DTP service name to invoke.
     *
     * @return A String representation of the DTP service name.
     */
    public String getServiceName() {
        return(serviceName);
    } //getServiceName()


    /**
     * Sets the DTP service name to invoke.
     *
     * @param serviceName A String representation of the DTP service name.
     */
    protected void setServiceName(String serviceName) {
        // The stored value must be non-null for this comparison; clear() sets it to an empty
        // string.
        if (!this.serviceName.equals(serviceName)) {
            pcs.firePropertyChange("ServiceName",this.serviceName,serviceName);
            this.serviceName = serviceName;
        }
    } //setServiceName(String)


	/**
	 * Get a DtpInteraction instance.
	 *
	 * @return com.fenrenix.dtp.connector.DtpInteraction
	 */
	public DtpInteraction getDtpInteraction() {
		return dtpInteraction;
	}

	/**
	 * Set a new DtpInteraction instance.  This method is for internal use only.
	 * It should not be used except by the DTP Resource Adapter Provider.
	 *
	 * @param interaction com.fenrenix.dtp.connector.DtpInteraction
	 */
	protected void setDtpInteraction(DtpInteraction interaction) {
		dtpInteraction = interaction;
		// The key uses the tpid at this moment plus a sequence number, so tpid 42 gives
		// "DtpInteraction-42-<n>". A later setTpid does not change the key, and each call
		// gets its own map entry.
		synchronized (dtpInteractionMap) {
			dtpInteractionToString = "DtpInteraction-" + tpid + "-" + (++dtpInteractionKeySeq);
			dtpInteractionMap.put(dtpInteractionToString, dtpInteraction);
		}
	}
	
	/**
	 * Sets the connection's conversational mode to be
	 * implicit() or explicit().
	 */
	protected void setConversationalMode(boolean newVal) {
		tpConversationalMode = newVal;
	}

	/**
	 * Gets the connection's current conversational mode.
	 *
	 * @return boolean If true, the connection is a conversational
	 * mode (i.e. explicit mode).  If false, the connection is not
	 * in a conversational mode (i.e. implicit mode).
	 */
	protected boolean getConversationalMode() {
		return tpConversationalMode;
	}

    /** 
     * Add a given PropertyChangeListener.  
     *
     * @param listener The given PropertyChangeListener.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    } //addPropertyChangeListener()


    /** 
     * Remove a given PropertyChangeListener.
     *
     * @param listener The given PropertyChangeListener.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    } //removePropertyChangeListener()


    /**
     * Helper command for comparing two objects.  Returns true if both objects
     * are null or are equal, otherwise returns false.
     *
     * @param oldValue Old value to compare.
     * @param newValue New value to compare.
     *
     * @return If true, the objects are equal.
     */
    private boolean isEqual(Object oldValue,Object newValue) {

        // Null equals only null; otherwise the old value's equals() decides.
        if (oldValue == null) {
            return(newValue == null);
        } else {
            return(oldValue.equals(newValue));
        }
    } //isEqual()


    /**
     * Helper command for deserializing the object
     *
     * @param in The stream to read data from in order to restore the object.
     */
    private void readObject(java.io.ObjectInputStream in)
            throws IOException, ClassNotFoundException {

        // This restores the non-transient fields first, including the saved key and pcs.
        // dtpInteraction is transient and has to be found through the static map.
        in.defaultReadObject();
        
        if (dtpInteractionToString == null) {
        	dtpInteraction = null;
        } else {
        	dtpInteraction = (DtpInteraction) dtpInteractionMap.get(dtpInteractionToString);
        }
    }

} //DtpMsgSpec
