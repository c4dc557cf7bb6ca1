/*
 * Pairs a ReentrantLock with one Condition so each method takes and releases the lock itself;
 * signal wakes one waiting thread, signalAll wakes every one, and await returns false when the
 * timeout passes without a signal. No flag is kept, so a signal sent while nobody waits is not
 * remembered.
 */
package com.ralrerix.webapi;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ACMSignaller {
    final Lock mLock = new ReentrantLock();
    final Condition mCondition = mLock.newCondition();

    void signal() {
        mLock.lock();
        try {
            mCondition.signal();
        } finally {
            mLock.unlock();
        }
    }

    void signalAll() {
        mLock.lock();
        try {
            mCondition.signalAll();
        } finally {
            mLock.unlock();
        }
    }

    boolean await(long milliseconds) throws InterruptedException {
        mLock.lock();
        try {
            return mCondition.await(milliseconds, TimeUnit.MILLISECONDS);
        } finally {
            mLock.unlock();
        }
    }
}
