/*
 * Single-bit condition flags that can be combined with OR; zero means none set.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLUnitConditionFlag {
	int EnumDSSUnitConditionReserved = 0x00;
	int EnumDSSUnitConditionInFilterPanel = 0x01;
	int EnumDSSUnitConditionIsForHaving = 0x02;
	int EnumDSSUnitConditionIsForPartitionHaving = 0x04;
}
