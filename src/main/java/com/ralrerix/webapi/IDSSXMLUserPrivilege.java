package com.ralrerix.webapi;

/**
 * The privileges of a user.
 */
public interface IDSSXMLUserPrivilege {

	public boolean CheckPrivilege(int privilegeID) throws MSTRWebAPIException;
}
