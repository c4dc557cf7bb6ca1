/*
 * Fetches VLDB property sets over REST through an ObjectsApi client. The client is aimed at the
 * session's REST URL and sends the session ID with each request. Both methods join the property
 * set constants into one comma-separated string, call the matching endpoint, and return null in
 * place of an empty result. The document call retries once after asking RestApiManager for a fresh
 * URL for the web server session; the report call does not retry.
 */
package com.ralrerix.webapi.rest.messages;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.rest.ISession;
import com.ralrerix.webapi.rest.RestApiManager;
import com.ralrerix.webapi.rest.RestException;
import com.ralrerix.webapi.rest.swagger.ApiException;
import com.ralrerix.webapi.rest.swagger.api.ObjectsApi;
import com.ralrerix.webapi.rest.swagger.model.PropertySetInfos;

import java.util.List;

public class MessagesImpl implements Messages {

    private ISession mSession;
    private final ObjectsApi mObjectsApi;

    public static Messages create(final ISession session) {
        return new MessagesImpl(session);
    }
    
    private MessagesImpl(final ISession session) {
        mSession = session;

        // create the objects API client
        mObjectsApi = new ObjectsApi();

        // get the basePath from the ISession
        String basePath = session.getRESTAPIURL();
        if (!StringUtils.isEmpty(basePath) && basePath.endsWith("/")) {
            basePath =  basePath.substring(0, basePath.length() - 1);
        }

        // point the client at the session's REST API URL
        mObjectsApi.getApiClient().setBasePath(basePath);
        // The timeout comes from the server that owns the session, so the session must return a
        // server.
        mObjectsApi.getApiClient().setConnectTimeout(session.getServer().getConnectionTimeoutInMilliSeconds());
    }

    @Override
    public PropertySetInfos getVLDBPropertiesFromDocumentInstance(String documentId, String instanceId, List<Integer> propertySetConstants) throws MSTRWebAPIException {

        PropertySetInfos response = null;
        boolean success = false;
        int errorOccurred = 0;
        int retryNum = 0;
        // delimit the property set constant integers with a comma
        String propertySetConstantString = new String();
        // The constants [1, 5, 12] give "1,5,12", and an empty list gives an empty string.
        for (int i = 0; i < propertySetConstants.size(); i++ ) {
            propertySetConstantString += Integer.toString(propertySetConstants.get(i));
            if (i != (propertySetConstants.size()-1)) {
                propertySetConstantString += ',';
            }
        }

        // The loop runs at most twice: the first ApiException refreshes the base path and loops
        // again, and a second one is rethrown as a RestException.
        while (!success)
            try {
                response = mObjectsApi.getPropertySetsFromDocumentInstanceMessages(mSession.getSessionId(),
                        documentId, instanceId, propertySetConstantString);
                success = true;
            } catch (ApiException e) {
                // refresh the REST API URL and retry once

                if((retryNum > 0) || (errorOccurred == 1)){
                    throw new RestException(e.getMessage(),e.getCode());
                }
                // The fresh URL is looked up by the full web server session ID, not the
                // 32-character REST ID, and gets the same trailing slash trim as in the
                // constructor.
                String basePath = RestApiManager.getInstance().refreshRestApiUrl(mSession.getWebIServerSessionId());
                if (!StringUtils.isEmpty(basePath) && basePath.endsWith("/")) {
                    basePath = basePath.substring(0, basePath.length() - 1);
                }
                mObjectsApi.getApiClient().setBasePath(basePath);
                retryNum += 1;
                continue;
            }

        // An empty result comes back as null, so callers must check for null, not for an empty
        // set.
        if (response.size() == 0) {
            return null;
        } else {
            return response;
        }

	}

    @Override
    public PropertySetInfos getVLDBPropertiesFromReportInstance(String reportId, String instanceId, List<Integer> propertySetConstants) throws MSTRWebAPIException {

        PropertySetInfos response = null;

        // delimit the property set constant integers with a comma
        String propertySetConstantString = new String();
        for (int i = 0; i < propertySetConstants.size(); i++ ) {
            propertySetConstantString += Integer.toString(propertySetConstants.get(i));
            if (i != (propertySetConstants.size()-1)) {
                propertySetConstantString += ',';
            }
        }

        // There is no retry here: any ApiException becomes a RestException that carries its
        // message and HTTP code.
        try {
            response = mObjectsApi.getPropertySetsFromReportInstanceMessages(mSession.getSessionId(),
                    reportId, instanceId, propertySetConstantString);
        } catch (ApiException e) {
            throw new RestException(e.getMessage(),e.getCode());
        }

        // As in the document call, an empty set becomes null.
        if (response.size() == 0) {
            return null;
        } else {
            return response;
        }

    }


}
