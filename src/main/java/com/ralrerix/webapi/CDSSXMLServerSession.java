package com.ralrerix.webapi;

class CDSSXMLServerSession {
  /**
   * Retrieves the current thread's server session ID.
   * 
   * @return The current thread's server session ID.
   */
  native byte[] collectThreadSID();
  /**
   * Fixed build version string of this web API.
   */
  public static final String WEBAPI_VERSION = "11.3.1060.00468J";
}
