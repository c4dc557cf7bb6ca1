// Stand-in for the web application layer (not available): working replacement, only the members this library calls.
package com.ralrerix.web.objects.dataimport;

/**
 * Kind of an imported data set: standalone, or managed by the server.
 */
public enum EnumDatasetType {
    Standalone(0),
    Managed(1);

    private final int value;

    EnumDatasetType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
