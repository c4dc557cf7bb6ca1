// Stand-in for the web application layer (not available): working replacement, only the members this library calls.
package com.ralrerix.web.objects;

/**
 * Options of a personal-view execution: whether partial execution is allowed, and whether the
 * execution was partial.
 */
public class PersonalViewExecutionInfo {

    private final boolean allowPartialExecution;
    private boolean isPartialExecution;

    public PersonalViewExecutionInfo(boolean allowPartialExecution) {
        this.allowPartialExecution = allowPartialExecution;
    }

    public boolean getAllowPartialExecution() {
        return allowPartialExecution;
    }

    public void setIsPartialExecution(boolean isPartialExecution) {
        this.isPartialExecution = isPartialExecution;
    }
}
