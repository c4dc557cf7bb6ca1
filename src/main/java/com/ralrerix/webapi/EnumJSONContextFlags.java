/*
 * Bit flags that can be OR-ed; for example definition plus data gives 0x03.
 */
package com.ralrerix.webapi;

public interface EnumJSONContextFlags
{
	static final int DssJSONContextDefn          = 0x01;
	static final int DssJSONContextData          = 0x02;
		
	static final int DssJSONContextCacheInfoOnly		= 0x1000;
	static final int DssJSONContextDatasetsLeanJSONOnly = 0x2000;
}
