/*
 * Holds one package-wide logger, created when the class first loads.
 */
package com.ralrerix.webapi.acm;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

class Log extends LoggerConfigurator {
	public final static Logger logger = new Log().createLogger();
}
