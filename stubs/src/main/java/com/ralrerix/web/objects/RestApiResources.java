// Stand-in for the web application layer (not available): working replacement, only the members this library calls.
package com.ralrerix.web.objects;

import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * Looks up the REST API base URL of the server a session lives on.
 */
public class RestApiResources {

    public RestApiResources() {
    }

    public String getRestApiUrl(String sessionId) throws WebObjectsException {
        try {
            return DSSXMLClassFactory.getServerSessionInstance().getRestApiUrl(sessionId);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException("Unable to get the REST API URL: " + e.getMessage(), e);
        }
    }
}
