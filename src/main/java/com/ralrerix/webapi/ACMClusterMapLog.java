package com.ralrerix.webapi;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

/**
 * Logging configurator for the cluster map.
 */
public class ACMClusterMapLog extends LoggerConfigurator {

    /**
     * Shared logger for the cluster map, created once when the class loads.
     */
    public static final Logger logger = (new ACMClusterMapLog()).createLogger();
}
