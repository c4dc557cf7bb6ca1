/*
 * Integer codes that each pick one property of a job's information, such as its ID, user, status,
 * project, priority, timing, machine, type or delivery details. The codes run consecutively from 0
 * to 18 with no gaps. A new property would take 19, because reusing an existing number would make
 * two properties indistinguishable.
 */
package com.ralrerix.webapi;

/**
 * Enumeration for Jobinfo properties
 */
public interface EnumDSSXMLJobInfo {
    public static final int DssXmlJobInfoJobID = 0;
    public static final int DssXmlJobInfoUserName = 1;
    public static final int DssXmlJobInfoJobStatus = 2;
    public static final int DssXmlJobInfoDescription = 3;
    public static final int DssXmlJobInfoServerProjectId = 4;
    public static final int DssXmlJobInfoProjectGUID = 5;
    public static final int DssXmlJobInfoProjectName = 6;
    public static final int DssXmlJobInfoJobPriority = 7;
    public static final int DssXmlJobInfoCreationTime = 8;
    public static final int DssXmlJobInfoServerName = 9;
    public static final int DssXmlJobInfoClientMachine = 10;
    public static final int DssXmlJobInfoDuration = 11;
    public static final int DssXmlJobInfoUserLoginName = 12;
    public static final int DssXmlJobInfoJobType = 13;
    public static final int DssXmlJobInfoObjectID = 14;
    public static final int DssXmlJobInfoJobPUPriority = 15;
    public static final int DSSXmlJobInfoDBPriority = 16;
    public static final int DssXmlJobInfoDeliveryType = 17;
    public static final int DssXmlJobInfoDeliveryRecipient = 18;
}
