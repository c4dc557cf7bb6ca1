// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.log;

/**
 * Performance logging. Records go to the java.util.logging logger named after this class plus
 * ".performance", at level FINE; timing is on when that logger is loggable at FINE.
 */
public final class MSTRLog {

    /** Status bit: performance timing is enabled. */
    private static final int PERFORMANCE_TIMING = 1;

    private static final java.util.logging.Logger PERF_LOGGER =
            java.util.logging.Logger.getLogger(MSTRLog.class.getName() + ".performance");

    private MSTRLog() {
    }

    /**
     * Returns the performance log status bits; bit 0 enables timing.
     */
    public static int getPerformanceLogStatus() {
        return PERF_LOGGER.isLoggable(Level.FINE) ? PERFORMANCE_TIMING : 0;
    }

    /**
     * Writes one performance record of the given kind for a component.
     */
    public static void logPerformance(int kind, String component, String message) {
        PERF_LOGGER.logp(Level.FINE, component, "kind=" + kind, message);
    }
}
