/*
 * A closable, comparable resource that reports whether it is closed and takes a keep-alive flag.
 */
package com.ralrerix.webapi;

public interface ACMResource<TResource> extends AutoCloseableNoThrow, Comparable<TResource> {
	boolean isClosed();
	void setKeepAlive(final boolean keepAlive);
}
