/*
 * Declares int codes for report and document manipulation methods as interface constants, which
 * callers inline at compile time and implementing classes can use unqualified. Values run from 0
 * to 237 and no two constants share a value, but there are many unassigned gaps. One run, 201 to
 * 203, is declared before lower values, so declaration order is not value order. Prefixes vary in
 * spelling and case (DssXml, DssXML, DssXMl, DssRW, DssXmlRw), and Java identifiers are
 * case-sensitive, so each reference must match its name exactly.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLRWManipulationMethod
{
  /**
   * Zero is also the default of an uninitialized int, so a code that was never set reads as
   * Reserved.
   */
  public static final int DssXmlRWManipulationReserved = 0;
  /**
   * Codes 1 to 20 are contiguous, so a range test such as code >= 1 && code <= 20 selects exactly
   * this first block; 21 already falls in the gap below.
   */
  public static final int DssXmlRWManipulationAddDataSet = 1;
  public static final int DssXmlRWManipulationRemoveDataSet = 2;
  public static final int DssXmlRWManipulationClearDataSets = 3;
  public static final int DssXmlRWManipulationAddNode = 4;
  public static final int DssXmlRWManipulationRemoveNode = 5;
  public static final int DssXmlRWManipulationClearNodes = 6;
  public static final int DssXmlRWManipulationFormatNode = 7;
  public static final int DssXmlRWManipulationEditNode = 8;
  public static final int DssXmlRWManipulationAddGroupByUnit = 9;
  public static final int DssXmlRWManipulationAddSort = 10;
  public static final int DssXmlRWManipulationAddField = 11;
  public static final int DssXmlRWManipulationAddObjectField = 12;
  public static final int DssXmlRWManipulationEditField = 13;
  public static final int DssXmlRWManipulationEditObjectField = 14;
  public static final int DssXmlRWManipulationRemoveField = 15;
  public static final int DssXmlRWManipulationClearFields = 16;
  public static final int DssXmlRWManipulationFormatField = 17;
  public static final int DssXmlRWManipulationAddAttributeFormToField = 18;
  public static final int DssXmlRWManipulationReportManipulation = 19;
  public static final int DssXmlRWManipulationSetDocumentProperties = 20;
  /**
   * The sequence jumps from 20 to 25; codes 21 to 24 have no constant, so a switch over these
   * values has no case for them.
   */
  public static final int DssXmlRWManipulationEditSectionNode = 25;
  public static final int DssXmlRWManipulationAddGroupBySection = 26;
  public static final int DssXmlRWManipulationRemoveGroupBySection = 27;
  public static final int DssXmlRWManipulationMoveGroupBySection = 28;

  /**
   * Numbering continues from 28 to 29; the blank line above groups declarations but marks no jump
   * in value, and the run stays unbroken up to 85.
   */
  public static final int DssXmlRWManipulationClearSorts = 29;
  public static final int DssXmlRWManipulationMoveNode = 30;
  public static final int DssXmlRWManipulationSetDefaultDataSet = 31;
  public static final int DssXmlRWManipulationSetGridDisplayMode = 32;
  public static final int DssXmlRWManipulationCopyField = 33;
  public static final int DssXmlRWManipulationMoveField = 34;
  public static final int DssXmlRWManipulationCopyTemplateNode = 35;
  public static final int DssXmlRWManipulationMoveTemplateNode = 36;
  public static final int DssXmlRWManipulationSetGraphProperties = 37;
  public static final int DssXmlRWManipulationSetDefaultFormat = 38;
  public static final int DssXmlRWManipulationAddCopyTemplateNodeFromDataset = 39;
  public static final int DssXmlRWManipulationAddDerivedMetricToDataset = 40;
  public static final int DssXmlRWManipulationUpdateDerivedMetricOnDataset = 41;
  public static final int DssXmlRWManipulationRemoveDerivedMetricFromDataset = 42;
  public static final int DssXmlRWManipulationSetPageByStyle = 43;
  public static final int DssXmlRWManipulationSetCurrentGroupByElement = 44;
  public static final int DssXmlRWManipulationSetNextCurrentGroupByElement = 45;
  public static final int DssXmlRWManipulationFormatDerivedMetric = 46;
  public static final int DssXmlRWManipulationShowDocumentThresholds = 47;

  public static final int DssXmlRWManipulationHideDocumentThresholds = 48;
  public static final int DssXmlRWManipulationSetViewFilter = 49;
  public static final int DssXmlRWManipulationAddLayout = 50;
  public static final int DssXmlRWManipulationSetCurrentLayout = 51;
  public static final int DssXmlRWManipulationImportDocument = 52;
  public static final int DssXmlRWManipulationCreateThreshold = 53;
  public static final int DssXmlRWManipulationUpdateThreshold = 54;
  public static final int DssXmlRWManipulationRemoveThreshold = 55;
  public static final int DssXmlRWManipulationReorderThresholds = 56;
  public static final int DssXmlRWManipulationSetViewTemplate = 57;
  public static final int DssXmlRWManipulationEditDataSet = 58;
  public static final int DssXmlRWManipulationAddLinkTemplateNodeToDataset = 59;
  public static final int DssXmlRWManipulationChangeTemplateNodeOrigin = 60;
  public static final int DssXmlRWManipulationAddControl = 61;
  public static final int DssXmlRWManipulationFormatControl = 62;
  public static final int DssXmlRWManipulationSetCurrentControlElements = 63;
  public static final int DssXmlRWManipulationInsertControlGroupBySection = 64;
  public static final int DssXmlRWManipulationClearCurrentControlElements = 65;
  public static final int DssXmlRWManipulationRemoveControlGroupBySection = 66;
  public static final int DssXmlRWManipulationAddControlTarget = 67;
  public static final int DssXmlRWManipulationRemoveControlTarget = 68;
  public static final int DssXmlRWManipulationClearControlTargets = 69;
  public static final int DssXmlRWManipulationRemoveControl = 70;
  public static final int DssXmlRWManipulationClearControls = 71;
  public static final int DssXmlRWManipulationSetCurrentNode = 72;
  /**
   * This and several constants below use the prefix DssXML, and MakeTabular uses DssXMl;
   * references must use these exact spellings.
   */
  public static final int DssXMLRWManipulationSetControlSource = 73;
  public static final int DssXMLRWManipulationCopyControl = 74;
  public static final int DssXMLRWManipulationSetCurrentControlElementsFromGraph = 75;
  public static final int DssXmlRWManipulationSetAbbreviation = 76;
  public static final int DssXmlRWManipulationClearGroupByUnits = 77;
  public static final int DssXMLRWManipulationSetControlShowAll = 78;
  public static final int DssXMlRWManipulationMakeTabular = 79;
  public static final int DssXmlRWManipulationPopulateTemplateNodeFromDataset = 80;
  public static final int DssXmlRWManipulationSetControlAllAlias = 81;
  public static final int DssXMLRWManipulationSetCurrentControlElementStatus = 82;
  public static final int DssXmlRWManipulationSetRWDObjectProperties = 83;
  /**
   * This is the first name with the shorter DssRW prefix instead of DssXmlRW, so a search or sort
   * by name will not place it next to its DssXml neighbours.
   */
  public static final int DssRWManipulationAddRWDDefinitionSubtotal = 84;

  public static final int DssRWManipulationRemoveRWDDefinitionSubtotal = 85;

  /**
   * Code 86 is skipped, so it matches no constant.
   */
  public static final int DssXmlRWManipulationRemoveGroupByAndFieldGroupSortInLayout = 87;
  public static final int DssXmlRWManipulationSetWidgetString = 88;
  public static final int DssXmlRWManipulationRemoveWidgetString = 89;
  public static final int DssXmlRWManipulationCopyPanel = 90;
  public static final int DssXmlRWManipulationCopyPanelStack = 91;
  public static final int DssXmlRWManipulationMoveControlGroupBySection = 92;

  /**
   * Code 93 is skipped; values 94 to 132 then run without gaps.
   */
  public static final int DssXmlRWManipulationSwitchControlGroupBySectionToUnitCondition = 94;
  public static final int DssXmlRWManipulationSwitchUnitConditionToControlGroupBySection = 95;
  public static final int DssXmlRWManipulationSetControlUnsetStatus = 96;
  public static final int DssXmlRWManipulationReplaceDataset = 97;
  public static final int DssXmlRWManipulationSetCurrentGroupByElementByUnitID = 98;
  public static final int DssXmlRWManipulationChangeControlCondition = 99;
  public static final int DssXmlRWManipulationToggleCurrentSelectionOnControl = 100;
  public static final int DssXmlRWManipulationAddTransactionReport = 101;
  public static final int DssXmlRWManipulationRemoveTransactionReport = 102;
  public static final int DssXmlRWManipulationClearTransactionReport = 103;
  public static final int DssXMLRWManipulationSetTransactionReport = 104;
  public static final int DssXmlRWManipulationSetControlAvailableActionTypes = 105;
  public static final int DssXmlRWManipulationSetTransactionInfoOnField = 106;
  public static final int DssXmlRWManipulationSetControlSubsequentAction = 107;
  public static final int DssXmlRWManipulationPerformActionOnActionSelector = 108;
  public static final int DssXmlRWManipulationUpdateTransactionData = 109;
  public static final int DssXmlRWManipulationSetTransactionChangeType = 110;
  public static final int DssXmlRWManipulationSetSubsequentActionObject = 111;
  public static final int DssXmlRWManipulationSetSubsequentDisplayMessage = 112;
  public static final int DssXmlRWManipulationRemoveTransactionInfoOnField = 113;
  public static final int DssXmlRWManipulationSetControlDisplayText = 114;
  public static final int DssXmlRWManipulationAddShortcutMetric = 115;

  public static final int DssXmlRWManipulationSetControlDelimiter = 116;
  public static final int DssXmlRWManipulationSetControlAttributeFormDisplayOption = 117;
  public static final int DssXmlRWManipulationSetControlAttributeForms = 118;
  public static final int DssXmlRWManipulationAddDocumentView = 119;
  public static final int DssXmlRWManipulationRemoveDocumentView = 120;
  public static final int DssXmlRWManipulationSetCurrentDocumentView = 121;
  public static final int DssXmlRWManipulationEditDocumentView = 122;
  public static final int DssXmlRWManipulationApplySegment = 123;
  public static final int DssXmlRWManipulationSetControlDataSource = 124;
  public static final int DssXmlRWManipulationSetControlWriteBackForm = 125;
  public static final int DssXmlRWManipulationSetControlFilterType = 126;

  /**
   * Codes 127 to 130 continue the run from 126. Because interface constants are compile-time
   * constants, each can serve directly as a case label in a switch on a manipulation code.
   */
  public static final int DssXmlRWManipulationAddControlTargetDataset = 127;
  public static final int DssXmlRWManipulationRemoveControlTargetDataset = 128;
  public static final int DssXmlRWManipulationClearControlTargetDatasets = 129;
  public static final int DssXmlRWManipulationDrill = 130;

  public static final int DssXmlRWManipulationAddAssociatedRWNodes = 131;

  public static final int DssXmlRWManipulationClearAssociatedRWNodes = 132;

  /**
   * Codes 133 to 139 are unassigned, so the block jumps from 132 to 140.
   */
  public static final int DssXmlRWManipulationApplyReconciliation = 140;

  /**
   * Adding another constant with a value already used, such as 141, would produce two identical
   * case labels in any switch that lists both, which Java rejects at compile time.
   */
  public static final int DssXmlRWManipulationCreateDataSet = 141;

  public static final int DssXmlRWManipulationDatasetManipulation = 142;

  /**
   * Codes 143 to 148 have no constant; 142 is followed directly by 149.
   */
  public static final int DssXmlRWManipulationApplyAttributeRemapping = 149;

  /**
   * Code 150 is unassigned, and so is 152 two entries further on.
   */
  public static final int DssXmlRWManipulationSetAutomaticTransactionRecordNumber = 151;

  public static final int DssXmlRWManipulationChangeControlText = 153;

  /**
   * This name spells the prefix DssXmlRw with a lowercase w, unlike its neighbours, and must be
   * referenced with exactly that spelling.
   */
  public static final int DssXmlRwManipulationAddControlTargetEx = 154;

  public static final int DssXmlRWManipulationRemoveControlTargetEx = 155;

  /**
   * Codes 156 and 157 are unassigned.
   */
  public static final int DssXmlRWManipulationSetDatasetTargetElementSource = 158;

  /**
   * Codes 159 and 160 are unassigned.
   */
  public static final int DssXmlRWManipulationSetControlMatchForm = 161;

  /**
   * This is another DssXML-prefixed name among DssXml ones.
   */
  public static final int DssXMLRWManipulationEditDocumentUnitProperty = 162;

  public static final int DssXmlRWManipulationCopyLayout = 163;

  public static final int DssXmlRWManipulationRenameDataset = 164;

  /**
   * Code 165 is skipped.
   */
  public static final int DssXmlRWManipulationUpdateElementColorMappings = 166;

  /**
   * Codes 167 and 168 are skipped before this one.
   */
  public static final int DssXmlRWManipulationResetSelections = 169;

  public static final int DssXmlRWManipulationRemoveControlMacro = 170;
  public static final int DssXmlRWManipulationAddControlMacro = 171;

  /**
   * Values 172 to 185 form one contiguous run, each constant one above the last.
   */
  public static final int DssXmlRWManipulationAddDerivedAttributeToDataset = 172;

  public static final int DssXmlRWManipulationUpdateDerivedAttributeOnDataset = 173;

  public static final int DssXmlRWManipulationRemoveDerivedAttributeFromDataset = 174;

  public static final int DssXmlRWManipulationValidateExpression = 175;

  public static final int DssXmlRWManipulationEnsureFilterModeMacro = 176;

  public static final int DssXmlRWManipulationAddConsolidationObjectOnDataset = 177;

  public static final int DssXmlRWManipulationAddDerivedElementToManagedConsolidationObject = 178;

  public static final int DssXmlRWManipulationUpdateConsolidationObject = 179;

  public static final int DssXmlRWManipulationUpdateDerivedElementOnManagedConsolidationObject = 180;

  public static final int DssXmlRWManipulationFormatDerivedElementOnManagedConsolidationObject = 181;

  public static final int DssXmlRWManipulationRemoveDerivedElementFromManagedConsolidationObject = 182;

  public static final int DssXmlRWManipulationSetDerivedElementPropertiesOnManagedConsolidationObject = 183;

  public static final int DssXmlRWManipulationSetDerivedElementHierarchyOptionOnManagedConsolidationObject = 184;

  public static final int DssXmlRWManipulationSetUnitPropertiesInTargetFolder = 185;

  /**
   * Code 186 is unassigned, and 188 to 190 have no constant anywhere in the interface.
   */
  public static final int DssXmlRWManipulationEditDocumentLinks = 187;

  /**
   * These three codes, 201 to 203, come ahead of 191 to 200 in declaration order, so reading the
   * constants top to bottom does not give ascending values.
   */
  public static final int DssXmlRWManipulationAddOfflineTransaction = 201;

  public static final int DssXmlRWManipulationRemoveOfflineTransaction = 202;

  public static final int DssXmlRWManipulationUpdateOfflineTransaction = 203;

  /**
   * Ascending order resumes here at 191, after the out-of-sequence 201 to 203 above.
   */
  public static final int DssXmlRWManipulationRefreshReport = 191;

  public static final int DssXmlRWManipulationAddControlTargetPlaceHolders = 192;

  public static final int DssXmlRWManipulationRemoveControlTargetPlaceHolders = 193;

  /**
   * Code 194 is unassigned.
   */
  public static final int DssXmlRWManipulationUpdateShortcutMetric = 195;

  public static final int DssXmlRWManipulationSetPreferredPalette = 196;

  public static final int DssXmlRWManipulationSetPreferredTheme = 197;

  public static final int DssXmlRWManipulationMoveNodeMacro = 198;
  public static final int DssXmlRWManipulationRemoveNodeMacro = 199;
  /**
   * Code 200 closes the span between 199 and the 201 declared earlier; 204 is then skipped before
   * 205.
   */
  public static final int DssRWManipulationToggleDatasetServeMode = 200;
  public static final int DssXmlRWManipulationMacroCopyNode = 205;

  public static final int DssXmlRWManipulationRemoveManagedConsolidationFromDataset = 206;

  public static final int DssXmlRWManipulationConvertDatasetToManaged = 207;

  /**
   * Codes 208 and 209 are unassigned.
   */
  public static final int DssXmlRWManipulationSetAttributeReplacement = 210;

  public static final int DssXmlRWManipulationSetCandidateAttributes = 211;

  public static final int DssXmlRWManipulationSetSubmitOrderForTransaction = 212;

  public static final int DssXmlRWManipulationSetPreferredThemeOnNode = 213;

  public static final int DssXmlRWManipulationRemovePreferredThemeOnNode = 214;

  /**
   * Codes 215 to 219 are unassigned, and from here to the end every name uses the DssRW prefix.
   */
  public static final int DssRWManipulationSetTemplateLimit = 220;

  public static final int DssRWManipulationChangeConditionOnNode = 221;

  /**
   * Code 222 is skipped.
   */
  public static final int DssRWManipulationCreateEmbeddedFilter = 223;

  public static final int DssRWManipulationEditEmbeddedFilter = 224;

  public static final int DssRWManipulationReplaceControlSource = 225;

  public static final int DssRWManipulationhSetControlFlagAndReexecuteTargetGridTemplates = 226;

  public static final int DssRWManipulationConvertToStitchingGrid = 227;

  public static final int DssRWManipulationConvertStitchingGridToNormal = 228;

  public static final int DssRWManipulationSetStitchGridPrimaryNode = 229;

  public static final int DssRWManipulationSetControlSynchronized = 230;

  /**
   * Code 231 is unassigned.
   */
  public static final int DssRWManipulationCreateUpdateTransactionReport = 232;

  public static final int DssRWManipulationPauseTransactionAction = 233;

  public static final int DssRWManipulationMacroEnablePassingFilterContextToInfoWindow = 234;

  public static final int DssRWManipulationMacroDisablePassingFilterContextToInfoWindow = 235;

  public static final int DssRWManipulationClearInfoWindowSource = 236;

  /**
   * At 237 this is the highest code declared, so an array indexed by code needs 238 slots, many of
   * them empty.
   */
  public static final int DssRWManipulationSetTimeZone = 237;
}
