package com.ralrerix.webapi;

/** This subset of AutoCloseable can be used with try-with-resources but the close() method won't throw anything */
public interface AutoCloseableNoThrow extends AutoCloseable {
	/**
	 * Redeclared without throws, so callers need not catch Exception.
	 */
	@Override
	void close();
}
