/*
 * Cube cache type codes, with 0 for an unknown kind and 1 and 2 for the two named kinds.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLCubeCacheType
{
    public static final int EnumXmlUnknownCube           = 0;
    public static final int EnumXmlInMemoryCube          = 1;
    public static final int EnumXmlDDACube               = 2;
}
