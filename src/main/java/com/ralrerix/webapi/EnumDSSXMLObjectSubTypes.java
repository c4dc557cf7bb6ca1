/*
 * Declares integer codes that name object subtypes, read by name as constants, with no methods or
 * state. Most values follow one layout: a family base whose low byte is 00, such as 0x300 or
 * 0xC00, followed by variants that count up in the low byte. The group comments mark where a range
 * begins. The values are not declared in strictly rising order. Two values sit outside the layout:
 * -1 for an undefined subtype and 0 as reserved.
 */
package com.ralrerix.webapi;

/**
 * Interface fields are implicitly public, static and final, so each of these is a compile-time
 * constant that callers inline, and a changed value reaches only code that is recompiled against
 * it.
 */
public interface EnumDSSXMLObjectSubTypes {

	// undefined
	public static final int DssXmlSubTypeUnknown = -1;

	// reserved
	public static final int DssXmlSubTypeReserved = 0;

	// objects data access group: 0x100
	public static final int DssXmlSubTypeFilter = 0x100;
	/**
	 * This is a variant of the filter family; masking with 0xFF00 gives 0x101 & 0xFF00 = 0x100,
	 * the Filter value.
	 */
	public static final int DssXmlSubTypeCustomGroup = 0x101;
	public static final int DssXmlSubTypeTemplate = 0x200;
	/**
	 * Reports take 0x300 through 0x30D, and ReportGrid doubles as the family base, so for example
	 * 0x309 & 0xFF00 = 0x300 maps any report variant back to ReportGrid's value.
	 */
	public static final int DssXmlSubTypeReportGrid = 0x300;
	public static final int DssXmlSubTypeReportGraph = 0x301;
	public static final int DssXmlSubTypeReportEngine = 0x302;
	public static final int DssXmlSubTypeReportText = 0x303;
	public static final int DssXmlSubTypeReportDatamart = 0x304;
	public static final int DssXmlSubTypeReportBase = 0x305;
	public static final int DssXmlSubTypeReportGridAndGraph = 0x306;
	public static final int DssXmlSubTypeReportNonInteractive = 0x307;
	public static final int DssXmlSubTypeReportCube = 0x308;
	public static final int DssXmlSubTypeReportIncrementalRefresh = 0x309;
	public static final int DssXmlSubTypeReportTransaction = 0x30A;
	public static final int DssXmlSubTypeReportEmmaCube = 0x30B;
	public static final int DssXmlSubTypeReportEmmaIncrementalRefresh = 0x30C;
	public static final int DssXmlSubTypeReportHyperCard = 0x30D;
	/**
	 * The metric family runs from 0x400 to 0x404, and no constant takes 0x500 before Style at
	 * 0x600.
	 */
	public static final int DssXmlSubTypeMetric = 0x400;
	public static final int DssXmlSubTypeSubtotalDefinition = 0x401;
	public static final int DssXmlSubTypeSystemSubtotal = 0x402;
	public static final int DssXmlSubTypeMetricDMX = 0x403;
	public static final int DssSubTypeMetricTraining = 0x404;
	public static final int DssXmlSubTypeStyle = 0x600;
	public static final int DssXmlSubTypeAggMetric = 0x700;

	// objects model group: 0x800
	public static final int DssXmlSubTypeFolder = 0x800;
	public static final int DssXmlSubTypeDevice = 0x900;
	/**
	 * Prompt is the base 0xA00, and each typed prompt from 0xA01 to 0xA0B keeps the same low byte
	 * as its answer counterpart, e.g. PromptDate 0xA05 pairs with PromptAnswerDate 0x3B85.
	 */
	public static final int DssXmlSubTypePrompt = 0xA00;
	public static final int DssXmlSubTypePromptBoolean = 0xA01;
	public static final int DssXmlSubTypePromptLong = 0xA02;
	public static final int DssXmlSubTypePromptString = 0xA03;
	public static final int DssXmlSubTypePromptDouble = 0xA04;
	public static final int DssXmlSubTypePromptDate = 0xA05;
	public static final int DssXmlSubTypePromptObjects = 0xA06;
	public static final int DssXmlSubTypePromptElements = 0xA07;
	public static final int DssXmlSubTypePromptExpression = 0xA08;
	public static final int DssXmlSubTypePromptExpressionDraft = 0xA09;
	public static final int DssXmlSubTypePromptDimty = 0xA0A;
	public static final int DssXmlSubTypePromptBigDecimal = 0xA0B;
	public static final int DssXmlSubTypeFunction = 0xB00;
	/**
	 * Attribute variants run up to 0xC04 here and resume at 0x0C05 with DerivedAttribute, declared
	 * much further down.
	 */
	public static final int DssXmlSubTypeAttribute = 0xC00;
	public static final int DssXmlSubTypeAttributeRole = 0xC01;
	public static final int DssXmlSubTypeAttributeTransformation = 0xC02;
	public static final int DssXmlSubTypeAttributeAbstract = 0xC03;
	public static final int DssXmlSubTypeAttributeRecursive = 0xC04;
	public static final int DssXmlSubTypeFact = 0xD00;
	public static final int DssXmlSubTypeDimensionSystem = 0xE00;
	public static final int DssXmlSubTypeDimensionUser = 0xE01;
	public static final int DssXmlSubTypeDimensionOrdered = 0xE02;
	public static final int DssXmlSubTypeDimensionUserHierarchy = 0xE03;

	// objects warehouse mapping group: 0xF00
	public static final int DssXmlSubTypeTable = 0xF00;
	/**
	 * The partition variants take low bytes 01 and 02 under Table's 0xF00.
	 */
	public static final int DssXmlSubTypeTablePartitionMD = 0xF01;
	public static final int DssXmlSubTypeTablePartitionWH = 0xF02;
	public static final int DssXmlSubTypeDatamartReport = 0x1000;
	public static final int DssXmlSubTypeFactGroup = 0x1100;
	public static final int DssXmlSubTypeResolution = 0x1300;

	// objects property group: 0x1500
	public static final int DssXmlSubTypeAttributeForm = 0x1500;
	public static final int DssXmlSubTypeFormSystem = 0x1501;
	public static final int DssXmlSubTypeFormNormal = 0x1502;
	public static final int DssXmlSubTypeSchema = 0x1600;
	public static final int DssXmlSubTypeFormat = 0x1700;
	public static final int DssXmlSubTypeCatalog = 0x1800;
	public static final int DssXmlSubTypeCatalogDefn = 0x1900;
	public static final int DssXmlSubTypeColumn = 0x1A00;
	public static final int DssXmlSubTypePropertyGroup = 0x1B00;
	public static final int DssXmlSubTypePropertySet = 0x1C00;

	// access/security group: 0x1D00
	public static final int DssXmlSubTypeDBRole = 0x1D00;

	// Used to differentiate between different DB roles.
	public static final int DssXmlSubTypeDBRoleDataImport = 0x1D01;
	/**
	 * DB role variants skip values: 0x1D01, 0x1D03 and 0x1D06 are named, while 0x1D02, 0x1D04 and
	 * 0x1D05 have no constant here.
	 */
	public static final int DssXmlSubTypeDBRoleOAuth = 0x1D03;
	public static final int DssXmlSubTypeDBRoleGenericDataConnector = 0x1D06;

	public static final int DssXmlSubTypeDBLogin = 0x1E00;
	public static final int DssXmlSubTypeDBConnection = 0x1F00;
	public static final int DssXmlSubTypeProject = 0x2000;
	public static final int DssXmlSubTypeServerDef = 0x2100;

	// User
	public static final int DssXmlSubTypeUser = 0x2200;
	public static final int DssXmlSubTypeTransmitter = 0x2201;

	public static final int DssXmlSubTypeUserGroup = 0x2201;
	public static final int DssXmlSubTypeConfiguration = 0x2400;
	public static final int DssXmlSubTypeRequest = 0x2500;

	// search/purge group: 0x2700
	public static final int DssXmlSubTypeSearch = 0x2700;
	public static final int DssXmlSubTypeSearchFolder = 0x2800;
	public static final int DssXmlSubTypeDatamart = 0x2900;
	public static final int DssXmlSubTypeFunctionPackageDefinition = 0x2A00;

	// access/security group: 0x2B00
	public static final int DssXmlSubTypeRole = 0x2B00;

	// Used to differentiate between different role types.
	public static final int DssXmlSubTypeRoleTransformation = 0x2B01;
	public static final int DssXmlSubTypeSecurityRole = 0x2C00;
	public static final int DssXmlSubTypeInBox = 0x2D00;
	public static final int DssXmlSubTypeInBoxMsg = 0x2E00;
	public static final int DssXmlSubTypeConsolidation = 0x2F00;
	public static final int DssXmlSubTypeConsolidationManaged = 0x2F01;
	public static final int DssXmlSubTypeConsolidationElement = 0x3000;
	public static final int DssXmlSubTypeScheduleEvent = 0x3100;
	public static final int DssXmlSubTypeScheduleObject = 0x3200;
	public static final int DssXmlSubTypeScheduleTrigger = 0x3300;
	public static final int DssXmlSubTypeLink = 0x3400;
	public static final int DssXmlSubTypeDBTable = 0x3500;
	public static final int DssXmlSubTypeDBTablePMT = 0x3501;
	public static final int DssXmlSubTypeTableSource = 0x3600;
	public static final int DssXmlSubTypeDocumentDefinition = 0x3700;
	public static final int DssXmlSubTypeReportWritingDocument = 0x3701;
	public static final int DssXmlSubTypeDocumentTheme = 0x3702;
	public static final int DssXmlSubTypeDrillMap = 0x3800;
	public static final int DssXmlSubTypeDBMS = 0x3900;
	public static final int DssXmlSubTypeMDSecurityFilter = 0x3A00;
	public static final int DssXmlSubTypeMonitorPerformance = 0x3B00;
	/**
	 * Monitor variants use low bytes 01 to 03 of the 0x3B00 block, which also holds the
	 * prompt-answer codes from 0x3B80 up.
	 */
	public static final int DssXmlSubTypeMonitorJobs = 0x3B01;
	public static final int DssXmlSubTypeMonitorUserConnections = 0x3B02;
	public static final int DssXmlSubTypeMonitorDBConnections = 0x3B03;
	/**
	 * Prompt answers set the 0x80 bit of the low byte inside the 0x3B block, so masking with
	 * 0xFF00 does not separate them from monitors: 0x3B85 & 0xFF00 = 0x3B00, MonitorPerformance's
	 * value. The 0x80 bit does tell them apart: 0x3B85 & 0x80 is nonzero while 0x3B01 & 0x80 is
	 * zero.
	 */
	public static final int DssXmlSubTypePromptAnswer = 0x3B80;
	/**
	 * The plural PromptAnswers takes its own base 0x3C00 rather than a slot in the 0x3B block, and
	 * it is declared ahead of the single-answer variants.
	 */
	public static final int DssXmlSubTypePromptAnswers = 0x3C00;
	public static final int DssXmlSubTypePromptAnswerBoolean = 0x3B81;
	public static final int DssXmlSubTypePromptAnswerLong = 0x3B82;
	public static final int DssXmlSubTypePromptAnswerString = 0x3B83;
	public static final int DssXmlSubTypePromptAnswerDouble = 0x3B84;
	public static final int DssXmlSubTypePromptAnswerDate = 0x3B85;
	public static final int DssXmlSubTypePromptAnswerObjects = 0x3B86;
	public static final int DssXmlSubTypePromptAnswerElements = 0x3B87;
	public static final int DssXmlSubTypePromptAnswerExpression = 0x3B88;
	public static final int DssXmlSubTypePromptAnswerExpressionDraft = 0x3B89;
	public static final int DssXmlSubTypePromptAnswerDimty = 0x3B8A;
	public static final int DssXmlSubTypePromptAnswerBigDecimal = 0x3B8B;
	/**
	 * Int64 at 0x3B8C has no prompt counterpart, since the prompt variants stop at 0xA0B.
	 */
	public static final int DssXmlSubTypePromptAnswerInt64 = 0x3B8C;
	public static final int DssXmlSubTypeGraphStyle = 0x3D00;
	public static final int DssXmlSubTypeChangeJournalSearch = 0x3E00;
	/**
	 * Blob variants use low bytes 00 to 05, and here the base itself is the unknown case, so
	 * 0x3F05 & 0xFF00 = 0x3F00 gives BlobUnknown.
	 */
	public static final int DssXmlSubTypeBlobUnknown = 0x3F00;
	public static final int DssXmlSubTypeBlobOther = 0x3F01;
	public static final int DssXmlSubTypeBlobImage = 0x3F02;
	public static final int DssXmlSubTypeBlobProjectPackage = 0x3F03;
	public static final int DssXmlSubTypeBlobExcel = 0x3F04;
	public static final int DssXmlSubTypeBlobHTMLTemplate = 0x3F05;
	public static final int DssXmlSubTypeDashboardTemplate = 0x4000;
	public static final int DssXmlSubTypeFlag = 0x4100;
	public static final int DssXmlSubTypeChangeJournal = 0x4200;
	/**
	 * External shortcut variants follow the same pattern with the unknown case as base 0x4300,
	 * while Target below has its own base 0x4400 instead of a low-byte slot.
	 */
	public static final int DssXmlSubTypeExternalShortcutUnknown = 0x4300;
	public static final int DssXmlSubTypeExternalShortcutURL = 0x4301;
	public static final int DssXmlSubTypeExternalShortcutSnapshot = 0x4302;
	public static final int DssXmlSubTypeExternalShortcutTarget = 0x4400;
	public static final int DssXmlSubTypeReconciliation = 0x4500;
	/**
	 * This is declared out of order: 0x0C05 continues the attribute run after AttributeRecursive
	 * at 0xC04, so masking with 0xFF00 gives Attribute's 0xC00.
	 */
	public static final int DssXmlSubTypeDerivedAttribute = 0x0C05;
	/**
	 * Palette codes are 0x4600 and 0x4601, and no constant takes 0x4700 before Thresholds at
	 * 0x4800.
	 */
	public static final int DssXmlSubTypePaletteSystem = 0x4600;
	public static final int DssXmlSubTypePaletteCustom = 0x4601;
	public static final int DssXmlSubTypeThresholds = 0x4800;

	// Subscription subtypes
	public static final int DssXmlSubTypeSubscriptionAddress = 0xFF01;
	/**
	 * Subscription codes start at 0xFF01 with no constant for the base 0xFF00, so masking any of
	 * them with 0xFF00 yields a value that no constant here names.
	 */
	public static final int DssXmlSubTypeSubscriptionContact = 0xFF02;
	public static final int DssXmlSubTypeSubscriptionInstance = 0xFF03;

}
