/*
 * Defines session option flags as int bit masks, each a distinct power of two between 2^0 and
 * 2^29. Several can be combined with | and tested with &. For example, 1 | 16 = 17 sets both
 * CancelActiveJobsOnClose and DeleteReadMsgsOnClose.
 */
package com.ralrerix.webapi;

public abstract interface EnumDSSXMLSessionFlags
{
  public static final int DssXmlSessionCancelActiveJobsOnClose = 1;
  public static final int DssXmlSessionKeepPromptJobOnClose = 2;
  public static final int DssXmlSessionDeleteReadMsgsOnClose = 16;
  public static final int DssXmlSessionDeleteUnreadMsgsOnClose = 256;
  public static final int DssXmlSessionBypassClustering = 512;
  public static final int DssXmlSessionChangePwdOnCreate = 4096;
  public static final int DssXmlSessionPreserveFlags = 65536;
  public static final int DssXmlSessionCheckWebCache = 1048576;
  public static final int DssXmlSessionUseWebCacheOnly = 2097152;
  public static final int DssXmlSessionRequestJWT = 33554432;
  /**
   * Listed out of bit order: 2^28 here comes before 2^27 on the next line.
   */
  public static final int DssXmlSessionFBAppLogin = 268435456;
  public static final int DssSessionDoNotImportUser = 134217728;
  public static final int DssXmlSessionPersistSystemPrompts = 536870912;
}
