/*
 * Maps visibility filter choices to int codes -1 to 2.
 */
package com.ralrerix.webapi;

public enum EnumDSSXMLQuickSearchVisibility {
	DEFAULT(-1), VISIBLE_ONLY(0), HIDDEN_ONLY(1), VISIBLE_AND_HIDDEN(2);

	private int value;

	private EnumDSSXMLQuickSearchVisibility(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Unmatched codes fall back to DEFAULT (-1), but 0, an int field's default, maps to
	 * VISIBLE_ONLY rather than DEFAULT.
	 */
	public static EnumDSSXMLQuickSearchVisibility valueOf(int value) {
		EnumDSSXMLQuickSearchVisibility[] visibilities = EnumDSSXMLQuickSearchVisibility.values();
		for (int i = 0; i < visibilities.length; i++) {
			if (value == visibilities[i].value)
				return visibilities[i];
		}

		return DEFAULT;
	}

}
