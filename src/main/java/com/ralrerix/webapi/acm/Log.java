/*
 * Provides one shared logger for this package and static log helpers that tag each record with the
 * class and method of the code that called them, found by walking the current thread's stack. The
 * short overloads pass a depth of 2 to the overloads that take a level, which add one frame for
 * themselves before asking getClassName or getMethodName.
 */
package com.ralrerix.webapi.acm;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

public class Log extends LoggerConfigurator {
    public static final Logger logger;
    static {
        logger = new Log().createLogger();
    }

    public static void log(Logger logger, Level lv, String msg, Object arg) {
        log(logger, 2, lv, msg, arg);
    }

    public static void log(Logger logger, int level, Level lv, String msg, Object arg) {
        // isLoggable is checked first so the stack walk is skipped for records that would be
        // dropped.
        if (logger.isLoggable(lv)) {
            logger.logp(lv, getClassName(level + 1), getMethodName(level + 1), msg, arg);
        }
    }

    public static void log(Logger logger, Level lv, String msg, Throwable e) {
        log(logger, 2, lv, msg, e);
    }

    public static void log(Logger logger, int level, Level lv, String msg, Throwable e) {
        if (logger.isLoggable(lv)) {
            logger.logp(lv, getClassName(level + 1), getMethodName(level + 1), msg, e);
        }
    }

    public static void log(Logger logger, Level lv, String msg) {
        log(logger, 2, lv, msg);
    }

    public static void log(Logger logger, int level, Level lv, String msg) {
        if (logger.isLoggable(lv)) {
            logger.logp(lv, getClassName(level + 1), getMethodName(level + 1), msg);
        }
    }

    private static interface StackElement {
        String run(StackTraceElement e);
    }

    /**
     * Counts level frames past the frame named methodName and reads that frame; i stays negative
     * until the match, so nothing is returned early, and an empty string comes back if nothing
     * matches or level is below 1. Example: log(logger, lv, msg) leads to getMethodName(3), and
     * the frames run getStackTrace, getCurrent, getMethodName, the two log overloads, then the
     * caller, three past the match.
     */
    private static String getCurrent(StackElement method, String methodName, int level) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int i = -1;
        for (StackTraceElement e : stack) {
            if (--i == 0) {
                return method.run(e);
            }
            if (e.getMethodName().equals(methodName)) {
                i = level;
            }
        }
        return "";
    }

    protected static String getMethodName(int level) {

        return getCurrent(e -> e.getMethodName(), "getMethodName", level);
    }

    protected static String getClassName(int level) {
        return getCurrent(e -> e.getClassName(), "getClassName", level);
    }
}
