/*
 * Declares reading performance counter types, localized names and per-project values, and logging
 * counters for a session. It also declares calls that read or set whether performance monitoring
 * is enabled.
 */
package com.ralrerix.webapi;

import java.util.Locale;

/**
 * Performance counters of one iServer node.
 */
public interface IDSSXMLPerfCounterServer {

	public String GetCounterTypes(String projectName) throws MSTRWebAPIException;

	public String GetLocalizedCounters(Locale locale) throws MSTRWebAPIException;

	/**
	 * Returns all counter values.
	 */
	public String GetCounterValues(String projectName) throws MSTRWebAPIException;

	public String LogCounters(String sessionID, String projectName, int logType) throws MSTRWebAPIException;

	/**
	 * Adds gpFlags to the overload above.
	 */
	public String LogCounters(String sessionID, String projectName, int logType, int gpFlags)
			throws MSTRWebAPIException;

	public boolean GetPerfMonitoringEnabled(String sessionID) throws MSTRWebAPIException;

	public void SetPerfMonitoringEnabled(String sessionID, boolean enabled) throws MSTRWebAPIException;
}
