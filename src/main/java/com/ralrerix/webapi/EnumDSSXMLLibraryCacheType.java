package com.ralrerix.webapi;

/**
 * Each type is its own bit, so types combine with OR: shortcut plus bookmark is 0x0003. 0 stands
 * for all types.
 */
public class EnumDSSXMLLibraryCacheType {
    /**
     * Default value indicates all of the below entries.
     */
    public static final int DssLibraryCacheTypeReserved = 0x0000;
    /**
     * Shortcut Cache.
     */
    public static final int DssLibraryCacheTypeShortcut = 0x0001;
    /**
     * Bookmark Cache.
     */
    public static final int DssLibraryCacheTypeBookmark = 0x0002;
    /**
     * Shortcut Cache that associated with a Subscription.
     */
    public static final int DssLibraryCacheTypeShortcutSubscription = 0x0004;
    /**
     * Bookmark Cache that associated with a Subscription.
     */
    public static final int DssLibraryCacheTypeBookmarkSubscription = 0x0008;
}
