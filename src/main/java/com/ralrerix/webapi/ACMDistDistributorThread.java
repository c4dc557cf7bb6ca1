/*
 * Runs one remote call for a single target destination as a Callable. call() hands the destination
 * and its pids to the consolidator's remoteCall and keeps either the JSON result or the
 * MSTRWebAPIException. It returns itself, so the Future yields this finished object. getJson then
 * rethrows the stored failure or returns the result.
 */
package com.ralrerix.webapi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;

class ACMDistDistributorThread<TDestination extends ACMDestination<TDestination>, TTargetDestination extends ACMDestination.ACMTargetDestination<TDestination>> implements Callable<ACMDistDistributorThread<TDestination, TTargetDestination>> {
    private final TTargetDestination mTargetDestination;
    private final Collection<String> mPids;
    private final ACMDistConsolidator<TDestination, TTargetDestination> mConsolidator;
    private String mJson;
    private MSTRWebAPIException mEx;

    ACMDistDistributorThread(TTargetDestination targetDestination, Collection<String> pids, ACMDistConsolidator<TDestination, TTargetDestination> consolidator) {
        mTargetDestination = targetDestination;
        // A null pid collection becomes an empty list, so remoteCall and getPids never see null.
        mPids = pids == null ? new ArrayList<>() : pids;
        mConsolidator = consolidator;
        mJson = null;
        mEx = null;
    }

    public ACMDistDistributorThread<TDestination, TTargetDestination> call() throws Exception {
        try {
            // Only MSTRWebAPIException is kept; any other exception escapes call() to the
            // executor.
            mJson = mConsolidator.remoteCall(mTargetDestination, mPids);
        } catch (MSTRWebAPIException ex) {
            mEx = ex;
        }
        return this;
    }

    String getJson() throws MSTRWebAPIException {
        // Before call() has run, both fields are null and null is returned.
        if (mEx != null)
            throw mEx;
        return mJson;
    }

    Collection<String> getPids() {
        return mPids;
    }

    TTargetDestination getTargetDestination() {
        return mTargetDestination;
    }
}
