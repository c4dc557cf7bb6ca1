// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.log;

/**
 * Logging levels on java.util.logging. Each constant is a single instance, so callers may compare
 * levels with ==.
 */
public class Level extends java.util.logging.Level {

    private static final long serialVersionUID = 1L;

    private static final String BUNDLE = "sun.util.logging.resources.logging";

    public static final Level OFF = new Level("OFF", Integer.MAX_VALUE);
    public static final Level SEVERE = new Level("SEVERE", 1000);
    public static final Level WARNING = new Level("WARNING", 900);
    public static final Level INFO = new Level("INFO", 800);
    public static final Level CONFIG = new Level("CONFIG", 700);
    public static final Level FINE = new Level("FINE", 500);
    public static final Level FINER = new Level("FINER", 400);
    public static final Level FINEST = new Level("FINEST", 300);
    private static final Level ALL = new Level("ALL", Integer.MIN_VALUE);

    private static final Level[] KNOWN = { OFF, SEVERE, WARNING, INFO, CONFIG, FINE, FINER, FINEST, ALL };

    protected Level(String name, int value) {
        super(name, value, BUNDLE);
    }

    /**
     * Returns the constant of this class with the value of the given level, or a new level with
     * its name and value if no constant has that value. Null stays null.
     */
    static Level valueOf(java.util.logging.Level level) {
        if (level == null) {
            return null;
        }
        if (level instanceof Level) {
            return (Level) level;
        }
        for (Level known : KNOWN) {
            if (known.intValue() == level.intValue()) {
                return known;
            }
        }
        return new Level(level.getName(), level.intValue());
    }
}
