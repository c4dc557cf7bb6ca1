/*
 * Mutable bean pairing one project ID with the IDs of shortcuts in that project. The no-argument
 * constructor leaves both fields null, and the list is stored and returned as the same reference,
 * so callers share it.
 */
package com.ralrerix.webapi;

import java.util.List;

/**
 * model for a group of shortcuts in a project
 */
public class ProjectIdAndShortcutIds {

    /**
     * id of shortcut's project
     */
    private String projectId;

    /**
     * Id of shortcuts
     */
    private List<String> shortcutIds;

    public ProjectIdAndShortcutIds() {
    }

    public ProjectIdAndShortcutIds(String projectId, List<String> shortcutIds) {
        this.projectId = projectId;
        this.shortcutIds = shortcutIds;
    }

    @Override
    public String toString() {
        // Produces, for project P1 with shortcuts a and b, ProjectIdAndShortcutIds{projectId='P1',
        // shortcutIds=[a, b]}.
        return "ProjectIdAndShortcutIds{" +
                "projectId='" + projectId + '\'' +
                ", shortcutIds=" + shortcutIds +
                '}';
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public List<String> getShortcutIds() {
        return shortcutIds;
    }

    public void setShortcutIds(List<String> shortcutIds) {
        this.shortcutIds = shortcutIds;
    }
}
