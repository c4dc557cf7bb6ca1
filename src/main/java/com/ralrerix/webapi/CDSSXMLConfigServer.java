/*
 * Every call takes one path: build a CDSSXMLCommand, send it with execute, let checkResult turn a
 * negative code into an exception, then unpack the reply with readString. A command opens with
 * OpenCommand and OpenTag and writes its attributes. It then ends with CloseNodeTag for an empty
 * element, or with CloseTag, content and CloseNode when it carries XML. sendXMLCommand,
 * sendIntsCommand, getIntsCommand and intsCommand share this path for the plain tags; the other
 * methods repeat it inline to write their own attributes. executeSessionless takes execute's place
 * when there is no session and walks the cluster map's active nodes. The class keeps no state
 * besides its class name and exception helper, so one instance can serve any number of sessions.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.localization.XMLProjectLocaleUpdateModel;

import java.util.List;

/**
 * Configuration calls: server definitions, user deltas and privileges, licence compliance, DB
 * roles, metadata update, rekey and fences. Each builds one XML command, sends it on the caller's
 * session and reads back the reply; a negative result code becomes an MSTRWebAPIException that is
 * logged before it is thrown. SetProjectStatus and CheckKey have no session and go sessionless to
 * a node this library is connected to. Parameters the interface leaves unnamed (p1, p2, ...) go out
 * as attributes of the same name.
 */
class CDSSXMLConfigServer implements IDSSXMLConfigServer
{
	private static final String CLASSNAME = "com.ralrerix.webapi.CDSSXMLConfigServer";
	/**
	 * Every exception that checkResult throws is built here, tagged with this class's name, the
	 * method name and the result code.
	 */
	private static final ExceptionHelper EXCEPTION_HELPER = new ExceptionHelper(CLASSNAME);

	CDSSXMLConfigServer()
	{
	}

	public String CreateServerDef(String sessionState, String arg) throws MSTRWebAPIException
	{
		// arg becomes the element's content, and no pgd is written because projectID is passed as
		// null.
		return sendXMLCommand("csd", "CreateServerDef", sessionState, null, arg);
	}

	public String GetRepositoryProjects(String sessionState) throws MSTRWebAPIException
	{
		// With null for both projectID and content, grps goes out carrying only the session.
		return sendXMLCommand("grps", "GetRepositoryProjects", sessionState, null, null);
	}

	public String ModifyServerDef(String sessionState, String arg, String projectID) throws MSTRWebAPIException
	{
		// Only this call and GetFullUserPrivileges pass a project id, which sendXMLCommand writes
		// as pgd.
		return sendXMLCommand("msd", "ModifyServerDef", sessionState, projectID, arg);
	}

	public String SubmitUserDelta(String sessionState, String request) throws MSTRWebAPIException
	{
		return sendXMLCommand("sud", "SubmitUserDelta", sessionState, null, request);
	}

	public String GetFullUserPrivileges(String sessionState, String request, String projectID) throws MSTRWebAPIException
	{
		return sendXMLCommand("gfup", "GetFullUserPrivileges", sessionState, projectID, request);
	}

	/**
	 * Sends the tag with pgd when projectID is given and the XML written as its content, and
	 * returns the reply string.
	 */
	private String sendXMLCommand(String tag, String method, String sessionState, String projectID, String xml) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, method, "ENTRY", new Object[] { sessionState, projectID, xml });
		String result = null;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag(tag);
			// The session is written straight after the tag is opened, before pgd.
			command.SessionID(sessionState);
			if (projectID != null)
				command.Attribute("pgd", projectID, false);
			// CloseTag, not CloseNodeTag, leaves the element open, so the xml can be written as
			// its content before CloseNode closes it under the same tag.
			command.CloseTag();
			command.Node(xml);
			command.CloseNode(tag);
			command.CloseCommand();
			// execute throws on a negative code before readString runs, so on failure result stays
			// null and the finally block logs null.
			result = readString(execute(command, sessionState, method));
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, method, "RETURN", result);
		}
	}

	public void RefreshPerformanceLoggingSettings(String sessionState) throws MSTRWebAPIException
	{
		// The two refresh commands send only the session, and their reply is never read; a
		// negative code still reaches the caller as an exception.
		sendIntsCommand("rpls", "RefreshPerformanceLoggingSettings", sessionState);
	}

	public void RefreshDiagnosticsLoggingSettings(String sessionState) throws MSTRWebAPIException
	{
		sendIntsCommand("rdls", "RefreshDiagnosticsLoggingSettings", sessionState);
	}

	public void PerformComplianceCheck(String sessionState, int p1) throws MSTRWebAPIException
	{
		// p1 goes out as the attribute p1, and the reply is dropped.
		sendIntsCommand("pcc", "PerformComplianceCheck", sessionState, p1);
	}

	public String CheckLicenseCompliance(String sessionState, int p1, int p2, IntWrapper status) throws MSTRWebAPIException
	{
		// For example, CheckLicenseCompliance(s, 3, 5, st) sends clc with p1="3" and p2="5"; st
		// gets the result code only after execute has found it non-negative.
		return getIntsCommand("clc", "CheckLicenseCompliance", sessionState, status, p1, p2);
	}

	public String GetComplianceLevel(String sessionState, int p1, int p2) throws MSTRWebAPIException
	{
		// A null status means the result code is not handed back to the caller; only the reply
		// string is.
		return getIntsCommand("gcl", "GetComplianceLevel", sessionState, null, p1, p2);
	}

	public String GetCPULicenseCompliance(String sessionState, int p1) throws MSTRWebAPIException
	{
		return getIntsCommand("gcpulc", "GetCPULicenseCompliance", sessionState, null, p1);
	}

	public String GetNamedUserLicenseCompliance(String sessionState, int p1) throws MSTRWebAPIException
	{
		return getIntsCommand("gnulc", "GetNamedUserLicenseCompliance", sessionState, null, p1);
	}

	public String GetUsersPrivileges(String sessionState, int p1, int p2) throws MSTRWebAPIException
	{
		return getIntsCommand("gusps", "GetUsersPrivileges", sessionState, null, p1, p2);
	}

	/**
	 * Sends the tag with the ints as attributes p1, p2, ... and no content; the reply is not read.
	 */
	private void sendIntsCommand(String tag, String method, String sessionState, int... values) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, method, "ENTRY", new Object[] { sessionState, java.util.Arrays.toString(values) });
		try
		{
			// The reply message is discarded, so the only effect is an exception when the code is
			// negative.
			execute(intsCommand(tag, sessionState, values), sessionState, method);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, method, "RETURN");
		}
	}

	/**
	 * Like sendIntsCommand, but returns the reply string. When status is given, it receives the
	 * non-negative result code.
	 */
	private String getIntsCommand(String tag, String method, String sessionState, IntWrapper status, int... values) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, method, "ENTRY", new Object[] { sessionState, java.util.Arrays.toString(values), status });
		String result = null;
		try
		{
			CDSSMsg msg = execute(intsCommand(tag, sessionState, values), sessionState, method);
			// status is set before the reply string is unpacked, so it holds the code even if
			// readString then throws.
			if (status != null)
				status.setInt(msg.getResultCode());
			result = readString(msg);
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, method, "RETURN", new Object[] { result, status });
		}
	}

	/**
	 * Attribute names follow position: values {3, 5} give p1="3" and p2="5", and an empty array
	 * gives an element with only the session.
	 */
	private static CDSSXMLCommand intsCommand(String tag, String sessionState, int... values) throws MSTRWebAPIException
	{
		CDSSXMLCommand command = new CDSSXMLCommand();
		command.OpenCommand();
		command.OpenTag(tag);
		command.SessionID(sessionState);
		for (int i = 0; i < values.length; i++)
			command.Attribute("p" + (i + 1), values[i]);
		// No content is ever written here, so CloseNodeTag closes the element at once.
		command.CloseNodeTag();
		command.CloseCommand();
		return command;
	}

	public String GetUsersByLicenseType(String sessionState, int p1, String p2) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "GetUsersByLicenseType", "ENTRY", new Object[] { sessionState, String.valueOf(p1), p2 });
		String result = null;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("gublt");
			command.SessionID(sessionState);
			command.Attribute("p1", p1);
			// The string p2 is written with the flag true, as names, messages, the password and
			// the key are elsewhere in this class; ids are written with false.
			command.Attribute("p2", p2, true);
			command.CloseNodeTag();
			command.CloseCommand();
			result = readString(execute(command, sessionState, "GetUsersByLicenseType"));
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "GetUsersByLicenseType", "RETURN", result);
		}
	}

	/**
	 * No session is involved: the status request is the content, the project goes as pgd, and the
	 * node that applies it depends on the cluster map's order and on which nodes answer.
	 */
	public void SetProjectStatus(String request, String ProjectID) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "SetProjectStatus", "ENTRY", new Object[] { request, ProjectID });
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("sps");
			command.Attribute("pgd", ProjectID, false);
			command.CloseTag();
			command.Node(request);
			command.CloseNode("sps");
			command.CloseCommand();
			// The reply is not read; executeSessionless throws when no node takes the command or a
			// node refuses it.
			executeSessionless(command, "SetProjectStatus");
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "SetProjectStatus", "RETURN");
		}
	}

	/**
	 * The model goes out as its string form, written as the content of the command.
	 */
	public void setProjectLocales(String sessionState, String projectID, XMLProjectLocaleUpdateModel model) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setProjectLocales", "ENTRY", new Object[] { sessionState, projectID, model });
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("set_prj_lcls");
			command.SessionID(sessionState);
			command.Attribute("pgd", projectID, false);
			command.CloseTag();
			// A null model leaves the element with no content; otherwise its toString output
			// becomes the content.
			if (model != null)
				command.Node(model.toString());
			command.CloseNode("set_prj_lcls");
			command.CloseCommand();
			// The reply is not read, so success is known only from the absence of an exception.
			execute(command, sessionState, "setProjectLocales");
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "setProjectLocales", "RETURN");
		}
	}

	public String GetUserLicenses(String sessionState, int p1, String p2, int p3, int p4, int p5, String p6, IntWrapper total)
			throws MSTRWebAPIException
	{
		// Passing null for p6 makes getUserLicenses write the trailing String as p6 and send no
		// p7.
		return getUserLicenses(sessionState, p1, p2, p3, p4, p5, null, p6, total);
	}

	public String GetUserLicenses(String sessionState, int p1, String p2, int p3, int p4, int p5, int p6, String p7,
			IntWrapper total) throws MSTRWebAPIException
	{
		// p6 is boxed so that getUserLicenses can tell the two overloads apart by whether it is
		// null.
		return getUserLicenses(sessionState, p1, p2, p3, p4, p5, Integer.valueOf(p6), p7, total);
	}

	/**
	 * Both overloads send gulcs with the attributes named after their own parameters, so the
	 * trailing String is p6 in the short form and p7 in the long one. total receives the
	 * non-negative result code.
	 */
	private String getUserLicenses(String sessionState, int p1, String p2, int p3, int p4, int p5, Integer p6, String last, IntWrapper total) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "GetUserLicenses", "ENTRY", new Object[] { sessionState, String.valueOf(p1), p2, String.valueOf(p3), String.valueOf(p4),
				String.valueOf(p5), p6, last, total });
		String result = null;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag(XMLTags.Tag_GetConsumerLicenses);
			command.SessionID(sessionState);
			command.Attribute("p1", p1);
			command.Attribute("p2", p2, true);
			command.Attribute("p3", p3);
			command.Attribute("p4", p4);
			command.Attribute("p5", p5);
			// Example: the long form with p6=2 and p7="x" writes p6="2" p7="x"; the short form
			// with p6="x" writes p6="x" and no p7.
			if (p6 != null)
			{
				command.Attribute("p6", p6.intValue());
				command.Attribute("p7", last, true);
			}
			else
			{
				command.Attribute("p6", last, true);
			}
			command.CloseNodeTag();
			command.CloseCommand();
			CDSSMsg msg = execute(command, sessionState, "GetUserLicenses");
			// total receives the result code only after execute has found it non-negative, and
			// before the reply string is read.
			if (total != null)
				total.setInt(msg.getResultCode());
			result = readString(msg);
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "GetUserLicenses", "RETURN", new Object[] { result, total });
		}
	}

	public void AddDBRoleToProject(String sessionState, String[] roleIDs, String projectID, boolean p3) throws MSTRWebAPIException
	{
		// p3 is boxed so that manageDBRoles writes it; the remove form passes null and so sends no
		// p3.
		manageDBRoles(XMLTags.Tag_AddDBRolesToProject, "AddDBRoleToProject", sessionState, roleIDs, projectID, Boolean.valueOf(p3));
	}

	public void RemoveDBRoleFromProject(String sessionState, String[] roleIDs, String projectID) throws MSTRWebAPIException
	{
		manageDBRoles(XMLTags.Tag_RemoveDBRolesFromProject, "RemoveDBRoleFromProject", sessionState, roleIDs, projectID, null);
	}

	/**
	 * The roles go out as one &lt;dbr dbrid/&gt; each inside &lt;dbrs&gt;; the project as pgd. Only
	 * the add form writes p3.
	 */
	private void manageDBRoles(String tag, String method, String sessionState, String[] roleIDs, String projectID, Boolean p3) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, method, "ENTRY", new Object[] { sessionState, roleIDs == null ? null : String.join(",", roleIDs), projectID, p3 });
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag(tag);
			command.SessionID(sessionState);
			command.Attribute("pgd", projectID, false);
			// true goes out as 1 and false as 0.
			if (p3 != null)
				command.Attribute("p3", p3.booleanValue() ? 1 : 0);
			command.CloseTag();
			// The dbrs wrapper is always written, so a null or empty roleIDs array still sends an
			// empty dbrs element.
			command.Tag(XMLTags.Tag_DBRoles);
			if (roleIDs != null)
			{
				for (String roleID : roleIDs)
				{
					command.OpenTag("dbr");
					// Each role becomes its own self-closed dbr element, in array order; duplicate
					// ids are sent as they are.
					command.Attribute(XMLTags.Att_DBRoleID, roleID, false);
					command.CloseNodeTag();
				}
			}
			// The inner dbrs wrapper must be closed before the outer tag, or the command's
			// elements would not nest.
			command.CloseNode(XMLTags.Tag_DBRoles);
			command.CloseNode(tag);
			command.CloseCommand();
			execute(command, sessionState, method);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, method, "RETURN");
		}
	}

	@Deprecated
	public String UpdateMD(String sessionState, int updateType, String dbInstanceId, boolean bVerify, String updateMDInfo)
			throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "UpdateMD", "ENTRY", new Object[] { sessionState, String.valueOf(updateType), dbInstanceId, String.valueOf(bVerify), updateMDInfo });
		String result = null;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("updmd");
			command.SessionID(sessionState);
			// The update type goes out as tp, the database instance under Att_DBInstance, and
			// bVerify as vrf with 1 or 0; updateMDInfo becomes the element's content.
			command.Attribute("tp", updateType);
			command.Attribute(XMLTags.Att_DBInstance, dbInstanceId, false);
			command.Attribute("vrf", bVerify ? 1 : 0);
			command.CloseTag();
			command.Node(updateMDInfo);
			command.CloseNode("updmd");
			command.CloseCommand();
			result = readString(execute(command, sessionState, "UpdateMD"));
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "UpdateMD", "RETURN", result);
		}
	}

	public String ExecMDUpdateCmd(String sessionState, String dbInstanceId, String updateMDInfo) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "ExecMDUpdateCmd", "ENTRY", new Object[] { sessionState, dbInstanceId, updateMDInfo });
		String result = null;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			// Same shape as UpdateMD but without tp or vrf; only the database instance and the
			// content are sent.
			command.OpenTag(XMLTags.Tag_ExecMDUpdateCmd);
			command.SessionID(sessionState);
			command.Attribute(XMLTags.Att_DBInstance, dbInstanceId, false);
			command.CloseTag();
			command.Node(updateMDInfo);
			command.CloseNode(XMLTags.Tag_ExecMDUpdateCmd);
			command.CloseCommand();
			result = readString(execute(command, sessionState, "ExecMDUpdateCmd"));
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "ExecMDUpdateCmd", "RETURN", result);
		}
	}

	public void Rekey(String sessionState, String destSessionState, String errorMessage, String dbConnectionConfig)
			throws MSTRWebAPIException
	{
		// dbConnectionConfig is left out of the log and travels only as the element's content.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "Rekey", "ENTRY", new Object[] { sessionState, destSessionState, errorMessage });
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("rekey");
			command.SessionID(sessionState);
			// The second session string is written as dst_sid next to the caller's own session.
			command.Attribute("dst_sid", destSessionState, false);
			command.Attribute(XMLTags.Att_ErrorMessage, errorMessage, true);
			command.CloseTag();
			command.Node(dbConnectionConfig);
			command.CloseNode("rekey");
			command.CloseCommand();
			execute(command, sessionState, "Rekey");
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "Rekey", "RETURN");
		}
	}

	/**
	 * The password is not logged. The five flags go out in parameter order.
	 */
	public void Rekey(String sessionState, String destSessionState, String errorMessage, String dbConnectionPassword, boolean reCryptHistoryList,
			boolean reCryptScheduledReports, boolean reCryptScheduledTextReports, boolean reCryptTransactionReports, boolean isBacklog) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "Rekey", "ENTRY", new Object[] { sessionState, destSessionState, errorMessage, String.valueOf(reCryptHistoryList),
				String.valueOf(reCryptScheduledReports), String.valueOf(reCryptScheduledTextReports), String.valueOf(reCryptTransactionReports), String.valueOf(isBacklog) });
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("rekey");
			command.SessionID(sessionState);
			command.Attribute("dst_sid", destSessionState, false);
			command.Attribute(XMLTags.Att_ErrorMessage, errorMessage, true);
			// In this form the password is an attribute, and the command has no content, so it
			// ends with CloseNodeTag.
			command.Attribute("pwd", dbConnectionPassword, true);
			command.Attribute("rchl", reCryptHistoryList ? 1 : 0);
			command.Attribute("rcsr", reCryptScheduledReports ? 1 : 0);
			command.Attribute("rcstr", reCryptScheduledTextReports ? 1 : 0);
			command.Attribute("rctr", reCryptTransactionReports ? 1 : 0);
			command.Attribute("bklg", isBacklog ? 1 : 0);
			command.CloseNodeTag();
			command.CloseCommand();
			execute(command, sessionState, "Rekey");
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "Rekey", "RETURN");
		}
	}

	/**
	 * The key is checked by the server; a rejected key comes back as a negative result code and is
	 * thrown. The key is not logged.
	 */
	public void CheckKey(String arg) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "CheckKey", "ENTRY");
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("ckey");
			// The key is the command's only attribute; no session is written, so the command must
			// go sessionless.
			command.Attribute(XMLTags.Att_Key, arg, true);
			command.CloseNodeTag();
			command.CloseCommand();
			executeSessionless(command, "CheckKey");
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "CheckKey", "RETURN");
		}
	}

	public String GetAllFences(String sessionState, String fenceName, String socketIP) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "GetAllFences", "ENTRY", new Object[] { sessionState, fenceName, socketIP });
		String result = null;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("gafs");
			command.SessionID(sessionState);
			// The fence name goes as n and the socket address as ip, each with its own flag.
			command.Attribute("n", fenceName, true);
			command.Attribute("ip", socketIP, false);
			command.CloseNodeTag();
			command.CloseCommand();
			result = readString(execute(command, sessionState, "GetAllFences"));
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "GetAllFences", "RETURN", result);
		}
	}

	public String GetFenceServerLists(String sessionState, String socketIP) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "GetFenceServerLists", "ENTRY", new Object[] { sessionState, socketIP });
		String result = null;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("gfsl");
			command.SessionID(sessionState);
			// Unlike GetAllFences, no fence name is sent, only the socket address.
			command.Attribute("ip", socketIP, false);
			command.CloseNodeTag();
			command.CloseCommand();
			result = readString(execute(command, sessionState, "GetFenceServerLists"));
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "GetFenceServerLists", "RETURN", result);
		}
	}

	/**
	 * Sends the command on the session and returns the reply. A negative result code is thrown
	 * with the server's text, or the localized text for the code when none can be unpacked.
	 */
	private static CDSSMsg execute(CDSSXMLCommand command, String sessionID, String method) throws MSTRWebAPIException
	{
		CDSSMsg msg = CDSSMsg.getInstance();
		// The session id is also passed to checkResult, so a failure is built with the session it
		// was sent on.
		command.Execute(sessionID, msg, 0);
		checkResult(msg, sessionID, method);
		return msg;
	}

	/**
	 * For the calls without a session: sends the command to the first active node of this
	 * library's cluster map, and when a node can't be reached to the next active node; a reply
	 * the server refuses is thrown. With no node connected the call fails with the "server not in
	 * the cluster map" code.
	 */
	private static CDSSMsg executeSessionless(CDSSXMLCommand command, String method) throws MSTRWebAPIException
	{
		// Only active nodes are listed, and they are tried in the map's order.
		List<CDSSXMLClusterNode> nodes = ACMClusterMap.getInstance().<CDSSXMLClusterNode>getClusterNodes(ACMClusterMap.ACTIVE_MODES.ACTIVE);
		if (nodes.isEmpty())
		{
			// With no node there is no cluster name to report, so the message is formatted with an
			// empty argument.
			MSTRWebAPIException e = new MSTRWebAPIException(ErrorMsgLib.getAndFormatString(-2147206923, new String[] { "" }), -2147206923);
			Log.logger.logp(Level.SEVERE, CLASSNAME, method, "EXCEPTION", e);
			throw e;
		}
		MSTRWebAPIException failure = null;
		for (CDSSXMLClusterNode node : nodes)
		{
			// Each node attempt takes its own message from CDSSMsg.getInstance.
			CDSSMsg msg = CDSSMsg.getInstance();
			try
			{
				command.ExecuteSessionlessJobOnServer(node.getNodeName(), node.getPort(), msg, 0, false, false);
			}
			catch (MSTRWebAPIException e)
			{
				// A send failure only moves on to the next node; the exception is kept in case
				// every node fails.
				failure = e;
				continue;
			}
			// A node that answered with a negative code ends the loop with an exception, and no
			// further node is tried.
			checkResult(msg, null, method);
			return msg;
		}
		// This is reached only when every node threw on send; the last node's exception is
		// rethrown and the earlier ones are dropped.
		throw failure;
	}

	private static void checkResult(CDSSMsg msg, String sessionID, String method) throws MSTRWebAPIException
	{
		int code = msg.getResultCode();
		// Zero and positive codes pass, and getIntsCommand and getUserLicenses hand them back to
		// the caller.
		if (code < 0)
			throw EXCEPTION_HELPER.apiException(sessionID, msg, code, method);
	}

	/**
	 * The reply's one string; an empty reply gives "".
	 */
	private static String readString(CDSSMsg msg) throws MSTRWebAPIException
	{
		// MsgBegin comes before the data check, so the check and the unpack both start at the
		// reply's beginning; only the first string is read.
		msg.MsgBegin();
		if (!msg.isThereData())
			return "";
		return msg.UnPackString();
	}
}
