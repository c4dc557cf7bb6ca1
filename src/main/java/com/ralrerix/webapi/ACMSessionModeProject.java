/*
 * Project session mode: each cluster node gets one project session per project id assigned to it,
 * all opened from the master session, and each session becomes its own target destination. Because
 * of that, a target's project ids narrow to the project of its session. The mode has no per-thread
 * finishing and keeps no caches.
 */
package com.ralrerix.webapi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;

class ACMSessionModeProject extends ACMSessionModeSession
{
    ACMSessionModeProject(ACMDestination.SessionDestination aSessionDestination,
                          ACMDistConsolidator<ACMDestination.SessionDestination, ACMDestination.SessionTargetDestination> aConsolidator,
                          Set<String> apidsToHandle) throws MSTRWebAPIException
    {
        super(aSessionDestination, aConsolidator, apidsToHandle);
    }

    @Override
    protected Collection<ACMDestination.SessionTargetDestination> createTargetDestination(CDSSXMLClusterNode aClusterNode, Collection<String> aPidsForNode, boolean abUseFencing) throws MSTRWebAPIException
    {
        if(aPidsForNode.isEmpty())
        {
            // A node with no project ids cannot get a project session, so this mode fails instead
            // of returning an empty collection.
            throw new MSTRWebAPIException("Cannot execute against a Project Session Id when there is no Project Id");
        }

        Collection<ACMDestination.SessionTargetDestination> targetDests = new ArrayList<>();

        //Add all project sessions on this node as target destinations
        for(String pid : aPidsForNode)
        {
            // Opened from the master session for this one project, with an empty Optional as the
            // third argument and the fencing flag passed on.
            IDSSXMLSessionId.IProjectSessionId nodeProjectSessionId = mServerSession.CreateProjectSession(mSessionDestination.getMasterSessionId(), pid, Optional.empty(), abUseFencing);
            ACMDestination.SessionTargetDestination targetDest = mSessionDestination.createTargetDestination(nodeProjectSessionId, aClusterNode);
            targetDests.add(targetDest);
        }

        return targetDests;
    }

    @Override
    protected Collection<String> pidsOfTarget(ACMDestination.SessionTargetDestination aTargetDestination, Collection<String> aBridgedPids)
    {
        // Each project session's thread handles, and fails for, its own project only.
        return aTargetDestination.getSessionId().getProjectIdOpt().<Collection<String>>map(Collections::singletonList).orElse(aBridgedPids);
    }

    @Override
    protected void finishThread(ACMDistDistributorThread<ACMDestination.SessionDestination, ACMDestination.SessionTargetDestination> aDistributorThread) throws MSTRWebAPIException
    {
        //no finishing needed for this mode
    }

    @Override
    protected void clearDistributionCaches()
    {
        //no caches to clear for this mode
    }
}
