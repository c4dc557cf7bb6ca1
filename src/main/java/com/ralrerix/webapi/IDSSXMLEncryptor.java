package com.ralrerix.webapi;

/**
 * Encryption and signing of strings with a session key.
 */
public interface IDSSXMLEncryptor {

	public String Decrypt(String key, String text);

	public String Encrypt(String key, String text);

	/**
	 * The server name must not be empty.
	 */
	public String Encrypt(String key, String text, String serverName, int port);

	public String Encrypt(String key, String text, String cipher);

	public String GetSignature(String text);

	public String GenerateRandomKey();
}
