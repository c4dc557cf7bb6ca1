/*
 * Holds one package-wide logger, created once when the class loads.
 */
package com.ralrerix.webapi.rest;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

class RestLog extends LoggerConfigurator {
    static final Logger logger = new RestLog().createLogger();
}
