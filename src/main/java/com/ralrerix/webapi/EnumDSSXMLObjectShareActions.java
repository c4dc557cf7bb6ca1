package com.ralrerix.webapi;

/**
 * Specifies if the object should be shared or unshared
 *
 */
public enum EnumDSSXMLObjectShareActions {
    SHARE(0x0001),

    UNSHARE(0x0002);


    private int value;

    EnumDSSXMLObjectShareActions(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * This returns null for any value other than 1 or 2.
     */
    public static EnumDSSXMLObjectShareActions valueOf(int value) {
        for (final EnumDSSXMLObjectShareActions item : EnumDSSXMLObjectShareActions.values()) {
            if (value == item.value) {
                return item;
            }
        }
        return null;
    }
}
