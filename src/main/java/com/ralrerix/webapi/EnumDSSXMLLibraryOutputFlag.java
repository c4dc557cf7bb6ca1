package com.ralrerix.webapi;

public enum EnumDSSXMLLibraryOutputFlag {

    DEFAULT(0x0000),

    FILTER_TOC(0x0001),

    @Deprecated
    INCLUDE_BUNDLES(0x0002),

    /**
     * This shares 0x0002 with INCLUDE_BUNDLES, which is declared earlier, so valueOf(2) returns
     * INCLUDE_BUNDLES.
     */
    INCLUDE_CONTENT_GROUPS(0x0002),

    INCLUDE_TEMPLATE_INFO(0x0400);

    private int value;

    EnumDSSXMLLibraryOutputFlag(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * method to get EnumDSSXMLLibraryOutputFlag instance given passed in value;
     * falls back to DEFAULT when no flag matches
     */
    public static EnumDSSXMLLibraryOutputFlag valueOf(int value) {
        for (final EnumDSSXMLLibraryOutputFlag item : EnumDSSXMLLibraryOutputFlag.values()) {
            if (value == item.value) {
                return item;
            }
        }
        // A combined value such as 0x0003 matches no single constant and also falls back to
        // DEFAULT.
        return EnumDSSXMLLibraryOutputFlag.DEFAULT;
    }
}
