/*
 * Declares server configuration calls: server definitions, user privileges and licenses,
 * compliance checks, logging refresh, database roles, metadata updates, rekeying and fence
 * lookups. Nearly every method takes sessionState first and exchanges data as strings.
 * CheckLicenseCompliance and GetUserLicenses also take an IntWrapper for a second, integer result,
 * and every method can throw MSTRWebAPIException.
 */
package com.ralrerix.webapi;

import com.ralrerix.web.objects.localization.XMLProjectLocaleUpdateModel;

public interface IDSSXMLConfigServer {
	String CreateServerDef(String sessionState, String arg) throws MSTRWebAPIException;

	String GetRepositoryProjects(String sessionState) throws MSTRWebAPIException;

	String ModifyServerDef(String sessionState, String arg, String projectID) throws MSTRWebAPIException;

	String SubmitUserDelta(String sessionState, String request) throws MSTRWebAPIException;

	String GetFullUserPrivileges(String sessionState, String request, String projectID) throws MSTRWebAPIException;

	void RefreshPerformanceLoggingSettings(String sessionState) throws MSTRWebAPIException;

	void RefreshDiagnosticsLoggingSettings(String sessionState) throws MSTRWebAPIException;

	/**
	 * status is an IntWrapper object rather than an int, which lets an integer travel back beside
	 * the returned string.
	 */
	String CheckLicenseCompliance(String sessionState, int p1, int p2, IntWrapper status)
			throws MSTRWebAPIException;

	String GetComplianceLevel(String sessionState, int p1, int p2) throws MSTRWebAPIException;

	String GetCPULicenseCompliance(String sessionState, int p1) throws MSTRWebAPIException;

	String GetNamedUserLicenseCompliance(String sessionState, int p1) throws MSTRWebAPIException;

	String GetUsersByLicenseType(String sessionState, int p1, String p2) throws MSTRWebAPIException;

	String GetUsersPrivileges(String sessionState, int p1, int p2) throws MSTRWebAPIException;

	void PerformComplianceCheck(String sessionState, int p1) throws MSTRWebAPIException;

	/**
	 * Takes no sessionState; request and ProjectID are both strings, so swapping them still
	 * compiles.
	 */
	void SetProjectStatus(String request, String ProjectID) throws MSTRWebAPIException;

	void setProjectLocales(String sessionState, String projectID, XMLProjectLocaleUpdateModel model) throws MSTRWebAPIException;

	/**
	 * The second overload inserts an int p6 before the last string, so its p7 is the string this
	 * form calls p6.
	 */
	String GetUserLicenses(String sessionState, int p1, String p2, int p3, int p4, int p5, String p6, IntWrapper total)
			throws MSTRWebAPIException;

	String GetUserLicenses(String sessionState, int p1, String p2, int p3, int p4, int p5, int p6, String p7,
			IntWrapper total) throws MSTRWebAPIException;

	/**
	 * roleIDs is an array, so several items go in one call. Only the add form takes the extra boolean.
	 */
	void AddDBRoleToProject(String sessionState, String[] roleIDs, String projectID, boolean p3) throws MSTRWebAPIException;

	void RemoveDBRoleFromProject(String sessionState, String[] roleIDs, String projectID) throws MSTRWebAPIException;

	// -- UpdateMD
	@Deprecated
	String UpdateMD(String sessionState, int updateType, String dbInstanceId, boolean bVerify, String updateMDInfo)
			throws MSTRWebAPIException;

	/**
	 * Takes the same dbInstanceId and updateMDInfo as the deprecated UpdateMD but drops updateType
	 * and bVerify.
	 */
	String ExecMDUpdateCmd(String sessionState, String dbInstanceId, String updateMDInfo) throws MSTRWebAPIException;

	void Rekey(String sessionState, String destSessionState, String errorMessage, String dbConnectionConfig)
			throws MSTRWebAPIException;

	/**
	 * Replaces dbConnectionConfig with dbConnectionPassword and adds five booleans in a row, so
	 * their order must be kept at call sites.
	 */
	void Rekey(String sessionState, String destSessionState, String errorMessage, String dbConnectionPassword, boolean reCryptHistoryList,
			boolean reCryptScheduledReports, boolean reCryptScheduledTextReports, boolean reCryptTransactionReports, boolean isBacklog) throws MSTRWebAPIException;

	/**
	 * Takes neither sessionState nor a project ID, unlike the other methods here.
	 */
	void CheckKey(String arg) throws MSTRWebAPIException;

	/**
	 * Both fence lookups take socketIP last; GetAllFences also takes fenceName.
	 */
	public String GetAllFences(String sessionState, String fenceName, String socketIP) throws MSTRWebAPIException;
	public String GetFenceServerLists(String sessionState, String socketIP) throws MSTRWebAPIException;
}
