// Stand-in for the web application layer (not available): working replacement, only the members this library calls.
package com.ralrerix.web.objects;

/**
 * A server and project the web layer works with.
 */
public interface WebIServerSession {

    void setServerName(String serverName);

    String getServerName();

    void setServerPort(int port);

    int getServerPort();

    void setProjectName(String projectName);

    /**
     * The ID of the project named by setProjectName on the server, or null when the server has no
     * such project.
     */
    String getProjectID() throws WebObjectsException;
}
