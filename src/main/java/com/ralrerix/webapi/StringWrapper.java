package com.ralrerix.webapi;

/**
 * Mutable String, used as an out-parameter.
 */
public class StringWrapper {

    private String mValue;

    public StringWrapper() {
    }

    public String getString() {
        return mValue;
    }

    public void setString(String value) {
        mValue = value;
    }

    /**
     * Returns the wrapped string itself (null if none was set); callers pass it on as the value.
     */
    @Override
    public String toString() {
        return mValue;
    }
}
