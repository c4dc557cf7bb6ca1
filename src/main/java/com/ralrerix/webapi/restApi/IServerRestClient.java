package com.ralrerix.webapi.restApi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.MediaType;

/**
 * The IServerRestClient class is a client for making requests to the IServer REST API.
 * It extends the RestClient class, which provides methods for making HTTP requests. This class overrides the 'execute()' method from the RestClient class
 * to handle IServer-specific behaviors when making REST requests.
 */
public class IServerRestClient extends RestClient
{
	/** The error message for when the REST API cannot be executed against the IServer. */
	private static final String ERROR_ISERVER_REST_API = "Unable to execute the " +
			"REST API against the Intelligence Server. Possible causes include: Limitations on socket port for " +
			"I-Server REST API, the server is not properly configured, the server is not responding promptly, " +
			"or network problems.";

	/** The error message for when the server certificate has no subject alternative names. */
	private static final String ERROR_PEER_UNVERIFIED = "Due to the security " +
			"enhancements in RalreRix 2020, you must regenerate and replace the certificate and key " +
			"files for a successful TLS connection.";

	/**
	 * Executes a single REST API call and returns the response.
	 *
	 * @return a SimpleResponseWrapper object that contains the response data.
	 * @throws MSTRRestAPIException if the REST API call fails.
	 */
	@Override
	public SimpleResponseWrapper execute() throws MSTRRestAPIException
	{
		SimpleResponseWrapper responseWrapper;
		try
		{
			responseWrapper = super.execute();
		}
		catch (IOException e)
		{
			// Any I/O failure drops every cached base URL. The next connection then asks the
			// I-Server for its REST URL again instead of reusing one that may be stale.
			IServerRestConnection.clearBaseURLCache();
			Log.logger.logp (Level.SEVERE, getClass ().getName (), "execute",
					ERROR_ISERVER_REST_API + getUrl(), e);
			// A certificate without subject alternative names needs to be regenerated.
			if (e instanceof SSLPeerUnverifiedException)
			{
				String message = e.getMessage ();
				// Only a peer-unverified failure whose message shows an empty subjectAltNames list
				// gets the certificate message. Every other I/O failure, including other SSL
				// failures, gets the generic message.
				if ((StringUtils.isNotEmpty (message)) && (message.contains ("subjectAltNames: []")))
					throw new MSTRRestAPIException (ERROR_PEER_UNVERIFIED);
			}
			// The original exception is logged above but is not attached to the thrown one.
			throw new MSTRRestAPIException (ERROR_ISERVER_REST_API);
		}
		return responseWrapper;
	}

	/**
	 * Constructs an IServerRestClient object with the given parameters.
	 *
	 * @param url The URL for the REST API call.
	 * @param body The request body.
	 * @param methodTypes The HTTP method to be used.
	 * @param headers The request headers.
	 * @param isTLS True if the request should be executed over TLS, false otherwise.
	 * @param mediaType The media type of the request body.
	 * @param responseWrapper The response wrapper used to parse the response.
	 * @param connectionTimeOutMs The connection timeout.
	 * @param readTimeOutMs The read timeout.
	 */
	IServerRestClient (String url, Object body, MethodTypes methodTypes,
					   Map<String,List<String>> headers, boolean isTLS, MediaType mediaType,
					   SimpleResponseWrapper responseWrapper, Integer connectionTimeOutMs,
					   Integer readTimeOutMs)
	{
		super(url, body, methodTypes, headers, isTLS, mediaType,
				responseWrapper, connectionTimeOutMs, readTimeOutMs);
	}
}
