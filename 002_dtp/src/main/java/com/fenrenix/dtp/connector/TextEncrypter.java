package com.fenrenix.dtp.connector;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import net.iharder.Base64;

/**
 * Encrypt or decrypt a supplied text String using a private key obtained as a constructor parameter.
 *
 */

public class TextEncrypter
{
	private static final String DESEDE_ENCRYPTION_SCHEME = "DESede";

	private static final String UNICODE_FORMAT = "UTF-8";

	private KeySpec keySpec;
	private SecretKeyFactory keyFactory;
	private Cipher cipher;


	/**
	 * Construct a TextEncrypter for encrypting and decrypting Strings.
	 *
	 * @param  value the private key value to be used to encrypt and decrypt.
	 *
	 * @throws java.lang.Exception if there is a problem converting the value into a key.
	 */
	public TextEncrypter(final byte[] value) throws Exception
	{
		keySpec = new DESedeKeySpec(value);
		keyFactory = SecretKeyFactory.getInstance(DESEDE_ENCRYPTION_SCHEME);
		cipher = Cipher.getInstance(DESEDE_ENCRYPTION_SCHEME);
	}


	/**
	 * Encrypt a supplied unencrypted char array.
	 *
	 * @param unencryptedChars the clear text character array to encrypt.
	 *
	 * @return an encrypted version of the unencryptedChars array
	 *
	 * @throws java.lang.IllegalArgumentException if the unencryptedChars array is null or zero length
	 * @throws java.lang.Exception for all other problems
	 */
	public String encrypt(final char[] unencryptedChars) throws Exception
	{
		if ((unencryptedChars == null) || (unencryptedChars.length == 0))
		{
			throw new IllegalArgumentException("unencrypted char array was null or empty");
		}

		SecretKey key = keyFactory.generateSecret(keySpec);

		cipher.init(Cipher.ENCRYPT_MODE, key);

		byte[] cleartext = chars2Bytes(UNICODE_FORMAT, unencryptedChars);

		byte[] ciphertext = cipher.doFinal(cleartext);

		// Return a base64 encoded String.
		return Base64.encodeBytes(ciphertext);
	}


	/**
	 * Decrypt an encrypted character string into the cleartext variant.
	 *
	 * @param encryptedString the encrypted character String to decrypt
	 *
	 * @return the decrypted string in a char array
	 *
	 * @throws java.lang.IllegalArgumentException if the encryptedString is null or zero length
	 * @throws java.lang.Exception for all other problems
	 */
	public char[] decrypt(final String encryptedString) throws Exception
	{
		if ((encryptedString == null) || (encryptedString.trim().length() <= 0))
		{
		throw new IllegalArgumentException("encrypted string was null or empty");
		}

		SecretKey key = keyFactory.generateSecret(keySpec);

		cipher.init(Cipher.DECRYPT_MODE, key);

		byte[] ciphertext = Base64.decode(encryptedString);

		byte[] cleartext = cipher.doFinal(ciphertext);

		return bytes2Chars(UNICODE_FORMAT, cleartext);
	}


	/**
	 * Zero the contents of a byte array
	 *
	 * @param bytes a byte array.
	 */
	public static void zeroArray(byte[] bytes)
	{
		if (bytes == null)
		{
			return;
		}

		for (int i=0; i<bytes.length; i++)
		{
			bytes[i] = 0;
		}
	}


	/**
	 * Zero the contents of a char array.
	 *
	 * @param chars a char array.
	 */
	public static void zeroArray(char[] chars)
	{
		if (chars == null)
		{
			return;
		}

		for (int i=0; i<chars.length; i++)
		{
			chars[i] = 0;
		}
	}


	/*
	 * Decode a byte array into chars using the named charset.
	 */
	public static char[] bytes2Chars(String charsetName, byte[] bytes)
	{
		Charset charset = Charset.forName(charsetName);
		ByteBuffer bb = ByteBuffer.allocate(bytes.length);
		bb.put(bytes);
		bb.flip();

		CharBuffer cb = charset.decode(bb);

		char[] returnChars = new char[cb.remaining()];

		cb.get(returnChars);

		return returnChars;
	}


	/*
	 * Encode a char array into bytes using the named charset.
	 */
	public static byte[] chars2Bytes(String charsetName, char[] chars)
	{
		Charset charset = Charset.forName(charsetName);
		CharBuffer cb = CharBuffer.allocate(chars.length);
		cb.put(chars);
		cb.flip();

		ByteBuffer bb = charset.encode(cb);

		byte [] returnBytes = new byte[bb.remaining()];

		bb.get(returnBytes);

		return returnBytes;
	}
}
