package com.ralrerix.webapi;

public interface EnumDSSXMLDossierShortcutInfoFlag
{
    // Get default information for DossierInstance Shortcut.
    public final static int DssDossierShortcutInfoDefault = 0x0000;
    // Get table of content info
    public final static int DssDossierShortcutInfoTOC = 0x0001;
    // Get bookmark info
    public final static int DssDossierShortcutInfoBookmark = 0x0002;
    // Get current bookmark info
    public final static int DssDossierShortcutInfoCurrentBookmark = 0x0004;
    
    /**
     * Next single bit after the bookmark flags, so it can be OR-ed with them. Default (0) sets
     * none of these bits.
     */
    public final static int DssDossierShortcutDossierVersionHash = 0x0008;
}
