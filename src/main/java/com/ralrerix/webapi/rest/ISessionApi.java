package com.ralrerix.webapi.rest;

import com.ralrerix.webapi.rest.swagger.ApiClient;
import com.ralrerix.webapi.rest.swagger.ApiException;
import com.ralrerix.webapi.rest.swagger.model.Credentials;
import com.ralrerix.webapi.rest.swagger.model.Message;

/**
 * A wrapper to the SessionApi class, allowing for better unit testing.
 */
public interface ISessionApi {
    /**
     * Creates a new session
     * 
     * @param credentials
     * @return A Session
     * 
     * @throws com.ralrerix.webapi.rest.swagger.ApiException
     */
    com.ralrerix.webapi.rest.swagger.model.Session createSession(Credentials credentials) throws ApiException;

    /**
     * Refreshes the session's timeout
     * 
     * @param sessionId
     * @return Status
     * 
     * @throws com.ralrerix.webapi.rest.swagger.ApiException
     */
    Message renewSession(String sessionId) throws ApiException;

    /**
     * Deletes the session
     * 
     * @param sessionId
     * @return Status
     * 
     * @throws com.ralrerix.webapi.rest.swagger.ApiException
     */
    Message deleteSession(String sessionId) throws ApiException;

    /**
     * @return The APIClient used by the instance
     */
    ApiClient GetApiClient();

    /**
     * This instance simply forwards the calls to its internal implementation
     */
    class SessionApi implements ISessionApi {
        /**
         * The wrapped SessionApi is built on mApiClient, so GetApiClient returns the same client
         * instance it was constructed with.
         */
        private final com.ralrerix.webapi.rest.swagger.api.SessionApi mSessionApi;
        private final ApiClient mApiClient;

        /**
         * Constructs a new SessionApi instance
         */
        public SessionApi() {
            mApiClient = new ApiClient();
            mSessionApi = new com.ralrerix.webapi.rest.swagger.api.SessionApi(mApiClient);
        }

        @Override
        public com.ralrerix.webapi.rest.swagger.model.Session createSession(Credentials credentials)
        throws ApiException {
            return mSessionApi.createSession(credentials);
        }

        @Override
        public Message renewSession(String sessionId) throws ApiException {
            return mSessionApi.renewSession(sessionId);
        }

        @Override
        public Message deleteSession(String sessionId) throws ApiException {
            return mSessionApi.deleteSession(sessionId);
        }

        @Override
        public ApiClient GetApiClient() {
            return mApiClient;
        }
    }

    /**
     * A mock class to manage data for REST based calls during unit testing.
     */
    class MockSessionApi implements ISessionApi {
        private final ApiClient mApiClient;
        private com.ralrerix.webapi.rest.swagger.model.Session mCreateSessionSession;
        private ApiException mCreateSessionApiException;
        private Message mRenewSessionMessage;
        private ApiException mRenewSessionApiException;
        private Message mDeleteSessionMessage;
        private ApiException mDeleteSessionApiException;

        /**
         * Defaults make every call succeed: createSession returns session ID "12345" with status
         * 201, and renew and delete return status 200. Building these from JSON strings is why the
         * constructor can throw ApiException.
         */
        public MockSessionApi() throws ApiException {
            mApiClient = new ApiClient();
            mCreateSessionSession = new com.ralrerix.webapi.rest.swagger.model.Session(
                    "{\"sessionId\": \"12345\", \"status\": 201}");
            mCreateSessionApiException = null;
            mRenewSessionMessage = new Message("{\"message\":\"Success\",\"status\":200}");
            mRenewSessionApiException = null;
            mDeleteSessionMessage = new Message("{\"message\":\"Success\",\"status\":200}");
            mDeleteSessionApiException = null;
        }

        /**
         * Sets the values that should be returned when
         * {@link #createSession(Credentials)} is called. If apiException is null and
         * session is non-null, the instance will return the session argument as the
         * result. If apiException is non-null session is ignore and the instance will
         * throw the apiException as if the REST call won't make to the server.
         * 
         * @param session
         *            values to use when successful
         * @param apiException
         *            the exception to be thrown
         */
        public void createSessionReturn(com.ralrerix.webapi.rest.swagger.model.Session session,
                ApiException apiException) {
            // Passing null for both makes createSession return null. The setup stays in effect for
            // every later call until replaced.
            mCreateSessionSession = session;
            mCreateSessionApiException = apiException;
        }

        /**
         * Returns the session previously setup via
         * {@link #createSessionReturn(com.ralrerix.webapi.rest.swagger.model.Session, ApiException)}
         */
        @Override
        public com.ralrerix.webapi.rest.swagger.model.Session createSession(Credentials credentials)
        throws ApiException {
            // A configured exception takes precedence over the configured session and is thrown on
            // every call, not just once. The credentials argument is ignored.
            if (mCreateSessionApiException != null) {
                throw mCreateSessionApiException;
            }
            return mCreateSessionSession;
        }

        /**
         * Sets the values that should be returned when {@link #renewSession(String)} is
         * called. If apiException is null and message is non-null, the instance will
         * return the message argument as the result. If apiException is non-null message
         * is ignore and the instance will throw the apiException as if the REST call
         * won't make to the server.
         * 
         * @param message
         *            values to use when successful
         * @param apiException
         *            the exception to be thrown
         */
        public void renewSessionReturn(Message message, ApiException apiException) {
            mRenewSessionMessage = message;
            mRenewSessionApiException = apiException;
        }

        /**
         * Returns the message previously setup via
         * {@link #renewSessionReturn(Message, ApiException)}
         */
        @Override
        public Message renewSession(String sessionId) throws ApiException {
            // Same precedence as createSession: the stored exception wins and is rethrown on each
            // call. The sessionId is ignored.
            if (mRenewSessionApiException != null) {
                throw mRenewSessionApiException;
            }
            return mRenewSessionMessage;
        }

        /**
         * Sets the values that should be returned when {@link #deleteSession(String)} is
         * called. If apiException is null and message is non-null, the instance will
         * return the message argument as the result. If apiException is non-null message
         * is ignore and the instance will throw the apiException as if the REST call
         * won't make to the server.
         * 
         * @param message
         *            values to use when successful
         * @param apiException
         *            the exception to be thrown
         */
        public void deleteSessionReturn(Message message, ApiException apiException) {
            mDeleteSessionMessage = message;
            mDeleteSessionApiException = apiException;
        }

        /**
         * Returns the message previously setup via
         * {@link #deleteSessionReturn(Message, ApiException)}
         */
        @Override
        public Message deleteSession(String sessionId) throws ApiException {
            // Same precedence as createSession: the stored exception wins and is rethrown on each
            // call. The sessionId is ignored.
            if (mDeleteSessionApiException != null) {
                throw mDeleteSessionApiException;
            }
            return mDeleteSessionMessage;
        }

        @Override
        public ApiClient GetApiClient() {
            return mApiClient;
        }
    }
}
