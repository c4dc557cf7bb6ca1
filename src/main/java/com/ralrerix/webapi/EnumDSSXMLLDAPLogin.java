package com.ralrerix.webapi;

/**
 * 0 means no login for unlinked users, so an unset int picks that mode.
 */
public interface EnumDSSXMLLDAPLogin
{
	/**
	   No login performed if the user is not linked to an existing LDAP account
	 */
	public static final int DssXmlLDAPNoLoginIfNotLinked = 0x0000;

    /** LDAP Login performed if the user is not linked to an existing LDAP account*/
    public static final int DssXmlLDAPLoginIfNotLinked = 0x0001;
}
