package com.ralrerix.webapi.utils;

import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.Log;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Runs a task periodically on its own daemon thread. Runs fall on multiples of the period counted from
 * the epoch (with 5 minutes: hh:00, hh:05, ...); the first run is at the first such time after creation.
 * A run that takes longer than the period skips the times it overran. close() stops the schedule.
 */
public interface IScheduler<T> extends AutoCloseable {

    /**
     * The work done on each run. now is the scheduled time of the run; arg is null for a scheduled run.
     */
    interface ITask<T> {
        void run(Calendar now, T arg);
    }

    /**
     * Returns the next n scheduled run times, earliest first. Called from a running task, the first one
     * is the run after the current one.
     */
    ArrayList<Calendar> getNextRuns(int n);

    /**
     * Stops the schedule. A run in progress finishes; no further run starts.
     */
    @Override
    void close();

    final class Factory {

        private Factory() {
        }

        /**
         * Starts a daemon thread named name that runs task every periodMinutes minutes.
         *
         * @throws IllegalArgumentException if periodMinutes is not positive
         */
        public static <T> IScheduler<T> getInstance(String name, int periodMinutes, ITask<T> task) {
            if (periodMinutes <= 0) {
                throw new IllegalArgumentException("periodMinutes must be positive: " + periodMinutes);
            }
            Scheduler<T> scheduler = new Scheduler<>(name, periodMinutes * 60L * 1000L, task);
            scheduler.start();
            return scheduler;
        }

        private static final class Scheduler<T> implements IScheduler<T>, Runnable {

            private static final String CLASSNAME = "com.ralrerix.webapi.utils.IScheduler";

            private final String mName;
            private final long mPeriodMillis;
            private final ITask<T> mTask;
            private final Object mMonitor = new Object();
            private final Thread mThread;
            private boolean mClosed = false;

            Scheduler(String name, long periodMillis, ITask<T> task) {
                mName = name;
                mPeriodMillis = periodMillis;
                mTask = task;
                mThread = new Thread(this, name);
                mThread.setDaemon(true);
            }

            void start() {
                mThread.start();
            }

            /**
             * The first scheduled time strictly after timeMillis.
             */
            private long nextAfter(long timeMillis) {
                return (Math.floorDiv(timeMillis, mPeriodMillis) + 1) * mPeriodMillis;
            }

            private static Calendar toCalendar(long timeMillis) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(timeMillis);
                return c;
            }

            @Override
            public ArrayList<Calendar> getNextRuns(int n) {
                ArrayList<Calendar> ret = new ArrayList<>(Math.max(n, 0));
                long next = nextAfter(System.currentTimeMillis());
                for (int i = 0; i < n; i++) {
                    ret.add(toCalendar(next + i * mPeriodMillis));
                }
                return ret;
            }

            @Override
            public void run() {
                long next = nextAfter(System.currentTimeMillis());
                while (true) {
                    synchronized (mMonitor) {
                        long now = System.currentTimeMillis();
                        while (!mClosed && now < next) {
                            try {
                                mMonitor.wait(next - now);
                            } catch (InterruptedException e) {
                                return;
                            }
                            now = System.currentTimeMillis();
                        }
                        if (mClosed) {
                            return;
                        }
                    }
                    try {
                        mTask.run(toCalendar(next), null);
                    } catch (RuntimeException e) {
                        // A failing run must not end the schedule.
                        Log.logger.logp(Level.SEVERE, CLASSNAME, "run", "EXCEPTION in " + mName, e);
                    }
                    next = nextAfter(Math.max(next, System.currentTimeMillis()));
                }
            }

            @Override
            public void close() {
                synchronized (mMonitor) {
                    mClosed = true;
                    mMonitor.notifyAll();
                }
            }
        }
    }
}
