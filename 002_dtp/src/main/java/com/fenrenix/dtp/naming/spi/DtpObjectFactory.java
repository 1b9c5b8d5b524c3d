package com.fenrenix.dtp.naming.spi;

import com.fenrenix.dtp.connector.DtpManagedConnectionFactory;
import com.fenrenix.dtp.connector.DtpResourceAdapter;
import com.fenrenix.dtp.naming.DtpReference;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.spi.ObjectFactory;
import javax.naming.spi.StateFactory;
import javax.resource.ResourceException;
import javax.resource.spi.ResourceAdapter;

/**
 * The object factory, used by the Initial context in the naming service. The naming service receives
 * <code>Reference</code>s of the type <code>com.fenrenix.dtp.naming.DtpReference</code>
 * and requires a mechanism to construct these objects back so that they can be supplied
 * to the client application.
 * When <code>getObjectInstance</code> is called, the object factory
 * tries to reconstruct the reference.
 * 
 */
public class DtpObjectFactory implements ObjectFactory, StateFactory 
{
	private ObjectInputStream ois;
	private ByteArrayInputStream bais;
	Reference reference;
	

	/**
	 * This method in the StateFactory interface is used by the bind operation.
	 * If it receives a Reference, it returns back as is.
	 * In other cases, the object is returned with out any modifications.
	 * @param  object the object to be converted before storing
	 * @param  name the name of the object supplied to bind operation
	 * @param  ctx the context under which the bind operation is called
	 * @param  env the environment associated with the context
	 * @return  object to be finally bound to the context
	 * @throws NamingException if problems were encountered reconstructing the object
	 * @see javax.naming.spi.StateFactory#getStateToBind(java.lang.Object, javax.naming.Name, javax.naming.Context, java.util.Hashtable)
	 */
	public Object getStateToBind(Object object, 
                                     Name name, 
                                     Context ctx, 
                                     Hashtable env) throws NamingException{
            if (object == null)
                return null;
		
		// if it is already a reference , just return back
		if (object instanceof DtpReference) 
		{
			return object;
		}    			
			
                return object;
	}

	
	/**
	 * This method basically reconstructs the ConnectionFactory objects from the Reference.
	 *
	 * @param refInfo the Reference object obtained
	 * @param name the JNDI name with which the object was bound
	 * @param nameCtx the context with which the client did the lookup
	 * @param env the environment to be used
	 * @return the reconstructed connection factory object e.g.
	 * com.fenrenix.dtp.connector.DtpConnectionFactory
	 * @see javax.naming.spi.ObjectFactory#getObjectInstance(java.lang.Object, javax.naming.Name, javax.naming.Context, java.util.Hashtable)
	 */
	public Object getObjectInstance(
		Object refInfo, 
		Name name, 
		Context nameCtx, 
		Hashtable env) throws Exception {
            if (refInfo == null)
                return null;
            if (refInfo instanceof Referenceable) {
                if ((reference = ((Referenceable)refInfo).getReference()) == null) {
                    return null;
                }                    
            }else if (refInfo instanceof Reference) {
                reference = (Reference)refInfo;
            }else {
                return null;
            }                

            return createConnectionFactory();
        }

    private void dumpProperty(DtpReference.ConfigurationProperty cp){
        System.out.println("property name = "+cp.getName());
        System.out.println("property type = "+cp.getType());
        System.out.println("property value = "+cp.getValue());
        return;
    }

    /*
     * This method sets the properties into the com.fenrenix.dtp.connector.DtpManagedConnectionFactory
     * and returns the connection factory it creates. This
     * method uses introspection to iterate through the properties obtained 
     * and sets the properties. The logic here is a kind of generic one and works for
     * any MCF object whose property names match that of the setters and getters
     */
	public Object createConnectionFactory() {
            BeanInfo beanInfo = null;
            String className = "com.fenrenix.dtp.connector.DtpManagedConnectionFactory";
            Class klass = null;
            try {
                klass = Class.forName(className);
            }catch(Exception e){
                return null;
            }
            try {
                beanInfo = Introspector.getBeanInfo(Class.forName(className, false, getClass().getClassLoader()));
            } catch (ClassNotFoundException cnfe) {
                return null;
            } catch (IntrospectionException ie) {
                return null;
            }
            PropertyDescriptor[] props = beanInfo.getPropertyDescriptors();
            Method setter = null;
            DtpManagedConnectionFactory mcf = null;
            try{
            mcf = (DtpManagedConnectionFactory)klass.newInstance();
            //get the property descriptor
            for (int i=0; i<props.length; i++){
                String property = new Character(Character.toTitleCase(props[i].getName().charAt(0))).toString()+(props[i].getName()).substring(1);
                RefAddr refAddr = reference.get(property);
                if (refAddr == null)
                    continue;
                byte[] content = (byte[])refAddr.getContent();
                bais = new ByteArrayInputStream((byte[])refAddr.getContent());
                ois = new ObjectInputStream(bais);
                Object object = ois.readObject();
                if (object instanceof DtpReference.ConfigurationProperty){
                    DtpReference.ConfigurationProperty cp = (DtpReference.ConfigurationProperty)object;
                    if (cp.getValue() == null)
                        continue;
                    setter = props[i].getWriteMethod();
                    setter.invoke(mcf, cp.getValue());
                }
            }
            }catch(Exception e){
                e.printStackTrace();
                return null;
            }
            try {
                // join the running adapter, as DtpManagedConnectionFactory finds it (realRaMap)
                synchronized (DtpResourceAdapter.realRaMap) {
                    if (mcf.getResourceAdapter() == null && !DtpResourceAdapter.realRaMap.isEmpty())
                        mcf.setResourceAdapter((ResourceAdapter) DtpResourceAdapter.realRaMap.values().iterator().next());
                }
                return mcf.createConnectionFactory();
            }catch(ResourceException re){
                re.printStackTrace();
                return null;
            }
        }
}
