/*
 * Models session identifiers of three kinds, master, config and project, told apart by TYPE, each
 * with a sub-interface whose Clone returns its own kind. Every identifier carries a core session
 * string, server node name and port, plus optional locale, return value, message ID, project ID
 * and SS project ID, each with add, has, throwing get and Optional get accessors. Factory turns a
 * raw string into an identifier by having IDSSXMLSessionIdParser parse it and then building the
 * ACMSessionId class that matches the parsed type.
 */
package com.ralrerix.webapi;

import com.ralrerix.webapi.acm.ACMSessionId;

import java.util.Optional;

public interface IDSSXMLSessionId {
    public TYPE getType();

    /**
     * Each kind has a cast method that declares MSTRWebAPIException and an Optional getter, so
     * callers unsure of the kind should prefer the Optional form.
     */
    public IMasterSessionId castMasterSessionId() throws MSTRWebAPIException;

    public Optional<IMasterSessionId> getMasterSessionId();

    public IConfigSessionId castConfigSessionId() throws MSTRWebAPIException;

    public Optional<IConfigSessionId> getConfigSessionId();

    public IProjectSessionId castProjectSessionId() throws MSTRWebAPIException;

    public Optional<IProjectSessionId> getProjectSessionId();

    public IDSSXMLSessionId Clone() throws MSTRWebAPIException;

    public String getSessionId();

    public String getIServerNodeName();

    public int getPort();

    /**
     * getLocale declares MSTRWebAPIException while getLocaleOpt returns an Optional; check
     * hasLocale first when using the throwing form, and the same pattern holds for the other
     * optional fields.
     */
    public int getLocale() throws MSTRWebAPIException;

    public void addLocale(int locale) throws MSTRWebAPIException;

    public boolean hasLocale();

    public Optional<Integer> getLocaleOpt();

    public int getRetVal() throws MSTRWebAPIException;

    public void addRetVal(int retVal) throws MSTRWebAPIException;

    public boolean hasRetVal();

    public Optional<Integer> getRetValOpt();

    public String getMessageId() throws MSTRWebAPIException;

    public void addMessageId(String messageId) throws MSTRWebAPIException;

    public boolean hasMessageId();

    public Optional<String> getMessageIdOpt();

    public String getProjectId() throws MSTRWebAPIException;

    public void addProjectId(String pid) throws MSTRWebAPIException;

    public boolean hasProjectId();

    public Optional<String> getProjectIdOpt();

    public String getSSProjectId() throws MSTRWebAPIException;

    public void addSSProjectId(String ssPid) throws MSTRWebAPIException;

    public boolean hasSSProjectId();

    public Optional<String> getSSProjectIdOpt();

    public String getAugmentedSessionId();

    public String getObscuredAugmentedSessionId();

    public static enum TYPE {
        MASTER_SESSION_ID,
        CONFIG_SESSION_ID,
        PROJECT_SESSION_ID;

        private TYPE() {
        }
    }

    public static class Factory {
        /**
         * A null string yields null instead of an exception, so callers must check the result.
         */
        public static IDSSXMLSessionId CreateSessionId(String sessionStr) throws MSTRWebAPIException {
            if (sessionStr == null) {
                return null;
            }
            IDSSXMLSessionIdParser parser = IDSSXMLSessionIdParser.instance(sessionStr);
            return Factory.CreateSessionId(parser);
        }

        public static IDSSXMLSessionId CreateSessionId(IDSSXMLSessionIdParser parser) throws MSTRWebAPIException {
            // Each case returns, so the final throw runs only for a type not listed here; a null
            // type fails at the switch itself with NullPointerException.
            switch (parser.getType()) {
                case MASTER_SESSION_ID: {
                    return new ACMSessionId.MasterSessionId(parser);
                }
                case CONFIG_SESSION_ID: {
                    return new ACMSessionId.ConfigSessionId(parser);
                }
                case PROJECT_SESSION_ID: {
                    return new ACMSessionId.ProjectSessionId(parser);
                }
            }
            throw new MSTRWebAPIException("Unknown session type");
        }
    }

    /**
     * Narrows the Clone return type so a copy keeps its kind without a cast.
     */
    public static interface IProjectSessionId
    extends IDSSXMLSessionId {
        @Override
        public IProjectSessionId Clone() throws MSTRWebAPIException;
    }

    public static interface IConfigSessionId
    extends IDSSXMLSessionId {
        @Override
        public IConfigSessionId Clone() throws MSTRWebAPIException;
    }

    public static interface IMasterSessionId
    extends IDSSXMLSessionId {
        @Override
        public IMasterSessionId Clone() throws MSTRWebAPIException;
    }
}
