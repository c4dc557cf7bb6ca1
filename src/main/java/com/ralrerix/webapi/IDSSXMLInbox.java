package com.ralrerix.webapi;

/**
    This interface contains methods for interacting with the inbox.
*/
public interface IDSSXMLInbox {
	/**
	 * Default inboxFlags for GetInboxMessages. Both GetInboxMessages overloads name this constant
	 * in their docs, so changing its value changes the default those docs describe.
	 */
	int DEFAULT_GetInboxMessages_inboxFlags = 1;
	/**
	 * Paging here counts from 1, matching the 1-based blockBegin documented on GetInboxMessages.
	 */
	int DEFAULT_GetInboxMessages_blockBegin = 1;
	/**
	 * Default blockCount for GetInboxMessages, equal to the -1 the method docs give as the
	 * default.
	 */
	int DEFAULT_GetInboxMessages_blockCount = -1;
	/**
	 * The documented default for inboxFilter is an empty filter string.
	 */
	String DEFAULT_GetInboxMessages_inboxFilter = "";
	String DEFAULT_RemoveFromInbox_inboxFilter = "";
	/**
	 * Default inboxFlags for RemoveFromInbox. It has the same value as the GetInboxMessages
	 * default but is a separate constant, so either can change without affecting the other.
	 */
	int DEFAULT_RemoveFromInbox_inboxFlags = 1;
	/**
	 * Default inboxFlags for SaveToInbox. It differs from the other inbox flag defaults, so do not
	 * reuse those constants here.
	 */
	int DEFAULT_SaveToInbox_inboxFlags = 5;
	/**
	 * Default stateID for SaveToInbox, as named in that method's docs.
	 */
	int DEFAULT_SaveToInbox_stateID = -1;

	/**
	    Duplicates an inbox message.

	    @param sessionID The session to use for the request.
	    @param messageID The message ID to duplicate.
	    @return The inbox message created in the inbox.
	*/
	String DuplicateMessage(String sessionID, String messageID) throws MSTRWebAPIException;

	/**
	    Duplicates an inbox message to multiple destinations.

	    @param sessionID The session to use for the request.
	    @param messageID The message ID to duplicate.
	    @param destinationID Comma delimited destination IDs.
	    @param inboxFlags The inbox filter flags.
	    @return The result of the duplication.
	*/
	String DuplicateMessage(String sessionID, String messageID, String destinationID, int inboxFlags) throws MSTRWebAPIException;

	/**
	    @param sessionID The session to use for the request.
	    @param inboxFlags The inbox filter flags. Default is DEFAULT_GetInboxMessages_inboxFlags.
	    @param blockBegin Block begin index, 1-based.
	    @param blockCount Select the number of collection elements. Default is -1.
	    @param inboxFilter The inbox filter. Default is DEFAULT_GetInboxMessages_inboxFilter
	    @param filterOptions GetInboxMessages filter options.
	    @return The requested messages as a string.
	*/
	String GetInboxMessages(String sessionID, int inboxFlags, int blockBegin, int blockCount, String inboxFilter, String filterOptions) throws MSTRWebAPIException;

	/**
	    @param sessionID The session to use for the request.
	    @param inboxFlags The inbox filter flags. Default is DEFAULT_GetInboxMessages_inboxFlags.
	    @param blockBegin Block begin index, 1-based.
	    @param blockCount Select the number of collection elements. Default is -1.
	    @param inboxFilter The inbox filter. Default is DEFAULT_GetInboxMessages_inboxFilter
	    @return The requested messages as a string.
	*/
	String GetInboxMessages(String sessionID, int inboxFlags, int blockBegin, int blockCount, String inboxFilter) throws MSTRWebAPIException;

	/**
	    Get information about the status of the inbox message

	    @param sessionID The session to use for the request.
	    @param messageID The inbox message ID.
	    @return true if the message is still saved, else false.
	*/
	boolean IsMessageSaved(String sessionID, String messageID) throws MSTRWebAPIException;

	/**
	    @param sessionID The session to use for the request.
	    @param messageID The inbox message ID.
	    @param inboxFlags The inbox filter flags. Default is DEFAULT_RemoveFromInbox_inboxFlags.
	    @return The result of the request.
	*/
	String RemoveFromInbox(String sessionID, String messageID, int inboxFlags) throws MSTRWebAPIException;

	/**
	    Remove a message from your inbox.

	    @param sessionID The session to use for the request.
	    @param messageID The inbox message ID.
	    @param inboxFlags The inbox filter flags.
	    @return The result of the request.
	*/
	String RemoveInboxMessage(String sessionID, String messageID, int inboxFlags) throws MSTRWebAPIException;

	/**
	    Saves a message to an inbox.

	    @param sessionID The session to use for the request.
	    @param messageID The inbox message ID.
	    @param inboxFlags The inbox filter flags. Default is DEFAULT_SaveToInbox_inboxFlags.
	    @param stateID State ID Default is DEFAULT_SaveToInbox_stateID.
	*/
	void SaveToInbox(String sessionID, String messageID, int inboxFlags, int stateID) throws MSTRWebAPIException;

	/**
	    @param sessionID The session to use for the request.
	    @param messageID The inbox message ID.
	*/
	void SetMessageStatus(String sessionID, String messageID) throws MSTRWebAPIException;

	/**
	    @param sessionID The session to use for the request.
	    @param messageID The inbox message ID.
	    @param displayName The string for the display name.
	*/
	void UpdateMessageDisplayName(String sessionID, String messageID, String displayName) throws MSTRWebAPIException;

}
