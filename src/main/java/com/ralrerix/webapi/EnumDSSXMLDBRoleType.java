package com.ralrerix.webapi;

/**
 * DBRole type
 *
 */
 public interface EnumDSSXMLDBRoleType {
    public static final int DssXmlDBRoleReserved = 0;
    public static final int DssXmlDBRoleNormal = 1;
    public static final int DssXmlDBRoleDataImport = 2;	 			//this is the old schema, which do not have primary table;
	public static final int DssXmlDBRoleDataImportPrimary = 3;  	//the new schema which has primary table.
	/**
	 * Jumps to 0xa (10) after 3, and values 4 through 9 are not assigned here.
	 */
	public static final int DssXmlDBRoleScripts = 0xa;				//database role for scripts
}
