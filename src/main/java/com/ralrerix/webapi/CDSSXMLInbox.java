/*
 * Each public method logs its arguments at FINE, builds one command element with the session ID
 * and attributes, and passes it to execute, which runs it and rejects negative result codes.
 * String results then go through readString. IsMessageSaved reads an int instead, and the void
 * methods ignore the reply. The two GetInboxMessages overloads share one builder, and so do the
 * two remove calls. A change to either command's shape belongs in that shared method. The RETURN
 * log sits in a finally block, so it is also written when execute throws.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;

/**
 * Inbox (history list) calls. Each builds one XML command, sends it on the caller's session and
 * reads back the reply; a negative result code becomes an MSTRWebAPIException that is logged
 * before it is thrown.
 */
class CDSSXMLInbox implements IDSSXMLInbox
{
	/**
	 * The source class for every log call here, and also passed to ExceptionHelper for the
	 * exceptions it builds.
	 */
	private static final String CLASSNAME = "com.ralrerix.webapi.CDSSXMLInbox";
	/**
	 * One helper, shared through execute by every method in the class.
	 */
	private static final ExceptionHelper EXCEPTION_HELPER = new ExceptionHelper(CLASSNAME);

	/**
	 * Package-private, so only code in this package can create the inbox.
	 */
	CDSSXMLInbox()
	{
	}

	/**
	 * The short overload sends only mid, with no fg or dst.
	 */
	public String DuplicateMessage(String sessionID, String messageID) throws MSTRWebAPIException
	{
		// The guard keeps the argument array from being built when FINE is off.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "DuplicateMessage", "ENTRY", new Object[] { sessionID, messageID });
		// Stays null when execute throws, so the RETURN log then shows null.
		String result = null;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("dupmsg");
			command.SessionID(sessionID);
			command.Attribute("mid", messageID, false);
			// No body follows, so the element is closed with CloseNodeTag rather than CloseTag
			// plus CloseNode.
			command.CloseNodeTag();
			command.CloseCommand();
			result = readString(execute(command, sessionID, "DuplicateMessage"));
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "DuplicateMessage", "RETURN", result);
		}
	}

	public String DuplicateMessage(String sessionID, String messageID, String destinationID, int inboxFlags) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "DuplicateMessage", "ENTRY", new Object[] { sessionID, messageID, destinationID, String.valueOf(inboxFlags) });
		String result = null;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("dupmsg");
			command.SessionID(sessionID);
			command.Attribute("mid", messageID, false);
			// fg is always written, so an inboxFlags of 0 goes out as fg="0".
			command.Attribute("fg", inboxFlags);
			// The destinations go out as the one comma-delimited string the caller gave.
			command.Attribute("dst", destinationID, false);
			command.CloseNodeTag();
			command.CloseCommand();
			result = readString(execute(command, sessionID, "DuplicateMessage"));
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "DuplicateMessage", "RETURN", result);
		}
	}

	/**
	 * bb and bc go out exactly as given, with no range check here.
	 */
	public String GetInboxMessages(String sessionID, int inboxFlags, int blockBegin, int blockCount, String inboxFilter, String filterOptions) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "GetInboxMessages", "ENTRY", new Object[] { sessionID, String.valueOf(inboxFlags), String.valueOf(blockBegin), String.valueOf(blockCount), inboxFilter, filterOptions });
		String result = null;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("gim");
			command.SessionID(sessionID);
			command.Attribute("fg", inboxFlags);
			command.Attribute("bb", blockBegin);
			command.Attribute("bc", blockCount);
			// Null options leave the fo attribute out, as in the overload without options.
			if (filterOptions != null)
				command.Attribute("fo", filterOptions, true);
			// CloseTag ends only the start tag and leaves gim open, so the filter below becomes
			// its body. The CloseNode("gim") that follows is what closes it.
			command.CloseTag();
			// The filter is written as it is, so it may be an XML fragment; null or "" sends none.
			command.Node(inboxFilter);
			command.CloseNode("gim");
			command.CloseCommand();
			result = readString(execute(command, sessionID, "GetInboxMessages"));
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "GetInboxMessages", "RETURN", result);
		}
	}

	public String GetInboxMessages(String sessionID, int inboxFlags, int blockBegin, int blockCount, String inboxFilter) throws MSTRWebAPIException
	{
		// A null filterOptions makes the full overload skip fo.
		return GetInboxMessages(sessionID, inboxFlags, blockBegin, blockCount, inboxFilter, null);
	}

	public boolean IsMessageSaved(String sessionID, String messageID) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "IsMessageSaved", "ENTRY", new Object[] { sessionID, messageID });
		// Starts as false, so the RETURN log shows false when execute throws.
		boolean result = false;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("ims");
			command.SessionID(sessionID);
			command.Attribute("mid", messageID, false);
			command.CloseNodeTag();
			command.CloseCommand();
			CDSSMsg msg = execute(command, sessionID, "IsMessageSaved");
			// The reply is one int; nonzero means the message is still saved. No body means not saved.
			msg.MsgBegin();
			// The && keeps UnPackInt from running on an empty reply. For example, a reply holding
			// 0 gives false, and one holding 2 gives true.
			result = msg.isThereData() && msg.UnPackInt() != 0;
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "IsMessageSaved", "RETURN", String.valueOf(result));
		}
	}

	public String RemoveFromInbox(String sessionID, String messageID, int inboxFlags) throws MSTRWebAPIException
	{
		// Differs from RemoveInboxMessage only in the tag and the method name used for logs and
		// errors.
		return removeMessage("rfi", "RemoveFromInbox", sessionID, messageID, inboxFlags);
	}

	public String RemoveInboxMessage(String sessionID, String messageID, int inboxFlags) throws MSTRWebAPIException
	{
		return removeMessage("rim", "RemoveInboxMessage", sessionID, messageID, inboxFlags);
	}

	/**
	 * Both remove calls send mid and fg and return the reply string; only the tag differs.
	 */
	private String removeMessage(String tag, String method, String sessionID, String messageID, int inboxFlags) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, method, "ENTRY", new Object[] { sessionID, messageID, String.valueOf(inboxFlags) });
		String result = null;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag(tag);
			command.SessionID(sessionID);
			command.Attribute("mid", messageID, false);
			command.Attribute("fg", inboxFlags);
			command.CloseNodeTag();
			command.CloseCommand();
			// The public method's name is passed on, so logs and exceptions name RemoveFromInbox
			// or RemoveInboxMessage and not this helper.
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
	 * stateID goes out as stid next to mid and fg, and nothing is read back from the reply.
	 */
	public void SaveToInbox(String sessionID, String messageID, int inboxFlags, int stateID) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "SaveToInbox", "ENTRY", new Object[] { sessionID, messageID, String.valueOf(inboxFlags), String.valueOf(stateID) });
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("sti");
			command.SessionID(sessionID);
			command.Attribute("mid", messageID, false);
			command.Attribute("fg", inboxFlags);
			command.Attribute("stid", stateID);
			command.CloseNodeTag();
			command.CloseCommand();
			// The reply is dropped; only a negative result code changes the outcome.
			execute(command, sessionID, "SaveToInbox");
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "SaveToInbox", "RETURN");
		}
	}

	/**
	 * Sends only the message id. A failure shows up solely through the exception from execute.
	 */
	public void SetMessageStatus(String sessionID, String messageID) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "SetMessageStatus", "ENTRY", new Object[] { sessionID, messageID });
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("sms");
			command.SessionID(sessionID);
			command.Attribute("mid", messageID, false);
			command.CloseNodeTag();
			command.CloseCommand();
			execute(command, sessionID, "SetMessageStatus");
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "SetMessageStatus", "RETURN");
		}
	}

	public void UpdateMessageDisplayName(String sessionID, String messageID, String displayName) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "UpdateMessageDisplayName", "ENTRY", new Object[] { sessionID, messageID, displayName });
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("umdn");
			command.SessionID(sessionID);
			command.Attribute("mid", messageID, false);
			command.Attribute("n", displayName, true);
			command.CloseNodeTag();
			command.CloseCommand();
			// As in the other void methods, success is simply the absence of an exception.
			execute(command, sessionID, "UpdateMessageDisplayName");
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "UpdateMessageDisplayName", "RETURN");
		}
	}

	/**
	 * Sends the command on the session and returns the reply. A negative result code is thrown
	 * with the server's text, or the localized text for the code when none can be unpacked.
	 */
	private static CDSSMsg execute(CDSSXMLCommand command, String sessionID, String method) throws MSTRWebAPIException
	{
		CDSSMsg msg = CDSSMsg.getInstance();
		// The third argument is 0 on every call in this class.
		command.Execute(sessionID, msg, 0);
		// Zero and positive codes both count as success and return the reply unchanged.
		int code = msg.getResultCode();
		if (code < 0)
			throw EXCEPTION_HELPER.apiException(sessionID, msg, code, method);
		return msg;
	}

	/**
	 * The reply's one string; an empty reply gives "".
	 */
	private static String readString(CDSSMsg msg) throws MSTRWebAPIException
	{
		// Rewinds the reply to its start before the data check and the unpack, the same order
		// IsMessageSaved uses.
		msg.MsgBegin();
		if (!msg.isThereData())
			return "";
		// Reads only the first string; anything after it in the reply is ignored.
		return msg.UnPackString();
	}
}
