package com.ralrerix.webapi;

/**
 * The privileges of a user in each project, as returned by IDSSXMLServerSession.GetUserAllPrivilege.
 */
public interface IDSSXMLUserProjectPrivilege {
}
