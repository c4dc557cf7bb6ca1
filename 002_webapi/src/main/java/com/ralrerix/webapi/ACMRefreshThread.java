/*
 * Periodically finds sessions whose recorded TTL has passed and closes them. The constructor
 * builds a scheduler that runs IServerClusterRefreshTask, either over all master sessions
 * (sessionId null) or for one master session. Under the resolver's read lock, calculate queues an
 * expired master session on its own, or else walks its project and config sessions through
 * getExpiredSids and getExpiredSid into one shared expiredSessions map. That map is then checked
 * against the server's last action times. Sessions still in use are dropped from it and get new
 * TTLs under the write lock, and the rest are closed. When refresh tracing is on, each step
 * appends XML-like tags to a single StringBuffer that is logged at the end.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.webapi.acm.ACMClusterInfo;
import com.ralrerix.webapi.acm.ACMConfiguration;
import com.ralrerix.webapi.acm.ACMMasterSessionBundle;
import com.ralrerix.webapi.acm.ACMSessionBundle;
import com.ralrerix.webapi.utils.IScheduler;
import com.ralrerix.webapi.utils.RWLock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

class ACMRefreshThread
        implements AutoCloseable
{
    /**
     * Built in the constructor around mIServerClusterRefreshTask; run also asks it for the
     * upcoming run times.
     */
    private final IScheduler<IDSSXMLSessionId.IMasterSessionId> mScheduler;
    private final int mPeriodOfTimerMinutes;
    private final IScheduler.ITask<IDSSXMLSessionId.IMasterSessionId> mIServerClusterRefreshTask;

    /**
     * Queues sessionId in expiredSessions, keyed by the session id, when its own TTL has passed at
     * now. The bundle pairs it with the owning master session bundle and the session's cluster
     * info, which ACMSDKHelpers.close later uses to point the server session at the right machine.
     * A session not yet expired is only logged.
     */
    private void getExpiredSid(Calendar now, ACMSessionIdResolver.MasterSessionInfo masterSessionInfo,
                               IDSSXMLSessionId sessionId, ACMSessionIdResolver.SessionIdInfo sessionIdInfo,
                               Map<IDSSXMLSessionId, ExpiredSessionBundle> expiredSessions,
                               StringBuffer log)
    {
        // Read once per call; every trace append below is skipped when it is false.
        boolean logBool = ACMConfiguration.getInstance().mRefreshTrace.mOnOff;

        // Project sessions are tagged Psid and every other type Csid.
        String tagName = sessionId.getType() == IDSSXMLSessionId.TYPE.PROJECT_SESSION_ID ? "Psid" : "Csid";
        if (logBool) log.append("\t\t\t<").append(tagName).append(" Sid=\"").append(sessionId.getAugmentedSessionId()).append(
                         "\">\r\n");

        ACMSessionBundle sidBundle = sessionIdInfo.getSidBundle();

        if (sidBundle.mTtl.isExpired(now))
        {
            if (logBool) log.append("\t\t\t\t<Expired>true</Expired>\r\n");

            ExpiredSessionBundle esb = new ExpiredSessionBundle(sessionId, masterSessionInfo.mSessionBundle, sidBundle.mClusterInfo);
            expiredSessions.put(sessionId, esb);
        } else
        {
            if (logBool) log.append("\t\t\t\t<Expired>false</Expired>\r\n");
        }

        if (logBool) log.append("\t\t\t</").append(tagName).append(">\r\n");
    }

    /**
     * One pending close: the session, the master bundle whose credential and session flags are
     * used to close it, and the cluster info to connect to, which is null when the session is a
     * master session.
     */
    public static class ExpiredSessionBundle
    {
        public final IDSSXMLSessionId mSessionId;
        public final ACMMasterSessionBundle mMasterSessionBundle;
        public final ACMClusterInfo mClusterInfo;

        public ExpiredSessionBundle(IDSSXMLSessionId sessionId,
                                    ACMMasterSessionBundle masterSessionBundle,
                                    ACMClusterInfo clusterInfo)
        {
            mSessionId = sessionId;
            mMasterSessionBundle = masterSessionBundle;
            mClusterInfo = clusterInfo;
        }
    }

    public class IServerClusterRefreshTask
            implements IScheduler.ITask<IDSSXMLSessionId.IMasterSessionId>
    {
        /**
         * Counts every run, scheduled or not. Being atomic, concurrent runs each get a distinct
         * count, so exactly every tenth increment triggers the cluster refresh.
         */
        private final AtomicLong mRefreshRunCount = new AtomicLong(0);

        /**
         * Dumps every master session with its config and project sessions, each with its TTL in
         * seconds since midnight and, for projects, the project id. Called at the start and end of
         * run, only when tracing is on.
         */
        private void testLogGetState(StringBuffer sb)
        {
            sb.append("\t<State>\r\n");

            ACMSessionIdResolver.EnumInfo enumInfo = ACMSessionIdResolver.getInstance().enumSids();

            for (Map.Entry<IDSSXMLSessionId.IMasterSessionId, ACMSessionIdResolver.MasterSessionInfo> master : enumInfo.mMasterSessionInfo.entrySet())
            {
                IDSSXMLSessionId.IMasterSessionId msid = master.getKey();
                ACMSessionIdResolver.MasterSessionInfo mSessionInfo = master.getValue();

                sb.append("\t\t<Msid Sid=\"").append(msid.getAugmentedSessionId()).append("\"").append(
                        "\t\t\tIServerTTL=\"").append(mSessionInfo.mSessionBundle.mTtl.getSecsSinceMidnight()).append(
                        "\">\r\n");

                for (Map.Entry<IDSSXMLSessionId.IConfigSessionId, ACMSessionIdResolver.ConfigSessionInfo> slave : mSessionInfo.mCSidInfo.entrySet())
                {
                    IDSSXMLSessionId.IConfigSessionId slaveMsid = slave.getKey();
                    ACMSessionIdResolver.ConfigSessionInfo csInfo = slave.getValue();

                    sb.append("\t\t\t<Csid Sid=\"").append(slaveMsid.getAugmentedSessionId()).append("\"").append(
                            "\tIServerTTL=\"").append(csInfo.mSidBundle.mTtl.getSecsSinceMidnight()).append(
                            "\"/>\r\n");
                }

                for (Map.Entry<IDSSXMLSessionId.IProjectSessionId, ACMSessionIdResolver.ProjectSessionInfo> slave : mSessionInfo.mPSidInfo.entrySet())
                {
                    IDSSXMLSessionId.IProjectSessionId cPsid = slave.getKey();
                    ACMSessionIdResolver.ProjectSessionInfo psInfo = slave.getValue();

                    sb.append("\t\t\t<Psid Sid=\"").append(cPsid.getAugmentedSessionId()).append("\"").append(
                            "\tIServerTTL=\"").append(psInfo.mSidBundle.mTtl.getSecsSinceMidnight()).append(
                            "\">\r\n");

                    sb.append("\t\t\t\t<Pid>").append(psInfo.mProjectId).append("</Pid>\r\n");

                    sb.append("\t\t\t</Psid>\r\n");
                }

                sb.append("\t\t</Msid>\r\n");
            }

            sb.append("\t</State>\r\n");
        }

        /**
         * A null sessionId is a scheduled run over all master sessions, traced as
         * Scheduled="true". A non-null id limits the expiry calculation to that master session.
         * The order matters: candidates are gathered under the read lock, confirmed against the
         * server outside any lock, then closed, and finally the surviving sessions get new TTLs
         * under the write lock.
         */
        @Override
        public void run(Calendar now, IDSSXMLSessionId.IMasterSessionId sessionId)
        {
            StringBuffer sb = new StringBuffer();

            boolean logBool = ACMConfiguration.getInstance().mRefreshTrace.mOnOff;

            IDSSXMLServerSession.LastActionTimeBySession newClusterInfo = null;
            Map<IDSSXMLSessionId, IDSSXMLServerSession.ActionTime> newPidInfo = null;

            // Both indexes are read, so the scheduler must return at least two upcoming runs. The
            // run after next is passed on to calculate, and both appear in the trace header.
            List<Calendar> scheduledRuns = mScheduler.getNextRuns(2);

            Calendar nextRun = scheduledRuns.get(0);
            Calendar nextNextRun = scheduledRuns.get(1);

            if (logBool) sb.append("<Refresh Now=\"").
                    append(ACMConfiguration.Log.getSecondsSinceMidnight(now)).append("\"").
                    append(" Next=\"").
                    append(ACMConfiguration.Log.getSecondsSinceMidnight(nextRun)).append("\"").
                    append(" NextNext=\"").
                    append(ACMConfiguration.Log.getSecondsSinceMidnight(nextNextRun)).append("\"").
                    append(" Scheduled=\"").
                    append(sessionId == null ? "true" : "false").append("\"").
                    append(">\r\n");

            if (logBool) testLogGetState(sb);

            try
            {
                // Example: runs 10, 20 and 30 refresh all cluster info before expiry is
                // calculated, and runs 1 to 9 skip it.
                if (mRefreshRunCount.incrementAndGet() % 10 == 0)
                {
                    if (logBool) sb.append("\t<GetClusterInfo/>\r\n");
                    ACMSDKHelpers.refreshAllClusterInfo();
                }

                // Keyed by session id, so a session reached twice is queued and closed only once.
                Map<IDSSXMLSessionId, ExpiredSessionBundle> expiredSessions = new HashMap();

                // The read lock is held only while enumerating and calculating. It is released
                // before any server call, so the resolver can change between the calculation and
                // the close.
                try (final RWLock.Lock readLock = ACMSessionIdResolver.getInstance().getLock().GetReadLock())
                {
                    if (logBool) sb.append("\t<Calculate>\r\n");

                    ACMSessionIdResolver.EnumInfo enumInfo = ACMSessionIdResolver.getInstance().enumSids();

                    if (sessionId != null)
                    {
                        // An unknown master id yields no candidates, so the run only writes its
                        // trace.
                        ACMSessionIdResolver.MasterSessionInfo smso = enumInfo.mMasterSessionInfo.get(sessionId);
                        if (smso != null)
                            calculate(now, nextNextRun, smso, expiredSessions, sb);
                    } else
                    {
                        for (Map.Entry<IDSSXMLSessionId.IMasterSessionId, ACMSessionIdResolver.MasterSessionInfo> master : enumInfo.mMasterSessionInfo.entrySet())
                        {
                            ACMSessionIdResolver.MasterSessionInfo value = master.getValue();

                            calculate(now, nextNextRun, value, expiredSessions, sb);
                        }
                    }

                    if (logBool) sb.append("\t</Calculate>\r\n");
                }

                if (logBool) sb.append("\t<CheckRemote>\r\n");

                // Sessions the server reports as used after now; they are not closed, and their
                // TTL is refreshed later.
                List<IDSSXMLServerSession.ActionTime> dontRemove = new ArrayList();

                CDSSXMLServerSessionImpl iServerSession = (CDSSXMLServerSessionImpl)DSSXMLClassFactory.getServerSessionInstance();

                // Only the ids are sent, so the server is asked about all candidates in one call.
                List<IDSSXMLSessionId> toConfirm = new ArrayList<>();
                for (ExpiredSessionBundle esBundle : expiredSessions.values())
                    toConfirm.add(esBundle.mSessionId);

                // Epoch time 0, compared against the returned times to spot sessions with no
                // recorded action.
                Calendar zero = Calendar.getInstance();
                zero.setTimeInMillis(0);

                // Sessions with no known action time, or whose last action is before now, stay expired.
                Map<IDSSXMLSessionId, IDSSXMLServerSession.ActionTime> confirmedList = iServerSession.getLastActionTimeBySession(toConfirm);
                for (IDSSXMLServerSession.ActionTime confirmedAt : confirmedList.values())
                {
                    // Example: with now at 10:00, a reported last action at 09:58 keeps the
                    // session queued, while 10:05 takes it off the close list.
                    if (confirmedAt.mTime.equals(zero) || confirmedAt.mTime.compareTo(now) < 0)
                    {
                        if (logBool) sb.append("\t\t<").append(confirmedAt.mSessionId.getType() == IDSSXMLSessionId.TYPE.MASTER_SESSION_ID ? "Msid" : confirmedAt.mSessionId.getType() == IDSSXMLSessionId.TYPE.CONFIG_SESSION_ID ? "Csid" : "Psid").append(" Sid=\"").
                                append(confirmedAt.mSessionId.getAugmentedSessionId()).append("\"").
                                append(" IServerTTL=\"").
                                append(ACMConfiguration.Log.getSecondsSinceMidnight(confirmedAt.mTime)).append("\"").
                                append(" Expired=\"true\"").
                                append(">\r\n");
                    } else
                    {
                        // Removal relies on the returned session id equalling the key used in
                        // expiredSessions.
                        expiredSessions.remove(confirmedAt.mSessionId);

                        if (logBool) sb.append("\t\t<").append(confirmedAt.mSessionId.getType() == IDSSXMLSessionId.TYPE.MASTER_SESSION_ID ? "Msid" : confirmedAt.mSessionId.getType() == IDSSXMLSessionId.TYPE.CONFIG_SESSION_ID ? "Csid" : "Psid").append(" Sid=\"").
                                append(confirmedAt.mSessionId.getAugmentedSessionId()).append("\"").
                                append(" IServerTTL=\"").
                                append(ACMConfiguration.Log.getSecondsSinceMidnight(confirmedAt.mTime)).append("\"").
                                append(" Expired=\"false\"").
                                append(">\r\n");

                        dontRemove.add(confirmedAt);
                    }
                }

                if (logBool) sb.append("\t</CheckRemote>\r\n");

                if (logBool) sb.append("\t<Close>\r\n");

                // Every candidate still queued is closed. A master session carries null cluster
                // info, so the server session is not repointed for it.
                for (ExpiredSessionBundle entry : expiredSessions.values())
                {
                    String tagName = entry.mSessionId.getType() == IDSSXMLSessionId.TYPE.MASTER_SESSION_ID ? "Msid" : entry.mSessionId.getType() == IDSSXMLSessionId.TYPE.CONFIG_SESSION_ID ? "Csid" : "Psid";

                    if (logBool) sb.append("\t\t<").append(tagName).append(" Sid=\"").
                        append(entry.mSessionId.getAugmentedSessionId()).append("\"/>\r\n");

                    ACMSDKHelpers.close(entry.mSessionId, entry.mMasterSessionBundle, entry.mClusterInfo);
                }

                // The write lock is taken only when there is something to update, and setTtls
                // receives the server's last action time.
                if (dontRemove.size() > 0)
                {
                    try (final RWLock.Lock writeLock = ACMSessionIdResolver.getInstance().getLock().GetWriteLock())
                    {
                        for (IDSSXMLServerSession.ActionTime entry : dontRemove)
                        {
                            ACMSessionIdResolver.getInstance().setTtls(entry.mSessionId, entry.mTime);
                        }
                    }
                }

                if (logBool) sb.append("\t</Close>\r\n");
            } catch (Throwable t)
            {
                // Catching everything ends this run's work but still lets the closing trace lines
                // be written and logged.
                Log.logger.logp(com.ralrerix.utils.log.Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", t);
            }

            if (logBool) testLogGetState(sb);
            if (logBool) sb.append("</Refresh>\r\n");

            // The flag is read again here, so a trace built while tracing was on is dropped if
            // tracing was switched off during the run.
            if (ACMConfiguration.getInstance().mRefreshTrace.mOnOff)
                ACMConfiguration.getInstance().mRefreshTrace.log(sb.toString());
        }

        /**
         * An expired master session is queued by itself and returns early, so its child sessions
         * are not examined in that case. Otherwise each child is checked on its own TTL.
         */
        private void calculate(Calendar now, Calendar nextNextRun, ACMSessionIdResolver.MasterSessionInfo masterSessionInfo,
                               Map<IDSSXMLSessionId, ExpiredSessionBundle> expiredSessions,
                               StringBuffer log)
        {
            boolean logBool = ACMConfiguration.getInstance().mRefreshTrace.mOnOff;

            if (logBool) log.append("\t\t<Msid Sid=\"").append(masterSessionInfo.mSessionBundle.mMasterSessionId.getAugmentedSessionId()).append(
                    "\">\r\n");

            if (masterSessionInfo.mSessionBundle.mTtl.isExpired(now))
            {
                if (logBool) log.append("\t\t\t<Expired>true</Expired>\r\n");

                ExpiredSessionBundle esb = new ExpiredSessionBundle(masterSessionInfo.mSessionBundle.mMasterSessionId, masterSessionInfo.mSessionBundle, null);
                expiredSessions.put(masterSessionInfo.mSessionBundle.mMasterSessionId, esb);

                if (logBool) log.append("\t\t</Msid>\r\n");
                return;
            } else
            {
                if (logBool) log.append("\t\t\t<Expired>false</Expired>\r\n");
            }

            getExpiredSids(now, masterSessionInfo, expiredSessions, log);

            if (logBool) log.append("\t\t</Msid>\r\n");
        }

        /**
         * Project sessions are checked before config sessions, and both go into the same map
         * through the outer class's getExpiredSid.
         */
        void getExpiredSids(Calendar now, ACMSessionIdResolver.MasterSessionInfo masterSessionInfo,
                            Map<IDSSXMLSessionId, ExpiredSessionBundle> expiredSessions, StringBuffer log)
        {
            for (Map.Entry<IDSSXMLSessionId.IProjectSessionId, ACMSessionIdResolver.ProjectSessionInfo> proj : masterSessionInfo.mPSidInfo.entrySet())
            {
                ACMRefreshThread.this.getExpiredSid(now, masterSessionInfo, proj.getKey(), proj.getValue(), expiredSessions, log);
            }

            for (Map.Entry<IDSSXMLSessionId.IConfigSessionId, ACMSessionIdResolver.ConfigSessionInfo> cfg : masterSessionInfo.mCSidInfo.entrySet())
            {
                ACMRefreshThread.this.getExpiredSid(now, masterSessionInfo, cfg.getKey(), cfg.getValue(), expiredSessions, log);
            }
        }
    }

    /**
     * The task is created first because it is handed to the scheduler factory, which names the
     * scheduler after this class.
     */
    public ACMRefreshThread(int periodOfTimerMinutes)
    {
        mPeriodOfTimerMinutes = periodOfTimerMinutes;
        mIServerClusterRefreshTask = new IServerClusterRefreshTask();
        mScheduler = IScheduler.Factory.getInstance(ACMRefreshThread.class.getSimpleName(),
                                                    mPeriodOfTimerMinutes,
                                                    mIServerClusterRefreshTask);
    }

    @Override
    public void close()
    {
        mScheduler.close();
    }
}
