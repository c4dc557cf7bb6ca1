/*
 * Gives fixed int IDs to a set of named project-level settings, as constants of an interface with
 * no methods. The IDs run upward from 0 in declaration order, every value is distinct, and some
 * numbers are left unused. They are compile-time constants, so each using class gets the values
 * copied in when it is compiled, and a renumbering here only reaches callers that are rebuilt.
 */
package com.ralrerix.webapi;

/**
 * Code reads these as EnumDSSXMLServerProjectSettingID.Name, or unqualified inside a class or
 * interface that implements it. Interface fields are implicitly public, static and final even
 * without the modifiers written here.
 */
public abstract interface EnumDSSXMLServerProjectSettingID
{
  /**
   * IDs start at 0. No two constants share a value, so all of them can appear as case labels in
   * one switch without a duplicate-label compile error.
   */
  public static final int DssXmlServerProjectMaxResultRowCount = 0;
  public static final int DssXmlServerProjectMaxReportExecutionTime = 1;
  /**
   * No constant here takes the value 3, so the sequence jumps from 2 to 4.
   */
  public static final int DssXmlServerProjectMaxMessageRetentionTime = 2;
  public static final int DssXmlServerProjectMaxJobPerUserAccount = 4;
  public static final int DssXmlServerProjectMaxJobPerUserConnection = 5;
  public static final int DssXmlServerProjectMaxJobPerProject = 6;
  public static final int DssXmlServerProjectMaxUserConnectionPerProject = 7;
  public static final int DssXmlServerProjectCollectStatisticsFlag = 8;
  public static final int DssXmlServerProjectLoadFlag = 9;
  public static final int DssXmlServerProjectMaxReportCacheMemConsumption = 10;
  public static final int DssXmlServerProjectMaxReportCacheCount = 11;
  public static final int DssXmlServerProjectMaxReportCacheDiskSpace = 12;
  public static final int DssXmlServerProjectReportCacheLookupTableSize = 13;
  public static final int DssXmlServerProjectMaxObjectCacheMemConsumption = 14;
  public static final int DssXmlServerProjectMaxObjectCacheCount = 15;
  public static final int DssXmlServerProjectObjectCacheLookupTableSize = 16;
  public static final int DssXmlServerProjectMaxElementCacheMemConsumption = 17;
  public static final int DssXmlServerProjectMaxElementCacheCount = 18;
  public static final int DssXmlServerProjectElementCacheLookupTableSize = 19;
  /**
   * Nothing in this interface uses 20 to 22. The object, element and report caches each get the
   * same run of four IDs in the same order (bucket per lock, file cache path, swap policy,
   * lifetime), starting 7 apart: object at 23, element at 30, report at 37. So ObjectSwapPolicy 25
   * plus 7 gives ElementSwapPolicy 32, and plus 14 gives ReportSwapPolicy 39.
   */
  public static final int DssXmlServerProjectObjectCacheTableBucketPerLock = 23;
  public static final int DssXmlServerProjectObjectFileCachePath = 24;
  public static final int DssXmlServerProjectObjectSwapPolicy = 25;
  public static final int DssXmlServerProjectObjectCacheLifeTime = 26;
  /**
   * Values 27 to 29 are unused between the object and element runs.
   */
  public static final int DssXmlServerProjectElementCacheTableBucketPerLock = 30;
  public static final int DssXmlServerProjectElementFileCachePath = 31;
  public static final int DssXmlServerProjectElementSwapPolicy = 32;
  public static final int DssXmlServerProjectElementCacheLifeTime = 33;
  /**
   * Values 34 to 36 are unused. From here up to 144 the numbers are contiguous.
   */
  public static final int DssXmlServerProjectReportCacheTableBucketPerLock = 37;
  public static final int DssXmlServerProjectReportFileCachePath = 38;
  public static final int DssXmlServerProjectReportSwapPolicy = 39;
  public static final int DssXmlServerProjectReportCacheLifeTime = 40;
  public static final int DssXmlServerProjectDisableReportCaching = 41;
  public static final int DssXmlServerProjectMaxAERowCount = 42;
  public static final int DssXmlServerProjectMaxElementRowCount = 43;
  public static final int DssXmlServerProjectReportCacheDBMatchingFlag = 44;
  public static final int DssXmlServerProjectLinkCacheMaxMemConsumption = 45;
  public static final int DssXmlServerProjectLinkCacheTableBucketCount = 46;
  public static final int DssXmlServerProjectLinkCacheTableBucketPerLock = 47;
  public static final int DssXmlServerProjectLinkCacheSwapPolicy = 48;
  public static final int DssXmlServerProjectMX2DBUserName = 49;
  public static final int DssXmlServerProjectMX2DBPassword = 50;
  public static final int DssXmlServerProjectMX2RepositoryName = 51;
  public static final int DssXmlServerProjectMX2RepositoryUserName = 52;
  public static final int DssXmlServerProjectMX2RepositoryPassword = 53;
  public static final int DssXmlServerProjectMX2DSN = 54;
  public static final int DssXmlServerProjectMX2RepositoryFolder = 55;
  public static final int DssXmlServerProjectMaxExecutingJobsPerUser = 56;
  public static final int DssXmlServerProjectMaxInternalResultRowCount = 57;
  public static final int DssXmlServerProjectETLUseCache = 58;
  public static final int DssXmlServerProjectReportCacheLoadOnStart = 59;
  public static final int DssXmlServerProjectElementCacheUsesSecurityFilters = 60;
  public static final int DssXmlServerProjectElementCacheUseConnectionMap = 61;
  public static final int DssXmlServerProjectElementCacheUsePassThroughLogin = 62;
  public static final int DssXmlServerProjectEnablePersonizedDrillPath = 63;
  /**
   * This is a separate ID from DssXmlServerProjectStatisticsPurgeTimeout (112). The two names are
   * close but their numbers differ, so one cannot stand in for the other.
   */
  public static final int DssXmlServerProjectStatsPurgeTimeout = 64;
  public static final int DssXmlServerProjectReportCacheSwapFactor = 65;
  /**
   * Cube-related IDs are scattered: 66 to 68 here, then 72, 84, 101, 113, 116, 120 and 121.
   */
  public static final int DssXmlServerProjectMaxCubeCount = 66;
  public static final int DssXmlServerProjectMaxCubeMemUsage = 67;
  public static final int DssXmlServerProjectCubeStorage = 68;
  public static final int DssXmlServerProjectMaxInteractiveJobPerProject = 69;
  public static final int DssXmlServerProjectMaxScheduledReportExecutionTime = 70;
  public static final int DssXmlServerProjectScheduledReportExecutionRetryCount = 71;
  public static final int DssXmlServerProjectMaxCubeResultRowCount = 72;
  public static final int DssXmlServerProjectMaxDatamartResultRowCount = 73;
  public static final int DssXmlServerProjectMaxPromptWaitingTime = 74;
  public static final int DssXmlServerProjectRWDMaxCacheCount = 75;
  public static final int DssXmlServerProjectRWDMaxMemoryConsumption = 76;
  public static final int DssXmlServerProjectEnableRWDCaching = 77;
  /**
   * File, email and FTP zipping each use an enabled/type/level triple in that order: 78-80, 81-83
   * and 139-141. Their extension IDs do not sit next to the triples but at 125, 126 and 142.
   */
  public static final int DssXmlServerProjectFileZippingCompressionEnabled = 78;
  public static final int DssXmlServerProjectFileZippingCompressionType = 79;
  public static final int DssXmlServerProjectFileZippingCompressionLevel = 80;
  public static final int DssXmlServerProjectEmailZippingCompressionEnabled = 81;
  public static final int DssXmlServerProjectEmailZippingCompressionType = 82;
  public static final int DssXmlServerProjectEmailZippingCompressionLevel = 83;
  public static final int DssXmlServerProjectCubeDBMatchingFlag = 84;
  public static final int DssXmlServerProjectMaxInteractiveSessionPerUser = 85;
  public static final int DssXmlServerProjectRWDCacheStorage = 86;
  public static final int DssXmlServerProjectCacheEncryptionOption = 87;
  /**
   * The per-channel subscription count limits are spread out rather than grouped: 88 to 92 here,
   * then 98, 134 and 143 further down.
   */
  public static final int DssXmlServerProjectMaxHistoryListSubscriptionCount = 88;
  public static final int DssXmlServerProjectMaxCacheUpdateSubscriptionCount = 89;
  public static final int DssXmlServerProjectMaxEmailSubscriptionCount = 90;
  public static final int DssXmlServerProjectMaxFileSubscriptionCount = 91;
  public static final int DssXmlServerProjectMaxPrintSubscriptionCount = 92;
  public static final int DssXmlServerProjectReRunHistoryListSubscription = 93;
  public static final int DssXmlServerProjectReRunEmailFilePrintSubscription = 94;
  public static final int DssXmlServerProjectDoNotCreateUpdateCaches = 95;
  public static final int DssXmlServerProjectCacheInfoFieldExcluded = 96;
  public static final int DssXmlServerProjectMaxWHJobExecTime = 97;
  public static final int DssXmlServerProjectMaxMobileSubscriptionCount = 98;
  public static final int DssXmlServerProjectWebServerLocation = 99;
  public static final int DssXmlServerProjectCacheIgnoreDynamicDate = 100;
  public static final int DssXmlServerProjectCubeLoadOnStart = 101;
  public static final int DssXmlServerProjectMaxSQLGenMemConsumption = 102;
  public static final int DssXmlServerProjectInvalidateCacheEventId = 103;
  /**
   * The three DeliveryErrorHandling IDs 104 to 106 are followed much later by only two Notify
   * variants, at 132 and 133, for no-data and partial results.
   */
  public static final int DssXmlServerProjectDeliveryErrorHandlingError = 104;
  public static final int DssXmlServerProjectDeliveryErrorHandlingNoDataReturned = 105;
  public static final int DssXmlServerProjectDeliveryErrorHandlingPartialResults = 106;
  public static final int DssXmlServerProjectDistributionServiceEmailFooterEnabled = 107;
  public static final int DssXmlServerProjectDistributionServiceEmailFooter = 108;
  public static final int DssXmlServerProjectHistoryListKeepDocumentAvailableForManipulation = 109;
  public static final int DssXmlServerProjectDistributionServicePrintRangeEnabled = 110;
  public static final int DssXmlServerProjectStatisticsSQLTimeout = 111;
  public static final int DssXmlServerProjectStatisticsPurgeTimeout = 112;
  public static final int DssXmlServerProjectCubePublishOption = 113;
  public static final int DssXmlServerProjectEnableMobilePushUpdate = 114;
  public static final int DssXmlServerProjectDataUploadSizeLimit = 115;
  public static final int DssXmlServerProjectCubeQuota = 116;
  public static final int DssXmlServerProjectReportCacheLKUPMaxRAM = 117;
  public static final int DssXmlServerProjectRWDCacheLKUPMaxRAM = 118;
  public static final int DssXmlServerProjectMaxMemoryPerDataFetch = 119;
  public static final int DssXmlServerProjectCubeIndexGrowthCheckFreq = 120;
  public static final int DssXmlServerProjectCubeIndexGrowthUpperbound = 121;
  public static final int DssXmlServerProjectMaxMsgCountPerProject = 122;
  public static final int DssXmlServerProjectHistoryListSaveExportResultForRWD = 123;
  public static final int DssXmlServerProjectHistoryListSaveChildMsgForRWD = 124;
  public static final int DssXmlServerProjectFileZippingCompressionExtension = 125;
  public static final int DssXmlServerProjectEmailZippingCompressionExtension = 126;
  public static final int DssXmlServerProjectEnableSearch = 127;
  public static final int DssXmlServerProjectEnableFileUpload = 128;
  public static final int DssXmlServerProjectEnableFileUploadViaHttpHttps = 129;
  public static final int DssXmlServerProjectEnableFileUploadViaFtpFtps = 130;
  public static final int DssXmlServerProjectEnableFileUploadViaFile = 131;
  public static final int DssXmlServerProjectDeliveryErrorHandlingNotifyNoDataReturned = 132;
  public static final int DssXmlServerProjectDeliveryErrorHandlingNotifyPartialResults = 133;
  public static final int DssXmlServerProjectMaxPersonalViewSubscriptionCount = 134;
  public static final int DssXmlServerProjectStatisticsMobileClientLocation = 135;
  public static final int DssXmlServerProjectStatisticsMaxDBConnectionTry = 136;
  public static final int DssXmlServerProjectRWDOrReportID = 137;
  public static final int DssXmlServerProjectEmailBurstingDefaultDevice = 138;
  public static final int DssXmlServerProjectFTPZippingCompressionEnabled = 139;
  public static final int DssXmlServerProjectFTPZippingCompressionType = 140;
  public static final int DssXmlServerProjectFTPZippingCompressionLevel = 141;
  public static final int DssXmlServerProjectFTPZippingCompressionExtension = 142;
  public static final int DssXmlServerProjectMaxFTPSubscriptionCount = 143;
  public static final int DssXmlServerProjectAutoUnloadCachesTimeThreshold = 144;
  /**
   * 145 and 146 are skipped. After 147 the numbers jump to 153, leaving 148 to 152 unused.
   */
  public static final int DssXmlServerProjectMaxMstrFileSize = 147;
  public static final int DssXmlServerProjectURLWhiteList = 153;
  /**
   * These three use the prefix Dss rather than DssXml but keep the same numbering. Code that
   * matches constants by name prefix will miss them, while code that matches by value will not.
   */
  public static final int DssServerProjectMaxPageCacheCount = 154;
  public static final int DssServerProjectMaxPageCacheSize = 155;
  public static final int DssServerProjectMaxPageCacheFormat = 156;
  public static final int DssXmlServerProjectCollectPAStatisticsFlag = 157;
  public static final int DssXmlServerProjectLibraryCacheType = 158;
  /**
   * Set to 159, one above the highest other ID here (158). A real setting given 159 would compare
   * equal to this constant, so this value has to stay above every other ID to remain distinct.
   */
  public static final int DssXmlServerProjectLastSetting = 159;
}
