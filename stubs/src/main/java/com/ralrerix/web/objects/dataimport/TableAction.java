// Stand-in for the web application layer (not available): working replacement, only the members this library calls.
package com.ralrerix.web.objects.dataimport;

/**
 * What to do with one table of an imported data set on refresh.
 */
public class TableAction {

    private final String tableName;
    private final Action action;

    public TableAction(String tableName, Action action) {
        this.tableName = tableName;
        this.action = action;
    }

    public String getTableName() {
        return tableName;
    }

    public Action getTableAction() {
        return action;
    }

    /**
     * The action, by its numeric code as sent to the server.
     */
    public static final class Action {

        private final int value;

        public Action(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }
}
