package com.ralrerix.webapi;

/**
 * WARNING: This class contains native methods
 */
class CDSSXMLServerSession {

	/**
	 * The WEBAPI_VERSION value is the webapi.java version
	 **/
	public static final String WEBAPI_VERSION = "10.4.0100.0013J";

	/**
	 * Returns the SID of the current thread.
	 * 
	 * @return byte[] - the SID
	 * 
	 */
	native byte[] collectThreadSID();

}
