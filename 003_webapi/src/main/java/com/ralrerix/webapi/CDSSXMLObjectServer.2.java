package com.ralrerix.webapi;

import com.ralrerix.utils.EnumValueFormatter;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.webapi.paramsobject.PushNotification;
import com.ralrerix.webapi.paramsobject.PushNotificationElement;
import com.ralrerix.webapi.paramsobject.PushNotificationPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each operation builds one XML command, executes it under the given session, and treats a
 * negative result code as failure.
 */
class CDSSXMLObjectServer implements IDSSXMLObjectServer {

	 /**
	 * Execute the generated command for a push notification 
	 */
	private String ExecuteNotificationCommand(CDSSXMLCommand cmd, String sessionId) throws MSTRWebAPIException {
		// Performs the same result handling as ExecutePublishRequest, but with its own replacement
		// message for one failure code.
		String res = null;
		int result = -1;
		Integer zz;
		CDSSMsg msg = CDSSMsg.getInstance();
		cmd.Execute(sessionId, msg, 0);
		msg.MsgBegin();
		zz = msg.getResultCode();
		result = zz.intValue();

		if (zz < 0) 
		{
			msg.MsgBegin();
			res = msg.UnPackString();
			// The hex literal is a negative int, so it can only match inside this negative-code
			// branch; it is autoboxed, so equals compares values. Only this code gets the
			// user-not-found text; any other failure keeps the server's message.
			if(zz.equals( 0x80070057))
				res = "At least one user was not found in the metadata";
			MSTRWebAPIException e = new MSTRWebAPIException(res, result);
			Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLObjectServer", "ExecuteNotificationCommand", "EXCEPTION", e);
			throw e;
		} 
		else 
		{
			msg.MsgBegin();
			res = msg.UnPackString();
		}

		return res;
	}
	  /**
	 * Generates the correct XML command for a push notification
	 */
	protected CDSSXMLCommand BuildPushNotificationCommand(String sessionId, PushNotification notification) throws MSTRWebAPIException 
	{

		if (StringUtils.isEmpty(sessionId))
			throw new MSTRWebAPIException("Empty sessionID, please provide valid sessionID");

		try 
		{
			// Any validation failure, checked or unchecked, is rethrown as MSTRWebAPIException, so
			// callers handle one exception type.
			notification.validate();
		} catch (Exception e) 
		{
			throw  new MSTRWebAPIException(e);
		}
		
		CDSSXMLCommand cmd = new CDSSXMLCommand();
		cmd.OpenCommand();
		cmd.OpenTag("dossier_comment_notification");
		cmd.SessionID(sessionId);
		cmd.Attribute("delivery_type",notification.getDeliveryType());
		if(notification.isBackground())
			cmd.Attribute("background","1",false);
		cmd.CloseTag();
		cmd.OpenTag("doc");
		cmd.Attribute("id",notification.getObjectId(),false);
		cmd.CloseNodeTag();
		cmd.OpenTag("dsusers");
		// cn is taken from the same list the loop walks, so the count always equals the number of
		// u children. An empty list sends cn of 0 and no users.
		cmd.Attribute("cn",notification.getUserOrGroupIds().size());
		cmd.CloseTag();
		for(int i=0;i<notification.getUserOrGroupIds().size();i++)
		{
			cmd.OpenTag("u");
			cmd.Attribute("id",(String) notification.getUserOrGroupIds().get(i),false);
			cmd.CloseNodeTag();
		}
		cmd.CloseNode("dsusers");
		// The prs element nests notification (title, body, icon and extra properties), then data,
		// then the delivery settings. It must close only after all three.
		cmd.OpenTag("prs");
		cmd.CloseTag();
		cmd.OpenTag("notification");
		cmd.CloseTag();
		PushNotificationPayload payload = notification.getPushNotificationPayload();
		PushNotificationElement element = notification.getPushNotificationPayload().getPushNotificationElement();
		Map<String, String> notificationPayload = new HashMap<String,String>();
		notificationPayload.put("title", element.getTitle());
		notificationPayload.put("body", element.getBody());
		notificationPayload.put("icon", element.getIcon());
		addTagsFromMap(cmd,notificationPayload);
		addTagsFromMap(cmd,element.getExtraProperties());
		cmd.CloseNode("notification");
		cmd.OpenTag("data");
		cmd.CloseTag();
		addTagsFromMap(cmd,notification.getPushNotificationPayload().getData());
		cmd.CloseNode("data");
		Map<String, String> dataProperties = new HashMap<String,String>();
		dataProperties.put("time_to_live", payload.getTimeToLive());
		dataProperties.put("priority", payload.getPriority());
		dataProperties.put("collapse_key", payload.getCollapseKey());
		addTagsFromMap(cmd,dataProperties);
		addTagsFromMap(cmd,notification.getPushNotificationPayload().getExtraProperties());
		cmd.CloseNode("prs");
		cmd.CloseNode("dossier_comment_notification");
		cmd.CloseCommand();
		return cmd;
	}

	protected CDSSXMLCommand BuildSendEmailCommand(String sessionId, List<String> userIdList, int deliveryMode, String subject, String body, String commonEmailHeader, String commonEmailFooter, Map<String, String> additionalTags, boolean isBodyHtml) throws MSTRWebAPIException 
	{

		if (StringUtils.isEmpty(sessionId))
			throw new MSTRWebAPIException("Empty sessionID, please provide valid sessionID");
		// The request is rejected only when subject, body, header, footer and additional tags are
		// all absent. Any one of them is enough.
		if (StringUtils.isEmpty(subject) && StringUtils.isEmpty(body) && StringUtils.isEmpty(commonEmailHeader) && StringUtils.isEmpty(commonEmailFooter)&& (additionalTags == null || additionalTags.size() == 0)) 
			throw new MSTRWebAPIException("Please provide at least an email content or subject");
		// userIdList must be non-null; an empty list is rejected.
		if (userIdList.size() == 0)
			throw new MSTRWebAPIException("Please provide at least one user or group id");

		CDSSXMLCommand cmd = new CDSSXMLCommand();
		cmd.OpenCommand();
		cmd.OpenTag("email_notification");
		cmd.SessionID(sessionId);
		cmd.Attribute("tp",deliveryMode);
		cmd.CloseTag();
		cmd.OpenTag("dsusers");
		cmd.Attribute("cn",userIdList.size());
		cmd.CloseTag();
		for(int i=0;i<userIdList.size();i++)
		{
			cmd.OpenTag("u");
			cmd.Attribute("id",userIdList.get(i),false);
			cmd.CloseTag();
			cmd.CloseNode("u");
		}
		cmd.CloseNode("dsusers");
		cmd.OpenTag("prs");
		cmd.CloseTag();
		// Empty optional parts are left out entirely rather than sent as empty tags. Present ones
		// are escaped before insertion.
		if(!StringUtils.isEmpty(subject))
			cmd.ValueTag("subject",XMLUtils.escapeString(subject));
		if(!StringUtils.isEmpty(body))
			cmd.ValueTag("body",XMLUtils.escapeString(body));
		if(!StringUtils.isEmpty(commonEmailHeader))
			cmd.ValueTag("common_email_header",XMLUtils.escapeString(commonEmailHeader));
		if(!StringUtils.isEmpty(commonEmailFooter))
			cmd.ValueTag("common_email_footer",XMLUtils.escapeString(commonEmailFooter));
		// is_body_html is always sent, as the string true or false.
		cmd.ValueTag("is_body_html", String.valueOf(isBodyHtml));
		addTagsFromMap(cmd,additionalTags,true);
		cmd.CloseNode("prs");
		cmd.CloseNode("email_notification");
		cmd.CloseCommand();
		return cmd;
	}

	/**
	 *  Extends the report or document command with the correct tags depending on the publish action
	 */
	private void addFlagsToPublishCommand(CDSSXMLCommand cmd,EnumDSSXMLObjectPublishActions publishflag, List<String> sharedToIds, List<Integer> sharedToFlags) throws MSTRWebAPIException
	{
		// Only PUBLISH and UNPUBLISH are accepted; any other action throws before the command is
		// closed. UNPUBLISH ignores sharedToIds and sharedToFlags. A null publishflag fails at
		// this switch.
		switch(publishflag)
		{
			case PUBLISH:
				cmd.ValueTag("publishflag", publishflag.getValue());
				// A null or empty sharedToIds sends publishflag with no sharedto element at all.
				if(sharedToIds != null && sharedToIds.size() > 0)
				{
					// With no flags supplied, each shared id gets flag 0, one per id. Supplied
					// flags must have at least as many entries as sharedToIds, or get(i) below
					// fails.
					if (sharedToFlags == null) {
						sharedToFlags = new ArrayList<Integer>();
						for(int i = 0;i < sharedToIds.size();i ++) {
							sharedToFlags.add(Integer.valueOf(0));
						}
					}
					cmd.OpenTag("sharedto");
					cmd.CloseTag();
					
					for(int i=0;i<sharedToIds.size();i++)
					{
						cmd.OpenTag("u");
						cmd.Attribute("sharedtoflag",sharedToFlags.get(i).intValue());
						cmd.CloseTag();
						cmd.Node(sharedToIds.get(i));
						cmd.CloseNode("u");
					}
					cmd.CloseNode("sharedto");
				}
				break;
				
			case UNPUBLISH:
				cmd.ValueTag("publishflag", publishflag.getValue());
				break;
			default :
				throw new MSTRWebAPIException("Incorrect publishFlag provided, consult documentation. " + publishflag);

		}
		
	}
	
	/**
	 * Builds the Command for a Publish request
	 */
	protected CDSSXMLCommand BuildPublishCommand(String sessionId, String publishID,EnumDSSXMLObjectPublishActions publishflag, List<String> sharedToIds, List<Integer> sharedToFlags, boolean objectTargetMessage) throws MSTRWebAPIException
	{
		// A null objectType sends the id under doc.
		return BuildPublishCommand(sessionId, publishID, publishflag, sharedToIds, sharedToFlags, objectTargetMessage, null);
	}

	protected CDSSXMLCommand BuildPublishCommand(String sessionId, String publishID,EnumDSSXMLObjectPublishActions publishflag, List<String> sharedToIds, List<Integer> sharedToFlags, boolean objectTargetMessage, Integer objectType) throws MSTRWebAPIException
	{
		if (StringUtils.isEmpty(sessionId))
			throw new MSTRWebAPIException("Empty sessionID, please provide valid sessionID");

		if (StringUtils.isEmpty(publishID))
			throw new MSTRWebAPIException("Empty id found, please provide a valid value");
		
		CDSSXMLCommand cmd = new CDSSXMLCommand();
		
		cmd.OpenCommand();
		cmd.OpenTag("publishobject");
		cmd.SessionID(sessionId);
		
		// With objectTargetMessage set, the id becomes the mid attribute and no doc or rpt child
		// is written. PublishInstance always passes true, so objectType is never consulted there.
		if(objectTargetMessage)
		{
			cmd.Attribute("mid",publishID,false);
			cmd.CloseTag();
		}
		else
		{
			// Only an objectType of exactly 3 sends the id as rid under rpt. A null type or any
			// other value sends it as doid under doc.
			if(objectType != null && objectType == 3)
			{
				cmd.CloseTag();
				cmd.OpenTag("rpt");
				cmd.CloseTag();
				cmd.ValueTag("rid", publishID);
				cmd.CloseNode("rpt");
			}
			else
			{
				cmd.CloseTag();
				cmd.OpenTag("doc");
				cmd.CloseTag();
				cmd.ValueTag("doid", publishID);
				cmd.CloseNode("doc");
			}
		}
		// The flags must follow the doc or rpt element and sit inside publishobject, so this call
		// comes before CloseNode.
		addFlagsToPublishCommand(cmd,publishflag,sharedToIds,sharedToFlags);
		cmd.CloseNode("publishobject");
		cmd.CloseCommand();
		return cmd;
	}

	protected CDSSXMLCommand BuildPublishCollectionCommand(String sessionId,
			List<String> docIds,
			List<String> reportIds,
			EnumDSSXMLObjectPublishActions publishflag,
			List<String> sharedToIds,
			List<Integer> sharedToFlags) throws MSTRWebAPIException {
		
		if (StringUtils.isEmpty(sessionId))
			throw new MSTRWebAPIException("Empty sessionID, please provide a valid sessionID");
		
		boolean missingDocIds = (docIds == null || docIds.isEmpty());
		boolean missingReportIds = (reportIds == null || reportIds.isEmpty());
		// At least one of the two lists must be non-empty; a null list counts as empty.
		if (missingDocIds && missingReportIds) {
			throw new MSTRWebAPIException("Empty docIds and reportIds. Please provide at least one doc or report ID.");
		}
		
		CDSSXMLCommand cmd = new CDSSXMLCommand();
		cmd.OpenCommand();
		cmd.OpenTag("publishobject");
		cmd.SessionID(sessionId);
		cmd.CloseTag();

		// Both groups can be present in one request. Each group is a single element repeating doid
		// or rid once per id; for example, two doc ids give one doc with two doid values.
		if (!missingDocIds) {
			cmd.OpenTag("doc");
			cmd.CloseTag();
			for(String docId : docIds)
			{
				cmd.ValueTag("doid", docId);
			}
			cmd.CloseNode("doc");
		}

		if (!missingReportIds) {
			cmd.OpenTag("rpt");
			cmd.CloseTag();
			for(String reportId : reportIds)
			{
				cmd.ValueTag("rid", reportId);
			}
			cmd.CloseNode("rpt");
		}
		
		addFlagsToPublishCommand(cmd,publishflag,sharedToIds,sharedToFlags);
		cmd.CloseNode("publishobject");
		cmd.CloseCommand();
		return cmd;
	}

	/**
	 * Execute the built publish request, parse the result and return it
	 */
	protected String ExecutePublishRequest(CDSSXMLCommand cmd ,String sessionId, EnumDSSXMLObjectPublishActions publishflag) throws MSTRWebAPIException
	{
		String res = null;
		int result = -1;
		Integer zz;
		CDSSMsg msg = CDSSMsg.getInstance();
		cmd.Execute(sessionId, msg, 0);
		zz = msg.getResultCode();
		result = zz.intValue();

		// A negative result code means failure. The server's message is unpacked, logged at SEVERE
		// and thrown with the code. Any zero or positive code returns the response string.
		if (zz < 0) {
				msg.MsgBegin();
				res = msg.UnPackString();
				//Unpublish of a never published object
				if(zz.equals( 0x80070057)&& publishflag.equals(EnumDSSXMLObjectPublishActions.UNPUBLISH))
					res = "Object not found in the metadata, this object may not have been previously published";
				MSTRWebAPIException e = new MSTRWebAPIException(res, result);
				Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLObjectServer", "ExecutePublishRequest", "EXCEPTION", e);
				throw e;
		} 
		else {
			msg.MsgBegin();
			res = msg.UnPackString();
		}

		return res;
	}
	
	/**
	 * Send a publish request to an object (report or dossier) rather than instance
	 */
	@Override
	public String PublishObject(String sessionId, String publishID,EnumDSSXMLObjectPublishActions publishflag, List<String> sharedToIds, List<Integer> sharedToFlags) throws MSTRWebAPIException {
		return this.PublishObject(sessionId , publishID,publishflag, sharedToIds, sharedToFlags, null);
	}

	@Override
	public String PublishObject(String sessionId, String publishID,EnumDSSXMLObjectPublishActions publishflag, List<String> sharedToIds, List<Integer> sharedToFlags, Integer objectType) throws MSTRWebAPIException {
		
		// The guard skips building the argument array when FINE logging is off.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "PublishObject", "ENTRY", new String[]{sessionId, publishID, Integer.toString(publishflag.getValue())});

		CDSSXMLCommand cmd = BuildPublishCommand(sessionId ,publishID,publishflag, sharedToIds, sharedToFlags,false,objectType);
		return ExecutePublishRequest(cmd,sessionId ,publishflag);
	}

	@Override
	public String PublishObjects(String sessionId,
			List<String> docIds,
			List<String> reportIds,
			EnumDSSXMLObjectPublishActions publishflag,
			List<String> sharedToIds,
			List<Integer> sharedToFlags) throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "PublishObjects", "ENTRY", new Object[]{sessionId, docIds, reportIds, Integer.toString(publishflag.getValue())});

		CDSSXMLCommand cmd = BuildPublishCollectionCommand(sessionId, docIds, reportIds, publishflag, sharedToIds, sharedToFlags);
		return ExecutePublishRequest(cmd, sessionId, publishflag);
	}
	
	/**
	 * Send a publish request to a specific dossier instance
	 */
	@Override
	public String PublishInstance(String sessionId, String messageId,EnumDSSXMLObjectPublishActions publishflag, List<String> sharedToIds) throws MSTRWebAPIException {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "PublishInstance", "ENTRY", new String[]{sessionId, messageId, Integer.toString(publishflag.getValue())});
	
		// No per-user flags are passed, so every shared user gets flag 0.
		CDSSXMLCommand cmd = BuildPublishCommand(sessionId ,messageId,publishflag, sharedToIds, null,true);

		return ExecutePublishRequest(cmd,sessionId ,publishflag);
	}

	@Override
	public String GetPublishInfo(String sessionId, String objectId) throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "GetPublishInfo", "ENTRY", new String[]{sessionId, objectId});

		if (StringUtils.isEmpty(sessionId))
			throw new MSTRWebAPIException("Empty sessionID, please provide valid sessionID");

		if (StringUtils.isEmpty(objectId))
			throw new MSTRWebAPIException("Empty objectID, please provide valid objectID");

		CDSSXMLCommand cmd = new CDSSXMLCommand();
		cmd.OpenCommand();
		cmd.OpenTag("gdpi");
		cmd.SessionID(sessionId);
		cmd.CloseTag();
		cmd.OpenTag("doc");
		cmd.CloseTag();
		cmd.ValueTag("doid", objectId);
		cmd.CloseNode("doc");
		cmd.CloseNode("gdpi");
		cmd.CloseCommand();

		CDSSMsg msg = CDSSMsg.getInstance();

		cmd.Execute(sessionId, msg, 0);
		Integer zz = msg.getResultCode();

		if (zz < 0) {
			throw apiException(sessionId, msg, zz, "GetPublishInfo");
		}
		else {
			msg.MsgBegin();
			return msg.UnPackString();
		}
	}

	@Override
	public String CertifyObject(String sessionId, String objectID, int objectType, int flag, int recursive) throws MSTRWebAPIException {
		// result stays null if the call throws, so the RETURN entry in finally then logs null.
		String result = null;
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "CertifyObject", "ENTRY", new Object[]{sessionId, objectID, objectType,flag,recursive});
		
		try
		{
			CDSSXMLCommand cmd = new CDSSXMLCommand();
			cmd.OpenCommand();
			cmd.OpenTag("mcs");
			cmd.SessionID(sessionId);
			cmd.Attribute("rstf",recursive);
			cmd.CloseTag();
			// Here sessionId is not checked for emptiness before the command is built.
			cmd.Tag("collections");
			cmd.OpenTag("item");
			cmd.Attribute("oid",objectID,false);
			cmd.Attribute("ot",objectType);
			cmd.Attribute("certify",flag);
			cmd.CloseNodeTag();
			cmd.CloseNode("collections");
			cmd.CloseNode("mcs");
			cmd.CloseCommand();
	
			CDSSMsg msg = CDSSMsg.getInstance();
	
			cmd.Execute(sessionId, msg, 0);
			int resultCode = msg.getResultCode();
	
			if (resultCode < 0) {
				throw apiException(sessionId, msg, resultCode, "CertifyObject");
			}
			else {
				msg.MsgBegin();
				result = msg.UnPackString();
			}
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "CertifyObject", "RETURN", result);
		}	
		return result;
	}
	
	@Override
	public String ShareObject(String sessionId, String objectTargetId,EnumDSSXMLObjectShareActions shareflag, EnumDSSXMLObjectSharedToUsersFlags sharedToFlag, String[] sharedToIds) throws MSTRWebAPIException {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "ShareObject", "ENTRY", new String[]{sessionId, objectTargetId, Integer.toString(shareflag.getValue())});

		// The log entry above is written before these checks, so rejected calls are still logged
		// at FINE.
		if (StringUtils.isEmpty(sessionId))
			throw new MSTRWebAPIException("Empty sessionID, please provide valid sessionID");

		if (StringUtils.isEmpty(objectTargetId))
			throw new MSTRWebAPIException("Empty messageID, please provide valid messageID");

		// build the command for SharingObject
		CDSSXMLCommand cmd = new CDSSXMLCommand();
		cmd.OpenCommand();
		cmd.OpenTag("shareobject");
		cmd.SessionID(sessionId);
		cmd.Attribute("mid",objectTargetId,false);
		cmd.CloseTag();
			
		switch(shareflag)
		{
			case SHARE:
				cmd.ValueTag("shareflag", shareflag.getValue());
				if(sharedToIds != null && sharedToIds.length > 0)
				{
					cmd.OpenTag("sharedto");
					cmd.CloseTag();
					
					for(int i=0;i<sharedToIds.length;i++)
					{
						cmd.OpenTag("u");
						// Every listed user gets the same sharedToFlag. It is read only for SHARE
						// with at least one id, so it may be null for UNSHARE or an empty list.
						cmd.Attribute("sharedtoflag",sharedToFlag.getValue());
						cmd.CloseTag();
						cmd.Node(sharedToIds[i]);
						cmd.CloseNode("u");
					}
					cmd.CloseNode("sharedto");
				}
				break;
				
			case UNSHARE:
				cmd.ValueTag("shareflag", shareflag.getValue());
				break;
			default :
				throw new MSTRWebAPIException("Incorrect shareFlag provided, consult documentation. " + shareflag);

		}
		cmd.CloseNode("shareobject");

		cmd.CloseCommand();

		String res = null;
		int result = -1;
		Integer zz;
		CDSSMsg msg = CDSSMsg.getInstance();
		cmd.Execute(sessionId, msg, 0);
		zz = msg.getResultCode();
		result = zz.intValue();

		if (zz < 0) {
				msg.MsgBegin();
				res = msg.UnPackString();
				//Unshare of a never shared object
				if(zz.equals( 0x80070057)&& shareflag.equals(EnumDSSXMLObjectShareActions.UNSHARE))
					res = "Object not found in the metadata, this object may not have been previously shared";
				MSTRWebAPIException e = new MSTRWebAPIException(res, result);
				Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLObjectServer", "ShareObject", "EXCEPTION", e);
				throw e;
		} 
		else {
			msg.MsgBegin();
			res = msg.UnPackString();
		}

		return res;
	}
	
	@Override
	public void PurgeSearch(String sessionId, String searchId) throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "PurgeSearch", "ENTRY", new String[]{sessionId, searchId});

		try {
			CDSSXMLCommand cmd = new CDSSXMLCommand();
			cmd.OpenCommand();
			cmd.OpenTag("pgs");
			cmd.SessionID(sessionId);
			// mid is added only for a non-empty searchId; otherwise pgs is sent with the session
			// alone. Success returns nothing.
			if (searchId != null && searchId.length() > 0) cmd.Attribute("mid",searchId,false);
			cmd.CloseNodeTag();
			cmd.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();

			cmd.Execute(sessionId, msg, 0);
			int resultCode = msg.getResultCode();

			if (resultCode < 0) {
				throw apiException(sessionId, msg, resultCode, "PurgeSearch");
			}
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "PurgeSearch", "RETURN");
		}
	}
	
	@Override
	public String GetLinkItems(String sessionId, String xmlContent, int beginNumber, int batchCount, int propertyflag) throws MSTRWebAPIException {
		String result = null;
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "GetLinkItems", "ENTRY", new String[]{sessionId, xmlContent, String.valueOf(beginNumber), String.valueOf(batchCount), EnumValueFormatter.getString(propertyflag, "com.ralrerix.webapi.EnumDSSXMLPropertyFlags")});
		
		try
		{
			CDSSXMLCommand cmd = new CDSSXMLCommand();
			cmd.OpenCommand();
			cmd.OpenTag("gli");
			cmd.SessionID(sessionId);
			cmd.Attribute("bb",beginNumber);
			cmd.Attribute("bc",batchCount);
			cmd.Attribute("fg", propertyflag);
			cmd.CloseTag();
			cmd.Node(xmlContent);
			cmd.CloseNode("gli");
			cmd.CloseCommand();
	
			CDSSMsg msg = CDSSMsg.getInstance();
	
			cmd.Execute(sessionId, msg, 0);
			int resultCode = msg.getResultCode();
	
			if (resultCode < 0) 
			{
				throw apiException(sessionId, msg, resultCode, "GetLinkItems");
			}
			else 
			{
				msg.MsgBegin();
				result = msg.UnPackString();
			}
		}
		catch (MSTRWebAPIException xpc)
		{
			Log.logger.throwing("com.ralrerix.webapi.CDSSXMLObjectServer", "GetLinkItems", xpc);
			throw xpc;
		}
		catch (RuntimeException xpc)
		{
			Log.logger.throwing("com.ralrerix.webapi.CDSSXMLObjectServer", "GetLinkItems", xpc);
			throw xpc;
		}
		finally
		{
			// Runs on success and failure alike; after a failure result is still null.
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "GetLinkItems", "RETURN", result);
		}
	
		return result;
	}
	
}
