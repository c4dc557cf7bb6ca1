/*
 * Declares an empty public class with no fields or methods.
 */
package com.ralrerix.webapi;

public class ACMUserFenceRefreshHandler {
}
