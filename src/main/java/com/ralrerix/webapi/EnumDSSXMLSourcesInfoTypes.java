package com.ralrerix.webapi;

/**
 * Plain codes 0 to 3, one per kind of source information, not bits.
 */
public interface EnumDSSXMLSourcesInfoTypes {
	int DSSSourceInfoOAuth = 0;		// OAuth Information
	int DSSSourceInfoWeb = 1;		// Web Information
	int DSSSourceInfoMDX = 2;		// MDX Information
	int DSSSourceInfoURLValidation = 3;	// URL validation Information
}
