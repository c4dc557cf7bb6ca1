/*
 * Declares administrative calls on the server: purging statistics, project load balancing, listing
 * and killing jobs, listing and disconnecting user and database connections, and reading,
 * manipulating and purging caches. Nearly all overloads open with the session state, but two
 * GetCacheInfo overloads put resultFlags first and two ManipulateCaches overloads put
 * cacheOperation first. Several overloads are marked @Deprecated next to a same-named overload
 * that adds one int parameter.
 */
package com.ralrerix.webapi;

import java.util.Date;

public interface IDSSXMLServerAdmin {

	/**
	 * The purge window is given as two java.util.Date values plus an int accessMode; the overload
	 * below adds a propertyName string.
	 */
	public void PurgeServerStats(final String sessionState, final Date startTime,
			final Date endTime, final int accessMode) throws MSTRWebAPIException;

	public void PurgeServerStats(final String sessionState, final Date startTime,
			final Date endTime, final int accessMode, final String propertyName) throws MSTRWebAPIException;

    public void PerformProjectLoadBalancing(final String sessionState) throws MSTRWebAPIException;

    public String GetJobInfo(final String sessionState, final int resultFlags, final int stateId,
            final String windowSetting, final String xml, final String locale) throws MSTRWebAPIException;

    public String GetJobInfo(final String sessionState, final String projectID, final int resultFlags, final int viewIndex, final int stateId,
            final String windowSetting, final String xml, final String locale) throws MSTRWebAPIException;

    public String GetServerBusyStatus(final String sessionState) throws MSTRWebAPIException;

    public String KillJobs(final String sessionState, final String jobIDs) throws MSTRWebAPIException;

    /**
     * jobIDs is a single String holding the jobs to kill; this overload also passes an int userID
     * and a projectID.
     */
    public String KillJobs(final String sessionState, final String jobIDs, final int userID, final String projectID) throws MSTRWebAPIException;

    @Deprecated
    public String GetUserConnectionInfo(final String sessionState, final String userID, final int resultFlags, final int viewIndex,
        final int stateID, final String windowSetting, final String xml, final String locale) throws MSTRWebAPIException;

    /**
     * Differs from the deprecated overload above only by selectionTy, inserted between stateID and
     * windowSetting, and returns the same String type.
     */
    public String GetUserConnectionInfo(final String sessionState, final String userID, final int resultFlags, final int viewIndex,
        final int stateID, final int selectionTy, final String windowSetting, final String xml, final String locale) throws MSTRWebAPIException;

	public String GetUserConnectionInfo(String sessionState, int resultFlags, int viewIndex, int stateID, String projectID, String windowSetting, String xml) throws MSTRWebAPIException;

    /**
     * Drops stateID from the overload above; the short GetDBConnectionInfo form below has the same
     * shape.
     */
    public String GetUserConnectionInfo(String sessionState, int resultFlags, int viewIndex, String projectID, String windowSetting, String xml) throws MSTRWebAPIException;

    @Deprecated
    public String DisconnectUserConnections(final String sessionState, final String projectID, final String connectionIDs) throws MSTRWebAPIException;

    public String DisconnectUserConnections(final String sessionState, final String projectID, final int flags, final String connectionIDs) throws MSTRWebAPIException;

    public String DisconnectUserConnections(final String sessionState, final String connectionIDs) throws MSTRWebAPIException;

    @Deprecated
    public String GetDBConnectionInfo(final String sessionState, final String projectID, final int resultFlags, final int viewIndex,
            final String windowSetting, final String xml, final String locale) throws MSTRWebAPIException;

    public String GetDBConnectionInfo(final String sessionState, final String projectID, final int resultFlags, final int viewIndex, final int stateId,
            final String windowSetting, final String xml, final String locale) throws MSTRWebAPIException;

    public String GetDBConnectionInfo(String sessionState, int resultFlags, int viewIndex, String projectID, String windowSetting, String xml) throws MSTRWebAPIException;

    /**
     * Names its last argument databaseIDs, whereas the non-deprecated overloads take
     * connectionIDs, the first of them with a connectionIDFlags int in front.
     */
    @Deprecated
    public String DisconnectDBConnections(final String sessionState, final String projectID, final String databaseIDs) throws MSTRWebAPIException;

    public String DisconnectDBConnections(final String sessionState, final String projectID, final int connectionIDFlags, final String connectionIDs) throws MSTRWebAPIException;

    public String DisconnectDBConnections(final String sessionState, final String connectionIDs) throws MSTRWebAPIException;

    public String GetCacheInfo(String sessionState, int resultFlags, int viewIndex, int stateID, String projectID, String windowSetting, String xml) throws MSTRWebAPIException;
	/**
	 * Takes resultFlags before sessionState, unlike the overload above, and adds cacheType. The
	 * next overload adds filterType, three XML strings, a boolean filterCaches and a
	 * cacheIDFilter.
	 */
	public String GetCacheInfo(final int resultFlags, final String sessionState, final int viewIndex,
            final int stateID, final int cacheType, final String projectID, final String windowSetting, final String xml) throws MSTRWebAPIException;
	public String GetCacheInfo(final int resultFlags,
            final String sessionState, final String projectID, final int viewIndex,
            final int stateID, final int cacheType, final int filterType, final String defaultXml, 
            final String windowXml, final String viewXml, final boolean filterCaches, final String cacheIDFilter) throws MSTRWebAPIException;

    public String ManipulateCaches(final String sessionState, final String cacheRef) throws MSTRWebAPIException;
    
    public String ManipulateCaches(final int cacheOperation, final String sessionState, final String cliendID) throws MSTRWebAPIException;
    
    /**
     * Unlike the other overloads, this one passes back an extra value through messageID, a
     * StringWrapper holder, alongside its String result.
     */
    public String ManipulateCaches(final int cacheOperation, final String sessionState, final String nodeID,
    final int cacheType, final String projectID, final boolean cacheLockGroup, final StringWrapper messageID) throws MSTRWebAPIException;
    
    /**
     * Returns nothing, so failure shows up only as MSTRWebAPIException; the scope is given as the
     * int cacheRefScopeFlags.
     */
    public void PurgeCaches(final String sessionState, final String userID, final int cacheRefScopeFlags) throws MSTRWebAPIException;
}
