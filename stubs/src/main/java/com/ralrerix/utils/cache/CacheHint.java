// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.cache;

/**
 * A cache lookup argument. The state id a hint reports for a cache is compared with the one seen
 * when the entry was loaded; a different one makes the cache load the entry again.
 */
public interface CacheHint {

    Long ZERO_STATE_ID = 0L;

    Long getCacheStateId(String cacheName);

    void setCacheStateId(String cacheName, Long stateId);
}
