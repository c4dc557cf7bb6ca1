package com.ralrerix.webapi.utils;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * One-to-one map that can be looked up from either side. Not synchronized; callers guard it with their own lock.
 */
public class BiMap<T1, T2> {

    private final Map<T1, T2> mByT1 = new LinkedHashMap<>();
    private final Map<T2, T1> mByT2 = new LinkedHashMap<>();

    public BiMap() {
    }

    /**
     * Adds the pair t1, t2. An existing pair holding t1 or t2 is removed first, so both sides stay one-to-one.
     */
    public void addT1(T1 t1, T2 t2) {
        removeByT1(t1);
        removeByT2(t2);
        mByT1.put(t1, t2);
        mByT2.put(t2, t1);
    }

    public boolean containsT1(T1 t1) {
        return mByT1.containsKey(t1);
    }

    public T2 getByT1(T1 t1) {
        return mByT1.get(t1);
    }

    public T1 getByT2(T2 t2) {
        return mByT2.get(t2);
    }

    /**
     * Removes the pair holding t1 and returns it, or null if there is none.
     */
    public Map.Entry<T1, T2> removeByT1(T1 t1) {
        if (!mByT1.containsKey(t1)) {
            return null;
        }
        T2 t2 = mByT1.remove(t1);
        mByT2.remove(t2);
        return new AbstractMap.SimpleImmutableEntry<>(t1, t2);
    }

    /**
     * Removes the pair holding t2 and returns it, or null if there is none.
     */
    public Map.Entry<T1, T2> removeByT2(T2 t2) {
        if (!mByT2.containsKey(t2)) {
            return null;
        }
        T1 t1 = mByT2.remove(t2);
        mByT1.remove(t1);
        return new AbstractMap.SimpleImmutableEntry<>(t1, t2);
    }

    /**
     * Returns a copy of the pairs in insertion order, so the map may be changed while iterating over it.
     */
    public Set<Map.Entry<T1, T2>> entrySet() {
        Set<Map.Entry<T1, T2>> ret = new LinkedHashSet<>();
        for (Map.Entry<T1, T2> entry : mByT1.entrySet()) {
            ret.add(new AbstractMap.SimpleImmutableEntry<>(entry.getKey(), entry.getValue()));
        }
        return ret;
    }
}
