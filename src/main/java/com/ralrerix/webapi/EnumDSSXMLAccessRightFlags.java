/*
 * Access-right bit flags that are OR-ed into a single int mask and tested bit by bit.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLAccessRightFlags
{
    public static final int DssXmlAccessRightBrowse      = 0x00000001;
    @Deprecated
    public static final int DssXmlAccessRightUseExecute  = 0x00000002;
    public static final int DssXmlAccessRightRead        = 0x00000004;
    public static final int DssXmlAccessRightWrite       = 0x00000008;
    public static final int DssXmlAccessRightDelete      = 0x00000010;
    public static final int DssXmlAccessRightControl     = 0x00000020;
    public static final int DssXmlAccessRightUse         = 0x00000040;
    public static final int DssXmlAccessRightExecute     = 0x00000080;
    /**
     * FullControl, 0xff, is exactly the OR of the eight bits 0x01 to 0x80, deprecated UseExecute
     * included; Inheritable at bit 29 lies outside it.
     */
    public static final int DssXmlAccessRightFullControl = 0x000000ff;
    public static final int DssXmlAccessRightInheritable = 0x20000000;
}
