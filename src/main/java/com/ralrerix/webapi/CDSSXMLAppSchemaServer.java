/*
 * Builds XML "appschema_request" commands for app-schema operations, runs them through
 * CDSSXMLCommand and CDSSMsg, and turns the reply into a message ID, a result code, a string or
 * binary data. Each public request method (Forward, both SendReportDefn forms, CreateInstance, the
 * SendDBRoleInfo forms, GetDBRoleInfo, GetSystemInfo, GetSystemFunctions) packs its inputs into an
 * attribute map, a value-tag map and an optional extension string, then calls Execute. Execute
 * builds the command with getAppSchemaXMLCommand, runs it and unpacks the reply. GetResults and
 * SendExecutionResults use a separate get_appschema_request_result command to fetch results.
 * Negative result codes become exceptions through apiException, which reads the error text from
 * the reply message.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebXMLBuilder;
import com.ralrerix.web.objects.dataimport.EnumDatasetType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no mutable state; its only fields are static constants, and each call gets its message
 * through CDSSMsg.getInstance.
 */
class CDSSXMLAppSchemaServer implements IDSSXMLAppSchemaServer
{
    /**
     * Passed as the source class name in every log record written here.
     */
    private static final String CLASSNAME = CDSSXMLAppSchemaServer.class.getName();

    //the id of the report used to create the included instance 
    private static final String EMMA_REPORT_ID = "4B43EC5548911FC01AF5D3ACE3F16256";

    public CDSSXMLAppSchemaServer() 
    {

    }

    /* (non-Javadoc)
     * @see com.ralrerix.webapi.IDSSXMLAppSchemaServer#Forward(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.List, java.lang.String, java.lang.String)
     */
    @Override
    public String Forward(String sessionID, String objectID, String moduleID, String requestType, List<String> DMHeaders, String requestContent, String requestURL)
    throws MSTRWebAPIException { 
        StringWrapper resultWrapper = null; 
        // Entries become XML attributes of the request tag. Execute also drops any entry whose
        // value is null or empty, so a missing requestType or requestURL is left out rather than
        // sent empty.
        Map<String,String> attributes = new HashMap<String,String>();
        attributes.put("type", requestType);
        if( StringUtils.isNotEmpty(requestContent) )
            attributes.put("content", requestContent);
        attributes.put("path", requestURL); 
        // Each non-empty header becomes an <item> value tag, and the built XML is sent as the
        // single "header" attribute. A null list sends no header attribute.
        if( DMHeaders != null )
        { 
            WebXMLBuilder headersTag = new WebXMLBuilder();
            for( String dmHeader : DMHeaders )
            {
                if( StringUtils.isNotEmpty(dmHeader) )
                    headersTag.addValueTag("item", dmHeader);
            }
            attributes.put("header", headersTag.toString() );
        }
        resultWrapper = new StringWrapper();
        // An options value of 0 writes no "os" attribute. The reply string lands in resultWrapper,
        // and the message ID returned by Execute is not used.
        Execute(sessionID, objectID, moduleID, AppSchemaCommand.Forward.getValue(), 0, null, attributes, null, null, resultWrapper);
        return resultWrapper.getString();
    }

    /* (non-Javadoc)
     * @see com.ralrerix.webapi.IDSSXMLAppSchemaServer#SendReportDefn(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, boolean, int, com.ralrerix.webapi.StringWrapper)
     */
    @Override
    public String SendReportDefn(String sessionID, String objectID, String moduleID, String reportID, String sessionState, boolean isAsync, int options,StringWrapper dataStringWrapper)
    throws MSTRWebAPIException{
        // Defaults the dataset type to Standalone, so no managed-object bit and no extension
        // parameter are added.
        return SendReportDefn(sessionID, objectID, moduleID, reportID, sessionState, isAsync, options, EnumDatasetType.Standalone, dataStringWrapper);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.webapi.IDSSXMLAppSchemaServer#SendReportDefn(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, boolean, int, com.ralrerix.web.objects.dataimport.EnumDatasetType, com.ralrerix.webapi.StringWrapper)
     */
    @Override
    public String SendReportDefn(String sessionID, String objectID, String moduleID, String reportID, String sessionState, boolean isAsync, int options, EnumDatasetType type, StringWrapper dataStringWrapper)
    throws MSTRWebAPIException {  
        String requst_options;  
        {
            // The options are built as a bitmask from AppSchemaOptions. For example, with isAsync
            // true and options 2 the mask is 4|1|16 = 21. Any options value other than 1 or 2 adds
            // no extra bit.
            int mstr_options = AppSchemaOptions.SendToAppSchema.getValue();
            if( isAsync )
                mstr_options |= AppSchemaOptions.Async.getValue();
            if( options == 1 )
                mstr_options |=  AppSchemaOptions.WorkspaceModelIDsOnly.getValue();
            else if( options == 2 )
                mstr_options |= AppSchemaOptions.PublishInfo.getValue();
            requst_options = Integer.toString(mstr_options);
        }
        String managedMSTRObject = null;
        if( type == EnumDatasetType.Managed )
        {
            // The string is parsed back so the Managed bit can be ORed in; in the example above,
            // 21 becomes 23.
            requst_options = Integer.toString(Integer.valueOf(requst_options) | AppSchemaOptions.ManagedObject.getValue());
            WebXMLBuilder managedTag = new WebXMLBuilder();
            // The mgo value tag is sent as the extendable_parameter value of the request.
            managedTag.addValueTag("mgo", EnumDatasetType.Managed.value());      
            managedMSTRObject  = managedTag.toString();
        } 
        // These fixed flag values are sent unchanged as the "exef" and "resf" attributes.
        int sendExtendableFlags = 134742016; 
        int resFlags = 131104;

        Map<String,String> attributes = new HashMap<String,String>();
        {
            attributes.put("exef", Integer.toString(sendExtendableFlags));
            attributes.put("resf", Integer.toString(resFlags));
            attributes.put("rid", reportID);
        }

        Map<String,String> valueTags = new HashMap<String,String>();
        // A null or empty sessionState is dropped when the command is built.
        valueTags.put("session_state", sessionState);

        // When the Async bit is set, Execute reads no reply body, so dataStringWrapper is left
        // unchanged. Otherwise it receives the reply string.
        return Execute(sessionID, objectID, moduleID, AppSchemaCommand.SendReportDefn.getValue(), Integer.valueOf(requst_options), attributes, valueTags, managedMSTRObject, null, dataStringWrapper); 
    }

    /* (non-Javadoc)
     * @see com.ralrerix.webapi.IDSSXMLAppSchemaServer#CreateInstance(java.lang.String, java.lang.String, com.ralrerix.web.objects.dataimport.EnumDatasetType, java.lang.String)
     */
    @Override
    public String CreateInstance(String sessionID, String reportID, EnumDatasetType type, String instanceID)
    throws MSTRWebAPIException 
    {
        String mstrObjectType = null;
        int mstr_options = 0;

        // A null or empty reportID falls back to the fixed report id constant.
        if( StringUtils.isEmpty(reportID) )
        {
            reportID = EMMA_REPORT_ID;
        }

        boolean usingBinaryParameter = false;
        WebXMLBuilder managedTag = new WebXMLBuilder();
        {        
            // Only the Managed type sets bit 2 and adds the mgo extension. Any other type,
            // including null, leaves options at 0, which omits the "os" attribute.
            if( type == EnumDatasetType.Managed )
            {   
                mstr_options |= AppSchemaOptions.ManagedObject.getValue(); 
                managedTag.addValueTag("mgo", type.value());
                usingBinaryParameter = true;
            }
        }

        String requst_options = Integer.toString(mstr_options);


        if( usingBinaryParameter )
        {
            mstrObjectType = managedTag.toString();
        } 

        // These are the same fixed flag values that SendReportDefn sends.
        int sendExtendableFlags = 134742016; 
        int resFlags = 131104;

        Map<String,String> attributes = new HashMap<String,String>();
        {
            attributes.put("exef", Integer.toString(sendExtendableFlags));
            attributes.put("resf", Integer.toString(resFlags));

            attributes.put("rid", reportID);
        }

        Map<String,String> valueTags = new HashMap<String,String>();
        valueTags.put("appschema_workspace_id", instanceID);
        // Uses the SendReportDefn command with no object or module id and no string wrapper, so
        // only the message ID comes back.
        return Execute(sessionID, null, null, AppSchemaCommand.SendReportDefn.getValue(), Integer.valueOf(requst_options), attributes, valueTags, mstrObjectType, null, null); 
    }


    /* (non-Javadoc)
     * @see com.ralrerix.webapi.IDSSXMLAppSchemaServer#SendDBRoleInfo(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.List)
     */
    @Override
    public String SendDBRoleInfo(String sessionID, String objectID, String moduleID, String  appSchemaWorkspaceId, List<List<String>> mstrDBRoleInfo)
    throws MSTRWebAPIException { 

        Map<String,String> valueTags = new HashMap<String,String>();
        valueTags.put("appschema_workspace_id", appSchemaWorkspaceId);

        if( mstrDBRoleInfo != null )
        { 
            //<oi oid="database_connection_id" acid="db_connection_owner_id">
            //</oi> 
            WebXMLBuilder headersTag = new WebXMLBuilder();
            // Each inner list is read as [connectionId, ownerId]. Lists that are empty or have an
            // empty first entry are skipped, and the owner is optional. For example,
            // [["A","B"],["C"],[]] yields two oi elements: oid A with acid B, then oid C alone.
            for( List<String> connectionInfo : mstrDBRoleInfo )
            {
                if( connectionInfo.size() > 0 && StringUtils.isNotEmpty(connectionInfo.get(0)) )
                {
                    headersTag.addChild("oi");
                    headersTag.addAttribute("oid", connectionInfo.get(0) );
                    if( connectionInfo.size() > 1 && StringUtils.isNotEmpty(connectionInfo.get(1)) )
                    {
                        headersTag.addAttribute("acid", connectionInfo.get(1) );
                    }
                    headersTag.closeElement();
                }
            }
            valueTags.put("dbrs", headersTag.toString() );
        }

        StringWrapper resultWrapper = new StringWrapper();
        // Sends options 0, so no "os" attribute is written.
        Execute(sessionID, objectID, moduleID, AppSchemaCommand.SendDBRoleInfo.getValue(), 0, null, valueTags, null, null, resultWrapper);
        return resultWrapper.getString();
    }


    /* (non-Javadoc)
     * @see com.ralrerix.webapi.IDSSXMLAppSchemaServer#GetSystemInfo(java.lang.String, java.lang.String, int)
     */
    @Override
    public String GetSystemInfo(String sessionID, String moduleID, int parameter) 
    throws MSTRWebAPIException
    { 
        StringWrapper resultWrapper = new StringWrapper();

        // parameter is sent as the "os" attribute; a value of 0 omits it.
        Execute(sessionID, null, moduleID, AppSchemaCommand.GetSystemInfo.getValue(), parameter, null, null, null, null, resultWrapper);
        return resultWrapper.getString(); 
    }



    /* (non-Javadoc)
     * @see com.ralrerix.webapi.IDSSXMLAppSchemaServer#Execute(java.lang.String, java.lang.String, java.lang.String, java.lang.String, int, java.util.Map, java.util.Map, java.lang.String, com.ralrerix.webapi.IntWrapper, com.ralrerix.webapi.StringWrapper)
     */
    @Override
    public String  Execute(String sessionID, String objectID, String moduleID, String requestSubCmd, int options, 
    Map<String,String> requestAttributes, Map<String,String> valueTags, String extensionParameter, IntWrapper resultWrapper, StringWrapper stringWrapper)
    throws MSTRWebAPIException {  

        // The entry log records the session ID and the sub-command id.
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "Execute", "ENTRY", new String[] { sessionID, requestSubCmd });
        String messageID = null;
        try
        {
            CDSSMsg msg = CDSSMsg.getInstance();

            CDSSXMLCommand cmd = getAppSchemaXMLCommand(sessionID, objectID, moduleID, requestSubCmd, options, requestAttributes, valueTags, extensionParameter);

            // Execution fills msg with the reply, which the steps below read.
            cmd.Execute(sessionID, msg, 0);

            messageID = msg.getMessageID();

            int resultCode = msg.getResultCode();
            // A negative code throws before either wrapper is touched. The exception text is read
            // from the same message.
            if( resultCode < 0 ) 
            {
                throw apiException(sessionID, msg, resultCode, "Execute");
            }
            if( resultWrapper != null )
                resultWrapper.setInt(resultCode);

            // asynchronous report definition requests return no data to read
            if (!requestSubCmd.equals(AppSchemaCommand.SendReportDefn.getValue()) || (options & AppSchemaOptions.Async.getValue()) == 0)
            {
                // Reading starts with MsgBegin. The reply holds an int, which is skipped, then a
                // string. Each is read only if data remains, so a short reply leaves stringWrapper
                // unchanged.
                msg.MsgBegin();

                if( stringWrapper != null )
                {
                    if( msg.isThereData() ) //Ignore this variable 
                        msg.UnPackInt();

                    if( msg.isThereData() ) 
                        stringWrapper.setString(msg.UnPackString());

                }
            }

        }
        finally 
        {     
            // Logs the message ID on the way out. It is still null if anything threw before it was
            // read.
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME, "Forward", "RETURN", new Object[] { messageID });
        }


        return messageID; 
    }


    /**
     * Order matters: all attributes (session, dbrid, mid, cmd_id, os and the request attributes)
     * must be added before CloseTag. Value tags and the extension then follow as child content,
     * and CloseNode ends the element.
     */
    private CDSSXMLCommand getAppSchemaXMLCommand(String sessionID, String objectID, String moduleID, String requestSubCmd, int options, Map<String,String> requestAttributes, Map<String,String> valueTags, String extensionParameter)
    throws MSTRWebAPIException {
        CDSSXMLCommand cmd = new CDSSXMLCommand();
        cmd.OpenCommand();
        cmd.OpenTag("appschema_request");
        cmd.SessionID(sessionID); 

        if( StringUtils.isNotEmpty(objectID) ) 
            cmd.Attribute("dbrid", objectID, false);

        if( StringUtils.isNotEmpty(moduleID) ) 
            cmd.Attribute("mid", moduleID, false);

        if( StringUtils.isNotEmpty(requestSubCmd) ) 
            cmd.Attribute("cmd_id", requestSubCmd, false);

        if( options != 0 ) 
            cmd.Attribute("os", Integer.toString(options), false);

        if( requestAttributes != null )
        {
            // Iteration order of a HashMap is unspecified, so attribute order varies. Entries with
            // null or empty values are skipped.
            for(Map.Entry<String,String> parameter : requestAttributes.entrySet())
            {
                if( StringUtils.isNotEmpty(parameter.getValue()) )
                    cmd.Attribute(parameter.getKey(), parameter.getValue(), false);
            }  
        }
        cmd.CloseTag();


        if( valueTags != null )
        {
            for(Map.Entry<String,String> parameter : valueTags.entrySet())
            {
                // Value tags with null or empty values are skipped the same way, so callers may
                // put optional values in unconditionally.
                if( StringUtils.isNotEmpty(parameter.getValue()) )
                    cmd.ValueTag(parameter.getKey(), parameter.getValue());
            } 
        }

        if( StringUtils.isNotEmpty(extensionParameter) )
            cmd.ValueTag("extendable_parameter", extensionParameter); 

        cmd.CloseNode("appschema_request");      
        cmd.CloseCommand();

        return cmd;

    }

    /**
     * Unlike the request builder, "mid" is written even when moduleId is empty, and only a
     * non-zero options value adds "os".
     */
    private CDSSXMLCommand getAppSchemaResultXMLCommand(String sessionID, String moduleId, int options)
    throws MSTRWebAPIException
    {       
        CDSSXMLCommand cmd = new CDSSXMLCommand();
        cmd.OpenCommand();
        cmd.OpenTag("get_appschema_request_result");
        cmd.SessionID(sessionID);

        cmd.Attribute("mid", moduleId, false);

        if( options != 0 ) 
            cmd.Attribute("os", Integer.toString(options), false);

        cmd.CloseTag();
        cmd.CloseNode("get_appschema_request_result");      
        cmd.CloseCommand();

        return cmd;
    }


    /* (non-Javadoc)
     * @see com.ralrerix.webapi.IDSSXMLAppSchemaServer#GetResults(java.lang.String, java.lang.String, int, com.ralrerix.webapi.IntWrapper)
     */
    @Override
    public byte[] GetResults(String sessionID, String moduleId, int options, IntWrapper resultWrapper) throws MSTRWebAPIException {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "GetResults", "ENTRY", new String [] {sessionID, moduleId } );
        try
        {
            CDSSMsg msg = CDSSMsg.getInstance();

            CDSSXMLCommand cmd = getAppSchemaResultXMLCommand(sessionID, moduleId, options);

            cmd.Execute(sessionID, msg, 0);

            // A negative code is logged and thrown. Otherwise the raw code is stored first, before
            // the checks below may change it.
            int resultCode = msg.getResultCode();

            if( resultCode < 0 ) 
            {
                throw apiException(sessionID,msg, resultCode,"GetResults");
            }

            if( resultWrapper != null )
                resultWrapper.setInt(resultCode); 


            // A reply below 72 in size counts as having no binary payload. A result code of 1 is
            // then changed to 19 and null is returned.
            if( msg.getSize() < 72 )
            {
                if( resultWrapper != null && resultWrapper.getInt() == 1 )
                    resultWrapper.setInt(19);

                return null;
            }
            // return the binary data.
            if( resultWrapper != null )
                resultWrapper.setInt(1);

            // A payload is present here and the caller's code has been set to 1. Reading starts
            // from the beginning: the size prefix is read and discarded, then the bytes are
            // unpacked.
            msg.MsgBegin();


            msg.UnPackBinarySize();

            return msg.UnPackBinary(new IntWrapper());
        }
        catch (MSTRWebAPIException apiEx)
        {
            // Errors are logged as thrown and rethrown unchanged. The finally block still logs the
            // return.
            Log.logger.throwing(CLASSNAME,"GetResults" ,apiEx);
            throw apiEx;
        }
        catch (RuntimeException rte)
        {
            Log.logger.throwing(CLASSNAME,"GetResults" ,rte);
            throw rte;
        }
        finally 
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME, "GetResults", "RETURN", new Object[] { resultWrapper });
        }
    }

    /* (non-Javadoc)
     * @see com.ralrerix.webapi.IDSSXMLAppSchemaServer#SendExecutionResults(java.lang.String, java.lang.String, int, com.ralrerix.webapi.IntWrapper, com.ralrerix.webapi.IContentConsumer)
     */
    @Override
    public void SendExecutionResults(String sessionID, String objectID, int options, IntWrapper resultWrapper, IContentConsumer consumer ) 
    throws MSTRWebAPIException
    {        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "SendExecutionResultsInBinary", "ENTRY", new String[] { sessionID, objectID });

        try
        {
            CDSSMsg msg = CDSSMsg.getInstance();

            // The consumer is attached before the command runs. This method unpacks no reply data
            // itself and leaves content handling to the consumer on the message.
            msg.setConsumer( consumer );

            // objectID is passed in the module-id position, so it is sent as the "mid" attribute.
            CDSSXMLCommand cmd = getAppSchemaResultXMLCommand(sessionID, objectID, options);
 
            cmd.Execute(sessionID, msg, 0);

            int resultCode = msg.getResultCode();
            // Unlike GetResults, the code is stored before the negative check, so on failure the
            // caller's wrapper still holds the error code.
            if( resultWrapper != null )
                resultWrapper.setInt(resultCode); 

            if( resultCode < 0 ) 
            {
                throw apiException(sessionID,msg, resultCode,"SendExecutionResultsInBinary");
            }
        }
        catch (MSTRWebAPIException apiEx)
        {
            Log.logger.throwing(CLASSNAME,"SendExecutionResultsInBinary" ,apiEx);
            throw apiEx;
        }
        catch (RuntimeException rte)
        {
            Log.logger.throwing(CLASSNAME,"SendExecutionResultsInBinary" ,rte);
            throw rte;
        }
        finally { 
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME, "SendExecutionResultsInBinary", "RETURN");
        }

    }


    /**
     * Builds the exception, logs it at SEVERE and returns it for the caller to throw.
     */
    private static MSTRWebAPIException apiException(String sessionID, CDSSMsg msg, int resultCode , String methodName) {
        MSTRWebAPIException retEx = getException(sessionID, msg, resultCode);
        Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, "EXCEPTION", retEx);
        return retEx;
    }

    private static MSTRWebAPIException getException( String sessionID, CDSSMsg msg, int resultCode)
    {
        String msgDescr = getErrorDescription(msg, resultCode);
        MSTRWebAPIException retValue = null;

        // This one code yields an MSTRDocumentException carrying the locale parsed from the
        // session ID. Every other code yields a plain MSTRWebAPIException.
        if( resultCode == -2147466604 )
            retValue = new MSTRDocumentException(msgDescr, resultCode, IDSSXMLSessionIdParser.getLocale(sessionID).intValue());
        else
            retValue = new MSTRWebAPIException(msgDescr, resultCode);
        return retValue;
    }

    private static String getErrorDescription( CDSSMsg msg, int resultCode)
    {
        String msgDescr = null; 
        // Restarts reading and takes the first string in the reply as the error text. If unpacking
        // fails, it falls back to "<rwee/>" for the document-error code, or to the localized text
        // that ErrorMsgLib gives for resultCode.
        msg.MsgBegin();
        try
        {
            msgDescr = msg.UnPackString();
        }
        catch( MSTRWebAPIException e )
        {
            if( resultCode == -2147466604 )
                msgDescr = "<rwee/>";
            else
                msgDescr = ErrorMsgLib.getAndFormatString(resultCode);
        }

        return msgDescr;
    }

    @Override
    public String GetSystemFunctions(String sessionID, String moduleID, List<String> objectIDs) throws MSTRWebAPIException
    {
        Map<String,String> valueTags = new HashMap<String,String>();
        StringWrapper sysfnsWrapper = null;

        // Unlike the DB role lists, IDs are not filtered for emptiness; each one becomes an oi
        // element. A null list sends no "sysfns" tag.
        if( objectIDs != null )
        {
            //  <oi oid="system_function_DSSID">
            //  </oi> 
            WebXMLBuilder sysfnsTag = new WebXMLBuilder();
            for( String objectID : objectIDs )
            {
                sysfnsTag.addChild("oi");
                sysfnsTag.addAttribute("oid", objectID );
                sysfnsTag.closeElement();
            }
            valueTags.put("sysfns", sysfnsTag.toString() );
        }
        sysfnsWrapper = new StringWrapper();
        // Reuses the GetSystemInfo command with a fixed options value of 3.
        Execute(sessionID, null, moduleID, AppSchemaCommand.GetSystemInfo.getValue(), 3, null, valueTags, null, null, sysfnsWrapper);
        return sysfnsWrapper.getString(); 
    }

    /* (non-Javadoc)
     * @see com.ralrerix.webapi.IDSSXMLAppSchemaServer#SendDBRoleInfo(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.List, java.lang.String)
     */
    @Override
    public String SendDBRoleInfo(String sessionID, String dbroleID, String moduleID, String appSchemaWorkspaceId, List<List<String>> mstrDBRoleInfo, String mstrDBDrivers)
    throws MSTRWebAPIException {
        // Delegates with options 0, which writes no "os" attribute.
        return SendDBRoleInfo(sessionID, dbroleID, moduleID, appSchemaWorkspaceId, mstrDBRoleInfo, mstrDBDrivers, 0);
    } 

    /* (non-Javadoc)
     * @see com.ralrerix.webapi.IDSSXMLAppSchemaServer#GetDBRoleInfo(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.List, java.lang.String)
     */
    @Override
    public String GetDBRoleInfo(String sessionID, String dbroleID, String moduleID, String appSchemaWorkspaceId, List<List<String>> mstrDBRoleInfo, String mstrDBDrivers)
    throws MSTRWebAPIException {
        // Shares the SendDBRoleInfo command and differs only in sending options 1 as the "os"
        // attribute.
        return SendDBRoleInfo(sessionID, dbroleID, moduleID, appSchemaWorkspaceId, mstrDBRoleInfo, mstrDBDrivers, 1);
    } 

    public String SendDBRoleInfo(String sessionID, String dbroleID, String moduleID, String appSchemaWorkspaceId, List<List<String>> mstrDBRoleInfo, String mstrDBDrivers, int options)
    throws MSTRWebAPIException { 

        Map<String,String> valueTags = new HashMap<String,String>();
        valueTags.put("appschema_workspace_id", appSchemaWorkspaceId);
        // A null or empty driver string is dropped when the command is built.
        valueTags.put("drivers", mstrDBDrivers);
        if( mstrDBRoleInfo != null )
        { 
            //  <oi oid="database_connection_id" acid="db_connection_owner_id">
            //  </oi> 
            WebXMLBuilder dbrsTag = new WebXMLBuilder();
            // Uses the same [connectionId, ownerId] filtering as the two-argument-list overload
            // above.
            for( List<String> connectionInfo : mstrDBRoleInfo )
            {
                if( connectionInfo.size() > 0 && StringUtils.isNotEmpty(connectionInfo.get(0)) )
                {
                    dbrsTag.addChild("oi");
                    dbrsTag.addAttribute("oid", connectionInfo.get(0) );
                    if( connectionInfo.size() > 1 && StringUtils.isNotEmpty(connectionInfo.get(1)) )
                    {
                        dbrsTag.addAttribute("acid", connectionInfo.get(1) );
                    }
                    dbrsTag.closeElement();
                }
            }
            valueTags.put("dbrs", dbrsTag.toString() );
        }
        StringWrapper resultWrapper = new StringWrapper();
        Execute(sessionID, dbroleID, moduleID, AppSchemaCommand.SendDBRoleInfo.getValue(), options, null, valueTags, null, null, resultWrapper);
        return resultWrapper.getString();
    }

    @Override
    public String SendDBRoleInfo(String sessionID, String dbroleID, String moduleID, String appSchemaWorkspaceId, List<List<String>> mstrDBRoleInfo, String mstrDBDrivers, String connectionPassword)
    throws MSTRWebAPIException {  

        Map<String,String> valueTags = new HashMap<String,String>();
        valueTags.put("appschema_workspace_id", appSchemaWorkspaceId);
        valueTags.put("drivers", mstrDBDrivers);
        if( connectionPassword != null )
        { 
            // An empty password passes this check but is still dropped when the command is built,
            // so only a non-empty value is sent as authToken.
            valueTags.put("authToken", connectionPassword);
        }
        // Options stay at 0 here, so no "os" attribute is sent.
        int options = 0;

        if( mstrDBRoleInfo != null )
        { 
            //  <oi oid="database_connection_id" acid="db_connection_owner_id">
            //  </oi> 
            WebXMLBuilder dbrsTag = new WebXMLBuilder();
            for( List<String> connectionInfo : mstrDBRoleInfo )
            {
                if( connectionInfo.size() > 0 && StringUtils.isNotEmpty(connectionInfo.get(0)) )
                {
                    dbrsTag.addChild("oi");
                    dbrsTag.addAttribute("oid", connectionInfo.get(0) );
                    if( connectionInfo.size() > 1 && StringUtils.isNotEmpty(connectionInfo.get(1)) )
                    {
                        dbrsTag.addAttribute("acid", connectionInfo.get(1) );
                    }
                    dbrsTag.closeElement();
                }
            }
            valueTags.put("dbrs", dbrsTag.toString() );
        }

        StringWrapper resultWrapper = new StringWrapper();
        Execute(sessionID, dbroleID, moduleID, AppSchemaCommand.SendDBRoleInfo.getValue(), options, null, valueTags, null, null, resultWrapper);
        return resultWrapper.getString();
    }

    /**
     * Each value is a distinct power of two, so flags ORed into the "os" attribute stay separable.
     */
    private enum AppSchemaOptions
    {
        Async(1), 
        ManagedObject(2), 
        SendToAppSchema(4), 
        WorkspaceModelIDsOnly(8), 
        PublishInfo(16), 
        DBRoleInfos(32);
        private int value;
        AppSchemaOptions(int value)
        {
            this.value = value;
        }
        int getValue()
        {
            return value;
        }
    }

    /**
     * Each value is sent as the "cmd_id" attribute. Execute compares against the SendReportDefn
     * string to decide whether to read the reply.
     */
    private enum AppSchemaCommand
    {
        Reserved("0"), 
        Forward("1"), 
        SendReportDefn("2"), 
        SendDBRoleInfo("3"), 
        GetSystemInfo("4"); 
        private String value;

        AppSchemaCommand(String value)
        {
            this.value = value; 
        }
        String getValue()
        {
            return value;
        }
    } 
}
