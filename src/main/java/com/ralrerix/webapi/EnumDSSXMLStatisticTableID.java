/*
 * Integer identifiers for statistic tables, numbered without gaps from 0, which is reserved, up to
 * 22 for the job table.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLStatisticTableID {
	int DssXmlStatisticTableIDReserved = 0;
	int DssXmlStatisticSessionTableID = 1;
	int DssXmlStatisticScheduleTableID = 2;
	int DssXmlStatisticReportTableID = 3;
	int DssXmlStatisticReportSecurityTableID = 4;
	int DssXmlStatisticReportStepTableID = 5;
	int DssXmlStatisticReportSQLTableID = 6;
	int DssXmlStatisticCacheHitTableID = 7;
	int DssXmlStatisticDocumentTableID = 8;
	int DssXmlStatisticDocumentStepTableID = 9;
	int DssXmlStatisticReportColTableID = 10;
	int DssXmlStatisticProjSessionTableID = 11;
	int DssXmlStatisticReportManipTableID = 12;
	int DssXmlStatisticMemoryTableID = 13;
	int DssXmlStatisticPromptAnswersTableID = 14;
	int DssXmlStatisticPerfMonTableID = 15;
	int DssXmlStatisticMessageTableID = 16;
	int DssXmlStatisticInBoxActTableID = 17;
	int DssXmlStatisticCubeRepTableID = 18;
	int DssXmlStatisticMBDeviceTableID = 19;
	int DssXmlStatisticMBExecTableID = 20;
	int DssXmlStatisticMBManipTableID = 21;
	int DssXmlStatisticJobTableID = 22;
	/**
	 * Alias for the highest identifier, 22, giving an inclusive upper bound for the range 0 to 22;
	 * a table added after the job table needs this alias moved to it.
	 */
	int DssXmlStatisticLastTable = DssXmlStatisticJobTableID;
}
