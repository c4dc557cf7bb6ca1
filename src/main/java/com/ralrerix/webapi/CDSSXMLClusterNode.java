package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.certificate.SSLClientHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.utils.RWLock;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLSocketFactory;

/**
 * One iServer node, identified by name and port, within a cluster. It serves as its own cluster
 * map key, so equals, hashCode and compareTo delegate to ACMClusterMapKey and depend on the key
 * getters below.
 */
class CDSSXMLClusterNode
    implements
        IDSSXMLClusterNode,
        ACMClusterMapKey.Key
{
    private static final String CLASSNAME =
        "com.ralrerix.webapi." +
        CDSSXMLClusterNode.class.getSimpleName();
    /**
     * Guards load, factor, status, names and the owning cluster; mInitLock only serializes
     * initialize.
     */
    private final     RWLock                     mLock = new RWLock();

    private     String                     mClusterName;
    /**
     * The constructor copies the owning cluster's name but leaves this false, so membership data
     * may still replace it.
     */
    private             AtomicBoolean mClusterNameSet;
    private final     String                     mNodeName;
    private final     ACMLocalIps.IP_FORMAT      mNodeNameIpFormat;
    private             String                     mCanonicalName;
    private             String                     serverReportedNodeName;
    private             int                        mLoad;
    private final ACMResourcePool<Connection, CDSSXMLClusterNode> mPool;
    /**
     * In this class the value is only stored and returned; it does not change the pool.
     */
    private             AtomicInteger              mInitialConnectionPoolSize =
        new AtomicInteger(2);
    private             int                        mPort;
    private static      boolean                    sUnitTestNeverInitialize = false;
    /**
     * True until initialize succeeds, and set back to true whenever the node's status changes.
     */
    private final AtomicBoolean mNeedsInitialization;
    private final RWLock mInitLock = new RWLock();

    /**
     * The number of timeouts this node has experienced over its lifetime.
     */
    private int mNumTimeouts;

    /**
     * The load balance factor for this node.  The adjusted load is the
     * load divided by this factor.
     */
    private int mLoadBalanceFactor = 1;
    /**
     * Kept equal to mLoad / mLoadBalanceFactor and recomputed on every load or factor write. For
     * example, load 6 with factor 4 gives 1.5.
     */
    private double mAdjustedLoad = 0.0;

    /**
     * Empty when resolution failed and no usable literal IP was available; getNodeAddress then
     * returns null.
     */
    private Optional<String> mNodeAddr;
    private              AtomicReference<MSTRWebAPIException> mTLSClientException = new
        AtomicReference<MSTRWebAPIException>(null);
    private final        AtomicBoolean              mIsLocalhost = new AtomicBoolean(false);

    private CDSSXMLCluster mCluster;
    private final ACMClusterMap mClusterMap =
        ACMClusterMap.getInstance();

    /**
     * Current status of this iServer inside its cluster.
     */
    private ClusterMemberInfo.CLUSTER_MEMBER_STATUS
        mIServerStatus = ClusterMemberInfo.CLUSTER_MEMBER_STATUS.EXECUTING;

    private AtomicBoolean mVersionSupportsClusterName =
        new AtomicBoolean(true);

    /**
     * Creates a node of the given cluster.
     *
     * @param nodeName   the name of the physical iServer machine that this
     * CDSSXMLClusterNode instance represents
     * @param address  an optional address to resolve instead of the node name
     * @param port  the TCP listening port of the iServer DSS Server
     * @param cluster  the CDSSXMLCluster instance that owns this CDSSXMLClusterNode
     * @param load  the load belonging to this new node
     * @param status  the status of the node in the iServer cluster
     */
    CDSSXMLClusterNode(
        String nodeName,
        Optional<String> address,
        int port,
        CDSSXMLCluster cluster,
        int load,
        ClusterMemberInfo.CLUSTER_MEMBER_STATUS status)
    {
        mNodeName = nodeName;
        mNodeNameIpFormat = ACMLocalIps.checkIPAddressFormat(mNodeName);
        mPort = port;
        // mIsLocalhost is created by its field initializer before the constructor body runs, so
        // hResolveNodeAddress can already set it here.
        mNodeAddr = hResolveNodeAddress(nodeName, mNodeNameIpFormat, address);
        mLoad = load;
        // The 100 here matches the default that putConnectionPoolSize uses for sizes of zero or
        // below.
        mPool = new ACMResourcePool<Connection, CDSSXMLClusterNode>(
            mNodeName, mPort, true, 100, new ConnectionFunctor());
        mNeedsInitialization = new AtomicBoolean(true);
        mCluster = cluster;
        // The cluster is dereferenced here, so it must not be null; unlike setOwnerCluster, the
        // constructor does not check this.
        mClusterName = mCluster.getClusterName();
        mClusterNameSet = new AtomicBoolean(false);
        mNumTimeouts = 0;
        mLoadBalanceFactor = 1;
        mAdjustedLoad = mLoad;
        mIServerStatus = status;
    }

    /**
     * Resolves the explicit address if one is given, otherwise the node name; the DNS access log
     * records only node name lookups. As a side effect it sets mIsLocalhost. When resolution
     * fails, only a literal IP that is not local is kept, with the address checked before the node
     * name; otherwise the result is empty.
     */
    private Optional<String> hResolveNodeAddress(
        String nodeName, ACMLocalIps.IP_FORMAT ipFormat, Optional<String> address) {
        String key = address.isPresent() ? address.get() : nodeName;
        try {
            InetAddress inetAddr = InetAddress.getByName(key);
            if (!address.isPresent()) {
                ACMDNSAccessLog.log(
                    Level.INFO, key, inetAddr.getHostAddress());
            }
            // The node counts as local when the address is bound to a local interface, is the
            // wildcard address, or is localhost, as ACMLocalIps decides for member keys (another
            // 127.x address is a node of its own).
            mIsLocalhost.set(
                NetworkInterface.getByInetAddress(inetAddr) != null
                || inetAddr.isAnyLocalAddress()
                || ACMLocalIps.isLocalhostByNameOrIP(inetAddr.getHostAddress()));
            return Optional.of(inetAddr.getHostAddress());
        }
        catch (UnknownHostException | SocketException e) {
            Log.logger.logp(
                Level.SEVERE, CLASSNAME, "CDSSXMLClusterNode", "EXCEPTION", e);
            mIsLocalhost.set(false);

            // Resolution failed: fall back to a literal, non-local IP if one is known.
            if (address.isPresent()
                && ACMLocalIps.checkIPAddressFormat(address.get())
                    != ACMLocalIps.IP_FORMAT.NOT_AN_IP
                && !ACMLocalIps.isLocalhostByNameOrIP(address.get())) {
                return address;
            }
            if (ipFormat != ACMLocalIps.IP_FORMAT.NOT_AN_IP
                && !ACMLocalIps.isLocalhostByNameOrIP(nodeName)) {
                return Optional.of(nodeName);
            }
        }
        return Optional.empty();
    }

    /**
     * Closes the connection pool and removes this node from the cluster map.
     */
    void Disconnect() {
        // The pool is closed before the node leaves the cluster map.
        mPool.close();
        mClusterMap.removeClusterNode(this);
    }

    /**
     * Get the number of busy connections
     *
     * @return     The number of busy connections, as an integer
     */
    @Override
    public int getBusyConnections() {
        int busy = mPool.getInUseCount();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getBusyConnections",
                "Property value", String.valueOf(busy));
        }

        return busy;
    }

    /**
     * Gets the CDSSXMLCluster instance associated with this
     * CDSSXMLClusterNode instance.
     *
     * @return     The CDSSXMLCluster instance associated with this
     * instance of a CDSSXMLClusterNode instance
     */
    CDSSXMLCluster GetCluster() {
        try (RWLock.Lock rlock = mLock.GetReadLock()){
            return mCluster;
        }
    }

    /**
     * Returns a non-ephemeral connection from the pool of open connections.
     *
     * @return        the connection
     */
    CheckoutConnection
        checkoutConnection(int timeoutMS)
        throws MSTRWebAPIException
    {
        // Throws if the node is listed as hanging, before any pool checkout takes place.
        return new CheckoutConnection(this, mPool, timeoutMS);
    }

    /**
     * Returns a connection not in the pool.
     *
     * @return        the ephemeral connection
     */
    CheckoutConnection
        getEphemeralConnection(int timeoutMS) throws MSTRWebAPIException {
        return getEphemeralConnection(
            timeoutMS,
            Connection.USE_HANGMAP_TO_AVOID_HANG.YES);
    }

    /**
     * The connection is created outside the pool and is closed when the wrapper's last reference
     * is closed. A failure to set the timeout is ignored, and the connection is returned with its
     * default timeout.
     */
    CheckoutConnection getEphemeralConnection(
        int timeoutMS,
        Connection.USE_HANGMAP_TO_AVOID_HANG useHangMapToAvoidHang)
        throws MSTRWebAPIException {

        Connection conn = new Connection(
            mNodeName,
            ACMSDKHelpers.portResolve(mPort),
            this,
            useHangMapToAvoidHang);
        try {
            conn.setTimeOut(timeoutMS);
        }
        catch (SocketException e) {
        }

        return new CheckoutConnection(conn);
    }

    /**
     * Get the current size of the connection pool.  The connection pool size
     * specifies how many connections to iServer are cached by the SDK.
     *
     * @return     The current size or the connection pool, as an integer
     */
    @Override
    public int getConnectionPoolSize() {
        int size = mPool.getSizeGovernor();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getConnectionPoolSize",
                "Property value", String.valueOf(size));
        }
        return size;
    }

    /**
     * Get the number of free connections
     *
     * @return     The number of free connections, as an integer
     */
    @Override
    public int getFreeConnections() {
        int free = mPool.getAvailableCount();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getFreeConnections",
                "Property value", String.valueOf(free));
        }
        return free;
    }

    /**
     * Tells all pooled connections to let go of their underlying sockets.
     */
    void clearSocketConnections() {
        mPool.clearResources();
    }

    /**
     * Get the load property, which represents how many jobs the server is
     * currently working on.
     *
     * @return     The current value of Load, as an integer
     */
    @Override
    public int getLoad() {
        try (RWLock.Lock rlock = mLock.GetReadLock()){
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(
                    Level.FINE, CLASSNAME, "getLoad", "Property value",
                    String.valueOf(mLoad));
            }
            return mLoad;
        }
    }

    /**
     * Gets the load balance factor associated with this CDSSXMLClusterNode
     * instance.
     *
     * @return     The load balance factor of this cluster member, in the
     * form of an integer value
     */
    @Override
    public int getLoadBalanceFactor() {
        try (RWLock.Lock rlock = mLock.GetReadLock()){
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getLoadBalanceFactor",
                    "Property value", String.valueOf(mLoadBalanceFactor));
            }
            return mLoadBalanceFactor;
        }
    }

    /**
     * Gets the name of the iServer cluster that this iServer machine belongs
     * to.
     *
     * @return     The cluster name of this iServer cluster, in
     * the form a string
     */
    String getClusterName() {
        try (RWLock.Lock rlock = mLock.GetReadLock()){
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(
                    Level.FINE, CLASSNAME, "getClusterName",
                    "Property value", String.valueOf(mClusterName));
            }
            return mClusterName;
        }
    }

    void setClusterName(String clusterName){
        try (RWLock.Lock wlock = mLock.GetWriteLock()){
            mClusterName = clusterName;
            mClusterNameSet.set(true);
        }
    }

    /**
     * A name set through setClusterName is never replaced here; only the constructor's seed value,
     * or a name left after initialize cleared the flag, can be.
     */
    void setClusterNameIfNotSet(String clusterName){
        if (!mClusterNameSet.get()){
            setClusterName(clusterName);
        }
    }

    /**
     * Gets the name of this node of the cluster
     *
     * @return     The node name of this iServer cluster, in
     * the form a string
     */
    @Override
    public String getNodeName() {
        try (RWLock.Lock rlock = mLock.GetReadLock()) {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(
                    Level.FINE, CLASSNAME, "getNodeName",
                    "Property value", String.valueOf(mNodeName));
            }
            return mNodeName;
        }
    }

    /**
     * Gets the canonical name of this node of the cluster.
     *
     * @return     The canonical name of this iServer cluster, in
     * the form a string
     */
    @Override
    public String getCanonicalName() {
        try (RWLock.Lock rlock = mLock.GetReadLock()) {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(
                    Level.FINE, CLASSNAME, "getCanonicalName",
                    "Property value", String.valueOf(mCanonicalName));
            }
            return mCanonicalName;
        }
    }

    private void setCanonicalName(String canonicalName) {
        try (RWLock.Lock rlock = mLock.GetWriteLock()) {
            mCanonicalName = canonicalName;
        }
    }

    /**
     * Once a canonical name is non-null this does nothing; initialize resets it to null first so
     * this call can fill it in.
     */
    void setCanonicalNameIfNotSet(String canonicalName) {
        if (mCanonicalName != null) {
            return;
        }
        setCanonicalName(canonicalName);
    }

    /**
     * Gets the name of this node as reported by the server. May
     * be null or of an unexpected format. Use with caution.
     * @return server reported node name
     */
    @Override
    public String getServerReportedNodeName() {
        try (RWLock.Lock rlock = mLock.GetReadLock()) {
            return serverReportedNodeName;
        }
    }

    /**
     * Null or empty names are ignored, so an earlier reported name stays.
     */
    private void setServerReportedNodeName(String serverReportedNodeName) {
        if (StringUtils.isNotEmpty(serverReportedNodeName)) {
            this.serverReportedNodeName = serverReportedNodeName;
        }
    }

    @Override
    public String getNodeAddress() {
        return mNodeAddr.isPresent() ? mNodeAddr.get() : null;
    }

    boolean getIsLocalhost() {
        return mIsLocalhost.get();
    }

    /**
     * Get the number of open connections
     *
     * @return     The number of open connections, as an integer
     */
    @Override
    public int getOpenConnections() {
        int connections = mPool.getSize();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(
                Level.FINE, CLASSNAME, "getOpenConnections",
                "Property value", String.valueOf(connections));
        }
        return connections;
    }

    /**
     * Get the port number of the iServer server
     *
     * @return     The port number of the iServer server, as an integer
     * value
     */
    @Override
    public int getPort() {
        try (RWLock.Lock rlock = mLock.GetReadLock()) {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(
                    Level.FINE, CLASSNAME, "getPort", "Property value",
                    String.valueOf(mPort));
            }
            return mPort;
        }
    }

    /**
     * Get the total number of timeouts for this IServer since it was added
     * to the cluster.
     *
     * @return     The total number of reported timeouts for this IServer
     * since it was added to the cluster, as an integer value
     */
    @Override
    public int getTimeoutsAbsolute() {
        try (RWLock.Lock rlock = mLock.GetReadLock()) {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(
                    Level.FINE, CLASSNAME, "getTimeoutsAbsolute",
                    "Property value", String.valueOf(mNumTimeouts));
            }
            return mNumTimeouts;
        }
    }

    /**
     * Show how many threads are waiting for a free connection.
     */
    @Override
    public int getWaitingThreads() {
        int threads = mPool.getWaitingCount();

        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASSNAME, "getWaitingThreads",
                "Property value", String.valueOf(threads));
        }
        return threads;
    }

    private void initializeSSL() throws MSTRWebAPIException{
        // Cleared first so a failure recorded by an earlier attempt cannot be thrown for this one.
        mTLSClientException.set(null);
        // The TLS handshake is only tried in SSL encryption mode; any failure arrives through
        // ClientCallbackImpl.onFailure, not as a thrown exception.
        if (DSSXMLClassFactory.getAdminInstance().getEncryptionMode() == EncryptionMode.SSL) {
            SSLClientHelper helper = new SSLClientHelper(
                mNodeName,
                ACMSDKHelpers.portResolve(mPort),
                new ClientCallbackImpl());
            helper.clientConnectToServer();
        }

        MSTRWebAPIException ex = mTLSClientException.get();

        if (ex != null) {
            // A timeout during TLS setup marks this host and port as hanging in the GCM hang map,
            // so later isHanging checks in initialize and CheckoutConnection fail fast instead of
            // waiting again.
            if (ex.getCause() instanceof SocketTimeoutException) {
                ACMGCMHangMap.getInstance()
                    .setGCMHangTimeout(
                        this.mNodeName,
                        ACMSDKHelpers.portResolve(this.mPort),
                        "SSL socket creation");
            }
            Log.logger.logp(Level.FINE, CLASSNAME, "initializeSSL",
                "Failed to initialize TLS " + this.getNodeName(),
                ex);
            throw ex;
        }
    }

    /**
     * Returns true only when this call did the initialization; returns false when the unit-test
     * switch is on or the node is already initialized. The flag is checked once without the lock
     * and again under mInitLock, so concurrent callers initialize only once. Any
     * MSTRWebAPIException leaves mNeedsInitialization true, so the next call tries again.
     */
    boolean initialize(
        Optional<String> canonicalName,
        Optional<String> clusterName)
            throws MSTRWebAPIException {

        if (sUnitTestNeverInitialize) {
            return false;
        }

        if (!mNeedsInitialization.get()) {
            return false;
        }
        try (RWLock.Lock wlock = mInitLock.GetWriteLock()) {

            if (!mNeedsInitialization.get()) {
                return false;
            }

            Log.logger.logp(
                Level.FINE, CLASSNAME, "initialize", "Initializing " +
                this.getNodeName());

            ACMGCMHangMap map = ACMGCMHangMap.getInstance();

            if (map.isHanging(
                this.mNodeName,
                ACMSDKHelpers.portResolve(this.mPort))) {
                throw new MSTRWebAPIException("Node is hanging, so " +
                    "initialization failed: " + this.mNodeName + ":" +
                    this.mPort);
            }

            initializeSSL();

            try (CheckoutConnection connection =
                getEphemeralConnection(
                    ACMPreferenceReader.getRequestTimeoutMillis())) {

                try {
                    String version = new CDSSXMLCommand()
                        .GetServerVersion(connection);

                    // Servers older than 11.3.0.0 do not support cluster names.
                    this.mVersionSupportsClusterName.set(true);

                    // The flag is set back to true first so that a result from an earlier
                    // initialization does not carry over.
                    if (StringUtils
                        .compareServerVersion(version, "11.3.0.0") < 0) {
                        this.mVersionSupportsClusterName.set(false);
                    }

                    Optional<String> serverReportedHostname =
                        resolveServerReportedHostName(
                            connection.mConnection);

                    if (serverReportedHostname.isPresent()) {
                        setServerReportedNodeName(serverReportedHostname.get());
                    }

                    // An explicit canonical name replaces any earlier value. An absent one resets
                    // it to null, so the membership data or the server reported host name below
                    // can fill it in.
                    if (canonicalName.isPresent()) {
                        setCanonicalName(canonicalName.get());
                    }
                    else {
                        setCanonicalName(null);
                    }

                    if (clusterName.isPresent()) {
                        setClusterName(clusterName.get());
                    }
                    else {
                        // The current cluster name is kept, but clearing the flag lets the
                        // membership data overwrite it.
                        mClusterNameSet.set(false);
                    }

                    if ( (!canonicalName.isPresent())
                      || (!clusterName.isPresent())){

                        Collection<ClusterMemberInfo> cmis =
                            MSIClusterClient.getClusterMembership(
                                this,
                                java.util.Optional.of(connection));
                        // With exactly one member the data is used without matching it against
                        // this node. With several members only the one that ACMClusterCompare
                        // matches to this node is used, and only the first match.
                        if (cmis.size() == 1) {
                            Optional<ClusterMemberInfo> clusterMemberInfo =
                                cmis.stream().findAny();

                            // Use the canonical name and cluster name
                            // if GetClusterMembership returns one.
                            if (clusterMemberInfo.isPresent()){
                                setCanonicalNameIfNotSet(
                                    clusterMemberInfo.get().member);
                                setClusterNameIfNotSet(
                                    clusterMemberInfo.get().clusterName);
                            }
                        }
                        else {
                            // Only use the data of the member matching this node.
                            for (ClusterMemberInfo cmi : cmis) {
                                if (ACMClusterCompare.equals(this, cmi, true)){
                                    setCanonicalNameIfNotSet(cmi.member);
                                    setClusterNameIfNotSet(cmi.clusterName);
                                    break;
                                }
                            }
                        }
                    }
                    if (serverReportedHostname.isPresent()) {
                        // Fall back to the stripped server reported host name
                        // if no canonical name has been set yet.
                        setCanonicalNameIfNotSet(
                            ACMLocalIps.stripFQ(
                                serverReportedHostname.get(),
                                Optional.empty()));
                    }
                }
                catch (MSTRWebAPIException e) {
                    Log.logger.logp(
                        Level.FINE,
                        CLASSNAME,
                        "initialize",
                        "Failed to get server version and " +
                        "server reported name " +
                            this.getNodeName(),
                        e);
                    throw e;
                }

                // License information is sent, and the node marked initialized, only after every
                // earlier step has succeeded; a failure above skips both.
                WebLicenseManagementHelper.sendLicenseInformation(connection);
                mNeedsInitialization.set(false);

                return true;
            }
        }
        catch (MSTRWebAPIException e) {
            Log.logger.logp(Level.FINE, CLASSNAME, "initialize",
                "Failed to initialize " + this.getNodeName(), e);
            throw e;
        }
    }

    boolean versionSupportsClusterName(){
        return mVersionSupportsClusterName.get();
    }

    /**
     * Returns the host part of the REST API URL the server reports. The result is empty when the
     * request fails or the URL is malformed; both cases are logged at SEVERE.
     */
    private Optional<String> resolveServerReportedHostName(Connection c) {
        String hostName = null;
        try {
            String restApiUrl = new CDSSXMLServerSessionImpl().getRestApiUrl(
                new IDSSXMLServerSession.RestApiUrlParams(c));
            URL u = new URL(restApiUrl);
            hostName = u.getHost();
        }
        catch (MalformedURLException | MSTRWebAPIException e) {
            Log.logger.logp(
                Level.SEVERE, CLASSNAME, "resolveServerReportedHostName",
                "EXCEPTION", e);
        }
        return Optional.ofNullable(hostName);
    }

    /**
     * Set the pool size (number of connections to maintain) to this server.
     *
     * @param       connectionPoolSize the max number of connections in the pool
     */
    @Override
    public void putConnectionPoolSize(int connectionPoolSize)
        throws MSTRWebAPIException
    {
        // Clamps the size to the range 1 to 1024. For example, 0 or -3 becomes 100, 5000 becomes
        // 1024, and 50 stays 50.
        int mNewSize = connectionPoolSize;
        if (mNewSize <= 0) {
            mNewSize = 100;
        }
        if (mNewSize > 1024) {
            mNewSize = 1024;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "putConnectionPoolSize",
                "ENTRY", String.valueOf(mNewSize));
        }

        mPool.putSizeGovernor(mNewSize);
    }

    /**
     * Set the load balance factor for this iServer machine.  The load
     * balance factor indicates the relative performance characteristics
     * of one machine over the others and is used to compute the adjusted
     * load of this node.
     *
     * @param factor     The new load balance factor for this cluster machine,
     * as an integer of value greater than zero.
     */
    @Override
    public void putLoadBalanceFactor(int factor) {
        try (RWLock.Lock wlock = mLock.GetWriteLock()) {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(
                    Level.FINE, CLASSNAME, "putLoadBalanceFactor", "ENTRY",
                    String.valueOf(factor));
            mLoadBalanceFactor = factor;
            hCalculateAdjustedLoad();
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(
                    Level.FINE, CLASSNAME, "putLoadBalanceFactor", "RETURN");
        }
    }

    double getAdjustedLoad() {
        try (RWLock.Lock rlock = mLock.GetReadLock()) {
            return mAdjustedLoad;
        }
    }

    Collection<ClusterMemberInfo> getClusterMembership()
        throws MSTRWebAPIException {

        return MSIClusterClient.getCachedClusterMembership(
            this,
            getClusterName());
    }

    /**
     * Any exception from invalidating the cache is swallowed, so callers never see a failure from
     * this method.
     */
    void invalidateClusterMembershipCache() {
        try {
            MSIClusterClient.invalidateClusterMembershipCache(
                this,
                getClusterName());
        }
        catch (Exception e) {
        }
    }

    /**
     * Sets the CDSSXMLCluster that owns this node.
     *
     * @param c     The CDSSXMLCluster instance that owns this
     * CDSSXMLClusterNodeInstance
     */
    void setOwnerCluster(CDSSXMLCluster c) {
        if (c != null) {
            try (RWLock.Lock wlock = mLock.GetWriteLock()) {
                mCluster = c;
            }
        }
        else {
            throw new IllegalArgumentException(
                "The CDSSXMLCluster may not be null");
        }
    }

    /**
     * Returns the active projects on this iServer node.
     *
     * @return       an array of MsiProjectStruct instances that represent
     * the state of a specific project on this iServer node.
     */
    @Override
    public MsiProjectStruct[] getProjects() {
        Collection<MsiProjectStruct> authoritativeProjects =
            mClusterMap.getProjectsOnClusterNode(
                this,
                ACMClusterMap.ACTIVE_MODES.ACTIVE);
        return authoritativeProjects.toArray(
            new MsiProjectStruct[authoritativeProjects.size()]);
    }

    @Override
    public List<IDSSXMLProjectInfo> getAllProjects() {
        Collection<MsiProjectStruct> authoritativeProjects =
            mClusterMap.getProjectsOnClusterNode(
                this,
                ACMClusterMap.ACTIVE_MODES.ACTIVE_AND_INACTIVE);
        return new ArrayList<IDSSXMLProjectInfo>(authoritativeProjects);
    }

    int getProjectStatus(String projectID, boolean isProjectID) {
        return mClusterMap.getProjectStatusOnClusterNode(this, projectID);
    }

    void setLoad(int load) {
        try (RWLock.Lock wlock = mLock.GetWriteLock()) {
            mLoad = load;
            hCalculateAdjustedLoad();
        }
    }

    /**
     * A positive or negative delta is applied to the current load, for example load 3 with delta
     * -1 gives 2, and the adjusted load follows.
     */
    void rectifyLoad(int delta) {
        try (RWLock.Lock wlock = mLock.GetWriteLock()) {
            mLoad += delta;
            hCalculateAdjustedLoad();
        }
    }

    /**
     * Callers hold the write lock. The division is done in double, so load 5 with factor 2 gives
     * 2.5, not 2. A factor of zero avoids the division and uses a fixed, very large value.
     */
    private void hCalculateAdjustedLoad() {
        if (mLoadBalanceFactor != 0) {
            mAdjustedLoad = (double)
                mLoad / mLoadBalanceFactor;
        }
        else {
            mAdjustedLoad = 1.7976931348623147E308;
        }
    }

    /**
     * Turns on or off the ability of this connection to support keep alives.
     *
     * @param       keepalive keep alive to true or false.
     */
    @Override
    public void setKeepAlive(boolean keepalive) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setKeepAlive",
                "ENTRY", String.valueOf(keepalive));
        }

        try {
            mPool.setKeepAlive(keepalive);
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)){
                Log.logger.logp(Level.FINE, CLASSNAME, "setKeepAlive",
                    "RETURN");
            }
        }
    }

    /*
     * Keep alive can only be switched on here; once the pool has it on,
     * it stays on.
     */
    void setKeepAliveInternally(boolean keepalive) {
        // Keep alive is combined with the pool's current setting, so this call can switch it on
        // but never off.
        mPool.setKeepAlive(resolveKeepAlive(keepalive));
    }

    /**
     * Gets the current keep alive mode.
     * @return A boolean TRUE if the connection is keeping
     * itself alive, or FALSE if it is not.
     */
    @Override
    public boolean getKeepAlive() {
        boolean alive = mPool.getKeepAlive();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getKeepAlive",
                "Property value", String.valueOf(alive));
        }
        return alive;
    }

    /**
     * @return true if the node is not in the executing state.
     */
    boolean isInactive() {
        try (RWLock.Lock rlock = mLock.GetReadLock()) {
            return this.mIServerStatus != ClusterMemberInfo.CLUSTER_MEMBER_STATUS.EXECUTING;
        }
    }

    void setIServerStatus(ClusterMemberInfo.CLUSTER_MEMBER_STATUS status) {
        try (RWLock.Lock wlock = mLock.GetWriteLock()) {
            // A status change forces a fresh initialize on the next call; setting the same status
            // again leaves the initialized state untouched.
            if (mIServerStatus != status) {
                mNeedsInitialization.set(true);
            }

            mIServerStatus = status;
        }
    }

    /**
     * This static switch affects every node; nothing in this class clears it, so afterwards
     * initialize always returns false.
     */
    static void unitTestNeverInitialize() {
        sUnitTestNeverInitialize = true;
    }

    /**
     * Returns the current status of this node of the cluster
     *
     * @return     the node status of this node in the cluster
     */
    ClusterMemberInfo.CLUSTER_MEMBER_STATUS getIServerStatus() {
        try (RWLock.Lock rlock = mLock.GetReadLock()) {
            return mIServerStatus;
        }
    }

    void putInitialConnectionPoolSize(int size){
        mInitialConnectionPoolSize.set(size);
    }

    @Override
    public int getInitialConnectionPoolSize(){
        return mInitialConnectionPoolSize.get();
    }

    boolean resolveKeepAlive(boolean keepAlive) {
        return mPool.getKeepAlive() || keepAlive;
    }

    @Override
    public boolean equals(Object other){
        return ACMClusterMapKey.equals(this, other);
    }

    @Override
    public int hashCode(){
        return ACMClusterMapKey.hashCode(this);
    }

    @Override
    public int compareTo(Object o) {
        return ACMClusterMapKey.compareTo(this, o);
    }

    /**
     * Returns the first node that ACMClusterCompare matches by host name and port; returns null
     * for a null collection or when nothing matches.
     */
    static CDSSXMLClusterNode get(
        Collection<CDSSXMLClusterNode> c,
        String hostname,
        int port){

        if (c != null) {
            for (CDSSXMLClusterNode node : c) {
                if (ACMClusterCompare.equals(node, hostname, port)) {
                    return node;
                }
            }
        }

        return null;
    }

    void UT_setServerReportedNodeName(String serverReportedNodeName){
        setServerReportedNodeName(serverReportedNodeName);
    }

    <TClusterNode extends IDSSXMLClusterNode> TClusterNode castT(){
        // The cast is unchecked; a wrong type argument shows up as a ClassCastException where the
        // caller uses the result.
        return (TClusterNode)this;
    }

    /**
     * Probes the node without a session over an ephemeral connection, using the is-alive timeout
     * rather than the request timeout.
     */
    HEALTH sessionlessHealthCheck(){
        int healthCheckTimeoutMillis =
            ACMPreferenceReader.getIsAliveRequestTimeoutMillis();

        try (CheckoutConnection c =
            getEphemeralConnection(healthCheckTimeoutMillis)) {

            sessionlessHealthCheck(c.mConnection);

            return HEALTH.HEALTHY;
        }
        catch (MSTRWebAPIException e) {

            // This one error code is reported as HANGING; any other API failure counts as DEAD.
            if (e.getErrorCode() == -2147206497) {
                return HEALTH.HANGING;
            }

            return HEALTH.DEAD;
        }
    }

    private void sessionlessHealthCheck(Connection c)
        throws MSTRWebAPIException {

        // The returned URL is discarded; only whether the call succeeds matters.
        new CDSSXMLServerSessionImpl().getRestApiUrl(
            new IDSSXMLServerSession.RestApiUrlParams(c));
    }

    enum HEALTH {HEALTHY, DEAD, HANGING};

    @Override
    public Optional<String> getIpAddressFromKey() {
        return Optional.ofNullable(getNodeAddress());
    }
    @Override
    public Optional<Boolean> getIsLocalIpFromKey() {
        return Optional.of(getIsLocalhost());
    }
    @Override
    public boolean doResolutions() {
        // Returns false because the address and local flag were already resolved when the node was
        // constructed.
        return false;
    }
    @Override
    public String getHostNameFromKey() {
        return this.getNodeName();
    }
    @Override
    public ACMLocalIps.IP_FORMAT getHostNameIpFormatFromKey() {
        return mNodeNameIpFormat;
    }
    @Override
    public Optional<String> getServerReportedNameFromKey() {
        return Optional.ofNullable(getServerReportedNodeName());
    }
    @Override
    public Optional<String> getCanonicalNameFromKey() {
        return Optional.ofNullable(getCanonicalName());
    }
    @Override
    public int getPortFromKey() {
        return this.getPort();
    }
    @Override
    public void setIpAddressToKey(String nodeAddress) {
        mNodeAddr = Optional.of(nodeAddress);
    }
    @Override
    public void setIsLocalIpToKey(boolean isLocalhost) {
        mIsLocalhost.set(isLocalhost);
    }

    /**
     * A wrapper class around ACMResourcePool.Checkout<Connection>.
     *
     * It keeps a ref count; when the count drops to zero the connection is
     * checked back in to the pool, or closed if it is ephemeral.
     * @see ACMResourcePool
     */
    static class CheckoutConnection implements AutoCloseable {
        public final Connection mConnection;
        private final ACMResourcePool.Checkout<Connection> mCheckout;
        private final int mOldRequestTimeout;

        /**
         * Starts out with a ref count of 1; close releases the connection
         * only when the count reaches 0.
         */
        private final AtomicInteger mReferenceCount;

        private CheckoutConnection(
            CDSSXMLClusterNode node,
            ACMResourcePool<Connection, CDSSXMLClusterNode> pool,
            int requestTimeoutMS) throws MSTRWebAPIException {

            // The hang check comes before the checkout, so no pooled connection is taken for a
            // hanging node.
            if (ACMGCMHangMap.getInstance().isHanging(node)) {
                throw new MSTRWebAPIException(
                    "IServer " +
                    node.getNodeName() + ":" + node.getPort() +
                    " is hanging.");
            }

            mCheckout = pool.checkout(node);
            mConnection = mCheckout.mResource;

            // A negative timeout leaves the connection's timeout unchanged; the stored -1 makes
            // close skip restoring it.
            if (requestTimeoutMS >= 0) {
                try {
                    mOldRequestTimeout = mConnection.getTimeOut();
                    mConnection.setTimeOut(requestTimeoutMS);
                }
                catch (SocketException e) {
                    mCheckout.close();
                    throw new MSTRWebAPIException(e);
                }
            }
            else {
                mOldRequestTimeout = -1;
            }
            mReferenceCount = new AtomicInteger(1);
        }

        CheckoutConnection(Connection ephemeralConnection) {
            mConnection = ephemeralConnection;
            mCheckout = null;
            // Because this is 0, close sets the ephemeral connection's timeout to 0 before closing
            // it.
            mOldRequestTimeout = 0;
            mReferenceCount = new AtomicInteger(1);
        }

        /**
         * Every addRef needs a matching close; the count starts at 1 for the creator.
         */
        CheckoutConnection addRef() {
            mReferenceCount.incrementAndGet();
            return this;
        }

        @Override
        public void close() {
            // Release the connection once the last reference is closed.
            if (mReferenceCount.decrementAndGet() == 0) {

                // This restores the timeout the pooled connection had before checkout, so the next
                // borrower does not inherit this request's timeout.
                if (mOldRequestTimeout >= 0) {
                    try {
                        mConnection.setTimeOut(mOldRequestTimeout);
                    }
                    catch (SocketException e) {
                    }
                }

                // A pooled connection goes back to the pool through its checkout; an ephemeral one
                // has no checkout and is closed.
                if (mCheckout != null) {
                    mCheckout.close();
                }
                else {
                    mConnection.close();
                }
            }
        }
    }

    /**
     * A functor that is used by ACMResourcePool.checkout to make a new
     * Connection object.
     */
    private static class ConnectionFunctor
        implements ACMResourcePool.Functor<Connection, CDSSXMLClusterNode> {

        @Override
        public Connection New(
            String host,
            int port,
            CDSSXMLClusterNode context) throws MSTRWebAPIException {

            // Builds each pooled connection from the host and port the pool supplies, with the
            // port passed through portResolve as ephemeral connections are.
            return new Connection(
                host,
                ACMSDKHelpers.portResolve(port),
                context);
        }
    }

    /**
     * A callback for the TLS setup; it records a failure so that
     * initializeSSL can report it.
     */
    class ClientCallbackImpl implements SSLClientHelper.Callback{

        @Override
        public void onSuccess(SSLSocketFactory sslSocketFactory) {
        }

        @Override
        public void onFailure(Exception ex){
            // This only records the failure; initializeSSL reads the field right after
            // clientConnectToServer returns.
            try (RWLock.Lock rlock = mLock.GetWriteLock()) {
                mTLSClientException
                        .set(new MSTRWebAPIException(ex));
            }
        }
    }
}
