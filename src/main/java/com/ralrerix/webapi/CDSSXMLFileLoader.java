/*
 * Fetches graph images from the server with an lg command, then returns them as bytes, streams
 * them to a consumer, or writes them to a file. getLoadGraphComand builds the command shared by
 * all three LoadGraph overloads. apiException turns a negative result code into the exception they
 * throw. The byte-returning overload with an IntWrapper reports readiness through status, the one
 * without it throws unless status ends as 1, and SaveGraph writes that byte array to a file.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;

import java.io.FileOutputStream;
import java.io.IOException;

class CDSSXMLFileLoader
	implements IDSSXMLFileLoader
{

	CDSSXMLFileLoader()
	{
	}

	/**
	 * Throws unless the status variant reports 1. For example, it throws when the server answers
	 * with code 0 and a short reply, or with code 1 but fewer than 72 bytes, which leaves status
	 * 19.
	 */
	public byte[] LoadGraph(String sessionId, String messageId, String graphNode, int stateId, int imageType, String optionsNode)
		throws MSTRWebAPIException
	{
		IntWrapper status = new IntWrapper();
		byte graph[] = LoadGraph(sessionId, messageId, graphNode, stateId, imageType, optionsNode, status);
		if (status.getInt() != 1)
		{
			MSTRWebAPIException exception = new MSTRWebAPIException("Graph request not ready: status incorrect.  Please try again later.");
			Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLFileLoader", "LoadGraph", "EXCEPTION", exception);
			throw exception;
		} else
		{
			return graph;
		}
	}

	public byte[] LoadGraph(String sessionId, String messageId, String graphNode, int stateId, int imageType, String optionsNode, IntWrapper status)
		throws MSTRWebAPIException
	{
		byte graph[] = null;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLFileLoader", "LoadGraph", "ENTRY", new String[] {
				sessionId, messageId, graphNode, String.valueOf(stateId), String.valueOf(imageType), optionsNode
			});
		try
		{
			CDSSXMLCommand command = getLoadGraphComand(sessionId, messageId, graphNode, stateId, imageType, optionsNode);
			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionId, msg, 0);
			int resultCode = msg.getResultCode();
			if (resultCode < 0)
				throw apiException(resultCode, msg, "LoadGraph");
			// status first receives the raw result code. It becomes 1 when the reply has at least
			// 72 bytes, or 19 in place of 1 when a code-1 reply is shorter; a null status leaves
			// the caller only the return value.
			if (status != null)
				status.setInt(resultCode);
			// A reply of at least 72 bytes carries the graph data; status 1 marks it as ready
			if (msg.getSize() >= 72)
			{
				if (status != null)
					status.setInt(1);
				msg.MsgBegin();
				msg.UnPackBinarySize();
				IntWrapper binarySize = new IntWrapper();
				// graph stays null for a short reply, so this variant can return null without an
				// exception.
				graph = msg.UnPackBinary(binarySize);
			} else
			if (status != null && status.getInt() == 1)
				status.setInt(19);
		}
		catch (MSTRWebAPIException e)
		{
			Log.logger.throwing("com.ralrerix.webapi.CDSSXMLFileLoader", "LoadGraph", e);
			throw e;
		}
		catch (RuntimeException e)
		{
			Log.logger.throwing("com.ralrerix.webapi.CDSSXMLFileLoader", "LoadGraph", e);
			throw e;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLFileLoader", "LoadGraph", "RETURN", graph);
		}
		return graph;
	}

	public void LoadGraph(String sessionId, String messageId, String graphNode, int stateId, int imageType, String optionsNode, IContentConsumer consumer)
		throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLFileLoader", "LoadGraph", "ENTRY", new String[] {
				sessionId, messageId, graphNode, String.valueOf(stateId), String.valueOf(imageType), optionsNode
			});
		// Starts at 0 so the RETURN log has a value even when the command fails before a code is
		// read.
		int resultCode = 0;
		try
		{
			CDSSXMLCommand command = getLoadGraphComand(sessionId, messageId, graphNode, stateId, imageType, optionsNode);
			CDSSMsg msg = CDSSMsg.getInstance();
			// The consumer is attached before Execute; the method returns nothing, so the caller
			// gets the graph content only through the consumer.
			msg.setConsumer(consumer);
			command.Execute(sessionId, msg, 0);
			resultCode = msg.getResultCode();
			if (resultCode < 0)
				throw apiException(resultCode, msg, "LoadGraph");
		}
		catch (MSTRWebAPIException e)
		{
			Log.logger.throwing("com.ralrerix.webapi.CDSSXMLFileLoader", "LoadGraph", e);
			throw e;
		}
		catch (RuntimeException e)
		{
			Log.logger.throwing("com.ralrerix.webapi.CDSSXMLFileLoader", "LoadGraph", e);
			throw e;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLFileLoader", "LoadGraph", "RETURN", new Integer(resultCode));
		}
	}

	/**
	 * Builds and logs the exception but returns it, so each caller writes throw apiException(...)
	 * itself. If the error text can't be unpacked from the reply, the text comes from ErrorMsgLib
	 * for the result code.
	 */
	private MSTRWebAPIException apiException(int resultCode, CDSSMsg msg, String methodName)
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
		Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLFileLoader", methodName, "EXCEPTION", exception);
		return exception;
	}

	/**
	 * Builds the lg command: messageId, stateId and imageType become the mid, stid and imt
	 * attributes, then graphNode and optionsNode follow as child nodes in that order.
	 */
	private CDSSXMLCommand getLoadGraphComand(String sessionId, String messageId, String graphNode, int stateId, int imageType, String optionsNode) throws MSTRWebAPIException
	{
		CDSSXMLCommand command = new CDSSXMLCommand();
		command.OpenCommand();
		command.OpenTag("lg");
		command.SessionID(sessionId);
		command.Attribute("mid", messageId, false);
		command.Attribute("stid", stateId);
		command.Attribute("imt", imageType);
		command.CloseTag();
		command.Node(graphNode);
		command.Node(optionsNode);
		command.CloseNode("lg");
		command.CloseCommand();
		return command;
	}

	public void SaveGraph(String sessionId, String messageId, String fileName, String graphNode, int stateId, int imageType, String optionsNode)
		throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLFileLoader", "SaveGraph", "ENTRY", new String[] {
				sessionId, messageId, fileName, graphNode, String.valueOf(stateId), String.valueOf(imageType), optionsNode
			});
		// Stays null until the file is opened, so the finally block closes only a stream that
		// exists.
		FileOutputStream stream = null;
		try
		{
			try
			{
				// LoadGraph runs first, so FileOutputStream creates or truncates the file only after the graph is loaded.
				byte graph[] = LoadGraph(sessionId, messageId, graphNode, stateId, imageType, optionsNode);
				stream = new FileOutputStream(fileName);
				stream.write(graph);
			}
			catch (IOException e)
			{
				// An IOException from opening or writing the file becomes an MSTRWebAPIException
				// naming the file; the outer handler then logs it again as thrown.
				MSTRWebAPIException exception = new MSTRWebAPIException("Unable to write graph to file " + fileName + ": " + e.getMessage());
				Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLFileLoader", "SaveGraph", "EXCEPTION", exception);
				throw exception;
			}
		}
		catch (MSTRWebAPIException e)
		{
			Log.logger.throwing("com.ralrerix.webapi.CDSSXMLFileLoader", "SaveGraph", e);
			throw e;
		}
		catch (RuntimeException e)
		{
			Log.logger.throwing("com.ralrerix.webapi.CDSSXMLFileLoader", "SaveGraph", e);
			throw e;
		}
		finally
		{
			if (stream != null)
				try
				{
					stream.close();
				}
				catch (IOException ignored) { }
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLFileLoader", "SaveGraph", "RETURN");
		}
	}

	private static final String CLASSNAME = "com.ralrerix.webapi.CDSSXMLFileLoader";
}
