package com.ralrerix.webapi.utils;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Read/write lock for try-with-resources: GetReadLock() and GetWriteLock() acquire, closing the returned
 * Lock releases. Both are reentrant, and a thread holding the write lock may take the read lock. A thread
 * holding only the read lock must release it before taking the write lock, or it waits forever.
 */
public class RWLock {

    private final ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();

    public RWLock() {
    }

    /**
     * An acquired lock; close() releases it and throws nothing.
     */
    public static final class Lock implements AutoCloseable {
        private final java.util.concurrent.locks.Lock mHeld;

        private Lock(java.util.concurrent.locks.Lock held) {
            held.lock();
            mHeld = held;
        }

        @Override
        public void close() {
            mHeld.unlock();
        }
    }

    /**
     * Waits for and takes the shared read lock.
     */
    public Lock GetReadLock() {
        return new Lock(mLock.readLock());
    }

    /**
     * Waits for and takes the exclusive write lock.
     */
    public Lock GetWriteLock() {
        return new Lock(mLock.writeLock());
    }
}
