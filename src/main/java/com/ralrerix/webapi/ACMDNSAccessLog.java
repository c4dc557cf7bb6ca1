/*
 * Formats a single XML-like DNSAccess record for a host name lookup and writes it to this class's
 * own logger. A success carries the resolved address as element text, and a failure is a
 * self-closing element with Resolved="false". Both overloads pass depth 2 to Log.getClassName and
 * Log.getMethodName.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.Logger;
import com.ralrerix.webapi.acm.Log;

class ACMDNSAccessLog extends Log {
    
    public static final Logger logger = (new ACMDNSAccessLog()).createLogger();

    // Ip address acquired successfully.
    static void log(Level level, String hostName, String ipAddress) {
        // Checked first so that the string is built only when the level will actually be logged.
        if (logger.isLoggable(level)) {
            StringBuilder results = new StringBuilder();
            results.append("<DNSAccess HostName=\"")
                   .append(hostName)
                   .append("\" Resolved=\"true\">")
                   .append(ipAddress)
                   .append("</DNSAccess>");
            logger.logp(level, Log.getClassName(2), Log.getMethodName(2), results.toString());
        }
    }

    // Ip address failed to acquire.
    static void log(Level level, String hostName) {
        if (logger.isLoggable(level)) {
            StringBuilder results = new StringBuilder();
            results.append("<DNSAccess HostName=\"")
                   .append(hostName)
                   .append("\" Resolved=\"false\"/>");
            logger.logp(level, Log.getClassName(2), Log.getMethodName(2), results.toString());
        }
    }

}
