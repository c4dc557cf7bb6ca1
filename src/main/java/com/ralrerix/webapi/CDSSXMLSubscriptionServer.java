/*
 * Turns contact, address, device, subscription, event and associated schedule or user requests
 * into XML commands and hands back what the server replies. Each method writes its command in a
 * fixed order: OpenCommand, OpenTag, the session ID, attributes, then either CloseNodeTag, or
 * CloseTag followed by content and CloseNode, and finally CloseCommand. It passes the command to
 * execute, which runs it on the given session and checks the result code. Methods that return text
 * then call readString on the reply. Overloads and look-alike calls funnel into private helpers
 * that take nullable extras and omit the matching attribute when one is null. Every public method
 * logs its arguments on entry and its outcome on return at FINE.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.ObjectIdTypeAndProjectId;
import com.ralrerix.utils.log.Level;

import java.util.List;

/**
 * Contact, address, device, subscription and associated schedule or user calls. Each builds one
 * XML command, sends it on the caller's session and reads back the reply; a negative result code
 * becomes an MSTRWebAPIException that is logged before it is thrown.
 */
class CDSSXMLSubscriptionServer implements IDSSXMLSubscriptionServer
{
	/**
	 * Passed as the source class to every FINE log call and to the shared exception helper, so
	 * both name this class.
	 */
	private static final String CLASSNAME = "com.ralrerix.webapi.CDSSXMLSubscriptionServer";
	/**
	 * One static helper serves all calls; the class has no instance fields, so separate calls
	 * share no state through this object.
	 */
	private static final ExceptionHelper EXCEPTION_HELPER = new ExceptionHelper(CLASSNAME);

	/**
	 * Package-private and empty: nothing needs setting up, because each call builds its own
	 * command from its arguments.
	 */
	CDSSXMLSubscriptionServer()
	{
	}

	/**
	 * Passes null for the filter, the filter flags and the object list, so the command carries no
	 * ffg attribute.
	 */
	public String GetAllContacts(String sessionID, int blockBegin, int blockCount, int sortBy, int sortOrder, int flags, String searchPattern, String groupID, int contactType, int status, boolean includeDetails) throws MSTRWebAPIException
	{
		return getAllContacts(sessionID, blockBegin, blockCount, sortBy, sortOrder, flags, searchPattern, groupID, contactType, status, includeDetails, null, null, null);
	}

	/**
	 * The int filter flags are boxed so that the shared builder can tell a given value from the
	 * null the other overloads pass; here ffg is always written.
	 */
	public String GetAllContacts(String sessionID, int blockBegin, int blockCount, int sortBy, int sortOrder, int flags, String searchPattern, String groupID, int contactType, int status, boolean includeDetails, String filter, int filterFlags) throws MSTRWebAPIException
	{
		return getAllContacts(sessionID, blockBegin, blockCount, sortBy, sortOrder, flags, searchPattern, groupID, contactType, status, includeDetails, filter, Integer.valueOf(filterFlags), null);
	}

	/**
	 * Sends the object list with no filter and no ffg, so only the objs content differs from the
	 * first overload.
	 */
	public String GetAllContacts(String sessionID, int blockBegin, int blockCount, int sortBy, int sortOrder, int flags, String searchPattern, String groupID, int contactType, int status, boolean includeDetails, List<ObjectIdTypeAndProjectId> objects) throws MSTRWebAPIException
	{
		return getAllContacts(sessionID, blockBegin, blockCount, sortBy, sortOrder, flags, searchPattern, groupID, contactType, status, includeDetails, null, null, objects);
	}

	/**
	 * All three overloads send gacts. The filter overload adds ffg and the filter as content; the
	 * list overload adds the objects as &lt;objs&gt;.
	 */
	private String getAllContacts(String sessionID, int blockBegin, int blockCount, int sortBy, int sortOrder, int flags, String searchPattern, String groupID, int contactType, int status, boolean includeDetails,
			String filter, Integer filterFlags, List<ObjectIdTypeAndProjectId> objects) throws MSTRWebAPIException
	{
		// The isLoggable check keeps the fourteen-element argument array and its String.valueOf
		// conversions from being built when FINE logging is off.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "GetAllContacts", "ENTRY", new Object[] { sessionID, String.valueOf(blockBegin), String.valueOf(blockCount), String.valueOf(sortBy), String.valueOf(sortOrder),
				String.valueOf(flags), searchPattern, groupID, String.valueOf(contactType), String.valueOf(status), String.valueOf(includeDetails), filter, filterFlags, objects });
		// Stays null if building or executing throws, so the finally block then logs a RETURN of
		// null rather than a stale value.
		String result = null;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("gacts");
			command.SessionID(sessionID);
			command.Attribute("bb", blockBegin);
			command.Attribute("bc", blockCount);
			command.Attribute(XMLTags.Att_OrderBy, sortBy);
			command.Attribute(XMLTags.Att_Order, sortOrder);
			command.Attribute("fg", flags);
			command.Attribute("ptn", searchPattern, true);
			command.Attribute(XMLTags.Att_GroupId, groupID, false);
			command.Attribute(XMLTags.Att_ContactType, contactType);
			command.Attribute(XMLTags.Att_Status, status);
			// The boolean goes out as an int: true becomes 1 and false becomes 0.
			command.Attribute("incd", includeDetails ? 1 : 0);
			// A null filterFlags, as passed by the first and third overloads, leaves ffg out
			// entirely instead of sending 0.
			if (filterFlags != null)
				command.Attribute("ffg", filterFlags.intValue());
			// CloseTag rather than CloseNodeTag, because content follows; the matching CloseNode
			// gacts below ends the element.
			command.CloseTag();
			// The filter text goes in first, then the objects, so a reply reader sees them in that
			// order inside gacts.
			command.Node(filter);
			// Uses the object-list writer from CDSSXMLScheduleServer, so both servers write the
			// list in the same form.
			CDSSXMLScheduleServer.writeObjects(command, objects);
			command.CloseNode("gacts");
			command.CloseCommand();
			// execute throws before readString runs when the result code is negative, so result is
			// only set on success.
			result = readString(execute(command, sessionID, "GetAllContacts"));
			return result;
		}
		finally
		{
			// Runs on both success and failure, so every ENTRY log line has a matching RETURN
			// line.
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "GetAllContacts", "RETURN", result);
		}
	}

	/**
	 * Reads one contact by its ID; includeDetails goes out as incd 1 or 0, as in GetAllContacts.
	 */
	public String GetContact(String sessionID, String contactID, int flags, boolean includeDetails) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "GetContact", "ENTRY", new Object[] { sessionID, contactID, String.valueOf(flags), String.valueOf(includeDetails) });
		String result = null;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("gct");
			command.SessionID(sessionID);
			command.Attribute(XMLTags.Att_ContactID, contactID, false);
			command.Attribute("fg", flags);
			command.Attribute("incd", includeDetails ? 1 : 0);
			// CloseNodeTag ends gct with no content, since everything the request needs is in its
			// attributes.
			command.CloseNodeTag();
			command.CloseCommand();
			// The reply string comes back as is; an empty reply gives "" rather than null.
			result = readString(execute(command, sessionID, "GetContact"));
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "GetContact", "RETURN", result);
		}
	}

	/**
	 * Remove, disable and enable differ only in the tag they send; each sends just the contact ID
	 * and ignores the reply.
	 */
	public void RemoveContact(String sessionID, String contactID) throws MSTRWebAPIException
	{
		sendIdCommand("rct", "RemoveContact", sessionID, XMLTags.Att_ContactID, contactID);
	}

	public void DisableContact(String sessionID, String contactID) throws MSTRWebAPIException
	{
		sendIdCommand("dct", "DisableContact", sessionID, XMLTags.Att_ContactID, contactID);
	}

	public void EnableContact(String sessionID, String contactID) throws MSTRWebAPIException
	{
		sendIdCommand("ect", "EnableContact", sessionID, XMLTags.Att_ContactID, contactID);
	}

	/**
	 * The contact XML is written as the element's content, after the attributes, and the reply is
	 * not read.
	 */
	public void SaveContact(String sessionID, String contactID, String contactXML) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "SaveContact", "ENTRY", new Object[] { sessionID, contactID, contactXML });
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("svct");
			command.SessionID(sessionID);
			command.Attribute(XMLTags.Att_ContactID, contactID, false);
			// Left open so the contact XML can follow; CloseNode svct closes it after the content.
			command.CloseTag();
			command.Node(contactXML);
			command.CloseNode("svct");
			command.CloseCommand();
			// Only the result code matters here; a negative one throws and anything else returns
			// normally with the reply dropped.
			execute(command, sessionID, "SaveContact");
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "SaveContact", "RETURN");
		}
	}

	/**
	 * Sends includeDetails as null, so no incd attribute goes out at all.
	 */
	public String GetSubscriptions(String sessionID, String projectID, int blockBegin, int blockCount, int flags) throws MSTRWebAPIException
	{
		return getSubscriptions(sessionID, projectID, blockBegin, blockCount, flags, null);
	}

	/**
	 * Boxing the boolean lets the shared builder send incd as 1 or 0; for example, true gives incd
	 * 1.
	 */
	public String GetSubscriptions(String sessionID, String projectID, int blockBegin, int blockCount, int flags, boolean includeDetails) throws MSTRWebAPIException
	{
		return getSubscriptions(sessionID, projectID, blockBegin, blockCount, flags, Boolean.valueOf(includeDetails));
	}

	/**
	 * The paging overloads differ only in incd, which the shorter one leaves out.
	 */
	private String getSubscriptions(String sessionID, String projectID, int blockBegin, int blockCount, int flags, Boolean includeDetails) throws MSTRWebAPIException
	{
		// The Boolean is logged as given, so the shorter overload shows null here.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "GetSubscriptions", "ENTRY", new Object[] { sessionID, projectID, String.valueOf(blockBegin), String.valueOf(blockCount), String.valueOf(flags), includeDetails });
		String result = null;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("gsubs");
			command.SessionID(sessionID);
			// Project, paging and flag attributes go out in the same order for both overloads;
			// only incd at the end may be missing.
			command.Attribute("pgd", projectID, false);
			command.Attribute("bb", blockBegin);
			command.Attribute("bc", blockCount);
			command.Attribute("fg", flags);
			// A null includeDetails, which comes only from the shorter overload, skips incd.
			if (includeDetails != null)
				command.Attribute("incd", includeDetails.booleanValue() ? 1 : 0);
			command.CloseNodeTag();
			command.CloseCommand();
			result = readString(execute(command, sessionID, "GetSubscriptions"));
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "GetSubscriptions", "RETURN", result);
		}
	}

	/**
	 * Uses the same gsubs tag as the paging overloads but filters by project, owner, contact,
	 * object, trigger and delivery type; it sends no fg or incd.
	 */
	public String GetSubscriptions(String sessionID, String projectID, String ownerID, String contactID, String objectID, String triggerID, String deliveryType, int blockBegin, int blockCount) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "GetSubscriptions", "ENTRY", new Object[] { sessionID, projectID, ownerID, contactID, objectID, triggerID, deliveryType,
				String.valueOf(blockBegin), String.valueOf(blockCount) });
		String result = null;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("gsubs");
			command.SessionID(sessionID);
			// The filter attributes go ahead of bb and bc, matching the order GetSubscriptionCount
			// writes them in.
			writeSubscriptionFilter(command, projectID, ownerID, contactID, objectID, triggerID, deliveryType);
			command.Attribute("bb", blockBegin);
			command.Attribute("bc", blockCount);
			command.CloseNodeTag();
			command.CloseCommand();
			result = readString(execute(command, sessionID, "GetSubscriptions"));
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "GetSubscriptions", "RETURN", result);
		}
	}

	/**
	 * Shares the filter with the filtered GetSubscriptions but sends gsubc with fg instead of bb
	 * and bc, and returns the reply as a string.
	 */
	public String GetSubscriptionCount(String sessionID, String projectID, String ownerID, String contactID, String objectID, String triggerID, String deliveryType, int flags) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "GetSubscriptionCount", "ENTRY", new Object[] { sessionID, projectID, ownerID, contactID, objectID, triggerID, deliveryType,
				String.valueOf(flags) });
		String result = null;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("gsubc");
			command.SessionID(sessionID);
			// The same six filter attributes as in GetSubscriptions keep a count and its listing
			// aligned when both get the same arguments.
			writeSubscriptionFilter(command, projectID, ownerID, contactID, objectID, triggerID, deliveryType);
			command.Attribute("fg", flags);
			command.CloseNodeTag();
			command.CloseCommand();
			result = readString(execute(command, sessionID, "GetSubscriptionCount"));
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "GetSubscriptionCount", "RETURN", result);
		}
	}

	/**
	 * The project, owner, contact, object, trigger and delivery type filter shared by the filtered
	 * GetSubscriptions and GetSubscriptionCount.
	 */
	private static void writeSubscriptionFilter(CDSSXMLCommand command, String projectID, String ownerID, String contactID, String objectID, String triggerID, String deliveryType)
	{
		// The first five attributes are written with false and only the delivery type with true,
		// so a change to that flag must be made per attribute.
		command.Attribute("pgd", projectID, false);
		command.Attribute("owner_id", ownerID, false);
		command.Attribute(XMLTags.Att_ContactID, contactID, false);
		command.Attribute("oid", objectID, false);
		command.Attribute(XMLTags.Att_TriggerId, triggerID, false);
		command.Attribute(XMLTags.Att_DeliveryType, deliveryType, true);
	}

	/**
	 * Sends gsub with the subscription ID as the only attribute and returns the reply string.
	 */
	public String GetSubscription(String sessionID, String subscriptionID) throws MSTRWebAPIException
	{
		return getByIdCommand("gsub", "GetSubscription", sessionID, XMLTags.Att_SubscriptionId, subscriptionID);
	}

	/**
	 * Sends rsub with the subscription ID and discards the reply; only a negative result code is
	 * reported, as an exception.
	 */
	public void RemoveSubscription(String sessionID, String subscriptionID) throws MSTRWebAPIException
	{
		sendIdCommand("rsub", "RemoveSubscription", sessionID, XMLTags.Att_SubscriptionId, subscriptionID);
	}

	/**
	 * Passes a null holder, so the reply string is read but thrown away.
	 */
	@Deprecated
	public void SaveSubscription(String sessionID, String subscriptionXML) throws MSTRWebAPIException
	{
		SaveSubscription(sessionID, subscriptionXML, null);
	}

	/**
	 * The reply string goes into result when one is given.
	 */
	public void SaveSubscription(String sessionID, String subscriptionXML, StringWrapper result) throws MSTRWebAPIException
	{
		// The subscription XML is written as the content of svsub; a failure throws here, before
		// the holder is touched.
		String reply = sendXMLCommand("svsub", "SaveSubscription", sessionID, subscriptionXML);
		// The holder is only written on success, so it keeps its old value when the call throws.
		if (result != null)
			result.setString(reply);
	}

	/**
	 * A null attribute name makes idCommand write only the session ID, so gdevs carries no ID.
	 */
	public String GetAllDevices(String sessionID) throws MSTRWebAPIException
	{
		return getByIdCommand("gdevs", "GetAllDevices", sessionID, null, null);
	}

	/**
	 * Passes null options, which leaves opt out of the command.
	 */
	public String SaveAddress(String sessionID, String contactID, String addressXML) throws MSTRWebAPIException
	{
		return saveAddress(sessionID, contactID, addressXML, null);
	}

	/**
	 * Passes options through unchanged; a null here also leaves opt out, the same as the
	 * three-argument overload.
	 */
	public String SaveAddress(String sessionID, String contactID, String addressXML, String options) throws MSTRWebAPIException
	{
		return saveAddress(sessionID, contactID, addressXML, options);
	}

	private String saveAddress(String sessionID, String contactID, String addressXML, String options) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "SaveAddress", "ENTRY", new Object[] { sessionID, contactID, addressXML, options });
		String result = null;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("svadr");
			command.SessionID(sessionID);
			command.Attribute(XMLTags.Att_ContactID, contactID, false);
			// Unlike GetContactsBySearch, which always writes opt, this writes it only when
			// options is given.
			if (options != null)
				command.Attribute("opt", options, true);
			command.CloseTag();
			// The address XML becomes the content of svadr, written after the contact ID and
			// options attributes.
			command.Node(addressXML);
			command.CloseNode("svadr");
			command.CloseCommand();
			result = readString(execute(command, sessionID, "SaveAddress"));
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "SaveAddress", "RETURN", result);
		}
	}

	/**
	 * Sends gadr with address_id as the only attribute, which is a literal here rather than an
	 * XMLTags constant, and returns the reply string.
	 */
	public String GetAddress(String sessionID, String addressID) throws MSTRWebAPIException
	{
		return getByIdCommand("gadr", "GetAddress", sessionID, "address_id", addressID);
	}

	/**
	 * Sends lcu with the contacts and the user as attributes only, and discards the reply.
	 */
	public void LinkContactsWithUser(String sessionID, String contactIDs, String userID) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "LinkContactsWithUser", "ENTRY", new Object[] { sessionID, contactIDs, userID });
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("lcu");
			command.SessionID(sessionID);
			// The contact IDs go out as the one string the caller gave.
			command.Attribute("contact_ids", contactIDs, false);
			// The user ID goes out under the same consumer attribute that getObjectInfo uses for
			// checkSubscriptionACL.
			command.Attribute(XMLTags.Att_ConsumerId, userID, false);
			command.CloseNodeTag();
			command.CloseCommand();
			execute(command, sessionID, "LinkContactsWithUser");
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "LinkContactsWithUser", "RETURN");
		}
	}

	/**
	 * Sends the trigger-event tag with the event under oid and ignores the reply.
	 */
	public void TriggerEvent(String sessionID, String eventID) throws MSTRWebAPIException
	{
		sendIdCommand(XMLTags.Tag_TriggerEvent, "TriggerEvent", sessionID, "oid", eventID);
	}

	/**
	 * Sends the check tag with only the session ID and turns the reply into a boolean.
	 */
	public boolean CheckNCSCS(String sessionID) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "CheckNCSCS", "ENTRY", sessionID);
		// Stays false when execute throws, so the RETURN log then shows false.
		boolean result = false;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag(XMLTags.Tag_CheckNCSCS);
			command.SessionID(sessionID);
			command.CloseNodeTag();
			command.CloseCommand();
			CDSSMsg msg = execute(command, sessionID, "CheckNCSCS");
			// The reply is one int; nonzero means true. No body means false.
			msg.MsgBegin();
			result = msg.isThereData() && msg.UnPackInt() != 0;
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "CheckNCSCS", "RETURN", String.valueOf(result));
		}
	}

	/**
	 * Sends the settings tag with the project under pgd and returns the reply string.
	 */
	public String GetProjectDSSettings(String sessionID, String projectID) throws MSTRWebAPIException
	{
		return getByIdCommand(XMLTags.Tag_GetDSSettings, "GetProjectDSSettings", sessionID, "pgd", projectID);
	}

	/**
	 * The recipients XML becomes the content of the add-recipients tag, and the reply string is
	 * returned.
	 */
	public String AddRecipients(String sessionID, String recipientsXML) throws MSTRWebAPIException
	{
		return sendXMLCommand(XMLTags.Tag_AddRecipients, "AddRecipients", sessionID, recipientsXML);
	}

	/**
	 * Sends the schedules XML as the content of spas; the reply is read by sendXMLCommand but not
	 * returned.
	 */
	public void SaveProjectsAssociatedSchedules(String sessionID, String schedulesXML) throws MSTRWebAPIException
	{
		sendXMLCommand("spas", "SaveProjectsAssociatedSchedules", sessionID, schedulesXML);
	}

	/**
	 * Schedules and users use one builder that differs only by tag, soas here and soau below.
	 */
	public void SaveObjectAssociatedSchedules(String sessionID, String projectID, String objectID, int objectType, String addedSchedules, String removedSchedules) throws MSTRWebAPIException
	{
		saveAssociations("soas", "SaveObjectAssociatedSchedules", sessionID, projectID, objectID, objectType, addedSchedules, removedSchedules);
	}

	/**
	 * Same command shape as SaveObjectAssociatedSchedules with the soau tag, so both change
	 * together in saveAssociations.
	 */
	public void SaveObjectAssociatedUsers(String sessionID, String projectID, String objectID, int objectType, String addedUsers, String removedUsers) throws MSTRWebAPIException
	{
		saveAssociations("soau", "SaveObjectAssociatedUsers", sessionID, projectID, objectID, objectType, addedUsers, removedUsers);
	}

	/**
	 * The added and removed items go out as the contents of &lt;adds&gt; and &lt;rms&gt;, written as
	 * given.
	 */
	private void saveAssociations(String tag, String method, String sessionID, String projectID, String objectID, int objectType, String added, String removed) throws MSTRWebAPIException
	{
		// method is used as the log name and as the method passed on failure, so each public
		// caller is reported under its own name.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, method, "ENTRY", new Object[] { sessionID, projectID, objectID, String.valueOf(objectType), added, removed });
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag(tag);
			command.SessionID(sessionID);
			// Project, object ID and object type go out as attributes of the element; only the
			// added and removed lists go inside it.
			command.Attribute("pgd", projectID, false);
			command.Attribute("oid", objectID, false);
			command.Attribute("ot", objectType);
			command.CloseTag();
			// Both child tags are always written, even when one list is empty, with adds before
			// rms.
			command.ValueTag("adds", added);
			command.ValueTag("rms", removed);
			command.CloseNode(tag);
			command.CloseCommand();
			execute(command, sessionID, method);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, method, "RETURN");
		}
	}

	/**
	 * Like GetAllDevices, passes no attribute, so gpas carries only the session ID.
	 */
	public String GetProjectsAssociatedSchedules(String sessionID) throws MSTRWebAPIException
	{
		return getByIdCommand("gpas", "GetProjectsAssociatedSchedules", sessionID, null, null);
	}

	/**
	 * Passes no user, so no user attribute goes out for goas.
	 */
	public String GetObjectAssociatedSchedules(String sessionID, String objectID, int objectType, String projectID) throws MSTRWebAPIException
	{
		return getObjectInfo("goas", "GetObjectAssociatedSchedules", sessionID, objectID, objectType, projectID, null);
	}

	/**
	 * Passes no user, so goau differs from the schedules call only in its tag.
	 */
	public String getObjectAssociatedUsers(String sessionID, String objectID, int objectType, String projectID) throws MSTRWebAPIException
	{
		return getObjectInfo("goau", "getObjectAssociatedUsers", sessionID, objectID, objectType, projectID, null);
	}

	/**
	 * The only caller that passes a user ID, which adds the consumer attribute after oid, ot and
	 * pgd.
	 */
	public String checkSubscriptionACL(String sessionID, String objectID, int objectType, String projectID, String userID) throws MSTRWebAPIException
	{
		return getObjectInfo("csacl", "checkSubscriptionACL", sessionID, objectID, objectType, projectID, userID);
	}

	/**
	 * Sends oid, ot and pgd, plus user_id when a user is given, and returns the reply string.
	 */
	private String getObjectInfo(String tag, String method, String sessionID, String objectID, int objectType, String projectID, String userID) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, method, "ENTRY", new Object[] { sessionID, objectID, String.valueOf(objectType), projectID, userID });
		String result = null;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag(tag);
			command.SessionID(sessionID);
			command.Attribute("oid", objectID, false);
			command.Attribute("ot", objectType);
			command.Attribute("pgd", projectID, false);
			// A null user leaves the attribute out, which is what the two association getters rely
			// on.
			if (userID != null)
				command.Attribute(XMLTags.Att_ConsumerId, userID, false);
			command.CloseNodeTag();
			command.CloseCommand();
			result = readString(execute(command, sessionID, method));
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, method, "RETURN", result);
		}
	}

	/**
	 * removeAddresses goes out as rma 1 or 0, and the reply is discarded.
	 */
	public void RemoveContacts(String sessionID, String contactIDs, boolean removeAddresses) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "RemoveContacts", "ENTRY", new Object[] { sessionID, contactIDs, String.valueOf(removeAddresses) });
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("rcts");
			command.SessionID(sessionID);
			command.Attribute("contact_ids", contactIDs, false);
			command.Attribute("rma", removeAddresses ? 1 : 0);
			command.CloseNodeTag();
			command.CloseCommand();
			execute(command, sessionID, "RemoveContacts");
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "RemoveContacts", "RETURN");
		}
	}

	/**
	 * Unlike GetAllContacts, this sends no sort, group, type or status attributes, and it writes
	 * opt whether or not options is null.
	 */
	public String GetContactsBySearch(String sessionID, int blockBegin, int blockCount, int flags, String searchPattern, String options) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "GetContactsBySearch", "ENTRY", new Object[] { sessionID, String.valueOf(blockBegin), String.valueOf(blockCount), String.valueOf(flags), searchPattern, options });
		String result = null;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("gctss");
			command.SessionID(sessionID);
			command.Attribute("bb", blockBegin);
			command.Attribute("bc", blockCount);
			command.Attribute("fg", flags);
			command.Attribute("ptn", searchPattern, true);
			// Written with the same true flag as ptn, while the ID attributes elsewhere use false.
			command.Attribute("opt", options, true);
			command.CloseNodeTag();
			command.CloseCommand();
			result = readString(execute(command, sessionID, "GetContactsBySearch"));
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "GetContactsBySearch", "RETURN", result);
		}
	}

	/**
	 * Sends the tag with one ID attribute (none when attribute is null) and no content; the reply
	 * is not read.
	 */
	private void sendIdCommand(String tag, String method, String sessionID, String attribute, String id) throws MSTRWebAPIException
	{
		// Only the session and ID are logged, not the tag or attribute name; method tells the
		// calls apart.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, method, "ENTRY", new Object[] { sessionID, id });
		try
		{
			execute(idCommand(tag, sessionID, attribute, id), sessionID, method);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, method, "RETURN");
		}
	}

	/**
	 * Like sendIdCommand, but returns the reply string.
	 */
	private String getByIdCommand(String tag, String method, String sessionID, String attribute, String id) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, method, "ENTRY", new Object[] { sessionID, id });
		String result = null;
		try
		{
			// Builds, runs and reads in one step; a negative code throws from execute and leaves
			// result null for the RETURN log.
			result = readString(execute(idCommand(tag, sessionID, attribute, id), sessionID, method));
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, method, "RETURN", result);
		}
	}

	/**
	 * Shared by sendIdCommand and getByIdCommand, so both send exactly the same command shape.
	 */
	private static CDSSXMLCommand idCommand(String tag, String sessionID, String attribute, String id) throws MSTRWebAPIException
	{
		CDSSXMLCommand command = new CDSSXMLCommand();
		command.OpenCommand();
		command.OpenTag(tag);
		command.SessionID(sessionID);
		// GetAllDevices and GetProjectsAssociatedSchedules pass a null attribute, which gives a
		// command with the session ID alone.
		if (attribute != null)
			command.Attribute(attribute, id, false);
		// The command has no content, so the element ends here rather than being left open for
		// CloseNode.
		command.CloseNodeTag();
		command.CloseCommand();
		return command;
	}

	/**
	 * Sends the tag with the XML written as its content and returns the reply string.
	 */
	private String sendXMLCommand(String tag, String method, String sessionID, String xml) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, method, "ENTRY", new Object[] { sessionID, xml });
		String result = null;
		try
		{
			// Used by svsub, spas and the add-recipients tag; each puts its XML inside the element
			// and nowhere else.
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag(tag);
			command.SessionID(sessionID);
			// CloseTag leaves the element open for the XML; CloseNode with the same tag closes it.
			command.CloseTag();
			command.Node(xml);
			command.CloseNode(tag);
			command.CloseCommand();
			result = readString(execute(command, sessionID, method));
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, method, "RETURN", result);
		}
	}

	/**
	 * Sends the command on the session and returns the reply. A negative result code is thrown
	 * with the server's text, or the localized text for the code when none can be unpacked.
	 */
	private static CDSSMsg execute(CDSSXMLCommand command, String sessionID, String method) throws MSTRWebAPIException
	{
		// Each call gets its reply holder from CDSSMsg rather than from a field of this class.
		CDSSMsg msg = CDSSMsg.getInstance();
		command.Execute(sessionID, msg, 0);
		int code = msg.getResultCode();
		// Only negative codes fail: for example, -1 throws, while 0 or 1 returns the reply for the
		// caller to read.
		if (code < 0)
			throw EXCEPTION_HELPER.apiException(sessionID, msg, code, method);
		return msg;
	}

	/**
	 * The reply's one string; an empty reply gives "".
	 */
	private static String readString(CDSSMsg msg) throws MSTRWebAPIException
	{
		// MsgBegin comes before the data check and the unpack, the same order CheckNCSCS uses for
		// its int.
		msg.MsgBegin();
		// With no data the method returns "" instead of unpacking, so callers never get null from
		// here.
		if (!msg.isThereData())
			return "";
		return msg.UnPackString();
	}
}
