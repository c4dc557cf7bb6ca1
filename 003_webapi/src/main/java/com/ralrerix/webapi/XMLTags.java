package com.ralrerix.webapi;

/**
 * String constants naming the XML tags used in web API messages.
 */
public class XMLTags {
    /**
     * Each constant here is a static final String set from a literal, so it is a compile-time
     * constant and javac copies the literal into every class that reads it. A changed value
     * reaches those classes only after they are recompiled. The value is the element name written
     * into the XML, so editing it changes the message format. Renaming the identifier leaves the
     * XML alone and only breaks source that names it. Any new value must be a legal XML name: no
     * spaces, no leading digit, and no leading "xml" in any letter case, since that prefix is
     * reserved by the XML standard.
     */
    public      final static String Tag_Depth                           = "depth";
    public      final static String Tag_MetricGridFormat                = "metric_grid_format";
    public      final static String Tag_MetricHeaderFormat              = "metric_header_format";
    public      final static String Tag_DisabledMetrics                 = "disabled_metrics";
    public      final static String Tag_MetricLimit                     = "metric_limit";
    public      final static String Tag_DataFormat                      = "data_format";
    public      final static String Tag_HeaderValuesFormat              = "header_values_format";
    public      final static String Tag_ReportFormat                    = "report_format";
    /**
     * The identifier says DrillView, but the value is only "drv". The same kind of short value
     * appears for Tag_EvaluationOrder ("ev") and Tag_Nodes ("nds").
     */
    public      final static String Tag_DrillView                       = "drv";
    public      final static String Tag_SubtotalHeadersFormat            = "subtotal_headers_format";
    public      final static String Tag_SubtotalValuesFormat            = "subtotal_values_format";
    // units node
    public      final static String Tag_DisabledUnits                   = "disabled_units";
    public      final static String Tag_TargetFolder                    = "target_folder";
    public      final static String Tag_TargetInfo                      = "target_info";
    // template node
    public      final static String Tag_GroupNode                       = "gn";
    public      final static String Tag_ReferenceNode                   = "rn";
    public      final static String Tag_Domain                          = "dmn";
    public      final static String Tag_UnitDerivedElement              = "ude";
    public      final static String Tag_DerivedElements                 = "des";
    public      final static String Tag_ExtendedType                    = "ext";
    public      final static String Tag_ConsolidationElementID          = "consolidation_element_id";
    public      final static String Tag_CubeReportID                    = "cube_report_id";
    /**
     * "gce" and "gco" differ only in their last letter. Changing one character of either value
     * turns it into the other element.
     */
    public      final static String Tag_GetCubeElements                 = "gce";
    // cube related
    public      final static String Tag_GetCubeObjects                  = "gco";
    public      final static String Tag_ResidueNode                     = "rsn";
    public      final static String Tag_RWTemplateNodeOrigin            = "rw_template_node_origin";
    public      final static String Tag_RegionalData                    = "reg_dt";
    public      final static String Tag_FunctionInfo                    = "fin";
    public      final static String Tag_FunctionCategory                = "fncat";
    public      final static String Tag_FunctionParameter               = "fprm";
    public      final static String Tag_FunctionParameters              = "fprms";
    public      final static String Tag_GetSystemFunctions              = "gsfns";
    public      final static String Tag_ParameterPattern                = "prmpat";
    public      final static String Tag_ParameterPatterns               = "prmpats";
    public      final static String Tag_SystemFunctions                 = "sysfns";
    public      final static String Tag_DeviceInfo                      = "device_info";
    public      final static String Tag_DeviceType                      = "device_type";
    public      final static String Tag_Notification                    = "notification";
    public      final static String Tag_ManipulateCaches                = "ac";
    /**
     * Add and delete share the trusted web server value "tws" with a one-letter prefix: "a" +
     * "tws" gives "atws", and "d" + "tws" gives "dtws".
     */
    public      final static String Tag_AddTrustedWebServer             = "atws";
    public      final static String Tag_CacheInfo                       = "ci";
    public      final static String Tag_CacheInfos                      = "cis";
    public      final static String Tag_CountLevel                      = "cl";
    public      final static String Tag_CacheManipulation               = "cm";
    public      final static String Tag_CacheManipulations              = "cms";
    public      final static String Tag_DBConnectionInfo                = "dbci";
    public      final static String Tag_DBConnectionInfos               = "dbcis";
    public      final static String Tag_DBConnection                    = "dbcon";
    public      final static String Tag_DBConnectionList                = "dbconl";
    public      final static String Tag_DisconnectDBConnections         = "ddbcs";
    public      final static String Tag_DeleteTrustedWebServer          = "dtws";
    public      final static String Tag_DisconnectConsumerConnections   = "ducs";
    public      final static String Tag_FailedJob                       = "failj";
    public      final static String Tag_FailedCaches                    = "fcs";
    public      final static String Tag_FailedDBConnection              = "fdbcon";
    public      final static String Tag_FieldFilter                     = "ff";
    public      final static String Tag_FieldFilters                    = "ffs";
    /**
     * One failed cache is "frc" but the collection is "fcs", so the two do not share a stem.
     * Neither value can be built from the other.
     */
    public      final static String Tag_FailedCache                     = "frc";
    public      final static String Tag_FieldSorting                    = "fs";
    public      final static String Tag_FieldSortings                   = "fss";
    public      final static String Tag_FailedConsumerConnection        = "fucon";
    /**
     * Most "Get...Infos" commands are "g" plus the plural value: "dbcis" gives "gdbcis", "jis"
     * gives "gjis", "ucis" gives "gucis". This one is "gci", which is "g" plus the singular "ci",
     * not "gcis". Look the value up instead of deriving it.
     */
    public      final static String Tag_GetCacheInfos                   = "gci";
    public      final static String Tag_GetDBConnectionInfos            = "gdbcis";
    public      final static String Tag_GetJobInfos                     = "gjis";
    public      final static String Tag_Governor                        = "governor";
    public      final static String Tag_GetConsumerAllPrivileges        = "guap";
    public      final static String Tag_GetConsumerConnectionInfos      = "gucis";
    public      final static String Tag_InvokeSourceManipulator         = "ism";
    public      final static String Tag_JobInfo                         = "ji";
    public      final static String Tag_JobInfos                        = "jis";
    public      final static String Tag_JobList                         = "jl";
    public      final static String Tag_Job                             = "job";
    public      final static String Tag_KillJobs                        = "kjs";
    public      final static String Tag_MonitorResult                   = "mr";
    public      final static String Tag_ObjectLock                      = "objlk";
    public      final static String Tag_ObjectLockCommand               = "olcmd";
    public      final static String Tag_PurgeCaches                     = "pc";
    public      final static String Tag_QueryObjectLockResult           = "qolr";
    public      final static String Tag_RecordCount                     = "recc";
    public      final static String Tag_SourceManipulation              = "source_manipulation";
    public      final static String Tag_SourceManipulations             = "source_manipulations";
    public      final static String Tag_Time                            = "time";
    public      final static String Tag_TrustedWebServer                = "tws";
    /**
     * A plural value is usually the singular plus "s". Because "tws" already ends in "s", the
     * collection is "twss" (tws + s), not "tws". Follow the same rule when adding a plural for a
     * singular that ends in "s".
     */
    public      final static String Tag_TrustedWebServers               = "twss";
    /**
     * "Consumer" in an identifier corresponds to "u" or "usr" in the value, e.g. "uci", "ucon",
     * "ulcs", "usrfs", "usrcmnts". This does not hold for Tag_ConsumerAllPrivileges, whose value
     * is "user_all_privileges".
     */
    public      final static String Tag_ConsumerConnectionInfo          = "uci";
    public      final static String Tag_ConsumerConnectionInfos         = "ucis";
    public      final static String Tag_ConsumerConnection              = "ucon";
    public      final static String Tag_ConsumerConnectionList          = "uconl";
    // GetConsumerAllPrivileges
    public      final static String Tag_ConsumerAllPrivileges           = "user_all_privileges";
    public      final static String Tag_Position                        = "position";
    public      final static String Tag_ShowParent                      = "show_parent";
    public      final static String Tag_ShowChildren                    = "show_children";
    public      final static String Tag_Visible                         = "visible";
    public      final static String Tag_FunctionType                    = "function_type";
    public      final static String Tag_ElementOrdinalsCollection       = "element_ordinals_collection";
    public      final static String Tag_Ordinal                         = "ordinal";
    public      final static String Tag_SaveAsDerivedElement            = "sade";
    public      final static String Tag_RWPageByElements                = "rwpbes";
    public      final static String Tag_RWPageByElement                 = "rwpbe";
    public      final static String Tag_GetConsumerLicenses             = "gulcs";
    public      final static String Tag_ConsumerLicenses                = "ulcs";
    public      final static String Tag_ConsumerLicense                 = "ulc";
    public      final static String Tag_RWSharedFormat                  = "rwshrf";
    public      final static String Tag_RWSharedFormats                 = "rwshrfs";
    public      final static String Tag_WebServer                       = "webserver";
    /**
     * Every other value here is lower case; this one is mixed case. XML names are case sensitive,
     * so "FilterExp" and "filterexp" are two different elements. Keep the case exactly as written.
     */
    public      final static String Tag_GetFilterExpression             = "FilterExp";
    // load balance manager
    public      final static String Tag_GetClusterMembership            = "gcm";
    public      final static String Tag_ClusterMembers                  = "clusters";
    public      final static String Tag_ClusterMember                   = "cluster";
    public      final static String Tag_Projects                        = "projects";
    public      final static String Tag_JoinCluster                     = "jcluster";
    public      final static String Tag_LeaveCluster                    = "lcluster";
    public      final static String Tag_ManageServerProject             = "mansvrprj";
    public      final static String Tag_ManageClusterProject            = "manclusterprj";
    public      final static String Tag_FailedServerList                = "failedsvrs";
    public      final static String Tag_FailedServer                    = "failedsvr";
    public      final static String Tag_CheckNCSCS                      = "check_ncs_cs";
    // graph
    public      final static String Tag_CategoryLabels                  = "catlbls";
    public      final static String Tag_GraphDataLabels                 = "gdlbls";
    /**
     * The single label is "lbl" while its collection is "gdlbls". The singular does not carry the
     * "gd" prefix, so stripping a trailing "s" from the collection does not give the element name.
     */
    public      final static String Tag_GraphDataLabel                  = "lbl";
    public      final static String Tag_RowColumnLabels                 = "rclbls";
    public      final static String Tag_SeriesLabels                    = "serlbls";
    public      final static String Tag_Alert                           = "alert";
    public      final static String Tag_DrillMap                        = "drill_map";
    public      final static String Tag_LogPath                         = "log_path";
    public      final static String Tag_InstallPath                     = "install_path";
    public      final static String Tag_EvaluationOrder                 = "ev";
    public      final static String Tag_TargetTemplate                  = "tartemp";
    public      final static String Tag_Abbreviation                    = "abbreviation";
    public      final static String Tag_BaseFormID                      = "base_form_id";
    public      final static String Tag_CurrentElements                 = "current_elements";
    public      final static String Tag_DPI                             = "dots_per_inch";
    public      final static String Tag_FlexResource                    = "flex_resource";
    public      final static String Tag_FontSWFPath                     = "font_swf_path";
    public      final static String Tag_FontSWFPaths                    = "font_swf_paths";
    public      final static String Tag_ImagePath                       = "image_path";
    public      final static String Tag_ImagePaths                      = "image_paths";
    public      final static String Tag_IsFlatten                       = "is_flatten";
    public      final static String Tag_Nodes                           = "nds";
    public      final static String Tag_NewElementID                    = "new_element_id";
    public      final static String Tag_NewElementIDs                   = "new_element_ids";
    public      final static String Tag_ResultSetting                   = "resset";
    public      final static String Tag_ResultSettings                  = "ressets";
    public      final static String Tag_RWAllAlias                      = "rw_all_alias";
    public      final static String Tag_RWControlKey                    = "rw_control_key";
    public      final static String Tag_RWControlKeyDest                = "rw_control_key_dest";
    public      final static String Tag_RWControlName                   = "rw_control_name";
    public      final static String Tag_RWControlType                   = "rw_control_type";
    public      final static String Tag_RWFormatType                    = "rw_format_type";
    public      final static String Tag_RWGroupByUnitType                = "rw_group_by_unit_type";
    public      final static String Tag_RWNodeKeyChild                  = "rw_node_key_child";
    public      final static String Tag_RWTemplateNodePopulateOption    = "rw_template_node_populate_option";
    public      final static String Tag_RWControl                       = "rwctl";
    public      final static String Tag_RWControls                      = "rwctls";
    public      final static String Tag_RWSourceObject                  = "rwso";
    public      final static String Tag_RWTarget                        = "rwtg";
    public      final static String Tag_RWTargets                       = "rwtgs";
    public      final static String Tag_ShowAll                         = "show_all";
    public      final static String Tag_SliceID                         = "slice_id";
    public      final static String Tag_TargetKey                       = "target_key";
    public      final static String Tag_TargetKeyCollection              = "target_key_collection";
    public      final static String Tag_ViewerSWFPath                   = "viewer_swf_path";
    public      final static String Tag_ViewerSWFPaths                  = "viewer_swf_paths";
    /**
     * The identifier is a single letter, but the value is the full word "x_coordinate". Tag_Y
     * likewise holds "y_coordinate".
     */
    public      final static String Tag_X                               = "x_coordinate";
    public      final static String Tag_XDAConsumerMetrics              = "xumts";
    public      final static String Tag_Y                               = "y_coordinate";
    public      final static String Tag_FindReplacePrivileges           = "fnd_rplc_privs";
    /**
     * At one character, this is the shortest value in the class. Short values collide easily, so
     * check a new value against every value here before adding it. Code that matches on the string
     * cannot tell apart two constants that hold the same text.
     */
    public      final static String Tag_DSSObject_Locale                = "l";
    public      final static String Tag_PrivilegeSearch                 = "priv_srch";
    public      final static String Tag_PrivilegesForFind               = "privs_find";
    public      final static String Tag_PrivilegesForGrant              = "privs_grant";
    public      final static String Tag_PrivilegesForRevoke             = "privs_revoke";
    public      final static String Tag_FolderID                		= "folder_id";
    public      final static String Tag_ProfileFolderType				= "profile_folder_type";
    public		final static String Tag_SamePhysicalDB					= "same_physical_db";
    public		final static String Tag_DBConnections					= "db_conns";
    public		final static String Tag_StatisticsTableSettings			= "stat_tbl_settings";
    public		final static String Tag_StatisticsTableSetting			= "stat_tbl_setting";
    public 		final static String Tag_ExecMDUpdateCmd					= "exec_mdupdate_cmd";
    public 		final static String Tag_AllProjects						= "all_prjs";
    public 		final static String Tag_TargetVersion					= "target_version";
    public 		final static String Tag_MDUpdateResult					= "mdupdt_result";
    public 		final static String Tag_ChangeJournalSearchContents     = "cjsct";
    public 		final static String Tag_ChangeTypes						= "ctps";
    public		final static String Tag_ChangeType						= "ctp";
    public      final static String Tag_Machines						= "machines";
    public 		final static String Tag_ObjectReferences				= "obrfs";
    public		final static String Tag_Sessions						= "sessns";
    public 		final static String Tag_Session							= "sessn";
    public		final static String Tag_ApplicationTypes					= "apptps";
    public 		final static String Tag_ApplicationType						= "apptp";
    public		final static String Tag_TransactionTypes					= "trntps";
    public 		final static String Tag_TransactionType						= "trntp";
    public      final static String Tag_ConsumerReferences              = "usrfs";
    // Change Journal related
    public      final static String Tag_ChangeJournalSearch				= "cjsrch";
    public      final static String Tag_GetChangeJournalSearchResults    = "gcjsr";
    public      final static String Tag_DSSObject_ChangeJournalSearch   = "cjso";
    public      final static String Tag_ChangeJournalList				= "cjl";
    public      final static String Tag_ChangeJournalEntry				= "cje";
    public      final static String Tag_ChangeJournalObjectList			= "cjol";
    public 		final static String Tag_ChangeJournalObjectEntry		= "cjoe";
    public		final static String Tag_ChangeJournalLinkItemList		= "cjlil";
    public      final static String Tag_ChangeJournalLinkItemEntry		= "cjlie";
    public 		final static String Tag_SystemComments					= "syscmnts";
    public		final static String Tag_ConsumerComments				= "usrcmnts";
    public      final static String Tag_ChangeJournalCommand            = "cjcmd";
    public      final static String Tag_ChangeJournalCommandResult      = "cjcmdrslt";
    public      final static String Tag_PromptAnswerDetails             = "prompt_answer_details";
    
    public      final static String Tag_TriggerEvent					= "trigger_event";
    public      final static String Tag_Annotations                     = "annotations";
    public      final static String Tag_RegionalInterface               = "reg_int";

    
    /**
     * Other code reaches this value only through the identifier exactly as written. The element
     * actually sent is "ceps".
     */
    public      final static String Tag_ConsolidatioinElementProperties = "ceps";
    public      final static String Tag_ConsolidationElementIDs         = "consolidation_element_ids";
    public      final static String Tag_ParentConsolidationElementID    = "parent_consolidation_element_id";
    public      final static String Tag_ReportDetailsTexts              = "rdtls";
    public      final static String Tag_Flags                           = "flags";
    public      final static String Tag_MDMove                          = "mdmove";
    public      final static String Tag_RootReferenceDefinition         = "rrd";
    public      final static String Tag_FlexProjectSettings 			= "flex_project_settings";
    public      final static String Tag_FlexSettings                    = "flex_settings";
    public      final static String Tag_GetFlexProperties               = "gfps";
    
    /**
     * The "2" constants hold short values ("pri", "pris", "uaps") next to a long form such as
     * "user_all_privileges". These are separate element names, so matching on one form never finds
     * the other.
     */
    public      final static String Tag_Privilege2                      = "pri";
    public      final static String Tag_Privileges2                     = "pris";
    public      final static String Tag_ConsumerAllPrivileges2          = "uaps";
    public      final static String Tag_ReportDetailsFormats                    = "rfdfs";
    public      final static String Tag_ReportDetailsFormat             = "rfdf";
    public      final static String Tag_ReportDetailsText               = "rdtl";
    public      final static String Tag_GetRootExpression                 = "get_root_exp";
    // dbrole
    public      final static String Tag_AddDBRolesToProject             = "add_dbr";
    public      final static String Tag_RemoveDBRolesFromProject        = "remove_dbr";
    public      final static String Tag_DBRoles                         = "dbrs";
    public		final static String Tag_GetConfigLocales				= "glcl";
    public      final static String Tag_UnitData                        = "unit_data";
    public		final static String Tag_Folders							= "fds";

    public      final static String Tag_ModifySession                   = "ms";

    // RW interface
	public      final static String Tag_IFParameters                    = "ifps";
	public      final static String Tag_IFGBParameter                   = "ifgbp";
	public      final static String Tag_IFDetailParameter               = "ifdp";
	public      final static String Tag_GBUnitID                        = "gbuid";
	public      final static String Tag_SEleNum                         = "seln";
	public      final static String Tag_MEleNum                         = "meln";
	public      final static String Tag_TEleNum                         = "teln";
	public      final static String Tag_EEleNum                         = "eeln";
	public      final static String Tag_RWIFd                           = "rwifd";

	public      final static String Tag_IFGraphPS                       = "ifgps";
	public      final static String Tag_IFGraphP                        = "ifgp";
	
	// RW xml interface
    public      final static String Tag_RWDetails                       = "rwdts";
    public      final static String Tag_RWLevelDetails                  = "rwlevdts";
    
    public      final static String Tag_DSLevelDetails                  = "dslevdts";
    public      final static String Tag_BasicInfo                       = "binfo";
	
	public      final static String Tag_InstanceProperties              = "iprs";
	public      final static String Tag_InstanceProperty                = "ipr";
	public      final static String Tag_GetServerProperties             = "gsprs";
	public      final static String Tag_ServerProperties                = "sprs";
	
	public      final static String Tag_TemplateAttributes = "template_attributes";
	
	// RW interface
	public      final static String Tag_RWSubtotals                     = "rwsbs";
	public      final static String Tag_RWSubtotalMap                     = "rwsbm";
	public      final static String Tag_RWSubtotalMapTuple              = "rwsbmt";
	/**
	 * Each of these three is the tuple value "rwsbmt" followed by a suffix, e.g. "rwsbmt" + "_gi"
	 * gives "rwsbmt_gi". Each literal is complete in itself; nothing here builds it from
	 * Tag_RWSubtotalMapTuple at run time, so changing "rwsbmt" does not change these.
	 */
	public      final static String Tag_RWSubtotalMapTupleGlobalIndex              = "rwsbmt_gi";
	public      final static String Tag_RWSubtotalMapTupleTemplateID             = "rwsbmt_ti";
	public      final static String Tag_RWSubtotalMapTupleLocalIndex          = "rwsbmt_li";

    public		final static String Tag_GetResultInBinary				= "gbr";
    public      final static String Tag_CubeExecuteSearch               = "ces";
    public      final static String Tag_GetObjectByPath                 = "gobp";
	/**
	 * "cp" is "pc" (Tag_PurgeCaches) reversed. The names must be compared as whole, ordered
	 * strings.
	 */
	public      final static String Tag_CreateProject					= "cp";

    // RW interface
	public      final static String Tag_WidgetStrings                   = "wdgss";
	public      final static String Tag_WidgetString                    = "wdgs";
	public      final static String Tag_SetKey                    		= "skey";
	public      final static String Tag_PanelStackName                  = "rw_panelstack_name";
	public      final static String Tag_PanelName                    	= "rw_panel_name";
	/**
	 * The values of these three carry an "rw_" prefix that the identifiers leave out. Tag_Top is
	 * "rw_top", not "top", and the same pattern holds for Tag_Left and Tag_Zindex.
	 */
	public      final static String Tag_Top                             = "rw_top";
	public      final static String Tag_Left                            = "rw_left";
	public      final static String Tag_Zindex                          = "rw_zindex";
	
	public      final static String Tag_LDAPAttributes                  = "ldap_as";
	public      final static String Tag_LDAPAttribute                   = "ldap_a";
	
	public      final static String Tag_Hyperlinks						= "hls";
	public      final static String Tag_Hyperlink						= "hl";

	public      final static String Tag_Prompts = "prms";
    public      final static String Tag_Prompt = "prm";
    
	public      final static String Tag_WHMoveThroughSettings            = "whpths";
	public      final static String Tag_GetDSSettings	            = "get_ds_settings";
	public      final static String Tag_IsStandAlone	            = "is_stand_alone";

	public      final static String Tag_IFGridPS                       = "ifgdps";
	public      final static String Tag_IFGridP                        = "ifgdp";
	
	public      final static String Tag_LicenseKey                  = "license_key";
    public      final static String Tag_MaxCPUsAllowed              = "max_cpus_allowed";

    public      final static String Tag_ImportRWDOptions            = "import_rwd_options";
	
	public      final static String Tag_DailyRecurrence             = "ttdr";
	public      final static String Tag_ObjectCacheInfos            = "ocis";
	public      final static String Tag_ObjectCacheInfo             = "oci";
	/**
	 * As with "gci", this is "g" plus the singular "oci", not "g" plus the plural "ocis". The
	 * "Cmd" in the identifier does not appear in the value.
	 */
	public      final static String Tag_GetObjectCacheInfosCmd      = "goci";
	
	// subscription set recipients
	public      final static String Tag_AddRecipients               = "add_recipients";
	
	public      final static String Tag_CurrentControlSelectionInfo = "ccsi";
	
	
	// Result Flags
	public      final static String Tag_ResultFlags3 = "result_flags_3";
	// Report Result Flags
    public      final static String Tag_RWReportResultFlags3 = "rw_report_result_flags_3";
	
	public 		final static String Tag_GetDimensionAttributeLock = "gdmatlk";
	
	public		final static String Tag_BinaryFlags				= "binary_flags";
	public		final static String Tag_ReportHeader					= "rpt_ht";
    public		final static String Tag_ReportFooter					= "rpt_ft";
    
    public      final static String Tag_UsesNotTypes            = "unts";
    public      final static String Tag_UsesTypes               = "uts";
	public		final static String Tag_AdminHeader						= "prj_ht";
    public		final static String Tag_AdminFooter					= "prj_ft";
    
    /**
     * List-of-ID values here add "_collection" to the singular value: "slice_id" becomes
     * "slice_id_collection", as "target_key" becomes "target_key_collection".
     * Tag_ElementsCollection ("esc") and Tag_ElementOrdinalsCollection do not both follow one
     * scheme, so look each one up.
     */
    public		final static String Tag_SliceIDCollection                   = "slice_id_collection";
    
    public		final static String Tag_BootTime                       = "boot_time";

    public      final static String Tag_MetricProperties               = "mprs";
    public      final static String Tag_MetricText                      = "mtxt";
    public      final static String Tag_Conditionality                  = "cond";
    public      final static String Tag_AuxiliaryObject                 = "axobj";
    public      final static String Tag_ODBCCharacterSetEncoding        = "odbc_character_set_encoding";
    
    public      final static String Tag_PartialCSSInfo                  = "pcssinfo";
    public      final static String Tag_FormattingPropertyValue         = "pv";
    public      final static String Tag_FormattingPropertyValueCollection   = "pvs";
    /**
     * The identifier must be used exactly as written to reach this value. The element actually
     * sent is "fpvs".
     */
    public      final static String Tag_FromatObjectPropertyValues           = "fpvs";
    public      final static String Tag_GetCacheUpdateTime               = "gcut";
    public      final static String Tag_IsDisableOnly                = "is_disableonly";
    
    public		final static String Tag_RWOldDataSetID					= "rw_old_data_set_id";
    public 		final static String Tag_RWNewDataSetID					= "rw_new_data_set_id";
    public		final static String Tag_RWOldDataSetType				= "rw_old_data_set_type";
    public		final static String Tag_RWNewDataSetType				= "rw_new_data_set_type";
    
    public      final static String Tag_SelectorUnsetStatus             = "sus";
    public      final static String Tag_SelectorUnsetCount              = "suc";
    public      final static String Tag_PrivilegesUpdateVersion         = "puv";
    public      final static String Tag_ElementsCollection                     = "esc";
    
    // source manipulator execution arguments
    public      final static String Tag_ConflictRule                    = "sm_cr";
    
    public      final static String Tag_SourceManipulatorManifest           = "sm_package_manifest";
    public      final static String Tag_SourceManipulatorManifestObject     = "manifest_objects";
    public      final static String Tag_SourceManipulatorManifestDependencies = "manifest_dependencies";
    public      final static String Tag_SourceManipulatorManifestDependency = "manifest_dependency";
    
    public      final static String Tag_Image = "image";
    public      final static String Tag_GetImages = "get_images";
    /**
     * This value ends in the same three letters as "gbr" (Tag_GetResultInBinary) and differs only
     * by a leading "c". Compare whole names, not endings.
     */
    public      final static String Tag_GetCubeBinaryResult = "cgbr";	

    // Data Import related
    public      final static String Tag_Cube                            = "cube";
    public      final static String Tag_Cubes                           = "cubes";
    public      final static String Tag_DSN                             = "dsn";
    public      final static String Tag_DSNs                            = "dsns";
    public      final static String Tag_DataTable                       = "dtable";
    public      final static String Tag_FileName                        = "file_name";
    public      final static String Tag_FileSize                        = "file_size";
    public      final static String Tag_FileType                        = "file_type";
    /**
     * The file element itself is the short "fl", while its neighbours Tag_FileName, Tag_FileSize
     * and Tag_FileType use the long "file_" form. The two styles are not interchangeable.
     */
    public      final static String Tag_File                            = "fl";    
    public      final static String Tag_GetDBTables                     = "gdbts";
    public      final static String Tag_GetDSNs                         = "gdsns";
    public      final static String Tag_GetProjectDISetting             = "gpdis";
    public      final static String Tag_GetConsumerDICubeInfo           = "gudici";
    public      final static String Tag_ImportDataForCube               = "idc";
    public      final static String Tag_MappingChange                   = "mpc";	
    public      final static String Tag_MappingChanges                  = "mpcs";
    /**
     * Inside this group, long values such as "set_cube_mapping" sit beside short ones such as
     * "idc" and "mpcs". The group a constant belongs to does not tell you which style its value
     * uses.
     */
    public      final static String Tag_SetCubeMapping                  = "set_cube_mapping";
    public      final static String Tag_SheetIndex                      = "sheet_index";
    public      final static String Tag_TableNames                      = "tns";
    public      final static String Tag_URL                             = "url";
    
    public      final static String Tag_SearchExcludeRoots              = "ser";
    
    public      final static String Tag_GetODBCDriverNames              = "godn";
    public      final static String Tag_ODBCDriverNames                 = "odns";
    
    public      final static String Tag_GetDBTableColumnInfos           = "gdbtclis";
    public      final static String Tag_ColumnInfos                     = "clis";
    public      final static String Tag_ColumnInfo                      = "cli";
    public      final static String Tag_NotIn                           = "nin";
    public      final static String Tag_GroupIDs                        = "groupids";
    
    public      final static String Tag_GetBinaryData                   = "get_binary_data";
    public      final static String Tag_PutBinaryData                   = "put_binary_data";
    
    public      final static String Tag_Annotation                      = "annotation";
    public      final static String Tag_Key                             = "key";
    public      final static String Tag_Value                           = "value";
    public      final static String Tag_DashboardTemplate               = "dbtpl";
    public      final static String Tag_LoadDashboardTemplateAndThumbnails       = "load_dbtpl_and_thumbnails";

}
