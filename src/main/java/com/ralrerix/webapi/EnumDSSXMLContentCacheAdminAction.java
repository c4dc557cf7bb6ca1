/*
 * Action codes for administering content caches; each is one sequential value from 1 to 6, not a
 * bit.
 */
package com.ralrerix.webapi;

/* -------------------------------------------------------------------------
 * Document instance cache admin action definitions.
 * ------------------------------------------------------------------------- */
public interface EnumDSSXMLContentCacheAdminAction
{
    /**
     * No action uses 0, and combining codes would collide, since Invalidate (1) | Delete (2) gives
     * Load (3).
     */
    public static final int DssXmlInvalidateContentCache = 1;
    public static final int DssXmlDeleteContentCache     = 2;
    public static final int DssXmlLoadContentCache       = 3;
    public static final int DssXmlUnloadContentCache     = 4;
    public static final int DssXmlExpireContentCache     = 5;
    public static final int DssXmlBackupContentCache     = 6;
}
