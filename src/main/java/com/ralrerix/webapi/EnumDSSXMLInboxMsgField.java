package com.ralrerix.webapi;

/**
 * The EnumDSSXMLInboxMsgField interface defines the type of returned object in
 * inbox messages.
 * 
 */
public final class EnumDSSXMLInboxMsgField
{
	/**
	 * Reserved field that will never appear
	 */
	public final static int DssXmlInBoxMsgFieldReserved     = 0x00000000;
	/**
	 * Message ID
	 */
	public final static int DssXmlInBoxMsgMessageID         = 0x00000001;

	/**
	 * Inbox Subscription instance ID
	 */
	public final static int DssXmlInBoxMsgSubInstID         = 0x00000002;

	/**
	 * Object ID
	 */
	public final static int DssXmlInBoxMsgObjectID          = 0x00000004;
	/**
	 * Object folder ID
	 */
	public final static int DssXmlInBoxMsgFolderID          = 0x00000008;
	/**
	 * Project ID
	 */
	public final static int DssXmlInBoxMsgProjectID         = 0x00000010;
	/**
	 * Object name
	 */
	public final static int DssXmlInBoxMsgObjectName        = 0x00000020;
	/**
	 * Object owner's login name
	 */
	public final static int DssXmlInBoxMsgObjectOwnerName   = 0x00000040;
	/**
	 * Object owner's project name if empty, then the current name
	 */
	public final static int DssXmlInBoxMsgProjectName       = 0x00000080;
	/**
	 * Object description
	 */
	public final static int DssXmlInBoxMsgObjectDesc        = 0x00000100;
	/**
	 * Folder name
	 */
	public final static int DssXmlInBoxMsgFolderName        = 0x00000200;
	/**
	 * Start time
	 */
	public final static int DssXmlInBoxMsgStartTime         = 0x00000400;
	/**
	 * Finish time
	 */
	public final static int DssXmlInBoxMsgFinishTime        = 0x00000800;
	/**
	 * Owner's ID
	 */
	public final static int DssXmlInBoxMsgOwnerID           = 0x00001000;
	/**
	 * opt unused
	 */
	public final static int DssXmlInBoxMsgParentID          = 0x00002000;
	/**
	 * Bits 14 and 15. Callers ask for a set of fields by OR-ing bits, e.g. DssXmlInBoxMsgMessageID
	 * | DssXmlInBoxMsgObjectName = 0x21.
	 */
	public final static int DssXmlInBoxMsgResultID          = 0x00004000;
	public final static int DssXmlInBoxMsgTriggerID         = 0x00008000;
	/**
	 * Message status as unread,read
	 */
	public final static int DssXmlInBoxMsgMessageStatus     = 0x00010000;
	/**
	 * Message type as ready,running
	 */
	public final static int DssXmlInBoxMsgType              = 0x00020000;
	/**
	 * Bit 18, between the message type bit (17) and the request type bit (19).
	 */
	public final static int DssXmlInBoxMsgRequestStatus     = 0x00040000;

	/**
	 * Error message request type, opt unused
	 */
	public final static int DssXmlInBoxMsgRequestType       = 0x00080000;
	public final static int DssXmlInBoxMsgClientType        = 0x00100000;
	/**
	 * Created time
	 */
	public final static int DssXmlInBoxMsgCreationTime      = 0x00200000;
	/**
	 * Last modified time
	 */
	public final static int DssXmlInBoxMsgModificationTime  = 0x00400000;
	/**
	 * Bits 23 to 26 continue the one bit per field run.
	 */
	public final static int DssXmlInBoxMsgLocale            = 0x00800000;
	public final static int DssXmlInBoxMsgLastErrorCode     = 0x01000000;
	public final static int DssXmlInBoxMsgExecutingNode     = 0x02000000;
	public final static int DssXmlInBoxMsgMessageText       = 0x04000000;
	/**
	 * Owner's display name
	 */
	public final static int DssXmlInBoxMsgDisplayName       = 0x08000000;
	/**
	 * Bit 28. The owner name field (bit 29) and the abbreviation field (bit 30) follow.
	 */
	public final static int DssXmlInBoxMsgObjViewMedia      = 0x10000000;
	
	/**
     * owner's name
     */
    public final static int DssXmlInBoxMsgOwnerName   = 0x20000000;
    
    /**
     * Bit 30, the last bit below the sign bit. Bits 0 to 30 give the 31 fields counted in
     * DssXmlInBoxMsgMessageFieldCount. Another field would need 0x80000000, which is negative as
     * an int and is already set in DssXmlInBoxMsgMessageFieldAll (0xFFFFFFFF, -1 as an int).
     */
    public final static int DssXmlInBoxMsgObjAbbreviation   = 0x40000000;

	/**
	 * Mask of all fields
	 */
	public final static int DssXmlInBoxMsgMessageFieldAll   = 0xFFFFFFFF;

	/**
	 * Total count of all field, does not include All field
	 */
	public final static int DssXmlInBoxMsgMessageFieldCount = 31;

}
