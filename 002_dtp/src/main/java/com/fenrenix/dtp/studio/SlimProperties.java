package com.fenrenix.dtp.studio;

import java.util.Properties;

/**
 * This is a cut down version of the Properties class.  It behaves just as the
 * Properties class does, except when getting properties or setting properties.
 * <ul>
 *   <li/>When setting a property, it checks to see if its current value in the
 *        default set of properties.  If it is, then it gets removed so it
 *        effectively takes on the value from the default Properties object.
 *        If it is not, then the set method is called normally (the property
 *        is overridden).  This does not change the getProperty method and thus
 *        the user can make modifications as he wishes using the returned Properties
 *        object and it will store only those properties whose value is different
 *        from the value in the default object at the time the modification was
 *        performed.
 *   <li/>For getting a property, it obtains the value using getProperty.  If no value
 *        is returned, it uses the value returned from the default object.
 * </ul>
 */
public class SlimProperties extends Properties
{

    /**
     * Constructor.  Simple invokes Properties super(Properties) constructor.
     *
     * @param  defaults  Default for <code>Properties</code>.
     *
     * @see  java.util.Properties#Properties(Properties defaults)
     */
    public SlimProperties(Properties defaults)
    {
        super(defaults);
    }

    /**
     * Obtains a property invoking the getProperty(String, String) method, but returns as a
     * boolean value.
     *
     * @param  key  The key to the property
     *
     * @return  The value for the property.
     *
     * @see  #getProperty(String key, String defaultValue)
     */
    public boolean getBooleanProperty(String key)
    {
        // A missing key reads as "false"; any stored value other than "true", in any letter case,
        // also gives false.
        return Boolean.valueOf(getProperty(key, "false").toLowerCase());
    }

    /**
     * Sets a boolean property by invoking the setProperty(String, String)
     * method.
     *
     * @param  key       The key to the property
     * @param  newValue  The value of the property.
     *
     * @return  Returns <code>Object</code> via invoked method.
     *
     * @see  #setProperty(String key, String newValue)
     */
    public Object setBooleanProperty(String key, boolean newValue)
    {
        return setProperty(key, String.valueOf(newValue));
    }

    /**
     * Obtains a property invoking the getProperty(String, String) method, but returns as a
     * int value.
     *
     * @param  key  The key to the property
     *
     * @return  The value for the property, or -1 if it is not a valid int.
     *
     * @see  #getProperty(String key, String defaultValue)
     */
    public int getIntProperty(String key)
    {
        int result = -1;

        try
        {
            // A missing key and an unparsable value both give -1, so a stored -1 cannot be told
            // apart from either.
            result = Integer.parseInt(getProperty(key, "-1"));
        }
        catch(NumberFormatException e)
        {
            result = -1;
        }

        return result;
    }

    /**
     * Sets a int property by invoking the setProperty(String, String)
     * method.
     *
     * @param  key       The key to the property
     * @param  newValue  The value of the property.
     *
     * @return  Returns <code>Object</code> via invoked method.
     *
     * @see  #setProperty(String key, String newValue)
     */
    public Object setIntProperty(String key, int newValue)
    {
        return setProperty(key, String.valueOf(newValue));
    }

    /**
     * If the current value of the property in the defaults is the same as the new
     * value, then just remove the key from these properties so it will take on
     * the default value.  Otherwise, use the inherited setProperty(String, String)
     * from Properties.
     *
     * @param  key       Key used in properties.
     * @param  newValue  new value assigned to key.
     *
     * @return  Results from <code>Properties.setProperty(String, String)</code>.
     *
     * @see  java.util.Properties#setProperty(String key, String newValue)
     */
    public Object setProperty(String key, String newValue)
    {
        // defaults is the Properties object passed to the constructor; its current value is
        // compared, so a default changed later does not revisit keys already stored.
        String defaultValue = defaults.getProperty(key);

        // A null newValue also removes the key, so getProperty falls back to the default.
        if(((defaultValue != null) && defaultValue.equals(newValue)) || (newValue == null))
        {
            // Read before removal; when no override was stored this value comes from the defaults.
            String oldValue = getProperty(key);
            remove(key);

            return oldValue;
        }
        else
        {
            // Only values differing from the default are stored here, so store() writes just the
            // overrides.
            return super.setProperty(key, newValue);
        }
    }


}
