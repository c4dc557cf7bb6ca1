package com.ralrerix.webapi;

/**
 * Enumeration of Message Duplication Modes the same message is delivered twice to the Inbox. Define how to deal with duplicated messages.
 */
public interface EnumDSSXMLMessageDuplicationMode {
    public static final int DSSXMLMessageDuplicateModeDoNotAddToInbox = 0;
    public static final int DSSXMLMessageDuplicateModeDerived = 1;
    public static final int DSSXMLMessageDuplicateModeAddToInbox = 2;
    public static final int DSSXMLMessageDuplicateModeAsyncExport = 8;
    /**
     * Legacy is -1, the one negative mode, outside the 0 to 2 range and 8.
     */
    public static final int DSSXMLMessageDuplicateModeLegacy = -1;
}
