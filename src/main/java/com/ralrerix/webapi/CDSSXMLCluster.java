/*
 * Represents one named cluster as a view over the shared ACMClusterMap: the object holds only an
 * upper-cased name and a port, and node queries are delegated to the map filtered by that name.
 * Callers can read nodes sorted by load, or ranked for a given project by project status, fence
 * index and adjusted load. A membership refresh loads all active and inactive nodes, can
 * invalidate their caches first, runs a consolidator through ACMDistributor, packs the result into
 * a ClusterBundle and logs a summary. useFencing combines a system preference with the server
 * version read from the first active node whose version lookup succeeds.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.StringTokenizer;

/**
 * This class represents a named cluster. The cluster nodes themselves are
 * kept in the shared ACMClusterMap. This object has methods to list the
 * cluster nodes, remove a ClusterNode, get a count of cluster nodes, a
 * getItem method, get the name of the cluster, and refresh ClusterMembership.
 */
class CDSSXMLCluster implements IDSSXMLCluster,
                                Comparable< CDSSXMLCluster >
{

    private static final String CLASSNAME = "com.ralrerix.webapi.CDSSXMLCluster";

    private final String mClusterName;
    private final int mPort;

    /**
     * Nodes are held in this map, keyed by cluster name, not in the cluster object, so every
     * method below reads its node data from here.
     */
    private final ACMClusterMap mClusterMap = ACMClusterMap.getInstance();
    
    /**
     * The name is upper-cased, so lookups, compareTo, equals and hashCode treat "sales" and
     * "SALES" as one cluster. A null name throws NullPointerException here.
     */
    CDSSXMLCluster( String clusterName, int port ) {
        this.mClusterName = clusterName.toUpperCase();
        this.mPort = port;
    }

    /**
     * Returns the name of the cluster.
     *
     * @return CDSSXMLCluster name
     */
    public String getClusterName() {
        return this.mClusterName;
    }

    int getPort() {
        return mPort;
    }

    @Override
    public List<IDSSXMLClusterNode> getClusterNodes() {
        // Default view: active nodes only, ordered by load.
        return getClusterNodes( ACMClusterMap.SORT.SORT_BY_LOAD, ACMClusterMap.ACTIVE_MODES.ACTIVE );
    }

    public <TClusterNode extends IDSSXMLClusterNode> List<TClusterNode> getClusterNodes( final ACMClusterMap.SORT p_sort, final ACMClusterMap.ACTIVE_MODES p_additionalActiveModes ) {
        return this.mClusterMap.getClusterNodes( this.getClusterName(), p_sort, p_additionalActiveModes );
    }

    /**
     * Access is deprecated. Use getClusterNodes() instead.
     */
    @Override
    @Deprecated
    public Enumeration get_Enum() {
        Enumeration enumeration = Collections.enumeration( mClusterMap.getClusterNodes( getClusterName(), ACMClusterMap.SORT.SORT_BY_LOAD, ACMClusterMap.ACTIVE_MODES.ACTIVE ) );
        
        if ( com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE) ) {
            com.ralrerix.webapi.acm.Log.logger.logp( Level.FINE, CLASSNAME, "get_Enum", "Property value", enumeration );
        }

        return enumeration;
    }

    /**
     * Access is deprecated. Use getClusterNodes() instead.
     */
    @Override
    @Deprecated
    public int getCount() {
        // NO_SORT is enough because only the size is used. The count is of active nodes, so it
        // matches the index range getItem accepts.
        int size = mClusterMap.getClusterNodes( getClusterName(), ACMClusterMap.SORT.NO_SORT, ACMClusterMap.ACTIVE_MODES.ACTIVE ).size();
        
        if ( com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE) ) {
            com.ralrerix.webapi.acm.Log.logger.logp( Level.FINE, CLASSNAME, "getCount", "Property value", String.valueOf(size) );
        }

        return size;
    }

    /**
     * Access is deprecated. Use getClusterNodes() instead.
     */
    @Override
    @Deprecated
    public IDSSXMLClusterNode getItem( int p_i ) throws MSTRWebAPIException {
        if ( com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE) ) {
            com.ralrerix.webapi.acm.Log.logger.logp( Level.FINE, CLASSNAME, "getItem", "ENTRY", String.valueOf(p_i) );
        }
        Object returnValue = null;

        try {
            // Indexing is one-based, so 1 maps to get(0). Zero or a negative index raises
            // MSTRWebAPIException. An index above the active node count makes List.get throw
            // IndexOutOfBoundsException, which the RuntimeException handler logs and rethrows.
            // With three active nodes, getItem(3) returns the third node in load order.
            if ( p_i <= 0 ) {
                throw new MSTRWebAPIException(
                    "Indexing for the getItem function begins at 1.  " +
                    "Please check your code." );
            }

            return mClusterMap.getClusterNodes( getClusterName(), ACMClusterMap.SORT.SORT_BY_LOAD, ACMClusterMap.ACTIVE_MODES.ACTIVE).get( p_i - 1 );
        }
        catch ( MSTRWebAPIException e ) {
            // Both handlers only log through throwing and rethrow the same exception; nothing is
            // wrapped.
            com.ralrerix.webapi.acm.Log.logger.throwing( CLASSNAME, "getItem", e );
            throw e;
        }
        catch ( RuntimeException e ) {
            com.ralrerix.webapi.acm.Log.logger.throwing( CLASSNAME, "getItem", e );
            throw e;
        }
        finally {
            if ( com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE) ) {
                com.ralrerix.webapi.acm.Log.logger.logp( Level.FINE, CLASSNAME, "getItem", "RETURN", returnValue );
            }
        }
    }

    /**
     * The Remove method removes an invalid CDSSXMLClusterNode from the
     * cluster map.
     * <p>
     * 
     * @param p_node
     *          Specifies the invalid CDSSXMLClusterNode that needs to be
     *          removed.
     */
    synchronized void Remove( CDSSXMLClusterNode p_node ) {
        if ( com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE) ) {
            com.ralrerix.webapi.acm.Log.logger.logp( Level.FINE, CLASSNAME, "Remove", "Property value", p_node );
        }

        // The synchronized modifier locks only this cluster object, so it orders Remove calls made
        // through the same instance but does not lock the map or other cluster instances.
        mClusterMap.removeClusterNode(p_node);
    }

    /**
     * Returns a sorted list of cluster nodes hosting the specified project.
     * The status of the project on the node is taken into consideration
     * when sorting; nodes with a lower project status come first.
     *  
     * @param projectName Specifies the project name.
     * @param bInstantiatedOnly Passed on when reading the project status
     * of each node.
     * @param fencing Specifies the Fencing object associated with the
     * Environment. If not <code>null</code>, fence info should be taken
     * into account when sorting.
     * @return List of cluster nodes
     */
    <TClusterNode extends IDSSXMLClusterNode> List<TClusterNode> getNodesHostingProject( String projectName,
                                                                                         boolean bInstantiatedOnly,
                                                                                         Fencing fencing ) {
        // Only active nodes that the map lists for this project are considered. The list is left
        // unsorted because the ranking below sets the final order.
        List clone = mClusterMap.getClusterNodes( getClusterName(), projectName, ACMClusterMap.SORT.NO_SORT, ACMClusterMap.ACTIVE_MODES.ACTIVE );
        List<NodeSortInfo> sortList = new ArrayList<NodeSortInfo>();
        for ( Iterator iter = clone.iterator(); iter.hasNext(); ) {
            CDSSXMLClusterNode node = (CDSSXMLClusterNode)iter.next();

            // Get project status on this node
            int status = node.getProjectStatus( projectName, bInstantiatedOnly );
            // A negative status drops the node entirely. Zero and above are kept and ranked, with
            // the lower status first.
            if ( status >= 0 ) {

                // Get fence index for this node
                Integer fenceIdx = Integer.valueOf( 0 );
                // Without fencing every node gets fence index 0, so nodes with equal status are
                // then ranked only by adjusted load.
                if ( null != fencing ) {
                    fenceIdx = fencing.getFenceIndex( node );
                }

                // A negative fence index from Fencing excludes the node.
                if ( fenceIdx >= 0 ) {
                    sortList.add( new NodeSortInfo( node, status, fenceIdx ) );
                }
            }
        }

        // sort the list
        Collections.sort( sortList, NodeSortInfo.comparator );

        // Example: A (status 0, fence 1, load 0.2), B (status 0, fence 0, load 0.9) and C (status
        // 1, fence 0, load 0.1) come out as B, A, C. Status decides first, then fence index, then
        // adjusted load.
        List<TClusterNode> ret = new ArrayList<TClusterNode>();
        for ( final NodeSortInfo info : sortList ) {
            // castT performs an unchecked cast. The caller's chosen TClusterNode must match the
            // actual node type, or a ClassCastException appears where the element is used.
            TClusterNode node = info.node.castT();
            ret.add( node );
        }

        return ret;
    }


    @Override
    protected CDSSXMLCluster clone() {
        // Copies only name and port. Nodes stay in the shared map, so the clone sees the same
        // nodes and equals the original.
        return new CDSSXMLCluster(mClusterName, mPort);
    }

    /**
     * Result of a membership refresh: the cluster the consolidator reports, which may be empty,
     * plus the per-member info it collected.
     */
    public static class ClusterBundle {
        public final Optional< CDSSXMLCluster > mCluster;
        public final Collection<ClusterMemberInfo> mClusterNodeInfos;

        ClusterBundle( final Optional<CDSSXMLCluster> p_cluster, final Collection<ClusterMemberInfo> p_clusterNodeInfos) {
            this.mCluster = p_cluster;
            this.mClusterNodeInfos = p_clusterNodeInfos;
        }
    }

    /**
     * Asks each node, active or inactive, through MSIClusterClient to drop its cached membership
     * for this cluster name. A failure outside the per-node loop, such as reading the node list,
     * is swallowed without logging, so no Exception escapes to the caller.
     */
    void invalidateClusterMembershipCache() {
        try {
            // Each node has its own try, so an exception on one node is logged and the remaining
            // nodes are still invalidated.
            Collection<CDSSXMLClusterNode> allNodes = mClusterMap.getClusterNodes( this.getClusterName(), ACMClusterMap.ACTIVE_MODES.ACTIVE_AND_INACTIVE );
            for ( final CDSSXMLClusterNode tmpNode : allNodes ) {
                try {
                    MSIClusterClient.invalidateClusterMembershipCache( tmpNode, this.getClusterName() );
                } catch ( final Exception nodeEx ) {
                    com.ralrerix.webapi.acm.Log.logger.logp( Level.WARNING, CLASSNAME, "invalidateClusterMembershipCache",
                                                                  "Failed to invalidate cluster membership cache on node", nodeEx );
                }
            }
        } catch ( final Exception ex ) {
            // errors are ignored
        }
    }

    /**
     * Refreshes without forcing node caches to be invalidated. Failures propagate as
     * MSTRWebAPIException.
     */
    ClusterBundle RefreshClusterMembershipEx() throws MSTRWebAPIException {
        return hRefreshClusterMembership( IDSSXMLAdmin.FORCE_INVALIDATE.NO );
    }

    /**
     * Turns any MSTRWebAPIException from the refresh into an empty Optional, so the caller learns
     * only that it failed. Runtime exceptions still propagate.
     */
    Optional< ClusterBundle > refreshClusterMembershipEx2( final IDSSXMLAdmin.FORCE_INVALIDATE p_forceInvalidate ) {
        try {
            return Optional.of( hRefreshClusterMembership( p_forceInvalidate ) );
        } catch ( final MSTRWebAPIException ex ) {
            return Optional.empty();
        }
    }

    private ClusterBundle hRefreshClusterMembership( final IDSSXMLAdmin.FORCE_INVALIDATE p_forceInvalidate ) throws MSTRWebAPIException {
        // Inactive nodes are included, so an empty result means the map has no nodes at all under
        // this name, not merely no active ones.
        Collection<CDSSXMLClusterNode> allNodes = mClusterMap.getCluster( this.getClusterName(), ACMClusterMap.ACTIVE_MODES.ACTIVE_AND_INACTIVE );
        if ( allNodes.isEmpty() ) {
            final MSTRWebAPIException ex = new MSTRWebAPIException( "Failed to run RefreshClusterMembership because could not find " +
                                                                    "the Cluster corresponding to " + this.getClusterName() + "." );
            com.ralrerix.webapi.acm.Log.log( ACMRefreshClusterMembershipLog.logger, Level.SEVERE, "EXCEPTION", ex );
            throw ex;
        }
        // With FORCE_INVALIDATE.YES, each node's membership cache is cleared before the
        // distributed call. With NO, the caches are left as they are.
        if ( p_forceInvalidate == IDSSXMLAdmin.FORCE_INVALIDATE.YES ) {
            for ( final CDSSXMLClusterNode tmpNode : allNodes ) {
                tmpNode.invalidateClusterMembershipCache();
            }
        }
        final ACMRefreshClusterMembershipConsolidator consolidator = new ACMRefreshClusterMembershipConsolidator(allNodes);
        // The consolidator is built from these nodes and passed to ACMDistributor. Its getters
        // below are read only after runSessionless returns.
        final ACMDistDistributorData data = ACMDistributor.runSessionless( this.getClusterName(), consolidator );

        // The refresh fails only when no node succeeded; partial success goes on. Per-node
        // exceptions are chained as causes in the order getExceptions().values() yields them, for
        // example top, then the first node error, then the second, so the whole set shows in one
        // stack trace.
        if ( !data.getAnySuccess() ) {
            final MSTRWebAPIException ex = new MSTRWebAPIException( "Failed to call RefreshClusterMembership" );
            MSTRWebAPIException currExceptionInStack = ex;
            for ( final MSTRWebAPIException distException : data.getExceptions().values() ) {
                currExceptionInStack.setCause( distException );
                currExceptionInStack = distException;
            }
            com.ralrerix.webapi.acm.Log.log( ACMRefreshClusterMembershipLog.logger, Level.SEVERE, "EXCEPTION", ex );
            throw ex;
        }

        final Collection< ClusterMemberInfo > clusterMembershipInfos = consolidator.getClusterMembershipInfos();
        logClusterMembershipInfos( clusterMembershipInfos, consolidator.getCacheHits() );
        return new ClusterBundle( consolidator.getCluster(), clusterMembershipInfos );
    }

    private void logClusterMembershipInfos( final Collection< ClusterMemberInfo > p_infos, final int p_cacheHits ) {
        // The level check comes first, so the string building below is skipped entirely when INFO
        // is off.
        if ( !ACMRefreshClusterMembershipLog.logger.isLoggable( Level.INFO ) ) { return; } // no need to do work if we can't log
        // When every info was a cache hit, the summary is skipped. For example, 4 infos with 4
        // cache hits log nothing, while 4 infos with 3 cache hits are logged.
        if ( p_cacheHits == p_infos.size() ) { return; }
        final StringBuffer alivesSb = new StringBuffer();
        final StringBuffer deadsSb = new StringBuffer();
        int alives = 0;
        int deads = 0;
        for ( final ClusterMemberInfo info : p_infos ) {            
            // Only status 1 counts as alive. Any other status is listed under Deads with just its
            // name.
            if ( info.getStatus() == 1 ) {
                ++alives;
                alivesSb.append( "<node name=\"" ).append( info.member  );
                alivesSb.append( "\" port=\"").append( info.port ); 
                alivesSb.append( "\" status=\"").append( info.getStatus() );
                alivesSb.append( "\" projCount=\"");                
                int activeOnes = 0;
                // projCount reports how many of the member's projects have status 0, not the total
                // project count. For example, statuses 0, 2 and 0 give projCount 2.
                for ( int i=0; i < info.getProjectCount(); ++i ) {
                    activeOnes += ( info.getProject( i ).getStatus() == 0 ? 1 :0 );                    
                }
                alivesSb.append( activeOnes );
                alivesSb.append( "\" load=\"" ).append( info.load );
                alivesSb.append( "\"/>");                
            } else {
                ++deads;
                deadsSb.append( "<node name=\"" ).append( info.member ).append( "\"/>" );
            }
            
        }
        // Shape for 3 infos with 1 cache hit, two alive and one dead: an RCM element with count 3
        // and cacheHits 1, holding Alives with count 2 and Deads with count 1, each wrapping its
        // node elements.
        final StringBuffer xmlBuffer = new StringBuffer();
        xmlBuffer.append( "<RCM count=\"" ).append( p_infos.size() );
        xmlBuffer.append( "\" cacheHits=\"" ).append( p_cacheHits );
        xmlBuffer.append( "\" clusterName=\"").append( this.mClusterName ).append( "\">" );
        xmlBuffer.append( "<Alives count=\"" ).append( alives ).append( "\">" );
        xmlBuffer.append( alivesSb.toString() ).append("</Alives>");
        xmlBuffer.append( "<Deads count=\"" ).append( deads ).append( "\">" );
        xmlBuffer.append( deadsSb.toString() ).append("</Deads>");        
        xmlBuffer.append( "</RCM>" );
        com.ralrerix.webapi.acm.Log.log( ACMRefreshClusterMembershipLog.logger, 2, Level.INFO, xmlBuffer.toString() );
    }

    /**
     * Removes a node by name and port, for callers that know only its address rather than a node
     * object.
     */
    void removeInactiveClusterNode( final String p_nodeName, final int p_port  ) {
        mClusterMap.removeClusterNode( p_nodeName, p_port );
    }

    @SuppressWarnings("unchecked")
    <TCluster extends IDSSXMLCluster> TCluster castT(){
        return (TCluster)this;
    }

    /**
     * For sorting order in TreeSets -- compares names. Names are stored
     * upper-cased, so the comparison ignores the case given at construction.
     * @return a negative value, zero or a positive value as mClusterName
     * sorts before, equal to or after p_other's name; -1 if p_other is null.
     */
    @Override
    public int compareTo(CDSSXMLCluster p_other) {
        if ( p_other == null ) { return -1; } //to be safe from call. no effect on consistency between equals and compareTo

        return mClusterName.compareTo( p_other.mClusterName );
    }

    @Override
    public boolean equals( Object p_other ) {
        //we only allow this to be called on objects of its own type, but we want to not be weird if p_other is some other object
        
        if ( p_other == null )               {  return false;     }
        if (!(p_other instanceof CDSSXMLCluster)) { return false;    }
        // Equality follows compareTo, so it depends only on the upper-cased name. Two clusters
        // with the same name and different ports are equal.
        return compareTo((CDSSXMLCluster)p_other) == 0;
    }
    
    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, keeping equal objects at equal hash codes.
        return Objects.hash(mClusterName);
    }

    // Fencing is used only if the enableFencing preference is set and the
    // server version (read through ServerVersionCache) is at least 10.4.0.32.
    boolean useFencing() throws MSTRWebAPIException {
        boolean result = false;
        // Set only when the version lookup fails, so the finally block logs the failure instead of
        // the result.
        MSTRWebAPIException ex = null;
        try {
            // A PreferencesException is logged and useFencing returns
            // false.
            Preferences pref = PreferencesMgr.getInstance().getSysDefaultPreferences();
            if ( pref == null ) {
                com.ralrerix.webapi.acm.Log.logger.logp( Level.CONFIG,
                                                              CLASSNAME, "useFencing",
                                                              "getSysDefaultPreferences() returns null, hence useFencing "
                                                                  + "returns false" );
                return false;
            }

            // Any value other than absent or "0" enables fencing, for example "1" or "true". The
            // server version then decides.
            String fencingPreferenceStr = pref.getValue( "enableFencing" );
            if ( null == fencingPreferenceStr || "0".equals( fencingPreferenceStr ) ) {
                com.ralrerix.webapi.acm.Log.logger.logp( Level.CONFIG,
                                                              CLASSNAME,
                                                              "useFencing",
                                                              "enableFencing flag is false or the setting not exist, hence useFencing "
                                                                  + "returns false" );
                return false;
            }
        }
        catch ( PreferencesException e ) {
        	com.ralrerix.webapi.acm.Log.logger.logp( Level.CONFIG,
                                                          CLASSNAME,
                                                          "useFencing",
                                                          "Exception occurred when reading the enableFencing flag: ",
                                                          e.getLocalizableMessage() );
            return false;
        }

        try {
            List<Integer> serverVersionSplit = getServerVersionSplit();
            // 10.x.x.x
            if ( serverVersionSplit.size() > 0 && serverVersionSplit.get( 0 ) < 10 ) {
                result = false;
                return result;
            } else if ( serverVersionSplit.size() > 0 && serverVersionSplit.get( 0 ) > 10 ) {
                result = true;
                return result;
            }
            // 10.y.x.x
            if ( serverVersionSplit.size() > 1 && serverVersionSplit.get( 1 ) < 4 ) {
                result = false;
                return result;
            } else if ( serverVersionSplit.size() > 1 && serverVersionSplit.get( 1 ) > 4 ) {
                result = true;
                return result;
            }
            // 10.4.z.x
            if ( serverVersionSplit.size() > 2 && serverVersionSplit.get( 2 ) > 0 ) {
                result = true;
                return result;
            }
            // 10.4.0.w
            if ( serverVersionSplit.size() > 3 && serverVersionSplit.get( 3 ) < 32 ) {
                result = false;
                return result;
            } else {
                result = true;
                return result;
            }

        } catch ( final MSTRWebAPIException p_mstrWebAPIException ) {
            ex = p_mstrWebAPIException;
            // The exception is rethrown unchanged after being recorded for the finally block.
            throw ex;
        } finally {
            // Logging in finally means each return in this try, and the thrown case, is reported
            // once at CONFIG. The preference checks above return before this try and log their own
            // messages.
            if ( ex != null ) {
                com.ralrerix.webapi.acm.Log.logger.logp( Level.CONFIG,
                                                              CLASSNAME, "useFencing",
                                                              "useFencing throws MSTRWebAPIException: ", ex.getLocalizableMessage() );
            }
            else {
                if ( result ) {
                    com.ralrerix.webapi.acm.Log.logger.logp( Level.CONFIG,
                                                                  CLASSNAME, "useFencing", "useFencing returns true" );
                }
                else {
                    com.ralrerix.webapi.acm.Log.logger.logp( Level.CONFIG,
                                                                  CLASSNAME, "useFencing", "useFencing returns false" );
                }
            }
        }
    }

    private String getServerVersion() throws MSTRWebAPIException {
        // Asks ServerVersionCache about active nodes in map order and returns the first version
        // obtained. A failing node only records its error, and the next node is tried.
        final List<CDSSXMLClusterNode> activeNodes = ACMClusterMap.getInstance().getCluster( this.mClusterName, ACMClusterMap.ACTIVE_MODES.ACTIVE );
        MSTRWebAPIException ex = null;
        for ( final CDSSXMLClusterNode tmpNode : activeNodes ) {
            try {
                return ServerVersionCache.getInstance().getVersion( tmpNode.getNodeName(), tmpNode.getPort() );
            } catch ( final CacheException p_cacheException ) {
                // A CacheException carrying an MSTRWebAPIException is unwrapped so the caller sees
                // the original; other causes are wrapped. Only the last failure is kept.
                if ( p_cacheException.getCause() instanceof MSTRWebAPIException ) {
                    ex = (MSTRWebAPIException)p_cacheException.getCause();
                } else {
                    ex = new MSTRWebAPIException( p_cacheException );
                }
            }
        }
        if ( ex != null ) {
            throw ex;
        } else {
            // Reached only when the cluster has no active nodes, since any success returns from
            // inside the loop and any failure sets ex.
            throw new MSTRWebAPIException( "There are no active nodes in the cluster: " + this.mClusterName );
        }
    }

    private List<Integer> getServerVersionSplit() throws MSTRWebAPIException {
        final List<Integer> split = new ArrayList<Integer>();
        final String version = getServerVersion();
        final StringTokenizer st = new StringTokenizer( version, "." );
        // At most ten components are parsed; extra ones are dropped with a warning.
        // Integer.parseInt throws NumberFormatException on a non-numeric component such as "beta",
        // and that exception passes through useFencing unchanged.
        for ( int i = 0; st.hasMoreTokens() && i < 10; ++i ) {
            split.add( Integer.parseInt( st.nextToken() ) );
        }
        if ( st.hasMoreTokens() ) {
            com.ralrerix.webapi.acm.Log.logger.logp( Level.WARNING, CLASSNAME, "getServerVersionSplit",
                                                          "IServer version string has more than 10 version numbers, truncating." );
        }
        return split;
    }

    /**
     * Pairs a node with the two ranking keys read once during filtering, so the comparator does
     * not query project status or fencing again.
     */
    private static class NodeSortInfo {
        final CDSSXMLClusterNode node;
        final int projectStatus;
        int fenceIndex;

        static final Comparator< NodeSortInfo > comparator =
                new Comparator< NodeSortInfo >() {

                    @Override
                    public int compare(final NodeSortInfo p_a,
                            final NodeSortInfo p_b) {
                        // Every key sorts ascending: lower project status first, then lower fence
                        // index, then lower adjusted load through Double.compare. Adjusted load is
                        // read from the node at each comparison rather than stored.
                        int ret = p_a.projectStatus - p_b.projectStatus;
                        if ( ret == 0 ) {
                            ret = p_a.fenceIndex - p_b.fenceIndex;

                            if ( ret == 0 ) {
                                ret = Double.compare( p_a.node.getAdjustedLoad(), p_b.node.getAdjustedLoad() );
                            }
                        }
                        return ret;
                    }
                };

        NodeSortInfo( CDSSXMLClusterNode node, int status, int fenceIdx ) {
            this.node = node;
            this.projectStatus = status;
            this.fenceIndex = fenceIdx;
        }
    }
}
