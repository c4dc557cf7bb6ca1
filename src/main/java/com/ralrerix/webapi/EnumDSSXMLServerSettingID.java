/*
 * Gives fixed int IDs to named server-wide settings, with a block of server-level defaults for
 * project settings, as constants of a method-free interface. Numbers run from 0 to 183 in
 * declaration order, with 97 and 103 unused. Ten IDs have two names each: a DssXml-prefixed one
 * and a @Deprecated Dss-prefixed alias with the same value, so either name yields the same int.
 * The values are inlined into callers at compile time, so a renumbering reaches only classes that
 * are recompiled.
 */
package com.ralrerix.webapi;

/**
 * Nothing here implements behaviour. Callers write EnumDSSXMLServerSettingID.Name, or use the
 * names unqualified in an implementing class. Fields in an interface are implicitly public, static
 * and final.
 */
public abstract interface EnumDSSXMLServerSettingID
{
  /**
   * IDs 0 to 96 follow one another with no gap.
   */
  public static final int DssXmlServerMaxJobsPerServer = 0;
  public static final int DssXmlServerMaxUserConnectionPerServer = 1;
  public static final int DssXmlServerBackupPeriodicity = 2;
  public static final int DssXmlServerBackupDirectory = 3;
  public static final int DssXmlServerMSIPerformanceMonitoringFlag = 4;
  public static final int DssXmlServerStartupDiagnosticsFlag = 5;
  public static final int DssXmlServerMSILockCheckingFlag = 6;
  public static final int DssXmlServerBackupIgnoreFlag = 7;
  public static final int DssXmlServerSchedulerFlag = 8;
  public static final int DssXmlServerObjectMaxCacheCount = 9;
  public static final int DssXmlServerObjectMaxCacheMemoryConsumption = 10;
  public static final int DssXmlServerObjectCacheTableBucketCount = 11;
  public static final int DssXmlServerObjectCacheTableBucketPerLock = 12;
  public static final int DssXmlServerObjectFileCachePath = 13;
  public static final int DssXmlServerObjectSwapPolicy = 14;
  public static final int DssXmlServerObjectCacheLifeTime = 15;
  public static final int DssXmlServerInboxFilePath = 16;
  public static final int DssXmlServerMaxUserConnectionIdleTime = 17;
  public static final int DssXmlServerMaxInboxMsgCountPerUser = 18;
  public static final int DssXmlServerDropTempTableFlag = 19;
  public static final int DssXmlServerConnectionLimit = 20;
  public static final int DssXmlServerSynchCallTimeout = 21;
  public static final int DssXmlServerMaxXmlNodes = 22;
  public static final int DssXmlServerLoadBalanceMode = 23;
  public static final int DssXmlServerThreadIdleTimeOut = 24;
  public static final int DssXmlServerMaxThreadPerCPU = 25;
  public static final int DssXmlServerMinBalanceInterval = 26;
  public static final int DssXmlServerMaxLoadDeviation = 27;
  public static final int DssXmlServerMaxMemoryUsage = 28;
  public static final int DssXmlServerMinFreeMemory = 29;
  public static final int DssXmlServerClusterIPOption = 30;
  public static final int DssXmlServerClusterGroupAddress = 31;
  /**
   * The DefaultProject IDs 32 to 69 mirror many names in EnumDSSXMLServerProjectSettingID, but not
   * by a fixed offset. MaxResultRowCount is 0 there and 32 here (difference 32), while
   * MaxJobPerUserAccount is 4 there and 35 here (difference 31), because that interface skips 3
   * and this block does not. No single addition converts one numbering into the other.
   */
  public static final int DssXmlServerDefaultProjectMaxResultRowCount = 32;
  public static final int DssXmlServerDefaultProjectMaxReportExecutionTime = 33;
  public static final int DssXmlServerDefaultProjectMaxMessageRetentionTime = 34;
  public static final int DssXmlServerDefaultProjectMaxJobPerUserAccount = 35;
  public static final int DssXmlServerDefaultProjectMaxJobPerUserConnection = 36;
  public static final int DssXmlServerDefaultProjectMaxJobPerProject = 37;
  public static final int DssXmlServerDefaultProjectMaxUserConnectionPerProject = 38;
  public static final int DssXmlServerDefaultProjectCollectStatisticsFlag = 39;
  public static final int DssXmlServerDefaultProjectLoadFlag = 40;
  public static final int DssXmlServerDefaultProjectMaxReportCacheMemConsumption = 41;
  public static final int DssXmlServerDefaultProjectMaxReportCacheCount = 42;
  public static final int DssXmlServerDefaultProjectMaxReportCacheDiskSpace = 43;
  public static final int DssXmlServerDefaultProjectReportCacheLookupTableSize = 44;
  public static final int DssXmlServerDefaultProjectMaxObjectCacheMemConsumption = 45;
  public static final int DssXmlServerDefaultProjectMaxObjectCacheCount = 46;
  /**
   * The project interface has ObjectCacheLookupTableSize at 16, but this block has no default for
   * it. So the object-cache entries go straight from count (46) to element-cache memory (47).
   */
  public static final int DssXmlServerDefaultProjectMaxElementCacheMemConsumption = 47;
  public static final int DssXmlServerDefaultProjectMaxElementCacheCount = 48;
  public static final int DssXmlServerDefaultProjectElementCacheLookupTableSize = 49;
  public static final int DssXmlServerDefaultProjectObjectCacheTableBucketPerLock = 50;
  public static final int DssXmlServerDefaultProjectObjectFileCachePath = 51;
  public static final int DssXmlServerDefaultProjectObjectSwapPolicy = 52;
  public static final int DssXmlServerDefaultProjectObjectCacheLifeTime = 53;
  public static final int DssXmlServerDefaultProjectElementCacheTableBucketPerLock = 54;
  public static final int DssXmlServerDefaultProjectElementFileCachePath = 55;
  public static final int DssXmlServerDefaultProjectElementSwapPolicy = 56;
  public static final int DssXmlServerDefaultProjectElementCacheLifeTime = 57;
  public static final int DssXmlServerDefaultProjectReportCacheTableBucketPerLock = 58;
  public static final int DssXmlServerDefaultProjectReportFileCachePath = 59;
  public static final int DssXmlServerDefaultProjectReportSwapPolicy = 60;
  public static final int DssXmlServerDefaultProjectReportCacheLifeTime = 61;
  public static final int DssXmlServerDefaultProjectDisableReportCaching = 62;
  public static final int DssXmlServerDefaultProjectMaxAERowCount = 63;
  public static final int DssXmlServerDefaultProjectMaxElementRowCount = 64;
  public static final int DssXmlServerDefaultProjectReportCacheDBMatchingFlag = 65;
  public static final int DssXmlServerDefaultProjectLinkCacheMaxMemConsumption = 66;
  public static final int DssXmlServerDefaultProjectLinkCacheTableBucketCount = 67;
  public static final int DssXmlServerDefaultProjectLinkCacheTableBucketPerLock = 68;
  /**
   * Named ReplacementPolicy here, while the matching project ID 48 is named LinkCacheSwapPolicy.
   */
  public static final int DssXmlServerDefaultProjectLinkCacheReplacementPolicy = 69;
  /**
   * Connection and session idle-time limits are spread out: 17 for user connections, 70 here, 93
   * for scheduler connections and 130 for extended sessions.
   */
  public static final int DssXmlServerMaxWebConnectionIdleTime = 70;
  public static final int DssXmlServerMaxXmlDrillPaths = 71;
  public static final int DssXmlServerAuthSettings = 72;
  public static final int DssXmlServerClusterPort = 73;
  public static final int DssXmlServerMaxUsedVirtualByte = 74;
  public static final int DssXmlServerMaxUsedPrivateByte = 75;
  public static final int DssXmlServerMaxContractLimitAbsolute = 76;
  public static final int DssXmlServerMaxContractLimitPercentage = 77;
  public static final int DssXmlServerMemoryReserve = 78;
  public static final int DssXmlServerMemoryReservePercentage = 79;
  public static final int DssXmlServerMemoryRequestIdleTime = 80;
  public static final int DssXmlServerMCMWatermark = 81;
  public static final int DssXmlServerStatsLogging2AllProjects = 82;
  public static final int DssXmlServerStatsLogging2ProjectGUID = 83;
  public static final int DssXmlServerVirtualByteLimitPercent = 84;
  /**
   * The four WSRP IDs 85 to 88 are consecutive, and a related WSRP percentage ID sits apart at
   * 167.
   */
  public static final int DssXmlServerWSRPBucketCount = 85;
  public static final int DssXmlServerWSRPMaxResultCount = 86;
  public static final int DssXmlServerWSRPMaxMemoryConsumption = 87;
  public static final int DssXmlServerWSRPSwapPath = 88;
  /**
   * This default sits outside the 32 to 69 block, as does DefaultProjectCubeStorage at 121. Their
   * project counterparts are 59 and 68.
   */
  public static final int DssXmlServerDefaultProjectReportCacheLoadOnStart = 89;
  public static final int DssXmlServerCacheCleanUpFrequency = 90;
  public static final int DssXmlServerMaxInboxMsgLifeTime = 91;
  public static final int DssXmlServerDefaultLicenseComplianceCheckTime = 92;
  public static final int DssXmlServerMaxSchedulerConnectionIdleTime = 93;
  public static final int DssXmlServerMSIPersistPerformanceCounter = 94;
  @Deprecated
  public static final int DssServerMSIPersistPerformanceCounter = 94;
  public static final int DssXmlServerMSIPersistPerformanceCounterFrequency = 95;
  @Deprecated
  public static final int DssServerMSIPersistPerformanceCounterFrequency = 95;
  public static final int DssXmlServerMSIPersistPerformanceCounterList = 96;
  @Deprecated
  public static final int DssServerMSIPersistPerformanceCounterList = 96;
  /**
   * Value 97 has no constant.
   */
  public static final int DssXmlServerPDFMaxMemoryConsumption = 98;
  @Deprecated
  public static final int DssServerPDFMaxMemoryConsumption = 98;
  public static final int DssXmlServerXMLMaxMemoryConsumption = 99;
  @Deprecated
  public static final int DssServerXMLMaxMemoryConsumption = 99;
  public static final int DssXmlServerExcelMaxMemoryConsumption = 100;
  @Deprecated
  public static final int DssServerExcelMaxMemoryConsumption = 100;
  public static final int DssXmlServerProjectLevelClustering = 101;
  @Deprecated
  public static final int DssServerProjectLevelClustering = 101;
  public static final int DssXmlServerProjectLevelClusteringPolicyProjectMapping = 102;
  @Deprecated
  public static final int DssServerProjectLevelClusteringPolicyProjectMapping = 102;
  /**
   * Value 103 has no constant. From 104 on, the numbers are contiguous up to 183.
   */
  public static final int DssXmlServerProjectFailoverLatency = 104;
  @Deprecated
  public static final int DssServerProjectFailoverLatency = 104;
  public static final int DssXmlServerProjectMigrationLatency = 105;
  @Deprecated
  public static final int DssServerProjectMigrationLatency = 105;
  public static final int DssXmlServerMaxCommandsInQueueLimit = 106;
  public static final int DssXmlServerClusteringStartupMembership = 107;
  public static final int DssXmlServerCSDBRole = 108;
  public static final int DssXmlServerHLRepositoryType = 109;
  public static final int DssXmlServerNCSCSDBRole = 110;
  public static final int DssXmlServerMaxInteractiveJobsPerServer = 111;
  /**
   * The three AuthSettings IDs are not consecutive: 72, 112 and 119.
   */
  public static final int DssXmlServerAuthSettings2 = 112;
  public static final int DssXmlServerMaxLoginAttempt = 113;
  public static final int DssXmlServerClusteringLoadBalancingFactor = 114;
  public static final int DssXmlServerHLAutoDeleteMsgCount = 115;
  public static final int DssXmlServerHLAutoDeleteErrorMsgFirst = 116;
  public static final int DssXmlServerHLAutoDeleteTimestamp = 117;
  public static final int DssXmlServerIgnoreGovernorOnChild = 118;
  public static final int DssXmlServerAuthSettings3 = 119;
  /**
   * This is a separate ID from DssXmlServerMemoryReserve (78). Likewise,
   * DssXmlServerMaxContractLimitAbsoluteHigh32 (137) is separate from
   * DssXmlServerMaxContractLimitAbsolute (76).
   */
  public static final int DssXmlServerMemoryReserveHigh32 = 120;
  public static final int DssXmlServerDefaultProjectCubeStorage = 121;
  public static final int DssXmlServerHtmlMaxMemoryConsumption = 122;
  public static final int DssXmlServerEnableReportCacheBackup = 123;
  public static final int DssXmlServerUserAffinityFlag = 124;
  public static final int DssXmlServerUserAffinityLoadBalancingFlag = 125;
  public static final int DssXmlServerHybridCentralInboxFilePath = 126;
  public static final int DssXmlServerIncludeLDAPUsersForAuditoringFlag = 127;
  public static final int DssXmlServerAutoStartSearchEngine = 128;
  public static final int DssXmlServerCatalogMaxMemoryConsumption = 129;
  public static final int DssXmlServerExtendedSessionIdleTime = 130;
  public static final int DssXmlServerEnableBackgroundDIExecution = 131;
  public static final int DssXmlServerGatewayReportIDMapFilePath = 132;
  public static final int DssXmlServerCMSServerURL = 133;
  public static final int DssXmlServerCMSServerPort = 134;
  public static final int DssXmlServerGatewayAPIEnabled = 135;
  public static final int DssXmlServerEnableAutoUnloadCaches = 136;
  public static final int DssXmlServerMaxContractLimitAbsoluteHigh32 = 137;
  public static final int DssXmlServerMaxWSRMMsgLifeTime = 138;
  public static final int DssXmlServerWSRMFilePath = 139;
  public static final int DssXmlServerAESKeyPath = 140;
  public static final int DssXmlServerEnableProxy = 141;
  public static final int DssXmlServerProxyHost = 142;
  public static final int DssXmlServerProxyPort = 143;
  public static final int DssXmlServerProxyUser = 144;
  public static final int DssXmlServerProxyPassWord = 145;
  public static final int DssXmlServerProxyType = 146;
  public static final int DssXmlServerProxyAuth = 147;
  public static final int DssXmlServerUsherAddress = 148;
  public static final int DssXmlServerUsherOrgID = 149;
  public static final int DssXmlServerUsher2ndFactor = 150;
  public static final int DssXmlServerUsherToken = 151;
  public static final int DssXmlServerUsherClientID = 152;
  public static final int DssXmlServerEnableAutoSessionRecovery = 153;
  /**
   * These two spell the prefix DssXML with capital letters. Java names are case-sensitive, so
   * DssXmlServerUsherRegistrationOption does not exist and references must match this spelling.
   */
  public static final int DssXMLServerUsherRegistrationOption = 154;
  public static final int DssXMLServerUsherRegistrationEmailDomain = 155;
  public static final int DssXmlServerUsherImportSynch = 156;
  public static final int DssXmlServerKafkaProducerConfiguration = 157;
  public static final int DssXmlServerEnableCentralizedLogging = 158;
  public static final int DssXmlServerStringLocaleSetting = 159;
  public static final int DssXmlServerHgoManagerConfiguration = 160;
  public static final int DssXmlServerHgoInstanceList = 161;
  public static final int DssXmlServerPageCacheFormat = 162;
  public static final int DssXmlServerElasticSearchConfiguration = 163;
  public static final int DssXmlServerCommandPUCount = 164;
  public static final int DssXmlServerURLWhiteList = 165;
  public static final int DssXmlServerMaxCubeMemUsagePercentage = 166;
  public static final int DssXmlServerWSRPMemUsagePercertage = 167;
  /**
   * The six cache-memory IDs 168 to 173 are consecutive, one per cache kind, and follow the cube
   * and WSRP percentage IDs at 166 and 167.
   */
  public static final int DssXmlServerMaxUniversalCacheMemUsagePPM = 168;
  public static final int DssXmlServerMaxReportCacheMemUsagePPM = 169;
  public static final int DssXmlServerMaxRWDCacheMemUsagePPM = 170;
  public static final int DssXmlServerMaxObjectCacheMemUsagePPM = 171;
  public static final int DssXmlServerMaxElementCacheMemUsagePPM = 172;
  public static final int DssXmlServerMaxLinkCacheMemUsagePPM = 173;
  /**
   * There is a project-level counterpart, DssXmlServerProjectMaxMstrFileSize, whose ID is 147
   * rather than 174. URLWhiteList likewise is 165 here and 153 there.
   */
  public static final int DssXmlServerMaxMstrFileSize = 174;
  public static final int DssXmlServerConnectionLimitPreUser = 175;
  public static final int DssXmlServerRestrictUncertifiedScriptExecutionFlag = 176;
  public static final int DssXmlServerHyperBrowserCustomization = 177;
  public static final int DssXmlServerMaxTextPromptLength = 178;
  /**
   * This breaks the DssXmlServer prefix, as does DssServerAccountLockDuration at 182, but the
   * numbering continues without a gap.
   */
  public static final int DssXmlClientTelemetrySettings = 179;
  public static final int DssXmlServerImport3rdPartyMembership = 180;
  public static final int DssXmlServerKerberosSpecial = 181;
  public static final int DssServerAccountLockDuration = 182;
  /**
   * Set to 183, one above the highest other ID (182). A new setting given 183 would collide with
   * it, so this constant has to stay above all others to remain distinct.
   */
  public static final int DssXmlServerDefLastSetting = 183;
}
