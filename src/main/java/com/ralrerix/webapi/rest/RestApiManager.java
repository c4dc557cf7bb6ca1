package com.ralrerix.webapi.rest;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.objects.RestApiResources;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLAdmin;
import com.ralrerix.webapi.IDSSXMLClusterNode;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A class to manage caching the REST API URLs to avoid contacting IServer to get the REST API URL
 * every time a user tries to perform a REST API call.
 */
public class RestApiManager {
    private static final String CLASSNAME = RestApiManager.class.getName();

    private static RestApiManager restApiManager = new RestApiManager();

    /**
     * Static and shared by all callers, keyed as "node:port". Entries are never removed, only
     * overwritten by refreshRestApiUrl.
     */
    private static ConcurrentHashMap<String, String> restApiUrlMap =
            new ConcurrentHashMap<String, String>();

    private RestApiManager() {
    }

    public static RestApiManager getInstance() {
        return restApiManager;
    }

    /** Gets the REST API URL for the IServer and port that the sessionID is for. */
    public String getRestApiUrl(String sessionID) {
        String restApiUrl = null;

        // Get the node name and port from the sessionID
        IDSSXMLAdmin admin = DSSXMLClassFactory.getAdminInstance();
        IDSSXMLClusterNode dssXMLClusterNode = null;
        try {
            // Failures here are logged and reported as a null return, not thrown, so callers must
            // handle null.
            dssXMLClusterNode =
                    admin.FindClusterNode(StringUtils.getServerNameFromSessionID(sessionID));
        } catch (MSTRWebAPIException e) {
            RestException restException = new RestException(
                    "Unable to get server name from sessionID: " + sessionID
                            + " with error message: " + e.getMessage());
            RestLog.logger.logp(com.ralrerix.utils.log.Level.SEVERE,
                    ReflectionHelpers.getCurrentClassName(getClass()),
                    ReflectionHelpers.getCurrentMethodName(), "EXCEPTION",
                    restException);
            return null;
        }

        String nodeName = dssXMLClusterNode.getNodeName();
        int port = dssXMLClusterNode.getPort();

        String restApiKey = createMapKey(nodeName, port);

        // If the REST API URL for the IServer and port is already in the map, return the URL that
        // was returned from IServer
        if (restApiUrlMap.containsKey(restApiKey)) {
            return restApiUrlMap.get(restApiKey);
        }

        RestApiResources restApiResource = new RestApiResources();
        try {
            // A WebObjectsException is logged and then falls through. The empty-URL check below
            // logs again and returns null.
            restApiUrl = restApiResource.getRestApiUrl(sessionID);
        } catch (WebObjectsException e) {
            RestLog.logger.logp(com.ralrerix.utils.log.Level.SEVERE,
                    ReflectionHelpers.getCurrentClassName(getClass()),
                    ReflectionHelpers.getCurrentMethodName(), "EXCEPTION",
                    e);
        }

        if (StringUtils.isEmpty(restApiUrl)) {
            RestException restException = new RestException("Unable to get REST API URL from: "
                    + nodeName + " at port: " + Integer.toString(port));
            RestLog.logger.logp(com.ralrerix.utils.log.Level.SEVERE,
                    ReflectionHelpers.getCurrentClassName(getClass()),
                    ReflectionHelpers.getCurrentMethodName(), "EXCEPTION",
                    restException);
            return null;
        }

        // Add the REST API URL to the map
        restApiUrlMap.putIfAbsent(restApiKey, restApiUrl);

        return restApiUrl;
    }

    /** Updates the REST API URL for the specified sessionID. */
    public String refreshRestApiUrl(String sessionID) {
        // Get the node name and port from the sessionID
        IDSSXMLAdmin admin = DSSXMLClassFactory.getAdminInstance();
        IDSSXMLClusterNode dssXMLClusterNode = null;
        try {
            dssXMLClusterNode =
                    admin.FindClusterNode(StringUtils.getServerNameFromSessionID(sessionID));
        } catch (MSTRWebAPIException e) {
            RestException restException = new RestException(
                    "Unable to get server name from sessionID: " + sessionID
                            + " with error message: " + e.getMessage());
            RestLog.logger.logp(com.ralrerix.utils.log.Level.SEVERE,
                    ReflectionHelpers.getCurrentClassName(getClass()),
                    ReflectionHelpers.getCurrentMethodName(), "EXCEPTION",
                    restException);
            return null;
        }

        String nodeName = dssXMLClusterNode.getNodeName();
        int port = dssXMLClusterNode.getPort();

        String restApiKey = createMapKey(nodeName, port);

        String restApiUrl = null;
        RestApiResources restApiResource = new RestApiResources();
        try {
            // An exception leaves restApiUrl null, which the empty-URL check below then reports.
            restApiUrl = restApiResource.getRestApiUrl(sessionID);
        } catch (WebObjectsException e) {
            RestLog.logger.logp(com.ralrerix.utils.log.Level.SEVERE,
                    ReflectionHelpers.getCurrentClassName(getClass()),
                    ReflectionHelpers.getCurrentMethodName(), "EXCEPTION",
                    e);
        }

        if (StringUtils.isEmpty(restApiUrl)) {
            RestException restException = new RestException("Unable to get REST API URL from: "
                    + nodeName + " at port: " + Integer.toString(port));
            RestLog.logger.logp(com.ralrerix.utils.log.Level.SEVERE,
                    ReflectionHelpers.getCurrentClassName(getClass()),
                    ReflectionHelpers.getCurrentMethodName(), "EXCEPTION",
                    restException);
            return null;
        }

        // Update the REST API URL for the IServer and port in the REST API URL map
        synchronized (this) {
            restApiUrlMap.put(restApiKey, restApiUrl);
        }

        return restApiUrl;
    }

    /** Creates the key for the REST API URL map based on the Server name and port. */
    private String createMapKey(String nodeName, int port) {
        // Example: node "nodeA" on port 34952 gives "nodeA:34952".
        return nodeName + ":" + Integer.toString(port);
    }
}
