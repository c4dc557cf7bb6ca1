package com.ralrerix.webapi.rest;

/**
 * An interface representing a server.
 */
public interface IServer {
    /**
     * Connect to the server, returns a session if successful connection, throws
     * otherwise.
     * 
     * @param username
     *            The username for connecting to the IServer.
     * @param password
     *            The password for connecting to the IServer.
     * @return An open session if the login is successful.
     * @throws RestException
     *             If the server could not be logged into.
     */
    ISession connect(String username, String password) throws RestException;

    /**
     * Renew the session on the server.
     * 
     * @param sessionId
     *            The session identifier.
     * @throws RestException
     */
    void renew(String sessionId) throws RestException;

    /**
     * Gets the name of the server the session is connected to.
     * 
     * @return The name of the server the session is connected to.
     */
    String getServerName();

    /**
     * Gets the port of the server the session is connected to.
     * 
     * @return The port of the server the session is connected to.
     */
    int getServerPort();

    /**
     * Returns a session object corresponding to the specified session id.
     * 
     * @param sessionId
     *            The {@link String} containing the session id.
     * 
     * @return An {@link ISession} object with the specified session id.
     * @throws RestException
     */
    ISession loadBySessionID(String sessionId) throws RestException;

    /**
     * @return How many milliseconds to wait for the connection
     */
    int getConnectionTimeoutInMilliSeconds();
}
