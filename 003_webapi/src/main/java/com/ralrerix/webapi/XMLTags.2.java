package com.ralrerix.webapi;

/**
 * Holds only compile-time String constants, with no state and no methods. Each field is static
 * final and set from a literal, so javac copies the value into every class that reads it. After
 * changing a value, recompile every user, or they keep sending and matching the old string. No two
 * fields here share a value, so each value maps back to exactly one field. Pick an unused string
 * when adding one. Every value is a legal XML name made of lowercase letters, digits and
 * underscores. XML names are case-sensitive, so "Nst" would not match "nst".
 */
public class XMLTags {
   /**
    * The field name and the string value are independent. Code that uses a constant only ever sees
    * the value. Renaming a field is a source-only change, but editing a value changes the text
    * produced or matched wherever the constant is used.
    */
   public static final String Att_NumericStartTime = "nst";

   public static final String Att_KeepThresholds = "kt";

   public static final String Att_NeutralCreationTime = "nct";

   public static final String Att_NeutralModificationTime = "nmdt";

   public static final String Att_PromptLocationIndex = "plin";

   public static final String Att_ColumnWidth = "cwd";

   public static final String Att_LDAPAttrIdentificationName = "lal";

   public static final String Att_LDAPObjClassGroup = "locg";

   public static final String Att_IsArchivedMsg = "iam";

   /**
    * Values come in two forms: full underscore-separated words, as here, and short codes such as
    * "nst" or "kt". A field keeps whatever form it has; the form of its neighbours does not decide
    * it. Changing one from a code to words, or back, is a change of value like any other.
    */
   public static final String Att_RestartIfProcessUnexpectedlyQuit = "restart_if_process_unexpectedly_quit";

   public static final String Att_LogFreq = "lf";

   public static final String Att_HelpMsg = "hm";

   public static final String Att_IsLogged = "ilg";

   public static final String Att_ServerDefID = "server_def_id";

   public static final String Att_NewName = "new_name";

   public static final String Att_MonitorType = "mtype";

   public static final String Att_MonitorDisplayType = "mdisp";

   public static final String Att_MonitorActions = "mactions";

   public static final String Att_MonitorRefreshFrequency = "frefresh";

   public static final String Att_FieldCount = "fc";

   public static final String Att_PropertyCount = "fpc";

   public static final String Att_LoadFlag = "plf";

   public static final String Att_InternalProjectID = "iprjid";

   public static final String Att_ObjectCacheLifeTime = "oclt";

   public static final String Att_ElementCacheLifeTime = "eclt";

   public static final String Att_ReportCacheLifeTime = "rclt";

   /**
    * The connection and login IDs come in three parallel sets. The base has no prefix ("dbcid",
    * "dbloginid"), the statistic variant prepends "s" ("sdbcid", "sdbloginid") and the warehouse
    * variant prepends "w" ("wdbcid", "wdbloginid"). A new member of the set should follow the same
    * prefixes.
    */
   public static final String Att_DBConnectionID = "dbcid";

   public static final String Att_DBIdentificationNameID = "dbloginid";

   public static final String Att_MetadataDBRoleID = "mddbroleid";

   public static final String Att_StatisticDBConnectionID = "sdbcid";

   public static final String Att_StatisticDBIdentificationNameID = "sdbloginid";

   public static final String Att_StatisticDBRoleID = "sdbroleid";

   public static final String Att_WarehouseDBConnectionID = "wdbcid";

   public static final String Att_WarehouseDBIdentificationNameID = "wdbloginid";

   public static final String Att_ModuleID = "mdlid";

   public static final String Att_StatisticDataID = "sdid";

   public static final String Att_MonitorSubType = "msubtype";

   public static final String Att_ProcessExists = "process_exists";

   public static final String Att_CanBePaused = "can_be_paused";

   public static final String Att_DataSourceName = "dsn";

   public static final String Att_DBType = "db_type";

   public static final String Att_ODBC = "odbc";

   public static final String Att_MetadataVersion = "metadata_version";

   public static final String Att_LogDestination = "log_destination";

   public static final String Att_Frequency = "frequency";

   public static final String Att_Persist = "persist";

   public static final String Att_MaxSize = "max_size";

   public static final String Att_ApplyRunTime = "apply_run_time";

   public static final String Att_Delete = "delete";

   public static final String Att_Overwrite = "overwrite";

   public static final String Att_Inheritable = "inheritable";

   public static final String Att_Rights = "rights";

   public static final String Att_Deny = "deny";

   public static final String Att_Trustee = "trustee";

   public static final String Att_NewOwner = "new_owner";

   public static final String Att_LDAP = "ldap";

   public static final String Att_IsGroup = "is_group";

   public static final String Att_Enabled = "enabled";

   public static final String Att_StdAuth = "std_auth";

   public static final String Att_Length = "length";

   public static final String Att_Modifiable = "modifiable";

   public static final String Att_Expire = "expire";

   public static final String Att_Expired = "expired";

   public static final String Att_AutoExpire = "auto_expire";

   public static final String Att_ExpireFreq = "expire_freq";

   /**
    * Here and at several other fields, the value uses different words from the field name. For
    * example, Att_RequireNewUnlockPhrase carries "require_new_password", Att_ConsumerId carries
    * "user_id" and Att_IdentificationNameCount carries "loginc". When tracing where one of these
    * appears in XML text, search for the value, not the field name.
    */
   public static final String Att_RequireNewUnlockPhrase = "require_new_password";

   public static final String Att_ResultCode = "result_code";

   public static final String Att_Compound = "compound";

   public static final String Att_EmbeddedMetricExpressionText = "emet";

   public static final String Att_IDForm = "id_form";

   public static final String Att_KeepIndependent = "ki";

   public static final String Att_LDAPAttributeForGroupName = "lagn";

   public static final String Att_LDAPAttributeForMSTRIdentificationName = "laml";

   public static final String Att_LDAPAttributeForConsumerName = "laun";

   public static final String Att_LDAPStringCoding = "lscd";

   public static final String Att_LDAPSearchFilterForDN = "lsfd";

   public static final String Att_LDAPSearchFilterForGroup = "lsfg";

   public static final String Att_LDAPSynch = "lsyn";

   public static final String Att_OnBase = "on_base";

   public static final String Att_OnView = "on_view";

   public static final String Att_ViewFormsDefault = "vfd";

   public static final String Att_MDTablePrefix = "md_table_prefix";

   public static final String Att_MDTempTablePrefix = "md_temp_table_prefix";

   public static final String Att_PersistPerfCounter = "persist_perf_counter";

   public static final String Att_Privilege = "privilege";

   public static final String Att_SourceConsumer = "source_user";

   public static final String Att_SourceRole = "source_role";

   public static final String Att_SFId = "sf_id";

   public static final String Att_Remove = "remove";

   public static final String Att_ConsumerId = "user_id";

   public static final String Att_ConsumerGUID = "user_guid";

   public static final String Att_SFGUID = "sf_guid";

   public static final String Att_SourceProject = "source_project";

   public static final String Att_DocumentDesc = "docd";

   public static final String Att_DocumentName = "docn";

   public static final String Att_RWElementType = "elet";

   public static final String Att_ErrorMessage = "emsg";

   public static final String Att_FieldKey = "fk";

   public static final String Att_FieldType = "fldt";

   public static final String Att_FieldValue = "flv";

   public static final String Att_GroupByElementSource = "gbes";

   public static final String Att_InnerJoin = "ij";

   public static final String Att_NodeKey = "nk";

   public static final String Att_RWNodeType = "rwnt";

   public static final String Att_SectionType = "sctt";

   public static final String Att_TreeType = "trt";

   public static final String Att_AuditScheme = "audit_scheme";

   public static final String Att_HexValue = "hex_value";

   public static final String Att_LicenseComplianceCategory = "lcc";

   public static final String Att_ContractID = "contract_id";

   public static final String Att_MaxCPUs = "max_cpus";

   public static final String Att_MaxContractMachineName = "max_contract_machine_name";

   public static final String Att_CPUs = "cpus";

   public static final String Att_CurrentUsage = "current_usage";

   public static final String Att_MaxUsage = "max_usage";

   public static final String Att_AdditionalInfo = "additional_info";

   public static final String Att_BrowseIndex = "bix";

   public static final String Att_PageByStyle = "pbs";

   public static final String Att_SystemLink = "slnk";

   public static final String Att_SourceFlags = "source_flags";

   public static final String Att_TableID = "tbid";

   public static final String Att_TemplateIndex = "tix";

   public static final String Att_XDAType = "xt";

   public static final String Att_DataLevel = "datlvl";

   public static final String Att_DefaultIndex = "dfix";

   public static final String Att_DefaultFormatType = "dfmtt";

   public static final String Att_FieldAutotextType = "flat";

   public static final String Att_FieldText = "fltxt";

   public static final String Att_Separator = "sepa";

   public static final String Att_SearchScope = "scp";

   public static final String Att_CanBeDisabled = "can_be_disabled";

   public static final String Att_CanBeManual = "can_be_manual";

   public static final String Att_DefaultServiceIdentificationName = "default_service_login";

   public static final String Att_IsModifiable = "is_modifiable";

   public static final String Att_IsUnlockPhraseRequired = "is_password_required";

   public static final String Att_IsSupported = "is_supported";

   public static final String Att_FirstPage = "fpg";

   public static final String Att_GroupId = "gid";

   public static final String Att_LastPage = "lpg";

   public static final String Att_TemplateUnitsLimit = "tusl";

   public static final String Att_LDAPCallConvention = "ldcc";

   public static final String Att_LDAPPlatform = "ldpf";

   public static final String Att_CallstackMessageIDs = "callstack_message_ids";

   public static final String Att_LDAPServerVendor = "ldsv";

   public static final String Att_AutosizeHorizontal = "ash";

   public static final String Att_AutosizeVertical = "asv";

   public static final String Att_MoreChildren = "mc";

   public static final String Att_LinkType = "ltp";

   public static final String Att_NeutralStartTime = "ntst";

   public static final String Att_NeutralFinishTime = "nft";

   public static final String Att_LocalizedName = "localized_name";

   public static final String Att_LocalizedHelpMsg = "localized_help_msg";

   public static final String Att_InCluster = "in_cluster";

   public static final String Att_DrillParameters = "drpr";

   public static final String Att_FilterPageBy = "fpb";

   public static final String Att_ThresholdIndex = "thix";

   public static final String Att_ServerName = "server_name";

   public static final String Att_IgnoreEveryone = "ie";

   public static final String Att_PreAggregation = "pre";

   public static final String Att_Modified = "mdf";

   public static final String Att_SeriesByCol = "sbc";

   public static final String Att_IncludeSubtotal = "ist";

   public static final String Att_GraphSeriesID = "gsid";

   public static final String Att_HasPrompt = "hp";

   public static final String Att_AggregateFromBase = "afb";
   
   public static final String Att_ContractDate = "contract_date";

   public static final String Att_SLAId = "sla_id";

   public static final String Att_Affinity = "affinity";

   public static final String Att_CPUsInUse = "cpus_in_use";

   public static final String Att_JobID = "jid";

   public static final String Att_Clustering = "clustering";

   public static final String Att_MaxClockSpeed = "max_clock_speed";

   /**
    * The purge values share the "pg" prefix and differ only in the last two letters: "pgfd",
    * "pgtd" and "pgto".
    */
   public static final String Att_PurgeFromDate = "pgfd";

   public static final String Att_PurgeToDate = "pgtd";

   public static final String Att_PurgeTimeOut = "pgto";

   public static final String Att_IsPattern = "is_pattern";

   public static final String Att_UseAppend = "use_append";

   public static final String Att_DefinedTableName = "defined_table_name";

   public static final String Att_DatasetID = "dsid";

   public static final String Att_DisplayMode = "display_mode";

   public static final String Att_RequireLookupTable = "rlt";

   /**
    * Layout section values pair up. Each base value starts with "rw", and its Sub variant adds a
    * trailing "s": "rwph" and "rwphs", "rwrf" and "rwrfs", "rwd" and "rwds". A new section pair
    * should keep the two values one character apart in the same way.
    */
   public static final String Att_PageHeader = "rwph";

   public static final String Att_PageHeaderSub = "rwphs";

   public static final String Att_PageFooter = "rwpf";

   public static final String Att_PageFooterSub = "rwpfs";

   public static final String Att_ReportHeader = "rwrh";

   public static final String Att_ReportHeaderSub = "rwrhs";

   public static final String Att_ReportFooter = "rwrf";

   public static final String Att_ReportFooterSub = "rwrfs";

   public static final String Att_Detail = "rwd";

   public static final String Att_DetailSub = "rwds";

   public static final String Att_Header = "rwh";

   public static final String Att_HeaderSub = "rwhs";

   public static final String Att_Footer = "rwf";

   public static final String Att_FooterSub = "rwfs";

   public static final String Att_LayoutFlags = "rwlf";

   public static final String Att_IsDormant = "ido";

   public static final String Att_IsEnabled = "is_enabled";

   public static final String Att_OldIndex = "oix";

   public static final String Att_FilterType = "filter_type";

   public static final String Att_IsParentFirst = "is_parent_first";

   public static final String Att_Flatten = "flatten";

   public static final String Att_Axis = "axis";

   public static final String Att_CanExpand = "can_expand";

   public static final String Att_IsSpliced = "is_spliced";

   public static final String Att_IDType = "idt";

   public static final String Att_TemplateSubtotalType = "tstt";

   /**
    * The locale values share the "lcl" stem. Three are joined straight on ("lcldn", "lclm",
    * "lclmd") and two use an underscore ("lcl_desc", "lcl_id"). "lclm" is a prefix of "lclmd", so
    * comparisons must use the whole value.
    */
   public static final String Att_LocaleDateNumber = "lcldn";

   public static final String Att_LocaleMessage = "lclm";

   public static final String Att_LocaleMD = "lclmd";

   public static final String Att_Shape = "sh";

   public static final String Att_Coordinates = "co";

   public static final String Att_ToolTip = "to";

   public static final String Att_GraphAreaIndex = "gaix";

   public static final String Att_ContainerID = "cont_did";

   public static final String Att_ContainerType = "cont_tp";

   public static final String Att_DuplicateOption = "duopt";

   public static final String Att_ApplyBefore = "apply_before";

   public static final String Att_CubeType = "cbty";

   public static final String Att_CatalogName = "ctn";

   public static final String Att_DBRoleID = "dbrid";

   public static final String Att_Features = "fts";

   public static final String Att_HierarchyID = "hrid";

   public static final String Att_IsMetricsDimension = "imtsd";

   public static final String Att_NotForLimits = "nfl";

   public static final String Att_TechnicalName = "tn";

   public static final String Att_GraphTrimSpace = "trmv";

   public static final String Att_Address = "address";

   public static final String Att_AddressName = "address_name";

   public static final String Att_AddressValue = "address_value";

   public static final String Att_ChangeMask = "change_mask";

   public static final String Att_CollectionId = "collection_id";

   public static final String Att_ContactType = "contact_type";

   public static final String Att_ContentId = "content_id";

   public static final String Att_DeliveryType = "delivery_type";

   public static final String Att_DeviceID = "device_id";

   public static final String Att_Dirty = "dirty";

   public static final String Att_InstanceId = "instance_id";

   public static final String Att_IsPersonalization = "is_personalization";

   public static final String Att_NotificationId = "notification_id";

   public static final String Att_OrderBy = "order_by";

   public static final String Att_ParentId = "parent_id";

   /**
    * The value written is "password", not the field name. Att_IsUnlockPhraseRequired
    * ("is_password_required") and Att_RequireNewUnlockPhrase ("require_new_password") follow the
    * same pattern.
    */
   public static final String Att_UnlockPhrase = "password";

   public static final String Att_SendNow = "sendnow";

   public static final String Att_Status = "status";

   public static final String Att_SubscriptionId = "subscription_id";

   public static final String Att_TriggerId = "trigger_id";

   public static final String Att_UseInstance = "use_instance";

   public static final String Att_LocaleDescription = "lcl_desc";

   public static final String Att_LocaleID = "lcl_id";

   public static final String Att_MetadataLocale = "metadata_locale";

   public static final String Att_PrimaryLocale = "primary_locale";

   public static final String Att_AxisPosition = "axis_position";

   public static final String Att_ApplyOrder = "apply_order";

   public static final String Att_IsDecomposable = "is_decomposable";

   public static final String Att_Width = "width";

   public static final String Att_ObjectLock = "object_lock";

   public static final String Att_Alias = "alias";

   public static final String Att_Height = "height";

   public static final String Att_LocalFlatten = "local_flatten";

   public static final String Att_CurrentElementStatus = "current_element_status";

   public static final String Att_IsRuntime = "is_runtime";

   public static final String Att_IsGroupBy = "is_group_by";

   public static final String Att_ExportIndex = "export_index";

   public static final String Att_PartialType = "partial_type";

   public static final String Att_DrillOption = "dopt";

   public static final String Att_DrillWithin = "dwi";

   public static final String Att_ReportType = "rt";

   public static final String Att_CubeID = "cube_id";

   public static final String Att_CubeVersion = "cube_version";

   public static final String Att_CubeDefnID = "cube_defn_id";

   public static final String Att_Dpi = "dots_per_inch";

   public static final String Att_TemplateOrigin = "temp_origin";

   public static final String Att_CanceledPrompt = "cp";

   public static final String Att_IsDBOnly = "idbo";

   public static final String Att_IsIn = "iin";

   public static final String Att_IsOrderSignificant = "ios";

   public static final String Att_IsDPrefix = "ipfx";

   public static final String Att_RepeatedParameter = "rprm";

   public static final String Att_SQLType = "sqltp";

   public static final String Att_Fixed = "fixed";

   public static final String Att_IsTransient = "is_transient";

   public static final String Att_Action = "ac";

   public static final String Att_AllowIdentificationNameIfNotLinked = "alnl";

   /**
    * "cont" is a strict prefix of Att_ContainerID's "cont_did". Other short codes also prefix
    * longer ones: "lf" and "lfg", "fn" and "fnm", "tn" and "tnm". Any lookup keyed on these values
    * has to compare whole strings. A startsWith test would confuse them.
    */
   public static final String Att_ConnectTime = "cont";

   public static final String Att_CreateTime = "ctm";

   public static final String Att_CreateConsumerIfNotLinked = "cunl";

   public static final String Att_DBConnectionNo = "dbcno";

   public static final String Att_DBConnectionStatus = "dbcs";

   public static final String Att_DBInstance = "dbi";

   public static final String Att_DataLocale = "dl";

   public static final String Att_Duration = "dur";

   public static final String Att_ExecJobCount = "ejc";

   public static final String Att_ErrorCode = "errc";

   public static final String Att_ExpireTime = "etm";

   public static final String Att_Field = "field";

   public static final String Att_FirstJobTime = "fjt";

   public static final String Att_FileName = "fn";

   public static final String Att_FilterName = "fnm";

   public static final String Att_FinishedTaskNum = "ftask";

   public static final String Att_HitCount = "hct";

   public static final String Att_LastHitTime = "htm";

   public static final String Att_JobPriority = "jp";

   public static final String Att_JobStatus = "js";

   public static final String Att_LDAPBatchImportGroup = "lbig";

   public static final String Att_LDAPBatchImportConsumer = "lbiu";

   public static final String Att_LDAPBatchSynch = "lbs";

   public static final String Att_LDAPAuthBind = "ldab";

   public static final String Att_LDAPUnlockPhraseForWH = "ldcwh";

   public static final String Att_LDAPVerification = "ldv";

   public static final String Att_LevelFlag = "lfg";

   public static final String Att_LDAPFilterForImportingGroup = "lfig";

   public static final String Att_LDAPFilterForImportingConsumer = "lfiu";

   public static final String Att_LastJobTime = "ljt";

   public static final String Att_ObjectLockComments = "lock_comments";

   public static final String Att_LogStatistics = "log_statistics";

   public static final String Att_LastLoadTime = "ltm";

   public static final String Att_ClientMachine = "mach";

   public static final String Att_MaxInfo = "maxi";

   public static final String Att_NTWithLDAP = "ntldap";

   public static final String Att_OpenJobs = "ojs";

   public static final String Att_ObjectLockType = "oltp";

   public static final String Att_Operator = "op";

   public static final String Att_Order = "ord";

   public static final String Att_QueryObjectLockType = "qoltp";

   public static final String Att_SourceManipulationType = "sm_type";

   public static final String Att_Source = "src";

   public static final String Att_Size = "sz";

   public static final String Att_TaskNum = "task";

   public static final String Att_TemplateName = "tnm";

   public static final String Att_TrustedWebServerName = "twsn";

   public static final String Att_TrustedWebServerToken = "twst";

   public static final String Att_UniqueCount = "uc";

   public static final String Att_UID = "uid";

   public static final String Att_ConsumerName = "un";

   public static final String Att_UseFileRules = "use_file_rules";

   public static final String Att_LastUpdateTime = "utm";

   public static final String Att_Value2 = "v2";

   public static final String Att_WaitingDBJobCount = "wdbjc";

   public static final String Att_WaitingList = "wl";

   public static final String Att_WaitingPromptJobCount = "wpjc";

   /**
    * "is" is the shortest value here and begins many others, such as "is_group", "is_enabled" and
    * "is_empty". Only an exact match tells them apart.
    */
   public static final String Att_IsSmart = "is";

   public static final String Att_DEAggregation = "dea";

   public static final String Att_SliceID = "slice_id";

   public static final String Att_Handle = "hn";
   
   public static final String Att_SharedFormatID = "sfmt_id";

   public static final String Att_DBConnectionName = "dbcname";

   public static final String Att_MemberID = "member";

   public static final String Att_Protocol = "prot";

   public static final String Att_Load = "load";

   public static final String Att_IdentificationNameCount = "loginc";

   public static final String Att_JobCount = "jobc";

   public static final String Att_ProjectVersion = "prjver";

   public static final String Att_ProjectAction = "prjact";

   public static final String Att_DrillInheritSubtotalsFromParent = "disfp";

   /**
    * The descriptor variant adds "desc" to its base value, for example "usrsecflts" becomes
    * "usrsecfltsdesc". Att_FilterDetailsDescriptor does the same with "ufdtls" and "ufdtlsdesc".
    */
   public static final String Att_SecurityFilters = "usrsecflts";

   public static final String Att_SecurityFiltersDescriptor = "usrsecfltsdesc";

   public static final String Att_TemplateUnitsLimitDescriptor = "tulsdesc";

   public static final String Att_DataPointsCols = "dpc";

   public static final String Att_DataPointsRows = "dpr";

   public static final String Att_IsDelivery = "is_delivery";

   public static final String Att_LoadBalanceFactor = "load_balance_factor";

   public static final String Att_DrillKeepExtendedProperties = "dkexprs";

   public static final String Att_AllAlias = "aals";

   public static final String Att_ControlKey = "ck";

   public static final String Att_GraphGroupID = "ggid";

   public static final String Att_IsEmpty = "is_empty";

   public static final String Att_IsEmptyTbs = "is_empty_tbs";

   public static final String Att_Key = "key";

   public static final String Att_RWControlType = "rwctlt";

   public static final String Att_RWFormatType = "rwft";

   public static final String Att_RWSectionCurrentNode = "rwscn";

   public static final String Att_ShowAll = "sa";

   public static final String Att_SuppressLastLevel = "sll";

   public static final String Att_Creator = "cr";

   public static final String Att_MatchAny = "mtch_any";

   public static final String Att_PromptAnswer = "pa";

   public static final String Att_ExtendedType = "ext_type";

   public static final String Att_ViewMedia = "vwm";

   public static final String Att_DefaultMaxDBConn = "default_max_db_conn";

   public static final String Att_DefaultMaxDBCost = "default_max_db_cost";

   public static final String Att_DBVersion = "db_ver";

   public static final String Att_DBName = "db_name";

   public static final String Att_TableSpaceName = "table_space_name";

   public static final String Att_NeedUpdate = "need_update";

   public static final String Att_CurrentVersion = "current_version";

   public static final String Att_FilterDetails = "ufdtls";

   public static final String Att_FilterDetailsDescriptor = "ufdtlsdesc";

   /**
    * The transaction range values start from the base "txid" and prepend one letter: "btxid" for
    * begin and "etxid" for end. Timestamp and type use a different ending on the "tx" stem: "txts"
    * and "txtp".
    */
   public static final String Att_TransactionID = "txid";

   public static final String Att_BeginTransactionID = "btxid";

   public static final String Att_EndTransactionID = "etxid";

   public static final String Att_TransactionTimestamp = "txts";

   public static final String Att_TransactionType = "txtp";

   public static final String Att_ApplicationType = "appt";

   public static final String Att_Machine = "mchn";

   public static final String Att_ChangeType = "chtp";

   public static final String Att_ChangeJournalCommandType = "cjcmdtp";

   public static final String Att_MaxEntries = "mxe";

   public static final String Att_SubtotalType = "sttp";

   public static final String Att_ContactID = "contact_id";
   
   public static final String Att_RWCurrentLayout = "rwcl";
   
   public static final String Att_TraceFlag = "trace_flag";
   
   public static final String Att_ExtendedFetch = "ext_fetch";
   
   public static final String Att_TablePrefix = "table_prefix";
   
   public static final String Att_DriverType = "drvr_tp";
   
   public static final String Att_ExecutionMode = "exec_mode";
   
   public static final String Att_MultiProcess = "multi_process";
   
   public static final String Att_CacheOption = "cache_opt";
   
   public static final String Att_CacheSize = "cache_size";
   
   /**
    * The cache timeout value is the short code "cto". Its neighbours use words ("cache_opt",
    * "cache_size"), so searching for "cache_" will not find it.
    */
   public static final String Att_CacheTimeOut = "cto";
   
   

};
