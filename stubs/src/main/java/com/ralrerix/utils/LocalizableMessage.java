// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils;

/**
 * A message whose text is produced on request; toString gives the same text as getMessage.
 */
public interface LocalizableMessage {

    String getMessage();
}
