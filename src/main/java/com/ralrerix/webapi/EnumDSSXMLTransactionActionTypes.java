/*
 * Transaction action types as single-bit values 1, 2 and 4, with zero reserved.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLTransactionActionTypes {
	int DSSXMLTransactionActionTypeReserved = 0x00;
	int DSSXMLTransactionActionTypeUpdate = 0x01;
	int DSSXMLTransactionActionTypeDelete = 0x02;
	int DSSXMLTransactionActionTypeInsert = 0x04;
}
