/*
 * Mutable pair of a project id and the request body meant for that project;
 * UpdateContentBundleCluster picks the body by matching the project id of a session.
 */
package com.ralrerix.webapi.restApi.contentbundle;

public class ProjectRequest {
    private String projectId;
    private String requestBody;

    public ProjectRequest(String projectId, String requestBody) {
        this.projectId = projectId;
        this.requestBody = requestBody;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }
}
