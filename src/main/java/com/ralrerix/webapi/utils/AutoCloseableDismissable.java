package com.ralrerix.webapi.utils;

/**
 * A resource for try-with-resources whose close() does nothing once Dismiss() was called, for
 * example because the resource is handed on to the caller. close() throws nothing.
 */
public interface AutoCloseableDismissable extends AutoCloseable {

    /**
     * After this call close() no longer releases the resource.
     */
    void Dismiss();

    @Override
    void close();
}
