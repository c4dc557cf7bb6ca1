package com.ralrerix.webapi;

/**
 * Defines the source field. 0 or default want full source field.
 */
public interface EnumDSSXMLNCSInstanceSourceField {
	/**
	 * Set as the default source field. By default RalreRix Broadcast Server sets the field to DssXmlNCSInstanceDefinitionField.
	 * It will degrade to default field if document instance alllows prompts * or personalization and full object definition otherwise.
	 */
	public static final int DssXmlNCSInstanceDefaultField = 0x0001;
	/**
	 * Full document definition.
	 */
	public static final int DssXmlNCSInstanceDefinitionField = 0x0002;
	/**
	 * Default field without content and contact fields.
	 */
	public static final int DssXmlNCSInstanceDefaultFieldWithDisabledContact = 0x0003;
	/**
	 * Full document definition without content and contact fields.
	 */
	public static final int DssXmlNCSInstanceDefinitionFieldWithDisabledContact = 0x0004;
	/**
	 * Light weight defintion field.
	 */
	public static final int DssXmlNCSInstanceLightWeightField = 0x0005;
	/**
	 * Will query corresponding history list and output it in metadata format.
	 */
	public static final int DssXmlNCSInstanceCountField = 0x0006;
	/**
	 * ignore all scheduling info and get the lean object list.
	 */
	public static final int DssXmlNCSInstanceAllInstancesLightWeightField = 0x0007;
	/**
	 * ignore all scheduling info and get the default object list
	 */
	public static final int DssXmlNCSInstanceAllInstancesDefaultField = 0x0008;
}
