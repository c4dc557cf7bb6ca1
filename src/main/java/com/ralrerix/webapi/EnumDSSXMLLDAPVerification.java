package com.ralrerix.webapi;

/**
 * Bind is 0, so an unset int chooses binding against the server.
 */
public interface EnumDSSXMLLDAPVerification
{
	/**
	 * LDAP credentials verified
	 * by binding against the server
	 */
	public static final int DssXmlLDAPVerificationBind = 0x0000;
	/**
	 * LDAP credentials verified
	 * by comparing the provided
	 * password to the one stored
	 */
	public static final int DssXmlLDAPVerificationPasswordCompare = 0x0001;
}
