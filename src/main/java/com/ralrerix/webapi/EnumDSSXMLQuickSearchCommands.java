/*
 * Declares sixteen int command codes, 3 to 18 without gaps, so 0 to 2 and anything above 18 match
 * no command. As interface constants they are inlined into callers at compile time, and a class
 * implementing the interface can use them unqualified.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLQuickSearchCommands
{
  public static final int DssXMLStartSearchEngine = 3;
  public static final int DssXMLStopSearchEngine = 4;
  public static final int DssXMLIsSearchEngineStarted = 5;
  public static final int DssXMLStartCrawl = 6;
  public static final int DssXMLPauseCrawl = 7;
  public static final int DssXMLResumeCrawl = 8;
  public static final int DssXMLDestroyCrawl = 9;
  public static final int DssXMLEnableSearch = 10;
  public static final int DssXMLStartIncrementalCrawl = 11;
  public static final int DssXMLStopIncrementalCrawl = 12;
  public static final int DssXMLIsSearchEnabled = 13;
  public static final int DssXMLGetIndexMetadata = 14;
  public static final int DssXMLGetSearchEngineProperties = 15;
  public static final int DssXMLSetSearchEngineProperties = 16;
  public static final int DssXMLRebuildSearchIndex = 17;
  public static final int DssXMLGetRecommendationQueryString = 18;
}
