package com.ralrerix.webapi;

import java.io.Reader;

/**
 * A response body read as a stream. The connection stays in use until releaseConnection.
 */
public interface IResultsAsStream {

	public int getResultCode();

	public int getContentLength();

	/**
	 * Only one reader can be obtained per response.
	 */
	public Reader getReader() throws MSTRWebAPIException;

	public void releaseConnection();
}
