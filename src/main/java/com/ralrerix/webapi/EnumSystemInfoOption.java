/*
 * Options that select which system information to request, numbered 1 to 4 with 0 reserved.
 */
package com.ralrerix.webapi;

public interface EnumSystemInfoOption
{
	static final int RESERVED                 = 0;
	static final int SYSTEM_OBJECTS           = 1;
	static final int URL_FILE_IMPORT_GOVERNING= 2;
	static final int SYSTEM_FUNCTIONS         = 3;
	static final int APS_SERVER_INFO          = 4;
}
