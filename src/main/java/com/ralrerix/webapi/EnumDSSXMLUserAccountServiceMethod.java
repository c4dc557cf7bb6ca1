/*
 * Codes that select a user-account service operation, numbered from 1 to 0x1A (26) with no gaps
 * and no duplicates.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLUserAccountServiceMethod {
	int DssXmlUserAccountServiceCreateUser = 0x1;
	int DssXmlUserAccountServiceDeleteUser = 0x2;
	int DssXmlUserAccountServiceAddMember = 0x3;
	int DssXmlUserAccountServiceRemoveMember = 0x4;
	int DssXmlUserAccountServiceClearMembership = 0x5;
	int DssXmlUserAccountServiceDuplicateUser = 0x6;
	int DssXmlUserAccountServiceGetSecurityFilters = 0x7;
	int DssXmlUserAccountServiceCreateGroup = 0x8;
	int DssXmlUserAccountServiceSetSecurityFilters = 0x9;
	int DssXmlUserAccountServiceDuplicateGroup = 0xa;
	int DssXmlUserAccountServiceAdministrator = 0xb;
	int DssXmlUserAccountServiceEveryone = 0xc;
	int DssXmlUserAccountServicePublic = 0xd;
	int DssXmlUserAccountServiceSystemAdmins = 0xe;
	int DssXmlUserAccountServiceSystemMonitors = 0xf;
	int DssXmlUserAccountServiceUsers = 0x10;
	int DssXmlUserAccountServiceGroups = 0x11;
	int DssXmlUserAccountServiceCreateProfile = 0x12;
	int DssXmlUserAccountServiceDeleteProfile = 0x13;
	int DssXmlUserAccountServiceFindProfileFolder = 0x14;
	int DssXmlUserAccountServiceGetAnalysisQuota = 0x15;
	/**
	 * The plural member operations 0x16 to 0x1A have codes distinct from the singular ones; for
	 * example AddMember is 3 while AddMembers is 0x16, so the two must not be swapped.
	 */
	int DssXmlUserAccountServiceAddMembers = 0x16;
	int DssXmlUserAccountServiceRemoveMembers =0x17;
	int DssXmlUserAccountServiceJoinGroups =0x18;
	int DssXmlUserAccountServiceLeaveGroups =0x19;
	int DssXmlUserAccountServiceSetGroups =0x1A;
}
