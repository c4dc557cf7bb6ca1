package com.ralrerix.webapi;

import com.ralrerix.webapi.paramsobject.PushNotification;
import com.ralrerix.webapi.paramsobject.SynchronousQuickSearch;

import java.util.List;
import java.util.Map;
import java.util.OptionalInt;

/**
    This interface contains methods for interacting with objects.
*/
public interface IDSSXMLObjectServer {
	
	/**
	 * Return type of the "Ex" calls. It carries a string payload and a map of exceptions together,
	 * so one call can hand back data and errors at once. Those methods can still throw
	 * MSTRWebAPIException as well.
	 */
	public interface StringFormatAndErrorData {
		/**
		 * The string result of the call. Nothing here says what it holds when no part succeeded,
		 * so check getAnySuccess and getExceptions before relying on it.
		 */
		public String getStringData();
		/**
		 * Errors keyed by String. What a key identifies is up to the implementation, not this
		 * interface.
		 */
		public Map<String, MSTRWebAPIException> getExceptions();
		/**
		 * Read this together with getExceptions: a populated exception map does not by itself mean
		 * the whole call failed.
		 */
		public boolean getAnySuccess();
	}
	
    /**
     * Default objectType for FindObject. It is an object type code passed in the objectType
     * position.
     */
    int DEFAULT_FindObject_type = 8;
    /**
     * Default flags for FindObject.
     */
    int DEFAULT_FindObject_flags = 0;
    /**
     * Default level for FindObject. It is negative, as are the other level and blockCount defaults
     * in this interface.
     */
    int DEFAULT_FindObject_level = -1;
    /**
     * FindObject paging counts from 1, as the blockBegin docs state.
     */
    int DEFAULT_FindObject_blockBegin = 1;
    /**
     * Default blockCount for FindObject, the same -1 used by the inbox and search defaults.
     */
    int DEFAULT_FindObject_blockCount = -1;
    /**
     * Default objectFlags for GetSearchResults.
     */
    int DEFAULT_GetSearchResults_objectFlags = 1;
    /**
     * GetSearchResults paging also counts from 1.
     */
    int DEFAULT_GetSearchResults_blockBegin = 1;
    /**
     * Default for the trailing blockCount of the nine-argument GetSearchResults overload. It is
     * also a candidate for blockCount in the seven-argument form.
     */
    int DEFAULT_GetSearchResults_blockCount = -1;
    /**
     * Default for getRoot. getRoot has no parameter named flags; its second int is propertyset, so
     * match this constant by position.
     */
    int DEFAULT_getRoot_flags = 0;
    /**
     * Default level for getRoot.
     */
    int DEFAULT_getRoot_level = -1;
    /**
     * getRoot paging counts from 1, as its docs state.
     */
    int DEFAULT_getRoot_blockBegin = 1;
    /**
     * Default blockCount for getRoot.
     */
    int DEFAULT_getRoot_blockCount = -1;

    /**
        Creates a folder within a selected folder.

        @param sessionID The session to use for the request.
        @param parentFolderID The parent folder to create the folder under.
        @param folderName The name of the folder to create.
        @param folderDescription The description of the folder to create.
        @return an XML string containing information about the created folder.
	*/
    String CreateFolder(String sessionID, String parentFolderID, String folderName, String folderDescription) throws MSTRWebAPIException;

    /**
        Deletes an object.

        @param sessionID The session to use for the request.
        @param objectID The ID of the object to delete.
        @param objectType The type of object.
	*/
    void DeleteObject(String sessionID, String objectID, int objectType) throws MSTRWebAPIException;

    /**
        Deletes a palette.

        @param sessionID The session to use for the request.
        @param paletteID The ID of the palette to delete.
	*/
    void DeletePalette(String sessionID, String paletteID) throws MSTRWebAPIException;

    /**
        Finds objects by name pattern and type.

        @param sessionID The session to use for the request.
        @param searchPattern Search pattern to match on object names.
        @param objectType RalreRix object type.
        @param flags Form and object flags.
        @param level The level to search to.
        @param blockBegin For paging, the index of the first object, based on 1.
        @param blockCount For paging, the maximum number of objects to include in the search results.
        @return A StrMessage containing the results of the FindObject call.
	*/
    String FindObject(String sessionID, String searchPattern, int objectType, int flags, int level, int blockBegin, int blockCount) throws MSTRWebAPIException;

    /**
        @param sessionID The session to use for the request.
        @param searchPattern Search pattern to match on object names.
        @param folderID The folder ID to be searched.
        @param objectType RalreRix object type.
        @param flags Form and object flags.
        @param level The level to search to.
        @param blockBegin For paging, the index of the first object, based on 1.
        @param blockCount For paging, the maximum number of objects to include in the search results.
        @param sortFlags Sort flags.
        @param options An XML-formatted string defining the sort order.
        @return A StrMessage containing the results of the FindObject call.
	*/
    String FindObject(String sessionID, String searchPattern, String folderID, int objectType, int flags, int level, int blockBegin, int blockCount, int sortFlags, String options) throws MSTRWebAPIException;

    /**
        Finds objects by name pattern and type, with sort flags.

        @param sessionID The session to use for the request.
        @param searchPattern Search pattern to match on object names.
        @param objectType RalreRix object type.
        @param flags Form and object flags.
        @param level The level to search to.
        @param blockBegin For paging, the index of the first object, based on 1.
        @param blockCount For paging, the maximum number of objects to include in the search results.
        @param sortFlags Sort flags.
        @return A StrMessage containing the results of the FindObject call.
    */
    String FindObject(String sessionID, String searchPattern, int objectType, int flags, int level, int blockBegin, int blockCount, int sortFlags) throws MSTRWebAPIException;
    
    /**
        Finds objects by name pattern and type within a folder.

        @param sessionID The session to use for the request.
        @param searchPattern Search pattern to match on object names.
        @param objectType RalreRix object type.
        @param flags Form and object flags.
        @param level The level to search to.
        @param blockBegin For paging, the index of the first object, based on 1.
        @param blockCount For paging, the maximum number of objects to include in the search results.
        @param sortFlags Sort flags.
        @param folderID The folder ID to be searched.
        @return A StrMessage containing the results of the FindObject call.
	*/
    String FindObject(String sessionID, String searchPattern, int objectType, int flags, int level, int blockBegin, int blockCount, int sortFlags, String folderID) throws MSTRWebAPIException;

    /**
     * In this overload folderID comes after sortFlags. In the options overloads folderID is the
     * third argument. Java picks the overload by argument types and count, so moving a String
     * argument can silently select a different FindObject.
     */
    String FindObject(String sessionID, String searchPattern, int objectType, int flags, int level, int blockBegin, int blockCount, int sortFlags, String folderID, boolean includeHidden) throws MSTRWebAPIException;
    
    /**
        Finds an object by name, type and optionally a folderID.

        @param sessionID The session to use for the request.
        @param searchPattern Search pattern to match on object names.
        @param folderID The folder ID to be searched.
        @param objectType RalreRix object type.
        @param flags Form and object flags.
        @param level The level to search to.
        @param blockBegin For paging, the index of the first object, based on 1.
        @param blockCount For paging, the maximum number of objects to include in the search results.
        @param sortFlags Sort flags.
        @param options A string defining the sort order.
        @param includeHidden Whether hidden objects are included.
        @return A StrMessage containing the results of the FindObject call.
	*/
    String FindObject(String sessionID, String searchPattern, String folderID, int objectType, int flags, int level, int blockBegin, int blockCount, int sortFlags, String options,boolean includeHidden) throws MSTRWebAPIException;

    /**
        Finds an object by name, type and optionally a folderID.

        @param sessionID The session to use for the request.
        @param searchPattern Search pattern to match on object names.
        @param folderID The folder ID to be searched.
        @param objectType RalreRix object type.
        @param flags Form and object flags.
        @param level The level to search to.
        @param blockBegin For paging, the index of the first object, based on 1.
        @param blockCount For paging, the maximum number of objects to include in the search results.
        @param sortFlags Sort flags.
        @param options A string defining the sort order.
        @param includeHidden Whether hidden objects are included.
        @param includeDeleted Whether deleted objects are included.
        @return A StrMessage containing the results of the FindObject call.
	*/
    String FindObject(String sessionID, String searchPattern, String folderID, int objectType, int flags, int level, int blockBegin, int blockCount, int sortFlags, String options,boolean includeHidden, boolean includeDeleted) throws MSTRWebAPIException;
    
    /** Gets an array of user objects.
        @param sessionID The session to use for the request
        @param objectIDs the list of object IDs.
        @param objectType the type of the objects
        @return a String including an array of user objects
        @throws MSTRWebAPIException
    */
    String FindUserObjects(String sessionID, List<String> objectIDs, int objectType) throws MSTRWebAPIException;

	/** Finds an object by path and type.
        @param sessionID The session to use for the request
        @param objectType RalreRix object type.
        @param flags Form and object flags.
        @param level The level to search to.
        @param blockBegin For paging, the index of the first object, based on 1.
        @param blockCount For paging, the maximum number of objects to include in the search results.
        @param path A sequence of folders and objects from the root.
        @return A StrMessage containing the results of the FindObjectByPath call.
	 * @throws MSTRWebAPIException 	MSTR API exception
	 */
    String FindObjectByPath(String sessionID, int objectType, int flags, int level, int blockBegin, int blockCount, String path) throws MSTRWebAPIException;

    /** Finds an object by path and type.
        @param sessionID The session to use for the request
        @param objectType RalreRix object type.
        @param flags Form and object flags.
        @param level The level to search to.
        @param blockBegin For paging, the index of the first object, based on 1.
        @param blockCount For paging, the maximum number of objects to include in the search results.
        @param path A sequence of folders and objects from the root.
        @param sortFlags Sort flags.
        @return A StrMessage containing the results of the FindObjectByPath call.
	 * @throws MSTRWebAPIException 	MSTR API exception
	 */
    String FindObjectByPath(String sessionID, int objectType, int flags, int level, int blockBegin, int blockCount, String path, int sortFlags) throws MSTRWebAPIException;

    /**
        Return object ID of specific folder.

        @param sessionID The session to use for the request.
        @param folderType Folder Type.
        @return The folder ID desired.
	*/
    String GetFolderID(String sessionID, int folderType) throws MSTRWebAPIException;

    /**
        Return object ID of specific folder.

        @param sessionID The session to use for the request.
        @param folderType Folder Type.
        @param options Options.
        @return The folder ID desired.
	*/
    String GetFolderID(String sessionID, int folderType, int options) throws MSTRWebAPIException;

	/**
	 * Adds a boolean named value to the three-argument GetFolderID. Callers that omit it get one
	 * of the shorter overloads.
	 */
	String GetFolderID(String sessionID, int folderType, int options, boolean value) throws MSTRWebAPIException;

	/**
	 * Retrieve properties of a object.
	 *
	 * @param sessionID 	Session ID
	 * @param objectID 		object id
	 * @param propertyset	get all properties or some properties
	 * @return				XML message contains property information
	 * @throws MSTRWebAPIException 	MSTR API exception
	 */
	String GetProperties(String sessionID, String objectID, int propertyset) throws MSTRWebAPIException;
	
	/**
	 * Retrieve flex properties.
	 *
	 * @param sessionId 	Session ID
	 * @return				XML message contains property information
	 * @throws MSTRWebAPIException 	MSTR API exception
	 */
	String GetFlexProperties(String sessionId) throws MSTRWebAPIException;

	/**
	 * Get the root.
	 *
	 * @param sessionID		session ID
	 * @param propertyset	get all properties or some properties
	 * @param level			the level to search to
	 * @param blockBegin	the index of the first object, based on 1
	 * @param blockCount	the maximum number of objects
	 * @return				XML string of the root.
	 * @throws MSTRWebAPIException 	MSTR API exception
	 */
    String getRoot(String sessionID, int propertyset, int level, int blockBegin, int blockCount) throws MSTRWebAPIException;
	
    /**
        Search through objects.

        @param sessionID The session to use for the request.
        @param searchID seach request ID
        @param objectType RalreRix object type.
        @param includeHidden Whether hidden objects are included.
        @param objectFlags Object flags.
        @param blockBegin For paging, the index of the first object, based on 1.
        @param nextToken Token for the next page.
        @param totalCount Total count of results.
        @return A StrMessage containing the results of the GetSearchResults call.
	 * @throws MSTRWebAPIException 	MSTR API exception
	*/
	String GetSearchResults(String sessionID, String searchID, int objectType, boolean includeHidden, int objectFlags, int blockBegin, StringWrapper nextToken, IntWrapper totalCount) throws MSTRWebAPIException;

	/**
	 * Same as the eight-argument GetSearchResults with a trailing blockCount. nextToken and
	 * totalCount are passed as StringWrapper and IntWrapper holders, as in the other overloads.
	 */
	String GetSearchResults(String sessionID, String searchID, int objectType, boolean includeHidden, int objectFlags, int blockBegin, StringWrapper nextToken, IntWrapper totalCount, int blockCount) throws MSTRWebAPIException;

	/**
	 * Search through objects.
	 *
	 * @param sessionID 	Session ID
	 * @param searchID 		search request ID
	 * @param objectFlags 	object flags
	 * @param blockBegin 	the block that we want to begin
	 * @param blockCount 	the block size
	 * @param nextToken 	token for the next page
	 * @param totalCount 	total count of results
	 * @return 				A String containing the results of the GetSearchResults call
	 * @throws MSTRWebAPIException 	MSTR API exception
	 */
	String GetSearchResults(String sessionID, String searchID, int objectFlags, int blockBegin, int blockCount, StringWrapper nextToken, IntWrapper totalCount) throws MSTRWebAPIException;

	/**
	 * Send a email request
	 *
	 * @param sessionID 	Session ID
	 * @param emails		email address
	 * @param type			notification type
	 * @param msg			content of notification
	 * @param subscriptionName	subscription name
	 * @param subId	subscription Id
	 * @param projectId	projectId
	 * @param recipientProfileIDMap	recipient profile IDs
	 * @param sendAttachment whether send attachment or not.
	 * @return				information about msgID
	 * @throws MSTRWebAPIException 	MSTR API exception
	 */
    String SendEmail(String sessionID, List<String> emails, int type, String msg, String subscriptionName, String subId, String projectId, Map<String, String> recipientProfileIDMap, boolean sendAttachment) throws MSTRWebAPIException;

	/**
	 * This method has the same name as the imported PushNotification parameter type. Java keeps
	 * method and type names apart, so the import still resolves. The same holds for
	 * SynchronousQuickSearch below.
	 */
	String PushNotification(String sessionID, PushNotification pushNotification) throws MSTRWebAPIException;

    /**
     * Publishes one object. The action is an enum value, and userIDs and PublishResultOptions are
     * lists. The server reply comes back as a String.
     */
    String PublishObject(String sessionID, String  objectID,
            EnumDSSXMLObjectPublishActions action, List<String> userIDs, List<Integer> PublishResultOptions) throws MSTRWebAPIException;
    
    /**
     * Same as the overload above plus contentType. contentType is a boxed Integer, so callers may
     * pass null; how null is treated is up to the implementation.
     */
    String PublishObject(String sessionID, String  objectID,
            EnumDSSXMLObjectPublishActions action, List<String> userIDs, List<Integer> PublishResultOptions, Integer contentType) throws MSTRWebAPIException;
    
    /**
     * Publishes several objects in one call. IDs and types arrive as two separate lists rather
     * than as pairs.
     */
    String PublishObjects(String sessionID, List<String>  objectIDs, List<String> objectTypes,
            EnumDSSXMLObjectPublishActions action, List<String> userIDs, List<Integer> PublishResultOptions) throws MSTRWebAPIException;
    
	
    /**
     * Publishes by datamartID. Unlike PublishObject, it takes no result options and no content
     * type.
     */
    String PublishInstance(String sessionID, String  datamartID,
            EnumDSSXMLObjectPublishActions action, List<String> userIDs) throws MSTRWebAPIException;
    
	/**
	 * Reads publish information for a single object and returns it as a String.
	 */
	String GetPublishInfo(String sessionID, String objectID) throws MSTRWebAPIException;
	
	/**
	 * Here the action is a plain int, not an enum as in PublishObject and ShareObject, so any int
	 * value compiles.
	 */
	String CertifyObject(String sessionID, String objectID, int objectType, int action, int CertifyFlags) throws MSTRWebAPIException;
	
    /**
     * ShareObject takes the target users as a String array, whereas the publish methods take a
     * List. Its flags come from an enum type.
     */
    String ShareObject(String sessionID, String objectID,
            EnumDSSXMLObjectShareActions action, EnumDSSXMLObjectSharedToUsersFlags shareToUserFlags, String[] userArray )
	throws MSTRWebAPIException;
    
	 /**
     * Purge search results.
     *
     * @param sessionID    Session ID
     * @param searchID    the ID of the search to purge 
     * @throws MSTRWebAPIException     MSTR API exception
     */
    void PurgeSearch(String sessionID, String searchID) throws MSTRWebAPIException;
    
	 /**
     * Quick Search 
     *
     * @param sessionID    Session ID
     * @param searchPattern    the search pattern
     * @return             A String containing the result
     * @throws MSTRWebAPIException     MSTR API exception
     */
	String SynchronousQuickSearch(String sessionID, int searchObjectType,
									String searchPattern, int projectSearchFlags, int deepSearchLevel,
									int searchBehavior, String folderID, int searchDomain, int maxResults,
									int resultFlags,
			String xViewAddAssociatedObjects, String requestedDataDef, String expandProjectIDs,
			String authCookie, String sUserID, String sLocale, String sTimezone, int iTimezoneOffset)        
	throws MSTRWebAPIException;
	
	 /**
     * Quick Search
     *
     * @param srq    Quick Search Request class
     * @return             A String containing the result
     * @throws MSTRWebAPIException     MSTR API exception
     */
	String SynchronousQuickSearch(SynchronousQuickSearch srq) throws MSTRWebAPIException;
	
	 /**
     * Quick Search Ex
     *
     * @param srq    Quick Search Request class
     * @return             The result data with any errors
     * @throws MSTRWebAPIException     MSTR API exception
     */
	StringFormatAndErrorData SynchronousQuickSearchEx(SynchronousQuickSearch srq) throws MSTRWebAPIException;
	
	/**
     * Search through objects.
     *
     * @param sessionID     Session ID
     * @param objectName    Object name
     * @return              XML message contains property information
     * @throws MSTRWebAPIException     MSTR API exception
     * @deprecated 
     */
    @Deprecated
    String Search(String sessionID, String objectName) throws MSTRWebAPIException;
	
	/**
     * Search through objects.
     *
     * @param sessionID         Session ID
     * @param objectName    Object name
     * @param caseSensitive whether the search is case sensitive
     * @param objectType    Object type
     * @param folderID      the folder to search in
     * @return              XML message contains property information
     * @throws MSTRWebAPIException     MSTR API exception
     */
    String Search(String sessionID, String objectName,boolean caseSensitive, int objectType, String folderID) throws MSTRWebAPIException;

	/**
	 * Search overload that adds an int flags after folderID. The five-argument form does not take
	 * flags.
	 */
	String Search(String sessionID, String objectName,boolean caseSensitive, int objectType, String folderID, int flags) throws MSTRWebAPIException;

	/**
     * Set properties of objects.
     *
     * @param sessionID         Session ID
     * @param Objects       set the property infomation you want to set
     * @param objectType    Object type
     * @throws MSTRWebAPIException     MSTR API exception
     */
	void SetProperties(String sessionID, String Objects,int objectType)
        throws MSTRWebAPIException;

	
	/**
     * get the items linked to predefined folder e.g. toolbars etc
     *
     * @param sessionID         Session ID
     * @param onlyCustomItem    whether only return custom items
     * @param objectType    the type of folder we want to get items. 
     * @param flags			the flags used to decide location of folder
     * @param level	        the level of items to get
     * @return       messages of linked items to this folder.
     * @throws MSTRWebAPIException     MSTR API exception
     */	
	String GetLinkItems(String sessionID, String onlyCustomItem,int objectType, int flags, int level)
        throws MSTRWebAPIException;
	
	
	/**
     * Link items to predefined folders.
     *
     * @param sessionID         Session ID
     * @param linkMap       set which objects should be linked to specified folder
     * @throws MSTRWebAPIException     MSTR API exception
     */
	void SetLinkItems(String sessionID, String linkMap)
	    throws MSTRWebAPIException;
	
	/**
     * reset predefined folder
     *
     * @param sessionID         Session ID
     * @param folders 	        the type list of folders we wanna reset.
     * @throws MSTRWebAPIException     MSTR API exception
     */
	void DeleteLinkItems(String sessionID, String folders)
	    throws MSTRWebAPIException;
	
	/**
	 * Copy an object from a source to one or more destinations.
	 *
     * @param sessionID     	Session ID
     * @param destFolderIDs     IDs of the folder to copy the objects to.
     * @param objectType        The type of the object(s) to be copied.
     * @param options        	Copy options.
     * @param sources          	The object(s) to be copied.
     * @param sessionstatus     The session status.
     * @return        IDs pointing to newly created objects.
     @throws MSTRWebAPIException     MSTR API exception
	 */
	String CopyObject(String sessionID, String destFolderIDs, int objectType, int options, String sources, String sessionstatus)
        throws MSTRWebAPIException;
	
	/** 
	  * Executes a bulk save.
      * @param sessionID Session ID
      * @param szBulkSaveOwnerID The object id of the bulk save owner
      * @throws MSTRWebAPIException 
      */
    void ExecuteBulkSave(
                String sessionID,
                String szBulkSaveOwnerID) throws MSTRWebAPIException;
    
	

	/**
       * Save the object. Using this method replaces the current object definition with the new one.
       * 
       * @param sessionID Session to use.
       * @param dstFolder Location to save it
       * @param saveMetaDef Definition of the object to save
       * @param objectType type of object depends on what we want to save
       * @param options save option, e.g. DssXmlSaveMetaDefinitionNoPromptNameExists etc.
       */
    void SaveObject(
                String sessionID,
                String dstFolder,
                int objectType,
                String saveMetaDef,
                int options) throws MSTRWebAPIException;
    
    /**
        * Save the object.
        * 
        * @param sessionID
        *            Session to use.
        * @param dstFolder
        *            Location to save it
        * @param saveMetaDef
        *            Definition of the object to save
        * @param objectType
        *            type of object depends on what we want to save
        * @param options
        *            save option, e.g. DssXmlSaveMetaDefinitionNoPromptNameExists
        *            etc.
        * @param buffer
        *            Byte Buffer.
        * @param buffers
        *            Additional byte buffers.
        */
    void SaveObject(String sessionID, String dstFolder, int objectType, String saveMetaDef, int options, byte[] buffer, List<byte[]> buffers)
                throws MSTRWebAPIException;

	
	/**
	     Uploads a wallet for application registration.
	     @param sessionID Session ID
	     @param appID application id for current application
	     @param appName application name for current application
	     @param appDesc application description for current application
	     @param encryption application encryption for current application
	     @param appManifestFlags Indication for Manifest File values
	     @param wallet wallet file binary content
	     @return String
	 * @throws MSTRWebAPIException 
	*/
    String UploadWallet(String sessionID, String appID, String appName, String appDesc, int encryption, int appManifestFlags, List<byte[]> wallet) throws MSTRWebAPIException;
	
	/**
	     @param sessionID Session ID
	     @param dstFolder Location to save it
	     @param objectType type of object depends on what we want to save
	     @param saveMetaDefContents The XML for the document
	     @param saveMetaDefName Name of the new object
	     @param options save option, e.g. DssXmlSaveMetaDefinitionNoPromptNameExists etc.
	     @param srcObjType type of the source object
	     @return String
	 * @throws MSTRWebAPIException 
	 */
    String SaveAsObject(
                String sessionID,
                String dstFolder,
                int objectType,
                String saveMetaDefContents,
                String saveMetaDefName,
                int options, 
                int srcObjType) throws MSTRWebAPIException;

	/**
	 * Moves an object. The destination is given both as a folder type and as a folder ID, and
	 * szObjectName is passed alongside them.
	 */
	String MoveObject(String sessionID, String szObjectID, int iObjectType, int iDstFolderType, String szDstFolderID, String szObjectName) throws MSTRWebAPIException;
	
	/**
	 * Same as the overload above with bOverWrite. The six-argument form leaves overwrite handling
	 * to the implementation.
	 */
	String MoveObject(String sessionID, String szObjectID, int iObjectType, int iDstFolderType, String szDstFolderID, String szObjectName, boolean bOverWrite) throws MSTRWebAPIException;
	
	/**
	 * Apply the runtime settings.
	 * 
	 * @param sessionID
	 *            Session ID
	 * @throws MSTRWebAPIException 
	 */
	void ApplyRuntimeSettings(
	                    String sessionID) throws MSTRWebAPIException;
	
	/**
	 * @return Server definition ID
	 * @throws MSTRWebAPIException 
	 */
    String GetServerDefID(
                    String sessionID) throws MSTRWebAPIException;

    /**
    * @param sessionID
    * @return Server definition
    * @throws MSTRWebAPIException
    */
    String GetServerDef(String sessionID) throws MSTRWebAPIException;

    /**
     * @return Server definition
     * @throws MSTRWebAPIException
     */
    String GetServerDef(String sessionID, Boolean verboseFlag) throws MSTRWebAPIException;

	/**
     * Gets the system link ID.
     * @param sessionID Session ID
     * @param folderID The folder ID.
     * @param folderType The type of the folder
     * @return System link ID
     * @throws MSTRWebAPIException 
     */
	String GetSystemLinkID(
                String sessionID,
                String folderID,
                int
                folderType) throws MSTRWebAPIException;
    
    
	/**
     * Gets/manipulate the configuration preferences for a user.
     * @param sessionID Session ID
     * @param strMessage  retrieve config info of system and user, then update
     * @return Results based on Get or manipulation
     * @throws MSTRWebAPIException 
     */
	String ManipulateUserAnswer(
                String sessionID,
                String strMessage) throws MSTRWebAPIException;
    
	/**
     * Gets/manipulate the configuration preferences for a user.
     * @param sessionID Session ID
     * @param strMessage  retrieve config info of system and user, then update
     * @param regAns  answer flags
     * @return Results based on Get or manipulation
     * @throws MSTRWebAPIException 
     */
	String ManipulateUserAnswer(
                String sessionID,
                String strMessage,
				int regAns) throws MSTRWebAPIException;

	/**
	 * @param sessionID
	 * @param iOptions
	 * @return the system functions
	 */
	String GetSystemFunctions(String sessionID, int iOptions) throws MSTRWebAPIException;

	/**
	 * @param sessionID 	Session ID
	 * @param objectID	object ID in string
	 * @return the lock result
	 * @throws MSTRWebAPIException 
	 */
	String ObjectLock(String sessionID, String objectID)throws MSTRWebAPIException;
	
	/**
     * Invoke a source manipulator method.
     * @param sessionID Session ID
     * @param taskID unique task ID to invoke
     * @throws MSTRWebAPIException 
     * @return the result of the invocation
     */
	String InvokeSourceManipulator(String sessionID, String taskID )
        throws MSTRWebAPIException;

	/**
	 * Uses the same taskID as InvokeSourceManipulator but returns raw bytes instead of a String.
	 */
	byte[] GetSourceManipulatorDelta(String sessionID, String taskID )
    	throws MSTRWebAPIException;
	
	/**
     * Gets the filter expression.
     * @param sessionID Session ID
     * @param cmdMgr command manager
     * @throws MSTRWebAPIException 
     * @return the filter expression
     */						
	String GetFilterExpression(String sessionID, String cmdMgr )throws MSTRWebAPIException;

	/**
	 * Has the same parameter list as GetFilterExpression: a session ID plus a cmdMgr string.
	 */
	String GetRootExpression(String sessionID, String cmdMgr )throws MSTRWebAPIException;
	
	/**
	 * The second argument is named secondParameter. Its meaning is not described here.
	 */
	String GetDimensionAttributeLock(String sessionID, String secondParameter )throws MSTRWebAPIException;

	/**
	 * Needs nothing but the session.
	 */
	String GetConfiguredDSNs(String sessionID) throws MSTRWebAPIException;

	/** Gathering statisitcs for a user transaction by transaction Id
     * @param sessionID
     * @param transactionID 
     * @return the transaction report XML
     * @throws MSTRWebAPIException
     */
    String GetTransactionReportXML(String sessionID, String transactionID) throws MSTRWebAPIException;
    
    /**
     *
     * @param sessionID Session ID
     * @param objectName The object to parse.
     * @param xmlInObjts predefined folder component
     * @param serverID which selected object will be searched within.
     * @param projectID project ID 
     * @param propertySet flag of result
     * @param binComParser which parser will be used.
     * @param appInfo application information.
     * @return the parsed object tree.
     * @throws MSTRWebAPIException 
     */
    String ParseMetric(String sessionID, String objectName, String xmlInObjts, String serverID, String projectID, int propertySet, int binComParser, String appInfo) throws MSTRWebAPIException;

	/**
	 * Nine-argument ParseMetric. bSource is inserted before propertySet, and the last int is named
	 * binComParse. The two ParseMetric overloads differ only in argument count, so an extra String
	 * changes which one is called.
	 */
	String ParseMetric(String sessionID, String objectName, String xmlInObjts, String serverID, String projectID, String bSource, int propertySet, int binComParse, String appInfo) throws MSTRWebAPIException;

	/**
	 * Follows the nine-argument ParseMetric, with objectType placed after xmlInObjts and an extra
	 * trailing String named object.
	 */
	String ParseMetricAndAttribute(String sessionID, String objectName, String xmlInObjts, int objectType, String serverID, String projectID, String bSource, int propertySet, int binComParse, String appInfo, String object) throws MSTRWebAPIException;
	/**
     *
     * @param sessionID Session ID
     * @param objectName The object to parse.
     * @param objectType determine caller object. e.g. DssXmlTypeReport 
     * @param objectVersion version of the object, if any
     * @param serverID which selected object will be searched within.
     * @param targetServer the target server.
     * @param appInfo application information.
     * @param propertySet flag of result
     * @param binComParser which parser will be used.
     * @return the object model 
     * @throws MSTRWebAPIException 
     */
	String ParseModel(String sessionID, String objectName, int objectType, OptionalInt objectVersion, String serverID, String targetServer, String appInfo, int propertySet, int binComParser)throws MSTRWebAPIException;

	/**
	 * ParseModel plus a trailing bSource. objectVersion is an OptionalInt, so "no version" is
	 * expressed as OptionalInt.empty(), not as a special int.
	 */
	String ParseModel(String sessionID, String objectName, int objectType, OptionalInt objectVersion, String serverID, String targetServer, String appInfo, int propertySet, int binComParser, String bSource)throws MSTRWebAPIException;

	/**
	 * includeHidden is an int here, whereas FindObject and GetSearchResults take it as a boolean.
	 */
	String GetSearchSuggestions(String sessionID, String value, int flags, int includeHidden)throws MSTRWebAPIException;

	// Mobile search
	String GetQuickSearchStatus(String sessionID, int type) throws MSTRWebAPIException;
	
	/**
	 * @param sessionID
	 * @param flags
	 * @param value
	 * @return String at the form of objectXMLString
	 * @throws MSTRWebAPIException
	 */
	String ChangeJournalCommon(String sessionID, int flags, String value) throws MSTRWebAPIException;
	/**
	 * Takes an object ID and type. The ID parameter is spelled ObjID here.
	 */
	String PropagateToChildren(String sessionID, String ObjID, int objectType) throws MSTRWebAPIException;

	/**
	    Changes the ID of a given object to a new ID that is specified by the user.

	    @param sessionID The session to use for the request
	    @param oldObjectID Old Object ID.
	    @param objectType Object Type.
	    @param newObjectID New Object ID.
	*/
	String ChangeObjectID(String sessionID, String oldObjectID, int objectType, String newObjectID) throws MSTRWebAPIException;
	/**
	 * Lists palettes for the session. Deleting one goes through DeletePalette with a palette ID.
	 */
	String getAllPalettes(String sessionID) throws MSTRWebAPIException;
	
	/**
        Update theme by theme ID.

        @param sessionID The session to use for the request.
        @param themeID ID of theme to be updated.
        @param name The name of the theme.
        @param props The name and value of the property to be updated.
        @param objectType The object type.
        @throws MSTRWebAPIException
	*/
    void UpdateTheme(String sessionID, String themeID, String name, String props[], int objectType) throws MSTRWebAPIException; 
    
	/**
	 * Accepts several user IDs at once as a String array, together with an int flags value.
	 */
	String GetUserDICubeInfo( String sessionID,  String userId[], int flags) throws MSTRWebAPIException;
	
	/**
	 * Reads source info selected by type and sourceID. flags is passed as a separate int.
	 */
	String getExternalSourceInfo( String sessionID,  int type, String sourceID, int flags) throws MSTRWebAPIException;

    /**
     * A single method for both reading and writing. The int operation selects the behaviour, and
     * sourceParams is a String-to-String map.
     */
    String getAndSetExternalSourceInfo(String sessionID, int type, String sourceID, int operation, String propertySetName,
            String xmlPropertySet, Map<String, String> sourceParams) throws MSTRWebAPIException;

	/**
	 * Like getAndSetExternalSourceInfo but without type or sourceID. The property set is passed as
	 * the clientPropertySet string.
	 */
	String getAndSetExternalDatasourceInfo(String sessionID, int operation, String clientPropertySet, Map<String, String> sourceParams) throws MSTRWebAPIException;;
	
	// Object translation related
	String createLocale(String sessionID, String name, int id, int configStatus, String description, int baseLocaleId) throws MSTRWebAPIException;
	
	/**
	 * Argument order differs from createLocale: configStatus comes before name here but after id
	 * in createLocale. id and configStatus are both int, so swapping them still compiles.
	 */
	String manipulateLocaleLinkedToInterfaceLanguage(String sessionID, String languageObjectId, int configStatus, String name, int id, String description, int baseLocaleId) throws MSTRWebAPIException;
	
	/**
	 * The translation status is passed as a JSON string, alongside configStatus and a translator
	 * object string.
	 */
	String updateTranslations(String sessionID, String jsonLocaleTranslationStatus, int configStatus, String translatorObject) throws MSTRWebAPIException;
	
	/**
	 * Lists translations for the given translator object string.
	 */
	String listTranslations(String sessionID, String translatorObject) throws MSTRWebAPIException;
	
	// Search Design
	String SearchIndexCommon( String sessionID, int configStatus, String projectID, String solutionConnections) throws MSTRWebAPIException;
	/**
	 * Returns nothing, so the only outcome a caller sees is normal return or an
	 * MSTRWebAPIException.
	 */
	void SaveSearchEngineProperties( String sessionID, String userConnection, String dbloginInfoID, String dbInfoID) throws MSTRWebAPIException;
	
	/**
	 * journalEntries is a single String, and configStatus is passed as an int.
	 */
	String ChangeJournalSearch(String sessionID, int configStatus, String journalEntries) throws MSTRWebAPIException;
	/**
	 * Pages with firstResultBlock and resultBlockSize and reports totalCount through an
	 * IntWrapper, the same pattern as GetSearchResults.
	 */
	String GetChangeJournalSearchResults(String sessionID, String searchID, IntWrapper totalCount, int firstResultBlock, int resultBlockSize) throws MSTRWebAPIException;

	/**
	 * Several object IDs are passed as one String (objectIDList), not as a List.
	 */
	public String GetDependencies(String sessionId, String objectIDList, int objectType, int depType, int flags) throws MSTRWebAPIException;
	
	// Social BI
	/**
	* Gets user library for current user
    * @param sessionId Session ID
    * @return User library of current user
    * @throws MSTRWebAPIException 
	* @deprecated
    */
	@Deprecated
	public String GetUserLibrary(String sessionId) throws MSTRWebAPIException;
	
	/**
	 * Deprecated like the one-argument form. GetUserLibraryEx takes the same outputFlags and
	 * returns StringFormatAndErrorData instead of a bare String.
	 */
	@Deprecated
	public String GetUserLibrary(String sessionId, List<EnumDSSXMLLibraryOutputFlag> outputFlags) throws MSTRWebAPIException;

	/**
	 * Library read that returns data and per-key exceptions together instead of a single String.
	 */
	public StringFormatAndErrorData GetUserLibraryEx(String sessionId, List<EnumDSSXMLLibraryOutputFlag> outputFlags) throws MSTRWebAPIException;
	/**
	 * Same as the overload above, limited by an extra projectID argument.
	 */
	public StringFormatAndErrorData GetUserLibraryEx(String sessionId, List<EnumDSSXMLLibraryOutputFlag> outputFlags, String projectID) throws MSTRWebAPIException;
	
	/**
    * Checks whether the feature flag exists.
    * @param sessionID
    * @param featureFlagName Feature name, alias, or ID
    * @return boolean
    */
    boolean isFeatureFlagExisted(String sessionID, String featureFlagName);

    /**
     * Checks if the the feature flag is enabled. 
     * @param sessionID
     * @param featureFlagName Feature flag name, alias, or ID
     * @return boolean
     */
    boolean IsFeatureEnabled(String sessionID, String featureFlagName)throws MSTRWebAPIException;
	
	/**
	 * Returns feature information as a String.
	 */
	String GetFeatureInfos(String sessionID) throws MSTRWebAPIException;
	
	/**
	 * The flags argument is a String here, not the int used elsewhere in this interface.
	 */
	String ChangeFeatureStatus(String sessionID, String flags) throws MSTRWebAPIException;
	
    /**
     * Gets the cube filters for a user.
     * @param sessionID Session ID
     * @param cubeID ID of the cube that the filter is applied on 
     * @param userID ID of the user
     * @return xml documents of filter xml
     */
    String GetCubeSecurityFilters(String sessionID, String cubeID, String userID) throws MSTRWebAPIException;
    

    /**
     * Updates the cube filters for a user.
     * @param sessionID Session ID
     * @param cubeID ID of the cube that the filter is applied on 
     * @param users maps from user id to its filter xml
     * @return xml documents contains filter status xml
     * @throws MSTRWebAPIException
     */
    String UpdateCubeSecurityFilters(String sessionID, String cubeID, Map<String, String> users) throws MSTRWebAPIException;
    
    /**
     * Gets VLDB inherited values for a given object.
     * @param sessionID Session ID
     * @param objectID The ID of the object whose VLDB property set values are to be 
     * retrieved
     * @param objectType The type of the object mentioned above
     * @param projectID ID of the project
     * @param dbInstanceID ID of the DB instance being considered
     * @param properties A list of VLDB property IDs for which the inherited values 
     * are needed.
     * @return A map with property ID to inherited property value
     * @throws MSTRWebAPIException
     */
    String GetVLDBInheritedValuesAsJSON(String sessionID, String objectID, int objectType, String projectID, String dbInstanceID, List<Integer> properties) throws MSTRWebAPIException;
    
    /**
     * Gets the source information, like the ID, name, type, description, etc for a source ID.
     * @param sessionID Session ID
     * @param sourceType Type of the source
     * @param sourceID ID of the source of interest
     * @return An XML string including information like the ID, name, type, description etc about the source
     * @throws MSTRWebAPIException
     */
    String GetSourceInfo(String sessionID, int sourceType, String sourceID) throws MSTRWebAPIException;

}
