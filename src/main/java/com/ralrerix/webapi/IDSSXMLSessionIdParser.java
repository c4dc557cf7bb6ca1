/*
 * Parses and builds session strings; every instance created here is an ACMSessionIdParser. builder
 * assembles a string from session ID, node name, resolved port and a type suffix, and the convert
 * methods rebuild an existing identifier under another type, copy its locale, message ID and
 * return value, then hand the parser to IDSSXMLSessionId.Factory. The static one-argument getters
 * parse the string afresh on each call and turn parse failures into a logged null.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.acm.ACMSessionIdParser;

import java.util.Optional;

public abstract class IDSSXMLSessionIdParser {
    public static IDSSXMLSessionIdParser instance(final String sessionId) throws MSTRWebAPIException {
        return new ACMSessionIdParser(sessionId);
    }

    /**
     * Delegates with a null ssPid, so no SS project ID is added.
     */
    public static IDSSXMLSessionIdParser builder(final String sessionId, final String nodeName, final int port, final IDSSXMLSessionId.TYPE type) throws MSTRWebAPIException {
        return builder(sessionId, nodeName, port, type, null);
    }

    public static IDSSXMLSessionIdParser builder(final String sessionId, final String nodeName, final int port, final IDSSXMLSessionId.TYPE type, final String ssPid) throws MSTRWebAPIException {
        // The string holds the port as returned by ACMSDKHelpers.portResolve, not the raw
        // argument.
        final int portResolve = ACMSDKHelpers.portResolve(port);
        String typeSuffix = "";
        switch (type) {
            case MASTER_SESSION_ID: {
                typeSuffix = "$MASTER";
                break;
            }
            case CONFIG_SESSION_ID: {
                typeSuffix = "$CONFIG";
                break;
            }
            case PROJECT_SESSION_ID: {
                typeSuffix = "$PROJECT";
                break;
            }
        }
        // Session ID and node name are joined with no separator. Example: sessionId "ABC",
        // nodeName "n1", resolved port 1234, PROJECT type gives "ABCn1@1234$PROJECT"; a null
        // nodeName gives "ABC@1234$PROJECT".
        final String sessionIdToUse = sessionId + (nodeName == null ? "" : nodeName) + "@" + portResolve + typeSuffix;
        final IDSSXMLSessionIdParser sessionIdParser = new ACMSessionIdParser(sessionIdToUse);
        // The SS project ID is set only when given, leaving the field absent otherwise.
        if (ssPid != null) {
            sessionIdParser.addSSProjectId(ssPid);
        }
        return sessionIdParser;
    }

    /**
     * Only locale, message ID and return value are copied, so any project ID or SS project ID on
     * the source is dropped in the config form.
     */
    public static IDSSXMLSessionId.IConfigSessionId convertToConfigSessionId(final IDSSXMLSessionId sessionId) throws MSTRWebAPIException {
        final IDSSXMLSessionIdParser sessionIdParser = builder(sessionId.getSessionId(), sessionId.getIServerNodeName(), sessionId.getPort(), IDSSXMLSessionId.TYPE.CONFIG_SESSION_ID);
        // Each field is copied only when present, so absent fields stay absent on the new
        // identifier.
        if (sessionId.hasLocale()) {
            sessionIdParser.addLocale(sessionId.getLocale());
        }
        if (sessionId.hasMessageId()) {
            sessionIdParser.addMessageId(sessionId.getMessageId());
        }
        if (sessionId.hasRetVal()) {
            sessionIdParser.addRetVal(sessionId.getRetVal());
        }
        // The parser was built with the CONFIG type, and the cast returns the result as that kind.
        return IDSSXMLSessionId.Factory.CreateSessionId(sessionIdParser).castConfigSessionId();
    }

    public static IDSSXMLSessionId.IProjectSessionId convertToProjectSessionId(final IDSSXMLSessionId sessionId, final String pid) throws MSTRWebAPIException {
        final IDSSXMLSessionIdParser sessionIdParser = builder(sessionId.getSessionId(), sessionId.getIServerNodeName(), sessionId.getPort(), IDSSXMLSessionId.TYPE.PROJECT_SESSION_ID);
        if (sessionId.hasLocale()) {
            sessionIdParser.addLocale(sessionId.getLocale());
        }
        if (sessionId.hasMessageId()) {
            sessionIdParser.addMessageId(sessionId.getMessageId());
        }
        if (sessionId.hasRetVal()) {
            sessionIdParser.addRetVal(sessionId.getRetVal());
        }
        // The same pid fills both the project ID and the SS project ID.
        sessionIdParser.addProjectId(pid);
        sessionIdParser.addSSProjectId(pid);
        return IDSSXMLSessionId.Factory.CreateSessionId(sessionIdParser).castProjectSessionId();
    }

    public abstract String getAugmentedSessionId();

    public abstract String getObscuredAugmentedSessionId();

    public abstract String getSessionId();

    /**
     * Only strings longer than 32 characters are parsed; null or anything of 32 characters or
     * fewer returns null without logging, unlike the other static getters, which parse any input.
     */
    public static String getSessionId(String sessionString) {
        if (sessionString != null && sessionString.length() > 32) {
            try {
                return new ACMSessionIdParser(sessionString).getSessionId();
            }
            catch (MSTRWebAPIException e) {
                // A parse failure is logged at SEVERE and falls through to the null return.
                Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", e);
            }
        }
        return null;
    }

    public abstract String getIServerNodeName();

    /**
     * The try covers both parser construction and the getter, so a failure in either step gives
     * null.
     */
    public static String getIServerNodeName(String sessionString) {
        try {
            return new ACMSessionIdParser(sessionString).getIServerNodeName();
        }
        catch (MSTRWebAPIException e) {
            Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", e);
            return null;
        }
    }

    public abstract int getPort();

    /**
     * Boxed so that null can report a failure, which callers must check before unboxing.
     */
    public static Integer getPort(String sessionString) {
        try {
            return new ACMSessionIdParser(sessionString).getPort();
        }
        catch (MSTRWebAPIException e) {
            Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", e);
            return null;
        }
    }

    public abstract IDSSXMLSessionId.TYPE getType();

    public static IDSSXMLSessionId.TYPE getType(String sessionString) {
        try {
            return new ACMSessionIdParser(sessionString).getType();
        }
        catch (MSTRWebAPIException e) {
            Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", e);
            return null;
        }
    }

    public abstract void addLocale(int locale) throws MSTRWebAPIException;

    public abstract boolean hasLocale();

    public abstract int getLocale() throws MSTRWebAPIException;

    public abstract Optional<Integer> getLocaleOpt();

    /**
     * A failure from the constructor or from getLocale itself is logged and turned into null, so
     * null does not tell the two apart.
     */
    public static Integer getLocale(String sessionString) {
        try {
            return new ACMSessionIdParser(sessionString).getLocale();
        }
        catch (MSTRWebAPIException e) {
            Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", e);
            return null;
        }
    }

    public abstract void addRetVal(int retVal) throws MSTRWebAPIException;

    public abstract boolean hasRetVal();

    public abstract int getRetVal() throws MSTRWebAPIException;

    public abstract Optional<Integer> getRetValOpt();

    public static Integer getRetVal(String sessionString) {
        try {
            return new ACMSessionIdParser(sessionString).getRetVal();
        }
        catch (MSTRWebAPIException e) {
            Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", e);
            return null;
        }
    }

    public abstract void addMessageId(String messageId) throws MSTRWebAPIException;

    public abstract boolean hasMessageId();

    public abstract String getMessageId() throws MSTRWebAPIException;

    public abstract Optional<String> getMessageIdOpt();

    public static String getMessageId(String sessionString) {
        try {
            return new ACMSessionIdParser(sessionString).getMessageId();
        }
        catch (MSTRWebAPIException e) {
            Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", e);
            return null;
        }
    }

    public abstract void addProjectId(final String pid) throws MSTRWebAPIException;

    public abstract boolean hasProjectId();

    public abstract String getProjectId() throws MSTRWebAPIException;

    public abstract Optional<String> getProjectIdOpt();

    /**
     * Static form of getProjectId, exposed under a shorter name.
     */
    public static String getPid(final String sessionString) {
        try {
            return new ACMSessionIdParser(sessionString).getProjectId();
        }
        catch (MSTRWebAPIException e) {
            Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", e);
            return null;
        }
    }

    public abstract void addSSProjectId(final String pid) throws MSTRWebAPIException;

    public abstract boolean hasSSProjectId();

    public abstract String getSSProjectId() throws MSTRWebAPIException;

    public abstract Optional<String> getSSProjectIdOpt();

    public static String getSSPid(final String sessionString) {
        try {
            return new ACMSessionIdParser(sessionString).getSSProjectId();
        }
        catch (MSTRWebAPIException e) {
            Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", e);
            return null;
        }
    }
}
