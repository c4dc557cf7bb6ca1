package com.ralrerix.webapi;

/**
 * Codes 0 to 3 are single actions, not bits: 3 removes a URL share and is not REMOVE_SHARE
 * combined with SHARE_VIA_URL.
 */
public enum EnumDSSXMLObjectSharedToUsersFlags {

    SHARE(0x0000), //Default. Share the object with a user or group.

    REMOVE_SHARE(0x0001), //Remove share of a user or group from an object.

    SHARE_VIA_URL(0x0002), // Share the object via URL. When this flag is set, users specified are ignored.

    REMOVE_SHARE_VIA_URL(0x0003); // Remove public URL share sharing from an object.

    private int value;

    EnumDSSXMLObjectSharedToUsersFlags(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * This returns null for values outside 0 to 3.
     */
    public static EnumDSSXMLObjectSharedToUsersFlags valueOf(int value) {
        for (final EnumDSSXMLObjectSharedToUsersFlags item : EnumDSSXMLObjectSharedToUsersFlags.values()) {
            if (value == item.value) {
                return item;
            }
        }
        return null;
    }
}
