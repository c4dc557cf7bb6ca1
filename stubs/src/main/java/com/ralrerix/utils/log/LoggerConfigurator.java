// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.log;

import java.util.logging.LogManager;

/**
 * Base of the per-package log classes. createLogger gives a logger named after the concrete
 * subclass, registered with the LogManager so that logging configuration applies to it.
 */
public class LoggerConfigurator {

    protected LoggerConfigurator() {
    }

    /**
     * Creates the logger for this configurator's class. If the LogManager already holds a logger of
     * that name, the one held is returned when it is of this package's type; otherwise a new
     * logger is made that hands its records to the registered one.
     */
    public Logger createLogger() {
        String name = getClass().getName();
        LogManager manager = LogManager.getLogManager();
        synchronized (LoggerConfigurator.class) {
            Logger logger = new Logger(name);
            if (manager.addLogger(logger)) {
                return logger;
            }
            java.util.logging.Logger existing = manager.getLogger(name);
            if (existing instanceof Logger) {
                return (Logger) existing;
            }
            if (existing != null) {
                logger.setParent(existing);
            }
            return logger;
        }
    }
}
