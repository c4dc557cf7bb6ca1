/*
 * Reads named system preferences, turns them into typed values and caches them for the static
 * getters. Each getter creates its reader lazily under the class lock. get then fetches the text
 * from the system default preferences, parses it with a Parser and passes the result through an
 * Adjuster. Anything thrown along the way falls back to the unadjusted default. The cached value
 * lives in mValue under one shared read-write lock. Once a value is cached it is never reread, so
 * later preference changes are not seen. set can replace the cached value at any time.
 */
package com.ralrerix.webapi;

import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.restApi.RestClient;
import com.ralrerix.webapi.utils.RWLock;

import java.util.Optional;

public class ACMPreferenceReader<T> {
    private final String mName;
    private final T mDefaultValue;
    /**
     * One static lock is shared by every reader instance, so loading one preference blocks readers
     * of all of them.
     */
    private static final RWLock sLock = new RWLock();
    /**
     * Empty until the first get or set, and never emptied afterwards, so each reader looks up its
     * preference at most once.
     */
    private Optional<T> mValue = Optional.empty();
    private final Parser<T> mParser;
    private final Adjuster<T> mAdjuster;

    /**
     * The value is preset here, so get returns it without ever reading the system preferences.
     */
    private ACMPreferenceReader(String name, T defaultValue, Parser<T> parser, Adjuster<T> adjuster, T value) {
        this(name, defaultValue, parser, adjuster);
        this.set(value);
    }

    private ACMPreferenceReader(String name, T defaultValue, Parser<T> parser, Adjuster<T> adjuster) {
        this.mName = name;
        this.mDefaultValue = defaultValue;
        this.mParser = parser;
        this.mAdjuster = adjuster;
    }

    /**
     * Fast path under the read lock. A miss re-checks under the write lock, since another thread
     * may have loaded the value in between.
     */
    private T get() {
        try (RWLock.Lock lock = sLock.GetReadLock()) {
            if (this.mValue.isPresent()) {
                return this.mValue.get();
            }
        }

        try (RWLock.Lock lock = sLock.GetWriteLock()) {
            if (this.mValue.isPresent()) {
                return this.mValue.get();
            }

            try {
                String value = PreferencesMgr.getInstance().getSysDefaultPreferences().getValue(mName);
                // Parsing comes before adjusting: the text "30" for requestTimeOut becomes 30,
                // then 30000.
                mValue = Optional.of(this.mAdjuster.adjust(this.mParser.parse(value)));
            } catch (Throwable throwable) {
                // Anything thrown by the lookup, the parser or the adjuster lands here, and the
                // default is cached without passing through the adjuster. Example: the text "abc"
                // for requestTimeOut fails parseInt and yields 120000.
                mValue = Optional.of(this.mDefaultValue);
            }

            return this.mValue.get();
        }
    }

    /**
     * Replaces any cached value exactly as given. It is neither parsed nor adjusted.
     */
    private void set(T value) {
        try (RWLock.Lock lock = sLock.GetWriteLock()) {
            this.mValue = Optional.of(value);
        }
    }

    /**
     * Static synchronized, so only one reader per preference is ever created. The class lock is
     * held through get, so a first call waits for the preference lookup.
     */
    static synchronized Integer getRequestTimeoutMillis() {
        if (sRequestTimeoutMillis == null) {
            // The preference is in seconds and is multiplied by 1000; the default 120000 is
            // already milliseconds.
            sRequestTimeoutMillis = new ACMPreferenceReader<>("requestTimeOut", 120000, new IntegerParser(), new IntegerMultiplierAdjuster(1000));
        }

        return sRequestTimeoutMillis.get();
    }

    /**
     * Before any get, the value is preset through the five-argument constructor, so the preference
     * is never read. Afterwards the cached value is simply replaced. Either way it is stored
     * without the seconds-to-milliseconds multiplier.
     */
    static synchronized void setRequestTimeoutMillis(Integer value) {
        if (sRequestTimeoutMillis == null) {
            sRequestTimeoutMillis = new ACMPreferenceReader<>("requestTimeOut", 120000, new IntegerParser(), new IntegerMultiplierAdjuster(1000), value);
        } else {
            synchronized (ACMPreferenceReader.class) {
                sRequestTimeoutMillis.set(value);
            }
        }
    }

    static synchronized Integer getIsAliveRequestTimeoutMillis() {
        if (sIsAliveRequestTimeoutMillis == null) {
            sIsAliveRequestTimeoutMillis = new ACMPreferenceReader<>("isAliveRequestTimeoutMillis", 10000, new IntegerParser(), new NullAdjuster<>());
        }

        return sIsAliveRequestTimeoutMillis.get();
    }

    /**
     * The only Long preference, so the interval can exceed the int range.
     */
    public static synchronized Long getIsAliveCheckIntervalMillis() {
        if (sIsAliveCheckIntervalMillis == null) {
            sIsAliveCheckIntervalMillis = new ACMPreferenceReader<>("isAliveCheckIntervalMillis", 30000L, new LongParser(), new NullAdjuster<>());
        }

        return sIsAliveCheckIntervalMillis.get();
    }

    public static synchronized Boolean getReuseRestoredSession() {
        if (sReuseRestoredSession == null) {
            sReuseRestoredSession = new ACMPreferenceReader<>("reuseRestoredSession", false, new BooleanParser(), new NullAdjuster<>());
        }

        return sReuseRestoredSession.get();
    }

    public static synchronized Integer getRCMCacheTimeout() {
        if (sRCMCacheTimeout == null) {
            sRCMCacheTimeout = new ACMPreferenceReader<>("RCMCacheTimeout", 60, new IntegerParser(), new NullAdjuster<>());
        }

        return sRCMCacheTimeout.get();
    }

    public static synchronized Integer getDIAlternativeSessionRequestTimeout() {
        if (sDIAlternativeSessionRequestTimeout == null) {
            sDIAlternativeSessionRequestTimeout = new ACMPreferenceReader<>("DIAlternativeSessionRequestTimeout", RestClient.DEFAULT_HTTP_READ_TIMEOUT, new IntegerParser(), new NullAdjuster<>());
        }

        return sDIAlternativeSessionRequestTimeout.get();
    }

    public static synchronized Integer getRCMTimerPeriodSeconds() {
        if (sRCMTimerPeriodSeconds == null) {
            // 0 means the refresh timer is not started (see ACMRCMTimer).
            sRCMTimerPeriodSeconds = new ACMPreferenceReader<>("rcmTimerPeriod", 0, new IntegerParser(), new NullAdjuster<>());
        }

        return sRCMTimerPeriodSeconds.get();
    }

    /**
     * Applied only to a successfully parsed value, never to the default.
     */
    private interface Adjuster<V> {
        V adjust(V value);
    }

    /**
     * A null string throws here, and get then caches the default false.
     */
    private static class BooleanParser implements Parser<Boolean> {
        @Override
        public Boolean parse(String value) {
            // Only "true" or "1", in any case, give true; any other text gives false.
            return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1");
        }
    }

    private static class IntegerMultiplierAdjuster implements Adjuster<Integer> {
        private final Integer mAdjustment;

        IntegerMultiplierAdjuster(Integer adjustment) {
            this.mAdjustment = adjustment;
        }

        @Override
        public Integer adjust(Integer value) {
            // Example: "30" seconds gives 30000. The int product wraps for inputs above 2147483.
            return value * this.mAdjustment;
        }
    }

    /**
     * parseInt does not trim, so text such as " 30" throws and the reader falls back to its
     * default.
     */
    private static class IntegerParser implements Parser<Integer> {
        @Override
        public Integer parse(String value) {
            return Integer.parseInt(value);
        }
    }

    private static class LongParser implements Parser<Long> {
        @Override
        public Long parse(String value) {
            return Long.parseLong(value);
        }
    }

    /**
     * Returns the parsed value unchanged. Every preference except requestTimeOut uses it.
     */
    private static class NullAdjuster<W> implements Adjuster<W> {
        @Override
        public W adjust(W value) {
            return value;
        }
    }

    private interface Parser<U> {
        U parse(String value);
    }

    /**
     * Each reader stays null until its getter, or for the request timeout its setter, first runs.
     * All of them are read and assigned only inside static synchronized methods.
     */
    private static ACMPreferenceReader<Integer> sRequestTimeoutMillis = null;
    private static ACMPreferenceReader<Integer> sIsAliveRequestTimeoutMillis = null;
    private static ACMPreferenceReader<Long> sIsAliveCheckIntervalMillis = null;
    private static ACMPreferenceReader<Boolean> sReuseRestoredSession = null;
    private static ACMPreferenceReader<Integer> sRCMCacheTimeout = null;
    private static ACMPreferenceReader<Integer> sDIAlternativeSessionRequestTimeout = null;
    private static ACMPreferenceReader<Integer> sRCMTimerPeriodSeconds = null;
}
