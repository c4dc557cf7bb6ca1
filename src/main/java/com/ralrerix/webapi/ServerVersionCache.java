package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebTools;
import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.localization.ErrorMsgLib;

/**
 * Cache that holds the platform version of a server.
 * 
 */
final class ServerVersionCache extends CacheBase
{

	//** Keep singleton instance
	private static ServerVersionCache _instance = new ServerVersionCache();


	/**
	 * Singleton access method.
	 * 
	 * @return singleton instance
	 */
	public static ServerVersionCache getInstance()
	{
		return _instance;
	}


	private ServerVersionCache()
	{
		super("svcp", false, -3, -2);
	}
		
		
	/**
	 * The ServerInfo is used as the key in the Cache
	 * 
	 */
	protected java.lang.Object getKey(CacheHint hint) throws CacheException
	{
		// The hint itself is the key, so one cached version is shared by every lookup with the
		// same server name and port, per ServerInfoImpl.equals and hashCode.
		return  hint;
	}
	
	
	/**
	 * Load a new server version for this server 
	 * 
	 * @param hintIn an implementation of the ServerInfo
	 * @return version the server version
	 */
	protected java.lang.Object load(CacheHint hintIn) throws CacheException
	{
		String version;
		// Assumes the hint is a ServerInfoImpl, as getVersion builds; any other hint type fails
		// here with ClassCastException.
		ServerInfoImpl serverInfo = (ServerInfoImpl)hintIn;

		String serverName = serverInfo.getServerName();
		int port = serverInfo.getServerPort();

		// Fails fast with a localized error naming the server when it cannot be reached, before
		// any session is built.
		if (!WebTools.isConnected(serverName, port)) {
            String errorMessage = ErrorMsgLib.getAndFormatString(
					-2147206923, 
					new String[] {serverName});
			throw new CacheException(new MSTRWebAPIException(errorMessage));
		}
		
		CDSSXMLServerSessionImpl server = new CDSSXMLServerSessionImpl();
		server.putServerName(serverName);
		server.putPort(port);
		version = ""; //$NON-NLS-1$
		
		try {
			version = server.loadServerVersion();
		} catch (MSTRWebAPIException e) {
			// Wrapped so the cache reports a single exception type.
			throw new CacheException(e);
		}
		return version;
	}


	/**
	 * Obtains the server version
	 * 
     * @param serverName Server name
     * @param serverPort Server port
     * @return serverVersion the server version
     * @throws CacheException 
     * 
	 */
	public String getVersion(String serverName, int serverPort) throws CacheException {
        ServerInfoImpl key = new ServerInfoImpl(serverName, serverPort);
        return (String)get(key);
	}
	
	
    /**
     * Check the platform full version
     * 
     * @param serverName Server name 
     * @param serverPort Server port
     * @param fullVersion Full version to check against 
     * 
     * @return True if platform version is more than or equal tot he one to check against 
     * 
     */
    boolean checkVersion(String serverName, int serverPort, String fullVersion) {
        boolean result = false;
        try {
            // The name goes through getIServerNodeName first, so the cache key uses that result
            // rather than the raw argument.
            serverName = IDSSXMLSessionIdParser.getIServerNodeName(serverName);
            String sv = getVersion(serverName, serverPort);
            // Equal versions count as passing.
            if( StringUtils.compareServerVersion(sv, fullVersion) >= 0){
                result = true;
            }
        } catch( Exception e) {        }
        return result;
    }

}
