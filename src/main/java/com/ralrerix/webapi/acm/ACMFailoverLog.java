/*
 * Builds XML-style diagnostic text about failover retry decisions and retry attempts for the
 * shared logger. Two factories choose, when called, either a recording implementation or a
 * do-nothing one depending on whether the logger accepts the given level, so callers can report
 * every step unconditionally and log whatever generate returns. The recording classes only store
 * what each call reports; generate assembles the text in a fixed element order that does not
 * depend on the order of the calls. The do-nothing classes ignore every call and generate an empty
 * string.
 */
package com.ralrerix.webapi.acm;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;
import com.ralrerix.webapi.IDSSXMLSessionId;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

public class ACMFailoverLog extends LoggerConfigurator {
    /**
     * Created once when the class loads; both factories consult this logger to decide which
     * implementation to hand out.
     */
    public static final Logger logger = new ACMFailoverLog().createLogger();

    public static class CanRetryLog {
        /**
         * The level is checked only here, so an object keeps its behaviour even if the logger's
         * level changes afterwards; when the level is not loggable, callers get NullCanRetryLog,
         * whose generate returns "".
         */
        public static ACMFailoverLog.ICanRetryLog createCanRetryLog(Level level) {
            ACMFailoverLog.ICanRetryLog canRetryLog;
            if (logger.isLoggable(level)) {
                canRetryLog = new ACMFailoverLog.CCanRetryLog();
            } else {
                canRetryLog = new ACMFailoverLog.NullCanRetryLog();
            }

            return canRetryLog;
        }
    }

    /**
     * Each method reports one fact about a decision on whether a failed call can be retried;
     * generate renders all reported facts as one canRetry element.
     */
    public interface ICanRetryLog {
        void executionName(String executionName);

        void invalidMasterSessionId();

        void input(String user, String clusterName);

        void failoverOff();

        void noError();

        void useAsymmetricClusteringOff();

        void exception(MSTRWebAPIException e);

        void resultCode(int resultCode);

        void hasMessageId();

        void errorNotRetryable();

        void retryability(String retryability);

        String generate();
    }

    /**
     * Every field starts absent or false, so generate omits any element whose fact was never
     * reported; flags only ever go from false to true, and repeated value calls keep the last
     * value.
     */
    public static class CCanRetryLog implements ICanRetryLog {
        /**
         * Defaults to an empty string, so the ExecutionName element is always written, empty when
         * executionName was never called.
         */
        String mExecutionName = "";
        Boolean mInvalidMasterSessionId = false;
        Optional<String> mL = Optional.empty();
        Optional<String> mClusterName = Optional.empty();
        Boolean mFailoverOff = false;
        Boolean mNoError = false;
        Boolean mUseAsymmetricClusteringOff = false;
        /**
         * Holds the Class and Message fragment rendered when exception is called, so generate only
         * wraps it.
         */
        Optional<StringBuilder> mEx = Optional.empty();
        Optional<Integer> mResultCode = Optional.empty();
        Boolean mHasMessageId = false;
        Boolean mErrorNotRetryable = false;
        Optional<String> mRetryability = Optional.empty();

        public CCanRetryLog() {
        }

        @Override
        public void executionName(String executionName) {
            this.mExecutionName = executionName;
        }

        @Override
        public void invalidMasterSessionId() {
            this.mInvalidMasterSessionId = true;
        }

        @Override
        public void input(String user, String clusterName) {
            // Optional.of throws NullPointerException if either user or clusterName is null.
            this.mL = Optional.of(user);
            this.mClusterName = Optional.of(clusterName);
        }

        @Override
        public void failoverOff() {
            this.mFailoverOff = true;
        }

        @Override
        public void noError() {
            this.mNoError = true;
        }

        @Override
        public void useAsymmetricClusteringOff() {
            this.mUseAsymmetricClusteringOff = true;
        }

        @Override
        public void exception(MSTRWebAPIException e) {
            // Each call replaces the previous fragment, so only the last exception reported
            // appears; a null localized message is appended as the text "null".
            this.mEx = Optional.of(new StringBuilder());
            this.mEx.get().append("<Class>")
                    .append(e.getClass().getName())
                    .append("</Class>")
                    .append("<Message>")
                    .append(e.getLocalizedMessage())
                    .append("</Message>");
        }

        @Override
        public void resultCode(int resultCode) {
            this.mResultCode = Optional.of(Integer.valueOf(resultCode));
        }

        @Override
        public void hasMessageId() {
            this.mHasMessageId = true;
        }

        @Override
        public void errorNotRetryable() {
            this.mErrorNotRetryable = true;
        }

        @Override
        public void retryability(String retryability) {
            // Optional.of rejects a null retryability with NullPointerException.
            this.mRetryability = Optional.of(retryability);
        }

        @Override
        public String generate() {
            // Elements are appended in this fixed sequence, each optional one only when its fact
            // was reported.
            StringBuilder sb = new StringBuilder();
            sb.append("<canRetry>")
                    .append("<ExecutionName>")
                    .append(this.mExecutionName)
                    .append("</ExecutionName>");
            if (this.mInvalidMasterSessionId) {
                sb.append("<InvalidMasterSessionId/>");
            }

            if (this.mL.isPresent()) {
                sb.append("<Login>")
                        .append(this.mL.get())
                        .append("</Login>");
            }

            if (this.mClusterName.isPresent()) {
                sb.append("<ClusterName>")
                        .append(this.mClusterName.get())
                        .append("</ClusterName>");
            }

            if (this.mFailoverOff) {
                sb.append("<FailoverOff/>");
            }

            if (this.mNoError) {
                sb.append("<NoError/>");
            }

            if (this.mUseAsymmetricClusteringOff) {
                sb.append("<UseAsymmetricClusteringOff/>");
            }

            if (this.mEx.isPresent()) {
                sb.append("<Exception>")
                        .append(this.mEx.get().toString())
                        .append("</Exception>");
            }

            if (this.mResultCode.isPresent()) {
                // The code is shown as unsigned 32-bit hex followed by its signed decimal value;
                // resultCode(-1) renders as "0xffffffff(-1)" and resultCode(255) as "0xff(255)".
                String hex = "0x" + String.format("%x", Integer.toUnsignedLong(this.mResultCode.get()));
                sb.append("<ResultCode>")
                        .append(hex)
                        .append("(")
                        .append(Integer.toString(this.mResultCode.get()))
                        .append(")")
                        .append("</ResultCode>");
            }

            if (this.mHasMessageId) {
                sb.append("<HasMessageId/>");
            }

            if (this.mErrorNotRetryable) {
                sb.append("<ErrorNotRetryable/>");
            }

            if (this.mRetryability.isPresent()) {
                sb.append("<Retryability>")
                        .append(this.mRetryability.get())
                        .append("</Retryability>");
            }

            sb.append("</canRetry>");
            return sb.toString();
        }
    }

    /**
     * Handed out when the level is not loggable: every report is discarded and generate returns an
     * empty string.
     */
    public static class NullCanRetryLog implements ICanRetryLog {
        @Override
        public void executionName(String executionName) {
        }

        @Override
        public void invalidMasterSessionId() {
        }

        @Override
        public void input(String user, String clusterName) {
        }

        @Override
        public void failoverOff() {
        }

        @Override
        public void noError() {
        }

        @Override
        public void useAsymmetricClusteringOff() {
        }

        @Override
        public void exception(MSTRWebAPIException e) {
        }

        @Override
        public void resultCode(int resultCode) {
        }

        @Override
        public void hasMessageId() {
        }

        @Override
        public void errorNotRetryable() {
        }

        @Override
        public void retryability(String retryability) {
        }

        @Override
        public String generate() {
            return "";
        }
    }

    public static class RetryLog {
        /**
         * Same choice as createCanRetryLog, made once at creation: a recording CRetryLog when the
         * level is loggable, otherwise the no-op NullRetryLog.
         */
        public static ACMFailoverLog.IRetryLog createIRetryLog(Level level) {
            ACMFailoverLog.IRetryLog retryLog;
            if (logger.isLoggable(level)) {
                retryLog = new ACMFailoverLog.CRetryLog();
            } else {
                retryLog = new ACMFailoverLog.NullRetryLog();
            }

            return retryLog;
        }
    }

    /**
     * Reports the steps of one retry: the input, a cleanup done inside a lock that sorts project
     * and config session ids into removed and kept, a cleanup done outside the lock that closes
     * sessions and tracks dead ones and new ids, and the outcome.
     */
    public interface IRetryLog {
        void input(String user, String executionName, String errorMessage, String clusterName, IDSSXMLSessionId sessionId);

        void doCleanUpInsideLock();

        void doCleanUpOutSideLock();

        void skipCleanUp();

        void addPsidToRemove(IDSSXMLSessionId.IProjectSessionId sessionId);

        void addPsidToKeep(IDSSXMLSessionId.IProjectSessionId sessionId);

        void addCsidToRemove(IDSSXMLSessionId.IConfigSessionId sessionId);

        void addCsidToKeep(IDSSXMLSessionId.IConfigSessionId sessionId);

        void closedSid(IDSSXMLSessionId sessionId);

        void closedSidFailed(IDSSXMLSessionId sessionId, String errorInfo);

        void deadSessions(Collection<IDSSXMLSessionId.IConfigSessionId> deadSessionIds);

        void removedDeadSessions(Collection<IDSSXMLSessionId> removedSessionIds);

        void newPsid(IDSSXMLSessionId sessionId);

        void newCsid(IDSSXMLSessionId sessionId);

        void retryFailed(Throwable e);

        void retryFailed(int errorCode, String errorMsg);

        void retrySucceeded();

        void exception(Throwable e);

        String generate();
    }

    /**
     * Private, so callers reach it only through createIRetryLog and the IRetryLog interface.
     */
    private static class CRetryLog implements IRetryLog {
        private String mUser;
        private String mExecutionName;
        private String mErrorMessage;
        private String mClusterName;
        /**
         * Stored as a string taken at input time, unlike the Sid lists, which keep the session
         * object and read its obscured id only when generate runs.
         */
        private String mOriginalSid;
        private boolean mDoCleanUpInsideLock = false;
        private boolean mDoCleanUpOutsideLock = false;
        private boolean mSkipCleanUp = false;
        /**
         * ArrayLists keep the reporting order and any duplicates, and generate prints them in that
         * order.
         */
        private Collection<CRetryLog.Sid<IDSSXMLSessionId.IProjectSessionId>> mPsidsToRemove = new ArrayList<>();
        private Collection<CRetryLog.Sid<IDSSXMLSessionId.IProjectSessionId>> mPsidsToKeep = new ArrayList<>();
        private Collection<CRetryLog.Sid<IDSSXMLSessionId.IConfigSessionId>> mCsidsToRemove = new ArrayList<>();
        private Collection<CRetryLog.Sid<IDSSXMLSessionId.IConfigSessionId>> mCsidsToKeep = new ArrayList<>();
        private Collection<CRetryLog.Sid<IDSSXMLSessionId>> mClosedSessions = new ArrayList<>();
        private Collection<CRetryLog.Sid<IDSSXMLSessionId.IConfigSessionId>> mDeadSessionIds = new ArrayList<>();
        private Collection<CRetryLog.Sid<IDSSXMLSessionId>> mRemovedDeadSessionIds = new ArrayList<>();
        private Optional<String> mNewPsid = Optional.empty();
        private Optional<String> mNewCsid = Optional.empty();
        private Optional<Throwable> mRetryFailedWithException = Optional.empty();
        /**
         * Holds the already formatted "code:message" text from retryFailed(int, String).
         */
        private Optional<String> mRetryFailedWithErrorCode = Optional.empty();
        private boolean mSuccess = false;
        private Optional<StringBuilder> mException = Optional.empty();


        @Override
        public void input(String user, String executionName, String errorMessage, String clusterName, IDSSXMLSessionId sessionId) {
            this.mUser = user;
            this.mExecutionName = executionName;
            this.mErrorMessage = errorMessage;
            this.mClusterName = clusterName;
            // sessionId must not be null because it is dereferenced here; the other values may be
            // null and then print as "null" in the Input block.
            this.mOriginalSid = sessionId.getObscuredAugmentedSessionId();
        }

        @Override
        public void doCleanUpInsideLock() {
            this.mDoCleanUpInsideLock = true;
        }

        @Override
        public void doCleanUpOutSideLock() {
            this.mDoCleanUpOutsideLock = true;
        }

        @Override
        public void skipCleanUp() {
            this.mSkipCleanUp = true;
        }

        @Override
        public void addPsidToRemove(IDSSXMLSessionId.IProjectSessionId sessionId) {
            // Entries are collected whether or not doCleanUpInsideLock was called, but generate
            // prints them only if it was.
            this.mPsidsToRemove.add(new CRetryLog.Sid<>(sessionId));
        }

        @Override
        public void addPsidToKeep(IDSSXMLSessionId.IProjectSessionId sessionId) {
            this.mPsidsToKeep.add(new CRetryLog.Sid<>(sessionId));
        }

        @Override
        public void addCsidToRemove(IDSSXMLSessionId.IConfigSessionId sessionId) {
            this.mCsidsToRemove.add(new CRetryLog.Sid<>(sessionId));
        }

        @Override
        public void addCsidToKeep(IDSSXMLSessionId.IConfigSessionId sessionId) {
            this.mCsidsToKeep.add(new CRetryLog.Sid<>(sessionId));
        }

        @Override
        public void closedSid(IDSSXMLSessionId sessionId) {
            this.mClosedSessions.add(new CRetryLog.Sid<>(sessionId));
        }

        @Override
        public void closedSidFailed(IDSSXMLSessionId sessionId, String errorInfo) {
            // Failed closes go into the same list as successful ones, so the order of all closes
            // is kept; the error text makes the entry render with a body instead of self-closing.
            this.mClosedSessions.add(new CRetryLog.Sid<>(sessionId, errorInfo));
        }

        @Override
        public void deadSessions(Collection<IDSSXMLSessionId.IConfigSessionId> deadSessionIds) {
            // Each element is wrapped separately; an empty collection adds nothing.
            for (IDSSXMLSessionId.IConfigSessionId deadSessionId : deadSessionIds) {
                this.mDeadSessionIds.add(new CRetryLog.Sid<>(deadSessionId));
            }
        }

        @Override
        public void removedDeadSessions(Collection<IDSSXMLSessionId> removedSessionIds) {
            for (IDSSXMLSessionId removedSessionId : removedSessionIds) {
                this.mRemovedDeadSessionIds.add(new CRetryLog.Sid<>(removedSessionId));
            }
        }

        @Override
        public void newPsid(IDSSXMLSessionId sessionId) {
            // Captures the obscured id as a string at call time; a later call replaces it.
            this.mNewPsid = Optional.of(sessionId.getObscuredAugmentedSessionId());
        }

        @Override
        public void newCsid(IDSSXMLSessionId sessionId) {
            this.mNewCsid = Optional.of(sessionId.getObscuredAugmentedSessionId());
        }

        @Override
        public void retryFailed(Throwable e) {
            this.mRetryFailedWithException = Optional.of(e);
        }

        @Override
        public void retryFailed(int errorCode, String errorMsg) {
            // retryFailed(7, "busy") stores "7:busy"; a second call replaces the first.
            this.mRetryFailedWithErrorCode = Optional.of(Integer.toString(errorCode) + ":" + errorMsg);
        }

        @Override
        public void retrySucceeded() {
            this.mSuccess = true;
        }

        @Override
        public void exception(Throwable e) {
            // Like CCanRetryLog.exception the last call wins, and any call here switches generate
            // to the failure branch.
            this.mException = Optional.of(new StringBuilder());
            this.mException.get().append("<Class>")
                    .append(e.getClass().getName())
                    .append("</Class>")
                    .append("<Message>")
                    .append(e.getLocalizedMessage())
                    .append("</Message>");
        }

        @Override
        public String generate() {
            StringBuilder sb = new StringBuilder();
            // The outer Retry element wraps the Input block, the optional cleanup blocks,
            // SkipCleanUp and the outcome.
            sb.append("<Retry>");

            // Input block
            sb.append("<Input>")
                    .append("<User>")
                    .append(this.mUser)
                    .append("</User>")
                    .append("<ExecutionName>")
                    .append(this.mExecutionName)
                    .append("</ExecutionName>")
                    .append("<ErrorMsg>")
                    .append(this.mErrorMessage)
                    .append("</ErrorMsg>")
                    .append("<ClusterName>")
                    .append(this.mClusterName)
                    .append("</ClusterName>")
                    .append("<OriginalSid>")
                    .append(this.mOriginalSid)
                    .append("</OriginalSid>")
                    .append("</Input>");

            // The psid and csid lists are printed only when this flag is set; otherwise they are
            // left out even if entries were added.
            if (this.mDoCleanUpInsideLock) {
                // Cleanup block
                sb.append("<CleanupInsideLock>")
                        .append("<Psids>")
                        .append("<Removed>");
                CRetryLog.Sid.addInForLoop(sb, this.mPsidsToRemove);
                sb.append("</Removed>")
                        .append("<Kept>");
                CRetryLog.Sid.addInForLoop(sb, this.mPsidsToKeep);
                sb.append("</Kept>")
                        .append("</Psids>")
                        .append("<Csids>")
                        .append("<Removed>");
                CRetryLog.Sid.addInForLoop(sb, this.mCsidsToRemove);
                sb.append("</Removed>")
                        .append("<Kept>");
                CRetryLog.Sid.addInForLoop(sb, this.mCsidsToKeep);
                sb.append("</Kept>")
                        .append("</Csids>")
                        .append("</CleanupInsideLock>");
            }

            // Closed, dead and removed dead session ids, plus NewPsid and NewCsid, appear only
            // inside this block, so they are left out unless doCleanUpOutSideLock was called.
            if (this.mDoCleanUpOutsideLock) {
                // Cleanup block
                sb.append("<CleanupOutsideLock>")
                        .append("<ClosedSids>");
                CRetryLog.Sid.addInForLoop(sb, this.mClosedSessions);
                sb.append("</ClosedSids>")
                        .append("<DeadSids>");
                CRetryLog.Sid.addInForLoop(sb, this.mDeadSessionIds);
                sb.append("</DeadSids>")
                        .append("<RemovedDeadSids>");
                CRetryLog.Sid.addInForLoop(sb, this.mRemovedDeadSessionIds);
                sb.append("</RemovedDeadSids>");
                if (this.mNewPsid.isPresent()) {
                    sb.append("<NewPsid>")
                            .append(this.mNewPsid.get())
                            .append("</NewPsid>");
                }
                if (this.mNewCsid.isPresent()) {
                    sb.append("<NewCsid>")
                            .append(this.mNewCsid.get())
                            .append("</NewCsid>");
                }
                sb.append("</CleanupOutsideLock>");
            }

            // Independent of the cleanup flags, so it can appear alongside either cleanup block if
            // both were reported.
            if (this.mSkipCleanUp) {
                sb.append("<SkipCleanUp/>");
            }

            // A recorded exception takes precedence: only a Fail element with its Class and
            // Message fragment is written, and any reported retry failures or success are left
            // out.
            if (this.mException.isPresent()) {
                sb.append("<Fail>")
                        .append(this.mException.get().toString())
                        .append("</Fail>");
            } else {
                // Otherwise an inner Retry element nested in the outer one holds zero or more of
                // the two Fail elements and Success; nothing in this class stops all three from
                // appearing together.
                sb.append("<Retry>");
                if (this.mRetryFailedWithException.isPresent()) {
                    // Throwable.toString gives the class name, followed by ": " and the localized
                    // message when there is one.
                    sb.append("<Fail>")
                            .append(this.mRetryFailedWithException.get().toString())
                            .append("</Fail>");
                }

                if (this.mRetryFailedWithErrorCode.isPresent()) {
                    sb.append("<Fail>")
                            .append(this.mRetryFailedWithErrorCode.get())
                            .append("</Fail>");
                }

                if (this.mSuccess) {
                    sb.append("<Success/>");
                }

                sb.append("</Retry>");
            }
            sb.append("</Retry>");
            return sb.toString();
        }

        /**
         * Pairs a session with optional error text; the obscured id is read only when toString
         * runs.
         */
        private static class Sid<T extends IDSSXMLSessionId> {
            T mSid;
            Optional<String> mErrorInfo;

            Sid(T sid) {
                this.mSid = sid;
                // An empty error marks an entry that renders as a self-closing element.
                this.mErrorInfo = Optional.empty();
            }

            Sid(T sid, String errorInfo) {
                this.mSid = sid;
                // Optional.of throws NullPointerException if errorInfo is null.
                this.mErrorInfo = Optional.of(errorInfo);
            }

            static <T extends IDSSXMLSessionId>void addInForLoop(StringBuilder sb, Collection<CRetryLog.Sid<T>> sids) {
                // Entries are concatenated with no separator; an empty collection appends an empty
                // string, leaving the enclosing tags with nothing between them.
                sb.append(sids.stream().map(CRetryLog.Sid::toString).collect(Collectors.joining("")));
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                // An id of "abc" renders as <Sid sid="abc"/> without error text and as <Sid
                // sid="abc">timeout</Sid> with error text "timeout".
                sb.append("<Sid sid=\"")
                        .append(this.mSid.getObscuredAugmentedSessionId())
                        .append("\"");
                if (this.mErrorInfo.isPresent()) {
                    sb.append(">")
                            .append(this.mErrorInfo.get())
                            .append("</Sid>");
                } else {
                    sb.append("/>");
                }

                return sb.toString();
            }
        }
    }

    /**
     * Private no-op variant returned when the level is not loggable; every report is discarded and
     * generate returns an empty string.
     */
    private static class NullRetryLog implements IRetryLog {
        @Override
        public void input(String user, String executionName, String errorMessage, String clusterName, IDSSXMLSessionId sessionId) {
        }

        @Override
        public void doCleanUpInsideLock() {
        }

        @Override
        public void doCleanUpOutSideLock() {
        }

        @Override
        public void skipCleanUp() {
        }

        @Override
        public void addPsidToRemove(IDSSXMLSessionId.IProjectSessionId sessionId) {
        }

        @Override
        public void addPsidToKeep(IDSSXMLSessionId.IProjectSessionId sessionId) {
        }

        @Override
        public void addCsidToRemove(IDSSXMLSessionId.IConfigSessionId sessionId) {
        }

        @Override
        public void addCsidToKeep(IDSSXMLSessionId.IConfigSessionId sessionId) {
        }

        @Override
        public void closedSid(IDSSXMLSessionId sessionId) {
        }

        @Override
        public void closedSidFailed(IDSSXMLSessionId sessionId, String errorInfo) {
        }

        @Override
        public void deadSessions(Collection<IDSSXMLSessionId.IConfigSessionId> deadSessionIds) {
        }

        @Override
        public void removedDeadSessions(Collection<IDSSXMLSessionId> removedSessionIds) {
        }

        @Override
        public void newPsid(IDSSXMLSessionId sessionId) {
        }

        @Override
        public void newCsid(IDSSXMLSessionId sessionId) {
        }

        @Override
        public void retryFailed(Throwable e) {
        }

        @Override
        public void retryFailed(int errorCode, String errorMsg) {
        }

        @Override
        public void retrySucceeded() {
        }

        @Override
        public void exception(Throwable e) {
        }

        @Override
        public String generate() {
            return "";
        }
    }
}
