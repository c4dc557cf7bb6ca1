/*
 * Authentication mode bit flags, each a single bit so modes can be OR-ed into one int and tested
 * with a mask.
 */
package com.ralrerix.webapi;

public  interface EnumDSSXMLAuthModes
{
    public static final int DssXmlAuthStandard           = 0x00000001;
    public static final int DssXmlAuthNTCredential       = 0x00000002;

    public static final int DssXmlAuthPassThrough        = 0x00000004;

    public static final int DssXmlAuthAnonymous          = 0x00000008;

    public static final int DssXmlAuthLDAP               = 0x00000010;

    public static final int DssXmlAuthWarehousePassthrough        = 0x00000020;

    public static final int DssXmlAuthSimpleSecurityPlugIn        = 0x00000040;

    public static final int DssXmlAuthIntegrated         = 0x00000080;
    /**
     * Trusted has the same value, 0x40, as SimpleSecurityPlugIn, so a mask test or a switch on
     * that bit cannot tell the two apart.
     */
    public static final int DssXmlAuthTrusted                        = 0x00000040;
    public static final int DssXmlAuthUsher              = 0x00000100;
    public static final int DssXmlAuthSessionID          = 0x00000200;
    public static final int DssXmlAuthJWT                = 0x00000400;
    public static final int DssXmlAuthApiToken           = 0x00001000;
    /**
     * The AuthMode_ constants sit at bits 20, 22 and 25, well clear of the Dss bits, which stop at
     * 0x1000.
     */
    public static final int AuthMode_WebSaml = 0x00100000;
    public static final int AuthMode_WebOidc = 0x00400000;
    public static final int AuthMode_NativeOidc = 0x02000000;
}
