// Stand-in for the web application layer (not available): working replacement, only the members this library calls.
package com.ralrerix.web.objects.localization;

/**
 * A change to a project's locales, as the web layer passes it; this library uses it only as a
 * parameter type.
 */
public class XMLProjectLocaleUpdateModel {
}
