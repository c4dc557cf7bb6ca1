package com.ralrerix.webapi;

/**
 * Set of valid increment refresh types
 *
 */
public  interface EnumDSSXMLCubeIncrementType
{
    /**
     * Zero is reserved, and the usable refresh types are 1 and 2.
     */
    public static final int DssXmlCubeIncrementTypeReserved = 0;//Reserved
    public static final int DssXmlCubeRefreshUseFilter = 1;//Refresh Content by using a filter
    public static final int DssXmlCubeRefreshUseReport = 2;//Refresh Content without using a filter

}
