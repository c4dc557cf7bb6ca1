/*
 * Creates the shared logger that the resource pool uses for its FINE and FINER entries.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

public class ACMResourcePoolLog extends LoggerConfigurator {
    public static final Logger logger = new ACMResourcePoolLog().createLogger();
}
