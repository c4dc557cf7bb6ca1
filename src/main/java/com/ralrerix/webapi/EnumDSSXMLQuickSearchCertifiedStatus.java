/*
 * Pairs each certified-status filter choice with a lowercase text and an int code, and offers
 * lookups in both directions that fall back to a default instead of failing.
 */
package com.ralrerix.webapi;

public enum EnumDSSXMLQuickSearchCertifiedStatus {
	ALL("all", -1), NOT_CERTIFIED_ONLY("uncertified", 0), CERTIFIED_ONLY("certified", 1), OFF("off", 2);

	private String desc;
	private int value;

	private EnumDSSXMLQuickSearchCertifiedStatus(String desc, int value) {
		this.desc = desc;
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Overloads the built-in valueOf(String), which matches constant names; this one scans by code
	 * and returns ALL when nothing matches, so valueOf(5) and valueOf(-1) both give ALL.
	 */
	public static EnumDSSXMLQuickSearchCertifiedStatus valueOf(int value) {
		EnumDSSXMLQuickSearchCertifiedStatus[] status = EnumDSSXMLQuickSearchCertifiedStatus.values();
		for (int i = 0; i < status.length; i++) {
			if (value == status[i].value) {
				return status[i];
			}
		}
		return EnumDSSXMLQuickSearchCertifiedStatus.ALL;
	}

	public String getDescription() {
		return desc;
	}

	public static EnumDSSXMLQuickSearchCertifiedStatus fromDescription(String description) {
		return fromDescWithDefault(description, EnumDSSXMLQuickSearchCertifiedStatus.ALL);
	}

	/**
	 * The match ignores case, so "Certified" finds CERTIFIED_ONLY; equalsIgnoreCase returns false
	 * for null, so a null description yields statusDefault.
	 */
	public static EnumDSSXMLQuickSearchCertifiedStatus fromDescWithDefault(String description,
			EnumDSSXMLQuickSearchCertifiedStatus statusDefault) {
		EnumDSSXMLQuickSearchCertifiedStatus[] status = EnumDSSXMLQuickSearchCertifiedStatus.values();
		for (int i = 0; i < status.length; i++) {
			if (status[i].desc.equalsIgnoreCase(description)) {
				return status[i];
			}
		}
		return statusDefault;
	}
}
