/*
 * Declares drill option codes: zero is reserved and each other value is a distinct single bit.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLDrillOption
{
    public final static int DssXmlDrillOptionReserved = 0x0000;
    public final static int DssXmlDrillOptionWithin = 0x0001;
    public final static int DssXmlDrillOptionOut = 0x0002;
    public final static int DssXmlDrillOptionOutAsDossier = 0x0004;
}
