package com.ralrerix.webapi.rest;

/**
 * An interface representing a user session.
 */
public interface ISession extends AutoCloseable {

    /** Get the session ID. */
    String getSessionId();

    /**
     * Gets the name of the server the session is connected to.
     * 
     * @return The name of the server the session is connected to.
     */
    String getServerName();

    /** Get the RESTAPI URL. */
    String getRESTAPIURL();

    /**
     * Gets the port of the server the session is connected to.
     * 
     * @return The port of the server the session is connected to.
     */
    int getServerPort();

    /**
     * @return Gets the web IServer session ID
     */
    String getWebIServerSessionId();

    /**
     * Get the IServer.
     */
    IServer getServer();

    /**
     * Get the user logged into the session.
     */
    String getUserName();

    /** Close and clean up after everything is complete. Swallows exceptions. */
    @Override
    void close(); // Overrides AutoCloseable close() so that it does not throw exceptions.
}
