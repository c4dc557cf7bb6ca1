/*
 * Sends element and hierarchy requests to the server as XML commands and returns the server's
 * string reply. Each method builds one command with CDSSXMLCommand in a fixed order: open command,
 * open tag, session id, attributes, close tag, child nodes, close node, close command. It then
 * executes the command for the session into a CDSSMsg and reads that message. A negative result
 * code becomes an MSTRWebAPIException carrying the message's error text, or a localized text for
 * the code when that text can't be unpacked; otherwise the unpacked string is returned. Every
 * method logs entry and return at FINE and logs exceptions before rethrowing them.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;

class CDSSXMLElementServer
	implements IDSSXMLElementServer
{

	CDSSXMLElementServer()
	{
	}

	/**
	 * Requests the elements of attribute attributeId as a ge command. flags, blockBegin and
	 * blockCount become the fg, bb and bc attributes, and the four node strings are added as child
	 * nodes in argument order.
	 */
	public String GetElements(String sessionId, String attributeId, String firstNode, String secondNode, String thirdNode, String fourthNode, int flags, int blockBegin, 
			int blockCount)
		throws MSTRWebAPIException
	{
		// Stays null unless the reply is unpacked, so the RETURN entry in the finally block logs
		// null for any failed call.
		String result = null;
		// The level check keeps the argument array from being built when FINE logging is off.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLElementServer", "GetElements", "ENTRY", new String[] {
				sessionId, attributeId, firstNode, secondNode, thirdNode, fourthNode, String.valueOf(flags), String.valueOf(blockBegin), String.valueOf(blockCount)
			});
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("ge");
			command.SessionID(sessionId);
			command.Attribute("atid", attributeId, false);
			command.Attribute("fg", flags);
			command.Attribute("bb", blockBegin);
			command.Attribute("bc", blockCount);
			// Attributes are added between OpenTag and CloseTag, and the nodes after it, inside ge
			// until CloseNode.
			command.CloseTag();
			command.Node(firstNode);
			command.Node(secondNode);
			command.Node(thirdNode);
			command.Node(fourthNode);
			command.CloseNode("ge");
			command.CloseCommand();
			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionId, msg, 0);
			int resultCode = msg.getResultCode();
			// A negative code marks a failed request; zero and positive codes fall through to
			// reading the result string.
			if (resultCode < 0)
			{
				String errorMessage = "";
				// MsgBegin is called before each UnPackString in this method, for the error text
				// here and for the result below.
				msg.MsgBegin();
				try
				{
					errorMessage = msg.UnPackString();
				}
				catch (MSTRWebAPIException unpackException)
				{
					// If the reply has no readable error text, the message is looked up by the
					// result code, so the exception still gets a text tied to that code.
					errorMessage = ErrorMsgLib.getAndFormatString(resultCode);
				}
				MSTRWebAPIException exception = new MSTRWebAPIException(errorMessage, resultCode);
				// This exception is also caught by the MSTRWebAPIException handler below, so it is
				// logged once here at SEVERE and once more as thrown.
				Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLElementServer", "GetElements", "EXCEPTION", exception);
				throw exception;
			}
			msg.MsgBegin();
			result = msg.UnPackString();
		}
		catch (MSTRWebAPIException e)
		{
			// Both handlers only log and rethrow the same exception object, so callers see the
			// original exception.
			Log.logger.throwing("com.ralrerix.webapi.CDSSXMLElementServer", "GetElements", e);
			throw e;
		}
		catch (RuntimeException e)
		{
			Log.logger.throwing("com.ralrerix.webapi.CDSSXMLElementServer", "GetElements", e);
			throw e;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLElementServer", "GetElements", "RETURN", result);
		}
		return result;
	}

	/**
	 * Same request as GetElements, with one more child node, fifthNode, appended after fourthNode
	 * inside ge.
	 */
	public String GetElementsEx(String sessionId, String attributeId, String firstNode, String secondNode, String thirdNode, String fourthNode, int flags, int blockBegin, 
			int blockCount, String fifthNode)
		throws MSTRWebAPIException
	{
		String result = null;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLElementServer", "GetElementsEx", "ENTRY", new String[] {
				sessionId, attributeId, firstNode, secondNode, thirdNode, fourthNode, String.valueOf(flags), String.valueOf(blockBegin), String.valueOf(blockCount), fifthNode
			});
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("ge");
			command.SessionID(sessionId);
			command.Attribute("atid", attributeId, false);
			command.Attribute("fg", flags);
			command.Attribute("bb", blockBegin);
			command.Attribute("bc", blockCount);
			command.CloseTag();
			command.Node(firstNode);
			command.Node(secondNode);
			command.Node(thirdNode);
			command.Node(fourthNode);
			command.Node(fifthNode);
			command.CloseNode("ge");
			command.CloseCommand();
			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionId, msg, 0);
			int resultCode = msg.getResultCode();
			if (resultCode < 0)
			{
				String errorMessage = "";
				msg.MsgBegin();
				try
				{
					errorMessage = msg.UnPackString();
				}
				catch (MSTRWebAPIException unpackException)
				{
					errorMessage = ErrorMsgLib.getAndFormatString(resultCode);
				}
				MSTRWebAPIException exception = new MSTRWebAPIException(errorMessage, resultCode);
				Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLElementServer", "GetElementsEx", "EXCEPTION", exception);
				throw exception;
			}
			msg.MsgBegin();
			result = msg.UnPackString();
		}
		catch (MSTRWebAPIException e)
		{
			Log.logger.throwing("com.ralrerix.webapi.CDSSXMLElementServer", "GetElementsEx", e);
			throw e;
		}
		catch (RuntimeException e)
		{
			Log.logger.throwing("com.ralrerix.webapi.CDSSXMLElementServer", "GetElementsEx", e);
			throw e;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLElementServer", "GetElementsEx", "RETURN", result);
		}
		return result;
	}

	/**
	 * Requests a dimension hierarchy as a ghe command: dimension id dmid, optional atid, flags fg,
	 * levels lv, block count bc and one child node nodeXml. Error handling and result reading
	 * match GetElements.
	 */
	public String GetHierarchy(String sessionId, String dimensionId, String attributeId, String nodeXml, int flags, int levels, int blockCount)
		throws MSTRWebAPIException
	{
		String result = null;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLElementServer", "GetHierarchy", "ENTRY", new String[] {
				sessionId, dimensionId, attributeId, nodeXml, String.valueOf(flags), String.valueOf(levels), String.valueOf(blockCount)
			});
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("ghe");
			command.SessionID(sessionId);
			command.Attribute("dmid", dimensionId, false);
			// atid is sent only for a non-empty id; for attributeId null or "" the attribute is
			// left out, while dmid is always added.
			if (attributeId != null && attributeId.length() > 0)
				command.Attribute("atid", attributeId, false);
			command.Attribute("fg", flags);
			command.Attribute("lv", levels);
			command.Attribute("bc", blockCount);
			command.CloseTag();
			command.Node(nodeXml);
			command.CloseNode("ghe");
			command.CloseCommand();
			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionId, msg, 0);
			int resultCode = msg.getResultCode();
			if (resultCode < 0)
			{
				String errorMessage = "";
				msg.MsgBegin();
				try
				{
					errorMessage = msg.UnPackString();
				}
				catch (MSTRWebAPIException unpackException)
				{
					errorMessage = ErrorMsgLib.getAndFormatString(resultCode);
				}
				MSTRWebAPIException exception = new MSTRWebAPIException(errorMessage, resultCode);
				Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLElementServer", "GetHierarchy", "EXCEPTION", exception);
				throw exception;
			}
			msg.MsgBegin();
			result = msg.UnPackString();
		}
		catch (MSTRWebAPIException e)
		{
			Log.logger.throwing("com.ralrerix.webapi.CDSSXMLElementServer", "GetHierarchy", e);
			throw e;
		}
		catch (RuntimeException e)
		{
			Log.logger.throwing("com.ralrerix.webapi.CDSSXMLElementServer", "GetHierarchy", e);
			throw e;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLElementServer", "GetHierarchy", "RETURN", result);
		}
		return result;
	}

	private static final String CLASSNAME = "com.ralrerix.webapi.CDSSXMLElementServer";
}
