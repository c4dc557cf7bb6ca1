package com.ralrerix.webapi;

/**
 * This interface defines the valid LDAP Authentication Options in RalreRix
 */
public  interface EnumDSSLDAPVerificationMethodNames
{
    /**
     * LDAP Authentication Option is binding
     */
    public static final String DssLDAPBinding              = "Binding";//LDAP_AUTH_METHOD_BINDING

    /**
     * LDAP Authentication Option is comparison
     */
    public static final String DssLDAPCompareUnlockPhrase  = "Password Comparison";//LDAP_AUTH_METHOD_COMPAREUNLOCKPHRASE

}
