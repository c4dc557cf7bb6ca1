/*
 * Runs a daemon timer that regularly forces a refresh of cluster membership for all clusters and
 * writes a running count of runs to the refresh log. The period is read from preferences when the
 * object is built. A value of zero or less means no timer or task is created, and close then has
 * nothing to cancel. close sets a shutdown flag that the task checks before each run, then cancels
 * the task and the timer.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;

import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

class ACMRCMTimer implements AutoCloseable {
    private final Optional<Timer> mRCMTimer;
    private AtomicBoolean mShutDown = new AtomicBoolean(false);
    private final Optional<TimerTask> mTimerTask;
    /**
     * Static, so the count is shared by all instances and keeps growing across timers.
     */
    private static AtomicLong sCount = new AtomicLong(0);

    ACMRCMTimer() {
        int msTimeInterval = ACMPreferenceReader.getRCMTimerPeriodSeconds();

        Timer rcmTimer = null;
        RCMTimerTask timerTask = null;
        if (msTimeInterval > 0) {
            rcmTimer = new Timer("RCMThread", true);
            timerTask = new RCMTimerTask();
            // The preference value is treated as seconds and converted to milliseconds here, so a
            // setting of 30 schedules a run every 30000 ms. The delay of 0 makes the first refresh
            // run at once.
            rcmTimer.schedule(timerTask, 0, msTimeInterval * 1000L);
        }
        this.mRCMTimer = Optional.ofNullable(rcmTimer);
        this.mTimerTask = Optional.ofNullable(timerTask);
    }

    @Override
    public void close() {
        this.mShutDown.set(true);
        this.mTimerTask.ifPresent(TimerTask::cancel);
        this.mRCMTimer.ifPresent(Timer::cancel);
    }

    private class RCMTimerTask extends TimerTask {
        @Override
        public void run() {
            // Stops a run that was already under way when close was called.
            if (ACMRCMTimer.this.mShutDown.get()) {
                return;
            }

            try {
                forceRefreshClusterMembershipAll();
                logToACMRefreshClusterMembershipLog();
            } catch (RuntimeException e) {
                // Keep the timer thread alive so later scheduled refreshes still run.
                if (ACMRefreshClusterMembershipLog.logger.isLoggable(Level.INFO)) {
                    ACMRefreshClusterMembershipLog.logger.logp(Level.INFO, "RCMThread", "run",
                            "<RCMTimerTask><error>" + e + "</error></RCMTimerTask>");
                }
            }
        }

        private void logToACMRefreshClusterMembershipLog() {
            if (!ACMRefreshClusterMembershipLog.logger.isLoggable(Level.INFO)) {
                return;
            }

            // Incremented only when INFO is loggable, so it counts logged runs rather than every
            // run.
            sCount.getAndIncrement();

            StringBuilder buffer = new StringBuilder();
            buffer.append("<RCMTimerTask>")
                    .append("<count>").append(sCount.get()).append("</count>")
                    .append("</RCMTimerTask>");
            ACMRefreshClusterMembershipLog.logger.logp(Level.INFO, "RCMThread", "run", buffer.toString());
        }

        private void forceRefreshClusterMembershipAll() {
            // refreshClusterEx(null, ...) means to refresh all clusters.
            ((CDSSXMLAdmin) DSSXMLClassFactory.getAdminInstance()).refreshClusterEx(null, -1, IDSSXMLAdmin.FORCE_INVALIDATE.YES);
        }
    }
}
