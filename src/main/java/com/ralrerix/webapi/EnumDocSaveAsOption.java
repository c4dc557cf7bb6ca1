/*
 * Save-as answer options kept as the string codes "1" to "3", not ints.
 */
package com.ralrerix.webapi;

public interface EnumDocSaveAsOption {
	static final String SAVE_AS_WITH_ANSWER_OPEN = "2";
	static final String SAVE_AS_WITH_ANSWER_DISCARD = "3";
	static final String SAVE_AS_WITH_ANSWER_CLOSED = "1";
}
