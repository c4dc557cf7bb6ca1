package com.ralrerix.webapi;

/**
 * One mode per result, not bits. XML is 0, the default of an unset int.
 */
public interface EnumWebApiResultMode {
	static final int XMLResult = 0;				// traditional/existing XML result
	static final int DefaultJsonResult = 1;		// default JSON result
	static final int GatewayJsonResult = 2;		// gateway ("lean") JSON result
	static final int BinaryResult = 3;			// binary content
}
