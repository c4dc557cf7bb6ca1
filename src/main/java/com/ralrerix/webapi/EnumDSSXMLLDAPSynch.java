/*
 * Integer codes 0 to 3 for LDAP synchronization; the code for all, 3, equals the user code 1
 * bitwise OR the group code 2.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLLDAPSynch
{
	public static final int DssXmLLDAPSynchNone = 0x0000;
	public static final int DssXmlLDAPSynchUser = 0x0001;
	public static final int DssXmlLDAPSynchGroup = 0x0002;
	public static final int DssXmlLDAPSynchAll = 0x0003;
}
