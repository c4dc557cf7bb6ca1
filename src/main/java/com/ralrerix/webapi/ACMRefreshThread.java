/*
 * Drives a scheduled refresh task that maintains cluster info and closes expired sessions. Each
 * run raises a run counter. Every tenth run invalidates cluster membership and every second run
 * refreshes all cluster info. When remember-me is enabled it cleans up replaced cookies. Then,
 * under the session resolver's read lock, it checks the one given master session, or all of them,
 * and gathers expired master, project and config sessions into a map. It closes them after the
 * lock is released, recording each step as XML-like tags in a refresh log written at the end. The
 * outer class creates the scheduler with the task and a period in minutes, and close hands off to
 * the scheduler's close.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.acm.ACMClusterInfo;
import com.ralrerix.webapi.acm.ACMMasterSessionBundle;
import com.ralrerix.webapi.acm.ACMSessionBundle;
import com.ralrerix.webapi.utils.IScheduler;
import com.ralrerix.webapi.utils.RWLock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

class ACMRefreshThread implements AutoCloseable {

    /**
     * Tag names the refresh log uses for project, configuration and master sessions.
     */
    private static final String PROJECT_SESSION_ID = "Psid";

    private static final String CONFIGURATION_SESSION_ID = "Csid";

    private static final String MASTER_SESSION_ID = "Msid";

    /**
     * Holds what ACMSDKHelpers.close needs for one expired session; for an expired master session
     * the cluster info is null.
     */
    public static class ExpiredSessionBundle {
        public final IDSSXMLSessionId mSessionId;
        public final ACMMasterSessionBundle mMasterSessionBundle;
        public final ACMClusterInfo mClusterInfo;

        public ExpiredSessionBundle(IDSSXMLSessionId sessionId, ACMMasterSessionBundle masterSessionBundle, ACMClusterInfo clusterInfo) {
            mSessionId = sessionId;
            mMasterSessionBundle = masterSessionBundle;
            mClusterInfo = clusterInfo;
        }
    }

    public class IServerClusterRefreshTask implements IScheduler.ITask<IDSSXMLSessionId.IMasterSessionId>
    {
        /**
         * Counts runs of this task; its value decides which runs clear or refresh cluster info.
         */
        private final AtomicLong mRefreshRunCount = new AtomicLong(0);

        @Override
        public void run(final Calendar now, IDSSXMLSessionId.IMasterSessionId masterSessionId) {
            long iRefreshRunCount = mRefreshRunCount.incrementAndGet();

            ACMMapsLog.printSessions(iRefreshRunCount);

            final ACMRefreshThreadLog.IRefreshThreadLog refreshLog = ACMRefreshThreadLog.RefreshThreadLog.createRefreshThreadLog(Level.INFO);

            Calendar nextTime = null;
            Calendar nextNextTime = null;
            {
                // Asks the scheduler for its next two run times; the log header records both.
                ArrayList<Calendar> next = mScheduler.getNextRuns(2);
                nextTime = next.get(0);
                nextNextTime = next.get(1);
            }

            refreshLog.begin(now, nextTime, nextNextTime, masterSessionId);

            refreshLog.testLogGetState();

            try {
                // Clearing comes before the refresh in the same run, so on run 10, 20 and so on
                // (both even and a multiple of ten) the info is cleared and then fetched again.
                // Run 4 only refreshes; run 5 does neither.
                if (iRefreshRunCount % 10 == 0) { // every 10th run clear all ClusterInfo
                    refreshLog.addTag("<ClearClusterInfo/>");
                    ACMSDKHelpers.invalidateRefreshClusterMembership();
                }

                if (iRefreshRunCount % 2 == 0) { // every 2nd run refresh all ClusterInfo
                    refreshLog.addTag("<GetClusterInfo/>");
                    ACMSDKHelpers.refreshAllClusterInfo();
                }

                if (ACMRememberMeEnabled.getAuthRememberMeEnabled()) {
                    // Passes 30000 (30 * 1000) to the resolver's cleanup of replaced remember-me
                    // cookies.
                    ACMSessionIdResolver.getInstance().cleanUpReplacedRememberMeCookie(30 * 1000);
                }

                // Keyed by session id, so a session collected more than once is closed once.
                Map<IDSSXMLSessionId, ExpiredSessionBundle> expiredSIDs = new HashMap<IDSSXMLSessionId, ExpiredSessionBundle>();

                // The read lock covers only enumeration and expiry checks; closing happens after
                // this block, once the lock is released.
                try (RWLock.Lock readLock = ACMSessionIdResolver
					.getInstance().getLock().GetReadLock()) {

                    refreshLog.addTag("<Calculate>");

                    ACMSessionIdResolver.EnumInfo enumInfo = ACMSessionIdResolver.getInstance().enumSids();

                    // A non-null master session id limits the run to that master session, skipped
                    // if the resolver no longer knows it; null means every master session.
                    if (masterSessionId != null) {
                        ACMSessionIdResolver.MasterSessionInfo masterSessionInfo = enumInfo.mMasterSessionInfo.get(masterSessionId);
                        if (masterSessionInfo != null) {
                            calculate(now, nextNextTime, masterSessionInfo,
                                expiredSIDs, refreshLog);
                        }
                    }
                    else {
                        // Iterates over a copy of the enumerated master sessions rather than the
                        // map's live values view.
                        ArrayList<ACMSessionIdResolver.MasterSessionInfo> masterSIDs = new ArrayList<ACMSessionIdResolver.MasterSessionInfo>(
                            enumInfo.mMasterSessionInfo.values());
                        for (ACMSessionIdResolver.MasterSessionInfo masterSID : masterSIDs) {
                            calculate(now, nextNextTime, masterSID, expiredSIDs, refreshLog);
                        }

                    }
                    refreshLog.addTag("</Calculate>");
                }

                refreshLog.addTag("<Close>");
                for (ExpiredSessionBundle bundle : expiredSIDs.values()) {
                    // Picks the tag from the session type; any type other than master or config is
                    // logged as a project session.
                    refreshLog.addTag("<"
							+ (bundle.mSessionId.getType() == IDSSXMLSessionId.TYPE.MASTER_SESSION_ID ? MASTER_SESSION_ID
									: (bundle.mSessionId.getType() == IDSSXMLSessionId.TYPE.CONFIG_SESSION_ID ? CONFIGURATION_SESSION_ID
											: PROJECT_SESSION_ID))
							+ " Sid=\"" + bundle.mSessionId.getObscuredAugmentedSessionId() + "\"/>");

                    ACMSDKHelpers.close(bundle.mSessionId, bundle.mMasterSessionBundle, bundle.mClusterInfo);
                }
                refreshLog.addTag("</Close>");

            } catch (Throwable e) {
                Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(),
					"EXCEPTION", e);
            }

            // A second state snapshot after the closes, so the log shows sessions before and after
            // this run.
            refreshLog.testLogGetState();
            refreshLog.addTag("</Refresh>");
            refreshLog.log();
        }

        /**
         * An expired master session is queued alone with null cluster info, and its project and
         * config sessions are not checked one by one. Otherwise each child session is checked
         * against the same time.
         */
        private void calculate(final Calendar now,
            final Calendar nextNextTime,
            final ACMSessionIdResolver.MasterSessionInfo masterSessionInfo,
            final Map<IDSSXMLSessionId, ExpiredSessionBundle> expiredSIDs,
            final ACMRefreshThreadLog.IRefreshThreadLog refreshLog) {

            refreshLog.addTag("<"
					+ MASTER_SESSION_ID + " Sid=\""
					+ masterSessionInfo.mSessionBundle.mMasterSessionId.getObscuredAugmentedSessionId() + "\">");

            refreshLog.addTag("<CreationTime>" + masterSessionInfo.mSessionBundle.mTtl.getMasterCreationTime()
				+ "</CreationTime>");
            refreshLog.addTag("<AbsoluteTimeout>" + masterSessionInfo.mSessionBundle.mTtl.getMasterAbsoluteTimeout()
				+ "</AbsoluteTimeout>");

            if (masterSessionInfo.mSessionBundle.mTtl.isExpired(now)) {
                Log.logger.logp(Level.INFO, IServerClusterRefreshTask.class.getSimpleName(), "run",
					"Master Session Id " + masterSessionInfo.mSessionBundle.mMasterSessionId.getObscuredAugmentedSessionId()
						+ " is expired.");
                refreshLog.addTag("<Expired>true</Expired>");
                expiredSIDs.put(masterSessionInfo.mSessionBundle.mMasterSessionId, new ExpiredSessionBundle(
                    masterSessionInfo.mSessionBundle.mMasterSessionId, masterSessionInfo.mSessionBundle, null));
            }
            else {
                refreshLog.addTag("<Expired>false</Expired>");

                // Master Session has not expired, go through all sessions and
                // see if they have expired
                getExpiredSids(now, masterSessionInfo, expiredSIDs, refreshLog);
            }
            refreshLog.addTag("</" + MASTER_SESSION_ID + ">");
        }

        // Go through all project and configuration sessions
        // to see if anything has expired
        void getExpiredSids(final Calendar now, final ACMSessionIdResolver.MasterSessionInfo masterSessionInfo,
            final Map<IDSSXMLSessionId, ExpiredSessionBundle> expiredSIDs,
			final ACMRefreshThreadLog.IRefreshThreadLog refreshLog) {

            // Go through all project sessions
            for (Map.Entry<IDSSXMLSessionId.IProjectSessionId, ACMSessionIdResolver.ProjectSessionInfo> pSessionInfo : masterSessionInfo.mPSidInfo
				.entrySet()) {
                getExpiredSid(now, masterSessionInfo, pSessionInfo.getKey(), pSessionInfo.getValue(), expiredSIDs,
					refreshLog);
            }

            // Go through all config sessions
            for (Map.Entry<IDSSXMLSessionId.IConfigSessionId, ACMSessionIdResolver.ConfigSessionInfo> cSessionInfo : masterSessionInfo.mCSidInfo
				.entrySet()) {
                getExpiredSid(now, masterSessionInfo, cSessionInfo.getKey(), cSessionInfo.getValue(), expiredSIDs,
					refreshLog);
            }
        }

    }

    /**
     * Treats any session whose type is not PROJECT_SESSION_ID as a configuration session for its
     * tag. An expired session is queued with its master's bundle and its own cluster info.
     */
    private void getExpiredSid(final Calendar now,
        final ACMSessionIdResolver.MasterSessionInfo masterSessionInfo,
        final IDSSXMLSessionId sessionId,
        ACMSessionIdResolver.SessionIdInfo sessionIdInfo,
        final Map<IDSSXMLSessionId, ExpiredSessionBundle> expiredSIDs,
		final ACMRefreshThreadLog.IRefreshThreadLog refreshLog) {

        String sessionTypeName = (sessionId.getType() == IDSSXMLSessionId.TYPE.PROJECT_SESSION_ID ? PROJECT_SESSION_ID
			: CONFIGURATION_SESSION_ID);

		refreshLog.addTag("<" + sessionTypeName + " Sid=\"" + sessionId.getObscuredAugmentedSessionId()
			+ "\">");

        ACMSessionBundle sessionBundle = sessionIdInfo.getSidBundle();

        if (sessionBundle.mTtl.isExpired(now)) {
			refreshLog.addTag("<Expired>true</Expired>");

			expiredSIDs.put(sessionId, new ExpiredSessionBundle(sessionId, masterSessionInfo.mSessionBundle,
					sessionBundle.mClusterInfo));
        }
        else {
			refreshLog.addTag("<Expired>false</Expired>");
		}

        refreshLog.addTag("</" + sessionTypeName + ">");
    }

    private final int mPeriodOfTimerMinutes;
    private final IScheduler.ITask<IDSSXMLSessionId.IMasterSessionId> mIServerClusterRefreshTask;
    private final IScheduler<IDSSXMLSessionId.IMasterSessionId> mScheduler;

    /**
     * Builds the task before the scheduler because the scheduler factory takes it, named
     * "ACMRefreshThread", with the period in minutes.
     */
    public ACMRefreshThread(int periodOfTimerMinutes){
        mPeriodOfTimerMinutes = periodOfTimerMinutes;
        mIServerClusterRefreshTask = new IServerClusterRefreshTask();
        mScheduler = IScheduler.Factory
.getInstance("ACMRefreshThread", mPeriodOfTimerMinutes, mIServerClusterRefreshTask);
    }

    @Override
    public void close() {
        mScheduler.close();
    }
}
