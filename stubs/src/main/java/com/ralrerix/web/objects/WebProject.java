// Stand-in for the web application layer (not available): working replacement, only the members this library calls.
package com.ralrerix.web.objects;

/**
 * A project, as the web layer passes it; this library uses it only as a parameter type.
 */
public interface WebProject {
}
