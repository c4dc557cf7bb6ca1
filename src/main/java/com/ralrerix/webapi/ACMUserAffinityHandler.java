package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.util.Collection;
import java.util.HashMap;
import java.util.Optional;

public class ACMUserAffinityHandler {

    private ACMClusterMap          mACMClusterMap          = ACMClusterMap.getInstance();
    private ACMGCMHangMap          mACMGCMHangMap          = ACMGCMHangMap.getInstance();
    private PreferencesMgr         mPreferencesMgr         = PreferencesMgr.getInstance();
    /**
     * Any session id returned that equals this string counts as a failed attempt.
     */
    private static String sZeroSessionId = "00000000000000000000000000000000";

    /**
     * Reads preference "serverAffinityRetries". The default of 5 is used when the preference is
     * absent or reading it throws.
     */
    private int getMaxServerAffinityRetries() {
        int MAX_DEFAULT = 5;
        try {
            return getPreferencesMgr().getSysDefaultPreferences().getIntValue("serverAffinityRetries", MAX_DEFAULT);
        } catch (Exception e) {
            return MAX_DEFAULT;
        }
    }

    // This method inspect the msg object to determine if there is a request for affinity, and return the node name.  It will return empty if there is no request.
    Optional<String> parseUserAffinityResponse(CDSSMsg msg) {
        // result code of a user affinity redirect
        if (msg.getResultCode() != -2147071907) return Optional.empty();

        try {
            String unpack = msg.UnPackString();

            String[] unpackSplit = (unpack != null ? unpack.split(":") : new String[] {});

            // Exactly one ':' is accepted; any other count yields no hint.
            if (unpackSplit.length != 2) {
                return Optional.empty();
            }

            if (unpackSplit[1].length() < 3) {
                return Optional.empty();
            }

            // Drops the first two characters and the last one, then strips whitespace. For
            // example, ` "node1"` becomes `node1`.
            String nodeNameTry = unpackSplit[1].substring(2, unpackSplit[1].length() - 1).strip();

            if (nodeNameTry.isEmpty()) {
                return Optional.empty();
            }

            return Optional.of(nodeNameTry);
        } catch (MSTRWebAPIException e) {
            return Optional.empty();
        }
    }

    // create a copy of the node collection, otherwise bad things happen
    private HashMap<ACMClusterMapKey.Key, CDSSXMLClusterNode> setUpNodesToTry(CDSSXMLClusterNode initialNode) {
            // important:  active nodes only
        Collection<CDSSXMLClusterNode> nodes = initialNode.GetCluster().getClusterNodes(ACMClusterMap.SORT.SORT_BY_LOAD, ACMClusterMap.ACTIVE_MODES.ACTIVE);

        // Each node is its own key, so removing initialNode depends on key equality.
        HashMap<ACMClusterMapKey.Key, CDSSXMLClusterNode> retVal = new HashMap<>();

        for(CDSSXMLClusterNode node: nodes) {
            retVal.put(node, node);
        }

        // can't re-try against existing node
        retVal.remove(initialNode);

        return retVal;
    }

    // we have a nodeNameOpt.  Let's see if we can choose this as next place for node to retry... otherwise pick one from list
    // a bit overloaded: as a side effect, the chosen node is always removed from the nodesToTry.
    private Optional<CDSSXMLClusterNode> getNodeAndUpdateNodesToTry(Optional<String> nodeNameOpt,
                                                                    HashMap<ACMClusterMapKey.Key, CDSSXMLClusterNode> nodesToTry) {
        // The hinted node is removed even when it turns out to be hanging, so it is never offered
        // again. That iteration then returns empty and uses up a retry.
        if (nodeNameOpt.isPresent() && nodesToTry.containsKey(new ACMClusterMapKey.ConnectivityKey(nodeNameOpt.get(), -1))) {
            Optional<CDSSXMLClusterNode> nextNode = Optional.ofNullable(this.getACMClusterMap().getClusterNode(nodeNameOpt.get(), -1, ACMClusterMap.ACTIVE_MODES.ACTIVE));

            // Skip a node if it is known to be not responding, so we move on to other nodes.
            if (nextNode.isPresent() && this.getACMGCMHangMap().isHanging(nextNode.get()))
                nextNode = Optional.empty();

            nodesToTry.remove(new ACMClusterMapKey.ConnectivityKey(nodeNameOpt.get(), -1));
            return nextNode;
        }

        // With no usable hint, the node with the lowest adjusted load is picked; ties are broken
        // by ReverseCompareProjectCount.
        Optional<CDSSXMLClusterNode> nextNode = nodesToTry.values()
                                                        .stream()
                                                        .sorted(new ACMSessionDistributionHelper.CompareAdjustedLoad()
                                                                .thenComparing(new ACMSessionDistributionHelper.ReverseCompareProjectCount())
                                                        )
                                                        .findFirst();
        if (nextNode.isPresent())
            nodesToTry.remove(nextNode.get());

        return nextNode;
    }

    static class UserAffinityBundle {
        public final IDSSXMLSessionId mSessionId;
        public final Optional<CDSSXMLServerSessionImpl.SimplifiedSessionBundle> mSimplifiedSessionBundleOpt ;
        private UserAffinityBundle(IDSSXMLSessionId sessionId, Optional<CDSSXMLServerSessionImpl.SimplifiedSessionBundle> simplifiedSessionBundleOpt) {
            mSessionId = sessionId;  mSimplifiedSessionBundleOpt = simplifiedSessionBundleOpt;
        }
    }

    // Returns the param IDSSXMLSessionId if no affinity was requested, otherwise a session on another node.  Returns empty if all attempts failed.
    Optional<UserAffinityBundle> handleUserAffinity(Optional<IDSSXMLSessionId.IMasterSessionId> masterSessionIdOpt, IDSSXMLSessionId sessionOld, CDSSMsg msg, CDSSXMLClusterNode serverAffinityNodeArg, String projectID, CDSSXMLCommand cmd) {
        // result code of a user affinity redirect
        if (msg.getResultCode() != -2147071907) {
            return Optional.of(new UserAffinityBundle(sessionOld, Optional.empty()));
        }

        final Optional<String> projectIdOpt = StringUtils.isEmpty(projectID) ? Optional.empty() : Optional.of(projectID);
        ACMUserAffinityHandlerLog.Log userAffinityLog = createACMUserAffinityHandlerLog();
        userAffinityLog.originalNode(sessionOld.getIServerNodeName());
        ACMDecisionLog.DecisionForUserAffinityLog.Log da = createDecisionForUserAffinityLog();
        da.originalNode(sessionOld.getIServerNodeName());
        try {
            HashMap<ACMClusterMapKey.Key, CDSSXMLClusterNode> nodesToTry = setUpNodesToTry(serverAffinityNodeArg);  // active nodes of the cluster, excluding the one matching the arg
            userAffinityLog.nodesToTry(nodesToTry.values());
            int maxRetries = getMaxServerAffinityRetries();
            int currentIteration = 0;
            // Every iteration removes exactly one candidate, so the loop runs at most min(retries,
            // candidates) times. For example, 5 retries with 3 other active nodes gives at most 3
            // iterations.
            for(; (currentIteration < maxRetries && ! nodesToTry.isEmpty()); ++currentIteration) {
                /* get the next candidate */

                Optional<String> nodeNameToTry = parseUserAffinityResponse(msg);

                userAffinityLog.nodeNameToTry(currentIteration, nodeNameToTry);

                // pick a server.  have tried to prioritize one provided by server.  if cant find that one, there are cases where get one optional.empty until we run out of nodes
                Optional<CDSSXMLClusterNode> nextNodeOpt = getNodeAndUpdateNodesToTry(nodeNameToTry, nodesToTry);

                userAffinityLog.foundNode(currentIteration, nextNodeOpt, ACMUserAffinityHandlerLog.Log.BYPASS_CLUSTERING.NO);

                if (nextNodeOpt.isPresent()) {
                    /* if new node has simplified session, reuse it if doable */

                    Optional<CDSSXMLServerSessionImpl.SimplifiedSessionBundle> simplifiedSessionBundle = CDSSXMLServerSessionImpl.getSimplifiedSession(masterSessionIdOpt, nextNodeOpt.get(), projectIdOpt);

                    if (simplifiedSessionBundle.isPresent()) {
                        // Clears the redirect result from msg before the reused session is handed
                        // back.
                        msg.reset();
                        {
                            da.simplifiedSession();
                            da.chosenNode(nextNodeOpt.get().getNodeName());
                        }
                        {
                            userAffinityLog.simplifiedSession();
                            userAffinityLog.trySucceeded(currentIteration);
                            userAffinityLog.finalAnswer(simplifiedSessionBundle.get().mSessionId);
                        }
                        return Optional.of(new UserAffinityBundle(simplifiedSessionBundle.get().mSessionId, simplifiedSessionBundle));
                    }

                    /* finally, try to create session using the defined node */

                    Optional<IDSSXMLSessionId> retryIdOpt = createSession(cmd, nextNodeOpt.get(), msg, projectID, currentIteration, da, userAffinityLog);

                    if (isSessionIdValid(retryIdOpt))
                        return Optional.of(new UserAffinityBundle(retryIdOpt.get(), Optional.empty()));

                }
                else {
                    msg.reset();
                }

            }
            // past loop; fall back to the original node

            userAffinityLog.nodeNameToTry(currentIteration, Optional.of(serverAffinityNodeArg.getNodeName()));


            // Before the last attempt on the original node, the shared command is rewritten in
            // place. The caller sees this change.
            boolean bypassClustering = alterCommandToBypassClustering(cmd);

            userAffinityLog.foundNode(currentIteration, Optional.of(serverAffinityNodeArg), bypassClustering ? ACMUserAffinityHandlerLog.Log.BYPASS_CLUSTERING.YES : ACMUserAffinityHandlerLog.Log.BYPASS_CLUSTERING.NO);


            /* reuse a simplified session on the original node if there is one */

            Optional<CDSSXMLServerSessionImpl.SimplifiedSessionBundle> simplifiedSessionBundle = CDSSXMLServerSessionImpl.getSimplifiedSession(masterSessionIdOpt, serverAffinityNodeArg, projectIdOpt);

            if (simplifiedSessionBundle.isPresent()) {
                msg.reset();

                {
                    da.simplifiedSession();
                    da.chosenNode(simplifiedSessionBundle.get().mSessionId.getIServerNodeName());
                    da.fallBack();
                }
                {
                    userAffinityLog.simplifiedSession();
                    userAffinityLog.trySucceeded(currentIteration);
                    userAffinityLog.finalAnswer(simplifiedSessionBundle.get().mSessionId);
                }


                return Optional.of(new UserAffinityBundle(simplifiedSessionBundle.get().mSessionId, simplifiedSessionBundle));
            }

            // else fall back again  for final

            Optional<IDSSXMLSessionId> retryIdOpt = createSession(cmd, serverAffinityNodeArg, msg, projectID, currentIteration, da, userAffinityLog);

            // The result is empty only when the final attempt on the original node also fails or
            // returns the zero id.
            if (! isSessionIdValid(retryIdOpt)) {
                userAffinityLog.exhausted();
                return Optional.empty();
            }


            return Optional.of(new UserAffinityBundle(retryIdOpt.get(), Optional.empty()));
        } catch (Throwable e) {
            // record the failure in both logs
            da.exception(e);
            userAffinityLog.exception(e);
            throw e;
        } finally {
            da.close();
            userAffinityLog.close();

        }
    }


    /**
     * Forces the first bypass_clustering value to "1". For example, `bypass_clustering="0" a`
     * becomes `bypass_clustering="1" a`. substring(1) skips exactly one character after the quote.
     */
    boolean alterCommandToBypassClustering(CDSSXMLCommand cmd) {
        String cmdStr = cmd.mCommand.toString();

        StringBuilder adjusted = new StringBuilder();

        String split = "bypass_clustering=\"";
        String[] cmdSplit = cmdStr.split(split, 2);

        // the command has no bypass_clustering attribute, leave it unchanged
        if (cmdSplit.length <= 1 || cmdSplit[1].isEmpty())
            return false;

        adjusted.append(cmdSplit[0]).append(split).append("1").append(
                cmdSplit[1].substring(1)
        );

        // we *must* update in place as this is a pointer
        cmd.mCommand.delete(0, cmd.mCommand.length());
        cmd.mCommand.append(adjusted.toString());

        return true;
    }


    /**
     * A result code of 0 or above counts as success. A failure or a MSTRWebAPIException is logged
     * against this iteration, and empty is returned.
     */
    Optional<IDSSXMLSessionId> createSession(CDSSXMLCommand cmd, CDSSXMLClusterNode nextNode, CDSSMsg msg, String projectID, int currentIteration, ACMDecisionLog.DecisionForUserAffinityLog.Log da, ACMUserAffinityHandlerLog.Log userAffinityLog) {
        try {
            msg.reset();
            IDSSXMLSessionId sessionNew = cmd.CreateSessionHelper(nextNode, 0, msg, projectID);
            if (msg.getResultCode() >= 0) {
                da.chosenNode(sessionNew.getIServerNodeName());
                da.fallBack();
                userAffinityLog.trySucceeded(currentIteration);
                userAffinityLog.finalAnswer(sessionNew);
                return Optional.of(sessionNew);
            }

            da.tryFailed();
            da.chosenNode(sessionNew.getIServerNodeName());
            {
                userAffinityLog.tryFailed(currentIteration, msg.getResultCode());
            }
        } catch (MSTRWebAPIException mse) {
            userAffinityLog.tryThrew(currentIteration, mse);
        }
        return Optional.empty();
    }

    private boolean isSessionIdValid(Optional<IDSSXMLSessionId> retryIdOpt) {
        return retryIdOpt.isPresent() && ! retryIdOpt.get().getSessionId().equals(sZeroSessionId);
    }


    ACMClusterMap getACMClusterMap() {
        return mACMClusterMap;
    }

    /**
     * Test hook that replaces the singleton used by this instance.
     */
    void utInjectDependecyACMClusterMap(ACMClusterMap m) {
        mACMClusterMap = m;
    }

    ACMGCMHangMap getACMGCMHangMap() {
        return mACMGCMHangMap;
    }

    void utInjectDependecyACMGCMHangMap(ACMGCMHangMap m) {
        mACMGCMHangMap = m;
    }

    PreferencesMgr getPreferencesMgr() {
        return mPreferencesMgr;
    }

    void utInjectDependecyPreferencesMgr(PreferencesMgr m) {
        mPreferencesMgr = m;
    }

    CDSSMsg createCDSSMsg() {
        return CDSSMsg.getInstance();
    }

    ACMUserAffinityHandlerLog.Log createACMUserAffinityHandlerLog() {
        return new ACMUserAffinityHandlerLog.Log(ACMUserAffinityHandlerLog.logger, Level.INFO);
    }

    ACMDecisionLog.DecisionForUserAffinityLog.Log createDecisionForUserAffinityLog() {
        return new ACMDecisionLog.DecisionForUserAffinityLog.Log(ACMDecisionLog.logger, Level.INFO);
    }


}
