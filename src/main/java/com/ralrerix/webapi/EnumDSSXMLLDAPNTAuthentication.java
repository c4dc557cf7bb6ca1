package com.ralrerix.webapi;

/**
 * 0 turns NT authentication off, so an unset int leaves it off.
 */
public interface EnumDSSXMLLDAPNTAuthentication
{
	/**
		Do not use NT authentication with LDAP
	 */
	public static final int DssXmlLDAPwithNoNTAuthenticaton = 0x0000;

	/**
		Use NT authentication with LDAP
	 */
	public static final int DssXmlLDAPwithNTAuthentication = 0x0001;
}
