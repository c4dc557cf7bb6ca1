/*
 * Single-bit flags for a binary context, so several can be combined with OR into one int.
 */
package com.ralrerix.webapi;

public  interface EnumDSSXMLBinaryContextFlags
{
    public static final int DssXMLBinaryContextFlexDefn              = 0x00000001;
    public static final int DssXMLBinaryContextFlexData              = 0x00000002;
    public static final int DssBinaryContextFlexDrill                = 0x00000004;
    /**
     * Values are declared out of order: CacheInfoOnly is bit 12, the next two are bits 25 and 26,
     * Widget at 0x800 is bit 11, and Image, declared last, is 0x08.
     */
    public static final int DssBinaryContextFlexCacheInfoOnly        = 0x00001000;
    public static final int DssBinaryContextFlexOnDemandDataOnly     = 0x02000000;
    public static final int DssBinaryContextFlexSeparableBinary      = 0x04000000;
    public static final int DssBinaryContextFlexWidget               = 0x00000800;

    //widget flags

    public static final int DssBinaryContextFlexImage                = 0x00000008;
}
