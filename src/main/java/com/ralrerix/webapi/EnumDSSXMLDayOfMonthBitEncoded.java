/*
 * Gives each day of the month its own bit of an int, day n at 1 << (n - 1), so days combine with |
 * into one mask and are tested with &; for example, days 1, 15 and 31 give 0x00000001 | 0x00004000
 * | 0x40000000 = 0x40004001.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLDayOfMonthBitEncoded {

	int DssXmlDay01 = 0x00000001;
	int DssXmlDay02 = 0x00000002;
	int DssXmlDay03 = 0x00000004;
	int DssXmlDay04 = 0x00000008;
	int DssXmlDay05 = 0x00000010;
	int DssXmlDay06 = 0x00000020;
	int DssXmlDay07 = 0x00000040;
	int DssXmlDay08 = 0x00000080;
	int DssXmlDay09 = 0x00000100;
	int DssXmlDay10 = 0x00000200;
	int DssXmlDay11 = 0x00000400;
	int DssXmlDay12 = 0x00000800;
	int DssXmlDay13 = 0x00001000;
	int DssXmlDay14 = 0x00002000;
	int DssXmlDay15 = 0x00004000;
	int DssXmlDay16 = 0x00008000;
	int DssXmlDay17 = 0x00010000;
	int DssXmlDay18 = 0x00020000;
	int DssXmlDay19 = 0x00040000;
	int DssXmlDay20 = 0x00080000;
	int DssXmlDay21 = 0x00100000;
	int DssXmlDay22 = 0x00200000;
	int DssXmlDay23 = 0x00400000;
	int DssXmlDay24 = 0x00800000;
	int DssXmlDay25 = 0x01000000;
	int DssXmlDay26 = 0x02000000;
	int DssXmlDay27 = 0x04000000;
	int DssXmlDay28 = 0x08000000;
	int DssXmlDay29 = 0x10000000;
	int DssXmlDay30 = 0x20000000;
	/**
	 * Highest bit used, 1 << 30; the sign bit stays free, so a mask of all 31 days is 0x7FFFFFFF
	 * and stays positive.
	 */
	int DssXmlDay31 = 0x40000000;

}
