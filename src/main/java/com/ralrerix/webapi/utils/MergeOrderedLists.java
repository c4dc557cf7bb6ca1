package com.ralrerix.webapi.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges lists that are each already in compareTo order.
 */
public class MergeOrderedLists {

    private MergeOrderedLists() {
    }

    /**
     * Returns a new list holding the elements of a and b in compareTo order. On equal elements the one
     * from a comes first; neither input is changed.
     */
    public static <T extends Comparable<? super T>> List<T> merge(List<T> a, List<T> b) {
        List<T> ret = new ArrayList<>(a.size() + b.size());
        int i = 0;
        int j = 0;
        while (i < a.size() && j < b.size()) {
            if (b.get(j).compareTo(a.get(i)) < 0) {
                ret.add(b.get(j++));
            } else {
                ret.add(a.get(i++));
            }
        }
        while (i < a.size()) {
            ret.add(a.get(i++));
        }
        while (j < b.size()) {
            ret.add(b.get(j++));
        }
        return ret;
    }
}
