/*
 * Describes DtpMsgSpec to JavaBeans introspection: seven properties marked bound and hidden, one
 * hidden propertyChange event set tied to the bean's add and remove listener methods, fourteen
 * hidden method descriptors pairing each setter with its getter, and icons chosen by kind. Each
 * descriptor method builds new arrays on every call and returns null if any lookup or constructor
 * throws. Under the BeanInfo contract, null asks the Introspector to analyze the class by
 * reflection instead. The icon images are static caches shared by all instances of this class.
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

/**
 * BeanInfo for the DtpMsgSpec JavaBean.
 *
 * @see DtpMsgSpec
 */
public class DtpMsgSpecBeanInfo extends SimpleBeanInfo {

    /**
     * Cached images, one per icon kind; each stays null until getIcon first loads it from the
     * matching name field below.
     */
    private static Image iconColor16 = null;
    private static Image iconColor32 = null;
    private static Image iconMono16 = null;
    private static Image iconMono32 = null;
    /**
     * Resource names for the four icon kinds; while a name is null, getIcon returns null for that
     * kind without trying to load anything.
     */
    private static String iconNameC16 = null;
    private static String iconNameC32 = null;
    private static String iconNameM16 = null;
    private static String iconNameM32 = null;

    /**
     * Zero-length parameter list used to look up the no-argument getters.
     */
    private static final Class[] emptyArray = new Class[0];

    /**
     * The class every descriptor below refers to, so property, event and method lookups all
     * resolve against DtpMsgSpec.
     */
    private static final Class beanClass = DtpMsgSpec.class;

    /**
     * Gets the bean's PropertyDescriptors.  The set of bound properties
     * includes flag, returnValue, tpurcode, tpid, iSpec, dataRecord, serviceName.
     *
     * @return  A list of the bean's PropertyDescriptors.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {

        try {
            // Each name is matched to DtpMsgSpec's accessor methods when its PropertyDescriptor is
            // built, so a name with no matching getter or setter throws and sends control to the
            // catch.
            PropertyDescriptor[] pds = new PropertyDescriptor[] {
                    new PropertyDescriptor("flag",beanClass),
                    new PropertyDescriptor("returnValue",beanClass),
                    new PropertyDescriptor("tpurcode",beanClass),
                    new PropertyDescriptor("tpid",beanClass),
                    new PropertyDescriptor("iSpec",beanClass),
                    new PropertyDescriptor("dataRecord",beanClass),
                    new PropertyDescriptor("serviceName",beanClass)
                                                               };

            // Set all properties to be bound with no GUI display.
            for (int i = 0; i < pds.length; i++) {
                // Bound matches DtpMsgSpec, whose setters fire a PropertyChangeEvent only when the
                // new value differs from the old one.
                pds[i].setBound(true);
                pds[i].setHidden(true);
            }

            return(pds);
        } catch(IntrospectionException ie) {
            // One failing descriptor discards the whole array rather than returning a partial
            // list.
            return(null);
        }
    } //getPropertyDescriptors()


    /**
     * Gets a list of the beans events that can be monitored.  This list
     * includes the PropertyChangeEvent.
     *
     * @return A list of event sets.
     */
    public EventSetDescriptor[] getEventSetDescriptors() {

        try {
            // The add and remove method names must match DtpMsgSpec's public methods that forward
            // to its PropertyChangeSupport, and propertyChange is the single listener method
            // delivered.
            EventSetDescriptor esd =
                       new EventSetDescriptor(beanClass
                                              ,"propertyChange"
                                              ,PropertyChangeListener.class
                                              ,new String[] {"propertyChange"}
                                              ,"addPropertyChangeListener"
                                              ,"removePropertyChangeListener");

            // Hidden keeps the event set out of a builder tool's normal view, as with the
            // properties.
            esd.setHidden(true);

            EventSetDescriptor[] esds = new EventSetDescriptor[] {esd};


            return(esds);
        } catch(IntrospectionException ie) {
            return(null);
        }
    } //getEventSetDescriptors()


    /**
     * Gets a list of the beans methods.  This list
     * includes the set methods (i.e. setFlag, setReturnValue, etc.)
     * and the get methods (i.e. getFlag, getReturnValue, etc.).
     *
     * @return A list of methods.
     */
    public MethodDescriptor[] getMethodDescriptors() {

        // Catches any exception from the reflective lookups below, so a missing or inaccessible
        // method yields null instead of a partial descriptor list.
        try {

            Class klass = beanClass;
            // A single one-element array is reused for every setter lookup; getMethod reads its
            // contents at call time, so the int lookups must finish before the element is changed.
            Class[] parameters = new Class[1];

            //  Set the sets first.
            parameters[0] = int.class;
            Method setFlag = klass.getMethod("setFlag",parameters);
            Method setReturnValue =
                    klass.getMethod("setReturnValue",parameters);
            Method setTpurcode = klass.getMethod("setTpurcode",parameters);
            Method setTpid = klass.getMethod("setTpid",parameters);
            Method setServiceName = 
            		klass.getMethod("setServiceName",parameters);

            // Looking up by DtpInteractionSpec selects that overload of setISpec, not the one
            // taking an InteractionSpec.
            parameters[0] = DtpInteractionSpec.class;
            Method setISpec = klass.getMethod("setISpec",parameters);

            parameters[0] = Object.class;
            Method setDataRecord = klass.getMethod("setDataRecord",parameters);

            // Each setter descriptor gets a one-element ParameterDescriptor array whose display
            // name labels the setter's single argument.
            ParameterDescriptor[] pds = new ParameterDescriptor[1];
            pds[0] = new ParameterDescriptor();

            pds[0].setDisplayName("Flag");
            // The setter descriptors carry the same display names as the matching getter
            // descriptors built later, so a tool can show both under one label.
            MethodDescriptor flagMD = new MethodDescriptor(setFlag,pds);
            flagMD.setHidden(true);
            flagMD.setDisplayName("Flag");

            pds = new ParameterDescriptor[] {new ParameterDescriptor()};
            pds[0].setDisplayName("Return Value");
            MethodDescriptor returnValueMD = 
                    new MethodDescriptor(setReturnValue,pds);
            returnValueMD.setHidden(true);
            returnValueMD.setDisplayName("Return Value");

            pds = new ParameterDescriptor[] {new ParameterDescriptor()};
            pds[0].setDisplayName("Interaction DTP user code");
            MethodDescriptor tpurcodeMD = new MethodDescriptor(setTpurcode,pds);
            tpurcodeMD.setHidden(true);
            tpurcodeMD.setDisplayName("Interaction DTP user code");

            pds = new ParameterDescriptor[] {new ParameterDescriptor()};
            pds[0].setDisplayName("Tpid");
            MethodDescriptor tpidMD = new MethodDescriptor(setTpid,pds);
            tpidMD.setHidden(true);
            tpidMD.setDisplayName("Tpid");

            pds = new ParameterDescriptor[] {new ParameterDescriptor()};
            pds[0].setDisplayName("Interaction Spec");
            MethodDescriptor iSpecMD = new MethodDescriptor(setISpec,pds);
            iSpecMD.setHidden(true);
            iSpecMD.setDisplayName("Interaction Spec");

            pds = new ParameterDescriptor[] {new ParameterDescriptor()};
            pds[0].setDisplayName("DTP Data Record");
            MethodDescriptor dataRecMD = new MethodDescriptor(setDataRecord,pds);
            dataRecMD.setHidden(true);
            dataRecMD.setDisplayName("DTP Data Record");

            pds = new ParameterDescriptor[] {new ParameterDescriptor()};
            pds[0].setDisplayName("DTP Service Name");
            MethodDescriptor serviceNameMD = new MethodDescriptor(setServiceName,pds);
            serviceNameMD.setHidden(true);
            serviceNameMD.setDisplayName("DTP service Name");

            //  Set the gets now.
            parameters = emptyArray;
            // The getters take no arguments, so each is looked up with the empty class array and
            // described without parameter descriptors.
            Method getFlag = klass.getMethod("getFlag",parameters);
            Method getReturnValue = klass.getMethod("getReturnValue",parameters);
            Method getTpurcode = klass.getMethod("getTpurcode",parameters);
            Method getTpid = klass.getMethod("getTpid",parameters);
            Method getISpec = klass.getMethod("getISpec",parameters);
            Method getDataRecord = klass.getMethod("getDataRecord",parameters);
            Method getServiceName = klass.getMethod("getServiceName", parameters);

            MethodDescriptor getFlagMD = new MethodDescriptor(getFlag);
            getFlagMD.setHidden(true);
            getFlagMD.setDisplayName("Flag");

            MethodDescriptor getReturnValueMD = new MethodDescriptor(getReturnValue);
            getReturnValueMD.setHidden(true);
            getReturnValueMD.setDisplayName("Return Value");

            MethodDescriptor getTpurcodeMD = new MethodDescriptor(getTpurcode);
            getTpurcodeMD.setHidden(true);
            getTpurcodeMD.setDisplayName("Interaction DTP user code");

            MethodDescriptor getTpidMD = new MethodDescriptor(getTpid);
            getTpidMD.setHidden(true);
            getTpidMD.setDisplayName("Tpid");

            MethodDescriptor getISpecMD = new MethodDescriptor(getISpec);
            getISpecMD.setHidden(true);
            getISpecMD.setDisplayName("Interaction Spec");

            MethodDescriptor getDataRecMD = new MethodDescriptor(getDataRecord);
            getDataRecMD.setHidden(true);
            getDataRecMD.setDisplayName("DTP Data Record");

            MethodDescriptor getServcieNameMD = new MethodDescriptor(getServiceName);
            getServcieNameMD.setHidden(true);
            getServcieNameMD.setDisplayName("DTP Service Name");
            
            //  Build and return the final array.
            MethodDescriptor[] mds = new MethodDescriptor[] {
                    flagMD,
                    getFlagMD,
                    returnValueMD,
                    getReturnValueMD,
                    tpurcodeMD,
                    getTpurcodeMD,
                    tpidMD,
                    getTpidMD,
                    iSpecMD,
                    getISpecMD,
                    dataRecMD,
                    getDataRecMD,
                    serviceNameMD,
                    getServcieNameMD
                                                            };

            // The order of the array pairs each setter with its getter, property by property.
            return(mds);
        } catch(Exception ex) {
            return(null);
        }
    } //getMethodDescriptors()


    /**
     * Gets an icon to represent the bean.  Each icon can have
     * a color or mono format with either a 16x16 pixel size
     * or a 32x32 pixel size.
     *
     * @param iconKind The required type of icon
     *
     * @return An icon for this bean.
     */
    public Image getIcon(int iconKind) {

        // Every known kind returns inside its case, so only an unrecognized kind reaches the final
        // return.
        switch (iconKind) {
            case BeanInfo.ICON_COLOR_16x16:
                // While all four names remain null as declared, each case returns null here before
                // any image loading.
                if (iconNameC16 == null) {
                    return(null);
                } else {
                    // SimpleBeanInfo.loadImage returns null when the resource cannot be loaded,
                    // which leaves the cache empty so the next call tries again.
                    if (iconColor16 == null) {
                        iconColor16 = loadImage(iconNameC16);
                    }
                    return(iconColor16);
                }

            case BeanInfo.ICON_COLOR_32x32:
                if (iconNameC32 == null) {
                    return(null);
                } else {
                    if (iconColor32 == null) {
                        iconColor32 = loadImage(iconNameC32);
                    }

                    return(iconColor32);
                }

            case BeanInfo.ICON_MONO_16x16:
                if (iconNameM16 == null) {
                    return(null);
                } else {
                    if (iconMono16 == null) {
                        iconMono16 = loadImage(iconNameM16);
                    }

                    return(iconMono16);
                }

            case BeanInfo.ICON_MONO_32x32:
                if (iconNameM32 == null) {
                    return(null);
                } else {
                    if (iconMono32 == null) {
                        iconMono32 = loadImage(iconNameM32);
                    }

                    return(iconMono32);
                }
        }

        // Reached for any iconKind other than the four BeanInfo icon constants.
        return(null);
    } //getIcon(int)
} //DtpMsgSpecBeanInfo
