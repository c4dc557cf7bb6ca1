/*
 * Status codes in which 0 means unknown rather than off.
 */
package com.ralrerix.webapi;

public interface EnumDssXmlHyperCardStatus {
	static final int DssXmlHyperCardStatusUnknown = 0x0000;
	static final int DssXmlHyperCardStatusOff = 0x0001;
	static final int DssXmlHyperCardStatusOn = 0x0002;
}
