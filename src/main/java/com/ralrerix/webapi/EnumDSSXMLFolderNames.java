/*
 * Assigns an int code to each named folder, running contiguously from 0x0001 through 0x0063 with
 * no zero and no repeats, followed by a maximum marker at 0x0064 and two codes set apart above it.
 * Related folders sit in runs: public, template and profile folders, then schema folders and the
 * function and operator folders, then system, configuration and user-management folders, with
 * newer folders appended at the end. As interface constants they are implicitly public, static and
 * final compile-time constants, inlined into any class that reads them, so renumbering one means
 * recompiling those classes too.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLFolderNames
{
    /**
     * Public folder run, 0x0001 to 0x0009; the template run at 0x000a to 0x0012 lists the same
     * nine kinds in the same order, so each template code is its public counterpart plus 9, for
     * example filters 0x0004 + 9 = 0x000d.
     */
    public static final int DssXmlFolderNamePublicObjects = 0x0001;
    public static final int DssXmlFolderNamePublicConsolidations = 0x0002;
    public static final int DssXmlFolderNamePublicCustomGroups = 0x0003;
    public static final int DssXmlFolderNamePublicFilters = 0x0004;
    public static final int DssXmlFolderNamePublicMetrics = 0x0005;
    public static final int DssXmlFolderNamePublicPrompts = 0x0006;
    public static final int DssXmlFolderNamePublicReports = 0x0007;
    public static final int DssXmlFolderNamePublicSearches = 0x0008;
    public static final int DssXmlFolderNamePublicTemplates = 0x0009;
    public static final int DssXmlFolderNameTemplateObjects = 0x000a;
    public static final int DssXmlFolderNameTemplateConsolidations = 0x000b;
    public static final int DssXmlFolderNameTemplateCustomGroups = 0x000c;
    public static final int DssXmlFolderNameTemplateFilters = 0x000d;
    public static final int DssXmlFolderNameTemplateMetrics = 0x000e;
    public static final int DssXmlFolderNameTemplatePrompts = 0x000f;
    public static final int DssXmlFolderNameTemplateReports = 0x0010;
    public static final int DssXmlFolderNameTemplateSearches = 0x0011;
    public static final int DssXmlFolderNameTemplateTemplates = 0x0012;
    /**
     * Profile folder run, 0x0013 to 0x0017, directly after the template run.
     */
    public static final int DssXmlFolderNameProfileObjects = 0x0013;
    public static final int DssXmlFolderNameProfileReports = 0x0014;
    public static final int DssXmlFolderNameProfileAnswers = 0x0015;
    public static final int DssXmlFolderNameProfileFavorites = 0x0016;
    public static final int DssXmlFolderNameProfileOther = 0x0017;

    /**
     * Schema folder run, 0x0018 to 0x0026, ending just before the root folder code.
     */
    public static final int DssXmlFolderNameSchemaObjects = 0x0018;
    public static final int DssXmlFolderNameSchemaAttributeForms = 0x0019;
    public static final int DssXmlFolderNameSchemaAttributes = 0x001a;
    public static final int DssXmlFolderNameSchemaColumns = 0x001b;
    public static final int DssXmlFolderNameSchemaDataExplorer = 0x001c;
    public static final int DssXmlFolderNameSchemaFacts = 0x001d;
    public static final int DssXmlFolderNameSchemaFunctions = 0x001e;
    public static final int DssXmlFolderNameSchemaHierarchies = 0x001f;
    public static final int DssXmlFolderNameSchemaPartitionFilters = 0x0020;
    public static final int DssXmlFolderNameSchemaPartitionMappings = 0x0021;
    public static final int DssXmlFolderNameSchemaSubtotals = 0x0022;
    public static final int DssXmlFolderNameSchemaTables = 0x0023;
    public static final int DssXmlFolderNameSchemaWarehouseTables = 0x0024;
    public static final int DssXmlFolderNameSchemaTransformationAttributes = 0x0025;
    public static final int DssXmlFolderNameSchemaTransformations = 0x0026;
    /**
     * Root takes 0x0027, between the schema folder run and the function folders, and belongs to
     * neither run by value.
     */
    public static final int DssXmlFolderNameRoot = 0x0027;

    /**
     * Function and operator folders run from 0x0028 to 0x0038; the operator subgroup, 0x0030 to
     * 0x0034, falls in the middle of it, followed by more function folders.
     */
    public static final int DssXmlFolderNameSchemaFunctionsNested = 0x0028;
    public static final int DssXmlFolderNameSchemaBasicFunctions = 0x0029;
    public static final int DssXmlFolderNameSchemaDateAndTimeFunctions = 0x002a;
    public static final int DssXmlFolderNameSchemaInternalFunctions = 0x002b;
    public static final int DssXmlFolderNameSchemaNullZeroFunctions = 0x002c;
    public static final int DssXmlFolderNameSchemaOlapFunctions = 0x002d;
    public static final int DssXmlFolderNameSchemaRankAndNTileFunctions = 0x002e;
    public static final int DssXmlFolderNameSchemaStringFunctions = 0x002f;
    public static final int DssXmlFolderNameSchemaOperators = 0x0030;
    public static final int DssXmlFolderNameSchemaArithmeticOperators = 0x0031;
    public static final int DssXmlFolderNameSchemaComparisonOperators = 0x0032;
    public static final int DssXmlFolderNameSchemaComparisonForRankOperators = 0x0033;
    public static final int DssXmlFolderNameSchemaLogicalOperators = 0x0034;
    public static final int DssXmlFolderNameSchemaPlugInPackages = 0x0035;
    public static final int DssXmlFolderNameSchemaFinancialFunctions = 0x0036;
    public static final int DssXmlFolderNameSchemaMathFunctions = 0x0037;
    public static final int DssXmlFolderNameSchemaStatisticalFunctions = 0x0038;
    /**
     * Starts a run of style, configuration, template and system folders, 0x0039 to 0x003F.
     */
    public static final int DssXmlFolderNameAutoStyles = 0x0039;
    public static final int DssXmlFolderNameConfigureMonitors = 0x003A;
    public static final int DssXmlFolderNameConfigureServerDefs = 0x003B;
    public static final int DssXmlFolderNameTemplateDocuments = 0x003C; // not locatable
    public static final int DssXmlFolderNameSystemObjects = 0x003D; // not locatable
    public static final int DssXmlFolderNameSystemLinks = 0x003E; // not locatable
    public static final int DssXmlFolderNameSystemPropertySets = 0x003F; // not locatable

    // same as the system folder with the same constant
    public static final int DssXmlFolderNameSystemParserFolder = 0x0040; // locatable (SessionParserConfig)
    public static final int DssXmlFolderNameSystemSchemaFolder = 0x0041; // locatable (SessionSchema)
    public static final int DssXmlFolderNameSystemWarehouseCatalog = 0x0042; // locatable (Warehouse Catalogs)
    public static final int DssXmlFolderNameSystemSystemHierarchy = 0x0043; // locatable (System Hierarchy)
    public static final int DssXmlFolderNameSystemDrillMap = 0x0044; // locatable (Drill Map)
    public static final int DssXmlFolderNameSystemMDSecurityFilters = 0x0045; // not locatable (MD Security Filters)

    // Dummy Partition Tables are not locatable
    public static final int DssXmlFolderNameSystemDummyPartitionTables = 0x0046;
    public static final int DssXmlFolderNameSystemSystemPrompts = 0x0047; // locatable (System Prompts)

    public static final int DssXmlFolderNameEvents = 0x0048; // locatable

    public static final int DssXmlFolderNameConfigureDBRoles = 0x0049; // locatable
    public static final int DssXmlFolderNameLocales = 0x004A; // not locatable
    public static final int DssXmlFolderNamePropertySets = 0x004B; // not locatable
    public static final int DssXmlFolderNameDBMS = 0x004C; // not locatable

    // not locatable. View from within CubeMgr 
    // user the work project folder to get them into project.
    public static final int DssXmlFolderNameProjects = 0x004D;

    // User's folder depend on which project it is created
    public static final int DssXmlFolderNameUsers = 0x004E;

    // User's Group folder depend on which project it is created
    public static final int DssXmlFolderNameUserGroups = 0x004F;

    // Security Roles folder depend on which project it is created
    public static final int DssXmlFolderNameSecurityRoles = 0x0050;

    // DB Connection depend on which project it is created
    public static final int DssXmlFolderNameDBConnections = 0x0051;

    // DB connection type now is dependent on the user security roles
    // DB logins and connmaps are project independent
    public static final int DssXmlFolderNameDBLogins = 0x0052;
    /**
     * User-management folder codes 0x004D to 0x0052 precede this; links, schedules, table sources,
     * version history, devices and transmitters continue the count from 0x0053 to 0x0059 one step
     * at a time.
     */
    public static final int DssXmlFolderNameLinks = 0x0053;

    public static final int DssXmlFolderNameScheduleObjects = 0x0054;
    public static final int DssXmlFolderNameScheduleTriggers = 0x0055;

    public static final int DssXmlFolderNameTableSources = 0x0056;

    public static final int DssXmlFolderNameVersionUpdateHistory = 0x0057;

    public static final int DssXmlFolderNameDevices = 0x0058;
    public static final int DssXmlFolderNameTransmitters = 0x0059;

    // Dashboard template folder
    public static final int DssXmlFolderNameTemplateDashboards = 0x005A;

    /**
     * System dimension, 0x005B, falls between the dashboard template and filter segment folders,
     * so the codes follow declaration order rather than any grouping by folder kind.
     */
    public static final int DssXmlFolderNameSystemDimension = 0x005B;
    // Filter segments folder
    public static final int DssXmlFolderNameProfileSegments = 0x005C;

    /**
     * Analysis templates take 0x005D, apart from the other template folders at 0x000a to 0x0012
     * and 0x005A.
     */
    public static final int DssXmlFolderNameTemplateAnalysis = 0x005D;

    // Palette folder for metadata palettes
    public static final int DssXmlFolderNamePalettes = 0x005E;

    // Theme folder
    public static final int DssXmlFolderNameThemes = 0x005F;

    // My Dossiers folder
    public static final int DssXmlFolderNameMyDossiers = 0x0060;

    // My Shared Dossiers folder
    public static final int DssXmlFolderNameMySharedDossiers = 0x0061;
    
 // my applications folder
    public static final int DssXmlFolderNameApplications = 0x0062;
    
 // My palette folder in config folder
    public static final int DssXmlFolderNameConfigPalettes = 0x0063;
    
    /**
     * One past the highest contiguous code, 0x0063: every code from 1 up to but not including this
     * value is assigned.
     */
    public static final int DssXmlFolderNameMaximum = 0x0064;
    
    /**
     * Lies above DssXmlFolderNameMaximum, and 0x0065 is left unassigned, so this code is outside
     * the range that the maximum bounds.
     */
    public static final int DssXmlFolderNameInterfaceLanguages = 0x0066;

    /**
     * Equals 1000 in decimal, far beyond every other code here, so it cannot collide with the
     * sequential folder codes.
     */
    public static final int DssXmlFolderNameBlackListed = 0x03E8;

}
