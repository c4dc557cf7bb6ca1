package com.ralrerix.webapi;

import com.ralrerix.utils.EnumValueFormatter;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each method builds one XML command in a fixed order: OpenCommand, OpenTag, session ID,
 * attributes, tag close, optional body, CloseNode, CloseCommand. It then executes the command
 * against the same session. A negative result code becomes an exception through apiException, and
 * the reply is unpacked only after that check. Logging is built only when FINE is enabled, because
 * the argument arrays are formatted eagerly.
 */
class CDSSXMLObjectServer implements IDSSXMLObjectServer
{

    /**
     * Delegates entirely and returns the reply string of the saveas_object command.
     * interfaceLanguage is sent but not included in the ENTRY log.
     */
    @Override
    public String manipulateLocaleLinkedToInterfaceLanguage (String sessionID,
                        				String name,
                                                int locale,
                        				String interfaceLanguage,
                                                int localeFlags,
                                                String folderID,
                        				int objectFlags) throws MSTRWebAPIException {
        if ( Log.logger.isLoggable(Level.FINE)) {
             Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "manipulateLocaleLinkedToInterfaceLanguage", "ENTRY",
                      new String[] {sessionID,name,String.valueOf(locale),
                      EnumValueFormatter.getString(localeFlags, "com.ralrerix.webapi.EnumDSSXMLLocaleFlags"),folderID,
                      EnumValueFormatter.getString(objectFlags, "com.ralrerix.webapi.EnumDSSXMLObjectFlags")});
        }
        return buildCreateLocaleXMLCommand(sessionID,name,locale,interfaceLanguage,
                              localeFlags,folderID,objectFlags);
    }
    
    private String buildCreateLocaleXMLCommand(String sessionID, String name, int locale
     							, String interfaceLanguage, int localeFlag, String folderID
     							, int objectFlag) throws MSTRWebAPIException{
        if ( Log.logger.isLoggable(Level.FINE)) {
             Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "buildCreateLocaleXMLCommand", "ENTRY"
                      ,new String[] {sessionID,name,String.valueOf(locale),
                      EnumValueFormatter.getString(localeFlag, "com.ralrerix.webapi.EnumDSSXMLLocaleFlags"),folderID,
                      EnumValueFormatter.getString(objectFlag, "com.ralrerix.webapi.EnumDSSXMLObjectFlags")});
        }
        String temp = null;
        try{
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("saveas_object");
            // Attributes must be added before CloseNodeTag ends the tag. ilang is left out when
            // interfaceLanguage is null or empty, while fdid is always written.
            cmd.SessionID(sessionID);
            //n
            cmd.Attribute("n", name, true);
            // ot (locale object type)
            cmd.Attribute("ot", 45);
            // lcl
            cmd.Attribute("lcl", locale);
            //lclfor
            cmd.Attribute("lclfor", localeFlag);
            // fdid
            cmd.Attribute("fdid", folderID, false);
            // ilang
            if (StringUtils.isNotEmpty(interfaceLanguage)) 
                cmd.Attribute("ilang", interfaceLanguage, false); 
            // fg
            cmd.Attribute("fg", objectFlag);
            
            cmd.CloseNodeTag();
            cmd.CloseCommand();
            CDSSMsg msg = CDSSMsg.getInstance();
            cmd.Execute(sessionID, msg, 0);
            int errorCode = msg.getResultCode();
            // Only a negative result code is an error. Zero and positive codes fall through to
            // unpacking.
            if (errorCode < 0) {
        	throw apiException(sessionID, msg, errorCode,"buildCreateLocaleXMLCommand");
            }
            temp = msg.UnPackString();
        } finally {
            // Also runs when the command throws, in which case temp is logged as null.
            if ( Log.logger.isLoggable(Level.FINE)) {
                 Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "buildCreateLocaleXMLCommand", "RETURN", temp);
            }
        }
        return temp;
    }

    @Override
    public String updateTranslations(String sessionID, String objectID,
			int objectType, String xml) throws MSTRWebAPIException {
		if ( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "updateTranslations", "ENTRY",
                        new String[] {sessionID,objectID,
                        EnumValueFormatter.getString(objectType, "com.ralrerix.webapi.EnumDSSXMLObjectTypes"),xml});
		}
		String output = null;
		try{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			// Open the "update_translations" tag
			command.OpenTag("update_translations");
			// sessionid
			command.SessionID(sessionID);
			// oid
			command.Attribute("oid", objectID, false);
			// ot
			command.Attribute("ot", objectType);
			 
			command.CloseTag();
			
			// xml is appended as the body of update_translations, after the attributes and before
			// the closing node.
			command.Node(xml);
			
			command.CloseNode("update_translations");
            command.CloseCommand();
			
			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
			
			int errorCode = msg.getResultCode();
			if (errorCode < 0) {
				throw apiException(sessionID, msg, errorCode,"updateTranslations");
			}
			
			output = msg.UnPackString();
			
		}finally {
			if ( Log.logger.isLoggable(Level.FINE) ) {
				Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "updateTranslations", "RETURN", output);
			}
		}
		return output;
	}
	
	@Override
	public String listTranslations(String sessionID, String xml) throws MSTRWebAPIException {
		if ( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "listTranslations", "ENTRY",
                        new String[] {sessionID,xml});
		}
		String output = null;
		try{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			// Open the "list_translations" tag
			command.OpenTag("list_translations");
			// sessionid
			command.SessionID(sessionID);
			
			command.CloseTag();
			
			// The caller's xml is the whole body of list_translations; no attributes besides the
			// session ID are sent.
			command.Node(xml);
			
			command.CloseNode("list_translations");
            command.CloseCommand();
			
			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
			
			int errorCode = msg.getResultCode();
			if (errorCode < 0) {
				throw apiException(sessionID, msg, errorCode,"listTranslations");
			}
			
			output = msg.UnPackString();
			
		}finally {
			if ( Log.logger.isLoggable(Level.FINE) ) {
				Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "listTranslations", "RETURN", output);
			}
		}
		return output;
	}
	
    // Sends one quick search command, selected by QsCmd
    @Override
    public String SearchIndexCommon(String sessionID, int QsCmd, String pgd, String v)
        throws MSTRWebAPIException 
    {
        if ( Log.logger.isLoggable(Level.FINE)) {
          Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "SearchIndexCommon", "ENTRY",sessionID);
        }
        String retVal = null;
        try {
            CDSSXMLCommand command = new CDSSXMLCommand();
            command.OpenCommand();
            command.OpenTag("quick_search");
            command.SessionID(sessionID);
            
            command.Attribute("qscmd", QsCmd);
            // pgd and v are optional: each is omitted when null or empty, while qscmd is always
            // sent.
            if((pgd != null) && (pgd.length() > 0)) {
              command.Attribute("pgd", pgd, false);
            }
            if((v != null) && (v.length() > 0)) {
              command.Attribute("v", v, false);
            }

            command.CloseTag();
            // No body is appended, so CloseNode directly follows CloseTag.
            command.CloseNode("quick_search");
            command.CloseCommand();
			
            CDSSMsg msg = CDSSMsg.getInstance();
            command.Execute(sessionID, msg, 0); 
            int errorCode = msg.getResultCode();
            if (errorCode < 0) {
        	  throw apiException(sessionID, msg, errorCode, "SearchIndexCommon");
            }
            
            msg.MsgBegin();
            retVal = msg.UnPackString(); 
            
        } finally {
            if ( Log.logger.isLoggable(Level.FINE)) {
                 Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "SearchIndexCommon","RETURN");
            }
        }
        return retVal;
    }
    /**
     * qscmd is fixed for this operation. Both property attributes are written unconditionally,
     * unlike the optional ones in SearchIndexCommon, and the reply payload is not read.
     */
    @Override
    public void SaveSearchEngineProperties (String sessionID, String AutoStartQuickSearch, String IndexLocation, String IDS)
    throws MSTRWebAPIException 
    {
        if ( Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "SaveSearchEngineProperties", "ENTRY",sessionID);
        }
        try {
            CDSSXMLCommand command = new CDSSXMLCommand();
            command.OpenCommand();
            command.OpenTag("quick_search");
    		command.SessionID(sessionID);
    		
    		// qscmd (save search engine properties)
    		command.Attribute("qscmd", 16);
    		
    		// AutoStartQuickSearch
            command.Attribute("AutoStartQuickSearch",AutoStartQuickSearch , false); 
            // IndexLocation
            command.Attribute("IndexLocation",IndexLocation , false); 
            
            command.CloseTag();
            // IDS becomes the body of quick_search, between the closed opening tag and CloseNode.
            command.Node(IDS);
            command.CloseNode("quick_search");
            command.CloseCommand();
			
            CDSSMsg msg = CDSSMsg.getInstance();
            command.Execute(sessionID, msg, 0); 
            int errorCode = msg.getResultCode();
            if (errorCode < 0) {
        	  throw apiException(sessionID, msg, errorCode, "SaveSearchEngineProperties");
            }
        } finally {
            if ( Log.logger.isLoggable(Level.FINE)) {
                 Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "SaveSearchEngineProperties","RETURN");
            }
        }
    }
    @Override
    public String ChangeJournalSearch(String sessionID, int mode, String inXML)
    throws MSTRWebAPIException
    {
        // Only the message ID of the submitted search is returned; the results themselves are not
        // read here. GetChangeJournalSearchResults takes this ID as mid. msgID stays null if the
        // command throws.
        String msgID = null;
        if ( Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "ChangeJournalSearch","ENTRY",new String[] {sessionID,inXML});
        }
        try{
	        CDSSXMLCommand command = new CDSSXMLCommand();
	        command.OpenCommand();
	        command.OpenTag("cjsrch");
	        
	        //sessionid
	        command.SessionID(sessionID);
			
	        //mode
	        command.Attribute("mxe", mode);
	        
	        command.CloseTag();
	        
	        // inXML becomes the body of cjsrch, so the tag is closed with CloseTag first and
	        // CloseNode after.
	        command.Node(inXML);
	
	        command.CloseNode("cjsrch");
	        command.CloseCommand();
	        
	        CDSSMsg msg = CDSSMsg.getInstance();
	        command.Execute(sessionID, msg, 0);
	        
	        int errorCode = msg.getResultCode();
	        if (errorCode < 0) {
	        	throw apiException(sessionID, msg, errorCode, "ChangeJournalSearch");
	        }
	        //if msg not error
	        msgID = msg.getMessageID();
        }finally{
        	if ( Log.logger.isLoggable(Level.FINE)) {
	        	Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "ChangeJournalSearch","RETURN",msgID);
	        }
        }
		return msgID;
	}
    //Change Journal Search
	@Override
	public String GetChangeJournalSearchResults(String sessionID, String mid, IntWrapper totalCount, int bb, int bc)
    throws MSTRWebAPIException
    {
		// Stays empty unless the result code is exactly zero. The non-negative code itself is
		// handed back through totalCount, so totalCount must not be null; otherwise setInt throws
		// after the command has already run.
		String result = "";
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "GetChangeJournalSearchResults","ENTRY",new String[] {sessionID,mid,String.valueOf(bb),String.valueOf(bc)});
        }
		try{
			CDSSXMLCommand command = new CDSSXMLCommand();
	        command.OpenCommand();
	        command.OpenTag("gcjsr");
	        //sessionid
	        command.SessionID(sessionID);
	        //mid
	        command.Attribute("mid", mid, false);
	        //bb
	        command.Attribute("bb", bb);
	        //bc
	        command.Attribute("bc", bc);
	        command.CloseTag();
	        
	        command.CloseNode("gcjsr");
	        command.CloseCommand();
	        
	        CDSSMsg msg = CDSSMsg.getInstance();
	        command.Execute(sessionID, msg, 0);
	        
	        int errorCode = msg.getResultCode();
	        if (errorCode < 0) {
	        	throw apiException(sessionID, msg, errorCode, "GetChangeJournalSearchResults");
	        }
			//if msg not error
			totalCount.setInt(errorCode);
			// the results are unpacked only for a zero result code
			if (errorCode == 0) {
				msg.MsgBegin();
	    		result = msg.UnPackString();
			} 
		} finally {
            
            if ( Log.logger.isLoggable(Level.FINE) ) {
            	Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "GetChangeJournalSearchResults",
                		"RETURN", new Object[] {result});
            }
        }
        return result;
	}
    
    @Override
    public String GetDependencies ( String sessionID, String id, int type, int subType, int detailFlag)
    throws MSTRWebAPIException
    {
        String rslt = "";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "GetDependencies", "ENTRY",new String[] {sessionID,id,
                          String.valueOf(type),String.valueOf(subType),String.valueOf(detailFlag)});
        }
        
        // The search and return flags are fixed at 15; only detailFlag is supplied by the caller.
        try {
            CDSSXMLCommand command = new CDSSXMLCommand();
            command.OpenCommand();
            command.OpenTag("find_ds_dependents");
            //sessionid
            command.SessionID(sessionID);
            //id
            command.Attribute("id", id, false);
            //tp
            command.Attribute("tp", type);
            //stp
            command.Attribute("stp", subType);
            //fdd_searchflag
            command.Attribute("fdd_searchflag", 15);
            //fdd_returnflag
            command.Attribute("fdd_returnflag", 15);
            //fdd_detailflag
            command.Attribute("fdd_detailflag", detailFlag);
            
            command.CloseTag();
            
            command.CloseNode("find_ds_dependents");
            command.CloseCommand();
            
            CDSSMsg msg = CDSSMsg.getInstance();
            command.Execute(sessionID, msg, 0);
            
            int errorCode = msg.getResultCode();
            if (errorCode < 0) {
            	throw apiException(sessionID, msg, errorCode,"GetDependencies");
            } 
            msg.MsgBegin();
	    	rslt = msg.UnPackString();
     
        }   finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "GetDependencies","RETURN");
            }
        }
        return rslt;
    }
    
    @Override
    public IDSSXMLObjectServer.StringFormatAndErrorData GetUserLibraryEx(String sessionID, List<EnumDSSXMLLibraryOutputFlag> outputFlags) throws MSTRWebAPIException {
		// Runs the consolidator through ACMDistributor so the result carries error data alongside
		// the string. The category overload differs only in passing category to the consolidator.
		return ACMDistributor.runSession(sessionID, new GULConsolidator(outputFlags), null);
	}
    
    @Override
    public IDSSXMLObjectServer.StringFormatAndErrorData GetUserLibraryEx(String sessionID, List<EnumDSSXMLLibraryOutputFlag> outputFlags, String category) throws MSTRWebAPIException {
		return ACMDistributor.runSession(sessionID, new GULConsolidator(outputFlags, category), null);
	}
    
    @Override
    public String GetUserLibrary(String sessionId)
    throws MSTRWebAPIException
    {
    	// A null flag list is passed straight on to the consolidator and to remoteCall.
    	return GetUserLibrary(sessionId,null);
    }

    /**
     * Unlike GetUserLibraryEx, this returns only the consolidated string. The errors list handed
     * to remoteCall is local and is not passed back.
     */
    @Override
    public String GetUserLibrary(String sessionID,
            List<EnumDSSXMLLibraryOutputFlag> outputFlags)
    throws MSTRWebAPIException
    {
    	GULConsolidator consolidator = new GULConsolidator(outputFlags);
    	ArrayList<ACMDestination.SessionTargetDestination> errors = new ArrayList<ACMDestination.SessionTargetDestination>();
    	return consolidator.remoteCall(IDSSXMLSessionId.Factory.CreateSessionId(sessionID).castConfigSessionId(), errors, outputFlags);
    }
    
    @Override
    public boolean isFeatureFlagExisted(String sessionID, String featureName)
    {
    	final String objectIDs = "";
    	final String searchName = featureName;
    	final int featureType = 74;
    	final int task = 2;
    	final int domain = -1;
    	final int scope = 1;
    	final int resultFlags = -1;
    	final int resultThreshold = 0;
    	final String messageID = "";
    	final boolean async = false;
    	final boolean cache = true;
    	
        // Returns true only when FindObject completes. Every MSTRWebAPIException yields false, so
        // server failures are never reported to the caller. Only searchName varies between calls;
        // all other search arguments are fixed.
        try {
        	FindObject(sessionID, objectIDs, searchName, featureType, task, domain
        			, scope, resultFlags, resultThreshold, messageID, async, cache);
        	return true;
		}catch(MSTRWebAPIException e){
			// Only the not-found code is singled out. Any other error code falls through to the
			// same false below.
			switch(e.getErrorCode()){
			// feature object not found
			case -2147216373:
				return false;
			}
		}
		return false;
    }
    
    @Override
    public boolean IsFeatureEnabled(String sessionID,String featureName) throws MSTRWebAPIException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "IsFeatureEnabled", "ENTRY",new String[] {sessionID, featureName});
            }
                    
            CDSSXMLCommand command = new CDSSXMLCommand();
            command.OpenCommand();
            command.OpenTag("ife");
            //sessionid
            command.SessionID(sessionID);
            //finm
            command.Attribute("finm",featureName,false);
            // ife carries only attributes, so the tag is closed with CloseNodeTag and no body
            // follows.
            command.CloseNodeTag();
            command.CloseCommand();
            
            CDSSMsg msg = CDSSMsg.getInstance();
            command.Execute(sessionID, msg, 0);
            
            int errorCode = msg.getResultCode();
            if (errorCode < 0) {
            	throw apiException(sessionID, msg, errorCode, "IsFeatureEnabled");
            } 
            // Now unpack the return value 
            msg.MsgBegin();
            // Any nonzero integer in the reply counts as enabled.
            return (msg.UnPackInt() != 0);
        }finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "IsFeatureEnabled", "RETURN");
            }
        }
    }

    @Override
    public String GetFeatureInfos(String sessionID) throws MSTRWebAPIException {
		String output = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
	            Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "GetFeatureInfos", "ENTRY",new String[] {sessionID});
	        }
        
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("gfi");
			//sessionid
			command.SessionID(sessionID);
       	
			command.CloseNodeTag();
			command.CloseCommand();
       	
			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
       	
			int errorCode = msg.getResultCode();
			if (errorCode < 0) {
				throw apiException(sessionID, msg, errorCode, "GetFeatureInfos");
			}
       	
			// Now unpack the return
			msg.MsgBegin();
			output = msg.UnPackString();
       	
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "GetFeatureInfos", "RETURN");
			}
		}
		return output;
	}

    @Override
    public String ChangeFeatureStatus(String sessionID, String xmlDocument) throws MSTRWebAPIException {
		String output = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
	            Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "ChangeFeatureStatus", "ENTRY",new String[] {sessionID, xmlDocument});
	        }
		
	        CDSSXMLCommand command = new CDSSXMLCommand();
	        command.OpenCommand();
	        command.OpenTag("cfs");
	        //sessionid
	        command.SessionID(sessionID);
	        // xmlDocument follows as the body, so CloseTag is used here rather than CloseNodeTag.
	        command.CloseTag();

	        //Add the information of the features to be changed
	        command.Node(xmlDocument);
    	
	        command.CloseNode("cfs");
	        command.CloseCommand();
    	
	        CDSSMsg msg = CDSSMsg.getInstance();
	        command.Execute(sessionID, msg, 0);
    	
	        int errorCode = msg.getResultCode();
	        if (errorCode < 0) {
	            throw apiException(sessionID, msg, errorCode, "ChangeFeatureStatus");
	        }	
    	
	        // Now unpack the return
	        msg.MsgBegin();
	        output = msg.UnPackString();
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "ChangeFeatureStatus", "RETURN");
			}
		}
		return output;
    }

    @Override
    public String GetCubeSecurityFilters(String sessionID, String userID, String cubeID) throws MSTRWebAPIException {
		String output = "";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "GetCubeSecurityFilters", "ENTRY",new String[] {sessionID, userID, cubeID});
		}
		try {
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			// uid and cube_id are each omitted when null or empty, so either may be left off the
			// request.
			command.OpenTag("gsfs");
			//sessionid
			command.SessionID(sessionID);
			//uid
			if(StringUtils.isNotEmpty(userID)) {
				command.Attribute("uid", userID, false);
			}
			//cube_id
			if(StringUtils.isNotEmpty(cubeID)) {
				command.Attribute("cube_id", cubeID, false);
			}
			
			command.CloseNodeTag();
			command.CloseCommand();
			
			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
			
			int errorCode = msg.getResultCode();
			if (errorCode < 0) {
				throw apiException(sessionID, msg, errorCode, "GetCubeSecurityFilters");
			}
			
			// When the reply has no data the method returns "" rather than null.
			if (msg.isThereData()) {
				msg.MsgBegin();
				output = msg.UnPackString();
			}
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				// The RETURN entry records the inputs, not the output.
				Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "GetCubeSecurityFilters", "RETURN", new String[] {sessionID, userID, cubeID});
			}
		}
		return output;
    }

    @Override
    public String UpdateCubeSecurityFilters(String sessionID, String cubeID, Map<String, String> userIDToFilter) throws MSTRWebAPIException {
		String output = "";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "UpdateCubeSecurityFilters", "ENTRY",new Object[] {sessionID, cubeID, userIDToFilter});
		}
		try {
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("ssfs");
			//sessionid
			command.SessionID(sessionID);
			//cube_id
			command.Attribute("cube_id", cubeID, false);
			// CloseTag rather than CloseNodeTag, because child u elements follow. The matching
			// CloseNode must name the same tag.
			command.CloseTag();
			// Writes one u element per map entry, in the map's iteration order, with the filter
			// text packed as its body and fg fixed at 3. An empty map sends ssfs with no children.
			// A null map throws before anything is executed.
			for(Map.Entry<String, String> entry : userIDToFilter.entrySet()) {
				command.OpenTag("u");
				command.Attribute("uid", entry.getKey(), false);
				command.Attribute("fg", 3);
				command.CloseTag();
				command.PackCommand(entry.getValue(), false);
				command.CloseNode("u");
			}
			command.CloseNode("ssfs");
			command.CloseCommand();
			
			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
			
			int errorCode = msg.getResultCode();
			if (errorCode < 0) {
				throw apiException(sessionID, msg, errorCode, "UpdateCubeSecurityFilters");
			}
			
			if (msg.isThereData()) {
				msg.MsgBegin();
				output = msg.UnPackString();
			}
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "UpdateCubeSecurityFilters", "RETURN",new Object[] {sessionID, cubeID, userIDToFilter});
			}
		}
		return output;
    }

   
}
