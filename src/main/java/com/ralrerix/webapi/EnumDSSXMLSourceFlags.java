/*
 * Bit flags, each a distinct power of two, that can be OR-ed to pick what a source request
 * returns; zero adds none.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLSourceFlags {
	int DssXMLSourceDefault       = 0x0;
	int DssXMLSourceDefn          = 0x1;
	int DssXMLSourceBrowser       = 0x2;
	int DssXMLSourceDates         = 0x4;
	int DssXMLSourceComments      = 0x8;
	int DssXMLSourceDependents    = 0x10;
	int DssXMLSourceProperties    = 0x20;
	int DssXMLSourceSecurity      = 0x40;
	
	// This option will bring queried project id information
	int DssXMLSourceQueryProjectID = 0x02000000;
}
