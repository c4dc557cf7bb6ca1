/*
 * Integer constants 0 to 2 that mark an inbox message result as reserved, owned or not owned.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLInboxMsgResultFlags {
    public static final int DssXmlInboxMsgResultReserved = 0;
    public static final int DssXmlInboxMsgResultOwned = 1;
    public static final int DssXmlInboxMsgResultNotOwned = 2;
}
