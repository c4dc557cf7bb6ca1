/*
 * Holds int flag constants for shortcut cache info: a zero default and one bit.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLDossierShortcutCacheInfoFlag
{
	public final static int DssDossierShortcutCacheDefault = 0x0000;
    public final static int DssDossierShortcutCacheIncludeDossierHashes = 0x0001;
}
