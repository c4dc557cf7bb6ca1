// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils;

/**
 * An object id with its object type and the id of its project.
 */
public class ObjectIdTypeAndProjectId {

    private final String objectId;
    private final int objectType;
    private final String projectId;

    public ObjectIdTypeAndProjectId(String objectId, int objectType, String projectId) {
        this.objectId = objectId;
        this.objectType = objectType;
        this.projectId = projectId;
    }

    public String getObjectId() {
        return objectId;
    }

    public int getObjectType() {
        return objectType;
    }

    public String getProjectId() {
        return projectId;
    }
}
