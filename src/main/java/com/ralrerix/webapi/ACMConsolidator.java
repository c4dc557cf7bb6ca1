package com.ralrerix.webapi;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Consolidator class allows remote sdk communication to be managed by the sdk.
 * The choice of server we connect as client is made by the sdk, not by the caller.
 * The caller provides a consolidation "handler" that collects the results of
 * the remote calls into a consolidated result.
 */
public interface ACMConsolidator<TDestination extends ACMDestination<TDestination>,
    TTargetDestination extends ACMDestination.ACMTargetDestination<TDestination>> {

    /**
     * Kind of session the remote calls run under, as reported by getSessionMode.
     */
    enum SESSION_MODE {
        USE_CONFIG_SESSIONS,
        USE_PROJECT_SESSIONS,
        USE_SESSIONLESS
    }

    /**
     * Format of the result string data, as reported by getResultStringDataFormat.
     */
    enum STRING_DATA_FORMAT {
        XML,              // Communicating via XML
        JSON              // Communicating via Json
    }

    /**
     * Tells which kind of session (configuration, project, or sessionless)
     * this communication uses.
     */
    SESSION_MODE getSessionMode();

    /**
     * Tells which format the result string data is in.
     */
    STRING_DATA_FORMAT getResultStringDataFormat();

    /**
     * If representing a configuration communication, internal use of partitions,
     * this routine tells which partitions to override.
     * Deprecated as of 11.3.7; hence this default.
     * 
     * @param <TClusterNode> - we may have discovered nodes, which are CDSSXML or IDSSXML based, of which we only support one.
     * @param pDiscoveredPartition - ptoential list of discovered dds and/or pds nodes, before filtering.
     * @param pOriginalPartition - a potential existing partition, in which case at least these should override
     * any matches from the provided cluster.
     * @return - list of partitions to be overriden.
     */
    @Deprecated(since="11.3.7")
    default <TClusterNode extends IDSSXMLClusterNode> Map<TClusterNode, Collection<String>> overrideClusterNodes(
        List<TClusterNode> pDiscoveredPartition,
        List<TClusterNode> pOriginalPartition,
        Collection<String> pidsToPurge) {

        // Intended for consolidators to override, to indicate which properties we should
        // limit ourselves to.
        return new HashMap<TClusterNode, Collection<String>>(); 
    }

    /**
     * If representing a configuration communication, internal use of partitions,
     * this routine tells about cluster node choices.
     *
     * @param pDiscoveredPartition - ptoential list of discovered dds and/or pds nodes, before filtering.
     * @return - list of partitions to be overriden.
     */
    default public <TClusterNode extends IDSSXMLClusterNode> Map<TClusterNode, Collection<String>> overrideClusterNodes(
        ACMDistSessionMode<TDestination, TTargetDestination> pDistSessionMode,
        List<CDSSXMLClusterNode> pDiscoveredPartition,
        List<CDSSXMLClusterNode> pOriginalPartition,
        Collection<String> pidsToPurge) throws MSTRWebAPIException {

        // Intended for consolidators to override, to indicate which properties we should
        // limit ourselves to.
        return new HashMap<TClusterNode, Collection<String>>(); 
    }

    /**
     * Notify the consolidator which partitions were chosen.
     * @param <TClusterNode> - we may have discovered nodes, which are CDSSXML or IDSSXML based, of which we only support one.
     * @param clusterNodePids to be communicated to consumer.
     * @param pDestination to be communicated to consumer.
     */
    default public <TClusterNode extends IDSSXMLClusterNode> void notifyClusterNodeChoices(
        Map<TClusterNode, Collection<String>> clusterNodePids, 
        TDestination pDestination) throws MSTRWebAPIException {

        // Intended for consolidators to override.
    }

    /**
     * Have certain projects (by providing a ProjectSessionId representative of the project)
     * been identified as not up to date?
     *
     * @param destination used for a comparison check; if a project is being compared,
     *        we will want to know if it has the same target destination; value
     *        is passed explicitly, and not via 'this'.
     *
     * @return True if we may use the cached value.
     */
    default public boolean useCachedValue(TTargetDestination destination) {
        // By default nothing is reused: every call is executed again. Implementations override
        // this to allow cached results.
        return false; // the safe route is to send them to be executed again.
    }

    /**
     * Performs the remote call for this communication against the given destination.
     *
     * @throws MSTRWebAPIException; could be thrown by any code run in support of
     *         conversion of this return value to a string.
     *
     * @param destination - Where do we target this remote call.
     *
     * @param partitionPids - the pids included in the partition for this call.
     */
    String remoteCall(TTargetDestination destination,
                      Collection<String> partitionPids)
        throws MSTRWebAPIException;

    /**
     * Consolidate our string into our consolidation.
     * @throws MSTRWebAPIException.
     */
    void addToConsolidation(String stringData)
        throws MSTRWebAPIException;

    /**
     * Sets the time to be returned to all callers of this consolidation.
     */
    default public void setTime(long time) {
        // Not always needed.
    }

    /**
     * Allow the consolidator implementation to manipulate the page before
     * it begins consolidating to it.
     */
    default public void extractPage() {
    	// This call is optional; we don't require this call to occur.
    }

    /**
     * Gain access to our final consolidated result.
     * @throws MSTRWebAPIException, if the object conversion to string failed.
     * @return - a consolidated result as string.
     */
    String getConsolidatedStringData()
        throws MSTRWebAPIException;

}
