package com.ralrerix.webapi.restApi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.ACMSessionIdResolver;
import com.ralrerix.webapi.IDSSXMLSessionId;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.restApi.contentbundle.ProjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

/**
 * The IServerRestClientCluster class is a builder for clients making requests to the IServer REST API.
 * It extends the IServerRestClientBuilder class and adds build methods that target the I-Server
 * given by a session ID. This class is used when making requests to multiple I-Server instances in a cluster.
 */
public class IServerRestClientCluster extends IServerRestClientBuilder
{
	/** A list of project IDs to use for making requests to the I-Server. */
	protected List<String> projectIds = new ArrayList<> ();
	/** A list of ProjectRequest objects to use for making requests to the I-Server. */
	protected List<ProjectRequest> projectRequests = new ArrayList<> ();

	/**
	 * Sets the list of project IDs to use for making requests to the I-Server. This method clears the current list of project IDs and replaces it with the given one.
	 *
	 * @param projectIds The list of project IDs.
	 * @return The updated IServerRestClientCluster object.
	 */
	public IServerRestClientCluster projectIds( List<String> projectIds ) {
		// Either way the builder ends up with its own list, never the caller's.
		if (this.projectIds == null) {
			this.projectIds = new ArrayList<>();
		}
		else {
			this.projectIds.clear();
		}

		// The elements are copied, so later changes to the caller's list are not seen here. A null
		// or empty argument leaves the list empty.
		if ((projectIds != null) && (projectIds.size () > 0))
			this.projectIds.addAll (projectIds);
		return this;
	}

	/**
	 * Sets the list of ProjectRequest objects to use for making requests to the I-Server. This method clears the current list of ProjectRequest objects and replaces it
	 * with the given one.
	 *
	 * @param requests The list of ProjectRequest objects.
	 * @return The updated IServerRestClientCluster object.
	 */
	public IServerRestClientCluster projectRequests( List<ProjectRequest> requests ) {
		if ( this.projectRequests == null) {
			this.projectRequests = new ArrayList<>();
		}
		else {
			this.projectRequests.clear();
		}

		// The elements are copied as above; null or empty leaves the list empty.
		if ((requests != null) && (requests.size () > 0))
			this.projectRequests.addAll (requests);
		return this;
	}

	/**
	 * Sets the session ID to be used to authenticate the request.
	 *
	 * @param sessionId The session ID to be used.
	 * @return The updated IServerRestClientCluster object.
	 */
	@Override
	public IServerRestClientCluster sessionId (String sessionId)
	{
		return (IServerRestClientCluster) super.sessionId (sessionId);
	}

	/**
	 * Sets the relative URL of the I-Server REST API endpoint.
	 *
	 * @param relativeUrl The relative URL of the endpoint.
	 * @return The updated IServerRestClientCluster object.
	 */
	@Override
	public IServerRestClientCluster relativeUrl (String relativeUrl)
	{
		return (IServerRestClientCluster) super.relativeUrl (relativeUrl);
	}

	/**
	 * Sets the URL of the REST API request. This method is not supported in this class.
	 *
	 * @param url The URL for the REST API request.
	 * @return The updated IServerRestClientCluster object.
	 */
	@Override
	public IServerRestClientCluster url (String url)
	{
		// Ignored. build(IDSSXMLSessionId) computes each client's URL from the node of the session
		// passed to it.
		return this;
	}

	/**
	 * Sets the body of the REST API request.
	 *
	 * @param body The body of the REST API request.
	 * @return The updated IServerRestClientCluster object.
	 */
	@Override
	public IServerRestClientCluster body (String body)
	{
		return (IServerRestClientCluster) super.body (body);
	}

	/**
	 * Sets the HTTP method to be used for the REST API request.
	 *
	 * @param methodTypes The HTTP method types.
	 * @return The updated IServerRestClientCluster object.
	 */
	@Override
	public IServerRestClientCluster methodTypes (MethodTypes methodTypes)
	{
		return (IServerRestClientCluster) super.methodTypes (methodTypes);
	}

	/**
	 * Sets the headers to be included in the REST API request. This method is not supported in this class.
	 *
	 * @param headers The headers to be included in the REST API request.
	 * @return The updated IServerRestClientCluster object.
	 */
	@Override
	public IServerRestClientCluster headers (Map<String,List<String>> headers)
	{
		// Ignored. The session and project headers are set per client in setHeaders, on a copy of
		// the inherited headers.
		return this;
	}

	/**
	 * Adds a header to the REST API request. This method is not supported in this class.
	 *
	 * @param key The key of the header.
	 * @param value The value of the header.
	 * @return The updated IServerRestClientCluster object.
	 */
	@Override
	public IServerRestClientCluster addheader (String key, String value)
	{
		// Ignored for the same reason as headers().
		return this;
	}

	/**
	 * Sets the media type of the REST API request.
	 *
	 * @param mediaType The media type of the REST API request.
	 * @return The updated IServerRestClientCluster object.
	 */
	@Override
	public IServerRestClientCluster mediaType (String mediaType)
	{
		return (IServerRestClientCluster) super.mediaType (mediaType);
	}

	/**
	 * Sets the media type of the REST API request.
	 *
	 * @param mediaType The media type of the REST API request.
	 * @return The updated IServerRestClientCluster object
	 */
	@Override
	public IServerRestClientCluster mediaType (MediaTypes mediaType)
	{
		return (IServerRestClientCluster) super.mediaType (mediaType);
	}

	/**
	 * Sets the connection timeout for the REST API request.
	 *
	 * @param connectTimeOutMS The connection timeout for the REST API request, in milliseconds.
	 * @return The updated IServerRestClientCluster object.
	 */
	@Override
	public IServerRestClientCluster connectTimeout (int connectTimeOutMS)
	{
		return (IServerRestClientCluster) super.connectTimeout (connectTimeOutMS);
	}

	/**
	 * Sets the read timeout for the REST API request.
	 *
	 * @param readTimeOutMS The read timeout for the REST API request, in milliseconds.
	 * @return The updated IServerRestClientCluster object.
	 */
	@Override
	public IServerRestClientCluster readTimeout (int readTimeOutMS)
	{
		return (IServerRestClientCluster) super.readTimeout (readTimeOutMS);
	}

	/**
	 * Returns the list of project IDs.
	 *
	 * @return The list of project IDs.
	 */
	public List<String> getProjectIds()
	{
		return projectIds;
	}

	/**
	 * Returns the list of ProjectRequest objects.
	 *
	 * @return The list of ProjectRequest objects.
	 */
	public List<ProjectRequest> getProjectRequests()
	{
		return projectRequests;
	}

	/**
	 * Returns the master session ID.
	 *
	 * @return The master session ID.
	 */
	public String getMasterSessionId()
	{
		// This returns the ID set through sessionId(). build(IDSSXMLSessionId) does not read it;
		// it takes the session from its argument.
		return sessionId;
	}

	/**
	 * Set the headers for the REST API request.
	 *
	 * @return A map containing the headers to be sent in the REST API request.
	 */
	private Map<String, List<String>> setHeaders(IDSSXMLSessionId sessionIdHeader)
			throws MSTRWebAPIException
	{
		Map<String, List<String>> headers = new HashMap<>();
		// A copy is made per call, so the session headers set for one client never reach the
		// client built for another.
		headers.putAll (this.headers);

		final String sessionIdKey = "X-MSTR-ISERVER-SESSION";

		// Set the X-MSTR-ISERVER-SESSION header, to configuration or project session ID
		final List<String> currentSessionHeader = headers.get(sessionIdKey);
		final List<String> sessionHeaderValue = new ArrayList<>();
		sessionHeaderValue.add(sessionIdHeader.getSessionId());
		// An existing session header is overwritten with a single value. The three-argument
		// replace succeeds because currentSessionHeader was just read from this same map.
		if (currentSessionHeader == null)
			headers.put(sessionIdKey, sessionHeaderValue);
		else
			headers.replace(sessionIdKey, currentSessionHeader, sessionHeaderValue);

		Log.logger.logp (Level.INFO, StringUtils.getCurrentClassName (),
				StringUtils.getCurrentMethodName (),
				"IServerRestClient request contains session header: " + sessionIdKey);

		// Without a project ID, any project header already in the copied headers is left as it
		// was.
		if (sessionIdHeader.hasSSProjectId ())
		{
			// Set the X-MSTR-ISERVER-PROJECT-ID header
			String projectIdKey = "X-MSTR-ISERVER-PROJECT-ID";

			final List<String> currentProjectIdHeader = headers.get(projectIdKey);
			final List<String> projectIdHeaderValue = new ArrayList<>();
			projectIdHeaderValue.add(sessionIdHeader.getSSProjectId());
			if (currentProjectIdHeader == null)
				headers.put(projectIdKey, projectIdHeaderValue);
			else {
				headers.replace(projectIdKey, currentProjectIdHeader, projectIdHeaderValue);
			}

			Log.logger.logp (Level.FINE, StringUtils.getCurrentClassName (),
					StringUtils.getCurrentMethodName (),
					"IServerRestClient request PID header: " + projectIdKey + "=" +
							sessionIdHeader.getSSProjectId ());

		}
		return headers;
	}

	/**
	 * Builds and returns a new RestClient object that can be used to make requests to the I-Server REST API.
	 *
	 * @param sessionIdHeader The session ID header.
	 * @return A new RestClient object that can be used to make requests to the I-Server REST API.
	 * @throws MSTRWebAPIException If there is an error building the RestClient object.
	 */
	public RestClient build(IDSSXMLSessionId sessionIdHeader)
			throws MSTRWebAPIException
	{
		// Only relativeUrl is taken from the builder; the target node comes from the session.
		if (StringUtils.isEmpty(sessionIdHeader) || StringUtils.isEmpty(relativeUrl))
			throw new IllegalArgumentException ("Missing Required properties");

		// Both the connection and the header values use the augmented session ID, not the plain
		// one. The connection reuses any cached base URL for that node and port.
		final IServerRestConnection restConnection = new IServerRestConnection(sessionIdHeader.getAugmentedSessionId ());
		final String localUrl = restConnection.getAbsoluteURL (relativeUrl);
		if (StringUtils.isEmpty(localUrl))
			throw new IllegalArgumentException ("Missing Required properties");
		Log.logger.logp (Level.FINE, StringUtils.getCurrentClassName (),
				StringUtils.getCurrentMethodName (),
				"requests to :" + localUrl);

		Map<String, List<String>> localHeaders = setHeaders (ACMSessionIdResolver.resolveSessionId(
				sessionIdHeader.getAugmentedSessionId ()));
		MediaType mediaType = MediaType.parse (this.mediaType);

		// Each client gets its own response wrapper
		IServerResponseImpl responseWrapper = new IServerResponseImpl ();

		// The wrapper caches its body text and setResponse never clears it, so one wrapper shared
		// across clients would return the first response's body for every later call.
		return new IServerRestClient(localUrl, body, methodTypes,
				localHeaders, isTLSEnabled, mediaType, responseWrapper, this.connectTimeout,
				readTimeout);
	}

	/**
	 * Builds and returns a new RestClient object that can be used to make requests to the I-Server REST API.
	 *
	 * @param sessionIdHeader The session ID header.
	 * @param body The body of the request.
	 * @return A new RestClient object that can be used to make requests to the I-Server REST API.
	 * @throws MSTRWebAPIException If there is an error building the RestClient object.
	 */
	public RestClient build(IDSSXMLSessionId sessionIdHeader, String body)
			throws MSTRWebAPIException
	{
		// Unlike build(IDSSXMLSessionId), this rejects an empty body. The given body is used for
		// this client only; the builder's own body field is untouched.
		if (StringUtils.isEmpty(sessionIdHeader) || StringUtils.isEmpty(relativeUrl) || StringUtils.isEmpty(body))
			throw new IllegalArgumentException ("Missing Required properties");

		final IServerRestConnection restConnection = new IServerRestConnection(sessionIdHeader.getAugmentedSessionId ());
		final String localUrl = restConnection.getAbsoluteURL (relativeUrl);
		if (StringUtils.isEmpty(localUrl))
			throw new IllegalArgumentException ("Missing Required properties");
		Log.logger.logp (Level.FINE, StringUtils.getCurrentClassName (),
				StringUtils.getCurrentMethodName (),
				"requests to :" + localUrl);

		Map<String, List<String>> localHeaders = setHeaders (ACMSessionIdResolver.resolveSessionId(
		sessionIdHeader.getAugmentedSessionId ()));
		MediaType mediaType = MediaType.parse (this.mediaType);

		// Each client gets its own response wrapper
		IServerResponseImpl responseWrapper = new IServerResponseImpl ();

		return new IServerRestClient(localUrl, body, methodTypes,
		localHeaders, isTLSEnabled, mediaType, responseWrapper, this.connectTimeout,
		readTimeout);
	}

}
