// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.cache;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keyed cache. get loads a missing entry through load; an entry is loaded again once it is older
 * than the refresh timeout, and dropped once it has not been read for the unload timeout. Both
 * timeouts are in seconds; zero or a negative value means never. Entries are keyed by getKey,
 * compared with equals and hashCode.
 */
public abstract class CacheBase {

    private final String cacheName;
    private final long unloadTimeoutMillis;
    private final long refreshTimeoutMillis;
    private final Map<Object, Entry> entries = new ConcurrentHashMap<>();

    /**
     * @param cacheName name of the cache, passed to CacheHint for its state id
     * @param flag false in every caller; has no effect here
     * @param unloadTimeout seconds without a read after which an entry is dropped; &lt;= 0 never
     * @param refreshTimeout seconds after loading at which an entry is loaded again; &lt;= 0 never
     */
    protected CacheBase(String cacheName, boolean flag, int unloadTimeout, int refreshTimeout) {
        this.cacheName = cacheName;
        this.unloadTimeoutMillis = unloadTimeout > 0 ? unloadTimeout * 1000L : 0;
        this.refreshTimeoutMillis = refreshTimeout > 0 ? refreshTimeout * 1000L : 0;
    }

    /**
     * Returns the key under which the value for the hint is cached.
     */
    protected abstract Object getKey(CacheHint hint) throws CacheException;

    /**
     * Loads the value for the hint.
     */
    protected abstract Object load(CacheHint hint) throws CacheException;

    /**
     * Returns the cached value for the hint, loading it when it is missing, due for refresh or
     * loaded under another state id. A null value is not cached.
     */
    public Object get(CacheHint hint) throws CacheException {
        Object key = getKey(hint);
        long now = System.currentTimeMillis();
        unloadExpired(now);
        Entry entry = entries.computeIfAbsent(key, k -> new Entry());
        synchronized (entry) {
            Long stateId = hint.getCacheStateId(cacheName);
            if (!entry.loaded || isDue(entry, now) || !Objects.equals(entry.stateId, stateId)) {
                Object value = load(hint);
                if (value == null) {
                    entries.remove(key, entry);
                    return null;
                }
                entry.value = value;
                entry.stateId = stateId;
                entry.loadedAt = System.currentTimeMillis();
                entry.loaded = true;
                if (entries.get(key) != entry) {
                    entries.put(key, entry);
                }
            }
            entry.lastRead = System.currentTimeMillis();
            return entry.value;
        }
    }

    /**
     * Returns the cached value for the hint as it is, or null when there is none or it is due for
     * refresh or unload; never loads.
     */
    public Object getWithoutRefresh(CacheHint hint) {
        Entry entry;
        try {
            entry = entries.get(getKey(hint));
        } catch (CacheException e) {
            return null;
        }
        if (entry == null) {
            return null;
        }
        synchronized (entry) {
            if (!entry.loaded || isDue(entry, System.currentTimeMillis())) {
                return null;
            }
            entry.lastRead = System.currentTimeMillis();
            return entry.value;
        }
    }

    /**
     * Drops the cached value for the hint.
     */
    protected void remove(CacheHint hint) throws CacheException {
        entries.remove(getKey(hint));
    }

    private boolean isDue(Entry entry, long now) {
        return (refreshTimeoutMillis > 0 && now - entry.loadedAt >= refreshTimeoutMillis) || isUnloadDue(entry, now);
    }

    private boolean isUnloadDue(Entry entry, long now) {
        return unloadTimeoutMillis > 0 && now - entry.lastRead >= unloadTimeoutMillis;
    }

    private void unloadExpired(long now) {
        if (unloadTimeoutMillis <= 0) {
            return;
        }
        for (Iterator<Entry> it = entries.values().iterator(); it.hasNext();) {
            Entry entry = it.next();
            if (entry.loaded && isUnloadDue(entry, now)) {
                it.remove();
            }
        }
    }

    private static final class Entry {
        volatile boolean loaded;
        Object value;
        Long stateId;
        long loadedAt;
        volatile long lastRead;
    }
}
