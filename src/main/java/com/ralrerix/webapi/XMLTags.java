/*
 * Declares one class of public string constants: a run of fields prefixed Tag_ followed by a run
 * prefixed Att_. There are no methods, no mutable state and no required order of calls. A class
 * that needs one of these names reads the field to get the exact text to write or compare. Values
 * range from coded forms such as "gce" to spelled-out ones such as "metric_grid_format", and a
 * field's name does not predict which form its value takes: Tag_DBConnection is "dbcon" while
 * Tag_DBConnections is "db_conns".
 */
package com.ralrerix.webapi;

/**
 * String constants naming the XML tags used in web API messages.
 *
 * Holds only compile-time String constants, with no state and no methods. Each field is static
 * final and set from a literal, so javac copies the value into every class that reads it. After
 * changing a value, recompile every user, or they keep sending and matching the old string. Six
 * values are each used by one Tag_ and one Att_ field ("ac", "cp", "dots_per_inch", "dsn", "key",
 * "slice_id"), so a value does not always map back to one field. Pick an unused string when adding
 * one. Every value is a legal XML name made of lowercase letters, digits and underscores, except
 * Tag_GetFilterExpression's "FilterExp". XML names are case-sensitive, so "Nst" would not match
 * "nst".
 */
public class XMLTags {
    /**
     * Each constant is a compile-time constant expression. It can therefore serve as a case label
     * in a switch over a String or as an annotation element value, and Tag_Depth.equals(name)
     * tests for "depth" without any lookup table.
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
     * The value is the three-letter "drv", while the values around it spell out whole words.
     * Turning the field name into snake case would give "drill_view", which matches nothing here,
     * so read the field rather than deriving its value.
     */
    public      final static String Tag_DrillView                       = "drv";
    /**
     * These three format values share words and differ only in order or in one word
     * ("header_values_format", "subtotal_headers_format", "subtotal_values_format"). Using the
     * wrong field still yields a legal name that matches a different element instead of failing.
     */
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
    /**
     * Tag_UnitDerivedElement is "ude", but Tag_DerivedElements on the next line is "des", not
     * "udes". This plural cannot be built by appending "s" to the singular value.
     */
    public      final static String Tag_UnitDerivedElement              = "ude";
    public      final static String Tag_DerivedElements                 = "des";
    public      final static String Tag_ExtendedType                    = "ext";
    /**
     * Further down, this "consolidation_element_id" has a plural "consolidation_element_ids" and a
     * longer form "parent_consolidation_element_id". The singular is a prefix of the plural and a
     * suffix of the longer form, so only whole-string comparison tells the three apart.
     */
    public      final static String Tag_ConsolidationElementID          = "consolidation_element_id";
    public      final static String Tag_CubeReportID                    = "cube_report_id";
    /**
     * "gce" and "gco" on the next line differ only in their last letter. Compare the full value
     * rather than a leading part.
     */
    public      final static String Tag_GetCubeElements                 = "gce";
    // cube related
    public      final static String Tag_GetCubeObjects                  = "gco";
    public      final static String Tag_ResidueNode                     = "rsn";
    /**
     * Att_TemplateOrigin further down holds "temp_origin", a different string from this
     * "rw_template_node_origin". A tag and an attribute with similar field names cannot be
     * swapped.
     */
    public      final static String Tag_RWTemplateNodeOrigin            = "rw_template_node_origin";
    public      final static String Tag_RegionalData                    = "reg_dt";
    public      final static String Tag_FunctionInfo                    = "fin";
    public      final static String Tag_FunctionCategory                = "fncat";
    /**
     * In this function group each plural value appends "s" to its singular: "fprm" becomes "fprms"
     * and "prmpat" becomes "prmpats". A startsWith("fprm") test therefore accepts both the list
     * and its member.
     */
    public      final static String Tag_FunctionParameter               = "fprm";
    public      final static String Tag_FunctionParameters              = "fprms";
    public      final static String Tag_GetSystemFunctions              = "gsfns";
    public      final static String Tag_ParameterPattern                = "prmpat";
    public      final static String Tag_ParameterPatterns               = "prmpats";
    public      final static String Tag_SystemFunctions                 = "sysfns";
    public      final static String Tag_DeviceInfo                      = "device_info";
    public      final static String Tag_DeviceType                      = "device_type";
    public      final static String Tag_Notification                    = "notification";
    /**
     * Att_Action further down holds the same "ac". Identical string literals are interned, so
     * Tag_ManipulateCaches == Att_Action evaluates to true. One switch over a String cannot carry
     * case labels for both, because javac rejects the duplicate label.
     */
    public      final static String Tag_ManipulateCaches                = "ac";
    public      final static String Tag_AddTrustedWebServer             = "atws";
    /**
     * "ci" is a prefix of "cis" on the next line and a suffix of values such as "gci", "dbci",
     * "uci", "oci" and "goci". Only equals separates these names from one another.
     */
    public      final static String Tag_CacheInfo                       = "ci";
    public      final static String Tag_CacheInfos                      = "cis";
    public      final static String Tag_CountLevel                      = "cl";
    /**
     * Tag_CacheManipulation is "cm" while Tag_ManipulateCaches above is "ac". Similar field names
     * here carry unrelated values, so choose by field rather than by how the value looks.
     */
    public      final static String Tag_CacheManipulation               = "cm";
    public      final static String Tag_CacheManipulations              = "cms";
    /**
     * The database-connection values use two spellings: "dbci", "dbcis", "dbcon" and "dbconl"
     * here, and "db_conns" for Tag_DBConnections further down. "db_conns" is not "dbcon" plus "s"
     * and does not share its prefix.
     */
    public      final static String Tag_DBConnectionInfo                = "dbci";
    public      final static String Tag_DBConnectionInfos               = "dbcis";
    public      final static String Tag_DBConnection                    = "dbcon";
    public      final static String Tag_DBConnectionList                = "dbconl";
    /**
     * Dropping the first letter of "ddbcs" gives "dbcs", the value of Att_DBConnectionStatus. A
     * one-letter typo in either still produces a name this class defines.
     */
    public      final static String Tag_DisconnectDBConnections         = "ddbcs";
    public      final static String Tag_DeleteTrustedWebServer          = "dtws";
    public      final static String Tag_DisconnectConsumerConnections   = "ducs";
    public      final static String Tag_FailedJob                       = "failj";
    /**
     * Tag_FailedCaches is "fcs" and Tag_FailedCache below is "frc", so this plural is not the
     * singular plus "s". No "frcs" value exists in this class.
     */
    public      final static String Tag_FailedCaches                    = "fcs";
    public      final static String Tag_FailedDBConnection              = "fdbcon";
    /**
     * Tag_FieldFilter and Tag_FieldFilters hold "ff" and "ffs"; Tag_FieldSorting and
     * Tag_FieldSortings hold "fs" and "fss". Dropping one "f" from "ffs" gives "fs", another
     * field's value, so these four need exact comparison.
     */
    public      final static String Tag_FieldFilter                     = "ff";
    public      final static String Tag_FieldFilters                    = "ffs";
    public      final static String Tag_FailedCache                     = "frc";
    public      final static String Tag_FieldSorting                    = "fs";
    public      final static String Tag_FieldSortings                   = "fss";
    public      final static String Tag_FailedConsumerConnection        = "fucon";
    /**
     * "gdbcis" and "gjis" are "g" plus the list values "dbcis" and "jis". "gci", however, is "g"
     * plus the singular "ci", not plus "cis", so request values cannot be derived from list
     * values.
     */
    public      final static String Tag_GetCacheInfos                   = "gci";
    public      final static String Tag_GetDBConnectionInfos            = "gdbcis";
    public      final static String Tag_GetJobInfos                     = "gjis";
    public      final static String Tag_Governor                        = "governor";
    /**
     * "guap" sits beside two other values with similar field names: "user_all_privileges" for
     * Tag_ConsumerAllPrivileges and "uaps" for Tag_ConsumerAllPrivileges2. "guap" is not "g" plus
     * either of them.
     */
    public      final static String Tag_GetConsumerAllPrivileges        = "guap";
    public      final static String Tag_GetConsumerConnectionInfos      = "gucis";
    public      final static String Tag_InvokeSourceManipulator         = "ism";
    /**
     * "ji", "jis", "jl" and "job" start with "j", as do Att_JobID's "jid", Att_JobPriority's "jp"
     * and Att_JobStatus's "js". A prefix test on "j" mixes tag values with attribute values.
     */
    public      final static String Tag_JobInfo                         = "ji";
    public      final static String Tag_JobInfos                        = "jis";
    public      final static String Tag_JobList                         = "jl";
    public      final static String Tag_Job                             = "job";
    public      final static String Tag_KillJobs                        = "kjs";
    public      final static String Tag_MonitorResult                   = "mr";
    /**
     * Tag_ObjectLock is "objlk" while Att_ObjectLock further down is "object_lock". A tag and an
     * attribute with matching field-name endings carry different strings here.
     */
    public      final static String Tag_ObjectLock                      = "objlk";
    public      final static String Tag_ObjectLockCommand               = "olcmd";
    public      final static String Tag_PurgeCaches                     = "pc";
    public      final static String Tag_QueryObjectLockResult           = "qolr";
    public      final static String Tag_RecordCount                     = "recc";
    /**
     * "source_manipulation" is a prefix of "source_manipulations" on the next line.
     * Tag_InvokeSourceManipulator is the unrelated "ism", and Att_SourceManipulationType is
     * "sm_type".
     */
    public      final static String Tag_SourceManipulation              = "source_manipulation";
    public      final static String Tag_SourceManipulations             = "source_manipulations";
    public      final static String Tag_Time                            = "time";
    /**
     * "tws" occurs inside "atws" and "dtws" above and starts "twss", "twsn" and "twst". Both
     * contains("tws") and startsWith("tws") match several of these values at once.
     */
    public      final static String Tag_TrustedWebServer                = "tws";
    public      final static String Tag_TrustedWebServers               = "twss";
    /**
     * "uci", "ucis", "ucon" and "uconl" mirror "dbci", "dbcis", "dbcon" and "dbconl", with "u" in
     * place of "db". Att_ConsumerId further down is "user_id", so both the "u" form and the
     * "user_" form occur in this class.
     */
    public      final static String Tag_ConsumerConnectionInfo          = "uci";
    public      final static String Tag_ConsumerConnectionInfos         = "ucis";
    public      final static String Tag_ConsumerConnection              = "ucon";
    public      final static String Tag_ConsumerConnectionList          = "uconl";
    // GetConsumerAllPrivileges
    public      final static String Tag_ConsumerAllPrivileges           = "user_all_privileges";
    /**
     * "position" also ends Att_AxisPosition's "axis_position", so endsWith("position") would
     * accept both.
     */
    public      final static String Tag_Position                        = "position";
    public      final static String Tag_ShowParent                      = "show_parent";
    public      final static String Tag_ShowChildren                    = "show_children";
    public      final static String Tag_Visible                         = "visible";
    public      final static String Tag_FunctionType                    = "function_type";
    /**
     * "element_ordinals_collection" contains "ordinal", the value on the next line. A contains
     * test for the member name also hits the collection.
     */
    public      final static String Tag_ElementOrdinalsCollection       = "element_ordinals_collection";
    public      final static String Tag_Ordinal                         = "ordinal";
    public      final static String Tag_SaveAsDerivedElement            = "sade";
    /**
     * "rwpbe" on the next line is a prefix of this "rwpbes"; the list value is the member value
     * plus "s".
     */
    public      final static String Tag_RWPageByElements                = "rwpbes";
    public      final static String Tag_RWPageByElement                 = "rwpbe";
    /**
     * "gulcs" is "g" plus the list value "ulcs", and "ulc" is a prefix of "ulcs". The request, its
     * list and one member therefore differ by one leading or trailing letter.
     */
    public      final static String Tag_GetConsumerLicenses             = "gulcs";
    public      final static String Tag_ConsumerLicenses                = "ulcs";
    public      final static String Tag_ConsumerLicense                 = "ulc";
    /**
     * Att_SharedFormatID further down is "sfmt_id", which shares no stem with "rwshrf" or
     * "rwshrfs".
     */
    public      final static String Tag_RWSharedFormat                  = "rwshrf";
    public      final static String Tag_RWSharedFormats                 = "rwshrfs";
    public      final static String Tag_WebServer                       = "webserver";
    /**
     * If names are lowercased before comparison, this value stops matching:
     * "FilterExp".toLowerCase() gives "filterexp", which equals no value here. The spelled-out
     * "get_root_exp" of Tag_GetRootExpression is a separate name.
     */
    public      final static String Tag_GetFilterExpression             = "FilterExp";
    // load balance manager
    public      final static String Tag_GetClusterMembership            = "gcm";
    public      final static String Tag_ClusterMembers                  = "clusters";
    public      final static String Tag_ClusterMember                   = "cluster";
    public      final static String Tag_Projects                        = "projects";
    public      final static String Tag_JoinCluster                     = "jcluster";
    public      final static String Tag_LeaveCluster                    = "lcluster";
    /**
     * "mansvrprj" and "manclusterprj" share the prefix "man" and the suffix "prj", while
     * Att_ProjectVersion's "prjver" and Att_ProjectAction's "prjact" put "prj" at the start.
     */
    public      final static String Tag_ManageServerProject             = "mansvrprj";
    public      final static String Tag_ManageClusterProject            = "manclusterprj";
    /**
     * The failed-server pair follows the plural-plus-"s" form, "failedsvr" and "failedsvrs".
     * startsWith("failed") finds this pair but not "failj", "fdbcon", "frc" or "fucon".
     */
    public      final static String Tag_FailedServerList                = "failedsvrs";
    public      final static String Tag_FailedServer                    = "failedsvr";
    public      final static String Tag_CheckNCSCS                      = "check_ncs_cs";
    // graph
    public      final static String Tag_CategoryLabels                  = "catlbls";
    public      final static String Tag_GraphDataLabels                 = "gdlbls";
    public      final static String Tag_GraphDataLabel                  = "lbl";
    public      final static String Tag_RowColumnLabels                 = "rclbls";
    public      final static String Tag_SeriesLabels                    = "serlbls";
    public      final static String Tag_Alert                           = "alert";
    public      final static String Tag_DrillMap                        = "drill_map";
    public      final static String Tag_LogPath                         = "log_path";
    public      final static String Tag_InstallPath                     = "install_path";
    /**
     * "ev" is two letters, and two-letter values appear in both runs of the class ("gn", "rn",
     * "ac", "cp", "pc", "mr" and many attributes). A new short value easily collides with an
     * existing one, so search the whole class before adding one.
     */
    public      final static String Tag_EvaluationOrder                 = "ev";
    /**
     * "tartemp" starts with "tar" but not with "target", unlike "target_folder", "target_info",
     * "target_key" and "target_version". A startsWith("target") test misses Tag_TargetTemplate.
     */
    public      final static String Tag_TargetTemplate                  = "tartemp";
    public      final static String Tag_Abbreviation                    = "abbreviation";
    public      final static String Tag_BaseFormID                      = "base_form_id";
    public      final static String Tag_CurrentElements                 = "current_elements";
    /**
     * Att_Dpi holds the same "dots_per_inch". In a HashMap keyed by value, putting both fields
     * makes the second put replace the first, so a table from names back to fields keeps one entry
     * for this string.
     */
    public      final static String Tag_DPI                             = "dots_per_inch";
    /**
     * Each path pair adds "s" to its singular value: "font_swf_path" becomes "font_swf_paths" and
     * "image_path" becomes "image_paths". "image_path" also starts with "image", the value of
     * Tag_Image further down.
     */
    public      final static String Tag_FlexResource                    = "flex_resource";
    public      final static String Tag_FontSWFPath                     = "font_swf_path";
    public      final static String Tag_FontSWFPaths                    = "font_swf_paths";
    public      final static String Tag_ImagePath                       = "image_path";
    public      final static String Tag_ImagePaths                      = "image_paths";
    public      final static String Tag_IsFlatten                       = "is_flatten";
    public      final static String Tag_Nodes                           = "nds";
    /**
     * "new_element_id" is a prefix of "new_element_ids" on the next line. The same
     * singular-plus-"s" form holds for "resset" and "ressets" below.
     */
    public      final static String Tag_NewElementID                    = "new_element_id";
    public      final static String Tag_NewElementIDs                   = "new_element_ids";
    public      final static String Tag_ResultSetting                   = "resset";
    public      final static String Tag_ResultSettings                  = "ressets";
    /**
     * Each rw_ value from here to Tag_RWTemplateNodePopulateOption that has an attribute
     * counterpart differs from it. Att_AllAlias is "aals", Att_ControlKey "ck", Att_RWControlType
     * "rwctlt" and Att_RWFormatType "rwft".
     */
    public      final static String Tag_RWAllAlias                      = "rw_all_alias";
    public      final static String Tag_RWControlKey                    = "rw_control_key";
    /**
     * "rw_control_key" is a prefix of "rw_control_key_dest" on the next line, so startsWith cannot
     * separate them.
     */
    public      final static String Tag_RWControlKeyDest                = "rw_control_key_dest";
    public      final static String Tag_RWControlName                   = "rw_control_name";
    public      final static String Tag_RWControlType                   = "rw_control_type";
    public      final static String Tag_RWFormatType                    = "rw_format_type";
    public      final static String Tag_RWGroupByUnitType                = "rw_group_by_unit_type";
    public      final static String Tag_RWNodeKeyChild                  = "rw_node_key_child";
    public      final static String Tag_RWTemplateNodePopulateOption    = "rw_template_node_populate_option";
    /**
     * "rwctl" is a prefix of "rwctls" on the next line and of Att_RWControlType's "rwctlt". The
     * tag list and the attribute differ only in their last letter.
     */
    public      final static String Tag_RWControl                       = "rwctl";
    public      final static String Tag_RWControls                      = "rwctls";
    public      final static String Tag_RWSourceObject                  = "rwso";
    public      final static String Tag_RWTarget                        = "rwtg";
    public      final static String Tag_RWTargets                       = "rwtgs";
    /**
     * Att_ShowAll is "sa", not "show_all", so the tag and the attribute with matching field names
     * give different strings here.
     */
    public      final static String Tag_ShowAll                         = "show_all";
    /**
     * Tag_SliceIDCollection's "slice_id_collection" starts with this "slice_id", and Att_SliceID
     * holds "slice_id" itself. equals separates the collection, but the tag and the attribute
     * cannot be told apart by value.
     */
    public      final static String Tag_SliceID                         = "slice_id";
    /**
     * "target_key" is a prefix of "target_key_collection". That value uses the "_collection"
     * ending also seen in "element_ordinals_collection" and "slice_id_collection", while most
     * other lists here end in "s".
     */
    public      final static String Tag_TargetKey                       = "target_key";
    public      final static String Tag_TargetKeyCollection              = "target_key_collection";
    public      final static String Tag_ViewerSWFPath                   = "viewer_swf_path";
    public      final static String Tag_ViewerSWFPaths                  = "viewer_swf_paths";
    public      final static String Tag_X                               = "x_coordinate";
    public      final static String Tag_XDAConsumerMetrics              = "xumts";
    public      final static String Tag_Y                               = "y_coordinate";
    /**
     * The privilege values mix "priv" and "privs": startsWith("privs") matches "privs_find",
     * "privs_grant" and "privs_revoke" but not "priv_srch" or "fnd_rplc_privs".
     */
    public      final static String Tag_FindReplacePrivileges           = "fnd_rplc_privs";
    /**
     * "l" is a single character, the shortest value in the class, and the first letter of "lbl",
     * "lcluster" and many attribute values. A startsWith("l") test matches far more than this tag.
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
    /**
     * "stat_tbl_setting" on the next line is a prefix of "stat_tbl_settings".
     */
    public		final static String Tag_StatisticsTableSettings			= "stat_tbl_settings";
    public		final static String Tag_StatisticsTableSetting			= "stat_tbl_setting";
    /**
     * "exec_mdupdate_cmd" spells "mdupdate" while "mdupdt_result" spells "mdupdt". A
     * contains("mdupdate") test finds the command value but not the result value.
     */
    public 		final static String Tag_ExecMDUpdateCmd					= "exec_mdupdate_cmd";
    public 		final static String Tag_AllProjects						= "all_prjs";
    public 		final static String Tag_TargetVersion					= "target_version";
    public 		final static String Tag_MDUpdateResult					= "mdupdt_result";
    /**
     * Tag_ChangeType is "ctp" while Att_ChangeType further down is "chtp", and "ctp" is a prefix
     * of "ctps". The change-type tag, its list and the attribute are three distinct strings.
     */
    public 		final static String Tag_ChangeJournalSearchContents     = "cjsct";
    public 		final static String Tag_ChangeTypes						= "ctps";
    public		final static String Tag_ChangeType						= "ctp";
    /**
     * Att_ClientMachine's "mach" is a prefix of "machines", so startsWith("mach") matches both the
     * tag and that attribute. Att_Machine is the unrelated "mchn".
     */
    public      final static String Tag_Machines						= "machines";
    public 		final static String Tag_ObjectReferences				= "obrfs";
    /**
     * "sessn" is a prefix of "sessns", while Tag_ModifySession further down is the two-letter
     * "ms".
     */
    public		final static String Tag_Sessions						= "sessns";
    public 		final static String Tag_Session							= "sessn";
    /**
     * The attribute forms of these values are "appt" and "txtp". "appt" is a prefix of both
     * "apptps" and "apptp", but "txtp" matches neither "trntps" nor "trntp".
     */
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
    /**
     * "syscmnts" and "usrcmnts" share the suffix "cmnts", so endsWith("cmnts") accepts both.
     */
    public 		final static String Tag_SystemComments					= "syscmnts";
    public		final static String Tag_ConsumerComments				= "usrcmnts";
    public      final static String Tag_ChangeJournalCommand            = "cjcmd";
    public      final static String Tag_ChangeJournalCommandResult      = "cjcmdrslt";
    /**
     * Att_PromptAnswer is "pa", which shares no stem with "prompt_answer_details".
     */
    public      final static String Tag_PromptAnswerDetails             = "prompt_answer_details";
    
    public      final static String Tag_TriggerEvent					= "trigger_event";
    /**
     * "annotations" here and Tag_Annotation's "annotation" near the end differ by the trailing
     * "s". The singular is a prefix of the plural even though the two are declared far apart.
     */
    public      final static String Tag_Annotations                     = "annotations";
    public      final static String Tag_RegionalInterface               = "reg_int";

    
    /**
     * "ceps" is coded, while the consolidation values next to it are spelled out, so it shares no
     * prefix with them.
     */
    public      final static String Tag_ConsolidatioinElementProperties = "ceps";
    public      final static String Tag_ConsolidationElementIDs         = "consolidation_element_ids";
    public      final static String Tag_ParentConsolidationElementID    = "parent_consolidation_element_id";
    /**
     * Tag_ReportDetailsText further down is "rdtl", a prefix of this "rdtls". The pair is split
     * across the class, so search by value to find both.
     */
    public      final static String Tag_ReportDetailsTexts              = "rdtls";
    public      final static String Tag_Flags                           = "flags";
    public      final static String Tag_MDMove                          = "mdmove";
    public      final static String Tag_RootReferenceDefinition         = "rrd";
    /**
     * "flex_project_settings" and "flex_settings" share "flex_" and "_settings", but neither
     * contains the other. Tag_GetFlexProperties is the coded "gfps".
     */
    public      final static String Tag_FlexProjectSettings 			= "flex_project_settings";
    public      final static String Tag_FlexSettings                    = "flex_settings";
    public      final static String Tag_GetFlexProperties               = "gfps";
    
    /**
     * "pri" and "pris" follow the plural-plus-"s" form. "pri" is also a prefix of "priv_srch", the
     * "privs_" values, "privilege" and "primary_locale".
     */
    public      final static String Tag_Privilege2                      = "pri";
    public      final static String Tag_Privileges2                     = "pris";
    public      final static String Tag_ConsumerAllPrivileges2          = "uaps";
    /**
     * "rfdf" on the next line is a prefix of "rfdfs".
     */
    public      final static String Tag_ReportDetailsFormats                    = "rfdfs";
    public      final static String Tag_ReportDetailsFormat             = "rfdf";
    public      final static String Tag_ReportDetailsText               = "rdtl";
    /**
     * "get_root_exp" starts with "get_", like "get_ds_settings", "get_images" and
     * "get_binary_data", while many other request values start with a bare "g", such as "gcm" and
     * "gsfns".
     */
    public      final static String Tag_GetRootExpression                 = "get_root_exp";
    // dbrole
    public      final static String Tag_AddDBRolesToProject             = "add_dbr";
    public      final static String Tag_RemoveDBRolesFromProject        = "remove_dbr";
    public      final static String Tag_DBRoles                         = "dbrs";
    public		final static String Tag_GetConfigLocales				= "glcl";
    public      final static String Tag_UnitData                        = "unit_data";
    public		final static String Tag_Folders							= "fds";

    /**
     * "ms" is two letters and the first two letters of "msubtype", so compare it whole.
     */
    public      final static String Tag_ModifySession                   = "ms";

    // RW interface
	public      final static String Tag_IFParameters                    = "ifps";
	public      final static String Tag_IFGBParameter                   = "ifgbp";
	public      final static String Tag_IFDetailParameter               = "ifdp";
	public      final static String Tag_GBUnitID                        = "gbuid";
	/**
	 * "seln", "meln", "teln" and "eeln" differ only in their first letter and share the ending
	 * "eln".
	 */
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
    
    /**
     * "dslevdts" and "rwlevdts" share the suffix "levdts" and differ in their leading two letters.
     */
    public      final static String Tag_DSLevelDetails                  = "dslevdts";
    public      final static String Tag_BasicInfo                       = "binfo";
	
	/**
	 * "ipr" is a prefix of "iprs" and of Att_InternalProjectID's "iprjid". "gsprs" is "g" plus
	 * "sprs".
	 */
	public      final static String Tag_InstanceProperties              = "iprs";
	public      final static String Tag_InstanceProperty                = "ipr";
	public      final static String Tag_GetServerProperties             = "gsprs";
	public      final static String Tag_ServerProperties                = "sprs";
	
	public      final static String Tag_TemplateAttributes = "template_attributes";
	
	// RW interface
	public      final static String Tag_RWSubtotals                     = "rwsbs";
	public      final static String Tag_RWSubtotalMap                     = "rwsbm";
	public      final static String Tag_RWSubtotalMapTuple              = "rwsbmt";
	public      final static String Tag_RWSubtotalMapTupleGlobalIndex              = "rwsbmt_gi";
	public      final static String Tag_RWSubtotalMapTupleTemplateID             = "rwsbmt_ti";
	public      final static String Tag_RWSubtotalMapTupleLocalIndex          = "rwsbmt_li";

    /**
     * "gbr" is the tail of Tag_GetCubeBinaryResult's "cgbr", so endsWith("gbr") matches both.
     */
    public		final static String Tag_GetResultInBinary				= "gbr";
    public      final static String Tag_CubeExecuteSearch               = "ces";
    public      final static String Tag_GetObjectByPath                 = "gobp";
	/**
	 * Att_CanceledPrompt holds the same "cp". A single map or switch over both tag and attribute
	 * names cannot give these two fields separate entries.
	 */
	public      final static String Tag_CreateProject					= "cp";

    // RW interface
	public      final static String Tag_WidgetStrings                   = "wdgss";
	public      final static String Tag_WidgetString                    = "wdgs";
	public      final static String Tag_SetKey                    		= "skey";
	/**
	 * These values start with "rw_" though their field names lack an RW part. "rw_panel_name" is
	 * not a prefix of "rw_panelstack_name", although both start with "rw_panel".
	 */
	public      final static String Tag_PanelStackName                  = "rw_panelstack_name";
	public      final static String Tag_PanelName                    	= "rw_panel_name";
	public      final static String Tag_Top                             = "rw_top";
	public      final static String Tag_Left                            = "rw_left";
	public      final static String Tag_Zindex                          = "rw_zindex";
	
	/**
	 * "ldap_a" is a prefix of "ldap_as", and both start with Att_LDAP's "ldap". startsWith("ldap")
	 * matches a tag list, its member and an attribute.
	 */
	public      final static String Tag_LDAPAttributes                  = "ldap_as";
	public      final static String Tag_LDAPAttribute                   = "ldap_a";
	
	/**
	 * "hl" is a prefix of "hls"; with values this short, compare whole strings.
	 */
	public      final static String Tag_Hyperlinks						= "hls";
	public      final static String Tag_Hyperlink						= "hl";

	/**
	 * "prm" is a prefix of "prms" and also of "prmpat" and "prmpats" from the function group. A
	 * startsWith("prm") test accepts all four.
	 */
	public      final static String Tag_Prompts = "prms";
    public      final static String Tag_Prompt = "prm";
    
	public      final static String Tag_WHMoveThroughSettings            = "whpths";
	public      final static String Tag_GetDSSettings	            = "get_ds_settings";
	public      final static String Tag_IsStandAlone	            = "is_stand_alone";

	public      final static String Tag_IFGridPS                       = "ifgdps";
	public      final static String Tag_IFGridP                        = "ifgdp";
	
	/**
	 * "max_cpus_allowed" starts with Att_MaxCPUs's "max_cpus", so startsWith("max_cpus") accepts
	 * the tag and the attribute.
	 */
	public      final static String Tag_LicenseKey                  = "license_key";
    public      final static String Tag_MaxCPUsAllowed              = "max_cpus_allowed";

    public      final static String Tag_ImportRWDOptions            = "import_rwd_options";
	
	/**
	 * "goci" is "g" plus "oci", and "oci" ends with "ci", the cache-info value. endsWith("ci")
	 * therefore catches both object-cache values.
	 */
	public      final static String Tag_DailyRecurrence             = "ttdr";
	public      final static String Tag_ObjectCacheInfos            = "ocis";
	public      final static String Tag_ObjectCacheInfo             = "oci";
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
	/**
	 * "rpt_ht" and "rpt_ft" differ in one letter, as do "prj_ht" and "prj_ft" below.
	 * Att_ReportHeader and Att_ReportFooter are "rwrh" and "rwrf", unrelated to these tag values.
	 */
	public		final static String Tag_ReportHeader					= "rpt_ht";
    public		final static String Tag_ReportFooter					= "rpt_ft";
    
    /**
     * "uts" and "unts" differ by the inserted "n"; neither is a prefix of the other.
     */
    public      final static String Tag_UsesNotTypes            = "unts";
    public      final static String Tag_UsesTypes               = "uts";
	public		final static String Tag_AdminHeader						= "prj_ht";
    public		final static String Tag_AdminFooter					= "prj_ft";
    
    public		final static String Tag_SliceIDCollection                   = "slice_id_collection";
    
    public		final static String Tag_BootTime                       = "boot_time";

    /**
     * "mprs", "mtxt", "cond" and "axobj" are coded. "odbc_character_set_encoding" is spelled out
     * and starts with Att_ODBC's "odbc".
     */
    public      final static String Tag_MetricProperties               = "mprs";
    public      final static String Tag_MetricText                      = "mtxt";
    public      final static String Tag_Conditionality                  = "cond";
    public      final static String Tag_AuxiliaryObject                 = "axobj";
    public      final static String Tag_ODBCCharacterSetEncoding        = "odbc_character_set_encoding";
    
    /**
     * "pv" is a prefix of "pvs", and "fpvs" is "f" plus "pvs", so endsWith("pvs") matches two
     * fields.
     */
    public      final static String Tag_PartialCSSInfo                  = "pcssinfo";
    public      final static String Tag_FormattingPropertyValue         = "pv";
    public      final static String Tag_FormattingPropertyValueCollection   = "pvs";
    public      final static String Tag_FromatObjectPropertyValues           = "fpvs";
    public      final static String Tag_GetCacheUpdateTime               = "gcut";
    /**
     * "is_disableonly" starts with "is", the value of Att_IsSmart, as every "is_" value does.
     */
    public      final static String Tag_IsDisableOnly                = "is_disableonly";
    
    /**
     * These four values differ only in "old" or "new" and in a final "id" or "type". Swapping one
     * word still gives one of the other three legal names.
     */
    public		final static String Tag_RWOldDataSetID					= "rw_old_data_set_id";
    public 		final static String Tag_RWNewDataSetID					= "rw_new_data_set_id";
    public		final static String Tag_RWOldDataSetType				= "rw_old_data_set_type";
    public		final static String Tag_RWNewDataSetType				= "rw_new_data_set_type";
    
    /**
     * "sus" and "suc" differ only in their last letter, and "esc" shares no stem with
     * "element_ordinals_collection" above.
     */
    public      final static String Tag_SelectorUnsetStatus             = "sus";
    public      final static String Tag_SelectorUnsetCount              = "suc";
    public      final static String Tag_PrivilegesUpdateVersion         = "puv";
    public      final static String Tag_ElementsCollection                     = "esc";
    
    // source manipulator execution arguments
    public      final static String Tag_ConflictRule                    = "sm_cr";
    
    public      final static String Tag_SourceManipulatorManifest           = "sm_package_manifest";
    /**
     * This value is "manifest_objects", ending in "s". "manifest_dependency" is not a prefix of
     * "manifest_dependencies", since the "y" becomes "ies".
     */
    public      final static String Tag_SourceManipulatorManifestObject     = "manifest_objects";
    public      final static String Tag_SourceManipulatorManifestDependencies = "manifest_dependencies";
    public      final static String Tag_SourceManipulatorManifestDependency = "manifest_dependency";
    
    /**
     * "image" is a prefix of "image_path" and "image_paths" and sits inside "get_images".
     */
    public      final static String Tag_Image = "image";
    public      final static String Tag_GetImages = "get_images";
    public      final static String Tag_GetCubeBinaryResult = "cgbr";	

    // Data Import related
    public      final static String Tag_Cube                            = "cube";
    public      final static String Tag_Cubes                           = "cubes";
    /**
     * Att_DataSourceName holds the same "dsn". "dsn" is also a prefix of "dsns", and "gdsns" is
     * "g" plus "dsns".
     */
    public      final static String Tag_DSN                             = "dsn";
    public      final static String Tag_DSNs                            = "dsns";
    public      final static String Tag_DataTable                       = "dtable";
    /**
     * "file_name", "file_size" and "file_type" share "file_", while Tag_File is "fl" and
     * Att_FileName is "fn". The element and attribute values for files use stems other than
     * "file_".
     */
    public      final static String Tag_FileName                        = "file_name";
    public      final static String Tag_FileSize                        = "file_size";
    public      final static String Tag_FileType                        = "file_type";
    public      final static String Tag_File                            = "fl";    
    /**
     * "gdbts" and "gdbtclis" below both start with "gdbt", so a prefix test on "gdbt" matches both
     * requests.
     */
    public      final static String Tag_GetDBTables                     = "gdbts";
    public      final static String Tag_GetDSNs                         = "gdsns";
    public      final static String Tag_GetProjectDISetting             = "gpdis";
    public      final static String Tag_GetConsumerDICubeInfo           = "gudici";
    public      final static String Tag_ImportDataForCube               = "idc";
    public      final static String Tag_MappingChange                   = "mpc";	
    public      final static String Tag_MappingChanges                  = "mpcs";
    public      final static String Tag_SetCubeMapping                  = "set_cube_mapping";
    public      final static String Tag_SheetIndex                      = "sheet_index";
    public      final static String Tag_TableNames                      = "tns";
    public      final static String Tag_URL                             = "url";
    
    /**
     * "ser" is a prefix of "serlbls", "server_name" and "server_def_id", so it must be compared
     * whole.
     */
    public      final static String Tag_SearchExcludeRoots              = "ser";
    
    /**
     * "godn" is not "g" plus the list value "odns"; it drops the trailing "s".
     */
    public      final static String Tag_GetODBCDriverNames              = "godn";
    public      final static String Tag_ODBCDriverNames                 = "odns";
    
    public      final static String Tag_GetDBTableColumnInfos           = "gdbtclis";
    public      final static String Tag_ColumnInfos                     = "clis";
    /**
     * "cli" is a prefix of "clis", and "gdbtclis" ends with "clis".
     */
    public      final static String Tag_ColumnInfo                      = "cli";
    /**
     * "nin" and Att_IsIn's "iin" differ only in their first letter.
     */
    public      final static String Tag_NotIn                           = "nin";
    public      final static String Tag_GroupIDs                        = "groupids";
    
    /**
     * "get_binary_data" and "put_binary_data" differ only in their first three letters, and both
     * contain "binary_", as Tag_BinaryFlags's "binary_flags" does.
     */
    public      final static String Tag_GetBinaryData                   = "get_binary_data";
    public      final static String Tag_PutBinaryData                   = "put_binary_data";
    
    public      final static String Tag_Annotation                      = "annotation";
    public      final static String Tag_Key                             = "key";
    /**
     * "value" is spelled out while Att_Value2 is "v2". "hex_value" and "address_value" end with
     * "value", so endsWith("value") matches three fields.
     */
    public      final static String Tag_Value                           = "value";
    /**
     * "dbtpl" sits inside "load_dbtpl_and_thumbnails", so contains("dbtpl") matches both values.
     */
    public      final static String Tag_DashboardTemplate               = "dbtpl";
    public      final static String Tag_LoadDashboardTemplateAndThumbnails       = "load_dbtpl_and_thumbnails";

   /**
    * The attribute run writes "public static final" where the tag run writes "public final
    * static". Java ignores modifier order, so both runs give the same kind of compile-time
    * constant. "nst" differs from Att_NeutralStartTime's "ntst" by one letter.
    */
   public static final String Att_NumericStartTime = "nst";

   public static final String Att_KeepThresholds = "kt";

   public static final String Att_NeutralCreationTime = "nct";

   public static final String Att_NeutralModificationTime = "nmdt";

   public static final String Att_PromptLocationIndex = "plin";

   public static final String Att_ColumnWidth = "cwd";

   /**
    * Many LDAP attribute values here and below are coded and start with "l". startsWith("la")
    * matches "lal", "lagn", "laml" and "laun" together.
    */
   public static final String Att_LDAPAttrIdentificationName = "lal";

   public static final String Att_LDAPObjClassGroup = "locg";

   public static final String Att_IsArchivedMsg = "iam";

   public static final String Att_RestartIfProcessUnexpectedlyQuit = "restart_if_process_unexpectedly_quit";

   /**
    * "lf" is a prefix of "lfg", "lfig" and "lfiu", so compare it whole.
    */
   public static final String Att_LogFreq = "lf";

   public static final String Att_HelpMsg = "hm";

   public static final String Att_IsLogged = "ilg";

   /**
    * "server_def_id" and Att_ServerName's "server_name" share "server_".
    */
   public static final String Att_ServerDefID = "server_def_id";

   public static final String Att_NewName = "new_name";

   /**
    * "mtype", "mdisp", "mactions" and Att_MonitorSubType's "msubtype" start with "m", but
    * "frefresh" does not, so a prefix test on "m" misses that value.
    */
   public static final String Att_MonitorType = "mtype";

   public static final String Att_MonitorDisplayType = "mdisp";

   public static final String Att_MonitorActions = "mactions";

   public static final String Att_MonitorRefreshFrequency = "frefresh";

   /**
    * "fc" and "fpc" differ by an inserted "p", and neither is a substring of the other.
    */
   public static final String Att_FieldCount = "fc";

   public static final String Att_PropertyCount = "fpc";

   public static final String Att_LoadFlag = "plf";

   public static final String Att_InternalProjectID = "iprjid";

   /**
    * "oclt", "eclt" and "rclt" differ only in their first letter and share the suffix "clt".
    */
   public static final String Att_ObjectCacheLifeTime = "oclt";

   public static final String Att_ElementCacheLifeTime = "eclt";

   public static final String Att_ReportCacheLifeTime = "rclt";

   /**
    * "dbcid" and "dbloginid" gain an "s" in "sdbcid" and "sdbloginid" and a "w" in "wdbcid" and
    * "wdbloginid". endsWith("dbcid") matches three connection-id values.
    */
   public static final String Att_DBConnectionID = "dbcid";

   public static final String Att_DBIdentificationNameID = "dbloginid";

   /**
    * "mddbroleid" and "sdbroleid" end in "dbroleid", while Att_DBRoleID further down is "dbrid".
    */
   public static final String Att_MetadataDBRoleID = "mddbroleid";

   public static final String Att_StatisticDBConnectionID = "sdbcid";

   public static final String Att_StatisticDBIdentificationNameID = "sdbloginid";

   public static final String Att_StatisticDBRoleID = "sdbroleid";

   public static final String Att_WarehouseDBConnectionID = "wdbcid";

   public static final String Att_WarehouseDBIdentificationNameID = "wdbloginid";

   public static final String Att_ModuleID = "mdlid";

   public static final String Att_StatisticDataID = "sdid";

   public static final String Att_MonitorSubType = "msubtype";

   /**
    * "can_be_paused" shares "can_be_" with "can_be_disabled" and "can_be_manual" below.
    */
   public static final String Att_ProcessExists = "process_exists";

   public static final String Att_CanBePaused = "can_be_paused";

   public static final String Att_DataSourceName = "dsn";

   /**
    * "db_type" starts with "db_", like "db_ver", "db_name" and the tag value "db_conns", so
    * startsWith("db_") mixes attribute and tag values.
    */
   public static final String Att_DBType = "db_type";

   public static final String Att_ODBC = "odbc";

   public static final String Att_MetadataVersion = "metadata_version";

   public static final String Att_LogDestination = "log_destination";

   public static final String Att_Frequency = "frequency";

   /**
    * "persist" is a prefix of "persist_perf_counter" below.
    */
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

   /**
    * "enabled" is a suffix of Att_IsEnabled's "is_enabled", so endsWith("enabled") matches both
    * separate attributes.
    */
   public static final String Att_Enabled = "enabled";

   public static final String Att_StdAuth = "std_auth";

   public static final String Att_Length = "length";

   public static final String Att_Modifiable = "modifiable";

   /**
    * "expire" is a prefix of "expired" and "expire_freq" and a suffix of "auto_expire".
    */
   public static final String Att_Expire = "expire";

   public static final String Att_Expired = "expired";

   public static final String Att_AutoExpire = "auto_expire";

   public static final String Att_ExpireFreq = "expire_freq";

   public static final String Att_RequireNewUnlockPhrase = "require_new_password";

   public static final String Att_ResultCode = "result_code";

   public static final String Att_Compound = "compound";

   public static final String Att_EmbeddedMetricExpressionText = "emet";

   public static final String Att_IDForm = "id_form";

   public static final String Att_KeepIndependent = "ki";

   public static final String Att_LDAPAttributeForGroupName = "lagn";

   public static final String Att_LDAPAttributeForMSTRIdentificationName = "laml";

   public static final String Att_LDAPAttributeForConsumerName = "laun";

   /**
    * "lscd", "lsfd", "lsfg" and "lsyn" start with "ls", and "lsfd" and "lsfg" differ only in their
    * last letter.
    */
   public static final String Att_LDAPStringCoding = "lscd";

   public static final String Att_LDAPSearchFilterForDN = "lsfd";

   public static final String Att_LDAPSearchFilterForGroup = "lsfg";

   public static final String Att_LDAPSynch = "lsyn";

   public static final String Att_OnBase = "on_base";

   public static final String Att_OnView = "on_view";

   public static final String Att_ViewFormsDefault = "vfd";

   /**
    * "md_table_prefix" and "md_temp_table_prefix" end in "table_prefix", the value of
    * Att_TablePrefix near the end, so endsWith("table_prefix") matches three attributes.
    */
   public static final String Att_MDTablePrefix = "md_table_prefix";

   public static final String Att_MDTempTablePrefix = "md_temp_table_prefix";

   public static final String Att_PersistPerfCounter = "persist_perf_counter";

   public static final String Att_Privilege = "privilege";

   /**
    * "source_user", "source_role", "source_project" and "source_flags" share "source_" with the
    * tag value "source_manipulation".
    */
   public static final String Att_SourceConsumer = "source_user";

   public static final String Att_SourceRole = "source_role";

   /**
    * "sf_id" and "sf_guid" share "sf_", and "user_id" and "user_guid" share "user_". The id forms
    * end in "_id" and the guid forms in "_guid".
    */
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

   /**
    * Tag_File's "fl" is a prefix of "fldt" and "flv" here and of "flat", "fltxt", "flags" and
    * "flatten", so a test on "fl" must use equals.
    */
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

   /**
    * "cpus" is a suffix of "max_cpus" and a prefix of "cpus_in_use", so match each value whole.
    */
   public static final String Att_LicenseComplianceCategory = "lcc";

   public static final String Att_ContractID = "contract_id";

   public static final String Att_MaxCPUs = "max_cpus";

   public static final String Att_MaxContractMachineName = "max_contract_machine_name";

   public static final String Att_CPUs = "cpus";

   /**
    * "current_usage" and "max_usage" share "_usage". "current_" also starts "current_version",
    * "current_element_status" and the tag value "current_elements".
    */
   public static final String Att_CurrentUsage = "current_usage";

   public static final String Att_MaxUsage = "max_usage";

   public static final String Att_AdditionalInfo = "additional_info";

   /**
    * "bix", "tix", "dfix", "oix", "thix" and "gaix" all end in "ix", and "bix" and "tix" differ
    * only in their first letter.
    */
   public static final String Att_BrowseIndex = "bix";

   public static final String Att_PageByStyle = "pbs";

   public static final String Att_SystemLink = "slnk";

   public static final String Att_SourceFlags = "source_flags";

   public static final String Att_TableID = "tbid";

   public static final String Att_TemplateIndex = "tix";

   /**
    * "xt" is the tail of Tag_ExtendedType's "ext", so endsWith("xt") matches both.
    */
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

   /**
    * "default_service_login" shares "default_" with "default_max_db_conn" and
    * "default_max_db_cost", and those two differ only in their last two letters.
    */
   public static final String Att_DefaultServiceIdentificationName = "default_service_login";

   /**
    * "is_modifiable" ends with Att_Modifiable's "modifiable".
    */
   public static final String Att_IsModifiable = "is_modifiable";

   public static final String Att_IsUnlockPhraseRequired = "is_password_required";

   public static final String Att_IsSupported = "is_supported";

   /**
    * "fpg" and "lpg" differ only in their first letter.
    */
   public static final String Att_FirstPage = "fpg";

   public static final String Att_GroupId = "gid";

   public static final String Att_LastPage = "lpg";

   /**
    * "tusl" and the descriptor value "tulsdesc" further down differ in their first four letters.
    * The descriptor is not this value plus "desc", unlike "usrsecflts" and "usrsecfltsdesc".
    */
   public static final String Att_TemplateUnitsLimit = "tusl";

   /**
    * "ldcc", "ldpf", "ldsv", "ldab", "ldcwh" and "ldv" all start with "ld".
    */
   public static final String Att_LDAPCallConvention = "ldcc";

   public static final String Att_LDAPPlatform = "ldpf";

   public static final String Att_CallstackMessageIDs = "callstack_message_ids";

   public static final String Att_LDAPServerVendor = "ldsv";

   /**
    * "ash" and "asv" differ only in their last letter.
    */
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
   
   /**
    * "contract_date" and "contract_id" share "contract_", and "max_contract_machine_name" contains
    * "contract_" without starting with it.
    */
   public static final String Att_ContractDate = "contract_date";

   public static final String Att_SLAId = "sla_id";

   public static final String Att_Affinity = "affinity";

   public static final String Att_CPUsInUse = "cpus_in_use";

   public static final String Att_JobID = "jid";

   public static final String Att_Clustering = "clustering";

   public static final String Att_MaxClockSpeed = "max_clock_speed";

   /**
    * "pgfd", "pgtd" and "pgto" share "pg", and the first two differ in one letter.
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
    * The section values form pairs where the second adds "s": "rwph" and "rwphs", "rwpf" and
    * "rwpfs", "rwrh" and "rwrhs", "rwrf" and "rwrfs", "rwd" and "rwds". A prefix test on the
    * shorter value of a pair also accepts its partner.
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

   /**
    * "rwh" is a prefix of "rwhs", and "rwf" is a prefix of "rwfs" and of Att_RWFormatType's
    * "rwft", so compare these whole.
    */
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

   /**
    * "idt", Att_IsDormant's "ido" and the tag value "idc" differ only in their last letter.
    */
   public static final String Att_IDType = "idt";

   public static final String Att_TemplateSubtotalType = "tstt";

   /**
    * "lclm" is a prefix of "lclmd". startsWith("lcl") matches "lcldn", "lclm", "lclmd", "lcl_desc"
    * and "lcl_id", and also Tag_LeaveCluster's "lcluster".
    */
   public static final String Att_LocaleDateNumber = "lcldn";

   public static final String Att_LocaleMessage = "lclm";

   public static final String Att_LocaleMD = "lclmd";

   /**
    * "co" is a prefix of "cont", "cont_did", "cont_tp", "contract_date", "contact_id", "compound"
    * and "cond", so it must be compared whole.
    */
   public static final String Att_Shape = "sh";

   public static final String Att_Coordinates = "co";

   public static final String Att_ToolTip = "to";

   public static final String Att_GraphAreaIndex = "gaix";

   public static final String Att_ContainerID = "cont_did";

   public static final String Att_ContainerType = "cont_tp";

   /**
    * "duopt" and Att_DrillOption's "dopt" differ by one inserted "u".
    */
   public static final String Att_DuplicateOption = "duopt";

   public static final String Att_ApplyBefore = "apply_before";

   /**
    * "ctn", Att_CreateTime's "ctm" and the tag value "ctp" differ only in their last letter.
    */
   public static final String Att_CubeType = "cbty";

   public static final String Att_CatalogName = "ctn";

   public static final String Att_DBRoleID = "dbrid";

   public static final String Att_Features = "fts";

   public static final String Att_HierarchyID = "hrid";

   public static final String Att_IsMetricsDimension = "imtsd";

   public static final String Att_NotForLimits = "nfl";

   public static final String Att_TechnicalName = "tn";

   public static final String Att_GraphTrimSpace = "trmv";

   /**
    * "address" is a prefix of "address_name" and "address_value", and "address_value" also ends
    * with "value".
    */
   public static final String Att_Address = "address";

   public static final String Att_AddressName = "address_name";

   public static final String Att_AddressValue = "address_value";

   public static final String Att_ChangeMask = "change_mask";

   /**
    * Many values here end in "_id". endsWith("_id") also catches "user_id", "sf_id",
    * "contract_id", "folder_id" and others across both runs.
    */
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
    * "password" sits inside Att_IsUnlockPhraseRequired's "is_password_required" and
    * Att_RequireNewUnlockPhrase's "require_new_password", so contains("password") matches all
    * three values.
    */
   public static final String Att_UnlockPhrase = "password";

   public static final String Att_SendNow = "sendnow";

   public static final String Att_Status = "status";

   public static final String Att_SubscriptionId = "subscription_id";

   public static final String Att_TriggerId = "trigger_id";

   public static final String Att_UseInstance = "use_instance";

   public static final String Att_LocaleDescription = "lcl_desc";

   public static final String Att_LocaleID = "lcl_id";

   /**
    * "metadata_locale" and "primary_locale" share the ending "_locale", and "metadata_" also
    * starts "metadata_version".
    */
   public static final String Att_MetadataLocale = "metadata_locale";

   public static final String Att_PrimaryLocale = "primary_locale";

   /**
    * "apply_order" shares "apply_" with "apply_before" and "apply_run_time".
    */
   public static final String Att_AxisPosition = "axis_position";

   public static final String Att_ApplyOrder = "apply_order";

   public static final String Att_IsDecomposable = "is_decomposable";

   public static final String Att_Width = "width";

   public static final String Att_ObjectLock = "object_lock";

   public static final String Att_Alias = "alias";

   public static final String Att_Height = "height";

   /**
    * "local_flatten", "flatten" and the tag value "is_flatten" all end in "flatten", so
    * endsWith("flatten") matches a tag and two attributes.
    */
   public static final String Att_LocalFlatten = "local_flatten";

   public static final String Att_CurrentElementStatus = "current_element_status";

   public static final String Att_IsRuntime = "is_runtime";

   /**
    * "is_group_by" starts with Att_IsGroup's "is_group", so startsWith("is_group") accepts both.
    */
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

   /**
    * "idbo", "iin", "ios" and "ipfx" start with "i". "ios" does not start with Att_IsSmart's "is",
    * which does start every "is_" value.
    */
   public static final String Att_IsDBOnly = "idbo";

   public static final String Att_IsIn = "iin";

   public static final String Att_IsOrderSignificant = "ios";

   public static final String Att_IsDPrefix = "ipfx";

   /**
    * "rprm" ends with Tag_Prompt's "prm", as does "fprm", so endsWith("prm") matches three values.
    */
   public static final String Att_RepeatedParameter = "rprm";

   public static final String Att_SQLType = "sqltp";

   public static final String Att_Fixed = "fixed";

   public static final String Att_IsTransient = "is_transient";

   public static final String Att_Action = "ac";

   /**
    * "alnl" and "cunl" share the ending "nl".
    */
   public static final String Att_AllowIdentificationNameIfNotLinked = "alnl";

   public static final String Att_ConnectTime = "cont";

   /**
    * "ctm", "etm", "htm", "ltm" and "utm" end in "tm" and differ only in their first letter.
    */
   public static final String Att_CreateTime = "ctm";

   public static final String Att_CreateConsumerIfNotLinked = "cunl";

   /**
    * "dbcno" and "dbcs" start with "dbc", like "dbcid", "dbcname" and the tag values "dbci",
    * "dbcis", "dbcon" and "dbconl", so startsWith("dbc") mixes tags and attributes.
    */
   public static final String Att_DBConnectionNo = "dbcno";

   public static final String Att_DBConnectionStatus = "dbcs";

   public static final String Att_DBInstance = "dbi";

   public static final String Att_DataLocale = "dl";

   public static final String Att_Duration = "dur";

   /**
    * "ejc", "wdbjc" and "wpjc" share the ending "jc".
    */
   public static final String Att_ExecJobCount = "ejc";

   public static final String Att_ErrorCode = "errc";

   public static final String Att_ExpireTime = "etm";

   public static final String Att_Field = "field";

   public static final String Att_FirstJobTime = "fjt";

   /**
    * "fn" is a prefix of "fnm", "fncat" and "fnd_rplc_privs", so compare it whole.
    */
   public static final String Att_FileName = "fn";

   public static final String Att_FilterName = "fnm";

   /**
    * "ftask" ends with "task", the value of Att_TaskNum.
    */
   public static final String Att_FinishedTaskNum = "ftask";

   public static final String Att_HitCount = "hct";

   public static final String Att_LastHitTime = "htm";

   public static final String Att_JobPriority = "jp";

   public static final String Att_JobStatus = "js";

   /**
    * "lbig" and "lbiu" differ only in their last letter, as do "lfig" and "lfiu".
    */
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

   /**
    * "log_statistics" shares "log_" with "log_destination" and the tag value "log_path".
    */
   public static final String Att_LogStatistics = "log_statistics";

   public static final String Att_LastLoadTime = "ltm";

   public static final String Att_ClientMachine = "mach";

   public static final String Att_MaxInfo = "maxi";

   /**
    * "ntldap" ends with Att_LDAP's "ldap".
    */
   public static final String Att_NTWithLDAP = "ntldap";

   public static final String Att_OpenJobs = "ojs";

   /**
    * "oltp" is the tail of Att_QueryObjectLockType's "qoltp", so endsWith("oltp") matches both.
    */
   public static final String Att_ObjectLockType = "oltp";

   public static final String Att_Operator = "op";

   /**
    * "ord" is a prefix of "order_by" and of the tag value "ordinal".
    */
   public static final String Att_Order = "ord";

   public static final String Att_QueryObjectLockType = "qoltp";

   public static final String Att_SourceManipulationType = "sm_type";

   public static final String Att_Source = "src";

   public static final String Att_Size = "sz";

   public static final String Att_TaskNum = "task";

   public static final String Att_TemplateName = "tnm";

   public static final String Att_TrustedWebServerName = "twsn";

   public static final String Att_TrustedWebServerToken = "twst";

   /**
    * "uc" is a prefix of the tag values "uci", "ucis", "ucon" and "uconl".
    */
   public static final String Att_UniqueCount = "uc";

   /**
    * "uid" is the tail of Tag_GBUnitID's "gbuid", and it is distinct from Att_ConsumerId's
    * "user_id".
    */
   public static final String Att_UID = "uid";

   /**
    * "un" is a prefix of the tag values "unts" and "unit_data".
    */
   public static final String Att_ConsumerName = "un";

   public static final String Att_UseFileRules = "use_file_rules";

   public static final String Att_LastUpdateTime = "utm";

   public static final String Att_Value2 = "v2";

   public static final String Att_WaitingDBJobCount = "wdbjc";

   public static final String Att_WaitingList = "wl";

   public static final String Att_WaitingPromptJobCount = "wpjc";

   /**
    * "is" is a prefix of every "is_" value and of "ism" and "ist", so it must be compared whole.
    */
   public static final String Att_IsSmart = "is";

   public static final String Att_DEAggregation = "dea";

   public static final String Att_SliceID = "slice_id";

   public static final String Att_Handle = "hn";
   
   public static final String Att_SharedFormatID = "sfmt_id";

   public static final String Att_DBConnectionName = "dbcname";

   public static final String Att_MemberID = "member";

   public static final String Att_Protocol = "prot";

   /**
    * "load" is a prefix of "load_balance_factor" and of the tag value "load_dbtpl_and_thumbnails".
    */
   public static final String Att_Load = "load";

   public static final String Att_IdentificationNameCount = "loginc";

   public static final String Att_JobCount = "jobc";

   /**
    * "prjver" and "prjact" share "prj", which also ends "mansvrprj" and "manclusterprj".
    */
   public static final String Att_ProjectVersion = "prjver";

   public static final String Att_ProjectAction = "prjact";

   public static final String Att_DrillInheritSubtotalsFromParent = "disfp";

   /**
    * "usrsecfltsdesc" is this value plus "desc", and "ufdtlsdesc" is "ufdtls" plus "desc" further
    * down.
    */
   public static final String Att_SecurityFilters = "usrsecflts";

   public static final String Att_SecurityFiltersDescriptor = "usrsecfltsdesc";

   public static final String Att_TemplateUnitsLimitDescriptor = "tulsdesc";

   /**
    * "dpc" and "dpr" differ only in their last letter.
    */
   public static final String Att_DataPointsCols = "dpc";

   public static final String Att_DataPointsRows = "dpr";

   public static final String Att_IsDelivery = "is_delivery";

   public static final String Att_LoadBalanceFactor = "load_balance_factor";

   public static final String Att_DrillKeepExtendedProperties = "dkexprs";

   public static final String Att_AllAlias = "aals";

   public static final String Att_ControlKey = "ck";

   public static final String Att_GraphGroupID = "ggid";

   /**
    * "is_empty" is a prefix of "is_empty_tbs" on the next line.
    */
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

   /**
    * "pa" is a prefix of "partial_type", "parent_id" and "password".
    */
   public static final String Att_PromptAnswer = "pa";

   /**
    * "ext_type" and "ext_fetch" start with Tag_ExtendedType's "ext", so startsWith("ext") matches
    * a tag and two attributes.
    */
   public static final String Att_ExtendedType = "ext_type";

   public static final String Att_ViewMedia = "vwm";

   public static final String Att_DefaultMaxDBConn = "default_max_db_conn";

   public static final String Att_DefaultMaxDBCost = "default_max_db_cost";

   public static final String Att_DBVersion = "db_ver";

   public static final String Att_DBName = "db_name";

   /**
    * "table_space_name" shares "table_" with "table_prefix".
    */
   public static final String Att_TableSpaceName = "table_space_name";

   public static final String Att_NeedUpdate = "need_update";

   public static final String Att_CurrentVersion = "current_version";

   public static final String Att_FilterDetails = "ufdtls";

   public static final String Att_FilterDetailsDescriptor = "ufdtlsdesc";

   /**
    * "txid" is a suffix of "btxid" and "etxid", so endsWith("txid") matches all three. "txts" and
    * "txtp" share "tx" with them.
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

   /**
    * "contact_id" shares "contact_" with "contact_type" and differs from "contract_id" by one "r".
    */
   public static final String Att_ContactID = "contact_id";
   
   public static final String Att_RWCurrentLayout = "rwcl";
   
   public static final String Att_TraceFlag = "trace_flag";
   
   public static final String Att_ExtendedFetch = "ext_fetch";
   
   public static final String Att_TablePrefix = "table_prefix";
   
   /**
    * "drvr_tp" starts with Tag_DrillView's "drv", so startsWith("drv") matches a tag and this
    * attribute.
    */
   public static final String Att_DriverType = "drvr_tp";
   
   public static final String Att_ExecutionMode = "exec_mode";
   
   public static final String Att_MultiProcess = "multi_process";
   
   /**
    * "cache_opt" and "cache_size" share "cache_", while Att_CacheTimeOut below is "cto", so
    * startsWith("cache_") misses it.
    */
   public static final String Att_CacheOption = "cache_opt";
   
   public static final String Att_CacheSize = "cache_size";
   
   public static final String Att_CacheTimeOut = "cto";

}
