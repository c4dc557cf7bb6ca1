package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.acm.ACMException;

import java.util.Optional;

/**
 * An ACM destination identifies the destination for handling calls in ACM terms.
 * It specifies all of the information required to forward requests to those
 * nodes, excluding the pids to forward. For example a session can forward
 * requests to a sessionId, or a cluster can load balance among all the active
 * cluster nodes.
 */
public interface ACMDestination<TDestination extends ACMDestination<TDestination>> {
    /**
     * A destination that can handle requests to a node. For example,
     * a sessionId knows which node it is attached to.
     */
    public interface ACMTargetDestination<TDestination extends ACMDestination<TDestination>> {
        IDSSXMLSessionId.TYPE getSessionIdType();
        IDSSXMLClusterNode getClusterNode();
    }

    /**
     * A session based destination.
     */
    public static class SessionDestination implements ACMDestination<SessionDestination> {
        private final IDSSXMLSessionId.IMasterSessionId mMasterSessionId;

        /**
         * Constructor that converts a string sessionID into an IMasterSessionId
         * class.
         *
         * @param sessionId the sessionId to initialize
         */
        public SessionDestination(String sessionId) throws MSTRWebAPIException {
            // The string is parsed into a session id and then resolved to its master session id;
            // the resolver may return empty.
            IDSSXMLSessionId master = IDSSXMLSessionId.Factory.CreateSessionId(sessionId);
            Optional<IDSSXMLSessionId.IMasterSessionId> masterSessionId = ACMSessionIdResolver.getInstance().convertToMasterSessionId(master);
            // Construction fails rather than leaving mMasterSessionId null, so every
            // SessionDestination built from a string holds a resolved master id. The error is
            // logged at SEVERE before it is thrown.
            if (masterSessionId.isEmpty()) {
                MSTRWebAPIException ex = new ACMException("The master session id is invalid", -2147206924);
                com.ralrerix.webapi.acm.Log.log(com.ralrerix.webapi.acm.Log.logger, Level.SEVERE, "EXCEPTION", ex.getLocalizedMessage());
                throw ex;
            }
            mMasterSessionId = masterSessionId.get();
        }

        /**
         * Skips resolution because the caller already holds a resolved master session id;
         * SessionTargetDestination relies on this.
         */
        private SessionDestination(IDSSXMLSessionId.IMasterSessionId masterSessionId) {
            mMasterSessionId = masterSessionId;
        }


        /**
         * The target carries this destination's master session id plus the specific session id and
         * node a call will use.
         */
        public SessionTargetDestination createTargetDestination(IDSSXMLSessionId sessionId, IDSSXMLClusterNode clusterNode) {
            return new SessionTargetDestination(mMasterSessionId, sessionId, clusterNode);
        }

        public IDSSXMLSessionId.IMasterSessionId getMasterSessionId() {
            return mMasterSessionId;
        }
    }

    /**
     * A targeted version of a SessionDestination. In this case the IServer has
     * been identified. This is the class we run the remoteCall with.
     */
    public static class SessionTargetDestination extends SessionDestination implements ACMTargetDestination<SessionDestination> {
        private final IDSSXMLSessionId mSessionId;
        private final IDSSXMLClusterNode mClusterNode;
        protected final ACMClusterMap mClusterMap;

        public SessionTargetDestination(IDSSXMLSessionId.IMasterSessionId masterSessionId, IDSSXMLSessionId sessionId, IDSSXMLClusterNode clusterNode) {
            super(masterSessionId);
            mClusterMap = ACMClusterMap.getInstance();
            mSessionId = sessionId;
            mClusterNode = clusterNode;
        }

        public IDSSXMLSessionId getSessionId() {
            return mSessionId;
        }

        @Override
        public IDSSXMLClusterNode getClusterNode() {
            return mClusterNode;
        }

        /**
         * Delegates to the concrete session id, so a target built with a null session id throws
         * NullPointerException here.
         */
        @Override
        public IDSSXMLSessionId.TYPE getSessionIdType() {
            return mSessionId.getType();
        }
    }

    /**
     * A cluster based destination.
     */
    public static class SessionlessDestination implements ACMDestination<SessionlessDestination> {
        private final String mClusterName;

        public SessionlessDestination(String clusterName) {
            mClusterName = clusterName;
        }

        public SessionlessTargetDestination createTargetDestination(IDSSXMLClusterNode clusterNode) {
            return new SessionlessTargetDestination(clusterNode, mClusterName);
        }

        public String getClusterName() {
            return mClusterName;
        }
    }

    /**
     * A targeted version of a ClusterDestination. The IServer has been selected.
     */
    public static class SessionlessTargetDestination extends SessionlessDestination implements ACMTargetDestination<SessionlessDestination> {
        private final IDSSXMLClusterNode mClusterNode;

        public SessionlessTargetDestination(IDSSXMLClusterNode clusterNodeName, String clusterName) {
            super(clusterName);
            mClusterNode = clusterNodeName;
        }

        @Override
        public IDSSXMLClusterNode getClusterNode() {
            return mClusterNode;
        }

        /**
         * A sessionless target has no session of its own and always reports the master session id
         * type.
         */
        @Override
        public IDSSXMLSessionId.TYPE getSessionIdType() {
            return IDSSXMLSessionId.TYPE.MASTER_SESSION_ID;
        }
   }
}
