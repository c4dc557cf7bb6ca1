/*
 * Every public call writes one XML element through CDSSXMLCommand in the same order: OpenCommand,
 * OpenTag, SessionID, the attributes, then either CloseNodeTag for an empty element or CloseTag,
 * content and CloseNode when XML content follows, and finally CloseCommand. Overloads funnel into
 * the private getSchedules, getTriggers and sendObjectCommand, where a null argument means "leave
 * that attribute or part out". The shared execute sends the command and checks the result code
 * before anything is read, and readString takes the reply's single string. The class holds no
 * instance state; only the static CLASSNAME and EXCEPTION_HELPER are shared by all calls.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.ObjectIdTypeAndProjectId;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebProject;

import java.util.List;

/**
 * Schedule, trigger and scheduled maintenance calls. Each builds one XML command, sends it on the
 * caller's session and reads back the reply; a negative result code becomes an
 * MSTRWebAPIException that is logged before it is thrown.
 */
class CDSSXMLScheduleServer implements IDSSXMLScheduleServer
{
	/**
	 * Source class name given to every log record and to the exception helper.
	 */
	private static final String CLASSNAME = "com.ralrerix.webapi.CDSSXMLScheduleServer";
	/**
	 * Built once; execute hands it the session, the reply message and the code to build the
	 * exception it throws.
	 */
	private static final ExceptionHelper EXCEPTION_HELPER = new ExceptionHelper(CLASSNAME);

	CDSSXMLScheduleServer()
	{
	}

	/**
	 * Sends gschd with the session and schid and returns the reply string, or "" when the reply
	 * carries no data.
	 */
	public String GetScheduleDetail(String sessionState, String scheduleID) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "GetScheduleDetail", "ENTRY", new Object[] { sessionState, scheduleID });
		// Declared outside try so the finally block can log it; it stays null in the RETURN record
		// when execute throws.
		String result = null;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("gschd");
			// The session id always comes right after OpenTag and before any attribute, in every
			// command of this class.
			command.SessionID(sessionState);
			// In this class ids are written with false as the third argument, while free text
			// (names, descriptions, mode, prompt answer) is written with true.
			command.Attribute("schid", scheduleID, false);
			// CloseNodeTag ends the element without content, so no CloseNode is needed.
			command.CloseNodeTag();
			command.CloseCommand();
			result = readString(execute(command, sessionState, "GetScheduleDetail"));
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "GetScheduleDetail", "RETURN", result);
		}
	}

	/**
	 * The original list form; it passes a null view start so vs is left out.
	 */
	public String GetSchedules(final String sessionState, final String projectID, final int flags, final int stateID) throws MSTRWebAPIException
	{
		return getSchedules("GetSchedules", sessionState, projectID, flags, null, stateID);
	}

	/**
	 * Boxing viewStart lets getSchedules tell "given" from "not given", so even a view start of 0
	 * is written.
	 */
	public String GetSchedules2(final String sessionState, final String projectID, final int flags, final int viewStart, final int stateID) throws MSTRWebAPIException
	{
		return getSchedules("GetSchedules2", sessionState, projectID, flags, Integer.valueOf(viewStart), stateID);
	}

	/**
	 * Both schedule lists use gschs; only GetSchedules2 writes vs, between fg and stid.
	 */
	private String getSchedules(String method, String sessionState, String projectID, int flags, Integer viewStart, int stateID) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, method, "ENTRY", new Object[] { sessionState, projectID, String.valueOf(flags), String.valueOf(viewStart), String.valueOf(stateID) });
		String result = null;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("gschs");
			command.SessionID(sessionState);
			command.Attribute("pgd", projectID, false);
			command.Attribute("fg", flags);
			// For example GetSchedules2(s, p, 3, 10, 0) writes pgd, fg=3, vs=10, stid=0, while
			// GetSchedules(s, p, 3, 0) writes only pgd, fg=3, stid=0.
			if (viewStart != null)
				command.Attribute("vs", viewStart.intValue());
			command.Attribute("stid", stateID);
			command.CloseNodeTag();
			command.CloseCommand();
			result = readString(execute(command, sessionState, method));
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, method, "RETURN", result);
		}
	}

	public String GetTriggers(final String sessionState, final int triggerFlags) throws MSTRWebAPIException
	{
		// Only fg is written; eo, pgd, resf, sort content and objs are all left out.
		return getTriggers(sessionState, triggerFlags, null, null, null, null, null);
	}

	public String GetTriggers(final String sessionState, final int triggerFlags, final boolean enabledOnly) throws MSTRWebAPIException
	{
		// Adds eo to the bare form.
		return getTriggers(sessionState, triggerFlags, Boolean.valueOf(enabledOnly), null, null, null, null);
	}

	public String GetTriggers(final String sessionState, final int triggerFlags, final boolean enabledOnly, final String projectID, final int resultFlags, final String sortXML) throws MSTRWebAPIException
	{
		// The only overload that passes a project id and result flags, so it is the only one that
		// writes pgd, resf and sort content.
		return getTriggers(sessionState, triggerFlags, Boolean.valueOf(enabledOnly), projectID, Integer.valueOf(resultFlags), sortXML, null);
	}

	public String GetTriggers(final String sessionState, final int triggerFlags, final boolean enabledOnly, final List<ObjectIdTypeAndProjectId> objectIdList) throws MSTRWebAPIException
	{
		// Adds eo and the objs list, without project, result flags or sort content.
		return getTriggers(sessionState, triggerFlags, Boolean.valueOf(enabledOnly), null, null, null, objectIdList);
	}

	/**
	 * All GetTriggers overloads send gtrgs. Arguments an overload does not take are null and are
	 * left out of the command; with resultFlags given, pgd and resf are written and sortXML follows
	 * as content.
	 */
	private String getTriggers(String sessionState, int triggerFlags, Boolean enabledOnly, String projectID, Integer resultFlags, String sortXML,
			List<ObjectIdTypeAndProjectId> objectIdList) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "GetTriggers", "ENTRY", new Object[] { sessionState, String.valueOf(triggerFlags), enabledOnly, projectID, resultFlags, sortXML, objectIdList });
		String result = null;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("gtrgs");
			command.SessionID(sessionState);
			command.Attribute("fg", triggerFlags);
			if (enabledOnly != null)
				command.Attribute("eo", enabledOnly.booleanValue() ? 1 : 0);
			// projectID is written only inside this guard; since the overload that passes it also
			// passes resultFlags, pgd appears exactly when resf does.
			if (resultFlags != null)
			{
				command.Attribute("pgd", projectID, false);
				command.Attribute("resf", resultFlags.intValue());
			}
			// CloseTag instead of CloseNodeTag because content follows; the element is closed by
			// name further down.
			command.CloseTag();
			// sortXML is non-null only from the six-argument overload; the others pass null here.
			command.Node(sortXML);
			// A null list writes nothing, so only the list overload adds an objs block.
			writeObjects(command, objectIdList);
			// The name must match the tag opened above, or the command is not well formed.
			command.CloseNode("gtrgs");
			command.CloseCommand();
			result = readString(execute(command, sessionState, "GetTriggers"));
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "GetTriggers", "RETURN", result);
		}
	}

	/**
	 * Every bound is always written, even when the caller means no limit for that unit; eo is 1 or
	 * 0.
	 */
	public String GetTriggerByTimePattern(final String sessionState, final int triggerFlags, final boolean enabledOnly, final int fYear, final int tYear, final int fMonth, final int tMonth,
			final int fDay, final int tDay, final int fHour, final int tHour, final int fMinute, final int tMinute) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "GetTriggerByTimePattern", "ENTRY", new Object[] { sessionState, String.valueOf(triggerFlags), String.valueOf(enabledOnly),
				String.valueOf(fYear), String.valueOf(tYear), String.valueOf(fMonth), String.valueOf(tMonth), String.valueOf(fDay), String.valueOf(tDay),
				String.valueOf(fHour), String.valueOf(tHour), String.valueOf(fMinute), String.valueOf(tMinute) });
		String result = null;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("gtbtp");
			command.SessionID(sessionState);
			command.Attribute("fg", triggerFlags);
			command.Attribute("eo", enabledOnly ? 1 : 0);
			// Each unit goes out as a from/to pair, in the order of the parameters.
			command.Attribute("fyr", fYear);
			command.Attribute("tyr", tYear);
			command.Attribute("fmon", fMonth);
			command.Attribute("tmon", tMonth);
			command.Attribute("fday", fDay);
			command.Attribute("tday", tDay);
			command.Attribute("fhr", fHour);
			command.Attribute("thr", tHour);
			command.Attribute("fmin", fMinute);
			command.Attribute("tmin", tMinute);
			command.CloseNodeTag();
			command.CloseCommand();
			result = readString(execute(command, sessionState, "GetTriggerByTimePattern"));
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "GetTriggerByTimePattern", "RETURN", result);
		}
	}

	/**
	 * Schedule and Unschedule differ only in the tag, sch or usch.
	 */
	public void Schedule(final String sessionState, final String objectID) throws MSTRWebAPIException
	{
		sendObjectCommand("sch", "Schedule", sessionState, objectID);
	}

	public void Unschedule(final String sessionState, final String objectID) throws MSTRWebAPIException
	{
		sendObjectCommand("usch", "Unschedule", sessionState, objectID);
	}

	/**
	 * Sends a command naming one object and reads nothing back; success is a non-negative result
	 * code.
	 */
	private void sendObjectCommand(String tag, String method, String sessionState, String objectID) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, method, "ENTRY", new Object[] { sessionState, objectID });
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag(tag);
			command.SessionID(sessionState);
			command.Attribute("oid", objectID, false);
			command.CloseNodeTag();
			command.CloseCommand();
			// The returned message is not read; this call matters only for the exception it throws
			// on a negative code.
			execute(command, sessionState, method);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, method, "RETURN");
		}
	}

	/**
	 * Writes all six values every time; name, description and project name are text, the schedule
	 * id is an id.
	 */
	public String getScheduledMaintenance(final String sessionState, final String scheduledMaintenanceName, final String description,
			final String maintenanceScheduleID, final String projectName,
			final int limitTypeID, final int timeout) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getScheduledMaintenance", "ENTRY", new Object[] { sessionState, scheduledMaintenanceName, description,
				maintenanceScheduleID, projectName, String.valueOf(limitTypeID), String.valueOf(timeout) });
		String result = null;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("gsm");
			command.SessionID(sessionState);
			command.Attribute("n", scheduledMaintenanceName, true);
			command.Attribute("des", description, true);
			command.Attribute("schid", maintenanceScheduleID, false);
			command.Attribute("pn", projectName, true);
			command.Attribute("lt", limitTypeID);
			command.Attribute("tmo", timeout);
			command.CloseNodeTag();
			command.CloseCommand();
			result = readString(execute(command, sessionState, "getScheduledMaintenance"));
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "getScheduledMaintenance", "RETURN", result);
		}
	}

	/**
	 * RwProject is not sent: WebProject carries nothing this library can read.
	 */
	public void saveScheduledMaintenance(final String sessionState,
			final String projectID, final String RwSchedulesXML,
			final WebProject RwProject, final String scheduledMaintenanceName,
			final int flags,
			final boolean updateOperation,
			final String description) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "saveScheduledMaintenance", "ENTRY", new Object[] { sessionState, projectID, RwSchedulesXML, RwProject,
				scheduledMaintenanceName, String.valueOf(flags), String.valueOf(updateOperation), description });
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("ssm");
			command.SessionID(sessionState);
			command.Attribute("pgd", projectID, false);
			command.Attribute("n", scheduledMaintenanceName, true);
			command.Attribute("fg", flags);
			// The update flag goes out as 1 or 0.
			command.Attribute("upd", updateOperation ? 1 : 0);
			command.Attribute("des", description, true);
			// CloseTag rather than CloseNodeTag because the schedules XML is written as content
			// before ssm is closed.
			command.CloseTag();
			command.Node(RwSchedulesXML);
			command.CloseNode("ssm");
			command.CloseCommand();
			execute(command, sessionState, "saveScheduledMaintenance");
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "saveScheduledMaintenance", "RETURN");
		}
	}

	/**
	 * schedulePrecondition is not sent: WebProject carries nothing this library can read.
	 */
	public void deleteScheduledMaintenance(final String sessionState, final String scheduledMaintenanceID,
			final String maintenanceScheduleID,
			final String RwNamedParamsXML, final String RwMode,
			final WebProject schedulePrecondition,
			final String docID, final int viewMedia,
			final boolean isMobileMode, final String promptAnswer) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "deleteScheduledMaintenance", "ENTRY", new Object[] { sessionState, scheduledMaintenanceID, maintenanceScheduleID,
				RwNamedParamsXML, RwMode, schedulePrecondition, docID, String.valueOf(viewMedia), String.valueOf(isMobileMode), promptAnswer });
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("dsm");
			// scheduledMaintenanceID goes out as smid and the maintenance schedule as schid, both
			// as ids.
			command.SessionID(sessionState);
			command.Attribute("smid", scheduledMaintenanceID, false);
			command.Attribute("schid", maintenanceScheduleID, false);
			command.Attribute("mode", RwMode, true);
			command.Attribute("did", docID, false);
			command.Attribute("vwm", viewMedia);
			// The mobile flag goes out as 1 or 0.
			command.Attribute("mob", isMobileMode ? 1 : 0);
			command.Attribute("pa", promptAnswer, true);
			// The named-parameters XML follows as content, so the element is closed by name
			// afterwards.
			command.CloseTag();
			command.Node(RwNamedParamsXML);
			command.CloseNode("dsm");
			command.CloseCommand();
			execute(command, sessionState, "deleteScheduledMaintenance");
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "deleteScheduledMaintenance", "RETURN");
		}
	}

	/**
	 * Returns the reply string, or "" when the server sends back no data.
	 */
	public String ScheduleNow(final String sessionState, final String scheduleID, final String reportID,
			final int showDocPrompt, final boolean overwrite, final String folderID) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "ScheduleNow", "ENTRY", new Object[] { sessionState, scheduleID, reportID,
				String.valueOf(showDocPrompt), String.valueOf(overwrite), folderID });
		String result = null;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("schnow");
			command.SessionID(sessionState);
			command.Attribute("schid", scheduleID, false);
			command.Attribute("rid", reportID, false);
			command.Attribute("sdp", showDocPrompt);
			// The overwrite flag is written under the shared XMLTags name as 1 or 0.
			command.Attribute(XMLTags.Att_Overwrite, overwrite ? 1 : 0);
			command.Attribute("fdid", folderID, false);
			command.CloseNodeTag();
			command.CloseCommand();
			result = readString(execute(command, sessionState, "ScheduleNow"));
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "ScheduleNow", "RETURN", result);
		}
	}

	/**
	 * Writes &lt;objs&gt; with one &lt;obj oid ot pgd/&gt; per entry; a null list writes nothing.
	 */
	static void writeObjects(CDSSXMLCommand command, List<ObjectIdTypeAndProjectId> objects)
	{
		// A null list writes nothing at all, while an empty list still writes the objs wrapper
		// with no obj children.
		if (objects == null)
			return;
		// objs carries no attributes; it is opened with Tag and closed by CloseNode after the
		// loop.
		command.Tag("objs");
		for (ObjectIdTypeAndProjectId object : objects)
		{
			command.OpenTag("obj");
			command.Attribute("oid", object.getObjectId(), false);
			// The object type goes out through the int overload, unlike the two ids around it.
			command.Attribute("ot", object.getObjectType());
			command.Attribute("pgd", object.getProjectId(), false);
			command.CloseNodeTag();
		}
		command.CloseNode("objs");
	}

	/**
	 * Sends the command on the session and returns the reply. A negative result code is thrown
	 * with the server's text, or the localized text for the code when none can be unpacked.
	 */
	private static CDSSMsg execute(CDSSXMLCommand command, String sessionID, String method) throws MSTRWebAPIException
	{
		// A new message per call, so one call's reply never mixes with another's.
		CDSSMsg msg = CDSSMsg.getInstance();
		command.Execute(sessionID, msg, 0);
		// Zero and positive codes both count as success; the reply is read only after this check.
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
		// MsgBegin comes first so the check and the unpack below read from the start of the reply.
		msg.MsgBegin();
		// An empty reply gives "" instead of an unpack attempt on no data.
		if (!msg.isThereData())
			return "";
		return msg.UnPackString();
	}
}
