package com.ralrerix.webapi.utils;

/**
 * Base for AutoCloseableDismissable: close() calls Close() unless Dismiss() was called before.
 */
public abstract class AutoCloseableDismissableImpl implements AutoCloseableDismissable {

    private volatile boolean mDismissed = false;

    @Override
    public void Dismiss() {
        mDismissed = true;
    }

    @Override
    public final void close() {
        if (!mDismissed) {
            Close();
        }
    }

    /**
     * Releases the resource; called by close() unless dismissed.
     */
    protected abstract void Close();
}
