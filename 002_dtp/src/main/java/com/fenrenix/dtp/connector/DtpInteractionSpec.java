package com.fenrenix.dtp.connector;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import javax.resource.ResourceException;
import javax.resource.cci.InteractionSpec;

/**
 * An instance of the DtpInteractionSpec class represents how an 
 * interaction occurs with an underlying EIS instance. This particular interaction
 * carries parameters needed to execute a specific OpenDTP function
 * where the OpenDTP programs maps onto an underlying Interaction Functions.
 */

public final class DtpInteractionSpec implements InteractionSpec, Serializable 
{
	/**
	 * Property change notifier
	 */
	private PropertyChangeSupport pcs;
	/**
	 * Timeout value for an interaction.
	 */
	private int executionTimeout;
	/**
	 * Interaction Verb which indicates the type of how an interaction 
	 * with an EIS or mainframe instance takes place. This Interaction Verb is 
	 * SYNC_SEND_RECEIVE by default.
	 */
	 private int interactionVerb = SYNC_SEND_RECEIVE;
	  /**
	   * name of the remote OpenDTP program to invoke. This function name represents
	   * a program analogous to a remote procedure at another end.
	   */
	 private String functionName = "";
	/**
	 * Constructs the DtpInteractionSpec class.
	 */
	public DtpInteractionSpec() 
	{
		// -1 marks a timeout that was never set. setExecutionTimeout rejects negatives, so this
		// value cannot be restored once changed.
		super();
		this.executionTimeout = -1;
		pcs = new PropertyChangeSupport(this);
	}

	/**
	 * Returns the InteractionVerb value at the instance of the interaction.
	 * This value may be one of the following:
	 * <ul>
	 * <li>SYNC_SEND </li>
	 * <li>SYNC_SEND_RECEIVE </li>
	 * <li>SYNC_RECEIVE </li>
	 * </ul>
	 *
	 * @return InteractionVerb property value of an interaction.
	 * This value is SYNC_SEND_RECEIVE by default.
	 * @see #setInteractionVerb(int interactionVerb)
	 */
	public int getInteractionVerb() 
	{
		return this.interactionVerb;
	}

	/**
	 * Sets the InteractionSpec to one of the following modes 
	 * before an interaction occurs.
	 * This value may be one of the following:
	 * <ul>
	 * <li>SYNC_SEND </li>
	 * <li>SYNC_SEND_RECEIVE </li>
	 * <li>SYNC_RECEIVE </li>
	 * </ul>
	 * @param interactionVerb value of
	 * * an interaction
	 * @see #getInteractionVerb()
	 * @throws ResourceException propagates the failure to the component.
	 */
	public void setInteractionVerb(int interactionVerb) throws ResourceException 
	{
		// Only the three verbs defined by InteractionSpec are accepted. Listeners are notified
		// only on a real change, before the field is updated.
		if (interactionVerb != SYNC_SEND && interactionVerb != SYNC_RECEIVE && interactionVerb != SYNC_SEND_RECEIVE) {
			throw new ResourceException("Invalid interaction mode: "
					+ interactionVerb);
		} else {
			if (this.interactionVerb != interactionVerb) {
				pcs.firePropertyChange("InteractionVerb",
						this.interactionVerb, interactionVerb);
				this.interactionVerb = interactionVerb;
			}
		}
	}

	/**
	 * Returns the execution timeout value. The default is -1.
	 * @return Timeout value used in an interaction.
	 */
	public int getExecutionTimeout() 
	{
		return this.executionTimeout;
	}

	/**
	 * Sets the timeout value. Negative values are rejected.
	 * @param timeout timeout value for an interaction.
	 */
	public void setExecutionTimeout(int timeout) throws ResourceException 
	{
		if (timeout <0) 
		{
			throw new ResourceException("Invalid timeout value: "
							+ timeout);
		}
		if (this.executionTimeout != timeout) 
		{
			// Listeners filtering by name receive this exact string, trailing space included, not
			// the bean property name executionTimeout.
			pcs.firePropertyChange("ExecutionTimeout ",
					executionTimeout, timeout);
			this.executionTimeout = timeout;
		}
	}

	/**
	* Sets the functionName property.
	* @param functionName OpenDTP Function name value for an interaction.
	* @throws ResourceException propagates the failure to the client.
	*/
	public void setFunctionName(String functionName) throws ResourceException 
	{
		// A null name is accepted. The change event is named "Function Name", not functionName.
		if (!isEqual(this.functionName, functionName)) 
		{
			pcs.firePropertyChange("Function Name",this.functionName, functionName);
			this.functionName = functionName;
		}
	}

	/**
	* Returns the functionName property.
	* @return OpenDTP Function name value for an interaction.
	*/
	public String getFunctionName() 
	{
		return functionName;
	}


	/**
	 * Adds the registered listener to this interaction spec.
	 * @param listener registers a property change listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) 
	{
		pcs.addPropertyChangeListener(listener);
	}

	/**
	 * Removes the registered listener from the interaction spec.
	 * @param listener registers a property change listener
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) 
	{
		pcs.removePropertyChangeListener(listener);
	}

	/**
	 * Null-safe equality: two nulls are equal, and null never equals a non-null value.
	 */
	private boolean isEqual(Object oldValue, Object newValue) 
	{
		if (oldValue == null) 
		{
			if (newValue == null) 
			{
				return true;
			} 
			else 
			{
				return false;
			}
		} 
		else 
		{
			if (oldValue.equals(newValue)) 
			{
				return true;
			} 
			else 
			{
				return false;
			}
		}
	}
}
