/*
 * Decides whether a failed server call made through a master session can be retried, and carries
 * out the retry. Static tables filled once at class load map invoke result codes, exception error
 * codes and exception classes to immutable CanRetry records. canRetry passes each failure through
 * a fixed sequence of gates and returns one of those records, or a new one. doRetry takes that
 * record: under a shared write lock it drops failed session ids from the resolver maps and
 * invalidates caches. After the lock it closes sessions and refreshes cluster membership, gets a
 * replacement session id and reruns the call through a RetryMethod.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.ACMCommandRetry.CanRetry.ISERVER_EXCLUSION;
import com.ralrerix.webapi.ACMCommandRetry.CanRetry.PAUSE_GCM;
import com.ralrerix.webapi.ACMCommandRetry.CanRetry.RETRY;
import com.ralrerix.webapi.ACMCommandRetry.CanRetry.SESSIONS_TO_CLOSE;
import com.ralrerix.webapi.ACMCommandRetry.CanRetry.SESSIONS_TO_REMOVE;
import com.ralrerix.webapi.ACMCommandRetry.CanRetry.SESSION_EXPIRATION;
import com.ralrerix.webapi.ACMSessionIdResolver.ConfigSessionInfo;
import com.ralrerix.webapi.ACMSessionIdResolver.ProjectSessionInfo;
import com.ralrerix.webapi.CDSSXMLClusterNode.HEALTH;
import com.ralrerix.webapi.CDSSXMLServerSessionImpl.ClosedSession;
import com.ralrerix.webapi.IDSSXMLSessionId.IConfigSessionId;
import com.ralrerix.webapi.IDSSXMLSessionId.IMasterSessionId;
import com.ralrerix.webapi.IDSSXMLSessionId.IProjectSessionId;
import com.ralrerix.webapi.acm.ACMFailoverLog;
import com.ralrerix.webapi.acm.ACMMasterSessionBundle;
import com.ralrerix.webapi.utils.RWLock;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class ACMCommandRetry {

    /**
     * Keyed by the result code of the invoke message. hCanRetry consults it last, after the
     * exception checks, and only copies of its entries leave this class.
     */
    private static HashMap<Integer, CanRetry> sErrors = new HashMap<Integer, CanRetry>(); // Hashmap for error codes
    /**
     * Keyed by MSTRWebAPIException.getErrorCode(). exceptionIsRetryable checks it before
     * sExceptions, so a code match wins over a root-cause class match.
     */
    private static HashMap<Integer, CanRetry> sExceptionCodes = new HashMap<Integer, CanRetry>(); // Hashmap with exception codes

    // Exceptions matched against the class of the root cause of a failed call
    private static HashMap<Exception, CanRetry> sExceptions = new HashMap<Exception, CanRetry>(); // Hashmap with exceptions
    /**
     * Serialises the check-and-clean step of doRetry across threads, so only one caller cleans up
     * after a given failed session id. Only the write side is taken in this class.
     */
    private static final RWLock sDoRetryLock;
    static {
        // The three HashMaps are written only during class initialisation; every method shown
        // afterwards only reads them. The lock is created last because nothing in the fill methods
        // uses it.
        fillUserErrors();
        fillProjectErrors();
        fillSystemicErrors();
        fillExceptionCodes();
        fillExceptions();
        sDoRetryLock = new RWLock();
    }

    private static void fillUserErrors(){
        // User-level errors: every session on the failed node is removed and closed, and these are
        // the only entries that ask doRetry to probe the remaining config sessions for expiry.
        sErrors.put(-2147207306,
                    new CanRetry(RETRY.ERROR_CAN_BE_RETRIED, 
                    			 SESSIONS_TO_REMOVE.ALL_SESSIONS_ON_ISERVER, 
                    			 SESSIONS_TO_CLOSE.ALL_SESSIONS_ON_ISERVER, 
                    			 SESSION_EXPIRATION.CHECK_EXPIRED, 
                    			 ISERVER_EXCLUSION.NO_EXCLUSIONS,
                    			 PAUSE_GCM.NO_PAUSE,
                    			 -2147207306));
        sErrors.put(-2147209051,
                    new CanRetry(RETRY.ERROR_CAN_BE_RETRIED,
                                 SESSIONS_TO_REMOVE.ALL_SESSIONS_ON_ISERVER,
                                 SESSIONS_TO_CLOSE.ALL_SESSIONS_ON_ISERVER,
                                 SESSION_EXPIRATION.CHECK_EXPIRED,
                    			 ISERVER_EXCLUSION.NO_EXCLUSIONS,
                                 PAUSE_GCM.NO_PAUSE,
                                 -2147209051));
    }

    private static void fillProjectErrors(){

        // Affects only the failed session, whatever its type. The two entries below use
        // ONLY_FAILED_PROJECT_SESSION, so a failed config session id stays mapped for them.
        sErrors.put(-2147207307,
                    new CanRetry(RETRY.ERROR_CAN_BE_RETRIED, 
                    			 SESSIONS_TO_REMOVE.ONLY_FAILED_SESSION, 
                    			 SESSIONS_TO_CLOSE.ONLY_FAILED_SESSION, 
                    			 SESSION_EXPIRATION.DONT_CHECK_EXPIRED, 
                    			 ISERVER_EXCLUSION.NO_EXCLUSIONS,
                    			 PAUSE_GCM.NO_PAUSE,
                    			 -2147207307));
        sErrors.put(-2147209192,
                    new CanRetry(RETRY.ERROR_CAN_BE_RETRIED,
                                 SESSIONS_TO_REMOVE.ONLY_FAILED_PROJECT_SESSION,
                                 SESSIONS_TO_CLOSE.ONLY_FAILED_PROJECT_SESSION,
                                 SESSION_EXPIRATION.DONT_CHECK_EXPIRED,
                    			 ISERVER_EXCLUSION.NO_EXCLUSIONS,
                                 PAUSE_GCM.NO_PAUSE,
                                 -2147209192));
        sErrors.put(-2147209177,
                    new CanRetry(RETRY.ERROR_CAN_BE_RETRIED,
                                 SESSIONS_TO_REMOVE.ONLY_FAILED_PROJECT_SESSION,
                                 SESSIONS_TO_CLOSE.ONLY_FAILED_PROJECT_SESSION,
                                 SESSION_EXPIRATION.DONT_CHECK_EXPIRED,
                                 ISERVER_EXCLUSION.NO_EXCLUSIONS,
                                 PAUSE_GCM.NO_PAUSE,
                                 -2147209177));
    }

    private static void fillSystemicErrors(){
    	// The only result code entry with EXCLUDE_THIS_ISERVER, which puts the failed node into
    	// the excluded set when doRetry creates the replacement session.
    	sErrors.put(-2147074342,
                    new CanRetry(RETRY.ERROR_CAN_BE_RETRIED,
                                 SESSIONS_TO_REMOVE.ALL_SESSIONS_ON_ISERVER,
                                 SESSIONS_TO_CLOSE.ALL_SESSIONS_ON_ISERVER,
                                 SESSION_EXPIRATION.DONT_CHECK_EXPIRED,
                                 ISERVER_EXCLUSION.EXCLUDE_THIS_ISERVER,
                                 PAUSE_GCM.NO_PAUSE,
                                 -2147074342));
    }

    private static void fillExceptionCodes(){
        // Every exception-code entry uses SESSIONS_TO_CLOSE.NONE. Matching sessions leave the
        // resolver maps, but closeSessionIds passes an empty list to hCloseSessions.
        sExceptionCodes.put(-2147206923,
                            new CanRetry(RETRY.ERROR_CAN_BE_RETRIED,
                                         SESSIONS_TO_REMOVE.ALL_SESSIONS_ON_ISERVER,
                                         SESSIONS_TO_CLOSE.NONE,
                                         SESSION_EXPIRATION.DONT_CHECK_EXPIRED,
                                         ISERVER_EXCLUSION.NO_EXCLUSIONS,
                                         PAUSE_GCM.NO_PAUSE,
                                         -2147206923));
        sExceptionCodes.put(-2147207419,
                            new CanRetry(RETRY.ERROR_CAN_BE_RETRIED,
                                         SESSIONS_TO_REMOVE.ALL_SESSIONS_ON_ISERVER,
                                         SESSIONS_TO_CLOSE.NONE,
                                         SESSION_EXPIRATION.DONT_CHECK_EXPIRED,
                                         ISERVER_EXCLUSION.NO_EXCLUSIONS,
                                         PAUSE_GCM.NO_PAUSE,
                                         -2147207419));
        // The only entry with PAUSE_GCM.PAUSE, which makes doRetry run a sessionless health check
        // on the master session's node and record a hang timeout if the node is HANGING.
        sExceptionCodes.put(-2147206497,
                (new CanRetry(RETRY.ERROR_CAN_BE_RETRIED,
                             SESSIONS_TO_REMOVE.ALL_SESSIONS_ON_ISERVER,
                             SESSIONS_TO_CLOSE.NONE,
                             SESSION_EXPIRATION.DONT_CHECK_EXPIRED,
                             ISERVER_EXCLUSION.NO_EXCLUSIONS,
                             PAUSE_GCM.PAUSE,
                             -2147206497)));
        sExceptionCodes.put(-2147206924,
                (new CanRetry(RETRY.ERROR_CAN_BE_RETRIED,
                             SESSIONS_TO_REMOVE.ONLY_FAILED_SESSION,
                             SESSIONS_TO_CLOSE.NONE,
                             SESSION_EXPIRATION.DONT_CHECK_EXPIRED,
                             ISERVER_EXCLUSION.NO_EXCLUSIONS,
                             PAUSE_GCM.NO_PAUSE,
                             -2147206924)));
        sExceptionCodes.put(-2147207423,
                (new CanRetry(RETRY.ERROR_CAN_BE_RETRIED,
                             SESSIONS_TO_REMOVE.ONLY_FAILED_SESSION,
                             SESSIONS_TO_CLOSE.NONE,
                             SESSION_EXPIRATION.DONT_CHECK_EXPIRED,
                             ISERVER_EXCLUSION.NO_EXCLUSIONS,
                             PAUSE_GCM.NO_PAUSE,
                             -2147207423)));
    }

    private static void fillExceptions(){
        // Keys are sample instances. Exception does not override equals or hashCode, so keys are
        // distinct by identity and are never looked up with get. exceptionIsRetryable scans them
        // and compares by class.
        sExceptions.put(new ConnectException(),
                        new CanRetry(RETRY.ERROR_CAN_BE_RETRIED,
                                     SESSIONS_TO_REMOVE.ALL_SESSIONS_ON_ISERVER,
                                     SESSIONS_TO_CLOSE.ALL_SESSIONS_ON_ISERVER,
                                     SESSION_EXPIRATION.DONT_CHECK_EXPIRED,
                                     ISERVER_EXCLUSION.NO_EXCLUSIONS,
                                     PAUSE_GCM.NO_PAUSE,
                                     new ConnectException()));
        sExceptions.put(new SocketTimeoutException(),
                        new CanRetry(RETRY.ERROR_CAN_BE_RETRIED,
                                     SESSIONS_TO_REMOVE.ALL_SESSIONS_ON_ISERVER,
                                     SESSIONS_TO_CLOSE.ALL_SESSIONS_ON_ISERVER,
                                     SESSION_EXPIRATION.DONT_CHECK_EXPIRED,
                                     ISERVER_EXCLUSION.NO_EXCLUSIONS, 
                                     PAUSE_GCM.NO_PAUSE,
                                     new SocketTimeoutException()));

    }

    /**
     * Immutable decision record. The five public enum fields tell doRetry what to clean and how to
     * retry, and the private error code or exception is kept only to build log text.
     */
    static class CanRetry {

        /**
         * NO_ERROR comes only from the success gate in hCanRetry and is never logged by canRetry.
         * For ERROR_CANNOT_BE_RETRIED_DO_CLEANUP, doRetry performs the cleanup and then rethrows
         * the original exception, or returns the original message, without rerunning the call.
         */
        enum RETRY {
        	NO_ERROR,
        	ERROR_CAN_BE_RETRIED,
        	ERROR_CANNOT_BE_RETRIED_NO_CLEANUP,
        	ERROR_CANNOT_BE_RETRIED_DO_CLEANUP}

        /**
         * Interpreted by shouldRemove against each project and config session id of the master
         * session. NONE matches nothing, through the default branch.
         */
        enum SESSIONS_TO_REMOVE {
        	NONE,
        	ONLY_FAILED_SESSION, 		// The failed session
        	ONLY_FAILED_PROJECT_SESSION, 	// The failed session only if it is a PSID
        	ALL_SESSIONS_ON_ISERVER
        }

        /**
         * Interpreted by shouldClose. It is applied only to ids that removeSessionIdsFromMaps
         * already returned, so it can narrow what gets closed but never reaches beyond what was
         * removed.
         */
        enum SESSIONS_TO_CLOSE {
        	NONE,
        	ONLY_FAILED_SESSION, 		// The failed session
        	ONLY_FAILED_PROJECT_SESSION, 	// The failed session only if it is a PSID
        	ALL_SESSIONS_ON_ISERVER}

        /**
         * CHECK_EXPIRED makes checkSessionsExpired send a probe request to each config session
         * still mapped after the removal.
         */
        enum SESSION_EXPIRATION {
        	CHECK_EXPIRED,
        	DONT_CHECK_EXPIRED}

        /**
         * EXCLUDE_THIS_ISERVER adds the failed session's node and port to the set that new session
         * creation avoids.
         */
        enum ISERVER_EXCLUSION {
        	NO_EXCLUSIONS,
        	EXCLUDE_THIS_ISERVER}
        
        /**
         * Consulted only inside the write lock, and only when the master session's cluster node is
         * found.
         */
        enum PAUSE_GCM {
        	NO_PAUSE,
        	PAUSE}

    	/**
    	 * The two package constructors below fill exactly one of errorCode or exception, and start
    	 * the logging text as an empty string. setOriginalError is the only path that fills that
    	 * text in.
    	 */
    	private CanRetry(RETRY retry,
                     SESSIONS_TO_REMOVE sessionsToRemove,
                     SESSIONS_TO_CLOSE sessionsToClose,
                     SESSION_EXPIRATION sessionExpiration,
                     ISERVER_EXCLUSION iserverExclusion,
                     PAUSE_GCM pauseGcm,
                     Optional<Integer> errorCode,
                     Optional<Exception> exception,
                     String originalErrorForLogging) {
		    mRetry = retry;
		    mSessionsToRemove = sessionsToRemove;
		    mSessionsToClose = sessionsToClose;
		    mOriginalErrorForLogging = originalErrorForLogging;
		    mSessionExpiration = sessionExpiration;
		    mIServerExclusion = iserverExclusion;
		    mPauseGcm = pauseGcm;
		    mErrorCode = errorCode;
		    mException = exception;
		}
		/**
		 * Result-code variant. Code 0 is used by hCanRetry for decisions that did not come from a
		 * real result code.
		 */
		CanRetry(RETRY retry,
		             SESSIONS_TO_REMOVE sessionsToRemove,
		             SESSIONS_TO_CLOSE sessionsToClose,
		             SESSION_EXPIRATION sessionExpiration,
		             ISERVER_EXCLUSION iserverExclusion,
		             PAUSE_GCM pauseGcm,
		             int errorCode) {
		        this(retry, 
		        	 sessionsToRemove, 
		        	 sessionsToClose,
		        	 sessionExpiration,
		        	 iserverExclusion,
		        	 pauseGcm,
		        	 Optional.of(Integer.valueOf(errorCode)),
		        	 Optional.empty(),
		        	 "");
	    }
	    /**
	     * Exception variant, used for the sExceptions entries and for the non-retryable fallback
	     * in exceptionIsRetryable.
	     */
	    CanRetry(RETRY retry,
                 SESSIONS_TO_REMOVE sessionsToRemove,
                 SESSIONS_TO_CLOSE sessionsToClose,
                 SESSION_EXPIRATION sessionExpiration,
                 ISERVER_EXCLUSION iserverExclusion,
                 PAUSE_GCM pauseGcm,
                 Exception exception) {
            this(retry, 
            	 sessionsToRemove, 
            	 sessionsToClose,
            	 sessionExpiration,
            	 iserverExclusion,
            	 pauseGcm,
            	 Optional.empty(), 
            	 Optional.of(exception), 
            	 "");
        }

	    /**
	     * Returns a copy, so the shared table entry is never changed by callers on other threads.
	     * The code is printed as unsigned hex: for error -1, Integer.toUnsignedLong gives
	     * 4294967295 and the text is "Original Error Code: 0xffffffff".
	     */
	    public CanRetry setOriginalError(int error) {
	        return new CanRetry(mRetry,
	                            mSessionsToRemove,
	                            mSessionsToClose,
	                            mSessionExpiration,
	                            mIServerExclusion,
	                            mPauseGcm,
	                            mErrorCode,
	                            mException,
	                            "Original Error Code: 0x" + String.format("%x", Integer.toUnsignedLong(error)));
	    }

	    /**
	     * The copy keeps the table entry's own error code or sample exception. Only the logging
	     * text describes the actual failure, as "class " plus the full class name, then the
	     * localized message.
	     */
	    public CanRetry setOriginalError(MSTRWebAPIException exception) {
	        return new CanRetry(mRetry,
	        		            mSessionsToRemove,
	        		            mSessionsToClose,
	        		            mSessionExpiration,
	        		            mIServerExclusion,
	        		            mPauseGcm,
	                            mErrorCode,
	                            mException,
	                            "Original Error Exception: " + exception.getClass().toString() + " " + exception.getLocalizedMessage());
	    }

        /**
         * Returns "" for NO_ERROR. Otherwise it builds a verdict prefix plus the code, with -1
         * printed as "MessageId exists". For example, a retryable record with code -2 gives
         * "YES:0xfffffffe", and the code-0 records from hCanRetry give "NO:0x0".
         */
        String getRetryabilityForLogging(){
	        StringBuilder builder = new StringBuilder();
	        switch (mRetry ) {
	            case ERROR_CAN_BE_RETRIED: builder.append("YES:"); break;
	            case ERROR_CANNOT_BE_RETRIED_DO_CLEANUP: builder.append("NO (with cleanup):"); break;
	            case ERROR_CANNOT_BE_RETRIED_NO_CLEANUP: builder.append("NO:"); break;
	            default: return "";
	        }
	        if (mErrorCode.isPresent()) {
	            if ( mErrorCode.get() == -1 ) {
	                builder.append("MessageId exists");
	            } else {
	                builder.append("0x" + String.format("%x", Integer.toUnsignedLong(mErrorCode.get())));
	            }
	        } else {
	            if (mException.isPresent()) {
	                builder.append(mException.get().getClass().toString() + " " + mException.get().getLocalizedMessage());
	            }
	        }
	        return builder.toString();
	    }

		/**
		 * With ALL_SESSIONS_ON_ISERVER any session on the same node name and port matches,
		 * whatever its type, including the failed session itself. ONLY_FAILED_PROJECT_SESSION
		 * never matches a config session id.
		 */
		public boolean shouldRemove(IDSSXMLSessionId sessionIdToPotentiallyRemove, IDSSXMLSessionId sessionIdThatFailed) {
            switch (mSessionsToRemove) {
                case ONLY_FAILED_SESSION:
                {
                	return sessionIdToPotentiallyRemove.equals(sessionIdThatFailed);
                }
                case ONLY_FAILED_PROJECT_SESSION:
                {
                	// Both the candidate's type and equality with the failed id must hold. A
                	// failed config session therefore yields false for every candidate.
                	if (sessionIdToPotentiallyRemove.getType() == IDSSXMLSessionId.TYPE.PROJECT_SESSION_ID) {
                		return sessionIdToPotentiallyRemove.equals(sessionIdThatFailed);
                	} else {
                		return false;
                	}
                }
                case ALL_SESSIONS_ON_ISERVER:
                {
                	return ACMClusterCompare.equals(sessionIdToPotentiallyRemove.getIServerNodeName(), sessionIdToPotentiallyRemove.getPort(),
                			sessionIdThatFailed.getIServerNodeName(), sessionIdThatFailed.getPort());
                }
                default:
                	return false;
            }
         }
		
		/**
		 * Same matching rules as shouldRemove, but driven by mSessionsToClose. The two values can
		 * differ, as in the exception-code entries that remove sessions but close none.
		 */
		public boolean shouldClose(IDSSXMLSessionId sessionIdToPotentiallyClose, IDSSXMLSessionId sessionIdThatFailed) {
            switch (mSessionsToClose) {
                case ONLY_FAILED_SESSION:
                {
                	return sessionIdToPotentiallyClose.equals(sessionIdThatFailed);
                }
                case ONLY_FAILED_PROJECT_SESSION:
                {
                	if (sessionIdToPotentiallyClose.getType() == IDSSXMLSessionId.TYPE.PROJECT_SESSION_ID) {
                		return sessionIdToPotentiallyClose.equals(sessionIdThatFailed);
                	} else {
                		return false;
                	}
                }
                case ALL_SESSIONS_ON_ISERVER:
                {
                	return ACMClusterCompare.equals(sessionIdToPotentiallyClose.getIServerNodeName(), sessionIdToPotentiallyClose.getPort(),
                			sessionIdThatFailed.getIServerNodeName(), sessionIdThatFailed.getPort());
                }
                default:
                	return false;
            }
         }
        
        public final RETRY mRetry;
        public final SESSIONS_TO_REMOVE mSessionsToRemove;
        public final SESSIONS_TO_CLOSE mSessionsToClose;
        public final SESSION_EXPIRATION mSessionExpiration;
        public final ISERVER_EXCLUSION mIServerExclusion;
        public final PAUSE_GCM mPauseGcm;
        /**
         * Read only by getRetryabilityForLogging; exactly one of this and mException is present in
         * records built by the package constructors.
         */
        private final Optional<Integer> mErrorCode;
        private final Optional<Exception> mException;
        /**
         * Empty in table entries; filled only on the copies that setOriginalError returns.
         */
        public final String mOriginalErrorForLogging; // used only for logging
    }

    /**
     * Tries the error code table first, then the root cause's class against sExceptions. With no
     * match it returns a new non-retryable, no-cleanup record carrying the exception. Every path
     * returns a non-null record; a null argument throws IllegalArgumentException.
     */
    private static CanRetry exceptionIsRetryable(MSTRWebAPIException ex) {
        if (ex == null){
            throw new IllegalArgumentException("exceptionIsRetryable: the input exception must not be null");
        }
        // Check to see if the exception has one of our codes
        int code = ex.getErrorCode();
        CanRetry canExceptionBeRetried = sExceptionCodes.get(code);
        // A code match returns at once, without looking at the root cause.
        if (canExceptionBeRetried != null) return canExceptionBeRetried.setOriginalError(code);

        // see if we have the Exception in the HashMap
        java.lang.Class clazz = ex.getRootCause().getClass();
        for (Map.Entry<Exception,CanRetry> entry:sExceptions.entrySet()){
            Exception kexInHashMap = entry.getKey();
            CanRetry canRetry = entry.getValue();
            // This matches when the stored sample is an instance of the root cause's class. A
            // ConnectException root cause therefore matches the ConnectException entry, and a root
            // cause of a superclass of the sample matches it too.
            if (clazz.isInstance(kexInHashMap)){
                return canRetry.setOriginalError(ex);
            }
        }
        // Unmatched exceptions need no session cleanup; the record carries the exception so the
        // log shows its class and message.
        return new CanRetry(RETRY.ERROR_CANNOT_BE_RETRIED_NO_CLEANUP, 
                            SESSIONS_TO_REMOVE.NONE,
                            SESSIONS_TO_CLOSE.NONE,
                            SESSION_EXPIRATION.DONT_CHECK_EXPIRED,
                            ISERVER_EXCLUSION.NO_EXCLUSIONS,
                            PAUSE_GCM.NO_PAUSE,
                            ex);
    }

    // Decides whether the failed call can be retried and which sessions need cleanup, and logs the decision.
    static CanRetry canRetry(IDSSXMLSessionId.IMasterSessionId masterSessionId,
                             String userLogin,
                             Optional<MSTRWebAPIException> exception, 
                             CDSSMsg invokeMsg /*Do NOT call invokeMsg.ResetPos()!!*/){
        // A fresh log record is built on each call. Gate methods in hCanRetry add to it, and it is
        // written at most once, below.
        ACMFailoverLog.ICanRetryLog canRetryLog = ACMFailoverLog.CanRetryLog.createCanRetryLog(Level.INFO);
        String executionName = "";
        // Computing the execution name walks the stack, so it is done only when one of the three
        // levels that could emit this record is enabled.
        if (ACMFailoverLog.logger.isLoggable(Level.INFO) ||
            ACMFailoverLog.logger.isLoggable(Level.WARNING) ||
            ACMFailoverLog.logger.isLoggable(Level.FINE)){
            executionName = getExecutionName();
        }
        canRetryLog.executionName(executionName);
        CanRetry canRetry = hCanRetry(masterSessionId, userLogin, exception, invokeMsg, canRetryLog);
        // NO_ERROR decisions are never logged. At FINE every other decision is logged; at INFO
        // only retryable ones are.
        if ( canRetry.mRetry != RETRY.NO_ERROR ) {
            canRetryLog.retryability(canRetry.getRetryabilityForLogging());
            if ( ACMFailoverLog.logger.isLoggable(Level.FINE) ) {
                com.ralrerix.webapi.acm.Log.log(ACMFailoverLog.logger, Level.FINE, canRetryLog.generate());
            } else if ( ACMFailoverLog.logger.isLoggable(Level.INFO) ) {
                if ( canRetry.mRetry == RETRY.ERROR_CAN_BE_RETRIED ) {
                    com.ralrerix.webapi.acm.Log.log(ACMFailoverLog.logger, Level.INFO, canRetryLog.generate());
                }
            }
        }
        return canRetry;
   }

    // See if the result code indicates success
    static boolean success(int resultCode){
        // Treats result codes 0, 1, 4, 19 and 21 as success and anything else as failure. For
        // example, 4 returns true, while 2 or any negative code returns false and is then looked
        // up in sErrors.
        switch (resultCode) {
            case 0:
            case 1:
            case 4:
            case 19:
            case 21: return true;
            default:
                return false;
        }
    }

    /**
     * The gates run in a fixed order: unknown master session, failover flag, success, asymmetric
     * clustering setting, exception, result code. Each earlier gate ends the decision, so a flag
     * or missing bundle yields ERROR_CANNOT_BE_RETRIED_NO_CLEANUP even for a successful call.
     */
    private static CanRetry hCanRetry(IDSSXMLSessionId.IMasterSessionId masterSessionId, 
                                      String userLogin,                                      
                                      Optional<MSTRWebAPIException> ex, 
                                      CDSSMsg invokeMsg /*Do NOT call invokeMsg.ResetPos()!!*/, 
                                      ACMFailoverLog.ICanRetryLog canRetryLog) {
    	// A master session id with no bundle cannot be failed over, because later steps need its
    	// parameters; the result uses code 0.
    	ACMMasterSessionBundle masterSessionBundle = ACMSessionIdResolver.getInstance().getMasterSessionBundle(masterSessionId);
    	if (masterSessionBundle == null){
    	    canRetryLog.invalidMasterSessionId();
            return new CanRetry(RETRY.ERROR_CANNOT_BE_RETRIED_NO_CLEANUP, 
                    SESSIONS_TO_REMOVE.NONE,
                    SESSIONS_TO_CLOSE.NONE,
                    SESSION_EXPIRATION.DONT_CHECK_EXPIRED,
                    ISERVER_EXCLUSION.NO_EXCLUSIONS,
                    PAUSE_GCM.NO_PAUSE,
                    0);
    	}
        // The logged user is the login from the connection parameters, or, when that is null, the
        // user taken from the GSS credential.
        canRetryLog.input(masterSessionBundle.mCSParams.mL != null ? masterSessionBundle.mCSParams.mL : 
            ACMSessionIdResolver.getUserFromGSSCredential(masterSessionBundle.mGSSCredential), 
            masterSessionBundle.mClusterName);
        // process flag 16 turns failover off
        if (ACMSessionIdResolver.getInstance().isProcessFlagOn(16L)){
            canRetryLog.failoverOff();
            return new CanRetry(RETRY.ERROR_CANNOT_BE_RETRIED_NO_CLEANUP, 
                                SESSIONS_TO_REMOVE.NONE,
                                SESSIONS_TO_CLOSE.NONE,
                                SESSION_EXPIRATION.DONT_CHECK_EXPIRED,
                                ISERVER_EXCLUSION.NO_EXCLUSIONS,
                                PAUSE_GCM.NO_PAUSE,
                                0);
        }
        // Read even when an exception is present, because the sErrors lookup below may still use
        // it.
        int invokeMsgResult = invokeMsg.getResultCode();
        // Success needs both no exception and a success code. An exception alongside result 0 goes
        // on to the classification below.
        if (!ex.isPresent() && 
        	success(invokeMsgResult)) {
            canRetryLog.noError();
            return new CanRetry(RETRY.NO_ERROR, 
            		            SESSIONS_TO_REMOVE.NONE,
            		            SESSIONS_TO_CLOSE.NONE,
            		            SESSION_EXPIRATION.DONT_CHECK_EXPIRED,
            		            ISERVER_EXCLUSION.NO_EXCLUSIONS,
            		            PAUSE_GCM.NO_PAUSE,
            		            invokeMsgResult);  // everything is good
        }
        // When asymmetric clustering is off, every failure is reported as non-retryable with no
        // cleanup.
        if (!ACMSessionIdResolver.getUseAsymmetricClustering()) {
            canRetryLog.useAsymmetricClusteringOff();
            return new CanRetry(RETRY.ERROR_CANNOT_BE_RETRIED_NO_CLEANUP, 
                                SESSIONS_TO_REMOVE.NONE,
                                SESSIONS_TO_CLOSE.NONE,
                                SESSION_EXPIRATION.DONT_CHECK_EXPIRED,
                                ISERVER_EXCLUSION.NO_EXCLUSIONS,
                                PAUSE_GCM.NO_PAUSE,
                                0);
        }

        // Check if the exception is retryable.
        if ( ex.isPresent() ){
            // Logged before classification, so the record shows the exception even when it turns
            // out not to be retryable.
            canRetryLog.exception(ex.get());
            CanRetry ret = exceptionIsRetryable(ex.get());
            if (ret != null) return ret;
        }

        //Check if the return code is retryable
        CanRetry retryable = sErrors.get(invokeMsgResult);
        canRetryLog.resultCode(invokeMsgResult);
        if (retryable == null) {
            canRetryLog.errorNotRetryable();
            return new CanRetry(RETRY.ERROR_CANNOT_BE_RETRIED_NO_CLEANUP,
                    SESSIONS_TO_REMOVE.NONE,
                    SESSIONS_TO_CLOSE.NONE,
                    SESSION_EXPIRATION.DONT_CHECK_EXPIRED,
                    ISERVER_EXCLUSION.NO_EXCLUSIONS,
                    PAUSE_GCM.NO_PAUSE,
                    invokeMsgResult );
        }
        // The returned copy carries the hex form of the actual result code, for example "Original
        // Error Code: 0xffffffff" for -1.
        return retryable.setOriginalError(invokeMsgResult);
    }
    
    /**
     * Returns the method name six frames above this one. The value therefore depends on the exact
     * call depth from canRetry or doRetry. Adding or removing a wrapper level changes which name
     * is logged, and a stack of fewer than seven frames would throw
     * ArrayIndexOutOfBoundsException.
     */
    private static String getExecutionName(){
        Exception e = new Exception();
        e.fillInStackTrace();
        return e.getStackTrace()[6].getMethodName();
    }

    /**
     * The first argument is the session id that failed and the second is the id to rerun with. The
     * returned message is checked by createExceptionFromCDSSMsg, so a negative result code still
     * counts as a failed retry.
     */
    static interface RetryMethod {
        CDSSMsg run(IDSSXMLSessionId mostRecentFailedSessionIdForThisCallChain, IDSSXMLSessionId sid) throws MSTRWebAPIException;
    }

    /**
     * Returns null, without rerunning, when the master session bundle is missing or any step
     * before the rerun throws. Returns invokeMsg, or rethrows optex, for
     * ERROR_CANNOT_BE_RETRIED_DO_CLEANUP. Otherwise it returns the rerun's message, or throws an
     * exception marked retryable.
     */
    static CDSSMsg doRetry(IDSSXMLSessionId.IMasterSessionId masterSessionId,
                           IDSSXMLSessionId originalSessionId,
                           IDSSXMLSessionId mostRecentFailedSessionIdForThisCallChain,
                           CanRetry canRetry,
                           RetryMethod rm,
                           CDSSMsg invokeMsg /* Do NOT call invokeMsg.ResetPos()!*/,
                           Optional<MSTRWebAPIException> optex) throws MSTRWebAPIException {
        // Set only by the thread that wins the locked re-check. It decides both the cleanup
        // outside the lock and the creation of a new session.
        boolean doCleanup = false;
        ACMFailoverLog.IRetryLog retryLog = ACMFailoverLog.RetryLog.createIRetryLog(Level.INFO);
        String executionName = "";
        if (ACMFailoverLog.logger.isLoggable(Level.INFO) ||
            ACMFailoverLog.logger.isLoggable(Level.WARNING) ||
            ACMFailoverLog.logger.isLoggable(Level.FINE)){
            executionName = getExecutionName();
        }        
        IDSSXMLSessionId correctSid;

        //Remove the bad sessions from CSIDAT and PSIDAT
        try {
            ACMSessionIdResolver sir = ACMSessionIdResolver.getInstance();
            String projectIdOfMasterSessionId = null;
            // Captured up front: a project id means the replacement is a project session,
            // otherwise a config session.
            if (masterSessionId.hasProjectId()) projectIdOfMasterSessionId = masterSessionId.getProjectId();

            ACMMasterSessionBundle masterSessionBundle = sir.getMasterSessionBundle(masterSessionId);
            
            if (masterSessionBundle == null){
                retryLog.retryFailed(0, "Could not failover because MasterSessionId doesn't exist");
                com.ralrerix.webapi.acm.Log.log(ACMFailoverLog.logger, Level.INFO, retryLog.generate());
                return null;
            }
            retryLog.input(masterSessionBundle.mCSParams.mL != null ? masterSessionBundle.mCSParams.mL :
                           ACMSessionIdResolver.getUserFromGSSCredential(masterSessionBundle.mGSSCredential),
                           executionName,
                           canRetry.mOriginalErrorForLogging,
                           masterSessionBundle.mClusterName,
                           mostRecentFailedSessionIdForThisCallChain);
            // Null means the original session is no longer mapped. A different id means another
            // thread already replaced it, and the call is rerun with that id without cleanup.
            correctSid = ACMSessionIdResolver.resolveSessionIdNoCreation(originalSessionId.getAugmentedSessionId());
            // If the sid in the maps is different than the one we are invoking with, then another call has 
            // beaten us to doing the cleanup. In this case, just change the sid in the config 
            // information and do the invocation.
            if (correctSid!= null && correctSid.equals(mostRecentFailedSessionIdForThisCallChain)){
                // Left empty unless this thread does the cleanup, so the close step never sees
                // stale ids from another thread.
                Collection<IDSSXMLSessionId> sessionsToClose = new ArrayList<IDSSXMLSessionId>();
                CDSSXMLCluster cdssXmlCluster = null;
                // try-with-resources releases the write lock even if removal or cache invalidation
                // throws into the outer catch.
                try (RWLock.Lock lock = sDoRetryLock.GetWriteLock()) {
                    // After the lock, check again that the failed sid is still the mapped one
                    correctSid = ACMSessionIdResolver.resolveSessionIdNoCreation(mostRecentFailedSessionIdForThisCallChain.getAugmentedSessionId());
                    // If the sid in the maps is different than the one we are invoking with, then another call has 
                    // beaten us to doing the cleanup. In this case, just change the sid in the config 
                    // information and do the invocation.
                    if (correctSid!= null && correctSid.equals(mostRecentFailedSessionIdForThisCallChain)){
                        // From here the maps are changed only by this thread for this failure.
                        // Later threads re-check, find the failed id unmapped or replaced, and
                        // skip cleanup.
                        doCleanup = true;
                        retryLog.doCleanUpInsideLock();
                        // Removal happens under the lock so that concurrent retries cannot both
                        // clean up after, or reuse, the same failed id.
                        sessionsToClose = removeSessionIdsFromMaps(canRetry, mostRecentFailedSessionIdForThisCallChain, masterSessionId, retryLog);
                        // Invalidate Cross Project Cache for the master session id that has a failed session
                        ACMCrossProjectCache crossProjectCache = new ACMCrossProjectCache(masterSessionId);
                        // Project results cached for this master session may refer to the removed
                        // sessions.
                        crossProjectCache.invalidate();
                        // Invalidate the fence Tier Cache
                        ACMClusterMap acmClusterMap = ACMClusterMap.getInstance();
                        // Looks up the master session's node, not the failed one, in active and
                        // inactive modes. When no node is found, the fence tier cache, membership
                        // cache and health check are all skipped.
                        CDSSXMLClusterNode clusterNode = acmClusterMap.getClusterNode(masterSessionId.getIServerNodeName(), 
                                masterSessionId.getPort(), 
                                ACMClusterMap.ACTIVE_MODES.ACTIVE_AND_INACTIVE);
                        if (clusterNode != null){
                            cdssXmlCluster = clusterNode.GetCluster();
                            String failedItLogin = sir.getUserLogin(masterSessionId);
                            // The fence tier cache entry is keyed by the master session's user
                            // login and the cluster name.
                            sir.getProjectFenceTierCache().invalidate(failedItLogin, cdssXmlCluster.getClusterName());
                            // the membership is refreshed after the lock is released
                            cdssXmlCluster.invalidateClusterMembershipCache();
                            if (canRetry.mPauseGcm == PAUSE_GCM.PAUSE){
                                // Only the HANGING result records a hang timeout for the node;
                                // other health results change nothing here.
                                HEALTH health = clusterNode.sessionlessHealthCheck();
                                if (health == HEALTH.HANGING) {
                                    ACMGCMHangMap.getInstance().setGCMHangTimeout(clusterNode, "XML API");
                                }
                            }
                        }
                    }// end of if that determines if we have the lock and we need to do cleanup
                }//end of write lock
                //do cleanup outside of lock
                if (doCleanup){
                    // The lock is released by now, so closing sessions, probing for expiry and
                    // refreshing membership run without blocking other threads' map checks.
                    retryLog.doCleanUpOutSideLock();
                    CDSSXMLServerSessionImpl serverSession = (CDSSXMLServerSessionImpl)DSSXMLClassFactory.getServerSessionInstance();
                    // correctSid equals the failed id here, so the close requests go to the failed
                    // session's node and port.
                    serverSession.putServerName(correctSid.getIServerNodeName());
                    serverSession.putPort(correctSid.getPort());
                    if (masterSessionBundle != null){
                        serverSession.putApplicationType(masterSessionBundle.mCSParams.mApplicationType);
                    }
                    // Only ids removed under the lock are candidates; failures to close are
                    // logged, not thrown.
                    closeSessionIds(sessionsToClose, canRetry, mostRecentFailedSessionIdForThisCallChain, serverSession, retryLog);
                    // Runs after the closes, so it probes only config sessions still left in the
                    // maps.
                    checkSessionsExpired(canRetry, masterSessionId, retryLog);
                    // Refreshing the cluster closes any connections that we had to other clusters,
                    // which can fail other calls currently using them.
                    if (cdssXmlCluster != null) {
                        // cdssXmlCluster is non-null only when the node was found inside the lock
                        // and its membership cache was invalidated there.
                        cdssXmlCluster.RefreshClusterMembershipEx();
                    }
                }
            }
            
            // If the session id is still invalid (from the first check above or because
            // the sessionId we were invoking with got removed in a different thread before
            // a lock could be acquired), or we did the cleanup, then we create a new session
            // on the node the master session points to, optionally excluding the failed node.
            if (doCleanup || correctSid == null){
                // The replacement is created from the master session's node and port, not the
                // failed session's, so it can land on another node of the cluster.
                CDSSXMLServerSessionImpl serverSession = (CDSSXMLServerSessionImpl)DSSXMLClassFactory.getServerSessionInstance();
                serverSession.putServerName(masterSessionId.getIServerNodeName());
                serverSession.putPort(masterSessionId.getPort());
                if (masterSessionBundle != null){
                    serverSession.putApplicationType(masterSessionBundle.mCSParams.mApplicationType);
                }
                // Stays empty unless the record asks to exclude the failed node; the key is that
                // node's name and port.
                HashSet<ACMClusterMapKey.Key> sick = new HashSet<ACMClusterMapKey.Key>();
                if ( canRetry.mIServerExclusion == ISERVER_EXCLUSION.EXCLUDE_THIS_ISERVER ) {
                    sick.add(new ACMClusterMapKey.ConnectivityKey(mostRecentFailedSessionIdForThisCallChain.getIServerNodeName(), mostRecentFailedSessionIdForThisCallChain.getPort()));
                }
                // A master session with a project id gets a new project session for it; otherwise
                // the preferred config session is fetched. Note that the project path always
                // passes Optional.of(sick), even when the set is empty.
                if (!StringUtils.isEmpty(projectIdOfMasterSessionId)) {
                    correctSid = serverSession.CreateProjectSession(
                    		masterSessionId, projectIdOfMasterSessionId, Optional.of(sick), false);        	
                    retryLog.newPsid(correctSid);
                } else {
                    correctSid = ACMSessionIdResolver.getInstance().getPreferredConfigSessionId(masterSessionId, sick.isEmpty() ? Optional.empty() : Optional.of(sick), false);       
                    retryLog.newCsid(correctSid);
                }
            }
            // Logged both when another thread already did the cleanup and when the mapped id had
            // vanished.
            if (doCleanup == false){
                retryLog.skipCleanUp();
            }
        } catch (Throwable th) {
            // Any Throwable, including Errors, from cleanup or session creation ends the retry
            // with a null return after logging.
            retryLog.exception(th);
            com.ralrerix.webapi.acm.Log.log(ACMFailoverLog.logger, Level.INFO, retryLog.generate());
            return null;
        }
        
        
        // Cleanup has been done, but the call is not rerun. The caller sees the original failure
        // again, or gets back the original message when there was no exception.
        if (canRetry.mRetry == RETRY.ERROR_CANNOT_BE_RETRIED_DO_CLEANUP) {        
            if (optex.isPresent()){
                Exception e = optex.get();
                if (e instanceof MSTRWebAPIException) throw (MSTRWebAPIException)e;
                throw new MSTRWebAPIException(e);
            }else{
                return invokeMsg;
            }
        }
        
        // See if the call will work
        CDSSMsg rmMsg;
        try {
            // The rerun receives the failed id too, so the method can tell which session it
            // replaces.
            rmMsg = rm.run(mostRecentFailedSessionIdForThisCallChain, correctSid);
        } catch (Throwable th) {
            MSTRWebAPIException e;
            if (th instanceof MSTRWebAPIException) {
                e = (MSTRWebAPIException)th;
            } else {
                e = new MSTRWebAPIException(th);
            }
            // Exceptions thrown by the rerun are wrapped if needed and always flagged retryable
            // before being rethrown.
            e.setIsRetryable(true);
            retryLog.retryFailed(th);
            com.ralrerix.webapi.acm.Log.log(ACMFailoverLog.logger, Level.INFO, retryLog.generate());

            throw e;
        }

        // if there was no exception, but the failover still didn't work
        // we need to generate an exception.
        Optional<MSTRWebAPIException> rmEx = createExceptionFromCDSSMsg(rmMsg, executionName, retryLog);
        // A rerun that returns without throwing but with a negative result code is turned into a
        // thrown exception, also flagged retryable.
        if (rmEx.isPresent()){
            rmEx.get().setIsRetryable(true);
            com.ralrerix.webapi.acm.Log.log(ACMFailoverLog.logger, Level.INFO, retryLog.generate());
            throw rmEx.get();
        }
        // the failover worked.
        retryLog.retrySucceeded();
        com.ralrerix.webapi.acm.Log.log(ACMFailoverLog.logger, Level.INFO, retryLog.generate());
        return rmMsg;
    }

    /**
     * Only negative result codes count as failure here, unlike success(). For example, -5 produces
     * an exception, while 2 yields empty even though success(2) is false.
     */
    private static Optional<MSTRWebAPIException> createExceptionFromCDSSMsg(CDSSMsg msg, 
            String exectionName,
            ACMFailoverLog.IRetryLog retryLog) {
        int presentReturnCode = msg.getResultCode();
        if (presentReturnCode >= 0)
            return Optional.empty();
        // The error text is unpacked from the message after MsgBegin. If unpacking throws, the
        // text comes from ErrorMsgLib for the result code instead.
        msg.MsgBegin();
        String errorString;
        try {
            errorString = msg.UnPackString();
        } catch (MSTRWebAPIException e){
            errorString = ErrorMsgLib.getAndFormatString(presentReturnCode);
        }
        MSTRWebAPIException ex = new MSTRWebAPIException(errorString, presentReturnCode);
        ex.setIsRetryable(true);
        retryLog.retryFailed(presentReturnCode, errorString);
        return Optional.of(ex);
    }

    /**
     * Called only under sDoRetryLock. Project session ids are handled before config session ids,
     * and every id is logged as removed or kept. The returned list holds whatever each
     * removeSessionId call returned, which is the candidate set for closing.
     */
    private static Collection<IDSSXMLSessionId> removeSessionIdsFromMaps(CanRetry canRetry,
            IDSSXMLSessionId mostRecentFailedSessionIdForThisCallChain,
            IDSSXMLSessionId.IMasterSessionId masterSessionId,
            ACMFailoverLog.IRetryLog retryLog){
        List<IDSSXMLSessionId> sessionIdsToClose = new ArrayList<IDSSXMLSessionId>();
        Collection<ProjectSessionInfo> projectSessionInfos = ACMSessionIdResolver.getInstance().getProjectSessionInfos(masterSessionId);
        for(ProjectSessionInfo psi:projectSessionInfos){
            IProjectSessionId projectSessionId = psi.mProjectSessionId;
            if (canRetry.shouldRemove(projectSessionId, mostRecentFailedSessionIdForThisCallChain)) {
                // A single removal can return several ids to close, so addAll is used rather than
                // adding the matched id.
                sessionIdsToClose.addAll(ACMSessionIdResolver.getInstance().removeSessionId(projectSessionId));
                retryLog.addPsidToRemove(projectSessionId);
            } else {
                retryLog.addPsidToKeep(projectSessionId);
            }
         }
        Collection<ConfigSessionInfo> configSessionInfos = ACMSessionIdResolver.getInstance().getConfigSessionInfos(masterSessionId);
        for(ConfigSessionInfo csi: configSessionInfos){
            IConfigSessionId configSessionId = csi.mConfigSessionId;
            if(canRetry.shouldRemove(configSessionId, mostRecentFailedSessionIdForThisCallChain)) {
                sessionIdsToClose.addAll(ACMSessionIdResolver.getInstance().removeSessionId(configSessionId));
                retryLog.addCsidToRemove(configSessionId);
            } else {
                retryLog.addCsidToKeep(configSessionId);
            }
         }
        return sessionIdsToClose;
    }

    /**
     * Filters the removed ids through shouldClose and closes the rest in one hCloseSessions call.
     * With SESSIONS_TO_CLOSE.NONE, or nothing removed, the list passed is empty. Per-session
     * failures are logged and never propagate.
     */
    private static void closeSessionIds(Collection<IDSSXMLSessionId> sessionIdsToPotentiallyClose, 
            CanRetry canRetry, 
            IDSSXMLSessionId mostRecentFailedSessionIdForThisCallChain,
            CDSSXMLServerSessionImpl serverSession,
            ACMFailoverLog.IRetryLog retryLog){
        Collection<IDSSXMLSessionId> trueSessionIdsToClose = new ArrayList<IDSSXMLSessionId>();
        for (IDSSXMLSessionId sidToPotentiallyClose:sessionIdsToPotentiallyClose) {
            if (canRetry.shouldClose(sidToPotentiallyClose, mostRecentFailedSessionIdForThisCallChain)) {
                trueSessionIdsToClose.add(sidToPotentiallyClose);
            }
        }
        Collection<ClosedSession> results = serverSession.hCloseSessions(trueSessionIdsToClose, 0, Optional.empty());
        for (ClosedSession closedSession:results){
            // An empty mEx means the close succeeded; otherwise its localized message is logged
            // with the session id.
            if (closedSession.mEx.isEmpty()) {
                retryLog.closedSid(closedSession.mSessionId);                
            } else {
                retryLog.closedSidFailed(closedSession.mSessionId, closedSession.mEx.get().getLocalizedMessage());
            }
        }
    }

    /**
     * Runs only for records with CHECK_EXPIRED and a non-null master session id. It probes each
     * mapped config session with a GetFolderID request using the isAlive timeout. Any
     * MSTRWebAPIException marks that session dead, and all dead sessions are removed in one batch.
     */
    private static void checkSessionsExpired(CanRetry canRetry, IMasterSessionId masterSessionId, ACMFailoverLog.IRetryLog retryLog) {
        if (canRetry.mSessionExpiration == SESSION_EXPIRATION.DONT_CHECK_EXPIRED) return;
        if (masterSessionId == null) return;

        // NOTE: Currently this only cleans up config session ids

        List<IConfigSessionId> deadSessions = new ArrayList<IConfigSessionId>();
        Collection<ConfigSessionInfo> configSessionInfos = ACMSessionIdResolver.getInstance().getConfigSessionInfos(masterSessionId);
        for(ConfigSessionInfo csi: configSessionInfos){
            // A fresh server session's object server is fetched for every probe.
            IDSSXMLObjectServer objectServer = DSSXMLClassFactory.getServerSessionInstance().getObjectServer();
            try {
            	// TODO: replace with validateUserSession.
                objectServer.GetFolderID(csi.mConfigSessionId.getAugmentedSessionId(), 39, ACMPreferenceReader.getIsAliveRequestTimeoutMillis().intValue(), false);
            } catch (MSTRWebAPIException ex){
                // assume the session is dead
                deadSessions.add(csi.mConfigSessionId);
                // Logged at SEVERE once per failed probe, naming the node of the dead config
                // session.
                com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, "ACMCommandRetry", "checkSessionsExpired", "get folder ID 39 failed on node " + csi.mConfigSessionId.getIServerNodeName());
            }
        }
        // Both the ids judged dead and the ids actually removed are logged, since removeSessionIds
        // returns its own collection.
        Collection removedDeadSessions = ACMSessionIdResolver.getInstance().removeSessionIds(deadSessions);
        retryLog.deadSessions(deadSessions);
        retryLog.removedDeadSessions(removedDeadSessions);
    }
    
}
