package com.ralrerix.webapi.restApi;

import com.ralrerix.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * IServerResponseImpl is an implementation of the SimpleResponseWrapper interface that wraps the response of a REST API call to an I-Server environment.
 * It provides a way to access the status code, content type, response body, and headers of the response.
 */
public class IServerResponseImpl implements SimpleResponseWrapper
{
	/**
	 * Only headers named here are copied into the wrapper, compared in upper case; all other
	 * response headers are dropped.
	 */
	private static Set<String> ALLOWED_RESPONSE_HEADERS = new HashSet<> ();

	/** A collection of HTTP status codes that indicate no body data. */
	private static Set<Integer> NO_BODY_DATA_STATUS_COLLECTION =
			Collections.unmodifiableSet (new HashSet<Integer> (Arrays.asList (
					HttpURLConnection.HTTP_NO_CONTENT)));

	static
	{
		ALLOWED_RESPONSE_HEADERS.add("LOCATION");
	}

	private int statusCode;
	private String contentType;
	private ResponseBody rawResponseBody;

	// Body text, read once from the raw body and cached
	private String stringResponseBody;

	private Map<String, List<String>> headers;

	@Override
	public int getStatusCode()
	{
		return statusCode;
	}

	@Override
	public String getContentType()
	{
		return contentType;
	}

	@Override
	public String getBody() throws IOException
	{
		// The raw body can be read only once, so the text is cached and later calls return it.
		if (stringResponseBody != null)
		{
			return stringResponseBody;
		}
		if (rawResponseBody != null)
		{
			stringResponseBody = rawResponseBody.string();
			// This must run after the read, so a 204 response yields null whatever text came back.
			refineResponseBody();
			// the raw body has been consumed, release it
			close();
		}
		return stringResponseBody;
	}

	/**
	 * getBodyAsStream
	 *
	 * @return InputStream of the raw body, or null if there is none
	 */
	@Override
	public InputStream getBodyAsStream()
	{
		// After getBody() has run, the raw body is closed and set to null, so this then returns
		// null.
		return rawResponseBody == null ? null : rawResponseBody.byteStream();
	}

	@Override
	public Map<String,List<String>> getHeaders()
	{
		return headers;
	}

	/**
	 * This method sets the response object to the SimpleResponseWrapper instance. It populates the status code, headers, body, and content type.
	 *
	 * @param response The Response object to be set.
	 * @throws IOException If there is an error occurred while accessing the response body.
	 */
	@Override
	public void setResponse (Response response) throws IOException
	{
		if (response != null)
		{
			this.statusCode = response.code();
			if (response.headers() != null)
			{
				final Set<String> names = response.headers ().names ();
				if (names != null)
				{
					this.headers = new HashMap<> ();
					for (String name : names)
					{
						// Matching ignores case, so "Location" and "location" both pass. The entry
						// is stored under the name as the server sent it.
						if (StringUtils.isNotEmpty (name) && ALLOWED_RESPONSE_HEADERS.contains(name.toUpperCase()))
						{
							this.headers.put (name, response.headers ().values (name));
						}
					}
				}
			}
			this.rawResponseBody = response.body();
			if(this.rawResponseBody != null)
			{
				MediaType mediaType = this.rawResponseBody.contentType();
				if(mediaType != null)
				{
					contentType = mediaType.toString();
				}
			}
		}
	}

	/**
	 * Discards the body text for status codes that carry no body data.
	 */
	private void refineResponseBody()
	{
		if (NO_BODY_DATA_STATUS_COLLECTION.contains(statusCode))
		{
			// HTTP 204 carries no body data, so getBody() returns null for it.
			stringResponseBody = null;
		}
	}

	/**
	 * Returns a string representation of an object.
	 *
	 * @return a string representation of the object.
	 */
	@Override
	public String toString()
	{
		return "IServerResponseImpl" +
				"{statusCode=" + statusCode +
				", body='" + stringResponseBody + '\'' +
				", headers=" + headers +
				'}';
	}

	/**
	 * Closes the raw response body, if it is still open.
	 *
	 * @throws IOException If an I/O error occurs.
	 */
	@Override
	public void close() throws IOException
	{
		// Clearing the field before closing makes a second close() a no-op.
		ResponseBody closeRawResponseObj = rawResponseBody;
		if (closeRawResponseObj != null)
		{
			rawResponseBody = null;
			closeRawResponseObj.close();
		}
	}
}
