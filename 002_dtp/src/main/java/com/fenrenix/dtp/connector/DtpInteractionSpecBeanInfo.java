/*
 * Describes DtpInteractionSpec to bean tools through the java.beans introspection API. Property
 * descriptors name its three properties, an event-set descriptor exposes the propertyChange
 * listener pair, and method descriptors attach display names to each setter and getter. Every
 * descriptor is marked hidden. Icon requests return an image only when an icon name is set,
 * loading it once and caching it in a static field.
 */
package com.fenrenix.dtp.connector;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

public class DtpInteractionSpecBeanInfo extends SimpleBeanInfo 
{
	private static Image iconColor16 = null;
	private static Image iconColor32 = null;
	private static Image iconMono16  = null;
	private static Image iconMono32  = null;
	
    private static String  iconNameC16 = null;
	private static String  iconNameC32 = null;
	private static String  iconNameM16 = null;
	private static String  iconNameM32 = null;

	/**
	 * Passed to getMethod to select the no-argument getters.
	 */
	private static final Class[] emptyArray = new Class[0];
	private static final Class beanClass = DtpInteractionSpec.class; 

	public DtpInteractionSpecBeanInfo() 
	{
	}

	/**
	 * Each PropertyDescriptor finds the getX/setX pair on DtpInteractionSpec by property name; if
	 * one is missing, the IntrospectionException makes this return null, and the Introspector then
	 * falls back to its default reflection-based analysis.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() 
	{
		try 
		{
			PropertyDescriptor pds[] =
			{
				new PropertyDescriptor( "executionTimeout", beanClass),
				new PropertyDescriptor( "interactionVerb", beanClass),
				new PropertyDescriptor( "functionName", beanClass),
			};

			for (int i = 0; i < pds.length; i++) 
			{
				// Bound because each setter on DtpInteractionSpec fires a property change through
				// PropertyChangeSupport when the new value differs from the old one.
				pds[i].setBound(true);
				pds[i].setHidden(true);
			}

			return pds;
		} 
		catch (IntrospectionException ie) 
		{
			return null;
		}
	}

	public EventSetDescriptor[] getEventSetDescriptors() 
	{
		try 
		{
			// The named add and remove methods must exist on DtpInteractionSpec and take a
			// PropertyChangeListener, otherwise IntrospectionException yields null.
			EventSetDescriptor esd = new EventSetDescriptor(beanClass,"propertyChange",PropertyChangeListener.class,new String[] {"propertyChange"},"addPropertyChangeListener","removePropertyChangeListener");

			esd.setHidden(true);

			EventSetDescriptor[] esds =
			{
			esd
			};

			return esds;
		} 
		catch (IntrospectionException ie) 
		{
			return null;
		}
	}

	// Setters for the properties:
	public MethodDescriptor[] getMethodDescriptors() 
	{
		Class    klass = DtpInteractionSpec.class;

		Method   executionTimeout;
		Method   interactionVerb;
		Method   functionName;

		Class[]  paramTypes = new Class[1];

		try 
		{
			// The primitive int type is required here; Integer.class would not match
			// setExecutionTimeout(int) or setInteractionVerb(int), and getMethod would throw
			// NoSuchMethodException.
			paramTypes[0]    = Integer.TYPE;

			executionTimeout = klass.getMethod("setExecutionTimeout", paramTypes );
			interactionVerb  = klass.getMethod("setInteractionVerb", paramTypes );

			// The array can be reused because both int-parameter lookups have already completed.
			paramTypes[0]    = String.class;
			functionName     = klass.getMethod("setFunctionName", paramTypes );

			// One ParameterDescriptor per setter argument, so that the single parameter gets a
			// display name.
			ParameterDescriptor[] pds = new ParameterDescriptor[1];
			pds[0] = new ParameterDescriptor();

			pds[0].setDisplayName("Interaction Verb");

			MethodDescriptor interactionVerbMD = new MethodDescriptor(interactionVerb,pds);
			interactionVerbMD.setHidden(true);
			interactionVerbMD.setDisplayName("Interaction Verb");

			pds = new ParameterDescriptor[] { new ParameterDescriptor() };
			pds[0].setDisplayName  ("Interaction Execution Timeout");

			MethodDescriptor executionTimeoutMD = new MethodDescriptor(executionTimeout,pds);
			executionTimeoutMD.setHidden(true);
			executionTimeoutMD.setDisplayName("Interaction Execution Timeout");

			pds = new ParameterDescriptor[] { new ParameterDescriptor() };
			pds[0].setDisplayName  ("Interaction XATMI Remote Service Name");

			MethodDescriptor functionNameMD = new MethodDescriptor(functionName,pds);
			functionNameMD.setHidden(true);
			functionNameMD.setDisplayName("Interaction XATMI Remote Service Name");

			// Getters for each property:

			executionTimeout   = klass.getMethod("getExecutionTimeout",emptyArray);
			// The same Method variables are reassigned to the getters only after the setter
			// descriptors have been built from them.
			interactionVerb    = klass.getMethod("getInteractionVerb" ,emptyArray);
			functionName       = klass.getMethod("getFunctionName"    ,emptyArray);
			

			// No pds here:
			MethodDescriptor interactionVerbMD2 = new MethodDescriptor(interactionVerb);
			interactionVerbMD2.setHidden(true);
			interactionVerbMD2.setDisplayName("Interaction Verb");

			MethodDescriptor executionTimeoutMD2= new MethodDescriptor(executionTimeout);
			executionTimeoutMD2.setHidden(true);
			executionTimeoutMD2.setDisplayName("Interaction Execution Timeout");

			MethodDescriptor functionNameMD2     = new MethodDescriptor(functionName);
			functionNameMD2.setHidden(true);
			functionNameMD2.setDisplayName("Interaction XATMI Function Name");

			// Setter and getter descriptors appear as a pair for each property.
			MethodDescriptor mds[] = 
			{
				interactionVerbMD,
				interactionVerbMD2,
				executionTimeoutMD,
				executionTimeoutMD2,
				functionNameMD,
				functionNameMD2
			};
			
			return mds;
		}
		catch(Exception ex) 
		{
			// Any lookup failure, such as a renamed accessor, is printed and null is returned,
			// leaving method discovery to the Introspector's defaults.
			System.out.println("DtpInteractionSpecBeanInfo: Exception = " + ex.getMessage());
			ex.printStackTrace();
			return null;
		}
	}

	// Custom Icons:

	public Image getIcon(int iconKind) 
	{
		// In each size and colour case a null icon name returns null without loading; otherwise
		// the image is loaded on the first request and the cached static copy is returned
		// afterwards.
		switch (iconKind) 
		{
			case BeanInfo.ICON_COLOR_16x16:
		    {
				if (iconNameC16 == null)
					return null;
				else 
				{
					if (iconColor16 == null) 
						iconColor16 = loadImage(iconNameC16);
					return iconColor16;
				}
		    }
			case BeanInfo.ICON_COLOR_32x32:
		    {
				if (iconNameC32 == null)
					return null;
				else 
				{
					if (iconColor32 == null)
						iconColor32 = loadImage(iconNameC32);
					return iconColor32;
				}
		    }
			case BeanInfo.ICON_MONO_16x16:
		    {
				if (iconNameM16 == null)
					return null;
				else 
				{
					if (iconMono16 == null)
						iconMono16 = loadImage(iconNameM16);
					return iconMono16;
				}
		    }
			case BeanInfo.ICON_MONO_32x32:
		    {
				if (iconNameM32 == null)
					return null;
				else 
				{
					if (iconMono32 == null)
						iconMono32 = loadImage(iconNameM32);
					return iconMono32;
				}
		    }
			default:
			return null;
		}
	}
}
