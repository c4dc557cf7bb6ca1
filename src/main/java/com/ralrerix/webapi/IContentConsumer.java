package com.ralrerix.webapi;

import java.io.InputStream;

public interface IContentConsumer {
	
	/**
	 * Consumes the content.
	 * @param contentLen content length
	 * @param in content input stream
	 * @throws Exception if any error occurs
	 * @deprecated Use {@link #consume(String, int, InputStream)} instead.
	 */
	@Deprecated
	public void consume(int contentLen, InputStream in) throws Exception;
	
	/**
	 * Replaces the deprecated two-argument form; while that one is declared, implementations must
	 * provide both.
	 */
	public void consume(String key, int contentLen, InputStream in) throws Exception;

	/**
	 * Get current content length
	 * @return current content length
	 */
	public int getContextLength();
	
	/**
	 * Returns an exception recorded while consuming, since consuming may not be able to
	 * throw it. Callers check it after consuming is done and throw it if it is not null.
	 * 
	 * @return the recorded exception, or null if there is none
	 */
	public Exception getException();	
}
