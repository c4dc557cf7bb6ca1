/*
 * Accumulates XML fragments describing one user-affinity redirect sequence and renders them as a
 * single UserAffinity element. Single-value facts go into shared builders, while per-attempt facts
 * go into maps keyed by iteration index, and the highest index seen decides how many Iteration
 * elements generate emits. The buffers are allocated by a callback registered through add in the
 * base PowerLog. Map writes are skipped while logging is off or a map is still null.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

import java.util.Collection;
import java.util.HashMap;
import java.util.Optional;

public class ACMUserAffinityHandlerLog extends LoggerConfigurator {

    static class Log extends ACMPowerLog.PowerLog {

        enum BYPASS_CLUSTERING {
            YES, NO
        }

        Log(Logger logger, Level level) {
            super(logger, level);
            add(() -> {
                mOriginalNode = new StringBuilder();
                mNodesToTry = new StringBuilder();
                mNodeNameToTry = new HashMap<Integer, StringBuilder>();
                mFoundNode = new HashMap<Integer, StringBuilder>();
                mTryFailed = new HashMap<Integer, StringBuilder>();
                mTrySucceeded = new HashMap<Integer, StringBuilder>();
                mTryThrew = new HashMap<Integer, StringBuilder>();
                mSimplifiedSession = new StringBuilder();
                mExhausted = new StringBuilder();
                mFinalAnswer = new StringBuilder();
            });
        }

        private StringBuilder mOriginalNode = null;
        private StringBuilder mNodesToTry = null;
        /**
         * Holds the highest iteration index passed to any map writer; generate emits iterations 0
         * through this value inclusive, so writes at indexes 0 and 2 yield three Iteration
         * elements, the middle one empty.
         */
        private int        mTotalServerRedirects = 0;
        private HashMap<Integer, StringBuilder> mNodeNameToTry = null;
        private HashMap<Integer, StringBuilder> mFoundNode = null;
        private HashMap<Integer, StringBuilder> mTryFailed = null;
        private HashMap<Integer, StringBuilder> mTrySucceeded = null;
        private HashMap<Integer, StringBuilder> mTryThrew = null;
        private StringBuilder mSimplifiedSession = null;
        private StringBuilder mExhausted = null;
        private StringBuilder mFinalAnswer = null;

        // logging functions
        void originalNode(String nodeName) {
            addStringBuilder(mOriginalNode, b -> {
                b.append("<originalNode>").append(nodeName).append("</originalNode>");
            });
        }

        void nodesToTry(Collection<CDSSXMLClusterNode> nodeNames) {
            addStringBuilder(mNodesToTry, b -> {
                // The node list, with attributes and an empty separator, is written straight into
                // mNodesToTry rather than into the callback's builder.
                ACMDecisionLog.Helpers.strings(ACMDecisionLog.Helpers.collectionClusterNodesWithAttributes(nodeNames, 0), "", mNodesToTry);
            });
        }

        void nodeNameToTry(int index, Optional<String> nodeName) {
            addToMap(mNodeNameToTry, index, b -> {
                if (nodeName.isPresent()) {
                    b.append("<nodeNameToTry>").append(nodeName.get()).append("</nodeNameToTry>");
                } else {
                    b.append("<nodeNameToTry/>");
                }
            });
        }

        void foundNode(int index, Optional<CDSSXMLClusterNode> nextNode, BYPASS_CLUSTERING bypassClustering) {
            addToMap(mFoundNode, index, b -> {
                if (nextNode.isPresent()) {
                    // A found node is recorded as name:port; the bypass marker is appended only
                    // for a present node.
                    b.append("<foundNode>").append(nextNode.get().getNodeName()).append(":").append(nextNode.get().getPort()).append("</foundNode>");
                    if (bypassClustering == BYPASS_CLUSTERING.YES)
                        b.append("<bypassClustering/>");
                } else {
                    b.append("<foundNode/>");
                }
            });
        }

        void tryFailed(int index, int resultCode) {
            addToMap(mTryFailed, index, b -> {
                b.append("<tryFailed>").append(resultCode).append("</tryFailed>");
            });
        }

        void simplifiedSession() {
            addStringBuilder(mSimplifiedSession, b -> {
                b.append("<simplifiedSession/>");
            });
        }

        void trySucceeded(int index) {
            addToMap(mTrySucceeded, index, b -> {
                b.append("<success/>");
            });
        }

        void tryThrew(int index, Throwable e) {
            addToMap(mTryThrew, index, b -> {
                // The canonical class name identifies the exception type; a null message appears
                // as the text null.
                b.append("<exception>").append(e.getClass().getCanonicalName()).append(":").append(e.getMessage()).append("</exception>");
            });
        }

        void exhausted() {
            addStringBuilder(mExhausted, b -> {
                b.append("<exhausted/>");
            });
        }

        void finalAnswer(IDSSXMLSessionId sessionId) {
            addStringBuilder(mFinalAnswer, b -> {
                b.append("<finalAnswer>").append(sessionId.getIServerNodeName()).append(":").append(sessionId.getPort()).append("</finalAnswer>");
            });
        }

        // helpers

        private void addToMap(HashMap<Integer, StringBuilder> map, int i, ACMPowerLog.IAddStringBuilder add) {
            // Both the base logging switch and a non-null map are required, so calls made before
            // the buffers exist are dropped and do not raise the iteration count.
            if (mLoggingIsOn && map != null) {
                mTotalServerRedirects = Math.max(i, mTotalServerRedirects);
                // computeIfAbsent keeps one builder per index, so repeated calls for the same
                // iteration append to it in call order.
                StringBuilder b = map.computeIfAbsent(i, (ii) -> new StringBuilder());
                add.add(b);
            }
        }

        /**
         * An index with no entry yields an empty string, so gaps in the iteration sequence render
         * as empty Iteration elements.
         */
        private String adder(Integer index, HashMap<Integer, StringBuilder> map) {
            StringBuilder buf = map.get(index);
            if (buf == null)
                return "";
            return buf.toString();
        }

        @Override
        public String generate() {
            StringBuilder b = new StringBuilder();
            // The callback writes into the outer builder b, not its own argument, and emits the
            // tags in a fixed order regardless of the order the logging calls were made.
            addStringBuilder(b, b2 -> {
                b.append("<UserAffinity>")
                 .append(mOriginalNode.toString())
                 .append("<NodesToTry>")
                 .append(mNodesToTry)
                 .append("</NodesToTry>");

                for(Integer index = 0; index <= mTotalServerRedirects; ++index) {
                    b.append("<Iteration index=\"").append(index).append("\">")
                     .append(adder(index, mNodeNameToTry))
                     .append(adder(index, mFoundNode))
                     .append(adder(index, mTryFailed))
                     .append(adder(index, mTrySucceeded))
                     .append(adder(index, mTryThrew))
                     .append("</Iteration>");
                }

                // The simplified-session, exhausted and final-answer markers follow all
                // iterations, so they carry no iteration index.
                b.append(mSimplifiedSession.toString())
                 .append(mExhausted.toString())
                 .append(mFinalAnswer.toString());

                // mThrowable comes from the base class; when present, the full exception message
                // is written inside a Fail element.
                if (mThrowable.isPresent()) {
                    b.append("<Fail>");
                    ACMDecisionLog.CauseExtractor.getFullExceptionMessage(mThrowable.get(), b);
                    b.append("</Fail>");
                }
                b.append("</UserAffinity>");

            });
            return b.toString();
        }
    }

    /**
     * One static logger, created from a fresh configurator instance when the class initialises, is
     * shared by every Log the handler builds.
     */
    static public final Logger logger = new ACMUserAffinityHandlerLog().createLogger();
}
