// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.log;

/**
 * A java.util.logging logger whose getLevel gives the effective level as one of the Level
 * constants.
 */
public class Logger extends java.util.logging.Logger {

    protected Logger(String name) {
        super(name, null);
    }

    /**
     * Returns the effective level: this logger's own level, or else the nearest ancestor's. Never
     * null; with no level anywhere in the chain it is Level.INFO, the java.util.logging default.
     */
    @Override
    public Level getLevel() {
        for (java.util.logging.Logger l = this; l != null; l = l.getParent()) {
            java.util.logging.Level level = (l == this) ? super.getLevel() : l.getLevel();
            if (level != null) {
                return Level.valueOf(level);
            }
        }
        return Level.INFO;
    }
}
