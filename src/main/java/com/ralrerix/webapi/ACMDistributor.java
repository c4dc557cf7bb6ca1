/*
 * Runs one call across the nodes of a cluster and merges the answers into an
 * ACMDistDistributorData. runSession and runSessionless wrap the caller's consolidator in
 * ACMDistConsolidator and choose how to run the call. Without asymmetric clustering, a session
 * call goes as a single remoteCall to the node named in the session id, and a sessionless call is
 * refused. With it, an ACMDistSessionMode builds one worker per destination, skipping destinations
 * whose results are cached. The workers run in parallel, and each JSON result is added to the
 * consolidator. Failures are recorded per project id, and a retryable failure clears the
 * distribution caches and reruns the whole round once.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.ACMDestination.ACMTargetDestination;
import com.ralrerix.webapi.ACMDestination.SessionDestination;
import com.ralrerix.webapi.ACMDestination.SessionTargetDestination;
import com.ralrerix.webapi.ACMDestination.SessionlessDestination;
import com.ralrerix.webapi.ACMDestination.SessionlessTargetDestination;
import com.ralrerix.webapi.ACMDistSessionMode.SetupThreads;
import com.ralrerix.webapi.IDSSXMLSessionId.Factory;
import com.ralrerix.webapi.acm.ACMException;
import com.ralrerix.webapi.acm.Log;
import com.ralrerix.webapi.utils.ExecutorServiceCloseable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;

/**
 * An object of this class contains all the logic to make distributed calls to a cluster.
 */
public class ACMDistributor
{

    /**
     * Both branches build the consolidator wrapper first, so the caller's consolidator is always
     * used through ACMDistConsolidator. The pids set is only passed on in the asymmetric branch.
     */
    public static ACMDistDistributorData runSession(String targetSessionId, ACMConsolidator<SessionDestination, SessionTargetDestination> consolidator,
            Set<String> pids) throws MSTRWebAPIException
    {
        ACMDistConsolidator<SessionDestination, SessionTargetDestination> cons = new ACMDistConsolidator<>(consolidator);

        // The global asymmetric-clustering flag decides the path. Without it, the session string
        // is trusted to name the single target node.
        if (!ACMSessionIdResolver.getUseAsymmetricClustering())
        {
            return runNoACMSession(targetSessionId, cons);
        }
        else
        {
            return runACMSession(targetSessionId, cons, pids);
        }

    }


    /**
     * Makes exactly one remote call with an empty project list. It accepts only config or project
     * session ids.
     */
    private static ACMDistDistributorData runNoACMSession(String targetSessionId, ACMDistConsolidator<SessionDestination, SessionTargetDestination> consolidator)
            throws MSTRWebAPIException
    {
        // If ACM isn't turned on, use the session string unaltered
        IDSSXMLSessionId sessionId = Factory.CreateSessionId(targetSessionId);
        // A session id whose node and port match no known cluster node fails here with
        // ACMException, before any call is made.
        CDSSXMLClusterNode clusterNode = CDSSXMLAdmin.FindDSSXMLClusterNode(sessionId.getIServerNodeName(), sessionId.getPort(), true);
        if (clusterNode == null)
        {
            throw new ACMException("Could not locate the cluster node: " + sessionId.getIServerNodeName());
        }
        SessionTargetDestination targetSession = new SessionTargetDestination(null, sessionId, clusterNode);
        Log.log(ACMDistributorLog.logger, Level.FINER, "Distribution no asymmetric cluster support");
        // Any session id type other than config or project ends in an exception. That exception is
        // logged to both the distributor log and the general ACM log before it is thrown.
        switch (targetSession.getSessionIdType())
        {
            case CONFIG_SESSION_ID:
            case PROJECT_SESSION_ID:
                ACMDistDistributorData ret = new ACMDistDistributorData();
                // The second argument of setStringData is true, because the single direct call
                // either returns data or throws.
                ret.setStringData(consolidator.remoteCall(targetSession, new ArrayList<>()), true);
                return ret;
            default:
                MSTRWebAPIException e = new MSTRWebAPIException("Session is invalid", -2147206924);
                Log.log(ACMDistributorLog.logger, Level.SEVERE, "EXCEPTION", e);
                Log.log(Log.logger, Level.SEVERE, "EXCEPTION", e);
                throw e;
        }
    }


    /**
     * The consolidator's session mode, not the session id, decides whether config or project
     * sessions are fanned out. Any other mode is an error.
     */
    private static ACMDistDistributorData runACMSession(String targetSessionId,
            ACMDistConsolidator<SessionDestination, SessionTargetDestination> consolidator, Set<String> pids) throws MSTRWebAPIException
    {
        ACMDistDistributorData result;

        switch (consolidator.getSessionMode())
        {
            case USE_CONFIG_SESSIONS:
                result = runConfigSession(targetSessionId, consolidator, pids);
                break;
            case USE_PROJECT_SESSIONS:
                result = runProjectSession(targetSessionId, consolidator, pids);
                break;
            default:
                MSTRWebAPIException e = new MSTRWebAPIException("Invalid session type is found in ACMDistribution run");
                Log.log(ACMDistributorLog.logger, Level.SEVERE, "EXCEPTION", e);
                throw e;
        }
        return result;
    }


    /**
     * Config and project runs differ only in the ACMDistSessionMode subclass handed to
     * spawnAndConsolidate.
     */
    private static ACMDistDistributorData runConfigSession(String targetSessionId,
            ACMDistConsolidator<SessionDestination, SessionTargetDestination> consolidator, Set<String> pids) throws MSTRWebAPIException
    {
        SessionDestination targetSession = new SessionDestination(targetSessionId);
        return spawnAndConsolidate(consolidator, new ACMSessionModeConfig(targetSession, consolidator, pids));
    }

    private static ACMDistDistributorData runProjectSession(String targetSessionId,
            ACMDistConsolidator<SessionDestination, SessionTargetDestination> consolidator, Set<String> pids) throws MSTRWebAPIException
    {
        SessionDestination targetSession = new SessionDestination(targetSessionId);
        return spawnAndConsolidate(consolidator, new ACMSessionModeProject(targetSession, consolidator, pids));
    }


    /**
     * Sessionless distribution has no single-node fallback, so it requires asymmetric clustering.
     */
    public static ACMDistDistributorData runSessionless(String session, ACMConsolidator<SessionlessDestination, SessionlessTargetDestination> consolidator)
            throws MSTRWebAPIException
    {
        if (!ACMSessionIdResolver.getUseAsymmetricClustering())
        {
            MSTRWebAPIException e = new MSTRWebAPIException(
                    "Cannot make distributed sessionless calls since asymmetric cluster management (ACM) is not being used");
            Log.log(ACMDistributorLog.logger, Level.SEVERE, "EXCEPTION", e);
            throw e;
        }


        ACMDistConsolidator<SessionlessDestination, SessionlessTargetDestination> cons = new ACMDistConsolidator<>(consolidator);

        SessionlessDestination targetSession = new SessionlessDestination(session);
        ACMSessionModeSessionless sessionMode = new ACMSessionModeSessionless(targetSession, cons);
        Log.log(ACMDistributorLog.logger, Level.FINER, "Distribution of sessionless cluster");
        return spawnAndConsolidate(cons, sessionMode);
    }

    /**
     * Runs at most two rounds. The second round happens only when the first recorded at least one
     * exception and the data reports the failure as retryable. The second result fully replaces
     * the first, and its exceptions are not merged with the earlier ones.
     */
    private static <TDestination extends ACMDestination<TDestination>, TTargetDestination extends ACMTargetDestination<TDestination>>
    ACMDistDistributorData spawnAndConsolidate(final ACMDistConsolidator<TDestination, TTargetDestination> consolidator,
            final ACMDistSessionMode<TDestination, TTargetDestination> mode)
            throws MSTRWebAPIException
    {
        ACMDistDistributorData ret = hSpawnAndConsolidate(consolidator, mode);

        // clear the distribution caches and retry if there were retryable failures
        if (!ret.getExceptions().isEmpty() && ret.failureIsRetryable())
        {
            // Clearing caches first makes the rerun contact destinations that the first round
            // answered from cache.
            mode.clearDistributionCaches();
            ret = hSpawnAndConsolidate(consolidator, mode);
        }
        return ret;
    }

    /**
     * Runs one round: builds the workers, runs them all at once, consolidates their JSON in
     * completion order, and returns the string together with the per-project exceptions.
     */
    private static <TDestination extends ACMDestination<TDestination>, TTargetDestination extends ACMTargetDestination<TDestination>>
    ACMDistDistributorData hSpawnAndConsolidate(final ACMDistConsolidator<TDestination, TTargetDestination> consolidator,
            final ACMDistSessionMode<TDestination, TTargetDestination> mode)
            throws MSTRWebAPIException
    {
        ACMDistDistributorData ret = new ACMDistDistributorData();

        final Date startDate = new Date();

        // setupThreads may already write into ret, which is why ret is created before it. mThreads
        // holds the workers to run, and mUnusedThreads counts destinations served from cache.
        final SetupThreads<TDestination, TTargetDestination> threads = mode.setupThreads(consolidator, ret);

        Log.log(ACMDistributorLog.logger, Level.FINER, "Total threads: " + threads.mThreads.size()
                + ", Total Cache hits: " + threads.mUnusedThreads.size());
        // Some destinations may not have any threads spawned when their results were already cached.

        // Cache hits already count as a valid response
        boolean mIsValidResponseReceived = (threads.mUnusedThreads.size() > 0 ? true : false);


        // When every destination was a cache hit, no executor is created and setTime is not
        // called. Consolidation still runs below.
        if (threads.mThreads.size() > 0)
        {
            // The executor is given one slot per worker and closed by try-with-resources after all
            // results are taken.
            try (ExecutorServiceCloseable executor = new ExecutorServiceCloseable(threads.mThreads.size(), "DistributerThread"))
            {
                final CompletionService<ACMDistDistributorThread<TDestination, TTargetDestination>> mResultCompletionService = new ExecutorCompletionService<>(
                        executor);
                for (final ACMDistDistributorThread<TDestination, TTargetDestination> thread : threads.mThreads)
                {
                    mResultCompletionService.submit(thread);
                }

                // Takes exactly as many results as workers were submitted. take() blocks until the
                // next worker finishes, in whichever order they finish.
                for (int i = 0; i < threads.mThreads.size(); i++)
                {
                    try
                    {
                        // get() throws ExecutionException when the worker itself threw. That case
                        // is caught below as a failure of the whole call rather than of its
                        // projects.
                        final ACMDistDistributorThread<TDestination, TTargetDestination> thread = mResultCompletionService.take().get();
                        try
                        {
                            final String strResult = thread.getJson();
                            mIsValidResponseReceived = true;
                            // mode.finishThread runs only after the worker's JSON has been added.
                            // If getJson throws, the worker gets neither consolidation nor
                            // post-processing.
                            consolidator.addToConsolidation(strResult);

                            // run post processing for the finished thread
                            mode.finishThread(thread);

                        }
                        catch (final MSTRWebAPIException apiException)
                        {
                            // record the failure for each project handled by this thread
                            for (final String id : thread.getPids())
                            {
                                String exMsg = "Failed to get the project " + id + " on Intelligence Server "
                                        + thread.getTargetDestination().getClusterNode().getNodeName()
                                        + " ; Exception from the Intelligence Server: " + apiException.getLocalizedMessage();
                                Log.log(ACMDistributorLog.logger, Level.SEVERE, "EXCEPTION", exMsg);
                                // The same exception is stored once per project id the worker
                                // handled. For example, a worker for three projects adds three
                                // entries.
                                ret.addException(id, apiException);
                            }
                        }
                    }
                    catch (InterruptedException | ExecutionException e)
                    {
                        // Re-setting the interrupt flag keeps an interrupt visible to callers
                        // after it is turned into an API exception.
                        if (e instanceof InterruptedException)
                        {
                            Thread.currentThread().interrupt();
                        }
                        final MSTRWebAPIException apiException = new MSTRWebAPIException("Failed to execute remote call on Intelligence Server", e);
                        Log.log(ACMDistributorLog.logger, Level.SEVERE, "EXCEPTION", apiException);
                        Log.log(Log.logger, Level.SEVERE, "EXCEPTION", apiException);
                        // This failure is recorded under an empty id, not a project id, because no
                        // worker result is available here.
                        ret.addException("", apiException);
                    }
                }

                // The elapsed time covers setup through the last result. It is set only when
                // workers actually ran.
                consolidator.setTime((new Date().getTime()) - startDate.getTime());
            }
        }

        // extractPage runs on every round, even when all results came from cache or every worker
        // failed.
        consolidator.extractPage();
        final String retString = consolidator.getConsolidatedStringData();
        Log.log(ACMDistributorLog.logger, Level.FINER, "Consolidate");
        // The data counts as valid if at least one worker returned JSON or at least one
        // destination was a cache hit.
        ret.setStringData(retString, mIsValidResponseReceived);
        return ret;
    }

}
