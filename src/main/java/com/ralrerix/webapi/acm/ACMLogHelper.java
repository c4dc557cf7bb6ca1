package com.ralrerix.webapi.acm;

import com.ralrerix.utils.log.Level;

import java.util.Calendar;

/**
 * A class containing static helper methods for ACM logging.
 */
public class ACMLogHelper {

    // The line separator to use for logging.
    protected static final String lineSeparator = System.getProperty("line.separator", "\n");

    // String constants for use in log messages.
    private static final String MSID_BEGIN = "<Msid>";
    private static final String MSID_END = "</Msid>";
    private static final String CSID_BEGIN = "<Csid>";
    private static final String CSID_END = "</Csid>";

    /**
     * Get the time since midnight in seconds
     */
    public static int getSecondsSinceMidnight(Calendar now) {
       // Midnight of the current day in the default time zone, so now should fall on that same
       // day; a time from an earlier day gives a negative result.
       Calendar midnight = Calendar.getInstance();
       midnight.set(Calendar.HOUR_OF_DAY, 0);
       midnight.set(Calendar.MINUTE, 0);
       midnight.set(Calendar.SECOND, 0);
       midnight.set(Calendar.MILLISECOND, 0);
       // The millisecond difference is cast to int before dividing; within one day it is at most
       // 86,400,000, well inside int range. For 01:00:30.500 the difference is 3,630,500 ms,
       // giving 3630 seconds after truncation.
       return (int)(now.getTimeInMillis() - midnight.getTimeInMillis()) / 1000;
   }

    /**
     * Generates a log entry for closing a session.
     * @param type The session type.
     * @param sid The session ID.
     */
    public static void generateCloseSidLog(final String type,
                                               final String sid,
                                               final String clazz,
                                               final String methodName) {
       // Log that we are closing a session.
       if (Log.logger.isLoggable(Level.INFO)) {
            // Built only when INFO is enabled, so disabled logging costs no string work.
            StringBuilder message = new StringBuilder();
            // Entries use a literal "\r\n" rather than lineSeparator, so the layout is the same on
            // every platform.
            message.append("<CloseSid Type=\"").append(type).append("\">").append("\r\n")
                    .append("\t").append("<Sid>").append(sid).append("</Sid>").append("\r\n")
                    .append("</CloseSid>").append("\r\n");
            Log.logger.logp(Level.INFO, clazz, methodName, message.toString());
        }
    }

    /**
     * Generates a log entry for creating a PSID.
     * @param msid The master session ID.
     * @param pid The parent seamless session ID.
     * @param psid The seamless session ID generated.
     */
    public static void generateCreatePSidLog(final String msid,
                                             final String pid,
                                             final String psid,
                                             final String clazz,
                                             final String methodName) {
        // Log that we are creating a PSid.
        if (Log.logger.isLoggable(Level.INFO)) {
            StringBuilder message = new StringBuilder();
            // Pid and Psid are nested one tab deeper than Msid.
            message.append("<CreatePsid>").append("\r\n")
                    .append("\t").append(MSID_BEGIN).append(msid).append(MSID_END).append("\r\n")
                    .append("\t").append("\t").append("<Pid>").append(pid).append("</Pid>").append("\r\n")
                    .append("\t").append("\t").append("<Psid>").append(psid).append("</Psid>").append("\r\n")
                    .append("</CreatePsid>").append("\r\n");
            Log.logger.logp(Level.INFO, clazz, methodName, message.toString());
        }
    }

    /**
     * Generates a log entry for creating a CSID.
     * @param msid The master session ID for this CSID.
     * @param csid The generated CSID.
     */
    public static void generateCreateCSidLog(final String msid,
                                             final String csid,
                                             final String clazz,
                                             final String methodName) {
        // Log that we are creating a CSid.
        if (Log.logger.isLoggable(Level.INFO)) {
            StringBuilder message = new StringBuilder();
            // Written with literal tags rather than MSID_BEGIN and CSID_BEGIN; the output is
            // identical.
            message.append("<CreateCsid>").append("\r\n")
                    .append("\t").append("<Msid>").append(msid).append("</Msid>").append("\r\n")
                    .append("\t").append("\t").append("<Csid>").append(csid).append("</Csid>").append("\r\n")
                    .append("</CreateCsid>").append("\r\n");
            Log.logger.logp(Level.INFO, clazz, methodName, message.toString());
        }
    }

    /**
     * Generates a log entry for creating an MSID.
     * @param msid The newly created MSID.
     * @param user The user associated with the new MSID.
     * @param csid The CSID associated with the MSID.
     */
    public static void generateCreateMsidLog(final String msid,
                                           final String user,
                                           final String csid,
                                           final String clazz,
                                           final String methodName) {
        // Log that we are creating an MSID.
        if (Log.logger.isLoggable(Level.INFO)) {
            // Only the JWT is replaced by asterisks; the user name is written as given.
            StringBuilder message = new StringBuilder();
            // The JWT itself is masked
            message.append("<CreateMsid>").append("\r\n")
                    .append("\t").append("<Msid>").append(msid).append("</Msid>").append("\r\n")
                    .append("\t").append("\t").append("<Jwt>").append("***").append("</Jwt>").append("\r\n")
                    .append("\t").append("\t").append("<User>").append(user).append("</User>").append("\r\n")
                    .append("\t").append("\t").append("<Csid>").append(csid).append("</Csid>").append("\r\n")
                    .append("</CreateMsid>").append("\r\n");
            Log.logger.logp(Level.INFO, clazz, methodName, message.toString());
        }
    }

    /**
     * Generates a log entry for creating a duplicate MSID.
     * @param oldMsid The duplicate master session ID.
     * @param user The user who requested the session.
     * @param newMsid The newly created MSID.
     * @param clazz The fully qualified name of the desired class.
     * @param methodName The name of the method.
     */
    public static void generateCreateDuplicateMsidLog(final String oldMsid,
                                             final String user,
                                             final String newMsid,
                                             final String clazz,
                                             final String methodName) {
        // Log that we are creating an MSID.
        if (Log.logger.isLoggable(Level.INFO)) {
            StringBuilder message = new StringBuilder();
            // The JWT itself is masked
            message.append("<CreateDupMsid>").append("\r\n")
                    .append("\t").append("<Msid>").append(oldMsid).append("</Msid>").append("\r\n")
                    .append("\t").append("\t").append("<Jwt>").append("***").append("</Jwt>").append("\r\n")
                    .append("\t").append("\t").append("<User>").append(user).append("</User>").append("\r\n")
                    .append("\t").append("\t").append("<Csid>").append(newMsid).append("</Csid>").append("\r\n")
                    .append("</CreateDupMsid>").append("\r\n");
            Log.logger.logp(Level.INFO, clazz, methodName, message.toString());
        }
    }

    /**
     * Disables instantiation. There is no reason to create an instance of this class.
     */
    private ACMLogHelper() { }
}
