package com.fenrenix.dtp.connector;

import java.awt.Image;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

/**
 * This class provides Bean information for the DtpConnectionSpec
 * This defines what properties for a DtpConnectionSpec may be set by
 * a deployment descriptor
 * 
 *
 */
public class DtpConnectionSpecBeanInfo extends SimpleBeanInfo {

	/**
	 * All icon names stay null and are never assigned in this class, so getIcon always returns
	 * null.
	 */
	private static Image iconColor16 = null;
	private static Image iconColor32 = null;
	private static Image iconMono16  = null;
	private static Image iconMono32  = null;
	private static String iconNameC16 = null;
	private static String iconNameC32 = null;
	private static String iconNameM16 = null;
	private static String iconNameM32 = null;

	// Bean's Class.
	private static final Class beanClass = DtpConnectionSpec.class;

	/**
	 * Returns property descriptors for all bean properties.
	 *
	 * @return Property descriptors for all bean properties.
	 */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // Each name must match a getter and setter pair on DtpConnectionSpec. Otherwise
            // IntrospectionException is thrown, and this method returns null, which leaves
            // introspection to fall back to reflection.
            PropertyDescriptor[] pds = {
                new PropertyDescriptor("traceLevel", beanClass),
                new PropertyDescriptor("mcpCharacterEncoding", beanClass),
                new PropertyDescriptor("userName", beanClass),
                new PropertyDescriptor("bufferTrace", beanClass) };
            
            for (int i = 0; i < pds.length; i++) {
                // Bound matches the change events fired by each setter. Hidden marks the
                // properties as not meant for display in builder tools.
                pds[i].setBound(true);
                pds[i].setHidden(true);
            }

            return pds;
        } catch (IntrospectionException ie) {
            return null;
        }
    }
	
    /**
	 * Returns descriptors for all bean events.  
	 *
	 * @return Descriptors for all bean events.
	 */
    public EventSetDescriptor[] getEventSetDescriptors() {
        try {
            // The listener method names must match those on DtpConnectionSpec, or construction
            // fails and null is returned.
            EventSetDescriptor esd = new EventSetDescriptor(beanClass,
                    "propertyChange", PropertyChangeListener.class,
                    new String[] { "propertyChange" },
                    "addPropertyChangeListener", "removePropertyChangeListener");
            esd.setHidden(true);
            EventSetDescriptor[] esds = { esd };
            return esds;
        } catch (IntrospectionException ie) {
            return null;
        }
    }
	
	/**
	 * Returns descriptors for all bean methods.
	 *
	 * @return Descriptors for all bean methods.
	 */
	public MethodDescriptor[] getMethodDescriptors() {
		Class klass = DtpConnectionSpec.class;
		// All four setters take a single String. If a signature changes, getMethod throws
		// NoSuchMethodException, which the catch below turns into a null result.
		Class[] paramTypes = new Class[1];
		paramTypes[0] = java.lang.String.class;
		try {
			Method traceLevel = klass.getMethod("setTraceLevel", paramTypes);
			Method mcpCharacterEncoding = klass.getMethod(
					"setMcpCharacterEncoding", paramTypes);
			Method userName = klass.getMethod("setUserName", paramTypes);
			Method bufferTrace = klass.getMethod("setBufferTrace", paramTypes);

			// This array is replaced before first use; each setter descriptor gets its own
			// one-element parameter array.
			ParameterDescriptor[] pds = new ParameterDescriptor[1];

			// MD for method Set Trace Level
			pds = new ParameterDescriptor[1];
			pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName("DtpLogger Trace Level");
			MethodDescriptor traceLevelMD = new MethodDescriptor(traceLevel, pds);
			traceLevelMD.setHidden(true);
			traceLevelMD.setDisplayName("Sets the connection's DtpLogger Trace Level");

			// MD for method Set Character Encoding
			pds = new ParameterDescriptor[1];
			pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName("Character Encoding for MCP");
			MethodDescriptor mcpCharacterEncodingMD =
				new MethodDescriptor(mcpCharacterEncoding, pds);
			mcpCharacterEncodingMD.setHidden(true);
			mcpCharacterEncodingMD
				.setDisplayName("Sets the connection's character encoding for MCP");

			// MD for method Set User Name
			pds = new ParameterDescriptor[1];
			pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName("User Name for this connection");
			MethodDescriptor userNameMD = new MethodDescriptor(userName, pds);
			userNameMD.setHidden(true);
			userNameMD.setDisplayName("Sets the user name for this connection");
            	
			// MD for method Set Ositp Trace Buffers
			pds = new ParameterDescriptor[1];
			pds[0] = new ParameterDescriptor();
			pds[0].setDisplayName("Ositp Trace Buffers flag");
			MethodDescriptor bufferTraceMD =
				new MethodDescriptor(bufferTrace, pds);
			bufferTraceMD.setHidden(true);
			bufferTraceMD
				.setDisplayName("Sets the connection's Ositp Trace Buffer flag on");

			// The setter Method variables are reused for the getters, because the setter
			// descriptors already hold their own references. emptyArray is a static field, so it
			// is initialised at class load even though it is declared at the end of the class.
			traceLevel = klass.getMethod("getTraceLevel", emptyArray);
			mcpCharacterEncoding = klass.getMethod("getMcpCharacterEncoding", emptyArray);
			userName = klass.getMethod("getUserName", emptyArray);
			bufferTrace = klass.getMethod("getBufferTrace", emptyArray);
			//-------------------------------------------------------------------------

			MethodDescriptor bufferTraceMD2 = new MethodDescriptor(bufferTrace);
			bufferTraceMD2.setHidden(true);
			bufferTraceMD2
				.setDisplayName("Gets the connection's Trace Buffer Flag value");

			MethodDescriptor traceLevelMD2 = new MethodDescriptor(traceLevel);
			traceLevelMD2.setHidden(true);
			traceLevelMD2
			.setDisplayName("Gets the connection's DtpLogger Trace Level");

			MethodDescriptor mcpCharacterEncodingMD2 = new MethodDescriptor(mcpCharacterEncoding);
			mcpCharacterEncodingMD2.setHidden(true);
			mcpCharacterEncodingMD2
			.setDisplayName("Gets the connection's Character Encoding for MCP");
            	
			MethodDescriptor userNameMD2 = new MethodDescriptor(userName);
			userNameMD2.setHidden(true);
			userNameMD2.setDisplayName("Gets the user Name set for this connection");

			//------------------------------------------------------------

			MethodDescriptor[] mds =
				{
					traceLevelMD,
					traceLevelMD2,
					mcpCharacterEncodingMD,
					mcpCharacterEncodingMD2,
					userNameMD,
					userNameMD2,
					bufferTraceMD,
					bufferTraceMD2 };

			return mds;
		} catch (Exception ex) {
			// Any lookup failure is printed to standard output and null is returned, so
			// introspection falls back to reflection.
			System.out.println(
				"DtpConnectionSpecBeanInfo: Exception = "
					+ ex.getMessage());
			return null;
		}
	}
	
	/**
	 * Returns an image object that can be used to represent the bean in toolboxes,
	 * toolbars, etc.   Icon images will typically be GIFs, but may in future
	 * include other formats.
	 * <p>
	 * Beans aren't required to provide icons and may return null from this
	 * method.
	 * <p>
	 * There are four possible flavors of icons (16x16 color,
	 * 32x32 color; 16x16 mono, 32x32 mono). If the bean provides a single
	 * icon then it should return that icon in response to all
	 * <code>getIcon()</code> calls. If the bean
	 * provides two or more icon, it should return the most appropriate icon for
	 * each request type.
	 *
	 * @param iconKind An enumeration as defined by the <code>java.beans.BeanInfo</code>
	 *    class, indicating one of the four possible icon types.
	 *
	 * @return An image object representing the requested icon.  May
	 *    return null if no suitable icon is available.
	 */
	public java.awt.Image getIcon(int iconKind) {
		switch(iconKind) {
			case java.beans.BeanInfo.ICON_COLOR_16x16:
				if (iconNameC16 == null)
					return null;
				else {
					// Each image is loaded on first request and then cached in a static field.
					if (iconColor16 == null)
						iconColor16 = loadImage(iconNameC16);
					return iconColor16;
				}
			case java.beans.BeanInfo.ICON_COLOR_32x32:
				if (iconNameC32 == null)
					return null;
				else {
					if (iconColor32 == null)
						iconColor32 = loadImage(iconNameC32);
					return iconColor32;
				}
			case java.beans.BeanInfo.ICON_MONO_16x16:
				if (iconNameM16 == null)
					return null;
				else {
					if (iconMono16 == null)
						iconMono16 = loadImage(iconNameM16);
					return iconMono16;
				}
			case java.beans.BeanInfo.ICON_MONO_32x32:
				if (iconNameM32 == null)
					return null;
				else {
					if (iconMono32 == null)
						iconMono32 = loadImage(iconNameM32);
					return iconMono32;
				}
			// An unrecognised icon kind yields null.
			default: return null;
		}
	}

	private static final Class[] emptyArray = new Class[0];

}
