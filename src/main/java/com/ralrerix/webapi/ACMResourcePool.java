/*
 * Hands out resources built by a supplied functor and tracks them in two maps, one for available
 * resources and one for in-use resources, both guarded by a single read/write lock. checkout asks
 * the governor, which calls resourceAcquisition repeatedly and waits on the shared signaller
 * whenever that returns empty. resourceAcquisition reuses an available resource, or creates one
 * outside the lock when the total count plus pending creations is below the governor's limit.
 * Closing the returned Checkout calls checkin, which makes the resource available again and
 * schedules a timer task to close it after an hour unless it is reused first. clearResources and
 * close drain the maps and close resources outside the lock.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.acm.Log;
import com.ralrerix.webapi.utils.RWLock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A generic impl of a resource pool with certain behaviors.
 * <p>
 * Threadsafe/MT.
 * <p>
 * Stats:
 * <p>
 * TotalCheckoutSuccess==TotalNews+TotalReuse
 */
class ACMResourcePool<TResource extends ACMResource<TResource>, TParent> implements AutoCloseableNoThrow, ACMResourcePoolGovernor.GovernedResourceAcquisition<TResource, TParent> {
    /**
     * The counters are updated without the pool lock, so each one is exact but they are not
     * updated together.
     */
    static class Stats {
        final AtomicLong mTotalCheckoutSuccess = new AtomicLong(0);
        final AtomicLong mTotalWaits = new AtomicLong(0);
        final AtomicLong mTotalCheckoutFails = new AtomicLong(0);
        final AtomicLong mTotalNews = new AtomicLong(0);
        final AtomicLong mTotalReuse = new AtomicLong(0);
        final AtomicLong mTotalCheckins = new AtomicLong(0);
        final AtomicLong mTotalTimedOut = new AtomicLong(0);

        /**
         * Each counter is copied separately, so a snapshot taken while checkouts run may briefly
         * show success not yet equal to news plus reuse.
         */
        Stats Clone() {
            Stats ret = new Stats();
            ret.mTotalCheckoutSuccess.set(mTotalCheckoutSuccess.get());
            ret.mTotalWaits.set(mTotalWaits.get());
            ret.mTotalCheckoutFails.set(mTotalCheckoutFails.get());
            ret.mTotalNews.set(mTotalNews.get());
            ret.mTotalReuse.set(mTotalReuse.get());
            ret.mTotalCheckins.set(mTotalCheckins.get());
            ret.mTotalTimedOut.set(mTotalTimedOut.get());
            return ret;
        }
    }

    /**
     * Handle returned by checkout; closing it hands the resource back through checkin, so
     * try-with-resources always returns it. A second close does nothing.
     */
    static class Checkout<TResource extends ACMResource<TResource>> implements AutoCloseable {
        @Override
        public void close() {
            // compareAndSet lets only the first close reach checkin, so one handle can never
            // return its resource twice.
            if (mClosed.compareAndSet(false, true))
                mPool.checkin(mResource);
        }

        private final AtomicBoolean mClosed = new AtomicBoolean(false);

        public final TResource mResource;

        /**
         * The constructor is private, so checkout is the only producer of handles.
         */
        private<TParent> Checkout(TResource resource, ACMResourcePool<TResource, TParent> pool) {
            mResource = resource;
            mPool = pool;
        }

        private final ACMResourcePool<TResource,?> mPool;
    }

    @FunctionalInterface
    public interface Functor<TResource extends ACMResource<TResource>, TParent> {
        /**
         * Called by resourceAcquisition outside the lock, with the port already resolved. If it
         * throws, the pending-creation slot is released and a waiter is signalled.
         */
        TResource New(String nodename, int port, TParent parent) throws MSTRWebAPIException;
    }

    // milliseconds to keep inactive connections in the pool
    private static final int sResourceCacheTime = 1000 * 60 * 60;

    /**
     * Guards both pools, mTasks and mPendingNews.
     */
    private final RWLock mRWLock = new RWLock();

    /**
     * Shared with the governor: a signal after checkin or after a failed creation wakes one
     * waiting checkout so it can retry.
     */
    private final ACMSignaller mSignaller;

    private final ACMResourcePool.Pool<TResource> mAvailablePool;
    private final ACMResourcePool.Pool<TResource> mInUsePool;
    private final String mNodeName;
    private final int mPort;
    /**
     * Applied to every newly created resource, and reapplied to all current resources by the
     * public setter.
     */
    private final AtomicBoolean mKeepAlive = new AtomicBoolean();

    /**
     * A daemon timer (second argument true), so it does not keep the JVM alive; it runs the
     * idle-close tasks.
     */
    private final Timer mTimer;
    /**
     * Maps each available resource to its pending close task; entries are added by the
     * CloseResourceTask constructor and removed by cancelTask.
     */
    private final HashMap<TResource, CloseResourceTask> mTasks = new HashMap<>();
    /**
     * Resources being created outside the lock; guarded by mRWLock.
     */
    private int mPendingNews = 0;
    private final ACMResourcePoolGovernor<TResource, TParent> mGovernor;

    /**
     * Read without the lock by checkout and checkin, so close can refuse new work before it takes
     * the lock.
     */
    private final AtomicBoolean mClosingThePool = new AtomicBoolean(false);

    private final Functor<TResource, TParent> mFunctor;

    private final Stats mStats;

    /**
     * size becomes the governor's initial limit on available plus in-use plus pending resources.
     */
    ACMResourcePool(String nodeName, int port, boolean keepAlive, int size, Functor<TResource, TParent> newResourceFunctor) {
        Log.log(ACMResourcePoolLog.logger, Level.FINE, "<Create NodeName=\"" + nodeName + ":" + port + "\"/>");
        mNodeName = nodeName;
        mPort = port;
        mKeepAlive.set(keepAlive);
        mSignaller = new ACMSignaller();
        mGovernor = new ACMResourcePoolGovernor<>(size, this, mSignaller);
        mTimer = new Timer("ConnPool-" + mNodeName, true);
        mFunctor = newResourceFunctor;
        mStats = new Stats();
        mAvailablePool = new ACMResourcePool.Pool<>(nodeName, port);
        mInUsePool = new ACMResourcePool.Pool<>(nodeName, port);
    }

    /**
     * checkout a polled resource or a new one if availablePool is empty and size < resourceCount
     * <p>
     * Max time waiting for a resource handled in ACMResourcePoolGovernor::governedResourceAcquisition
     */
    Checkout<TResource> checkout(TParent parent) throws MSTRWebAPIException {
        if (mClosingThePool.get())
            throw new MSTRWebAPIException("Cannot get a " + " because the pool is being closed");
        // The finally block uses this flag to count an exception from the governor, such as a
        // timeout or shutdown, as a failed checkout.
        boolean succeeded = false;
        try {
            TResource resourceCheckOut = mGovernor.governedResourceAcquisition(parent);
            Checkout<TResource> ret = new Checkout<>(resourceCheckOut, this);
            succeeded = true;
            return ret;
         } finally {
            if (succeeded) {
                mStats.mTotalCheckoutSuccess.incrementAndGet();
                LogStats("Checkout");
            } else {
                mStats.mTotalCheckoutFails.incrementAndGet();
                LogStats("CheckoutFail");
            }
        }
    }

    /**
     * Runs only when FINER is enabled; each count is read separately, so the logged numbers can
     * come from slightly different moments.
     */
    private void LogStats(String expl) {
        Level level = Level.FINER;
        // Stats logging: keep out of locks
        if (ACMResourcePoolLog.logger.isLoggable(level)) {
            StringBuilder msgBld = new StringBuilder();
            msgBld.append("<").append(expl).append(" NodeName=\"").append(mNodeName).append(":").append(mPort).append("\">")
                    .append("<Pool ")
                    .append("Total=\"").append(getSize()).append("\" ")
                    .append("Ready=\"").append(getAvailableCount()).append("\" ")
                    .append("InUse=\"").append(getInUseCount()).append("\" ")
                    .append("Waiting=\"").append(getWaitingCount()).append("\" ")
                    .append("Tasks=\"").append(mTasks.size()).append("\" ")
                    .append("/>")
                    .append("</").append(expl).append(">");
            // with this amount of locking logging really needs to be kept out of the locks
            Log.log(ACMResourcePoolLog.logger, level, msgBld.toString());
        }
    }

    /**
     * Works in three steps: reuse under the lock, reserve a creation slot under the lock, then
     * build outside the lock and record the result under the lock again. An empty result tells the
     * governor to wait and retry.
     */
    @Override
    public Optional<TResource> resourceAcquisition(TParent parent, int resourceCountGovernor) throws MSTRWebAPIException {
        try (RWLock.Lock lock = mRWLock.GetWriteLock()) {
            Optional<TResource> ret = mAvailablePool.pop();
            if (ret.isPresent()) {
                // The timer must not close a resource that is now checked out.
                cancelTask(ret.get());
                mStats.mTotalReuse.incrementAndGet();
                LogStats("Reuse");
                mInUsePool.push(ret.get());
                return ret;
            }
            // if no available resources and connections not maxed-out, then create a new resource
            if (getSize() + mPendingNews >= resourceCountGovernor) {
                mStats.mTotalWaits.incrementAndGet();
                LogStats("Wait");
                return Optional.empty(); // will wait again
            }
            // The slot is reserved before the lock is released, so a slow functor call does not
            // block other pool operations.
            mPendingNews++;
        }
        TResource ret = null;
        try {
            // If the functor returns null, Optional.of throws NullPointerException; ret then stays
            // null and the finally block releases the slot.
            ret = Optional.of(mFunctor.New(mNodeName, ACMSDKHelpers.portResolve(mPort) , parent)).get();
        } finally {
            // On any failure, this gives the reserved slot back and wakes a waiter that may now
            // create the resource itself.
            if (ret == null) {
                try (RWLock.Lock lock = mRWLock.GetWriteLock()) {
                    mPendingNews--;
                    mSignaller.signal();
                }
            }
        }
        // Keepalive failures are only logged, so a created resource is never lost over them.
        setKeepAlive(ret);
        mStats.mTotalNews.incrementAndGet();
        LogStats("New");
        // The pending decrement and the push happen under one lock, so getSize plus mPendingNews
        // never briefly shows a free slot.
        try (RWLock.Lock lock = mRWLock.GetWriteLock()) {
            mPendingNews--;
            mInUsePool.push(ret);
            return Optional.of(ret);
        }
    }

    private void setKeepAlive(TResource resource) {
        try {
            resource.setKeepAlive(mKeepAlive.get());
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, "ACMResourcePool", "setKeepAlive", "Unable to set the keepalive status");
        }
    }

    void setWaitTimeoutMillis(int timeoutMillis) {
        mGovernor.setWaitTimeoutMillis(timeoutMillis);
    }

    /**
     * Not synchronized itself: every caller holds mRWLock. A value of YES means reusable; NO means
     * close the resource when it comes back.
     */
    private static class Pool<TResource extends ACMResource<TResource>> {

        public void push(TResource element) {
            mPool.put(element, Ret.YES);
        }

        /**
         * Scans in HashMap order. It closes and drops NO entries, drops closed ones, and removes
         * and returns the first open YES entry. Removal happens after the loop, because removing
         * entries while iterating would throw ConcurrentModificationException.
         */
        public Optional<TResource> pop() {
            Optional<TResource> ret = Optional.empty();
            Collection<TResource> removeList = new ArrayList<>();
            for (Map.Entry<TResource, Ret> entry : mPool.entrySet()) {
                TResource resource = entry.getKey();
                if (entry.getValue() == Ret.NO) {
                    // resource is marked for removal from the pool, close it and it will be removed from the pool below
                    resource.close();
                    removeList.add(resource);
                } else if (!resource.isClosed()) {
                    // ret is assigned resource, stop looping
                    ret = Optional.of(resource);
                    break;
                } else {
                    // resource is closed and should not be in the pool, will be removed from the pool below
                    removeList.add(resource);
                }
            }
            for (TResource tResource : removeList)
                mPool.remove(tResource);
            if (ret.isPresent()) {
                TResource ret1 = ret.get();
                mPool.remove(ret1);
            }
            return ret;
        }

        /**
         * Returns the old mark, or null if the resource was not in this map; checkin and the timer
         * task treat null as "not here".
         */
        public Ret remove(TResource resource) {
            return mPool.remove(resource);
        }

        public int size() {
            return mPool.size();
        }

        final String mNodeName;
        final int mPort;

        Pool(String nodeName, int port) {
            mNodeName = nodeName;
            mPort = port;
        }

        /**
         * Returns a copy, so callers can act on each resource without iterating the live map.
         */
        public Collection<TResource> getValues() {
            Collection<TResource> ret = new ArrayList<>();
            for (TResource resource : mPool.keySet()) {
                ret.add(resource);
            }
            return ret;
        }

        // Detach all resources from the pool and place in the collection. Don't close the resources, that is handled by caller since
        // this method is under a lock and closing resources must be done outside the lock.
        void clear(Collection<TResource> collection) {
            for (TResource resource : mPool.keySet()) {
                collection.add(resource);
            }
            mPool.clear();
        }

        /**
         * In-use resources cannot be closed while held, so they are marked and checkin closes them
         * instead of pooling them.
         */
        void markAllResourcesNotKeep() {
            for (Map.Entry<TResource, Ret> entry: mPool.entrySet())
                entry.setValue(Ret.NO);
        }

        enum Ret {
            YES, NO
        }
        // Use key.Ret to distinguish resources to destroy (Ret.NO) from resources to reuse
        final HashMap<TResource, Ret> mPool = new HashMap<>();
    }

    /**
     * The constructor registers the task in mTasks, so it must be created under the write lock, as
     * addTask is inside checkin.
     */
    private class CloseResourceTask extends TimerTask {
        private final TResource mResource;

        CloseResourceTask(TResource resource) {
            mResource = resource;
            mTasks.put(resource, this);
        }

        @Override
        public void run() {
            // If the resource is no longer available, because it was checked out or cleared,
            // remove returns null and nothing is closed. Otherwise it is removed and then closed
            // outside the lock.
            boolean resourceNeedsClosing = true;
            // see if the resource has been checked out already (reclaim it)
            // otherwise the resource will be closed
            try (RWLock.Lock ignored = mRWLock.GetWriteLock()) {
                if (null == mAvailablePool.remove(mResource))
                    resourceNeedsClosing = false;
                cancelTask(mResource);
            }
            if (resourceNeedsClosing) {
                // close the session outside of the lock
                mResource.close();
                mStats.mTotalTimedOut.incrementAndGet();
                LogStats("Close");
            } else
                LogStats("Reclaimed");
        }
    }

    /**
     * Called only from checkin while the write lock is held.
     */
    private void addTask(TResource resource) {
        // resource has been added to the pool, so schedule a task to close this session if it is not checked out
        // after a fixed amount of time
        CloseResourceTask task = new CloseResourceTask(resource);
        mTimer.schedule(task, sResourceCacheTime);
    }

    /**
     * Does nothing if the resource has no pending task, for example a freshly created one.
     */
    private void cancelTask(TResource resource) {
        CloseResourceTask task = mTasks.remove(resource);
        if (null != task) {
            task.cancel();
        }
    }

    private void cancelAllTasks() {
        for (CloseResourceTask task : mTasks.values()) {
            task.cancel();
        }
        mTasks.clear();
    }

    /**
     * Decides under the lock whether the resource is pooled or closed; the stats and the log line
     * come after the lock in finally.
     */
    void checkin(TResource resource) {
        try (RWLock.Lock lock = mRWLock.GetWriteLock()) {
            cancelTask(resource);   // always, since it is now either available again or closed
            Pool.Ret ret = mInUsePool.remove(resource);
            // A null mark means the resource was not registered as in use, for example because
            // close already drained the maps. Such a resource, or any resource returned while the
            // pool is closing, is closed rather than pooled.
            if (null == ret || mClosingThePool.get()) {
                resource.close();
                return;
            } else if (ret == Pool.Ret.NO) {
                // resource was marked by clearResources, so close it here, then return
                resource.close();
                return;
            }
            // Pooled first, then given an idle-close task, then one waiting checkout is woken to
            // reuse it.
            mAvailablePool.push(resource);
            addTask(resource);
            mSignaller.signal();
        }
        finally {
            mStats.mTotalCheckins.incrementAndGet();
            LogStats("Checkin");
        }
    }

    /**
     * Called from close while the write lock is held, so the counts are consistent.
     */
    private void logClose() {
        StringBuffer msgBld = new StringBuffer();
        msgBld.append("<Delete NodeName=\"") .append(mNodeName).append(":").append(ACMSDKHelpers.portResolve(mPort))
                .append("\"")
                .append(" tasks=\"").append(mTasks.size()).append("\"")
                .append(" avail=\"").append(mAvailablePool.size()).append("\"")
                .append(" inuse=\"").append(mInUsePool.size()).append("\"")
                .append("/>");
        Log.log(ACMResourcePoolLog.logger, Level.FINE, msgBld.toString());
    }

    // immediately clear the pool of all resources
    void clearResources() {
        // Available resources are collected under the lock and closed after it is released.
        Collection<TResource> collection = new ArrayList<>();
        try (RWLock.Lock ignored = mRWLock.GetWriteLock()) {
            mAvailablePool.clear(collection);
            cancelAllTasks();
            // Resources still checked out stay counted in getSize until their checkin closes them.
            mInUsePool.markAllResourcesNotKeep();
        }
        // call the close methods outside of the lock
        for (TResource resource : collection) {
            // Close failures are ignored, so one bad resource does not stop the rest from closing.
            try {
                resource.close();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void close() {
        // Set before taking the lock, so checkouts and checkins see the shutdown at once.
        mClosingThePool.set(true);
        Collection<TResource> collection = new ArrayList<>();
        try (RWLock.Lock ignored = mRWLock.GetWriteLock()) {
            logClose();
            // Sets the governor's shutdown flag and wakes every waiter, so waiting checkouts leave
            // their loop and throw.
            mGovernor.close();
            cancelAllTasks();
            mTimer.cancel();
            mAvailablePool.clear(collection);
            // In-use resources are closed here too; their later checkin finds no entry and closes
            // them again.
            mInUsePool.clear(collection);
        }
        // call the close methods outside of the lock
        for (TResource resource : collection) {
            try {
                resource.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Read by resourceAcquisition on every attempt, so a new value applies to the next acquisition
     * but does not close resources that already exist.
     */
    public int getSizeGovernor() {
        return mGovernor.getResourceCountGovernor();
    }

    public void putSizeGovernor( int value) {
        mGovernor.setResourceCountGovernor(value);
    }

    public int getAvailableCount() {
        try (RWLock.Lock ignored = mRWLock.GetReadLock()) {
            return mAvailablePool.size();
        }
    }

    public int getInUseCount() {
        try (RWLock.Lock ignored = mRWLock.GetReadLock()) {
            return mInUsePool.size();
        }
    }

    public int getWaitingCount() {
        return mGovernor.getWaitingCount();
    }

    /**
     * Excludes resources still being created, which resourceAcquisition adds through mPendingNews.
     */
    public int getSize() {
        try (RWLock.Lock ignored = mRWLock.GetReadLock()) {
            return mInUsePool.size() + mAvailablePool.size();
        }
    }

    /**
     * Runs under the write lock so no resource is created or moved while the new setting is
     * spread.
     */
    public void setKeepAlive(boolean provideValue) {
        try (RWLock.Lock ignored = mRWLock.GetWriteLock()) {
            mKeepAlive.set(provideValue);
            for (TResource resource : mAvailablePool.getValues()) {
                setKeepAlive(resource);
            }
            for (TResource resource : mInUsePool.getValues()) {
                setKeepAlive(resource);
            }
        }
    }

    public boolean getKeepAlive() {
        return mKeepAlive.get();
    }

    /**
     * Returns a copy, so callers cannot change the live counters.
     */
    ACMResourcePool.Stats getStats() {
        return mStats.Clone();
    }

    @Override
    public String getNodeName() {
        return mNodeName;
    }
}
