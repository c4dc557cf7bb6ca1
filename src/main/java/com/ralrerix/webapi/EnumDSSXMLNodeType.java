package com.ralrerix.webapi;

/**
 * Node types are single codes that are not combined with OR.
 */
public interface EnumDSSXMLNodeType {
    /** Reserved value. */
    public static final int DssXmlNodeReserved = 0x0000;
    /** Constructs the search conditions using a new form. */
    public static final int DssXmlNodeFormShortcut = 0x0001;
    /** Constructs the search conditions using a report objects. */
    public static final int DssXmlNodeElementsObject = 0x0002;
    /** Constructs the nodes representing constant values. */
    public static final int DssXmlNodeConstant = 0x0003;
    /** Constructs the nodes that perform operation functions, such as AND and OR. */
    public static final int DssXmlNodeOperator = 0x0004;
    /** Constructs the nodes that are shortcuts to report objects. */
    public static final int DssXmlNodeShortcut = 0x0005;
    /** Constructs the nodes that represent time and date values. */
    public static final int DssXmlNodeTime = 0x0006;
    public static final int DssXmlNodeRelationship = 0x0007;
    public static final int DssXmlNodeResidue = 0x0008;
    /** Constructs the nodes that is evaluated as the 'me' token. */
    public static final int DssXmlNodeMe = 0x0009;
    /** Constructs the nodes representing Big Decimals. */
    public static final int DssXmlNodeBigDecimal = 0x000a;
    /**
     * Codes skip 0x000b to 0x000d here, and later skip 0x0010 and 0x0014 to 0x0016. Those values
     * name no node type in this list.
     */
    public static final int DssXmlNodeGroup = 0x000e;
    public static final int DssXmlNodeRef = 0x000f;
    public static final int DssXmlNodeGridUnitShortcut = 0x0011;
    public static final int DssXmlNodeFieldShortcut = 0x0012;
    public static final int DssXmlNodeControlShortcut = 0x0013;
    public static final int DssXmlNodeTransactionConstant = 0x0017;
}
