package com.ralrerix.webapi.restApi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.webapi.ACMSessionIdResolver;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLClusterNode;
import com.ralrerix.webapi.IDSSXMLServerSession;
import com.ralrerix.webapi.IDSSXMLSessionId;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 'IServerRestConnection' class helps with configuring I-Server REST API calls.
 * It tries to find the correct information for the REST API target. It does this using caching.
 */
class IServerRestConnection
{
	/*
	** Remember and reuse the base (REST API) URLs.
	** baseURLMap key: node name (lower case) and port of the I-Server.
	** baseURLMap value: the REST API base URL used for doing REST API calls.
	 */

	/**
	 * This inner class 'ServerInfo' is used to store the server information,
	 * such as the node name and port.
	 */
	private static class ServerInfo
	{
		private String nodeName;

		private int port;

		public ServerInfo(final String nodeNameP, final int portP)
		{
			// Node names are lower-cased so that the cache key ignores case. A null name stays
			// null, and Objects.equals still treats two null names as equal.
			if (nodeNameP != null)
				this.nodeName = nodeNameP.toLowerCase();
			this.port = portP;
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(nodeName, port);
		}

		@Override
		public boolean equals(final Object objP)
		{
			if (objP == this)
			{
				return true;
			}
			if (!(objP instanceof ServerInfo))
			{
				return false;
			}
			final ServerInfo other = (ServerInfo) objP;
			return port == other.port && Objects.equals(nodeName, other.nodeName);
		}
	}

	/**
	 * 'TargetConnection' is used to store the URL.
	 */
	private static class TargetConnection
	{
		private String url;

		public TargetConnection(final String urlP)
		{
			this.url = urlP;
		}

		public void setUrl(final String urlP)
		{
			url = urlP;
		}

		public String getUrl()
		{
			return url;
		}
	}

	/**
	 * This map is shared by every connection. Entries stay until cleared, and IServerRestClient
	 * clears them all after any I/O failure.
	 */
	private static Map<ServerInfo, TargetConnection> baseURLMap =
			new ConcurrentHashMap<ServerInfo, TargetConnection>();

	private static final String CLASS_NAME = "com.ralrerix.webapi.restApi.IServerRestConnection";

	private String nodeName;
	private int port;
	private IDSSXMLClusterNode server;
	private String sessionId;

	private String baseUrl;

	/**
	 * IServerRestConnection - this constructor takes the session ID.
	 *
	 * @param sessionID_P String
	 * @throws MSTRWebAPIException
	 */
	public IServerRestConnection(final String sessionID_P) throws MSTRWebAPIException
	{
		this.sessionId = sessionID_P;

		final IDSSXMLSessionId idSession_L = ACMSessionIdResolver.resolveSessionId(sessionID_P);

		this.nodeName = idSession_L.getIServerNodeName();
		this.port = idSession_L.getPort();

		initialize();
	}

	/**
	 * IServerRestConnection - this constructor takes the node info.
	 *
	 * @param nodeInfo_P IDSSXMLClusterNode
	 * @throws MSTRWebAPIException
	 */
	public IServerRestConnection(final IDSSXMLClusterNode nodeInfo_P) throws MSTRWebAPIException
	{
		server = nodeInfo_P;

		this.nodeName = server.getNodeName();
		this.port = server.getPort();

		initialize();
	}

	/**
	 * clearBaseURLCache - clear the entire cache.
	 */
	static void clearBaseURLCache()
	{
		baseURLMap.clear();
	}

	/**
	 * clearBaseURLCache - clear a specific cache entry.
	 *
	 * @param nodeName_P String
	 * @param port_P     int
	 */
	static void clearBaseURLCache(final String nodeName_P, final int port_P)
	{
		// An empty node name removes nothing. The node name is lower-cased through ServerInfo, so
		// its case does not matter.
		if (StringUtils.isNotEmpty(nodeName_P))
		{
			final ServerInfo nodeServer_L = new ServerInfo(nodeName_P, port_P);
			baseURLMap.remove(nodeServer_L);
		}
	}

	/**
	 * Initialize this connection instance.
	 *
	 * @throws MSTRWebAPIException
	 */
	private void initialize() throws MSTRWebAPIException
	{
		String restApiUrl_L = null;

		/*
		** Check if we already got it, so do nothing else.
		*/
		final ServerInfo nodeTarget_L = new ServerInfo(this.nodeName, this.port);
		// A cached URL is reused without contacting the I-Server again.
		TargetConnection connection_L = baseURLMap.get(nodeTarget_L);
		if (connection_L != null)
		{
			restApiUrl_L = connection_L.getUrl();
		}
		else
		{
			/*
			** Ask the I-Server we're communicating with for the REST API target base URL.
			*/
			final IDSSXMLServerSession serverSession_L = DSSXMLClassFactory.getServerSessionInstance();
			// A session ID, when present, takes precedence over the cluster node when asking for
			// the URL.
			if (this.sessionId != null)
			{
				restApiUrl_L = serverSession_L.getRestApiUrl(this.sessionId);
			}
			else
			{
				restApiUrl_L = serverSession_L.getRestApiUrl(this.server);
			}

			if (StringUtils.isEmpty(restApiUrl_L))
			{
				throw new MSTRRestAPIException("Unable to get I-Server REST URL");
			}
			else
			{
				/*
				** Ensure a final slash character as the target base URL.
				*/
				if (!restApiUrl_L.endsWith("/"))
				{
					// getAbsoluteURL relies on this slash: the base "x/api" becomes "x/api/", so
					// "projects" yields "x/api/projects".
					restApiUrl_L += "/";
				}

				/*
				** Try to create a valid URL.
				*/
				try
				{
					// Only a URL that parses is cached. A malformed or empty one throws, and the
					// next connection asks again.
					new URL(restApiUrl_L);
				}
				catch (MalformedURLException e)
				{
					throw new MSTRRestAPIException(e);
				}
				baseURLMap.put(nodeTarget_L, new TargetConnection(restApiUrl_L));
			}
		}
		baseUrl = restApiUrl_L;
	}

	/**
	 * getBaseURL - get the REST API Base URL.
	 *
	 * @return String baseUrl
	 */
	public String getBaseURL()
	{
		return baseUrl;
	}

	/**
	 * getAbsoluteURL - get the complete REST API target URL.
	 *
	 * @param relUrl_P String target URL
	 * @return the complete URL as String
	 * @throws MSTRWebAPIException
	 * @throws IllegalArgumentException
	 */
	public String getAbsoluteURL(final String relUrl_P) throws MSTRWebAPIException
	{
		// Backslashes are rejected outright rather than converted.
		if (StringUtils.isEmpty(relUrl_P) || relUrl_P.contains("\\"))
		{
			throw new IllegalArgumentException("Invalid Relative URL");
		}

		// Only one leading slash is removed. With base "x/api/", both "/projects" and "projects"
		// give "x/api/projects", but "//projects" gives "x/api//projects".
		String adjUrl_L = relUrl_P.startsWith("/") ? relUrl_P.substring(1) : relUrl_P;
		return getBaseURL() + adjUrl_L;
	}
}
