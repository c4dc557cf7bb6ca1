/*
 * Forwards each call to the wrapped ACMConsolidator, adapting the distributor's cluster node types
 * on the way. Methods that take node lists or a decision map first rebuild them with castT() on
 * every node, so the consolidator sees its own node type. The session mode overload of
 * overrideClusterNodes also passes the session mode object through. All other methods pass their
 * arguments and results through unchanged.
 */
package com.ralrerix.webapi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple class that wraps ACMConsolidator, providing only the methods required
 * by ACMDistributor.
 */
class ACMDistConsolidator<TDestination extends ACMDestination<TDestination>, TTargetDestination extends ACMDestination.ACMTargetDestination<TDestination>> {
    /**
     * The only state held here; every method delegates to it.
     */
    private final ACMConsolidator<TDestination, TTargetDestination> mConsolidator;

    ACMDistConsolidator(ACMConsolidator<TDestination, TTargetDestination> consolidator) {
        mConsolidator = consolidator;
    }

    /**
     * The consolidator receives new lists built by convertList, not the caller's lists; the
     * returned map is passed back as is.
     */
    Map<CDSSXMLClusterNode, Collection<String>> overrideClusterNodes(List<CDSSXMLClusterNode> allClusterNodes, List<CDSSXMLClusterNode> activeClusterNodes, Collection<String> pidsToDistribute) {
        return mConsolidator.overrideClusterNodes(convertList(allClusterNodes), convertList(activeClusterNodes), pidsToDistribute);
    }

    /**
     * Same as the overload above, but the session mode is also handed over so the consolidator can
     * base its choice on it.
     */
    Map<CDSSXMLClusterNode, Collection<String>> overrideClusterNodes(ACMDistSessionMode<TDestination, TTargetDestination> destination, List<CDSSXMLClusterNode> allClusterNodes, List<CDSSXMLClusterNode> activeClusterNodes, Collection<String> pidsToDistribute) throws MSTRWebAPIException {
        return mConsolidator.overrideClusterNodes(destination, convertList(allClusterNodes), convertList(activeClusterNodes), pidsToDistribute);
    }

    /**
     * The decision map is rebuilt with castT() keys; the pid collections in it are the same
     * objects, not copies.
     */
    void notifyClusterNodeChoices(Map<CDSSXMLClusterNode, Collection<String>> decision, TDestination destination) throws MSTRWebAPIException {
        mConsolidator.notifyClusterNodeChoices(convertMap(decision), destination);
    }

    boolean useCachedValue(TTargetDestination destination) {
        return mConsolidator.useCachedValue(destination);
    }

    String remoteCall(TTargetDestination destination, Collection<String> bridgedPids) throws MSTRWebAPIException {
        return mConsolidator.remoteCall(destination, bridgedPids);
    }

    void addToConsolidation(String json) throws MSTRWebAPIException {
        mConsolidator.addToConsolidation(json);
    }

    void setTime(long startTime) {
        mConsolidator.setTime(startTime);
    }

    void extractPage() { mConsolidator.extractPage(); }
    String getConsolidatedStringData() throws MSTRWebAPIException { return mConsolidator.getConsolidatedStringData(); }
    ACMConsolidator.SESSION_MODE getSessionMode() { return mConsolidator.getSessionMode(); }
    ACMConsolidator.STRING_DATA_FORMAT getResultStringDataFormat() { return mConsolidator.getResultStringDataFormat(); }

    /**
     * Keeps the input order and gives an empty list for empty input; the cast is unchecked because
     * of erasure, so a wrong type only fails where an element is later used as that type.
     */
    private <TClusterNode extends IDSSXMLClusterNode> List<TClusterNode> convertList(List<CDSSXMLClusterNode> clusterNodes) {
        List<TClusterNode> result = new ArrayList<>();
        for (CDSSXMLClusterNode clusterNode : clusterNodes) {
            result.add((TClusterNode) clusterNode.castT());
        }
        return result;
    }

    /**
     * Builds a new HashMap whose keys are the castT() results; values are reused, not copied.
     */
    private <TClusterNode extends IDSSXMLClusterNode> Map<TClusterNode, Collection<String>> convertMap(Map<CDSSXMLClusterNode, Collection<String>> in) {
        Map<TClusterNode, Collection<String>> ret = new HashMap<>();
        for (Map.Entry<CDSSXMLClusterNode, Collection<String>> entry : in.entrySet()) {
            ret.put((TClusterNode) entry.getKey().castT(), entry.getValue());
        }
        return ret;
    }
}
