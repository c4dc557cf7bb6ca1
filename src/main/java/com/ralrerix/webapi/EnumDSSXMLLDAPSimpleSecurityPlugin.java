package com.ralrerix.webapi;

/**
 * 0 means the plug-in is not used, which an unset int also gives.
 */
public interface EnumDSSXMLLDAPSimpleSecurityPlugin
{
	/**
		Do not use simple security plug-in with LDAP
	 */
	public static final int DssXmlLDAPNoSimpleSecurityPluginWithLDAP = 0x0000;

	/**
		Use simple security plug-in with LDAP
	 */
	public static final int DssXmlLDAPSimpleSecurityPluginWithLDAP = 0x0001;
}
