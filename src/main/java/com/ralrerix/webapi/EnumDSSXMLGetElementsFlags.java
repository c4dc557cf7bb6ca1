package com.ralrerix.webapi;

/**
 *
 * These flags are used on the Flags property on the IAttributeElementFormat 
 * <p> When retrieving elements using an attribute
 * in a filter qualification or grid template.
 *
 */
public interface EnumDSSXMLGetElementsFlags
{
    /**
     * Each flag is one bit and they combine with OR. For example, TerseIds with LeafElements gives
     * 0x03, and Default sets none.
     */
    public final static int DssXmlGetElementsDefault 				= 0x00000000;
    public final static int DssXmlGetElementTerseIds 				= 0x00000001;
    public final static int DssXmlGetElementLeafElements 			= 0x00000002;
    public final static int DssXmlGetElementAllOtherElements 		= 0x00000004;
    public final static int DssXmlGetElementCustomSortElements 		= 0x00000008;
    public final static int DssXmlGetElementAncestorElements 		= 0x00000010;
    public final static int DssXmlGetElementUseOptWorkflow 			= 0x00000020;
    public final static int DssXmlGetElementDerivedElement 			= 0x00000040;
}
