/*
 * Holds the ACM maps logger and prints the session resolver's contents at a level that depends on
 * the logger setting and the retry count.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

/**
 * Holds the logger used for ACM map logs with large traces.
 */
public class ACMMapsLog extends LoggerConfigurator {

    public static final Logger logger = new ACMMapsLog().createLogger();

    static void printSessions(long totalRetries)
    {
        Level frequencyForSessions = getFrequencyForPrintSessions(totalRetries);
        if (frequencyForSessions != Level.OFF)
        {
            logger.logp(frequencyForSessions, "ACMMapsLog", "printSessions", ACMSessionIdResolver.getInstance().printContents());

        }
    }

    /**
     * With FINEST on, every call prints. With FINER on, only even counts print, and with FINE only
     * multiples of 10. For example, 20 retries under FINE print at FINE, while 7 under FINER print
     * nothing.
     */
    private static Level getFrequencyForPrintSessions(long totalRetries)
    {
        if (logger.isLoggable(Level.FINEST))
        {
            return Level.FINEST;
        }
        else if (totalRetries % 2 == 0 && logger.isLoggable(Level.FINER))
        {
            return Level.FINER;
        }
        else if (totalRetries % 10 == 0 && logger.isLoggable(Level.FINE))
        {
            return Level.FINE;
        }
        return Level.OFF;
    }

}
