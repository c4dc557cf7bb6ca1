package com.ralrerix.webapi;

/**
 * Mutable int, used as an out-parameter (result codes, sizes).
 */
public class IntWrapper {

    private int mValue;

    public IntWrapper() {
    }

    public IntWrapper(int value) {
        mValue = value;
    }

    public int getInt() {
        return mValue;
    }

    public void setInt(int value) {
        mValue = value;
    }

    @Override
    public String toString() {
        return Integer.toString(mValue);
    }
}
