package com.fenrenix.dtp.connector;

import java.nio.ByteBuffer;
import java.security.AccessController;
import java.security.MessageDigest;
import java.security.PrivilegedAction;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

/*******************************************************************************************
* Utility class of convenience methods that are shared throughout the
 * com.fenrenix.dtp.connector package
*/
public class Util
{
	private static final String className="Util";
	private static final Random random = new Random();
	public static final int RAND_MAX = 32767;

	/********************************************************************************************
	* Constructor
	 * Usage:  n/a
	*/
	private Util()
	{
	}

	/********************************************************************************************
	* Returns a random int between 0 and RAND_MAX, inclusively
	 * Usage:  n/a
	 *
	 * @return int
	*/
	public static int getRandomInt()
	{
		return random.nextInt(RAND_MAX+1);
	}

	/********************************************************************************************
	* Returns the PasswordCredential of the subject that belongs to the given managed connection
	 * factory. Without a subject, a credential is built from the request info's user name.
	 * @param mcf the managed connection factory
	 * @param subject the caller's subject, may be null
	 * @param info the connection request info, may be null
	 * @return PasswordCredential, or null if neither subject nor info is given
	 * @exception ResourceException if the subject has no matching PasswordCredential
	 * Usage:  n/a
	*/
	public static PasswordCredential getPasswordCredential(final ManagedConnectionFactory mcf,final  Subject subject, ConnectionRequestInfo info) throws ResourceException
	{
		if (subject == null)
		{
			if (info == null)
				return null;
			else
			{
				DtpConnectionRequestInfo myinfo = (DtpConnectionRequestInfo)info;
				PasswordCredential pc = new PasswordCredential(myinfo.getUserName(), null);
				pc.setManagedConnectionFactory(mcf);
				return pc;
			}
		}

		// Read the private credentials inside AccessController.doPrivileged
		Set creds = (Set)AccessController.doPrivileged(
				new PrivilegedAction()
				{
					public Object run()
					{
						return subject.getPrivateCredentials(PasswordCredential.class);
					} 
				});

		Iterator iter = creds.iterator();
		PasswordCredential pc = null;
		while (iter.hasNext())
		{
			PasswordCredential temp = (PasswordCredential)iter.next();
			if (temp.getManagedConnectionFactory().equals(mcf))
			{
				pc = temp;
				break;
			}
		}
		if (pc == null)
			throw new javax.resource.spi.SecurityException("No PasswordCredential found");

		return pc;
	}

	/********************************************************************************************
	* Comparison to account for null values
	 * @param first
	 * @param second
	 * @return boolean
	 * Usage:  n/a
	*/
	public static boolean isEqual(String first, String second)
	{
		if (first == null)
			return (second == null);

		return first.equals(second);
	}

	private static final int RANDOM_NUMB_SIZE = 16;
    private static final int MAX_PASSWORD_SIZE = 64;

	/*************************************************************************************************
     * Generates a SHA-1 hash of the zero-padded random number followed by the password.
	 * Usage:  n/a
	 *
     * @return ByteBuffer, or null on failure
	*/
	public static ByteBuffer generateHash(DtpResourceAdapter ra, int randomNumber,
                                          char[] originalPassword)
    {
		// Concatenate the random number and password.
        // Max password size is 64
        String methodName = "generateHash";
        char password[];

        if (originalPassword.length > MAX_PASSWORD_SIZE)
        {
            password = new char[MAX_PASSWORD_SIZE];
            System.arraycopy(originalPassword, 0, password, 0, MAX_PASSWORD_SIZE);
        }
        else
            password = originalPassword;

		StringBuilder sb = new StringBuilder(RANDOM_NUMB_SIZE);

		String randomNumberStr = Integer.toString(randomNumber);

		// Pre-pend zeros if the random number doesn't have 16 characters
		int numLeadingZeroes = RANDOM_NUMB_SIZE - randomNumberStr.length();

		for (int i=0; i < numLeadingZeroes; i++ )
		{
			sb.append('0');
        }
		sb.append(randomNumberStr);

        byte[] asciiBytes = new byte[RANDOM_NUMB_SIZE + password.length];
        try
        {
            System.arraycopy(sb.toString().getBytes("US-ASCII"), 0, asciiBytes, 0, RANDOM_NUMB_SIZE);
            System.arraycopy(TextEncrypter.chars2Bytes("US-ASCII", password), 0, asciiBytes,
                    RANDOM_NUMB_SIZE, password.length);
        }
        catch (Exception ex)
        {
            if (ra != null)
                ra.logSevere(className, methodName, "GEN_CATCHING_EX", ex);

            return null;
        }
       
		// Use the message digest alorithm to generate the combined hash
		MessageDigest md;

		try 
		{
			md = MessageDigest.getInstance("SHA-1");
		} 
		catch (Exception ex) 
		{
            if (ra != null)
                ra.logSevere(className, methodName, "GEN_CATCHING_EX", ex);

			return null;
		}

		byte[] hashBytes = md.digest(asciiBytes);
        ByteBuffer hashBuf = ByteBuffer.wrap(hashBytes);

        if (ra != null && ra.checkTraceLevel(Level.FINEST))
        {
            ra.traceFinest(className, methodName, StringUtil.dumpBytesToString("Generated hash:",
                    hashBuf, false));
        }

        return hashBuf;
	}
}
