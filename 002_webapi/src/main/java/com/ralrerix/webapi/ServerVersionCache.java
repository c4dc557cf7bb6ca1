/*
 * Caches server version strings per server name and port, loading each missing entry by opening a
 * CDSSXMLServerSessionImpl and asking it for the version. getVersion wraps name and port in a
 * ServerInfoImpl, which acts as both the cache key and the hint that load reads back. checkVersion
 * resolves the node name, fetches the cached version and compares it with a required version,
 * turning any failure into false.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;

/**
 * Singleton cache of server versions, keyed by server name and port.
 */
final class ServerVersionCache extends CacheBase
{
	private static ServerVersionCache _instance = new ServerVersionCache();
	
	public static ServerVersionCache getInstance()
	{
		return _instance;
	}
	
	private ServerVersionCache()
	{
		super("svcp", false, -3, -2);
	}
	
	protected Object getKey(CacheHint cacheHint) throws CacheException
	{
		// The hint object itself is the key, so name and port together identify an entry.
		return (Object) cacheHint;
	}
	
	protected Object load(CacheHint cacheHint) throws CacheException 
	{
		String servername = ((ServerInfoImpl) cacheHint).getServerName();
		int port = ((ServerInfoImpl) cacheHint).getServerPort();
		
		CDSSXMLServerSessionImpl serverSession = new CDSSXMLServerSessionImpl();
		serverSession.putServerName(servername);
		serverSession.putPort(port);
		
		String serverVersion = "";
		try 
		{
			serverVersion = serverSession.loadServerVersion();
		}
		catch( MSTRWebAPIException ex)
		{
			// Wrapped so that load failures reach callers of get as CacheException.
			throw new CacheException(ex);
		}
		
		return serverVersion;
	}
		
	public String getVersion(String servername, int port) throws CacheException
	{
	    return (String) get(new ServerInfoImpl (servername, port));
	}
	
	boolean checkVersion(
			String serverName, 
			int    port, 
			String version )
	{
		boolean checked = false;
		try 
		{
			String serverversion = getVersion(IDSSXMLSessionIdParser.getIServerNodeName(serverName), port);
			int errCode = StringUtils.compareServerVersion(serverversion, version);
			// A non-negative comparison result counts as passing; any exception, including a
			// failed version load, yields false.
			checked = (errCode >= 0)?true:false;
		}
		catch (Exception ex) 
		{
			checked = false;
		}
		return checked;
	}
}
