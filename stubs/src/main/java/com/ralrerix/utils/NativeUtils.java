// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils;

/**
 * Loading of the native support libraries.
 */
public final class NativeUtils {

    private NativeUtils() {
    }

    /**
     * Loads the native library of the given base name from java.library.path, mapped to the
     * platform's file name by System.mapLibraryName.
     *
     * @throws UnsatisfiedLinkError if the library cannot be found or loaded
     */
    public static void loadMSTRLibrary(String baseName) {
        System.loadLibrary(baseName);
    }
}
