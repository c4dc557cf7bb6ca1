package com.ralrerix.webapi;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Governs the range of ResourcePool methods that acquire connection from the pool (or wait).
 * <p>
 * Waits for a resource up to the wait timeout in milliseconds, then throws.
 */
class ACMResourcePoolGovernor<TResource extends ACMResource<TResource>, TParent> implements AutoCloseable {
    private static final String CLASSNAME = "com.ralrerix.webapi.ACMResourcePoolGovernor";
    private final GovernedResourceAcquisition<TResource, TParent> mGovernedMethod;
    private final AtomicBoolean mShutDown = new AtomicBoolean(false);

    /**
     * Threads currently blocked in await; used only for reporting.
     */
    private final AtomicInteger mWaitingForCheckout = new AtomicInteger(0);
    // the max time that a connection will wait to checkout a session from the pool
    private AtomicInteger mWaitTimeoutMillis;

    ACMResourcePoolGovernor(int resourceCountGovernor, final GovernedResourceAcquisition<TResource, TParent> governedMethod, ACMSignaller signaller) {
        mResourceCountGovernor.set(resourceCountGovernor);
        mGovernedMethod = governedMethod;
        mWaitTimeoutMillis = new AtomicInteger(0);    // wait milliseconds, 0 == use the default timeout
        mSignaller = signaller;
    }

    /**
     * Returns the custom timeout, or the default one if none is set.
     * @return Timeout in milliseconds
     */
    private int getWaitTimeoutMillis() {
        int temp = mWaitTimeoutMillis.get();     // iff 0 then no custom timeout
        // The default is read on every call, so changing it reaches every pool that has no timeout
        // of its own.
        if (0 == temp)
            return CDSSXMLAdmin.sWaitTimeoutMillis.get();
        else
            return temp;
    }

    void setWaitTimeoutMillis(int timeoutMillis) {
        mWaitTimeoutMillis.set(timeoutMillis);
    }

    interface GovernedResourceAcquisition<TResource extends ACMResource<TResource>, TParent> {
        /**
         * Prioritized order for resources:
         * <ol>
         *     <li>Return a polled from the pool of available resources if the pool has one</li>
         *     <li>create a new resource and return it if the pool is not at the value given by resourceCountGovernor</li>
         *     <li>return an empty Optional if no resource matches (1) or (2) above</li>
         * </ol>
         */
        // can throw if anything related to resource acquisition goes awry
        Optional<TResource> resourceAcquisition(TParent parent, int resourceCountGovernor)
                        throws MSTRWebAPIException;

        String getNodeName();
    }

    private final ACMSignaller mSignaller;

    /**
     * Loops: acquire, else wait for a checkin signal and retry. Each wait gets a full timeout, so
     * a thread that is woken but loses the race can wait longer in total than one timeout.
     */
    TResource governedResourceAcquisition(TParent parent)
            throws MSTRWebAPIException {
        while (!(mShutDown.get())) {
            Optional<TResource> result = mGovernedMethod.resourceAcquisition(parent, mResourceCountGovernor.get());
            if (result.isPresent())
                return result.get();
            try {
                // Decremented in finally, so the count drops even when await throws.
                mWaitingForCheckout.incrementAndGet();
                try {
                    boolean lockOpen = mSignaller.await(getWaitTimeoutMillis());
                    // false means the timeout passed with no signal.
                    if (!lockOpen) {
                        String errorMsg =
                                ErrorMsgLib.getAndFormatString(
                                        -2147156176,
                                        new String[]{getGovernedNodeName(), Integer.toString(mResourceCountGovernor.get())});
                        MSTRWebAPIException exception = new MSTRWebAPIException(errorMsg, -2147156176);
                        Log.logger.logp(Level.SEVERE, CLASSNAME, "governedResourceAcquisition", "EXCEPTION", exception);
                        throw exception;
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so callers further up still see it.
                    Thread.currentThread().interrupt();
                    String errorMsg =
                            ErrorMsgLib.getAndFormatString(
                                    -2147156176,
                                    new String[]{getGovernedNodeName(), Integer.toString(mResourceCountGovernor.get())});
                    MSTRWebAPIException exception = new MSTRWebAPIException(errorMsg, -2147156176, e);
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "governedResourceAcquisition", "EXCEPTION", exception);
                    throw exception;
                }
            } finally {
                mWaitingForCheckout.decrementAndGet();
            }
        }
        // Reached once close sets mShutDown, including by waiters woken by signalAll.
        throw new MSTRWebAPIException("Cannot checkout a Connection from the pool because the pool has " +
                "been shut down");
    }

    /**
     * Read on every loop pass, so a new limit applies to threads already waiting.
     */
    private AtomicInteger mResourceCountGovernor = new AtomicInteger();

    private String getGovernedNodeName() {
        return mGovernedMethod.getNodeName();
    }

    int getResourceCountGovernor() {
        return mResourceCountGovernor.get();
    }

    void setResourceCountGovernor(int value) {
        mResourceCountGovernor.set(value);
    }

    int getWaitingCount() {
        return mWaitingForCheckout.get();
    }

    @Override
    public void close() {
        // Flag first, then wake, so woken waiters see shutdown at the loop test and throw instead
        // of retrying.
        mShutDown.set(true);
        mSignaller.signalAll();
    }
}
