/*
 * Declares the server calls for reading schedules and triggers, attaching and detaching an object
 * from scheduling, reading, saving and deleting scheduled maintenance, and running a schedule at
 * once. Every method takes the session state string first and reports failure by throwing
 * MSTRWebAPIException. The lookups hand back a String, while Schedule, Unschedule,
 * saveScheduledMaintenance and deleteScheduledMaintenance return nothing.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.ObjectIdTypeAndProjectId;
import com.ralrerix.web.objects.WebProject;

import java.util.List;

public interface IDSSXMLScheduleServer {

	public String GetScheduleDetail(String sessionState, String scheduleID) throws MSTRWebAPIException;

	public String GetSchedules(final String sessionState, final String projectID, final int flags, final int stateID) throws MSTRWebAPIException;

    /**
     * The GetTriggers overloads all share sessionState and triggerFlags. Later ones add
     * enabledOnly, and then either a project ID, result flags and sort XML, or a list of
     * ObjectIdTypeAndProjectId values.
     */
    public String GetTriggers(final String sessionState, final int triggerFlags) throws MSTRWebAPIException;

    public String GetTriggers(final String sessionState, final int triggerFlags, final boolean enabledOnly) throws MSTRWebAPIException;

    public String GetTriggers(final String sessionState, final int triggerFlags, final boolean enabledOnly, final String projectID, final int resultFlags, final String sortXML) throws MSTRWebAPIException;

    public String GetTriggers(final String sessionState, final int triggerFlags, final boolean enabledOnly, final List<ObjectIdTypeAndProjectId> objectIdList) throws MSTRWebAPIException;

    /**
     * Ten int arguments follow enabledOnly, in the order fYear, tYear, fMonth, tMonth and so on
     * down to tMinute; because they share one type, the compiler cannot catch a swapped pair.
     */
    public String GetTriggerByTimePattern(final String sessionState, final int triggerFlags, final boolean enabledOnly, final int fYear, final int tYear, final int fMonth, final int tMonth,
    		final int fDay, final int tDay, final int fHour, final int tHour, final int fMinute, final int tMinute) throws MSTRWebAPIException;
	
	public void Schedule(final String sessionState, final String objectID) throws MSTRWebAPIException;

	public void Unschedule(final String sessionState, final String objectID) throws MSTRWebAPIException;

    /**
     * Takes the same arguments as GetSchedules with viewStart inserted between flags and stateID;
     * all three are ints, so switching between the overloads means re-checking argument positions.
     */
    public String GetSchedules2(final String sessionState, final String projectID, final int flags, final int viewStart, final int stateID) throws MSTRWebAPIException;

	 public String getScheduledMaintenance(final String sessionState, final String scheduledMaintenanceName, final String description,
	   		 final String maintenanceScheduleID, final String projectName, 
	   		 final int limitTypeID, final int timeout) throws MSTRWebAPIException;
	 
	 public void saveScheduledMaintenance(final String sessionState, 
			   final String projectID, final String RwSchedulesXML, 
			   final WebProject RwProject, final String scheduledMaintenanceName, 
			   final int flags, 
			   final boolean updateOperation, 
			   final String description) throws MSTRWebAPIException;
	 
	 public void deleteScheduledMaintenance(final String sessionState, final String scheduledMaintenanceID, 
			   final String maintenanceScheduleID, 
			   final String RwNamedParamsXML, final String RwMode, 
			   final WebProject schedulePrecondition,
			   final String docID, final int viewMedia, 
			   final boolean isMobileMode, final String promptAnswer) throws MSTRWebAPIException;
	 
    public String ScheduleNow(final String sessionState, final String scheduleID, final String reportID,
            final int showDocPrompt, final boolean overwrite, final String folderID) throws MSTRWebAPIException;

}
