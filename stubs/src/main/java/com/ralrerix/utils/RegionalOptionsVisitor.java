// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils;

/**
 * Receives the parts of a regional options (REGISTRY) document from
 * RegionalOptionsVisitorHandler: onStart, then one call per locale kind present, then onEnd.
 */
public interface RegionalOptionsVisitor {

    void onStart(String name);

    void onDisplay(int lcid);

    void onMessages(int lcid);

    void onMetadata(int lcid);

    void onNumber(int lcid);

    void onWarehouse(int lcid);

    void onEnd();
}
