/*
 * Declares the calls a client makes to the application schema module: forwarding raw requests,
 * sending report definitions and database role information, creating dataset instances, reading
 * system information and functions, and fetching execution results. Every call takes a session ID
 * as its first argument. Results come back as strings except in two calls: GetResults returns
 * bytes, and SendExecutionResults hands the content to an IContentConsumer instead of returning
 * it.
 */
package com.ralrerix.webapi;

import com.ralrerix.web.objects.dataimport.EnumDatasetType;

import java.util.List;
import java.util.Map;

/**
 * Requests to the application schema module of the iServer. Most of them are sent as an
 * appschema request through Execute.
 */
public interface IDSSXMLAppSchemaServer {

	public String Forward(String sessionID, String objectID, String moduleID, String requestType, List<String> DMHeaders,
			String requestContent, String requestURL) throws MSTRWebAPIException;

	public String SendReportDefn(String sessionID, String objectID, String moduleID, String reportID, String sessionState,
			boolean isAsync, int options, StringWrapper dataStringWrapper) throws MSTRWebAPIException;

	/**
	 * Same as the overload above, but also names the dataset type of the definition being sent.
	 */
	public String SendReportDefn(String sessionID, String objectID, String moduleID, String reportID, String sessionState,
			boolean isAsync, int options, EnumDatasetType type, StringWrapper dataStringWrapper)
			throws MSTRWebAPIException;

	public String CreateInstance(String sessionID, String reportID, EnumDatasetType type, String instanceID)
			throws MSTRWebAPIException;

	public String SendDBRoleInfo(String sessionID, String objectID, String moduleID, String appSchemaWorkspaceId,
			List<List<String>> mstrDBRoleInfo) throws MSTRWebAPIException;

	/**
	 * Like the overload above, plus a string of database drivers.
	 */
	public String SendDBRoleInfo(String sessionID, String dbroleID, String moduleID, String appSchemaWorkspaceId,
			List<List<String>> mstrDBRoleInfo, String mstrDBDrivers) throws MSTRWebAPIException;

	/**
	 * Like the overload above, plus the connection password.
	 */
	public String SendDBRoleInfo(String sessionID, String dbroleID, String moduleID, String appSchemaWorkspaceId,
			List<List<String>> mstrDBRoleInfo, String mstrDBDrivers, String connectionPassword)
			throws MSTRWebAPIException;

	public String GetDBRoleInfo(String sessionID, String dbroleID, String moduleID, String appSchemaWorkspaceId,
			List<List<String>> mstrDBRoleInfo, String mstrDBDrivers) throws MSTRWebAPIException;

	public String GetSystemInfo(String sessionID, String moduleID, int parameter) throws MSTRWebAPIException;

	/**
	 * requestAttributes and valueTags are name-to-value maps, and resultWrapper is an IntWrapper
	 * out-parameter filled alongside the string result.
	 */
	public String Execute(String sessionID, String objectID, String moduleID, String requestSubCmd, int options,
			Map<String, String> requestAttributes, Map<String, String> valueTags, String extensionParameter,
			IntWrapper resultWrapper, StringWrapper stringWrapper) throws MSTRWebAPIException;

	/**
	 * Returns the results as raw bytes, with resultWrapper as an out-parameter.
	 * SendExecutionResults below delivers them to a consumer instead.
	 */
	public byte[] GetResults(String sessionID, String moduleId, int options, IntWrapper resultWrapper)
			throws MSTRWebAPIException;

	public void SendExecutionResults(String sessionID, String objectID, int options, IntWrapper resultWrapper,
			IContentConsumer consumer) throws MSTRWebAPIException;

	public String GetSystemFunctions(String sessionID, String moduleID, List<String> objectIDs)
			throws MSTRWebAPIException;
}
