/*
 * Enum that pairs the publish and unpublish actions with the integer codes 1 and 2, and maps a
 * code back to its constant.
 */
package com.ralrerix.webapi;

/**
 * Specifies if the object should be published or unpublished
 *
 */
public enum EnumDSSXMLObjectPublishActions {
    PUBLISH(0x0001),

    UNPUBLISH(0x0002);


    private int value;

    EnumDSSXMLObjectPublishActions(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Scans every constant for an equal code, so any other input, such as 0, returns null instead
     * of throwing, and callers must check for null.
     */
    public static EnumDSSXMLObjectPublishActions valueOf(int value) {
        for (final EnumDSSXMLObjectPublishActions item : EnumDSSXMLObjectPublishActions.values()) {
            if (value == item.value) {
                return item;
            }
        }
        return null;
    }
}
