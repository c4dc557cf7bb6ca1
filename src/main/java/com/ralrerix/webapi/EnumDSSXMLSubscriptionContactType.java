package com.ralrerix.webapi;

/**
 * Each type is one bit. All is 0x3F = 0x01|0x02|0x04|0x08|0x10|0x20, so a new type also needs All
 * and Count updated.
 */
public interface EnumDSSXMLSubscriptionContactType {
	int DssXmlSubscriptionContactTypeReserved = 0x00;
	int DssXmlSubscriptionContactTypeContact = 0x01;
	int DssXmlSubscriptionContactTypeContactCollection = 0x02;
	int DssXmlSubscriptionContactTypeMSTRUser = 0x04;
	int DssXmlSubscriptionContactTypeMSTRUserGroup = 0x08;
	int DssXmlSubscriptionContactTypeLDAPUser = 0x10;
	int DssXmlSubscriptionContactTypeDRL = 0x20;
	/** the combination of all the flags */
	int DssXmlSubscriptionContactTypeAll = 0x3F;
	/** All Subscription Consumers */
	int DssXmlSubscriptionContactTypeAllConsumers = 0x1000000;
	/** This is the number of contact types defined */
	int DssXmlSubscriptionContactTypeCount = 6;
}
