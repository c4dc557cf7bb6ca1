/*
 * Integer codes for how a result is shown; they are plain values, not bit flags, since 0x3 equals
 * 0x1 | 0x2 yet names its own mode.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLDisplayMode {
    int DssXmlDisplayModeReserved = 0x0;
    int DssXmlDisplayModeGrid = 0x1;
    int DssXmlDisplayModeGraph = 0x2;
    
    /**
     * This is also known as a Pivot Grid 
     */
    int DssXmlDisplayModeEngine = 0x3;
    int DssXmlDisplayModeText = 0x4;
    int DssXmlDisplayModeDatamart = 0x05;
    int DssXmlDisplayModeBase = 0x06;
    int DssXmlDisplayModeGridAndGraph = 0x07;
    int DssXmlDisplayModeNonInteractive = 0x08;
    int DssXmlDisplayModeCube = 0x09;
    int DssXmlDisplayModeIncrementalRefresh = 0x0A;
    /**
     * 0x0B and 0x0D are skipped, so the codes are not contiguous past 0x0A.
     */
    int DssXmlDisplayModeEmmaCube = 0x0C;
    int DssDisplayModeHyperCard   = 0x0E;
}
