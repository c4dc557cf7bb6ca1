package com.ralrerix.webapi.acm;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.ACMRememberMeEnabled;
import com.ralrerix.webapi.ACMSessionIdResolver;
import com.ralrerix.webapi.utils.RWLock;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * <P>
 * Contains the Time-to-live information about Session And Master Session
 *
 */
public abstract class ACMTimeToLive {
    /**
     * One day in seconds (86,400). This is the fallback idle timeout when neither the caller nor
     * the preference gives a positive value.
     */
    private static final int ONE_DAY = 24*60*60;

    /**
     * Idle timeout in seconds, used in place of any non-positive timeout. It is read once at class
     * load, so a later preference change does not affect it.
     */
    private static final int sIdleTimeoutWhenIServerIsNegative;
    static {
        int idleTO = ONE_DAY;
        // Any failure reading or parsing the preference, such as a missing key or non-numeric
        // text, is ignored and leaves the one-day default.
        try {
            idleTO = Integer.parseInt(PreferencesMgr.getInstance().getSysDefaultPreferences()
                    .getValue("idleTimeoutWhenIServerIsNegative"));
        } catch (Throwable t) {
            //some thing goes wrong, ignore the exception.
        }
        // A zero or negative preference value is also replaced by one day.
        sIdleTimeoutWhenIServerIsNegative = idleTO > 0 ?idleTO : ONE_DAY;
    }

    /**
     * Non-positive timeouts become the fallback and positive ones stay as they are. For example, 0
     * or -1 become 86,400 by default, while 1800 stays 1800.
     */
    private static int resolveIdleTimeout(int idleTimeout)
    {
        return idleTimeout <= 0 ?sIdleTimeoutWhenIServerIsNegative : idleTimeout;
    }

    /**
     * The number of seconds until a session expires.
     */
    protected int mIdleTimeout;

    /**
     * Contains the Time-to-live for a session.
     */
    protected final Calendar mTtl;

    /**
     * Number of seconds since midnight, this is derived from ttl.
     */
    protected int mTtlSecsSinceMidnight;

    protected final RWLock mLock;

    /**
     * Sets the ttl to loginTime plus the resolved idle timeout.
     */
    private ACMTimeToLive(Calendar logInTime, int idleTimeout) {
        mIdleTimeout = resolveIdleTimeout(idleTimeout);
        // Placeholder only: both the calendar time and mTtlSecsSinceMidnight are overwritten by
        // extendTtlByIdleTimeout below.
        mTtl = new GregorianCalendar();
        mTtlSecsSinceMidnight = getSecondsSinceMidnight(mTtl);
        mLock = ACMSessionIdResolver.getInstance().getLock();

        // This calls the two-argument form directly. So a MasterSessionTTL's first ttl uses the
        // real session timeout, and the master idle timeout applies only from the first
        // one-argument extension.
        extendTtlByIdleTimeout(logInTime, mIdleTimeout);
    }

    /**
     * The ttl instant is copied into a new Calendar, so later changes to one ttl do not move the
     * other. The lock object is shared, and the seconds-since-midnight value is taken as given,
     * not recomputed.
     */
    private ACMTimeToLive(int idleTimeout, Calendar ttl, int ttlSecsSinceMidnight, RWLock theLock)
    {
        mIdleTimeout = resolveIdleTimeout(idleTimeout);
        mTtl = Calendar.getInstance();
        mTtl.setTime(ttl.getTime());
        mTtlSecsSinceMidnight = ttlSecsSinceMidnight;
        mLock = theLock;
    }




    /**
     * Returns the number of seconds until a session expires.
     *
     * @return the number of seconds until a session expires
     */
    public int getIdleTimeout() {

        try (RWLock.Lock readLock = mLock.GetReadLock()) {
            return mIdleTimeout;
        }
    }



    /**
     * Returns the Time-to-live for a session.
     *
     * @return the Time-to-live for a session
     */
    @Deprecated
    public Calendar getTtl() {
        try (RWLock.Lock rl = mLock.GetReadLock()) {
            return mTtl;
        }
    }


    /**
     * Set the Time-to-live for a session and recompute its seconds since midnight.
     *
     * @param ttl the Time-to-live
     */
    public void setTtl(Calendar ttl) {
        // Copies the instant instead of keeping the caller's Calendar. Both fields change under
        // one write lock, so readers never see a ttl and a seconds value that disagree.
        try (RWLock.Lock rl = mLock.GetWriteLock()) {
            mTtl.setTime(ttl.getTime());
            mTtlSecsSinceMidnight = getSecondsSinceMidnight(mTtl);
        }
    }

    public boolean isExpired(Calendar currentTime){
        try (RWLock.Lock readLock = mLock.GetReadLock()) {
            // Strictly before: a ttl equal to currentTime is not yet expired.
            return (mTtl.compareTo(currentTime) < 0);
        }
    }

    /**
     * Returns the Time-to-live for a session in seconds since midnight.
     *
     * @return the Time-to-live for a session in seconds
     */
    public int getSecsSinceMidnight() {
        try (RWLock.Lock Lock = mLock.GetReadLock()) {
            return mTtlSecsSinceMidnight;
        }
    }

    /**
     * Extends from the given time using this object's idle timeout. MasterSessionTTL overrides
     * this to use the master idle timeout instead.
     */
    public void extendTtlByIdleTimeout(Calendar aTtl){
        extendTtlByIdleTimeout(aTtl, mIdleTimeout);
    }

    /**
     * Set the Time-to-live for a session to the given time plus the idle timeout.
     *
     * @param aTtl the time the idle timeout is added to
     * @param aIdleTimeout the idle timeout of the session, in seconds.
     */
    protected void extendTtlByIdleTimeout(Calendar aTtl, int aIdleTimeout) {
        // Resolved before taking the lock; a non-positive argument becomes the fallback timeout.
        int actualIdleTimeout = resolveIdleTimeout(aIdleTimeout);

        try (RWLock.Lock rwLock = mLock.GetWriteLock()){
            // Works on a fresh Calendar, so the caller's aTtl is never modified. For example, aTtl
            // at 10:00:00 today plus 1800 seconds gives 10:30:00, which is 37,800 seconds since
            // midnight.
            Calendar ttl = Calendar.getInstance();
            ttl.setTime(aTtl.getTime());
            ttl.add(Calendar.SECOND, actualIdleTimeout);
            mTtl.setTime(ttl.getTime());
            mTtlSecsSinceMidnight = getSecondsSinceMidnight(mTtl);
        }
    }

    /**
     * Measured from today's midnight in the default time zone, not from midnight of c's day. A ttl
     * on a later day gives more than 86,400 (01:00 tomorrow gives 90,000), and one on an earlier
     * day gives a negative value.
     */
    private static int getSecondsSinceMidnight(Calendar c) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return (int) ((c.getTimeInMillis() - midnight.getTimeInMillis()) / 1000);
    }

    /**
     * Master session related information, this object may be shared into multiple real session objects.
     */
    public static class MasterSessionTTL extends ACMTimeToLive
    {
        /**
         * Idle timeout used when the master ttl is extended; non-positive input is resolved to the
         * fallback.
         */
        private int mMasterIdleTimeout;
        /**
         * Absolute expiry in epoch seconds, or -1 when remember-me is off or no positive timeout
         * was given.
         */
        private final long mMasterAbsoluteTimeout;
        private final long mMasterCreationTime;

        /**
         * @param aLogInTime
         * @param aRealSessionTimeout - the real session(session with Web Extension server) timeout
         * @param aMasterSessionIdleTimeout - the master session idle timeout period in seconds
         * @param aMasterAbsoluteTimeout - the master session absolute timeout in minute
         */
        public MasterSessionTTL(Calendar aLogInTime, int aRealSessionTimeout, int aMasterSessionIdleTimeout, int aMasterAbsoluteTimeout) {
            super(aLogInTime, aRealSessionTimeout);
            mMasterIdleTimeout = resolveIdleTimeout(aMasterSessionIdleTimeout);

            boolean rememberMeEnabled = ACMRememberMeEnabled.getAuthRememberMeEnabled();
            // Login time truncated to whole epoch seconds.
            mMasterCreationTime = aLogInTime.getTimeInMillis()/1000;
            if ( rememberMeEnabled && aMasterAbsoluteTimeout > 0) {
                // The timeout is in minutes. For example, login at epoch second 1,000,000 with 120
                // minutes gives 1,007,200.
                mMasterAbsoluteTimeout = mMasterCreationTime + aMasterAbsoluteTimeout * 60;
                Log.logger.logp(Level.INFO, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(),
                        "mMasterAbsoluteTimeout is " + mMasterAbsoluteTimeout + " Remember me feature is turned on.");
            } else {
                mMasterAbsoluteTimeout = -1;
                Log.logger.logp(Level.INFO, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(),
                        "mMasterAbsoluteTimeout is -1. Remember me feature is turned off.");
            }
        }

        public int getMasterIdleTimeout() {
            try (RWLock.Lock Lock = mLock.GetReadLock()) {
                return mMasterIdleTimeout;
            }
        }

        /**
         * Read without the lock because the field is final and set only in the constructor.
         */
        public long getMasterAbsoluteTimeout(){
            return mMasterAbsoluteTimeout;
        }

        public long getMasterCreationTime(){
            return mMasterCreationTime;
        }


        /**
         * Extending a master ttl always uses the master idle timeout, never the real session
         * timeout given to the constructor.
         */
        @Override
        public void extendTtlByIdleTimeout(Calendar aTtl){
            extendTtlByIdleTimeout(aTtl, mMasterIdleTimeout);
        }


        /**
         * When an absolute deadline is set, only that deadline counts and the idle ttl is ignored.
         * Without one, expiry falls back to the idle ttl.
         */
        @Override
        public boolean isExpired(Calendar currentTime) {
            if (mMasterAbsoluteTimeout == -1) {
                Log.logger.logp(Level.INFO, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(),
                        "mMasterAbsoluteTimeout is -1. Remember me feature is turned off. Master Session Id lifetime is controlled by time to live");
                return super.isExpired(currentTime);
            }
            // Compared in milliseconds and strictly after, so a currentTime equal to the deadline
            // is still live.
            if (currentTime.getTimeInMillis() > mMasterAbsoluteTimeout * 1000){
                return true;
            }
            return false;
        }
    }


    /**
     * Real session related information,
     */
    public static class RealSessionTTL extends ACMTimeToLive{
        /**
         * @param aLoginTime
         * @param aIdleTimeout real session timeout
         */
        public RealSessionTTL(Calendar aLoginTime, int aIdleTimeout) {
            super(aLoginTime, aIdleTimeout);
        }

        private RealSessionTTL(int idleTimeout, Calendar mTTL, int mTTLSecondSinceMidNight, RWLock theLock) {
            super(idleTimeout, mTTL, mTTLSecondSinceMidNight, theLock);
        }

        /**
         * Builds a real session TTL from a master one. It copies the master's real session timeout
         * (not its master idle timeout) and its current ttl instant, and shares the master's lock.
         */
        public  RealSessionTTL(MasterSessionTTL masterSessionTTL)
        {
            super(masterSessionTTL.mIdleTimeout, masterSessionTTL.mTtl, masterSessionTTL.mTtlSecsSinceMidnight, masterSessionTTL.mLock);

        }

    }

}
