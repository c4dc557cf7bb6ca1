// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.cache;

import com.ralrerix.utils.MSTRCheckedException;

/**
 * Failure to load or look up a cache entry; a wrapped exception is the cause.
 */
public class CacheException extends MSTRCheckedException {

    private static final long serialVersionUID = 1L;

    public CacheException(String msg) {
        super(msg);
    }

    public CacheException(Throwable cause) {
        super(cause);
    }
}
