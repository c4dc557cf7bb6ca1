package com.ralrerix.webapi;

/**
 * Sort type codes compared as whole values, not bit flags. They cannot be combined: 0x3 equals 0x1
 * | 0x2.
 */
public interface EnumDSSXMLSortType {
	int DssXmlSortSubtotalsPosition = 0x1;

	int DssXmlSortAttributeForm = 0x2;

	int DssXmlSortAttributeDefault = 0x3;

	int DssXmlSortMetric = 0x4;

	int DssXmlSortMetricHierarchical = 0x5;

	int DssXmlSortGroupByMetric = 0x6;

	int DssXmlSortGroupBySubtotal = 0x7;

	int DssXmlSortDimensionForm = 0x8;

	int DssXmlSortDimensionDefault = 0x9;

	int DssXmlSortConsolidationDefault = 0xa;

	int DssXmlSortCustomGroupDefault = 0xb;

	int DssXmlSortValue = 0xc;

	int DssXmlSortCustomGroupForm = 0xd;

	/**
	 * This value does not follow 0xd, so codes must not be renumbered by position.
	 */
	int DssXmlSortConsolidationForm = 0x18;

	// flag for sort by custom order on Report Attributes
	int DssSortByCustomOrderOnRA = (0x804);

	// flag for sort by custom order on Report Attributes and Report Aggregation
	int DssSortByCustomOrderOnRANDE = (0x805);
}
