/*
 * Maps quick-search modes to int codes 0 to 3.
 */
package com.ralrerix.webapi;

public enum EnumDSSXMLQuickSearchMode {
	DEFAULT(0), USER_MENTION(1), DOSSIER_CONTENT(2), RECOMMENDATION(3);

	private int value;

	private EnumDSSXMLQuickSearchMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Unmatched codes return DEFAULT, so valueOf(9) and valueOf(0) give the same constant; the
	 * built-in valueOf(String) still matches names.
	 */
	public static EnumDSSXMLQuickSearchMode valueOf(int value) {
		EnumDSSXMLQuickSearchMode[] visibilities = EnumDSSXMLQuickSearchMode.values();
		for (int i = 0; i < visibilities.length; i++) {
			if (value == visibilities[i].value)
				return visibilities[i];
		}

		return DEFAULT;
	}
}
