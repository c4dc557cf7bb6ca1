/*
 * Wraps CryptoSessionKey encryption and decryption, CryptoHash signatures and SecureRandom key
 * generation behind the IDSSXMLEncryptor methods. Null keys and texts are replaced by empty
 * strings before use. The FINE entry and return log lines carry nulls in place of keys, texts and
 * results.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.crypto.CryptoHash;
import com.ralrerix.utils.crypto.CryptoSessionKey;
import com.ralrerix.utils.log.Level;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Random;

class CDSSXMLEncryptor
	implements IDSSXMLEncryptor
{

	CDSSXMLEncryptor()
	{
	}

	public String Decrypt(String key, String text)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLEncryptor", "Decrypt", "ENTRY", new String[] {
				null, null
			});
		try
		{
			// A null key or text is treated as an empty string, so CryptoSessionKey never receives
			// null from this method.
			if (key == null)
				key = "";
			if (text == null)
				text = "";
			CryptoSessionKey sessionKey = new CryptoSessionKey(key);
			return sessionKey.decrypt(text);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLEncryptor", "Decrypt", "RETURN", (String)null);
		}
	}

	/**
	 * Delegates with no server name and port 0, skipping the server-name check of the
	 * four-argument overload.
	 */
	public String Encrypt(String key, String text)
	{
		return encrypt(key, text, null, 0);
	}

	public String Encrypt(String key, String text, String serverName, int port)
	{
		// Rejects a server name that StringUtils.isEmpty reports as empty, before any logging
		// happens or a key is created.
		if (StringUtils.isEmpty(serverName))
			throw new IllegalArgumentException("Server name must not be empty");
		return encrypt(key, text, serverName, port);
	}

	public String Encrypt(String key, String text, String cipher)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLEncryptor", "Encrypt", "ENTRY", new String[] {
				null, null, null
			});
		try
		{
			if (key == null)
				key = "";
			CryptoSessionKey sessionKey = new CryptoSessionKey(key);
			if (text == null)
				text = "";
			// The cipher string is turned into an EnumCipher by getEnumCipher before encryption.
			return sessionKey.encrypt(text, EnumCipher.getEnumCipher(cipher));
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLEncryptor", "Encrypt", "RETURN", (String)null);
		}
	}

	/**
	 * Shared by the two-argument and four-argument Encrypt overloads. serverName and port go to
	 * CryptoSessionKey.encrypt unchanged, and they are the only arguments logged in clear.
	 */
	private String encrypt(String key, String text, String serverName, int port)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLEncryptor", "encrypt", "ENTRY", new String[] {
				null, null, serverName, String.valueOf(port)
			});
		try
		{
			if (key == null)
				key = "";
			CryptoSessionKey sessionKey = new CryptoSessionKey(key);
			if (text == null)
				text = "";
			return sessionKey.encrypt(text, serverName, port);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLEncryptor", "encrypt", "RETURN", (String)null);
		}
	}

	public String GetSignature(String text)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLEncryptor", "GetSignature", "ENTRY", (String)null);
		try
		{
			if (text == null)
				text = "";
			return CryptoHash.getSignature(text);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLEncryptor", "GetSignature", "RETURN", (String)null);
		}
	}

	/**
	 * Draws 16 bytes from the shared SecureRandom and maps them through ISO-8859-1, which turns
	 * each byte into one char from 0 to 255. The key is therefore a 16-char string that converts
	 * back to the same bytes with that charset.
	 */
	public synchronized String GenerateRandomKey()
	{
		byte keyBytes[] = new byte[16];
		random.nextBytes(keyBytes);
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLEncryptor", "GenerateRandomKey", "Property value", (String)null);
		return new String(keyBytes, StandardCharsets.ISO_8859_1);
	}

	private static final String CLASSNAME = "com.ralrerix.webapi.CDSSXMLEncryptor";
	private static Random random = new SecureRandom();
}
