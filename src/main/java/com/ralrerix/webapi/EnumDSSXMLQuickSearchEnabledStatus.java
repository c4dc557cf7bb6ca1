/*
 * Pairs three search-enabled filter choices with int codes 0 to 2.
 */
package com.ralrerix.webapi;

public enum EnumDSSXMLQuickSearchEnabledStatus {

	ALL(0),

	ENABLED_ONLY(1),

	LIBRARY_REPORT_ONLY(2);

	private int value;

	private EnumDSSXMLQuickSearchEnabledStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
	/**
	 * Scans the constants in order; any code outside 0 to 2, such as 7, returns ALL rather than
	 * null or an exception.
	 */
	public static EnumDSSXMLQuickSearchEnabledStatus getEnumConstantByValue(int value) {
		for (EnumDSSXMLQuickSearchEnabledStatus enumStatus : EnumDSSXMLQuickSearchEnabledStatus.values()) {
			if (enumStatus.getValue() == value) {
				return enumStatus;
			}
		}
		return ALL;
	}
	
}
