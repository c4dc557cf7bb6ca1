package com.ralrerix.webapi;

/**
 * The EnumDSSXMLInboxDeleteFlags interface defines flags for deleting inbox messages.
 * 
 */
public interface EnumDSSXMLInboxDeleteFlags
{
    /**
     *  Reserved for later use.
     */
    public final static int  DssXmlInboxDeleteReserved                = 0x00000000;
    /**
     *  Delete Flag: Keep modified message still in the working set for later use.
     */
    public final static int  DssXmlInboxDeleteKeepInWorkingSet        = 0x00001000;
    /**
     *  Delete Flag: Keep modified message only in working set.
     */
    public final static int  DssXmlInboxDeleteOnlyFromWorkingSet      = 0x00002000;
    /**
     *  Delete Flag: Keep modified message still in the working set for later use. This flag is deprecated, now the same as DssXmlInboxDeleteKeepInWorkingSet
     */
    @Deprecated
    public final static int  InboxDeleteFlagsRetainWorkingSetMessage  = 0x00001000;
    /**
     *  Delete Flag: Export message query result IDs only.
     */
    public final static int  DssXmlInboxDeleteOnlyGetJobList          = 0x00008000;
    /**
     *  Delete Flag: Delete Messages from DB.
     */
    public final static int  DssXmlInboxDeleteFromDB                  = 0x00010000;
} // public interface EnumDSSXMLInboxDeleteFlags
