package com.ralrerix.webapi;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

/**
 * Log class implements mstr logger for this package
 */
public class Log extends LoggerConfigurator {

    /**
     * Shared logger for this package, created once when the class loads.
     */
    public static final Logger logger = new Log().createLogger();
}
