// Stand-in for the web application layer (not available): working replacement, only the members this library calls.
package com.ralrerix.web.objects.admin.users;

/**
 * A user, as the web layer knows it.
 */
public interface WebUserEntity {

    String getID();

    String getDisplayName();
}
