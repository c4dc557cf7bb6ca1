// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.log;

/**
 * A java.util.logging record that carries the source class and method from construction.
 */
public class LogRecord extends java.util.logging.LogRecord {

    private static final long serialVersionUID = 1L;

    public LogRecord(Level level, String msg, String sourceClassName, String sourceMethodName) {
        super(level, msg);
        setSourceClassName(sourceClassName);
        setSourceMethodName(sourceMethodName);
    }
}
