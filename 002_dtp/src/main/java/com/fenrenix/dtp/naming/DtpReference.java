package com.fenrenix.dtp.naming;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.naming.BinaryRefAddr;
import javax.naming.Reference;

/**
 * This class implements a reference to the <b>com.fenrenix.dtp.connector.DtpConnectionFactory</b>
 * object.  This reference is bound to the DTPAS JNDI name space and is retrieved by client
 * applications using an initial JNDI context. A reference is typically used to do a lookup for an object
 * when the real object is not available for serialization (e.g the object containing the properties
 * is of a non serializable type). This is needed to bind a connection
 * factory under DTP name space and get the object reference of this instance transparently
 * when the client does a lookup of com.fenrenix.dtp.connector.DtpConnectionFactory */

public class DtpReference extends Reference {

    public static final String defaultCFName =
        "com.fenrenix.dtp.connector.DtpConnectionFactory";

    public static final String defaultObjectFactory =
        "com.fenrenix.dtp.naming.spi.DtpObjectFactory";

    private transient ObjectOutputStream oos;

    /* Store the properties as a byte array */
    private transient ByteArrayOutputStream baos =
        new ByteArrayOutputStream();

    /*
     *  Default constructor
     */
    public DtpReference() {
        this(defaultCFName, defaultObjectFactory, null);
    }

    public DtpReference(String CFClassName,
                                String objectFactory,
                                String objectFactoryLocation)
    {
        super( CFClassName, objectFactory, objectFactoryLocation );
        try{
            /* Initialize the ObjectOutputStream */
            oos = new ObjectOutputStream(baos);
        }catch(IOException ioe){
            ioe.printStackTrace();
        }
    }

    /**
     * Adds the property to the reference
     *
     * @param  name  property name
     * @param  type  property type
     * @param  value property value, always converted to a string
     */

    public void addProperty( String name, String type, String value) throws IOException{
        if (name == null)
            return;
        if (type == null)
            return;
        /* Create an instance of ConfigurationProperty */
        ConfigurationProperty cp = new ConfigurationProperty(name,type,value);
        /* Start a fresh output stream, since the old one contains the previous property */
        baos = new ByteArrayOutputStream();
        oos = new ObjectOutputStream(baos);
        /* Write the object to the output stream */
        oos.writeObject(cp);
        /* Add the property to the reference */
        super.add(new BinaryRefAddr(name,baos.toByteArray()));
    }

    /**
     * Not supported.
     *
     * @return always null */
    protected ConfigurationProperty getProperty(){
        return null;
    }

    public class ConfigurationProperty implements Serializable {

        /**
         * Name of the property
         */
        private String name;

        /**
         * Type of the property
         */
        private String type;

        /**
         * Value of the property
         */
        private String value;

        /**
         * Constructor
         * @param name
         * @param type
         * @param value
         */
        ConfigurationProperty( String name, String type, String value ){
            this.name = name;
            this.type = type;
            this.value = value;
        }


        /**
         * Default constructor
         */
        ConfigurationProperty(){
        }


        public String getName(){
            return name;
        }


        public void setName(String name){
            this.name = name;
        }


        public String getType(){
            return type;
        }


        public void setType(String type){
            this.type = type;
        }


        public String getValue(){
            return value;
        }


        public void setValue(String value){
            this.value = value;
        }

    }

}
