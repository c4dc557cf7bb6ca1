package com.ralrerix.webapi.restApi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.ACMSessionIdResolver;
import com.ralrerix.webapi.IDSSXMLClusterNode;
import com.ralrerix.webapi.IDSSXMLSessionId;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

/**
 * The IServerRestClientBuilder class is a builder class for creating instances of the RestClient
 * class for the I-Server REST API. This class extends the RestClientBuilder class, which provides methods for setting
 * various properties of the RestClient object. This class adds methods specific to the I-Server REST API.
 */
public class IServerRestClientBuilder extends RestClientBuilder
{
	/** I-Server session header key. */
	protected static final String I_SERVER_SESSION_HEADER = "X-MSTR-ISERVER-SESSION";
	/** I-Server project ID header key. */
	protected static final String I_SERVER_PROJECT_ID_HEADER = "X-MSTR-ISERVER-PROJECT-ID";
	/** The session ID to be used to authenticate the request. */
	protected String sessionId;
	/** The relative URL of the I-Server REST API endpoint. */
	protected String relativeUrl;
	/** The I-Server cluster node. */
	protected IDSSXMLClusterNode server;

	/**
	 * Sets the session ID to be used to authenticate the request.
	 *
	 * @param sessionId The session ID to be used.
	 * @return The updated IServerRestClientBuilder object.
	 */
	public IServerRestClientBuilder sessionId (String sessionId)
	{
		this.sessionId = sessionId;
		return this;
	}

	/**
	 * Sets the relative URL of the I-Server REST API endpoint.
	 *
	 * @param relativeUrl The relative URL of the endpoint.
	 * @return The updated IServerRestClientBuilder object.
	 */
	public IServerRestClientBuilder relativeUrl (String relativeUrl)
	{
		this.relativeUrl = relativeUrl;
		return this;
	}

	/**
	 * Sets the I-Server cluster node.
	 *
	 * @param server The cluster node.
	 * @return The updated IServerRestClientBuilder object.
	 */
	public IServerRestClientBuilder server( IDSSXMLClusterNode server )
	{
		this.server = server;
		return this;
	}

	/**
	 * Sets the URL of the REST API request.
	 *
	 * @param url The URL for the REST API request.
	 * @return The updated IServerRestClientBuilder object.
	 */
	@Override
	public IServerRestClientBuilder url (String url)
	{
		return (IServerRestClientBuilder) super.url (url);
	}

	/**
	 * Sets the body of the REST API request.
	 *
	 * @param body The body of the REST API request.
	 * @return The updated IServerRestClientBuilder object.
	 */
	@Override
	public IServerRestClientBuilder body (String body)
	{
		return (IServerRestClientBuilder) super.body (body);
	}

	/**
	 * Sets the body of the REST API request as an input stream.
	 *
	 * @param getStream The input stream.
	 * @return the updated IServerRestClientBuilder object.
	 */
	@Override
	public IServerRestClientBuilder streamBody (InputStream getStream)
	{
		return (IServerRestClientBuilder) super.streamBody (getStream);
	}

	/**
	 * Sets the HTTP method to be used for the REST API request.
	 *
	 * @param methodTypes The HTTP method types.
	 * @return The updated IServerRestClientBuilder object.
	 */
	@Override
	public IServerRestClientBuilder methodTypes (MethodTypes methodTypes)
	{
		return (IServerRestClientBuilder) super.methodTypes (methodTypes);
	}

	/**
	 * Sets the headers to be included in the REST API request.
	 *
	 * @param headers The headers to be included in the REST API request.
	 * @return The updated IServerRestClientBuilder object.
	 */
	@Override
	public IServerRestClientBuilder headers (Map<String,List<String>> headers)
	{
		return (IServerRestClientBuilder) super.headers (headers);
	}

	/**
	 * Adds a header to the REST API request.
	 *
	 * @param key The key of the header.
	 * @param value The value of the header.
	 * @return The updated IServerRestClientBuilder object.
	 */
	@Override
	public IServerRestClientBuilder addheader (String key, String value)
	{
		return (IServerRestClientBuilder) super.addheader (key, value);
	}

	/**
	 * Sets the media type of the REST API request.
	 *
	 * @param mediaType The media type of the REST API request.
	 * @return The updated IServerRestClientBuilder object.
	 */
	@Override
	public IServerRestClientBuilder mediaType (String mediaType)
	{
		return (IServerRestClientBuilder) super.mediaType (mediaType);
	}

	/**
	 * Sets the media type of the REST API request.
	 *
	 * @param mediaType The media type of the REST API request.
	 * @return The updated IServerRestClientBuilder object
	 */
	@Override
	public IServerRestClientBuilder mediaType (MediaTypes mediaType)
	{
		return (IServerRestClientBuilder) super.mediaType (mediaType);
	}

	/**
	 * Sets the connection timeout for the REST API request.
	 *
	 * @param connectTimeOutMS The connection timeout for the REST API request, in milliseconds.
	 * @return The updated IServerRestClientBuilder object.
	 */
	@Override
	public IServerRestClientBuilder connectTimeout (int connectTimeOutMS)
	{
		return (IServerRestClientBuilder) super.connectTimeout (connectTimeOutMS);
	}

	/**
	 * Sets the read timeout for the REST API request.
	 *
	 * @param readTimeOutMS The read timeout for the REST API request, in milliseconds.
	 * @return The updated IServerRestClientBuilder object.
	 */
	@Override
	public IServerRestClientBuilder readTimeout (int readTimeOutMS)
	{
		return (IServerRestClientBuilder) super.readTimeout (readTimeOutMS);
	}

	/**
	 * Builds and returns a new RestClient object that can be used to make requests to the I-Server REST API.
	 *
	 * @return A new RestClient object that can be used to make requests to the I-Server REST API.
	 * @throws MSTRWebAPIException If there is an error building the RestClient object.
	 */
	@Override
	public RestClient build() throws MSTRWebAPIException
	{
		// A relative URL is required, plus at least one target: a session ID or a cluster node.
		if ((StringUtils.isEmpty (sessionId) && server == null) || StringUtils.isEmpty (relativeUrl))
			throw new IllegalArgumentException ("Missing Required properties");

		// A wrapper supplied by the caller is kept; only a missing one gets the default.
		if (responseWrapper == null)
			responseWrapper = new IServerResponseImpl ();

		// A non-empty session ID takes precedence over the server node when both are set.
		final IServerRestConnection restConnection = !StringUtils.isEmpty (sessionId) ? new IServerRestConnection (sessionId) :
				new IServerRestConnection( server );
		// The absolute URL replaces any URL set earlier through url(). It is the node's base URL,
		// possibly cached, followed by the relative path.
		url (restConnection.getAbsoluteURL (relativeUrl));
		if (!StringUtils.isEmpty (sessionId))
		{
			final IDSSXMLSessionId idSession = ACMSessionIdResolver.resolveSessionId (sessionId);
			// With a project ID the request carries both the session and the project header;
			// without one, only the session header. The headers are added only after the URL has
			// been resolved, so a failure resolving the base URL adds neither.
			if (idSession.hasSSProjectId ())
			{
				this.addheader (I_SERVER_SESSION_HEADER, idSession.getSessionId ());
				this.addheader (I_SERVER_PROJECT_ID_HEADER, idSession.getSSProjectId ());
				Log.logger.logp (Level.INFO, StringUtils.getCurrentClassName (), StringUtils.getCurrentMethodName (), "IServerRestClient request contains session header: X-MSTR-ISERVER-SESSION");
				Log.logger.logp (Level.INFO, StringUtils.getCurrentClassName (), StringUtils.getCurrentMethodName (), "IServerRestClient request PID header: X-MSTR-ISERVER-PROJECT-ID=" + idSession.getSSProjectId ());
			}
			else
				this.addheader (I_SERVER_SESSION_HEADER, idSession.getSessionId ());
		}

		// This guards the fields passed to the client below; an empty URL gets the same generic
		// message as the first check.
		if(!StringUtils.isEmpty (url) && responseWrapper != null )
		{
			MediaType mediaType = MediaType.parse(this.mediaType);
			return new IServerRestClient(url, body, methodTypes, headers, isTLSEnabled, mediaType,
					responseWrapper, this.connectTimeout , readTimeout);
		}
		else
			throw new IllegalArgumentException ("Missing Required properties");

	}

	/**
	 * Returns a string representation of the IServerRestClientBuilder object.
	 *
	 * @return A string representation of the object, including the session ID and relative URL.
	 */
	@Override
	public String toString()
	{
		return "IServerRestClientBuilder" +
				"{sessionId='" + sessionId + '\'' +
				", relativeUrl='" + relativeUrl + '\'' +
				'}';
	}
}
