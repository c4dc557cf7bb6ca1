package com.ralrerix.webapi;

import com.ralrerix.utils.EnumValueFormatter;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.paramsobject.SynchronousQuickSearch;
import java.util.List;

/**
 * This is a private implementation class of the IDSSXMLObjectServer
 * interface. Each method builds an XML command, executes it against
 * the session given by the session ID and unpacks the result.
 */
@SuppressWarnings("deprecation")
class CDSSXMLObjectServer implements IDSSXMLObjectServer {

    /**
     * Sends stateXML as the child node of an sli command. A negative result code is raised as
     * MSTRWebAPIException. Runtime exceptions are logged through throwing() and then rethrown
     * unchanged.
     */
    @Override
    public void SetLinkItems ( String sessionID, String stateXML )
            throws MSTRWebAPIException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "SetLinkItems", "ENTRY", new String []{sessionID,  stateXML});
        }
        RuntimeException re;
        try {
            CDSSXMLCommand cmd;
            CDSSMsg        Msg;
            int            rc;

            cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("sli");
            cmd.SessionID(sessionID);
            cmd.CloseTag();
            cmd.Node( stateXML );
            cmd.CloseNode("sli");
            cmd.CloseCommand();

            Msg = CDSSMsg.getInstance();
            cmd.Execute(sessionID, Msg, 0);
            rc = Msg.getResultCode();
            if ( rc < 0 )
                throw apiException(sessionID,Msg,rc, "SetLinkItems");

            return;
        }
        catch (RuntimeException ex) {
            Log.logger.throwing("com.ralrerix.webapi.CDSSXMLObjectServer", "SetLinkItems", ex);
            re = ex;
            throw re;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "SetLinkItems", "RETURN");
            }
        }
    }

    /**
     * Same shape as SetLinkItems, but with the dli tag.
     */
    @Override
    public void DeleteLinkItems ( String sessionID, String stateXML )
  		    throws MSTRWebAPIException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "DeleteLinkItems", "ENTRY", new String []{sessionID,  stateXML});
        }
        RuntimeException re;
        try {
            CDSSXMLCommand cmd;
            CDSSMsg        Msg;
            int                rc;

            cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("dli");
            cmd.SessionID(sessionID);
            cmd.CloseTag();
            cmd.Node( stateXML );
            cmd.CloseNode("dli");
            cmd.CloseCommand();

            Msg = CDSSMsg.getInstance();
            cmd.Execute(sessionID, Msg, 0);
            rc = Msg.getResultCode();
            if ( rc < 0 )
                throw apiException(sessionID,Msg,rc, "DeleteLinkItems");

            return;
      }
      catch (RuntimeException ex) {
            Log.logger.throwing("com.ralrerix.webapi.CDSSXMLObjectServer", "DeleteLinkItems", ex);
            re = ex;
            throw re;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "DeleteLinkItems", "RETURN");
            }
        }
    }
    
	/**
	 * Adapts the flat int-based signature to the request object. recurisve, imo and
	 * resolveShortcut count as true for any nonzero value, so 2 acts like 1. The fields this
	 * signature lacks are left at the builder's defaults.
	 */
	@Override
	public String SynchronousQuickSearch(String sessionID, int qscmd,
			String displayName, int sto, int cn, int lt, String dsp, int recurisve,
			int imo, int resolveShortcut, String searchFolders,
			String ownerIds, String types, String bctime, String ectime,
			String bmtime, String emtime, int outputType)
			throws MSTRWebAPIException {
		SynchronousQuickSearch request = new SynchronousQuickSearch.Builder()
				.sessionID(sessionID).quickSearchCmd(qscmd).namePattern(displayName)
				.startObject(sto).count(cn).searchType(lt)
				.descriptionPattern(dsp).recursive(recurisve != 0)
				.includeManagedObject(imo != 0).resolveShortcut(resolveShortcut != 0)
				.searchFolders(searchFolders).ownerIds(ownerIds).types(types)
				.beginCreateTime(bctime).endCreateTime(ectime)
				.beginModifyTime(bmtime).endModifyTime(emtime)
				.outputType(outputType)
				.build();
			
		return SynchronousQuickSearch(request);
	}

	/**
	 * Unlike SynchronousQuickSearch, this path does not build the XML here. The request is wrapped
	 * in a QuickSearchConsolidator and run through ACMDistributor for the request's session.
	 */
	@Override
	public StringFormatAndErrorData SynchronousQuickSearchEx(SynchronousQuickSearch request) throws MSTRWebAPIException {
		QuickSearchConsolidator consolidator = new QuickSearchConsolidator(request);
		return ACMDistributor.runSession(request.getSessionID(), consolidator, null);
	}
    
    /**
     * Builds a quick_search command from the request. Optional filters are added only when set:
     * strings must be non-empty, enums must be non-null and non-default. Throws
     * MSTRWebAPIException when the result code is negative.
     */
    @Override
    public String SynchronousQuickSearch( SynchronousQuickSearch request )
            throws MSTRWebAPIException {
        
    	// strRet starts as "" so the RETURN log in the finally block has a value even when the
    	// search throws.
    	String strRet = "";
        String sessionID = request.getSessionID();
        int qscmd = request.getQuickSearchCmd();
        String displayName = request.getNamePattern();
        int sto = request.getStartObject();
        int cn = request.getCount();
        int lt = request.getSearchType();
        String dsp = request.getDescriptionPattern();
        boolean recurisveBool = request.isRecursive();
        boolean imoBool = request.isIncludeManagedObject();
        boolean resolveShortcutBool =  request.isResolveShortcut();
        String searchFolders = request.getSearchFolders();
        String ownerIds = request.getOwnerIds();
        String types =  request.getTypes();
        String bctime =  request.getBeginCreateTime();
        String ectime =  request.getEndCreateTime();
        String bmtime =  request.getBeginModifyTime();
        String emtime =  request.getEndModifyTime();
        int outputType =  request.getOutputType();
        EnumDSSXMLQuickSearchVisibility quickSearchVisibility =  request.getQuickSearchVisibility();
        EnumDSSXMLQuickSearchCertifiedStatus quickSearchCertifiedStatus =  request.getQuickSearchCertifiedStatus();
        boolean isDossierTemplate =  request.isDossierTemplate();
        String sXProjIDs =  request.getsXProjIDs();
        EnumDSSXMLQuickSearchMode quickSearchMode =  request.getQuickSearchMode();
        String sourceObjectId =  request.getSourceObjectId();
        String sourceObjectProjectId =  request.getSourceObjectProjectId();
        String recommendationQueryString = request.getRecommendationQueryString();
        Integer qsFields = request.getQuickSearchFields();
        String docTypes = request.getDocumentTypes();
        EnumDSSXMLQuickSearchEnabledStatus userEnabledStatus = request.getUserEnabledStatus();
        String targetUserGroupId = request.getTargetUserGroupId();



        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer",
                    "SynchronousQuickSearch", "ENTRY", new String[] { sessionID, String.valueOf(qscmd),
                            displayName, String.valueOf(sto), String.valueOf(cn), String.valueOf(lt), dsp,
                            String.valueOf(recurisveBool), String.valueOf(imoBool), String.valueOf(resolveShortcutBool),
                            searchFolders, ownerIds, types, bctime, ectime, bmtime, emtime,
                            String.valueOf(outputType), quickSearchVisibility.toString(),
                            quickSearchCertifiedStatus.getDescription(), String.valueOf(isDossierTemplate), docTypes });
        }
        try {
            CDSSXMLCommand cmd;
            CDSSMsg Msg;
            int rc;

            cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("quick_search");
            cmd.SessionID(sessionID);
            cmd.Attribute("qscmd", qscmd);
            if (!StringUtils.isEmpty(displayName)) {
                cmd.Attribute("np", displayName, true);
            }
            cmd.Attribute("qsr", lt);
            cmd.Attribute("outputType", outputType);
            // With a cross-project ID list the paging window is widened rather than moved: sto is
            // always sent as 0 and cn becomes sto + cn, so sto 20 and cn 10 go out as sto 0 and cn
            // 30. A cn of -1 is passed through unchanged. The sum is int arithmetic and wraps if
            // sto + cn exceeds Integer.MAX_VALUE.
            if (sXProjIDs != null) {
                cmd.Attribute("sXProjIDs", sXProjIDs, false);
                cmd.Attribute("sto", 0);
                if (cn == -1) {
                    cmd.Attribute("cn", cn);
                } else {
                    cmd.Attribute("cn", sto + cn);
                }
            } else {
                cmd.Attribute("sto", sto);
                cmd.Attribute("cn", cn);
            }
            if (!StringUtils.isEmpty(dsp)) {
                cmd.Attribute("dsp", dsp, true);
            }
            // The "recurisve" attribute is written only when recursion is off, so leaving it out
            // is how recursion on is expressed. Keep the attribute name exactly as spelled here.
            if (!recurisveBool) {
                cmd.Attribute("recurisve", 0);
            }
            if (imoBool) {
                cmd.Attribute("imo", 1);
            }
            if (resolveShortcutBool) {
                cmd.Attribute("resolve_shortcut", 1);
            }
            if (!StringUtils.isEmpty(searchFolders)) {
                cmd.Attribute("search_folders", searchFolders, false);
            }
            if (!StringUtils.isEmpty(ownerIds)) {
                cmd.Attribute("owid", ownerIds, false);
            }
            if (!StringUtils.isEmpty(types)) {
                cmd.Attribute("types", types, false);
            }
            if (!StringUtils.isEmpty(bctime)) {
                cmd.Attribute("bctime", bctime, false);
            }
            if (!StringUtils.isEmpty(ectime)) {
                cmd.Attribute("ectime", ectime, false);
            }
            if (!StringUtils.isEmpty(bmtime)) {
                cmd.Attribute("bmtime", bmtime, false);
            }
            if (!StringUtils.isEmpty(emtime)) {
                cmd.Attribute("emtime", emtime, false);
            }

            // DEFAULT and null both leave hid out, so only a non-default visibility reaches the
            // command.
            if (quickSearchVisibility != null && quickSearchVisibility != EnumDSSXMLQuickSearchVisibility.DEFAULT) {
                cmd.Attribute("hid", quickSearchVisibility.getValue());
            }

            // certifystat is sent only for the two filtering statuses. Any other status, including
            // null, leaves the attribute out.
            if (EnumDSSXMLQuickSearchCertifiedStatus.CERTIFIED_ONLY.equals(quickSearchCertifiedStatus)
                    || EnumDSSXMLQuickSearchCertifiedStatus.NOT_CERTIFIED_ONLY.equals(quickSearchCertifiedStatus)) {
                cmd.Attribute("certifystat", quickSearchCertifiedStatus.getValue());
            }

            if (isDossierTemplate) {
                cmd.Attribute("iotpl", 1);
            }

            // As with visibility, DEFAULT and null both omit qsmod.
            if (quickSearchMode != null && quickSearchMode != EnumDSSXMLQuickSearchMode.DEFAULT) {
                cmd.Attribute("qsmod", quickSearchMode.getValue());
            }

            // qsFields is a boxed Integer so that null can mean "not set". Zero is still sent.
            if (qsFields != null) {
                cmd.Attribute("qsfields", qsFields.intValue());
            }

            if (!StringUtils.isEmpty(sourceObjectId)) {
                cmd.Attribute("rec_base_obj_id", sourceObjectId, false);
            }

            if (!StringUtils.isEmpty(sourceObjectProjectId)) {
                cmd.Attribute("rec_base_proj_id", sourceObjectProjectId, false);
            }
            // Unlike the other string filters, this is checked only for null, so an empty query
            // string is still sent as rec_query.
            if(recommendationQueryString != null) {
            	cmd.Attribute("rec_query", recommendationQueryString, false);
            }
            if (StringUtils.isNotEmpty(docTypes)) {
            	cmd.Attribute("vwm", docTypes, false);
            }
            if (userEnabledStatus != null) {
                cmd.Attribute("qSFilters", userEnabledStatus.getValue());
            }
            if (!StringUtils.isEmpty(targetUserGroupId)) {
                cmd.Attribute("tusrgrp", targetUserGroupId, false);
            }
            
            cmd.CloseNodeTag();
            cmd.CloseCommand();

            Msg = CDSSMsg.getInstance();
            cmd.Execute(sessionID, Msg, 0);
            rc = Msg.getResultCode();
            if (rc < 0)
                throw apiException(sessionID, Msg, rc, "SynchronousQuickSearch");

            // The result is read as a string after MsgBegin. UploadWallet reads its result the
            // same way.
            Msg.MsgBegin();
            strRet = Msg.UnPackString();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer",
                        "SynchronousQuickSearch", "RETURN", new String[] { strRet });
            }
        }
        return strRet;
    }

	/**
	 * Delegates with bIncludeSearchType true, search type -1 and fields "name". Because of the -1,
	 * only the session and nodeXML shape the request.
	 */
	@Override
	@Deprecated
    public String Search ( String sessionID, String nodeXML )
            throws MSTRWebAPIException {
    	return Search( sessionID, nodeXML, true, -1, "name" );
    }

	@Override
    public String Search ( String sessionID, String nodeXML, boolean bIncludeSearchType, int iSearchType, String fields )
            throws MSTRWebAPIException {
    	return Search( sessionID, nodeXML, bIncludeSearchType, iSearchType, fields, 1 );
    }

	@Override
    public String Search ( String sessionID, String nodeXML, boolean bIncludeSearchType, int iSearchType, String fields, int folderOption )
            throws MSTRWebAPIException {
        String uri = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "Search", "ENTRY", new String []{sessionID,  nodeXML});
        }
        try {
	        CDSSXMLCommand cmd;
	        CDSSMsg Msg;
	        int rc;
	
	        cmd = new CDSSXMLCommand();
	        cmd.OpenCommand();
	        cmd.OpenTag( "srch" );
	        cmd.SessionID( sessionID );
	        // qsr and fields are sent together, and only when a search type is both requested and
	        // not -1. The two shorter overloads pass -1, so they never send either attribute.
	        if( bIncludeSearchType && ( iSearchType != -1 ) ){
		        //check if there is search type specified
		        cmd.Attribute("qsr", iSearchType );
		        cmd.Attribute("fields", fields, false );
	        }

		    // fo is sent only above 1. The shorter overloads pass 1, so it is always omitted for
		    // them.
		    if ( folderOption > 1 ) {
			    cmd.Attribute("fo", folderOption);
		    }

	        cmd.CloseTag();
	        cmd.Node( nodeXML );
            cmd.CloseNode( "srch" );
            cmd.CloseCommand();

	        Msg = CDSSMsg.getInstance();
	        cmd.Execute(sessionID, Msg, 0);
	        rc = Msg.getResultCode();
	        if ( rc < 0 )
	            throw apiException(sessionID,Msg,rc, "Search");
	
	        // This Search returns the message ID, not an unpacked result string.
	        uri = Msg.getMessageID();
	        return uri;
	
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE,
                                "com.ralrerix.webapi.CDSSXMLObjectServer",
                                "Search",
                                "RETURN",
                                uri);
            }
        }
    }

	/**
	 * The flag goes out unchanged as fg. It is formatted through EnumDSSXMLPropertyFlags only for
	 * the log.
	 */
	@Override
    public void SetProperties ( String sessionID, String nodeXML, int flag )
            throws MSTRWebAPIException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "SetProperties", "ENTRY", new String []{sessionID,  nodeXML,  EnumValueFormatter.getString(flag, "com.ralrerix.webapi.EnumDSSXMLPropertyFlags")});
        }
        try{
	        CDSSXMLCommand cmd;
	        CDSSMsg Msg;
	        int rc;
	
	        cmd = new CDSSXMLCommand();
	        cmd.OpenCommand();
	        cmd.OpenTag( "sopr" );
	        cmd.SessionID( sessionID );
	        cmd.Attribute( "fg", flag );
	        cmd.CloseTag();
	        cmd.Node( nodeXML );
	        cmd.CloseNode( "sopr" );
	        cmd.CloseCommand();
	
	        Msg = CDSSMsg.getInstance();
	        cmd.Execute(sessionID, Msg, 0);
	        rc = Msg.getResultCode();
	        if ( rc < 0 )
	            throw apiException(sessionID,Msg,rc, "SetProperties");
	
	        return;
	
        }
        finally{
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "SetProperties", "RETURN");
            }
        }
    }

	@Override
    public String CopyObject ( String sessionID, String objectID, int objType, int bEnableLeverage, String name, String folderID )
            throws MSTRWebAPIException {
    	String strRet = "";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "CopyObject", "ENTRY", new String []{sessionID,
                                objectID,  String.valueOf(objType),
                                EnumValueFormatter.getString(bEnableLeverage, "com.ralrerix.webapi.EnumDSSXMLObjectFlags"),
                                name,  folderID });
        }
        try{
	        CDSSXMLCommand cmd;
	        CDSSMsg Msg;
	        int rc;
	        cmd = new CDSSXMLCommand();
	        cmd.OpenCommand();
	        cmd.OpenTag( "copy_object" );
	        cmd.SessionID( sessionID );
	        cmd.Attribute( "oid", objectID, false );
	        // ot and fg are converted to strings before being added, as in the SaveObject
	        // overloads.
	        cmd.Attribute( "ot", String.valueOf( objType ), false );
	        cmd.Attribute( "fg", String.valueOf( bEnableLeverage ), false );
	        cmd.Attribute( "n", name, true );
	        cmd.Attribute( "fdid", folderID, false );
	        cmd.CloseTag();
	        cmd.CloseNode("copy_object");
	        cmd.CloseCommand();
	
	        Msg = CDSSMsg.getInstance();
	        cmd.Execute(sessionID, Msg, 0);
	        rc = Msg.getResultCode();
	        if ( rc < 0 )
	            throw apiException(sessionID,Msg,rc, "CopyObject");
	
	        // The result is unpacked without a prior MsgBegin call.
	        strRet = Msg.UnPackString();
	
	        return strRet;
	
        }
        finally{
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "CopyObject", "RETURN", strRet );
            }
        }
    }

	/**
	 * Saves objXML and, when both wallet inputs are non-empty, appends a wallet node and attaches
	 * the wallet binary. The uw attribute records which of the two forms was sent.
	 */
	@Override
	public void SaveObject( String sessionID, String objectID, int objType, String objXML, int flag, byte[] infoWallet,
							List<byte[]> walletParts)
			throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "SaveObject", "ENTRY",
					new String[]{sessionID, objectID, String.valueOf(objType), objXML,
							EnumValueFormatter.getString(flag, "com.ralrerix.webapi.EnumDSSXMLObjectFlags")});
		}
		try {
			CDSSXMLCommand cmd;
			CDSSMsg Msg;
			int rc;

			cmd = new CDSSXMLCommand();
			cmd.OpenCommand();
			cmd.OpenTag("save_object");
			cmd.SessionID(sessionID);
			cmd.Attribute("oid", objectID, false);
			cmd.Attribute("ot", String.valueOf(objType), false);
			cmd.Attribute("fg", String.valueOf(flag), false);
			cmd.Attribute("iw", "1", false);
			// The wallet path needs a non-empty info array and a non-empty part list. If either is
			// null or empty, uw is "0" and the command goes out with no wallet node or binary,
			// while iw is still always "1".
			boolean withWallet = infoWallet != null && infoWallet.length > 0 && walletParts != null && walletParts.size() > 0;
			cmd.Attribute("uw", withWallet ? "1" : "0", false);
			cmd.CloseTag();
			cmd.Node(objXML);
			if (withWallet) {
				// Null parts add nothing to the size, so parts of 100, null and 50 bytes give 150.
				// The int sum wraps above Integer.MAX_VALUE.
				int totalFileSize = 0;
				for (int idx = 0; idx < walletParts.size(); ++idx) {
					byte[] part = walletParts.get(idx);
					if (part != null) {
						totalFileSize = totalFileSize + part.length;
					}
				}
				cmd.OpenTag("wallet");
				cmd.Attribute("info_size", String.valueOf(infoWallet.length), false);
				cmd.Attribute("total_file_size", String.valueOf(totalFileSize), false);
				cmd.CloseTag();
				cmd.CloseNode("wallet");

				// The command is closed before the wallet binary is attached, so the XML part is
				// complete when the binary follows it.
				cmd.CloseNode("save_object");
				cmd.CloseCommand();
				// The same totalFileSize written into the wallet tag is passed here, so both sizes
				// always agree.
				CDSSXMLServerSessionImpl.attachWalletToCommand(cmd, infoWallet, walletParts, totalFileSize);
			} else {
				cmd.CloseNode("save_object");
				cmd.CloseCommand();
			}
			Msg = CDSSMsg.getInstance();
			cmd.Execute(sessionID, Msg, 0);
			rc = Msg.getResultCode();
			if (rc < 0)
				throw apiException(sessionID, Msg, rc, "SaveObject");

			return;

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "SaveObject", "RETURN");
			}
		}
	}

	/**
	 * This SaveObject sends neither iw nor uw, unlike the wallet overload, which always sends iw
	 * "1".
	 */
	@Override
	public void SaveObject ( String sessionID, String objectID, int objType, String objXML, int flag )
            throws MSTRWebAPIException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "SaveObject", "ENTRY", new String []{sessionID,
                                objectID,  String.valueOf(objType),  objXML,
                                EnumValueFormatter.getString(flag, "com.ralrerix.webapi.EnumDSSXMLObjectFlags")});
        }
        try{
	        CDSSXMLCommand cmd;
	        CDSSMsg Msg;
	        int rc;
	
	        cmd = new CDSSXMLCommand();
	        cmd.OpenCommand();
	        cmd.OpenTag( "save_object" );
	        cmd.SessionID( sessionID );
	        cmd.Attribute( "oid", objectID, false );
	        cmd.Attribute( "ot", String.valueOf( objType ), false );
	        cmd.Attribute( "fg", String.valueOf(flag), false );
	        cmd.CloseTag();
	        cmd.Node( objXML );
            cmd.CloseNode( "save_object" );
	        cmd.CloseCommand();
	
	        Msg = CDSSMsg.getInstance();
	        cmd.Execute(sessionID, Msg, 0);
	        rc = Msg.getResultCode();
	        if ( rc < 0 )
	            throw apiException(sessionID,Msg,rc, "SaveObject");
	
	        return;
	
        }finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "SaveObject", "RETURN");
            }
        }
    }

	@Override
	public String UploadWallet(String sessionID, String objectID, String infoWallet, String fileName,
							   int executionFlag, int resultflag, List<byte[]> walletParts)
			throws MSTRWebAPIException {
		String strRet = "";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "UploadWallet", "ENTRY",
					new String[]{sessionID, objectID, infoWallet,
							fileName,
							EnumValueFormatter.getString(executionFlag, "com.ralrerix.webapi.EnumDSSXMLExecutionFlags"),
							EnumValueFormatter.getString(resultflag, "com.ralrerix.webapi.EnumDSSXMLResultFlags")
					});
		}
		try {
			CDSSXMLCommand cmd;
			CDSSMsg Msg;
			int rc;

			cmd = new CDSSXMLCommand();
			cmd.OpenCommand();
			cmd.OpenTag("uf");
			cmd.SessionID(sessionID);
			// oid is left out entirely when the object ID is null or empty.
			if (objectID != null && !objectID.equals("")) {
				cmd.Attribute("oid", objectID, false);
			}
			cmd.Attribute("db_type", 200);
			cmd.Attribute("exef", executionFlag);
			cmd.Attribute("resf", resultflag);
			cmd.Attribute("fg", 0);
			cmd.Attribute("bin", 1);
			cmd.CloseTag();
			cmd.OpenTag("fl");
			cmd.CloseTag();
			cmd.ValueTag("file_name", fileName);
			// The infoWallet string is sent as the file_type value.
			cmd.ValueTag("file_type", infoWallet);
			// walletParts must be non-null here, because the size helper iterates it directly.
			final int totalFileSize = getTotalSizeOfWallet(walletParts);
			cmd.ValueTag("file_size", totalFileSize);

			cmd.CloseNode("fl");
			cmd.CloseNode("uf");
			cmd.CloseCommand();

			// The binary is attached only after CloseCommand, as in the wallet SaveObject, and it
			// reuses the size already sent in file_size.
			CDSSXMLServerSessionImpl.attachWalletBinaryToCommand(cmd, walletParts, totalFileSize);

			Msg = CDSSMsg.getInstance();
			cmd.Execute(sessionID, Msg, 0);
			rc = Msg.getResultCode();
			if (rc < 0) {
				throw apiException(sessionID, Msg, rc, "UploadWallet");
			}
			Msg.MsgBegin();
			strRet = Msg.UnPackString();
			return strRet;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "UploadWallet", "RETURN", strRet);
			}
		}
	}

	/**
	 * Sums the lengths of the non-null parts and counts null entries as zero, so parts of 100,
	 * null and 50 bytes give 150. The list itself must not be null, and an empty list gives 0. The
	 * int total wraps past Integer.MAX_VALUE.
	 */
	private int getTotalSizeOfWallet(List<byte[]> walletParts) {
		int totalFileSize = 0;
		for (int idx = 0; idx < walletParts.size(); ++idx) {
			byte[] part = walletParts.get(idx);
			if (part != null) {
				totalFileSize = totalFileSize + part.length;
			}
		}
		return totalFileSize;
	}

}
