package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.utils.ExecutorServiceCloseable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Uses the supplied psid, as well as the cluster's connection information, to ensure that remote
 * I-Server calls are made with appropriate config sessions or project sessions.  It will then take
 * the results of the remote execution and aggregate them into one internal data structure.
 *
 */
public class ACMDistributor
{
    /**
     * Holds data retrieved from a remote call.
     * Also maintains a list of exceptions encountered during the remote execution.
     *
     */
    static public class DistributorData implements IDSSXMLObjectServer.StringFormatAndErrorData
    {
        private String mStringData;
        /**
         * Exceptions are keyed by project id, so a second exception for the same project replaces
         * the first.
         */
        private HashMap<String, MSTRWebAPIException> mExs = new HashMap<String, MSTRWebAPIException>();

        @Override
        public String getStringData()
        {
            return mStringData;
        }

        public void setStringData(String stringData) {
            mStringData = stringData;
        }

        @Override
        public HashMap<String, MSTRWebAPIException> getExceptions()
        {
            return mExs;
        }

        /**
         * adds an exception to the data structure
         * @param pid - the project id where the exception occurred
         * @param ex - the exception that occurred
         */
        public void addException(String pid, MSTRWebAPIException ex)
        {
            mExs.put(pid, ex);
        }
    }

    public interface Consolidator
    {
        public enum SESSION_MODE {USE_CONFIG_SESSIONS, USE_PROJECT_SESSIONS};
        public enum STRING_DATA_FORMAT {XML, JSON};

        /**
         * method called from this class which performs a remote call on a specific iServer.
         *  The implementer must return the data as a String.
         *
         * @param sessionId - MSTR sessionId object for the iServer being called.
         * @param pids - projectIds to use (only needed when called using config sessions
         * @return - data as a String
         * @throws MSTRWebAPIException
         */
        String remoteCall(IDSSXMLSessionId sessionId, Collection<String> pids) throws MSTRWebAPIException;

        /**
         * This function will be called immediately after returning from the first remoteCall.
         * This is to allow implementers the ability to use the results of the first remoteCall to setup their consolidation.
         * @param firstPageString - string representing the results from the first remoteCall
         * @throws MSTRWebAPIException
         */
        void startConsolidation(String firstPageString) throws MSTRWebAPIException;
        /**
         * This function will be called after each subsequent return from each remoteCall.
         * @param nextPageString - string representing the results from subsequent remoteCall
         * @throws MSTRWebAPIException
         */
        void addToConsolidation(String nextPageString) throws MSTRWebAPIException;

        /**
         *
         * @param ms - the amount of time in milliseconds to consolidate the results from entire multi-thread call
         */
        void setTime(long ms);

        /**
         * Gives a chance for the implementer to trim a page based on the "page size" candidate target
         * and offset parameters.
         */
        void extractPage();

        /**
         * Returns a string that is the finalized consolidation of data retrieved from the
         * various remoteCalls split across all iServers.
         * @return
         * @throws MSTRWebAPIException
         */
        String getConsolidatedStringData() throws MSTRWebAPIException;

        /**
         * This decides at submit time whether each chosen node gets one config session, or each
         * project gets its own project session.
         */
        SESSION_MODE getSessionMode();

        STRING_DATA_FORMAT getResultStringDataFormat();
    }


    private static class DistributorThread implements Callable<DistributorThread>
    {
        final private IDSSXMLSessionId mSessionId;
        final private Collection<String> mPids;
        final private Consolidator mConsolidator;

        private String mJson;
        private MSTRWebAPIException mEx;

        public DistributorThread (IDSSXMLSessionId sessionId, Collection<String> pids, Consolidator consolidator)
        {
            mSessionId = sessionId;
            mPids = pids;
            mConsolidator = consolidator;
            mJson = null;
            mEx = null;
        }

        /**
         * Only MSTRWebAPIException is captured for getJson to rethrow. Any other exception
         * surfaces as an ExecutionException when the completed result is read.
         */
        @Override
        public DistributorThread call() throws Exception
        {
            try
            {
                mJson = mConsolidator.remoteCall(mSessionId, mPids);
            }
            catch (MSTRWebAPIException ex)
            {
                mEx = ex;
            }
            // Returning the task itself lets the reader know which project ids a failure belongs
            // to.
            return this;
        }

        public String getJson() throws MSTRWebAPIException
        {
            if (mEx != null)
                throw mEx;
            return mJson;
        }

    }


    /**
     * Runs the consolidator's remote call on the cluster nodes and consolidates the results.
     */
    public static DistributorData run (String sessionIdStr, Consolidator one) throws MSTRWebAPIException
    {
        IDSSXMLSessionId sessionId = IDSSXMLSessionId.Factory.CreateSessionId(sessionIdStr);

        // Without asymmetric clustering, the supplied session is used as is for one remote call
        // with an empty project list. Consolidation, timing and page extraction are never called
        // on that path.
        if (!ACMSessionIdResolver.getUseAsymmetricClustering())
        {
            switch (sessionId.getType())
            {
                case CONFIG_SESSION_ID:
                case PROJECT_SESSION_ID:
                {
                    DistributorData data = new DistributorData();
                    String json = one.remoteCall(sessionId, new ArrayList<String>());
                    data.setStringData(json);
                    return data;
                }
                default:
                    throw new MSTRWebAPIException("The master session id is invalid");
            }
        }

        //we already did a check of sessionIdStr
        IDSSXMLSessionId.IMasterSessionId msid = ACMSessionIdResolver.getInstance().getMasterSessionId(sessionIdStr);

        if (msid == null)
        {
            throw new MSTRWebAPIException("The master session id is invalid");
        }

        DistributorData data = new DistributorData();

        //all the sessions are created from the master session's server
        CDSSXMLServerSessionImpl sessionServer = (CDSSXMLServerSessionImpl)DSSXMLClassFactory.getServerSessionInstance();
        // All config and project sessions below are created through the master session's node and
        // port.
        sessionServer.putServerName(msid.getIServerNodeName());
        sessionServer.putPort(msid.getPort());

        HashMap<IDSSXMLClusterNode, Collection<String>> iServerTasks = new HashMap<IDSSXMLClusterNode, Collection<String>>();

        //
        //gather all the projects in the cluster
        //
        Collection<String> pids = ACMSDKHelpers.getAllPidsInCluster(sessionServer);

        //
        //Try to connect to all the projects that are
        //  running on an existing configSession
        // 1- get the list of current config sessions
        //

        List<IDSSXMLClusterNode> cnsForConfigSessions = getExistingConfigSessionsThatHaveAllProjects(msid, pids, sessionServer);
        // When existing config sessions hold every project, one of those nodes gets all the
        // projects, leaving a single task.
        if (!cnsForConfigSessions.isEmpty())
        {
            //choose one randomly for all
            ThreadLocalRandom r = ThreadLocalRandom.current();
            // The upper bound is exclusive, so the index always falls within the list.
            int selectedIndex = r.nextInt(0, cnsForConfigSessions.size());

            IDSSXMLClusterNode iServer = cnsForConfigSessions.get(selectedIndex);
            iServerTasks.put(iServer, pids);
        }
        else
        {
            List<ACMSessionIdResolver.ProjectSessionInfo> psids = ACMSessionIdResolver.getInstance().getProjectSessionInfos(msid);

            HashMap<String, List<IDSSXMLClusterNode>> projectIds = new HashMap<String, List<IDSSXMLClusterNode>>();
            //For all projects and computers that have the project
            for(String pid : pids)
            {
                // Nodes are ranked per project by fence, current PSID count and load factor. The
                // fencing flag comes from the server session.
                List<IDSSXMLClusterNode> sortedNodes = ACMClusterNodeSorter.orderIServers(msid, psids, pid, msid.getIServerNodeName(), sessionServer.useFencing());
                projectIds.put(pid, sortedNodes);
            }

            for (Map.Entry<String, List<IDSSXMLClusterNode>> entry : projectIds.entrySet())
            {
                String pId = entry.getKey();
                List<IDSSXMLClusterNode> nodes = entry.getValue();
                // A project skipped here gets neither data nor an entry in the exception map.
                if (nodes.size() < 1)
                {
                    // no node can serve this project
                    continue;
                }
                // Projects whose best node is the same are grouped into one task for that node.
                IDSSXMLClusterNode choosen = nodes.get(0);
                Collection<String> pIds = iServerTasks.get(choosen);
                if (pIds == null)
                {
                    pIds = new ArrayList<String>();
                    iServerTasks.put(choosen, pIds);
                }
                pIds.add(pId);
            }
        }

        //execute iServer tasks
        int numOfThreads = iServerTasks.size();
        // This is checked before the pool is created, since the pool is sized with one thread per
        // chosen node.
        if (numOfThreads == 0)
        {
            throw new MSTRWebAPIException("There are no nodes to satisfy this request");
        }

        try (ExecutorServiceCloseable threadPool = new ExecutorServiceCloseable(numOfThreads, "DistributerThread"))
        {
            CompletionService<DistributorThread> completion = new ExecutorCompletionService<DistributorThread>(threadPool);
            // Timing starts before any session is created, so setTime covers session creation as
            // well as the remote calls.
            Date start = new Date();
            int numOfTasks = 0;
            //submit tasks
            if (one.getSessionMode() == Consolidator.SESSION_MODE.USE_CONFIG_SESSIONS)
            {
                for (Map.Entry<IDSSXMLClusterNode, Collection<String>> entry : iServerTasks.entrySet())
                {
                    IDSSXMLClusterNode nd = entry.getKey();
                    Collection<String> projs = entry.getValue();

                    // Config sessions are created one at a time on the calling thread. A failure
                    // here ends run before any result is consolidated.
                    IDSSXMLSessionId.IConfigSessionId csid = sessionServer.CreateConfigSession(msid, nd.getNodeName(), nd.getPort());
                    DistributorThread runnable = new DistributorThread(csid, projs, one);
                    completion.submit(runnable);
                    numOfTasks++;
                }
            }
            else // Consolidator.SESSION_MODE.USE_PROJECT_SESSIONS
            {
                for (Map.Entry<IDSSXMLClusterNode, Collection<String>> entry : iServerTasks.entrySet())
                {
                    Collection<String> projIds = entry.getValue();
                    for (String pid : projIds)
                    {
                        IDSSXMLSessionId.IProjectSessionId sid = sessionServer.CreateProjectSession(msid, pid);
                        DistributorThread runnable = new DistributorThread(sid, Collections.singletonList(pid), one);
                        completion.submit(runnable);
                        numOfTasks++;
                    }
                }
            }
            // Results are taken in completion order, so whichever successful call finishes first
            // starts the consolidation. A failed call does not clear this flag.
            boolean isFirst = true;

            for (int i = 0; i < numOfTasks; i++)
            {
                // A failed wait is only logged. That task's data is missing from the
                // consolidation, and no exception is recorded for its projects.
                try
                {
                    //wait for next task to complete
                    DistributorThread thr = completion.take().get();

                    try
                    {
                        String json = thr.getJson();

                        if (isFirst)
                        {
                            one.startConsolidation(json);
                            isFirst = false;
                        }
                        else
                        {
                            one.addToConsolidation(json);
                        }
                    }
                    catch (MSTRWebAPIException ex)
                    {
                        // The failure is recorded against every project id the task carried.
                        Collection<String> projs = thr.mPids;
                        for(String pid : projs)
                        {
                            data.addException(pid, ex);
                        }
                    }
                }
                catch (InterruptedException | ExecutionException exc)
                {
                    // these may be thrown from CompletionService take() or get()
                    Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", exc);
                }
            }

            Date end = new Date();
            long diff = end.getTime() - start.getTime();
            one.setTime(diff);
        }

        // Page extraction runs only after the pool is closed and every taken result has been
        // consolidated.
        one.extractPage();

        String json = one.getConsolidatedStringData();
        data.setStringData(json);

        return data;
    }

    private static List<IDSSXMLClusterNode> getExistingConfigSessionsThatHaveAllProjects(IDSSXMLSessionId.IMasterSessionId msid, Collection<String> pids, CDSSXMLServerSessionImpl sessionServer) throws MSTRWebAPIException
    {
        //1- get the list of current config sessions
        List css = ACMSessionIdResolver.getInstance().getConfigSessionInfos(msid);
        // With no config sessions, the empty list sends run to per-project routing.
        if (!css.isEmpty())
        {
            List<IDSSXMLClusterNode> ns = ACMSDKHelpers.ConfigSessionProjectsResolver.getConfigSessionsThatHaveAllProjects(msid.getIServerNodeName(), css, pids, sessionServer.useFencing());
            return ns;
        }
        return new ArrayList<IDSSXMLClusterNode>();
    }
}
