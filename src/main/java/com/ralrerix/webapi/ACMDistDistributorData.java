/*
 * Collects the outcome of one distributed call. setStringData stores the consolidated text and
 * whether any part succeeded. addException gathers failures keyed by message, and the retryable
 * flag turns on once any added exception is retryable.
 */
package com.ralrerix.webapi;

import java.util.HashMap;

/**
 * Stores the string data and exceptions for a particular ACM call.
 */
class ACMDistDistributorData implements IDSSXMLObjectServer.StringFormatAndErrorData {
    private String mStringData;
    private boolean mAnySuccess = false;
    private boolean mFailureIsRetryable;
    private HashMap<String, MSTRWebAPIException> mExs = new HashMap<>();

    /**
     * {@inheritDoc}
     */
    public String getStringData() {
        return mStringData;
    }

    void setStringData(String stringData, boolean anySuccess) {
        mAnySuccess = anySuccess;
        mStringData = stringData;
    }

    /**
     * {@inheritDoc}
     */
    public HashMap<String, MSTRWebAPIException> getExceptions() {
        return mExs;
    }

    /**
     * A repeated message replaces the earlier exception; the retryable flag, once set, is never
     * cleared.
     */
    void addException(String errmsg, MSTRWebAPIException ex) {
        mExs.put(errmsg, ex);
        if (ex.isRetryable())
            mFailureIsRetryable = true;
    }

    @Override
    public boolean getAnySuccess() {
        return mAnySuccess;
    }

    public boolean failureIsRetryable() {
        return mFailureIsRetryable;
    }
}
