/*
 * Manages connections to DSSXML cluster nodes through one shared cluster map. Connecting adds a
 * seed node, sets its pool sizes, health-checks it and refreshes its cluster's membership. Lookups
 * first resolve the host, using DNS only when the "allowIServerIPLookup" preference allows it, and
 * then query the map. Disconnecting removes a cluster's nodes from the map and disconnects each
 * one. Keep-alive, encryption mode, server-busy wait and auto-connect live in static fields, so
 * every instance shares them. checkConnection combines these steps, and getIServerPlatform sends a
 * get_platform_info command and reads the platform from the XML reply.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.MSTRMessage;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.acm.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.xml.sax.SAXException;

/**
 * This represents a connection pool and allows for the manipulation of connections to
 * the DSSXML server.
 */
class CDSSXMLAdmin implements IDSSXMLAdmin
{
    /**
     * Used as the source-class name in every log call of this class.
     */
    private static final String CLASSNAME = "com.ralrerix.webapi.CDSSXMLAdmin";	   

    /**
     * Server-busy wait shared by all instances, 10000 ms until putServerBusyTimeOutMillis replaces
     * it.
     */
    static AtomicInteger sWaitTimeoutMillis = new AtomicInteger(10000);

    /**
     * Starts at -1 and is changed only by putInitConnectionPoolFailureTolerance; unlike its
     * neighbours it is a plain static int rather than an atomic holder.
     */
    static int mConnectionFailureTolerance = -1;
    
    /**
     * Shared keep-alive flag, false by default; putKeepAlive pushes each change to the active
     * cluster nodes.
     */
    static AtomicBoolean mKeepAlive = new AtomicBoolean(false);

    /**
     * Holds the auto-connect switch, true by default; checkConnection refuses to open a new
     * connection while it is false.
     */
    static AutoConnectContainer autoConnectContainer = new AutoConnectContainer();
        
    
    /**
     * Current encryption mode, OFF by default; getEncryption reports any other mode as encrypted.
     */
    static AtomicReference<EncryptionMode> encryptionMode = new AtomicReference<>(EncryptionMode.OFF);

    /** The mutable singleton cluster map. */
    private static final ACMClusterMap sClusterMap = ACMClusterMap.getInstance();

	@Override
    public void setAutoConnect(boolean autoConnect) {
        autoConnectContainer.setAutoConnect(autoConnect);
    }

    @Override
	public boolean getAutoConnect() {
        return autoConnectContainer.getAutoConnect();
	}
	
    @Override
    public boolean getEncryption()
    {
    	// Any mode other than OFF counts as encrypted, so a mode set through setEncryptionMode
    	// other than AES also reads as true.
    	boolean ret = (getEncryptionMode() != EncryptionMode.OFF);
    	if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getEncryption", "Property value", Boolean.valueOf(ret));
        return ret;
    }
    
    @Override
    public void putEncryption(boolean bEncryptionMessages)
    {
        // true maps to AES and false to OFF; other modes can only be set through
        // setEncryptionMode, and the previous mode it returns is dropped here.
        setEncryptionMode( bEncryptionMessages ? EncryptionMode.AES : EncryptionMode.OFF );
    }

    @Override
    public void putKeepAlive(boolean bKeepAlive)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "putKeepAlive", "Property value", String.valueOf(bKeepAlive));
        // getAndSet returns the old value, so nodes are touched only when the flag actually
        // changes; calling with true twice updates the nodes on the first call only. Nodes that
        // are inactive at that moment are not updated.
        if (mKeepAlive.getAndSet(bKeepAlive)!=bKeepAlive) 
        {
        	for (Iterator<CDSSXMLClusterNode> iter=sClusterMap.<CDSSXMLClusterNode>getClusterNodes(ACMClusterMap.ACTIVE_MODES.ACTIVE).iterator(); iter.hasNext();)
        	{
        		CDSSXMLClusterNode node = iter.next();
        		// Pushes the shared flag's current value, not the argument, to each node.
        		node.setKeepAliveInternally(mKeepAlive.get());
        	}
        }
        return;
    }

    @Override
    public boolean getKeepAlive()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getKeepAlive", "Property value", String.valueOf(mKeepAlive));
        return mKeepAlive.get();
    }

	
	/**
	 * Resolves the host through getHostAddr. If resolution throws, a node already in the map for
	 * this host and port, active or inactive, supplies its stored node address instead; only when
	 * no such node exists is the original exception rethrown.
	 */
	static String resolveHostAddr(String host, int port, boolean lookup) throws MSTRWebAPIException {
		try {
			return CDSSXMLAdmin.getHostAddr(host, lookup);
		}
		catch (MSTRWebAPIException e) {
			CDSSXMLClusterNode portClusterNode = sClusterMap.getClusterNode(host, port, ACMClusterMap.ACTIVE_MODES.ACTIVE_AND_INACTIVE);
			if (portClusterNode != null)
				return portClusterNode.getNodeAddress();
			throw e;
		}
	}

	/**
	 * Checks the name or IP against the local addresses without DNS first. Only when performLookup
	 * is true is the name resolved and the resolved address checked again; an unresolvable name
	 * yields false.
	 */
	static boolean isLocalhost(String host, boolean performLookup)
	{
		if (ACMLocalIps.isLocalhostByNameOrIP(host)) return true;
		if (performLookup)
		{
			// A null or empty host returns false before any DNS call.
			if (!StringUtils.isNotEmpty(host)) return false;
			
			try {
				final InetAddress addr = InetAddress.getByName(host);
				final String addrStr = addr.getHostAddress();
				// Each DNS resolution is written to the DNS access log with its resolved address.
				ACMDNSAccessLog.log(Level.INFO, host, addrStr); 
				return ACMLocalIps.isLocalhostByNameOrIP(addrStr);
			}
			catch (UnknownHostException e) { /*ignored*/ }
		}
		else			
			ACMDNSAccessLog.log(Level.FINE, host);
		
		return false;
	}

	@Override
    public void Connect(String host, int port, int initialPoolSize, int maxPoolSize) throws MSTRWebAPIException 
    {
    	// Same work as ConnectEx, but the node it returns is discarded.
    	ConnectEx(host, port, initialPoolSize, maxPoolSize);
    }
	
	@Override
	public IDSSXMLClusterNode ConnectEx(String host, int port, int initialPoolSize, int maxPoolSize) throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "Connect", "ENTRY", new String[] { host, String.valueOf(port), String.valueOf(initialPoolSize), String.valueOf(maxPoolSize) });
        final String method = "Connect";
        // MSTRWebAPIException passes through unlogged, while runtime exceptions are logged as
        // SEVERE before being rethrown.
        try {
        	//throw exception here if we cannot establish a connection to the node
        	final InitConnectionBundle bundle = InitConnection(host, port, initialPoolSize, maxPoolSize);
        	CDSSXMLClusterNode ret = bundle.mClusterNode;
        	// When the seed bundle reports mInitialized, the membership cache is invalidated
        	// before the refresh so membership is read anew instead of from the cache.
        	if (bundle.mInitialized) {
        		CDSSXMLCluster pl = ret.GetCluster();
        		pl.invalidateClusterMembershipCache();
        		pl.RefreshClusterMembershipEx();
        	}
            return ret;
        }
        catch (MSTRWebAPIException mstre) {throw mstre;}
        catch (RuntimeException rte) { Log.logger.logp(Level.SEVERE, CLASSNAME, method, "EXCEPTION", rte);throw rte; }
        finally {if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, method, "RETURN");
        	}}
	}
	
	@Override
	@Deprecated
	public void Disconnect(String host)
	{
		// Delegates with port -1.
		Disconnect(host, -1);
	}

	@Override
    public void Disconnect(String host, int port)
	{
		final String method = "Disconnect";
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, method, "ENTRY", host);
		try 
		{
			//use the port/addr to find active cluster node.
			Optional<CDSSXMLCluster> aCluster = Optional.empty();
			try
			{
                // Looking up the cluster or refreshing its membership may throw; any exception
                // leaves aCluster empty, and the method then returns without disconnecting
                // anything.
                aCluster = sClusterMap.getCluster(host, port).RefreshClusterMembershipEx().mCluster;
			}
			catch (final Exception e)
			{
			    //there may be no cluster at present.
			}

			if (!aCluster.isPresent()) {//Not yet connected - nothing to do.
				return;
			}
			//Remove the physical client nodes associated with this cluster.
			for (CDSSXMLClusterNode clusterNode : sClusterMap.<CDSSXMLClusterNode>removeCluster(aCluster.get().getClusterName())) {
				// removeCluster returns the removed nodes, and each one is disconnected after it
				// has left the map.
				clusterNode.Disconnect();
			}
			// Clear the cached cluster node membership list
			aCluster.get().invalidateClusterMembershipCache();
		}
		finally {if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, method, "RETURN");
		}}
	}
	

	@Override
	public Optional<IDSSXMLClusterNode> FindClusterNodeByCanonicalName(String host, int port) throws MSTRWebAPIException
	{
		final String method = "FindClusterNodeByCanonicalName";
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, method, "ENTRY", host);
		try
		{
			// FindClusterNode includes inactive nodes and resolves the host before the map lookup.
			IDSSXMLClusterNode aClusterNode = FindClusterNode(host, port);
			final String clusterNodeCN;
			// Matches only when the node's canonical name equals the given host, ignoring case;
			// "srv1" matches a node named "SRV1", but an IP address of that node yields empty. A
			// null or empty canonical name never matches.
			if (aClusterNode != null && !StringUtils.isEmpty(clusterNodeCN = aClusterNode.getCanonicalName()) && clusterNodeCN.equalsIgnoreCase(host))
			{
				return Optional.of(aClusterNode);
			}
			return Optional.empty();
		}
		finally {if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, method, "RETURN");
        	}}
	}
	

	
	@Override
    public Optional<IDSSXMLClusterNode> FindClusterNodeByCanonicalName(String host) throws MSTRWebAPIException
	{
		return FindClusterNodeByCanonicalName(host, -1);
	}
	
	@Override
	@Deprecated
	public IDSSXMLClusterNode FindClusterNode(String host) throws MSTRWebAPIException {
		// This deprecated form excludes inactive nodes, while FindClusterNode(host, port) includes
		// them.
		return findClusterNodeInternal(host, -1, false);
	}

	@Override
	@Deprecated
	public IDSSXMLClusterNode FindClusterNode(String host, boolean includeInactive) throws MSTRWebAPIException {
		return findClusterNodeInternal(host, -1, includeInactive);
	}

	@Override
	public IDSSXMLClusterNode FindClusterNode(String host, int port) throws MSTRWebAPIException {
		return findClusterNodeInternal(host, port, true);
	}

	@Override
	public IDSSXMLClusterNode FindClusterNode(String host, int port, boolean includeInactive) throws MSTRWebAPIException {
		return findClusterNodeInternal(host, port, includeInactive);
	}

	@Deprecated
	static IDSSXMLClusterNode FindDSSXMLClusterNode(String host) throws MSTRWebAPIException {
		// Unlike FindClusterNode(host), this deprecated form includes inactive nodes and throws
		// instead of returning null.
		return FindDSSXMLClusterNode(host, -1, true);
	}
	/**
	 * Reads "allowIServerIPLookup"; "1" or "true" in any case turns on DNS resolution, and any
	 * other value leaves the host as given. A PreferencesException skips resolution entirely, a
	 * resolution failure propagates, and a host missing from the map yields null.
	 */
	private static CDSSXMLClusterNode findClusterNodeInternal(String host, int port, boolean includeInactive) throws MSTRWebAPIException {
		 try {
		        final Preferences prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
		        final String pref = prefs.getValue("allowIServerIPLookup");
		        host = resolveHostAddr(host, port, "1".equals(pref) || "true".equalsIgnoreCase(pref));
		    }
		    catch(PreferencesException me)
		    {
		    	//ignore
		    }
		    return sClusterMap.getClusterNode(host, port, includeInactive ? ACMClusterMap.ACTIVE_MODES.ACTIVE_AND_INACTIVE : ACMClusterMap.ACTIVE_MODES.ACTIVE);
	}
	
	static IDSSXMLClusterNode FindDSSXMLClusterNode(final String host, final int port) throws MSTRWebAPIException {
		return FindDSSXMLClusterNode(host, port, true);
	}
	
	static CDSSXMLClusterNode FindDSSXMLClusterNode(final String host, final int port, final boolean includeInactive) throws MSTRWebAPIException {
		CDSSXMLClusterNode ret = findClusterNodeInternal(host, port, includeInactive);
		// Callers get either a node or an MSTRWebAPIException that carries the host in its
		// message, never null.
		if (null == ret) {
		    //no node found for the host
		    MSTRMessage message = new MSTRMessage(-2147206923, new String[]{host}, null);
		    throw new MSTRWebAPIException(message);
		}
		return ret;
	}
	
	@Override
	@Deprecated
	public IDSSXMLCluster GetCluster(String host) throws MSTRWebAPIException
	{
		return GetCluster(host, -1);
	}
	
	@Override
	public IDSSXMLCluster GetCluster(String host, int port) throws MSTRWebAPIException
	{
		try {
			// A lookup failure becomes null; checkConnection relies on null meaning there is no
			// cluster for the host and port.
			return sClusterMap.getCluster(host, port);
		}
		catch (MSTRWebAPIException e)  {
			return null;
		}
	}

	@Override
	public void invalidateClusterMembershipCache(String host, int port) {
		// A null or empty host invalidates every node, active or inactive; otherwise only the
		// matching node is invalidated.
		if ((host == null)||(host.equals("")))
		{
			this.invalidateClusterMembershipCacheAll();
		}
		else
		{
			this.invalidateClusterMembershipCacheThis(host, port);
		}
	}

	void invalidateClusterMembershipCacheAll() {
		for (final CDSSXMLClusterNode node : sClusterMap.<CDSSXMLClusterNode>getClusterNodes(ACMClusterMap.ACTIVE_MODES.ACTIVE_AND_INACTIVE)) {
			node.invalidateClusterMembershipCache();
		}
	}
	
	private void invalidateClusterMembershipCacheThis(final String host, final int port) {
		// An unknown host and port pair is ignored silently.
		final CDSSXMLClusterNode theMember = sClusterMap.getClusterNode(host, port, ACMClusterMap.ACTIVE_MODES.ACTIVE_AND_INACTIVE);
		if (theMember != null) {
		    theMember.invalidateClusterMembershipCache();
		}
	}
	
	@Override
	@Deprecated
	public IDSSXMLClusterNode GetClusterNode(String host) throws MSTRWebAPIException {
		
        return GetClusterNode(host, -1, true);
	}
	
	@Override
	public IDSSXMLClusterNode GetClusterNode(String host, int port) throws MSTRWebAPIException {
		
		return GetClusterNode(host, port, true);
	}
	@Override
	public IDSSXMLClusterNode GetClusterNode(String host, int port, boolean includeInactive) throws MSTRWebAPIException {
		
		// Unlike findClusterNodeInternal, the host is looked up exactly as given, with no DNS
		// resolution, and a missing node throws.
		CDSSXMLClusterNode ret = sClusterMap.getClusterNode(host, port, includeInactive ? ACMClusterMap.ACTIVE_MODES.ACTIVE_AND_INACTIVE : ACMClusterMap.ACTIVE_MODES.ACTIVE);
		if (ret == null)
        {
            MSTRMessage message = new MSTRMessage(-2147206923, new String[]{host}, null);
            throw new MSTRWebAPIException(message);
        }
        return ret;
	}

	@Override
	public IDSSXMLClusters GetClusters() {
		Collection<CDSSXMLCluster> ret = sClusterMap.getAllClusters();
        // Copies the map's clusters into a new CDSSXMLClusters collection.
        CDSSXMLClusters newRet = new CDSSXMLClusters();
        for (CDSSXMLCluster cluster : ret) {
        	newRet.Add(cluster);
        }
        return newRet;
	}
	
	@Override
	public List<List<IDSSXMLClusterNodeInfo>> GetClusterNodeInfos() throws MSTRWebAPIException {
	    return getClusterNodeInfosEx(IDSSXMLAdmin.FORCE_INVALIDATE.NO);
	}
	
	/**
	 * Refreshes each cluster's membership, forcing invalidation when requested, and collects one
	 * inner list of member infos per cluster. Clusters whose refresh returns empty, or whose
	 * bundle holds null infos, are left out, so the outer list can be shorter than the number of
	 * clusters. refreshClusterAll calls this only for the side effect of refreshing.
	 */
	public List<List<IDSSXMLClusterNodeInfo>> getClusterNodeInfosEx(final FORCE_INVALIDATE forceInvalidate) {
        final Collection<CDSSXMLCluster> clusters = sClusterMap.getAllClusters();
        final List<List<IDSSXMLClusterNodeInfo>> ret = new ArrayList<List<IDSSXMLClusterNodeInfo>>();
        for (final Iterator<CDSSXMLCluster> iter1 = clusters.iterator(); iter1.hasNext();) 
        {
          final CDSSXMLCluster cluster = iter1.next();
          final Optional<CDSSXMLCluster.ClusterBundle> clusterMembershipBundle =cluster.refreshClusterMembershipEx2(forceInvalidate);
          
          if (clusterMembershipBundle.isPresent())
          {
            List<IDSSXMLClusterNodeInfo> oneElement = new ArrayList<IDSSXMLClusterNodeInfo>();
    
            // A null info list drops the cluster, but an empty non-null list still adds an empty
            // inner list.
            if (clusterMembershipBundle.get().mClusterNodeInfos != null) {
                       for(ClusterMemberInfo info: clusterMembershipBundle.get().mClusterNodeInfos) 
                           oneElement.add(info);
                      ret.add(oneElement);
                     }
          }
        }
        return ret;
   }
	
	@Override
	public String GetHostAddr(String host) throws MSTRWebAPIException
	{
		return CDSSXMLAdmin.getHostAddr(host, true);
	}

	/**
	 * Without lookup the host comes back unchanged and is logged at FINE, and an empty host
	 * returns "". A local name or address yields the address from InetAddress.getLocalHost rather
	 * than that name's own resolution. An unresolvable host is logged as SEVERE and wrapped in
	 * MSTRWebAPIException.
	 */
	static String getHostAddr(String sHost, boolean performLookup) throws MSTRWebAPIException
	{
		
		InetAddress addr = null;
		try
		{
			if (!performLookup) {
				ACMDNSAccessLog.log(Level.FINE, sHost);
				return sHost;
			}
			if (StringUtils.isEmpty(sHost)) return "";
			// isLocalhost resolves non-local names itself, so a remote name is resolved once there
			// and again in the else branch.
			if (isLocalhost(sHost, true))
			{
				addr = InetAddress.getLocalHost();
			}
			else
			{
				addr = InetAddress.getByName(sHost);
				ACMDNSAccessLog.log(Level.INFO, sHost, addr.getHostAddress()); 
			}
			return addr.getHostAddress();
		}
		catch (UnknownHostException e)
		{
            MSTRMessage message = new MSTRMessage(-2147207418, null, null);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "GetHostAddr", message.getMessage(), e);
			throw new MSTRWebAPIException(message, e);
		}
	}

	/**
	 * Returns the time in milliseconds that a transaction will wait for DSSXML
	 * to respond to a request. This operates with a granularity of a
	 * millisecond.
	 * 
	 * @return returns the timeout in milliseconds
	 */
	@Override
	public int getRequestTimeOutMillis() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getRequestTimeOutMillis", "Property value", String.valueOf(ACMPreferenceReader.getRequestTimeoutMillis()));
		// The timeout lives in ACMPreferenceReader, so this reflects putRequestTimeOutMillis and
		// any other writer of that setting.
		return ACMPreferenceReader.getRequestTimeoutMillis();
	}

	/**
	 * Returns the time in milliseconds that the server will ask you to wait
	 * before retrying a transaction if the server is too busy to accept more
	 * requests and keep its responsiveness.
	 * 
	 * @return returns the time in milliseconds
	 */
	@Override
	public int getServerBusyTimeOutMillis() {
		int ret = sWaitTimeoutMillis.get();
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getServerBusyTimeOutMillis", "Property value", String.valueOf(ret));
		return ret;
	}

	
	static InitConnectionBundle InitConnection(String host, int port, int initialPoolSize, final int maxPoolSize) throws MSTRWebAPIException {
        // addSeed returns the node and whether it was initialized. Pool sizes are applied before
        // the health check, an active seed that is not HEALTHY is marked STOPPED but stays in the
        // map, and membership is refreshed only for an initialized seed.
        final ACMClusterMap.AddSeedBundle bundle = sClusterMap.addSeed(host, port);
        final CDSSXMLClusterNode seedClusterNode = bundle.mClusterNode;

        // set the initial & max connection pool sized.
        seedClusterNode.putInitialConnectionPoolSize(initialPoolSize);
        seedClusterNode.putConnectionPoolSize(maxPoolSize);

        // perform and initial health check the new seed
        if (!seedClusterNode.isInactive()) {
            final CDSSXMLClusterNode.HEALTH healthStatus =  seedClusterNode.sessionlessHealthCheck();
            // Every status other than HEALTHY marks the node STOPPED.
            switch(healthStatus) {
              case HEALTHY:
                          break;
              default:
                          //mark the node as stopped when the initial health check does not pass
                          seedClusterNode.setIServerStatus(ClusterMemberInfo.CLUSTER_MEMBER_STATUS.STOPPED);
                          break;
            }
        }
        if (bundle.mInitialized) {
            try {
                // A refresh failure is swallowed, so connecting still succeeds, for example
                // against a standalone seed.
                seedClusterNode.GetCluster().RefreshClusterMembershipEx();
            }
            catch (MSTRWebAPIException e) {
                //since do not recognize cluster state because may be because we are connected to standalone seed.
                //the result will be the same regardless.
              //no-op
            }
        }
		return new InitConnectionBundle(bundle);
	}
	
	/**
	 * Carries the seed node and its initialized flag out of InitConnection as final fields copied
	 * from the AddSeedBundle.
	 */
	static class InitConnectionBundle{
	    public final CDSSXMLClusterNode mClusterNode;
	    public final boolean mInitialized;
	    InitConnectionBundle(final ACMClusterMap.AddSeedBundle bundle) {
	        mClusterNode = bundle.mClusterNode;
	        mInitialized = bundle.mInitialized;
	    }
	    
	}

	
	/**
	 * Records the platform_enum attribute of a host_platform_info element, matching the local name
	 * regardless of case. When the element appears more than once the last value wins; when it is
	 * absent the value stays null.
	 */
	private static class GetIServerPlatformHandler extends AbstractHandler
	{
	    String iServerPlatform;

	    protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt atts) throws Exception
	    {
	        if ("host_platform_info".equalsIgnoreCase(localName))
	        {
	            iServerPlatform = atts.getStrValue("platform_enum");
	        }
	    }

	    protected void doEndElement(String namespaceURI, String localName, String qName)
	    {
	    }
	}
	
	/**
	 * Sets the tolerance for failures when creating the initial connection pool to a seed.
	 * 
	 * @param tolerance - the connection failure tolerance.
	 */
	@Override
    public void putInitConnectionPoolFailureTolerance(int tolerance) 
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "putConnectionFailureTolerance", "Property value", String.valueOf(tolerance));
		}
		// Stored as given in a field shared by all instances, with no range check, so negative
		// values are kept too.
		CDSSXMLAdmin.mConnectionFailureTolerance = tolerance;
	}
	
	@Override
    public void putRequestTimeOutMillis(int requestTimeOutMilli)
	{
	    if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "putRequestTimeOutMillis", "Property value", String.valueOf(requestTimeOutMilli));

	    // Written to ACMPreferenceReader, the same place getRequestTimeOutMillis reads.
	    ACMPreferenceReader.setRequestTimeoutMillis(requestTimeOutMilli);
	}

	@Override
    public void putServerBusyTimeOutMillis(int serverbusyTimeoutMilli)
	{
	    if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "putServerBusyTimeOutMillis", "Property value", String.valueOf(serverbusyTimeoutMilli));

	    // Stored without validation; getServerBusyTimeOutMillis returns exactly this value.
	    sWaitTimeoutMillis.set(serverbusyTimeoutMilli);
	}
	@Deprecated
	@Override
    public void RefreshCluster(String host) throws MSTRWebAPIException
	{
		// Delegates with port -1.
		RefreshCluster(host, -1);
	}

    @Override
    public void RefreshCluster(String host, int port) throws MSTRWebAPIException {
	  refreshClusterEx(host, port, IDSSXMLAdmin.FORCE_INVALIDATE.NO);
	}
    
    
    /**
	 * Refreshes the cluster membership that was stored in the 
	 * DSSXMLClusters collection. It lets you refresh the cluster 
	 * membership for one node or all of the nodes in the DSSXMLClusters 
	 * collection. 
	 * 
	 * @param host Name of the I-Server node you want to refresh. Once you 
	 *             provide the node name, the cluster membership of its
	 *             cluster will be refreshed. If you leave it blank the
	 *             cluster membership for all the clusters is refreshed.
	 */
    void refreshClusterEx(final String host, final int port, final FORCE_INVALIDATE forceInvalidate) 
	{
		// A null or empty host refreshes every cluster, and a named host refreshes only its own
		// cluster. Runtime exceptions are logged as thrown and rethrown, and entry and exit are
		// logged under the name "RefreshCluster".
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "RefreshCluster", "ENTRY", host);
		try 
		{
			if ((host == null)||(host.equals("")))
			{
				refreshClusterAll(forceInvalidate);
			}
			else
			{
				refreshClusterThis(host, port, forceInvalidate);
			}
		}
		catch (RuntimeException rte)
		{
			Log.logger.throwing(CLASSNAME, "RefreshCluster", rte);
			throw rte;			
		}
		finally {if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "RefreshCluster", "RETURN");
		}}
	}
	
		private void refreshClusterAll(final FORCE_INVALIDATE forceInvalidate) {
			// The collected infos are discarded; only the refresh matters here.
			getClusterNodeInfosEx(forceInvalidate);
		}
		private void refreshClusterThis(final String host, final int port, final FORCE_INVALIDATE forceInvalidate) {
			try {
			
			// getCluster throws when no cluster matches, and that case is treated as nothing to
			// refresh.
			final CDSSXMLCluster theCluster = sClusterMap.getCluster(host, port);
			theCluster.refreshClusterMembershipEx2(forceInvalidate);
		} catch (MSTRWebAPIException a){/* Do Nothing. There is nothing to refresh. */ }
		}
	
	
    /* (non-Javadoc)
     * @see com.ralrerix.webapi.IDSSXMLAdmin#getEncryptionMode()
     */
    @Override
    public EncryptionMode getEncryptionMode()
    {
        return encryptionMode.get();
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.webapi.IDSSXMLAdmin#setEncryptionMode(com.ralrerix.webapi.EncryptionMode)
     */
    @Override
    public EncryptionMode setEncryptionMode(final EncryptionMode encryptionMode)
    {
        // Returns the mode that was in effect before the change.
        return CDSSXMLAdmin.encryptionMode.getAndSet(encryptionMode);
    }
    
    
    /* (non-Javadoc)
     * @see com.ralrerix.webapi.IDSSXMLAdmin#getIServerPlatform(java.lang.String)
     */
    @Override
    public int getIServerPlatform(final String serverName) throws MSTRWebAPIException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getIServerPlatform", "ENTRY", new String[]{serverName});
        }
    
        int ret = -1;
        
        try
        {
            // Builds a get_platform_info command for the session given by serverName and executes
            // it against that same name.
            final CDSSXMLCommand clientCmd = new CDSSXMLCommand();
            clientCmd.OpenCommand();
            clientCmd.OpenTag("get_platform_info");
            clientCmd.SessionID(serverName);
            clientCmd.Attribute("fg", 2);
            clientCmd.CloseTag();
            clientCmd.CloseNode("get_platform_info");
            clientCmd.CloseCommand();

            final CDSSMsg response = CDSSMsg.getInstance();
            clientCmd.Execute(serverName, response, 0);
            final int resultCode = response.getResultCode();
            // A negative result code is an error: the message is taken from the response, or from
            // the localized text for the code when unpacking fails, and is then thrown as
            // MSTRWebAPIException.
            if (resultCode < 0)
            {
                response.MsgBegin();
                String errString;
                try
                {
                    errString = response.UnPackString();
                } 
                catch (MSTRWebAPIException de)
                {
                    errString = ErrorMsgLib.getAndFormatString(resultCode);
                }
                final MSTRWebAPIException webApiException = new MSTRWebAPIException(errString, resultCode);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "getIServerPlatform", "EXCEPTION", webApiException);
                throw webApiException;
            }
            // MsgBegin is called before unpacking in both the error path and the success path.
            response.MsgBegin();
            final String xmlString = response.UnPackString();
            try
            {
                final GetIServerPlatformHandler handler = new GetIServerPlatformHandler();
                SAXSupport.getInstance().parse(xmlString, handler);
                // Platform "0" returns 1, and any other value, including a missing attribute,
                // returns 4; "0" gives 1 and "3" gives 4. A normal return therefore never yields
                // the initial -1.
                ret = !"0".equals(handler.iServerPlatform)?4:1;
            }
            catch (SAXException e)
            {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "getIServerPlatform", "EXCEPTION", e);
                throw new MSTRWebAPIException(e);
            }
        }
        finally 
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "getIServerPlatform");
            }
        }
        return ret;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.webapi.IDSSXMLAdmin#checkConnection(java.lang.String, int)
     */
    @Override
    public boolean checkConnection(String host, final int port) throws MSTRWebAPIException {
        final ACMCheckConnectionLog.ICheckConnectionLog checkConnectionLog = 
                ACMCheckConnectionLog.CheckConnectionLog.createCheckConnectionLog(Level.INFO);
        
        // An empty host returns false before anything is logged or connected.
        if (StringUtils.isEmpty(host)) return false;
        checkConnectionLog.input(host, port);

        final IDSSXMLAdmin dssAdmin = DSSXMLClassFactory.getAdminInstance();
        boolean didConnect = false;
        // The factory instance shares this class's static state, so the cluster it finds is the
        // one in the shared map.
        CDSSXMLCluster cluster = (CDSSXMLCluster) dssAdmin.GetCluster(host, port);
        
        // Connect if we don't have a cluster. If we're trying
        // to connect to the same host but a different port, then
        // we want to receover... since we're currently storing things
        // by computed host, if we say we have a successful connection
        // that will not actually be used for the requested port.
        if (cluster == null) {
            didConnect = true;
            checkConnectionLog.needToConnect();
        }
        else if (!ACMSDKHelpers.portCompare(cluster.getPort(), port)) {
            didConnect = true;
            checkConnectionLog.needToReconnect(port, cluster.getPort());
        }
        
        if (didConnect) {
            // With auto-connect off, a missing or mismatched cluster ends the check with false.
            if ( !dssAdmin.getAutoConnect() ) {
                checkConnectionLog.noAutoConnect();
                return false;
            }
            // we don't have any information, so initialize based on
            // some default preference values
            final int initialPool = 4;
            int maxpool = 100;
            try {
                final Preferences prefs = 
                        PreferencesMgr.getInstance().getSysDefaultPreferences(host);
                
                if ( prefs != null ) {
                    final String maxPoolValue = prefs.getValue("max_pool");
                    // A max_pool value of "250" gives a pool of 250; a value that does not parse,
                    // such as "abc", throws, and the catch keeps 100.
                    maxpool = Integer.parseInt(maxPoolValue);
                }
            }
            catch (Exception e) {
                // ignore and use the default values
            }
            checkConnectionLog.connect(host, port, initialPool, maxpool);
            dssAdmin.Connect(host, port, initialPool, maxpool);
            // The cluster is looked up again, because Connect does not return it.
            cluster = (CDSSXMLCluster) dssAdmin.GetCluster(host, port);
            if (cluster == null) {
                checkConnectionLog.clusterNullAfterConnect();
                return false;
            }
        }
        // we have a cluster, but it doesn't have any nodes... forcibly
        // initialize that at this point.
        if ( cluster != null && cluster.getClusterNodes().isEmpty() ) {
            try {
                checkConnectionLog.clusterEmptyDoRCM();
                // Invalidating before the refresh makes it read membership anew for a cluster that
                // has no nodes.
                cluster.invalidateClusterMembershipCache();
                cluster.RefreshClusterMembershipEx();
                cluster = (CDSSXMLCluster) dssAdmin.GetCluster(host, port);
                if (cluster == null) {
                    checkConnectionLog.clusterNullAfterRCM();
                    return false;
                }
            }
            catch (MSTRWebAPIException mwe) {
                // A refresh failure is only logged; the check continues with the cluster as it
                // was.
                checkConnectionLog.errorRCM(mwe);
                Log.logger.logp(Level.INFO, CLASSNAME, "checkConnection",
                        "Could not refresh cluster membership.", mwe);
            }
        }
       
        // Succeeds only when a cluster exists and has at least one node.
        final boolean ret = cluster != null && !cluster.getClusterNodes().isEmpty();
        checkConnectionLog.finalAnswer(ret);
        // The check log is generated only on this path; the earlier returns skip it.
        Log.log(ACMCheckConnectionLog.logger, Level.INFO, checkConnectionLog.generate());
        return ret;
    }

    /**
     * Wraps the auto-connect flag, true by default, behind synchronized accessors so every thread
     * reads the latest value.
     */
    static class AutoConnectContainer {
        private boolean autoConnect = true;

        synchronized void setAutoConnect(boolean autoConnectNew) {
            autoConnect = autoConnectNew;
        }

        synchronized boolean getAutoConnect() {
            return autoConnect;
        }
    }

}
