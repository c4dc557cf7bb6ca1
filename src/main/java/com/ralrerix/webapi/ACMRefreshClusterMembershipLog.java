/*
 * Builds once, when the class loads, the shared logger for cluster-membership refresh code.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

public class ACMRefreshClusterMembershipLog extends LoggerConfigurator {
    public static final Logger logger = (new ACMRefreshClusterMembershipLog()).createLogger();
}
